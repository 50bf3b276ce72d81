package com.landelia.android.activity.storeEvaluate.model

/**
 * One row of the review list; type 1 is a project still to review, type 2 one already reviewed.
 */
class StoreEvaluateModel {
    var type: Int = 0
}
