/*
 * Holds the slide-gesture settings as a lazily created singleton that mirrors values kept in a
 * preference store. The constructor reads the stored values once and loads a whitelist of names
 * from a private file. Getters then answer from the in-memory fields, and setters write back only
 * when a value actually changes. Changes to the front, back-slide and auto flags, and a full
 * reload, are reported to one optional listener, while the other setters update silently. The auto
 * and ready flags live only in memory and start false in each process.
 */
package com.baidu;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;

public class SlideConfig
{
    public static interface SlideChangeListener
    {
        void notifyChanged();
    }
    private static volatile SlideConfig instance;
    private final PreferenceStore prefs;
    /**
     * Never reassigned, so isSupported always reports true.
     */
    private final boolean supported = true;
    /**
     * Not read from or written to preferences; it changes only through setReady.
     */
    private boolean ready;
    private boolean slideEnabled;
    private boolean defaultEnabled;
    /**
     * Kept only in memory; it starts false and is turned on by checkAutoEnable or setAutoEnabled.
     */
    private boolean autoEnabled;
    private boolean frontEnabled;
    private boolean backSlideEnabled;
    private int slideThreshold;
    private int slideThreshold2;
    private int slideMode;
    private int slideLevel;
    /**
     * Filled from the private file by loadWhitelist; a missing file leaves the current entries in
     * place.
     */
    private HashSet<String> whitelist = new HashSet<>();
    private boolean showHint;
    /**
     * Only one listener is kept: setting a new one replaces the previous one, and null turns
     * notification off.
     */
    private SlideChangeListener listener;
    private boolean showTip;
    private SlideConfig()
    {
        prefs = PrefsHolder.preferences;
        loadPreferences();
        loadWhitelist();
    }

    /**
     * Overwrites every in-memory setting with the stored value or its default. Both thresholds
     * read back as Integer.MIN_VALUE when nothing is stored. The default for defaultEnabled comes
     * from the is_oem resource, so it is true on builds where that flag is false.
     */
    private void loadPreferences()
    {
        // The enabled switch is stored as text rather than a boolean, so only the exact string
        // true turns it on.
        slideEnabled = "true".equals(prefs.getString(
                PreferenceKeys.getInstance().getKey(128), "false"));
        loadFlags();

        defaultEnabled = prefs
                             .getBoolean(129,
                                     !ImeEnv.getApplication().getResources().getBoolean(R.bool.is_oem));

        showHint = prefs
                       .getBoolean(166, true);
        slideThreshold = prefs.getInt(167,
                                       Integer.MIN_VALUE);
        slideThreshold2 = prefs.getInt(195,
                                       Integer.MIN_VALUE);
        slideMode = prefs.getInt(168, 0);
        slideLevel = prefs.getInt(196, 0);
        showTip = prefs.getBoolean(197, true);
    }

    /**
     * Front and back-slide share one default taken from isBuggyRelease, so both start off until a
     * value is stored.
     */
    private void loadFlags()
    {
        boolean defaultVal = isBuggyRelease();
        frontEnabled = prefs.getBoolean(126, defaultVal);
        backSlideEnabled = prefs.getBoolean(127, defaultVal);
    }

    // The version check result is ignored; the default is always false.
    private boolean isBuggyRelease() {
        "6.0.1".equals(Build.VERSION.RELEASE);
        return false;
    }

    /**
     * Rereads preferences before notifying, so the listener sees the refreshed values; the
     * whitelist is not reread here.
     */
    public final void reload()
    {
        loadPreferences();
        notifyListener();
    }

