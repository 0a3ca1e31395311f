package com.baidu;

import android.text.TextUtils;
import android.view.inputmethod.InputConnection;

import java.util.Collections;
import java.util.List;

/**
 * The voice input language in use (a voice mode: Mandarin, a dialect, English, or a translation
 * from one language to another), on top of VoiceModeManager's list of modes, and the text of the
 * running translation.
 *
 * The modes are read by start() on a worker thread, or on first use.
 */
public class DictCleaner {
    private static final int PID_MANDARIN = 597;
    private static final int PID_ENGLISH = 591;
    private static final int PID_CANTONESE = 593;
    private static final int PID_JAPANESE = 601;

    private static final DictCleaner INSTANCE = new DictCleaner();

    private VoiceModeManager modes;
    private volatile boolean running;
    private volatile boolean broken;
    private String sessionSn;
    private Object languageConfig;
    private String sourceText;
    private String translatedText;

    private DictCleaner() {
    }

    public static DictCleaner getInstance() {
        return INSTANCE;
    }

    /** Reads the voice modes on a worker thread after the delay (ms). */
    public synchronized void start(final int delayMs) {
        if (running) {
            return;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (delayMs > 0) {
                    try {
                        Thread.sleep(delayMs);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                modes();
            }
        }, "voice-modes").start();
    }

    public boolean isRunning() {
        return running;
    }

    private synchronized VoiceModeManager modes() {
        if (modes == null && !broken) {
            try {
                modes = new VoiceModeManager();
            } catch (RuntimeException e) {
                broken = true;
            }
        }
        return modes;
    }

    // ---- the modes

    /** The modes are read and there is at least one. */
    public boolean isDictReady() {
        VoiceModeManager m = modes();
        return m != null && m.getCurrentIndex() >= 0;
    }

    public boolean isDictBroken() {
        return broken;
    }

    public boolean isReady() {
        return isDictReady();
    }

    public boolean isEnabled() {
        return isDictReady();
    }

    /** A translation mode can't work without a network. */
    public boolean isBlocked() {
        return isTranslateMode() && InputCoreManager.netType == 0;
    }

    public List<VoiceMode> getVoiceModes() {
        VoiceModeManager m = modes();
        return m == null || m.modes == null ? Collections.<VoiceMode>emptyList() : m.modes;
    }

    public int getCurrentModeIndex() {
        VoiceModeManager m = modes();
        return m == null ? -1 : m.getCurrentIndex();
    }

    public int getLanguagePosition() {
        return Math.max(0, getCurrentModeIndex());
    }

    /** Uses the mode at the index of the list. */
    public void setLanguage(int index) {
        VoiceModeManager m = modes();
        if (m != null && index >= 0 && index < getVoiceModes().size()) {
            m.selectMode(index);
        }
        cancelTranslate();
    }

    /** The modes the server sent: taken in after the sync time is stored. */
    public void applyModes(List<VoiceMode> list, long time) {
        VoiceModeManager m = modes();
        if (m != null) {
            m.setPendingSync(list, time);
            m.applySync();
        }
    }

    /** The default mode (plain Mandarin), the first of the list. */
    public boolean isDefaultLanguage() {
        VoiceModeManager m = modes();
        return m == null || m.isFirst();
    }

    private int pid() {
        VoiceModeManager m = modes();
        return m == null ? PID_MANDARIN : m.getCurrentPid();
    }

    public boolean isMandarin() {
        return pid() == PID_MANDARIN && !isTranslateMode();
    }

    /** A Chinese dialect other than Cantonese. */
    public boolean isMandarinDialect() {
        int pid = pid();
        return !isTranslateMode() && pid != PID_MANDARIN && pid != PID_ENGLISH && pid != PID_CANTONESE
                && pid != PID_JAPANESE;
    }

    public boolean isSecondaryLanguage() {
        return pid() == PID_ENGLISH;
    }

    /** Voice commands (edit by voice) work in the default mode only. */
    public boolean isCommandDisabled() {
        return !isDefaultLanguage();
    }

    public String getLanguageName() {
        VoiceModeManager m = modes();
        return m == null ? null : m.getCurrentName();
    }

    public String getHintText() {
        VoiceModeManager m = modes();
        return m == null ? null : m.getCurrentHint();
    }

    /** The rule of the current mode: its recogniser and key. */
    public WhitelistRuleStore.WhitelistRule getDefaultRule() {
        VoiceModeManager m = modes();
        if (m == null) {
            return WhitelistRuleStore.WhitelistRule.nluRule;
        }
        return new WhitelistRuleStore.WhitelistRule(m.getCurrentPid(), m.getCurrentKey());
    }

    // ---- translation

    public boolean isTranslateMode() {
        VoiceModeManager m = modes();
        return m != null && m.isCurrentTrans();
    }

    public String getFrom() {
        VoiceModeManager m = modes();
        return m == null ? null : m.getCurrentFrom();
    }

    public String getTo() {
        VoiceModeManager m = modes();
        return m == null ? null : m.getCurrentTo();
    }

    /** 2 while translating, 0 otherwise. */
    public int getResultType() {
        return isTranslateMode() ? 2 : 0;
    }

    /** The voice input of a translation mode still waits to be translated. */
    public boolean needsTranslation() {
        return isTranslateMode() && !TextUtils.isEmpty(sourceText);
    }

    /** A recognition session began. */
    public synchronized void startSession(Object languageConfig, String sn) {
        this.languageConfig = languageConfig;
        this.sessionSn = sn;
        sourceText = null;
        translatedText = null;
    }

    /** New recognised text of a translation: it is shown in the editor until translated. */
    public synchronized void updateText(String text) {
        sourceText = text;
        translatedText = null;
        InputConnection ic = inputConnection();
        if (ic != null) {
            ic.setComposingText(text == null ? "" : text, 1);
        }
    }

    /** The translation of the source text arrived. */
    public synchronized void setTranslation(String source, String translation) {
        if (TextUtils.equals(source, sourceText)) {
            translatedText = translation;
            InputConnection ic = inputConnection();
            if (ic != null && translation != null) {
                ic.setComposingText(translation, 1);
            }
        }
    }

    /** The text as it goes into the editor outside translation. */
    public CharSequence formatText(String text) {
        return text == null ? "" : text;
    }

    /** Writes the translation (or the source while there is none) into the editor. */
    public synchronized void commitTranslate() {
        String text = translatedText != null ? translatedText : sourceText;
        InputConnection ic = inputConnection();
        if (ic != null && !TextUtils.isEmpty(text)) {
            ic.commitText(text, 1);
        }
        sourceText = null;
        translatedText = null;
    }

    public void finishTranslate() {
        commitTranslate();
    }

    /** Drops the text of the translation. */
    public synchronized void cancelTranslate() {
        if (sourceText != null) {
            InputConnection ic = inputConnection();
            if (ic != null) {
                ic.setComposingText("", 1);
                ic.finishComposingText();
            }
        }
        sourceText = null;
        translatedText = null;
    }

    /** The keyboard closed: the session ends. */
    public synchronized void clean() {
        cancelTranslate();
        sessionSn = null;
        languageConfig = null;
    }

    private static InputConnection inputConnection() {
        return AppContext.imeService == null ? null : AppContext.imeService.getCurrentInputConnection();
    }
}
