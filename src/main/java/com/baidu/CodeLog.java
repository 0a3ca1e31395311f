/*
 * Keeps a singleton log of twelve fixed codes, held as two-byte slots in a 24-byte buffer under
 * the private file pre8409_log. The log is never uploaded and is not realtime, and marking only
 * happens while preference 1815 is on.
 */
package com.baidu;

import java.io.BufferedOutputStream;

public class CodeLog extends RecordLog {
   private static volatile CodeLog instance;
   protected int[] codes = new int[]{40000, 40001, 40004, 40005, 40006, 40007, 40009, 40010, 40011, 40014, 40016, 40015};

   public static CodeLog getInstance() {
      if (instance == null) {
         synchronized(CodeLog.class) {
            if (instance == null) {
               instance = new CodeLog();
            }
         }
      }

      return instance;
   }

   @Override
   protected String getFileName() {
      return PathManager.getInstance().getPrivateFilesPath("pre8409_log");
   }

   @Override
   protected void writeEmptyHeader(BufferedOutputStream stream) throws Exception {
      stream.write(ShortCodec.shortToBytes('\uffff'));
   }

   @Override
   protected int getRecordCode(int offset) {
      // Each code owns one two-byte slot, so offset 6 gives index 3 and code 40005. Offsets of 24
      // or more fall past the table and give -1.
      int index = offset / this.getRecordStride();
      if (this.codes != null && index < this.codes.length) {
         return this.codes[index];
      } else {
         return -1;
      }
   }

   @Override
   public void markRecord(int index) {
      // Marks are ignored while preference 1815 is off or unset.
      if (PrefsHolder.prefs.getBoolean(1815, false)) {
         super.markRecord(index);
      }
   }

   @Override
   protected int getBufferSize() {
      return 24;
   }

   @Override
   protected byte getRecordStride() {
      return 2;
   }

   @Override
   protected boolean isUploadable() {
      return false;
   }

   @Override
   protected boolean isRealtime() {
      return false;
   }
}
