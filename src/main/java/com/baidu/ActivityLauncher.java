/*
 * Turns a one-byte launch code and an optional string parameter into an Android activity start,
 * usually called from inside the input method service. launchByCode hides the soft keyboard unless
 * the code keeps it up, builds an intent in a labeled switch, and adds a fixed launch flag. On
 * ROMs where RomUtil.needClearTask() is true it also adds a task-reuse flag for some codes. It
 * then starts the intent at once through startIntentSafely, or, for search and detail codes on a
 * first run, shows a consent dialog and starts the intent only when the user agrees. The other
 * public methods build or start single fixed intents, and most of them start through
 * startIntentSafely. They read and reset static state held elsewhere, such as InputCoreManager,
 * SearchState and the search source holder.
 */
package com.baidu;

import android.support.v4.content.LocalBroadcastManager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.input.ImeAROperatingActivity;
import com.baidu.input.ImeAcgFontActivity;
import com.baidu.input.ImeAppMainActivity;
import com.baidu.input.ImeCLipListActivity;
import com.baidu.input.ImeCikuManActivity;
import com.baidu.input.ImeFloatModeActivity;
import com.baidu.input.ImeFrontSettingActivity;
import com.baidu.input.ImeLayoutActivity;
import com.baidu.input.ImeLazyCorpusActivity;
import com.baidu.input.ImeLazyCorpusAddActivity;
import com.baidu.input.ImeMainConfigActivity;
import com.baidu.input.ImeNotiCenterActivity;
import com.baidu.input.ImeSearchActivity;
import com.baidu.input.ImeSettingsSearchActivity;
import com.baidu.input.ImeSkinRecommendActivity;
import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.ImeSymCollectionActivity;
import com.baidu.input.ImeUpdateActivity;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.emojis.view.AREmojiManagerActivity;
import com.baidu.input.ime.international.view.LanguageAndInputTypeSettingActivity;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.ImeUserExperienceActivity;
import com.baidu.input_heisha.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and keeps no state of its own; it reads and clears flags held by other
 * classes.
 */
