/*
 * Counts events in a Hashtable keyed by a packed long and serializes the counts to the private
 * file ads_log. logEvent rejects every event unless core flag 1941 is on. Reason 256 parks an
 * EventEntry in the TaskScheduler with this log as listener, and onExpired later replays it as
 * reason 4. Other reasons are packed into a key and counted through recordEntry, and the log is
 * flushed first if it has expired. Map updates and the snapshot copy both hold getLock().
 */
package com.baidu;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class EventLog extends MapLog implements DownloadCallback {
   private static volatile EventLog instance;

   public static EventLog getInstance() {
      if (instance == null) {
         synchronized(EventLog.class) {
            if (instance == null) {
               instance = new EventLog();
            }
         }
      }

      return instance;
   }

   private EventLog() {
   }

   @Override
   protected void init() {
      this.map = new Hashtable();
      this.filePath = PathManager.getInstance().getPrivateFilesPath("ads_log");
   }

   @Override
   protected void writeEntry(Iterator<?> iterator, Map<?, ?> map, BufferedOutputStream stream) throws IOException {
      // Each entry is 8 bytes, or 10 plus the UTF-8 text length when text is present, so the text
      // "ab" gives a 12-byte array.
      long key = (Long)iterator.next();
      EventCount count = (EventCount)map.get(key);
      int textSize = 0;
      byte[] textBytes = null;
      if (count.text != null && !count.text.equals("")) {
         textBytes = count.text.getBytes("UTF-8");
         textSize = textBytes.length + 2;
      }

      byte[] data = new byte[textSize + 8];
      int high = (int)(key >> 32);
      data[0] = (byte)(high >> 24);
      data[1] = (byte)(high >> 8);
      data[2] = (byte)(high >> 16);
      data[3] = (byte)high;
      // Lowest bit of the count field flags an appended text payload
      short packedCount = (short)(count.count << 1);
      // The shifted count is stored little-endian in bytes 6 and 7. A count of 3 becomes 6, or 7
      // once the text flag is set.
      data[6] = (byte)packedCount;
      data[7] = (byte)(packedCount >> 8);
      // Without text, the low 16 bits of the key go in bytes 4 and 5. With text those bytes stay
      // zero, and the text follows from byte 10, after its little-endian length at bytes 8 and 9.
      if (textSize == 0) {
         int low = (int)key;
         data[4] = (byte)low;
         data[5] = (byte)(low >> 8);
      } else {
         data[6] = (byte)(data[6] | 1);
         int textLength = textSize - 2;
         data[8] = (byte)textLength;
         data[9] = (byte)(textLength >> 8);
         System.arraycopy(textBytes, 0, data, 10, textLength);
      }

      stream.write(data);
   }

   @Override
   protected void writeEmptyHeader(BufferedOutputStream stream) throws Exception {
      stream.write(255);
   }

   @Override
   protected LogRecord takeSnapshot() {
      synchronized(this.getLock()) {
         // The map is copied under the lock, so entries added after the snapshot do not change
         // what gets written.
         return new LogRecord(this.mTime, new Hashtable((Hashtable)this.map));
      }
   }

   @Override
   public void onExpired(String identifier) {
      TaskResult entry = TaskScheduler.getInstance().get(identifier);
      // Only deferred entries created by logEvent are replayed, and each is replayed once because
      // its scheduler entry is removed afterwards.
      if (entry != null && entry instanceof EventLog.EventEntry) {
         EventLog.EventEntry eventEntry = (EventLog.EventEntry)entry;
         this.logEvent(4, eventEntry.codeA, eventEntry.codeB, eventEntry.codeC, identifier);
         TaskScheduler.getInstance().remove(identifier);
      }

   }

   public boolean logEvent(int reason, int codeA, int codeB, int codeC, String identifier) {
      // Disabled unless flag 1941 (set from the server config) is true; reason 255 is always
      // rejected.
      if (AppContext.coreSettings == null || !AppContext.coreSettings.getFlag(1941)) {
         return false;
      } else if (reason == 255) {
         return false;
      } else if (reason == 256 && identifier != null) {
         EventLog.EventEntry source = new EventLog.EventEntry();
         source.codeC = codeC;
         source.codeA = codeA;
         source.codeB = codeB;
         source.setTimestamp(System.currentTimeMillis());
         TaskRequest request = new TaskRequest();
         request.source = source;
         request.listener = instance;
         TaskScheduler.getInstance().put(identifier, request);
         return true;
      } else {
         // High 32 bits: reason, codeA and codeB; low bits: codeC or the identifier's hash
         long prefix = (long)((reason & 255) << 24 | (codeA & '\uffff') << 8 | codeB & 255);
         long packedKey;
         if (codeC == 0) {
            if (identifier == null || identifier.length() == 0) {
               return false;
            }

            // The hash is masked to 32 bits so that a negative hash does not fill the prefix half
            // with ones.
            packedKey = prefix << 32 | (long)identifier.hashCode() & 4294967295L;
         } else {
            packedKey = prefix << 32 | (long)(codeC & '\uff00') | (long)(codeC & 255);
         }

         synchronized(this.getLock()) {
            if (this.isExpired()) {
               this.flush(false, true);
            }

            // The identifier is kept as the entry's text only when its hash formed the key.
            this.recordEntry(packedKey, codeC == 0 ? identifier : null);
            return true;
         }
      }
   }

   private void recordEntry(long key, String text) {
      synchronized(this.getLock()) {
         EventLog.EventCount count;
         // A new key starts at count 0 and is incremented to 1, and a null text keeps any text
         // stored earlier.
         if (this.map.containsKey(key)) {
            count = (EventLog.EventCount)this.map.get(key);
         } else {
            count = new EventLog.EventCount();
         }

         ++count.count;
         if (text != null) {
            count.text = text;
         }

         ((Hashtable)this.map).put(key, count);
      }
   }

   @Override
   protected boolean isUploadable() {
      return true;
   }

   @Override
   protected boolean isRealtime() {
      return false;
   }

   class EventEntry extends RequestBase {
      int codeA;
      int codeB;
      int codeC;
   }

   class EventCount {
      int count;
      String text;
   }
}
