/*
 * Keeps the game-keyboard switches for the IME and connects them to a corpus that rewrites typed
 * text. A lazily created singleton tracks whether the game keyboard is open, whether it applies to
 * the current editor, and a current mode state, which is either a game holder or a
 * picture-in-picture holder; each holder persists an on flag and an int value in prefs.
 * refreshState picks the state from the editor package and the system game-boosting setting.
 * isGameKeyboardActive gates the corpus methods, which pass text to GameCorpusManager and apply
 * its asynchronous results. Several switches are mirrored into AppContext.flagBoolArray for use
 * elsewhere in the IME.
 */
package com.baidu;

import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.baidu.input.gamekeyboard.beans.GameCorpusBean;
import com.baidu.input.gamekeyboard.corpus.EditLayout;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input_heisha.R;
import com.baidu.util.CommonUtils;

public class GameKeyboardManager {

    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * built instance.
     */
    private static volatile GameKeyboardManager instance = null;

    /**
     * Both holders load their prefs when created; currentState points at one of them, and every
     * state getter and setter goes through it.
     */
    private ModeState gameState = new GameStateHolder();
    private ModeState pipState = new PipStateHolder();

    private ModeState currentState;
    /**
     * The value is read once at creation; setKeyboardOpen keeps the field and the pref in step.
     */
    private boolean keyboardOpen = PrefsHolder.primaryPrefs.getBoolean(303, true);
    /**
     * Set by refreshState, so it reflects the editor package as of the last refresh.
     */
    private boolean activeForCurrent;

    private boolean sensitiveWordsEnabled = PrefsHolder.secondaryPrefs.getBoolean(67, true);

    interface ModeState {

        int getStateValue();
        boolean isStateOn();
        void setStateOn(boolean on);
        void setStateValue(int stateValue);

        // init integers and booleans from prefs
        void init();

    }

    /**
     * Stores an on flag and an int value in secondary prefs and keeps a field copy of each. The
     * pip state, recognised by its state key, stores its flag under a string key; any other state
     * stores it under an indexed key. Subclasses only supply the keys and defaults.
     */
    abstract class PersistentState implements ModeState {

        private boolean stateOn;
        private int stateValue;

        public PersistentState() {
            // The fields are loaded at once; init can be called again to re-read the prefs after a
            // state switch.
            init();
        }

        @Override
        public void init() {
            // With an empty state key the flag keeps its previous value, but the int value is
            // still read.
            if (!TextUtils.isEmpty(getStateKey())) {
                if (getStateKey().equals("pip_keyboard_current_state")) {
                    this.stateOn = PrefsHolder.secondaryPrefs.getBoolean(getBoolKey(), getDefaultBool());
                } else {
                    this.stateOn = PrefsHolder.secondaryPrefs.getBoolean(getIntKeyId(), getDefaultBool());
                }
            }
            this.stateValue = PrefsHolder.secondaryPrefs.getInt(getStateKey(), getDefaultInt());
        }

        @Override
        public boolean isStateOn() {
            return stateOn;
        }

        @Override
        public void setStateOn(boolean stateOn) {
            // The field changes first; the write uses apply, which saves asynchronously.
            this.stateOn = stateOn;
            if (!TextUtils.isEmpty(getStateKey())) {
                if (getStateKey().equals("pip_keyboard_current_state")) {
                    PrefsHolder.secondaryPrefs.putBoolean(getBoolKey(), stateOn).apply();
                } else {
                    PrefsHolder.secondaryPrefs.putBooleanByIndex(getIntKeyId(), stateOn).apply();
                }
            }
        }

        @Override
        public int getStateValue() {
            return stateValue;
        }

        @Override
        public void setStateValue(int stateValue) {
            this.stateValue = stateValue;
            PrefsHolder.secondaryPrefs.putInt(getStateKey(), stateValue).apply();
        }

        protected abstract int getIntKeyId();
        protected abstract String getBoolKey();
        protected abstract String getStateKey();
        protected abstract boolean getDefaultBool();
        protected abstract int getDefaultInt();

    }

    /**
     * Game state: its flag lives under indexed key 65 and defaults to on, and its value defaults
     * to 0; its string flag key is never read.
     */
    class GameStateHolder extends PersistentState {

