/*
 * Base for logs that keep counts in a Map, using that map as their lock. BaseLog.writeFile writes
 * the header; writeRecords then walks the snapshot's keys and hands the shared iterator to the
 * subclass's writeEntry, so each call serializes one entry. Logs of this type are not realtime, so
 * flushAll includes them, and they are uploadable, so uploadAll keeps their file.
 */
package com.baidu;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public abstract class AsyncMapLog extends BaseLog {
   protected Map<?, ?> map;

   /**
    * writeRecords loops while the iterator has keys, so each call is expected to consume exactly
    * one key through iterator.next().
    */
   protected abstract void writeEntry(Iterator<?> iterator, Map<?, ?> map, BufferedOutputStream stream) throws IOException;

   protected abstract void onDone();

   @Override
   protected boolean isEmpty() {
      synchronized(this.getLock()) {
         return this.map == null || this.map.size() == 0;
      }
   }

   @Override
   protected Object getLock() {
      return this.map;
   }

   @Override
   protected void writeEmptyHeader(BufferedOutputStream stream) throws Exception {
   }

   @Override
   protected void writeRecords(BufferedOutputStream stream, LogRecord record) {
      if (record != null && record.getData() != null && record.getData() instanceof Map) {
         Map data = (Map)record.getData();
         if (data != null && data.size() > 0) {
            Iterator iterator = data.keySet().iterator();

            while(iterator.hasNext()) {
               try {
                  // An IOException for one entry is dropped and the loop continues with the next
                  // key.
                  this.writeEntry(iterator, data, stream);
               } catch (IOException e) {
                  ;
               }
            }
         }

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
}
