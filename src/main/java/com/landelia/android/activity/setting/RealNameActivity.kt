/*
 * Collects a name and an ID number and submits them through UpdateUserMessageManager.realName.
 * While both fields are non-empty, the button gets an active style. A loading dialog covers the
 * request, and the screen closes only when the callback reports state 0.
 */
package com.landelia.android.activity.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.landelia.android.R
import com.landelia.android.base.BaseActivity
import com.landelia.android.utils.MyTextWatcher
import com.landelia.android.utils.ToastManager
import com.landelia.android.utils.UpdateUserMessageManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

class RealNameActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_real_name)
    }

    override fun initClick() {
        findViewById<TextView>(R.id.bt).setOnClickListener {
            val name = findViewById<EditText>(R.id.inputText1).text.toString()
            val idCard = findViewById<EditText>(R.id.inputText2).text.toString()
            // check() only restyles the button and never disables it, so the emptiness test is
            // repeated here before sending.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idCard)) {
                loadingDialog?.show()
                val data = UpdateUserMessageManager()
                data.realName(name, idCard, object : UpdateUserMessageManager.RequestCallback {
                    // The dialog is dismissed for every state. Any non-zero state keeps the screen
                    // open with the entered values, so the user can retry.
                    override fun onCallback(state: Int) {
                        loadingDialog?.dismiss()
                        if (state == 0) {
                            finish()
                        }
                    }
                })
            } else {
                ToastManager.imageToastError("不能为空")
            }
        }
        // Each edit in either field re-runs check(), so the button style always matches both
        // fields.
        findViewById<EditText>(R.id.inputText1).addTextChangedListener(object :
            MyTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                check()
            }
        })

        findViewById<EditText>(R.id.inputText2).addTextChangedListener(object :
            MyTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                check()
            }
        })
    }

    override fun initView() {

    }

    override fun initData() {

    }

    /**
     * Reads both fields and picks the style. Name "A" with an empty ID gives style3 with gray
     * text; both filled gives style1 with white text.
     */
    private fun check() {
        val name = findViewById<EditText>(R.id.inputText1).text.toString()
        val idCard = findViewById<EditText>(R.id.inputText2).text.toString()
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idCard)) {
            findViewById<TextView>(R.id.bt).setBackgroundResource(R.drawable.buttom_style1_60)
            findViewById<TextView>(R.id.bt).setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            findViewById<TextView>(R.id.bt).setBackgroundResource(R.drawable.buttom_style3_60)
            findViewById<TextView>(R.id.bt).setTextColor(ContextCompat.getColor(context, R.color.gray1))
        }
    }

    companion object{
        fun Start(context: Context?) {
            val intent: Intent? = Intent(context, RealNameActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
