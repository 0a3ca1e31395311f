/*
 * Shows the wb mode setting as a single-choice dialog and applies the row the user picks. The
 * current mode is read from shared preferences when the preference is built and kept in wbMode,
 * which is also the checked row. Picking a different row saves it, copies it into ImeSettings,
 * restarts the input core and then applies the core setting. A confirmation dialog follows every
 * pick.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.util.AttributeSet;

import com.baidu.ImeSettings;
import com.baidu.InputCoreManager;
import com.baidu.PrefsHolder;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;

/**
 * @brief 五笔模式设置项
 */
public class WbPref extends Preference {
    private int wbMode;
    private Context appContext;

    public WbPref(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readPrefs(context);
    }

    public WbPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        readPrefs(context);
    }

    public WbPref(Context context) {
        super(context);
        readPrefs(context);
    }

    /**
     * Any nonzero stored value becomes 1 and a missing key becomes 0, so wbMode is always 0 or 1
     * and can be used directly as the checked index. The application context is kept because
     * applyMode needs it to reinitialize the core and to read resources.
     */
    private void readPrefs(Context context) {
        appContext = context.getApplicationContext();
        wbMode = PrefsHolder.prefs.getInt(PreferenceKeys.getInstance().getKey(97), 0) != 0 ? 1 : 0;
    }

    @Override
    protected final void onClick() {
        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        b.setTitle(getTitle());
        b.setSingleChoiceItems(R.array.ARRAY_WB_MODE, wbMode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                applyMode(which);
            }
        });
        b.setNegativeButton(R.string.bt_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog is stored in the static InputCoreManager.alertDialog before it is shown,
        // replacing whatever was stored there.
        InputCoreManager.alertDialog = b.create();
        InputCoreManager.alertDialog.show();
    }

    private void applyMode(int which) {
        // Picking the current row again saves and restarts nothing, but the success dialog below
        // still appears. Any row other than 1 is stored as 0. The core is closed and rebuilt while
        // holding its lock, so other code that synchronizes on inputCore waits for the restart to
        // finish.
        if (wbMode != which) {
            int iWb = (which == 1) ? 1 : 0;
            PrefsHolder.prefs.putInt(PreferenceKeys.getInstance().getKey(97), iWb).apply();
            ImeSettings.wbMode = iWb;
            if (InputCoreManager.inputCore != null) {
                synchronized (InputCoreManager.inputCore) {
                    InputCoreManager.closeCore();
                    InputCoreManager.reinitInputCore(appContext);
                }
            }
            wbMode = which;
            if (InputCoreManager.coreSettings != null) {
                InputCoreManager.coreSettings.applySetting((short) 422);
            }
        }
        //提示设置成功
        AlertDialog.Builder builder_sucess = new AlertDialog.Builder(getContext());
        builder_sucess.setTitle(R.string.app_name);
        builder_sucess.setMessage(String.format(appContext.getResources().getString(R.string.str_wb_wbsetsucess),
                appContext.getResources().getStringArray(R.array.ARRAY_WB_MODE)[which]));
        builder_sucess.setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder_sucess.create().show();
    }
}
