/*
 * Decides whether settings entries are shown or enabled, and builds their title, description and
 * value text, all keyed by numeric ids and driven by login state, AppContext.biWordInstalled and
 * stored preferences. checkAllConditions maps condition names to key ids and requires
 * checkKeyCondition to pass for every one. isEnable and checkConfigValue gate an entry on storage,
 * core settings or login state. getValueByCondition uses getDescriptionText when it gives text;
 * otherwise it maps the stored setting to display text through parallel key and value lists
 * separated by "<--#->". Ids that no switch handles get the defaults: true for the checks and null
 * for the texts.
 */
package com.baidu;

import android.content.res.Configuration;
import android.text.TextUtils;

import com.baidu.input_heisha.R;

public class FeatureFlags {

    /**
     * Key ids not listed here pass. 185 needs a handwriting file, 62 never passes, 3 needs a
     * keyboard type other than KEYBOARD_NOKEYS, 50 passes only on tablets and 51 only on
     * non-tablets.
     */
    public static boolean checkKeyCondition(int keyId) {
        boolean mayAdd = true;
        switch (keyId) {
            case 185:
                mayAdd = AppContext.hasHandWritingFile();
                break;
            case 62:
                mayAdd = false;
                break;
            case 3:
                mayAdd = AppContext.getAppContext().getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
                break;

            case 50:
                mayAdd = EmojiInitializer.isTablet();
                break;
            case 51:
                //手机上显示
                mayAdd = !EmojiInitializer.isTablet();
                break;
            default:
                break;
        }
        return mayAdd;
    }

    public static boolean checkAllConditions(String[] conditions) {
        boolean mayAdd = true;

        if (conditions == null || conditions.length == 0) {//不带条件默认显示
            return mayAdd;
        }

        for (String condition : conditions) {
            int keyId = SettingsPreferenceController.getKeyId(condition);

            //逐个检查,遇到一个不符合,则终止添加,返回false
            mayAdd = checkKeyCondition(keyId);
            if (mayAdd == false) {
                return false;
            }
        }

        return mayAdd;
    }

    /**
     * The storage-related ids need both AppContext.storageAvailable and storage permission. Id 97
     * reads AppContext.coreSettings without a null check, so that field must already be set.
     */
    public static boolean isEnable(int keyId) {
        boolean isEnable = true;

        switch (keyId) {
            case 99:
            case 100:
            case 101:
            case 94:
            case 95:
            case 96:
            case 98:
            case 102:
                isEnable = AppContext.storageAvailable && PermissionUtil.hasStoragePermission();
                break;
            case 97:
                if (!AppContext.coreSettings.isTypeEnabled(3)) {
                    isEnable = false;
                }
                break;
            default:
                isEnable = true;
                break;
        }

        return isEnable;
    }

    /**
     * An empty configValue always allows the entry. For key 0 the value must be "1" when logged in
     * and "0" when not, and key 80 works the same way against biWordInstalled. For example, logged
     * in with "0" gives false.
     */
    public static boolean checkConfigValue(int keyId, String configValue) {
        boolean generate = true;

        if (TextUtils.isEmpty(configValue)) {
            return generate;
        }

        switch (keyId) {
            case 0:
                boolean login = RequestManager.getInstance().isLogin();
                if (login) {
                    generate = configValue.equals("1");
                } else {
                    generate = configValue.equals("0");
                }
                break;
            case 80:
                if (AppContext.biWordInstalled) {
                    generate = configValue.equals("1");
                } else {
                    generate = configValue.equals("0");
                }
                break;
        }
        return generate;

    }

    public static String getTitleText(int keyId) {
        String title = null;

        switch (keyId) {
            case 0:
                // Key 0 uses CloudStrings.infos entries 64 and 65 for title and description when
                // logged in, and 66 and 67 when not.
                int infoIndex = RequestManager.getInstance().isLogin() ? 64 : 66;
                title = CloudStrings.infos[infoIndex];
                break;
            case 80:
                int id = AppContext.biWordInstalled ? R.string.ciku_curr_biword : R.string.ciku_install_biword;
                title = AppContext.getAppContext().getString(id);
                break;

            default:
                break;
        }

        return title;
    }

