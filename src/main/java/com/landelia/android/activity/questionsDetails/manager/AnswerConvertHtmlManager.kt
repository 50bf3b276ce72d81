/*
 * Turns answer HTML into a flat list of AnswerItemModel blocks and back again. convertList parses
 * the markup with Jsoup and walks the selected elements in document order. It makes one item per
 * image, video or iframe, and one text item per outermost text container. convertHtml writes each
 * item back as its own p element. The two methods share no state, and a round trip keeps only
 * block order and content, since headings, divs and spans all come back as plain p tags.
 */
package com.landelia.android.activity.questionsDetails.manager

import android.text.TextUtils
import com.landelia.android.activity.questionsDetails.model.AnswerItemModel
import com.landelia.android.activity.setting.model.SelectFileModel
import com.landelia.android.utils.LogUtils
import org.jsoup.Jsoup
import org.jsoup.nodes.Entities

class AnswerConvertHtmlManager {

    companion object {

        /**
         * Sample input: traced through convertList it yields five items (text, text, image, image,
         * text), because the escaped backslash-n runs sit outside any selected element and are
         * dropped.
         */
        val strs = "<p class=p1>&#x4E0D;&#x80FD;&#x5728;</p >\n    \\n\n    <p class=p1>\n        123123123131212        \n            <img src=https://media.example:13443/group2/M00/00/88/wKgBA2GGMNuAB_f5AAArtp1sqZk0021811>\n            <img src=https://media.example:13443/group2/M00/00/88/wKgBA2GGMNuAB_f5AAArtp1sqZk0021811>\n        \n    </p>\n     \\n\n    <p class=p1>&#x5929;&#x5929;&#x6709;</p >"

        fun convertList(str: String): ArrayList<AnswerItemModel> {
            val list = arrayListOf<AnswerItemModel>()
            val doc = Jsoup.parse(str)

            // Jsoup returns matches in document order, so a container always comes before the
            // media nested inside it.
            val elements = doc.select("p,h1,h2,h3,h4,h5,h6,div,span,img,iframe,video")
            LogUtils.e("listTexts长度", elements.size.toString() + "")
            for (element in elements) {
                LogUtils.e("类型", element.tagName())
                val answerItemModel = AnswerItemModel()
                when (element.tagName()) {

                    "video" -> {
                        // attr gives an empty string when src is missing, so the item is still
                        // added with an empty URL.
                        val uploadUrl = element.attr("src")
                        answerItemModel.type = 3

                        val selectFileModel = SelectFileModel()
                        selectFileModel.uploadUrl = uploadUrl
                        selectFileModel.type = 2
                        val poster = element.attr("poster")
                        selectFileModel.videoPreviewUrl = poster
                        // Image and video items both get uploadState 2; type 2 here marks the file
                        // as a video, where the image branch uses 1.
                        selectFileModel.uploadState = 2
                        answerItemModel.selectFileModel = selectFileModel

                        list.add(answerItemModel)
                    }

                    "iframe" -> {
                        val uploadUrl = element.attr("src")
                        // The iframe's src goes in content, not selectFileModel.
                        answerItemModel.type = 4
                        answerItemModel.content = uploadUrl
                        list.add(answerItemModel)
                    }

                    "img" -> {
                        val uploadUrl = element.attr("src")
                        answerItemModel.type = 2

                        val selectFileModel = SelectFileModel()
                        selectFileModel.uploadUrl = uploadUrl
                        selectFileModel.type = 1
                        selectFileModel.uploadState = 2
                        answerItemModel.selectFileModel = selectFileModel

                        list.add(answerItemModel)
                    }

                    else -> {
                        // Only the outermost p, heading, div or span with non-empty text becomes a
                        // text item, and wholeText keeps its original whitespace and line breaks.
                        // Nested containers are skipped because their text is already in the
                        // ancestor's wholeText. For example, <div>a<p>b</p></div> gives one item
                        // with content ab, and <p>a<img>b</p> gives a text item ab followed by an
                        // image item.
                        if (!TextUtils.isEmpty(element.text()) &&
                            element.parents().none { it.`is`("p,h1,h2,h3,h4,h5,h6,div,span") }) {
                            answerItemModel.type = 1
                            answerItemModel.content = element.wholeText()
                            list.add(answerItemModel)
                        }
                    }
                }
            }
            return list
        }

        fun convertHtml(list: ArrayList<AnswerItemModel>): String {
            val sb = StringBuilder()
            for (answerItemModel in list) {
                // Types other than 1 to 4, including the default 0, append nothing.
                when (answerItemModel.type) {
                    1 -> {
                        sb.append("<p>")
                        // Text is escaped so that characters such as < in an answer stay literal
                        // text in the output.
                        sb.append(answerItemModel.content?.let { Entities.escape(it) })
                        sb.append("</p>")
                    }
                    // 图片类型
                    2 -> {
                        sb.append("<p>")
                        // If selectFileModel is null, the string template writes null as the src
                        // value; the video branch behaves the same way.
                        sb.append("<img src=\"${answerItemModel.selectFileModel?.uploadUrl}\" ")
                        sb.append("style=\"max-width:100%;\"")
                        sb.append(" contenteditable=\"false\"")
                        sb.append(" />")
                        sb.append("</p>")
                    }
                    // 视频类型
                    3 -> {
                        sb.append("<p>")
                        sb.append("<video controls ")
                        sb.append(" width=\"100%\"")
                        sb.append(" src=\"${answerItemModel.selectFileModel?.uploadUrl}\"")
                        sb.append(" poster=\"${answerItemModel.selectFileModel?.videoPreviewUrl}\"")
                        sb.append(" >")
                        sb.append("</video>")
                        sb.append("</p>")
                    }
                    // 内嵌网页类型
                    4 -> {
                        sb.append("<p>")
                        sb.append("<iframe src=\"${answerItemModel.content}\"></iframe>")
                        sb.append("</p>")
                    }

                    else -> null
                }
            }
            return sb.toString()
        }

    }

}
