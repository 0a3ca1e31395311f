/*
 * Drives the account row. A click first refreshes network and auth state, then acts on the result:
 * it offers logout when signed in, shows a network error toast when offline, and otherwise opens
 * the sign-in screen.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;

import com.baidu.AccountLocator;
import com.baidu.AppContext;
import com.baidu.CloudStrings;
import com.baidu.FeatureFlags;
import com.baidu.NetworkHelper;
import com.baidu.ToastUtil;
import com.baidu.input.ImeMainConfigActivity;
import com.baidu.input_heisha.ImeAccountActivity;
import com.baidu.input_heisha.R;

public final class AccountPref extends AbsCustPref {
    private byte initialState;
    private byte state;

    public AccountPref(Context context, AttributeSet t) {
        super(context, t);
        this.initialState = 0;
        // Category 5 makes the base onClick apply the first-run consent check.
        this.clickType = 5;
        this.state = this.initialState;
    }

    public void updatePreferenceAccount() {
        setTitle(FeatureFlags.getTitleText(0));
        setSummary(FeatureFlags.getDescriptionText(0));
        setEnabled(true);
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        // Replaces the base handler without calling it, so only the confirm button acts. The
        // settings are written only when AppContext.coreSettings exists, but logout happens either
        // way.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            logout();
            if (AppContext.coreSettings != null) {
                AppContext.coreSettings.setFlag(2554, true);
                AppContext.coreSettings.setFlag(2555, false);
                AppContext.coreSettings.setFlag(2556, false);
                AppContext.coreSettings.setLong((short) 2565, System.currentTimeMillis());
            }
        }
    }

    private final void logout() {
        AccountLocator.getInstance().clearSession();
        updatePreferenceAccount();
    }

    @Override
    protected final void handleClick() {
        // The click proceeds only while state equals initialState; both start at 0.
        if (this.initialState != this.state) {
            return;
        }
        // Both refreshes run first so that isLogin and networkType reflect the current state.
        NetworkHelper.refreshAuth(AppContext.getApplication());
        NetworkHelper.refreshState(AppContext.getApplication());
        if (AccountLocator.getInstance().isLogin()) {
            buildAlert((byte) 20, CloudStrings.infos[70], R.string.bt_confirm, R.string.bt_cancel, 0);
        } else if (AppContext.networkType == 0) {
            ToastUtil.show(AppContext.getApplication(), R.string.network_err, 0);
        } else {
            // Requires the row to live in ImeMainConfigActivity; skipStopFinish is set before
            // startActivity.
            ImeMainConfigActivity activity = (ImeMainConfigActivity) getContext();
            Intent t = new Intent();
            t.setClass(activity, ImeAccountActivity.class);
            activity.skipStopFinish = true;
            activity.startActivity(t);
        }
    }
}
