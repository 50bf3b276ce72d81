package com.landelia.android.activity.preview.model

import java.io.Serializable

/**
 * One page of PreviewMainActivity. type 0 or 1 is an image, 2 a video; path is a full URL or a
 * local file path. Serializable because the pages travel to the preview as an intent extra.
 */
class PreviewFileModel : Serializable {
    var type = 0
    var path = ""
}
