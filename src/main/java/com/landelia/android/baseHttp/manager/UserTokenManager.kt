/*
 * Keeps the signed-in user's credentials and a login flag in shared preferences through
 * SharePreferenceUtils, all from static companion members. saveAccountMessage writes the flag and
 * a Gson JSON copy of UserTokenModel together, and getAccountMessage parses that JSON back.
 * isLogin reads only the flag, so the two agree only while writes go through saveAccountMessage
 * rather than setLoginState alone.
 */
package com.landelia.android.baseHttp.manager

import android.content.Context
import com.landelia.android.MyApplication
import com.landelia.android.baseHttp.model.UserTokenModel
import com.landelia.android.utils.SharePreferenceUtils
import com.google.gson.Gson

//用户登录凭证处理
class UserTokenManager {

    /**
     * Listener type for the shared userTokenManagerLogoutCallback field below.
     */
    interface UserTokenManagerLogoutCallback{
        fun onLogout()
    }

    companion object {
        private val gson = Gson()

        //储存用户信息，传null时清除本地数据
        fun saveAccountMessage(context: Context, userMessageModel: UserTokenModel?) {
            // Any exception from serialising or writing is printed and swallowed, so callers get
            // no sign that a save failed.
            try {
                // Null means log out: the flag goes false and the account entry becomes an empty
                // string, which getAccountMessage treats as nothing saved.
                if (userMessageModel == null) {
                    setLoginState(context, false)
                    SharePreferenceUtils.getInstance(context)
                        .writeConfig("userAccount_landelia", "")
                } else {
                    //登录状态
                    setLoginState(context, true)
                    val accountStr = gson.toJson(userMessageModel)
                    SharePreferenceUtils.getInstance(context)
                        .writeConfig("userAccount_landelia", accountStr)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun getAccountMessage(): UserTokenModel? {
            return getAccountMessage(MyApplication.getContext())
        }

        //获取用户登录信息，未保存时返回null
        fun getAccountMessage(context: Context): UserTokenModel? {
            // Stays null when the read yields the empty default or stored empty string, or when
            // Gson parsing throws.
            var userMessageModel: UserTokenModel? = null
            try {
                val accountStr = SharePreferenceUtils.getInstance(context)
                    .readConfig("userAccount_landelia", "")
                if (accountStr != "") {
                    userMessageModel = gson.fromJson(
                        accountStr,
                        UserTokenModel::class.java
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return userMessageModel
        }


        //保存用户登录状态
        fun setLoginState(context: Context, isLogin: Boolean) {
            SharePreferenceUtils.getInstance(context)
                .writeBolConfig("isLoginSystem_landelia", isLogin)
        }

        /**
         * Uses the context from MyApplication.getContext(), like the other context-free overloads
         * here.
         */
        fun isLogin(): Boolean {
            return isLogin(MyApplication.getContext())
        }

        //获取用户登录状态
        fun isLogin(context: Context): Boolean {
            return SharePreferenceUtils.getInstance(context).readBolConfig("isLoginSystem_landelia", false)
        }

        /**
         * One shared listener for the whole process. Assigning replaces the previous one, and it
         * stays referenced until set back to null.
         */
        var userTokenManagerLogoutCallback: UserTokenManagerLogoutCallback? = null

        //保存唯一key
        fun saveOnlyKey(key: String) {
            // Kept under its own key, apart from the account JSON, so saveAccountMessage(null)
            // leaves it in place.
            SharePreferenceUtils.getInstance(MyApplication.getContext()).writeConfig("only_k_landelia2", key)
        }

        fun getOnlyKey(): String {
            return SharePreferenceUtils.getInstance(MyApplication.getContext()).readConfig("only_k_landelia2", "")
        }
    }
}
