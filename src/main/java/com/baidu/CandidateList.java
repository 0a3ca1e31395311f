/*
 * Lays out, paints and scrolls a row or column of candidate strings on a Canvas, tracks which cell
 * is pressed or selected, and turns a pick into an action code for the input session. bind must
 * run first: it builds the cells, bounds, drawRect and paint, loads colors, and paints the static
 * cell bitmaps that every instance shares. setCandidates or updateItems then loads the strings and
 * decides whether the list can scroll. drawWithOffset reads scrollPosition to choose an overflow
 * case, and layoutCells places and paints the visible cells; touch handlers hit-test those same
 * cell rects. onScroll, startFling, updateFling and applyScrollStep move scrollPosition, which is
 * 0 at the first item, negative when scrolled toward later items and positive when dragged past
 * the start.
 */
package com.baidu;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;

import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.pub.CoreString;
import com.baidu.util.GraphicsLibrary;

/**
 * Candidate List
 */
public class CandidateList {
    /** The cursor handle shown while the cursor is moved along the bar, or null. */
    private CandidateOverlay overlay;

    public CandidateOverlay getOverlay() {
        return overlay;
    }

    public void setOverlay(CandidateOverlay overlay) {
        this.overlay = overlay;
    }

	/**
	 * Size that the shared cellBitmap and selectedBitmap were last painted for; bind repaints them
	 * when the current cell size differs, and resetCache zeroes both values.
	 */
	private static int cachedCellWidth;
	private static int cachedCellHeight;
	/**
	 * Label size in pixels, set by loadStyle; layoutCells enlarges it by 1.2 in listMode 0.
	 */
	public int textSize;
    /**
     * Added to a cell's center y to get the text baseline; bind sets it to half of textSize minus
     * textPadding.
     */
    private int textBaselineOffset;
    
    /**
     * Number of real items, counting an appended "F106" marker; items can be longer because it is
     * padded to visibleCount.
     */
    private int itemCount;
    // cell currently hovered for accessibility
    private Cell hoverCell;
    
    /**
     * Pixel shift along the list axis: 0 puts item 0 at the origin, -cellStep puts item 1 there,
     * and a positive value means the list was dragged past its start.
     */
    protected int scrollPosition = 0;
    /**
     * Touch area in screen coordinates, covering only the visible cells; setOffset moves it
     * vertically.
     */
    public Rect bounds;
    /**
     * Area covered by the background, which is the content area grown by padding; drawArrow also
     * clamps against it.
     */
    private Rect drawRect;
    /**
     * Both indexes use -1 for none; drawCell highlights a cell whose index matches either one.
     */
    private int pressedIndex = -1;
    private int selectedIndex = -1;
    /**
     * scrollRequested asks for the scroll indicator, scrolling marks active motion, and
     * wasScrolling keeps the previous value of scrolling; the indicator is drawn while any of the
     * three is set.
     */
    private boolean scrollRequested = false;
    private boolean scrolling = false;
    private boolean wasScrolling = false;

    /**
     * Start and end of the scroll indicator along the axis when scrollPosition is 0; setCandidates
     * sets them.
     */
    private float scrollBaseTop;
    private float scrollBaseBottom;
    /**
     * Current indicator ends, which updateScrollBounds shifts in proportion to scrollPosition.
     */
    private float scrollTop;
    private float scrollBottom;
    /**
     * Set by onScroll and cleared by resetTouch at each touch down.
     */
    protected boolean touchActive = false;
    
    /**
     * Reused every frame for the indicator's rectangle instead of allocating a new one.
     */
    private Rect arrowRect = new Rect();
    /**
     * Sign of the last release velocity; updateFling moves toward the start when it is positive
     * and toward later items otherwise.
     */
    private int scrollDelta;
    /**
     * Remaining fling travel in pixels; each updateFling call subtracts scrollSpeed from it.
     */
    private double flingDistance;
    /**
     * A sixteenth of the cell size along the axis; below it a fling counts as stopped.
     */
    private int flingThreshold;
    public ColorEntry listFacade;
    public ColorEntry selectFacade;
    private int edgeInset;
    private int arrowInset;
    /**
     * Pixels moved per fling or spring-back step.
     */
    private int scrollSpeed;
    private int cellStepY;
    protected boolean scrollEnabled = true;
    /**
     * True only while itemCount exceeds visibleCount.
     */
    private boolean scrollable;
    /**
     * Recomputed on every draw: topOverflow when scrollPosition is above 0, bottomOverflow when
     * the end of the content is pulled inside the viewport.
     */
    private boolean topOverflow;
    private boolean bottomOverflow;
    /**
     * Length of the visible cell area along the list axis: mCellHeight * visibleCount vertically,
     * mCellWidth * visibleCount horizontally.
     */
    protected int contentLength;
    /**
     * Set by updateItems to 0, 2, 3, 4 or 5, and selects the branch handleKey takes.
     */
    public int listMode;
    
    public ListConfig config;
    /**
     * Length of all items along the axis, itemCount times the cell size; 0 when there are no
     * items.
     */
    private int totalLength;
    /**
     * visibleCount + 1 reusable cells, because a list scrolled part way shows a partial cell at
     * each end.
     */
    protected Cell[] cells;
    
    private int selectedColor;
    public int normalColor;
    private int frameColor;
    /**
     * Side the scroll indicator is drawn on: 0 top, 2 left, 3 right, any other value bottom.
     */
    private int arrowDirection;
    /**
     * Left, top, right and bottom padding; it is the config's own array, so the writes in bind
     * also change layout.padding.
     */
    private int[] padding;
    /**
     * Copy of the rect of the cell hit at touch down, or null when the touch missed every cell.
     */
    protected Rect pressedRect;
    /**
     * Assigned only by bind for layoutType 2 and above, as cell height plus top and bottom
     * padding.
     */
    public int height;
    
    /**
     * 0 lays the cells out vertically; any other value lays them out horizontally.
     */
    public int orientation;
    /**
     * Static and created only on the first bind, from that bind's normalColor; it paints the
     * scroll indicator, and setCandidates computes indicator bounds only once it exists.
     */
    public static NinePatch backgroundPatch;
    /**
     * Thickness in pixels of the scroll indicator, taken once together with backgroundPatch.
     */
    private static byte arrowSize;

    /**
     * Shared by all instances: cellBitmap holds the normal cell background and selectedBitmap the
     * highlighted one.
     */
    public static Bitmap cellBitmap;
    public static Bitmap selectedBitmap;
    
    /**
     * Style key the shared bitmaps were painted for: -1 divider style, 0 nothing painted, above 0
     * a select style id; drawCellBackground reads it.
     */
    private static int cachedState;
	/**
	 * Draws the labels and also the bitmap backgrounds, so its color changes between label draws.
	 */
	protected Paint textPaint;
    private int contentHeight;
    private int contentWidth;
	protected int mCellWidth;
	protected int mCellHeight;
	private int originY;
    /**
     * Item strings padded with null to at least visibleCount; null slots draw as blank cells.
     */
    protected String[] items;
    protected String[] itemTags;
    private int originX;
    
	/**
	 * When on, onTouchRelease treats the release as happening at the center of the pressed cell.
	 */
	protected boolean centerMode;
	
