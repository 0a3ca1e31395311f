package com.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.EditText;

/**
 * The name this device shows in meetings. It is taken from the account when one is signed in and
 * can be edited; until the user confirms it in the edit dialog it counts as not chosen yet.
 */
public class NickNameManager {
    private static final String PREFS = "meeting_nickname";
    private static final String KEY_NAME = "name";
    private static final String KEY_CONFIRMED = "confirmed";

    public interface NickNameEditListener {
        void onNickNameEdit(String nickname, String username);
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getNickName() {
        return prefs().getString(KEY_NAME, "");
    }

    public void setNickName(String name) {
        prefs().edit().putString(KEY_NAME, name).apply();
    }

    /** True while a name is stored that the user has not confirmed (it still asks once). */
    public boolean hasNickName() {
        return !TextUtils.isEmpty(getNickName()) && !prefs().getBoolean(KEY_CONFIRMED, false);
    }

    /** Lets the user type the name; OK stores and confirms it and tells the listener. */
    public void editNickName(Activity activity, final NickNameEditListener listener) {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(getNickName());
        new AlertDialog.Builder(activity)
                .setTitle("会议昵称")
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String name = input.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        return;
                    }
                    String previous = getNickName();
                    setNickName(name);
                    prefs().edit().putBoolean(KEY_CONFIRMED, true).apply();
                    if (listener != null) {
                        listener.onNickNameEdit(name, previous);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
