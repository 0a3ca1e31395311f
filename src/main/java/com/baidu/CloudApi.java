/*
 * Wraps each ApiService call so that callers get a TaskChain, or in a few cases a plain Single or
 * AsyncCall, instead of the raw call. Most methods reach the shared ApiService through getApi,
 * which builds it once from ApiClient's global configuration and caches it. A few methods build a
 * separate ApiService from their own ClientConfig to change the base URL or add an interceptor.
 * Request bodies are assembled here: form fields go into maps, uploads into OkHttp multipart
 * bodies, and record, event and log beans go to JSON with Gson and then to Base64. ApiClient's
 * configuration must be set before the first call that goes through getApi.
 */
package com.baidu;

import io.reactivex.Single;
import com.google.gson.Gson;

import okhttp3.ResponseBody;
import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import android.text.TextUtils;

import com.baidu.android.common.security.MD5Util;
import com.baidu.aremotion.ARNative;
import com.baidu.input.ImeApplicationLike;
import com.baidu.input_heisha.R;
import com.baidu.input.emojis.material.ARMaterial;
import com.baidu.input.emojis.material.ARMaterialCategroyList;
import com.baidu.input.ime.ocr.bean.OcrResultBean;
import com.baidu.input.ime.searchservice.bean.CardBean;
import com.baidu.input.ime.searchservice.bean.CommendatoryHotWordBean;
import com.baidu.input.ime.searchservice.bean.TransResultBean;
import com.baidu.input.network.bean.ACGDownLoadBean;
import com.baidu.input.network.bean.ARFightBean;
import com.baidu.input.network.bean.ARModuleBean;
import com.baidu.input.network.bean.ActiveBean;
import com.baidu.input.network.bean.CangJieBean;
import com.baidu.input.network.bean.CheckBiWordCkBean;
import com.baidu.input.network.bean.CheckCategoryCkBean;
import com.baidu.input.network.bean.CheckResInfoBean;
import com.baidu.input.network.bean.CheckWifiBean;
import com.baidu.input.network.bean.DownloadInfo;
import com.baidu.input.network.bean.EmojiSugBean;
import com.baidu.input.network.bean.PerformanceBean;
import com.baidu.input.network.bean.SearchBaseBean;
import com.baidu.input.network.bean.SkinSugBean;
import com.baidu.input.network.bean.TurbonetUpdateInfoBean;
import com.baidu.input.network.bean.WordsLibBean;
import com.baidu.util.Base64Encoder;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance state. Every member except requestLogoConfig is static, and the single
 * INSTANCE exists only to reach that method.
 */
public class CloudApi {

    /**
     * Builds the query map for the search endpoint and maps the reply to CardBean[] through
     * CardsConverter. Optional fields are sent only when present: s_qr and s_ac when non-empty,
     * and aremoji_num when the count is above zero. For queryType 1, serviceId 3, arEmojiCount 0,
     * hot true and a null accessory, the map holds qt=1, svc_id=3 and s_hot=1, plus s_qr if query
     * is non-empty.
     */
    public static TaskChain<CardBean[]> searchCards(int queryType, int serviceId, int arEmojiCount, String query, String accessory, boolean hot) {
        HashMap params = new HashMap();
        params.put("qt", String.valueOf(queryType));
        params.put("svc_id", String.valueOf(serviceId));
        // s_hot is sent on every call, as the text 1 or 0, unlike the optional fields below.
        params.put("s_hot", hot ? "1" : "0");
        if (!TextUtils.isEmpty(query)) {
            params.put("s_qr", query);
        }

        if (!TextUtils.isEmpty(accessory)) {
            params.put("s_ac", accessory);
        }

        if (arEmojiCount > 0) {
            params.put("aremoji_num", String.valueOf(arEmojiCount));
        }

        // The query is also passed on its own after encoding by SearchParamEncoder with the app
        // context. This happens even when query is empty, in which case the map carries no s_qr.
        String encodedQuery = SearchParamEncoder.encodeQuery(query, InputCoreManager.getAppContext());
        return RxResultUtils.toTaskChain(getApi().searchData(params, encodedQuery)).map(new CardsConverter());
    }

    /**
     * Reuses the search endpoint with the query type fixed at 5 and maps the reply through
     * TransResultMapper. Empty or null from and to values are left out of the map, so then only
     * the encoded text is sent.
     */
    public static TaskChain<TransResultBean> translateText(String text, String from, String to) {
        HashMap params = new HashMap();
        params.put("qt", String.valueOf(5));
        if (!TextUtils.isEmpty(from)) {
            params.put("tans_from", from);
        }

        if (!TextUtils.isEmpty(to)) {
            params.put("tans_to", to);
        }

        String encodedText = SearchParamEncoder.encodeQuery(text, InputCoreManager.getAppContext());
        return RxResultUtils.toTaskChain(getApi().searchData(params, encodedText)).map(new TransResultMapper());
    }

    /**
     * Lazily built shared ApiService. It is volatile so that the double-checked locking in
     * getDefaultApi publishes a fully built instance to other threads. Nothing in this class
     * clears it, so configuration changes made after the first build do not reach it.
     */
    private static volatile ApiService cachedApi;
    /**
     * Entry point for most request methods; it delegates to getDefaultApi.
     */
    private static ApiService getApi() {
        return getDefaultApi();
    }

    /**
     * Returns the cached ApiService, creating it on first use from ApiClient.getClient(). The
     * configuration check runs on every call, before the cache is consulted, so an unset ApiClient
     * configuration raises AssertionError even after the instance exists.
     */
    public static ApiService getDefaultApi() {
        if (ApiClient.getConfig() == null) {
            throw new AssertionError("configuration can not be null.");
        } else {
            // Lock-free first check. The second check inside the lock stops two threads that both
            // saw null from each building an instance.
            if (cachedApi == null) {
                synchronized (ApiClient.class) {
                    if (cachedApi == null) {
                        cachedApi = ApiClient.getClient().create(ApiService.class);
                    }
                }
            }
            return cachedApi;
        }
    }

    /**
     * Builds a fresh client and ApiService for the given configuration on each call; the result is
     * not cached. A null config raises AssertionError before any client is built.
     */
    public static ApiService createApi(final ApiClient.ClientConfig config) {
        if (config == null) {
            throw new AssertionError("configuration can not be null.");
        } else {
            return ApiClient.createClient(config).create(ApiService.class);
        }
    }

