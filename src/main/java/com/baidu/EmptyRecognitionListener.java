/*
 * No-op RecognitionListener: every callback, from onReady through onFinish, ignores its arguments
 * and does nothing, so a subclass overrides only the events it needs.
 */
package com.baidu;

public class EmptyRecognitionListener implements RecognitionListener {
    @Override
    public void onReady() {

    }

    @Override
    public void onBegin(String jsonString) {

    }

    @Override
    public void onEnd(String jsonString) {

    }

    @Override
    public void onVolume(int volume, int size) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onPcmData(byte[] pcmData, int offset, int length) {

    }

    @Override
    public void onResult(String partialResult, String MSPosition, int JNIResult) {

    }

    @Override
    public void onFinish(String finishCode, RecognitionError error, String result, String extra, AsrResult asrResult, int cancelled) {

    }
}
