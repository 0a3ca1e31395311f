// Stand-in for the web kernel SDK (not available), backed by android.webkit: makes the player for a page's videos; the
// system web view plays videos itself, so this only names the factory a client hands in.
package com.baidu.webkit.sdk;

public class VideoPlayerFactory {
}
