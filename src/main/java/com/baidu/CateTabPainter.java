/*
 * Lays out and paints a horizontal row of category tabs, followed by a more button, inside a
 * HorizontalScrollView, and turns touches into selection changes. init measures each item's name
 * to build one rect per item, then places the more rect after them and sets totalWidth and
 * contentRect. draw, hitTest and the scroll methods read those rects, so init has to run after
 * setItems and before any of them. The touch handlers update pressedIndex and touching, which draw
 * uses for highlighting. A release on the same tab that was pressed selects that tab, scrolls it
 * into view and notifies the select listener; the more button launches an activity instead.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.HorizontalScrollView;

import com.baidu.input.lazy.LazyCateView;
import com.baidu.input_heisha.R;

import java.util.ArrayList;

/**
 * T is bounded by CateItem so that layout and drawing can read each item's mName, hidden and flag
 * fields.
 */
public class CateTabPainter<T extends CateItem> {
    /**
     * Holds one rect per item at the same index as items, and is rebuilt by init. A hidden item
     * gets a zero-width rect at the running x position, so Rect.contains never reports a hit on
     * it.
     */
    private ArrayList<Rect> tabRects;
    private Rect contentRect;
    private BitmapDrawable moreIcon;
    private BitmapDrawable badgeNew;
    private BitmapDrawable badgeHot;
    /**
     * Starts exactly where the last tab ends, so it never overlaps a tab.
     */
    private Rect moreRect;
    private LazyCorpusColors theme;

    private Paint paint;

    private ArrayList<T> items;

    /**
     * init clamps this into the range 0 to size-1, but only when a select listener is set;
     * setSelectedIndex stores it unchecked.
     */
    private int selectedIndex;
    /**
     * Stores a hitTest result, so it is -2 while the more button is held.
     */
    private int pressedIndex;       //-1代表没有pressed
    /**
     * onTouchDown does not reset this, so it keeps the value from the last setTouchCancelled call.
     */
    private boolean touchCancelled;

    private int tabPadding;
    private int tabTextSize;
    private boolean smoothScroll;
    private boolean initialized;
    /**
     * True from onTouchDown until onTouchUp; while it is true, draw highlights the pressed tab as
     * well as the selected one.
     */
    private boolean touching;

    private LazyCateView.ItemUpdateListener selectListener;

    private GradientDrawable shadowDrawable;

    private HorizontalScrollView scrollView;
    private int totalWidth;

    public CateTabPainter(LazyCorpusColors theme, HorizontalScrollView acutialDrawAction) {
        items = new ArrayList<>();
        tabRects = new ArrayList<>();
        touchCancelled = false;
        pressedIndex = -1;
        // Both sizes scale with the font size. For example, a factor of 1.5 gives a padding of 30
        // and a text size of 22, because 22.5 is truncated.
        tabPadding = (int) (ImeEnv.getFontSize() * 20.0F);
        tabTextSize = (int) (ImeEnv.getFontSize() * 15.0F);
        initialized = false;
        smoothScroll = false;
        touching = false;
        paint = new GreyscalePaint();
        scrollView = acutialDrawAction;
        this.theme = theme;
    }

    public int getTotalWidth() {
        return totalWidth;
    }

    // -2 for the more button, -1 for no hit
    public int hitTest(int x, int y) {
        // Rect.contains includes the left edge and excludes the right, so a point on a shared edge
        // belongs to the rect on the right.
        if (moreRect.contains(x, y)) {
            return -2;
        }
        for (int j = 0; j < items.size(); ++j) {
            if (tabRects.get(j).contains(x, y)) {
                return j;
            }
        }
        return -1;
    }

