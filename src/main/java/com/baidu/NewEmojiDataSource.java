/*
 * Serves the same emoji data as EmojiDataSource, but from assets bundled under newEmoji instead of
 * the downloaded version folder. It therefore does not depend on any installed package.
 */
package com.baidu;

import java.io.IOException;
import java.io.InputStream;

public class NewEmojiDataSource extends EmojiDataSource {

    @Override
    public InputStream openPngStream(int emoji) {
        String fileName = "emojipngs" + "/" + emoji + SkinResources.extArray[4];
        fileName = "newEmoji" + "/" + fileName;
        return BaseFileUtils.openAssetStream(InputCoreManager.getApplication(), fileName);
    }

    @Override
    public byte[] readGroupBytes() {
        return AssetReader.readAsset(InputCoreManager.getApplication(), "newEmoji" + "/" + "emojigroup");
    }

    @Override
    public String[] readEmojiList() throws IOException {
        byte[] data = AssetReader.readAsset(InputCoreManager.getApplication(), "newEmoji" + "/" + "emoji");
        // As in the parent, a null parse result becomes an IOException. readGroupBytes passes the
        // asset bytes through unchecked.
        String[] result = AssetExtractor.parseStringTable(data);
        if (result == null) {
            throw new IOException("read emoji file error");
        }
        return result;
    }
}
