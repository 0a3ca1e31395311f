package com.baidu.input.theme;

import com.baidu.AdInfo;
import com.baidu.FileHelper;
import com.baidu.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A keyboard theme or skin: a zip package (Token.txt, an info.* file of key=value lines, demo.png
 * and the skin files) plus what the store or the user know of it. The kind code given at
 * construction is kept in type and themeType: 1 custom, 2 theme (.bdt), 3 built-in default,
 * 4 skin (.bds), 6 built-in ACG, 7 built-in dark. Beside the package the info, signature, preview
 * and thumbnail are kept as files at path + ".info", ".sig", ".preview" and ".thumb".
 */
public class ThemeInfo {

    /** How the skin draws its candidate bar. */
    public enum SkinType {
        SKIN_NORMAL,
        SKIN_HETERTYPE_CAND;

        /** The type of that ordinal; SKIN_NORMAL for an unknown one. */
        public static SkinType fromByte(byte value) {
            SkinType[] all = values();
            return value >= 0 && value < all.length ? all[value] : SKIN_NORMAL;
        }

        public static SkinType fromValue(byte value) {
            return fromByte(value);
        }
    }

    public enum ThemeType {
        THEME_NORMAL
    }

    private static final String TOKEN_ENTRY = "token.txt";
    private static final String INFO_PREFIX = "info.";
    private static final String SIGN_PREFIX = "sign";
    private static final String PREVIEW_ENTRY = "demo.png";
    private static final String THUMB_ENTRY = "thumb.png";

    public byte type;
    public byte themeType;
    public SkinType skinType = SkinType.SKIN_NORMAL;

    public String path;
    public String altPath;
    public String localPath;
    public String skinPath;
    public String skinDir;
    public String token;
    public String name;
    public String author;
    public String des;
    public String version;
    public String versionCode;
    public String previewPath;
    public String previewName;
    public String thumbPath;
    public String url;
    public String thumbUrl;
    public String imageUrl;
    public String previewUrl;
    public String videoUrl;
    public String videoThumb;
    public String videoThumbUrl;
    public ArrayList<String> previewUrls;
    public ArrayList<String> imageShdUrls;
    public AdInfo adInfo;
    public AdInfo preview;

    /** Download state: 0 not on the device, 1 downloaded, 2 damaged, 4 update available. */
    public byte status;
    /** 3 or 4 once the package is installed. */
    public int state;
    public int installState;
    public int loadState;
    public int downloadStatus;
    public int shareType;
    public byte applyMode;
    public int abilities;
    public int abilityFlags;
    public int itemType;
    public int promoteType;
    public int sourceType;
    public int size;
    public int sortOrder;
    public int order;
    public int downloadCount;
    public int fileFlag;
    public int fileCount;
    public int previewFlag;
    public int adId;
    public int adPos;
    public int adZone;
    public int adPosId;
    public boolean hasPrize;
    public boolean hasPrizeActivity;
    public boolean activity;
    public boolean isActivity;
    public boolean forceUpdate;

    public ThemeInfo(byte type) {
        this.type = type;
        this.themeType = type;
        // ThemeApplyTask's apply modes follow the kind codes (1 custom file, 2 .bdt, 3 default,
        // 4 .bds, 6 ACG, 7 dark).
        this.applyMode = type;
    }

    public String getThemeName() {
        return name != null && name.length() > 0 ? name : token;
    }

    /** Ability bits: 1 animation, 2 sound. */
    public boolean hasFeature(int feature) {
        return (abilities & feature) == feature;
    }

    public boolean isCustomSkin() {
        return type == 1;
    }

    public boolean isDefaultSkin() {
        return type == 3;
    }

    public boolean isClassicDefault() {
        return type == 3;
    }

    public boolean isClassicDark() {
        return type == 7;
    }

    public boolean isAcgDefault() {
        return type == 6;
    }

    public boolean isAcgSkin() {
        return type == 6;
    }

    public boolean isAcgTheme() {
        return type == 6 || skinType == SkinType.SKIN_HETERTYPE_CAND;
    }

