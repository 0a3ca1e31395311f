package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

import com.baidu.util.CustomNinePatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The style of a custom (DIY) skin: the sections of its css.ini ([PANEL], [CAND], [LIST], [INPUT],
 * [KEY], [MORE], [BAR], [LINE], [ICON], [SWITCH] and the default colours, as ThemePackager writes
 * them) and the background picture back.png, read by load() from the custom skin folder (private
 * files, "custtb/"). Each section present sets its flag bit (CAND 1, BAR 2, BAR SCALE 4, ICON 8,
 * PANEL 16, LINE 64, INPUT 256, LIST 131072, KEY 1048576 and 2097152, MORE 16777216); colours absent stay
 * transparent. The drawing colours the keyboard asks for (normalColor, textHL, ...) are read from
 * those sections.
 */
public class StyleSet {

    public static final String DIR = "custtb/";

    private int flags;

    public float panelScale = -1;
    public int panelBackNm;
    public Rect panelInnerRect;
    public int candBackHl;
    public int candFontHl;
    public int candFontNm;
    public int candFirstFore;
    public int listBordNm;
    public int listBackHl;
    public int listFontHl;
    public int listFontNm;
    public int inputBordNm;
    public int inputBackNm;
    public int inputFontNm;
    public int keyBackNm;
    public int keyBackHl;
    public int keyFontNm;
    public int keyFontHl;
    public Rect keyInnerRect;
    public String keyBackName;
    public int moreBackNm;
    public int moreBackHl;
    public int moreFontNm;
    public int moreFontHl;
    public float barScale;
    public byte barType;
    public Rect barInnerRect;
    public int[] barPadding;
    public int lineFontNm;
    public int[] iconPos;
    public float iconAnchorYpte;
    public byte switchType = -1;
    public int defaultBackHl;
    public int defaultFontNm;
    public int defaultFontHl;

    /** 1 stretched picture, 3 tiled, 4 cropped, 9 nine-patch, 10 plain backgroundColor. */
    public int backgroundMode = 10;
    public int backgroundColor;
    public Bitmap backgroundBitmap;
    public byte[] backgroundChunk;
    /** 1 when the panel holds the keys' place above the candidates. */
    public int panelMode;
    /** 1 when the keys get the skin's own backdrop colours, 0 when they follow the style entry. */
    public int backdropMode;
    public int backdropColor;
    public NinePatch backdropPatch;

    public int keyColor;
    public int normalColor;
    public int pressedColor;
    public int pressedBackdropColor;
    public int textColor;
    public int pressedTextColor;
    public int dividerColor;
    public int selectedTextColor;
    public int selectedBackgroundColor;
    public int textNormalColor;
    public int textHighlightColor;
    public int textHighlightSecondColor;
    public int indexColor;
    public int textNM;
    public int textHL;
    public int backHL;
    public int firstTextNM;
    public int hintColor;
    public int highlightBgColor;
    /** The keyboard's line colour (LINE). */
    public int defaultColor;
    /** The floating candidate window: back and label colours (INPUT). */
    public int floatBackColor;
    public int floatLabelColor;
    /** The candidate labels and the hand-writing pen (CAND). */
    public int labelColor;
    public int penColor;
    /** The composing window: back, border and arrow colours (INPUT). */
    public int bgColor;
    public int borderColor;
    public int arrowColor;

    private ColorFilter normalFilter;
    private ColorFilter pressedFilter;

