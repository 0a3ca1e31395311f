/*
 * Runs a swipe or step driven back/forward transition for a web view by showing two snapshot pages
 * in a pager before navigating. Touches pass through interceptTouch into GestureBackDetector,
 * whose horizontal moves call tryStartGesture. That call, or handleStep for an explicit step, runs
 * prepareWebViewSnapshot, which fills a left and a right SnapshotView slot, either by rendering a
 * history Picture on a worker thread or by posting capture messages to the main-looper handler.
 * updateSnapshot posts MSG_WHAT_SHOW_PAGER once every slot holds a bitmap. webViewPagerState moves
 * from NOT_READY to INIT (and SLIDE), and resetController returns it to NOT_READY and posts the
 * finish message with the step taken.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailorWebBackForwardList;
import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.browser.sailor.feature.webViewpager.ViewPager;
import com.baidu.browser.sailor.util.BdZeusUtil;
import com.baidu.browser.sailor.webkit.BdWebHistoryItem;
import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.webkit.sdk.WebSettings;

/**
 * Registered as the pager's page-change listener, so settling on the neighbouring page is what
 * sets the navigation direction.
 */
public class WebViewPagerController implements ViewPager.OnPageChangeListener {

    public static final String TAG = "wx";

    private GestureListener mGestureListener;
    private GestureBackDetector mGestureDetector;
    /**
     * Bound to the main looper, so work posted from the picture-render thread runs on the UI
     * thread; release() sets it to null.
     */
    Handler mHandler;
    BdSailorWebView mWebView;
    PagerViewGroup mWebViewPager;
    /**
     * Holds the two slots: index 0 shows the left page and index 1 the right page.
     */
    PageList mSnapshotList;
    SnapshotAdapter mSnapshotAdapter;

    private HistoryWebViewControl mWebViewManager;

    /**
     * The codes only need to be distinct from each other; removePendingMessages clears each one by
     * name, so a new code must be added there too.
     */
    static final int MSG_WHAT_SHOW_PAGER = 257;
    static final int MSG_WHAT_START_SCROLL_PAGER = 258;
    static final int MSG_WHAT_PAGER_SCROLL_STATE_CHANGE = 259;
    static final int MSG_WHAT_DO_UPDATE_IMAGE = 260;
    static final int MSG_WHAT_CANCEL_BACKWARD_PAGER = 261;
    static final int MSG_WHAT_WEBVIEW_SNAPSHOT_TIMEOUT = 262;
    static final int MSG_ACTION_PAGER_RESET = 263;
    static final int MSG_WHAT_ANIMATION_START = 264;
    static final int MSG_WHAT_ANIMATION_FINISH = 265;
    static final int MSG_WHAT_PAGE_SELECT_AFTER = 272;

    /**
     * NOT_READY is the idle state; setWebViewPagerState ignores any value outside these three.
     */
    static final int PAGER_STATE_INIT = 0;
    static final int PAGER_STATE_SLIDE = 1;
    static final int PAGER_STATE_NOT_READY = 2;

    private static final int LEFT_PAGE = 0;
    private static final int RIGHT_PAGE = 1;

    /**
     * Slot that holds the current page during a transition: 1 when going back (the older page sits
     * on the left), 0 when going forward, and -1 when idle.
     */
    int activeItemIndex = -1;
    /**
     * pendingSteps is set from pager selection and pendingStep from handleStep or a fling;
     * goBackOrForward prefers pendingSteps, while resetController reports pendingStep first.
     */
    int pendingSteps = 0;
    int pendingStep = 0;

    /**
     * Copy of the last ACTION_DOWN, replayed into the pager the first time SLIDE handles a touch,
     * so the pager sees a complete gesture.
     */
    private MotionEvent lastDownEvent;
    /**
     * Synthetic ACTION_CANCEL sent at most once per gesture to the web view; it is cleared on each
     * ACTION_DOWN.
     */
    private MotionEvent cancelEvent;

    private int webViewPagerState = PAGER_STATE_NOT_READY;
    private int touchSlop;

