/*
 * Runs a dictionary sync in the background. execute trims the local dictionary and then starts a
 * DictionaryUploader, passing it this task as its UI callback, the encrypted login token and a
 * private cache file for the reply. toUI handles only id 1. It reads that file, parses its header
 * and reads two sections; each section that returns 0 is imported from ch.tmp or en.tmp as kind 1
 * or 2. The listener then gets 1 or 0, unless the task was cancelled. shouldCheckUpdate decides
 * whether a sync is due, by comparing against the timestamp toUI saves on success.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.pub.PreferenceKeys;

/**
 * Requests a dictionary update from the server and imports the result.
 */
public class CikuUpdateTask extends CancelableTask implements UiCallback {
    private DictionaryUploader updateChecker;
    /**
     * The uploader writes its reply to this private cache file. toUI reads it, and deletes it only
     * when the reply starts with "false".
     */
    private String resultPath;
    /**
     * Keeps the listener that was also passed to super, so that toUI can report to it.
     */
    private TaskProgressCallback callback;
    private Context mContext;

    /**
     * Creates the dictionary update task.
     * @param context Context.
     * @param callback Callback.
     */
    public CikuUpdateTask(Context context, TaskProgressCallback callback) {
        super(callback, 0);
        this.callback = callback;
        mContext = context;
        resultPath = PathManager.getInstance().getPrivateCachePath("cikuresult.tmp");
    }

    @Override
    protected void execute() {
        DictionaryUploader.trimDictionary(mContext);

        final String bduss = RequestManager.getInstance().getEncryptedBduss();

        updateChecker =
                new DictionaryUploader(this, bduss, resultPath);
        // The result comes back through this task's toUI, which ignores every id except 1.
        updateChecker.upload((byte) 1);
    }

    @Override
    public void toUI(final int id, final String[] data) {
        // result stays 0 unless a reply with id 1 gets past the early returns. A "false" reply or
        // errno 1 or 2 returns without telling the listener at all.
        int result = 0;
        if (id == 1 && data != null) {
            if (data[0].equals("false")) {
                FileHelper.delete(resultPath);
                return;
            }
            // A missing or non-numeric errno is ignored, and processing goes on to the import.
            try {
                if (data.length >= 2) {
                    final int errno = Integer.parseInt(data[1]);
                    if (errno == 1 || errno == 2) {
                        AccountManager.getInstance().logout2();
                        return;
                    }
                }
            } catch (Exception ignored) {
            }

            result = 1;
            final byte[] value = FileHelper.readAllBytes(resultPath, true);
            // parseHeader fills the twelve-int array. Index 0 must be 1 for the sections to be
            // read, and index 9 is saved as the recent time on success.
            final int[] intValue = new int[12];
            DictionaryUploader.parseHeader(value, intValue);
            if (1 == intValue[0]) {
                // A first section that returns -4 imports nothing, but the second section is still
                // read. Example: first returns -4, second returns 0, so only en.tmp is imported
                // and result stays 1.
                int ret = DictionaryUploader.readSection(value, intValue, true);
                if (ret == 0 || -4 == ret) {
                    if (ret == 0) {
                        AppContext.inputCore.importWords(PathManager.getInstance()
                                .getPrivateCachePath("ch.tmp"), 1);
                    }
                    ret = DictionaryUploader.readSection(value, intValue, false);
                    if (ret == 0) {
                        AppContext.inputCore.importWords(PathManager.getInstance()
                                .getPrivateCachePath("en.tmp"), 2);

                    }
                }

                // ret holds the code of the last section read. If the first section returned
                // anything other than 0 or -4, the second is never read and this check sees the
                // first code.
                if (ret != 0 && -4 != ret) {
                    result = 0;
                } else {
                    RecentTimeStore.saveTime(intValue[9]);
                    // Option 2413 now holds the time of this successful import, which
                    // shouldCheckUpdate compares against.
                    AppContext.coreSettings.setLongOption((short) 2413,
                            System.currentTimeMillis());
                }

            } else {
                result = 0;
            }
            // Both temp files are removed whether or not they were imported.
            FileHelper.delete(PathManager.getInstance().getPrivateCachePath("ch.tmp"));
            FileHelper.delete(PathManager.getInstance().getPrivateCachePath("en.tmp"));
        }

        // mCanceled comes from the base task; a cancelled task reports nothing.
        if (callback != null && !mCanceled) {
            callback.toUI(0, result);
        }
    }

    /**
     * @param context Context.
     * @return True if the user is logged in, syncing is on and seven days have passed since the last update.
     */
    public static final boolean shouldCheckUpdate(final Context context) {
        if (context == null) {
            return false;
        }
        if (AppContext.stateByte != 3) {
            return false;
        }
        if (!RequestManager.getInstance().isLogin()) {
            return false;
        }
        final Preferences defPrefs = PrefsHolder.prefs;
        // A missing Preferences instance blocks the check, while an unset key 209 defaults to
        // true.
        if (defPrefs == null || !defPrefs.getBoolean(PreferenceKeys.getInstance()
                .getKey(209),
                true)) {
            return false;
        }
        // 604800000 ms is 7 × 24 × 3600 × 1000. With the last import at time T, the check first
        // passes just after T plus one week.
        return System.currentTimeMillis() >
                AppContext.coreSettings.getLongOption((short) 2413) + 604800000L;
    }

}
