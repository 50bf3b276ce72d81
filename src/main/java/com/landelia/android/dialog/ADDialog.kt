/*
 * Shows an image advert in a dialog built from R.layout.dialog_ad on top of BaseDialog. Callers
 * run init to inflate the layout, size the image and wire the clicks, and setData supplies the
 * image url, the jump target and the advert id. The onShowListener override loads url into the
 * image with Glide. Tapping the image closes the dialog, reports the click when an id was given
 * and passes jump to UriSchemeManager.checkUrl, while the close button only dismisses.
 */
package com.landelia.android.dialog

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.landelia.android.R
import com.landelia.android.base.BaseDialog
import com.landelia.android.utils.DialogADManager
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.utils.UriSchemeManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class ADDialog(val activity: Activity) : BaseDialog(activity) {
    var url = ""
    var jump = ""
    /**
     * -1 means no advert id, and a click then skips DialogADManager.adpalceclick.
     */
    var adId = -1
    var layoutInflater = LayoutInflater.from(activity)
    var img: ImageView? = null
    var closeBt: ImageView? = null
    fun init() {
        // Each call builds a new Dialog and view, replacing any earlier ones held in the
        // BaseDialog fields.
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        view = layoutInflater.inflate(R.layout.dialog_ad, null)
        dialog?.setContentView(view)
        initView()
        initClick()

    }

    /**
     * Only stores the values and reloads nothing, so the url takes effect the next time
     * onShowListener runs.
     */
    fun setData(url: String, jump: String, adId: Int) {
        this.url = url
        this.jump = jump
        this.adId = adId
    }

    override fun initView() {
        img = view?.findViewById(R.id.img)
        // This cast assumes the image's parent is a LinearLayout. The image is a third of the
        // screen height, for example 2400px gives 800px, and MATCH_PARENT makes it match the
        // parent's width.
        var params = (img?.layoutParams as LinearLayout.LayoutParams)
        params.height = QMUIDisplayHelper.getScreenHeight(activity) / 3
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        img?.layoutParams = params
        closeBt = view?.findViewById(R.id.close_bt)
    }

    override fun initClick() {
        closeBt?.setOnClickListener {
            dismiss()
        }
        img?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                // Dismisses first, then reports and navigates, using adId and jump as they are at
                // the moment of the tap.
                dismiss()
                if (adId != -1) {
                    DialogADManager.adpalceclick(adId)
                }
                UriSchemeManager.checkUrl(activity, jump)
            }
        })

    }

    override fun onShowListener() {
        img?.let {
            Glide.with(activity)
                .load(url)//加载url
                .centerCrop()
                .into(it)
        }

    }

    override fun onDismissListener() {

    }


    interface HintDialogCallback {
        fun onLeftClickCallback()
        fun onRightClickCallback()
    }
}
