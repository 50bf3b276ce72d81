/*
 * Shows an after-sale text entry screen for the record whose id arrives as the "afterId" extra.
 * Confirm is clickable and drawn red only while the text box is non-empty; otherwise it is grey
 * and unclickable. Its click listener does nothing.
 */
package com.landelia.android.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import androidx.core.content.ContextCompat

import com.landelia.android.R
import com.landelia.android.base.BaseActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.activity_fd_order_after_solve_apply.*

class FdOrderAfterSolveApplyActivity : BaseActivity() {

    // Defaults to 0 when the extra is missing; read lazily from the launching intent.
    private val mAfterId by lazy { intent.getLongExtra("afterId",0L) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this,R.layout.activity_fd_order_after_solve_apply)
    }

    override fun initView() {
        back.setOnClickListener {
            finish()
        }
        titleText.text = "售后"
        et_content.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Counter shows current length over 500, e.g. "37/500".
                tv_et_num.text = "${et_content.length()}/500"
                // Re-evaluated after each edit, so clearing the box disables confirm again.
                if (et_content.length() > 0 ){
                    tv_sure.isClickable = true
                    // Active look: red background with white text.
                    tv_sure.background = ContextCompat.getDrawable(context, R.drawable.four_red1_60)
                    tv_sure.setTextColor(
                        ContextCompat.getColor(context, R.color.white))
                }else{
                    tv_sure.isClickable = false
                    // Inactive look: grey background with grey text.
                    tv_sure.background = ContextCompat.getDrawable(context, R.drawable.four_gray1_60)
                    tv_sure.setTextColor(
                        ContextCompat.getColor(context, R.color.gray2))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Registering a listener makes the view clickable, so confirm is tappable until the first
        // text change runs the check above.
        tv_sure.setOnClickListener {

        }
    }

    override fun initData() {
    }

    override fun initClick() {
    }

    companion object{
        /**
         * The id travels as a Long extra under "afterId", matching the key read by mAfterId.
         */
        fun startActivity(context: Context,afterId:Long){
            val intent = Intent(context, FdOrderAfterSolveApplyActivity::class.java)
            intent.putExtra("afterId",afterId)
            context.startActivity(intent)
        }
    }
}
