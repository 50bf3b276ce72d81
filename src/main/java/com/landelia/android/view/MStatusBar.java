/*
 * A View whose measured height is always the status bar height from QMUIStatusBarHelper.
 */
package com.landelia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

/**
 * 高度等于状态栏高度的占位 View，用于沉浸式页面顶部
 */
public class MStatusBar extends View {

    public MStatusBar(Context context) {
        super(context);
    }

    public MStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MStatusBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = QMUIStatusBarHelper.getStatusbarHeight(getContext());
        // The height spec is ignored, so an XML layout_height has no effect; the width follows its
        // spec through getDefaultSize, so match_parent fills the parent.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }
}
