/*
 * Shows a recorded AR result (a PNG, a looping MP4 on a TextureView, or an animated GIF), lets the
 * user place one caption object on a TurboRecordView overlay, and saves or shares the composited
 * file. Share buttons call recordAndShare, which shows a loading popup and asks the overlay for a
 * bitmap; ArRecordCallback and ArRecordEncodeTask build the file on a worker thread and post the
 * result to handler on the main looper. The handler registers it as a keyboard emoji once, then
 * runs the chosen action. lastShare caches the result until resetEditState drops it after an edit
 * or a sound toggle.
 */
package com.baidu.input;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.AcsManager;
import com.baidu.ActivityLauncher;
import com.baidu.AnimatedDrawable;
import com.baidu.AppUsageTracker;
import com.baidu.ARMaterialManager;
import com.baidu.EmojiInfo;
import com.baidu.EmojiManager;
import com.baidu.BaseFileUtils;
import com.baidu.ImageLoader;
import com.baidu.ImageOptions;
import com.baidu.InputCoreManager;
import com.baidu.ImmersiveUtils;
import com.baidu.PathManager;
import com.baidu.PrefsHolder;
import com.baidu.ShareHelper;
import com.baidu.StatManager;
import com.baidu.StatisticsManager;
import com.baidu.StreamUtils;
import com.baidu.ToastUtil;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.emojis.material.ARMaterial;
import com.baidu.input.emojis.material.ARMaterialText;
import com.baidu.input.ime.aremotion.turboimageview.ImageObject;
import com.baidu.input.ime.aremotion.turboimageview.MultiTouchObject;
import com.baidu.input.ime.aremotion.turboimageview.TextObject;
import com.baidu.input.ime.aremotion.turboimageview.TurboRecordView;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input_heisha.R;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

public class ImeARPreviewActivity extends ImeHomeFinishActivity implements TextureView.SurfaceTextureListener {

    /**
     * Maximum number of characters customEditText accepts, enforced by an
     * InputFilter.LengthFilter.
     */
    private static final int MSG_EDITTEXT_ATMOST_LENGTH = 7;
    /**
     * Handler message codes. ArRecordEncodeTask sends 0 and 1 as plain literals, so
     * MSG_STORING_FINISH and MSG_GIF_CREATE_ERROR must keep these values.
     */
    private static final int MSG_STORING_FINISH = 0;
    private static final int MSG_GIF_CREATE_ERROR = 1;
    /**
     * MSG_SHARE_FINISH only dismisses the loading popup; MSG_FINISH closes the activity with the
     * same result the close button sets.
     */
    private static final int MSG_SHARE_FINISH = 2;
    private static final int MSG_FINISH = 3;

    //录制结果分享/保存方式
    private static final int ACTION_GALLERY = 0;
    /**
     * Action codes travel in Message.arg1 from ArRecordCallback through the worker back to the
     * handler, which branches on them after the file is stored.
     */
    private static final int ACTION_KEYBOARD = 1;
    private static final int ACTION_WEIXIN = 2;
    private static final int ACTION_QQ = 3;
    private static final int ACTION_WEIXIN_TIMELINE = 4;

    //上级页面传递过来的录制类型
    static final int RECORD_TYPE_MP4 = 0;
    /**
     * Read from the record_type extra, GIF when absent; ArRecordEncodeTask, loadPreview and the
     * handler each switch on it to pick the file format and the share fields.
     */
    static final int RECORD_TYPE_GIF = 1;
    static final int RECORD_TYPE_IMAGE = 2;

    /**
     * Fallback output size when the image_width or image_height extra is absent; saveShareImages
     * also scales its small preview to this same 225 x 300.
     */
    private static final int DEFAULT_IMAGE_WIDTH = 225;
    private static final int DEFAULT_IMAGE_HEIGHT = 300;

    /**
     * Passed to TurboRecordView as caption alignment; 48 and 80 are the values of Gravity.TOP and
     * Gravity.BOTTOM.
     */
    private static final int TEXT_ALIGN_TOP = 48;
    private static final int TEXT_ALIGN_BOTTOM = 80;

    //未选择任何文字
    private static final int NO_SELECTION = -2;
    //选择了自定义输入的文字
    private static final int CUSTOM_SELECTION = -1;

    /**
     * Milliseconds between showing the custom edit popup and toggling the soft keyboard, so the
     * popup window exists first.
     */
    private static final long EDITTEXT_DELAY = 100;
    /**
     * Every panel slide (edit bars, text panel, share panel) lasts this many milliseconds.
     */
    private static final long TOP_BOTTOM_ANI_DURATION = 200;
    private static final long SHARE_ANI_DURATION = TOP_BOTTOM_ANI_DURATION;
    private static final long EDIT_ANI_DURATION = TOP_BOTTOM_ANI_DURATION;

    /**
     * Result code set with a finish=true extra by both the close button and MSG_FINISH.
     */
    private static final int REQUEST_OK = 0;

    /**
     * Title bar height in dp; editTopPanel slides down by exactly this amount in edit mode while
     * titleBar is hidden.
     */
    private static final int TITLE_BAR_HEIGHT = 48;

    /**
     * Statistics ids: edit clicks, custom-text confirmations, the share target name and the
     * material id, logged as 0 without a material.
     */
    private static final int STAT_EDIT_CLICK = 774;
    private static final int STAT_CUSTOM_EDIT_OK = 766;
    private static final int STAT_AR_SHARE = 50181;
    private static final int STAT_AR_SHARE_MATERIAL = 50188;

    /**
     * Preference key stored once the first gallery-save notice is dismissed; markGalleryShareDone
     * skips the notice afterwards.
     */
    private static final int PREF_GALLERY_NOTICED = 112;

    /**
     * Emoji type codes given to EmojiInfo.setType; GIF_TYPE is also the fallback for an unknown
     * recordType.
     */
    static final int IMAGE_TYPE = 222; //图片类型
    static final int GIF_TYPE = 111; //gif标识
    static final int MP4_TYPE = 333; //mp4标识

    private TurboRecordView recordView;//编辑区：包括编辑容器以及编辑控件（如文字、图片位置调节）
    private TextureView videoView;//视频播放
    private ImageView backButton;
    private ImageView closeButton;
    private LinearLayout sharePanel;//分享区
    private TextView keyboardShareView;
    private TextView weixinShareView;
    private TextView qqShareView;
    private TextView weixinFriendView;
    private ImeTextView oneKeyShareView;
    private ImeTextView galleryShareView;
    private TextView editButton;
    private LinearLayout editBottomPanel;//文字选择区
    private RelativeLayout editTopPanel;//编辑条
    /**
     * Four parallel slot arrays: slot i shows textOptions entry i and editItemSelected[i] marks it
     * as chosen. The loops over them assume exactly four slots.
     */
    private RelativeLayout[] editItemLayouts;
    private TextView[] editItemTexts;
    private ImageView[] editItemSelected;
    private TextView customEditButton;
    private ImageView previewImage;

    private RelativeLayout titleBar;
    private RelativeLayout container;

    private RelativeLayout loadingContainer;
    private ProgressBar loadingBar;
    private PopupWindow loadingPopup;

    private PopupWindow customEditPopup;
    private EditText customEditText;

    private PopupWindow galleryNoticePopup;

    private TextView editButton2;
    private TextView voiceSwitchView;
    private LinearLayout twoButtonLayout;

