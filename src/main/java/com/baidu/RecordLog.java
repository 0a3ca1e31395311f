/*
 * Base for logs that count events in a RecordBuffer of 16-bit slots, with the buffer itself as the
 * lock. markRecord flushes a stale hour asynchronously and then increments the slot at the given
 * byte offset. takeSnapshot copies the buffer, and writeRecords turns each non-zero slot into a
 * code/count pair using the subclass's getRecordCode. The log counts as empty when nothing was
 * incremented since the last reset.
 */
package com.baidu;

import java.io.BufferedOutputStream;

public abstract class RecordLog extends BaseLog {
   protected RecordBuffer buffer;

   protected abstract int getRecordCode(int offset);

   protected abstract String getFileName();

   protected abstract byte getRecordStride();

   protected abstract int getBufferSize();

   @Override
   protected void init() {
      this.buffer = new RecordBuffer(this.getBufferSize());
      this.filePath = this.getFileName();
   }

   @Override
   protected void clearData() {
      synchronized(this.getLock()) {
         this.buffer.reset();
      }
   }

   /**
    * index is a byte offset, so with a stride of 2 the n-th slot is index 2n.
    */
   public void markRecord(int index) {
      synchronized(this.getLock()) {
         if (this.isExpired()) {
            // Flushing with trackTime true clears the buffer and re-stamps mTime before the
            // increment.
            this.flush(false, true);
         }

         this.setRecord(index);
      }
   }

   protected final void setRecord(int index) {
      synchronized(this.getLock()) {
         this.buffer.increment(index);
      }
   }

   @Override
   protected void writeRecords(BufferedOutputStream stream, LogRecord record) throws Exception {
      if (record != null && record.getData() != null && record.getData() instanceof byte[]) {
         byte[] data = (byte[])record.getData();

         // Walks the slots by stride; e.g. bytes 03 00 at offset 4 in CodeLog produce code 40004
         // followed by count 3.
         for(int i = 0; i < data.length; i += this.getRecordStride()) {
            int unsignedShort = ByteUtil.readUnsignedShort(data, i);
            if (unsignedShort > 0) {
               int recordCode = this.getRecordCode(i);
               // Slots without a code are skipped even when their count is non-zero.
               if (-1 != recordCode) {
                  stream.write(ShortCodec.shortToBytes(recordCode));
                  stream.write(ShortCodec.shortToBytes(unsignedShort));
               }
            }
         }
      }

   }

   @Override
   protected LogRecord takeSnapshot() {
      synchronized(this.getLock()) {
         int length = this.buffer.getLength();
         // The copy lets the live buffer be reset while the snapshot is written.
         byte[] snapshot = new byte[length];
         System.arraycopy(this.buffer.getData(), 0, snapshot, 0, length);
         return new LogRecord(this.mTime, snapshot);
      }
   }

   @Override
   protected boolean isEmpty() {
      synchronized(this.getLock()) {
         // A null buffer or one with no increments counts as empty, so takeIfReady returns null.
         return this.buffer == null || !this.buffer.isDirty();
      }
   }

   @Override
   protected Object getLock() {
      return this.buffer;
   }

   
}
