package com.baidu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.input.layout.ciku.cell.CellStoreData;
import com.baidu.input.pub.CellInfo;
import com.baidu.input_heisha.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The cell store view: shows one CellPanel (a CellListPresenter) for the opened request (a
 * category, a list such as hot or latest, or a search), keeping the opened requests as a back
 * stack.
 */
public class CellStoreModel extends RelativeLayout {

    /**
     * A store entry or a request for a list of them. type: 1 a cell, 2 a category, 3 a search,
     * 4 a cell with a word count. state 3: installed in the engine.
     */
    public static class CellDescriptor {
        public int type;
        public int id;
        public int count;
        public String name;
        public String des;
        public String url;
        public String keyword;
        public String path;
        public int state;
        public int downloadState;
        public View downloadButton;
        private DownloadTask task;

        public CellDescriptor(int type, int id, int count, String name, String des, String url) {
            this.type = type;
            this.id = id;
            this.count = count;
            this.name = name;
            this.des = des;
            this.url = url;
        }

        /** A list request: its name, search keyword and address. */
        public static CellDescriptor create(String name, String keyword, String url) {
            CellDescriptor d = new CellDescriptor(keyword != null ? 3 : 2, 0, 0, name, null, url);
            d.keyword = keyword;
            return d;
        }

        public String getKeyword() {
            return keyword;
        }

        /** Reads from the engine whether this cell is installed (state 3). */
        public void refresh() {
            if (type != 1 && type != 4) {
                return;
            }
            state = isInstalled() ? 3 : 0;
        }

        private boolean isInstalled() {
            if (AppContext.inputCore == null || name == null) {
                return false;
            }
            synchronized (AppContext.inputCore) {
                int n = AppContext.inputCore.PlCellCount();
                if (n <= 0) {
                    return false;
                }
                CellInfo[] infos = new CellInfo[n];
                n = AppContext.inputCore.PlCellGetinfo(infos);
                for (int i = 0; i < n; i++) {
                    if (infos[i] != null && name.toString().equals(infos[i].name)) {
                        return true;
                    }
                }
            }
            return false;
        }

        public BaseTask getTask(byte kind) {
            return task != null && !task.isFinished() ? task : null;
        }

        public BaseTask findTask(byte kind) {
            return getTask(kind);
        }

        /** Downloads the cell file (url to path); the listener hears the task's states. */
        public void startTask(byte kind, BaseTask.StateListener listener) {
            if (url == null || path == null) {
                return;
            }
            downloadState = 1;
            task = new DownloadTask(AppContext.getAppContext(), new BatchDownloadRequest.FileInfo(url, path), kind, listener);
            task.setTag(this);
            task.addStateListener(new BaseTask.StateListener() {
                @Override
                public void onStateChange(BaseTask t, int s) {
                    if (s == BaseTask.STATE_FINISHED) {
                        downloadState = t.isSucceeded() ? 3 : 0;
                    }
                }
            });
            task.start();
        }

        public void stopTask(byte kind) {
            // The running download is let go: its result no longer reaches this entry.
            task = null;
        }

        /** Installs the downloaded file into the engine; true when the engine took it. */
        public boolean checkFile() {
            if (path == null || !new File(path).isFile()) {
                return false;
            }
            if (AppContext.inputCore == null) {
                AppContext.initInputCore(AppContext.getAppContext());
            }
            if (AppContext.inputCore == null) {
                return false;
            }
            int result;
            synchronized (AppContext.inputCore) {
                result = AppContext.inputCore.PlCellInstall(path);
            }
            if (result > 0) {
                state = 3;
                new File(path).delete();
                return true;
            }
            return false;
        }
    }

    /** Told when a page of a request arrived (or failed). */
    public interface Listener {
        void onResult(boolean success, CellDescriptor[] headerItems, CellDescriptor[] footerItems,
                CellDescriptor request);
    }

