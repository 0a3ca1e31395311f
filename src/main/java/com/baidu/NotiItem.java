/*
 * Models a pushed notification parsed from JSON. Common fields sit in this base class, and
 * type-specific fields sit in nested subclasses chosen by the numeric type. fromJson reads the
 * type, createByType builds the matching subclass, and applyJson fills it; toJson writes the same
 * keys back so items can be saved and rebuilt. Resources registered with cacheResource are mapped
 * to local paths through the shared NotificationStore. checkResourcesReady starts one download
 * batch for any missing file, and onBatchDone publishes the item once that batch succeeds.
 */
package com.baidu;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Base type of notification objects.
 * <p>
 * 封装通知消息本身、资源及其下载封装、以及通知的 {@link NotiStyleSet style}
 * 。
 */
public class NotiItem implements DownloadBatch.BatchListener {

    /**
     * 通知样式。
     * 
     * @see NotiStyleSet
     */
    protected NotiStyleSet style;

    /**
     * 点击处理工厂。
     * 
     * @see NotiClickFactory
     */
    protected NotiClickFactory category;

    /**
     * 是否已读。
     */
    public boolean read = false;

    /**
     * 消息键。
     */
    public int key = 0;

    /**
     * 消息类型。
     */
    public int type = 0;

    /**
     * 版本。
     */
    public int version = 0;

    /**
     * 优先级。
     */
    public int priority = 0;

    /**
     * 级别。
     */
    public int level = 0;

    /**
     * 最大出现个数。
     */
    public int maxShowCount = 0;

    /**
     * 起始时间。
     */
    public long startTime = 0;

    /**
     * 结束时间。
     */
    public long expireTime = 0;

    /**
     * 推送延迟。
     */
    public long pushDelay = 0;

    /**
     * 消息名。
     */
    public String name = null;

    /**
     * 标记。
     */
    public String mark = null;

    /**
     * 提示文字。
     */
    public String hint = null;

    /**
     * 标题文字。
     */
    public String title = null;

    /**
     * 资源地址。
     */
    public String res = null;

    /**
     * Like the other string fields, this stays null when its key ("dlink") is absent, because
     * applyJson passes null as the fallback.
     */
    public String dlink = null;

    public String token = null;

    /**
     * 大小。
     */
    public int size = 0;

    /**
     * 链接地址。
     */
    public String url = null;

    /**
     * 额外信息。
     */
    public String extra = null;

    public int reserved = 0;

    /**
     * 消息ID。
     * 
     * @see #getNotiId()
     */
    protected int notiId = -1;

    /**
     * 是否为广告。
     * 
     * @see #isAd()
     */
    protected boolean ad = false;

    /**
     * Networking options for resources.
     */
    protected int resNet = 0;

    protected int retryInterval = 1000;

    /**
     * 是否就绪。
     */
    protected boolean ready = true;

    /**
     * Downloaded resource paths, keyed by resource URL.
     * 
     * @see NotiItem#checkResourcesReady()
     */
    protected Map<String, String> resourcePaths = new HashMap<String, String>();

    public int loadMode = 1;

    /**
     * Private, so instances come only from createByType and the nested subclasses, which can call
     * it because they are nested in this class.
     */
    private NotiItem() {
    }

    /**
     * @return the category
     */
    final NotiClickFactory getCategory() {
        return category;
    }

    /**
     * @return the notification ID.
     */
    public final int getNotiId() {
        return notiId;
    }

    /**
     * @return the style
     */
    public final NotiStyleSet getStyle() {
        return style;
    }

    /**
     * @return {@code true} if it is an advertisement.
     */
    public final boolean isAd() {
        return ad;
    }

    /**
     * <p>
     * Mark a resource cache in order to download when appropriate.
     * 
     * @param resUrl
     *            a resource URL.
     */
    public final void cacheResource(String resUrl) {
        // Null or empty URLs are skipped, so they never get a path and never cause a download.
        if (!TextUtils.isEmpty(resUrl)) {
            final String path =
                    NotificationStore.getInstance().buildItemPath(this, resUrl);
            // A repeated URL overwrites its entry, so each URL maps to one path and appears at
            // most once in a download batch.
            resourcePaths.put(resUrl, path);
        }
    }

