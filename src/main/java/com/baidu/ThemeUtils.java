/*
 * Static helpers for the skin guide. They parse one cloud theme record into a ThemeInfo, with
 * local file paths and image URLs sized for the screen density, and draw text and bitmaps centred
 * or wrapped inside a rect. They also report which acg skin and font files are present and keep a
 * guide-shown flag in preferences. The static guideShown field links loadGuideShownFlag and
 * saveGuideShownFlag: a save writes only after a load has read true, and it clears the field
 * again.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.theme.ThemeInfo;
import com.baidu.input_heisha.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class ThemeUtils {
    private static boolean guideShown;

    /**
     * Returns null only when the external theme or skin directory cannot be resolved. A "size"
     * value without 'K', or a "down" value that is missing or not numeric, throws an unchecked
     * exception instead.
     */
    public static ThemeInfo parseThemeInfo(JSONObject skinObject,String domain,String imagePre){
        String themePath,skinPath;
        try {
            themePath = PathManager.getInstance().getGlobalExternalPath("theme/");
            skinPath=  PathManager.getInstance().getGlobalExternalPath("skins/");
        } catch (StoragePermissionException e) {
            return null;
        }

        String themeExt= SkinResources.extArray[11];
        String skinExt=SkinResources.extArray[1];

        // "is_skin" equal to 0 (also the value when the key is missing) makes a theme of type 2
        // under theme/ with extension index 11; any other value makes a skin of type 4 under
        // skins/ with extension index 1.
        boolean isTheme = skinObject.optInt("is_skin") == 0;
        String token = skinObject.optString("token");
        ThemeInfo tmpTheme;
        if (isTheme) {
            tmpTheme = new ThemeInfo((byte)2);
            tmpTheme.path = themePath+token+themeExt;
        } else {
            tmpTheme = new ThemeInfo((byte)4);
            tmpTheme.path = skinPath+token+skinExt;
        }
        tmpTheme.previewPath = ThemeInfo.getPreviewPath(tmpTheme.path);
        tmpTheme.thumbPath = ThemeInfo.getThumbPath(tmpTheme.path);
        tmpTheme.fileFlag = ThemeInfo.getFileFlag(tmpTheme.path);
        tmpTheme.token = token;
        tmpTheme.name = skinObject.optString("name");
        tmpTheme.author = skinObject.optString("author");
        tmpTheme.downloadCount = Integer.valueOf(skinObject.optString("down"));
        tmpTheme.des = skinObject.optString("desc");
        String str = skinObject.optString("size");
        // The text before the last 'K' is scaled by 1000, so "12.5K" becomes 12500.
        tmpTheme.size = (int) (Float.parseFloat(str.substring(0,
                str.lastIndexOf('K'))) * 1000);
        tmpTheme.url = skinObject.optString("url");
        // The key suffix follows the density, so a density of 3.0 reads "imgt_300" and prefixes it
        // with domain and imgpre.
        tmpTheme.thumbUrl = domain + imagePre+skinObject.optString("imgt_"+getDensityImageSize());
        // The preview images form a comma-separated list; each entry gets the same domain and
        // imgpre prefix.
        String[] imgUrl = skinObject.optString("imgshd_"+getDensityImageSize()).split(",");
        tmpTheme.previewUrls = new ArrayList<>();
        tmpTheme.versionCode = skinObject.optString("version_code");
        for (String img : imgUrl) {
            tmpTheme.previewUrls.add(domain+imagePre+img);
        }

        String[] ability = skinObject.optString("abilities").split(",");
        // Flags are ORed together, so "Animation,Sound" gives 3; unknown names are ignored.
        for (String item : ability) {
            if (item.equals("Animation"))
                tmpTheme.abilities |= 1;
            else if (item.equals("Sound"))
                tmpTheme.abilities |= 2;
        }

        tmpTheme.isActivity = (skinObject.optInt("is_activity") == 1);

        try {
            // An empty or non-numeric "promote_type" gives 0.
            String isTypeStr = skinObject.optString("promote_type");
            if (!TextUtils.isEmpty(isTypeStr)) {
                tmpTheme.promoteType = Integer.parseInt(isTypeStr);
            }else{
                tmpTheme.promoteType = 0;
            }
        } catch (Exception exception) {
            tmpTheme.promoteType = 0;
        }

        tmpTheme.videoUrl = skinObject.optString("tj_video");
        tmpTheme.videoThumbUrl  = skinObject.optString("tj_video_thumb");
        return tmpTheme;
    }

    /**
     * Densities of 2.0 and above use 300, those of 1.0 and below use 100, and anything between,
     * such as 1.5, uses 150.
     */
    public static int getDensityImageSize(){
        int size;
        if (InputCoreManager.density >= 2.0F) {
            size = 300;
        }else if(InputCoreManager.density <= 1.0F){
            size = 100;
        }else{
            size = 150;
        }
        return size;

    }
    public static void drawCenteredText(Canvas canvas, String text, Rect rect,
                                        Paint paint) {
        Paint.FontMetricsInt fmInt = paint.getFontMetricsInt();
        // Centres the glyph box vertically, since fmInt.top is negative: for a rect from 0 to 100
        // with top -30 and bottom 10, ((100 - 10 - 30) / 2) + 30 gives a baseline at 60, so the
        // text spans 30 to 70.
        int baseLine = rect.top
                + ((rect.bottom - rect.top - fmInt.bottom + fmInt.top) / 2 - fmInt.top);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, rect.centerX(), baseLine, paint);
    }

    public static void drawLeftText(Canvas canvas, String text,
                                        Rect rect, Paint paint) {
        Paint.FontMetricsInt fmInt = paint.getFontMetricsInt();
        int baseLine = rect.top
                + ((rect.bottom - rect.top - fmInt.bottom + fmInt.top) / 2 - fmInt.top);
        // Centred on rect.left: UserModeGuideView places its description and size label by that.
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, rect.left, baseLine, paint);
    }

    public static void drawCenteredTextF(Canvas canvas, String text, RectF rect,
                                        Paint paint) {
        Paint.FontMetricsInt fmInt = paint.getFontMetricsInt();
        float baseLine = rect.top
                + ((rect.bottom - rect.top - fmInt.bottom + fmInt.top) / 2.0f - fmInt.top);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, rect.centerX(), baseLine, paint);
    }
    /**
     * Scales up or down to fit while keeping the aspect ratio. A null bitmap falls back to the
     * rect's own size and fills it.
     */
    public static void drawBitmapFitCenter(Canvas canvas, BitmapDrawable bd, Rect r) {
        if (bd == null || r == null) {
            return;
        }

        Bitmap bmp = bd.getBitmap();
        float dw = (bmp == null ? r.width() : bmp.getWidth());
        float dh = (bmp == null ? r.height() : bmp.getHeight());
        float vw = r.width();
        float vh = r.height();

        // When the bitmap is relatively wider than the rect, width fits and height follows: a
        // 200x100 bitmap in a 100x100 rect is drawn at 100x50, with dy = 25.
        float w = dw / dh > vw / vh ? vw : dw * vh / dh;
        float h = dw / dh > vw / vh ? dh * vw / dw : vh;
        int dx = r.left + (((int) (vw - w)) >> 1);
        int dy = r.top + (((int) (vh - h)) >> 1);

        bd.setBounds(new Rect(dx, dy, (int) (dx + w), (int) (dy + h)));
        bd.draw(canvas);
    }

    /**
     * Lays the bitmaps out left to right with dxStep pixels between them. One common scale is used
     * only to shrink, never to enlarge. The row is centred horizontally and each bitmap
     * vertically. Two 100x50 bitmaps with a step of 10 in a 105x50 rect give dw = 210; the bitmaps
     * share the 95 pixels left after the gap, a scale of 0.475.
     */
    public static void drawBitmapRow(Canvas canvas,
                                     ArrayList<BitmapDrawable> list, int dxStep, Rect r) {
        if (list == null || r == null) {
            return;
        }

        float vw = r.width();
        float vh = r.height();
        float dw=0,dh=0;
        for (BitmapDrawable ab : list) {
            Bitmap abmp = ab.getBitmap();
            dw+=abmp.getWidth()+dxStep;
            dh=Math.max(dh,abmp.getHeight());
        }
        // The loop adds a step after every bitmap, so the last one is taken off.
        dw = dw-dxStep;
        float gaps = dxStep*(list.size()-1);
        float scale=1.0F;
        if(dw>vw*1.0F || dh>vh*1.0F){
            // Only the bitmap widths are scaled; the gaps keep their pixel size.
            scale = Math.min(((vw-gaps)/(dw-gaps))*1.0F,(vh/dh)*1.0F);
            dw = (int)((dw-gaps)*scale+gaps);
        }

        int offset=0;
        for (BitmapDrawable bd : list) {
            int dww =  bd.getBitmap().getWidth();
            int dhh =  bd.getBitmap().getHeight();

            // Every bitmap starts at the centred left edge of the whole row plus the widths and
            // steps already placed.
            int dx = r.left +offset + (((int) (vw - dw)) >> 1);
            int dy = r.top + (((int) (vh - dhh*scale)) >> 1);

            // offset is truncated to whole pixels at each step.
            offset = (int) (offset + (dww*scale+dxStep));

            bd.setBounds(new Rect(dx, dy, (int) (dx + dww*scale), (int) (dy + dhh*scale)));
            bd.draw(canvas);

        }
    }

    public static String getSkinPackageFileName() {
        return getDefaultSkinToken()+".bds";
    }

    /**
     * An empty or null name returns the acg directory itself, ending in a slash.
     */
    public static String getAcgPath(String fileName) {
        return TextUtils.isEmpty(fileName) ?
                (InputCoreManager.getAppContext().getFilesDir().getAbsoluteFile()+File.separator+"acg/") :
                (InputCoreManager.getAppContext().getFilesDir().getAbsoluteFile()+File.separator+"acg/"+fileName);
    }

    public static void drawWrappedText(Canvas canvas, String sContent,
                                       Rect rect, Paint paint) {
        TextPaint mTextPaint = new TextPaint();
        if (paint != null) {
            mTextPaint.setColor(paint.getColor());
            mTextPaint.setTextSize(paint.getTextSize());
            mTextPaint.setAntiAlias(true);
        }

        // The line list is capped at the number of lines that fit in the rect's height.
        Vector list = splitTextIntoLines(mTextPaint, sContent, rect.height(),
                rect.width());// 获取分割后的文本行信息 比如 行数 行内容等
        // Rejoining puts an explicit newline after every split line, including the last, so the
        // StaticLayout keeps those breaks.
        sContent = joinLines(list);
        StaticLayout staticLayout = new StaticLayout(sContent, mTextPaint,
                rect.width(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);// 静态布局，里面有许多对Canvas的操作方法
        // 移动 起始绘制原点 把这个StaticText 画在画布上
        canvas.save();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // The vertical offset uses the count of split lines times the line height, so the block is
        // centred vertically in the rect.
        canvas.translate(rect.left + rect.width() / 2, rect.top + (rect.height() - list.size() * getLineHeight(mTextPaint)) / 2);
        staticLayout.draw(canvas);
        canvas.restore();
    }
    
    public static Vector splitTextIntoLines(TextPaint mPaint, String txt, float height, float width) {
        Vector lineList = new Vector();

        // A rect shorter than one line gives 0 rows; the loop then stops after the first character
        // that does not close a line, and the list is empty.
        int maxRow = (int) (height / getLineHeight(mPaint)); // 所能容纳的最大行数
        int length = txt.length();
        int currRowWidth = 0; // 当前行的宽度
        int currRowNum = 0; // 当前行数
        int startIndex = 0;

        for (int i = 0; i < length; i++) {
            char c = txt.charAt(i);
            float[] size = new float[1];
            String cc = String.valueOf(c);
            mPaint.getTextWidths(cc, size); // c所占的宽度
            if (c == '\n') {
                currRowNum++;
                // A newline ends the line without keeping the '\n' itself.
                lineList.addElement(txt.substring(startIndex, i));
                startIndex = i + 1;
                currRowWidth = 0;
            } else {
                currRowWidth += (int) Math.ceil(size[0]);
                // The character that overflows starts the next line: i is stepped back so it is
                // measured again from a width of 0.
                if (currRowWidth > width) {
                    currRowNum++;
                    lineList.addElement(txt.substring(startIndex, i));
                    startIndex = i;
                    i--;
                    currRowWidth = 0;
                } else {
                    // The last character closes the final line, so text without a trailing newline
                    // is not lost.
                    if (i == length - 1) {
                        currRowNum++;
                        lineList.addElement(txt.substring(startIndex, length));
                    }
                }
            }
            if (currRowNum == maxRow) {
                break;
            }
        }
        return lineList;
    }

    private static float getLineHeight(TextPaint mPaint) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // The full line height, from the font's top to its bottom.
        return fm.bottom - fm.top;
    }

    private static String joinLines(Vector lines) {
        StringBuffer buf = new StringBuffer();
        for (Iterator iterator = lines.iterator(); iterator.hasNext(); ) {
            Object line = iterator.next();
            buf.append(line.toString()+"\n");
        }
        return buf.toString();
    }

    /**
     * Looks for the font directly in the files directory, not in the acg/ subdirectory that
     * getAcgFileState lists.
     */
    public static boolean hasAcgFont() {
        return (new File(InputCoreManager.getAppContext().getFilesDir().getAbsoluteFile()+File.separator +getAcgFontFileName())).exists();
    }

    public static String getAcgFontFileName() {
        return "acgfont.ttf";
    }
    /**
     * Lists the acg/ directory. It returns 1 when the directory is missing or empty or both files
     * are absent, 2 when only the skin package is missing, 3 when only the font is missing, and -1
     * when both are present.
     */
    public static int getAcgFileState(){
        File file = new File(getAcgPath(""));
        if(!file.exists() || !file.isDirectory()){
            return 1;
        }
        String files[] = file.list();
        List list = Arrays.asList(files);
        if(list == null || list.isEmpty()){
            return 1;
        }

        if(!list.contains(getSkinPackageFileName()) && !list.contains(getAcgFontFileName())){
            return 1;
        }else if(!list.contains(getSkinPackageFileName())){
            return 2;
        }else if(!list.contains(getAcgFontFileName())){
            return 3;
        }else{
            return -1;
        }
    }

    public static boolean needsAcgDownload(){
        int status = getAcgFileState();
        // A download is needed whenever the skin package is missing, whether or not the font is
        // there.
        return status==1 || status==2;
    }

    /**
     * Returns null for an empty path or any read failure, and closes both streams in every case.
     */
    public static byte[] readFileBytes(String filePath) {
        if(TextUtils.isEmpty(filePath)){
            return null;
        }
        InputStream inStream = null;
        ByteArrayOutputStream outStream = null;
        try {
            inStream = new FileInputStream(filePath);
            outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int data = -1;
            while ((data = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, data);
            }
            return outStream.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            StreamUtils.closeQuietly(inStream);
            StreamUtils.closeQuietly(outStream);
        }
    }
    public static void showNetworkErrorToast(Context context){
        if(context==null)
            return ;
        ToastUtil.show(context, context.getResources().getString(R.string.usermode_guide_network_error_toast),
                Toast.LENGTH_SHORT);
    }
    public static boolean loadGuideShownFlag() {
        guideShown = PrefsHolder.guidePreferences.getBoolean(115, false);
        return guideShown;
    }

    public static void saveGuideShownFlag(boolean flag) {
        // Writes only when the last loadGuideShownFlag read true, and then clears the cached
        // value, so a second save without a new load does nothing.
        if (guideShown) {
            guideShown = false;
            PrefsHolder.Store guidePreferences = PrefsHolder.guidePreferences;
            guidePreferences.putBoolean(115, flag);
            guidePreferences.apply();
        }
    }

    /**
     * Only for mode 1 with trial disabled. When acg files must be downloaded and neither
     * isFullGuide nor guideShown is set, it returns 3 if the stored flag is true and 1 otherwise;
     * a full guide returns 2, and every other case returns 0.
     */
    public static int getGuideState(int mode,boolean guideShown,boolean isFullGuide){
        if((mode == 1)&&( !InputCoreManager.isTrialEnabled())){
            if(needsAcgDownload() && !isFullGuide && !guideShown){
                // This call also refreshes the cached flag that saveGuideShownFlag checks.
                if(ThemeUtils.loadGuideShownFlag()){
                    return 3;
                }else{
                    return 1;
                }
            }
            if(isFullGuide){
                return 2;
            }
        }
        return 0;
    }

    public static String getDefaultSkinToken() {
        return "aef13cdad73a5b480cb57076dd53a050";
    }
}
