/*
 * Holds the scene light's position, storing the given array itself without copying it.
 */
package com.landelia.android.modules.plyManager;

/**
 * 场景光源，position 为 x,y,z,w
 */
public class Light {
    public final float[] position;

    public Light(float[] position) {
        this.position = position;
    }
}