    public void init() {
        // Every tab rect and the more rect span the full panel height, starting at the top.
        int cateHeight = CorpusMapPanel.MapDimens.getPanelHeight();
        int cateMargin = 0;
        int cateLeft = 0;
        // With null or empty items this returns before initialized is set, so the old rects stay
        // and setSelectedIndex will not scroll.
        if (items == null || items.size() == 0) {
            return;
        }
        // An out-of-range selection is corrected and reported to the listener. For example, with 3
        // items, index 5 becomes 2 and the listener receives item 2.
        if (selectListener != null) {
            if (selectedIndex < 0) {
                selectedIndex = 0;
                selectListener.onItemChanged(selectedIndex, items.get(selectedIndex));
            } else if (selectedIndex >= items.size()) {
                selectedIndex = items.size() - 1;
                selectListener.onItemChanged(selectedIndex, items.get(selectedIndex));
            }
        }
        initialized = true;
        loadMoreIcon();
        totalWidth = 0;
        int tabRight = cateLeft;
        // The paint is set to the tab text size before measuring, so the widths match the text
        // that draw renders.
        paint.setTextSize(tabTextSize);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(3.0F);
        tabRects.clear();
        for (int i = 0; i < items.size(); ++i) {
            // Tabs are laid out left to right, each as wide as its text plus the padding. For
            // example, widths of 90 and 70 give rects from 0 to 90 and from 90 to 160.
            int width = items.get(i).hidden ? 0 :
                    ((int) paint.measureText(items.get(i).mName) + tabPadding);
            Rect rc = new Rect();
            rc.left = tabRight;
            rc.top = cateMargin;
            rc.right = rc.left + width;
            rc.bottom = rc.top + cateHeight;
            tabRects.add(rc);
            tabRight += width;
        }
        // The more button needs the icon loaded just above. With an icon 32 wide and padding 30,
        // it occupies 160 to 222 after the tabs in the example.
        int moreWidth = moreIcon.getBitmap().getWidth() + tabPadding;
        tabRight += moreWidth;
        moreRect = new Rect();
        moreRect.left = tabRight - moreWidth;
        moreRect.top = cateMargin;
        moreRect.right = moreRect.left + moreWidth;
        moreRect.bottom = moreRect.top + cateHeight;
        // cateLeft is 0, so totalWidth equals the right edge of the more button.
        totalWidth = tabRight - cateLeft * 2;
        contentRect = new Rect(cateLeft, cateMargin, cateLeft + totalWidth, cateMargin + cateHeight);
    }

    private void loadMoreIcon() {
        moreIcon = LazyCorpusColors.createScaledDrawable(
                R.drawable.emoji_diy_setting, ImeEnv.getFontSize() * 21.33F,
                ImeEnv.getFontSize() * 21.33F, theme.getLightingFilter());
    }

    public void draw(Canvas canvas) {
        paint.setColor(theme.getCateBgColor());
        canvas.drawRect(contentRect, paint);
        paint.setColor(theme.getCateTextColor());
        boolean highLight;
        for (int i = 0; i < items.size(); ++i) {
            // The size is reset for each tab so every tab starts from the configured size.
            paint.setTextSize(tabTextSize);
            if (touching) {
                highLight = pressedIndex == i || selectedIndex == i;
            } else {
                highLight = selectedIndex == i;
            }
            if (highLight) {
                paint.setColor(theme.getCatePressBgColor());
                fillRect(canvas, tabRects.get(i));
                paint.setColor(theme.getCateTextPressedColor());
                drawItem(items.get(i), canvas, tabRects.get(i));
            } else {
                paint.setColor(theme.getCateTextColor());
                drawItem(items.get(i), canvas, tabRects.get(i));
            }
        }
        drawMoreButton(canvas);
        drawShadow(canvas);
    }

    private void drawMoreButton(Canvas canvas) {
        moreIcon.setGravity(Gravity.CENTER);
        // The more button gets a pressed background only while it is held, because it is never a
        // selection.
        if (pressedIndex == -2) {
            paint.setColor(theme.getCatePressBgColor());
            fillRect(canvas, moreRect);
        }
        moreIcon.setBounds(moreRect);
        moreIcon.draw(canvas);
    }

