package com.landelia.android.activity.cyclopedia

/**
 * The companion can be passed wherever () -> ArrayList<Any> is expected.
 */
class WikiDetailListFactory {
    // Creates a new empty list on each call
    companion object : Function0<ArrayList<Any>> {
        override fun invoke(): ArrayList<Any> {
            return ArrayList()
        }
    }
}
