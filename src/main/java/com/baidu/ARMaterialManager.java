package com.baidu;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.input.aremotion.framework.ARCamera;
import com.baidu.input.emojis.material.ARMaterial;
import com.baidu.input.emojis.material.ARMaterialCategroyList;
import com.baidu.input.emojis.material.ARMaterialCategroyList.ARMaterialCategroy;
import com.baidu.input.emojis.material.ARMaterialList;
import com.baidu.input.emojis.material.ARMaterialText;
import com.baidu.input_heisha.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 素材管理类管理类
 */
public class ARMaterialManager {

    private final List<Cancellable> pendingTasks = new ArrayList<>();

    /**
     * The material list
     */
    private volatile List<ARMaterial> materials = Collections.emptyList();

    /**
     * The Category list.
     */
    private List<ARMaterialCategroy> categories = loadCategories();

    private ARMaterialManager() {
    }

    /**
     * Create.创建
     *
     * @return 返回当前素材管理类
     */
    public static ARMaterialManager create() {
        return new ARMaterialManager();
    }

    /**
     * 获取可用素材
     *
     * @return 返回素材信息
     */
    public List<ARMaterial> getAvailableMaterials() {
        // A read-only snapshot of the downloaded materials. Later changes to the list or to
        // download flags are not reflected.
        return Collections.unmodifiableList(new ArrayList<ARMaterial>() {
            {
                for (ARMaterial material : materials) {
                    if (material.isDownloaded()) add(material);
                }
            }
        });
    }

    /**
     * Reload.重新加载
     */
    public ARMaterialManager reload() {
        // materials stays empty until reload() is called, so the lookups below return nothing
        // after create() alone.
        materials = loadMaterials();
        categories = loadCategories();
        return this;
    }

    /**
     * Get material by id.通过ID获取素材
     *
     * @param id 素材ID
     * @return 素材信息，未找到时为null
     */
    public ARMaterial getMaterialById(int id) {
        // Ids of 0 or below always return null without scanning.
        if (id > 0) {
            for (ARMaterial material : materials) {
                if (material.getId() == id) {
                    return material;
                }
            }
        }
        return null;
    }

    /**
     * Get material by category id.
     * 通过分类ID获取素材
     * @param category the category id
     * @return the materials in the category
     */
    public List<ARMaterial> getMaterialsByCategory(final int category) {
        return Collections.unmodifiableList(new ArrayList<ARMaterial>() {
            {
                for (ARMaterial material : materials) {
                    if (material.isInCategory(category)) add(material);
                }
            }
        });
    }

    /**
     * 删除素材
     *
     * @param material 存放删除的素材
     */
    public static void deleteMaterial(ARMaterial material) {
        // Deletes the whole per-id directory, including info.ini. The flag is cleared only when
        // the delete reports success.
        if (BaseFileUtils.delete(getMaterialFile(material, null))) {
            material.setDownloaded(false);
        }
    }

    /**
     * 得到压缩包足迹
     *
     * @param material 存放压缩包的素材
     * @return 返回压缩包足迹
     */
    public static String getPackageDir(ARMaterial material) {
        return getMaterialFile(material, "pkg");
    }

    /**
     * 得到素材缩略图路径
     *
     * @param material 存放要缩略图的素材
     * @return 返回缩略图路径
     */
    public static String getThumbUrl(ARMaterial material) {
        if (material.isBuiltIn()) {
            return "file:///android_asset/armaterial/thumb_" + material.getId();
        } else {
            return material.getThumbnailUrl();
        }
    }

    /**
     * 得到素材水印足迹
     *
     * @param material 存放要水印的素材
     * @return 返回水印足迹
     */
    public static String getWatermarkPath(ARMaterial material) {
        // Returns null when there is no watermark URL. Otherwise it returns the path diffTextPics
        // downloads to, without checking that the file exists.
        return TextUtils.isEmpty(material.getWatermarkUrl()) ? null : getMaterialFile(material, "watermark");
    }

    /**
     * 解析素材声音
     *
     * @param material 存放解析的素材
     * @param callback 素材回调
     */
    public static void resolveVoicePath(final ARMaterial material, final MaterialCallback callback) {
        // Runs on the executor, and the callback is invoked on that thread exactly once.
        ExecutorManager.getSingleExecutorD().execute(new Runnable() {
            @Override
            public void run() {
                // The config is read from pkg/Voice inside the material's directory. A missing or
                // unparseable config reports a null path.
                String sampleDir = getPackageDir(material) + File.separator + "Voice";

                String configJson = readText(sampleDir + File.separator + "config.json", false);
                if (configJson == null) {
                    callback.onMaterialSelected(material, null);
                    return;
                }

                JSONObject config = null;
                try {
                    config = new JSONObject(configJson);
                } catch (JSONException e) {
                }

                if (config == null) {
                    callback.onMaterialSelected(material, null);
                    return;
                }

                String bgmPath = config.optString("bgm_path");
                // A non-empty bgm_path, taken relative to the Voice directory, takes precedence.
                // Otherwise bgm_id is used, and optInt gives 0 when it is absent.
                if (!TextUtils.isEmpty(bgmPath)) {
                    bgmPath = sampleDir + File.separator + bgmPath;
                } else {
                    int id = config.optInt("bgm_id");
                    bgmPath = MaterialCache.getInstance().getPathOrDecrypt(id);
                }
                callback.onMaterialSelected(material, bgmPath);
            }
        });
    }