public final class ActivityLauncher {
    /**
     * Returns true when an activity was started, when a permission request or dialog took over, or
     * when a consent dialog deferred the start. Returns false for a null context, for a case that
     * leaves no intent, or when the start threw. What param means depends on code: a URL, a
     * number, a file path, JSON or display text.
     */
    public static final boolean launchByCode(final Context context, final byte code, String param) {
        // keyword starts as param; only the fallback search path of code 48 replaces it, with the
        // clip store's input content.
        String keyword = param;
        if (context == null) {
            return false;
        }
        // disableSound runs before any branch, so the early returns for codes 4, 15 and 37 and the
        // chooser path of code 30 also pass through it.
        SoundHelper.disableSound();
        // These six codes keep the keyboard up here. startIntentSafely still hides it for 53, 59,
        // 42 and 76 when it starts the intent from the service, so only 48 and 37 keep it visible
        // through the whole launch.
        boolean keepKeyboard = code == 48 || code == 37 || code == 53 || code == 59 || code == 42 || code == 76;
        // isImeService decides both whether the keyboard is hidden here and whether code 4 can
        // send key events.
        boolean isImeService = context instanceof ImeService;
        if (isImeService && !keepKeyboard) {
            ((ImeService) context).hideSoft(true);
        }
        // Code 4 builds no intent. From the service it sends a down/up pair for key code 84; from
        // any other context nothing happens, and it still returns true.
        if (code == 4) {
            if (isImeService) {
                ((ImeService) context).sendDownUpKeyEvents(84);
            }
            return true;
        }
        // Most cases fill this empty intent; some replace it or set it to null.
        Intent intent = new Intent();
        // startDirectly skips the consent check; a consentCode above -1 asks for consent first on the first run
        boolean startDirectly;
        int consentCode;
        // A plain break leaves the switch and runs the defaults at the end of this block, while
        // break resolve jumps past them. A case that sets startDirectly or consentCode must
        // therefore end with break resolve, or its values are overwritten.
        resolve: {
            switch (code) {
                case 1: {
                    intent.setClass(context, ImeAppMainActivity.class);
                    intent.putExtra("index", 2);
                    PreferenceStore preferences = PrefsHolder.preferences;
                    // A missing preference store counts the same as a stored false under key 233
                    // plus "0": both open the main page with focus 3. A stored true sends no focus
                    // extra.
                    if (preferences != null ? !preferences.getBoolean(PreferenceKeys.getKeys().getKey(233) + "0", true) : true) {
                        intent.putExtra("focus", 3);
                    }
                    intent.putExtra("launcher", false);
                    break;
                }
                case 2: {
                    // Without storage permission only a permission request is issued, and no
                    // activity class is set on the intent.
                    if (!PermissionUtil.hasStoragePermission()) {
                        PermissionManager.getInstance().request("android.permission.WRITE_EXTERNAL_STORAGE", 2, null);
                        break;
                    }
                    intent.setClass(context, ImeMainConfigActivity.class);
                    // Flag 32768 is added unconditionally here, while codes 58 and 84 add it only
                    // when RomUtil.needClearTask() is true.
                    intent.addFlags(32768);
                    intent.putExtra("checkimestate", false);
                    break;
                }
                case 3: {
                    // Opens the platform message composer with param as the prefilled body,
                    // skipping the consent check.
                    intent.setAction("android.intent.action.VIEW");
                    intent.setType("vnd.android-dir/mms-sms");
                    intent.putExtra("sms_body", param);
                    startDirectly = true;
                    consentCode = -1;
                    break resolve;
                }
                case 5: {
                    intent.setClass(context, ImeCikuManActivity.class);
                    // param must be a decimal int; a null or non-numeric value throws
                    // NumberFormatException, which nothing in launchByCode catches.
                    intent.putExtra("key", Integer.parseInt(param));
                    break;
                }
                case 6: {
                    intent.setAction("android.settings.INPUT_METHOD_SETTINGS");
                    startDirectly = true;
                    consentCode = -1;
                    break resolve;
                }
                case 8:
                    // When EmojiInstaller.isInstalled() is false no intent is built and
                    // launchByCode returns false. Otherwise param is a file path to a package
                    // archive that is opened for viewing.
                    if (EmojiInstaller.isInstalled()) {
                        intent.setAction("android.intent.action.VIEW");
                        intent.setDataAndType(Uri.fromFile(new File(param)), "application/vnd.android.package-archive");
                        startDirectly = true;
                        consentCode = -1;
                        break resolve;
                    }
                    intent = null;
                    startDirectly = false;
                    consentCode = -1;
                    break resolve;
                case 9: {
                    intent.setClass(context, ImeAppMainActivity.class);
                    intent.putExtra("index", 0);
                    intent.putExtra("launcher", false);
                    break;
                }
                case 11: {
                    intent.setClass(context, ImeSubConfigActivity.class);
                    intent.putExtra("settype", (byte) 2);
                    break;
                }
                case 12: {
                    intent.setClass(context, ImeUpdateActivity.class);
                    intent.putExtra("type", (byte) 3);
                    intent.putExtra("key", 48424);
                    break;
                }
                case 13: {
                    intent.setClass(context, ImeSubConfigActivity.class);
                    intent.putExtra("settype", (byte) 11);
                    intent.putExtra("menulogo", true);
                    break;
                }
                case 14: {
                    intent.setClass(context, ImeAppMainActivity.class);
                    intent.putExtra("index", 2);
                    intent.putExtra("launcher", false);
                    break;
                }
                case 15: {
                    // Only READ_CONTACTS is checked, but the request asks for contacts and phone
                    // state together under request code 64.
                    if (!PermissionUtil.checkSelfPermission("android.permission.READ_CONTACTS")) {
                        PermissionManager.getInstance().request(
                                new String[]{"android.permission.READ_CONTACTS", "android.permission.READ_PHONE_STATE"},
                                64, new PermissionCheckListener() {
                                    @Override
                                    public void onPermissonChecked(boolean[] granted, int requestCode) {
                                        // granted[0] is the READ_CONTACTS result, the first entry
                                        // of the requested array. On grant the call repeats with
                                        // the application context, now passes the check and
                                        // reaches the update activity; a denial ends silently.
                                        if (granted[0]) {
                                            launchByCode(InputCoreManager.getApplication(), (byte) 15, null);
                                        }
                                    }
                                }, true);
                        // Returns true at once although nothing has started; the real launch
                        // happens only in the permission callback.
                        return true;
                    }
                    intent.setClass(context, ImeUpdateActivity.class);
                    intent.putExtra("type", (byte) 2);
                    intent.putExtra("key", 48424);
                    break;
                }
                case 27:
                    // SystemInfo.getSdkInt() of 14 or more opens Wi-Fi settings; lower levels open
                    // the wireless settings page.
                    if (SystemInfo.getSdkInt() >= 14) {
                        intent.setAction("android.settings.WIFI_SETTINGS");
                    } else {
                        intent.setAction("android.settings.WIRELESS_SETTINGS");
                    }
                    startDirectly = true;
                    consentCode = -1;
                    break resolve;
                case 29: {
                    intent.setClass(context, ImeAppMainActivity.class);
                    intent.putExtra("index", 2);
                    intent.putExtra("launcher", false);
                    break;
                }
                case 30: {
                    // param is a URL; a file scheme rules out the in-app browse page and forces
                    // the external paths below.
                    boolean isFile = "file".equals(Uri.parse(param).getScheme());
                    // The in-app browse page is used only when the environment check passes, the
                    // keyboard is in portrait and the URL is not a file. That path records stat
                    // 656, logs event 36 and skips the consent check.
                    if (EnvChecker.isEnvReady(context, true) && InputCoreManager.isPortrait && !isFile) {
                        if (InputCoreManager.coreSettings != null) {
                            InputCoreManager.coreSettings.recordStat((short) 656);
                        }
                        StatisticsManager.getInstance().logEvent(36);
                        intent = EnvChecker.buildBrowseIntent(intent, param, true);
                        startDirectly = 30 == code;
                        consentCode = -1;
                        break resolve;
                    }
                    try {
                        // First fallback: a browser package at version code 19 or later receives
                        // the raw URL as text/html. A missing package or any lookup exception
                        // moves on to the next fallback.
                        PackageInfo info = InputCoreManager.getPackageInfo2("com.baidu.browser.apps", 0);
                        if (info != null && info.versionCode >= 19) {
                            intent = new Intent();
                            intent.setPackage("com.baidu.browser.apps");
                            intent.setAction("android.intent.action.VIEW");
                            intent.setDataAndType(Uri.parse(param), "text/html");
                            startDirectly = false;
                            consentCode = -1;
                            break resolve;
                        }
                    } catch (Exception e) {
                    }
                    Intent appIntent = null;
                    try {
                        // Second fallback: another package at or above its version threshold
                        // becomes the intent's target package.
                        PackageInfo info = InputCoreManager.getPackageInfo2("bdmobile.android.app", 0);
                        if (info != null && info.versionCode >= 26915240) {
                            Intent packageIntent = new Intent();
                            packageIntent.setPackage("bdmobile.android.app");
                            appIntent = packageIntent;
                        }
                    } catch (Exception e) {
                    }
                    // appIntent stays null when that package is absent or too old, or when the
                    // lookup threw.
                    if (appIntent == null) {
                        intent = new Intent();
                    } else {
                        intent = appIntent;
                    }
                    intent.setAction("android.intent.action.VIEW");
                    // The URL goes through TextFormatter.formatUrl on both remaining paths, unlike
                    // the first fallback.
                    intent.setData(Uri.parse(TextFormatter.formatUrl(param)));
                    if (appIntent == null) {
                        // No pinned app: the link opens through the app-switch chooser (the apps
                        // that take it, the recommended browser offered first).
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // This path returns AppSwitchManager's result directly and skips the
                        // common tail, so it adds the new-task flag itself; init with the "web"
                        // category runs just before startAppSwitch.
                        AppSwitchManager.getInstance().init(context, false, "web");
                        return AppSwitchManager.getInstance().startAppSwitch(context, intent);
                    }
                    startDirectly = true;
                    consentCode = -1;
                    break resolve;
                }
                case 31: {
                    intent.setClass(context, ImeSubConfigActivity.class);
                    intent.putExtra("settype", (byte) 16);
                    // The title extra is sent only for a non-null param; otherwise the intent
                    // carries no title.
                    if (param != null) {
                        intent.putExtra("title", param);
                    }
                    break;
                }
                case 32: {
                    intent.setClass(context, ImeSubConfigActivity.class);
                    intent.putExtra("settype", (byte) 12);
                    if (param != null) {
                        intent.putExtra("title", param);
                    }
                    break;
                }
                case 33: {
                    intent.setClass(context, ImeNotiCenterActivity.class);
                    intent.putExtra("key", 48424);
                    // The current notice's key is forwarded only when a notice exists and its key
                    // is zero or more; -1 marks the case where there is none.
                    int notiKey = InputCoreManager.currentNotice != null ? InputCoreManager.currentNotice.getKey() : -1;
                    if (notiKey >= 0) {
                        intent.putExtra("notiKey", notiKey);
                    }
                    break;
                }
                case 34: {
                    intent.setClass(context, LanguageAndInputTypeSettingActivity.class);
                    intent.putExtra("key_uid", 48424);
                    // Orientation sets both the title and isLand: portrait sends portinputtype
                    // with false, landscape sends landinputtype with true.
                    if (InputCoreManager.isPortrait) {
                        intent.putExtra("title", context.getString(R.string.portinputtype));
                        intent.putExtra("isLand", false);
                        break;
                    }
                    intent.putExtra("title", context.getString(R.string.landinputtype));
                    intent.putExtra("isLand", true);
                    break;
                }
                case 35: {
                    intent.setClass(context, ImeUserExperienceActivity.class);
                    intent.putExtra("key", (byte) 3);
                    intent.putExtra("khtype", (byte) 1);
                    break;
                }
                case 36: {
                    intent.setClass(context, ImeUserExperienceActivity.class);
                    intent.putExtra("key", (byte) 4);
                    break;
                }
                case 37:
                    if (ImeUserExperienceActivity.apkInfo == null) {
                        ImeUserExperienceActivity.apkInfo = new FlowRemindDialog();
                    }
                    ImeUserExperienceActivity.apkInfo.show(context, param);
                    return true;
                case 41: {
                    intent.setClass(context, ImeUserExperienceActivity.class);
                    intent.putExtra("key", (byte) 3);
                    intent.putExtra("khtype", (byte) 0);
                    break;
                }
                case 42:
                case 59:
                case 76:
                case 77: {
                    // These four codes share one main-page tab and ask for consent with code 23 on
                    // a first run; break resolve keeps that 23.
                    consentCode = 23;
                    intent.setClass(context, ImeAppMainActivity.class);
                    intent.putExtra("key_uid", 48424);
                    intent.putExtra("index", 1);
                    intent.putExtra("launcher", false);
                    // details stays -1 when param is null or not an int. For example, code 77 with
                    // "12" sends details 12 and focus 1, code 59 with "12" sends details 12 and
                    // focus 0, and code 42 sends no details and focus 0.
                    int details = -1;
                    try {
                        details = Integer.parseInt(param);
                    } catch (Exception e) {
                    }
                    if (code == 59 || code == 77) {
                        intent.putExtra("details", details);
                    }
                    if (code != 76 && code != 77) {
                        intent.putExtra("focus", 0);
                    } else {
                        intent.putExtra("focus", 1);
                    }
                    startDirectly = false;
                    break resolve;
                }
                case 43: {
                    intent.setClass(context, ImeLayoutActivity.class);
                    intent.putExtra("key_uid", 48424);
                    intent.putExtra("type", 2);
                    intent.putExtra("orientation", 1);
                    break;
                }
                case 44: {
                    intent.setClass(context, ImeLayoutActivity.class);
                    intent.putExtra("key_uid", 48424);
                    intent.putExtra("type", 3);
                    intent.putExtra("orientation", 1);
                    intent.putExtra("storage", true);
                    break;
                }
                case 46: {
                    intent.setClass(context, ImeUserExperienceActivity.class);
                    intent.putExtra("key", (byte) 12);
                    break;
                }
                case 48: {
                    // InputCoreManager.imeService must be non-null here. The current field id is
                    // stored as the insert session before any search page opens.
                    InputCoreManager.imeService.insertTextHandler.setSessionId(InputCoreManager.imeService.fieldId);
                    if (EnvChecker.isEnvReady(context, true) && InputCoreManager.isPortrait) {
                        // With no direct-search setting and no pending search, the browse page
                        // opens without searching (third argument false) and event 32 is logged.
                        // Otherwise the pending flag is consumed and the page searches at once.
                        if (!EnvChecker.shouldSearchDirectly(context) && !SearchState.searchPending) {
                            StatisticsManager.getInstance().logEvent(32);
                            intent = EnvChecker.buildBrowseIntent(intent, param, false);
                        } else {
                            SearchState.searchPending = false;
                            intent = EnvChecker.buildBrowseIntent(intent, param, true);
                        }
                        attachBrowseSource(intent);
                        startDirectly = false;
                        consentCode = 31;
                        break resolve;
                    }
                    intent.setClass(context, ImeSearchActivity.class);
                    // An empty param falls back to the clip store's input content, when it has
                    // any, as the keyword.
                    if (TextUtils.isEmpty(param) && ClipStore.getInstance(context).hasInputContent()) {
                        keyword = ClipStore.getInstance(context).getInputContent();
                    }
                    intent.putExtra("browse_keyword", keyword);
                    intent.putExtra("browse_from_uc", BrowseConfig.isFromUc());
                    intent.putExtra("browse_category", 0);
                    // browse_no_search is true only for a non-empty keyword with neither direct
                    // search nor a pending search. The else branch clears searchPending, so a
                    // pending search applies to one launch only.
                    if (!TextUtils.isEmpty(keyword) && !EnvChecker.shouldSearchDirectly(context) && !SearchState.searchPending) {
                        if (InputCoreManager.coreSettings != null) {
                            InputCoreManager.coreSettings.recordStat((short) 658);
                        }
                        StatisticsManager.getInstance().logEvent(32);
                        intent.putExtra("browse_no_search", true);
                    } else {
                        intent.putExtra("browse_no_search", false);
                        SearchState.searchPending = false;
                    }
                    // The search source is attached last and then cleared, so it goes out with
                    // this launch only.
                    attachBrowseSource(intent);
                    startDirectly = false;
                    consentCode = 31;
                    break resolve;
                }
                case 49: {
                    // Same session step as code 48. Unlike 48, there is no environment check or
                    // clip fallback, and browse_from_uc is always true.
                    InputCoreManager.imeService.insertTextHandler.setSessionId(InputCoreManager.imeService.fieldId);
                    intent.setClass(context, ImeSearchActivity.class);
                    intent.putExtra("browse_keyword", param);
                    intent.putExtra("browse_from_uc", true);
                    intent.putExtra("browse_category", 0);
                    attachBrowseSource(intent);
                    startDirectly = false;
                    consentCode = 31;
                    break resolve;
                }
                case 51: {
                    intent.setClass(context, ImeUserExperienceActivity.class);
                    intent.putExtra("key", (byte) 13);
                    break;
                }
                case 53:
                    InputCoreManager.imeService.insertTextHandler.setSessionId(InputCoreManager.imeService.fieldId);
                    // Same split as code 48, but the in-app page always searches at once, and the
                    // fallback page gets param as its keyword with no no-search flag.
                    if (EnvChecker.isEnvReady(context, true) && InputCoreManager.isPortrait) {
                        intent = EnvChecker.buildBrowseIntent(intent, param, true);
                    } else {
                        intent.setClass(context, ImeSearchActivity.class);
                        intent.putExtra("browse_keyword", param);
                        intent.putExtra("browse_category", 0);
                    }
                    attachBrowseSource(intent);
                    startDirectly = false;
                    consentCode = 31;
                    break resolve;
                case 55: {
                    // Only the exact string "1" marks the launch as coming from a notification.
                    if ("1".equals(param)) {
                        intent.putExtra("key_from_noti", true);
                    }
                    intent.setClass(context, ImeFrontSettingActivity.class);
                    intent.putExtra("extra_type", 1);
                    intent.putExtra("key", 48424);
                    break;
                }
                case 56: {
                    intent.setClass(context, ImeLayoutActivity.class);
                    intent.putExtra("key_uid", 48424);
                    intent.putExtra("type", 4);
                    intent.putExtra("orientation", 1);
                    intent.putExtra("storage", true);
                    break;
                }
                case 57: {
                    intent.setAction("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("sms_body", param);
                    intent.putExtra("android.intent.extra.TEXT", param);
                    // setClass makes the intent explicit, so the SEND action, text type and text
                    // extras are delivered to ImeUserExperienceActivity rather than resolved by
                    // the system.
                    intent.setClass(context, ImeUserExperienceActivity.class);
                    intent.putExtra("key", (byte) 9);
                    intent.putExtra("action", (byte) 7);
                    break;
                }
                case 58: {
                    intent.setClass(context, ImeUpdateActivity.class);
                    intent.putExtra("type", (byte) 15);
                    // The extra flag is added only when RomUtil.needClearTask() is true.
                    if (RomUtil.needClearTask()) {
                        intent.addFlags(32768);
                    }
                    break;
                }
                case 61:
                    // On an unsupported device the intent stays empty. Otherwise it is replaced by
                    // the activated or the activation intent for this package, and
                    // GuideTracker.markShown runs only when that intent is non-null; a null intent
                    // makes launchByCode return false.
                    if (DeviceConfig.isSupported()) {
                        if (DeviceConfig.isActivated(context)) {
                            intent = DeviceConfig.buildActivatedIntent(context, context.getPackageName());
                        } else {
                            intent = DeviceConfig.buildActivationIntent(context, context.getPackageName());
                        }
                        if (intent != null) {
                            GuideTracker.markShown();
                        }
                    }
                    break;
                case 62: {
                    intent.setClass(context, ImeAppMainActivity.class);
                    intent.putExtra("launcher", false);
                    break;
                }
                case 63: {
                    intent.setClass(context, ImeFloatModeActivity.class);
                    intent.putExtra("key", 48424);
                    if (param != null) {
                        intent.putExtra("from", param);
                    }
                    break;
                }
                case 64: {
                    intent.setClass(context, ImeFrontSettingActivity.class);
                    intent.putExtra("extra_type", 2);
                    intent.putExtra("key", 48424);
                    break;
                }
                case 65: {
                    // The send intent is wrapped in a chooser titled with bt_share; param is the
                    // only recipient address.
                    Intent sendIntent = new Intent("android.intent.action.SEND");
                    sendIntent.setData(Uri.parse("mailto:"));
                    sendIntent.setType("message/rfc822");
                    sendIntent.putExtra("android.intent.extra.EMAIL", new String[]{param});
                    intent = Intent.createChooser(sendIntent, context.getString(R.string.bt_share));
                    startDirectly = false;
                    consentCode = -1;
                    break resolve;
                }
                case 66: {
                    intent.setAction("android.intent.action.DIAL");
                    // param is appended to the tel: scheme unchanged.
                    intent.setData(Uri.parse("tel:" + param));
                    break;
                }
                case 67:
                    // IntentBuilder builds the whole intent from param; a null result makes
                    // launchByCode return false.
                    intent = IntentBuilder.buildIntent(context, "", param);
                    startDirectly = false;
                    consentCode = -1;
                    break resolve;
                case 68: {
                    intent.setAction("android.intent.action.INSERT_OR_EDIT");
                    intent.setType("vnd.android.cursor.item/contact");
                    intent.putExtra("phone", param);
                    break;
                }
                case 69: {
                    intent.setClass(context, ImeCLipListActivity.class);
                    intent.putExtra("entry_play_animation", true);
                    intent.putExtra("key", 48424);
                    // The id is optional: an empty or non-numeric param is dropped and the list
                    // opens without it. Event 176 is logged before the start, even if the start
                    // later fails.
                    if (!TextUtils.isEmpty(param)) {
                        try {
                            intent.putExtra("id", Long.parseLong(param));
                        } catch (NumberFormatException e) {
                        }
                    }
                    intent.addFlags(65536);
                    StatisticsManager.getInstance().logEvent(176);
                    break;
                }
                case 70:
                    InputCoreManager.imeService.insertTextHandler.setSessionId(InputCoreManager.imeService.fieldId);
                    // Like code 53, but param is a URL, so the fallback page gets browse_url with
                    // category 1 instead of a keyword with category 0.
                    if (EnvChecker.isEnvReady(context, true) && InputCoreManager.isPortrait) {
                        intent = EnvChecker.buildBrowseIntent(intent, param, true);
                    } else {
                        intent.setClass(context, ImeSearchActivity.class);
                        intent.putExtra("browse_url", param);
                        intent.putExtra("browse_category", 1);
                    }
                    attachBrowseSource(intent);
                    startDirectly = false;
                    consentCode = 31;
                    break resolve;
                case 72: {
                    intent.setClass(context, ImeLayoutActivity.class);
                    intent.putExtra("type", 5);
                    intent.putExtra("orientation", 1);
                    intent.putExtra("key_uid", 48424);
                    break;
                }
                case 73: {
                    intent.setClass(context, ImeLayoutActivity.class);
                    intent.putExtra("type", 6);
                    intent.putExtra("orientation", 1);
                    intent.putExtra("key_uid", 48424);
                    break;
                }
                case 74: {
                    intent.setClass(context, ImeLayoutActivity.class);
                    intent.putExtra("key_uid", 48424);
                    intent.putExtra("type", 7);
                    intent.putExtra("orientation", 1);
                    intent.putExtra("storage", true);
                    if (param != null) {
                        intent.putExtra("tips", param);
                    }
                    intent.addFlags(536870912);
                    break;
                }
                case 75: {
                    intent.setClass(context, ImeSymCollectionActivity.class);
                    intent.putExtra("key_uid", 48424);
                    if (param != null) {
                        intent.putExtra("key", param);
                    }
                    break;
                }
                case 80: {
                    intent.setClass(context, ImeLazyCorpusActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("orientation", 1);
                    intent.putExtra("storage", true);
                    intent.putExtra("key_uid", 48424);
                    if (param != null) {
                        intent.putExtra("tips", param);
                    }
                    break;
                }
                case 81: {
                    intent.setClass(context, ImeLayoutActivity.class);
                    intent.putExtra("type", 8);
                    intent.putExtra("orientation", 1);
                    intent.putExtra("key_uid", 48424);
                    break;
                }
                case 82: {
                    intent.setClass(context, ImeLazyCorpusAddActivity.class);
                    intent.putExtra("key_uid", 48424);
                    if (param != null) {
                        intent.putExtra("key", param);
                    }
                    break;
                }
                case 84:
                    // A null param leaves the intent empty; a non-numeric one throws
                    // NumberFormatException from Integer.valueOf.
                    if (param != null) {
                        intent.setClass(context, ImeSkinRecommendActivity.class);
                        intent.putExtra("applyUserMode", Integer.valueOf(param));
                        intent.putExtra("key", 48424);
                        if (RomUtil.needClearTask()) {
                            intent.addFlags(32768);
                        }
                    }
                    break;
                case 85: {
                    intent.putExtra("key", 48424);
                    intent.setClass(context, ImeSettingsSearchActivity.class);
                    break;
                }
                case 86: {
                    intent.setClass(context, ImeSubConfigActivity.class);
                    intent.putExtra("settype", (byte) 19);
                    break;
                }
                case 87: {
                    if (!PermissionUtil.hasStoragePermission()) {
                        PermissionManager.getInstance().request("android.permission.WRITE_EXTERNAL_STORAGE", 2, null);
                        break;
                    }
                    intent.setClass(context, ImeAcgFontActivity.class);
                    intent.putExtra("key", 48424);
                    break;
                }
                case 88:
                    try {
                        // param is JSON whose optional index and focus default to 0 when absent;
                        // malformed JSON is ignored. openMainTab starts the page itself and intent
                        // is then set to null, so launchByCode returns false for this code
                        // whatever openMainTab returned.
                        JSONObject object = new JSONObject(param);
                        openMainTab(context, object.optInt("index"), object.optInt("focus"), null);
                    } catch (JSONException e) {
                    }
                    intent = null;
                    startDirectly = false;
                    consentCode = -1;
                    break resolve;
                case 89: {
                    // The guide dialog is shown on the application context before accessibility
                    // settings open. Without an application the dialog is skipped, but settings
                    // still open.
                    if (InputCoreManager.getApplication() != null) {
                        new AccessibilityGuideDialog(InputCoreManager.getApplication()).show();
                    }
                    intent.setAction("android.settings.ACCESSIBILITY_SETTINGS");
                    break;
                }
                case 90: {
                    intent.setClass(context, ImeSubConfigActivity.class);
                    intent.putExtra("settype", (byte) 1);
                    // self_key is sent only when the handwriting key string is non-empty.
                    String selfKey = context.getString(R.string.pref_key_handwriting);
                    if (!TextUtils.isEmpty(selfKey)) {
                        intent.putExtra("self_key", selfKey);
                    }
                    break;
                }
                case 91:
                    // An empty param leaves the intent empty. setFlags replaces all earlier flags,
                    // and the target package is pinned to the current editor's package only when
                    // that name is known.
                    if (!TextUtils.isEmpty(param) && context != null) {
                        intent = new Intent("android.intent.action.VIEW");
                        if (!TextUtils.isEmpty(InputCoreManager.getEditorPackage())) {
                            intent.setPackage(InputCoreManager.getEditorPackage());
                        }
                        intent.setFlags(268435456);
                        intent.setData(Uri.parse(param));
                        attachBrowseSource(intent);
                        startDirectly = false;
                        consentCode = -1;
                        break resolve;
                    }
                    break;
                case 94: {
                    intent.setClass(context, AREmojiManagerActivity.class);
                    intent.putExtra("key", 48424);
                    intent.putExtra("ar_emoji_manager_type", 3);
                    break;
                }
                case 95: {
                    intent.setClass(context, ImeAROperatingActivity.class);
                    if (!TextUtils.isEmpty(param)) {
                        // material_id is parsed only for a non-empty param; a non-numeric value
                        // throws NumberFormatException.
                        intent.putExtra("material_id", Integer.parseInt(param));
                    }
                    break;
                }
                case 96: {
                    intent.setClass(context, ImeSubConfigActivity.class);
                    intent.putExtra("settype", (byte) 1);
                    intent.putExtra("self_key", context.getString(R.string.pref_key_offline_voice_scene));
                    break;
                }
                // Codes without a case leave the intent empty, and it still goes through the
                // common tail below.
                default:
                    break;
            }
            // Reached only by a plain break: no direct start and no consent code.
            startDirectly = false;
            consentCode = -1;
        }
        // Null arrives here from paths such as code 8 without the emoji installer, code 61 or 67
        // when their builder returns null, and every call with code 88.
        if (intent == null) {
            return false;
        }
        intent.addFlags(268435456);
        // applyReuseFlag touches only its own list of codes, and only on ROMs where
        // RomUtil.needClearTask() is true.
        if (RomUtil.needClearTask()) {
            applyReuseFlag(code, intent);
        }
        // Every case that sets startDirectly also sets consentCode to -1, so this only shortcuts
        // the check below.
        if (startDirectly) {
            return startIntentSafely(context, intent, code);
        }
        // On a first run a consent code of 23 or 31 opens the consent dialog through code 37 on
        // the service, passing the code as text. The listener keeps the built intent and starts it
        // only on agree; cancel drops it. launchByCode returns true although nothing has started
        // yet. After the first run the intent starts immediately.
        if (consentCode > -1) {
            if (InputCoreManager.isFirstRun()) {
                launchByCode(InputCoreManager.imeService, (byte) 37, "" + consentCode);
                final Intent pendingIntent = intent;
                // consentListener is a single static slot, so a second deferred launch made before
                // the first is answered replaces the first listener.
                ImeUserExperienceActivity.consentListener = new ImeUserExperienceActivity.ConsentListener() {
                    @Override
                    public void onAgree(byte result) {
                        startIntentSafely(context, pendingIntent, code);
                    }

                    @Override
                    public void onCancel(byte result) {
                    }
                };
                return true;
            }
            return startIntentSafely(context, intent, code);
        }
        return startIntentSafely(context, intent, code);
    }

    /**
     * Copies the pending search source's subdivision source and input type onto the intent as
     * strings, then clears the holder. Only the next search launch carries them; a null intent or
     * no source does nothing.
     */
    private static void attachBrowseSource(Intent intent) {
        if ((intent != null) && (SearchSourceHolder.getSearchSource() != null)) {
            intent.putExtra("browse_subdivision_source", SearchSourceHolder.getSearchSource().getSubdivisionSource().toString());
            intent.putExtra("browse_input_type", SearchSourceHolder.getSearchSource().getInputType().toString());
            SearchSourceHolder.setSearchSource(null);
        }
    }

    /**
     * Adds flag 32768 for the main-page and detail codes listed below; any other code leaves the
     * intent unchanged. launchByCode calls this only when RomUtil.needClearTask() is true.
     */
    @TargetApi(11)
    private static final void applyReuseFlag(byte code, Intent intent) {
        if (intent == null) return;
        switch (code) {
            case 59:
            case 77:
            case 42:
            case 76:
            case 29:
            case 1:
            case 14:
            case 9:
            case 47:
            case 89:
                intent.addFlags(32768);
                return;
        }
    }

    /**
     * Hides the keyboard when launching from the service, starts the intent, and after a
     * successful start notifies the clip store and enables the package data registry. Any
     * exception from these steps is swallowed and turned into false.
     */
    public static boolean startIntentSafely(Context context, Intent intent, byte code) {
        // Codes 37 and 48 keep the keyboard up; every other code hides it, even one already hidden
        // in launchByCode.
        if ((context instanceof ImeService)) {
            if ((code != 37) && (code != 48)) {
                ((ImeService) context).hideSoft(true);
            }
        }
        try {
            context.startActivity(intent);
            // The transition animation is turned off only when the caller is ImeSubConfigActivity.
            if ((context instanceof ImeSubConfigActivity)){
                ((ImeSubConfigActivity)context).overridePendingTransition(0,0);
            }
            // These calls run only after startActivity returned without throwing, and they use the
            // application context rather than the caller's.
            final ClipStore clipStore = ClipStore.getInstance(InputCoreManager.getApplication());
            clipStore.onLaunched();
            PackageDataRegistry.getInstance().setEnabled(true);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Opens ImeAppMainActivity on tab index with the given focus and optional data bundle, in a
     * new task. Returns false for a null context or a failed start.
     */
    @SuppressLint({"InlinedApi"})
    public static boolean openMainTab(Context context, int index, int focus, Bundle data) {
        if (context != null) {
            Intent intent = new Intent(context, ImeAppMainActivity.class);
            intent.putExtra("index", index);
            intent.putExtra("focus", focus);
            if (data != null) {
                intent.putExtra("data", data);
            }
            intent.putExtra("launcher", false);
            intent.addFlags(268435456);
            // Code 62 is not exempt, so the keyboard is hidden when the caller is the service.
            return startIntentSafely(context, intent, (byte) 62);
        }
        return false;
    }

    /**
     * Maps detail type 1 to code 59 and type 2 to code 77, with the id as text; for example, type
     * 2 and id 12 open focus 1 with details 12. Any other type, or a null target, returns false
     * without launching.
     */
    @SuppressLint({"InlinedApi"})
    public static boolean openDetailByType(Context target, int id, int type) {
        if (target != null) {
            if (type == 1) {
                return launchByCode(target, (byte) 59, "" + id);
            }
            if (type == 2) {
                return launchByCode(target, (byte) 77, "" + id);
            }
        }
        return false;
    }

    /**
     * Opens the notification center like code 33, but with the notice key supplied by the caller;
     * a negative key is left out. The extra flag is added only on SDK 11 and above.
     */
    @SuppressLint({"InlinedApi"})
    public static boolean openNotificationCenter(Context context, int notiKey) {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(context, ImeNotiCenterActivity.class);
        intent.putExtra("key", 48424);
        if (notiKey >= 0) {
            intent.putExtra("notiKey", notiKey);
        }
        intent.addFlags(268435456);
        if (Build.VERSION.SDK_INT >= 11) {
            intent.addFlags(32768);
        }
        return startIntentSafely(context, intent, (byte) 33);
    }

    /**
     * Opens ImeSearchActivity with extras taken from browseParam, which must be non-null. Code 71
     * is not exempt in startIntentSafely, so the keyboard is hidden when the caller is the
     * service.
     */
    public static boolean openBrowseSearch(Context context, BrowseParam browseParam) {
        if (context == null) {
            return false;
        }
        if (InputCoreManager.coreSettings != null) {
            // Browsing is marked true before the start and stays true if the start fails.
            InputCoreManager.coreSettings.setBrowsing(true);
        }
        Intent intent = new Intent();
        intent.setClass(context, ImeSearchActivity.class);
        browseParam.fillIntent(intent);
        // setFlags replaces any flags already on the intent, including any set by fillIntent,
        // before the second fixed flag is added.
        intent.setFlags(268435456);
        intent.addFlags(67108864);
        return startIntentSafely(context, intent, (byte) 71);
    }

    /** Same as launchByCode. */
    public static boolean launch(Context context, byte code, String param) {
        return launchByCode(context, code, param);
    }

    /** Starts a ready intent; false when nothing can take it. */
    public static boolean launch(Context context, Intent intent) {
        // Only ActivityNotFoundException is caught; any other exception from startActivity reaches
        // the caller. The new-task flag is added to the caller's own intent object.
        if (context == null || intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            return false;
        }
    }

    /** Same as buildUpdateIntent. */
    public static Intent createIntent(Context context, int from, int biVersion, boolean background) {
        return buildUpdateIntent(context, from, biVersion, background);
    }

    /**
     * Asks the launcher to pin a home screen shortcut that starts intent; launchers without
     * pinning support get nothing.
     */
    public static void createShortcut(android.graphics.Bitmap icon, String name, Intent intent) {
        // Needs API 26 or higher, a non-null application and a non-null intent. The shortcut id is
        // "shortcut_" plus name, so two requests with the same name share one id.
        Context context = InputCoreManager.getApplication();
        if (context == null || intent == null || Build.VERSION.SDK_INT < 26) {
            return;
        }
        android.content.pm.ShortcutManager manager = context.getSystemService(android.content.pm.ShortcutManager.class);
        if (manager == null || !manager.isRequestPinShortcutSupported()) {
            return;
        }
        // ShortcutInfo needs an intent with an action, so an action-less intent is copied with
        // ACTION_MAIN, leaving the caller's intent unchanged; the pin request passes no callback.
        android.content.pm.ShortcutInfo.Builder builder = new android.content.pm.ShortcutInfo.Builder(context, "shortcut_" + name)
                .setShortLabel(name)
                .setIntent(intent.getAction() == null ? new Intent(intent).setAction(Intent.ACTION_MAIN) : intent);
        if (icon != null) {
            builder.setIcon(android.graphics.drawable.Icon.createWithBitmap(icon));
        }
        manager.requestPinShortcut(builder.build(), null);
    }

    /**
     * Builds, but does not start, an update-page intent of type 1 carrying the source, version and
     * background flag.
     */
    public static final Intent buildUpdateIntent(Context context, int from, int biVersion, boolean background) {
        Intent intent = new Intent(context, ImeUpdateActivity.class);
        intent.putExtra("key", 48424);
        intent.putExtra("type", (byte) 1);
        intent.putExtra("from", from);
        intent.putExtra("bi_ver", biVersion);
        intent.putExtra("background", background);
        // An Activity context keeps the default flags; any other context gets new task plus clear
        // top, which replaces all flags.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    /**
     * Builds an update-page intent of type 17 for the download link and task key, always with new
     * task plus clear top.
     */
    public static final Intent buildDownloadIntent(Context context, String dlink, int key) {
        Intent intent = new Intent(context, ImeUpdateActivity.class);
        intent.putExtra("key", 48424);
        intent.putExtra("type", (byte) 17);
        intent.putExtra("dlink", dlink);
        intent.putExtra("task_key", key);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Builds an update-page intent of type 19 for the task key, always with new task plus clear
     * top.
     */
    public static final Intent buildTaskUpdateIntent(Context context, int key) {
        Intent intent = new Intent(context, ImeUpdateActivity.class);
        intent.putExtra("key", 48424);
        intent.putExtra("type", (byte) 19);
        intent.putExtra("task_key", key);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Only code 60 sends the keyboard-height broadcast, through the local broadcast manager of
     * this process; any other code or a null context sends nothing.
     */
    public static final void sendKeyboardHeightBroadcast(Context context, byte code) {
        if (context != null) {
            Intent intent = new Intent();
            if (code != 60) {
                intent = null;
            } else {
                intent.setAction("com.baidu.input.action.KEYBORAD_HEIGHT_CHANGED");
            }
            if (intent != null) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    /**
     * Opens the system details page for this app's own package. context must be non-null, and a
     * failed start is not caught.
     */
    @TargetApi(9)
    public static final void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Opens the archive at path for installation using the application context, which must be
     * non-null; a failed start is not caught.
     */
    public static void installApk(String path) {
        File file = new File(path);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(134217728);
        InputCoreManager.getApplication().startActivity(intent);
    }
}
