/*
 * Plain holder of a list item's view type and path, defaulting to 0 and an empty string.
 */
package com.landelia.android.activity.mainFragment.model

class RecommendItemModel {
    var itemViewType = 0

    var path = ""
}
