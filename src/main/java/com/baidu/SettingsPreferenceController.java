/*
 * Builds and drives the input method's preference screens and routes taps on their entries. The
 * constructor stores the hosting PreferenceActivity, creates a SoundSettingsPresenter and calls
 * initPreferences, which clears the screen and inflates the XML for the given settings type.
 * handlePreferenceClick turns a preference key into an index with getKeyId, then into a page type
 * with mapIdToType. It then builds an Intent, opens a dialog or changes global state, and passes
 * the Intent to launchSettingsPageWithParams; that method may first show a consent screen on first
 * run. The View2 callbacks near the end update the sound and vibration list and seek-bar
 * preferences, and onDestroy saves them.
 */
package com.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.input.ImeAcgFontActivity;
import com.baidu.input.ImeAppMainActivity;
import com.baidu.input.ImeFloatModeActivity;
import com.baidu.input.ImeGameBoardSettingActivity;
import com.baidu.input.ImeMainConfigActivity;
import com.baidu.input.ImeMyPhraseActivity;
import com.baidu.input.meeting.ui.activity.NoteListActivity;
import com.baidu.input.ImeOpenSourceLicencesActivity;
import com.baidu.input.ImeSpEditActivity;
import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.ImeUpdateActivity;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.international.view.LanguageAndInputTypeSettingActivity;
import com.baidu.input.pref.AccountPref;
import com.baidu.input.pref.CustListPref;
import com.baidu.input.pref.SeekBarPref;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.ImeAccountActivity;
import com.baidu.input_heisha.ImeUserExperienceActivity;
import com.baidu.input_heisha.R;

import java.io.File;
import java.util.List;

/**
 * 各级设置界面逻辑控制类
 *
 */
