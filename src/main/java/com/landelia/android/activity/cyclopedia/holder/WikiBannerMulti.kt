/*
 * Shows a pager of BannerItems where each page is either a centre-cropped image or a video cover
 * with a play button, all sharing one CJBasePlayer passed in from outside. Tapping play moves the
 * player's render view into that page, adds a PlayerController beside it, stops the player and
 * hands it the page's url. Selecting another page or destroying a page detaches the render view
 * and stops the player, so it sits in at most one page at a time. A text counter shows the current
 * page as "n / total".
 */
package com.landelia.android.activity.cyclopedia.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.request.RequestOptions
import com.landelia.android.R
import com.landelia.android.activity.preview.PreviewMainActivity
import com.landelia.android.player.CJBasePlayer
import com.landelia.android.player.test.PlayerController
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.view.recyclerview.holder.LinearHolder
import com.tmall.ultraviewpager.UltraViewPager

class WikiBannerMulti(context: FragmentActivity, val mPlayer: CJBasePlayer) : LinearHolder(LayoutInflater.from(context).inflate(R.layout.item_wiki_detail_banner_multi, null)) {

    private var mAdapter: PagerAdapter? = null
    private var mItem: BannerMulti? = null
    /**
     * Kept as a FragmentActivity so both it and its lifecycle can be passed to
     * PlayerController.vertical.
     */
    var context: FragmentActivity

    init {
        this.context = context
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        item as BannerMulti
        // Built again whenever a different item is bound. The page count and page contents come
        // from the list of the bound item.
        if (mAdapter == null || mItem !== item) {
            mItem = item
            mAdapter = object : PagerAdapter() {
                override fun getCount(): Int {
                    return item.list.size
                }

                override fun isViewFromObject(view: View, obj: Any): Boolean {
                    // instantiateItem returns the wrapping FrameLayout, so that same object is
                    // what gets matched here and removed in destroyItem.
                    return view == obj
                }

                override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                    // removeAllViews clears every child of the render view's parent, including the
                    // controller view added beside it on play.
                    if (mPlayer.render()?.parent != null) {
                        (mPlayer.render()?.parent as ViewGroup).removeAllViews()
                    }
                    mPlayer.stop()
                    container.removeView(obj as View)
                }

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val itemC = item.list[position]
                    // Every page is wrapped in a fresh FrameLayout, which is what the container
                    // holds and what is returned as the page key.
                    val layout = FrameLayout(container.context)
                    val view = if (itemC.video) {
                        LayoutInflater.from(container.context).inflate(R.layout.item_wiki_detail_banner_video_item, container, false).apply {
                            // This local shadows the outer wrapper and refers to fl_container
                            // inside the video page, where the player is placed.
                            val layout = findViewById<FrameLayout>(R.id.fl_container)
                            GlideLoadUtils.loadImage(itemC.cover, findViewById(R.id.iv_cover), RequestOptions().error(R.mipmap.video_p_m_s).centerCrop())
                            findViewById<ImageView>(R.id.iv_play_icon).setOnClickListener {
                                // A View can have only one parent, so the render view must be
                                // detached first, or addView would throw IllegalStateException.
                                if (mPlayer.render()?.parent != null) {
                                    (mPlayer.render()?.parent as ViewGroup).removeAllViews()
                                }
                                layout.addView(mPlayer.render() as View)
                                layout.addView(PlayerController
                                    .vertical(
                                        this@WikiBannerMulti.context,
                                        this@WikiBannerMulti.context.lifecycle,
                                        mPlayer
                                    ) {
                                        // This trailing lambda is given to
                                        // PlayerController.vertical and opens this item's url in
                                        // PreviewMainActivity.
                                        PreviewMainActivity.StartForOneVideo(holder.itemView.context, itemC.url)
                                    }.root)
                                // The player is stopped before it receives this page's url, so
                                // nothing from the previous source carries over.
                                mPlayer.stop()
                                mPlayer.resource(itemC.url)
                            }
                        }
                    } else {
                        LayoutInflater.from(container.context).inflate(R.layout.item_wiki_detail_banner_img_item, container, false).apply {
                            GlideLoadUtils.loadImage(itemC.url, findViewById(R.id.iv_img), RequestOptions().centerCrop())
                        }
                    }
                    layout.addView(view)
                    container.addView(layout)
                    return layout
                }

            }
        }
        // The adapter is reassigned and refresh is called on every bind, even when the cached
        // adapter is reused.
        holder.itemView.findViewById<UltraViewPager>(R.id.uvp_banner).adapter = mAdapter
        holder.itemView.findViewById<UltraViewPager>(R.id.uvp_banner)?.refresh()
        // The counter is 1-based; this sets the first page's value before any page change fires.
        holder.itemView.findViewById<TextView>(R.id.tv_vp_position).text = "1 / ${item.list.size}"
        holder.itemView.findViewById<UltraViewPager>(R.id.uvp_banner)?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // position is 0-based, so position 2 in a five-item list shows "3 / 5".
                holder.itemView.findViewById<TextView>(R.id.tv_vp_position).text = "${position + 1} / ${item.list.size}"
                // The player is detached and stopped on every page change, so it never stays
                // attached to a page that was left.
                if (mPlayer.render()?.parent != null) {
                    (mPlayer.render()?.parent as ViewGroup).removeAllViews()
                }
                mPlayer.stop()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
    }

    companion object {
        fun getHolder(context: FragmentActivity, player: CJBasePlayer): WikiBannerMulti {
            return WikiBannerMulti(context, player)
        }
    }

    class BannerMulti(val list: List<BannerItem>)
    /**
     * video selects the page layout. For video pages url is the playback source and cover is the
     * thumbnail; for image pages only url is loaded.
     */
    class BannerItem(var title: String = "", var url: String = "", var video: Boolean, var cover: String = "")
}
