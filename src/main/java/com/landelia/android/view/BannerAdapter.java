/*
 * Feeds a ViewPager with banner pages, one per configuration entry. instantiateItem inflates a
 * page with the layout chosen by isMargin, loads the entry's image through Glide from the file
 * server base and wires a tap to the optional callback. destroyItem removes the page, and
 * isViewFromObject matches pages by identity.
 */
package com.landelia.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.landelia.android.R;
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel;
import com.landelia.android.baseHttp.http.HttpMethodManger;
import com.landelia.android.utils.GlideLoadUtils;

import java.util.List;

public class BannerAdapter extends PagerAdapter {

    private Context mContext;
    private List<APPConfigurationModel.Data> bannerDtos;
    /**
     * This is read on every instantiateItem call, so changing it affects only pages created
     * afterwards, not pages already in the pager.
     */
    public boolean isMargin = true;

    private ViewClickCallback viewClickCallback;

    public BannerAdapter(Context mContext, List<APPConfigurationModel.Data> bannerDtos) {
        super();
        this.mContext = mContext;
        this.bannerDtos = bannerDtos;
    }

    public BannerAdapter(List<APPConfigurationModel.Data> bannerDtos) {
        super();
        this.bannerDtos = bannerDtos;
    }

    public void setViewClickCallback(ViewClickCallback viewClickCallback) {
        this.viewClickCallback = viewClickCallback;
    }

    @Override
    public int getCount() {
        // An empty list gives no pages. The list is held by reference, so after changing it the
        // caller must call notifyDataSetChanged.
        return bannerDtos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final APPConfigurationModel.Data model = bannerDtos.get(position);
        View view;
        if (isMargin) {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_banner_item, null);
        } else {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_banner_item_no_margin, null);
        }
        ImageView imageview = view.findViewById(R.id.pager_imageview);

        // position and model are captured for this page, so a tap reports the entry the page was
        // built for. With no callback set, taps are ignored.
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewClickCallback != null) {
                    viewClickCallback.onViewClickCallback(position, model);
                }
            }
        });

        // For a base of "base" and an imgUrl of "b.png", Glide is asked for "base/b.png".
        GlideLoadUtils.loadImage(HttpMethodManger.Companion.getFileUrl() + "/" + model.getImgUrl(), imageview);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the object returned by instantiateItem, the inflated root, to be a
        // LinearLayout.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface ViewClickCallback {
        void onViewClickCallback(int position, APPConfigurationModel.Data data);
    }
}
