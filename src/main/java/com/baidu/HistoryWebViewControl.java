/*
 * Keeps a tab's navigation as an ordered list of history entries, each holding one web view with
 * its own back/forward list, and makes back, forward and offset navigation cross from one entry's
 * list into the next. The two nested subclasses divert some loads into a hidden preload view; when
 * that view reports it is ready, it is appended as a new entry after all forward entries are
 * dropped. Views that are dropped or replaced go into a recycle queue, which is drained at most 20
 * at a time after a page load finishes. Many requests are parked in a single pending-action slot
 * that runs when a switch installs a new view, and a newer request overwrites an older one.
 * saveState and restoreState write and read each entry's bundle, an active flag per entry and the
 * current index.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.browser.sailor.platform.eventcenter.args.BdWebPageEventArgs;
import com.baidu.browser.sailor.webkit.BdWebHistoryItem;
import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.webkit.sdk.VideoPlayerFactory;
import com.baidu.webkit.sdk.WebBackForwardList;
import com.baidu.webkit.sdk.WebHistoryItem;
import com.baidu.webkit.sdk.WebKitFactory;
import com.baidu.webkit.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

public class HistoryWebViewControl extends BaseWebViewControl {
    private static final String TAG = "ys";
    
    /**
     * Bundle keys used together: saveState writes all three and restoreState reads them back by
     * the same names.
     */
    private static final String STATE_KEY_BUNDLES = "STATE_KEY_BUNDLES";
    private static final String STATE_KEY_ACTIVE_STATE = "STATE_KEY_ACTIVE_STATE";
    private static final String STATE_KEY_CUR_INDEX = "STATE_KEY_CUR_INDEX";
    
    /**
     * What a suspended entry keeps after its view is destroyed. suspendEntry fills all three
     * fields, restoreState fills only the bundle for inactive entries, and restoreEntry clears the
     * whole object once the view is rebuilt.
     */
    public static class SavedState{
        public WebViewUserData savedUserData;//UserData
        public Bundle bundleState;//bundle数据
        public HistoryList savedHistory;//WebHistoryList保存原始结构
    }
    
    /**
     * One slot in the entries list. A non-null webView means the entry is live; a null webView
     * means savedState must carry what restoreEntry needs to rebuild it.
     */
    public class HistoryEntry {
        /**
         * Identity stays fixed while trimming and appending shift list positions, so findEntry and
         * removeEntry can still locate the entry.
         */
        public final UUID entryId = UUID.randomUUID(); /* 唯一标识，不能重复*/
        public BdWebView webView; /* 该记录的webview，销毁后为null */
        public long lastAccessTime; /* 最后访问时间 */
        public SavedState savedState; /* webview销毁前保存的状态 */

        public HistoryEntry() {
            this(null);
        }

        public HistoryEntry(BdWebView view) {
            webView = view;
        }

        @Override
        public String toString() {
            // For a live entry every back/forward item is listed, and the current one is marked
            // with '*'. A destroyed entry only reports its status, access time and saved state.
            StringBuilder builder = new StringBuilder();

            builder.append("WebView   : " + webView);
            if (webView != null) { /* history entry is active */
                builder.append("\n\tStatus  : Active");
                HistoryList navList = webView.getHistoryList();
                builder.append("\n\tBackforward List : " + navList.getSize() + " items");
                builder.append("\n\tCurrent Index    : " + navList.getCurrentIndex());
                for (int i = 0; i < navList.getSize(); ++i) {
                    BdWebHistoryItem w = navList.getItemAt(i);
                    builder.append((i == navList.getCurrentIndex() ? "\n\t* Index : " : "\n\tIndex   : ") + i);
                    builder.append("\n\tUrl     : " + w.getUrl());
                    builder.append("\n\tTitle   : " + w.getTitle());
                }
            } else { /* history entry is destroyed */
                builder.append("\n\tStatus : Destroyed");
            }
            builder.append("\nLV Time  : " + lastAccessTime);
            builder.append("\nSavedData   : " + savedState);
            return builder.toString();
        }
    }
    
    /**
     * Callback used by forEachEntry, which calls it once per entry in list order, current entry
     * included.
     */
    public static interface EntryVisitor {
        void visitEntry(HistoryEntry entry);
    }
    
    /**
     * Detached snapshot of an entry built by buildEntryInfos. It carries the owning control, so a
     * caller comparing access times across controls can call removeEntry on the right one.
     */
    public static class EntryInfo {
        public UUID entryId;
        public HistoryWebViewControl control;
        public long lastAccessTime;
    }

    /** 历史记录队列 */
    private ArrayList<HistoryEntry> entries;
    
    /** 待销毁的记录队列 */
    private Queue<HistoryEntry> recycleQueue;
    
    /** 切换webview时使用的reload标志 */
    private boolean reloadOnSwitch = false;

    private Context context;
    /**
     * Index into entries of the entry on screen. restoreState sets it to -1 until switchToIndex
     * assigns the restored position.
     */
    private int currentIndex; /* 当前界面处在的记录index */
    /**
     * View loading an intercepted URL while hidden. It is not in entries until switchWebView adds
     * it, and releaseCurrentView queues it for destruction instead.
     */
    protected BdWebView preloadView; /* 后台预加载的webview */
    protected WebViewHost webViewHost;

    /**
     * Bound to the looper of the thread that built the control; used for the delayed animated
     * switch on API 20 and below.
     */
    private Handler handler = new Handler(Looper.myLooper());
    /**
     * Single slot: setPendingAction overwrites it, so only the most recently scheduled request
     * survives until runPendingAction.
     */
    private Runnable pendingAction;
    /**
     * Set when an animated switch starts. While it is set, switchToEntry ignores every request,
     * and goToEntry returns early on API 20 and below.
     */
    boolean animating = false;
    private HistoryListener historyListener;
    private SnapshotView snapshotView;
    /**
     * A view obtainWebView hands out before creating a new one; destroyAll destroys it if nothing
     * claimed it.
     */
    protected BdWebView preparedView;

    /** top controls related */
    private View contentView;
    private int topControlsHeight;
    private boolean topControlsVisible;
    private boolean topControlsLocked;

    /**
     * Starts with a single entry that wraps the host's current view and has lastAccessTime -1
     * (never accessed). The control is registered globally and WebViewFactory is initialized
     * before any entry can create views.
     */
    protected HistoryWebViewControl(Context context, WebViewHost webViewHost) {
        this.context = context;
        this.webViewHost = webViewHost;

        this.entries = new ArrayList<HistoryEntry>(32);
        this.recycleQueue = new LinkedList<HistoryEntry>();
        HistoryEntry entry = new HistoryEntry();
        entry.webView = webViewHost.getWebView();
        entry.lastAccessTime = -1;
        entries.add(entry);
        currentIndex = 0;

        ControlRegistry.getInstance().register(this);
        WebViewFactory.init(context);
    }

    /**
     * URL plus optional extras. loadUrlInNewWebView reads the lifecycle and presearch tags from
     * the extras and copies all extras into the new view's user data.
     */
    public static class LoadParams {
        private String url;
        private Bundle extras;

        public LoadParams(String aUrl, Bundle aExtras) {
            url = aUrl;
            extras = aExtras;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * 加载相关
     */

    public void loadUrl(String url) {
        // The interception hook decides first. The base version returns false, so the URL loads in
        // the current view; the subclasses return true after starting the load in a new view,
        // which skips this load.
        LoadParams params = new LoadParams(url, null);
        if (!shouldInterceptLoad(getCurrentWebView(), params)) { /* 判断能否加载 */
            getCurrentWebView().loadUrl(url);
        }
    }

    public void loadUrlWithHeaders(String url, Map<String, String> headers) {
        LoadParams params = new LoadParams(url, null);
        // Same as loadUrl, but the headers also reach the hook, where a missing Referer is added
        // before the new view loads.
        if (!shouldInterceptLoadWithHeaders(getCurrentWebView(), params, headers)) { /* 判断能否加载 */
            getCurrentWebView().loadUrl(url, headers);
        }
    }

    /**
     * Returning true tells loadUrl that the request was handled elsewhere and the current view
     * must not load it.
     */
    protected boolean shouldInterceptLoad(BdWebView aView, LoadParams aParams) {
        return false;
    }

    protected boolean shouldInterceptLoadWithHeaders(BdWebView aView, LoadParams aParams,
            Map<String, String> headers) {
        return false;
    }

    public void loadUrlLater(String aUrl) {
        // Stored only; it runs on the next runPendingAction and replaces any action still waiting.
        setPendingAction(new LoadUrlAction(this, aUrl));
    }

    private void setPendingAction(Runnable action) {
        pendingAction = action;
    }

    /**
     * The slot is cleared after run returns, not before, so a second call does nothing until
     * something new is scheduled.
     */
    final void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    public void dispatchEvent(PageEvent aEvent, String aParams) {
        setPendingAction(new DispatchEventAction(this, aEvent, aParams));
    }

    public void addJsInterface(Object aObject, String aName) {
        setPendingAction(new AddJsInterfaceAction(this, aObject, aName));
    }

    public void openUrlInNewView(String aUrl) {
        setPendingAction(new OpenUrlAction(this, aUrl));
    }

    public void setVideoPlayerFactory(VideoPlayerFactory factory) {
        setPendingAction(new SetVideoPlayerFactoryAction(this, factory));
    }

    /**
     * Order matters here. stopAndRelease first queues the preload view; every entry except the
     * host's own view is queued and destroyed; the pending slot then gets DestroyAllAction; and
     * the list is reset to a single entry around the host view. The host view itself is never
     * destroyed here.
     */
    public void destroyAll() {
        stopAndRelease();
        for (HistoryEntry entry : entries) {
            if (entry.webView != webViewHost.getWebView()) {
                recycleQueue.offer(entry);
            }
        }
        destroyQueuedEntries();
        setPendingAction(new DestroyAllAction(this));
        entries.clear();
        HistoryEntry entry = new HistoryEntry();
        entry.webView = webViewHost.getWebView();
        entry.lastAccessTime = -1;
        entries.add(entry);
        currentIndex = 0;

        // destroy prepared webview
        if (preparedView != null) {
            preparedView.destroy();
            preparedView = null;
        }

        ControlRegistry.getInstance().unregister(this);
    }

    public void stopAndRelease() {
        // Stops the visible view and queues any hidden preload view, so no preload can take over
        // afterwards.
        getCurrentWebView().stopLoading();
        releaseCurrentView();
    }

    public void setViewState(final WebView.WebViewState aViewState) {
        setPendingAction(new SetViewStateAction(this, aViewState));
    }

    public void setViewType(final WebView.WebViewType type) {
        setPendingAction(new SetViewTypeAction(this, type));
    }

    protected void forEachEntry(EntryVisitor visitor) {
        for (HistoryEntry e : entries) {
            visitor.visitEntry(e);
        }
    }

    public void setHistoryListener(HistoryListener listener) {
        historyListener = listener;
    }

    /**
     * Lifecycle callbacks default to no-ops; the subclasses override some of them to promote the
     * preload view.
     */
    public void onViewReady(BdWebView view) {
    }

    public void onPageStarted(BdWebView view, String url, Bitmap favicon) {
    }

    public void onPageCommitted(BdWebView view, String url) {
    }
    
    public void onPageLoaded(BdWebView view, String url, boolean success) {
    }

    public void onPageLoadDone(BdWebView view, String url) {
        // After a load completes, up to 20 queued entries are destroyed; then a reload runnable is
        // posted on the current view.
        destroyQueuedEntries();
        reloadLater();
    }

    public void onProgressChanged(BdWebView view, int newProgress) {
    }

    public void onFirstPaint(BdWebView view, String url) {
    }

    public void onFirstScreenPaintFinished(BdWebView view, String url) {
    }
    
    public void onWebViewAttached(WebView view) {};
    
    public void onLoadError(BdWebView view, int errorCode, String url, String description) {
    };

    public void onNewHistoryItem(BdWebView view, WebHistoryItem item) {
        // A new item in the current view means navigation branched, so every entry after
        // currentIndex becomes unreachable and is queued. Events from any other view, such as the
        // preload view, are ignored.
        Log.d("helloworld", "onNewHistoryItem");
        if (view != getCurrentWebView()) {
            return;
        }
        trimForwardEntries(currentIndex);
    }
    
    public void onNewHistoryIndex(BdWebView view, int index) {
        BdLog.d(TAG, "BLINK onNewHistoryItem index: " + index);
        if (view != getCurrentWebView()) {
            return;
        }
        // Same trimming as onNewHistoryItem, triggered by an index change in the current view.
        trimForwardEntries(currentIndex);
    }

    public boolean shouldOverrideUrl(BdWebView aView, String url) {
        return false;
    }

    public String getTitle() {
        // While a preload view exists, its title wins because that view is about to become the
        // page; a null title falls back to the current view.
        String titleFromLoadUrl = preloadView != null ? preloadView.getTitle() : null;
        return titleFromLoadUrl != null ? titleFromLoadUrl : getCurrentWebView().getTitle();
    }

    /**
     * Stamps the current entry's access time. A null slot is logged and passed to the onNoEntry
     * hook instead.
     */
    protected void touchCurrentEntry() {
        if (currentIndex >= 0) {
            HistoryEntry entry = entries.get(currentIndex);
            if (entry != null) {
                entry.lastAccessTime = System.currentTimeMillis();
            } else {
                Log.d("BdMultiWebViewControl", "mCurrentEntryIndex = " + currentIndex);
                this.onNoEntry();
            }
        }
    }

    public String getUrl() {
        // Same preference as getTitle: the preload view's URL if it has one, else the current
        // view's.
        String urlFromLoadUrl = preloadView != null ? preloadView.getUrl() : null;
        return urlFromLoadUrl != null ? urlFromLoadUrl : getCurrentWebView().getUrl();
    }

    public String getOriginalUrl() {
        String originalUrlFromLoadUrl = preloadView != null ? preloadView.getOriginalUrl()
                : null;
        return originalUrlFromLoadUrl != null ? originalUrlFromLoadUrl : getCurrentWebView()
                .getOriginalUrl();
    }

    public boolean scheduleGoBack(final int steps) {
        // Each schedule method only stores its action and reports true at once; the request runs
        // on the next runPendingAction, and a later schedule call replaces it.
        setPendingAction(new GoBackAction(this, steps));
        return true;
    }

    public boolean scheduleGoForward(final int steps) {
        setPendingAction(new GoForwardAction(this, steps));
        return true;
    }

    public boolean scheduleReload(final int steps) {
        setPendingAction(new ReloadAction(this, steps));
        return true;
    }

    public boolean scheduleClearHistory(final int steps) {
        setPendingAction(new ClearHistoryAction(this, steps));
        return true;
    }

    public boolean scheduleZoomIn(final int steps) {
        setPendingAction(new ZoomInAction(this, steps));
        return true;
    }

    public boolean scheduleZoomOut(final int steps) {
        setPendingAction(new ZoomOutAction(this, steps));
        return true;
    }

    public boolean scheduleScroll(final int steps) {
        setPendingAction(new ScrollAction(this, steps));
        return true;
    }

    public boolean scheduleSelect(final int steps) {
        setPendingAction(new SelectAction(this, steps));
        return true;
    }

    public boolean scheduleFocus(final int steps) {
        setPendingAction(new FocusAction(this, steps));
        return true;
    }

    /**
     * Walks entries from the current one, spending each entry's remaining steps plus one step to
     * cross into the next entry, where the walk lands on that entry's current item. Example going
     * forward: the current list has size 3 at index 1 (1 step left) and offset is 3, so offset
     * becomes 3-2=1; the next entry has size 2 at index 0 (1 step), and 1>=1 gives true.
     */
    public boolean canGoOffset(int offset) {
        if (offset == 0) {
            return true;
        }

        if (offset > 0) {
            for (int index = currentIndex; index < entries.size(); ++index) {
                HistoryList hist = historyListOf(entries.get(index));
                int count = hist.getSize() - 1 - hist.getCurrentIndex();
                // Clamping keeps an odd size/index pair from giving a negative count, which would
                // make the crossing step add to the offset.
                if (count < 0) {
                    count = 0;
                }
                if (count >= offset) {
                    return true;
                }
                offset -= count + 1;
            }
        } else if (offset < 0) {
            // Backward steps in an entry equal its current index. Example: index 1 with offset -3
            // gives offset -3+2=-1, and the previous entry needs a current index of at least 1.
            for (int index = currentIndex; index >= 0; --index) {
                HistoryList hist = historyListOf(entries.get(index));
                int count = hist.getCurrentIndex();
                if (count >= Math.abs(offset)) {
                    return true;
                }
                offset += count + 1;
            }
        }
        return false;
    }
    
    /**
     * Uses the same walk as canGoOffset but records the target entry and the steps left, then
     * switches entry without animation and moves inside its list. Example: offset -3 and the
     * current list is at index 1, so countDown becomes -1 at the previous entry; if its index is
     * 4, the code switches there and calls goBackOrForward(-1).
     */
    public boolean goToOffset(int offset) {
        if (offset == 0) {
            return true;
        }

        // Drops any hidden preload first, so a later ready event cannot override the move.
        releaseCurrentView();
        int countDown = offset;
        int targetEntry = -1;
        if (offset > 0) {
            int entryIndex = currentIndex;
            while (entryIndex < entries.size()) {
                HistoryList hist = historyListOf(entries.get(entryIndex));
                int count = hist.getSize() - 1 - hist.getCurrentIndex();
                if (count < 0) {
                    count = 0;
                }
                if (count >= countDown) {
                    targetEntry = entryIndex;
                    break;
                } else {
                    /* not enough history in this entry, move on to the next one */
                    ++entryIndex;
                    countDown -= count + 1;
                }
            }
        } else if (offset < 0) {
            int entryIndex = currentIndex;
            while (entryIndex >= 0) {
                int count = historyListOf(entries.get(entryIndex)).getCurrentIndex();
                if (count >= Math.abs(countDown)) {
                    targetEntry = entryIndex;
                    break;
                } else {
                    --entryIndex;
                    countDown += count + 1;
                }
            }
        }
        
        // targetEntry stays -1 when the walk ran past either end, and then nothing is changed.
        if (targetEntry >= 0 && targetEntry <= entries.size() - 1) {
            if (targetEntry != currentIndex) {
                goToEntry(targetEntry, false);
            }
            // A countDown of 0 means the target is the current item of the entry just switched to,
            // so no in-view step is needed.
            if (countDown != 0) {
                getCurrentWebView().goBackOrForward(countDown);
            }
            return true;
        }
        return false;
    }

    public boolean canGoBack() {
        // True if the view's own history, an earlier entry or any enabled feature can go back.
        return getCurrentWebView().canGoBack() || currentIndex > 0 || hasFeatureBack();
    }

    @Override
    public boolean canGoForward() {
        return getCurrentWebView().canGoForward() || currentIndex < entries.size() - 1
                || hasFeatureForward();
    }

    public boolean goBackNavigation() {
        // Order of preference: the view's own back list, then a feature's back handler, then the
        // previous entry. The preload view is released first, so a pending preload cannot replace
        // the page being returned to.
        releaseCurrentView();
        if (getCurrentWebView().canGoBack()) {
            getCurrentWebView().goBack();
        } else if (hasFeatureBack()) {
            goFeatureBack();
        } else if (currentIndex > 0) {
            goToEntry(currentIndex - 1, reloadOnSwitch);
        } else {
            return false;
        }
        return true;
    }
    
    public boolean goBackSkipping() {
        // Unlike goBackNavigation, features are skipped. After moving to the previous entry, all
        // entries ahead of it are queued, so forward cannot return to the page just left.
        releaseCurrentView();
        if (getCurrentWebView().canGoBack()) {
            getCurrentWebView().goBack();
            return true;
        } else if (currentIndex > 0) {
            goToEntry(currentIndex - 1, false);
            trimForwardEntries(currentIndex);
            return true;
        }
        return false;
    }

    public boolean goForwardNavigation() {
        // Mirrors goBackNavigation in the forward direction: in-view history first, then a
        // feature, then the next entry.
        releaseCurrentView();
        if (getCurrentWebView().canGoForward()) {
            getCurrentWebView().goForward();
        } else if (hasFeatureForward()) {
            goFeatureForward();
        } else if (currentIndex < entries.size() - 1) {
            goToEntry(currentIndex + 1, reloadOnSwitch);
        } else {
            return false;
        }
        return true;
    }

    private void switchToIndex(int index) {
        // Used by restoreState: no animation and no reload.
        switchToEntry(index, false, false);
    }

    private void goToEntry(int index, boolean animate) {
        // On API 20 and below, a new switch is refused while a transition is still running.
        if (animating && Build.VERSION.SDK_INT <= 20) {
            return;
        }
        final BdWebView oldWebView = getCurrentWebView();
        switchToEntry(index, animate, reloadOnSwitch);
        final BdWebView newWebView = getCurrentWebView();
        // The listener hears only about switches that actually changed the visible view;
        // switchToEntry may return without switching.
        if (newWebView != oldWebView) {
            if (historyListener != null) {
                historyListener.onWebViewSwapped(oldWebView, newWebView);
            }
        }
    }
    
    /*
     * webview管理
     */
    /* 释放后台预加载的webview */
    private void releaseCurrentView() {
        // The preload view is stopped and detached, then wrapped in a throwaway entry, so
        // destroyQueuedEntries destroys it later instead of destroying it here.
        if (preloadView != null) {
            preloadView.stopLoading();
            webViewHost.detachWebView(preloadView);
            recycleQueue.offer(new HistoryEntry(preloadView));
            preloadView = null;
        }
    }

    public boolean hasPreloadView() {
        return preloadView != null;
    }
    
    protected void switchWebView(BdWebView aNewView, boolean animate) {
        Log.d(TAG, "switch to new webview " + aNewView);
        // Turns an already loaded view into a new entry just after the current one, then switches
        // to it without reload.
        HistoryEntry newEntry = new HistoryEntry();
        Log.d(TAG, "create new history item " + newEntry.entryId);
        newEntry.webView = aNewView;
        newEntry.lastAccessTime = System.currentTimeMillis();

        // Example: with currentIndex 2 and 5 entries, entryIndex 3 is less than 5, so entries 3
        // and 4 are queued; the new entry is then appended at index 3.
        int entryIndex = currentIndex + 1;
        if (entryIndex < entries.size()) {
            /* there is history entry to the forward of current entry, clear them out */
            trimForwardEntries(entryIndex - 1);
        }
        entries.add(newEntry);
        // loadUrlInNewWebView added this view to the host hidden; it is detached here, and
        // switchToEntry adds it back through addWebView.
        webViewHost.detachWebView(newEntry.webView);
        switchToEntry(entryIndex, animate, false);
        // The view was hidden while it loaded; now that it is the current entry, it is shown.
        aNewView.setVisibility(View.VISIBLE);

        if (historyListener != null) {
            historyListener.onWebViewChanged(aNewView);
        }
    }

    /**
     * Recurses through the whole view tree, turning off and dropping the drawing cache of each
     * view before invalidating it.
     */
    final void disableDrawingCache(View v) {
        if (v == null) {
            return;
        }
        v.setWillNotCacheDrawing(true);
        v.destroyDrawingCache();
        v.invalidate();

        if (!(v instanceof ViewGroup)) {
            return;
        }

        ViewGroup vg = (ViewGroup) v;
        final int baseCount = vg.getChildCount();
        for (int i = 0; i < baseCount; ++i) {
            disableDrawingCache(vg.getChildAt(i));
        }
    }

    final void releaseSnapshot() {
        if (snapshotView != null) {
            snapshotView.release();
            snapshotView = null;
        }
    }

    final void clearViewAnimation(View v) {
        if (v != null) {
            // The listener is removed before the animation is cleared, so callbacks from the
            // earlier animation no longer reach it.
            Animation anim = v.getAnimation();
            if (anim != null) {
                anim.setAnimationListener(null);
                v.clearAnimation();
            }
        }
    }

    /** A restored entry not yet shown has no saved list: it counts as empty, as in buildState. */
    private HistoryList historyListOf(HistoryEntry entry) {
        // Uses the live view's list, else the saved list, else an empty merged list, so
        // canGoOffset and goToOffset never get null.
        HistoryList list = entry.webView != null ? entry.webView.getHistoryList()
                : entry.savedState != null ? entry.savedState.savedHistory : null;
        return list != null ? list : HistoryLists.merge(new HistoryList[0], 0);
    }

    /**
     * Linear search by id; returns null when no entry matches.
     */
    private HistoryEntry findEntry(UUID uuid) {
        for (HistoryEntry entry : entries) {
            if (entry.entryId.equals(uuid)) {
                return entry;
            }
        }
        return null;
    }

    public void removeEntry(UUID uuid) {
        // The entry is suspended, not removed: it keeps its slot with its view destroyed and its
        // state saved. An unknown id or the current entry leaves everything unchanged.
        HistoryEntry entry = findEntry(uuid);
        suspendEntry(entry);
    }

    /**
     * 将webview状态数据保存到记录中，然后销毁webview
     */
    private void suspendEntry(HistoryEntry entry) {
        // Nothing to do for a null entry, an entry already suspended, or the entry on screen.
        if (entry == null || entry.webView == null) {
            return;
        } else if (entry == entries.get(currentIndex)) {
            /* should never suspend current view */
            return;
        }

        // Captured before destroy: the bundle for restoreState, the history list so navigation
        // counts still work while the entry is suspended, and the user data.
        entry.savedState = new SavedState();
        entry.savedState.bundleState = new Bundle();
        entry.webView.saveState(entry.savedState.bundleState);
        entry.savedState.savedHistory = entry.webView.getHistoryList();
        entry.savedState.savedUserData = entry.webView.getUserData();

        // The event-center notice goes out while the view is still alive; destroy follows.
        BdSailorPlatform.getEventCenter().sendEvent(15,
                new BdWebPageEventArgs<BdWebView>(entry.webView, this, null));
        entry.webView.destroy();
        entry.webView = null;
        // An access time of -1 marks the entry as not live.
        entry.lastAccessTime = -1;
    }

    private void restoreEntry(HistoryEntry entry) {
        // Rebuilds a suspended entry in a new view from its bundle and user data, then clears
        // savedState so the entry counts as live again. If no state was saved, the new blank view
        // is kept without initWebView.
        Log.d("helloworld", "restoreHistoryEntry for " + entry.entryId);

        if (entry.webView == null) {
            entry.webView = WebViewFactory.createWebView();
        }
        if (entry.savedState == null) {
            Log.e(TAG, "missing state of saved webview");
            return;
        }
        entry.webView.restoreState(entry.savedState.bundleState);
        entry.webView.setUserData(entry.savedState.savedUserData);

        // Cleared so that saveState and buildState read from the live view from now on.
        entry.savedState = null;
        entry.lastAccessTime = System.currentTimeMillis();

        webViewHost.initWebView(entry.webView);
        Log.d("helloworld", "Entry " + entry.entryId + " restored");
    }

    /**删除index之后的记录和view
     * @param index using index to remove forward entries.
     */
    private void trimForwardEntries(int index) {
        // Removes every entry with a position above index, starting from the end, and queues each
        // one for destruction. Example: 5 entries and index 2 remove positions 4 and then 3. A
        // negative index throws.
        if (index < 0) {
            throw new IllegalArgumentException("index can not be negative");
        }
        for (int i = entries.size() - 1; i > index; --i) {
            HistoryEntry tooOld = entries.get(i);
            entries.remove(tooOld);
            recycleQueue.offer(tooOld);
        }
    }

    /**
     * the only place where is real switching two webviews.
     */
    private void switchToEntry(int index, boolean needAnim, boolean reload) {
        // The only place two views are exchanged. Steps in order: guard; top controls off on the
        // outgoing view; rebuild the target if suspended; pause the old view unless the target is
        // the presearch view; resume the new view; make it current; run the pending action; swap
        // the views, animated or not.
        if (animating) {
            /* do not switch while animation still running */
            return;
        } else if (index < 0 || index >= entries.size() || index == currentIndex) {
            return;
        }

        HistoryEntry newHist = entries.get(index);
        if (newHist == null) {
            return;
        }
        // currentIndex is -1 during restoreState, so there is then no outgoing view to pause.
        final BdWebView curWebView = currentIndex >= 0 ? getCurrentWebView() : null;
        if (curWebView != null) {
            curWebView.updateTopControlsState(false, false, false);
        }
        
        // Stamped before a possible restore; restoreEntry stamps it again on success.
        newHist.lastAccessTime = System.currentTimeMillis();
        if (newHist.webView == null) {
            restoreEntry(newHist);
        }

        // do not stop the current webview when the target is the presearch webview
        boolean isStopLoading = true;
        com.baidu.browser.sailor.platform.featurecenter.BaseFeature feature = BdSailorPlatform
                .getFeatureCenter().getFeatureByName("PRESEARCH");
        if (feature != null && feature.isEnable()) {
            BdPreSearchFeature psFeature = (BdPreSearchFeature) feature;
            if (psFeature != null) {
                isStopLoading = !psFeature.isPreSearchView(newHist.webView);
            }
        }
        // isStopLoading is false only when the presearch feature is enabled and the target is its
        // view; then the old view keeps loading and stays unpaused.
        if (isStopLoading && curWebView != null) {
            getCurrentWebView().stopLoading();
            getCurrentWebView().onPause();
            getCurrentWebView().pauseMedia();
        } else {
            BdLog.d(TAG, "don't stop current webview loading beacuse it is presearch webview");
        }
        newHist.webView.onResume();
        newHist.webView.resumeMedia();
        
        if (reload) {
            checkWebKitEngine();
        }
        // Taken before currentIndex changes. Moving to a lower index slides the old view out to
        // the right (+1) and brings the new one in from the left (-1).
        boolean animToLeft = index < currentIndex;
        currentIndex = index;

        webViewHost.setCurrentWebView(newHist.webView);
        // Runs after the new view is current, so queued requests such as loads, history moves or
        // zoom act on the view just shown.
        runPendingAction();

        final View oldWebView = webViewHost.getPreviousView();
        try {
            if (oldWebView != null) {
                SnapshotView snapshot = null;
                if (contentView != null) {
                    snapshot = new SnapshotView(contentView);
                }

                // On API 20 and below, the new view is inserted at the old view's position. With
                // animation, DelayedSwitchTask takes over after 200 ms; otherwise the old view is
                // removed at once.
                if (Build.VERSION.SDK_INT <= 20) {
                    webViewHost.addWebView(newHist.webView, webViewHost.indexOfView(oldWebView));
                    if (needAnim) {
                        animating = true;
                        handler.postDelayed(new DelayedSwitchTask(this, snapshot, oldWebView, animToLeft, newHist), 200);
                    } else {
                        webViewHost.removeView(oldWebView);
                    }
                } else {
                    // On newer API levels the old view slides out, and its removal is parked in
                    // the pending slot, which runPendingAction emptied just above.
                    if (needAnim) {
                        animating = true;
                        if (snapshot != null && oldWebView instanceof BdWebView) {
                            snapshot.capture();
                        }
                        clearViewAnimation(oldWebView);
                        Animation animation = createSlideOutAnimation(animToLeft ? 1f : -1f, 0f);
                        if (animation != null) {
                            setPendingAction(new RemoveOldViewAction(this, oldWebView, snapshot));
                            animation.setAnimationListener(new SlideOutAnimationListener(this));
                            oldWebView.startAnimation(animation);
                        } else { /* no animation available, just remove oldWebView */
                            webViewHost.removeView(oldWebView);
                        }
                    } else { /* no animation requested, just remove oldWebView as well */
                        webViewHost.removeView(oldWebView);
                    }
                }
            }

            // On newer API levels the new view is always added at the end. Both slide animations
            // use the same 200 ms duration and 200 ms start offset, so they move together.
            if (Build.VERSION.SDK_INT > 20) {
                webViewHost.addWebView(newHist.webView, -1);
                if (needAnim) {
                    Animation animation = createSlideInAnimation(animToLeft ? -1f : 1f, 0f);
                    if (animation != null) {
                        animation.setAnimationListener(new SlideInAnimationListener(this, newHist));
                        clearViewAnimation(newHist.webView);
                        newHist.webView.startAnimation(animation);
                    }
                }
            }
        } catch (Exception ex) {
            // A failure during the view swap is only printed, and the top-control setup below
            // still runs.
            ex.printStackTrace();
        }

        // initialize top controls related states
        newHist.webView.setTopControlsHeight(topControlsHeight, topControlsVisible);
        newHist.webView.updateTopControlsState(false, false, false);
    }

    // loadUrl检测
    public static class ClickAwareControl extends HistoryWebViewControl {
        /**
         * Subclass that diverts a load into a new view only when the current view is at its newest
         * history item. Link clicks are diverted too, unless the click is not on a real link or
         * the anchor targets _top.
         */
        public ClickAwareControl(Context context, WebViewHost webViewHost) {
            super(context, webViewHost);
        }
        
        /**
         * Promotes only when the reporting view is the preload view itself; it must be alive and
         * attached. Clearing the field makes getUrl and getTitle fall back to the new current
         * view.
         */
        private void trySwitchToPreloadView(BdWebView view) {
            if (preloadView != null && view == preloadView) {
                Asserts.assertFalse(preloadView.isDestroyed());
                Asserts.assertFalse(webViewHost.isDetached(preloadView));
                switchToWebView(preloadView);
                preloadView = null;
            }
        }
        
        @Override
        public void onViewReady(BdWebView aView) {
            trySwitchToPreloadView(aView);
        }
        
        @Override
        public void onProgressChanged(BdWebView view, int newProgress) {
            // Full progress is taken as the signal that the preload view is ready to show.
            if (newProgress == 100) {
                trySwitchToPreloadView(view);
            }
        }
        
        @Override
        public void onLoadError(BdWebView view, int errorCode, String url, String description) {
            // A failed load is promoted too, so the error page becomes visible instead of staying
            // hidden.
            trySwitchToPreloadView(view);
        }
        
        @Override
        public void onWebViewAttached(WebView aWebView) {
            
        }
        
        @Override
        protected boolean shouldInterceptLoad(BdWebView aView, LoadParams aParams) {
            return shouldInterceptLoadWithHeaders(aView, aParams, null);
        }
        
        @Override
        protected boolean shouldInterceptLoadWithHeaders(BdWebView aView, LoadParams aParams,
                Map<String, String> headers) {
            // A blank view or one with no history loads in place; only its access time is stamped.
            if (TextUtils.isEmpty(aView.getUrl())
                    || aView.copyBackForwardList().getSize() == 0) {
                this.touchCurrentEntry();
                return false;
            }
            
            /* 当前webview存在历史，新建一个webview，来加载新的url */
            WebBackForwardList list = aView.copyBackForwardList();
            // When the view is not at its newest item, it loads in place; new entries branch only
            // from the end of a view's history.
            if (list.getCurrentIndex() != list.getSize() - 1) {
                return false; // 不是最新一页
            }
            
            // 跳转新webview
            return loadUrlInNewWebView(aView, aParams, headers);
        }
        
        @Override
        public void onPageStarted(BdWebView view, String url, Bitmap favicon) {
            // Only the hidden preload view gets the picture listener.
            if (view != preloadView) {
                return;
            }

            preloadView.setPictureListener(new PreloadPictureListener(this));
        }

        @Override
        public boolean shouldOverrideUrl(BdWebView aView, String url) {
            Log.d("helloworld", "shouldOverrideUrlLoading aView = " + aView + " url = " + url);

            // Returning true blocks navigation in views that are neither on screen nor preloading.
            if (aView != getCurrentWebView() && aView != preloadView) {
                return true;
            }
            if (TextUtils.isEmpty(aView.getUrl()) || aView.copyBackForwardList().getSize() == 0) {
                return false;
            }

            // Without click data the navigation did not come from a click, so the view loads it
            // itself.
            PageState clickData = aView.getClickData();
            if (clickData == null) {
                return false;
            }
            String clickLink = clickData.getClickLink();
            boolean needInstant = clickData.needInstant();
            /* release clickData state */
            aView.setClickData(null);

            Log.d("helloworld", "clickData = " + clickData + "clickLink = " + clickLink);
            // Instant clicks are overridden without opening any view.
            if (needInstant) {
                return true;
            }
            if (shouldLoadInCurrentView(clickData.getClickHtml(), clickLink, url)) {
                return false;
            }
            WebBackForwardList list = aView.copyBackForwardList();
            if (list.getCurrentIndex() != list.getSize() - 1) {
                return false;
            }
            return loadUrlInNewWebView(aView, new LoadParams(url, null), null);
        }
        
        /**
         * True (stay in the current view) when the link is null, "undefined", a fragment or
         * javascript. A real link stays only when its anchor has target="_top". Example: "#top"
         * gives true; "/page" inside an anchor with target="_top" gives true, without that
         * attribute false.
         */
        private boolean shouldLoadInCurrentView(String clickHtml, String clickLink, String realUrl) {
            if (clickLink != null && !clickLink.equals("undefined") && !clickLink.startsWith("#")
                    && !clickLink.startsWith("javascript")) {
                String targetPattern = "<a\\s+[^>]*target=\"_top\"";
                
                if (RegexUtils.find(clickHtml, targetPattern)) {
                    BdLog.d("match href top target, use current webview to load. " + targetPattern);
                    return true;
                }
                
                return false;
            }
            return true;
        }
    }
    
    /**
     * Subclass that sends every load from a non-blank view, and every link except the listed
     * prefixes, into a new view. Promotion can also be triggered by another view's event when the
     * preload feature is missing or detects the preload view.
     */
    public static class PreloadControl extends HistoryWebViewControl {
        public PreloadControl(Context context, WebViewHost webViewHost) {
            super(context, webViewHost);
        }
        
        private void trySwitchToPreloadView(BdWebView view) {
            com.baidu.browser.sailor.platform.featurecenter.BaseFeature feature = BdSailorPlatform
                    .getFeatureCenter().getFeatureByName("PRELOADNEXT");
            // Promotes when a preload exists and either the event came from it, no "PRELOADNEXT"
            // feature is registered, or that feature detects the preload view.
            if (preloadView != null
                    && (view == preloadView || feature == null
                            || feature.isFeatureDetected(preloadView))) {
                Asserts.assertFalse(preloadView.isDestroyed());
                Asserts.assertFalse(webViewHost.isDetached(preloadView));
                switchToWebView(preloadView);
                preloadView = null;
            } else {
                BdLog.d(
                        TAG,
                        "not switch to new webview " + preloadView + ", aRequestedView is " + view
                                + ", isPreload: "
                                + (preloadView != null ? feature.isFeatureDetected(preloadView) : false));
            }
        }
        
        @Override
        public void onViewReady(BdWebView aView) {
            trySwitchToPreloadView(aView);
        }
        
        @Override
        public void onProgressChanged(BdWebView view, int newProgress) {
            if (newProgress == 100) {
                trySwitchToPreloadView(view);
            }
        }
        
        @Override
        public void onFirstPaint(BdWebView aView, String url) {
            Log.d("helloworld", "onFirstPaintDid aView = " + aView + " url = " + url);
            // First paint promotes the view earlier than full progress would.
            trySwitchToPreloadView(aView);
        }
        
        @Override
        public void onFirstScreenPaintFinished(BdWebView aView, String url) {
            Log.d("helloworld", "onFirstScreenPaintFinished aView = " + aView + " url = " + url);
        }
        
        @Override
        public void onLoadError(BdWebView view, int errorCode, String url, String description) {
            trySwitchToPreloadView(view);
        }
        
        
        @Override
        protected boolean shouldInterceptLoad(BdWebView aView, LoadParams aParams) {
            return shouldInterceptLoadWithHeaders(aView, aParams, null);
        }
        
        @Override
        protected boolean shouldInterceptLoadWithHeaders(BdWebView aView, LoadParams aParams,
                Map<String, String> headers) {
            // A blank view or one with no history loads in place; otherwise every load goes to a
            // new view, at any history position.
            if (TextUtils.isEmpty(aView.getUrl())
                    || aView.copyBackForwardList().getSize() == 0) {
                this.touchCurrentEntry();
                return false;
            }
            return loadUrlInNewWebView(aView, aParams, headers);
        }

        @Override
        public boolean shouldOverrideUrl(BdWebView aView, String url) {
            Log.d("helloworld", "shouldOverrideUrlLoading aView = " + aView + " url = " + url);

            if (aView != getCurrentWebView() && aView != preloadView) {
                return true;
            }

            if (TextUtils.isEmpty(aView.getUrl()) || aView.copyBackForwardList().getSize() == 0) {
                return false;
            }

            // URLs with the listed prefixes load in the current view instead of opening a new one.
            if (isSpecialUrl(aView, url)) {
                return false;
            }
            return loadUrlInNewWebView(aView, new LoadParams(url, null), null);
        }

        // 这些站点的链接在当前webview中加载
        private boolean isSpecialUrl(BdWebView aView, String url) {
            if (url.startsWith("http://movie.douban.com")
                    || url.startsWith("http://info.3g.qq.com/g/s?aid=")
                    || url.startsWith("http://info.3g.qq.com/g/s?iarea=")) {
                return true;
            }
            return false;
        }
    }
    
    /**
     * Prepares a hidden view, merges extras and a Referer, and starts the load there. Any
     * exception is logged and false is returned, so the caller loads in the current view instead.
     */
    protected boolean loadUrlInNewWebView(BdWebView aView, LoadParams aParams, Map<String, String> headers) {
        try {
            Log.i(TAG, "loadUrlInNewWebView, url = " + aParams.getUrl());
            final String url = aParams.url;
            
            // A feature preload is recognized by the extras' lifecycle tag equal to the PRELOAD
            // name.
            boolean isPreloadFromFeature = aParams.extras != null
                    && TextUtils.equals(BdWebView.LifeCycle.PRELOAD.name(),
                            aParams.extras.getString("WEBVIEW_LIFECIRCLE_TAG"));
            
            // A presearch request carries a value equal to the key string "KEY_PRESEARCH_TAG"
            // itself.
            boolean isPreloadFromPresearch = aParams.extras != null
                    && TextUtils.equals("KEY_PRESEARCH_TAG", aParams.extras.getString("KEY_PRESEARCH_TAG"));
            
            // 如果既是预加载的需求又是PreSearch的，那就不释放了
            if (!isPreloadFromFeature || !isPreloadFromPresearch) {
                webViewHost.prepareNewWebView();
            }
            
            // Only one preload is expected at a time; callers release any earlier one first.
            Asserts.assertNull(preloadView);
            
            // 获取webview
            BdWebView newView = obtainWebView();
            // 新webview加载完成前先隐藏
            newView.setVisibility(View.INVISIBLE);
            // Added to the host at position 0 while invisible; switchWebView later detaches it,
            // re-adds it and shows it.
            webViewHost.addWebView(newView, 0);
            
            // 配置userdata
            if (aParams.extras != null) {
                newView.getUserData().getExtras().putAll(aParams.extras);
            }
            
            // A Referer taken from the source view's URL is added unless the caller set one. A map
            // passed in by the caller is changed in place; a null map is replaced by a new one.
            if (aView != null) {
                Map<String, String> headersTmp = headers;
                if (headersTmp == null) {
                    headersTmp = new HashMap<String, String>();
                }
                if (!headersTmp.containsKey("Referer")) {
                    String refer = aView.getUrl();
                    headersTmp.put("Referer", refer);
                }
                headers = headersTmp;
            }
            
            // 如果是feature请求的，则不需要置位preloadView
            if (!isPreloadFromFeature) {
                preloadView = newView;
            } else {
                newView.getUserData().getExtras().putBoolean("PRELOAD_WEBVIEW_TAG", true);
            }

            if (headers != null) {
                newView.loadUrl(url, headers);
            } else {
                newView.loadUrl(url);
            }
            return true;
        } catch (Exception ex) {
            BdLog.a(ex);
        }
        return false;
    }

    /**
     * Base class with no-op methods. onWebViewChanged follows switchWebView adding an entry;
     * onWebViewSwapped follows goToEntry when the visible view changed.
     */
    public static class HistoryListener {

        public void onWebViewChanged(BdWebView aNewWebView) {
        }

        public void onWebViewSwapped(BdWebView aOldWebView, BdWebView aNewWebView) {
        }
    }

    public void setTopControls(int topControlsHeight, boolean isVisible) {
        // Stored so that switchToEntry and resetWithNewView apply the same values to views shown
        // later.
        this.topControlsHeight = topControlsHeight;
        this.topControlsVisible = isVisible;

        BdWebView activeWebView = getCurrentEntry().webView;
        activeWebView.setTopControlsHeight(topControlsHeight, isVisible);
    }

    /**
     * update top controls state; the state is locked only when all three flags are set
     */
    public void setTopControlsState(boolean aLocked, boolean hasMu, boolean hasHi) {
        topControlsLocked = aLocked && hasMu && hasHi;
        // All three capability flags take the combined value; for example, (true, true, false)
        // sends false, false, false to the view.
        boolean canScroll = topControlsLocked;
        boolean canShow = topControlsLocked;
        boolean canHide = topControlsLocked;

        BdWebView activeWebView = getCurrentEntry().webView;
        activeWebView.updateTopControlsState(canScroll, canShow, canHide);
    }

    /*
     * utility functions
     */
    /* 保存源view当前画面的快照view */
    static class SnapshotView extends View {

        /**
         * View copied into the bitmap. Width and height are read at construction, so onMeasure has
         * a size before the first capture.
         */
        private View sourceView;
        private Bitmap snapshot = null;
        private Canvas snapshotCanvas = null;
        private int snapshotWidth = -1;
        private int snapshotHeight = -1;
        
        public SnapshotView(View source) {
            super(source.getContext());
            sourceView = source;
            snapshotHeight = sourceView.getHeight();
            snapshotWidth = sourceView.getWidth();
        }
        
        /**
         * Does nothing while the source has no size. After a size change the bitmap is reallocated
         * in RGB_565 (no alpha). The source is drawn into the canvas and this view is invalidated,
         * so onDraw shows the copy.
         */
        public void capture() {
            int newHeight = sourceView.getHeight();
            int newWidth = sourceView.getWidth();
            if (newHeight <= 0 || newWidth <= 0) {
                return;
            }
            if (newHeight != snapshotHeight || newWidth != snapshotWidth) {
                release();
                snapshotHeight = newHeight;
                snapshotWidth = newWidth;
                snapshot = Bitmap.createBitmap(snapshotWidth, snapshotHeight, Bitmap.Config.RGB_565);
                snapshotCanvas = new Canvas(snapshot);
            }

            // Also covers a capture after release() nulled both the bitmap and the canvas while
            // the size stayed the same.
            if (snapshot == null || snapshot.isRecycled()) {
                snapshot = Bitmap.createBitmap(snapshotWidth, snapshotHeight, Bitmap.Config.RGB_565);
            }
            if (snapshotCanvas == null) {
                snapshotCanvas = new Canvas(snapshot);
            }
            sourceView.draw(snapshotCanvas);
            invalidate();
        }
        
        public void release() {
            // Recycles the bitmap; onDraw then draws nothing until the next capture.
            if (snapshot != null) {
                snapshot.recycle();
                snapshot = null;
            }
            if (snapshotCanvas != null) {
                snapshotCanvas = null;
            }
        }
        
        @Override
        protected void onDraw(Canvas canvas) {
            if (snapshot != null && !snapshot.isRecycled()) {
                canvas.drawBitmap(snapshot, 0, 0, null);
            }
        }
        
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Always reports the snapshot's size, whatever the parent's measure specs ask for.
            setMeasuredDimension(snapshotWidth, snapshotHeight);
        }
    };
    
    public HistoryEntry getEntry(int index) {
        final int size = entries.size();
        // Returns null for any index outside the list instead of throwing.
        if (index < 0 || index >= size) {
            return null;
        }
        return entries.get(index);
    }

    public HistoryEntry getCurrentEntry() {
        // No bounds check; it relies on currentIndex pointing into entries.
        return entries.get(currentIndex);
    }
    
    @Override
    public BdWebHistoryItem getHistoryItem() {
        HistoryEntry entry = entries.get(currentIndex);
        
        // Logs and returns null if the current slot or its view is missing.
        if (entry == null || getCurrentWebView() == null) {
            BdLog.e("webview " + currentIndex + " is null.");
            return null;
        }
        
        return getCurrentWebView().getHistoryList().getCurrentItem();
    }

    @Override
    public BdWebView getCurrentWebView() {
        return getCurrentEntry().webView;
    }
    
    public HistoryList saveState(Bundle outState) {
        // For each entry, a live view is saved into a new bundle and a suspended one reuses its
        // saved bundle. The parallel flag array tells restoreState which bundles to rebuild as
        // views at once. Returns the merged history.
        final int numberOfEntries = entries.size();
        Bundle[] bundles = new Bundle[numberOfEntries];
        boolean[] states = new boolean[numberOfEntries];
        for (int i = 0; i < numberOfEntries; ++i) {
            HistoryEntry entry = entries.get(i);
            if (entry.webView != null) {
                Bundle bundle = new Bundle();
                entry.webView.saveState(bundle);
                bundles[i] = bundle;
                states[i] = true;
            } else {
                bundles[i] = entry.savedState.bundleState;
                states[i] = false;
            }
        }
        outState.putParcelableArray(STATE_KEY_BUNDLES, bundles);
        outState.putBooleanArray(STATE_KEY_ACTIVE_STATE, states);
        outState.putInt(STATE_KEY_CUR_INDEX, currentIndex);

        return buildState();
    }
    
    /**
     * Collects each entry's list, live or saved, in order and merges them around currentIndex into
     * one flat list.
     */
    public HistoryList buildState() {
        ArrayList<HistoryList> tmpList = new ArrayList<HistoryList>(entries.size());
        for (HistoryEntry entry : entries) {
            if (entry.webView != null) {
                tmpList.add(entry.webView.getHistoryList());
            } else {
                tmpList.add(entry.savedState.savedHistory);
            }
        }
        HistoryList[] states = new HistoryList[tmpList.size()];
        tmpList.toArray(states);
        return HistoryLists.merge(states, currentIndex);
    }
    
    public HistoryList restoreState(Bundle inState) {
        // Returns null when the bundle array is missing or not a Bundle array, leaving entries
        // untouched.
        Parcelable[] parcelables = inState.getParcelableArray(STATE_KEY_BUNDLES);
        if (!(parcelables instanceof Bundle[])) {
            return null;
        }

        Bundle[] bundles = (Bundle[]) parcelables;
        boolean[] states = inState.getBooleanArray(STATE_KEY_ACTIVE_STATE);
        int newIndex = inState.getInt(STATE_KEY_CUR_INDEX);

        // Set before the rebuild, so the action runs when switchToIndex installs the restored
        // view.
        setPendingAction(new RestoreStateAction(this));
        entries.clear();
        // With -1, the index==currentIndex guard in switchToEntry cannot match the restored index,
        // and no outgoing view is paused.
        currentIndex = -1;
        for (int i = 0; i < bundles.length; ++i) {
            Bundle bundle = bundles[i];
            // A null bundle is skipped, so the entries after it move down one position for each
            // bundle skipped.
            if (bundle == null) {
                continue;
            }
            // A missing or short flag array counts as inactive.
            boolean isActive = i < states.length && states[i];
            HistoryEntry entry = new HistoryEntry();
            // Active entries get a restored view now; inactive ones keep only their bundle until
            // restoreEntry rebuilds them on their first switch.
            if (isActive) {
                BdWebView tmpWebView = WebViewFactory.createWebView();
                tmpWebView.restoreState(bundle);
                entry.webView = tmpWebView;
            } else {
                entry.savedState = new SavedState();
                entry.savedState.bundleState = bundle;
            }
            entry.lastAccessTime = System.currentTimeMillis();

            entries.add(entry);
        }
        
        switchToIndex(newIndex);

        return buildState();
    }

    public EntryInfo[] buildEntryInfos() {
        ArrayList<EntryInfo> list = new ArrayList<EntryInfo>(entries.size());
        for (HistoryEntry entry : entries) {
            EntryInfo info = new EntryInfo();
            info.entryId = entry.entryId;
            info.control = this;
            info.lastAccessTime = entry.lastAccessTime;

            list.add(info);
        }

        EntryInfo[] result = new EntryInfo[list.size()];
        list.toArray(result);
        return result;
    }

    public void resetWithNewView() {
        // Requires the current view to be the host's view. The pending action still runs on the
        // old view; then every entry, the old current one included, is queued, and a single entry
        // around a new view replaces the list.
        Asserts.assertSame(getCurrentWebView(), webViewHost.getWebView());

        runPendingAction();
        stopAndRelease();

        webViewHost.detachWebView(getCurrentWebView());

        for (HistoryEntry entry : entries) {
            recycleQueue.offer(entry);
        }

        BdWebView newView = obtainWebView();
        webViewHost.addWebView(newView, 0);
        
        entries.clear();
        HistoryEntry dummyEntry = new HistoryEntry();
        dummyEntry.webView = newView;
        dummyEntry.lastAccessTime = -1;

        entries.add(dummyEntry);
        currentIndex = 0;

        // Reapplies the stored height, visibility and combined lock state only when a content view
        // is set.
        if (contentView != null) {
            newView.setTopControlsHeight(topControlsHeight, topControlsVisible);
            newView.updateTopControlsState(topControlsLocked, topControlsLocked, topControlsLocked);
        }
        webViewHost.setCurrentWebView(newView);
    }

    private BdWebView obtainWebView() {
        // Reuses the prepared view if there is one; otherwise a new view is created and
        // initialized through the host.
        BdWebView result;
        if (preparedView != null) {
            Log.i(TAG, "New WebView has been already prepared and added in view tree");
            result = preparedView;
            preparedView = null;
        } else {
            Log.i(TAG, "No WebView prepared, get new one from the WebView factory");
            result = WebViewFactory.createWebView();
            webViewHost.initWebView(result);
        }
        return result;
    }
    
    private void destroyQueuedEntries() {
        // No queued entry may hold the view on screen.
        for (HistoryEntry queued : recycleQueue) {
            Asserts.assertFalse(queued.webView == getCurrentWebView());
        }

        // Limits the work per call. Example: with 25 queued, 20 are destroyed and 5 wait for the
        // next onPageLoadDone.
        final int maxDestroy = 20;
        int destroyed = 0;
        while (!recycleQueue.isEmpty()) {
            HistoryEntry entry = recycleQueue.poll();
            if (entry != null) {
                destroyEntry(entry);
                ++destroyed;
            }
            if (destroyed >= maxDestroy) {
                Log.i(TAG, "too many entries to destroy, wait for next time");
                break;
            }
        }
    }

    public void destroyEntry(HistoryEntry entry) {
        // Skips entries with no view or with a view already destroyed. The event-center notice is
        // sent first, then the view is stopped, destroyed and dropped.
        if (entry != null && entry.webView != null && !entry.webView.isDestroyed()) {
            BdSailorPlatform.getEventCenter().sendEvent(15,
                    new BdWebPageEventArgs<BdWebView>(entry.webView, this, null));

            entry.webView.stopLoading();
            entry.webView.destroy();
            entry.webView = null;
        }
    }

    protected void reloadLater() {
        // A zero delay still defers the reload until the current callback has returned.
        getCurrentWebView().postDelayed(new ReloadLaterRunnable(this), 0);
    }

    private void checkWebKitEngine() {
        int curEngine = WebKitFactory.getCurEngine();
        boolean coreExist = (curEngine == 1);
        if (!coreExist) {
            return;
        }
    }
    
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Counts live entries only; the hidden preload view is not counted.
     */
    public int countLoadedViews() {
        if (entries == null) {
            return 0;
        }
        int count = 0;
        for (HistoryEntry entry : entries) {
            if (entry.webView != null) {
                ++count;
            }
        }
        return count;
    }
    
    public WebViewHost getWebViewHost() {
        return webViewHost;
    }
    
    /**
     * Hook for touchCurrentEntry finding a null current slot.
     */
    protected void onNoEntry() {
        
    }

    protected void switchToWebView(BdWebView newView) {
        // Switches without animation and logs the elapsed milliseconds.
        long startTime = System.currentTimeMillis();
        switchWebView(newView, false);
        Log.d("helloworld", "time used to switch webview : " + (System.currentTimeMillis() - startTime));
    }
    
    /**
     * True as soon as any enabled feature reports it can go back for this control.
     */
    private boolean hasFeatureBack() {
        com.baidu.browser.sailor.platform.featurecenter.BaseFeature curFeature;
        boolean hasFeatureBack = false;
        for (com.baidu.browser.sailor.platform.featurecenter.BaseFeature feature : BdSailorPlatform
                .getFeatureCenter().getAllFeatures()) {
            curFeature = feature;
            if (curFeature != null && curFeature.isEnable()
                    && curFeature.canGoBack(this)) {
                hasFeatureBack = true;
                break;
            }
        }

        return hasFeatureBack;
    }
    
    /**
     * Offsets are fractions of the view's own size; fromXRatio -1 starts one full width to the
     * left and ends at 0. Duration is 200 ms, with an extra 200 ms start offset on API above 20.
     */
    protected Animation createSlideInAnimation(float fromXRatio, float fromYRatio) {
        Animation result = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXRatio, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, fromYRatio, Animation.RELATIVE_TO_SELF, 0);
        result.setDuration(200);
        if(Build.VERSION.SDK_INT > 20) {
            result.setStartOffset(200);
        }
        return result;
    }

    /**
     * Moves from 0 to the given fraction of the view's size; the timing matches
     * createSlideInAnimation.
     */
    protected Animation createSlideOutAnimation(float toXRatio, float toYRatio) {
        Animation result =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, toXRatio, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, toYRatio);
        result.setDuration(200);
        if(Build.VERSION.SDK_INT > 20) {
            result.setStartOffset(200);
        }
        return result;
    }

}
