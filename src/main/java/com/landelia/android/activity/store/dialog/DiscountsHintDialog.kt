/*
 * Shows a small dialog with a coupon's instructions and, when present, the names of the categories
 * it applies to. init() creates the Dialog and binds the text views, so it must run before setData
 * or show, or their ?. calls do nothing.
 */
package com.landelia.android.activity.store.dialog

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.landelia.android.R

import wellalia.Itemkind

class DiscountsHintDialog(activity: Activity) {

    var dialog: Dialog? = null
    var activity: Activity = activity
    var view: View? = null
    var layoutInflater = LayoutInflater.from(activity)


    var leftBt:TextView?=null
    var contentText1:TextView?=null
    var contentText2:TextView?=null

    fun init() {
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        view = layoutInflater.inflate(R.layout.dialog_discounts_hint, null)
        dialog?.setContentView(view!!)
        initView()
    }


    fun setData(content1:String, list:List<Itemkind.Parts>){
        contentText1?.text=content1
        // Joins the kind names with commas and drops the trailing one, e.g. ["A","B"] gives "A,B,"
        // and then "A,B".
        var kindStr=""
        for (model in list){
            kindStr+=(model.kindName+",")
        }
        if (kindStr.isNotEmpty()){
            kindStr=kindStr.substring(0,kindStr.length-1)
        }

        // An empty kind list hides the second line instead of showing the label with no names.
        if (TextUtils.isEmpty(kindStr)){
            contentText2?.visibility=View.GONE
        }else{
            contentText2?.visibility=View.VISIBLE
            contentText2?.text = "指定分类：$kindStr"
        }
    }


    fun initView(){
        contentText1=view?.findViewById(R.id.content1)
        contentText2=view?.findViewById(R.id.content2)
        leftBt=view?.findViewById(R.id.left_bt)
        // The left button only closes the dialog.
        leftBt?.setOnClickListener {
            dismiss()
        }

    }


    fun show(){
        if (activity.isFinishing){
            return
        }
        dialog?.show()
    }
    /**
     * Skipped while the activity is finishing.
     */
    fun dismiss(){
        if (activity.isFinishing){
            return
        }
        dialog?.dismiss()
    }



}
