package com.baidu.facemoji.input.settings;

/** The user's choices for Latin typing. The default has all of them on. */
public class UserSettings {
    public boolean mAutoCap = true;
    public boolean mAutoCorrect = true;
    public boolean mShowSuggestions = true;
    public boolean mGestureInput = true;

    public static UserSettings getDefault() {
        return new UserSettings();
    }
}
