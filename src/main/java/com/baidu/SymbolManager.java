/*
 * Loads symbol packages for a symbol panel and keeps them in memory. Packages are JSON read from
 * bundled assets, private app files or plain paths, and parseSymPkg turns them into SymPkgInfo
 * objects. A lazily created singleton caches three bundled packages: getPkgSize loads one on
 * demand, and only then can fillStrings copy its item texts out. A static recent list, shared by
 * all static methods, is moved to the front on each use and saved back as JSON; an older binary
 * file format is migrated on first read. Packages loaded from a plain path also get native cell
 * ids, installed or read back from a sibling id.txt.
 */
package com.baidu;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.emojis.beans.SymPkgInfo;
import com.baidu.input.pub.CoreString;
import com.baidu.input_heisha.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton whose three package fields stay null until getPkgSize loads them. reset nulls them
 * again so the next getPkgSize reloads them.
 */
public final class SymbolManager {
    /**
     * volatile lets the unlocked null check in getInstance see a fully constructed instance
     * created by another thread.
     */
    private static volatile SymbolManager instance = null;
    /**
     * In this class, only reset touches this map, and it clears and drops it.
     */
    private HashMap<String, Integer> keyCache;
    /**
     * The four icons are decoded lazily by drawMoreIcon. The pressed pair is decoded only the
     * first time a pressed key is drawn.
     */
    private BitmapDrawable moreIconDrawable;
    private BitmapDrawable moreIconShadowDrawable;
    private BitmapDrawable pressIconDrawable;
    private BitmapDrawable pressIconShadowDrawable;
    private SymPkgInfo chargroupPkg;
    private SymPkgInfo charlinePkg;
    private Context mContext;
    private SymPkgInfo whaleHPkg;
    /**
     * Static and shared by every static method. initRecent creates an empty package here, and
     * loadPkg replaces it only with a loaded "sym_recent" package that has at least one item.
     */
    private static SymPkgInfo recentPkg = null;

    /**
     * reset leaves every package field null, so nothing is read from disk until it is first
     * needed.
     */
    private SymbolManager(Context context) {
        this.mContext = context;
        reset();
    }

