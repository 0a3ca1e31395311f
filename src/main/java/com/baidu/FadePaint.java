/*
 * Paint that scales drawn alpha by a shared fade level, so the keyboard and candidate views drawn
 * with it dim together. The static alphaLevel is driven by a Timer task from startFade: fadeDelay
 * ms after the last touch recorded by markTouched, it falls linearly from 255 to 76 over
 * fadeDuration, and the task posts invalidates so views repaint at the new level. A touch within
 * 200 ms, or any state reported by shouldKeepVisible, brings it back to 255. Scaling applies only
 * while InputCoreManager.isLayoutFlagOn(); otherwise paints keep their plain alpha, and stopFade
 * cancels the timer and resets the level.
 */
package com.baidu;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 半透明键盘View 绘图类，类似于Paint
 *
 */
public class FadePaint extends Paint {

    /**
     * 键盘不操作，消失的时长，单位为毫秒
     */
    public static long fadeDelay = 3000;

    /**
     * 透明度由255－>76，渐变的时长，单位为毫秒
     */
    public static long fadeDuration = 1500;

    /**
     * 当前透明度层次值，最高为255
     */
    public static int alphaLevel = 255;

    /**
     * Time of the last touch from markTouched; the task also moves it forward while the keyboard
     * must stay visible.
     */
    private static long lastTouchTime;

    /**
     * Touch time at the last invalidate pass, used so that a return to opaque repaints only once
     * per touch.
     */
    private static long lastInvalidateTime;

    /**
     * Set by startFade and cleared by stopFade. The constructor checks it so new paints do not
     * start another task, and the task cancels itself once it is false.
     */
    private static boolean fadeActive;

    /**
     * One Timer shared by all paints, created lazily and released by stopFade.
     */
    private static Timer timer;
    /**
     * 请求绘制alpha值，要保存，因为进行位乘以后的alpha值，会有数据丢失
     */
    private int requestedAlpha = 255;
    public FadePaint() {
        super();
        // Writes the static alphaLevel, which affects every FadePaint. With fading on and no
        // active task, the fade starts only if the editor is showing; with fading off the level
        // comes from defaultAlpha; without the layout flag it is fully opaque.
        if (InputCoreManager.isLayoutFlagOn()) {
            if (ImeSettings.fadeEnabled) {
                if (!fadeActive) {
                    boolean isFadeOn = EditorUtil.getInstance(InputCoreManager.imeService)
                            .isShowing();
                    if (isFadeOn) {
                        startFade();
                    }
                }
            } else {
                alphaLevel = ImeSettings.defaultAlpha;
            }
        } else {
            alphaLevel = 255;
        }
        super.setAlpha(alphaLevel);
    }
    /**
     * 设置alpha透明度，半透明模式下请求值限制在76到255之间，
     * 再按当前透明度层次缩放：alpha * alphaLevel / 255。
     *
     */
    @Override
    public void setAlpha(int alpha) {
        // The raw value is kept because scaling loses precision, and getAlpha recomputes from it.
        requestedAlpha = alpha;
        if (InputCoreManager.isLayoutFlagOn()) {
            if (alpha >= 255) {
                alpha = 255;
            } else if (alpha < 76) {
                alpha = 76;
            }
            // Example: alpha 200 at level 128 gives 200*128/255 = 100 (integer division); alpha 40
            // is first raised to 76, giving 38.
            alpha = alpha * alphaLevel / 255;
        }
        super.setAlpha(alpha);
    }
    /**
     * 获取当前键盘的整体透明度值。
     */
    public static int getCurrentAlpha() {
        if (InputCoreManager.isLayoutFlagOn()) {
            // With fading off the fixed defaultAlpha is reported instead of alphaLevel.
            if (!ImeSettings.fadeEnabled) {
                return ImeSettings.defaultAlpha;
            }
            return alphaLevel;
        } else {
            return 255;
        }
    }

    @Override
    public int getAlpha() {
        if (InputCoreManager.isLayoutFlagOn()) {
            // Recomputes from requestedAlpha and the current level and writes the result to the
            // paint, so a level change after setAlpha shows here. It also clamps requestedAlpha in
            // place.
            if (requestedAlpha >= 255) {
                requestedAlpha = 255;
            } else if (requestedAlpha < 76) {
                requestedAlpha = 76;
            }
            int result = (requestedAlpha * alphaLevel / 255);
            super.setAlpha(result);
        }
        return super.getAlpha();
    }
    /**
     * 参数为颜色透明度 + ARGB值，对应alpha，red，green，blue所占有的字节长度，
     * 例如0xFFFFFFFF分别为alpha(8位)， red(8位)， green(8位)和blue(8位)。
     */
    @Override
    public void setColor(int color) {
        if (InputCoreManager.isLayoutFlagOn()) {
            // Only the alpha channel is scaled, and unlike setAlpha there is no 76 floor. Example:
            // colour alpha 128 at level 76 gives 128*76/255 = 38.
            color = Color.argb(Color.alpha(color) * alphaLevel / 255,
                    Color.red(color), Color.green(color),
                    Color.blue(color));
        }
        super.setColor(color);
    }