    /**
     * -1 means not computed yet; getStatusBarHeight fills it on first use and returns the cached
     * value afterwards.
     */
    private int mStatusBarHeight = -1;

    private ARMaterialManager materialManager;

    /**
     * The material's texts when a material was found, otherwise the default texts from
     * ARMaterialManager; only the first four get a slot.
     */
    private List<ARMaterialText> textOptions;
    private ARMaterialText selectedText;
    //最后点击的有效标识（textview以及自定义输入框）
    private int selectedIndex = NO_SELECTION;
    //最后点击item前的有效标识
    private int lastSelectedIndex = NO_SELECTION;
    /**
     * Made with the TextObject or ImageObject copy constructor when edit mode opens, so changes
     * made while editing leave it untouched; null when the overlay was empty.
     */
    private MultiTouchObject backupObject;//当前编辑框内object备份，用于取消编辑或下一次还原操作
    //当前编辑框内最后被点击的object（包括文字和图片目前只支持一个图层）
    private MultiTouchObject currentObject;

    /**
     * Read by encodeMp4 when the video is built, which is why toggling it also calls
     * resetEditState to force a new encode.
     */
    boolean voiceOn = true;
    private boolean gallerySaved;//是否保存成功
    private boolean keyboardShared;//是否分享到键盘

    /**
     * Raw frame stream that ArRecordEncodeTask reads to build GIFs.
     */
    String cachePath;
    /**
     * Recorded video played in videoView and fed to the MP4 encoder as its source.
     */
    String mp4Path;
    /**
     * Only used for the animated preview; the shared GIF is re-encoded from cachePath.
     */
    private String gifPath;
    /**
     * Background picture for the image type, shown as the preview and drawn under the overlay by
     * saveShareImages.
     */
    private String pngPath;
    DisplayMetrics displayMetrics;//屏幕参数信息
    int recordType;
    /**
     * Output size for every composed frame and image and for watermark placement.
     */
    int imageWidth;
    int imageHeight;

    /**
     * Null when no positive material_id was passed or the lookup found nothing; the code then uses
     * default texts, top alignment and no watermark poster.
     */
    ARMaterial material;

    /**
     * Created when videoView's surface becomes available and released and nulled when it is
     * destroyed; only the MP4 type installs that surface listener.
     */
    private MediaPlayer player;

    private ImageOptions imageOptions;//录制结果预览图（png）显示配置

    /**
     * Written on worker threads by ArRecordEncodeTask and saveShareImages and read there and on
     * the main thread; while non-null, the next share reuses these files.
     */
    PreviewData lastShare;//最后一次录制结果