    /**
     * Builds a configuration whose base URL is fixed to url. Its client reports responses and
     * failures through a MetricsInterceptor that uses the consumers from ImeApplicationLike.
     */
    private static ApiClient.ClientConfig createConfig(final String url) {
        ApiClient.ClientConfig.ConfigBuilder builder = new ApiClient.ClientConfig.ConfigBuilder();
        builder.addInterceptor(new MetricsInterceptor(ImeApplicationLike.getResponseConsumer(), ImeApplicationLike.getFailureConsumer()));
        // The supplier returns the captured url on every get, so the base URL never changes for
        // clients built from this configuration.
        return builder.setBaseUrl(new ValueSupplier<String>() {
            @Override
            public String get() {
                return url;
            }
        }).build();
    }

    /**
     * Maps the reply through CommendatoryHotWordMapper, so callers get the bean and not the raw
     * response.
     */
    public static TaskChain<CommendatoryHotWordBean> getCommendatoryHotWords() {
        return RxResultUtils.toTaskChain(getApi().getSsList()).map(new CommendatoryHotWordMapper());
    }

    /**
     * Passes both longs straight to the hot-patch upgrade endpoint and returns its
     * HotpatchResponse without mapping.
     */
    public static TaskChain<HotpatchResponse> fetchItem(long first, long second) {
        return RxResultUtils.toTaskChain(getApi().getHotpatchUpgrade(first, second));
    }

    /**
     * Downloads url to path through the shared ApiService. The Boolean comes from
     * StreamDownloader.
     */
    public static TaskChain<Boolean> checkDownload(String url, String path) {
        return checkWithApi(url, path, getApi());
    }

    /**
     * Performs the same download through a one-off ApiService whose base URL comes from
     * ImeApplicationLike. Unlike createConfig, this configuration adds no MetricsInterceptor.
     */
    public static TaskChain<Boolean> checkDownloadWithBase(String url, String path) {
        ApiClient.ClientConfig config = (new ApiClient.ClientConfig.ConfigBuilder()).setBaseUrl(ImeApplicationLike.getBaseUrl()).build();
        ApiService api = createApi(config);
        return checkWithApi(url, path, api);
    }

    /**
     * Requests url, then moves to the shared pool executor before flatMapping the ResponseBody
     * into StreamDownloader.downloadAsync. Writing the body to path therefore runs on that pool,
     * and the chain ends with the downloader's Boolean.
     */
    private static TaskChain<Boolean> checkWithApi(final String url, final String path, ApiService api) {
        return RxResultUtils.toTaskChain(api.postSignedData(url)).observeOn(ThreadPools.getPoolExecutor()).flatMap(new MapFunction() {
            @Override
            public Object apply(Object input) throws Exception {
                return download((ResponseBody) input);
            }

            // Typed helper, so that apply, which receives an Object, can pass on a ResponseBody.
            // path is captured from the enclosing call.
            public TaskChain<Boolean> download(ResponseBody body) {
                return StreamDownloader.downloadAsync(body, path);
            }
        });
    }

    /**
     * Starts from the application's base configuration, adds a ProgressInterceptor bound to
     * listener, and downloads through a client built only for this call. Progress callbacks
     * therefore cover only this download, and other requests on the shared ApiService are not
     * affected.
     */
    public static TaskChain<Boolean> checkWithListener(final String url, final String path, final ProgressListener listener) {
        ApiClient.ClientConfig.ConfigBuilder builder = ImeApplicationLike.getBaseConfiguration(InputCoreManager.getAppContext().getApplicationContext());
        builder.addInterceptor(new ProgressInterceptor(listener));
        ApiClient.ClientConfig config = builder.build();
        ApiService api = createApi(config);
        return checkWithApi(url, path, api);
    }

    /**
     * Returns the raw body of the same signed request that checkWithApi uses, leaving the reading
     * to the caller.
     */
    public static TaskChain<ResponseBody> fetchResource(String url) {
        return RxResultUtils.toTaskChain(getApi().postSignedData(url));
    }

    public static TaskChain<ResponseBean<String>> getLatestVersions() {
        return RxResultUtils.toTaskChain(getApi().getMinimalistAndroid());
    }

    /**
     * Sends file as a multipart part named file, with the file's own name as the filename,
     * together with the two strings. OkHttp reads a file body when the request is written, not
     * here, so the file must still exist at that time.
     */
    public static TaskChain<ResponseBody> uploadFile(String first, String second, File file) {
        MediaType mediaType = MediaType.parse("multipart/form-data");
        RequestBody body = RequestBody.create(mediaType, file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);
        return RxResultUtils.toTaskChain(getApi().uploadResFile(first, second, part));
    }

    public static TaskChain<ResponseBean<String>> getConfigList() {
        return RxResultUtils.toTaskChain(getApi().getAddressBookVoice());
    }

    /**
     * Wraps text as one multipart/form-data typed body, not as a named form part, for
     * checkNoteExists.
     */
    public static TaskChain<DataResult<DataResult.Upload>> uploadText(String text) {
        MediaType mediaType = MediaType.parse("multipart/form-data");
        RequestBody body = RequestBody.create(mediaType, text);
        return RxResultUtils.toTaskChain(getApi().checkNoteExists(body));
    }

