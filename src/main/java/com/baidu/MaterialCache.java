/*
 * Caches music files for AR materials. Each downloaded file is AES-encrypted into a private files
 * directory under its music id, and decrypted copies are kept in a private cache directory. A
 * single shared instance indexes the encrypted directory when it is created. prefetch and
 * prepareMaterial get file info from CloudApi, download missing files into the cache directory and
 * pass them to cacheEncrypted, while getPathOrDecrypt returns a playable path and decrypts on
 * demand. The loading flag links prefetch to getPathOrDecrypt, and map writes during encryption,
 * decryption and network loss share the lock on the class object.
 */
package com.baidu;

import okhttp3.ResponseBody;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.input.aremotion.framework.ARApi;
import com.baidu.input.emojis.material.ARMaterial;
import com.baidu.input.network.util.NetworkStateReceiver;
import com.baidu.util.Base64Encoder;
import com.baidu.util.ChiperEncrypt;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MaterialCache {
    private static volatile MaterialCache instance;
    /**
     * True while a prefetch batch runs, and getPathOrDecrypt waits on it. It is volatile so the
     * waiting thread sees the worker thread's reset.
     */
    private volatile boolean loading = false;
    private ChiperEncrypt cipher;
    /** key: musicId */
    private SparseArray<String> decryptedPaths;
    /** key: musicId */
    private SparseArray<String> encryptedFiles;
    private Handler workerHandler;
    private HandlerThread workerThread;
    private static ArUsageInfo materialInfo;

    /**
     * Double-checked creation, with a volatile field and the class lock, yields one instance until
     * clean sets it back to null; the next call then builds a new one.
     */
    public static MaterialCache getInstance() {
        if (instance == null) {
            synchronized (MaterialCache.class) {
                if (instance == null) {
                    instance = new MaterialCache();
                }
            }
        }
        return instance;
    }

    private MaterialCache() {
        if (InputCoreManager.cipher != null) {
            cipher = InputCoreManager.cipher;
        } else {
            cipher = new ChiperEncrypt();
            cipher.ChiperInit();
        }
        //创建加密和解密目录
        BaseFileUtils.createDir(new File(getEncryptDir()));
        BaseFileUtils.createDir(new File(getDecryptDir()));
        // loadFileIndex assigns encryptedFiles itself, after the directories above exist.
        // decryptedPaths starts empty, so no decrypted copy is known until one is made or cached.
        loadFileIndex();
        decryptedPaths = new SparseArray<>();
        workerThread = new HandlerThread("encrypt");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        materialInfo = new ArUsageInfo();
        // API info is attached only when the cell info string is non-empty, and it is stored
        // Base64 encoded.
        if (!TextUtils.isEmpty(CellInfoReader.cachedCellInfoA)) {
            materialInfo.setApiInfo(Base64Encoder.B64Encode(CellInfoReader.cachedCellInfoA, "UTF-8"));
        }
        materialInfo.setMusicInfo(new ArrayList<>());
    }

    /**
     * True only for ids indexed at creation or encrypted since then; the file on disk is not
     * checked again.
     */
    public boolean hasEncryptedFile(int musicId) {
        String enciphered = encryptedFiles.get(musicId);
        return enciphered != null;
    }

    /**
     * Builds the encrypted index from file names: a readable, non-empty file named 1024 becomes
     * key 1024. Names that are not integers throw and are skipped, and empty or unreadable files
     * are left out.
     */
    private SparseArray<String> loadFileIndex() {
        encryptedFiles = new SparseArray<String>() ;
        final File encryptedDir = new File(getEncryptDir());
        if (!encryptedDir.isDirectory()) {
            return encryptedFiles;
        }
        final File[] fileIndex = encryptedDir.listFiles();
        if (fileIndex.length > 0) {
            for (final File file : fileIndex) {
                try {
                    final int mid = Integer.parseInt(file.getName());
                    if (file.canRead() && file.length() > 0) {
                        encryptedFiles.append(mid, file.getAbsolutePath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return encryptedFiles;
    }

    private String getEncryptDir() {
        return PathManager.getInstance().getPrivateFilesPath("ar_m");
    }

    private String getDecryptDir() {
        return PathManager.getInstance().getPrivateCachePath("ar_m");
    }

    /**
     * The plain path is recorded as the decrypted copy before encryption, so it stays usable even
     * if reading, encrypting or writing fails. The encrypted index is updated only after the
     * encrypted bytes are written, and exceptions are swallowed.
     */
    public void cacheEncrypted(int musicid, String plainFilePath) {
        // Same lock that decryptToCache and onClose take.
        synchronized (MaterialCache.class) {
            decryptedPaths.append(musicid, plainFilePath);
            try {
                // read all bytes and encrypt
                final byte[] plainBytes = BaseFileUtils.readBytes(plainFilePath);
                if (plainBytes == null) {
                    return;
                }
                final byte[] encryptedBytes = cipher.AESEncrypt(plainBytes);
                final File encryptedFile = new File(getEncryptDir(), String.valueOf(musicid));
                if (BaseFileUtils.writeBytes(encryptedBytes, encryptedFile.getAbsolutePath())) {
                    encryptedFiles.append(musicid, encryptedFile.getAbsolutePath());
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns a known decrypted copy if that file still exists. Otherwise it needs an encrypted
     * entry, decrypts it under the class lock into the cache directory under the same id and
     * records the new path. Any read, write or decryption failure gives null.
     */
    private String decryptToCache(int musicId) {
        final String decrypted = decryptedPaths.get(musicId);
        if (decrypted != null) {
            if (new File(decrypted).exists()) {
                return decrypted;
            }
        }
        final String encrypted = encryptedFiles.get(musicId);
        if (encrypted == null) {
            return null;
        }
        synchronized (MaterialCache.class) {
            try {
                final byte[] encBytes = BaseFileUtils.readBytes(encryptedFiles.get(musicId));
                if (encBytes == null) {
                    return null;
                }
                byte[] decBytes = cipher.AESDecrypt(encBytes);
                final File decryptFile = new File(getDecryptDir(), String.valueOf(musicId));
                if (BaseFileUtils.writeBytes(decBytes, decryptFile.getAbsolutePath())) {
                    decryptedPaths.append(musicId, decryptFile.getAbsolutePath());
                } else {
                    return null;
                }
                return decryptFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Removing pending callbacks and setting the handler to null stops queued prefetch work, and
     * the prefetch callbacks check for a null handler before posting. Later callers get a new
     * instance from getInstance, which indexes the encrypted directory again and starts a new
     * worker thread.
     */
    public void clean() {
       // 清除解密文件
       BaseFileUtils.delete(getDecryptDir());
       workerHandler.removeCallbacksAndMessages(null);
       workerHandler = null;
       workerThread.quit();
       loading = false;
       saveMaterialInfo();
       if (instance != null) {
           synchronized (MaterialCache.class) {
               instance = null;
           }
       }
    }

    /**
     * Reads the map only, with no existence check and no decryption. It can return null for a file
     * that getPathOrDecrypt would still produce.
     */
    public String getCachedPath(int musicId) {
        return decryptedPaths.get(musicId);
    }

    /**
     * Returns null when offline. Otherwise it spins until any running prefetch clears loading,
     * then prefers a recorded decrypted path, then decrypts from the encrypted index. Ids found in
     * neither map give null.
     */
    public String getPathOrDecrypt(int musicId) {
        NetworkStateReceiver.requestNetworkState(null);
        if (!NetworkHelper.isNetworkConnected()) {
            return null;
        }
        // blocking wait
        while (loading) {
        }
        final String decrypted = decryptedPaths.get(musicId);
        if (decrypted != null) {
            return decrypted;
        }
        if (encryptedFiles.get(musicId) == null) {
            return null;
        }
        return decryptToCache(musicId);
    }

    /**
     * loading is raised before the empty check, so a concurrent getPathOrDecrypt waits from the
     * start. An empty list lowers it again at once.
     */
    public void prefetch(final List<Integer> musicIds) {
        loading = true;
        if (ArrayUtils.isEmpty(musicIds)) {
            loading = false;
            return;
        }
        NetworkStateReceiver.requestNetworkState(new StateCallback() {
            @Override public void onOpen() {
               if (workerHandler != null) {
                   workerHandler.post(new Runnable() {
                       @Override public void run() {
                           downloadAll(musicIds);
                       }
                   });
               }
            }

            // Losing the network forgets every decrypted path and ends the wait in
            // getPathOrDecrypt; the files stay on disk.
            @Override public void onClose() {
                synchronized (MaterialCache.class) {
                    decryptedPaths.clear();
                    loading = false;
                }
            }
        });
    }

    private void downloadAll(final List<Integer> musicIds) {
        CloudApi.getSetsByIds(musicIds).subscribe(new Callback() {
            @Override
            public void onSuccess(Object object) {
                handleMusicList((List<ArMusicBean>) object);
            }

            @Override
            public void onFailure(int code, String message) {
                loading = false;
            }
            public void handleMusicList(List<ArMusicBean> list) {
                try {
                    // The response is matched to the requested ids by position, so any length
                    // mismatch abandons the whole batch.
                    if (list.size() != musicIds.size()) {
                        loading = false;
                        return;
                    }
                    if (workerHandler != null) {
                        workerHandler.post(() -> {
                            for (int i = 0; i < musicIds.size(); i++) {
                                if (!TextUtils.isEmpty(list.get(i).getPath())) {
                                    // Decrypting first restores a cached copy for ids that already
                                    // have an encrypted file; downloadMusic then skips those ids.
                                    decryptToCache(musicIds.get(i));
                                    downloadMusic(musicIds.get(i), list.get(i).getPath());
                                }
                            }
                            // Cleared when the loop ends, while downloads started by downloadMusic
                            // finish later on the pool.
                            loading = false;
                        });
                    }
                } catch (Exception e) {
                    loading = false;
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Skips ids that are already encrypted. The download goes to the cache directory under the id,
     * and on success that plain file becomes both the decrypted copy and the source for
     * encryption.
     */
    private void downloadMusic(final Integer musicId, final String path) {
        if (!TextUtils.isEmpty(encryptedFiles.get(musicId))) {
            return;
        }
        final String targetPath = new File(getDecryptDir(), String.valueOf(musicId)).getAbsolutePath();
        CloudApi.checkDownload(path, targetPath)
                .subscribeOn(ThreadPools.getPoolExecutor())
                .subscribe(new Callback() {

                    @Override
                    public void onSuccess(Object object) {
                        handleDownload((Boolean) object);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        ARApi.log("download music id fail = " + targetPath + "code = " + code
                                + " , " + "message = " + message);
                    }

                    public void handleDownload(Boolean object) {
                        if (object) {
                            ARApi.log("download music id success = " + targetPath);
                            // 添加缓存
                            MaterialCache.getInstance().cacheEncrypted(musicId, targetPath);
                            ARApi.log("start encrypt");
                        }
                    }
                });
    }

    /**
     * Uploads the usage records as JSON only when at least one exists; the response is not used.
     */
    private static void saveMaterialInfo() {
        if (ArrayUtils.isEmpty(materialInfo.getMusicInfo())) {
            return;
        }
        CloudApi.getPayload(new Gson().toJson(materialInfo))
                .subscribeOn(ThreadPools.getPoolExecutor())
                .subscribe(new Callback() {
                    @Override
                    public void onSuccess(Object object) {
                        handleSaved((ResponseBody) object);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // do nothing
                    }

                    public void handleSaved(ResponseBody body) {

                    }
                });
    }

    /**
     * True only when the parent directory's absolute path equals the decrypt directory string
     * exactly; the file need not exist.
     */
    public boolean isInCacheDir(String path) {
        File file = new File(path);
        if (file.getParentFile().getAbsolutePath().equals(getDecryptDir())) {
            return true;
        }
        return false;
    }

    /**
     * Each call appends a new record, so repeated ids are kept. Play time is fixed at 0 and use
     * time is in seconds, so 1234567 ms is stored as 1234.
     */
    public synchronized void recordUsage(int id) {
        if (materialInfo == null) {
            return;
        }
        List<ArUsageInfo.MusicUsage> musicUsages = materialInfo.getMusicInfo();
        ArUsageInfo.MusicUsage musicUsage = new ArUsageInfo.MusicUsage();
        musicUsage.setId(id);
        musicUsage.setPlayTime(0);
        musicUsage.setUseTime(System.currentTimeMillis() / 1000);
        musicUsages.add(musicUsage);
    }

    /**
     * Reads the file name as an id: /a/ar_m/42 gives 42, while a non-numeric name gives 0.
     */
    public static int parseFileId(String path) {
        File file = new File(path);
        try {
            return Integer.valueOf(file.getName());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * With no music ids, the callback gets true at once on the calling thread. Otherwise the work
     * runs on the pool, and the callback is called later from the response or download callbacks.
     */
    public void prepareMaterial(final ARMaterial material, final ResultSink<Boolean> callback) {
        final List<Integer> musicIds = getMaterialIds(material);
        if (ArrayUtils.isEmpty(musicIds)) {
            callback.setResult(true);
            return;
        }
        ThreadPools.getPoolExecutor().submit(() -> runPrepare(material, musicIds, callback));
    }

    private void runPrepare(final ARMaterial material, List<Integer> musicIds, ResultSink<Boolean> callback) {
        downloadMaterialFiles(material, musicIds, callback);
    }

    private void downloadMaterialFiles(final ARMaterial material, final List<Integer> musicIds,
                                       final ResultSink<Boolean> callback) {

        final SparseArray<String> ids = new SparseArray<>();
        CloudApi.getSetsByIdsAsync(musicIds).subscribe(new Callback() {
            @Override
            public void onSuccess(Object object) {
                handleResponse((ResponseBean<List<ArMusicBean>>) object);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.setResult(false);
            }

            public void handleResponse(ResponseBean<List<ArMusicBean>> response) {
                // A null response or body leaves no ids to download, which ends in a true result
                // below.
                if (response == null || response.data == null) {
                    //do nothing
                } else {
                    final List<ArMusicBean> musicList = response.data;
                    if (!ArrayUtils.isEmpty(musicList)) {
                        for (ArMusicBean musicBean : musicList) {
                            if (musicBean.getCooperationId() == 1) {
                                material.setCooperation(true);
                            }
                            // A file is queued only when it is not yet encrypted and has a path. A
                            // bean with an empty path fails the whole preparation at once, even if
                            // its file is already encrypted, and the remaining beans are not
                            // checked.
                            if (!MaterialCache.this.hasEncryptedFile(musicBean.getMusicId())
                                    && !TextUtils.isEmpty(musicBean.getPath())) {
                                // Keyed by music id, so a repeated id is downloaded once and
                                // counted once.
                                ids.put(musicBean.getMusicId(), musicBean.getPath());
                            } else {
                                if (TextUtils.isEmpty(musicBean.getPath())) {
                                    callback.setResult(false);
                                    return;
                                }
                            }
                        }
                    }
                }
                if (ids.size() == 0) {
                    callback.setResult(true);
                    return;
                }
                // Counts outstanding downloads. The callback fires once, from the listener that
                // brings the count to zero, and reports true only if every download succeeded. For
                // example, three downloads with one failure count 3, 2, 1, 0 and report false.
                final AtomicInteger pendingCounter = new AtomicInteger(ids.size());
                final AtomicBoolean allSuccess = new AtomicBoolean(true);
                final String decryptDir = PathManager.getInstance().getPrivateCachePath("ar_m");

                for (int i = 0; i < ids.size(); i++) {
                    final int musicId = ids.keyAt(i);
                    final String path = ids.valueAt(i);
                    final String targetPath = new File(decryptDir, String.valueOf(musicId)).getAbsolutePath();
                    DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(path)
                            .setForceNetwork(true)
                            .setResumable(true)
                            .setTargetFile(new File(targetPath))
                            .setListener(new DownloadManager.DownloadListener() {
                        @Override
                        public void onProgress(long bytesRead, long totalBytes, boolean isDone) {
                        }

                        @Override
                        public void onSuccess(DownloadManager.DownloadResult result) {
                            // A result that arrives but is not marked successful counts as a
                            // failure.
                            if (result.isSuccess()) {
                                // 添加缓存
                                MaterialCache.getInstance().cacheEncrypted(musicId, targetPath);
                            }
                            onItemDone(result.isSuccess());
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            onItemDone(false);
                        }

                        private void onItemDone(boolean success) {
                            if (!success) {
                                allSuccess.set(false);
                            }
                            if (pendingCounter.decrementAndGet() == 0) {
                                callback.setResult(allSuccess.get());
                            }
                        }
                    });

                    DownloadManager.getInstance().download(request);
                }
            }
        });
    }

    /**
     * Returns an empty list when the material has no ids.
     */
    private List<Integer> getMaterialIds(ARMaterial material) {
        if (ArrayUtils.isEmpty(material.getMusicIds())) {
            return Collections.emptyList();
        }
        return material.getMusicIds();
    }
}
