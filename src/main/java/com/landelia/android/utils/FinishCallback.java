/*
 * One-method callback invoked when asynchronous work completes.
 */
package com.landelia.android.utils;

/**
 * 异步处理完成的回调（CommonUtils.setHtml 加载完图片后调用）
 */
public interface FinishCallback {
    void finished();
}
