/*
 * Loads a Typeface from the content URI that findBestFace picks for the requested style. It opens
 * the URI read-only and tries to resolve the descriptor to a regular file path through
 * /proc/self/fd, so the font can be read straight from the file; otherwise it streams the
 * descriptor through the inherited loadTypefaceFromStream. An empty font array, a null descriptor
 * or an IOException gives null.
 */
package com.baidu;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class UriTypefaceProvider  extends LegacyFontLoader{

    @Override
    public Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal, FontProvider.FontInfo[] fonts, int style) {
        if (fonts.length < 1) {
            return null;
        }
        FontProvider.FontInfo font = findBestFace(fonts, style);
        ContentResolver resolver = context.getContentResolver();
        // try-with-resources closes the descriptor after either path, and the inner stream is
        // closed as well.
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(font.getUri(), "r", cancellationSignal)) {
            if (pfd == null) {
                return null;
            }
            File file = getFilePathFromDescriptor(pfd);
            if (file != null && file.canRead()) {
                return Typeface.createFromFile(file);
            }
            try (FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
                return super.loadTypefaceFromStream(context, in);
            }
        } catch (IOException ex) {
            return null;
        }
    }

    private File getFilePathFromDescriptor(ParcelFileDescriptor pfd) {
        try {
            // readlink on the process's fd entry gives the path the descriptor points to; only
            // regular files are returned, so pipes and sockets fall back to streaming and errno
            // failures give null.
            String path = Os.readlink("/proc/self/fd/" + pfd.getFd());
            if (OsConstants.S_ISREG(Os.stat(path).st_mode)) {
                return new File(path);
            }
            return null;
        } catch (ErrnoException e) {
            return null;
        }
    }
}
