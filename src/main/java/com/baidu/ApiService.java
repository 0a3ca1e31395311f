/*
 * Declares the HTTP endpoints of the input method's backend as a Retrofit interface, with no state
 * and no code of its own. Retrofit builds each request from the annotations: the path or @Url
 * gives the address, and @Query, @Path, @Field, @Part and @Body decide where each argument goes.
 * Most methods return an RxJava Single that emits once, with either a converted bean or the raw
 * ResponseBody. Two methods return a Call instead, and one wraps its body in Response. Paths that
 * start with "/" resolve from the host root and drop the base URL's path, while the other paths
 * are appended to it.
 */
package com.baidu;

import com.baidu.input.emojis.material.ARMaterial;
import com.baidu.input.emojis.material.ARMaterialCategroyList;
import com.baidu.input.ime.ocr.bean.OcrResultBean;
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

import io.reactivex.Observable;
import io.reactivex.Single;
import java.util.List;
import java.util.Map;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.*;

public interface ApiService {

    /**
     * The raw ResponseBody is returned unparsed, so the caller reads the payload itself and must
     * close the body. Every method here typed Single<ResponseBody> works the same way.
     */
    @GET("/v5/string_safty_replace/list")
    Single<ResponseBody> getStringSafetyList();

    /**
     * The reply is converted into a ResponseBean wrapping TimeStampHolder by the converter the
     * Retrofit instance was built with. A body that does not fit that shape makes the Single
     * signal an error instead of emitting.
     */
    @GET("/v5/aremoji/getlasttimestamp")
    Single<ResponseBean<TimeStampHolder>> getArLastTimestamp();

    @GET("/v5/hotspots/switch")
    Single<ResponseBody> getHotspotsSwitch();

    @GET("/v5/aremoji/getsound")
    Single<ArItemListResponse> getArSound();

    @GET("/v5/emoji/recommend")
    Single<ResponseBean<TietuUpdateInfo>> getEmojiRecommend();

    @GET("/v5/cz3wordslib/get")
    Single<ResponseBean<WordsLibBean>> getCz3WordsLib();

    @GET("/v5/cloudinput/silist/?")
    Single<ResponseBody> getSiList();

    /**
     * Returns a Call, run as an AsyncCall, unlike the Single used by most methods here.
     */
    @GET("/v5/emoji/emoji_resource_package")
    retrofit2.Call<ResponseBean<EmojiPkgInfo>> getEmojiResourcePackage();

    /** The same emoji package answer, as a Single for the package update check. */
    @GET("/v5/emoji/emoji_resource_package")
    Single<ResponseBean<EmojiPkgInfo>> getEmojiPackageVersion();

    @GET("/v5/ss/list")
    Single<List<SsListItem>> getSsList();

    @GET("/v5/minimalist/android")
    Single<ResponseBean<String>> getMinimalistAndroid();

    @GET("/v5/scene/address_book_voice")
    Single<ResponseBean<String>> getAddressBookVoice();

    /**
     * This path has no leading slash, so it is appended to the base URL's path, whereas the
     * "/v5/..." paths above replace that path.
     */
    @GET("v5/voice/tips")
    Single<ResponseBody> getVoiceTips();

    @GET("v5/acs/airpack")
    Single<ResponseBody> getAcsAirpack();

    @GET("v5/blacklist/int_guidance")
    Single<ResponseBody> getIntGuidance();

    @GET("/v5/boutique_banner_ads/list")
    Single<ResponseBody> getBoutiqueBannerAds();

    /**
     * The action is fixed in the query string of the path, so no arguments are needed.
     * getWifiCheck posts to this same address.
     */
    @GET("v4/?c=ac&e=w")
    Single<ResponseBody> getActiveWifi();

    @GET("/v5/cloudinput/tapplist/")
    Single<ResponseBody> getTappList();

    @GET("v5/emoticon/cate/buildhot/list")
    Single<ResponseBody> getEmoticonBuildHot();

    /**
     * Retrofit appends the parameters after the path's "?". For example, act "x" and click 1
     * produce "sw/asac.php?act=x&click=1".
     */
    @GET("sw/asac.php?")
    Single<ResponseBody> reportAsacClick(@Query("act") String act, @Query("click") int click);

    /**
     * Uses the same address as reportAsacClick. The only difference is the second parameter name,
     * "df" instead of "click".
     */
    @GET("sw/asac.php?")
    Single<ResponseBody> reportAsacDf(@Query("act") String act, @Query("df") int df);

