/*
 * Scans a text with six patterns and keeps the first match of each as a SymbolData span, then
 * wraps the best span in a ShortcutHolder. recognize does the work, and findShortcut only forwards
 * to it. add records one pattern's first match, taking only the captured group for the two
 * keyword-led patterns, so the keyword itself is not part of the span. One shared instance is
 * created on the first request.
 */
package com.baidu;

import android.content.Context;
import android.util.Patterns;

import com.baidu.input.ime.front.recognition.SymbolData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the symbols in a copied text (express numbers, verification codes, links, e-mail
 * addresses, phone numbers, plain numbers) and picks the one to offer as a shortcut: the
 * highest-priority type, the earliest on a tie.
 */
public class SymbolFactory {
    /**
     * Group 1 is the 4 to 8 digit code that follows a keyword and up to eight non-digits, so for
     * "code: 123456" the span covers only 123456.
     */
    private static final Pattern VERIFICATION = Pattern.compile("(?:验证码|校验码|动态码|code)\\D{0,8}(\\d{4,8})",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern EXPRESS = Pattern.compile("(?:快递|运单|单号)\\D{0,8}([A-Za-z0-9]{10,20})");
    /**
     * The look-arounds reject digits inside a longer run: an 11-digit mobile number matches, but
     * the same digits followed by one more digit do not.
     */
    private static final Pattern TELPHONE = Pattern.compile("(?<!\\d)(?:1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8})(?!\\d)");
    private static final Pattern NUMBER = Pattern.compile("\\d{3,}");

    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance.
     */
    private static volatile SymbolFactory instance;

    private SymbolFactory() {
    }

    public static SymbolFactory getInstance(Context context) {
        if (instance == null) {
            synchronized (SymbolFactory.class) {
                if (instance == null) {
                    instance = new SymbolFactory();
                }
            }
        }
        return instance;
    }

    /** The shortcut of the text, or null when it holds no symbol. */
    public ShortcutHolder recognize(String text) {
        // Empty or null text returns null before any pattern runs.
        if (text == null || text.isEmpty()) {
            return null;
        }
        List<SymbolData> found = new ArrayList<>();
        add(found, VERIFICATION, 1, text, SymbolData.SymbolType.VERIFICATION);
        add(found, EXPRESS, 1, text, SymbolData.SymbolType.EXPRESS);
        add(found, Patterns.WEB_URL, 0, text, SymbolData.SymbolType.WEB_URL);
        add(found, Patterns.EMAIL_ADDRESS, 0, text, SymbolData.SymbolType.EMAIL);
        add(found, TELPHONE, 0, text, SymbolData.SymbolType.TELPHONE);
        add(found, NUMBER, 0, text, SymbolData.SymbolType.NUMBER);
        if (found.isEmpty()) {
            return null;
        }
        // Collections.sort is stable, so sorting by start first and then by priority leaves
        // entries of equal priority in start order; swapping the two sorts would break the
        // earliest-on-a-tie rule.
        Collections.sort(found, SymbolData.startComparator);
        Collections.sort(found, SymbolData.priorityComparator);
        return new ShortcutHolder(found.get(0));
    }

    public ShortcutHolder findShortcut(String text) {
        return recognize(text);
    }

    /**
     * Only the first match of each pattern is recorded, and later matches of the same pattern are
     * ignored.
     */
    private static void add(List<SymbolData> out, Pattern pattern, int group, String text, SymbolData.SymbolType type) {
        Matcher m = pattern.matcher(text);
        if (m.find()) {
            out.add(new SymbolData(m.start(group), m.end(group), m.group(group), type, 0));
        }
    }
}
