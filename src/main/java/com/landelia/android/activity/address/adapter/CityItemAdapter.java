/*
 * Keeps its own copy of a list of City.CityList models and shows each one as a row whose text is
 * the city name. setData replaces the whole list and redraws every row. A tap passes that row's
 * model to the callback set through setCityItemAdapterCallback, and does nothing if no callback is
 * set. No row is marked as selected here.
 */
package com.landelia.android.activity.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.landelia.android.R;

import java.util.ArrayList;
import java.util.List;

import wellalia.City;

/**
 * Right side of the city picker: the cities of the chosen province. A tap hands the city's model
 * to the callback.
 */
public class CityItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater layoutInflater;
    /**
     * setData clears this list and copies the caller's items into it, so later changes to the
     * caller's list do not reach the adapter until setData runs again.
     */
    private final List<City.CityList> list = new ArrayList<>();
    private CityItemAdapterCallback cityItemAdapterCallback;

    public interface CityItemAdapterCallback {
        void onClickCallback(City.CityList model);
    }

    public CityItemAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void setCityItemAdapterCallback(CityItemAdapterCallback callback) {
        cityItemAdapterCallback = callback;
    }

    /**
     * An empty list leaves the picker with no rows.
     */
    public void setData(List<City.CityList> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(layoutInflater.inflate(R.layout.item_city_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        final City.CityList model = list.get(position);
        viewHolder.nameText.setText(model.getCityName());
        // The listener captures the model from this bind. The callback field is read at click
        // time, so a callback set after binding still receives taps.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cityItemAdapterCallback != null) {
                    cityItemAdapterCallback.onClickCallback(model);
                }
            }
        });
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;

        /**
         * nameText must exist in item_city_item, the layout that onCreateViewHolder inflates.
         */
        MyViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.nameText);
        }
    }
}
