/*
 * Shows a list of City.CityList models by name and keeps one selected row index. The selected row
 * is drawn with a white background and red1 text; the others are transparent with black2 text. A
 * tap stores the row's current adapter position as the selection, redraws every row, and then
 * passes the model to the callback. setData copies the new list and resets the selection to 0.
 */
package com.landelia.android.activity.address.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.landelia.android.R;

import java.util.ArrayList;
import java.util.List;

import wellalia.City;

/**
 * Left column of the city picker: one row per province. The tapped row is marked and its model goes
 * to the callback, which shows that province's cities. setData marks the first row again.
 */
public class ProvinceItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final LayoutInflater layoutInflater;
    private final List<City.CityList> list = new ArrayList<>();
    /**
     * Index into list of the highlighted row. It is 0 at the start and after each setData, so with
     * an empty list no row matches it.
     */
    private int selectPosition = 0;
    private ProvinceItemAdapterCallback provinceItemAdapterCallback;

    public interface ProvinceItemAdapterCallback {
        void onClickCallback(City.CityList model);
    }

    public ProvinceItemAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void setProvinceItemAdapterCallback(ProvinceItemAdapterCallback callback) {
        provinceItemAdapterCallback = callback;
    }

    public void setData(List<City.CityList> list) {
        this.list.clear();
        this.list.addAll(list);
        selectPosition = 0;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(layoutInflater.inflate(R.layout.item_province_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        final City.CityList model = list.get(position);
        viewHolder.nameText.setText(model.getCityName());
        // Both branches set both the background and the text colour because holders are reused. A
        // holder that showed the selected row and is rebound at another position must lose its
        // highlight.
        if (position == selectPosition) {
            viewHolder.nameText.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            viewHolder.nameText.setTextColor(ContextCompat.getColor(context, R.color.red1));
        } else {
            viewHolder.nameText.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.nameText.setTextColor(ContextCompat.getColor(context, R.color.black2));
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so it is
                // current even if rows moved since binding. A holder that is no longer bound gives
                // RecyclerView.NO_POSITION (-1), which matches no row.
                selectPosition = viewHolder.getBindingAdapterPosition();
                // Every row is redrawn, so the old selection loses its colours and the new one
                // gains them before the callback runs.
                notifyDataSetChanged();
                if (provinceItemAdapterCallback != null) {
                    provinceItemAdapterCallback.onClickCallback(model);
                }
            }
        });
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;

        MyViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.nameText);
        }
    }
}
