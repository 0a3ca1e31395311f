/*
 * Runs a camera screen that renders an AR effect package ("material") over a live preview and
 * captures either a single still (tap) or a clip of up to five seconds (countdown press), then
 * hands the result to an uploader and opens a browser page with the returned token. onCreate
 * builds the views, the ARCamera and a background encoder HandlerThread, then initFromIntent picks
 * the material, downloading it if needed, before recording is allowed. Frames flow from the
 * camera's RecordingCallback as messages to encoderHandler, whose EncodeHandlerCallback reports
 * back through the EncodeListener methods to the uploader. View changes coming from camera,
 * encoder, download and face-detector callbacks are funnelled as messages through uiHandler on the
 * main looper. The shared flags materialReady, faceFound and faceCheckPending, plus the identity
 * of currentMaterial, decide which of those late results still apply.
 */
package com.baidu.input;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.ArFrameUploader;
import com.baidu.ArModuleManager;
import com.baidu.ArUploadResponse;
import com.baidu.BitmapDecoder;
import com.baidu.ARMaterialManager;
import com.baidu.CameraRotationHelper;
import com.baidu.DeviceRotationSensor;
import com.baidu.ThreadPools;
import com.baidu.BaseFileUtils;
import com.baidu.ToastUtil;
import com.baidu.EncodeListener;
import com.baidu.EncodeHandlerCallback;
import com.baidu.FrameData;
import com.baidu.ResourceRef;
import com.baidu.aremotion.RecordingCallback;
import com.baidu.aremotion.SetPackageCallback;
import com.baidu.aremotion.StartRecordCallback;
import com.baidu.aremotion.StopRecordCallback;
import com.baidu.PerformanceChecker;
import com.baidu.ResultSink;
import com.baidu.PathManager;
import com.baidu.PrefsHolder;
import com.baidu.PermissionCheckListener;
import com.baidu.PermissionManager;
import com.baidu.PermissionUtil;
import com.baidu.NetworkHelper;
import com.baidu.InputCoreManager;
import com.baidu.ActivityLauncher;
import com.baidu.input.aremotion.framework.ARApi;
import com.baidu.input.aremotion.framework.ARCamera;
import com.baidu.input.aremotion.framework.AREmotionView;
import com.baidu.input.aremotion.framework.RenderType;
import com.baidu.input.aremotion.framework.camera.ICameraCallback;
import com.baidu.input.aremotion.framework.face.Faces;
import com.baidu.input.aremotion.framework.face.IFaceDetectorCallback;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.emojis.material.ARMaterial;
import com.baidu.input.ime.aremotion.CountDownView;
import com.baidu.input.mpermissions.PermissionResultDialog;
import com.baidu.input_heisha.ImeUserExperienceActivity;
import com.baidu.input_heisha.R;
import com.baidu.EventTraceLog;
import com.baidu.StatisticsManager;

import java.io.File;

public class ImeAROperatingActivity extends ImeHomeFinishActivity implements EncodeListener, ICameraCallback, IFaceDetectorCallback {

    /**
     * Cache entry names that prepareOutputPaths resolves under the private external cache path
     * before each capture.
     */
    private static final String FRAME_CACHE = "ar_emotion_cache";
    private static final String FILE_NAME_ANIMATION = "ar_emotion_animation";
    private static final String FILE_NAME_PNG = "ar_emotion_png";

    /**
     * Values of operatingMode: takePhoto sets MODE_PNG and startGifRecording sets MODE_VIDEO, and
     * onEncodeClose uses the mode to choose between pngPath and videoPath.
     */
    private static final int MODE_VIDEO = 0;
    private static final int MODE_GIF = 1;
    private static final int MODE_PNG = 2;

    // Messages handled on the main thread
    private static final int MESSAGE_SHOW_LOADING = 0;
    private static final int MESSAGE_DISMISS_LOADING = 1;
    private static final int MESSAGE_DISMISS_COUNTDOWN = 2;
    private static final int MESSAGE_SHOW_MATERIAL_HINT = 4;
    private static final int MESSAGE_DISMISS_COUNTDOWN_CANCEL = 5;
    private static final int MESSAGE_LOAD_EMOTION = 6;
    private static final int MESSAGE_DOWNLOAD_EMOTION = 7;
    private static final int MESSAGE_SHOW_FACE_ERROR = 8;
    private static final int MESSAGE_HIDE_FACE_ERROR = 9;
    private static final int MESSAGE_START_COUNT_DOWN = 10;
    private static final int MESSAGE_REMOVE_COUNT_DOWN = 11;
    private static final int MESSAGE_REMOVE_FACE_ERROR = 12;
    private static final int MESSAGE_SHOW_RECORD_TIME = 14;

    // Messages handled on the encoder thread
    private static final int MESSAGE_START_ENCODE = 0;
    /**
     * These reuse the values 0 to 3 of the main-thread codes. That only works because each set is
     * sent to its own Handler; posting one of these to uiHandler would run an unrelated case.
     */
    private static final int MESSAGE_ENCODE_FRAME = 1;
    private static final int MESSAGE_ENCODE_FINISH = 2;
    private static final int MESSAGE_ENCODE_CANCEL = 3;

    /**
     * Filled by prepareOutputPaths at the start of each capture. pngPath gets a millisecond
     * suffix, so every photo is a new file, while videoPath is the same file on every recording.
     */
    private String cacheDir;
    private String animationPath;
    private String videoPath;
    private String pngPath;

    /**
     * The encoder runs on its own looper, so START_ENCODE, each ENCODE_FRAME and ENCODE_FINISH or
     * ENCODE_CANCEL are handled strictly in the order they are sent. onDestroy quits both the
     * callback and the thread.
     */
    private HandlerThread encoderThread;
    private Handler encoderHandler;
    private EncodeHandlerCallback encoderCallback;

    /**
     * Created once in onCreate and used by every capture path. initFromIntent dereferences it
     * without a null check, so it must exist before that method runs.
     */
    private ARCamera arCamera;
    /**
     * Replaced on every initFromIntent, which releases the previous one first. It receives init,
     * each encoded bitmap, cancel and close from the encoder callbacks, and the finished file in
     * onEncodeClose.
     */
    private BitmapDecoder uploader;
    /**
     * Target page from the intent's "url" extra. onEncodeClose appends the upload token to it, so
     * it must be non-null by the time an upload succeeds.
     */
    private String jumpUrl;

