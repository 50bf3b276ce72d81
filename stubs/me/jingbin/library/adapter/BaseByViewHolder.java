// Stand-in for ByRecyclerView's BaseByViewHolder (me.jingbin.library.adapter), which no registry serves: a view
// holder that inflates its row layout into the parent and finds the row's views by id.
package me.jingbin.library.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseByViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseByViewHolder(@NonNull ViewGroup viewGroup, @LayoutRes int layoutId) {
        super(LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false));
    }

    public <V extends View> V getView(@IdRes int viewId) {
        return itemView.findViewById(viewId);
    }

    protected abstract void onBaseBindView(BaseByViewHolder<T> holder, T bean, int position);
}
