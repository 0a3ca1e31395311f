/*
 * Shows a notice dialog that lists items from a string array and contains a tappable
 * privacy-agreement phrase, then records whether the user agrees. Either button enables or
 * disables the input method through AppContext, calls applyAgreedState and stores the choice under
 * key_cta_is_agree. applyAgreedState sets a core-settings flag and, when an input controller is
 * running, refreshes it and may request the phone-state permission. State is shared through static
 * AppContext and PrefsHolder fields.
 */
package com.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input_heisha.R;

public class ActionLauncher {

    public static void showOemNotice(final Context context, IBinder iBinder) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_baidu_huawei_oem_notice, null);
        final InputAlertDialog inputAlertDialog = new InputAlertDialog(context);
        TextView textView = (TextView) view.findViewById(R.id.tv_agree_or_not);
        String string = context.getString(R.string.oem_notice_agree_or_not);
        SpannableString spannableString = new SpannableString(string);
        // The link and both buttons share this colour: the theme key colour when the black skin is
        // available, otherwise a fixed ARGB int.
        final int keyColor = ThemeColors.isBlackSkinAvailable() ? ThemeColors.keyColor : -16753734;
        String string3 = context.getString(R.string.oem_notice_privacy_agreement);
        // The span covers the first occurrence of the agreement phrase in the sentence, from
        // indexOf to indexOf plus the phrase length; flag 33 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE.
        final int indexOf = string.indexOf(string3);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.openBrowseSearch(context, new BrowseParam.Builder(1).setUrl(AppContext.getAppContext().getString(R.string.privacy_policy_url))
                        .setSource(AppContext.browserSource).build());
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                // The link uses the named typeface when create returns one, or fake bold when it
                // does not. It is drawn in keyColor without the default underline.
                Typeface typeface = Typeface.create("HwChinese-medium", 0);
                if (typeface != null) {
                  textPaint.setTypeface(typeface);
                } else {
                  textPaint.setFakeBoldText(true);
                }

                textPaint.setColor(keyColor);
                textPaint.setUnderlineText(false);
            }
        }, indexOf, string3.length() + indexOf, 33);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // phrase would not open the browser.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
        inputAlertDialog.setView(view);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ly_notice_list_container);
        String[] stringArray = context.getResources().getStringArray(R.array.oem_notice_item_arr);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (String noticeItem : stringArray) {
            // Inflating with the container as parent gives the item the right layout params. With
            // attachToRoot false, addView below can add it at full width and wrapped height.
            View itemView = inflater.inflate(R.layout.view_baidu_huawei_oem_notice_sub_item, linearLayout, false);
            ((TextView) itemView.findViewById(R.id.tv_noti_item)).setText(noticeItem);
            linearLayout.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // This field is filled before the buttons can be pressed because the agree handler calls
        // coreSettings.getFlag without a null check.
        if (AppContext.coreSettings == null) {
            AppContext.coreSettings = OptionStore.getInstance();
        }
        inputAlertDialog.setPositiveButton(R.string.bt_agree, (dialogInterface, i) -> {
            AppContext.applyImeEnabled(context, true, true);
            if (!AppContext.coreSettings.getFlag(1800)) {
                PostAgreementInitializer.getInstance().init();
            }
            applyAgreedState();
            if (PrefsHolder.editor != null) {
                PrefsHolder.editor.putBoolean("key_cta_is_agree", true).apply();
            }
        });
        // Disagreeing also calls applyAgreedState, so flag 2438 is set whichever button is
        // pressed. Only the enabled state and the stored boolean differ.
        inputAlertDialog.setNegativeButton(R.string.bt_disagree, (dialogInterface, i) -> {
            AppContext.applyImeEnabled(context, false, true);
            applyAgreedState();
            if (PrefsHolder.editor != null) {
                PrefsHolder.editor.putBoolean("key_cta_is_agree", false).apply();
            }
        });
        inputAlertDialog.setOnShowListener(dialogInterface -> {
            // The buttons exist only once the dialog shows, so they are coloured here.
            inputAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(keyColor);
            inputAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(keyColor);
        });
        // The dialog is published to AppContext before the window check. It stays referenced there
        // even when a missing window ends the method without showing it.
        AppContext.activeDialog = inputAlertDialog;
        Window window = AppContext.activeDialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        // FLAG_DIM_BEHIND makes dimAmount take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The width of 344 dp is converted to pixels for the current density, and the area behind
        // the dialog is dimmed by 20 percent.
        attributes.width = DensityUtil.dpToPx(344.0f);
        attributes.dimAmount = 0.2f;
        if (iBinder != null) {
            attributes.token = iBinder;
            // An attached application sub-window needs the caller's token to be attached to a
            // parent; without one the dialog keeps its own window type.
            attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        }
        window.setAttributes(attributes);
        DialogHelper.showDialog(AppContext.activeDialog);
    }

    /**
     * The flag is set on its own first. The later steps need a live input controller, so without
     * one neither the refresh nor the permission request happens.
     */
    private static void applyAgreedState() {
        if (AppContext.coreSettings != null) {
            AppContext.coreSettings.setFlag(2438, true);
        }
        if (AppContext.imeService == null || AppContext.imeService.imeController == null) {
            return;
        }
        InputController imeInstance = AppContext.imeService.imeController;
        imeInstance.inputService.updateFullscreenMode();
        AppContext.romMode = 1;
        imeInstance.update();
        if (imeInstance.auxListener != null) {
            imeInstance.auxListener.refresh();
        }
        requestPhoneStatePermission();
    }

    private static void requestPhoneStatePermission() {
        // The permission is requested only when READ_PHONE_STATE is not yet granted and the
        // manager's current scene is 256. The manager is enabled just before the request.
        if (!PermissionUtil.checkSelfPermission("android.permission.READ_PHONE_STATE")) {
            int scene = PermissionManager.getInstance().getScene();
            if (scene == 256) {
                PermissionManager.getInstance().setEnabled(true);
                PermissionManager.getInstance().request("android.permission.READ_PHONE_STATE", scene, null, true);
            }
        }
    }
}
