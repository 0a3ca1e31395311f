/*
 * Manages a downloadable native library for the QUIC engine. checkUpdate asks the cloud for a
 * package newer than the highest stored version. downloadAndSave fetches the zip, passes it to
 * FileCopyUtils.copy into the turbonet directory and records its metadata only when the library's
 * name, size and MD5 match. startUnpack then runs TurbonetUnpacker, which keeps the newest valid
 * library, deletes the rest and points QuicEngine at it. TurbonetStore persists the version list,
 * a server time stamp and a ready flag in preferences, and restartIfNeeded ends the process when a
 * library arrived while another was already loaded.
 */
package com.baidu;

import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.baidu.input.network.bean.TurbonetUpdateInfoBean;
import com.baidu.speech.utils.quic.QuicEngine;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * One instance per process, reached through getInstance; the store is built once in the
 * constructor, so the stored library metadata is read from preferences on first access.
 */
public class TurbonetManager {
    // singleton
    private volatile static TurbonetManager instance;

    private TurbonetStore store;

    /**
     * Set lazily by ensureDataDir; the download and save callbacks only run after checkUpdate has
     * set it, and the unpacker only after startUnpack has.
     */
    private File dataDir;
    private TurbonetUnpacker unpacker;
    /**
     * Set when a verified library is saved while QuicEngine already uses one; it is never set back
     * to false after construction, and restartIfNeeded ends the process instead.
     */
    private boolean needRestart;
    /**
     * True from the moment checkUpdate commits to a request until the request fails, the server
     * reports id -1, or the downloaded library has been checked; it blocks a second overlapping
     * check.
     */
    private boolean downloading;

    private TurbonetManager() {
        store = new TurbonetStore();
        needRestart = false;
    }

