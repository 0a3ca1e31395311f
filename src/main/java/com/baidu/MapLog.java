/*
 * Base for logs keyed in a Map that also serves as their lock. For a non-empty snapshot,
 * writeRecords writes a header and then calls writeEntry until the shared key iterator is
 * exhausted, so each writeEntry call has to advance the iterator. clearData empties the live map
 * under the same lock.
 */
package com.baidu;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public abstract class MapLog extends BaseLog {
   protected Map<?, ?> map;

   protected abstract void writeEntry(Iterator<?> iterator, Map<?, ?> map, BufferedOutputStream stream) throws IOException;

   @Override
   protected void writeRecords(BufferedOutputStream stream, LogRecord record) throws Exception {
      if (record != null && record.getData() != null && record.getData() instanceof Map) {
         Map data = (Map)record.getData();
         if (data != null && data.size() > 0) {
            // Empty snapshots get no header from this method.
            this.writeHeader(stream, record);
            Iterator iterator = data.keySet().iterator();

            while(iterator.hasNext()) {
               this.writeEntry(iterator, data, stream);
            }
         }

      }
   }

   @Override
   protected final void clearData() {
      synchronized(this.getLock()) {
         // The map must be non-null here, whereas isEmpty accepts a null map.
         this.map.clear();
      }
   }

   @Override
   protected boolean isEmpty() {
      synchronized(this.getLock()) {
         return this.map == null || this.map.isEmpty();
      }
   }

   @Override
   protected Object getLock() {
      return this.map;
   }

   
}
