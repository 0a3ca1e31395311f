package com.baidu.facemoji.input.inputlogic;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Proximity;
import com.baidu.facemoji.input.IInputConnection;
import com.baidu.facemoji.input.InputAttributes;
import com.baidu.facemoji.input.InputInterceptor;
import com.baidu.facemoji.input.SuggestedWords;
import com.baidu.facemoji.input.WordComposer;
import com.baidu.facemoji.input.common.InputPointers;
import com.baidu.facemoji.input.dictionary.gettter.DictionaryProxy;
import com.baidu.facemoji.input.settings.InputSettings;
import com.baidu.facemoji.input.settings.UserSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Turns key codes into text in the editor: letters build a composing word, a separator commits it
 * (replaced by the first suggestion when auto-correction applies), and the suggestions come from
 * the locale's word list plus the words the user committed.
 */
public class InputLogic {
    public static final int CODE_OUTPUT_TEXT = -4;
    public static final int CODE_DELETE = -5;
    public static final int NOT_A_RECAPITALIZE_MODE = -1;
    private static final int MAX_SUGGESTIONS = 18;
    private static final int SHIFT_MODE_LOCKED = 3;

    private final InputLogicListener mListener;
    private final InputInterceptor mInterceptor;
    private final DictionaryProxy mDictionaryProxy;
    private final WordComposer mWordComposer = new WordComposer();
    private final Map<String, Integer> mWords = new HashMap<String, Integer>();
    private final Map<String, Integer> mUserWords = new HashMap<String, Integer>();
    private Locale mDictionaryLocale;
    private SuggestedWords mSuggestedWords = SuggestedWords.getEmptyInstance();

    private final IInputConnection mConnection = new IInputConnection() {
        @Override
        public void commitText(CharSequence text) {
            InputConnection ic = ic();
            if (ic != null) {
                ic.commitText(text, 1);
            }
        }

        @Override
        public void setComposingText(CharSequence text) {
            InputConnection ic = ic();
            if (ic != null) {
                ic.setComposingText(text, 1);
            }
        }

        @Override
        public void finishComposingText() {
            InputConnection ic = ic();
            if (ic != null) {
                ic.finishComposingText();
            }
        }

        @Override
        public void deleteTextBeforeCursor(int length) {
            InputConnection ic = ic();
            if (ic != null) {
                ic.deleteSurroundingText(length, 0);
            }
        }

        @Override
        public CharSequence getTextBeforeCursor(int length) {
            InputConnection ic = ic();
            return ic != null ? ic.getTextBeforeCursor(length, 0) : null;
        }

        @Override
        public int getCursorCapsMode(int capsFlags) {
            InputConnection ic = ic();
            return ic != null ? ic.getCursorCapsMode(capsFlags) : 0;
        }

        @Override
        public void performEditorAction(int actionId) {
            InputConnection ic = ic();
            if (ic != null) {
                ic.performEditorAction(actionId);
            }
        }
    };

    public InputLogic(InputLogicListener listener, InputInterceptor interceptor,
                      DictionaryProxy dictionaryProxy) {
        mListener = listener;
        mInterceptor = interceptor;
        mDictionaryProxy = dictionaryProxy;
    }

    private InputConnection ic() {
        InputMethodService service = mListener.getCurrentInputMethodService();
        return service != null ? service.getCurrentInputConnection() : null;
    }

    public IInputConnection getInputConnection() {
        return mConnection;
    }

    public WordComposer getWordComposer() {
        return mWordComposer;
    }

    /** Reloads the word list of the locale; the words the user committed stay. */
    public synchronized void resetDictionaries(Locale locale) {
        mWords.clear();
        mWords.putAll(mDictionaryProxy != null ? mDictionaryProxy.readWords(locale)
                : Collections.<String, Integer>emptyMap());
        mDictionaryLocale = locale;
    }