public final class SettingsPreferenceController
        implements Preference.OnPreferenceChangeListener, SoundSettingsContract.View2 {

    /**
     * Host activity; every preference lookup, inflation and removal goes through it, and it is
     * also the same object as mContext.
     */
    private PreferenceActivity preferenceActivity;

    /**
     * Page type this controller was built for; update() reloads a different type without changing
     * it, so onDestroy and the screen check in handlePreferenceClick keep using the constructor's
     * value.
     */
    private byte settingsType;

    /**
     * Same object as preferenceActivity, held as a Context; the instanceof checks against
     * ImeSubConfigActivity and ImeMainConfigActivity decide which activity flags a launch sets.
     */
    private Context mContext;

    /**
     * Presenter for the sound and vibration page; init() is called when type 39 is loaded and
     * save() from onDestroy for that type only.
     */
    private SoundSettingsContract.Presenter settingsManager;

    /**
     * 根据KEY获取SelectIME内部值
     *
     * @param key String
     * @return int
     */
    public static int getKeyId(String key) {
        // Null or empty keys map to -1, which handlePreferenceClick treats as an unindexed key.
        if (TextUtils.isEmpty(key)) {
            return -1;
        }
        // Uses a substring match, not equality, so any key that contains key 184 as part of a
        // longer string maps to 184; the click handler later takes the text after its first 12
        // characters as an id.
        if (key.contains(PreferenceKeys.getInstance().getKey(184))) {
            return 184;
        }
        // The six sound and vibration keys share id 1000; mapIdToType has no case for it and
        // returns -1, so clicking them opens no page.
        if (isSpecialKey(key)) {
            return 1000;
        }
        // Otherwise the id is the index of the exact match in PreferenceKeys, found by a linear
        // scan. For example, a key equal to getKey(4) returns 4, and mapIdToType(4) then gives
        // page type 5.
        int length = PreferenceKeys.getInstance().length();
        int len = key.length();
        for (int i = 0; i < length; i++) {
            // Null slots in the key table are skipped, and the length test rejects most entries
            // before the full string comparison.
            if (PreferenceKeys.getInstance().getKey(i) != null
                    && len == PreferenceKeys.getInstance().getKey(i).length()
                    && PreferenceKeys.getInstance().getKey(i).equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True only for exact matches against the six sound and vibration key constants in
     * PrefKeys.Keys.
     */
    private static boolean isSpecialKey(final String key) {
        return key != null && (keysEqual(key, PrefKeys.Keys.soundSwitchKey)
                || keysEqual(key, PrefKeys.Keys.soundSchemeKey)
                || keysEqual(key, PrefKeys.Keys.soundProgressKey)
                || keysEqual(key, PrefKeys.Keys.vibrateSwitchKey)
                || keysEqual(key, PrefKeys.Keys.vibrateSchemeKey)
                || keysEqual(key, PrefKeys.Keys.vibrateProgressKey));
    }

    private static boolean keysEqual(final String key, final String expect) {
        return key != null && key.equals(expect);
    }

    /**
     * The presenter must exist before initPreferences runs, because loading type 39 calls
     * settingsManager.init().
     */
    public SettingsPreferenceController(PreferenceActivity activity, byte type) {
        this.preferenceActivity = activity;
        this.settingsType = type;
        mContext = activity;
        settingsManager = new SoundSettingsPresenter(this, PrefsHolder.preferences);
        initPreferences(this.settingsType);
    }

    /**
     * Shown on the root page only while logged in; replaces the title and summary of key 330 with
     * the FeatureFlags texts for index 0.
     */
    private void updateLoginPreference() {
        Preference preference = findPreferenceByKey(PreferenceKeys.getInstance().getKey(330));
        if (preference != null) {
            preference.setTitle(FeatureFlags.getTitleText(0));
            preference.setSummary(FeatureFlags.getDescriptionText(0));
        }
    }

    /**
     * Looks the preference up by a string resource rather than a PreferenceKeys index, and sets
     * only its title.
     */
    private void updateLoginStatusTitle() {
        Preference preference =
                findPreferenceByKey(
                        ImeEnv.getApplication().getResources().getString(R.string.sapi_account_login_status));

        if (preference != null) {
            preference.setTitle(FeatureFlags.getDescriptionText(0));
        }
    }

    /**
     * 根据设置类型加载对应的设置项
     */
    private final void initPreferences(byte settingsType) {
        // R.array.MARKS supplies the seek-bar end labels; the pages read indices 0 to 9 from it,
        // so the array needs at least ten entries.
        String[] modes = mContext.getResources().getStringArray(R.array.MARKS);
        // The screen is emptied first, so calling this again through update() replaces the page
        // instead of appending to it.
        clearPreferenceScreen();
        switch (settingsType) {
            case 0:
                addPreferencesFromResource(R.xml.pref_root);
                // On the root page, key 3 is removed unless its feature condition holds.
                if (!FeatureFlags.checkKeyCondition(3)) {
                    removePreference(PreferenceKeys.getInstance().getKey(3));
                }
                if (AccountManager.getInstance().isLogin()) {
                    updateLoginPreference();
                }
                break;
            case 1: {
                addPreferencesFromResource(R.xml.pref_general);
                // Keys 45 and 46 stay visible but are greyed out when EmojiInitializer reports no
                // NEON support.
                if (!EmojiInitializer.isNeonSupported()) {
                    findPreferenceByKey(PreferenceKeys.getInstance().getKey(45)).setEnabled(false);
                    findPreferenceByKey(PreferenceKeys.getInstance().getKey(46)).setEnabled(false);
                }
                // Only key 329 gets a change listener here; its value is handled in
                // onPreferenceChange.
                Preference pref =
                        preferenceActivity.findPreference(PreferenceKeys.getInstance().getKey(329));
                if (pref != null) {
                    pref.setOnPreferenceChangeListener(this);
                }
                // If the key 185 category is turned off, the whole category is removed and the
                // break skips the seek-bar setup for keys 47 and 49 as well.
                if (!FeatureFlags.checkKeyCondition(185)) {
                    removePreference(PreferenceKeys.getInstance().getKey(185));
                    break;
                }
                PreferenceCategory cate =
                        (PreferenceCategory) findPreferenceByKey(PreferenceKeys.getInstance().getKey(185));
                // Removes at most one of keys 51 and 50 from the category: 51 when its condition
                // fails, otherwise 50 when its own condition fails.
                if (!FeatureFlags.checkKeyCondition(51)) {
                    if (cate != null) {
                        cate.removePreference(findPreferenceByKey(PreferenceKeys.getInstance().getKey(51)));
                    }
                } else if (!FeatureFlags.checkKeyCondition(50) && cate != null) {
                    cate.removePreference(findPreferenceByKey(PreferenceKeys.getInstance().getKey(50)));
                }
                // Keys 47 and 49 both get parameters (1, 1, 4), labelled with MARKS entries 4 and
                // 5 and entries 2 and 3 respectively.
                SeekBarPref prefDiag =
                        (SeekBarPref) findPreferenceByKey(PreferenceKeys.getInstance().getKey(47));
                prefDiag.setParam(1, 1, 4);
                prefDiag.setLabel(modes[4], modes[5]);
                SeekBarPref prefAlpha =
                        (SeekBarPref) findPreferenceByKey(PreferenceKeys.getInstance().getKey(49));
                prefAlpha.setParam(1, 1, 4);
                prefAlpha.setLabel(modes[2], modes[3]);
                break;
            }
            case 2: {
                addPreferencesFromResource(R.xml.pref_virtual);
                SeekBarPref prefVfont =
                        (SeekBarPref) findPreferenceByKey(PreferenceKeys.getInstance().getKey(186));
                if (prefVfont != null) {
                    prefVfont.setParam(0, 1, 5);
                    prefVfont.setLabel(modes[0], modes[1]);
                }
                // Key 69 is enabled only when core setting 28 is nonzero, the screen height is
                // known and the IME service exists; otherwise it is shown disabled.
                if (InputCoreManager.coreSettings.getSettingValue(28) != 0
                        && ImeEnv.screenHeight > 0
                        && InputCoreManager.imeService != null) {
                    findPreferenceByKey(PreferenceKeys.getInstance().getKey(69)).setEnabled(true);
                } else {
                    findPreferenceByKey(PreferenceKeys.getInstance().getKey(69)).setEnabled(false);
                }
                if (!FeatureFlags.checkKeyCondition(62)) {
                    removePreference(PreferenceKeys.getInstance().getKey(62));
                }
                // Key 75 is dropped on tablets.
                if (ImeEnv.isTablet) {
                    removePreference(PreferenceKeys.getInstance().getKey(75));
                }
                break;
            }
            case 3: {
                addPreferencesFromResource(R.xml.pref_hard);
                SeekBarPref prefS =
                        (SeekBarPref) findPreferenceByKey(PreferenceKeys.getInstance().getKey(78));
                if (prefS != null) {
                    prefS.setParam(20, 2, 4);
                    prefS.setLabel(modes[8], modes[9]);
                }
                break;
            }
            case 5:
                addPreferencesFromResource(R.xml.pref_ciku);
                // While the input core is not ready, keys 85 and 80 are shown disabled.
                if (!InputCoreManager.coreReady) {
                    findPreferenceByKey(PreferenceKeys.getInstance().getKey(85)).setEnabled(false);
                    findPreferenceByKey(PreferenceKeys.getInstance().getKey(80)).setEnabled(false);
                }
                break;
            // Types 6, 18 and 19 leave the screen empty, because it was cleared above and nothing
            // is inflated.
            case 6:
                break;
            case 7: {
                addPreferencesFromResource(R.xml.pref_advance);
                if (!InputCoreManager.coreReady) {
                    // Disables the nine consecutive keys 94 to 102 while the core is not ready;
                    // missing entries are skipped.
                    for (int index = 94; index <= 102; index++) {
                        Preference advancePreference =
                                findPreferenceByKey(PreferenceKeys.getInstance().getKey(index));
                        if (advancePreference != null) {
                            advancePreference.setEnabled(false);
                        }
                    }
                }
                if (!FeatureFlags.isEnable(97)) {
                    findPreferenceByKey(PreferenceKeys.getInstance().getKey(97)).setEnabled(false);
                }
                // Key 89 keeps the summary from its XML unless FeatureFlags provides a non-empty
                // description.
                if (!TextUtils.isEmpty(FeatureFlags.getDescriptionText(89))) {
                    findPreferenceByKey(PreferenceKeys.getInstance().getKey(89))
                            .setSummary(FeatureFlags.getDescriptionText(89));
                }
                Preference preScan = findPreferenceByKey(PreferenceKeys.getInstance().getKey(218));
                if (preScan != null) {
                    preScan.setSummary(FeatureFlags.getDescriptionText(218));
                }
                Preference prefSmartReply = findPreferenceByKey(PreferenceKeys.getInstance().getKey(288));
                if (prefSmartReply != null) {
                    prefSmartReply.setTitle(SmartReplySettings.getInstance().getTitle(mContext));
                }
                break;
            }
            case 9:
                addPreferencesFromResource(R.xml.pref_help);
                break;
            case 11:
                addPreferencesFromResource(R.xml.pref_phrase);
                if (!InputCoreManager.coreReady) {
                    Preference prefProload = findPreferenceByKey(PreferenceKeys.getInstance().getKey(123));
                    if (prefProload != null) {
                        prefProload.setEnabled(false);
                    }
                }
                break;
            case 12:
                addPreferencesFromResource(R.xml.pref_local_ciku);
                if (!InputCoreManager.coreReady) {
                    findPreferenceByKey(PreferenceKeys.getInstance().getKey(131)).setEnabled(false);
                    findPreferenceByKey(PreferenceKeys.getInstance().getKey(132)).setEnabled(false);
                    findPreferenceByKey(PreferenceKeys.getInstance().getKey(133)).setEnabled(false);
                }
                break;
            case 15: {
                addPreferencesFromResource(R.xml.pref_float);
                Preference preSwitch = findPreferenceByKey(PreferenceKeys.getInstance().getKey(126));
                Preference preSlide = findPreferenceByKey(PreferenceKeys.getInstance().getKey(129));
                preSwitch.setOnPreferenceChangeListener(this);
                preSlide.setOnPreferenceChangeListener(this);
                break;
            }
            case 16:
                addPreferencesFromResource(R.xml.pref_cloud);
                break;
            case 17:
                addPreferencesFromResource(R.xml.pref_notification);
                break;
            case 18:
            case 19:
                break;
            case 20:
                addPreferencesFromResource(R.xml.pref_game_board);
                break;
            // The account page is inflated only when logged in; when logged out the screen stays
            // empty.
            case 22:
                if (AccountManager.getInstance().isLogin()) {
                    addPreferencesFromResource(R.xml.pref_account_manager);
                    updateLoginStatusTitle();
                }
                break;
            case 39:
                // Requires the presenter built in the constructor; init() fills this page through
                // the View2 callbacks below.
                addPreferencesFromResource(R.xml.pref_sound_vibrate);
                settingsManager.init();
                break;
            default:
                // Any unlisted type, such as 4 or 8, closes the host activity.
                if (preferenceActivity != null) {
                    preferenceActivity.finish();
                }
                break;
        }
    }

    /**
     * 更新当前界面
     *
     * @param type
     */
    public void update(byte type) {
        // Reloads the given page type, then refreshes the account entry at key 0 if that page has
        // one.
        if (preferenceActivity != null) {
            initPreferences(type);
            AccountPref accountPref = (AccountPref) findPreferenceByKey(
                    PreferenceKeys.getInstance().getKey(0));
            if (accountPref != null) {
                accountPref.updatePreferenceAccount();
            }
        }
    }

    /**
     * 保存声音与振动设置
     */
    public void onDestroy() {
        // Only the sound and vibration page owns state to save; for every other type this does
        // nothing.
        if (settingsType == 39) {
            settingsManager.save();
        }
    }

    /**
     * 取得KEY的对应的类型
     */
    public static byte getKeyType(String key) {
        // For example, a key equal to getKey(89) gives id 89 and type 15, the floating page, while
        // an unknown key gives -1.
        return mapIdToType(getKeyId(key));
    }

    /**
     * 处理PreferenceScreen中子节点点击事件
     * 通关Preference中Key值处理点击行为
     */
    public void handlePreferenceClick(PreferenceScreen screen, Preference preference) {
        // A null key skips all routing but still runs the settings reload at the end of the
        // method.
        String key = preference.getKey();
        if (key != null) {
            if (key.equals(mContext.getResources().getString(R.string.pref_key_local_user_ciku_root))) {
                StatisticsManager.getInstance().recordEvent(808);
            }
            int keyId = getKeyId(key);
            Intent intent = new Intent();
            // This local shadows the field: it is the page to open, not the current page. The
            // cases below may override it, as 70 to 39, 330 to 22 and 317 to 21, and any value of
            // 0 or more sends the Intent to ImeSubConfigActivity.
            byte settingsType = mapIdToType(keyId);
            // A requestCode above -1 makes launchSettingsPageWithParams show the consent screen
            // first on first run; it is not used to get a result back.
            int requestCode = -1;
            // Unindexed keys handle only the open-source and OEM notice entries and return before
            // the settings reload below.
            if (keyId == -1) {
                if (PrefKeys.Keys.openSourceKey.equals(key)) { // 开源列表
                    if (mContext instanceof ImeSubConfigActivity) {
                        ((ImeSubConfigActivity) mContext).configChanged = true;
                    }
                    intent = new Intent(mContext, ImeOpenSourceLicencesActivity.class);
                    mContext.startActivity(intent);
                } else if (PrefKeys.Keys.oemPrivacyNoticeKey.equals(key)) { //oem隐私设置
                    ActionLauncher.showOemNotice(preferenceActivity, null);
                }
                return;
            }
            switch (keyId) {
                case 69: {
                    // Cases 69 and 71 show the same FontSizeView in a dialog, set to the font-size
                    // or sound mode; the view is also the confirm listener. The dialog is kept in
                    // ImeEnv.dialog and the Intent is nulled so nothing is launched.
                    FontSizeView mFontSizeView = new FontSizeView(mContext);
                    mFontSizeView.setMode(MenuFunction.CLICK_INDEX_FONTSIZE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setView(mFontSizeView);
                    builder.setTitle(R.string.candsize);
                    builder.setPositiveButton(R.string.bt_confirm, mFontSizeView);
                    ImeEnv.dialog = builder.create();
                    ImeEnv.dialog.show();
                    intent = null;
                    break;
                }
                case 70:
                    settingsType = 39;
                    break;
                case 71: {
                    FontSizeView mFontSizeView1 = new FontSizeView(mContext);
                    mFontSizeView1.setMode(MenuFunction.CLICK_INDEX_SOUND);
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                    builder1.setView(mFontSizeView1);
                    builder1.setTitle(R.string.keywav);
                    builder1.setPositiveButton(R.string.bt_confirm, mFontSizeView1);
                    ImeEnv.dialog = builder1.create();
                    ImeEnv.dialog.show();
                    intent = null;
                    break;
                }
                case 91:
                    // Only sets a flag for the input core to pick up; no screen is opened.
                    InputCoreManager.symbolEditRequested = true;
                    intent = null;
                    break;
                case 92:
                    intent.setClass(mContext, ImeSpEditActivity.class);
                    intent.putExtra("key", (byte) 2);
                    markConfigChanged();
                    break;
                case 93:
                    // Shows an info dialog when the private system file at sysFiles index 2 is
                    // missing, otherwise opens the editor with key 6.
                    if (!new File(PathManager.getInstance().getPrivateFilesPath(ResourceStrings.sysFiles[2]))
                            .exists()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(InputCoreManager.appName);
                        builder.setMessage(ResourceStrings.infos[5]);
                        builder.setNeutralButton(R.string.bt_confirm, null);
                        ImeEnv.dialog = builder.create();
                        ImeEnv.dialog.show();
                        intent = null;
                    } else {
                        intent.setClass(mContext,
                                ImeSpEditActivity.class);
                        intent.putExtra("key", (byte) 6);
                    }
                    break;
                case 94:
                case 99:
                case 102:
                // The restype extra is index plus two: 94 gives 2, 99 gives 3, 102 gives 4 and 123
                // gives 5, all with type 11.
                case 123: {
                    int index = 0;
                    if (keyId == 99) {
                        index = 1;
                    } else if (keyId == 102) {
                        index = 2;
                    } else if (keyId == 123) {
                        index = 3;
                    }
                    intent.setClass(mContext, ImeUpdateActivity.class);
                    intent.putExtra("type", (byte) 11);
                    intent.putExtra("name", preference.getTitle());
                    intent.putExtra("restype", (byte) (index + 2));
                    break;
                }
                case 95:
                case 100:
                case 103:
                case 124:
                case 132: {
                    int resIndex = 0;
                    if (keyId == 95) {
                        resIndex = 1;
                    } else if (keyId == 100) {
                        resIndex = 2;
                    } else if (keyId == 103) {
                        resIndex = 3;
                    } else if (keyId == 124) {
                        resIndex = 4;
                    }
                    intent.setClass(mContext, ImeUpdateActivity.class);
                    intent.putExtra("type", (byte) 8);
                    intent.putExtra("name", preference.getTitle());
                    // 132 keeps resIndex at 0, so 132 gives 1, 95 gives 2, 100 gives 3, 103 gives 4
                    // and 124 gives 5.
                    intent.putExtra("restype", (byte) (resIndex + 1));
                    break;
                }
                case 88:
                case 96:
                case 101:
                // The restype extra is resIndex plus one: 88 gives 1, 96 gives 2, 101 gives 3 and
                // 104 gives 4, all with type 12.
                case 104: {
                    int resIndex = 0;
                    if (keyId == 96) {
                        resIndex = 1;
                    } else if (keyId == 101) {
                        resIndex = 2;
                    } else if (keyId == 104) {
                        resIndex = 3;
                    }
                    intent.setClass(mContext, ImeUpdateActivity.class);
                    intent.putExtra("type", (byte) 12);
                    intent.putExtra("name", preference.getTitle());
                    intent.putExtra("restype", (byte) (resIndex + 1));
                    break;
                }
                case 105:
                    intent.putExtra("type", (byte) 13);
                    intent.setClass(mContext, ImeUpdateActivity.class);
                    break;
                case 110:
                    intent.setClass(mContext, ImeUpdateActivity.class);
                    intent.putExtra("type", (byte) 15);
                    requestCode = 14;
                    break;
                case 111:
                    // Wraps a plain-text share in a system chooser; the chooser Intent replaces
                    // the original before launch.
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, ResourceStrings.infos[18]);
                    intent = Intent.createChooser(intent, mContext.getString(R.string.tofriend));
                    requestCode = 15;
                    break;
                case 112:
                case 190:
                    markConfigChanged();
                    intent = null;
                    break;
                case 113:
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.setClass(mContext, ImeUserExperienceActivity.class);
                    intent.putExtra("key", (byte) 1);
                    break;
                case 114:
                    intent.setClass(mContext, ImeUserExperienceActivity.class);
                    intent.putExtra("key", (byte) 10);
                    break;
                case 115:
                    // On first run the consent screen is shown with code "39", and the privacy
                    // page opens only after agreement. Either way the method returns and skips the
                    // reload at the end.
                    if (InputCoreManager.isFirstRun()) {
                        ActivityLauncher.launchByCode(mContext, (byte) 37, "39");
                        ImeUserExperienceActivity.consentListener = new ImeUserExperienceActivity.ConsentListener() {
                            @Override
                            public void onAgree(byte code) {
                                openPrivacyPolicy();
                            }

                            @Override
                            public void onCancel(byte code) {
                            }
                        };
                    } else {
                        openPrivacyPolicy();
                    }
                    return;
                case 116:
                    intent.setClass(mContext, ImeUserExperienceActivity.class);
                    intent.putExtra("key", (byte) 2);
                    break;
                case 122:
                    intent.putExtra("key", 48424);
                    intent.setClass(mContext, ImeMyPhraseActivity.class);
                    break;
                case 80:
                    intent.putExtra("key", 48424);
                    // The Intent is replaced by the one from buildUpdateIntent; the consent gate
                    // applies only while skinConsentGiven is false.
                    requestCode = InputCoreManager.skinConsentGiven ? -1 : 14;
                    intent = ActivityLauncher.buildUpdateIntent(mContext, 1, -1, false);
                    break;
                case 130: {
                    // Started directly with the application context; the Intent is then nulled so
                    // the shared launch path does nothing.
                    Intent noteIntent = new Intent(mContext.getApplicationContext(), NoteListActivity.class);
                    noteIntent.putExtra("key", 48424);
                    mContext.startActivity(noteIntent);
                    intent = null;
                    break;
                }
                case 131:
                    intent.putExtra("type", (byte) 9);
                    intent.setClass(mContext, ImeUpdateActivity.class);
                    break;
                case 133:
                    intent.putExtra("type", (byte) 10);
                    intent.setClass(mContext, ImeUpdateActivity.class);
                    break;
                case 187:
                    ActivityLauncher.launchByCode(mContext, (byte) 56, null);
                    intent = null;
                    break;
                case 188:
                    ((ImeMainConfigActivity) preferenceActivity).skipStopFinish = true;
                    intent = null;
                    break;
                case 189:
                    intent.setClass(mContext, ImeAppMainActivity.class);
                    intent.putExtra("index", 2);
                    intent.putExtra("launcher", false);
                    markConfigChanged();
                    break;
                case 191:
                    intent.setClass(mContext, ImeAppMainActivity.class);
                    intent.putExtra("index", 2);
                    intent.putExtra("launcher", false);
                    break;
                case 218:
                    break;
                case 219: {
                    intent.setClass(preferenceActivity, ImeAcgFontActivity.class);
                    // When the font is unavailable, a hint toast is shown and nothing is launched.
                    if (InputCoreManager.isAcgFontUnavailable()) {
                        ToastUtil.show(ImeEnv.getApplication(), mContext.getString(R.string.font_set_hint),
                                Toast.LENGTH_SHORT);
                        intent = null;
                        requestCode = 35;
                        break;
                    }
                    intent.setClass(preferenceActivity, ImeAcgFontActivity.class);
                    intent.putExtra("key", 48424);
                    requestCode = 35;
                    break;
                }
                case 330:
                    // When logged in, the tap opens the account manager sub-page (type 22) instead
                    // of the login activity.
                    if (AccountManager.getInstance().isLogin()) {
                        settingsType = 22;
                        requestCode = 5;
                        break;
                    }
                    // A networkType of 0 blocks login with a toast and returns before the reload.
                    if (InputCoreManager.networkType == 0) {
                        ToastUtil.show(ImeEnv.getApplication(), R.string.network_err, Toast.LENGTH_SHORT);
                        return;
                    }
                    intent.setClass(preferenceActivity, ImeAccountActivity.class);
                    if (preferenceActivity instanceof ImeMainConfigActivity) {
                        ((ImeMainConfigActivity) preferenceActivity).skipStopFinish = true;
                    }
                    requestCode = 5;
                    break;
                case 331: {
                    AccountManager.getInstance().checkAccountStatus();
                    if (preferenceActivity instanceof ImeSubConfigActivity) {
                        ((ImeSubConfigActivity) preferenceActivity).configChanged = true;
                    }
                    intent = null;
                    break;
                }
                case 9:
                    // When the accessibility controller is enabled, the page is not opened; a
                    // message is announced and the method returns.
                    if (InputCoreManager.auxController != null && InputCoreManager.auxController.isEnabled()) {
                        String message = preferenceActivity.getString(R.string.input_type_accessibility_disable);
                        InputCoreManager.auxController.announce(message);
                        return;
                    }
                    intent.setClass(mContext, LanguageAndInputTypeSettingActivity.class);
                    intent.putExtra("key_uid", 48424);
                    requestCode = 36;
                    break;
                case 52:
                    PreferenceLauncher.launch(mContext, null);
                    intent = null;
                    break;
                case 76:
                    if (InputCoreManager.imeService != null) {
                        // Sets bit 0 of the service's refreshFlags and leaves the other bits
                        // unchanged.
                        InputCoreManager.imeService.imeFlags.refreshFlags |= 1;
                    }
                    intent = null;
                    break;
                case 82:
                    markConfigChanged();
                    ActivityLauncher.launchByCode(mContext, (byte) 15, null);
                    intent = null;
                    break;
                case 84:
                    intent.putExtra("type", (byte) 14);
                    intent.setClass(mContext, ImeUpdateActivity.class);
                    break;
                case 86:
                    intent.putExtra("type", (byte) 3);
                    intent.setClass(mContext, ImeUpdateActivity.class);
                    requestCode = 8;
                    break;
                case 107:
                    intent.putExtra("type", (byte) 7);
                    intent.setClass(mContext, ImeUpdateActivity.class);
                    requestCode = 6;
                    break;
                case 182: {
                    // The checkbox has already toggled when this runs, so it is reverted at once
                    // and only the dialog's yes button applies the change. Confirming a check sets
                    // recAdaptMode to 1; confirming an uncheck sets it to 3; choosing no keeps the
                    // reverted state.
                    CheckBoxPreference pref = (CheckBoxPreference) preference;
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(InputCoreManager.appName);
                    if (pref.isChecked()) {
                        pref.setChecked(false);
                        builder.setMessage(R.string.rec_adapt_info);
                        builder.setPositiveButton(R.string.bt_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                pref.setChecked(true);
                                AppPrefValues.recAdaptMode = 1;
                            }
                        });
                    } else {
                        pref.setChecked(true);
                        builder.setMessage(R.string.rec_adapt_clear_info);
                        builder.setPositiveButton(R.string.bt_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                pref.setChecked(false);
                                AppPrefValues.recAdaptMode = 3;
                            }
                        });
                    }
                    builder.setNegativeButton(R.string.bt_no, null);
                    ImeEnv.dialog = builder.create();
                    ImeEnv.dialog.show();
                    intent = null;
                    break;
                }
                case 184: {
                    markConfigChanged();
                    // Everything after the first 12 characters of the key is passed as the id; a
                    // key shorter than 12 characters would throw StringIndexOutOfBoundsException.
                    String packId = key.substring(12);
                    ActivityLauncher.launchByCode(mContext, (byte) 5, packId);
                    intent = null;
                    break;
                }
                case 198:
                    UiUtils.showMiuiGuide(mContext, null, false, false);
                    intent = null;
                    break;
                case 200:
                    intent.setClass(mContext, ImeFloatModeActivity.class);
                    intent.putExtra("key", 48424);
                    break;
                case 288: {
                    CheckBoxPreference checkBox = (CheckBoxPreference) preference;
                    // Turning the box on during first run is held behind the consent screen with
                    // code "38". Agreeing runs the toggle with the box's current state, and
                    // cancelling unchecks it.
                    if (checkBox.isChecked() && InputCoreManager.isFirstRun()) {
                        ActivityLauncher.launchByCode(preferenceActivity, (byte) 37, "38");
                        ImeUserExperienceActivity.consentListener = new ImeUserExperienceActivity.ConsentListener() {
                            @Override
                            public void onAgree(byte code) {
                                handleFollowSystemToggle(preference, ((CheckBoxPreference) preference).isChecked());
                            }

                            @Override
                            public void onCancel(byte code) {
                                ((CheckBoxPreference) preference).setChecked(false);
                            }
                        };
                    } else {
                        handleFollowSystemToggle(preference, checkBox.isChecked());
                    }
                    intent = null;
                    break;
                }
                case 309:
                    intent.setClass(mContext, ImeGameBoardSettingActivity.class);
                    break;
                case 317:
                    settingsType = 21;
                    break;
                default:
                    // Keys without a special case open a sub-page only when mapIdToType gave a
                    // type; -1 nulls the Intent so nothing starts.
                    if (settingsType < 0) {
                        intent = null;
                    }
                    break;
            }
            launchSettingsPage(mContext, settingsType, (String) preference.getTitle(), intent,
                    requestCode, null);
        }

        // On any page but the root, a tap inside the screen with key 81 also marks the sub-page as
        // changed.
        if (this.settingsType != 0) {
            String prefScreenKey = screen.getKey();
            if (prefScreenKey != null
                    && prefScreenKey.equals(PreferenceKeys.getInstance().getKey(81))) {
                markConfigChanged();
            }
        }
        // Every tap that does not return early marks settings as changed, reloads them into
        // ImeSettings and refreshes the controller.
        InputCoreManager.settingsChanged = true;
        ImeSettings.loadSettings(ImeEnv.getApplication(), true);
        ImeController.getInstance().refresh();
    }

    private void handleFollowSystemToggle(Preference preference, boolean isChecked) {
        // If AI reply is available, the current checkbox state is applied directly with a toast.
        // Otherwise a dialog is shown; every way out of it unchecks the box, and only the open
        // button enables AI reply and launches code 89.
        if (SmartReplyManager.getInstance().isAiEnabled()) {
            if (((CheckBoxPreference) preference).isChecked()) {
                SmartReplyManager.getInstance().setAiReplyOn();
                ToastUtil.show(mContext, SmartReplySettings.getInstance().getOpenTitle(mContext),
                        Toast.LENGTH_SHORT);
            } else {
                SmartReplyManager.getInstance().disableAiReply();
                ToastUtil.show(mContext, SmartReplySettings.getInstance().getCloseTitle(mContext),
                        Toast.LENGTH_SHORT);
            }
            ImeController.getInstance().refresh();
        } else {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
            builder1.setTitle(InputCoreManager.appName);
            builder1.setMessage(SmartReplySettings.getInstance().getHintMessage(mContext));
            builder1.setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((CheckBoxPreference) preference).setChecked(false);
                    SmartReplyManager.getInstance().enableAiReply();
                    ActivityLauncher.launchByCode(mContext, (byte) 89, null);
                }
            });
            builder1.setNegativeButton(R.string.bt_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((CheckBoxPreference) preference).setChecked(false);
                }
            });
            builder1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ((CheckBoxPreference) preference).setChecked(false);
                }
            });
            ImeEnv.dialog = builder1.create();
            // Touching outside the dialog cannot dismiss it, so the box is reset only through the
            // buttons or back.
            ImeEnv.dialog.setCanceledOnTouchOutside(false);
            ImeEnv.dialog.show();
        }
    }

    private void openPrivacyPolicy() {
        BrowseParam.Builder builder = new BrowseParam.Builder(1)
                .setUrl("https://ime.example/input/privacy.html")
                .setTitle(InputCoreManager.appName)
                .setShowToolbar(true);
        ActivityLauncher.openBrowseSearch(mContext, builder.build());
    }

    /**
     * 跳转到设置二级界面
     */
    public void launchSettingsPage(Context context, byte settingsType, String title, Intent intent,
                                   int requestCode, String parentKey) {
        launchSettingsPageWithParams(context, settingsType, title, intent, requestCode, null,
                parentKey);
    }

    /**
     * A null Intent means the click was handled inline and nothing is launched.
     */
    public void launchSettingsPageWithParams(Context context, byte settingsType, String title,
                                             Intent intent, int requestCode, String[] allParentkey,
                                             String parentKey) {
        if (intent != null) {
            // For page types 0 and above, the class is replaced with ImeSubConfigActivity,
            // overriding any class a case set; settype tells the new activity which page
            // initPreferences should load.
            if (settingsType >= 0) {
                intent.setClass(context, ImeSubConfigActivity.class);
                intent.putExtra("settype", settingsType);
                if (title != null) {
                    intent.putExtra("title", title);
                }
                if (allParentkey != null) {
                    intent.putExtra("allParentKey", allParentkey);
                }
                if (!TextUtils.isEmpty(parentKey)) {
                    intent.putExtra("self_key", parentKey);
                }
            }
            // On first run, any requestCode above -1 shows the consent screen with the code as
            // text. The Intent starts only from onAgree, and cancelling drops it.
            if (requestCode > -1 && InputCoreManager.isFirstRun()) {
                ActivityLauncher.launchByCode(context, (byte) 37, "" + requestCode);
                ImeUserExperienceActivity.consentListener = new ImeUserExperienceActivity.ConsentListener() {
                    @Override
                    public void onAgree(byte code) {
                        startActivityWithMenuLogo(intent);
                    }

                    @Override
                    public void onCancel(byte code) {
                    }
                };
            } else {
                startActivityWithMenuLogo(intent);
            }
        }
    }

    private final void startActivityWithMenuLogo(Intent intent) {
        // Passes the current menuLogo on to the child and marks this sub-page changed. From the
        // main page it sets skipStopFinish, so the activity's stop handling does not finish it.
        if (mContext instanceof ImeSubConfigActivity) {
            intent.putExtra("menulogo", ((ImeSubConfigActivity) mContext).menuLogo);
            ((ImeSubConfigActivity) mContext).configChanged = true;
            InputCoreManager.settingsChanged = true;
        } else if (mContext instanceof ImeMainConfigActivity) {
            ((ImeMainConfigActivity) mContext).skipStopFinish = true;
        }
        mContext.startActivity(intent);
    }

    /**
     * Only sub-pages carry the configChanged flag; on the main page this does nothing.
     */
    private final void markConfigChanged() {
        if (mContext instanceof ImeSubConfigActivity) {
            ((ImeSubConfigActivity) mContext).configChanged = true;
        }
    }

    private final void addPreferencesFromResource(int preferencesResId) {
        if (preferenceActivity != null) {
            preferenceActivity.addPreferencesFromResource(preferencesResId);
        }
    }

    private final Preference findPreferenceByKey(String key) {
        return preferenceActivity.findPreference(key);
    }

    private final void removePreference(String key) {
        // Does nothing when there is no activity or no screen.
        if (preferenceActivity != null && preferenceActivity.getPreferenceScreen() != null) {
            preferenceActivity.getPreferenceScreen().removePreference(
                    preferenceActivity.findPreference(key));
        }
    }

    private final void clearPreferenceScreen() {
        if (preferenceActivity != null && preferenceActivity.getPreferenceScreen() != null) {
            preferenceActivity.getPreferenceScreen().removeAll();
        }
    }

    /*
     * 根据Key值为PreferenceScreen中的Preference选项设置对应的数值
     * @see android.preference.Preference.OnPreferenceChangeListener#
     * onPreferenceChange
     * (android.preference.Preference, java.lang.Object)
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // prefStore is captured for the dialog listener, which may write the value after this
        // method has returned.
        final String key = preference.getKey();
        PreferenceStore prefStore = PrefsHolder.preferences;
        // Turning key 109 off asks for confirmation. The method returns true at once, so the box
        // shows unchecked. The positive button stores false, and the negative button checks it
        // again without storing. Turning it on stores the value immediately.
        if (PreferenceKeys.getInstance().getKey(109).equals(key)) {
            boolean enabled = (Boolean) newValue;
            if (!enabled) {
                String message = preferenceActivity.getString(R.string.noti_wifi_down_quit);
                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPrefValues.notiWifiDown = enabled;
                        prefStore.putBoolean(PreferenceKeys.getInstance().getKey(109), enabled).apply();
                    }
                };
                DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((CheckBoxPreference) preference).setChecked(true);
                    }
                };
                UpdateNotiHelper.showSimpleDialog(mContext, R.drawable.noti, "",
                        message, R.string.bt_confirm, positiveListener,
                        R.string.bt_cancel, negativeListener).setCancelable(false);
            } else {
                AppPrefValues.notiWifiDown = enabled;
                prefStore.putBoolean(PreferenceKeys.getInstance().getKey(109), enabled).apply();
            }
            return true;
        }
        if (PreferenceKeys.getInstance().getKey(329).equals(key)) {
            PreferenceStore tempPrefStore = PrefsHolder.preferences;
            if (tempPrefStore != null) {
                // Non-numeric values parse to 0. The value is stored as a string, and core flag
                // 2481 is set only when it is 1: "1" sets it, while "0" or "abc" clear it.
                Integer temp = SafeParser.parseInt(String.valueOf(newValue), 0);
                tempPrefStore.putStringAt(329, String.valueOf(temp)).apply();
                InputCoreManager.coreSettings.setFlag(2481, temp.intValue() == 1);
            }
        }
        return true;
    }

    @Override
    public void setSoundSchemes(List<String> entries, List<String> values, int index) {
        // The instanceof check also rejects null, so the call does nothing when the page has no
        // scheme list.
        Preference preference = findPreferenceByKey(PrefKeys.Keys.soundSchemeKey);
        if (preference instanceof CustListPref) {
            CustListPref listPreference = (CustListPref) preference;
            listPreference.setEntries(entries.toArray(new String[entries.size()]));
            listPreference.setEntryValues(values.toArray(new String[values.size()]));
            listPreference.setValueIndex(index);
            listPreference.custSummary();
        }
    }

    @Override
    public void setVibrateMode(int mode) {
        // The seek bar is looked up once here, and the listener uses that same instance each time
        // the scheme list changes.
        Preference preference = findPreferenceByKey(PrefKeys.Keys.vibrateSchemeKey);
        if (preference instanceof CustListPref) {
            CustListPref listPreference = (CustListPref) preference;
            listPreference.setValueIndex(mode);
            listPreference.custSummary();
            SeekBarPref seekBar =
                    (SeekBarPref) findPreferenceByKey(PrefKeys.Keys.vibrateProgressKey);
            listPreference.setListener(
                    value -> {
                        applyVibrateCase(seekBar, value);
                    });
        }
    }

    /**
     * "0" disables the seek bar and follows the system; "1" enables it and uses the custom
     * strength. Any other value, or a missing seek bar, leaves the flag unchanged, but it is still
     * written to preferences.
     */
    private static void applyVibrateCase(final SeekBarPref seekBar, final String value) {
        if (seekBar != null && "0".equals(value)) {
            seekBar.setEnabled(false);
            AppPrefValues.vibrateCaseFollowSystem = true;
        } else if (seekBar != null && "1".equals(value)) {
            AppPrefValues.vibrateCaseFollowSystem = false;
            seekBar.setEnabled(true);
        }
        PrefsHolder.preferences.putBoolean("vibrate_case_follow_system",
                AppPrefValues.vibrateCaseFollowSystem).apply();
    }

    @Override
    public void onInit(int maxValue) {
        // Both seek bars get the same parameters (0, 1, maxValue) and the same labels, MARKS
        // entries 6 and 7.
        String[] modes = mContext.getResources().getStringArray(R.array.MARKS);
        SeekBarPref soundSeekBar =
                (SeekBarPref) findPreferenceByKey(PrefKeys.Keys.soundProgressKey);
        if (soundSeekBar != null) {
            soundSeekBar.setParam(0, 1, maxValue);
            soundSeekBar.setLabel(modes[6], modes[7]);
        }
        SeekBarPref vibrateSeekBar =
                (SeekBarPref) findPreferenceByKey(PrefKeys.Keys.vibrateProgressKey);
        if (vibrateSeekBar != null) {
            vibrateSeekBar.setParam(0, 1, maxValue);
            vibrateSeekBar.setLabel(modes[6], modes[7]);
        }
    }

    @Override
    public void setVibrateEnabled(boolean enable) {
        SeekBarPref vibrateProgress =
                (SeekBarPref) findPreferenceByKey(PrefKeys.Keys.vibrateProgressKey);
        if (vibrateProgress != null) {
            vibrateProgress.setEnabled(enable);
        }
    }

    @Override
    public void onSoundDataLoaded() {
        SeekBarPref soundSeekBar = (SeekBarPref) findPreferenceByKey(PrefKeys.Keys.soundProgressKey);
        if (soundSeekBar != null) {
            soundSeekBar.setListener(
                    (progress, isStop) -> {
                        applyFontScale(progress, isStop);
                    });
        }
    }

    /**
     * Acts only when dragging stops on a value of 0 or more; the progress becomes a tenth, so 5
     * becomes 0.5.
     */
    private static void applyFontScale(final int progress, final boolean isStop) {
        if (progress < 0 || !isStop) {
            return;
        }
        final float fontScale = progress * 0.1F;
        try {
            // The sound scheme is read from preferences with "0" as the default, so it picks which
            // SoundPlayerFactory player gets the volume.
            final int type =
                    Integer.parseInt(
                            PrefsHolder.preferences.getString(PrefKeys.Keys.soundSchemeKey, "0"));
            // A progress of 0 gives 0.0 and is skipped, so no volume is applied.
            if (Float.compare(fontScale, 0.0f) > 0) {
                SoundPlayerFactory.getPlayer(type).applyVolume(ImeEnv.getApplication(), fontScale);
            }
        } catch (Exception e) {
            // No operattor
        }
    }

    @Override
    public void onVibrateDataLoaded() {
        SeekBarPref vibrateSeekBar = (SeekBarPref) findPreferenceByKey(PrefKeys.Keys.vibrateProgressKey);
        if (vibrateSeekBar != null) {
            vibrateSeekBar.setListener(
                    (progress, isStop) -> {
                        vibrateOnProgress(progress, isStop);
                    });
        }
    }

    /**
     * Once dragging stops, the phone vibrates for progress times 10 milliseconds, so 5 gives 50 ms
     * as a preview of the chosen strength.
     */
    private static void vibrateOnProgress(final int progress, final boolean isStop) {
        if (progress < 0 || !isStop) {
            return;
        }
        Vibrator v = (Vibrator) ImeEnv.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(progress * 10);
    }

    /**
     * 关键字对应的TYPE
     */
    public static byte mapIdToType(int keyId) {
        byte type;
        // Only these thirteen ids open a page; every other id, including 1000 and -1, gives -1.
        // Ids do not all match their types: 4 gives 5, 5 gives 7, 6 gives 16, 7 gives 6, 8 gives
        // 9, 89 gives 15 and 90 gives 19.
        switch (keyId) {
            case 70:
                type = 39;
                break;
            case 85:
                type = 12;
                break;
            case 98:
                type = 11;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 5;
                break;
            case 5:
                type = 7;
                break;
            case 6:
                type = 16;
                break;
            case 7:
                type = 6;
                break;
            case 8:
                type = 9;
                break;
            case 89:
                type = 15;
                break;
            case 90:
                type = 19;
                break;
            default:
                return -1;
        }
        return type;
    }

}
