/*
 * Wraps one inflated scheme layout in a plain object that exposes its name and price fields, a
 * selected or unselected text colour, and a click callback. The view and its children are looked
 * up as soon as the object is built. Taps on the background are forwarded only after init() has
 * run, because init() attaches the listener through initClick().
 */
package com.landelia.android.activity.store.view.storeDetailsView

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.landelia.android.R

//方案对象
class SchemeItemView(val context: Context) {

    var schemeItemViewClickCallback: SchemeItemViewClickCallback? = null

    val layoutInflater = LayoutInflater.from(context)

    /**
     * Inflated with no parent; the owner must add view to a container for it to appear.
     */
    val view = layoutInflater.inflate(R.layout.layout_store_select_view1_scheme,null)

    val bg = view.findViewById<LinearLayout>(R.id.bg)
    val nameText = view.findViewById<TextView>(R.id.nameText)
    val priceText1 = view.findViewById<TextView>(R.id.priceText1)
    val priceText2 = view.findViewById<TextView>(R.id.priceText2)

    //********************
    //接口
    //********************
    fun init(){
        // Runs the setup steps in order; initView and initData do nothing, so attaching the click
        // listener is the only effect.
        initView()
        initData()
        initClick()
    }

    //********************
    //初始化控件
    //********************
    private fun initView() {
    }

    //********************
    //初始化数据
    //********************
    private fun initData() {

    }

    private fun initClick() {
        bg.setOnClickListener {
            // Forwards the tap with no arguments, so the receiver has to know which item it came
            // from.
            schemeItemViewClickCallback?.onItemClick()
        }
    }

    //********************
    //外部接口
    //********************
    fun setItemColor(isSelect:Boolean){
        // Sets the name and both price texts together: red1 when selected, black2 otherwise.
        if (isSelect){
            nameText.setTextColor(ContextCompat.getColor(context,R.color.red1))
            priceText1.setTextColor(ContextCompat.getColor(context,R.color.red1))
            priceText2.setTextColor(ContextCompat.getColor(context,R.color.red1))
        }else{
            nameText.setTextColor(ContextCompat.getColor(context,R.color.black2))
            priceText1.setTextColor(ContextCompat.getColor(context,R.color.black2))
            priceText2.setTextColor(ContextCompat.getColor(context,R.color.black2))
        }
    }



    //********************
    //点击返回接口
    //********************
    interface SchemeItemViewClickCallback{
        fun onItemClick()
    }
}
