/*
 * Holds an integer type, 1 by default, and two nullable project payloads.
 */
package com.landelia.android.activity.store.model

import wellalia.Project

class SchemeModel {
    var type = 1
    var data1: Project.HospitalProjectScheme? = null
    var data2: Project.AppCombinationBaseProjectDetails? = null
}