    /**
     * Reads one name per line and stops at end of file or at the first empty line, so lines after
     * a blank line are ignored. Read errors are swallowed, and names read before a failure are
     * kept. The set is cleared only when the file exists.
     */
    public final void loadWhitelist()
    {
        File whiteList = new File(
                PathManager.getInstance().getPrivateFilesPath("front/slide"));
        if (whiteList.exists())
        {
            BufferedReader reader = null;
            try
            {
                whitelist.clear();
                reader = new BufferedReader(new FileReader(whiteList));
                String name;

                while (!TextUtils.isEmpty((name = reader.readLine())))
                {
                    whitelist.add(name);
                }
            }
            catch (FileNotFoundException ignored)
            {
            }
            catch (IOException ignored)
            {
            }
            finally
            {
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException ignored2)
                    {
                    }
                }
            }
        }
    }

    /**
     * Removes six stored keys in one batch and then reloads, so those settings fall back to their
     * defaults and the listener is notified. The keys for the second threshold, mode, level and
     * tip keep their stored values.
     */
    public final void resetPreferences()
    {
        prefs
                .remove(PreferenceKeys.getInstance().getKey(126))
                .remove(PreferenceKeys.getInstance().getKey(129))
                .remove(PreferenceKeys.getInstance().getKey(127))
                .remove(PreferenceKeys.getInstance().getKey(166))
                .remove(PreferenceKeys.getInstance().getKey(128))
                .remove(PreferenceKeys.getInstance().getKey(167))
                .apply();

        reload();
    }

    /**
     * The unsynchronized first check avoids locking once the object exists. The volatile field
     * makes the fully constructed object visible to other threads.
     */
    public static SlideConfig getInstance()
    {
        if (instance == null)
        {
            synchronized (SlideConfig.class)
            {
                if (instance == null)
                {
                    instance = new SlideConfig();
                }
            }
        }
        return instance;
    }

    public boolean isSlideEnabled()
    {
        return slideEnabled;
    }

    /**
     * XOR is true only when the new value differs, so passing the current value writes nothing.
     * Unlike the front and back-slide setters, this one does not notify the listener.
     */
    public synchronized void setSlideEnabled(boolean enable)
    {
        if (slideEnabled ^ enable)
        {
            slideEnabled = enable;
            prefs
                    .putString(PreferenceKeys.getInstance().getKey(128), String.valueOf(enable))
                    .apply();
        }
    }

    /** Same as setSlideEnabled. */
    public void setEnabled(boolean enable)
    {
        setSlideEnabled(enable);
    }

    public synchronized void setDefaultEnabled(boolean enable)
    {
        if (defaultEnabled ^ enable)
        {
            defaultEnabled = enable;
            prefs
                    .putBoolean(PreferenceKeys.getInstance().getKey(129), enable)
                    .apply();
        }
    }

    public boolean isDefaultEnabled()
    {
        return defaultEnabled;
    }

    public synchronized int getSlideThreshold()
    {
        return slideThreshold;
    }

    public synchronized void setSlideThreshold(int slideThreshold)
    {
        if (this.slideThreshold != slideThreshold)
        {
            this.slideThreshold = slideThreshold;
            prefs
                    .putInt(PreferenceKeys.getInstance().getKey(167), slideThreshold)
                    .apply();
        }
    }

    public synchronized int getSlideThreshold2()
    {
        return slideThreshold2;
    }

    public synchronized void setSlideThreshold2(int slideThreshold2)
    {
        if (this.slideThreshold2 != slideThreshold2)
        {
            this.slideThreshold2 = slideThreshold2;
            prefs
                    .putInt(PreferenceKeys.getInstance().getKey(195), slideThreshold2)
                    .apply();
        }
    }

    public synchronized int getSlideMode()
    {
        return slideMode;
    }

    public synchronized void setSlideMode(int slideMode)
    {
        if (this.slideMode != slideMode)
        {
            this.slideMode = slideMode;
            prefs
                    .putInt(PreferenceKeys.getInstance().getKey(168), this.slideMode)
                    .apply();
        }
    }

    public boolean isFrontEnabled()
    {
        return frontEnabled;
    }

    /**
     * Persists and notifies only on a real change, so repeated calls with the same value trigger
     * no listener callback.
     */
    public synchronized void setFrontEnabled(boolean enable)
    {
        if (enable != frontEnabled)
        {
            frontEnabled = enable;
            prefs.putBoolean(PreferenceKeys.getInstance().getKey(126), enable).apply();
            notifyListener();
        }
    }

    public boolean isBackSlideEnabled()
    {
        return backSlideEnabled;
    }

    public synchronized void setBackSlideEnabled(boolean enable)
    {
        if (enable != backSlideEnabled)
        {
            backSlideEnabled = enable;
            prefs.putBoolean(PreferenceKeys.getInstance().getKey(127), enable).apply();
            notifyListener();
        }
    }

    public boolean isShowHint()
    {
        return showHint;
    }


    public synchronized int getSlideLevel()
    {
        return slideLevel;
    }

    public synchronized void setSlideLevel(int slideLevel)
    {
        if (this.slideLevel != slideLevel)
        {
            this.slideLevel = slideLevel;
            prefs
                    .putInt(PreferenceKeys.getInstance().getKey(196), this.slideLevel)
                    .apply();
        }
    }

    public boolean isShowTip()
    {
        return showTip;
    }

    public synchronized void setShowTip(boolean showTip)
    {
        if (this.showTip ^ showTip)
        {
            this.showTip = showTip;
            prefs
                    .putBoolean(PreferenceKeys.getInstance().getKey(197), showTip)
                    .apply();
        }
    }


    /**
     * Null or empty names are rejected before the lookup, and the match is exact string equality.
     */
    public boolean isInWhitelist(String name)
    {
        return !TextUtils.isEmpty(name) && whitelist.contains(name);
    }


    public boolean isAutoEnabled() {
        return autoEnabled;
    }

    /**
     * True only when auto is on and at least one of front or back-slide is on. For example, auto
     * on, front off and back on gives true, while auto off gives false whatever the other two are.
     */
    public boolean isSlideActive() {
        return isAutoEnabled() &&
                (isFrontEnabled() || isBackSlideEnabled());
    }

    public synchronized void setAutoEnabled(boolean enable)
    {
        if (autoEnabled != enable)
        {
            autoEnabled = enable;
            notifyListener();
        }
    }

    /**
     * This can only turn auto on, never off. It needs device slide support and then either
     * forced-on or no restriction; for example, a supported, restricted device that is not forced
     * on stays off.
     */
    public void checkAutoEnable(Context context)
    {
        if (!isAutoEnabled() && DeviceConfig.isSlideSupported() &&
        		(DeviceConfig.isForcedOn(context) || !DeviceConfig.isRestricted(context)))
        {
            setAutoEnabled(true);
        }
    }

    public void setChangeListener(SlideChangeListener listener)
    {
        this.listener = listener;
    }

    private void notifyListener()
    {
        if (listener != null)
        {
            listener.notifyChanged();
        }
    }


    public boolean isSupported()
    {
        return supported;
    }

    public boolean isReady()
    {
        return ready;
    }

    public synchronized void setReady(boolean ready)
    {
        this.ready = ready;
    }


    /**
     * Loads the front and back-slide flags and writes the same values straight back, so both slots
     * hold values afterwards even when only defaults were in effect. syncFlags does exactly the
     * same.
     */
    public void reloadFlags()
    {
        loadFlags();
        saveFlags();
    }

    public void syncFlags()
    {
        loadFlags();
        saveFlags();
    }

    /**
     * Package-private; writes both flags in one batch through putBooleanAt with their numeric
     * slots.
     */
    void saveFlags()
    {
        prefs
                .putBooleanAt(126, frontEnabled)
                .putBooleanAt(127, backSlideEnabled)
                .apply();
    }
}
