package com.baidu;

public class VersionFileLoader extends PackLoader
{
    private int version;

    @Override
    protected void onRecord(int tag, int curSum, int totalSize) {
        // Record that carries the version number
        if ((tag == 4672591) && (curSum == 151)) {
            version = readInt(totalSize);
        }
    }

    @Override
    protected void onReset(int type) {
    }

    public void init() {
        final String path = SkinPaths.resolvePath(SkinPaths.versionFile, false);
        loaded = load(baseNode, path, (byte)0);
        // The result is attached only when loading returned a node.
        if (loaded != null) {
            this.attach(loaded, true);
        }
    }

    public int getVersion() {
        return version;
    }
}
