/*
 * Wraps a Dialog in the ActionSheetDialogStyle4 style that shows a caller-supplied view pinned to
 * the top and stretched to fill the window both ways. init must run first, because show and
 * dismiss act only on the dialog it creates and do nothing before that. show does nothing once the
 * activity is finishing, and dismiss acts only while the dialog is showing.
 */
package com.landelia.android.activity.mainFragment.view.storeView.filtrateView.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import com.landelia.android.R

class FiltrateDialog(var activity: Activity): View.OnClickListener{
    var dialog: Dialog? = null
    fun init(view: View) {
        dialog  = Dialog(activity, R.style.ActionSheetDialogStyle4);
        if(dialog != null){
            dialog!!.setContentView(view)
        }
        dialog?.setOnDismissListener(DialogInterface.OnDismissListener { })
        // Without a window, the layout settings and initView are skipped.
        val window = dialog!!.window ?: return
        window.setGravity(Gravity.TOP)
        val lp: WindowManager.LayoutParams = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
        initView()
    }

    fun show(height: Int){
        if(!activity.isFinishing) {
                dialog?.show()
        }
    }

    fun dismiss(){
        if(dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }

    override fun onClick(v: View?) {
    }

    fun initView(){

    }


}
