/*
 * Builds the message tab header from an inflated layout: three tappable entries with count badges,
 * plus an advertising carousel. initView attaches click listeners that report fixed indexes to
 * messageHeadViewCallback. The set*Count methods show or hide each badge. refreshData loads
 * advertising slot 4 and hands the result to one shared CarouselViewManager that drives the pager.
 */
package com.landelia.android.activity.mainFragment.view.messageView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.landelia.android.utils.AdvertisingUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.utils.UriSchemeManager
import com.landelia.android.view.CarouselViewManager
import com.tmall.ultraviewpager.UltraViewPager

import wellalia.City

class MessageHeadView(val context: Context) {

    private val layoutInflater = LayoutInflater.from(context)
    /**
     * Because it is inflated with a null parent, the root's layout_ attributes are not applied,
     * and the container that adds view sets its size.
     */
    val view: View = layoutInflater.inflate(R.layout.view_message_head_view, null)

    // 评论默认位置
    private val revertButton: LinearLayout = view.findViewById(R.id.revertButton)
    // 赞默认位置
    private val praiseButton: LinearLayout = view.findViewById(R.id.praiseButton)
    // 粉丝默认位置
    private val fansButton: LinearLayout = view.findViewById(R.id.fansBt)

    private val revertCountText: TextView = view.findViewById(R.id.revertCountText)
    private val praiseCountText: TextView = view.findViewById(R.id.praiseCountText)
    private val fansCountText: TextView = view.findViewById(R.id.fansCountText)

    private val ultraViewPager: UltraViewPager = view.findViewById(R.id.ultra_viewpager)
    /**
     * A single manager is kept for the life of this header and reused on every refresh.
     */
    private val carouselViewManager: CarouselViewManager = CarouselViewManager()

    /**
     * While this is null, taps are still consumed but nothing is reported.
     */
    var messageHeadViewCallback: MessageHeadViewCallback? = null


    // interface
    interface MessageHeadViewCallback {
        // index : 1 评论 2 赞 3 粉丝
        fun onHeadClickCallback(index: Int)

    }

    fun initView() {
        // Call this once after construction; until then the three buttons have no listeners.
        initClick()
    }

    /**
     * A positive count is shown, so 5 displays "5". Zero or a negative count makes the badge
     * INVISIBLE, which keeps its space so the row does not shift. The old text stays set but
     * hidden.
     */
    fun setRevertCount(count: Int) {
        if (count > 0) {
            revertCountText.visibility = View.VISIBLE
            revertCountText.text = count.toString()
        } else {
            revertCountText.visibility = View.INVISIBLE
        }
    }

    /**
     * Uses the same show-or-hide rule as setRevertCount.
     */
    fun setPraiseCount(count: Int) {
        if (count > 0) {
            praiseCountText.visibility = View.VISIBLE
            praiseCountText.text = count.toString()
        } else {
            praiseCountText.visibility = View.INVISIBLE
        }
    }

    /**
     * Uses the same show-or-hide rule as setRevertCount.
     */
    fun setFansCount(count: Int) {
        if (count > 0) {
            fansCountText.visibility = View.VISIBLE
            fansCountText.text = count.toString()
        } else {
            fansCountText.visibility = View.INVISIBLE
        }
    }

    // 刷新广告位
    fun refreshData() {
        AdvertisingUtils.getData(4, object : AdvertisingUtils.AdvertisingUtilsCallback {
            override fun onGetConfig(list: ArrayList<City.QueryAdTask>) {
                // The click callback is replaced on every result. A tap opens the item's link and
                // then reports the click by its adId.
                carouselViewManager.setCarouselViewManager1Callback(object :
                    CarouselViewManager.CarouselViewManager1Callback {
                    override fun onItemClick(index: Int, model: APPConfigurationModel.Data) {
                        UriSchemeManager.checkUrl(context, model.link)
                        AdvertisingUtils.clickAd(model.adId)
                    }

                })
                // The fetched ad list is placed into ultraViewPager through the shared manager.
                carouselViewManager.setCarouselTopData(context, ultraViewPager, list, true)
            }
        });
    }

    /**
     * Each button reports a fixed index that matches the interface comment: 1 for comments, 2 for
     * likes, 3 for fans.
     */
    fun initClick() {
        // 评论
        revertButton.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                messageHeadViewCallback?.onHeadClickCallback(1)
            }
        })
        // 赞
        praiseButton.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                messageHeadViewCallback?.onHeadClickCallback(2)
            }
        })
        // 粉丝
        fansButton.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                messageHeadViewCallback?.onHeadClickCallback(3)
            }
        })
    }
}
