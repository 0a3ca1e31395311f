package com.baidu;

import android.content.Context;
import android.content.Intent;

import com.baidu.input.ImeMainConfigActivity;
import com.baidu.input.ImeSubConfigActivity;

/**
 * Opens the settings page that holds a preference key: its sub-settings page when the key has
 * one, otherwise (or for a null key) the main settings.
 */
public final class PreferenceLauncher {
    private PreferenceLauncher() {
    }

    public static void launch(Context context, String key) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        byte type = key == null ? -1 : SettingsPreferenceController.getKeyType(key);
        if (type >= 0) {
            intent.setClass(context, ImeSubConfigActivity.class);
            intent.putExtra("settype", type);
            intent.putExtra("self_key", key);
        } else {
            intent.setClass(context, ImeMainConfigActivity.class);
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
