/*
 * Supplies the server addresses the app talks to, as a map keyed by "baseUrl", "fileUrl", "name",
 * "WebSocketUrl", "versionUrl" and "h5Url". getUrls builds a new map on each call, filled from the
 * first set of constants, and then applies an optional override from the system property
 * landelia.server. HttpMethodManger reads this map once to set its address fields and build its
 * clients. The agreement and privacy page addresses also come from getUrls, so the override
 * reaches them too.
 */
package com.landelia.android.baseHttp.http

class Urls {
    companion object {
        /**
         * 正式 地址
         */
        private const val BaseUrl1 = "https://service.app.example"                        //基础地址
        private const val FileUrl1 = "https://file.app.example"                            //文件地址，如：头像等等图片
        private const val WebSocketUrl1 = "wss://service.app.example/ws?"              //长连接地址
        private const val VersionUrl1 = "https://svr.app.example"                          //版本地址
        private const val H5Url1 = "https://service.app.example"                              //内部浏览器的h5网页地址

        private const val BaseUrl2 = "https://im.partner.example:16443"                                                   // 基础地址
        private const val FileUrl2 = "https://im.partner.example:16443"                                        // 文件地址，如：头像等等图片
        private const val WebSocketUrl2 = "wss://im.partner.example:16443/ws?"                              // 长连接地址
        private const val VersionUrl2 = "https://im.partner.example:16443"                                                // 版本地址
        private const val H5Url2 = "https://im.partner.example:16443"                                        // 内部浏览器的h5网页地址

        private const val BaseUrl3 = "http://192.168.10.16:88"                              // 基础地址
        private const val FileUrl3 = "http://192.168.10.16:85"                              // 文件地址，如：头像等等图片
        private const val WebSocketUrl3 = "ws://192.168.10.16:87/ws?"                             // 长连接地址
        private const val VersionUrl3 = "http://192.168.10.16:86"                             // 版本地址
        private const val H5Url3 = "http://h5.test.example:86"                             // 内部浏览器的h5网页地址

        /**
         * 各个网页的地址
         */
        fun getUrls(): HashMap<String, String> {
            // A new map is returned on each call, so a caller that changes it does not affect
            // other callers.
            val hashMap: HashMap<String, String> = HashMap()
            hashMap.put("baseUrl", BaseUrl1)
            hashMap.put("fileUrl", FileUrl1)
            hashMap.put("name", "正式")
            hashMap.put("WebSocketUrl", WebSocketUrl1)
            hashMap.put("versionUrl", VersionUrl1)
            hashMap.put("h5Url", H5Url1)

            // -Dlandelia.server=host:port points every address at the backend stand-in (stubs/backend),
            // its WebSocket relay on the next port.
            val server = System.getProperty("landelia.server")
            if (server != null) {
                val host = server.substringBefore(":")
                // With no colon, substringAfter returns the whole string and toInt throws
                // NumberFormatException.
                val port = server.substringAfter(":").toInt()
                for (key in listOf("baseUrl", "fileUrl", "versionUrl", "h5Url")) {
                    hashMap.put(key, "http://$server")
                }
                hashMap.put("WebSocketUrl", "ws://$host:${port + 1}/ws?")
            }
            return hashMap

        }

        /**
         * 用户协议 地址
         */

        var baseUserAgreement = "${getUrls()["versionUrl"]}/app/yonghu.html"
        /**
         * Like the agreement address above, this is built from versionUrl when the companion
         * initializes, so a property set later does not change it.
         */
        var baseUserPrivacy = "${getUrls()["versionUrl"]}/app/yinsi.html"
    }
}
