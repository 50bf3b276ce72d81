/*
 * Displays a detail screen whose body is an HTML string handed in through the Intent extra "text".
 * The companion's startActivity stores the string, initData reads it back and passes it to
 * CommonUtils.setHtml for the text view, and the back button closes the screen.
 */
package com.landelia.android.activity.htmlContent

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.landelia.android.R
import com.landelia.android.base.BaseActivity
import com.landelia.android.utils.CommonUtils
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_html_content.*

class HtmlContentActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_html_content)
    }

    override fun initView() {
        titleText.text = "详情"
    }

    override fun initData() {
        // The key must match the one written in startActivity below, or the view receives null.
        val stringExtra = intent.getStringExtra("text")
        CommonUtils.setHtml(text, stringExtra, null)
    }

    override fun initClick() {
        back.setOnClickListener { finish() }
    }

    companion object {
        fun startActivity(context: Context, text: String) {
            val intent = Intent(context, HtmlContentActivity::class.java)
            intent.putExtra("text", text)
            context.startActivity(intent)
        }
    }

}
