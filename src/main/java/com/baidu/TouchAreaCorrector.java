/*
 * Keeps a keyboard touch-area correction file up to date and applies it to candidate key
 * rectangles. checkAndRefresh limits cloud requests for the default or acg default skin to one per
 * six hours, fetches a JSON descriptor, downloads the referenced ini to a private cache file and
 * copies it into per-skin default paths and the active config path. correctTouchAreas reads the
 * active ini, maps its reference rectangles into current keyboard coordinates and overwrites
 * candidates' touchRect only when every letter passes. A JSON record in prefs key 255 holds
 * request time, versions and check flags; the dynamic-rect methods call AppContext.inputCore while
 * holding that object's monitor.
 */
package com.baidu;

import okhttp3.ResponseBody;
import android.graphics.Rect;
import android.text.TextUtils;

import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.theme.ThemeInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责触摸热区信息的更新,热区矫正工作
 */
public class TouchAreaCorrector {
    /**
     * Names both the private cache download file and the per-skin tmp path built by
     * getTmpTouchAreaPath.
     */
    private static final String TMP_FILE_NAME = "touch_area_tmp.ini";
    /**
     * Six hours in milliseconds, 21,600,000, which fits in an int.
     */
    private static final int LATENCY = 6 * 3600 * 1000;

    private static volatile TouchAreaCorrector instance = null;

    private boolean touchAreaEnabled = false;
    /**
     * Lets only one cloud request be outstanding; each CloudApi callback clears it.
     */
    private AtomicBoolean fetching = new AtomicBoolean(false);

    /**
     * Written when a response carries a url and read later by that download's callback as the
     * version to store.
     */
    private long hotAreaVersion;

    private String defaultToken;
    private String tmpFilePath = null;
    /**
     * Becomes true only through enableDynamicRects on the default skin; gates export and cleaning.
     */
    private boolean dynamicRectsActive = false;
    /**
     * 0 means no baseline yet; the first refreshUsrTouchData call only records the time.
     */
    private long lastExportTime = 0;
    /**
     * Exposed through getLock only; no method here synchronizes on it.
     */
    private final Object lock = new Object();

    private TouchAreaCorrector() {
        // Called for its side effect of caching defaultToken, which setCheckUpdate, setVersion and
        // applyTouchAreaResult compare directly; it stays null if defaultSkinPrefix is null here
        // and is retried in checkDefaultUpdate.
        getDefaultToken();
        touchAreaEnabled = PrefsHolder.prefs.getBoolean(256, false);
    }

    public static TouchAreaCorrector getInstance() {
        if (instance == null) {
            synchronized (TouchAreaCorrector.class) {
                if (instance == null) {
                    instance = new TouchAreaCorrector();
                }
            }
        }

        return instance;
    }

    /**
     * 检查默认皮肤热区信息是否需要更新
     */
    private void checkDefaultUpdate() {
        // Continues only for the default skin or, once themes are loaded, a current acg theme.
        boolean defaultIme = ConfigHolder.getInstance().isDefaultSkin();
        boolean acgIme = false;
        if (!defaultIme) {
            if (ThemeManager.getInstance().isLoaded()) {
                ThemeInfo theme = ThemeManager.getInstance().getCurrentTheme();
                acgIme = theme != null ? theme.isAcgTheme() : false;
            }
            if (!acgIme) {
                return;
            }
        }
        // Skipped when InputCoreManager.networkType is below 2.
        if (InputCoreManager.networkType < 2) {
            return;
        }

        JSONObject record = readRecord();
        boolean checkUpdate = false;
        if (defaultIme) {
            // Both flags default to true, so an empty record always checks.
            checkUpdate = record.optBoolean("check_def_update", true);
        } else if (acgIme) {
            checkUpdate = record.optBoolean("check_acg_def_update", true);
        }
        if (!checkUpdate) {
            return;
        }

        // A missing last_req_time reads as 0, so the first check passes; a request at 10:00 blocks
        // the next one until 16:00.
        long lastTime = record.optLong("last_req_time");
        long now = System.currentTimeMillis();
        if (now - lastTime < LATENCY) {
            return;
        }
        // The timestamp is saved before fetching, so a failed or deduplicated fetch still waits a
        // full interval.
        putField(record, "last_req_time", now);

        String token = null;
        long version = 0;
        int type = 4;
        // type 3 goes with the default token and 6 with the acg token, and the stored version for
        // that token is sent so the server can compare.
        if (defaultIme) {
            token = getDefaultToken();
            version = record.optLong("def_version");
            type = 3;
        } else if (acgIme) {
            token = ThemeUtils.getDefaultSkinToken();
            version = record.optLong("acg_def_version");
            type = 6;
        }

        // token is null when defaultSkinPrefix is unset or the acg default token is null.
        if (token == null) {
            return;
        }

        fetchTouchAreaFile((byte) type, token, version);
    }

