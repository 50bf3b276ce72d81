/*
 * Supplies ViewPager pages from a list of image path strings, one page per string. Each page is
 * inflated from the margin or no-margin layout and shows the image found at the file server base
 * plus the path. A tap reports only the page's index to the optional callback. destroyItem
 * detaches the page, and isViewFromObject matches it by identity.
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
import com.landelia.android.baseHttp.http.HttpMethodManger;
import com.landelia.android.utils.GlideLoadUtils;

import java.util.List;

public class BannerAdapter2 extends PagerAdapter {

    private Context mContext;
    private List<String> bannerDtos;
    /**
     * This is checked as each page is created, so a change applies only to pages built later.
     */
    public boolean isMargin = true;

    private ViewClickCallback viewClickCallback;

    public BannerAdapter2(Context mContext, List<String> bannerDtos) {
        super();
        this.mContext = mContext;
        this.bannerDtos = bannerDtos;
    }

    public void setViewClickCallback(ViewClickCallback viewClickCallback) {
        this.viewClickCallback = viewClickCallback;
    }

    @Override
    public int getCount() {
        return bannerDtos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        String imgUrl = bannerDtos.get(position);
        View view;
        if (isMargin) {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_banner_item, null);
        } else {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_banner_item_no_margin, null);
        }
        ImageView imageview = view.findViewById(R.id.pager_imageview);

        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewClickCallback != null) {
                    // Only the index is passed, so the listener looks the path up in its own list.
                    // position is fixed when the page is built, so it names that page's entry.
                    viewClickCallback.onViewClickCallback(position);
                }
            }
        });

        // For example, the path "img/1.jpg" becomes "<base>/img/1.jpg".
        GlideLoadUtils.loadImage(HttpMethodManger.Companion.getFileUrl() + "/" + imgUrl, imageview);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Casting requires the inflated root returned by instantiateItem to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface ViewClickCallback {
        void onViewClickCallback(int position);
    }
}
