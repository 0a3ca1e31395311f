package com.baidu;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * The camera panel shown over the keyboard (for sky writing): the front camera's preview
 * (android.hardware.Camera) at the size given. The camera opens when the view is attached and is
 * released when it is detached; its preview runs on the preview surface once that exists. A camera
 * that can't be opened, or that gives no frame within NO_FRAME_MS of opening (a system that blocks
 * the camera without refusing it), is reported to the error callback. A tap closes the panel.
 */
public class CameraView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final int NO_FRAME_MS = 3000;

    private final CameraKeymapCallback keymapCallback;
    private final SurfaceView preview;
    private CameraErrorCallback errorCallback;
    private Camera camera;
    private int frames;
    private final Runnable noFrameCheck = () -> {
        if (camera != null && frames == 0) {
            release();
            report(new IllegalStateException("no camera frames"));
        }
    };

    public CameraView(Context context, int width, int height, CameraKeymapCallback callback) {
        super(context);
        this.keymapCallback = callback;
        setLayoutParams(new LayoutParams(width, height));
        setBackgroundColor(Color.BLACK);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (keymapCallback != null) {
                keymapCallback.onDismiss();
            }
        });
    }

    public void setCameraCallback(CameraErrorCallback callback) {
        errorCallback = callback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        frames = 0;
        try {
            camera = Camera.open(frontCamera());
            if (camera == null) {
                throw new IllegalStateException("no camera");
            }
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
        } catch (RuntimeException e) {
            release();
            report(e);
            return;
        }
        if (preview.getHolder().getSurface() != null && preview.getHolder().getSurface().isValid()) {
            surfaceCreated(preview.getHolder());
        }
        postDelayed(noFrameCheck, NO_FRAME_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(noFrameCheck);
        release();
        super.onDetachedFromWindow();
    }

    /** The front camera's id; the first camera when there is no front one. */
    private static int frontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    private void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void report(Throwable e) {
        if (errorCallback != null) {
            errorCallback.onError(e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            release();
            report(e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        frames++;
    }
}
