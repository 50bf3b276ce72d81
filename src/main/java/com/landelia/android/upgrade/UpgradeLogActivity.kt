/*
 * Shows the text of the bundled upgrade_log.txt asset under a fixed title, with a back button that
 * finishes the screen; Start opens the screen from any Context.
 */
package com.landelia.android.upgrade

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.landelia.android.R
import com.landelia.android.base.BaseActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import java.io.BufferedReader
import java.io.InputStreamReader

class UpgradeLogActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar is made translucent with light-mode icons before init sets up the layout.
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_upgrade_log)
    }


    override fun initView() {
        val titleText = findViewById<TextView>(R.id.titleText)
        titleText.text = "升级日志"
    }

    override fun initData() {

        val builder = StringBuilder()
        val open = resources.assets.open("upgrade_log.txt")
        val bufferedReader = BufferedReader(InputStreamReader(open))
        var readLine = bufferedReader.readLine()
        while (readLine != null){
            // Each line gets a newline appended. The text therefore ends with one extra line
            // break, and any original line terminators become \n.
            builder.append(readLine).append("\n")
            readLine = bufferedReader.readLine()
        }
        open.close()
        bufferedReader.close()
        val text = findViewById<TextView>(R.id.text)
        text.text = builder
    }

    override fun initClick() {
        val back = findViewById<ImageView>(R.id.back)
        back.setOnClickListener {
            finish()
        }
    }

    companion object{

        fun Start(activity: Context?){
            val intent = Intent(activity,UpgradeLogActivity::class.java)
            activity?.startActivity(intent)
        }
    }

}
