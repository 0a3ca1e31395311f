/*
 * Shows a consent dialog for a numeric flow type and reports the user's choice to the listener
 * held by ImeUserExperienceActivity. show stores the context and the type and must come before any
 * click, because onClick and the cancel listener read both fields. Agreeing stores option 1802 as
 * 1, re-enables the IME and, for the listed types, sets up accounts before calling onAgree.
 * Forbidding or cancelling calls onCancel.
 */
package com.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.ImeUserExperienceActivity;
import com.baidu.input_heisha.R;

public class FlowRemindDialog implements DialogInterface.OnClickListener {
    private Context context;
    /**
     * Stays -1 until show parses a type, and no case in onClick matches that value.
     */
    private byte flowType = -1;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // These two steps run for every type, including those the switch ignores, and before
            // any listener is told.
            AppContext.coreSettings.setByteOption(1802, 1);
            AppContext.updateImeEnabled(AppContext.getApplication(), true, true);
            // Types 1 to 15 and 17 to 41 share one branch. Type 16, zero, negative types and types
            // of 42 or more fall to default and get no onAgree call.
            switch (this.flowType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                    // A throwing init leaves the flag false, so the next agreement tries again.
                    // WeChatApi.init runs on every such attempt, whether the account init failed
                    // or not.
                    if (!AccountManager.initialized) {
                        try {
                            AccountManager.init(this.context.getApplicationContext());
                            AccountManager.initialized = true;
                        } catch (Throwable e) {
                            AccountManager.initialized = false;
                        }
                        WeChatApi.init(AppContext.imeService);
                    }
                    if (ImeUserExperienceActivity.consentListener != null) {
                        ImeUserExperienceActivity.consentListener.onAgree(this.flowType);
                    }
                    break;
                default:
                    break;
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE && ImeUserExperienceActivity.consentListener != null) {
            // The forbid button and a dismissal by back key or outside touch (the cancel listener
            // below) both end in onCancel with the same type.
            ImeUserExperienceActivity.consentListener.onCancel(this.flowType);
        }
    }

    public final void show(Context context, String str) {
        this.context = context;
        // Byte.parseByte throws NumberFormatException for text that is not a decimal number in
        // -128 to 127, and then no dialog is built.
        this.flowType = Byte.parseByte(str);
        buildDialog();
    }

    private final void buildDialog() {
        View view = LayoutInflater.from(this.context).inflate(R.layout.ciku_inform_dialog, null);
        ((ImeTextView) view.findViewById(R.id.ciku_checkbox_info)).setVisibility(View.GONE);
        ((ImeTextView) view.findViewById(R.id.ciku_remind_info)).setText(R.string.flow_message);
        // Tested on the raw context before it is wrapped, since only an ImeService can supply the
        // keyboard view's window token.
        boolean fromIme = this.context instanceof ImeService;
        InputAlertDialog dialog = new InputAlertDialog(AppContext.wrapContext(this.context));
        dialog.setView(view);
        dialog.setIcon(R.drawable.noti);
        dialog.setPositiveButton(R.string.remind_user_btn_agree, this);
        dialog.setNegativeButton(R.string.remind_user_btn_forbid, this);
        dialog.setCancelable(true);
        // The dialog is published through AppContext.dialog, replacing whatever was stored there,
        // and the rest of the setup goes through that field.
        AppContext.dialog = dialog;
        AppContext.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (ImeUserExperienceActivity.consentListener != null) {
                    ImeUserExperienceActivity.consentListener.onCancel(FlowRemindDialog.this.flowType);
                }
            }
        });
        if (fromIme) {
            // Attach the dialog to the keyboard window when shown from the input method
            Window window = AppContext.dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            // A service has no activity window of its own, so the dialog borrows the soft keyboard
            // view's token; that view must be attached to a window when the dialog is shown.
            attributes.token = ((ImeService) this.context).softKeyboardView.getWindowToken();
            attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(attributes);
        }
        try {
            // Any exception from showing is caught and dropped, so the method returns normally
            // with no dialog on screen.
            DialogHelper.showDialog(AppContext.dialog);
        } catch (Exception e) {
        }
    }
}
