/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.landelia.android.activity.search.model

class SearchKeyModel
