/*
 * Renders one recommended emoji package as a card inside the emoji panel: a thumbnail, a wrapped
 * title, a tip line with an arrow and a download button that shows either a label or a percentage
 * bar. draw() rebuilds the rectangles from the bounds, shifts them by the current finger drag and
 * paints the item picked by category and index from the RecommendManager singleton. The touch
 * methods record which zone is pressed and whether the gesture became a swipe, so onTouchUp either
 * turns the page or calls onTap. Tapping the button starts, cancels or ignores a download
 * according to the item's state, and DownloadListener relays progress through a message handler to
 * the static shared DataListener, which redraws the keyboard or reopens the panel; clean() cuts
 * that link.
 */
package com.baidu;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input_heisha.ImeUserExperienceActivity;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;

import java.util.ArrayList;

/**
 * Draws the detail of one recommended emoji package inside an emoji page,
 * together with its download button, and handles touches on it.
 */
public class EmojiRecommendView {
    /* store current page index */
    private int position;
    /* whether is showing */
    private boolean visible;
    /**
     * Recommendation category passed to the last visible draw(); it selects the item list used by
     * onTap, startDownload, drawDownloadButton and the swipe handling.
     */
    private int category;
    EmojiPanel panel;
    /**
     * Index into the current category's list of the item last drawn; a change of index in draw()
     * resets scrollOffset so a new item never starts half dragged.
     */
    private int currentIndex = 0;
    /* where is the view */
    private Rect bounds;
    /* where the image is drawn */
    private Rect imageRect;
    /* where the title is drawn */
    private Rect titleRect;
    /**
     * Row under the title holding the tip text and, outside category 0, the arrow; a press inside
     * it makes touchZone TOUCH_TIP_VIEW.
     */
    private Rect tipRect;

    /**
     * Filled part of the download button during a download; its width is refilled in
     * drawDownloadButton from the item's progress.
     */
    protected Rect progressRect;
    /* where is download button */
    private Rect downloadButtonRect;
    /**
     * Registry looked up by a key built from url and path, so draw() and onTap() can find a
     * download already running for the item.
     */
    DownloadTaskRegistry downloadManager = DownloadTaskRegistry.getInstance();
    DownloadTask currentTask = null;
    /**
     * Pressed part of the view: -1 for none, or one of the two TOUCH_ constants below. It drives
     * both the pressed colours while drawing and the action taken in onTap.
     */
    private int touchZone;
    /**
     * True when the default skin is active; then the title keeps its fixed colour instead of the
     * panel's unselected colour.
     */
    private boolean useThemeColor;
    private static final int TOUCH_TIP_VIEW = 1;
    private static final int TOUCH_DOWNLOAD_BTN = 2;
    /* how long this view has scroll */
    private int scrollOffset;
    /**
     * Set once a drag passes the thresholds in onTouchMove; while set, no touch zone is recorded
     * and onTouchUp treats the gesture as a swipe.
     */
    private boolean moved;
    private int downX;
    private int downY;
    private int lastTouchX;
    /**
     * Set by clean(); volatile so callbacks delivered later see it and skip any redraw or page
     * change.
     */
    private volatile boolean released;
    /**
     * Static, so only the most recently constructed view receives download callbacks; clean() sets
     * it to null and DownloadListener then skips notifying.
     */
    private static RecommendListener sharedListener;
    private RecommendManager data;
    private DownloadScheduler downloader;

    /**
     * Loaded on first use in drawDownloadButton and reused for later draws.
     */
    protected Drawable downloadOverlay;
    private Rect arrowRect;
    private BitmapDrawable arrowDrawable;