    @GET("v5/skin_ads/preview")
    Single<ResponseBody> previewSkinAd(@Query("token") String token, @Query("adZone") int adZone);

    /**
     * The version range travels in the query string as decimal text, and the body carries the
     * payload.
     */
    @POST("v5/corpora/incre")
    Single<ResponseBody> getCorporaIncre(@Query("from_ver") int fromVer, @Query("to_ver") int toVer, @Body RequestBody body);

    @POST("v5/fb/an")
    Single<ResponseBody> submitFeedbackAnswer(@Body MultipartBody body);

    @POST("v5/emojiinvert/upgrade")
    Single<ResponseBody> upgradeEmojiInvert(@Body RequestBody body);

    /**
     * sort fills the {sort} path segment, and the four ints are appended as query parameters.
     */
    @GET("v5/emoticon_ads/cate/{sort}/list")
    Single<ResponseBody> getEmoticonAdsCate(@Path("sort") String sort, @Query("sf") int sf, @Query("num") int num, @Query("dsf") int dsf, @Query("size") int size);

    @POST
    Single<ResponseBody> postRawData(@Url String url, @Body RequestBody body);

    /**
     * params and ftype stay in the query string, so the multipart body holds only the single file
     * part.
     */
    @Multipart
    @POST("v5/backup/delete/")
    Single<ResponseBody> deleteBackupFile(@Query("params") String params, @Query("ftype") String ftype, @Part MultipartBody.Part file);

    @POST("v4/?c=ac&e=w")
    Single<CheckWifiBean> getWifiCheck(@QueryMap Map<String, String> headers, @Body MultipartBody body);

    /**
     * As in getWifiCheck, the map entries become query parameters and the body is posted as built.
     */
    @POST("v5/noti/info")
    Single<ResponseBody> getNotiInfo(@QueryMap Map<String, String> headers, @Body RequestBody body);

    @POST("/v5/hotspots/upload")
    Single<ResponseBody> uploadHotspots(@Body MultipartBody form);

    @POST("v5/screeneggs/upgrade")
    Single<ResponseBody> upgradeScreenEggs(@Body RequestBody body);

    @GET
    @Streaming
    Single<Response<ResponseBody>> searchData(@Url String url, @HeaderMap Map<String, String> params);

    /**
     * This overload of searchData is a form POST. query is its one form field, and the map entries
     * become query parameters.
     */
    @FormUrlEncoded
    @POST("/v5/search/data")
    Single<ResponseBody> searchData(@QueryMap Map<String, String> params, @Field("query") String query);

    /**
     * performance_version is sent in the URL and performance in the form body. The long is written
     * as decimal text.
     */
    @FormUrlEncoded
    @POST("/v5/performance/info")
    Single<ResponseBean<PerformanceBean>> getPerformanceInfo(@Query("performance_version") long performanceVersion, @Field("performance") String performance);

    @POST("v5/search/tpl")
    Single<ResponseBody> getSearchTpl(@Body RequestBody body);

    @POST("v4/?c=backup&e=list")
    Single<ResponseBody> listBackup(@Body RequestBody body);

    /**
     * Sends ver and wid as ints. getCheckCategory reaches the same "c=cw&e=cs" action with String
     * values and converts the reply to CheckCategoryCkBean.
     */
    @GET("v4/?c=cw&e=cs&")
    Single<ResponseBody> getCwCs(@Query("ver") int ver, @Query("wid") int wid);

    @POST("v4/?c=backup&e=upload")
    Single<ResponseBody> uploadBackup(@Body RequestBody body);

    @POST("v5/wvsdk/upgrade")
    Single<ResponseBody> upgradeWvsdk(@Body RequestBody body);

    @POST("v4/?c=backup&e=delete")
    Single<ResponseBody> deleteBackup(@Body RequestBody body);

    /**
     * The part name embeds ';filename="ukey"', so the part's Content-Disposition becomes
     * form-data; name="ukey";filename="ukey" and the body arrives as a file named ukey.
     * checkNoteExists, restoreNote and backupNote build the same part.
     */
    @Multipart
    @POST("/v5/account/bdusschk/?")
    Single<ResponseBody> checkBdussValid(@Part("ukey\";filename=\"ukey\"") RequestBody file);

