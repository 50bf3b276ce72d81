/*
 * Declares two per-position callbacks: a layout value, which the doc says doubles as the view
 * type, and a bind step that receives only that layout, the holder and its view.
 */
package com.landelia.android.view.recyclerview.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

interface LinearLayoutBinder {

    /**
     * 每个布局的layout
     * 不同的layout代表的ViewType不同
     * 因此，每个layout只能被绑定到ViewHolder一次
     * 复用的布局请包裹其他View后，返回不同的layout
     * 最终在[onBindViewHolder]中，仅可获取到layout
     */
    fun layout(position: Int): Int

    /**
     * 绑定数据到ViewHolder
     */
    fun onBindViewHolder(layout: Int, holder: RecyclerView.ViewHolder, view: View)

}
