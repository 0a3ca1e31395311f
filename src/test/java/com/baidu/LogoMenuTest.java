package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input_heisha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.TimeUnit;

/**
 * Items of the toolbar's logo menu: night mode is switched and kept (option 32), the DIY item
 * puts the open menu into reorder mode, and the hide item closes the keyboard window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoMenuTest {

    /** The open logo menu's night-mode cell, touched where it is shown, switches night mode and keeps it. */
    @Test
    public void menuCellTouchedRunsItsFunction() {
        KbMiscKeyboard kb = KbMiscKeyboard.shown();
        boolean night = ImeSettings.nightMode;
        // The idle candidate bar shows its toolbar on a plain background; a tap on its logo cell
        // opens the logo menu (the popup's handler 1) over the keyboard.
        View bar = kb.ime.candidateView.getHostView();
        Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        assertEquals(255, Color.alpha(drawn.getPixel(bar.getWidth() - 2, 2)));
        kb.tap(bar, kb.ime.candidateView.getLauncherRect());
        assertTrue(AppContext.popupContainer.getPopupHandler() instanceof DraggablePanel);

        View popup = AppContext.popupContainer;
        // A touch in the menu's area off the cells, just above the keyboard's bottom, leaves it open.
        tap(popup, popup.getWidth() / 2f, InputCoreManager.keyboardBottom - 5);
        assertTrue(AppContext.popupContainer.isShowing());

        TextView cell = findCell(popup, kb.ime.getString(night ? R.string.menu_fn_daymode : R.string.menu_fn_nightmode));
        int[] at = new int[2];
        int[] origin = new int[2];
        assertTrue("the menu shows a night-mode cell", cell != null);
        cell.getLocationOnScreen(at);
        popup.getLocationOnScreen(origin);
        float x = at[0] - origin[0] + cell.getWidth() / 2f;
        float y = at[1] - origin[1] + cell.getHeight() / 2f;
        tap(popup, x, y);

        assertEquals(!night, ImeSettings.nightMode);
        assertEquals(!night, AppContext.coreSettings.getFlag(32));
    }

    /** In DIY mode a cell held and dropped on the first cell moves there in the menu's order. */
    @Test
    public void diyModeCellHeldAndDroppedMovesIt() {
        KbMiscKeyboard kb = KbMiscKeyboard.shown();
        AppContext.popupContainer.setPopupHandler((byte) 1);
        AppContext.popupContainer.showAt(kb.ime.getKeymapViewManager().getKeymapView());
        new FunctionMenuItem(MenuFunction.CLICK_INDEX_LOGOMENU_DIY, "diy", null).execute();
        ShadowLooper.idleMainLooper();
        View popup = AppContext.popupContainer;
        short sound = MenuFunctionCodes.getCode(MenuFunction.CLICK_INDEX_SOUND);
        assertTrue(ConfigManager.getInstance().getMenuList().indexOf(sound) > 0);
        float[] from = centre(popup, findCell(popup, kb.ime.getString(R.string.menu_fn_sound)));
        float[] to = centre(popup, findCell(popup, kb.ime.getString(R.string.menu_fn_emoji)));
        long time = SystemClock.uptimeMillis();
        popup.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        popup.dispatchTouchEvent(MotionEvent.obtain(time, time + 700, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        popup.dispatchTouchEvent(MotionEvent.obtain(time, time + 800, MotionEvent.ACTION_UP, to[0], to[1], 0));
        ShadowLooper.idleMainLooper();
        assertEquals(0, ConfigManager.getInstance().getMenuList().indexOf(sound));
        ((DraggablePanel) AppContext.popupContainer.getPopupHandler()).setDragEnabled(false);
    }

    /** The open logo menu shows the language item once. */
    @Test
    public void logoMenuShowsLanguageOnce() {
        KbMiscKeyboard kb = KbMiscKeyboard.shown();
        AppContext.popupContainer.setPopupHandler((byte) 1);
        AppContext.popupContainer.showAt(kb.ime.getKeymapViewManager().getKeymapView());
        ShadowLooper.idleMainLooper();
        assertEquals(1, countCells(AppContext.popupContainer, kb.ime.getString(R.string.menu_fn_language)));
    }

    private static int countCells(View view, CharSequence text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return 1;
        }
        int n = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += countCells(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return n;
    }

    private static float[] centre(View popup, View cell) {
        int[] at = new int[2];
        int[] origin = new int[2];
        cell.getLocationOnScreen(at);
        popup.getLocationOnScreen(origin);
        return new float[] {at[0] - origin[0] + cell.getWidth() / 2f, at[1] - origin[1] + cell.getHeight() / 2f};
    }

    private static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static TextView findCell(View view, CharSequence text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findCell(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void nightModeReorderAndHide() {
        KbMiscKeyboard kb = KbMiscKeyboard.start();
        boolean night = ImeSettings.nightMode;

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_NIGHTMODE, "night", null).execute();
        ShadowLooper.idleMainLooper();
        assertEquals(!night, ImeSettings.nightMode);
        assertEquals(!night, AppContext.coreSettings.getFlag(32));
        new FunctionMenuItem(MenuFunction.CLICK_INDEX_DAYMODE, "day", null).execute();
        ShadowLooper.idleMainLooper();
        assertEquals(night, ImeSettings.nightMode);
        assertEquals(night, AppContext.coreSettings.getFlag(32));

        // The logo menu (the popup's handler 1, as the toolbar's logo key opens it); its DIY item
        // turns on reordering.
        AppContext.popupContainer.setPopupHandler((byte) 1);
        AppContext.popupContainer.showAt(kb.ime.getKeymapViewManager().getView());
        MenuBarManager.setDisplayMode((byte) 2);
        new FunctionMenuItem(MenuFunction.CLICK_INDEX_LOGOMENU_DIY, "diy", null).execute();
        assertTrue(MenuBarManager.isDisplayModeOne());
        ((DraggablePanel) AppContext.popupContainer.getPopupHandler()).setDragEnabled(false);

        // The host's part: the system gives the service its window token and shows the window.
        // (Robolectric has no display area for attachToken, so the token is set where it puts it.)
        Binder token = new Binder();
        ReflectionHelpers.setField(kb.ime, "mToken", token);
        ReflectionHelpers.callInstanceMethod(kb.ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, token));
        kb.ime.showWindow(true);
        ShadowLooper.idleMainLooper();
        assertTrue(kb.ime.isInputViewShown());
        new FunctionMenuItem(MenuFunction.CLICK_INDEX_HIDE_SOFTVIEW, "hide", null).execute();
        ShadowLooper.idleMainLooper();
        assertFalse(kb.ime.isInputViewShown());
    }
}
