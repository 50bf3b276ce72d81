/*
 * Shows one web page in a WebView inside the app, opened through Start with the url and title
 * passed as extras. onCreate sets a translucent status bar with light mode and hands the layout to
 * BaseActivity's init. The initView, initData and initClick hooks set the header title, configure
 * and load the WebView, and route the back icon through onBackPressed. Back first walks the
 * WebView history, and onDestroy destroys the WebView.
 */
package com.landelia.android.activity.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.landelia.android.R
import com.landelia.android.base.BaseActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

/**
 * In-app browser for a url. An empty title is replaced by the page's own title once it loads.
 */
class MyWebActivity : BaseActivity() {

    private var webView: WebView? = null
    private var pageTitle = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_my_web)
    }

    override fun initView() {
        // A missing title extra becomes empty, which lets page titles fill the header.
        pageTitle = intent.getStringExtra("title") ?: ""
        findViewById<TextView>(R.id.titleText).text = pageTitle

        webView = findViewById(R.id.webView)
        webView?.settings?.javaScriptEnabled = true
        // Links open in this page instead of an outside browser.
        webView?.webViewClient = WebViewClient()
        // Titles reported by pages are used only while the title passed in is empty.
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // pageTitle is checked rather than the header text, so each new page's title keeps
                // replacing the last one when no title was passed.
                if (TextUtils.isEmpty(pageTitle)) {
                    findViewById<TextView>(R.id.titleText).text = title
                }
            }
        }
    }

    override fun initData() {
        // A missing url extra loads an empty string.
        webView?.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener { onBackPressed() }
    }

    /**
     * Back steps through the page history first and closes the screen only at its start.
     */
    override fun onBackPressed() {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        webView?.destroy()
        super.onDestroy()
    }

    companion object {
        fun Start(context: Context?, url: String, title: String) {
            val intent = Intent(context, MyWebActivity::class.java)
            // The extra keys "url" and "title" are the ones initData and initView read.
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            context?.startActivity(intent)
        }
    }
}
