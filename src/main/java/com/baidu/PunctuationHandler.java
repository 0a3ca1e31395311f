/*
 * Routes a typed number or punctuation candidate either to the editor as a key event or to the
 * character sink, based on global input flags and the IME state. handleKey is the entry point:
 * flag 29 makes it decline, flag 4 sends the candidate through dispatchChar, and otherwise the
 * candidate path decides whether the key is swallowed. dispatchChar checks its character tables in
 * a fixed order, and the first table that holds the code picks the action. The variants ending in
 * Finish follow the write with a deleteBackward on the sink.
 */
package com.baidu;

public class PunctuationHandler {
    /**
     * Every commit path and the URL check go through this sink, while sendToEditor bypasses it and
     * goes to the IME controller.
     */
    private CharInputSink sink = new EditorCharSink();

    /**
     * Digits, '$' and '.' are sent to the editor as key events, with no deleteBackward afterwards.
     */
    public static final char[] numberChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '$', '.'};
    public static final char[] dashChars = {'-', '/'};
    public static final char[] atChars = {'@', '#'};
    public static final char[] percentChars = {'%', '*', '&'};
    public static final char[] tildeChars = {'~', '～', '…', '!', '！', '?', '？'};
    public static final char[] apostropheChars = {'’', '\''};
    public static final char[] graveChars = {'\'', '`'};
    /**
     * Held as ints because 65538 is above the char range; dispatchChar and handleSymbolInput both
     * check it.
     */
    private static final int[] extraCodes = {65538, 8212};
    /**
     * Codes in this list make handleSymbolInput return false, so they are not swallowed during
     * composition.
     */
    private static final char[] numberSymbolChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-', '/', '.', '$', '￥', '¥', ':', '：', '(', '~', '～', '…', '!', '！', '?', '？'};

    /**
     * Returns true when the key was handled here. Flag 29 is checked first, so when flags 29 and 4
     * are both set nothing is dispatched.
     */
    public boolean handleKey(CandidateInfo candidate) {
        if (InputCoreManager.flagBoolArray[29]) {
            return false;
        }
        if (InputCoreManager.flagBoolArray[4]) {
            dispatchChar(candidate);
            return true;
        }
        return handleCandidateInput(candidate);
    }

    /**
     * The first matching table wins, so a code listed in two tables takes the earlier table's
     * action. For example, '@' is sent as a key and then deleteBackward runs, while '!' is
     * committed through the sink. A code found in no table, such as 'a', falls through to
     * commitCharAndFinish.
     */
    private void dispatchChar(CandidateInfo candidate) {
        for (char c : numberChars) {
            if (c == candidate.code) {
                sendChar(candidate);
                return;
            }
        }
        for (char c : dashChars) {
            if (c == candidate.code) {
                sendChar(candidate);
                return;
            }
        }
        for (char c : atChars) {
            if (c == candidate.code) {
                sendCharAndFinish(candidate);
                return;
            }
        }
        for (char c : tildeChars) {
            if (c == candidate.code) {
                commitChar(candidate);
                return;
            }
        }
        for (int extraCode : extraCodes) {
            if (extraCode == candidate.code) {
                commitChar(candidate);
                return;
            }
        }
        for (char c : percentChars) {
            if (c == candidate.code) {
                sendCharAndFinish(candidate);
                return;
            }
        }
        for (int extraCode : extraCodes) {
            if (extraCode == candidate.code) {
                commitChar(candidate);
                return;
            }
        }
        for (char c : apostropheChars) {
            if (c == candidate.code) {
                sendApostrophe(candidate);
                return;
            }
        }
        // Full-width or ASCII colon: kept as ':' when typing a URL scheme
        if (65306 == candidate.code || 58 == candidate.code) {
            // In a URL context the code is rewritten to ASCII 58 before it is sent. Elsewhere
            // either colon is committed unchanged.
            if (isUrlContext()) {
                candidate.code = 58;
                sendChar(candidate);
                return;
            }
            commitChar(candidate);
            return;
        }
        commitCharAndFinish(candidate);
    }

    private boolean handleCandidateInput(CandidateInfo candidate) {
        // The quote path is taken only when bits 4 to 7 of the state type equal 0001; every other
        // state uses symbol handling.
        if (InputCoreManager.imeService.imeState != null && (InputCoreManager.imeService.imeState.type & 240) == 16) {
            return handleQuoteInput(candidate);
        }
        return handleSymbolInput(candidate);
    }

    /**
     * Only acts while composing. For example, ',' is marked consumed and returns true, while '5'
     * or '?' returns false and leaves the candidate untouched.
     */
    private boolean handleSymbolInput(CandidateInfo candidate) {
        if (InputCoreManager.imeService.imeState == null || !InputCoreManager.imeService.imeController.isComposing()) {
            return false;
        }
        boolean isNumberSymbol = false;
        for (int i = 0; i < numberSymbolChars.length; i++) {
            if (numberSymbolChars[i] == candidate.code) {
                isNumberSymbol = true;
                break;
            }
        }
        if (!isNumberSymbol) {
            for (int extraCode : extraCodes) {
                if (extraCode == candidate.code) {
                    isNumberSymbol = true;
                    break;
                }
            }
        }
        if (isNumberSymbol) {
            return false;
        }
        candidate.consumed = true;
        return true;
    }

    /**
     * Returns true for an apostrophe or '`' while composing, without setting consumed.
     */
    private boolean handleQuoteInput(CandidateInfo candidate) {
        if (InputCoreManager.imeService.imeState == null || !InputCoreManager.imeService.imeController.isComposing()) {
            return false;
        }
        for (char c : graveChars) {
            if (c == candidate.code) {
                return true;
            }
        }
        return false;
    }

    private void commitChar(CandidateInfo candidate) {
        sink.inputChar(candidate.code);
    }

    private void commitCharAndFinish(CandidateInfo candidate) {
        sink.inputChar(candidate.code);
        sink.deleteBackward();
    }

    private void sendChar(CandidateInfo candidate) {
        sendToEditor(candidate);
    }

    private void sendCharAndFinish(CandidateInfo candidate) {
        sendToEditor(candidate);
        sink.deleteBackward();
    }

    /**
     * Rewrites the caller's candidate to code 39, so both the curly and the straight apostrophe
     * reach the editor as the ASCII apostrophe.
     */
    private void sendApostrophe(CandidateInfo candidate) {
        candidate.code = 39;
        sendToEditor(candidate);
    }

    private boolean isUrlContext() {
        return sink.isUrlInput();
    }

    /**
     * When the controller is null, the key is dropped without any signal.
     */
    private void sendToEditor(CandidateInfo candidate) {
        if (InputCoreManager.imeService.imeController != null) {
            InputCoreManager.imeService.imeController.dispatchKey(candidate, true);
        }
    }

    /**
     * Builds a new map on each call. Keys are opening brackets and values are their closers, and
     * the dash entry maps to itself.
     */
    public ArrayMap<Character, Character> getPairedBrackets() {
        ArrayMap<Character, Character> brackets = new ArrayMap();
        brackets.put('（', '）');
        brackets.put('[', ']');
        brackets.put('［', '］');
        brackets.put('{', '}');
        brackets.put('｛', '｝');
        brackets.put('〔', '〕');
        brackets.put('【', '】');
        brackets.put('〖', '〗');
        brackets.put('《', '》');
        brackets.put('〈', '〉');
        brackets.put('「', '」');
        brackets.put('『', '』');
        brackets.put('“', '”');
        brackets.put('—', '—');
        return brackets;
    }

    /**
     * Each value is the full opening-and-closing pair as one string, with full-width and ASCII
     * parentheses as separate keys.
     */
    public ArrayMap<Character, String> getPairedQuotes() {
        ArrayMap<Character, String> quotes = new ArrayMap();
        quotes.put('（', "（）");
        quotes.put('(', "()");
        quotes.put('\"', "\"\"");
        quotes.put('“', "“”");
        return quotes;
    }
}
