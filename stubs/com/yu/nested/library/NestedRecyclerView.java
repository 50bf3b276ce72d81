// Stand-in for NestedRecyclerView (com.yu.nested.library), which no registry serves: a RecyclerView (which
// already scrolls nested) with the OnActionListener type the app's fragments implement; nothing calls into it.
package com.yu.nested.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class NestedRecyclerView extends RecyclerView {

    public interface OnActionListener {
    }

    public NestedRecyclerView(@NonNull Context context) {
        super(context);
    }

    public NestedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
