// Stand-in for the speech recognition SDK (server and microphone, not available): its network engine switch; keeps the path of
// the network library it is told to use.
package com.baidu.speech.utils.quic;

public class QuicEngine {
    public static boolean useTurbonet;
    private static final QuicEngine instance = new QuicEngine();
    private String libraryPath;

    public static QuicEngine getInstance() {
        return instance;
    }

    public void setLibraryPath(String path) {
        libraryPath = path;
    }

    public String getLibraryPath() {
        return libraryPath;
    }
}
