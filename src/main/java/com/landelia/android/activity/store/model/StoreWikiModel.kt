/*
 * Mutable title and value text with a hint flag that starts false.
 */
package com.landelia.android.activity.store.model

class StoreWikiModel {
    var title = ""
    var value = ""
    var isShowHint = false
}
