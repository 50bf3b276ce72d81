package com.landelia.android.activity.vip.model

/**
 * 权益表格的一行：名称和对应的值
 */
class VipTableModel(var name: String, var value: String)
