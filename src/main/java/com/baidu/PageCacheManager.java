/*
 * Keeps the locally installed auto-download cells in line with a list of cell items from a server,
 * through one shared singleton. updateCells compares the incoming items with local cells by server
 * id and schedules a DownloadTask for each new or newer item. It also records the local cells the
 * server no longer lists. Each finished task counts pendingCount down, and at zero flushPending
 * uninstalls the recorded leftovers, stamps server type and time onto the downloaded cells and
 * clears the round's state. toJson first cancels any running round and then reports the local
 * cells.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.DownloadRequest.DownloadItem;
import com.baidu.input.pub.CellInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageCacheManager {
    /**
     * Built by getInstance, where initData runs before the field is assigned.
     */
    private static volatile PageCacheManager instance = null;

    /**
     * Tasks scheduled in the current round, or null when no round is running; flushPending walks
     * this list to update the downloaded cells.
     */
    private volatile List<DownloadTask> pendingTasks;
    /**
     * Tasks of this round whose callback has not yet run; the round flushes when this reaches
     * zero.
     */
    private volatile int pendingCount;
    /**
     * Local cells that have no matching server item, set by mergeCells and uninstalled in
     * flushPending.
     */
    private volatile List<CellInfo> remainingCells;

    public static synchronized PageCacheManager getInstance() {
        if (instance == null) {
            synchronized (PageCacheManager.class) {
                if (instance == null) {
                    PageCacheManager manager = new PageCacheManager();
                    manager.initData();
                    instance = manager;
                }
            }
        }
        return instance;
    }

    private void initData() {
        final String path = PathManager.getInstance().getPrivateFilesPath(
                "noti_cell");
        // Clears the "noti_cell" private files path once, when the singleton is first built.
        BaseFileUtils.delete(path);
    }

    private synchronized List<CellInfoItem> filterNewCells(
            List<CellInfoItem> infos) {
        // A null or empty input returns null, which makes updateCells return without flushing
        // anything.
        if (infos == null || infos.size() == 0)
            return null;

        List<CellInfo> localCells = getCellInfos();
        // With no local list, every incoming item is downloaded and remainingCells is left as it
        // was.
        if (localCells == null) {
            List<CellInfoItem> normalCells = new ArrayList<CellInfoItem>();
            for (CellInfoItem cellInfoIterator : infos) {
                normalCells.add(cellInfoIterator);
            }
            return normalCells;
        }

        return mergeCells(infos, localCells);
    }

    /**
     * 根据记录的guid与本地细胞比对，返回需要下载的细胞。<br>
     * 更新remainingList为没有找到对应项的本地细胞。 <br>
     * 无需下载但类型或时间不同的，仅更新类型和服务器时间.
     */
    private List<CellInfoItem> mergeCells(List<CellInfoItem> present,
            List<CellInfo> localCells) {
        List<CellInfoItem> needDownload = new ArrayList<CellInfoItem>();
        // A copy, so removing matched cells does not disturb the loop over localCells; whatever is
        // left unmatched gets uninstalled.
        List<CellInfo> remainingList = new ArrayList<CellInfo>(localCells);
        for (CellInfoItem cellInfoIterator : present) {
            CellInfo found = null;
            for (CellInfo iter : localCells) {
                // Matching compares ids by value; if several local cells share an id, the last one
                // in the loop is used.
                if (iter.server_guid == cellInfoIterator.serverId) {
                    found = iter;
                }
            }
            if (found == null) {
                needDownload.add(cellInfoIterator);
                continue;
            }
            remainingList.remove(found);
            // Both values must be larger. Example: local ver 3, time 100 against server ver 4,
            // time 100 gives no download; only a different type would then update the stored info.
            if (cellInfoIterator.innerVer > found.inner_ver
                    && cellInfoIterator.serverTime > found.serverTime) {
                needDownload.add(cellInfoIterator);
            } else if (cellInfoIterator.serverType != found.serverType
                    || cellInfoIterator.serverTime != found.serverTime) {
                CellUtils.updateCellInfo(found, cellInfoIterator.serverType,
                        cellInfoIterator.serverTime);
            }
        }

        // 记录需要卸载的细胞
        this.remainingCells = remainingList;

        return needDownload;
    }

    public JSONArray toJson() {
        // Any running round is cancelled and its leftovers list dropped before the report is
        // built.
        cancelAll();
        JSONArray array = new JSONArray();
        List<CellInfo> cells = getCellInfos();
        if (cells == null)
            return array;
        for (CellInfo iterator : cells) {
            JSONObject item = new JSONObject();
            try {
                item.put("wordlibid", iterator.server_guid);
                // The version is written as a string, while type and time are written as numbers.
                item.put("version", "" + iterator.inner_ver);
                item.put("type", iterator.serverType);
                item.put("time", iterator.serverTime);
            } catch (JSONException e) {
            }
            // A JSONException is ignored, so the object is still added even if it is only partly
            // filled.
            array.put(item);
        }
        return array;
    }

    /**
     * 取消下载队列.
     */
    private void cancelAll() {
        synchronized (this) {
            // The count is reset even when there is no task list, so a late callback cannot reach
            // zero from a stale count.
            pendingCount = 0;
            if (pendingTasks == null)
                return;
            for (DownloadTask cancelIterator : pendingTasks) {
                cancelIterator.cancel();
                // 删除下载文件
                BaseFileUtils.delete(cancelIterator.getPath());
            }
            pendingTasks = null;
            remainingCells = null;
        }
    }

    /**
     * 获取细胞列表
     * 
     * @return 返回自动下载的细胞列表
     */
    public List<CellInfo> getCellInfos() {
        synchronized (this) {
            // 读取本地细胞列表
            CellInfo cells[] = CellUtils.getCellInfos(true);
            if (cells == null)
                return null;
            // 仅保留自动下载的
            List<CellInfo> localCells = new ArrayList<CellInfo>();
            for (CellInfo cell : cells) {
                // Only cells marked for automatic geo download count as local cells for matching,
                // reporting and counting.
                if (cell.isAutoDownloadGeo()) {
                    localCells.add(cell);
                }
            }
            return localCells;
        }
    }

    /**
     * 预定一个细胞下载任务.
     * 
     * @return 可调度Runnable
     */
    public synchronized Runnable schedule(String path, CellInfoItem item) {
        // The returned Runnable is this task; counting it here lets onTaskDone notice when the
        // last one finishes.
        DownloadTask task = new DownloadTask(path, item);
        if (pendingTasks == null) {
            pendingTasks = new ArrayList<DownloadTask>();
            pendingCount = 0;
        }
        pendingTasks.add(task);
        pendingCount++;
        return task;
    }

    /**
     * 下载任务完成后的回调
     */
    private synchronized void onTaskDone(DownloadTask task) {
        --pendingCount;
        // Only the last callback of a round triggers the flush.
        if (pendingCount == 0)
            flushPending();
    }

    /**
     * 所有下载流程完毕，进行更新。 卸载多余的细胞，更新下载细胞的时间戳和类型。
     */
    private void flushPending() {
        synchronized (this) {
            // 卸载本地需要卸载的细胞
            CellUtils.uninstallCells(remainingCells);

            // 更新下载成功的细胞时间戳和类型
            if (pendingTasks != null) {
                for (DownloadTask task : pendingTasks) {
                    // The installed cell is found through the name derived from the task's
                    // download path.
                    CellInfo cell = CellUtils.getCellInfoById(
                            CellUtils.findCellIdByName(task.getPath()));
                    CellUtils.updateCellInfo(cell, task.getCell().serverType,
                            task.getCell().serverTime);
                    BaseFileUtils.delete(task.getPath());
                }
            }

            // 清空数据
            pendingCount = 0;
            pendingTasks = null;
            remainingCells = null;
        }
    }

    /**
     * 通知PageCacheManager更新
     */
    public void updateCells(List<CellInfoItem> items) {
        synchronized (this) {
            // Called through the singleton; once it exists, that is this same object, so the lock
            // is reentrant.
            List<CellInfoItem> needDownload = PageCacheManager.getInstance()
                    .filterNewCells(items);
            if (needDownload == null)
                return;

            // 如果本次没有需要下载的，提前更新。
            if (needDownload.size() == 0)
                flushPending();
            // 将所有的task加入队列。
            for (PageCacheManager.CellInfoItem item : needDownload) {
                download(item);
            }
        }
    }

    /**
     * 进行实际下载的流程.
     */
    private void download(CellInfoItem item) {
        // 下载链接为空时直接返回
        if (item.dlink == null)
            return;

        // 生成下载任务ID
        int downLoadId = TaskRegistry.makeId((byte) 1, item.key);

        // 下载保存路径：下载目录加上链接的md5
        String savePath = PathManager.getInstance().getPrivateExternalFilesPath("/.download/")
                        + new String(EmojiInitializer.md5(item.dlink));

        // 记录每个下载实例，下载完成时回调
        Runnable task = schedule(savePath, item);

        // 开启下载
        if (downLoadId > 0 && savePath != null) {
            DownloadItem downItem = new DownloadItem(item.dlink,// 下载链接地址
                    savePath,// 保存地址
                    null, 0);

            // A link with "cketag=1" turns on the item's ketagCheck flag.
            if (!TextUtils.isEmpty(item.dlink) && item.dlink.contains("cketag=1")) {
                downItem.ketagCheck = true;
            }
            // The task is handed to the downloader; running DownloadTask.run is what reports
            // completion back.
            new SizedDownloader(ImeEnv.getApplication(), 4, downLoadId, downItem, task).start();
        }
    }

    /**
     * 下载完成后的回调
     */
    static class DownloadTask implements Runnable {
        private final String mPath;
        private final CellInfoItem cell;
        private volatile boolean cancelled = false;

        public DownloadTask(String path, CellInfoItem item) {
            mPath = path;
            cell = item;
        }

        @Override
        public void run() {
            // A cancelled task never reports back, so an aborted round cannot start a flush.
            if (!cancelled) {
                PageCacheManager.getInstance().onTaskDone(this);
            }
        }

        public CellInfoItem getCell() {
            return cell;
        }

        public String getPath() {
            return mPath;
        }

        public void cancel() {
            this.cancelled = true;
        }
    }

    public int getCellCount() {
        List<CellInfo> cells = getCellInfos();
        // Returns 0 both when the cell list is null and when it is empty.
        if (ArrayUtils.isEmpty(cells)) {
            return 0;
        } else
            return cells.size();
    }

    /**
     * One cell as the server describes it; serverId is matched against the local server_guid, and
     * dlink and key drive the download.
     */
    public static class CellInfoItem {
        public String dlink;

        public int key;

        public int serverId;

        public int serverType;
        public int serverTime;
        public int innerVer;
        public String name;

        @Override
        public String toString() {
            return "{" + name + "(id=" + serverId + ",type=" + serverType
                    + ",time=" + serverTime + ")}";
        }
    }
}
