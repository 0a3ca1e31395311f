/*
 * Decides whether a language, input-type or layout switch should be stopped and replaced by a
 * confirmation popup, based on the skin state, whether a game keyboard or black skin is active,
 * and trial mode. The check* methods all funnel into checkSkinSwitch. It builds a message from
 * string resources and hands it to showHintPopup together with a confirm action. The confirm
 * action usually calls startSkinCompatActivity with an action type of 1, 2 or 3.
 * switchInputLanguage is a separate fallback that rewrites the slot-0/slot-1 layout repository or
 * switches to the default language, and showMessageDialog shows a plain alert either normally or
 * attached to the IME window.
 */
package com.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.input.ImeSkinRecommendActivity;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.ime.international.util.ImeSkinCompatActivity;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.theme.ThemeInfo;
import com.baidu.input_heisha.R;

/**
 * Holds only static helpers that read shared state from InputCoreManager, ComponentRegistry and
 * the preference holders, so every method assumes InputCoreManager.imeService has been set.
 */
public class ItemUtil {
    /**
     * Returns 0 for a null theme or one that reports itself international-compatible. Otherwise it
     * returns the same 0/1/2 classification as getSkinCheckState: 1 when the current language is
     * not Chinese per SubtypeTreeBuilder, 2 when slot 0 or 1 holds a special input type, 0
     * otherwise.
     */
    public static int getSkinResetState(ThemeInfo t) {
        if (t == null) {
            return 0;
        } else if (t.isIntlCompatible() == true) {
            return 0;
        }
        Language selectedItem = ComponentRegistry.getInstance()
                .getCurrentLanguage();
        if (!SubtypeTreeBuilder.isChinese(selectedItem)) {
            return 1;
        }
        if (hasSpecialInputType()) {
            return 2;
        }
        return 0;
    }

    /**
     * The input type supplies its own language, and no layout is passed, so layout-specific
     * handling in checkSkinSwitch receives null.
     */
    public static boolean checkSubTypeSwitch(InputType type) {
        if (type == null) {
            return false;
        }
        if (checkSkinSwitch(type.getLanguage(), type, null)) {
            return true;
        }
        return false;
    }

    /**
     * Only the language is known here, so both subType and layout are null; isSpecialSubType(null)
     * is false, so only the non-Chinese branch can trigger.
     */
    public static boolean checkInputTypeSwitch(final Language language) {
        if (checkSkinSwitch(language, null, null)) {
            return true;
        }
        return false;
    }

