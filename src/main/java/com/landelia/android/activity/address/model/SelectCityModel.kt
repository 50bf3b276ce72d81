/*
 * Mutable holder pairing a numeric city code with its display name.
 */
package com.landelia.android.activity.address.model

class SelectCityModel {
    var cityCode: Int = 0
    var cityName: String = ""
}