    /**
     * Double-checked locking. Only the context from the first call is kept, and later calls return
     * the same instance whatever context they pass.
     */
    public static final SymbolManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SymbolManager.class) {
                if (instance == null) {
                    instance = new SymbolManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Types 1, 2 and 3 map to bundled asset packages that are loaded once and cached. It returns
     * the item count, or 0 for an unknown type, a null context, a failed load or a package with no
     * list. A failed load leaves the field null, so the next call tries again.
     */
    public final int getPkgSize(byte type) {
        if (this.mContext == null) {
            return 0;
        }
        switch (type) {
            case 1:
                if (this.chargroupPkg == null) {
                    this.chargroupPkg = loadPkg(this.mContext, "syms/chargroup", true);
                }
                return (this.chargroupPkg == null || this.chargroupPkg.mList == null) ? 0 : this.chargroupPkg.mList.size();
            case 2:
                if (this.whaleHPkg == null) {
                    this.whaleHPkg = loadPkg(this.mContext, "syms/whaleH", true);
                }
                return (this.whaleHPkg == null || this.whaleHPkg.mList == null) ? 0 : this.whaleHPkg.mList.size();
            case 3:
                if (this.charlinePkg == null) {
                    this.charlinePkg = loadPkg(this.mContext, "syms/charline", true);
                }
                return (this.charlinePkg == null || this.charlinePkg.mList == null) ? 0 : this.charlinePkg.mList.size();
            default:
                return 0;
        }
    }

    /**
     * Clears every cached package and the key cache. The static recent list and the decoded icons
     * are kept.
     */
    public final void reset() {
        this.whaleHPkg = null;
        this.chargroupPkg = null;
        this.charlinePkg = null;
        if (this.keyCache != null) {
            this.keyCache.clear();
            this.keyCache = null;
        }
    }

    /**
     * Sets core setting 2628 to zero and deletes the private hot_sym file. The next load of
     * "syms/hot_sym" then goes to the asset-copy branch of loadPkgInfo.
     */
    public static void clearHotSymCache() {
        InputCoreManager.coreSettings.setLong((short) 2628, 0L);
        File file = new File(PathManager.getInstance().getPrivateFilesPath("hot_sym"));
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Copies item texts, starting at prefixSize, into the strings slots and tags each one with an
     * index for its type. It returns the whole list size, not the number of slots written.
     * Example: 10 items, prefixSize 3 and 5 slots fill slots 0..4 with items 3..7 and return 10.
     * With 9 slots, slots 7 and 8 are set to null. If getPkgSize has not loaded the type, or the
     * type is unknown, strings is left alone and 0 is returned.
     */
    public final int fillStrings(byte type, CoreString[] strings, int prefixSize) {
        List<SymPkgInfo.Item> sList = null;
        int index = 0;
        switch (type) {
            case 1:
                SymPkgInfo symPkgInfo = this.chargroupPkg;
                if (symPkgInfo != null) {
                    sList = symPkgInfo.mList;
                }
                index = -22;
                break;
            case 2:
                SymPkgInfo symPkgInfo2 = this.whaleHPkg;
                if (symPkgInfo2 != null) {
                    sList = symPkgInfo2.mList;
                }
                index = -21;
                break;
            case 3:
                SymPkgInfo symPkgInfo3 = this.charlinePkg;
                if (symPkgInfo3 != null) {
                    sList = symPkgInfo3.mList;
                }
                index = -25;
                break;
        }
        if (sList != null) {
            // count goes negative when prefixSize is larger than the list; then every slot is set
            // to null.
            int count = sList.size() - prefixSize;
            int length = strings != null ? strings.length : 0;
            for (int i = 0; i < length; i++) {
                if (i < count) {
                    strings[i] = new CoreString();
                    strings[i].value = sList.get(prefixSize + i).text;
                    strings[i].index = index;
                } else {
                    strings[i] = null;
                }
            }
        }
        return sList != null ? sList.size() : 0;
    }

    /**
     * Reads the older binary recent file into recentPkg and always returns recentPkg, which is
     * non-null after initRecent. If the file is missing, unreadable or too short, recentPkg is
     * returned unchanged.
     */
    private static final SymPkgInfo loadRecentList(Context context, String file, boolean replaceList) {
        FileInputStream fileInputStream = null;
        if (recentPkg == null) {
            initRecent();
        }
        byte[] data;
        int read;
        String[] texts = null;
        try {
            File recentFile = new File(PathManager.getInstance().getPrivateFilesPath(file));
            if (!recentFile.exists()) {
                return recentPkg;
            }
            fileInputStream = new FileInputStream(recentFile);
            // A file of four bytes or fewer holds at most the count header, so there are no
            // entries to read.
            if (fileInputStream.available() <= 4) {
                return recentPkg;
            }
            data = new byte[fileInputStream.available()];
            read = fileInputStream.read(data);
        } catch (Exception e) {
            data = null;
            read = 0;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e4) {
                }
            }
        }
        // Old binary format: little-endian count, then length-prefixed UTF-16LE strings.
        if (read > 4 && data != null) {
            // Example: header bytes 03 00 00 00 give a count of 3.
            int count = (data[0] & 255) | ((data[1] & 255) << 8) | ((data[2] & 255) << 16) | ((data[3] & 255) << 24);
            // A count above 32 is treated as an invalid file, and recentPkg is returned unchanged.
            if (count > 32) {
                return recentPkg;
            }
            if (count > 0) {
                texts = new String[count];
                int pos = 4;
                int index = 0;
                // The loop stops at the end of the bytes read or after count entries. An entry
                // that fails to decode stays null in texts.
                while (pos < read && index < count) {
                    // Each entry is a 4-byte little-endian byte length followed by that many
                    // bytes. For example, "ab" is stored as 04 00 00 00 61 00 62 00.
                    int byteLength = (data[pos + 0] & 255) | ((data[pos + 1] & 255) << 8) | ((data[pos + 2] & 255) << 16) | ((data[pos + 3] & 255) << 24);
                    pos += 4;
                    try {
                        texts[index] = new String(data, pos, byteLength, "UTF-16LE");
                    } catch (Exception e6) {
                    }
                    // Moves past the entry even when decoding failed, so the following entries
                    // stay aligned.
                    pos += byteLength;
                    index++;
                }
            }
        }
        // The in-memory list is replaced only when replaceList is set and at least one entry was
        // read. Otherwise recentPkg keeps its earlier items.
        if (replaceList && texts != null && texts.length > 0) {
            if (recentPkg.mList != null) {
                recentPkg.mList.clear();
            }
            for (int i = 0; i < texts.length; i++) {
                SymPkgInfo.Item item = new SymPkgInfo.Item();
                item.text = texts[i];
                recentPkg.mList.add(item);
            }
        }
        return recentPkg;
    }

    /**
     * Wraps loadPkgInfo. A non-empty "sym_recent" package also becomes the shared recentPkg, so an
     * empty load never wipes the in-memory list.
     */
    public static final SymPkgInfo loadPkg(Context context, String file, boolean builtIn) {
        SymPkgInfo loadPkgInfo = loadPkgInfo(context, file, builtIn);
        if (loadPkgInfo == null) {
            return null;
        }
        if (file.equals("sym_recent") && loadPkgInfo.mList != null && loadPkgInfo.mList.size() > 0) {
            recentPkg = loadPkgInfo;
        }
        return loadPkgInfo;
    }

    /**
     * Chooses its source by name. "sym_recent" uses the private file with a one-time migration,
     * "collection" uses a private file only, and "syms/hot_sym" uses a private file refreshed from
     * a cache. Any other name is read as an asset when builtIn is set and as a plain path when it
     * is not. Any read failure returns null.
     */
    public static SymPkgInfo loadPkgInfo(Context context, String file, boolean builtIn) {
        File pkgFile;
        byte[] data;
        InputStream inputStream = null;
        try {
            if ("sym_recent".equals(file)) {
                pkgFile = new File(PathManager.getInstance().getPrivateFilesPath(file));
                if (!pkgFile.exists()) {
                    // On first run, the recent file is created from the asset. If the copy helper
                    // reports false, the asset is read and written directly. Then setting 2613 is
                    // set to 1, so the migration check below is skipped afterwards.
                    if (!ResourceFiles.copyAssetIfMissing(context, "syms/recent", "sym_recent")) {
                        InputStream openStream = BaseFileUtils.openStream(context, "syms/recent");
                        byte[] assetBytes = new byte[openStream.available()];
                        openStream.read(assetBytes);
                        openStream.close();
                        ResourceFiles.writeFile(pkgFile.getPath(), assetBytes);
                    }
                    InputCoreManager.coreSettings.setInt(2613, 1);
                    InputCoreManager.coreSettings.saveSettings(true);
                } else if (InputCoreManager.coreSettings.getInt(2613) == 0) {
                    if (recentPkg == null) {
                        initRecent();
                    }
                    SymPkgInfo symPkgInfo = null;
                    FileInputStream fileInputStream = null;
                    try {
                        fileInputStream = new FileInputStream(pkgFile);
                        byte[] recentBytes = new byte[fileInputStream.available()];
                        fileInputStream.read(recentBytes);
                        symPkgInfo = parseSymPkg(new String(recentBytes));
                    } catch (Exception e) {
                    } finally {
                        if (fileInputStream != null) {
                            // This close is not wrapped, so an exception here reaches the outer
                            // catch and the whole load returns null.
                            fileInputStream.close();
                        }
                    }
                    if (symPkgInfo == null || symPkgInfo.mList == null || symPkgInfo.mList.size() == 0) {
                        recentPkg = loadRecentList(context, file, true);
                        if (recentPkg.mList == null || recentPkg.mList.size() <= 0) {
                            ResourceFiles.copyAssetIfMissing(context, "syms/recent", "sym_recent");
                        } else {
                            saveSymPkg(PathManager.getInstance().getPrivateFilesPath(file), null, 32, recentPkg);
                        }
                    }
                    InputCoreManager.coreSettings.setInt(2613, 1);
                    InputCoreManager.coreSettings.saveSettings(true);
                }
                // The file, possibly just rewritten, is reopened and read as JSON below.
                inputStream = new FileInputStream(pkgFile);
            } else if ("collection".equals(file)) {
                File collectionFile = new File(PathManager.getInstance().getPrivateFilesPath("collection"));
                // A collection exists only as a private file, and no asset fallback is tried.
                if (!collectionFile.exists()) {
                    return null;
                }
                inputStream = new FileInputStream(collectionFile);
            } else if ("syms/hot_sym".equals(file)) {
                File hotSymFile = new File(PathManager.getInstance().getPrivateFilesPath("hot_sym"));
                // While flag 2627 is set and the cache file exists, the cache replaces hot_sym, by
                // rename or else by copy then delete, and the flag is cleared. If the cache file
                // is absent, the flag stays set.
                if (InputCoreManager.coreSettings.getBoolean(2627)) {
                    File hotSymCacheFile = new File(PathManager.getInstance().getPrivateFilesPath("hot_sym_cache"));
                    if (hotSymCacheFile.exists()) {
                        if (!hotSymCacheFile.renameTo(hotSymFile)) {
                            FileInputStream cacheStream = new FileInputStream(hotSymCacheFile);
                            IoUtils.copy(cacheStream, new FileOutputStream(hotSymFile), 0, cacheStream.available(), cacheStream.available());
                            hotSymCacheFile.delete();
                        }
                        InputCoreManager.coreSettings.setFlag(2627, false);
                    }
                }
                if (hotSymFile.exists()) {
                    pkgFile = hotSymFile;
                    inputStream = new FileInputStream(pkgFile);
                } else if (!ResourceFiles.copyAssetIfMissing(context, "syms/hot_sym", "hot_sym")) {
                    return null;
                } else {
                    pkgFile = hotSymFile;
                    inputStream = new FileInputStream(pkgFile);
                }
            } else if (builtIn) {
                inputStream = BaseFileUtils.openStream(context, file);
            } else {
                inputStream = new FileInputStream(file);
            }
            // available() is taken as the whole size, and the data is read in one call.
            data = new byte[inputStream.available()];
            inputStream.read(data);
        } catch (Exception e2) {
            data = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e3) {
                }
            }
        }
        if (data == null) {
            return null;
        }
        // Malformed JSON gives null. Valid JSON without a List gives a package whose mList is
        // null.
        SymPkgInfo parseSymPkg = parseSymPkg(new String(data));
        // Only packages read from a plain path (builtIn false) get cell ids, taken from the
        // directory holding the file. With installCells on, sym.kwd and sym.idm are installed and their ids
        // are written to id.txt. Otherwise the ids are read back from id.txt. An id is -1 when
        // unavailable.
        if (parseSymPkg != null && !builtIn) {
            File parentFile = new File(file).getParentFile();
            if (parentFile != null) {
                String dir = parentFile.getPath() + File.separator;
                int[] cellIds = {-1, -1};
                if (EmojiPkgManager.installCells) {
                    int installKeywordCell = installKeywordCell(dir + "sym.kwd");
                    int installIdmapCell = installIdmapCell(dir + "sym.idm");
                    cellIds[0] = installKeywordCell;
                    cellIds[1] = installIdmapCell;
                    // Saving the ids lets later loads with installCells off reuse them through
                    // readIdFile.
                    saveIdFile(installKeywordCell, installIdmapCell, dir);
                } else {
                    cellIds = readIdFile(dir + "id.txt");
                }
                parseSymPkg.mCellID = cellIds[0];
                parseSymPkg.mIdmpId = cellIds[1];
            }
        }
        return parseSymPkg;
    }

    /**
     * Reads the keyword file and installs it in the native core, returning the core's id. It
     * returns -1 without calling the core when the file cannot be read.
     */
    public static int installKeywordCell(String filename) {
        int cellId = -1;
        byte[] readBytes = ResourceFiles.readBytes(filename, false);
        if (readBytes != null) {
            // Locks the shared core object, the same lock that uninstallCells takes.
            synchronized (InputCoreManager.inputCore) {
                cellId = InputCoreManager.inputCore.PlKeywordCellInstall(null, readBytes, readBytes.length);
            }
        }
        return cellId;
    }

    public static int installIdmapCell(String filename) {
        return InputCoreManager.inputCore.PlIdmapCellInstall(filename);
    }

    /**
     * Maps the package header and list into a SymPkgInfo. An empty or blank Cate falls back to
     * Name, and an item with no id gets 0 from optInt.
     */
    public static SymPkgInfo parseSymPkg(String data) {
        SymPkgInfo symPkgInfo = new SymPkgInfo();
        try {
            JSONObject jSONObject = new JSONObject(data);
            symPkgInfo.mUID = jSONObject.optString("Uid");
            symPkgInfo.mName = jSONObject.optString("Name");
            symPkgInfo.mCate = jSONObject.optString("Cate");
            if (symPkgInfo.mCate == null || symPkgInfo.mCate.trim().length() == 0) {
                symPkgInfo.mCate = symPkgInfo.mName;
            }
            symPkgInfo.mVesion = jSONObject.optString("Version");
            symPkgInfo.mImeCode = jSONObject.optString("MinImeCode");
            JSONArray optJSONArray = jSONObject.optJSONArray("List");
            if (optJSONArray == null) {
                return symPkgInfo;
            }
            symPkgInfo.mList = new ArrayList<>();
            for (int i = 0; i < optJSONArray.length(); i++) {
                JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                // Keeps only entries whose AvaliableAndroid value is absent or empty. Any entry
                // with a non-empty value is left out of mList.
                if (TextUtils.isEmpty(optJSONObject.optString("AvaliableAndroid"))) {
                    SymPkgInfo.Item item = new SymPkgInfo.Item();
                    item.text = optJSONObject.optString("Name");
                    item.id = optJSONObject.optInt("id");
                    symPkgInfo.mList.add(item);
                }
            }
            return symPkgInfo;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Puts item at the front of the recent list, first removing the first entry with the same
     * text, then saves the whole list to the private sym_recent file. Example: [a, b, c] plus b
     * gives [b, a, c], and plus d gives [d, a, b, c].
     */
    public static void addRecent(Context context, SymPkgInfo.Item item) {
        if (recentPkg == null) {
            initRecent();
        }
        if (recentPkg.mList == null || recentPkg.mList.size() == 0) {
            // An empty in-memory list is first filled from disk. loadPkg swaps in the loaded
            // package only when it has items.
            loadPkg(context, "sym_recent", false);
        }
        int size = recentPkg.mList.size();
        for (int i = 0; i < size; i++) {
            if (recentPkg.mList.get(i).text.equals(item.text)) {
                recentPkg.mList.remove(i);
                break;
            }
        }
        recentPkg.mList.add(0, item);
        saveSymPkg(PathManager.getInstance().getPrivateFilesPath("sym_recent"), null, 32, recentPkg);
    }

    /**
     * Creates an empty recent package with fixed metadata and a list ready for addRecent.
     */
    public static void initRecent() {
        recentPkg = new SymPkgInfo();
        recentPkg.mCate = "recent";
        recentPkg.mName = "recent";
        recentPkg.mImeCode = "0";
        recentPkg.mVesion = "0";
        recentPkg.mUID = "" + EmojiPkgManager.DefaultEmoji.SYM_RECENT.getId();
        recentPkg.mList = new ArrayList<>();
    }

    /**
     * With names null, the whole package is written through toJson, ids included. With names
     * given, only the header from info plus the names is written, with no ids. When len is above 0
     * the names are weighed: a newline after the first character costs 4, more than 10 characters
     * costs 2, anything else costs 1. Example: len 3 and names a, b, c, d weigh 1, 2, 3, 4, and d
     * is added before the check, so all four are written. A JSON error skips the write.
     */
    public static void saveSymPkg(String path, List<String> names, int len, SymPkgInfo info) {
        try {
            if (names == null) {
                ResourceFiles.writeFile(path, toJson(info).getBytes());
            } else {
                JSONObject jSONObject = new JSONObject();
                jSONObject.accumulate("Uid", info.mUID);
                jSONObject.accumulate("Name", info.mName);
                jSONObject.accumulate("Cate", info.mCate);
                jSONObject.accumulate("Version", info.mVesion);
                jSONObject.accumulate("MinImeCode", info.mImeCode);
                JSONArray jSONArray = new JSONArray();
                int weight = 0;
                for (int i = 0; i < names.size(); i++) {
                    JSONObject entry = new JSONObject();
                    entry.accumulate("Name", names.get(i));
                    jSONArray.put(entry);
                    if (len > 0) {
                        // indexOf must be above 0, so a string that starts with a newline is
                        // weighed by its length instead.
                        if (names.get(i).indexOf("\n") > 0) {
                            weight += 4;
                        } else if (names.get(i).length() > 10) {
                            weight += 2;
                        } else {
                            weight++;
                        }
                        if (weight > len) {
                            break;
                        }
                    }
                }
                jSONObject.accumulate("List", jSONArray);
                ResourceFiles.writeFile(path, jSONObject.toString().getBytes());
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Draws the "more" key: the tinted icon, then the label, then the shadow on top. rect is
     * changed in place and stored in ExpressionPanel.lastRect. textX comes from the original
     * height and textY from the shortened one. Example: top 0, bottom 100, font size 10 with the
     * offset on shortens bottom to 70, so textX is left + 25 and textY is 42.
     */
    public void drawMoreIcon(Canvas canvas, Paint paint, Rect rect, SymbolStyle symbolStyle, boolean pressed, float textScale) {
        float textX = rect.left + (rect.height() * 0.25f);
        if (ConfigHolder.getInstance().needsBottomOffset()) {
            rect.bottom -= ((int) (InputCoreManager.getFontSize() * 3.0f));
        }
        float textY = rect.top + (rect.height() * 0.6f);
        if (this.moreIconDrawable == null) {
            this.moreIconDrawable = new BitmapDrawable(InputCoreManager.getAppContext().getResources(), BitmapFactory.decodeResource(InputCoreManager.getAppContext().getResources(), R.drawable.more_sym_icon));
            this.moreIconShadowDrawable = new BitmapDrawable(InputCoreManager.getAppContext().getResources(), BitmapFactory.decodeResource(InputCoreManager.getAppContext().getResources(), R.drawable.more_sym_icon_shadow));
        }
        if (pressed && this.pressIconDrawable == null) {
            this.pressIconDrawable = new BitmapDrawable(InputCoreManager.getAppContext().getResources(), BitmapFactory.decodeResource(InputCoreManager.getAppContext().getResources(), R.drawable.more_sym_icon_press));
            this.pressIconShadowDrawable = new BitmapDrawable(InputCoreManager.getAppContext().getResources(), BitmapFactory.decodeResource(InputCoreManager.getAppContext().getResources(), R.drawable.more_sym_icon_press_shadow));
        }
        BitmapDrawable iconDrawable = pressed ? this.pressIconDrawable : this.moreIconDrawable;
        // The cached drawable keeps its filter and alpha between calls, so both are reset before
        // each draw.
        iconDrawable.clearColorFilter();
        iconDrawable.setAlpha(255);
        // A bgColor of -1 means no tint. Any other color replaces the icon's pixels through
        // SRC_IN.
        if (symbolStyle.bgColor != -1) {
            iconDrawable.setColorFilter(symbolStyle.bgColor, PorterDuff.Mode.SRC_IN);
        }
        // Night mode replaces any tint with a grayscale filter and draws at alpha 80 of 255.
        if (ImeSettings.nightMode) {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0.0f);
            iconDrawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            iconDrawable.setAlpha(80);
        }
        iconDrawable.setBounds(rect);
        iconDrawable.draw(canvas);
        ExpressionPanel.lastRect = rect;
        paint.setColor(symbolStyle.textColor);
        // The label size is the core font size times 12.26, times textScale.
        paint.setTextSize(InputCoreManager.getFontSize() * 12.26f * textScale);
        canvas.drawText(this.mContext.getString(R.string.more_emoji_display), textX, textY, paint);
        BitmapDrawable shadowDrawable = pressed ? this.pressIconShadowDrawable : this.moreIconShadowDrawable;
        shadowDrawable.setBounds(rect);
        shadowDrawable.draw(canvas);
    }

    /**
     * Colors for drawMoreIcon. A bgColor of -1 turns the tint off. A textColor of -1 is opaque
     * white as an ARGB int.
     */
    public static class SymbolStyle {
        public int bgColor = -1;
        public int textColor = -1;

        public static SymbolStyle create() {
            return new SymbolStyle();
        }
    }

    /**
     * Writes the same keys that parseSymPkg reads, plus each item's id, so a saved package parses
     * back the same way. A JSONException stops the filling, and whatever was already added is
     * returned.
     */
    public static String toJson(SymPkgInfo info) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.accumulate("Uid", info.mUID);
            jSONObject.accumulate("Name", info.mName);
            jSONObject.accumulate("Cate", info.mCate);
            jSONObject.accumulate("Version", info.mVesion);
            jSONObject.accumulate("MinImeCode", info.mImeCode);
            JSONArray jSONArray = new JSONArray();
            List<SymPkgInfo.Item> sList = info.mList;
            for (SymPkgInfo.Item item : sList) {
                JSONObject entry = new JSONObject();
                entry.accumulate("Name", item.text);
                entry.accumulate("id", item.id);
                jSONArray.put(entry);
            }
            jSONObject.put("List", jSONArray);
        } catch (JSONException e) {
        }
        return jSONObject.toString();
    }

    /**
     * Writes the two ids as "keyword;idmap", for example "5;7", to id.txt in dir.
     */
    public static void saveIdFile(int keywordId, int idmapId, String dir) {
        byte[] bytes = (keywordId + ";" + idmapId).getBytes();
        ResourceFiles.writeFile(dir + "id.txt", bytes);
    }

    /**
     * Returns {-1, -1} when the file is missing, empty or does not split into exactly two parts.
     * If the first part parses but the second does not, the first is kept: "5;x" gives {5, -1}.
     */
    public static int[] readIdFile(String path) {
        String[] split;
        byte[] readBytes = ResourceFiles.readBytes(path, false);
        int[] ids = {-1, -1};
        if (readBytes != null && readBytes.length != 0 && (split = new String(readBytes).split(";")) != null && split.length == 2) {
            try {
                ids[0] = Integer.parseInt(split[0]);
                ids[1] = Integer.parseInt(split[1]);
            } catch (Exception e) {
            }
        }
        return ids;
    }

    /**
     * filename is the id file. Only positive ids are uninstalled, so -1 and 0 are skipped, and
     * nothing happens while the core is null.
     */
    public static void uninstallCells(String filename) {
        int[] ids = readIdFile(filename);
        if (InputCoreManager.inputCore == null) {
            return;
        }
        synchronized (InputCoreManager.inputCore) {
            if (ids[0] > 0) {
                InputCoreManager.inputCore.PlKeywordCellUninstall(Integer.valueOf(ids[0]));
            }
            if (ids[1] > 0) {
                InputCoreManager.inputCore.PlIdmapCellUninstall(ids[1]);
            }
        }
    }
}
