/*
 * Verifies the user by matching a gesture drawn on a Lock9View against the stored gesture
 * password, or through a MsgVerifyDialog as an alternative. A counter of remaining attempts is
 * kept in UserMessageManager. It is read on every gesture, lowered on each mismatch, and reset to
 * 5 by either kind of success. Both success paths set RESULT_OK and finish, and the back button
 * sets RESULT_CANCELED. The static currentCode is set by Start before launch, and initView reads
 * it to choose the hint text.
 */
package com.landelia.android.activity.setting

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.landelia.android.R
import com.landelia.android.activity.setting.dialog.MsgVerifyDialog
import com.landelia.android.activity.setting.gestureView.Lock9View
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

class GestureVerifyActivity : BaseActivity() {
    /**
     * Built in initView and released in onDestroy. It stays null until initView runs, so the
     * verify button does nothing before then.
     */
    var msgVerifyDialog: MsgVerifyDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_gesture_view)
    }

    override fun initData() {
        findViewById<Lock9View>(R.id.lock_9_view).setGestureCallback(object : Lock9View.GestureCallback {
            override fun onGestureFinished(numbers: IntArray): Boolean {
                // Read fresh on each attempt, so a count lowered on an earlier visit still applies
                // here.
                val surplusCount = UserMessageManager.getGestureSurplusCount(activity)
                // A stored count of 0 or less rejects the attempt before any comparison, so even
                // the right pattern is refused. Starting from 5, five wrong gestures bring it to
                // 0.
                if (surplusCount <= 0) {
                    ToastManager.imageToastError("手势密码超过五次，请重新登录")
                    return false
                }
                // The node numbers are joined with no separator, so [1, 2, 5, 9] becomes "1259".
                // That string is compared as text with the stored password.
                val sb = StringBuilder()
                for (i in numbers) {
                    sb.append(i)
                }
                val s = sb.toString()
                if (UserMessageManager.getGesturePwd(activity) == s) {
                    findViewById<TextView>(R.id.hintDescTv).setTextColor(Color.GRAY)
                    // A correct gesture restores the full five attempts, whatever was left.
                    UserMessageManager.setGestureSurplusCount(context, 5)
                    setResult(RESULT_OK)
                    finish()
                } else {
                    findViewById<TextView>(R.id.hintDescTv).setTextColor(Color.RED)
                    // The shown count and the saved count are both surplusCount - 1. A stored 3
                    // displays 2 and saves 2.
                    findViewById<TextView>(R.id.hintDescTv).text = "手势密码不正确,剩余尝试次数" + (surplusCount - 1) + "次"
                    UserMessageManager.setGestureSurplusCount(context, surplusCount - 1)
                }
                // Both this path and the lockout path return false.
                return false
            }

            override fun onNodeConnected(numbers: IntArray) {
            }

        })
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        findViewById<TextView>(R.id.verifyMsgBt).setOnClickListener {
            msgVerifyDialog?.show()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Only codes 10001 and 10004 show the "enter original gesture" prompt. Any other value
        // clears the hint.
        when (currentCode) {
            GestureVerifyActivityCode1, GestureVerifyActivityCode4 -> {
                findViewById<TextView>(R.id.hintText).text = "请输入原手势密码"
            }
            else -> {
                findViewById<TextView>(R.id.hintText).text = ""
            }
        }

        findViewById<TextView>(R.id.titleText).text = "验证手势密码"

        msgVerifyDialog = MsgVerifyDialog(activity, 1)
        msgVerifyDialog?.setMsgVerifyDialogCallback(object : MsgVerifyDialog.MsgVerifyDialogCallback {
            override fun onVerifySuccess() {
                // Passing the dialog also resets the attempt counter to 5, so it unlocks gesture
                // entry after a lockout.
                UserMessageManager.setGestureSurplusCount(context, 5)
                setResult(Activity.RESULT_OK)
                finish()
            }

        })
        msgVerifyDialog?.init()
    }

    override fun onDestroy() {
        super.onDestroy()
        msgVerifyDialog?.release()
    }

    companion object {
        private val GestureVerifyActivityCode1 = 10001
        private val GestureVerifyActivityCode2 = 10002
        private val GestureVerifyActivityCode3 = 10003
        private val GestureVerifyActivityCode4 = 10004

        public val gestureVerifyActivityCode1: Int
            get() = GestureVerifyActivityCode1
        public val gestureVerifyActivityCode2: Int
            get() = GestureVerifyActivityCode2
        public val gestureVerifyActivityCode3: Int
            get() = GestureVerifyActivityCode3
        public val gestureVerifyActivityCode4: Int
            get() = GestureVerifyActivityCode4

        /**
         * This is shared static state, written only by the two-argument Start. The one-argument
         * Start leaves the previous value, so the hint follows the last coded launch.
         */
        var currentCode = 0

        fun Start(activity: Activity?, code: Int) {
            val intent: Intent? = Intent(activity, GestureVerifyActivity::class.java)
            // It is assigned before launch so that initView sees it. The same code is used as the
            // request code the caller receives in onActivityResult.
            currentCode = code
            activity?.startActivityForResult(intent, code)
        }

        /**
         * This launch expects no result, so the setResult calls reach no caller.
         */
        fun Start(activity: Activity?) {
            val intent: Intent? = Intent(activity, GestureVerifyActivity::class.java)
            activity?.startActivity(intent)
        }
    }
}
