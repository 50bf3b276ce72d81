/*
 * Shows the pay-remaining-balance screen with a fixed title, a product title whose first line is
 * indented, and a price drawn at three text sizes. initData fills the product title and the price
 * with literal values through the two private span helpers, and the back arrow only closes the
 * screen.
 */
package com.landelia.android.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.LeadingMarginSpan
import android.widget.ImageView
import android.widget.TextView

import com.landelia.android.R
import com.landelia.android.base.BaseActivity
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

class OrderRestPayActivity : BaseActivity() {
    companion object{
        fun startActivity(context: Context){
            val intent = Intent(context,OrderRestPayActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this,R.layout.activity_order_rest_pay)
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "支付尾款"
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_product_title).text = getSpannableString("【玻尿酸】润百颜黑金玻尿酸大分子特惠填充苹果肌太阳穴下的阳穴下的阳穴下的穴下的阳穴下的阳穴下的穴下的阳穴下的阳穴下的")
        initPrice(38999.89,findViewById(R.id.tv_payment_money))
    }

    /**
     * LeadingMarginSpan.Standard(first, rest) indents only the first line by 44dp, so wrapped
     * lines start at the left edge; the span covers the whole text.
     */
    private fun getSpannableString(content:String):SpannableString{
        val spanString = SpannableString(content)
        val pixels = QMUIDisplayHelper.dpToPx(44)
        val leadingMarginSpan = LeadingMarginSpan.Standard(pixels, 0)
        spanString.setSpan(leadingMarginSpan, 0, content.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return spanString
    }

    /**
     * Splits the Double's text form at the dot, so 38999.89 gives "38999" and "89" and the text
     * "¥38999.89". Sizes are in dp: the ¥ at index 0 is 14, indices 1 to 5 (38999) are 24 and
     * indices 7 to 8 (89) are 10, leaving the dot at index 6 at the view's own size.
     */
    private fun initPrice(price: Double,textView: TextView) {
        val priceJ = price.toString().split(".")[0]
        val priceF = price.toString().split(".")[1]
        val priceText = "¥$priceJ.$priceF"
        val spannableString = SpannableString(priceText)
        val rmb = AbsoluteSizeSpan(14, true)
        spannableString.setSpan(rmb,0,1,Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        val priceJSpan = AbsoluteSizeSpan(24, true)
        spannableString.setSpan(priceJSpan, 1, priceJ.length + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        val priceFSpan = AbsoluteSizeSpan(10, true)
        spannableString.setSpan(priceFSpan, priceJ.length + 2, priceJ.length + 2 + priceF.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        textView.text = spannableString
    }
}
