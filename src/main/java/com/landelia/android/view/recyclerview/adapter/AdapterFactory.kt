/*
 * Builds RecyclerView adapters from a binder. The item count comes from the list, the layout id
 * returned by binder.layout is the view type, and that layout is inflated when a holder is
 * created. All three factory methods share BinderAdapter and differ only in item width. The grid
 * variant installs a span lookup driven by binder.spanSize when attached to a GridLayoutManager.
 * The staggered variant sets full span per item from binder.spanFull at bind time.
 * GridLayoutBinder and StaggeredLayoutBinder reach BinderAdapter as LinearLayoutBinder.
 */
package com.landelia.android.view.recyclerview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * 由 binder 生成 adapter：条目数取自 list，binder.layout 返回的布局 id 即 ViewType，
 * 创建时直接加载该布局，绑定时交给 binder.onBindViewHolder
 */
class AdapterFactory {
    companion object {

        fun adapterLinear(
            context: Context?,
            list: List<*>,
            binder: LinearLayoutBinder
        ): RecyclerView.Adapter<RecyclerView.ViewHolder> {
            return BinderAdapter(context, list, binder)
        }

        /**
         * 网格：每个条目占 binder.spanSize 列
         */
        fun adapterGrid(
            context: Context?,
            list: List<*>,
            binder: GridLayoutBinder
        ): RecyclerView.Adapter<RecyclerView.ViewHolder> {
            return object : BinderAdapter(context, list, binder) {
                override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
                    super.onAttachedToRecyclerView(recyclerView)
                    val manager = recyclerView.layoutManager
                    // Reads the layout manager present when the adapter is set, so the
                    // GridLayoutManager must be set first; with any other manager no lookup is
                    // installed.
                    if (manager is GridLayoutManager) {
                        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                            override fun getSpanSize(position: Int): Int = binder.spanSize(position)
                        }
                    }
                }
            }
        }

        /**
         * 瀑布流：binder.spanFull 为 true 的条目占满一行
         */
        fun adapterStaggered(
            context: Context?,
            list: List<*>,
            binder: StaggeredLayoutBinder
        ): RecyclerView.Adapter<RecyclerView.ViewHolder> {
            return object : BinderAdapter(context, list, binder) {
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val params = holder.itemView.layoutParams
                    // The flag is set on every bind, because a recycled holder may have shown a
                    // full-width item before; views without staggered params are left alone.
                    if (params is StaggeredGridLayoutManager.LayoutParams) {
                        params.isFullSpan = binder.spanFull(position)
                    }
                    super.onBindViewHolder(holder, position)
                }
            }
        }
    }

    private open class BinderAdapter(
        context: Context?,
        private val list: List<*>,
        private val binder: LinearLayoutBinder
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Created once from the given context; when the context is null, the parent's context is
         * used at creation time instead.
         */
        private val inflater: LayoutInflater? = context?.let { LayoutInflater.from(it) }

        /**
         * With the layout id as view type, holders are pooled and reused per layout.
         */
        override fun getItemViewType(position: Int): Int = binder.layout(position)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // With attachToRoot false the parent's layout params are applied but the view is not
            // added; RecyclerView adds it itself.
            val view = (inflater ?: LayoutInflater.from(parent.context)).inflate(viewType, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The binder receives the view type, that is the layout id, together with the holder
            // and its view; the adapter position is not passed in.
            binder.onBindViewHolder(holder.itemViewType, holder, holder.itemView)
        }

        /**
         * The size is read on each call, so changes to the list show up after a notify call.
         */
        override fun getItemCount(): Int = list.size
    }
}
