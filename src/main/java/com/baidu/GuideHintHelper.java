/*
 * Shows a dialog, attached to the anchor view's window, that describes a reply feature and turns
 * it on when confirmed, asking first for consent on first run. showDialog builds the dialog,
 * stores it in the shared InputCoreManager.themeDialog slot and registers a broadcast receiver.
 * hide and the dismiss listener undo that: they uncheck the preference and unregister the
 * receiver. shownDialog is the state that keeps each registration paired with one unregistration,
 * and the anchor view supplies both the context and the window token.
 */
package com.baidu;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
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
import com.baidu.input_heisha.ImeUserExperienceActivity;
import com.baidu.input_heisha.R;

/**
 * 引导提示弹窗，确认后开启功能；首次使用时需先同意用户体验计划。
 */
public class GuideHintHelper {
    /**
     * Chosen once when the class loads: the theme colour when a black skin is available, otherwise
     * a fixed ARGB value, so a later skin change does not update it.
     */
    private static final int textColor =
        ThemeColors.isBlackSkinAvailable() ? ThemeColors.themeColor : -12088065;
    private View anchorView;
    /**
     * When not null it must be a CheckBoxPreference, because closing the dialog casts it and sets
     * it unchecked.
     */
    private Preference checkPreference;
    /**
     * The dialog this helper opened, or null when it is closed. The receiver is registered while
     * it is set.
     */
    private InputAlertDialog shownDialog;
    /**
     * Closes the dialog when AppInitHelper.shouldHide accepts the broadcast. It is registered
     * while this helper's dialog is open and unregistered when that dialog closes.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppInitHelper.shouldHide(intent)) {
                hide();
            }
        }
    };

    public GuideHintHelper(View anchorView, Preference checkPreference) {
        this.anchorView = anchorView;
        this.checkPreference = checkPreference;
    }

    public void show() {
        showDialog();
    }

    private void showDialog() {
        // themeDialog is a single slot shared with other code, so any dialog already showing there
        // is dismissed before this one replaces it.
        if(InputCoreManager.themeDialog != null && InputCoreManager.themeDialog.isShowing()){
            InputCoreManager.themeDialog.dismiss();
        }
        final InputAlertDialog dialog = new InputAlertDialog(anchorView.getContext(), R.style.dimDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Only the dialog this helper currently tracks clears state; a late dismiss from a
                // replaced dialog leaves the current dialog and its receiver alone.
                if (shownDialog == dialog) {
                    shownDialog = null;
                    if (checkPreference != null) {
                        ((CheckBoxPreference) checkPreference).setChecked(false);
                    }
                    AppInitHelper.unregisterReceiver(anchorView.getContext(), receiver);
                }
            }
        });
        InputCoreManager.themeDialog = dialog;
        Window window = InputCoreManager.themeDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The anchor's window token and the attached-dialog type are set before
        // FontUtils.showDialog, and the attributes are written back to the window after it.
        lp.token = anchorView.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        FontUtils.showDialog(InputCoreManager.themeDialog);
        window.setAttributes(lp);
        if (InputCoreManager.isPortrait) {
            // Sizes are in dp scaled by density: at density 2 in portrait the window is 600 by 772
            // pixels with smart reply enabled, 600 by 570 without, and 600 by 600 in landscape.
            int height = SmartReplySettings.getInstance().isEnabled() ? 386 : 285;
            window.setLayout((int)(300 * InputCoreManager.density),
                (int)(height * InputCoreManager.density));
        } else {
            window.setLayout((int) (300 * InputCoreManager.density),
                (int) (300 * InputCoreManager.density));
        }
        window.setContentView(createLayout());
        // Registering only when no dialog was tracked keeps the receiver registered once if show
        // runs while a dialog of this helper is still open.
        if (shownDialog == null) {
            AppInitHelper.registerReceiver(anchorView.getContext(), receiver);
        }
        shownDialog = dialog;
    }

    private RelativeLayout createLayout() {
        @SuppressLint("InflateParams")
        RelativeLayout ll = (RelativeLayout) LayoutInflater.from(anchorView.getContext())
                .inflate(R.layout.acess_guide_hint_layout, null, false);
        ImageView close = (ImageView) ll.findViewById(R.id.close_hint);
        ImeTextView confirm = (ImeTextView) ll.findViewById(R.id.aces_confirm);
        ImeTextView title = (ImeTextView) ll.findViewById(R.id.hint_title);
        // Both this help title and the settings title must occur in the message, since indexOf
        // returns -1 otherwise and setSpan then gets a range starting at -1.
        String contentTarget = anchorView.getContext().getString(R.string.acess_help_title);

        if(ThemeColors.isBlackSkinAvailable()) {
            confirm.setBackgroundResource(ThemeColors.getLayoutResource(12));
            close.setImageResource(ThemeColors.getLayoutResource(20));
        }
        ImageView imageView = (ImageView) ll.findViewById(R.id.content_image);
        imageView.setImageResource(SmartReplySettings.getInstance().getHintIconRes());
        String message= SmartReplySettings.getInstance().getHintMessage(anchorView.getContext());
        String toHighlight = SmartReplySettings.getInstance().getTitle(anchorView.getContext());
        int start = message.indexOf(contentTarget);
        int end = start + contentTarget.length();
        // Both highlighted ranges use the same colour, and SPAN_EXCLUSIVE_INCLUSIVE means text
        // inserted at a span's end would also take that colour.
        SpannableStringBuilder ssb = new SpannableStringBuilder(message);
        ssb.setSpan(new ForegroundColorSpan(textColor), start, end,
            SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        start = message.indexOf(toHighlight);
        end = start + toHighlight.length();
        ssb.setSpan(new ForegroundColorSpan(textColor), start, end,
            SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        title.setText(ssb);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.aces_confirm:
                        // On first run the consent screen opens and the feature is enabled only
                        // from onAgree; onCancel does nothing, so the dialog stays open.
                        if (InputCoreManager.isFirstRun()) {
                            ActivityLauncher.launchByCode(anchorView.getContext(),
                                (byte) 37, "38");
                            // consentListener is a static field, so the listener set here replaces
                            // any listener stored earlier.
                            ImeUserExperienceActivity.consentListener = new
                                ImeUserExperienceActivity.ConsentListener() {
                                @Override
                                public void onAgree(byte type) {
                                    SmartReplyManager.getInstance().enableAiReply();
                                    ActivityLauncher.launchByCode(anchorView.getContext(),
                                        (byte) 89, null);
                                    hide();
                                }

                                @Override
                                public void onCancel(byte type) {

                                }
                            };
                        } else {
                            // Enabling, launching code 89 and hiding run in the same order as in
                            // onAgree.
                            SmartReplyManager.getInstance().enableAiReply();
                            ActivityLauncher.launchByCode(anchorView.getContext(),
                                (byte) 89, null);
                            hide();
                        }
                        break;
                    case R.id.close_hint:
                        hide();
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

    private void hide() {
        // The preference is unchecked on every call, even when no dialog of this helper is open.
        if (checkPreference != null) {
            ((CheckBoxPreference) checkPreference).setChecked(false);
        }
        // This dismisses whichever dialog the shared slot holds at the time of the call.
        if(InputCoreManager.themeDialog != null && InputCoreManager.themeDialog.isShowing()) {
            InputCoreManager.themeDialog.dismiss();
        }
        // Whichever of this block and the dismiss listener runs first clears shownDialog, so the
        // receiver is unregistered once per shown dialog.
        if (receiver != null && shownDialog != null) {
            shownDialog = null;
            AppInitHelper.unregisterReceiver(anchorView.getContext(), receiver);
        }
    }
}