        @Override
        protected int getIntKeyId() {
            return 65;
        }

        @Override
        protected String getBoolKey() {
            return null;
        }

        @Override
        protected String getStateKey() {
            return "game_keyboard_current_state";
        }

        @Override
        protected boolean getDefaultBool() {
            return true;
        }

        @Override
        protected int getDefaultInt() {
            return 0;
        }

    }

    /**
     * Picture-in-picture state: its flag lives under a string key and defaults to off, and its
     * value defaults to 1. Its index of -1 is never read, because the state key selects the string
     * key.
     */
    class PipStateHolder extends PersistentState {

        @Override
        protected int getIntKeyId() {
            return -1;
        }

        @Override
        protected String getBoolKey() {
            return "pip_harmony_corpus_is_open";
        }

        @Override
        protected String getStateKey() {
            return "pip_keyboard_current_state";
        }

        @Override
        protected boolean getDefaultBool() {
            return false;
        }

        @Override
        protected int getDefaultInt() {
            return 1;
        }

    }

    public static GameKeyboardManager getInstance() {
        if (instance == null) {
            synchronized (GameKeyboardManager.class) {
                if (instance == null) {
                    instance = new GameKeyboardManager();
                }
            }
        }
        return instance;
    }

    private GameKeyboardManager() {
        // Mirrors the sensitive-word switch into the shared flag array and starts in the game
        // state.
        AppContext.flagBoolArray[51] = sensitiveWordsEnabled;
        currentState = gameState;
    }

    public static void init() {
        // The whitelist is loaded only in landscape and only when the layout is not busy.
        if (!AppContext.isPortrait && !AppContext.isLayoutBusy()) {
            GameWhitelistManager.getInstance().initData();
        }
    }

    public static boolean isGameBoostingOn() {
        String boosting = Settings.Secure
                .getString(AppContext.getApplication().getContentResolver(),
                        "gb_boosting");
        // Settings.Secure.getString returns null when the setting is absent; that counts as off,
        // as does any value other than "1".
        return "1".equals(boosting);
    }

    public static boolean isSupportedApp(String packageName) {
        return "com.tencent.mm".equals(packageName)
                || "com.tencent.mobileqq".equals(packageName);
    }

    public void refreshState() {
        // The keyboard applies to the current editor only in landscape, with the layout not busy,
        // and when the editor package passes the whitelist check or the quick-reply check holds.
        if (!AppContext.isPortrait
                && !AppContext.isLayoutBusy()
                && (GameWhitelistManager.getInstance()
                .saveWhitelistEntry(
                        AppContext.getEditorPackage()) || CommonUtils
                .isQuickReply(AppContext.getApplication()))) {
            activeForCurrent = true;
        } else {
            activeForCurrent = false;
        }
        // Switches into pip, for example when boosting is "1" and the package is com.tencent.mm
        // while in the game state. The menu functions are normalised, the pip prefs re-read and
        // the flag set to the inverse of its switch. If the state is already pip, control falls
        // through to the shared re-read below.
        if (isGameBoostingOn() && isSupportedApp(AppContext.getEditorPackage())
                && currentState != pipState) {
            currentState = pipState;
            ConfigManager.getInstance().normalizeFunctions();
            currentState.init();
            AppContext.flagBoolArray[50] = !currentState.isStateOn();
            return;
        }
        // Every other case returns to the game state, and the menu functions are normalised only
        // on an actual switch.
        if (!isGameBoostingOn() || !isSupportedApp(AppContext.getEditorPackage())) {
            if (currentState != gameState) {
                currentState = gameState;
                ConfigManager.getInstance().normalizeFunctions();
            }
        }
        currentState.init();
        // After any refresh, flag 50 holds the inverse of the current state's switch, just as
        // setStateOn leaves it.
        AppContext.flagBoolArray[50] = !currentState.isStateOn();
    }

    public boolean isGameKeyboardActive() {
        // Requires landscape and the keyboard switched open, and then either the refresh result
        // or, for a supported app under boosting, a running service and a float mode of 0 or more.
        return !AppContext.isPortrait
                && keyboardOpen
                && (activeForCurrent
                || (isGameBoostingOn()
                && isSupportedApp(AppContext.getEditorPackage())
                && AppContext.imeService != null
                && InputCoreManager.floatMode
                >= 0));
    }