    private int downX;
    private int downY;
    private boolean gestureBackEnabled;
    /**
     * Cleared when goBackOrForward runs with multiStep set, and set again by onFirstPaint.
     */
    boolean firstPaintDone = false;
    /**
     * True when the neighbouring image comes from a cached live web view rather than from a
     * history item's Picture.
     */
    boolean snapshotFromCache = false;

    public WebViewPagerController(BdSailorWebView webView, HistoryWebViewControl webViewManager) {
        // A null web view returns early and leaves the views, lists and handler null.
        if (null == webView) {
            return;
        }
        mWebView = webView;
        mWebViewManager = webViewManager;

        mSnapshotList = new PageList();
        mSnapshotAdapter = new SnapshotAdapter(mSnapshotList);
        Context context = webView.getContext();
        mWebViewPager = new PagerViewGroup(context, this, webView);
        if (mWebViewPager != null) {
            mWebViewPager.setPageChangeListener(this);
        }
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Paging touch slop; a move must exceed it before GestureBackDetector treats the move as
        // horizontal.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

        // When this is false, interceptTouch and handleStep still run gesture detection but never
        // intercept or start a transition.
        gestureBackEnabled = DelayedTaskRunner.isSupported() && BdZeusUtil.isWebkitLoaded();
        // Page picture caching is turned on only when the gesture feature is on and the page cache
        // setting is enabled.
        boolean cachePagePic = gestureBackEnabled && WebSettings.getPageCacheEnabled();
        if (mWebView != null) {
            BdWebView curWebView = mWebView.getCurrentWebView();
            curWebView.setCachePictureEnabled(cachePagePic);
        }

        mGestureListener = new GestureListener();
        mGestureDetector = new GestureBackDetector(context, mGestureListener);
        BdLog.d(WebViewPagerFeature.LOG_TAG, " gestureBackForward enable = " + gestureBackEnabled);
        mHandler = new PagerMessageHandler(this, Looper.getMainLooper());
    }