    /**
     * Length the remaining content is compared with in hasBottomOverflow and applyScrollStep.
     */
    protected int viewportLength;
    /**
     * Cell size along the list axis, since one of cellStepX and cellStepY is always 0.
     */
    private int cellStep;
    private int cellStepX;
    private int visibleCount;
    /**
     * Last vertical offset passed to setOffset; for layoutType above 1 the cells and indicator are
     * drawn shifted by it.
     */
    private int scrollOffsetY;

    private ImeSession imeSession = ImeSession.getInstance();
    
	public void setCenterMode(boolean on) {
		this.centerMode = on;
	}
   

    /**
     *  applies the layout config with the current skin style
     *  
     * @param layout
     */
    public final void bind(ListConfig layout) {
        // Uses the skin's current style set and layer level, without forced repaint, with night
        // mode applied.
        bind(layout, KeyMapSkin.defaultStyle, KeyMapSkin.layerLevel, false, false);
    }

    /**
     *  applies the layout config
     *  
     * @param layout
     * @param styleSet
     * @param styleLevel
     * @param forceRedraw
     * @param ignoreNightMode
     */
    public final void bind(ListConfig layout, StyleSet styleSet, byte styleLevel, boolean forceRedraw,
            boolean ignoreNightMode) {
    	final float scale = InputCoreManager.getScaleFactor();
        // Insets scale with the display factor; with scale 2 this gives edgeInset 7 (7.86
        // truncated) and arrowInset 4 (4.848 truncated).
        this.edgeInset = (int) (3.93f * scale);
        this.arrowInset = (int) (2.424f * scale);
        this.scrollOffsetY = 0;
    	this.config = layout;
        this.visibleCount = layout.visibleCount;
        this.padding = layout.padding;
        this.mCellWidth = layout.cellSize[0];
        this.mCellHeight = layout.cellSize[1];
        
        // loadStyle reads this.config, so it must follow the assignment above; it must also
        // precede the bitmap painting below, which uses selectFacade and frameColor. Its romMode 2
        // text size uses the cell width before the indent below is subtracted.
        loadStyle(styleSet, styleLevel, ignoreNightMode);
        
        // Layout types 0 and 1 take orientation and origin from the config; type 2 and above force
        // a horizontal bar whose width is fixed by the display.
        if (layout.layoutType < 2) {
            this.orientation = layout.orientation;
            originX = layout.origin[0];
            originY = layout.origin[1];
        }else {
            if (InputCoreManager.shortValueA != 0) {
                // Shrinks every cell so the bar fits the indent; for example shortValueA 10 and
                // visibleCount 5 give 20 / 5 + 1 = 5 pixels off each cell.
                int indentLength = (InputCoreManager.shortValueA * 2) / visibleCount + 1;
                mCellWidth -= indentLength;
            }
            this.orientation = 1;
            originX = InputCoreManager.listOriginX;
            originY = padding[1];
            padding[0] = 0;
            // Right padding takes up the leftover width; a 1080 display with five 200 pixel cells
            // gives 80.
            padding[2] = InputCoreManager.displayWidth - mCellWidth * visibleCount;
            height = mCellHeight + padding[1] + padding[3];
        }
        if (orientation == 0) {
            contentWidth = mCellWidth;
            contentHeight = mCellHeight * visibleCount;
            contentLength = contentHeight;
            // A vertical list places its indicator on the left (2) or right (3) side; a horizontal
            // list places it on top (0) or bottom (1).
            if (layout.scrollBarSide != 0) {
                arrowDirection = 2;
            } else {
                arrowDirection = 3;
            } 
            cellStepX = 0;
            cellStepY = mCellHeight;
        } else {
            contentWidth = mCellWidth * visibleCount;
            contentHeight = mCellHeight;
            contentLength = contentWidth;
            if (layout.scrollBarSide != 0) {
                arrowDirection = 0;
            } else {
                arrowDirection = 1;
            } 
            cellStepX = mCellWidth;
            cellStepY = 0;
        } 
        cellStep = cellStepX + cellStepY;
        // A fresh set is built on each bind, so cells from an earlier layout are discarded.
        cells = new Cell[visibleCount + 1];
        for (int i = 0; i < visibleCount + 1; i++) {
            cells[i] = new Cell();
            cells[i].rect = new Rect();
        } 
        // For example textSize 40 and textPadding 6 put the baseline 20 - 6 = 14 pixels below the
        // cell center.
        textBaselineOffset = (textSize >> 1) - InputCoreManager.textPadding;
        if (orientation == 0) {
            bounds = new Rect(originX, originY, originX + mCellWidth, originY + 
                    contentLength);
            // For example a 96 pixel cell gives a threshold of 96 >> 4 = 6 pixels.
            flingThreshold = mCellHeight >> 4;
        } else {
            bounds = new Rect(originX, originY, originX + contentLength, originY + 
                    mCellHeight);
            flingThreshold = mCellWidth >> 4;
        } 
        this.textPaint = new SystemFontTextPaint();
        this.textPaint.setTypeface(FontUtils.getCurrentTypeface());
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        int _width = 0;
        int _height = 0;
        Bitmap localCellBitmap = this.cellBitmap;
        if (localCellBitmap != null) {
            _width = localCellBitmap.getWidth();
            _height = this.cellBitmap.getHeight();
        } 

        // The shared bitmaps are reallocated at the larger of their current and the needed size in
        // each dimension, so they never shrink; resetting cachedState forces the repaint below.
        if (_height != this.mCellHeight || _width != this.mCellWidth) {
        	int iconSelectWidth = _height <= this.mCellHeight ? this.mCellHeight : _height;
        	int iconSelectHeight = _width <= this.mCellWidth ? this.mCellWidth : _width;
            this.cellBitmap = Bitmap.createBitmap(iconSelectHeight, iconSelectWidth, Bitmap.Config.ARGB_8888);
            this.cellBitmap.eraseColor(0);
            this.selectedBitmap = Bitmap.createBitmap(iconSelectHeight, iconSelectWidth, 
                    Bitmap.Config.ARGB_8888);
            this.selectedBitmap.eraseColor(0);
            cachedState = 0;
        }
        
        // The key is -1 when the style set at level above 1 carries flag bit 65536, else the
        // select style id, or 0 when there is no select facade.
        short flag = 0;
        int fillColor = 0;
        if (styleLevel > 1 && styleSet.hasFlag(65536)) {
            fillColor = styleSet.dividerColor;
            flag = -1;
        } else {
            if (selectFacade == null) {
                flag = 0;
            } else {
                flag = (short) config.selectStyleId;
            }
        }
        // Repaints only when the key, the cell size or forceRedraw asks for it, so instances with
        // the same style share one painted pair of bitmaps.
        if (flag != cachedState || cachedCellWidth != mCellWidth || cachedCellHeight != mCellHeight ||  forceRedraw) {
            cachedState = flag;
            cachedCellWidth = this.mCellWidth;
            cachedCellHeight = this.mCellHeight;
            this.cellBitmap.eraseColor(0);
            this.selectedBitmap.eraseColor(0);
            Rect bounds = new Rect(0, 0, this.mCellWidth, this.mCellHeight);
            Canvas canvas = new Canvas();
            canvas.setBitmap(this.cellBitmap);
            // Divider style: cellBitmap gets a half-alpha line on the cell's leading edge (top
            // when vertical, left when horizontal), inset by textPadding, and selectedBitmap is
            // filled with frameColor.
            if (flag < 0) {
                this.textPaint.setColor(fillColor);
                // For example alpha 255 becomes 127 for the divider line.
                this.textPaint.setAlpha(Color.alpha(fillColor) >> 1);
                if (this.orientation == 0) {
                    canvas.drawLine(bounds.left + InputCoreManager.textPadding, bounds.top, 
                            bounds.right - InputCoreManager.textPadding, bounds.top, this.textPaint);
                } else {
                    canvas.drawLine(bounds.left, bounds.top + InputCoreManager.textPadding, 
                            bounds.left, bounds.bottom - InputCoreManager.textPadding, this.textPaint);
                }
                this.textPaint.setAlpha(Color.alpha(fillColor));
            
                canvas.setBitmap(this.selectedBitmap);
                this.textPaint.setColor(this.frameColor);
                canvas.drawRect(bounds, this.textPaint);
            } else if (flag > 0) {
                selectFacade.draw(canvas, this.textPaint,
                        bounds, FacadeState.NORMAL,
                        styleLevel != 0 ? (byte) 1 : (byte) 0);
                canvas.setBitmap(this.selectedBitmap);
                selectFacade.draw(canvas, this.textPaint, bounds, 
                        FacadeState.PRESSED, styleLevel != 0 ? (byte) 1 : (byte) 0);
            }
        }
        // The background rect is the content area grown by the four padding values.
        this.drawRect = new Rect(originX - padding[0], originY - padding[1], originX + contentWidth + 
                padding[2], originY + contentHeight + padding[3]);
        // Later binds keep the first patch, even when their normalColor differs.
        if (backgroundPatch == null) {
            backgroundPatch = KeyMapSkin.createDotPatch(this.normalColor);
            arrowSize = KeyMapSkin.getVersionCode();
        }
    }

