package com.baidu;

/**
 * Shares to QQ (platform 3) through the app's own share activity, reached by a send intent.
 */
public class QqHandler extends IntentShareHandler {
}