    /**
     * Bound to the main looper so results posted from worker threads are handled on the UI thread,
     * where views may be touched.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STORING_FINISH: {
                    // Description and caption come from the current selection. Example: a material
                    // with desc D and custom text hi give description hi|D and text hi; with no
                    // material and no selection both are null.
                    PreviewData data = (PreviewData) msg.obj;
                    //表情描述及文字
                    String description;
                    String text;
                    if (material == null) {
                        if (selectedIndex == NO_SELECTION) {
                            description = null;
                            text = null;
                        } else if (selectedIndex == CUSTOM_SELECTION) {
                            description = customEditText.getText().toString();
                            text = description;
                        } else {
                            // Without a material textOptions already holds these default texts, so
                            // selectedIndex indexes the same list here.
                            description = materialManager.loadMaterialTexts(ImeARPreviewActivity.this)
                                    .get(selectedIndex).getContent();
                            text = description;
                        }
                    } else if (selectedIndex == NO_SELECTION) {
                        description = material.getDesc();
                        text = null;
                    } else if (selectedIndex == CUSTOM_SELECTION) {
                        description = customEditText.getText().toString() + "|" + material.getDesc();
                        text = customEditText.getText().toString();
                    } else {
                        description = material.getTexts().get(selectedIndex).getContent() + "|"
                                + material.getDesc();
                        text = material.getTexts().get(selectedIndex).getContent();
                    }
                    // Starts as GIF_TYPE, which also covers unknown record types; MP4 and image
                    // override it.
                    int type = GIF_TYPE;
                    String suffix;
                    switch (recordType) {
                        case RECORD_TYPE_MP4:
                            suffix = ".mp4";
                            type = MP4_TYPE;
                            break;
                        case RECORD_TYPE_GIF:
                            suffix = ".gif";
                            break;
                        case RECORD_TYPE_IMAGE:
                            suffix = ".png";
                            type = IMAGE_TYPE;
                            break;
                        default:
                            suffix = ".gif";
                            break;
                    }
                    EmojiInfo.Builder emojiBuilder = new EmojiInfo.Builder();
                    emojiBuilder.setFileName(data.baseName + suffix).setPath(data.mediaPath)
                            .setPreviewPath(data.imagePath).setDescription(description).setText(text)
                            .setLocal(true).setType(type).setWidth(imageWidth).setHeight(imageHeight);
                    // Runs for every stored result whatever the action, so a gallery save or a
                    // share also puts the result in the keyboard; addEmoji runs once per result
                    // because only resetEditState clears keyboardShared.
                    markKeyboardShareDone();
                    if (!keyboardShared) {//添加到键盘表情
                        EmojiManager.getInstance(ImeARPreviewActivity.this).addEmoji(emojiBuilder.build(), null);
                        keyboardShared = true;
                    }
                    switch (msg.arg1) {
                        case ACTION_GALLERY: {
                            dismissLoadingPopup();
                            // The toast sits 58dp from the top minus the status bar height.
                            // Example: density 3 and a 72 px status bar give 174 - 72 = 102 px.
                            ToastUtil.Config.Builder toastBuilder = ToastUtil.Config.with(ImeARPreviewActivity.this)
                                    .setMode(0).setGravity(Gravity.TOP).setXOffset(0)
                                    .setYOffset((int) (displayMetrics.density * 58 - getStatusBarHeight()));
                            // Export only happens on the first save of this result; later clicks
                            // just repeat the toast.
                            if (!gallerySaved) {
                                EmojiManager.getInstance(ImeARPreviewActivity.this).exportToGallery(data.baseName + suffix);
                                ToastUtil.show(toastBuilder.setText(getString(R.string.arpreview_downloading_finish))
                                        .build(), 0);
                                gallerySaved = true;
                                markGalleryShareDone();
                                break;
                            }
                            ToastUtil.show(toastBuilder.setText(getString(R.string.arpreview_downloading_finish))
                                    .build(), 0);
                            break;
                        }
                        case ACTION_KEYBOARD: {
                            // The toast sits 175dp above the bottom, corrected by the gap between
                            // the real display height and InputCoreManager.screenHeight. Example:
                            // density 2, real height 2340, screenHeight 2200 gives 350 - 2340 +
                            // 2200 = 210 px.
                            ToastUtil.Config.Builder toastBuilder = ToastUtil.Config.with(ImeARPreviewActivity.this)
                                    .setMode(0).setGravity(Gravity.BOTTOM).setXOffset(0)
                                    .setYOffset((int) (displayMetrics.density * 175)
                                            - getRealScreenHeight() + InputCoreManager.screenHeight)
                                    .setText(getString(R.string.arpreview_save_keyboard_finish));
                            dismissLoadingPopup();
                            ToastUtil.show(toastBuilder.build(), 0);
                            break;
                        }
                        // A one-key target of 1 is reset here when logged in. The loading popup
                        // stays until shareAsync reports back: MSG_FINISH closes the activity when
                        // logged in, otherwise MSG_SHARE_FINISH only dismisses the popup.
                        case ACTION_WEIXIN:
                            if (isLoggedIn() && AppUsageTracker.getShareTarget() == 1) {
                                AppUsageTracker.resetShareTarget();
                            }
                            if (!isFinishing()) {
                                ShareInfo info = new ShareInfo();
                                // MP4 shares the video and GIF the animation; the image type sends
                                // the small preview as thumbnail plus the full PNG.
                                switch (recordType) {
                                    case RECORD_TYPE_MP4:
                                        info.setVideoPath(data.mediaPath);
                                        break;
                                    case RECORD_TYPE_GIF:
                                        info.setGifPath(data.mediaPath);
                                        break;
                                    case RECORD_TYPE_IMAGE:
                                        info.setThumbPath(data.imagePath);
                                        info.setImagePath(data.mediaPath);
                                        break;
                                    default:
                                        break;
                                }
                                final String emojiName = data.baseName + suffix;
                                ShareHelper.shareAsync(ImeARPreviewActivity.this, info, new ShareHelper.ShareCallback() {
                                    @Override
                                    public void onResult(boolean success, String result) {
                                        // A non-empty result is stored on the emoji, keyed by its
                                        // file name, even when success is false.
                                        if (!TextUtils.isEmpty(result)) {
                                            EmojiManager.getInstance(ImeARPreviewActivity.this)
                                                    .updateEmojiField(emojiName, result);
                                        }
                                        if (!success) {
                                            ToastUtil.show(ImeARPreviewActivity.this,
                                                    getString(R.string.arpreview_share_fail), 0);
                                        }
                                        if (isLoggedIn()) {
                                            handler.sendEmptyMessage(MSG_FINISH);
                                            return;
                                        }
                                        handler.sendEmptyMessage(MSG_SHARE_FINISH);
                                    }
                                });
                                break;
                            }
                            // While the activity is finishing no share starts, so only the popup
                            // is dismissed.
                            dismissLoadingPopup();
                            break;
                        // Same bookkeeping for a one-key target of 2. shareDirect gives no
                        // callback, so the popup is dismissed before sharing.
                        case ACTION_QQ:
                            if (isLoggedIn() && AppUsageTracker.getShareTarget() == 2) {
                                AppUsageTracker.resetShareTarget();
                            }
                            dismissLoadingPopup();
                            if (!isFinishing()) {
                                ShareInfo info = new ShareInfo();
                                switch (recordType) {
                                    case RECORD_TYPE_MP4:
                                        info.setVideoPath(data.mediaPath);
                                        break;
                                    case RECORD_TYPE_GIF:
                                        info.setGifPath(data.mediaPath);
                                        break;
                                    case RECORD_TYPE_IMAGE:
                                        info.setThumbPath(data.imagePath);
                                        info.setImagePath(data.mediaPath);
                                        break;
                                    default:
                                        break;
                                }
                                ShareHelper.shareDirect(ImeARPreviewActivity.this, info);
                            }
                            break;
                        // Prefers extraPath, the watermark poster saveShareImages writes, over the
                        // plain media file; only the image type sets extraPath, and
                        // initShareButtons makes this button visible only for that type.
                        case ACTION_WEIXIN_TIMELINE:
                            if (!isFinishing()) {
                                ShareInfo info = new ShareInfo();
                                info.setThumbPath(data.imagePath);
                                if (TextUtils.isEmpty(data.extraPath)) {
                                    info.setImagePath(data.mediaPath);
                                } else {
                                    info.setImagePath(data.extraPath);
                                }
                                ShareHelper.shareTextAsync(info, new ShareHelper.ShareCallback() {
                                    @Override
                                    public void onResult(boolean success, String result) {
                                        if (!success) {
                                            ToastUtil.show(ImeARPreviewActivity.this,
                                                    getString(R.string.arpreview_share_fail), 0);
                                        }
                                        handler.sendEmptyMessage(MSG_SHARE_FINISH);
                                    }
                                });
                                break;
                            }
                            dismissLoadingPopup();
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // A failed GIF encode has already cleared lastShare and a failed MP4 never set it,
                // so the next click encodes again; only the popup goes here.
                case MSG_GIF_CREATE_ERROR:
                    dismissLoadingPopup();
                    break;
                case MSG_SHARE_FINISH:
                    dismissLoadingPopup();
                    break;
                case MSG_FINISH: {
                    Intent intent = new Intent();
                    intent.putExtra("finish", true);
                    setResult(REQUEST_OK, intent);
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arpreview);

        // Its density drives every dp-to-pixel conversion below, and heightPixels is the fallback
        // in getRealScreenHeight.
        displayMetrics = getResources().getDisplayMetrics();
        imageOptions = new ImageOptions.ImageOptionsBuilder()
                .setScaleType(ImageView.ScaleType.FIT_XY).build();//录制结果预览图（png）显示配置

        materialManager = ARMaterialManager.create();//创建基础模块

        Intent intent = getIntent();
        recordType = intent.getIntExtra("record_type", RECORD_TYPE_GIF);//上级页面传递过来的分享类型
        cachePath = intent.getStringExtra("cache_path");//获取上级页面的Gif临时路径
        gifPath = intent.getStringExtra("gif_path");//gif存储路径
        pngPath = intent.getStringExtra("png_path");
        mp4Path = intent.getStringExtra("mp4_path");
        imageWidth = intent.getIntExtra("image_width", DEFAULT_IMAGE_WIDTH);//图片宽度
        imageHeight = intent.getIntExtra("image_height", DEFAULT_IMAGE_HEIGHT);//图片高度
        // Only positive ids are looked up. An unknown id leaves material null but still loads the
        // default texts, so the screen behaves as if no material was given.
        int materialId = intent.getIntExtra("material_id", -1);
        if (materialId > 0) {//素材不为空
            material = materialManager.getMaterialById(materialId);
            if (material != null) {
                textOptions = material.getTexts();
            } else {//素材不存在，使用默认的素材文字
                textOptions = materialManager.loadMaterialTexts(this);
            }
        } else {
            textOptions = materialManager.loadMaterialTexts(this);//使用默认的素材文字
        }
        //判断分享数据是否为空
        switch (recordType) {
            case RECORD_TYPE_MP4:
                if (TextUtils.isEmpty(mp4Path)) {
                    finish();
                }
                break;
            case RECORD_TYPE_IMAGE:
                if (TextUtils.isEmpty(pngPath)) {
                    finish();
                }
                break;
            case RECORD_TYPE_GIF:
                if (TextUtils.isEmpty(cachePath) || TextUtils.isEmpty(gifPath)) {
                    finish();
                }
                break;
            default:
                break;
        }
        // initView must come first because loadPreview uses the views it looks up.
        initView();
        loadPreview();//显示预览
    }

    /**
     * Builds all views and listeners. The loading popup covers InputCoreManager's screen size, with
     * clipping disabled so the window may extend past the screen bounds.
     */
    private void initView() {
        // loadingBar is not attached here; onWindowFocusChanged adds it to loadingContainer once
        // the preview's screen position is known.
        loadingContainer = new RelativeLayout(this);
        loadingBar = new ProgressBar(this);
        //加载loading的图片
        loadingBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ar_loading));
        loadingPopup = new PopupWindow(
                loadingContainer, InputCoreManager.screenWidth, InputCoreManager.screenHeight);
        loadingPopup.setClippingEnabled(false);

        titleBar = (RelativeLayout) findViewById(R.id.rlyt_title_bar);
        container = (RelativeLayout) findViewById(R.id.rlyt_container);
        previewImage = (ImageView) findViewById(R.id.iv_preview);
        videoView = (TextureView) findViewById(R.id.video_view);
        recordView = (TurboRecordView) findViewById(R.id.trv_preview);
        sharePanel = (LinearLayout) findViewById(R.id.llyt_preview_share);
        editButton = (TextView) findViewById(R.id.tv_edittext);
        editButton2 = (TextView) findViewById(R.id.tv_edittext2);
        voiceSwitchView = (TextView) findViewById(R.id.tv_voice_switch);
        twoButtonLayout = (LinearLayout) findViewById(R.id.two_btn_layout);
        backButton = (ImageView) findViewById(R.id.iv_back);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        editBottomPanel = (LinearLayout) findViewById(R.id.llyt_edit_bottom);
        editTopPanel = (RelativeLayout) findViewById(R.id.rlyt_edit_top);
        customEditButton = (TextView) findViewById(R.id.tv_arpreview_custom_edit);

        recordView.setDeleteDrawable(getResources().getDrawable(R.drawable.arpreview_edit_remove));
        recordView.setObjectSelectedBorderColor(Color.WHITE);
        recordView.setObjectSelectedBorderWdith(6);
        // Touch stays off outside edit mode; the edit listener turns it on, and cancel and
        // resetEditState turn it off.
        recordView.setTouchEnable(false);
        // Deleting the object through the delete drawable also clears the selection state, so a
        // later store carries no caption.
        recordView.setRemoveListener(new TurboRecordView.RemoveListener() {
            @Override
            public void onRemove(MultiTouchObject object) {
                clearSelection();
            }
        });
        //判断是否为全面屏
        boolean isImmersive = ImmersiveUtils.isImmersive(this);
        // On immersive layouts the title bar is padded by the status bar height so its content is
        // not drawn under the status bar.
        if (isImmersive && (titleBar != null)) {
            titleBar.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        //初始化分享板块
        initShareButtons();
        // Entering edit mode blocks back and close until cancel or finish, slides the panels, and
        // saves the selection and object for cancel. With an empty overlay slot 0 is selected as a
        // starting caption and backupObject stays null.
        View.OnClickListener editListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().recordClick(STAT_EDIT_CLICK);//统计编辑聚合点击
                backButton.setClickable(false);
                closeButton.setClickable(false);
                animateTopBottom(true);//顶部、底部编辑条显示动画，分享栏隐藏
                animateSharePanel(false);
                // MP4 shows edit and sound buttons inside twoButtonLayout while other types use
                // the single editButton, so each branch hides the matching one.
                if (recordType == RECORD_TYPE_MP4)
                    twoButtonLayout.setVisibility(View.GONE);
                else
                    editButton.setVisibility(View.GONE);
                lastSelectedIndex = selectedIndex;//最后一次选择用于底部选择还原的标记
                if (currentObject == null) {
                    backupObject = null;//编辑框内object置空
                    selectMaterial(0);//将选择文字置为第一个item
                } else if (currentObject instanceof TextObject) {
                    backupObject = new TextObject((TextObject) currentObject);//备份编辑框内Text-Object
                } else if (currentObject instanceof ImageObject) {
                    backupObject = new ImageObject((ImageObject) currentObject);//备份编辑框内Image-Object
                }
                recordView.setTouchEnable(true);
            }
        };
        editButton.setOnClickListener(editListener);
        editButton2.setOnClickListener(editListener);
        voiceSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVoiceSwitchClick(v);
            }
        });
        // The same MP4 button layout applied when the screen first opens.
        if (recordType == RECORD_TYPE_MP4) {
            editButton.setVisibility(View.GONE);
            twoButtonLayout.setVisibility(View.VISIBLE);
        }
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPreviewClick(v);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("finish", true);
                setResult(REQUEST_OK, intent);
                finish();
            }
        });
        //自定义编辑框点击事件
        customEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The text panel slides down while the popup is open; the popup's dismiss listener
                // slides it back up.
                animateEditPanel(false);//文字选择区移回原位
                customEditPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);//显示自定义编辑框
                //延迟显示键盘
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleKeyboard();
                    }
                }, EDITTEXT_DELAY);
            }
        });
        TextView cancelButton = (TextView) findViewById(R.id.tv_edit_cancel);
        //完成按钮，点击后退出编辑状态并重置分享状态
        TextView finishButton = (TextView) findViewById(R.id.tv_edit_finish);
        //取消按钮点击事件，退出编辑状态并恢复备份的object
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButton.setClickable(true);
                closeButton.setClickable(true);
                animateTopBottom(false);
                animateSharePanel(true);
                if (recordType == RECORD_TYPE_MP4)
                    twoButtonLayout.setVisibility(View.VISIBLE);
                else
                    editButton.setVisibility(View.VISIBLE);
                // addObject also restores selectedIndex from lastSelectedIndex; lastShare is kept
                // because the overlay returns to the state it was recorded with.
                addObject(backupObject);//根据备份的数据进行恢复
                recordView.setTouchEnable(false);
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButton.setClickable(true);
                closeButton.setClickable(true);
                animateTopBottom(false);
                animateSharePanel(true);
                if (recordType == RECORD_TYPE_MP4)
                    twoButtonLayout.setVisibility(View.VISIBLE);
                else
                    editButton.setVisibility(View.VISIBLE);
                // Unlike cancel, finishing keeps the edited overlay and drops lastShare, so the
                // next share records it anew.
                resetEditState();//重置编辑状态到未分享状态
            }
        });
        //初始化文字选择项
        editItemLayouts = new RelativeLayout[]{
                (RelativeLayout) findViewById(R.id.rlyt_edit_1),
                (RelativeLayout) findViewById(R.id.rlyt_edit_2),
                (RelativeLayout) findViewById(R.id.rlyt_edit_3),
                (RelativeLayout) findViewById(R.id.rlyt_edit_4)};
        editItemTexts = new TextView[]{
                (TextView) findViewById(R.id.tv_edit_1),
                (TextView) findViewById(R.id.tv_edit_2),
                (TextView) findViewById(R.id.tv_edit_3),
                (TextView) findViewById(R.id.tv_edit_4)};
        editItemSelected = new ImageView[]{
                (ImageView) findViewById(R.id.iv_edit_selected_1),
                (ImageView) findViewById(R.id.iv_edit_selected_2),
                (ImageView) findViewById(R.id.iv_edit_selected_3),
                (ImageView) findViewById(R.id.iv_edit_selected_4)};
        // Slots beyond textOptions are hidden. Slot text always comes from textOptions; the
        // layout's compound drawables are removed when there is no material or the material has no
        // text picture for that slot.
        for (int i = 0; i < 4; i++) {
            if (i < textOptions.size()) {
                if (material == null) {
                    editItemTexts[i].setCompoundDrawables(null, null, null, null);
                } else {
                    String path = ARMaterialManager.getTextPicPath(material, i);
                    if (TextUtils.isEmpty(path))
                        editItemTexts[i].setCompoundDrawables(null, null, null, null);
                }
                editItemTexts[i].setText(textOptions.get(i).getContent());
            } else {
                editItemLayouts[i].setVisibility(View.GONE);
            }
            final int itemIndex = i;
            editItemLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectMaterial(itemIndex);
                }
            });
        }
        //初始化编辑框布局
        FrameLayout popWindowView = (FrameLayout) getLayoutInflater().inflate(
                R.layout.arpreview_custom_edit_popupwindow, null);
        // Full-width popup shown at the bottom; focusable with INPUT_METHOD_NEEDED so
        // customEditText takes keyboard input, and ADJUST_RESIZE keeps it above the keyboard.
        customEditPopup = new PopupWindow(popWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        customEditPopup.setFocusable(true);
        customEditPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        customEditPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            customEditPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        // Every dismissal, from the ok button or from focus loss, runs this and brings the text
        // panel back up.
        customEditPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                animateEditPanel(true);
            }
        });
        //编辑框内控件
        final TextView okButton = (TextView) popWindowView.findViewById(R.id.tv_arpreview_custom_ok);
        final ImageView clearButton = (ImageView) popWindowView.findViewById(
                R.id.iv_arpreview_custom_edit_clear);
        customEditText = (EditText) popWindowView.findViewById(R.id.edt_arpreview_custom_edit);
        //确认按钮点击后将输入框内的数据添加到编辑区，并关闭编辑框
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored and the popup stays open.
                if (!TextUtils.isEmpty(customEditText.getText().toString())) {
                    StatisticsManager.getInstance().recordClick(
                            STAT_CUSTOM_EDIT_OK);//自定义编辑框中的确认按钮
                    applyCustomText();
                    if (customEditPopup != null) {
                        customEditPopup.dismiss();
                    }
                }
            }
        });
        //清空输入框
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customEditText.setText("");
            }
        });
        //输入框失去焦点后，编辑框退出视图
        customEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if ((!hasFocus) && (customEditPopup != null)) {
                    customEditPopup.dismiss();
                }
            }
        });
        //自定义输入框限制输入字符数为7
        customEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(MSG_EDITTEXT_ATMOST_LENGTH)});
        // Greys the ok button and hides the clear button whenever the field is empty.
        customEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当字符数为0时设置确认按钮为禁止，否则设置为允许点击的字体颜色
                if (TextUtils.isEmpty(s)) {
                    okButton.setTextColor(getResources().getColor(
                            R.color.arpreview_edit_popupwindow_ok_text_disable));
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    okButton.setTextColor(getResources().getColor(
                            R.color.arpreview_edit_popupwindow_ok_text));
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Posted so it runs after the current UI pass, once recordView is laid out. A material
        // with a text picture for slot 0 gets that picture placed automatically.
        recordView.post(new Runnable() {//初始化预览布局
            @Override
            public void run() {
                if ((material != null)//有素材
                        && (!TextUtils.isEmpty(ARMaterialManager.getTextPicPath(material, 0)))) {
                    selectMaterial(0);//选择第一个text-item
                }
            }
        });
        //初始化运营位
        if (material == null) return;
        int adType = material.getAdType();
        if (adType == 0) return;
        final View.OnClickListener adClick;
        final String adUrl = material.getAdUrl();
        // Without an ad URL the text or image is still shown but is not clickable.
        if (!TextUtils.isEmpty(adUrl)) {
            //添加运营位可点击事件
            adClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.openBrowseSearch(ImeARPreviewActivity.this,
                            new BrowseParam.Builder(1)
                                    .setUrl(adUrl)
                                    .setSource(InputCoreManager.browseSource)
                                    .build());
                }
            };
        } else {
            adClick = null;
        }
        switch (adType) {//初始化显示
            case 1:
                String adText = material.getAdText();
                if (TextUtils.isEmpty(adText)) return;
                ImeTextView textView = (ImeTextView) findViewById(R.id.ad_text);
                textView.setVisibility(View.VISIBLE);
                textView.setText(adText);
                if (adClick != null)
                    textView.setOnClickListener(adClick);
                break;
            case 2:
                String adImage = material.getAdImage();
                if (TextUtils.isEmpty(adImage)) return;
                ImageView imageView = (ImageView) findViewById(R.id.ad_img);
                imageView.setVisibility(View.VISIBLE);
                ImageLoader.with(this).load(adImage).into(imageView);
                if (adClick != null)
                    imageView.setOnClickListener(adClick);
                break;
        }
    }

    /**
     * Toggles live playback volume between 1 and 0 and updates the label. resetEditState then
     * drops lastShare, because encodeMp4 reads voiceOn and the cached video was built with the old
     * setting.
     */
    private void onVoiceSwitchClick(View v) {//切换预览视频背景声音点击事件
        voiceOn = !voiceOn;
        if (voiceOn) {
            voiceSwitchView.setText(R.string.arpreview_voice_switch_on);
            player.setVolume(1.0f, 1.0f);
        } else {
            voiceSwitchView.setText(R.string.arpreview_voice_switch_off);
            player.setVolume(0.0f, 0.0f);
        }
        resetEditState();//重置编辑状态到未分享状态
    }

    /**
     * Tapping the video toggles pause and play; nothing happens before the player exists.
     */
    private void onPreviewClick(View v) {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
        }
    }

    /**
     * Called whenever the overlay or the sound changes: both buttons get their default look, both
     * once-only flags are cleared and lastShare is dropped so the next share encodes again.
     */
    private void resetEditState() {//重置编辑状态
        resetKeyboardShare();//设置键盘图标到未分享状态
        resetGalleryShare();//设置图库图标到未保存状态
        keyboardShared = false;//键盘未分享
        gallerySaved = false;//图库未保存
        lastShare = null;
        recordView.setTouchEnable(false);
    }

    //初始化底部分享条中的各个分享或保存按钮
    private void initShareButtons() {
        keyboardShareView = (TextView) findViewById(R.id.tv_sharekeyboard);
        weixinShareView = (TextView) findViewById(R.id.tv_shareweixin);
        qqShareView = (TextView) findViewById(R.id.tv_shareqq);
        weixinFriendView = (TextView) findViewById(R.id.tv_shareweixinfriend);
        oneKeyShareView = (ImeTextView) findViewById(R.id.tv_onekey_send);
        galleryShareView = (ImeTextView) findViewById(R.id.tv_share_gallery);
        // Visibility rules: the timeline button appears only for images, apps whose package lookup
        // returns null lose their buttons, and when logged in with a stored one-key target the
        // three app buttons give way to one-key share labelled with that target's name.
        if (recordType == RECORD_TYPE_IMAGE) {//图片类型显示朋友圈分享
            weixinFriendView.setVisibility(View.VISIBLE);//显示
        }
        if (InputCoreManager.getPackageInfo2("com.tencent.mm", 0) == null) {//如果没有安装微信
            weixinFriendView.setVisibility(View.GONE);//隐藏
            weixinShareView.setVisibility(View.GONE);//隐藏
        }
        if (InputCoreManager.getPackageInfo2("com.tencent.mobileqq", 0) == null) {//如果没有安装腾讯qq
            qqShareView.setVisibility(View.GONE);//隐藏
        }
        //初始化一键分享，如果可用并且有上次分享目标
        if (isLoggedIn() && hasOneKeyTarget()) {
            weixinFriendView.setVisibility(View.GONE);//隐藏
            weixinShareView.setVisibility(View.GONE);//隐藏
            qqShareView.setVisibility(View.GONE);//隐藏
            oneKeyShareView.setVisibility(View.VISIBLE);//显示一键分享
            oneKeyShareView.setText(String.format(getString(
                    R.string.ar_onekey_sendto), AppUsageTracker.getShareTargetName()));
            oneKeyShareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOneKeyShareClick(v);//设置一键分享点击事件
                }
            });
        }

        keyboardShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyboardShareClick(v);
            }
        });
        weixinShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWeixinShareClick(v);
            }
        });
        weixinFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWeixinTimelineShareClick(v);
            }
        });
        qqShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQqShareClick(v);

            }
        });
        galleryShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGalleryShareClick(v);
            }
        });
    }

    /**
     * Replays the remembered target by clicking its button, so recording, statistics and share
     * bookkeeping run as for a manual click. Targets other than 1 and 2 do nothing.
     */
    private void onOneKeyShareClick(View v) {//一键分享
        int id = AppUsageTracker.getShareTarget();//获取上一次分享方式
        if (id == 1) {//微信分享
            weixinShareView.performClick();//调分享到微信点击事件
        } else if (id == 2) {//qq分享
            qqShareView.performClick();
        }
    }

    private void onKeyboardShareClick(View v) {//键盘分享点击事件
        // Skipped once the result is already in the keyboard, so repeated taps add no duplicate
        // emoji; the other buttons always start a share.
        if (!keyboardShared) {
            recordAndShare(ACTION_KEYBOARD);
            //事件统计
            StatManager.getInstance().logEvent(STAT_AR_SHARE, "Keyboard");
            StatManager.getInstance().logValue(STAT_AR_SHARE_MATERIAL,
                    material == null ? 0 : material.getId());
        }
    }

    private void onWeixinShareClick(View v) {//微信分享点击事件
        recordAndShare(ACTION_WEIXIN);
        StatManager.getInstance().logEvent(STAT_AR_SHARE, "Weixin");
        StatManager.getInstance().logValue(STAT_AR_SHARE_MATERIAL,
                material == null ? 0 : material.getId());
    }

    private void onWeixinTimelineShareClick(View v) {//微信朋友圈分享点击事件
        recordAndShare(ACTION_WEIXIN_TIMELINE);
        StatManager.getInstance().logEvent(STAT_AR_SHARE, "WeixinTimeline");
        StatManager.getInstance().logValue(STAT_AR_SHARE_MATERIAL,
                material == null ? 0 : material.getId());
    }

    private void onQqShareClick(View v) {//qq分享点击事件
        recordAndShare(ACTION_QQ);
        StatManager.getInstance().logEvent(STAT_AR_SHARE, "QQ");
        StatManager.getInstance().logValue(STAT_AR_SHARE_MATERIAL,
                material == null ? 0 : material.getId());
    }

    private void onGalleryShareClick(View v) {//图库保存
        recordAndShare(ACTION_GALLERY);
        StatManager.getInstance().logEvent(STAT_AR_SHARE, "Gallery");
        StatManager.getInstance().logValue(STAT_AR_SHARE_MATERIAL,
                material == null ? 0 : material.getId());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, so the bars are hidden again whenever focus returns from
        // another window.
        if (hasFocus) {
            hideNavigationBar();//屏幕隐藏底部导航条
            //添加loading效果
            if (loadingBar.getParent() == null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (int) (37 * displayMetrics.density),
                        (int) (37 * displayMetrics.density));
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                int[] location = new int[2];
                View view = previewImage.getVisibility() == View.VISIBLE ? previewImage : videoView;
                view.getLocationOnScreen(location);
                params.topMargin = (int) ((location[1] + view.getHeight() / 2)
                        - (37 * displayMetrics.density)
                        / 2);
                loadingContainer.addView(loadingBar, params);
            }
        }
    }
    //显示预览
    private void loadPreview() {
        // Images load through ImageLoader, MP4 waits for onSurfaceTextureAvailable, and a GIF that
        // cannot be opened leaves the preview blank.
        switch (recordType) {
            case RECORD_TYPE_IMAGE://图片模式
                videoView.setVisibility(View.GONE);
                ImageLoader.with(this)
                        .load(Scheme.FILE.toUri(pngPath))
                        .apply(imageOptions)
                        .into(previewImage);
                break;
            case RECORD_TYPE_MP4://视频模式
                videoView.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.GONE);
                videoView.setSurfaceTextureListener(this);//添加surface监听，surface生成后添加播放器
                break;
            case RECORD_TYPE_GIF://gif模式
                videoView.setVisibility(View.GONE);
                try {
                    AnimatedDrawable drawable = new AnimatedDrawable(gifPath);//播放动画
                    previewImage.setImageDrawable(drawable);
                    // The callback lets the drawable invalidate previewImage, which is what
                    // redraws each animation frame on screen.
                    drawable.setCallback(previewImage);
                } catch (IOException e) {
                    // do nothing, just don't show
                }
                break;
            default:
                break;
        }
    }

    //录制结果文件信息
    static class PreviewData {
        /**
         * imagePath is the small preview PNG, mediaPath the file that is shared or exported,
         * baseName the UUID used for both file names without extension, and extraPath the
         * watermark poster or null.
         */
        String imagePath;
        String mediaPath;
        String baseName;
        String extraPath;

        PreviewData(String imagePath, String mediaPath, String baseName) {
            this(imagePath, mediaPath, baseName, null);
        }

        PreviewData(String imagePath, String mediaPath, String baseName, String extraPath) {
            this.imagePath = imagePath;
            this.mediaPath = mediaPath;
            this.baseName = baseName;
            this.extraPath = extraPath;
        }
    }
    //录制并分享
    private void recordAndShare(int action) {
        // The popup is shown before recording starts; TurboRecordView hands the overlay bitmap to
        // ArRecordCallback, which moves all encoding to a worker thread.
        showLoadingPopup();
        recordView.record(new ArRecordCallback(this, action));
    }

    /**
     * Working directory passed to both the MP4 and the GIF encoder factories.
     */
    final String getArrawDir() {
        return PathManager.getInstance().getPrivateExternalFilesPath("/arraw");
    }

    /**
     * Runs on the worker thread started for the image type. It composes background, overlay and HD
     * watermark at output size into the emoji directory, writes a 225 x 300 preview to the hidden
     * directory, and optionally builds a watermark poster. It then records lastShare and posts
     * MSG_STORING_FINISH with the action.
     */
    final void saveShareImages(int action, Bitmap preview, boolean hasWatermark) {//保存分享图
        Bitmap composedPreviewBitmap;//最终输入图片（合成完的图片）
        Rect compoededPreviewRect;
        String filename = UUID.randomUUID().toString();
        String storePath = EmojiManager.getInstance(this).getEmojiDir() + filename + ".png";
        String previewPath = EmojiManager.getInstance(this).getHiddenEmojiDir() + filename + ".png";
        String wartermarkFilePath;
        Bitmap wartermarkBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.aremotion_watermark_hd);//水印
        // The HD watermark sits at the top right, 8dp in from the right edge. Example: imageWidth
        // 720, a 180 px watermark and density 3 give left 720 - 180 - 24 = 516 and right 696.
        Rect wartermarkRect = new Rect((int) (imageWidth - wartermarkBitmap.getWidth()
                - 8 * displayMetrics.density), 0,
                (int) (imageWidth - 8 * displayMetrics.density), wartermarkBitmap.getHeight());

        composedPreviewBitmap = Bitmap.createBitmap(imageWidth, imageHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(composedPreviewBitmap);
        compoededPreviewRect = new Rect(0, 0, imageWidth, imageHeight);
        // A null source rect scales the whole picture onto the canvas, so neither pngPath nor the
        // overlay has to match the output size.
        canvas.drawBitmap(BitmapFactory.decodeFile(pngPath), null, compoededPreviewRect, null);
        canvas.drawBitmap(preview, null, compoededPreviewRect, null);
        canvas.drawBitmap(wartermarkBitmap, null, wartermarkRect, null);
        compressPng(composedPreviewBitmap, storePath);//将合成的bitmap写到文件

        // Scaled without filtering to the fixed preview size whatever the output's aspect ratio.
        Bitmap outputPreviewImage = Bitmap.createScaledBitmap(composedPreviewBitmap, 225, 300,
                false);//将bitmap缩放到指定大小
        compressPng(outputPreviewImage, previewPath);
        if (hasWatermark) {//有水印模式
            wartermarkFilePath = PathManager.getInstance().getPrivateExternalCachePath(
                    "ar_preview_share");//获取私有缓存路径
            // A 720 x 1284 white poster: the composed image fills 648 x 864 at (36, 36), the 3:4
            // shape of outputs such as 225 x 300, and the material watermark fills 648 x 324 below
            // it, leaving 30 px gaps above and below.
            Bitmap wartermarkPreviewBitmap = Bitmap.createBitmap(720, 1284,
                    Bitmap.Config.ARGB_8888);//创建一个新的bitmap，大小为自定义
            Canvas wartermarkCanvas = new Canvas(wartermarkPreviewBitmap);
            Bitmap wartermark = BitmapFactory.decodeFile(
                    ARMaterialManager.getWatermarkPath(material));//获取的水印为Bitmap
            wartermarkCanvas.drawColor(Color.WHITE);
            Rect containerRect = new Rect(36, 36, 684, 900);
            wartermarkCanvas.drawBitmap(composedPreviewBitmap, null, containerRect, null);
            Rect watermarkRect = new Rect(36, 930, 684, 1254);
            wartermarkCanvas.drawBitmap(wartermark, null, watermarkRect, null);
            compressPng(wartermarkPreviewBitmap, wartermarkFilePath);
        } else {
            wartermarkFilePath = null;
        }
        //创建数据信息，和消息一同发送出去
        lastShare = new PreviewData(previewPath, storePath, filename, wartermarkFilePath);
        // lastShare is set here, on the worker thread, before posting, so the handler and later
        // shares see this result.
        Message msg = handler.obtainMessage(MSG_STORING_FINISH);
        msg.arg1 = action;
        msg.obj = lastShare;
        handler.sendMessage(msg);
    }

    /**
     * PNG is lossless, so the quality value has no effect; the stream is closed quietly
     * afterwards.
     */
    private static void compressPng(Bitmap bitmap, String path) {
        OutputStream out = BaseFileUtils.openOutputStream(path, false);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        StreamUtils.closeQuietly(out);
    }

    //屏幕隐藏底部导航条
    private void hideNavigationBar() {
        // API 16 and later get a stable fullscreen layout with status and navigation bars hidden,
        // and API 19 adds sticky immersive mode; older versions fall back to hiding navigation
        // with low profile.
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    //-- 获取statusBar高度 --
    public int getStatusBarHeight() {
        // Computed once; it stays 0 when the platform has no status_bar_height dimension.
        if (mStatusBarHeight < 0) {
            mStatusBarHeight = 0;
            Resources resources = getResources();
            int resourceId =
                    resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                mStatusBarHeight = resources.getDimensionPixelSize(resourceId);
            }
        }
        return mStatusBarHeight;
    }

    private int getRealScreenHeight() {
        // Height including the navigation bar. API 17 and later read the real display size;
        // earlier devices with a hardware home key count as having no bar, and the rest add
        // navigation_bar_height. Example: heightPixels 1184 plus a 96 px bar gives 1280.
        int screenHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point point = new Point();
            getWindowManager().getDefaultDisplay().getRealSize(point);
            screenHeight = point.y;
        } else if (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)) {
            screenHeight = displayMetrics.heightPixels;
        } else {
            int resourceId =
                    getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                screenHeight = getResources().getDimensionPixelSize(resourceId);
            }
            screenHeight = screenHeight + displayMetrics.heightPixels;
        }
        return screenHeight;
    }
    //切换软键盘显示状态
    private void toggleKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    //展示loading框，等待其他操作
    private void showLoadingPopup() {
        // sharePanel only supplies the window token; the popup itself is centered and
        // screen-sized. Nothing is shown once the activity is finishing.
        if ((loadingPopup != null) && !isFinishing()) {
            loadingPopup.showAtLocation(sharePanel, Gravity.CENTER, 0, 0);
        }
    }

    private void dismissLoadingPopup() {
        if (loadingPopup != null) {
            loadingPopup.dismiss();
        }
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Looping playback starts at full volume as soon as the surface exists.
        player = new MediaPlayer();//创建视频播放器，surface生成后添加播放
        try {
            Surface bufferSurface = new Surface(surface);//创建surface给视频播放
            player.setSurface(bufferSurface);
            bufferSurface.release();
            player.setDataSource(mp4Path);
            player.setLooping(true);
            player.prepare();
            player.start();
            player.setVolume(1.0f, 1.0f);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Nulling player makes onPause, onResume and onPreviewClick skip it; returning true lets
        // TextureView release the SurfaceTexture.
        if (player != null) {
            player.release();
            player = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private boolean isLoggedIn() {
        // AcsManager availability is what the share code treats as being logged in.
        return AcsManager.getInstance(this).isAvailable();
    }

    private boolean hasOneKeyTarget() {
        // A one-key target needs both a non-zero id and a non-empty display name.
        return (AppUsageTracker.getShareTarget() != 0)
                && !TextUtils.isEmpty(AppUsageTracker.getShareTargetName());
    }

    private void showGalleryNotice() {//首次图库保存成功提醒
        // Any dismissal stores PREF_GALLERY_NOTICED, so markGalleryShareDone does not show the
        // notice again.
        View view = View.inflate(this, R.layout.arpreivew_gallery_notice_layout, null);
        galleryNoticePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.findViewById(R.id.ar_preview_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGalleryNoticeOkClick(v);
            }
        });
        galleryNoticePopup.setOutsideTouchable(true);
        galleryNoticePopup.setAnimationStyle(android.R.style.Animation_Toast);
        galleryNoticePopup.showAtLocation(galleryShareView, Gravity.CENTER, 0, 0);
        galleryNoticePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PrefsHolder.prefs.putBoolean(PREF_GALLERY_NOTICED, true)
                        .apply();
            }
        });
    }

    private void onGalleryNoticeOkClick(View v) {
        galleryNoticePopup.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the gallery notice and only leaves the screen when no notice is
        // showing.
        if ((galleryNoticePopup != null) && galleryNoticePopup.isShowing()) {
            galleryNoticePopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses with the activity and restarts in onResume; both skip when no player
        // exists.
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.start();
        }
    }

    //label:键盘分享
    private void markKeyboardShareDone() {//设置键盘分享按钮到已完成状态，改变文字、图标
        // Applied whenever a result is stored; resetKeyboardShare reverts it.
        keyboardShareView.setText(R.string.arpreview_share_to_keyboard_done);
        keyboardShareView.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.arpreview_share_keyboard_done, 0, 0);
    }

    private void resetKeyboardShare() {//设置键盘按钮到默认
        keyboardShareView.setText(R.string.arpreview_share_to_keyboard);
        keyboardShareView.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.arpreview_share_keyboard, 0, 0);
    }

    //label:图库保存
    private void markGalleryShareDone() {//设置图库分享按钮到已完成状态
        galleryShareView.setText(R.string.arpreview_share_gallery_done);
        galleryShareView.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.arpreview_share_gallery_done, 0, 0);
        // The first-save notice appears only until PREF_GALLERY_NOTICED is set.
        if (!PrefsHolder.prefs.getBoolean(PREF_GALLERY_NOTICED, false)) {
            showGalleryNotice();
        }
    }

    private void resetGalleryShare() {//设置图库分享为默认状态
        galleryShareView.setText(R.string.ocr_gallery);
        galleryShareView.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.arpreview_share_gallery, 0, 0);
    }

    //label:--动画--
    private void animateTopBottom(boolean editMode) {//编辑状态动画
        // Edit mode slides the text panel up 235dp and the edit bar down by the title bar height,
        // together over 200 ms; leaving edit mode runs the reverse. Example at density 3: -705 px
        // and 144 px.
        if (editMode) {
            titleBar.setVisibility(View.INVISIBLE);//隐藏标题栏
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(
                    editBottomPanel,
                    "translationY",
                    0,
                    -235 * displayMetrics.density
            );
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(
                    editTopPanel,
                    "translationY",
                    0,
                    TITLE_BAR_HEIGHT * displayMetrics.density
            );
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(TOP_BOTTOM_ANI_DURATION);//编辑条显示
            animatorSet.playTogether(objectAnimator2, objectAnimator1);
            animatorSet.start();
        } else {
            titleBar.setVisibility(View.VISIBLE);
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(
                    editBottomPanel,
                    "translationY",
                    -235 * displayMetrics.density,
                    0
            );
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(
                    editTopPanel,
                    "translationY",
                    TITLE_BAR_HEIGHT * displayMetrics.density,
                    0
            );
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(TOP_BOTTOM_ANI_DURATION);
            animatorSet.playTogether(objectAnimator2, objectAnimator1);
            animatorSet.start();
        }
    }

    /**
     * Moves only the text panel: true raises it 235dp into edit position, false lowers it while
     * the custom edit popup covers the bottom.
     */
    private void animateEditPanel(boolean editMode) {//编辑控件显示动画
        ObjectAnimator objectAnimator;
        if (editMode) {
            objectAnimator = ObjectAnimator.ofFloat(
                    editBottomPanel,
                    "translationY",
                    0,
                    -235 * displayMetrics.density
            );
        } else {
            objectAnimator = ObjectAnimator.ofFloat(
                    editBottomPanel,
                    "translationY",
                    -235 * displayMetrics.density,
                    0
            );
        }
        objectAnimator.setDuration(EDIT_ANI_DURATION);
        objectAnimator.start();
    }


    /**
     * The share panel hides by sliding 160dp down and shows by sliding back to 0.
     */
    private void animateSharePanel(boolean show) {//分享条显示动画
        ObjectAnimator objectAnimator;
        if (show) {
            objectAnimator = ObjectAnimator.ofFloat(
                    sharePanel,
                    "translationY",
                    160 * displayMetrics.density,
                    0
            );
        } else {
            objectAnimator = ObjectAnimator.ofFloat(
                    sharePanel,
                    "translationY",
                    0,
                    160 * displayMetrics.density
            );
        }
        objectAnimator.setDuration(SHARE_ANI_DURATION);
        objectAnimator.start();
    }

    //label:--object操作--
    private void addObject(MultiTouchObject object) {//选择添加object
        // Restores a saved overlay: clears the view, puts back the object if there is one, and
        // returns selectedIndex and the slot markers to lastSelectedIndex; NO_SELECTION and
        // CUSTOM_SELECTION mark no slot.
        recordView.removeAllObjects();//移除底层全部文字、图片
        currentObject = object;//设置当前选中object
        selectedIndex = lastSelectedIndex;//当前选中item等于备份预选item
        if (object != null) {//添加object
            recordView.addObject(object);
        }
        for (int i = 0; i < 4; i++) {
            if (i != lastSelectedIndex) {
                editItemSelected[i].setVisibility(View.GONE);
            } else {
                editItemSelected[i].setVisibility(View.VISIBLE);
            }
        }
    }

    //添加选中text上面的图片
    private void selectMaterial(int position) {
        // Does nothing without texts; position must be below textOptions.size(). With a material,
        // a text picture for the slot becomes an ImageObject, otherwise the text becomes a
        // TextObject; material position 1 aligns it to the bottom and any other value to the top.
        // Without a material the text is always top-aligned.
        if ((textOptions == null) || (textOptions.size() <= 0)) {
            return;
        }
        recordView.removeAllObjects();
        Resources resources = getResources();
        if (material == null) {
            currentObject = new TextObject(textOptions.get(position).getContent(), resources);
            recordView.addTextObject(this, (TextObject) currentObject, TEXT_ALIGN_TOP);
        } else {
            String textPicPath = ARMaterialManager.getTextPicPath(material, position);
            int align;
            switch (material.getPosition()) {
                case 1:
                    align = TEXT_ALIGN_BOTTOM;
                    break;
                default:
                    align = TEXT_ALIGN_TOP;
                    break;
            }
            if (!TextUtils.isEmpty(textPicPath)) {
                Bitmap textBitmap = BitmapFactory.decodeFile(textPicPath);
                currentObject = new ImageObject(textBitmap, resources);
                recordView.addImageObject(this, (ImageObject) currentObject, align);
            } else {
                currentObject = new TextObject(textOptions.get(position).getContent(), resources);
                recordView.addTextObject(this, (TextObject) currentObject, align);
            }
        }
        selectedIndex = position;
        selectedText = textOptions.get(position);
        for (int i = 0; i < 4; i++) {
            if (i != position) {
                editItemSelected[i].setVisibility(View.GONE);
            } else {
                editItemSelected[i].setVisibility(View.VISIBLE);
            }
        }
    }
    //根据自定义输入框内容添加文字
    private void applyCustomText() {
        // Custom text replaces any object, always aligned to the top, and clears every slot marker
        // because no slot is chosen.
        selectedText = null;
        selectedIndex = CUSTOM_SELECTION;
        recordView.removeAllObjects();
        currentObject = new TextObject(customEditText.getText().toString(),
                getResources());//生成文字会添加到recordView
        recordView.addTextObject(this, (TextObject) currentObject, TEXT_ALIGN_TOP);
        for (int i = 0; i < 4; i++) {
            editItemSelected[i].setVisibility(View.GONE);//去除表示选中的ui
        }
    }

    /**
     * Called when the user deletes the overlay object: selection returns to NO_SELECTION and the
     * custom text is emptied, so a later store carries no caption.
     */
    private void clearSelection() {
        selectedText = null;
        selectedIndex = NO_SELECTION;
        currentObject = null;
        customEditText.setText("");
        for (int i = 0; i < 4; i++) {
            editItemSelected[i].setVisibility(View.GONE);
        }
    }

}
