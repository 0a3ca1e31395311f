/*
 * Shows a full-screen, draggable menu panel over the keyboard and styles its MenuBarManager.
 * onCreateViews creates the manager and starts a background logo load, and the constructor then
 * hands it three paints. onPrepare sets padding, text size and the two colour filters; onLayout
 * then positions the panel, calls applyStyle and adds a DraggableRelativeLayout. A tap released
 * outside the panel dismisses the popup, and setDragEnabled switches the manager's display mode
 * and the layout's drag mode. onRelease frees caches, bitmaps and paints and stops the run()
 * repost loop.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.ime.reconstruction.DraggableRelativeLayout;
import com.baidu.util.GraphicsLibrary;

import java.util.List;

public class DraggablePanel extends ArrowPopupBase implements Runnable {
    /**
     * Static, so it is shared by every instance, and onRelease on any instance clears it.
     */
    private static Cache sharedCache;

    protected MenuBarManager panelView;
    protected Paint bitmapPaint = new SystemFontTextPaint();
    protected SystemFontTextPaint textPaint = new SystemFontTextPaint();
    protected Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Bitmap shadowBitmap;
    protected Bitmap backgroundBitmap;
    private byte state = (byte) 1;
    private List<MenuEntry> iconItems;
    private Cache cache;

    protected ColorFilter normalFilter;
    protected ColorFilter pressedFilter;

    private DraggableRelativeLayout draggableLayout;
    private Bitmap tempBitmap;

    /**
     * panelView must already be non-null here, because it is used right after super(container)
     * returns and before this constructor does anything else.
     */
    public DraggablePanel(ImePopupContainer container) {
        super(container);
        panelView.applyTextPaint(bitmapPaint);
        panelView.applyPaint(textPaint);
        panelView.applyStrokePaint(strokePaint);
    }

    /**
     * Static, so the executor task holds no reference to a panel instance.
     */
    private static void releaseResources() {
        MenuLogoCache.getInstance().loadAll();
    }

    @Override
    public final void onCreateViews() {
        // The logo cache load runs on the single background executor, not on the thread that
        // creates the views.
        ThreadPools.getSingleExecutorD().execute(() -> DraggablePanel.releaseResources());
        arrowOffset = 4;
        panelView = new MenuBarManager(imeService);
    }

    /**
     * A null list is a no-op. Null bitmaps and bitmaps that are already recycled are skipped, so
     * recycle() is never called twice on one bitmap.
     */
    private void recycleIcons(List<MenuEntry> iconList) {
        if (iconList != null) {
            for (int i = 0; i < iconList.size(); i++) {
                if (iconList.get(i).getIconBitmap() != null && !iconList.get(i).getIconBitmap().isRecycled()) {
                    iconList.get(i).getIconBitmap().recycle();
                }
            }
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void onRelease() {
        if (sharedCache != null) {
            sharedCache.clean();
            sharedCache = null;
        }
        if (cache != null) {
            cache.clean();
            cache = null;
        }
        if (draggableLayout != null) {
            draggableLayout.onDestory();
        }
        panelView.onClose();
        recycleIcons(this.iconItems);
        this.iconItems = null;
        this.bitmapPaint = null;
        this.textPaint = null;
        this.shadowBitmap = null;
        if (!(this.backgroundBitmap == null || this.backgroundBitmap.isRecycled())) {
            this.backgroundBitmap.recycle();
            this.backgroundBitmap = null;
        }
        if (!(this.tempBitmap == null || this.tempBitmap.isRecycled())) {
            this.tempBitmap.recycle();
            this.tempBitmap = null;
        }
        this.normalFilter = null;
        this.pressedFilter = null;
        // Removing this panel's callbacks ends the 200 ms self-repost loop in run().
        popup.removeCallbacks(DraggablePanel.this);
    }

    @Override
    public void onPrepare() {
        // The padding is also used as the text size in this method and in applyStyle. For example,
        // a scale of 2.0 gives 24 px.
        paddingLeft = (int) (InputCoreManager.getScale() * 12.0f);
        if (GameKeyboardManager.getInstance().isGameKeyboardActive()) {
            // On the game keyboard the padding is raised to at least 9 dp. It is never lowered.
            paddingLeft = Math.max(EmojiInitializer.dip2px(InputCoreManager.getAppContext(), 9.0f), paddingLeft);
        }
        paddingRight = (int) (unitSize * 15.0f);
        popupRect.left = InputCoreManager.keyboardLeft + this.leftOffset;
        popupRect.right = InputCoreManager.keyboardRight - this.rightOffset;
        this.textPaint.setTextSize(paddingLeft);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.bitmapPaint.setTextAlign(Paint.Align.CENTER);
        // A LightingColorFilter with multiply 0 replaces each pixel's RGB with the added colour's
        // RGB and keeps its alpha, so icons drawn with it take a flat unselected or selected tint.
        this.normalFilter = new LightingColorFilter(0, unselectedColor);
        this.pressedFilter = new LightingColorFilter(0, selectedColor);
        if (RomUtil.isSpecialRom() && !BearheadManager.getInstance().isSkipped()) {
            PrefsHolder.prefs.putBoolean(5, true).apply();
        }
    }

    @Override
    public void onLayout() {
        InputCoreManager.imeService.initVirtualHeight();
        // Width is overridden in both branches.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // In the second branch, with no candidates shown and hiding enabled, the panel sits at the
        // keyboard bottom and is as tall as MenuBarManager.getMaxHeight().
        if (MenuBarManager.isCandidateShown() || !MenuBarManager.isHideEnabled()) {
            lp.leftMargin = InputCoreManager.keyboardLeft;
            lp.topMargin = this.panelView.getTopMargin();
            lp.width = InputCoreManager.keyboardRight - InputCoreManager.keyboardLeft;
            lp.bottomMargin = this.panelView.getBottomMargin();
        } else {
            lp.leftMargin = InputCoreManager.keyboardLeft;
            lp.topMargin = InputCoreManager.keyboardBottom - MenuBarManager.getMaxHeight();
            lp.width = InputCoreManager.keyboardRight - InputCoreManager.keyboardLeft;
            lp.bottomMargin = 0;
        }
        // popupRect is derived from the params. For example, with keyboardLeft 0, keyboardRight
        // 1080, keyboardBottom 1800 and bottomMargin 0, the rect is 0 to 1080 wide and ends at
        // 1800.
        popupRect.left = lp.leftMargin;
        popupRect.top = lp.topMargin;
        popupRect.right = popupRect.left + lp.width;
        popupRect.bottom = InputCoreManager.keyboardBottom - lp.bottomMargin;
        // applyStyle reads normalFilter and pressedFilter, so onPrepare must run before this, or
        // null filters are applied.
        applyStyle();
        // A new layout is created and added on each call to this method.
        draggableLayout = new DraggableRelativeLayout(InputCoreManager.getAppContext(), this.panelView);
        popup.addView(draggableLayout, lp);
    }

    @Override
    public final int measureBodyHeight(int deviceWidth) {
        return 0;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (MenuBarManager.isHideEnabled()) {
            // dims the area behind the panel (0x66000000)
            canvas.drawColor(1711276032);
        }
    }

    @Override
    protected boolean isLazyColorEnabled() {
        return true;
    }

    @Override
    protected void onPointerDown(MotionEvent ev) {
    }

    @Override
    protected void onPointerMove(MotionEvent ev) {
    }

    @Override
    protected final void onDownAt(int x, int y) {
    }

    @Override
    protected final void onMoveAt(int x, int y) {
    }

    @Override
    protected void onUpAt(int x, int y) {
        // A release outside the panel rectangle closes the whole popup. A release inside it is
        // left to the panel views.
        if (!popupRect.contains(x, y)) {
            InputCoreManager.popupContainer.dismiss();
        }
    }

    @Override
    protected void onPointerUp(MotionEvent event) {
    }

    protected final void applyStyle() {
        this.bitmapPaint.setColor(unselectedColor);
        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setFilterBitmap(true);
        this.textPaint.setTextSize(paddingLeft);
        this.textPaint.setColor(unselectedColor);
        this.panelView.setBackColor(floatColor);
        if (GameKeyboardManager.getInstance().isGameKeyboardActive()) {
            // & binds tighter than |, so this keeps floatColor's RGB and forces alpha to 0xf2. For
            // example, 0x80123456 becomes 0xf2123456.
            this.panelView.getBackgroundPainter().setBackColor(0xf2000000 | 0xffffff & floatColor);
        } else if (SkinManager.getInstance().hasFixedBackground()) {
            this.panelView.getBackgroundPainter().setBackColor(ImeSettings.nightMode ? GraphicsLibrary.changeToNightMode(-1513240) : -1513240);
        } else {
            this.panelView.getBackgroundPainter().setBackColor(floatColor);
        }
        this.panelView.setUnselectedColor(unselectedColor);
        this.panelView.setSelectedColor(selectedColor);
        this.panelView.setWidth(popupRect.width());
        this.bitmapPaint.setColorFilter(this.normalFilter);
        this.panelView.setStrokeColorFilter(this.pressedFilter);
        this.panelView.setColorFilter(this.normalFilter);
        // >>> 24 takes the alpha byte as a value from 0 to 255. For example, 0x99FFFFFF gives 153.
        this.bitmapPaint.setAlpha(unselectedColor >>> 24);
        // The margin rect is stretched upward by topInset: its top moves up by that amount and its
        // height grows by the same amount.
        this.panelView.setMarginRect(popupRect.left, popupRect.top - InputCoreManager.topInset, popupRect.width(), popupRect.height() + InputCoreManager.topInset);
        this.panelView.setNinePatch(this.pressedButtonPatch);
        this.panelView.refreshLogo();
    }

    @Override
    public boolean isSwipeEnabled() {
        // Despite its name, this method has side effects. It resets the controller unless layout
        // is busy or the game keyboard is active, recycles unused logos, clears the popup handler
        // and sets display mode 0. It always returns true.
        if (!(InputCoreManager.isLayoutBusy() || GameKeyboardManager.getInstance().isGameKeyboardActive())) {
            ImeController.getInstance().resetState();
        }
        MenuLogoCache.getInstance().recycleUnused();
        popup.setPopupHandler((byte) -1);
        MenuBarManager.setDisplayMode((byte) 0);
        if (CandidateBar.isSliding()) {
            imeService.imeController.handleKey(97);
        }
        return true;
    }

    @Override
    public final void run() {
        // The method reposts itself every 200 ms while layoutView is set. The loop stops when
        // layoutView is null or when onRelease removes the callbacks.
        if (this.layoutView != null) {
            popup.postDelayed(this, 200);
        }
    }

    public void setDragEnabled(boolean enabled) {
        // The call is ignored while a drag is in progress. With no layout yet, only the display
        // mode changes: 1 when enabling and 2 when disabling.
        if (draggableLayout == null || !draggableLayout.isDragging()) {
            if (enabled) {
                MenuBarManager.setDisplayMode((byte) 1);
            } else {
                MenuBarManager.setDisplayMode((byte) 2);
            }
            if (draggableLayout != null) {
                draggableLayout.switchDragMode(enabled);
            }
        }
    }
}
