/*
 * Shows a 104dp square preview bubble above a tapped emoji, holding either a still or animated
 * drawable in an ImageView or a looping video in a TextureView. The constructor chooses the mode
 * once from useTexture and builds the whole view tree, so only the matching setter may be used
 * afterwards. In video mode, setVideoPath must be called before the TextureView's surface becomes
 * available, because the MediaPlayer is created and started inside that callback. The player and
 * surface are released when the texture is destroyed, and an animated preview drawable is recycled
 * in onRelease. A touch down dismisses the popup.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input_heisha.R;

import java.io.IOException;

/**
 * Emoji preview pop up window.
 */
public class EmojiPreviewPopup extends ArrowPopupBase implements TextureView.SurfaceTextureListener {

    private ImageView mImageView;
    private TextureView mTextureView;
    private Drawable mImageDrawable;
    private RelativeLayout mContainer;
    private boolean mUseTexture;
    private MediaPlayer mPlayer;
    private String mVideoPath;
    private Surface mSurface;

    public EmojiPreviewPopup(ImePopupContainer container, Rect rect, boolean useTexture) {
        super(container);
        mUseTexture = useTexture;
        // Any views already in the shared popup are cleared so that only this bubble is shown.
        popup.removeAllViews();
        if (!useTexture) {
            mImageView = new ImageView(container.getContext());
        } else {
            mTextureView = new TextureView(container.getContext());
            mTextureView.setSurfaceTextureListener(this);
        }
        mContainer = new RelativeLayout(container.getContext());
        mContainer.setBackgroundResource(R.drawable.emoji_preview);
        // The media view is 83dp tall and 83dp wide for images, or 62dp wide for video, and its
        // top margin is one eighth of the key rect's height.
        RelativeLayout.LayoutParams image_params =
                new RelativeLayout.LayoutParams((int)(!useTexture ? ImeEnv.density * 83 : ImeEnv.density * 62),
                        (int)(ImeEnv.density * 83));
        image_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        image_params.setMargins(0, (int)(rect.height() * 0.125f), 0, 0);
        if (!useTexture) {
            mContainer.addView(mImageView, image_params);
        } else {
            mContainer.addView(mTextureView, image_params);
        }
        int width = (int) (ImeEnv.density * 104);
        int height = (int) (ImeEnv.density * 104);
        if (ImeSettings.isNightMode) {
            Drawable shadow;
            ImageView shadowView = new ImageView(container.getContext());
            shadow = container.getContext().getResources().getDrawable(R.drawable.emoji_preview);
            // In night mode a copy of the bubble background, darkened by a half-alpha black
            // multiply, is laid over the whole bubble as a shade.
            shadow.setColorFilter(new PorterDuffColorFilter(0x7f000000, PorterDuff.Mode.MULTIPLY));
            shadowView.setBackgroundDrawable(shadow);
            RelativeLayout.LayoutParams layoutLayoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mContainer.addView(shadowView, layoutLayoutParams);
        }
        // The bubble is centred horizontally on the key rect.
        int left = rect.left + rect.width() / 2 - width / 2;
        // The bottom margin is measured from the parent's bottom: keymap height minus the rect's
        // top minus 3dp. For example, a 600-pixel keymap, rect.top of 200 and density 2 give a
        // margin of 394.
        int bottomMargin = (int) (InputCoreManager.imeService.getKeymapViewManager().getKeymapHeight() - rect.top - ImeEnv.density * 3);
        RelativeLayout.LayoutParams layoutlayoutParams =
                new RelativeLayout.LayoutParams(width, height);
        layoutlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutlayoutParams.setMargins(left, 0, 0, bottomMargin);
        popup.addView(mContainer, layoutlayoutParams);
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void onCreateViews() {

    }

    @Override
    protected void onLayout() {

    }

    @Override
    protected void onDownAt(int x, int y) {
        popup.dismiss();
    }

    @Override
    protected void onMoveAt(int x, int y) {

    }

    @Override
    protected void onUpAt(int x, int y) {

    }

    @Override
    protected int measureBodyHeight(int heightMeasureSpec) {
        return 0;
    }

    @Override
    public int getBottomGap() {
        // The gap is the keymap's bottom offset plus its height minus this popup's height.
        return InputCoreManager.imeService.getKeymapViewManager().getKeymapBottomOffset() + InputCoreManager.imeService.getKeymapViewManager().getKeymapHeight() - getViewHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    protected void onRelease() {
        if (mImageDrawable != null && mImageDrawable instanceof AnimatedDrawable) {
            ((AnimatedDrawable) mImageDrawable).recycle();
        }
        mImageDrawable = null;
    }

    @Override
    protected void onPointerDown(MotionEvent event) {

    }

    @Override
    protected void onPointerMove(MotionEvent event) {

    }

    @Override
    protected void onPointerUp(MotionEvent event) {

    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }


    /**
     * Only usable when constructed with useTexture false, since mImageView exists only in that
     * mode; passing hasCallback lets an animated drawable invalidate the ImageView so its frames
     * redraw.
     */
    public void setPreviewDrawable(Drawable drawable, boolean hasCallback) {
        this.mImageDrawable = drawable;
        mImageView.setImageDrawable(mImageDrawable);
        if (hasCallback) {
            mImageDrawable.setCallback(mImageView);
        }
    }

    public void setVideoPath(String emojiContentuuid) {
        this.mVideoPath = emojiContentuuid;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Runs when the TextureView's surface is ready and reads mVideoPath at that moment. The
        // player is prepared synchronously and starts looping at full volume; an IOException is
        // only logged.
        mPlayer = new MediaPlayer();
        try {
            mSurface = new Surface(surface);
            mPlayer.setSurface(mSurface);
            mPlayer.setDataSource(mVideoPath);
            mPlayer.setLooping(true);
            mPlayer.prepare();
            mPlayer.start();
            mPlayer.setVolume(1, 1);
            mPlayer.setOnCompletionListener(MediaPlayer::release);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mPlayer != null)
            mPlayer.release();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true tells the TextureView to release its SurfaceTexture, after the player and
        // the Surface wrapper have been released here.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
