/*
 * Shows a recommended-skin popup after applying the theme for a chosen user mode. onCreate rejects
 * launches without the expected "key" extra, applies the theme for the "applyUserMode" extra
 * through ModeController, and builds the popup views. onWindowFocusChanged starts the loading
 * animation. When the theme callback completes, finishLoading stops the animation, hides the
 * guide, shows the popup anchored on the loading container, and raises the soft keyboard. The
 * static isRecommendShowing flag is set at the end of a successful onCreate and cleared on stop,
 * on destroy and on confirm. isActivityShowing separately checks whether this class is the top
 * activity of the front task.
 */
package com.baidu.input;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ToastUtil;
import com.baidu.FontManager;
import com.baidu.SkinGuideView;
import com.baidu.ModeController;
import com.baidu.UiUtils;
import com.baidu.InputCoreManager;
import com.baidu.OptionStore;
import com.baidu.ThemeInstaller;
import com.baidu.ThemeColors;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input_heisha.R;

import java.util.List;

public class ImeSkinRecommendActivity extends ImeHomeFinishActivity implements
        View.OnClickListener {
    /**
     * Static, so it can be read without an instance. It is true from the end of a successful
     * onCreate until onStop, onDestroy or a confirm click.
     */
    public static boolean isRecommendShowing = false;

    private ImageView loadingIcon;
    private AnimationDrawable loadingAnimation;
    private EditText guideEdit;
    private View guideContainer;
    private PopupWindow popupWindow;
    private View recommendView;
    private Button confirmButton;
    private ImageView recommendBackground;
    private TextView recommendTitle;
    private HorizontalScrollView skinScrollView;
    private SkinGuideView skinListView;
    /**
     * 0 selects the classic background and title in showRecommendPopup. Any other value selects
     * the acg ones.
     */
    private int userMode = 0;
    private ModeController modeManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        int key = intent.getIntExtra("key", 0);
        // Same launch check as the other guarded activities. A rejected launch never sets
        // isRecommendShowing.
        if (key != 48424) {
            finish();
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_transparent);

        userMode = getIntent().getIntExtra("applyUserMode",
                0);

        modeManager = new ModeController(this);
        // Only completion does anything here. A nonzero error code shows a failure toast, but
        // loading still finishes, so the popup appears either way.
        modeManager.setCallback(new ThemeInstaller.ResultListener() {
            @Override
            public void onStart(ThemeInstaller.BaseResult baseresult) {
            }

            @Override
            public void onProgress(ThemeInstaller.BaseResult baseresult) {
            }

            @Override
            public void onComplete(ThemeInstaller.BaseResult baseresult) {
                if (baseresult.mErrorCode != 0) {
                    ToastUtil.show(InputCoreManager.imeService, R.string.fail,
                            Toast.LENGTH_SHORT);
                }
                finishLoading();
            }
        });
        // Apply the theme of the chosen user mode, acg or classic
        modeManager.applyTheme(userMode);

        guideContainer = findViewById(R.id.user_mode_guide_container);
        guideEdit = (EditText) findViewById(R.id.user_mode_guide_edit);
        // The frame animation is attached to the icon here but started only once the window gains
        // focus.
        loadingAnimation = (AnimationDrawable) getResources().getDrawable(
                R.drawable.user_mode_guide_frames);
        loadingIcon = (ImageView) findViewById(R.id.user_mode_guide_loading);
        loadingIcon.setImageDrawable(loadingAnimation);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        recommendView = inflater.inflate(
                R.layout.user_mode_guide_recommend_skin_layout, null);
        skinScrollView = (HorizontalScrollView) recommendView
                .findViewById(R.id.user_mode_guide_skin_recommend_scroll);
        skinListView = new SkinGuideView(this);
        skinListView.loadRecommendSkins();
        // The skin list is added with a fixed height of 500 pixels.
        skinScrollView.addView(skinListView, FrameLayout.LayoutParams.MATCH_PARENT, 500);

        confirmButton = (Button) recommendView
                .findViewById(R.id.user_mode_guide_skin_recommend_confirm);
        confirmButton.setTypeface(FontManager.getInstance().getTypeface());
        confirmButton.setOnClickListener(this);
        // The confirm button and the title are restyled only when the black skin is available.
        if (ThemeColors.isBlackSkinAvailable()) {
            confirmButton.setBackgroundResource(ThemeColors
                    .getLayoutResource(37));
        }

        recommendBackground = (ImageView) recommendView
                .findViewById(R.id.user_mode_guide_skin_recmmend_bg);
        recommendTitle = (ImeTextView) recommendView
                .findViewById(R.id.user_mode_guide_skin_recommend_title);
        if (ThemeColors.isBlackSkinAvailable()) {
            recommendTitle.setTextColor(ThemeColors.themeColor);
        }
        // Fills coreSettings from OptionStore when nothing has set it yet.
        if (InputCoreManager.coreSettings == null) {
            InputCoreManager.coreSettings = OptionStore.getInstance();
        }

        isRecommendShowing = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRecommendShowing = false;
        // A popup still showing when the activity is destroyed is dismissed here, so its window
        // does not outlive the activity.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private void startLoading() {
        loadingAnimation.start();
    }

    private void finishLoading() {
        // Once the activity is finishing, no animation, popup or keyboard work is done.
        if (!isFinishing()) {
            loadingAnimation.stop();
            guideContainer.setVisibility(View.GONE);

            View loadingView = findViewById(R.id.usermode_guide_loading_container);
            // The loading container's background is swapped to the shadow background before it
            // becomes the popup's anchor.
            loadingView.setBackgroundResource(R.drawable.search_shadow_bg);

            showRecommendPopup();
            showInputMethod();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // The animation is started on every gain of focus.
            startLoading();
        }
    }

    private void showInputMethod() {
        // show input
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is forced up only when the input view is not already shown, because a
        // toggle would otherwise hide it.
        if (UiUtils.isInputViewShown() == false && imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The keyboard raised by showInputMethod is hidden whenever the activity stops.
        if (InputCoreManager.imeService != null
                && InputCoreManager.imeService.isInputViewShown()) {
            InputCoreManager.imeService.hideSoft(true);
        }

        isRecommendShowing = false;
    }

    private void showRecommendPopup() {
        View loadingView = findViewById(R.id.usermode_guide_loading_container);
        // The popup needs an attached, visible anchor. Without a window token, showAtLocation
        // cannot place it, so the popup is skipped.
        if (loadingView == null || loadingView.getWindowToken() == null
                || !loadingView.isShown()) {
            return;
        }

        popupWindow = new PopupWindow(recommendView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The popup is marked as needing the input method and set to resize for it, so it can sit
        // alongside the keyboard raised next.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The popup is anchored at the top, offset by 2 scaled by density. For example, a scale of
        // 3.0 gives 6 pixels.
        popupWindow.showAtLocation(loadingView, Gravity.TOP, 0,
                (int) (InputCoreManager.getDensityScale() * 2));

        // update skin background and title
        if (userMode == 0) {
            recommendBackground
                    .setImageResource(R.drawable.user_mode_guide_recommend_classic_bg);
            recommendTitle
                    .setText(R.string.user_mode_guide_recommend_classic_title);
        } else {
            recommendBackground
                    .setImageResource(R.drawable.user_mode_guide_recommend_acg_bg);
            recommendTitle.setText(R.string.user_mode_guide_recommend_acg_title);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the early rejection in onCreate, plays this enter animation.
        overridePendingTransition(R.anim.float_scale_in, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_mode_guide_skin_recommend_confirm) {
            // Confirming hides the keyboard and clears the flag before finishing, ahead of onStop.
            if (InputCoreManager.imeService != null) {
                InputCoreManager.imeService.hideSoft(true);
            }
            isRecommendShowing = false;
            finish();
        }
    }
    
    public static boolean isActivityShowing() {
        ActivityManager activityManager = 
                (ActivityManager) InputCoreManager.getAppContext().getSystemService(ACTIVITY_SERVICE);
        // Only the front task is requested. Its top activity's class name is compared with this
        // class's full name, and the result is false when no task is returned.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        
        if(runningTaskInfos != null && runningTaskInfos.size() > 0) {
            ComponentName activityComponentName = runningTaskInfos.get(0).topActivity;
            if(activityComponentName != null 
                    && "com.baidu.input.ImeSkinRecommendActivity".equals(activityComponentName.getClassName())) {
                return true;
            }
        }
        
        return false;
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        // Always finishes on Home, unlike the conditional check in the web activity.
        return true;
    }
}
