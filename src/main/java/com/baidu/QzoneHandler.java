package com.baidu;

/**
 * Shares to Qzone (platform 4) through the app's own share activity, reached by a send intent.
 */
public class QzoneHandler extends IntentShareHandler {
}