    /**
     * offset
     * 
     * @param offset
     */
    public final void setOffset(int offset) {
        // The rectangles move by offset relative to where they are, while scrollOffsetY keeps
        // offset as given; bind recreates both rectangles and sets it back to 0.
        if (this.bounds != null) {
            this.bounds.offset(0, offset);
        }
        if (this.drawRect != null) {
            this.drawRect.offset(0, offset);
        }
        this.scrollOffsetY = offset;
    }

    /**
     *  returns current scroll state
     * 
     * @return boolean
     */
    /** The number of cells the list shows at once. */
    public final int getVisibleCount() {
        return this.visibleCount;
    }

    public final boolean isScrolling() {
        return this.scrolling;
    }

    /**
     * requests a scroll bar redraw; ignored when the list cannot scroll
     * @param requested
     */
    public final void setScrollRequested(boolean requested) {
        scrollRequested = requested;
        if (!this.scrollable) {
            scrollRequested = false;
        }
    }

    /**
     * processes reset
     */
    public void reset() {
        // Leaves scrollPosition as it is, so the list keeps its scroll after a reset.
        this.pressedIndex = -1;
        this.selectedIndex = -1;
        this.scrolling = false;
    }

    /**
     * returns the pressed index
     * 
     * @return int
     */
    public final int getPressedIndex() {
        return this.pressedIndex;
    }

    /**
     * sets pressed Index
     */
    public final void commitSelection() {
        // Lets a selection made without touch, for example by movePage, show highlighted like a
        // press.
        this.pressedIndex = this.selectedIndex;
    }

