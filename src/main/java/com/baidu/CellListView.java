/*
 * An abstract keyboard panel that shows candidate strings in a grid of cells and scrolls it
 * vertically by pixels. Two Page buffers hold the page at the top of the view and the page after
 * it. A scroll that crosses a page boundary swaps the buffers and refills one through loadPage,
 * which fetches candidates from the index recorded in rowStarts and lays out their cell rectangles
 * with measureRow. drawCustom paints both pages shifted by rowOffset, fills empty grid slots with
 * plain backgrounds and draws a scroll bar. Touch, gesture and hover lookups map points to cells
 * with the same page arithmetic. initLayout, reached through resetCandidates, must run before
 * initData, because it sets bounds, cell sizes and the page arrays that loadPage fills.
 */
package com.baidu;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.pub.CoreString;

import java.util.ArrayList;

/**
 * Cell rectangles kept in each Page are local to bounds, with the top-left cell at (0,0), and are
 * offset only when drawn or hit-tested.
 */
public abstract class CellListView extends KeyboardPanel {
  public static NinePatch scrollBarImage;
  /**
   * Width in pixels of the scroll-bar strip and half its minimum length; it is set once, together
   * with scrollBarImage, in resetCandidates.
   */
  private static byte scrollBarWidth;
  /**
   * One cell-sized bitmap shared by all instances that holds the unpressed cell background;
   * drawCell blits it instead of redrawing the style.
   */
  private static Bitmap cacheBitmap;
  private static Canvas cacheCanvas;
  private static boolean cacheValid;
  protected boolean selectionLocked;
  /**
   * Zero or negative: the number of pixels the content has been scrolled down, negated. It is
   * clamped between -scrollLimit and 0.
   */
  private int scrollOffset;
  private float scrollStartTop;
  private float scrollBarLength;
  private float scrollBarTop;
  private float scrollBarBottom;
  protected short textSize;
  protected Rect bounds;
  /**
   * Pixels of the current page that sit above the top of the view, equal to -scrollOffset modulo
   * the view height; when it is zero only the current page is visible.
   */
  private int rowOffset;
  /**
   * Largest allowed value of -scrollOffset, or -1 while the end of the list has not been loaded
   * yet.
   */
  private int scrollLimit;
  private int previousScrollOffset;
  private float prevScrollBarTop;
  private float prevScrollBarBottom;
  private int visibleRows;
  private SegmentPlanner cellLayout;
  /**
   * Holds the highest candidate index already passed to cellLayout.plan, so each candidate is
   * planned only once; initData sets it to -100 so that index 0 is planned.
   */
  private int maxMeasuredWidth;
  /**
   * selectedIndex is a cell index within the page named by selectedPage: 0 for currentPage, 1 for
   * nextPage, -1 for none.
   */
  private int selectedIndex;
  private int selectedPage;
  protected int cellsPerPage;
  private ColorEntry backgroundStyle;
  private ColorEntry leftLineStyle;
  private ColorEntry topLineStyle;
  private int normalColor;
  private int pressedColor;
  protected int fixedIndex;
  /** Page navigation shown with this list (null when the panel has none). */
  public PageNavigator pageNavigator;

  /** Updates the page buttons and the page indicator of a list. */
  public interface PageNavigator {
    void updateNavigation();

    void updateIndicator();

    /** Makes the cell of index the current one (its page shown). */
    void select(int index);
  }
  protected byte type;
  protected CoreString pressedCell;
  protected int mCellHeight;
  protected int mCellWidth;
  /**
   * Entry i is the candidate index at which page i starts; it grows by one entry each time a page
   * is loaded for the first time.
   */
  private ArrayList<Integer> rowStarts = new ArrayList<>();
  private int pageNumber = 0;
  /**
   * Last touch position relative to bounds, or -1,-1 after resetTouch.
   */
  private int[] touchPoint = new int[2];
  private Page currentPage = new Page();
  private Page nextPage = new Page();
  protected Paint textPaint = new FadePaint();
  private Paint mLinePaint = new FadePaint();
  private Rect lineRect = new Rect();
  private boolean redrawNeeded = false;
  private Rect scrollBarRect = new Rect();
  /**
   * Filled by cellLayout.getSegmentLengths with the span, in cells, of each cell in one row.
   */
  private byte[] rowCellWidths = new byte[8];
  protected int columns = 1;
  protected int rows = 2;

  public final void setType(final byte b) {
    this.type = b;
  }
  
  public final int getViewHeight() {
    return (this.bounds == null) ? 0 :this.bounds.height();
  }
  
  @Override
  protected final void onSwipe(final int left, final int top, final int right, final int bottom) {
    // The vertical distance of the swipe becomes the scroll amount, so a positive value moves the
    // content back toward the top.
    this.scrollByPixels(bottom - top);
  }
  
