/*
 * Runs the waiting-for-authorization screen. init must run first: it builds two rotations and two
 * scale sets that restart each other. start binds the views, shows the container and starts the
 * spin and pulse animations, then types two messages one after the other. After the second message
 * it reveals the button and puts a GIF on auth_line. stop hides the container and ends every
 * animation, and clearing activity stops any pending text callbacks.
 */
package com.landelia.android.activity.audioVideoCall2.view

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.landelia.android.R
import com.landelia.android.utils.TextAnimationUtils

import java.io.IOException

import pl.droidsonroids.gif.GifDrawable

/**
 * 授权等待动画
 */
class AuthorizationLoadingAnimation {
    /**
     * Used only for runOnUiThread in the text callbacks. Once stop sets it to null, a late
     * callback does nothing.
     */
    private var activity: Activity? = null
    var view1: View? = null
    var view2: View? = null
    var view3: View? = null
    var animation1: Animation? = null
    var animation2: Animation? = null
    var animationSet1: AnimationSet? = null
    var animationSet2: AnimationSet? = null
    var authorizationTextView: LinearLayout? = null
    var authorizationBt: RelativeLayout? = null
    var auth_line: ImageView? = null
    private var gifDrawable1: GifDrawable? = null


    fun init(contenxt: Context) {
        animation1 = AnimationUtils.loadAnimation(contenxt, R.anim.rotate)
        // One linear interpolator is shared by both rotations, so they spin at constant speed.
        val lin = LinearInterpolator() //设置速度线性
        animation1?.interpolator = lin
        animation2 = AnimationUtils.loadAnimation(contenxt, R.anim.rotate)
        animation2?.interpolator = lin
        // Passing true makes the set's own interpolator apply to its child.
        animationSet1 = AnimationSet(true)
        // Grows from 1x to 1.15x about the view centre. With repeatCount 1 it plays twice at 1000
        // each, so onAnimationEnd fires after about 2000.
        val scaleAnimation1 = ScaleAnimation(
            1f, 1.15f, 1f, 1.15f, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnimation1.repeatCount = 1
        scaleAnimation1.duration = 1000
        animationSet1?.addAnimation(scaleAnimation1)
        // Keeps the last frame so view3 stays at 1.15x until animationSet2 starts from that scale,
        // with no jump.
        animationSet1?.fillAfter = true
        animationSet2 = AnimationSet(true)
        val scaleAnimation2 = ScaleAnimation(
            1.15f, 1f, 1.15f, 1f, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnimation2.repeatCount = 1
        scaleAnimation2.duration = 1000
        animationSet2?.addAnimation(scaleAnimation2)
        animationSet2?.fillAfter = true
        // The two listeners restart each other, so view3 pulses in an endless grow and shrink loop
        // until view3 is cleared.
        animationSet1?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                view3?.startAnimation(animationSet2)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        animationSet2?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                view3?.startAnimation(animationSet1)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    /**
     * The GifDrawable constructor can throw IOException, which is passed on to the caller.
     */
    @Throws(IOException::class)
    fun start(
        activity: Activity,
        authorizationTextView: LinearLayout,
        view1: View,
        view2: View,
        view3: View,
        authorizationBtTemp: RelativeLayout,
        textViewTemp1: TextView,
        textViewTemp2: TextView,
        auth_line: ImageView,
        doctName: String
    ) {
        this.activity = activity
        this.authorizationTextView = authorizationTextView
        this.authorizationTextView?.visibility = View.VISIBLE
        gifDrawable1 = GifDrawable(activity.resources, R.mipmap.auth_g)
        this.auth_line = auth_line
        this.view1 = view1
        this.view2 = view2
        this.view3 = view3
        this.view1?.startAnimation(animation1)
        this.view2?.startAnimation(animation2)
        this.view3?.startAnimation(animationSet1)
        this.authorizationBt = authorizationBtTemp
        // A name such as "张" becomes "张医生请求查看您的数据". A name that already contains 医生 is used
        // unchanged.
        setText1(
            textViewTemp1,
            textViewTemp2,
            (if (!doctName.contains("医生")) "${doctName}医生" else doctName) + "请求查看您的数据"
        )
    }

    /**
     * Types the first line into textView1, then starts the second line on the UI thread. If stop
     * has already run, activity is null and nothing further happens.
     */
    private fun setText1(textView1: TextView, textView2: TextView, text: String) {
        TextAnimationUtils(
            textView1,
            text,
            100,
            object : TextAnimationUtils.TextAnimationUtilsCallback {
                override fun onLoadingSuccess() {
                    activity?.runOnUiThread {
                        setText2(textView2, "请点击下方“模型授权”")
                    }
                }
            })

    }

    private fun setText2(textView2: TextView, text: String) {
        TextAnimationUtils(
            textView2,
            text,
            100,
            object : TextAnimationUtils.TextAnimationUtilsCallback {
                // After the second line finishes, shows the authorization button and swaps
                // auth_line to the GIF loaded in start.
                override fun onLoadingSuccess() {
                    activity?.runOnUiThread {
                        authorizationBt?.visibility = View.VISIBLE
                        auth_line?.setImageDrawable(gifDrawable1)
                    }
                }
            })
    }

    fun stop() {
        activity = null
        authorizationTextView?.visibility = View.GONE

        view1?.clearAnimation()
        view2?.clearAnimation()
        // view3 is set to null before clearing. Clearing can end the running set and fire its
        // listener, and with view3 null that listener cannot restart the loop.
        val scaleView = view3
        view3 = null
        scaleView?.clearAnimation()
        animation1?.cancel()
        animation2?.cancel()
        animationSet1?.cancel()
        animationSet2?.cancel()
    }
}
