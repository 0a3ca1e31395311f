/*
 * Reads the emoji package files of the installed version from private storage: a PNG stream for
 * each emoji, the raw group file and the parsed list of emoji names.
 */
package com.baidu;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EmojiDataSource {

    public InputStream openPngStream(int emojiIndex) {
        // The file name is the index followed by extArray[4], inside emojipngs in the current
        // version folder.
        String emojiFile = EmojiPkgDownloader.emojiPngFile(emojiIndex + SkinResources.extArray[4]);
        InputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(emojiFile));
        } catch (Exception e) {
        }
        // Returns null when the file cannot be opened, because every exception is swallowed. The
        // caller owns a non-null stream and must close it.
        return inputStream;
    }

    public byte[] readGroupBytes() throws IOException {
        FileInputStream fis = BaseFileUtils.openInputStream(EmojiPkgDownloader.emojiGroupFile());
        byte[] data = null;
        try {
            if (fis != null) {
                data = StreamUtils.readAll(fis);
            }
        } finally {
            StreamUtils.closeQuietly(fis);
        }
        // Stays null when openInputStream returned null. The stream is closed in every case.
        return data;
    }

    public String[] readEmojiList() throws IOException {
        FileInputStream fis = BaseFileUtils.openInputStream(EmojiPkgDownloader.emojiListFile());
        byte[] data = null;
        try {
            if (fis != null) {
                data = StreamUtils.readAll(fis);
            }
        } finally {
            StreamUtils.closeQuietly(fis);
        }
        String[] result = AssetExtractor.parseStringTable(data);
        // A null parse result is reported as an IOException, so a returned array is never null.
        if (result == null) {
            throw new IOException("default emoji file read error");
        }
        return result;
    }


}
