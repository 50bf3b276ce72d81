// Stand-in for NestedLinearLayoutManager (com.yu.nested.library.manager), which no registry serves: a vertical
// LinearLayoutManager for lists inside a nested scroller.
package com.yu.nested.library.manager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class NestedLinearLayoutManager extends LinearLayoutManager {

    public NestedLinearLayoutManager(Context context) {
        super(context);
    }
}
