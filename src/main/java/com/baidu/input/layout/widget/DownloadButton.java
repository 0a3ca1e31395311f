/*
 * Custom View that draws a download control in one of two layouts chosen by type: type 0 draws a
 * ring with a percentage and swaps in state backgrounds, and types 1 and 2 draw an icon with a
 * label, a horizontal fill bar, or an installing label with a spinner. Callers drive it through
 * setState (0 download, 1 done, 2 progress, 5 installing) and setProgress, and each of these
 * schedules a redraw. onDraw dispatches first on type, then on state. setType must run before
 * drawing because it creates the paint and the rectangles that every draw path reuses. The icon,
 * hint and fill drawable are cached in fields, and setState clears the first two.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.baidu.SystemFontTextPaint;
import com.baidu.LoadingDrawable;
import com.baidu.InputCoreManager;
import com.baidu.ThemeColors;
import com.baidu.input_heisha.R;

/**
 * 下载按钮样式（适用于商店和皮肤）
 * 支持两种Type:CIRCLE(0)/LINEAR(1、2)
 */
public class DownloadButton extends View {

    /**
     * Colour matrix used by getStateListDrawable to derive the pressed-state copy of a circle
     * background bitmap from the normal bitmap.
     */
    protected static final float[] colorMatrix = {
            1, 0, 0, 0, 0, 0, 1, 0, 0, 0,
            0, 0, 1, 0, 0, 0, 0, 0, 0.7f, 0
    };
    /**
     * Pressed and normal colours for the percentage text and the progress arc in the circle
     * layout; drawCircleProgressStatus overwrites all four with the theme colour whenever a black
     * skin is available.
     */
    protected int pressedTextColor = Color.parseColor("#B32181D9"), pressedArcColor = Color.parseColor("#B32181D9");
    protected int textColor = Color.parseColor("#2181d9"), normalArcColor = Color.parseColor("#2181d9");
    protected Paint paint;
    //圆形的Ring宽度
    protected float ringWidth = (float) (1.5 * InputCoreManager.density);
    /**
     * Height of textBounds, recomputed by initDrawingRect; drawInstallState also uses it as the
     * spinner's width, so the spinner is a square beside the label.
     */
    private int textHeight;
    //圆形的Ring颜色
    protected int ringColor = Color.parseColor("#cdcdcd");
    //State值和进度值
    protected int progress;
    protected int state;
    //显示类型
    protected byte type;
    //绘制组件
    protected Rect iconBounds;
    /**
     * iconBounds and textBounds are sized from the text size in setType or setTextSize, and
     * initDrawingRect only moves them, so the icon and label stay centred as one row.
     */
    protected Rect textBounds;
    /**
     * Left slice of the view whose width is progress percent of the full width; drawProgressStatus
     * fills it.
     */
    protected Rect progressRect;
    protected Rect bounds;
    //绘制相关资源
    protected StateListDrawable stateDrawable;
    /**
     * Resource id the cached stateDrawable was built from; it starts at 0, so the first request
     * for a nonzero id builds the drawable and later requests for the same id reuse it.
     */
    protected int stateListResId;
    /**
     * Fill drawable for the progress and installing states, loaded on first use according to type
     * and then kept.
     */
    protected Drawable foreDrawable;
    /**
     * Cached icon and label for states 0 and 1; setState clears both and setText clears the hint,
     * so linearDraw reloads them for the current state.
     */
    protected Drawable icon;
    protected String hint;
    //fonts and text
    protected String downloadText;
    protected String downloadedText;
    protected float textSize;

    protected int iconTextColor;
    protected int hintColor;

    protected int downloadIconRes;
    protected int downloadedIconRes;
    protected LoadingDrawable spinner;

    protected int installTextColor;
    protected String installingText;

