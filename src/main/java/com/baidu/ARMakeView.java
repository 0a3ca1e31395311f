/*
 * Runs the camera screen of an AR emoticon maker inside the keyboard's emoji panel. It shows an AR
 * camera preview with face tracking, lets the user apply a sticker material, swap the live feed
 * for a picked image and tune exposure and beauty, then captures an MP4, a GIF-labelled animation
 * or a PNG and hands the result to the emoji panel. The host drives the lifecycle: onCreate builds
 * the camera, encoder thread and views, and onDestory tears them down. Camera, encoder and loader
 * callbacks route UI work through uiHandler on the main looper, keyed by integer message codes,
 * while frames travel to encoderHandler on a separate HandlerThread. The volatile flags
 * faceDetected, encodeDone and packageLoaded are written from those callbacks and read on the main
 * thread.
 */
package com.baidu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.aremotion.RecordingCallback;
import com.baidu.aremotion.SetPackageCallback;
import com.baidu.aremotion.StartRecordCallback;
import com.baidu.aremotion.StopRecordCallback;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.aremotion.framework.ARApi;
import com.baidu.input.aremotion.framework.ARCamera;
import com.baidu.input.aremotion.framework.AREmotionView;
import com.baidu.input.aremotion.framework.RenderType;
import com.baidu.input.aremotion.framework.camera.ICameraCallback;
import com.baidu.input.aremotion.framework.face.Faces;
import com.baidu.input.aremotion.framework.face.IFaceDetectorCallback;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.emojis.material.ARMaterial;
import com.baidu.input.emojis.material.ARMaterialType;
import com.baidu.input.ime.aremotion.CountDownImageView;
import com.baidu.input.ime.aremotion.CountDownView;
import com.baidu.input.ime.aremotion.ModifiedGalleryLayoutManager;
import com.baidu.input.ime.aremotion.TopRelativeLayout;
import com.baidu.input.ime.aremotion.gestureview.Settings;
import com.baidu.input.ime.aremotion.gestureview.views.TransparentGestureImageView;
import com.baidu.input.ime.aremotion.view.CountDownRecyclerView;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input_heisha.R;
import com.baidu.util.GraphicsLibrary;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** 拍摄页面 布局由 rootViewLayout 中viewTree组成*/
public class ARMakeView extends RelativeLayout implements ViewShownCallback,
        ArMaterialAdapter.MaterialSelectListener,EncodeListener,
        ImagePathSetter,
        PanelLayoutHandler,ICameraCallback,IFaceDetectorCallback,
        CountDownImageView.OnCountDownTouchListener,CountDownView.CountDownListener {

    /**
     * Popup holding a material's hint text over the preview centre; message 4 builds it lazily and
     * message 15 hides it 3.5 s later.
     */
    private PopupWindow toastPopup;
    private TextView toastText;
    private AREmotionView arEmotionView;
    private ARCamera arCamera;
    /**
     * Records the WAV soundtrack at wavPath for timed captures; it stays null if its constructor
     * throws in initView, and every use checks for that.
     */
    private WavRecorder audioRecorder;
    /**
     * Remaining-time label; it starts inside rootViewLayout and onCountDownTouch moves it into
     * rightContainer above the countdown button.
     */
    private TextView countTimeText;

    /**
     * Loads material packages into arCamera; created in createCamera, reset when the material is
     * cleared, released and nulled in onDestory.
     */
    private ArPackageLoader arPackageLoader;

    /**
     * Upper bound in milliseconds for the waiting loops in onDestory and stopRecording, so a
     * callback that never arrives holds the caller for at most one second.
     */
    private static long waitTimeoutMs = 1000L;
    /**
     * Capture kind read from the countdown view in onCountDownTouch: 0 and 1 use the 15 fps
     * 300x400 setup in startEncodeRecording and other values the 6 fps 228x304 one; for 2,
     * stopCallback submits regardless of success.
     */
    private int recordingType;
    //相机底层回调时，判断是否有人脸
    private volatile boolean faceDetected = true;
    //设置相机底层的播放回调
    private TriggerActionHandler arDataSource;
    private EmotionSoundPlayer materialAudio;
    /**
     * Second value last drawn by message 14; -1 forces the first tick of a take to redraw the
     * label and toggle the dot.
     */
    private long lastCountdownSecond = -1L;
    /**
     * Chooses a red or white dot each time the displayed second changes; showRecordStart resets it
     * to red for each take.
     */
    private boolean redPointToggle = true;
    /**
     * When true, setVisibility(VISIBLE) shows the video guide one second later; initView and
     * showVideoGuide clear it.
     */
    private boolean pendingGuideShow;
    /**
     * Gate for starting any capture: while false, onCountDownStart and onClick show a loading hint
     * instead of recording.
     */
    private boolean materialReadyFlag = true;
    private PopupWindow loadingPopup;
    private PopupWindow effectPopup;
    /**
     * Output paths recomputed by preparePaths before each capture; mp4Path reuses the animation
     * base name with an .mp4 suffix.
     */
    private String mp4Path;
    private RelativeLayout containerLayout;
    private String cachePath;
    private String animationPath;
    /**
     * Receives encoded frames only when isVideoEncodeType is true, and uploads the finished file
     * in onEncodeClose; onCreate constructs it as an ArFrameUploader.
     */
    private BitmapDecoder videoEncoder;
    /**
     * Background thread whose looper runs encoderHandler; release() posts its quit behind the last
     * encoder message.
     */
    private HandlerThread encoderThread;
    private Handler encoderHandler;
    /**
     * Newest camera frame, held until the next one arrives so each frame can be sent with the time
     * it stayed current; nulled on cancel and after submit.
     */
    private byte[] lastFrameData;
    /**
     * Set when a timed capture starts and cleared by messages 2 and 5 or the encode-error dialog;
     * while true, material commits are refused, the face-error overlay stays hidden and
     * gesture-layer touches leave the effect popup and exposure bar alone.
     */
    private boolean recordingInProgress;
    /**
     * Set by onDestory and cancelRecordingIfActive; it suppresses the too-short hint in message 5
     * and stops a late background-music callback from creating a player.
     */
    private boolean destroying;
    private RelativeLayout rightContainer;
    private RelativeLayout leftContainer;

    /**
     * Horizontal capture-type chooser; a CountDownView replaces it in rightContainer during a
     * capture, and message 5 or the encode-error dialog puts it back.
     */
    private CountDownRecyclerView countDownList;
    private CountDownView countDownView;
    private DisplayMetrics displayMetrics;
    /**
     * Item view at the adapter's initial selection, looked up right after attaching; initState
     * re-enables it when it was found.
     */
    private CountDownImageView selectedCountDownImage;
    private PopupWindow unusedPopup;
    private SeekBar exposureSeekBar;
    /**
     * Wall-clock start of the visible timer, set by showRecordStart for type 0 and read by message
     * 14.
     */
    private long countdownStartTime = 0L;
    /**
     * True while a CountDownView replaces the chooser, so later ACTION_DOWN events in
     * onCountDownTouch reuse that view instead of inflating another.
     */
    private boolean countdownActive = false;

    /**
     * Handles encoderHandler messages and reports back through this view's EncodeListener methods;
     * release() unregisters this view from it.
     */
    private EncodeHandlerCallback encoderHandlerCallback;
    private String pngPath;
    private TransparentGestureImageView gestureImageView;
    private ObjectAnimator exposureAnimator;
    private PopupWindow pickImageHintPopup;
    private RelativeLayout gestureHintLayout;
    private LottieAnimationView gestureHintAnimation;
    private RelativeLayout faceErrorLayout;

    /**
     * Shared image-request options; message 4 adds the material version as the cache key, so a new
     * version loads its decoration again.
     */
    private ImageOptions.Builder imageRequestBuilder;
    private ImageView topImage;
    private ImageView bottomImage;

    private InputAlertDialog alertDialog;
    /**
     * Marks the current take as cancelled: stopCallback then skips submitting, and
     * onCountDownStart accepts a new take.
     */
    private boolean cancelled;
    private boolean recordingStarted;
    private int screenWidth;
    /**
     * Preview height in pixels from a dimension resource; every preview layer is cameraHeight*3/4
     * wide, so 800 gives a 600x800 (3:4) frame.
     */
    private int cameraHeight;
    /**
     * Requests one face/no-face evaluation in onFaceBack even when detection has not changed; set
     * on attach and after each material finishes loading.
     */
    private boolean needFaceCheck;
    private LinearLayout topBar;

    private String imagePath;
    /**
     * Candidate stored by onMaterialSelected under state 10010; it becomes material only when a
     * 10086 call arrives with the same object.
     */
    private ARMaterial pendingMaterial;
    /**
     * Material currently applied; asynchronous callbacks compare against it and drop results that
     * belong to a material replaced since.
     */
    private ARMaterial material;

    private String wavPath;
    /**
     * Token returned by the upload in onEncodeClose and passed into ArConfig by message 2; null
     * after an upload error.
     */
    private String uploadToken;
    private ImageView pickImageIcon;
    private TopRelativeLayout pickImageLayout;
    private ImageView effectChangeIcon;
    private TopRelativeLayout effectChangeLayout;
    private ImageView flipCameraIcon;
    private TopRelativeLayout flipCameraLayout;
    private TopRelativeLayout musicSettingLayout;
    private ImageView sendIcon;
    private ImageView taiheLogo;

    private boolean recordAllowed = true;
    /**
     * False from the first recorded frame until stopCallback or a cancel sets it. It is volatile
     * because stopRecording waits on it while stopCallback writes it; isEnable returns it.
     */
    private volatile boolean encodeDone = true;
    /**
     * When true, the chooser intercepts and swallows every touch; resetState clears it.
     */
    private boolean clickBlocked = false;
    private int lastSeekProgress;

    /**
     * False while arPackageLoader loads a package; onDestory waits on it briefly before releasing
     * resources.
     */
    private volatile boolean packageLoaded = true;
    private RelativeLayout loadingContainer;
    private ImageView musicIcon;
    /**
     * Background music of the current material. It is released and nulled when the material
     * changes and rebuilt in message 4 once the voice path resolves, so every use checks for null.
     */
    private MediaPlayer bgMusicPlayer = new MediaPlayer();
    private ImeTextView loadingText;
    private int touchStartY = 0;
    /**
     * Image picker opened from pickImageLayout, with this view, an ImagePathSetter, as its
     * listener.
     */
    private ImagePickDialog materialSelectDialog;

    /**
     * Only writes the preference flag and registers globalLayoutListener; onCreate builds the
     * views and camera later. The listener is already non-null here because field initializers run
     * before the constructor body.
     */
    public ARMakeView(Context context) {
        super(context);
        Preferences prefs = PrefsHolder.prefs;
        prefs.putBooleanAt(105, true);
        prefs.apply();

        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    //初始化本地相关文件
    static {
        // Runs once per class load, before any instance exists: it copies the AR licence asset
        // into private storage when the file is missing or under 256 bytes, then initialises ARApi
        // with that path.
        File file = new File(PathManager.getInstance().getPrivateFilesPath("licence_ar"));
        if (!file.exists() || file.length() < 256) {
            BaseFileUtils.copyAsset(InputCoreManager.getApplication(), "licence_ar", file.getAbsolutePath());
        }
        // One face process and one avatar process, face detection on, debug and logging off;
        // highApiLevel is true on SDK 23 and later.
        ARApi.Options init = new ARApi.Options()
                .licencePath(file.getAbsolutePath())
                .statEnabled(true)
                .statParams("&cen=ua_cuid_uc_mc" + InputCoreManager.uidSuffix)
                .debugMode(false)
                .faceProcessNum(1)
                .avatarProcessNum(1)
                .faceDetectEnabled(true)
                .logEnabled(false)
                .highApiLevel(ImeEnv.getSdkVersion() >= 23);
        ARApi.init(InputCoreManager.getApplication(), init);
    }

    /**
     * Inflated during instance initialisation with no parent; initView looks up its children and
     * then adds it to this view.
     */
    private final RelativeLayout rootViewLayout =
            (RelativeLayout) inflate(getContext(), R.layout.layout_aremotionmake, null);

    //初始化表情拍摄界面
    private void initView() {
        // Builds the whole screen: binds the inflated controls, creates the preview, gesture,
        // effect-popup and loading layers, and wires every listener. onCreate calls it after
        // createCamera because the listeners and setupPreviewLayers use arCamera and
        // arEmotionView, and it ends with initState.
        displayMetrics = getResources().getDisplayMetrics();
        imageRequestBuilder = new ImageOptions.Builder()
            .scaleType(ImageView.ScaleType.FIT_XY);

        //相机界面容器
        containerLayout = (RelativeLayout) rootViewLayout.findViewById(R.id.rlyt_container);
        // 曝光调节条
        exposureSeekBar = (SeekBar) rootViewLayout.findViewById(R.id.sb_exposure);
        //标识
        taiheLogo = (ImageView) rootViewLayout.findViewById(R.id.background_taihe);
        //选择图片
        pickImageLayout = (TopRelativeLayout) rootViewLayout.findViewById(R.id.rlyt_pickimage);
        //特效替换
        effectChangeLayout = (TopRelativeLayout) rootViewLayout.findViewById(R.id.rlyt_effectchange);
        //翻转相机
        flipCameraLayout = (TopRelativeLayout) rootViewLayout.findViewById(R.id.rlyt_flipcamera);
        //背景音乐
        musicSettingLayout = (TopRelativeLayout) rootViewLayout.findViewById(R.id.rlyt_musicsetting);

        pickImageIcon = (ImageView) rootViewLayout.findViewById(R.id.iv_pickimage);
        effectChangeIcon = (ImageView) rootViewLayout.findViewById(R.id.iv_effectchange);
        flipCameraIcon = (ImageView) rootViewLayout.findViewById(R.id.iv_flipcamera);

        musicIcon = (ImageView) rootViewLayout.findViewById(R.id.iv_musicsetting);

        sendIcon = (ImageView) rootViewLayout.findViewById(R.id.iv_acs_send);

        topBar = (LinearLayout) rootViewLayout.findViewById(R.id.llyt_top);

        rightContainer = (RelativeLayout) rootViewLayout.findViewById(R.id.rlyt_right);

        leftContainer = (RelativeLayout) rootViewLayout.findViewById(R.id.rlyt_left);

        countDownList = (CountDownRecyclerView) rootViewLayout.findViewById(R.id.countDownViewSets);

        //初始化生成类型选择控件
        setupCountDownList();

        // 添加预览控件层级
        previewLayout = new RelativeLayout(getContext());
        // Decoration images for materials: message 4 fills the bottom one for decoration position
        // 1 and the top one for position 2, both centred horizontally in previewLayout.
        topImage = new ImageView(getContext());
        RelativeLayout.LayoutParams topImageParams = new RelativeLayout.LayoutParams(-2, -2);
        topImageParams.topMargin = (int) (displayMetrics.density * 35);
        topImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        previewLayout.addView(topImage, topImageParams);
        bottomImage = new ImageView(getContext());
        RelativeLayout.LayoutParams bottomImageParams = new RelativeLayout.LayoutParams(-2, -2);
        bottomImageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomImageParams.bottomMargin = (int) (displayMetrics.density * 15);
        previewLayout.addView(bottomImage, bottomImageParams);
        //初始化手势替换自拍图片界面
        gestureImageView = new TransparentGestureImageView(getContext());
        gestureImageView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                // Only an ACTION_DOWN outside a capture closes the effect popup; returning false
                // lets the gesture view still handle pan and zoom.
                boolean down = e.getAction() == MotionEvent.ACTION_DOWN;
                if (down && !recordingInProgress) {
                    dismissEffectPopup();
                }
                return false;
            }
        });
        gestureImageView.setDrawingListener(new TransparentGestureImageView.DrawingListener() {
            @Override
            public void onBitmapChanged(Bitmap bmp) {
                // Each redraw of the picked picture becomes the camera's input bitmap, which is
                // how the image replaces the live feed in bitmap mode.
                arCamera.setInputBitmap(bmp);
            }

            @Override
            public void onGestureChanged(boolean show) {
                // When a gesture ends (show is false) and no capture runs, the exposure bar comes
                // back.
                boolean doShow = !recordingInProgress && !show;
                if (doShow) {
                    showExposureBar(true);
                }
            }

            @Override
            public void onDrawFinished() {

            }
        });
        gestureImageView.getController().getSettings()
                .setPanEnabled(true)
                .setZoomEnabled(true)
                .setRotationEnabled(false)
                .setDoubleTapEnabled(true)
                .setRestrictRotation(false)
                .setOverscrollDistance(getContext(), 0, 0)
                .setOverzoomFactor(1)
                .setMaxZoom(4)
                .setFillViewport(true)
                .setGesturesEnabled(true)
                .setFitMethod(Settings.Fit.OUTSIDE)
                .setGravity(Gravity.CENTER)
                .setAnimationsDuration(200L);
        //设置曝光率
        exposureSeekBar.setProgress(50);
        exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps linearly to exposure compensation as progress/100, so the default
                // 50 sends 0.5.
                arCamera.setExposureCompensation(progress / 100.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels the pending auto-hide (message 3) so the bar stays on screen while it is
                // dragged.
                uiHandler.removeMessages(3);
                lastSeekProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Re-arms the 2 s auto-hide, and sends the statistic only if the value changed
                // during this drag.
                uiHandler.sendEmptyMessageDelayed(3, 2000);
                if (seekBar.getProgress() != lastSeekProgress) {
                    StatisticsManager.getInstance().sendStat(788);
                }
            }
        });

        // Applies the stored mute state to the icon and players before the toggle listener exists.
        updateMusicState();
        musicSettingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences prefs = PrefsHolder.prefs;
                if (prefs != null) {
                    // Flips the boolean at key 116, the flag isMusicMuted reads, then applies the
                    // new state to both players.
                    prefs.putBooleanAt(116, !prefs.getBoolean(116, false));
                    prefs.apply();
                }
                updateMusicState();
            }
        });
        //选择图片回调
        pickImageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image picker and the effect popup exclude each other: this click is ignored
                // while the effect popup is open, and the effect click below is ignored while the
                // picker is showing.
                if (null != effectPopup && effectPopup.isShowing()) {
                    return;
                }
                materialSelectDialog = new ImagePickDialog();
                materialSelectDialog.setListener(ARMakeView.this);
                materialSelectDialog.show();
                pickImageLayout.setDoClick(false);
            }
        });
        // 模型切换界面
        effectChangeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(materialSelectDialog!=null && materialSelectDialog.isShowing()){
                    return;
                }
                // Toggles the popup: it opens at x 0 just below this view (getBottomBoardOffset),
                // is resized to screen width by 118 dp, and shows the selected icon while open.
                if (!effectPopup.isShowing()) {
                    effectPopup.showAtLocation(ARMakeView.this, Gravity.NO_GRAVITY, 0,
                            getBottomBoardOffset());
                    effectPopup.update(InputCoreManager.screenWidth,(int)(InputCoreManager.getDpScale()* 118));
                    effectChangeIcon.setImageResource(R.drawable.aremotion_effect_change_selected);
                } else {
                    effectPopup.dismiss();
                    effectChangeIcon.setImageResource(R.drawable.aremotion_effect_change);
                }
            }
        });
        // 前后置摄像头切换
        flipCameraLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arCamera != null) {
                    arCamera.switchCamera();
                    StatisticsManager.getInstance().sendStat(792);
                }
            }
        });

        pendingGuideShow = false;
        //初始化-模型切换界面
        RelativeLayout effectLayout = (RelativeLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.aremotion_effect_popupwindow, null);
        // Translucent black content; the transparent background drawable together with
        // outside-touchable lets a tap outside close the popup, and the dismiss listener then
        // resets the icon.
        effectLayout.setBackgroundColor(0xB4000000);
        effectPopup = new PopupWindow(effectLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        effectPopup.setOutsideTouchable(true);
        effectPopup.setBackgroundDrawable(new ColorDrawable(0));
        effectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetEffectIcon();
            }
        });


        RelativeLayout faceTagLayout = new RelativeLayout(getContext());
        if (ImeSettings.nightMode) {
            faceTagLayout.setBackgroundColor(GraphicsLibrary.changeToNightMode(0x9AFFFFFF));
        } else {
            faceTagLayout.setBackgroundColor(0x9AFFFFFF);
        }

        // 滑动条
        final SeekBar morphBar = (SeekBar) effectLayout.findViewById(R.id.sb_morph);
        final SeekBar smoothBar = (SeekBar) effectLayout.findViewById(R.id.sb_smooth);
        TextView restore = (TextView) effectLayout.findViewById(R.id.tv_effect_restore);
        // The beauty sliders start from stored values, defaulting to 0.5 morphing and 0.70
        // smoothing, converted to progress; 0.7 becomes 70.
        float morphing = PrefsHolder.prefs.getFloat(96, 0.5f);
        float smoothing = PrefsHolder.prefs.getFloat(95, 0.70f);
        morphBar.setProgress((int) (morphing * 100));
        smoothBar.setProgress((int) (smoothing * 100));
        morphBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                StatisticsManager.getInstance().sendStat(770);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change goes to the camera at once and is stored at key 96, so the next
                // initView restores it.
                float rectified = progress / 100.0f;
                arCamera.setMorphingFactor(rectified);
                PrefsHolder.prefs.putFloatAt(96, rectified);
            }
        });
        smoothBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                StatisticsManager.getInstance().sendStat(772);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same scheme as morphing, stored at key 95.
                float rectified = progress / 100.0f;
                arCamera.setSmoothingFactor(rectified);
                PrefsHolder.prefs.putFloatAt(95, rectified);
            }
        });
        restore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().sendStat(768);
                // Restore goes through setProgress, so the listeners above apply and store the
                // defaults 0.5 and 0.7.
                morphBar.setProgress(50);
                smoothBar.setProgress(70);
            }
        });

        // loading
        loadingText = new ImeTextView(getContext());
        loadingText.setBackgroundColor(0xFFF2F3F5);
        loadingText.setTextColor(0xFFCACBCC);
        loadingText.setTextSize(11);
        loadingText.setText(R.string.aremotion_loading);
        loadingText.setCompoundDrawablePadding(10);
        loadingText.setCompoundDrawablesWithIntrinsicBounds(null,
                getContext().getResources().getDrawable(R.drawable.aremotion_loading_pic), null, null);
        loadingText.setGravity(Gravity.CENTER);
        // Placeholder shown behind arEmotionView in the preview area; setupPreviewLayers adds it
        // centred at the camera view's size.
        loadingContainer = new RelativeLayout(getContext());
        loadingContainer.setBackgroundColor(0xFFF2F3F5);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingContainer.addView(loadingText, params);
        //设置预览层级
        setupPreviewLayers();

        countTimeText = (TextView) rootViewLayout
                .findViewById(R.id.count_time);

        //展示曝光框
        exposureSeekBar.setVisibility(View.VISIBLE);
        //初始化wav 格式路径
        wavPath = PathManager.getInstance()
                .getPrivateExternalCachePath("ar_emotion_animation") + ".wav";
        // If the recorder cannot be created, audioRecorder stays null and the capture paths that
        // test it skip audio.
        try {
            audioRecorder = new WavRecorder(wavPath);
        } catch (Exception e) {
        }

        // screenWidth and cameraHeight come from setupPreviewLayers just above, so this call must
        // follow it.
        addView(rootViewLayout, screenWidth, cameraHeight);

        arEmotionView.setExternalTouchListener(new AREmotionView.ExternalTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Any touch-down on the camera view closes the effect popup and brings back the
                // exposure bar; returning false keeps the view's own touch handling.
                boolean down = (e.getAction() == MotionEvent.ACTION_DOWN);
                if (down) {
                    dismissEffectPopup();
                    showExposureBar(true);
                }
                return false;
            }
        });

        if(ThemeColors.isBlackSkinAvailable()) {
            sendIcon.setImageResource(ThemeColors.getLayoutResource(40));
        }
        sendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EmojiGuide(InputCoreManager.imeService.getKeymapViewManager().getAnchorView()).show(true);
            }
        });

        // The left container shows only while AcsManager reports its service as not registered.
        if (!AcsManager.getInstance(getContext()).isServiceRegistered()) {
            leftContainer.setVisibility(View.VISIBLE);
        } else {
            leftContainer.setVisibility(View.GONE);
        }

        //初始化默认状态
        initState();
    }

    /**
     * Restores the normal effect icon only with no material or a NORMAL one; for other types the
     * disabled icon set by updateButtons stays.
     */
    private void resetEffectIcon() {
        if (material == null || material.getType() == ARMaterialType.NORMAL) {
            effectChangeIcon.setImageResource(R.drawable.aremotion_effect_change);
        }
    }

    /**
     * Wires the capture-type chooser. The same initial position goes to the gallery layout manager
     * and the adapter so both agree on the selection; clicks smooth-scroll and swap focused
     * drawables, and a touch interceptor filters vertical drags.
     */
    private void setupCountDownList() {
        final ModifiedGalleryLayoutManager countDownMgr = new ModifiedGalleryLayoutManager(1);
        countDownMgr.attach(countDownList, 3073);
        countDownMgr.setGalleryListener(new CountDownGalleryListener());
        final CountDownAdapter countDownAdapter = new CountDownAdapter();
        countDownAdapter.setSelectedPosition(3073);
        countDownAdapter.setOnItemClickListener(new CountDownAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int posTag = (int) view.getTag();
                // The tapped view's tag is compared with the adapter's selection; equal means the
                // item is already selected and nothing changes.
                if (posTag != countDownAdapter.getSelectedPosition()) {
                    AppLog.debug("countdownlog", "onItemClick position = " + position);
                    //设置列表滑动状态
                    countDownList.setScrolling(true);
                    countDownList.smoothScrollToPosition(position);
                    // The old selection loses its focused drawable and the new one gains it, both
                    // on the view itself and on its holder's image view.
                    CountDownImageView unCheckedView = (CountDownImageView) countDownMgr.getViewAtPosition(countDownAdapter.getSelectedPosition());
                    unCheckedView.setDrawable(false);
                    CountDownAdapter.ViewHolder vh = (CountDownAdapter.ViewHolder) countDownList.getChildViewHolder(unCheckedView);
                    vh.imageView.setImageDrawable(unCheckedView.getUnFocusedDrawable());
                    countDownAdapter.setSelectedPosition(position);
                    CountDownImageView checkedView = (CountDownImageView) countDownMgr.getViewAtPosition(position);
                    checkedView.setDrawable(true);
                    vh = (CountDownAdapter.ViewHolder) countDownList.getChildViewHolder(checkedView);
                    vh.imageView.setImageDrawable(checkedView.getFocusDrawable());
                }
            }
        });
        countDownList.setAdapter(countDownAdapter);
        countDownList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                AppLog.debug("countdownlog", "onScrollStateChanged newState = " + newState);
                if (newState == 0) {
                    countDownList.setScrolling(false);
                }
            }
        });
        countDownList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // While clickBlocked is set, every event is intercepted; onTouchEvent is empty, so
                // the gesture is swallowed.
                if (clickBlocked) return true;
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = (int) e.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A vertical move beyond 20 px from the down point is intercepted: a down
                        // at y 500 and a move to 525 gives 25, so vertical drags never reach the
                        // items.
                        int gap = (int) e.getRawY() - touchStartY;
                        if (Math.abs(gap) > 20) {
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Cached so initState can re-enable the selected item without a lookup.
        selectedCountDownImage = (CountDownImageView) countDownMgr.getViewAtPosition(countDownAdapter.getSelectedPosition());
    }

    private boolean isMusicMuted() {
        return PrefsHolder.prefs.getBoolean(116, false);
    }


    /**
     * Muted (key 116 true) shows the off icon and pauses both the background player and the
     * material sounds; unmuted restarts both. Either player may be null between materials.
     */
    private void updateMusicState() {
        if (PrefsHolder.prefs.getBoolean(116, false)) {
            musicIcon.setImageResource(R.drawable.aremotion_music_off);
            if (bgMusicPlayer != null) {
                bgMusicPlayer.pause();
            }
            if (materialAudio != null) {
                materialAudio.pauseAll();
            }
        } else {
            musicIcon.setImageResource(R.drawable.aremotion_music_on);
            if (bgMusicPlayer != null) {
                bgMusicPlayer.start();
            }
            if (materialAudio != null) {
                materialAudio.resume();
            }
        }
    }

    //初始化默认状态
    private void initState() {
        // Returns the screen to live-camera defaults: camera mode instead of a picked image,
        // gesture layer hidden, capture controls enabled, loading popup and countdown stopped,
        // render type and buttons set for the current material, and the default camera selected.
        StatisticsManager.getInstance().sendStat(778);
        pickImageIcon.setImageResource(R.drawable.aremotion_pick_image);

        flipCameraLayout.setDoClick(true);
        flipCameraIcon.setImageResource(R.drawable.aremotion_flip_camera);
        arCamera.changeToCameraMode();
        gestureImageView.setVisibility(View.GONE);

        if (selectedCountDownImage != null) {
            selectedCountDownImage.setEnabled(true);
        }

        if (countDownView != null) {
            countDownView.setEnabled(true);
        }

        dismissLoadingPopup();
        stopCountdown();
        switchRenderTypeFor(material);
        //初始化按钮状态
        updateButtons(material);
        //设置摄像头为默认
        arCamera.setDefaultCamera();
    }

    /** 设置拍摄预览界面层级,分别为:
     * 人脸分析相机层
     * 图片替换Bitmap展示层
     * 绘制纹理Bitmap层*/
    private void setupPreviewLayers() {
        // Sizes are set here: screenWidth from the input core and cameraHeight from a dimension.
        // Every layer is cameraHeight*3/4 wide by cameraHeight tall, so 800 gives 600 wide.
        screenWidth = InputCoreManager.screenWidth;
        cameraHeight = getContext().getResources().getDimensionPixelSize(R.dimen.ar_armake_camera_height);
        RelativeLayout loadingLayout = (RelativeLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.aremotion_loading_popupwindow, null);
        // The loading popup matches the preview size; clipping is off so showLoadingPopup can
        // place it at absolute keyboard coordinates.
        loadingPopup = new PopupWindow(loadingLayout,
                cameraHeight * 3 / 4, cameraHeight);
        loadingPopup.setClippingEnabled(false);

        //将预览布局添加到相机容器的首层
        RelativeLayout.LayoutParams previewLayoutParam = new RelativeLayout.LayoutParams(cameraHeight * 3 / 4, cameraHeight);
        //如果预览控件已挂载,就先移除
        if (ViewUtils.isAttached(previewLayout)) {
            // Removing first lets this method run again, since adding a view that already has a
            // parent throws.
            containerLayout.removeView(previewLayout);
        }
        previewLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Index 0 puts previewLayout at the bottom of containerLayout; the gesture layer added
        // next at index 0 goes under it, so decorations draw above a picked picture.
        containerLayout.addView(previewLayout, 0, previewLayoutParam);
        //手势替换层布局设置
        gestureImageView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams gestureParam = new RelativeLayout.LayoutParams(cameraHeight * 3 / 4, cameraHeight);
        gestureParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        //将手势替换加到相机层
        if (ViewUtils.isAttached(gestureImageView)) {
            containerLayout.removeView(gestureImageView);
        }
        containerLayout.addView(gestureImageView, 0, gestureParam);

        //加载层与相机预览层共用的布局参数
        RelativeLayout.LayoutParams previewParam = new RelativeLayout.LayoutParams(cameraHeight * 3 / 4, cameraHeight);
        previewParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (ViewUtils.isAttached(loadingContainer)) {
            removeView(loadingContainer);
        }
        // The loading placeholder is added to this view before arEmotionView with the same centred
        // params, so the camera view draws over it.
        addView(loadingContainer, -1, previewParam);

        //将arEmotionView(负责人脸识别和表情绘制)加到主布局上层
        if (ViewUtils.isAttached(arEmotionView)) {
            removeView(arEmotionView);
        }
        addView(arEmotionView, -1, previewParam);
    }

    /**
     * Clears a deselected material: unblocks the chooser, removes the face-error overlay via
     * message 12, clears decorations, the watermark logo and the package, and releases and nulls
     * both audio players so later checks skip them.
     */
    private void resetState() {
        clickBlocked = false;
        uiHandler.sendEmptyMessage(12);
        topImage.setImageDrawable(null);
        bottomImage.setImageDrawable(null);
        switchRenderTypeFor(null);
        updateButtons(null);
        setTaiheLogoVisibility(View.GONE);
        if (arPackageLoader != null) {
            arPackageLoader.reset();
        }
        if (bgMusicPlayer != null) {
            bgMusicPlayer.release();
            bgMusicPlayer = null;
        }
        if (materialAudio != null) {
            materialAudio.release();
            materialAudio = null;
        }
    }

    private void showLoadingPopup() {
        // Shown only while attached, since a popup needs a window. The x value centres the
        // preview-sized popup: screen 1080 and preview 600 give panelLeft + 240. The right-hand
        // controls are hidden meanwhile.
        if (loadingPopup != null && ViewUtils.isAttached(this)) {
            loadingPopup.showAtLocation(this, 0, InputCoreManager.panelLeft +
                            (InputCoreManager.screenWidth - cameraHeight * 3 / 4) / 2,
                    InputCoreManager.getKeyboardTopY() + InputCoreManager.panelTop);
            rightContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void dismissLoadingPopup() {
        // Dismissing also brings the right-hand controls back, whether or not the popup was
        // showing.
        if (loadingPopup != null) {
            loadingPopup.dismiss();
            rightContainer.setVisibility(View.VISIBLE);
        }
    }

    private void startCountdown() {
        // Both countdown helpers tolerate a null countDownView, which exists only after the first
        // capture press.
        if (countDownView != null) {
            countDownView.start();
        }
        if (countTimeText != null) {
            countTimeText.setVisibility(View.GONE);
        }
    }

    private void stopCountdown() {
        if (countDownView != null) {
            countDownView.stop();
        }
    }

    /**
     * Only LIVE2D materials get the Live2D renderer; null and every other type use the normal
     * renderer.
     */
    private void switchRenderTypeFor(ARMaterial material) {
        if (material != null) {
            switch (material.getType()) {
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
     * NORMAL, unknown types and null enable picking and effects and keep the effect icon in step
     * with the popup. LIVE2D disables both buttons, closes the effect popup, hints when a
     * non-default camera is active and hides the gesture image layer.
     */
    private void updateButtons(ARMaterial material) {
        if (material != null) {
            switch (material.getType()) {
                case NORMAL:
                    pickImageIcon.setImageResource(R.drawable.aremotion_pick_image);
                    pickImageLayout.setDoClick(true);
                    if (!effectPopup.isShowing()) {
                        effectChangeIcon.setImageResource(R.drawable.aremotion_effect_change);
                    } else {
                        effectChangeIcon.setImageResource(R.drawable.aremotion_effect_change_selected);
                    }
                    effectChangeLayout.setDoClick(true);
                    break;
                case LIVE2D:
                    pickImageIcon.setImageResource(R.drawable.aremotion_pick_image_disable);
                    pickImageLayout.setDoClick(false);
                    effectChangeIcon.setImageResource(R.drawable.aremotion_effect_change_disable);
                    effectChangeLayout.setDoClick(false);
                    flipCameraIcon.setImageResource(R.drawable.aremotion_flip_camera_disable);
                    flipCameraLayout.setDoClick(false);
                    flipCameraIcon.setImageResource(R.drawable.aremotion_flip_camera);
                    flipCameraLayout.setDoClick(true);
                    if (effectPopup.isShowing()) {
                        effectPopup.dismiss();
                    }
                    if (!arCamera.isDefaultCamera()) {
                        ToastUtil.showHintRes(R.string.aremotion_live2d_camera_hint, false);
                    }
                    gestureImageView.setVisibility(View.GONE);
                    break;
                default:
                    pickImageIcon.setImageResource(R.drawable.aremotion_pick_image);
                    pickImageLayout.setDoClick(true);
                    if (!effectPopup.isShowing()) {
                        effectChangeIcon.setImageResource(R.drawable.aremotion_effect_change);
                    } else {
                        effectChangeIcon.setImageResource(R.drawable.aremotion_effect_change_selected);
                    }
                    effectChangeLayout.setDoClick(true);
                    break;
            }
        } else {
            pickImageIcon.setImageResource(R.drawable.aremotion_pick_image);
            pickImageLayout.setDoClick(true);
            if (!effectPopup.isShowing()) {
                effectChangeIcon.setImageResource(R.drawable.aremotion_effect_change);
            } else {
                effectChangeIcon.setImageResource(R.drawable.aremotion_effect_change_selected);
            }
            effectChangeLayout.setDoClick(true);
        }
    }

    /**
     * A non-empty path switches the preview to a picked image: the file is decoded at reduced
     * size, turned upright from its EXIF tag, shown in the gesture layer whose drawings feed the
     * camera, and the camera goes to bitmap mode. An empty path or any exception returns to live
     * camera mode. Afterwards the pick button stays enabled only with no material or a NORMAL one.
     */
    @Override
    public void setImagePath(String path) {
        this.imagePath = path;
        try {
            if (!TextUtils.isEmpty(imagePath)) {
                pickImageIcon.setImageResource(R.drawable.aremotion_pick_image_back);
                flipCameraLayout.setDoClick(false);
                flipCameraIcon.setImageResource(R.drawable.aremotion_flip_camera_disable);
                gestureImageView.setVisibility(View.VISIBLE);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the dimensions. The sample size is the larger of
                // width/previewWidth and height/(previewWidth*4/3), truncated and at least 1: a
                // 4000x3000 photo with previewWidth 720 gives 5 and 3, so 5, which BitmapFactory
                // rounds down to a power of two.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                float wSample = (float) options.outWidth / InputCoreManager.previewWidth;
                float hSample = (float) options.outHeight / (InputCoreManager.previewWidth
                        * 4 / 3);
                int scale = Math.max((int) wSample, 1);
                int scale1 = Math.max((int) hSample, 1);
                options.inSampleSize = Math.max(scale, scale1);
                options.inJustDecodeBounds = false;
                Bitmap originBitmap = BitmapFactory.decodeFile(imagePath, options);
                // getExifOrientation and rotateBitmap turn the pixels upright; rotateBitmap
                // recycles the decoded bitmap whenever it rotates.
                int exifOrientation = getExifOrientation(path);
                originBitmap = rotateBitmap(originBitmap, exifOrientation);
                //gif图片复制为ARGB_8888
                if(options.outMimeType.equals("image/gif")){
                    originBitmap = originBitmap.copy(Bitmap.Config.ARGB_8888, false);
                }
                gestureImageView.setImageBitmap(originBitmap);
                gestureImageView.setNeedDraw(true);
                //初始化绘制纹理
                gestureImageView.setNeedHookCanvas(true);
                gestureImageView.invalidate();
                // Bitmap mode makes the camera render from the bitmaps the gesture layer passes to
                // onBitmapChanged.
                arCamera.changeToBitmapMode();
                Preferences prefs = PrefsHolder.prefs;
                // The gesture hint shows only while key 94 is false, and the key is set right
                // after, so it appears once; the overlay is built once and removes itself when
                // tapped.
                if (!prefs.getBoolean(94, false)) {
                    if (gestureHintLayout == null) {
                        gestureHintLayout = new RelativeLayout(getContext());
                        RelativeLayout hintLayout = new RelativeLayout(getContext());
                        gestureHintAnimation = new LottieAnimationView(getContext());
                        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams((int) (displayMetrics.density * 65),
                                (int) (displayMetrics.density * 65));
                        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                        gestureHintAnimation.setAnimation("lottie/aremotion_gesture_hint.json");
                        gestureHintAnimation.loop(true);
                        gestureHintAnimation.playAnimation();
                        gestureHintAnimation.setId(R.id.iv_aremotion_gesture_hint);
                        hintLayout.addView(gestureHintAnimation, layoutParams1);
                        TextView textView = new TextView(getContext());
                        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams2.addRule(RelativeLayout.BELOW, R.id.iv_aremotion_gesture_hint);
                        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        layoutParams2.topMargin = (int) (displayMetrics.density * 13);
                        textView.setText(R.string.aremotion_gesture_hint);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        textView.setTextColor(0xFFFFFFFF);
                        hintLayout.addView(textView, layoutParams2);
                        // The hint content is sized to the 3:4 preview, previewWidth by
                        // previewWidth*4/3, for example 720 by 960.
                        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout
                                .LayoutParams(InputCoreManager.previewWidth, InputCoreManager.previewWidth * 4 / 3);
                        gestureHintLayout.addView(hintLayout, layoutParams3);
                        RelativeLayout.LayoutParams hintParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        containerLayout.addView(gestureHintLayout, hintParam);
                        gestureHintLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                containerLayout.removeView(v);
                                gestureHintAnimation.cancelAnimation();
                            }
                        });
                    }
                    // The face-error overlay is removed so it does not sit under the hint; message
                    // 8 in turn does not add it while the hint is attached.
                    if (faceErrorLayout != null && faceErrorLayout.getParent() == containerLayout) {
                        containerLayout.removeView(faceErrorLayout);
                    }
                    prefs.putBooleanAt(94, true);
                    prefs.apply();
                }
                StatisticsManager.getInstance().sendStat(790);
            } else {
                pickImageIcon.setImageResource(R.drawable.aremotion_pick_image);
                flipCameraLayout.setDoClick(true);
                flipCameraIcon.setImageResource(R.drawable.aremotion_flip_camera);
                arCamera.changeToCameraMode();
                gestureImageView.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            // Any failure, such as an unreadable file, restores live camera mode exactly as an
            // empty path does.
            AppLog.error("armake", e);
            pickImageIcon.setImageResource(R.drawable.aremotion_pick_image);
            flipCameraLayout.setDoClick(true);
            flipCameraIcon.setImageResource(R.drawable.aremotion_flip_camera);
            arCamera.changeToCameraMode();
            gestureImageView.setVisibility(View.GONE);

        }
        //更改模型与选取图片 UI更新
        if (material != null) {
            if (material.getType() == ARMaterialType.NORMAL) {
                pickImageLayout.setDoClick(true);
            } else {
                pickImageLayout.setDoClick(false);
            }
        } else {
            pickImageLayout.setDoClick(true);
        }
    }

    /**
     * Each attach resumes the camera and asks for a fresh face check. The pickImageLayout null
     * test skips the UI reset when the view is attached before onCreate has built the controls.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        needFaceCheck = true;
        if (arCamera != null) {
            ARApi.log("[armakeview] onAttachedToWindow");
            arCamera.onResume();
        }
        if (pickImageLayout != null) {
            if (material != null) {
                if (material.getType() == ARMaterialType.NORMAL) {
                    pickImageLayout.setDoClick(true);
                } else {
                    pickImageLayout.setDoClick(false);
                }
            } else {
                pickImageLayout.setDoClick(true);
            }
            countTimeText.setVisibility(View.GONE);
            initState();
        }
    }

    /**
     * Only the image picker closes here; onSaveInstanceState and onDestory pause the camera.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (materialSelectDialog != null && materialSelectDialog.isShowing()) {
            materialSelectDialog.dismiss();
        }
    }

    /**
     * The guide is shown only after a VISIBLE call while pendingGuideShow is set, one second
     * later.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (View.VISIBLE == visibility) {
            if (pendingGuideShow) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showVideoGuide();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Shows the guide at 9/16 of the screen width (607 on a 1080-wide screen) and an eighth of the
     * camera height below the keyboard top, marks it shown at key 113, and for recording type 0
     * has the countdown view check permissions.
     */
    private void showVideoGuide() {
        View view = inflate(getContext(), R.layout.ar_emotion_video_guide, null);
        PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setAnimationStyle(android.R.style.Animation_Toast);
        pw.setOutsideTouchable(true);
        pw.setClippingEnabled(false);
        pw.setBackgroundDrawable(new ColorDrawable(0));
        pw.showAtLocation(this, 0, screenWidth * 9 / 16,
                InputCoreManager.getKeyboardTopY() + InputCoreManager.panelTop + cameraHeight / 8);
        pendingGuideShow = false;
        if (countDownView != null && countDownView.getRecordingType() == 0) {
            countDownView.setmIsCheckPermission(true);
        }
        PrefsHolder.prefs.putBooleanAt(113, true).apply();
    }

    /**
     * Serves as a pause hook: pauses the camera, removes the gesture hint and stops its animation,
     * closes the pick-image hint, and flushes preferences before the normal state save.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        if (arCamera != null) {
            arCamera.onPause();
        }
        if (gestureHintLayout != null) {
            ViewParent parent = gestureHintLayout.getParent();
            if (parent == containerLayout) {
                containerLayout.removeView(gestureHintLayout);
                LottieAnimationView anim = (LottieAnimationView) gestureHintLayout.findViewById(R.id.iv_aremotion_gesture_hint);
                anim.cancelAnimation();
            }
        }
        if (pickImageHintPopup != null && pickImageHintPopup.isShowing()) {
            pickImageHintPopup.dismiss();
        }
        PrefsHolder.prefs.apply();

        return super.onSaveInstanceState();
    }


    /**
     * The panel height is always the camera height, whatever the arguments.
     */
    @Override
    public int computeHeight(int statusBarHeight, int dockedStackTop, Rect outRect) {
        return cameraHeight;
    }

    /**
     * Tear-down order matters: destroying is set first so queued callbacks see it, then the method
     * waits briefly for a package load, closes popups and dialogs, pauses the camera and cancels
     * an active capture, releases audio, loader and encoder, and release() finally destroys the
     * camera and stops the encoder thread.
     */
    @Override
    public void onDestory() {
        destroying = true;
        //清除内存
        long now = System.currentTimeMillis();
        // Loops without sleeping: if the load callback arrives after 300 ms the loop ends then,
        // otherwise it gives up after 1000 ms and releases anyway.
        while (!packageLoaded && System.currentTimeMillis() - now <= waitTimeoutMs) {
            //等待贴纸加载完成（避免加载完成前进行释放）
        }
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
        if (pickImageHintPopup != null && pickImageHintPopup.isShowing()) {
            pickImageHintPopup.dismiss();
        }
        if (toastPopup != null && toastPopup.isShowing()) {
            toastPopup.dismiss();
        }
        if (effectPopup != null && effectPopup.isShowing()) {
            effectPopup.dismiss();
        }
        if (unusedPopup != null && unusedPopup.isShowing()) {
            unusedPopup.dismiss();
        }
        // Unregisters the listener added in the constructor so it stops repositioning popups.
        getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (arCamera != null) {
            arCamera.onPause();
            if (recordingInProgress) {
                cancelEncodeRecording();
            }
        }
        if (bgMusicPlayer != null) {
            bgMusicPlayer.release();
        }
        if(materialAudio!=null){
            materialAudio.release();
        }
        if (audioRecorder != null) {
            audioRecorder.release();
        }
        if (arPackageLoader != null) {
            arPackageLoader.release();
            arPackageLoader = null;
        }
        videoEncoder.release();
        //销毁 arCamera
        release();
        //清除素材缓存
        MaterialCache.getInstance().clean();
    }
    /**
     * Builds in dependency order: the camera view first because ARCamera is constructed with it,
     * then the encoder and camera, and the view tree last because initView uses both. Clearing
     * destroying lets a recreated view behave normally.
     */
    @Override
    public void onCreate() {
        arEmotionView = new AREmotionView(getContext());
        videoEncoder = new ArFrameUploader();
        destroying = false;
        createCamera();
        initView();
    }

    /**
     * Before showing, the package path is cleared on the camera and any leftover recording is
     * cancelled.
     */
    @Override
    public void onPrepareShow() {
        if (arCamera != null) {
            arCamera.setARPackagePath("", null);
            arCamera.cancelRecording();
        }
    }


    /**
     * 销毁 arCamera和encoderThread
     */
    public void release() {
        // Stops the camera and the encoder pipeline. Queued encoder messages 0 to 3 are dropped
        // and message 4 is queued; the thread quit is posted behind it, so a Handler running
        // messages in order still handles message 4 before quitting.
        if (arCamera != null) {
            //arCamera和人脸检测解绑
            arCamera.removeFaceDetectorCallback(this);
            //销毁相机资源
            arCamera.destory();
            // Average costs are read after destroy and stored in preferences only when positive.
            recordFaceDetectCost();
            recordRenderCost();
        }
        //handler的回调解除
        uiHandler.removeCallbacksAndMessages(null);
        encoderHandler.removeMessages(0);
        encoderHandler.removeMessages(1);
        encoderHandler.removeMessages(2);
        encoderHandler.removeMessages(3);
        encoderHandlerCallback.removeListener(this);
        encoderHandler.sendEmptyMessage(4);
        //释放工作线程
        encoderHandler.post(new Runnable() {
            @Override
            public void run() {
                quitEncoderThread();
            }
        });
    }

    private void quitEncoderThread() {
        encoderThread.quit();
    }

    //创建ARCamera (加载相机模型,设置回调接口)
    public void createCamera() {
        // encoderHandler is built on the started thread's looper, since getLooper needs a running
        // HandlerThread. The face, camera and view-shown callbacks are registered on arCamera
        // before any material loads, and the first exposure-bar hide is scheduled 2 s after
        // creation.
        CameraRotationHelper rotHelper = new CameraRotationHelper(getContext());
        DeviceRotationSensor oriSensor = new DeviceRotationSensor(getContext());
        arCamera = new ARCamera(getContext(), ArModuleManager.getArModuleDir(), arEmotionView, rotHelper,
                oriSensor);
        arPackageLoader = new ArPackageLoader(arCamera);
        arPackageLoader.start();
        //2秒后隐藏曝光条
        uiHandler.sendEmptyMessageDelayed(3, 2000);
        //初始化编码器以及handler
        encoderThread = new HandlerThread("gif-encoder");
        encoderThread.start();
        encoderHandlerCallback = new EncodeHandlerCallback(this);
        encoderHandler = new Handler(encoderThread.getLooper(), encoderHandlerCallback);
        //初始化相机包含回调接口
        arCamera.addFaceDetectorCallbackList(this);
        arCamera.setCameraCallback(this);
        arCamera.setViewShownCallback(this);
        arDataSource = new TriggerActionHandler(arCamera);
        // Trigger actions from the loaded package play material sounds; while materialAudio is
        // null between materials they are dropped.
        arDataSource.setTriggerListener(new ItemSelectCallback() {
            @Override
            public void onItemSelected(String playerId, int soundId, boolean loop, int action) {
                //播放表情外观触发音频
                if (materialAudio != null) {
                    materialAudio.play(playerId, soundId, loop, action);
                }
            }
        });

    }

    /** 相机人脸识别回调*/
    @Override
    public void onFaceBack(RenderType type, Faces faces) {
        // Turns per-frame detection into edge events: losing a face schedules message 8 (error
        // overlay) 1.5 s later, and finding one cancels it and sends 9, so a face lost for under
        // 1.5 s causes no flicker. needFaceCheck forces one evaluation without a change, then the
        // no-face case schedules 8 only with a material set. UI work goes through uiHandler.
        if (faces == null || faces.count == 0) {
            if (faceDetected) {
                faceDetected = false;
                uiHandler.sendEmptyMessageDelayed(8, 1500);
            } else if (needFaceCheck) {
                needFaceCheck = false;
                if (material != null) {
                    uiHandler.sendEmptyMessageDelayed(8, 1500);
                }
            }
        } else {
            if (!faceDetected) {
                faceDetected = true;
                uiHandler.removeMessages(8);
                uiHandler.sendEmptyMessage(9);
            } else if (needFaceCheck) {
                needFaceCheck = false;
                uiHandler.removeMessages(8);
                uiHandler.sendEmptyMessage(9);
            }
        }
    }

    @Override
    public void onError(final Throwable e) {
        // The dialog is built inside post() so it runs on the UI thread; the error message is also
        // reported with it.
        post(new Runnable() {
            @Override
            public void run() {
                showErrorDialog(R.string.aremotion_ar_camera_error);
                ErrorLogger.report(1793, e.getMessage());
            }
        });
    }

    /** 错误提示*/
    private void showErrorDialog(int resId) {
        // The dialog is built again whenever none is showing. It needs the keyboard window's
        // token, landscape when romMode is 2, as an attached dialog of that window.
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = new InputAlertDialog(getContext());
            alertDialog.setMessage(resId);
            // Confirm opens the app settings screen and hides the keyboard; without imeService, it
            // only dismisses.
            alertDialog.setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (InputCoreManager.imeService != null) {
                        PermissionUtil.openAppSettings();
                        InputCoreManager.imeService.hideSoft(true);
                    }
                }
            });
            alertDialog.setNegativeButton(R.string.bt_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            if (InputCoreManager.romMode == 2) {
                params.token = InputCoreManager.imeService.getKeymapViewManager().getKeymapLandscape().getWindowToken();
            } else {
                params.token = InputCoreManager.imeService.getKeymapViewManager().getKeymapPortrait().getWindowToken();
            }
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(params);
        }
        // Shown only if it is not already visible, so repeated errors do not stack dialogs.
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Stores the average face-detection time as an int at key 102 when positive; any Throwable is
     * ignored so tear-down continues.
     */
    private void recordFaceDetectCost() {
        try {
            if (arCamera != null) {
                int aveTime = (int) arCamera.getFaceDetectAvgCostTime();
                if (aveTime > 0f) {
                    PrefsHolder.prefs.putIntAt(102, aveTime);
                }
            }
        } catch (Throwable e) {
            // don't collect.
        }
    }

    /**
     * Same scheme for the average render time, stored at key 103.
     */
    private void recordRenderCost() {
        try {
            if (arCamera != null) {
                int aveTime = (int) arCamera.getRenderAvgCostTime();
                if (aveTime > 0f) {
                    PrefsHolder.prefs.putIntAt(103, aveTime);
                }
            }
        } catch (Throwable e) {
            // don't collect.
        }
    }

    //准备路径 (缓存,mp4,png等等)
    private void preparePaths() {
        // Only pngPath gets the current time appended, so each PNG gets its own name while the MP4
        // and animation paths are reused by every take.
        long time = System.currentTimeMillis();
        cachePath = PathManager.getInstance()
                .getPrivateExternalCachePath("ar_emotion_cache");
        animationPath = PathManager.getInstance()
                .getPrivateExternalCachePath("ar_emotion_animation");
        mp4Path = animationPath + ".mp4";
        pngPath = PathManager.getInstance()
                .getPrivateExternalCachePath("ar_emotion_png") + time;
    }

    /** 开始录制视频/GIF*/
    private void startEncodeRecording() {
        //初始化编码时间
        this.recordStartTime = System.currentTimeMillis();
        // Starts a camera recording whose frames stream to the encoder thread. firstFrame makes
        // the first callback open the encoder (message 0 with a ResourceRef and the frame size)
        // instead of sending a frame; later callbacks send the previous frame with the time it
        // stayed current.
        this.recordingInProgress = true;
        this.recordingStarted = true;
        this.firstFrame = true;
        //初始化路径
        preparePaths();
        final int ret;
        final int width;
        final int height;
        final String output;
        //根据不同生成类型,设置生成的帧率/长宽
        switch (recordingType) {
            case 0:
            case 1:
                ret = 15;
                width = 300;
                height = 400;
                output = mp4Path;
                break;
            default:
                ret = 6;
                width = 228;
                height = 304;
                output = animationPath;
                break;
        }
        arCamera.startRecording(startCallback, new RecordingCallback() {
            @Override
            //表情相机 数据回调
            public void onDataReceived(byte[] data, int p2, int p3, int p4, boolean keyframe, long pts) {
                // Frames are sent one callback late so each carries its own duration: callbacks at
                // 1000, 1066 and 1133 ms send frame one with 66 ms and frame two with 67 ms, and
                // submitRecording sends the last with the time since 1133.
                if (firstFrame) {
                    encodeDone = false;
                    recordStartTime = System.currentTimeMillis();
                    //收到数据
                    lastFrameData = data;
                    firstFrame = false;
                    Message msg = encoderHandler.obtainMessage(0);
                    msg.obj = new ResourceRef(cachePath, output, recordingType);
                    msg.arg1 = width;
                    msg.arg2 = height;
                    encoderHandler.sendMessage(msg);
                } else {
                    long now = System.currentTimeMillis();
                    Message msg = encoderHandler.obtainMessage(1);
                    msg.obj = new FrameData(lastFrameData, now - recordStartTime);
                    encoderHandler.sendMessage(msg);
                    recordStartTime = now;
                    lastFrameData = data;
                    // Only type 0 updates the on-screen timer, through message 14, once per
                    // received frame.
                    if (recordingType == 0) {
                        Message countTimeMsg = uiHandler.obtainMessage(14);
                        uiHandler.sendMessage(countTimeMsg);
                    }
                }
            }
        }, stopCallback, ret, width, height, false);
    }

    /** 取消录制与编码*/
    private void cancelEncodeRecording() {
        // Cancels the camera only while an encode is pending, then sends encoder message 3, drops
        // the buffered frame so nothing is submitted later, and stops audio.
        if (!encodeDone) {
            arCamera.cancelRecording();
            encodeDone = true;
        }
        encoderHandler.sendEmptyMessage(3);
        lastFrameData = null;
        stopVoiceRecording();
    }

    //停止录制并等待编码回调
    private void stopRecording() {
        // Stops the camera and disables the countdown, then waits up to waitTimeoutMs for
        // stopCallback to set encodeDone before queuing messages 10 (startCountdown) and 12
        // (remove the face-error overlay).
        arCamera.stopRecording();
        countDownView.setEnabled(false);
        long now = System.currentTimeMillis();
        while (!encodeDone && System.currentTimeMillis() - now <= waitTimeoutMs) {
            //等待编码结束
        }
        uiHandler.sendEmptyMessage(10);
        uiHandler.sendEmptyMessage(12);
    }

    //开始生成一张图片
    private void startRecordingForPng() {
        // Single-frame capture: the encoder is opened for a 720x960 image at pngPath before
        // recording begins; the first received frame is kept and recording stops at once, and
        // stopCallback submits that frame when recordingType is 2 or the stop succeeded
        // uncancelled.
        if (countDownView != null) {
            countDownView.setEnabled(false);
        }
        uiHandler.sendEmptyMessage(10);
        uiHandler.sendEmptyMessage(12);
        preparePaths();
        Message msg = encoderHandler.obtainMessage(0);
        msg.obj = new ResourceRef(pngPath, 2);
        msg.arg1 = 720;
        msg.arg2 = 960;
        encoderHandler.sendMessage(msg);
        // Cleared so a successful stop submits the frame.
        cancelled = false;
        ARApi.log("[record] start recording");
        arCamera.startRecording(startCallback, new RecordingCallback() {
            @Override
            public void onDataReceived(byte[] data, int p2, int p3, int p4, boolean keyframe, long pts) {
                ARApi.log("[record] onDataReceived : bytes length = " + data.length);
                lastFrameData = data;
                arCamera.stopRecording();
            }
        }, stopCallback, 30, 720, 960, false);
    }

    /** 关闭特效面板*/
    private void dismissEffectPopup() {
        // Safe to call repeatedly; it only dismisses an open popup.
        if (effectPopup.isShowing()) {
            effectPopup.dismiss();
        }
    }

    /** 动画展示曝光条*/
    private void showExposureBar(boolean show) {
        // Show restarts a 200 ms fade-in and re-arms the 2 s auto-hide when the bar is hidden, has
        // never animated, or is visible and idle; while it is visible and animating, nothing
        // happens. Hide fades out over 200 ms and sets GONE at the end, only if the bar is visible
        // and idle or has never animated.
        if (show) {
            if (exposureSeekBar.getVisibility() == View.GONE
                    || exposureAnimator == null
                    || (exposureSeekBar.getVisibility() == View.VISIBLE && !exposureAnimator.isRunning())) {
                // Removing listeners before cancel matters because cancel still fires
                // onAnimationEnd, which would otherwise set a faded-out bar GONE right after this
                // fade-in starts.
                if (exposureAnimator != null && exposureAnimator.isRunning()) {
                    exposureAnimator.removeAllListeners();
                    exposureAnimator.cancel();
                }
                exposureAnimator = ObjectAnimator.ofFloat(exposureSeekBar, "alpha", 0, 1);
                exposureAnimator.setDuration(200);
                exposureAnimator.start();
                exposureSeekBar.setVisibility(View.VISIBLE);
                uiHandler.sendEmptyMessageDelayed(3, 2000);
            }
        } else {
            if (exposureAnimator == null
                    || (exposureSeekBar.getVisibility() == View.VISIBLE && !exposureAnimator.isRunning())) {
                exposureAnimator = ObjectAnimator.ofFloat(exposureSeekBar, "alpha", 1, 0);
                exposureAnimator.setDuration(200);
                exposureAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        exposureSeekBar.setVisibility(View.GONE);
                    }
                });
                exposureAnimator.start();
            }
        }
    }

    private void stopVoiceRecording() {
        if (audioRecorder != null && audioRecorder.isRecording()) {
            audioRecorder.stop();
        }
    }

    /** 表情生成Kernel 关闭callback*/
    private StopRecordCallback stopCallback = new StopRecordCallback() {
        @Override
        public void onStop(boolean success) {
            encodeDone = true;
            ARApi.log("[record] stop record callback : iscancel = " + cancelled + " | issuccess = " + success);
            if ((!cancelled && success)
                    || recordingType == 2) {
                submitRecording();
            }
        }
    };

    // 停止录音并提交最后一帧
    private void submitRecording() {
        // Sends the buffered last frame as message 2, timed from the previous frame, then drops
        // the reference.
        stopVoiceRecording();
        //提交当前录制
        Message msg = encoderHandler.obtainMessage(2);
        //传递最后一帧数据
        msg.obj = new FrameData(lastFrameData, System.currentTimeMillis() - recordStartTime);
        encoderHandler.sendMessage(msg);
        lastFrameData = null;
    }

    /** 表情生成Kernel 开始callback*/
    private StartRecordCallback startCallback = new StartRecordCallback() {
        @Override
        public void onStart() {
            uiHandler.post(this::showRecordStart);
        }
        private void showRecordStart() {
            if (recordingType != 0) {
                countTimeText.setVisibility(View.GONE);
                countdownStartTime = 0;
                return;
            }
            countdownStartTime = System.currentTimeMillis();
            if (1 == countDownView.getRecordType()) {
                countTimeText.setText("00:05");
            } else {
                countTimeText.setText("00:10");
            }
            countTimeText.setVisibility(View.VISIBLE);
            lastCountdownSecond = -1;
            redPointToggle = true;
            if (audioRecorder != null && PermissionUtil.checkSelfPermission("android.permission.RECORD_AUDIO")) {
                audioRecorder.start();
            }
            countDownView.startCountDown();
        }
    };

    /**
     * The countdown ran out: restore the top bar and stop audio and camera as a normal stop.
     */
    @Override
    public void onFinish() {
        topBar.setVisibility(VISIBLE);
        stopVoiceRecording();
        stopRecording();
    }

    @Override
    public void onStop() {
        // No frame has arrived yet, so there is nothing to encode and the stop is handled as a
        // cancel; otherwise it is a normal stop.
        if (firstFrame) {
            cancelled = true;
            topBar.setVisibility(VISIBLE);
            arCamera.cancelRecording();
            encoderHandler.sendEmptyMessage(3);
            lastFrameData = null;
            stopVoiceRecording();
        } else {
            topBar.setVisibility(VISIBLE);
            stopVoiceRecording();
            stopRecording();
        }
    }

    @Override
    public void onCancel() {
        // Marking cancelled first makes stopCallback skip submitting whatever the camera reports.
        cancelled = true;
        topBar.setVisibility(VISIBLE);
        cancelEncodeRecording();
    }

    /**
     * Refuses to start while the error dialog is open, while recordingStarted is set without
     * cancelled, during a capture, or when the audio recorder failed to initialise. Otherwise it
     * records if the material is ready or shows a loading hint; the return value tells the
     * countdown view whether recording began.
     */
    @Override
    public boolean onCountDownStart() {
        if (alertDialog != null && alertDialog.isShowing()) {
            return false;
        }
        if (recordingStarted && !cancelled) {
            return false;
        }
        if (recordingInProgress) {
            return false;
        }
        if (audioRecorder != null && !audioRecorder.isInitialized()) {
            return false;
        }
        cancelled = false;
        ((EmojiPanel) InputCoreManager.imeService.softKeyboardView.currentPanel).getPopupController();
        countTimeText.setVisibility(View.VISIBLE);
        if (materialReadyFlag) {
            topBar.setVisibility(View.GONE);
            dismissEffectPopup();
            startEncodeRecording();
        } else {
            ToastUtil.showHintRes(R.string.aremotion_material_loading, false);
        }
        return materialReadyFlag;
    }

    /**
     * Screen y just below this view, panel top plus keyboard top plus measured height; it anchors
     * the effect popup.
     */
    private int getBottomBoardOffset() {
        return InputCoreManager.panelTop + getMeasuredHeight() + InputCoreManager.getKeyboardTopY();
    }

    private int getBottomBoardHeight() {
        EmojiPanel panel = ((EmojiPanel) (InputCoreManager.imeService.softKeyboardView.currentPanel));
        ArMaterialPanel popupController;
        popupController = panel.getPopupController();
        if (popupController != null) {
            return popupController.getMaterialRecycler().getMeasuredHeight() + popupController.getCategoryTabs().getMeasuredHeight();
        }
        return 0;
    }

    /**
     * gestureHintAnimation is created together with gestureHintLayout, so callers check only the
     * layout.
     */
    private void removeGestureHint() {
        containerLayout.removeView(gestureHintLayout);
        gestureHintAnimation.cancelAnimation();
    }


    /**
     * Tap capture for the single-frame image, also reached from onCountDownTouch for type 2; it
     * needs a ready material.
     */
    @Override
    public void onClick() {
        if (materialReadyFlag) {
            topBar.setVisibility(VISIBLE);
            dismissEffectPopup();
            startRecordingForPng();
        } else {
            ToastUtil.showHintRes(R.string.aremotion_material_loading, false);
        }
    }


    /**
     * Touch is accepted only when no encode is pending.
     */
    @Override
    public boolean isEnable() {
        return encodeDone;
    }

    /** 表情拍摄上传*/
    @Override
    public void onEncodeClose(boolean success) {
        // For materials with video encode type, a successful encode uploads the PNG (type 2) or
        // the MP4 and reports success through message 2 even if the upload fails; only uploadToken
        // differs. Other materials pass the encode result straight to message 2.
        if (success && isVideoEncodeType()) {
            if (recordingType == 2) {
                videoEncoder.decodeFile(new File(pngPath), new BitmapDecoder.DecodeCallback() {
                    @Override
                    public void onError(int taskId, String message) {
                        Message msg = uiHandler.obtainMessage(2);
                        msg.obj = true;
                        uiHandler.sendMessage(msg);
                        uploadToken = null;
                    }

                    @Override
                    public void onDecoded(ArUploadResponse sticker) {
                        Message msg = uiHandler.obtainMessage(2);
                        msg.obj = true;
                        uiHandler.sendMessage(msg);
                        uploadToken = sticker.getToken();
                    }
                });
            } else {
                videoEncoder.decodeFile(new File(mp4Path), new BitmapDecoder.DecodeCallback() {
                    @Override
                    public void onError(int taskId, String message) {
                        Message msg = uiHandler.obtainMessage(2);
                        msg.obj = true;
                        uiHandler.sendMessage(msg);
                        uploadToken = null;
                    }

                    @Override
                    public void onDecoded(ArUploadResponse sticker) {
                        Message msg = uiHandler.obtainMessage(2);
                        msg.obj = true;
                        uiHandler.sendMessage(msg);
                        uploadToken = sticker.getToken();
                    }
                });
            }
            videoEncoder.close();
        } else {
            Message msg = uiHandler.obtainMessage(2);
            msg.obj = success;
            uiHandler.sendMessage(msg);
        }
    }


    @Override
    public void onEncodeCancel() {
        // Message 5 restores the chooser and shows the too-short hint when a capture was running;
        // video-type materials also cancel the uploader.
        uiHandler.sendEmptyMessage(5);
        if (isVideoEncodeType()) {
            videoEncoder.cancel();
        }
    }

    @Override
    public void onEncodeInit() {
        // The uploader is opened in mode 0 for type 2 captures and mode 1 otherwise.
        if (isVideoEncodeType()) {
            videoEncoder.init((recordingType == 2) ? 0 : 1);
        }
    }

    @Override
    public void onEncodeFrame(Bitmap bmp) {
        if (isVideoEncodeType()) {
            videoEncoder.handleBitmap(bmp);
        }
    }

    /** 素材选中回调*/
    @Override
    public void onMaterialSelected(ARMaterial material, int state) {
        // A null selection clears everything, releasing the sound player only if it belongs to the
        // current material. State 10010 records a candidate; state 10086 commits it when no
        // capture runs, it matches the candidate and differs from the current material: both
        // players are released, material switches, and message 6 loads it, 200 ms later for
        // LIVE2D.
        if (material == null) {
            if (materialAudio != null && this.material == materialAudio.getMaterial()) {
                materialAudio.release();
                materialAudio = null;
            }
            pendingMaterial = null;
            this.material = null;
            materialReadyFlag = true;
            if (toastPopup != null && toastPopup.isShowing()) {
                toastPopup.dismiss();
            }
            //重置播放状态
            resetState();
        }
        if (10010 == state) {
            pendingMaterial = material;//选中的素材
        }
        //防止拍摄过程中更改模型,以及选择的模型不是当前的素材模型
        if (!recordingInProgress && 10086 == state) {
            //更换模型回调
            if (pendingMaterial == material && this.material != pendingMaterial) {
                //释放表情/音乐
                if (materialAudio != null) {
                    materialAudio.release();
                    materialAudio = null;
                }
                //释放背景音乐
                if (bgMusicPlayer != null) {
                    bgMusicPlayer.release();
                    bgMusicPlayer = null;
                }
                this.material = pendingMaterial;
                materialReadyFlag = true;
                Message msg = uiHandler.obtainMessage(6);
                msg.obj = material;
                //如果为live2D 则延迟200ms 切换
                if (this.material.getType() == ARMaterialType.LIVE2D) {
                    uiHandler.sendMessageDelayed(msg, 200);
                } else {
                    uiHandler.sendMessage(msg);
                }
                StatManager.getInstance().recordValue(
                        50202, this.material == null ? 0 : this.material.getId());
            }
        }
    }

    /** 拍摄按钮触摸回调*/
    public void onCountDownTouch(CountDownImageView currentSelect, MotionEvent event) {

        // Types 0 and 1 record audio, so an uninitialised recorder blocks them: the chooser stays
        // visible and the error dialog opens on ACTION_DOWN.
        boolean needRecordAudio = currentSelect.getRecordType() == 0 || currentSelect.getRecordType() == 1;
        if (needRecordAudio && audioRecorder != null && !audioRecorder.isInitialized()) {
            countDownList.setVisibility(View.VISIBLE);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showErrorDialog(R.string.aremotion_ar_voice_error);
            }
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The first press builds a CountDownView of the chosen type in place of the chooser
            // and reads recordingType from it. countTimeText is placed above it by id 1, and
            // countdownActive stops later presses from rebuilding it until message 5 or the error
            // dialog resets it. Type 2 captures at once.
            if (!countdownActive) {
                rightContainer.removeAllViews();
                countDownView = (CountDownView) LayoutInflater.from(getContext()).inflate(R.layout.item_countdown, rightContainer, false);
                countDownView.setRecordType(currentSelect.getRecordType());
                recordingType = countDownView.getRecordingType();
                countDownView.setDrawable(true);
                countDownView.setCountDownListener(this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(countDownView.getLayoutParams());
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                countDownView.setLayoutParams(params);
                countDownView.setId(1);
                rightContainer.addView(countDownView);
                countDownView.setCountDownListener(this);
                params = new RelativeLayout.LayoutParams(countTimeText.getLayoutParams());
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ABOVE, 1);
                countTimeText.setLayoutParams(params);
                rightContainer.addView(countTimeText);
                countdownActive = true;
                if (currentSelect.getRecordType() == 2) {
                    onClick();
                }
            }
        }
        // Every event, the first down included, is forwarded to the countdown view's current touch
        // listener.
        if (countDownView != null) {
            countDownView.getCurrentListener().onTouch(countDownView, event);
        }
    }

    /**
     * 如果相机正在录制,先调用cancel,停止相机录制
     */
    public void cancelRecordingIfActive() {
        // Setting destroying means the follow-up message 5 shows no too-short hint and late music
        // callbacks do nothing.
        if (arCamera != null && arCamera.isRecording()) {
            destroying = true;
            arCamera.cancelRecording();
        }
    }

    /**
     * Get the rotation angle of the bitmap with defined orientation according to EXIF
     *
     * @param pictureUri 图片路径
     * @return 旋转角度
     */
    public int getExifOrientation(String pictureUri) {
        // Maps the EXIF orientation tag to degrees; a missing tag (-1), any other value, or a file
        // ExifInterface cannot open all give 0.
        int orientation;
        ExifInterface ei;
        try {
            ei = new ExifInterface(pictureUri);
        } catch (IOException e) {
            ei = null;
        }
        if (ei != null) {
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    -1);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
            }
        }
        //ORIENTATION_NORMAL
        return 0;
    }

    /**
     * 根据角度旋转bitmap
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        // Rotates about the centre, and createBitmap sizes the result to the rotated bounds, so 90
        // turns 4000x3000 into 3000x4000. The source is recycled, so callers keep only the
        // returned bitmap; an angle of 0 or a null bitmap returns the input unchanged.
        if (angle == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        Bitmap canvasBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        if (bitmap != null) {
            bitmap.recycle();
        }
        return canvasBitmap;
    }

    private void setTaiheLogoVisibility(int visibility) {
        if (taiheLogo != null) {
            taiheLogo.setVisibility(visibility);
        }
    }

    //索引当前选中的模型是否为视频模型
    private boolean isVideoEncodeType() {
        // True only for a material whose encode type is 1; it gates every call to videoEncoder
        // from the encode callbacks.
        return material != null && material.getEncodeType() == 1;
    }


    @Override
    public void onPreviewStart() {

    }

    @Override
    public void onPreviewStop() {
    }

    /** 主线程消息处理*/
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        // Main-thread dispatcher: 0 and 1 loading popup, 2 capture finished, 3 hide exposure bar,
        // 4 package loaded, 5 capture reset, 6 start loading a material, 7 downloaded material, 8
        // and 9 face-error overlay, 10 and 11 countdown, 12 remove overlay, 13 hide pick hint, 14
        // timer tick, 15 hide hint toast.
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0: {
                    showLoadingPopup();
                    break;
                }
                case 1: {
                    dismissLoadingPopup();
                    break;
                }
                case 2: {
                    // Capture finished: the countdown is re-enabled and stopped. Success hands an
                    // ArConfig to the emoji panel; failure shows a retry dialog that cannot be
                    // cancelled.
                    countDownView.setEnabled(true);
                    stopCountdown();
                    boolean success = (Boolean) msg.obj;
                    if (success) {
                        String gifOrPng = "";
                        // The record type picks the statistic label; type 0 with the default
                        // camera and no picked image records mp4_default_capture.
                        int type = countDownView.getRecordType();
                        if (type == 1) {
                            gifOrPng = "gif";
                        } else if (type == 2) {
                            gifOrPng = "png";
                        } else if (type == 0){
                            gifOrPng = "mp4";
                        }

                        String cameraSource = "";
                        if (arCamera.isDefaultCamera()) {
                            cameraSource = "default";
                        } else {
                            cameraSource = "custom";
                        }
                        String materialSource = "";
                        if (gestureImageView.getVisibility() == VISIBLE) {
                            materialSource = "image";
                        } else {
                            materialSource = "capture";
                        }
                        StatManager.getInstance().recordEvent(
                                50180, gifOrPng + "_" + cameraSource + "_" + materialSource);
                        StatManager.getInstance().recordValue(50187, material == null ? 0 : material.getId());
                        // ArConfig gets the paths and two size pairs for the type: type 1 carries
                        // all animation paths with 300x400 and 228x304, type 2 the 720x960 image,
                        // type 0 the 300x400 MP4; other types pass null.
                        ArConfig conf;
                        switch (type) {
                            case 1:
                                conf = new ArConfig(1, cachePath, animationPath, null,
                                        mp4Path, wavPath, 300, 400, 228, 304,
                                        material == null ? -1 : material.getId(), uploadToken);
                                break;
                            case 2:
                                conf = new ArConfig(2, null, null, pngPath,
                                        null, wavPath, 720, 960, 720, 960,
                                        material == null ? -1 : material.getId(), uploadToken);
                                break;
                            case 0:
                                conf = new ArConfig(0, null, null, null,
                                        mp4Path, wavPath, 300, 400, 300, 400,
                                        material == null ? -1 : material.getId(), uploadToken);
                                break;
                            default:
                                conf = null;
                                break;
                        }
                        KeyboardPanel panel = InputCoreManager.imeService.softKeyboardView.currentPanel;
                        if (arCamera != null) {
                            //删除绘制数据
                            arCamera.setARPackagePath("", null);
                        }
                        // endAr is reached only when the current panel is an EmojiPanel.
                        if (panel instanceof EmojiPanel) {
                            ((EmojiPanel) panel).getPopupController().getPanelManager().endAr(conf);
                        }
                    } else {
                        if (ViewUtils.isAttached(ARMakeView.this)) {
                            if (alertDialog == null || !alertDialog.isShowing()) {
                                alertDialog = new InputAlertDialog(getContext());
                                alertDialog.setMessage(R.string.aremotion_encode_error);
                                alertDialog.setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Confirm restores the chooser in place of the countdown
                                        // view and marks the take cancelled, so onCountDownStart
                                        // accepts a new one.
                                        rightContainer.removeAllViews();
                                        rightContainer.addView(countDownList);
                                        countDownList.setVisibility(View.VISIBLE);
                                        countdownActive = false;
                                        countTimeText.setVisibility(View.GONE);
                                        stopCountdown();
                                        recordingInProgress = false;
                                        cancelled = true;
                                    }
                                });
                                // Without cancel, only the confirm button can reset the capture
                                // UI; the window setup matches showErrorDialog.
                                alertDialog.setCancelable(false);
                                Window window = alertDialog.getWindow();
                                WindowManager.LayoutParams params = window.getAttributes();
                                if (InputCoreManager.romMode == 2) {
                                    params.token = InputCoreManager.imeService.getKeymapViewManager().getKeymapLandscape().getWindowToken();
                                } else {
                                    params.token = InputCoreManager.imeService.getKeymapViewManager().getKeymapPortrait().getWindowToken();
                                }
                                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                                window.setAttributes(params);
                            }
                            if (!alertDialog.isShowing()) {
                                alertDialog.show();
                            }
                        }
                        // On failure, a camera recording still running is stopped.
                        if (arCamera.isRecording()) {
                            arCamera.stopRecording();
                        }
                    }
                    // Reached on both success and failure, so onCountDownStart accepts a new take
                    // afterwards.
                    recordingInProgress = false;
                    break;
                }
                case 3: {
                    showExposureBar(false);
                    break;
                }
                case 4: {
                    dismissLoadingPopup();
                    if (exposureSeekBar != null) {
                        // The seek bar's current exposure is applied again after the load;
                        // progress 50 sends 0.5.
                        float exposure = exposureSeekBar.getProgress() / 100.0F;
                        arCamera.setExposureCompensation(exposure);
                    }
                    ARMaterial material = (ARMaterial) msg.obj;
                    // Results for a material that is no longer current are ignored; only the
                    // loading popup is closed for them.
                    if (ARMakeView.this.material == material) {
                        // The logo view is shown only when the material has a watermark path.
                        if (ARMaterialManager.getWatermarkPath(ARMakeView.this.material) != null) {
                            setTaiheLogoVisibility(View.VISIBLE);
                        } else {
                            setTaiheLogoVisibility(View.GONE);
                        }
                        //预缓存
                        List<Integer> prefetchList = material.getRelatedIds();
                        if (!ArrayUtils.isEmpty(prefetchList)) {
                            MaterialCache.getInstance().prefetch(prefetchList);
                        }
                        if (materialAudio != null) {
                            materialAudio.release();
                        }
                         // The new sound player starts with the current mute state; needFaceCheck
                         // makes the next camera frame re-evaluate the face overlay for this
                         // material.
                         materialAudio = new EmotionSoundPlayer(material,
                                 isMusicMuted()); //音频播放类
                        needFaceCheck = true;
                        materialReadyFlag = true;
                        //轻提示
                        if (!TextUtils.isEmpty(material.getHint()) && ViewUtils.isAttached(ARMakeView.this)) {
                            if (toastText == null) {
                                toastText = new TextView(InputCoreManager.getApplication());
                                toastText.setTextColor(getResources().getColor(R.color.aremotion_toast_color));
                                toastText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                            }
                            toastText.setText(material.getHint());
                            if (toastPopup == null) {
                                toastPopup = new PopupWindow(toastText, ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                            }
                            toastTextWidth = (int) toastText.getPaint().measureText(material.getHint());
                            toastPopup.showAtLocation(ARMakeView.this, Gravity.NO_GRAVITY,
                                    arEmotionView.getLeft() + (arEmotionView.getWidth() - toastTextWidth) / 2,
                                    InputCoreManager.panelTop + InputCoreManager.getKeyboardTopY() + cameraHeight / 2);
                            uiHandler.sendEmptyMessageDelayed(15, 3500);
                        }
                        //首次使用普通素材时提示选择图片
                        Preferences prefs = PrefsHolder.prefs;
                        // The pick-image hint shows for NORMAL materials while key 105 is false,
                        // next to the pick icon inside the centred preview; it sets the key, nulls
                        // itself on dismiss, and message 13 hides it after 5 s.
                        if (material.getType() == ARMaterialType.NORMAL && !prefs.getBoolean(105, false)
                                && ViewUtils.isAttached(ARMakeView.this)) {
                            RelativeLayout pickImageHintLayout = (RelativeLayout) LayoutInflater.from(getContext())
                                    .inflate(R.layout.aremotion_pick_image_hint_popupwindow, null);
                            pickImageHintPopup = new PopupWindow(pickImageHintLayout,
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            pickImageHintPopup.setClippingEnabled(false);
                            int[] loc = new int[2];
                            pickImageIcon.getLocationOnScreen(loc);
                            pickImageHintPopup.showAtLocation(ARMakeView.this, Gravity.NO_GRAVITY,
                                    (screenWidth - cameraHeight * 3 / 4) / 2 + pickImageIcon.getWidth() / 2,
                                    InputCoreManager.panelTop + InputCoreManager.getKeyboardTopY() + pickImageIcon.getHeight());
                            prefs.putBooleanAt(105, true);
                            prefs.apply();
                            pickImageHintPopup.setOutsideTouchable(true);
                            pickImageHintPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    pickImageHintPopup = null;
                                }
                            });
                            uiHandler.sendEmptyMessageDelayed(13, 5000);
                        }
                        //获取素材背景图片,以及宽高
                        String background = ARMaterialManager.getTextPicPath(material, 0);
                        if (!TextUtils.isEmpty(background)) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            // Only bounds are decoded, to size the view to the image's pixels; the
                            // loader then draws it with CENTER_INSIDE.
                            BitmapFactory.decodeFile(background, options);
                            //判断素材显示是在上、下角
                            float padding = displayMetrics.density / 3;
                            ImageOptions requestOptions = imageRequestBuilder.cacheKey(String.valueOf(material.getVersion()))
                                    .scaleType(ImageView.ScaleType.CENTER_INSIDE).build();
                            // Position 1 draws at the bottom, scaled about its bottom centre, and
                            // 2 at the top, scaled about its top centre; other values leave both
                            // images empty.
                            switch (material.getDecorationPosition()) {
                                case 1:
                                    topImage.setImageDrawable(null);
                                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) bottomImage.getLayoutParams();
                                    params2.width = options.outWidth;
                                    params2.height = options.outHeight;
                                    bottomImage.setLayoutParams(params2);
                                    //添加IMAGE LOADER 图片缓存能力
                                    ImageLoader.with(getContext()).load(Scheme.FILE.wrap(background)).apply(
                                            requestOptions).into(bottomImage);
                                    // Scaling is posted so it runs after layout, when getWidth and
                                    // getHeight give the new size for the pivot.
                                    bottomImage.post(() -> scaleBottomImage(padding));
                                    break;

                                case 2:
                                    bottomImage.setImageDrawable(null);
                                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) topImage.getLayoutParams();
                                    params1.width = options.outWidth;
                                    params1.height = options.outHeight;
                                    topImage.setLayoutParams(params1);
                                    //IMAGE LOADER 图片缓存能力
                                    ImageLoader.with(getContext()).load(Scheme.FILE.wrap(background)).apply(requestOptions)
                                            .into(topImage);
                                    topImage.post(() -> scaleTopImage(padding));
                                    break;

                                default:
                                    break;
                            }
                        } else {
                            bottomImage.setImageDrawable(null);
                            topImage.setImageDrawable(null);
                        }
                        //释放上一个背景音乐
                        if (bgMusicPlayer != null) {
                            bgMusicPlayer.release();
                            bgMusicPlayer = null;
                        }

                        // The voice path resolves asynchronously; the posted runnable creates a
                        // player only if the material is still current, the path is non-empty and
                        // the view is not being destroyed.
                        ARMaterialManager.resolveVoicePath(material, new MaterialCallback() {
                            @Override
                            public void onMaterialSelected(ARMaterial material, String path) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ARMakeView.this.material != material) return;
                                        if (TextUtils.isEmpty(path)) return;
                                        if (destroying) return;
                                        bgMusicPlayer = new MediaPlayer();
                                        try {
                                            bgMusicPlayer.setDataSource(path);
                                            bgMusicPlayer.setLooping(false);
                                            bgMusicPlayer.prepare();
                                            // Looping is done by hand, since setLooping is false:
                                            // each completion records a cache usage for a cached
                                            // file and restarts from 0.
                                            bgMusicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer p2) {
                                                    if (MaterialCache.getInstance().isInCacheDir(path)) {
                                                        int id = MaterialCache.parseFileId(path);
                                                        if (id > 0) {
                                                            MaterialCache.getInstance().recordUsage(id);
                                                        }
                                                    }
                                                    p2.seekTo(0);
                                                    p2.start();
                                                }
                                            });
                                            // Starts only when unmuted; updateMusicState starts it
                                            // later if the user unmutes.
                                            if (!PrefsHolder.prefs.getBoolean(116, false)) {
                                                bgMusicPlayer.start();
                                                if (MaterialCache.getInstance().isInCacheDir(path)) {
                                                    int id = MaterialCache.parseFileId(path);
                                                    if (id > 0) {
                                                        MaterialCache.getInstance().recordUsage(id);
                                                    }
                                                }
                                            }
                                        } catch (IOException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
                    }
                    break;
                }
                case 5: {
                    // Capture reset: the chooser returns to rightContainer, the timer hides and
                    // the countdown stops; the too-short hint appears only for a capture in
                    // progress and not during tear-down.
                    rightContainer.removeAllViews();
                    rightContainer.addView(countDownList);
                    countDownList.setVisibility(View.VISIBLE);
                    countdownActive = false;
                    countTimeText.setVisibility(View.GONE);
                    stopCountdown();
                    if (recordingInProgress && !destroying) {
                        ToastUtil.showHintRes(R.string.aremotion_record_too_short, false);
                    }
                    recordingInProgress = false;
                    break;
                }
                case 6: {
                    // Starts loading the material in obj: hint, decorations and toast are cleared
                    // and the loading popup shows. For the current material, the renderer and
                    // buttons change and packageLoaded stays false until the loader's callback
                    // posts message 4.
                    if (gestureHintLayout != null) {
                        removeGestureHint();
                    }
                    topImage.setImageDrawable(null);
                    bottomImage.setImageDrawable(null);
                    showLoadingPopup();
                    ARMaterial material = (ARMaterial) msg.obj;
                    if (ARMakeView.this.material != material) {
                        break;
                    }
                    switchRenderTypeFor(material);
                    updateButtons(material);
                    packageLoaded = false;
                    if (toastPopup != null && toastPopup.isShowing()) {
                        toastPopup.dismiss();
                    }
                    if (arPackageLoader != null) {
                        arPackageLoader.setARPackagePath(ARMaterialManager.getPackageDir(material),
                                new SetPackageCallback() {
                                    @Override
                                    public void onSettingCallback() {
                                        ARApi.log("[UI] load package success");
                                        packageLoaded = true;
                                        Message msg = uiHandler.obtainMessage(4);
                                        msg.obj = material;
                                        uiHandler.sendMessage(msg);
                                    }
                                });
                    }
                    break;
                }
                case 7: {
                    // Clears the material's downloading flag; for the current material, arg1 0
                    // loads its package as message 6 does, and any other arg1 only marks it ready.
                    ARMaterial material = (ARMaterial) msg.obj;
                    material.setDownloading(false);
                    if (ARMakeView.this.material == material) {
                        int userdata = msg.arg1;
                        if (userdata == 0) {
                            showLoadingPopup();
                            switchRenderTypeFor(material);
                            updateButtons(material);
                            if (toastPopup != null && toastPopup.isShowing()) {
                                toastPopup.dismiss();
                            }
                            packageLoaded = false;
                            if (arPackageLoader != null) {
                                //加载素材包数据(视频或者live2d)
                                arPackageLoader.setARPackagePath(ARMaterialManager.getPackageDir(ARMakeView.this.material),
                                        new SetPackageCallback() {
                                            @Override
                                            public void onSettingCallback() {
                                                packageLoaded = true;
                                                Message msg = uiHandler.obtainMessage(4);
                                                msg.obj = material;
                                                uiHandler.sendMessage(msg);
                                            }
                                        });
                            }
                        } else {
                            materialReadyFlag = true;
                        }
                    }
                    break;
                }
                case 8: {
                    // The face-error overlay appears only with a ready material, no loading popup
                    // and no capture, and never over the gesture hint; in any other state, message
                    // 8 removes it. It is built once and sized to the 3:4 preview.
                    if (ARMakeView.this.material != null
                            && materialReadyFlag
                            && !loadingPopup.isShowing()
                            && !recordingInProgress) {
                        if (faceErrorLayout == null) {
                            faceErrorLayout = new RelativeLayout(getContext());
                            ImageView imageView = new ImageView(getContext());
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup
                                    .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            imageView.setImageResource(R.drawable.aremotion_face_detect_error);
                            faceErrorLayout.addView(imageView, layoutParams);
                        }
                        if (faceErrorLayout.getParent() == null &&
                                (gestureHintLayout == null || gestureHintLayout.getParent() == null)) {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                    InputCoreManager.previewWidth, InputCoreManager.previewWidth * 4 / 3);
                            containerLayout.addView(faceErrorLayout, layoutParams);
                        }
                    } else {
                        if (faceErrorLayout != null && faceErrorLayout.getParent() == containerLayout) {
                            containerLayout.removeView(faceErrorLayout);
                        }
                    }
                    break;
                }
                case 9: {
                    // Face found again: remove the overlay if it is attached to the container.
                    if (faceErrorLayout != null && faceErrorLayout.getParent() == containerLayout) {
                        containerLayout.removeView(faceErrorLayout);
                    }
                    break;
                }
                case 10: {
                    startCountdown();
                    break;
                }
                case 11: {
                    stopCountdown();
                    break;
                }
                case 12: {
                    if (faceErrorLayout != null && faceErrorLayout.getParent() == containerLayout) {
                        containerLayout.removeView(faceErrorLayout);
                    }
                    break;
                }
                case 13: {
                    if (ViewUtils.isAttached(ARMakeView.this) && pickImageHintPopup != null && pickImageHintPopup.isShowing()) {
                        pickImageHintPopup.dismiss();
                    }
                    break;
                }
                case 14: {
                    // Remaining seconds are 5 (record type 1) or 10 minus whole elapsed seconds,
                    // floored at 0: 3400 ms into a 10 s take shows 00:07. The dot swaps colour
                    // only when the shown second changes, so frames within one second keep one
                    // colour.
                    if (countTimeText != null) {
                        long now = System.currentTimeMillis();
                        long deltaSec = (now - countdownStartTime) / 1000;
                        long show;
                        if (1 == countDownView.getRecordType()) {
                            show = 5 - deltaSec;
                        } else {
                            show = 10 - deltaSec;
                        }
                        show = show >= 0 ? show : 0;
                        String time = String.format("00:%02d", show);
                        countTimeText.setText(time);
                        if (lastCountdownSecond != show) {
                            // 更新圆点颜色
                            countTimeText.getCompoundDrawables();
                            if (redPointToggle) {
                                countTimeText.setCompoundDrawablesWithIntrinsicBounds(ARMakeView.this.getContext().
                                        getResources().getDrawable(R.drawable.ar_count_time_red_point), null, null, null);
                            } else {
                                countTimeText.setCompoundDrawablesWithIntrinsicBounds(ARMakeView.this.getContext().
                                        getResources().getDrawable(R.drawable.ar_count_time_white_point), null, null, null);
                            }
                            lastCountdownSecond = show;
                            redPointToggle = !redPointToggle;
                        }
                    }
                    break;
                }
                case 15: {
                    // Scheduled 3.5 s after the hint toast appears in message 4.
                    if (toastPopup != null && toastPopup.isShowing()) {
                        toastPopup.dismiss();
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // A pivot at the bottom centre keeps the image on the preview's bottom edge while it is
        // scaled.
        private void scaleBottomImage(final float padding) {
            bottomImage.setPivotX(bottomImage.getWidth() / 2);
            bottomImage.setPivotY(bottomImage.getHeight());
            bottomImage.setScaleX(padding);
            bottomImage.setScaleY(padding);
        }

        // A pivot at the top centre keeps the image on the preview's top edge while it is scaled.
        private void scaleTopImage(final float padding) {
            topImage.setPivotX(topImage.getWidth() / 2);
            topImage.setPivotY(0);
            topImage.setScaleX(padding);
            topImage.setScaleY(padding);
        }
    };

    /**
     * Holder for the decoration images; setupPreviewLayers adds it at the bottom of
     * containerLayout.
     */
    private RelativeLayout previewLayout;
    /**
     * Measured width of the current hint text, reused by globalLayoutListener to keep the toast
     * centred.
     */
    private int toastTextWidth;
    /**
     * Time of the last received frame, the base for the next frame's duration.
     */
    private long recordStartTime;
    /**
     * True from startEncodeRecording until the first frame arrives; onStop uses it to treat an
     * empty take as a cancel.
     */
    private boolean firstFrame;

    /**
     * On every layout pass, re-anchors the open effect popup, hint toast, loading popup and image
     * picker, since their positions are absolute and follow the panel position and this view's
     * height.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (effectPopup != null && effectPopup.isShowing()) {
                effectPopup.update(0, getBottomBoardOffset(), InputCoreManager.screenWidth, (int) (InputCoreManager.getDpScale() * 118));
            }
            if (toastPopup != null && toastPopup.isShowing()) {
                toastPopup.update(arEmotionView.getLeft() + (arEmotionView.getWidth() - toastTextWidth) / 2,
                        InputCoreManager.panelTop + InputCoreManager.getKeyboardTopY() + cameraHeight / 2, toastPopup.getWidth(), toastPopup.getHeight());
            }
            if (loadingPopup != null && loadingPopup.isShowing()) {
                loadingPopup.update(InputCoreManager.panelLeft + (InputCoreManager.screenWidth - cameraHeight * 3 / 4) / 2,
                        InputCoreManager.getKeyboardTopY() + InputCoreManager.panelTop, cameraHeight * 3 / 4, cameraHeight);
            }
            if (materialSelectDialog != null && materialSelectDialog.isShowing()) {
                materialSelectDialog.update();
            }

        }
    };

}
