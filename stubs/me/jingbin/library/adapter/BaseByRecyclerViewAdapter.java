// Stand-in for ByRecyclerView's BaseByRecyclerViewAdapter (me.jingbin.library.adapter), which no registry serves:
// the adapter base for BaseByViewHolder rows. Inside a ByRecyclerView its positions are its own (the header and
// footer rows are counted apart), so it notifies them as they are.
package me.jingbin.library.adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseByRecyclerViewAdapter<T, K extends BaseByViewHolder<T>> extends RecyclerView.Adapter<K> {

    public void refreshNotifyItemChanged(int position) {
        notifyItemChanged(position);
    }
}
