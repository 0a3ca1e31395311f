/*
 * Describes one cell of an emoji grid: its layout rectangle, its content (drawable, symbol item,
 * description) and the bounds that content is drawn into. drawBitmap fills drawBounds from rect,
 * so rect has to be assigned first. Framed sticker kinds get a fixed inset, AR recommendations get
 * the full rect, and every other kind gets the bitmap shrunk to fit and centred. reset clears only
 * the content fields, so a cell keeps its rect and type and can be reused for another item.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.emojis.beans.SymPkgInfo;
import com.baidu.input.ime.keymap.emoji.CellType;
import com.baidu.input.ime.keymap.emoji.PositionType;

import java.util.Comparator;

public class EmojiCell implements CellTypeProvider {
    /**
     * Public, static and not final; assigned once in the static block below and shared by all
     * cells.
     */
    public static Comparator<EmojiCell> comparator;
    
    /**
     * Supplies the fallback bitmap when drawBitmap is called with a null bitmap.
     */
    BitmapDrawable drawable = null;
    SymPkgInfo.Item symbolInfo = null;
    /**
     * Stays null until drawBitmap runs, and keeps its previous value when the default branch has
     * no bitmap to measure.
     */
    Rect drawBounds = null;
    String desc = null;
    Rect rect = null;
    /**
     * -1 marks a cell with no assigned slot; reset puts it back to -1.
     */
    int index = -1;
    CellType cellType;
    PositionType positionType;
    boolean needsRedraw = false;
    /** Set for AR materials rendered as Live2D models. */
    boolean isLive2d;

    /** Orders cells by position index, then by cell type size with the larger first. */
    static {
        comparator = new Comparator() {

            @Override
            public int compare(Object first, Object second) {
                return compareCells((EmojiCell) first, (EmojiCell) second);
            }

            public int compareCells(EmojiCell first, EmojiCell second) {
                if (first.getPositionType().getIndex() != second.getPositionType().getIndex()) {
                    return first.getPositionType().getIndex()
                            - second.getPositionType().getIndex();
                } else {
                    // Same position index, sizes 4 and 1: 1 - 4 = -3, so the size-4 cell sorts
                    // first.
                    return second.getCellType().getSize() - first.getCellType().getSize();
                }

            }
        };
    }

    public EmojiCell() {
        // With no arguments the cell is 1x1 with the common position type.
        this(CellType.OneXOne, PositionType.Common);
    }

    public EmojiCell(CellType cellType) {
        this(cellType, PositionType.Common);
    }

    public EmojiCell(CellType cellType, PositionType positionType) {
        this.cellType = cellType;
        this.positionType = positionType;
    }

    /**
     * Keeps rect, cellType and positionType, so the cell can be refilled without being laid out
     * again.
     */
    public final void reset() {
        index = -1;
        drawable = null;
        symbolInfo = null;
        drawBounds = null;
        desc = null;
        needsRedraw = false;
    }
    
    public final void drawBitmap(Bitmap bitmap, int padding, boolean largeMode, EmojiPkgManager.DefaultEmoji defaultEmoji) {
        // The drawable's bitmap is only used to size the default branch; the sticker and AR
        // branches ignore it.
        if (bitmap == null && drawable != null) {
            bitmap = drawable.getBitmap();
        }
        
        switch (defaultEmoji) {
            case TIETU_DOWNLOAD:
            case TIETU_RECOMMEND:
                if (largeMode) {
                    setBoundsLarge();
                } else {
                    setBoundsSmall();
                }
                break;
            case AR_MYEMOJI:
                setBoundsSmall();
                break;
            case AR_RECOMMEND:
                // Copies rect so that later edits to drawBounds leave the layout rect unchanged.
                drawBounds = new Rect(rect);
                break;
            default:
                if (bitmap != null) {
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();

                    float maxWidth = rect.width();
                    float maxHeight = rect.height();
                    float paddingExceptHorizontal = rect.width() - padding * 2;
                    float paddingExceptVertical = rect.height() - padding * 2;

                    // A ratio above 1 means the bitmap is larger than the padded area on that
                    // axis.
                    float scaleX = bitmapWidth / paddingExceptHorizontal;
                    float scaleY = bitmapHeight / paddingExceptVertical;
                    float scale = Math.max(scaleX, scaleY);

                    // Bitmaps that already fit keep their natural size and are never enlarged.
                    if (scale <= 1.0f) {
                        scale = 1.0f;
                    } else {
                        scale = 1.0f / scale;
                    }

                    // Worked case: rect 100x80, padding 10, bitmap 120x40 gives ratios 1.5 and
                    // 0.67, so scale = 1/1.5 and the size becomes 80x26 after truncation.
                    int width = (int)(bitmapWidth * scale);
                    int height = (int)(bitmapHeight * scale);

                    // Centring uses the full rect, not the padded one: in the case above startX =
                    // 20 and startY = 54, so the image sits 10 px in from the left and 27 px down
                    // from the top.
                    int startX = (int) (maxWidth - width);
                    int startY = (int) (maxHeight - height);

                    drawBounds = new Rect((rect.left + (startX >> 1)), (rect.top + (startY >> 1)),
                            (rect.left + (startX >> 1)) + width, (rect.top + (startY >> 1)) + height);
                }
                break;
        }
    }

    @Override
    public CellType getCellType() {
        return cellType;
    }

    public void setPositionType(PositionType positionType) {
        this.positionType = positionType;
    }
    
    public PositionType getPositionType() {
        return positionType;
    }

    @Override
    public String toString() {
        return "EmojiCell [cellType=" + cellType + ", positionType=" + positionType + "]";
    }

    /** 设置非默认表情大Bounds */
    private void setBoundsLarge() {
        // The inset is unitPadding times 1.4, truncated to an int, on all four sides.
        int padding = (int) (InputCoreManager.unitPadding * 1.4);
        drawBounds = new Rect(rect.left + padding, rect.top + padding, rect.right - padding, rect.bottom - padding);
    }

    /** 设置非默认表情小Bounds */
    private void setBoundsSmall() {
        // Same inset scheme with half the factor, so this rectangle is larger than the one built
        // by setBoundsLarge.
        int padding = (int) (InputCoreManager.unitPadding * 0.7);
        drawBounds = new Rect(rect.left + padding, rect.top + padding, rect.right - padding, rect.bottom - padding);
    }
}