    public void startInput(Locale locale) {
        mWordComposer.reset();
        if (locale != null && !locale.equals(mDictionaryLocale)) {
            resetDictionaries(locale);
        }
        showSuggestions(SuggestedWords.getEmptyInstance(), false);
    }

    public void finishInput() {
        if (mWordComposer.isComposingWord()) {
            mConnection.finishComposingText();
        }
        mWordComposer.reset();
    }

    public void onCodeInput(int code, int x, int y) {
        if (mInterceptor != null && mInterceptor.interceptCodeInput(code)) {
            return;
        }
        if (code == CODE_DELETE) {
            handleDelete();
        } else if (code == '\n') {
            commitTyped(true);
            performEnter();
        } else if (code > 0 && isWordCodePoint(code)) {
            mWordComposer.add(code);
            mConnection.setComposingText(mWordComposer.getTypedWord());
            updateSuggestions();
        } else if (code > 0) {
            commitTyped(InputSettings.getInstance().isWordSeparator(code));
            mConnection.commitText(new String(Character.toChars(code)));
            mListener.requestUpdatingShiftState(getCurrentAutoCapsState(), getCurrentRecapitalizeState());
        }
    }

    public void onTextInput(String text) {
        if (mInterceptor != null && mInterceptor.interceptTextInput(text)) {
            return;
        }
        commitTyped(false);
        mConnection.commitText(text);
        mListener.requestUpdatingShiftState(getCurrentAutoCapsState(), getCurrentRecapitalizeState());
    }

    /** The composing word is replaced by the shown correction. */
    public void onPredictionInput(String originalAutoCorrection, String displayAutoCorrection) {
        String text = displayAutoCorrection != null ? displayAutoCorrection : originalAutoCorrection;
        mWordComposer.reset();
        mConnection.commitText(text);
        learn(originalAutoCorrection);
        showSuggestions(SuggestedWords.getEmptyInstance(), false);
    }

    public void pickSuggestionManually(SuggestedWords.SuggestedWordInfo info) {
        mWordComposer.reset();
        mConnection.commitText(info.mWord + " ");
        learn(info.mWord);
        showSuggestions(SuggestedWords.getEmptyInstance(), false);
        mListener.requestUpdatingShiftState(getCurrentAutoCapsState(), getCurrentRecapitalizeState());
    }

    public void onComposingTextClear() {
        mWordComposer.reset();
        showSuggestions(SuggestedWords.getEmptyInstance(), false);
    }