    public boolean isCorpusBlocked(int type) {
        // Blocked only inside one of the two game float states, and then only when the editor
        // package fails the whitelist check or the keyboard is closed.
        return (AppContext.imeService.getCurentState() instanceof TinyVoiceFloatMode ||
                AppContext.imeService.getCurentState() instanceof GameFloatCandMode)
                && (!GameWhitelistManager.getInstance()
                .saveWhitelistEntry(AppContext.getEditorPackage())
                || !keyboardOpen);
    }

    public int getStateValue() {
        // Reads and writes go to whichever holder is current, so the value differs between the
        // game and pip states.
        return currentState.getStateValue();
    }

    public void setStateValue(int stateValue) {
        currentState.setStateValue(stateValue);
    }

    public boolean getKeyboardOpen() {
        return keyboardOpen;
    }

    public boolean getActiveForCurrent() {
        return activeForCurrent;
    }

    public void setKeyboardOpen(boolean open) {
        keyboardOpen = open;
        // Persisted at index 303 of primary prefs, the same key the field is read from.
        PrefsHolder.primaryPrefs.putBooleanByIndex(303, open).apply();

        // Same menu refresh as in the guide dialog: the close function's index, or else the open
        // function's, must lie below the header index, and the menu bar model must exist.
        int index = ConfigManager.getInstance().indexOfFunction(
                MenuFunctionCodes.getCode(MenuFunction.CLICK_INDEX_GAME_KEYBOARD_CLOSE));
        if (index < 0) {
            index = ConfigManager.getInstance().indexOfFunction(
                    MenuFunctionCodes.getCode(MenuFunction.CLICK_INDEX_GAME_KEYBOARD_OPEN));
        }

        if (index < MenuBarManager.getHeaderIndex()
                && AppContext.imeService != null
                && AppContext.imeService.menuBarView != null
                && AppContext.imeService.menuBarView.modeSelModel != null) {
            ConfigManager.getInstance().normalizeFunctions();
            AppContext.imeService.menuBarView.modeSelModel.refreshMenu(PrefsHolder.prefs.getInt(218, 0), true);
            AppContext.imeService.menuBarView.postInvalidate();
        }

    }

    public boolean isStateOn() {
        return currentState.isStateOn();
    }

    // 修改开关状态
    public void setStateOn(boolean stateOn) {
        // The flag is set before persisting, which keeps flag 50 the inverse of the switch.
        AppContext.flagBoolArray[50] = !stateOn;
        currentState.setStateOn(stateOn);
    }

    /** The harmony (homophone replacement) corpus applies only while the game keyboard does. */
    public boolean isHarmonyCorpusAvailable() {
        return isGameKeyboardActive();
    }

    /** Turns the harmony corpus switch of the current state on or off; on loads the corpus. */
    public void setHarmonyCorpusEnabled(boolean enabled) {
        // Turning the corpus off only stores the switch, because flushCorpus loads the corpus only
        // when the switch is on.
        setStateOn(enabled);
        flushCorpus();
    }

    /**
     * 敏感词开关
     */
    public void setSensitiveWordsEnabled(boolean sensitiveWordsEnabled){
        this.sensitiveWordsEnabled = sensitiveWordsEnabled;
        // The field, flag 51 and secondary pref 67 are kept equal.
        AppContext.flagBoolArray[51] = sensitiveWordsEnabled;
        PrefsHolder.secondaryPrefs.putBooleanByIndex(67, sensitiveWordsEnabled).apply();
    }

    /**
     * 获取敏感词开关
     */
    public boolean getSensitiveWordsEnabled(){
        return sensitiveWordsEnabled;
    }

    public void fetchCorpus() {
        fetchCorpus(null);
    }