  /**
   * Moves the content by height pixels, then swaps or reloads the page buffers when the top page
   * changes. For example, with a view height of 200 and a scrollOffset of -150, a call with -100
   * gives an offset of -250, pageNumber 1 and rowOffset 50. The old nextPage becomes currentPage,
   * and the old current buffer is reloaded with page 2.
   */
  public final void scrollByPixels(int height) {
    // Clamping the step to one view height keeps pageNumber from changing by more than one per
    // call, which is the only case the two-buffer swap below handles.
    if (height > 0 && height > this.bounds.height()) {
      height = this.bounds.height();
    }
    else if (height < 0 && -height > this.bounds.height()) {
      height = -this.bounds.height();
    }
    this.redrawNeeded = true;
    this.previousScrollOffset = this.scrollOffset;
    this.scrollOffset = this.previousScrollOffset + height;
    final int scrollLimit = this.scrollLimit;
    // Reaching the known end pins the offset there and sets flag 8. Flag 7 below marks the top;
    // both flags are cleared again once the offset leaves that edge.
    if (-this.scrollOffset >= scrollLimit && scrollLimit != -1) {
      this.scrollOffset = -scrollLimit;
      InputCoreManager.flagBoolArray[8] = true;
    }
    if (this.scrollOffset > 0) {
      this.scrollOffset = 0;
    }
    if (this.scrollOffset == 0) {
      InputCoreManager.flagBoolArray[7] = true;
    }
    if (this.scrollOffset < 0) {
      InputCoreManager.flagBoolArray[7] = false;
    }
    final int scrollLimit2 = this.scrollLimit;
    if (scrollLimit2 == -1 || -this.scrollOffset < scrollLimit2) {
      InputCoreManager.flagBoolArray[8] = false;
    }
    final int pageNumber = this.pageNumber;
    this.pageNumber = -this.scrollOffset / this.bounds.height();
    this.rowOffset = -this.scrollOffset % this.bounds.height();
    height = this.pageNumber;
    if (pageNumber != height) {
      // Scrolled down: the next page moves to the top and the freed buffer loads the page after
      // it. Scrolled up: the top buffer becomes nextPage and the freed one loads the new top page.
      if (pageNumber < height) {
        final Page currentPage = this.currentPage;
        this.currentPage = this.nextPage;
        this.nextPage = currentPage;
        this.loadPage(this.nextPage, height + 1);
      }
      else {
        final Page nextPage = this.nextPage;
        this.nextPage = this.currentPage;
        this.currentPage = nextPage;
        this.loadPage(this.currentPage, height);
      }
      this.updateScrollRange();
    }
  }
  
  /**
   * Derives scrollLimit from which buffer holds the last page. If the current page is the last,
   * the limit aligns its top with the view top. If the next page is the last, the limit is
   * pageIndex*h + lastBottom, so scrolling stops when the bottom of its last row meets the view
   * bottom. For example, with h=200, current page 1 and a last bottom of 120, the limit is 320.
   */
  private final void updateScrollRange() {
    if (this.currentPage.complete) {
      this.scrollLimit = this.currentPage.pageIndex * this.bounds.height();
    }
    else if (!this.currentPage.complete && this.nextPage.complete && this.nextPage.cellCount > 0) {
      this.scrollLimit = (this.currentPage.pageIndex + 1) * this.bounds.height() - (this.bounds.height() - this.nextPage.cellRects[this.nextPage.cellCount - 1].bottom);
    }
    else {
      this.scrollLimit = -1;
    }
  }
  
  @Override
  protected final void drawCustom(final Canvas canvas, final int offset) {
    canvas.save();
    canvas.clipRect(this.bounds);
    // Preference 218 picks the text typeface: 1 uses the FontManager typeface and 0 resets the
    // paint to the default.
    final int fontMode = PrefsHolder.prefs.getInt(218, 0);
    final Typeface typeface = FontManager.getInstance().getTypeface();
    if (fontMode == 1 && this.textPaint != null && this.textPaint.getTypeface() != typeface) {
      this.textPaint.setTypeface(typeface);
    }
    if (this.textPaint != null && fontMode == 0) {
      this.textPaint.setTypeface((Typeface)null);
    }
    this.drawCells(canvas);
    // The scroll bar is drawn only when a redraw was requested and the list is more than one
    // complete first page.
    if (this.redrawNeeded && (!this.currentPage.complete || this.currentPage.pageIndex != 0)) {
      this.updateScrollAnimation();
      this.drawScrollBar(canvas);
    }
    canvas.restore();
  }
  