    @SuppressWarnings("deprecation")
	public EmojiRecommendView(Rect r, EmojiPanel c) {
        bounds = new Rect(r);
        useThemeColor = SkinManager.getInstance().isDefaultSkin();
        panel = c;
        layoutRects();
        data = RecommendManager.getInstance();
        Resources res = AppContext.getContext().getResources();
        if (ThemeColors.isBlackSkinAvailable()) {
            Bitmap srcArrow = BitmapFactory.decodeResource(res, ThemeColors
                    .getLayoutResource(5));
            arrowDrawable = new BitmapDrawable(res, srcArrow);
        } else if (!DeviceUtil.isNightMode()) {
            Bitmap srcArrow = BitmapFactory.decodeResource(res, R.drawable.recommend_emoji_arrow);
            arrowDrawable = new BitmapDrawable(res, srcArrow);
        } else {
            Bitmap srcArrow = BitmapFactory.decodeResource(res, ImeLayoutHelper
                    .getUnsetValue(14));
            arrowDrawable = new BitmapDrawable(res, srcArrow);
        }
        released = false;
        sharedListener = new DataListener();
    }

    /**
     * Layout layers in this view.
     */
    private void layoutRects() {
        // Image height is 61.6% of the view height and its left inset 11.1% of the width. Example
        // with bounds 0,0,900,500: verticalPadding 308, horizontalPadding 99, gap h 37.
        int verticalPadding = (int) (bounds.height() * .616);
        int horizontalPadding = (int) (bounds.width() * .111);
        int h = (int) (bounds.width() * .042);
        // Shift binds looser than plus and minus, so top is (height - verticalPadding) / 2 and
        // bottom (height + verticalPadding) / 2, centring the image vertically; with the example
        // this gives 99,96,450,404.
        imageRect = new Rect(bounds.left + horizontalPadding, bounds.height() - verticalPadding >> 1, bounds.left + (bounds.width() >> 1), bounds.height() + verticalPadding >> 1);
        // The vertical offset is the full bounds.top.
        imageRect.offset(0, bounds.top);
        int imageHeight = imageRect.height();
        titleRect = new Rect(imageRect);
        titleRect.offset(imageRect.width() + h, 0);
        // Title spans from the image's right edge plus the gap to the right inset: 900 - 37 - 351
        // - 198 = 314 in the example, so titleRect is 487..801.
        int titleWidth = bounds.width() - h - imageRect.width() - 2 * horizontalPadding;
        titleRect.set(titleRect.left, titleRect.top, titleRect.left + titleWidth, titleRect.bottom);
        // Title takes 30% of the image height (92 of 308 in the example), ending at 188.
        titleRect.bottom = titleRect.top + (int) (0.3f * imageHeight);
        tipRect = new Rect(titleRect);
        tipRect.top = titleRect.bottom;
        int interval = (int) (bounds.width() * .03f);
        // Tip row takes 40% of the image height minus the 3% interval: 188 + 123 - 27 = 284 in the
        // example.
        tipRect.bottom = tipRect.top + (int) (imageHeight * 0.4f) - interval;
        downloadButtonRect = new Rect(tipRect);
        downloadButtonRect.top = tipRect.bottom + interval;
        // The button fills the rest after another interval, so its bottom lines up with the image
        // bottom: 311 + (308 - 92 - 96 - 27) = 404.
        downloadButtonRect.bottom = downloadButtonRect.top + imageHeight - titleRect.height() - tipRect.height() - interval;
        progressRect = new Rect();
    }

    /**
     * Moves the laid out rects by the drag distance; layoutRects() must run first each frame,
     * otherwise the offset would pile up over repeated draws.
     */
    private void applyScroll() {
        imageRect.offset(scrollOffset, 0);
        titleRect.offset(scrollOffset, 0);
        downloadButtonRect.offset(scrollOffset, 0);
        tipRect.offset(scrollOffset, 0);
    }