    private String getDefaultToken() {
        // Builds "<prefix>-default" once the prefix is available and keeps it from then on.
        if (defaultToken == null && AppContext.defaultSkinPrefix != null) {
            defaultToken = AppContext.defaultSkinPrefix + "-default";
        }
        return defaultToken;
    }

    /**
     * Puts the value and writes the whole record back to prefs key 255; on JSONException nothing
     * is saved, and callers read the current record first so other fields survive.
     */
    private final void putField(JSONObject record, String field, Object value) {
        try {
            record.put(field, value);
        } catch (JSONException e) {
            return;
        }
        PrefsHolder.prefs.putString(255, record.toString()).apply();
    }

    private JSONObject readRecord() {
        // Empty or unparsable text yields an empty object, so every opt lookup falls to its
        // default.
        String json = PrefsHolder.prefs.getString(255, "");
        JSONObject ret;
        try {
            ret = new JSONObject(json);
        } catch (JSONException ignored) {
            ret = new JSONObject();
        }
        return ret;
    }

    /**
     * 设置token对应的fields字段
     *
     * @param check true表示需要检查更新
     */
    public void setCheckUpdate(String token, boolean check) {
        // Only the default token and the acg default token are stored; any other token is ignored,
        // and a null defaultToken leaves only the acg match.
        if (token == null) {
            return;
        }

        JSONObject field = readRecord();
        if (token.equals(defaultToken)) {
            putField(field, "check_def_update", check);
        } else if (token.equals(ThemeUtils.getDefaultSkinToken())) {
            putField(field, "check_acg_def_update", check);
        }
    }

    /**
     * 设置token对应的fields字段
     *
     * @param version 热区版本号
     */
    public void setVersion(String token, long version) {
        if (token == null) {
            return;
        }

        JSONObject field = readRecord();
        if (token.equals(defaultToken)) {
            putField(field, "def_version", version);
        } else if (token.equals(ThemeUtils.getDefaultSkinToken())) {
            putField(field, "acg_def_version", version);
        }
    }