    private AREmotionView emotionView;

    /**
     * loadingPopup covers only the 3:4 preview area. The face-error case checks both popups and
     * keeps the overlay hidden while either one is showing.
     */
    private PopupWindow loadingPopup;
    private PopupWindow fullLoadingPopup;
    /**
     * faceErrorLayout is built lazily on the first face error and then added and removed from
     * container as needed. While gestureHintLayout is attached, the face error is not added.
     */
    private RelativeLayout faceErrorLayout;
    private RelativeLayout gestureHintLayout;

    private TextView recordHintView;

    private int operatingMode;

    private ImageView closeButton;

    private RelativeLayout container;

    private boolean isRecording;
    private DisplayMetrics displayMetrics;

    private ARMaterialManager materialManager;
    /**
     * Frames are encoded one step behind. Each new frame sends the previously held frame, with the
     * time since it arrived as its duration. Example: frames at 0, 40 and 85 ms send frame 0 at 40
     * ms (40 ms long) and frame 1 at 85 ms (45 ms long). finishGifRecording sends the last frame.
     */
    private boolean isFirstFrame;
    private long lastFrameTime;
    private byte[] lastFrameData;

    /**
     * Forces onFaceBack to act on its next result even when faceFound has not changed. It is set
     * on resume and when a material finishes loading, so the face overlay is re-evaluated for the
     * new state.
     */
    private boolean faceCheckPending;

    /**
     * Async results (load, download, hint) compare their material against this field by identity
     * and do nothing when the user has since switched, so only the latest selection is applied.
     */
    private ARMaterial currentMaterial;
    private int pendingIndex;
    /**
     * Read from the "activity_id" extra and passed to each new ArFrameUploader.
     */
    private String activityId;
    private CountDownView countDownView;
    private TextView countTimeView;

    /**
     * the materialReady is used to check that current material is reday or not,
     * and before material is changed ,set materialReady=false
     **/
    private boolean materialReady = true;

    /**
     * Created once by onError and reused, so repeated camera errors never stack dialogs. A granted
     * camera permission dismisses it before retrying initFromIntent.
     */
    private AlertDialog errorDialog;