    /**
     * <p>
     * Get the cached resource path of a resource URL.
     * 
     * @param resUrl
     *            a resource URL.
     * @return The path to its cached resource.
     */
    public final String getResourcePath(String resUrl) {
        // Returns null for a URL that was never passed to cacheResource.
        return resourcePaths.get(resUrl);
    }

    /**
     * <p>
     * To check whether the resource are ready.
     * <p>
     * If not, it will start cache jobs if resource downloads
     * are required.
     * 
     * @return {@code true} if the resources are ready to use.
     */
    public final boolean checkResourcesReady() {
        // Starts as ready and turns false only when at least one registered file is missing or
        // unreadable, so an item with no cached resources is ready at once.
        boolean resReady = true;

        final Set<Map.Entry<String, String>> entrySet = resourcePaths.entrySet();
        if (entrySet != null && !entrySet.isEmpty()) {
            List<BatchDownloadRequest.DownloadItem> downloads = new ArrayList<BatchDownloadRequest.DownloadItem>();
            for (Map.Entry<String, String> entry : entrySet) {
                if (entry == null) {
                    continue;
                }

                // A file that exists and can be read counts as cached; anything else is queued
                // with its URL as source and its mapped path as target.
                File f = new File(entry.getValue());
                if (f.exists() && f.canRead()) {
                    continue;
                }
                downloads.add(new BatchDownloadRequest.DownloadItem(entry.getKey(), entry.getValue()));
            }
            if (!downloads.isEmpty()) {
                resReady = false;
                // All missing files go into one batch whose listener is this item, so onBatchDone
                // later records the outcome and may publish the item.
                DownloadBatch batch = new DownloadBatch(
                        (byte) 6, downloads, this);
                {
                    // Both range bounds get the same mapped value from resNet; for example resNet
                    // 0 gives 1 for start and for end.
                    batch.setRangeStart(toSourceType(resNet));
                    batch.setRangeEnd(toSourceType(resNet));
                }
                batch.start();
            }
        }

        // While a batch is pending, ready stays false until onBatchDone sets it from the batch
        // result.
        this.ready = resReady;

        return resReady;
    }

    /**
     * Maps the type code to a subclass: 10 plain, 16 update, 17 cell, 18 and 19 theme, 48 package,
     * 49 ciku, 51 emoji panel, 52 skin, 53 emoji. Any other code, 0 included, gives a base
     * NotiItem. Some subclass constructors also set the click factory, while the type field itself
     * is only filled later by applyJson.
     */
    static NotiItem createByType(int type) {
        NotiItem noti = null;
        switch (type) {
            case 10:
                noti = new PlainNoti();
                break;
            case 16:
                noti = new UpdateNoti();
                break;
            case 17:
                noti = new CellNoti();
                break;
            case 18:
            case 19:
                noti = new ThemeNoti();
                break;
            case 48:
                noti = new PackageNoti();
                break;
            case 49:
                noti = new CikuNoti();
                break;
            case 51:
                noti = new EmojiPanelNoti();
                break;
            case 52:
                noti = new SkinNoti();
                break;
            case 53:
                noti = new EmojiNoti();
                break;
            default:
                noti = new NotiItem();
                break;
        }
        return noti;
    }

    /**
     * Returns null when the text is not a valid JSON object; a missing "type" key reads as 0 and
     * yields a base NotiItem.
     */
    static NotiItem fromJson(String expression) {
        try {
            final JSONObject json = new JSONObject(expression);
            NotiItem item = createByType(json.optInt("type"));
            // applyJson is overridden, so the subclass version runs and reads its own keys after
            // the common ones.
            item.applyJson(json);
            return item;
        } catch (JSONException e) {
            // ignored
        }
        return null;
    }

