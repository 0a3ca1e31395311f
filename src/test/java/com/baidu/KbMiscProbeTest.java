package com.baidu;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.pub.PreferenceKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class KbMiscProbeTest {
    static void p(String s) { System.out.println("KBMISC " + s); }
    static String h() { ArrowPopupBase b = AppContext.popupContainer.getPopupHandler(); return b == null ? "null" : b.getClass().getSimpleName(); }
    static void run(String what, Runnable r) {
        try { r.run(); ShadowLooper.idleMainLooper(); p(what + " ok handler=" + h()); }
        catch (Throwable t) { p(what + " FAIL " + t); t.printStackTrace(System.out); }
    }
    static void ex(MenuFunction f) { run(f.name(), () -> new FunctionMenuItem(f, f.name(), null).execute()); }

    KbMiscKeyboard kb;
    @org.junit.Before public void st() { kb = KbMiscKeyboard.start(); p("---- panel=" + kb.ime.softKeyboardView.currentPanel + " cl=" + kb.ime.candidateView.candidateList); }

    @Test public void trad() { ex(MenuFunction.CLICK_INDEX_TRADITIONAL); p("trad=" + ImeSettings.traditionalChinese + " pref=" + PrefsHolder.prefs.getBoolean(PreferenceKeys.getInstance().getKey(37), false)); }
    @Test public void night() { p("night=" + ImeSettings.nightMode); ex(MenuFunction.CLICK_INDEX_NIGHTMODE); p("night=" + ImeSettings.nightMode + " panel=" + kb.ime.softKeyboardView.currentPanel); }
    @Test public void font() { ex(MenuFunction.CLICK_INDEX_FONTSIZE); }
    @Test public void sound() { ex(MenuFunction.CLICK_INDEX_SOUND); }
    @Test public void adjust() { ex(MenuFunction.CLICK_INDEX_ADJUSTHEIGHT); }
    @Test public void single() {
        ex(MenuFunction.CLICK_INDEX_SINGLE);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        p("flag70=" + AppContext.coreSettings.hasFlag(70) + " handler=" + h());
        ex(MenuFunction.CLICK_INDEX_ADJUSTHEIGHT);
    }
    @Test public void pad() { ex(MenuFunction.CLICK_INDEX_NON_PADMOD); }
    @Test public void editor() { kb.editor.setText("hello"); ex(MenuFunction.CLICK_INDEX_EDITOR); ArrowPopupBase b = AppContext.popupContainer.getPopupHandler(); p("w=" + b.viewWidth + " h=" + b.viewHeight + " rect=" + b.popupRect); }
    @Test public void game() { ex(MenuFunction.CLICK_INDEX_GAME_KEYBOARD_OPEN); p("dialog=" + AppContext.themeDialog); }
    @Test public void logo() {
        run("logo menu", () -> { AppContext.popupContainer.setPopupHandler((byte) 1); AppContext.popupContainer.showAt(kb.ime.getKeymapViewManager().getDefaultKeymapView()); });
        ex(MenuFunction.CLICK_INDEX_LOGOMENU_DIY);
        ex(MenuFunction.CLICK_INDEX_HIDE_SOFTVIEW);
    }
    @Test public void hidden() {
        run("hidden", () -> { kb.ime.imeState.openListEditor = true; kb.ime.onWindowHidden(); });
        p("started=" + Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        p("guideOnStart=" + InputCoreManager.showGuideOnStart);
    }
}