    /**
     * id and version_code are sent as form fields in decimal text, and the reply is converted into
     * HotpatchResponse.
     */
    @FormUrlEncoded
    @POST("/v5/hotpatch/upgrade")
    Single<HotpatchResponse> getHotpatchUpgrade(@Field("id") long id, @Field("version_code") long versionCode);

    @GET
    @Streaming
    Single<ResponseBody> postSignedData(@Url String endpoint);

    /**
     * Also a GET to a caller-supplied URL, but the body is read fully before the Single emits.
     */
    @GET
    Single<ResponseBody> postPlainData(@Url String endpoint);

    /**
     * parameter fills the single path segment between "items/" and "/detail".
     */
    @GET("v5/skin/items/{parameter}/detail")
    Single<ResponseBody> getSkinItemDetail(@Path("parameter") String parameter);

    @FormUrlEncoded
    @POST("v5/skin/upgrade")
    Single<ResponseBody> upgradeSkin(@Field("cks") String cks);

    /**
     * type picks the second path segment, so this one method reaches every "v5/<type>/operate"
     * address.
     */
    @GET("v5/{type}/operate")
    Single<ResponseBody> operateType(@Path("type") String type);

    @GET("v5/emoticon/items/{id}/enable")
    Single<ResponseBody> enableEmoticon(@Path("id") String id);

    @GET("v5/acs/airwl")
    Single<ResponseBody> getAcsAirwl(@Query("sdk_version") String sdkVersion);

    @GET("v5/acs/airstra/")
    Single<ResponseBody> getAcsAirstra(@Query("sdk_version") String sdkVersion);

    @GET("v4/?c=mmi&e=map")
    Single<ResponseBody> getMmiMap(@Query("map") String map);

    /**
     * query is sent in a form body, and the reply is converted into WordsResponse, the same type
     * getAcsPl returns.
     */
    @FormUrlEncoded
    @POST("v5/acs/wr")
    Single<WordsResponse> getAcsWr(@Field("query") String query);

    @GET("v5/nonrealtime_ads/list")
    Single<ResponseBody> getNonrealtimeAds(@Query("system_noti") String systemNoti);

    @GET("/v5/acs/wl")
    Single<ResponseBody> getAcsWl(@Query("sdk_version") String sdkVersion);

    /**
     * The version becomes the last path segment. The path has no leading slash, so it hangs off
     * the base URL's path.
     */
    @GET("res/file/cloudinput/white/{whiteVer}")
    Single<ResponseBody> getCloudInputWhite(@Path("whiteVer") String version);

    /**
     * Has the same request shape as postPlainData: a GET to the given URL with a buffered raw
     * body.
     */
    @GET
    Single<ResponseBody> fetchRaw(@Url String url);

    /**
     * The caller supplies the URL, and the reply is converted to CheckResInfoBean instead of being
     * returned raw.
     */
    @GET
    Single<CheckResInfoBean> getResInfo(@Url String url);

    @GET("/v5/emoji/suggest")
    Single<SearchBaseBean<EmojiSugBean>> getEmojiSuggest(@Query("k") String query);

    @GET("v5/skin/suggest")
    Single<SkinSugBean> getSkinSuggest(@Query("k") String query);

    /**
     * The whole payload goes in the single data query parameter and is URL-encoded into the
     * address. Among the meeting calls, only syncMeeting sends data in a form body instead.
     */
    @GET("/v5/meeting/create/?")
    Single<ResponseBody> createMeeting(@Query("data") String data);

    @GET("/v5/meeting/quit/?")
    Single<ResponseBody> quitMeeting(@Query("data") String data);

    @FormUrlEncoded
    @POST("/v5/meeting/sync/?")
    Single<ResponseBody> syncMeeting(@Field("data") String data);

    @GET("/v5/meeting/status/")
    Single<ResponseBody> getMeetingStatus(@Query("data") String data);

    @GET("/v5/meeting/summary/?")
    Single<ResponseBody> getMeetingSummary(@Query("data") String data);

    /**
     * The ResponseBean's data is a list, so the converter must turn the JSON array into
     * ARFightBean items.
     */
    @GET("/v5/aremoji/getduipiclist")
    Single<ResponseBean<List<ARFightBean>>> getDuipicList(@Query("keyword") String keyword);

    @GET("/v5/offlinevoice/downloadinfo")
    Single<ResponseBean<DownloadInfo>> getOfflineDownloadInfo(@Query("filetype") String fileType);

    @FormUrlEncoded
    @POST("/v5/aremoji/getMusic")
    Single<ResponseBean<List<ArMusicBean>>> getMusic(@Field("music_id") String musicId);

