package com.baidu;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the screen of the app being typed in through this app's accessibility service, when the
 * user has turned that service on: the chat shown (for smart replies), the words at a touched
 * point (for search), and scrolling of that screen. While no service is connected, nothing can
 * be read and the results are empty.
 */
public class AcsManager {
    /** A chat read from the screen (its title and messages), or the words at a touched point. */
    public static class AcsSearchResult {
        private final String title;
        private final List<ReplyMessage> messages = new ArrayList<ReplyMessage>();
        private String words;
        private int cursor;

        /** A chat: the messages are pairs of (type, text); type 2 is a message from the other side. */
        public AcsSearchResult(String title, List<Pair<Integer, String>> msgs) {
            this.title = title;
            if (msgs != null) {
                for (Pair<Integer, String> p : msgs) {
                    messages.add(new ReplyMessage(p.first == null ? 0 : p.first, p.second));
                }
            }
        }

        /** The words at a touched point and the cursor's place in them. */
        public AcsSearchResult(String words, int cursor) {
            this.title = null;
            this.words = words;
            this.cursor = cursor;
        }

        public String getTitle() {
            return title;
        }

        public List<ReplyMessage> getMessages() {
            return messages;
        }

        public String getWords() {
            return words;
        }

        public int getCursor() {
            return cursor;
        }
    }

    /** One chat message. */
    public static class ReplyMessage {
        private final int type;
        private final String content;

        public ReplyMessage(int type, String content) {
            this.type = type;
            this.content = content;
        }

        public int getType() {
            return type;
        }

        public String getContent() {
            return content;
        }
    }

    private static AcsManager instance;

    private final Context context;
    private final CopyOnWriteArrayList<SmartReplyFeed> listeners = new CopyOnWriteArrayList<SmartReplyFeed>();
    private volatile AccessibilityService service;

    private AcsManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AcsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AcsManager(context);
        }
        return instance;
    }

    public static AcsManager get(Context context) {
        return getInstance(context);
    }

    /** The accessibility service connected (or null when it went away). */
    public void setService(AccessibilityService service) {
        this.service = service;
    }

    /** Screen reading is possible on this system. */
    public boolean isAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /** The user turned this app's accessibility service on. */
    public boolean isServiceRegistered() {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return enabled != null && enabled.contains(context.getPackageName() + "/");
    }

    /** The screen can be read now: possible, turned on and connected. */
    public boolean isEnabled() {
        return isAvailable() && isServiceRegistered() && service != null;
    }

    /**
     * The version of this screen reader that the whitelists are kept for: the lists the app ships
     * (smart reply's and touch search's) are those of reader "1.0.7".
     */
    public String getSdkVersion() {
        return "1.0.7";
    }

    public void addListener(SmartReplyFeed listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SmartReplyFeed listener) {
        listeners.remove(listener);
    }

    /** Hands a chat read by the service to the listeners. */
    public void dispatchMessages(String title, List<Pair<Integer, String>> msgs) {
        for (SmartReplyFeed listener : listeners) {
            listener.onMessages(title, msgs);
        }
    }

    /**
     * The text of the screen element at x, y of the app typed in, with the cursor at the touched
     * character (estimated from the element's width); null when it can't be read.
     */
    public AcsSearchResult fetchSearchResult(int x, int y, String inputId) {
        AccessibilityNodeInfo root = rootNode();
        if (root == null) {
            return null;
        }
        AccessibilityNodeInfo node = findAt(root, x, y);
        if (node == null || TextUtils.isEmpty(node.getText())) {
            return null;
        }
        String text = node.getText().toString();
        Rect bounds = new Rect();
        node.getBoundsInScreen(bounds);
        int cursor = bounds.width() > 0 ? (int) ((long) (x - bounds.left) * text.length() / bounds.width()) : 0;
        return new AcsSearchResult(text, Math.max(0, Math.min(cursor, text.length() - 1)));
    }

    private AccessibilityNodeInfo rootNode() {
        AccessibilityService s = service;
        return s == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? null : s.getRootInActiveWindow();
    }

    private static AccessibilityNodeInfo findAt(AccessibilityNodeInfo node, int x, int y) {
        Rect bounds = new Rect();
        node.getBoundsInScreen(bounds);
        if (!bounds.contains(x, y)) {
            return null;
        }
        for (int i = node.getChildCount() - 1; i >= 0; i--) {
            AccessibilityNodeInfo child = node.getChild(i);
            if (child != null) {
                AccessibilityNodeInfo found = findAt(child, x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return TextUtils.isEmpty(node.getText()) ? null : node;
    }

    public void scrollForward() {
        scroll(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
    }

    public void scrollBackward() {
        scroll(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
    }

    private void scroll(int action) {
        AccessibilityNodeInfo root = rootNode();
        AccessibilityNodeInfo scrollable = root == null ? null : findScrollable(root);
        if (scrollable != null) {
            scrollable.performAction(action);
        }
    }

    private static AccessibilityNodeInfo findScrollable(AccessibilityNodeInfo node) {
        if (node.isScrollable()) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            AccessibilityNodeInfo found = child == null ? null : findScrollable(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