    /** True when the cursor moved by itself (not by the composing text), so the context changed. */
    public boolean onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                     int composingSpanStart, int composingSpanEnd) {
        if (oldSelStart == newSelStart && oldSelEnd == newSelEnd) {
            return false;
        }
        if (mWordComposer.isComposingWord()
                && (newSelStart != newSelEnd || newSelEnd != composingSpanEnd)) {
            mConnection.finishComposingText();
            mWordComposer.reset();
            showSuggestions(SuggestedWords.getEmptyInstance(), false);
        }
        return true;
    }

    public void onStartBatchInput() {
        commitTyped(false);
    }

    public void onUpdateBatchInput(InputPointers pointers) {
        showSuggestions(gestureSuggestions(pointers), true);
    }

    public void onEndBatchInput(InputPointers pointers) {
        SuggestedWords words = gestureSuggestions(pointers);
        if (!words.isEmpty()) {
            mWordComposer.setBatchInputWord(words.getInfo(0).mWord);
            mConnection.setComposingText(mWordComposer.getTypedWord());
        }
        showSuggestions(words, true);
    }

    public void onCancelBatchInput() {
        showSuggestions(SuggestedWords.getEmptyInstance(), true);
    }

    public int getCurrentAutoCapsState() {
        UserSettings settings = InputSettings.getInstance().getUserSettings();
        InputAttributes attributes = InputSettings.getInstance().getInputAttributes();
        if (!settings.mAutoCap || attributes == null || attributes.getCapsFlags() == 0
                || mWordComposer.isComposingWord()) {
            return 0;
        }
        return mConnection.getCursorCapsMode(attributes.getCapsFlags());
    }

    public int getCurrentRecapitalizeState() {
        return NOT_A_RECAPITALIZE_MODE;
    }

    private static boolean isWordCodePoint(int code) {
        return Character.isLetter(code) || code == '\'';
    }

    private void handleDelete() {
        if (mWordComposer.isComposingWord()) {
            mWordComposer.deleteLast();
            mConnection.setComposingText(mWordComposer.getTypedWord());
            if (!mWordComposer.isComposingWord()) {
                mConnection.finishComposingText();
            }
            updateSuggestions();
        } else {
            CharSequence before = mConnection.getTextBeforeCursor(2);
            int length = before != null && before.length() == 2
                    && Character.isSurrogatePair(before.charAt(0), before.charAt(1)) ? 2 : 1;
            mConnection.deleteTextBeforeCursor(length);
        }
        mListener.requestUpdatingShiftState(getCurrentAutoCapsState(), getCurrentRecapitalizeState());
    }

    private void performEnter() {
        InputMethodService service = mListener.getCurrentInputMethodService();
        EditorInfo editorInfo = service != null ? service.getCurrentInputEditorInfo() : null;
        int action = editorInfo != null ? editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION
                : EditorInfo.IME_ACTION_NONE;
        boolean noEnterAction = editorInfo == null
                || (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0;
        if (!noEnterAction && action != EditorInfo.IME_ACTION_NONE
                && action != EditorInfo.IME_ACTION_UNSPECIFIED) {
            mConnection.performEditorAction(action);
        } else {
            mConnection.commitText("\n");
        }
    }

    /** Commits the composing word, auto-corrected when allowed and the suggestions say so. */
    private void commitTyped(boolean byWordSeparator) {
        if (!mWordComposer.isComposingWord()) {
            return;
        }
        String word = mWordComposer.getTypedWord();
        if (byWordSeparator && mSuggestedWords.mWillAutoCorrect && mSuggestedWords.size() > 1
                && InputSettings.getInstance().getUserSettings().mAutoCorrect) {
            word = mSuggestedWords.getInfo(1).mWord;
        }
        mWordComposer.reset();
        mConnection.commitText(word);
        learn(word);
        showSuggestions(SuggestedWords.getEmptyInstance(), false);
    }

    private synchronized void learn(String word) {
        if (word == null || word.length() == 0) {
            return;
        }
        String key = word.toLowerCase(Locale.ROOT);
        Integer count = mUserWords.get(key);
        mUserWords.put(key, count == null ? 1 : count + 1);
    }

    private synchronized int frequencyOf(String lowerWord) {
        Integer dictionary = mWords.get(lowerWord);
        Integer user = mUserWords.get(lowerWord);
        return (dictionary == null ? 0 : dictionary) + (user == null ? 0 : user);
    }

    private synchronized List<String> knownWords() {
        List<String> words = new ArrayList<String>(mWords.keySet());
        for (String word : mUserWords.keySet()) {
            if (!mWords.containsKey(word)) {
                words.add(word);
            }
        }
        return words;
    }

    private void updateSuggestions() {
        String typed = mWordComposer.getTypedWord();
        if (typed.length() == 0) {
            showSuggestions(SuggestedWords.getEmptyInstance(), false);
            return;
        }
        final String lower = typed.toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<String>();
        for (String word : knownWords()) {
            if (word.startsWith(lower) && !word.equals(lower)) {
                matches.add(word);
            }
        }
        List<SuggestedWords.SuggestedWordInfo> infos = new ArrayList<SuggestedWords.SuggestedWordInfo>();
        infos.add(new SuggestedWords.SuggestedWordInfo(typed, Integer.MAX_VALUE));
        infos.addAll(rank(matches));
        boolean known = frequencyOf(lower) > 0;
        boolean willAutoCorrect = !known && typed.length() > 1 && infos.size() > 1;
        showSuggestions(new SuggestedWords(infos, willAutoCorrect), false);
    }

    /** Words of the dictionary a gesture passes: same first and last letter, letters in order. */
    private SuggestedWords gestureSuggestions(InputPointers pointers) {
        Proximity proximity = mListener.getProximityInfo();
        if (proximity == null || pointers == null || pointers.getPointerSize() == 0) {
            return SuggestedWords.getEmptyInstance();
        }
        StringBuilder path = new StringBuilder();
        int last = -1;
        for (int i = 0; i < pointers.getPointerSize(); i++) {
            Key key = proximity.findNearestKey(pointers.getXCoordinates()[i], pointers.getYCoordinates()[i]);
            if (key != null && key.mCode > 0 && Character.isLetter(key.mCode) && key.mCode != last) {
                path.appendCodePoint(Character.toLowerCase(key.mCode));
                last = key.mCode;
            }
        }
        if (path.length() == 0) {
            return SuggestedWords.getEmptyInstance();
        }
        String trace = path.toString();
        List<String> matches = new ArrayList<String>();
        for (String word : knownWords()) {
            if (word.length() > 0 && word.charAt(0) == trace.charAt(0)
                    && word.charAt(word.length() - 1) == trace.charAt(trace.length() - 1)
                    && followsPath(word, trace)) {
                matches.add(word);
            }
        }
        List<SuggestedWords.SuggestedWordInfo> infos = rank(matches);
        if (infos.isEmpty()) {
            infos.add(new SuggestedWords.SuggestedWordInfo(applyCase(trace), 0));
        }
        return new SuggestedWords(infos, false);
    }

    private static boolean followsPath(String word, String path) {
        int p = 0;
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            if (i > 0 && c == word.charAt(i - 1)) {
                continue;
            }
            p = path.indexOf(c, p);
            if (p < 0) {
                return false;
            }
        }
        return true;
    }

    private List<SuggestedWords.SuggestedWordInfo> rank(List<String> words) {
        final Map<String, Integer> frequencies = new HashMap<String, Integer>();
        for (String word : words) {
            frequencies.put(word, frequencyOf(word));
        }
        Collections.sort(words, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return frequencies.get(b) - frequencies.get(a);
            }
        });
        List<SuggestedWords.SuggestedWordInfo> infos = new ArrayList<SuggestedWords.SuggestedWordInfo>();
        for (int i = 0; i < words.size() && infos.size() < MAX_SUGGESTIONS - 1; i++) {
            infos.add(new SuggestedWords.SuggestedWordInfo(applyCase(words.get(i)),
                    frequencies.get(words.get(i))));
        }
        return infos;
    }

    /** Suggestions follow the case of the typed word, or all capitals under shift lock. */
    private String applyCase(String word) {
        if (mListener.getKeyboardShiftMode() == SHIFT_MODE_LOCKED) {
            return word.toUpperCase(InputSettings.getInstance().getLocale());
        }
        if (mWordComposer.isFirstCharCapitalized() && word.length() > 0) {
            return word.substring(0, 1).toUpperCase(InputSettings.getInstance().getLocale())
                    + word.substring(1);
        }
        return word;
    }

    private void showSuggestions(SuggestedWords words, boolean fromGesture) {
        InputAttributes attributes = InputSettings.getInstance().getInputAttributes();
        boolean allowed = InputSettings.getInstance().getUserSettings().mShowSuggestions
                && (attributes == null || attributes.mShouldShowSuggestions);
        mSuggestedWords = allowed ? words : SuggestedWords.getEmptyInstance();
        if (fromGesture) {
            mListener.showGesturePreviewAndSuggestionStrip(mSuggestedWords, true);
        } else {
            mListener.showSuggestionStrip(mSuggestedWords);
        }
    }
}