    /**
     * Every view change requested from camera, encoder, download or detector callbacks passes
     * through this main-looper handler. That keeps widget access on the UI thread and lets delayed
     * or stale messages be removed by code.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_LOADING:
                    showLoadingPopup();
                    break;

                case MESSAGE_DISMISS_LOADING:
                    dismissLoadingPopup();
                    break;

                // Ends a capture. obj must be a Boolean because it is unboxed. true only restores
                // the record button, while false shows a non-cancelable error dialog whose confirm
                // button finishes the activity. onEncodeClose sends true even when the upload
                // fails.
                case MESSAGE_DISMISS_COUNTDOWN:
                    countDownView.setEnabled(true);
                    resetCountDown();
                    boolean result = (boolean) msg.obj;
                    if (!result) {
                        if (!isFinishing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ImeAROperatingActivity.this);
                            builder.setMessage(R.string.aremotion_encode_error)
                                    .setPositiveButton(ImeAROperatingActivity.this.getString(R.string.bt_confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    }).setCancelable(false);
                            builder.create().show();
                        }
                    }
                    break;

                // Sent by onEncodeCancel. It restores the button and tells the user the recording
                // was too short.
                case MESSAGE_DISMISS_COUNTDOWN_CANCEL:
                    countDownView.setEnabled(true);
                    resetCountDown();
                    ToastUtil.show(ImeAROperatingActivity.this, getResources().getString(R.string.aremotion_record_too_short), 0);
                    break;

                // Applies an already-downloaded material. The popup stays up until
                // setARPackagePath calls back. The callback posts MESSAGE_SHOW_MATERIAL_HINT
                // instead of touching views, so it works whatever thread it runs on. That message
                // dismisses the popup and sets materialReady.
                case MESSAGE_LOAD_EMOTION:
                    showLoadingPopup();
                    final ARMaterial material = (ARMaterial) msg.obj;
                    if (currentMaterial == material) {
                        applyRenderType(material);
                        arCamera.setARPackagePath(ARMaterialManager.getPackageDir(material), new SetPackageCallback() {
                            @Override
                            public void onSettingCallback() {
                                Message message = uiHandler.obtainMessage(MESSAGE_SHOW_MATERIAL_HINT);
                                message.obj = material;
                                uiHandler.sendMessage(message);
                            }
                        });
                    }
                    break;

                // Download result from downloadMaterial: arg1 0 means a non-empty result string, 1
                // means empty. The downloading flag is cleared even for a stale material, so
                // selecting it again can retry.
                case MESSAGE_DOWNLOAD_EMOTION:
                    final ARMaterial materialDownload = (ARMaterial) msg.obj;
                    materialDownload.setDownloading(false);
                    if (currentMaterial == materialDownload) {
                        // On success the package is applied the same way as in
                        // MESSAGE_LOAD_EMOTION.
                        if (msg.arg1 == 0) {
                            showLoadingPopup();
                            applyRenderType(materialDownload);
                            arCamera.setARPackagePath(ARMaterialManager.getPackageDir(currentMaterial), new SetPackageCallback() {
                                @Override
                                public void onSettingCallback() {
                                    Message message = uiHandler.obtainMessage(MESSAGE_SHOW_MATERIAL_HINT);
                                    message.obj = materialDownload;
                                    uiHandler.sendMessage(message);
                                }
                            });
                        } else {
                            // On failure no effect is applied, but materialReady is restored so
                            // the record button is not blocked forever.
                            materialReady = true;
                        }
                    }
                    break;

                // Shows the face error overlay only while a material is selected and ready and no
                // loading popup is visible. Otherwise it removes any overlay. This lets a delayed
                // show that arrives during loading clean up instead of appearing.
                case MESSAGE_SHOW_FACE_ERROR:
                    if (currentMaterial != null && materialReady
                            && !loadingPopup.isShowing()
                            && !fullLoadingPopup.isShowing()) {
                        if (faceErrorLayout == null) {
                            faceErrorLayout = new RelativeLayout(ImeAROperatingActivity.this);
                            ImageView centerImageView = new ImageView(ImeAROperatingActivity.this);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            centerImageView.setImageResource(R.drawable.aremotion_face_detect_error);

                            faceErrorLayout.addView(centerImageView, params);
                        }
                        // A view that already has a parent cannot be added again, so the overlay
                        // is added only when detached, and never on top of an attached gesture
                        // hint. It has the preview's size, for example 1080 x 1440 on a
                        // 1080-pixel-wide screen.
                        if (faceErrorLayout.getParent() == null) {
                            if (gestureHintLayout == null || gestureHintLayout.getParent() == null) {
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.widthPixels * 4 / 3);
                                container.addView(faceErrorLayout, params);
                            }
                        }
                    } else if (faceErrorLayout != null) {
                        if (faceErrorLayout.getParent() == container) {
                            container.removeView(faceErrorLayout);
                        }
                    }
                    break;
                case MESSAGE_HIDE_FACE_ERROR:
                case MESSAGE_REMOVE_FACE_ERROR:
                    if (faceErrorLayout != null) {
                        if (faceErrorLayout.getParent() == container) {
                            container.removeView(faceErrorLayout);
                        }
                    }
                    break;
                // Last step of loading a material: the popup goes away, recording is allowed again
                // and faceCheckPending makes the next detector result update the face overlay. The
                // optional hint text is shown as a top toast.
                case MESSAGE_SHOW_MATERIAL_HINT:
                    dismissLoadingPopup();
                    ARMaterial showMaterial = (ARMaterial) msg.obj;
                    if (currentMaterial == showMaterial) {
                        faceCheckPending = true;
                        materialReady = true;
                        if (!TextUtils.isEmpty(showMaterial.getHintText())) {
                            TextView materialHintView = new TextView(ImeAROperatingActivity.this);
                            materialHintView.setText(showMaterial.getHintText());
                            materialHintView.setTextColor(getResources().getColor(R.color.aremotion_toast_color));
                            materialHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                            // The Y offset is width*4/6, half of the 3:4 preview height, minus the
                            // status bar. With width 1080 that is 720 px less the status bar, so
                            // the hint sits around the middle of the preview.
                            ToastUtil.show(ToastUtil.Config.with(ImeAROperatingActivity.this).setDuration(1)
                                    .setGravity(Gravity.TOP)
                                    .setXOffset(0)
                                    .setYOffset(displayMetrics.widthPixels * 4 / 6 - getStatusBarHeight())
                                    .setView(materialHintView)
                                    .build(), 0);
                        }
                    }
                    break;
                case MESSAGE_START_COUNT_DOWN:
                    startCountDown();
                    break;
                case MESSAGE_REMOVE_COUNT_DOWN:
                    resetCountDown();
                    break;
                // Sent once per encoded video frame. Remaining seconds = 5 - elapsed whole
                // seconds, clamped at 0. Example: 2300 ms elapsed gives 5 - 2 = 3 and shows
                // "00:03". Each time the shown second changes, the dot swaps between the red and
                // white drawables, so it blinks once per second.
                case MESSAGE_SHOW_RECORD_TIME:
                    if (countTimeView == null) {
                        return;
                    }
                    long v = 5 - (System.currentTimeMillis() - recordStartTime) / 1000;
                    v = v >= 0 ? v : 0;
                    String text = String.format("00:%02d", v);
                    countTimeView.setText(text);
                    if (lastCountdownSecond != v) {
                        if (countTimeBlink) {
                            countTimeView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ar_count_time_red_point), null, null, null);
                        } else {
                            countTimeView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ar_count_time_white_point), null, null, null);
                        }
                        lastCountdownSecond = v;
                        countTimeBlink = !countTimeBlink;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * -1 means not computed yet. getStatusBarHeight fills it on first use.
     */
    private int mStatusBarHeight = -1;

    /**
     * The last targets passed to animateButtonScale, which are the start values of the next
     * animation. isExpanded makes onBackPressed shrink the button instead of leaving.
     */
    private float currentScale = 1f;
    private float currentTranslationY = 0;
    private boolean isExpanded = false;

    /**
     * Starts true, so the first empty detector result counts as a change and schedules the delayed
     * face error.
     */
    private volatile boolean faceFound = true;

    /**
     * State of the video timer: start time, the second last shown (-1 forces the first update) and
     * which dot drawable comes next.
     */
    private long recordStartTime = 0;
    private long lastCountdownSecond = -1;
    private boolean countTimeBlink = true;

    /**
     * Shared by both capture paths and run once recording has started. Photo mode hides the timer.
     * Video mode resets the timer to 00:05 and restarts the blink state. Both then start the
     * countdown view's animation.
     */
    private StartRecordCallback startRecordCallback = new StartRecordCallback() {
        @Override
        public void onStart() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    recordHintView.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);

