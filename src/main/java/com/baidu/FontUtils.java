/*
 * Loads and applies the keyboard's typefaces and records the choice in prefs: key 220 holds the
 * font token, 221 its display name and 222 the font offsets string. A font comes either from the
 * bundled ACG file copied into private storage or, by token, from a .ttf under the external .font/
 * directory. When that .ttf is missing, the first entry of the .zip with the same name is unzipped
 * to create it. If the typeface cannot be created, the prefs revert to the system font. A static
 * cachedTypeface holds keymap.ttf from the assets and is cleared whenever a new font is loaded.
 */
package com.baidu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;

import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input_heisha.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class FontUtils {
    /**
     * Filled lazily from assets by getKeymapTypeface and useDefaultTypeface, and set to null by
     * both font loaders so that the next call reloads it.
     */
    private static Typeface cachedTypeface;

    public static void showDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.show();
            FontManager.getInstance().applyToDialog(dialog, "typefacename");
        }
    }

    /**
     * Only the first zip entry is written, whatever its name, to fontZipPath + token + ".ttf".
     * Nothing is written when that target does not resolve inside fontZipPath, and every exception
     * is swallowed.
     */
    public static void extractFontZip(InputStream is, String fontZipPath, String token) {
        ZipInputStream zip = null;
        FileOutputStream out = null;
        byte[] buffer = null;
        try {
            zip = new ZipInputStream(is);
            buffer = new byte[1024];
            if (!isInsideDir(new File(fontZipPath), new File(fontZipPath + token + ".ttf"))) {
                return;
            }
            if (zip.getNextEntry() != null) {
            	out = BaseFileUtils.openOutputStream(fontZipPath + token + ".ttf", false);
                if (out != null) {
                    int count;
                    while ((count = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                }
                zip.closeEntry();
            }
            out.close();
            zip.close();
        } catch (Exception e) {

        } finally {
            StreamUtils.closeQuietly(out);
            StreamUtils.closeQuietly(zip);
        }
    }

    public static Typeface getKeymapTypeface(Context context) {
        if (cachedTypeface == null) {
            cachedTypeface = Typeface.createFromAsset(context.getAssets(), "keymap.ttf");
        }
        return cachedTypeface;
    }

    /**
     * Still fills the keymap cache, but installs and returns the platform default typeface and
     * records the system font in prefs.
     */
    public static Typeface useDefaultTypeface(Context context) {
        if (cachedTypeface == null) {
            cachedTypeface = Typeface.createFromAsset(context.getAssets(), "keymap.ttf");
        }
        FontManager.getInstance().setTypeface(Typeface.DEFAULT);
        applySystemFont(context);
        return Typeface.DEFAULT;
    }

    public static Typeface loadAcgFontFile(Context context) {
        String dataPath = PathManager.getInstance().getPrivateFilesDir();
        File fontAcgFile = new File(dataPath + "acgfont.ttf");
        Typeface tf = null;
        cachedTypeface = null;
        // The ACG font is copied into private storage only when it is missing, so later calls
        // reuse the copy already there.
        if (!fontAcgFile.exists()) {
            try {
                BaseFileUtils.copyFile(new File(ThemeUtils.getAcgPath(ThemeUtils.getAcgFontFileName())),
                        fontAcgFile);
            } catch (IOException e) {
                AppLog.logException(e);
            }
        }
        try {
            tf = Typeface.createFromFile(fontAcgFile);
        } catch (Exception e) {
            BaseFileUtils.delete(fontAcgFile);
            BaseFileUtils.delete(new File(ThemeUtils.getAcgPath(ThemeUtils.getAcgFontFileName())));
        }
        if (tf != null) {
            PrefsHolder.prefs.putString(220, "acgfont").apply();
            PrefsHolder.prefs.putString(221,
                    context.getString(R.string.acgfont_default_name)).apply();
        } else {
            applySystemFont(context);
        }

        // Set even when tf is null, in which case the prefs have already been switched to the
        // system font.
        FontManager.getInstance().setTypeface(tf);
        return tf;
    }

    public static Typeface loadFontByToken(Context context, String fontToken, String fontName) {
        Typeface tf = null;
        String path = null;
        try {
            path = PathManager.getInstance().getGlobalExternalPath(".font/");
        } catch (StoragePermissionException spe) {
            return null;
        }

        File file = new File(path + fontToken + ".ttf");
        File baseDir = new File(path);
        // The token is joined into file paths, so the method refuses any token whose .ttf or .zip
        // path would resolve outside the .font/ directory.
        if (!isInsideDir(baseDir, file) || !isInsideDir(baseDir, new File(path + fontToken + ".zip"))) {
            return null;
        }
        cachedTypeface = null;
        if (!file.exists()) {
            File zipFile = new File(path + fontToken + ".zip");
            try {
                extractFontZip(new FileInputStream(zipFile), path, fontToken);
            } catch (FileNotFoundException e) {
                return null;
            }
        }

        try {
            tf = Typeface.createFromFile(file);
        } catch (Exception e) {
        }

        if (tf != null) {
            PrefsHolder.prefs.putString(220, fontToken).apply();
            PrefsHolder.prefs.putString(221, fontName).apply();
        } else {
            applySystemFont(context);
        }
        FontManager.getInstance().setTypeface(tf);
        return tf;
    }

    /**
     * While the layout is busy, Tibetan subtypes get the keymap typeface and others the default.
     * Otherwise the stored token picks the keymap typeface for the system token and FontManager's
     * system typeface for any other token.
     */
    public static Typeface getCurrentTypeface() {
        Typeface tf = null;
        if (InputCoreManager.isLayoutBusy()) {
            if (DictionaryUtils.isTibetan(
                    ComponentRegistry.getInstance().getCurrentSubtype())) {
                tf = getKeymapTypeface(InputCoreManager.imeService);
            } else {
                tf = Typeface.DEFAULT;
            }
        } else {
            String fontName = PrefsHolder.prefs.getString(
                    220, "systemfontoken");
            if (fontName != null && fontName.equals("systemfontoken")) {
                tf = getKeymapTypeface(InputCoreManager.imeService);
            } else {
                tf = FontManager.getInstance().getSystemTypeface();
            }
        }
        return tf;
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. The base
     * always gets a trailing separator: with base "/x/.font", the file "/x/.font/a.ttf" passes but
     * "/x/.fontz/a.ttf" fails.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Switches both prefs to the system font without changing the FontManager typeface.
     */
    private static void applySystemFont(Context context) {
        PrefsHolder.prefs.putString(220,
                "systemfontoken").apply();
        PrefsHolder.prefs.putString(221,
                context.getString(R.string.system_font_name)).apply();
    }

    /**
     * With the "acgfont" token, ACG offsets are applied only when the bundled default offsets
     * string is invalid. The system token applies system offsets, and every other token applies
     * ACG offsets. Whatever FontManager then reports is stored under key 222.
     */
    public static void syncFontOffsets() {
        String fontToken = PrefsHolder.prefs.getString(
                220, "systemfontoken");
        if (fontToken.equals("acgfont")) {
            if (!FontManager.isValidOffsets(InputCoreManager.getApplication().getString(R.string.acgfont_default_offsets))) {
                FontManager.applyAcgFontOffsets();
            }
        } else if (fontToken.equals("systemfontoken")) {
            FontManager.applySystemOffsets();
        } else {
            FontManager.applyAcgFontOffsets();
        }
        String offsets = FontManager.readOffsets();
        PrefsHolder.prefs.putString(222, offsets).apply();
    }

    /**
     * A missing key reads as an empty string, which is checked in the same way as any stored
     * value; an invalid result triggers a full resync.
     */
    public static void checkFontOffsets() {
        if (!FontManager.isValidOffsets(PrefsHolder.prefs.getString(222, ""))) {
            syncFontOffsets();
        }
    }
}
