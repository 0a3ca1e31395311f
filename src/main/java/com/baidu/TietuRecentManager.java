/*
 * Keeps the list of recently used stickers: it is loaded from a JSON info file when the object is
 * created, and images are copied into a private recent-images directory. addRecent copies the
 * image files on an IO thread and only on success updates the in-memory list on the main thread;
 * saveRecentAsync later writes that list back as JSON on a thread pool. The shared package object
 * is read and changed under a lock on the class object in loading, updating and saving.
 * showPkgDetail hands a sticker to a submit helper, which resolves its file paths and per-app
 * submit info through callbacks into this class.
 */
package com.baidu;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.google.gson.Gson;

import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.emojis.beans.TietuInfo;
import com.baidu.input.emojis.beans.TietuPkgInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * 管理最近使用的贴图
 */
public class TietuRecentManager {
    /**
     * Upper bound on the recent list; when a new entry arrives at this size, the oldest one is
     * dropped.
     */
    private final int maxRecent = 24;
    private TietuPkgInfo tietuPkg;
    private final String infoFileName = "info.ini";
    private final String imageDir = "images" + File.separator;

    private CountDownLatch loadLatch = new CountDownLatch(1);

    public TietuRecentManager() {
        loadRecent();
    }

    public List<TietuInfo> getTietuInfos() {
        return tietuPkg.mTietuInfos;
    }

