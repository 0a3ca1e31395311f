/*
 * Shows an input-options list dialog attached to the keyboard window and applies the chosen item.
 * showMenu fills menuCodes with the codes for the requested menu type and looks up each label by
 * code in the IMEOPT string array. onClick maps the clicked position back through menuCodes to
 * launch an activity, switch the language flag, change the input type, or reopen the longer menu.
 * Changes for the core are sent as a key value to the key processor, followed by a controller
 * update.
 */
package com.baidu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

public final class MenuDialogHelper implements DialogInterface.OnClickListener {
    private AlertDialog dialog;
    /**
     * Codes of the items now shown, reused across showMenu calls. Dialog position i maps to
     * menuCodes[i], and each code is also an index into menuLabels.
     */
    private byte[] menuCodes;
    private ImeService ime;
    private String[] menuLabels;

    public MenuDialogHelper(ImeService ime) {
        this.ime = ime;
        this.menuLabels = ime.getResources().getStringArray(R.array.IMEOPT);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Zero means no key value is sent to the processor.
        int value_to_send;
        byte menuCode = this.menuCodes[which];
        // Code 0 reopens the dialog as menu type 2, which lists seven items.
        if (menuCode != 0) {
            switch (menuCode) {
                case 3:
                    ActivityLauncher.launchByCode(this.ime, (byte) 1, null);
                    value_to_send = 0;
                    break;
                case 4:
                    ActivityLauncher.launchByCode(this.ime, (byte) 2, null);
                    value_to_send = 0;
                    break;
                default:
                    switch (menuCode) {
                        case 11:
                            // Codes 11 and 12 set the language flag and flag 3 to opposite states,
                            // then send key value 25.
                            this.ime.imeState.langFlag = 0;
                            AppContext.flagBoolArray[3] = false;
                            value_to_send = 25;
                            break;
                        case 12:
                            this.ime.imeState.langFlag = 1;
                            AppContext.flagBoolArray[3] = true;
                            value_to_send = 25;
                            break;
                        default:
                            // Code 10 is treated as 7 before the offset, so both select type 35;
                            // codes 5, 6, 8 and 9 give types 33, 34, 36 and 37.
                            if (menuCode == 10) {
                                menuCode = 7;
                            }
                            this.ime.imeState.setType((byte) ((menuCode - 5) + 33));
                            this.ime.imeState.setInputLanguage((byte) ((menuCode - 5) + 33));
                            value_to_send = 107;
                            break;
                    }
            }
        } else {
            showMenu((byte) 2, false);
            value_to_send = 0;
        }
        if (value_to_send != 0) {
            this.ime.imeController.keyProcessor.process(value_to_send);
            this.ime.imeController.update();
        }
    }

    public final void close() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        this.dialog = null;
        this.ime = null;
        this.menuLabels = null;
        this.menuCodes = null;
    }

    /**
     * Menu type 1 lists 3 items, type 4 lists 4, type 5 lists 2, type 2 lists 7 and any other type
     * lists 5. showPayax picks code 12 over 11 only for type 5, and the 10-slot array holds the
     * largest menu.
     */
    public final void showMenu(byte menuType, boolean showPayax) {
        byte countOfMenuItems;
        if (this.menuCodes == null) {
            this.menuCodes = new byte[10];
        }
        switch (menuType) {
            case 1:
                this.menuCodes[0] = 0;
                this.menuCodes[1] = 3;
                this.menuCodes[2] = 4;
                countOfMenuItems = 3;
                break;
            case 4:
                this.menuCodes[0] = 5;
                this.menuCodes[1] = 6;
                if (AppContext.altLayoutEnabled) {
                    this.menuCodes[2] = 10;
                } else {
                    this.menuCodes[2] = 7;
                }
                this.menuCodes[3] = 4;
                countOfMenuItems = 4;
                break;
            case 5:
                if (showPayax) {
                    this.menuCodes[0] = 12;
                } else {
                    this.menuCodes[0] = 11;
                }
                this.menuCodes[1] = 4;
                countOfMenuItems = 2;
                break;
            default:
                this.menuCodes[0] = 5;
                this.menuCodes[1] = 6;
                if (AppContext.altLayoutEnabled) {
                    this.menuCodes[2] = 10;
                } else {
                    this.menuCodes[2] = 7;
                }
                this.menuCodes[3] = 8;
                this.menuCodes[4] = 9;
                if (menuType == 2) {
                    this.menuCodes[5] = 11;
                    this.menuCodes[6] = 12;
                    countOfMenuItems = 7;
                    break;
                } else {
                    countOfMenuItems = 5;
                    break;
                }
        }
        CharSequence[] items = new CharSequence[countOfMenuItems];
        for (byte i = 0; i < countOfMenuItems; i = (byte) (i + 1)) {
            items[i] = this.menuLabels[this.menuCodes[i]];
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.ime);
        builder.setItems(items, this);
        builder.setTitle(R.string.menu_title);
        this.dialog = builder.create();
        Window window = this.dialog.getWindow();
        WindowManager.LayoutParams wattr = window.getAttributes();
        // The dialog window takes the token of the candidate view in rom mode 2, and otherwise of
        // the keyboard view, so it attaches to that view's window.
        if (AppContext.romMode == 2) {
            wattr.token = this.ime.candidateView.getWindowToken();
        } else {
            wattr.token = this.ime.softKeyboardView.getWindowToken();
        }
        wattr.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(wattr);
        // The tracker hears of the showing before display and of the dismissal through this
        // listener, so each shown dialog reports both events.
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppContext.imeService.imeController.dialogTracker.onDialogDismissed();
            }
        });
        AppContext.imeService.imeController.dialogTracker.onDialogShown();
        FontUtils.showDialog(this.dialog);
    }
}
