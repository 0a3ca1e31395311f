/*
 * Installs themes in two flows. apply starts a download task whose messages move the fetched file
 * from its temp path to the theme's path and then validate it, and loadTheme starts a task that
 * applies a theme already on storage. Each call creates one result object, changes it between
 * callbacks and reports it through a ListenerDispatcher, which replays onStart, onProgress and
 * onComplete on the main looper in the order they were raised. A null listener is replaced by
 * EmptyListener, so the dispatch path always has a target.
 */
package com.baidu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.theme.ThemeInfo;

import java.io.File;
import java.io.IOException;

public class ThemeInstaller {
   /**
    * Returns the started task, or null in three cases: storage not mounted (error 1), no cache
    * path (onStart only, with no onComplete), or stateByteB not above 0 while isBypassWrapper is
    * true (error 2).
    */
   public static ThemeUpdateTask apply(final ThemeInstaller.ApplyRequest request, ThemeInstaller.ResultListener listener) {
      final Context context = InputCoreManager.getApplication();
      ThemeInstaller.ResultListener realListener;
      if (listener == null) {
         realListener = new ThemeInstaller.EmptyListener();
      } else {
         realListener = listener;
      }

      final ThemeInstaller.ApplyResult result = new ThemeInstaller.ApplyResult();
      result.themeInfo = request.themeInfo;
      final ThemeInstaller.ListenerDispatcher dispatcher = ThemeInstaller.ListenerDispatcher.wrap(realListener, context.getMainLooper());
      // onStart is posted before any check, so every call, even one that returns null, produces an
      // onStart.
      dispatcher.onStart(result);
      EmojiInitializer.initStorageDirs(context);
      if (!ImeGlobal.sdCardMounted) {
         result.mErrorCode = 1;
         dispatcher.onComplete(result);
         return null;
      } else {
         String cachePath = buildCachePath(request);
         if (cachePath == null) {
            return null;
         } else {
            // Download messages: type 40 with one value reports progress, and type 10 with "true" and a
            // temp path reports success. type 10 with "false" and a message reports failure. A null
            // or empty array is error 3, and any other shape is ignored.
            ThemeUpdateTask task = new ThemeUpdateTask(new UiCallback() {
               @Override
               public void toUI(int type, String[] extras) {
                  if (extras != null && extras.length != 0) {
                     if (type == 40 && extras.length == 1) {
                        result.mProgress = Integer.valueOf(extras[0]);
                        dispatcher.onProgress(result);
                     } else if (type == 10 && extras.length == 2 && extras[0].equals("true")) {
                        // err starts at 3, so a missing temp path, themeInfo or temp file counts
                        // as a download failure; it ends at 4 only if both the rename and the copy
                        // fail.
                        int err = 3;
                        if (extras[1] != null && request.themeInfo != null) {
                           File tmpSkin = new File(extras[1]);
                           File destSkin = new File(request.themeInfo.path);
                           if (tmpSkin.exists()) {
                              if (!tmpSkin.renameTo(destSkin)) {
                                 err = 4;

                                 // rename failed, fall back to copying the downloaded file
                                 try {
                                    BaseFileUtils.copyFile(tmpSkin, destSkin);
                                    // The temp file is deleted only after a successful copy; a
                                    // failed copy leaves it in place and err at 4.
                                    tmpSkin.delete();
                                    err = 0;
                                 } catch (IOException e) {
                                 }
                              } else {
                                 err = 0;
                              }
                           }
                        }

                        if (err != 0) {
                           result.mErrorCode = err;
                           dispatcher.onComplete(result);
                        } else {
                           // Success is reported only after validateTheme, which completes through
                           // the same dispatcher.
                           ThemeInstaller.validateTheme(request, result, dispatcher);
                        }
                     } else if (type == 10 && extras.length == 2 && extras[0].equals("false")) {
                        result.mErrorCode = 3;
                        result.errorMessage = extras[1];
                        dispatcher.onComplete(result);
                     }
                  } else {
                     result.mErrorCode = 3;
                     dispatcher.onComplete(result);
                  }

               }
            }, request.themeInfo, cachePath, (byte)10);
            NetworkHelper.checkNetwork(context);
            if (InputCoreManager.stateByteB > 0 || !task.isBypassWrapper()) {
               // A leftover file at the cache path is removed before the task connects.
               File tmpSkin = new File(cachePath);
               if (tmpSkin.exists()) {
                  tmpSkin.delete();
               }

               task.setProgressEnabled(request.clearCache);
               task.setAutoNotify(request.restartApp);
               task.connect();
               return task;
            } else {
               result.mErrorCode = 2;
               // This goes through the dispatcher, so it arrives on the main looper after the
               // posted onStart.
               dispatcher.onComplete(result);
               return null;
            }
         }
      }
   }

