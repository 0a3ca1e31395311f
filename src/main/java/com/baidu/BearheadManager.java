/*
 * Holds a single shared state for a toolbar logo, its animation and its drawing. Pending flags are
 * set from outside and decide, with the dismissed flag, whether the logo may show; reset and
 * clearDismissed clear them. One ValueAnimator feeds alpha frames to a caller's listener, and
 * dismiss cancels both animators and fires a one-shot dismiss listener. The draw methods paint the
 * logo, an optional star badge or a hint image onto a canvas scaled around the target rect's
 * centre. Separately, getListStatus and removeFromLists read and rewrite comma-separated title
 * lists in preference slots, and the permission helpers decide whether a contacts and location
 * prompt is needed.
 */
package com.baidu;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.input.common.utils.RomUtil;
import com.baidu.input_heisha.R;
import com.baidu.util.BitmapUtils;
import com.baidu.util.ColorPicker;
import com.baidu.util.GraphicsLibrary;

/**
 * Bearhead Manager
 * Animation appearance
 * Drawing
 */
public class BearheadManager {
    // Tags
    public static String BEARHEAD_TAG = "bearhead"; // Bearhead Tag
    public static String TOOLBAR_TAG = "toolbar";

    // States
    public boolean toolbarPending;
    /**
     * Together with toolbarPending, these flags feed hasPending; reset clears all three, while
     * clearDismissed clears only toolbarPending.
     */
    public boolean bearheadPending;
    public boolean permissionHintShown;
    /** Whether the festival logo is up on the toolbar. */
    public boolean visible;

    interface DismissListener {
        void onDismiss();
    }

    /**
     * startAnimation always passes position 0,0 and scale 1, so only the alpha argument changes
     * from frame to frame.
     */
    public interface UpdateListener {
        void onUpdate(int x, int y, float scaleX, float scaleY, float alpha);
    }

    // ===================== Singleton =====================

