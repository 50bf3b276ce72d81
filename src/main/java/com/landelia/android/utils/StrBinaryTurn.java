/*
 * Turns four little-endian bytes into a float.
 */
package com.landelia.android.utils;

/**
 * 字节与数值转换
 */
public class StrBinaryTurn {

    /**
     * 4 个字节（小端序）转 float
     */
    public static float getFloat(byte[] b) {
        // The 0xff masks stop sign extension. For example, {0, 0, 0x80, 0x3F} builds 0x3F800000,
        // which is 1.0f; bytes past index 3 are ignored.
        int accum = (b[0] & 0xff)
                | ((b[1] & 0xff) << 8)
                | ((b[2] & 0xff) << 16)
                | ((b[3] & 0xff) << 24);
        return Float.intBitsToFloat(accum);
    }
}
