/*
 * Vertical linear layout manager with an empty detach hook, so the base class's handling when the
 * RecyclerView leaves the window is skipped.
 */
package com.landelia.android.view.recyclerview.stickyrv.config

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 从窗口分离时不移除子条目的LinearLayoutManager
 */
class PersistentLayoutManager constructor(context: Context) : LinearLayoutManager(context) {
    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) = Unit
}
