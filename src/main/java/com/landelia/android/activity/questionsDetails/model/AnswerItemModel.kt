/*
 * Holds one answer block: a type code (1 text, 2 image, 3 video, 4 iframe) with its text or
 * attached file.
 */
package com.landelia.android.activity.questionsDetails.model

import com.landelia.android.activity.setting.model.SelectFileModel

class AnswerItemModel {
    var type = 0 //1：文本 2：图片 3：视频
    var isTop = false
    var content = ""
    var selectFileModel: SelectFileModel? = null
}