    public static String getDescriptionText(int keyId) {
        String description = null;
        String username = null;
        switch (keyId) {
            case 0:
                int infoIndex;
                if (RequestManager.getInstance().isLogin()) {
                    infoIndex = 65;
                    username = RequestManager.getInstance().getUsername();
                } else {
                    infoIndex = 67;
                }
                // The username is appended after " : " only when logged in and non-empty. Key 0
                // returns here instead of breaking.
                if (username != null && !username.equals("")) {
                    return CloudStrings.infos[infoIndex] + " : " + username;
                } else {
                    return CloudStrings.infos[infoIndex];
                }
            case 80:
                if (AppContext.biWordInstalled) {
                    description = AppContext.getAppContext().getString(R.string.ciku_biword_ver) +
                            AppContext.inputCore.PlGetGramVersion();
                } else {
                    description = AppContext.getAppContext().getString(R.string.ciku_biword_tell);
                }
                break;
            case 89:
                // Text is given only while quick access is disabled. Otherwise the result is null,
                // so getValueByCondition falls through to the stored value.
                if (!QuickAccessManager.getInstance().isEnabled()) {
                    description = AppContext.getAppContext().getString(R.string.front_quick_access);
                }
                break;
            case 218:
                // Reads the stored user mode, which is 0 when it has not been set.
                int value = PrefsHolder.settings.getInt(218, 0);
                if (value == 0) {
                    description = AppContext.getAppContext().getString(R.string.usermode_classic);
                } else if (value == 1) {
                    description = AppContext.getAppContext().getString(R.string.usermode_acg);
                } else if (!QuickAccessManager.getInstance().isEnabled()) {
                    // any other user mode falls back to the quick access text
                    description = AppContext.getAppContext().getString(R.string.front_quick_access);
                }
                break;
            default:
                break;
        }

        return description;
    }

    /**
     * The checks run in order: a no-value type gives null, a non-empty description wins, an empty
     * valuesStr gives null, and a valuesStr without the separator is returned whole.
     */
    public static String getValueByCondition(int index, String valuesStr, String keysStr,
                                             String defaultValue, String type) {

        if (ValueTypeChecker.isNoValueType(type)) {
            return null;
        }

        String result = getDescriptionText(index);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }

        if (TextUtils.isEmpty(valuesStr)) {
            return null;
        }

        int valueIndex = valuesStr.indexOf("<--#->");
        if (valueIndex == -1) {
            return valuesStr;
        }

        if (TextUtils.isEmpty(keysStr)) {
            return null;
        }

        String[] valueGroup = valuesStr.split("<--#->");
        String[] keyGroup = keysStr.split("<--#->");
        // Keys and values are parallel lists, so differing counts give null.
        if (valueGroup.length != keyGroup.length) {
            return null;
        }
        String sValue = null;
        // The current setting is turned into a key string. Booleans become "1" or "0", with an
        // empty default treated as "0". Strings are read as stored, except that index 1000 is
        // always "". Other types come from getFallbackValue.
        if (ValueTypeChecker.isBooleanType(type)) {
            if (TextUtils.isEmpty(defaultValue)) {
                defaultValue = "0";
            }
            boolean value = PrefsHolder.settings.getBoolean(index, defaultValue.equals("1"));
            sValue = value ? "1" : "0";
        } else if (ValueTypeChecker.isStringType(type)) {
            if (TextUtils.isEmpty(defaultValue)) {
                defaultValue = "";
            }
            if (index != 1000) {
                sValue = PrefsHolder.settings.getString(index, defaultValue);
            } else {
                sValue = "";
            }
        } else {
            sValue = getFallbackValue(index);
        }
        // Returns the value at the position of the first matching key; an empty sValue or no match
        // gives null. For example, values "Off<--#->On", keys "0<--#->1" and a true boolean
        // setting give "1", position 1, so "On".
        if (!TextUtils.isEmpty(sValue)) {
            for (int i = 0; i < keyGroup.length; i++) {
                if (sValue.equals(keyGroup[i])) {
                    if (i < valueGroup.length) {
                        return valueGroup[i];

                    }
                }
            }
        }
        return null;
    }

    public static String getFallbackValue(int index) {
        String value = null;
        return value;
    }
}