    public void fetchCorpus(final ResponseCallback<Boolean> callback) {
        // Needs an active game keyboard and the current state's switch on; otherwise the callback
        // is never called.
        if (!getInstance().isGameKeyboardActive()) {
            return;
        }
        if (!getInstance().isStateOn()) {
            return;
        }
        // Takes up to 30 characters before the cursor, and the length of this snapshot decides how
        // much text is replaced later.
        final CharSequence textBefore = AppContext.imeService.getCurrentInputConnection()
                .getTextBeforeCursor(30, 0);
        GameCorpusManager.getInstance().getReplacedText(String.valueOf(textBefore),
                new ResponseCallback<String>() {
                    @Override
                    public void onResponse(String o) {
                        handleReplaced(o);
                    }

                    public void handleReplaced(String replaced) {
                        // For example, text before "abc" and the reply "xyz" replace the 3
                        // characters before the cursor with "xyz"; an empty reply leaves the text
                        // alone. The callback gets true whether or not text was replaced.
                        if (!TextUtils.isEmpty(replaced) && !TextUtils.isEmpty(textBefore)) {
                            AppContext.imeService.imeController.replaceBeforeCursor(textBefore.length(), replaced);
                        }
                        if (callback != null) {
                            callback.onResponse(true);
                        }
                    }
                });
    }

    public void recordText(String inputText) {
        if (!getInstance().isGameKeyboardActive()) {
            return;
        }
        // Password editors are never recorded.
        if (AppContext.imeService.isPasswordEditor()) {
            return;
        }

        if (!TextUtils.isEmpty(inputText)) {
            GameCorpusManager.getInstance().recordCurrentInput(inputText);
        }
    }

    public void recordCorpusInput(String inputText) {
        // Unlike recordText, this method has no password-editor check.
        if (!getInstance().isGameKeyboardActive()) {
            return;
        }
        if (!TextUtils.isEmpty(inputText)) {
            GameCorpusManager.getInstance().addAddedGame(inputText);
        }
    }

    public void flushCorpus() {
        // Nothing is loaded while the switch is off.
        if (isStateOn()) {
            GameCorpusManager.getInstance().loadHarmonyCorpus();
        }
    }

    public boolean tryConfirmSuggestion() {
        if (!isGameKeyboardActive()) {
            return false;
        }
        // The action is consumed only in the tiny-voice state, with mode type 1 and an edit layout
        // present, which then confirms; every other case returns false for the caller to handle.
        if (GameCorpusController.isTinyVoiceState()) {
            if (GameCorpusState.getModeType() == 1) {
                if (GameCorpusState.getEditLayout() != null) {
                    GameCorpusState.getEditLayout().onConfirm();
                    return true;
                }
            }
        }
        return false;
    }

    public void recordEditorText() {
        if (!getInstance().isGameKeyboardActive()) {
            return;
        }
        if (AppContext.imeService.isPasswordEditor()) {
            return;
        }

        // The whole editor text is extracted, and blank or whitespace-only text is not recorded;
        // recordText repeats the active and password checks.
        ExtractedText et = AppContext.imeService.getCurrentInputConnection().getExtractedText(
                new ExtractedTextRequest(), 0);
        if (et != null && !"".equals(et)) {
            String text = String.valueOf(et.text);
            if (text != null && !TextUtils.isEmpty(text.trim())) {
                recordText(text);
            }
        }
    }

    public boolean toggleGameKeyboard() {
        // 是否不显示设置窗口
        if (PrefsHolder.secondaryPrefs.getBoolean(68, false)
                || !isStateOn()) {
            // Toggles directly when pref 68 is set or the switch is off; for example, off goes to
            // on and the corpus is fetched at once. The toast receives the new switch inverted, so
            // turning off shows the close-sensitive-words string. Returns true.
            GameKeyboardManager.getInstance().setStateOn(!isStateOn());
            if (GameKeyboardManager.getInstance().isStateOn()) {
                GameKeyboardManager.getInstance().fetchCorpus();
            }
            showSensitiveToast(!isStateOn());
            return true;
        }
        // On the first attempt to switch off, the popup with handler 52 is toggled and pref 68 is
        // set so that later toggles go directly; returns false.
        if (AppContext.popupContainer.isShowing()) {
            AppContext.popupContainer.dismiss();
        } else {
            AppContext.popupContainer.setPopupHandler((byte) 52);
            AppContext.popupContainer.showAt(
                    AppContext.imeService.getKeymapViewManager().getKeymapView());
        }
        PrefsHolder.secondaryPrefs.putBooleanByIndex(68, true).apply();
        return false;

    }

    private void showSensitiveToast(boolean started) {
        ToastUtil.showHintRes(started ? R.string.game_close_sensitive_words
                : R.string.game_open_sensitive_words, false);
    }

