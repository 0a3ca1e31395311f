package com.baidu.input.lazy;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.CateItem;
import com.baidu.LazyCorpusStorage;
import com.baidu.InputCoreManager;
import com.baidu.PathManager;

import java.io.File;
import java.util.ArrayList;

/**
 * The lazy corpus (ready-made phrases): its categories and where their files are. Each category
 * has a folder lazy/&lt;id&gt;/ in the private files holding corpus.ini (and corpus.zip while an
 * update is unpacked); the shipped defaults are the assets lazy/&lt;id&gt;.ini. The category list is
 * lazy/catelist.json; the recent category lives in memory and in its own folder. The user's own
 * phrases (LAZY_MY) are backed up under lazy_backup/.
 */
public class LazyCorpusManger {

    /** The built-in categories. */
    public enum DefaultLazy {
        LAZY_RECENT(1000, "最近"),
        LAZY_MY(1001, "我的"),
        LAZY_NEW_YEAR(1002, "新年");

        private final int id;
        private final String title;

        DefaultLazy(int id, String title) {
            this.id = id;
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }

    private static final String DIR = "lazy" + File.separator;
    private static final String BACKUP_DIR = "lazy_backup" + File.separator;
    private static final String PREFS = "lazy_corpus";
    private static final String KEY_LAST = "last_category";
    private static final int MAX_RECENT = 20;

    private static volatile LazyCorpusManger instance;
    private static volatile boolean silentMode;

    private ArrayList<CateItem> categories;
    private CateItem recent;

    private LazyCorpusManger() {
    }

    public static LazyCorpusManger getInstance() {
        if (instance == null) {
            synchronized (LazyCorpusManger.class) {
                if (instance == null) {
                    instance = new LazyCorpusManger();
                }
            }
        }
        return instance;
    }

    /**
     * Makes the folders of the corpus and the user's own category, which starts as an empty file,
     * so the first phrase added has one to join.
     */
    public static void init() {
        new File(getCorpusPath(DefaultLazy.LAZY_MY.getId())).mkdirs();
        new File(getCorpusPath(DefaultLazy.LAZY_RECENT.getId())).mkdirs();
        File my = new File(getCategoryPath(DefaultLazy.LAZY_MY.getId()));
        if (!my.exists()) {
            CateItem item = new CateItem();
            item.id = DefaultLazy.LAZY_MY.getId();
            item.mName = DefaultLazy.LAZY_MY.getTitle();
            item.mImeCode = "0";
            item.items = new ArrayList<CateItem.CorpusEntry>();
            LazyCorpusStorage.saveCategory(my.getPath(), item);
        }
    }

    /** Loads the category list if it is not loaded yet. */
    public static void ensureLoaded() {
        init();
        getInstance().getCategories();
    }

    // ---- paths ----

    public static String getCorpusPath(int id) {
        return PathManager.getInstance().getPrivateFilesPath(DIR + id + File.separator);
    }

    public static String getCategoryPath(int id) {
        return getCorpusPath(id) + "corpus.ini";
    }

    public static String getCategorySavePath(int id) {
        return getCategoryPath(id);
    }

    public static String getReadPath(int id) {
        return getCategoryPath(id);
    }

    public static String getWritePath(int id) {
        return getCategoryPath(id);
    }

    public static String getLazyFilePath(int id) {
        return getCategoryPath(id);
    }

    public static String getCompressedPath(int id) {
        return getCorpusPath(id) + "corpus.zip";
    }

    /** The shipped default of the category, in the assets. */
    public static String getDefaultPath(int id) {
        return DIR + id + ".ini";
    }

    public static String getBackupFilePath(int id) {
        return PathManager.getInstance().getPrivateFilesPath(BACKUP_DIR + id + ".bak");
    }

    /** The start of the names of the backup's companion files (e.g. + "key"). */
    public static String getBackupKeyPrefix(int id) {
        return PathManager.getInstance().getPrivateFilesPath(BACKUP_DIR + id + "_");
    }

    private static String getListPath() {
        return PathManager.getInstance().getPrivateFilesPath(DIR + "catelist.json");
    }

    // ---- state ----

    public static void setSilentMode(boolean silent) {
        silentMode = silent;
    }

    public static boolean isSilentMode() {
        return silentMode;
    }