    private void drawBadge(Canvas canvas, Rect rect, int top, int width, BitmapDrawable badge) {
        Rect badgeRect = new Rect();
        // Centers the badge on the right edge of the text. For example, with a rect from 0 to 90,
        // a text width of 60 and a 20-wide badge, the text ends at 75 and the badge spans 65 to
        // 85.
        badgeRect.left = rect.right - (rect.width() - width) / 2 - badge.getBitmap().getWidth() / 2;
        badgeRect.right = badgeRect.left + badge.getBitmap().getWidth();
        badgeRect.bottom = rect.top + (rect.height() - top) / 2;
        badgeRect.top = badgeRect.bottom - badge.getBitmap().getHeight();
        // Keeps the badge inside the tab. With a 40-wide badge in the example, the span of 55 to
        // 95 is shifted left by 5 to become 50 to 90.
        if (badgeRect.right > rect.right) {
            badgeRect.offset(rect.right - badgeRect.right, 0);
        }
        badge.setBounds(badgeRect);
        badge.draw(canvas);
    }

    private void drawItem(CateItem item, Canvas canvas,
                          Rect rect) {
        drawText(canvas, item.mName, rect, paint, true, item.flag);
    }

    private void fillRect(Canvas canvas, Rect rect) {
        canvas.drawRect(rect, paint);
    }

    public boolean onTouchDown(int actionX, int actionY) {
        pressedIndex = hitTest(actionX, actionY);
        touching = true;
        // postInvalidate schedules a redraw so the pressed highlight appears.
        scrollView.postInvalidate();
        return true;
    }

    /**
     * Cancelling clears the pressed target. The method always returns false.
     */
    public boolean setTouchCancelled(int actionX, int actionY, boolean cancelled) {
        touchCancelled = cancelled;
        if (touchCancelled) {
            pressedIndex = -1;
        }
        return false;
    }

    public boolean onTouchUp(int actionX, int actionY) {
        touching = false;
        if (!touchCancelled) {
            int index = hitTest(actionX, actionY);
            // A selection happens only when the release lands on the pressed target, that target
            // is not empty and it is not already selected. Releasing on the selected tab just
            // returns true without a callback.
            if (index == pressedIndex && index != selectedIndex && index != -1) {
                if (index == -2) {
                    pressedIndex = -1;
                    StatisticsManager.getInstance().addCount(282);
                    ActivityLauncher.launchByCode(ImeEnv.getApplication(), (byte) 81, null);
                } else {
                    selectedIndex = index;
                    pressedIndex = -1;
                    scrollToTab(smoothScroll);
                    if (selectListener != null) {
                        selectListener.onItemChanged(selectedIndex, items.get(selectedIndex));
                    }
                }
                return true;
            }
        } else {
            pressedIndex = -1;
            return false;
        }
        // Every path through this method ends with pressedIndex cleared; only a cancelled touch
        // returns false.
        pressedIndex = -1;
        return true;
    }

    public void scrollToTab(boolean smooth) {
        if (!smooth) {
            scrollToSelectedInstant();
            return;
        }
        // Scrolls the selected tab's center toward the viewport center, limited by the room left
        // to scroll. For example, with scrollX 0 and a width of 300 the center is at 150; a tab
        // centered at 400 asks for 250, but a totalWidth of 500 leaves only 200.
        Rect rc = tabRects.get(selectedIndex);
        int scrollX = Math.abs(scrollView.getScrollX());
        int y = scrollX + (scrollView.getWidth() >> 1);
        int sx = Math.abs(rc.centerX() - y);
        int tx;
        if (rc.centerX() > y) {
            tx = totalWidth - scrollX - scrollView.getWidth();
        } else if (rc.centerX() < y) {
            // Scrolling left is limited so it cannot go past offset 0.
            tx = -scrollX;
            sx = 0 - sx;
        } else {
            tx = 0;
        }
        if (Math.abs(sx) >= Math.abs(tx)) {
            sx = tx;
        }
        scrollView.smoothScrollBy(sx, 0);
    }

    private void scrollToSelectedInstant() {
        int sx = 0;
        Rect tabRect = tabRects.get(selectedIndex);
        int currentX = Math.abs(scrollView.getScrollX());
        // When the tab reaches or passes the right edge, the view scrolls so the next tab, or the
        // more button, also shows. For example, at offset 0 with a width of 300, a tab from 250 to
        // 340 and a next tab 70 wide give a scroll of 110.
        if (tabRect.right >= currentX + scrollView.getWidth()) {
            sx = tabRect.right - currentX - scrollView.getWidth();
            if (selectedIndex + 1 < tabRects.size()) {
                sx += tabRects.get(selectedIndex + 1).width();
            } else {
                sx += moreRect.width();
            }
        } else if (tabRect.left > currentX) {
            return;
        } else {
            // Otherwise the view scrolls left so the previous tab also shows.
            sx = tabRect.left - currentX;
            if (selectedIndex - 1 >= 0) {
                sx -= tabRects.get(selectedIndex - 1).width();
            }
        }
        scrollView.scrollBy(sx, 0);
    }

