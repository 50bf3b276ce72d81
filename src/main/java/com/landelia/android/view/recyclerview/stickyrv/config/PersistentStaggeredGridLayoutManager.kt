/*
 * Vertical staggered grid with the given span count and an empty detach hook, so the base class's
 * handling when the RecyclerView leaves the window is skipped.
 */
package com.landelia.android.view.recyclerview.stickyrv.config

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * 从窗口分离时不移除子条目的StaggeredGridLayoutManager
 */
class PersistentStaggeredGridLayoutManager constructor(spanCount: Int) :
    StaggeredGridLayoutManager(spanCount, VERTICAL) {
    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) = Unit
}
