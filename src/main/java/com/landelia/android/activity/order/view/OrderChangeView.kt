/*
 * Builds a three-column table comparing labelled values before and after a change, adding one row
 * per call. Rows are appended in call order, so insertTitle should go first and insertBottom last
 * for the header and footer backgrounds to sit at the ends. Each row is a horizontal LinearLayout
 * of three MATCH_PARENT cells with weights 3, 2.3 and 2.3. The text cells are TableTextView
 * instances that receive border flags after they are added.
 */
package com.landelia.android.activity.order.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.landelia.android.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper

/**
 * Silences the lint warning for literal strings set as TextView text, such as the header captions.
 */
@SuppressLint("SetTextI18n")
class OrderChangeView : LinearLayout{
    /**
     * All three constructors set the same vertical orientation and outer border drawable, so rows
     * stack from top to bottom.
     */
    constructor(context: Context) : super(context){
        orientation = LinearLayout.VERTICAL
        background  = ContextCompat.getDrawable(context, R.drawable.left_top_right_bottom_border_only_gray5)
    }
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet){
        orientation = LinearLayout.VERTICAL
        background  = ContextCompat.getDrawable(context, R.drawable.left_top_right_bottom_border_only_gray5)
    }
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr:Int) : super(context, attributeSet, defStyleAttr){
        orientation = LinearLayout.VERTICAL
        background  = ContextCompat.getDrawable(context, R.drawable.left_top_right_bottom_border_only_gray5)
    }

    /**
     * Header row: an empty 36 dp cell above the label column, then centered before and after
     * captions, each with an icon at its start.
     */
    fun insertTitle(){
        val titleView = LinearLayout(context)
        titleView.orientation = LinearLayout.HORIZONTAL
        titleView.background = ContextCompat.getDrawable(context, R.drawable.left_top_right_top_bg)
        addView(titleView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        val keyView = View(context)
        // LinearLayout first measures each MATCH_PARENT cell at the full width W, then spreads the
        // negative remainder W - 3W = -2W by weight. The label cell gets W - 2W·3/7.6 ≈ 0.21W and
        // each value cell gets W - 2W·2.3/7.6 ≈ 0.395W, so the weight-3 column ends up narrowest.
        // Data rows use the same widths and weights, so their columns line up with the header.
        titleView.addView(keyView, LayoutParams(LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dpToPx(36), 3f))

        val beforeTextView = TableTextView(context)
        val beforeLayout = LinearLayout(context)
        beforeLayout.gravity = Gravity.CENTER
        val beforeDrawable = ContextCompat.getDrawable(context, R.mipmap.order_change1)
        // setCompoundDrawables draws the icon at the bounds it is given, so they are set to the
        // drawable's minimum size first; without bounds the icon has no size.
        beforeDrawable?.setBounds(0,0,beforeDrawable.minimumWidth,beforeDrawable.minimumHeight)
        beforeTextView.setCompoundDrawables(beforeDrawable,null,null,null)
        // The leading space separates the caption from its icon.
        beforeTextView.text = " 变更前"
        beforeTextView.setTextColor(ContextCompat.getColor(context, R.color.black3))
        beforeLayout.addView(beforeTextView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        titleView.addView(beforeLayout, LayoutParams(LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dpToPx(36), 2.3f))

        val afterLayout = LinearLayout(context)
        afterLayout.gravity = Gravity.CENTER
        val afterTextView = TableTextView(context)
        val afterDrawable = ContextCompat.getDrawable(context, R.mipmap.order_change2)
        afterDrawable?.setBounds(0,0,afterDrawable.minimumWidth,afterDrawable.minimumHeight)
        afterTextView.setCompoundDrawables(afterDrawable,null,null,null)
        afterTextView.text = " 变更后"
        afterTextView.gravity = Gravity.CENTER
        afterTextView.setTextColor(ContextCompat.getColor(context, R.color.black3))
        afterLayout.addView(afterTextView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        titleView.addView(afterLayout, LayoutParams(LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dpToPx(36), 2.3f))
        requestLayout()
    }

    /**
     * Appends a data row with a start-aligned gray label and the before and after values. Call it
     * after insertTitle and before insertBottom to keep it between the header and footer.
     */
    fun insertItem(key:String, before:String, after:String){
        val item = LinearLayout(context)
        item.orientation = LinearLayout.HORIZONTAL
        addView(item, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)


        val keyView = TableTextView(context)
        keyView.text = key
        keyView.gravity = Gravity.START
        keyView.setTextColor(ContextCompat.getColor(context, R.color.gray2))
        item.addView(keyView, LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,3f))
        // The label cell is flagged for a top edge only, and both value cells below for left and
        // top edges, matching the column boundaries of the rows above.
        keyView.setBorder(left = false,top = true,right = false,bottom = false)


        val beforeView = TableTextView(context)
        beforeView.text = before
        beforeView.setTextColor(ContextCompat.getColor(context, R.color.black2))
        item.addView(beforeView, LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,2.3f))
        beforeView.setBorder(left = true,top = true,right = false,bottom = false)

        val afterView = TableTextView(context)
        afterView.text = after
        afterView.setTextColor(ContextCompat.getColor(context, R.color.black3))
        item.addView(afterView, LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,2.3f))
        afterView.setBorder(left = true,top = true,right = false,bottom = false)
        requestLayout()
    }

    /**
     * Same cell layout and border flags as insertItem, but with the footer background and the
     * after value in blue_light, marking the closing row of the table.
     */
    fun insertBottom(key:String,before:String, after:String){
        val bottom = LinearLayout(context)
        bottom.orientation = LinearLayout.HORIZONTAL
        bottom.background  = ContextCompat.getDrawable(context, R.drawable.left_bottom_right_bottom_bg)
        addView(bottom, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT)

        val keyView = TableTextView(context)
        keyView.text = key
        keyView.gravity = Gravity.START
        keyView.setTextColor(ContextCompat.getColor(context, R.color.black2))
        bottom.addView(keyView, LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,3f))
        keyView.setBorder(left = false,top = true,right = false,bottom = false)

        val beforeView = TableTextView(context)
        beforeView.text = before
        beforeView.setTextColor(ContextCompat.getColor(context, R.color.black2))
        bottom.addView(beforeView, LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,2.3f))
        beforeView.setBorder(left = true,top = true,right = false,bottom = false)

        val afterView = TableTextView(context)
        afterView.text = after
        afterView.setTextColor(ContextCompat.getColor(context, R.color.blue_light))
        bottom.addView(afterView, LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,2.3f))
        afterView.setBorder(left = true,top = true,right = false,bottom = false)
        requestLayout()
    }

}
