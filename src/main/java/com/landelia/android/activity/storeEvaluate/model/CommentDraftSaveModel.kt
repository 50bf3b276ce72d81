/*
 * Holds a comment draft: three grades starting at 0, plus lists of text entries and selected files
 * that are filled in place.
 */
package com.landelia.android.activity.storeEvaluate.model

import com.landelia.android.activity.setting.model.SelectFileModel

class CommentDraftSaveModel {
    var grade1:Float = 0.0f
    var grade2:Float = 0.0f
    var grade3:Float = 0.0f
    val contentList:ArrayList<CommentTextModel> = arrayListOf()
    val selectList:ArrayList<SelectFileModel> = arrayListOf()
}
