/*
 * Gson fields for payment parameters; package is a Kotlin keyword, so packageStr maps that JSON
 * key.
 */
package com.landelia.android.activity.order.model

import com.google.gson.annotations.SerializedName

class WXPayModel {
    var prepayId = ""
    var partnerId = ""
    var timeStamp = ""
    var nonceStr = ""

    @SerializedName("package")
    var packageStr = ""

    // app 签名
    var sign = ""
}
