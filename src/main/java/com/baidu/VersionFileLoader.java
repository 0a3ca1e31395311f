/*
 * Reads version.ini through BinaryLoader's parse and keeps the number of the record matching one
 * tag and sum, so getVersion reports 0 until init finds it.
 */
package com.baidu;

public class VersionFileLoader extends BinaryLoader
{
    private int version;

    @Override
    protected void onRecord(int tag, int curSum, int totalSize) {
        // Record that carries the version number
        if ((tag == 4672591) && (curSum == 151)) {
            version = readNumber(totalSize);
        }
    }

    @Override
    protected void onBegin(int type) {
    }

    public void init() {
        final String path = SkinResources.withPathPrefix("version.ini", false);
        // The file is read with this loader's mode as its source.
        this.data = readFile(this.mode, path, (byte) 0);
        // Without the file the version stays 0.
        if (this.data != null) {
            parse(this.data, false);
        }
    }

    public int getVersion() {
        return version;
    }
}
