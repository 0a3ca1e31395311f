/*
 * Base for logs that buffer items in a List, which also serves as their lock. writeRecords passes
 * each item of a snapshot list to the subclass's writeItem in list order. clearData empties the
 * live list, and isEmpty treats a null list as empty.
 */
package com.baidu;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.List;

public abstract class ListLog extends BaseLog {
   protected List<Object> list;

   protected abstract void writeItem(Object item, BufferedOutputStream stream) throws IOException;

   @Override
   protected void writeRecords(BufferedOutputStream stream, LogRecord record) throws Exception {
      // Snapshots whose data is not a List write nothing.
      if (record != null && record.getData() != null && record.getData() instanceof List) {
         List data = (List)record.getData();
         if (data != null && data.size() > 0) {
            for(int i = 0; i < data.size(); ++i) {
               this.writeItem(data.get(i), stream);
            }
         }

      }
   }

   @Override
   protected void clearData() {
      // Exceptions raised while clearing are ignored.
      try {
         synchronized(this.getLock()) {
            if (this.list != null) {
               this.list.clear();
            }
         }
      } catch (Exception e) {
         ;
      }

   }

   @Override
   protected boolean isEmpty() {
      synchronized(this.getLock()) {
         return this.list == null || this.list.size() == 0;
      }
   }

   @Override
   protected Object getLock() {
      return this.list;
   }
}
