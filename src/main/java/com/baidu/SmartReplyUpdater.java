package com.baidu;

import okhttp3.ResponseBody;

/**
 * Fetches the smart-reply data pack (airpack) when the server announces a newer pack version
 * than the one stored, and saves it as the private file "acs_airpack". The stored version is
 * raised only after the file has been written, so a failed fetch is tried again.
 */
public final class SmartReplyUpdater {

    private static final String KEY_PACK_VERSION = "acs_airpack_version";
    private static final String KEY_CORE_VERSION = "acs_core_version";

    private SmartReplyUpdater() {
    }

    public static void checkAndFetchUpdate(final int coreVersion, final long packVersion) {
        if (packVersion <= PrefsHolder.prefs.getLong(KEY_PACK_VERSION, 0L)) {
            return;
        }
        CloudApi.getHomeData().subscribe(new Callback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                String path = PathManager.getInstance().getPrivateFilesPath("acs_airpack");
                if (StreamDownloader.writeToFile(result, path, false)) {
                    PrefsHolder.prefs.putLong(KEY_PACK_VERSION, packVersion)
                            .putLong(KEY_CORE_VERSION, coreVersion).apply();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        });
    }
}
