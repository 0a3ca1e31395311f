/*
 * A single entry in the input method's logo menu: it binds a MenuFunction to a display name, an
 * icon and an order code, and carries out that function when the user taps it. execute first
 * refuses while the AR emotion view is showing. It then highlights the item's slot in the
 * candidate bar when ConfigManager holds the function, drops the item's badge entry from
 * BearheadManager, resets imeState and branches on the function into popups, activity launches,
 * setting toggles or controller actions. Most branches close AppContext.popupContainer and record
 * events through coreSettings and StatisticsManager. isCheckable reads several of the same
 * coreSettings keys that execute clears, and equality depends on the function alone.
 */
package com.baidu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.meeting.ui.activity.NoteListActivity;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.ImeUserExperienceActivity;
import com.baidu.input_heisha.R;

/**
 * Shared global state is reached through AppContext (imeService, popupContainer, coreSettings,
 * morePopup), so every method here assumes the input service and its views already exist; only
 * some branches null-check them.
 */
public class FunctionMenuItem implements PopupMenuView.MenuItemListener, MenuEntry {
    /**
     * Returned by getDisplayName and used as the key for BearheadManager, both when execute
     * removes the badge entry and when isCheckable reads its status.
     */
    private String name;
    private MenuFunction function;
    /**
     * Either supplied by the bitmap constructor or filled in by getIcon from MenuFunctionHelper.
     */
    private Bitmap icon;
    /**
     * Set only by the code constructor and returned by getOrder; items built with the bitmap
     * constructor keep the default 0.
     */
    private short code;
    /**
     * Set true only by the bitmap constructor, which makes getIcon return the supplied bitmap
     * without a lookup; volatile so a value written on one thread is seen by another.
     */
    private volatile boolean iconLoaded = false;

    @Override
    public Object getIconObject() {
        return getIcon();
    }

    /**
     * Builds an item whose icon is known up front; no order code is set, so getOrder reports 0.
     */
    public FunctionMenuItem(MenuFunction func, String str, Bitmap icon) {
        this.function = func;
        this.name = str;
        this.icon = icon;
        this.iconLoaded = true;
    }

    /**
     * Builds an item with an order code but no icon; the bitmap is looked up from the function
     * when getIcon is first called.
     */
    public FunctionMenuItem(MenuFunction func, short code, String str) {
        this.code = code;
        this.function = func;
        this.name = str;
    }

