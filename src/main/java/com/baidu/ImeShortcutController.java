/*
 * Decides when one-time guide popups appear while typing, and which menu popup to open for the
 * current editor. Key events enter through dispatchKey. It first asks shouldHandleKey whether the
 * popup id's bit in setting 2100 is still clear, then routes by id to press counting, a
 * pending-key sequence, space-hold tracking or a swipe counter. showPopup displays the guide and
 * sets that id's bit through markPopupShown, so each id passes the gate only until it has been
 * shown. getPopupType checks many conditions in a fixed priority and returns the first matching
 * popup code, while triggerMenuPopup maps inputState.editorCategory to a popup handler id and
 * shows it at the keymap anchor view.
 */
package com.baidu;

import android.view.inputmethod.EditorInfo;

import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

public final class ImeShortcutController {
    /**
     * Set while events for id 2 arrive with a positive keyCode; the next non-positive one may show
     * popup 2 and then clears it, and isPopupAllowed(2) returns its current value.
     */
    private boolean spaceHeld;
    /**
     * Becomes true once pressCount reaches 5; the next non-counting key under id 0 then shows
     * popup 0.
     */
    private boolean longPressReady;
    private int pressCount;
    /**
     * Cached text of the string resource that checkHintText compares against the editor's hint; it
     * is loaded the first time it is needed.
     */
    private String hintText;
    /**
     * Progress through the swipe sequence for id 5, kept between 0 and 4 by incrementSwipe; its
     * parity decides which key isSwipeKey expects next.
     */
    private byte swipeCount;
    /**
     * Key code that is waiting for a follow-up in onKeyUp, or -1 when none is waiting.
     */
    private int pendingKey;
    private ImeService ime;
    private ComposingHelper inputState;

    public ImeShortcutController(ImeService ime) {
        // These calls run before ime and inputState are assigned; maybeShowPopup(false) stops at
        // the flag and never reaches isPopupAllowed, which reads both fields.
        this.resetPress();
        this.pendingKey = -1;
        this.maybeShowPopup(false);
        this.ime = ime;
        this.inputState = ime.imeFlags;
    }

    /**
     * With flag 4 on, each call adds one press and the fifth call, when pressCount reaches 5, sets
     * longPressReady. isPopupAllowed(0) always returns true, so only the flag decides; with the
     * flag off the count is cleared.
     */
    public final void trackLongPress() {
        if(AppContext.flagBoolArray[4] && this.isPopupAllowed(((byte)0))) {
            ++this.pressCount;
            if(this.pressCount < 5) {
                return;
            }

            this.longPressReady = true;
            return;
        }

        this.resetPress();
    }

    public final void resetPress() {
        this.longPressReady = false;
        this.pressCount = 0;
    }

    /**
     * Follows a key sequence only while flag 4 is off. keyCode 6 arms pendingKey if popup 1 is
     * allowed, and a later keyCode 4 shows popup 1. Codes 36, 38 and 39 keep the sequence armed,
     * while any other code, or flag 4 being on, clears it. Example: 6, then 38, then 4 shows the
     * popup; 6 followed by 20 clears it.
     */
    public final void onKeyUp(int keyCode) {
        if(!AppContext.flagBoolArray[4]) {
            // A repeat of the armed code is dropped first, so a second 6 passes the next check and
            // simply re-arms the sequence.
            if(this.pendingKey == keyCode) {
                this.pendingKey = -1;
            }

            if(this.pendingKey == -1 && keyCode == 6 && this.isPopupAllowed(((byte)1))) {
                this.pendingKey = keyCode;
                return;
            }

            if(this.pendingKey != -1) {
                if(keyCode == 4) {
                    this.pendingKey = -1;
                    this.showPopup(((byte)1));
                    return;
                }

                if(keyCode != 36) {
                        switch(keyCode) {
                            case 38:
                            case 39: {
                                return;
                            }
                        }

                }else {
                    return;
                }
            }
        }

        this.pendingKey = -1;
    }

    public final void maybeShowPopup(boolean flag) {
        if(flag && this.isPopupAllowed(((byte)2))) {
            this.showPopup(((byte)2));
        }
    }

