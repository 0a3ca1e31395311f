/*
 * Connects an input method's text logic with an optional keyboard-layout layer and forwards
 * results to a host LatinListener. The Builder fixes the collaborators and the mNeedKbManager
 * flag. The constructor creates the InputLogicManager around the anonymous InputLogicListener, and
 * onCreate builds the keyboard manager and shift processor, initialises InputSettings and
 * subscribes to EventBus. Key, text and gesture calls from the host pass through onInput,
 * onCodeInput and onTextInput into InputLogicManager and InputAdvanceProcessor. Suggestions come
 * back through the listener, are sorted and are posted to the host on mMainHandler's looper, while
 * layout switches come back through mSwitchActions as keyboard ids.
 */
package com.baidu.facemoji;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.Proximity;
import com.baidu.facemoji.common.Logger;
import com.baidu.facemoji.common.StatisticUtil;
import com.baidu.facemoji.input.IInputConnection;
import com.baidu.facemoji.input.InputAdvanceProcessor;
import com.baidu.facemoji.input.InputAttributes;
import com.baidu.facemoji.input.InputInterceptor;
import com.baidu.facemoji.input.SuggestSorter;
import com.baidu.facemoji.input.SuggestedWords;
import com.baidu.facemoji.input.WordComposer;
import com.baidu.facemoji.input.common.InputPointers;
import com.baidu.facemoji.input.dictionary.gettter.DictionaryProxy;
import com.baidu.facemoji.input.event.Event;
import com.baidu.facemoji.input.inputlogic.InputLogicListener;
import com.baidu.facemoji.input.inputlogic.InputLogicManager;
import com.baidu.facemoji.input.settings.InputSettings;
import com.baidu.facemoji.input.settings.UserSettings;
import com.baidu.facemoji.keyboard.external.KeyExt;
import com.baidu.facemoji.keyboard.external.KeyboardExt;
import com.baidu.facemoji.keyboard.external.KeyboardExtManager;
import com.baidu.facemoji.keyboard.modified.KeyboardConfig;
import com.baidu.facemoji.keyboard.modified.delegate.KeyboardBuilderDelegate;
import com.baidu.facemoji.keyboard.state.KeyboardState;
import com.baidu.facemoji.subtype.Subtype;
import com.baidu.facemoji.subtype.SubtypeChangeEvent;
import com.baidu.facemoji.subtype.SubtypeManager;
import com.baidu.simeji.common.tracker.TimeTracker;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The constructor is private, so instances come only from Builder.build, and onCreate must run
 * before any call that needs the keyboard layer.
 */
public class LatinManager {

    public static final String TAG = "LatinManager";

    /**
     * Makes a repeated onCreate a no-op until onDestroy clears it, after which onCreate runs the
     * full setup again.
     */
    private boolean mIsCreated;

    /**
     * Stays null unless onCreate ran with mNeedKbManager true; most uses check the flag rather
     * than null, and only getKeyboardConfig tests for null.
     */
    private KeyboardExtManager mKeyboardExtManager;

    private InputAdvanceProcessor mInputAdvanceProcessor;

    private UserSettings mUserSettings;

    private LatinListener mLatinListener;

    /**
     * The four final collaborators below are copied once from the Builder; mInputInterceptor has
     * no Builder default, so it is null unless the interceptor setter was called.
     */
    private final SuggestSorter mSuggestSorter;
    private final KeyboardState mKeyboardState;
    private final DictionaryProxy mDictionaryProxy;
    private final InputInterceptor mInputInterceptor;

    /**
     * Defaults to true in the Builder and decides both whether onCreate builds the keyboard layer
     * and whether each keyboard-related call does anything.
     */
    private boolean mNeedKbManager;

    /**
     * Bound to the looper of the thread that runs the constructor, so the Builder must be used on
     * a thread that has a Looper; every suggestion update reaches the listener through this
     * handler.
     */
    private final Handler mMainHandler;

