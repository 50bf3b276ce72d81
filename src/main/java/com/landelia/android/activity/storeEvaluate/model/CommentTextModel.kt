/*
 * Pairs a name with its text content, both empty by default.
 */
package com.landelia.android.activity.storeEvaluate.model

class CommentTextModel {
    var name:String = ""
    var content:String = ""
}