    /**
     * Returns null if building the JSON throws.
     */
    static String toJsonString(NotiItem item) {
        try {
            return item.toJson().toString();
        } catch (JSONException e) {
            // ignored
        }
        return null;
    }

    /**
     * Stores the batch outcome in ready. On success the item goes to the store's publishItem with
     * the application context, the store's maximum count and the current time. On failure nothing
     * is published, and a later checkResourcesReady call queues the missing files again.
     */
    @Override
    public final void onBatchDone(List<DownloadBatch.BatchResult> results, boolean success) {
        ready = success;
        if (success) {
            NotificationStore.getInstance().publishItem(
                    AppContext.getApplication(),
                    this,
                    NotificationStore.getMaxCount(),
                    System.currentTimeMillis());
        }
    }

    /**
     * @param json
     *            The JSON type's object we need to parse.
     */
    protected void applyJson(final JSONObject json) {
        // A null object leaves every field unchanged. Missing numbers read as 0, booleans as false
        // and strings as null, except noti_id, which falls back to -1.
        if (json != null) {
            // read all basic fields
            key = json.optInt("key");
            type = json.optInt("type");
            priority = json.optInt("priority");
            version = json.optInt("version");
            level = json.optInt("level");
            // The JSON key for this field is "maxCase", and toJson writes the same key back.
            maxShowCount = json.optInt("maxCase");
            startTime = json.optLong("startTime");
            expireTime = json.optLong("expireTime");
            pushDelay = json.optLong("push_delay");
            name = json.optString("name", null);
            mark = json.optString("mark", null);
            hint = json.optString("hint", null);
            title = json.optString("title", null);
            url = json.optString("url", null);
            res = json.optString("res", null);
            dlink = json.optString("dlink", null);
            token = json.optString("token", null);
            size = json.optInt("size");

            read = json.optBoolean("hasRead");
            // The fallback -1 matches the field's default, so an item without noti_id keeps the
            // unset value.
            notiId = json.optInt("noti_id", -1);
            ad = json.optBoolean("is_ad");
            resNet = json.optInt("res_net");

            // style is replaced only when a "style" object is present; otherwise any earlier style
            // is kept.
            final JSONObject styleObject = json.optJSONObject("style");
            if (styleObject != null) {
                style = new NotiStyleSet();
                style.parseFromJson(styleObject, this);
            }
        }
    }

    /**
     * Writes every key that applyJson reads, under the same names, so a stored item can be rebuilt
     * through fromJson.
     */
    protected JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("key", key);
        json.put("type", type);
        json.put("priority", priority);
        json.put("version", version);
        json.put("level", level);
        json.put("maxCase", maxShowCount);
        json.put("startTime", startTime);
        json.put("expireTime", expireTime);
        json.put("push_delay", pushDelay);
        json.put("name", name);
        json.put("mark", mark);
        json.put("hint", hint);
        json.put("title", title);
        json.put("url", url);
        json.put("res", res);
        json.put("dlink", dlink);
        json.put("token", token);
        json.put("size", size);
        json.put("hasRead", read);
        json.put("noti_id", notiId);
        json.put("is_ad", ad);
        json.put("res_net", resNet);

        // style is written only when set, matching applyJson, which creates it only when the key
        // exists.
        if (style != null) {
            json.put("style", style.toJson());
        }

