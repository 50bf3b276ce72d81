/*
 * Lets the user set a gesture unlock pattern by drawing it twice on a Lock9View. The draw callback
 * turns the node numbers into a string code and keeps the first valid draw in tmp_password. A
 * second draw that matches it stores the pattern and the enabled flag through UserMessageManager
 * and closes the screen, which GesturePwdMainActivity then picks up in its onResume. A
 * LinkageGroup, when visible, mirrors the nodes as they are connected and is cleared after each
 * finished draw.
 */
package com.landelia.android.activity.setting

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.landelia.android.R
import com.landelia.android.activity.setting.gestureView.LinkageGroup
import com.landelia.android.activity.setting.gestureView.Lock9View
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

class GestureSettingActivity : BaseActivity() {

    companion object {
        fun Start(activity: Activity?) {
            val intent = Intent(activity, GestureSettingActivity::class.java)
            activity?.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_gesture_setting)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "设置手势密码"
    }
    override fun initData() {
        findViewById<Lock9View>(R.id.lock_9_view).setGestureCallback(object :Lock9View.GestureCallback{
            // Mirrors the connected nodes onto the LinkageGroup preview in the lock view's line
            // color, and is skipped while the preview is hidden.
            override fun onNodeConnected(numbers: IntArray) {
                if (findViewById<LinkageGroup>(R.id.linkageParentView).visibility == View.VISIBLE) {
                    findViewById<LinkageGroup>(R.id.linkageParentView).autoLinkage(
                        numbers,
                        findViewById<Lock9View>(R.id.lock_9_view).lineColor
                    )
                }
            }
            override fun onGestureFinished(password: IntArray): Boolean {
                // Joins the node numbers with no separator, e.g. nodes 1, 2, 3, 6 give the code
                // "1236".
                val pwd = StringBuilder()
                password.forEach { pwd.append(it) }
                val code = pwd.toString()
                // An empty tmp_password means no first draw has been accepted yet. A first draw
                // needs at least 4 nodes, so an accepted code is never empty.
                if (tmp_password.isEmpty()) {
                    when {
                        password.size < 4 -> {
                            findViewById<TextView>(R.id.hintDescTv).setTextColor(Color.RED)
                            findViewById<TextView>(R.id.hintDescTv).text = "至少链接4个点,请重新绘制"
                            if (findViewById<LinkageGroup>(R.id.linkageParentView).visibility == View.VISIBLE) {
                                findViewById<LinkageGroup>(R.id.linkageParentView).clearLinkage() }
                            return true
                        }
                        password.size >= 4 -> {
                            if (findViewById<LinkageGroup>(R.id.linkageParentView).visibility == View.VISIBLE) {
                                findViewById<LinkageGroup>(R.id.linkageParentView).clearLinkage() }
                            findViewById<TextView>(R.id.hintDescTv).setTextColor(Color.GRAY)
                            findViewById<TextView>(R.id.hintDescTv).text = "请再次绘制解锁图案"
                            // Keeps the first draw, then falls through to the final return false.
                            tmp_password = code
                        }
                    }
                } else {
                    when {
                        password.size < 4 -> {
                            // A too-short second draw also discards the first one, so the user
                            // starts over at the first stage.
                            tmp_password = ""
                            findViewById<TextView>(R.id.hintDescTv).setTextColor(Color.RED)
                            findViewById<TextView>(R.id.hintDescTv).text = "至少链接4个点,请重新绘制"
                            if (findViewById<LinkageGroup>(R.id.linkageParentView).visibility == View.VISIBLE) {
                                findViewById<LinkageGroup>(R.id.linkageParentView).clearLinkage() }
                            return true
                        }
                        // A mismatch clears the first draw as well, so the next draw counts as a
                        // new first draw.
                        code != tmp_password -> {
                            if (findViewById<LinkageGroup>(R.id.linkageParentView).visibility == View.VISIBLE) {
                                findViewById<LinkageGroup>(R.id.linkageParentView).clearLinkage() }
                            findViewById<TextView>(R.id.hintDescTv).text = "两次绘制不一致,请重新绘制"
                            findViewById<TextView>(R.id.hintDescTv).setTextColor(Color.RED)
                            tmp_password = ""
                            return true
                        }
                        code == tmp_password -> {
                            findViewById<TextView>(R.id.hintDescTv).text = "设置手势密码成功"
                            findViewById<TextView>(R.id.hintDescTv).setTextColor(Color.GRAY)
                            if (findViewById<LinkageGroup>(R.id.linkageParentView).visibility == View.VISIBLE) {
                                findViewById<LinkageGroup>(R.id.linkageParentView).clearLinkage() }
                            //成功保存
                            UserMessageManager.setGestureSurplusCount(activity, 5)
                            UserMessageManager.setIsOpenGesture(activity, true)
                            UserMessageManager.setGesturePwd(activity,code)
                            finish()
                            return false
                        }
                    }
                }
                return false
            }

        })
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
    }
    /**
     * Code of the first accepted draw, or empty while waiting for one.
     */
    private var tmp_password: String = ""
}
