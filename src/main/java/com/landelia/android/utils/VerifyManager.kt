/*
 * Starts user verification either through the gesture screen or through a biometric prompt. The
 * prompt's outcome is passed on to a VerifyManagerFingerprintCallback.
 */
package com.landelia.android.utils

import android.app.Activity

import com.landelia.android.activity.setting.GestureVerifyActivity
import com.landelia.android.activity.setting.fingerprint.BiometricPromptManager

class VerifyManager {
    /**
     * onGesture means the user chose the password path; onError covers prompt errors, cancellation
     * and setup failures.
     */
    interface VerifyManagerFingerprintCallback {
        fun onError()
        fun onSuccess()
        fun onGesture()
    }

    companion object {
        fun verify(activity: Activity, code: Int) {
            GestureVerifyActivity.Start(activity, code)
        }

        /**
         * Holds the latest prompt manager; each verifyFingerprint call replaces it.
         */
        private var mManager: BiometricPromptManager? = null
        fun verifyFingerprint(activity: Activity, callback: VerifyManagerFingerprintCallback) {
            try {
                mManager = BiometricPromptManager.from(activity)
                mManager!!.authenticate(object : BiometricPromptManager.OnBiometricIdentifyCallback {
                    override fun onUsePassword() {
                        callback.onGesture()
                    }

                    override fun onSucceeded() {
                        callback.onSuccess()
                    }

                    // A failed match only shows an error toast and does not call the callback.
                    override fun onFailed() {
                        ToastManager.imageToastError("指纹验证失败")
                    }

                    override fun onError(code: Int, reason: String) {
                        callback.onError()
                    }

                    override fun onCancel() {
                        callback.onError()
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                callback.onError()
            }
        }
    }
}
