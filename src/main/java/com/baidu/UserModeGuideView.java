/*
 * Draws one page of the mode guide: a keyboard preview, a description line and a rounded button,
 * for mode 1 or mode 0. Layout rectangles are computed from the measured size on the first draw,
 * and touches are refused until then. For mode 1, drawStateButton asks ThemeUtils for a state that
 * picks the download, downloading, update or use look. Progress pushed through onProgress is
 * painted as a bar over the button. A tap on the button, after consent on first run, either toasts
 * that the mode is already applied or asks the owner's ModeController to switch, recording
 * statistics.
 */
package com.baidu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.input_heisha.ImeUserExperienceActivity;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;
import com.baidu.util.GraphicsLibrary;

public class UserModeGuideView extends View {
    private Paint paint = new SystemFontTextPaint();

    /**
     * Page fill colour, passed through toNightColor on every draw.
     */
    private static int backgroundColor = Color.WHITE;

    private RectF buttonRect;
    private Rect boardRect;
    private Rect descRect;
    private Rect sizeRect; //大小提示

    /**
     * Computed once when the class loads, so it stays fixed for the life of the process.
     */
    private static final int buttonColor =
            ThemeColors.isBlackSkinAvailable()
                    ? ColorPicker.getDefaultSelectedColor()
                    : 0xFF2181D9;   //按钮颜色

    // 预览图片
    private BitmapDrawable previewDrawable;

    /**
     * Each is decoded on the first draw of its mode and kept, carrying the colour filter made in
     * initView.
     */
    private BitmapDrawable acgBoardDrawable;
    private BitmapDrawable classicBoardDrawable;
    /**
     * Built once in initView from white through toNightColor; with night mode off it multiplies by
     * white and leaves colours unchanged.
     */
    private LightingColorFilter nightColorFilter;

    private int mMode = 0;

    private int mWidth;
    private int mHeight;

    /**
     * Set after initView on the first draw; onTouchEvent refuses touches until then because
     * buttonRect is still null.
     */
    private boolean initialized = false;
    /**
     * Turned on by onProgress when the value changes, and off at 100 or on cancel.
     */
    private boolean downloading = false;    //是否正在下载
    private int progress;                   //进度
    /**
     * Set by onCancel and cleared only when a tap starts a mode switch; while it is set,
     * onProgress is ignored.
     */
    private boolean cancelled = false;      //用户取消下载
    //进度绘制资源及其区域
    private Drawable progressDrawable;
    private Rect progressRect;
    private SystemFontTextPaint labelPaint;

    private ModeSelectLayout owner;

    public UserModeGuideView(Context context, ModeSelectLayout owner, int mode) {
        super(context);
        this.owner = owner;
        mMode = mode;
    }

