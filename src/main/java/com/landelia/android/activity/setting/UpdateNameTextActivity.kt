/*
 * A screen for editing one text value, which arrives in the intent extras "value" and "code". The
 * code decides the setup: for the user-name code, input is capped at 36 characters and filtered by
 * EmojiExcludeFilter. A counter tracks the current length as the user types. On save, the trimmed
 * text is posted as a MessageEvent under the same code, and the screen closes.
 */
package com.landelia.android.activity.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.landelia.android.R
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.utils.EmojiExcludeFilter
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

class UpdateNameTextActivity : BaseActivity() {

    companion object{
        val emojoReg = "/[" +
                "\\uD83C|\\uD83D|\\uD83E][\\uDC00-\\uDFFF][\\u200D|\\uFE0F" +
                "]|[\\uD83C|\\uD83D|\\uD83E][\\uDC00-\\uDFFF]|[0-9|*|#]\\uFE0F" +
                "\\u20E3|[0-9|#]\\u20E3|[\\u203C-\\u3299]\\uFE0F\\u200D|[\\" +
                "u203C-\\u3299]\\uFE0F|[\\u2122-\\u2B55]|\\u303D|[\\A9|\\AE]" +
                "\\u3030|\\uA9|\\uAE|\\u3030/gi"

        /**
         * If activity is null, the safe call skips startActivity, so nothing opens.
         */
        fun Start(activity: Activity?, code: String, value: String){
            val intent = Intent(activity, UpdateNameTextActivity::class.java)
            intent.putExtra("value", value)
            intent.putExtra("code", code)
            activity?.startActivity(intent)
        }
    }

    /**
     * Holds the code extra; initView branches on it, and save uses it as the event's key.
     */
    var currentCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_update_name_text)
    }

    override fun initView() {
        findViewById<TextView>(R.id.rightBt).text = "保存"
        findViewById<TextView>(R.id.rightBt).setTextColor(ContextCompat.getColor(context, R.color.black2))

        val value = intent.getStringExtra("value")
        findViewById<EditText>(R.id.inputText).setText(value)
        // If the extra is missing, toString turns null into the text "null", so currentCode is
        // never null and matches no known code.
        currentCode = intent.getStringExtra("code").toString()

        // Only code MessageEvent.UpdateUserName sets the title, hint, limit and filters; any other code keeps the
        // layout defaults and accepts any length.
        if(currentCode == MessageEvent.UpdateUserName){
            findViewById<TextView>(R.id.titleText).text = "我的姓名"
            findViewById<EditText>(R.id.inputText).hint = "请输入您的姓名"
            findViewById<TextView>(R.id.maxCountText).text = "/36"
            findViewById<EditText>(R.id.inputText).filters = arrayOf(InputFilter.LengthFilter(36), EmojiExcludeFilter())
            // The counter starts at the length of the passed value; for example, "Ann" shows 3
            // against /36.
            findViewById<TextView>(R.id.indexText).text = value?.length.toString()
        }

    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
           finish()
        }
        findViewById<TextView>(R.id.rightBt).setOnClickListener {
            // Trimming makes whitespace-only input count as empty, and "  Ann " is sent as "Ann".
            val txt = findViewById<EditText>(R.id.inputText).text.toString().trim()
            if(txt.isEmpty()){
                ToastManager.imageToastError("不能输入空")
                return@setOnClickListener
            }

            // The event is posted before finish, and receivers tell the edit apart by currentCode.
            sendEventMessage(MessageEvent(currentCode, txt))
            finish()
        }
        findViewById<EditText>(R.id.inputText).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
            override fun afterTextChanged(s: Editable?) {
                // Runs after every accepted edit, so the count reflects the text left once the
                // filters have applied.
                findViewById<TextView>(R.id.indexText).text = s?.length.toString()
            }
        })
    }

    override fun initData() {}
}
