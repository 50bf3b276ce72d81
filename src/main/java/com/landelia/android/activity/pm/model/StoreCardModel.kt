/*
 * Wraps one Chmystore.MyStoreInfo record so it can be passed around as a model object.
 */
package com.landelia.android.activity.pm.model

import wellalia.Chmystore

class StoreCardModel(val data: Chmystore.MyStoreInfo)
