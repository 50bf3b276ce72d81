package com.landelia.android.view.recyclerview.holder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * 一个简单的 ViewHolder 封装，实现类需实现 [onBindViewHolder] 完成数据绑定
 */
abstract class LinearHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Binds the item to this holder's views.
     */
    abstract fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any)
}