    /** Whether the non-Chinese keyboards can use it: skins with their own candidate bar can't. */
    public boolean isIntlCompatible() {
        return skinType != SkinType.SKIN_HETERTYPE_CAND;
    }

    /**
     * Reads the package at packagePath into this info. A missing or damaged package leaves path
     * null and loadState 0; a good one sets loadState, installState and state to 3. The preview and
     * thumbnail files are (re)extracted when absent or when refresh is set.
     */
    public void load(String packagePath, boolean refresh) {
        loadState = 0;
        if (packagePath == null || checkFile(packagePath) == 0) {
            path = null;
            fileFlag = getFileFlag(packagePath);
            return;
        }
        path = packagePath;
        String fileName = new File(packagePath).getName();
        int dot = fileName.lastIndexOf('.');
        token = readToken(packagePath, dot > 0 ? fileName.substring(0, dot) : fileName);
        String[] info = readInfoLines(packagePath, 0);
        for (String line : readInfoPairs(packagePath)) {
            int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = line.substring(0, eq).trim().toLowerCase(Locale.US);
            String value = line.substring(eq + 1).trim();
            if ("name".equals(key)) {
                name = value;
            } else if ("versioncode".equals(key)) {
                version = value;
                versionCode = value;
            }
        }
        if (name == null && info != null && info.length > 0) {
            name = info[0];
        }
        previewPath = getPreviewPath(packagePath);
        thumbPath = getThumbPath(packagePath);
        if (refresh || !new File(previewPath).exists()) {
            extractEntry(packagePath, PREVIEW_ENTRY, previewPath);
        }
        if (refresh || !new File(thumbPath).exists()) {
            if (!extractEntry(packagePath, THUMB_ENTRY, thumbPath)) {
                extractEntry(packagePath, PREVIEW_ENTRY, thumbPath);
            }
        }
        fileFlag = 0;
        fileCount = readFileCount(packagePath);
        previewFlag = readPreviewFlag(packagePath);
        status = 1;
        loadState = 3;
        installState = 3;
        state = 3;
    }

    /** Reads the package at packagePath again (see load). */
    public void reload(String packagePath, boolean refresh) {
        load(packagePath, refresh);
    }

    /** Points the info at a new package path, reading the package again when reload is set. */
    public void updatePath(String newPath, boolean reload) {
        if (reload) {
            load(newPath, true);
        }
        path = newPath;
    }

    // ---- package files ----

    public static String getInfoPath(String packagePath) {
        return packagePath + ".info";
    }

    public static String getSignaturePath(String packagePath) {
        return packagePath + ".sig";
    }

    public static String getPreviewPath(String packagePath) {
        return packagePath + ".preview";
    }

    public static String getThumbPath(String packagePath) {
        return packagePath + ".thumb";
    }

    /** 1 when the package is valid (a zip holding entries), 0 otherwise. */
    public static int checkFile(String packagePath) {
        return readFileCount(packagePath) > 0 ? 1 : 0;
    }

    /** 0 for a usable package, 1 when it is missing, 2 when it is damaged. */
    public static int getFileFlag(String packagePath) {
        if (packagePath == null || !new File(packagePath).isFile()) {
            return 1;
        }
        return checkFile(packagePath) == 0 ? 2 : 0;
    }

    /** Download state of the package file: 0 missing, 1 present and readable, 2 damaged. */
    public static byte readState(String packagePath) {
        int flag = getFileFlag(packagePath);
        return (byte) (flag == 1 ? 0 : flag == 2 ? 2 : 1);
    }

    /** The state readState gives, as used for the share and download marks. */
    public static int parsePath(String packagePath) {
        return readState(packagePath);
    }

    public static int resolveType(String packagePath) {
        return readState(packagePath);
    }

    public static int resolvePath(String packagePath) {
        return readState(packagePath);
    }

