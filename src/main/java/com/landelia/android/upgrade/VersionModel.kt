/*
 * Holds the upgrade info that Gson fills from JSON: high and low version codes, high version name,
 * download path and update text.
 */
package com.landelia.android.upgrade

import com.google.gson.annotations.SerializedName

class VersionModel {
    @SerializedName("HighVersionCode")
    var highVersionCode = 0
    @SerializedName("LowVersionCode")
    var lowVersionCode = 0
    @SerializedName("HighVersionName")
    var HighVersionName = "1.0.0"
    @SerializedName("DownLoadPath")
    var downLoadPath = ""
    @SerializedName("UpdateContentText")
    var updateContentText = ""
}
