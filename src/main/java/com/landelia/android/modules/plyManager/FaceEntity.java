/*
 * Holds the GL-ready corner positions and per-corner colours of one marked area.
 */
package com.landelia.android.modules.plyManager;

import java.nio.FloatBuffer;

/**
 * 一块标注区域：4个顶点按三角带顺序，faceColorBuffer 每点 r,g,b,a
 */
public class FaceEntity {
    public FloatBuffer faceVertexBuffer;
    public FloatBuffer faceColorBuffer;
}
