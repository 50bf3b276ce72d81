/*
 * Shows a full-width loading dialog with an animated image, and tapping its background dismisses
 * it. `init()` must run before `show()`, because until then `dialog` is null and `show()` only
 * tries to load the animation into a null image. `show()` skips finishing activities and
 * `dismiss()` skips destroyed ones.
 */
package com.landelia.android.view

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.landelia.android.R

class LoadingForCommonDialog(val activity: Activity) {
    var view: View? = null
    var layoutInflater: LayoutInflater = LayoutInflater.from(activity)
    var dialog: Dialog? = null
    var bg: RelativeLayout? = null
    var img : ImageView? = null
    val list: ArrayList<String> = ArrayList()

    fun init() {
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle4)
        view = layoutInflater.inflate(R.layout.dialog_loading2, null)
        dialog?.setContentView(view!!)
        // If the dialog has no window, this returns before `initView()`, leaving `bg` and `img`
        // null, so later shows have no animation.
        val window = dialog!!.window ?: return
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = lp
        initView()
    }

    fun initView() {
        bg = view?.findViewById(R.id.bg)
        // `mutate()` keeps the zero alpha on this view's drawable instead of on a drawable state
        // that other views may share.
        bg?.background?.mutate()?.alpha = 0
        bg?.setOnClickListener { dismiss() }
        img = view?.findViewById(R.id.loading_img)
    }

    fun show() {
        try {
            if (!activity.isFinishing)
                dialog?.show()
            if (img != null) {
                // The animation is reloaded into the image on every show.
                Glide.with(activity).load(R.mipmap.loading_g).into(img!!)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun dismiss() {
        if (!activity.isDestroyed)
            dialog?.dismiss()
    }
}
