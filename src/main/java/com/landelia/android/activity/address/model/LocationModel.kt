/*
 * Mutable holder pairing a location name with a more detailed name text.
 */
package com.landelia.android.activity.address.model

class LocationModel {
    var name: String = ""
    var nameDetail: String = ""
}