    public static int getLastCategoryId() {
        SharedPreferences prefs = prefs();
        return prefs == null ? DefaultLazy.LAZY_RECENT.getId()
                : prefs.getInt(KEY_LAST, DefaultLazy.LAZY_RECENT.getId());
    }

    public static void saveLastCategory(int id) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putInt(KEY_LAST, id).apply();
        }
    }

    private static SharedPreferences prefs() {
        Context context = InputCoreManager.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Whether the new-year category is in the list and shown. */
    public static boolean isNewYearActive() {
        for (CateItem item : getInstance().getCategories()) {
            if (item.id == DefaultLazy.LAZY_NEW_YEAR.getId() && !item.hidden) {
                return true;
            }
        }
        return false;
    }

    /** Whether the user has phrases of their own, so the panel opens on their tab. */
    public static boolean shouldShowMyTab() {
        CateItem my = LazyCorpusStorage.readCategory(getCategoryPath(DefaultLazy.LAZY_MY.getId()), true);
        return my != null && my.items != null && !my.items.isEmpty();
    }

    /** A seasonal category the panel puts first. */
    public static boolean isSpecial(CateItem item) {
        return item != null && item.id == DefaultLazy.LAZY_NEW_YEAR.getId();
    }

    // ---- categories ----

    /** The categories in panel order; recent and the user's own are always there. */
    public synchronized ArrayList<CateItem> getCategories() {
        if (categories == null) {
            ArrayList<CateItem> list = LazyCorpusStorage.loadCategoryList(getListPath());
            categories = list != null ? list : new ArrayList<CateItem>();
            ensureCategory(DefaultLazy.LAZY_MY, 0);
            ensureCategory(DefaultLazy.LAZY_RECENT, 0);
        }
        return categories;
    }

    public ArrayList<CateItem> getCateList() {
        return getCategories();
    }

    private void ensureCategory(DefaultLazy kind, int index) {
        for (CateItem item : categories) {
            if (item.id == kind.getId()) {
                return;
            }
        }
        CateItem item = new CateItem();
        item.id = kind.getId();
        item.mName = kind.getTitle();
        categories.add(Math.min(index, categories.size()), item);
    }

    /** Stores the list as the user arranged it (order, hidden). */
    public static void saveCateList(ArrayList<CateItem> list) {
        if (list == null) {
            return;
        }
        LazyCorpusManger manager = getInstance();
        synchronized (manager) {
            manager.categories = list;
        }
        manager.saveCategories();
    }

    public synchronized void saveCategories() {
        if (categories != null) {
            new File(getListPath()).getParentFile().mkdirs();
            LazyCorpusStorage.saveCategories(categories, getListPath());
        }
        if (recent != null) {
            new File(getCorpusPath(DefaultLazy.LAZY_RECENT.getId())).mkdirs();
            LazyCorpusStorage.saveCategory(getCategoryPath(DefaultLazy.LAZY_RECENT.getId()), recent);
        }
    }

    /** The phrases committed lately, newest first. */
    public synchronized CateItem getRecentCategory() {
        if (recent == null) {
            recent = LazyCorpusStorage.readCategory(getCategoryPath(DefaultLazy.LAZY_RECENT.getId()), true);
            if (recent == null) {
                recent = new CateItem();
                recent.id = DefaultLazy.LAZY_RECENT.getId();
                recent.mName = DefaultLazy.LAZY_RECENT.getTitle();
            }
            if (recent.items == null) {
                recent.items = new ArrayList<CateItem.CorpusEntry>();
            }
        }
        return recent;
    }

    /** Puts the phrase first among the recent ones (once), keeping the latest MAX_RECENT. */
    public synchronized void addToRecent(CateItem.CorpusEntry entry) {
        if (entry == null || entry.text == null) {
            return;
        }
        ArrayList<CateItem.CorpusEntry> items = getRecentCategory().items;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (entry.text.equals(items.get(i).text)) {
                items.remove(i);
            }
        }
        items.add(0, entry);
        while (items.size() > MAX_RECENT) {
            items.remove(items.size() - 1);
        }
    }

    /** Drops what is held in memory; it is read again when needed. */
    public synchronized void release() {
        categories = null;
        recent = null;
    }
}
