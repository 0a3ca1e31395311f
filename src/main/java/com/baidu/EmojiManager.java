/*
 * Keeps a local store of emoji records and their picture files on external storage, and offers
 * operations to add, query, export, delete and touch them. Most of the work is handed by runAsync
 * to one worker thread, so those tasks run one at a time in the order they were submitted;
 * queryByType and queryBestMatch instead call the dao on the caller's thread. A cached entry goes
 * to the dao first, and then its full-size bitmap is written under the hidden emoji directory. A
 * count of local entries is kept in preferences for getDownloadCountRange. One shared instance is
 * built on first use and cleared by release.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.network.bean.ARFightBean;
import com.baidu.util.FileShareUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 负责表情的加载与缓存逻辑，外界只需要对此对象进行操作
 */
public class EmojiManager {
    /**
     * Volatile so the double-checked read in getInstance never sees a partly built manager;
     * release sets it back to null.
     */
    private volatile static EmojiManager instance;

    private Context mContext;
    private ArEmojiDao database;
    /**
     * One core thread, one maximum thread and an unbounded queue, so background tasks never run in
     * parallel and are never rejected for lack of queue space; release shuts it down and nulls it.
     */
    private ExecutorService executor;

    private EmojiManager(Context context) {
        mContext = context;
        database = new ArEmojiDao(context);
        executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Only the first caller's context is kept; later calls return the same manager whatever
     * context they pass, until release clears it.
     */
    public static final EmojiManager getInstance(Context context) {

        if (instance == null) {
            synchronized (EmojiManager.class) {
                if (instance == null) instance = new EmojiManager(context);
            }
        }

        return instance;
    }

    /**
     * 缓存AR出来的表情
     */
    public void cacheEmoji(final ArResourceInfo info, final Bitmap bitmap) {

        // A record missing its name, url or local path is dropped without any callback or log, and
        // nothing is counted.
        if (info == null) return;
        if (TextUtils.isEmpty(info.name)) return;
        if (TextUtils.isEmpty(info.url)) return;
        if (TextUtils.isEmpty(info.localPath)) return;

        runAsync(new Runnable() {
            @Override
            public void run() {
                // 缓存到对应的数据库
                database.insert(info);
                // This runs inside the worker, so markUsed queues a further task instead of
                // updating at once, and the timestamp write follows the tasks already waiting; the
                // bitmap save after it may turn into a permission request.
                markUsed(info.name);

                // 保存高清
                saveBitmapWithPermission(info.name, bitmap);
            }
        });

        // The stored count is the size of a full local query queued on the same worker behind the
        // insert task; it goes under a fixed preference key that getDownloadCountRange reads back.
        loadLocalEmojis(new ListResultCallback<ArResourceInfo>() {
            @Override
            public void onResult(List<ArResourceInfo> list) {
                int count = list.size();
                PrefsHolder.prefs.putInt(89, count).apply();
            }
        });
    }

    /**
     * Adds an emoji made on the device to the keyboard's emoji list: its media file is the url,
     * its preview the local path and its text the search key. The bitmap, when given, is saved
     * as its full-size picture.
     */
    public void addEmoji(EmojiInfo emoji, Bitmap bitmap) {
        // An emoji with an empty file name, path or preview path passes this check but is then
        // dropped by cacheEmoji; the timestamp is set to the current time.
        if (emoji == null) return;
        ArResourceInfo info = new ArResourceInfo.Builder()
                .setName(emoji.fileName)
                .setUrl(emoji.path)
                .setLocalPath(emoji.previewPath)
                .setKey(emoji.text)
                .setExtra(emoji.description)
                .setTimestamp(System.currentTimeMillis())
                .setLocal(emoji.local)
                .setWidth(emoji.width)
                .setHeight(emoji.height)
                .setType(emoji.type)
                .build();
        cacheEmoji(info, bitmap);
    }

    /**
     * 导出表情到相册
     */
    public void exportToGallery(final String name) {

        if (TextUtils.isEmpty(name)) return;

        runAsync(new Runnable() {
            @Override
            public void run() {
                String dest = null;
                try {
                    // Without write permission the task ends silently, with no permission request
                    // and no media scan.
                    if (!PermissionUtil.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        return;
                    }
                    // The source is the visible emoji directory, not the hidden one that
                    // saveBitmap writes to, and the file keeps its name in the camera folder.
                    String src = getEmojiDir() + name;
                    // dest is set only after getCameraDir passes its own permission check, so a
                    // missing permission leaves it null and skips the scan, while a copy error
                    // after this point still reaches the scan.
                    dest = getCameraDir() + name;
                    BaseFileUtils.copy(src, dest);
                } catch (FileNotFoundException e) {
                    ErrorLogger.log(1797, e.getMessage());
                } catch (IOException e) {
                    ErrorLogger.log(1797, e.getMessage());
                } catch (StoragePermissionException e) {
                    ErrorLogger.log(1797, e.getMessage());
                }

                //  刷新媒体库
                if (dest != null) {
                    // The scan broadcast asks the media store to index the copied file so it shows
                    // in the gallery; the uri comes from FileShareUtils, and the intent passes
                    // through FileShareUtils.addPermission before it is sent.
                    Uri uri = FileShareUtils.getUri(mContext, new File(dest));
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    FileShareUtils.addPermission(intent);
                    mContext.sendBroadcast(intent);
                }

            }
        });
    }

    private void saveBitmapWithPermission(final String name, final Bitmap bitmap) {
        if (bitmap == null || TextUtils.isEmpty(name)) {
            return;
        }
        // When permission is missing, a request is made, and this method is entered again only
        // when the result mode is 0 and the single result is granted; a denial drops the bitmap.
        // The retry runs on whatever thread calls the listener, not necessarily the worker.
        if (!PermissionUtil.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            PermissionManager.getInstance().request(
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    2,
                    new PermissionCheckListener() {
                        @Override
                        public void onPermissonChecked(boolean[] results, int mode) {
                            if (mode == 0) {
                                if (results.length == 1 && results[0]) {
                                    saveBitmapWithPermission(name, bitmap);
                                }
                            }
                        }
                    }, true);
        } else {
            // The target is the hidden directory path built by getEmojiPath.
            saveBitmap(bitmap, getEmojiPath(name));
        }
    }

    private boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        // An existing file of the same name is deleted first so the new picture replaces it.
        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream pictureFile = new FileOutputStream(file);
            try {
                // The stream is flushed only when compression reports success, and the finally
                // block closes it on every path.
                boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, pictureFile);
                if (result) {
                    pictureFile.flush();
                }
            } finally {
                pictureFile.close();
            }
        } catch (FileNotFoundException e) {
            // The result is false only when opening, writing or closing raises an exception.
            return false;
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * 外部存储上的表情目录
     */
    public String getEmojiDir() {
        String dir = null;
        try {
            // The relative path ends with a slash, and callers append a bare file name to the
            // returned string.
            dir = PathManager.getInstance().getGlobalExternalPath("/ar_emoji/");
        } catch (StoragePermissionException e) {
        }

        File file = new File(dir);
        // The directory is created on demand, so callers can write into it right away.
        if (!file.exists()) file.mkdirs();
        return dir;
    }

    private String getCameraDir() throws StoragePermissionException {
        // This hasStoragePermission check is separate from the WRITE_EXTERNAL_STORAGE check that
        // exportToGallery makes first.
        if (!PermissionUtil.hasStoragePermission()) {
            throw new StoragePermissionException("must has storage permission!");
        }
        // DCIM/camera on the primary external storage, with a trailing slash so a file name can be
        // appended.
        return Environment.getExternalStorageDirectory().getPath() + "/DCIM/camera/";
    }

    /**
     * 外部存储上的隐藏表情目录，没有存储权限时返回null
     */
    public String getHiddenEmojiDir() {
        String dir = null;
        try {
            // Unlike getEmojiDir, a permission failure here returns null instead of going on.
            dir = PathManager.getInstance().getGlobalExternalPath("/ar_emoji/.ar_emoji/");
            File file = new File(dir);
            if (!file.exists()) file.mkdirs();
        } catch (StoragePermissionException e) {
            return null;
        }

        return dir;
    }

    /**
     * 获取表情图片的路径
     *
     * @param name 名称
     */
    public String getEmojiPath(String name) {
        // Plain concatenation that relies on the directory string carrying its own trailing slash.
        return getHiddenEmojiDir() + name;
    }

    /**
     * 加载本地与后台的表情，最多返回10个
     */
    public void loadRemoteEmojis(final ListResultCallback<ArResourceInfo> callback) {

        if (callback == null) return;

        runAsync(new Runnable() {
            @Override
            public void run() {
                // Written by the dao callback and by the network callback, which may run on
                // another pool thread; the latch's countDown and await pair makes the network
                // writes visible before the trim and the callback.
                final List<ArResourceInfo> hotList = new ArrayList<>();
                // Counts only the network call, and the worker blocks on it, so every other queued
                // manager task waits until the request succeeds or fails.
                final CountDownLatch countDownLatch = new CountDownLatch(1);

                // 放入本地的AR资源
                database.queryRandomFight(new ListResultCallback<ArResourceInfo>() {
                    @Override
                    public void onResult(List<ArResourceInfo> list) {
                        hotList.addAll(list);
                    }
                });

                // 拉取后台的AR资源
                CloudApi.getFightList(null).subscribeOn(ThreadPools.getPoolExecutor())
                        .enqueue(new Callback<ResponseBean<List<ARFightBean>>>() {
                            @Override
                            public void onSuccess(ResponseBean<List<ARFightBean>> response) {
                                // Remote items are marked encrypted and not local, stamped with
                                // the current time, given the thumbnail as their local path and an
                                // empty extra.
                                for (ARFightBean fightBean : response.data) {
                                    ArResourceInfo info = new ArResourceInfo.Builder()
                                            .setName(fightBean.name)
                                            .setUrl(fightBean.pic)
                                            .setLocalPath(fightBean.thumb)
                                            .setKey(fightBean.keyword)
                                            .setEncrypted(true)
                                            .setExtra("")
                                            .setTimestamp(System.currentTimeMillis())
                                            .setLocal(false)
                                            .setWidth(fightBean.width)
                                            .setHeight(fightBean.height)
                                            .build();

                                    hotList.add(info);
                                }

                                countDownLatch.countDown();
                            }

                            @Override
                            public void onFailure(int statusCode, String error) {
                                countDownLatch.countDown();
                            }
                        });

                try {
                    countDownLatch.await();
                    // Keeps at most the first 10 entries by removing from the end: with 14 entries
                    // the loop runs for i = 4, 3, 2, 1 and removes 4, and with 10 or fewer it does
                    // not run.
                    for (int i = hotList.size() - 10; i > 0; i--) {
                        hotList.remove(hotList.size() - 1);
                    }

                } catch (InterruptedException ignore) {
                } finally {
                    // Placed in finally, so the callback fires even when the wait is interrupted,
                    // and then the list is untrimmed.
                    callback.onResult(hotList);
                }

            }
        });
    }

    /**
     * 加载本地缓存的表情
     */
    public void loadLocalEmojis(final ListResultCallback<ArResourceInfo> callback) {

        if (callback == null) return;

        runAsync(new Runnable() {
            @Override
            public void run() {
                // The callback goes straight to the dao, so its thread and timing are whatever
                // queryAllByTime gives.
                database.queryAllByTime(callback);
            }
        });
    }

    /**
     * 根据关键字和类型获取对应的表情
     */
    public void queryByType(int type, String keyword, ListResultCallback<ArResourceInfo> callback) {

        // Runs on the caller's thread, and an empty keyword returns without ever calling back.
        if (callback == null) return;
        if (TextUtils.isEmpty(keyword)) return;

        database.queryByKey(type, keyword, callback);
    }

    /**
     * 返回输入内容匹配程度最高的ar资源
     */
    public void queryBestMatch(final int type, final String input, final ListResultCallback<ArResourceInfo> callback) {

        if (callback == null) return;
        // The same rules as queryByType apply: it runs on the caller's thread, and an empty input
        // never calls back.
        if (TextUtils.isEmpty(input)) return;

        database.queryDistinctKeys(new ListResultCallback<String>() {
            @Override
            public void onResult(List<String> list) {

                // Despite its name, this holds the largest match position seen so far; starting at
                // -1 means keys absent from the input (indexOf gives -1) never win.
                int min = -1;
                String keyword = null;
                for (String pkg : list) {
                    if (TextUtils.isEmpty(pkg)) continue;
                    // Each stored key value may hold several keywords joined by '|'.
                    String[] keys = pkg.split("\\|");
                    for (String key : keys) {
                        int index = input.indexOf(key);
                        // The key found latest in the input wins, and on a tie the first one seen
                        // stays. Example: input "so happy lol" with keys "happy|lol" puts happy at
                        // 3 and lol at 9, so "lol" is chosen.
                        if (index > min) {
                            min = index;
                            keyword = key;
                        }
                    }
                }

                // If no key occurs in the input, keyword is still null and is passed to queryByKey
                // as it is.
                database.queryByKey(type, keyword, callback);
            }
        });
    }

    /**
     * 删除对应的表情
     */
    public void deleteEmoji(final String name) {
        if (TextUtils.isEmpty(name)) return;

        runAsync(new Runnable() {
            @Override
            public void run() {
                // 删除缓存和文件
                database.queryByName(name, new ListResultCallback<ArResourceInfo>() {
                    @Override
                    public void onResult(List<ArResourceInfo> list) {
                        for (ArResourceInfo info : list) {
                            BaseFileUtils.delete(info.thumbnailUrl);
                            BaseFileUtils.delete(info.url);
                            BaseFileUtils.delete(info.localPath);
                        }
                    }
                });

                database.deleteByName(name);
            }
        });
    }

    /**
     * 标记使用当前的表情
     */
    public void markUsed(final String name) {
        if (TextUtils.isEmpty(name)) return;

        runAsync(new Runnable() {
            @Override
            public void run() {
                // The row's timestamp becomes the current time, on the worker.
                database.updateTimeStamp(name, System.currentTimeMillis());
            }
        });
    }

    /**
     * 更新表情的所属字段
     */
    public void updateEmojiField(final String name, final String field) {
        if (TextUtils.isEmpty(name)) return;

        runAsync(new Runnable() {
            @Override
            public void run() {
                // The value is stored through the dao's updateShareIconUrl for the named row.
                database.updateShareIconUrl(name, field);
            }
        });
    }

    private void runAsync(Runnable r) {
        if (r == null) return;
        // Tasks are queued in FIFO order for the single worker.
        executor.execute(r);
    }

    public void release() {
        if (executor != null) {
            // shutdown lets the tasks already queued finish but accepts no new ones.
            executor.shutdown();
            executor = null;
        }

        // Clearing the singleton makes the next getInstance build a new manager with a fresh dao
        // and executor.
        instance = null;
    }

    public void trimCache() {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Queued like other work, so the database closes only after the tasks submitted
                // earlier have run.
                if (database != null) {
                    database.close();
                }
            }
        });
    }

    public String getDownloadCountRange() {
        // Example buckets: 7 gives "6-10", 0 or any negative count gives "0", and 51 gives "50+".
        int count = PrefsHolder.prefs.getInt(89, 0);

        String result = "50+";

        if (count <= 0) result = "0";
        else if (count <= 5) result = "1-5";
        else if (count <= 10) result = "6-10";
        else if (count <= 20) result = "11-20";
        else if (count <= 30) result = "21-30";
        else if (count <= 50) result = "31-50";

        return result;
    }

    public String getLastUseRange() {
        // The preference read yields -1 when unset, which toRangeLabel turns into null.
        int diff = PrefsHolder.prefs.getInt(103, -1);

        return toRangeLabel(diff);
    }

    public String getFirstUseRange() {
        int diff = PrefsHolder.prefs.getInt(102, -1);

        return toRangeLabel(diff);
    }

    /**
     * Buckets are half-open: 10 gives "10-20", 65 gives "50-70" and 100 gives "100+"; any negative
     * value gives null.
     */
    private String toRangeLabel(long diff) {
        String label = null;
        if (diff < 0) label = null;
        else if (diff < 10) label = "0-10";
        else if (diff < 20) label = "10-20";
        else if (diff < 30) label = "20-30";
        else if (diff < 40) label = "30-40";
        else if (diff < 50) label = "40-50";
        else if (diff < 70) label = "50-70";
        else if (diff < 100) label = "70-100";
        else label = "100+";

        return label;
    }
}
