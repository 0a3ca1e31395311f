package com.baidu;

import android.support.v4.provider.FontRequest;

/** What a font resource names: a family of font files, or a font to ask a font provider for. */
public final class FontResources {
    private FontResources() {
    }

    public interface FontResourceEntry {
    }

    /** A font fetched from a provider with a request, how (strategy) and how long to wait (ms). */
    public static final class ProviderResourceEntry implements FontResourceEntry {
        private final FontRequest request;
        private final int strategy;
        private final int timeout;

        public ProviderResourceEntry(FontRequest request, int strategy, int timeout) {
            this.request = request;
            this.strategy = strategy;
            this.timeout = timeout;
        }

        public FontRequest getRequest() {
            return request;
        }

        public int getStrategy() {
            return strategy;
        }

        public int getTimeout() {
            return timeout;
        }
    }

    /** The font files of one family, one per weight and style. */
    public static final class FamilyResourceEntry implements FontResourceEntry {
        private final FontFileEntry[] entries;

        public FamilyResourceEntry(FontFileEntry[] entries) {
            this.entries = entries;
        }

        public FontFileEntry[] getEntries() {
            return entries;
        }
    }

    /** One font file of a family: its resource (index and name), weight and style. */
    public static final class FontFileEntry {
        private final String fileName;
        private final int weight;
        private final boolean italic;
        private final int ttcIndex;

        public FontFileEntry(String fileName, int weight, boolean italic, int ttcIndex) {
            this.fileName = fileName;
            this.weight = weight;
            this.italic = italic;
            this.ttcIndex = ttcIndex;
        }

        public String getFileName() {
            return fileName;
        }

        public int getWeight() {
            return weight;
        }

        public boolean isItalic() {
            return italic;
        }

        public int getTtcIndex() {
            return ttcIndex;
        }
    }
}
