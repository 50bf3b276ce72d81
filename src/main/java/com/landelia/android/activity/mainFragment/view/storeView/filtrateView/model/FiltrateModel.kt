package com.landelia.android.activity.mainFragment.view.storeView.filtrateView.model

/**
 * One filter option. name is the label shown in the list. The empty constructor leaves value at 0
 * and isSelect at false.
 */
class FiltrateModel {
    var name: String = ""
    var isSelect = false
    var value = 0

    constructor()
    constructor(isSelect: Boolean, name: String, value: Int) {
        this.name = name
        this.isSelect = isSelect
        this.value = value
    }


}