   /**
    * The path is the global external "skin_cache/" directory plus the theme token; null when
    * PathManager throws StoragePermissionException.
    */
   private static String buildCachePath(ThemeInstaller.ApplyRequest request) {
      try {
         return PathManager.getInstance().getGlobalExternalPath("skin_cache/") + request.themeInfo.token;
      } catch (StoragePermissionException e) {
         return null;
      }
   }

   /**
    * Error 7 without themeInfo; error 5 when checkFile returns 0 or loading leaves loadState other
    * than 3 or 4; else 0. Loading changes the request's ThemeInfo, which is the same object as
    * result.themeInfo.
    */
   private static void validateTheme(ThemeInstaller.ApplyRequest request, ThemeInstaller.ApplyResult result, ThemeInstaller.ResultListener listener) {
      ThemeInfo info = request.themeInfo;
      if (info != null) {
         if (ThemeInfo.checkFile(info.path) == 0) {
            result.mErrorCode = 5;
            listener.onComplete(result);
            return;
         }

         info.load(info.path, true);
         if (info.loadState != 3 && info.loadState != 4) {
            result.mErrorCode = 5;
            listener.onComplete(result);
            return;
         }

         result.mErrorCode = 0;
         listener.onComplete(result);
      } else {
         result.mErrorCode = 7;
         listener.onComplete(result);
      }

   }

   /**
    * Applies an already present theme. The result arrives only through the listener: error 1 when
    * storage is not mounted, 0 when the task reports code 1, and 6 when it reports code 0.
    */
   public static void loadTheme(ThemeInstaller.LoadRequest request, ThemeInstaller.ResultListener listener) {
      Context context = InputCoreManager.getApplication();
      ThemeInstaller.ResultListener realListener;
      if (listener == null) {
         realListener = new ThemeInstaller.EmptyListener();
      } else {
         realListener = listener;
      }

      final ThemeInstaller.LoadResult loadResult = new ThemeInstaller.LoadResult();
      loadResult.themeInfo = request.themeInfo;
      final ThemeInstaller.ListenerDispatcher dispatcher = ThemeInstaller.ListenerDispatcher.wrap(realListener, context.getMainLooper());
      dispatcher.onStart(loadResult);
      EmojiInitializer.initStorageDirs(context);
      if (!ImeGlobal.sdCardMounted) {
         loadResult.mErrorCode = 1;
         dispatcher.onComplete(loadResult);
      } else {
         ThemeInfo themeInfo = request.themeInfo;
         // Statistics differ for theme types 3, 4 and 7 versus all others; they are skipped when
         // coreSettings or themeInfo is null, but the task still starts.
         if (InputCoreManager.coreSettings != null && themeInfo != null) {
            if (themeInfo.themeType != 3 && themeInfo.themeType != 4 && themeInfo.themeType != 7) {
               InputCoreManager.coreSettings.addCount((short)392);
               StatisticsManager.getInstance().addCount(138);
            } else {
               InputCoreManager.coreSettings.addCount((short)394);
               StatisticsManager.getInstance().addCount(136);
            }
         }

         ThemeApplyTask task = new ThemeApplyTask(new TaskProgressCallback() {
            @Override
            public void toUI(int arg, int code) {
               // Only message 101 with code 1 or 0 completes the load; any other message or code
               // sends no onComplete.
               if (arg == 101) {
                  if (code == 1) {
                     loadResult.mErrorCode = 0;
                     dispatcher.onComplete(loadResult);
                  } else if (code == 0) {
                     loadResult.mErrorCode = 6;
                     dispatcher.onComplete(loadResult);
                  }
               }

            }
         }, themeInfo, context);
         task.start();
      }

   }

   public static class ApplyResult extends ThemeInstaller.BaseResult {
      /**
       * Set only when the download reports failure together with a message.
       */
      public String errorMessage;
      /**
       * The value from the latest type 40 progress message.
       */
      public int mProgress;
   }

   public static class ApplyRequest extends ThemeInstaller.BaseRequest {
      /**
       * Passed to the task's setProgressEnabled, while restartApp goes to setAutoNotify.
       */
      public boolean clearCache;
      public boolean restartApp;

