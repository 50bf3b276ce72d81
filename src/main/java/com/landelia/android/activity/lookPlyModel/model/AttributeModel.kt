/*
 * Mutable holder of attribute strings and an integer state defaulting to 1.
 */
package com.landelia.android.activity.lookPlyModel.model

class AttributeModel {

    var projectName: String = ""
    var data: String = ""
    var percentage: String = ""
    var state: Int = 1

    var standardValue: String = ""
}