    /**
     * Draw the view.
     */
    @SuppressWarnings("deprecation")
	public void draw(Canvas canvas, int index, int category, int position, boolean visible) {
        // Visibility is stored even when false, because DataListener.onItemChanged skips redraws
        // while the view is hidden.
        this.visible = visible;
        if (!visible) {
            return;
        }
        this.position = position;
        this.category = category;
        // An empty category list cannot be drawn, so the panel switches to the page kept in the
        // settings instead.
        if (data.getItems(category).size() == 0) {
            showFallback();
            return;
        }
        // Clamps the index into the list: with 3 items an index of 5 becomes 2, and a negative
        // index becomes 0.
        if (index >= data.getItems(category).size()) {
            index = data.getItems(category).size() - 1;
        }
        if (index < 0) {
            index = 0;
        }
        RecommendManager.RecommendItem item = data.getItems(category).get(index);
        if (item == null || item.thumbnail == null) {
            showFallback();
            return;
        }
        item.emoji.refreshState();
        // An item whose emoji is not in state 3 may have a download still running from an earlier
        // draw; its task gets the item's listener again so progress keeps reaching this view.
        if (item.emoji.state != 3) {
            // reattach to a running download, if any
            DownloadTaskRegistry dm = downloadManager;
            currentTask = dm.getTask(dm.makeKey(item.emoji.url, item.emoji.path));
            if (currentTask != null) {
                if (item.listener == null) {
                    item.listener = new DownloadListener(item, this.category, panel.pageDrawer);
                }
                currentTask.addListener(item.listener);
            }
        } else {
            showFallback();
        }
        if (currentIndex != index) {
            scrollOffset = 0;
        }
        currentIndex = index;
        Paint p = new SystemFontTextPaint();
        canvas.clipRect(bounds);
        // Layout is rebuilt every frame before the scroll is applied, since applyScroll only adds
        // to the current positions.
        layoutRects();
        // Apply scroll offset to the layout.
        applyScroll();
        // draw icon.
        canvas.drawBitmap(item.thumbnail, null, imageRect, null);
        // draw texts
        p.setStyle(Paint.Style.FILL);
        p.setTextSize(13.33f * AppContext.getDensity());
        p.setAntiAlias(true);
        p.setColor(0xFF6A7685);
        // Outside the default skin the title follows the panel's colour.
        if (!useThemeColor) {
            p.setColor(panel.unselectedColor);
        }
        panel.drawWrappedText(canvas, item.emoji.name, p, titleRect);
        // draw tips. (click to...)
        if (category == 0) {
            p.setTextSize(11 * AppContext.getDensity());
            drawText(canvas, panel.getString(R.string.def_recommend_click_name), tipRect, p, false);
        } else {
            p.setTextSize(10.67f * AppContext.getDensity());
            if (ThemeColors.isBlackSkinAvailable()) {
                p.setColor(ColorPicker.getDefaultSelectedColor());
            } else if (!DeviceUtil.isNightMode()) {
                p.setColor(0xFF2181D9);
            } else {
                p.setColor(ColorPicker.getDefaultSelectedColor());
            }
            // While the tip is pressed its text and arrow are drawn at half alpha as press
            // feedback.
            if (touchZone == TOUCH_TIP_VIEW) {
                p.setAlpha(127);
                arrowDrawable.setAlpha(127);
            } else {
                arrowDrawable.setAlpha(255);
            }
            p.setTextAlign(Paint.Align.LEFT);
            String tipStr = panel.getString(R.string.sym_recommend_detail_tip);
            drawText(canvas, tipStr, tipRect, p, false);
            p.setTextAlign(Paint.Align.CENTER);
            // draw arrow
            arrowRect = new Rect(tipRect);
            // The arrow sits just right of the measured tip text, 1.4% of the view width away, and
            // is 1.7% of the width wide.
            arrowRect.left = (int) (tipRect.left + p.measureText(tipStr) + bounds.width() * 0.014f);
            arrowRect.right = arrowRect.left + (int) (bounds.width() * 0.017f);
            // Shift binds looser than minus, so this adds (tip height - arrow height) / 2,
            // centring the arrow; with a 500 high view the arrow is 30 high and a 96 high tip
            // moves it down by 33.
            arrowRect.top += tipRect.height() - (int) (bounds.height() * 0.061f) >> 1;
            arrowRect.bottom = arrowRect.top + (int) (bounds.height() * 0.061f);
            arrowDrawable.setBounds(arrowRect);
            arrowDrawable.draw(canvas);
        }
        drawDownloadButton(canvas, p);
    }

