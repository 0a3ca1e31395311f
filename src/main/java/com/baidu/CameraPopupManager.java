/*
 * Shows a camera view in a popup laid over the keyboard area, once camera permission is granted.
 * showCameraPopup either requests the permission and returns, or builds a CameraView whose
 * callbacks commit text into the current input connection, dismiss the popup, send a key to the
 * controller or read text before the cursor. A camera error is moved to the main executor, where a
 * permission-result dialog replaces any dialog in the shared themeDialog slot and the popup is
 * closed. Only the latest popup is held, and dismissCameraPopup acts on it.
 */
package com.baidu;

import android.app.AlertDialog;
import android.text.TextUtils;

import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.mpermissions.PermissionResultDialog;

public class CameraPopupManager {
    private static volatile CameraPopupManager instance;
    private KeymapPopup popup;

    private CameraPopupManager(){}

    /**
     * Double-checked locking; the field is volatile so a thread that skips the lock never sees a
     * partly built instance.
     */
    public static CameraPopupManager getInstance() {
        if (instance == null) {
            synchronized (CameraPopupManager.class) {
                if (instance == null) {
                    instance = new CameraPopupManager();
                }
            }
        }
        return instance;
    }

    public void showCameraPopup() {
        // Without the camera permission this call only sends a request with code 16, the same code
        // later passed to the permission dialog, and no popup is built.
        if (!PermissionUtil.checkSelfPermission("android.permission.CAMERA")) {
            PermissionManager.getInstance().request("android.permission.CAMERA", 16, null);
            return;
        }
        
        final short width = InputCoreManager.screenWidth;
        // The camera view is 3:4, using integer division, so a width of 1080 gives 1440. The popup
        // window itself is sized separately to panelHeight below.
        int height = width * 4 / 3;
        KeymapViewManager keymapViewManager = InputCoreManager.imeService.getKeymapViewManager();
        int panelHeight = keymapViewManager.getTopHeight() + keymapViewManager.getKeymapHeight();
        
        CameraKeymapCallback callback = new CameraKeymapCallback() {
            @Override
            public void onCommitText(String text) {
                 commitText(text);
            }

            @Override
            public void onDismiss() {
                dismissCameraPopup();
            }

            @Override
            public void onKeyAction() {
                InputCoreManager.imeService.imeController.handleKey(36);
            }

            @Override
            public CharSequence getTextBeforeCursor() {
                return AsyncTextReader.getInstance().getTextBeforeCursor(1, 0);
            }
        };

        CameraErrorCallback cameraErrorCallback = new CameraErrorCallback() {
            private void runShowPermissionDialog() {
                showPermissionDialog();
            }

            @Override
            public void onError(Throwable e) {
                // Errors are handed to the main executor, so the dialog and popup work runs on the
                // main thread whatever thread onError runs on.
                ThreadPools.getMainExecutor().execute(()-> runShowPermissionDialog());
            }
        };
        
        CameraView cameraView = new CameraView(InputCoreManager.imeService, width, height, callback);
        cameraView.setCameraCallback(cameraErrorCallback);
        KeymapPopup keymapPopup = new KeymapPopup(cameraView, ServiceLocator.get(IPanel.class).getKeymapViewManager());
        keymapPopup.showAtLocation(keymapViewManager.getAnchorView(), 0, 0, 0);
        // The popup is first shown at the anchor's origin, then resized to the full width and the
        // top plus keymap height.
        keymapPopup.update(0, 0, width, panelHeight);
        popup = keymapPopup;
    }

    private void showPermissionDialog() {
        // Any open dialog in the shared themeDialog slot is closed before this dialog takes its
        // place.
        if ((InputCoreManager.themeDialog != null) && InputCoreManager.themeDialog.isShowing()) {
            InputCoreManager.themeDialog.dismiss();
        }
        PermissionResultDialog permissionResultDialog = new PermissionResultDialog(InputCoreManager.imeService, InputCoreManager.imeService.getKeymapViewManager().getAnchorView().getWindowToken(), new PermissionResultDialog.ResultListener() {
            @Override
            public void onCancel(AlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(AlertDialog dialog) {
                dialog.dismiss();
                PermissionUtil.openAppSettings();
            }
        }, 16);
        InputCoreManager.themeDialog = permissionResultDialog;
        InputCoreManager.themeDialog.show();
        // The camera popup closes only after the dialog is shown.
        dismissCameraPopup();
    }

    public void dismissCameraPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    private void commitText(String text) {
        // Null or empty text is dropped. With simplifyOutput on, the text is converted before it
        // is committed, and the 1 puts the cursor after it.
        if (!TextUtils.isEmpty(text)) {
            String result = ImeSettings.simplifyOutput ? AsrConfig.toSimplifiedChinese(text) : text;
            InputCoreManager.imeService.getCurrentInputConnection().commitText(result, 1);
        }
    }
}
