/*
 * Upload task that bundles crash log files into one payload and sends it through
 * LogEncoder.uploadLog with encryption disabled. The crashlist string table is read in pairs: an
 * even entry names a file under the private files directory, and the next entry is its tag. Unless
 * crashLogMode is 4, each listed file is deleted instead of read. Each existing, non-empty file is
 * sealed with ZipLoader and appended as its tag, a 4-byte length and the sealed bytes. Collection
 * stops once the running total reaches 51200 bytes.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.common.utils.ZipLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import okhttp3.ResponseBody;

public class CrashLogUploader extends LogUploadTask {
   public CrashLogUploader() {
      this.disableEncryption();
   }

   @Override
   protected TaskChain<ResponseBody> sendPayload(byte[] payload) {
      return LogEncoder.uploadLog("bn3", "log", payload);
   }

   @Override
   protected byte[] buildPayload(Context context) {
      // A missing table yields a null payload.
      String[] crashEntries = ResourceExtractor.decodeStringTable(context, "crashlist");
      if (crashEntries == null) {
         return null;
      } else {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         byte[] compressedData = null;
         int totalWritten = 0;

         for(int i = 0; i < crashEntries.length; i += 2) {
            String crashPath = PathManager.getInstance().getPrivateFilesPath(crashEntries[i]);
            if (InputCoreManager.crashLogMode != 4) {
               ResourceExtractor.delete(crashPath);
            } else {
               File crashFile = new File(crashPath);
               if (crashFile.exists()) {
                  crashEntries[i].equals("core.debug.log");

                  compressedData = ResourceExtractor.readFile(crashPath, true);
                  if (compressedData != null && compressedData.length > 0) {
                     try {
                        compressedData = ZipLoader.seal(compressedData);
                        int dataLen = compressedData.length;
                        buffer.write(crashEntries[i + 1].getBytes());
                        // The counter adds 8 bytes for the tag, whatever length the tag string
                        // actually encodes to.
                        totalWritten += 8;
                        // The length is written lowest byte first, e.g. 300 becomes 2C 01 00 00.
                        buffer.write(dataLen & 0xFF);
                        buffer.write(dataLen >> 8 & 0xFF);
                        buffer.write(dataLen >> 16 & 0xFF);
                        buffer.write(dataLen >> 24 & 0xFF);
                        totalWritten += 4;
                        buffer.write(compressedData);
                        totalWritten += dataLen;
                     } catch (Exception e) {
                     }
                  }

                  // The limit is checked after each file, so the last file added can push the
                  // total past 51200.
                  if (totalWritten >= 51200) {
                     break;
                  }
               }
            }
         }

         // If nothing was counted, the result falls back to compressedData, which is null when no
         // file was read.
         byte[] result = totalWritten > 0 ? buffer.toByteArray() : compressedData;
         StreamUtils.closeQuietly(buffer);
         return result;
      }
   }

   @Override
   protected void onUploadSuccess() {
   }
}
