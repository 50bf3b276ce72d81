package com.landelia.android.modules.plyManager;

import android.opengl.Matrix;

import java.util.ArrayList;

/**
 * 可绘制的模型。init and draw run on the GL thread.
 * modelMatrix centres and scales the model for the local view (isUseModelMatrix true);
 * myModelMatrix is the one a remote viewer sends, used on the raw coordinates.
 */
public abstract class Model {

    protected int glProgram1 = -1;

    protected final float[] modelMatrix = new float[16];
    protected final float[] myModelMatrix = new float[16];
    protected final float[] mvMatrix = new float[16];
    protected final float[] mvpMatrix = new float[16];

    protected float minX = Float.MAX_VALUE;
    protected float minY = Float.MAX_VALUE;
    protected float minZ = Float.MAX_VALUE;
    protected float maxX = -Float.MAX_VALUE;
    protected float maxY = -Float.MAX_VALUE;
    protected float maxZ = -Float.MAX_VALUE;
    protected float centerMassX;
    protected float centerMassY;
    protected float centerMassZ;

    /**
     * Height of the model's lowest point below its centre, in scaled units.
     */
    protected float floorOffset;

    public Model() {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(myModelMatrix, 0);
    }

    /**
     * Builds the GL objects, with the model scaled to fit in a cube of side boundSize.
     */
    public abstract void init(float boundSize);

    public abstract void draw(float[] viewMatrix, float[] projectionMatrix, Light light, boolean isUseModelMatrix);

    public void initModelMatrix(float boundSize) {
        initModelMatrix(boundSize, 0.0f, 0.0f, 0.0f);
    }

    /**
     * Rotates (degrees, x then y then z) and scales the model about its centre of mass so its
     * largest extent becomes boundSize.
     */
    public void initModelMatrix(float boundSize, float rotateX, float rotateY, float rotateZ) {
        float scale = getBoundScale(boundSize);
        if (scale == 0.0f) {
            scale = 1.0f;
        }
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.rotateM(modelMatrix, 0, rotateX, 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(modelMatrix, 0, rotateY, 0.0f, 1.0f, 0.0f);
        Matrix.rotateM(modelMatrix, 0, rotateZ, 0.0f, 0.0f, 1.0f);
        Matrix.scaleM(modelMatrix, 0, 1.0f / scale, 1.0f / scale, 1.0f / scale);
        Matrix.translateM(modelMatrix, 0, -centerMassX, -centerMassY, -centerMassZ);
    }

    /**
     * The model's largest extent divided by boundSize, or 0 for an empty model: dividing
     * coordinates by it makes the model boundSize across.
     */
    public float getBoundScale(float boundSize) {
        if (maxX < minX) {
            return 0.0f;
        }
        float extent = Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ));
        return extent / boundSize;
    }

    protected void adjustMaxMin(float x, float y, float z) {
        if (x > maxX) maxX = x;
        if (y > maxY) maxY = y;
        if (z > maxZ) maxZ = z;
        if (x < minX) minX = x;
        if (y < minY) minY = y;
        if (z < minZ) minZ = z;
    }

    public void setMyModelMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, myModelMatrix, 0, 16);
    }

    /**
     * Replaces all vertex positions (x,y,z per vertex).
     */
    public void putVertexBuffer(float[] vertexBuffer) {
    }

    /**
     * Moves the listed vertices.
     */
    public void shapeChangeData(ArrayList<ShapeDataEntity> shapeDataEntityArrayList) {
    }

    public void setLineEntityArrayList(ArrayList<LineEntity> lineEntityArrayList) {
    }

    public void setFaceEntityArrayList(ArrayList<FaceEntity> faceEntityArrayList) {
    }
}
