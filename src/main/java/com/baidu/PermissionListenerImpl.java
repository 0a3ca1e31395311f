/*
 * Turns IndexChangeListener callbacks into input-service actions. A removal closes any showing
 * InputAlertDialog and hides the soft keyboard. An insertion reloads themes once storage access is
 * granted. A range change is written to the error log.
 */
package com.baidu;

import com.baidu.input.ime.editor.InputAlertDialog;

public class PermissionListenerImpl implements IndexChangeListener {
    @Override
    public void onItemRemoved(int id) {
        if (AppContext.imeService != null) {
            if (AppContext.dialog instanceof InputAlertDialog && AppContext.dialog.isShowing()) {
                AppContext.dialog.dismiss();
            }
            AppContext.imeService.hideSoft(true);
        }
        logDismiss(id);
    }

    private void logDismiss(int id) {
        // Only id 256 adds to statistic 612, and it does so even when no input service exists.
        if (id == 256) {
            StatisticsManager.getInstance().addCount(612);
        }
    }
    @Override
    public void onItemInserted(int position) {
        notifyStorageReady();
    }
    @Override
    public void onRangeChanged(int start, int count) {
        String extra = "";
        int type = 0;
        // Starts 0 and 2 log type 259 with count as the extra text, start 1 logs 258 with empty
        // text, and any other start logs type 0. For example, PermissionManager.request passes (0,
        // requestCode) when given no permissions.
        switch (start) {
            case 0:
                type = 259;
                extra = extra + count;
                break;
            case 1:
                type = 258;
                break;
            case 2:
                type = 259;
                extra = extra + count;
                break;
        }

        ErrorLogger.log(type, extra);
    }
    private void notifyStorageReady() {
        if (PermissionUtil.hasStoragePermission()) {
            ThemeManager.getInstance().loadAsync();
        }
    }
}
