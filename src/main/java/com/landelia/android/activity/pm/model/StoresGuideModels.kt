/*
 * Wraps one Chstore.GuideList value so it can be passed around as a model object.
 */
package com.landelia.android.activity.pm.model

import wellalia.Chstore

class StoresGuideModels(val data:Chstore.GuideList)