    /**
     * Info valid boolean.
     *
     * @param material the material
     * @return the boolean
     */
    public static boolean isInfoValid(ARMaterial material) {
        ARMaterial local = readSerializable(ARMaterial.class, getMaterialFile(material, "info.ini"));
        return local != null && local.isValid();
    }

    /**
     * Get the text pic path of material.
     *
     * @param material the material
     * @param index the index
     * @return the material text pic path
     */
    public static String getTextPicPath(ARMaterial material, int index) {
        List<ARMaterialText> texts = material.getTexts();
        // Index and URL are checked, but the file's existence is not; the name matches the one
        // diffTextPics writes.
        if (index >= 0 && index < texts.size() && !TextUtils.isEmpty(texts.get(index).getPicUrl())) {
            return getMaterialFile(material, "textpic_" + index);
        }
        return null;
    }

    /**
     * Load material texts.
     *
     * @param context the context
     * @return the texts
     */
    public List<ARMaterialText> loadMaterialTexts(Context context) {
        Resources res = context.getResources();

        final String[] ss = res.getStringArray(R.array.material_text);
        final String[] sw = res.getStringArray(R.array.material_text_word);

        // Entries are paired by index, so material_text_word needs at least as many entries as
        // material_text.
        return Collections.unmodifiableList(new ArrayList<ARMaterialText>(ss.length) {
            {
                for (int i = 0, size = ss.length; i < size; ++i) {
                    String text = ss[i];
                    String word = sw[i];
                    add(new ARMaterialText(text, word, null));
                }
            }
        });
    }

    /**
     * Check if material need update. 检查素材是否需要更新
     *
     * @param material the material
     * @return true if need update
     */
    public static boolean needsUpdate(ARMaterial material) {
        ARMaterial local = readSerializable(ARMaterial.class, getMaterialFile(material, "info.ini"));
        // True when there is no saved info, the download URL changed, or any text picture or the
        // watermark is new, changed or missing on disk.
        return local == null ||
                !TextUtils.equals(local.getDownloadUrl(), material.getDownloadUrl()) ||
                !ArrayUtils.isEmpty(diffTextPics(local, material));
    }

    /**
     * Update the material.更新素材
     *
     * @param material         the material
     * @param progressListener the progress listener
     * @param resultCallback   the result callback
     */
    public void update(final ARMaterial material, final ProgressListener progressListener, final ResultSink<String> resultCallback) {
        // The server info and the saved info.ini are combined into one request. An absent server
        // material fails the update with "0", and otherwise the downloads are started by
        // applyCleanup.
        Observable.zip(
                fetchMaterialInfo(material),
                loadLocalMaterial(material),
                (newMaterialOpt, oldMaterialOpt) ->
                        buildUpdateRequest(resultCallback, progressListener, newMaterialOpt, oldMaterialOpt)
        ).flatMap((Function<UpdateRequest, ObservableSource<UpdateRequest>>) updateRequest -> fetchServerMaterial(updateRequest))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(updateRequest -> applyCleanup(updateRequest),
                        throwable -> reportUpdateFailure(resultCallback, throwable));
    }

    /**
     * 构建更新请求
     *
     * @param resultCallback   the result callback
     *                         保存结果回调
     * @param progressListener 时间轴监听器
     * @return 返回更新请求
     * @throws Exception 更新抛出的异常
     */
    private UpdateRequest buildUpdateRequest(ResultSink resultCallback, ProgressListener progressListener, Optional newMaterialOpt, Optional oldMaterialOpt) throws Exception {
        UpdateRequest updateRequst = new UpdateRequest();
        updateRequst.newMaterial = newMaterialOpt.isPresent() ? (ARMaterial) newMaterialOpt.get() : null;
        updateRequst.oldMaterial = oldMaterialOpt.isPresent() ? (ARMaterial) oldMaterialOpt.get() : null;
        updateRequst.resultCallback = resultCallback;
        updateRequst.progressListener = progressListener;
        return updateRequst;
    }

    /**
     * 检查服务器素材是否存在
     *
     * @param updateRequest 更新请求
     * @return 服务器素材为空时返回错误，否则返回更新请求
     * @throws Exception 抛出素材的异常
     */
    private static ObservableSource fetchServerMaterial(UpdateRequest updateRequest) throws Exception {
        if (updateRequest.newMaterial == null) {
            return Observable.error(new IllegalArgumentException("server bean is null"));
        }
        return Observable.just(updateRequest);
    }

    /**
     * 报告更新失败
     *
     * @param resultCallback 回调
     * @param throwable      报错信息
     * @throws Exception 抛出的异常
     */
    private static void reportUpdateFailure(ResultSink resultCallback, Throwable throwable) throws Exception {
        // The cause is not passed on; every failure before the downloads start is reported as "0".
        resultCallback.setResult("0");
    }

    /**
     * Download material info from server.从服务器下载素材信息
     *
     * @param material the material
     * @return the material info
     */
    private Observable<Optional<ARMaterial>> fetchMaterialInfo(ARMaterial material) {
        // Only built-in materials are re-fetched from the server by id. Other materials are used
        // as passed in.
        return material.isBuiltIn() ?
                CloudApi.getArMaterial(material.getId(), true).toObservable().subscribeOn(Schedulers.io())
                        .flatMap((Function<ResponseBean<ARMaterial>, ObservableSource<? extends Optional<ARMaterial>>>) responseResult -> toMaterialInfo(responseResult)) :
                Observable.just(Optional.ofNullable(material));
    }

