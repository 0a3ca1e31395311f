/*
 * Lets callers hold a single FloatPosition while the position rules behind it change with the
 * app's mode. Both delegates are built once in the constructor and live as long as this object. A
 * setter reaches only the delegate that is active at that moment, so a value set in one mode is
 * not seen through the other. The visibility and alpha methods never touch either delegate.
 */
package com.baidu;

import com.baidu.input.pub.PreferenceKeys;

/**
 * Routes each position call to one of two delegates by ConfigHolder.getInstance().getMode(), which is
 * read on every call. Visibility and alpha use this class's own preference keys.
 */
public class PositionDelegator implements FloatPosition {

    /**
     * Serves every mode except 2 and holds a GameFloatPositionSecondary.
     */
    private FloatPosition defaultDelegate;
    /**
     * Used only when the mode equals 2 and holds a GameFloatPosition.
     */
    private FloatPosition modeTwoDelegate;

    public PositionDelegator() {
        modeTwoDelegate = new GameFloatPosition();
        defaultDelegate = new GameFloatPositionSecondary();
    }

    @Override
    public int getLeft() {
        // Because the mode is checked on each call, a setLeft in one mode followed by getLeft in
        // another mode reads a different delegate's value.
        if (ConfigHolder.getInstance().getMode() == 2) {
            return modeTwoDelegate.getLeft();
        }
        return defaultDelegate.getLeft();
    }

    @Override
    public void setLeft(int left) {
        if (ConfigHolder.getInstance().getMode() == 2) {
            modeTwoDelegate.setLeft(left);
        } else {
            defaultDelegate.setLeft(left);
        }
    }

    @Override
    public void setHeight(float height) {
        if (ConfigHolder.getInstance().getMode() == 2) {
            modeTwoDelegate.setHeight(height);
        } else {
            defaultDelegate.setHeight(height);
        }
    }

    @Override
    public void resetAll(boolean isPortrait, OptionStore opts, boolean save) {
        // Only the active mode's delegate is reset; the other keeps its stored positions.
        if (ConfigHolder.getInstance().getMode() == 2) {
            modeTwoDelegate.resetAll(isPortrait, opts, save);
        } else {
            defaultDelegate.resetAll(isPortrait, opts, save);
        }
    }

    @Override
    public boolean isFloatEnabled() {
        // Key 307 differs from the keys 201 and 306 that DefaultFloatPosition and
        // TinyVoicePosition use, so this visibility flag is independent of theirs; an unset key
        // reads false.
        return PrefsHolder.prefs.getBoolean(PreferenceKeys.getInstance().getKey(307), false);
    }

    @Override
    public void onVisibilityChanged(boolean enable) {
        PrefsHolder.prefs.putBoolean(PreferenceKeys.getInstance().getKey(307), enable).apply();
    }

    @Override
    public int getDefaultMode() {
        // Key 304 pairs with setAlphaValue; 0xff is returned when nothing has been stored.
        return PrefsHolder.prefs.getInt(PreferenceKeys.getInstance().getKey(304), 0xff);
    }

    @Override
    public void setAlphaValue(int value) {
        PrefsHolder.prefs.putInt(PreferenceKeys.getInstance().getKey(304), value).apply();
    }

    @Override
    public String getTip(boolean isPortrait) {
        // The tip string's format comes entirely from whichever delegate is active.
        if (ConfigHolder.getInstance().getMode() == 2) {
            return modeTwoDelegate.getTip(isPortrait);
        }
        return defaultDelegate.getTip(isPortrait);
    }

    @Override
    public void setRight(int right) {
        if (ConfigHolder.getInstance().getMode() == 2) {
            modeTwoDelegate.setRight(right);
        } else {
            defaultDelegate.setRight(right);
        }
    }

    @Override
    public int getRight() {
        if (ConfigHolder.getInstance().getMode() == 2) {
            return modeTwoDelegate.getRight();
        }
        return defaultDelegate.getRight();
    }

    @Override
    public void setTop(float top) {
        if (ConfigHolder.getInstance().getMode() == 2) {
            modeTwoDelegate.setTop(top);
        } else {
            defaultDelegate.setTop(top);
        }
    }

    @Override
    public int getTop() {
        if (ConfigHolder.getInstance().getMode() == 2) {
            return modeTwoDelegate.getTop();
        }
        return defaultDelegate.getTop();
    }

    @Override
    public void setDebugFlag(boolean enable) {
        // The debug state goes to the active delegate, which decides where it is kept.
        if (ConfigHolder.getInstance().getMode() == 2) {
            modeTwoDelegate.setDebugFlag(enable);
        } else {
            defaultDelegate.setDebugFlag(enable);
        }
    }

    @Override
    public float getHeight() {
        if (ConfigHolder.getInstance().getMode() == 2) {
            return modeTwoDelegate.getHeight();
        }
        return defaultDelegate.getHeight();
    }

    @Override
    public String getResourceDir() {
        // The resource directory can change whenever the mode changes.
        if (ConfigHolder.getInstance().getMode() == 2) {
            return modeTwoDelegate.getResourceDir();
        }
        return defaultDelegate.getResourceDir();
    }

    @Override
    public boolean isPersistent() {
        // Persistence follows the active delegate, so the answer can differ between modes.
        if (ConfigHolder.getInstance().getMode() == 2) {
            return modeTwoDelegate.isPersistent();
        }
        return defaultDelegate.isPersistent();
    }
}