    /**
     * Stores a captured or rendered bitmap in slot index; the thread check shows callers may be
     * off the main thread. A null bitmap cancels the transition: off the main thread
     * MSG_WHAT_CANCEL_BACKWARD_PAGER is posted at the front of the queue, and on the main thread
     * goBackOrForward(false) runs at once, so any pending step is taken and the controller resets.
     */
    void updateSnapshot(Bitmap bitmap, int index) {
        if (null != mSnapshotList && mHandler != null) {
            SnapshotView item = mSnapshotList.getPage(index);
            if (null != item) {
                item.setSnapshot(bitmap);
                if (null == bitmap) {
                    if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_WHAT_CANCEL_BACKWARD_PAGER));
                    } else {
                        goBackOrForward(false);
                    }
                }

            }
            BdLog.d(WebViewPagerFeature.LOG_TAG, " snapShot finish index " + index);
            int count = mSnapshotList.getPageCount();
            // Shows the pager only when every slot has an image. For example, if the render thread
            // fills the left slot first, the right slot is still empty and the method returns; the
            // second call finds both filled and posts MSG_WHAT_SHOW_PAGER.
            for (int i = 0; i < count; i++) {
                SnapshotView snapshot = mSnapshotList.getPage(i);
                if (!snapshot.hasSnapshot()) {
                    return;
                }
            }
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_WHAT_SHOW_PAGER));
        } else {
            // After release() no slot can take ownership of the bitmap, so it is recycled here to
            // free its memory.
            if (bitmap != null) {
                BdLog.d(WebViewPagerFeature.LOG_TAG, " release mReadyBitmap on updateBitmap");
                bitmap.recycle();
            }
        }
    }

    /**
     * Each call starts a new thread; the task receives this controller, the target slot and the
     * history item's visible title-bar height.
     */
    private void renderPictureAsync(final Picture picture, int index, int titleBarHeight) {
        PictureRenderTask task = new PictureRenderTask(this, picture, titleBarHeight, index);
        new Thread(task).start();
    }

    /**
     * Capturing is deferred: the slot index travels as arg1 and the web view as obj, and the work
     * happens when the main-looper handler processes MSG_WHAT_DO_UPDATE_IMAGE.
     */
    private void requestCapture(BdWebView webView, int index) {
        mHandler
                .sendMessage(mHandler.obtainMessage(MSG_WHAT_DO_UPDATE_IMAGE, index, 0, webView));
    }

    /**
     * Only the sign of the chosen step matters, and at most one goBack or goForward is issued. For
     * example, with pendingStep -1 from a fling and pendingSteps +1 from pager selection,
     * pendingSteps wins and the view goes forward.
     */
    final void goBackOrForward(boolean multiStep) {
        int step = 0;
        if (0 != pendingSteps) {
            step = pendingSteps;
            BdLog.d(WebViewPagerFeature.LOG_TAG, " Touch goBackOrForward steps = " + pendingSteps);
        } else if (0 != pendingStep) {
            step = pendingStep;
            BdLog.d(WebViewPagerFeature.LOG_TAG, " goBackOrForward steps = " + pendingStep);
        }
        BdLog.d(WebViewPagerFeature.LOG_TAG, " step = " + step);
        if (0 != step) {
            if (multiStep) {
                firstPaintDone = false;
            }
            if (step > 0) {
                // navigating stays true only for the duration of the navigation call, so
                // handleStep re-entered from inside it returns false.
                navigating = true;
                mWebView.goForward();
                navigating = false;
            } else if (step < 0) {
                navigating = true;
                mWebView.goBack();
                navigating = false;
            }
        }
        // With multiStep set the transition state is kept; without it the controller is reset
        // after navigating.
        if (!multiStep) {
            resetController();
        }
    }

    /**
     * Both flags are true for portrait shapes (height greater than width), so a square counts as
     * landscape. For example, a 1080x1920 picture against a 1920x1080 web view returns false, and
     * that snapshot is rejected. A null argument also returns false.
     */
    private boolean isSameOrientation(BdWebView webView, Picture picture) {
        if (null != webView && null != picture) {
            boolean pictureHorizontal = picture.getHeight() > picture.getWidth(); //portrait
            boolean webViewHorizontal = webView.getMeasuredHeight() > webView.getMeasuredWidth();
            if ((pictureHorizontal && webViewHorizontal)
                    || (!pictureHorizontal && !webViewHorizontal)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills both slots for an offset of -1 (back) or +1 (forward), but only while the pager is
     * INVISIBLE, that is, with no transition showing. It returns true once both fills have been
     * requested. It returns false when the history item is missing, the Picture is invalid or has
     * the other orientation, or no live cached web view exists.
     */
    private boolean prepareWebViewSnapshot(final PagerViewGroup webViewPager,
            final int pageOffset) {
        if (null == webViewPager) {
            BdLog.d(WebViewPagerFeature.LOG_TAG, " prepareWebViewSnapshot aWebViewPager == null");
            return false;
        }
        BdSailorWebView webViewEx = webViewPager.getWebView();
        final BdWebView webView = webViewEx.getCurrentWebView();
        if (webView == null || webView.isDestroyed()) {
            BdLog.d(WebViewPagerFeature.LOG_TAG, " prepareWebViewSnapshot webview destoryed");
            return false;
        }
        BdSailorWebBackForwardList list = webViewEx.copyBackForwardList();
        int index = list.getCurrentIndex();
        int state = webViewPager.getVisibility();
        // Before the transition starts, any magnifier shown by the web view's chrome client is
        // hidden.
        if (View.INVISIBLE == state) {
            webView.getWebChromeClient().hideMagnifier(webView, 0, 0);
            // Going back puts the older page in the left slot and the current page in the right
            // slot, so activeItemIndex is 1.
            if (pageOffset < 0 && webViewEx.canGoBack()) {
                BdWebHistoryItem webHistoryItem;
                activeItemIndex = 1;
                snapshotFromCache = false;
                webHistoryItem = list.getItemAtIndex(index - 1);
                if (null == webHistoryItem) {
                    return false;
                }
                // The inner web view can go back only when the previous entry lives in this same
                // web view instance, so that entry's stored Picture is used.
                if (webView.canGoBack()) {
                    //from zeus
                    Picture picture = webHistoryItem.getSnapshot();
                    if (PictureUtils.isValid(picture) && isSameOrientation(webView, picture)) {
                        // Slots must exist, and their old bitmaps must be released, before either
                        // fill starts; otherwise updateSnapshot's all-filled check could pass on
                        // stale images.
                        ensureSnapshotItems();
                        renderPictureAsync(picture, LEFT_PAGE, webHistoryItem.getVisibleTitleHeight());
                        // The current page is always captured fresh rather than taken from
                        // history.
                        requestCapture(webView, RIGHT_PAGE);//update current
                        return true;
                    }

                } else {
                    //zeus no snap shot, from native cache
                    if (null != mWebViewManager) {

                        int nCurrentIndex = mWebViewManager.getCurrentIndex();
                        HistoryWebViewControl.HistoryEntry entry = mWebViewManager
                                .getEntry(nCurrentIndex - 1); //back
                        if (null != entry) {
                            BdWebView backWebView = entry.webView;
                            if (null != backWebView && !backWebView.isDestroyed()) {
                                snapshotFromCache = true;
                                ensureSnapshotItems();
                                requestCapture(backWebView, LEFT_PAGE);
                                requestCapture(webView, RIGHT_PAGE);    //update current
                                return true;
                            }
                        }
                    }
                }
            } else if (pageOffset > 0 && webViewEx.canGoForward()) {
                BdWebHistoryItem webHistoryItem;
                activeItemIndex = 0;
                snapshotFromCache = false;
                webHistoryItem = list.getItemAtIndex(index + 1); //forward
                if (null == webHistoryItem) {
                    return false;
                }
                if (webView.canGoForward()) {
                    //from zeus
                    Picture picture = webHistoryItem.getSnapshot();
                    if (PictureUtils.isValid(picture) && isSameOrientation(webView, picture)) {
                        ensureSnapshotItems();
                        //update forward
                        renderPictureAsync(picture, RIGHT_PAGE, webHistoryItem.getVisibleTitleHeight());
                        requestCapture(webView, LEFT_PAGE); //update current
                        return true;
                    }
                } else {
                    //zeus has no snap shot, from native cache
                    if (null != mWebViewManager) {
                        int nCurrentIndex = mWebViewManager.getCurrentIndex();
                        HistoryWebViewControl.HistoryEntry entry = mWebViewManager
                                .getEntry(nCurrentIndex + 1); //forward
                        if (null != entry) {
                            BdWebView forwardWebView = entry.webView;
                            if (null != forwardWebView && !forwardWebView.isDestroyed()) {
                                snapshotFromCache = true;
                                ensureSnapshotItems();
                                requestCapture(webView, LEFT_PAGE); //update current
                                requestCapture(forwardWebView, RIGHT_PAGE);
                                return true;
                            }
                        }
                    }

                }
            }
        }
        return false;
    }

    final void setPagerVisibility(int visibility) {
        if (null != mWebViewPager) {
            mWebViewPager.setVisibility(visibility);
        }
    }

    /**
     * gestureActive is set once a horizontal move has tried to start a transition in the current
     * touch sequence and is cleared on ACTION_DOWN; multiTouch is set whenever more than one
     * pointer is down.
     */
    private boolean navigating = false;
    private boolean gestureActive = false;
    boolean multiTouch = false;

    /**
     * dx is the horizontal distance from the down point. A rightward swipe (dx > 0) needs
     * canGoBack and maps to pageOffset -1; for example, dx = 120 means back. A leftward swipe
     * needs canGoForward. If the pager is already in INIT the method returns true at once.
     */
    private boolean tryStartGesture(final int dx) {
        int state = getWebViewPagerState();
        if (PAGER_STATE_INIT == state) {
            return true;
        }
        if (null == mWebViewPager) {
            return false;
        }

        BdSailorWebView webViewEx = mWebViewPager.getWebView();
        BdWebView webView = webViewEx.getCurrentWebView();
        if (webView == null || webView.isDestroyed()) {
            BdLog.d(WebViewPagerFeature.LOG_TAG, " onTouchEvent webview destoryed");
            return false;
        }
        int touchMode = webView.getTouchMode();

        // The touch-mode value 6 is compared as-is and must match for a swipe to start.
        if ((0 != dx) && ((dx <= 0) || webViewEx.canGoBack()) && ((dx >= 0) || webViewEx.canGoForward())
                && (PAGER_STATE_NOT_READY == getWebViewPagerState())
                && (6 == touchMode)) {
            final int pageOffset = dx > 0 ? -1 : 1;
            // This is set before preparing, even if the feature is off or preparation fails, so
            // the ACTION_UP handling can post a cancel for a gesture that never reached INIT.
            gestureActive = true;
            if (gestureBackEnabled) {
                boolean result = prepareWebViewSnapshot(mWebViewPager, pageOffset);
                if (result) {
                    // On success the state becomes INIT before the start message is posted, and
                    // page loading stops so the current page does not change under its snapshot.
                    setWebViewPagerState(PAGER_STATE_INIT);
                    webViewEx.stopLoading();
                    BdLog.d(WebViewPagerFeature.LOG_TAG, " prepareWebViewSnapshot ");
                    notifyGoBackOrForwardStart(pageOffset);
                    return true;
                } else {
                    // The state is still NOT_READY here, so this reset only removes a pending
                    // MSG_ACTION_PAGER_RESET.
                    resetController();
                }
            }
        }
        return false;
    }

    /**
     * An unknown value such as 5 leaves the current state unchanged.
     */
    final void setWebViewPagerState(int state) {
        if (PAGER_STATE_NOT_READY == state ||
                PAGER_STATE_INIT == state ||
                PAGER_STATE_SLIDE == state) {
            webViewPagerState = state;
        }
    }

    /**
     * Drops every queued controller message so a late callback from an earlier transition cannot
     * act after a reset or release.
     */
    private void removePendingMessages() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_WHAT_CANCEL_BACKWARD_PAGER);
            mHandler.removeMessages(MSG_WHAT_SHOW_PAGER);
            mHandler.removeMessages(MSG_WHAT_START_SCROLL_PAGER);
            mHandler.removeMessages(MSG_WHAT_PAGER_SCROLL_STATE_CHANGE);
            mHandler.removeMessages(MSG_WHAT_DO_UPDATE_IMAGE);
            mHandler.removeMessages(MSG_WHAT_WEBVIEW_SNAPSHOT_TIMEOUT);
            mHandler.removeMessages(MSG_WHAT_ANIMATION_START);
            mHandler.removeMessages(MSG_WHAT_ANIMATION_FINISH);
            mHandler.removeMessages(MSG_ACTION_PAGER_RESET);
            mHandler.removeMessages(MSG_WHAT_PAGE_SELECT_AFTER);
        }
    }

    /**
     * Creates the two slots on first use and afterwards releases their previous bitmaps, so both
     * slots start empty for each new transition.
     */
    private void ensureSnapshotItems() {
        for (int i = 0; i < 2; i++) {
            SnapshotView snapshot = mSnapshotList.getPage(i);
            if (null == snapshot) {
                snapshot = new SnapshotView(mWebViewPager.getContext());
                mSnapshotList.addPage(snapshot, i);
                BdLog.d(WebViewPagerFeature.LOG_TAG, " makeSnapshotItems index " + i);
            } else {
                snapshot.releaseSnapshot(true);
            }
        }
    }

    /**
     * Renders the web view's current viewport into an RGB_565 bitmap at its measured size. It
     * returns null when the width or height is zero, when drawing throws, or when drawing takes
     * more than 400 ms (that bitmap is recycled).
     */
    Bitmap drawWebView(BdWebView aWebView) {
        Bitmap bitmap = null;
        boolean parentRestored = false;
        try {
            long drawTime = System.currentTimeMillis();
            ViewParent aWebViewParent = aWebView.getParent();
            BdWebView current = mWebView.getCurrentWebView();

            // A cached, detached web view that is not the current one is attached to the host at
            // index 0 so it can draw; the finally block detaches it only when this method attached
            // it.
            if (aWebViewParent == null && null != mWebViewManager && aWebView != current) {
                BdLog.d(WebViewPagerFeature.LOG_TAG, " aWebView parent is null");
                mWebViewManager.getWebViewHost().attachWebView(aWebView, 0);
                parentRestored = true;
            }

            ViewGroup webView = aWebView.getWebView();
            int dstWidth = webView.getMeasuredWidth();
            int dstHeight = webView.getMeasuredHeight();

            if (dstWidth > 0 && dstHeight > 0) {
                bitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                int x = -webView.getScrollX();
                int y = -webView.getScrollY();
                // The scroll offset is undone so the visible area is drawn. For example, with
                // scrollY 150, y is -150 and the canvas shifts up 150; a negative scroll
                // (overscroll) gives a positive y, which is clamped to 0.
                canvas.translate(x, Math.min(0, y));
                webView.draw(canvas);
                drawTime = System.currentTimeMillis() - drawTime;
                BdLog.d(WebViewPagerFeature.LOG_TAG, " draw Bitmap consume = " + drawTime);
                if (drawTime > 400) {
                    bitmap.recycle();
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            if (parentRestored && mWebViewManager != null) {
                mWebViewManager.getWebViewHost().detachWebView(aWebView);   //remove
            }
        }
        return bitmap;
    }

    @Override
    public void onPageSelected(int position) {
        BdLog.d(WebViewPagerFeature.LOG_TAG, " onPageSelected = " + position);
        // Direction comes from where the selected page sits relative to the current page. Going
        // back, activeItemIndex is 1, so selecting 0 gives -1; going forward, activeItemIndex is
        // 0, so selecting 1 gives +1. Reselecting the current page changes nothing.
        if (position != activeItemIndex) {
            pendingSteps = (position < activeItemIndex) ? -1 : 1;
            mHandler.sendMessage(mHandler.obtainMessage(MSG_WHAT_PAGE_SELECT_AFTER));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        BdLog.d(WebViewPagerFeature.LOG_TAG, " onPageScrollStateChanged state = " + state);
        // idle
        if (0 == state) {
            // A safety reset is queued 2000 ms after the pager goes idle; resetController removes
            // it, so it fires only if no reset happened first.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ACTION_PAGER_RESET), 2000);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_WHAT_PAGER_SCROLL_STATE_CHANGE));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        BdLog.d(TAG, " onPageScrolled position = " + position);
    }

    /**
     * Returns true when the pager should consume the event. The detector is fed before the state
     * checks, so down positions and horizontal moves are tracked even while nothing is
     * intercepted. Multi-pointer events, a disabled setting and the synthetic cancel event all
     * return false.
     */
    protected boolean interceptTouch(ViewGroup viewGroup, MotionEvent event) {
        if (viewGroup instanceof PagerViewGroup) {
            int action = event.getAction();
            if (MotionEvent.ACTION_DOWN == action) {
                multiTouch = false;
            }
            int pointerCount = event.getPointerCount();
            if (pointerCount > 1) {
                multiTouch = true;
                return false;
            }
            PagerViewGroup aWebViewPager = (PagerViewGroup) viewGroup;
            if (null != aWebViewPager && null != aWebViewPager.getWebView()) {
                if (null != mWebView && mWebView.getSettings().isGestrueBackForwardEnabled()) {
                    // The synthetic cancel is recognised by identity, so if it arrives here it
                    // neither reaches the detector nor gets intercepted.
                    if (event == cancelEvent) {
                        return false;
                    }
                    mGestureDetector.onTouchEvent(event);
                    if (!gestureBackEnabled) {
                        return false;
                    }

                    int webViewPagerState = getWebViewPagerState();
                    // In INIT the web view receives one ACTION_CANCEL so it drops its own handling
                    // of the gesture, and every later event is consumed until the state changes.
                    if (PAGER_STATE_INIT == webViewPagerState) {
                        if (null == cancelEvent) {
                            cancelEvent = MotionEvent.obtain(event);
                            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                            BdLog.d(WebViewPagerFeature.LOG_TAG, "send cancel = "
                                    + cancelEvent.getAction());
                            mWebView.onTouchEvent(cancelEvent); //send ACTION_CANCEL to current
                        }
                        return true;
                    } else if (PAGER_STATE_SLIDE == webViewPagerState) {
                        BdLog.d(WebViewPagerFeature.LOG_TAG, " mWebViewPager onTouchEvent");
                        // The saved down event is replayed first, and that event counts as
                        // consumed; later events go straight to the pager and return its result.
                        if (null != lastDownEvent) {
                            mWebViewPager.onTouchEvent(lastDownEvent);
                            lastDownEvent = null;
                            return true;    //consumed completely
                        } else {
                            return mWebViewPager.onTouchEvent(event);
                        }
                    } else if (PAGER_STATE_NOT_READY != getWebViewPagerState()) {
                        return true;
                    }
                }
                return false;
            } else {
                BdLog.d(WebViewPagerFeature.LOG_TAG, " onTouchEvent return by null");
                return false;
            }
        }
        return false;
    }

    public void notifyGoBackOrForwardFinish(int code) {
        // The code (the step taken, or 0) travels as arg1 at the front of the queue, ahead of
        // other pending work.
        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_WHAT_ANIMATION_FINISH, code, 0));
    }

    /**
     * Pending messages are removed while the handler reference is still set; after that,
     * updateSnapshot recycles any incoming bitmap instead of storing it.
     */
    public void release() {
        removePendingMessages();
        lastDownEvent = null;
        cancelEvent = null;
        mSnapshotAdapter = null;
        mWebViewPager = null;
        mHandler = null;
        mWebView = null;
        mWebViewManager = null;
        mGestureDetector = null;
        mGestureListener = null;
        if (mSnapshotList != null) {
            mSnapshotList.selectPage(-1);
        }
        mSnapshotList = null;
    }

    /**
     * Starts a transition for an explicit step without a swipe. It returns true when the
     * transition starts or one is already in progress. It returns false when the step is 0, the
     * feature is off, a navigation call is running, or preparation fails; a failure also runs
     * resetController.
     */
    public boolean handleStep(ViewGroup viewGroup, int step) {
        if ((viewGroup instanceof PagerViewGroup) && step != 0) {
            PagerViewGroup aWebViewPager = (PagerViewGroup) viewGroup;
            if (null != aWebViewPager && null != aWebViewPager.getWebView()) {
                if (!gestureBackEnabled) {
                    return false;
                }
                if (navigating) {
                    return false;
                }
                int state = getWebViewPagerState();
                if (PAGER_STATE_NOT_READY != state) {
                    return true;
                }
                multiTouch = false;
                // Loading stops before preparing, so the current page captured for its slot is the
                // one the user sees.
                mWebView.stopLoading();
                boolean find = prepareWebViewSnapshot(aWebViewPager, step);
                if (find) {
                    notifyGoBackOrForwardStart(step);
                    setWebViewPagerState(PAGER_STATE_INIT);
                    // The step is remembered so goBackOrForward and resetController can act on it
                    // when no pager selection occurred.
                    pendingStep = step;
                    BdLog.d(WebViewPagerFeature.LOG_TAG, " prepareWebViewSnapshot ");
                    return true;
                }
            } else {
                BdLog.d(WebViewPagerFeature.LOG_TAG, " onTouchEvent return by null");
                return false;
            }
            resetController();
        }
        return false;
    }

    public void notifyGoBackOrForwardStart(int step) {
        // The start message jumps the queue; a timeout follows after 1000 ms, and
        // removePendingMessages cancels it during a reset.
        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_WHAT_ANIMATION_START, step, 0));
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_WHAT_WEBVIEW_SNAPSHOT_TIMEOUT),
                1000);
    }

    /**
     * The queued safety reset is always removed first. If the state is already NOT_READY nothing
     * else happens, so repeated resets post only one finish message.
     */
    protected void resetController() {
        mHandler.removeMessages(MSG_ACTION_PAGER_RESET);
        if (PAGER_STATE_NOT_READY == getWebViewPagerState()) {
            return;
        }
        BdLog.d(WebViewPagerFeature.LOG_TAG, " controller reset");
        removePendingMessages();
        setPagerVisibility(View.INVISIBLE);
        setWebViewPagerState(PAGER_STATE_NOT_READY);
        mWebViewPager.setAdapter(null);
        mSnapshotList.selectPage(-1);
        activeItemIndex = -1;

        int step = pendingSteps;
        pendingSteps = 0;
        int code = pendingStep;
        // The reported code prefers pendingStep and falls back to pendingSteps. For example,
        // pendingStep 0 with pendingSteps -1 reports -1; both zero reports 0.
        if (0 == code) {
            code = step;
        }
        pendingStep = 0;
        navigating = false;
        multiTouch = false;
        notifyGoBackOrForwardFinish(code);
        BdLog.d(WebViewPagerFeature.LOG_TAG, " controller reset end");
    }

    protected void onFirstPaint(ViewGroup viewGroup) {
        BdLog.d(WebViewPagerFeature.LOG_TAG, " BdWebViewPagerController onFirstPaint = ");
        firstPaintDone = true;
    }

    public SnapshotAdapter getSnapshotAdapter() {
        return mSnapshotAdapter;
    }

    public PagerViewGroup getWebViewPager() {
        return mWebViewPager;
    }

    protected int getWebViewPagerState() {
        return webViewPagerState;
    }

    /**
     * The superclass runs first, so onFling can set pendingStep and report consumption before the
     * ACTION_UP branch checks retEvent.
     */
    class GestureBackDetector extends GestureDetector {

        public GestureBackDetector(Context context, OnGestureListener listener) {
            super(context, listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            boolean retEvent = super.onTouchEvent(ev);

            final float x = ev.getX();
            final float y = ev.getY();
            int horiDiff = (int) (x - downX);
            int vertDiff = (int) (y - downY);
            // Horizontal means half the horizontal distance (integer division) exceeds the
            // vertical distance, and the horizontal distance exceeds the slop. With slop 16: 90
            // across and 40 down gives 45 > 40, which passes; 70 across and 40 down gives 35,
            // which fails.
            final boolean xMoved = Math.abs(horiDiff) / 2 > Math.abs(vertDiff)
                    && Math.abs(horiDiff) > touchSlop;
            if (null == mWebView) {
                return false;
            }
            mWebView.getCurrentWebView();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) ev.getX();
                    downY = (int) ev.getY();
                    // A copy is kept because the same MotionEvent object may be reused after this
                    // call returns.
                    lastDownEvent = MotionEvent.obtain(ev);
                    gestureActive = false;
                    cancelEvent = null;
                    break;
                case MotionEvent.ACTION_UP:
                    // Reached only when no fling consumed the release. In INIT, releasing without
                    // a fling abandons the transition. A gesture that began but never reached INIT
                    // posts a cancel instead, unless more than one pointer was involved.
                    if (!retEvent) {
                        int webViewPagerState = getWebViewPagerState();
                        BdLog.d(WebViewPagerFeature.LOG_TAG, " touch up/cancel getWebViewPagerState = "
                                + webViewPagerState);
                        if (PAGER_STATE_INIT == webViewPagerState) {
                            resetController();//if fling recognized (handled), this is never reached
                        } else if (PAGER_STATE_NOT_READY == webViewPagerState && gestureActive
                                && !multiTouch) {
                            mHandler.sendMessageAtFrontOfQueue(
                                    mHandler.obtainMessage(MSG_WHAT_CANCEL_BACKWARD_PAGER));
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only the first qualifying move in a sequence tries to start a transition,
                    // because tryStartGesture sets gestureActive.
                    if (xMoved && (!gestureActive)) {
                        tryStartGesture(horiDiff);
                    }
                    break;
                default:
                    break;
            }
            return retEvent;
        }
    }

    /**
     * Only onFling affects the controller; the other callbacks log or return false, so they leave
     * detection to the superclass.
     */
    class GestureListener implements GestureDetector.OnGestureListener {

        private GestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            BdLog.d(WebViewPagerFeature.LOG_TAG, " onShowPress ");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            BdLog.d(WebViewPagerFeature.LOG_TAG, " onSingleTapUp ");
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            BdLog.d(WebViewPagerFeature.LOG_TAG, " onLongPress ");
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Direction is taken from the fling's start to its end. For example, x from 100 to 400
            // gives 300, so pendingStep is -1 (back); zero or leftward gives +1. Returning true
            // only in INIT keeps ACTION_UP from resetting an active transition.
            final float x = e1.getX();
            int horiDiff = (int) (e2.getX() - x);
            int webViewPagerState = getWebViewPagerState();
            if (null == mWebView) {
                return false;
            }
            if (gestureActive) {
                if (horiDiff > 0) {
                    pendingStep = -1;
                } else {
                    pendingStep = 1;
                }
                if (PAGER_STATE_INIT == webViewPagerState) {
                    return true;
                }
            }
            return false;
        }

    }

}
