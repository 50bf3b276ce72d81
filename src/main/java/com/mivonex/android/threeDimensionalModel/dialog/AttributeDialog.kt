/*
 * Builds and drives a right-anchored, full-width dialog that lists attribute rows in a
 * RecyclerView beneath six tabs. The constructor only keeps the activity and an inflater. init()
 * must run next: it creates the dialog, inflates its layout and, through initView(), finds the
 * views and attaches listeners, so calling show() before init() does nothing because dialog is
 * still null. Tapping a tab goes to onClick, which repaints all six tabs, highlights the tapped
 * one, swaps the preview image and hands the matching one of list1 to list6 to the adapter. An
 * optional callback reports taps on the finish view.
 */
package com.mivonex.android.threeDimensionalModel.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.activity.lookPlyModel.adapter.AttributeAdapter
import com.landelia.android.activity.lookPlyModel.model.AttributeModel

class AttributeDialog(activity: Activity) : View.OnClickListener {
    val santingD = 33.33f
    val wuyanD = 20f

    var activity:Activity
    var dialog:Dialog?=null
    var view:View?=null

    var layoutInflater :LayoutInflater?=null
    var attributeRecyclerView:RecyclerView?=null
    var broadsideBt:ImageView?=null
    var attributeAdapter:AttributeAdapter?=null
    var showImg:ImageView?=null
    var bt1:TextView?=null
    var bt2:TextView?=null
    var bt3:TextView?=null
    var bt4:TextView?=null
    var bt5:TextView?=null
    var bt6:TextView?=null

    var line1:View?=null
    var line2:View?=null
    var line3:View?=null
    var line4:View?=null
    var line5:View?=null
    var line6:View?=null


    /**
     * Only stores the activity and creates the inflater; no dialog or views exist until init() is
     * called.
     */
    init {
        this.activity = activity
        layoutInflater = LayoutInflater.from(activity)
    }

