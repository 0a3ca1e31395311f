// Stand-in for the speech recognition SDK (server and microphone, not available): takes commands ("asr.start", "asr.stop",
// "asr.cancel", ...) and sends events to the registered listeners.
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
