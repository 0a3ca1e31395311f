/*
 * Decodes a Base64 image string, writes it as a PNG into the private cache and returns the file
 * path, or null on empty input or an undecodable image. decode names the file by time, then hands
 * the bitmap to saveBitmap.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Base64ImageDecoder implements Decoder {

    @Override
    public String decode(String target) {
        if(TextUtils.isEmpty(target)) {
            return null;
        }
        
        // Flag 0 is Base64.DEFAULT; bad padding makes this throw IllegalArgumentException, which
        // decode does not catch.
        byte[] decodeBytes = Base64.decode(target, 0);
        // BitmapFactory yields null for bytes that are not an image, so saveBitmap returns false
        // and decode returns null.
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodeBytes, 0, decodeBytes.length);
        String fileName = createTempFileName();
        String path = PathManager.getInstance().getPrivateCachePath(fileName);
        if (!saveBitmap(bitmap, path)) {
            path = null;
        }
        return path;
    }
    
    private String createTempFileName() {
        // Two calls in the same millisecond get one name; saveBitmap then deletes the earlier file
        // before writing.
        return String.valueOf(System.currentTimeMillis()) + ".png";
    }
    
    private boolean saveBitmap(Bitmap bm, String path) {
        if (null == bm) {
            return false;
        }
        File tempFile = new File(path);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tempFile);
            // PNG is lossless, so the quality value 50 has no effect.
            if (!bm.compress(Bitmap.CompressFormat.PNG, 50, out)) {
                return false;
            }
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        
        return true;
    }

}