    /**
     * 根据当前热区信息文件矫正热区
     *
     * @return 热区信息文件是否存在
     */
    public boolean correctTouchAreas(CandidateItem[] items, int count) {
        // Returns false only when the active ini is absent; every other outcome, including parse
        // problems and mismatches, returns true.
        final String iniPath = PathManager.getInstance().getPrivateFilesPath("skin_extra/touch_area_correct.ini");
        File iniFile = new File(iniPath);
        if (!iniFile.exists()) {
            return false;
        }
        // 读文件
        List<int[]> standardLetterRects = new ArrayList<>();    // letter, left, top, width, height
        IniReader iniReader = new IniReader();
        iniReader.open(iniPath);
        int[] tmp = new int[4];
        int[] defaultRect = null;
        // Key "0" gives the reference keyboard rectangle and single-character keys give letter
        // rectangles; a null key or value, or a longer key, returns true without touching any
        // candidate.
        for (boolean end = iniReader.isEnd(); !end; end = iniReader.isEnd()) {
            String word = iniReader.readKey();
            byte[] rectBytes = iniReader.readValue();
            if (rectBytes == null) {
                return true;
            }
            if (word == null) {
                return true;
            }
            // tmp is reused per entry, so its four values are copied into slots 1 to 4 of a fresh
            // array.
            iniReader.readInts(tmp, rectBytes, iniReader.getValueLength(), 4);
            int[] rect = new int[5];
            for (int i = 0; i < tmp.length; ++i) {
                rect[i + 1] = tmp[i];
            }
            if (word.equals("0")) {
                defaultRect = rect;
            } else {
                if (word.length() != 1) {
                    return true;
                }
                rect[0] = word.charAt(0);
                standardLetterRects.add(rect);
            }
        }
        
        // 候选数据是否一致
        Rect defaultLetterRect = new Rect(); // left, top, width, height
        // filterLetterRects also fills defaultLetterRect; the letter count must equal the ini's
        // letter count and a "0" entry must exist.
        List<CandidateItem> rectsToCorrect = filterLetterRects(items, count, defaultLetterRect);
        if (rectsToCorrect == null || rectsToCorrect.isEmpty() || 
                rectsToCorrect.size() != standardLetterRects.size() || defaultRect == null) {
            return true;
        }
        
        // 矫正候选
        int defaultLeft     = defaultRect[1];
        int defaultTop      = defaultRect[2];
        int defaultWidth    = defaultRect[3];
        int defaultHeight   = defaultRect[4];
        // Scale is current size over reference size, e.g. current width 1080 against reference 720
        // gives 1.5; delta is the offset between the two left and top edges.
        float scaleX = (float)defaultLetterRect.width()/defaultWidth;
        float scaleY = (float)defaultLetterRect.height()/defaultHeight;
        int deltaX = defaultLetterRect.left - defaultLeft;
        int deltaY = defaultLetterRect.top - defaultTop;
        boolean consistent = true;
        Rect buf = new Rect();
        for (int idx = 0; idx < standardLetterRects.size(); ++idx) {
            int[] standardRect = standardLetterRects.get(idx);
            CandidateItem correctingItem = rectsToCorrect.get(idx);
            // 进一步验证
            if (correctingItem.keyCode != standardRect[0]) {
                consistent = false;
                break;
            }
            // Each reference rect is shifted by delta, then scaled and rounded by adding 0.5
            // before truncation, with right and bottom from left plus width and top plus height:
            // left 10, width 60, deltaX 0, scaleX 1.5 gives left 15 and right 105.
            int left = (int) ((standardRect[1] + deltaX)*scaleX + 0.5f);
            int top = (int) ((standardRect[2] + deltaY)*scaleY + 0.5f);
            int right = (int) ((standardRect[3] + standardRect[1] + deltaX)*scaleX + 0.5f);
            int bottom = (int) ((standardRect[4] + standardRect[2] + deltaY)*scaleY + 0.5f);
            buf.set(left, top, right, bottom);
            Rect hot = correctingItem.keyRect;
            // 重合验证
            if (!buf.intersect(hot)) {
                consistent = false;
                break;
            }
            // buf与hot相差不能大于0.2
            float buffer = (float)buf.width()*buf.height();
            buffer /= hot.width()*hot.height();
            if (buffer < 0.8f) {
                consistent = false;
                break;
            }
            // The unclipped computed rect is stored back into the list entry, to be applied only
            // if every letter passes.
            standardRect[1] = left;
            standardRect[2] = top;
            standardRect[3] = right;
            standardRect[4] = bottom;
        }
        // 开始标准化
        if (consistent) {
            for (int index = 0; index < standardLetterRects.size(); ++index) {
                int[] outer = standardLetterRects.get(index);
                CandidateItem candidateItem = rectsToCorrect.get(index);
                candidateItem.touchRect.set(outer[1], outer[2], outer[3], outer[4]);
            }
        } else {
            StatManager.getInstance().recordEvent(50110, ThemeManager.getCurrentThemeFileName());
        }
        return true;
    }
    
    //过滤26字母rect
    //rect底部设置为候选的最小top + 最大bottom
    private List<CandidateItem> filterLetterRects(CandidateItem[] items,int count, Rect defaultLetterRect) {
        // Keeps only ASCII letters in their order; top is the smallest keyRect.top seen, with 0
        // treated as unset, and height is the largest bottom. The result spans keyboardLeft to
        // keyboardRight and 0 to maxBottom plus minTop, so tops from 20 and bottoms up to 400 give
        // a bottom of 420.
        if (items == null || count <= 0) {
            return null;
        }

        List<CandidateItem> resultList = new ArrayList<>();
        int height = 0;
        int top = 0;
        
        for (int index = 0; index < count; ++index) {
            if (items[index] == null) {
                continue;
            }
            
            if ((items[index].keyCode >= 'a' && items[index].keyCode <='z')
                    || (items[index].keyCode >= 'A' && items[index].keyCode <= 'Z')) {
                resultList.add(items[index]);
                
                //获取candidate item的top值
                if(top == 0 || top > items[index].keyRect.top) {
                    top = items[index].keyRect.top;
                }
                //获取bottom值
                if (height < items[index].keyRect.bottom) {
                    height = items[index].keyRect.bottom;
                }                   
            }
            
        }

        defaultLetterRect.set(AppContext.keyboardLeft, 0, AppContext.keyboardRight, height + top);
        return resultList;
    }

