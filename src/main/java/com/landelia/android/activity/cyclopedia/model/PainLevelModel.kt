/*
 * Plain mutable holder for a resource id plus title and content text.
 */
package com.landelia.android.activity.cyclopedia.model

public class PainLevelModel {
    var resourceId: Int = 0
    var title = ""
    var content = ""
}
