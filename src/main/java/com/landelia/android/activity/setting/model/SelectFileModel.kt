/*
 * Holds a selected file's path, type, size, preview and upload status.
 */
package com.landelia.android.activity.setting.model

class SelectFileModel {
    var path = ""
    var type = 0
    var width = 0
    var height = 0
    var videoPreviewUrl = ""

    var uploadState = 0
    var uploadUrl = ""
}
