/*
 * Uploads collected error data to the an3/ck endpoint after saving the pending table, extra, IME
 * and feature stores. On success it zeroes core byte options 256 through 1700 and clears the data
 * buffer, search options 66 to 91 and the error statistics. It then stamps option 34 with the
 * upload time in seconds.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input_heisha.ImeService;
import okhttp3.ResponseBody;

public class PauseUploader extends LogUploadTask {
   @Override
   public void upload(Context context, ResultListener resultListener) {
      // Pending state is saved before the base upload runs.
      this.pauseLogging();
      super.upload(context, resultListener);
   }

   @Override
   protected TaskChain<ResponseBody> sendPayload(byte[] payload) {
      return CloudApi.uploadBytes("an3", "ck", payload);
   }

   @Override
   protected final byte[] buildPayload(Context context) {
      ensureCoreSettings();
      InputCoreManager.coreSettings.saveOptions(false);
      ErrorLogger errorLogger = new ErrorLogger();
      errorLogger.collect(context);
      return errorLogger.toBytes();
   }

   @Override
   protected void onUploadSuccess() {
      if (InputCoreManager.coreSettings.getFlag(1812) && InputCoreManager.extraSettings != null) {
         InputCoreManager.extraSettings.reset();
      }

      // The loop is inclusive, so it clears 1445 options.
      for(int i = 256; i <= 1700; ++i) {
         InputCoreManager.coreSettings.setByteOption(i, 0);
      }

      InputCoreManager.coreSettings.resetDataBuffer();
      InputCoreManager.coreSettings.saveOptions(true);
      this.resetRecords();
      ErrorLogger.clearStats();
      ErrorLogger.clearCounters();
      // The time is stored in whole seconds since the epoch, not in milliseconds.
      InputCoreManager.coreSettings.setLongOption((short)34, System.currentTimeMillis() / 1000L);
   }

   private void resetRecords() {
      SearchOptionStore store = SearchOptionStore.getInstance();

      for(short i = 66; i < 92; ++i) {
         store.setByteOption(i, 0);
      }

      store.apply();
   }

   private static void ensureCoreSettings() {
      // Falls back to the OptionStore singleton when no core settings were assigned, so the flag
      // reads below do not hit null.
      if (InputCoreManager.coreSettings == null) {
         InputCoreManager.coreSettings = OptionStore.getInstance();
      }
   }

   private void pauseLogging() {
      ensureCoreSettings();

      if (ImeService.spTableManager != null) {
         ImeService.spTableManager.flush(true, false);
      }

      // Extra and feature settings are saved only when flags 1812 and 1815 allow it and the store
      // exists.
      if (InputCoreManager.coreSettings.getFlag(1812) && InputCoreManager.extraSettings != null) {
         InputCoreManager.extraSettings.save(true);
      }

      if (InputCoreManager.imeSettings != null) {
         InputCoreManager.imeSettings.save(true);
      }

      if (InputCoreManager.coreSettings.getFlag(1815) && InputCoreManager.featureSettings != null) {
         InputCoreManager.featureSettings.save(true);
      }

   }
}
