// Stand-in for SmartRefreshLayout 1.x's DefaultRefreshFooterCreator (com.scwang.smartrefresh.layout.api), which
// no registry serves: a 2.x creator whose 2.x call is handed to the 1.x method with the 1.x layout.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

import androidx.annotation.NonNull;

public interface DefaultRefreshFooterCreator
        extends com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator {

    @NonNull
    RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout);

    @NonNull
    @Override
    default com.scwang.smart.refresh.layout.api.RefreshFooter createRefreshFooter(
            @NonNull Context context, @NonNull com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
        // The layout is the 1.x SmartRefreshLayout, which passes itself.
        return createRefreshFooter(context, (RefreshLayout) layout);
    }
}