    public void showCorpusEditor() {
        // Runs only in mode type 1 and with a GameInputConnection editor.
        if (!(GameCorpusState.getModeType() == 1)) {
            return;
        }
        if (
        // 输入框为editor
        !(AppContext.imeService.getCurrentInputConnection() instanceof GameInputConnection)) {
            return;
        }
        // The editor text is read now, before the asynchronous query, and the popup uses this
        // snapshot.
        final ExtractedText extracted = AppContext.imeService.getCurrentInputConnection()
                .getExtractedText(
                        new ExtractedTextRequest(),
                        0);
        GameCorpusManager.getInstance().queryCorpusAsync(GameCorpusState.getUserKey(),
                new ResponseCallback<GameCorpusBean>() {
                    @Override
                    public void onResponse(GameCorpusBean o) {
                        handleBean(o);
                    }

                    public void handleBean(GameCorpusBean bean) {
                        // A popup container of type 51 is closed first. The new GameCorpusPopup
                        // shows itself when constructed and then receives the entry and the editor
                        // text, which is null when extraction failed.
                        if (AppContext.popupContainer.getType() == 51) {
                            AppContext.popupContainer.dismiss();
                        }
                        final GameCorpusPopup corpusPopup = new GameCorpusPopup(
                                AppContext.getApplication());
                        corpusPopup.setEditData(bean,
                                extracted == null ? null : String.valueOf(extracted.text));
                        GameCorpusState.setModeType(1);
                    }
                });
    }

    public void performEditorActionDelayed() {
        // Runs on the corpus executor after a 50 ms wait; an interrupt only cuts the wait short,
        // and the editor action still runs.
        GameCorpusManager.getInstance().getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
                AppContext.imeService.getCurrentInputConnection().performEditorAction(
                        AppContext.imeService.getActionOption());
            }
        });
    }

    public void startWorker() {
        // Each call starts a new loader.
        GameWhitelistLoader worker = new GameWhitelistLoader();
        worker.start();
    }

    public void release() {
        GameCorpusManager.getInstance().release();
        // The popup's dismiss already clears its registration, and the state is cleared here as
        // well; the edit layout is released before its reference is dropped.
        if (GameCorpusState.getCorpusPopup() != null) {
            GameCorpusState.getCorpusPopup().dismiss();
            GameCorpusState.setCorpusPopup(null);
        }
        if (GameCorpusState.getEditLayout() != null) {
            GameCorpusState.getEditLayout().release();
            GameCorpusState.setEditLayout((EditLayout) null);
        }
    }

    public void resetCorpusData() {
        GameCorpusManager.getInstance().clearHarmonyCorpus();
    }


    /**
     * True when a game float state is showing although the game keyboard no longer applies to
     * this editor, so the service should leave it.
     */
    public boolean shouldExitGame(int inputType) {
        // Returns false when there is no service or while the game keyboard applies; returns true
        // only when one of the two game float states is current.
        if (AppContext.imeService == null || isGameKeyboardActive()) {
            return false;
        }
        return AppContext.imeService.getCurentState() instanceof TinyVoiceFloatMode
                || AppContext.imeService.getCurentState() instanceof GameFloatCandMode;
    }

    /** A new editor package started: its game state is worked out again. */
    public void onPackageStarted(String packageName) {
        // A null package, or one other than the current editor's, is ignored.
        if (packageName != null && packageName.equals(AppContext.getEditorPackage())) {
            refreshState();
        }
    }

    /** 0: the small tiny-voice float (picture-in-picture apps), 1: the game float keyboard. */
    public int getGameKeyboardType() {
        return currentState == pipState ? 0 : 1;
    }

    /** Shows the game float keyboard in place of the tiny-voice float. */
    public void showFloatView() {
        if (AppContext.imeService != null) {
            AppContext.imeService.switchToGameFloatKeyBoardCandState();
        }
    }

    /** After leaving the game keyboard the normal keyboard is drawn again with its own skin. */
    public void restoreSkin() {
        if (AppContext.imeService != null && AppContext.imeService.softKeyboardView != null) {
            // requestLayout followed by invalidate makes the view be measured again and redrawn.
            AppContext.imeService.softKeyboardView.requestLayout();
            AppContext.imeService.softKeyboardView.invalidate();
        }
    }
}
