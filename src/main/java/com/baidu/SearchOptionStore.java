/*
 * Wraps the "search_option_log" store and empties it whenever the stored version code differs from
 * the app's; the other methods write or read options by offset.
 */
package com.baidu;

/**
 * Singleton over the "search_option_log" store. Its lock is OptionStore.class.
 */
public class SearchOptionStore {
    private static volatile SearchOptionStore instance;

    public static SearchOptionStore getInstance() {
        if (instance == null) {
            synchronized (OptionStore.class) {
                if (instance == null) {
                    instance =  new SearchOptionStore();
                }
            }
        }
        return instance;
    }

    private final PreferenceStore searchOptionLog;

    private SearchOptionStore() {
        searchOptionLog = ServiceRegistry.preferences.open("search_option_log");
    }

    /**
     * Digits build the code in base 10 and each '.' multiplies it by 10, so "1.2.3" gives 10203.
     * This is not the same code that OptionStore.parseVersionCode produces.
     */
    public final void storeVersionCode(String versionName) {

        int startIdx = 0;
        int length = versionName.length();
        int resultVersion = 0;
        while (startIdx < length) {
            int character = versionName.charAt(startIdx);
            if (character >= 48 && character <= 57) {
                resultVersion *= 10;
                resultVersion += character - 48;
            } else if (character == 46) {
                resultVersion *= 10;
            }
            ++ startIdx;
        }

        long versionCode = searchOptionLog.getLong(0, 0);
        if (versionCode != resultVersion) {
            // Clearing comes first, so only the new code stays; nothing is applied until apply()
            // runs.
            searchOptionLog.clear();
            searchOptionLog.putLongAt(0, resultVersion);
        }

    }

    public void apply() {
        searchOptionLog.apply();
    }

    public final void setByteOption(int offset, int value) {
        searchOptionLog.putByteAt(offset, (byte) value);
    }

    public final void removeOption(int offset) {
        searchOptionLog.removeFloatAt(offset);
    }

    public final int getShortOption(int offset) {
        return searchOptionLog.getShortAt(offset, (short) 0);
    }
}
