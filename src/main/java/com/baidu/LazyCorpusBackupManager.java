/*
 * Builds, uploads and restores a backup of one lazy-corpus category (the LAZY_MY id), and keeps
 * the server's reply state in a LazyCorpusBackup store. One lazily created instance holds the
 * backup-file path, the key-file path and the store, and all three network flows share them.
 * restoreLazyCorpus first runs backupToLocal, which writes the backup file and then the key file,
 * and it uploads only when both files exist. downloadLazyCorpus lets the store decide whether the
 * server copy is newer, then downloads to a temp file and renames it over the backup.
 * uploadLazyCorpus clears the stored state and sends only the key file; each flow reports its
 * result through BackupCallback, mostly from asynchronous network callbacks.
 */
package com.baidu;

import okhttp3.ResponseBody;
import com.baidu.input.lazy.LazyCorpusManger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 懒人词库备份管理类
 *
 * Usage:
 * 1. 初始化：保持单例模式，线程安全
 * 2. restoreLazyCorpus(callback) - 生成本地备份文件和key文件并上传到服务器
 *    downloadLazyCorpus(callback) - 从服务器同步备份文件到本地
 * 3. uploadLazyCorpus(callback) - 将本地key文件上传到服务器
 * 4. 查询：isCorpusUpdated() - 检查数据是否有更新
 */
public class LazyCorpusBackupManager {

    /** 单例实例 */
    private static volatile LazyCorpusBackupManager instance;

    /** 数据存储管理器 */
    private LazyCorpusBackup dataStore;

    /** 本地备份文件的路径 */
    private String backupFilePath;

    /** 存储在本地的加密key文件路径 */
    private String keyFilePath;

    /**
     * 备份/恢复操作的回调接口
     */
    public interface BackupCallback {
        /**
         * 懒人词库备份/恢复操作的结果回调
         *
         * @param success 是否操作成功
         */
        void onLazyCorpusBackupResult(boolean success);
    }

    /**
     * 构造函数（私有化，单例模式）
     */
    private LazyCorpusBackupManager() {
        // The store is created once per instance, so state saved by restoreLazyCorpus or
        // downloadLazyCorpus is what isCorpusUpdated and uploadLazyCorpus later see.
        dataStore = new LazyCorpusBackup();
        // 设置本地备份路径和key文件路径
        backupFilePath = LazyCorpusManger.getBackupFilePath(LazyCorpusManger.DefaultLazy.LAZY_MY.getId());
        // The key file path is the category's backup key prefix with the literal suffix "key"
        // appended; both paths are fixed for the life of the singleton.
        keyFilePath = LazyCorpusManger.getBackupKeyPrefix(LazyCorpusManger.DefaultLazy.LAZY_MY.getId()) + "key";
    }

    /**
     * 获取单例实例（双重检查锁模式）
     *
     * @return LazyCorpusBackupManager实例
     */
    public static LazyCorpusBackupManager getInstance() {
        // Double-checked locking: the unsynchronized first test avoids locking once the instance
        // exists, and the volatile field makes a thread that skips the lock see a fully
        // constructed object.
        if (instance == null) {
            synchronized (LazyCorpusBackupManager.class) {
                if (instance == null) {
                    instance = new LazyCorpusBackupManager();
                }
            }
        }
        return instance;
    }

    /**
     * 将词库分类写入备份文件，目录不存在时先创建
     *
     * @param path 文件路径
     * @param cateItem 词库分类对象
     * @return 文件是否准备好
     */
    private boolean ensureCorpusFile(String path, CateItem cateItem) {
        // The backup file is written by LazyCorpusStorage.saveCategory on every call, whether or
        // not it already exists; directory preparation only happens when the file is absent.
        File file = new File(path);

        // The backup file is rewritten from cateItem each time, so it matches the key file.
        if (!file.exists()) {
            File parentFile = file.getParentFile();
            // If a plain file occupies the parent directory's path, it is deleted so that mkdirs
            // can create the directory in its place.
            if (parentFile.exists() && parentFile.isFile()) {
                parentFile.delete();
            }
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
        }
        // 保存词库到文件
        return LazyCorpusStorage.saveCategory(path, cateItem);
    }

