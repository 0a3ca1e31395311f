/*
 * Shows a dialog that guides the user to the emoji feature and offers a button to open it.
 * show(force) either displays the dialog at once or only when shouldShow passes. Every non-forced
 * display raises a show counter and stores the time in PrefsHolder.prefs, and shouldShow reads
 * both back, so automatic displays stop after three and stay at least seven days apart. The dialog
 * lives in the shared InputCoreManager.themeDialog slot, so any dialog already there is dismissed
 * first, and the close button dismisses whatever that slot holds.
 */
package com.baidu;

import android.annotation.SuppressLint;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input_heisha.R;

/**
 * 引导用户使用表情功能
 */
public class EmojiGuide {
    /**
     * Evaluated once at class load, so a later skin change does not alter the highlight color.
     */
    private static final int textColor =
            ThemeColors.isBlackSkinAvailable() ? ThemeColors.themeColor : -12088065;
    private View anchorView;

    public EmojiGuide(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * Returns whether the dialog was shown. A forced show skips the checks and does not count
     * toward the three-show limit.
     */
    public boolean show(boolean force) {
        if (force) {
            showDialog(true);
            return true;
        }
        if (shouldShow()) {
            showDialog(false);
            return true;
        }
        return false;
    }

    /**
     * True only when all of these hold: AcsManager is not both available and registered, fewer
     * than three automatic shows have happened, and at least 604,800,000 ms have passed since the
     * last one (7 * 24 * 3600 * 1000, seven days, still within int range). With no stored time the
     * default 0 makes the interval the whole current time, so the first check passes.
     */
    private boolean shouldShow() {
        AcsManager acsManager = AcsManager.getInstance(anchorView.getContext());
        boolean acsAvailable = acsManager.isAvailable() && acsManager.isServiceRegistered();
        int hintTimes = PrefsHolder.prefs.getInt(16, 0);
        long guideShowTime = PrefsHolder.prefs.getLong(21, 0L);
        long now = System.currentTimeMillis();
        long interval = now - guideShowTime;

        return !acsAvailable && hintTimes < 3 && interval >= 7 * 24 * 3600 * 1000;
    }

    /**
     * The window token and the attached-dialog type tie the dialog to the anchor view's window.
     * The size is 300 by 380 dp in portrait and 300 by 300 dp in landscape, for example 600 by 760
     * px at density 2.
     */
    private void showDialog(boolean showNow) {
        if(InputCoreManager.themeDialog != null && InputCoreManager.themeDialog.isShowing()) {
            InputCoreManager.themeDialog.dismiss();
        }
        InputAlertDialog dialog = new InputAlertDialog(anchorView.getContext(), R.style.dimDialog);
        dialog.setCanceledOnTouchOutside(true);
        InputCoreManager.themeDialog = dialog;
        Window window = InputCoreManager.themeDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.token = anchorView.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        FontUtils.showDialog(InputCoreManager.themeDialog);
        window.setAttributes(lp);
        if (InputCoreManager.isPortrait) {
            window.setLayout((int)(300 * InputCoreManager.density),
                    (int)(380 * InputCoreManager.density));
        } else {
            window.setLayout((int) (300 * InputCoreManager.density),
                    (int) (300 * InputCoreManager.density));
        }
        window.setContentView(createLayout());
        if (!showNow) {
            int hintTimes = PrefsHolder.prefs.getInt(16, 0);
            PrefsHolder.prefs.putInt(16, (hintTimes + 1)).apply();
            PrefsHolder.prefs.putLong(21, System.currentTimeMillis()).apply();
        }
    }

    private RelativeLayout createLayout() {
        @SuppressLint("InflateParams")
        RelativeLayout ll = (RelativeLayout) LayoutInflater.from(anchorView.getContext())
                .inflate(R.layout.acess_guide_layout, null, false);
        ImageView close = (ImageView) ll.findViewById(R.id.close_hint);
        ImeTextView title = (ImeTextView) ll.findViewById(R.id.hint_title);
        ImeTextView desc = (ImeTextView) ll.findViewById(R.id.hint_cont);
        ImageView pic = (ImageView)ll.findViewById(R.id.content_image);
        ImeTextView confirm = (ImeTextView)ll.findViewById(R.id.aces_confirm);
        title.setText(R.string.acs_send_emoji_title);
        String text = anchorView.getContext().getString(R.string.acs_send_emoji_hint);
        // Colors the text between the first and last '>' of the hint and leaves both markers in
        // the text. For "a>bc>d", s is 2 and e is 4, so "bc" is colored; the string needs at least
        // two markers.
        int s = text.indexOf(">") + 1;
        int e = text.lastIndexOf(">");
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ssb.setSpan(new ForegroundColorSpan(textColor), s, e,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        desc.setText(ssb);
        pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
        pic.setImageResource(R.drawable.img_acs_send_emoji);

        if (ThemeColors.isBlackSkinAvailable()) {
            confirm.setBackgroundResource(ThemeColors.getLayoutResource(12));
            close.setImageResource(ThemeColors.getLayoutResource(20));
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Confirm opens the target screen and counts the tap but leaves the dialog
                    // open; of these two buttons, only the close icon dismisses it.
                    case R.id.aces_confirm:
                        ActivityLauncher.launchByCode(anchorView.getContext(),
                                (byte) 89, null);
                        StatisticsManager.getInstance().addCount(648);
                        break;
                    case R.id.close_hint:
                        if (InputCoreManager.themeDialog != null && InputCoreManager.themeDialog.isShowing()) {
                            InputCoreManager.themeDialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        close.setOnClickListener(listener);
        confirm.setOnClickListener(listener);
        return ll;
    }
}
