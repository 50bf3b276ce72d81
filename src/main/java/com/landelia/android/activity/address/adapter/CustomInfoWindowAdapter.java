/*
 * Supplies AMap with a fully custom marker popup. getInfoWindow inflates layout_marker_view and
 * fills its two text views from the LocationModel stored as the marker's object. It also wires the
 * clickable row to an optional callback. getInfoContents returns null, so only the view built by
 * getInfoWindow is used. The callback field is read at click time, so a callback set after the
 * window is shown still applies, and with none set a click does nothing.
 */
package com.landelia.android.activity.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.landelia.android.R;
import com.landelia.android.activity.address.model.LocationModel;

/**
 * 自定义infoWindow窗口
 */
public class CustomInfoWindowAdapter implements AMap.InfoWindowAdapter {
    private Context context;
    private CustomInfoWindowAdapterCallback customInfoWindowAdapterCallback;
    public CustomInfoWindowAdapter(Context context){
        this.context = context;
    }

    public interface CustomInfoWindowAdapterCallback{
        public void onClickCallback();
    }

    public void setCustomInfoWindowAdapterCallback(CustomInfoWindowAdapterCallback callback){
        customInfoWindowAdapterCallback = callback;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A null parent means a fresh, unattached view is inflated each time AMap asks for the
        // window; nothing is cached or reused between markers.
        View infoWindow = LayoutInflater.from(context).inflate(R.layout.layout_marker_view,null);// 引入窗口配置文件
        setViewContent(marker, infoWindow);// 给布局上的textView赋值
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }


    /*
     * 获取布局上的控件赋值
     */
    private void setViewContent(Marker marker, View view) {
        // The cast expects every marker shown through this adapter to carry a LocationModel.
        // Another object type throws ClassCastException, and a null object fails at getName below.
        LocationModel model = (LocationModel) marker.getObject();
        LinearLayout linearLayout = view.findViewById(R.id.clickLayout);
        TextView detail = view.findViewById(R.id.nameDetailText);
        TextView name = view.findViewById(R.id.nameText);
        name.setText(model.getName());
        detail.setText(model.getNameDetail());
        // A new listener is attached on every inflation, so each window instance forwards its own
        // clicks.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback registered the click is silently ignored.
                if (customInfoWindowAdapterCallback != null){
                    customInfoWindowAdapterCallback.onClickCallback();
                }
            }
        });
    }

}