    /**
     * Sends the file as a part named note with its own filename, next to text as a separate typed
     * body.
     */
    public static TaskChain<DataResult<NoteData>> uploadNote(String first, String text, File file) {
        MediaType mediaType = MediaType.parse("multipart/form-data");
        RequestBody fileBody = RequestBody.create(mediaType, file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("note", file.getName(), fileBody);
        RequestBody textBody = RequestBody.create(mediaType, text);
        return RxResultUtils.toTaskChain(getApi().backupNote(first, textBody, part));
    }

    /**
     * Sends text as a single multipart/form-data typed body together with first; no named part is
     * built.
     */
    public static TaskChain<DataResult<DataResult.Form>> postForm(String first, String text) {
        MediaType mediaType = MediaType.parse("multipart/form-data");
        RequestBody body = RequestBody.create(mediaType, text);
        return RxResultUtils.toTaskChain(getApi().restoreNote(first, body));
    }

    public static TaskChain<ResponseBody> getVersionInfo() {
        return RxResultUtils.toTaskChain(getApi().getVoiceTips());
    }

    /**
     * Wraps data in a form body with one part. name is the field name and fileName the filename in
     * that part's header.
     */
    public static TaskChain<ResponseBody> uploadBytes(String name, String fileName, byte[] data) {
        MediaType mediaType = MediaType.parse("application/octet-stream");
        RequestBody body = RequestBody.create(mediaType, data);
        MultipartBody multipart = (new MultipartBody.Builder()).setType(MultipartBody.FORM).addFormDataPart(name, fileName, body).build();
        return RxResultUtils.toTaskChain(getApi().submitFeedback(multipart));
    }

    /**
     * Builds the same one-part body as uploadBytes but sends it to submitFeedbackAnswer.
     */
    public static TaskChain<ResponseBody> uploadBytesPut(String name, String fileName, byte[] data) {
        MediaType mediaType = MediaType.parse("application/octet-stream");
        RequestBody body = RequestBody.create(mediaType, data);
        MultipartBody multipart = (new MultipartBody.Builder()).setType(MultipartBody.FORM).addFormDataPart(name, fileName, body).build();
        return RxResultUtils.toTaskChain(getApi().submitFeedbackAnswer(multipart));
    }

    public static TaskChain<ResponseBody> fetchByUrl(String url) {
        return RxResultUtils.toTaskChain(getApi().postPlainData(url));
    }

    /**
     * Sends data as a form-urlencoded body to path, on a client built only for baseUrl through
     * createConfig. Each call therefore creates a new client that carries the metrics interceptor.
     */
    public static TaskChain<ResponseBody> postUrlEncoded(String baseUrl, String path, byte[] data) {
        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        RequestBody body = RequestBody.create(mediaType, data);
        ApiService api = createApi(createConfig(baseUrl));
        return RxResultUtils.toTaskChain(api.postRawData(path, body));
    }

    public static TaskChain<ResponseBody> fetchList(String param) {
        return RxResultUtils.toTaskChain(getApi().getSkinItemDetail(param));
    }

    public static TaskChain<ResponseBody> getRecommendList(int first, int second, int third) {
        return RxResultUtils.toTaskChain(getApi().getSkinAdsOpcate(first, second, third));
    }

    public static TaskChain<ResponseBody> getCategoryList(int first, int second, int third) {
        return RxResultUtils.toTaskChain(getApi().getSkinAdsMarket(first, second, third));
    }

    public static TaskChain<ResponseBody> getSearchPage(String keyword, int first, int second) {
        return RxResultUtils.toTaskChain(getApi().searchSkin(keyword, first, second));
    }

    public static TaskChain<ResponseBody> getEmojiList(int first, int second, int third) {
        return RxResultUtils.toTaskChain(getApi().getSkinAdsCate(first, second, third));
    }

    public static TaskChain<ResponseBody> getResourceInfo(String param) {
        return RxResultUtils.toTaskChain(getApi().upgradeSkin(param));
    }

    public static TaskChain<ResponseBody> getTemplate(int param) {
        return RxResultUtils.toTaskChain(getApi().getSkinMarketRecommend(param));
    }

    public static TaskChain<ResponseBody> reportStat(String param, int first, int second, int third, int fourth) {
        return RxResultUtils.toTaskChain(getApi().getEmojiAdsMarket(param, first, second, third, fourth));
    }

    public static TaskChain<ResponseBody> reportUsage(String param, int first, int second, int third, int fourth) {
        return RxResultUtils.toTaskChain(getApi().getEmoticonAdsCate(param, first, second, third, fourth));
    }

    public static TaskChain<ResponseBody> fetchDetail(String param) {
        return RxResultUtils.toTaskChain(getApi().operateType(param));
    }

    public static TaskChain<ResponseBody> fetchTags(String param) {
        return RxResultUtils.toTaskChain(getApi().enableEmoticon(param));
    }

    public static TaskChain<ResponseBody> fetchBanner(String param) {
        return RxResultUtils.toTaskChain(getApi().getAcsAirwl(param));
    }

    public static TaskChain<ResponseBody> getHomeData() {
        return RxResultUtils.toTaskChain(getApi().getAcsAirpack());
    }

    public static TaskChain<ResponseBody> getFeed() {
        return RxResultUtils.toTaskChain(getApi().getIntGuidance());
    }

    public static TaskChain<ResponseBody> fetchSkin(String param) {
        return RxResultUtils.toTaskChain(getApi().getAcsAirstra(param));
    }

    public static TaskChain<ResponseBody> fetchPack(String param) {
        return RxResultUtils.toTaskChain(getApi().getMmiMap(param));
    }

    /**
     * Sends two file parts: file under the field name 0 and keyFile under key, each with its own
     * filename.
     */
    public static TaskChain<ResponseBody> uploadTwoFiles(String first, String second, File file, File keyFile) {
        MediaType mediaType = MediaType.parse("multipart/form-data");
        RequestBody fileBody = RequestBody.create(mediaType, file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("0", file.getName(), fileBody);
        RequestBody keyBody = RequestBody.create(mediaType, keyFile);
        MultipartBody.Part keyPart = MultipartBody.Part.createFormData("key", keyFile.getName(), keyBody);
        return RxResultUtils.toTaskChain(getApi().uploadBackupFile(first, second, filePart, keyPart));
    }

    public static TaskChain<ResponseBody> queryInfo(String first, String second) {
        return RxResultUtils.toTaskChain(getApi().listBackupFiles(first, second));
    }

    /**
     * Sends only a key part, built the same way as the key part in uploadTwoFiles, to
     * deleteBackupFile.
     */
    public static TaskChain<ResponseBody> uploadKeyFile(String first, String second, File file) {
        MediaType mediaType = MediaType.parse("multipart/form-data");
        RequestBody body = RequestBody.create(mediaType, file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("key", file.getName(), body);
        return RxResultUtils.toTaskChain(getApi().deleteBackupFile(first, second, part));
    }

    /**
     * data must already be form-urlencoded; it is sent as it is, with only the content type added.
     */
    public static TaskChain<ResponseBody> postBytes(byte[] data) {
        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        RequestBody body = RequestBody.create(mediaType, data);
        return RxResultUtils.toTaskChain(getApi().upgradeEmojiInvert(body));
    }

    public static TaskChain<ResponseBody> getTaskList() {
        return RxResultUtils.toTaskChain(getApi().getBoutiqueBannerAds());
    }

    public static TaskChain<ResponseBody> getTimeline(int param) {
        return RxResultUtils.toTaskChain(getApi().getBoutiqueListAds(param));
    }

    /**
     * All seven arguments pass through in order, with no checks.
     */
    public static TaskChain<ResponseBody> queryAreaFlow(String param, int first, int second, int third, int fourth, int fifth, int sixth) {
        return RxResultUtils.toTaskChain(getApi().queryAreaFlow(param, first, second, third, fourth, fifth, sixth));
    }

    public static TaskChain<ResponseBody> getPageData(String param, int value) {
        return RxResultUtils.toTaskChain(getApi().reportAsacClick(param, value));
    }

    public static TaskChain<ResponseBody> getPageItems(String param, int value) {
        return RxResultUtils.toTaskChain(getApi().reportAsacDf(param, value));
    }

    public static TaskChain<ResponseBody> getRankList() {
        return RxResultUtils.toTaskChain(getApi().getActiveWifi());
    }

    public static TaskChain<ResponseBody> getPacks(int id) {
        return RxResultUtils.toTaskChain(getApi().getEmojiDetail(id));
    }

    public static TaskChain<ResponseBody> getSeries(int id) {
        return RxResultUtils.toTaskChain(getApi().getEmoticonDetail(id));
    }

    public static TaskChain<ResponseBody> getDeviceInfo() {
        return RxResultUtils.toTaskChain(getApi().getTappList());
    }

    public static TaskChain<ResponseBody> getConfigInfo() {
        return RxResultUtils.toTaskChain(getApi().getEmoticonBuildHot());
    }

    public static TaskChain<ResponseBody> getNotice() {
        return RxResultUtils.toTaskChain(getApi().getEmoticonVirtabList());
    }

    /**
     * Same as postBytes but takes text, which OkHttp encodes to bytes when it builds the body.
     */
    public static TaskChain<ResponseBody> postText(String text) {
        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        RequestBody body = RequestBody.create(mediaType, text);
        return RxResultUtils.toTaskChain(getApi().upgradeScreenEggs(body));
    }

    public static TaskChain<ResponseBody> queryByTime(String first, int value, String second, long time) {
        return RxResultUtils.toTaskChain(getApi().getSkinHotArea(first, value, second, time));
    }

    public static TaskChain<WordsResponse> getInputConfig() {
        return RxResultUtils.toTaskChain(getApi().getAcsPl());
    }

    public static TaskChain<WordsResponse> getInputConfigById(String id) {
        return RxResultUtils.toTaskChain(getApi().getAcsWr(id));
    }

    public static TaskChain<ResponseBody> getSuggestList() {
        return RxResultUtils.toTaskChain(getApi().getCloudInputAppList());
    }

    /**
     * Adds one octet-stream part for each entry of names, taking the same index from fileNames and
     * contents, so both lists must be at least as long as names. OkHttp's builder refuses to build
     * a body with no parts, so an empty names list throws when build is called. With names [a, b]
     * and fileNames [a.txt, b.txt], the body has fields a and b with those filenames.
     */
    public static TaskChain<ResponseBody> uploadMultipart(Map<String, String> params, List<String> names, List<String> fileNames, List<byte[]> contents) {
        MultipartBody.Builder builder = new MultipartBody.Builder();

        for (int index = 0; index < names.size(); ++index) {
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), contents.get(index));
            builder.addFormDataPart(names.get(index), fileNames.get(index), body);
        }

        // The type is set after the parts are added; that order is fine as long as it comes before
        // build.
        builder.setType(MultipartBody.FORM);
        MultipartBody multipart = builder.build();
        // params are sent next to the multipart body, not inside it.
        return RxResultUtils.toTaskChain(getApi().postUws(params, multipart));
    }

    public static TaskChain<CheckCategoryCkBean> checkCategory(String first, String second) {
        return RxResultUtils.toTaskChain(getApi().getCheckCategory(first, second));
    }

    public static TaskChain<CheckBiWordCkBean> checkBiWord(String first, String second, String third) {
        return RxResultUtils.toTaskChain(getApi().getTde(first, second, third));
    }

    /**
     * Sends data as a form-urlencoded body together with the params map.
     */
    public static TaskChain<ResponseBody> postFormMap(Map<String, String> params, byte[] data) {
        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        RequestBody body = RequestBody.create(mediaType, data);
        return RxResultUtils.toTaskChain(getApi().checkVu(params, body));
    }

    /**
     * Builds the same body as postFormMap but sends it to getNotiInfo.
     */
    public static TaskChain<ResponseBody> postFormMapPut(Map<String, String> params, byte[] data) {
        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        RequestBody body = RequestBody.create(mediaType, data);
        return RxResultUtils.toTaskChain(getApi().getNotiInfo(params, body));
    }

    /**
     * The caller's boundary goes only into the content type of the single inner part that holds
     * data. The outer form body built around that part gets its own, separate boundary from the
     * builder.
     */
    public static TaskChain<CheckWifiBean> checkWifi(Map<String, String> params, byte[] data, String boundary) {
        MediaType mediaType = MediaType.parse("multipart/form-data; boundary=" + boundary);
        RequestBody body = RequestBody.create(mediaType, data);
        MultipartBody multipart = (new MultipartBody.Builder()).setType(MultipartBody.FORM).addPart(body).build();
        return RxResultUtils.toTaskChain(getApi().getWifiCheck(params, multipart));
    }

    public static TaskChain<ResponseBody> getSettings() {
        return RxResultUtils.toTaskChain(getApi().getActivityList());
    }

    public static TaskChain<ActiveBean> getActive() {
        return RxResultUtils.toTaskChain(getApi().getActiveInfo());
    }

    public static TaskChain<ResponseBody> postRaw(byte[] data) {
        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        RequestBody body = RequestBody.create(mediaType, data);
        return RxResultUtils.toTaskChain(getApi().getSearchTpl(body));
    }

    /**
     * A null map is replaced with a new one, while a map passed in is changed in place, so the
     * caller sees the added keys. Type 6 adds c=zhuyin and e=zde, type 7 adds c=cangjie and e=cde,
     * and any other type sends the map unchanged.
     */
    public static TaskChain<CangJieBean> getCangjieDict(Map<String, String> params, int type) {
        if (params == null) {
            params = new HashMap();
        }

        if (type == 6) {
            params.put("c", "zhuyin");
            params.put("e", "zde");
        } else if (type == 7) {
            params.put("c", "cangjie");
            params.put("e", "cde");
        }

        return RxResultUtils.toTaskChain(getApi().queryCangJie(params));
    }

    /**
     * The flag is sent as the text true or false.
     */
    public static TaskChain<ResponseBody> reportSwitch(boolean enabled) {
        Boolean boxed = enabled;
        return RxResultUtils.toTaskChain(getApi().getNonrealtimeAds(String.valueOf(boxed)));
    }

    public static TaskChain<ResponseBody> getDataByKey(String key) {
        return RxResultUtils.toTaskChain(getApi().getAcsWl(key));
    }

    public static TaskChain<ResponseBody> getHotwordPage(int first, int second, int third) {
        return RxResultUtils.toTaskChain(getApi().getHotwordAdsList(first, second, third));
    }

    public static TaskChain<ResponseBody> getRecentList() {
        return RxResultUtils.toTaskChain(getApi().getWordLibSr());
    }

    public static TaskChain<ResponseBody> getCountList(int first, int second) {
        return RxResultUtils.toTaskChain(getApi().getCwCs(first, second));
    }

    public static TaskChain<ResponseBody> putBytes(String name, String fileName, byte[] data) {
        MediaType mediaType = MediaType.parse("application/octet-stream");
        RequestBody body = RequestBody.create(mediaType, data);
        MultipartBody multipart = (new MultipartBody.Builder()).setType(MultipartBody.FORM).addFormDataPart(name, fileName, body).build();
        return RxResultUtils.toTaskChain(getApi().putFormData(multipart));
    }

    /**
     * Works like uploadMultipart but over arrays and with no extra query map. names.length drives
     * the loop, so fileNames and contents must be at least that long. An empty array leaves the
     * builder with no parts, which OkHttp rejects at build.
     */
    public static TaskChain<ResponseBody> uploadArrays(String[] names, String[] fileNames, byte[][] contents) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        for (int index = 0; index < names.length; ++index) {
            String name = names[index];
            String fileName = fileNames[index];
            byte[] content = contents[index];
            MediaType mediaType = MediaType.parse("application/octet-stream");
            RequestBody body = RequestBody.create(mediaType, content);
            builder.addFormDataPart(name, fileName, body);
        }

        MultipartBody multipart = builder.build();
        return RxResultUtils.toTaskChain(getApi().uploadFormData(multipart));
    }

