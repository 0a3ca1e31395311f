/*
 * Fixed-size byte array of little-endian unsigned 16-bit counters, with a dirty flag that records
 * whether any counter was incremented since the last reset.
 */
package com.baidu;

import java.util.Arrays;

public class RecordBuffer {
   protected byte[] data;
   private boolean dirty = false;

   public RecordBuffer(int capacity) {
      this.data = new byte[capacity];
   }

   public byte[] getData() {
      return this.data;
   }

   public void increment(int offset) {
      int currentVal = this.readValue(offset);
      // Counters saturate at 65535; a -1 read, when the offset has no two bytes of room, leaves
      // both the data and the flag unchanged.
      if (currentVal < '\uffff' && currentVal >= 0) {
         ByteUtil.writeShort(this.data, offset, currentVal + 1);
         this.dirty = true;
      }
   }

   public int readValue(int offset) {
      return ByteUtil.readUnsignedShort(this.data, offset);
   }

   public int getLength() {
      if (this.data != null) {
         return this.data.length;
      } else {
         return 0;
      }
   }

   public void reset() {
      // Zeroes every counter and clears dirty, so RecordLog.isEmpty reports empty until the next
      // increment.
      Arrays.fill(this.data, (byte)0);
      this.dirty = false;
   }

   public boolean isDirty() {
      return this.dirty;
   }
}
