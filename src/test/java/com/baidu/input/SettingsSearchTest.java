package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.baidu.AppContext;
import com.baidu.input.layout.widget.SearchView;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The search of the main settings lists the setting typed for; a tap opens its page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSearchTest {

    @Before
    public void enableKeyboard() {
        SettingsHost.enableKeyboard();
    }

    /** Opens the search from the main settings' search menu. */
    private static ImeSettingsSearchActivity openSearch() {
        ImeMainConfigActivity main = Robolectric.buildActivity(ImeMainConfigActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.settings_search);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(ImeSettingsSearchActivity.class.getName(), open.getComponent().getClassName());

        return Robolectric.buildActivity(ImeSettingsSearchActivity.class, open).setup().get();
    }

    @Test
    public void typedWordFindsSetting() {
        ImeSettingsSearchActivity search = openSearch();
        SearchView box = (SearchView) search.getActionBar().getCustomView();
        box.getmInputEdit().setText("中英混输");

        String key = PreferenceKeys.getInstance().getKey(40);
        PreferenceScreen results = search.getPreferenceScreen();
        assertNotNull(results);
        Preference found = results.findPreference(key);
        assertNotNull(found);
        assertEquals("中英混输", found.getTitle().toString());

        // A fresh install: consent not given yet (the settings are one per process).
        AppContext.coreSettings.setByteOption(1802, 0);
        search.onPreferenceTreeClick(results, found);
        assertTrue(search.isFinishing());
        // First run: the page opens only once the user agrees on the consent dialog.
        assertEquals(null, shadowOf(search).getNextStartedActivity());
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent page = shadowOf(search).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(ImeSubConfigActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(2, page.getByteExtra("settype", (byte) -1));
        assertEquals(key, page.getStringExtra("self_key"));
    }

    @Test
    public void tappedSearchIsKeptInHistory() {
        ImeSettingsSearchActivity search = openSearch();
        ((SearchView) search.getActionBar().getCustomView()).getmInputEdit().setText("模糊音");
        PreferenceScreen results = search.getPreferenceScreen();
        Preference found = results.findPreference(PreferenceKeys.getInstance().getKey(16));
        assertNotNull(found);
        search.onPreferenceTreeClick(results, found);

        // Opened again, the empty search lists the word; a tap on it puts it back into the box.
        ImeSettingsSearchActivity again = openSearch();
        PreferenceScreen history = again.getPreferenceScreen();
        assertNotNull(history);
        Preference word = history.getPreference(history.getPreferenceCount() - 1);
        assertEquals("模糊音", word.getTitle().toString());
        again.onPreferenceTreeClick(history, word);
        SearchView box = (SearchView) again.getActionBar().getCustomView();
        assertEquals("模糊音", box.getmInputEdit().getText().toString());
    }
}
