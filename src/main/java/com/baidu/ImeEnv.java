/*
 * Keeps process-wide static state for the input method: screen size, orientation, density and the
 * scales derived from them, the focused editor's package, input type and options, and a cipher
 * instance created on demand. initScreen must run before anything reads the scale fields. It
 * measures the screen, picks baseScale from the getDensityScale table, decides isTablet, and ends
 * by calling updateFontSize so that fontSize follows. The remaining helpers do URL coding, pick a
 * locale folder and look up package info through the stored Application. Only the fields marked
 * volatile have any visibility guarantee between threads.
 */
package com.baidu;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import com.baidu.input.common.utils.RomUtil;
import com.baidu.util.ChiperEncrypt;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

public class ImeEnv {

    /** Height of the input method's window, for popups that fill it; 0 while no window is known. */
    public static int getPopupHeight() {
        // Each link of the window chain is checked because the service may be absent or may not
        // have a window yet; the decor view still reports 0 until it has been laid out.
        com.baidu.input_heisha.ImeService service = InputCoreManager.imeService;
        if (service == null || service.getWindow() == null || service.getWindow().getWindow() == null) {
            return 0;
        }
        return service.getWindow().getWindow().getDecorView().getHeight();
    }
    /**
     * The field is volatile so the double-checked creation in initCipher publishes a fully
     * initialised instance.
     */
    public static volatile ChiperEncrypt cipher;
    /**
     * Pixel counts are cast down to short when stored.
     */
    public static short screenWidth;
    public static short screenHeight;
    public static boolean isPortrait;
    public static boolean isTablet;
    public static float density;
    /**
     * The smaller of the width and height table scales, averaged with density on tablets.
     */
    public static float baseScale;
    public static String packageName;
    public static String channel;
    public static boolean extraFlag;
    public static volatile byte stateByte;
    public static volatile byte stateCode;
    public static volatile String stateString;
    public static volatile int stateInt;
    public static volatile boolean stateFlag;
    public static volatile byte stateLevel;
    public static volatile boolean stateActive;
    public static boolean enabledFlag;
    public static boolean checkedFlag;
    public static byte modeByte;
    public static String cachedKey;
    public static String cachedName;
    public static String cachedValue;
    public static int cachedIndex;
    public static byte paddingDp;
    public static byte fontSizeDp;
    public static short cachedShort;
    public static short storedShort;
    public static String cachedString;
    public static String storedString;
    public static AlertDialog dialog;
    /**
     * Set only on API 17+ with a non-null context; otherwise they keep their previous value, or 0.
     */
    private static short realScreenWidth;
    private static short realScreenHeight;
    private static int sdkVersion;
    private static String editorPackage;
    private static int inputType;
    private static int imeOptions;
    private static Application application;
    private static float fontSize;

    /**
     * Double-checked locking: ChiperInit runs before the volatile write, so a thread that skips
     * the lock never sees an instance that is not yet initialised.
     */
    public static final void initCipher() {
        if (cipher == null) {
            synchronized (ChiperEncrypt.class) {
                if (cipher == null) {
                    ChiperEncrypt created = new ChiperEncrypt();
                    created.ChiperInit();
                    cipher = created;
                }
            }
        }
    }

    /**
     * Takes the same class lock as initCipher so that destroying cannot interleave with creating;
     * a later initCipher builds a fresh instance.
     */
    public static final void destroyCipher() {
        synchronized (ChiperEncrypt.class) {
            if (cipher != null) {
                cipher.ChiperDestroy();
                cipher = null;
            }
        }
    }

    public static String getEditorPackage() {
        return editorPackage;
    }

    public static short getRealScreenHeight() {
        return realScreenHeight;
    }

    public static short getRealScreenWidth() {
        return realScreenWidth;
    }

    public static int getSdkVersion() {
        return sdkVersion;
    }

    public static float getFontSize() {
        return fontSize;
    }

    public static int getInputType() {
        return inputType;
    }

    public static int getImeOptions() {
        return imeOptions;
    }

