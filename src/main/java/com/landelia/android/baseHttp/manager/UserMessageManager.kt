/*
 * Persists the signed-in customer's profile and many per-user settings in the app's key-value
 * preferences, turning objects and lists into JSON with Gson. Most keys end with the current
 * account ID read from UserTokenManager, so each account keeps its own gesture, fingerprint,
 * location, draft, search and QR-code data; with no stored account that suffix becomes the text
 * "null". Clearing writes an empty string, and readers turn empty or unparsable content back into
 * null or an empty list. LogoutManager erases the profile by saving null here.
 */
package com.landelia.android.baseHttp.manager

import android.content.Context
import com.landelia.android.MyApplication
import com.landelia.android.activity.address.model.SelectCityModel
import com.landelia.android.activity.storeEvaluate.model.CommentDraftSaveModel
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.SharePreferenceUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import wellalia.City
import wellalia.Customer
import wellalia.Itemkind

class UserMessageManager {

    companion object {
        /**
         * Serializes only the profile and the location. Every other method uses
         * HttpMethodManger.gson, and each save and read pair goes through the same instance.
         */
        private val gson = Gson()

        /**
         * 保存登录用户信息
         */
        fun saveUserMessage(context:Context,userMessageModel: Customer.CustomerInfo?){
            // A serialization failure is only printed, and writeConfig is then skipped, so the
            // previously stored profile stays in place.
            try {
                if (null != userMessageModel){
                    val json = gson.toJson(userMessageModel)
                    SharePreferenceUtils.getInstance(context).writeConfig("userMessage_aist",json)
                }else{
                    // An empty string marks "no profile", and getUserMessage turns it back into
                    // null.
                    SharePreferenceUtils.getInstance(context).writeConfig("userMessage_aist","")
                }
            }catch (e :Exception){
                e.printStackTrace()
            }
        }

        /**
         * 获取用户信息
         */
        fun getUserMessage(context: Context):Customer.CustomerInfo?{
            var userInfo: Customer.CustomerInfo? = null
            try {
                val str = SharePreferenceUtils.getInstance(context).readConfig("userMessage_aist","")
                // Parsing is skipped when nothing is stored. Corrupt JSON is caught as well, and
                // in both cases the result is null.
                if (str!= "")
                    userInfo = gson.fromJson(str, (Customer.CustomerInfo::class.java))
            }catch (e :Exception){
                e.printStackTrace()
            }
            return userInfo
        }

        /**
         * The login account is stored device-wide under one fixed key, not per account. It reads
         * back as "" if it was never saved.
         */
        fun saveLoginAccount(context: Context,account:String){
            SharePreferenceUtils.getInstance(context).writeConfig("account_s_m",account)
        }

        fun getLoginAccount(context: Context):String{
            return SharePreferenceUtils.getInstance(context).readConfig("account_s_m","")
        }

        /**
         * 设置是否打开手势密码
         */
        fun setIsOpenGesture(context: Context,isOpen:Boolean){
            // The key is scoped by account ID. For example, account 42 gives
            // is_open_gesture_asit42, while logged-out states all share the key ending in "null".
            SharePreferenceUtils.getInstance(context).writeBolConfig("is_open_gesture_asit" + UserTokenManager.getAccountMessage()?.accountId.toString(),isOpen)
        }

        /**
         * 获取是否打开手势密码
         */
        fun getIsOpenGesture(context: Context):Boolean{
            return SharePreferenceUtils.getInstance(context).readBolConfig("is_open_gesture_asit" + UserTokenManager.getAccountMessage()?.accountId.toString(),false)
        }

        /**
         * 保存手势密码
         */
        fun setGesturePwd(context: Context,value:String){
            SharePreferenceUtils.getInstance(context).writeConfig("gesture_pwd_asit" + UserTokenManager.getAccountMessage()?.accountId.toString(),value)
        }

        /**
         * 获取手势密码
         */
        fun getGesturePwd(context: Context):String{
            return SharePreferenceUtils.getInstance(context).readConfig("gesture_pwd_asit" + UserTokenManager.getAccountMessage()?.accountId.toString(),"")
        }

        /**
         * 设置剩余手势输入次数
         */
        fun setGestureSurplusCount(context: Context,value:Int){
            SharePreferenceUtils.getInstance(context).writeIntConfig("gesture_surplus_count_asit" + UserTokenManager.getAccountMessage()?.accountId.toString(),value)
        }

        /**
         * 获取剩余手势输入次数
         */
        fun getGestureSurplusCount(context: Context):Int{
            // Reads back as 0 when nothing was ever written for this account.
            return SharePreferenceUtils.getInstance(context).readIntConfig("gesture_surplus_count_asit" + UserTokenManager.getAccountMessage()?.accountId.toString(),0)
        }

        /**
         * 设置是否为设置指纹
         */
        fun setIsSettingFingerprint(context: Context,isSetting:Boolean){
            SharePreferenceUtils.getInstance(context).writeBolConfig("is_setting_fingerprint_asit" + UserTokenManager.getAccountMessage()?.accountId.toString(),isSetting)
        }

        /**
         * 获取是否为设置指纹密码
         */
        fun getIsSettingFingerprint(context: Context):Boolean{
            return SharePreferenceUtils.getInstance(context).readBolConfig("is_setting_fingerprint_asit" + UserTokenManager.getAccountMessage()?.accountId.toString(),false)
        }

        /**
         * 设置隐私政策是否同意
         * @param context
         * @param agree
         */
        fun setAgreePrivacy(context: Context,agree:Boolean){
            // The answer is stored without an account suffix, so it stays the same across logout
            // and account switches.
            SharePreferenceUtils.getInstance(context).writeBolConfig("is_Privacy_asit",agree)
        }

        /**
         *获取隐私政策是否同意
         * @param context
         * @return
         */
        fun getAgreePrivacy(context: Context):Boolean{
            return SharePreferenceUtils.getInstance(context).readBolConfig("is_Privacy_asit",false)
        }

        /**
         * 保存用户选择位置信息
         */
        fun saveUserLocationMsg(context:Context,model: SelectCityModel?){
            try {
                // The key is computed before the null check, so clearing hits the same
                // account-scoped entry that saving uses, e.g. userLocation_42.
                val key = UserTokenManager.getAccountMessage()?.accountId.toString()
                if (null != model){
                    val json = gson.toJson(model)
                    SharePreferenceUtils.getInstance(context).writeConfig("userLocation_$key",json)
                }else{
                    SharePreferenceUtils.getInstance(context).writeConfig("userLocation_$key","")
                }
            }catch (e :Exception){
                e.printStackTrace()
            }
        }

        /**
         * 获取用户选择位置信息
         */
        fun getUserLocationMsg(context: Context):SelectCityModel?{
            var cityModel: SelectCityModel? = null
            try {
                val key = UserTokenManager.getAccountMessage()?.accountId.toString()
                val str = SharePreferenceUtils.getInstance(context).readConfig("userLocation_$key","")
                if (str!= "")
                    cityModel = gson.fromJson(str, (SelectCityModel::class.java))
            }catch (e :Exception){
                e.printStackTrace()
            }
            return cityModel
        }

        /**
         * 保存问答内容
         */
        fun saveQuestionAnswerData(context:Context,questionId:String,htmlStr:String){
            val key = UserTokenManager.getAccountMessage()?.accountId.toString()
            // There is no separator between account and question ID: account 42 with question 7
            // gives save_question_answer_for427.
            SharePreferenceUtils.getInstance(context).writeConfig("save_question_answer_for" + key + questionId,htmlStr)
        }

        /**
         * 获取问答内容
         */
        fun getQuestionAnswerData(context: Context,questionId: String):String{
            val key = UserTokenManager.getAccountMessage()?.accountId.toString()
            return SharePreferenceUtils.getInstance(context).readConfig("save_question_answer_for" + key + questionId,"")
        }

        /**
         * 保存评论草稿
         */
        fun setSaveComment(context: Context,orderId:Long,commentModel: CommentDraftSaveModel?){
            // Passing null stores "", which clears the draft for this order.
            val save = if (null == commentModel){
                ""
            }else{
                HttpMethodManger.gson.toJson(commentModel)
            }
            val key = UserTokenManager.getAccountMessage()?.accountId.toString()
            SharePreferenceUtils.getInstance(context).writeConfig("save_comment_for" + key + orderId,save)
        }

        /**
         * 获取评论草稿
         */
        fun getSaveComment(context: Context,orderId:Long):CommentDraftSaveModel?{
            var commentModel: CommentDraftSaveModel? = null
            try {
                val key = UserTokenManager.getAccountMessage()?.accountId.toString()
                val content = SharePreferenceUtils.getInstance(context).readConfig("save_comment_for" + key + orderId,"")
                // There is no empty check here. Gson yields null for empty content, and malformed
                // content is caught, so both cases return null.
                commentModel = HttpMethodManger.gson.fromJson(content, CommentDraftSaveModel::class.java)
            }catch (e:Exception){
                e.printStackTrace()
            }
            return commentModel
        }

        /**
         * 保存搜索关键词
         */
        fun setSaveUserSearchKey(context: Context, keyList:ArrayList<String>){
            val json = HttpMethodManger.gson.toJson(keyList)
            // Logged-out users save under the bare prefix with an empty suffix, not the "null"
            // suffix used elsewhere. This shared list is the one getUserSearchKeyList falls back
            // to.
            val key = if (UserTokenManager.isLogin()) UserTokenManager.getAccountMessage()?.accountId.toString() else ""
            SharePreferenceUtils.getInstance(context).writeConfig("save_search_key_for" + key,json)
        }

        /**
         * 删除用户保存的搜索关键字
         */
        fun clearUserSearchKey(context: Context){
            if (UserTokenManager.isLogin()){
                val userId = UserTokenManager.getAccountMessage()?.accountId.toString()
                SharePreferenceUtils.getInstance(context).writeConfig("save_search_key_for" + userId,"")
            }
            // The shared logged-out list is always cleared too, so a logged-in user also loses the
            // fallback list.
            SharePreferenceUtils.getInstance(context).writeConfig("save_search_key_for","")
        }

        /**
         * 获取用户搜索关键字
         */
        private fun getSearchKeyList(context: Context,userId:String):ArrayList<String>{
            val list = ArrayList<String>()
            val content = SharePreferenceUtils.getInstance(context).readConfig("save_search_key_for" + userId,"")
            // For empty content Gson returns null, which leaves the list empty. Malformed JSON is
            // not caught here, so it propagates to the caller.
            val keyList = HttpMethodManger.gson.fromJson<ArrayList<String>>(content, object : TypeToken<ArrayList<String>>() {}.type)
            if (null != keyList){
                list.addAll(keyList)
            }
            return list
        }

        /**
         * 获取用户搜索关键字
         */
        fun getUserSearchKeyList(context: Context):ArrayList<String>{
            val list = ArrayList<String>()
            if (UserTokenManager.isLogin()){
                val userId = UserTokenManager.getAccountMessage()?.accountId.toString()
                list.addAll(getSearchKeyList(context,userId))
                // A logged-in account with no saved keys shows the list saved while logged out
                // instead.
                if (list.size ==0){
                    list.addAll(0,getSearchKeyList(context,""))
                }
            }else{
                list.addAll(0,getSearchKeyList(context,""))
            }
            return list
        }

        /**
         * 保存等级数据
         */
        fun setSaveLevelData(newItemKindList:ArrayList<Itemkind.NewItemKind>){
            val json = HttpMethodManger.gson.toJson(newItemKindList)
            // Level data is global rather than per account, and it is written through the
            // application context.
            SharePreferenceUtils.getInstance(MyApplication.getContext()).writeConfig("save_level_data",json)
        }
        /**
         * 获取等级数据
         */
        fun getSaveLevelData():ArrayList<Itemkind.NewItemKind>{
            val list = ArrayList<Itemkind.NewItemKind>()
            val content = SharePreferenceUtils.getInstance(MyApplication.getContext()).readConfig("save_level_data","")
            // Empty content gives an empty list, while malformed JSON propagates uncaught.
            val keyList = HttpMethodManger.gson.fromJson<ArrayList<Itemkind.NewItemKind>>(content, object : TypeToken<ArrayList<Itemkind.NewItemKind>>() {}.type)
            if (null != keyList){
                list.addAll(keyList)
            }
            return list
        }

        /**
         * 保存协平台的广告数据
         */
        fun setSaveCoopen(context: Context,coopen: City.QueryCoopenAd?){
            // Passing null stores "", and getSaveCoopen turns that back into null.
            val json = if (null == coopen)"" else HttpMethodManger.gson.toJson(coopen)
            SharePreferenceUtils.getInstance(context).writeConfig("coopen_s",json)
        }

        /**
         * 获取协平台的广告数据
         */
        fun getSaveCoopen(context: Context):City.QueryCoopenAd?{
            var coopen: City.QueryCoopenAd? = null
            try {
               val content = SharePreferenceUtils.getInstance(context).readConfig("coopen_s","")
                // The raw stored JSON is logged on every read.
                LogUtils.e("coopen_s_json",content)
                // Empty content makes Gson return null, and malformed content is caught, so the
                // result is null in both cases.
                coopen = HttpMethodManger.gson.fromJson(content, City.QueryCoopenAd::class.java)
            }catch (e:Exception){
                e.printStackTrace()
            }
            return coopen
        }

        /**
         * 检查是否显示过二维码
         */
        fun checkCodeIsShow(code: String):Boolean{
            // Logged-out users get true, as if the code was already shown, and nothing is
            // recorded.
            if (!UserTokenManager.isLogin()){
                return true
            }

            val userId = UserTokenManager.getAccountMessage()?.accountId.toString()
            val codeList = getQRCodeList(MyApplication.getContext(),userId)
            var isShow = false
            // return@forEach only ends the current lambda call, so scanning continues. Once isShow
            // is true the result does not change.
            codeList.forEach {
                if (it == code){
                    isShow = true
                    return@forEach
                }
            }
            // On the first sighting the code is appended and the whole list rewritten, so the next
            // call with the same code returns true. For example, stored [a] with code b returns
            // false and saves [a, b].
            if (!isShow){
                codeList.add(code)
                val save = HttpMethodManger.gson.toJson(codeList)
                SharePreferenceUtils.getInstance(MyApplication.getContext()).writeConfig("qrcode_for" + userId,save)
            }
            return isShow
        }

        /**
         * 获取已显示过的二维码列表
         */
        private fun getQRCodeList(context: Context,userId:String):ArrayList<String>{
            val list = ArrayList<String>()
            val content = SharePreferenceUtils.getInstance(context).readConfig("qrcode_for" + userId,"")
            // Empty content gives an empty list, and malformed JSON propagates to checkCodeIsShow
            // uncaught.
            val keyList:ArrayList<String>? = HttpMethodManger.gson.fromJson(content, object : TypeToken<ArrayList<String>>() {}.type)
            if (null != keyList){
                list.addAll(keyList)
            }
            return list
        }
    }
}
