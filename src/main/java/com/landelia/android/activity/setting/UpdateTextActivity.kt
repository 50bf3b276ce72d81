/*
 * Edits one user profile text field, selected by a code passed in the intent. initView fills the
 * input with the passed value. For each of three MessageEvent codes it sets the title, hint,
 * length limit and counter. On save, initClick posts a MessageEvent carrying the code and the
 * trimmed text and then closes, so the caller gets the result through that event.
 */
package com.landelia.android.activity.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher

import androidx.core.content.ContextCompat

import com.landelia.android.R
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.activity_update_text.*

class UpdateTextActivity : BaseActivity() {
    companion object {
        /**
         * The "value" and "code" extras are read back by initView under the same keys.
         */
        fun Start(activity: Activity?, code: String,value:String) {//跳转
            val intent = Intent(activity, UpdateTextActivity::class.java)
            intent.putExtra("value", value)
            intent.putExtra("code",code)
            activity?.startActivity(intent)
        }
    }

    // Holds the code from the intent so the save button can echo it back in the MessageEvent.
    var currentCode= ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this) //半透明
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_update_text)
    }

    override fun initView() {
        rightBt.text = "保存"
        rightBt.setTextColor(ContextCompat.getColor(context, R.color.black2))
        val value = intent.getStringExtra("value")
        inputText.setText(value)

        // A missing extra is turned into the text "null" by toString(), not into a Kotlin null.
        currentCode=intent.getStringExtra("code").toString()
        if (currentCode == MessageEvent.UpdateUserName) {
            titleText.text = "我的姓名"
            inputText.hint = "请输入您的姓名"
            maxCountText.text = "/36"
            // The filter is set after the prefill, so it limits later edits. The counter then
            // reads, for example, "12" beside "/36".
            inputText.filters = arrayOf(InputFilter.LengthFilter(36))
            indexText.text = "${value?.length}"
        }

        if (currentCode == MessageEvent.UpdateUserNickName) {
            titleText.text = "我的昵称"
            inputText.hint = "请输入您的昵称"
            maxCountText.text = "/16"
            inputText.filters = arrayOf(InputFilter.LengthFilter(16))
            indexText.text = "${value?.length}"
        }

        if (currentCode == MessageEvent.UpdateUserAddressDetail) {
            titleText.text = "详细地址"
            inputText.hint = "请输入您的详细地址"
            maxCountText.text = "/36"
            inputText.filters = arrayOf(InputFilter.LengthFilter(36))
            indexText.text = "${value?.length}"
        }

    }

    override fun initClick() {
        back.setOnClickListener {
            finish()
        }

        rightBt.setOnClickListener {
            // Trimming means whitespace-only input such as "   " counts as empty and is rejected.
            val inputStr=inputText.text.toString().trim()
            if (inputStr.isEmpty()){
                ToastManager.imageToastWarn("不能为空")
                return@setOnClickListener
            }
            // The event is posted before finish(), so it goes out while this screen is still
            // alive.
            sendEventMessage(MessageEvent(currentCode, inputStr))
            finish()
        }
        inputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The counter shows the untrimmed length, so it includes any leading or trailing
                // spaces.
                indexText.text = "${s?.length}"
            }

        })

    }

    // Nothing is loaded here; all state comes from the intent in initView.
    override fun initData() {

    }
}
