/*
 * Lets the user search settings and jump to a matching settings page, and shows past queries while
 * the search box is empty. Text changes reach onTextChange. An empty query shows history rows from
 * SettingsSearchDao. Otherwise searchPreferences filters the DAO's matches by feature flags and
 * builds one Preference per match, remembering each match in itemByPreference. The searching flag
 * decides what a click does. In history mode the clicked title goes back into the search box. In
 * search mode the keyword is saved to history, the item's target is opened, and the activity
 * finishes.
 */
package com.baidu.input;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Window;

import com.baidu.SearchItemReader;
import com.baidu.PrefKeys;
import com.baidu.SettingsPreferenceController;
import com.baidu.InputCoreManager;
import com.baidu.FeatureFlags;
import com.baidu.SearchItem;
import com.baidu.SettingsSearchDao;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.layout.widget.SearchView;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;
import com.baidu.StatisticsManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ImeSettingsSearchActivity extends PreferenceActivity {
    private SearchView searchView;
    SettingsSearchDao historyDao = new SettingsSearchDao(
            InputCoreManager.getAppContext());
    private SettingsPreferenceController settingsJumper;
    PreferenceScreen rootScreen = null;
    PreferenceCategory historyCategory = null;
    /**
     * Maps each Preference built by searchPreferences to its item, so a click can recover its
     * target. Entries are only added, so the map keeps rows from earlier searches in the same
     * activity.
     */
    private HashMap<Preference, SearchItem> itemByPreference;
    /**
     * True while search results are listed and false while history is listed.
     * onPreferenceTreeClick reads it to decide what a click means.
     */
    private boolean searching;
    /**
     * The last nonempty query searched. It is stored as history when a result is clicked.
     */
    private String keyword;

    private SearchView.SearcListener queryListener = new SearchView.SearcListener() {

        @Override
        public boolean onQueryTextChange(String newQuery) {
            return onTextChange(newQuery);
        }  

        @Override
        public boolean onSearchAction(final String query, final SearchView.SearcAction action) {
            // Only the button action closes the activity. Every action is reported as handled.
            if (action.equals(SearchView.SearcAction.CLICK_BUTTON)) {
                finish();
            }

            return true;
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These window settings come before super.onCreate, because window features must be
        // requested before any content is added.
        if (!RomUtil.CM()) {
            setTheme(R.style.TitleBar);
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        }
        super.onCreate(savedInstanceState);
        rootScreen = this.getPreferenceManager().createPreferenceScreen(this);
        settingsJumper = new SettingsPreferenceController(this, (byte) 18);
        itemByPreference = new HashMap<Preference, SearchItem>();
        historyCategory = new PreferenceCategory(this);
        historyCategory.setTitle(R.string.search_history_root);
        
        // On this branch the search view lives in the action bar. Otherwise initSearchView fills
        // the custom title requested above.
        if (RomUtil.CM()) {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.settings_search_view);
            searchView = (SearchView) actionBar.getCustomView();         
            searchView.setOnQueryTextListener(queryListener);       
        } else {
            initSearchView();              
        }

        showHistory();
    }

    private void initSearchView() {
        // This works only because FEATURE_CUSTOM_TITLE was requested in onCreate on the same
        // branch.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.settings_search_view);
        searchView = (SearchView) findViewById(R.id.settings_search_view);
        searchView.setOnQueryTextListener(queryListener);
        // The 12 dp size is converted to pixels first.
        searchView.getmInputEdit().setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                12, this.getResources().getDisplayMetrics()));
    }

    public boolean onTextChange(CharSequence newQuery) {
        // A null or empty query, for example after the last character is deleted, switches back to
        // history mode.
        if (TextUtils.isEmpty(newQuery)) {
            searching = false;
            showHistory();
        } else {
            searching = true;
            searchPreferences(newQuery.toString());
            StatisticsManager.getInstance().addCount(400);
        }
        return true;
    }

    private void showHistory() {
        // The screen is cleared before the null check, so a null cursor leaves an empty list and
        // the cursor is never opened to close.
        Cursor c = historyDao.queryHistory();
        rootScreen.removeAll();
        if (c == null) {
            return;
        }
        ArrayList<SearchItem> historyList = new ArrayList<SearchItem>();
        while (c.moveToNext()) {
            SearchItem item = new SearchItem();
            // Each history row's title is read from the "date" column.
            item.title = c.getString(c
                    .getColumnIndex("date"));
            historyList.add(item);
        }
        // When there are no rows, the cursor is closed and the history heading is left out.
        if (historyList.size() == 0) {
            c.close();
            return;
        }
        // The category is added as a heading. The rows follow it at the root level rather than
        // inside it, and they get no entry in itemByPreference.
        rootScreen.addPreference(historyCategory);
        for (SearchItem historyItem : historyList) {
            Preference p = new Preference(this);
            p.setTitle(historyItem.title);
            rootScreen.addPreference(p);
        }
        setPreferenceScreen(rootScreen);
        c.close();
    }

    private void searchPreferences(String query) {
        if (TextUtils.isEmpty(query)) {
            searching = false;
            showHistory();
            return;
        }
        keyword = query;
        Cursor c = historyDao.search(query);
        rootScreen.removeAll();
        if (c == null) {
            return;
        }

        ArrayList<SearchItem> historyList = new ArrayList<SearchItem>();
        while (c.moveToNext()) {
            SearchItem item = SearchItemReader.readItem(c);
            // Rows without a key are skipped, since the feature checks and the click targets are
            // looked up by key.
            if (TextUtils.isEmpty(item.key)) {
                continue;
            }

            int keyId = SettingsPreferenceController.getKeyId(item.key);
            if(!FeatureFlags.checkConfigValue(keyId, item.requiredValue)) {
                continue;
            }

            // The item's own key is appended to its related keys so all of them are checked
            // together. For example, related "a;b" with key "c" gives "a;b;c". This changed list
            // is also what onPreferenceTreeClick later splits.
            item.relatedKeys += ";" + item.key;
            if(!FeatureFlags.checkAllConditions(item.relatedKeys.split(";"))) {
                continue;    
            }
            item.summary = FeatureFlags.getValueByCondition(keyId,
                    item.entries, item.entryValues, item.defaultValue, item.valueType);

            historyList.add(item);
            Preference p = new Preference(this);
            p.setTitle(item.title);
            p.setKey(item.key);
            // An empty summary is cleared. The literal text "null" leaves the summary untouched.
            // Any other text is shown.
            if(TextUtils.isEmpty(item.summary)) {
                p.setSummary(null);
            }  else if(!"null".equals(item.summary)) {
                p.setSummary(item.summary);
            }
            rootScreen.addPreference(p);
            itemByPreference.put(p, item);
        }
        // The search-hit count is recorded only when at least one row passed every filter.
        if (historyList.size() > 0) {
            StatisticsManager.getInstance().addCount(402);
        }
        setPreferenceScreen(rootScreen);
        c.close();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        // In history mode a click only copies the title into the search box. Nothing is saved and
        // nothing is opened.
        if (searching == false) {
            searchView.setQueryText(preference.getTitle().toString());
            return true;
        }
        historyDao.addHistory(keyword);

        // 收起键盘
        if (InputCoreManager.imeService != null
                && InputCoreManager.imeService.isInputViewShown()) {
            InputCoreManager.imeService.hideSoft(true);
        }
        // Targets are tried in order: the item's explicit intent, then the game-board keys, then
        // the sound and vibration keys, then a positive screenType, then the type of the first
        // related key. Because of short-circuiting, jumpSoundVibrate runs only when jumpGameBoard
        // did not start anything.
        SearchItem item = itemByPreference.get(preference);
        if(item.hasIntent()) {
            startActivity(item.getIntent());
        } else if(!jumpGameBoard(item.key) && (!jumpSoundVibrate(item.key))) {
            if(item.screenType > 0) {
                Intent ointent = new Intent();
                settingsJumper.launchSettingsPage(
                        this,
                        (byte)item.screenType,
                        (String) preference.getTitle(),
                        ointent,
                        1,
                        preference.getKey());
            } else {
                if(!TextUtils.isEmpty(item.relatedKeys)) {
                    // With related keys "a;b;c", the page type comes from "a". That slot is then
                    // set to null and the whole array is passed on as parameters. A non-positive
                    // type opens nothing.
                    String []valueStrs = item.relatedKeys.split(";");
                    if(valueStrs.length > 0) {
                        byte type = SettingsPreferenceController.getKeyType(valueStrs[0]);
                        Intent intent = new Intent();                
                        if(type > 0) {
                            valueStrs[0] = null;
                            settingsJumper.launchSettingsPageWithParams(
                                    this, type,null, intent, 
                                    -1, valueStrs, preference.getKey());
                        }
                    }
                }
            }
        }
        // Every search-mode click ends in finish, whether or not a page was opened.
        StatisticsManager.getInstance().addCount(404);
        finish();
        return true;
    }

    private boolean isSoundVibrateKey(String key) {
        return key != null && (
                keyEquals(key, PrefKeys.Keys.soundSwitchKey)
                || keyEquals(key, PrefKeys.Keys.soundSchemeKey)
                || keyEquals(key, PrefKeys.Keys.soundProgressKey)
                || keyEquals(key, PrefKeys.Keys.vibrateSwitchKey)
                || keyEquals(key, PrefKeys.Keys.vibrateSchemeKey)
                || keyEquals(key, PrefKeys.Keys.vibrateProgressKey));
    }

    /**
     * Comparing this way returns false for a null key instead of throwing.
     */
    private boolean keyEquals(String key, String exp) {
        return key != null && key.equals(exp);
    }

    private boolean jumpSoundVibrate(String key) {
        if(isSoundVibrateKey(key)){
            Intent intent = new Intent(this, ImeKeyBoardSoundVibrateActivity.class);
            startActivity(intent);
            return true;
        }
        return false;
    }

    private boolean jumpGameBoard(String key) {
        // These four PreferenceKeys entries plus the literal added-game-list key all lead to the
        // game-board settings screen.
        if(key != null &&
                (key.equals(PreferenceKeys.getInstance().getKey(309)) || key.equals(PreferenceKeys.getInstance().getKey(303))
                        || key.equals(PreferenceKeys.getInstance().getKey(310))
                        || key.equals(PreferenceKeys.getInstance().getKey(311))
                        || key.equals("pref_key_added_game_list"))) {
            Intent intent = new Intent(this, ImeGameBoardSettingActivity.class);
            startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The DAO is closed each time the activity pauses.
        historyDao.close();
    }
}
