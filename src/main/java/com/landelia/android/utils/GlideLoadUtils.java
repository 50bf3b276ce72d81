/*
 * All the overloads lead to one method. It skips the load for a null view or for a view whose
 * Activity is finishing or destroyed. Otherwise Glide.with(imageView) ties the request to that
 * view's lifecycle.
 */
package com.landelia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide 加载图片，页面已销毁时不再加载
 */
public class GlideLoadUtils {

    public static void loadImage(String url, ImageView imageView) {
        loadImage(url, imageView, new RequestOptions());
    }

    /**
     * placeholder 同时用作加载失败时的图片
     */
    public static void loadImage(String url, ImageView imageView, int placeholder) {
        loadImage(url, imageView, new RequestOptions().placeholder(placeholder).error(placeholder));
    }

    public static void loadImage(String url, ImageView imageView, RequestOptions options) {
        // Glide refuses to start a load for a destroyed Activity, so the load is dropped here
        // instead.
        if (imageView == null || !isAlive(imageView.getContext())) {
            return;
        }
        Glide.with(imageView).load(url).apply(options).into(imageView);
    }

    private static boolean isAlive(Context context) {
        // Any context that is not itself an Activity, including a wrapper around one, counts as
        // alive.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