  private final void drawCells(final Canvas canvas) {
    final Rect rect = new Rect();
    // While scrolled inside a page, the current page is drawn raised by rowOffset and the next
    // page follows one view height lower; the canvas clip set in drawCustom hides the overflow.
    if (this.rowOffset > 0) {
      for (int cellCount = this.currentPage.cellCount, i = 0; i < cellCount; ++i) {
        rect.set(this.currentPage.cellRects[i]);
        rect.offset(this.bounds.left, this.bounds.top - this.rowOffset);
        // Cells lying fully above the view are skipped.
        if (rect.bottom > this.bounds.top) {
          final boolean pressed = ImeSettings.enableHighlight && i == this.selectedIndex && this.selectedPage == 0;
          this.drawCell(canvas, rect, pressed);
          if (pressed) {
            this.textPaint.setColor(this.pressedColor);
          }
          else {
            this.textPaint.setColor(this.normalColor);
          }
          this.drawCellString(canvas, rect, this.currentPage.cellStrings[i]);
        }
      }
      for (int cellCount2 = this.nextPage.cellCount, j = 0; j < cellCount2; ++j) {
        rect.set(this.nextPage.cellRects[j]);
        rect.offset(this.bounds.left, this.bounds.top + this.bounds.height() - this.rowOffset);
        // measureRow adds rows from top to bottom, so the first cell starting at or below the view
        // bottom ends the loop.
        if (rect.top >= this.bounds.bottom) {
          break;
        }
        final boolean pressed = ImeSettings.enableHighlight && j == this.selectedIndex && this.selectedPage == 1;
        this.drawCell(canvas, rect, pressed);
        if (pressed) {
          this.textPaint.setColor(this.pressedColor);
        }
        else {
          this.textPaint.setColor(this.normalColor);
        }
        this.drawCellString(canvas, rect, this.nextPage.cellStrings[j]);
      }
      // After the last page, the remaining grid slots get plain unpressed backgrounds, stepping
      // with nextCellRect from the last real cell, or from the first slot when the page is empty.
      if (this.nextPage.complete) {
        Rect rect2;
        if (this.nextPage.cellCount > 0) {
          rect2 = this.nextCellRect(this.nextPage.cellRects[this.nextPage.cellCount - 1]);
        }
        else {
          rect2 = new Rect(0, 0, this.mCellWidth, this.mCellHeight);
        }
        while (rect2 != null) {
          rect.set(rect2);
          rect.offset(this.bounds.left, this.bounds.top + this.bounds.height() - this.rowOffset);
          if (rect.top >= this.bounds.bottom) {
            break;
          }
          this.drawCell(canvas, rect, false);
          rect2 = this.nextCellRect(rect2);
        }
      }
    }
    else {
      for (int cellCount3 = this.currentPage.cellCount, k = 0; k < cellCount3; ++k) {
        rect.set(this.currentPage.cellRects[k]);
        rect.offset(this.bounds.left, this.bounds.top);
        final boolean pressed = ImeSettings.enableHighlight && k == this.selectedIndex && this.selectedPage == 0;
        this.drawCell(canvas, rect, pressed);
        if (pressed) {
          this.textPaint.setColor(this.pressedColor);
        }
        else {
          this.textPaint.setColor(this.normalColor);
        }
        this.drawCellString(canvas, rect, this.currentPage.cellStrings[k]);
      }
      // Empty slots are filled only when the current page is the last one; otherwise every slot
      // holds a candidate.
      if (!this.currentPage.complete) {
        return;
      }
      Rect rect3;
      if (this.currentPage.cellCount > 0) {
        rect3 = this.nextCellRect(this.currentPage.cellRects[this.currentPage.cellCount - 1]);
      }
      else {
        rect3 = new Rect(0, 0, this.mCellWidth, this.mCellHeight);
      }
      while (rect3 != null) {
        rect.set(rect3);
        rect.offset(this.bounds.left, this.bounds.top);
        this.drawCell(canvas, rect, false);
        rect3 = this.nextCellRect(rect3);
      }
    }
  }
  
  protected void drawCellString(final Canvas canvas, final Rect rect, final CoreString coreString) {
    if (coreString == null || !coreString.isAvailable()) {
      return;
    }
    // Emoji flagged with 8 are drawn by the emoji package manager, and other emoji by
    // BitmapRenderer from their index.
    if (coreString.isEmoji()) {
      if (coreString.hasFlag((short)8)) {
        InputCoreManager.emojiPkgManager.drawEmoji(coreString.value, coreString.index, canvas, this.textPaint, rect, true);
      }
      else {
        BitmapRenderer.getInstance().draw(coreString.index, canvas, this.textPaint, rect);
      }
    }
    else {
      this.textPaint.setTextSize(this.textSize);
      // The horizontal centre works because initLayout sets the paint to centre alignment; the
      // baseline is the cell centre plus half the text size, less InputCoreManager.stateByteK.
      canvas.drawText(coreString.value, rect.centerX(), rect.centerY() + (this.textSize >> 1) - InputCoreManager.stateByteK, this.textPaint);
      if (coreString.index == -16) {
        // small marker in the top-right corner of the cell
        this.textPaint.setAlpha(102);
        final int markSize = (int)(InputCoreManager.getFontSize() * 10.0f);
        this.textPaint.setTextSize(markSize);
        String s = String.valueOf('\u82f1');
        final int margin = (int)(InputCoreManager.getFontSize() * 5.0f);
        canvas.drawText(s, rect.right - margin - (markSize >> 1), rect.top + markSize + margin - InputCoreManager.stateByteK, this.textPaint);
      }
    }
  }
  
  /**
   * Recomputes the scroll-bar position, and its length when the end is known. With a known limit
   * of 600, h=200, rows=2 and a cell height of 100, the total height is 800, or 8 rows, so the
   * length is 400/8 = 50, raised to twice scrollBarWidth if smaller.
   */
  private final void updateScrollAnimation() {
    final int scrollLimit = this.scrollLimit;
    int totalHeight;
    if (scrollLimit != -1) {
      totalHeight = scrollLimit + this.bounds.height();
      final float length = (float)(this.bounds.height() * this.rows) / (totalHeight / this.mCellHeight);
      this.scrollBarLength = (length < CellListView.scrollBarWidth * 2) ? (CellListView.scrollBarWidth * 2) : length;
    }
    else {
      // With the end unknown, the total height is estimated from the candidates left after
      // nextPage, divided by columns and turned into rows. The bar length keeps its previous
      // value.
      final int nextCount = (this.nextPage == null) ? 0 : this.nextPage.cellCount;
      this.visibleRows = (keyContext.getCandidateManager().getCandidateTotal() - this.rowStarts.get(this.pageNumber) - this.currentPage.cellCount - nextCount) / this.columns;
      totalHeight = this.visibleRows * this.mCellHeight + (this.pageNumber + 1) * this.bounds.height();
    }
    // The bar moves by the scrolled fraction of the total height, scaled to the view height.
    final float shift = -this.scrollOffset * 1.0f / totalHeight * this.bounds.height();
    this.prevScrollBarTop = this.scrollBarTop;
    this.prevScrollBarBottom = this.scrollBarBottom;
    this.scrollBarTop = this.scrollStartTop + shift;
    this.scrollBarBottom = this.scrollBarLength + shift;
    // A bar that would pass the bottom is pinned there with its length kept. When scrolling down
    // would make the top move upward, because the estimated total grew, the previous position is
    // kept instead.
    if (this.scrollBarBottom >= this.bounds.height()) {
      this.scrollBarBottom = this.bounds.height();
      this.scrollBarTop = this.scrollBarBottom - (this.scrollBarLength - this.scrollStartTop);
    }
    else if (this.previousScrollOffset > this.scrollOffset && this.scrollBarTop < this.prevScrollBarTop) {
      this.scrollBarTop = this.prevScrollBarTop;
      this.scrollBarBottom = this.prevScrollBarBottom;
    }
  }
  
