/*
 * Shows a one-off tip bubble under a keyboard key, pointing the user to input type or language
 * selection. The constructor fixes tipType once: 2 for the new-user tip, 1 for a middle tip that
 * isMiddleTipEnabled never allows, 0 for the legacy tip, and -1 for no tip, in which case nothing
 * is drawn. onPrepare picks the text, onLayout anchors and sizes the bubble from that text, and
 * drawContent paints it and queues an automatic dismiss. dismissTip, reached by the timer or a
 * touch, records a per-type flag and closes the popup container.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.baidu.input_heisha.R;
import com.baidu.util.GraphicsLibrary;

public class InputTypeTipView extends ArrowPopupBase {
    /**
     * Lower bound for the bubble height in raw pixels, not scaled by density.
     */
    private static int minHeight = 130;
    private NinePatch tipBackground;
    private Rect tipRect;
    private Rect anchorRect;
    private Rect contentRect;
    private Paint textPaint;
    private String tipText;
    private boolean isShown = true;
    /**
     * -1 means no tip applies; the value is set only in the constructor.
     */
    private byte tipType = -1;

    /**
     * Message 0 is the only one handled, and it triggers dismissTip.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                dismissTip();
            }
        }
    };

    public InputTypeTipView(ImePopupContainer popup) {
        super(popup);

        if (shouldShowNewUserTip()) {
            tipType = 2;
        } else if (isMiddleTipEnabled()) {
            tipType = 1;
        } else if (shouldShowLegacyTip()) {
            tipType = 0;
        }
    }

    @Override
    protected int measureBodyHeight(int width) {
        return 0;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // In night mode the grey filter darkens only the background draw; it is cleared before the
        // text, which gets its own night-adjusted colour instead. The shared filter is created
        // lazily on first use.
        if (tipType < 0) {return;}
        if (tipBackground != null) {
            if (ImeSettings.nightMode) {
                if (KeyMapSkin.grayFilter == null) {
                    KeyMapSkin.grayFilter = new ColorMatrixColorFilter(ColorMatrices.nightModeMatrix);
                }
                textPaint.setColorFilter(KeyMapSkin.grayFilter);
            }
            tipBackground.draw(canvas, tipRect, textPaint);
            if (ImeSettings.nightMode) {
                textPaint.setColorFilter(null);
                textPaint.setColor(GraphicsLibrary.changeToNightMode(0xFF7B8B9E));
            } else {
                textPaint.setColor(0xFF7B8B9E);
            }
            ThemeUtils.drawCenteredText(canvas, tipText, contentRect,
                    textPaint);
        }
        // Dismiss the tip automatically after three seconds
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected boolean isLazyColorEnabled() {
        return true;
    }

    @Override
    protected void onPrepare() {
        // Fills the shared format string with a type-specific argument; for -1 the text set in
        // onCreateViews stays.
        switch (tipType) {
            case 0:
                tipText = InputCoreManager.imeService.getResources()
                        .getString(R.string.input_type_sel_pop_txt, "手写、笔画、五笔等");
                break;
            case 1:
                tipText = InputCoreManager.imeService.getResources()
                        .getString(R.string.input_type_sel_pop_txt, "仓颉、注音等");
                break;
            case 2:
                tipText = InputCoreManager.imeService.getResources()
                        .getString(R.string.input_type_sel_pop_txt, "语言与输入方式");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreateViews() {
        tipText = InputCoreManager.imeService.getResources()
                .getString(R.string.input_type_sel_pop_txt, "手写、笔画、五笔等");
        textPaint = new GreyscalePaint();
        textPaint.setAntiAlias(true);
        // Text size is 13 times the screen density in pixels, e.g. 39px at density 3.
        textPaint.setTextSize(13.0f * InputCoreManager.getScreenDensity());
    }

    @Override
    protected void onLayout() {
        // Tips 0 and 1 anchor to the input type key and tip 2 to the language key. Without a
        // keyboard panel or anchor, layout stops here and tipBackground stays null, so drawContent
        // paints nothing.
        if (InputCoreManager.imeService.softKeyboardView != null
                && InputCoreManager.imeService.softKeyboardView.currentPanel != null) {
            switch (tipType) {
                case 0:
                case 1:
                    anchorRect = InputCoreManager.imeService.softKeyboardView.currentPanel.getInputTypeKeyRect();
                    break;
                case 2:
                    anchorRect = InputCoreManager.imeService.softKeyboardView.currentPanel.getLanguageKeyRect();
                    break;
                default:
                    break;
            }
        }
        if (anchorRect == null) {return;}
        Bitmap bitmap = BitmapFactory.decodeResource(InputCoreManager.imeService.getResources(), R.drawable.hint_bg);
        byte[] chunk = bitmap.getNinePatchChunk();
        // Padding values stored as little-endian ints in the nine-patch chunk
        int paddingLeft = (0x000000FF & chunk[12]) | ((0x000000FF & chunk[13]) << 8);
        int paddingRight = (0x000000FF & chunk[16]) | ((0x000000FF & chunk[17]) << 8);
        int paddingTop = (0x000000FF & chunk[20]) | ((0x000000FF & chunk[21]) << 8);
        int paddingBottom = (0x000000FF & chunk[24]) | ((0x000000FF & chunk[25]) << 8);
        tipBackground = new NinePatch(bitmap, chunk, null);
        tipRect = new Rect();
        // Centres the text width under the anchor and adds the nine-patch padding. For example, a
        // 200px text under a key centred at x=500 with 20px side padding gives 380..620.
        int width = (int) textPaint.measureText(tipText);
        tipRect.left = anchorRect.centerX() - (width >> 1) - paddingLeft;
        tipRect.right = anchorRect.centerX() + (width >> 1) + paddingRight;

        // A bubble wider than the keyboard is stretched to exactly its bounds; otherwise it is
        // shifted horizontally to lie inside them. For example, a left edge of -30 with
        // keyboardLeft 0 moves right by 30.
        if (tipRect.width() > InputCoreManager.keyboardRight
                - InputCoreManager.keyboardLeft) {
            tipRect.left = InputCoreManager.keyboardLeft;
            tipRect.right = InputCoreManager.keyboardRight;
        }
        int dx = 0;
        if (tipRect.left < InputCoreManager.keyboardLeft) {
            dx = InputCoreManager.keyboardLeft - tipRect.left;
        } else if (tipRect.right > InputCoreManager.keyboardRight) {
            dx = InputCoreManager.keyboardRight - tipRect.right;
        }
        tipRect.offset(dx, 0);
        // Starts 2px above the anchor's bottom edge so the bubble overlaps the key slightly. The
        // height is 45dp, raised to minHeight, so at density 2 the 90px becomes 130px.
        tipRect.top = anchorRect.bottom - 2;
        tipRect.bottom = tipRect.top + (int) (45.0f * InputCoreManager.getScreenDensity());
        if (tipRect.height() < minHeight) {
            tipRect.bottom = tipRect.top + minHeight;
        }
        // The text area is the bubble rectangle shrunk by the nine-patch padding.
        contentRect = new Rect(tipRect);
        contentRect.left += paddingLeft;
        contentRect.top += paddingTop;
        contentRect.right -= paddingRight;
        contentRect.bottom -= paddingBottom;
    }

    @Override
    protected void onRelease() {
        // Drops references and removes pending messages so no dismiss runs after release; handler
        // is then null, which onDownAt checks for.
        if (tipRect != null) {
            tipRect = null;
        }
        if (anchorRect != null) {
            anchorRect = null;
        }
        if (contentRect != null) {
            contentRect = null;
        }
        if (textPaint != null) {
            textPaint = null;
        }
        if (tipBackground != null) {
            tipBackground = null;
        }
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    protected void onPointerDown(MotionEvent event) {
    }

    @Override
    protected void onPointerMove(MotionEvent event) {
    }

    @Override
    protected void onPointerUp(MotionEvent event) {
    }

    @Override
    protected void onDownAt(int x, int y) {
        // Any touch down dismisses at once through the same message the timer uses.
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onUpAt(int x, int y) {
    }

    @Override
    protected void onMoveAt(int x, int y) {
    }

    private final void dismissTip() {
        // Records that the tip was shown; for types 0 and 2 these are the very settings the
        // constructor's checks read, so those tips are not chosen again.
        switch (tipType) {
            case 0:
                InputCoreManager.coreSettings.putInt(2483, 1);
                break;
            case 1:
                PrefsHolder.prefs.putBoolean(43, true).apply();
                break;
            case 2:
                PrefsHolder.prefs.putBoolean(46, true).apply();
                break;
            default:
                break;
        }
        if (InputCoreManager.popupContainer != null) {
            InputCoreManager.popupContainer.dismiss();
        }
    }

    private boolean shouldShowNewUserTip() {
        // The new-user tip applies while the layout is busy and its flag has not been set.
        return InputCoreManager.isLayoutBusy() && !PrefsHolder.prefs.getBoolean(46, false);
    }

    private boolean isMiddleTipEnabled() {
        return false;
    }

    private boolean shouldShowLegacyTip() {
        return InputCoreManager.coreSettings.getInt(2483) == 0;
    }
}
