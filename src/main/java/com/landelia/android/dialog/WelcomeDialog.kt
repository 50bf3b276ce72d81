/*
 * Builds a non-cancelable welcome dialog from the dialog_welcome layout, fills its body with fixed
 * privacy text whose policy title opens a web page, and reports which of two buttons was pressed.
 * init must run before show. It creates the Dialog, inflates the view and looks up the child views
 * before setting the text, because setData writes into the contentText that initView finds. Each
 * button dismisses the dialog and then calls the registered callback, so a callback set after init
 * still receives clicks.
 */
package com.landelia.android.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView

import com.landelia.android.R
import com.landelia.android.activity.web.MyWebActivity
import com.landelia.android.baseHttp.http.Urls
import com.landelia.android.utils.NoMultipleClickListener
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class WelcomeDialog(var activity: Activity){
    var layoutInflater = LayoutInflater.from(activity)
    var view:View? = null
    var dialog: Dialog? = null
    var titleText: TextView? = null
    var contentText: TextView? = null
    var nestedScrollView: ScrollView? = null
    var leftBt: TextView? = null
    var rightBt: TextView? = null
    /**
     * Must be called once before show or dismiss, since until then dialog is null and both calls
     * do nothing.
     */
    fun init(){
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        view = layoutInflater.inflate(R.layout.dialog_welcome,null)
        dialog?.setContentView(view!!)
        // With setCancelable(false) the back key does not close the dialog, so only the two
        // buttons can close it.
        dialog?.setCancelable(false)
        initView()
        setData()
    }
    interface  WelcomeDialogCallback{
        fun onLeftClickCallback()
        fun onRightClickCallback()
    }
    fun setData(){
        val welcomeContentText =
            """
                感谢您对悦颜的信任！
                请您了解，您需要注册成为悦颜用户后方可使用本软件的面诊、购买方案的功能，您在注册前仍可浏览本软件中的内容和服务（您可参考《隐私政策》）
                特此说明如下：
                1、为向您提供交易相关的基本功能我们会收集、使用必要信息。
                2、为保证您正常、安全使用悦颜，给予您的明示授权，我们可能需要获取您的如下信息
                2.1位置信息（更精准的项目和医生推荐方便您的查找和选择）
                2.2设备号信息（以保障您的账户和交易安全）您有权拒绝或取消授权
                3、我们会采取业界先进的安全措施保护您的信息安全
                4、未经您的同意，我们不会从第三方处获取、共享或向其提供您的信息
                """.trimIndent()
        val span = SpannableStringBuilder(welcomeContentText)

        // 《隐私政策》 可点击，打开隐私政策页面
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            // Draws the link in blue with no underline instead of the default link style.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#3399FF") //设置文字颜色
                ds.isUnderlineText = false //去掉下划线
            }
            override fun onClick(view: View) {
                MyWebActivity.Start(activity,Urls.baseUserPrivacy,"隐私政策")
            }
        }
        // Characters 71 to 76 become clickable, because the end index 77 is exclusive. These
        // offsets must be recounted whenever the text above changes.
        span.setSpan(clickableSpan,71,77, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan.
        contentText?.movementMethod = LinkMovementMethod.getInstance()
        contentText?.text = span
    }
    @JvmField
    var welcomeDialogCallback:WelcomeDialogCallback? = null
    fun setWelcomeDialogCallback(welcomeDialogCallback: WelcomeDialogCallback?) { this.welcomeDialogCallback = welcomeDialogCallback }

    fun initView(){
        titleText = view?.findViewById(R.id.dialog_bill_title)
        contentText = view?.findViewById(R.id.content)
        nestedScrollView = view?.findViewById(R.id.nsv)
        val params = nestedScrollView?.layoutParams
        params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        // The scroll area is fixed to a third of the screen height, for example 600 px on an 1800
        // px screen, so long text scrolls inside it.
        params?.height = QMUIDisplayHelper.getScreenHeight(activity)/3
        nestedScrollView?.layoutParams = params
        leftBt = view?.findViewById(R.id.bt1)
        rightBt = view?.findViewById(R.id.bt2)

        // The left button dismisses first and then calls back, and it has no protection against
        // repeated taps.
        leftBt?.setOnClickListener {
            dismiss()
            welcomeDialogCallback?.onLeftClickCallback()
        }
        // The right button uses NoMultipleClickListener before it dismisses and calls back.
        rightBt?.setOnClickListener(object: NoMultipleClickListener(){
            override fun onNoMultipleClick(v: View) {
                dismiss()
                welcomeDialogCallback?.onRightClickCallback()
            }
        })
    }
    fun show(){
        // Does nothing while the activity is finishing, so no dialog is shown on a closing window.
        if (!activity.isFinishing){
            dialog?.show()
        }
    }

    fun dismiss(){
        // Uses the same finishing check as show, so the dialog is left alone once the activity is
        // finishing.
        if (!activity.isFinishing){
            dialog?.dismiss()
        }
    }
}
