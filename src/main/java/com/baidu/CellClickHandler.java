/*
 * Handles taps on cell rows. Types 1 and 4 start or stop a download, and type 2 opens a detail
 * screen. Before a download starts, the network state is refreshed and the installed cell count is
 * read from the shared input core under its lock; if the device is offline or at the cell limit, a
 * toast is shown instead. Downloads go through the nested DownloadHandler, which is the task's
 * state listener. It turns each state change into a Handler message, then updates the download
 * button and the CellMenuItem tagged on that button when the message is handled.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.baidu.input.ImeCellManActivity;
import com.baidu.input.layout.ciku.cell.CellStoreData;
import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input_heisha.R;

public class CellClickHandler implements View.OnClickListener {
    private Context ctx;
    private DownloadHandler downloadHandler = new DownloadHandler();

    public CellClickHandler(Context ctx) {
        this.ctx = ctx;
    }

    public void tryDownloadCell(CellStoreModel.CellDescriptor cell) {
        NetworkHelper.refreshNetworkState(ctx);
        // stateByteB is read right after refreshNetworkState; a value of zero or less counts as no
        // connection, so only a toast is shown.
        if (AppContext.stateByteB <= 0) {
            ToastUtil.show(ctx, R.string.str_network_unavailable, Toast.LENGTH_SHORT);
            return;
        }
        if (null == AppContext.inputCore) {
            AppContext.initInputCore(ctx);
        }

        // cnt stays -1 if the core still cannot be created, which passes the limit check below, so
        // the download goes ahead without a count.
        int cnt = -1;
        if (null != AppContext.inputCore) {
            synchronized (AppContext.inputCore) {
                cnt = AppContext.inputCore.PlCellCount();
            }
        }

        // The limit is 40 installed cells: a count of 40 is refused, 39 is allowed.
        if (cnt >= 40) {
            ToastUtil.show(ctx, R.string.error_cell_count_exceed_maximum, Toast.LENGTH_SHORT);
            return;
        }

        downloadHandler.download(cell);
    }

    public void openCellDetail(CellStoreModel.CellDescriptor cell, boolean addToDatabase) {
        if (null == cell){
            return;
        }

        // Types 1 and 4 are the downloadable ones handled by tryDownloadCell, so they never open
        // the detail screen.
        if (1 == cell.type || 4 == cell.type) {
            return;
        }
        Intent it = new Intent();
        it.setClass(ctx, ImeCellManActivity.class);
        it.putExtra("key", 48424);
        it.putExtra("index", (byte) 3);
        CellStoreData csd = new CellStoreData(cell.type, cell.id, cell.count, cell.name, cell.des, cell.url);
        it.putExtra("info", csd);
        ctx.startActivity(it);
    }

    @Override
    public void onClick(View v) {
        // The tag must be the CellMenuItem that CellMenuItem.bindView set on this view; its
        // primary cell decides the action.
        CellStoreModel.CellDescriptor cell = ((CellMenuItem) v.getTag(R.id.tag_info)).getPrimaryCell();
        if (cell == null)
            return;
        switch (cell.type) {
        case 1:
        case 4:
            tryDownloadCell(cell);
            break;
        case 2:
            openCellDetail(cell, true);
            break;
        default:
            return;
        }
        return;
    }

    /**
     * Created by the no-argument Handler constructor when CellClickHandler is built, so messages
     * are handled on that thread's looper. Codes: 101 finished, 102 failed or stopped, 103 in
     * progress with the percentage in arg1.
     */
    static class DownloadHandler extends Handler implements BaseTask.StateListener {
        private DownloadHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            CellStoreModel.CellDescriptor cell = (CellStoreModel.CellDescriptor) msg.obj;
            // downloadButton is set by CellMenuItem.bindView; if no row has been bound for this
            // cell, the message is dropped.
            DownloadButton button = (DownloadButton) cell.downloadButton;
            if (button == null)
                return;
            CellMenuItem cellMenuItem = (CellMenuItem) button.getTag(R.id.tag_info);
            switch (msg.what) {
            case 101: // download finished
                button.setState(1);
                cellMenuItem.setState(1);

                // After success, the pending notifications of two kinds that carry this cell's id
                // are cancelled.
                NotificationStore.getInstance().ensureLoaded();
                NotificationStore.getInstance().cancelMatching(9, 0, String.valueOf(cell.id));
                NotificationStore.getInstance().cancelMatching(17, 0, String.valueOf(cell.id));

                // Only when the row's secondary cell matches the hot or latest cell type by url is
                // a core flag set, and a different flag for each.
                if (cellMenuItem != null && cellMenuItem.getSecondaryCell() != null && null != AppContext.coreSettings) {
                    if (cellMenuItem.getSecondaryCell().url.equals(ImeCellManActivity.hotCellType.url)) {
                        AppContext.coreSettings.setFlag((short) 616);
                    } else if (cellMenuItem.getSecondaryCell().url.equals(ImeCellManActivity.lastCellType.url)) {
                        AppContext.coreSettings.setFlag((short) 620);
                    }
                }
                break;
            case 102: // download failed or stopped
                button.setState(0);
                cellMenuItem.setState(0);
                break;
            case 103: // download in progress
                button.setState(2);
                cellMenuItem.setState(2);
                button.setProgress(msg.arg1);
                break;

            default:
                break;
            }
        }

        @Override
        public void onStateChange(BaseTask item, int stateByte) {
            CellStoreModel.CellDescriptor cell = (CellStoreModel.CellDescriptor) item.getTag();

            if (cell == null)
                return;

            Message msg = null;
            int what;
            switch (stateByte) {
            case 2:
                msg = obtainMessage(103, item.getProgress(), 0, cell);
                break;
            case 3:
                // The result is recomputed, so a download counts as successful only if the task
                // succeeded and cell.checkFile() also passes.
                item.setResult(item.isSucceeded() && cell.checkFile());
                if (item.isSucceeded()) {
                    what = 101;
                } else {
                    what = 102;
                }
                msg = obtainMessage(what, cell);
                break;
            default:
                break;
            }

            if (msg != null)
                sendMessage(msg);
        }

        /**
         * Works as a toggle. If a task of kind 3 is already running, it is stopped and the state
         * is reported. Otherwise a new download starts into the private cache.
         */
        public void download(CellStoreModel.CellDescriptor cell) {
            if ( null == cell ) {
                return;
            }

            if (cell.getTask((byte) 3) != null) {
                // Drops queued messages whose obj is this cell, so stale progress cannot overwrite
                // the final state posted below.
                removeCallbacksAndMessages(cell);

                cell.stopTask((byte) 3);
                int id;
                // A stopped task is still shown as finished if its downloadState had already
                // reached 3.
                if (cell.downloadState == 3) {
                    id = 101;
                } else {
                    id = 102;
                }
                Message msg = obtainMessage(id, cell);
                sendMessage(msg);
            } else {
                // A progress-0 message goes first, so the button shows the downloading state
                // before the task reports anything.
                sendMessage(obtainMessage(103, 0, 0, cell));
                // The cache file name is built from EmojiInitializer.md5 of the url plus an
                // extension from SkinResources.extArray, so the same url always maps to the same
                // file.
                cell.path = PathManager.getInstance().getPrivateCachePath(
                        new String(EmojiInitializer.md5(cell.url)) + SkinResources.extArray[8]);
                cell.startTask((byte) 3, this);
            }
        }
    }
}
