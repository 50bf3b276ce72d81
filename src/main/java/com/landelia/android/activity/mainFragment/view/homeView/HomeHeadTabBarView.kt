/*
 * Builds a home header bar from one inflated layout that holds four tab buttons and two image
 * buttons, and reports taps to an optional callback. The constructor only inflates the layout, so
 * initView must run next: it looks up every child view and then attaches the click handlers. Until
 * initView runs, every view field is null and the safe calls do nothing. A tab tap goes through
 * initBarStyle, which restyles all four tabs and then reports the index. The two image buttons
 * skip styling and call their own callback methods directly.
 */
package com.landelia.android.activity.mainFragment.view.homeView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.landelia.android.R
import com.landelia.android.utils.NoMultipleClickListener

@Suppress("OVERRIDE_DEPRECATION")
class HomeHeadTabBarView(val context: Context){

    /**
     * Receives the 1-based tab index from initBarStyle, and a separate call for each image button.
     */
    interface HomeHeadTabBarViewCallback{
        fun onClickCallback(index:Int)
        fun onAddClickCallback()
        fun onSearchClickCallback()
    }

    @JvmField var homeHeadTabBarViewCallback:HomeHeadTabBarViewCallback?=null
    fun setHomeHeadTabBarViewCallback(homeHeadTabBarViewCallback: HomeHeadTabBarViewCallback?) { this.homeHeadTabBarViewCallback = homeHeadTabBarViewCallback }

    /**
     * Each tab is a trio of views: a clickable container, its label, and a bg view that is shown
     * only while that tab is selected.
     */
    var button1:LinearLayout?=null
    var name1:TextView?=null
    var bg1:View?=null

    var button2:LinearLayout?=null
    var name2:TextView?=null
    var bg2:View?=null

    var button3:LinearLayout?=null
    var name3:TextView?=null
    var bg3:View?=null

    var button4:LinearLayout?=null
    var name4:TextView?=null
    var bg4:View?=null

    var rightBt1:ImageView?=null//搜索
    var rightBt2:ImageView?=null//添加

    /**
     * Both are fixed at construction, so one instance always wraps the same inflated view tree.
     */
    val layoutInflater: LayoutInflater
    val view: View

    init{
        layoutInflater= LayoutInflater.from(context)
        // The layout is inflated with no parent, so the root's layout_ attributes are not applied
        // until the caller adds the view to a container.
        view = layoutInflater.inflate(R.layout.view_home_tab_bar, null)
    }

    fun initView(){
        button1=view.findViewById(R.id.button1)
        name1=view.findViewById(R.id.name1)
        bg1=view.findViewById(R.id.bg1)

        button2=view.findViewById(R.id.button2)
        name2=view.findViewById(R.id.name2)
        bg2=view.findViewById(R.id.bg2)

        button3=view.findViewById(R.id.button3)
        name3=view.findViewById(R.id.name3)
        bg3=view.findViewById(R.id.bg3)

        button4=view.findViewById(R.id.button4)
        name4=view.findViewById(R.id.name4)
        bg4=view.findViewById(R.id.bg4)

        rightBt1=view.findViewById(R.id.rightBt1)
        rightBt2=view.findViewById(R.id.rightBt2)

        // This runs after the lookups because initClick attaches listeners through safe calls, and
        // on null fields those calls would attach nothing.
        initClick()
    }

    fun initClick(){
        button1?.setOnClickListener(object: NoMultipleClickListener(){
            override fun onNoMultipleClick(v:View){
                initBarStyle(1)
            }
        })

        button2?.setOnClickListener(object: NoMultipleClickListener(){
            override fun onNoMultipleClick(v:View){
                initBarStyle(2)
            }
        })

        button3?.setOnClickListener(object: NoMultipleClickListener(){
            override fun onNoMultipleClick(v:View){
                initBarStyle(3)
            }
        })

        button4?.setOnClickListener(object: NoMultipleClickListener(){
            override fun onNoMultipleClick(v:View){
                initBarStyle(4)
            }
        })

        // These taps only forward to the callback and leave the tab selection unchanged.
        rightBt1?.setOnClickListener(object: NoMultipleClickListener(){
            override fun onNoMultipleClick(v:View){
                homeHeadTabBarViewCallback?.onSearchClickCallback()
            }

        })

        rightBt2?.setOnClickListener(object: NoMultipleClickListener(){

            override fun onNoMultipleClick(v:View){
                homeHeadTabBarViewCallback?.onAddClickCallback()
            }
        })
    }

    /**
     * Resets all four tabs to black1 with bg GONE, then highlights only the matching one in red1
     * with bg VISIBLE. An index outside 1..4, for example 0, leaves every tab unselected but is
     * still reported. It can also be called from outside to select a tab in code, which fires the
     * callback too.
     */
    fun initBarStyle(index:Int){
        name1?.setTextColor(ContextCompat.getColor(context,R.color.black1))
        name2?.setTextColor(ContextCompat.getColor(context,R.color.black1))
        name3?.setTextColor(ContextCompat.getColor(context,R.color.black1))
        name4?.setTextColor(ContextCompat.getColor(context,R.color.black1))
        bg1?.visibility=View.GONE
        bg2?.visibility=View.GONE
        bg3?.visibility=View.GONE
        bg4?.visibility=View.GONE
        when(index){
            1->{
                name1?.setTextColor(ContextCompat.getColor(context,R.color.red1))
                bg1?.visibility=View.VISIBLE
            }
            2->{
                name2?.setTextColor(ContextCompat.getColor(context,R.color.red1))
                bg2?.visibility=View.VISIBLE
            }
            3->{
                name3?.setTextColor(ContextCompat.getColor(context,R.color.red1))
                bg3?.visibility=View.VISIBLE
            }
            4->{
                name4?.setTextColor(ContextCompat.getColor(context,R.color.red1))
                bg4?.visibility=View.VISIBLE
            }
        }
        // This fires on every call, even when the same tab is tapped again.
        homeHeadTabBarViewCallback?.onClickCallback(index)
    }

    fun initData(){

    }

}
