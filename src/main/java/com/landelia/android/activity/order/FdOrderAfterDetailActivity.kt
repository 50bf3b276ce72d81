/*
 * Shows one after-sale request: it loads the record by the id passed in the launching intent, then
 * renders its status, action buttons, progress timeline, attached images and product details.
 * requestAfterDetail fetches the record and hands the response to initDetail, which stores it in
 * mData and rebuilds the screen. The buttons it wires call cancel, re-apply or confirm-solved
 * requests. A successful cancel or re-apply calls requestAfterDetail again, so the screen redraws
 * from fresh server data. Every request sends a serialized message as an octet-stream body and
 * reads its result through HttpResultCallback.
 */
package com.landelia.android.activity.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.request.RequestOptions
import com.landelia.android.R
import com.landelia.android.activity.order.adapter.OrderAfterDetailImageAdapter
import com.landelia.android.activity.order.net.CClient
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.dialog.HintDialog
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.GridSpacingItemDecoration
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_fd_order_after_detail.*
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Order.*

class FdOrderAfterDetailActivity : BaseActivity() {

    // Read from the "afterId" extra that startActivity in the companion writes; it falls back to 0
    // when the extra is absent.
    private val mAfterId: Long by lazy {
        intent.getLongExtra("afterId", 0)
    }
    // Holds the status of the last rendered record; initDetail overwrites it on every load.
    private var mType = 0