  private final void drawScrollBar(final Canvas canvas) {
    // The bar is a strip scrollBarWidth wide along the right edge of bounds.
    this.scrollBarRect.set(this.bounds.right - CellListView.scrollBarWidth, this.bounds.top + (int)this.scrollBarTop, this.bounds.right, this.bounds.top + (int)this.scrollBarBottom);
    CellListView.scrollBarImage.draw(canvas, this.scrollBarRect);
  }
  
  /**
   * Fills page with the candidates of page number i. Page 0 starts at candidate 0 and seeds
   * rowStarts. Any later page needs its start already recorded in rowStarts; otherwise the page
   * stays cleared, with only pageIndex set.
   */
  private final void loadPage(final Page page, int i) {
    if (i < 0) {
      return;
    }
    page.clear();
    page.pageIndex = i;
    if (i == 0) {
      if (this.rowStarts.size() == 0) {
        this.rowStarts.add(0);
      }
      i = 0;
    }
    else {
      if (this.rowStarts.size() <= i) {
        return;
      }
      i = this.rowStarts.get(i);
    }
    int flags;
    if (ConfigHolder.getInstance().isOptionEnabled()) {
      flags = 2;
    }
    else {
      flags = 0;
    }
    // Bit 1 is always passed and bit 2 only when the config option is on. The composing buffer is
    // passed along with the start index.
    keyContext.getCandidateManager().fillCandidateArray(page.cellStrings, i, (flags | 0x1), true, keyContext.getComposingBuffer());
    this.measureRow(page, page.pageIndex, i);
    // cellStrings has one slot more than cellsPerPage; a usable candidate just after the last
    // laid-out cell means more pages follow, so this page is not complete.
    if (page.cellStrings[page.cellCount] != null && page.cellStrings[page.cellCount].isAvailable()) {
      page.complete = false;
    }
    else {
      page.complete = true;
    }
    // Only when this is the newest page known does it record where the following page starts.
    if (this.rowStarts.size() == page.pageIndex + 1) {
      this.rowStarts.add(this.rowStarts.get(page.pageIndex) + page.cellCount);
    }
    // The cells have changed, so any highlight from before would point at the wrong candidate.
    this.selectedPage = (this.selectedIndex = -1);
  }
  
  public final void setTouchPoint(final int x, final int y) {
    this.touchPoint[0] = x - this.bounds.left;
    this.touchPoint[1] = y - this.bounds.top;
  }
  
  public int getScrollRange() {
    return this.scrollLimit;
  }
  
  public int getScrollOffset() {
    return this.scrollOffset;
  }
  
  public int getCellHeight() {
    return this.mCellHeight;
  }
  
  public final void resetTouch() {
    // Clears the selection and marks the touch point as unset with -1.
    this.selectedIndex = (this.selectedPage = (this.touchPoint[0] = (this.touchPoint[1] = -1)));
  }
  
  /**
   * Returns the current-page cell under the centre of the first-column cell slot now at the top of
   * the view, taking rowOffset into account; the next page is not searched.
   */
  public final CoreString getCellAtCenter() {
    final int x = this.mCellWidth / 2;
    final int y = this.mCellHeight / 2 + this.rowOffset;
    for (int i = 0; i < this.currentPage.cellCount; ++i) {
      if (this.currentPage.cellRects[i] != null && this.currentPage.cellRects[i].contains(x, y)) {
        return this.currentPage.cellStrings[i];
      }
    }
    return null;
  }
  
  /**
   * Finds the cell under the stored touch point and records it as the selection. Points past the
   * current page are mapped into nextPage coordinates by subtracting one view height.
   */
  public final CoreString getCellAtTouch() {
    if (this.rowOffset == 0) {
      for (int i = 0; i < this.currentPage.cellCount; ++i) {
        if (this.currentPage.cellRects[i] != null && this.currentPage.cellRects[i].contains(this.touchPoint[0], this.touchPoint[1])) {
          this.selectedIndex = i;
          this.selectedPage = 0;
          return this.currentPage.cellStrings[i];
        }
      }
    }
    else {
      final int currentY = this.touchPoint[1] + this.rowOffset;
      for (int j = 0; j < this.currentPage.cellCount; ++j) {
        if (this.currentPage.cellRects[j] != null && this.currentPage.cellRects[j].contains(this.touchPoint[0], currentY)) {
          this.selectedIndex = j;
          this.selectedPage = 0;
          return this.currentPage.cellStrings[j];
        }
      }
      final int nextY = this.touchPoint[1] - this.bounds.height() + this.rowOffset;
      for (int k = 0; k < this.nextPage.cellCount; ++k) {
        if (this.nextPage.cellRects[k] != null && this.nextPage.cellRects[k].contains(this.touchPoint[0], nextY)) {
          this.selectedIndex = k;
          this.selectedPage = 1;
          return this.nextPage.cellStrings[k];
        }
      }
    }
    return null;
  }
  