                    if (operatingMode != MODE_VIDEO) {
                        countTimeView.setVisibility(View.GONE);
                        recordStartTime = 0;
                    } else {
                        recordStartTime = System.currentTimeMillis();
                        countTimeView.setText("00:05");
                        countTimeView.setVisibility(View.VISIBLE);
                        lastCountdownSecond = -1;
                        countTimeBlink = true;
                    }
                    countDownView.startCountDown();
                }
            });
        }
    };

    /**
     * Only hides the timer. The rest of the stop handling happens in the countdown listener and
     * the encoder callbacks.
     */
    private StopRecordCallback stopRecordCallback = new StopRecordCallback() {
        @Override
        public void onStop(boolean isCancel) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    countTimeView.setVisibility(View.GONE);
                }
            });

        }
    };

    static {
        // Runs once when the class loads, before any instance exists. The license asset is copied
        // into private files if the file is missing or under 256 bytes, then ARApi is initialised
        // asynchronously with the app context.
        File file = new File(PathManager.getInstance().getPrivateFilesPath("licence_ar"));
        if (!file.exists() || file.length() < 256) {
            BaseFileUtils.copyAsset(InputCoreManager.getAppContext(), "licence_ar", file.getAbsolutePath());
        }

        // The URL parameters are a fixed string followed by InputCoreManager.commonParams.
        ARApi.Builder builder = new ARApi.Builder().setLicensePath(file.getAbsolutePath()).setLogEnabled(true)
                .setUrlParams("&cen=ua_cuid_uc_mc" + InputCoreManager.commonParams).setDebugEnabled(false).setDetectMode(1)
                .setRenderMode(1).setAsyncInit(true).setDumpEnabled(false).setProfileEnabled(false);
        ARApi.init(InputCoreManager.getAppContext(), builder);
    }

    /**
     * Sets up views, popups, the AR camera, the countdown listener and the encoder thread, then
     * initFromIntent. Camera permission gates only that last step: if a request had to be made,
     * initFromIntent runs later from the permission callback instead.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        displayMetrics = getResources().getDisplayMetrics();
        setContentView(R.layout.activity_aroperating);
        // Measured before the popups are built because fullLoadingPopup spans the whole real
        // screen height, including a navigation bar.
        int screenRealHeight = getRealScreenHeight();
        int screenWidth = displayMetrics.widthPixels;

        container = (RelativeLayout) findViewById(R.id.rlyt_container);

        RelativeLayout loadingLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.aremotion_loading_popupwindow, null);
        // The preview area is portrait 3:4, width x width*4/3. For example 1080 x 1440. The same
        // size is used for the preview view, the face overlay and this popup.
        loadingPopup = new PopupWindow(loadingLayout, screenWidth, screenWidth * 4 / 3);
        loadingPopup.setClippingEnabled(false);

        // The same loading layout at preview size, wrapped in a parent so the popup itself can
        // cover the full real screen height.
        RelativeLayout fullLoadingLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.aremotion_loading_popupwindow, null);
        RelativeLayout fullLoadingLayoutParent = new RelativeLayout(this);
        fullLoadingLayoutParent.addView(fullLoadingLayout, new RelativeLayout.LayoutParams(screenWidth, screenWidth * 4 / 3));

        fullLoadingPopup = new PopupWindow(fullLoadingLayoutParent, screenWidth, screenRealHeight);
        fullLoadingPopup.setClippingEnabled(false);

        emotionView = new AREmotionView(this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 4 / 3);
        // Inserted at index 0 so it is drawn beneath the layout's other children, such as the
        // close button and record button.
        container.addView(emotionView, 0, params);

        CameraRotationHelper sensorManager = new CameraRotationHelper(this);
        DeviceRotationSensor deviceRotationSensor = new DeviceRotationSensor(this);
        // The camera renders into emotionView and uses the two rotation helpers. The activity
        // registers itself for face-detector results and camera errors, and onDestroy unregisters
        // both before destroying the camera.
        arCamera = new ARCamera(this, ArModuleManager.getArModuleDir(), emotionView, sensorManager, deviceRotationSensor);
        arCamera.addFaceDetectorCallbackList(this);
        arCamera.setCameraCallback(this);

        // Refreshes performance data on the shared pool, off the main thread.
        ThreadPools.getPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                PerformanceChecker.refreshPerformance(0L);
            }
        });

        recordHintView = (TextView) findViewById(R.id.tv_record_hint);

        countDownView = (CountDownView) findViewById(R.id.countDownView);
        countDownView.setCanCountDownStop(false);
        // Tap takes a photo and the countdown records a clip. onCountDownStart returning false
        // refuses to start while a material is still loading. Finish and stop both end the clip
        // and encode it, while cancel discards it.
        countDownView.setCountDownListener(new CountDownView.CountDownListener() {

            @Override
            public void onFinish() {
                animateButtonScale(1f, 0);
                finishGifRecording();
                closeButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStop() {
                animateButtonScale(1f, 0);
                finishGifRecording();
                closeButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancel() {
                animateButtonScale(1f, 0);
                cancelGifRecording();
                recordHintView.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean onCountDownStart() {
                if (!materialReady) {
                    ToastUtil.show(ImeAROperatingActivity.this, getString(R.string.aremotion_material_loading), 0);
                    return false;
                }
                animateButtonScale(1.2f, 0);
                startGifRecording();
                return true;
            }

            @Override
            public void onClick() {
                if (!materialReady) {
                    ToastUtil.show(ImeAROperatingActivity.this, getString(R.string.aremotion_material_loading), 0);
                } else {
                    animateButtonScale(1f, 0);
                    takePhoto();
                }
            }
        });
        countTimeView = (TextView) findViewById(R.id.count_time);
        // The 5-second countdown matches the "00:05" start value and the 5 used by
        // MESSAGE_SHOW_RECORD_TIME.
        countDownView.needCountDown(true);
        countDownView.setCountdownTime(5);
        countDownView.setImageDrawable(R.drawable.aremotion_record_video, R.drawable.aremotion_record_video, -1);


        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The encoder thread is started before the permission check, so it exists whichever way
        // onCreate returns and onDestroy can always quit it.
        encoderThread = new HandlerThread("gif-encoder");
        encoderThread.start();
        encoderCallback = new EncodeHandlerCallback(this);
        encoderHandler = new Handler(encoderThread.getLooper(), encoderCallback);

        // true means a permission request is pending, so initFromIntent is deferred to its
        // callback.
        if (ensureCameraPermission()) {
            return;
        }

        initFromIntent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("wangchen", "onStart");
    }

    @Override
    protected void onResume() {
        Log.i("wangchen", "onResume");
        super.onResume();
        // The face overlay is re-evaluated after returning, even if the detector's face state did
        // not change while paused.
        faceCheckPending = true;
        if (arCamera != null) {
            arCamera.onResume();
        }

        countTimeView.setVisibility(View.GONE);
    }

    /**
     * Pauses the camera, deselects the current material and detaches the gesture hint, stopping
     * its Lottie animation, then applies pending preference edits before the base class pauses.
     */
    @Override
    protected void onPause() {
        Log.i("wangchen", "onPause");
        if (arCamera != null) {
            arCamera.onPause();
        }

        if (currentMaterial != null) {
            currentMaterial.setSelected(false);
        }

        if (gestureHintLayout != null && gestureHintLayout.getParent() == container) {
            container.removeView(gestureHintLayout);
            LottieAnimationView iv = (LottieAnimationView) gestureHintLayout.findViewById(R.id.iv_aremotion_gesture_hint);
            iv.cancelAnimation();
        }

        PrefsHolder.prefs.apply();
        super.onPause();

    }

    /**
     * Stores the camera's average render cost as an int only when positive. Any Throwable is
     * swallowed so onDestroy's teardown continues. reportFaceDetectCost does the same for face
     * detection.
     */
    private void reportRenderCost() {
        try {
            if (arCamera != null) {
                int renderCost = (int) arCamera.getRenderAvgCostTime();
                if (renderCost > 0) {
                    PrefsHolder.prefs.putInt(103, renderCost);
                }
            }
        } catch (Throwable t) {
        }
    }

    private void reportFaceDetectCost() {
        try {
            if (arCamera != null) {
                int faceCost = (int) arCamera.getFaceDetectAvgCostTime();
                if (faceCost > 0) {
                    PrefsHolder.prefs.putInt(102, faceCost);
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * A clip still recording when the screen stops is cancelled rather than finished.
     */
    @Override
    protected void onStop() {
        Log.i("wangchen", "onStop");
        super.onStop();
        if (arCamera != null && arCamera.isRecording()) {
            arCamera.cancelRecording();
        }
    }

    /**
     * Detaches the activity's callbacks before destroying the camera, then drops pending UI
     * messages, stops the encoder and releases the uploader. Finally it kills the current process,
     * so the static ARApi setup runs again on the next launch.
     */
    @Override
    protected void onDestroy() {
        Log.i("wangchen", "onDestroy");
        if (arCamera != null) {
            arCamera.removeFaceDetectorCallback(this);
            arCamera.removeCameraCallback();
            arCamera.destory();
            reportFaceDetectCost();
            reportRenderCost();
        }
        // Removes delayed messages that could otherwise run after teardown, such as the 1000 ms
        // delayed MESSAGE_DISMISS_COUNTDOWN posted after a successful upload.
        uiHandler.removeMessages(MESSAGE_DISMISS_LOADING);
        uiHandler.removeMessages(MESSAGE_REMOVE_COUNT_DOWN);
        uiHandler.removeMessages(MESSAGE_DISMISS_COUNTDOWN);
        encoderCallback.removeListener(this);
        encoderCallback.quit();
        encoderThread.quit();
        if (uploader != null) {
            uploader.release();
        }
        super.onDestroy();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * setIntent must come first, because initFromIntent reads its extras through getIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initFromIntent();
    }

    /**
     * While the record button is enlarged, Back only shrinks it. Otherwise the normal back
     * handling runs.
     */
    @Override
    public void onBackPressed() {
        if (isExpanded) {
            animateButtonScale(1f, 0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    /**
     * Returns true when a request had to be started. In the callback, result[0] is the single
     * camera permission: denial finishes the activity, while a grant dismisses any camera error
     * dialog and runs the deferred initFromIntent.
     */
    private boolean ensureCameraPermission() {
        if (!PermissionUtil.checkSelfPermission(Manifest.permission.CAMERA)) {
            PermissionManager.getInstance().requestPermission(Manifest.permission.CAMERA, 16, new PermissionCheckListener() {
                @Override
                public void onPermissonChecked(boolean[] result, int offerId) {
                    if (!result[0]) {
                        finish();
                    } else {
                        if (errorDialog != null && errorDialog.isShowing()) {
                            errorDialog.dismiss();
                        }
                        initFromIntent();
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Resets the screen for the current intent. It reads the extras, recreates the uploader,
     * resolves the material, restores the record button and popup, switches the camera to camera
     * mode, and then loads or clears the effect. A missing or non-positive "material_id" (default
     * -1) leaves no material, and an unknown id yields a null currentMaterial, which also clears.
     */
    private void initFromIntent() {
        StatisticsManager.getInstance().addCount(778);

        Intent intent = getIntent();
        int materialId = intent.getIntExtra("material_id", -1);
        jumpUrl = intent.getStringExtra("url");
        activityId = intent.getStringExtra("activity_id");
        if (uploader != null) {
            uploader.release();
        }
        uploader = new ArFrameUploader(activityId);
        if (materialId > 0) {
            materialManager = ARMaterialManager.create().reload();
            currentMaterial = materialManager.getMaterialById(materialId);
        } else {
            currentMaterial = null;
            pendingIndex = 0;
        }
        countDownView.setEnabled(true);
        dismissLoadingPopup();
        resetCountDown();
        arCamera.changeToCameraMode();
        applyRenderType(currentMaterial);
        if (currentMaterial != null) {
            loadMaterial(pendingIndex, currentMaterial);
        } else {
            clearMaterial();
        }

        arCamera.setDefaultCamera();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * LIVE2D materials use the Live2D renderer. Every other type, and no material, uses the normal
     * renderer.
     */
    private void applyRenderType(ARMaterial in) {
        if (in != null) {
            switch (in.getRenderType()) {
                case NORMAL:
                    arCamera.switchRenderType(RenderType.RENDER_TYPE_NORMAL);
                    break;
                case LIVE2D:
                    arCamera.switchRenderType(RenderType.RENDER_TYPE_LIVE2D);
                    break;
                default:
                    arCamera.switchRenderType(RenderType.RENDER_TYPE_NORMAL);
                    break;
            }
        } else {
            arCamera.switchRenderType(RenderType.RENDER_TYPE_NORMAL);
        }
    }

    /**
     * Animates the record button's scale and vertical offset over 200 ms, starting from the last
     * requested values. The targets are stored immediately, so a second call during the animation
     * starts from the previous target, not from the on-screen value. Example: pressing goes 1 to
     * 1.2 and releasing goes 1.2 to 1.
     */
    private void animateButtonScale(float scale, float translationY) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(countDownView, "scaleX", currentScale, scale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(countDownView, "scaleY", currentScale, scale);
        ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(countDownView, "translationY", currentTranslationY, translationY);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleX).with(scaleY).with(translationYAnim);
        animatorSet.setDuration(200);
        animatorSet.start();

        currentScale = scale;
        currentTranslationY = translationY;
    }

    /**
     * Removes the face overlay and the effect and returns to the normal renderer. currentMaterial
     * is left to the caller.
     */
    private void clearMaterial() {
        uiHandler.sendEmptyMessage(MESSAGE_REMOVE_FACE_ERROR);
        applyRenderType(null);
        arCamera.clearAREmotion();
    }

    /**
     * Sets materialReady false until the material is applied or given up. A material that is not
     * downloaded, or that needs an update while online, goes to download. On a first run the
     * download waits for the user-experience consent screen. Offline, the selection is dropped
     * with a toast.
     */
    private void loadMaterial(final int index, final ARMaterial material) {
        uiHandler.sendEmptyMessage(MESSAGE_REMOVE_FACE_ERROR);
        if (material != null) {
            materialReady = false;

            // An update is attempted only when the network is already reported as connected. A
            // material that is not downloaded always takes this branch and gets the offline
            // handling if there is no network.
            if (!material.isDownloaded() || (material.needUpdate() && NetworkHelper.isNetworkConnected())) {
                NetworkHelper.refreshNetworkState(ImeAROperatingActivity.this);
                if (NetworkHelper.isNetworkConnected()) {
                    NetworkHelper.refreshNetworkType(ImeAROperatingActivity.this);
                    if (!InputCoreManager.isFirstRun()) {
                        downloadMaterial(material, index);
                    } else {
                        if (InputCoreManager.experienceDialog != null && InputCoreManager.experienceDialog.isShowing()) {
                            return;
                        }
                        ActivityLauncher.launchByCode(this, (byte) 37, "41");
                        // The listener is a static field on the consent activity. Agreeing starts
                        // the download, while cancelling drops the selection and sets
                        // materialReady so recording is possible without an effect.
                        ImeUserExperienceActivity.consentListener = new ImeUserExperienceActivity.ConsentListener() {
                            @Override
                            public void onAgree(byte password) {
                                downloadMaterial(material, index);
                            }

                            @Override
                            public void onCancel(byte password) {
                                if (currentMaterial != null) {
                                    currentMaterial.setSelected(false);
                                    clearMaterial();
                                    currentMaterial = null;
                                }
                                materialReady = true;
                            }
                        };
                    }
                } else {
                    ToastUtil.show(this, getResources().getString(R.string.aremotion_net_work_error), 0);
                    currentMaterial.setSelected(false);
                    clearMaterial();
                    currentMaterial = null;
                    materialReady = true;
                }
            } else {
                // Only the still-selected material is queued. A superseded one is ignored here.
                if (currentMaterial == material) {
                    Message message = uiHandler.obtainMessage(MESSAGE_LOAD_EMOTION);
                    message.obj = material;
                    uiHandler.sendMessage(message);
                }
            }
        } else {
            clearMaterial();
        }
    }

    /**
     * The downloading flag prevents a second download of the same material while one is running.
     * The callback only posts a message, leaving the UI work to the main thread. An empty result
     * string is sent as arg1 1 (failure).
     */
    private void downloadMaterial(final ARMaterial material, final int index) {
        if (!material.isDownloading()) {
            material.setDownloading(true);
            materialManager.update(material, null, new ResultSink<String>() {
                @Override
                public void setResult(String result) {
                    Message message = uiHandler.obtainMessage(MESSAGE_DOWNLOAD_EMOTION);
                    message.obj = material;
                    message.arg1 = TextUtils.isEmpty(result) ? 1 : 0;
                    uiHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Starts a clip: video mode at 24 fps and 300 x 400. Because operatingMode is set to
     * MODE_VIDEO just above, the switch always takes its first branch. The encoder is started from
     * the first delivered frame, so it receives the output path and frame size before any frame.
     */
    private void startGifRecording() {
        lastFrameTime = System.currentTimeMillis();
        isRecording = true;
        isFirstFrame = true;
        operatingMode = MODE_VIDEO;
        prepareOutputPaths();

        int fps, frameWidth, frameHeight;
        String outputPath;

        switch (operatingMode) {
            case MODE_VIDEO:
                outputPath = videoPath;
                fps = 24;
                frameWidth = 300;
                frameHeight = 400;
                break;
            case MODE_GIF:
                outputPath = animationPath;
                fps = 6;
                frameWidth = 228;
                frameHeight = 304;
                break;
            default:
                outputPath = animationPath;
                fps = 6;
                frameWidth = 228;
                frameHeight = 304;
                break;
        }
        // Final copies so the anonymous callback can capture the chosen size.
        final int width = frameWidth;
        final int height = frameHeight;
        arCamera.startRecording(startRecordCallback, new RecordingCallback() {
            @Override
            public void onDataReceived(byte[] bytes, int offset, int length, int orientation, boolean mirror, long timestamp) {
                // The first frame is only held. It is sent later with its measured duration.
                if (isFirstFrame) {
                    lastFrameTime = System.currentTimeMillis();
                    lastFrameData = bytes;
                    isFirstFrame = false;
                    Message message = encoderHandler.obtainMessage(MESSAGE_START_ENCODE);
                    message.obj = new ResourceRef(cacheDir, outputPath, operatingMode);
                    message.arg1 = width;
                    message.arg2 = height;
                    encoderHandler.sendMessage(message);
                } else {
                    // Sends the previously held frame with the time since it arrived and holds the
                    // new one.
                    long time = System.currentTimeMillis();
                    Message message = encoderHandler.obtainMessage(MESSAGE_ENCODE_FRAME);
                    message.obj = new FrameData(lastFrameData, time - lastFrameTime);
                    encoderHandler.sendMessage(message);
                    lastFrameTime = time;
                    lastFrameData = bytes;
                    if (operatingMode == MODE_VIDEO) {
                        Message recordTimeMessage = uiHandler.obtainMessage(MESSAGE_SHOW_RECORD_TIME);
                        uiHandler.sendMessage(recordTimeMessage);
                    }
                }
            }
        }, stopRecordCallback, fps, frameWidth, frameHeight, false);
    }

    /**
     * Stops the camera first, then tells the encoder to discard its output. The held frame is
     * dropped and never encoded.
     */
    private void cancelGifRecording() {
        arCamera.stopRecording();
        encoderHandler.sendEmptyMessage(MESSAGE_ENCODE_CANCEL);
        lastFrameData = null;
        isRecording = false;
    }

    /**
     * Takes a still. The encoder is started at once at 720 x 960 for the PNG path, and recording
     * runs at 30 fps at the same size. The first delivered frame is sent straight as
     * ENCODE_FINISH, then recording stops and the preview pauses. The button stays disabled until
     * MESSAGE_DISMISS_COUNTDOWN re-enables it.
     */
    private void takePhoto() {
        operatingMode = MODE_PNG;
        countDownView.setEnabled(false);
        uiHandler.sendEmptyMessage(MESSAGE_START_COUNT_DOWN);
        uiHandler.sendEmptyMessage(MESSAGE_REMOVE_FACE_ERROR);
        prepareOutputPaths();
        Message message = encoderHandler.obtainMessage(MESSAGE_START_ENCODE);
        message.obj = new ResourceRef(pngPath, MODE_PNG);
        message.arg1 = 720;
        message.arg2 = 960;
        encoderHandler.sendMessage(message);
        arCamera.startRecording(startRecordCallback, new RecordingCallback() {
            @Override
            public void onDataReceived(byte[] bytes, int offset, int length, int orientation, boolean mirror, long timestamp) {
                Message message = encoderHandler.obtainMessage(MESSAGE_ENCODE_FINISH);
                message.obj = new FrameData(bytes);
                encoderHandler.sendMessage(message);
                arCamera.stopRecording();
                arCamera.pausePreview();
            }
        }, stopRecordCallback, 30, 720, 960, false);
    }

    /**
     * Stops the camera and sends the held last frame as the finishing frame, with its duration
     * measured up to now. Example: last frame at 4900 ms and finish at 5000 ms gives a 100 ms
     * frame. The button stays disabled until the encoder reports back.
     */
    private void finishGifRecording() {
        arCamera.stopRecording();
        countDownView.setEnabled(false);
        uiHandler.sendEmptyMessage(MESSAGE_START_COUNT_DOWN);
        uiHandler.sendEmptyMessage(MESSAGE_REMOVE_FACE_ERROR);

        Message message = encoderHandler.obtainMessage(MESSAGE_ENCODE_FINISH);
        message.obj = new FrameData(lastFrameData, System.currentTimeMillis() - lastFrameTime);
        encoderHandler.sendMessage(message);

        lastFrameData = null;
        isRecording = false;
    }

    /**
     * One timestamp per call. Example: realTime 12345 makes pngPath end in "ar_emotion_png12345",
     * while videoPath is always the animation path plus ".mp4".
     */
    private void prepareOutputPaths() {
        long realTime = System.currentTimeMillis();
        cacheDir = PathManager.getInstance().getPrivateExternalCachePath(FRAME_CACHE);

        animationPath = PathManager.getInstance().getPrivateExternalCachePath(FILE_NAME_ANIMATION);
        videoPath = animationPath + ".mp4";

        pngPath = PathManager.getInstance().getPrivateExternalCachePath(FILE_NAME_PNG) + realTime;
    }

    /**
     * On API 17 and later the display's real size is used. On older devices with a hardware Home
     * key, the reported height is taken as the full height. Otherwise the navigation_bar_height
     * dimension is added if it exists, for example 1794 + 126 = 1920.
     */
    private int getRealScreenHeight() {
        int screenRealHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point realSize = new Point();
            getWindowManager().getDefaultDisplay().getRealSize(realSize);
            screenRealHeight = realSize.y;
        } else if (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)) {
            screenRealHeight = displayMetrics.heightPixels;
        } else {
            int realBottom = 0;
            int softMenuID = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (softMenuID > 0) {
                realBottom = getResources().getDimensionPixelSize(softMenuID);
            }
            screenRealHeight = displayMetrics.heightPixels + realBottom;
        }
        return screenRealHeight;
    }

    /**
     * Looked up once and cached. It stays 0 when the system dimension is not found, so callers
     * always get a non-negative value.
     */
    public int getStatusBarHeight() {
        if (mStatusBarHeight < 0) {
            mStatusBarHeight = 0;
            int resourceID = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceID > 0) {
                mStatusBarHeight = getResources().getDimensionPixelSize(resourceID);
            }
        }
        return mStatusBarHeight;
    }

    /**
     * Hides the navigation and status bars and lays content out beneath them. From KitKat on the
     * sticky immersive flag keeps them hidden after a swipe, and older versions fall back to
     * low-profile mode.
     */
    public void hideNavigationBar() {
        int uiOptions;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Keeps the navigation bar hidden but sets no fullscreen flag, so the status bar stays
     * visible.
     */
    public void showNotiBar() {
        int uiOptions = 0;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Shows the preview-sized popup at the top of the container. Without window focus the call is
     * posted to the container's queue and retried later. The finishing check in both paths avoids
     * showing a popup over an activity that is closing.
     */
    private void showLoadingPopup() {
        if (container.hasWindowFocus()) {
            if (loadingPopup != null && !isFinishing()) {
                loadingPopup.showAtLocation(container, Gravity.TOP, 0, 0);
            }
        } else {
            container.post(new Runnable() {
                @Override
                public void run() {
                    if (loadingPopup != null && !isFinishing()) {
                        loadingPopup.showAtLocation(container, Gravity.TOP, 0, 0);
                    }
                }
            });
        }
    }

    /**
     * startCountDown runs the countdown view while encoding. resetCountDown stops it and shows the
     * record hint again.
     */
    private void startCountDown() {
        if (countDownView != null) {
            countDownView.start();
        }
    }

    private void dismissLoadingPopup() {
        if (loadingPopup != null) {
            loadingPopup.dismiss();
        }
    }

    private void resetCountDown() {
        if (countDownView != null) {
            countDownView.stop();
        }
        recordHintView.setVisibility(View.VISIBLE);
    }

    /**
     * Encoder result. On success the file for the current mode is handed to the uploader. A
     * decoded response opens the browser with the token appended: "page" becomes "page?token=T",
     * and "page?a=1" becomes "page?a=1&token=T". The button is reset 1000 ms later. Upload errors
     * reset at once with a toast. An encode failure sends false, which shows the error dialog.
     * close() is called right after decodeFile is started.
     */
    @Override
    public void onEncodeClose(boolean success) {
        if (success) {
            if (operatingMode == MODE_PNG) {
                uploader.decodeFile(new File(pngPath), new BitmapDecoder.DecodeCallback() {
                    @Override
                    public void onError(int code, String message) {
                        Message msg = uiHandler.obtainMessage(MESSAGE_DISMISS_COUNTDOWN);
                        msg.obj = true;
                        uiHandler.sendMessage(msg);
                        ToastUtil.show(ImeAROperatingActivity.this, ImeAROperatingActivity.this.getString(R.string.ar_operating_upload_fail), 0);
                    }

                    @Override
                    public void onDecoded(ArUploadResponse response) {
                        if (!isFinishing()) {
                            String url = jumpUrl + (jumpUrl.contains("?") ? "&" : "?") + "token=" + response.getToken();
                            ActivityLauncher.openBrowseSearch(ImeAROperatingActivity.this, new BrowseParam.Builder(1).setUrl(url).setSource(InputCoreManager.browseSource).build());
                            Message msg = uiHandler.obtainMessage(MESSAGE_DISMISS_COUNTDOWN);
                            msg.obj = true;
                            uiHandler.sendMessageDelayed(msg, 1000);
                        }
                    }
                });
            } else {
                uploader.decodeFile(new File(videoPath), new BitmapDecoder.DecodeCallback() {
                    @Override
                    public void onError(int code, String message) {
                        Message msg = uiHandler.obtainMessage(MESSAGE_DISMISS_COUNTDOWN);
                        msg.obj = true;
                        uiHandler.sendMessage(msg);
                        ToastUtil.show(ImeAROperatingActivity.this, ImeAROperatingActivity.this.getString(R.string.ar_operating_upload_fail), 0);
                    }

                    @Override
                    public void onDecoded(ArUploadResponse response) {
                        if (!isFinishing()) {
                            String url = jumpUrl + (jumpUrl.contains("?") ? "&" : "?") + "token=" + response.getToken();
                            ActivityLauncher.openBrowseSearch(ImeAROperatingActivity.this, new BrowseParam.Builder(1).setUrl(url).setSource(InputCoreManager.browseSource).build());
                            Message msg = uiHandler.obtainMessage(MESSAGE_DISMISS_COUNTDOWN);
                            msg.obj = true;
                            uiHandler.sendMessageDelayed(msg, 1000);
                        }
                    }
                });
            }
        } else {
            Message message = uiHandler.obtainMessage(MESSAGE_DISMISS_COUNTDOWN);
            message.obj = false;
            uiHandler.sendMessage(message);
        }
        uploader.close();
    }

    /**
     * The encoder discarded the clip. The UI is restored with the too-short message and the
     * uploader is told to cancel.
     */
    @Override
    public void onEncodeCancel() {
        uiHandler.sendEmptyMessage(MESSAGE_DISMISS_COUNTDOWN_CANCEL);
        uploader.cancel();
    }

    @Override
    public void onEncodeInit() {
        uploader.init(1);
    }

    @Override
    public void onEncodeFrame(Bitmap bitmap) {
        uploader.handleBitmap(bitmap);
    }

    /**
     * Focus returns after dialogs, popups and other windows, so the bars are hidden again each
     * time. Posting defers this until the current focus change has been handled.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    hideNavigationBar();
                }
            });
        }
    }

    /**
     * "No face" means no result or zero faces, or, with the normal renderer, a faceHint above 1.
     * Losing the face schedules the overlay 1500 ms later, and seeing a face again removes that
     * pending message and hides the overlay. Example: the face is lost at 0 ms and back at 800 ms,
     * so nothing is shown. The show handler still checks material and popups itself.
     */
    @Override
    public void onFaceBack(RenderType type, Faces faces) {
        if ((faces == null || faces.count == 0)
                || (type == RenderType.RENDER_TYPE_NORMAL && faces.faceHint > 1)) {
            if (faceFound) {
                // Just found no face.
                faceFound = false;
                // Delayed to make sure that there are no face found.
                uiHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_FACE_ERROR, 1500);
            } else {
                if (faceCheckPending) {
                    faceCheckPending = false;
                    if (currentMaterial != null) {
                        // If first time found no face, check the material
                        // after 1.5 sec.
                        uiHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_FACE_ERROR, 1500);
                    }
                }
            }
        } else {
            if (!faceFound) {
                // all good
                faceFound = true;
                // Remove messages don't show face error.
                uiHandler.removeMessages(MESSAGE_SHOW_FACE_ERROR);
                // Remove face error.
                uiHandler.sendEmptyMessage(MESSAGE_HIDE_FACE_ERROR);
            } else {
                if (faceCheckPending) {
                    // The first time we found the face, remove face error.
                    faceCheckPending = false;
                    // Remove messages don't show face error.
                    uiHandler.removeMessages(MESSAGE_SHOW_FACE_ERROR);
                    // Remove face error.
                    uiHandler.sendEmptyMessage(MESSAGE_HIDE_FACE_ERROR);
                }
            }
        }
    }

    /**
     * The camera reports errors here. The dialog is built once, shown only if not already showing,
     * and confirming it finishes the activity. The error message is also reported to the event
     * log.
     */
    @Override
    public void onError(Throwable e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ImeAROperatingActivity.this);
                    builder.setMessage(R.string.aremotion_ar_camera_error)
                            .setPositiveButton(ImeAROperatingActivity.this.getString(R.string.bt_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).setCancelable(false);
                    errorDialog = builder.create();
                }
                if (!errorDialog.isShowing()) {
                    errorDialog.show();
                }
                EventTraceLog.report(1793, e.getMessage());
            }
        });
    }

    /**
     * Only request code 8 is handled. If any of its permissions are not granted, a dialog offers
     * the app settings. The boolean preference is written whatever the request code or result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 8) {
            if (!PermissionUtil.isAllGranted(permissions)) {
                new PermissionResultDialog(this, null, new PermissionResultDialog.ResultListener() {
                    @Override
                    public void onCancel(android.app.AlertDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(android.app.AlertDialog dialog) {
                        dialog.dismiss();
                        PermissionUtil.openAppSettings();
                    }
                }, 8).show();
            }
        }

        PrefsHolder.prefs.putBoolean(114, true).apply();
    }
}