      public ApplyRequest(ThemeInfo themeInfo, boolean clearCache, boolean restartApp) {
         this.themeInfo = themeInfo;
         this.clearCache = clearCache;
         this.restartApp = restartApp;
      }
   }

   public static class LoadResult extends ThemeInstaller.BaseResult {
   }

   /**
    * The same instance is passed to onStart, onProgress and onComplete and is changed between
    * them. mErrorCode: 0 ok, 1 storage not mounted, 2 no download, 3 download failed, 4 move failed, 5
    * invalid theme, 6 apply failed, 7 no themeInfo.
    */
   public static class BaseResult {
      public ThemeInfo themeInfo;
      public int mErrorCode = 0;
   }

   /**
    * Does nothing on each callback, so apply and loadTheme can use it when given a null listener.
    */
   static final class EmptyListener implements ThemeInstaller.ResultListener {
      private EmptyListener() {
      }

      @Override
      public void onStart(ThemeInstaller.BaseResult result) {
      }

      @Override
      public void onComplete(ThemeInstaller.BaseResult result) {
      }

      @Override
      public void onProgress(ThemeInstaller.BaseResult result) {
      }
   }

   /**
    * Turns each listener call into a Handler message on the given looper and replays it there on
    * the wrapped listener, so callbacks run on that looper's thread in call order.
    */
   static final class ListenerDispatcher implements ThemeInstaller.ResultListener {
      private ThemeInstaller.ResultListener listener;
      private ListenerDispatcher.DispatchHandler handler;

      public static ThemeInstaller.ListenerDispatcher wrap(ThemeInstaller.ResultListener listener, Looper looper) {
         return new ThemeInstaller.ListenerDispatcher(listener, looper);
      }

      public ListenerDispatcher(ThemeInstaller.ResultListener listener, Looper looper) {
         this.listener = listener;
         this.handler = new ListenerDispatcher.DispatchHandler(this, looper);
      }

      // errors thrown by the listener are ignored
      private void dispatch(int what, Object[] param) {
         // Codes 0, 1 and 2 come from onStart, onComplete and onProgress below; the result is the
         // first element of the posted array.
         switch(what) {
         case 0:
            try {
               this.listener.onStart((ThemeInstaller.BaseResult)param[0]);
            } catch (Throwable e) {
            }
            break;
         case 1:
            try {
               this.listener.onComplete((ThemeInstaller.BaseResult)param[0]);
            } catch (Throwable e) {
            }
            break;
         case 2:
            try {
               this.listener.onProgress((ThemeInstaller.BaseResult)param[0]);
            } catch (Throwable e) {
            }
         }

      }

      /**
       * The varargs array becomes msg.obj; sendToTarget only queues the message, so even on the
       * main thread the listener runs later, not within this call.
       */
      private void post(int what, Object... param) {
         if (this.listener != null) {
            ListenerDispatcher.DispatchHandler target = this.handler;
            Message message = target.obtainMessage(what, param);
            message.sendToTarget();
         }
      }

      @Override
      public void onStart(ThemeInstaller.BaseResult result) {
         this.post(0, result);
      }

      @Override
      public void onComplete(ThemeInstaller.BaseResult result) {
         this.post(1, result);
      }

      @Override
      public void onProgress(ThemeInstaller.BaseResult result) {
         this.post(2, result);
      }

      static class DispatchHandler extends Handler {
         private ThemeInstaller.ListenerDispatcher dispatcher;

         DispatchHandler(ThemeInstaller.ListenerDispatcher dispatcher, Looper looper) {
            // super(looper) binds handleMessage to that looper's thread.
            super(looper);
            this.dispatcher = dispatcher;
         }

         @Override
         public void handleMessage(Message msg) {
            // Unpacks the array that post stored in msg.obj.
            Object[] param = msg.obj == null ? null : (Object[])((Object[])msg.obj);
            this.dispatcher.dispatch(msg.what, param);
         }
      }
   }

   /**
    * When reached through ListenerDispatcher, each method runs on the main looper and receives the
    * shared result object.
    */
   public interface ResultListener {
      void onStart(ThemeInstaller.BaseResult result);

      void onComplete(ThemeInstaller.BaseResult result);

      void onProgress(ThemeInstaller.BaseResult result);
   }

   public static class BaseRequest {
      public ThemeInfo themeInfo;
   }

   public static class LoadRequest extends ThemeInstaller.BaseRequest {
      public LoadRequest(ThemeInfo themeInfo) {
         this.themeInfo = themeInfo;
      }
   }
}