        return json;
    }

    // state controls

    /**
     * Mark the item as read.
     */
    public void markRead() {
        // Returning early keeps an already read item from triggering another store refresh and
        // save.
        if (read) {
            return;
        }

        read = true;
        // The store recomputes its visible items first and then saves them.
        NotificationStore.getInstance().updateVisible();
        NotificationStore.getInstance().saveItems(false);
    }

    /**
     * Maps the resource networking option to a download source type.
     * 
     * @param netType
     */
    public static int toSourceType(int netType) {
        // Example: 0 and 1 both give 1, 2 gives 2, 3 gives 3, and any other value, negative ones
        // included, gives 4.
        switch (netType) {
            case 0:
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 4;
        }
    }

    /**
     * Built for type 52. Its click factory is NotiClickFactoryThree, and it adds skin_type and
     * skin_id to the common keys.
     */
    public static final class SkinNoti extends NotiItem {
        private int skinType;
        private int skinId;

        private SkinNoti() {
            super();
            category = NotiClickFactory.NotiClickFactoryThree.getInstance();
        }

        /**
         * @return the skinId
         */
        public int getSkinId() {
            return skinId;
        }

        /**
         * @param skinId
         *            the skinId to set
         */
        void setSkinId(int skinId) {
            this.skinId = skinId;
        }

        /**
         * @return the skinType
         */
        public int getSkinType() {
            return skinType;
        }

        /**
         * @param skinType
         *            the skinType to set
         */
        void setSkinType(int skinType) {
            this.skinType = skinType;
        }

        @Override
        protected void applyJson(JSONObject json) {
            super.applyJson(json);
            skinType = json.optInt("skin_type");
            skinId = json.optInt("skin_id");
        }

        @Override
        protected JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            json.put("skin_type", skinType);
            json.put("skin_id", skinId);
            return json;
        }

        /**
         * Keeps 2 and 3 and folds every other value into 1; for example 0 or 7 gives 1.
         */
        public static int normalizeSkinType(int type) {
            switch (type) {
                case 2:
                    return 2;
                case 3:
                    return 3;
                default:
                    return 1;
            }
        }

    }

    /**
     * Built for type 53, with click factory NotiClickFactoryTwo and the extra key emoji_id.
     */
    public static final class EmojiNoti extends NotiItem {
        private int emojiId;

        private EmojiNoti() {
            super();
            category = NotiClickFactory.NotiClickFactoryTwo.getInstance();
        }

        /**
         * @return the emojiId
         */
        public int getEmojiId() {
            return emojiId;
        }

        /**
         * @param emojiId
         *            the emojiId to set
         */
        public void setEmojiId(int emojiId) {
            this.emojiId = emojiId;
        }

        @Override
        protected void applyJson(JSONObject json) {
            super.applyJson(json);
            emojiId = json.optInt("emoji_id");
        }

        @Override
        protected JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            json.put("emoji_id", emojiId);
            return json;
        }

    }

    /**
     * Built for type 51, with click factory NotiClickFactoryOne; it uses the same emoji_id key as
     * EmojiNoti.
     */
    public static final class EmojiPanelNoti extends NotiItem {
        private int emojiId;

        private EmojiPanelNoti() {
            super();
            category = NotiClickFactory.NotiClickFactoryOne.getInstance();
        }

        /**
         * @return the emojiId
         */
        public int getEmojiId() {
            return emojiId;
        }

        /**
         * @param emojiId
         *            the emojiId to set
         */
        public void setEmojiId(int emojiId) {
            this.emojiId = emojiId;
        }

        @Override
        protected void applyJson(JSONObject json) {
            super.applyJson(json);
            emojiId = json.optInt("emoji_id");
        }

        @Override
        protected JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            json.put("emoji_id", emojiId);
            return json;
        }

    }

    /**
     * Built for type 49; it adds no fields and only sets the browse click factory.
     */
    public static final class CikuNoti extends NotiItem {

        private CikuNoti() {
            super();
            category = NotiClickFactory.NotiClickFactoryBrowse.getInstance();
        }

    }

    /**
     * Built for type 48. Its constructor sets no click factory, so category stays null.
     */
    public static final class PackageNoti extends NotiItem {
        private String packageName;

        public PackageNoti() {
            super();
        }

        /**
         * @return the packageName
         */
        public String getPackageName() {
            return packageName;
        }

        /**
         * @param packageName
         *            the packageName to set
         */
        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        @Override
        protected void applyJson(JSONObject json) {
            super.applyJson(json);
            // optString without a fallback yields an empty string, not null, when pkg_name is
            // missing.
            packageName = json.optString("pkg_name");
        }

        @Override
        protected JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            json.put("pkg_name", packageName);
            return json;
        }

    }

    /**
     * Built for both type 18 and type 19.
     */
    public static final class ThemeNoti extends NotiItem {
        public String themeIdText;
        public String themeRes;
        public int themeId;

        public ThemeNoti() {
            super();
        }

        @Override
        protected void applyJson(JSONObject json) {
            super.applyJson(json);
            // The same theme_id key is read twice: as a number (-1 when absent or not numeric) and
            // as text (null when absent).
            themeId = json.optInt("theme_id", -1);
            themeIdText = json.optString("theme_id", null);
            themeRes = json.optString("theme_res", null);
        }

        @Override
        protected JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            json.put("theme_id", themeId);
            json.put("theme_id", themeIdText);
            json.put("theme_res", themeRes);
            return json;
        }

    }

    /**
     * Built for type 17; only cell_id and cell_name go through JSON, and cellId falls back to -1.
     */
    public static final class CellNoti extends NotiItem {
        public String author;
        public String cellName;
        public int cellId;
        public int cellFlag;
        public String keywords;

        public CellNoti() {
            super();
        }

        @Override
        protected void applyJson(JSONObject json) {
            super.applyJson(json);
            cellId = json.optInt("cell_id", -1);
            cellName = json.optString("cell_name", null);
        }

        @Override
        protected JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            json.put("cell_id", cellId);
            json.put("cell_name", cellName);
            return json;
        }

    }

    /**
     * Built for type 10; flag is not read from or written to JSON.
     */
    public static final class PlainNoti extends NotiItem {
        public boolean flag = false;

        public PlainNoti() {
            super();
        }

    }

    /**
     * Built for type 16; besides its own keys, the whole object is also handed to
     * AppUpdateDialog.UpdateInfo.
     */
    public static final class UpdateNoti extends NotiItem {
        public int expirationDays;
        public int specifiedVersion;
        public int lessThanVersion;
        public int forceUpdate;
        public long currentTimestamp;
        public int silentDown;
        public AppUpdateDialog.UpdateInfo updateInfo;
        public String summary;
        /**
         * Has the same name as the inherited int field, so inside this class version means this
         * String, while super.applyJson still fills the inherited number.
         */
        public String version;

        public UpdateNoti() {
            super();
        }

        @Override
        protected void applyJson(JSONObject json) {
            super.applyJson(json);
            version = json.optString("version", null);
            summary = json.optString("summary", null);

            forceUpdate = json.optInt("force_update", 0);
            specifiedVersion = json.optInt("specified_version", 0);
            lessThanVersion = json.optInt("less_than_version", 0);
            // When AppContext.stateByteB equals 3, expiration_days_wifi is read, otherwise
            // expiration_days_gprs; toJson writes the chosen value under both keys.
            if (AppContext.stateByteB == 3) {
                expirationDays = json.optInt("expiration_days_wifi", 0);
            } else {
                expirationDays = json.optInt("expiration_days_gprs", 0);
            }
            currentTimestamp = json.optLong("current_timestamp", 0);
            silentDown = json.optInt("silent_down", 0);

            // UpdateInfo parses the full object again from its text form; toJson does not write
            // it, so it is rebuilt each time the item is parsed.
            updateInfo = new AppUpdateDialog.UpdateInfo();
            updateInfo.parse(json.toString());
        }

        @Override
        protected JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            json.put("version", version);
            json.put("summary", summary);
            json.put("force_update", forceUpdate);
            json.put("specified_version", specifiedVersion);
            json.put("less_than_version", lessThanVersion);
            json.put("expiration_days_wifi", expirationDays);
            json.put("expiration_days_gprs", expirationDays);
            json.put("current_timestamp", currentTimestamp);
            json.put("silent_down", silentDown);
            return json;
        }

    }

}
