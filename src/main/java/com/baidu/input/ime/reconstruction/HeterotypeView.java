/*
 * Draws the candidate strip on its own canvas and rereads shared state from InputCoreManager and
 * MenuBarManager on each paint. onDraw passes the canvas to onPaint, which takes one of four
 * paths: draw nothing, draw candidates into a zero-height top strip, let the keyboard panel draw
 * itself, or clip the canvas and draw the candidate list directly. The drawer and controller come
 * from the running input service when the view is built.
 */
package com.baidu.input.ime.reconstruction;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.GreyscalePaint;
import com.baidu.CandidateGridDrawer;
import com.baidu.ClipUtil;
import com.baidu.HelperHolder;
import com.baidu.ImeSettings;
import com.baidu.InputController;
import com.baidu.InputCoreManager;
import com.baidu.MenuBarManager;

public class HeterotypeView extends View {
    /**
     * bounds is fixed at construction to screen width by candidate height. topRect is reset on
     * every mini-map paint.
     */
    private Rect bounds = new Rect(), dirtyRect = new Rect(), topRect = new Rect();
    private CandidateGridDrawer candidateDrawer;
    private InputController keyboardSkin;
    private Paint paint;

    public HeterotypeView(Context context) {
        super(context);
        this.candidateDrawer = InputCoreManager.imeService.candidateView.candidatePainter;
        this.keyboardSkin = InputCoreManager.imeService.imeController;
        this.paint = new GreyscalePaint();
        this.bounds.set(0, 0, InputCoreManager.screenWidth, InputCoreManager.candidateHeight);
    }

    public HeterotypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPaint(Canvas canvas) {
        if ((InputCoreManager.imeService != null) &&
                (InputCoreManager.imeService.isSearchServiceOn()) &&
                (!MenuBarManager.isHideEnabled())) {
            return;
        }
        // In mini-map mode with hiding enabled, candidates go into a rect that spans the screen
        // width with zero height, passed together with dirtyRect.
        if ((InputCoreManager.miniMapMode > 0) &&
                (MenuBarManager.isHideEnabled())) {
            this.topRect.set(0, 0, InputCoreManager.screenWidth, 0);
            this.candidateDrawer.drawCandidatesInRect(canvas, this.paint, this.dirtyRect, this.topRect);
            return;
        }
        if ((InputCoreManager.imeService.imeState.isActive()) &&
                (this.candidateDrawer.getCandidateCount(true) > 0)) {
            if (ImeSettings.useKeyboardPanel) {
                // With romMode 2 the panel draws even when the input view is hidden, while any
                // other mode needs the input view shown. A missing panel always ends the paint.
                if (((InputCoreManager.romMode != 2) &&
                        (!InputCoreManager.imeService.isInputViewShown())) ||
                        (this.keyboardSkin.keyboardPanel == null)) {
                    return;
                }
                this.keyboardSkin.keyboardPanel.draw(canvas, canvas.getClipBounds());
            } else {
                // save and restore keep the clip from carrying over into later drawing on the same
                // canvas. The clip height drops the inset, so a height of 120 with an inset of 10
                // gives 110.
                canvas.save();
                ClipUtil.clipToBounds(canvas, this.bounds, 0, 0, InputCoreManager.candidateWidth, InputCoreManager.candidateHeight - InputCoreManager.candidateInset);
                this.candidateDrawer.drawCandidateList(canvas, this.paint);
                canvas.restore();

            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        onPaint(canvas);
    }
}