    /**
     * Precondition for each guide type. Type 0 always passes. Type 1 needs key 55 (special input
     * types) or key 51 (others) on the current panel. Types 2 and 3 need an input type other than
     * 12, 13 and 18, a candidate list with a scroll area and a candidate scroll offset of 0, and
     * type 2 also needs spaceHeld. Type 6 needs only the scroll area. Every other type returns
     * false.
     */
    public final boolean isPopupAllowed(byte popupType) {
        switch(popupType) {
            case 0: {
                return true;
            }
            case 1: {
                int targetKey = ComposingHelper.isSpecialType(this.inputState.inputType) ? 55 : 51;
                if(this.ime.softKeyboardView.currentPanel.findKeyIndex(((byte)0), targetKey) != -1) {
                    return true;
                }

                break;
            }
            case 2:
            case 3: {
                if(this.inputState.inputType != 13 && this.inputState.inputType != 12 && this.inputState.inputType != 18 && this.ime.candidateView != null && this.ime.candidateView.candidateList != null && this.ime.candidateView.candidateList.getScrollArea() != null) {
                    if(com.baidu.CandidateBar.candScrollOffset == 0) {
                        if(popupType == 2) {
                            return this.spaceHeld;
                        }

                        return true;
                    }
                }

                break;
            }
            case 6: {
                if(this.ime.candidateView != null && this.ime.candidateView.candidateList != null && this.ime.candidateView.candidateList.getScrollArea() != null) {
                    return true;
                }

                break;
            }
            default: {
                break;
            }
        }

        return false;
    }

    /**
     * Ids 2 and 3 are displayed only when the guide setting is enabled; every other id is always
     * displayed.
     */
    private void showPopup(byte id) {
        // The popup is marked as shown even when the guide is disabled
        if((id != 2 && id != 3) || ConfigManager.getInstance().isGuideEnabled()) {
            byte popupType = 13;
            // Id 5 uses popup handler 13 and every other id uses handler 5; the handler is then
            // cast to AnimatedGuide, with the third-style flag set only for id 3.
            if(id != 5) {
                InputCoreManager.popupContainer.setPopupHandler(((byte)5));
            }
            else {
                InputCoreManager.popupContainer.setPopupHandler(popupType);
            }

            ((AnimatedGuide)InputCoreManager.popupContainer.getPopupHandler()).prepare(id, id == 3);
            InputCoreManager.popupContainer.showPopup(ime.getKeymapViewManager().getAnchorView(), true);
        }

        this.markPopupShown(id);
    }

    /**
     * Read-modify-write that ORs one bit into setting 2100 and keeps the earlier bits; for
     * example, index 3 ORs in 8. Java masks an int shift count to its low five bits, so indexes
     * from 32 upward reuse lower bits.
     */
    public final void markPopupShown(byte index) {
        int mask = AppContext.coreSettings.getValue(2100) | 1 << index;
        AppContext.coreSettings.setValue(2100, mask);
    }