    /**
     * A layout without an input type is rejected before checkSkinSwitch, because the language is
     * reached through the input type.
     */
    public static boolean checkLayoutSwitch(final InputLayout layout) {
        if (layout == null || layout.getInputType() == null) {
            return false;
        }
        if (checkSkinSwitch(layout.getInputType().getLanguage(),
                layout.getInputType(), layout)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true whenever a popup was requested, even if showHintPopup later returns early
     * because no popup container exists. False means no hint applies and the caller's switch may
     * proceed. Each branch builds its message from intl_hint_confirm_reset with three format
     * arguments (target, reason, action).
     */
    private static boolean checkSkinSwitch(final Language language, final InputType subType,
                                           final InputLayout layout) {
        if (language == null) {
            return false;
        }
        // In this first branch nothing happens unless trial mode is on; with trial off the method
        // falls through to return false.
        if (ThemeState.isSkinUnlocked()
                || GameKeyboardManager.getInstance().isGameKeyboardActive()
                || ThemeColors.isBlackSkin()) {
            if (InputCoreManager.isTrialEnabled()) {
                // While the skin recommend activity is showing, a popup with an empty confirm
                // action is shown, so confirming only closes the hint.
                if (ImeSkinRecommendActivity.isActivityShowing()) {
                    showHintPopup(
                            InputCoreManager.imeService.getResources().getString(
                                    R.string.can_not_load_ternationalization),
                            new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                    return true;
                }
                // Action type 2 is used for both cases in this branch, and the layout is always
                // dropped (null) from the launch.
                if (!SubtypeTreeBuilder.isChinese(language)) {
                    Resources resources = InputCoreManager.imeService.getResources();
                    String displayName = ComponentRegistry.getInstance()
                            .getLanguageDisplayName(language);
                    String reason = resources.getString(R.string.intl_hint_reason_acg);
                    String action = resources.getString(R.string.intl_hint_action_classic);
                    showHintPopup(resources.getString(R.string.intl_hint_confirm_reset, displayName, reason, action), new Runnable() {
                        @Override
                        public void run() {
                            startSkinCompatActivity(language, subType, null, 2);
                        }
                    });
                    return true;
                } else if (isSpecialSubType(subType)) {
                    Resources resources = InputCoreManager.imeService.getResources();
                    String target = resources.getString(R.string.intl_hint_target_zycj);
                    String reason = resources.getString(R.string.intl_hint_reason_acg);
                    String action = resources.getString(R.string.intl_hint_action_classic);
                    showHintPopup(resources.getString(R.string.intl_hint_confirm_reset, target, reason, action), new Runnable() {
                        @Override
                        public void run() {
                            startSkinCompatActivity(language, subType, null, 2);
                        }
                    });
                    return true;
                }
            }
        } else {
            // Trial mode is read once here so both sub-branches below use the same value even if
            // it changes during the popup setup.
            boolean trialEnabled = InputCoreManager.isTrialEnabled();
            if (!SubtypeTreeBuilder.isChinese(language)) {
                Resources resources = InputCoreManager.imeService.getResources();
                String displayName = ComponentRegistry.getInstance()
                        .getLanguageDisplayName(language);
                String target = displayName;
                String reason = resources.getString(R.string.intl_hint_reason_skin);
                String action = resources.getString(R.string.intl_hint_action_def);
                // The recommend-activity case is checked after the strings are built but before
                // any launch action, and returns with a no-op popup.
                if (ImeSkinRecommendActivity.isActivityShowing()
                        && !ThemeState.isSkinUnlocked()) {
                    showHintPopup(
                            resources.getString(R.string.can_not_load_ternationalization),
                            new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                    return true;
                }
                // With trial on, the reason gets the ACG reason appended after a separator, the
                // action text is replaced, and confirmation launches with action type 3; without
                // trial, action type 1 is used. Both keep the layout argument.
                if (trialEnabled) {
                    reason = reason
                            + resources
                            .getString(R.string.intl_hint_seprator)
                            + resources
                            .getString(R.string.intl_hint_reason_acg);
                    action = resources
                            .getString(R.string.intl_hint_reason_def_state);
                    showHintPopup(
                            resources.getString(
                                    R.string.intl_hint_confirm_reset,
                                    target, reason, action),
                            new Runnable() {
                                @Override
                                public void run() {
                                    startSkinCompatActivity(
                                            language, subType, layout,
                                            3);
                                }
                            });
                } else {
                    showHintPopup(
                            resources.getString(
                                    R.string.intl_hint_confirm_reset,
                                    target, reason, action),
                            new Runnable() {
                                @Override
                                public void run() {
                                    startSkinCompatActivity(language, subType, layout,
                                            1);
                                }
                            });
                }
                return true;
            } else if (isSpecialSubType(subType)) {
                Resources resources = InputCoreManager.imeService
                        .getResources();
                String target = resources
                        .getString(R.string.intl_hint_target_zycj);
                String reason = resources
                        .getString(R.string.intl_hint_reason_skin);
                String action = resources
                        .getString(R.string.intl_hint_action_def);
                if (ImeSkinRecommendActivity.isActivityShowing()
                        && !ThemeState.isSkinUnlocked()) {
                    showHintPopup(
                            resources.getString(R.string.can_not_load_ternationalization),
                            new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                    return true;
                }
                // Unlike the non-Chinese case, the action text here is extended rather than
                // replaced, and the layout passed on confirmation is always null.
                if (trialEnabled) {
                    reason = reason
                            + resources
                            .getString(R.string.intl_hint_seprator)
                            + resources
                            .getString(R.string.intl_hint_reason_acg);
                    action = action
                            + resources
                            .getString(R.string.intl_hint_seprator)
                            + resources
                            .getString(R.string.intl_hint_action_classic);
                    showHintPopup(
                            resources.getString(
                                    R.string.intl_hint_confirm_reset,
                                    target, reason, action),
                            new Runnable() {
                                @Override
                                public void run() {
                                    startSkinCompatActivity(
                                            language, subType,
                                            null,
                                            3);
                                }
                            });
                } else {

                    showHintPopup(
                            resources.getString(
                                    R.string.intl_hint_confirm_reset,
                                    target, reason, action),
                            new Runnable() {
                                @Override
                                public void run() {
                                    startSkinCompatActivity(language, subType, null,
                                            1);
                                }
                            });
                }
                return true;
            }
        }
        // Reached when no branch matched, including a Chinese language with a non-special subtype.
        return false;
    }

    /**
     * Same classification as getSkinResetState but without the theme checks. For example, a
     * Chinese language with slot 1 holding a special type gives 2.
     */
    public static int getSkinCheckState() {
        Language selectedItem = ComponentRegistry.getInstance()
                .getCurrentLanguage();
        if (!SubtypeTreeBuilder.isChinese(selectedItem)) {
            return 1;
        }
        if (hasSpecialInputType()) {
            return 2;
        }
        return 0;
    }

    /**
     * Looks at only the first two slots of the repository for the current orientation; a null slot
     * counts as not special.
     */
    public static boolean hasSpecialInputType() {
        LayoutRepository repository = ComponentRegistry.getInstance()
                .getLayoutRepository(InputCoreManager.isPortrait);
        InputType subType1 = repository.getInputTypeAt(0);
        InputType subType2 = repository.getInputTypeAt(1);
        return isSpecialSubType(subType1) || isSpecialSubType(subType2);
    }

    /**
     * Matches the two type codes that indexToType returns for indexes 6 and 7.
     */
    private static boolean isSpecialSubType(InputType subType) {
        if (subType == null) {
            return false;
        }
        if (subType.getType() == 34013184
                || subType.getType() == 34078720) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing when there is no popup container. A showing popup is dismissed immediately, but
     * the new hint view is built and shown later on the main looper. Because of that, the dismiss
     * and the show never happen in the same call.
     */
    private static void showHintPopup(final String msg,
                                      final Runnable action) {
        if (InputCoreManager.popupContainer == null) {
            return;
        }
        if (InputCoreManager.popupContainer.isShowing()) {
            InputCoreManager.popupContainer.dismiss();
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                SkinCompatHintView hintView = new SkinCompatHintView(
                        InputCoreManager.popupContainer);
                hintView.setConfirmAction(action);
                hintView.setContentText(msg);
                InputCoreManager.popupContainer.setPopupHandler(hintView);
                // The anchor view depends on isLayoutFlagOn: the soft keyboard view when set,
                // otherwise the keymap view.
                InputCoreManager.popupContainer.showAt(InputCoreManager.isLayoutFlagOn() ? InputCoreManager.imeService.softKeyboardView.getView()
                        : InputCoreManager.imeService.getKeymapViewManager()
                        .getKeymapView());
            }
        });
    }

    /**
     * A null language makes this a no-op. Otherwise, in trial mode the input settings are reset
     * before the keyboard is hidden and ImeSkinCompatActivity is launched with the action type and
     * locale extras.
     */
    public static void startSkinCompatActivity(final Language language,
                                               final InputType subType, final InputLayout layout, int actionType) {
        if (language == null) {
            return;
        }
        if (InputCoreManager.isTrialEnabled()) {
            resetInputSettings();
        }
        InputCoreManager.imeService.hideSoft(true);
        final Intent intent = new Intent();
        intent.setClass(InputCoreManager.imeService,
                ImeSkinCompatActivity.class);
        // CLEAR_TASK is only added when RomUtil.CM() is true; NEW_TASK is added on every launch.
        if (RomUtil.CM()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key", 48424);
        intent.putExtra("action_type", actionType);
        // The language locale is always sent; the input-type locale and layout name are added only
        // when those arguments are non-null.
        intent.putExtra("language_locale", language.getLocale());
        if (subType != null) {
            intent.putExtra("input_type_locale", subType.getLocale());
        }
        if (layout != null) {
            intent.putExtra("layout_name", layout.getName());
        }
        // The launch goes through ActivityLauncher.startIntentSafely with a byte tag rather than
        // calling startActivity directly.
        ActivityLauncher.startIntentSafely(InputCoreManager.imeService, intent,
                (byte) 92);
    }

    /**
     * Writes 0 under preference key 218 and applies it before resetting the controller and
     * refreshing sound and vibration levels.
     */
    private static void resetInputSettings() {
        PreferenceStore prefs = PrefsHolder.prefs;
        prefs.putInt(PreferenceKeys.getInstance().getKey(218), 0);
        prefs.apply();
        ImeController.getInstance().reset();
        SoundHelper.resolveVolumeLevelAlt();
        SoundHelper.refreshVibrateLevel();
        // coreSettings is created lazily here because the flag check below dereferences it.
        if (InputCoreManager.coreSettings == null) {
            InputCoreManager.coreSettings = OptionStore.getInstance();
        }
        // The default typeface and font offsets are restored only when option flag 2811 is off.
        if (!InputCoreManager.coreSettings.getFlag(2811)) {
            FontUtils.useDefaultTypeface(InputCoreManager.getApplication());
            FontUtils.syncFontOffsets();
        }
    }

    /**
     * Returns false, leaving everything unchanged, when the skin registry is enabled outside trial
     * mode, a game keyboard is active, or the black skin is on.
     */
    public static boolean switchInputLanguage() {
        boolean trialEnabled = InputCoreManager.isTrialEnabled();
        if ((SkinManager.getSkinRegistry().isEnabled()
                && !trialEnabled)
                || GameKeyboardManager.getInstance().isGameKeyboardActive()
                || ThemeColors.isBlackSkin()) {
            return false;
        }

        // When the layout is not busy and a special type occupies slot 0 or 1, it forces
        // pinyin/English into those slots and persists them. When the layout is busy, it instead
        // switches the subtype to the default language.
        if (!InputCoreManager.isLayoutBusy()) {
            if (!hasSpecialInputType()) {
                return false;
            }
            String msg = InputCoreManager.imeService.getResources().getString(
                    R.string.intl_hint_switch_pyen);
            ToastUtil.show(InputCoreManager.imeService, msg, Toast.LENGTH_SHORT);
            LayoutRepository repository = ComponentRegistry.getInstance()
                    .getLayoutRepository(InputCoreManager.isPortrait);
            repository.setNameAt(0, "拼音");
            repository.setNameAt(1, "英文");
            KeyboardSwitchState.refreshKeyboardConfig();

            // Portrait writes keys 49/51 and landscape 48/50, each pair set to 32 and 33. These
            // are the same key pairs saveLanguageSettings in LocaleResolver uses.
            PreferenceStore layoutPreference = PrefsHolder.layoutPrefs;
            if (InputCoreManager.isPortrait) {
                layoutPreference.putIntAt(49, 32);
                layoutPreference.putIntAt(51, 33);
            } else {
                layoutPreference.putIntAt(48, 32);
                layoutPreference.putIntAt(50, 33);
            }
            // Picks the input type for index 0 (indexToType(0)) and its layout whose
            // typeToSubIndex is 1. The input type is added to the repository only if absent, so
            // repeated calls do not duplicate it.
            Language language = SubtypeTreeBuilder.buildDefaultLanguage();
            InputType subType = LocaleResolver.findInputTypeByCode(language,
                    (byte) 0);
            InputLayout subSubType = LocaleResolver.findSubTypeByCode(subType,
                    (byte) 1);
            if (!repository.containsInputType(subSubType.getInputType())) {
                repository.addInputType(subSubType.getInputType());
            }
            repository.setDefault(subSubType.getInputType());
            repository.putLayout(subSubType.getInputType(), subSubType);
            repository.save();
            InputCoreManager.imeService.imeState
                    .setType((byte) 33);
            // The old inputLang is captured before it is overwritten, because checkNeedReloadSkin
            // compares the old and new values.
            byte oldInputLang = InputCoreManager.imeService.imeState.inputLang;
            InputCoreManager.imeService.imeState.inputLang = 1;
            InputCoreManager.imeService.checkNeedReloadSkin(oldInputLang,
                    InputCoreManager.imeService.imeState.inputLang);
            InputCoreManager.imeService.imeState.rememberType();
            return true;
        }
        // The toast names the language being left, read before setSubtype switches to the default
        // language.
        Language selectedLanguage = ComponentRegistry.getInstance()
                .getCurrentLanguage();
        String sLanguageDisplayName = ComponentRegistry.getInstance()
                .getLanguageDisplayName(selectedLanguage);
        String msg = sLanguageDisplayName
                + InputCoreManager.imeService.getResources().getString(
                R.string.intl_hint_switch_cn);
        ToastUtil.show(InputCoreManager.imeService, msg, Toast.LENGTH_SHORT);
        Language language = SubtypeTreeBuilder.buildDefaultLanguage();
        InputControllers.getControllerFor(language).setSubtype(language, false);
        return true;
    }

    /**
     * Any exception while building or showing is caught and ignored, in which case no dialog
     * appears.
     */
    public static void showMessageDialog(final Context context, final String message,
                                         boolean parentIsPopup) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    InputCoreManager.wrapContext(context));
            builder.setTitle(R.string.app_name);
            builder.setMessage(message);
            builder.setIcon(R.drawable.noti);
            builder.setNeutralButton(R.string.bt_confirm, null);
            // A normal dialog is created and shown. Otherwise the dialog is kept in
            // InputCoreManager.themeDialog and attached to the IME window's token as an
            // attached-dialog type, so it displays over the input window.
            if (!parentIsPopup) {
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                InputCoreManager.themeDialog = builder.create();
                InputCoreManager.themeDialog.setCanceledOnTouchOutside(true);
                Window window = InputCoreManager.themeDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.token = InputCoreManager.imeService.getWindow().getWindow().getDecorView().getWindowToken();
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                window.setAttributes(lp);
                FontUtils.showDialog(InputCoreManager.themeDialog);
            }
        } catch (Exception e) {

        }
    }
}
