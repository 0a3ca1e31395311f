package com.baidu;

import android.os.Binder;
import android.os.IBinder;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.TimeUnit;

/** Temporary probe (helper height); deleted before the report. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J22HeightProbeTest {
    @Test
    public void probe() {
        KbMiscKeyboard kb = KbMiscKeyboard.shown();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SoftView sv = kb.ime.softKeyboardView;
        View host = sv.getHostView();
        int[] loc = new int[2];
        host.getLocationOnScreen(loc);
        p("screen=" + InputCoreManager.screenWidth + "x" + InputCoreManager.screenHeight + " shortSide=" + AppContext.shortSide
                + " panelH=" + InputCoreManager.panelHeight + " viewH=" + InputCoreManager.viewHeight + " kbH=" + InputCoreManager.keyboardHeight
                + " kbBottom=" + InputCoreManager.keyboardBottom + " kbW=" + InputCoreManager.keyboardWidth + " topBar=" + InputCoreManager.topBarHeight
                + " candBar=" + InputCoreManager.candBarHeight + " candView=" + InputCoreManager.candViewHeight + " extra=" + InputCoreManager.extraHeight);
        p("host " + host + " shown=" + host.isShown() + " loc=" + loc[0] + "," + loc[1] + " size=" + host.getWidth() + "x" + host.getHeight());
        View kv = sv.getKeyboardView();
        kv.getLocationOnScreen(loc);
        p("kbview " + kv + " loc=" + loc[1] + " h=" + kv.getHeight());
        View cv = kb.ime.candidateView.getHostView();
        cv.getLocationOnScreen(loc);
        p("candview " + cv + " shown=" + cv.isShown() + " loc=" + loc[1] + " h=" + cv.getHeight());
        p("panel bounds=" + sv.currentPanel.layoutInfo.bounds + " bar keyRect=" + (sv.candidateView == null ? null : sv.candidateView.keyRect));
        int minTop = 9999;
        for (CandidateItem key : sv.currentPanel.candidates) {
            if (key != null && key.bounds != null) minTop = Math.min(minTop, key.bounds.top);
        }
        p("min key top=" + minTop + " kvm keymapH=" + kb.ime.getKeymapViewManager().getKeymapHeight() + " topH=" + kb.ime.getKeymapViewManager().getTopHeight());
        p("heights=" + java.util.Arrays.toString(ExtraKeyMap.generateHeights(9)) + " level=" + ImeSettings.keyboardHeightLevel + " set30=" + AppContext.coreSettings.getHeightSetting(30));
        kb.ime.initVirtualHeight();
        p("virtualBottom=" + InputCoreManager.virtualBottom);
        AppContext.popupContainer.setPopupHandler((byte) 1);
        AppContext.popupContainer.showAt(kb.ime.getKeymapViewManager().getKeymapView());
        ShadowLooper.idleMainLooper();
        ArrowPopupBase h = (ArrowPopupBase) AppContext.popupContainer.getPopupHandler();
        View pc = AppContext.popupContainer;
        pc.getLocationOnScreen(loc);
        p("popup shown=" + pc.isShown() + " loc=" + loc[1] + " size=" + pc.getWidth() + "x" + pc.getHeight() + " popupRect=" + h.popupRect + " view=" + h.viewWidth + "x" + h.viewHeight
                + " gap=" + h.getBottomGap() + " max=" + MenuBarManager.getMaxHeight() + " candShown=" + MenuBarManager.isCandidateShown() + " hideEn=" + MenuBarManager.isHideEnabled());
        dump(pc, "");
        p("kbBottom=" + InputCoreManager.keyboardBottom + " menu=" + h.getClass().getSimpleName());
        MenuBarManager m = (MenuBarManager) ReflectionHelpers.getField(h, "panelView");
        for (MenuItem2 it : m.getMenuList()) p("item " + it.getDisplayName() + " " + it.getMenuFunction());
    }

    private static void dump(View v, String ind) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        p(ind + v.getClass().getSimpleName() + (v instanceof android.widget.TextView ? "'" + ((android.widget.TextView) v).getText() + "'" : "") + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " screenY=" + loc[1] + " vis=" + v.getVisibility());
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount() && i < 30; i++) dump(g.getChildAt(i), ind + "  ");
        }
    }

    private static void p(String s) {
        System.out.println("PROBE " + s);
    }
}
