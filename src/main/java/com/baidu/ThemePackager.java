/*
 * Writes the files of a custom theme into one directory and zips them: three fixed-name images
 * plus one caller-named image, a token file, Info.txt and a css.ini of colours and layout values
 * from a StyleSet. Each save method stores the File it targets in a field, and packTheme archives
 * only when all seven fields are set, so every save must run first. setThemeDir must come before
 * any save, since a null directory turns into the text "null" at the start of each path. The image
 * saves clear their field on a failed write, while token, info and css keep theirs whatever the
 * write does. The ThemeInfo passed in is updated along the way: token in saveToken, name in
 * saveInfo, path in packTheme.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.baidu.input.common.utils.ZipLoader;
import com.baidu.input.theme.ThemeInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class ThemePackager {

    private StyleSet style;
    /**
     * The caller's object, updated in place with the token, name and path.
     */
    private ThemeInfo themeInfo;
    private File imageFile;
    private File demoFile;
    private File backFile;
    private File tokenFile;
    private File infoFile;
    private File cssFile;
    private File barFile;
    /**
     * Read on every save, so changing it between saves spreads the files over several directories.
     */
    private String themeDir;

    public ThemePackager(StyleSet style, ThemeInfo themeInfo) {
        this.style = style;
        this.themeInfo = themeInfo;
    }

    public void setThemeDir(String themeDir) {
        this.themeDir = themeDir;
    }

    /**
     * name is relative to themeDir. Each call replaces imageFile, so only the latest image is
     * packed, and a failed latest write blocks packing even after an earlier success.
     */
    public void saveBitmap(Bitmap bmp, String name) {
        if (bmp == null || name == null) {
            return;
        }

        // The field is set before writing and cleared again when the write fails, so packTheme
        // does not list this path then.
        imageFile = new File(themeDir + File.separator + name);
        if (!writePng(bmp, imageFile)) {
            imageFile = null;
        }
    }

    /**
     * Always writes "bar.png", so a later call replaces the earlier image. A failed write clears
     * barFile, which blocks packing.
     */
    public void saveBarImage(Bitmap bmp) {
        if (bmp == null) {
            return;
        }
        barFile = new File(themeDir + File.separator + "bar.png");
        if (!writePng(bmp, barFile)) {
            barFile = null;
        }
    }

    /**
     * Same contract as saveBarImage, with "demo.png" and demoFile.
     */
    public void saveDemoImage(Bitmap bmp) {
        if (bmp == null) {
            return;
        }
        demoFile = new File(themeDir + File.separator + "demo.png");
        if (!writePng(bmp, demoFile)) {
            demoFile = null;
        }
    }

    /**
     * Same contract as saveBarImage, with "back.png" and backFile.
     */
    public void saveBackImage(Bitmap bmp) {
        if (bmp == null) {
            return;
        }
        backFile = new File(themeDir + File.separator + "back.png");
        if (!writePng(bmp, backFile)) {
            backFile = null;
        }
    }

    /**
     * Writes bmp as a PNG to file. False when compress reports failure or opening, writing or
     * flushing throws an IOException; an error on close is ignored.
     */
    private static boolean writePng(Bitmap bmp, File file) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // The quality of 100 is ignored for PNG, which is lossless; compress's result is held
            // so flush still runs before it is returned.
            boolean written = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            return written;
        } catch (IOException e) {
            return false;
        } finally {
            // Runs after either return, so the stream is closed whether the write succeeded or
            // not.
            StreamUtils.close(fos);
        }
    }

    /**
     * The file is created even for a null token, so tokenFile is always set and never blocks
     * packing. An IOException is dropped and themeInfo.token is still set; getBytes uses the
     * platform default charset.
     */
    public void saveToken(String token) {
        tokenFile = new File(themeDir + File.separator + "Token.txt");
        FileOutputStream fos = null;
        try  {
            if (!tokenFile.exists()) {
                BaseFileUtils.createNewFile(tokenFile);
            }

            // without a token the theme info keeps its current token
            if (token == null) {
                return;
            }
            fos = new FileOutputStream(tokenFile);
            fos.write(token.getBytes());
            fos.flush();
        }  catch (IOException e) {
        } finally {
            StreamUtils.close(fos);
        }
        themeInfo.token = token;
    }

    /**
     * Writes CRLF-separated key=value lines in UTF-8, and trim drops the last CRLF: name "Blue"
     * with versionCode 3 gives Name=Blue, MiniImeCode=102, ThemeType=1, VersionCode=3. A null name
     * is written as "Name=null". An IOException is ignored, infoFile stays set and the name is
     * still stored.
     */
    public void saveInfo(String name) {
        infoFile = new File(themeDir + File.separator + "Info.txt");
        StringBuilder sb = new StringBuilder();
        sb.append("Name=" + name + "\r\n");
        sb.append("MiniImeCode=102" + "\r\n");
        sb.append("ThemeType=1" + "\r\n");
        if (themeInfo != null) {
            sb.append("VersionCode=" + themeInfo.versionCode + "\r\n");
        }
        BufferedWriter bw = null;

        try {
            if (!infoFile.exists()) {
                BaseFileUtils.createNewFile(infoFile);
            }
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(infoFile),
                    "UTF-8"));
            bw.write(sb.toString().trim());
            bw.flush();
        } catch (IOException ignored) {
        } finally {
            StreamUtils.close(bw);
        }
        themeInfo.name = name;
    }

    /**
     * Builds an INI text. A section header is written only when its hasFlag bit(s) are set ([SWITCH]
     * and [DEFAULT]: when one of their values is set). Inside a section, a color equal to
     * Color.TRANSPARENT (0) is skipped, so a fully transparent color can never be written. Colors
     * are written by Integer.toHexString as lowercase ARGB with no "#" and no leading zeros:
     * 0xFF478CFF gives "ff478cff" and 0x00FF0000 gives "ff0000".
     */
    public void saveCss(StyleSet style) {
        if (style == null) {
            return;
        }

        // Set once style is non-null, before any text is built; a null style leaves an earlier
        // cssFile as it was.
        cssFile = new File(themeDir + File.separator + "css.ini");

        // Sections always come in this fixed order, each entry as KEY=value plus CRLF; keys such
        // as BACK_HL repeat across sections and are told apart only by the section above them.
        StringBuilder sb = new StringBuilder();
        // panel attributes
        if (style.hasFlag(16) || style.hasFlag(32)) {
            sb.append("[PANEL]\r\n");
            if (style.panelScale >= 0) {
                // The cast drops any fraction, and 0 is still written because only negative values
                // are skipped.
                sb.append("SCALE=").append((int) style.panelScale).append("\r\n");
            }
            if (style.panelBackNm != Color.TRANSPARENT) {
                sb.append("BACK_NM=").append(Integer.toHexString(style.panelBackNm)).append("\r\n");
            }
            if (style.panelInnerRect != null) {
                // A Rect is written as left,top,right,bottom: Rect(4, 6, 12, 8) gives
                // "INNER_RECT=4,6,12,8".
                sb.append("INNER_RECT=").append(style.panelInnerRect.left).append(",");
                sb.append(style.panelInnerRect.top).append(",");
                sb.append(style.panelInnerRect.right).append(",");
                sb.append(style.panelInnerRect.bottom).append("\r\n");
            }
        }

        // cand attributes
        if (style.hasFlag(1)) {
            sb.append("[CAND]\r\n");
            if (style.candBackHl != Color.TRANSPARENT) {
                sb.append("BACK_HL=").append(Integer.toHexString(style.candBackHl)).append("\r\n");
            }
            if (style.candFontHl != Color.TRANSPARENT) {
                sb.append("FONT_HL=").append(Integer.toHexString(style.candFontHl)).append("\r\n");
            }
            if (style.candFontNm != Color.TRANSPARENT) {
                sb.append("FONT_NM=").append(Integer.toHexString(style.candFontNm)).append("\r\n");
            }
            if (style.candFirstFore != Color.TRANSPARENT) {
                sb.append("FIRST_FORE=").append(Integer.toHexString(style.candFirstFore)).append(
                        "\r\n");
            }
        }

        // list attributes
        if (style.hasFlag(131072)) {
            sb.append("[LIST]\r\n");
            if (style.listBordNm != Color.TRANSPARENT) {
                sb.append("BORD_NM=").append(Integer.toHexString(style.listBordNm)).append("\r\n");
            }
            if (style.listBackHl != Color.TRANSPARENT) {
                sb.append("BACK_HL=").append(Integer.toHexString(style.listBackHl)).append("\r\n");
            }
            if (style.listFontHl != Color.TRANSPARENT) {
                sb.append("FONT_HL=").append(Integer.toHexString(style.listFontHl)).append("\r\n");
            }
            if (style.listFontNm != Color.TRANSPARENT) {
                sb.append("FONT_NM=").append(Integer.toHexString(style.listFontNm)).append("\r\n");
            }
        }

        // input edit attributes
        if (style.hasFlag(256)) {
            sb.append("[INPUT]\r\n");
            if (style.inputBordNm != Color.TRANSPARENT) {
                sb.append("BORD_NM=").append(
                        Integer.toHexString(style.inputBordNm)).append("\r\n");
            }
            if (style.inputBackNm != Color.TRANSPARENT) {
                sb.append("BACK_NM=").append(
                        Integer.toHexString(style.inputBackNm)).append("\r\n");
            }
            if (style.inputFontNm != Color.TRANSPARENT) {
                sb.append("FONT_NM=").append(
                        Integer.toHexString(style.inputFontNm)).append("\r\n");
            }

        }

        // key attributes
        if (style.hasFlag(1048576)
                || style.hasFlag(2097152)) {
            sb.append("[KEY]\r\n");
            if (style.keyBackNm != Color.TRANSPARENT) {
                sb.append("BACK_NM=").append(Integer.toHexString(style.keyBackNm)).append("\r\n");
            }
            if (style.keyBackHl != Color.TRANSPARENT) {
                sb.append("BACK_HL=").append(Integer.toHexString(style.keyBackHl)).append("\r\n");
            }
            if (style.keyFontNm != Color.TRANSPARENT) {
                sb.append("FONT_NM=").append(Integer.toHexString(style.keyFontNm)).append("\r\n");
            }
            if (style.keyFontHl != Color.TRANSPARENT) {
                sb.append("FONT_HL=").append(Integer.toHexString(style.keyFontHl)).append("\r\n");
            }
            if (style.keyInnerRect != null) {
                sb.append("INNER_RECT=").append(style.keyInnerRect.left).append(",");
                sb.append(style.keyInnerRect.top).append(",");
                sb.append(style.keyInnerRect.right).append(",");
                sb.append(style.keyInnerRect.bottom).append("\r\n");
            }
            if (style.keyBackName != null) {
                sb.append("BACK_NAME=").append(style.keyBackName).append("\r\n");
            }
        }

        // more attributes
        if (style.hasFlag(16777216)
                || style.hasFlag(33554432)) {
            sb.append("[MORE]\r\n");
            if (style.moreBackNm != Color.TRANSPARENT) {
                sb.append("BACK_NM=").append(Integer.toHexString(style.moreBackNm)).append("\r\n");
            }
            if (style.moreBackHl != Color.TRANSPARENT) {
                sb.append("BACK_HL=").append(Integer.toHexString(style.moreBackHl)).append("\r\n");
            }
            if (style.moreFontNm != Color.TRANSPARENT) {
                sb.append("FONT_NM=").append(Integer.toHexString(style.moreFontNm)).append("\r\n");
            }
            if (style.moreFontHl != Color.TRANSPARENT) {
                sb.append("FONT_HL=").append(Integer.toHexString(style.moreFontHl)).append("\r\n");
            }
        }

        // bar
        if (style.hasFlag(2)) {
            sb.append("[BAR]\r\n");
            if (style.hasFlag(4)) {
                // SCALE depends on flag 4, not on the value of barScale, which is appended without
                // a cast in its own string form.
                sb.append("SCALE=").append(style.barScale).append("\r\n");
            }
            // A barType of 0 is left out.
            if (style.barType != 0) {
                sb.append("TYPE=").append((int) style.barType).append("\r\n");
            }
            if (style.barInnerRect != null) {
                sb.append("INNER_RECT=").append(style.barInnerRect.left).append(",");
                sb.append(style.barInnerRect.top).append(",");
                sb.append(style.barInnerRect.right).append(",");
                sb.append(style.barInnerRect.bottom).append("\r\n");
            }
            if (style.barPadding != null) {
                sb.append("PADDING=");
                // Elements are joined by commas with none trailing: {2, 4, 6} gives
                // "PADDING=2,4,6".
                for (int i = 0; i < style.barPadding.length - 1; ++i) {
                    sb.append(style.barPadding[i]).append(",");
                }
                sb.append(style.barPadding[style.barPadding.length - 1]).append("\r\n");
            }
        }

        // line
        if (style.hasFlag(64)) {
            sb.append("[LINE]\r\n");
            if (style.lineFontNm != Color.TRANSPARENT) {
                sb.append("FONT_NM=").append(
                        Integer.toHexString(style.lineFontNm)).append("\r\n");
            }
        }

        // icon position
        if (style.hasFlag(8)) {
            sb.append("[ICON]\r\n");
            if (style.iconPos != null) {
                // Only the first two elements of iconPos are written.
                sb.append("POS=").append(style.iconPos[0]).append(",");
                sb.append(style.iconPos[1]).append("\r\n");
            }
            // Only positive values are written, truncated to an int.
            if (style.iconAnchorYpte > 0) {
                sb.append("ANCHOR_YPTE=").append((int) style.iconAnchorYpte).append("\r\n");

            }
        }

        // switch
        if (style.switchType >= 0) {
            sb.append("[SWITCH]\r\n");
            // TYPE is the only entry in this section, written whenever the section is.
            sb.append("TYPE=").append((int) style.switchType).append("\r\n");
        }

        // The three default colours get a section of their own, so no section above takes them.
        if (style.defaultBackHl != Color.TRANSPARENT || style.defaultFontNm != Color.TRANSPARENT
                || style.defaultFontHl != Color.TRANSPARENT) {
            sb.append("[DEFAULT]\r\n");
        }
        // These three checks stand alone, yet each line still lands under the [DEFAULT] header,
        // because that header's condition is true whenever any of them is written.
        if (style.defaultBackHl != Color.TRANSPARENT) {
            sb.append("BACK_HL=").append(Integer.toHexString(style.defaultBackHl)).append("\r\n");
        }

        if (style.defaultFontNm != Color.TRANSPARENT) {
            sb.append("FONT_NM=").append(Integer.toHexString(style.defaultFontNm)).append("\r\n");
        }

        if (style.defaultFontHl != Color.TRANSPARENT) {
            sb.append("FONT_HL=").append(Integer.toHexString(style.defaultFontHl)).append("\r\n");
        }

        BufferedWriter bw = null;
        try {
            if (!cssFile.exists()) {
                BaseFileUtils.createNewFile(cssFile);
            }
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cssFile),
                    "UTF-8"));
            // trim removes the final CRLF; with no section at all an empty css.ini is still
            // written and cssFile stays set, so packing is not blocked.
            bw.write(sb.toString().trim());
            bw.flush();

        } catch (IOException ignored) {
        } finally {
            StreamUtils.close(bw);
        }
    }

    /**
     * Zips only when every save method has set its file in this instance. If one is missing, no
     * archive is written, but themeInfo.path is still set to zipFile.
     */
    public void packTheme(File zipFile) {
        if (imageFile != null && demoFile != null && backFile != null && tokenFile != null
                && infoFile != null && cssFile != null && barFile != null) {
            ZipLoader.compress(zipFile, imageFile.getPath(), demoFile.getPath(),
                    backFile.getPath(), tokenFile.getPath(), infoFile.getPath(),
                    cssFile.getPath(), barFile.getPath());
        }
        themeInfo.path = zipFile.getPath();
    }
}
