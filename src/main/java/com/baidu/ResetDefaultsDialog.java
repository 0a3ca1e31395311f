/*
 * Resets the keyboard's settings to defaults after the user confirms in an alert. On the positive
 * button, shouldFinish picks the typeface and then calls resetDefaultSettings. That method
 * restores core flags, rewrites a long list of preference keys, logs the account out and reloads
 * settings into the running input method. extractIptFile runs early in the reset; when its flag is
 * set, it copies a bundled asset into the cache and starts a DictImportTask on it. Every button
 * closes the dialog, since shouldFinish returns true.
 */
package com.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;

import java.io.FileOutputStream;

public final class ResetDefaultsDialog extends ProgressAlertTask
{
    /**
     * Kept for the font calls in shouldFinish; the reset itself uses the inherited context.
     */
    private Context mContext;

    /**
     * @param ctx the Context.
     */
    public ResetDefaultsDialog(Context ctx) {
        super(ctx);
        mContext = ctx;
        showAlert(ResourceStrings.infos[42], ResourceStrings.infos[86], null, R.string.bt_confirm,
                0, R.string.bt_cancel);
    }

    private final void resetDefaultSettings() {
        PreferenceStore prefs = PrefsHolder.preferences;
        // With no preference store nothing is reset, not even the core flags, and no toast is
        // shown.
        if (prefs == null) {
            return;
        }
        // Flags are reset before extractIptFile reads flag 1937, so the copy happens only if the
        // reset leaves that flag set.
        InputCoreManager.coreSettings.resetFlags();
        extractIptFile();
        // Flags 32 and 1839 are forced after the reset and before update(true), so the reset's
        // values for them do not reach that update.
        InputCoreManager.coreSettings.setFlag(32, false);
        InputCoreManager.coreSettings.setFlag(1839, true);
        InputCoreManager.coreSettings.update(true);
        InputCoreManager.darkThemeState = 2;
        ComponentRegistry.getInstance().reset();
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(16), false);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(38), true);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(39), true);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(41), true);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(40), true);
        // index is "0", and String.valueOf on a String returns the same text, so key 43 gets "0".
        String index = String.valueOf(0);
        prefs.putString(PreferenceKeys.getInstance().getKey(43),
                String.valueOf(index));
        prefs.putString(PreferenceKeys.getInstance().getKey(181), "2");
        prefs.putString(PreferenceKeys.getInstance().getKey(12), "1");
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(13), false);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(14), true);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(10), true);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(11), true);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(37), false);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(42), true);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(55), true);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(56), false);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(57), false);

        prefs.remove(PrefKeys.Keys.soundSchemeKey); // empty will use the default.
        prefs.remove(PrefKeys.Keys.vibrateSchemeKey);

        prefs.remove(PrefKeys.Keys.soundProgressKey);
        prefs.remove(PrefKeys.Keys.vibrateProgressKey);

        prefs.putBoolean(PrefKeys.Keys.soundSwitchKey, true);
        prefs.putBoolean(PrefKeys.Keys.vibrateSwitchKey, true);
        // Keys 152 to 154 are removed here; key 154 is written back as 3 further down when the
        // config is present and enabled.
        prefs.remove(PreferenceKeys.getInstance().getKey(152));
        prefs.remove(PreferenceKeys.getInstance().getKey(153));
        prefs.remove(PreferenceKeys.getInstance().getKey(154));
        prefs.putString(PreferenceKeys.getInstance().getKey(58), "0");
        prefs.putString(PreferenceKeys.getInstance().getKey(44), "1");
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(60), true);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(264), true);
        prefs.putBooleanAt(267, true);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(63), true);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(201), false);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(306), false);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(307), false);
        // Keys 202, 305 and 304 each get 0xFF, which is 255.
        prefs.putInt(PreferenceKeys.getInstance().getKey(202), 0xFF);
        prefs.putInt(PreferenceKeys.getInstance().getKey(305), 0xFF);
        prefs.putInt(PreferenceKeys.getInstance().getKey(304), 0xFF);
        prefs.putString(PreferenceKeys.getInstance().getKey(64), "1");
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(65), true);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(66), true);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(67), true);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(68), true);
        // Without a config, or with it disabled, key 154 stays removed.
        if (ConfigHolder.config != null && ConfigHolder.config.enabled) {
            prefs.putInt(PreferenceKeys.getInstance().getKey(154), 3);
        }
        prefs.putInt(PreferenceKeys.getInstance().getKey(70), 0);
        prefs.putInt(PreferenceKeys.getInstance().getKey(71), 0);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(72), false);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(73), false);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(74), true);
        // Key 75 is true only when no black skin is available.
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(75), !ThemeColors.isBlackSkinAvailable());
        prefs.removeAt(226);
        prefs.putInt(PreferenceKeys.getInstance().getKey(47), 2);
        prefs.putString(PreferenceKeys.getInstance().getKey(48), "0");
        prefs.putInt(PreferenceKeys.getInstance().getKey(49), 2);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(50), true);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(51), false);
        prefs.putInt(PreferenceKeys.getInstance().getKey(156), 2);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(53), false);
        prefs.putString(PreferenceKeys.getInstance().getKey(54), "2");
        // Key 46 is "0" when NEON is supported and "1" otherwise.
        prefs.putString(PreferenceKeys.getInstance().getKey(46), EmojiInitializer.isNeonSupported() ? "0" : "1");
        String largeFontsKey = PreferenceKeys.getInstance().getKey(45);
        EmojiInitializer.isNeonSupported();
        prefs.putString(largeFontsKey, "1");
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(83), false);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(106), true);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(108), true);

        // Key 87 is stored as the string "-1", not as an int.
        String val = String.valueOf(-1);
        prefs.putString(PreferenceKeys.getInstance().getKey(87), val);

        prefs.putBoolean(PreferenceKeys.getInstance().getKey(109), true);
        prefs.putBoolean("vibrate_case_follow_system", true);

        // Slide and clipboard settings are reset through their own components rather than through
        // keys here.
        SlideConfig.getInstance().resetPreferences();

        ClipStore.getInstance(context).resetSettings();

        prefs.putBoolean(PreferenceKeys.getInstance().getKey(192), true);

        prefs.putBoolean(PreferenceKeys.getInstance().getKey(203), true);

        SmartReplyManager.getInstance().disableAiReply();

        prefs.putBoolean(PreferenceKeys.getInstance().getKey(223), true);

        prefs.putBoolean(PreferenceKeys.getInstance().getKey(117), true);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(118), true);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(119), true);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(120), true);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(121), true);

        prefs.putString(PreferenceKeys.getInstance().getKey(125), "3");

        prefs.putBoolean(PreferenceKeys.getInstance().getKey(91), false);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(182), false);

        prefs.putString(PreferenceKeys.getInstance().getKey(134), "0");
        prefs.putInt(PreferenceKeys.getInstance().getKey(97), 0);
        prefs.putInt(PreferenceKeys.getInstance().getKey(297), 0);
        prefs.putInt(PreferenceKeys.getInstance().getKey(158), 0);
        prefs.putInt(PreferenceKeys.getInstance().getKey(157), -1);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(76), true);
        prefs.putInt(PreferenceKeys.getInstance().getKey(78), 2);
        prefs.putString(PreferenceKeys.getInstance().getKey(77), context.getString(R.string.label_def));
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(79), false);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(142), true);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(59), true);

        // A logged-in account is logged out as part of the reset; with no login this step does
        // nothing.
        if (AccountLocator.getInstance().isLogin()) {
            AccountLocator.getInstance().logout();
        }
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(163), true);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(164), true);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(165), false);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(209), true);
        prefs.putBoolean(PreferenceKeys.getInstance().getKey(258), true);
        prefs.putString(PreferenceKeys.getInstance().getKey(296), String.valueOf(2));
        // The first apply commits every key above; key 329 is written after it and is committed
        // only by the second apply.
        prefs.apply();
        prefs.putString(PreferenceKeys.getInstance().getKey(329), String.valueOf(0));
        prefs.apply();
        // The secondary store is a separate object and needs its own apply.
        PrefsHolder.secondaryPrefs.putBooleanAt(77, false).apply();
        // Settings are reloaded and the controller refreshed only after all writes and applies
        // above, with the controller refreshed last.
        InputCoreManager.settingsChanged = true;
        ColorPicker.invalidatePickedColors();
        Toast.makeText(context, R.string.reset_default_setting_successed, Toast.LENGTH_LONG)
                .show();
        ImeSettings.loadSettings(InputCoreManager.getAppContext(), true);
        ImeController.getInstance().refresh();
    }

    private void extractIptFile() {
        // Does nothing unless flag 1937 is set, and clears it before the copy, so a failed copy is
        // not retried on a later reset.
        if (!InputCoreManager.coreSettings.getFlag(1937)) {
            return;
        }

        InputCoreManager.coreSettings.setFlag(1937, false);
        byte[] buffer;
        try {
            Context context = InputCoreManager.getAppContext();
            // The asset name comes from entry 24 of iptFiles and is copied to the cache path of
            // the same name; a null buffer skips the write.
            buffer = AssetReader.readAsset(context, "ipt/" + ResourceStrings.iptFiles[24]);
            if (buffer != null) {
                FileOutputStream fos = new FileOutputStream(PathManager.getInstance()
                        .getPrivateCachePath(ResourceStrings.iptFiles[24]));
                StreamUtils.write(buffer, 0, buffer.length, fos);
            }
        } catch (Exception e) {
            // a failed copy is ignored; the import below runs anyway.
        }

        // The import starts even when the copy failed or the asset was missing, and reads whatever
        // file is at the cache path.
        new DictImportTask(this,
                           2,
                           9,
                           PathManager.getInstance().getPrivateCachePath(ResourceStrings.iptFiles[24]),
                           InputCoreManager.getAppContext()).start();
    }

    /**
     * @return true.
     */
    @Override
    protected boolean shouldFinish(int buttonId) {
        // Only the positive button applies fonts and the reset; any other button just closes.
        if (buttonId == DialogInterface.BUTTON_POSITIVE) {
            if (InputCoreManager.isTrialEnabled()) {
                // In trial mode the ACG font is loaded only when preference 220 holds a value
                // other than "acgfont"; null leaves fonts untouched.
                String toolbarFonts = PrefsHolder.preferences.getString(220, null);
                if (toolbarFonts != null && !toolbarFonts.equals("acgfont")) {
                    FontUtils.loadAcgFontFile(mContext);
                    FontUtils.syncFontOffsets();
                }
            } else {
                // Outside trial mode the default typeface is restored before the reset.
                FontUtils.useDefaultTypeface(mContext);
            }
            this.resetDefaultSettings();
        }
        return true;
    }
}
