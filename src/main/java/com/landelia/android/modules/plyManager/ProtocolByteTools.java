package com.landelia.android.modules.plyManager;

/**
 * 协议字节转换
 */
public class ProtocolByteTools {

    /**
     * Four bytes, low byte first (little-endian), as an int. {1, 0, 0, 0} gives 1.
     */
    public static int byteArrayToIntLow(byte[] bytes) {
        return (bytes[0] & 0xFF)
                | ((bytes[1] & 0xFF) << 8)
                | ((bytes[2] & 0xFF) << 16)
                | ((bytes[3] & 0xFF) << 24);
    }
}