    public void setItems(ArrayList<T> result) {
        // Only init rebuilds the rects, so call it after replacing the items.
        items = result;
    }

    public void setSelectListener(LazyCateView.ItemUpdateListener listener) {
        selectListener = listener;
    }

    /**
     * Neither clamps the index nor notifies the listener. Scrolling happens only after a
     * successful init, and invalidate needs the UI thread.
     */
    public void setSelectedIndex(int selectedTab) {
        selectedIndex = selectedTab;
        if (initialized) {
            scrollToTab(smoothScroll);
            scrollView.invalidate();
        }
    }

    private void drawShadow(Canvas canvas) {
        // The gradient is created once and then reused. It fades between its two colors across a
        // strip 10 font units wide at the visible right edge.
        if (shadowDrawable == null) {
            shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                    new int[] {0x18040405, 0x00040405});
            shadowDrawable.setSize((int) (ImeEnv.getFontSize() * 10.0F), 95);
        }
        paint.setColor(theme.getCateBgColor());
        canvas.drawLine(scrollView.getScrollX() + scrollView.getRight(), 0,
                scrollView.getScrollX() + scrollView.getRight(), scrollView.getBottom(), paint);
        shadowDrawable.setBounds(scrollView.getScrollX() + scrollView.getRight()
                        - (int) (ImeEnv.getFontSize() * 10.0F), 0,
                scrollView.getScrollX() + scrollView.getRight(), scrollView.getBottom());
        shadowDrawable.draw(canvas);
    }

    private void drawText(Canvas canvas, String text, Rect rc, Paint paint, boolean vCenter, int flag) {
        float textWidth = paint.measureText(text);
        float textSize = paint.getTextSize();
        // Text wider than the tab is shrunk in proportion. For example, text 120 wide in a 90-wide
        // rect is drawn at 0.75 of the size.
        if (textWidth > rc.width()) {
            paint.setTextSize(paint.getTextSize() * (rc.width() / textWidth));
            textWidth = paint.measureText(text);
        }
        Paint.FontMetricsInt fontInfo = paint.getFontMetricsInt();
        if (vCenter) {
            paint.setTextAlign(Paint.Align.CENTER);
        } else {
            paint.setTextAlign(Paint.Align.LEFT);
        }
        // Computes the baseline that centers the font's top-to-bottom extent vertically in the
        // rect.
        int y = rc.top + (rc.bottom - rc.top - fontInfo.bottom + fontInfo.top) / 2 - fontInfo.top;
        canvas.drawText(text, rc.centerX(), y, paint);
        // Restores the configured size. textWidth and fontInfo keep the shrunk values, so the
        // badge follows the text as drawn.
        paint.setTextSize(textSize);
        Rect bound = new Rect();
        paint.getTextBounds(text, 0, text.length(), bound);
        // A flag of 2 draws badgeNew and a flag of 1 draws badgeHot; any other value draws no
        // badge. Each drawable is created on first use and then cached.
        if (flag == 2) {
            if (badgeNew == null) {
                Bitmap badge = ExtraKeyMap.getBitmap((byte) 66);
                badgeNew = new BitmapDrawable(ImeEnv.getApplication().getResources(), badge);
            }
            drawBadge(canvas, rc, -fontInfo.ascent - fontInfo.descent, (int) textWidth, badgeNew);
        } else if (flag == 1) {
            if (badgeHot == null) {
                Bitmap badge = ExtraKeyMap.getBitmap((byte) 76);
                badgeHot = new BitmapDrawable(ImeEnv.getApplication().getResources(), badge);
            }
            drawBadge(canvas, rc, -fontInfo.ascent - fontInfo.descent, (int) textWidth, badgeHot);
        }
    }
}
