/*
 * Routes a link string to a screen. http and https links, in any letter case, open MyWebActivity
 * directly; any other link is dispatched on its host, with ids read from the query. For non-web
 * links only the host is checked, not the scheme, and host matching is case-sensitive. A null
 * context or empty url does nothing, unknown hosts are only logged, and any exception thrown while
 * starting a page is caught and printed.
 */
package com.landelia.android.utils

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.landelia.android.MainActivity
import com.landelia.android.activity.doctor.DoctorMainActivity
import com.landelia.android.activity.hospital.HospitalMainActivity
import com.landelia.android.activity.questionsDetails.QuestionsDetailsActivity2
import com.landelia.android.activity.store.AllCategoriesActivity
import com.landelia.android.activity.store.CyclopediaSingleActivity
import com.landelia.android.activity.store.StoreDetailsMainActivity
import com.landelia.android.activity.store.StoreSecondLevelClassifyActivity
import com.landelia.android.activity.videoDetails.VideoDetailsActivity
import com.landelia.android.activity.vip.VipDetailsActivity
import com.landelia.android.activity.web.MyWebActivity

/**
 * 广告、推送、消息里的跳转链接。http(s) 链接用内置浏览器打开；
 * 其他链接按 host 打开对应页面，参数在 query 里，如 scheme://doctor?doctorId=12
 */
class UriSchemeManager {
    companion object {

        fun checkUrl(context: Context?, url: String?) {
            if (context == null || TextUtils.isEmpty(url)) {
                return
            }
            LogUtils.e("跳转链接", url)
            val uri = Uri.parse(url)
            val scheme = uri.scheme?.lowercase()
            if (scheme == "http" || scheme == "https") {
                // url is non-null here because TextUtils.isEmpty returned false for it.
                MyWebActivity.Start(context, url!!, "")
                return
            }
            try {
                when (uri.host) {
                    "main" -> MainActivity.StartForSetPage(context, intParam(uri, "index"))
                    "doctor" -> DoctorMainActivity.Start(context, intParam(uri, "doctorId"))
                    "hospital" -> HospitalMainActivity.Start(context, intParam(uri, "hospitalId"))
                    "project" -> StoreDetailsMainActivity.Start(
                        context, intParam(uri, "projectId"), intParam(uri, "projectType")
                    )
                    "category" -> StoreSecondLevelClassifyActivity.Start(
                        context, uri.getQueryParameter("level1Id") ?: "",
                        uri.getQueryParameter("level2Id") ?: "", uri.getQueryParameter("level3Id") ?: ""
                    )
                    "categories" -> AllCategoriesActivity.Start(context)
                    "cyclopedia" -> CyclopediaSingleActivity.Start(context)
                    "video" -> VideoDetailsActivity.Start(context, uri.getQueryParameter("videoId") ?: "")
                    "question" -> QuestionsDetailsActivity2.Start(context, uri.getQueryParameter("questionId") ?: "")
                    "vip" -> VipDetailsActivity.Start(context)
                    "web" -> {
                        val webUrl = uri.getQueryParameter("url")
                        // A web link without a url parameter opens nothing; a missing title
                        // becomes empty.
                        if (!TextUtils.isEmpty(webUrl)) {
                            MyWebActivity.Start(context, webUrl!!, uri.getQueryParameter("title") ?: "")
                        }
                    }
                    else -> LogUtils.e("跳转链接", "无法识别：$url")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun intParam(uri: Uri, key: String): Int {
            return uri.getQueryParameter(key)?.toIntOrNull() ?: 0
        }
    }
}
