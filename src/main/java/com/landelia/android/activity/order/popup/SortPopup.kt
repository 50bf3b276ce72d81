/*
 * Shows a full-screen popup that lists the given strings under a fixed heading and reports the
 * tapped one to a callback from the caller. The companion show stores the callback, then doIt
 * copies the strings into mList, wires the close icon and the outside area to sundown, and
 * attaches a RecyclerView adapter. That adapter creates and fills rows through this class's layout
 * and onBindViewHolder. After that, doIt calls sunup. Tapping a row calls the callback and then
 * runs sundown, whose slide-and-fade animation dismisses the window when it ends.
 */
package com.landelia.android.activity.order.popup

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

class SortPopup(context: Context) : LinearLayoutBinder {
    private val mResource = R.layout.popup_sort
    private val mPopWindow = MPopWindow.Builder().with(context).layout(mResource).build()

    private val mTitle = "筛选"
    /**
     * This is the adapter's backing list. It is filled only in doIt and read in onBindViewHolder
     * by adapter position.
     */
    private val mList: ArrayList<String> = ArrayList()
    private val mItemResource = R.layout.item_popup_text_list

    interface SortPickerCall {
        fun call(o: String, v: TextView, p: Int)
    }

    /**
     * show sets this before doIt runs. If it were null, a row tap would still close the popup but
     * report nothing.
     */
    private var mCall: SortPickerCall? = null
    private fun setCall(call: SortPickerCall) {
        mCall = call
    }

    private var mSelected: Int = -1

    companion object {
        fun show(
            parent: View,
            list: Array<String>,
            listener: SortPickerCall
        ): SortPopup {
            val window = SortPopup(parent.context)
            window.setCall(listener)
            window.doIt(parent, list)
            return window
        }
    }

    private fun doIt(parent: View, list: Array<String>) {
        // Clearing first keeps the list equal to the passed array instead of appending it to
        // earlier contents.
        mList.clear()
        mList.addAll(list)

        mPopWindow.view.apply {
            findViewById<TextView>(R.id.tv_title).text = mTitle

            findViewById<ImageView>(R.id.iv_right)
                .setOnClickListener {
                    sundown()
                }


            findViewById<View>(R.id.v_outside)
                .setOnClickListener {
                    sundown()
                }

            // Consume clicks on the content so they don't close the popup
            findViewById<LinearLayout>(R.id.ll_content)
                .setOnClickListener {

                }


            // The adapter gets mList and this popup as its binder, so rows use the layout returned
            // by layout and are filled by onBindViewHolder.
            findViewById<RecyclerView>(R.id.rv_content).layoutManager = LinearManager(context)
            findViewById<RecyclerView>(R.id.rv_content).adapter =
                AdapterFactory.adapterLinear(context, mList, this@SortPopup)
        }
        sunup(parent)
    }

    /**
     * Every row uses the same item layout, whatever its position.
     */
    override fun layout(position: Int): Int {
        return mItemResource
    }

    override fun onBindViewHolder(layout: Int, holder: RecyclerView.ViewHolder, view: View) {
        // The bind-time position is used only for the label. The click handler re-reads
        // bindingAdapterPosition when tapped, so it reports the row's position at that moment.
        val position = holder.bindingAdapterPosition
        view.findViewById<TextView>(R.id.tv_content).text = mList[position]

        // The callback receives the string, the row's tv_content view and the position. It runs
        // before sundown starts, so the caller reacts while the popup is still visible.
        view.setOnClickListener {
            mCall?.call(
                mList[holder.bindingAdapterPosition],
                view.findViewById<TextView>(R.id.tv_content),
                holder.bindingAdapterPosition
            )
            sundown()
        }
    }

    private fun sunup(parent: View) {
        mPopWindow.apply {
            width = QMUIDisplayHelper.getScreenWidth(parent.context)
            isClippingEnabled = false
            showAtLocation(parent, Gravity.FILL, 0, 0)
            val contentView = view.findViewById<LinearLayout>(R.id.ll_content)
            val alphaView = view
            // The value is negated into the top padding, starting at -800 px (above its place) and
            // ending at 0. Meanwhile the whole view fades from 0 to 1 over the shared 400 ms.
            val animator = ValueAnimator.ofFloat(800f, 0f)
            animator.addUpdateListener {
                contentView.setPadding(0, -(animator.animatedValue as Float).toInt(), 0, 0)
            }
            val animAlpha = ValueAnimator.ofFloat(0f, 1f)
            animAlpha.addUpdateListener {
                alphaView.alpha = animAlpha.animatedValue as Float
            }
            AnimatorSet().apply {
                playTogether(animator, animAlpha)
                duration = 400
                interpolator = DecelerateInterpolator()
                start()
            }
        }
    }

    /**
     * Mirrors sunup, with padding going from 0 to -800 and alpha from 1 to 0. dismiss runs only
     * when the set ends, so the window stays until the slide-out is done.
     */
    private fun sundown() {
        mPopWindow.apply {
            val contentView = view.findViewById<LinearLayout>(R.id.ll_content)
            val alphaView = view
            val animator = ValueAnimator.ofFloat(0f, 800f)
            animator.addUpdateListener {
                contentView.setPadding(0, -(animator.animatedValue as Float).toInt(), 0, 0)
            }
            val animAlpha = ValueAnimator.ofFloat(1f, 0f)
            animAlpha.addUpdateListener {
                alphaView.alpha = animAlpha.animatedValue as Float
            }
            AnimatorSet().apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        dismiss()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {

                    }
                })
                playTogether(animator, animAlpha)
                duration = 400
                interpolator = DecelerateInterpolator()
                start()
            }
        }
    }

}
