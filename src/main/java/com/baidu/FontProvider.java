package com.baidu;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.provider.FontRequest;
import android.support.v4.provider.FontsContractCompat;
import android.widget.TextView;

/** Fetches fonts from a font provider (through the support library's font contract). */
public final class FontProvider {
    private FontProvider() {
    }

    /** One font a provider offers: where to read it, its index in a collection, weight, style. */
    public static final class FontInfo {
        private final Uri uri;
        private final int ttcIndex;
        private final int weight;
        private final boolean italic;
        private final int resultCode;

        public FontInfo(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
            this.uri = uri;
            this.ttcIndex = ttcIndex;
            this.weight = weight;
            this.italic = italic;
            this.resultCode = resultCode;
        }

        public Uri getUri() {
            return uri;
        }

        public int getTtcIndex() {
            return ttcIndex;
        }

        public int getWeight() {
            return weight;
        }

        public boolean isItalic() {
            return italic;
        }

        public int getResultCode() {
            return resultCode;
        }
    }

    /**
     * Asks the provider for the request's fonts and builds the typeface of the style; the view
     * gets it when one was built. The fetch runs on the calling thread (strategy and timeout are
     * kept for callers that wait).
     */
    public static Typeface loadFont(Context context, FontRequest request, TextView view, int strategy, int timeout,
                                    int style) {
        FontsContractCompat.FontFamilyResult result;
        try {
            result = FontsContractCompat.fetchFonts(context, null, request);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (result.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            return null;
        }
        FontsContractCompat.FontInfo[] fonts = result.getFonts();
        FontInfo[] infos = new FontInfo[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            infos[i] = new FontInfo(fonts[i].getUri(), fonts[i].getTtcIndex(), fonts[i].getWeight(),
                    fonts[i].isItalic(), fonts[i].getResultCode());
        }
        Typeface typeface = TypefaceLoader.loadTypefaceFromFontInfo(context, null, infos, style);
        if (typeface != null && view != null) {
            view.setTypeface(typeface);
        }
        return typeface;
    }
}
