package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.baidu.AppContext;
import com.baidu.PrefsHolder;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The launcher on a fresh install: consent, then the splash over the home tabs, then the skin tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Application app;

    @Before
    public void newProcess() {
        ReflectionHelpers.setField(PrefsHolder.prefs, "main", null);
        ReflectionHelpers.setField(PrefsHolder.prefs, "log", null);
        AppContext.imeService = null;
        app = RuntimeEnvironment.getApplication();
        // The keyboard was enabled and made default through the setup guide.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                        "com.baidu.input_heisha", "com.baidu.input_heisha.ImeService", "ime", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.baidu.input_heisha/.ImeService");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The system runs the default keyboard, which reads the storage state.
        Robolectric.buildService(ImeService.class).create();
    }

    @Test
    public void consentThenSplashThenTabs() {
        // A fresh install: consent not given yet (the settings are one per process).
        AppContext.coreSettings.setByteOption(1802, 0);
        ImeAppMainActivity home = Robolectric.buildActivity(ImeAppMainActivity.class).setup().get();
        assertFalse(home.isFinishing());
        View splash = home.findViewById(R.id.splash);
        TextView title = (TextView) home.findViewById(R.id.banner_title);
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.actionbar);
        // The splash is up and the consent dialog asks first; no tab is built yet.
        assertEquals(View.VISIBLE, splash.getVisibility());
        AlertDialog consent = AppContext.dialog;
        assertNotNull(consent);
        assertTrue(consent.isShowing());
        assertEquals(0, bar.getChildCount());

        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AppContext.isFirstRun());
        // The four home tabs under the splash, the skin tab (index 0) shown with its sub tabs.
        assertEquals(4, bar.getChildCount());
        assertEquals(app.getString(R.string.app_tabaction_skin_label), ((TextView) bar.getChildAt(0)).getText().toString());
        assertEquals(0, home.getCurrentIndex());
        assertEquals(app.getString(R.string.app_tabaction_skin_description), title.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.container_tabhost).getVisibility());
        assertEquals(View.VISIBLE, splash.getVisibility());

        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, splash.getVisibility());

        // A tap on the emoji tab shows it under its own title.
        bar.getChildAt(1).performClick();
        assertEquals(1, home.getCurrentIndex());
        assertEquals(app.getString(R.string.menu_fn_emoji), title.getText().toString());
    }

    @Test
    public void declinedConsentClosesHome() {
        AppContext.coreSettings.setByteOption(1802, 0);
        ImeAppMainActivity home = Robolectric.buildActivity(ImeAppMainActivity.class).setup().get();
        AppContext.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AppContext.isFirstRun());
        assertTrue(home.isFinishing());
    }
}
