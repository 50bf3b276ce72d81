/*
 * Adds a per-position flag to the linear binder saying whether an item spans the full row.
 */
package com.landelia.android.view.recyclerview.adapter

interface StaggeredLayoutBinder : LinearLayoutBinder {

    /**
     * 占满一行
     */
    fun spanFull(position: Int): Boolean
}