    /** Number of entries in the package; 0 when it is missing or not a zip. */
    public static int readFileCount(String packagePath) {
        if (packagePath == null || !new File(packagePath).isFile()) {
            return 0;
        }
        ZipInputStream zip = null;
        int count = 0;
        try {
            zip = new ZipInputStream(new FileInputStream(packagePath));
            while (zip.getNextEntry() != null) {
                count++;
            }
        } catch (IOException e) {
            return 0;
        } finally {
            StreamUtils.closeQuietly(zip);
        }
        return count;
    }

    /** 1 when the package holds a preview image, else 0. */
    public static int readPreviewFlag(String packagePath) {
        return readEntry(packagePath, PREVIEW_ENTRY) != null ? 1 : 0;
    }

    /** The token in the package, or fallback when it has none. */
    public static String readToken(String packagePath, String fallback) {
        byte[] data = readEntry(packagePath, TOKEN_ENTRY);
        if (data == null) {
            return fallback;
        }
        String token = new String(data).trim();
        return token.length() > 0 ? token : fallback;
    }

    /** The values of the info file's key=value lines in order, at most limit of them (0: all). */
    public static String[] readInfoLines(String packagePath, int limit) {
        byte[] data = readInfo(packagePath);
        if (data == null) {
            return null;
        }
        String[] fields = new String[countLines(data)];
        FileHelper.parseInfoFields(data, fields);
        int n = 0;
        while (n < fields.length && fields[n] != null) {
            n++;
        }
        if (limit > 0 && limit < n) {
            n = limit;
        }
        String[] result = new String[n];
        System.arraycopy(fields, 0, result, 0, n);
        return result;
    }

    /** Copies the package's info file to target. */
    public static boolean extractInfo(String packagePath, String target) {
        return writeFile(readInfo(packagePath), target);
    }

    /** Copies the package's signature file to target. */
    public static boolean extractSignature(String packagePath, String target) {
        return writeFile(readEntryByPrefix(packagePath, SIGN_PREFIX), target);
    }

    private static String[] readInfoPairs(String packagePath) {
        byte[] data = readInfo(packagePath);
        if (data == null) {
            return new String[0];
        }
        String text = data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE
                ? new String(data, 2, data.length - 2, java.nio.charset.StandardCharsets.UTF_16LE)
                : new String(data, java.nio.charset.StandardCharsets.UTF_8);
        return text.split("\r?\n");
    }

    private static int countLines(byte[] data) {
        int n = 1;
        for (byte b : data) {
            if (b == '\n') {
                n++;
            }
        }
        return n;
    }

    private static byte[] readInfo(String packagePath) {
        return readEntryByPrefix(packagePath, INFO_PREFIX);
    }

    private static byte[] readEntry(String packagePath, String lowerName) {
        return findEntry(packagePath, lowerName, false);
    }

    private static byte[] readEntryByPrefix(String packagePath, String lowerPrefix) {
        return findEntry(packagePath, lowerPrefix, true);
    }

    /** Data of the first root entry whose lower-case name equals (or starts with) key. */
    private static byte[] findEntry(String packagePath, String key, boolean prefix) {
        if (packagePath == null || !new File(packagePath).isFile()) {
            return null;
        }
        ZipInputStream zip = null;
        try {
            zip = new ZipInputStream(new FileInputStream(packagePath));
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String entryName = entry.getName().toLowerCase(Locale.US);
                if (entry.isDirectory() || entryName.indexOf('/') >= 0) {
                    continue;
                }
                if (prefix ? entryName.startsWith(key) : entryName.equals(key)) {
                    return StreamUtils.readAll(zip);
                }
            }
        } catch (IOException e) {
            return null;
        } finally {
            StreamUtils.closeQuietly(zip);
        }
        return null;
    }

    private static boolean extractEntry(String packagePath, String lowerName, String target) {
        return writeFile(readEntry(packagePath, lowerName), target);
    }

    private static boolean writeFile(byte[] data, String target) {
        if (data == null || target == null) {
            return false;
        }
        try {
            StreamUtils.write(data, 0, data.length, new FileOutputStream(target));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