    /**
     * Open the emoji page stored in the settings instead of this view.
     */
    private void showFallback() {
        // Marks the page drawer dirty before opening the page stored under the two settings keys,
        // then scrolls to the selection and asks the keyboard view to redraw.
        panel.pageDrawer.dirty = true;
        panel.openPage(AppContext.coreSettings.getInt(2592), AppContext.coreSettings.getInt(2598),
                false);
        panel.pageDrawer.scrollToSelection();
        AppContext.imeService.softKeyboardView.update();
    }

    /**
     * Handle tap event on this view.
     */
    public void onTap() {
        // Only category 2 and 1 open a detail activity from the tip, each with its own code and
        // the package uid; a tip tap in category 0 does nothing.
        if (touchZone == TOUCH_TIP_VIEW) {
            if (category == 2) {
                ActivityLauncher.launchByCode(
                        AppContext.getContext(),
                        (byte) 59,
                        data.getItems(category).get(currentIndex).emoji.uid);
            }
            if (category == 1) {
                ActivityLauncher.launchByCode(
                        AppContext.getContext(),
                        (byte) 77,
                        data.getItems(category).get(currentIndex).emoji.uid);
            }
        } else if (touchZone == TOUCH_DOWNLOAD_BTN) {
            // State 1 ignores taps, state 2 cancels the running download, state 0 starts one; any
            // other state, such as the downloaded state 3, falls through without action.
            if (data.getItems(category).get(currentIndex).state == 1) {
                // do not respond when user tap it
                return;
            } else if (data.getItems(category).get(currentIndex).state == 2) {
                // cancel the running download
                DownloadTaskRegistry dm = DownloadTaskRegistry.getInstance();
                DownloadTask t = dm.getTask(dm.makeKey(
                        data.getItems(category).get(currentIndex).emoji.url,
                        data.getItems(category).get(currentIndex).emoji.path));
                if (t != null) {
                    // The listener is detached before cancel() so that the cancellation does not
                    // report back into this item.
                    t.removeListener(data.getItems(category).get(currentIndex).listener);
                    data.getItems(category).get(currentIndex).listener = null;
                    t.cancel();
                }
                // State and progress go back to 0 even when no task was found, so the button shows
                // its download label again.
                data.getItems(category).get(currentIndex).state = 0;
                data.getItems(category).get(currentIndex).progress = 0;
            } else if (data.getItems(category).get(currentIndex).state == 0) {
                // start to download
                EmojiInitializer.initStorageDirs(AppContext.getContext());
                // Without external storage or without a network the tap only shows a toast and no
                // download begins.
                if (!AppContext.sdcardAvailable) {
                    ToastUtil.show(
                            AppContext.getContext(),
                            R.string.sdcard_removed,
                            Toast.LENGTH_SHORT);
                    return;
                }
                NetworkHelper.updateNetworkState(AppContext.getContext());
                if (AppContext.networkType <= 0) {
                    ToastUtil.show(
                            AppContext.getContext(),
                            AppContext.getContext().getString(R.string.network_nonetwork),
                            Toast.LENGTH_SHORT);
                    return;
                }
                // When consent is needed a consent activity is launched and the download waits for
                // onAgree; startDownload then reads category and currentIndex as they are at that
                // moment.
                if (AppContext.needsUserConsent()) {
                    ActivityLauncher
                            .launchByCode(
                                    AppContext.imeService,
                                    (byte) 37,
                                    "23");
                    // Stored in a static field of the activity, so it replaces any listener set by
                    // an earlier tap.
                    ImeUserExperienceActivity.consentListener = new ImeUserExperienceActivity.ConsentListener() {
                        @Override
                        public void onCancel(byte purposeId) {
                            // no action here
                        }

                        @Override
                        public void onAgree(byte purposeId) {
                            startDownload();
                        }
                    };
                } else {
                    startDownload();
                }
            }
        }
    }