    /**
     * Gate for dispatchKey. It returns false in rom mode 2, before the config holder is ready, on
     * keyboard types 38 and 39, or when the id's bit is already set. It returns true only for a
     * popup that has not yet been recorded.
     */
    public final boolean shouldHandleKey(byte id) {
        if(AppContext.romMode == 2) {
            return false;
        }

        if(!ConfigHolder.getInstance().isReady()) {
            return false;
        }

        byte keyboardType = this.ime.imeController.imeState.type;
        if(keyboardType != 38 && keyboardType != 39) {
            // Setting 2100 keeps one bit per popup that was already shown
            int bit = 1 << id;
            if((bit & AppContext.coreSettings.getValue(2100)) == 0) {
                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * Routes a key event by guide id once the shouldHandleKey gate passes; ids other than 0, 1, 2,
     * 3 and 5 fall through and do nothing.
     */
    public final void dispatchKey(byte id, int key, int keyCode) {
        if(!this.shouldHandleKey(id)) {
            return;
        }

        switch(id) {
            case 0: {
                // While the controller is busy the event is ignored and the count is kept.
                // Otherwise, with flag 4 on, key 983040 with keyCode 36 counts toward the long
                // press, and any other key shows popup 0 if the count was reached. With flag 4
                // off, every event only resets the count.
                if(!this.ime.imeController.isBusy()) {
                    if(AppContext.flagBoolArray[4]) {
                        if(key == 983040 && keyCode == 36) {
                            this.trackLongPress();
                            return;
                        }

                        if(this.longPressReady) {
                            this.showPopup(((byte)0));
                        }
                    }

                    this.resetPress();
                    return;
                }

                return;
            }
            case 1: {
                // Only events whose key is 983040 feed the key sequence in onKeyUp.
                if(key == 983040) {
                    this.onKeyUp(keyCode);
                    return;
                }

                break;
            }
            case 2: {
                // Flag 6 of the input state is cleared before either space-related guide (id 2 or
                // id 3) is handled.
                this.inputState.setFlag(((byte)6), false);
                if(keyCode > 0) {
                    this.spaceHeld = true;
                }
                else if(this.spaceHeld) {
                    // maybeShowPopup checks isPopupAllowed(2), which returns spaceHeld, so the
                    // flag must still be true during this call and is cleared only afterwards.
                    this.maybeShowPopup(true);
                    this.spaceHeld = false;
                }

                break;
            }
            case 3: {
                this.inputState.setFlag(((byte)6), false);
                // Id 3 shows its guide directly on any positive keyCode, without an isPopupAllowed
                // check.
                if(keyCode > 0) {
                    this.showPopup(((byte)3));
                }

                break;
            }
            case 5: {
                // Each matching key advances the count, and the fourth one in a row shows popup 5
                // and restarts the count. A non-matching key after some progress resets the count,
                // so the sequence must be unbroken. Example: key 983040 with keyCode 10, then key
                // 0 with keyCode 70, and again, reaches 4.
                if(this.isSwipeKey(key, keyCode)) {
                    this.incrementSwipe();
                    if(this.swipeCount == 4) {
                        this.showPopup(((byte)5));
                        this.resetSwipe();
                    }

                    return;
                }

                if(this.swipeCount != 0) {
                    this.resetSwipe();
                    return;
                }
            }
        }
    }

    /**
     * Returns the first popup code whose condition holds, in this order: 10 and 14 when their
     * managers report a reset; then, if idle, 18 or 11; then 11 again for setting 2483; 9 for the
     * float hint; 2 when setting 1801 exceeds 1; 8 for pending notices; then 13, 15 and 17. The
     * fallback is 16 unless a blocking condition returns 0.
     */
    public final byte getPopupType() {
        if(BearheadManager.getInstance().reset()) {
            return 10;
        }

        if(MenuActionHandler.getInstance().reset()) {
            return 14;
        }

        if(this.isIdleState()) {
            if(this.isTinyVoiceAvailable()) {
                return 18;
            }

            if(this.isContractPromptDue() && !PrefsHolder.flagPrefs.getBoolean(46, false)) {
                return 11;
            }
        }

        // When setting 2483 is zero, code 11 also comes back if all of these hold: no game
        // keyboard, no height-adjust popup showing, fewer logo columns than LogoMenuHelper allows,
        // a candidate view whose list is not the emoji bar, and an editor that is not restricted.
        boolean guidePending = AppContext.coreSettings.getValue(2483) == 0;
        if(guidePending) {
            ArrowPopupBase handler;
            boolean heightPopupShown = InputCoreManager.popupContainer != null && InputCoreManager.popupContainer.isShowing() && (handler = InputCoreManager.popupContainer.getPopupHandler()) != null && handler instanceof AdjustHeightView;
            if(!GameKeyboardManager.getInstance().isGameKeyboardActive() && !heightPopupShown && ConfigManager.getInstance().getLogoColumnCount() < LogoMenuHelper.getColumnCount() && AppContext.imeService != null && AppContext.imeService.candidateView != null && !(AppContext.imeService.candidateView.candidateList instanceof EmojiCategoryBar) && !AppContext.imeService.imeController.getEditorState().isRestricted()) {
                return 11;
            }
        }

        if(CloseFloatHintPopup.sCloseFloatEnabled) {
            if(ImeSettings.floatHintEnabled) {
                // The static flag is cleared here, so code 9 is returned only once until something
                // sets the flag again.
                CloseFloatHintPopup.sCloseFloatEnabled = false;
                return 9;
            }
        }

        if(AppContext.coreSettings.getValue(1801) > 1) {
            return 2;
        }

        if(InputCoreManager.noticeCounts != null && InputCoreManager.noticeCounts[0] > 0) {
            return 8;
        }

        if(this.isHintPromptDue()) {
            return 13;
        }

        if(this.isRecentlyUnused()) {
            return 15;
        }

        if(this.isTipDue()) {
            return 17;
        }

        boolean blockingPopup = (SmartReplyManager.getInstance()).hasBlockingPopup();
        // Voice counts as active for keyboard types 50 and 53 or when tiny voice is on; any of the
        // conditions on the next line returns 0 instead of 16.
        boolean voiceActive = AppContext.imeService.imeState.type == 50 || AppContext.imeService.imeState.type == 53 || AppContext.imeService.isTinyVoiceOn() ? true : false;
        if((blockingPopup) || (voiceActive) || !SmartReplyManager.getInstance().isFirstRun() || SmartReplyManager.getInstance().isAiReplyOn() || AppContext.shouldUseDarkTheme() || StrongGuidanceManager.getInstance().matchesAppIds() || GameKeyboardManager.getInstance().isGameKeyboardActive()) {
            return 0;
        }

        return 16;
    }

    /**
     * True unless a height-adjust popup is showing or the candidate list is the emoji category
     * bar.
     */
    private boolean isIdleState() {
        boolean idle = false;
        ArrowPopupBase handler;
        boolean heightPopupShown = InputCoreManager.popupContainer != null && InputCoreManager.popupContainer.isShowing() && (handler = InputCoreManager.popupContainer.getPopupHandler()) != null && handler instanceof AdjustHeightView;
        boolean emojiBarShown = AppContext.imeService != null && AppContext.imeService.candidateView != null && AppContext.imeService.candidateView.candidateList instanceof EmojiCategoryBar;
        if(!heightPopupShown && !emojiBarShown) {
            idle = true;
        }

        return idle;
    }

    /**
     * Rejects keyboard types 50, 40 and 53, and panels that lack key 983078 in group 2. A missing
     * keyboard view or panel skips the key check instead of failing. It then returns true when
     * flag pref 52 is set and 45 is not, or in contract context when 45 is not set.
     */
    private boolean isTinyVoiceAvailable() {
        if(AppContext.imeService == null) {
            return false;
        }

        if(AppContext.imeService.imeState != null) {
            byte keyboardType = AppContext.imeService.imeState.type;
            if(keyboardType == 50 || keyboardType == 40 || keyboardType == 53) {
                return false;
            }
        }

        if(AppContext.imeService.softKeyboardView != null && AppContext.imeService.softKeyboardView.currentPanel != null && AppContext.imeService.softKeyboardView.currentPanel.findKeyIndex(((byte)2), 983078) < 0) {
            return false;
        }

        if(PrefsHolder.flagPrefs.getBoolean(52, false) && !PrefsHolder.flagPrefs.getBoolean(45, false)) {
            return true;
        }

        if(AppContext.isContractContext()) {
            return PrefsHolder.flagPrefs.getBoolean(45, false) ? false : true;
        }

        return false;
    }

    /**
     * Requires no game keyboard, prompts enabled, a current panel that is a HighlightRenderer, and
     * more than 604800000 ms (seven days) since the time stored under preference key 287. A
     * missing timestamp defaults to 0, so the time check passes.
     */
    private boolean isRecentlyUnused() {
        boolean allow = false;
        if(GameKeyboardManager.getInstance().isGameKeyboardActive()) {
            return allow;
        }

        if(!ImeSettings.promptsEnabled) {
            return allow;
        }

        if(System.currentTimeMillis() - PrefsHolder.prefs.getLong(PreferenceKeys.getInstance().getKey(287), 0L) <= 604800000L) {
            return allow;
        }

        if((AppContext.imeService.softKeyboardView.currentPanel instanceof HighlightRenderer) && this.isEnabled()) {
            allow = true;
        }

        return allow;
    }

    /**
     * Every gate must pass: no contract context or game keyboard, prompts enabled, a keyboard type
     * other than 50, 40 or 53, key 983078 present when a panel exists, core settings present, and
     * neither setting 2856 nor 1939 set.
     */
    private boolean isHintPromptDue() {
        boolean allow = false;
        if((AppContext.isContractContext()) || (GameKeyboardManager.getInstance().isGameKeyboardActive())) {
            return allow;
        }

        if(!ImeSettings.promptsEnabled) {
            return allow;
        }

        if(AppContext.imeService != null) {
            if(AppContext.imeService.imeState != null) {
                byte keyboardType = AppContext.imeService.imeState.type;
                if(keyboardType == 50 || keyboardType == 40 || keyboardType == 53) {
                    return allow;
                }
            }

            if(AppContext.imeService.softKeyboardView != null && AppContext.imeService.softKeyboardView.currentPanel != null && AppContext.imeService.softKeyboardView.currentPanel.findKeyIndex(((byte)2), 983078) < 0) {
                return allow;
            }
        }

        if(AppContext.coreSettings == null) {
            return allow;
        }

        if(AppContext.coreSettings.isSet(2856)) {
            return allow;
        }

        if(AppContext.coreSettings.isSet(1939)) {
            return allow;
        }

        if(!this.isEnabled()) {
            return allow;
        }

        allow = true;
        return allow;
    }

    /**
     * True only in contract context, and then either when imeState is null or when its type is not
     * 50 and the editor is not restricted.
     */
    private boolean isContractPromptDue() {
        boolean allow = false;
        if(AppContext.isContractContext()) {
            if(AppContext.imeService.imeState != null) {
                if(AppContext.imeService.imeState.type != 50) {
                    if(!AppContext.imeService.imeController.getEditorState().isRestricted()) {
                        allow = true;
                    }

                    return allow;
                }

                return allow;
            }

            allow = true;
            return allow;
        }

        return allow;
    }

    /**
     * After the same prompt, keyboard-type and key-983078 gates as isHintPromptDue, the answer
     * comes from VoiceCardConditions.shouldShow.
     */
    private boolean isTipDue() {
        boolean allow = false;
        if(!ImeSettings.promptsEnabled) {
            return allow;
        }

        if(AppContext.imeService != null) {
            if(AppContext.imeService.imeState != null) {
                byte keyboardType = AppContext.imeService.imeState.type;
                if(keyboardType == 50 || keyboardType == 40 || keyboardType == 53) {
                    return allow;
                }
            }

            if(AppContext.imeService.softKeyboardView != null && AppContext.imeService.softKeyboardView.currentPanel != null && AppContext.imeService.softKeyboardView.currentPanel.findKeyIndex(((byte)2), 983078) < 0) {
                return allow;
            }
        }

        allow = VoiceCardConditions.shouldShow();
        return allow;
    }

    /**
     * Builds a two-line hint only in hint mode 2 and otherwise returns an empty string. Type group
     * 16 uses cloud strings 0 and 2 when setting 1891 is on. Group 32 uses strings 3 and 4 for
     * type 34 (setting 1886), or strings 0 and 1 for other types (setting 1885). Any other group,
     * or a setting that is off, gives an empty string.
     */
    public final String buildHintText() {
        if(AppContext.hintMode != 2) {
            return "";
        }

        StringBuilder hintBuilder = new StringBuilder();
        int mode = this.ime.imeState.typeGroup;
        if(mode == 16) {
            if(AppContext.coreSettings.getBoolean(1891)) {
                hintBuilder.append(CloudStrings.CLOUD_KEY_STRINGS[0]);
                hintBuilder.append('\n');
                hintBuilder.append(CloudStrings.CLOUD_KEY_STRINGS[2]);
            }
        }
        else if(mode == 32) {
            if(this.ime.imeState.type == 34) {
                if(AppContext.coreSettings.getBoolean(1886)) {
                    hintBuilder.append(CloudStrings.CLOUD_KEY_STRINGS[3]);
                    hintBuilder.append('\n');
                    hintBuilder.append(CloudStrings.CLOUD_KEY_STRINGS[4]);
                }
            }
            else if(AppContext.coreSettings.getBoolean(1885)) {
                hintBuilder.append(CloudStrings.CLOUD_KEY_STRINGS[0]);
                hintBuilder.append('\n');
                hintBuilder.append(CloudStrings.CLOUD_KEY_STRINGS[1]);
            }
        }

        return hintBuilder.toString();
    }

    /** The editor's category for the one-time popups (checkHintText under the name the service calls). */
    public final byte getCategory(EditorInfo info) {
        return checkHintText(info);
    }

    /**
     * Returns 6 only when a contract hint is pending and enabled, setting 1703 is zero, and the
     * editor hint equals the cached resource string. That match also sets contractHintShown and
     * clears the pending flag, and every other path returns 0. contractHintShown is cleared on
     * each call, so it reflects only the latest editor.
     */
    public final byte checkHintText(EditorInfo info) {
        byte result = 6;
        AppContext.contractHintShown = false;
        if ((AppContext.contractHintPending) && (AppContext.contractPromptEnabled)) {
            if ((AppContext.coreSettings.getValue(1703) == 0)
                && (info.hintText != null)) {
                if (this.hintText == null) {
                    // Loaded once and then reused on later calls.
                    this.hintText = this.ime.getString(R.string.wechatsdk_contract_hint_txt);
                }
                if (info.hintText.equals(this.hintText)) {
                    AppContext.contractHintShown = true;
                    AppContext.contractHintPending = false;
                } else {
                    result = 0;
                }
            } else {
                result = 0;
            }
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Maps the editor category to a popup handler id and shows it. Categories 1, 2 and 3 run a
     * side action instead and show nothing, and only handler 12 opens focusable.
     */
    public final void triggerMenuPopup() {
        // States 10 and 16 keep popup 43 unless cleared below
        int popupType = 43;

        switch(this.inputState.editorCategory) {
            case 1: {
                // Uses the release half of the space guide: if spaceHeld was set by an earlier
                // event, keyCode -1 offers popup 2.
                this.dispatchKey(((byte)2), -1, -1);
                popupType = 0;
                break;
            }
            case 2: {
                // Setting 1801 acts as a counter here. A value of 0 returns at once, and any value
                // above 1 is reset to 0 and launches activity code 35. A value of exactly 1 does
                // nothing more.
                byte count = AppContext.coreSettings.getByteValue(1801);
                if(count == 0) {
                    return;
                }

                if(count > 1) {
                    AppContext.coreSettings.setValue(1801, 0);
                    ActivityLauncher.launchByCode(this.ime, ((byte)35), null);
                }

                popupType = 0;
                break;
            }
            case 3: {
                // keyCode 1 is positive, so dispatchKey shows guide 3 if its bit is still clear.
                this.dispatchKey(((byte)3), -1, 1);
                popupType = 0;
                break;
            }
            case 4: {
                popupType = 12;
                break;
            }
            case 6: {
                // Consumes the flags that checkHintText set on a match, so popup 11 appears once
                // for each match.
                if(AppContext.contractHintShown && AppContext.contractPromptEnabled) {
                    AppContext.contractHintShown = false;
                    AppContext.contractHintPending = false;
                    popupType = 11;
                    break;
                }

                popupType = 0;
                break;
            }
            case 8: {
                popupType = 20;
                break;
            }
            case 9: {
                popupType = 21;
                break;
            }
            case 10: {
                if(!BearheadManager.getInstance().canShow()) {
                    popupType = 0;
                }

                break;
            }
            case 11: {
                popupType = 29;
                break;
            }
            case 12: {
                popupType = 25;
                break;
            }
            case 13: {
                popupType = 18;
                break;
            }
            case 15: {
                popupType = 41;
                break;
            }
            case 16: {
                break;
            }
            case 17: {
                popupType = 44;
                break;
            }
            case 18: {
                popupType = 49;
                break;
            }
            default: {
                popupType = 0;
                break;
            }
        }

        // A zero type means the category has nothing to show.
        if(popupType <= 0) {
            return;
        }

        InputCoreManager.popupContainer.setPopupHandler(((byte)popupType));
        boolean focusable = popupType == 12 ? true : false;
        InputCoreManager.popupContainer.showPopup(this.ime.getKeymapViewManager().getAnchorView(), focusable);
    }

    public final void resetSwipe() {
        this.swipeCount = 0;
    }

    /**
     * Matches only on keyboard type 17 with flag 3 off. Even counts expect key 983040 with keyCode
     * 10, and odd counts expect key 0 with a keyCode from 65 to 90, so the expected keys
     * alternate.
     */
    public final boolean isSwipeKey(int key, int keyCode) {
        if(AppContext.imeService.imeState.type != 17) {
            return false;
        }

        if((AppContext.flagBoolArray[3])) {
            return false;
        }

        boolean evenStep = this.swipeCount % 2 == 0 ? true : false;
        if((evenStep) && key == 983040 && keyCode == 10) {
            return true;
        }

        if(!evenStep && key == 0 && keyCode >= 65 && keyCode <= 90) {
            return true;
        }

        return false;
    }

    /**
     * Clamped at 4, so the count never grows past the value that triggers popup 5.
     */
    public final void incrementSwipe() {
        ++this.swipeCount;
        if(this.swipeCount > 4) {
            this.swipeCount = 4;
        }
    }

    /**
     * Always true, so the isEnabled checks in the prompt gates never block.
     */
    private boolean isEnabled() {
        return true;
    }
}