    /**
     * 开始半透效果。 创建Timer等待fadeDelay毫秒后，从255变化到76，
     * 并且每隔60毫秒刷新一次View，实现透明度渐变效果
     */
    public static void startFade() {
        //渐变没有开启，直接返回
        if (!ImeSettings.fadeEnabled) {
            return;
        }
        if (timer == null)
            timer = new Timer();
        fadeActive = true;
        // First run comes after fadeDelay, then every 60 ms, so a touch is noticed within about 60
        // ms.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // 需要保持不透明时，刷新点击时间并恢复为不透明
                if (shouldKeepVisible()) {
                    // Moving lastTouchTime forward keeps the fade from starting until fadeDelay
                    // after the keep-visible state ends.
                    lastTouchTime = System.currentTimeMillis();
                    if (alphaLevel != 255) {
                        alphaLevel = 255;
                        // Repaints only once per touch time; later ticks in the same state skip
                        // the invalidates.
                        if (lastTouchTime != lastInvalidateTime) {
                            if (InputCoreManager.imeService.softKeyboardView != null)
                                InputCoreManager.imeService.softKeyboardView
                                        .postInvalidate();
                            if (InputCoreManager.imeService.candidateView != null)
                                InputCoreManager.imeService.candidateView
                                        .postInvalidate();
                            EditorUtil.getInstance(InputCoreManager.getApplication())
                                    .requestInvalidate();
                            lastInvalidateTime = lastTouchTime;
                        }
                    }
                    return;
                }

                // 距上一次键盘点击超过fadeDelay，逐步渐变到76半透明显示
                if (System.currentTimeMillis() - lastTouchTime > fadeDelay
                        && alphaLevel > 76) {
                    if (alphaLevel > 76) {
                        // Example with fadeDelay 3000 and fadeDuration 1500: 3750 ms after a touch
                        // gives 255 - 750*255/1500 = 128; at 4500 ms or later the result drops to
                        // 0 or below and is clamped to 76.
                        alphaLevel = (int) (255 - (System.currentTimeMillis()
                                - lastTouchTime - fadeDelay) * 255 / fadeDuration);
                        alphaLevel = 76 > alphaLevel ? 76 : alphaLevel;
                    } else
                        alphaLevel = 76;
                    if (InputCoreManager.imeService.softKeyboardView != null)
                        InputCoreManager.imeService.softKeyboardView.postInvalidate();
                    if (InputCoreManager.imeService.candidateView != null)
                        InputCoreManager.imeService.candidateView
                                .postInvalidate();
                    EditorUtil.getInstance(InputCoreManager.getApplication())
                            .requestInvalidate();
                    lastInvalidateTime = lastTouchTime;
                } else if (System.currentTimeMillis() - lastTouchTime < 200) {
                    // 点击后200毫秒内立即恢复不透明显示
                    alphaLevel = 255;
                    if (lastTouchTime != lastInvalidateTime) {
                        if (InputCoreManager.imeService.softKeyboardView != null)
                            InputCoreManager.imeService.softKeyboardView
                                    .postInvalidate();
                        if (InputCoreManager.imeService.candidateView != null)
                            InputCoreManager.imeService.candidateView
                                    .postInvalidate();
                        EditorUtil.getInstance(InputCoreManager.getApplication())
                                .requestInvalidate();
                        lastInvalidateTime = lastTouchTime;
                    }

                }
                // After stopFade clears the flag, the task cancels itself on its next run.
                if (!fadeActive)
                    this.cancel();
            }
        }, fadeDelay, 60);
    }

    /**
     * 检测是否需要保持不透明：弹出窗口显示、存在输入内容、
     * Editor处于编辑模式或当前面板处于激活状态时返回true
     */
    private static boolean shouldKeepVisible() {
        boolean isPopoffOn = InputCoreManager.popupContainer != null
                && InputCoreManager.popupContainer.isShowing();
        boolean isPinYinInputState = InputCoreManager.imeService.imeController.isComposing()
                || InputCoreManager.imeService.imeController.isComposingClean();
        boolean isInEditMode = EditorUtil.getInstance(
                InputCoreManager.imeService).isInEditMode();
        boolean intelliPresenter = InputCoreManager.imeService.softKeyboardView != null
                && (InputCoreManager.imeService.softKeyboardView.currentPanel instanceof AbstractCandidateView)
                && ((AbstractCandidateView) InputCoreManager.imeService.softKeyboardView.currentPanel)
                .isPresenterActive();
        boolean shouldKeep = isPopoffOn || isPinYinInputState || isInEditMode
                || intelliPresenter;
        return shouldKeep;
    }

    /**
     * 停止渐变
     */
    public static void stopFade() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        fadeActive = false;
        // With fading disabled only the timer is released, so alphaLevel is not reset here.
        if (!ImeSettings.fadeEnabled)
            return;
        // Resetting to 255 makes paints created afterwards fully opaque.
        alphaLevel = 255;
    }

    /*
     * 记录最近点击的时间
     */
    public static void markTouched() {
        // Only records the time; the running task reacts on its next tick.
        lastTouchTime = System.currentTimeMillis();
    }

}