    /**
     * Sets the item to state 2 with 0 progress before starting, so the next draw shows an empty
     * progress bar. An existing task for the same url and path is joined by adding the listener;
     * otherwise category 0 runs a DownloadTask directly without notifications and other categories
     * go through the DownloadScheduler.
     */
    private void startDownload() {
        DownloadTaskRegistry dm = DownloadTaskRegistry.getInstance();
        DownloadTask t = dm.getTask(dm.makeKey(
                data.getItems(category).get(currentIndex).emoji.url,
                data.getItems(category).get(currentIndex).emoji.path));
        if (downloader == null) {
            downloader = DownloadScheduler.getInstance();
        }
        RecommendManager.RecommendItem item = data.getItems(category).get(currentIndex);
        // One listener per item is kept and reused, so repeated taps do not pile up listeners.
        if (item.listener == null) {
            item.listener = new DownloadListener(item, this.category, panel.pageDrawer);
        }
        item.state = 2;
        item.progress = 0;
        if (t == null) {
            if (category == 0) {
                DownloadRequest.Item it = new DownloadRequest.Item(item.emoji.url,
                        item.emoji.path);
                DownloadTask task = new DownloadTask(AppContext.getContext(), it,
                        (byte) 2,
                        item.listener);
                task.setNotificationEnabled(false);
                task.start();
            } else {
                downloader.download(
                        item.emoji, item.listener);
            }
        } else {
            t.addListener(item.listener);
        }
    }

    /**
     * Draw one row of text within a rect. This row will be drawn in the center
     * of the rect.
     * 
     * @param canvas the canvas to draw on
     * @param text the text
     * @param boundsRect the rect
     * @param p the paint
     * @param centre if set, the text will be centered horizontally.
     */
    public void drawText(Canvas canvas, String text, Rect boundsRect, Paint p, boolean centre) {
        // Baseline that centres the font's full height in the rect: with a rect from 0 to 100,
        // fmi.top -40 and fmi.bottom 10, originY = (100 - 10 - 40) / 2 + 40 = 65, so the glyphs
        // span 25..75.
        Paint.FontMetricsInt fmi = p.getFontMetricsInt();
        int originY = boundsRect.top
                + ((boundsRect.bottom - boundsRect.top - fmi.bottom + fmi.top) / 2) - fmi.top;
        int x = boundsRect.left;
        // Centring changes the paint's alignment for later calls too; without centring the text
        // starts at the left edge under whatever alignment the paint already has.
        if (centre) {
            p.setTextAlign(Paint.Align.CENTER);
            x = boundsRect.centerX();
        }
        canvas.drawText(text, x, originY, p);
    }

    /**
     * Check whether data items are reachable.
     * 
     * @return true if recommend items are available
     */
    public static boolean isDataReady() {
        // Static so callers can check before any view exists.
        return RecommendManager.getInstance().hasAny();
    }

    public ArrayList<RecommendManager.RecommendItem> getItems(int category) {
        return data.getItems(category);
    }

    /**
     * Only categories 0, 1 and 2 are counted; any other value, or a null list, yields 0.
     */
    public int getItemCount(int category) {
        if (category == 2 || category == 1
                || category == 0) {
            if (data.getItems(category) == null) {
                return 0;
            } else {
                return data.getItems(category).size();
            }
        }
        return 0;
    }

    public boolean contains(int x, int y) {
        return bounds.contains(x, y);
    }

