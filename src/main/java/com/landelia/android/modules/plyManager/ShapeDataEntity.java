/*
 * Plain mutable holder pairing an int vertex index with three float coordinates; each field has a
 * getter and a setter that accept any value without checks, and new instances start at zero.
 */
package com.landelia.android.modules.plyManager;

/**
 * 形变数据：顶点序号及其新坐标
 */
public class ShapeDataEntity {
    private int index;
    private float x;
    private float y;
    private float z;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }
}
