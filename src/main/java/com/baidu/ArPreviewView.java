/*
 * Shows a captured AR emotion, lets the user place a text or picture caption over it, pick a voice
 * effect, and save or share the result. Record types 0 and 1 loop a video on a TextureView, and
 * type 2 shows a still image. The save and share buttons call startRecording, which asks the
 * TurboRecordView overlay to render a bitmap and passes it to EncodeCallback. A worker thread then
 * builds the file and posts a PreviewResult to handler, with the tapped mode in arg1 (0 gallery, 1
 * keyboard, 2 and 3 sending, 4 share card). The result is kept in pendingResult so repeated saves
 * reuse one file, until resetShareState drops it after a caption edit is finished or a voice is
 * picked. selectedIndex links the overlay to the tag list: -2 means no caption, -1 the custom
 * text, and 0 or more an index into textItems.
 */
package com.baidu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.cocomodule.core.IInputCore;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.emojis.material.ARMaterial;
import com.baidu.input.emojis.material.ARMaterialText;
import com.baidu.input.ime.aremotion.turboimageview.ImageObject;
import com.baidu.input.ime.aremotion.turboimageview.MultiTouchObject;
import com.baidu.input.ime.aremotion.turboimageview.TextObject;
import com.baidu.input.ime.aremotion.turboimageview.TurboRecordView;
import com.baidu.input.ime.aremotion.view.SoundMagicPicker;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.layout.store.search.tag.FlowLayoutManager;
import com.baidu.input_heisha.R;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ArPreviewView extends RelativeLayout
        implements TextureView.SurfaceTextureListener, View.OnClickListener, VoiceChangeListener {
    /**
     * Text entered through the custom tag input; addCustomText does nothing while it is empty.
     */
    private String customText = "";
    /**
     * Stays -1 unless the config supplies an id; initView looks a material up only for ids above
     * 0, and the remake button passes it back to closeSoundPanel.
     */
    private int materialId = -1;
    /**
     * -2 means no caption, -1 the custom text, and any value of 0 or more an index into textItems;
     * the handler builds cache keys from it.
     */
    private int selectedIndex = -2;
    /**
     * Holds selectedIndex as it was when editing started; addObject restores it when the edit is
     * cancelled.
     */
    private int previousIndex = -2;
    /**
     * Bound to the main looper so that results posted from the EncodeTask worker thread and from
     * share callbacks can touch views. what 0 delivers a PreviewResult with the mode in arg1; what
     * 1 (encoding failed) and what 2 (share finished) only hide the progress bar.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            Context context = ArPreviewView.this.getContext();
            int what = msg.what;
            String normalizedKey;
            String normalizedTextKey;
            String extension;
            int descriptor;
            if (what == 0) {
                PreviewResult result = (PreviewResult) msg.obj;
                if (ArPreviewView.this.material == null) {
                    // No AR material selected; use the custom text or the chosen default text
                    if (ArPreviewView.this.selectedIndex == -2) {
                        // With neither a material nor a caption, both the cache key and the extra
                        // stay null.
                        normalizedKey = null;
                        normalizedTextKey = null;
                    } else if (ArPreviewView.this.selectedIndex == -1) {
                        normalizedKey = ArPreviewView.this.customText;
                        normalizedTextKey = normalizedKey;
                    } else {
                        // Without a material, the index is resolved against the list that
                        // loadMaterialTexts returns, which is the same source initView used to
                        // fill textItems.
                        List<ARMaterialText> textItems =
                                ArPreviewView.this.materialManager.loadMaterialTexts(
                                        ArPreviewView.this.getContext());
                        normalizedTextKey = textItems.get(ArPreviewView.this.selectedIndex).getKeyword();
                        normalizedKey = normalizedTextKey;
                    }
                } else if (ArPreviewView.this.selectedIndex == -2) {
                    // Non-null material but no text selected; use the material keyword
                    normalizedKey = ArPreviewView.this.material.getKeyword();
                    normalizedTextKey = null;
                } else if (ArPreviewView.this.selectedIndex == -1) {
                    // Custom text combined with the material keyword
                    normalizedKey =
                            ArPreviewView.this.customText + "|" + ArPreviewView.this.material
                                    .getKeyword();
                    normalizedTextKey = ArPreviewView.this.customText;
                } else {
                    // Material and a specific text selected: combine both for the key
                    ARMaterialText textItem =
                            ArPreviewView.this.material.getTexts().get(ArPreviewView.this.selectedIndex);
                    normalizedKey = textItem.getKeyword() + "|" + ArPreviewView.this.material.getKeyword();
                    normalizedTextKey = textItem.getKeyword();
                }
                // The type code and extension must match the file EncodeTask wrote: type 0 is an
                // MP4, type 1 an MP4 when sound is on or a GIF when silent, and type 2 a PNG.
                switch (ArPreviewView.this.recordType) {
                    case 0:
                        descriptor = 333;
                        extension = ".mp4";
                        break;
                    case 1:
                        if (ArPreviewView.this.soundEnabled) {
                            descriptor = 333;
                            extension = ".mp4";
                            break;
                        } else {
                            descriptor = 111;
                            extension = ".gif";
                            break;
                        }
                    case 2:
                        descriptor = 222;
                        extension = ".png";
                        break;
                    default:
                        descriptor = 111;
                        extension = ".gif";
                        break;
                }
                ArResourceInfo.Builder resourceInfoBuilder = new ArResourceInfo.Builder();
                // fileName holds only the UUID, so the extension chosen above completes the stored
                // name; the local path is the thumbnail and the URL is the media file.
                resourceInfoBuilder.setName(result.fileName + extension).setUrl(result.mediaPath)
                        .setLocalPath(result.thumbPath).setKey(normalizedKey)
                        .setExtra(normalizedTextKey).setLocal(true).setType(descriptor)
                        .setWidth(ArPreviewView.this.imageWidth)
                        .setHeight(ArPreviewView.this.imageHeight);
                // Every delivered result also goes into the keyboard emoji cache, so the keyboard
                // button is marked done even after a gallery or share save; keyboardShared keeps a
                // reused pendingResult from being cached twice.
                ArPreviewView.this.setKeyboardSharedDone();
                if (!ArPreviewView.this.keyboardShared) {
                    EmojiManager.getInstance(ArPreviewView.this.getContext())
                            .cacheEmoji(resourceInfoBuilder.build(), null);
                    ArPreviewView.this.keyboardShared = true;
                }
                // arg1 is the mode that the tapped button passed to startRecording.
                int statType = msg.arg1;
                if (statType == 0) {
                    ArPreviewView.this.progressBar.setVisibility(View.GONE);
                    // gallerySaved stops a reused pendingResult from being exported a second time.
                    if (!ArPreviewView.this.gallerySaved) {
                        // Without storage permission the request is made and the handler returns
                        // early, so no finish hint appears. gallerySaved stays false and
                        // pendingResult is kept, so a later tap reuses the same file.
                        if (!PermissionUtil.checkSelfPermission(
                                "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            PermissionManager.getInstance()
                                    .request("android.permission.WRITE_EXTERNAL_STORAGE", -1,
                                            null);
                            return;
                        }
                        EmojiManager.getInstance(context)
                                .exportToGallery(result.fileName + extension);
                        ArPreviewView.this.gallerySaved = true;
                        ArPreviewView.this.setGallerySharedDone();
                    }
                    HintPopup.showHintRes(R.string.arpreview_downloading_finish, false);
                    // Counts the save only once it has been exported to the gallery.
                    ArPreviewView.this.reportPreviewStat();
                } else if (statType == 1) {
                    ArPreviewView.this.progressBar.setVisibility(View.GONE);
                    HintPopup.showHintRes(R.string.arpreview_save_keyboard_finish, false);
                } else if (statType == 2) {
                    // Mode 2 shares through shareAsync and leaves the progress bar up; the
                    // callback may post message 2 to hide it.
                    ShareInfo shareInfo = new ShareInfo();
                    switch (ArPreviewView.this.recordType) {
                        case 0:
                            shareInfo.setVideoPath(result.mediaPath);
                            break;
                        case 1:
                            if (ArPreviewView.this.soundEnabled) {
                                shareInfo.setVideoPath(result.mediaPath);
                            } else {
                                shareInfo.setGifPath(result.mediaPath);
                            }
                            break;
                        case 2:
                            shareInfo.setThumbPath(result.thumbPath);
                            shareInfo.setImagePath(result.mediaPath);
                            break;
                    }
                    // Captured for the callback, which identifies the cached emoji entry by its
                    // full file name.
                    String expressionName = result.fileName + extension;
                    ShareHelper.shareAsync(context, shareInfo,
                            new ShareHelper.ShareCallback() {

                        @Override
                        public void onResult(boolean success, String result) {
                            // A non-empty result string from the share is stored on the cached
                            // emoji entry for this file.
                            if (!TextUtils.isEmpty(result)) {
                                EmojiManager.getInstance(context)
                                        .updateEmojiField(expressionName, result);
                            }
                            if (!success) {
                                HintPopup.showHintRes(R.string.arpreview_share_fail, false);
                            }
                            // Message 2 is posted here only while AcsManager reports the account
                            // service as unavailable.
                            if (!AcsManager.getInstance(context).isAvailable()) {
                                ArPreviewView.this.handler.sendEmptyMessage(2);
                            }
                        }
                    });
                    ArPreviewView.this.reportPreviewStat();
                } else if (statType == 3) {
                    ArPreviewView.this.progressBar.setVisibility(View.GONE);
                    // reportShareToApp stores pending share type 2 for record type 1 clips; it is
                    // consumed here only when the account service is available.
                    if (ArPreviewView.this.isLoggedIn() && AppUsageTracker.getPendingShareType() == 2) {
                        AppUsageTracker.consumePendingShare();
                    }
                    ShareInfo shareInfo2 = new ShareInfo();
                    switch (ArPreviewView.this.recordType) {
                        case 0:
                            shareInfo2.setVideoPath(result.mediaPath);
                            break;
                        case 1:
                            if (ArPreviewView.this.soundEnabled) {
                                shareInfo2.setVideoPath(result.mediaPath);
                            } else {
                                shareInfo2.setGifPath(result.mediaPath);
                            }
                            break;
                        case 2:
                            shareInfo2.setThumbPath(result.thumbPath);
                            shareInfo2.setImagePath(result.mediaPath);
                            break;
                    }
                    ShareHelper.shareDirect(context, shareInfo2);
                    ArPreviewView.this.reportPreviewStat();
                } else if (statType == 4) {
                    // Mode 4 prefers the share card that composeResult draws when the material has
                    // a watermark path, and falls back to the plain image.
                    ShareInfo shareInfo3 = new ShareInfo();
                    shareInfo3.setThumbPath(result.thumbPath);
                    if (TextUtils.isEmpty(result.sharePath)) {
                        shareInfo3.setImagePath(result.mediaPath);
                    } else {
                        shareInfo3.setImagePath(result.sharePath);
                    }
                    ShareHelper.shareTextAsync(shareInfo3, new ShareHelper.ShareCallback() {

                        @Override
                        public void onResult(boolean success, String result) {
                            if (!success) {
                                HintPopup.showHintRes(R.string.arpreview_share_fail, false);
                            }
                            // This callback always posts message 2, so the progress bar is hidden
                            // whether or not the share succeeded.
                            ArPreviewView.this.handler.sendEmptyMessage(2);
                        }
                    });
                    ArPreviewView.this.reportPreviewStat();
                }
            } else if (what == 1) {
                ArPreviewView.this.progressBar.setVisibility(View.GONE);
            } else if (what == 2) {
                ArPreviewView.this.progressBar.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Initialised before the constructor body runs, so the current soft-keyboard panel must be an
     * EmojiPanel when this view is created, or the cast throws ClassCastException.
     */
    private ArMaterialPanel arModule =
            ((EmojiPanel) InputCoreManager.imeService.softKeyboardView.currentPanel).getPopupController();
    /**
     * onDetachedFromWindow may clear presenter, so each later use of it checks for null.
     */
    private ArViewManager presenter = this.arModule.getPanelManager();
    private ARMaterialManager materialManager = this.arModule.getMaterialManager();
    /**
     * The last finished save. While it is non-null, EncodeTask skips encoding and resends it, and
     * resetShareState sets it back to null.
     */
    PreviewResult pendingResult;
    private View previewFrame;
    private VideoPlayer player;
    /**
     * Video frame captured when the custom input opens; the dimmed background draws it over the
     * preview area.
     */
    private Bitmap lastFrame;
    /**
     * Snapshot of the candidate bar, drawn at the top of the custom input background.
     */
    private Bitmap inputBackground;
    /**
     * Snapshot of this whole view, drawn below the candidate bar snapshot.
     */
    private Bitmap inputPreview;
    private TextView editTextView;
    DisplayMetrics displayMetrics;
    private ImageView previewImage;
    private TurboRecordView recordView;
    private TextureView videoView;
    private View playButton;
    private TextView shareKeyboardView;
    private ImeTextView shareGalleryView;
    private TextView shareSendView;
    private ImeTextView voiceSwitchView;
    private TagInputView inputPanel;
    private TextView shareWeixinView;
    private TextView shareQqView;
    private TextView shareWeixinFriendView;
    private ARMaterial material;
    private List<ARMaterialText> textItems;
    private ARMaterialText selectedText;
    /**
     * The object now on the overlay; it is null when no caption is shown.
     */
    private MultiTouchObject currentObject;
    /**
     * Copy of currentObject taken when editing starts, so cancelEdit can put it back.
     */
    private MultiTouchObject backupObject;
    private SoundMagicPicker soundPicker;
    private SoundMagicPicker.SoundMagicPickerListener soundPickerListener;
    private LinearLayout editBottomLayout;
    private View progressBar;
    private ViewStub soundPickerStub;
    private ViewStub editBottomStub;
    private ViewStub saveGalleryNoticeStub;
    private View shareSubLayout;
    private ViewStub shareSubStub;
    private TagAdapter tagAdapter;
    /**
     * Output image size, used for the composed PNG, the overlay scaling and the watermark
     * placement.
     */
    int imageWidth;
    int imageHeight;
    /**
     * Video size, passed on when a silent clip is converted to a GIF.
     */
    int videoWidth;
    int videoHeight;
    /**
     * 0 is a video with sound, 1 a clip saved as a GIF unless a voice is chosen, and 2 a still
     * image.
     */
    int recordType;
    private String imagePath;
    String videoPath;
    String defaultAudioPath;
    /**
     * Starts true only for record type 0, and changeVoice switches it. For type 1 it decides
     * between MP4 and GIF output.
     */
    boolean soundEnabled;
    private boolean keyboardShared;
    private boolean gallerySaved;
    private String shareToken;
    VoiceEffectManager voiceChanger;

    /**
     * Paths of one finished save. The constructors take the thumbnail path first, then the media
     * path, then fileName (a UUID without extension), then the optional share-card path.
     */
    static class PreviewResult {
        String fileName;
        String mediaPath;
        String sharePath;
        String thumbPath;

        PreviewResult(String tp, String tp2, String fn) {
            this(tp, tp2, fn, null);
        }

        PreviewResult(String tp, String tp2, String fn, String sharePath2) {
            this.thumbPath = tp;
            this.mediaPath = tp2;
            this.fileName = fn;
            this.sharePath = sharePath2;
        }
    }

    /**
     * Holds one tag cell; contentView is the R.id.content text inside the inflated item.
     */
    static class TagViewHolder extends RecyclerView.ViewHolder {
        public ImeTextView contentView;
        public View itemView;

        public TagViewHolder(View view) {
            super(view);
            this.itemView = view;
            this.contentView = (ImeTextView) view.findViewById(R.id.content);
        }
    }

    /**
     * One entry of the edit list. custom marks the leading entry that opens the text input, and
     * recommended marks texts that have a picture in the material.
     */
    public static class TagItem {
        public String content;
        public boolean custom;
        public boolean recommended;
        public boolean selected;

        public TagItem(String content2, boolean selected2, boolean recommended2, boolean custom2) {
            this.content = content2;
            this.selected = selected2;
            this.recommended = recommended2;
            this.custom = custom2;
        }
    }

    /**
     * Static accessors used from the anonymous initializer in initEditBottomList, the runnable
     * posted in initView, and EncodeTask.
     */
    public static List getTextItems(ArPreviewView view) {
        return view.textItems;
    }

    public static ARMaterial getMaterial(ArPreviewView view) {
        return view.material;
    }

    /**
     * The config values are copied before initView, which reads materialId and recordType, and
     * before setupPreview, which also needs the file paths.
     */
    public ArPreviewView(Context context, ArConfig config) {
        super(context);
        this.imageWidth = config.getImageWidth();
        this.imageHeight = config.getImageHeight();
        this.videoWidth = config.getVideoWidth();
        this.videoHeight = config.getVideoHeight();
        this.materialId = config.getMaterialId();
        this.recordType = config.getRecordType();
        this.imagePath = config.getImagePath();
        this.videoPath = config.getVideoPath();
        this.defaultAudioPath = config.getAudioPath();
        this.shareToken = config.getToken();
        ArViewManager arViewManager = this.presenter;
        if (arViewManager != null) {
            this.voiceChanger = arViewManager.getVoiceManager();
            // Deleting an earlier voice output matters: EncodeCallback falls back to the default
            // audio only when that output file is missing, so a stale effect is not encoded.
            this.voiceChanger.setInputPath(this.defaultAudioPath);
            this.voiceChanger.deleteOutput();
        }
        LayoutInflater.from(context).inflate(R.layout.view_ar_preview, this, true);
        initView();
        setupPreview();
        setupAdArea();
    }

    /**
     * Reports "<materialId>_<kind>" only when a material exists; for example, material 42 with
     * record type 1 gives "42_gif".
     */
    private void reportPreviewStat() {
        if (this.material != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(this.material.getId());
            sb.append("_");
            switch (this.recordType) {
                case 0:
                    sb.append("video");
                    break;
                case 1:
                    sb.append("gif");
                    break;
                case 2:
                    sb.append("img");
                    break;
            }
            StatManager.getInstance().addString(50203, sb.toString());
        }
    }

    /**
     * Restores the standard preview height, then lets the presenter lay out its sound panel again.
     */
    public void resetHeight() {
        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) getLayoutParams();
        layout.height = getResources().getDimensionPixelSize(R.dimen.ar_preview_view_height);
        setLayoutParams(layout);
        ArViewManager arViewManager = this.presenter;
        if (arViewManager != null) {
            arViewManager.resetSoundPanel();
        }
    }

    private void initView() {
        setBackgroundColor(ThemeColors.getThemedResource(107));
        int id = this.materialId;
        // Ids of 0 or below mean no material. The text list then comes from loadMaterialTexts, and
        // the same happens when getMaterialById finds nothing.
        if (id > 0) {
            this.material = this.materialManager.getMaterialById(id);
            ARMaterial aRMaterial = this.material;
            if (aRMaterial != null) {
                this.textItems = aRMaterial.getTexts();
            }
        }
        if (this.textItems == null) {
            this.textItems = this.materialManager.loadMaterialTexts(getContext());
        }
        // Only video previews start with sound; a type 1 clip stays silent until a voice is
        // picked.
        boolean soundEnabled = true;
        if (this.recordType != 0) {
            soundEnabled = false;
        }
        this.soundEnabled = soundEnabled;
        this.displayMetrics = getResources().getDisplayMetrics();
        this.progressBar = findViewById(R.id.progress_bar);
        this.progressBar.setOnClickListener(this);
        this.previewImage = (ImageView) findViewById(R.id.iv_preview);
        this.editTextView = (TextView) findViewById(R.id.tv_edittext);
        this.editTextView.setOnClickListener(this);
        this.videoView = (TextureView) findViewById(R.id.video_view);
        this.videoView.setOnClickListener(this);
        this.voiceSwitchView = (ImeTextView) findViewById(R.id.tv_voice_switch);
        this.voiceSwitchView.setOnClickListener(this);
        findViewById(R.id.tv_remake).setOnClickListener(this);
        this.recordView = (TurboRecordView) findViewById(R.id.trv_preview);
        this.recordView.setDeleteDrawable(getResources().getDrawable(R.drawable.arpreview_edit_remove));
        // A border colour of -1 is opaque white as an ARGB int. Touch stays off until the edit
        // button turns it on, so objects cannot be moved outside edit mode.
        this.recordView.setObjectSelectedBorderColor(-1);
        this.recordView.setObjectSelectedBorderWdith(6);
        this.recordView.setTouchEnable(false);
        // Tapping the delete icon of the selected object clears the caption state and the tag
        // selection.
        this.recordView.setRemoveListener(new TurboRecordView.RemoveListener() {

            @Override
            public void onRemove(MultiTouchObject object) {
                ArPreviewView.this.clearEditState();
            }
        });
        // Posted so that it runs after layout, when recordView has a size for placing objects. A
        // material that has a picture for its first text starts with that caption, centered.
        this.recordView.post(new Runnable() {

            @Override
            public void run() {
                if (ArPreviewView.getMaterial(ArPreviewView.this) != null
                        && !TextUtils.isEmpty(ARMaterialManager.getTextPicPath(ArPreviewView.getMaterial(ArPreviewView.this), 0))) {
                    ArPreviewView.this.selectText(0, true);
                }
            }
        });
        this.playButton = findViewById(R.id.play_btn);
        // The play button only signals the paused state; taps are handled by the video view.
        this.playButton.setClickable(false);
        this.previewFrame = findViewById(R.id.flyt_preview);
        setupShareButtons();
    }

    private void refreshVoiceText() {
        // The label uses the selected effect name with a bullet in front; with no voice changer or
        // no name, the format argument is left empty.
        String voiceName = "";
        VoiceEffectManager voiceEffectManager = this.voiceChanger;
        if (voiceEffectManager != null) {
            voiceName = voiceEffectManager.getSoundName(voiceEffectManager.getSelectedId());
            if (!TextUtils.isEmpty(voiceName)) {
                voiceName = "\u2219" + voiceName;
            }
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(String.format(getResources().getString(R.string.arpreview_change_voice), voiceName));
        // Everything after the first 3 characters of the formatted string is colored.
        if (sb.length() > 3) {
            sb.setSpan(new ForegroundColorSpan(Color.parseColor("#478CFB")), 3, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        this.voiceSwitchView.setText(sb);
    }

    private void setupPreview() {
        int type = this.recordType;
        // Types 0 and 1 wait for the TextureView surface, and playback starts in
        // onSurfaceTextureAvailable. Type 2 loads the still image from imagePath, stretched to
        // fit, and hides the voice switch.
        if (type != 0) {
            if (type == 1) {
                this.videoView.setVisibility(View.VISIBLE);
                this.previewImage.setVisibility(View.GONE);
                this.videoView.setSurfaceTextureListener(this);
            } else if (type == 2) {
                this.voiceSwitchView.setVisibility(View.GONE);
                this.videoView.setVisibility(View.GONE);
                ImageLoader.with(getContext()).load(Scheme.FILE.wrap(this.imagePath)).apply(new ImageOptions.Builder().scaleType(ImageView.ScaleType.FIT_XY).build()).into(this.previewImage);
            }
        } else {
            this.videoView.setVisibility(View.VISIBLE);
            this.previewImage.setVisibility(View.GONE);
            this.videoView.setSurfaceTextureListener(this);
        }
    }

    private void setupAdArea() {
        // The ad area is hidden unless the material carries an ad id; its text, image and click
        // target are each set only when present.
        findViewById(R.id.ad_area).setVisibility(View.GONE);
        ARMaterial aRMaterial = this.material;
        if (aRMaterial != null && !TextUtils.isEmpty(aRMaterial.getAdId())) {
            View view = findViewById(R.id.ad_area);
            view.setVisibility(View.VISIBLE);
            String adText = this.material.getAdText();
            if (!TextUtils.isEmpty(adText)) {
                ((ImeTextView) findViewById(R.id.ad_text)).setText(adText);
            }
            String adImg = this.material.getAdImage();
            if (!TextUtils.isEmpty(adImg)) {
                ImageLoader.with(getContext()).load(adImg).into((ImageView) findViewById(R.id.ad_img));
            }
            String adUrl = this.material.getAdUrl();
            if (!TextUtils.isEmpty(adUrl)) {
                view.setOnClickListener(v -> openAdUrl(adUrl, v));
            }
        }
    }

    private void openAdUrl(String adUrl, View view) {
        // The token is appended only for ad type 1 with a non-empty shareToken, using & when the
        // URL already has a query: "a?x=1" becomes "a?x=1&token=T", and "a" becomes "a?token=T".
        String token = adUrl;
        if (!TextUtils.isEmpty(this.shareToken)) {
            ARMaterial aRMaterial = this.material;
            if (!(aRMaterial == null || aRMaterial.getAdType() != 1)) {
                StringBuilder sb = new StringBuilder();
                sb.append(adUrl);
                sb.append(adUrl.contains("?") ? "&" : "?");
                sb.append("token=");
                sb.append(this.shareToken);
                token = sb.toString();
            }
        }
        ActivityLauncher.openBrowseSearch(getContext(), new BrowseParam.Builder(1).setUrl(token).setReferer(InputCoreManager.browserReferer).build());
    }

    private void setupShareButtons() {
        this.shareKeyboardView = (TextView) findViewById(R.id.tv_sharekeyboard);
        this.shareGalleryView = (ImeTextView) findViewById(R.id.tv_share_gallery);
        this.shareSendView = (ImeTextView) findViewById(R.id.tv_share_send);
        this.shareKeyboardView.setTextColor(ThemeColors.getThemedResource(114));
        this.shareGalleryView.setTextColor(ThemeColors.getThemedResource(114));
        this.shareSendView.setTextColor(ThemeColors.getThemedResource(114));
        // When InputCoreManager flags the editor, send uses mode 2. When the editor is the package
        // named in the next check, send uses mode 3. When neither package is installed, the send
        // entry is hidden. Otherwise send opens the share sub-menu.
        if (InputCoreManager.isWeixinEditor) {
            this.shareSendView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ArPreviewView.this.startRecording(2);
                    StatManager.getInstance().addString(50181, "Weixin");
                    StatManager.getInstance().addInt(50188, ArPreviewView.this.material == null ? 0 : ArPreviewView.this.material.getId());
                }
            });
        } else if ("com.tencent.mobileqq".equals(InputCoreManager.getEditorPackage())) {
            this.shareSendView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ArPreviewView.this.startRecording(3);
                    StatManager.getInstance().addString(50181, "QQ");
                    StatManager.getInstance().addInt(50188, ArPreviewView.this.material == null ? 0 : ArPreviewView.this.material.getId());
                }
            });
        } else if (InputCoreManager.getPackageInfo2("com.tencent.mm", 0) == null && InputCoreManager.getPackageInfo2("com.tencent.mobileqq", 0) == null) {
            findViewById(R.id.tv_share_send_root).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_share_send_root).setVisibility(View.VISIBLE);
            this.shareSendView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ArPreviewView.this.toggleShareSub(true);
                }
            });
        }
        this.shareKeyboardView.setOnClickListener(view -> onKeyboardShareClick(view));
        this.shareGalleryView.setOnClickListener(view -> onGalleryShareClick(view));
    }

    private void onKeyboardShareClick(View view) {
        // Ignored after a keyboard save until resetShareState clears keyboardShared.
        if (!this.keyboardShared) {
            startRecording(1);
            StatManager.getInstance().addString(50181, "Keyboard");
            StatManager.getInstance().addInt(50188, this.material == null ? 0 : this.material.getId());
            StatisticsManager.getInstance().addCount(798);
        }
    }

    private void onGalleryShareClick(View view) {
        // Always records. While pendingResult survives, EncodeTask resends it instead of encoding
        // again, and the handler's gallerySaved flag prevents a second export.
        startRecording(0);
        StatManager.getInstance().addString(50181, "Gallery");
        StatManager.getInstance().addInt(50188, this.material == null ? 0 : this.material.getId());
        StatisticsManager.getInstance().addCount(800);
    }

    /**
     * Called when the object is deleted from the overlay: no caption remains, so selectedIndex
     * goes back to -2 and no tag stays highlighted.
     */
    private void clearEditState() {
        this.selectedText = null;
        this.selectedIndex = -2;
        this.currentObject = null;
        this.customText = "";
        TagAdapter tagAdapter2 = this.tagAdapter;
        if (tagAdapter2 != null) {
            tagAdapter2.clearSelection();
        }
    }

    private void startRecording(int statType) {
        // In either of the two named editors, the sending modes record the pending share type
        // (record type 2 maps to 1, 1 to 2, and 0 to 3). In any other editor, any pending share is
        // cleared.
        if (InputCoreManager.getEditorPackage().equals("com.tencent.mobileqq") || InputCoreManager.getEditorPackage().equals("com.tencent.mm")) {
            switch (statType) {
                case 2:
                case 3:
                    reportShareToApp(this.recordType == 2 ? 1 : this.recordType == 1 ? 2 : this.recordType == 0 ? 3 : 0);
                    break;
            }
        } else {
            AppUsageTracker.resetPendingShare();
        }
        // recordView renders the overlay and hands the bitmap to EncodeCallback, which starts the
        // worker; the handler hides this progress bar when a result or failure arrives.
        this.progressBar.setVisibility(View.VISIBLE);
        this.recordView.record(new EncodeCallback(this, statType));
    }

    /**
     * Runs on the EncodeTask worker thread for still images. It layers the rendered caption and a
     * watermark over the source image, writes the full PNG and a thumbnail, optionally writes a
     * share card, then posts the result as message 0.
     */
    final void composeResult(int statType, Bitmap animation, boolean shareCard) {
        String fileName = UUID.randomUUID().toString();
        String mediaPath = EmojiManager.getInstance(getContext()).getEmojiDir() + fileName + ".png";
        String thumbPath = EmojiManager.getInstance(getContext()).getHiddenEmojiDir() + fileName + ".png";
        Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.drawable.aremotion_watermark_hd);
        // Right-aligned at the top with an 8 dp margin: imageWidth 720, density 3 and a 100 px
        // watermark give left 720-100-24 = 596 and right 696.
        Rect watermarkRect = new Rect((int) (this.imageWidth - watermark.getWidth() - this.displayMetrics.density * 8.0f), 0, (int) (this.imageWidth - this.displayMetrics.density * 8.0f), watermark.getHeight());
        Bitmap image = Bitmap.createBitmap(this.imageWidth, this.imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        Rect rect = new Rect(0, 0, this.imageWidth, this.imageHeight);
        // The drawing order sets the layers: source photo, then the caption overlay scaled to the
        // full rect, then the watermark on top.
        canvas.drawBitmap(BitmapFactory.decodeFile(this.imagePath), null, rect, null);
        canvas.drawBitmap(animation, null, rect, null);
        canvas.drawBitmap(watermark, null, watermarkRect, null);
        compressPng(image, mediaPath);
        // The thumbnail is a fixed 225x300 whatever the image aspect; filter false picks nearest
        // pixels instead of smoothing.
        Bitmap thumb = Bitmap.createScaledBitmap(image, 225, 300, false);
        compressPng(thumb, thumbPath);
        String sharePath = null;
        // The share card is a 720x1284 white canvas. The image fills a 648x864 box at (36,36), and
        // the material watermark picture fills a 648x324 box starting at y 930.
        if (shareCard) {
            sharePath = PathManager.getInstance().getPrivateExternalCachePath("ar_preview_share");
            Bitmap share = Bitmap.createBitmap(720, 1284, Bitmap.Config.ARGB_8888);
            Canvas shareCanvas = new Canvas(share);
            Bitmap shareWatermark = BitmapFactory.decodeFile(ARMaterialManager.getWatermarkPath(this.material));
            shareCanvas.drawColor(-1);
            shareCanvas.drawBitmap(image, null, new Rect(36, 36, 684, 900), null);
            shareCanvas.drawBitmap(shareWatermark, null, new Rect(36, 930, 684, 1254), null);
            compressPng(share, sharePath);
        }
        // Stored before posting, so later taps reuse these files without composing again.
        this.pendingResult = new PreviewResult(thumbPath, mediaPath, fileName, sharePath);
        Message message = this.handler.obtainMessage(0);
        message.arg1 = statType;
        message.obj = this.pendingResult;
        this.handler.sendMessage(message);
    }

    /**
     * PNG is lossless, so the quality argument 100 has no effect. The stream is closed in finally,
     * and a failure to close is only logged.
     */
    private static void compressPng(Bitmap bitmap, String path) {
        OutputStream out = BaseFileUtils.openOutputStream(path, false);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Invalidates the cached save after the caption or voice changes. Both labels revert and both
     * done flags clear, so the next save encodes again; overlay touch is also turned off.
     */
    private void resetShareState() {
        resetKeyboardShareLabel();
        resetGalleryShareLabel();
        this.keyboardShared = false;
        this.gallerySaved = false;
        this.pendingResult = null;
        this.recordView.setTouchEnable(false);
    }

    /**
     * Restores a snapshot when an edit is cancelled. selectedIndex returns to previousIndex, and a
     * null backup leaves the overlay empty.
     */
    private void addObject(MultiTouchObject object) {
        this.recordView.removeAllObjects();
        this.currentObject = object;
        this.selectedIndex = this.previousIndex;
        if (object != null) {
            this.recordView.addObject(this.currentObject);
        }
        notifyTagSelected(this.previousIndex);
    }

    private void addCustomText() {
        // Only non-empty text creates an object, which replaces the current caption. The overlay's
        // stored touch-point state is applied when it has a scale, an X/Y scale or a rotation set.
        if (!TextUtils.isEmpty(this.customText)) {
            this.selectedText = null;
            this.selectedIndex = -1;
            this.recordView.removeAllObjects();
            this.currentObject = new TextObject(this.customText, getResources());
            this.recordView.addTextObject(getContext(), (TextObject) this.currentObject, getCurrentARMaterialGravity());
            notifyTagSelected(this.selectedIndex);
            TouchPointState touchPointInfo = this.recordView.getCurrentTouchPointPosAndScale();
            if ((touchPointInfo.isScaleXYSet() || touchPointInfo.isScaleSet() || touchPointInfo.isRotationSet()) && this.currentObject.applyPosAndScale(this.recordView.getCurrentTouchPointPosAndScale())) {
                this.recordView.invalidate();
            }
        }
    }

    /**
     * Replaces the overlay with caption index, preferring the material's picture for that index
     * over plain text. With center true, the new object's placement is stored as the overlay's
     * touch-point state; otherwise the stored state is applied, so a switched caption keeps the
     * earlier placement. Does nothing when textItems is null or empty, and index must be in range.
     */
    private void selectText(int index, boolean center) {
        List<ARMaterialText> list = this.textItems;
        if (list != null && list.size() > 0) {
            int textGravity = getCurrentARMaterialGravity();
            this.recordView.removeAllObjects();
            Resources res = getContext().getResources();
            ARMaterial aRMaterial = this.material;
            if (aRMaterial != null) {
                String textPicPath = ARMaterialManager.getTextPicPath(aRMaterial, index);
                if (!TextUtils.isEmpty(textPicPath)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(textPicPath);
                    this.currentObject = new ImageObject(bitmap, res);
                    this.recordView.addImageObject(getContext(), (ImageObject) this.currentObject, textGravity);
                } else {
                    this.currentObject = new TextObject(this.textItems.get(index).getContent(), res);
                    this.recordView.addTextObject(getContext(), (TextObject) this.currentObject, textGravity);
                }
            } else {
                this.currentObject = new TextObject(this.textItems.get(index).getContent(), res);
                this.recordView.addTextObject(getContext(), (TextObject) this.currentObject, textGravity);
            }
            if (center) {
                TouchPointState state = new TouchPointState();
                this.recordView.getPositionAndScale(this.currentObject, state);
                this.recordView.getCurrentTouchPointPosAndScale()
                        .set(state.getX(), state.getY(), state.isScaleSet(),
                                state.getScale(), state.isScaleXYSet(), state.getScaleX(),
                                state.getScaleY(), state.isRotationSet(), state.getRotation());
            } else if (this.currentObject.applyPosAndScale(this.recordView.getCurrentTouchPointPosAndScale())) {
                this.recordView.invalidate();
            }
            // Set after the object is added, so selectedIndex and selectedText match what the
            // overlay shows.
            this.selectedIndex = index;
            this.selectedText = this.textItems.get(index);
        }
    }

    private int getCurrentARMaterialGravity() {
        ARMaterial aRMaterial = this.material;
        // Text position 1 places text at the bottom; everything else places it at the top.
        if (aRMaterial == null) {
            return Gravity.TOP;
        }
        switch (aRMaterial.getTextPosition()) {
            case 1:
                return Gravity.BOTTOM;
            default:
                return Gravity.TOP;
        }
    }

    /**
     * Marks the keyboard button as done; the handler calls this for each result it receives.
     */
    private void setKeyboardSharedDone() {
        this.shareKeyboardView.setText(R.string.arpreview_share_to_keyboard_done);
        this.shareKeyboardView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.arpreview_share_keyboard_done, 0, 0);
    }

    private void setGallerySharedDone() {
        this.shareGalleryView.setText(R.string.arpreview_share_gallery_done);
        this.shareGalleryView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.arpreview_share_gallery_done, 0, 0);
        // The notice appears only for image and video saves, and only until showSaveGalleryNotice
        // sets preference 112.
        if (!PrefsHolder.prefs.getBoolean(112, false)) {
            int type = this.recordType;
            if (type == 2 || type == 0) {
                showSaveGalleryNotice();
            }
        }
    }

    private void resetKeyboardShareLabel() {
        this.shareKeyboardView.setText(R.string.arpreview_share_to_keyboard);
        this.shareKeyboardView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.arpreview_share_keyboard, 0, 0);
    }

    private void showSaveGalleryNotice() {
        // Inflated the first time only; the dismiss branch in onClick hides it and clears the
        // field.
        if (this.saveGalleryNoticeStub == null) {
            this.saveGalleryNoticeStub = (ViewStub) findViewById(R.id.notice_save_gallery);
            this.saveGalleryNoticeStub.inflate();
        }
        findViewById(R.id.save_gallery_notice_hint).setOnClickListener(this);
        findViewById(R.id.save_gallery_notice_root).setOnClickListener(this);
        findViewById(R.id.ar_preview_ok).setOnClickListener(this);
        PrefsHolder.prefs.putBoolean(112, true).apply();
    }

    private void resetGalleryShareLabel() {
        this.shareGalleryView.setText(R.string.ocr_gallery);
        this.shareGalleryView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.arpreview_share_gallery, 0, 0);
    }

    private boolean isLoggedIn() {
        return AcsManager.getInstance(getContext()).isAvailable();
    }

    /**
     * Hiding before the stub was ever inflated does nothing. The first show inflates the stub and
     * fills the tag list. While editing, the view height becomes the area height plus the edit bar
     * height, and it goes back to the normal height afterwards.
     */
    private void toggleEditBottom(boolean show) {
        if (this.editBottomStub != null || show) {
            if (this.editBottomStub == null) {
                this.editBottomStub = (ViewStub) findViewById(R.id.ar_preview_edit_bottom);
                this.editBottomStub.inflate();
                initEditBottomList();
            }
            int value;
            // 0 and 8 are View.VISIBLE and View.GONE.
            this.editBottomLayout.setVisibility(show ? 0 : 8);
            FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) getLayoutParams();
            if (show) {
                value = getResources().getDimensionPixelSize(R.dimen.ar_preview_area_height) + getResources().getDimensionPixelSize(R.dimen.ar_preview_edit_bottom_height);
            } else {
                value = getResources().getDimensionPixelSize(R.dimen.ar_preview_view_height);
            }
            layout.height = value;
            setLayoutParams(layout);
            ArViewManager arViewManager = this.presenter;
            if (arViewManager != null) {
                arViewManager.resetSoundPanel();
            }
        }
    }

    /**
     * show true opens a TagInputView that takes keyboard input over a dimmed snapshot of the
     * candidate bar, this preview and the current video frame. show false reads the typed tag
     * back, applies it as the custom caption and switches panels.
     */
    private void toggleCustomInput(boolean show) {
        KeymapViewManager keymapViewManager = InputCoreManager.imeService.getKeymapViewManager();
        if (show) {
            final int maskColor = Color.parseColor("#4D000000");
            int[] location = new int[2];
            keymapViewManager.getKeymapView().getLocationInWindow(location);
            // Snapshots are taken now because the input background draws them instead of the live
            // views: the candidate bar into a topBarHeight-tall bitmap, and this view into a
            // keyboardHeight-tall one.
            final Bitmap background = Bitmap.createBitmap(InputCoreManager.getCachedWidth(), InputCoreManager.topBarHeight, Bitmap.Config.ARGB_8888);
            Canvas backgroundCanvas = new Canvas(background);
            this.inputBackground = background;
            final Bitmap preview = Bitmap.createBitmap(InputCoreManager.getCachedWidth(), InputCoreManager.keyboardHeight, Bitmap.Config.ARGB_8888);
            InputCoreManager.imeService.candidateView.draw(backgroundCanvas);
            draw(new Canvas(preview));
            this.inputPreview = preview;
            final Paint paint = new Paint();
            VideoPlayer videoPlayer = this.player;
            // Playback pauses and its current frame is kept, so the background shows a still frame
            // at the preview's position.
            if (videoPlayer != null) {
                videoPlayer.pause();
                this.lastFrame = this.videoView.getBitmap();
            }
            // The input view and its background are built once and then reused; each open
            // refreshes the snapshot fields that the background draws and reopens the input
            // connection.
            if (this.inputPanel == null) {
                // Snapshot of the top bar and this preview, dimmed, shown behind the tag input
                View backgroundView = new View(getContext()) {

                    @Override
                    protected void onDraw(Canvas canvas) {
                        canvas.drawBitmap(ArPreviewView.this.inputBackground, 0.0f, 0.0f, paint);
                        canvas.drawBitmap(ArPreviewView.this.inputPreview, 0.0f, (float) InputCoreManager.topBarHeight, paint);
                        if (ArPreviewView.this.lastFrame != null) {
                            canvas.drawBitmap(ArPreviewView.this.lastFrame, (float) ArPreviewView.this.previewFrame.getLeft(), (float) (ArPreviewView.this.previewFrame.getTop() + InputCoreManager.topBarHeight), paint);
                        }
                        canvas.drawColor(maskColor);
                    }
                };
                this.inputPanel = new TagInputView(getContext(), backgroundView, -1, getHeight() - InputCoreManager.keyboardHeight);
                this.inputPanel.setOnConfirmClick(view -> onCustomInputConfirm(view));
            }
            this.inputPanel.initInputConnection();
            return;
        }
        // Closing acts only while the core reports external input mode. An empty tag shows a hint
        // and leaves the input open.
        if (ServiceLocator.get(IInputCore.class).getCore().isExternalInput()) {
            String customText2 = this.inputPanel.getTag();
            if (TextUtils.isEmpty(customText2)) {
                HintPopup.showHintRes(R.string.aremotion_voice_custom_empty, false);
                return;
            }
            this.customText = customText2;
            addCustomText();
            // -1 highlights the custom entry at adapter position 0.
            this.tagAdapter.selectTag(-1);
            this.inputPanel.releaseInputConnection();
            ServiceLocator.get(IInputCore.class).getCore().setExternalInput(false);
            InputCoreManager.imeService.softKeyboardView.switchToPanel(7);
            InputCoreManager.imeService.softKeyboardView.refresh();
        }
    }

    private void onCustomInputConfirm(View v) {
        toggleCustomInput(false);
        StatisticsManager.getInstance().addCount(806);
    }

    /**
     * Builds one tag per text item, marking a tag as recommended when the material has a picture
     * for it. TagAdapter puts the custom entry in front, so tag i+1 shows text i.
     */
    private void initEditBottomList() {
        this.editBottomLayout = (LinearLayout) findViewById(R.id.llyt_edit_bottom);
        findViewById(R.id.tv_arpreview_custom_edit).setOnClickListener(this);
        findViewById(R.id.tv_edit_cancel).setOnClickListener(this);
        findViewById(R.id.tv_edit_finish).setOnClickListener(this);
        findViewById(R.id.bottom).requestLayout();
        this.tagAdapter = new TagAdapter(new ArrayList<TagItem>() {

            {
                for (int i = 0; i < ArPreviewView.getTextItems(ArPreviewView.this).size(); i++) {
                    boolean recommended = true;
                    if (ArPreviewView.getMaterial(ArPreviewView.this) == null) {
                        recommended = false;
                    } else if (TextUtils.isEmpty(ARMaterialManager.getTextPicPath(ArPreviewView.getMaterial(ArPreviewView.this), i))) {
                        recommended = false;
                    }
                    add(new TagItem(((ARMaterialText) ArPreviewView.getTextItems(ArPreviewView.this).get(i)).getContent(), false, recommended, false));
                }
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.llyt_edit_list);
        list.setLayoutManager(new FlowLayoutManager());
        list.setAdapter(this.tagAdapter);
    }

    /**
     * Hiding before the first inflation does nothing. Showing slides the picker down by the bottom
     * margin and installs a listener that remembers the voice in use, so cancel can restore it.
     * Hiding slides it back and sets GONE when the animation ends or is cancelled.
     */
    private void toggleSoundPicker(boolean show) {
        if (this.soundPickerStub != null || show) {
            int sound_picker_bottom_margin = getContext().getResources().getDimensionPixelSize(R.dimen.ar_preview_sound_picker_bottom_margin);
            ObjectAnimator animator = null;
            if (this.soundPickerStub == null) {
                this.soundPickerStub = (ViewStub) findViewById(R.id.sound_picker_viewstub);
                this.soundPickerStub.inflate();
                this.soundPicker = (SoundMagicPicker) findViewById(R.id.sound_picker);
            }
            if (show) {
                this.soundPickerStub.setVisibility(View.VISIBLE);
                animator = ObjectAnimator.ofFloat(this.soundPicker, "translationY", 0.0f, (float) sound_picker_bottom_margin);
                animator.setDuration(200L).start();
                final int initialVoiceId = this.voiceChanger.getSelectedId();
                this.soundPickerListener = new SoundMagicPicker.SoundMagicPickerListener() {

                    @Override
                    public void onCanceled() {
                        int i = initialVoiceId;
                        // A remembered id of -3 is not restored, and nothing is reapplied when the
                        // voice never changed.
                        if (!(i == -3 || i == ArPreviewView.this.voiceChanger.getSelectedId())) {
                            ArPreviewView.this.changeVoice(initialVoiceId);
                        }
                        ArPreviewView.this.toggleSoundPicker(false);
                    }

                    @Override
                    public void onDismiss() {
                        ArPreviewView.this.toggleSoundPicker(false);
                    }

                    @Override
                    public void onSoundSelected(int id) {
                        // The saved file no longer matches the new voice, so the cached result is
                        // dropped first.
                        ArPreviewView.this.resetShareState();
                        ArPreviewView.this.changeVoice(id);
                        StatManager.getInstance().addInt(50198, id);
                    }
                };
                findViewById(R.id.sound_picker_touch_outside).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ArPreviewView.this.soundPickerListener.onDismiss();
                    }
                });
                this.soundPicker.setListener(this.soundPickerListener);
                this.soundPicker.refresh();
            } else {
                animator = ObjectAnimator.ofFloat(this.soundPicker, "translationY", (float) sound_picker_bottom_margin, 0.0f);
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (ArPreviewView.this.soundPickerStub != null) {
                            ArPreviewView.this.soundPickerStub.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (ArPreviewView.this.soundPickerStub != null) {
                            ArPreviewView.this.soundPickerStub.setVisibility(View.GONE);
                        }
                    }
                });
            }
            animator.setDuration(200L).start();
        }
    }

    private void changeVoice(int id2) {
        this.voiceChanger.setSelectedId(id2);
        refreshVoiceText();
        // -1 mutes: sound is turned off, so mode 1 saves a GIF, and no audio is processed. Any
        // other id turns sound on and processes the audio; onComplete or onError
        // hides the progress bar.
        if (id2 == -1) {
            this.soundEnabled = false;
            VideoPlayer videoPlayer = this.player;
            if (videoPlayer != null) {
                videoPlayer.setVolume(0.0f, 0.0f);
                return;
            }
            return;
        }
        this.soundEnabled = true;
        VideoPlayer videoPlayer2 = this.player;
        if (videoPlayer2 != null) {
            videoPlayer2.setVolume(1.0f, 1.0f);
        }
        this.progressBar.setVisibility(View.VISIBLE);
        // This view is the listener, so onComplete swaps the player's audio to the processed
        // output, and onError shows the failure hint.
        this.voiceChanger.applySound(this.voiceChanger.getSoundConfig(id2), this);
    }

    /**
     * Lazily inflates the share sub-menu and hides entries for apps that are not installed. The
     * timeline entry is kept only for record type 2, the type whose save can carry a share card.
     * Hiding before the first inflation does nothing.
     */
    private void toggleShareSub(boolean visible) {
        if (this.shareSubStub != null || visible) {
            if (this.shareSubStub == null) {
                this.shareSubStub = (ViewStub) findViewById(R.id.share_sub_viewstub);
                this.shareSubStub.inflate();
                this.shareSubLayout = (LinearLayout) findViewById(R.id.share_sub);
                this.shareWeixinView = (TextView) findViewById(R.id.tv_shareweixin);
                this.shareQqView = (TextView) findViewById(R.id.tv_shareqq);
                this.shareWeixinFriendView = (TextView) findViewById(R.id.tv_shareweixinfriend);
                findViewById(R.id.share_sub_touch_outside).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ArPreviewView.this.toggleShareSub(false);
                    }
                });
                // Both entries of the first package are hidden when it is missing; otherwise the
                // remaining entry is hidden when the second package is missing.
                if (InputCoreManager.getPackageInfo2("com.tencent.mm", 0) == null) {
                    this.shareWeixinView.setVisibility(View.GONE);
                    this.shareWeixinFriendView.setVisibility(View.GONE);
                } else if (InputCoreManager.getPackageInfo2("com.tencent.mobileqq", 0) == null) {
                    this.shareQqView.setVisibility(View.GONE);
                }
                if (this.recordType != 2) {
                    this.shareWeixinFriendView.setVisibility(View.GONE);
                }
                this.shareWeixinView.setOnClickListener(view -> onWeixinShareClick(view));
                this.shareWeixinFriendView.setOnClickListener(view -> onWeixinTimelineClick(view));
                this.shareQqView.setOnClickListener(view -> onQqShareClick(view));
            }
            int subMargin = getContext().getResources().getDimensionPixelSize(R.dimen.ar_preview_sound_picker_bottom_margin);
            ObjectAnimator animator = null;
            if (visible) {
                this.shareSubStub.setVisibility(View.VISIBLE);
                animator = ObjectAnimator.ofFloat(this.shareSubLayout, "translationY", 0.0f, (float) subMargin);
            } else {
                animator = ObjectAnimator.ofFloat(this.shareSubLayout, "translationY", (float) subMargin, 0.0f);
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (ArPreviewView.this.shareSubStub != null) {
                            ArPreviewView.this.shareSubStub.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (ArPreviewView.this.shareSubStub != null) {
                            ArPreviewView.this.shareSubStub.setVisibility(View.GONE);
                        }
                    }
                });
            }
            animator.setDuration(200L).start();
        }
    }

    private void onWeixinShareClick(View v) {
        startRecording(2);
        StatManager.getInstance().addString(50181, "Weixin");
        StatManager.getInstance().addInt(50188, this.material == null ? 0 : this.material.getId());
    }

    /**
     * Mode 4 sends the share card or the plain image through shareTextAsync in the handler.
     */
    private void onWeixinTimelineClick(View v) {
        startRecording(4);
        StatManager.getInstance().addString(50181, "WeixinTimeline");
        StatManager.getInstance().addInt(50188, this.material == null ? 0 : this.material.getId());
    }

    private void onQqShareClick(View v) {
        startRecording(3);
        StatManager.getInstance().addString(50181, "QQ");
        StatManager.getInstance().addInt(50188, this.material == null ? 0 : this.material.getId());
    }

    /**
     * Does nothing until the edit list exists; otherwise it moves the highlight, where -1 means
     * the custom entry.
     */
    private void notifyTagSelected(int selectedIndex2) {
        TagAdapter tagAdapter2 = this.tagAdapter;
        if (tagAdapter2 != null) {
            tagAdapter2.selectTag(selectedIndex2);
        }
    }

    /**
     * Starts playback once the surface exists. Type 1 starts muted with voice id -1 on the default
     * audio. Type 0 uses id -2 and the default audio unless the material names a default sound.
     * That sound is processed first, then played from its output, or from the default audio if
     * processing fails.
     */
    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int width, int height) {
        int type = this.recordType;
        if (1 == type) {
            this.voiceChanger.setSelectedId(-1);
            startVideoPlayback(surfaceTexture, this.defaultAudioPath);
        } else if (type == 0) {
            ARMaterial aRMaterial = this.material;
            if (aRMaterial == null || aRMaterial.getDefaultSoundId() == 0) {
                this.voiceChanger.setSelectedId(-2);
                startVideoPlayback(surfaceTexture, this.defaultAudioPath);
            } else {
                this.voiceChanger.setSelectedId(this.material.getDefaultSoundId());
                this.voiceChanger.applySound(this.voiceChanger.getSoundConfig(this.material.getDefaultSoundId()), new VoiceChangeListener() {

                    @Override
                    public void onComplete() {
                        ArPreviewView.this.startVideoPlayback(surfaceTexture, ArPreviewView.this.voiceChanger.getOutputPath());
                    }

                    @Override
                    public void onError(String message) {
                        ArPreviewView.this.startVideoPlayback(surfaceTexture, ArPreviewView.this.defaultAudioPath);
                    }
                });
            }
        }
        // Runs before any processing ends, but the label already reflects the selected id set
        // above.
        refreshVoiceText();
    }

    /**
     * A new player is created for each call. On IOException the error is logged and the partly
     * set-up instance is released and cleared.
     */
    private void startVideoPlayback(SurfaceTexture surfaceTexture, String audio) {
        // Looping keeps the preview repeating until the view detaches or the user taps it.
        try {
            this.player = new VideoPlayer();
            this.player.setListener(new VideoPlayer.VideoPlayerListener() {

                @Override
                public void onStart() {
                    if (ArPreviewView.this.playButton != null) {
                        ArPreviewView.this.playButton.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPause() {
                    if (ArPreviewView.this.playButton != null) {
                        ArPreviewView.this.playButton.setVisibility(View.VISIBLE);
                    }
                }

                // The player passes both of its media players here to be released.
                @Override
                public void onRelease(MediaPlayer p1, MediaPlayer p2) {
                    p1.release();
                    p2.release();
                    if (ArPreviewView.this.playButton != null) {
                        ArPreviewView.this.playButton.setVisibility(View.GONE);
                    }
                }
            });
            this.player.setSurface(new Surface(surfaceTexture));
            this.player.setDataSource(this.videoPath, audio);
            this.player.setLooping(true);
            this.player.prepare();
            this.player.start();
            // Only video previews are audible at start; the other types stay muted until
            // changeVoice raises the volume.
            if (this.recordType == 0) {
                this.player.setVolume(1.0f, 1.0f);
            } else {
                this.player.setVolume(0.0f, 0.0f);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (this.player != null) {
                this.player.release();
                this.player = null;
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture; the player drawing into it
     * is released first.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        VideoPlayer videoPlayer = this.player;
        if (videoPlayer == null) {
            return true;
        }
        videoPlayer.release();
        this.player = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * Playback pauses while detached. presenter is kept while the core is in external input mode;
     * otherwise it is dropped, and later presenter calls such as resetHeight or remake are
     * skipped.
     */
    @Override
    protected void onDetachedFromWindow() {
        VideoPlayer videoPlayer = this.player;
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
        if (!ServiceLocator.get(IInputCore.class).getCore().isExternalInput()) {
            this.presenter = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        VideoPlayer videoPlayer = this.player;
        if (videoPlayer != null) {
            videoPlayer.start();
        }
        ArMaterialPanel arModule2 = this.arModule;
        if (arModule2 != null) {
            arModule2.updateShadowHeight();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Either dismiss target hides the gallery notice and clears the stub field.
            case R.id.ar_preview_ok:
            case R.id.save_gallery_notice_root:
                ViewStub viewStub = this.saveGalleryNoticeStub;
                if (viewStub != null) {
                    viewStub.setVisibility(View.GONE);
                    this.saveGalleryNoticeStub = null;
                    return;
                }
                return;
            case R.id.tv_arpreview_custom_edit:
                toggleEditBottom(false);
                return;
            case R.id.tv_edit_cancel:
                cancelEdit();
                return;
            // Finishing commits the caption: the cached save is dropped, and when a material
            // exists and a material text is selected, "<materialId>_<text>" is reported.
            case R.id.tv_edit_finish:
                toggleEditBottom(false);
                resetShareState();
                ARMaterial aRMaterial = this.material;
                if (!(aRMaterial == null || this.selectedIndex < 0)) {
                    StatManager.getInstance().addString(50205, aRMaterial.getId() + "_" + this.textItems.get(this.selectedIndex).getContent());
                    return;
                }
                return;
            // Ignored while editing is already on (touch enabled). Other panels close, and the
            // current selection and a copy of the object are saved for cancel. With no caption
            // yet, the first text is placed centered.
            case R.id.tv_edittext:
                StatisticsManager.getInstance().addCount(774);
                TurboRecordView turboRecordView = this.recordView;
                if (turboRecordView != null && turboRecordView.isTouchEnable()) {
                    return;
                }
                toggleShareSub(false);
                toggleSoundPicker(false);
                toggleEditBottom(true);
                this.previousIndex = this.selectedIndex;
                MultiTouchObject multiTouchObject = this.currentObject;
                if (multiTouchObject == null) {
                    this.backupObject = null;
                    selectText(0, true);
                    notifyTagSelected(this.selectedIndex);
                } else if (multiTouchObject instanceof TextObject) {
                    this.backupObject = new TextObject((TextObject) multiTouchObject);
                } else if (multiTouchObject instanceof ImageObject) {
                    this.backupObject = new ImageObject((ImageObject) multiTouchObject);
                }
                this.recordView.setTouchEnable(true);
                return;
            // Asks the presenter to close this preview's panel for the material; nothing happens
            // once presenter has been cleared.
            case R.id.tv_remake:
                ArViewManager arViewManager2 = this.presenter;
                if (arViewManager2 != null) {
                    arViewManager2.closeSoundPanel(this.materialId);
                    StatisticsManager.getInstance().addCount(794);
                    return;
                }
                return;
            // An open edit bar is committed first, as the finish button does, before the voice
            // picker opens.
            case R.id.tv_voice_switch:
                LinearLayout linearLayout = this.editBottomLayout;
                if (linearLayout != null && linearLayout.getVisibility() == 0) {
                    toggleEditBottom(false);
                    resetShareState();
                }
                toggleSoundPicker(true);
                StatisticsManager.getInstance().addCount(796);
                return;
            // Tapping the video toggles play and pause; the player listener shows or hides the
            // play button.
            case R.id.video_view:
                VideoPlayer videoPlayer = this.player;
                if (videoPlayer != null) {
                    if (videoPlayer.isPlaying()) {
                        this.player.pause();
                        return;
                    } else {
                        this.player.start();
                        return;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Unlike finishing, cancelling keeps the cached save and puts back the caption copied when
     * editing began.
     */
    private void cancelEdit() {
        toggleEditBottom(false);
        addObject(this.backupObject);
        this.recordView.setTouchEnable(false);
    }

    /**
     * Voice processing finished: the player swaps in the processed audio, and a failed swap shows
     * the voice-change hint.
     */
    @Override
    public void onComplete() {
        this.progressBar.setVisibility(View.GONE);
        if (this.player != null && this.soundPicker != null) {
            try {
                this.player.changeAudio(this.voiceChanger.getOutputPath());
            } catch (IOException e) {
                e.printStackTrace();
                HintPopup.showHintRes(R.string.arpreview_change_voice_failed, false);
            }
        }
    }

    @Override
    public void onError(String message) {
        this.progressBar.setVisibility(View.GONE);
        HintPopup.showHintRes(R.string.arpreview_change_voice_failed, false);
    }

    /**
     * The pending share type is stored only when the account service is available and registered;
     * the handler's mode 3 branch consumes type 2.
     */
    private void reportShareToApp(int pkgIndex) {
        AcsManager acsManager = AcsManager.getInstance(InputCoreManager.imeService);
        if (acsManager.isAvailable() && acsManager.isServiceRegistered()) {
            AppUsageTracker.setPendingShareType(pkgIndex);
            StatManager.getInstance().addString(50134, InputCoreManager.getEditorPackage());
        }
    }

    /**
     * Adapter for the tag list. tags always begins with the custom entry, so adapter position p
     * shows text p-1, and caption indexes passed in are shifted up by one.
     */
    public class TagAdapter extends RecyclerView.Adapter<TagViewHolder> {
        private List<TagItem> tags = new ArrayList<TagItem>() {

            {
                add(new TagItem(InputCoreManager.imeService.getString(R.string.custom), false, false, true));
            }
        };

        public TagAdapter(List<TagItem> inital) {
            this.tags.addAll(inital);
            // Highlights the caption already selected when the list is first built.
            selectTag(ArPreviewView.this.selectedIndex);
        }

        @Override
        public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ar_preview_bottom_edit_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TagViewHolder holder, final int position) {
            final TagItem tag = this.tags.get(position);
            holder.contentView.setText(tag.content);
            holder.contentView.setSelected(tag.selected);
            int left = 0;
            int right = 0;
            // The custom entry gets the edit icon on the left, and recommended texts get a badge
            // on the right; the custom entry is never given the badge.
            if (tag.custom) {
                left = R.drawable.ic_ar_preview_bottom_list_item_edit;
            } else if (tag.recommended) {
                right = R.drawable.ic_ar_preview_bottom_edit_recommend;
            }
            holder.contentView.setCompoundDrawablesWithIntrinsicBounds(left, 0, right, 0);
            holder.itemView.setOnClickListener(view -> onTagClick(tag, position, view));
        }

        private void onTagClick(TagItem tag, int position, View view) {
            if (tag.custom) {
                // Custom text is refused with a hint in international mode.
                if (ServiceLocator.get(IInputCore.class).getCore().isIntlMode()) {
                    HintPopup.showHintRes(R.string.aremotion_intl_custum_tag_disable, false);
                    return;
                }
                ArPreviewView.this.toggleCustomInput(true);
                StatisticsManager.getInstance().addCount(804);
                return;
            }
            // Position 0 is the custom entry, so text items start at position 1
            ArPreviewView.this.selectText(position - 1, false);
            ArPreviewView.this.notifyTagSelected(ArPreviewView.this.selectedIndex);
            selectTag(position - 1);
        }

        @Override
        public int getItemCount() {
            return this.tags.size();
        }

        /**
         * Unhighlights every tag, the custom entry included, and redraws the list.
         */
        public void clearSelection() {
            Iterator<TagItem> it = this.tags.iterator();
            while (it.hasNext()) {
                it.next().selected = false;
            }
            notifyDataSetChanged();
        }

        /**
         * Shifts a caption index to an adapter position: -1 selects position 0 (custom), and 2
         * selects position 3. -2 becomes -1, which is out of range, so the highlight stays as it
         * was.
         */
        public void selectTag(int position) {
            int position2 = position + 1;
            if (position2 >= 0 && position2 < this.tags.size()) {
                int n = this.tags.size();
                for (int i = 0; i < n; i++) {
                    this.tags.get(i).selected = position2 == i;
                }
                notifyDataSetChanged();
            }
        }
    }
}