    private final ArrayList<CellPanel> panels = new ArrayList<CellPanel>();
    private CellPanel current;
    private final NetErrorView netErrorView;
    private View.OnClickListener searchListener;
    private Activity activity;
    private CellDescriptor[] cellData;
    private CellDescriptor[] cateData;

    public CellStoreModel(Context context) {
        this(context, true);
    }

    public CellStoreModel(Context context, boolean withLoading) {
        super(context);
        netErrorView = new NetErrorView(context);
        addView(netErrorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setSearchListener(View.OnClickListener listener) {
        searchListener = listener;
    }

    /** Entries handed in by the caller (intent extras): shown for the next opened list. */
    public void setData(CellStoreData[] cells, CellStoreData[] cates) {
        cellData = toDescriptors(cells);
        cateData = toDescriptors(cates);
    }

    private static CellDescriptor[] toDescriptors(CellStoreData[] data) {
        if (data == null) {
            return null;
        }
        ArrayList<CellDescriptor> list = new ArrayList<CellDescriptor>();
        for (CellStoreData d : data) {
            if (d != null) {
                list.add(new CellDescriptor(d.type, d.id, d.count, d.name, d.des, d.url));
            }
        }
        return list.toArray(new CellDescriptor[list.size()]);
    }

    public void open(CellDescriptor request, boolean keepStack, boolean search) {
        setCategory(request, keepStack, search);
    }

    /** Shows the list of request; unless keepStack, earlier pages are dropped. */
    public void setCategory(CellDescriptor request, boolean keepStack, boolean search) {
        if (request == null) {
            return;
        }
        if (!keepStack) {
            clean();
        }
        CellPanel panel = new CellListPresenter(getContext(), request, cellData, cateData, search, netErrorView);
        cellData = null;
        cateData = null;
        show(panel);
        panels.add(panel);
        panel.update();
    }

    private void show(CellPanel panel) {
        if (current != null) {
            removeView(current.getView());
        }
        // The panel inflates its own error hint and button into this view: drop the previous ones.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            int id = getChildAt(i).getId();
            if (id == R.id.err_button || id == R.id.err_hint) {
                removeViewAt(i);
            }
        }
        current = panel;
        panel.onAttach(this);
        addView(panel.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void update() {
        if (current != null) {
            current.update();
        }
    }

    public void refresh() {
        if (current != null) {
            current.refreshCells();
        }
    }

    public void clean() {
        for (CellPanel panel : panels) {
            panel.clean();
        }
        panels.clear();
        if (current != null) {
            removeView(current.getView());
            current = null;
        }
    }

    /** Back to the previous list; false when there is none. */
    public boolean handleBack() {
        if (panels.size() <= 1) {
            return false;
        }
        CellPanel last = panels.remove(panels.size() - 1);
        last.clean();
        show(panels.get(panels.size() - 1));
        current.refreshCells();
        return true;
    }

    public boolean goBack() {
        return handleBack();
    }

    /** Opens the search results of keyword on top of the current list. */
    public void showSearch(String keyword) {
        CellDescriptor base = com.baidu.input.ImeCellManActivity.defaultCellType;
        setCategory(CellDescriptor.create(null, keyword, base == null ? null : base.url), true, true);
    }

    /** Hints while typing: the same search, shown in place of the previous hint. */
    public void hintSearch(String keyword) {
        if (current != null && current.getRequest() != null && current.getRequest().type == 3) {
            handleBack();
        }
        showSearch(keyword);
    }

    /** Drops the search result pages. */
    public void clearSearchResults() {
        while (current != null && current.getRequest() != null && current.getRequest().type == 3
                && handleBack()) {
        }
    }

    public boolean isShowingError() {
        return netErrorView.getVisibility() == View.VISIBLE && current != null
                && current.getView().getVisibility() != View.VISIBLE;
    }

    public boolean hasLoadingAd() {
        return getLoadingAdInfo() != null;
    }

    /** No loading advertisement is kept here. */
    public AdInfo getLoadingAdInfo() {
        return null;
    }

    public NetErrorView getNetErrorView() {
        return netErrorView;
    }
}
