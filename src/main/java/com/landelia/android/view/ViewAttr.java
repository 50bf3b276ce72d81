/*
 * Holds a view's position (x, y) and size (width, height) as four ints that can be written into a
 * Parcel. writeToParcel and the Parcel constructor must use the same order, x, y, width and
 * height, because Parcel values are read back by position.
 */
package com.landelia.android.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * View 在窗口中的位置和大小，用于页面间的过渡动画
 */
public class ViewAttr implements Parcelable {

    private int x;
    private int y;
    private int width;
    private int height;

    /**
     * All four values stay 0 until the setters fill them.
     */
    public ViewAttr() {
    }

    /**
     * Reads the four ints in the order writeToParcel wrote them; changing the order on only one
     * side mixes up the fields.
     */
    protected ViewAttr(Parcel in) {
        x = in.readInt();
        y = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field to rebuild ViewAttr objects and arrays from a
     * Parcel.
     */
    public static final Creator<ViewAttr> CREATOR = new Creator<ViewAttr>() {
        @Override
        public ViewAttr createFromParcel(Parcel in) {
            return new ViewAttr(in);
        }

        @Override
        public ViewAttr[] newArray(int size) {
            return new ViewAttr[size];
        }
    };

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
