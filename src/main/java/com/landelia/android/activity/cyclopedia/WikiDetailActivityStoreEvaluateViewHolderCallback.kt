package com.landelia.android.activity.cyclopedia

/**
 * The evaluation-row callback that WikiDetailActivity hands to its holders: a tap of type 6 opens the
 * evaluation details, as WikiDetailItemClickCallback does.
 */
typealias WikiDetailActivityStoreEvaluateViewHolderCallback = WikiDetailItemClickCallback