    /**
     * Created in the constructor, so it exists before onCreate, and onDictionaryChanged reaches
     * through it to its mInputLogic field.
     */
    public InputLogicManager mInputLogicManager;

    /**
     * mKeyboardExtManager and mInputAdvanceProcessor are created only in onCreate and only when
     * mNeedKbManager is true. The guarded calls here fall back to 0, an empty array, null or no
     * action otherwise.
     */
    InputLogicListener mInputLogicListener = new InputLogicListener() {
        @Override
        public InputMethodService getCurrentInputMethodService() {
            // Used by onCreate to obtain the service, so the host listener must already return a
            // live InputMethodService at that point.
            return mLatinListener.getInputMethodService();
        }

        @Override
        public int getKeyboardShiftMode() {
            return mNeedKbManager ? mKeyboardExtManager.getKeyboardShiftMode() : 0;
        }

        @Override
        public void requestUpdatingShiftState(final int autoCapsFlags, final int recapitalizeMode) {
            if (mNeedKbManager) {
                mInputAdvanceProcessor.onUpdateShiftState(autoCapsFlags, recapitalizeMode);
            }
        }

        @Override
        public void showSuggestionStrip(final SuggestedWords suggestedWords) {
            // Sorting happens on the calling thread using the current word composer, before the
            // list is handed to the handler; only the listener call is deferred.
            mSuggestSorter.sort(suggestedWords, getWordComposer());
            Logger.i(TAG, "showSuggestionStrip : suggestedWords = [" + suggestedWords + "]");
            // Posting moves the strip update onto mMainHandler's looper, so a caller on another
            // thread never calls the listener directly.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (TimeTracker.TIME_DEBUG) {
                        new Bundle();
                    }
                    mLatinListener.showSuggestionStrip(suggestedWords);
                }
            });
        }

        @Override
        public void showGesturePreviewAndSuggestionStrip(@Nonnull final SuggestedWords suggestedWords,
                                                         final boolean dismissGestureFloatingPreviewText) {
            // Follows the same path as showSuggestionStrip: sort now with the word composer, then
            // post the listener call with the dismiss flag unchanged.
            mSuggestSorter.sort(suggestedWords, getWordComposer());
            Logger.i(TAG, "showGesturePreviewAndSuggestionStrip : suggestedWords = [" + suggestedWords + "]");
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLatinListener.showGesturePreviewAndSuggestionStrip(suggestedWords, dismissGestureFloatingPreviewText);
                }
            });
        }

        @Override
        public int[] getCoordinatesForCurrentKeyboard(int[] codes) {
            // Without the keyboard layer this returns an empty array rather than null, so callers
            // can iterate the result without a check.
            return mNeedKbManager ? mKeyboardExtManager.getCoordinatesForCurrentKeyboard(codes) : new int[0];
        }

        @Override
        public Subtype getCurrentSubtype() {
            return SubtypeManager.getCurrentSubtype();
        }

        @Override
        public Proximity getProximityInfo() {
            // Without the keyboard layer this returns null, so the input logic must accept a
            // missing Proximity.
            return mNeedKbManager ? mKeyboardExtManager.getProximityInfo() : null;
        }
    };

    /**
     * The InputLogicManager built here receives the anonymous listener above, so its suggestion
     * and shift callbacks route back through this instance.
     */
    private LatinManager(Builder builder) {
        mLatinListener = builder.mLatinListener;

        mUserSettings = builder.mUserSettings;
        mInputInterceptor = builder.mInputInterceptor;
        mDictionaryProxy = builder.mDictionaryProxy;
        mKeyboardState = builder.mKeyboardState;
        mSuggestSorter = builder.mSuggestSorter;
        mNeedKbManager = builder.mNeedKbManager;
        mMainHandler = new Handler(Looper.myLooper());

        mInputLogicManager = new InputLogicManager(mInputLogicListener, mInputInterceptor, mDictionaryProxy);
    }

    public void onCreate() {
        if (mIsCreated) {
            return;
        }

        Logger.i(TAG, "onCreate");

        // The service comes through the listener, which reads mLatinListener, so the host supplies
        // it.
        final InputMethodService currentIME = mInputLogicListener.getCurrentInputMethodService();

        if (mNeedKbManager) {
            mKeyboardExtManager = new KeyboardExtManager(currentIME);

            // The switch callbacks are attached to the state before the processor that wraps that
            // state is built, so they are in place by the time the processor drives it.
            mKeyboardState.setSwitchActions(mSwitchActions);
            mInputAdvanceProcessor = new InputAdvanceProcessor(mKeyboardState);
        }

        // The singleton is initialised with the service, the current subtype's locale and the user
        // settings before updateInputAttributes stores attributes into the same instance.
        InputSettings.getInstance().init(currentIME,
                mInputLogicListener.getCurrentSubtype().getLocale(),
                mUserSettings);

        updateInputAttributes();
        mInputLogicManager.onCreate();

        // Registration runs only after setup is complete, and onDestroy unregisters before tearing down the
        // logic manager.
        EventBus.getDefault().register(this);
        mIsCreated = true;
    }

    /**
     * Only the EventBus subscription and the logic manager are torn down; the keyboard objects
     * stay referenced until a later onCreate replaces them.
     */
    public void onDestroy() {
        Logger.i(TAG, "onDestroy");

        EventBus.getDefault().unregister(this);
        mInputLogicManager.onDestroy();
        mIsCreated = false;
    }

    /**
     * Runs in a fixed order: refresh attributes, reload config for the current subtype's locale,
     * push the subtype and editor to the keyboard layer, start the input logic, then load the
     * keyboard and set shift from the logic manager's caps states.
     */
    public void onStartInputView(final EditorInfo editorInfo, final boolean restarting) {
        Logger.i(TAG, "onStartInput : editorInfo = [" + editorInfo + "], restarting = [" + restarting + "]");
        // The statistic id is passed through unchanged.
        StatisticUtil.uploadUU(30);

        updateInputAttributes();

        InputSettings.getInstance().loadInputConfigValues(mLatinListener.getInputMethodService(),
                SubtypeManager.getCurrentSubtype().getLocale());

        if (mNeedKbManager) {
            mKeyboardExtManager.setSubtype(SubtypeManager.getCurrentSubtype());
            mKeyboardExtManager.setEditorInfo(editorInfo);
        }
        // The input logic starts before the keyboard load below, so the auto-caps and recapitalize
        // values read there come from the logic manager after it has seen the new editor.
        mInputLogicManager.onStartInput(editorInfo, restarting);

        // On a restart the keyboard is loaded, forced back to the alphabet layout and then has its
        // shift state refreshed, each step reading the caps states afresh.
        if (mNeedKbManager) {
            mInputAdvanceProcessor.onLoadKeyboard(getCurrentAutoCapsState(),
                    getCurrentRecapitalizeState());

            if (restarting) {
                // Reset alphabet mode of the keyboard.
                mInputAdvanceProcessor.onResetKeyboardStateToAlphabet(getCurrentAutoCapsState(),
                        getCurrentRecapitalizeState());
            }
            mInputAdvanceProcessor.onUpdateShiftState(getCurrentAutoCapsState(),
                    getCurrentRecapitalizeState());
        }

    }

    public void onFinishInputView() {
        Logger.i(TAG, "onFinishInput");
        mInputLogicManager.onFinishInput();
    }

    public void onOrientationChange(Configuration conf) {
        Logger.i(TAG, "onConfigurationChanged : conf = [" + conf + "]");
        mInputLogicManager.onOrientationChange(conf.orientation);
    }

    public boolean onUpdateSelection(final int oldSelStart, final int oldSelEnd,
                                     final int newSelStart, final int newSelEnd,
                                     final int composingSpanStart, final int composingSpanEnd) {
        Logger.d(TAG, "onUpdateSelection : oldSelStart = [" + oldSelStart + "], " +
                "oldSelEnd = [" + oldSelEnd + "], newSelStart = [" + newSelStart + "], " +
                "newSelEnd = [" + newSelEnd + "], composingSpanStart = [" + composingSpanStart + "], " +
                "composingSpanEnd = [" + composingSpanEnd + "]");
        // The logic manager decides whether the selection change affects context, and that same
        // boolean is returned to the caller.
        final boolean updateContext = mInputLogicManager.onUpdateSelection(oldSelStart, oldSelEnd,
                newSelStart, newSelEnd,
                composingSpanStart, composingSpanEnd);
        // Shift is recomputed only when the context changed and the keyboard layer exists;
        // otherwise the selection move leaves the shift state as it was.
        if (updateContext && mNeedKbManager) {
            mInputAdvanceProcessor.onUpdateShiftState(getCurrentAutoCapsState(),
                    getCurrentRecapitalizeState());
        }
        return updateContext;
    }

    public void onInput(KeyExt key, int x, int y, boolean isKeyRepeat) {

        Logger.i(TAG, "onInput : key = [" + key + "], x = [" + x + "], y = [" + y +
                "], isKeyRepeat = [" + isKeyRepeat + "]");

        // -4: the key outputs a whole text
        if (key.mCode == -4) {
            final String outputText = key.getOutputText();

            if (outputText.startsWith(".") || outputText.equals("www.")) {
                onTextInput(outputText);
            } else {
                // Stepping by Character.charCount keeps a surrogate pair together: an emoji above
                // U+FFFF has length 2, codePointAt(0) returns the whole code point, and i advances
                // by 2, so onCodeInput runs once.
                for (int i = 0; i < outputText.length(); ) {
                    final int codePoint = outputText.codePointAt(i);
                    onCodeInput(codePoint, -1, -1, false);
                    i += Character.charCount(codePoint);
                }
            }

        } else {
            // Every other key passes its real touch coordinates and repeat flag straight through.
            onCodeInput(key.mCode, x, y, isKeyRepeat);
        }

    }


    /**
     * Feeds the hint string into onCodeInput one code point at a time, with surrogate pairs kept
     * whole and coordinates of -1, so a null string fails on length().
     */
    public void onHintInput(final String hintLable) {

        Logger.i(TAG, "onHintInput : hint = [" + hintLable + "]");

        for (int i = 0; i < hintLable.length(); ) {
            final int codePoint = hintLable.codePointAt(i);
            onCodeInput(codePoint, -1, -1, false);
            i += Character.charCount(codePoint);
        }
    }


    public void onComposingTextClear() {
        mInputLogicManager.onComposingTextClear();
    }

    public void onTextInput(final String input) {
        // The processor sees the text first as a software text event with code -4; when it
        // consumes the event the logic manager never gets the text. Without the keyboard layer the
        // && short-circuits to false, so the text always reaches the logic manager.
        boolean consumeEvent = mNeedKbManager && mInputAdvanceProcessor.onEvent(Event.
                        createSoftwareTextEvent(input, -4),
                getCurrentAutoCapsState(), getCurrentRecapitalizeState());
        if (consumeEvent) {
            return;
        }

        mInputLogicManager.onTextInput(input);
    }

    @Deprecated
    public void onPredictionInput(final String originalAutoCorrection, final String displayAutoCorrection) {
        // Uses the same consume-or-forward rule as onTextInput, but only the original correction
        // goes to the processor; the display form reaches the logic manager alone.
        boolean consumeEvent = mNeedKbManager && mInputAdvanceProcessor.onEvent(Event.
                        createSoftwareTextEvent(originalAutoCorrection, -4),
                getCurrentAutoCapsState(), getCurrentRecapitalizeState());
        if (consumeEvent) {
            return;
        }
        mInputLogicManager.onPredictionInput(originalAutoCorrection, displayAutoCorrection);
    }

    @Deprecated
    public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {

        // The order is the reverse of onTextInput: the logic manager always handles the code
        // first, and the processor's result is ignored, so it cannot stop the code.
        mInputLogicManager.onCodeInput(primaryCode, x, y, isKeyRepeat);

        if (mNeedKbManager) {
            // The caps states are read after the logic manager has processed the code, so the
            // processor sees the state that follows the keypress.
            mInputAdvanceProcessor.onEvent(createSoftwareKeypressEvent(primaryCode, x, y, isKeyRepeat),
                    getCurrentAutoCapsState(), getCurrentRecapitalizeState());
        }
    }

    public void onStartBatchInput() {
        Logger.i(TAG, "onStartBatchInput");
        mInputLogicManager.onStartBatchInput();
    }

    public void onUpdateBatchInput(final InputPointers batchPointers) {
        Logger.i(TAG, "onUpdateBatchInput");
        mInputLogicManager.onUpdateBatchInput(batchPointers);
    }

    public void onEndBatchInput(final InputPointers batchPointers) {
        Logger.i(TAG, "onEndBatchInput");
        mInputLogicManager.onEndBatchInput(batchPointers);
    }

    public void onCancelBatchInput() {
        Logger.i(TAG, "onCancelBatchInput");
        mInputLogicManager.onCancelBatchInput();
    }

    public void pickSuggestionManually(final SuggestedWords.SuggestedWordInfo suggestionInfo) {
        Logger.i(TAG, "pickSuggestionManually : suggestionInfo = [" + suggestionInfo + "]");
        // The processor is told before the logic manager commits the pick, so the caps states it
        // receives are the values from before the commit.
        if (mNeedKbManager) {
            mInputAdvanceProcessor.pickSuggestionManually(getCurrentAutoCapsState(),
                    getCurrentRecapitalizeState());
        }
        mInputLogicManager.pickSuggestionManually(suggestionInfo);
    }

    public void setKeyboardGeometry(final int keyboardWidth, final int keyboardHeight) {
        Logger.i(TAG, "setKeyboardGeometry : width = [" + keyboardWidth + "], " +
                "height = [" + keyboardHeight + "]");
        // With the keyboard layer present this sets the geometry, then the editor and subtype
        // taken fresh from the service, and reloads the keyboard with the logic manager's caps
        // states; setKeyboardConfig and updateKeyboardParams follow the same shape.
        if (mNeedKbManager) {
            mKeyboardExtManager.setKeyboardGeometry(keyboardWidth, keyboardHeight);
            mKeyboardExtManager.setEditorInfo(mLatinListener.getInputMethodService()
                    .getCurrentInputEditorInfo());
            mKeyboardExtManager.setSubtype(SubtypeManager.getCurrentSubtype());
            mInputAdvanceProcessor.onLoadKeyboard(mInputLogicManager.getCurrentAutoCapsState(),
                    mInputLogicManager.getCurrentRecapitalizeState());
        }

    }

    public void setKeyboardConfig(final KeyboardConfig keyboardConfig,
                                  final int keyboardWidth,
                                  final int keyboardHeight) {
        Logger.i(TAG, "setKeyboardConfig : KeyboardConfig = [" + keyboardConfig + "]");
        if (mNeedKbManager) {
            mKeyboardExtManager.setKeyboardGeometry(keyboardWidth, keyboardHeight);
            mKeyboardExtManager.setKeyboardConfig(keyboardConfig);
            mKeyboardExtManager.setEditorInfo(mLatinListener.getInputMethodService()
                    .getCurrentInputEditorInfo());
            mKeyboardExtManager.setSubtype(SubtypeManager.getCurrentSubtype());
            mInputAdvanceProcessor.onLoadKeyboard(mInputLogicManager.getCurrentAutoCapsState(),
                    mInputLogicManager.getCurrentRecapitalizeState());
        }
    }

    public KeyboardConfig getKeyboardConfig() {
        // This checks for null instead of the flag, so it also returns null before onCreate has
        // built the manager.
        if (mKeyboardExtManager != null) {
            return mKeyboardExtManager.getKeyboardConfig();
        }
        return null;
    }

    /**
     * Applies every field of the params object in one pass before the reload, so fields left at
     * Java defaults (0, false, null) are applied as they are; a null argument fails only when the
     * keyboard layer exists.
     */
    public void updateKeyboardParams(LatinKeyboardParams latinKeyboardParams) {
        if (mNeedKbManager) {
            mKeyboardExtManager.setKeyboardGeometry(latinKeyboardParams.mKeyboardWidth,
                    latinKeyboardParams.mKeyboardHeight);
            mKeyboardExtManager.setEditorInfo(mLatinListener.getInputMethodService()
                    .getCurrentInputEditorInfo());
            mKeyboardExtManager.setSubtype(SubtypeManager.getCurrentSubtype());
            mKeyboardExtManager.enableNumberRow(latinKeyboardParams.mNumberRowEnabled);
            mKeyboardExtManager.enableSymbolHint(latinKeyboardParams.mSymbolHintEnabled);
            mKeyboardExtManager.setKeyboardBuilderDelegate(latinKeyboardParams.mKeyboardBuilderDelegate);
            mKeyboardExtManager.setKeyboardRowWeight(latinKeyboardParams.mKeyboardRowWeight);
            mInputAdvanceProcessor.onLoadKeyboard(mInputLogicManager.getCurrentAutoCapsState(),
                    mInputLogicManager.getCurrentRecapitalizeState());
        }
    }

    public KeyboardExt getMoreKeyboard(@Nonnull KeyExt key, @Nonnull KeyboardExt parent,
                                       int keyWidth, int verticalGap,
                                       Paint paint) {
        if (mNeedKbManager) {
            // Returns null without the keyboard layer, so popup keyboards are unavailable in that
            // mode.
            return mKeyboardExtManager.getMoreKeyboard(key, parent, keyWidth, verticalGap, paint);
        }
        return null;
    }

    public void onFinishSlidingInput() {
        if (mNeedKbManager) {
            mInputAdvanceProcessor.onFinishSlidingInput(getCurrentAutoCapsState(),
                    getCurrentRecapitalizeState());
        }
    }

    public void onPressKey(final int primaryCode, final int repeatCount,
                           final boolean isSinglePointer) {

        Logger.i(TAG, "onPressKey : primaryCode = [" + primaryCode + "], " +
                "repeatCount = [" + repeatCount + "], isSinglePointer = [" + isSinglePointer + "]");
        if (mNeedKbManager) {
            mInputAdvanceProcessor.onPressKey(primaryCode, isSinglePointer,
                    getCurrentAutoCapsState(), getCurrentRecapitalizeState());
        }
    }

    public void onReleaseKey(final int primaryCode, final boolean withSliding) {
        if (mNeedKbManager) {
            mInputAdvanceProcessor.onReleaseKey(primaryCode, withSliding,
                    getCurrentAutoCapsState(), getCurrentRecapitalizeState());
        }
    }

    public void onDictionaryChanged() {
        // Reloads dictionaries for the current subtype's locale by calling the logic manager's
        // inner logic object directly.
        mInputLogicManager.mInputLogic.resetDictionaries(mInputLogicListener.getCurrentSubtype().getLocale());
    }

    public WordComposer getWordComposer() {
        return mInputLogicManager.getWordComposer();
    }

    public IInputConnection getInputConnection() {
        return mInputLogicManager.getInputConnection();
    }

    /**
     * Callbacks that KeyboardState invokes to change layouts. Each layout method maps to a fixed
     * id, from 0 for the plain alphabet up to 6 for shifted symbols, and hands it to
     * invalidatedKeyboard; the emoji view goes to the listener instead.
     */
    KeyboardState.SwitchActions mSwitchActions = new KeyboardState.SwitchActions() {

        // Created while the enclosing constructor runs field initialisers, so this no-argument
        // Handler binds to the same thread's looper as mMainHandler.
        private TimerHandler mTimerHandler = new TimerHandler();

        @Override
        public void setAlphabetKeyboard() {
            invalidatedKeyboard(0);

        }

        @Override
        public void setAlphabetManualShiftedKeyboard() {
            invalidatedKeyboard(1);

        }

        @Override
        public void setAlphabetAutomaticShiftedKeyboard() {
            invalidatedKeyboard(2);
        }

        @Override
        public void setAlphabetShiftLockedKeyboard() {
            invalidatedKeyboard(3);
        }

        @Override
        public void setAlphabetShiftLockShiftedKeyboard() {
            invalidatedKeyboard(4);
        }

        @Override
        public void setEmojiView() {
            mLatinListener.showEmojiKeyboard();
        }

        @Override
        public void setSymbolsKeyboard() {
            invalidatedKeyboard(5);
        }

        @Override
        public void setSymbolsShiftedKeyboard() {
            invalidatedKeyboard(6);
        }

        @Override
        public boolean requestUpdatingShiftState(int autoCapsFlags, int recapitalizeMode) {
            // Returns false without the keyboard layer; otherwise it returns whatever the
            // processor reports for the new flags.
            return mNeedKbManager && mInputAdvanceProcessor.onUpdateShiftState(autoCapsFlags,
                    recapitalizeMode);
        }

        @Override
        public void startDoubleTapShiftKeyTimer() {
            mTimerHandler.startDoubleTapShiftKeyTimer();
        }

        @Override
        public boolean isInDoubleTapShiftKeyTimeout() {
            return mTimerHandler.isInDoubleTapShiftKeyTimeout();
        }

        @Override
        public void cancelDoubleTapShiftKeyTimer() {
            mTimerHandler.cancelDoubleTapShiftKeyTimer();
        }

        // Looks up the keyboard for the id and passes both id and keyboard to the listener; these
        // actions are attached to the state only in onCreate's keyboard branch, which also creates
        // mKeyboardExtManager.
        private void invalidatedKeyboard(int keyboardExtId) {
            Logger.i(TAG, "invalidatedKeyboard : keyboardExtId = [" + keyboardExtId + "]");
            mLatinListener.invalidateKeyboard(keyboardExtId,
                    mKeyboardExtManager.getKeyboard(keyboardExtId));
        }
    };

    /**
     * The two package-private getters below query the logic manager on every call, so each caller
     * gets the state as of that moment.
     */
    int getCurrentAutoCapsState() {
        return mInputLogicManager.getCurrentAutoCapsState();
    }

    int getCurrentRecapitalizeState() {
        return mInputLogicManager.getCurrentRecapitalizeState();
    }

    /**
     * Builds new attributes from the service's current editor, fullscreen mode and package name,
     * replacing those held by InputSettings; onCreate and every onStartInputView call it.
     */
    private void updateInputAttributes() {
        InputMethodService latinIME = mLatinListener.getInputMethodService();
        InputAttributes inputAttributes = new InputAttributes(latinIME,
                latinIME.getCurrentInputEditorInfo(),
                latinIME.isFullscreenMode(),
                latinIME.getPackageName());
        InputSettings.getInstance().setInputAttributes(inputAttributes);
    }

    static Event createSoftwareKeypressEvent(final int primaryCode, final int x, final int y,
                                             final boolean isKeyRepeat) {
        // Splits one primary code into the code point and key code pair the event needs. For
        // example 97 ('a') gives code point 97 and key code 0, while -5 gives code point -1 and
        // key code -5; 0 takes the first branch and gives code point -1 and key code 0.
        final int keyCode;

        final int codePoint;
        // Non-positive codes are key codes without a code point.
        if (primaryCode <= 0) {
            codePoint = -1;
            keyCode = primaryCode;
        } else {
            codePoint = primaryCode;
            keyCode = 0;
        }
        return Event.createSoftwareKeypressEvent(codePoint, keyCode, x, y, isKeyRepeat);
    }

    /**
     * EventBus delivers this on the main thread once onCreate has registered the instance. It
     * restarts the input view with the service's current editor and restarting false, reloads
     * config for the subtype's locale and clears the strip with the empty suggestion list. Any
     * exception is printed, so a failing step skips the steps after it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubtypeChangeEvent(final SubtypeChangeEvent subtypeChangeEvent) {
        try {
            Subtype subtype = SubtypeManager.getCurrentSubtype();
            Logger.i(TAG, "onSubtypeChangeEvent : current subtype = [" + subtype + "]");

            onStartInputView(mLatinListener.getInputMethodService().getCurrentInputEditorInfo(), false);

            InputSettings.getInstance().loadInputConfigValues(mLatinListener.getInputMethodService(),
                    subtype.getLocale());

            mLatinListener.showSuggestionStrip(SuggestedWords.getEmptyInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a pending message as the double-tap timer: start queues a message delayed by the system
     * double-tap timeout, isInDoubleTapShiftKeyTimeout is true while it is still queued, and
     * cancel removes it. A second shift tap inside the timeout therefore sees true; two starts
     * queue two messages, and one cancel removes both.
     */
    class TimerHandler extends Handler {
        private static final int MSG_DOUBLE_TAP_SHIFT_KEY = 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

        public void startDoubleTapShiftKeyTimer() {
            sendMessageDelayed(obtainMessage(MSG_DOUBLE_TAP_SHIFT_KEY),
                    ViewConfiguration.getDoubleTapTimeout());
        }

        public void cancelDoubleTapShiftKeyTimer() {
            removeMessages(MSG_DOUBLE_TAP_SHIFT_KEY);
        }

        public boolean isInDoubleTapShiftKeyTimeout() {
            return hasMessages(MSG_DOUBLE_TAP_SHIFT_KEY);
        }

    }

    /**
     * A plain holder read only by updateKeyboardParams, which applies all six fields together.
     */
    public static class LatinKeyboardParams {
        public int mKeyboardWidth;
        public int mKeyboardHeight;
        public boolean mNumberRowEnabled;
        public boolean mSymbolHintEnabled;
        public KeyboardBuilderDelegate mKeyboardBuilderDelegate;
        public float mKeyboardRowWeight;
    }

    /**
     * Defaults are the default user settings, dictionary proxy and sorter, the SHIFT_UP keyboard
     * state and mNeedKbManager true, while the interceptor starts null. Each setter returns this
     * builder, and each build() creates a new manager from the current values.
     */
    public static class Builder {
        private UserSettings mUserSettings;
        private InputInterceptor mInputInterceptor;

        private LatinListener mLatinListener;

        private DictionaryProxy mDictionaryProxy;

        private KeyboardState mKeyboardState;


        private SuggestSorter mSuggestSorter;

        private boolean mNeedKbManager;


        public Builder(LatinListener listener) {
            mLatinListener = listener;

            mUserSettings = UserSettings.getDefault();
            mDictionaryProxy = DictionaryProxy.getDefault();
            mKeyboardState = KeyboardState.SHIFT_UP;

            mSuggestSorter = SuggestSorter.getDefault();

            mNeedKbManager = true;
        }

        public LatinManager.Builder userSettings(UserSettings userSettings) {
            mUserSettings = userSettings;
            return this;
        }

        public LatinManager.Builder inputInterceptor(InputInterceptor inputInterceptor) {
            mInputInterceptor = inputInterceptor;
            return this;
        }

        public LatinManager.Builder dictionaryProxy(DictionaryProxy dictionaryProxy) {
            mDictionaryProxy = dictionaryProxy;
            return this;
        }

        public LatinManager.Builder keyboardState(KeyboardState keyboardState) {
            mKeyboardState = keyboardState;
            return this;
        }

        public LatinManager.Builder suggestSorter(SuggestSorter suggestSorter) {
            mSuggestSorter = suggestSorter;
            return this;
        }

        /**
         * If you need keyboard manager just set true, else set false
         */
        public LatinManager.Builder needKbManager(boolean needKbManager) {
            mNeedKbManager = needKbManager;
            return this;
        }

        public LatinManager build() {
            return new LatinManager(this);
        }
    }

}