    /**
     * Stores the raw spec sizes; initView reads them only once, so later size changes do not move
     * the rectangles.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    private String acgDescription, downloadingDescription, classicDescription;
    private String sizeText;
    private float sizeTextWidth, acgDescWidth;

    /**
     * Lays out from the bottom. The button spans 79% to 94% of the height, inset 93 dp on each
     * side. The board runs from the top to 14% of the height above the button, and the description
     * strip is 6% tall below the board. With height 200, the button is 158 to 188, the board 0 to
     * 130 and the description 130 to 142.
     */
    private void initView() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_mode_guide_board_play);
        previewDrawable = new BitmapDrawable(getResources(), bitmap);

        nightColorFilter = new LightingColorFilter(toNightColor(0xffffffff), 0);

        buttonRect = new RectF(InputCoreManager.getDensity() * 93, mHeight - 0.21f * mHeight, mWidth - InputCoreManager.getDensity() * 93, mHeight - 0.06f * mHeight);
        boardRect = new Rect(0, 0, mWidth, (int) (buttonRect.top - 0.14f * mHeight));
        descRect = new Rect(0, boardRect.bottom, mWidth, (int) (boardRect.bottom + 0.06f * mHeight));
        progressRect = new Rect();

        labelPaint = new SystemFontTextPaint();
        // The progress label is 13 dp but never taller than 80% of the button height.
        labelPaint.setTextSize(Math.min(InputCoreManager.getDensity() * 13, buttonRect.height() * 0.8f));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setAntiAlias(true);
        labelPaint.setFilterBitmap(true);

        Resources resources = getResources();

        acgDescription = resources.getString(R.string.usermode_guide_skin_decription_acg);
        downloadingDescription = resources.getString(R.string.usermode_guide_skin_decription_acg_downing);
        classicDescription = resources.getString(R.string.usermode_guide_skin_decription_classic);
    }

    /**
     * Redraws only the drawable's bounds instead of the whole view.
     */
    @Override
    public void invalidateDrawable(Drawable drawable) {
        super.invalidateDrawable(drawable);
        invalidate(drawable.getBounds());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawBoard(canvas);

        //正在下载
        if (downloading) {
            drawProgress(canvas);
        }
    }

    private void drawBoard(Canvas canvas) {
        if (!initialized) {
            initView();
            initialized = true;
        }

        canvas.drawColor(toNightColor(backgroundColor));
        paint.setAntiAlias(true);

        //绘制键盘图片
        if (mMode == 1) {
            if (acgBoardDrawable == null) {
                acgBoardDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.user_mode_guide_board_keyboard_acg));
                acgBoardDrawable.setColorFilter(nightColorFilter);
            }

            ThemeUtils.drawBitmapFitCenter(canvas, acgBoardDrawable, boardRect);
        } else {
            if (classicBoardDrawable == null) {
                classicBoardDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.user_mode_guide_board_keyboard_classic));
                classicBoardDrawable.setColorFilter(nightColorFilter);
            }

            ThemeUtils.drawBitmapFitCenter(canvas, classicBoardDrawable, boardRect);
        }
        paint.setTextSize(11 * InputCoreManager.getDensity());
        paint.setColor(toNightColor(0xFF778299));

        // The mode 1 look depends on download state; mode 0 always shows its description and a use
        // button.
        if (mMode == 1) {
            drawStateButton(canvas);
        } else {
            ThemeUtils.drawCenteredText(canvas, classicDescription, descRect, paint);
            drawButton(canvas);
            ThemeUtils.drawCenteredTextF(canvas, getResources().getString(R.string.user_mode_guide_use), buttonRect, paint);
        }
    }

    /**
     * Leaves the shared paint set to white text of at most 13 dp, overwriting the caller's colour
     * and size, so the button label must be drawn right after.
     */
    private void drawButton(Canvas canvas) {
        paint.setColor(toNightColor(buttonColor));
        canvas.drawRoundRect(buttonRect, InputCoreManager.getDensity() * 4, InputCoreManager.getDensity() * 4, paint);

        paint.setTextSize(Math.min(13 * InputCoreManager.getDensity(), buttonRect.height() * 0.8f));
        paint.setColor(toNightColor(0xFFFFFFFF));
    }

    //绘制准备下载状态的按钮和提示信息
    private void drawStateButton(Canvas canvas) {
        // State comes from the mode, whether progress reached 100, and whether a download is
        // running. 1 shows size and download, 2 the downloading text over an empty button, 3 size
        // and update, and anything else the plain description and use button.
        int state = ThemeUtils.getGuideState(mMode, progress == 100, downloading);
        switch (state) {
            case 1:
                drawSizeLabel(canvas);
                drawButton(canvas);
                ThemeUtils.drawCenteredTextF(canvas, getResources().getString(R.string.download), buttonRect, paint);
                break;
            case 2:
                ThemeUtils.drawCenteredText(canvas, downloadingDescription, descRect, paint);
                //按钮只显示背景
                drawButton(canvas);
                ThemeUtils.drawCenteredTextF(canvas, "", buttonRect, paint);
                break;
            case 3:
                drawSizeLabel(canvas);
                drawButton(canvas);
                ThemeUtils.drawCenteredTextF(canvas, getResources().getString(R.string.update), buttonRect, paint);
                break;
            default:
                ThemeUtils.drawCenteredText(canvas, acgDescription, descRect, paint);
                drawButton(canvas);
                ThemeUtils.drawCenteredTextF(canvas, getResources().getString(R.string.user_mode_guide_use), buttonRect, paint);
                break;
        }
    }

    //绘制大小标签
    private void drawSizeLabel(Canvas canvas) {
        // Without a download bean or size string, only the plain description is drawn.
        if (AcgDownloader.getDownloadBean() == null || TextUtils.isEmpty(AcgDownloader.getDownloadBean().size)) {
            ThemeUtils.drawCenteredText(canvas, acgDescription, descRect, paint);
            return;
        }

        sizeText = getResources().getString(R.string.usermode_guide_acg_size, AcgDownloader.getDownloadBean().size);

        // Both widths are measured once and cached, with zero meaning not yet measured.
        if (sizeTextWidth == 0) {
            sizeTextWidth = paint.measureText(sizeText);
            acgDescWidth = paint.measureText(acgDescription);
        }
        if (sizeRect == null) {
            // Starts 4 px right of the centred description's right edge; with width 400 and
            // description 120, the left edge is (520 >> 1) + 4 = 264.
            sizeRect = new Rect(((int) (mWidth + acgDescWidth) >> 1) + 4, descRect.bottom, descRect.right, descRect.top);
        }

        //稍微给descRect增加一点偏移让整体标签看起来更居中
        descRect.left = ((int) (mWidth - sizeTextWidth) >> 1) + 4;
        ThemeUtils.drawLeftText(canvas, acgDescription, descRect, paint);

        // The shared paint's colour and size are saved and restored so the smaller grey size text
        // does not leak into the button drawing that follows.
        int textColor = paint.getColor();
        float textSize = paint.getTextSize();

        paint.setColor(Color.parseColor("#FFA9ADB5"));
        paint.setTextSize(9 * InputCoreManager.getDensity());

        ThemeUtils.drawLeftText(canvas, sizeText, sizeRect, paint);

        descRect.left = 0;

        paint.setColor(textColor);
        paint.setTextSize(textSize);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!initialized) {
            return false;
        }
        // Acts only on ACTION_UP, but returns true for every event once initialized so the whole
        // gesture keeps arriving here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            final float x = event.getX();
            final float y = event.getY();
            // On first run a consent screen is launched and the tap point is captured; handleClick
            // runs only if the user agrees, and cancelling does nothing.
            if (InputCoreManager.isFirstRun()) {
                ActivityLauncher.launchByCode(InputCoreManager.imeService, (byte) 37, "34");
                ImeUserExperienceActivity.consentListener = new ImeUserExperienceActivity.ConsentListener() {
                    @Override
                    public void onAgree(byte consentVersionCodeWhenCheck) {
                        handleClick(x, y);
                    }

                    @Override
                    public void onCancel(byte consentVersionCodeWhenCheck) {

                    }
                };
            } else {
                handleClick(x, y);
            }
        }
        return true;
    }

    private void handleClick(float x, float y) {
        // Taps outside the button are ignored. The stored mode is compared first, so tapping the
        // mode already in use only shows a toast.
        if (buttonRect.contains(x, y)) {
            int checkState = PrefsHolder.prefs.getInt(218, 0);
            //防止重复应用
            if (mMode == checkState) {
                if (mMode == 0) {
                    ToastUtil.show(getContext(), R.string.usermode_guide_toast_classic_applied, 0);
                } else if (mMode == 1) {
                    ToastUtil.show(getContext(), R.string.usermode_guide_toast_acg_applied, 0);
                }
            } else {//兼容不能使用皮肤操作
                // A skin check state of 0 allows switching. Any other value blocks it: mode 0
                // shows the classic toast, and mode 1 gets a toast naming the current language
                // (state 1) or a fixed target string (other values).
                int acgenable = ItemUtil.getSkinCheckState();

                if (acgenable == 0) {
                    // Clears an earlier cancel so progress from a new download is shown again.
                    cancelled = false;
                    owner.modeController.switchMode(mMode);

                    if (mMode == 0) {
                        StatisticsManager.getInstance().addCount(330);

                        if (InputCoreManager.launchEntry == 3) {
                            StatisticsManager.getInstance().addCount(374);
                        } else if (InputCoreManager.launchEntry == 1) {
                            StatisticsManager.getInstance().addCount(386);
                        }
                    } else {
                        StatisticsManager.getInstance().addCount(332);

                        if (InputCoreManager.launchEntry == 3) {
                            StatisticsManager.getInstance().addCount(376);
                        } else if (InputCoreManager.launchEntry == 1) {
                            StatisticsManager.getInstance().addCount(388);
                        }
                    }
                } else {
                    //当前不能使用acg皮肤
                    if (mMode == 0) {
                        ToastUtil.show(getContext(), R.string.usermode_guide_toast_classic_applied, 0);

                        if (InputCoreManager.launchEntry == 3) {
                            StatisticsManager.getInstance().addCount(376);
                        } else if (InputCoreManager.launchEntry == 1) {
                            StatisticsManager.getInstance().addCount(388);
                        }
                    } else {
                        String tip;
                        if (acgenable == 1) {
                            Language language = ComponentRegistry.getInstance().getCurrentLanguage();
                            tip = ComponentRegistry.getInstance().getLanguageName(language);
                        } else {
                            tip = getResources().getString(R.string.intl_hint_target_zycj);
                        }
                        String toastStr = getResources().getString(R.string.intl_hint_not_allow_acg, tip);
                        ToastUtil.show(getContext(), toastStr, 0);
                    }
                }
            }
        }
    }

    /**
     * Colours pass through unchanged unless night mode is on.
     */
    public int toNightColor(int res) {
        if (ImeSettings.nightMode) {
            return GraphicsLibrary.changeToNightMode(res);
        }
        return res;
    }

    /**
     * Chooses which board and button look the next draw uses.
     */
    public void setMode(int mode) {
        mMode = mode;
        invalidate();
    }

    protected void drawProgress(Canvas canvas) {
        if (progressDrawable == null) {
            progressDrawable = getResources().getDrawable(R.drawable.theme_mark_background_other);
        }

        progressDrawable.setFilterBitmap(true);

        // Fills the button from the left in proportion to progress, reaching 3 px below it; a 200
        // px wide button at 45 gives a 90 px bar.
        progressRect.set((int) buttonRect.left, (int) buttonRect.top, (int) (buttonRect.left + buttonRect.width() * progress / 100), (int) buttonRect.bottom + 3);

        progressDrawable.setBounds(progressRect);
        progressDrawable.draw(canvas);

        if (ThemeColors.isBlackSkinAvailable()) {
            labelPaint.setColor(InputCoreManager.getColor(R.color.heisha_theme_normal_color));
        } else {
            labelPaint.setColor(0xFF1B61A2);
        }

        // Centred horizontally, with the baseline dropped by a third of the text size so the label
        // sits near the button's middle.
        canvas.drawText(progress + "%", buttonRect.centerX(), buttonRect.centerY() + labelPaint.getTextSize() * 1.0f / 3, labelPaint);

        // Reaching 100 ends the downloading state and schedules a redraw, which then shows the
        // state for a finished download.
        if (progress >= 100) {
            downloading = false;
            postInvalidate();
        }
    }

    /**
     * Ignored after a cancel. Only a changed value turns on downloading and redraws, so repeating
     * a value does nothing; postInvalidate lets this be called from any thread.
     */
    public void onProgress(int progress) {
        if (cancelled) {
            return;
        }

        if (this.progress != progress) {
            downloading = true;
            this.progress = progress;
            postInvalidate();
        }
    }

    /**
     * Returns the page to its idle look; later progress is ignored until a new tap clears
     * cancelled.
     */
    public void onCancel() {
        cancelled = true;
        downloading = false;
        progress = 0;
        postInvalidate();
    }
}