    /**
     * Correction applies only in portrait, inputMode 0, not floating, and KeyMapSkin.layerLevel 0.
     */
    public boolean canCorrectTouchArea() {
        return AppContext.isPortrait && AppContext.romMode == 0 && !AppContext.isFloatMode() && KeyMapSkin.layerLevel == 0;
    }

    public boolean isTouchAreaEnabled() {
        return touchAreaEnabled;
    }

    /**
     * Persisted to prefs key 256, which the constructor reads back.
     */
    public void setTouchAreaEnabled(boolean enable) {
        touchAreaEnabled = enable;
        PrefsHolder.prefs.putBoolean(256, enable).apply();
    }

    /**
     * 使用默认热区参数
     */
    public void useDefaultTouchArea() {
        // If this default file does not exist, copyTouchAreaFile deletes the active file instead.
        final String fullPath = PathManager.getInstance().getPrivateFilesPath("skin_extra/default_touch_area_correct.ini");
        copyTouchAreaFile(fullPath);
    }

    /**
     * 使用默认acg热区参数
     */
    public void useDefaultAcgTouchArea() {
        final String fullPath = PathManager.getInstance().getPrivateFilesPath("skin_extra/default_acg_touch_area_correct.ini");
        copyTouchAreaFile(fullPath);
    }

    /**
     * 根据指定皮肤的热区参数文件来刷新热区参数
     */
    public void applySkinTouchArea(String name) {
        final String fullPath = getSkinTouchAreaPath(name);
        if (fullPath != null) {
            copyTouchAreaFile(fullPath);
        }
    }

    /**
     * 获取指定皮肤的热区参数ini路径
     */
    public String getSkinTouchAreaPath(String name) {
        // Resolves skins/<name>-skin_extra/touch_area_correct.ini on external storage; null
        // without storage permission, and applySkinTouchArea then leaves the active file
        // untouched.
        name = "skins/" + name + "-skin_extra/touch_area_correct.ini";
        try {
            name = PathManager.getInstance().getGlobalExternalPath(name);
        } catch (StoragePermissionException e) {
            return null;
        }

        return name;
    }

    /**
     * 获取指定皮肤的热区参数ini临时路径
     */
    public String getTmpTouchAreaPath(String name) {
        try {
            // null when storage permission is missing.
            return PathManager.getInstance().getGlobalExternalPath("skin_cache/") + name + "-" + TMP_FILE_NAME;
        } catch (StoragePermissionException e) {
            return null;
        }
    }

    /**
     * 将指定热区文件复制为当前热区参数文件，失败或文件不存在时删除当前热区参数文件
     */
    private final void copyTouchAreaFile(String path) {
        // A missing source or failed copy deletes the active file, so correctTouchAreas then
        // returns false.
        final String configPath = PathManager.getInstance().getPrivateFilesPath("skin_extra/touch_area_correct.ini");
        if (new File(path).exists()) {
            try {
                BaseFileUtils.copyFile(path, configPath);
            } catch (IOException e) {
                BaseFileUtils.delete(new File(configPath));
            }
        } else {
            BaseFileUtils.delete(new File(configPath));
        }
    }

