/*
 * Panel that, for keyboard type 13, finds the candidates in the left quarter of the candidate row,
 * keeps a facade and a highlight color taken from their icons, and draws that facade with the
 * skin's panel bitmap behind it. For type 12 it only paints the panel bitmap over the candidate
 * rect. resetCandidates computes contentRect, currentBlock and highlightColor, and
 * drawOverlayContent and getHitBounds read them, so a reset must come first. drawOverlayContent
 * returns the highlight color and also leaves it set on the paint.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.util.GraphicsLibrary;

public final class HighlightRenderer extends KeyboardPanel {
    public static final float[] dimMatrix;
    public static final float[] brightMatrix;

    static {
        // These are Android 4x5 color matrices. Each one turns red, green and blue into a constant
        // (55 here, 42 in the bright one) and triples alpha, so the image becomes a flat gray
        // shape.
        dimMatrix = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 55.0f, 0.0f, 0.0f, 0.0f, 0.0f, 55.0f, 0.0f, 0.0f, 0.0f, 0.0f, 55.0f, 0.0f, 0.0f, 0.0f, 3.0f, 0.0f};
        brightMatrix = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 42.0f, 0.0f, 0.0f, 0.0f, 0.0f, 42.0f, 0.0f, 0.0f, 0.0f, 0.0f, 42.0f, 0.0f, 0.0f, 0.0f, 3.0f, 0.0f};
    }

    private ColorFilter dimFilter;
    private ColorFilter brightFilter;
    private ColorSource currentBlock;
    private int highlightColor;
    private Rect contentRect;

    public HighlightRenderer(final byte type) {
        super(type);
        this.dimFilter = new ColorMatrixColorFilter(HighlightRenderer.dimMatrix);
        this.brightFilter = new ColorMatrixColorFilter(HighlightRenderer.brightMatrix);
    }

    @Override
    protected final void resetCandidates() {
        super.resetCandidates();
        // Other keyboard types, and a null candidate array, keep the previous highlight state.
        if (super.keyboardType != 13 || this.candidates == null) {
            return;
        }
        this.currentBlock = null;
        this.highlightColor = 0;
        // The search area is a quarter of the screen width by one candidate height, so 1080 wide
        // and 120 high gives 270 by 120. With the layout flag on, the height is scaled by the
        // float candidate height percent and by 1.25; for example, 80 percent gives 120 * 0.8 *
        // 1.25 = 120.
        final int width = InputCoreManager.screenWidth >> 2;
        final int candHeight = CandidateHelper.getCandHeight();
        Rect rect = new Rect(0, 0, width, candHeight);
        if (InputCoreManager.isLayoutFlagOn()) {
            rect = new Rect(0, 0, InputCoreManager.screenWidth >> 2, (int) (candHeight * FloatCandUtil.getHeight() / 100.0f * 1.25));
        }
        ColorEntry colorEntry = null;
        final Rect matchedBounds = new Rect();
        // Slots run from 1 to candidateCount. A candidate counts when it has a key code or is
        // active and its bounds meet the search area. Until a color entry is found, each counting
        // candidate replaces the facade and offers its icons, and the first icon with an image or
        // a non-zero color ends the search. The bounds of all counting candidates are merged into
        // contentRect.
        for (int i = 1; i <= super.candidateCount; ++i) {
            if (this.candidates[i] != null && (this.candidates[i].keyCode != 0 || this.candidates[i].active) && Rect.intersects(rect, this.candidates[i].bounds)) {
                if (colorEntry == null) {
                    this.currentBlock = this.candidates[i].facade;
                    if (this.candidates[i].icons != null) {
                        for (final ColorSource colorSource : this.candidates[i].icons) {
                            if (colorSource != null) {
                                final ColorEntry entry = colorSource.getColorEntry();
                                if (entry != null && (entry.image != null || entry.color != 0)) {
                                    colorEntry = entry;
                                    break;
                                }
                            }
                        }
                    }
                }
                matchedBounds.union(this.candidates[i].bounds);
            }
        }
        this.contentRect = new Rect(matchedBounds);
        // The color is -1 on the default skin or when the image has no bitmap, the entry color
        // when there is no image, and otherwise the bitmap's average color; night mode then
        // converts it. With no entry at all the color is -1.
        if (colorEntry != null) {
            if (SkinManager.getInstance().isDefaultSkin()) {
                this.highlightColor = -1;
            } else if (colorEntry.image == null) {
                this.highlightColor = colorEntry.color;
            } else {
                final Bitmap bitmap = colorEntry.image.getBitmapHolder().bitmap;
                if (bitmap == null) {
                    this.highlightColor = -1;
                } else {
                    final int bitmapWidth = bitmap.getWidth();
                    final int bitmapHeight = bitmap.getHeight();
                    this.highlightColor = GraphicsLibrary.getAvgClr(bitmap, new Rect(0, 0, bitmapWidth, bitmapHeight));
                }
            }
            if (ImeSettings.nightMode) {
                this.highlightColor = GraphicsLibrary.changeToNightMode(this.highlightColor);
            }
        } else if (this.highlightColor == 0) {
            this.highlightColor = -1;
        }
    }

    @Override
    public final Rect getHitBounds() {
        // contentRect stays null until a type 13 reset has run, and other types report no hit
        // bounds.
        if (super.keyboardType == 13) {
            return this.contentRect;
        }
        return null;
    }

    @Override
    public final int drawOverlayContent(final Canvas canvas, final Paint paint, final Rect rect, final boolean pressed) {
        switch (super.keyboardType) {
            case 12: {
                // The bitmap is drawn only when the skin has a panel bitmap, with both the clip
                // and the offset shifting the candidate rect down by candTopOffset.
                if (KeyMapSkin.bitmapDrawnHeight > 0) {
                    canvas.save();
                    final Rect candRect = LayoutConfig.candRect;
                    canvas.clipRect(candRect.left, candRect.top + InputCoreManager.candTopOffset, candRect.right, candRect.bottom + InputCoreManager.candTopOffset);
                    KeyMapSkin.drawPanelBitmapAt(canvas, paint, candRect.top + InputCoreManager.candTopOffset, (byte) 3);
                    canvas.restore();
                    break;
                }
                break;
            }
            case 13: {
                // Nothing is drawn, and 0 is returned, when there is no facade or the facade has
                // type 0.
                if (this.currentBlock == null || this.currentBlock.getType() == 0) {
                    return 0;
                }
                canvas.save();
                canvas.clipRect(rect);
                final ColorEntry entry = this.currentBlock.getColorEntry();
                // The paint's filter is saved so that the game-float dimming applied below is
                // undone after drawing; the pressed state uses brightFilter.
                final ColorFilter colorFilter = paint.getColorFilter();
                if (InputCoreManager.imeService != null && InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getGameFloatCandState()) {
                    paint.setColorFilter(pressed ? this.brightFilter : this.dimFilter);
                }
                if (entry != null) {
                    if (KeyMapSkin.bitmapDrawnHeight > 0) {
                        if (ImeSettings.isFloatCand) {
                            // The panel bitmap is offset by the draw rect's distance from
                            // contentRect's top, so it lines up across the matched candidates.
                            KeyMapSkin.drawPanelBitmapOffset(canvas, paint, FloatCandUtil.getLeft(), rect.top - this.contentRect.top, (byte) 3);
                        } else {
                            KeyMapSkin.drawPanelBitmapAt(canvas, paint, rect.top - this.contentRect.top, (byte) 3);
                        }
                    }
                    // The facade is drawn plainly unless the layer level is above 1 and the
                    // default style has flag 1048576. In that case the default backdrop is drawn
                    // instead, and the highlight becomes the style's pressed or normal color when
                    // flag 2097152 is set, or 0 otherwise.
                    if (KeyMapSkin.layerLevel <= 1 || !KeyMapSkin.defaultStyle.hasFlag(1048576)) {
                        entry.draw(canvas, paint, rect, pressed ? FacadeState.PRESSED : FacadeState.NORMAL, (byte) ((KeyMapSkin.layerLevel != 0) ? 1 : 0));
                    } else {
                        KeyMapSkin.drawFacadeBackdropDefault(canvas, paint, rect, entry, pressed);
                        this.highlightColor = 0;
                        if (KeyMapSkin.defaultStyle.hasFlag(2097152)) {
                            this.highlightColor = (pressed ? KeyMapSkin.defaultStyle.pressedColor : KeyMapSkin.defaultStyle.normalColor);
                        }
                    }
                }
                paint.setColorFilter(colorFilter);
                canvas.restore();
                // The paint leaves with the highlight color set, and the same value is returned.
                // For type 12 and other types the stored color is returned unchanged.
                paint.setColor(this.highlightColor);
                break;
            }
        }
        return this.highlightColor;
    }
}