    /**
     * Wrap the material of the server response.包装服务器返回的素材信息
     *
     * @param responseResult the response result
     * @return the material info
     * @throws Exception the exception
     */
    private static ObservableSource toMaterialInfo(ResponseBean responseResult) throws Exception {
        // A null response or null data becomes an empty Optional, which fetchServerMaterial turns
        // into an error.
        ARMaterial result = responseResult == null ? null : (ARMaterial) responseResult.data;
        return Observable.create((ObservableOnSubscribe<Object>) emitter -> emitMaterial(result, emitter));
    }

    /**
     * Emit material result.
     *
     * @param result  the result
     * @param emitter the emitter
     * @throws Exception the exception
     */
    private static void emitMaterial(ARMaterial result, ObservableEmitter emitter) throws Exception {
        emitter.onNext(Optional.ofNullable(result));
    }

    /**
     * 读取本地保存的素材信息
     *
     * @param material the material
     * @return the material info
     */
    private Observable<Optional<ARMaterial>> loadLocalMaterial(ARMaterial material) {
        return Observable.create((ObservableOnSubscribe<Optional<ARMaterial>>) emitter -> emitLocalMaterial(material, emitter));
    }

    /**
     * 发送本地保存的素材信息，内置素材为空
     *
     * @param material the material
     * @param emitter  the emitter
     * @throws Exception the exception
     */
    private static void emitLocalMaterial(ARMaterial material, ObservableEmitter emitter) throws Exception {
        // Built-in materials never have a saved info.ini, so the old material is null and every
        // text picture and the watermark are fetched.
        ARMaterial local = material.isBuiltIn() ? null : (ARMaterial) readSerializable(ARMaterial.class, getMaterialFile(material, "info.ini"));
        emitter.onNext(Optional.ofNullable(local));
    }

    /**
     * 启动更新请求的下载任务
     *
     * @param request the request
     */
    private void applyCleanup(UpdateRequest request) {
        final TaskGroup taskGroup = new TaskGroup();
        // The count of 3 must match the three countDown sources below: the text pictures, the
        // package download and MaterialCache.prepareMaterial. Adding or removing a participant
        // without changing it means the callback fires early or never.
        CompletionCounter counter = new CompletionCounter(3, new ResultSink<Boolean>() {
            @Override
            public void setResult(Boolean succ) {
                synchronized (pendingTasks) {
                    pendingTasks.remove(taskGroup);
                }
                if (succ) {
                    // info.ini is written only when all three parts succeed. After a failed update
                    // needsUpdate still returns true. If the group was disposed, the file is still
                    // written and only the callback is suppressed.
                    writeSerializable(request.newMaterial, getMaterialFile(request.newMaterial, "info.ini"));

                    String path = getMaterialFile(request.newMaterial, "pkg");
                    // The callback receives the package path on success, "1" for an incompatible
                    // package and "0" for any download or cache failure.
                    if (isPackageCompatable(path)) notifyResult(path);
                    else {
                        // Incompatible package: drop the material and report "1".
                        List<ARMaterial> remaining = new ArrayList<>(materials);
                        remaining.remove(request.newMaterial);
                        materials = remaining;
                        BaseFileUtils.delete(path);
                        notifyResult("1");
                    }
                } else {
                    notifyResult("0");
                }
            }

            private void notifyResult(String result) {
                // After cancelPending disposes this group, no result string is delivered at all.
                if (!taskGroup.isDisposed()) {
                    request.resultCallback.setResult(result);
                }
            }
        });
        taskGroup.add2(downloadTextPics(request.oldMaterial, request.newMaterial, counter::countDown));
        taskGroup.add2(downloadPackage(request.newMaterial, request.progressListener, counter::countDown));
        MaterialCache.getInstance().prepareMaterial(request.newMaterial, counter::countDown);

        synchronized (pendingTasks) {
            pendingTasks.add(taskGroup);
        }
    }

    /**
     * Download the differed text pictures.
     *
     * @param oldMaterial    the old material
     * @param newMaterial    the new material
     * @param resultCallback the result callback
     * @return the download task controller
     */
    private TaskGroup downloadTextPics(ARMaterial oldMaterial, ARMaterial newMaterial, final ResultSink<Boolean> resultCallback) {
        List<Pair<String, String>> urlAndConsumers = diffTextPics(oldMaterial, newMaterial);
        TaskGroup taskGroup = new TaskGroup();
        // An empty diff reports success at once, before the caller has added the returned empty
        // group.
        if (ArrayUtils.isEmpty(urlAndConsumers)) {
            resultCallback.setResult(true);
        } else {
            final CompletionCounter counter = new CompletionCounter(urlAndConsumers.size(), resultCallback);
            for (Pair<String, String> pair : urlAndConsumers) {
                final String url = pair.first;
                final String cache = pair.second;
                // Each stale cache file is deleted first, so a failed fetch leaves no outdated
                // picture under that name.
                BaseFileUtils.delete(cache);
                DownloadRequest request = new DownloadRequest.DownloadRequestBuilder().url(url).target(new File(cache)).build();
                taskGroup.add2(request.start(new Callback<DownloadRequest.DownloadResult>() {
                    @Override
                    public void onSuccess(DownloadRequest.DownloadResult result) {
                        onDownloadResult(result);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A transport failure and an unsuccessful result both count as a failed
                        // picture, which fails the whole group.
                        counter.countDown(false);
                    }

                    public void onDownloadResult(DownloadRequest.DownloadResult result) {
                        counter.countDown(result.isSuccess());
                    }
                }));
            }
        }
        return taskGroup;
    }