    /**
     * Programmatic constructor; textSize is given in dp and multiplied by density, e.g. 14 at
     * density 2 gives a 28 px paint. setState runs before the strings are loaded, so the content
     * description is set again at the end.
     */
    public DownloadButton(final Context context, float textSize, final byte type) {
        super(context);

        this.spinner = new LoadingDrawable(getContext(), this);

        this.textHeight = 0;
        this.textSize = textSize * InputCoreManager.density;
        this.setState(0);
        this.setType(type);
        downloadText = getResources().getString(R.string.bt_download);
        downloadedText = getResources().getString(R.string.skin_downloaded);
        installingText = getResources().getString(R.string.bt_new_installing);
        downloadIconRes = R.drawable.skin_mark_download;
        downloadedIconRes = R.drawable.theme_mark_downloaded;
        setContentDescription(downloadText);
    }

    /**
     * XML constructor: reads the DownloadButton styleable by index, defaulting to 14 dp text,
     * always uses linear type 1, and configures the spinner drawn in the installing state.
     * setState runs before the label strings are read, which is why the content description is set
     * again afterwards.
     */
    public DownloadButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.spinner = new LoadingDrawable(getContext(), this);

        this.textHeight = 0;
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DownloadButton);
        this.textSize = array.getDimension(5, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics()));
        this.iconTextColor = array.getColor(3, 0xFFFFFFFF);
        this.hintColor = array.getColor(1, 0xFF8C8C8C);
        this.downloadIconRes = array.getResourceId(2, R.drawable.skin_mark_download);
        this.downloadedIconRes = array.getResourceId(0, R.drawable.theme_mark_downloaded);
        this.installTextColor = array.getColor(4, 0xFFFFFFFF);

        array.recycle();
        this.setState(0);
        this.setType((byte) 1);

        this.downloadText = getResources().getString(R.string.bt_download);
        this.downloadedText = getResources().getString(R.string.skin_downloaded);
        this.installingText = getResources().getString(R.string.bt_new_installing);

        setContentDescription(downloadText);
        if (this.spinner != null) {
            this.spinner.setDimensions(32d, 32d, 16d, 2d, 0f, 0f);
            this.spinner.setColorSchemeColors(0xFF478CFF);
            this.spinner.setAlpha(0xFF);
            this.spinner.setShowArrow(false);
        }

    }

    /**
     * 初始化DownloadButton的显示样式
     *
     * @param type 0为圆形，1或2为线性
     */
    public final void setType(final byte type) {
        // Type 0 needs only bounds and a left-aligned paint; the linear types also get a square
        // icon box 6/7 of the text size and a text box 26/7 wide by one text size high.
        this.type = type;
        if (this.type == 0) {
            this.bounds = new Rect();
            this.paint = new SystemFontTextPaint();
            this.paint.setTextSize(this.textSize);
            this.paint.setAntiAlias(true);
            this.paint.setFilterBitmap(true);
        } else {
            this.bounds = new Rect();
            // Example: textSize 28 gives a 24 by 24 icon box and a 104 by 28 text box.
            this.iconBounds = new Rect(0, 0, (int) (this.textSize * 6.0f / 7.0f), (int) (this.textSize * 6.0f / 7.0f));
            this.textBounds = new Rect(0, 0, (int) (26.0f * this.textSize / 7.0f), (int) this.textSize);
            this.progressRect = new Rect();
            this.paint = new SystemFontTextPaint();
            this.paint.setTextSize(this.textSize);
            // Centre alignment lets the linear draw paths pass a box's centre x directly to
            // drawText.
            this.paint.setTextAlign(Paint.Align.CENTER);
            this.paint.setAntiAlias(true);
            this.paint.setFilterBitmap(true);
        }
        this.postInvalidate();
    }

    /**
     * Clearing hint makes the next linear draw pick the new download or downloaded string for the
     * current state.
     */
    public final void setText(final String downloadText, final String downloadedText) {
        this.downloadText = downloadText;
        this.downloadedText = downloadedText;
        this.hint = null;
        this.postInvalidate();
    }

    public final void setText(final int beforeId, final int afterId) {
        setText(getResources().getString(beforeId), getResources().getString(afterId));
    }

    /**
     * Applies the same 6/7 and 26/7 ratios as setType to a pixel size; iconBounds and textBounds
     * exist only after a linear setType, and drawInstallState resets the paint to the stored
     * textSize.
     */
    public final void setTextSize(final float textSize) {
        this.paint.setTextSize(textSize);
        this.iconBounds.set(0, 0, (int) (textSize * 6.0f / 7.0f), (int) (textSize * 6.0f / 7.0f));
        this.textBounds.set(0, 0, (int) (26.0f * textSize / 7.0f), (int) textSize);
        this.postInvalidate();
    }

    /**
     * 设置DownloadButton的State
     * 0.load状态
     * 1.done状态
     * 2.loading状态
     * 5.installing状态
     *
     * @param state 0 or 1 or 2 or 5
     */
    public void setState(final int state) {
        // State 1 disables the view so a finished download ignores clicks; every other state keeps
        // it enabled. State 0 announces the download text and every other state the downloaded
        // text.
        this.state = state;
        super.setEnabled(state != 1);
        if (state == 0) {
            setContentDescription(downloadText);
        } else {
            setContentDescription(downloadedText);
        }

        // Only linear types run the spinner, and only while installing (state 5).
        if (this.spinner != null && this.type != 0) {
            if (state == 5) {
                this.spinner.start();
            } else {
                this.spinner.stop();
            }
        }
        // Resetting the cached icon, hint and progress makes the next draw load resources for the
        // new state and start any bar from 0.
        this.icon = null;
        this.hint = null;
        this.progress = 0;
        this.postInvalidate();
    }

    /**
     * @return button状态
     */
    public final int getState() {
        return this.state;
    }

    /**
     * 设置DownloadButton的数值
     *
     * @param p button的value
     */
    public final void setProgress(final int p) {
        // Redraws only when the value changes; no clamping is done, and the draw paths treat the
        // value as a percentage.
        if (this.progress != p) {
            this.progress = p;
            this.postInvalidate();
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Types outside 0 to 2 draw nothing beyond the base View.
        if (this.type == 1 || this.type == 2) {
            this.linearDraw(canvas);
        } else if (this.type == 0) {
            this.circleDraw(canvas);
        }
    }

    /**
     * 圆形的绘制
     * 根据state绘制相应的圆形按钮
     *
     * @param canvas 画布
     */
    protected void circleDraw(final Canvas canvas) {
        // States 0 and 1 only replace the background, state 2 paints the ring on the canvas, and
        // every other state clears the background.
        this.initCircleDrawing();

        switch (this.state) {
            case 0:
                this.setBackgroundDrawable(this.getStateListDrawable(R.drawable.download_circle));
                break;
            case 1:
                this.setBackgroundResource(R.drawable.downloaded_circle);
                break;
            case 2:
                this.drawCircleProgressStatus(canvas);
                break;
            default:
                this.setBackgroundDrawable(null);
                break;
        }
    }

    /**
     * Builds a StateListDrawable whose pressed entry is a colour-filtered ARGB_8888 copy of the
     * resource bitmap and whose default entry is the original. The pressed entry is added first
     * because the empty state set matches every state and StateListDrawable picks the first match.
     * The resource is cast to BitmapDrawable, so it must be a bitmap.
     */
    protected Drawable getStateListDrawable(final int drawableId) {
        if (this.stateListResId != drawableId) {
            this.stateListResId = drawableId;
            this.stateDrawable = new StateListDrawable();
            final Drawable base = this.getResources().getDrawable(drawableId);
            if (base != null) {
                final Paint paint = new SystemFontTextPaint();
                final Bitmap bitmap = ((BitmapDrawable) base).getBitmap();
                final Bitmap after = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                paint.setColorFilter(new ColorMatrixColorFilter(DownloadButton.colorMatrix));
                final Canvas canvas = new Canvas(after);
                canvas.drawBitmap(bitmap, 0, 0, paint);
                final BitmapDrawable bd = new BitmapDrawable(InputCoreManager.getAppContext().getResources(), after);
                this.stateDrawable.addState(new int[]{android.R.attr.state_pressed}, bd);
                this.stateDrawable.addState(new int[]{}, base);
            }
        }
        return this.stateDrawable;
    }

    protected void initCircleDrawing() {
        // Fills bounds with the view's drawing rect, which includes scroll offsets.
        super.getDrawingRect(this.bounds);
    }

    /**
     * Draws a grey full ring, the bold percentage centred inside it, and a coloured arc for the
     * progress. The paint's colour, style and stroke width are saved and restored around this,
     * while the bold typeface stays set on the paint.
     */
    protected void drawCircleProgressStatus(final Canvas canvas) {
        if(ThemeColors.isBlackSkinAvailable()){
            pressedTextColor = ThemeColors.themeColor;
            pressedArcColor = ThemeColors.themeColor;
            textColor = ThemeColors.themeColor;
            normalArcColor = ThemeColors.themeColor;
        }
        
        int color;
        int acrColor;

        if (this.isPressed()) {
            color = pressedTextColor;
            acrColor = pressedArcColor;
        } else {
            color = textColor;
            acrColor = normalArcColor;
        }
        this.setBackgroundResource(0);

        final int x = this.bounds.centerX();
        final int y = this.bounds.centerY();
        // Subtracting the ring width keeps the stroke inside the view: for a 100 px width and a 3
        // px ring the radius is 48, so the stroke reaches 49.5.
        final int radius = (int) ((this.bounds.right - this.bounds.left - this.ringWidth) / 2f);

        final int tmpColor = this.paint.getColor();
        final Paint.Style tmpStyle = this.paint.getStyle();
        final float tmpWidth = this.paint.getStrokeWidth();

        this.paint.setColor(this.ringColor);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.ringWidth);
        canvas.drawCircle(x, y, radius, this.paint);

        // Restores the incoming style so the percentage is drawn as filled text rather than
        // outlined.
        this.paint.setStyle(tmpStyle);
        this.paint.setColor(color);;

        this.paint.setTypeface(Typeface.DEFAULT_BOLD);
        final float progressWidth = this.paint.measureText(this.progress + "%");
        // The type 0 paint is left-aligned, so half the measured width is subtracted to centre the
        // text; the baseline sits half a text size below the centre.
        canvas.drawText(this.progress + "%", x - (progressWidth / 2f), y + (this.textSize / 2f), this.paint);

        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.ringWidth);
        this.paint.setColor(acrColor);
        // The arc starts at 270 degrees (top) and sweeps clockwise by integer degrees, e.g.
        // progress 25 gives 90.
        canvas.drawArc(new RectF(x - radius, y - radius, x + radius, y + radius), 270, 360 * this.progress / 100, false, this.paint);

        this.paint.setColor(tmpColor);
        this.paint.setStyle(tmpStyle);
        this.paint.setStrokeWidth(tmpWidth);
    }

    /**
     * 线性样式的绘制
     * 根据state绘制相应的线性按钮
     *
     * @param canvas 画布
     */
    protected void linearDraw(final Canvas canvas) {
        // States 0 and 1 draw the cached icon and label in their boxes; the label uses
        // iconTextColor for state 0 and hintColor for state 1.
        this.initDrawingRect();
        switch (this.state) {
            case 0://download
            case 1://downloaded

                if (this.icon == null) {
                    this.icon = getResources().getDrawable(this.state == 0 ? this.downloadIconRes : this.downloadedIconRes);
                }
                this.icon.setFilterBitmap(true);
                this.icon.setBounds(this.iconBounds);
                this.icon.draw(canvas);

                if (this.hint == null) {
                    this.hint = this.state == 0 ? this.downloadText : this.downloadedText;
                }

                paint.setColor(this.state == 0 ? this.iconTextColor : this.hintColor);
                // The baseline is a third of the text size below the box centre, e.g. centre y 50
                // and size 27 put it at 59.
                canvas.drawText(this.hint, this.textBounds.centerX(), this.textBounds.centerY() + this.paint.getTextSize() * 1f / 3f, this.paint);
                break;
            case 2://downloading
                this.drawProgressStatus(canvas);
                break;
            case 5://installing
                this.drawInstallState(canvas);
                break;
            default:
                break;
        }
    }

    protected void initDrawingRect() {
        super.getDrawingRect(this.bounds);
        // Centres icon plus text as one row, with the text starting right after the icon. Example:
        // centre x 100, icon 24 and text 104 give icon left 36 and text left 60.
        this.iconBounds.offsetTo(this.bounds.centerX() - ((this.textBounds.width() + this.iconBounds.width()) / 2), this.bounds.centerY() - this.iconBounds.height() / 2);
        this.textBounds.offsetTo(this.bounds.centerX() - ((this.textBounds.width() - this.iconBounds.width()) / 2), this.bounds.centerY() - this.textBounds.height() / 2);
        // Integer percentage of the width, e.g. 200 px at 37 gives a 74 px fill.
        this.progressRect.set(this.bounds.left, this.bounds.top, this.bounds.left + this.bounds.width() * this.progress / 100, this.bounds.bottom);

        // dl textview
        this.textHeight = this.textBounds.bottom - this.textBounds.top;
    }

    /**
     * Loads the fill for type 1 or 2 on first use; type 2 also swaps the background once. The fill
     * is bounded by progressRect so it grows with progress, and the percentage is centred across
     * the whole view rather than beside the icon.
     */
    protected void drawProgressStatus(final Canvas canvas) {
        if (this.foreDrawable == null) {
            if (this.type == 1) {
                this.foreDrawable = getResources().getDrawable(R.drawable.theme_mark_background);
            } else if (this.type == 2) {
                this.foreDrawable = getResources().getDrawable(R.drawable.download_button_fore);
                this.setBackgroundResource(R.drawable.guide_btef_other);
            }
        }

        this.foreDrawable.setFilterBitmap(true);
        this.foreDrawable.setBounds(this.progressRect);
        this.foreDrawable.draw(canvas);

        paint.setColor(-14982750);
        canvas.drawText(this.progress + "%", this.bounds.centerX(), this.bounds.centerY() + this.paint.getTextSize() * 1f / 3f, this.paint);
    }


    /**
     * acc
     */
    @Override
    public void onPopulateAccessibilityEvent(final AccessibilityEvent event) {
        // Appends the content description, which setState keeps in step with the state, so
        // accessibility announcements include the current label.
        super.onPopulateAccessibilityEvent(event);
        final CharSequence cd = getContentDescription();
        if (!TextUtils.isEmpty(cd)) {
            event.getText().add(cd);
        }
    }

    /**
     * Fills the whole view, draws the installing label, and places the spinner in a
     * textHeight-wide square 7 dp left of the text box. Example: text box left 60, height 28,
     * density 2 gives spinner left 18 and right 46. The closing invalidate requests another frame,
     * so the spinner keeps animating for as long as the state stays 5.
     */
    protected void drawInstallState(final Canvas canvas) {
        if (this.foreDrawable == null) {
            if (this.type == 1) {
                this.foreDrawable = getResources().getDrawable(R.drawable.theme_mark_background);
            } else if (this.type == 2) {
                this.foreDrawable = getResources().getDrawable(R.drawable.download_button_fore);
                this.setBackgroundResource(R.drawable.guide_btef_other);
            }
        }

        this.foreDrawable.setFilterBitmap(true);
        this.foreDrawable.setBounds(this.bounds);
        this.foreDrawable.draw(canvas);

        paint.setColor(this.installTextColor);
        // Resets the paint to the stored textSize before drawing this label.
        paint.setTextSize(this.textSize);
        canvas.drawText(this.installingText, this.textBounds.centerX(), this.textBounds.centerY() + this.paint.getTextSize() * 1f / 3f, this.paint);

        this.spinner.setBounds((int) (this.textBounds.left - this.textHeight - 7.0f * InputCoreManager.density), this.textBounds.top
                , (int) (this.textBounds.left - 7.0f * InputCoreManager.density), this.textBounds.bottom);
        this.spinner.draw(canvas);
        this.invalidate();
    }
}
