/*
 * Stores the server-pushed notification items in memory and on disk, decides which of them may be
 * shown, and applies the rest of each server config response. A lazily created singleton loads a
 * JSON-lines file once. Readers wait up to 300 ms on a latch for that load and return empty
 * results while an import runs. The item list keeps two fixed slots at indices 0 and 1 for two
 * special types, and ordinary items sorted by priority from index 2. The visible and pending lists
 * are rebuilt from it on demand. importData parses a response, writes settings, filters, inserts,
 * expires and trims items, then saves at once. Other saves go to a single-thread executor that
 * drops waiting writes, so the newest snapshot wins.
 */
package com.baidu;

import okhttp3.ResponseBody;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.input.common.utils.ZipLoader;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.pub.CellInfo;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.theme.ThemeInfo;
import com.baidu.input_heisha.R;
import com.baidu.util.FileShareUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public accessors that take or return an index count from the first ordinary item, so index 0
 * here means raw index 2 in items.
 */
public final class NotificationStore {
    /**
     * 目录路径
     */
    final String baseDir;
    /**
     * Holds one folder per item plus downloaded zips; isInsideHtmlDir compares candidate paths
     * against the canonical form of this directory.
     */
    final String htmlDir;
    /**
     * 通知列表文件
     */
    private final File storeFile;
    /**
     * 写文件锁
     */
    private final Object writeLock = new Object();
    /**
     * 上下文对象
     */
    private Context mContext;
    /**
     * 通知实例引用
     */
    private static volatile NotificationStore instance;
    /**
     * 加载完成信号
     */
    private volatile CountDownLatch loadLatch = null;
    /**
     * 单例模式
     */
    private NotificationStore() {
        // The two nulls reserve slots 0 and 1 before anything loads: insertItem fills them with
        // set(), and every scan of ordinary items starts at raw index 2, so these adds must stay
        // in place.
        items.add(0, null);
        items.add(1, null);
        mContext = InputCoreManager.getContext();
        // The store file and the html folder both live under the private external "noti" path, so
        // clearing that path removes the list and every item's resources together.
        baseDir = PathManager.getInstance().getPrivateExternalFilesPath("noti") + "/";
        htmlDir = baseDir + ".html/";
        storeFile = new File(baseDir, "notifications.txt");
    }

    /**
     * 得到单例对象
     */
    public static NotificationStore getInstance() {
        // Double-checked locking; it works because instance is volatile, so a second thread cannot
        // observe a partly constructed store.
        if (instance == null) {
            synchronized (NotificationStore.class) {
                if (instance == null) {
                    instance = new NotificationStore();
                }
            }
        }
        return instance;
    }

    /**
     * 加载到内存
     */
    private volatile boolean mLoaded = false;

    /**
     * The fast path reads the volatile mLoaded without locking; otherwise the optional
     * LockListener is told before and after the monitor is held, so a caller can show a waiting
     * state while another thread loads.
     */
    public void ensureLoaded() {
        if (mLoaded) {
            return;
        }
        if (null != lockListener) lockListener.lockOn();
        synchronized (this) {
            loadLocked();
        }
        if (null != lockListener) lockListener.lockOff();
    }

    /**
     * mLoaded is checked again because a thread that waited on the monitor may find the load
     * already done.
     */
    private void loadLocked() {
        if (mLoaded) {
            return;
        }
        // A fresh latch is created on each attempt; if the core is not ready the method returns
        // before countDown, so ensureReady callers time out after 300 ms, mLoaded stays false, and
        // the next ensureLoaded retries from scratch.
        this.loadLatch = new CountDownLatch(1);
        EmojiInitializer.initStorageDirs(mContext);
        if (InputCoreManager.coreReady == false)
            return;

        File fp = new File(baseDir);
        if (!fp.exists()) fp.mkdirs();
        fp = new File(htmlDir);
        if (!fp.exists()) fp.mkdirs();
        try {
            String noti = PathManager.getInstance().getGlobalExternalPath("noti");
            fp = new File(noti, "notifications.txt");
            // Flag 2842 is false only until the first load gets here: that once, a readable backup
            // file under the global "noti" path is imported and then deleted, instead of the
            // private store. The flag is set even when no backup exists. Every later load reads
            // storeFile only, and a StoragePermissionException on the global path also falls back
            // to it.
            boolean main = InputCoreManager.coreSettings.getFlag(2842) == false;
            if (main) {
                InputCoreManager.coreSettings.setFlag(2842, true);
                if (fp.exists() && fp.canRead()) { /**将备份文件记录导入*/
                    loadFile(fp);
                    fp.delete();
                } else
                    loadFile(storeFile);
            } else
                loadFile(storeFile);
        } catch (StoragePermissionException e) {
            loadFile(storeFile);
        }

        // Byte option 1834 equal to 1 is a one-shot request: it marks the slot-0 item read if
        // there is one, resets the option to 0 and stores the current time through setSoftTime,
        // ignoring an IOException from that store.
        if (InputCoreManager.coreSettings.getByteOption(1834) == 1) {
            NotiItem item = items.get(0);
            if (item != null)
                item.markRead();
            InputCoreManager.coreSettings.setByteOption(1834, 0);
            try {
                MessageRecordStore.getInstance().setSoftTime(System.currentTimeMillis());
            } catch (IOException e) {

            }
        }
        // mLoaded is set before countDown, so a thread released from the latch and a thread on the
        // fast path both see the loaded state.
        mLoaded = true;
        loadLatch.countDown();
    }

    /*******
     * 从文本文件中加载通知
     *
     * @param file
     */
    private void loadFile(File file) {
        // Each non-empty line is parsed by NotiItem.fromJson and inserted without priority, so
        // each ordinary item goes to raw index 2 and pushes earlier lines down. That reverses the
        // file order, which NotificationWriter offsets by writing the list from its end. Lines
        // that parse to null or carry an unlisted type are dropped by insertItem.
        final long now = System.currentTimeMillis();
        if (file.exists() && file.canRead()) {
            // A null stream from openInput skips the file quietly, leaving the list as it was.
            final FileInputStream fis = BaseFileUtils.openInput(file);
            if (fis != null) {
                final StreamUtils.LineReader reader = new StreamUtils.LineReader(new InputStreamReader(fis));
                String line;
                while (reader.hasNext()) {
                    line = reader.next();
                    if (!TextUtils.isEmpty(line))
                        insertItem(NotiItem.fromJson(line), false, now);
                }

                reader.close();
            }
        }
    }

    /*********
     * 保存到本地文件
     */
    public void saveItems(boolean undo) {
        // Nothing is written while the core is not ready or before the load finished, so an early
        // save cannot replace the file with an empty list.
        EmojiInitializer.initStorageDirs(mContext);
        if (InputCoreManager.coreReady == false)
            return;
        if (mLoaded == false)
            return;
        // The writer copies items now, so changes made after this call do not reach this write.
        // With undo set, queued writes are discarded and this one runs on the calling thread;
        // otherwise it is queued on the shared SerialExecutor, which also drops older waiting
        // writes.
        Runnable writer = new NotificationWriter(items);
        if (undo) {
            SerialExecutor.SHARED.clearQueue();
            writer.run();
        } else
            SerialExecutor.SHARED.execute(writer);
    }

    /**
     * Raw layout: slot 0, slot 1, then ordinary items sorted by descending priority. Slots may
     * hold null; ordinary entries never do, because insertItem rejects null.
     */
    private final List<NotiItem> items = Collections.synchronizedList(new ArrayList<NotiItem>());
    /**
     * visibleItems holds ordinary items that are ready and whose start time has passed;
     * pendingItems is the unread subset. updateVisible rebuilds both.
     */
    private final List<NotiItem> visibleItems = Collections.synchronizedList(new ArrayList<NotiItem>());
    private final List<NotiItem> pendingItems = Collections.synchronizedList(new ArrayList<NotiItem>());
    /**
     * Set for the whole of importData; while it is true the public readers return null, -1 or 0
     * instead of exposing half-applied state.
     */
    private volatile boolean importing = false;


    /**
     * Both lists are cleared and rebuilt under the items monitor. When the store is not loaded
     * within 300 ms or an import is running, the previous lists stay unchanged. For example, an
     * item whose startTime is an hour ahead stays out until a later call after that time.
     */
    public void updateVisible() {
        long view = System.currentTimeMillis();
        NotiItem item;
        synchronized (items) {
            if (!ensureReady() || importing)
                return;
            visibleItems.clear();
            pendingItems.clear();
            int size = items.size();
            // Starting at 2 keeps the two slot items out of the visible and pending lists.
            for (int i = 2; i < size; i++) {
                item = items.get(i);
                if (item.ready && item.startTime <= view) {
                    visibleItems.add(item);
                    if (!item.read)
                        pendingItems.add(item);
                }
            }
        }
    }

    /**
     * 插入通知
     */
    private int insertItem(NotiItem item, boolean priority, long start) {
        // null and any type not listed below return -1 and are not stored. Type 16 replaces slot 0
        // and type 10 replaces slot 1; the previous occupant is overwritten without
        // cancelNotification. When popups are disabled, a type-16 item is forced to read with
        // level 0, so showItem rejects it.
        if (item == null) {
            return -1;
        }
        switch (item.type) {
            case 16:
                if (!ImeSettings.popupEnabled) {
                    item.read = true;
                    item.level = 0;
                }
                items.set(0, item);
                return 0;
            case 10:
                items.set(1, item);
                return 1;
            case 8:
            case 9:
            case 11:
            case 12:
            case 17:
            case 18:
            case 19:
            case 20:
            case 32:
            case 33:
            case 48:
            case 49:
            case 51:
            case 52:
            case 53:
                break;
            default:
                return -1;
        }

        // With priority, the scan stops at the first ordinary item whose priority is less than or
        // equal to the new one, so order stays descending and the newcomer goes ahead of equal
        // peers. Example: ordinary priorities [9,5,5,1] plus a new 5 gives [9,new 5,5,5,1]. With
        // no such item it is appended; without priority it goes to raw index 2. Any exception
        // makes the result -1.
        int index;
        try {
            if (priority) {
                int size = items.size();
                for (index = 2; index < size; index++) {
                    if (items.get(index).priority <= item.priority) {
                        break;
                    }
                }
            } else
                index = 2;
            items.add(index, item);
        } catch (Exception e) {
            index = -1;
        }
        return index;
    }

