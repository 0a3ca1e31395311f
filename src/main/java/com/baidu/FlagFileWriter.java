/*
 * Persists an 8-byte flag record to a private file picked by a type index, where 0, 1 and 2 select
 * three fixed file names. Callers set bytes with setByte and then call save, which overwrites the
 * file; writeBytes does both in one step.
 */
package com.baidu;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

public final class FlagFileWriter {
    private byte fileType;
    private int len;
    private byte[] data;
    private String filePath;

    public FlagFileWriter(Context context, byte index) {
        this.fileType = (byte)-1;
        this.fileType = index;
        this.len = 0;
        this.data = new byte[8];
        EmojiInitializer.initStorageDirs(context);
        CloudStrings.initResources(context, false);
        String fileName = "";
        if(index == 0) {
            fileName = "guide";
        }
        else if(1 == index) {
            fileName = "shortcut";
        }
        else if(2 == index) {
            fileName = "install";
        }

        this.filePath = PathManager.getInstance().getPrivateFilesPath(fileName);
    }

    /**
     * len counts calls, not distinct positions, and index must be 0 to 7.
     */
    public void setByte(byte index, byte value) {
        this.data[index] = value;
        ++this.len;
    }

    public final void save() {
        try {
            File file = new File(this.filePath);
            if(!file.exists()) {
                file.createNewFile();
            }

            // Writes only after at least one setByte call, and then writes all 8 bytes, with unset
            // ones as zero. Any exception is caught and ignored, so callers get no failure signal.
            if(this.len >= 1) {
                FileOutputStream outStream = new FileOutputStream(file, false);
                outStream.write(this.data);
                outStream.close();
            }
        }
        catch(Exception ex) {
        }
    }

    /**
     * data must hold at least 8 bytes. A new writer is built from type when none is passed.
     */
    public static void writeBytes(Context context, FlagFileWriter writer, byte type, byte[] data) {
        if(writer == null) {
            writer = new FlagFileWriter(context, type);
        }

        if(writer != null) {
            byte i;
            for(i = 0; i < 8; ++i) {
                writer.setByte(i, data[i]);
            }

            writer.save();
        }
    }
}