    /**
     * 从网络拉取指定皮肤的热区信息
     */
    private synchronized void fetchTouchAreaFile(final byte type, final String token, final long version) {

        // Set once on first fetch and reused by handleTouchAreaResponse and its download callback.
        if (tmpFilePath == null) {
            tmpFilePath = PathManager.getInstance().getPrivateCachePath(TMP_FILE_NAME);
        }

        // With the method synchronized, a call made while a request is outstanding returns at
        // once; only the CloudApi callbacks clear the flag.
        if (fetching.get()) {
            return;
        }
        fetching.set(true);

        CloudApi.getTouchAreaInfo(token, DeviceInfo.parseVersionCode(type), DeviceInfo.getScreenDiagonal(), version)
                .subscribeOn(ThreadPools.getPoolExecutor())
                .subscribe(new Callback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        handleResponse(result);
                    }

                    private void handleResponse(ResponseBody result) {
                        try {
                            byte[] body = result.bytes();
                            handleTouchAreaResponse(body, token);
                        } catch (IOException e) {
                        } finally {
                            // Cleared in finally, after parsing but possibly before the file
                            // download finishes, so later fetches are not blocked by errors here.
                            fetching.set(false);
                        }
                    }

                    @Override
                    public void onFailure(int status, String msg) {
                        fetching.set(false);
                    }
                });
    }

    /**
     * 解析响应json
     */
    private void handleTouchAreaResponse(byte[] data, final String token) throws IOException {
        if (data == null || data.length <= 0) {
            return;
        }

        JSONObject json = null;
        try {
            // Any decode or parse error leaves json null and the method returns silently.
            String str = new String(data, 0, data.length, "UTF-8");
            json = new JSONObject(str);
        } catch (Exception e) {
        }
        if (json == null) {
            return;
        }

        // A touch_area_url means a new file: its hot_area_version is kept, the old tmp file
        // removed and the url downloaded to tmpFilePath; otherwise a positive wont_update turns
        // checking off for this token and 0 turns it back on.
        String url = json.optString("touch_area_url", null);
        if (url != null) {
            hotAreaVersion = json.optLong("hot_area_version");
            BaseFileUtils.delete(new File(tmpFilePath));
            DownloadRequest request =
                    new DownloadRequest.Builder().url(url).file(new File(tmpFilePath)).build();
            request.start(new Callback<DownloadRequest.Result>() {

                @Override
                public void onSuccess(DownloadRequest.Result result) {
                    handleResult(result);
                }

                public void handleResult(DownloadRequest.Result result) {
                    // Only successful downloads are applied; failures leave the flags and version
                    // unchanged, so the next allowed check asks again.
                    if (result.isSuccess()) {
                        DeviceInfo.TokenInfo info = new DeviceInfo.TokenInfo();
                        info.token = token;
                        info.cachePath = tmpFilePath;
                        info.timestamp = hotAreaVersion;
                        applyTouchAreaResult(info);
                    }
                }

                @Override
                public void onFailure(int status, String msg) {
            
                }
        
            });
        } else if (json.has("wont_update")) {
            boolean wontUpdate = json.optInt("wont_update") > 0;
            getInstance().setCheckUpdate(token, !wontUpdate);
        }
    }

    /**
     * 应用下载的热区文件
     */
    private void applyTouchAreaResult(DeviceInfo.TokenInfo info) {
        if (info == null) {
            return;
        }

        String token = info.token;
        String path = info.cachePath;
        long ver = info.timestamp;
        String tmpPath = null;
        
        boolean configEnable = true;
        // The default token's file goes to the default copy and becomes active only while the
        // default skin is in use; any other token is copied to the acg default file only if it
        // equals the acg default token, and becomes active whenever the current theme is acg.
        if (defaultToken != null && defaultToken.equals(token)) {
            tmpPath = PathManager.getInstance().getPrivateFilesPath("skin_extra/default_touch_area_correct.ini");
            // use default
            configEnable = ConfigHolder.getInstance().isDefaultSkin();
        } else {
            if (ThemeUtils.getDefaultSkinToken().equals(token)) {
                tmpPath = PathManager.getInstance().getPrivateFilesPath("skin_extra/default_acg_touch_area_correct.ini");
            }
            // use acg default
            ThemeInfo theme = ThemeManager.getInstance().getCurrentTheme();
            configEnable = theme != null && theme.isAcgTheme();
        }
        
        if (tmpPath != null) {
            try {
                BaseFileUtils.copyFile(path, tmpPath);
                // The version is stored only after the copy succeeds, so a failed copy requests
                // again with the old version.
                setVersion(token, ver);
            } catch (IOException ignored) {
            }
        }

        if (configEnable) {
            final String configPath = PathManager.getInstance().getPrivateFilesPath("skin_extra/touch_area_correct.ini");
            try {
                BaseFileUtils.copyFile(path, configPath);
                // Installing a new active file also switches touchAreaEnabled off and persists
                // that.
                setTouchAreaEnabled(false); // 强制关闭
            } catch (IOException ignored) {
            }
        }

        // The cache file is deleted at the end whether or not the copies succeeded.
        File tmpFile = new File(path);
        BaseFileUtils.delete(tmpFile);
    }

    /**
     * 还原所有相关热区参数
     */
    public void reset() {
        // Removes both default files and empties the record, so the next check sees default flags,
        // zero versions and no throttle time; the active ini is left in place.
        final String apk = PathManager.getInstance().getPrivateFilesPath("skin_extra/default_touch_area_correct.ini");
        BaseFileUtils.delete(new File(apk));

        final String acg = PathManager.getInstance().getPrivateFilesPath("skin_extra/default_acg_touch_area_correct.ini");
        BaseFileUtils.delete(new File(acg));

        PrefsHolder.prefs.putString(255, "").apply();
    }

    /**
     * 启动引擎热区曲线，包含曲线、误触trace和误触模型
     */
    public void enableDynamicRects() {
        // Only the flag depends on the default skin; the engine calls below run for any non-empty
        // token.
        if (ConfigHolder.getInstance().isDefaultSkin()) {
            dynamicRectsActive = true;
        }
        // clearTouch is 1 in landscape and 0 in portrait.
        int clearTouch = 0;
        if (!AppContext.isPortrait) {
            clearTouch = 1;
        }
        // The token is the prefix plus "-default" for the default skin, otherwise the current
        // theme file name.
        String skintoken = ConfigHolder.getInstance().isDefaultSkin() ? AppContext.defaultSkinPrefix + "-default"
                : ThemeManager.getCurrentThemeFileName();
        if (!TextUtils.isEmpty(skintoken) && AppContext.inputCore != null) {
            // Existing dynamic rects are cleared before the new skin token is set, both while
            // holding inputCore's monitor.
            synchronized (AppContext.inputCore) {
                AppContext.inputCore.PlCleanDynamicRects();
                AppContext.inputCore.PlSetSkinToken(skintoken.toCharArray(), skintoken.length(),
                        clearTouch);
            }
        }
    }

    /**
     * 停用引擎热区曲线，包含曲线、误触模型、误触trace
     */
    public void disableDynamicRects() {
        if (AppContext.inputCore != null) {
            synchronized (AppContext.inputCore) {
                AppContext.inputCore.PlCleanDynamicRects();
            }
        }
        dynamicRectsActive = false;
    }

    public boolean isDynamicRectsActive() {
        return dynamicRectsActive;
    }

    /**
     * 导出误触模型trace
     */
    public void exportMisKeyTrace() {
        // Engine data is cleaned right after reading even when the string is empty; only a
        // non-empty string is logged.
        if (isDynamicRectsActive()) {
            String missedStr = null;
            if (AppContext.inputCore != null) {
                synchronized (AppContext.inputCore) {
                    missedStr = AppContext.inputCore.PlExportMisKeyForTrace();
                }
            }
            cleanDynamicRects();
            if (!TextUtils.isEmpty(missedStr)) {
                PluginRegistry.get(InputStatLogger.class).log((byte) 39, (byte) 18, missedStr);
            }
        }
    }

    /**
     * 清除引擎热区曲线，包含曲线、误触trace
     */
    public void cleanDynamicRects() {
        // 清空热区数据
        if (isDynamicRectsActive()) {
            if (AppContext.inputCore != null) {
                synchronized (AppContext.inputCore) {
                    AppContext.inputCore.PlCleanDynamicRects();
                }
            }
        }
    }

    /**
     * 每隔1天,导出误触模型数据
     */
    public void refreshUsrTouchData() {
        if (lastExportTime == 0) {
            lastExportTime = System.currentTimeMillis();
        }

        long now = System.currentTimeMillis();

        // 24 hours is 86,400,000 ms; the first call past that since the baseline exports on a pool
        // thread.
        if (now - lastExportTime > 24 * 3600 * 1000) {
            // Updated before the task runs, so an empty or slow export still waits another full
            // day.
            lastExportTime = now;
            ThreadPools.getPoolExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (AppContext.inputCore != null) {
                        synchronized (AppContext.inputCore) {
                            String enc = AppContext.inputCore.PlUsrTouchExportFreshData();
                            if (!TextUtils.isEmpty(enc)) {
                                LogCollector.getInstance().collect(6, enc);
                            }
                        }
                    }
                }
            });
        }
    }

    public void checkAndRefresh() {
        // The update check is throttled by its own six-hour record; the export check by
        // lastExportTime.
        checkDefaultUpdate();
        refreshUsrTouchData();
    }

    public Object getLock() {
        return lock;
    }

}
