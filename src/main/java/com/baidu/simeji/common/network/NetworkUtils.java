/*
 * Runs all HTTP work through one shared OkHttpClient: plain GET and POST helpers, resumable file
 * downloads, and per-request traffic accounting. init stores the InitInfo and builds the client,
 * and every other call depends on both, since they read mInitInfo and sClient directly. Downloads
 * are DownloadTask runnables kept in mDownloadTaskList under mDownloadLock; they report progress
 * through DownloadCallback on the main thread and take themselves out of the list when they reach
 * a final state. In debug mode a network interceptor records each request's size through
 * saveTrafficStatistics as Base64 lines in ".dat" files. postTrafficStatistics later renames these
 * files to ".dat_", uploads them in batches and deletes each file once its upload succeeds.
 */
package com.baidu.simeji.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import okhttp3.Cache;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.FormBody;
import okhttp3.internal.http.RealResponseBody;
import com.baidu.simeji.common.interceptor.ApkResourceInterceptor;
import com.baidu.simeji.common.interceptor.ZipResourceInterceptor;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.common.util.FileUtils;
import com.baidu.simeji.common.util.MD5Utils;
import com.baidu.simeji.common.util.ProcessUtils;
import com.baidu.simeji.common.util.WorkerThreadPool;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class NetworkUtils {
   public static final String TAG = "com.baidu.simeji.common.network.NetworkUtils";

   /**
    * Describes one download. link is fetched into path; local is a third key that takes part in
    * equality; md5 is checked only when checkMd5 is set; force uses a fresh temp file and lets a
    * duplicate be queued; priority is passed to the worker pool.
    */
   public static class DownloadInfo {
      public String link;
      public String md5;
      public String path;
      public String local;
      public Object data;
      public boolean force;
      public boolean checkMd5 = false;
      public boolean priority;
      /**
       * Held weakly, so a tag attached by the caller does not keep that object alive; getObject
       * returns null once the object is collected.
       */
      private WeakReference<Object> object;
      /**
       * Held softly, so the callback can be cleared under memory pressure; after that no progress
       * or final events reach the caller.
       */
      private SoftReference<NetworkUtils.DownloadCallback> callback;

      public DownloadInfo() {
      }

      /**
       * A null argument leaves its reference null, so getObject returns null and
       * DownloadTask.callback posts nothing for this info.
       */
      public DownloadInfo(Object object, NetworkUtils.DownloadCallback callback) {
         if (object != null) {
            this.object = new WeakReference(object);
         }

         if (callback != null) {
            this.callback = new SoftReference(callback);
         }

      }

      @Override
      public boolean equals(Object o) {
         if (o instanceof NetworkUtils.DownloadInfo) {
            NetworkUtils.DownloadInfo other = (NetworkUtils.DownloadInfo)o;
            // Two infos match when link and path are equal and local is equal or both null. List
            // contains and remove rely on this, through DownloadTask.equals, to spot duplicate
            // downloads.
            if (this.link.equals(other.link) && this.path.equals(other.path) && (this.local == null ? other.local == null : this.local.equals(other.local))) {
               return true;
            }
         }

         return false;
      }

      public static Object getObject(NetworkUtils.DownloadInfo info) {
         return info != null && info.object != null ? info.object.get() : null;
      }
   }

   /**
    * Downloads one DownloadInfo on whichever thread calls run. It tries to resume into a temp
    * file, renames the file to the final path when done, and retries failed attempts.
    */
   static class DownloadTask implements Runnable {
      /**
       * Total attempts, not extra retries. The first failure makes mRetryTime 1 and the second
       * makes it 2, both below 3, so run is called again; the third makes it 3 and the task
       * reports failure.
       */
      private static final int RETRY_TIME = 3;
      private static final int STATUS_PENDING = 0;
      private static final int STATUS_DOWNLOADING = 1;
      private static final int STATUS_SUCCESS = 2;
      private static final int STATUS_FAILED = 3;
      private static final int STATUS_CANCELED = 4;
      private NetworkUtils.DownloadInfo info;
      /**
       * Written by cancel on the caller's thread and read in the download loop on the worker, so
       * it is volatile; the loop sees a cancel between two buffer reads.
       */
      private volatile int status;
      /**
       * Progress from 0 to 100, or -1 when the server gives no content length.
       */
      private double percent = 0.0D;
      private int mRetryTime = 0;

      public DownloadTask(NetworkUtils.DownloadInfo info) {
         this.info = info;
         this.status = 0;
      }

      @Override
      public boolean equals(Object o) {
         if (o instanceof NetworkUtils.DownloadTask) {
            NetworkUtils.DownloadTask other = (NetworkUtils.DownloadTask)o;
            return this.info.equals(other.info);
         } else {
            return false;
         }
      }

      @Override
      public void run() {
         // Shares the task's monitor with cancel, so a task cancelled before it starts returns
         // here without touching the network. A retry also passes through here and stops if a
         // cancel arrived in the meantime.
         synchronized (this) {
            if (this.status == STATUS_CANCELED) {
               return;
            }

            this.status = STATUS_DOWNLOADING;
         }
         // Reset for each attempt, so the first onDownloading of every retry reports 0.
         this.percent = 0.0D;
         this.callback();
         Response response = null;
         InputStream input = null;
         FileOutputStream output = null;
         File file = null;

         try {
            String path = this.info.path;
            // A non-forced download always reuses "path.temp", so bytes left by an earlier run can
            // be resumed. A forced one gets a new timestamp-suffixed file each attempt, which
            // starts empty.
            String tempPath = path + (this.info.force ? "." + System.currentTimeMillis() : ".temp");
            FileUtils.ensureFileExist(tempPath);
            file = new File(tempPath);
            // The bytes already on disk become the Range offset; for a new empty file this is 0,
            // which asks for the whole resource.
            long downloaded = file.length();
            // try to continue a partial download first
            response = this.getResumableResponse(downloaded);
            boolean append;
            // Only a 206 Partial Content reply continues the file. Any other reply is closed, the
            // resource is requested again without a Range header, and the temp file is overwritten
            // from offset 0.
            if (response != null && response.code() == 206) {
               append = true;
            } else {
               if (response != null) {
                  response.body().close();
               }
               response = this.getResponse();
               append = false;
               downloaded = 0L;
            }

            // append is true only when resuming, so a full response replaces any partial bytes
            // instead of being added after them.
            output = new FileOutputStream(tempPath, append);
            if (response != null && response.isSuccessful()) {
               long contentLength = response.body().contentLength();
               input = response.body().byteStream();
               // Reads in 64 KiB chunks.
               byte[] buffer = new byte[65536];
               long received = 0L;

               // Checking status on every chunk lets cancel stop the transfer mid-stream. The
               // partial temp file stays on disk, so a later non-forced download resumes from it.
               while (this.status != STATUS_CANCELED) {
                  int read = input.read(buffer);
                  if (read == -1) {
                     // At end of stream the MD5 of the whole temp file, resumed bytes included, is
                     // compared only if checkMd5 is set. A mismatch deletes the file and marks the
                     // attempt failed, and the retry logic below runs again.
                     if (this.info.checkMd5 && !MD5Utils.getFileMD5String(file).equals(this.info.md5)) {
                        file.delete();
                        this.status = STATUS_FAILED;
                        this.callback();
                     } else {
                        // Moves the completed temp file onto the final path before success is
                        // reported, so listeners never see a partial file at path.
                        FileUtils.renameFile(tempPath, path);
                        this.status = STATUS_SUCCESS;
                        this.percent = 100.0D;
                        this.callback();
                     }

                     // the download has finished, no retry
                     return;
                  }

                  double newPercent;
                  // contentLength covers only this response, so the bytes already on disk are
                  // added to both sides. Resuming with 400 bytes saved, a reply length of 600 and
                  // 300 bytes read gives (300+400)*100/(600+400) = 70.
                  if (contentLength != -1L) {
                     received += read;
                     newPercent = (double)(received + downloaded) * 100.0D / (double)(contentLength + downloaded);
                  } else {
                     newPercent = -1.0D;
                  }

                  // Posts a callback only when the value changes and the task is not cancelled, so
                  // a cancelled task gets no late progress events.
                  if (this.percent != newPercent && this.status != STATUS_CANCELED) {
                     this.percent = newPercent;
                     this.callback();
                  }

                  output.write(buffer, 0, read);
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
            // A cancelled task stays cancelled even if its stream then throws, so it is not
            // retried.
            if (this.status != STATUS_CANCELED) {
               this.status = STATUS_FAILED;
            }
         } finally {
            if (response != null) {
               // A 416 from the response in use makes the temp file unusable for resuming, so it
               // is deleted.
               if (response.code() == 416 && file != null) {
                  file.delete();
               }

               response.body().close();
            }

            if (input != null) {
               try {
                  input.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }

            if (output != null) {
               try {
                  output.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }

         }

         // Forced downloads do not resume, so their timestamped temp file is removed after any
         // attempt that did not succeed.
         if (this.status != STATUS_SUCCESS && this.info.force && file != null && file.exists()) {
            file.delete();
         }

         int currentStatus = this.status;
         // Success and cancel are final. Any other status (failed, or still downloading because
         // the stream failed before its end) starts another attempt on the same thread until
         // RETRY_TIME is reached.
         if (currentStatus != STATUS_SUCCESS && currentStatus != STATUS_CANCELED) {
            if (++this.mRetryTime < RETRY_TIME) {
               this.run();
            } else {
               this.status = STATUS_FAILED;
               if (file != null && file.exists() && this.info.force) {
                  file.delete();
               }

               this.callback();
            }
         }
      }

      /**
       * Asks for everything from offset onward. An IOException becomes null, which run treats like
       * a non-206 reply and falls back to a full download.
       */
      private Response getResumableResponse(long offset) {
         Headers.Builder headersBuilder = new Headers.Builder();
         headersBuilder.add("Range", "bytes=" + offset + "-");
         Request request = (new Request.Builder()).url(this.info.link).headers(headersBuilder.build()).build();

         Response response;
         try {
            response = NetworkUtils.getResponse(request);
         } catch (IOException e) {
            response = null;
         }

         return response;
      }

      /**
       * A plain GET with no Range header. Its IOException goes to run's catch block and counts as
       * a failed attempt.
       */
      private Response getResponse() throws IOException {
         Request request = (new Request.Builder()).url(this.info.link).build();
         return NetworkUtils.getResponse(request);
      }

      /**
       * Called on the main thread from a final-state callback. It takes the write lock because the
       * list is also changed by asyncDownload and the cancel methods.
       */
      private void remove() {
         NetworkUtils.mDownloadLock.writeLock().lock();

         try {
            NetworkUtils.mDownloadTaskList.remove(this);
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            NetworkUtils.mDownloadLock.writeLock().unlock();
         }

      }

      /**
       * Takes a copy of status and percent before posting, so the main-thread listener sees the
       * values from the moment of the call even if the worker has moved on. Nothing is posted when
       * no callback was given or it has been cleared.
       */
      private void callback() {
         if (this.info.callback != null) {
            final NetworkUtils.DownloadCallback downloadCallback = (NetworkUtils.DownloadCallback)this.info.callback.get();
            if (downloadCallback != null) {
               final int currentStatus = this.status;
               final double currentPercent = this.percent;
               NetworkUtils.mHandler.post(new Runnable() {
                  @Override
                  public void run() {
                     // Cases follow the STATUS_ constants: 0 pending, 1 downloading, 2 success, 3
                     // failed, 4 canceled.
                     switch(currentStatus) {
                        case 0:
                           downloadCallback.onPending(DownloadTask.this.info);
                           break;
                        case 1:
                           downloadCallback.onDownloading(DownloadTask.this.info, currentPercent);
                           break;
                        case 2:
                           downloadCallback.onSuccess(DownloadTask.this.info);
                           // Final states (success, failed, canceled) also take the task out of
                           // mDownloadTaskList, which allows the same info to be queued again.
                           DownloadTask.this.remove();
                           break;
                        case 3:
                           downloadCallback.onFailed(DownloadTask.this.info);
                           DownloadTask.this.remove();
                           break;
                        case 4:
                           downloadCallback.onCanceled(DownloadTask.this.info);
                           DownloadTask.this.remove();
                     }

                  }
               });
            }
         }

      }

      /**
       * Sets the flag under the same monitor as the start of run, then posts onCanceled; a running
       * loop stops at its next status check.
       */
      public void cancel() {
         synchronized (this) {
            this.status = STATUS_CANCELED;
         }
         this.callback();
      }
   }

   /**
    * An empty adapter, so callers override only the events they need.
    */
   public static class DownloadCallbackImpl implements NetworkUtils.DownloadCallback {
      @Override
      public void onPending(NetworkUtils.DownloadInfo info) {
      }

      @Override
      public void onDownloading(NetworkUtils.DownloadInfo info, double percent) {
      }

      @Override
      public void onSuccess(NetworkUtils.DownloadInfo info) {
      }

      @Override
      public void onFailed(NetworkUtils.DownloadInfo info) {
      }

      @Override
      public void onCanceled(NetworkUtils.DownloadInfo info) {
      }
   }

   /**
    * Every method is called through mHandler on the main looper, in the order the task posted
    * them.
    */
   public interface DownloadCallback {
      void onPending(NetworkUtils.DownloadInfo info);

      void onDownloading(NetworkUtils.DownloadInfo info, double percent);

      void onSuccess(NetworkUtils.DownloadInfo info);

      void onFailed(NetworkUtils.DownloadInfo info);

      void onCanceled(NetworkUtils.DownloadInfo info);
   }

   /**
    * context serves for cache and file paths, appVersion and userId go into traffic records,
    * trafficDir names the statistics folder and debug turns on logging and traffic recording.
    */
   public static class InitInfo {
      public Context context;
      public int appVersion;
      public String userId;
      public String trafficDir;
      public boolean debug;

      public InitInfo() {
      }
   }

   /**
    * Null until init runs; getResponse and post(String, Map) use it directly.
    */
   private static OkHttpClient sClient;
   private static NetworkUtils.InitInfo mInitInfo;
   private static Cache mCache;
   private static final ReentrantReadWriteLock mDownloadLock = new ReentrantReadWriteLock();
   private static final ReentrantReadWriteLock mStatisticsLock = new ReentrantReadWriteLock();
   /**
    * 100 MiB, that is 100 * 1024 * 1024 bytes, for the HTTP response cache.
    */
   private static long okHttpCacheSize = 104857600L;
   /**
    * Queued and running async downloads. Always read and changed under mDownloadLock.
    */
   private static final List<NetworkUtils.DownloadTask> mDownloadTaskList = new ArrayList();
   /**
    * Posts every DownloadCallback event to the main thread.
    */
   private static final Handler mHandler = new Handler(Looper.getMainLooper());

   /**
    * Builds the client; mInitInfo must already be set, since the cache directory and interceptors
    * read its context.
    */
   private static void initOkHTTPClient(Interceptor... interceptors) {
      if (mCache == null) {
         // The cache is made once per process; the process name's hash in the directory name gives
         // each process its own cache folder. Later calls reuse mCache.
         mCache = new Cache(ExternalStrageUtil.getExternalFilesDir(mInitInfo.context, "okhttp_cache" + String.valueOf(ProcessUtils.getProcessName(mInitInfo.context).hashCode())), okHttpCacheSize);
      }

      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      Interceptor[] array;
      int count;
      int i;
      Interceptor interceptor;
      // Caller interceptors are added first, so as application interceptors they run before the
      // resource interceptors and the traffic counter.
      if (interceptors != null) {
         array = interceptors;
         count = interceptors.length;

         for(i = 0; i < count; ++i) {
            interceptor = array[i];
            builder.addInterceptor(interceptor);
         }
      }

      // Adds the shared cache, the two resource interceptors and then the traffic counter, and
      // sets 15 second connect, read and write timeouts.
      builder.cache(mCache).addInterceptor(new ApkResourceInterceptor(mInitInfo.context)).addInterceptor(new ZipResourceInterceptor(mInitInfo.context)).addInterceptor(new Interceptor() {
         @Override
         public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            long requestLength = 0L;
            RequestBody requestBody = request.body();
            if (requestBody != null) {
               requestLength = requestBody.contentLength();
            }

            ResponseBody responseBody = response.body();
            // Only bodies of type RealResponseBody are measured; other body types pass through
            // uncounted.
            if (responseBody instanceof RealResponseBody) {
               long responseLength = responseBody.contentLength();
               // With no Content-Length the only way to learn the size is to read the whole body
               // into memory. The bytes are then given back through TrafficResponseBody so later
               // readers still get the content.
               if (responseLength < 0L) {
                  // unknown length: read the body to count it and hand a copy on
                  byte[] bytes = responseBody.bytes();
                  responseLength = bytes.length;
                  TrafficResponseBody trafficBody = new TrafficResponseBody(responseBody, bytes);
                  response = response.newBuilder().body(trafficBody).build();
               }

               // Traffic is recorded only in debug mode, as request bytes plus response bytes; a
               // request without a body counts as 0.
               if (NetworkUtils.mInitInfo.debug) {
                  String url = request.url().toString();
                  NetworkUtils.saveTrafficStatistics(url, requestLength + responseLength);
               }
            }

            if (NetworkUtils.mInitInfo.debug) {
               Log.d(NetworkUtils.TAG, "Response 1 response:          " + response);
               Log.d(NetworkUtils.TAG, "Response 1 response body:          " + response.body().toString());
               Log.d(NetworkUtils.TAG, "Response 1 cache response:    " + response.cacheResponse());
               Log.d(NetworkUtils.TAG, "Response 1 network response:  " + response.networkResponse());
            }

            return response;
         }
      }).connectTimeout(15L, TimeUnit.SECONDS).readTimeout(15L, TimeUnit.SECONDS).writeTimeout(15L, TimeUnit.SECONDS);
      // Each call replaces the shared client, while mCache is kept from the first build.
      sClient = builder.build();
   }

   public static OkHttpClient getOkHttpClient() {
      return sClient;
   }

   /**
    * True once init has built the client.
    */
   public static boolean isInitialied() {
      return getOkHttpClient() != null;
   }

   /**
    * Must run before any other method here, since they read mInitInfo and sClient.
    */
   public static void init(NetworkUtils.InitInfo initInfo, Interceptor... interceptors) {
      mInitInfo = initInfo;
      initOkHTTPClient(interceptors);
   }

   /**
    * Uploads in two passes: first any ".dat_" files left from earlier rounds, then every current
    * ".dat" file after renaming it to ".dat_". Errors are caught and logged.
    */
   public static void postTrafficStatistics() {
      try {
         // trafficDir is joined to the app files directory path with no separator added, matching
         // the path used by saveTrafficStatistics.
         File directory = new File(mInitInfo.context.getFilesDir().getAbsolutePath() + mInitInfo.trafficDir);
         if (!directory.exists() || !directory.isDirectory()) {
            return;
         }

         postTrafficStatistics(directory);
         File[] files = directory.listFiles();

         for(int i = 0; files != null && i < files.length; ++i) {
            File file = files[i];
            if (file.exists() && file.isFile()) {
               String name = file.getName();
               // Renaming freezes the current files, so records written during the upload go into
               // new ".dat" files and are not deleted with the uploaded ones.
               if (name.length() > 4 && name.substring(name.length() - 4).equalsIgnoreCase(".dat")) {
                  FileUtils.renameFile(file.getAbsolutePath(), file.getAbsolutePath() + "_");
               }
            }
         }

         postTrafficStatistics(directory);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Sends each ".dat_" file as one upload and deletes it only after a successful post, so a
    * failed upload is retried on the next call.
    */
   private static void postTrafficStatistics(File directory) {
      File[] files = directory.listFiles();
      int postedCount = 0;

      // At most 50 files are posted per pass; the rest wait for a later call.
      for(int i = 0; files != null && i < files.length && postedCount < 50; ++i) {
         File file = files[i];
         if (file.exists() && file.isFile()) {
            String name = file.getName();
            if (name.length() > 5 && name.substring(name.length() - 5).equalsIgnoreCase(".dat_")) {
               ++postedCount;
               String content = "";
               FileReader reader = null;

               try {
                  reader = new FileReader(file);
                  BufferedReader bufferedReader = null;

                  try {
                     bufferedReader = new BufferedReader(reader);

                     while(true) {
                        String line = bufferedReader.readLine();
                        if (line == null) {
                           break;
                        }

                        if (line.length() > 0) {
                           if (content.length() > 0) {
                              content = content + "\n";
                           }

                           // Each stored line is one Base64 record (flag 2 is NO_WRAP); the
                           // decoded records are joined with newlines.
                           line = new String(Base64.decode(line, 2));
                           content = content + line;
                        }
                     }
                  } catch (IOException e) {
                     e.printStackTrace();
                  } finally {
                     try {
                        if (bufferedReader != null) {
                           bufferedReader.close();
                        }
                     } catch (IOException e) {
                        e.printStackTrace();
                     }

                  }
               } catch (FileNotFoundException e) {
                  e.printStackTrace();
               } finally {
                  try {
                     if (reader != null) {
                        reader.close();
                     }
                  } catch (IOException e) {
                     e.printStackTrace();
                  }

               }

               // An empty or unreadable file is not posted and not deleted.
               if (content.length() > 0) {
                  try {
                     JSONObject json = new JSONObject();
                     json.put("data", content);
                     String url;
                     if (mInitInfo.debug) {
                        url = "http://build-server.example:8000/report/c/simejiEn/android/traffic";
                     } else {
                        url = "https://stats.example/report/c/simejiEn/android/traffic";
                     }

                     // The joined records go under "data" in a JSON object, which is
                     // Base64-encoded again and sent as a text/plain body; the debug flag selects
                     // the target host.
                     boolean posted = post(url, Base64.encodeToString(json.toString().getBytes(), 2));
                     if (posted) {
                        FileUtils.delete(file);
                        if (mInitInfo.debug) {
                           Log.d(TAG, "postTrafficStatistics, path=" + file.getAbsoluteFile());
                           // In debug mode the readable ".txt" copy with the same base name, found
                           // by dropping the 5-character ".dat_" suffix, is removed too.
                           String txtPath = ExternalStrageUtil.getExternalFilesDir(mInitInfo.context, mInitInfo.trafficDir) + "/" + name.substring(0, name.length() - 5) + ".txt";
                           FileUtils.delete(txtPath);
                        }
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
         }
      }

   }

   private NetworkUtils() {
   }

   /**
    * Runs the call on the calling thread and throws on network failure; the caller must close the
    * body.
    */
   private static Response getResponse(Request request) throws IOException {
      return sClient.newCall(request).execute();
   }

   /**
    * True only when a Range request from byte 0 gets 206 Partial Content; any exception gives
    * false.
    */
   private static boolean isUrlResumable(String url) {
      boolean resumable = false;
      Headers.Builder headersBuilder = new Headers.Builder();
      headersBuilder.add("Range", "bytes=" + 0 + "-");
      Request request = (new Request.Builder()).url(url).get().headers(headersBuilder.build()).build();

      try {
         Response response = getResponse(request);
         if (response.code() == 206) {
            resumable = true;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return resumable;
   }

   /**
    * Lengths of zero or less are ignored. Otherwise one record is written on the worker pool, so
    * the interceptor thread does not wait on file IO.
    */
   public static void saveTrafficStatistics(final String url, final long length) {
      if (length > 0L) {
         WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
               // The write lock serializes appends from all workers in this process.
               NetworkUtils.mStatisticsLock.writeLock().lock();

               try {
                  JSONObject json = new JSONObject();
                  json.put("id", NetworkUtils.mInitInfo.userId);
                  json.put("app_version", NetworkUtils.mInitInfo.appVersion);
                  json.put("system_version", Build.VERSION.SDK_INT);
                  json.put("time", System.currentTimeMillis());
                  json.put("url", url);
                  json.put("length", length);
                  // Records 1 when the Wi-Fi radio is enabling or enabled, not whether the request
                  // went over Wi-Fi.
                  json.put("wifi", NetworkUtils.isWifiEnable(NetworkUtils.mInitInfo.context)?1:0);
                  // Files are keyed by the hash of the process name, so several processes write
                  // separate files.
                  String processHash = String.valueOf(ProcessUtils.getProcessName(NetworkUtils.mInitInfo.context).hashCode());
                  String encoded = Base64.encodeToString(json.toString().getBytes(), 2);
                  // The record is stored as one Base64 line in the ".dat" file, with 102400 passed
                  // as the size argument; debug mode also writes the plain JSON to a ".txt" file
                  // on external storage.
                  FileUtils.appendTextToFile(NetworkUtils.mInitInfo.context.getFilesDir().getAbsolutePath() + NetworkUtils.mInitInfo.trafficDir, encoded, processHash, ".dat", 102400);
                  if (NetworkUtils.mInitInfo.debug) {
                     FileUtils.appendTextToFile(String.valueOf(ExternalStrageUtil.getExternalFilesDir(NetworkUtils.mInitInfo.context, NetworkUtils.mInitInfo.trafficDir)), json.toString(), processHash, ".txt", 102400);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               } finally {
                  NetworkUtils.mStatisticsLock.writeLock().unlock();
               }

            }
         });
      }

   }

   /**
    * Returns false for a missing info, link or path, or when an equal task is already queued and
    * force is not set; otherwise queues the task and returns true.
    */
   public static boolean asyncDownload(final NetworkUtils.DownloadInfo info) {
      if (info != null && !TextUtils.isEmpty(info.link) && !TextUtils.isEmpty(info.path)) {
         NetworkUtils.DownloadTask task = new NetworkUtils.DownloadTask(info);
         mDownloadLock.writeLock().lock();

         boolean result;
         try {
            // force lets a duplicate of a queued info be queued again.
            if (mDownloadTaskList.contains(task) && !info.force) {
               result = false;
               return result;
            }

            // onPending is posted before the task is handed to the pool, so it comes before any
            // downloading event from the worker.
            task.callback();
            // The info's priority flag goes to the worker pool with the task.
            WorkerThreadPool.getInstance().execute(task, task.info.priority);
            mDownloadTaskList.add(task);
         } catch (Exception e) {
            e.printStackTrace();
            result = true;
            return result;
         } finally {
            mDownloadLock.writeLock().unlock();
         }

         result = true;
         return result;
      } else {
         return false;
      }
   }

   /**
    * Downloads on the calling thread, retries included, so it must not run on the main thread. The
    * task is never put in mDownloadTaskList, so cancelDownload and cancelAll cannot reach it.
    */
   public static boolean syncDownload(NetworkUtils.DownloadInfo info) {
      if (info != null && !TextUtils.isEmpty(info.link) && !TextUtils.isEmpty(info.path)) {
         NetworkUtils.DownloadTask task = new NetworkUtils.DownloadTask(info);
         task.callback();
         task.run();
         // True only when the task ended in STATUS_SUCCESS, 2.
         return task.status == 2;
      } else {
         return false;
      }
   }

   /**
    * Cancels the first queued task equal to info and removes it right away. Returns true for any
    * valid info, found or not.
    */
   public static boolean cancelDownload(NetworkUtils.DownloadInfo info) {
      if (info != null && !TextUtils.isEmpty(info.link) && !TextUtils.isEmpty(info.path)) {
         NetworkUtils.DownloadTask found = null;
         mDownloadLock.writeLock().lock();

         try {
            Iterator iterator = mDownloadTaskList.iterator();

            while(iterator.hasNext()) {
               NetworkUtils.DownloadTask task = (NetworkUtils.DownloadTask)iterator.next();
               // Matching uses DownloadInfo.equals on link, path and local.
               if (task.info.equals(info) && TextUtils.equals(task.info.local, info.local)) {
                  task.cancel();
                  found = task;
                  break;
               }
            }

            if (found != null) {
               mDownloadTaskList.remove(found);
            }
         } catch (Exception e) {
            e.printStackTrace();
            return true;
         } finally {
            mDownloadLock.writeLock().unlock();
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Always returns true; exceptions are only logged.
    */
   public static boolean cancelAll() {
      mDownloadLock.writeLock().lock();

      try {
         Iterator iterator = mDownloadTaskList.iterator();

         while(iterator.hasNext()) {
            NetworkUtils.DownloadTask task = (NetworkUtils.DownloadTask)iterator.next();
            // Each cancel posts onCanceled, and the task is taken out of the list here.
            task.cancel();
            iterator.remove();
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         mDownloadLock.writeLock().unlock();
      }

      return true;
   }

   /**
    * Returns the body text for a 2xx reply; a non-2xx reply or any exception gives null. The body
    * is closed in the finally block either way.
    */
   public static String get(String url) {
      Request request = (new Request.Builder()).url(url).build();
      Response response = null;

      String result;
      try {
         response = getResponse(request);
         if (response.isSuccessful()) {
            String body = response.body().string();
            if (mInitInfo.debug) {
               Log.d(TAG, body);
            }

            result = body;
            return result;
         }

         result = null;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      } finally {
         if (response != null) {
            response.body().close();
         }

      }

      return result;
   }

   /**
    * Compresses data in memory and posts it with a Content-Encoding gzip header. True only for a
    * 2xx reply; failures are logged and give false.
    */
   public static boolean postGzip(String url, byte[] data) {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

      try {
         OutputStream gzipStream = new GZIPOutputStream(byteStream);
         gzipStream.write(data);
         gzipStream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      // The media type is multipart/form-data, though the body is the raw compressed bytes with no
      // multipart parts.
      RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), byteStream.toByteArray());

      try {
         byteStream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      // header replaces any earlier Content-Encoding value on this request.
      Request request = (new Request.Builder()).url(url).post(body).header("Content-Encoding", "gzip").build();
      Response response = null;

      try {
         response = getResponse(request);
         if (!response.isSuccessful()) {
            Log.d(TAG, response.body().string());
            return false;
         }

         String responseText = response.body().string();
         if (mInitInfo.debug) {
            Log.d(TAG, responseText);
         }

         boolean success = true;
         return success;
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (response != null) {
            response.body().close();
         }

      }

      return false;
   }

   /**
    * Posts raw bytes with no content type. True only for a 2xx reply; exceptions give false.
    */
   public static boolean post(String url, byte[] data) {
      RequestBody body = RequestBody.create((MediaType)null, data);
      Request request = (new Request.Builder()).url(url).post(body).build();
      Response response = null;

      try {
         response = getResponse(request);
         if (!response.isSuccessful()) {
            return false;
         }

         String responseText = response.body().string();
         if (mInitInfo.debug) {
            Log.d(TAG, responseText);
         }

         boolean success = true;
         return success;
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (response != null) {
            response.body().close();
         }

      }

      return false;
   }

   /**
    * Posts the file's bytes with no content type; the file is read when the request is sent. True
    * only for a 2xx reply.
    */
   public static boolean post(String url, File file) {
      RequestBody body = RequestBody.create((MediaType)null, file);
      Request request = (new Request.Builder()).url(url).post(body).build();
      Response response = null;

      try {
         response = getResponse(request);
         if (!response.isSuccessful()) {
            return false;
         }

         String responseText = response.body().string();
         if (mInitInfo.debug) {
            Log.d(TAG, responseText);
         }

         boolean success = true;
         return success;
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (response != null) {
            response.body().close();
         }

      }

      return false;
   }

   /**
    * Posts text as text/plain. True only for a 2xx reply; any exception gives false.
    */
   public static boolean post(String url, String text) {
      MediaType mediaType = MediaType.parse("text/plain");
      RequestBody body = RequestBody.create(mediaType, text);
      Request request = (new Request.Builder()).url(url).post(body).build();
      Response response = null;

      try {
         response = getResponse(request);
         if (!response.isSuccessful()) {
            return false;
         }

         String responseText = response.body().string();
         if (mInitInfo.debug) {
            Log.d(TAG, responseText);
         }

         boolean success = true;
         return success;
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (response != null) {
            response.body().close();
         }

      }

      return false;
   }

   /**
    * Sends params as a form-encoded body and returns the reply text for a 2xx reply, otherwise
    * null. Each key and value is logged in debug mode.
    */
   public static String post(String url, Map<String, String> params) {
      FormBody.Builder bodyBuilder = new FormBody.Builder();
      Iterator iterator = params.entrySet().iterator();

      java.util.Map.Entry entry;
      while(iterator.hasNext()) {
         entry = (java.util.Map.Entry)iterator.next();
         bodyBuilder.add((String)entry.getKey(), (String)entry.getValue());
         if (mInitInfo.debug) {
            Log.d(TAG, "POST_PARAMS:" + (String)entry.getKey() + "," + (String)entry.getValue());
         }
      }

      FormBody body = bodyBuilder.build();
      Request request = (new Request.Builder()).post(body).url(url).build();
      Response response = null;

      try {
         // Only IOException is caught here, so other runtime errors reach the caller.
         response = sClient.newCall(request).execute();
         if (response.isSuccessful()) {
            return response.body().string();
         }

         if (mInitInfo.debug) {
            Log.e(TAG, response.message());
         }
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         if (response != null) {
            response.body().close();
         }

      }

      return null;
   }

   /**
    * Also counts a connecting network as available, unlike isNetworkAvaialble, which needs a
    * connected one.
    */
   public static boolean isNetworkAvailable(Context context) {
      ConnectivityManager manager = (ConnectivityManager)context.getApplicationContext().getSystemService("connectivity");
      NetworkInfo networkInfo = manager.getActiveNetworkInfo();
      return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting();
   }

   public static boolean isWifiEnable(Context context) {
      WifiManager manager = (WifiManager)context.getApplicationContext().getSystemService("wifi");
      // Wi-Fi states 2 and 3 are enabling and enabled, so this reports the radio state, not
      // whether a Wi-Fi network is connected.
      return manager != null && (manager.getWifiState() == 2 || manager.getWifiState() == 3);
   }

   /**
    * True only when the active network is a connected Wi-Fi network (type 1); a SecurityException
    * from the query gives false.
    */
   public static boolean isWifi(Context context) {
      ConnectivityManager manager = (ConnectivityManager)context.getApplicationContext().getSystemService("connectivity");
      if (manager != null) {
         try {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected() && networkInfo.getType() == 1;
         } catch (SecurityException e) {
            e.printStackTrace();
         }
      }

      return false;
   }

   /**
    * Drops one request's entry from the HTTP cache by calling Cache's non-public remove method
    * through reflection. Any error is logged and the call does nothing.
    */
   public static void removeCache(Context context, Request request) {
      try {
         Method removeMethod = Cache.class.getDeclaredMethod("remove", new Class[]{Request.class});
         removeMethod.setAccessible(true);
         // Before init has built mCache, a temporary Cache on the plain "okhttp_cache" folder,
         // with no process-name hash, is built just for this removal.
         if (mCache == null) {
            Constructor constructor = Cache.class.getConstructor(new Class[]{File.class, Long.TYPE});
            Object cache = constructor.newInstance(new Object[]{ExternalStrageUtil.getExternalFilesDir(context, "okhttp_cache"), okHttpCacheSize});
            removeMethod.invoke(cache, new Object[]{request});
         } else {
            removeMethod.invoke(mCache, new Object[]{request});
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Needs the active network to be both connected and available; a missing ConnectivityManager
    * gives false.
    */
   public static boolean isNetworkAvaialble(Context context) {
      ConnectivityManager manager = (ConnectivityManager)context.getApplicationContext().getSystemService("connectivity");
      if (manager == null) {
         return false;
      } else {
         NetworkInfo networkInfo = manager.getActiveNetworkInfo();
         return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
      }
   }
}
