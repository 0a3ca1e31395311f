/*
 * Callbacks through which a recognizer reports a session: readiness, speech start and end, volume,
 * raw PCM chunks, partial results, the final result with error details, and exit.
 * EmptyRecognitionListener gives no-op versions of all of them.
 */
package com.baidu;

public interface RecognitionListener {

    /**
     * 引擎就绪
     */
    void onReady();

    /**
     * 用户开始说话
     */
    void onBegin(String jsonString);

    /**
     * 用户说话结束
     */
    void onEnd(String jsonString);

    /**
     * 音量变化
     */
    void onVolume(int volume, int size);

    /**
     * 退出
     */
    void onExit();

    /**
     * 录音数据的回调
     */
    void onPcmData(byte[] pcmData, int size1, int size2);

    /**
     * 识别中间结果
     */
    void onResult(String partialResult, String MSPosition, int JNIResult);

    /**
     * 识别结束处理
     */
    void onFinish(String finishCode, RecognitionError error, String result, String extra, AsrResult asrResult, int cancelled);
}