  private final void drawCellBackground(final Canvas canvas, final Rect rect, final boolean pressed) {
    // When the skin layer is above 1 and the style flag is set, pressed cells are filled with the
    // pressed colour, and a fully opaque one is drawn at 204/255 (80 percent). Unpressed cells get
    // only an outline. The style goes back to FILL afterwards because textPaint also draws the
    // cell text.
    if (KeyMapSkin.layerLevel > 1 && StyleConfig.current.hasFlag(16777216)) {
      if (pressed) {
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setColor(StyleConfig.current.pressedFillColor);
        if (255 == Color.alpha(this.textPaint.getColor())) {
          this.textPaint.setAlpha(204);
        }
      }
      else {
        this.textPaint.setStyle(Paint.Style.STROKE);
        this.textPaint.setColor(StyleConfig.current.strokeColor);
      }
      canvas.drawRect(rect, (Paint)this.textPaint);
      this.textPaint.setStyle(Paint.Style.FILL);
    }
    else {
      if (this.backgroundStyle != null) {
        FacadeState facadeState;
        if (pressed) {
          facadeState = FacadeState.PRESSED;
        }
        else {
          facadeState = FacadeState.NORMAL;
        }
        byte drawMode;
        // Unpressed cells use draw mode 1 whenever the skin layer is not 0.
        if (!pressed && KeyMapSkin.layerLevel != 0) {
          drawMode = 1;
        }
        else {
          drawMode = 0;
        }
        this.backgroundStyle.draw(canvas, this.textPaint, rect, facadeState, drawMode);
      }
      // The left-line style draws 1-pixel lines on both the left and right edges; the top-line
      // style below draws them on the top and bottom.
      if (this.leftLineStyle != null) {
        this.mLinePaint.setColor(this.leftLineStyle.color);
        this.lineRect.set(rect.left, rect.top, rect.left + 1, rect.bottom);
        canvas.drawRect(this.lineRect, this.mLinePaint);
        this.lineRect.set(rect.right - 1, rect.top, rect.right, rect.bottom);
        canvas.drawRect(this.lineRect, this.mLinePaint);
      }
      if (this.topLineStyle != null) {
        this.mLinePaint.setColor(this.topLineStyle.color);
        this.lineRect.set(rect.left, rect.top, rect.right, rect.top + 1);
        canvas.drawRect(this.lineRect, this.mLinePaint);
        this.lineRect.set(rect.left, rect.bottom - 1, rect.right, rect.bottom);
        canvas.drawRect(this.lineRect, this.mLinePaint);
      }
    }
  }
  
  /**
   * Returns the slot after rect in bounds-local coordinates: one cell width to the right if it
   * still fits, otherwise the first slot of the next row, or null when no row fits. With a width
   * of 300, 3 columns and cells 100 wide, a rect ending at 200 gives 200..300; one ending at 300
   * wraps to a new row.
   */
  protected final Rect nextCellRect(final Rect rect) {
    // Adding columns (or rows, below) gives a few pixels of slack, so an edge within that many
    // pixels of the bounds edge counts as full.
    if (rect.right + this.columns < this.bounds.width()) {
      return new Rect(rect.right, rect.top, rect.right + this.mCellWidth, rect.bottom);
    }
    if (rect.bottom + this.rows < this.bounds.height()) {
      return new Rect(0, rect.bottom, this.mCellWidth, rect.bottom + this.mCellHeight);
    }
    return null;
  }
  
  /** The tapped cell's word goes to the editor, unless selection is locked. */
  private final void selectCandidate(final CoreString coreString) {
    if (!this.selectionLocked) {
      keyContext.commitWord(coreString);
    }
  }

  private final void onCellSelected(final CoreString coreString, final int pageIndex, final int cellIndex) {
    if (coreString == null) {
      return;
    }
    // The selection is logged as an elapsed-time entry and a string entry carrying the word info.
    final String wordInfo = coreString.getWordInfo();
    PluginRegistry.get(ImeLogEvent.class).writeElapsed((byte)10);
    PluginRegistry.get(ImeLogEvent.class).writeString((byte)10, (byte)18, wordInfo);
  }
  
  @Override
  protected final void onGestureMove(final int x, final int y) {
    if (!this.bounds.contains(x, y)) {
      return;
    }
    // Handles a gesture ending on a cell, using the same page arithmetic as getCellAt.
    this.selectedPage = (this.selectedIndex = -1);
    final int localX = x - this.bounds.left;
    if (this.rowOffset == 0) {
      final int localY = y - this.bounds.top;
      int hit = -1;
      for (int i = 0; i < this.currentPage.cellCount; ++i) {
        if (this.currentPage.cellRects[i] != null && this.currentPage.cellRects[i].contains(localX, localY)) {
          hit = i;
          break;
        }
      }
      if (hit != -1) {
        // The key code is the cell index plus 65, with bits 0xE0000 added; cell 2, for example,
        // gives 0xE0043.
        KeyOutput.keyCode = hit + 65 | 0xE0000;
        selectCandidate(this.currentPage.cellStrings[hit]);
        // commitFlag is true only when the word was committed, that is, when selection is not
        // locked.
        KeyOutput.commitFlag = !this.selectionLocked;
        this.onCellSelected(this.currentPage.cellStrings[hit], this.currentPage.pageIndex, hit);
      }
    }
    else {
      final int currentY = y - this.bounds.top + this.rowOffset;
      int hit = -1;
      for (int j = 0; j < this.currentPage.cellCount; ++j) {
        if (this.currentPage.cellRects[j] != null && this.currentPage.cellRects[j].contains(localX, currentY)) {
          hit = j;
          break;
        }
      }
      if (hit != -1) {
        KeyOutput.keyCode = hit + 65 | 0xE0000;
        selectCandidate(this.currentPage.cellStrings[hit]);
        KeyOutput.commitFlag = !this.selectionLocked;
        this.onCellSelected(this.currentPage.cellStrings[hit], this.currentPage.pageIndex, hit);
      }
      else {
        // Because bounds.bottom equals top plus the view height, this is the local y shifted into
        // nextPage coordinates.
        final int nextY = y - this.bounds.bottom + this.rowOffset;
        int nextHit = -1;
        for (int k = 0; k < this.nextPage.cellCount; ++k) {
          if (this.nextPage.cellRects[k] != null && this.nextPage.cellRects[k].contains(localX, nextY)) {
            nextHit = k;
            break;
          }
        }
        if (nextHit != -1) {
          KeyOutput.keyCode = nextHit + 65 | 0xE0000;
          selectCandidate(this.nextPage.cellStrings[nextHit]);
          KeyOutput.commitFlag = !this.selectionLocked;
          this.onCellSelected(this.nextPage.cellStrings[nextHit], this.nextPage.pageIndex, nextHit);
        }
      }
    }
  }
  