    @FormUrlEncoded
    @POST("/v5/aremoji/taiheCallback")
    Single<ResponseBody> taiheCallback(@Field("data") String data);

    /**
     * k carries the keyword, and sf and num are passed through as query values. searchEmoji takes
     * the same three parameters.
     */
    @GET("v5/skin/search")
    Single<ResponseBody> searchSkin(@Query("k") String keyword, @Query("sf") int sf, @Query("num") int num);

    @GET("v5/emoji/search")
    Single<ResponseBody> searchEmoji(@Query("k") String keyword, @Query("sf") int sf, @Query("num") int num);

    @GET("v5/tw/tde")
    Single<CheckBiWordCkBean> getTde(@Query("ver") String ver, @Query("vtype") String vtype, @Query("launchfrom") String launchFrom);

    /**
     * The fixed "sort=recommend" stays in the path, and recommend_type is appended after it with
     * "&".
     */
    @GET("v5/skin/market?sort=recommend")
    Single<ResponseBody> getSkinMarketRecommend(@Query("recommend_type") int recommendType);

    @GET("v5/boutique_list_ads/list")
    Single<ResponseBody> getBoutiqueListAds(@Query("page") int page);

    @GET("/v5/emoji/detail")
    Single<ResponseBody> getEmojiDetail(@Query("id") int id);

    @GET("/v5/emoticon/items/{Id}/detail")
    Single<ResponseBody> getEmoticonDetail(@Path("Id") int id);

    @GET("/v5/skin/getSearchHotword")
    Single<SearchBaseBean<List<String>>> getSkinSearchHotword(@Query("type") int type);

    @GET("v5/skin_ads/previewSkinCallback")
    Single<ResponseBody> callbackSkinPreview(@Query("adId") int adId);

    @GET("/v5/aremoji/getcategory")
    Single<ResponseBean<ARMaterialCategroyList>> getArCategory(@Query("phonetype") int phoneType);

    @GET("/v5/skinfont/getlist")
    Single<ResponseBean<ACGDownLoadBean>> getSkinFontList(@Query("type") int type);

    /**
     * Returns a Call, like getEmojiResourcePackage.
     */
    @GET("/v5/offlinevoice/turbonetDownload")
    retrofit2.Call<ResponseBean<TurbonetUpdateInfoBean>> getTurbonetUpdate(@Query("ver") int ver);


    /**
     * Takes the same three trailing query parameters as getSkinAdsMarket, getSkinAdsCate and
     * getHotwordAdsList, which differ only in path.
     */
    @GET("v5/skin_ads/opcate")
    Single<ResponseBody> getSkinAdsOpcate(@Query("sf") int sf, @Query("num") int num, @Query("dsf") int dsf);

    // Skin ads market
    @GET("v5/skin_ads/market")
    Single<ResponseBody> getSkinAdsMarket(@Query("sf") int sf, @Query("num") int num, @Query("dsf") int dsf);

    // Skin ads cate
    @GET("v5/skin_ads/cate")
    Single<ResponseBody> getSkinAdsCate(@Query("sf") int sf, @Query("num") int num, @Query("dsf") int dsf);

    // Hotword ads list
    @GET("v5/hotword_ads/list")
    Single<ResponseBody> getHotwordAdsList(@Query("sf") int sf, @Query("num") int num, @Query("dsf") int dsf);

    // AR material info
    @GET("v5/aremoji/info")
    Single<ResponseBean<ARMaterial>> getArMaterialInfo(@Query("id") int id, @Query("phonetype") int phoneType, @Query("isNewThumb") int isNewThumb);

    /**
     * Posts to the "c=cw&e=dy" action, with ver and wid added to the query string and the body as
     * payload.
     */
    @POST("v4/?c=cw&e=dy&")
    Single<ResponseBody> postCwData(@Query("ver") int ver, @Query("wid") int wid, @Body RequestBody body);

    // Upload AR emoji and generate a picture
    @Multipart
    @POST("/v5/aremoji/uploadAndGeneratePic")
    Single<ArUploadResponse> uploadArEmoji(@PartMap Map<String, RequestBody> fields);

    // Cloud image recognition
    @FormUrlEncoded
    @POST("v5/ocr/com/")
    Single<OcrResultBean> recognizeOcr(@FieldMap Map<String, String> formData);