    /**
     * 生成加密key文件
     *
     * @param keyPath key文件路径
     * @param cateItem 词库分类对象
     * @return 是否生成成功
     */
    private boolean writeCorpusKeyFile(String keyPath, CateItem cateItem) {
        // The key file holds a JSON object whose entry "0" carries the corpus path name and an
        // encrypted digest of the category's JSON text. The parent directory is prepared the same
        // way as in ensureCorpusFile.
        File file = new File(keyPath);
        File parent = file.getParentFile();

        if (parent.exists() && parent.isFile()) {
            parent.delete();
        }

        if (!parent.exists()) {
            parent.mkdirs();
        }

        JSONObject keyJson = new JSONObject();
        try {
            // 将词库数据转为JSON字符串
            byte[] jsonData = LazyCorpusStorage.toJsonString(cateItem).getBytes();

            // Category JSON shorter than 8 bytes gets no entry, but the empty object "{}" is still
            // written and the method returns true.
            if (jsonData != null && jsonData.length >= 8) {
                // 加密数据
                byte[] encryptedData = LazyCorpusBackup.buildEncryptedDigest(jsonData);
                if (encryptedData != null) {
                    JSONObject corpusInfoJson = new JSONObject();
                    corpusInfoJson.put("name", ServerFileInfo.ServerFileType.getLazyCorporaPath());
                    // 保存密钥数据
                    corpusInfoJson.put("key", new String(encryptedData, "UTF-8"));

                    // The entry is keyed by the string "0", built from the integer 0.
                    keyJson.put(String.valueOf(0), corpusInfoJson);
                }
            }

            // 将生成的JSON数据写入key文件
            return writeBytesToFile(keyPath, keyJson.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            return false;
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    /**
     * 将字节数据写入文件
     *
     * @param filePath 文件路径
     * @param bytes 要写入的字节数据
     * @return 是否写入成功
     */
    private boolean writeBytesToFile(String filePath, byte[] bytes) {
        // A null array returns false before any file or directory is touched.
        if (bytes == null) {
            return false;
        }

        File file = new File(filePath);
        File parent = file.getParentFile();

        if (parent.exists() && parent.isFile()) {
            parent.delete();
        }

        if (!parent.exists()) {
            parent.mkdirs();
        }

        OutputStream outputStream = null;
        try {
            // FileOutputStream truncates an existing file, so the new bytes replace the old
            // content entirely.
            outputStream = new FileOutputStream(file);
            outputStream.write(bytes);
            outputStream.flush();
        } catch (Exception e) {
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e2) {
                    // A failure to close also returns false, even though write and flush already
                    // succeeded.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 备份本地数据（包括词库文件和key文件）
     *
     * @return 是否成功
     */
    private boolean backupToLocal() {
        LazyCorpusManger.getInstance();
        // 读取懒人数据
        CateItem cateItem = LazyCorpusStorage.readCategory(
                LazyCorpusManger.getLazyFilePath(LazyCorpusManger.DefaultLazy.LAZY_MY.getId()),
                true);
        // 备份词库到文件并生成key文件
        return ensureCorpusFile(backupFilePath, cateItem) && writeCorpusKeyFile(keyFilePath, cateItem);
    }

    /**
     * 流程：本地备份 -> 上传备份文件和key文件到服务器 -> 保存返回的public数据
     *
     * @param callback 回调
     */
    public void restoreLazyCorpus(final BackupCallback callback) {
        // Local backup failure is reported synchronously, before any network request is made.
        if (!backupToLocal()) {
            if (callback != null) {
                callback.onLazyCorpusBackupResult(false);
            }
            return;
        }

        File backupFile = new File(backupFilePath);
        File keyFile = new File(keyFilePath);

        // Both files must be present on disk before upload, since the request takes File objects
        // for the backup and the key.
        if (!backupFile.exists() || !keyFile.exists()) {
            if (callback != null) {
                callback.onLazyCorpusBackupResult(false);
            }
            return;
        }

        // 上传备份文件和key文件到服务器
        AccountLocator.getInstance().upload("lazycorpora", backupFile, keyFile)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        handleResponse(responseBody);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (callback != null) {
                            callback.onLazyCorpusBackupResult(false);
                        }
                    }

                    // The body is read as text, decrypted with
                    // InputCoreManager.cipher.AESB64Decrypt and parsed as JSON. An IOException
                    // from reading or a JSONException from parsing reports false.
                    public void handleResponse(ResponseBody responseBody) {
                        try {
                            // 读取并解密返回结果
                            String encryptedResponse = responseBody.string();
                            String decryptedResponse = InputCoreManager.cipher
                                    .AESB64Decrypt(encryptedResponse, "UTF-8");
                            JSONObject responseJson = new JSONObject(decryptedResponse);
                            // 提取public部分数据
                            JSONObject publicData = responseJson.optJSONObject("public");
                            // A reply without a "public" object still counts as success; the store
                            // is just left unchanged.
                            if (publicData != null) {
                                dataStore.saveStoredState(publicData);
                            }

                            // 记录事件统计
                            StatisticsManager.getInstance().recordEvent(672);
                            if (callback != null) {
                                callback.onLazyCorpusBackupResult(true);
                            }
                        } catch (JSONException | IOException e) {
                            if (callback != null) {
                                callback.onLazyCorpusBackupResult(false);
                            }
                        }
                    }
                });
    }

    /**
     * 从服务器下载最新的懒人词库备份文件
     * 流程：请求服务器 -> 解密响应 -> 检查是否需要更新 -> 下载备份文件 -> 更新本地文件
     *
     * @param callback 回调
     */
    public void downloadLazyCorpus(final BackupCallback callback) {
        // 请求服务器获取懒人数据信息
        AccountLocator.getInstance().request("lazycorpora")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        handleResponse(responseBody);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (callback != null) {
                            callback.onLazyCorpusBackupResult(false);
                        }
                    }

                    // The decrypted reply decides among four outcomes: empty server (success),
                    // missing "public" (failure), store says no update (success), or download of
                    // the backup file.
                    public void handleResponse(ResponseBody responseBody) {
                        try {
                            // 读取并解密返回结果
                            String encryptedResponse = responseBody.string();
                            String decryptedResponse = InputCoreManager.cipher
                                    .AESB64Decrypt(encryptedResponse, "UTF-8");
                            JSONObject responseJson = new JSONObject(decryptedResponse);

                            // optInt yields 0 for a missing key, so a reply lacking both "tid" and
                            // "ctime" is treated the same as an empty server and reports success
                            // without touching local files.
                            int serverTid = responseJson.optInt("tid");
                            int serverCtime = responseJson.optInt("ctime");

                            // 如果服务器没有数据，恢复完成
                            if (serverTid == 0 && serverCtime == 0) {
                                if (callback != null) {
                                    callback.onLazyCorpusBackupResult(true);
                                }
                                return;
                            }

                            // 检查是否有公共数据
                            JSONObject publicData = responseJson.optJSONObject("public");
                            // Server data without a "public" object is treated as malformed and
                            // reported as failure.
                            if (publicData == null) {
                                if (callback != null) {
                                    callback.onLazyCorpusBackupResult(false);
                                }
                                return;
                            }

                            // 检查是否需要更新
                            if (dataStore.save(responseJson)) {
                                // 提取备份文件信息
                                ServerFileInfo.FileEntry fileEntry = dataStore.parseEntry(
                                        responseJson,
                                        "lazycorpora.conf",
                                        ServerFileInfo.ServerFileType.getLazyCorporaPath());

                                // 设置临时文件路径
                                final String tempFilePath = backupFilePath + ".temp";

                                // 下载备份文件到临时路径
                                CloudApi.checkDownloadWithBase(fileEntry.url, tempFilePath)
                                        .enqueue(new Callback<Boolean>() {
                                            // The file is downloaded to backupFilePath + ".temp"
                                            // first, so the existing backup stays in place until
                                            // the download has succeeded.
                                            @Override
                                            public void onSuccess(Boolean downloadResult) {
                                                handleResult(downloadResult);
                                            }

                                            @Override
                                            public void onFailure(int errorCode, String errorMsg) {
                                                if (callback != null) {
                                                    callback.onLazyCorpusBackupResult(false);
                                                }
                                            }

                                            public void handleResult(Boolean downloadResult) {
                                                // Boolean.TRUE.equals treats a null result the same
                                                // as false.
                                                if (!Boolean.TRUE.equals(downloadResult)) {
                                                    if (callback != null) {
                                                        callback.onLazyCorpusBackupResult(false);
                                                    }
                                                    return;
                                                }
                                                // 删除旧备份文件
                                                File oldFile = new File(backupFilePath);
                                                // The old backup is deleted before the rename,
                                                // because File.renameTo onto an existing file can
                                                // fail on some platforms.
                                                if (oldFile.exists()) {
                                                    oldFile.delete();
                                                }

                                                // 将临时文件重命名为正式备份文件
                                                File tempFile = new File(tempFilePath);
                                                // Success is reported only when the temp file
                                                // actually takes the backup file's name.
                                                if (tempFile.renameTo(oldFile)) {
                                                    if (callback != null) {
                                                        callback.onLazyCorpusBackupResult(true);
                                                    }
                                                } else {
                                                    if (callback != null) {
                                                        callback.onLazyCorpusBackupResult(false);
                                                    }
                                                }
                                            }
                                        });
                            } else {
                                // 数据未更新，但仍然返回成功
                                if (callback != null) {
                                    callback.onLazyCorpusBackupResult(true);
                                }
                            }
                        } catch (JSONException | IOException e) {
                            // Reading or parsing failures on the first reply end up here; failures
                            // in the nested download report through their own callback.
                            if (callback != null) {
                                callback.onLazyCorpusBackupResult(false);
                            }
                        }
                    }
                });
    }

    /**
     * 上传本地key文件到服务器
     * 流程：清除存储状态 -> 生成key文件 -> 上传文件到服务器
     *
     * @param callback 回调
     */
    public void uploadLazyCorpus(final BackupCallback callback) {
        // saveData calls deleteStoredState, so the store's saved state is cleared before every
        // key-file upload.
        saveData();

        // 获取key文件，如果不存在则创建
        File keyFile = new File(keyFilePath);
        // The key file is built from dataStore.buildBackupJson only when it is missing; an
        // existing key file is uploaded as it is. The write result is not checked.
        if (!keyFile.exists()) {
            // 创建key文件并写入备份数据
            byte[] backupData = dataStore.buildBackupJson().getBytes();
            writeBytesToFile(keyFilePath, backupData);
        }

        // 上传key文件到服务器
        AccountLocator.getInstance().updateFile("lazycorpora", keyFile)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        handleResponse(responseBody);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (callback != null) {
                            callback.onLazyCorpusBackupResult(false);
                        }
                    }

                    // Any response the network layer passes to onSuccess counts as success; the
                    // body is not read.
                    public void handleResponse(ResponseBody responseBody) {
                        // 上传成功回调
                        if (callback != null) {
                            callback.onLazyCorpusBackupResult(true);
                        }
                    }
                });
    }

    /**
     * 清除数据存储管理器中保存的状态
     */
    public void saveData() {
        // The store is set in the constructor, so this guard only matters if the field is later
        // set to null.
        if (dataStore != null) {
            dataStore.deleteStoredState();
        }
    }

    /**
     * 检查数据是否有更新
     *
     * @return true：有更新，false：无更新或数据未初始化
     */
    public boolean isCorpusUpdated() {
        // Delegates to the store; returns false only when no store exists.
        if (dataStore != null) {
            return dataStore.isUpdate();
        }
        return false;
    }
}