  protected void initData() {
    if (layoutInfo == null) {
      return;
    }
    // The planner is created with the column count and cell width.
    this.cellLayout = SegmentPlanner.obtain((byte)layoutInfo.pivot[1], this.mCellWidth, (byte)0);
    // No candidate has been planned yet, so every index passes the check in measureRow.
    this.maxMeasuredWidth = -100;
    this.clearState();
    this.loadPage(this.currentPage, this.pageNumber);
    this.loadPage(this.nextPage, this.pageNumber + 1);
    this.updateScrollRange();
    // A fresh list always starts at the top, and it is also at the end when the first page is the
    // last.
    InputCoreManager.flagBoolArray[7] = true;
    if (this.currentPage.complete) {
      InputCoreManager.flagBoolArray[8] = true;
    }
    else {
      InputCoreManager.flagBoolArray[8] = false;
    }
    this.initScrollState();
  }
  
  protected void initLayout() {
    this.backgroundStyle = KeyMapSkin.cssLoader.getStyle(layoutInfo.backgroundStyleId);
    this.topLineStyle = KeyMapSkin.cssLoader.getStyle(layoutInfo.topLineStyleId);
    this.leftLineStyle = KeyMapSkin.cssLoader.getStyle(layoutInfo.leftLineStyleId);
    final ColorEntry textStyle = KeyMapSkin.cssLoader.getStyle(layoutInfo.textStyleId);
    if (textStyle != null) {
      this.textSize = textStyle.textSize;
      this.normalColor = textStyle.color;
      this.pressedColor = textStyle.pressedColor;
    }
    else {
      // With no text style, the text size becomes 0 and the colours keep their earlier values.
      this.textSize = 0;
    }
    if (KeyMapSkin.layerLevel > 1 && StyleConfig.current.hasFlag(33554432)) {
      this.normalColor = StyleConfig.current.textColor;
      this.pressedColor = StyleConfig.current.pressedTextColor;
    }
    this.textPaint.setTextSize(this.textSize);
    this.textPaint.setTextAlign(Paint.Align.CENTER);
    this.textPaint.setAntiAlias(true);
    for (byte b = 1; b <= LayoutConfig.maxElementIndex; ++b) {
      if (LayoutConfig.elements[b] != null) {
        switch (LayoutConfig.elements[b].code) {
          default: {
            continue;
          }
          case 983095: {
            // bounds is the same Rect object as the layout element's rect, so trimming right and
            // bottom to whole cells changes that element as well. For example, a width of 305 with
            // 3 columns gives cells 101 wide and a right edge at left+303.
            this.bounds = LayoutConfig.elements[b].rect;
            this.initCellSize();
            this.bounds.right = this.bounds.left + this.mCellWidth * this.columns;
            this.bounds.bottom = this.bounds.top + this.mCellHeight * this.rows;
            continue;
          }
          case 983044: {
            // The element index is kept as fixedIndex.
            this.fixedIndex = b;
            continue;
          }
        }
      }
    }
    this.capsLockEnabled = true;
    this.currentPage.cellRects = new Rect[this.cellsPerPage];
    // One extra string slot per page holds the candidate after the last cell, which loadPage uses
    // to tell whether more follow.
    this.currentPage.cellStrings = new CoreString[this.cellsPerPage + 1];
    this.nextPage.cellRects = new Rect[this.cellsPerPage];
    this.nextPage.cellStrings = new CoreString[this.cellsPerPage + 1];
    int width = 0;
    int height;
    if (CellListView.cacheBitmap != null) {
      width = CellListView.cacheBitmap.getWidth();
      height = CellListView.cacheBitmap.getHeight();
    }
    else {
      height = 0;
    }
    // The shared bitmap is re-created only when the cell size changed and is positive; a new
    // bitmap marks the cache invalid so it is painted below.
    if (width != this.mCellWidth || height != this.mCellHeight) {
      if (this.mCellWidth > 0 && this.mCellHeight > 0) {
        CellListView.cacheBitmap = Bitmap.createBitmap(this.mCellWidth, this.mCellHeight, Bitmap.Config.ARGB_8888);
        CellListView.cacheCanvas = new Canvas(CellListView.cacheBitmap);
        CellListView.cacheValid = false;
      }
    }
    // pre-render the plain cell background once; drawCell reuses it for unpressed full-size cells
    if (!CellListView.cacheValid) {
      CellListView.cacheBitmap.eraseColor(0);
      this.drawCellBackground(CellListView.cacheCanvas, new Rect(0, 0, this.mCellWidth, this.mCellHeight), false);
      CellListView.cacheValid = true;
    }
  }
  
