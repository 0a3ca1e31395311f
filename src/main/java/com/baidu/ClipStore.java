package com.baidu;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.baidu.input.ime.front.recognition.SymbolData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The clipboard feature of the keyboard: the list of saved clips (kept in the file "clips" of
 * the app's files, newest first, at most 50), the shortcut offered for a copied text (an address,
 * a number...), and the floating clip window with its slide hint.
 */
public class ClipStore {
    private static final String FILE = "clips";
    private static final int MAX_CLIPS = 50;
    private static ClipStore instance;

    private final Context context;
    private final List<String> clips = new ArrayList<String>();
    private boolean loaded;
    private boolean floatShown;
    private boolean floatHidden;
    private boolean slideHintShown = true;
    private String shortcutText;
    private boolean onLauncher;
    private String currentPackage;
    private SymbolData shortcut;

    private ClipStore(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ClipStore getInstance(Context context) {
        if (instance == null) {
            instance = new ClipStore(context);
        }
        return instance;
    }

    public static ClipStore from(Context context) {
        return getInstance(context);
    }

    /** Made when the keyboard service starts. */
    public static synchronized ClipStore create(Context service) {
        instance = new ClipStore(service);
        return instance;
    }

    // ---- saved clips

    public synchronized boolean isLoaded() {
        return loaded;
    }

    /** Reads the saved clips. */
    public synchronized void load() {
        clips.clear();
        byte[] data = FileUtil.readFile(file().getPath(), false);
        if (data != null) {
            for (String line : new String(data, StandardCharsets.UTF_8).split("\n")) {
                if (!line.isEmpty()) {
                    clips.add(unescape(line));
                }
            }
        }
        loaded = true;
    }

    /** Reads the saved clips again (after a restore or an edit elsewhere). */
    public void refresh() {
        load();
    }

    /** Writes the clips. */
    public synchronized void save() {
        StringBuilder sb = new StringBuilder();
        for (String clip : clips) {
            sb.append(escape(clip)).append('\n');
        }
        FileUtil.writeFile(file().getPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Adds a copied text at the top (moving it there if saved already). */
    public synchronized void add(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (!loaded) {
            load();
        }
        clips.remove(text);
        clips.add(0, text);
        while (clips.size() > MAX_CLIPS) {
            clips.remove(clips.size() - 1);
        }
        save();
    }

    public synchronized List<String> getClips() {
        if (!loaded) {
            load();
        }
        return Collections.unmodifiableList(new ArrayList<String>(clips));
    }

    /** Forgets the clips and the window's state (a reset of the settings). */
    public synchronized void resetSettings() {
        clips.clear();
        save();
        floatShown = false;
        floatHidden = false;
        slideHintShown = true;
    }

    /** Lets go of the clips in memory; they are read again when needed. */
    public synchronized void release() {
        clips.clear();
        loaded = false;
    }

    /** Whether there is a text to search for: the latest copied text. */
    public boolean hasInputContent() {
        return !TextUtils.isEmpty(getInputContent());
    }

    public synchronized String getInputContent() {
        String preview = ClipboardWatcher.getLastPreviewText();
        if (!TextUtils.isEmpty(preview)) {
            return preview;
        }
        if (!loaded) {
            load();
        }
        return clips.isEmpty() ? null : clips.get(0);
    }

    // ---- shortcut of a copied text

    public synchronized void showShortcut(String text, SymbolData data) {
        shortcutText = text;
        shortcut = data;
    }

    public synchronized SymbolData getShortcut() {
        return shortcut;
    }

    public synchronized String getShortcutText() {
        return shortcutText;
    }

    public synchronized void dismiss() {
        shortcutText = null;
        shortcut = null;
    }

    // ---- floating window

    /** The editor is the home screen (launcher) or not: the window is not shown over a launcher. */
    public synchronized void setLauncherState(boolean onLauncher, String packageName) {
        this.onLauncher = onLauncher;
        this.currentPackage = packageName;
    }

    public synchronized boolean isOnLauncher() {
        return onLauncher;
    }

    public synchronized boolean isFloatShown() {
        return floatShown && !floatHidden && !onLauncher;
    }

    /** Shows the floating window again after the clip list closed. */
    public synchronized void restoreFloat(boolean show, boolean animate, boolean fromList) {
        floatHidden = !show;
        floatShown = show || floatShown;
    }

    public void restoreFloatWindow() {
        restoreFloat(true, false, false);
    }

    /** Shows the window in its current state again. */
    public synchronized void refreshFloatWindow() {
        if (floatShown) {
            floatHidden = false;
        }
    }

    public synchronized void dismissSlideHint() {
        slideHintShown = false;
    }

    public synchronized boolean isSlideHintShown() {
        return slideHintShown;
    }

    /** Closes the window. */
    public synchronized void close() {
        floatShown = false;
        floatHidden = false;
    }

    /** The keyboard went away: the shortcut goes too. */
    public void onImeHidden() {
        dismiss();
    }

    /** An app screen was opened from the keyboard: the window and shortcut step aside. */
    public synchronized void onLaunched() {
        dismiss();
        floatHidden = floatShown;
    }

    public void onListEditorOpened() {
        close();
    }

    public void onConfigureChaned(Configuration configuration) {
        dismiss();
    }

    /** In landscape the keyboard goes full screen while the window shows. */
    public synchronized boolean prefersFullscreen() {
        return isFloatShown();
    }

    public void onDestroy() {
        close();
        dismiss();
        save();
    }

    private File file() {
        return new File(context.getFilesDir(), FILE);
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\n", "\\n");
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 'n' ? '\n' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
