/*
 * Declares an empty class with no members or constructor parameters.
 */
package com.landelia.android.activity.order.model

class OrderConfirmNeedModel