    @Override
    public void execute() {
        SoftView softView = AppContext.imeService.softKeyboardView;
        // The AR guard comes before any badge, highlight or state change, so a refused tap leaves
        // everything as it was.
        if (softView != null && AppContext.imeService.softKeyboardView.isArEmotionShowing()) {
            HintPopup.showHintRes(R.string.aremotion_others_function_disable, false);
            return;
        }
        // unicodeIdx is a one-character string that is formatted into the simplified-Chinese hint
        // and the emoji-inversion close hint.
        char[] resId = new char[]{10060};
        String unicodeIdx = String.valueOf(resId);
        ImeService ims = AppContext.imeService;
        // The slot highlight runs only when the function is configured in the bar and the
        // candidate list exists.
        if (ConfigManager.getInstance().contains(function) && ims != null &&
                ims.candidateView != null && ims.candidateView.candidateList != null) {
            // The index comes from the function's code. With a column count of 5, index 2
            // highlights slot 2, while index 7 or -1 falls through to updateSelectedRect.
            int index = ConfigManager.getInstance().indexOf(
                    MenuFunctionCodes.getCode(function));
            if (index >= 0 && index < LogoMenuHelper.getColumnCount()) {
                if (ims != null && ims.candidateView != null) {
                    ims.candidateView.candidateList.setFacadeRectForSlot(index);
                }
            } else {
                ims.candidateView.candidateList.updateSelectedRect();
            }
        }
        // Uses the display name as its key, the same key isCheckable passes to getListStatus.
        BearheadManager.getInstance().removeFromLists(this.getDisplayName());

        // Resets imeState for every function that gets past the AR guard, before the per-function
        // branch runs.
        AppContext.imeService.imeState.reset();
        String str = null;
        switch (function) {
            case CLICK_INDEX_THEME:
                // The request is made with a null callback and the method then returns, so nothing
                // here resumes the action once permission is granted.
                if (!PermissionUtil.hasStoragePermission()) {
                    PermissionManager.getInstance().request(
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            2,
                            null
                    );
                    return;
                }
                // Special input types block skin install: the menu closes and a hint naming the
                // target is shown instead.
                if (ItemUtil.hasSpecialInputType()) {
                    AppContext.popupContainer.dismiss();
                    String skinString = ims.getResources().getString(R.string.intl_hint_target_zycj);
                    String showString = ims.getResources().getString(R.string.intl_hint_not_allow_install_skin, skinString);
                    HintPopup.showHint(showString, true);
                    return;
                }
                // checkDirs runs before AppContext.sdcardAvailable is read; the theme entry only
                // opens when that flag is true.
                SdcardUtil.checkDirs(ims);
                if (AppContext.sdcardAvailable) {
                    AppContext.coreSettings.recordEvent((short) 4);
                    StatisticsManager.getInstance().logClick(56);
                    PluginRegistry.get(InputStatLogger.class)
                            .writeByte((byte) 1, (byte) 1, (byte) 2);
                    // Preference slots 275 to 278 hold a pending skin selection: type, id, token
                    // package and card index.
                    Preferences pref = PrefsHolder.prefs;
                    if (pref != null) {
                        int skinType = pref.getInt(275, -1);
                        int skin = pref.getInt(276, -1);
                        String skinTokenPkg = pref.getString(277, null);
                        int cardIndex = pref.getInt(278, -1);

                        // All four slots must be set for the skin bundle route, for example type
                        // 1, id 12, a token and card 3 open the main tab at card 3; if any is
                        // unset the generic launch code 9 with "0" is used, and with no prefs
                        // neither launch happens.
                        if (skinType >= 0 && skin >= 0 && skinTokenPkg != null && cardIndex != -1) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("skin_type", skinType);
                            bundle.putInt("skin_id", skin);
                            bundle.putString("skin_token", skinTokenPkg);
                            ActivityLauncher.openMainTab(ims, 0, cardIndex, bundle);
                        } else {
                            ActivityLauncher.launchByCode(ims, (byte) 9, "0");
                        }
                    }
                    CandidateBar.resetScroll();
                    AppContext.popupContainer.dismiss();
                } else {
                    HintPopup.showHint(ims.getResources().getString(R.string.sdcard_removed), false);
                }

                // Runs whether or not the SD card was available, so the pending skin slots are
                // always cleared back to -1 and null and a later tap takes the generic route; keys
                // 1736 and 2894 are the ones isCheckable reads for the theme item.
                if (AppContext.coreSettings != null) {
                    AppContext.coreSettings.setFlag(1736, true);
                    AppContext.coreSettings.setFlag(2813, false);
                    AppContext.coreSettings.setValue(2894, 0);
                    Preferences pref = PrefsHolder.prefs;
                    if (pref != null) {
                        pref.putIntAt(275, -1);
                        pref.putIntAt(276, -1);
                        pref.putStringAt(277, null);
                        pref.putIntAt(278, -1);
                        pref.apply();
                    }
                }
                break;
            case CLICK_INDEX_EMOJI:
                // Badge slot 1 belongs to this item; it and flag 1709 are cleared only when a
                // count is pending.
                if (AppContext.menuBadgeCounts[1] > 0) {
                    AppContext.menuBadgeCounts[1] = 0;
                    AppContext.coreSettings.setFlag(1709, false);
                }
                AppContext.coreSettings.recordEvent((short) 108);
                // Keys 2783 and 2895 are the ones isCheckable reads for the emoji item, so
                // clearing them removes its checked state unless BearheadManager still reports
                // one.
                AppContext.coreSettings.resetFlag(2460);
                AppContext.coreSettings.setFlag(2783, false);
                AppContext.coreSettings.setValue(2895, 0);
                StatisticsManager.getInstance().logClick(134);
                ims.imeController.dispatchAction(7);
                AppContext.popupContainer.dismiss();
                break;
            case CLICK_INDEX_IM:
                AppContext.coreSettings.recordEvent((short) 8);
                PluginRegistry.get(InputStatLogger.class)
                        .writeByte((byte) 1, (byte) 1, (byte) 4);
                ActivityLauncher.launchByCode(ims, (byte) 34, null);
                // The input handler may be absent, in which case only the launch and the menu
                // close happen.
                if (ims.imeController.inputHandler != null) {
                    ims.imeController.inputHandler.handleInput((byte) 2, -1, 1);
                }
                CandidateBar.resetScroll();
                AppContext.popupContainer.dismiss();
                break;
            case CLICK_INDEX_CK:
                // Same permission gate as the theme entry: without storage permission a request is
                // made and the tap does nothing else.
                if (!PermissionUtil.hasStoragePermission()) {
                    PermissionManager.getInstance().request(
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            2,
                            null
                    );
                    return;
                }
                AppContext.coreSettings.recordEvent((short) 6);
                StatisticsManager.getInstance().logClick(110);
                PluginRegistry.get(InputStatLogger.class)
                        .writeByte((byte) 1, (byte) 1, (byte) 3);
                CandidateBar.resetScroll();
                AppContext.popupContainer.dismiss();
                ActivityLauncher.launchByCode(ims, (byte) 1, null);
                // Key 2896 is the value isCheckable reads for this item.
                AppContext.coreSettings.setValue(2896, 0);
                break;
            case CLICK_INDEX_SETTING:
                AppContext.coreSettings.recordEvent((short) 2);
                StatisticsManager.getInstance().logClick(54);
                PluginRegistry.get(InputStatLogger.class)
                        .writeByte((byte) 1, (byte) 1, (byte) 1);
                ActivityLauncher.launchByCode(ims, (byte) 2, null);
                CandidateBar.resetScroll();
                AppContext.popupContainer.dismiss();
                break;
            // Night and day share one branch; the skin reload decides the mode, and the hint text
            // is chosen afterwards.
            case CLICK_INDEX_NIGHTMODE:
            case CLICK_INDEX_DAYMODE:
                AppContext.coreSettings.recordEvent((short) 30);
                StatisticsManager.getInstance().logClick(114);
                CandidateBar.resetScroll();
                ims.reloadSkin((byte) 1);
                AppContext.coreSettings.markChanged(true);
                AppContext.popupContainer.dismiss();
                String moonHex = String.valueOf(new char[]{0xd83c, 0xdf19});
                String sunHex = String.valueOf(new char[]{0xd83c, 0xdf1e});
                // ImeSettings.nightMode is read after reloadSkin, so the hint reports whatever
                // value that call leaves, with moonHex or sunHex formatted in.
                String hint =
                        ImeSettings.nightMode ? String.format(ims.getString(
                                R.string.night_mode_on), moonHex) : String.format(
                                ims.getString(R.string.night_mode_off), sunHex);
                // In MM edit fields the new mode is also sent to the editor as a private command
                // whose action string is "1" for night and "0" for day.
                if (ims.isMmEdit()) {
                    String message = ImeSettings.nightMode ? String.valueOf(1) : String.valueOf(0);
                    InputConnection connection = ims.getCurrentInputConnection();
                    connection.performPrivateCommand(message, null);
                }
                HintPopup.showHint(hint, true);
                break;
            case CLICK_INDEX_ADJUSTHEIGHT:
                // In portrait with flag 70 set and the mode not 36 or 37, handler 21 (mini map crop) opens instead
                // of handler 15 (height). Float mode only closes the menu. Neither path records event 10.
                if (AppContext.isPortrait && AppContext.coreSettings.hasFlag(70) &&
                        AppContext.imeService.imeState.type != 37
                        && AppContext.imeService.imeState.type != 36) {
                    if (AppContext.popupContainer != null) {
                        AppContext.popupContainer.dismiss();
                        // Handler 21 is shown with 2515 set here. The delayed path in
                        // SINGLE/DOUBLE shows it with 2515 cleared.
                        AppContext.coreSettings.setFlag(2515, true);
                        AppContext.popupContainer.setPopupHandler((byte) 21);
                        AppContext.popupContainer.showAt(AppContext.imeService.getKeymapViewManager()
                                .getDefaultKeymapView());
                    }
                    break;
                } else if (ImeSettings.floatMode) {
                    AppContext.popupContainer.dismiss();
                    if (AppContext.isLayoutFlagOn()) {
                        EditorUtil.getInstance(ims).setSoftViewVisible(View.VISIBLE);
                    }
                    break;
                }
                // Reached only when neither branch above broke out: statistics are written, then
                // the menu is dismissed before handler 15 is set and shown over the default keymap
                // view.
                AppContext.coreSettings.recordEvent((short) 10);
                StatisticsManager.getInstance().logClick(112);
                PluginRegistry.get(InputStatLogger.class)
                        .writeByte((byte) 1, (byte) 1, (byte) 5);
                AppContext.popupContainer.dismiss();
                AppContext.popupContainer.setPopupHandler((byte) 15);
                AppContext.popupContainer.showAt(ims.getKeymapViewManager()
                        .getDefaultKeymapView());
                break;
            // Both entries flip ImeSettings.traditionalChinese instead of setting it from the
            // function; the function only picks the hint. For example, false becomes true, is
            // saved under preference key 37, and the traditional-open hint is shown.
            case CLICK_INDEX_TRADITIONAL:
            case CLICK_INDEX_SIMPLIFIED:
                char[] res = {0xd83d, 0xdc4c};
                String ID = String.valueOf(res);
                if (function == MenuFunction.CLICK_INDEX_TRADITIONAL) {
                    str = String.format(ims.getString(R.string.toast_menuicon_traditional_open), ID);
                } else if (function == MenuFunction.CLICK_INDEX_SIMPLIFIED) {
                    str = String.format(ims.getString(R.string.toast_menuicon_traditional_close), unicodeIdx);
                }
                // The candidate list flags are reset and the view redrawn before the conversion
                // setting changes, then resetSysState applies it.
                AppContext.imeService.candidateView.candidateList.resetFlags(false, false);
                AppContext.imeService.candidateView.invalidate();
                AppContext.coreSettings.recordEvent((short) 38);
                StatisticsManager.getInstance().logClick(120);
                ImeSettings.traditionalChinese = !ImeSettings.traditionalChinese;
                PrefsHolder.prefs.putBoolean(PreferenceKeys.getInstance().getKey(37),
                        ImeSettings.traditionalChinese).apply();
                ims.resetSysState();
                AppContext.popupContainer.dismiss();
                HintPopup.showHint(str, true);
                break;
            case CLICK_INDEX_SOUND:
                if (function == MenuFunction.CLICK_INDEX_SOUND) {
                    // Records event 40 and click 122, then replaces the menu with popup handler 55
                    // over the default keymap view.
                    AppContext.coreSettings.recordEvent((short) 40);
                    StatisticsManager.getInstance().logClick(122);
                    AppContext.popupContainer.dismiss();
                    AppContext.popupContainer.setPopupHandler((byte) 55);
                    AppContext.popupContainer.showAt(AppContext.imeService.getKeymapViewManager()
                            .getDefaultKeymapView());
                } else {
                    AppContext.coreSettings.recordEvent((short) 44);
                    StatisticsManager.getInstance().logClick(126);
                    AppContext.popupContainer.dismiss();
                    ims.imeController.applyFunction(this.function);
                }
                break;
            case CLICK_INDEX_VIBRATE:
                AppContext.coreSettings.recordEvent((short) 42);
                StatisticsManager.getInstance().logClick(124);
                AppContext.popupContainer.dismiss();
                // Passes the item's own function to the controller, which applies the vibrate
                // setting.
                ims.imeController.applyFunction(this.function);
                break;
            case CLICK_INDEX_KEYWRITE:
            case CLICK_INDEX_NO_KEYWRITE:
                // The handwriting panel (handler 27) opens only when the handwriting file is
                // present; otherwise KeyhandDialog is shown on the soft keyboard view.
                if (AppContext.hasHandWritingFile()) {
                    AppContext.popupContainer.dismiss();
                    AppContext.popupContainer.setPopupHandler((byte) 27);
                    AppContext.popupContainer.showAt(AppContext.imeService.getKeymapViewManager()
                            .getDefaultKeymapView());
                    StatisticsManager.getInstance().logClick(406);
                } else {
                    KeyhandDialog.show(AppContext.getApplication(),
                            AppContext.imeService.softKeyboardView);
                }
                break;
            case CLICK_INDEX_TOOL_MANAGER:
                SdcardUtil.checkDirs(ims);
                // errorResId stays 0 when there is no error; any positive id shows a hint and
                // returns with the menu still open.
                int errorResId = 0;
                if (!AppContext.sdcardAvailable) {
                    errorResId = R.string.mm_nosd;
                }
                if (errorResId > 0) {
                    HintPopup.showHint(ims.getString(errorResId), false);
                    return;
                }
                CandidateBar.resetScroll();
                AppContext.popupContainer.dismiss();
                ActivityLauncher.launchByCode(ims, (byte) 47, null);
                if (AppContext.coreSettings != null) {
                    AppContext.coreSettings.recordEvent((short) 370);
                }
                StatisticsManager.getInstance().logClick(128);
                if (AppContext.coreSettings != null) {
                    AppContext.coreSettings.setFlag(1713, true);
                }
                break;
            case CLICK_INDEX_PADMODE:
            case CLICK_INDEX_NON_PADMOD:
                // mPadMode is true only for CLICK_INDEX_NON_PADMOD; the same value goes to the
                // state model and to imeState and picks the open_pad_skin hint, while
                // CLICK_INDEX_PADMODE gives false and close_pad_skin.
                boolean mPadMode = function == MenuFunction.CLICK_INDEX_NON_PADMOD;
                AppContext.imeService.stateCollector.getStateModel().setPadState(mPadMode);
                CandidateBar.resetScroll();
                AppContext.imeService.imeState.setPadMode(mPadMode);
                // With the layout flag on, action 96 handles the change; otherwise the layout for
                // the current orientation is rebuilt from the default language and current layout
                // type.
                if (AppContext.isLayoutFlagOn()) {
                    AppContext.imeService.imeController.dispatchAction(96);
                } else {
                    LayoutRepository repository = ComponentRegistry.getInstance().getLayoutRepository(
                            AppContext.isPortrait);
                    InputLayout targetLayout = LocaleResolver.findSubTypeByCode(
                            repository.findInputType(SubtypeTreeBuilder.buildDefaultLanguage()),
                            LocaleResolver.typeToSubIndex(AppContext.imeService.imeState.currentLayoutType));
                    // If no matching subtype is found, no layout is applied, but the menu still
                    // closes and the hint still shows.
                    if (targetLayout != null) {
                        LayoutItem layoutItem = new LayoutItem(targetLayout, repository);
                        layoutItem.apply();
                    }
                }
                AppContext.popupContainer.dismiss();
                HintPopup.showHint(ims.getString(function == MenuFunction.CLICK_INDEX_NON_PADMOD
                        ? R.string.open_pad_skin : R.string.close_pad_skin), true);
                break;
            case CLICK_INDEX_EDITOR:
                // The editor, search and card-search entries only dispatch controller actions;
                // search and card search share action 82, and none of them dismisses the menu
                // here.
                ims.imeController.dispatchAction(83);
                break;
            case CLICK_INDEX_SEARCH:
                ims.imeController.dispatchAction(82);
                break;
            case CLICK_INDEX_CARD_SEARCH:
                ims.imeController.dispatchAction(82);
                break;
            case CLICK_INDEX_VOICE:
                // On ROMs without voice recognition a hint is shown and the branch ends, though
                // the closing normalization still runs.
                if (!RomUtil.supportsVoiceRecognition()) {
                    HintPopup.showHint(ims.getString(R.string.voice_rec_not_supported), false);
                    break;
                }
                NetworkHelper.init(ims);
                // On first run the consent screen opens with code 37 and argument "1", and voice
                // input starts only from onAgree; cancel does nothing. The listener is a static
                // field, so it replaces any listener set earlier.
                if (AppContext.isFirstRun()) {
                    ActivityLauncher.launchByCode(ims, (byte) 37, "1");
                    ImeUserExperienceActivity.consentListener = new ImeUserExperienceActivity.ConsentListener() {
                        @Override
                        public void onAgree(byte type) {
                            startVoiceInput();
                        }

                        @Override
                        public void onCancel(byte type) {
                        }
                    };
                } else {
                    startVoiceInput();
                }

                break;
            case CLICK_INDEX_EMOJI_INVER_OPEN:
            case CLICK_INDEX_EMOJI_INVER_CLOSE:

                // The open path shows a two-step confirmation in mode 0 as type 31 over the
                // inverse keymap view; the close path writes false to preference slot 224 directly
                // and shows a hint without a confirmation.
                if (AppContext.popupContainer != null && AppContext.popupContainer.isShowing()) {
                    AppContext.popupContainer.dismiss();
                }
                if (function == MenuFunction.CLICK_INDEX_EMOJI_INVER_OPEN) {
                    TwoStepConfirmView newPopupHandler = new TwoStepConfirmView(AppContext.popupContainer);
                    newPopupHandler.setMode(0);
                    AppContext.popupContainer.setPopupAndType(newPopupHandler, (byte) 31);
                    AppContext.popupContainer.showAt(AppContext.imeService.getKeymapViewManager().getInverseKeymapView());
                } else {
                    PrefsHolder.prefs.putBooleanAt(224, false).apply();

                    str = String.format(ims.getString(R.string.toast_menuicon_emoji_inver_close), unicodeIdx);
                    HintPopup.showHint(str, false);
                }

                break;
            case CLICK_INDEX_SUG:
                // A new AnchorPopupWindow replaces AppContext.morePopup, which onMenuStateChanged
                // later dismisses.
                AppContext.popupContainer.dismiss();
                AppContext.morePopup = new AnchorPopupWindow(PopupFactory.createView(ims, this));
                int[] pos = new int[2];
                // pos receives the keyboard's location; the popup is placed at its negation, so a
                // keyboard at (0, 1400) gives (0, -1400), and update then sizes it to screenWidth
                // by screenHeight.
                AppContext.getKeyboardLocation(pos);
                AppContext.morePopup.setClippingEnabled(false);
                AppContext.morePopup.setTouchable(true);
                AppContext.morePopup.showAtLocation(ims.softKeyboardView.getView(), Gravity.NO_GRAVITY,
                        -pos[0], -pos[1]);
                AppContext.morePopup.update(AppContext.screenWidth, AppContext.screenHeight);
                break;
            case CLICK_INDEX_HANDWRITE_MODE:

                AppContext.popupContainer.dismiss();
                KeymapPopupHelper.showKeymapPopup(ims.getApplicationContext());
                break;
            case CLICK_INDEX_FLOAT_MODE:
            case CLICK_INDEX_NOT_FLOAT_MODE:
                // Event codes depend on orientation and direction: portrait uses 538 or 540 with
                // clicks 58 or 60, and landscape uses 554 or 556 with no click log. Both
                // directions then toggle through action 96.
                if (AppContext.coreSettings != null) {
                    if (AppContext.isPortrait) {
                        if (function == MenuFunction.CLICK_INDEX_FLOAT_MODE) {
                            AppContext.coreSettings.recordEvent((short) 538);
                            StatisticsManager.getInstance().logClick(58);
                        } else {
                            AppContext.coreSettings.recordEvent((short) 540);
                            StatisticsManager.getInstance().logClick(60);
                        }
                    } else {
                        if (function == MenuFunction.CLICK_INDEX_FLOAT_MODE) {
                            AppContext.coreSettings.recordEvent((short) 554);
                        } else {
                            AppContext.coreSettings.recordEvent((short) 556);
                        }
                    }
                }
                if (AppContext.imeService.candidateView.candidateList != null) {
                    AppContext.imeService.candidateView.candidateList.resetFlags(false, false);
                }
                AppContext.popupContainer.dismiss();
                ims.imeController.dispatchAction(96);
                break;
            case CLICK_INDEX_SINGLE:
            case CLICK_INDEX_DOUBLE:
                // Single- and double-hand switching acts only in portrait; in landscape the branch
                // does nothing.
                if (AppContext.isPortrait) {
                    // Handwriting types 36 and 37 are refused with a hint unless the layout is
                    // busy.
                    if ((AppContext.imeService.imeState.type == 37
                            || AppContext.imeService.imeState.type == 36) && !AppContext.isLayoutBusy()) {
                        HintPopup.showHint(ims.getString(R.string.single_mode_not_support_in_handwrite), false);
                    } else {
                        if (AppContext.isLayoutFlagOn()) {
                            ims.imeController.dispatchAction(96);
                        }
                        // Flag 70 is toggled: when set it is cleared with event 34, and when clear
                        // it is set with event 36 and click 118.
                        if (AppContext.coreSettings.hasFlag(70)) {
                            AppContext.coreSettings.setFlag(70, false);
                            AppContext.coreSettings.recordEvent((short) 34);
                        } else {
                            AppContext.coreSettings.setFlag(70, true);
                            AppContext.coreSettings.recordEvent((short) 36);
                            StatisticsManager.getInstance().logClick(118);
                        }
                        ims.imeController.dispatchAction(112);
                        AppContext.popupContainer.dismiss();
                        // The delayed handler 21 popup appears only after flag 70 has just been
                        // set and only while 2507 is unset. The runnable sets 2507, so the first
                        // switch to single-hand mode shows it and later switches do not.
                        if (AppContext.coreSettings.hasFlag(2507) || !AppContext.coreSettings.hasFlag(70)) {
                            break;
                        } else {
                            // Handler() binds to the calling thread's looper, so this must run on
                            // a looper thread. The 200 ms delay lets action 112 and the dismiss
                            // take effect before handler 21 is shown.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AppContext.coreSettings.setFlag(2507, true);
                                                        AppContext.coreSettings.setFlag(2515, false);
                                                        AppContext.popupContainer.setPopupHandler((byte) 21);
                                                        AppContext.popupContainer.showAt(AppContext.imeService.getKeymapViewManager()
                                                                .getDefaultKeymapView());

                                                    }
                                                }
                                    , 200L);
                        }
                    }
                }
                break;
            case CLICK_INDEX_FONTSIZE:
                if (AppContext.popupContainer != null) {
                    if (AppContext.popupContainer.isShowing()) {
                        AppContext.popupContainer.dismiss();
                    }
                    // Any showing popup is dismissed first, then handler 43 is shown; nothing
                    // happens when popupContainer is null.
                    AppContext.popupContainer.setPopupHandler((byte) 43);
                    AppContext.popupContainer.showAt(AppContext.imeService.getKeymapViewManager()
                            .getDefaultKeymapView());
                }
                break;
            case CLICK_INDEX_FEEDBACK:
                ActivityLauncher.launchByCode(ims, (byte) 58, null);
                break;
            case CLICK_INDEX_SYN:
                ActivityLauncher.launchByCode(ims, (byte) 31, null);
                break;
            case CLICK_INDEX_INPUT_MANAGER:
            // Both input-manager entries share action 84.
            case CLICK_INDEX_INPUT_MANAGER_2:
                ims.imeController.dispatchAction(84);
                break;
            case CLICK_INDEX_CLOSE_LOGOMENU:
                if (AppContext.popupContainer != null)
                    AppContext.popupContainer.dismiss();
                break;
            case CLICK_INDEX_HIDE_SOFTVIEW:
                ims.imeController.dispatchAction(8);
                break;
            case CLICK_INDEX_GAME_KEYBOARD_OPEN:
            case CLICK_INDEX_GAME_KEYBOARD_CLOSE:
                if (AppContext.popupContainer != null && AppContext.popupContainer.isShowing()) {
                    AppContext.popupContainer.dismiss();
                }
                // refreshState runs before getActiveForCurrent so the check sees current data.
                GameKeyboardManager.getInstance().refreshState();
                if (GameKeyboardManager.getInstance().getActiveForCurrent()) {
                    // Close exits only from the game float or tiny-voice float candidate state,
                    // and open enters only from outside both; any other case, and an inactive game
                    // keyboard, shows the guide dialog instead.
                    if (function == MenuFunction.CLICK_INDEX_GAME_KEYBOARD_CLOSE) {
                        if (AppContext.imeService.getCurentState()
                                == AppContext.imeService.getGameFloatCandState() || AppContext.imeService.getCurentState()
                                == AppContext.imeService.getTinyVoiceFloatCandState()) {
                            GameKeyboardManager.getInstance().setKeyboardOpen(false);
                            AppContext.imeService.exitGameKeyBoard();
                        } else {
                            showPopup();
                        }
                    } else if (AppContext.imeService.getCurentState()
                            != AppContext.imeService.getGameFloatCandState() && AppContext.imeService.getCurentState() !=
                            AppContext.imeService.getTinyVoiceFloatCandState()) {
                        GameKeyboardManager.getInstance().setKeyboardOpen(true);
                        AppContext.imeService.enterGameKeyBoard();
                    } else {
                        showPopup();
                    }
                } else {
                    showPopup();
                }
                break;
            case CLICK_INDEX_HARMONY_CORPUS_OPEN:
            case CLICK_INDEX_HARMONY_CORPUS_CLOSE:
                // Click 696 is logged even when the corpus is unavailable; in that case nothing
                // changes and the menu is not dismissed.
                StatisticsManager.getInstance().logClick(696);
                if (!GameKeyboardManager.getInstance().isHarmonyCorpusAvailable()) {
                    break;
                }
                if (function == MenuFunction.CLICK_INDEX_HARMONY_CORPUS_OPEN) {
                    GameKeyboardManager.getInstance().setHarmonyCorpusEnabled(true);
                } else {
                    GameKeyboardManager.getInstance().setHarmonyCorpusEnabled(false);
                }
                if (AppContext.popupContainer != null && AppContext.popupContainer.isShowing()) {
                    AppContext.popupContainer.dismiss();
                }
                break;
            case CLICK_INDEX_GAME_KEYBOARD_CORPUS_OPEN:
            case CLICK_INDEX_GAME_KEYBOARD_CORPUS_CLOSE:
                // Any open corpus popup is closed first, so only one of the corpus popup and the
                // container popup is left showing.
                if(GameCorpusState.getCorpusPopup() != null  && GameCorpusState.getCorpusPopup().isShowing()){
                    GameCorpusState.getCorpusPopup().dismiss();
                }

                if (AppContext.popupContainer == null) {
                    break;
                }
                // Acts as a toggle: if the container is showing, the tap only closes it; otherwise
                // handler 51 opens and the soft view is hidden.
                if (AppContext.popupContainer.isShowing()) {
                    AppContext.popupContainer.dismiss();
                    break;
                }

                AppContext.popupContainer.setPopupHandler((byte) 51);
                AppContext.popupContainer.showAt(ims.getKeymapViewManager().getDefaultKeymapView());
                EditorUtil.getInstance(AppContext.getApplication()).setSoftViewVisible(View.INVISIBLE);
                break;
            case CLICK_INDEX_GAMEFLOATKEYBOARD_FLOATTINYVOICE_SWITCH:
                if (AppContext.popupContainer != null && AppContext.popupContainer.isShowing()) {
                    AppContext.popupContainer.dismiss();
                }
                if(GameCorpusState.getCorpusPopup() != null && GameCorpusState.getCorpusPopup().isShowing()){
                    GameCorpusState.getCorpusPopup().dismiss();
                }
                // Acts only when the state value is not 0: it switches to the float tiny-voice
                // candidate state, resets the value to 0 and calls update(true) whichever way the
                // sensitive-words check goes.
                if (GameKeyboardManager.getInstance().getStateValue() != 0) {
                    AppContext.imeService.switchToFloatTinyVoiceCandState();
                    GameKeyboardManager.getInstance().setStateValue(0);
                    if (GameKeyboardManager.getInstance().getSensitiveWordsEnabled()) {
                        EditorUtil.getInstance(AppContext.getApplication()).update(true);
                        break;
                    }
                    EditorUtil.getInstance(AppContext.getApplication()).update(true);
                }
                break;
            case CLICK_INDEX_LAZY:
                ims.imeController.dispatchAction(77);
                // Keys 2876 and 2897 are the ones isCheckable reads for this item.
                AppContext.coreSettings.setFlag(2876, false);
                AppContext.coreSettings.setFlag(2814, false);
                AppContext.coreSettings.setValue(2897, 0);
                break;
            case CLICK_INDEX_MEETING:
                // The first run goes through consent (code 37, argument "33") after closing any
                // open AppContext.dialog; the note list opens only from onAgree.
                if (AppContext.isFirstRun()){
                    if (AppContext.dialog != null){
                        AppContext.dialog.dismiss();
                    }
                    ActivityLauncher.launchByCode(AppContext.imeService, (byte) 37, "33");
                    ImeUserExperienceActivity.consentListener = new ImeUserExperienceActivity.ConsentListener() {
                        @Override
                        public void onAgree(byte type) {
                            openNoteList();
                        }

                        @Override
                        public void onCancel(byte type) {

                        }
                    };
                } else {
                    openNoteList();
                }
                break;
            case CLICK_INDEX_SMART_REPLY_OFF:
                // The first run needs consent (code 37, argument "38") before toggleSmartReply
                // runs; cancel leaves smart reply unchanged.
                if (AppContext.isFirstRun()){
                    ActivityLauncher.launchByCode(AppContext.imeService, (byte) 37, "38");
                    ImeUserExperienceActivity.consentListener = new ImeUserExperienceActivity.ConsentListener() {
                        @Override
                        public void onAgree(byte type) {
                            toggleSmartReply();
                        }

                        @Override
                        public void onCancel(byte type) {
                        }
                    };
                } else {
                    toggleSmartReply();
                }
                break;
            case CLICK_INDEX_SKY_WRITING:
                // The first matching reason wins, in the order float layout, mini map, landscape.
                // For example, landscape with the float flag on reports the float-mode reason, and
                // the toast returns before the closing normalization.
                int reason = 0;
                if(AppContext.isLayoutFlagOn()){
                    reason = R.string.menu_icon_name_floatmode;
                } else if(AppContext.isMiniMapEnabled()){
                    reason = R.string.single_hand_mode;
                } else if (!AppContext.isPortrait) {
                    reason = R.string.landscape;
                }

                if(reason != 0){
                    final String tip = String.format(ims.getString(
                            R.string.sky_writing_start_error),
                            ims.getString(reason));
                    ToastUtil.show(ims, tip, Toast.LENGTH_LONG);
                    return;
                }

                // After dismissing any popup it shows handler 24 over the default keymap view and
                // logs click 950.
                if (AppContext.popupContainer != null) {
                    if (AppContext.popupContainer.isShowing()) {
                        AppContext.popupContainer.dismiss();
                    }
                    // Handler 24 is the sky-writing host (ArContainerPopup); 55 is the sound panel.
                    AppContext.popupContainer.setPopupHandler((byte) 24);
                    AppContext.popupContainer.showAt(AppContext.imeService.getKeymapViewManager()
                            .getDefaultKeymapView());
                    StatisticsManager.getInstance().logClick(950);
                }
                break;
            case CLICK_INDEX_SMART_REPLY_ON:
                // Turns AI reply off, resets its state, redraws the candidates and shows the close
                // title.
                SmartReplyManager.getInstance().disableAiReply();
                SmartReplyManager.getInstance().resetState();
                AppContext.imeService.candidateView.invalidate();
                HintPopup.showHint(SmartReplySettings.getInstance().getCloseTitle(ims), true);
                break;
            case CLICK_INDEX_LOGOMENU_DIY:
                // Edit (drag) mode turns on only when the menu is not already in it and the current
                // handler is the logo menu (DraggablePanel). Otherwise the tap does nothing.
                if (!MenuBarManager.isDisplayModeOne()) {
                    ArrowPopupBase popupHandler = AppContext.popupContainer.getPopupHandler();
                    if (popupHandler instanceof DraggablePanel) {
                        ((DraggablePanel) popupHandler).setDragEnabled(true);
                        StatisticsManager.getInstance().logClick(362);
                    }
                }
                break;
            case CLICK_INDEX_LANGUAGE:
                // The language picker is handler 47; event 50144 is tagged "intl" when
                // isLayoutBusy is true and "cn_logo" otherwise.
                if (AppContext.popupContainer.isShowing()) {
                    AppContext.popupContainer.dismiss();
                }
                AppContext.popupContainer.setPopupHandler((byte) 47);
                AppContext.popupContainer.showAt(AppContext.imeService.getKeymapViewManager()
                        .getDefaultKeymapView());
                if (AppContext.isLayoutBusy()) {
                    StatManager.getInstance().logEvent(50144, "intl");
                } else {
                    StatManager.getInstance().logEvent(50144, "cn_logo");
                }

                break;
            case CLICK_INDEX_OCR:
                // The OCR and translate entries are passed to the controller as actions 126 and
                // 122.
                ims.imeController.dispatchAction(126);
                break;
            case CLICK_INDEX_TRANSLATE:
                ims.imeController.dispatchAction(122);
                break;
            default:
                break;
        }
        // Runs after every branch that breaks rather than returns; only configurable functions
        // renormalize ConfigManager.
        if (MenuFunction.isConfigurable(function)) {
            ConfigManager.getInstance().normalizeFunctions();
        }
    }
    /**
     * Logs click 750, hides the soft keyboard and then starts the note list.
     */
    private void openNoteList() {
        StatisticsManager.getInstance().logClick(750);
        if (AppContext.imeService != null) {
            AppContext.imeService.hideSoft(true);
        }
        Intent intent = new Intent(AppContext.imeService, NoteListActivity.class);
        // The activity is started from the application context rather than an Activity, which
        // Android allows only with FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getApplication().startActivity(intent);
    }

    /**
     * When AI is enabled, reply is switched on, listening starts, the candidates redraw and the
     * open title is shown; otherwise only the debug dialog appears.
     */
    private void toggleSmartReply() {
        if (SmartReplyManager.getInstance().isAiEnabled()) {
            SmartReplyManager.getInstance().setAiReplyOn();
            SmartReplyManager.getInstance().startListening();
            AppContext.imeService.candidateView.invalidate();
            HintPopup.showHint(SmartReplySettings.getInstance().getOpenTitle(AppContext.imeService), true);
        } else {
            SmartReplyManager.getInstance().showDebugDialog();
        }
    }

    /**
     * Shows a new GameGuideDialog anchored to the soft keyboard view; the game-keyboard branch
     * calls this whenever it cannot enter or exit.
     */
    private void showPopup() {
        GameGuideDialog showDialog = new GameGuideDialog();
        showDialog.show(AppContext.imeService.softKeyboardView.getView());
    }

    /**
     * Called directly or from a consent onAgree. The menu always closes, but input mode 1 and
     * action 72 are skipped when imeState.type is 40 or 53.
     */
    private void startVoiceInput() {
        AppContext.popupContainer.dismiss();
        if (AppContext.imeService.imeState.type != 40
                && AppContext.imeService.imeState.type != 53) {
            InputModeState.setMode(1);
            AppContext.imeService.imeController.dispatchAction(72);
            PluginRegistry
                    .get(InputStatLogger.class)
                    .writeByte((byte) 4, (byte) 1, (byte) 1);
        }
    }

    /**
     * With iconLoaded false, as for items from the code constructor, each call fetches the bitmap
     * from MenuFunctionHelper by function and stores it in icon.
     */
    public Bitmap getIcon() {
        if (!iconLoaded)
            icon = MenuFunctionHelper.getMenuIcon(function);

        return icon;
    }

    @Override
    public String getDisplayName() {
        return this.name;
    }

    @Override
    public MenuFunction getMenuFunction() {
        return function;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public Bitmap getIconBitmap() {
        return getIcon();
    }

    /**
     * Changing the function changes equals and hashCode, so an item must not be changed while it
     * sits in a hash-based collection.
     */
    public void setFunction(MenuFunction function) {
        this.function = function;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof FunctionMenuItem))
            return false;
        FunctionMenuItem fmi = (FunctionMenuItem) obj;
        return this.function == fmi.function;
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + function.hashCode();
        return hash;
    }

    @Override
    public short getOrder() {
        return code;
    }

    @Override
    public boolean isCheckable() {
        switch (function) {
            case CLICK_INDEX_THEME:
                if (AppContext.coreSettings.getFlagState(2894) == 1
                        || AppContext.coreSettings.getFlagState(2894) == 2
                        || !AppContext.coreSettings.hasFlag(1736)) {
                    return true;
                }
                break;
            case CLICK_INDEX_EMOJI:
                if (AppContext.coreSettings.getFlagState(2895) == 1
                        || AppContext.coreSettings.getFlagState(2895) == 2
                        || AppContext.coreSettings.hasFlag(2783)) {
                    return true;
                }
                break;
            case CLICK_INDEX_CK:
                if (AppContext.coreSettings.getFlagState(2896) == 1
                        || AppContext.coreSettings.getFlagState(2896) == 2
                        || AppContext.coreSettings.hasFlag(2162)) {
                    return true;
                }
                break;
            case CLICK_INDEX_LAZY:
                if (AppContext.coreSettings.getFlagState(2897) == 1
                        || AppContext.coreSettings.getFlagState(2897) == 2
                        || AppContext.coreSettings.hasFlag(2876)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return BearheadManager.getInstance().getListStatus(this.getDisplayName()) == 2
                || BearheadManager.getInstance().getListStatus(this.getDisplayName()) == 1;

    }

    @Override
    public void onMenuStateChanged(boolean isOnCandidateShow) {
        if (AppContext.morePopup != null) {
            AppContext.morePopup.dismiss();
        }

    }
}