    public static BearheadManager getInstance() {
        // Double-checked locking: the volatile instance field lets this unsynchronized check skip
        // the lock once the instance exists, and the second check inside the lock stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (BearheadManager.class) {
                if (instance == null) {
                    instance = new BearheadManager();
                }
            }
        }

        return instance;
    }

    private BearheadManager() {
    }

    // Checks
    public boolean hasPending() {
        return toolbarPending || bearheadPending || permissionHintShown;
    }

    /**
     * Reset bearhead display state.
     */
    public boolean reset() {
        // The result of shouldUseDarkTheme is discarded.
        InputCoreManager.shouldUseDarkTheme();

        toolbarPending = false;
        bearheadPending = false;
        permissionHintShown = false;
        dismissed = false;

        // permissionHintShown was cleared just above, so this returns false.
        return permissionHintShown;
    }

    /**
     * Start logo animation.
     *
     * @param updateListener The listener notified on every animation update.
     * @param animatorListener
     */
    public void startAnimation(UpdateListener updateListener, Animator.AnimatorListener animatorListener) {
        // Does nothing when no animator exists or it is already playing, so a second call during
        // playback neither restarts it nor adds listeners.
        if (mainAnimator == null || mainAnimator.isRunning()) {
            return;
        }
        if (updateListener != null) {
            this.updateListener = updateListener;
            // Update listeners pile up on the same animator across calls, and each one forwards to
            // the updateListener field, so the most recently passed listener gets every frame once
            // per registration.
            this.mainAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // The animated value is cast to Float and passed on as alpha; an animator
                    // producing another type would throw ClassCastException here.
                    float animatedValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                    BearheadManager.this.updateListener.onUpdate(0, 0, 1.0f, 1.0f, animatedValue);
                }
            });
        }
        if (animatorListener != null) {
            this.mainAnimator.addListener(animatorListener);
        }
        this.mainAnimator.start();
    }

    /**
     * @return the animation is running: main animation and dimiss animation
     */
    public boolean isAnimating() {
        return (mainAnimator != null && mainAnimator.isRunning())
                || (fadeAnimator != null && fadeAnimator.isRunning());
    }

    public void cancelAnimations() {
        // Fade is cancelled before main; cancelling a ValueAnimator makes it call
        // onAnimationCancel and then onAnimationEnd on its AnimatorListeners.
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }
        if (mainAnimator != null && mainAnimator.isRunning()) {
            mainAnimator.cancel();
        }
    }

    /**
     * Cancel the animations and invoke the dismiss listener.
     */
    public void dismiss() {
        // The statistic is recorded only when a dismiss listener was registered and the stored
        // click time is recent enough. This method also sets dismissed.
        cancelAnimations();
        // Setting dismissed makes canShow and isShowing false until reset or clearDismissed runs.
        dismissed = true;
        animationDone = false;
        // The listener is cleared after it fires, so a later dismiss only cancels animations and
        // sets the flags.
        if (dismissListener != null) {
            dismissListener.onDismiss();
            dismissListener = null;

            long current = System.currentTimeMillis();
            long clickTime = InputCoreManager.coreSettings.getLongValue(2860);
            // 600000 ms is ten minutes; for example, a click stored five minutes ago gives 300000,
            // which passes, while one eleven minutes ago gives 660000 and is not recorded.
            if (current - clickTime < 600000) { // 十分钟内点击，点击才有效
                StatManager.getInstance().record(50090, BEARHEAD_TAG);
            }
        }
    }

    /** The logo may be offered: something is pending and it was not dismissed. */
    public boolean canShow() {
        return hasPending() && !dismissed;
    }

    /** The logo is up and not dismissed. */
    public boolean isShowing() {
        return visible && !dismissed;
    }

    /**
     * @return whether or not the logo is dismissed
     */
    public boolean isDismissed() {
        return dismissed;
    }

    /**
     * Unlike reset, this leaves bearheadPending and permissionHintShown set, so canShow may turn
     * true again at once.
     */
    public void clearDismissed() {
        dismissed = false;
        toolbarPending = false;
    }

    public void drawBearhead(Rect dRect, Canvas canvas, Paint paint, boolean pressed) {
        // Drawing is skipped when no logo bitmap is loaded or it has been recycled.
        if (mainDrawable == null || mainDrawable.getBitmap().isRecycled()) {
            return;
        }

        int width, height;
        boolean isCompactSkin = SkinManager.getRenderer().isCompact();
        // Compact skins size the rect from the bitmap's intrinsic size times the renderer scale,
        // capped at maxIconHeight with the width shrunk in proportion; for example, 60x120 under a
        // cap of 90 gives scale 0.75 and 45x90.
        if (isCompactSkin) {
            width = (int) (mainDrawable.getIntrinsicWidth() * SkinManager.getRenderer().getScale());
            height = (int) (mainDrawable.getIntrinsicHeight() * SkinManager.getRenderer().getScale());

            if (height > InputCoreManager.maxIconHeight) {
                float scale = (InputCoreManager.maxIconHeight * 1.0f) / height;
                width *= scale;
                height = InputCoreManager.maxIconHeight;
            }

            // left is taken from the old centre first, right then follows from the new left, and
            // top uses centerY, which still reads the untouched top and bottom.
            dRect.left = dRect.centerX() - (width >> 1);
            dRect.right = dRect.left + width;
            dRect.top = dRect.centerY() - (height >> 1);
            dRect.bottom = dRect.top + height;
        }else {
            // Otherwise only the height is capped around the centre: 20 font-size units, or 85% of
            // the rect on the game keyboard, never above maxIconHeight; the width stays as given.
            int maxHeight = (int) (InputCoreManager.getFontSize() * 20);
            if (GameKeyboardManager.getInstance().isGameKeyboardActive()) {
                maxHeight = (int) (dRect.height() * 0.85f);
            }
            if (maxHeight > InputCoreManager.maxIconHeight) {
                maxHeight = InputCoreManager.maxIconHeight;
            }
            if (dRect.height() > maxHeight) {
                dRect.set(dRect.left, dRect.centerY() - maxHeight / 2, dRect.right, dRect.centerY() + maxHeight / 2);
            }
        }

        // The colour stored on the drawable's paint acts as a cache, so the colour filter is
        // rebuilt only when the resolved colour changes.
        int currentColor = resolveColor(pressed);
        int color = mainDrawable.getPaint().getColor();
        if (color != currentColor) {
            mainDrawable.getPaint().setColor(currentColor);
            boolean needColorWash = colorWashed && !isCompactSkin;
            if (needColorWash) {
                // LightingColorFilter with multiply 0 and add currentColor turns every pixel's RGB
                // into that colour while keeping its alpha.
                mainDrawable.setColorFilter(new LightingColorFilter(0, currentColor));
            } else if (ImeSettings.nightMode) {// 夜间模式利用LightingColorFilter替换颜色
                mainDrawable.setColorFilter(new LightingColorFilter(
                        GraphicsLibrary.changeToNightMode(Color.WHITE), 0));
            } else {
                mainDrawable.setColorFilter(null);
            }
        }

        canvas.save();
        // Translating by c minus s times c, then scaling by s, keeps the rect's centre fixed; for
        // example, centre 100 and scale 1.2 give a shift of -20, and 100 times 1.2 minus 20 is
        // 100.
        canvas.translate(dRect.centerX() - scale * dRect.centerX(), dRect.centerY() - scale * dRect.centerY());
        canvas.scale(scale, scale);
        ThemeUtils.drawBitmapFitCenter(canvas, mainDrawable, dRect);

        // The star is decoded afresh on every draw, and the previous star bitmap is recycled
        // first.
        if (showStarLogo) {
            if (null != starDrawable
                    && starDrawable.getBitmap() != null
                    && !starDrawable.getBitmap().isRecycled()) {
                starDrawable.getBitmap().recycle();
            }
            final Bitmap starBitmap = BitmapFactory.decodeResource(InputCoreManager.getApplication().getResources(), R.drawable.logo_red_star);

            Bitmap finalBitmap = starBitmap;
            if (ImeSettings.nightMode) {
                Bitmap temp = BitmapUtils.getNightBitmap(finalBitmap);
                // The original is recycled only when the night version is a different bitmap; on
                // null or the same object it is kept and drawn.
                if (temp != null && temp != starBitmap) {
                    starBitmap.recycle();
                    finalBitmap = temp;
                }
            }

            starDrawable = new BitmapDrawable(InputCoreManager.getApplication().getResources(), finalBitmap);
            // The star sits 6 font units right of the centre and 6 above the top, sized by
            // iconScalePercent (a 40 px bitmap at 150 gives 60 px); dRect is overwritten, so the
            // caller's rect now holds the star's bounds.
            int left = (int) (dRect.centerX() + InputCoreManager.getFontSize() * 6);
            int top = (int) (dRect.top - InputCoreManager.getFontSize() * 6);
            int right = (int) (left + starDrawable.getIntrinsicWidth() * InputCoreManager.iconScalePercent / 100f);
            int bottom = (int) (top + starDrawable.getIntrinsicHeight() * InputCoreManager.iconScalePercent / 100f);
            dRect.set(left, top, right, bottom);
            ThemeUtils.drawBitmapFitCenter(canvas, starDrawable, dRect);
        }

        canvas.restore();
    }

    private int resolveColor(boolean pressed) {
        int color;
        // A style skin counts as present only with layerLevel above 0 and a default style; pressed
        // then uses its selected background colour, unpressed the picker's unselected colour.
        boolean styleAvailable = KeyMapSkin.layerLevel > 0 && KeyMapSkin.defaultStyle != null;
        if (styleAvailable) {
            if (pressed) {
                color = KeyMapSkin.defaultStyle.selectedBackgroundColor;
            } else {
                color = ColorPicker.getUnSelectedColor();
            }
        } else if (pressed) {
            // When pressed without a style skin, the key's CSS color is used if the candidate bar
            // has key data, else the selected color. With no panel or key data, it stays the
            // unselected color.
            color = ColorPicker.getUnSelectedColor();
            if (InputCoreManager.imeService.softKeyboardView != null) {
                CandidateBar candidateBar = InputCoreManager.imeService.softKeyboardView.candidateView;
                if (candidateBar != null
                        && candidateBar.keyData != null) {
                    ColorEntry colorEntry = KeyMapSkin.cssLoader.getColorEntry(candidateBar.keyData.getTextStyleId());

                    if (colorEntry != null) {
                        color = colorEntry.color;
                    } else {
                        color = ColorPicker.getSelectedColor();
                    }
                }
            }
        } else {
            color = ColorPicker.getUnSelectedColor();
        }
        return color;
    }

    /**
     * Draw the keyboard logo.
     *
     * @param dRect  The position to draw the logo.
     * @param canvas The canvas.
     */
    public void drawLogo(Rect dRect, Canvas canvas, boolean pressed) {
        // Only the height is capped, at 20 font-size units around the centre; unlike drawBearhead,
        // maxIconHeight and the skin type play no part.
        int maxHeight = (int) (InputCoreManager.getFontSize() * 20);
        if (dRect.height() > maxHeight) {
            dRect.set(dRect.left, dRect.centerY() - maxHeight / 2, dRect.right, dRect.centerY() + maxHeight / 2);
        }

        canvas.save();
        canvas.translate(dRect.centerX() - scale * dRect.centerX(), dRect.centerY() - scale * dRect.centerY());
        canvas.scale(scale, scale);

        BitmapDrawable drawable;
        // Pressed shows the star, rebuilt as in drawBearhead; otherwise a new bitmap is decoded on
        // each call from the black-skin layout resource, the custom-device resource or the hint
        // resource, tried in that order.
        if (pressed) {

            if (null != starDrawable
                    && starDrawable.getBitmap() != null
                    && !starDrawable.getBitmap().isRecycled()) {
                starDrawable.getBitmap().recycle();
            }
            final Bitmap starBitmap = BitmapFactory.decodeResource(InputCoreManager.getApplication().getResources(),
                    R.drawable.logo_red_star);

            Bitmap finalBitmap = starBitmap;
            if (ImeSettings.nightMode) {
                Bitmap temp = BitmapUtils.getNightBitmap(finalBitmap);
                if (temp != null && temp != starBitmap) {
                    starBitmap.recycle();
                    finalBitmap = temp;
                }
            }

            starDrawable = new BitmapDrawable(InputCoreManager.getApplication().getResources(), finalBitmap);
            drawable = starDrawable;
        } else {
            if (ThemeColors.isBlackSkinAvailable()) {
                drawable = new BitmapDrawable(InputCoreManager.getApplication().getResources(),
                        BitmapFactory.decodeResource(InputCoreManager.getApplication().getResources(),
                                ThemeColors.getLayoutResource(21)));
            } else if (DeviceUtil.isCustomDevice()) {// 定制机logo
                drawable = new BitmapDrawable(InputCoreManager.getApplication().getResources(),
                        BitmapFactory.decodeResource(InputCoreManager.getApplication().getResources(),
                                ImeLayoutHelper.getUnsetValue(21)));
            } else {
                drawable = new BitmapDrawable(InputCoreManager.getApplication().getResources(),
                        BitmapFactory.decodeResource(InputCoreManager.getApplication().getResources(),
                                R.drawable.permission_menu_logo_hint));
            }
        }

        // Same offset and scaling as the star in drawBearhead, applied to whichever drawable was
        // chosen; dRect is overwritten here too.
        int left = (int) (dRect.centerX() + InputCoreManager.getFontSize() * 6);
        int top = (int) (dRect.top - InputCoreManager.getFontSize() * 6);
        int right = (int) (left + drawable.getIntrinsicWidth() * InputCoreManager.iconScalePercent / 100f);
        int bottom = (int) (top + drawable.getIntrinsicHeight() * InputCoreManager.iconScalePercent / 100f);
        dRect.set(left, top, right, bottom);
        ThemeUtils.drawBitmapFitCenter(canvas, drawable, dRect);

        canvas.restore();
    }

    /**
     * Lists are checked in priority order: redTitles returns 2, then whiteTitles returns 1, and
     * greyTitles, no match or a missing prefs store all return 0. Matching is exact, so a title in
     * both redTitles and whiteTitles gives 2, and a space after a comma makes an entry miss.
     */
    public int getListStatus(String title) {

        if (PrefsHolder.listPrefs == null) {
            return 0;
        }

        String redTitles = PrefsHolder.listPrefs.getString(274, null);
        String[] strings = null;
        // A null or empty string leaves strings null, so the loop is skipped; splitting an empty
        // string would give one empty entry that matches an empty title.
        if (redTitles != null && redTitles.length() > 0) {
            strings = redTitles.split(",");
        }
        if (strings != null) {
            for (String str : strings) {
                if (str.equals(title)) {
                    return 2;
                }
            }
        }

        String whiteTitles = PrefsHolder.listPrefs.getString(273, null);
        strings = null;
        if (whiteTitles != null && whiteTitles.length() > 0) {
            strings = whiteTitles.split(",");
        }
        if (strings != null) {
            for (String str : strings) {
                if (str.equals(title)) {
                    return 1;
                }
            }
        }

        String greyTitles = PrefsHolder.listPrefs.getString(272, null);
        strings = null;
        if (greyTitles != null && greyTitles.length() > 0) {
            strings = greyTitles.split(",");
        }
        if (strings != null) {
            for (String str : strings) {
                if (str.equals(title)) {
                    return 0;
                }
            }
        }

        return 0;
    }

    /**
     * Only the redTitles and whiteTitles slots are rewritten, keeping every entry not equal to
     * title; greyTitles is untouched, and both writes are committed by the single apply at the
     * end.
     */
    public void removeFromLists(String title) {

        if (PrefsHolder.listPrefs == null) {
            return;
        }

        String redTitles = PrefsHolder.listPrefs.getString(274, null);
        String[] strings = null;
        if (redTitles != null && redTitles.length() > 0) {
            strings = redTitles.split(",");
        }
        StringBuilder sb = new StringBuilder();
        if (strings != null) {
            for (String str : strings) {
                if (!(str.equals(title))) {
                    sb.append(str).append(",");
                }
            }
        }
        // Each kept entry is followed by a comma, and cutting at the last one drops the trailing
        // comma, so "a,c," becomes "a,c"; when nothing is kept, an empty string is stored.
        String str = sb.toString();
        if (str != null && !str.equals("")) {
            str = str.substring(0, str.lastIndexOf(","));
        }
        PrefsHolder.listPrefs.putStringAt(274, str);

        String whiteTitles = PrefsHolder.listPrefs.getString(273, null);
        strings = null;
        if (whiteTitles != null && whiteTitles.length() > 0) {
            strings = whiteTitles.split(",");
        }
        sb = new StringBuilder();
        if (strings != null) {
            for (String element : strings) {
                if (!(element.equals(title))) {
                    sb.append(element).append(",");
                }
            }
        }
        str = sb.toString();
        if (str != null && !str.equals("")) {
            str = str.substring(0, str.lastIndexOf(","));
        }
        PrefsHolder.listPrefs.putStringAt(273, str);

        PrefsHolder.listPrefs.apply();
    }

    public boolean isSkipped() {
        // Counts as skipped whenever RomUtil.BT() is false; otherwise flag 5 decides, defaulting
        // to false.
        if (!RomUtil.BT()) {
            return true;
        }
        return PrefsHolder.flagPrefs.getBoolean(5, false);
    }

    public boolean needsPermissionPrompt() {

        if (!RomUtil.BT()) {
            return false;
        }

        // A prompt is needed only when BT() holds, the flag is unset and at least one of the two
        // permissions is missing.
        if (!isSkipped() && lacksPermissions()) {
            return true;
        }

        return false;
    }

    public boolean lacksPermissions() {
        return !PermissionUtil.checkSelfPermission("android.permission.READ_CONTACTS")
                || !PermissionUtil.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION");
    }

    // ===================== Fields =====================

    private volatile static BearheadManager instance;

    private int currentState = SHOW_LOGO;

    private static final int SHOW_LOGO = 0;

    /**
     * scale starts at 1, so the canvas translate and scale in the draw methods leave the drawing
     * unchanged until scale is altered.
     */
    private static final float INITIAL_SCALE_VALUE = 1f;

    // for color wash
    private boolean colorWashed = false;

    // draw
    private BitmapDrawable mainDrawable;
    private BitmapDrawable starDrawable;
    private ValueAnimator fadeAnimator;
    private ValueAnimator mainAnimator;
    private UpdateListener updateListener;
    private boolean animationDone;
    private float scale = INITIAL_SCALE_VALUE;
    private boolean dismissed = false;
    private boolean showStarLogo;
    private DismissListener dismissListener;
}
