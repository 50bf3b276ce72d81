/*
 * Exposes fixed app-wide values through companion getters, each recomputed on access: the page
 * size of 20 and two fixed identifier strings.
 */
package com.landelia.android.baseHttp.manager

class APPConfigManager {
    companion object {
        /**
         * 每页数据个数
         */
        val pageSize get() = 20

        /**
         * 即时通讯ID
         */
        fun getServiceIMID() = "jmpro_platfrom_service_001"

        /**
         * 微信APPID
         */
        val WXAPPID get() = "YOUR_WX_APP_ID"
    }
}
