/*
 * Inflates a single wiki summary card, fills its eight text fields from a kind and a wiki item,
 * and makes the whole card open the wiki detail screen for that item's id. init() must run before
 * setData(). The text fields stay null until initView() finds them, and until then the null-safe
 * assignments skip silently.
 */
package com.landelia.android.activity.store.view.sotreSecondLevel

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.landelia.android.R
import com.landelia.android.activity.cyclopedia.WikiDetailActivity
import com.landelia.android.utils.CommonUtils
import wellalia.Itemkind

class StoreSecondLevelClassifyContentView2 {
    val layoutInflater: LayoutInflater
    val view: View
    var nameText: TextView? = null
    var countText: TextView? = null
    var text1: TextView? = null
    var text2: TextView? = null
    var text3: TextView? = null
    var text4: TextView? = null
    var text5: TextView? = null
    var text6: TextView? = null

    val context: Context
    constructor(context: Context) {
        this.context = context
        layoutInflater = LayoutInflater.from(context)
        // Inflated with a null parent and not attached, so the caller adds view to a layout.
        @SuppressLint("InflateParams")
        view = layoutInflater.inflate(
            R.layout.layout_store_second_level_classify_content_view_2,
            null,
            false
        )
    }

    /**
     * 初始化
     */
    fun init() {
        initView()
        initData()
        initClick()
    }

    private fun initView() {
        nameText = view.findViewById(R.id.nameText)
        countText = view.findViewById(R.id.countText)
        text1 = view.findViewById(R.id.text1)
        text2 = view.findViewById(R.id.text2)
        text3 = view.findViewById(R.id.text3)
        text4 = view.findViewById(R.id.text4)
        text5 = view.findViewById(R.id.text5)
        text6 = view.findViewById(R.id.text6)
    }

    private fun initClick() {

    }

    private fun initData() {

    }

    fun setData(kindModel: Itemkind.NewItemKind, model: Itemkind.ShortWikiItemInfo) {
        nameText?.text = kindModel?.kindName
        // CommonUtils.getCountStyle1 formats the sell count before the suffix is appended.
        countText?.text = CommonUtils.getCountStyle1(model.sellCount) + "人体验过"
        text1?.text = model.strongPoint
        text2?.text = model.users
        // minPrice is turned into text with toString() before the suffix, with no number
        // formatting.
        text3?.text = model.minPrice.toString() + "元起"
        text4?.text = model.treatMode
        text5?.text = model.treatPeriod
        text6?.text = model.continuativeTime
        // Each call replaces the previous listener, so the card opens the most recently set item.
        view.setOnClickListener {
            WikiDetailActivity.StartForCP(context,model.id.toString())
        }
    }
}
