/*
 * Saves raw audio bytes to a .pcm file under the app's external files directory, but only in debug
 * mode; otherwise no stream is opened and write and release return at once. A caller creates one
 * per session, calls write for each audio chunk and calls release when the session ends.
 */
package com.baidu;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PcmFileWriter {

    private BufferedOutputStream mOutput;

    public PcmFileWriter(Context context, String dirName, String idx) {
        if (ServerConfig.getInstance().isDebugMode()) {
            File file = new File(context.getExternalFilesDir(null), dirName);
            if (!file.exists()) {
                file.mkdirs();
            }
            File pci = new File(file, idx + ".pcm");
            if (!pci.exists()) {
                try {
                    pci.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // FileOutputStream truncates an existing file of the same name, so a repeated idx
                // overwrites the earlier audio.
                mOutput = new BufferedOutputStream(new FileOutputStream(pci));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void write(byte[] data, int offset, int length) {
        // A null stream means debug mode was off or opening the file failed.
        if (data == null || mOutput == null) {
            return;
        }
        try {
            mOutput.write(data, offset, length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        if (mOutput == null) {
            return;
        }
        try {
            mOutput.flush();
            mOutput.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                mOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
