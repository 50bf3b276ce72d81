package com.landelia.android.upgrade

import com.google.gson.annotations.SerializedName

/**
 * Defaults stay when the JSON lacks a key, because Gson builds this class through its no-arg
 * constructor.
 */
class VersionModel {
    @SerializedName("HighVersionCode")
    var HighVersionCode = 0
    @SerializedName("LowVersionCode")
    var LowVersionCode = 0
    @SerializedName("HighVersionName")
    var HighVersionName = "1.0.0"
    @SerializedName("DownLoadPath")
    var DownLoadPath = ""
    @SerializedName("UpdateContentText")
    var UpdateContentText = ""
}