    /**
     * returns the last selected item
     * 
     * @return int
     */
    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * sets selected Index
     * 
     * @param index
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }
    /**
     * reset selected Index
     */
    public final void clearSelection() {
        this.selectedIndex = -1;
    }

    /**
     * reset pressed Index
     */
    public final void clearPressed() {
        this.pressedIndex = -1;
    }

    /**
     * sets the selected item
     * @param index
     */
    public final void setSelection(int index) {
        this.selectedIndex = index;
    }

    public final boolean isPageable() {
        // items is padded to at least visibleCount, so this is true only when more than
        // visibleCount strings are stored.
        if (this.items == null) {
            return false;
        }
        return (this.items.length > this.visibleCount);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	 
    public boolean dispatchTouch(AccessibilityHelper.ItemCallback callback, MotionEvent event) {
    	int action = event.getAction();
    	int sx = (int) event.getX();
    	int sy = (int) event.getY();
    	for (int i = 0; i < cells.length; i++) {
    		Cell cell = cells[i];
    		if (cell.rect.contains(sx, sy)) {
    			switch (action) {
    			case MotionEvent.ACTION_HOVER_ENTER:
    				hoverCell = cell;
    				callback.onItem(this, cell, action);
    				break;
    			case MotionEvent.ACTION_HOVER_MOVE:
    				if (cell == hoverCell) {
    					callback.onItem(this, cell, action);
    				} else {
    					callback.onItem(this, hoverCell, MotionEvent.ACTION_HOVER_EXIT);
    					hoverCell = cell;
    					callback.onItem(this, cell, MotionEvent.ACTION_HOVER_ENTER);
    					callback.onItem(this, cell, MotionEvent.ACTION_HOVER_MOVE);
    				}
    				break;
    			case MotionEvent.ACTION_HOVER_EXIT:
    				hoverCell = null;
    				callback.onItem(this, cell, action);
    				break;
    			}
    		}
    	}
        return true;
    }

    public final boolean isValidIndex(int index) {
        // Checks against itemCount, not items.length, so padded blank slots fail.
        return (this.itemCount > index && index > -1);
    }

    public final boolean containsPoint(int x, int y) {
        return bounds.contains(x, y);
    }

    /**
     * chooses the list mode for the input state and sets the items
     * 
     * @param state
     * @param items
     */
    public final void updateItems(InputState state, String[] items) {
        // The checks run in order and the first match wins: temp state 2 or alternate candidate
        // mode gives mode 5, type 50 gives 4, type group 16 gives 3, types 36 and 37 give 0, and
        // anything else gives 2.
        byte type = state.getType();
        boolean hasT9AutoHandle = false;

        if (state.tempState == 2 || InputCoreManager.alternateCandidateMode) {
            this.listMode = 5;
            this.setCandidates(items, false);
        } else if (type == 50) {
        	this.listMode = 4;
            this.setCandidates(items, false);
        }
        else if (state.typeGroup == 16){
        	this.listMode = 3;
        	this.setCandidates(items, false);
        } 
        else if (type == 36 || type == 37) {
            this.listMode = 0;
            // Only mode 0 can append the "F106" marker, and only when the state has no temp state.
            hasT9AutoHandle = !state.hasTempState();
            // Tags are set before the items; setTags appends its marker whenever flag 58 is on,
            // whatever hasT9AutoHandle is.
            setTags(items, hasT9AutoHandle);
            setCandidates(items, hasT9AutoHandle);
        } else {
            this.listMode = 2;
            this.setCandidates(items, false);
        } 
        
    }

    /**
     * @param items
     */
    public final void setCandidates(String[] items, boolean hasT9AutoHandle) {
    	// The marker is appended only when flag 58 is on.
    	hasT9AutoHandle = InputCoreManager.flagBoolArray[58] ? hasT9AutoHandle : false;
    
    	// Two null arrays count as unchanged. A new array counts as unchanged only if it has the
    	// stored length and equal strings slot by slot. Because the stored array is padded, 3 new
    	// items compared with a 5 slot stored array count as changed.
    	boolean itemsChanged = (items != null || this.items != null);
    	if (items != null && this.items != null && items.length == this.items.length) {
    		int i;
    		for (i = 0; i < items.length; i++) {
    			if (items[i] == null && this.items[i] == null) {
    				continue;
    			} else if (items[i] == null || this.items[i] == null) {
    				break;
    			} else if (!items[i].equals(this.items[i])) {
    				break;
    			}
    		}
    		
    		if (i == items.length) {
    			itemsChanged = false;
    		}
    	}
  
    	// No items: a blank array of visibleCount slots, nothing to scroll, and zero total length.
    	if (null == items) {
    		this.items = new String[this.visibleCount];
    		itemCount = 0;
    		this.scrollable = false;
    		totalLength = 0;
    	} else {
    		itemCount = items.length;
    		
    		if (hasT9AutoHandle)
    			itemCount++;
    		
	       // For example 3 items with visibleCount 5 give 5 slots, and the last 2 stay null.
	       this.items = new String[itemCount < visibleCount ? visibleCount : itemCount];
    		
	       int copyCount = itemCount;
	       if (hasT9AutoHandle) {
	    	   copyCount--;
	       }
	
       		int i;
       		for (i = 0; i < copyCount; i++) {
       			this.items[i] = items[i];
       		}
       
       		if (hasT9AutoHandle) {
               // The marker goes in the slot right after the copied items, where i stopped.
               this.items[i] = "F106";
               
       		}
    		
       		this.scrollable = itemCount > visibleCount;
       		this.totalLength = (this.orientation == 0) ? (itemCount * this.mCellHeight) : (itemCount * mCellWidth); 

    	}
    	
    	if (this.scrollable && (backgroundPatch != null)) {
    		scrollTop = 0.0f;
    		scrollBaseTop = 0.0f;
    		// The indicator length is the visible share of the content; contentLength 500,
    		// visibleCount 5 and 10 items give 250 pixels.
    		scrollBaseBottom = scrollBottom = 1.0f * this.contentLength * visibleCount / itemCount;
    	}
        if (!this.scrollable) {
            wasScrolling = false;
            scrolling = false;
        }
        // The scroll is recomputed only when the items changed, so loading the same list again
        // keeps the user's scroll position.
        if (itemsChanged) {
            updateScrollOffset();
        }
    }

    /**
     * @param tags
     */
    public final void setTags(String[] tags, boolean hasT9AutoHandle) {
        // Tags get the "F106" marker appended whenever flag 58 is on, so their indexes line up
        // with items that carry the marker.
        boolean appendAuto = InputCoreManager.flagBoolArray[58];
        if (null == tags) {
            itemTags = null;
        } else {
            int itemsCount = tags.length;
            
            if (appendAuto)
            	itemsCount++;
            
            itemTags = new String[itemsCount];

            if (appendAuto) {
                itemsCount--;
            }

            int i;
            for (i = 0; i < itemsCount; i++) {
                itemTags[i] = tags[i];
            }
            
            if (appendAuto) {
            	itemTags[i] = "F106";
            }
        }
    }

    /**
     * @param g
     * @param delta
     * @param prevBounds
     */
    public void drawWithOffset(Canvas g, int delta, Rect prevBounds) {
    	// delta slides the whole list sideways; drawRect is shifted only for the background and
    	// shifted back below, so the stored rect stays put.
    	drawRect.offset(delta, 0);
    	
    	// Every return path below restores this saved canvas state.
    	g.save();
    	ClipUtil.clipTo(g, prevBounds, drawRect);
    	
        drawBackground(g, drawRect);
        if (this.config.layoutType == 1 && listFacade != null) {
        	listFacade.draw(g, this.textPaint, this.drawRect, FacadeState.NORMAL, (KeyMapSkin.layerLevel != 0 ? (byte)1 : (byte)0));
        }
		drawRect.offset(-delta, 0);

        // An empty list of layoutType 2 or above draws only its background.
        if (itemCount == 0 && this.config.layoutType >= 2 ) {
			g.restore();
			return;
		}
        
        topOverflow = (scrollPosition > 0);
        this.bottomOverflow = hasBottomOverflow(g, textPaint);
        Rect paintRect = new Rect();
        // The paint rect is where the cells start. Overflow at the start begins it scrollPosition
        // pixels in. Overflow at the end sizes it to the content's real end; for example 10 items
        // of 50 pixels at scrollPosition -300 give 500 - 300 = 200 pixels. Otherwise it is the
        // viewport.
        if (topOverflow) {
            if (orientation == 0) {
                paintRect.set(originX + delta, originY + scrollPosition, 
                        originX + delta + mCellWidth, originY + contentLength);
            } else {
                paintRect.set(originX +  delta+ scrollPosition, originY, 
                        originX + delta + contentLength, originY + mCellHeight);
            }
        } else if (bottomOverflow) {
            if (orientation == 0) {
                paintRect.set(originX + delta, originY, originX + delta + mCellWidth, originY + items.length
                        * mCellHeight + scrollPosition);
            } else {
                paintRect.set(originX + delta, originY, originX + delta + items.length * mCellWidth 
                        + scrollPosition, originY + mCellHeight);
            }
        } else {
            if (orientation == 0) {
                paintRect.set(originX + delta, originY, originX + delta + mCellWidth, originY
                        + contentLength);
            } else {
                paintRect.set(originX + delta, originY, originX + delta
                        + contentLength, originY + mCellHeight);
            }
        }
        if (scrollOffsetY != 0 && this.config.layoutType > 1) {
            paintRect.offset(0, this.scrollOffsetY);
        }
        // Cells are clipped to the content area only when the list is not sliding.
        if (delta == 0) {
            ClipUtil.clipToBounds(g, prevBounds, originX, originY + this.scrollOffsetY, originX
                    + contentWidth, originY + contentHeight + this.scrollOffsetY);
        }

        layoutCells(g, this.textPaint, paintRect);
        // A sliding list drops the indicator kept after a scroll.
        if (delta != 0) {
            wasScrolling = false;
        }
        if (scrolling || scrollRequested || wasScrolling) {
            ClipUtil.clipTo(g, prevBounds, drawRect);
            this.updateScrollBounds();
            drawArrow(g);
        }

        g.restore();
    }

    public boolean consumeScrollRequest() {
        // Returns true once after motion stops, when scrolling is false but wasScrolling is still
        // true; clearing wasScrolling makes the next call return false until the list scrolls
        // again.
        if (!scrollEnabled) return false;
        
        scrollRequested = !scrolling && wasScrolling;
        
        if (scrollRequested) {
            this.wasScrolling = false;
        }
        
        return scrollRequested;
    }

    private final void updateScrollBounds() {
        if (!scrollEnabled) return;
        // The indicator moves by the scrolled share of the content: scrollPosition -200,
        // totalLength 1000 and contentLength 500 give an offset of -100, so scrollTop goes from 0
        // to 100.
        float offset = 1.0F * scrollPosition / totalLength * contentLength;
        scrollTop = scrollBaseTop - offset;
        scrollBottom = scrollBaseBottom - offset;
        
    }

    private final void drawArrow(Canvas g) {
        if (!this.scrollEnabled) return;
        
        if (backgroundPatch == null || this.config == null || this.arrowRect == null) return;

        // Cases 0 and the default span the indicator along the width of a horizontal bar, at its
        // top or bottom edge; cases 2 and 3 span it along the height of a vertical list, on its
        // left or right edge.
        switch (this.arrowDirection) {
            case 0:
                this.arrowRect.top = this.originY - padding[1];
                this.arrowRect.bottom = this.arrowRect.top + arrowSize;

                this.arrowRect.left = this.originX + (int)scrollTop;
                this.arrowRect.right = this.originX + (int)scrollBottom;
                break;
            case 2:
                this.arrowRect.left = this.originX - padding[0];
                this.arrowRect.right = this.arrowRect.left + arrowSize;
                this.arrowRect.top = this.originY + (int)scrollTop;
                this.arrowRect.bottom = this.originY + (int)scrollBottom;
                break;
            case 3:
                this.arrowRect.right = this.originX + mCellWidth + padding[2] - this.arrowInset;
                this.arrowRect.left = this.arrowRect.right - arrowSize;
                this.arrowRect.top = this.originY + (int)scrollTop;
                this.arrowRect.bottom = this.originY + (int)scrollBottom;
                
                // On the right side the indicator is clamped to stay edgeInset inside drawRect at
                // both ends, and its end is also pulled in by edgeInset.
                if (this.arrowRect.top < this.drawRect.top + edgeInset) {
                    this.arrowRect.top = this.drawRect.top + edgeInset;
                }
                this.arrowRect.bottom = this.originY + (int)this.scrollBottom - edgeInset;
                if (this.arrowRect.bottom > this.drawRect.bottom - edgeInset) {
                    this.arrowRect.bottom = this.drawRect.bottom - edgeInset;
                }

                
                break;
            default:
                this.arrowRect.bottom = this.originY + mCellHeight + padding[3];
                this.arrowRect.top = this.arrowRect.bottom - arrowSize;
                
                this.arrowRect.left = this.originX + (int)scrollTop;
                this.arrowRect.right = this.originX + (int)scrollBottom;
                break;
        }

        if (this.scrollOffsetY != 0 && this.config.layoutType > 1) {
            this.arrowRect.offset(0, this.scrollOffsetY);
        }
        
        backgroundPatch.draw(g, this.arrowRect);
    }

    
    private final void resetCells() {
        // Cells not placed this frame keep index -1 and an empty rect, so hit tests and hover miss
        // them.
        for (Cell cell : cells) {
            cell.index = -1;
            cell.rect.setEmpty();
            cell.label = null;
        }
    }
    private final void drawCell(Canvas g, Paint textPaint, Cell cell, int index) {
        if (null == cell || null == items) {
            return;
        }

        // Nothing is highlighted while scrolling, when highlighting is off, or for an empty padded
        // slot.
        boolean selected = (!scrolling && ImeSettings.enableHighlight && (index == this.selectedIndex || index == this.pressedIndex) && items[index] != null);
        
        cell.label = items[index];
        cell.index = index;

        // paint cell background;
        drawCellBackground(g, selected, cell, index);
        
        // paint label
        if (items[index] != null) {
            drawLabel(g, cell, (selected) ? selectedColor : normalColor);
        }
    }
    
	/**
	 * paint cell background; subclass may override this method to customize. 
	 * 
	 * @param g
	 * @param selected
	 * @param cell
	 * @param index
	 */
    protected void drawCellBackground(Canvas g, boolean selected, Cell cell, int index) {
        // Selected cells use selectedBitmap. With the divider style, cell 0 gets no background, so
        // no line is drawn before the first item. With key 0 nothing is drawn. cachedState is
        // static, so it reflects the last bind of any instance.
        if (selected) {
        	g.drawBitmap(selectedBitmap, cell.rect.left, cell.rect.top, textPaint);
        } else if (cachedState < 0 && index > 0){
        	g.drawBitmap(cellBitmap, cell.rect.left, cell.rect.top, textPaint);
        } else if (cachedState > 0) {
        	g.drawBitmap(cellBitmap, cell.rect.left, cell.rect.top, textPaint);
        }
       
    }
    
    private void drawCells(Canvas g, Paint paint, int limit, int offset) {
        // Each cell is placed one step after the one before it, starting from cells[0], and shows
        // item offset + i; it stops at the end of the cells array.
        for (int i = 1; i < limit; i++) {
            if (i >= cells.length) {
                break;
            }
            cells[i].rect.set(cells[i - 1].rect);
            cells[i].rect.offset(cellStepX, cellStepY);

            drawCell(g, paint, cells[i], offset + i);
        }
    }

    private final void layoutCells(Canvas g, Paint paint, Rect bounds) {
        resetCells();
        int startX = bounds.left;
        int startY = bounds.top;
        int listLength;
        if (orientation == 0) {
            listLength = bounds.height();
        } else {
            listLength = bounds.width();
        }
        // finalX counts the whole cells that fit in the paint rect, and remainder is the leftover
        // part of a cell.
        int finalX = listLength / cellStep;
        int remainder = listLength % cellStep;
        if (textSize > 0 ){
				if (listMode == 0){
					textPaint.setTextSize(textSize * 1.2f);
				}else{
					textPaint.setTextSize(textSize);
				}
		}
        // Overflow at the start draws items from 0 with one extra cell. For example a 250 pixel
        // viewport at scrollPosition 80 with 50 pixel cells leaves 170 pixels, so finalX is 3, 4
        // cells are drawn and the last is clipped.
        if (topOverflow) {
            cells[0].rect.set(startX, startY, startX + mCellWidth, startY + mCellHeight);
            drawCell(g, paint, cells[0], 0);
            finalX += 1;
            drawCells(g, paint, finalX, 0);
        } else if (bottomOverflow) {
            // Overflow at the end with a remainder: the first cell starts cell - remainder pixels
            // early so only its tail shows. With 170 pixels and 50 pixel cells it starts 30 pixels
            // before the rect and shows item n-4, and items n-3 to n-1 end exactly at the rect's
            // end.
            if (remainder > 0) {
                if (orientation == 0) {
                    cells[0].rect.set(startX, startY - mCellHeight + remainder, startX + mCellWidth,
                            startY + remainder);
                } else {
                    cells[0].rect.set(startX - mCellWidth + remainder, startY, 
                            startX + remainder, startY + mCellHeight);
                }
                drawCell(g, paint, cells[0], items.length - finalX - 1);
                drawCells(g, paint, finalX + 1, items.length - finalX - 1);
            } else {
                if (finalX > 0) {
                    cells[0].rect.set(startX, startY, startX + mCellWidth, startY + mCellHeight);
                    drawCell(g, paint, cells[0], items.length - finalX);
                    drawCells(g, paint, finalX, items.length - finalX);
                }
            }
        } else {
            // Without overflow scrollPosition is 0 or less. At -120 with 50 pixel cells, item 2 is
            // first and 20 pixels of it are hidden, so visibleCount + 1 cells fill the partial
            // cell at each end.
            int firstIndex = -scrollPosition / cellStep;
            int firstOffset = -scrollPosition % cellStep;
            if (firstOffset > 0) {
                if (orientation == 0) {
                    cells[0].rect.set(startX, startY - firstOffset, startX + mCellWidth, startY
                            + mCellHeight - firstOffset);
                    
                } else {
                    cells[0].rect.set(startX - firstOffset, startY, startX + mCellWidth 
                            - firstOffset, startY + mCellHeight);
                    
                }
                drawCell(g, paint, cells[0], firstIndex);
                drawCells(g, paint, visibleCount + 1, firstIndex);
            } else {
                cells[0].rect.set(startX, startY, startX + mCellWidth, startY + mCellHeight);
                drawCell(g, paint, cells[0], firstIndex);
                drawCells(g, paint, visibleCount, firstIndex);
            }
        }
    }

	/**
	 * paint label; subclass may override this method if needed. 
	 * 
	 * @param g
	 * @param cell
	 * @param color
	 */
	protected void drawLabel(Canvas g, Cell cell, int color) {
		// A color of 0 means the style supplied none, so no label is drawn.
		if (color != 0) {
			textPaint.setColor(color);
		  String text = cell.label;
		  // The "F106" marker is drawn as skin icon 27, centered in the cell.
		  if (text.equals("F106")) {
			  Bitmap icon = KeyMapSkin.getIcon((byte) 27);
			  if (icon != null) {
				  g.drawBitmap(icon, 
						  cell.rect.centerX() - (icon.getWidth() >> 1), 
						  cell.rect.centerY() - (icon.getHeight() >> 1), textPaint);					  
			  }
		  } else {
			  int y = cell.rect.centerY() + textBaselineOffset;
			  int length = text.length();
			  int diff = EmojiIndexManager.getInstance().indexOfPath(cell.label);
			  // A label the emoji index knows is drawn as a bitmap instead of text.
			  if (diff>-1) {
				  BitmapRenderer.getInstance().draw(diff, g, textPaint, cell.rect);
			  }
			  else {

				  float textWidth = textPaint.measureText(cell.label);
					int offset = 0;
					if (textWidth > mCellWidth) {
						// The first guess drops characters in proportion to the overflow: 10
						// characters measuring 300 pixels in a 200 pixel cell give shift 3, so 7
						// characters plus "..." are tried, and one more is dropped each time the
						// result is still too wide.
						int shift = (int) ((length * (textWidth - mCellWidth) / textWidth));
						// shorten the label until it fits with an ellipsis
						while (length - shift >= 0) {
							text = TextHelper.substringSafe(cell.label, 0, length - shift) + "...";
							if (!(textPaint.measureText(text) > mCellWidth)) {
								break;
							}
							shift++;
						}
					}
					// Single characters get a per-font horizontal adjustment at this text size.
					if (text.length() == 1) {
						offset = FontManager.getCharOffset(this.textSize, text.charAt(0));
					}
					g.drawText(text, cell.rect.centerX() + offset, y, textPaint);
				}
			}
		}
	}
    
    private final boolean hasBottomOverflow(Canvas g, Paint paint) {
        // The list overflows at the end when the content left after scrolling is shorter than the
        // viewport; 5 hidden items of 50 pixels at -260 leave -10.
        if (scrollPosition < 0) {
            int _count = this.items.length - this.visibleCount;
            if (_count < 0) {
                _count = 0;
            }
            return (_count * cellStep + scrollPosition < this.viewportLength);
        } 
        return false;
    }

    /**
     * processes touch down
     * @param x
     * @param y
     */
    public final void onTouchDown(int x, int y) {
        // Clears the drag samples first, so startFling can tell that no drag followed this touch.
        resetTouch();

        int cellIndex =  findCellIndex(x, y);
        // Compares with items.length, so a padded blank slot can be pressed; onTouchRelease then
        // refuses it through itemCount. findCellIndex also saves the hit cell's rect in
        // pressedRect.
        if (cellIndex > -1 && cellIndex < items.length) {            
            this.pressedIndex = cellIndex;
        } else {
        	pressedRect = null;
        }

    }

    private final void resetTouch() {
        this.touchActive = false;
        this.flingDistance = 0.0D;
        // -1 means no drag sample yet; startFling checks this.
        prevX = -1;
        prevY = -1;
        lastX = -1;
        lastY = -1;
    }

    /**
     * Searches the cells laid out by the last draw, so it returns -1 until one has happened; a
     * cleared cell has an empty rect and never matches.
     */
    protected int findCellIndex(int x, int y) {
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].rect.contains(x, y)) {
                this.pressedRect = new Rect(cells[i].rect);
                return cells[i].index;
            }
        }

        return -1;
    }
    
    /**
     * returns index by position
     * @param x
     * @param y
     * @return int
     */
    public final int indexAt(int x, int y) {
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].rect.contains(x, y)) {
                return cells[i].index;
            }
        }
        return -1;
    }

    /**
     * processes release
     * @param x
     * @param y
     */
    public void onTouchRelease(int x, int y) {
        // Selection needs the release to stay inside the pressed cell's rect and the pressed index
        // to be a real item; the release point is kept for startFling.
        if (this.pressedRect != null) {
            if (centerMode) {
                x = this.pressedRect.centerX();
                y = this.pressedRect.centerY();
            }
            
            this.touchX = x;
            this.touchY = y;

            if (this.pressedRect.contains(this.touchX, this.touchY) && 
                    this.pressedIndex < itemCount) {
                this.selectedIndex = this.pressedIndex;
            }
        }
    }

    public final String getSelectedItem() {
        // A padded slot inside items.length returns null.
        if (items != null && selectedIndex > -1 && selectedIndex < items.length) {
            return items[selectedIndex];
        } else {
            return null;
        }
    }

    public final String getSelectedTag() {
        if (itemTags != null && selectedIndex > -1 && selectedIndex < itemTags.length) {
            return itemTags[selectedIndex];
        } 
        return null;
    }

    /**
     * touchX and touchY hold the release point; lastX/lastY and prevX/prevY hold the last two drag
     * samples, and -1 means none.
     */
    protected int touchX;
    protected int touchY;
    protected int prevX;
    protected int prevY;
    protected int lastX;
    protected int lastY;
    
    public void onScroll(int startX, int startY, int currentX, int currentY) {
    	// Adds the difference between the two given points along the list axis to scrollPosition;
    	// nothing moves when the list can't scroll.
    	int delta = orientation == 0 ? currentY - startY : currentX - startX;
        if (!scrollable) return;
        
        this.touchActive = true;
        this.wasScrolling = this.scrolling;
        this.scrolling = true;
        
        this.scrollPosition += delta;

        prevX = lastX;
        prevY = lastY;
        lastX = currentX;
        lastY = currentY;
    }

    /**
     * applys the fling step
     */
    public final void applyScrollStep() {
        // Springs an overscrolled list back by scrollSpeed per call, clamping at the limit and
        // ending motion once neither end overflows.
        this.wasScrolling = true;
        this.scrolling = true;
        
        if (this.topOverflow) {
            this.scrollPosition -= scrollSpeed;
            if (this.scrollPosition <= 0) {
            	this.scrollPosition = 0;
                this.topOverflow = false;
            }
        }
        if (bottomOverflow) {
            int count = (items.length - visibleCount);
            if (count < 0) {
                count = 0;
            }
            
            this.scrollPosition += scrollSpeed;

            if (scrollPosition < 0) {
                // Stops at the position where the content's end meets the viewport end; 5 hidden
                // items of 50 pixels and a 200 pixel viewport give -50.
                if (count * cellStep + scrollPosition >= viewportLength) {
                	this.scrollPosition = -count * cellStep + viewportLength;
                	this.bottomOverflow = false;
                }
            } else {
            	this.scrollPosition = -count * cellStep + viewportLength;
                this.bottomOverflow = false;
            } 
        } 
        
        if (!bottomOverflow && !topOverflow) {
            this.scrolling = false;
        }
    }

    public final boolean canScroll() {
        // Only the overflow flags from the last draw and a nonzero speed count.
        return ((topOverflow || bottomOverflow) && 
                scrollSpeed != 0);
    }

    /**
     * updates the scrolling
     */
    public final void updateFling() {
        // Moves one step, then reduces the remaining distance by the same amount; once it falls
        // below the threshold, the speed is reset so any overshoot springs back.
        if (this.scrollDelta > 0) {
            this.scrollPosition += this.scrollSpeed;
        } else {
            this.scrollPosition -= this.scrollSpeed;
        } 
        this.flingDistance -= this.scrollSpeed;
        this.wasScrolling = this.scrolling;
        this.scrolling = (this.flingDistance >= this.flingThreshold);
        if (this.flingDistance < this.flingThreshold) {
            if (this.scrollPosition > 0) {
                // Springs back an eighth of the overshoot per step: 40 gives 5. Below 8 the
                // division gives 0, so the whole overshoot is taken in one step.
                this.scrollSpeed = this.scrollPosition / 8;
                if (this.scrollSpeed == 0) {
                    this.scrollSpeed = this.scrollPosition;
                } 
            } else {
                int lastIndex = this.items.length - this.visibleCount;
                if (lastIndex < 0) {
                    lastIndex = 0;
                } 
                // maxPosition is below 0 only when the list is scrolled past its last item.
                int maxPosition = (lastIndex * this.cellStep) + 
                this.scrollPosition;
                if (maxPosition < 0) {
                    this.scrollSpeed = -maxPosition / 8;
                    if (this.scrollSpeed == 0) {
                        this.scrollSpeed = -maxPosition;
                    } 
                }
            }
        } 
    }

    /**
     * starts the fling event
     * @param elapsed
     */
    public final void startFling(long elapsed) {
        if (this.items == null) {
            this.scrolling = false;
            return;
        } 

        // Overshoot is handled first: past the start or past the end, the list springs back
        // instead of flinging.
        if (this.scrollPosition > 0) {
            this.scrollSpeed = this.scrollPosition / 8;
            if (this.scrollSpeed == 0) {
                this.scrollSpeed = this.scrollPosition;
            } 
            this.wasScrolling = this.scrolling;
            this.scrolling = true;
            return;
        } 

        int lastIndex = this.items.length - this.visibleCount;
        if (lastIndex < 0) {
            lastIndex = 0;
        } 
        int maxPosition = (lastIndex * this.cellStep) + 
        this.scrollPosition;
        if (maxPosition < 0) {
            this.wasScrolling = this.scrolling;
            this.scrolling = true;
            this.scrollSpeed = -maxPosition / 8;
            if (this.scrollSpeed == 0) {
                this.scrollSpeed = -maxPosition;
            } 
            return;
        } 

        if (!this.scrollable) {
            return;
        }

        // No fling for a zero elapsed time, a touch with no drag, or a release more than 100 ms
        // after the last drag; scrolling then continues only if a spring-back is due.
        if (elapsed == 0) {
            this.wasScrolling = this.scrolling;
            this.scrolling = (canScroll());
            return;
        } 

        if (this.lastX == -1) {
            this.wasScrolling = this.scrolling;
            this.scrolling  = (canScroll());
            return;
        }

        double elapsedSec = elapsed / 1000.0D;
        if (elapsedSec > 0.1D) {
            this.wasScrolling = this.scrolling;
            this.scrolling = (canScroll());
            return;
        } 
        // The release velocity uses the sample before the last one when there is one, which
        // smooths the last drag step.
        if (this.orientation == 0) {
            if (this.prevY == -1) {
                this.scrollDelta = this.touchY - this.lastY;
            } else {
                this.scrollDelta = this.touchY - this.prevY;
            } 
        } else if (this.prevX == -1) {
            this.scrollDelta = this.touchX - this.lastX;
        } else {
            this.scrollDelta = this.touchX - this.prevX;
        } 
        // For example 30 pixels in 50 ms give 0.4 * 30 / 0.05 = 240 pixels of fling, capped at
        // contentLength.
        this.flingDistance = (0.4D * Math.abs(this.scrollDelta) / elapsedSec);

        if (this.flingDistance > this.contentLength) {
            this.flingDistance = this.contentLength;
        } 
        if (this.flingDistance >= this.flingThreshold) {
            if (this.scrollDelta > 0) {
                // A fling toward the start is limited so that it ends at most contentLength past
                // the start.
                if (this.scrollPosition + this.flingDistance > this.contentLength) {
                    this.flingDistance = (this.contentLength - this.scrollPosition);
                } 
            } else if (this.flingDistance - ((lastIndex * this.cellStep) + this.scrollPosition) > 
            this.contentLength) {
                this.flingDistance = this.contentLength + (lastIndex * this.cellStep) + 
                this.scrollPosition;
            } 

            // A negative distance after clamping is raised to the threshold.
            if (this.flingDistance < 0.0D) {
                this.flingDistance = this.flingThreshold;
            } 
            
            // Each step covers an eighth of the fling, so 240 pixels move 30 per step.
            this.scrollSpeed = (int) (this.flingDistance / 8.0D);
            if (this.scrollSpeed == 0) {
                this.scrollSpeed =(int) this.flingDistance;
            } 
        } 

        if (this.flingDistance < this.flingThreshold) {
            this.wasScrolling = this.scrolling;
            this.scrolling = (canScroll());
        } else {
            this.wasScrolling = this.scrolling;
            this.scrolling = true;
        } 
    }

    public final boolean isFlinging() {
        if (!this.scrollable) {
            return false;
        } 

        return (this.flingDistance >= this.flingThreshold);
    }

    /**
     * updates the scroll offset
     */
    public final void updateScrollOffset() {
        // Scrolls just far enough for the selected item to be the last visible one: selection 7,
        // visibleCount 5 and cellStep 50 give -(7 - 5 + 1) * 50 = -150, which shows items 3 to 7.
        if (this.selectedIndex != -1 && this.scrollable) {
            if (this.selectedIndex >= this.visibleCount) {
                this.scrollPosition = -(this.selectedIndex - this.visibleCount + 1) * 
                this.cellStep;
            } else {
                this.scrollPosition = 0;
            } 
        } else {
            this.scrollPosition = 0;
        }
    }

    /**
     * @param type
     */
    public final boolean isTypeEnabled(byte type) {
        // Layout types 0 and 2 accept only type 1 and type 2 respectively; types 1 and 3 also
        // refuse listMode 0.
        switch (this.config.layoutType) {
            case 0:
                return (type == 1);
            case 1:
                return (type == 1) ? (this.listMode != 0) : false;
            case 2:
                return (type == 2);
            case 3:
                return (type == 2) ? (this.listMode != 0) : false;
        }

        return false;
    }
    
    public boolean isTouchActive() {
    	return this.touchActive;
    }
    
    /**
     * handles a candidate pick at the given index
     * 
     * @param index
     * @param forConfirm
     * @param info
     * @param autoDelete
     * @return byte
     */
    public final byte handleKey(int index, boolean forConfirm, CandidateInfo info, 
            boolean autoDelete) {
    	// Returns 0 unless mode 4 or 5 takes a valid index, which return 3 and 2. The committed
    	// index is stored plus one, so 0 means nothing is committed.
    	CoreString cs = InputCoreManager.imeService.imeController.getCandidateManager().getSelectedCandidate();
    	
        switch (this.listMode) {
        case 3:
        	// Mode 3 commits the selected item with an action code that carries the index in its
        	// low bits.
        	if (index >= 0) {
        		cs.value = this.getSelectedItem();
        		info.actionCode = (0x90000 | index);
        		imeSession.setCommittedIndex(index + 1);
        	}
        	this.reset();
        	break;
        case 2:
            // Mode 2 acts only when the release confirmed the press and the index is a real item;
            // the word comes from selectedIndex, not from index.
            if (this.selectedIndex == this.pressedIndex && this.isValidIndex(index)) {
                this.clearPressed();

                if (forConfirm) {
                    String word = this.getSelectedItem();
                    if (word != null) {
                        // The statistics key is the word, then "||", then the session mode.
                        String key = word + "||" + (int) imeSession.getMode();
                        PluginRegistry.get(InputStatLogger.class).clear((byte) 9);
                        PluginRegistry.get(InputStatLogger.class).record((byte) 9, (byte) 18, key);
                    }
                    if (imeSession.getMode() == 1) {
                    	// Committing the same index again with autoDelete sets the action code,
                    	// leaves the candidate value as it was, and clears the committed index.
                    	if (word != null && word.charAt(0) == '英') {
                    		int currentIndex = imeSession.getCommittedIndex();
                    		if (currentIndex == index + 1 && autoDelete) {
                    			info.actionCode = 0x70000;
                            	imeSession.setCommittedIndex(0);
                    		} else {
                    			info.actionCode = 0x70000;
                    			cs.value = word;
                            	imeSession.setCommittedIndex(index + 1);
                    		}
                    		
                    	} else {
	                        info.actionCode = 0x70000;
	                        cs.value = word;
	                        imeSession.setCommittedIndex(index + 1);
	                        this.reset();
                    	}	
                    } else {
                    	
                    	int currentIndex = imeSession.getCommittedIndex();
                		if (currentIndex == index + 1 && autoDelete) {
                			info.actionCode = 0x70000;
                        	imeSession.setCommittedIndex(0);
                		} else {
                			info.actionCode = 0x70000;
                			cs.value = word;
                        	imeSession.setCommittedIndex(index + 1);
                		}
                    }

                }
            }
            
            this.clearPressed();
            break;
        case 4:
        	if (index >= 0) {
	            if (this.selectedIndex != this.pressedIndex) {
	                this.clearPressed();
	            }
	            return 3;
        	}
            break;
        case 5:
        	if (index >= 0) {
	            if (this.selectedIndex != this.pressedIndex) {
	                this.clearPressed();
	            }
	            return 2;
        	}
            break;
        default:
        	// Mode 0 and any other mode: a missing index or an empty list resets the list;
        	// otherwise the action code carries the index, and the pressed cell's rect is kept for
        	// later use.
        	if (index < 0 || totalLength <= 0) {
        		reset();
        	} else {
                info.reset();
                info.actionCode = 655360 | index;
                
                if (this.pressedRect != null) {
                    InputCoreManager.cachedRect = new Rect(this.pressedRect);
                }
            } 
            break;
        } 

        return 0;
    }

    /**
     * @param repo
     * @param stateId
     */
    protected final void loadStyle(StyleSet repo, byte stateId, boolean ignoreNightMode) {
        // Reads the style ids from this.config, so config must already be set.
        this.listFacade = KeyMapSkin.cssLoader.getGroup(this.config.listStyleId);
        this.selectFacade = KeyMapSkin.cssLoader.getGroup(this.config.selectStyleId);

        ColorEntry cellFacade = KeyMapSkin.cssLoader.getGroup(this.config.cellStyleId);
        // romMode 2 uses a quarter of the cell width, for example 50 for 200 pixel cells; when
        // neither source applies, the previous textSize stays.
        if (InputCoreManager.romMode == 2) {
            textSize = (this.mCellWidth >> 2);
        } else if (cellFacade != null) {
            textSize = cellFacade.textSize;
        }

    	// At style level above 1 with flag bit 131072, the colors come from the style set,
    	// converted for night mode unless ignored; otherwise they come from the facades, and a
    	// missing one gives 0, which makes drawLabel skip labels.
    	if (stateId > 1 && repo.hasFlag(131072)) {
            selectedColor = repo.selectedTextColor;
            normalColor = repo.textColor;
            frameColor = repo.selectedBackgroundColor;
            if (ImeSettings.nightMode && !ignoreNightMode) {
                this.selectedColor = GraphicsLibrary.changeToNightMode(this.selectedColor);
                this.normalColor = GraphicsLibrary.changeToNightMode(this.normalColor);
                this.frameColor = GraphicsLibrary.changeToNightMode(this.frameColor);
            }
        } else {
            if (cellFacade == null) {
                selectedColor = 0;
                this.normalColor = 0;
            } else {
                this.selectedColor = cellFacade.highlightColor;
                this.normalColor = cellFacade.textColor;
            }

            if (selectFacade == null) {
                frameColor = 0;
            } else {
                frameColor = this.selectFacade.highlightColor;
            }
        }
    }

    /**
     * switches current page next.
     * @return
     */
    public final boolean nextPage() {
		if (this.itemCount <= 0 || !isPageable()) {
			return false;
		}
		// Jumps a page and wraps to the start: 12 items, visibleCount 5 and selection 8 give 13,
		// which wraps to 0; no selection (-1) gives 4.
		this.selectedIndex += this.visibleCount;
		
		if (this.selectedIndex >= itemCount) {
			this.selectedIndex = 0;
		}
		updateScrollOffset();
		return true;
	}
    
    /**
     * moves the selection by one item
     * 
     * @param direction
     * @return boolean
     */
    public final boolean movePage(int direction) {
        // Moves by one item without wrapping; from no selection (-1) a forward move selects item
        // 0, and a backward move at 0 or -1 returns false.
        if (direction < 0) {
            if (this.selectedIndex > 0) {
                this.selectedIndex--;
                updateScrollOffset();
                return true;
            }
        } else if (this.selectedIndex + 1 < this.itemCount) {
            this.selectedIndex++;
            updateScrollOffset();
            return true;
        } 
        return false;
    }

    public boolean canShowTags() {
        // Tags are shown only in mode 0 with flag 58 on and items loaded.
        if (this.listMode != 0 || !InputCoreManager.flagBoolArray[58] || items == null) {
            return false;
        }
        return isValidTagList(itemTags);
    }

    public static final boolean isValidTagList(String[] tags) {
        if (null == tags) {
            return false;
        }

        // Null tags and tags shorter than 2 are skipped. A tag starting "Z+" rejects the list, as
        // does 'F' followed by a number other than 106: "F106" passes, "F12" fails, and "Fx"
        // passes because a failed parse counts as 0.
        for (String t : tags) {
            if (null == t || t.length() < 2) {
                continue;
            }
            int ch = t.charAt(0);
            switch (ch) {
            case 'Z':
                if (t.charAt(1) == '+') {
                    return false;
                } 
                break;
            case 'F':
                try {
                    ch = Integer.parseInt(t.substring(1));
                } catch (Exception e) {
                    ch = 0;
                }
                if (ch != 106 && ch != 0) {
                    return false;
                } 
                break;
            }

        }

        return true;
    }
	
    public static final void resetCache() {
        // Makes the next bind repaint the shared bitmaps, whatever size and style they were
        // painted for.
        cachedState = 0;
        cachedCellWidth = 0;
        cachedCellHeight = 0;
    }

    /**
     * Empty hook, called before the cells are painted.
     */
    protected void drawBackground(Canvas g, Rect rect) {
    }

    
    /**
     * One visible slot: rect and index are set by layoutCells and drawCell for each frame, and
     * index is -1 while the slot is unused.
     */
    public static final class Cell {
        public Rect rect;
        public String label;
        public int index;
    }

}
