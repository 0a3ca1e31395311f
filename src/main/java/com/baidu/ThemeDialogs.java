/*
 * Shows and hides one progress dialog held in static fields, so any caller can dismiss what
 * another opened. It also builds a confirm dialog, checks the stored skin type and applies a
 * one-shot pending skin switch. showProgress picks a titled ProgressDialog when a message is given
 * and a spinner-only dialog otherwise; dismissProgress closes the dialog and stops the spinner.
 * The message path, dismissProgress and showConfirm drop any exception silently.
 */
package com.baidu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.ImageView;

import com.baidu.input.ImeAbsActivity;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.theme.ThemeInfo;
import com.baidu.input_heisha.R;

public class ThemeDialogs {
    private static LoadingDrawable progressSpinner;
    public static Dialog progressDialog;
    /**
     * Consumed by applyPendingSkin, which clears it.
     */
    public static boolean skinSwitchPending;

    public static void showProgress(Context context, DialogInterface.OnDismissListener listener,
                                    String message) {
        if (null != message) {
            try {
                // A dialog already on screen is kept, and the new message is not shown.
                if (ThemeDialogs.progressDialog != null && ThemeDialogs.progressDialog.isShowing()) {
                    return;
                }
                // Only an ImeAbsActivity context leads to a message dialog; any other context
                // shows nothing and leaves the static reference as it was.
                if (context != null && context instanceof ImeAbsActivity) {
                    ImeAbsActivity ctx = (ImeAbsActivity) context;

                    // A hidden activity or an inactive window clears the static reference and
                    // shows nothing.
                    if (ctx == null || !ctx.isShowing()) {
                        ThemeDialogs.progressDialog = null;
                        return;
                    }

                    Window w = ctx.getWindow();
                    if (w != null && w.isActive()) {
                        ThemeDialogs.progressDialog = new ProgressDialog(context);
                        ThemeDialogs.progressDialog.setTitle(ResourceStrings.texts[42]);
                        ((ProgressDialog) ThemeDialogs.progressDialog).setMessage(message);
                        ThemeDialogs.progressDialog.setCancelable(false);
                        ThemeDialogs.progressDialog.setCanceledOnTouchOutside(false);
                        ThemeDialogs.progressDialog.setOnDismissListener(listener);
                        FontUtils.showDialog(ThemeDialogs.progressDialog);
                    } else {
                        ThemeDialogs.progressDialog = null;
                    }
                }
            } catch (Exception e) {
            }
        } else {
            // without a message a spinner-only loading dialog is shown
            ThemeDialogs.progressDialog = new Dialog(context, R.style.NoteBaseDialog);

            ThemeDialogs.progressDialog.setContentView(
                    R.layout.view_customskin_loading_dailog);
            ThemeDialogs.progressDialog.setCancelable(false);

            ImageView progres = (ImageView) ThemeDialogs.progressDialog.findViewById(
                    R.id.progress);

            ThemeDialogs.progressSpinner = new LoadingDrawable(context, progres);
            ThemeDialogs.progressSpinner.setDimensions(50.0, 50.0, 20.0, 4.8f, 0.0f,
                    0.0f);
            ThemeDialogs.progressSpinner.setColorSchemeColors(0xFF478CFF);
            ThemeDialogs.progressSpinner.setAlpha(255);
            ThemeDialogs.progressSpinner.setShowArrow(false);

            progres.setImageDrawable(ThemeDialogs.progressSpinner);
            // The spinner starts before the dialog shows and is stopped only by dismissProgress.
            ThemeDialogs.progressSpinner.start();
            ThemeDialogs.progressDialog.show();
        }
    }

    /**
     * The dialog reference is cleared only when the dialog was showing, so one that never showed
     * stays referenced; the spinner is stopped and cleared whenever it exists.
     */
    public static void dismissProgress() {
        try {
            if (ThemeDialogs.progressDialog != null) {
                if (ThemeDialogs.progressDialog.isShowing()) {
                    ThemeDialogs.progressDialog.dismiss();
                    ThemeDialogs.progressDialog = null;
                }
            }

            if (null != ThemeDialogs.progressSpinner) {
                ThemeDialogs.progressSpinner.stop();
                ThemeDialogs.progressSpinner = null;
            }
        } catch (Exception e) {
        }
    }


    /**
     * With no preference store the type stays SKIN_NORMAL; otherwise the stored int, narrowed to a
     * byte, goes through fromValue, with SKIN_NORMAL's ordinal as the default for a missing key.
     * Only SKIN_HETERTYPE_CAND gives true.
     */
    public static final boolean isHeterSkinType() {
        ThemeInfo.SkinType skinType = ThemeInfo.SkinType.SKIN_NORMAL;
        if (PrefsHolder.preferenceStore != null) {
            skinType = ThemeInfo.SkinType.fromValue((byte) PrefsHolder.preferenceStore
                    .getInt(PreferenceKeys.getInstance().getKey(141),
                            ThemeInfo.SkinType.SKIN_NORMAL.ordinal()));
        }
        return skinType == ThemeInfo.SkinType.SKIN_HETERTYPE_CAND;
    }

    public interface ConfirmCallback {
        void onConfirm();

        void cancel();
    }

    /**
     * callback must be non-null because both buttons call it. No cancel listener is set, so
     * closing the cancelable dialog with Back calls neither method, and an exception while
     * building it shows no dialog.
     */
    public static void showConfirm(Context context, final ConfirmCallback callback) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            DialogInterface.OnClickListener postiveListener = new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onConfirm();
                }
            };
            DialogInterface.OnClickListener negativeListener = new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.cancel();
                }
            };
            builder.setPositiveButton(context.getString(R.string.bt_confirm), postiveListener);
            builder.setNegativeButton(context.getString(R.string.bt_cancel), negativeListener);
            builder.setMessage(context.getString(R.string.custom_theme_dialog_content));
            builder.setCancelable(true);

            FontUtils.showDialog(builder.create());
        } catch (Exception e) {

        }
    }

    public static void applyPendingSkin() {
        // The flag is consumed only while trial is enabled; otherwise it stays set for a later
        // call.
        if (InputCoreManager.isTrialEnabled() && ThemeDialogs.skinSwitchPending) {
            ThemeDialogs.skinSwitchPending = false;
            SkinManager skinMgr = SkinManager.getInstance();

            // The flag is already cleared here, so an inactive skin manager drops the pending
            // switch without a prompt.
            if (skinMgr.isActive()) {
                showSkinPrompt();
            }
        }
    }

    /**
     * A new ModeController is built on the IME service for each call.
     */
    private static void showSkinPrompt() {
        new ModeController(InputCoreManager.imeService).applyTheme(1);
    }
}
