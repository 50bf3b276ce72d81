/*
 * Function object that returns a new, empty ArrayList<Any> on every call.
 */
package com.landelia.android.activity.store

internal object MListFactory : () -> ArrayList<Any> {
    override fun invoke() = ArrayList<Any>()
}
