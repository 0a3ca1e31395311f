/*
 * Turns a server JSON array of skin and theme entries into at most 12 ThemeInfo objects, placing
 * ad entries at fixed slots and filling the remaining slots, in order, with parsed themes.
 * parseThemes walks the array and hands each non-ad entry to parseTheme. parseTheme looks the
 * entry up in the shared ThemeManager cache by file name. It builds a fresh ThemeInfo from on-disk
 * state when none is cached or the cached one has status 2; otherwise it marks a cached one status
 * 4 if the server version is higher. It then copies display fields from the JSON and builds
 * preview URLs from basePath, previewDir and a density-dependent key.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.theme.ThemeInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeListParser {
    /**
     * Singleton cache queried by file name (token plus extension) to reuse ThemeInfo objects
     * already known locally.
     */
    protected ThemeManager themeCache;

    public ThemeListParser() {
        this.themeCache = ThemeManager.getInstance();
    }

    /**
     * 解析皮肤/主题列表
     * @param jsonArray 服务端返回的皮肤列表（JSON格式）
     * @param basePath  预览图地址前缀
     * @param previewDir 预览图相对路径（相对basePath）
     * @param adPos  广告位置偏移
     * @return 皮肤列表
     */
    public final ArrayList<ThemeInfo> parseThemes(JSONArray jsonArray, String basePath, String previewDir, int adPos) {
        // Null and empty input both return null rather than an empty list, so callers must check
        // for null.
        if(jsonArray == null) return null;
        int skinCount = jsonArray.length();
        
        if (skinCount <= 0) {
            return null;
        }
        
        // Caps the result at 12 slots; e.g. 20 entries give 12 slots, 5 entries give 5.
        int nodeCount = skinCount > 12 ? 12 : skinCount;
        ArrayList<ThemeInfo> themeList = null;
        themeList = new ArrayList<ThemeInfo>(nodeCount);
        // Pre-filling with nulls lets an ad be set() at its own index before sequential themes
        // reach that index.
        for (int i = 0; i < nodeCount; ++i) {
            themeList.add(null);
        }
        
        // 解析skin节点
        int tempIndex = 0;
        // tempIndex is the next free slot for an ordinary theme; the loop ends when the input runs
        // out or every slot is taken.
        for (int i = 0; i < skinCount && tempIndex < nodeCount; ++i) {
            // Steps over slots already occupied by ads placed earlier at their fixed positions.
            while (tempIndex < nodeCount && themeList.get(tempIndex) != null)
                ++tempIndex;
            if (tempIndex >= nodeCount) {
                break;
            }
            // Non-object entries are skipped without using up a slot.
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            int type = AdManager.getInstance().getAdType(jsonObject);
            // Type 2 entries are ads: they are placed by their position id rather than
            // sequentially, and dropped when no AdInfo can be parsed.
            if (type == 2) {
                ThemeInfo themeInfo = new ThemeInfo((byte) 2);
                themeInfo.sourceType = type;
                AdInfo adInfo = AdManager.getInstance().parseAdInfo(jsonObject);
                themeInfo.adInfo = adInfo;
                if (adInfo != null) {
                    themeInfo.adId = themeInfo.adInfo.getAdId();
                    themeInfo.adPos = themeInfo.adInfo.getPosId();
                    themeInfo.adZone = themeInfo.adInfo.getZone();

                    // The server position is shifted by adPos; e.g. posId 5 with adPos 3 gives
                    // slot 2. Positions outside 0..nodeCount-1 are dropped.
                    int realPos = adInfo.getPosId() - adPos;
                    if (realPos >= 0 && realPos < nodeCount) {
                        themeList.set(realPos, themeInfo);
                    }
                }
            } else {
                // parseTheme may return null; tempIndex still advances and the null slot is
                // removed below.
                themeList.set(tempIndex++, parseTheme(jsonObject, basePath, previewDir, type));
            }
        }
        // Removes slots left empty (no ad at that position, skipped or failed entries), so later
        // entries shift down; e.g. 12 slots with 3 empty leave 9 themes.
        Iterator<ThemeInfo> it = themeList.iterator();
        while (it.hasNext()) {
            if (it.next() == null) {
                it.remove();
            }
        }
        if (themeList.size() > 0) {
            return themeList;
        }
        return null;
    }

    /**
     * Builds or updates one ThemeInfo from a server entry, returning null when external storage
     * permission is missing or the computed package path resolves outside its directory. type is
     * stored as sourceType, and when it is 1 the ad id, zone and position are also read from the
     * JSON.
     */
    public ThemeInfo parseTheme(JSONObject jsonObject, String basePath, String previewDir, int type) {
        ThemeInfo themeInfo = null;
        String themePath;
        String skyPath;
        try {
            // Both base directories are resolved up front; a StoragePermissionException from
            // either aborts with null.
            themePath = PathManager.getInstance().getGlobalExternalPath("theme/");
            skyPath = PathManager.getInstance().getGlobalExternalPath("skins/");
        } catch (StoragePermissionException e) {
            return null;
        }

        // 获取skin数据
        String token = null, versionCode = null;

        // The two file extensions: resType for theme packages, zipExt for skin packages.
        String resType = SkinResources.extArray[11];
        String zipExt = SkinResources.extArray[1];

        byte skinIs = 0; // 是否主题
        // optInt returns 0 for a missing key, so an entry without is_skin is also treated as a
        // theme.
        if(jsonObject.optInt("is_skin") == 0) {
            skinIs = 1;
        }
        token = jsonObject.optString("token");
        // 本地是否存在
        String tmpPath = token + (skinIs == 1 ? resType : zipExt);
        themeInfo = themeCache.getThemeByName(tmpPath);
        // A cache miss or a cached status of 2 rebuilds the object from disk; any other cached
        // object is reused and only its version is compared.
        if(themeInfo == null || themeInfo.status == 2) {
            if(skinIs == 1) {
                themeInfo = new ThemeInfo((byte) 2);
                themeInfo.path = themePath + token + resType;
                // Canonical-path check so a token containing path segments cannot place the file
                // outside the theme directory.
                if (!isInsideDir(themePath, themeInfo.path)) {
                    return null;
                }
            } else {
                if (ThemeUtils.getDefaultSkinToken().equals(token)) {
                    themeInfo = parseBuiltinTheme(jsonObject);
                } else {
                    themeInfo = new ThemeInfo((byte) 4);
                    themeInfo.path = skyPath + token + zipExt;
                    if (!isInsideDir(skyPath, themeInfo.path)) {
                        return null;
                    }
                }
            }
            // Preview flag, file count and state are read from the package file at the chosen
            // path.
            themeInfo.previewFlag = ThemeInfo.readPreviewFlag(themeInfo.path);
            themeInfo.fileCount = ThemeInfo.readFileCount(themeInfo.path);
            byte status = ThemeInfo.readState(themeInfo.path);
            // For the default skin, a status 4 set by parseBuiltinTheme (server version newer)
            // wins over an on-disk state of 1.
            if (ThemeUtils.getDefaultSkinToken().equals(token)) {
                if (status == 1
                        && themeInfo.status == 4) {
                    status = themeInfo.status;
                }
            }
            themeInfo.status = status;
            themeInfo.versionCode = jsonObject.optString("version_code");
        } else {
            versionCode = jsonObject.optString("version_code");
            try {
                // E.g. server "12" against cached "10" sets status 4. A missing or non-numeric
                // version on either side leaves the status unchanged.
                if (Integer.parseInt(versionCode) > Integer.parseInt(themeInfo.versionCode)) {
                    themeInfo.status = 4;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        themeInfo.sourceType = type;
        themeInfo.token = token;
        if(type == 1) {
            themeInfo.adId = jsonObject.optInt("ad_id");
            themeInfo.adZone = jsonObject.optInt("ad_zone");
            themeInfo.adPos = jsonObject.optInt("ad_pos");
        }
        themeInfo.name = jsonObject.optString("name");
        themeInfo.author = jsonObject.optString("author");
        // down must be an integer string; otherwise Integer.valueOf throws out of this method.
        themeInfo.downloadCount = Integer.valueOf(jsonObject.optString("down"));

        themeInfo.des = jsonObject.optString("desc");
        String size = jsonObject.optString("size");
        // size is expected as a number followed by 'K'; e.g. "512.5K" gives 512.5 * 1000 = 512500.
        // Without a 'K' the substring call throws.
        themeInfo.size = (int) (Float.parseFloat(size.substring(0, size.lastIndexOf('K')))
                * 1000);
        themeInfo.url = jsonObject.optString("url");

        // 按屏幕密度选择预览图
        themeInfo.imageUrl = basePath + previewDir + jsonObject.optString("imgt_" + getDensityScale());
        String string = jsonObject.optString("imgshd_" + getDensityScale());
        // Each comma-separated image name gets the same prefix; an empty value yields one entry
        // holding just the prefix.
        String[] tmps = string.split(",");
        themeInfo.imageShdUrls = new ArrayList<String>();
        for (String imageName : tmps) {
            themeInfo.imageShdUrls.add(basePath + previewDir + imageName);
        }

        // 动画音效
        tmps = jsonObject.optString("abilities").split(",");
        // Bit flags: Animation sets bit 1, Sound sets bit 2, so "Animation,Sound" gives 3. Using
        // |= keeps bits already set on a reused cached object.
        for (String ability : tmps) {
            if (ability.equals("Animation")) {
                themeInfo.abilities |= 1;
            } else if (ability.equals("Sound")) {
                themeInfo.abilities |= 2;
            }
        }

        // 活动主题
        if (jsonObject.optInt("is_activity") == 1) {
            themeInfo.activity = true;
        } else {
            themeInfo.activity = false;
        }
        try {
            String sType = jsonObject.optString("promote_type");
            if (!TextUtils.isEmpty(sType)) {
                // A promote_type that is not numeric falls into the catch below and becomes 0.
                themeInfo.promoteType = Integer.parseInt(sType);
            } else {
                themeInfo.promoteType = 0;
            }

        } catch (Exception e) {
            themeInfo.promoteType = 0;
        }
        themeInfo.videoUrl = jsonObject.optString("tj_video");
        themeInfo.videoThumb = jsonObject.optString("tj_video_thumb");
        themeInfo.forceUpdate = jsonObject.optInt("force_update_client") == 1;
        return themeInfo;
    }

    /**
     * Builds the status-6 entry for the default skin from the package at the ACG path. The local
     * version is the third info line (index 2), or "0" when it cannot be read; a higher server
     * version sets status 4. The object is also registered with ThemeManager as the ACG theme.
     */
    private ThemeInfo parseBuiltinTheme(JSONObject jsonObject) {
        ThemeInfo themeInfo = new ThemeInfo((byte) 6);
        String serverVersion = jsonObject.optString("version_code");
        themeInfo.path = ThemeUtils.getAcgPath(ThemeUtils.getSkinPackageFileName());
        String[] strings = ThemeInfo.readInfoLines(themeInfo.path,
                ThemeInfo.readFileCount(themeInfo.path));
        String localVersion = "0";
        if (strings != null && 2 < strings.length) {
            localVersion = strings[2];
        }
        if (SafeParser.parseInt(serverVersion)
                > SafeParser.parseInt(localVersion)) {
            themeInfo.status = 4;
        }
        ThemeManager.getInstance().setAcgTheme(themeInfo);
        return themeInfo;
    }


    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * stops a sibling such as "/x/themes" from matching base "/x/theme". Any IOException counts as
     * outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Maps screen density to a preview key suffix: 2.0 or more gives 300, 1.0 or less gives 100,
     * anything between (e.g. 1.5) gives 150.
     */
    public int getDensityScale() {
        int result;
        if (ImeEnv.density >= 2.0f) {
            result = 300;
        } else if (ImeEnv.density <= 1.0f) {
            result = 100;
        } else {
            result = 150;
        }
        return result;
    }
    
}
