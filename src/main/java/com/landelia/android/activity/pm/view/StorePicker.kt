/*
 * Shows a full-screen popup listing stores by name and round logo, and hands the tapped store
 * record to a listener before animating out and dismissing. show creates a new picker, stores the
 * listener, and calls doIt. doIt copies the records into mList, wires the close targets, attaches
 * a RecyclerView adapter that uses this picker as binder, and starts sunup. sunup slides the panel
 * down and fades the popup in over 400 ms. sundown reverses that and dismisses the popup only when
 * its animation ends.
 */
package com.landelia.android.activity.pm.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.landelia.android.R
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.view.popupwindow.MPopWindow
import com.landelia.android.view.recyclerview.adapter.AdapterFactory
import com.landelia.android.view.recyclerview.adapter.LinearLayoutBinder
import com.landelia.android.view.recyclerview.manager.LinearManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import wellalia.Chmystore

class StorePicker(context: Context) : LinearLayoutBinder {

    companion object {
        /**
         * A fresh picker and popup are built per call; setting the listener first means any row
         * tap after doIt reaches it.
         */
        fun show(
            parent: View,
            list: ArrayList<Chmystore.MyStoreInfo>,
            listener: SortPickerCall
        ) {
            var part = StorePicker(parent.context)
            part.setCall(listener)
            part.doIt(parent, list)
        }
    }

    private val mResource = R.layout.popup_sort_picker
    /**
     * Built once per picker from the filter popup layout; every view lookup below goes through
     * this popup's view.
     */
    private val mPopWindow = MPopWindow.Builder()
        .with(context)
        .layout(mResource)
        .build()
    private var mCall: SortPickerCall? = null
    private val mTitle = "筛选"
    /**
     * Holds the store records themselves, so the callback gets the selected MyStoreInfo, typed as
     * Any.
     */
    private val mList = ArrayList<Chmystore.MyStoreInfo>()

    private fun setCall(call: SortPickerCall) {
        mCall = call
    }

    private fun doIt(
        parent: View,
        list: ArrayList<Chmystore.MyStoreInfo>,
    ) {
        mList.clear()
        // Copying into mList means the adapter reads this picker's own list rather than the
        // caller's ArrayList.
        mList.addAll(list)
        mPopWindow.view.apply {
            findViewById<TextView>(R.id.tv_title).text = mTitle
            // The close icon and the outside area both start the closing animation rather than
            // dismissing immediately.
            findViewById<ImageView>(R.id.iv_right).setOnClickListener { sundown() }
            findViewById<View>(R.id.v_outside).setOnClickListener { sundown() }
            // An empty click handler lets the panel consume taps on itself, so they do nothing.
            findViewById<LinearLayout>(R.id.ll_content).setOnClickListener { }

            findViewById<RecyclerView>(R.id.rv_content).layoutManager = LinearManager(context)
            // The adapter gets mList and this picker, so layout and onBindViewHolder below decide
            // how each row looks.
            findViewById<RecyclerView>(R.id.rv_content).adapter =
                AdapterFactory.adapterLinear(context, mList, this@StorePicker)
        }
        sunup(parent)
    }

    private val itemRes = R.layout.item_popup_store_list
    /**
     * All rows use the store row layout whatever their position.
     */
    override fun layout(position: Int): Int {
        return itemRes
    }

    override fun onBindViewHolder(layout: Int, holder: RecyclerView.ViewHolder, view: View) {
        val data = mList[holder.bindingAdapterPosition]
        view.findViewById<TextView>(R.id.tv_content).text = data.name
        // The logo address is HttpMethodManger.fileUrl, a slash, then data.logo, and the image is
        // cropped to a circle.
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + data.logo,  view.findViewById(R.id.iv_content),RequestOptions().circleCrop())
        view.setOnClickListener {
            // The position is read again when tapped, so the callback gets the row's current index
            // along with that record.
            mCall?.call(mList[holder.bindingAdapterPosition],holder.bindingAdapterPosition)
            sundown()
        }
    }

    private fun sunup(parent: View) {
        // The popup spans the screen width and is shown with FILL gravity at offset 0,0 before the
        // entry animation starts.
        mPopWindow.width =
            QMUIDisplayHelper.getScreenWidth(parent.context) //距离左右边，控制在这里
        // With clipping off, the popup window may extend past the screen bounds.
        mPopWindow.isClippingEnabled = false
        mPopWindow.showAtLocation(parent, Gravity.FILL, 0, 0);
        val sun = mPopWindow.view.findViewById<LinearLayout>(R.id.ll_content)
        val blackAlpha = mPopWindow.view
        // Negative top padding from -800 to 0 px pulls the panel down into place from 800 px
        // above. Meanwhile the popup view's alpha rises from 0 to 1, with both animators sharing
        // 400 ms and a decelerate interpolator.
        ValueAnimator.ofFloat(800f, 0f).apply {
            addUpdateListener { sun.setPadding(0, -(animatedValue as Float).toInt(), 0, 0) }
        }.let { slide ->
            ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener { blackAlpha.alpha = animatedValue as Float }
            }.let { fade ->
                AnimatorSet().apply {
                    playTogether(slide, fade)
                    setDuration(400)
                    setInterpolator(DecelerateInterpolator())
                }.let { set ->
                    set.start()
                }
            }
        }
    }

    /**
     * This reverses sunup: the panel rises 800 px and the popup fades to 0. The dismiss waits for
     * the set's end, so the popup stays on screen during the animation.
     */
    private fun sundown() {
        val sun = mPopWindow.view.findViewById<LinearLayout>(R.id.ll_content)
        val blackAlpha = mPopWindow.view
        ValueAnimator.ofFloat(0f, 800f).apply {
            addUpdateListener { sun.setPadding(0, -(animatedValue as Float).toInt(), 0, 0) }
        }.let { slide ->
            ValueAnimator.ofFloat(1f, 0f).apply {
                addUpdateListener { blackAlpha.alpha = animatedValue as Float }
            }.let { fade ->
                AnimatorSet().apply {
                    playTogether(slide, fade)
                    setDuration(400)
                    setInterpolator(DecelerateInterpolator())
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            mPopWindow.dismiss()
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                }.let { set ->
                    set.start()
                }
            }
        }
    }

    /**
     * Called with the chosen MyStoreInfo, typed as Any, and its index in the list given to show.
     */
    interface SortPickerCall {
        fun call(o: Any,p:Int)
    }
}
