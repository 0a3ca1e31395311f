/*
 * Contract for a speech recognizer: callers open the microphone, start a session with a parameter
 * map and a listener, and may then stop, cancel or update it. The listener receives the session's
 * lifecycle, audio, volume and result callbacks, ending with onFinish and onExit.
 */
package com.baidu;

import java.util.Map;

public interface SpeechEngine {
    AsrResult openMicrophone();

    AsrResult closeMicrophone();

    AsrResult start(Map<String, Object> params, SpeechListener listener);

    void cancel();

    void stop();

    void update(int mode);

    void destroy();

    public interface SpeechListener {

        void onReady();

        void onSessionStart(String sn);

        void onResult(String sn, String result, int type);

        /**
         * 音量回调
         *
         * @param volume  音量
         * @param percent 音量百分比
         */
        void onVolume(int volume, int percent);

        /**
         * 音频数据
         */
        void onPcmData(byte[] data, int offset, int length);

        void onSessionEnd(String sn);


        /**
         * 其他事件
         */
        void onEvent(String name, String params);

        /**
         * 最终回调
         *
         * @param result 错误码
         * @param type   结束类型
         */
        void onFinish(String sn, AsrResult result, int type);

        void onExit();
    }
}
