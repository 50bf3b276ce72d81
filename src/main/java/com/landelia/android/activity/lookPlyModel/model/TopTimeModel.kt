/*
 * Selectable time label carrying an optional Model.ModelListInfo, reachable both as a Java field
 * and through explicit getter and setter.
 */
package com.landelia.android.activity.lookPlyModel.model

import wellalia.Model

class TopTimeModel {

    var timeStr: String = ""
    var isSelect: Boolean = false

    @JvmField var dataModel: Model.ModelListInfo? = null
    fun getDataModel() = dataModel
    fun setDataModel(dataModel: Model.ModelListInfo?) { this.dataModel = dataModel }
}
