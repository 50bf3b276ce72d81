/*
 * Shows a read-only consultation order screen. The companion helper launches it with no extras,
 * and onCreate passes the layout to the base class init. The initView and initData overrides then
 * fill in the back button, title, doctor card and asker details. Every text and the avatar come
 * from fixed literals and resources, so nothing is read from the intent or the network.
 */
package com.landelia.android.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.landelia.android.R
import com.landelia.android.base.BaseActivity

class FdOrderEntranceActivity: BaseActivity() {

    companion object {

        /**
         * Starts the screen from any Context without extras, so the screen shows the same content
         * on each launch.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, FdOrderEntranceActivity::class.java)
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init(this, R.layout.activity_fd_order_entrance)
    }

    override fun initClick() {
    }

    override fun initView() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }

        val titleText: TextView = findViewById(R.id.titleText)
        titleText.text = "面诊单"
    }

    override fun initData() {
        // Loads a bundled drawable rather than a remote image, cropped to a circle for the doctor
        // avatar.
        Glide.with(this).load(R.drawable.four_gray1_8).circleCrop().into(findViewById<ImageView>(R.id.iv_head_doctor))
        findViewById<TextView>(R.id.tv_name_doctor).text = "钟南山"
        findViewById<TextView>(R.id.tv_title_doctor).text = "主任医师"
        findViewById<TextView>(R.id.tv_hospital_name).text = "广州医科大学附属第一医院"
        findViewById<TextView>(R.id.tv_asker_name).text = "问  诊  人： ？？？"
        findViewById<TextView>(R.id.tv_asker_year).text = "年       龄： ？？？"
        findViewById<TextView>(R.id.tv_asker_sex).text = "性       别： ？？？"
        findViewById<TextView>(R.id.tv_asker_ask).text = "问诊需求： ？？？？？"
        findViewById<TextView>(R.id.tv_asker_introl).text = "需求描述： \n\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f"
        findViewById<TextView>(R.id.tv_asker_create_time).text = "问诊时间： ？？？"
        findViewById<TextView>(R.id.tv_asker_total_time).text = "问诊时长： ？？？"
    }

}
