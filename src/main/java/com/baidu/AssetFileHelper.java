package com.baidu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes copied asset content to a file, creating its folder; errors are swallowed.
 */
public class AssetFileHelper {
    public static boolean writeFile(String path, byte[] data) {
        return BytesFileWriter.writeBytes(path, data);
    }
}