    public boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }

    /** Whether the style has the colours of that part (the flag of its section). */
    public boolean hasState(int flag) {
        return hasFlag(flag);
    }

    public boolean hasLevel(int flag) {
        return hasFlag(flag);
    }

    public boolean hasColorSet(int flag) {
        return hasFlag(flag);
    }

    /** Tints the keys' normal images with the key text colour. */
    public ColorFilter getNormalFilter() {
        if (normalFilter == null && keyFontNm != Color.TRANSPARENT) {
            normalFilter = new PorterDuffColorFilter(keyFontNm, PorterDuff.Mode.SRC_IN);
        }
        return normalFilter;
    }

    public ColorFilter getPressedFilter() {
        if (pressedFilter == null && keyFontHl != Color.TRANSPARENT) {
            pressedFilter = new PorterDuffColorFilter(keyFontHl, PorterDuff.Mode.SRC_IN);
        }
        return pressedFilter;
    }

    /** Reads the custom skin; from level 2 on its background picture too. */
    public void load(byte level) {
        clean();
        String dir = PathManager.getInstance().getPrivateFilesPath(DIR);
        parse(readText(new File(dir, "css.ini")));
        if (level >= 2) {
            File back = new File(dir, "back.png");
            if (back.isFile()) {
                backgroundBitmap = BitmapFactory.decodeFile(back.getPath());
            }
            // the keys' shape (KEY BACK_NAME), filled with the key colour as KeyMapSkin's nine-patches
            Bitmap key = keyBackName == null ? null : BitmapFactory.decodeFile(new File(dir, keyBackName).getPath());
            if (key != null) {
                backdropPatch = CustomNinePatch.createNpByTheme(key.extractAlpha(), false);
            }
        }
        backgroundColor = panelBackNm;
        if (backgroundBitmap != null) {
            backgroundChunk = backgroundBitmap.getNinePatchChunk();
            backgroundMode = backgroundChunk != null && NinePatch.isNinePatchChunk(backgroundChunk) ? 9 : 1;
        } else {
            backgroundMode = 10;
        }
        panelMode = hasFlag(16) ? 1 : 0;
        backdropMode = hasFlag(1048576) ? 1 : 0;
        backdropColor = keyBackNm;
        keyColor = keyFontNm;
        normalColor = keyBackNm;
        pressedColor = keyBackHl;
        pressedBackdropColor = keyBackHl;
        textColor = keyFontNm;
        pressedTextColor = keyFontHl;
        dividerColor = lineFontNm;
        selectedTextColor = candFontHl;
        selectedBackgroundColor = candBackHl;
        textNormalColor = candFontNm;
        textHighlightColor = candFontHl;
        textHighlightSecondColor = listFontHl;
        indexColor = candFirstFore;
        textNM = candFontNm;
        textHL = candFontHl;
        backHL = candBackHl;
        firstTextNM = candFirstFore;
        hintColor = inputFontNm;
        highlightBgColor = listBackHl;
        defaultColor = lineFontNm;
        floatBackColor = inputBackNm;
        floatLabelColor = inputFontNm;
        labelColor = candFontNm;
        penColor = candFontHl;
        bgColor = inputBackNm;
        borderColor = inputBordNm;
        arrowColor = inputFontNm;
    }

    /** Forgets the loaded style and frees its pictures. */
    public void clean() {
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }
        backgroundBitmap = null;
        backgroundChunk = null;
        backdropPatch = null;
        normalFilter = null;
        pressedFilter = null;
        flags = 0;
        panelScale = -1;
        switchType = -1;
        panelInnerRect = keyInnerRect = barInnerRect = null;
        barPadding = iconPos = null;
        keyBackName = null;
        panelBackNm = candBackHl = candFontHl = candFontNm = candFirstFore = 0;
        listBordNm = listBackHl = listFontHl = listFontNm = 0;
        inputBordNm = inputBackNm = inputFontNm = 0;
        keyBackNm = keyBackHl = keyFontNm = keyFontHl = 0;
        moreBackNm = moreBackHl = moreFontNm = moreFontHl = 0;
        lineFontNm = defaultBackHl = defaultFontNm = defaultFontHl = 0;
        barScale = 0;
        barType = 0;
        iconAnchorYpte = 0;
    }

    private static String readText(File file) {
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return new String(StreamUtils.readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    private void parse(String text) {
        if (text == null) {
            return;
        }
        String section = "";
        for (String raw : text.split("\r?\n")) {
            String line = raw.trim();
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).toUpperCase();
                flags |= sectionFlag(section);
                continue;
            }
            int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            set(section, line.substring(0, eq).trim().toUpperCase(), line.substring(eq + 1).trim());
        }
    }

    private static int sectionFlag(String section) {
        switch (section) {
            case "CAND":
                return 1;
            case "BAR":
                return 2;
            case "ICON":
                return 8;
            case "PANEL":
                return 16;
            case "LINE":
                return 64;
            case "INPUT":
                return 256;
            case "LIST":
                return 131072;
            case "KEY":
                // key backs and key fonts, the pair ThemePackager writes under [KEY]
                return 1048576 | 2097152;
            case "MORE":
                return 16777216;
            default:
                return 0;
        }
    }

    private void set(String section, String key, String value) {
        switch (section + "." + key) {
            case "PANEL.SCALE": panelScale = parseFloat(value); break;
            case "PANEL.BACK_NM": panelBackNm = color(value); break;
            case "PANEL.INNER_RECT": panelInnerRect = rect(value); break;
            case "CAND.BACK_HL": candBackHl = color(value); break;
            case "CAND.FONT_HL": candFontHl = color(value); break;
            case "CAND.FONT_NM": candFontNm = color(value); break;
            case "CAND.FIRST_FORE": candFirstFore = color(value); break;
            case "LIST.BORD_NM": listBordNm = color(value); break;
            case "LIST.BACK_HL": listBackHl = color(value); break;
            case "LIST.FONT_HL": listFontHl = color(value); break;
            case "LIST.FONT_NM": listFontNm = color(value); break;
            case "INPUT.BORD_NM": inputBordNm = color(value); break;
            case "INPUT.BACK_NM": inputBackNm = color(value); break;
            case "INPUT.FONT_NM": inputFontNm = color(value); break;
            case "KEY.BACK_NM": keyBackNm = color(value); break;
            case "KEY.BACK_HL": keyBackHl = color(value); break;
            case "KEY.FONT_NM": keyFontNm = color(value); break;
            case "KEY.FONT_HL": keyFontHl = color(value); break;
            case "KEY.INNER_RECT": keyInnerRect = rect(value); break;
            case "KEY.BACK_NAME": keyBackName = value; break;
            case "MORE.BACK_NM": moreBackNm = color(value); break;
            case "MORE.BACK_HL": moreBackHl = color(value); break;
            case "MORE.FONT_NM": moreFontNm = color(value); break;
            case "MORE.FONT_HL": moreFontHl = color(value); break;
            case "BAR.SCALE": barScale = parseFloat(value); flags |= 4; break;
            case "BAR.TYPE": barType = (byte) parseFloat(value); break;
            case "BAR.INNER_RECT": barInnerRect = rect(value); break;
            case "BAR.PADDING": barPadding = ints(value); break;
            case "LINE.FONT_NM": lineFontNm = color(value); break;
            case "ICON.POS": iconPos = ints(value); break;
            case "ICON.ANCHOR_YPTE": iconAnchorYpte = parseFloat(value); break;
            case "SWITCH.TYPE": switchType = (byte) parseFloat(value); break;
            default:
                // the default colours follow the last section (ThemePackager writes them last)
                if ("BACK_HL".equals(key)) {
                    defaultBackHl = color(value);
                } else if ("FONT_NM".equals(key)) {
                    defaultFontNm = color(value);
                } else if ("FONT_HL".equals(key)) {
                    defaultFontHl = color(value);
                }
                break;
        }
    }

    /** An ARGB colour written in hex without "#" (ThemePackager's form). */
    private static int color(String value) {
        try {
            return (int) Long.parseLong(value, 16);
        } catch (NumberFormatException e) {
            return Color.TRANSPARENT;
        }
    }

    private static float parseFloat(String value) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int[] ints(String value) {
        String[] parts = value.split(",");
        int[] out = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            out[i] = (int) parseFloat(parts[i].trim());
        }
        return out;
    }

    private static Rect rect(String value) {
        int[] v = ints(value);
        return v.length == 4 ? new Rect(v[0], v[1], v[2], v[3]) : null;
    }
}
