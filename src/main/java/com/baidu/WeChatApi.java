/*
 * Wraps a single static WeChat SDK IWXAPI built from the app id string resource, registers it, and
 * registers it again whenever the SDK's refresh broadcast arrives. handleWxIntent only forwards
 * intents once init has created wxApi. init also stores a main-thread Handler and a Runnable that
 * clears two AppContext flags in public static fields.
 */
package com.baidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.baidu.input_heisha.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatApi {
    private static String APP_ID;
    public static IWXAPI wxApi;

    /**
     * Synchronized on the class so concurrent first calls cannot create two API objects. The app
     * id and API are reused on later calls, but the Handler and Runnable are replaced and
     * registerApp runs on each call.
     */
    public static final synchronized void init(Context context) {
        if (APP_ID == null) {
            APP_ID = AppContext.getApplication().getResources().getString(R.string.wechatsdk_app_id);
        }

        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(AppContext.getApplication(), APP_ID, false);
        }

        handler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                AppContext.flagBL = false;
                AppContext.flagBM =  false;
            }
        };

        registerApp();
    }

    public static final boolean registerApp() {
        boolean result = false;
        if (null != wxApi) {
            try {
                result = wxApi.registerApp(APP_ID);
                // The receiver is registered on the application context and never unregistered in
                // this class, so each registerApp call adds another receiver.
                AppContext.getApplication().
                        registerReceiver(new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                wxApi.registerApp(APP_ID);
                            }
                        }, new IntentFilter(
                                "com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
            } catch (Exception e) {
                // Any exception from the SDK call or from registering the receiver gives false,
                // even if registerApp had already returned true.
                return false;
            }

        }
        return result;
    }

    public static final void handleWxIntent(Intent intent, IWXAPIEventHandler handler) {
        if (wxApi != null) {
            wxApi.handleIntent(intent, handler);
        }
    }

    public static Handler handler;
    public static Runnable runnable;
}
