/*
 * Serializable entry for a comment list, holding its view type, comment data and video and image
 * string lists.
 */
package com.landelia.android.activity.mainFragment.model

import java.io.Serializable
import java.util.ArrayList

import wellalia.Comment

/**
 * 商品评论列表字段
 */
class StoreEvaluateItemModel(type: Int): Serializable {
    var itemViewType = type

    var data: Comment.ItemCommentInfo ?= null

    /**
     * Not derived from videoList; it must be set separately.
     */
    var isHaveVideo = false

    var videoList = ArrayList<String>()

    var imageList = ArrayList<String>()
}
