/*
 * Builds a Typeface from font-provider entries. One entry is chosen for the requested style and
 * its URI is opened read-only. The weight, italic flag and TTC index all come from that same
 * entry, and every failure path yields null.
 */
package com.baidu;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/** Font loading on Android 8 and later: the typeface is built straight from the descriptor. */
class Api26FontLoader extends UriTypefaceProvider {
    @Override
    public Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal,
                                       FontProvider.FontInfo[] fonts, int style) {
        // Keeps the face search from running on an empty array.
        if (fonts.length < 1) {
            return null;
        }
        FontProvider.FontInfo font = findBestFace(fonts, style);
        ContentResolver resolver = context.getContentResolver();
        // Try-with-resources closes the descriptor when the block ends, after build() has
        // returned, and also on the null and IOException returns.
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(font.getUri(), "r", cancellationSignal)) {
            if (pfd == null) {
                return null;
            }
            return new Typeface.Builder(pfd.getFileDescriptor()).setWeight(font.getWeight())
                    .setItalic(font.isItalic()).setTtcIndex(font.getTtcIndex()).build();
        } catch (IOException e) {
            return null;
        }
    }
}
