package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * The logo menu's height item opens the height panel; the one-handed item turns the mini map
 * on (option 70, action 112) and shows its frame once; the two-handed item turns it off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardSizeTest {

    /** The height handle dragged up two steps: the step is saved and the keyboard is rebuilt at it. */
    @Test
    public void draggedHeightIsSavedAndKeyboardTakesIt() {
        KbMiscKeyboard kb = KbMiscKeyboard.shown();
        AppContext.coreSettings.setFlag(70, false);
        int savedStep = AppContext.coreSettings.getHeightSetting(30);
        int[] steps = ExtraKeyMap.generateHeights(9);
        int before = kb.ime.softKeyboardView.currentPanel.getKeyboardHeight();
        assertEquals(steps[savedStep], before);
        // The shown keyboard is that tall, and the program knows its height.
        assertEquals(before, kb.ime.softKeyboardView.getHostView().getHeight());
        assertEquals(before, InputCoreManager.keyboardHeight);

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_ADJUSTHEIGHT, "height", null).execute();
        ShadowLooper.idleMainLooper();
        // The finger takes the handle at the keyboard's top and moves it up by two steps' height.
        int x = InputCoreManager.screenWidth / 2;
        int y = InputCoreManager.screenHeight - before;
        int up = steps[savedStep + 2] - before;
        View popup = AppContext.popupContainer;
        long time = SystemClock.uptimeMillis();
        popup.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        popup.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, y - up / 2, 0));
        popup.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x, y - up, 0));
        popup.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, x, y - up, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The portrait height option keeps the new step, and the keyboard is shown as tall as that step.
        assertEquals(savedStep + 2, AppContext.coreSettings.getHeightSetting(30));
        assertEquals(steps[savedStep + 2], kb.ime.softKeyboardView.currentPanel.getKeyboardHeight());
        assertEquals(steps[savedStep + 2], kb.ime.softKeyboardView.getHostView().getHeight());
        assertEquals(steps[savedStep + 2], InputCoreManager.keyboardHeight);
    }

    @Test
    public void heightPanelAndOneHandedMode() {
        KbMiscKeyboard.start();
        AppContext.coreSettings.setFlag(70, false);

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_ADJUSTHEIGHT, "height", null).execute();
        ShadowLooper.idleMainLooper();
        assertTrue(AppContext.popupContainer.getPopupHandler() instanceof AdjustHeightView);

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_SINGLE, "single", null).execute();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(AppContext.coreSettings.hasFlag(70));
        assertTrue(AppContext.popupContainer.getPopupHandler() instanceof MiniMapCropView);

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_DOUBLE, "double", null).execute();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(AppContext.coreSettings.hasFlag(70));
    }

    /** One hand: the crop frame's complete button, untouched; the keyboard takes the saved frame (OptionStore.setDefaults). */
    @Test
    public void oneHandedKeyboardTakesSavedFrame() {
        KbMiscKeyboard kb = KbMiscKeyboard.shown();
        AppContext.coreSettings.setFlag(70, false);
        new FunctionMenuItem(MenuFunction.CLICK_INDEX_SINGLE, "single", null).execute();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Rect done = new Rect();
        ((RectF) ReflectionHelpers.getField(AppContext.popupContainer.getPopupHandler(), "completeRect")).round(done);
        kb.tap(AppContext.popupContainer, done);

        assertEquals(2, InputCoreManager.miniMapMode);
        assertEquals(AppContext.coreSettings.getShortOption(2498), InputCoreManager.keyboardLeft);
        assertEquals(AppContext.coreSettings.getShortOption(2500), InputCoreManager.keyboardRight);
        assertTrue(InputCoreManager.keyboardLeft > 0);
        // Two hands again (the menu's DOUBLE), and the frame shows again at the next one-handed start.
        new FunctionMenuItem(MenuFunction.CLICK_INDEX_DOUBLE, "double", null).execute();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        AppContext.coreSettings.setFlag(2507, false);
    }

    /** One hand: the crop frame's left edge dragged in, then its complete button; the keyboard takes the frame and types. */
    @Test
    public void oneHandedFrameIsTakenAndTyped() throws Exception {
        KbMiscKeyboard kb = KbMiscKeyboard.shown();
        AppContext.coreSettings.setFlag(70, false);
        new FunctionMenuItem(MenuFunction.CLICK_INDEX_SINGLE, "single", null).execute();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MiniMapCropView crop = (MiniMapCropView) AppContext.popupContainer.getPopupHandler();
        Rect edge = ((Rect[]) ReflectionHelpers.getField(crop, "handleRects"))[0];
        View popup = AppContext.popupContainer;
        long time = SystemClock.uptimeMillis();
        popup.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, edge.centerX(), edge.centerY(), 0));
        // The frame follows a finger held past 180 ms (the wall clock's).
        Thread.sleep(200);
        popup.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_MOVE, 70, edge.centerY(), 0));
        Thread.sleep(200);
        popup.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_UP, 70, edge.centerY(), 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Rect done = new Rect();
        ((RectF) ReflectionHelpers.getField(crop, "completeRect")).round(done);
        kb.tap(popup, done);
        assertFalse(AppContext.popupContainer.isShowing());

        assertEquals(70, InputCoreManager.keyboardLeft);
        assertEquals(InputCoreManager.screenWidth, InputCoreManager.keyboardRight);
        kb.type("i");
        assertEquals("i", kb.editor.getText().toString());
        // As before the first one-handed start (the frame is shown once), for the other tests.
        AppContext.coreSettings.setFlag(70, false);
        AppContext.coreSettings.setFlag(2507, false);
    }
}
