/*
 * A LinearHolder that binds a BannerImage. Its title goes to a text view, each BannerItem becomes
 * a page of an UltraViewPager, and a counter shows the current page out of the total. The
 * PagerAdapter survives between binds and is rebuilt only when a different BannerImage instance is
 * bound. Each page loads its url through GlideLoadUtils with center crop, and its click handler
 * passes the page index and every item's url to PreviewMainActivity.
 */
package com.landelia.android.activity.cyclopedia.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.request.RequestOptions
import com.landelia.android.R
import com.landelia.android.activity.preview.PreviewMainActivity
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.view.recyclerview.holder.LinearHolder
import com.tmall.ultraviewpager.UltraViewPager

/**
 * A titled pager of images (for example 效果展示). Tapping an image opens the preview on it, with
 * all images of the item to page through.
 */
class WikiBannerImage(context: Context) : LinearHolder(LayoutInflater.from(context).inflate(R.layout.item_wiki_detail_banner_image, null)) {

    private var mAdapter: PagerAdapter? = null
    /**
     * Compared by identity, so an equal but distinct BannerImage still gets a new adapter whose
     * pages read from it.
     */
    private var mBoundItem: BannerImage? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // An item that is not a BannerImage throws ClassCastException here. After the cast, item
        // is smart-cast for the rest of the method.
        item as BannerImage
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.title
        // Built per bound item: the pages come from the item currently bound to this holder.
        if (mAdapter == null || mBoundItem !== item) {
            mBoundItem = item
            mAdapter = object : PagerAdapter() {
                override fun getCount(): Int {
                    return item.list.size
                }

                override fun isViewFromObject(view: View, obj: Any): Boolean {
                    // Each page's key object is its own view, returned from instantiateItem, so
                    // plain equality identifies it.
                    return view == obj
                }

                override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                    // Removes the view that instantiateItem added, when the pager drops that page.
                    container.removeView(obj as View)
                }

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val view = LayoutInflater.from(container.context).inflate(R.layout.item_wiki_detail_banner_img_item, container, false)
                    GlideLoadUtils.loadImage(item.list[position].url, view.findViewById(R.id.iv_img), RequestOptions().centerCrop())
                    view.setOnClickListener {
                        // The url list is built at click time from the item this adapter captured,
                        // and position is this page's index, so tapping the second page opens the
                        // preview at index 1.
                        PreviewMainActivity.StartForAllImage(container.context, position, item.list.map { it.url })
                    }
                    container.addView(view)
                    return view
                }
            }
        }
        holder.itemView.findViewById<UltraViewPager>(R.id.uvp_banner).adapter = mAdapter
        // refresh runs after every assignment, including when the same adapter is set again on a
        // rebind.
        holder.itemView.findViewById<UltraViewPager>(R.id.uvp_banner)?.refresh()
        // 1-based counter, reset on every bind: three images show "1 / 3".
        holder.itemView.findViewById<TextView>(R.id.tv_vp_position).text = "1 / ${item.list.size}"
        // Each bind sets a new listener that captures this bind's holder and item, so the total in
        // the counter always uses the current list size.
        holder.itemView.findViewById<UltraViewPager>(R.id.uvp_banner)?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                holder.itemView.findViewById<TextView>(R.id.tv_vp_position).text = "${position + 1} / ${item.list.size}"
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    companion object {
        fun getHolder(context: Context): WikiBannerImage {
            return WikiBannerImage(context)
        }
    }

    /**
     * list supplies both the page count and the urls for the preview; title is shown above the
     * pager.
     */
    class BannerImage(val title: String = "", val list: List<BannerItem>)

    /**
     * url is the full address of the image.
     */
    class BannerItem(var title: String = "", var url: String = "")
}