  public static final void resetBitmapCache() {
    // Forces the cached background to be painted again on the next initLayout.
    CellListView.cacheValid = false;
  }
  
  @Override
  public final boolean isGestureStart(final int x, final int y) {
    return this.bounds != null && this.bounds.contains(x, y);
  }
  
  public void setAnimating(final boolean animating) {
  }
  
  protected final boolean isFreeCell(final CoreString coreString) {
    // A cell is free when it has no string or its string is not isOccupted.
    return coreString == null || !coreString.isOccupted();
  }
  
  @Override
  protected final void resetCandidates() {
    // initLayout must come first, since it sets bounds and the cell sizes that the later steps
    // use.
    this.initLayout();
    this.nextCellRect(LayoutConfig.candRect);
    this.resetTouch();
    this.onInit();
    // The scroll-bar image and width are static, so the first instance to reach this point sets
    // them for all instances, using its own normalColor.
    if (CellListView.scrollBarImage == null) {
      CellListView.scrollBarImage = KeyMapSkin.createDotPatch(this.normalColor);
      CellListView.scrollBarWidth = KeyMapSkin.getVersionCode();
    }
  }
  
  private final void clearState() {
    this.rowStarts.clear();
    this.scrollOffset = 0;
    this.rowOffset = 0;
    this.scrollLimit = -1;
    this.pageNumber = 0;
  }
  
  protected void onInit() {
  }
  
  /**
   * Places the bar at the top with a length estimated from the candidate total. For example,
   * h=200, 2 rows, 40 candidates and 4 columns give 10 rows and a length of 400/10 = 40, raised to
   * twice scrollBarWidth if smaller.
   */
  public final void initScrollState() {
    this.visibleRows = keyContext.getCandidateManager().getCandidateTotal() / this.columns;
    this.scrollBarTop = 0.0f;
    this.scrollStartTop = 0.0f;
    float length = (float)(this.bounds.height() * this.rows) / (keyContext.getCandidateManager().getCandidateTotal() / this.columns);
    if (length < CellListView.scrollBarWidth * 2) {
      length = CellListView.scrollBarWidth * 2;
    }
    this.scrollBarBottom = length;
    this.scrollBarLength = length;
  }
  
  public final void setRedrawNeeded(final boolean redrawNeeded) {
    this.redrawNeeded = redrawNeeded;
  }
  
  public final boolean hasMorePages() {
    // Returns true when the current page is the last one.
    return this.currentPage.complete;
  }
  
  public final boolean isAtEdge() {
    return this.scrollBarTop == 0.0f || this.scrollBarBottom == this.bounds.height();
  }
  
  private final void drawCell(final Canvas canvas, final Rect rect, final boolean pressed) {
    // An unpressed cell of exactly one cell size is copied from the cached bitmap, and nothing is
    // drawn while the cache is invalid. Pressed cells and cells spanning several columns are drawn
    // directly.
    if (!pressed && rect.width() == this.mCellWidth && rect.height() == this.mCellHeight) {
      if (CellListView.cacheValid) {
        canvas.drawBitmap(CellListView.cacheBitmap, (Rect)null, rect, (Paint)null);
      }
    }
    else {
      this.drawCellBackground(canvas, rect, pressed);
    }
  }
  
  protected void initCellSize() {
    // pivot[0] gives the rows and pivot[1] the columns; the cell size is the bounds size divided
    // by them.
    this.rows = layoutInfo.pivot[0];
    this.columns = layoutInfo.pivot[1];
    this.cellsPerPage = (byte)(this.rows * this.columns);
    this.mCellWidth = this.bounds.width() / this.columns;
    this.mCellHeight = this.bounds.height() / this.rows;
  }
  
  /**
   * Lays out the cell rectangles of page pageIndex, starting at candidate start. Widths are
   * measured only when this is the newest page. Each candidate not planned before is passed to
   * cellLayout.plan, which groups candidates into rows.
   */
  protected void measureRow(final Page page, final int pageIndex, final int start) {
    final int nextPageIndex = pageIndex + 1;
    if (this.rowStarts.size() == nextPageIndex) {
      this.textPaint.setTextSize(this.textSize);
      int imageWidth = 0;
      // A candidate marked -27 reuses the width left from the preceding candidate, or 0 if there
      // is none. Unavailable strings count as 1 pixel.
      for (int i = 0; i < this.cellsPerPage && !this.isFreeCell(page.cellStrings[i]); ++i) {
        if (page.cellStrings[i].isEmoji()) {
          imageWidth = BitmapRenderer.getInstance().getImageWidth();
        }
        else if (-27 != page.cellStrings[i].index) {
          if (page.cellStrings[i].isAvailable()) {
            imageWidth = (int)this.textPaint.measureText(page.cellStrings[i].value);
            if (page.cellStrings[i].hasFlag((short)1) || page.cellStrings[i].isContractAssociate()) {
              // Flag 1 and contract-associate words add room for icon 7 on both sides; the
              // cloud-cache mark adds room for icon 0 the same way.
              imageWidth += KeyMapSkin.getIcon((byte)7).getWidth() << 1;
            }
            else if (page.cellStrings[i].index == -18) {
              final CloudOutputService result = CloudDataManager.getInstance().getResult();
              if (result != null) {
                imageWidth = result.getDrawingAreaWidth(this.textPaint, this.bounds);
              }
            }
            else if (page.cellStrings[i].need2MarkCloudCache()) {
              imageWidth += KeyMapSkin.getIcon((byte)0).getWidth() << 1;
            }
          }
          else {
            imageWidth = 1;
          }
        }
        final int candidateIndex = start + i;
        if (this.maxMeasuredWidth < candidateIndex) {
          this.maxMeasuredWidth = candidateIndex;
          this.cellLayout.plan(imageWidth);
        }
        // Planning stops once one row past this page exists, which is enough to fix this page's
        // rows.
        if (this.cellLayout.getSegmentCount() == this.rows * nextPageIndex + 1) {
          break;
        }
      }
    }
    for (int j = 0; j < this.layoutInfo.pivot[0]; ++j) {
      // The return value is the number of cells in row j of this page; rowCellWidths gives each
      // cell's span in whole cells. For example, the spans 2,1 with 3 columns give rects 0..200
      // and 200..300 when cells are 100 wide.
      int segmentLengths = this.cellLayout.getSegmentLengths(this.layoutInfo.pivot[0] * pageIndex + j, this.rowCellWidths);
      if (segmentLengths > this.layoutInfo.pivot[1]) {
        segmentLengths = this.layoutInfo.pivot[1];
      }
      int left = 0;
      for (int k = 0; k < segmentLengths; ++k) {
        final Rect rect = new Rect();
        rect.left = left;
        rect.top = this.mCellHeight * j;
        left = rect.left + this.mCellWidth * this.rowCellWidths[k];
        rect.right = left;
        rect.bottom = rect.top + this.mCellHeight;
        // Rectangles past the page capacity are dropped, so cellCount never exceeds cellsPerPage.
        if (page.cellCount < page.cellRects.length) {
          page.cellRects[page.cellCount++] = rect;
        }
      }
    }
  }
  
