package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.baidu.ActivityLauncher;
import com.baidu.AppContext;
import com.baidu.PhraseGroupView;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.PreferenceKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A phrase added on the my-phrases screen is kept and offered by the engine. */
@RunWith(RobolectricTestRunner.class)
public class MyPhraseTest {

    private static void edits(View v, List<EditText> out) {
        if (v instanceof EditText) {
            out.add((EditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                edits(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Fills the latest dialog's text fields and presses its positive button. */
    private static void answer(String... texts) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        List<EditText> fields = new ArrayList<>();
        edits(dialog.getWindow().getDecorView(), fields);
        assertEquals(texts.length, fields.size());
        for (int i = 0; i < texts.length; i++) {
            fields.get(i).setText(texts[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void newProcess() {
        SettingsHost.newProcess();
    }

    @Test
    public void addedPhraseIsOfferedAsCandidate() {
        // code 13 (the keyboard's phrase menu) opens the phrase settings page; its "my phrases"
        // entry opens the screen
        Application app = RuntimeEnvironment.getApplication();
        ActivityLauncher.launchByCode(app, (byte) 13, null);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(11, page.getByteExtra("settype", (byte) -1));
        ImeSubConfigActivity settings = Robolectric.buildActivity(ImeSubConfigActivity.class, page).setup().get();
        Preference entry = settings.findPreference(PreferenceKeys.getInstance().getKey(122));
        ReflectionHelpers.callInstanceMethod(Preference.class, entry, "performClick",
                ClassParameter.from(PreferenceScreen.class, settings.getPreferenceScreen()));
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ImeMyPhraseActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ImeMyPhraseActivity> controller =
                Robolectric.buildActivity(ImeMyPhraseActivity.class, intent).setup();
        ImeMyPhraseActivity activity = controller.get();
        assertTrue(activity.inGroupMode);

        // a new group (menu "add"), then open it
        shadowOf(activity).clickMenuItem(11);
        answer("工作");
        PhraseGroupView groups = (PhraseGroupView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup rows = (ViewGroup) groups.getChildAt(0);
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        assertTrue(!activity.inGroupMode);

        // a phrase in it (menu "add")
        shadowOf(activity).clickMenuItem(21);
        answer("yx", "我的邮箱是 me@example.com");

        synchronized (AppContext.inputCore) {
            assertEquals("我的邮箱是 me@example.com", firstCandidate(AppContext.inputCore, "yx"));
        }

        // Leaving the screen flushes the engine; an engine started afresh on its files still has it.
        controller.pause().stop().destroy();
        File dir = ReflectionHelpers.getField(AppContext.inputCore, "dir");
        PlumCore restarted = new PlumCore();
        assertTrue(restarted.PlInit(null, new String[] {new File(dir.getParentFile(), "user").getPath()}, null, null));
        assertEquals("我的邮箱是 me@example.com", firstCandidate(restarted, "yx"));
    }

    private static String firstCandidate(PlumCore core, String code) {
        assertTrue(core.PlFind((code + "\0").getBytes(StandardCharsets.US_ASCII), 0, 0, null, (byte) 0) > 0);
        CoreString out = new CoreString();
        assertTrue(core.PlGetStr(out, 0, 0) > 0);
        return out.value;
    }

    /** A double tap on the entry opens the screen twice; the second still works once the first closes. */
    @Test
    public void secondScreenWorksAfterFirstCloses() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityLauncher.launchByCode(app, (byte) 13, null);
        ImeSubConfigActivity settings = Robolectric.buildActivity(ImeSubConfigActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Preference entry = settings.findPreference(PreferenceKeys.getInstance().getKey(122));
        ReflectionHelpers.callInstanceMethod(Preference.class, entry, "performClick",
                ClassParameter.from(PreferenceScreen.class, settings.getPreferenceScreen()));
        ReflectionHelpers.callInstanceMethod(Preference.class, entry, "performClick",
                ClassParameter.from(PreferenceScreen.class, settings.getPreferenceScreen()));
        ActivityController<ImeMyPhraseActivity> first =
                Robolectric.buildActivity(ImeMyPhraseActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        first.pause();
        ImeMyPhraseActivity second =
                Robolectric.buildActivity(ImeMyPhraseActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        first.stop().destroy();

        shadowOf(second).clickMenuItem(11);
        answer("工作");
        PhraseGroupView groups = (PhraseGroupView) ((ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup rows = (ViewGroup) groups.getChildAt(0);
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        assertTrue(!second.inGroupMode);
    }

    @Test
    public void withoutLaunchKeyClosesAtOnce() {
        ActivityController<ImeMyPhraseActivity> controller =
                Robolectric.buildActivity(ImeMyPhraseActivity.class, new Intent()).setup();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
