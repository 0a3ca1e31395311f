/*
 * Font-size settings panel: a LinearLayout wrapping an inflated layout with a SeekBar running 0 to
 * 6 that previews the chosen size on the title text. It also has a reset button and, in the
 * regular layout, a font-name entry that leads to another screen. The constructor picks one of two
 * layouts, wires the listeners and chooses a SwipeConfig that stores the position; init then sets
 * the slider from that store and reskins it. Moving the slider only changes the preview, and
 * applyFontSize must be called to store the position and reset the IME service's system state.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.input_heisha.ImeUserExperienceActivity;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;

/**
 * 字号设置界面
 * 
 */
public class FontSizePanel extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Root of whichever layout the constructor inflated; it is added as this panel's only child.
     */
    private RelativeLayout rootLayout;

    /**
     * This and the two views below are bound only in the regular layout and stay null when
     * InputCoreManager.isLayoutBusy() is true.
     */
    private TextView currentFontView;

    private TextView changeFontView;

    private TextView resetView;

    private TextView fontSelectView;

    private TextView sizeLabelView;

    private TextView mTitle;

    private TextView bigView;

    private TextView smallView;

    private SeekBar seekBar;

    /**
     * Maps slider positions to text sizes and stores the chosen position: PrefSwipeConfig when
     * trials are enabled, FlagSwipeConfig otherwise.
     */
    private SwipeConfig fontSizeHelper;

    /**
     * Last preview size computed from the slider position by positionFor.
     */
    private short fontSize;

    /**
     * @param context
     *            ：上下文
     */
    public FontSizePanel(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The busy-state layout has no font-name views, so only the views shared by both layouts
        // are bound after this branch.
        if (InputCoreManager.isLayoutBusy()) {
            rootLayout = (RelativeLayout) layoutInflater.inflate(
                    R.layout.fontsetting_intl_layout, null);
        } else {
            rootLayout = (RelativeLayout) layoutInflater.inflate(
                    R.layout.fontsetting_layout, null);
            changeFontView = (TextView) rootLayout.findViewById(R.id.font_change_tv);
            currentFontView = (TextView) rootLayout.findViewById(R.id.cur_font_tv);
            fontSelectView = (TextView) rootLayout.findViewById(R.id.font_select);
            currentFontView.setTextColor(ColorPicker.getUnSelectedColor());
            float[] hsv = new float[3];
            Color.colorToHSV(ColorPicker.getFloatColor(), hsv);
            // Raising the HSV value by 2% makes the label background slightly brighter than the
            // float color; e.g. a value of 0.5 becomes 0.51.
            hsv[2] *= 1.02f;
            currentFontView.setBackgroundColor(Color.HSVToColor(hsv));
            currentFontView.setOnClickListener(this);
            changeFontView.setTextColor(ColorPicker.getSelectedColor());
            changeFontView.setOnClickListener(this);

            fontSelectView.setTextColor(ColorPicker.getUnSelectedColor());

            // Preference 221 holds the current font name; the acgfont_preview string is shown when
            // it is unset.
            String currentFontName = PrefsHolder.prefs.getString(221,
                    context.getString(R.string.acgfont_preview));
            currentFontView.setText(currentFontName);
        }
        sizeLabelView = (TextView) rootLayout.findViewById(R.id.font_size);

        seekBar = (SeekBar) rootLayout.findViewById(R.id.fontsize_seekbar);

        resetView = (TextView) rootLayout.findViewById(R.id.font_reset);
        mTitle = (TextView) rootLayout.findViewById(R.id.tv_title);

        bigView = (TextView) rootLayout.findViewById(R.id.big);
        smallView = (TextView) rootLayout.findViewById(R.id.small);
        bigView.setTextColor(ColorPicker.getUnSelectedColor());
        mTitle.setTextColor(ColorPicker.getUnSelectedColor());
        resetView.setTextColor(ColorPicker.getSelectedColor());
        smallView.setTextColor(ColorPicker.getUnSelectedColor());

        sizeLabelView.setTextColor(ColorPicker.getUnSelectedColor());
        resetView.setOnClickListener(FontSizePanel.this);

        // The listener is registered before init, so the setProgress call in init already
        // refreshes the title preview whenever it changes the position.
        seekBar.setOnSeekBarChangeListener(FontSizePanel.this);

        if (InputCoreManager.isTrialEnabled()) {
            fontSizeHelper = new PrefSwipeConfig();
        } else {
            fontSizeHelper = new FlagSwipeConfig();
        }

        setGravity(Gravity.CENTER_HORIZONTAL);
        addView(rootLayout);
        // init must run after fontSizeHelper is assigned, because it reads the stored position
        // from it.
        init();
    }

    /**
     * 初始化界面
     */
    private void init() {
        // A max of 6 gives seven positions, 0 to 6; SeekBar clamps any stored value outside that
        // range.
        seekBar.setMax(6);
        seekBar.setProgress(fontSizeHelper.getValue());
        // Black-skin drawables take precedence over night-mode ones; mutate() gives these
        // drawables their own state, so changing them does not affect other users of the same
        // resources.
        if (ThemeColors.isBlackSkinAvailable()) {
            Drawable thumb = getResources().getDrawable(
                    ThemeColors.getLayoutResource(32)).mutate();
            Drawable progressDrawable = getResources().getDrawable(
                    ThemeColors.getLayoutResource(33)).mutate();
            seekBar.setThumb(thumb);
            seekBar.setProgressDrawable(progressDrawable);
        } else if (DeviceUtil.isNightMode()) {
            Drawable thumb = getResources().getDrawable(ImeLayoutHelper.getUnsetValue(2)).mutate();
            Drawable progressDrawable = getResources().getDrawable(
                    ImeLayoutHelper.getUnsetValue(3)).mutate();
            seekBar.setThumb(thumb);
            seekBar.setProgressDrawable(progressDrawable);
        }
    }

    /**
     * 应用字号
     */
    public void applyFontSize() {
        // Stores only the slider position, then resets the system state of the IME service when
        // one exists.
        fontSizeHelper.setValue(seekBar.getProgress());
        if (InputCoreManager.imeService != null) {
            InputCoreManager.imeService.resetSysState();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reads the member seekBar rather than the parameter; the preview updates for user drags
        // and for programmatic setProgress calls alike.
        fontSize = fontSizeHelper.positionFor(this.seekBar.getProgress());
        mTitle.setTextSize(fontSize);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.font_change_tv:
        case R.id.cur_font_tv:
            NetworkHelper.checkNetwork(InputCoreManager.getApplication());
            boolean isFirst = InputCoreManager.isFirstRun();
            // On first run the screen for launch code 37 opens first, and the panels close only
            // from onAgree; the listener is a static field on the activity, so it replaces any
            // listener set earlier.
            if (isFirst) {
                
                ActivityLauncher.launchByCode(InputCoreManager.imeService, (byte) 37,
                        "35");

                // 用户同意后再关闭弹起界面
                ImeUserExperienceActivity.consentListener = new ImeUserExperienceActivity.ConsentListener() {

                    @Override
                    public void onAgree(byte type) {
                        FontSizePanel.this.dismissPanels();
                    }

                    @Override
                    public void onCancel(byte type) {
                    }

                };
            } else {
                FontSizePanel.this.dismissPanels();
            }

            break;
        case R.id.font_reset:
            // 恢复默认设置
            seekBar.setProgress(fontSizeHelper.getDefaultValue());
            // setProgress fires onProgressChanged only when the position changes, so repeating the
            // preview here also updates it when the slider already sits at the default.
            fontSize = fontSizeHelper.positionFor(this.seekBar.getProgress());
            mTitle.setTextSize(fontSize);
            break;
        default:

            break;
        }
    }

    /**
     * 关闭所有弹起界面
     */
    private void dismissPanels() {

        // Launch code 87 is sent before the popup container and the soft keyboard are closed; each
        // of those is closed only if it is currently showing.
        ActivityLauncher.launchByCode(InputCoreManager.getApplication(), (byte) 87, null);
        // 关闭弹起界面
        if (InputCoreManager.popupContainer != null && InputCoreManager.popupContainer.isShowing()) {
            InputCoreManager.popupContainer.dismiss();
        }
        if (InputCoreManager.imeService != null && InputCoreManager.imeService.isInputViewShown()) {
            InputCoreManager.imeService.hideSoft(true);
        }

    }
}