    /**
     * Download the material package.下载素材包
     *
     * @param material         the material
     * @param progressListener the progress listener
     * @param resultCallback   the result callback
     * @return the download task controller
     */
    private Cancellable downloadPackage(ARMaterial material, ProgressListener progressListener, final ResultSink<Boolean> resultCallback) {
        final String tempFile = getMaterialFile(material, "pkg_temp");
        final String pkgFile = getMaterialFile(material, "pkg");
        final File tempFileObj = new File(tempFile);
        final File pkgFileObj = new File(pkgFile);
        // Both the old package and any partial temp file are removed before the download starts. A
        // failed download therefore leaves no package, and isPackageDownloaded reports false
        // afterwards.
        BaseFileUtils.delete(tempFileObj);
        BaseFileUtils.delete(pkgFileObj);
        DownloadRequest request = new DownloadRequest.DownloadRequestBuilder().url(material.getDownloadUrl())
                .target(new File(tempFile)).listener(progressListener).build();
        return request.start(new Callback<DownloadRequest.DownloadResult>() {
            @Override
            public void onSuccess(DownloadRequest.DownloadResult result) {
                onDownloadResult(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                resultCallback.setResult(false);
            }

            public void onDownloadResult(DownloadRequest.DownloadResult result) {
                // The package is extracted from pkg_temp into pkg, and -1 from extract counts as
                // failure. The temp file is deleted only on success. The downloaded flag is set on
                // the material passed in, which is request.newMaterial.
                if (result.isSuccess() && FileCopyUtils.extract(tempFileObj, pkgFileObj) != -1) {
                    material.setDownloaded(true);
                    BaseFileUtils.delete(tempFile);
                    resultCallback.setResult(true);
                } else {
                    resultCallback.setResult(false);
                }
            }
        });
    }

    /**
     * Get text pic url and cache file to download.
     *
     * @param oldMaterial the old material
     * @param newMaterial the new material
     * @return the url and cache file pair list
     */
    private static List<Pair<String, String>> diffTextPics(ARMaterial oldMaterial, ARMaterial newMaterial) {
        // Texts are compared by index. For example, with 2 old texts and 3 new ones, indexes 0 and
        // 1 are fetched when the URL changed or the cache file is gone, and index 2 whenever it
        // has a URL. An empty new URL is never fetched. Each pair is (url, cache path).
        List<Pair<String, String>> urlAndConsumers = new LinkedList<>();
        List<ARMaterialText> oldMaterialTexts = oldMaterial == null ? Collections.<ARMaterialText>emptyList() : oldMaterial.getTexts();
        List<ARMaterialText> newMaterialTexts = newMaterial.getTexts();
        for (int i = 0; i < newMaterialTexts.size(); ++i) {
            String cache = getMaterialFile(newMaterial, "textpic_" + i);
            boolean needUpdate;
            if (i < oldMaterialTexts.size()) {
                String oldUrl = oldMaterialTexts.get(i).getPicUrl();
                String newUrl = newMaterialTexts.get(i).getPicUrl();
                if (!TextUtils.isEmpty(newUrl)) {
                    /**
                     * If old text pic url is diferrent from the new
                     * or the cache file does not exist.
                     */
                    needUpdate = !TextUtils.equals(oldUrl, newUrl) || !BaseFileUtils.exists(cache);
                } else {
                    needUpdate = false;
                }
            } else {
                needUpdate = !TextUtils.isEmpty(newMaterialTexts.get(i).getPicUrl());
            }
            if (needUpdate) {
                String url = newMaterialTexts.get(i).getPicUrl();
                urlAndConsumers.add(new Pair<>(url, cache));
            }
        }
        // The watermark is checked last with the same rule. With no old material, any non-empty
        // watermark URL is fetched.
        String cache = getMaterialFile(newMaterial, "watermark");
        String url = newMaterial.getWatermarkUrl();
        if (!TextUtils.isEmpty(url) && (oldMaterial == null ||
                !TextUtils.equals(oldMaterial.getWatermarkUrl(), newMaterial.getWatermarkUrl()) ||
                !BaseFileUtils.exists(cache))) {
            urlAndConsumers.add(new Pair<>(url, cache));
        }
        return urlAndConsumers;
    }

    /**
     * 取消所有进行中的更新任务
     */
    public void cancelPending() {
        synchronized (pendingTasks) {
            // Groups are disposed but stay in the list; a group is removed only when its counter
            // completes.
            for (Cancellable task : pendingTasks) {
                task.dispose();
            }
        }
    }

    /**
     * Load the built-in materials from assets.加载内置素材
     *
     * @return the materials list
     */
    private List<ARMaterial> loadBuiltinMaterials() {
        String jsonStr = readText("armaterial/builtin_material.json", true);
        if (jsonStr == null) return Collections.emptyList();
        List<ARMaterial> builtins = (List<ARMaterial>) new Gson().fromJson(jsonStr, new TypeToken<LinkedList<ARMaterial>>() {
        }.getType());
        if (ArrayUtils.isEmpty(builtins)) {
            // An empty built-in list is reported with 1802 but still returned.
            ErrorLogger.report(1802, "no built in armaterials");
        }
        return builtins;
    }

    /**
     * Load the materials.加载素材
     *
     * @return the materials list
     */
    private List<ARMaterial> loadMaterials() {
        ARMaterialList materialList = loadMaterialList();
        // Built-in materials are used only when the saved or scanned list is null or empty.
        return materialList == null || ArrayUtils.isEmpty(materialList.getList()) ? loadBuiltinMaterials() : materialList.getList();
    }

    /**
     * 获取到分类列表的只读副本
     *
     * @return 返回分类列表的副本
     */
    public List<ARMaterialCategroyList.ARMaterialCategroy> getCategoryList() {
        // A shallow copy; the category objects themselves are shared.
        return Collections.unmodifiableList(new ArrayList<ARMaterialCategroy>() {
            {
                for (ARMaterialCategroy categroy : categories) {
                    add(categroy);
                }
            }
        });
    }

    /**
     * Load the materials categories.加载材料类别
     *
     * @return the materials categories list
     */
    private List<ARMaterialCategroy> loadCategories() {
        ARMaterialCategroyList materialCategroyList = readSerializable(ARMaterialCategroyList.class, getMaterialRootDir("category.ini"));
        List<ARMaterialCategroyList.ARMaterialCategroy> categories = materialCategroyList == null ? null : materialCategroyList.getCategories();
        if (categories == null || ArrayUtils.isEmpty(categories)) {
            categories = loadBuiltinCategories();
        } else {
            // Only saved categories are sorted by ascending order and get the default category
            // inserted at index 0. Built-in categories are returned as parsed, without either
            // step.
            Collections.sort(categories, (m1, m2) -> compareCategories(m1, m2));
            categories.add(0, ARMaterialCategroy.createDefault());
        }
        return categories;
    }

    /**
     * Compare categories.比较分类
     *
     * @param category1 the first category
     * @param category2 the second category
     * @return the comparison result
     */
    private static int compareCategories(ARMaterialCategroy category1, ARMaterialCategroy category2) {
        return category1.getOrder() - category2.getOrder();
    }

    /**
     * Load the built-in categories from assets.加载内置素材类别
     *
     * @return the materials categories list
     */
    private List<ARMaterialCategroy> loadBuiltinCategories() {
        String jsonStr = readText("arcategory/builtin_category.json", true);
        if (jsonStr == null) return Collections.emptyList();
        return ((ARMaterialCategroyList) new Gson().fromJson(jsonStr, new TypeToken<ARMaterialCategroyList>() {
        }.getType())).getCategories();
    }

    /**
     * Read saved materials list.读取素材清单
     *
     * @return the materials list
     */
    private ARMaterialList loadMaterialList() {
        synchronized (this) {
            ARMaterialList materialList = readSerializable(ARMaterialList.class, getMaterialRootDir("infolist.ini"));
            if (materialList == null) {
                // When infolist.ini is absent, the list is rebuilt from the info.ini files in the
                // per-id directories.
                List<ARMaterial> materials = scanMaterialDirs();
                materialList = new ARMaterialList(materials);
            }
            if (!ArrayUtils.isEmpty(materialList.getList())) {
                for (Iterator<ARMaterial> it = materialList.getList().iterator(); it.hasNext(); ) {
                    ARMaterial material = it.next();
                    // The downloaded flag is recomputed from the disk rather than taken from the
                    // saved list. Downloaded packages that fail the compatibility check are
                    // deleted from disk and dropped from the returned list. infolist.ini itself is
                    // not rewritten, so the check repeats on every load.
                    material.setDownloaded(isPackageDownloaded(material));
                    if (material.isDownloaded() && !isPackageCompatable(getPackageDir(material))) {
                        deleteMaterial(material);
                        it.remove();
                    }
                }
            }
            return materialList;
        }
    }

    /**
     * Scan the material dirs.扫描本地所有素材文件夹
     *
     * @return the result materials list
     */
    private List<ARMaterial> scanMaterialDirs() {
        String[] idArray = new File(getMaterialRootDir(null)).list();
        if (ArrayUtils.isEmpty(idArray)) return Collections.emptyList();
        List<ARMaterial> materials = new ArrayList<>(idArray.length);
        for (String id : idArray) {
            /**
             * Skip unexpected dir names.
             */
            if (!id.matches("^\\d{1,}$")) continue;
            String path = getMaterialRootDir(id) + File.separator + "info.ini";
            ARMaterial material = readSerializable(ARMaterial.class, path);
            if (material != null) {
                materials.add(material);
            }
        }
        // Scanned materials are sorted by ascending order. A directory without a readable info.ini
        // is left out.
        Collections.sort(materials, (m1, m2) -> compareOrder(m1, m2));
        return materials;
    }

    /**
     * Compare order.
     * 比较顺序
     * @param material1 the first material
     * @param material2 the second material
     * @return the comparison result
     */
    private static int compareOrder(ARMaterial material1, ARMaterial material2) {
        return material1.getOrder() - material2.getOrder();
    }

    /**
     * 素材包是否已经下载
     *
     * @param material the material
     * @return true if the package is downloaded
     */
    private boolean isPackageDownloaded(ARMaterial material) {
        String path = getMaterialFile(material, "pkg");
        File file = new File(path);
        // A package counts as downloaded only when pkg is a readable, non-empty directory, which
        // is the extracted form left by downloadPackage.
        return file.exists() && file.canRead() && file.isDirectory() && !ArrayUtils.isEmpty(file.list());
    }

    /**
     * 保存所有素材的文件夹路径
     *
     * @param dirName 素材名
     * @return the material root dir
     * 保存素材的路径
     */

    private static String getMaterialRootDir(String dirName) {
        // Layout under the root: category.ini, infolist.ini and one directory per material id.
        // Each id directory holds info.ini, pkg, pkg_temp, watermark and textpic_N.
        String rootDir = PathManager.getInstance().getPrivateFilesPath("armaterial") + (dirName == null ? "" : File.separator + dirName);
        return rootDir;
    }

    /**
     * 读取文本
     *
     * @param path    路径
     * @param isAsset 是否从assets读取
     * @return 返回文本内容，失败时为null
     */

    private static String readText(String path, boolean isAsset) {
        InputStream stream = null;
        if (isAsset) {
            stream = BaseFileUtils.openAsset(ImeEnv.getApplication(), path);
        } else {
            File file = new File(path);
            // A file that does not exist returns null without an error report.
            if (file.exists()) {
                stream = BaseFileUtils.openInputStream(path);
            }
        }

        if (stream == null) return null;
        StringBuilder stringBuilder = new StringBuilder();
        InputStreamReader reader = null;
        try {
            BufferedReader bufferedReader = null;
            try {
                reader = new InputStreamReader(stream);
                bufferedReader = new BufferedReader(reader);
                String line;
                // Line breaks are dropped, so "{\n\"a\":1\n}" becomes "{\"a\":1}". Only asset read
                // errors are reported, with 1800.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                return stringBuilder.toString();
            } catch (IOException e) {
                if (isAsset) ErrorLogger.report(1800, e.getMessage());
                return null;
            } finally {
                StreamUtils.closeQuietly(bufferedReader);
            }
        } finally {
            StreamUtils.closeQuietly(reader);
        }
    }

    /**
     * 得到素材的文件夹路径
     *
     * @param material 存放文件的素材
     * @param filename 文件名
     * @return the file of the material
     */
    private static String getMaterialFile(ARMaterial material, String filename) {
        String rootDir = getMaterialRootDir(String.valueOf(material.getId()));
        String file = rootDir + (filename == null ? "" : File.separator + filename);
        return file;
    }

    private static boolean isPackageCompatable(String path) {
        return ARCamera.isPackageCompatable(path);
    }

    /**
     * 读取序列化对象
     *
     * @param <T>    the type parameter
     * @param clazz  the clazz
     * @param vcache the vcache
     * @return the t
     */
    private static synchronized <T extends Serializable> T readSerializable(Class<T> clazz, String vcache) {
        ObjectInputStream inputStream = null;
        FileInputStream fis = null;
        try {
            try {
                fis = BaseFileUtils.openInputStream(vcache);
                if (fis == null) return null;
                inputStream = new ObjectInputStream(fis);
                Object stored = inputStream.readObject();
                // The stored object must be exactly the requested class, compared by class name; a
                // subclass or any other type yields null. A missing file, a read error or an
                // unknown class also yields null, and read and class errors are reported with
                // 1805.
                return !TextUtils.equals(stored.getClass().toString(), clazz.toString()) ? null : (T) stored;
            } catch (IOException | ClassNotFoundException e) {
                ErrorLogger.report(1805, e.getMessage());
            }
        } finally {
            StreamUtils.closeQuietly(inputStream);
            StreamUtils.closeQuietly(fis);
        }
        return null;
    }

    /**
     * 保存序列化对象
     *
     * @param result  the result
     * @param vcache  the vcache
     */
    private static synchronized void writeSerializable(Serializable result, String vcache) {
        ObjectOutputStream outputStream = null;
        File cacheFile = new File(vcache);
        if (!cacheFile.exists()) {
            BaseFileUtils.createFile(cacheFile);
        }
        try {
            try {
                // The whole file is replaced by the single serialized object. Errors are only
                // reported with 1806.
                outputStream = new ObjectOutputStream(new FileOutputStream(cacheFile));
                outputStream.writeObject(result);
            } catch (IOException e) {
                ErrorLogger.report(1806, e.getMessage());
            }
        } finally {
            StreamUtils.closeQuietly(outputStream);
        }
    }

    private static synchronized void writeSerializableOrThrow(Serializable result, String vcache) throws IOException {
        File cacheFile = new File(vcache);
        if (!cacheFile.exists()) {
            BaseFileUtils.createFile(cacheFile);
        }
        ObjectOutputStream outputStream = null;
        try {
            outputStream = new ObjectOutputStream(new FileOutputStream(cacheFile));
            outputStream.writeObject(result);
            outputStream.flush();
        } finally {
            StreamUtils.closeQuietly(outputStream);
        }
    }

    /**
     * 与服务器同步
     *
     *
     * @param syncListener callback of synchronize
     * @return sync procedure controller
     */
    public static Disposable syncMaterials(final ResultSink<Boolean> syncListener) {
        // Steps in order: a performance check is run and saved when no saved time is positive; the
        // server meta timestamp is fetched; the chain stops unless that timestamp is newer than
        // the stored one; the material and category lists are fetched together; and the results
        // are written only if both lists are non-empty.
        return Observable.just(PerformanceChecker.getSavedTime())
                .flatMap((Function<Long, ObservableSource<ResponseBean<TimeStampHolder>>>) milliseconds -> checkServerTimestamp(milliseconds))
                .flatMap((Function<ResponseBean<TimeStampHolder>, ObservableSource<Long>>) result -> extractTimeStamp(result))
                .filter((Predicate<Long>) milliseconds -> isSyncNeeded(milliseconds))
                .flatMap((Function<Long, ObservableSource<SyncResult>>) milliseconds -> fetchSyncData(milliseconds))
                .filter((Predicate<SyncResult>) syncResult -> hasValidSyncData(syncResult))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe((Consumer<SyncResult>) syncResult -> applySyncResult(syncResult),
                        (Consumer<Throwable>) throwable -> notifyFailure(syncListener, throwable),
                        () -> notifySuccess(syncListener));
    }

    /**
     * Check latest meta timestamp of server.检查服务器最新meta时间戳
     *
     * @param timeMills the time mills
     * @return the result
     * @throws Exception the exception
     */
    private static ObservableSource checkServerTimestamp(Long timeMills) throws Exception {
        if (timeMills > 0L) {
            return CloudApi.getMaterialMeta().toObservable();
        } else {
            return PerformanceChecker.check(0L)
                    .flatMap((Function<PerformanceChecker.PerformanceResult, ObservableSource<ResponseBean<TimeStampHolder>>>) result -> saveAndFetchMeta(result));
        }
    }

    /**
     * Save and fetch performance result.保存和获取性能
     *
     * @param result the result
     * @return the result
     * @throws Exception the exception
     */
    private static ObservableSource saveAndFetchMeta(PerformanceChecker.PerformanceResult result) throws Exception {
        PerformanceChecker.saveResult(result);
        return CloudApi.getMaterialMeta().toObservable();
    }

    /**
     * Extract result of TimeStamp.提取时间戳
     *
     * @param result the result
     * @return the result
     * @throws Exception the exception
     */
    private static ObservableSource extractTimeStamp(ResponseBean<TimeStampHolder> result) throws Exception {
        // Long.MIN_VALUE marks a missing timestamp, and isSyncNeeded always rejects it.
        return Observable.just((result == null || result.data == null) ? Long.MIN_VALUE : result.data.getTimeStamp());
    }

    /**
     * Check whether it need synchronize.检查是否需要同步
     *
     * @param timeMills the time mills
     * @return the result
     * @throws Exception the exception
     */
    private static boolean isSyncNeeded(Long timeMills) throws Exception {
        long saved = PrefsHolder.prefs.getLong(83, -1L);
        // The stored value defaults to -1, so before the first sync any positive server time
        // passes. For example, stored 100 with server 120 syncs, while server 100 does not.
        return timeMills > 0L && saved < timeMills;
    }

    /**
     * Fetch sync data.取同步数据
     *
     * @param timeMills the time mills
     * @return the result
     * @throws Exception the exception
     */
    private static ObservableSource fetchSyncData(Long timeMills) throws Exception {
        return Observable.zip(
                fetchMaterialList(timeMills),
                fetchCategoryList(),
                (packageListRes, categoryListRes) ->
                        buildSyncResult(timeMills, packageListRes, categoryListRes));
    }

    /**
     * Build sync result.建立同步结果
     *
     * @param timeMills           the time mills
     * @param packageList         the package list
     * @param materialCatergoryResult the material catergory result
     * @return the result
     * @throws Exception the exception
     */
    private static SyncResult buildSyncResult(Long timeMills, Optional packageList, Optional materialCatergoryResult) throws Exception {
        SyncResult syncResult = new SyncResult();
        syncResult.timestamp = timeMills;
        // An absent Optional becomes null here, and hasValidSyncData then rejects the result.
        syncResult.packageList = packageList.isPresent() ? (ARMaterialList) packageList.get() : null;
        syncResult.categoryList = materialCatergoryResult.isPresent() ? (ARMaterialCategroyList) materialCatergoryResult.get() : null;
        return syncResult;
    }

    /**
     * Check package list and category list are valid or not.检查包列表和分类列表是否有效性
     *
     * @param syncResult the sync result
     * @return the result
     * @throws Exception the exception
     */
    private static boolean hasValidSyncData(SyncResult syncResult) throws Exception {
        return syncResult.packageList != null && !ArrayUtils.isEmpty(syncResult.packageList.getList()) &&
                syncResult.categoryList != null && !ArrayUtils.isEmpty(syncResult.categoryList.getCategories());
    }

    /**
     * Apply sync result, including timeMills, package list and category list.保存同步结果，包括包列表时间，分类列表
     *
     * @param syncResult the sync result
     * @throws Exception the exception
     */
    private static void applySyncResult(SyncResult syncResult) throws Exception {
        // Only the files are updated. The lists held by an ARMaterialManager change only after
        // reload().
        writeSerializableOrThrow(syncResult.categoryList, getMaterialRootDir("category.ini"));
        writeSerializableOrThrow(syncResult.packageList, getMaterialRootDir("infolist.ini"));
        saveSyncTimestamp(syncResult.timestamp);
    }

    /**
     * Notify sync failure.通知同步失败
     *
     * @param syncListener the sync listener
     * @param throwable    the throwable
     * @throws Exception the exception
     */
    private static void notifyFailure(ResultSink<Boolean> syncListener, Throwable throwable) throws Exception {
        // syncListener may be null.
        if (syncListener != null) {
            syncListener.setResult(false);
        }
    }

    /**
     * Notify sync success.通知同步成功
     *
     * @param syncListener the sync listener
     * @throws Exception the exception
     */
    private static void notifySuccess(ResultSink<Boolean> syncListener) throws Exception {
        if (syncListener != null) {
            syncListener.setResult(true);
        }
    }

    /**
     * Fetch materialList from server.
     *
     * @param timestamp the meta timestamp of latest collections
     * @return the material list
     */
    private static Observable<Optional<ARMaterialList>> fetchMaterialList(long timestamp) {
        // The material list is requested with the server meta timestamp that passed isSyncNeeded.
        return CloudApi.getMaterials(Long.valueOf(timestamp), true).toObservable()
                .flatMap((Function<ResponseBean<List<ARMaterial>>, ObservableSource<? extends Optional<ARMaterialList>>>) responseResult -> toMaterialList(responseResult));
    }

    /**
     * Convert ResponseBean into ARMaterialList.转换成ResponseResult ARMaterialList
     *
     * @param result the result
     * @return the result
     * @throws Exception the exception
     */
    private static ObservableSource toMaterialList(ResponseBean<List<ARMaterial>> result) throws Exception {
        List<ARMaterial> data = result == null ? null : result.data;
        return Observable.just(Optional.ofNullable(data == null ? null : new ARMaterialList(data)));
    }

    /**
     * Fetch category list from server.
     *
     * @return the material categroy list
     */
    private static Observable<Optional<ARMaterialCategroyList>> fetchCategoryList() {
        return CloudApi.getMaterialCategoryList().toObservable()
                .flatMap((Function<ResponseBean<ARMaterialCategroyList>, ObservableSource<? extends Optional<ARMaterialCategroyList>>>) result -> toCategoryList(result));
    }

    /**
     * Convert ResponseBean into ARMaterialCategroyList.转换成ResponseResult ARMaterialCategroyList
     *
     * @param result the result
     * @return the result
     * @throws Exception the exception
     */
    private static ObservableSource toCategoryList(ResponseBean<ARMaterialCategroyList> result) throws Exception {
        return Observable.just(Optional.ofNullable(result == null ? null : result.data));
    }

    /**
     * Save synchronize timestamp.保存同步的时间戳
     *
     * @param timestamp the timestamp
     */
    private static void saveSyncTimestamp(long timestamp) {
        Preferences pref = PrefsHolder.prefs;
        pref.putBoolean(86, true);
        // Key 83 is the timestamp isSyncNeeded compares against.
        pref.putLong(83, timestamp);
        pref.putBoolean(87, true);
        pref.putInt(81, 2);
        pref.putInt(82, 0);
        pref.apply();
    }


    /**
     * Task group to download a material, including downloading pacakge and text pictures.将章节包和文本图片合并成任务组
     */
    static class TaskGroup implements Cancellable {

        /**
         * Whether this task group is disposed.
         */
        private final AtomicBoolean cancelled = new AtomicBoolean(false);

        /**
         * The included downloading tasks.
         */
        private final List<Cancellable> tasks = new ArrayList<>();

        public TaskGroup() {
        }

        /**
         * Dispose this task group.
         */
        @Override
        public void dispose() {
            // Child tasks are disposed before the flag is set. A task added after dispose is not
            // disposed.
            for (Cancellable task : tasks) {
                task.dispose();
            }
            cancelled.set(true);
        }

        /**
         * Test if this task group is disposed.
         *
         * @return true if is has been disposed
         */
        @Override
        public boolean isDisposed() {
            return cancelled.get();
        }

        /**
         * Add a Cancellable to task group.
         *
         * @param task the downloading task
         */
        public void add2(Cancellable task) {
            // Tasks are added only from applyCleanup and downloadTextPics, before the group is
            // shared.
            tasks.add(task);
        }
    }

    /**
     * Count down result callback to notify a group of tasks.
     * If any task is failed, the group is failed.
     */
    static class CompletionCounter {

        /**
         * Unfinished task number.
         */
        private final AtomicInteger remaining;

        /**
         * Success flag, which would be set to false if any child task is failed.
         */
        private final AtomicBoolean success;

        /**
         * Result callback.
         */
        private final ResultSink<Boolean> callback;

        public CompletionCounter(int remaining, ResultSink<Boolean> callback) {
            this.remaining = new AtomicInteger(remaining);
            this.success = new AtomicBoolean(true);
            this.callback = callback;
        }

        /**
         * The callback fires once, on the call that brings the count to exactly zero, with false
         * if any call passed false. For example, with a count of 3 the calls true, false, true
         * report false on the third call. A count that starts at 0 never fires, and calls past
         * zero fire nothing more.
         */
        public void countDown(boolean success) {
            if (!success) this.success.set(false);
            if (remaining.decrementAndGet() == 0) {
                callback.setResult(this.success.get());
            }
        }
    }

    /**
     * Download material request.
     */
    class UpdateRequest {

        /**
         * Progress listener of downloading.
         */
        ProgressListener progressListener;

        /**
         * The old material to update.
         */
        ARMaterial oldMaterial;

        /**
         * The new material to update.
         */
        ARMaterial newMaterial;

        /**
         * Result callback.
         */
        ResultSink<String> resultCallback;

        private UpdateRequest() {
        }
    }

    /**
     * Meta synchronize result.
     */
    static class SyncResult {

        /**
         * Sync timestamp.
         */
        long timestamp = Long.MIN_VALUE;

        /**
         * Latest materialList.
         */
        ARMaterialList packageList;

        /**
         * Latest categoryList.
         */
        ARMaterialCategroyList categoryList;

        private SyncResult() {
        }
    }
}
