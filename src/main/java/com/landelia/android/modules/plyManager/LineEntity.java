package com.landelia.android.modules.plyManager;

import android.graphics.Bitmap;

import java.nio.FloatBuffer;

/**
 * 一条测量线及其文字标签，坐标为模型坐标
 * lineBuffer: x,y,z per point; lineColorBuffer: r,g,b,a per point; type 0 open, 1 closed.
 * The label is a quad from (fontX, fontY - fontHeight) to (fontX + fontWidth, fontY), its four
 * corners at depths fontZ1..fontZ4, textured with bitmap through fontTextureBuffer.
 */
public class LineEntity {
    public FloatBuffer lineBuffer;
    public FloatBuffer lineColorBuffer;
    public int type;
    public int linePointCount;

    public Bitmap bitmap;
    public float fontX;
    public float fontY;
    public float fontZ1;
    public float fontZ2;
    public float fontZ3;
    public float fontZ4;
    public float fontWidth;
    public float fontHeight;
    public FloatBuffer fontVertexBuffer;
    public FloatBuffer fontTextureBuffer;
    /**
     * GL texture of bitmap, 0 until uploaded.
     */
    public int textureId;
}
