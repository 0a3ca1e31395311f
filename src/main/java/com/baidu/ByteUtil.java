/*
 * Little-endian 16-bit read and write helpers over byte arrays that ignore offsets without two
 * bytes of room.
 */
package com.baidu;

public class ByteUtil {
   public static final int readUnsignedShort(byte[] data, int offset) {
      // Returns -1 when two bytes are not available; e.g. bytes 0x34, 0x12 read as 0x1234 = 4660.
      if (data != null && offset < data.length && offset + 1 < data.length) {
         int lowByte = data[offset + 0] & 255;
         int highByte = data[offset + 1] & 255;
         return (highByte << 8) + lowByte;
      } else {
         return -1;
      }
   }

   public static final void writeShort(byte[] data, int offset, int value) {
      // Negative values are ignored; values above 65535 keep only their low 16 bits.
      if (value >= 0 && data != null && offset < data.length && offset + 1 < data.length) {
         data[offset + 0] = (byte)value;
         data[offset + 1] = (byte)(value >> 8);
      }

   }
}
