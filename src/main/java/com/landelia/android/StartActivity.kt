/*
 * Acts as the launch screen: it waits half a second, then either asks for privacy consent or sends
 * the user to MainActivity, choosing the route from the login state and what the launching intent
 * carries. onCreate drops repeated launcher starts, initData schedules next on the UI thread, and
 * next checks the stored consent flag before handing off to intentHandle. intentHandle forwards
 * JUMP extras, IM notification extras or a data URI to MainActivity, and every one of its branches
 * ends by finishing this activity.
 */
package com.landelia.android

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.landelia.android.activity.login.FirstLoginActivity
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.dialog.WelcomeDialog
import com.landelia.android.utils.AppStatusManager
import com.landelia.android.utils.LogUtils
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import java.io.Serializable
import java.util.ArrayList

class StartActivity: BaseActivity() {

    companion object{

        /**
         * With a null context the safe call skips startActivity, so nothing is launched and no
         * error is raised.
         */
        fun Start(context: Context?){
            val intent= Intent(context,StartActivity::class.java)
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //页面重建时丢弃原来的启动参数
        if (savedInstanceState != null) {
            // A recreated instance gets an empty intent with no extras or data, so routing falls
            // through to openAppointIntent and MainActivity.StartForAD instead of replaying an old
            // link or notification.
            intent = Intent()
        }
        //应用已在运行时再次从桌面图标启动，直接关闭
        if (!isTaskRoot) {
            val launchIntent = intent
            if (launchIntent != null) {
                val action = launchIntent.action
                if (launchIntent.hasCategory("android.intent.category.LAUNCHER")
                    && "android.intent.action.MAIN" == action) {
                    finish()
                    return
                }
            }
        }
        QMUIStatusBarHelper.translucent(this)
        init(this, R.layout.activity_start)
    }

    override fun initView() {
        setTheme(R.style.Theme_SplashTheme)
    }

    override fun initData() {
        // The 500 ms wait runs on a background thread so the UI thread is not blocked. The check
        // inside runOnUiThread stops next from running if the user left during the sleep and the
        // activity is finishing or destroyed.
        Thread{
            Thread.sleep(500)
            runOnUiThread {
                if (!isFinishing && !isDestroyed) {
                    next()
                }
            }
        }.start()
    }

    private fun next(){
        LogUtils.e("启动","....")
        AppStatusManager.getInstance().appStatus=1
        //判断是否同意隐私政策
        if (!UserMessageManager.getAgreePrivacy(context)){
            val welcomeDialog = WelcomeDialog(activity)
            welcomeDialog.init()
            welcomeDialog.setWelcomeDialogCallback(object :WelcomeDialog.WelcomeDialogCallback{
                override fun onLeftClickCallback() {
                    finish()
                }

                // On first consent this opens FirstLoginActivity and finishes, and the
                // incoming intent's extras are never routed.
                override fun onRightClickCallback() {
                    UserMessageManager.setAgreePrivacy(context,true)
                    FirstLoginActivity.Start(activity)
                    finish()
                }
            })
            welcomeDialog.show()
        }else{
            intentHandle()
        }

    }

    /**
     *
     * 三种情况：
     *  1。从浏览器出来，走参数跳转的方式
     *  2。从云信消息出来
     *  3。从正常入口进来
     *
     */
    private fun intentHandle(){
        // Extras are honoured only for a logged-in user; a logged-out launch looks only at the
        // intent's data URI.
        if (UserTokenManager.isLogin()){
            //自定义消息
            if (intent.hasExtra("JUMP")){
                val mJump = intent.getStringExtra("JUMP")
                LogUtils.e("自定义系统消息", "协议:$mJump")
                val intent1=Intent(activity, MainActivity::class.java)
                intent1.putExtra("JUMP",mJump)
                MainActivity.StartForSkip(activity,intent1)
            }else if(intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")){
                LogUtils.e("云信IM消息", "true")
                try {
                // A failed cast lands in the catch and falls back to a plain MainActivity start,
                // and so does an empty list, where list[0] throws. With two or more notifications
                // none is forwarded; with exactly one, that entry is passed on as the extra.
                val list=intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT") as ArrayList<*>
                    if (list.size>1){
                        MainActivity.Start(activity)
                    }else{
                        val intent1=Intent(activity, MainActivity::class.java)
                        intent1.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT",list[0] as Serializable)
                        MainActivity.StartForSkip(activity,intent1)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    MainActivity.Start(activity)
                }
            }else{
                openAppointIntent(intent)
            }
        }else{
            openAppointIntent(intent)
        }
        // Runs after every branch, including the catch fallback, so this screen never stays on the
        // back stack after forwarding.
        finish()
    }

    private fun openAppointIntent(intent: Intent) {
        //三方协议拉起
        if (intent.data==null){
            MainActivity.StartForAD(activity)
        }else{
            val protocol=intent.data.toString()
            LogUtils.e("自定义协议",protocol)
            val intent1=Intent(activity, MainActivity::class.java)
            intent1.putExtra("JUMP",protocol)
            MainActivity.StartForSkip(activity,intent1)
        }
    }

    override fun initClick() {

    }


}
