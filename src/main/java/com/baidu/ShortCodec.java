package com.baidu;

/**
 * Little-endian byte forms of numbers for the log files, in the order ByteUtil reads them:
 * shortToBytes(0x1234) gives 34 12, intToBytes(0x01020304) gives 04 03 02 01.
 */
public final class ShortCodec {

    private ShortCodec() {
    }

    public static byte[] shortToBytes(int value) {
        return new byte[] {(byte) value, (byte) (value >> 8)};
    }

    public static byte[] intToBytes(int value) {
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
