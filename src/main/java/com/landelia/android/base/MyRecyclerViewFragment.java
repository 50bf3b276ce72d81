/*
 * An abstract fragment base that adds root-view and RecyclerView fields, leaving subclasses to
 * implement NestedRecyclerView's OnActionListener.
 */
package com.landelia.android.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.yu.nested.library.NestedRecyclerView;

public abstract class MyRecyclerViewFragment extends BaseFragment implements NestedRecyclerView.OnActionListener {
    protected View mRootView;
    public RecyclerView mRecyclerView;
}
