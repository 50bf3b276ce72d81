/*
 * Holds one filter option: a display name, a selection flag and an integer value, with setters
 * next to the public fields for Java callers.
 */
package com.landelia.android.activity.mainFragment.view.storeView.filtrateView.model

class FiltrateModel {
    @JvmField var name: String = ""
    fun setName(name: String) { this.name = name }
    var isSelect = false
    @JvmField var value = 0
    fun setValue(value: Int) { this.value = value }

    constructor()
    constructor(isSelect: Boolean, name: String, value: Int) {
        this.name = name
        this.isSelect = isSelect
        this.value = value
    }


}
