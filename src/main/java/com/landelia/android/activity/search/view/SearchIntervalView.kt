/*
 * Wraps an inflated row that shows a shortened first title, a second title and a button that
 * notifies a callback. Properties are initialized in declaration order, so view is inflated before
 * the lookups below run.
 */
package com.landelia.android.activity.search.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.landelia.android.R

/*
 * 布局-搜索间隔View
 * */
class SearchIntervalView(val context: Context) {
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    val view: View = layoutInflater.inflate(R.layout.layout_search_interval_view, null)
    @JvmField
    var searchIntervalViewCallback:SearchIntervalViewCallback? = null
    fun setSearchIntervalViewCallback(searchIntervalViewCallback: SearchIntervalViewCallback?) { this.searchIntervalViewCallback = searchIntervalViewCallback }
    val contentView:RelativeLayout = view.findViewById(R.id.contentView)
    val titleText1: TextView = view.findViewById(R.id.titleText1)
    val titleText2: TextView = view.findViewById(R.id.titleText2)
    val allBt: TextView = view.findViewById(R.id.allBt)


    //是否显示
    fun isShowContentView(b:Boolean){
        contentView.visibility = if (b) View.VISIBLE else View.GONE
    }
    //设置数据
    fun setData(text1:String, text2:String){
        var name1 = text1
        if(text1.length > 4){
            // Labels longer than four characters keep their first four plus an ellipsis:
            // "Shanghai" becomes "Shan...", while a four-character text is shown unchanged.
            name1 = text1.substring(0,4)+"..."
        }
        titleText1.text = name1
        titleText2.text = text2
        // The button responds only after setData has run; each call replaces the previous
        // listener, which reads the callback at click time.
        initClick()
    }

    //设置事件
    fun initClick(){
        allBt.setOnClickListener {
            searchIntervalViewCallback?.onClickCallback()
        }
    }


    fun initData() {

    }

    fun initView() {

    }

    interface SearchIntervalViewCallback {
        fun onClickCallback()
    }
}
