package com.landelia.android.modules.plyManager;

/**
 * 可增长的字节缓冲区：Buffer 的前 DataCount 个字节是已写入的数据
 */
public class DynamicBufferManager {
    public byte[] Buffer;
    public int DataCount;

    public DynamicBufferManager(int capacity) {
        Buffer = new byte[Math.max(capacity, 16)];
        DataCount = 0;
    }

    /**
     * Appends size bytes of data from offset, growing the buffer when it is full.
     */
    public void WriteBuffer(byte[] data, int offset, int size) {
        if (DataCount + size > Buffer.length) {
            int capacity = Buffer.length;
            while (capacity < DataCount + size) {
                capacity *= 2;
            }
            byte[] grown = new byte[capacity];
            System.arraycopy(Buffer, 0, grown, 0, DataCount);
            Buffer = grown;
        }
        System.arraycopy(data, offset, Buffer, DataCount, size);
        DataCount += size;
    }

    /**
     * Drops the data and releases the large array.
     */
    public void Clear() {
        Buffer = new byte[16];
        DataCount = 0;
    }
}