    /**
     * 删除通知
     */
    private boolean removeItemAt(int index) {
        // Takes a raw index, slots included. items.get is outside the try, so an out-of-range
        // index throws to the caller. The item is removed with remove(Object), which drops the
        // first equal element.
        boolean result = false;
        NotiItem item = items.get(index);
        if (item.url != null && !item.url.equals("")) {
            File fp = new File(item.url);
            if (fp.exists())
                fp.delete();

            // The item's folder is derived from url by cutting at the last separator. Example:
            // ".html/a_2_500/content.html" gives ".html/a_2_500", which is deleted, then the
            // sibling file ".html/a_2_500" plus extArray[6] is deleted, which is the size file
            // unzipCallback writes next to the zip.
            String dir = item.url.substring(0, item.url.lastIndexOf(File.separatorChar));

            FileHelper.deleteDirectory(dir);

            dir += SkinResources.extArray[6];

            fp = new File(dir);
            if (fp.exists())
                fp.delete();
        }
        // The status-bar notification is cancelled through the id stored in retryInterval before
        // the item leaves the list.
        cancelNotification(item);
        try {
            items.remove(item);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The item's resources are ready: it joins the items (when it is not one of them yet, after
     * the older items of its group, trimmed to maxCount), the shown lists are rebuilt and saved.
     */
    public void publishItem(Application app, NotiItem item, int maxCount, long now) {
        if (item == null) {
            return;
        }
        synchronized (items) {
            // contains relies on NotiItem equality. An item already present stays where it is, and
            // only the lists are rebuilt and saved. A new one first lets removeDuplicates prune
            // its mark group, is then placed by insertItem, and the ordinary items are cut to
            // maxCount. The rebuild and the save run outside the items lock.
            if (!items.contains(item)) {
                removeDuplicates(item);
                insertItem(item, true, now);
                trimTo(maxCount);
            }
        }
        updateVisible();
        saveItems(false);
    }

    public boolean removeAt(int index) {
        // Converts a public index to raw by adding 2, so removeAt(0) removes raw index 2. Neither
        // the visible lists nor the file are updated here.
        return (index < 0) ? false : removeItemAt(index + 2);
    }

    /**
     * 删除相同组的多余通知
     */
    private void removeDuplicates(NotiItem item) {
        // shownCount starts at 1 because it counts the incoming item. With maxShowCount 3, the
        // first two existing items with the same mark, in list order, stay, and every later one is
        // removed. The i-- after a removal revisits the slot that the next item shifted into.
        // Nothing happens when maxShowCount is 0 or less or mark is null.
        if (item.maxShowCount <= 0 || item.mark == null) {
            return;
        }
        int shownCount = 1;
        for (int i = 2; i < items.size(); i++) {
            if (item.mark.equals(items.get(i).mark)) {
                if (shownCount < item.maxShowCount) {
                    shownCount++;
                } else {
                    removeItemAt(i);
                    i--;
                }
            }
        }
    }


    /**
     * 删除指定数目之后的通知
     */
    private void trimTo(int keepCount) {
        // keepCount counts ordinary items, so 2 is added to compare against the raw size. Example:
        // keepCount 4 with a raw size of 8 removes raw index 6 twice, each time with resource
        // cleanup. A keepCount of 0 or less means no limit.
        if (keepCount <= 0) {
            return;
        }
        keepCount += 2;
        while (items.size() > keepCount) {
            removeItemAt(keepCount);
        }
    }


    /**
     * 检查通知
     */
    private final void processItems() {
        // Walks every raw index and skips null slots. Expired items are removed, except slot
        // types, which shouldRemove marks read instead. A live emoji, symbol or theme item is
        // removed when its content already appears to be installed. Every survivor is asked to
        // check whether its resources are ready.
        long now;
        now = System.currentTimeMillis();
        for (int i = 0; i < items.size(); i++) {
            boolean del = false;
            NotiItem item = items.get(i);
            if (item == null)
                continue;
            // Slot items are never removed here: shouldRemove keeps types 10 and 16, and neither
            // type matches the switch below.
            if (shouldRemove(item, now)) {
                del = true;
            } else {
                switch (item.type) {
                    case 51:
                        del = hasEmojiDir((NotiItem.EmojiNoti) item) == true;
                        break;
                    case 53:
                        del = hasSymDir((NotiItem.EmojiPanelNoti) item) == true;
                        break;
                    case 18:
                    case 19:
                    case 52:
                        del = matchesInstalledTheme(item) == true;
                        break;
                }
            }

            if (del) {
                removeItemAt(i);
                i--;
            } else {// 未删除的通知检查资源状态
                item.checkResourcesReady();
            }
        }
    }

    /**
     * 是否应该过期
     */
    private boolean shouldRemove(final NotiItem item, final long now) {
        // A negative now disables expiry. The comparison is strict, so expireTime 1000 with now
        // 1000 counts as expired. Types 10 and 16 are marked read and kept at expiry; every other
        // type is removed.
        if (now < 0L){
            return false;
        }else if (item == null || item.expireTime > now)
            return false;
        else switch (item.type) {
            case 10:
            case 16:
                item.markRead();

                return false;
            default:
                return true;
        }
    }


    /**
     * Removes ordinary items of the given type whose identity equals name. Type 9 compares name
     * with all "w" characters stripped, so "w12w" matches "12". Types 11 and 12 match every item
     * of the type. Type 17 compares the cell id, types 18, 19 and 52 the token, type 48 the
     * package name, and types 51 and 53 the emoji id. The file is saved only when something was
     * removed, and the visible lists are not rebuilt.
     */
    public void cancelMatching(int type, int match, String name) {
        if (null != lockListener) lockListener.lockOn();
        int matched;
        boolean removed = false;
        for (int i = 2; i < items.size(); i++) {
            NotiItem item = items.get(i);
            if (type == item.type) {
                switch (type) {
                    case 9:
                        matched = item.name.replace("w", "").equals(name) ? 1 : 0;
                        break;
                    case 11:
                    case 12:
                        matched = 1;
                        break;
                    case 17:
                        matched = (item instanceof NotiItem.CellNoti)
                                && String.valueOf(((NotiItem.CellNoti) item).cellId).equals(name) ? 1 : 0;
                        break;
                    case 18:
                    case 19:
                    case 52:
                        matched = (item.token != null && item.token.equals(name)) ? 1 : 0;
                        break;
                    case 48: {
                        String packageName;
                        packageName = ((NotiItem.PackageNoti) item).getPackageName();
                        matched = (!TextUtils.isEmpty(packageName) && packageName.equals(name)) ? 1 : 0;
                        break;
                    }
                    case 51:
                        matched = String.valueOf(((NotiItem.EmojiNoti) item).getEmojiId()).equals(name) ? 1 : 0;
                        break;
                    case 53:
                        matched = String.valueOf(((NotiItem.EmojiPanelNoti) item).getEmojiId()).equals(name) ? 1 : 0;
                        break;
                    default:
                        matched = 0;
                        break;
                }
                if (matched == 1) {
                    removeItemAt(i);
                    i--;
                    removed = true;
                }
            }
        }
        if (removed)
            saveItems(false);

        // For type 11 the task and the system notification with id 68 are cancelled, and the level
        // in byte option 1913 plus the title file from saveNotificationTitle are cleared. This
        // runs even when no item matched.
        if (type == 11) {
            TaskRegistry.cancelTask(68);
            ((NotificationManager) this.mContext.getSystemService("notification")).cancel(68);
            InputCoreManager.coreSettings.setByteOption(1913, 0);
            FileHelper.delete(PathManager.getInstance().getPrivateFilesPath("notification"));
        }
        if (null != lockListener) lockListener.lockOff();
    }

    public NotiItem getItem(int index) {
        // Returns null while the store is not loaded within 300 ms, during an import, or for a
        // negative index; an index past the end is caught and also gives null.
        if (!ensureReady() || importing || index < 0)
            return null;
        try {
            return items.get(index + 2);
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * 获取指定标识的索引
     */
    public int indexOfKey(int key) {
        // Returns the public index of the first ordinary item with this key, for example 3 when it
        // sits at raw index 5, or -1.
        if (!ensureReady() || importing)
            return -1;
        int size = items.size();
        for (int i = 2; i < size; i++) {
            if (items.get(i).key == key) {
                return i - 2;
            }
        }
        return -1;
    }


    public List<NotiItem> getVisibleItems() {
        // Hands out the live synchronized list rather than a copy; anyone iterating it must hold
        // its monitor, as showPending and buildEntrance do, since updateVisible clears and refills
        // it in place.
        return (!ensureReady() || importing) ? null : visibleItems;
    }

    public List<NotiItem> getPendingItems() {
        return (!ensureReady() || importing) ? null : pendingItems;
    }

    /**
     * Returns null when nothing is visible or nothing is pending. Otherwise the builder starts
     * with key -1 and the generic entrance title, and the loop may replace these with the first
     * qualifying visible item.
     */
    public final NotiEntry buildEntrance() {
        if (!ensureReady() || importing)
            return null;
        if (visibleItems.isEmpty())
            return null;

        NotiEntry.NotiEntryBuilder builder = new NotiEntry.NotiEntryBuilder();
        int size = pendingItems.size();
        NotiItem item;
        if (size == 0)
            return null;

        NotiStyleDefs.CandStyle style;
        NotiStyleSet style2;
        builder.setKey(-1);

        builder.setTitle(mContext.getString(R.string.noti_entrance));
        synchronized (visibleItems) {
            for (int i = 0, c = visibleItems.size(); i < c; i++) {
                item = visibleItems.get(i);
                // size is at least 1 here, so the item must be unread. With exactly one pending
                // item the first unread visible item is chosen; with more, it also needs priority
                // 10 or higher. Example: three pending items all below 10 leave the generic title
                // and key -1. A candidate style also adds the ad flag, notiId and click action.
                if ((size == 0 || !item.read) && (size == 1 || item.priority >= 10)) {
                    style = null;
                    style2 = item.getStyle();
                    if (style2 == null || (style = style2.getCandStyle()) == null) {
                        builder.setKey(item.key);
                        builder.setTitle(item.hint);
                    } else {
                        builder.setAd(item.ad);
                        builder.setNotiId(item.notiId);
                        builder.setKey(item.key);
                        builder.setTitle(item.hint);
                        builder.setClickAction(style.getAction());
                    }

                    break;
                }
            }
        }
        return builder.build();
    }

    public NotiItem getSpecialItem(int tid) {
        // Type 16 maps to slot 0 and type 10 to slot 1; either may be null when no such item was
        // received.
        if (!ensureReady() || importing)
            return null;
        switch (tid) {
            case 16:
                return items.get(0);
            case 10:
                return items.get(1);
            default:
                return null;
        }
    }

    public int countType(int type) {
        // Unlike the other scans this one includes the two slots and counts unread items of the
        // type.
        if (!ensureReady() || importing)
            return 0;
        int count = 0;
        int size = items.size();
        NotiItem item;
        for (int i = 0; i < size; i++) {
            item = items.get(i);
            if (item != null && !item.read && item.type == type)
                count++;
        }
        return count;
    }

    /**
     * Holding the pendingItems monitor keeps updateVisible from clearing the list while each
     * pending item is offered to showItem.
     */
    public void showPending(int level, Context context) {
        long now = System.currentTimeMillis();
        NotiItem item;
        synchronized (pendingItems) {
            for (int i = 0, c = pendingItems.size(); i < c; i++) {
                item = pendingItems.get(i);
                showItem(context, item, level, now);
            }
        }
    }

    boolean showItem(Context context, NotiItem item, int level,
                     long time) {
        // Rejects an item whose level is below the requested one, that is read or not ready, or
        // that has not started yet.
        if (item.level < level || item.read
                || item.ready == false
                || item.startTime > time)
            return false;
        // Enforces pushDelay since the time in long option 2794. Example: a pushDelay of 60000
        // with that time 10 seconds ago rejects the item.
        if (time - InputCoreManager.coreSettings.getLongOption((short) 2794) < item.pushDelay)
            return false;

        PreferenceStore prefs = PrefsHolder.prefs;
        if (prefs != null) {
            // User switches read through three preference keys, each defaulting to on, silence
            // three groups: types 18, 19 and 52; types 51 and 53; and type 49.
            if ((!prefs.getBoolean(PreferenceKeys.getInstance().getKey(117), true)
                    && (item.type == 18 || item.type == 19
                    || item.type == 52))
                    || (!prefs.getBoolean(PreferenceKeys.getInstance().getKey(118), true)
                    && (item.type == 51 || item.type == 53))
                    || (!prefs.getBoolean(PreferenceKeys.getInstance().getKey(119), true)
                    && item.type == 49)
                    )
                return false;
        }

        NotiStyleSet style2 = null;
        NotiStyleDefs.StatusBarStyle style = null;
        int flag = 1;
        int theme = 0;
        String fp = null;
        String title = null, ticker = null, content = null;
        AdNotification.Action primary = null, secondary = null;
        Bitmap bitmap = null;
        // Without any style the built-in defaults are used; a style set that lacks a status-bar
        // style means the item is not shown at all. A named image that is missing or unreadable
        // also stops it, while an unnamed image falls back to the default drawable.
        if ((style2 = item.getStyle()) != null) {
            if ((style = style2.getStatusBarStyle()) != null) {
                fp = item.getResourcePath(style.getImageName());
                if (!TextUtils.isEmpty(fp)) {
                    File file = new File(fp);
                    if (!file.exists() || !file.canRead())
                        return false;
                    bitmap = BitmapFactory.decodeFile(fp);
                }
                flag = style.getStyle();
                theme = style.getTheme();
                title = style.getTitle();
                ticker = style.getTicker();
                content = style.getContent();
                if (style.getSecondaryStyle() != null)
                    primary = new AdNotification.Action(style.getSecondaryStyle().getTheme());
                if (style.getTertiaryStyle() != null)
                    secondary = new AdNotification.Action(style.getTertiaryStyle().getTheme());
            } else {
                return false;
            }
        }

        if (bitmap == null)
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.noti);

        // Empty style texts fall back to the item title and hint.
        if (TextUtils.isEmpty(title))
            title = item.title;
        if (TextUtils.isEmpty(content))
            content = item.hint;

        NotificationHandler handler = new NotificationHandler(item);

        AdNotification notification = new AdNotification.Builder(bitmap,
                R.drawable.noti).setTheme(theme).setStyle(flag)
                .setTitle(title).setTicker(ticker).setContent(content)
                .setCallback(handler)
                .setPrimaryAction(primary).setSecondaryAction(secondary)
                .build();

        // Zeroing level makes every later showItem call with level 1 or more reject the item, so
        // it is posted once unless its level is raised again.
        item.level = 0;
        //已有通知则更新，否则新增
        if (item.retryInterval > 1000) {
            item.retryInterval = NotificationCenter.getInstance().updateNotification(item.retryInterval, notification);
        } else {
            item.retryInterval = NotificationCenter.getInstance().addNotification(notification);
        }
        StatManager.getInstance().recordEvent(50027, item.notiId);
        if (item.isAd())
            EventLog.getInstance().logEvent(1, 17, 1, 0, String.valueOf(item.notiId));
        return true;
    }

    void cancelNotification(NotiItem item) {
        // Cancels by the id kept in retryInterval and zeroes level so showItem will not repost it.
        item.level = 0;
        NotificationCenter.getInstance().cancel(item.retryInterval);
    }


    /**
     * 通知加载下载回调
     */
    private DownloadListener downloadListener = null;
    /**
     * 线程加锁回调
     */
    private LockListener lockListener = null;
    /**
     * 请求状态回调
     */
    UiCallback downloadCallback = new UiCallback() {

        // Turns ReportSender's result into listener calls. what 102 with ["success", code] gives
        // success for a code of 0 or more and failure with the negated code for a negative one, so
        // "-5" reports 5. Any other status gives -3, fewer than two entries -2, and any other what
        // -1. A non-numeric code throws NumberFormatException from parseInt.
        @Override
        public void toUI(int what, String[] content) {
            if (downloadListener == null)
                return;
            switch (what) {
                case 102:
                    if (content != null && content.length >= 2) {
                        if (content[0].equals("success")) {
                            int code = Integer.parseInt(content[1]);
                            if (code >= 0)
                                downloadListener.onDownloadSuccess(code);
                            else
                                downloadListener.onDownloadFail(-code, null);

                        } else {
                            downloadListener.onDownloadFail(-3, null);
                        }
                    } else {
                        downloadListener.onDownloadFail(-2, null);
                    }
                    break;
                default:
                    downloadListener.onDownloadFail(-1, null);
                    break;
            }

        }
    };

    public interface DownloadListener {
        public void onDownloadSuccess(int code);

        public void onDownloadFail(int code, String msg);
    }


    /**********
     * 添加Listener
     */
    public void setDownloadListener(DownloadListener _listener) {
        downloadListener = _listener;
    }

    /**********
     * 添加Listener
     */
    public void setLockListener(LockListener _listener) {
        lockListener = _listener;
    }


    /*******
     * 从服务器获取消息
     *
     */
    public void startDownload(boolean vaem) {
        // Loading first means a store that could not load sends nothing. The result comes back
        // through downloadCallback.
        ensureLoaded();
        if (mLoaded == false)
            return;
        new ReportSender(downloadCallback, vaem);
    }

    /**
     * Builds htmlDir + name_version_startTime/ + md5(extra), the same folder prepareResources
     * uses. Example: name "a", version 2, startTime 500 gives ".html/a_2_500/" followed by the
     * hash.
     */
    final String buildItemPath(NotiItem item, String extra) {
        StringBuilder builder = new StringBuilder();
        builder.append(htmlDir).append(item.name);
        builder.append("_").append(item.version).append("_");
        builder.append(item.startTime).append(File.separator);
        builder.append(EmojiInitializer.md5(extra));
        return builder.toString();
    }

    private void prepareResources(NotiItem item) {
        String dir;
        // Inline HTML in extra is written to content.html in the item folder, url points to it,
        // and extra is cleared so the saved item no longer carries the markup. Failing the
        // containment check or mkdirs returns before the zip step as well.
        if (!TextUtils.isEmpty(item.extra)) {
            dir = htmlDir + item.name
                    + "_" + item.version
                    + "_" + item.startTime
                    + File.separator;

            // The folder name comes from server fields, so a name containing "../" that resolves
            // outside htmlDir stops the method here.
            if (!isInsideHtmlDir(dir))
                return;
            File fp = new File(dir);
            if (!fp.exists() && !fp.mkdirs())
                return;
            String html = dir + "content.html";
            FileHelper.writeFile(html, item.extra.getBytes());
            item.url = html;
            item.extra = null;
        }
        // The resource zip is downloaded with resume into a sibling file named like the folder
        // plus ".zip". The outcome goes to unzipCallback as what 103 with ["true", zip] or
        // ["false"], which extracts it into the folder.
        if (!TextUtils.isEmpty(item.res)) {
            final String zip = htmlDir + item.name
                    + "_" + item.version
                    + "_" + item.startTime
                    + ".zip";
            if (!isInsideHtmlDir(zip))
                return;
            new DownloadRequest.DownloadRequestBuilder().setUrl(item.res).setResumable(true).setTargetFile(new File(zip)).build().enqueue(new GlobalRequestCallback() {

                @Override
                public void onSuccess(Object object) {
                    handleResult((DownloadRequest.DownloadResult) object);
                }

                @Override
                public void onFailure(int reason, String message) {
                    unzipCallback.toUI(103, new String[]{"false"});
                }


                public void handleResult(DownloadRequest.DownloadResult result) {
                    if (result.isSuccess()) {
                        unzipCallback.toUI(103, new String[]{"true", zip});
                    } else {
                        unzipCallback.toUI(103, new String[]{"false"});
                    }
                }
            });
        }
    }


    private boolean isInsideHtmlDir(String path) {
        try {
            // The trailing separator on the canonical base stops a sibling such as ".html2" from
            // passing the prefix test. Example: base "/d/.html/" accepts "/d/.html/a_1_2" and
            // rejects "/d/.html2/x". An IOException while resolving counts as outside.
            String base = new File(htmlDir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /*******
     * 导出本地数据
     *
     */
    public String exportData(boolean vaem) {
        String content = null;
        try {
            ServerConfigParser parserInst = ServerConfigParser.getInstance();
            // The request JSON comes from ServerConfigParser with the message records; any
            // IOException or null result gives null instead of a "noti=" body.
            content = parserInst.buildRequestJson(mContext, MessageRecordStore.getInstance(), vaem);
        } catch (IOException e) {
        }
        return (content == null) ? null : "noti=" + content;
    }

    /**
     * 导入服务器数据
     */

    public int importData(String content) {
        // importing is raised before lockOn, so readers back off from the start. A parse failure
        // restores both and returns -1 with nothing applied.
        importing = true;
        if (null != lockListener) lockListener.lockOn();

        ServerConfigParser parserInst = ServerConfigParser.getInstance();
        if (parserInst.parse(content) == false) {
            importing = false;
            if (null != lockListener) lockListener.lockOff();
            return -1;
        }
        // Order matters: every received config is recorded before filterItems drops some of them,
        // and filterItems runs before addItems so dropped configs are never inserted. addItems
        // returns the number of ordinary items inserted, and the synchronous save discards any
        // queued older snapshot.
        applyFlags(parserInst);
        applySettings(parserInst);
        saveRecords(parserInst);
        filterItems(parserInst);
        fetchRules(parserInst);
        applyStatsConfig(parserInst);
        saveSearchVersion(parserInst);
        int count = addItems(parserInst);
        saveItems(true);
        importing = false;
        updateVisible();
        if (null != lockListener) lockListener.lockOff();
        return count;
    }

    private void saveSearchVersion(ServerConfigParser parserInst) {
        // Stores the server's "search_tpl_version" in preference 244 and refreshes the card
        // renderer, but only when it is newer than the stored value; an equal or older value
        // changes nothing.
        Map<String, Long> messageTimes = parserInst.getMessageTimes();
        if (messageTimes == null)
            return;
        Long serverTemplate = messageTimes.get("search_tpl_version");
        if (serverTemplate != null) {
            PreferenceStore prefs = PrefsHolder.prefs;
            long localTemplate = prefs.getLong(244, 0L);
            if (serverTemplate > localTemplate) {
                prefs.putLongAt(244, serverTemplate.longValue()).apply();
                CardRendererFactory.forContext(mContext).refresh();
            }
        }
    }

    private void applyStatsConfig(ServerConfigParser parserInst) {
        // Runs only when the response sets adsNew. The report-switch request sends the preference
        // read through key 120, or true when no preferences exist, and hands the response text to
        // AdManager. Failures and read errors are ignored.
        if (parserInst.adsNew) {
            TaskRegistry.resumeDeferred(InputCoreManager.engineStateG);
            TaskRegistry.makeId((byte) 5, 0);
            new UrlListTask();
            PreferenceStore prefs = PrefsHolder.prefs;
            boolean debug = null != prefs ? prefs.getBoolean(PreferenceKeys.getInstance().getKey(120), true) : true;
            CloudApi.reportSwitch(debug).executeOn(ThreadPools.getPoolExecutor()).enqueue(new GlobalRequestCallback() {
                @Override
                public void onSuccess(Object object) {
                    handleResponse((ResponseBody) object);
                }

                public void handleResponse(ResponseBody body){
                    if(null!=body){
                        try {
                            String responseText = body.string();
                            if(null!=responseText) AdManager.getInstance().load(responseText);
                        } catch (IOException e) {
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {

                }
            });
        }
    }


    /**
     * 检查该Emoji的目录是否存在
     */
    private final boolean hasEmojiDir(NotiItem.EmojiNoti item) {
        // True when a directory named by the emoji id exists under the global ".emoji" path. A
        // StoragePermissionException also returns true, which makes processItems remove the item.
        if (item == null)
            return false;

        String fp;
        try {
            fp = PathManager.getInstance().getGlobalExternalPath("/.emoji/") + item.getEmojiId();
        } catch (StoragePermissionException e) {
            return true;
        }
        boolean exsist = false;
        File fpp = new File(fp);
        if (fpp.exists() && fpp.isDirectory())
            exsist = true;
        return exsist;
    }


    /**
     * 检查该符号的目录是否存在
     */
    private final boolean hasSymDir(NotiItem.EmojiPanelNoti item) {
        // Same rule as hasEmojiDir, for the global ".sym" path.
        if (item == null)
            return false;
        String fp;
        try {
            fp = PathManager.getInstance().getGlobalExternalPath(".sym/") + item.getEmojiId();
        } catch (StoragePermissionException e) {
            return true;
        }
        boolean exsist = false;
        File fpp = new File(fp);
        if (fpp.exists() && fpp.isDirectory())
            exsist = true;
        return exsist;
    }

    /**
     * 检查当前已安装皮肤和下发皮肤是否是同一套
     */
    private final boolean matchesInstalledTheme(NotiItem item) {
        // Themes with sourceType 2 are compared with type 19 items and type 52 skins of skin type
        // 1; sourceType 4 with type 18 and type 52 skins of skin type 0. The first theme that
        // qualifies decides. Example: themes A(2, token x) then B(2, token y) and a type 19 item
        // with token y return false at A.
        ArrayList<ThemeInfo> themes = ThemeManager.getInstance().getThemes();
        ThemeInfo info;
        for (int i = 0, c = themes.size(); i < c; i++) {
            info = themes.get(i);
            if (info == null)
                continue;
            int source = 0;
            if (2 == info.sourceType) {
                source = (item.type == 19) ? 1 : (item.type == 52
                        && ((NotiItem.SkinNoti) item).getSkinType() == 1) ? 1 : 0;
            } else if (4 == info.sourceType) {
                source = (item.type == 18) ? 1 : (item.type == 52
                        && ((NotiItem.SkinNoti) item).getSkinType() == 0) ? 1 : 0;
            }
            if (source == 1) {
                return (item.token != null && item.token.equals(info.token)) ? true : false;
            }
        }
        return false;
    }

    private void applyFlags(ServerConfigParser parserInst) {
        // Whatever the field's name, it is parsed here as hex text: empty, null or odd-length
        // input is ignored. Any non-hex character aborts before a single setting is written.
        String flagStr = parserInst.countryCode;
        if (flagStr == null || flagStr.length() == 0 || flagStr.length() % 2 != 0)
            return;
        byte data[] = new byte[flagStr.length() / 2];
        flagStr = flagStr.toLowerCase(Locale.US);
        for (int i = 0; i < flagStr.length(); i++) {
            int v;
            char c = flagStr.charAt(i);
            // c is an unsigned char, so characters below '0' wrap to large values and fail the 0
            // to 15 check. Example: 'b' is 0x62, minus 0x30 gives 50, minus 0x27 gives 11; 'g'
            // gives 16 and aborts.
            c -= '0';
            if (c > 9)
                c -= 0x27;  /*0x27=0x57-0x30*/
            v = c;
            if (v < 0 || v > 15)
                return;

            // Two characters fill one byte, high nibble first, so "3f" becomes 0x3f.
            data[i / 2] <<= 4;
            data[i / 2] += v;
        }
        // Bytes 0 to 3 are a little-endian count of the bytes that follow, so a 20-byte block must
        // start with 16; any mismatch leaves settings untouched.
        if ((data[0] & 0xFF) + ((data[1] & 0xFF) << 8) + ((data[2] & 0xFF) << 16) + ((data[3] & 0xFF) << 24) + 4 != data.length)
            return;

        // Bytes 4 and 5 hold a little-endian value that must be at least 2; it also sets the
        // length of the bit-flag block that starts at byte 6.
        int ver = (data[4] & 0xFF) + ((data[5] & 0xFF) << 8);
        if (ver < 2)
            return;
        // Single bits of bytes 6, 7 and 8 are copied into core flags, most significant bit first.
        InputCoreManager.coreSettings.setFlag(1810, (data[6] & 0x80) != 0);
        InputCoreManager.coreSettings.setFlag(1811, (data[6] & 0x40) != 0);
        InputCoreManager.coreSettings.setFlag(1813, (data[6] & 0x10) != 0);
        InputCoreManager.coreSettings.setFlag(1814, (data[6] & 0x08) != 0);
        InputCoreManager.coreSettings.setFlag(1815, (data[6] & 0x04) != 0);
        InputCoreManager.coreSettings.setFlag(1817, (data[6] & 0x01) != 0);

        InputCoreManager.coreSettings.setFlag(1818, (data[7] & 0x80) != 0);
        InputCoreManager.coreSettings.setFlag(1819, (data[7] & 0x40) != 0);
        InputCoreManager.coreSettings.setFlag(1820, (data[7] & 0x20) != 0);
        InputCoreManager.coreSettings.setFlag(1821, (data[7] & 0x10) != 0);
        InputCoreManager.coreSettings.setFlag(1822, (data[7] & 0x08) != 0);
        InputCoreManager.coreSettings.setFlag(1823, (data[7] & 0x04) != 0);
        InputCoreManager.coreSettings.setFlag(1824, (data[7] & 0x02) != 0);
        InputCoreManager.coreSettings.setFlag(1941, (data[7] & 0x01) != 0);

        InputCoreManager.coreSettings.setFlag(1942, (data[8] & 0x80) != 0);

        // With flag 1942 off, the three flags that depend on it are cleared; with it on, the pair
        // list below may set them.
        if (InputCoreManager.coreSettings.getFlag(1942) == false) {
            InputCoreManager.coreSettings.setFlag(1949, false);
            InputCoreManager.coreSettings.setFlag(1950, false);
            InputCoreManager.coreSettings.setFlag(1951, false);
        }
        // The flag block covers bytes 6 to 6+ver-1, so with ver 3 the two byte options read next
        // come from bytes 9 and 10.
        int pos = 6 + ver;
        InputCoreManager.coreSettings.setByteOption(1808, data[pos++]);
        InputCoreManager.coreSettings.setByteOption(1809, data[pos++]);

        // A little-endian byte count is followed by that many bytes read as pairs. Flag 1812 is
        // cleared first and set again only when flag 1819 is on and a pair matches. Example: count
        // 4 means two pairs, and the cursor then skips 4 bytes.
        int count = (data[pos] & 0xFF) + ((data[pos + 1] & 0xFF) << 8);
        pos += 2;
        InputCoreManager.coreSettings.setFlag(1812, false);
        for (int i = 0; i < count; i += 2) {
            if (InputCoreManager.coreSettings.getFlag(1819) == true && (data[pos + i] & 0xFF) == 5 && (data[pos + i + 1] & 0xFF) == 0x84)
                InputCoreManager.coreSettings.setFlag(1812, true);
            if (InputCoreManager.coreSettings.getFlag(1942) == true) {
                if ((data[pos + i] & 0xFF) == 8 && (data[pos + i + 1] & 0xFF) == 0x84)
                    InputCoreManager.coreSettings.setFlag(1949, true);
                else if ((data[pos + i] & 0xFF) == 9 && (data[pos + i + 1] & 0xFF) == 0x84)
                    InputCoreManager.coreSettings.setFlag(1950, true);
                else if ((data[pos + i] & 0xFF) == 16 && (data[pos + i + 1] & 0xFF) == 0x84)
                    InputCoreManager.coreSettings.setFlag(1951, true);
            }
        }
        // Each later two-byte field is applied only when both bytes exist, but pos advances
        // regardless, so a truncated block still keeps every later field at its fixed offset.
        pos += count;
        if (pos + 2 <= data.length) {
            InputCoreManager.coreSettings.setByteOption(1806, data[pos]);
            InputCoreManager.coreSettings.setByteOption(1807, data[pos + 1]);
        }
        pos += 2;

        if (pos + 2 <= data.length) {
            InputCoreManager.coreSettings.setByteOption(1892, data[pos]);
            InputCoreManager.coreSettings.setByteOption(1893, data[pos + 1]);
        }
        pos += 2;

        if (pos + 2 <= data.length) {
            InputCoreManager.coreSettings.setByteOption(1894, data[pos]);
            InputCoreManager.coreSettings.setByteOption(1895, data[pos + 1]);
        }
        pos += 2;

        if (pos + 2 <= data.length) {
            InputCoreManager.coreSettings.setByteOption(1896, data[pos]);
            InputCoreManager.coreSettings.setByteOption(1897, data[pos + 1]);
        }
        pos += 2;

        if (pos + 2 <= data.length) {
            InputCoreManager.coreSettings.setByteOption(1706, data[pos]);
            InputCoreManager.coreSettings.setByteOption(1707, data[pos + 1]);
        }
        pos += 4;  /* 跳过未使用的字节 */


        // Together with the four bytes skipped above, six bytes separate the 1706 pair from the
        // 2000 pair.
        pos += 2;
        if (pos + 2 <= data.length) {
            InputCoreManager.coreSettings.setByteOption(2000, data[pos]);
            InputCoreManager.coreSettings.setByteOption(2001, data[pos + 1]);
        }
        pos += 2;

        if (pos + 2 <= data.length) {
            InputCoreManager.coreSettings.setByteOption(2002, data[pos]);
            InputCoreManager.coreSettings.setByteOption(2003, data[pos + 1]);
        }
        pos += 2;

        if (pos + 2 <= data.length) {
            InputCoreManager.coreSettings.setByteOption(2004, data[pos]);
            InputCoreManager.coreSettings.setByteOption(2005, data[pos + 1]);
        }
        pos += 2;

        // The tail holds an indexed group, three single-byte options, two two-byte options, four
        // skipped bytes and a little-endian permission value for preference 266. saveOptions then
        // persists all the core options written above.
        pos = copyIndexed(pos, data);
        pos = copyFlags(pos, (short) 2019, (byte) 1, data);
        pos = copyFlags(pos, (short) 2020, (byte) 1, data);
        pos = copyFlags(pos, (short) 2021, (byte) 1, data);
        pos = copyFlags(pos, (short) 2852, (byte) 2, data);
        pos = copyFlags(pos, (short) 2854, (byte) 2, data);
        pos += 4;
        if (pos + 2 <= data.length) {
            int updatePermission = (data[pos] & 0xFF) + ((data[pos + 1] & 0xFF) << 8);
            PrefsHolder.prefs.putIntAt(266, updatePermission).apply();
        }
        InputCoreManager.coreSettings.saveOptions(false);
    }

    private int copyFlags(final int start, final short base, final byte num,
                          final byte[] data) {
        // Copies num bytes into consecutive byte options starting at base; bytes past the end are
        // skipped, yet the cursor still moves by num. Example: base 2852 with num 2 fills 2852 and
        // 2853.
        int pos = start;
        for (int i = 0; i < num; i++)
            if ((pos + i) < data.length)
                InputCoreManager.coreSettings.setByteOption(base + i, data[pos + i]);
        return pos + num;
    }


    private int copyIndexed(final int start, final byte[] data) {
        // The first byte counts the bytes that follow. They are applied only when the count is at
        // least 8, the length of ids, and positions holding -1 are skipped. Example: count 10
        // writes the bytes at offsets 1, 2, 4 and 7 to 2016, 2017, 2018 and 2030 and moves the
        // cursor 11 bytes.
        if (start >= data.length)
            return start;
        final int[] ids = {-1, 2016, 2017, -1, 2018, -1, -1, 2030};
        final int number = ids.length;
        int pos = start + 1;
        int count = data[start];
        if (number <= count)
            for (int i = 0; i < number; i++)
                if (ids[i] > 0 && (pos + i) < data.length)
                    InputCoreManager.coreSettings.setByteOption(ids[i], data[pos + i]);
        return pos + count;
    }


    private void applySettings(ServerConfigParser parserInst) {
        // Plugin versions are stored only when positive. A positive ppi is stored and sets flagCb;
        // otherwise option 20 is reset to 0.
        if (parserInst.cangjieVersion > 0) {
            ZhuyinPluginManager.getInstance().saveState(7, parserInst.cangjieVersion);
        }
        if (parserInst.zhuyinVersion > 0) {
            ZhuyinPluginManager.getInstance().saveState(6, parserInst.zhuyinVersion);
        }
        if (parserInst.ppi > 0) {
            InputCoreManager.coreSettings.setShortOption(20, parserInst.ppi);
            InputCoreManager.flagCb = true;
        } else
            InputCoreManager.coreSettings.setShortOption(20, 0);

        InputCoreManager.flagBJ = parserInst.srUpdate;
        // A stored value of 2 in option 1935 is kept; otherwise it follows the server's handwrite
        // update value as 1 or 0.
        if (InputCoreManager.coreSettings.getByteOption(1935) != 2)
            InputCoreManager.coreSettings.setByteOption(1935, parserInst.handwriteUpdate == 1 ? 1 : 0);
        InputCoreManager.coreSettings.setByteOption(1936, parserInst.ucRedirect);

        if (parserInst.hwIconRemind == true)
            InputCoreManager.coreSettings.setFlag(2162, false);

        // Emoji and demoji versions only move forward, and each increase also raises its companion
        // flag.
        if (parserInst.emojiVersion > InputCoreManager.coreSettings.getLongOption((short) 2154)) {
            InputCoreManager.coreSettings.setFlag(2153, true);
            InputCoreManager.coreSettings.setLongOption((short) 2154, parserInst.emojiVersion);
        }

        if (parserInst.demojiVersion > InputCoreManager.coreSettings.getLongOption((short) 2176)) {
            InputCoreManager.coreSettings.setFlag(2175, true);
            InputCoreManager.coreSettings.setLongOption((short) 2176, parserInst.demojiVersion);
        }

        // A positive height is stored and a negative one resets option 2184 to 0, while 0 leaves
        // the stored value unchanged.
        if (parserInst.wxPanelHeight > 0)
            InputCoreManager.coreSettings.setShortOption(2184, parserInst.wxPanelHeight);
        else if (parserInst.wxPanelHeight < 0) {
            InputCoreManager.coreSettings.setShortOption(2184, 0);
        }
        InputCoreManager.coreSettings.setByteOption(2582, (byte) parserInst.searchFloat);
        InputCoreManager.coreSettings.setFlag(2662, true);

        PrefsHolder.prefsAlt.putIntAt(19, parserInst.intGuidanceSwitch).apply();

        PreferenceStore prefs = PrefsHolder.prefs;
        // A missing or empty skin report list stores an empty string, so the old list never
        // survives an import.
        if (parserInst.reportSkins != null && parserInst.reportSkins.length() > 0) {
            prefs.putString(PreferenceKeys.getInstance().getKey(143), parserInst.reportSkins);
        } else {
            prefs.putString(PreferenceKeys.getInstance().getKey(143), "");
        }
        prefs.apply();


        InputCoreManager.coreSettings.setFlag(2553, parserInst.searchAppAvailable);

        if (parserInst.tabs != null) {
            if ((prefs = PrefsHolder.prefs) != null) {

                // Every tab and sub-tab presence flag is cleared before the server tabs are
                // applied, so tabs absent from this response end up switched off.
                for (int i = 0; i < 4; i++) { /**清空标记*/
                    prefs.putBoolean(PreferenceKeys.getInstance().getKey(230) + i, false);
                    prefs.putBoolean(PreferenceKeys.getInstance().getKey(235) + i, false);
                }

                for (int i = 0; i < 4; i++) {
                    prefs.putBoolean(PreferenceKeys.getInstance().getKey(233) + i, false);
                }

                for (int i = 0; i < 4; i++) {
                    prefs.putBoolean(PreferenceKeys.getInstance().getKey(232) + i, false);
                }

                for (int i = 0; i < 2; i++) {
                    prefs.putBoolean(PreferenceKeys.getInstance().getKey(234) + i, false);
                }

                int width;
                int height;
                // width of a parsed tab name is the tab index and height the sub-tab index.
                // Example: a tab at width 1 sets key 230+"1" and stores its red-point state under
                // key 235+"1", and each of its sub-tabs sets key 234 plus its height. Sub-tabs of
                // tab 3 and above are not stored.
                for (int i = 0; i < parserInst.tabs.size(); i++) {
                    ServerConfigParser.TabInfo te = parserInst.tabs.get(i);
                    width = TabPositionResolver.parseTabPosition(te.tabName).width;
                    prefs.putBoolean(PreferenceKeys.getInstance().getKey(230) + width, true);
                    prefs.putBoolean(PreferenceKeys.getInstance().getKey(235) + width, te.redPoint);
                    for (int j = 0; (te.subTabs != null && j < te.subTabs.size()); j++) {
                        height = TabPositionResolver.parseTabPosition(te.subTabs.get(j)).height;
                        switch (width) {
                            case 0:
                                prefs.putBoolean(PreferenceKeys.getInstance().getKey(232) + height, true);
                                break;
                            case 1:
                                prefs.putBoolean(PreferenceKeys.getInstance().getKey(234) + height, true);
                                break;
                            case 2:
                                prefs.putBoolean(PreferenceKeys.getInstance().getKey(233) + height, true);
                                break;
                            default:
                                break;
                        }
                    }
                }
                // After the flags are rebuilt, every tab and sub-tab still switched on is reported
                // to StatManager by name.
                String id = null;
                for (int i = 0; i < 4; i++) { /**统计上报标记*/
                    if (prefs.getBoolean(PreferenceKeys.getInstance().getKey(230) + i, false)) {
                        id = TabPositionResolver.getTabName(new Position(i, -1));
                        StatManager.getInstance().recordValue(50062, id);
                    }
                }
                for (int i = 0; i < 4; i++) {
                    if (prefs.getBoolean(PreferenceKeys.getInstance().getKey(233) + i, false)) {
                        id = TabPositionResolver.getTabName(new Position(2, i));
                        StatManager.getInstance().recordValue(50063, id);
                    }
                }
                for (int i = 0; i < 4; i++) {
                    if (prefs.getBoolean(PreferenceKeys.getInstance().getKey(232) + i, false)) {
                        id = TabPositionResolver.getTabName(new Position(0, i));
                        StatManager.getInstance().recordValue(50063, id);
                    }
                }
                for (int i = 0; i < 2; i++) {
                    if (prefs.getBoolean(PreferenceKeys.getInstance().getKey(234) + i, false)) {
                        id = TabPositionResolver.getTabName(new Position(1, i));
                        StatManager.getInstance().recordValue(50063, id);
                    }
                }
                prefs.apply();
            }

            MsgCacheManager.getInstance().saveMsgInfos();
            MsgCacheManager.getInstance().saveGlobalInfos();
        }

        if((prefs = PrefsHolder.prefs)!=null){
            prefs.putLong(PreferenceKeys.getInstance().getKey(236),parserInst.tabOemVersion);
            prefs.putLong(PreferenceKeys.getInstance().getKey(238),parserInst.iconOemVersion);
            prefs.putLong(PreferenceKeys.getInstance().getKey(239),parserInst.iconOemVersion);
            prefs.apply();
        }

        // When the icon set changed, the cache is cleared and reloaded before the background
        // refresh passes start.
        if (parserInst.hasIconOem) {//需要重新处理缓存
            CacheManager.getInstance().clearCache();
            CacheManager.getInstance().reloadCache();
        }
        // The thread runs three refresh and sync passes 60 seconds apart and then flushes, so the
        // final flush comes about three minutes after the import; an interrupt only cuts one wait
        // short.
        new Thread(new Runnable() {

            @Override
            public void run() {
                int times = 3;
                while (times > 0) {
                    CacheManager.getInstance().refresh();
                    CacheManager.getInstance().sync();
                    try {
                        Thread.sleep(60000);
                    } catch (InterruptedException e) {
                    }
                    times--;
                }
                CacheManager.getInstance().flush();
            }
        }).start();
    }

    private void saveRecords(ServerConfigParser parserInst) {
        // Records every received config, merges the message times, then releases the record store;
        // an IOException silently skips whatever remains.
        try {
            MessageRecordStore recorder = MessageRecordStore.getInstance();
            int n = (parserInst.configs == null) ? 0 : parserInst.configs.size();
            for (int i = 0; i < n; i++) {
                recorder.recordMessage(parserInst.configs.get(i));
            }
            if (parserInst.getMessageTimes() != null) {
                recorder.mergeNsTimes(parserInst.getMessageTimes());
            }
            MessageRecordStore.release();
        } catch (IOException e) {
        }
    }

    private void filterItems(ServerConfigParser parserInst) {
        NotiItem item;
        int n = (parserInst.configs == null) ? 0 : parserInst.configs.size();
        // Walking from the end lets remove(i) run without shifting entries not yet visited. Each
        // config, kept or removed, is still passed to startItemDownload, so the dropped types 22
        // and 54 can still start downloads.
        for (int i = n - 1; i >= 0; i--) {
            item = parserInst.configs.get(i);
            switch (item.type) {
                case 11:
                    saveNotificationTitle(item);
                    break;
                case 12:
                    if (markSeen())
                        parserInst.configs.remove(i);
                    break;
                case 10:
                    long cust = System.currentTimeMillis();
                    long last = InputCoreManager.coreSettings.getLongOption((short) 1840);
                    long day = ImeSettings.expireDays;
                    // Converts days to milliseconds: 7 days gives 604800000. A negative day count
                    // makes diff negative and disables the check.
                    long diff = day * 86400000L;
                    if (diff >= 0 && cust - last >= diff) {
                        checkAutoSearch();
                    }
                    // The handwriting icon reminder is raised only for a type 10 plain item with
                    // its flag set and a version above the one stored in option 2164, which is
                    // then updated.
                    if (parserInst.hwIconRemind == false && item.version > InputCoreManager.coreSettings.getLongOption((short) 2164)
                            && item instanceof NotiItem.PlainNoti) {
                        NotiItem.PlainNoti notiitem = (NotiItem.PlainNoti) item;
                        if (notiitem.flag == true) {
                            InputCoreManager.coreSettings.setFlag(2162, true);
                            InputCoreManager.coreSettings.setFlag(2163, true);
                            InputCoreManager.coreSettings.setLongOption((short) 2164, item.version);
                        }
                    }
                    break;
                case 22:  //直接删除
                case 54:
                    parserInst.configs.remove(i);
                    break;
                case 18:  //检测是否安装了皮肤
                    if (hasSkin(item.token))
                        parserInst.configs.remove(i);
                    break;
                case 17: //检测词库是否已安装
                    if (item instanceof NotiItem.CellNoti) {
                        if (isCellInstalled(((NotiItem.CellNoti) item).cellId)) {
                            parserInst.configs.remove(i);
                        }
                    }
                    break;
                case 19:  //检测是否安装了主题
                    if (hasThemeFile(item.token))
                        parserInst.configs.remove(i);
                    break;
                default:
                    break;
            }
            startItemDownload(item);
        }
    }

    private int addItems(ServerConfigParser parserInst) {
        NotiItem item;
        int n = (parserInst.configs == null) ? 0 : parserInst.configs.size();
        // Three per-category counters are read from byte options and written back after the loop;
        // only configs with a positive loadMode advance them.
        int addedCount = 0, p = InputCoreManager.coreSettings.getByteOption(2150), q = InputCoreManager.coreSettings.getByteOption(2151), r = InputCoreManager.coreSettings.getByteOption(2152);

        long now = System.currentTimeMillis();
        for (int i = 0; i < n; i++) {
            item = parserInst.configs.get(i);
            StatManager.getInstance().recordEvent(50026, item.notiId);
            if (item.ad)
                EventLog.getInstance().logEvent(6, 17, 0, 0, String.valueOf(item.notiId));
            if (item.loadMode > 0) {
                switch (item.type) {
                    case 16:
                        prepareResources(item);
                        r++;
                        break;
                    case 10:
                        q++;
                        break;
                    default:
                        p++;
                        break;
                }

                removeDuplicates(item);

                // Slot inserts return 0 or 1 and are not counted. Type 16 already prepared its
                // resources above, so it is not prepared twice. After the loop processItems
                // expires or prunes items, and trimTo applies the server's maxNum.
                if (insertItem(item, true, now) >= 2) {
                    addedCount++;
                    prepareResources(item);
                }
            }
        }

        processItems();
        trimTo(parserInst.maxNum);

        InputCoreManager.coreSettings.setByteOption(2150, p);
        InputCoreManager.coreSettings.setByteOption(2151, q);
        InputCoreManager.coreSettings.setByteOption(2152, r);

        return addedCount;
    }

    private void fetchRules(final ServerConfigParser parserInst) {
        // Nothing happens for an empty slide URL or an empty JSON array literal, nor unless the
        // engine state is 3 after network setup.
        if (TextUtils.isEmpty(parserInst.slide) || TextUtils.equals("[]", parserInst.slide))
            return;
        NetworkHelper.initNetwork(mContext);
        if (InputCoreManager.engineState != 3)
            return;
        CloudApi.fetchByUrl(parserInst.slide).executeOn(ThreadPools.getPoolExecutor()).enqueue(new GlobalRequestCallback() {
            @Override
            public void onSuccess(Object object) {
                handleResponse((ResponseBody) object);
            }

            // The reply must be a JSON object with a "once" array of strings; any parse failure
            // leaves arr null and the slide file unchanged.
            public void handleResponse(ResponseBody body) {
                JSONArray arr = null;
                String responseText;
                try {
                    responseText = body.string();
                    JSONObject json = new JSONObject(responseText);
                    arr = json.getJSONArray("once");
                } catch (Exception e) {

                }
                if (arr != null) {
                    String arrStr[] = new String[arr.length()];
                    try {
                        for (int i = 0; i < arrStr.length; i++) {
                            arrStr[i] = arr.getString(i);
                        }
                    } catch (JSONException jsone) {

                    }
                    writeSlideFile(arrStr);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }
        });
    }


    private void writeSlideFile(String lines[]) {
        // An empty or null array keeps the existing file. PrintWriter truncates the file, so the
        // new lines replace the old ones, one per line. The whitelist is reloaded even when
        // opening the file failed.
        if (lines == null || lines.length == 0)
            return;
        File slide = new File(PathManager.getInstance().getPrivateFilesPath("front/slide"));
        if (!slide.exists()) {
            BaseFileUtils.createFile(slide);
        }
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(slide);
            for (int i = 0; i < lines.length; i++) {
                pw.write(lines[i]);
                pw.write("\n");
            }
        } catch (FileNotFoundException e) {
        } finally {
            if (pw != null)
                pw.close();
        }
        SlideConfig.getInstance().loadWhitelist();
    }


    public static int getMaxCount() {
        // Maps the engine state to an item limit: 0 gives 6, 1 and 2 give 4, 3 gives 2, and any
        // other state gives 10.
        switch (InputCoreManager.engineState) {
            case 0:
                return 6;
            case 1:
            case 2:
                return 4;
            case 3:
                return 2;
            default:
                return 10;
        }
    }


    private static boolean markSeen() {
        // When popups are enabled it sets flag 1882 and returns true, which makes filterItems drop
        // the type 12 config.
        if (ImeSettings.popupEnabled) {
            InputCoreManager.coreSettings.setFlag(1882, true);
            return true;
        }
        return false;
    }

    private static boolean isCellInstalled(int serverId) {
        // The first native call gives the cell count used to size the array; the second fills it
        // and returns the count actually filled, which bounds the search. A non-positive id or no
        // core returns false.
        if (serverId <= 0)
            return false;
        int cellCount;
        if (InputCoreManager.inputCore != null) {
            synchronized (InputCoreManager.inputCore) {
                cellCount = InputCoreManager.inputCore.PlCellCount();
            }
        } else {
            cellCount = 0;
        }
        CellInfo[] info = new CellInfo[cellCount];
        for (int i = 0; i < cellCount; i++)
            info[i] = new CellInfo();
        if (InputCoreManager.inputCore != null) {
            synchronized (InputCoreManager.inputCore) {
                cellCount = InputCoreManager.inputCore.PlCellGetinfo(info);
            }
        }

        for (int i = 0; i < cellCount; i++)
            if (serverId == info[i].server_guid)
                return true;
        return false;

    }

    private static boolean hasSkin(String token) {
        // True when the global "skins/" path holds token plus extArray[1]; an empty token or a
        // storage permission error returns false, so the config is kept.
        if (token == null || token.equals(""))
            return false;
        String path;
        try {
            path = PathManager.getInstance().getGlobalExternalPath("skins/")
                    + token + SkinResources.extArray[1];
        } catch (StoragePermissionException e) {
            return false;
        }
        File fp = new File(path);
        return fp.exists();
    }

    private static boolean hasThemeFile(String token) {
        // Same rule as hasSkin, for the global "theme/" path and extArray[11].
        if (token == null || token.equals(""))
            return false;
        String path;
        try {
            path = PathManager.getInstance().getGlobalExternalPath("theme/")
                    + token + SkinResources.extArray[11];
        } catch (StoragePermissionException e) {
            return false;
        }
        File fp = new File(path);
        return fp.exists();
    }

    private void checkAutoSearch() {
        // The check runs only when the preference under key 144 equals 1.
        if (PrefsHolder.prefs.getInt(PreferenceKeys.getInstance().getKey(144), 0) == 1)
            runSearchCheck();
    }


    private void runSearchCheck() {
        new UpdateChecker(new UiCallback() {

            @Override
            public void toUI(int what, String[] content) {
                // On a first entry of "true" the downloaded cell file in the private "fsw" cache
                // is installed, counter 432 is increased and hot words are fetched; an empty or
                // any other reply does nothing.
                boolean empty = false;
                if (content == null || content.length == 0)
                    empty = true;
                if (empty == false)
                    if (content[0].equals("true")) {
                        String fp = PathManager.getInstance().getPrivateCachePath("fsw");
                        InputCoreManager.inputCore.PlCellInstall(fp);
                        if (InputCoreManager.coreSettings != null) {
                            InputCoreManager.coreSettings.incrementCounter((short) 432);
                        }
                        new HotwordsFetcher().fetchHotwords();
                    }

            }
        }).check();
    }

    private static void saveNotificationTitle(NotiItem item) {
        // Only a positive level is kept: the title is written as UTF-16LE to the private
        // "notification" file, and the level moves into byte option 1913 while the item's level
        // drops to 0. cancelMatching for type 11 clears both again.
        if (item.level <= 0)
            return;
        String fp = PathManager.getInstance().getPrivateFilesPath("notification");

        StringBuilder sb = new StringBuilder().append(item.title);
        try {
            FileHelper.writeFile(fp, sb.toString().getBytes("UTF-16LE"));
        } catch (Exception e) {
        }
        InputCoreManager.coreSettings.setByteOption(1913, item.level);
        item.level = 0;
    }

    private void startItemDownload(NotiItem item) {
        // A download link is required, and every type except 16 also needs a positive reserved
        // value.
        if (item == null || item.dlink == null) {
            return;
        }
        if (item.type != 16 && item.reserved <= 0) {
            return;
        }
        if (item.type == 16) {
            if (item instanceof NotiItem.UpdateNoti) {
                NotiItem.UpdateNoti updateNoti = (NotiItem.UpdateNoti) item;
                // Force-update details are saved only while no first notice time exists, so later
                // responses do not restart the reminder schedule; an update without the force flag
                // resets the saved state.
                if (updateNoti.forceUpdate > 0) {
                    // 仅在未存储强制更新信息时，补充相关存储信息
                    if (UpdateNotiHelper.getFirstNoticeTime() <= 0) {
                        // 保存强制更新标识
                        UpdateNotiHelper.setForceUpdate(updateNoti.forceUpdate > 0);
                        // 保存初次提醒时间
                        UpdateNotiHelper.setFirstNoticeTime(System.currentTimeMillis());
                        // 保存过期时间
                        UpdateNotiHelper.setExpireTime(updateNoti.currentTimestamp);
                        // 保存强制更新提醒天数标识
                        UpdateNotiHelper.setRemindDays(updateNoti.expirationDays);
                        // 保存指定版本名
                        UpdateNotiHelper.setNoticeVersion(updateNoti.specifiedVersion);
                        // 保存指定版本码
                        UpdateNotiHelper.setNoticeVersionCode(updateNoti.lessThanVersion);

                        UpdateNotiHelper.saveNotiState(mContext);
                    }
                } else {
                    // 无强制更新标识时重置状态
                    UpdateNotiHelper.resetNotiState(mContext);
                }
                if (updateNoti.currentTimestamp > 0)
                    UpdateNotiHelper.setLastCheckTime(updateNoti.currentTimestamp);
                UpdateNotiHelper.setHasNewNotice(updateNoti.silentDown > 0);
            }
            PreferenceStore prefs = PrefsHolder.prefs;
            int noticeVersion = prefs.getInt(PreferenceKeys.getInstance().getKey(177), 0);
            // A version equal to the one under key 177 is marked read and nothing is downloaded. A
            // match with key 178 marks it read but continues.
            if (noticeVersion > 0 && item.version == noticeVersion) {
                // 与已记录版本相同，标识已阅读
                item.markRead();
                return;
            }
            noticeVersion = prefs.getInt(PreferenceKeys.getInstance().getKey(178), 0);
            if (noticeVersion > 0 && item.version == noticeVersion) {
                item.markRead();
            }
            // Without a forced update, the download needs popups enabled, effects enabled and a
            // pending new notice.
            if (!UpdateNotiHelper.getForceUpdate()
                    && (!ImeSettings.popupEnabled || !ImeSettings.effectEnabled
                    || !UpdateNotiHelper.getHasNewNotice())) {
                return;
            }
        }
        int reserved = item.reserved;
        // reserved 1 gives mode 1 and every other value mode 4; the mode goes to ImeBufferTask and
        // SizedDownloader.
        int nm = 4;
        switch (reserved) {
            case 1:
                nm = 1;
                break;
            default:
                break;
        }

        int taskId;
        OpenFileTask task;
        String fp = null;
        // In a Java switch the default label may sit anywhere: types 17, 54, 11 and 22 still reach
        // their own cases, and only the others get the plain open-file task. Types 16 and 11 use
        // the fixed ids 51 and 68, the latter matching cancelMatching for type 11. The other types
        // download to an md5 of the link under "/.download/".
        switch (item.type) {
            case 16: {
                String sourceTag = item instanceof NotiItem.UpdateNoti ? ((NotiItem.UpdateNoti) item).updateInfo.apkSpec.sourceTag : null;
                String apkPath = PathManager.getInstance().getPrivateFilesPath("ime.apk");
                fp = apkPath + "_noti_buffer";
                task = new ImeBufferTask(mContext, fp, apkPath, nm, item.size, sourceTag);
                taskId = 51;
                break;
            }
            default:
                taskId = TaskRegistry.makeId((byte) 1, item.key);
                fp = PathManager.getInstance().getPrivateExternalFilesPath("/.download/")
                        + new String(EmojiInitializer.md5(item.dlink));
                task = new OpenFileTask(mContext, fp);
                break;
            case 17:
                taskId = TaskRegistry.makeId((byte) 1, item.key);
                fp = PathManager.getInstance().getPrivateExternalFilesPath("/.download/")
                        + new String(EmojiInitializer.md5(item.dlink));
                task = new CellInstallTask(mContext, fp, item);
                break;
            case 54:
                taskId = TaskRegistry.makeId((byte) 1, item.key);
                fp = PathManager.getInstance().getPrivateExternalFilesPath("/.download/")
                        + new String(EmojiInitializer.md5(item.dlink));
                task = new SearchInstallTask(mContext, fp);
                break;
            case 11:
                fp = PathManager.getInstance().getPrivateCachePath(
                        ResourceStrings.iptFiles[13]);
                task = new DownloadViewTask(mContext, fp);
                taskId = 68;
                break;
            case 22:
                taskId = TaskRegistry.makeId((byte) 1, item.key);
                fp = PathManager.getInstance().getPrivateExternalFilesPath("/.download/")
                        + new String(EmojiInitializer.md5(item.dlink));
                task = new ThemeInstallTask(mContext, fp, item);
                break;
        }

        // Nothing starts when makeId gives a non-positive id. For types 17 and 9 a link containing
        // "cketag=1" sets cketTag on the download item.
        if (taskId > 0 && fp != null) {
            BatchDownloadRequest.DownloadItem download = new BatchDownloadRequest.DownloadItem(item.dlink, fp, item.token, item.size);
            if (item instanceof NotiItem.UpdateNoti) download.sourceTag = ((NotiItem.UpdateNoti) item).updateInfo.apkSpec.sourceTag;
            if ((17 == item.type || 9 == item.type) &&
                    !TextUtils.isEmpty(item.dlink) && item.dlink.contains("cketag=1"))
                download.cketTag = true;
            SizedDownloader downloader = new SizedDownloader(mContext, nm, taskId, download, task);
            downloader.start();
        }
    }

    private boolean ensureReady() {
        // A loaded store returns true at once. Otherwise it waits up to 300 ms for the current
        // latch, and returns false immediately when no load has ever started, because readers
        // never start a load themselves.
        if (mLoaded == false) {
            try {
                return (loadLatch != null && loadLatch.await(300, TimeUnit.MILLISECONDS)) ? true : false;
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }


    /**
     * 打开下载的文件
     */
    static class OpenFileTask implements Runnable {
        /**
         * 下载路径
         */
        protected final String mPath;
        protected final Context mContext;

        /**
         * mPath is the downloaded file; the subclasses reuse it and replace run with their own
         * install step.
         */
        public OpenFileTask(Context context, String mPath) {
            this.mContext = context;
            this.mPath = mPath;
        }

        @Override
        public void run() {
            // The view intent uses a shareable URI with read permission added and new-task flags,
            // since mContext need not be an Activity.
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(FileShareUtils.getUri(mContext, mPath));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            FileShareUtils.addPermission(i);
            mContext.startActivity(i);
        }
    }

    static class CellInstallTask extends OpenFileTask {
        private NotiItem item;

        public CellInstallTask(Context context, String path, NotiItem data) {
            super(context, path);
            this.item = data;
        }

        @Override
        public void run() {
            // The core is created if needed. The installed cell is looked up by the returned id
            // and enabled, and notifications of types 9 and 17 naming its server id are removed
            // before the file is deleted.
            InputCoreManager.initInputCore(mContext);
            if (InputCoreManager.inputCore == null) {
                return;
            }
            int id = InputCoreManager.inputCore.PlCellInstall(mPath);
            CellInfo info = new CellInfo();
            InputCoreManager.inputCore.PlCellGetinfoById(info, id);
            synchronized (InputCoreManager.inputCore) {
                InputCoreManager.inputCore.PlCellEnable(info.getID(), true);
            }
            NotificationStore.getInstance().ensureLoaded();

            NotificationStore.getInstance().cancelMatching(9, 0, String.valueOf(info.server_guid));
            NotificationStore.getInstance().cancelMatching(17, 0, String.valueOf(info.server_guid));

            File fp = new File(mPath);
            if (fp.exists()) fp.delete();
        }

    }

    static class SearchInstallTask extends OpenFileTask {

        public SearchInstallTask(Context context, String path) {
            super(context, path);
        }

        @Override
        public void run() {
            // Without a core nothing happens and the file stays; otherwise it is installed under
            // the core monitor and deleted.
            if (InputCoreManager.inputCore == null) {
                return;
            }
            synchronized (InputCoreManager.inputCore) {
                InputCoreManager.inputCore.PlSearchInstall(mPath);
            }
            File file = new File(mPath);
            if (file.exists()) {
                file.delete();
            }
        }

    }

    static class ThemeInstallTask extends OpenFileTask {
        private NotiItem item;

        public ThemeInstallTask(Context context, String path, NotiItem data) {
            super(context, path);
            this.item = data;
        }

        @Override
        public void run() {
            // The version and the path are handed to the UI state, then the file is deleted; a
            // missing file does nothing.
            File file = new File(mPath);
            if (file.exists()) {
                int version = item.version;
                InputCoreManager.imeService.uiState.updateData(version, mPath);
                file.delete();
            }
        }

    }

    static class DownloadViewTask extends OpenFileTask implements TaskProgressCallback {
        public DownloadViewTask(Context context, String path) {
            super(context, path);
        }

        @Override
        public void run() {
            // The import runs on the calling thread with this task as its progress callback.
            new DictImportTask(this, 2, 8, mPath, mContext).run();
        }

        @Override
        public void toUI(int type, int state) {
            // Only type 2 is acted on: state 1 clears the type 11 notifications and their saved
            // title, and the file is deleted whatever the state.
            boolean b = false;
            switch (type) {
                case 2:
                    b = true;
                    break;
            }
            if (b) {
                boolean ok = state == 1;
                if (ok) {
                    NotificationStore.getInstance().ensureLoaded();
                    NotificationStore.getInstance().cancelMatching(11, 0, null);
                }

                File file = new File(mPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }


    /**
     * The constructor's path is the "_noti_buffer" download and bufferPath is the final apk path,
     * which is deleted and replaced by a copy of the download.
     */
    static class ImeBufferTask extends OpenFileTask {
        private int bufferType;
        private int size;
        private Context context;
        private String bufferPath;
        private String sourceTag;

        public ImeBufferTask(Context context, String path, String bufferPath,
                             int type, int size, String sourceTag) {
            super(context, path);
            this.bufferType = type;
            this.size = size;
            this.context = context;
            this.bufferPath = bufferPath;
            this.sourceTag = sourceTag;
        }

        @Override
        public void run() {
            // Nothing happens without core settings. Flag 1711 and the preferences under keys 180
            // and 179 keep the mode and size, and the slot-0 update item is marked read even when
            // the download was missing.
            if (InputCoreManager.coreSettings != null) {
                InputCoreManager.coreSettings.setFlag(1711, true);
                PrefsHolder.prefs.putInt(PreferenceKeys.getInstance().getKey(180), bufferType)
                        .putInt(PreferenceKeys.getInstance().getKey(179), size).apply();
                File file = new File(mPath);
                if (file.exists()) {
                    File buffer = new File(bufferPath);
                    if (buffer.exists()) {
                        buffer.delete();
                    }
                    if (UpdateNotiHelper.copyFile(file, buffer, context)) {
                        EmojiInstaller.installEmoji(sourceTag);
                    }
                    file.delete();
                }

                NotiItem item = NotificationStore.getInstance().getSpecialItem(16);
                if (item != null && !item.read) {
                    item.markRead();
                }
            }
        }

    }

    /**
     * Button callbacks become messages on the main looper, so click handling always runs on the
     * main thread.
     */
    final static class NotificationHandler extends Handler implements AdNotification.ActionCallback {
        private NotiItem item;

        private NotificationHandler(NotiItem item) {
            super(Looper.getMainLooper());
            this.item = item;
        }

        @Override
        public void handleMessage(Message msg) {
            if (this.item == null) {
                return;
            }
            boolean handled = false;

            NotiStyleSet style2 = this.item.getStyle();
            NotiStyleDefs.StatusBarStyle style = style2 == null ? null : style2.getStatusBarStyle();

            // what 0 is a body click and also records a stat; 16777216 and 33554432 run the second
            // and third actions. A handled click marks the item read, an unhandled one opens the
            // notification center at its key, and any other value is ignored.
            switch (msg.what) {
                case 0:
                    StatManager.getInstance().recordEvent(50028, this.item.notiId);
                    if (style != null && style.getAction() != null) {
                        handled = style.getAction().handleClick(1);
                    }
                    break;
                case 16777216:
                    if (style != null && style.getSecondaryStyle() != null && style.getSecondaryStyle().getAction() != null) {
                        handled = style.getSecondaryStyle().getAction().handleClick(2);
                    }
                    break;
                case 33554432:
                    if (style != null && style.getTertiaryStyle() != null && style.getTertiaryStyle().getAction() != null) {
                        handled = style.getTertiaryStyle().getAction().handleClick(3);
                    }
                    break;
                default:
                    return;
            }
            if (handled) {
                this.item.markRead();
            } else {
                ActivityLauncher.openNotificationCenter(InputCoreManager.getContext(), this.item.key);
            }
        }


        @Override
        public void onActionClick(int action) {
            // The action code is used directly as the message what, so it must be one of the three
            // values handleMessage accepts.
            sendEmptyMessage(action);
        }
    }

    /**
     * One worker thread with an unbounded queue; since execute clears waiting tasks first, at most
     * one write waits behind the one running, and queued snapshots are replaced by newer ones.
     */
    final static class SerialExecutor implements Executor {
        private static final SerialExecutor SHARED = new SerialExecutor();

        private ThreadPoolExecutor mExecutor;

        private SerialExecutor() {
            mExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }

        /**
         * 清空等待中的任务
         */
        public void clearQueue() {
            BlockingQueue<Runnable> queue = this.mExecutor.getQueue();
            // Returns early on an empty queue without taking the monitor.
            if (queue == null || queue.isEmpty()) {
                return;
            }
            synchronized (this) {
                queue.clear();
            }
        }

        @Override
        public void execute(Runnable r) {
            if (r == null) {
                return;
            }
            try {
                clearQueue();
                synchronized (this) {
                    // A rejected task is dropped quietly, so that save is lost.
                    this.mExecutor.execute(r);
                }
            } catch (RejectedExecutionException e) {
            }
        }

        @Override
        protected void finalize() throws Throwable {
            try {
                // The worker thread is shut down when the executor itself is finalized.
                mExecutor.shutdown();
            } finally {
                super.finalize();
            }
        }
    }

    /**
     * An inner class so it can reach the paths and writeLock. The lock keeps the synchronous
     * writes from saveItems(true) from overlapping executor writes.
     */
    final class NotificationWriter implements Runnable {
        private List<NotiItem> itemsCopy;

        NotificationWriter(List<NotiItem> items) {
            // The copy is taken in the constructor, on the caller's thread, so the write reflects
            // the list at the moment of saving.
            this.itemsCopy = new ArrayList<>(items);
        }

        @Override
        public void run() {
            synchronized (NotificationStore.this.writeLock) {
                writeItems(this.itemsCopy);
            }
        }

        private void writeItems(List<NotiItem> items) {
            BufferedWriter writer = null;
            try {
                File dir = new File(NotificationStore.this.baseDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                dir = new File(NotificationStore.this.htmlDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Writing to a ".tmp" file and then moving it over storeFile keeps the old file
                // intact if writing fails partway.
                File tempFile = new File(NotificationStore.this.storeFile.getPath() + ".tmp");
                if (tempFile.exists()) {
                    BaseFileUtils.delete(tempFile);
                }
                BaseFileUtils.createFile(tempFile);
                writer = StreamUtils.buffered(new FileWriter(tempFile), 32768);
                // Items are written from the end and null slots are skipped, so loadFile's inserts
                // at raw index 2 rebuild the original order.
                for (int i = items.size() - 1; i >= 0; i--) {
                    NotiItem item = items.get(i);
                    if (item != null) {
                        writer.write(NotiItem.toJsonString(item));
                        writer.newLine();
                    }
                }
                writer.flush();
                StreamUtils.closeQuietly(writer);
                BaseFileUtils.moveFile(tempFile, NotificationStore.this.storeFile);
            } catch (Exception e) {
            } finally {
                StreamUtils.closeQuietly(writer);
            }
        }
    }

    public interface LockListener {
        public void lockOn();

        public void lockOff();

    }

    /**
     * Static and shared by every download started in prepareResources; only what 103 with "true"
     * and a path does anything.
     */
    public static UiCallback unzipCallback = new UiCallback() {

        @Override
        public void toUI(int what, String[] content) {
            String zipPath;
            File fp;
            switch (what) {
                case 103:
                    boolean right = true;
                    if (content == null || content.length == 0)
                        right = false;
                    if (right) {
                        if (content[0].equals("true")) {
                            zipPath = content[1];
                            // Records the zip size as decimal text next to it, then extracts into
                            // the folder named like the zip without ".zip" and deletes the zip.
                            // Example: ".html/a_2_500.zip" of 1234 bytes writes "1234" to
                            // ".html/a_2_500" plus extArray[6] and extracts into ".html/a_2_500".
                            FileHelper.writeFile(zipPath.substring(0, zipPath.lastIndexOf(".")) + SkinResources.extArray[6],
                                    Integer.toString((int) (new File(zipPath)).length()).getBytes());
                            ZipLoader.unzipPackage(zipPath, zipPath.substring(0, zipPath.lastIndexOf('.')));
                            fp = new File(zipPath);
                            fp.delete();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Accepts the bytes and ignores them.
     */
    @Deprecated
    public void onLegacyBytes(byte[] bytes) {
    }

}