  @Override
  @TargetApi(14)
  protected void handleFlickEvent(final AccessibilityHelper.CandidateCallback candidateCallback, final MotionEvent motionEvent) {
    // Turns hover events into accessibility cell events. Enter records pressedCell, exit clears
    // it, and a move onto a different cell sends exit for the old one, which may be null, then
    // enter and move for the new one.
    final int action = motionEvent.getAction();
    final CoreString cellAt = this.getCellAt((int)motionEvent.getX(), (int)motionEvent.getY());
    if (action != MotionEvent.ACTION_HOVER_MOVE) {
      switch (action) {
        case MotionEvent.ACTION_HOVER_ENTER: {
          if (cellAt != null) {
            this.pressedCell = cellAt;
            this.onCellEvent(candidateCallback, cellAt, action);
          }
          break;
        }
        case MotionEvent.ACTION_HOVER_EXIT: {
          if (cellAt != null) {
            this.onCellEvent(candidateCallback, cellAt, action);
          }
          this.pressedCell = null;
          break;
        }
        default: {
          break;
        }
      }
    }
    else if (cellAt != null) {
      final CoreString previousCell = this.pressedCell;
      // The same cell is recognised by reference, not by content.
      if (previousCell == cellAt) {
        this.onCellEvent(candidateCallback, cellAt, action);
      }
      else {
        this.onCellEvent(candidateCallback, previousCell, MotionEvent.ACTION_HOVER_EXIT);
        this.pressedCell = cellAt;
        this.onCellEvent(candidateCallback, cellAt, MotionEvent.ACTION_HOVER_ENTER);
        this.onCellEvent(candidateCallback, cellAt, MotionEvent.ACTION_HOVER_MOVE);
      }
    }
  }
  
  /**
   * Maps screen coordinates to a cell string without changing the selection; nextPage cells are
   * checked one view height below the current page.
   */
  protected final CoreString getCellAt(final int x, final int y) {
    final int localX = x - this.bounds.left;
    final int localY = y - this.bounds.top;
    if (this.rowOffset == 0) {
      for (int i = 0; i < this.currentPage.cellCount; ++i) {
        if (this.currentPage.cellRects[i] != null && this.currentPage.cellRects[i].contains(localX, localY)) {
          return this.currentPage.cellStrings[i];
        }
      }
    }
    else {
      final int currentY = localY + this.rowOffset;
      for (int j = 0; j < this.currentPage.cellCount; ++j) {
        if (this.currentPage.cellRects[j] != null && this.currentPage.cellRects[j].contains(localX, currentY)) {
          return this.currentPage.cellStrings[j];
        }
      }
      final int nextY = localY - this.bounds.height() + this.rowOffset;
      for (int k = 0; k < this.nextPage.cellCount; ++k) {
        if (this.nextPage.cellRects[k] != null && this.nextPage.cellRects[k].contains(localX, nextY)) {
          return this.nextPage.cellStrings[k];
        }
      }
    }
    return null;
  }
  
  protected abstract void onCellEvent(final AccessibilityHelper.CandidateCallback p0, final CoreString p1, final int p2);
  
  /**
   * One page buffer. cellRects and cellStrings are allocated by initLayout and must exist before
   * clear is called; cellCount counts the laid-out cells.
   */
  public static final class Page
  {
    protected CoreString[] cellStrings;
    protected int pageIndex;
    protected Rect[] cellRects;
    protected int cellCount;
    protected boolean complete;
    
    protected Page() {
    }
    
    public void clear() {
      this.pageIndex = -1;
      for (int i = 0; i < this.cellRects.length; ++i) {
        this.cellRects[i] = null;
      }
      this.cellCount = 0;
      for (int j = 0; j < this.cellStrings.length; ++j) {
        this.cellStrings[j] = null;
      }
      this.complete = false;
    }
  }

  /** The candidate provider moved its selection: highlight that cell of the current page. */
  public void onSelectionChanged(final int index) {
    // Only cells on the current page can be highlighted this way, and a negative index clears the
    // highlight.
    this.selectedIndex = index;
    this.selectedPage = index < 0 ? -1 : 0;
    this.setRedrawNeeded(true);
  }
}
