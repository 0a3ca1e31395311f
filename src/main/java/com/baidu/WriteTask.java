/*
 * Runnable that lets BaseLog.sendAsync run writeFile for one snapshot on a separate thread,
 * passing its listener along; a null target does nothing.
 */
package com.baidu;

public class WriteTask implements Runnable {
   protected LogRecord record;
   protected BaseLog target;
   protected BaseLog.WriteListener listener;

   public WriteTask(BaseLog target, LogRecord record, BaseLog.WriteListener listener) {
      this.record = record;
      this.target = target;
      this.listener = listener;
   }

   @Override
   public void run() {
      if(this.target != null) {
         this.target.writeFile(this.record, this.listener);
      }

   }
}
