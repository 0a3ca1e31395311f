// Stand-in for the web kernel SDK (not available), backed by android.webkit: a page's console message (from
// android.webkit.ConsoleMessage).
package com.baidu.webkit.sdk;

public class ConsoleMessage {
    public enum MessageLevel {
        TIP, LOG, WARNING, ERROR, DEBUG
    }

    private final String message;
    private final String sourceId;
    private final int lineNumber;
    private final MessageLevel level;

    public ConsoleMessage(String message, String sourceId, int lineNumber, MessageLevel level) {
        this.message = message;
        this.sourceId = sourceId;
        this.lineNumber = lineNumber;
        this.level = level;
    }

    static ConsoleMessage from(android.webkit.ConsoleMessage m) {
        MessageLevel level;
        switch (m.messageLevel()) {
            case TIP:
                level = MessageLevel.TIP;
                break;
            case WARNING:
                level = MessageLevel.WARNING;
                break;
            case ERROR:
                level = MessageLevel.ERROR;
                break;
            case DEBUG:
                level = MessageLevel.DEBUG;
                break;
            default:
                level = MessageLevel.LOG;
        }
        return new ConsoleMessage(m.message(), m.sourceId(), m.lineNumber(), level);
    }

    public String message() {
        return message;
    }

    public String sourceId() {
        return sourceId;
    }

    public int lineNumber() {
        return lineNumber;
    }

    public MessageLevel messageLevel() {
        return level;
    }
}
