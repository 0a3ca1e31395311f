package com.baidu;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Opens a file of the app's private files folder for writing.
 */
public final class FileStreams {
    private FileStreams() {
    }

    public static FileOutputStream openFileOutput(Context context, String name, int mode) throws IOException {
        return context.openFileOutput(name, mode);
    }
}