    fun init(){
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle2)
         view = layoutInflater?.inflate(R.layout.dialog_attribute, null)
        dialog?.setContentView(view!!)
        // If the dialog has no window, init returns here and initView never runs, which leaves
        // every view field null and attaches no listeners.
        val dialogWindow: Window = dialog!!.window?:return
        // Slide in from the right edge, full width
        dialogWindow.setGravity(Gravity.RIGHT)
        // The attributes are read, changed and then assigned back, because assigning them to the
        // window is what makes it apply the new width.
        val lp: WindowManager.LayoutParams = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        dialogWindow.attributes = lp
        initView()
    }

    var subscribeSuccessDialogCallback:SubscribeSuccessDialogCallback?=null
    interface SubscribeSuccessDialogCallback {
        //确定按钮点击
        fun onClickCallback()
    }

    fun initView()
    {
        // The finish view dismisses the dialog first and then notifies
        // subscribeSuccessDialogCallback if one is set, while the broadside image below only
        // dismisses.
        view?.findViewById<TextView>(R.id.finish)?.setOnClickListener {
            dismiss()
            subscribeSuccessDialogCallback?.onClickCallback()
        }
        broadsideBt = view?.findViewById(R.id.broadsideImg11)
        broadsideBt?.setOnClickListener {
            dismiss()
        }
        attributeRecyclerView = view?.findViewById(R.id.attributeRecyclerView)
        attributeRecyclerView?.layoutManager = LinearLayoutManager(activity)
        attributeAdapter = AttributeAdapter(activity)
        attributeRecyclerView?.adapter = attributeAdapter

        showImg = view?.findViewById(R.id.showImg)
        bt1 = view?.findViewById(R.id.bt1)
        bt2 = view?.findViewById(R.id.bt2)
        bt3 = view?.findViewById(R.id.bt3)
        bt4 = view?.findViewById(R.id.bt4)
        bt5 = view?.findViewById(R.id.bt5)
        bt6 = view?.findViewById(R.id.bt6)
        // All six tabs share this instance as their listener, so onClick tells them apart by view
        // id.
        bt1?.setOnClickListener(this)
        bt2?.setOnClickListener(this)
        bt3?.setOnClickListener(this)
        bt4?.setOnClickListener(this)
        bt5?.setOnClickListener(this)
        bt6?.setOnClickListener(this)
        line1 = view?.findViewById(R.id.line1)
        line2 = view?.findViewById(R.id.line2)
        line3 = view?.findViewById(R.id.line3)
        line4 = view?.findViewById(R.id.line4)
        line5 = view?.findViewById(R.id.line5)
        line6 = view?.findViewById(R.id.line6)
    }

    /**
     * Every tab is first reset to mainColor5 text and a mainColor6 underline before the tapped one
     * is painted, so only one tab looks selected at a time. For example, tapping bt4 gives it
     * mainColor4 text and the attribute_line underline, sets selectIndex to 4, shows mb_5 and
     * loads list4.
     */
    override fun onClick(v: View?)
    {
        bt1?.setTextColor(ContextCompat.getColor(activity, R.color.mainColor5))
        bt2?.setTextColor(ContextCompat.getColor(activity, R.color.mainColor5))
        bt3?.setTextColor(ContextCompat.getColor(activity, R.color.mainColor5))
        bt4?.setTextColor(ContextCompat.getColor(activity, R.color.mainColor5))
        bt5?.setTextColor(ContextCompat.getColor(activity, R.color.mainColor5))
        bt6?.setTextColor(ContextCompat.getColor(activity, R.color.mainColor5))
        line1?.setBackgroundColor(ContextCompat.getColor(activity, R.color.mainColor6))
        line2?.setBackgroundColor(ContextCompat.getColor(activity, R.color.mainColor6))
        line3?.setBackgroundColor(ContextCompat.getColor(activity, R.color.mainColor6))
        line4?.setBackgroundColor(ContextCompat.getColor(activity, R.color.mainColor6))
        line5?.setBackgroundColor(ContextCompat.getColor(activity, R.color.mainColor6))
        line6?.setBackgroundColor(ContextCompat.getColor(activity, R.color.mainColor6))

        // An id outside the six tabs matches no branch, so selectIndex keeps its previous value
        // and that tab's list is reloaded while no tab is highlighted.
        when(v?.id){
            R.id.bt1 -> {
                bt1?.setTextColor(ContextCompat.getColor(activity, R.color.mainColor4))
                line1?.setBackgroundResource(R.drawable.attribute_line)
                selectIndex = 1
                showImg?.setImageResource(R.mipmap.mb_1)
            }
            R.id.bt2 -> {
                bt2?.setTextColor(ContextCompat.getColor(activity, R.color.mainColor4))
                line2?.setBackgroundResource(R.drawable.attribute_line)
                selectIndex = 2
                showImg?.setImageResource(R.mipmap.mb_2)
            }
            R.id.bt3 -> {
                bt3?.setTextColor(ContextCompat.getColor(activity, R.color.mainColor4))
                line3?.setBackgroundResource(R.drawable.attribute_line)
                selectIndex = 3
                showImg?.setImageResource(R.mipmap.mb_4)
            }
            R.id.bt4 -> {
                bt4?.setTextColor(ContextCompat.getColor(activity, R.color.mainColor4))
                line4?.setBackgroundResource(R.drawable.attribute_line)
                selectIndex = 4
                showImg?.setImageResource(R.mipmap.mb_5)
            }
            R.id.bt5 -> {
                bt5?.setTextColor(ContextCompat.getColor(activity, R.color.mainColor4))
                line5?.setBackgroundResource(R.drawable.attribute_line)
                selectIndex = 5
                showImg?.setImageResource(R.mipmap.mb_3)
            }
            R.id.bt6 -> {
                bt6?.setTextColor(ContextCompat.getColor(activity, R.color.mainColor4))
                line6?.setBackgroundResource(R.drawable.attribute_line)
                selectIndex = 6
                showImg?.setImageResource(R.mipmap.mb_6)
            }
        }
        setAttributeData(selectIndex)
    }
    /**
     * Starts at 1, but nothing in this class hands list1 to the adapter until a tab is clicked.
     */
    var selectIndex = 1
    /**
     * Each list backs one tab, matched to selectIndex by its number; no code in this class adds
     * rows to them.
     */
    var list1 = ArrayList<AttributeModel>()
    var list2 = ArrayList<AttributeModel>()
    var list3 = ArrayList<AttributeModel>()
    var list4 = ArrayList<AttributeModel>()
    var list5 = ArrayList<AttributeModel>()
    var list6 = ArrayList<AttributeModel>()

    private fun setAttributeData(selectIndex: Int)
    {
        // A value outside 1 to 6 matches no branch and leaves the adapter's data as it was.
        when(selectIndex){
            1 -> attributeAdapter?.setData(list1)
            2 -> attributeAdapter?.setData(list2)
            3 -> attributeAdapter?.setData(list3)
            4 -> attributeAdapter?.setData(list4)
            5 -> attributeAdapter?.setData(list5)
            6 -> attributeAdapter?.setData(list6)
        }
    }

    fun show()
    {
        // Skipped while the activity is finishing, and a no-op if init() has not yet created the
        // dialog; dismiss() below uses the same guard.
        if(!activity.isFinishing) dialog?.show()
    }

    fun dismiss()
    {
        if(!activity.isFinishing) dialog?.dismiss()
    }

}
