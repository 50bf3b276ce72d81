/*
 * Abstract ViewHolder base letting one holder class serve several view types; subclasses bind a
 * nullable item and report each position's type.
 */
package com.landelia.android.view.recyclerview.holder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * 单个抽象ViewHolder支持多个ViewType
 *
 * @see [getViewType] 需要重写该方法返回对应的 Type
 */
abstract class LinearHolder2(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun onBindViewHolder(holder: RecyclerView.ViewHolder?, item: Any?)

    abstract fun getViewType(position: Int): Int

}
