package com.landelia.android.modules.plyManager;

import java.util.ArrayList;

/**
 * WebSocket 上 MessagePack 消息：mh 消息名，ver 版本，s_id 群组，mt 0握手 1握手回复 2数据，cts 数据内容
 */
public class MessagePackModel {
    public String mh;
    public int ver;
    public int s_id;
    public int mt;
    public ArrayList<DeformDataMessagePackModel> cts;

    /**
     * f 0: pretreatment vertex data, f 1: deformation data; d is XZ-compressed.
     */
    public static class DeformDataMessagePackModel {
        public int f;
        public int id0;
        public int id1;
        public byte[] d;
    }
}
