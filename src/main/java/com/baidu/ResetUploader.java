/*
 * Upload task that flushes LogCollector on the calling thread, sends ErrorLogger's reset payload
 * with CloudApi.uploadBytesPut, and on success stamps option 2008 with the time in milliseconds,
 * runs BaseLog.uploadAll and clears the hotword cache.
 */
package com.baidu;

import android.content.Context;
import okhttp3.ResponseBody;

public class ResetUploader extends LogUploadTask {
   @Override
   protected TaskChain<ResponseBody> sendPayload(byte[] payload) {
      return CloudApi.uploadBytesPut("an3", "ck", payload);
   }

   @Override
   protected byte[] buildPayload(Context context) {
      LogCollector.getInstance().flush(true, false);
      ErrorLogger errorLogger = new ErrorLogger();
      errorLogger.collectForReset(context);
      return errorLogger.toBytes();
   }

   @Override
   protected void onUploadSuccess() {
      InputCoreManager.coreSettings.setLongOption((short)2008, System.currentTimeMillis());
      BaseLog.uploadAll();
      AcsHotwordReporter.clearCache();
   }
}