    private var mHintDialog: HintDialog? = null
    // Assigned in initView, so initProgress can only run after initView has.
    private lateinit var mProgressView: ViewGroup
    private val mAdapter: OrderAfterDetailImageAdapter by lazy { OrderAfterDetailImageAdapter(context, mImageSize) }
    // One list reused across loads; initDetail clears it before refilling, so reloading does not
    // duplicate images.
    private var mList = ArrayList<Any>()
    // Side length of one image cell: screen width minus 56dp, split across the 4 grid columns set
    // in initView. For example, at 1080px width and density 3, 56dp is 168px, giving (1080 - 168)
    // / 4 = 228px.
    private val mImageSize: Int by lazy { (QMUIDisplayHelper.getScreenWidth(context) - QMUIDisplayHelper.dpToPx(56)) / 4 }
    private var mData: AfterSaleInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_fd_order_after_detail)
    }

    override fun initView() {
        titleText.text = "售后详情"
        back.setOnClickListener { finish() }
        rv_image.layoutManager = GridLayoutManager(context, 4)
        rv_image.addItemDecoration(GridSpacingItemDecoration(QMUIDisplayHelper.dpToPx(8), 4))
        rv_image.adapter = mAdapter
        mProgressView = ll_after_progress
    }

    override fun initData() {
        requestAfterDetail()
    }

    override fun initClick() {

    }

    /*
 * 获取售后详情
 */
    private fun requestAfterDetail() {
        // The Long id is narrowed to Int here because this request's builder takes an Int, while
        // requestAfterSolve passes the Long unchanged.
        val reqInfo = GetAfterSaleInfoReq.newBuilder().setAfterSaleId(mAfterId.toInt()).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), reqInfo.toByteArray())
        CClient<GetAfterSaleInfoResp>().observable(HttpMethodManger.instances.apiService.orderAfterDetail(body)).call(object : CClient.Call<GetAfterSaleInfoResp>() {
            override fun onNext(t: GetAfterSaleInfoResp) {
                // The response is used only when HttpResultCallback.onNext returns true for its
                // error code and message; otherwise nothing on screen changes.
                if (HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    // Cached so requestOrderAfterApplyAgain can resend the original application
                    // fields.
                    mData = t.afterSaleInfo
                    initDetail(t)
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }
        })
    }

    private fun initDetail(data: GetAfterSaleInfoResp) {
        mType = data.afterSaleInfo.status
        // Both button rows are hidden first, so a status with no branch below shows no buttons,
        // and a reload after cancel or re-apply clears the previous status's buttons.
        rl_button_pay.visibility = View.GONE
        rl_button_else.visibility = View.GONE
        when (mType) {
            // 已提交
            1 -> {
                rl_button_pay.visibility = View.VISIBLE
                tv_button.text = "取消"
                tv_button.visibility = View.VISIBLE
                // Each load replaces the listener, so the button only runs the action for the
                // latest status.
                tv_button.setOnClickListener { requestAfterCancel() }
                iv_after_status.setImageResource(R.mipmap.order_after_commit)
                tv_after_status.text = "已提交"
                tv_after_status.setTextColor(ContextCompat.getColor(context, R.color.black))
            }
            // 处理中
            2 -> {
                rl_button_pay.visibility = View.VISIBLE
                tv_button.text = "取消"
                tv_button.visibility = View.VISIBLE
                tv_button.setOnClickListener { requestAfterCancel() }
                iv_after_status.setImageResource(R.mipmap.time)
                tv_after_status.text = "协商处理中"
                tv_after_status.setTextColor(ContextCompat.getColor(context, R.color.yellow3))
            }
            // 拒绝
            3 -> {
                rl_button_pay.visibility = View.VISIBLE
                tv_button.text = "重新申请"
                tv_button.visibility = View.VISIBLE
                tv_button.setOnClickListener { requestOrderAfterApplyAgain() }
                iv_after_status.setImageResource(R.mipmap.wrong_red)
                tv_after_status.text = "申请已拒绝"
                tv_after_status.setTextColor(ContextCompat.getColor(context, R.color.red1))
            }
            // 撤销
            4 -> {
                rl_button_pay.visibility = View.VISIBLE
                tv_button.text = "重新申请"
                tv_button.visibility = View.VISIBLE
                tv_button.setOnClickListener { requestOrderAfterApplyAgain() }
                iv_after_status.setImageResource(R.mipmap.warning_gray)
                tv_after_status.text = "申请已撤销"
                tv_after_status.setTextColor(ContextCompat.getColor(context, R.color.gray2))
            }
            // 已完成
            5 -> {
                rl_button_pay.visibility = View.VISIBLE
                tv_button.text = "退款详情"
                // The row is shown but the button inside it is hidden, and its click does nothing.
                tv_button.visibility = View.GONE
                tv_button.setOnClickListener { }
                iv_after_status.setImageResource(R.mipmap.right_green)
                tv_after_status.text = "已完成"
                tv_after_status.setTextColor(ContextCompat.getColor(context, R.color.green3))
            }
            // 已完成，可反馈不满意或确认已解决
            6 -> {
                // Only this status uses the second button row: the left button asks whether the
                // user is unsatisfied, and the right one confirms the issue is solved.
                rl_button_else.visibility = View.VISIBLE
                tv_button_else1.setOnClickListener { showHintDialog() }
                tv_button_else2.setOnClickListener { requestAfterSolve() }
                iv_after_status.setImageResource(R.mipmap.right_green)
                tv_after_status.text = "已完成"
                tv_after_status.setTextColor(ContextCompat.getColor(context, R.color.green3))
            }
        }
        initProgress(data.afterSaleProgressInfoList)
        mList.clear()
        // The image field is a comma-separated list, and empty pieces are skipped. For example,
        // "a.png,,b.png," yields two images, and an empty field yields none.
        for (i in data.afterSaleInfo.applyForImg.split(",")) {
            if (i.isNotEmpty()) mList.add(i)
        }
        mAdapter.setData(mList)
        tv_name_doctor.text = data.afterSaleInfo.goodsName
        // The image path is appended to the file base URL with a "/" separator and shown
        // circle-cropped.
        GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + data.afterSaleInfo.goodsImg, iv_product_image, RequestOptions().circleCrop())
        tv_product_num.text = "数量：x" + data.afterSaleInfo.buyCount
        tv_number.text = "" + data.afterSaleInfo.serverNo
        tv_apply_reason.text = data.afterSaleInfo.applyForMsg
        tv_reason.text = data.afterSaleInfo.applyForNote
        // Copies the text currently shown in tv_number, which is the service number converted to a
        // string.
        tv_copy.setOnClickListener { copy("" + tv_number.text) }
    }

    private fun initProgress(list: List<AfterSaleProgressInfo>) {
        // Rows from the previous load are removed first, so a refresh does not stack two
        // timelines.
        mProgressView.removeAllViews()
        for (i in list.indices) {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_order_after_progress, null)
            mProgressView.addView(view)
            // The last entry hides both connector lines, because nothing follows it in the
            // timeline.
            if (i == list.size - 1) view.findViewById<ImageView>(R.id.iv_line1).visibility = View.GONE
            if (i == list.size - 1) view.findViewById<ImageView>(R.id.iv_line2).visibility = View.GONE
            // Only the first entry in the list gets the current-step icon; all later entries get
            // the past-step icon.
            if (i == 0) {
                view.findViewById<ImageView>(R.id.iv_last).setImageResource(R.mipmap.order_after_current)
            } else {
                view.findViewById<ImageView>(R.id.iv_last).setImageResource(R.mipmap.order_after_last)
            }
            val info = list[i]
            // Only types 2, 3 and 4 fill the description, each from a different field. Any other
            // type leaves the inflated text unchanged.
            when (info.type) {
                2 -> view.findViewById<TextView>(R.id.tv_introl).text = info.applyForNote
                3 -> view.findViewById<TextView>(R.id.tv_introl).text = info.noAcceptReason
                4 -> view.findViewById<TextView>(R.id.tv_introl).text = info.followUpNote
            }
            // The slash sequences are removed in order: first a backslash with two slashes, then a
            // backslash with one slash, then any remaining slash. After that, "用户: " is replaced
            // with "您的". For example, "a\//b" becomes "ab".
            view.findViewById<TextView>(R.id.tv_status).text = info.title.replace("\\//", "").replace("\\/", "").replace("/", "").replace("用户: ", "您的")
            view.findViewById<TextView>(R.id.tv_time).text = info.createTime
        }
    }

    /*
     * 取消售后
     */
    private fun requestAfterCancel() {
        val reqInfo = CancelAfterSaleReq.newBuilder().setAfterSaleId(mAfterId.toInt()).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), reqInfo.toByteArray())
        CClient<CancelAfterSaleResp>().observable(HttpMethodManger.instances.apiService.orderAfterCancel(body)).call(object : CClient.Call<CancelAfterSaleResp>() {
            override fun onNext(t: CancelAfterSaleResp) {
                if (HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    // After success the detail is requested again, so the status and buttons come
                    // from the server rather than being changed locally.
                    ToastManager.imageToastWarn("已撤销")
                    requestAfterDetail()
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }
        })
    }

    /*
     * 重新申请售后
     */
    private fun requestOrderAfterApplyAgain() {
        // Does nothing until a detail response has been stored, because the request is built from
        // the cached record.
        val data = mData ?: return
        // Null fields are sent as empty strings. The id, message, note and images are copied
        // unchanged from the loaded record.
        val reqInfo = ApplyForAfterSaleReq.newBuilder().setId(data.id).setType(2).setApplyForMsg(data.applyForMsg ?: "").setNote(data.applyForNote ?: "").setImg(data.applyForImg ?: "").build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), reqInfo.toByteArray())
        CClient<ApplyForAfterSaleResp>().observable(HttpMethodManger.instances.apiService.orderAfterApply(body)).call(object : CClient.Call<ApplyForAfterSaleResp>() {
            override fun onNext(t: ApplyForAfterSaleResp) {
                if (HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    ToastManager.imageToastWarn("已重新申请")
                    requestAfterDetail()
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {
            }
        })
    }

    /*
     * 确认问题已解决
     */
    private fun requestAfterSolve() {
        // This request takes the Long id directly, unlike the cancel and detail requests.
        val build = DiagnoseAfterSaleIsSolveReq.newBuilder().setAfterSaleId(mAfterId).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), build.toByteArray())
        CClient<DiagnoseAfterSaleIsSolveResp>().observable(HttpMethodManger.instances.apiService.orderDiagnoseAfterSolve(body)).call(object : CClient.Call<DiagnoseAfterSaleIsSolveResp>() {
            override fun onNext(t: DiagnoseAfterSaleIsSolveResp) {
                if (HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    // On success both button rows are hidden locally, without reloading the
                    // detail.
                    rl_button_pay.visibility = View.GONE
                    rl_button_else.visibility = View.GONE
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }
        })
    }

    private fun copy(str: String) {
        try {
            // Any exception while reaching the clipboard is caught and only printed, so no success
            // toast appears in that case.
            val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.setPrimaryClip(ClipData.newPlainText(null, str))
            ToastManager.imageToastSuccess("复制成功!")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showHintDialog() {
        // The dialog is built once and reused on later taps; its callbacks capture mAfterId.
        if (mHintDialog == null) {
            mHintDialog = HintDialog(activity)
            mHintDialog?.init()
            mHintDialog?.setData("提示", "您对当前的解决方式感到不满是么？如果是的我们会尽快安排专属人员再次帮您解决对应问题", "不用啦", "不满意")
            mHintDialog?.setHintDialogCallback(object : HintDialog.HintDialogCallback {
                override fun onRightClickCallback() {
                    // Choosing "不满意" opens the follow-up application screen for the same
                    // after-sale id. "不用啦" only closes the dialog.
                    FdOrderAfterSolveApplyActivity.startActivity(context, mAfterId)
                }

                override fun onLeftClickCallback() {
                }
            })
        }
        mHintDialog?.show()
    }

    companion object {
        /**
         * Use this to open the screen, because it writes the "afterId" extra that mAfterId reads.
         */
        fun startActivity(context: Context, afterId: Long) {
            val intent = Intent(context, FdOrderAfterDetailActivity::class.java)
            intent.putExtra("afterId", afterId)
            context.startActivity(intent)
        }
    }
}
