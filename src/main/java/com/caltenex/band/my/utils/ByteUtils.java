/*
 * Converts between bytes and unsigned integers, for two- and four-byte big-endian fields and for
 * little-endian arrays, and prints byte arrays as spaced uppercase hex. The conversions mask each
 * byte with 0xFF, so a negative Java byte counts as 0-255.
 */
package com.caltenex.band.my.utils;

/**
 * 字节转换。Multi-byte values are big-endian unless the name says small (little-endian).
 */
public class ByteUtils {

    private ByteUtils() {
    }

    /**
     * 字节数组转十六进制字符串，如 {0xFE, 0x01} 为 "FE 01"
     */
    public static String byte2hex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(String.format("%02X", data[i] & 0xFF));
        }
        return builder.toString();
    }

    /**
     * 无符号字节，0xFF 为 255
     */
    public static int byte2int(byte b) {
        return b & 0xFF;
    }

    /**
     * 两个字节（高位在前）转 int，0x01 0x02 为 258
     */
    public static int twoBytes2int(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /**
     * int 的低 16 位转两个字节，高位在前
     */
    public static byte[] int2twoBytes(int value) {
        // Bits above 16 are dropped: 0x12345 gives {0x23, 0x45}.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * 四个字节（高位在前）转无符号数
     */
    public static long fourBytes2long(byte[] bytes) {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            // Only bytes[0] to bytes[3] are read; the long keeps large values positive, so FF FF
            // FF FF gives 4294967295.
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * 低 32 位转四个字节，高位在前
     */
    public static byte[] long2fourBytes(long value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * 小端字节数组转 int，{0x10, 0x27, 0x00} 为 10000
     */
    public static int smallBytes2Int(byte[] bytes) {
        int value = 0;
        for (int i = bytes.length - 1; i >= 0; i--) {
            // The walk starts at the last byte so it ends up most significant: {0x10, 0x27} gives
            // 0x2710, which is 10000. With more than four bytes, the high ones are shifted out of
            // the int.
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }
}
