package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.PathManager;
import com.baidu.PrefsHolder;
import com.baidu.ResourceStrings;
import com.baidu.input_heisha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The double-pinyin scheme editor keeps an edit; the scheme list shows the schemes. */
@RunWith(RobolectricTestRunner.class)
public class SpSchemeTest {

    @Test
    public void editedSchemeIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(PathManager.getInstance().getPrivateFilesPath(ResourceStrings.sysFiles[1]));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("zh=v".getBytes("GBK"));
        }
        // The intent the settings page builds for its scheme-edit entry (key id 92).
        Intent intent = new Intent(app, ImeSpEditActivity.class).putExtra("key", (byte) 2);
        ImeSpEditActivity activity = Robolectric.buildActivity(ImeSpEditActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        EditText edit = (EditText) root.getChildAt(0);
        assertEquals("zh=v", edit.getText().toString());
        edit.setText("zh=v\nsh=u");
        ((ViewGroup) root.getChildAt(1)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("zh=v\nsh=u", new String(Files.readAllBytes(file.toPath()), "GBK"));
    }

    @Test
    public void schemeChoiceIsSavedAndSchemeListOpens() throws Exception {
        SettingsHost.enableKeyboard();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeSubConfigActivity.class)
                .putExtra("settype", (byte) 7);
        ImeSubConfigActivity sub = Robolectric.buildActivity(ImeSubConfigActivity.class, intent).setup().get();
        Preference pref = sub.findPreference("sp_letter_type");
        // A tap on the row opens the scheme list.
        ReflectionHelpers.callInstanceMethod(Preference.class, pref, "performClick",
                ClassParameter.from(PreferenceScreen.class, sub.getPreferenceScreen()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The footer under the list shows the scheme pictures.
        ListView list = dialog.getListView();
        list.getAdapter().getView(6, null, list).performClick();
        Intent next = shadowOf(sub).getNextStartedActivity();
        assertEquals(ImeSpShowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));

        shadowOf(dialog).clickOnItem(1);
        assertEquals(1, PrefsHolder.preferenceStore.getInt("sp_letter_type", -1));
        // The chosen scheme's key maps are installed as the letter scheme file.
        File file = new File(PathManager.getInstance().getPrivateFilesPath(ResourceStrings.sysFiles[1]));
        assertTrue(new String(Files.readAllBytes(file.toPath()), "GBK").contains("\nzh=v\n"));

        // No custom 9-key scheme yet: its entry says so.
        ReflectionHelpers.callInstanceMethod(Preference.class, sub.findPreference("sp_custom_edit"), "performClick",
                ClassParameter.from(PreferenceScreen.class, sub.getPreferenceScreen()));
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("\u53cc\u62fc"));
    }

    @Test
    public void schemeListShowsSchemes() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ImeSpShowActivity.class).putExtra("type", 1);
        ImeSpShowActivity activity = Robolectric.buildActivity(ImeSpShowActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        String[] names = app.getResources().getStringArray(R.array.ARRAY_SPDIY_TYPES);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(names[0], ((TextView) list.getChildAt(0).findViewById(R.id.sp_name)).getText().toString());
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nineKeySchemeListShowsEveryScheme() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ImeSpShowActivity.class).putExtra("type", 2);
        ImeSpShowActivity activity = Robolectric.buildActivity(ImeSpShowActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // Entry 0 of the names is the "none" choice of the scheme dialog; the list shows the schemes.
        String[] names = app.getResources().getStringArray(R.array.ARRAY_SP10DIY_TYPES);
        assertEquals(names.length - 1, list.getAdapter().getItemCount());
        assertEquals(names[names.length - 1], ((TextView) list.getChildAt(names.length - 2)
                .findViewById(R.id.sp_name)).getText().toString());
    }
}
