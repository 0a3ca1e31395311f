/*
 * A vertically scrolling panel that stacks a draggable grid of menu entries above a mode selection
 * layout and moves between a collapsed scroll position (minScrollY) and an expanded one
 * (maxScrollY). While the scroll sits within scrollRange above minScrollY, finger moves drag it by
 * a quarter of their travel. Passing the band expands the panel, and releasing inside it collapses
 * the panel. expand, collapse and scrollToBottom set animating and post a message to the handler,
 * which steps scrollStep pixels every 16 ms, snaps to the target and notifies the ModeSelListener.
 * Grid drags reorder candidateList and the model, and onDraw clears hidden regions with a CLEAR
 * paint.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.input.ime.reconstruction.DraggableGridView;
import com.baidu.input.ime.reconstruction.PermissionNotiBar;

import java.util.List;

public class RearrangeableCandidateView extends ModeSelView {
    /**
     * Pixels moved per animation frame, scaled by font size.
     */
    private static final int scrollStep = ((int) (InputCoreManager.getFontSize() * 40.0f));
    private int candBarHeight;
    private Rect candidateRect = new Rect();
    /**
     * While true, onDraw clears everything below the candidate rectangle's top.
     */
    private boolean candidatesHidden = true;
    private Paint dimPaint;
    private ColorMatrix dimMatrix;
    private Paint dividerPaint;
    private DraggableGridView gridView;
    private boolean interceptedTouch = false;
    private Rect screenRect;
    private boolean expanded = false;
    private Rect hideClipRect = new Rect();
    private ModeSelectLayout modeSelView;
    private ModeSelListener modeSelListener;
    private int mTouchSlop;
    /**
     * Collapsed scroll position, recomputed from the mode view's top on each measure, scroll
     * change and touch.
     */
    private int minScrollY = 0;
    private int maxScrollY = 0;
    /**
     * Extra height subtracted from the cleared region's top; set by onFinishScroll.
     */
    private int offset;
    private int currentScrollY = 0;
    /**
     * Height of the drag band above minScrollY; scrolling past it triggers expansion.
     */
    private int scrollRange = ((int) (InputCoreManager.getFontSize() * 30.0f));
    private float lastTouchY;
    /**
     * Set on each move and cleared on release, so onScrollChanged does not snap the view back
     * mid-drag.
     */
    private boolean dragging = false;
    private Paint bitmapPaint;
    /**
     * Blocks touch handling and the scroll snapping in onScrollChanged while the handler is
     * animating.
     */
    private boolean animating = false;
    private Paint backgroundPaint;
    private Rect modeSelRect;
    private Paint clearPaint = new SystemFontTextPaint();
    private List<MenuEntry> candidateList;
    private LinearLayout contentLayout;
    private RelativeLayout gridContainer;
    private PermissionNotiBar notiBar;
    // Scroll animation: 0 expands the mode selection, 1 collapses it, 2 scrolls down to the collapsed position.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Set on every frame so touches stay ignored until the animation reaches its target.
            animating = true;
            // The expanded target is refreshed each frame, so it follows the mode view if its
            // layout changes mid-animation.
            maxScrollY = modeSelView.getTop() - modeSelModel.getExtraOffset();
            switch (msg.what) {
                case 0:
                    modeSelModel.setLogoShown(true);
                    // With a step of 40, a start at 0 and a target of 100, frames go 40, 80, then
                    // 120 is not below 100, so the view snaps to 100 and finishes.
                    if (currentScrollY + scrollStep < maxScrollY) {
                        scrollTo(0, currentScrollY + scrollStep);
                        currentScrollY += scrollStep;
                        handler.sendEmptyMessageDelayed(0, 16);
                        return;
                    }
                    if (modeSelListener != null) {
                        modeSelListener.onExpanded();
                    }
                    candidatesHidden = false;
                    expanded = true;
                    scrollTo(0, maxScrollY);
                    animating = false;
                    StatisticsManager.getInstance().addCount(342);
                    return;
                case 1:
                    modeSelModel.setLogoShown(false);
                    // Steps down until one more step would reach or pass minScrollY, then snaps
                    // exactly onto it.
                    if (currentScrollY - scrollStep > minScrollY) {
                        scrollTo(0, currentScrollY - scrollStep);
                        currentScrollY -= scrollStep;
                        handler.sendEmptyMessageDelayed(1, 16);
                        return;
                    }
                    if (modeSelListener != null) {
                        modeSelListener.onCollapsed();
                    }
                    candidatesHidden = true;
                    expanded = false;
                    scrollTo(0, minScrollY);
                    animating = false;
                    return;
                case 2:
                    // Moves upward in scroll value from below minScrollY, stepping while the next
                    // position stays at or below it.
                    if (currentScrollY + scrollStep <= minScrollY) {
                        scrollTo(0, currentScrollY + scrollStep);
                        currentScrollY += scrollStep;
                        handler.sendEmptyMessageDelayed(2, 16);
                        return;
                    }
                    if (modeSelListener != null) {
                        modeSelListener.onCollapsed();
                    }
                    candidatesHidden = true;
                    expanded = false;
                    scrollTo(0, minScrollY);
                    animating = false;
                    return;
                default:
                    return;
            }
        }
    };

    public interface ModeSelListener {
        void onCollapsed();

        void onExpanded();
    }

    public RearrangeableCandidateView(Context context, MenuBarManager modeSelModel) {
        super(context, modeSelModel);
        this.mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.dimPaint = new SystemFontTextPaint();
        this.dimMatrix = new ColorMatrix();
        // The matrix keeps each channel and subtracts 12 from red, green and blue, darkening
        // whatever dimPaint draws.
        this.dimMatrix.set(new float[]{1.0f, 0.0f, 0.0f, 0.0f, -12.0f, 0.0f, 1.0f, 0.0f, 0.0f, -12.0f, 0.0f, 0.0f, 1.0f, 0.0f, -12.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
        this.dimPaint.setColorFilter(new ColorMatrixColorFilter(this.dimMatrix));
        this.dividerPaint = new SystemFontTextPaint();
        this.dividerPaint.setStrokeWidth(1.0f);
        this.dividerPaint.setStyle(Paint.Style.FILL);
        this.dividerPaint.setColor(-870372032);
        this.bitmapPaint = new SystemFontTextPaint();
        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setFilterBitmap(true);
        ColorMatrix panelMatrix = new ColorMatrix();
        // This matrix adds 10 to each color channel, lightening bitmaps drawn with bitmapPaint.
        panelMatrix.set(new float[]{1.0f, 0.0f, 0.0f, 0.0f, 10.0f, 0.0f, 1.0f, 0.0f, 0.0f, 10.0f, 0.0f, 0.0f, 1.0f, 0.0f, 10.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
        this.bitmapPaint.setColorFilter(new ColorMatrixColorFilter(panelMatrix));
        this.screenRect = new Rect();
        this.modeSelRect = new Rect();
        this.screenRect.set(0, 0, InputCoreManager.keyboardWidth, InputCoreManager.keyboardHeight);
        this.backgroundPaint = new SystemFontTextPaint();
        this.backgroundPaint.setColor(this.modeSelModel.getBackColor());
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.candidateList = this.modeSelModel.getMenuList();
        this.contentLayout = new LinearLayout(context);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.gridContainer = new RelativeLayout(context);
        this.gridView = new DraggableGridView(context, this.modeSelModel);
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.gridContainer.addView(this.gridView);
        // The grid background prefers the model's drawable, then its painter color; any exception
        // falls back to the plain back color.
        try {
            if (this.modeSelModel.backgroundDrawable != null) {
                this.gridContainer.setBackgroundDrawable(this.modeSelModel.backgroundDrawable);
            } else {
                this.gridContainer.setBackgroundColor(this.modeSelModel.getBackgroundPainter().getBackColorValue());
            }
        } catch (Exception e) {
            this.gridContainer.setBackgroundColor(this.modeSelModel.getBackColor());
        }
        this.candBarHeight = InputCoreManager.candBarHeight;
        // The permission bar is added only when permissions are missing, pushed down by the
        // model's extra offset plus base top.
        if (BearheadManager.getInstance().lacksPermissions()) {
            this.notiBar = new PermissionNotiBar(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, this.modeSelModel.getExtraOffset() + this.modeSelModel.getBaseTop(), 0, 0);
            this.gridContainer.addView(this.notiBar, params);
        }
        this.contentLayout.addView(this.gridContainer);
        this.modeSelModel.addScrollListener(this);
        addView(this.contentLayout);
        this.modeSelView = new ModeSelectLayout(context, this, this.modeSelModel);
        // The mode view is as tall as the keyboard plus top bar, less the navigation bar's bottom
        // when mini map is enabled.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, InputCoreManager.keyboardHeight + InputCoreManager.topBarHeight);
        this.contentLayout.addView(this.modeSelView, InputCoreManager.isMiniMapEnabled() ?
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, InputCoreManager.keyboardHeight + InputCoreManager.topBarHeight - NavigationBar.getBottom()) : params);

        this.gridView.setOnRearrangeListener(new RearrangeListener() {
            @Override
            public void onRearrange(int oldIndex, int newIndex) {
                // Moves with either index past the end of the list are ignored.
                if (oldIndex < RearrangeableCandidateView.this.candidateList.size() && newIndex < RearrangeableCandidateView.this.candidateList.size()) {
                    // Remove then insert at newIndex; [A,B,C,D] moving 0 to 2 gives [B,C,D] then
                    // [B,C,A,D].
                    MenuEntry item = RearrangeableCandidateView.this.candidateList.remove(oldIndex);
                    if (oldIndex < newIndex) {
                        RearrangeableCandidateView.this.candidateList.add(newIndex, item);
                    } else {
                        RearrangeableCandidateView.this.candidateList.add(newIndex, item);
                    }
                    RearrangeableCandidateView.this.modeSelModel.setMenuOffset(oldIndex, newIndex);
                    // The candidate bar is only refreshed when the move touches a position before
                    // the header index.
                    if (oldIndex < modeSelModel.getHeaderIndex() || newIndex < modeSelModel.getHeaderIndex()) {
                        InputCoreManager.imeService.candidateView.refreshFacade();
                        InputCoreManager.imeService.candidateView.postInvalidate();
                    }
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int gridHeight;
        int modeHeight;
        if (this.gridView != null) {
            // The grid is measured with this view's own specs so its height feeds the sizes below.
            this.gridView.measure(widthSpec, heightSpec);
        }
        int width = MeasureSpec.getSize(widthSpec);
        modeHeight = this.modeSelView.getMeasuredHeight();
        gridHeight = this.contentLayout.getMeasuredHeight();
        // In display mode one the mode view takes no height and this view is only as tall as the
        // grid plus header.
        if (this.modeSelModel.isDisplayModeOne()) {
            modeHeight = 0;
            gridHeight = this.gridView.getMeasuredHeight() + this.modeSelModel.getHeaderHeight();
        }
        int expandHeight = ((this.gridView.getMeasuredHeight() + this.modeSelModel.getHeaderHeight()) + modeHeight);
        // Only the top of hideClipRect changes later; onDraw moves it with the scroll.
        this.hideClipRect.set(0, this.modeSelModel.getExtraOffset(), MeasureSpec.getSize(widthSpec), gridHeight);
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), gridHeight);
        // Uses getHeight from the previous layout pass, so it lags a size change by one pass.
        this.minScrollY = (this.modeSelView.getTop() + this.modeSelModel.getHeaderHeight()) - getHeight();
        this.candidateRect.set(0, InputCoreManager.topBarHeight, MeasureSpec.getSize(widthSpec), expandHeight);
        // A band at the bottom of the content, getModeSelViewHeight tall, that onDraw fills with
        // the background color.
        this.modeSelRect.set(0, this.contentLayout.getMeasuredHeight() - getModeSelViewHeight(), width, gridHeight);
    }

    @Override
    public void setModeSelFlag(boolean flag) {
        this.modeSelView.showDownloadPanel(flag);
        if (this.gridView != null) {
            this.gridView.onStateChange(flag);
        }
        if (flag) {
            // Showing the download panel resets the scroll to the top.
            scrollTo(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a grid long click the event goes to the children, so an item drag is not taken
        // over as a scroll.
        if (this.gridView.isLongClick()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing custom is drawn while the layout is busy.
        if (!InputCoreManager.isLayoutBusy()) {
            int currentHeight = InputCoreManager.candBarHeight;
            if (currentHeight != this.candBarHeight) {
                this.candBarHeight = currentHeight;
            }
            if (this.candidatesHidden) {
                this.candidateRect.top = 0;
                this.screenRect.top = 0;
                Rect rect = this.screenRect;
                // Scales the header height into screen units; with a screen height of 600, a
                // header of 100 and a candidate rectangle 800 tall, top becomes 600 minus 75,
                // which is 525.
                rect.top = rect.bottom - ((this.modeSelModel.getHeaderHeight() * this.screenRect.height()) / this.candidateRect.height());
                // The cleared area starts one candidate bar below the current scroll, less offset,
                // and runs to the content bottom.
                this.candidateRect.top = getScrollY() + this.candBarHeight - this.offset;
                canvas.clipRect(this.candidateRect.left, this.candidateRect.top, this.candidateRect.right, this.contentLayout.getMeasuredHeight());
                canvas.drawPaint(this.clearPaint);
            }
            if (this.expanded) {
                // When expanded, everything from the scroll position plus extra offset down to the
                // grid height is cleared.
                this.hideClipRect.top = getScrollY() + this.modeSelModel.getExtraOffset();
                canvas.clipRect(this.hideClipRect);
                canvas.drawPaint(this.clearPaint);
            }
            canvas.drawRect(this.modeSelRect, this.backgroundPaint);
            // A pending smart reply flag is consumed once and turns into a scroll to the bottom.
            if (SmartReplyManager.getInstance().getIgnoreInput()) {
                SmartReplyManager.getInstance().setIgnoreInput(false);
                scrollToBottom();
            }
            // A divider line is drawn along the view's top edge.
            canvas.drawLine(this.candidateRect.left, 0.0f, this.candidateRect.right, 0.0f, this.dividerPaint);
            if (this.notiBar != null) {
                // The permission bar's visibility follows the hide setting on every draw.
                if (MenuBarManager.isHideEnabled()) {
                    this.notiBar.setVisibility(View.GONE);
                } else {
                    this.notiBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (!InputCoreManager.isLayoutBusy()) {
            // When not dragging or animating, the scroll is clamped back to minScrollY. With hide
            // enabled it is clamped even during a drag. Otherwise a position above spacingValue is
            // pulled down to it, keeping the scroll between spacingValue and minScrollY.
            this.minScrollY = (this.modeSelView.getTop() + this.modeSelModel.getHeaderHeight()) - getHeight();
            if (getScrollY() > this.minScrollY && !this.dragging && !this.animating) {
                scrollTo(0, this.minScrollY);
            } else if (getScrollY() > this.minScrollY && MenuBarManager.isHideEnabled()) {
                scrollTo(0, this.minScrollY);
            } else if (MenuBarManager.spacingValue < this.minScrollY && !MenuBarManager.isHideEnabled() && t < MenuBarManager.spacingValue) {
                scrollTo(0, MenuBarManager.spacingValue);
            }
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean isOpen() {
        // Always reports closed; open and isClosing are no-ops.
        return false;
    }

    @Override
    public void open() {
    }

    @Override
    public boolean isClosing() {
        return false;
    }

    @Override
    public void setOnModeSelShowListner(ModeSelListener listener) {
        this.modeSelListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Applies the same spacingValue floor after each layout when hiding is disabled.
        if (!MenuBarManager.isHideEnabled() && getScrollY() < MenuBarManager.spacingValue) {
            scrollTo(0, MenuBarManager.spacingValue);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.animating) {
            // All touches are consumed during an animation so a finger cannot interrupt it.
            return true;
        }
        int top = this.modeSelView.getTop();
        this.minScrollY = (top + this.modeSelModel.getHeaderHeight()) - getHeight();
        this.currentScrollY = getScrollY();
        boolean isDealed = false;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            this.dragging = true;
            // The drag band is minScrollY inclusive up to minScrollY plus scrollRange exclusive.
            if (this.currentScrollY >= this.minScrollY && this.currentScrollY < this.minScrollY + this.scrollRange) {
                // Moving the finger up 10 pixels (110 to 100) scrolls 2. Moves under 4 pixels fall
                // back to their sign, plus or minus 1. A zero move gives 0/0, NaN, which casts to
                // 0.
                int delta = (int) ((this.lastTouchY - event.getY()) / 4.0f);
                if (delta == 0) {
                    delta = (int) ((this.lastTouchY - event.getY()) / Math.abs(this.lastTouchY - event.getY()));
                }
                scrollBy(0, delta);
                isDealed = true;
            } else if (this.currentScrollY >= this.minScrollY + this.scrollRange) {
                expand();
                isDealed = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // On release, a position inside the band collapses and one at or beyond its top
            // expands. At or below minScrollY nothing happens here and the event goes to the
            // superclass.
            if (this.currentScrollY <= this.minScrollY || this.currentScrollY >= this.minScrollY + this.scrollRange) {
                if (this.currentScrollY >= this.minScrollY + this.scrollRange) {
                    expand();
                    isDealed = true;
                }
            } else {
                collapse();
                isDealed = true;
            }
            this.dragging = false;
        }
        // Recorded for every action, including down, so the first move measures from the
        // touch-down point.
        this.lastTouchY = event.getY();
        if (!isDealed) {
            // Events not handled here go to the superclass, and its result is kept in
            // interceptedTouch.
            this.interceptedTouch = super.onTouchEvent(event);
            return this.interceptedTouch;
        }
        return true;
    }

    @Override
    public boolean isLongClick() {
        return this.gridView.isLongClick();
    }

    public void setHideCand(boolean state) {
        this.candidatesHidden = state;
    }

    @Override
    public void onDestory() {
        this.gridView.onDestory();
    }

    @Override
    public void update(int index) {
        // Index 0 shows the candidates and any other index hides them, followed by a redraw.
        if (index == 0) {
            this.candidatesHidden = false;
        } else {
            this.candidatesHidden = true;
        }
        invalidate();
    }

    @Override
    public int getModeSelViewHeight() {
        // Display mode one has no mode area; otherwise the header height is excluded.
        if (MenuBarManager.isDisplayModeOne()) {
            return 0;
        }
        return this.modeSelView.getMeasuredHeight() - this.modeSelModel.getHeaderHeight();
    }

    @Override
    public void onFinishScroll() {
        // With hiding enabled, the cleared region in onDraw starts one candidate bar height
        // higher.
        if (MenuBarManager.isHideEnabled()) {
            this.offset = InputCoreManager.candBarHeight;
        } else {
            this.offset = 0;
        }
    }

    public void collapse() {
        // Each trigger sets animating before posting, so touches are ignored at once, not only
        // from the first frame.
        this.animating = true;
        this.modeSelView.setState(0);
        this.handler.sendEmptyMessage(1);
    }

    public void scrollToBottom() {
        // Shares collapse's view state but animates upward to minScrollY from below it.
        this.animating = true;
        this.modeSelView.setState(0);
        this.handler.sendEmptyMessage(2);
    }

    public void expand() {
        this.animating = true;
        this.modeSelView.setState(1);
        this.handler.sendEmptyMessage(0);
    }

    @Override
    public void setModeSelIndex(int position) {
        this.modeSelView.setContentVisible(position);
    }
}
