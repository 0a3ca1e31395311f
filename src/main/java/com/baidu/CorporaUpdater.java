package com.baidu;

import okhttp3.ResponseBody;

/**
 * Fetches the lazy-corpus increment from one corpus version to the next and saves it as the
 * private file "corpora_incre". When the fetch fails the stored corpus version (setting 2684) goes
 * back to the old one, so the next server config asks again.
 */
public final class CorporaUpdater {

    private CorporaUpdater() {
    }

    public static void update(final int oldVersion, int newVersion) {
        CloudApi.postToId(oldVersion, newVersion, new byte[0]).subscribe(new Callback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                String path = PathManager.getInstance().getPrivateFilesPath("corpora_incre");
                if (!StreamDownloader.writeToFile(result, path, false)) {
                    onFailure(0, null);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (InputCoreManager.coreSettings != null) {
                    InputCoreManager.coreSettings.setInt(2684, oldVersion);
                }
            }
        });
    }
}
