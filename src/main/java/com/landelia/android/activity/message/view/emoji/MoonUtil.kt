package com.landelia.android.activity.message.view.emoji

import android.content.Context
import android.text.SpannableString
import android.text.util.Linkify
import android.widget.TextView

/**
 * 聊天文字显示
 * Emoji travel in the text as Unicode characters (the input panel of ChatBottomView inserts them),
 * so the system font draws them; web addresses and phone numbers become tappable links.
 */
object MoonUtil {

    /**
     * Shows value in textView. align is kept for callers that place image spans; plain text needs
     * none.
     */
    @JvmStatic
    fun identifyFaceExpression(context: Context, textView: TextView, value: String?, align: Int) {
        val spannable = SpannableString(value ?: "")
        Linkify.addLinks(spannable, Linkify.WEB_URLS or Linkify.PHONE_NUMBERS)
        textView.text = spannable
    }
}
