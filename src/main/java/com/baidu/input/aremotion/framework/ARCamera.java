package com.baidu.input.aremotion.framework;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.CameraRotationHelper;
import com.baidu.DeviceRotationSensor;
import com.baidu.ViewShownCallback;
import com.baidu.aremotion.RecordingCallback;
import com.baidu.aremotion.SetPackageCallback;
import com.baidu.aremotion.StartRecordCallback;
import com.baidu.aremotion.StopRecordCallback;
import com.baidu.input.aremotion.framework.camera.ICameraCallback;
import com.baidu.input.aremotion.framework.face.IFaceDetectorCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The AR camera: preview with face tracking, effect packages and recording. Camera frames and the
 * native engine are not available to this program, so no frame is ever produced: a recording
 * stops at once as failed, and the timing figures stay 0. Settings and callbacks are kept.
 */
public class ARCamera {

    private static final String SDK_VERSION = "1.0.0";

    private final Context context;
    private final String moduleDir;
    private final AREmotionView emotionView;
    private final List<IFaceDetectorCallback> faceCallbacks = new ArrayList<>();
    private ICameraCallback cameraCallback;
    private ViewShownCallback viewShownCallback;
    private ITriggerAction triggerAction;
    private String packagePath;
    private Bitmap inputBitmap;
    private boolean bitmapMode;
    private boolean defaultCamera = true;
    private boolean paused;
    private float smoothing;
    private float morphing;
    private float exposure;
    private RenderType renderType = RenderType.RENDER_TYPE_NORMAL;

    public ARCamera(Context context, String moduleDir, AREmotionView emotionView,
            CameraRotationHelper rotationHelper, DeviceRotationSensor rotationSensor) {
        this.context = context;
        this.moduleDir = moduleDir;
        this.emotionView = emotionView;
    }

    /** The way effects are rendered (plain or Live2D); kept for the next frame, none comes. */
    public void switchRenderType(RenderType type) {
        if (type != null) {
            renderType = type;
        }
    }

    /** Version of the AR engine interface, sent when asking for modules and materials. */
    public static String getSDKVersionName() {
        return SDK_VERSION;
    }

    /** Whether the effect package at path can be used: it must be an existing folder or file. */
    public static boolean isPackageCompatable(String path) {
        return path != null && new File(path).exists();
    }

    public void setARPackagePath(String path, SetPackageCallback callback) {
        packagePath = path;
        if (callback != null) {
            callback.onSettingCallback();
        }
    }

    public void clearAREmotion() {
        packagePath = null;
    }

    /** No frames come, so the recording stops at once, unsuccessful. */
    public void startRecording(StartRecordCallback start, RecordingCallback recording,
            StopRecordCallback stop, int width, int height, int frameRate, boolean withAudio) {
        if (stop != null) {
            stop.onStop(false);
        }
    }

    public boolean isRecording() {
        return false;
    }

    public void stopRecording() {
    }

    public void cancelRecording() {
    }

    public void changeToCameraMode() {
        bitmapMode = false;
    }

    public void changeToBitmapMode() {
        bitmapMode = true;
    }

    public void setInputBitmap(Bitmap bitmap) {
        inputBitmap = bitmap;
    }

    public void switchCamera() {
        defaultCamera = !defaultCamera;
    }

    public void setDefaultCamera() {
        defaultCamera = true;
    }

    public boolean isDefaultCamera() {
        return defaultCamera;
    }

    public void setSmoothingFactor(float factor) {
        smoothing = factor;
    }

    public void setMorphingFactor(float factor) {
        morphing = factor;
    }

    public void setExposureCompensation(float value) {
        exposure = value;
    }

    public long getRenderAvgCostTime() {
        return 0;
    }

    public long getFaceDetectAvgCostTime() {
        return 0;
    }

    public void addFaceDetectorCallbackList(IFaceDetectorCallback callback) {
        if (callback != null && !faceCallbacks.contains(callback)) {
            faceCallbacks.add(callback);
        }
    }

    public void removeFaceDetectorCallback(IFaceDetectorCallback callback) {
        faceCallbacks.remove(callback);
    }

    public void setCameraCallback(ICameraCallback callback) {
        cameraCallback = callback;
    }

    public void removeCameraCallback() {
        cameraCallback = null;
    }

    public void setViewShownCallback(ViewShownCallback callback) {
        viewShownCallback = callback;
    }

    public void setTriggerAction(ITriggerAction action) {
        triggerAction = action;
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public void pausePreview() {
        paused = true;
    }

    public void destory() {
        faceCallbacks.clear();
        cameraCallback = null;
        viewShownCallback = null;
        triggerAction = null;
        inputBitmap = null;
        packagePath = null;
    }
}
