/*
 * Writes timestamped text lines to a file in the app's external files directory, in debug mode
 * only. The file name is the creation time as HH:mm:ss followed by a suffix, _voice_log.txt by
 * default; write puts the current time in front of each line and release flushes and closes. When
 * no writer was opened, write and release return at once.
 */
package com.baidu;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TextLogWriter {
    private BufferedWriter writer;
    private String fileName;

    public TextLogWriter(Context context) {
        this(context, "_voice_log.txt");
    }

    public TextLogWriter(Context context, String fileName) {
        this.fileName = fileName;
        if (ServerConfig.getInstance().isDebugMode()) {
            if (context == null) {
                return;
            }
            File file = new File(context.getExternalFilesDir(null),
                    getTimestamp() + this.fileName);
            // A file that already exists, such as one created within the same second, is left
            // alone and no writer is opened, so that instance logs nothing.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                    writer = new BufferedWriter(new FileWriter(file));
                } catch (IOException e) {
                    Log.i("voicedebug", "voice_log.txt create error : " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    public void write(String results) {
        if (writer == null) {
            return;
        }
        try {
            writer.write(getTimestamp() + ":  " + results + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        if (writer == null) {
            return;
        }
        try {
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String getTimestamp() {
        Date date = new Date(System.currentTimeMillis());
        // Hours, minutes and seconds only, so file names repeat from day to day and lines carry no
        // date.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(date);
    }
}
