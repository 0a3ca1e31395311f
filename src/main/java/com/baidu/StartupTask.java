/*
 * Runs one startup pass as a background task. Most branches start a single job and return, so the
 * later checks wait for a later pass. In order, it tries upload work when uploads are allowed and
 * option 1892's interval has passed, then a config fetch for a signed-in account, a
 * reminder-driven system info upload, a daily ciku check, a cell file upload, the upload groups in
 * tryStartGuide, two prompt gates, and finally the same housekeeping PeriodicTask performs. Upload
 * callbacks clear busy and set AppContext.uploadFinished.
 */
package com.baidu;

import okhttp3.ResponseBody;

import android.content.Context;

import com.baidu.input.network.bean.ActiveBean;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.ImeService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public final class StartupTask extends BackgroundTask implements ResultListener, UiCallback, NotificationStore.DownloadListener {
   private static int poolSize = 1;
   private static ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(StartupTask.poolSize);
   private Context appContext;
   private long now;
   /**
    * Set by tryStartGuide while an upload it started is in flight. It is reset at the start of
    * each pass and cleared by the result callbacks.
    */
   private boolean busy;

   public StartupTask(Context context, boolean flag) {
      // The boolean argument is not used. Only the application context is kept, not the caller's
      // context.
      super(null, 0);
      this.appContext = context.getApplicationContext();
   }

   @Override
   protected final void execute() {
      this.busy = false;
      sRunning = false;
      NetworkHelper.refresh(this.appContext);
      CloudStrings.initResources(this.appContext, false);
      now = System.currentTimeMillis();
      // Without flag 2439, the pass does nothing beyond refreshing network state and cloud
      // strings.
      if (!AppContext.coreSettings.getFlag(2439)) {
         return;
      } else {
         // Option 1892 is in minutes. For example, 30 requires at least 1800000 ms since
         // timestampTable[1].
         if (AppContext.uploadEnabled && AppContext.networkState > 0 && now - AppContext.timestampTable[1] >= AppContext.coreSettings.getShortOption(1892) * 60000L) {
            this.loadVideoSwitch();
            // Flag 23 is set only after a non-null bean is saved, so the fetch repeats on later
            // passes until one succeeds.
            if (!AppContext.coreSettings.getFlag(23)) {
               RequestHelper.fetchActiveInfo(new Callback() {
                  @Override
                  public void onSuccess(Object result) {
                     this.saveActiveTime((ActiveBean) result);
                  }

                  public void saveActiveTime(ActiveBean bean) {
                     if (bean != null) {
                        // actime is in seconds. A zero value is replaced by the current time so
                        // that option 44 gets a real timestamp.
                        long activeTime = bean.actime * 1000L;
                        if (activeTime == 0L) activeTime = System.currentTimeMillis();
                        AppContext.coreSettings.setFlag(23, true);
                        AppContext.coreSettings.setLongOption((short) 44, activeTime);
                        AppContext.coreSettings.saveOptions(true);
                     }

                  }

                  @Override
                  public void onFailure(int code, String msg) {
                  }
               });
            }

            try {
               File installFile = new File(PathManager.getInstance().getPrivateFilesPath("instl"));
               // The file's lines are joined with '|' (for example, 'a' and 'b' become 'a|b'),
               // URL-encoded as UTF-8 and logged with request type 6. The file is deleted after
               // reading so it is not read again.
               if (installFile.length() > 0L && installFile.canRead()) {
                  StringBuilder builder = new StringBuilder();
                  BufferedReader reader = new BufferedReader(new FileReader(installFile));
                  String line;
                  while ((line = reader.readLine()) != null) {
                     if (builder.length() > 0) {
                        builder.append('|');
                     }

                     builder.append(line);
                  }

                  reader.close();
                  installFile.delete();
                  if (builder.length() > 0) {
                     new StatLogRequest((byte) 6, URLEncoder.encode(builder.toString(), "UTF-8"));
                  }
               }
            } catch (Exception e) {}

            // timestampTable[1] is updated first so the upload interval restarts. The log task
            // then runs synchronously on this thread and ends the pass.
            if (AppContext.isDefaultImeSelected(appContext) && !AppContext.logUploadDisabled) {
               AppContext.timestampTable[1] = System.currentTimeMillis();

               new LogTask(this.appContext).createTask().execute();
               return;
            }
         }

         // Online, a signed-in account whose config is not yet fetched (flag 2506) fetches it and
         // ends the run here.
         if (AppContext.networkState > 0) {
            if (AppContext.accountManager != null && AppContext.accountManager.isLogin() && !AppContext.coreSettings.getFlag(2506)) {
               new ConfigDownloader(new UiCallbackWithFlag() {
                  @Override
                  public void toUI(int code, String[] results, int flag) {
                  }
               }, (byte) 2).requestConfig();
               return;
            }
         }

         // The event log is flushed first so that fileExists reflects pending events. An upload
         // starts only if a file results.
         if (this.isReminderDue()) {
            EventLog.getInstance().flush(true, false);
            if (EventLog.getInstance().fileExists()) {
               new SystemInfoUploadTask((byte) 0).upload(this.appContext, this);
               return;
            }
         }

         // When the cloud executor is busy, all remaining checks wait for a later pass. A null
         // imeService counts as not busy.
         if (AppContext.imeService == null || !AppContext.imeService.imeController.cloudController.getExecutor().isBusy()) {
            // At most one ciku check per day, timed by the shared AppContext.lastCikuCheckTime.
            if (this.now - AppContext.lastCikuCheckTime > 86400000L) {
               AppContext.lastCikuCheckTime = this.now;
               this.runRecommendIfAllowed();
               return;
            }

            {
               // Flag 1882 is cleared right after the upload starts, so each setting of the flag
               // yields one cell upload.
               if (ImeSettings.cellUploadEnabled && AppContext.coreSettings.getFlag(1882) && AppContext.networkState > 0) {
                  int cellVersion = AppContext.inputCore.PlCellGetVer(1);
                  int systemVersion = AppContext.inputCore.PlCellGetSysVER();
                  (new CkFileUploader(this, cellVersion, systemVersion)).upload();
                  AppContext.coreSettings.setFlag(1882, false);
                  return;
               }

               // Needs a network type, no guide upload already pending in this pass, and flag
               // 1839.
               if (AppContext.networkType > 0 && !this.busy && AppContext.coreSettings.getFlag(1839)) {
                  if (this.tryStartGuide()) {
                     return;
                  }
               }

               // Each gate receives this task. When either gate shows, the pass ends without the
               // housekeeping below.
               if (!MinutePromptGate.tryShow(this)) {
                  if (!HourlyPromptGate.tryShow(this)) {
                     if (AppContext.coreSettings.getFlag(1815)) {
                        this.updateHourMarker();
                     }

                     if (!InputApi.getInstance().isInitialized() && ImeService.spTableManager != null) {
                        ImeService.spTableManager.tryFlush(true, false);
                     }

                     // Same daily sync rule as PeriodicTask, except the signed-out test asks
                     // RequestManager instead of the account manager.
                     if (this.now - AppContext.lastDailyCheckTime > 86400000L) {
                        AppContext.lastDailyCheckTime = this.now;

                        long loginTime;
                        long loginCheck;
                        if (AppContext.coreSettings != null) {
                           loginTime = AppContext.coreSettings.getLongOption((short) 2557);
                           loginCheck = AppContext.coreSettings.getLongOption((short) 2565);
                        } else {
                           loginCheck = 0L;
                           loginTime = 0L;
                        }

                        SyncTask.cachedResult = null;
                        if (AppContext.networkState > 0 && !RequestManager.getInstance().isLogin() && this.now - loginTime > 259200000L && AppContext.coreSettings != null && (!AppContext.coreSettings.getFlag(2555) || !AppContext.coreSettings.getFlag(2556)) && (!AppContext.coreSettings.getFlag(2554) || AppContext.coreSettings.getFlag(2554) && this.now - loginCheck > 259200000L)) {
                           new SyncTask(this.appContext).start();
                        }
                     }

                     this.checkPromotion();

                     // Six-hour (21600000 ms) theme report gate, shared with PeriodicTask and
                     // skipped while the config is paused.
                     if (!ConfigHolder.getConfig().isPaused() && this.now > AppContext.timestampTable[11] + 21600000L) {
                        AppContext.timestampTable[11] = this.now;
                        new ThemeReporter(true).reportThemes();
                     }

                     return;
                  }
               }
            }
         }
      }
   }

   private void loadVideoSwitch() {
      CloudApi.getAdList().subscribe(new Callback() {
         @Override
         public void onSuccess(Object result) {
            this.parseVideoSwitch((ResponseBody) result);
         }

         public void parseVideoSwitch(ResponseBody body) {
            try {
               // Only a videoisopen value of 1 enables video. A missing key gives 0 through
               // optInt, which disables it, and a parse or read error leaves the preference
               // unchanged.
               boolean enabled = (new JSONObject(body.string())).optInt("videoisopen") == 1;
               PrefsHolder.prefs.putBooleanAt(300, enabled);
            } catch (JSONException | IOException e) {
            }

         }

         @Override
         public void onFailure(int code, String msg) {
         }
      });
   }

   private final void checkPromotion() {
      PreferenceStore prefs = PrefsHolder.prefs;
      // Promotion runs when the store is absent or key 120 reads true (default true), and then at
      // most once every 600000 ms (ten minutes).
      if (prefs == null || prefs.getBoolean(PreferenceKeys.getInstance().getKey(120), true)) {
         if (this.now > AppContext.timestampTable[10] + 600000L) {
            AppContext.timestampTable[10] = this.now;
            AdInfo adInfo = AdManager.getInstance().getAd((byte) 18);
            if (adInfo != null) {
               new AdNotificationTask(adInfo).start();
            }
         }
      }
   }

   private boolean tryStartGuide() {
      // Checks three upload groups in priority order and starts only the first one that is due.
      // isDaysElapsed stores now under its key whenever it returns true, so a due check also
      // restarts that group's interval.
      if (AppContext.coreSettings.getFlag(1819) && this.isDaysElapsed((short) 1864)) {
         this.busy = true;
         new PauseUploader().upload(this.appContext, this);
         PluginRegistry.get(LogcatSxReporter.class).uploadNow(true);
         PluginRegistry.get(LogcatSxReporter.class).setResultListener(this);
         return true;
      } else if (AppContext.coreSettings.getFlag(1942) && this.isRetryDue()) {
         this.busy = true;
         new ResetUploader().upload(this.appContext, this);
         return true;
      } else if (AppContext.coreSettings.getFlag(1820) | AppContext.coreSettings.getFlag(1821) && this.isDaysElapsed((short) 1916)) {
         this.busy = true;
         CrashReporter.uploadCrashes(this);
         CrashLogger.uploadExceptionLog(this);
         if (AppContext.coreSettings.getFlag(1821)) {
            new CrashLogUploader().upload(this.appContext, this);
         }

         return true;
      }
      return false;
   }

   private boolean isReminderDue() {
      // The interval in hours comes from one of three byte options chosen by network type.
      // Non-positive values fall back to 4 hours. For example, 30 whole hours since option 2022
      // with an interval of 24 is due, while 20 hours is not.
      long elapsed = this.now - AppContext.coreSettings.getLongOption((short) 2022);
      byte interval;
      switch (AppContext.networkType) {
         case 2:
         case 3:
            interval = AppContext.coreSettings.getByteOption(2020);
            break;
         case 4:
            interval = AppContext.coreSettings.getByteOption(2019);
            break;
         default:
            interval = AppContext.coreSettings.getByteOption(2021);
            break;
      }

      byte threshold = 4;
      if (interval > 0 && interval <= 168) {
         threshold = interval;
      }

      return elapsed / 3600000L >= threshold;
   }

   private boolean isRetryDue() {
      long elapsed = this.now - AppContext.coreSettings.getLongOption((short) 2008);
      int interval;
      switch (AppContext.networkType) {
         case 2:
         case 3:
            interval = AppContext.coreSettings.getShortOption(2002);
            break;
         case 4:
            interval = AppContext.coreSettings.getShortOption(2000);
            break;
         default:
            interval = AppContext.coreSettings.getShortOption(2004);
            break;
      }

      // A zero interval falls back to 24 hours. Elapsed time is truncated to whole hours, so 23.9
      // hours counts as 23.
      if (interval == 0) {
         interval = 24;
      }

      return elapsed / 3600000L >= interval;
   }

   private final void runRecommendIfAllowed() {
      if (CikuUpdateTask.shouldCheckUpdate(this.appContext)) {
         new CikuUpdateTask(this.appContext, null).start();
      }

   }

   private final boolean updateHourMarker() {
      // The same 128-hour cycling marker that PeriodicTask keeps in option 1837.
      byte hourMark = (byte) ((int) (this.now / 3600000L & 127L));
      if (AppContext.coreSettings.getByteOption(1837) == hourMark) {
         return false;
      } else {
         AppContext.coreSettings.setByteOption(1837, hourMark);
         long networkTime = NetworkHelper.getTime();
         if (networkTime > AppContext.coreSettings.getLongOption((short) 1872)) {
            AppContext.coreSettings.setLongOption((short) 1872, networkTime);
         }

         return true;
      }
   }

   private final boolean isDaysElapsed(short key) {
      long elapsed = this.now - AppContext.coreSettings.getLongOption(key);
      // Less than one full day never qualifies. Otherwise whole days are compared with option 1806
      // when networkState is 3, and with option 1808 otherwise. For example, 50 hours is 2 days,
      // which is due if the interval is 2 or less.
      if (elapsed >= 86400000L) {
         long days = elapsed / 86400000L;
         int interval;
         if (AppContext.networkState == 3) {
            interval = AppContext.coreSettings.getShortOption(1806);
         } else {
            interval = AppContext.coreSettings.getShortOption(1808);
         }

         if (days >= (long) interval) {
            AppContext.coreSettings.setLongOption(key, this.now);
            return true;
         }
      }

      return false;
   }

   @Override
   public final void toUI(int code, String[] results) {
      // Only code 69 ends the busy state. Other codes are ignored.
      if (code == 69) {
         this.busy = false;
         AppContext.uploadFinished = true;
      }
   }

   @Override
   public void onSuccess() {
      // Success and failure are handled alike: either one ends busy and marks uploads as finished.
      this.busy = false;
      AppContext.uploadFinished = true;
   }

   @Override
   public void onFailure() {
      this.busy = false;
      AppContext.uploadFinished = true;
   }

   @Override
   public void onDownloadSuccess(int downloadState) {

   }

   @Override
   public void onDownloadFail(int code, String message) {

   }
}
