/*
 * Extends the base offline-voice status button with two extra glyphs and theme-dependent colours.
 * The constructor decodes an update icon, which is a themed resource when a black skin is
 * available, and an arrow. On feature-enabled devices it also replaces the text and arc colours.
 * circlePDraw draws the update icon in state 3 and the arrow in state 4, and sets a background in
 * state 0. release recycles both bitmaps, and the draw helpers check for null or recycled bitmaps
 * first.
 */
package com.baidu.input.ime.voicerecognize.easr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.baidu.DeviceUtil;
import com.baidu.ImeLayoutHelper;
import com.baidu.InputCoreManager;
import com.baidu.ThemeColors;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;
import com.baidu.util.DrawUtils;

public class ViewSettingOfflineVoiceStatusButton extends BaseOfflineVoiceStatusButton {

    private Bitmap updateIconBitmap;
    private Bitmap arrowBitmap;

    public ViewSettingOfflineVoiceStatusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (ThemeColors.isBlackSkinAvailable()) {
            updateIconBitmap = BitmapFactory.decodeResource(
                    InputCoreManager.getAppContext().getResources(),
                    ThemeColors.getLayoutResource(11));
        } else {
            updateIconBitmap = BitmapFactory.decodeResource(
                    InputCoreManager.getAppContext().getResources(),
                    R.drawable.offline_voice_update_btn);
        }
        arrowBitmap = BitmapFactory.decodeResource(
                InputCoreManager.getAppContext().getResources(),
                R.drawable.more_arrow_normal);
        if (DeviceUtil.isFeatureEnabled()) {
            int texColor = ColorPicker.getDefaultSelectedColor();
            // The pressed colour keeps the RGB and sets alpha to 0xb3 (about 70%). For example,
            // 0xff3366cc becomes 0xb33366cc.
            int texPColor = (texColor & 0x00ffffff) | 0xb3000000;
            this.textColor = texColor;
            this.pressedTextColor = texPColor;
            this.normalArcColor = texColor;
            this.pressedArcColor = texPColor;
        }
    }

    @Override
    public void circlePDraw(Canvas canvas) {
        switch (state) {
            case 3:
                drawUpdateIcon(canvas);
                break;
            case 4:
                drawArrow(canvas);
                break;
            default:
                break;
        }
        // The black skin is checked first, so it wins when both conditions hold.
        if (ThemeColors.isBlackSkinAvailable() && state == 0) {
            this.setBackgroundResource(ThemeColors.getLayoutResource(1));
        } else if (DeviceUtil.isFeatureEnabled() && state == 0) {
            this.setBackgroundDrawable(getStateListDrawable(ImeLayoutHelper.getUnsetValue(18)));
        }
    }

    private void drawUpdateIcon(Canvas canvas) {
        if (updateIconBitmap != null && !updateIconBitmap.isRecycled()) {
            // When the bounds are narrower than the icon, it is squeezed to the bounds' width at
            // its natural height, centred vertically. For example, bounds 40 wide and an icon of
            // 60×30 give a target spanning left to right and centreY−15 to centreY+15. Otherwise
            // it is drawn unscaled and centred.
            if (this.bounds.width() < updateIconBitmap.getWidth()) {
                Rect target = new Rect(this.bounds.left, this.bounds.centerY() - (updateIconBitmap.getHeight() >> 1), this.bounds.right, this.bounds.centerY() + (updateIconBitmap.getHeight() >> 1));
                canvas.drawBitmap(updateIconBitmap, null, target, paint);
            } else {
                DrawUtils.drawImgCenterInBounds(canvas, this.bounds, updateIconBitmap, paint);
            }
        }
    }

    private void drawArrow(Canvas canvas) {
        if (arrowBitmap != null && !arrowBitmap.isRecycled())
            DrawUtils.drawImgRightInBounds(canvas, this.bounds, arrowBitmap, paint);
    }

    /**
     * The fields are nulled after recycling, so later draws skip the glyphs. The bitmaps are
     * decoded only in the constructor and are not reloaded.
     */
    public void release() {
        if (updateIconBitmap != null && !updateIconBitmap.isRecycled()) {
            updateIconBitmap.recycle();
            updateIconBitmap = null;
        }

        if (arrowBitmap != null && !arrowBitmap.isRecycled()) {
            arrowBitmap.recycle();
            arrowBitmap = null;
        }
    }
}
