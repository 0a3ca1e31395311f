/*
 * Draws a custom four-option picker over the keyboard area and switches the keymap to the single
 * chosen option when confirm is tapped. onPrepare sets up the paints, the option size and
 * contentTop. onCreateViews allocates the four-slot arrays, and onLayout fills the option and
 * confirm rectangles. All three must run before onUpAt or drawContent touches those arrays. onUpAt
 * makes the tapped option the only checked one and requests a redraw. drawContent reads
 * optionChecked to colour the options, choose the hint and colour the confirm button. Confirm acts
 * only when exactly one option is checked.
 */
package com.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.baidu.input_heisha.R;

public class KeymapSelectView extends ArrowPopupBase implements
        DialogInterface.OnClickListener {
    /**
     * Top y of the drawn panel in screen coordinates. All layout y values are offsets from it.
     */
    private int contentTop;

    private Paint textPaint;

    private Paint fillPaint;

    private int titleTextSize;

    private int hintTextSize;

    private int titleBaseline;

    private int hintBaseline;

    private Rect[] optionRects;

    private Rect confirmRect;

    /**
     * One flag per option, in the order of the py, hw, wb and bh labels. onUpAt keeps at most one
     * flag set.
     */
    private boolean[] optionChecked;

    private int optionWidth;

    public KeymapSelectView(ImePopupContainer p) {
        super(p);
    }

    @Override
    protected void onPrepare() {
        fillPaint = new GreyscalePaint();
        fillPaint.setAntiAlias(true);

        textPaint = new GreyscalePaint();
        textPaint.setAntiAlias(true);

        // Side length of each square option: 50 units scaled by font size.
        optionWidth = (int) (50f * InputCoreManager.getFontSize());

        // Computed only in onPrepare: screen height minus keyboard height, top bar height and
        // bottomMargin.
        contentTop = InputCoreManager.screenHeight - InputCoreManager.keyboardHeight
                - InputCoreManager.topBarHeight - bottomMargin;
    }

    @Override
    protected void onCreateViews() {
        // Sized at four to match the 0..3 loops used throughout the class.
        optionRects = new Rect[4];
        optionChecked = new boolean[4];
    }

    @Override
    protected void onLayout() {
        int btnTop;
        int confirmTop;

        // Portrait uses larger text. Inside portrait, keyboards shorter than 240 font-scaled units
        // use tighter offsets.
        if (InputCoreManager.isPortrait) {

            titleTextSize = (int) (23f * InputCoreManager.getFontSize());
            hintTextSize = (int) (14f * InputCoreManager.getFontSize());

            if (InputCoreManager.keyboardHeight < 240f * InputCoreManager.getFontSize()) {
                // short height
                titleBaseline = (int) (37f * InputCoreManager.getFontSize());
                // At font size 2.0 the threshold is 480, so a 400-pixel keyboard takes this
                // branch: the title baseline is 74 and the options start at 188 below contentTop.
                hintBaseline = (int) (65f * InputCoreManager.getFontSize());
                btnTop = (int) (94f * InputCoreManager.getFontSize());
                confirmTop = (int) (175f * InputCoreManager.getFontSize());
            } else {
                titleBaseline = (int) (52f * InputCoreManager.getFontSize());
                hintBaseline = (int) (80f * InputCoreManager.getFontSize());
                btnTop = (int) (114f * InputCoreManager.getFontSize());
                confirmTop = (int) (205f * InputCoreManager.getFontSize());
            }

        } else {

            titleTextSize = (int) (20f * InputCoreManager.getFontSize());
            hintTextSize = (int) (10f * InputCoreManager.getFontSize());

            titleBaseline = (int) (36f * InputCoreManager.getFontSize());
            hintBaseline = (int) (54f * InputCoreManager.getFontSize());
            btnTop = (int) (68f * InputCoreManager.getFontSize());
            confirmTop = (int) (134f * InputCoreManager.getFontSize());

        }

        // The row is four options plus three gaps, centred. At font size 1.0 with boardWidth 720,
        // the total is 260 and the start is 230, giving options at 230-280, 300-350, 370-420 and
        // 440-490.
        int marginPadding = (int) (20f * InputCoreManager.getFontSize());
        int optionsTotal = marginPadding * 3 + optionWidth * 4;

        // A row wider than boardWidth gives a negative start, and the options then extend past
        // both edges.
        int optionsStart = (InputCoreManager.boardWidth - optionsTotal) >> 1;

        int left = optionsStart, top = contentTop + btnTop;
        for (int i = 0; i <= 3; i++) {
            optionRects[i] = new Rect();
            optionRects[i].left = left;
            left += optionWidth;
            optionRects[i].right = left;

            left += marginPadding;

            optionRects[i].top = top;
            optionRects[i].bottom = top + optionWidth;
        }

        // The confirm button is centred, 128 font-scaled units wide and 32 tall.
        confirmRect = new Rect();
        confirmRect.top = contentTop + confirmTop;
        confirmRect.bottom = confirmRect.top + (int) (32f * InputCoreManager.getFontSize());
        confirmRect.left = (InputCoreManager.boardWidth >> 1)
                - (int) (64f * InputCoreManager.getFontSize());
        confirmRect.right = (InputCoreManager.boardWidth >> 1)
                + (int) (64f * InputCoreManager.getFontSize());
    }

    @Override
    protected void onPointerDown(MotionEvent me) {

    }

    @Override
    protected void onPointerMove(MotionEvent me) {

    }

    @Override
    protected void onPointerUp(MotionEvent me) {

    }

    @Override
    protected void onDownAt(int x, int y) {

    }

    @Override
    protected void onMoveAt(int x, int y) {

    }

    @Override
    protected void onUpAt(int x, int y) {

        // A tap on an option checks it alone (tapping it again keeps it checked) and redraws. The
        // return means the same tap can never also reach confirm.
        for (int i = 0; i <= 3; i++) {
            if (optionRects[i].contains(x, y)) {
                for (int j = 0; j <= 3; j++)
                    optionChecked[j] = (i == j);
                popup.postInvalidate();
                return;
            }
        }

        // Confirm is ignored unless exactly one option is checked, which means some option must
        // have been tapped first.
        if (confirmRect.contains(x, y)) {
            if (countSelected() == 1) {
                // The stat is recorded only when coreSettings exists; the switch happens either
                // way.
                if (InputCoreManager.coreSettings != null)
                    InputCoreManager.coreSettings.recordStat(2483, 1);
                switch (getSelectedIndex()) {
                    case 0:
                        // pinyin
                        imeService.switchKeymapByOptionId((byte) 0);
                        popup.dismiss();
                        break;
                    // Handwriting switches and dismisses only when the handwriting file exists;
                    // otherwise the popup stays open. Indexes 0, 1, 2 and 3 map to option ids 0,
                    // 2, 3 and 4.
                    case 1:
                        // handwriting
                        if (InputCoreManager.hasHandWritingFile()) {
                            imeService.switchKeymapByOptionId((byte) 2);
                            popup.dismiss();
                        }
                        break;
                    case 2:
                        imeService.switchKeymapByOptionId((byte) 3);
                        popup.dismiss();
                        break;
                    case 3:
                        imeService.switchKeymapByOptionId((byte) 4);
                        popup.dismiss();
                        break;
                }
            }

        }
    }

    @Override
    protected int measureBodyHeight(int width) {
        return 0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button is handled; any other button neither switches nor dismisses.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                Context context = popup.getContext();
                // When handwritingState is nonzero, switches to option id 2. Otherwise it launches
                // code 27, swallowing any exception so the dismiss below still runs.
                if (InputCoreManager.handwritingState != 0) {
                    imeService.switchKeymapByOptionId((byte) 2);
                } else {
                    try {
                        ActivityLauncher.launchByCode(context, (byte) 27, null);
                    } catch (Exception e) {

                    }
                }
                popup.dismiss();
                break;
        }
    }

    @Override
    public boolean isSwipeEnabled() {
        // Side effect on every call: when key 6 is both active and available, the input mode becomes 4
        // and the controller is refreshed. The result is always true.
        if (InputCoreManager.imeService.imeController.keyState.isKeyActive((byte) 6)
                && InputCoreManager.imeService.imeController.keyState.isKeyAvailable((byte) 6)) {
            InputModeState.setMode(4);
            imeService.imeController.update();
        }
        return true;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Covers everything from contentTop to the bottom of the screen, across the board width,
        // in semi-transparent black.
        Rect bounds = new Rect();
        bounds.top = contentTop;
        bounds.bottom = InputCoreManager.screenHeight;
        bounds.left = 0;
        bounds.right = InputCoreManager.boardWidth;

        fillPaint.setColor(0xcc000000);

        fillPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bounds, fillPaint);

        textPaint.setTextSize(titleTextSize);
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The title is centred horizontally on its baseline at contentTop plus titleBaseline.
        canvas.drawText(popup.getContext().getString(R.string.input_select),
                InputCoreManager.boardWidth >> 1, contentTop + titleBaseline, textPaint);

        // This hint size stays on textPaint for the option labels and the confirm label drawn
        // below.
        textPaint.setTextSize(hintTextSize);
        // The hint is drawn only when exactly one option is checked. Pinyin, wb and bh replace N
        // in a shared template with their label; handwriting joins two strings.
        if (countSelected() == 1) {
            String hintText = "";
            switch (getSelectedIndex()) {
                case 0:
                    // pinyin
                    hintText = popup.getContext().getString(R.string.input_xx_hint)
                            .replace("N", popup.getContext().getString(R.string.py));
                    break;
                case 1:
                    // handwriting
                    hintText = popup.getContext().getString(R.string.input_hw1_hint)
                            + popup.getContext().getString(R.string.input_hw2_hint);
                    break;
                case 2:
                    hintText = popup.getContext().getString(R.string.input_xx_hint)
                            .replace("N", popup.getContext().getString(R.string.wb));
                    break;
                case 3:
                    hintText = popup.getContext().getString(R.string.input_xx_hint)
                            .replace("N", popup.getContext().getString(R.string.bh));
                    break;
            }
            canvas.drawText(hintText, InputCoreManager.boardWidth >> 1,
                    contentTop + hintBaseline, textPaint);
        }

        // draw options and confirm button
        RectF buffer = new RectF();
        // Corner radius of 4 density units for both the options and the confirm button.
        int radius = (int) (InputCoreManager.density * 4);

        for (int i = 0; i <= 3; i++) {
            // A checked option is filled blue; an unchecked one is outlined in grey.
            if (optionChecked[i]) {
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(0xff4faaff);
            } else {
                fillPaint.setStyle(Paint.Style.STROKE);
                fillPaint.setColor(0xff666666);
            }

            buffer.set(optionRects[i]);
            canvas.drawRoundRect(buffer, radius, radius, fillPaint);

            int resId = 0;
            switch (i) {
                case 0:
                    // pinyin
                    resId = R.string.py;
                    break;
                case 1:
                    // handwriting
                    resId = R.string.hw;
                    break;
                case 2:
                    resId = R.string.wb;
                    break;
                case 3:
                    resId = R.string.bh;
                    break;
            }
            fillPaint.setStyle(Paint.Style.STROKE);
            // The label baseline is centerY plus a third of the text size, which roughly centres
            // it vertically. A size of 14 puts it about 4.7 pixels below the centre.
            canvas.drawText(popup.getContext().getString(resId),
                    optionRects[i].centerX(),
                    optionRects[i].centerY() + textPaint.getTextSize() / 3f, textPaint);
        }

        fillPaint.setStyle(Paint.Style.FILL);
        // Confirm is blue only when exactly one option is checked, the same condition onUpAt
        // requires.
        if (countSelected() == 1) {
            fillPaint.setColor(0xff4faaff);
        } else {
            fillPaint.setColor(0xff666666);
        }
        buffer.set(confirmRect);
        canvas.drawRoundRect(buffer, radius, radius, fillPaint);

        fillPaint.setStyle(Paint.Style.STROKE);
        canvas.drawText(popup.getContext().getString(R.string.bt_confirm),
                InputCoreManager.boardWidth >> 1,
                confirmRect.centerY() + textPaint.getTextSize() / 3f, textPaint);
    }

    @Override
    protected void onRelease() {
    }

    private int countSelected() {
        int count = 0;
        for (int i = 0; i <= 3; i++)
            if (optionChecked[i])
                count++;
        return count;
    }

    /**
     * Returns -1 when no option or more than one is checked. No switch handles -1, but every
     * caller checks countSelected() == 1 first.
     */
    private int getSelectedIndex() {
        if (countSelected() == 1) {
            for (int i = 0; i <= 3; i++) {
                if (optionChecked[i])
                    return i;
            }
        }
        return -1;
    }
}