    // Query the Cangjie code
    @GET("v4/")
    Single<CangJieBean> queryCangJie(@QueryMap Map<String, String> params);

    // Feedback submission
    @POST("v4/?c=fb&e=an")
    Single<ResponseBody> submitFeedback(@Body MultipartBody body);

    /**
     * Takes one prebuilt part, so the caller sets its name and headers when building the
     * MultipartBody.Part.
     */
    @Multipart
    @POST("/v5/fb/vt")
    Single<ResponseBody> submitFeedbackVote(@Part MultipartBody.Part jsonPart);

    // Check whether the note already exists on the cloud
    @Multipart
    @POST("/v5/note/isexist")
    Single<DataResult<DataResult.Upload>> checkNoteExists(@Part("ukey\";filename=\"ukey\"") RequestBody body);

    // User submitted feedback information
    @POST("v4/?c=fb&")
    Single<ResponseBody> submitFeedbackData(@Body RequestBody body, @Query("sp") byte sp);

    // Get ar emoji list
    @GET("/v5/aremoji/getlist")
    Single<ResponseBean<List<ARMaterial>>> getArMaterialList(@Query("timestamp") Long timestamp, @Query("phonetype") int phoneType, @Query("sdkversion") String sdkVersion, @Query("isNewThumb") int isNewThumb);

    // Emoji ads market
    @GET("v5/emoji_ads/market")
    Single<ResponseBody> getEmojiAdsMarket(@Query("cate") String cate, @Query("sf") int sf, @Query("num") int num, @Query("dsf") int dsf, @Query("size") int size);

    /**
     * Sends seven query parameters to the same address as reportAsacClick, each int written as
     * decimal text.
     */
    @GET("sw/asac.php?")
    Single<ResponseBody> reportAsac(@Query("act") String act, @Query("firstpage") int firstPage, @Query("secondpage") int secondPage, @Query("next") int next, @Query("checkbox") int checkBox, @Query("toinput") int toInput, @Query("appe") int appe);

    // Get hot area
    @FormUrlEncoded
    @POST("v5/skin/hot_area")
    Single<ResponseBody> getSkinHotArea(@Field("token") String token, @Field("skin_version") int skinVersion, @Field("screen_size") String screenSize, @Field("hot_area_version") long hotAreaVersion);

    // Get ar module list
    @GET("/v5/aremoji/sofilelist")
    Single<ResponseBean<ARModuleBean>> getArModuleList(@Query("sdk_version") String sdkVersion, @Query("timestamp") long timestamp, @Query("soversion") long soVersion);

    // Restore notes from the cloud
    @Multipart
    @POST("/v5/note/restore")
    Single<DataResult<DataResult.Form>> restoreNote(@Query("bduss") String bduss, @Part("ukey\";filename=\"ukey\"") RequestBody body);

    // Back up notes to the cloud
    @Multipart
    @POST("/v5/note/backup")
    Single<DataResult<NoteData>> backupNote(@Query("bduss") String bduss, @Part("ukey\";filename=\"ukey\"") RequestBody body, @Part MultipartBody.Part file);

    // For uploading resource files
    @Multipart
    @POST("/res/file/us")
    Single<ResponseBody> uploadResFile(@Query("rspath") String rspath, @Query("rssign") String rssign, @Part MultipartBody.Part file);

    // Backup file upload
    @Multipart
    @POST("v5/backup/upload/")
    Single<ResponseBody> uploadBackupFile(@Query("params") String params, @Query("ftype") String fileType, @Part MultipartBody.Part metadataPart, @Part MultipartBody.Part file);

    /**
     * The map entries become query parameters, and the multipart body is posted as built.
     */
    @POST("v4/?c=uws")
    Single<ResponseBody> postUws(@QueryMap Map<String, String> params, @Body MultipartBody body);

    /**
     * As in postUws, the map goes to the query string while the request body is posted unchanged.
     */
    @POST("v5/vu/chkw")
    Single<ResponseBody> checkVu(@QueryMap Map<String, String> params, @Body RequestBody body);

    // Backup file list
    @POST("v5/backup/list/")
    Single<ResponseBody> listBackupFiles(@Query("params") String params, @Query("ftype") String fileType);

    @GET("v4/?c=cw&e=cs")
    Single<CheckCategoryCkBean> getCheckCategory(@Query("ver") String ver, @Query("wid") String wid);

    // Font list
    @GET("v5/fonts/list")
    Single<ResponseBody> listFonts(@Query("sf") String sf, @Query("num") String num);

