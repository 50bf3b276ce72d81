/*
 * Holds app configuration data: a banner type and a list of ad entries carrying image, link and
 * title fields.
 */
package com.landelia.android.activity.mainFragment.model

import java.util.ArrayList

class APPConfigurationModel {
    // banner类型
    var bannerType = 0

    /**
     * Starts as an empty list and is never null.
     */
    var adList = ArrayList<Data>()

    /**
     * One ad entry. Every field defaults to 0 or an empty string.
     */
    class Data {
        // 广告图id
        var adId = 0

        // 图片类型
        var imgType = 0

        // 是否展示
        var isShow = 0

        // 链接地址
        var link = ""

        // 链接名称
        var linkName = ""

        // 图片url
        var imgUrl = ""

        // 广告名称
        var name = ""

        // 小标题名称
        var subtitle = ""

        // 小标图片url
        var subtitlePath = ""
    }
}
