/*
 * Decides whether cloud suggestions are active for the current editor, using a per-package
 * whitelist of sorted editor ids stored in a private file. The constructor loads any saved
 * whitelist, and setSugVersion downloads a new file when the server names a different version,
 * reloading it on success. updateSuggestionState takes the editor's details to choose an editor id
 * and set the active flag, and isActive adds runtime suppression checks. The remaining methods
 * pass through to the SuggestConfig helper.
 */
package com.baidu;

import okhttp3.ResponseBody;

import com.baidu.input.ime.cloudinput.CloudInfo;
import com.baidu.util.Base64Encoder;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SugWhitelistManager extends SugMatcher {
    /**
     * Version of the last whitelist download that succeeded; -1 until then, so any other version
     * starts a download.
     */
    int appliedEditorId;
    private String defaultWhitelistJson;
    private int pendingEditorId;
    private SuggestConfig sugHelper;
    private boolean suggestionActive;
    private String whitelistFileName;
    private String whitelistJson;
    /**
     * Maps package names to ascending editor ids; created on the first load and refilled in place
     * by each parse.
     */
    private HashMap<String, int[]> whitelistMap;

    public SugWhitelistManager() {
        this.defaultWhitelistJson = "{\"data\":{\"com.android.mms\":[2,1],\"com.UCMobile\":[1],\"com.uc.browser\":[1,2],\"com.baidu.browser.apps\":[1,2],\"com.baidu.searchbox\":[1,2],\"com.android.browser\":[1,2]},\"status\":1,\"error_info\":\"\"}";
        this.appliedEditorId = -1;
        this.pendingEditorId = -1;
        NetworkHelper.init(InputCoreManager.imeService);
        this.whitelistFileName = PathManager.getInstance().getPrivateFilesPath("sug_whitelist");
        this.sugHelper = new SuggestConfig();
        loadWhitelistFile();
    }

    public String getWhitelistJson() {
        return this.whitelistJson;
    }

    /**
     * Expects an object whose status is 1 and whose data field is Base64 of a JSON object mapping
     * package names to id arrays; the map is cleared only once that object parses, so a failure
     * before then keeps the previous entries, and any exception is swallowed.
     */
    private void parseWhitelist(byte[] bArr) {
        try {
            JSONObject jSONObject = new JSONObject(new String(bArr));
            if (jSONObject.optInt("status") == 1) {
                this.whitelistJson = Base64Encoder.B64Decode(jSONObject.optString("data"), "UTF-8");
                if (this.whitelistJson != null) {
                    JSONObject whitelist = new JSONObject(this.whitelistJson);
                    Iterator keys = whitelist.keys();
                    this.whitelistMap.clear();
                    while (keys.hasNext()) {
                        String pkg = (String) keys.next();
                        // A value that is not a JSON array is skipped; the other entries are kept.
                        int[] parseIdArray;
                        try {
                            parseIdArray = parseIdArray(whitelist.optString(pkg));
                        } catch (Exception e) {
                            continue;
                        }
                        if (parseIdArray != null) {
                            this.whitelistMap.put(pkg, parseIdArray);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Missing or non-numeric elements become 0 through optInt, and the ids are sorted ascending,
     * so [2,1] becomes [1,2]; a value that is not a JSON array throws to the caller.
     */
    private int[] parseIdArray(String json) throws Exception {
        int i = 0;
        JSONArray jSONArray = new JSONArray(json);
        int[] ids = new int[jSONArray.length()];
        try {
            while (i < jSONArray.length()) {
                ids[i] = jSONArray.optInt(i);
                i++;
            }
            Arrays.sort(ids);
            return ids;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The sug whitelist version the server config names (sug_version).
     * A download starts only when the id differs from the last applied one. appliedEditorId
     * changes only after a successful download, so a failed download leaves the old value and the
     * next call retries. pendingEditorId is read when the download completes, so the newest
     * requested id is the one recorded.
     */
    public void setSugVersion(int editorId) {
        this.pendingEditorId = editorId;
        if (this.appliedEditorId != this.pendingEditorId) {
            // The fetched response body is streamed into the whitelist file, and the download's
            // Boolean outcome reaches onResult.
            CloudApi.getSuggestList().observeOn(ThreadPools.getPoolExecutor()).flatMap(new MapFunction() {
                @Override
                public Object apply(Object body) throws Exception {
                    return download((ResponseBody) body);
                }

                public TaskChain<Boolean> download(ResponseBody responsePayload) {
                    return StreamDownloader.downloadAsync(responsePayload, SugWhitelistManager.this.whitelistFileName);
                }
            }).subscribe(new Callback() {
                @Override
                public void onSuccess(Object result) {
                    onResult((Boolean) result);
                }

                public void onResult(Boolean bool) {
                    // Only a true outcome records the version and reparses the file; false, null
                    // or a failure leaves both unchanged.
                    if (bool != null && bool.booleanValue()) {
                        SugWhitelistManager.this.appliedEditorId = SugWhitelistManager.this.pendingEditorId;
                        SugWhitelistManager.this.loadWhitelistFile();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                }
            });
        }
    }

    /**
     * A missing file leaves the map as it was, empty on first use, and read errors are ignored.
     */
    private void loadWhitelistFile() {
        if (this.whitelistMap == null) {
            this.whitelistMap = new HashMap<>();
        }
        FileInputStream da = BaseFileUtils.openInputStream(this.whitelistFileName);
        if (da != null) {
            try {
                parseWhitelist(StreamUtils.readBytes(da, 0, da.available(), 1024));
            } catch (Exception e) {
            } finally {
                StreamUtils.closeQuietly(da);
            }
        }
    }

    public void updateSuggestionState(int editorOptions, int inputType, CharSequence hintText) {
        // Suggestions stay off unless a core switch is on and the current level meets a configured
        // minimum; for the package named here the editor id comes from SearchState and 0 means
        // off, while any other whitelisted package activates only when pickMatch, given its ids
        // with the input type, options and hint, returns a positive id.
        if (InputCoreManager.coreSettings.getBoolean(2696) && InputCoreManager.currentLevel >= InputCoreManager.coreSettings.getInt(2698)) {
            String sugPackageInfo = CloudInfo.getSugPackageInfo();
            if (sugPackageInfo != null) {
                if (sugPackageInfo.equals("com.baidu.input_heisha")) {
                    int editorId = SearchState.getEditorId();
                    if (editorId != 0) {
                        applyEditorId(editorId);
                        return;
                    } else {
                        this.suggestionActive = false;
                        return;
                    }
                } else if (this.whitelistMap != null && this.whitelistMap.containsKey(sugPackageInfo)) {
                    int matchedId = pickMatch((int[]) this.whitelistMap.get(sugPackageInfo), inputType, editorOptions, hintText);
                    if (matchedId > 0) {
                        applyEditorId(matchedId);
                        return;
                    }
                }
            }
        }
        // Every path that does not apply an editor id ends here and turns suggestions off.
        this.suggestionActive = false;
    }

    private void applyEditorId(int editorId) {
        // Publishes the id to CloudInfo, marks suggestions active and clears the helper's cache.
        CloudInfo.setEditorId(editorId);
        this.suggestionActive = true;
        if (this.sugHelper != null) {
            this.sugHelper.clearCache();
        }
    }

    public boolean isActive() {
        return this.suggestionActive && !isSuppressed();
    }

    private boolean isSuppressed() {
        // A search service running on the fake connection is never suppressed; otherwise any one
        // of the states below suppresses suggestions even while the active flag is set.
        if (InputCoreManager.imeService.isSearchServiceOn() && InputCoreManager.imeService.isFakeInputConnection()) {
            return false;
        }
        return SugCloudTask.sugEnabled || 
            InputCoreManager.isLayoutFlagOn() || 
            (InputCoreManager.themeDelegate != null && InputCoreManager.themeDelegate.isEnabled()) || 
            InputCoreManager.romMode == 2 || 
            !isPlatformAllowed() || 
            InputCoreManager.imeService.imeController.imeState.typeGroup == 48;
    }

    private final boolean isPlatformAllowed() {
        return ImeSettings.platformAllowed;
    }

    /** The sug icon list version the server config names: a newer one refetches the list. */
    public void setSugIconVersion(int version) {
        if (this.sugHelper != null) {
            this.sugHelper.fetch(version);
        }
    }

    /**
     * Returns the helper's URL for the id and action type, or null without a helper.
     */
    public String getSuggestionBefore(int id, int actionType) {
        if (this.sugHelper != null) {
            return this.sugHelper.getUrl(id, actionType);
        }
        return null;
    }

    /**
     * Returns the helper's text for the id and action type, or null without a helper.
     */
    public String getSuggestionAfter(int id, int actionType) {
        if (this.sugHelper != null) {
            return this.sugHelper.getText(id, actionType);
        }
        return null;
    }
}
