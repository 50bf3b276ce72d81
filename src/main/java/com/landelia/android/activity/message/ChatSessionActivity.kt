/*
 * Hosts the message list as a full-screen page: it sets a translucent status bar with dark text,
 * inflates its layout and places a MessageFragment inside it. Start opens it only for a logged-in
 * user.
 */
package com.landelia.android.activity.message

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.landelia.android.R
import com.landelia.android.activity.login.LoginActivity
import com.landelia.android.activity.mainFragment.MessageFragment
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

// 会话列表
class ChatSessionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)    //状态栏字体颜色
        init(this, R.layout.activity_chat_session)
    }

    override fun initView() {
        val messageFragment = MessageFragment()
        messageFragment.setShowBack()

        supportFragmentManager
            .beginTransaction()
            .replace(R.id.frameLayout, messageFragment)
            .commitAllowingStateLoss()
    }

    override fun initClick() {
    }

    override fun initData() {
    }

    companion object {
        /**
         * Without a login token the user gets a warning toast and is sent to the login screen
         * instead. The return keeps this activity from also opening.
         */
        fun Start(context: Context) {
            if (!UserTokenManager.isLogin()) {
                ToastManager.imageToastWarn("需要登录")
                LoginActivity.StartCanBack(context)
                return
            }
            context.startActivity(Intent(context, ChatSessionActivity::class.java))
        }
    }
}