    /**
     * Update the portion user's touched.
     * 
     * @param x touch point x
     * @param y touch point y
     */
    private void updateTouchZone(int x, int y) {
        // Dragging clears the zone so pressed feedback and a tap action never fire during a swipe.
        if (moved) {
            // when scrolling, never set any touch zone
            touchZone = -1;
            return;
        }
        touchZone = -1;
        if (tipRect.contains(x, y)) {
            touchZone = TOUCH_TIP_VIEW;
        } else if (downloadButtonRect.contains(x, y)) {
            touchZone = TOUCH_DOWNLOAD_BTN;
        }
    }

    /**
     * Handle touchDown event
     * 
     * @param x
     * @param y
     * @return whether used this event
     */
    public boolean onTouchDown(int x, int y) {
        moved = false;
        // Each new press starts with no drag offset and records the start point for the swipe
        // thresholds.
        scrollOffset = 0;
        updateTouchZone(x, y);
        downX = x;
        downY = y;
        lastTouchX = x;
        return true;
    }

    /**
     * Handle touchMove event
     * 
     * @param x
     * @param y
     * @return whether used this event
     */
    public boolean onTouchMove(int x, int y) {
        // The zone follows the finger while it moves, unlike updateTouchZone this ignores the
        // moved flag, so pressed feedback can return while dragging.
        if (tipRect.contains(x, y)) {
            touchZone = TOUCH_TIP_VIEW;
        } else if (downloadButtonRect.contains(x, y)) {
            touchZone = TOUCH_DOWNLOAD_BTN;
        } else {
            touchZone = -1;
        }
        int fixy = 10;
        int fixx = 30;
        // The gesture counts as a swipe after more than 30 px horizontally or 10 px vertically
        // from the press point.
        if (Math.abs(x - downX) > fixx || Math.abs(y - downY) > fixy) {
            moved = true;
        }
        int dx = x - lastTouchX;
        // Adds the step since the last move; the total is held within one view width either way,
        // for example a 900 wide view clamps 1000 to 900.
        scrollOffset += dx;
        if (scrollOffset > bounds.width()) {
            scrollOffset = bounds.width();
        } else if (scrollOffset < -bounds.width()) {
            scrollOffset = -bounds.width();
        }
        lastTouchX = x;
        return true;
    }

    /**
     * Handle touchUp event
     * 
     * @param x
     * @param y
     * @return whether used this event
     */
    public boolean onTouchUp(int x, int y, boolean first, boolean last) {
        // Called with moved set this clears the zone, so a swipe never triggers onTap.
        updateTouchZone(x, y);
        if (moved) {
            // a swipe turns to the previous or next page
            if (scrollOffset > 30 && !first) {
                panel.showPage(category, position - 1, -1, true, false);
                panel.pageDrawer.scrollToSelection();
                if (currentIndex == 0) {
                    scrollOffset = 0;
                }
            } else if (scrollOffset < -30 && !last) {
                // At the last item of the category the offset is reset before moving on, so the
                // card does not stay shifted.
                if (currentIndex == getItemCount(category) - 1) {
                    scrollOffset = 0;
                }
                panel.openPage(category, position + 1, false);
                panel.pageDrawer.scrollToSelection();
            } else {
                scrollOffset = 0;
            }
        } else {
            scrollOffset = 0;
            // A press without a swipe acts as a tap on whichever zone was pressed.
            onTap();
        }
        return true;
    }

    /**
     * Release this view. Download callbacks arriving afterwards are ignored.
     */
    public void clean() {
        // After this the rects and panel are null, so draw and touch methods must not be called
        // again; DownloadListener and DataListener check the shared listener and the released flag
        // instead.
        released = true;
        this.panel = null;
        bounds = null;
        downloadButtonRect = null;
        imageRect = null;
        titleRect = null;
        tipRect = null;
        sharedListener = null;
    }

