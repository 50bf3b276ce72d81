/*
 * Reads an image's EXIF orientation tag and turns it into a rotation in degrees.
 */
package com.landelia.android.utils;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtils {

    /**
     * 读取图片的旋转角度（0、90、180、270），读取失败时为 0
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are mapped. Mirrored or transposed orientations, and
            // a missing tag read as ORIENTATION_NORMAL, all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // A missing or unreadable file prints the error and leaves the degree at 0.
            e.printStackTrace();
        }
        return degree;
    }
}
