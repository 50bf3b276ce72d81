// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves: the 1.x name
// over the served 2.x kernel (io.github.scwang90, com.scwang.smart.refresh.layout), which does the pulling,
// refreshing and loading. The 1.x listeners and creators extend the 2.x ones, so the inherited 2.x setters
// (setOnRefreshListener, setOnLoadMoreListener, setDefaultRefreshHeaderCreator, ...) take them as they are.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
