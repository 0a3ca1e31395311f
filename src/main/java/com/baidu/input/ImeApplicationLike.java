/*
 * Sets up the input-method application process as a Tinker ApplicationLike. onBaseContextAttached
 * runs first and assigns the application field, permissions, preference storage, the HTTP client
 * configuration and hot-patch install. onCreate then builds on that state with per-process WebView
 * setup, sharing and image helpers, and first-run data loading. Requests built from the base
 * configuration carry a query-parameter interceptor that appends the string from getDeviceInfo,
 * plus a metrics interceptor that reports to the two lazily created consumers at the end of the
 * file, which turn result maps into JSON log records. An activity-lifecycle callback toggles two
 * AppContext flags while a BaseActivity is in the foreground.
 */
package com.baidu.input;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.baidu.AccountManager;
import com.baidu.ApiClient;
import com.baidu.ApiService;
import com.baidu.AppContext;
import com.baidu.AppNameHelper;
import com.baidu.ArModuleManager;
import com.baidu.ArrayUtils;
import com.baidu.CloudApi;
import com.baidu.CloudStrings;
import com.baidu.ConfigCheck;
import com.baidu.ConfigManager;
import io.reactivex.functions.Consumer;
import com.baidu.CorpusManager;
import com.baidu.CrashLogger;
import com.baidu.CrashReporter;
import com.baidu.DeviceInitializer;
import com.baidu.EmojiInitializer;
import io.reactivex.plugins.RxJavaPlugins;
import com.baidu.FontManager;
import com.baidu.HandwritingService;
import com.baidu.HotPatchManager;
import com.baidu.HttpConfig;
import com.baidu.ImageLoader;
import okhttp3.Interceptor;
import com.baidu.LogCollector;
import com.baidu.LogPreferenceKeys;
import com.baidu.AppLog;
import com.baidu.MetricsInterceptor;
import com.baidu.MultiDexHelper;
import com.baidu.PathManager;
import com.baidu.PermissionListenerImpl;
import com.baidu.PermissionManager;
import com.baidu.PermissionPolicyFactory;
import com.baidu.PermissionRequest;
import com.baidu.PrefsHolder;
import com.baidu.PreferenceProvider;
import com.baidu.QueryParamInterceptor;
import com.baidu.RequestManager;
import com.baidu.ResourceManager;
import com.baidu.ResultCallback;
import com.baidu.ServerConfig;
import com.baidu.ServiceLocator;
import com.baidu.ServiceRegistry;
import com.baidu.ShareHelper;
import com.baidu.ShareParams;
import com.baidu.SoPathHolder;
import com.baidu.StorageDirectories;
import com.baidu.ValueSupplier;
import com.baidu.ThreadPools;
import com.baidu.ModuleRegistrar;
import com.baidu.ImeStateController;
import com.baidu.input.aremotion.framework.ARApi;
import com.baidu.input.common.storage.sp.PreferenceType;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.ime.voicerecognize.VoiceBroadcastReceiver;
import com.baidu.input.layout.share.FileProvider;
import com.baidu.input.network.util.NetworkStateReceiver;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;
import com.baidu.sapi2.activity.BaseActivity;
import com.baidu.util.Base64Encoder;
import com.readystatesoftware.chuck.ChuckInterceptor;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImeApplicationLike extends DefaultApplicationLike {

  /**
   * Assigned in onCreate from the application, so it is null until then; initImeData, its
   * background task and onLowMemory all read it afterwards.
   */
  private Context appContext;
  /**
   * Created on first call to getResponseConsumer and then shared by every metrics interceptor
   * built later.
   */
  private static ResponseConsumer mResponseConsumer;
  private static FailureConsumer mFailureConsumer;
  /**
   * Registered in onCreate and unregistered in onTerminate; only the resume and pause hooks act.
   */
  private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks
      = new Application.ActivityLifecycleCallbacks() {

    @Override
    public void onActivityResumed(Activity activity) {
      // Only BaseActivity subclasses change the flags, so other activities leave them as they
      // were; they read true from resume to pause.
      if (activity instanceof BaseActivity) {
        AppContext.flagCb = true;
        AppContext.flagAq = true;
      }
    }

    @Override
    public void onActivityPaused(Activity activity) {
      if (activity instanceof BaseActivity) {
        AppContext.flagCb = false;
        AppContext.flagAq = false;
      }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
        Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
  };
  /**
   * Assigned in onBaseContextAttached, which runs before onCreate, so onCreate and initStorage
   * depend on that order to see a non-null value.
   */
  private Application application;

  public ImeApplicationLike(Application application, int tinkerFlags,
      boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
      long applicationStartMillisTime, Intent tinkerResultIntent) {
    super(application, tinkerFlags, tinkerLoadVerifyFlag,
        applicationStartElapsedTime, applicationStartMillisTime,
        tinkerResultIntent);
  }

  @Override
  public final void onCreate() {
    super.onCreate();
    // Android P and later reject one WebView data directory shared by several processes, so each
    // non-main process gets its own suffix before any WebView is used.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      String param = AppContext.getCurrentProcessName(application);
      if (param != null && !param.equals(application.getPackageName())) {
        // For "pkg:remote" the colon index plus one gives the suffix "remote"; with no colon,
        // "a.b.other" keeps index 0 and becomes "a_b_other".
        int continueIndex = param.lastIndexOf(":");
        if (continueIndex < 0) {
          continueIndex = 0;
        } else {
          continueIndex++;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          WebView.setDataDirectorySuffix(param.substring(continueIndex)
              .replace(".", "_"));
        }
      }
    }
    this.appContext = application.getApplicationContext();
    // The Latin languages' parts (SubtypeManager, dictionaries) read the application context
    // here, with or without the input core.
    HandwritingService.init(getApplication());
    // When the core is present the service is also enabled, on top of the unconditional init
    // above.
    if (AppContext.isCoreAvailable()) {
      HandwritingService.init(getApplication());
      HandwritingService.setEnabled(true);
    }
    AppContext.targetSdkVersion = application.getApplicationInfo()
        .targetSdkVersion;
    ImageLoader.init();
    // The share helper takes its app id from resources and resolves file URIs through FileProvider
    // for shared content.
    ShareHelper.init(ShareParams.create()
        .setText(getApplication().getResources()
            .getString(R.string.wechatsdk_app_id))
        .setTextShare(true)
        .setImagePath("com.baidu.input_heisha")
        .setFileUriProvider(FileProvider::getUriForFiles),
        getApplication());
    // The server config is disabled and non-debug but still receives the application context.
    ServerConfig.getInstance().setEnabled(false);
    ServerConfig.getInstance().setContext(appContext);
    ServerConfig.getInstance().setDebug(false);
    AppLog.shutdown();
    FontManager.init(application);
    DeviceInitializer.init(application);
    ResourceManager.init(application);
    // Gated by the same check as initStorage in onBaseContextAttached, so both first-run steps run
    // or neither does.
    if (!ConfigCheck.isConfigured(application)) {
      initImeData();
    }
    ConfigManager.getInstance().invalidate();
    // Installs an RxJava handler that swallows errors RxJava cannot deliver; without a handler
    // RxJava passes them to the thread's uncaught-exception handler.
    RxJavaPlugins.setErrorHandler(new Consumer() {
      @Override
      public void accept(Object o) throws Exception {
        Throwable throwable = (Throwable) o;
        handleError(throwable);
      }

      public void handleError(Throwable throwable) throws Exception {
      }
    });
    registerActivityLifecycleCallbacks(this.activityLifecycleCallbacks);
    // Broadcasting this voice-input action reaches VoiceBroadcastReceiver through the application
    // context.
    IntentFilter filter = new IntentFilter();
    filter.addAction("miui.intent.action.START_IME_VOICE_INPUT");
    application.registerReceiver(new VoiceBroadcastReceiver(), filter);
  }

  /**
   * Crash reporting and logging start before any other step; the pooled task then runs
   * concurrently with the remaining steps, so those steps must not rely on its results.
   */
  public void initImeData() {
    CrashReporter.start(this);
    CrashLogger.init(this);
    ImeApplicationLike like = this;
    // Local "like" is captured so the lambda can reach private members off the main thread.
    ThreadPools.getPoolExecutor().execute(() -> {
      RomUtil.Db();
      EmojiInitializer.initStorageDirs(like.appContext);
      like.closeTimeoutDaemon();
      like.initPassport();
    });
    CloudStrings.initResources(this.appContext, false);
    ModuleRegistrar.getInstance().install();
    // The network receiver is registered only in the process named after the package; if the
    // process-name lookup throws, it is registered anyway.
    try {
      String processName = AppContext.getCurrentProcessName(application);
      if ("com.baidu.input_heisha".equals(processName)) {
        NetworkStateReceiver.registerReceiver(application);
      }
    } catch (Exception e) {
      NetworkStateReceiver.registerReceiver(application);
    }
    AppNameHelper.setAppName(this.appContext.getString(R.string.app_name));
  }

  /**
   * The only lasting effect is clearing AccountManager.initialized when the process-name lookup or
   * comparison throws.
   */
  private void initPassport() {
    try {
      String processName = AppContext.getCurrentProcessName(application);
      application.getPackageName().equalsIgnoreCase(processName);
    } catch (Throwable e) {
      AccountManager.initialized = false;
    }
  }

  private static void exportThrowableToElog(Throwable throwable) {
    CrashLogger.logError(throwable, ImeApplicationLike.class.getName());
  }

  /**
   * Concatenates, in order, the encoded parameter, the cached string W and the dynamic user data;
   * W is built first when still null.
   */
  public static String getDeviceInfo() {
    if (AppContext.cachedStringW == null) {
      EmojiInitializer.buildUaParams(AppContext.getApplication());
    }
    StringBuilder builder = new StringBuilder();
    String encodedParam = buildEncodedParam();
    if (encodedParam.length() > 0) {
      builder.append(encodedParam);
    }
    builder.append(AppContext.cachedStringW);
    String userData = buildDynamicUserData();
    if (userData.length() > 0) {
      builder.append(userData);
    }

    return builder.toString();
  }

  /**
   * Appends "&bduid=<Base64 of uid>" only when an account with a uid exists, then always "lus",
   * "umode" and "hotpatch_version".
   */
  private static String buildDynamicUserData() {
    StringBuilder builder = new StringBuilder();
    if (RequestManager.getAccount() != null &&
        RequestManager.getAccount().getUid() != null) {
      builder.append('&');
      builder.append("bduid");
      builder.append('=');
      builder.append(Base64Encoder.B64Encode(RequestManager.getAccount().getUid(), "UTF-8"));
    }
    builder.append('&')
        .append("lus")
        .append('=')
        .append(String.valueOf(
            (System.currentTimeMillis() -
                AppContext.timestampTable[9]) / 1000L));
    builder.append('&');
    builder.append("umode=");
    // Value stored under key 218, or 0 when absent.
    builder.append(PrefsHolder.prefs.getInt(218, 0));
    builder.append('&');
    builder.append("hotpatch_version=");
    builder.append(AppContext.stringCc);
    return builder.toString();
  }

  /**
   * With version > 0, cachedStringX "abc" and a uid, the result is "env=2&cen=abc_bduid"; without
   * cachedStringX it is just "bduid"; with version 0 it is empty.
   */
  private static String buildEncodedParam() {
    StringBuilder builder = new StringBuilder();
    if (Base64Encoder.B64GetVersion() > 0) {
      if (AppContext.cachedStringX != null) {
        builder.append("env=2&cen=");
        builder.append(AppContext.cachedStringX);
      }

      if (RequestManager.getAccount().getUid() != null) {
        if (builder.length() > 0) {
          builder.append('_');
        }

        builder.append("bduid");
      }
    }

    return builder.toString();
  }

  /**
   * Undoes the font manager, network receiver and lifecycle-callback setup before the superclass
   * cleanup.
   */
  public final void onTerminate() {
    FontManager.destroy();
    NetworkStateReceiver.unregisterReceiver(getApplication());
    unRegisterActivityLifecycleCallbacks(this.activityLifecycleCallbacks);
    super.onTerminate();
  }

  private void registerActivityLifecycleCallbacks(Application
      .ActivityLifecycleCallbacks callbacks) {
    getApplication().registerActivityLifecycleCallbacks(callbacks);
  }

  private void unRegisterActivityLifecycleCallbacks(Application
      .ActivityLifecycleCallbacks callbacks) {
    getApplication().unregisterActivityLifecycleCallbacks(callbacks);
  }

  /**
   * Runs before onCreate, so every field and service that onCreate relies on is prepared here.
   */
  public void onBaseContextAttached(Context base) {
    super.onBaseContextAttached(base);
    // MultiDex must be installed before any class from a secondary dex is touched, hence first
    // after the superclass call.
    MultiDexHelper.install(base);
    ImeStateController.setApplication(this);
    HotPatchManager.disableTinkerLog();
    this.application = this.getApplication();
    ServiceLocator.init(application);
    AppContext.setApplication(application);
    // Permission requests use the base context, a fresh listener and a factory-made policy, with
    // every optional behaviour switched off.
    PermissionManager.getInstance().configure(PermissionRequest.builder()
        .context(base)
        .listener(new PermissionListenerImpl())
        .policy(PermissionPolicyFactory.createPolicy())
        .directRequest(false)
        .showReason(false)
        .skipStorageCheck(false)
        .aiStyle(false)
        .build());
    if (!ConfigCheck.isConfigured(application)) {
      initStorage();
    }
    // The global client config is built once here from getBaseConfiguration; makeApiService copies
    // it when asked.
    ApiClient.setConfig(getBaseConfiguration(application).build());
    // Falls back to the package manager's package name and versionName when the cached AppContext
    // values are empty; the five arguments must match the placeholders in the user_agent_value
    // string.
    HttpConfig.setUserAgentProvider(() -> {
      String packageName;
      if (TextUtils.isEmpty(AppContext.packageName)) {
        packageName = AppContext.getApplication().getPackageName();
      } else {
        packageName = AppContext.packageName;
      }
      String versionName;
      if (TextUtils.isEmpty(AppContext.cachedValueH)) {
        versionName = AppContext.getPackageInfo2(packageName, 0).versionName;
      } else {
        versionName = AppContext.cachedValueH;
      }
      return String.format(AppContext.getApplication().getString(R.string.user_agent_value),
          packageName, versionName, Build.VERSION.RELEASE, Build.MANUFACTURER,
          Build.ID);
    });
    ImeApplicationLike like = this;
    // Requests made through HttpConfig post form params to the given path on a service built by
    // makeApiService.
    HttpConfig.setApiFactory((fromConfig, path, params) ->
        like.makeApiService(fromConfig)
            .postFormWithParams(params, path));
    // Enables patch retries before HotPatchManager installs patches.
    UpgradePatchRetry.getInstance(base).setRetryEnable(true);
    HotPatchManager.install(this);
  }

  /**
   * Registers four preference stores on one registry, two XML-backed and two byte-backed files
   * under private paths with fixed sizes, all saved through the shared pool executor.
   */
  public void initStorage() {
    PreferenceKeys.getInstance().setProvider(new PreferenceProvider(application.getResources()));
    ServiceRegistry.init(getApplication());
    ServiceRegistry.preferences
        .add("log_preferences", LogPreferenceKeys.getInstance(), false, PreferenceType.XML)
        .add(StorageDirectories.defaultStorageDir, PreferenceKeys.getInstance(), false, PreferenceType.XML)
        .add("option_log", PathManager.getInstance().getPrivateFilesPath("log"), 0xb54, false, PreferenceType.BYTE)
        .add("search_option_log", PathManager.getInstance().getPrivateFilesPath("searchlog"), 0x400, false, PreferenceType.BYTE)
        .setExecutor(ThreadPools.getPoolExecutor());
    // The harmony corpus flag is reset only when that preference holder exists.
    if (PrefsHolder.harmonyPrefs != null) {
      PrefsHolder.harmonyPrefs.putBoolean("pip_harmony_corpus_is_open", false);
    }
    // ARApi, SoPathHolder and CorpusManager all receive the same AR module directory, and the
    // arrender-loaded flag starts false.
    ARApi.setSoPath(ArModuleManager.getArModuleDir());
    SoPathHolder.setSoPath(ArModuleManager.getArModuleDir());
    ArModuleManager.setArrenderLoaded(false);
    String arModuleDir = ArModuleManager.getArModuleDir();
    CorpusManager.init(arModuleDir);
    CorpusManager.setSoPath(arModuleDir);
    CorpusManager.setEnabled(true);
  }

  /**
   * Without fromConfig, builds a client with the base URL and only a metrics interceptor; with it,
   * copies the global config's base URL and interceptors except ChuckInterceptor.
   */
  private ApiService makeApiService(boolean fromConfig) {
    ApiClient.ClientConfig.ConfigBuilder builder;
    if (!fromConfig) {
      builder = new ApiClient.ClientConfig.ConfigBuilder()
          .setBaseUrl(getBaseUrl());
      builder.addInterceptor(new MetricsInterceptor(getResponseConsumer(),
          getFailureConsumer()));
    } else {
      ApiClient.ClientConfig config = ApiClient.getConfig();
      builder = new ApiClient.ClientConfig.ConfigBuilder()
          .setBaseUrl(config.getBaseUrl());

      for (Interceptor interceptor : config.getInterceptors()) {
        // Chuck's inspection interceptor is left out of copied clients; every other interceptor is
        // kept in its original order.
        if (interceptor instanceof ChuckInterceptor) {
          continue;
        }

        builder.addInterceptor(interceptor);
      }
    }

    return CloudApi.createApi(builder.build());
  }

  /**
   * Returns an unbuilt builder so callers can add more before build; interceptors run in list
   * order, query parameters before metrics.
   */
  public static ApiClient.ClientConfig.ConfigBuilder getBaseConfiguration(
      Context context) {
    ApiClient.ClientConfig.ConfigBuilder builder = new ApiClient
        .ClientConfig.ConfigBuilder().setBaseUrl(getBaseUrl());

    for (Interceptor interceptor : newBaseInterceptors(context)) {
      builder.addInterceptor(interceptor);
    }

    return builder;
  }

  public static ValueSupplier<String> getBaseUrl() {
    return new ValueSupplier<String>() {
      @Override
      public String get() {
        // the setting may be given with or without its closing slash
        String url = System.getProperty("ime.server.url", "http://localhost:8080/");
        return url.endsWith("/") ? url : url + "/";
      }
    };
  }

  private static List<Interceptor> newBaseInterceptors(Context context) {
    ArrayList<Interceptor> interceptors = new ArrayList<>();
    // The supplier defers building the device-info string to the interceptor instead of fixing it
    // when the list is created.
    interceptors.add(new QueryParamInterceptor(new ValueSupplier<String>() {
      @Override
      public String get() {
        return getDeviceInfo();
      }
    }));
    interceptors.add(new MetricsInterceptor(getResponseConsumer(),
        getFailureConsumer()));
    try {
      "com.baidu.input_heisha".equals(
          AppContext.getCurrentProcessName(AppContext.getApplication()));
    } catch (Exception e) {
    }
    return interceptors;
  }

  /**
   * Lazily created without synchronization; later callers share the same instance.
   */
  public static ResponseConsumer getResponseConsumer() {
    if (mResponseConsumer == null) {
      mResponseConsumer = new ResponseConsumer();
    }

    return mResponseConsumer;
  }

  public static FailureConsumer getFailureConsumer() {
    if (mFailureConsumer == null) {
      mFailureConsumer = new FailureConsumer();
    }

    return mFailureConsumer;
  }

  // Stops the runtime's finalizer watchdog daemon via reflection.
  private void closeTimeoutDaemon() {
    try {
      // The class and members are looked up by name, so a runtime lacking any of them throws, and
      // the catch ignores it.
      Class<?> clazz = Class.forName("java.lang.Daemons$FinalizerWatchDogDaemon");
      Method stopMethod = clazz.getSuperclass().getDeclaredMethod("stop");
      stopMethod.setAccessible(true);
      Field instanceField = clazz.getDeclaredField("INSTANCE");
      instanceField.setAccessible(true);
      // INSTANCE is static, so get(null) reads it; stop is declared on the superclass.
      stopMethod.invoke(instanceField.get(null));
    } catch (Throwable e) {
    }

  }

  /**
   * Only the image cache is cleared under memory pressure.
   */
  public void onLowMemory() {
    ImageLoader.clearCache(this.appContext);
  }

  public void onTrimMemory(int level) {
  }

  /**
   * Private constructor: instances come only from getFailureConsumer.
   */
  public static class FailureConsumer implements ResultCallback {

    private FailureConsumer() {
    }

    public void accept(Object o) {
      // Input must be a Map; anything else throws ClassCastException.
      this.reportFailure((Map<String, Object>) o);
    }

    public void reportFailure(Map<String, Object> map) {
      // Null or empty maps are skipped; a JSONException drops the whole record rather than part of
      // it.
      if (!ArrayUtils.isEmpty(map)) {
        try {
          JSONObject object = new JSONObject();

          for (String key : map.keySet()) {
            object.put(key, map.get(key));
          }

          // Records the flattened map at level 0, the same level that ResponseConsumer uses.
          LogCollector.getInstance().record(0, object.toString());
        } catch (JSONException ignored) {
        }

      }
    }
  }

  /**
   * Same flow as FailureConsumer, with the empty check written inline.
   */
  public static class ResponseConsumer implements ResultCallback {

    private ResponseConsumer() {
    }

    public void accept(Object o) {
      this.reportResponse((Map<String, Object>) o);
    }

    public void reportResponse(Map<String, Object> map) {
      // A null or zero-size map produces no record.
      if (map != null && map.size() != 0) {
        try {
          JSONObject object = new JSONObject();

          for (String key : map.keySet()) {
            object.put(key, map.get(key));
          }

          LogCollector.getInstance().record(0, object.toString());
        } catch (JSONException ignored) {
        }

      }
    }
  }
}