    /**
     * Draw the download button for this item. If it is downloading, it may have
     * different style with a normal download button.
     * 
     * @param c Canvas
     * @param p Paint
     */
    protected void drawDownloadButton(Canvas c, Paint p) {
        // Normal button colour, a darker one while pressed; black skin and night mode override
        // both with the selected colour.
        p.setColor(0xFF278DEB);
        if (touchZone == TOUCH_DOWNLOAD_BTN) {
            p.setColor(0xFF026DC8);
        }
        if (ThemeColors.isBlackSkinAvailable()) {
            p.setColor(ColorPicker.getDefaultSelectedColor());
        } else if (DeviceUtil.isNightMode()) {
            p.setColor(ColorPicker.getDefaultSelectedColor());
        }
        c.drawRoundRect(new RectF(downloadButtonRect), 3 * AppContext.getDensity(),
                3 * AppContext.getDensity(), p);
        // Outside state 2 the button shows a label, which reads as downloaded in state 3 and as
        // download otherwise.
        if (data.getItems(category).get(currentIndex).state != 2) {
            p.setTextSize(15 * AppContext.getDensity());
            p.setColor(0xFFFFFFFF);
            p.setTextAlign(Paint.Align.CENTER);
            String txt = panel.getString(R.string.emoji_ad_download);
            if (data.getItems(category).get(currentIndex).state == 3) {
                txt = panel.getString(R.string.skin_downloaded);
            }
            drawText(c, txt, downloadButtonRect, p, true);
        } else {
            if (downloadOverlay == null) {
                downloadOverlay = panel.mResources.getDrawable(R.drawable.download_button_fore);
            }
            // The overlay width is the button width times the percentage, multiplied before
            // dividing: 314 wide at 40% gives 125 px.
            progressRect.set(downloadButtonRect.left, downloadButtonRect.top, downloadButtonRect.left
                    + downloadButtonRect.width()
                    * data.getItems(category).get(currentIndex).progress / 100,
                    downloadButtonRect.bottom);
            downloadOverlay.setFilterBitmap(true);
            downloadOverlay.setBounds(progressRect);
            downloadOverlay.draw(c);

            // Percentage text colour depends on black skin, night mode or day mode.
            if (ThemeColors.isBlackSkinAvailable()) {
                p.setColor(ThemeColors.themeColor);
            } else if (DeviceUtil.isNightMode()) {
                p.setColor(0xFF006B77);
            } else {
                p.setColor(0xFF1B61A2);
            }
            p.setTextSize(13.33f * AppContext.getDensity());
            p.setTextAlign(Paint.Align.CENTER);
            drawText(c, data.getItems(category).get(currentIndex).progress + "%",
                    downloadButtonRect, p, true);
        }
    }

    /**
     * Per item download callback that installs the package on the calling thread and forwards the
     * state to the handler, which updates the item and notifies the shared listener.
     */
    public static class DownloadListener implements DownloadItem.StateListener {
        public DownloadListener(RecommendManager.RecommendItem item, int type, EmojiCategoryStrip c) {
            this.item = item;
            this.type = type;
            this.panelController = c;
        }

        public RecommendManager.RecommendItem item;

        public EmojiCategoryStrip panelController;

        /**
         * Recommendation category of the item; it chooses the install call, the list the item
         * leaves on success and how its path is deleted.
         */
        public int type;