    /**
     * Only the in-memory list changes here; saveRecentAsync must be called to persist it.
     */
    public void addRecent(final TietuInfo info, final String path) {
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> writeRecentFile(path, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Boolean>) aBoolean -> onSaveResult(info, aBoolean));
    }

    private void writeRecentFile(String path, ObservableEmitter emitter) throws Exception {
        emitter.onNext(copyResources(path));
    }

    private void onSaveResult(TietuInfo info, Boolean aBoolean) throws Exception {
        if (aBoolean) {
            updateRecentList(info);
        }
    }

    /**
     * Any entry with the same Name is removed first, so re-adding a sticker moves it to the front.
     * Example: 24 entries, new name absent, so the last (oldest) entry is dropped and the size
     * stays 24; if the name was present, the size falls to 23 and nothing else is dropped.
     */
    private void updateRecentList(TietuInfo info) {
        synchronized (TietuRecentManager.class) {
        List<TietuInfo> tietuInfos = tietuPkg.mTietuInfos;
        TietuInfo dup = null;
        for (TietuInfo tietu : tietuInfos) {
            if (tietu.Name.equals(info.Name)) {
                dup = tietu;
            }
        }

        if (dup != null) {
            tietuInfos.remove(dup);
        }

        if (tietuInfos.size() == maxRecent) {
            tietuInfos.remove(tietuInfos.size() - 1);
        }

        fillSubmitInfos(info);
        tietuInfos.add(0, info);
        }
    }

    /**
     * Runs once per sticker: the submit map is flattened into a list, each value tagged with its
     * map key as its app, and later calls keep the existing list.
     */
    private void fillSubmitInfos(TietuInfo tietu) {
        if (tietu.mSubmitInfos == null) {
            tietu.mSubmitInfos = new ArrayList<TietuSubmitInfo>(3);
            Set<Map.Entry<String, TietuSubmitInfo>> entrySet = tietu.submitInfo.entrySet();
            for (Map.Entry<String, TietuSubmitInfo> entry : entrySet) {
                TietuSubmitInfo si = entry.getValue();
                si.mApp = entry.getKey();
                tietu.mSubmitInfos.add(si);
            }
        }
    }

    /**
     * 将文件保存到最近目录
     */
    private boolean copyResources(String from) {
        // Replaces the first dot plus three word characters at a word boundary with ".gif", e.g.
        // "a/b.png" becomes "a/b.gif"; the matching GIF is copied too when it exists, and both
        // copies must succeed.
        String gifFrom = from.replaceFirst("\\.(\\w){3}\\b", ".gif");
        if (BaseFileUtils.exists(gifFrom)) {
            return copyFile(from) && copyFile(gifFrom);
        } else {
            return copyFile(from);
        }
    }

    /**
     * The target keeps the source file name inside the images directory; a source already at that
     * path counts as success without copying, and an IOException gives false.
     */
    private boolean copyFile(String from) {
        File fi = new File(from);
        String name = fi.getName();
        String to = getBaseDir(imageDir + name);
        if (from.equals(to)) {
            return true;
        }
        try {
            BaseFileUtils.copy(from, to);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * 读取本地最近使用的贴图列表
     */
    private void loadRecent() {
        // A missing file starts an empty list; a file that fails to parse is deleted and the list
        // is reset, and a parse that returns null also resets it.
        String filePath = getBaseDir(infoFileName);
        if (!BaseFileUtils.exists(filePath)) {
            resetRecent();
            return;
        }
        Gson parser = new Gson();
        FileReader reader = null;

        try {
            synchronized (TietuRecentManager.class) {
                reader = new FileReader(filePath);
                tietuPkg = parser.fromJson(reader, TietuPkgInfo.class);
                if (tietuPkg == null) {
                    resetRecent();
                }
            }
        } catch (Exception e) {
            BaseFileUtils.delete(filePath);
            resetRecent();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Leaves a fresh package with an empty, non-null list, so later code can use the list without
     * checks.
     */
    private void resetRecent() {
        tietuPkg = new TietuPkgInfo();
        tietuPkg.mTietuInfos = new ArrayList<TietuInfo>();
    }

    public void saveRecentAsync() {
        runAsync(new Runnable() {
            @Override
            public void run() {
                saveRecent();
            }
        });
    }

    /**
     * IOExceptions are ignored, so a failed write leaves the previous file contents or a partial
     * file without any signal.
     */
    private void saveRecent() {
        String filePath = getBaseDir(infoFileName);
        Gson parser = new Gson();
        BufferedWriter writer = null;
        try {
            synchronized (TietuRecentManager.class) {
                writer = new BufferedWriter(new FileWriter(filePath));
                parser.toJson(tietuPkg, writer);
                writer.close();
            }
        } catch (IOException e) {
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Builds base directory + "images/" + Name + "." + Cand.
     */
    public String getImagePath(TietuInfo info) {
        return new StringBuilder(getBaseDir(imageDir) + info.Name)
                .append("." + info.Cand).toString();
    }

    /**
     * Same as getImagePath but with one more File.separator after the images directory.
     */
    public String getImageFullPath(TietuInfo info) {
        return getBaseDir(imageDir + File.separator) + info.Name + "." + info.Cand;
    }

    /**
     * Every path lives under ".emoji/recent/" inside the private external files path given by
     * PathManager.
     */
    private String getBaseDir(String file) {
        return PathManager.getInstance()
                .getPrivateExternalFilesPath(
                        ".emoji" + File.separator +
                                "recent" + File.separator) + file;
    }

    public void showPkgDetail(TietuInfo tietu, TietuSubmitHelper.SubmitListener listener) {
        TietuSubmitHelper tietuSubmitHelper = new TietuSubmitHelper(InputCoreManager.imeService,
                new TietuSubmitHelper.TietuDataProvider() {
                    @Override
                    public String getFilePath(TietuInfo tietu) {
                        return EmojiPkgManager.resolvePath(TietuRecentManager.this.getImagePath(tietu));
                    }

                    @Override
                    public String getSecondaryPath(TietuInfo tietu) {
                        return TietuRecentManager.this.getImageFullPath(tietu);
                    }

                    // Returns the entry whose app matches the current package as soon as one is
                    // found; failing that, the last entry with an empty app name, or null when
                    // there is no list or no such entry.
                    @Override
                    public TietuSubmitInfo getSubmitInfo(TietuInfo tietu) {
                        List<TietuSubmitInfo> tmpList = tietu.mSubmitInfos;
                        TietuSubmitInfo simeSi = null;
                        if (tmpList != null) {
                            for (TietuSubmitInfo si : tietu.mSubmitInfos) {
                                if (si.mApp.equals(InputCoreManager.getCurrentPackage())) {
                                    return si;
                                }
                                if (si.mApp.equals("")) {
                                    simeSi = si;
                                }
                            }
                        }
                        return simeSi;
                    }

                    @Override
                    public String getLogTag() {
                        return "";
                    }
                }, listener);

        tietuSubmitHelper.submit(tietu);
    }

    /**
     * Work goes to the shared pool; the returned Future is not kept, so failures are not reported
     * here.
     */
    private void runAsync(Runnable r) {
        ThreadPools.getPoolExecutor().submit(r);
    }
}
