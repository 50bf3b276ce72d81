/*
 * Runs the privacy settings screen, where one switch turns gesture unlock on or off and another
 * turns fingerprint unlock on or off, each backed by a flag in UserMessageManager. onResume
 * re-reads both flags whenever the screen returns to the front, so anything another screen stored
 * shows up in the switches and in whether the change-pattern row is visible. Gesture changes go
 * through VerifyManager.verify with request codes that onActivityResult matches. Fingerprint
 * changes run a BiometricPromptManager authentication and store the new flag only when it
 * succeeds.
 */
package com.landelia.android.activity.setting

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.landelia.android.R
import com.landelia.android.activity.setting.fingerprint.BiometricPromptManager
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.utils.ToastManager
import com.landelia.android.utils.VerifyManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.suke.widget.SwitchButton

class GesturePwdMainActivity : BaseActivity() {

    companion object {
        fun Start(activity: Activity?) {
            val intent = Intent(activity, GesturePwdMainActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_gesture_pwd_main)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "隐私管理"
    }

    /**
     * If from throws, the exception is printed and mManager stays null, and the enable path in
     * initClick checks for that.
     */
    override fun initData() {
        try {
            mManager = BiometricPromptManager.from(this)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Syncs both switches with the stored flags on every resume, which also undoes a flip that was
     * never saved. For example, turning switch2 on opens GestureSettingActivity, and backing out
     * without a confirmed pattern leaves the flag false, so the switch goes back to off here.
     */
    override fun onResume() {
        super.onResume()
        if (UserMessageManager.getIsOpenGesture(activity)){
            findViewById<SwitchButton>(R.id.switch2).isChecked = true
            findViewById<RelativeLayout>(R.id.updateView).visibility = View.VISIBLE
        }else{
            findViewById<SwitchButton>(R.id.switch2).isChecked = false
            findViewById<RelativeLayout>(R.id.updateView).visibility = View.GONE
        }
        val mFingerprintSwitchBtn=findViewById<SwitchButton>(R.id.switch1)
        mFingerprintSwitchBtn.isChecked = UserMessageManager.getIsSettingFingerprint(activity)
    }

    override fun initClick() {
        //手势解锁密码
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        // Asks for the current gesture first; onActivityResult handles gestureVerifyActivityCode1
        // by opening GestureSettingActivity.
        findViewById<RelativeLayout>(R.id.updateView).setOnClickListener {
            VerifyManager.verify(activity, GestureVerifyActivity.gestureVerifyActivityCode1)
        }
        //指纹解锁密码
        findViewById<RelativeLayout>(R.id.bt3).setOnClickListener(object :NoMultipleClickListener(){
            override fun onNoMultipleClick(v: View) {
                // When fingerprint unlock is already on, a successful check turns it off, and
                // every other outcome sets switch1 back to checked to match the stored flag.
                if (UserMessageManager.getIsSettingFingerprint(activity)){
                    mManager!!.authenticate(object :BiometricPromptManager.OnBiometricIdentifyCallback{
                        override fun onUsePassword() {
                            ToastManager.imageToastError("请使用指纹关闭解锁")
                            findViewById<SwitchButton>(R.id.switch1).isChecked = true
                        }

                        override fun onSucceeded() {
                            UserMessageManager.setIsSettingFingerprint(activity, false)
                            findViewById<SwitchButton>(R.id.switch1).isChecked = false
                        }

                        override fun onCancel() {
                            findViewById<SwitchButton>(R.id.switch1).isChecked =true
                        }

                        override fun onError(code: Int, reason: String?) {
                            findViewById<SwitchButton>(R.id.switch1).isChecked =true
                        }

                        override fun onFailed() {
                            ToastManager.imageToastError("指纹验证失败")
                            findViewById<SwitchButton>(R.id.switch1).isChecked =true
                        }

                    })
                }else{
                    // Enabling stops at the first failed check and resets switch1 to off. The
                    // checks run in this order: SDK level at or below M (API 23), no helper, no
                    // hardware, no enrolled fingerprint or no secure lock screen, and a prompt
                    // that cannot be used.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        ToastManager.imageToastError("系统版本太低，不能使用指纹")
                        findViewById<SwitchButton>(R.id.switch1).isChecked =false
                        return
                    }
                    if (mManager == null) {
                        ToastManager.imageToastError("不能使用指纹")
                        findViewById<SwitchButton>(R.id.switch1).isChecked =false
                        return
                    }
                    // 是否在设备上验证生物识别技术。
                    if (!mManager!!.isHardwareDetected) {
                        ToastManager.imageToastError("硬件不支持")
                        findViewById<SwitchButton>(R.id.switch1).isChecked =false
                        return
                    }

                    // 在设备上是否注册了任何指纹。
                    if (!(mManager!!.hasEnrolledFingerprints() && mManager!!.isKeyguardSecure)) {
                        ToastManager.imageToastError("指纹没有设置")
                        findViewById<SwitchButton>(R.id.switch1).isChecked =false
                        return
                    }
                    // 是否可以开始生物识别过程。
                    if (!mManager!!.isBiometricPromptEnable) {
                        ToastManager.imageToastError("不支持指纹")
                        findViewById<SwitchButton>(R.id.switch1).isChecked =false
                        return
                    }
                    // Only success stores the flag as true; cancel, error, failure or the password
                    // option leave it unchanged and set switch1 off.
                    mManager!!.authenticate(object :BiometricPromptManager.OnBiometricIdentifyCallback{
                        override fun onUsePassword() {
                            ToastManager.imageToastError("请使用指纹开启解锁")
                            findViewById<SwitchButton>(R.id.switch1).isChecked =false
                        }

                        override fun onSucceeded() {
                            UserMessageManager.setIsSettingFingerprint(activity, true)
                            findViewById<SwitchButton>(R.id.switch1).isChecked =true
                        }

                        override fun onCancel() {
                            findViewById<SwitchButton>(R.id.switch1).isChecked =false
                        }

                        override fun onError(code: Int, reason: String?) {
                            findViewById<SwitchButton>(R.id.switch1).isChecked =false
                        }

                        override fun onFailed() {
                            ToastManager.imageToastError("指纹验证失败")
                            findViewById<SwitchButton>(R.id.switch1).isChecked =false
                        }

                    })
                }
            }
        })
        // Checking the switch while gesture unlock is off opens GestureSettingActivity, and
        // unchecking it while on asks for the gesture with gestureVerifyActivityCode4. If the
        // isChecked set in onResume triggers this listener, the flag checks keep it from opening
        // anything, since the switch already matches the flag.
        findViewById<SwitchButton>(R.id.switch2).setOnCheckedChangeListener { _, isChecked ->
           if (isChecked){
               if (UserMessageManager.getIsOpenGesture(activity) == false){
                   GestureSettingActivity.Start(activity)
                   findViewById<RelativeLayout>(R.id.updateView).visibility = View.GONE

               }
           }else{
               if (UserMessageManager.getIsOpenGesture(activity) == true){
                   VerifyManager.verify(activity, GestureVerifyActivity.gestureVerifyActivityCode4)
               }
           }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled verification changes nothing here, and onResume then restores the switch
        // from the flag.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == GestureVerifyActivity.gestureVerifyActivityCode1) {
            GestureSettingActivity.Start(activity)
        }
        // A confirmed gesture for the turn-off request clears the flag and hides the
        // change-pattern row.
        if (requestCode == GestureVerifyActivity.gestureVerifyActivityCode4) {
            UserMessageManager.setIsOpenGesture(activity, false)
            findViewById<RelativeLayout>(R.id.updateView).visibility = View.GONE
        }

    }

    /**
     * Set in initData; stays null when creating the helper threw.
     */
    private var mManager: BiometricPromptManager? = null
}