    public static void initScreen(Context ctx, Resources res) {
        // Any orientation other than portrait, including undefined, counts as landscape here.
        isPortrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // getRealMetrics needs API 17 and reports the full display, unlike the resource metrics
        // below, which can exclude system decor.
        if (ctx != null && Build.VERSION.SDK_INT >= 17) {
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics realMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(realMetrics);
            realScreenWidth = (short) realMetrics.widthPixels;
            realScreenHeight = (short) realMetrics.heightPixels;
        }
        DisplayMetrics metrics = res.getDisplayMetrics();
        screenWidth = (short) metrics.widthPixels;
        screenHeight = (short) metrics.heightPixels;
        // The screen's short side, e.g. 1080 on a 1080x2160 screen in either orientation.
        AppContext.shortSide = screenWidth < screenHeight ? screenWidth : screenHeight;
        // Worked example for a portrait 1080x2160 screen: the width 1080 uses the portrait table
        // and gives 3.3, the height 2160 uses the landscape table and gives 5.0, so baseScale is
        // 3.3.
        float widthScale = getDensityScale(screenWidth, isPortrait);
        float heightScale = getDensityScale(screenHeight, !isPortrait);
        baseScale = widthScale < heightScale ? widthScale : heightScale;
        density = metrics.density;
        // Special ROMs use the configuration's smallest width of at least 600dp; other ROMs use
        // isLargeScreen.
        if (RomUtil.isSpecialRom()) {
            isTablet = DeviceInfo.isPad() || res.getConfiguration().smallestScreenWidthDp >= 600;
        } else {
            isTablet = DeviceInfo.isPad() || isLargeScreen(density, heightScale);
        }
        if (isTablet) {
            // Tablets average the scale with density, e.g. baseScale 2.5 and density 2.0 give
            // 2.25.
            baseScale = (baseScale + density) / 2;
        }
        // 16dp in pixels, e.g. density 2.75 gives 44.
        paddingDp = (byte) Math.round(16 * density);
        fontSizeDp = 18;
        // Cancels the user's font scaling, e.g. density 3.0 and scaledDensity 3.3 give 18 * 3.0 /
        // 3.3 = 16.36, truncated to 16.
        if (density != metrics.scaledDensity) {
            fontSizeDp = (byte) (int) (fontSizeDp * density / metrics.scaledDensity);
        }
        sdkVersion = Build.VERSION.SDK_INT;
        // The keyboard's unit size follows the new scale (100 %); nothing else sets it, and the
        // popups, panels and bars that scale by getFontSize() get 0 without it.
        updateFontSize(100, false);
    }

    /**
     * fontScale is a percentage, e.g. baseScale 3.3 at 120 gives 3.96; the average with density
     * happens only when the caller passes tablet and isTablet is also true.
     */
    public static void updateFontSize(int fontScale, boolean tablet) {
        fontSize = baseScale * fontScale / 100.0F;
        if (tablet && isTablet) {
            fontSize = (fontSize + density) / 2;
        }
    }

    public static void setEditorInfo(EditorInfo attr) {
        // attr.packageName must be non-null, since trim is called on it directly.
        editorPackage = attr.packageName.trim();
        inputType = attr.inputType;
        imeOptions = attr.imeOptions;
    }

    /**
     * If encoding throws, the input is returned unchanged, so a null text comes back as null.
     */
    public static final String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Malformed input, such as a stray '%', makes decode throw, and the original text is then
     * returned.
     */
    public static final String urlDecode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static boolean isLargeScreen(float density, float baseScale) {
        // Compares width in dp with 600 in portrait and 800 in landscape, e.g. 1600 px at density
        // 2.0 is 800dp, which counts as large in either orientation.
        return isPortrait ? screenWidth / density >= 600 : screenWidth / density >= 800;
    }

    public static final String getLocaleDir(String locale) {
        // Any tag starting with "en", in any case, maps to "en/"; null and all other tags map to
        // "zh/".
        if (locale != null && locale.toLowerCase(Locale.US).startsWith("en")) {
            return "en/";
        } else {
            return "zh/";
        }
    }

    public static boolean isHighDensity() {
        // Uses the height with the opposite orientation's table, e.g. portrait height 2160 gives
        // 5.0, which is above 3.
        return getDensityScale(screenHeight, !isPortrait) > 3;
    }

    public static final Application getApplication() {
        return application;
    }

    public static final void setApplication(Application app) {
        application = app;
    }

    /**
     * Returns null for a null or empty name or for a package that is not installed; setApplication
     * must have been called first.
     */
    public static final PackageInfo getPackageInfo2(String pkg, int flag) {
        PackageInfo pi = null;
        if (!TextUtils.isEmpty(pkg)) {
            try {
                pi = getApplication().getPackageManager().getPackageInfo(pkg, flag);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return pi;
    }

    /**
     * Bands differ per orientation and mix inclusive and exclusive limits, e.g. portrait 240 gives
     * 0.75 but 720 gives 2.25. Sizes above the top band (1440 portrait, 2560 landscape) fall
     * through to 4.0.
     */
    public static final float getDensityScale(int dimen, boolean isPortrait) {
        if (isPortrait) {
            if (dimen <= 240) {
                return 0.75F;
            } else if (dimen < 360) {
                return 1.0F;
            } else if (dimen < 480) {
                return 1.2F;
            } else if (dimen < 600) {
                return 1.5F;
            } else if (dimen < 720) {
                return 2.0F;
            } else if (dimen < 800) {
                return 2.25F;
            } else if (dimen < 960) {
                return 2.5F;
            } else if (dimen < 1080) {
                return 3.0F;
            } else if (dimen < 1152) {
                return 3.3F;
            } else if (dimen < 1280) {
                return 3.6F;
            } else if (dimen <= 1440) {
                return 4.4F;
            }
        } else {
            if (dimen <= 430) {
                return 0.75F;
            } else if (dimen <= 480) {
                return 1.0F;
            } else if (dimen <= 640) {
                return 1.25F;
            } else if (dimen < 960) {
                return 1.5F;
            } else if (dimen <= 1024) {
                return 2.0F;
            } else if (dimen <= 1280) {
                return 2.5F;
            } else if (dimen < 1600) {
                return 3.0F;
            } else if (dimen < 1920) {
                return 3.5F;
            } else if (dimen < 2000) {
                return 4.0F;
            } else if (dimen <= 2560) {
                return 5.0F;
            }
        }
        return 4.0F;
    }
}