    /**
     * GETs the given URL with the JSON text URL-encoded into the data query parameter, so a large
     * payload lengthens the address itself.
     */
    @GET
    Single<ResponseBody> postKeyedData(@Url String url, @Query("data") String jsonData);

    /**
     * Has exactly the same request shape as postKeyedData: the caller's URL plus the data query
     * parameter.
     */
    @GET
    Single<ResponseBody> postKeyedDataAlt(@Url String url, @Query("data") String jsonData);

    @GET("v5/emoticon/cate/virtab/list")
    Single<ResponseBody> getEmoticonVirtabList();

    /**
     * Parsed into WordsResponse, like getAcsWr.
     */
    @GET("v5/acs/pl")
    Single<WordsResponse> getAcsPl();

    // Cloud input app list
    @GET("v5/cloudinput/sapplist")
    Single<ResponseBody> getCloudInputAppList();

    // Activity list
    @GET("v5/activity/list?mime=1")
    Single<ResponseBody> getActivityList();

    // Get activation information
    @GET("v4/?c=ac&e=n")
    Single<ActiveBean> getActiveInfo();

    @GET("v5/scene/map_search_voice")
    Single<ResponseBody> getMapSearchVoice();

    // Punctuation blacklist
    @GET("v5/blacklist/punctuation")
    Single<ResponseBody> getPunctuationBlacklist();

    // Voice list
    @GET("v5/voice/list")
    Single<ResponseBody> getVoiceList();

    /**
     * The action is fixed in the path's query string, and no parameters are added.
     */
    @GET("v4/?c=wordlib&e=sr")
    Single<ResponseBody> getWordLibSr();

    // Search page advertising list
    @GET("v5/search_ads/list")
    Single<ResponseBody> getSearchAdsList();

    // Festivals
    @GET("v5/festival/list")
    Single<ResponseBody> getFestivalList();

    /**
     * The reply is converted into DictionaryResponse rather than returned raw.
     */
    @GET("v5/gl/list/?")
    Single<DictionaryResponse> getGlList();

    /**
     * Expects a top-level JSON array and converts it straight into a List of VoiceMode, as
     * getSsList does with SsListItem.
     */
    @GET("v5/voice/vdtlist/")
    Single<List<VoiceMode>> getVoiceVdtList();

    @GET("/v5/access/video")
    Single<ResponseBody> getAccessVideo();

    // Get game word list
    @GET("v5/cloudinput/rescheck/?res=game_keyboard_words")
    Single<ResponseBody> getGameKeyboardWords();

    @GET("v5/wordlib/gkw")
    Single<ResponseBody> getWordlibGkw();

    /** The flow data of an area; the six numbers travel in the query string. */
    @GET("v5/area/flow")
    Single<ResponseBody> queryAreaFlow(@Query("param") String param, @Query("p1") int first, @Query("p2") int second, @Query("p3") int third, @Query("p4") int fourth, @Query("p5") int fifth, @Query("p6") int sixth);

    /** Account sync: puts the files of the multipart body. */
    @POST("v5/sync/put")
    Single<ResponseBody> putFormData(@Body MultipartBody body);

    /** Account sync: uploads the files of the multipart body. */
    @POST("v5/sync/upload")
    Single<ResponseBody> uploadFormData(@Body MultipartBody body);

    /** Account sync: deletes the files named in the multipart body. */
    @POST("v5/sync/delete")
    Single<ResponseBody> deleteFormData(@Body MultipartBody body);

    /** Uploads the part named "an". */
    @Multipart
    @POST("v5/an/upload")
    Single<ResponseBody> uploadAnPart(@Part MultipartBody.Part part);

    /** The emoji recommendation list of a virtual tab. */
    @GET("v5/emoticon/recommend")
    Single<ResponseBody> getEmoticonRecommendList(@Query("type") String type, @Query("sf") int sf, @Query("num") int num, @Query("dsf") int dsf, @Query("size") int size);

    /** The touch-area file of a skin for this screen. */
    @GET("v5/skin/touch_area")
    Single<ResponseBody> getTouchAreaInfo(@Query("token") String token, @Query("type") int type, @Query("screen") String screen, @Query("version") long version);

    /** A form POST of the given fields to the given path (HttpConfig's API factory). */
    @FormUrlEncoded
    @POST
    Single<ResponseBody> postFormWithParams(@FieldMap Map<String, String> params, @Url String path);
}
