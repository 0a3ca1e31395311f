/*
 * Loads Typefaces by choosing the closest weight and italic match from a set of fonts and, where
 * needed, copying the chosen font to a temporary file so Typeface.createFromFile can read it from
 * a path. Provider fonts are opened by URI through the content resolver, resource family entries
 * go to TypefaceLoader.loadTypefaceFromFile, and raw resources are copied with FontFileUtils.
 * Failures in this class come back as null rather than exceptions, and any temporary file made
 * here is deleted once the attempt finishes.
 */
package com.baidu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

class LegacyFontLoader implements TypefaceLoader.FontLoader {

    // Lower score is better: weight distance counts double, an italic mismatch adds one
    private static <T> T selectBest(T[] fonts, int style, FontScorer<T> scorer) {
        // Bit 0 of style picks bold (target 700, else 400) and bit 1 italic. Example: style 3
        // against upright weights 400 and 700 gives scores 601 and 1, so the 700 wins. Ties keep
        // the earlier font because only a strictly lower score replaces it, and an empty array
        // gives null.
        int targetWeight = (style & 1) == 0 ? 400 : 700;
        boolean italic = (style & 2) != 0;
        T best = null;
        int scoreBest = Integer.MAX_VALUE;
        for (T font : fonts) {
            int score = Math.abs(scorer.getWeight(font) - targetWeight) * 2
                    + (scorer.isItalic(font) == italic ? 0 : 1);

            if (best == null || scoreBest > score ) {
                scoreBest = score ;
                best = font ;
            }
        }
        return best ;
    }

    protected FontProvider.FontInfo findBestFace(FontProvider.FontInfo[] fonts, int style) {
        return selectBest(fonts, style, new FontScorer<FontProvider.FontInfo>() {
            @Override
            public int getWeight(FontProvider.FontInfo font) {
                return font.getWeight();
            }

            @Override
            public boolean isItalic(FontProvider.FontInfo font) {
                return font.isItalic();
            }
        });
    }

    /**
     * Returns null when no temp file is available, the copy fails or createFromFile throws a
     * RuntimeException. The stream is not closed here; the caller closes it.
     */
    protected Typeface loadTypefaceFromStream(Context context, InputStream is) {
        File tempFile = FontFileUtils.getTempFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            if (!FontFileUtils.copyStreamToFile(tempFile, is)) {
                return null;
            }

            return Typeface.createFromFile(tempFile.getPath());
        } catch ( RuntimeException e ) {
                return null ;
        } finally {
            tempFile.delete();

        }
    }

    @Override

    public Typeface createFromFontInfo (Context context , CancellationSignal cancellationSignal , FontProvider.FontInfo [] fonts , int style ) {
        // An empty array gives null before any stream is opened; a non-empty one always yields a
        // bestFont, since selectBest takes the first font while best is null.
        if (fonts .length < 1 ) {
            return null ;
        }
        FontProvider.FontInfo bestFont = findBestFace (fonts , style );
        InputStream is = null ;
        try {
            is = context .getContentResolver () .openInputStream (bestFont .getUri ());

            return loadTypefaceFromStream (context , is );
        } catch (IOException e) {
            return null ;
        } finally {
            FontFileUtils.closeQuietly(is);
        }
    }

    private FontResources . FontFileEntry findBestEntry (FontResources . FamilyResourceEntry entry , int style ) {
        return selectBest (entry . getEntries () , style , new FontScorer < FontResources . FontFileEntry > () {
            @Override
            public int getWeight (FontResources . FontFileEntry entry ) {
                return entry . getWeight ();
            }

            @Override
            public boolean isItalic (FontResources . FontFileEntry entry ) {
                return entry . isItalic ();
            }
        });
    }

    @Override

    public Typeface createFromFamilyEntry (Context context , FontResources . FamilyResourceEntry entry , Resources resources , int style ) {
        FontResources . FontFileEntry bestEntry = findBestEntry (entry , style );
        // selectBest gives null only when the entry lists no files.
        if (bestEntry == null ) {
            return null ;
        }
        return TypefaceLoader . loadTypefaceFromFile (context , resources , bestEntry . getTtcIndex () , bestEntry . getFileName (), style );
    }

    @Override

    public Typeface createFromFile (Context context , Resources resources , int id , String file , int type ) {
        // Same temp-file pattern as loadTypefaceFromStream, with the resource id as the source.
        File tempFile = FontFileUtils.getTempFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            if (!FontFileUtils.copyResourceToFile(tempFile, resources, id)) {
                return null;
            }

            return Typeface.createFromFile(tempFile.getPath());
        } catch ( RuntimeException e ) {
                return null ;
        } finally {
            tempFile.delete();

        }
    }

    /**
     * Lets selectBest read weight and italic from either kind of font record.
     */
    interface FontScorer <T > {
        public int getWeight (T t );
        public boolean isItalic (T t );
    }
}