    public static TaskChain<ResponseBody> getBanners() {
        return RxResultUtils.toTaskChain(getApi().getSearchAdsList());
    }

    public static TaskChain<ResponseBody> postRawEncoded(byte[] data) {
        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        RequestBody body = RequestBody.create(mediaType, data);
        return RxResultUtils.toTaskChain(getApi().upgradeWvsdk(body));
    }

    /**
     * flag is sent next to the form-urlencoded body, not inside it.
     */
    public static TaskChain<ResponseBody> postWithFlag(byte[] data, byte flag) {
        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        RequestBody body = RequestBody.create(mediaType, data);
        return RxResultUtils.toTaskChain(getApi().submitFeedbackData(body, flag));
    }

    /**
     * Builds the body exactly as uploadArrays does; only the endpoint differs.
     */
    public static TaskChain<ResponseBody> uploadArraysPut(String[] names, String[] fileNames, byte[][] contents) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        for (int index = 0; index < names.length; ++index) {
            String name = names[index];
            String fileName = fileNames[index];
            byte[] content = contents[index];
            MediaType mediaType = MediaType.parse("application/octet-stream");
            RequestBody body = RequestBody.create(mediaType, content);
            builder.addFormDataPart(name, fileName, body);
        }

        MultipartBody multipart = builder.build();
        return RxResultUtils.toTaskChain(getApi().deleteFormData(multipart));
    }

    /**
     * Builds the same one-part body as uploadBytes, with the two ints sent alongside it.
     */
    public static TaskChain<ResponseBody> uploadToId(int first, int second, String name, String fileName, byte[] data) {
        MediaType mediaType = MediaType.parse("application/octet-stream");
        RequestBody body = RequestBody.create(mediaType, data);
        MultipartBody multipart = (new MultipartBody.Builder()).setType(MultipartBody.FORM).addFormDataPart(name, fileName, body).build();
        return RxResultUtils.toTaskChain(getApi().postCwData(first, second, multipart));
    }

    /**
     * Both ints are sent as decimal strings, so 10 and 20 become 10 and 20 in text form.
     */
    public static TaskChain<ResponseBody> getRange(int first, int second) {
        return RxResultUtils.toTaskChain(getApi().listFonts(String.valueOf(first), String.valueOf(second)));
    }

    /**
     * The type is sent as a decimal string.
     */
    public static TaskChain<ResponseBody> getByType(int type) {
        return RxResultUtils.toTaskChain(getApi().getCloudInputWhite(String.valueOf(type)));
    }

    public static TaskChain<ResponseBody> getHotList() {
        return RxResultUtils.toTaskChain(getApi().getMapSearchVoice());
    }

    public static TaskChain<ResponseBody> getFreshList() {
        return RxResultUtils.toTaskChain(getApi().getPunctuationBlacklist());
    }

    /**
     * The two ints go with a form-urlencoded body made from data.
     */
    public static TaskChain<ResponseBody> postToId(int first, int second, byte[] data) {
        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        RequestBody body = RequestBody.create(mediaType, data);
        return RxResultUtils.toTaskChain(getApi().getCorporaIncre(first, second, body));
    }

    public static TaskChain<ResponseBody> getAlbum() {
        return RxResultUtils.toTaskChain(getApi().getFestivalList());
    }

    public static TaskChain<ResponseBody> getWordList() {
        return RxResultUtils.toTaskChain(getApi().getVoiceList());
    }

    /**
     * Requests url and, on the pool executor, turns the body into its declared length. OkHttp
     * reports -1 when the length is unknown, for example with chunked transfer, so callers must
     * handle a negative value.
     */
    public static TaskChain<Long> checkVersion(String url) {
        return RxResultUtils.toTaskChain(getApi().fetchRaw(url)).observeOn(ThreadPools.getPoolExecutor()).flatMap(new MapFunction() {
            @Override
            public Object apply(Object input) throws Exception {
                return toLength((ResponseBody) input);
            }

            public TaskChain<Long> toLength(ResponseBody body) {
                return getContentLength(body);
            }
        });
    }

    /**
     * Wraps the length already known from the headers in a completed Single; the body itself is
     * never read.
     */
    private static TaskChain<Long> getContentLength(ResponseBody body) {
        return RxTaskChain.of(Single.just(Long.valueOf(body.contentLength())));
    }

    public static TaskChain<CheckResInfoBean> getResInfo(String param) {
        return RxResultUtils.toTaskChain(getApi().getResInfo(param));
    }

    /**
     * The int goes through unchanged, and the reply is typed as a list of strings inside
     * SearchBaseBean.
     */
    public static TaskChain<SearchBaseBean<List<String>>> getSearchList(int param) {
        return RxResultUtils.toTaskChain(getApi().getSkinSearchHotword(param));
    }

    public static TaskChain<SearchBaseBean<EmojiSugBean>> getEmojiSuggest(String keyword) {
        return RxResultUtils.toTaskChain(getApi().getEmojiSuggest(keyword));
    }

    public static TaskChain<ResponseBody> searchEmoji(String keyword, int first, int second) {
        return RxResultUtils.toTaskChain(getApi().searchEmoji(keyword, first, second));
    }

    public static TaskChain<SkinSugBean> getSkinSuggest(String keyword) {
        return RxResultUtils.toTaskChain(getApi().getSkinSuggest(keyword));
    }

    public static TaskChain<DictionaryResponse> getWordCategories() {
        return RxResultUtils.toTaskChain(getApi().getGlList());
    }

    public static TaskChain<List<VoiceMode>> getVoiceVdtList() {
        return RxResultUtils.toTaskChain(getApi().getVoiceVdtList());
    }

    /**
     * Builds the OCR form in an anonymous ArrayMap subclass whose initialiser runs at
     * construction, with direction and language detection switched on. A single currentTimeMillis
     * value feeds both sign and tm, so tm always matches the timestamp inside the signed string.
     */
    public static TaskChain<OcrResultBean> recognizeText(final String image) {
        return RxResultUtils.toTaskChain(getApi().recognizeOcr(new ArrayMap<String, String>() {
            {
                long timestamp = System.currentTimeMillis();
                this.put("image", image);
                // The signed string joins image, the salt and the timestamp in that order;
                // getBytes uses the platform default charset.
                this.put("sign", MD5Util.toMd5((image + "YOUR_OCR_SIGN_SALT" + timestamp).getBytes(), false));
                this.put("detect_direction", "true");
                this.put("detect_language", "true");
                this.put("tm", String.valueOf(timestamp));
            }
        }));
    }

    /**
     * Signs the request the same way as recognizeText, but language_type replaces detect_language,
     * so the caller fixes the language instead of having it detected.
     */
    public static TaskChain<OcrResultBean> recognizeTextWithLang(final String image, final String languageType) {
        return RxResultUtils.toTaskChain(getApi().recognizeOcr(new ArrayMap<String, String>() {
            {
                long timestamp = System.currentTimeMillis();
                this.put("image", image);
                this.put("sign", MD5Util.toMd5((image + "YOUR_OCR_SIGN_SALT" + timestamp).getBytes(), false));
                this.put("detect_direction", "true");
                this.put("language_type", languageType);
                this.put("tm", String.valueOf(timestamp));
            }
        }));
    }

    public static TaskChain<ResponseBody> getUserInfo(String param, int value) {
        return RxResultUtils.toTaskChain(getApi().previewSkinAd(param, value));
    }

    public static TaskChain<ResponseBody> getPanel(int param) {
        return RxResultUtils.toTaskChain(getApi().callbackSkinPreview(param));
    }

    public static TaskChain<ResponseBody> getAdList() {
        return RxResultUtils.toTaskChain(getApi().getAccessVideo());
    }

    public static TaskChain<ResponseBody> getShareInfo() {
        return RxResultUtils.toTaskChain(getApi().getWordlibGkw());
    }

    public static TaskChain<ResponseBody> getFlag() {
        return RxResultUtils.toTaskChain(getApi().getGameKeyboardWords());
    }

    public static TaskChain<ResponseBody> getAppConfig() {
        return RxResultUtils.toTaskChain(getApi().getStringSafetyList());
    }

    /**
     * Serialises record to JSON with Gson, Base64-encodes it as UTF-8 and sends the result as one
     * string.
     */
    public static TaskChain<ResponseBody> sendRecord(RecordBean record) {
        Gson gson = new Gson();
        String encoded = encodeBase64(gson.toJson(record));
        return RxTaskChain.of(getApi().createMeeting(encoded));
    }

    /**
     * Encodes the record as sendRecord does and sends it together with key.
     */
    public static TaskChain<ResponseBody> sendRecordWith(String key, RecordBean record) {
        Gson gson = new Gson();
        String encoded = encodeBase64(gson.toJson(record));
        return RxTaskChain.of(getApi().postKeyedData(key, encoded));
    }

    /**
     * Encodes the record the same way but posts it to quitMeeting.
     */
    public static TaskChain<ResponseBody> sendStatus(RecordBean record) {
        Gson gson = new Gson();
        String encoded = encodeBase64(gson.toJson(record));
        return RxTaskChain.of(getApi().quitMeeting(encoded));
    }

    /**
     * Encodes the event bean with the same JSON-then-Base64 steps.
     */
    public static TaskChain<ResponseBody> sendEvent(EventBean event) {
        Gson gson = new Gson();
        String encoded = encodeBase64(gson.toJson(event));
        return RxTaskChain.of(getApi().syncMeeting(encoded));
    }

    /**
     * Sends the record as sendRecordWith does, but to the alternative keyed endpoint, and then
     * reads the reply as Base64 text that holds JSON.
     */
    public static TaskChain<Boolean> checkRecord(String key, RecordBean record) {
        Gson gson = new Gson();
        String encoded = encodeBase64(gson.toJson(record));
        return RxResultUtils.toTaskChain(getApi().postKeyedDataAlt(key, encoded)).map(new MapFunction() {
            @Override
            public Object apply(Object input) throws Exception {
                return parseStatus((ResponseBody) input);
            }

            // Reads the body once with string(), decodes it as UTF-8 Base64 and parses a
            // StatusResult. Status 0 gives true and any other status gives false.
            public Boolean parseStatus(ResponseBody body) {
                try {
                    String decoded = Base64Encoder.B64Decode(body.string(), "UTF-8");
                    Gson parser = new Gson();
                    StatusResult result = parser.fromJson(decoded, StatusResult.class);
                    return result.getStatus() == 0;
                } catch (Exception e) {
                    return null;
                }
            }
        });
    }

    /**
     * Encodes log as JSON then Base64 and sends it as one string.
     */
    public static TaskChain<ResponseBody> sendLog(LogBean log) {
        Gson gson = new Gson();
        String encoded = encodeBase64(gson.toJson(log));
        return RxResultUtils.toTaskChain(getApi().getMeetingStatus(encoded));
    }

    /**
     * Posts to the same getMeetingStatus endpoint as sendLog; the only difference is the wrapper,
     * RxTaskChain.of instead of RxResultUtils.toTaskChain.
     */
    public static TaskChain<ResponseBody> sendLogBatch(LogBean log) {
        Gson gson = new Gson();
        String encoded = encodeBase64(gson.toJson(log));
        return RxTaskChain.of(getApi().getMeetingStatus(encoded));
    }

    /**
     * Encodes data with the same JSON-then-Base64 steps before sending it.
     */
    public static TaskChain<ResponseBody> sendData(DataBean data) {
        Gson gson = new Gson();
        String encoded = encodeBase64(gson.toJson(data));
        return RxTaskChain.of(getApi().getMeetingSummary(encoded));
    }

    /**
     * Shared by every record, event, log and data sender above; the text is encoded as UTF-8
     * before Base64.
     */
    private static String encodeBase64(String text) {
        return Base64Encoder.B64Encode(text, "UTF-8");
    }

    /**
     * Returns the Single directly, without a TaskChain. It sends the timestamp, the device class
     * from getPhoneType, the native AR library version, and flag as 1 or 0.
     */
    public static Single<ResponseBean<List<ARMaterial>>> getMaterials(Long timestamp, boolean flag) {
        return getApi().getArMaterialList(timestamp, getPhoneType(), ARNative.nativeGetVersion(), flag ? 1 : 0);
    }

    /**
     * Sends the device class and flag the same way as getMaterials, without the native version.
     */
    public static Single<ResponseBean<ARMaterial>> getArMaterial(int id, boolean flag) {
        return getApi().getArMaterialInfo(id, getPhoneType(), flag ? 1 : 0);
    }

    public static Single<ResponseBean<TimeStampHolder>> getMaterialMeta() {
        return getApi().getArLastTimestamp();
    }

    public static TaskChain<ResponseBean<List<ARFightBean>>> getFightList(String param) {
        return RxResultUtils.toTaskChain(getApi().getDuipicList(param));
    }

    /**
     * All three values pass through in order to the AR module list endpoint.
     */
    public static TaskChain<ResponseBean<ARModuleBean>> getModule(String param, long first, long second) {
        return RxResultUtils.toTaskChain(getApi().getArModuleList(param, first, second));
    }

    /**
     * Packs the device and timing values into a JSON object and sends its text with id. If
     * building the object throws JSONException, the stack trace is printed and null is returned,
     * so callers must check for null before subscribing.
     */
    public static Single<ResponseBean<PerformanceBean>> reportPerformance(long id, String display, String model, String product, long frequency, long memory, long faceCost, long renderCost) {
        try {
            JSONObject object = new JSONObject();
            object.put("display", display);
            object.put("model", model);
            object.put("product", product);
            object.put("frequency", frequency);
            object.put("memory", memory);
            object.put("face_cost", faceCost);
            object.put("render_cost", renderCost);
            return getApi().getPerformanceInfo(id, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Calls getDefaultApi directly, which returns the same instance that getApi does.
     */
    public static TaskChain<ResponseBody> getHotspotsSwitch() {
        return RxResultUtils.toTaskChain(getDefaultApi().getHotspotsSwitch());
    }

    /**
     * data is sent as one form part whose field name and filename are both hotspots.
     */
    public static TaskChain<ResponseBody> uploadHotspots(byte[] data) {
        MediaType mediaType = MediaType.parse("multipart/form-data");
        RequestBody body = RequestBody.create(mediaType, data);
        MultipartBody multipart = (new MultipartBody.Builder()).setType(MultipartBody.FORM).addFormDataPart("hotspots", "hotspots", body).build();
        return RxResultUtils.toTaskChain(getDefaultApi().uploadHotspots(multipart));
    }

    public static TaskChain<ResponseBean<ACGDownLoadBean>> getAcgDownload(int id) {
        return RxResultUtils.toTaskChain(getApi().getSkinFontList(id));
    }

    /**
     * data is sent as one part whose field name and filename are both an.
     */
    public static TaskChain<ResponseBody> uploadAn(byte[] data) {
        MediaType mediaType = MediaType.parse("multipart/form-data");
        RequestBody body = RequestBody.create(mediaType, data);
        MultipartBody.Part part = MultipartBody.Part.createFormData("an", "an", body);
        return RxResultUtils.toTaskChain(getApi().uploadAnPart(part));
    }

    /**
     * The id is sent as a decimal string.
     */
    public static TaskChain<ResponseBean<DownloadInfo>> getDownloadInfo(int id) {
        return RxResultUtils.toTaskChain(getApi().getOfflineDownloadInfo(String.valueOf(id)));
    }

    /**
     * Sends only the device class from getPhoneType.
     */
    public static Single<ResponseBean<ARMaterialCategroyList>> getMaterialCategoryList() {
        return getApi().getArCategory(getPhoneType());
    }

    /**
     * Maps the AR sound reply to a list of ArItem through ArItemMapper.
     */
    public static TaskChain<List<ArItem>> getWordCategories2() {
        return RxResultUtils.toTaskChain(getApi().getArSound()).map(new ArItemMapper());
    }

    /**
     * Joins the ids with commas, removes the trailing comma, and maps the reply to its data list.
     * ids must not be empty: for an empty list the builder is empty and substring(0, -1) throws.
     * For ids [3, 7] the builder holds 3,7, plus a trailing comma, and 3,7 is sent.
     */
    public static TaskChain<List<ArMusicBean>> getSetsByIds(List<Integer> ids) {
        StringBuilder builder = new StringBuilder();

        for (int index = 0; index < ids.size(); ++index) {
            builder.append(ids.get(index));
            builder.append(",");
        }

        return RxResultUtils.toTaskChain(getApi().getMusic(builder.substring(0, builder.length() - 1))).map(response -> {
            return extractData(response);
        });
    }

    /**
     * Unchecked cast of data to a raw List; if data holds another type, it fails here with
     * ClassCastException.
     */
    private static List extractData(ResponseBean response) throws Exception {
        return (List) response.data;
    }

    /**
     * Builds the same comma-joined id string as getSetsByIds, with the same non-empty rule, but
     * returns the whole ResponseBean unmapped.
     */
    public static TaskChain<ResponseBean<List<ArMusicBean>>> getSetsByIdsAsync(List<Integer> ids) {
        StringBuilder builder = new StringBuilder();

        for (int index = 0; index < ids.size(); ++index) {
            builder.append(ids.get(index)).append(",");
        }

        return RxTaskChain.of(getApi().getMusic(builder.substring(0, builder.length() - 1)));
    }

    public static TaskChain<ResponseBody> getPayload(String param) {
        return RxResultUtils.toTaskChain(getApi().taiheCallback(param));
    }

    public static TaskChain<ResponseBean<TietuUpdateInfo>> getFontList() {
        return RxResultUtils.toTaskChain(getApi().getEmojiRecommend());
    }

    public static TaskChain<ResponseBean<WordsLibBean>> getWordsLibrary() {
        return RxResultUtils.toTaskChain(getApi().getCz3WordsLib());
    }

    /**
     * Wraps text as one multipart/form-data typed body, as uploadText does, for checkBdussValid.
     */
    public static TaskChain<ResponseBody> uploadFormText(String text) {
        MediaType mediaType = MediaType.parse("multipart/form-data");
        RequestBody body = RequestBody.create(mediaType, text);
        return RxResultUtils.toTaskChain(getApi().checkBdussValid(body));
    }

    public static TaskChain<ResponseBody> getCloudConfig() {
        return RxResultUtils.toTaskChain(getApi().getSiList());
    }

    /**
     * Builds a map of named parts: one for each existing image, an optional result part, and a
     * plain activityID field. Files that do not exist are skipped but keep their slot in the
     * numbering, so with a missing first image and an existing second one only image2 is sent. A
     * null or empty images list sends no image parts.
     */
    public static TaskChain<ArUploadResponse> uploadImagesWithResult(List<File> images, File resultFile, String activityId) {
        HashMap parts = new HashMap();
        MediaType mediaType;
        if (images != null && images.size() > 0) {
            for (int index = 0; index < images.size(); ++index) {
                File image = images.get(index);
                if (image.exists()) {
                    mediaType = MediaType.parse("multipart/form-data");
                    RequestBody imageBody = RequestBody.create(mediaType, image);
                    // the part key also carries the file name into the Content-Disposition header
                    parts.put("image" + (index + 1) + "\"; filename=\"" + image.getName(), imageBody);
                }
            }
        }

        if (resultFile != null && resultFile.exists()) {
            mediaType = MediaType.parse("multipart/form-data");
            RequestBody resultBody = RequestBody.create(mediaType, resultFile);
            // The result part uses the same key trick as the image parts, so its filename is the
            // result file's own name.
            parts.put("result\"; filename=\"" + resultFile.getName(), resultBody);
        }

        // activityID is sent with no media type, so its part carries no Content-Type header.
        parts.put("activityID", RequestBody.create((MediaType) null, activityId));
        return RxResultUtils.toTaskChain(getApi().uploadArEmoji(parts));
    }

    /**
     * Returns an AsyncCall rather than a TaskChain.
     */
    public static AsyncCall<ResponseBean<TurbonetUpdateInfoBean>> getTurbonetUpdate(int version) {
        return RxResultUtils.toAsyncTask(getApi().getTurbonetUpdate(version));
    }

    public static AsyncCall<ResponseBean<EmojiPkgInfo>> getEmojiResourcePackage() {
        return RxResultUtils.toAsyncTask(getApi().getEmojiResourcePackage());
    }

    /**
     * Returns 2 for devices that PerformanceChecker reports as high performance and 1 otherwise.
     * This value is sent as the phone type to the AR endpoints.
     */
    private static int getPhoneType() {
        return PerformanceChecker.isHighPerformance() ? 2 : 1;
    }

    /**
     * Eagerly created single instance; CloudApi keeps no instance fields, so sharing it carries no
     * state.
     */
    private static final CloudApi INSTANCE = new CloudApi();

    public static CloudApi getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches the festival logo config from the address that R.string.logo_config names.
     */
    public void requestLogoConfig(Callback<ResponseBody> callback) {
        // The resource string is read through AppContext on each call, then fetched with download,
        // and the callback is subscribed to the chain.
        download(AppContext.getAppContext().getString(R.string.logo_config)).subscribe(callback);
    }

    /** GET of a full URL. */
    public static TaskChain<ResponseBody> download(String url) {
        // Shares fetchRaw with checkVersion and getWhiteList, returning the body without mapping.
        return RxResultUtils.toTaskChain(getApi().fetchRaw(url));
    }

    /** The hot-spot resource list. */
    public static TaskChain<ResponseBody> getResourceList() {
        // Calls the same endpoint as getHotspotsSwitch, but through getApi instead of
        // getDefaultApi.
        return RxResultUtils.toTaskChain(getApi().getHotspotsSwitch());
    }

    /** The emoji recommendation list of a virtual tab ("virtab"). */
    public static TaskChain<ResponseBody> getRecommendList(String type, int sf, int num, int dsf, int size) {
        // Overloads the three-int getRecommendList, which calls a different endpoint. The leading
        // String argument selects this one, and the rest pass through in order.
        return RxResultUtils.toTaskChain(getApi().getEmoticonRecommendList(type, sf, num, dsf, size));
    }

    /** The touch-area data of a skin, for this screen size. */
    public static TaskChain<ResponseBody> getTouchAreaInfo(String token, int type, String screen, long version) {
        // Has the same argument shape as queryByTime (string, int, string, long) but calls
        // getTouchAreaInfo.
        return RxResultUtils.toTaskChain(getApi().getTouchAreaInfo(token, type, screen, version));
    }

    /** The list of apps whose editors get smart search ({"data": [package, ...]}). */
    public static TaskChain<ResponseBody> getWhiteList() {
        // fetchRaw is given a relative path here, while download passes it a full URL.
        return RxResultUtils.toTaskChain(getApi().fetchRaw("v5/search/white_list"));
    }

    /** The emoji package offered by the server (version, file, md5), for the package update check. */
    public static TaskChain<ResponseBean<EmojiPkgInfo>> getSuggestConfig() {
        // Returns a TaskChain from getEmojiPackageVersion, while getEmojiResourcePackage returns
        // an EmojiPkgInfo reply wrapped in an AsyncCall.
        return RxResultUtils.toTaskChain(getApi().getEmojiPackageVersion());
    }
}
