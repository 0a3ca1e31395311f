// Stand-in for the native input engine (libinputcore, not available): a plain Java engine with the
// Pl* members that InputCore and its users call. It keeps the key codes it is given, computes
// candidates from them (words and phrases the code installs or adds, then the typed letters
// themselves), learns what is chosen, and keeps user words in the file the code names for them
// (engine file 6 of PlInit, iptFiles[6]), phrases and installed cells in files under the app's
// files directory (folder "plumcore") so that they last.
//
// Protocol of this stand-in:
// - Input: PlFind(bytes, pos, type, ..) takes the NUL-terminated key codes as the whole input;
//   PlKpAppendPoint(mode, pos, x, y, flags, code, ..) inserts one code at pos; PlKpDeletePoint(mode,
//   pos, count, ..) removes count codes before pos. Each returns the candidate count.
// - Candidates (PlCount(0) / PlGetStr(out, index, 0|3|4)): phrases whose code equals the input,
//   then user and cell words whose code starts with the input, then words whose code is a prefix
//   of the input (they cover only that prefix), then the typed letters (cased by PlSetEncase).
//   Mode 100 reads the user-word list that PlFindUsWord made. Other list modes are empty.
//   A candidate that is a user word has CoreString.ATTR_DELETABLE in attr.
// - 9-key input (only the digit keys 2 to 9 and separators): a code matches when each of its
//   letters lies in the group of the key typed there (2 abc ... 9 wxyz); after the typed keys the
//   letters of the first key's group are offered. PlGetShow spells the keys with the first
//   candidate's code where it has letters.
// - PlQueryCmd(index, cmd): 1 chooses candidate index (it is kept as a pending segment, its codes
//   leave the input; returns the count of codes it covered), 3 commits the pending segments
//   (learns them; several segments become one user word), 2 clears the input and the pending
//   segments, 6 ends the session (also forgets the text before the cursor), 10 resets, 5 removes
//   the last code, 32 and 2-with-index-1 give back the last pending segment, 8 counts pending
//   segments and 9 gives the code count of pending segment index, 21 tells whether candidate
//   index is a starred user word, 4 and 45 remove candidate index from the user words, 46 adds it
//   starred (stars are not kept in the files), 41/42 recompute the candidates, 43 forgets the
//   handwritten strokes; these word commands address the candidates last offered, also after
//   the input was cleared. Other commands do nothing and answer 0.
// - Cells are plain text: one "code word" pair a line ('#' starts a comment); a line "#name <name>"
//   gives the cell its own name (without one it is named after its file). A keyword cell's
//   line may add the easter-egg scene ids the word plays ("code word 7,9"): PlKeywordFindEgg gives
//   them for typed input equal to the code, PlKeywordFindVoiceEgg for a text holding the word.
// - Cloud requests and answers: see PlCloudGetReqData.
// - Handwriting: a plain stroke-class recogniser over data of this stand-in's own text format
//   (see PlHandWritingRecognizeAppand).
// - Double pinyin: PlSetSP(path) loads the scheme file the settings installed (lines
//   "<initial or final>=<keys>", '#' comments; an empty left side marks the key of syllables
//   without initial). Typed letters then go in pairs, an initial key and a final key; the input
//   matches as the pinyin it spells, which PlGetShow shows (each key as the part it spells), and
//   PlGetSPMapSheng / PlGetSPMapYun answer each key's initials / finals from the scheme.
// - No auto-reply, gram or trace data exists here: those calls answer empty (0, null or no
//   candidates).
package com.baidu.input;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;

