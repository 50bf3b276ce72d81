/*
 * Shows a full-screen popup listing the given strings, slides its panel in while fading the popup
 * up, and reports the tapped entry to a listener before animating out and dismissing. show is the
 * entry point: it builds a fresh picker and stores the listener. doIt then copies the strings into
 * mList, wires the close targets and the RecyclerView, and calls sunup. The picker is itself the
 * list's LinearLayoutBinder, giving the row layout and binding rows from mList. sunup and sundown
 * run mirrored 400 ms animator sets, and only sundown's end listener dismisses the popup.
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
import com.landelia.android.R
import com.landelia.android.view.popupwindow.MPopWindow
import com.landelia.android.view.recyclerview.adapter.AdapterFactory
import com.landelia.android.view.recyclerview.adapter.LinearLayoutBinder
import com.landelia.android.view.recyclerview.manager.LinearManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class SortPicker(context: Context) : LinearLayoutBinder {

    companion object {
        /**
         * Each call makes a new picker and popup; the listener is stored before doIt so row taps
         * can reach it.
         */
        fun show(parent: View, list: Array<String>, listener: SortPickerCall) {
            var part = SortPicker(parent.context)
            part.setCall(listener)
            part.doIt(parent, list)
        }
    }

    private val mResource = R.layout.popup_sort_picker
    /**
     * Inflated once per picker; its view supplies every child looked up in doIt, sunup and
     * sundown.
     */
    private val mPopWindow = MPopWindow.Builder()
        .with(context)
        .layout(mResource)
        .build()
    private var mCall: SortPickerCall? = null
    private val mTitle = "筛选"
    /**
     * Typed as Any so the callback returns the element itself; rows show it through toString.
     */
    private val mList = ArrayList<Any>()

    private fun setCall(call: SortPickerCall) {
        mCall = call
    }

    private fun doIt(parent: View, list: Array<String>, ) {
        // The array is copied so the adapter reads this picker's own list.
        mList.clear()
        mList.addAll(list)
        mPopWindow.view.apply {
            findViewById<TextView>(R.id.tv_title).text = mTitle
            // Both the close icon and the outside area start the closing animation rather than
            // dismissing at once.
            findViewById<ImageView>(R.id.iv_right).setOnClickListener { sundown() }
            findViewById<View>(R.id.v_outside).setOnClickListener { sundown() }
            // An empty handler makes the panel consume its own taps, so touching it does nothing.
            findViewById<LinearLayout>(R.id.ll_content).setOnClickListener { }

            findViewById<RecyclerView>(R.id.rv_content).layoutManager = LinearManager(context)
            // Passing this picker as binder means layout and onBindViewHolder below drive every
            // row.
            findViewById<RecyclerView>(R.id.rv_content).adapter =
                AdapterFactory.adapterLinear(context, mList, this@SortPicker)
        }
        sunup(parent)
    }

    private val itemRes = R.layout.item_popup_text_list
    override fun layout(position: Int): Int {
        return itemRes
    }

    override fun onBindViewHolder(layout: Int, holder: RecyclerView.ViewHolder, view: View) {
        view.findViewById<TextView>(R.id.tv_content)
            .text = mList[holder.bindingAdapterPosition].toString()
        // The position is read again at click time, so the callback gets the row's current index
        // rather than the one seen at bind.
        view.setOnClickListener {
            mCall?.call(mList[holder.bindingAdapterPosition],holder.bindingAdapterPosition)
            sundown()
        }
    }

    private fun sunup(parent: View) {
        // The popup is widened to the screen width and shown with FILL gravity at offset 0,0
        // before any animation starts.
        mPopWindow.width =
            QMUIDisplayHelper.getScreenWidth(parent.context) //距离左右边，控制在这里
        // Disabling clipping lets the popup window extend beyond the screen bounds.
        mPopWindow.isClippingEnabled = false
        mPopWindow.showAtLocation(parent, Gravity.FILL, 0, 0);
        val sun = mPopWindow.view.findViewById<LinearLayout>(R.id.ll_content)
        val blackAlpha = mPopWindow.view
        // Top padding runs from -800 to 0 px, so the panel starts 800 px above its resting place
        // and slides down. At the same time the whole popup view fades from alpha 0 to 1, with
        // both animators sharing the set's 400 ms and decelerate interpolator.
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
     * This mirrors sunup: the panel slides 800 px back up and fades out. The popup is dismissed
     * only when the set ends, so it stays visible while the animation runs.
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
     * Receives the chosen element and its index in the list given to show.
     */
    interface SortPickerCall {
        fun call(o: Any,p:Int)
    }
}