        // Delivers download state changes; the shared listener is null once
        // the view has been cleaned.
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                DownloadItem t = (DownloadItem) msg.obj;
                int newState = msg.arg1;
                int type = msg.arg2;
                // On state 3 the item becomes 3 if the emoji reports itself installed, otherwise 0
                // so the button offers download again.
                if (newState == 3) {
                    item.emoji.refreshState();
                    item.state = item.emoji.state == 3
                            ? 3
                            : 0;
                    if (!t.isSuccessful()) {
                        // download failed
                        ToastUtil.show(
                                AppContext.getContext(),
                                item.emoji.name
                                        + AppContext.getContext().getResources().getString(R.string.download_fail),
                                Toast.LENGTH_SHORT);
                        if (sharedListener != null) {
                            sharedListener.onDownloadFinished(
                                    item, false, DownloadListener.this.type);
                        }
                    } else {
                        // A successful download removes the item from its recommendation list and
                        // deletes its path, a single file for category 0 and a directory
                        // otherwise.
                        RecommendManager.getInstance().getItems(type).remove(item);
                        if (type == 0) {
                            FileUtils.delete(item.path);
                        } else {
                            FileUtils.deleteDirectory(item.path);
                        }
                        if (sharedListener != null) {
                            sharedListener.onDownloadFinished(
                                    item, true, DownloadListener.this.type);
                        }
                    }
                } else if (item != null && item.state == 2) {
                    item.progress = t.getProgress();
                    if (sharedListener != null) {
                        sharedListener.onItemChanged(item);
                    }
                }
            }
        };

        @Override
        public void onStateChange(DownloadItem t, int newState) {
            // Installation runs here before posting, so the handler already sees the installed
            // flag; category 1 installs through the versioned package type, category 2 directly,
            // category 0 not at all.
            if (newState == 3) {
                if (t.isSuccessful()) {
                    boolean installed = false;
                    if (type == 1) {
                        installed = ((EmojiPkgFactory.VersionedEmojiPkg) item.emoji).install();
                    } else if (type == 2) {
                        installed = item.emoji.install();
                    }
                    t.setInstalled(installed);
                }
            }
            postState(t, newState, type);
        }

        private void postState(DownloadItem t, int newState, int type) {
            // Message what is 1; the 20 ms delay defers delivery to a later loop pass.
            handler.sendMessageDelayed(handler.obtainMessage(
                    1, newState, type, t), 20);
        }
    }

    public class DataListener implements RecommendListener {
        @Override
        public void onItemChanged(RecommendManager.RecommendItem item) {
            // Redraws only when visible, not released, and the changed item is the one shown at
            // currentIndex, matched by emoji id.
            if (!visible) {
                return;
            }
            if (data.getItems(category) != null && data.getItems(category).size() != 0
                    && currentIndex < data.getItems(category).size()) {
                if (data.getItems(category).get(currentIndex).emoji.id == item.emoji.id && !released) {
                    AppContext.imeService.softKeyboardView.update();
                }
            }
        }

        @Override
        public void onDownloadFinished(RecommendManager.RecommendItem item, boolean success, int category) {
            if (!released) {
                // On success the package manager is marked stale and the drawer dirty, then the
                // panel opens a page past the remaining recommendations.
                if (success) {
                    AppContext.emojiPkgManager.setUpToDate(false);
                    panel.pageDrawer.dirty = true;
                    int page = 0;
                    if (category == 2) {
                        // Category 2 opens the page after the built-in packages plus the remaining
                        // recommendations: 4 built-in and 2 left gives page 6; category 1 uses
                        // remaining count plus 3, category 0 page 0.
                        page = EmojiPkgManager.builtinPackages.length
                                + RecommendManager.getInstance().getItems(category).size();
                    } else if (category == 1) {
                        page = RecommendManager.getInstance().getItems(category).size() + 3;
                    }
                    if (category == 0) {
                        // Category 0 reloads the panel's emoji ids before the page is opened.
                        panel.reloadEmojiIds();
                    }
                    panel.openPage(
                            AppContext.coreSettings.getInt(2592), page, false);
                    panel.pageDrawer.scrollToSelection();
                    AppContext.emojiPkgManager.setChanged(true);
                }
                AppContext.imeService.softKeyboardView.update();
            }
        }
    }

    public interface RecommendListener {
        /**
         * Callback when any <code>RecommendItem</code> state changed. This
         * method mainly used for updating progress change.
         * 
         * @param item the RecommendItem changed
         */
        public void onItemChanged(RecommendManager.RecommendItem item);

        /**
         * Callback when a download task accomplished. This method used to
         * update EmojiView layouts.
         * 
         * @param item downloaded item
         * @param ok whether this download succeeded
         */
        public void onDownloadFinished(RecommendManager.RecommendItem item, boolean ok, int category);
    }
}
