package com.baidu.input;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.baidu.AppContext;
import com.baidu.SettingsPreferenceController;

/**
 * A settings sub-screen: the page of type "settype" (general, keyboard, dictionary, ...) that
 * SettingsPreferenceController builds from the matching R.xml.pref_* file, titled by "title".
 * "menulogo" tells that it was opened from the keyboard's logo menu and passes on to sub-pages.
 */
public class ImeSubConfigActivity extends PreferenceActivity {

    /** Set when a setting changed here; the settings are saved when the screen goes away. */
    public boolean configChanged;
    public boolean menuLogo;
    /** True between onResume and onPause. */
    public boolean isActive;
    /** Set when this screen opened another one whose result changes what it shows. */
    public boolean childActivityLaunched;
    public boolean isReturnFromSYH;
    public boolean startingAccountActivity;

    private byte settingsType;
    private SettingsPreferenceController prefHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.initAppContext(this);
        Intent intent = getIntent();
        settingsType = intent.getByteExtra("settype", (byte) 0);
        menuLogo = intent.getBooleanExtra("menulogo", false);
        String title = intent.getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        prefHandler = new SettingsPreferenceController(this, settingsType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        childActivityLaunched = false;
        isReturnFromSYH = false;
        startingAccountActivity = false;
        // shows what a screen opened from here changed
        if (prefHandler != null) {
            prefHandler.update(settingsType);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        if (configChanged && AppContext.coreSettings != null) {
            AppContext.coreSettings.save(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (prefHandler != null) {
            prefHandler.update(settingsType);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        if (prefHandler != null) {
            prefHandler.handlePreferenceClick(screen, preference);
        }
        return super.onPreferenceTreeClick(screen, preference);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (prefHandler != null) {
            prefHandler.onDestroy();
            prefHandler = null;
        }
        if (configChanged && AppContext.coreSettings != null) {
            AppContext.coreSettings.save(true);
        }
    }
}