import com.baidu.input.ime.cloudinput.CardInfo;
import com.baidu.input.ime.cloudinput.CloudInfo;
import com.baidu.input.ime.cloudinput.CloudLog;
import com.baidu.input.ime.cloudinput.CloudOutputSearch;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.CloudSetting;
import com.baidu.input.ime.cloudinput.SugAction;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.cloudinput.manage.CloudRequestData;
import com.baidu.input.pub.CellInfo;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.IdmapCellInfo;
import com.baidu.input.pub.KeywordInfo;
import com.baidu.input.pub.PhraseGPInfo;
import com.baidu.input.pub.PhraseInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlumCore {

    /** A dictionary entry: a word and the key codes that type it. */
    private static final class Word {
        String code;
        String word;
        int freq;
        boolean chinese;
        boolean starred;
        String eggs; // easter-egg scene ids of a keyword cell's line ("7,9"), or null

        Word(String code, String word, int freq, boolean chinese) {
            this.code = code;
            this.word = word;
            this.freq = freq;
            this.chinese = chinese;
        }
    }

    /** A candidate: its text, how many input codes it covers, and where it came from. */
    private static final class Cand {
        final String text;
        final String code;
        final int covered;
        final Word userWord;
        boolean cloud; // a plain word of the cloud's answer to this input (the cloud cache)

        Cand(String text, String code, int covered, Word userWord) {
            this.text = text;
            this.code = code;
            this.covered = covered;
            this.userWord = userWord;
        }
    }

    private static final class Cell {
        int id;
        int kind; // 0 word cell, 1 keyword cell, 2 keyword emoticon cell, 3 idmap cell
        String name;
        boolean enabled = true;
        int serverType;
        int serverTime;
        final List<Word> words = new ArrayList<>();
    }

    private static final class Phrase {
        int group;
        String code;
        String word;
    }

    private static final class Group {
        int id;
        String name;
        boolean open = true;
    }

    private File dir;
    // The user words' store: the engine file at index 6 (us.bin), which clearing the data deletes.
    private File wordsFile;
    private final StringBuilder input = new StringBuilder();
    private byte[] caseFlags = new byte[0];
    private final List<Cand> cands = new ArrayList<>();
    private final List<Cand> pending = new ArrayList<>();
    // The candidates last offered: word commands (4, 21, 45, 46) address them by index even after
    // the input was cleared (the word menu clears it before it acts on the word).
    private final List<Cand> lastCands = new ArrayList<>();
    private final List<Word> userWords = new ArrayList<>();
    private final List<Word> userList = new ArrayList<>();
    private final List<Phrase> phrases = new ArrayList<>();
    private final List<Group> groups = new ArrayList<>();
    private final Map<Integer, Cell> cells = new LinkedHashMap<>();
    private final Map<String, String[][]> contacts = new LinkedHashMap<>();
    private final Map<Integer, Character> keyMap = new HashMap<>();
    private final Map<Integer, int[]> keyRects = new LinkedHashMap<>();
    private String beforeCursor = "";
    private String spScheme = "";
    // The double-pinyin scheme loaded by PlSetSP: the initials and the finals of each key.
    private final Map<Character, List<String>> spSheng = new HashMap<>();
    private final Map<Character, List<String>> spYun = new HashMap<>();
    private static final List<String> SP_INITIALS = java.util.Arrays.asList("b", "p", "m", "f", "d", "t", "n",
            "l", "g", "k", "h", "j", "q", "x", "zh", "ch", "sh", "r", "z", "c", "s", "y", "w");
    private byte[] config = new byte[0];

    // ---------------------------------------------------------------- life cycle and storage

    public boolean PlInit(String[] engineFiles, String[] userFiles, PackageInfo packageInfo, AssetManager assets) {
        dir = null;
        for (String[] files : new String[][]{userFiles, engineFiles}) {
            if (files == null || dir != null) {
                continue;
            }
            for (String f : files) {
                if (f != null && f.startsWith("/")) {
                    dir = new File(new File(f).getParentFile(), "plumcore");
                    break;
                }
            }
        }
        if (dir == null) {
            File files = appFilesDir();
            if (files == null) {
                return false;
            }
            dir = new File(files, "plumcore");
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        wordsFile = engineFiles != null && engineFiles.length > 6 && engineFiles[6] != null
                && engineFiles[6].startsWith("/") ? new File(engineFiles[6]) : new File(dir, "words.txt");
        load();
        // The installed handwriting data among the engine files is the one in use.
        for (String f : engineFiles != null ? engineFiles : new String[0]) {
            if (f != null && f.endsWith("/hw.bin") && new File(f).isFile()) {
                keepCopy(f, "hw.dat");
            }
        }
        loadHandWriting();
        return true;
    }

    private static File appFilesDir() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app == null ? null : ((android.content.Context) app).getFilesDir();
        } catch (Exception e) {
            return null;
        }
    }

    private void load() {
        userWords.clear();
        phrases.clear();
        groups.clear();
        cells.clear();
        for (String[] f : readFields(wordsFile)) {
            if (f.length >= 4) {
                userWords.add(new Word(f[0], f[1], parseInt(f[2]), "1".equals(f[3])));
            }
        }
        for (String[] f : readFields(new File(dir, "groups.txt"))) {
            if (f.length >= 3) {
                Group g = new Group();
                g.id = parseInt(f[0]);
                g.name = f[1];
                g.open = "1".equals(f[2]);
                groups.add(g);
            }
        }
        for (String[] f : readFields(new File(dir, "phrases.txt"))) {
            if (f.length >= 3) {
                Phrase p = new Phrase();
                p.group = parseInt(f[0]);
                p.code = f[1];
                p.word = f[2];
                phrases.add(p);
            }
        }
        for (String[] f : readFields(new File(dir, "cells.txt"))) {
            if (f.length >= 6) {
                Cell c = new Cell();
                c.id = parseInt(f[0]);
                c.kind = parseInt(f[1]);
                c.enabled = "1".equals(f[2]);
                c.serverType = parseInt(f[3]);
                c.serverTime = parseInt(f[4]);
                c.name = f[5];
                readCellWords(new File(dir, "cell_" + c.id + ".txt"), c.words);
                cells.put(c.id, c);
            }
        }
    }

    private void save() {
        if (dir == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Word w : userWords) {
            sb.append(w.code).append('\t').append(w.word).append('\t').append(w.freq).append('\t').append(w.chinese ? 1 : 0).append('\n');
        }
        writeText(wordsFile, sb.toString());
        sb.setLength(0);
        for (Group g : groups) {
            sb.append(g.id).append('\t').append(g.name).append('\t').append(g.open ? 1 : 0).append('\n');
        }
        writeText(new File(dir, "groups.txt"), sb.toString());
        sb.setLength(0);
        for (Phrase p : phrases) {
            sb.append(p.group).append('\t').append(p.code).append('\t').append(p.word).append('\n');
        }
        writeText(new File(dir, "phrases.txt"), sb.toString());
        sb.setLength(0);
        for (Cell c : cells.values()) {
            sb.append(c.id).append('\t').append(c.kind).append('\t').append(c.enabled ? 1 : 0).append('\t')
                    .append(c.serverType).append('\t').append(c.serverTime).append('\t').append(c.name).append('\n');
        }
        writeText(new File(dir, "cells.txt"), sb.toString());
    }

    public int PlFlush() {
        save();
        return 0;
    }

    public int PlClose() {
        save();
        clearInput();
        return 0;
    }

    public int PlClean() {
        return 0;
    }

    // ---------------------------------------------------------------- input and candidates

    public int PlFind(byte[] codes, int pos, int type, String editorPackage, byte libraryType) {
        input.setLength(0);
        if (codes != null) {
            for (byte b : codes) {
                if (b == 0) {
                    break;
                }
                input.append((char) (b & 0xFF));
            }
        }
        return compute();
    }

    public int PlKpAppendPoint(int mode, int pos, short x, short y, int flags, byte code, String editorPackage, byte libraryType) {
        int at = Math.max(0, Math.min(pos, input.length()));
        input.insert(at, (char) (code & 0xFF));
        return compute();
    }

    public int PlKpDeletePoint(int mode, int pos, int count, String editorPackage, byte libraryType) {
        int end = Math.max(0, Math.min(pos, input.length()));
        int start = Math.max(0, end - count);
        input.delete(start, end);
        return compute();
    }

    public int PlSetEncase(byte[] flags) {
        caseFlags = flags == null ? new byte[0] : flags.clone();
        return 0;
    }

    private static String plain(String code) {
        return code.replace("'", "").toLowerCase();
    }

    // The letter groups of the 9-key layout's digit keys (2 abc ... 9 wxyz).
    private static final String[] NINE_KEY_GROUPS = {"", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};

    /** Input from the 9-key layout: its digit keys 2 to 9 (and separators) only. */
    private boolean nineKeyInput() {
        boolean digit = false;
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            if (ch >= '2' && ch <= '9') {
                digit = true;
            } else if (ch != '\'') {
                return false;
            }
        }
        return digit;
    }

    /** A code as the input matches it: plain, and on 9-key input each letter as its key's digit. */
    private String matchCode(String code, boolean nineKey) {
        String p = plain(code);
        if (!nineKey) {
            return p;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < p.length(); i++) {
            char ch = p.charAt(i);
            for (int d = 2; d < NINE_KEY_GROUPS.length; d++) {
                if (NINE_KEY_GROUPS[d].indexOf(ch) >= 0) {
                    ch = (char) ('0' + d);
                    break;
                }
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    private int compute() {
        cands.clear();
        if (hwStrokes.length() > 0 && input.length() == 0) {
            addHandWritingCands(new ArrayList<String>());
            return cands.size();
        }
        String[] sp = spParts();
        String in = sp != null ? join(sp, sp.length) : plain(input.toString());
        if (in.length() == 0) {
            return 0;
        }
        boolean nineKey = nineKeyInput();
        List<String> seen = new ArrayList<>();
        for (Phrase p : phrases) {
            if (isOpen(p.group) && matchCode(p.code, nineKey).equals(in)) {
                addCand(seen, new Cand(p.word, p.code, input.length(), null));
            }
        }
        List<Word> longer = new ArrayList<>();
        List<Word> shorter = new ArrayList<>();
        List<Word> all = new ArrayList<>(userWords);
        for (Cell c : cells.values()) {
            if (c.enabled) {
                all.addAll(c.words);
            }
        }
        for (Word w : all) {
            String code = matchCode(w.code, nineKey);
            if (code.startsWith(in)) {
                longer.add(w);
            } else if (code.length() > 0 && in.startsWith(code)) {
                shorter.add(w);
            }
        }
        Comparator<Word> byMatch = new Comparator<Word>() {
            @Override
            public int compare(Word a, Word b) {
                int la = plain(a.code).length();
                int lb = plain(b.code).length();
                if (la != lb) {
                    return la - lb;
                }
                return b.freq - a.freq;
            }
        };
        Collections.sort(longer, byMatch);
        Collections.sort(shorter, new Comparator<Word>() {
            @Override
            public int compare(Word a, Word b) {
                int la = plain(a.code).length();
                int lb = plain(b.code).length();
                return la != lb ? lb - la : b.freq - a.freq;
            }
        });
        for (Word w : longer) {
            addCand(seen, new Cand(w.word, w.code, input.length(), userWords.contains(w) ? w : null));
        }
        for (Word w : shorter) {
            addCand(seen, new Cand(w.word, w.code, coveredCount(plain(w.code).length()), userWords.contains(w) ? w : null));
        }
        StringBuilder typed = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            if (i < caseFlags.length && caseFlags[i] == 1 && ch >= 'a' && ch <= 'z') {
                ch = (char) (ch - 32);
            }
            typed.append(ch);
        }
        addCand(seen, new Cand(sp != null ? in : typed.toString(), sp != null ? in : input.toString(), input.length(), null));
        if (nineKey) {
            // Then the letters of the first key's group, each covering that key.
            String group = NINE_KEY_GROUPS[in.charAt(0) - '0'];
            for (int i = 0; i < group.length(); i++) {
                addCand(seen, new Cand(group.substring(i, i + 1), input.substring(0, coveredCount(1)), coveredCount(1), null));
            }
        }
        // The cloud's plain word for this input (cloud cache) comes second.
        String cloud = cloudWords.get(input.toString());
        if (cloud != null && !seen.contains(cloud)) {
            Cand c = new Cand(cloud, input.toString(), input.length(), null);
            c.cloud = true;
            cands.add(Math.min(1, cands.size()), c);
        }
        return cands.size();
    }

    // The count of input codes (apostrophes included) that hold the first n letters.
    private int coveredCount(int letters) {
        String[] sp = spParts();
        if (sp != null) {
            // Double pinyin: the keys whose spelled parts hold the letters.
            int k = 0;
            for (int spelled = 0; k < sp.length && spelled < letters; k++) {
                spelled += sp[k].length();
            }
            return k;
        }
        int n = 0;
        int i = 0;
        while (i < input.length() && n < letters) {
            if (input.charAt(i) != '\'') {
                n++;
            }
            i++;
        }
        while (i < input.length() && input.charAt(i) == '\'') {
            i++;
        }
        return i;
    }

    private void addCand(List<String> seen, Cand c) {
        if (c.text != null && c.text.length() > 0 && !seen.contains(c.text)) {
            seen.add(c.text);
            cands.add(c);
        }
    }

    private boolean isOpen(int group) {
        for (Group g : groups) {
            if (g.id == group) {
                return g.open;
            }
        }
        return true;
    }

    public int PlCount(int type) {
        if (type == 0 || type == 3 || type == 4) {
            return cands.size();
        }
        return 0;
    }

    public int PlGetStr(CoreString out, int index, int mode) {
        String value = null;
        if (mode == 100) {
            if (index >= 0 && index < userList.size()) {
                value = userList.get(index).word;
            }
        } else if (mode != 1 && mode != 5 && mode != 6) {
            if (index >= 0 && index < cands.size()) {
                value = cands.get(index).text;
            }
        }
        if (value == null) {
            return -1;
        }
        out.value = value;
        out.index = index;
        out.flag = 0;
        // A learned (user) word is one the word menu may delete.
        out.attr = mode != 100 && candUserWord(index) != null ? CoreString.ATTR_DELETABLE : 0;
        if (mode != 100 && mode != 1 && mode != 5 && mode != 6 && index >= 0 && index < cands.size() && cands.get(index).cloud) {
            out.attr |= CoreString.ATTR_CLOUD_CACHE | CoreString.ATTR_MARK_CLOUD_CACHE;
        }
        out.pinyin = null;
        return value.length();
    }

    /** The composing text: the chosen segments, then the codes still to convert (one width each). */
    public String PlGetShow(int type, byte[] widths) {
        StringBuilder sb = new StringBuilder();
        int w = 0;
        for (Cand c : pending) {
            sb.append(c.text);
        }
        // 9-key input shows the letters of the first candidate's code where it spells the keys.
        String spelled = nineKeyInput() && !cands.isEmpty() ? plain(cands.get(0).code) : "";
        int letter = 0;
        String[] sp = spParts();
        for (int i = 0; sp != null && i < sp.length; i++) {
            // Double pinyin: each key shows the initial or final it spells.
            sb.append(sp[i]);
            if (widths != null && w < widths.length) {
                widths[w++] = (byte) sp[i].length();
            }
        }
        for (int i = 0; sp == null && i < input.length(); i++) {
            char ch = input.charAt(i);
            if (ch != '\'') {
                if (letter < spelled.length() && Character.isLetter(spelled.charAt(letter))) {
                    ch = spelled.charAt(letter);
                }
                letter++;
            }
            sb.append(ch);
            if (widths != null && w < widths.length) {
                widths[w++] = 1;
            }
        }
        return sb.toString();
    }

    public int PlGetMatchLen() {
        return input.length();
    }

    public int PlQueryCmd(int index, int cmd) {
        switch (cmd) {
            case 1:
                return choose(index);
            case 3:
                return commitPending();
            case 2:
                if (index == 1 && !pending.isEmpty()) {
                    return giveBack();
                }
                clearInput();
                return 0;
            case 6:
                clearInput();
                beforeCursor = "";
                return 0;
            case 10:
                clearInput();
                return 0;
            case 5:
                if (input.length() > 0) {
                    input.setLength(input.length() - 1);
                } else if (!pending.isEmpty()) {
                    giveBack();
                }
                return compute();
            case 32:
                return giveBack();
            case 8:
                return pending.size();
            case 9:
                return index >= 0 && index < pending.size() ? pending.get(index).covered : 0;
            case 21: {
                Word w = candUserWord(index);
                return w != null && w.starred ? 1 : 0;
            }
            case 4:
            case 45: {
                Word w = candUserWord(index);
                if (w != null) {
                    userWords.remove(w);
                    save();
                    compute();
                    return 1;
                }
                return 0;
            }
            case 46:
                if (index >= 0 && index < wordCands().size() && candUserWord(index) == null) {
                    Cand c = wordCands().get(index);
                    Word w = new Word(plain(c.code), c.text, 1, !isLatin(c.text));
                    w.starred = true;
                    userWords.add(w);
                    save();
                    compute();
                    return 1;
                }
                return 0;
            case 41:
            case 42:
                return compute();
            case 43:
                hwStrokes.setLength(0);
                return compute();
            default:
                return 0;
        }
    }

    private List<Cand> wordCands() {
        return cands.isEmpty() ? lastCands : cands;
    }

    private Word candUserWord(int index) {
        if (index < 0 || index >= wordCands().size()) {
            return null;
        }
        Cand c = wordCands().get(index);
        for (Word w : userWords) {
            if (w.word.equals(c.text)) {
                return w;
            }
        }
        return null;
    }

    private int choose(int index) {
        if (index < 0 || index >= cands.size()) {
            return 0;
        }
        Cand c = cands.get(index);
        hwStrokes.setLength(0);
        int covered = Math.min(c.covered, input.length());
        pending.add(new Cand(c.text, input.substring(0, covered), covered, c.userWord));
        input.delete(0, covered);
        compute();
        return covered;
    }

    private int giveBack() {
        if (pending.isEmpty()) {
            return 0;
        }
        Cand c = pending.remove(pending.size() - 1);
        input.insert(0, c.code);
        compute();
        return c.covered;
    }

    private int commitPending() {
        hwStrokes.setLength(0);
        if (pending.isEmpty()) {
            return 0;
        }
        StringBuilder text = new StringBuilder();
        StringBuilder code = new StringBuilder();
        for (Cand c : pending) {
            text.append(c.text);
            code.append(plain(c.code));
        }
        String word = text.toString();
        Word known = null;
        for (Word w : userWords) {
            if (w.word.equals(word) && plain(w.code).equals(code.toString())) {
                known = w;
            }
        }
        if (known != null) {
            known.freq++;
        } else if (code.length() > 0 && (pending.size() > 1 || !isLatin(word))) {
            // A word made of several chosen segments, or a chosen word, is learned as a user word
            // (a handwritten character has no code: it is not learned).
            userWords.add(new Word(code.toString(), word, 1, !isLatin(word)));
        }
        pending.clear();
        beforeCursor = beforeCursor + word;
        save();
        return word.length();
    }

    private void clearInput() {
        input.setLength(0);
        hwStrokes.setLength(0);
        pending.clear();
        if (!cands.isEmpty()) {
            lastCands.clear();
            lastCands.addAll(cands);
        }
        cands.clear();
    }

    private static boolean isLatin(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) >= 0x80) {
                return false;
            }
        }
        return true;
    }

    /** Marks (1) each letter that continues the input to a known code. */
    public int PlGetHotLetter(byte[] hints) {
        if (hints == null) {
            return 0;
        }
        java.util.Arrays.fill(hints, (byte) 0);
        String in = plain(input.toString());
        int n = 0;
        List<Word> all = new ArrayList<>(userWords);
        for (Cell c : cells.values()) {
            if (c.enabled) {
                all.addAll(c.words);
            }
        }
        for (Word w : all) {
            String code = plain(w.code);
            if (code.length() > in.length() && code.startsWith(in)) {
                int k = code.charAt(in.length()) - 'a';
                if (k >= 0 && k < 26 && k < hints.length && hints[k] == 0) {
                    hints[k] = 1;
                    n++;
                }
            }
        }
        return n;
    }

    public int PlSetStrBeforeCursor(char[] text, int len) {
        beforeCursor = text == null ? "" : new String(text, 0, Math.max(0, Math.min(len, text.length)));
        return 0;
    }

    // ---------------------------------------------------------------- key maps and touch areas

    public int PlSetKeyMap(int keyCode, char mapped) {
        keyMap.put(keyCode, mapped);
        return 0;
    }

    public int PlCleanKeyMap() {
        keyMap.clear();
        return 0;
    }

    public int PlSetKeyMapAutofix() {
        return 0;
    }

    /** Sets the double-pinyin scheme: the path of its file ("" or a missing file: none). */
    public int PlSetSP(String scheme) {
        spScheme = scheme == null ? "" : scheme;
        spSheng.clear();
        spYun.clear();
        for (String line : spScheme.length() > 0 ? readLines(new File(spScheme)) : new ArrayList<String>()) {
            int eq = line.indexOf('=');
            if (line.startsWith("#") || eq < 0) {
                continue;
            }
            String part = line.substring(0, eq).trim().toLowerCase();
            Map<Character, List<String>> map = part.length() == 0 || SP_INITIALS.contains(part) ? spSheng : spYun;
            for (char key : line.substring(eq + 1).trim().toLowerCase().toCharArray()) {
                if (!map.containsKey(key)) {
                    map.put(key, new ArrayList<String>());
                }
                map.get(key).add(part);
            }
        }
        compute();
        return 0;
    }

    /** The initials of the key in the scheme set: each one's letters, ',' between them. */
    public int PlGetSPMapSheng(byte key, byte[] out) {
        return spMap(spSheng, key, out);
    }

    /** The finals of the key in the scheme set: each one's letters, ',' between them. */
    public int PlGetSPMapYun(byte key, byte[] out) {
        return spMap(spYun, key, out);
    }

    private static int spMap(Map<Character, List<String>> map, byte key, byte[] out) {
        List<String> parts = map.get(Character.toLowerCase((char) (key & 0xFF)));
        int n = 0;
        for (String part : parts != null ? parts : new ArrayList<String>()) {
            if (part.length() == 0 || out == null || n + part.length() + 1 > out.length) {
                continue;
            }
            if (n > 0) {
                out[n++] = ',';
            }
            for (char c : part.toCharArray()) {
                out[n++] = (byte) c;
            }
        }
        return n;
    }

    /**
     * Under a double-pinyin scheme, the part of the pinyin each typed letter spells (key pairs:
     * an initial, then a final that can follow it); null without a scheme or for 9-key input.
     */
    private String[] spParts() {
        if (spSheng.isEmpty() && spYun.isEmpty() || input.length() == 0 || nineKeyInput()) {
            return null;
        }
        String[] parts = new String[input.length()];
        for (int i = 0; i < parts.length; i += 2) {
            char k1 = Character.toLowerCase(input.charAt(i));
            List<String> sheng = spSheng.get(k1);
            String initial = sheng != null ? sheng.get(0) : null;
            // (The key of syllables without initial spells nothing, but alone it shows itself.)
            parts[i] = initial != null && (initial.length() > 0 || i + 1 < parts.length) ? initial : String.valueOf(k1);
            if (i + 1 == parts.length) {
                break;
            }
            char k2 = Character.toLowerCase(input.charAt(i + 1));
            List<String> yun = spYun.containsKey(k2) ? spYun.get(k2) : new ArrayList<String>();
            String fin = null;
            if (initial == null) {
                // A syllable without initial typed from its first letter: the two letters when
                // they are a final, else a final of the second key that starts with the first, the
                // letter twice for itself, else the two letters as typed.
                String both = "" + k1 + k2;
                String whole = null;
                for (List<String> finals : spYun.values()) {
                    whole = finals.contains(both) ? both : whole;
                }
                for (String y : yun) {
                    whole = whole == null && y.charAt(0) == k1 ? y : whole;
                }
                whole = whole == null && k1 == k2 ? String.valueOf(k1) : whole;
                fin = whole != null ? whole.substring(1) : String.valueOf(k2);
            } else {
                for (String y : yun) {
                    fin = fin == null && spFollows(initial, y) ? y : fin;
                }
            }
            parts[i + 1] = fin != null ? fin : yun.isEmpty() ? String.valueOf(k2) : yun.get(0);
        }
        return parts;
    }

    /** Whether the final can follow the initial in a pinyin syllable ("" no initial). */
    private static boolean spFollows(String initial, String fin) {
        boolean iFinal = fin.startsWith("i") && fin.length() > 1;
        boolean uFinal = fin.startsWith("u") && fin.length() > 1;
        if (initial.length() == 0) {
            return !iFinal && !uFinal && !fin.startsWith("v") && !fin.equals("i") && !fin.equals("u");
        }
        if ("j q x".contains(initial)) {
            return iFinal || fin.equals("i") || fin.equals("u") || fin.equals("ue") || fin.equals("uan") || fin.equals("un");
        }
        if (iFinal) {
            return "b p m d t n l".contains(initial) && !fin.equals("iong");
        }
        if (uFinal) {
            return !"b p m f w y".contains(initial);
        }
        if (fin.startsWith("v")) {
            return initial.equals("n") || initial.equals("l");
        }
        return !fin.equals("ong") || !"b p m f w".contains(initial);
    }

    private static String join(String[] parts, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    public int PlConfig(byte[] values, int type) {
        config = values == null ? new byte[0] : values.clone();
        return 0;
    }

    public int PlKpSetRect(int[] rect) {
        return 0;
    }

    public int PlKpAddKey(int key, int[] touchRect, int[] keyRect) {
        keyRects.put(key, touchRect.clone());
        return 0;
    }

    public int PlCleanDynamicRects() {
        keyRects.clear();
        return 0;
    }

    public int PlSetSkinToken(char[] token, int len, int clearTouch) {
        if (clearTouch != 0) {
            keyRects.clear();
        }
        return 0;
    }

    /** The key whose touch area holds the point, or -1. */
    public int PlGetTouchedKey(int x, int y) {
        for (Map.Entry<Integer, int[]> e : keyRects.entrySet()) {
            int[] r = e.getValue();
            if (x >= r[0] && x < r[2] && y >= r[1] && y < r[3]) {
                return e.getKey();
            }
        }
        return -1;
    }

    public int PlKpQueryIecTip(int type, byte[] codes, byte[] flags) {
        return 0;
    }

    public String PlKpFindChCor(int index) {
        return null;
    }

    public String PlExportMisKeyForTrace() {
        return null;
    }

    public String PlUsrTouchExportFreshData() {
        return null;
    }

    public int PlSetCpuMsg(String cpuInfo) {
        return 0;
    }

    // ---------------------------------------------------------------- user words

    public int PlAdjustEnWord(String word, int type) {
        if (word == null || word.length() == 0 || !isLatin(word)) {
            return -1;
        }
        return adjustWord(word, word.toLowerCase(), type, false);
    }

    /** type 0 adds (or strengthens) the word under the code; type 1 removes it (any code when code is empty). */
    public int PlAdjustCnWordbyUni(String word, String code, int type) {
        if (word == null || word.length() == 0) {
            return -1;
        }
        return adjustWord(word, code == null ? "" : plain(code), type, true);
    }

    private int adjustWord(String word, String code, int type, boolean chinese) {
        for (int i = userWords.size() - 1; i >= 0; i--) {
            Word w = userWords.get(i);
            if (w.word.equals(word) && (code.length() == 0 || plain(w.code).equals(code))) {
                if (type == 1) {
                    userWords.remove(i);
                } else {
                    w.freq++;
                }
                save();
                return 0;
            }
        }
        if (type == 1 || code.length() == 0) {
            return -1;
        }
        userWords.add(new Word(code, word, 1, chinese));
        save();
        return 0;
    }

    /** Lists the user words (English for category 20, Chinese otherwise) whose code starts with prefix. */
    public int PlFindUsWord(String prefix, int category) {
        userList.clear();
        boolean chinese = category != 20;
        String p = prefix == null ? "" : plain(prefix);
        for (Word w : userWords) {
            if (w.chinese == chinese && plain(w.code).startsWith(p)) {
                userList.add(w);
            }
        }
        return userList.size();
    }

    public int PlDeleteUsWord(byte[] word, int id, boolean chinese) {
        Word target = null;
        if (word != null) {
            int len = 0;
            while (len < word.length && word[len] != 0) {
                len++;
            }
            String s = new String(word, 0, len, StandardCharsets.UTF_8);
            for (Word w : userWords) {
                if (w.word.equals(s)) {
                    target = w;
                }
            }
        } else if (id >= 0 && id < userList.size()) {
            target = userList.get(id);
        }
        if (target == null) {
            return -1;
        }
        userWords.remove(target);
        userList.remove(target);
        save();
        return 0;
    }

    /** The user-word list holds user words only, never system words. */
    public boolean PlIsCNSysword(int id) {
        return false;
    }

    public boolean PlIsENSysword(byte[] word) {
        return false;
    }

    public int PlGetCnWordCount() {
        int n = 0;
        for (Word w : userWords) {
            if (w.chinese) {
                n++;
            }
        }
        return n;
    }

    /** Removes the given percentage of user words, least used first. Returns how many went. */
    public int PlUsWordReduce(int percent) {
        int remove = userWords.size() * Math.max(0, Math.min(percent, 100)) / 100;
        List<Word> sorted = new ArrayList<>(userWords);
        Collections.sort(sorted, new Comparator<Word>() {
            @Override
            public int compare(Word a, Word b) {
                return a.freq - b.freq;
            }
        });
        for (int i = 0; i < remove; i++) {
            userWords.remove(sorted.get(i));
        }
        save();
        return remove;
    }

    /** Writes the user words (type 2: English, otherwise Chinese) as "word<TAB>code" lines. */
    public int PlExportWords(String path, byte type) {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (Word w : userWords) {
            if (w.chinese == (type != 2)) {
                sb.append(w.word).append('\t').append(w.code).append('\n');
                n++;
            }
        }
        return writeText(new File(path), sb.toString()) ? n : -1;
    }

    /** Reads "word<TAB>code" (or "word code") lines into the user words. Returns the count read. */
    public int PlImportWords(String path, int type) {
        File f = new File(path);
        if (!f.isFile()) {
            return -1;
        }
        int n = 0;
        for (String[] fields : readFields(f)) {
            String word = fields[0];
            String code = fields.length > 1 ? fields[1] : (isLatin(word) ? word.toLowerCase() : "");
            if (word.length() > 0 && code.length() > 0 && adjustWord(word, plain(code), 0, !isLatin(word)) == 0) {
                n++;
            }
        }
        return n;
    }

    public int PlExportUsrinfo(String path) {
        if (dir == null) {
            return -1;
        }
        save();
        return copyFile(wordsFile, new File(path)) ? userWords.size() : -1;
    }

    public int PlImportUsrinfo(String path) {
        File f = new File(path);
        if (dir == null || !f.isFile() || !copyFile(f, wordsFile)) {
            return -1;
        }
        load();
        return userWords.size();
    }

    public int PlVkwordExport(String path) {
        return PlExportWords(path, (byte) 2);
    }

    public int PlVkwordImport(String path, boolean overwrite) {
        return PlImportWords(path, 2);
    }

    /** Files of the old engine's own format can't be read here. */
    public int PlImportOldUzFile(String target, String oldFile) {
        return -1;
    }

    public int PlOldCpExport(String oldFile, String target) {
        return -1;
    }

    public int PlOldUeExport(String oldFile, String target) {
        return -1;
    }

    // ---------------------------------------------------------------- phrases

    private Group group(int id) {
        for (Group g : groups) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    private Group groupNamed(String name, boolean create) {
        for (Group g : groups) {
            if (g.name.equals(name)) {
                return g;
            }
        }
        if (!create) {
            return null;
        }
        Group g = new Group();
        int max = 0;
        for (Group o : groups) {
            max = Math.max(max, o.id);
        }
        g.id = max + 1;
        g.name = name;
        groups.add(g);
        return g;
    }

    private List<Phrase> phrasesOf(int gid) {
        List<Phrase> list = new ArrayList<>();
        for (Phrase p : phrases) {
            if (gid <= 0 || p.group == gid) {
                list.add(p);
            }
        }
        return list;
    }

    /** Phrase files: "[group]" starts a group; other lines are "code<TAB or = or space>phrase". */
    public int PlPhraseImport(String path, boolean overwrite) {
        File f = new File(path);
        if (!f.isFile()) {
            return -1;
        }
        if (overwrite) {
            phrases.clear();
            groups.clear();
        }
        Group current = null;
        int n = 0;
        for (String line : readLines(f)) {
            String t = line.trim();
            if (t.length() == 0 || t.startsWith("#")) {
                continue;
            }
            if (t.startsWith("[") && t.endsWith("]")) {
                current = groupNamed(t.substring(1, t.length() - 1).trim(), true);
                continue;
            }
            int cut = -1;
            for (int i = 0; i < t.length(); i++) {
                char c = t.charAt(i);
                if (c == '\t' || c == '=' || c == ' ' || c == ',') {
                    cut = i;
                    break;
                }
            }
            if (cut <= 0 || cut == t.length() - 1) {
                continue;
            }
            if (current == null) {
                current = groupNamed("default", true);
            }
            String code = t.substring(0, cut).trim();
            String word = t.substring(cut + 1).trim();
            boolean dup = false;
            for (Phrase p : phrases) {
                if (p.group == current.id && p.code.equals(code) && p.word.equals(word)) {
                    dup = true;
                }
            }
            if (!dup) {
                Phrase p = new Phrase();
                p.group = current.id;
                p.code = code;
                p.word = word;
                phrases.add(p);
                n++;
            }
        }
        save();
        return n;
    }

    public int PlPhraseExport(String path, int gid) {
        StringBuilder sb = new StringBuilder();
        for (Group g : groups) {
            if (gid > 0 && g.id != gid) {
                continue;
            }
            sb.append('[').append(g.name).append("]\n");
            for (Phrase p : phrasesOf(g.id)) {
                sb.append(p.code).append('\t').append(p.word).append('\n');
            }
        }
        return writeText(new File(path), sb.toString()) ? 0 : -1;
    }

    public int PlPhraseGetCount(int gid, String code) {
        int n = 0;
        for (Phrase p : phrasesOf(gid)) {
            if (code == null || p.code.equals(code)) {
                n++;
            }
        }
        return n;
    }

    public int PlPhraseGetInfo(PhraseInfo info, int index) {
        List<Phrase> list = phrasesOf(info.group_id);
        if (index < 0 || index >= list.size()) {
            return -1;
        }
        Phrase p = list.get(index);
        info.code = p.code;
        info.word = p.word;
        info.group_id = p.group;
        return 0;
    }

    /** type 2 deletes the phrase, type 1 changes the word of the phrase with that code, others add it. */
    public int PlPhraseEdit(PhraseInfo info, byte type) {
        if (info == null || info.code == null) {
            return -1;
        }
        int gid = info.group_id;
        if (gid <= 0 || group(gid) == null) {
            gid = groupNamed("default", true).id;
        }
        for (int i = 0; i < phrases.size(); i++) {
            Phrase p = phrases.get(i);
            if (p.group == gid && p.code.equals(info.code) && (type == 1 || p.word.equals(info.word))) {
                if (type == 2) {
                    phrases.remove(i);
                } else if (info.word != null) {
                    p.word = info.word;
                }
                save();
                return 0;
            }
        }
        if (type == 2 || info.word == null) {
            return -1;
        }
        Phrase p = new Phrase();
        p.group = gid;
        p.code = info.code;
        p.word = info.word;
        phrases.add(p);
        save();
        return 0;
    }

    public int PlPhraseGPGetCount(String name, int type) {
        return groups.size();
    }

    public int PlPhraseGPGetInfo(PhraseGPInfo info, int index) {
        if (index < 0 || index >= groups.size()) {
            return -1;
        }
        Group g = groups.get(index);
        info.group_id = g.id;
        info.word = g.name;
        info.is_open = g.open;
        return 0;
    }

    /** type 2 deletes the group, type 1 updates its name and state, others add it. */
    public int PlPhraseGPEdit(PhraseGPInfo info, byte type) {
        Group g = group(info.group_id);
        if (type == 2) {
            if (g == null) {
                return -1;
            }
            groups.remove(g);
            for (int i = phrases.size() - 1; i >= 0; i--) {
                if (phrases.get(i).group == g.id) {
                    phrases.remove(i);
                }
            }
        } else if (type == 1) {
            if (g == null) {
                return -1;
            }
            if (info.word != null) {
                g.name = info.word;
            }
            g.open = info.is_open;
        } else {
            if (info.word == null || groupNamed(info.word, false) != null) {
                return -1;
            }
            g = groupNamed(info.word, true);
            g.open = info.is_open;
            info.group_id = g.id;
        }
        save();
        return 0;
    }

    // ---------------------------------------------------------------- cells

    private int newCellId(int from, int to) {
        for (int id = from; id < to; id++) {
            if (!cells.containsKey(id)) {
                return id;
            }
        }
        return -1;
    }

    private int install(File file, byte[] data, int kind, int from, int to) {
        if (dir == null) {
            return -1;
        }
        byte[] bytes = data;
        if (bytes == null) {
            if (file == null || !file.isFile()) {
                return -1;
            }
            bytes = readBytes(file);
            if (bytes == null) {
                return -1;
            }
        }
        String name = cellName(bytes);
        if (name == null) {
            name = file != null ? file.getName() : ("data_" + md5Hex(data));
        }
        for (Cell c : cells.values()) {
            if (c.kind == kind && c.name.equals(name)) {
                return c.id;
            }
        }
        int id = newCellId(from, to);
        if (id < 0) {
            return -1;
        }
        Cell c = new Cell();
        c.id = id;
        c.kind = kind;
        c.name = name;
        File copy = new File(dir, "cell_" + id + ".txt");
        writeBytes(copy, bytes);
        readCellWords(copy, c.words);
        cells.put(id, c);
        save();
        return id;
    }

    private int uninstall(int id, int kind) {
        Cell c = cells.get(id);
        if (c == null || c.kind != kind) {
            return -1;
        }
        cells.remove(id);
        new File(dir, "cell_" + id + ".txt").delete();
        save();
        return 0;
    }

    public int PlCellInstall(String path) {
        return path == null ? -1 : install(new File(path), null, 0, 1, 256);
    }

    public int PlCellUninstall(int id) {
        return uninstall(id, 0);
    }

    public int PlCellEnable(int id, boolean enable) {
        Cell c = cells.get(id);
        if (c == null || c.kind != 0) {
            return -1;
        }
        c.enabled = enable;
        save();
        return 0;
    }

    public int PlCellCount() {
        int n = 0;
        for (Cell c : cells.values()) {
            if (c.kind == 0) {
                n++;
            }
        }
        return n;
    }

    private void fill(CellInfo info, Cell c) {
        int guid = c.id | (c.enabled ? 0x80000000 : 0);
        info.set_int(0, guid, 0, 0, 0, 0, 0, 0, 0, 0, 0, c.words.size(), c.serverType, c.serverTime, 0);
        info.set_str(c.name, "", "", "");
    }

    public int PlCellGetinfo(CellInfo[] infos) {
        int n = 0;
        for (Cell c : cells.values()) {
            if (c.kind == 0 && infos != null && n < infos.length) {
                if (infos[n] == null) {
                    infos[n] = new CellInfo();
                }
                fill(infos[n], c);
                n++;
            }
        }
        return n;
    }

    public int PlCellGetinfoById(CellInfo info, int id) {
        Cell c = cells.get(id);
        if (c == null || c.kind != 0) {
            return -1;
        }
        fill(info, c);
        return 0;
    }

    public int PlCellSetLocType(int id, int type) {
        Cell c = cells.get(id);
        if (c == null) {
            return -1;
        }
        c.serverType = type;
        save();
        return 0;
    }

    public int PlCellSetInstallTime(int id, int time) {
        Cell c = cells.get(id);
        if (c == null) {
            return -1;
        }
        c.serverTime = time;
        save();
        return 0;
    }

    public int PlKeywordCellInstall(String path, byte[] data, int len) {
        byte[] bytes = data == null ? null : java.util.Arrays.copyOf(data, Math.max(0, Math.min(len, data.length)));
        return install(path == null ? null : new File(path), bytes, 1, 256, 4096);
    }

    public int PlKeywordEmoticonCellInstall(String path, byte[] data, int len) {
        byte[] bytes = data == null ? null : java.util.Arrays.copyOf(data, Math.max(0, Math.min(len, data.length)));
        return install(path == null ? null : new File(path), bytes, 2, 256, 4096);
    }

    public int PlKeywordCellUninstall(int id) {
        Cell c = cells.get(id);
        return c == null ? -1 : uninstall(id, c.kind);
    }

    private List<Cell> keywordCells() {
        List<Cell> list = new ArrayList<>();
        for (Cell c : cells.values()) {
            if (c.kind == 1 || c.kind == 2) {
                list.add(c);
            }
        }
        return list;
    }

    public int PlKeywordCellCount() {
        return keywordCells().size();
    }

    public int PlKeywordCellInfoByIndex(KeywordInfo info, int index) {
        List<Cell> list = keywordCells();
        if (index < 0 || index >= list.size()) {
            return -1;
        }
        info.client_guid = list.get(index).id;
        info.server_guid = 0;
        return 0;
    }

    public int PlIdmapCellInstall(String path) {
        return path == null ? -1 : install(new File(path), null, 3, 40961, 53247);
    }

    public int PlIdmapCellUninstall(int id) {
        return uninstall(id, 3);
    }

    /** Idmap data comes in the engine's own binary form, which is not read here. */
    public int PlIdmapCellGetinfoById(IdmapCellInfo info, int id) {
        return -1;
    }

    /** The egg scene ids (a char each) of the enabled keyword cells' lines for the current input. */
    public char[] PlKeywordFindEgg() {
        String in = plain(input.toString());
        return in.length() == 0 ? null : findEggs(in, null);
    }

    /** Scene ids of egg lines whose code is the input (in) or whose word the text holds. */
    private char[] findEggs(String in, String text) {
        StringBuilder ids = new StringBuilder();
        boolean nineKey = nineKeyInput();
        for (Cell c : cells.values()) {
            if (c.enabled && c.kind == 1) {
                for (Word w : c.words) {
                    if (w.eggs != null && (in != null ? matchCode(w.code, nineKey).equals(in) : text.contains(w.word))) {
                        for (String id : w.eggs.split(",")) {
                            char ch = (char) parseInt(id);
                            if (ids.indexOf(String.valueOf(ch)) < 0) {
                                ids.append(ch);
                            }
                        }
                    }
                }
            }
        }
        return ids.length() == 0 ? null : ids.toString().toCharArray();
    }

    /**
     * The word of an enabled keyword cell (kind 1, "code word" lines: a pinyin code and its emoji)
     * whose code is the current input; null when none is.
     */
    public char[] PlKeywordFindNijigen() {
        String in = plain(input.toString());
        if (in.length() == 0) {
            return null;
        }
        boolean nineKey = nineKeyInput();
        for (Cell c : cells.values()) {
            if (c.enabled && c.kind == 1) {
                for (Word w : c.words) {
                    if (w.eggs == null && matchCode(w.code, nineKey).equals(in)) {
                        return w.word.toCharArray();
                    }
                }
            }
        }
        return null;
    }

    /** The egg scene ids of the enabled keyword cells' lines whose word the recognised text holds. */
    public char[] PlKeywordFindVoiceEgg(String text) {
        return text == null || text.length() == 0 ? null : findEggs(null, text);
    }

    public int PlKeywordFindVoiceLian(String keyword, int[] words, int[] idmaps) {
        return 0;
    }

    public int PlEmojiAdjustEmojiRelation(CharSequence context, int len, char type, int pos) {
        return 0;
    }

    public int PlSymAdjustSylianRelation(CharSequence context, int len, String item, int itemLen) {
        return 0;
    }

    // Data files of the engine's own formats (symbols, associations, gram, search, words lib,
    // handwriting): a copy is kept in the engine folder; their contents are not read here.
    private int keepCopy(String path, String name) {
        if (path == null || dir == null) {
            return -1;
        }
        File f = new File(path);
        return f.isFile() && copyFile(f, new File(dir, name)) ? 0 : -1;
    }

    public int PlSymImport(String path, boolean overwrite) {
        return keepCopy(path, "sym.dat");
    }

    public int PlSymImportReorder(int type, int option, char[][] pairs, int len) {
        return 0;
    }

    public int PlSymExport(String path) {
        File f = new File(dir, "sym.dat");
        return dir != null && f.isFile() && copyFile(f, new File(path)) ? 0 : -1;
    }

    public int PlSylianImport(String path, boolean overwrite) {
        return keepCopy(path, "sylian.dat");
    }

    public int PlGramRefresh(String path) {
        return keepCopy(path, "gram.dat");
    }

    public int PlSearchInstall(String path) {
        return keepCopy(path, "search.dat");
    }

    public int PlCzDownRefresh(String path) {
        return keepCopy(path, "words_lib.dat");
    }

    // ---------------------------------------------------------------- handwriting
    // The real handwriting data is in the engine's own format; this stand-in reads a plain text
    // format of its own instead: one "<character> <stroke classes>" a line, the classes being
    // digits 1-5 (1 horizontal, 2 vertical, 3 left-falling, 4 dot, 5 turning: the five keys of the
    // stroke keyboard). Other lines (such as the data's leading header bytes) are skipped.
    private final List<String[]> hwTable = new ArrayList<>();
    // The classes of the strokes written so far for the current character.
    private final StringBuilder hwStrokes = new StringBuilder();

    /** Installs the handwriting data (a copy "hw.dat" is kept in the engine folder); null removes it. */
    public int PlHandWritingRefresh(String path) {
        if (path == null) {
            hwTable.clear();
            new File(dir, "hw.dat").delete();
            return 0;
        }
        int status = keepCopy(path, "hw.dat");
        if (status == 0) {
            loadHandWriting();
        }
        return status;
    }

    private void loadHandWriting() {
        hwTable.clear();
        for (String[] f : readFields(new File(dir, "hw.dat"))) {
            if (f.length >= 2 && f[1].trim().matches("[1-5]+")) {
                hwTable.add(new String[]{f[0].trim(), f[1].trim()});
            }
        }
    }

    public int PlHandWritingSetConfig(int[] config) {
        return 0;
    }

    /**
     * Takes one stroke: (x, y) pairs ended by x = -1. The stroke is classed from its path and
     * added to the strokes of the current character; the candidates (PlCount(0) / PlGetStr) become
     * the characters whose classes equal the strokes so far, then those that start with them.
     * The strokes are forgotten when the input is cleared or committed (PlQueryCmd 1, 2, 3, 6,
     * 10, and 43). Returns the candidate count.
     */
    public int PlHandWritingRecognizeAppand(short[] points, int flags) {
        int n = 0;
        while (points != null && 2 * n + 1 < points.length && points[2 * n] != -1) {
            n++;
        }
        if (n == 0) {
            return cands.size();
        }
        hwStrokes.append(strokeClass(points, n));
        input.setLength(0);
        return compute();
    }

    // 1 horizontal (or rising), 2 vertical, 3 left-falling, 4 dot (a short stroke, or
    // right-falling), 5 turning (a sharp turn in the path).
    private static char strokeClass(short[] p, int n) {
        int minX = p[0], maxX = p[0], minY = p[1], maxY = p[1];
        for (int i = 1; i < n; i++) {
            minX = Math.min(minX, p[2 * i]);
            maxX = Math.max(maxX, p[2 * i]);
            minY = Math.min(minY, p[2 * i + 1]);
            maxY = Math.max(maxY, p[2 * i + 1]);
        }
        float density = android.content.res.Resources.getSystem().getDisplayMetrics().density;
        if (Math.max(maxX - minX, maxY - minY) < 16 * density) {
            return '4';
        }
        double sx = p[0], sy = p[1], ex = p[2 * n - 2], ey = p[2 * n - 1];
        double chord = Math.hypot(ex - sx, ey - sy);
        // The point farthest from the line start -> end, and the turn the path makes there.
        int far = 0;
        double farDist = 0;
        for (int i = 1; i < n - 1; i++) {
            double d = chord == 0 ? Math.hypot(p[2 * i] - sx, p[2 * i + 1] - sy)
                    : Math.abs((ex - sx) * (sy - p[2 * i + 1]) - (sx - p[2 * i]) * (ey - sy)) / chord;
            if (d > farDist) {
                farDist = d;
                far = i;
            }
        }
        if (far > 0 && farDist > 0.25 * chord) {
            double in = Math.atan2(p[2 * far + 1] - sy, p[2 * far] - sx);
            double out = Math.atan2(ey - p[2 * far + 1], ex - p[2 * far]);
            double turn = Math.abs(Math.toDegrees(out - in)) % 360;
            if (Math.min(turn, 360 - turn) >= 60) {
                return '5';
            }
        }
        // Screen y grows downwards.
        double angle = Math.toDegrees(Math.atan2(ey - sy, ex - sx));
        if (angle > -90 && angle < 30) {
            return '1';
        }
        if (angle >= 30 && angle < 60) {
            return '4';
        }
        if (angle >= 60 && angle <= 120) {
            return '2';
        }
        return '3';
    }

    private void addHandWritingCands(List<String> seen) {
        String written = hwStrokes.toString();
        for (String[] entry : hwTable) {
            if (entry[1].equals(written)) {
                addCand(seen, new Cand(entry[0], "", 0, null));
            }
        }
        for (String[] entry : hwTable) {
            if (entry[1].startsWith(written)) {
                addCand(seen, new Cand(entry[0], "", 0, null));
            }
        }
    }

    /** The pinyin of a character, taken from the known words of one character. */
    public String PlGetHWPinyin(char ch, int type) {
        String s = String.valueOf(ch);
        for (Word w : userWords) {
            if (w.word.equals(s)) {
                return plain(w.code);
            }
        }
        for (Cell c : cells.values()) {
            for (Word w : c.words) {
                if (w.word.equals(s)) {
                    return plain(w.code);
                }
            }
        }
        return null;
    }

    /** No traditional/simplified table here: the text is given back as it is. */
    public String PlFindFT(String text) {
        return text;
    }

    /** Writes the MD5 of the file as 32 lower-case hex characters. */
    public int PlCheckFileMD5(String path, byte[] out) {
        byte[] data = path == null ? null : readBytes(new File(path));
        if (data == null || out == null) {
            return -1;
        }
        byte[] hex = md5Hex(data).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(hex, 0, out, 0, Math.min(hex.length, out.length));
        return 0;
    }

    // ---------------------------------------------------------------- versions (no data of the engine's own formats is loaded)

    public int PlGetCoreVersion() {
        return 0;
    }

    public int PlGetGramVersion() {
        return 0;
    }

    public int PlGetGramCateVersion() {
        return 0;
    }

    public int PlCellGetSysVER() {
        return 0;
    }

    public int PlCellGetVer(int type) {
        return 0;
    }

    public int PlCellGetCloudWhiteVer() {
        return 0;
    }

    public int PlGetSearchVersion() {
        return 0;
    }

    public int PlHandWritingVersion() {
        return 0;
    }

    public int PlGetZhuyinCzVer() {
        return 0;
    }

    public int PlGetZhuyinHzVer() {
        return 0;
    }

    public int PlGetCangjieVer() {
        return 0;
    }

    public int PlGetAutoReplyVersion() {
        return 0;
    }

    // ---------------------------------------------------------------- contacts

    public int PlCtClean() {
        contacts.clear();
        return 0;
    }

    public int PlCtAddAttris(String[] keys) {
        return 0;
    }

    public boolean PlCtAddContact(String name, String[] keys, String[] values) {
        if (name == null || name.length() == 0 || keys == null || values == null) {
            return false;
        }
        contacts.put(name, new String[][]{keys.clone(), values.clone()});
        return true;
    }

    public int PlCtDeleteContact(String name, int type) {
        return contacts.remove(name) != null ? 0 : -1;
    }

    /** The attribute count of the contact of that name, or -1 when it is no contact. */
    public int PlCtGetCount(String name) {
        String[][] c = name == null ? null : contacts.get(name);
        return c == null ? -1 : c[1].length;
    }

    /** The attribute values of the contact at that index, in the order they were added. */
    public String[] PlCtGetContact(int index) {
        int i = 0;
        for (String[][] c : contacts.values()) {
            if (i++ == index) {
                return c[1].clone();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- cloud and auto-reply (no server protocol here)

    // Cloud, in a plain format of this stand-in: the request is UTF-8 text, "input=<typed codes>",
    // "check=<the setting's check id>" and, when the setting carries one, "text=<its text>", one a
    // line, and "mode=<the setting's cloud mode>" (the kind of answer asked for: 2 suggestions,
    // 3 a card); the answer is UTF-8 text: "check=<id>" (the request's, so a late answer is told
    // apart), then one candidate a line, "<type>\t<word>" (without a tab: a type 3 text word). A plain
    // word (type 2) also joins the candidates of the input it answers, second (the cloud cache).
    // A suggestion answer may add "action\t<sug type>\t<card type>\t<source id>\t<open card 0/1>
    // \t<source message>\t<command>" (what PlSugOutput(6) gives), a card answer "card\t<title>\t
    // <content 1>\t<content 2>\t<content 3>\t<image url>\t<icon url>" (PlSugOutput(7)).
    private CloudOutputService[] cloudOutput;
    private SugAction sugAction;
    private CardInfo cardInfo;
    private final Map<Integer, String> cloudAsked = new HashMap<>();
    private final Map<String, String> cloudWords = new HashMap<>();

    public int PlCloudGetReqData(CloudRequestData data, CloudSetting setting, CloudInfo info, CloudLog[] logs) {
        // A request that carries its own text (a chat message for a smart reply) needs no input.
        if (input.length() == 0 && (setting == null || setting.getUnicode() == null)) {
            return 0;
        }
        StringBuilder req = new StringBuilder("input=").append(input).append('\n');
        req.append("check=").append(setting == null ? 0 : setting.get_check_id()).append('\n');
        if (cloudAsked.size() > 64) {
            cloudAsked.clear(); // requests no answer came for
        }
        cloudAsked.put(setting == null ? 0 : setting.get_check_id(), input.toString());
        req.append("mode=").append(setting == null ? 0 : setting.getCloudMode()).append('\n');
        if (setting != null && setting.getUnicode() != null) {
            req.append("text=").append(setting.getUnicode()).append('\n');
        }
        byte[] bytes = req.toString().getBytes(StandardCharsets.UTF_8);
        data.setReqContent(bytes);
        return bytes.length;
    }

    public int PlCloudInputBuf(byte[] buf, int len, int type, CloudDataManager manager) {
        List<CloudOutputService> out = new ArrayList<>();
        sugAction = null;
        cardInfo = null;
        String asked = null;
        int end = 0;
        while (end < Math.min(len, buf.length) && buf[end] != 0) {
            end++;
        }
        for (String line : new String(buf, 0, end, StandardCharsets.UTF_8).split("\n")) {
            if (line.startsWith("check=")) {
                try {
                    asked = cloudAsked.remove(Integer.parseInt(line.substring(6).trim()));
                    manager.set_check_id(Integer.parseInt(line.substring(6).trim()));
                } catch (NumberFormatException e) {
                    // no check id: the answer is taken as the current one's
                }
                continue;
            }
            String[] f = line.split("\t", -1);
            if (f[0].equals("action") && f.length >= 7) {
                sugAction = new SugAction();
                sugAction.set_int(parseInt(f[1]), parseInt(f[2]), parseInt(f[3]), parseInt(f[4]), 0);
                sugAction.set_str(f[5], f[6]);
                continue;
            }
            if (f[0].equals("card") && f.length >= 7) {
                cardInfo = new CardInfo();
                cardInfo.title = f[1];
                cardInfo.content1 = f[2];
                cardInfo.content2 = f[3];
                cardInfo.content3 = f[4];
                cardInfo.img_url = f[5];
                cardInfo.icon_url = f[6];
                continue;
            }
            int tab = line.indexOf('\t');
            CloudOutputService service = new CloudOutputService();
            service.type = CloudOutputService.CLOUD_OUTPUT_SERVICE_TYPE_TEXT;
            service.word = line.trim();
            if (tab > 0) {
                try {
                    service.type = Integer.parseInt(line.substring(0, tab).trim());
                } catch (NumberFormatException e) {
                    continue;
                }
                service.word = line.substring(tab + 1).trim();
            }
            if (!service.word.isEmpty()) {
                service.id = out.size();
                out.add(service);
                if (service.type == CloudOutputService.CLOUD_OUTPUT_SERVICE_TYPE_PLAIN && asked != null) {
                    cloudWords.put(asked, service.word);
                }
            }
        }
        if (asked != null && cloudWords.containsKey(asked) && asked.contentEquals(input)) {
            compute();
        }
        cloudOutput = out.toArray(new CloudOutputService[0]);
        return cloudOutput.length;
    }

    public CloudOutputService[] PlCloudOutput() {
        return cloudOutput;
    }

    public CloudOutputSearch[] PlCloudSearch() {
        return null;
    }

    /** 6: the suggestion answer's action, 7: the card answer's card (null when the answer had none). */
    public Object PlSugOutput(int type) {
        return type == 6 ? sugAction : type == 7 ? cardInfo : null;
    }

    public String[] PlGetAutoReplyAns(char[] message, int len) {
        return null;
    }

    public String PlAutoreplyIntentDecode(String message, int len) {
        return null;
    }

    public int PlAutoReplyUninstall() {
        return 0;
    }

    // ---------------------------------------------------------------- file helpers

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static List<String> readLines(File f) {
        List<String> lines = new ArrayList<>();
        if (!f.isFile()) {
            return lines;
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (lines.isEmpty() && line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                lines.add(line);
            }
        } catch (Exception ignored) {
        }
        return lines;
    }

    private static List<String[]> readFields(File f) {
        List<String[]> out = new ArrayList<>();
        for (String line : readLines(f)) {
            if (line.trim().length() > 0 && !line.startsWith("#")) {
                out.add(line.contains("\t") ? line.split("\t") : line.trim().split("\\s+"));
            }
        }
        return out;
    }

    // Cell text: "code word" a line; the code is letters and apostrophes.
    /** The cell's own name: the text after "#name " on a line of its data, or null. */
    private static String cellName(byte[] data) {
        for (String line : new String(data, java.nio.charset.StandardCharsets.UTF_8).split("\r?\n")) {
            if (line.startsWith("#name ") && line.substring(6).trim().length() > 0) {
                return line.substring(6).trim();
            }
        }
        return null;
    }

    private static void readCellWords(File f, List<Word> words) {
        for (String[] fields : readFields(f)) {
            if (fields.length >= 2 && fields[0].matches("[A-Za-z']+")) {
                String word = fields[1].trim();
                Word w = new Word(fields[0].toLowerCase(), word, 0, !isLatin(word));
                if (fields.length >= 3 && fields[2].trim().matches("\\d+(,\\d+)*")) {
                    w.eggs = fields[2].trim();
                }
                words.add(w);
            }
        }
    }

    private static byte[] readBytes(File f) {
        try (InputStream in = new FileInputStream(f)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean writeBytes(File f, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean writeText(File f, String text) {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
            w.write(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean copyFile(File from, File to) {
        byte[] data = readBytes(from);
        return data != null && writeBytes(to, data);
    }

    private static String md5Hex(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
