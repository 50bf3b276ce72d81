/*
 * Holds one membership benefit as a Serializable value with its name, id, availability and
 * configId, plus an optional grant in model that starts as null.
 */
package com.landelia.android.activity.vip.model

import java.io.Serializable

import wellalia.Member

/**
 * 会员权益：名称、图标资源、当前等级是否可用、权益配置ID；可用时 model 为该等级发放的权益
 */
class PotenceModel(var name: String, var id: Int, var isUse: Boolean, var configId: Int) : Serializable {

    var model: Member.MemberDetailInfoGrant? = null
}