    /**
     * Double-checked locking; the volatile field makes sure another thread sees a fully
     * constructed manager.
     */
    public static TurbonetManager getInstance() {
        if (instance == null) {
            synchronized (TurbonetManager.class) {
                if (instance == null) {
                    instance = new TurbonetManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false without an IME service or when the directory can't be created; once dataDir is
     * set it is not checked again, so a directory removed later is not re-created here.
     */
    private boolean ensureDataDir() {
        if (AppContext.imeService == null) {
            return false;
        }
        try {
            // lazy init
            if (dataDir == null) {
                dataDir = new File(AppContext.imeService.getFilesDir(), "turbonet");
                // mkdir creates only the last level, which is enough because getFilesDir already
                // exists.
                if (!dataDir.exists() && !dataDir.mkdir()) {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * force lets a check run even while QuicEngine already loads a turbonet library; without it, a
     * loaded library suppresses the check.
     */
    public void checkUpdate(boolean force) {
        // 2439: turbonet update switch
        if (AppContext.coreSettings == null ? true : !AppContext.coreSettings.getFlag(2439)) {
            return;
        }
        // Also requires the data directory, stateByteG equal to 4 and no download already in
        // flight.
        if (!ensureDataDir() || AppContext.stateByteG != 4 || downloading) {
            return;
        }
        if (!force && QuicEngine.useTurbonet) {
            return;
        }
        downloading = true;
        ArrayList<TurbonetUpdateInfoBean> list = this.store.getInfos();
        // The store is sorted newest first, so index 0 holds the highest stored version; e.g.
        // stored versions 12 and 9 send 12, an empty store sends 0.
        int locVer = list.isEmpty() ? 0 : list.get(0).getVersionCode();
        Callback<ResponseBean<TurbonetUpdateInfoBean>> callback = new Callback<ResponseBean<TurbonetUpdateInfoBean>>() {
            @Override
            public void onSuccess(ResponseBean<TurbonetUpdateInfoBean> result) {
                handleResponse(result);
            }
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                downloading = false;
            }
            public void handleResponse(ResponseBean<TurbonetUpdateInfoBean> response) {
                // An id of -1 means there is nothing to download, so the flag is released here;
                // otherwise downloading stays true until the download callbacks finish.
                if (response.data.getId() == -1) {
                    downloading = false;
                    return;
                }
                downloadAndSave(response.data, response.version);
            }
        };
        CloudApi.getTurbonetUpdate(locVer).execute(callback);
    }

    /**
     * Runs at most one unpacker at a time, only before QuicEngine has switched to a turbonet
     * library and only when the store holds at least one entry.
     */
    public void startUnpack() {
        if (!ensureDataDir() || QuicEngine.useTurbonet) {
            return;
        }
        // This one device model never loads the downloaded library.
        if (Build.MODEL.equals("MI PAD 2")) {
            return;
        }
        if (unpacker != null && unpacker.isRunning()) {
            return;
        }
        if (store.getInfos().isEmpty()) {
            return;
        }
        unpacker = new TurbonetUnpacker();
        ThreadPools.getSingleExecutorD().execute(unpacker);
    }

    /**
     * Always picks the getV7 entry; download, validation and cleanup all go through this choice,
     * so changing it changes which library file every step uses.
     */
    private TurbonetUpdateInfoBean.TurbonetInfo getInfo(TurbonetUpdateInfoBean bean) {
        return bean.getV7();
    }

    private void downloadAndSave(TurbonetUpdateInfoBean bean, long timeStamp) {
        // Cleared before downloading so isReady reports false until a new library is verified; a
        // failed download leaves it false.
        store.setReady(false);
        final TurbonetUpdateInfoBean.TurbonetInfo info = getInfo(bean);
        DownloadManager.DownloadListener listener = new DownloadManager.DownloadListener() {
            @Override
            public void onProgress(long total, long current, boolean inSdcard) {
                // do nothing
            }
            @Override
            public void onSuccess(final DownloadManager.DownloadResult result) {
                // Saving is moved off the download callback onto the executor that also runs
                // TurbonetUnpacker.
                ThreadPools.getSingleExecutorD().submit(() -> {
                    saveDownloaded(result, bean, timeStamp);
                });
            }
            private void saveDownloaded(DownloadManager.DownloadResult result, TurbonetUpdateInfoBean bean, long timeStamp) {
                // The library is checked in dataDir right after this call, so the copy must leave
                // a file named info.getSoName() there; if not, the entry is dropped and ready
                // stays false.
                FileCopyUtils.copy(result.getTargetFile(), dataDir);
                if (isSoValid(getInfo(bean))) {
                    store.addInfo(bean);
                    store.setReady(true);
                    // Only a positive server time stamp replaces the stored one; 0 or less keeps
                    // the previous value.
                    if (timeStamp > 0) {
                        store.setTimeStamp(timeStamp);
                    }
                    if (QuicEngine.useTurbonet) {
                        // QuicEngine is in use now, the process has to be restarted to load the new library
                        needRestart = true;
                    }
                }
                // Released whether or not the library passed, so a failed check can be retried by
                // the next checkUpdate.
                downloading = false;
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                downloading = false;
            }
        };
        // build request
        DownloadManager.DownloadRequest downloadRequest =
                new DownloadManager.DownloadRequest(info.getZipDownloadUrl())
                        .setForceNetwork(true)
                        .setResumable(false)
                        .setMd5(info.getZipMd5())
                        .setTargetFile(new File(dataDir, "turbonet.zip"))
                        .setListener(listener);
        // The request is not resumable, forces the network, carries the zip's MD5 and targets
        // turbonet.zip inside dataDir.
        DownloadManager.getInstance().download(downloadRequest);
    }

    public long getTimeStamp() {
        return store.getTimeStamp();
    }

    /**
     * Ends the own process only when the engine already uses a turbonet library and a newer one
     * was saved after that; callers decide when a restart is acceptable.
     */
    public void restartIfNeeded() {
        if (QuicEngine.useTurbonet && needRestart) {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Checks existence, name and declared length before hashing, so the MD5 is only computed for a
     * plausible file; the hash comparison ignores case.
     */
    private boolean isSoValid(TurbonetUpdateInfoBean.TurbonetInfo info) {
        File so = new File(dataDir, info.getSoName());
        if (!so.exists()) {
            return false;
        }
        if (!so.getName().equals(info.getSoName())) {
            return false;
        }
        if (so.length() != info.getSoFileSize()) {
            return false;
        }
        String md5 = EmojiInitializer.md5String(EmojiInitializer.md5Data(so));
        return info.getSoMd5().equalsIgnoreCase(md5);
    }

    public boolean isReady() {
        return store.isReady();
    }

    /**
     * Clears the ready flag, the time stamp and the stored list in preferences; the store's
     * in-memory list stays as loaded until the next process start reads the empty preference.
     */
    public void reset() {
        if (store == null) {
            return;
        }
        store.reset();
    }

    /**
     * Keeps the version list in memory, sorted by descending version code so index 0 is the
     * newest, and mirrors it to preferences as JSON.
     */
    static class TurbonetStore {
        private ArrayList<TurbonetUpdateInfoBean> infos;
        private long timeStamp;

        public TurbonetStore() {
            // A missing or empty preference gives an empty list.
            this.infos = loadInfos();
            long long_time = PrefsHolder.prefs.getLong("pref_key_turbonet_so_time_stamp", 0L);
            this.timeStamp = long_time;
            sort();
        }

        private ArrayList<TurbonetUpdateInfoBean> loadInfos() {
            String infoStr = PrefsHolder.prefs.getString("pref_key_turbonet_so_info", "");
            if (TextUtils.isEmpty(infoStr)) {
                return new ArrayList<>(1);
            }
            Gson jsonParser = new Gson();
            Type listType = new TypeToken<List<TurbonetUpdateInfoBean>>(){}.getType();
            return jsonParser.fromJson(infoStr, listType);
        }

        /**
         * Negative when info1 has the higher version, so sorting puts higher versions first; e.g.
         * 12 against 9 gives -3.
         */
        private static int compareVersion(TurbonetUpdateInfoBean info1, TurbonetUpdateInfoBean info2) {
            return info2.getVersionCode() - info1.getVersionCode();
        }

        private void sort() {
            Collections.sort(infos, (a, b) -> compareVersion(a, b));
        }

        public ArrayList<TurbonetUpdateInfoBean> getInfos() {
            return infos;
        }

        public void addInfo(TurbonetUpdateInfoBean info) {
            // Tags the entry with the current client marker; isReady and the unpacker treat
            // entries without it as belonging to an older client.
            info.setClientVersion("turbonet_1");
            this.infos.add(info);
            sort();
            Gson jsonParser = new Gson();
            String json_list = jsonParser.toJson(this.infos);
            PrefsHolder.prefs.putString("pref_key_turbonet_so_info", json_list).apply();
        }

        /**
         * Persists without re-sorting; the unpacker passes back the same sorted list minus removed
         * entries, which keeps the order.
         */
        public void setInfos(ArrayList<TurbonetUpdateInfoBean> list) {
            this.infos = list;
            Gson jsonParser = new Gson();
            String json_list = jsonParser.toJson(this.infos);
            PrefsHolder.prefs.putString("pref_key_turbonet_so_info", json_list).apply();
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
            PrefsHolder.prefs.putLong("pref_key_turbonet_so_time_stamp", timeStamp).apply();
        }

        /**
         * Ready needs a stored entry, the newest one tagged turbonet_1, and the flag set after a
         * verified download.
         */
        public boolean isReady() {
            if (getInfos().isEmpty()) {
                return false;
            }
            if (!"turbonet_1".equals(getInfos().get(0).getClientVersion())) {
                return false;
            }
            return PrefsHolder.prefs.getBoolean("pref_key_turbonet_so_latest_ver_ready", false);
        }

        public void setReady(boolean ready) {
            PrefsHolder.prefs.putBoolean("pref_key_turbonet_so_latest_ver_ready", ready).apply();
        }

        public void reset() {
            setReady(false);
            setTimeStamp(0);
            PrefsHolder.prefs.putString("pref_key_turbonet_so_info", "").apply();
        }
    }

    /**
     * Inner class so it can reach the manager's store and dataDir; startUnpack reads its running
     * flag to avoid a second run.
     */
    class TurbonetUnpacker implements Runnable {
        private boolean running;

        private TurbonetUnpacker() {
            running = false;
        }

        @Override
        public void run() {
            running = true;
            try {
                String latestSoPath = null;
                ArrayList<TurbonetUpdateInfoBean> infos = TurbonetManager.this.store.getInfos();
                ArrayList<TurbonetUpdateInfoBean> toRemove = new ArrayList<>(1);
                // Walks newest first: older-client entries are removed, the first current entry
                // whose library validates becomes latestSoPath, invalid ones before it are
                // removed, and every entry after it is deleted; e.g. 12 with bad MD5, 11 valid and
                // 9 leave only 11.
                for(TurbonetUpdateInfoBean bean : infos) {
                    TurbonetUpdateInfoBean.TurbonetInfo info = getInfo(bean);
                    File soFile = new File(TurbonetManager.this.dataDir, info.getSoName());
                    if (!"turbonet_1".equals(bean.getClientVersion())) {
                        // out of date version, delete
                        BaseFileUtils.delete(soFile);
                        toRemove.add(bean);
                        continue;
                    }
                    if (TextUtils.isEmpty(latestSoPath)) {
                        // first valid turbonet version
                        if (isSoValid(info)) {
                            latestSoPath = soFile.getAbsolutePath();
                        } else {
                            // invalid so, remove
                            BaseFileUtils.delete(soFile);
                            toRemove.add(bean);
                        }
                    } else {
                        // old version, delete
                        BaseFileUtils.delete(soFile);
                        toRemove.add(bean);
                    }
                }
                // Removal waits until after the loop because the list can't be changed while the
                // for-each iterates over it.
                infos.removeAll(toRemove);
                // update store
                TurbonetManager.this.store.setInfos(infos);
                // use turbonet
                if (!TextUtils.isEmpty(latestSoPath) && !QuicEngine.useTurbonet) {
                    QuicEngine.getInstance().setLibraryPath(latestSoPath);
                    QuicEngine.useTurbonet = true;
                }
            } catch (Exception e) {
                // Failures are only logged, and finally still clears running so a later
                // startUnpack can retry.
                e.printStackTrace();
            } finally {
                running = false;
            }
        }

        public boolean isRunning() {
            return running;
        }
    }
}
