/*
 * Recognises and subscribes to the broadcasts that should close the guides. The generic
 * registerReceiver, unregisterReceiver and shouldHide calls forward to the hide variants, so a
 * receiver added through them hears both actions. Each unregister path goes through one helper
 * that tolerates receivers that were never registered.
 */
package com.baidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receivers of the "go away" broadcasts: the system's close-dialogs broadcast (home key, recent
 * apps) and this app's own hide-guides broadcast, sent when the user moves to another app.
 */
public final class AppInitHelper {
    public static final String ACTION_HIDE_GUIDE = "com.baidu.input.action.HIDE_GUIDE";

    /**
     * The system puts its reason in this extra. Only "homekey" passes isHomeKeyIntent; other
     * reasons, such as recent apps, still pass isHideIntent.
     */
    private static final String EXTRA_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";

    private AppInitHelper() {
    }

    /**
     * Both the action and the reason must match. A null intent or a missing extra gives false,
     * because equals is called on the constants.
     */
    public static boolean isHomeKeyIntent(Intent intent) {
        return intent != null && Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && REASON_HOME_KEY.equals(intent.getStringExtra(EXTRA_REASON));
    }

    /** A close-dialogs broadcast of any reason, or the hide-guides broadcast. */
    public static boolean isHideIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        return Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action) || ACTION_HIDE_GUIDE.equals(action);
    }

    public static boolean shouldHide(Intent intent) {
        return isHideIntent(intent);
    }

    public static void registerHomeReceiver(Context context, BroadcastReceiver receiver) {
        // This filter carries only close-dialogs, so ACTION_HIDE_GUIDE never reaches a receiver
        // registered here.
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public static void unregisterHomeReceiver(Context context, BroadcastReceiver receiver) {
        unregister(context, receiver);
    }

    public static void registerHideReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(ACTION_HIDE_GUIDE);
        context.registerReceiver(receiver, filter);
    }

    public static void unregisterHideReceiver(Context context, BroadcastReceiver receiver) {
        unregister(context, receiver);
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        registerHideReceiver(context, receiver);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        unregister(context, receiver);
    }

    /** The user moved to another app: guides shown over the keyboard close. */
    public static void onHomeScreen(Context context) {
        Intent intent = new Intent(ACTION_HIDE_GUIDE);
        // Setting the package limits delivery to this app's own receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static void unregister(Context context, BroadcastReceiver receiver) {
        try {
            // Android throws IllegalArgumentException for a receiver it does not know, so
            // unregistering twice or before registering does not crash.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }
}
