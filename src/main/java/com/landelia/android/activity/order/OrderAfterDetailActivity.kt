/*
 * Shows the detail of one after-sale record whose id arrives in the launching Intent.
 * requestAfterDetail serialises a protobuf request into an octet-stream body and, on a successful
 * response, initDetail fills the status header, action button, progress timeline, image grid and
 * product fields. The action button either posts a cancel request, which reloads the detail so the
 * screen is redrawn, or opens OrderAfterServiceActivity prefilled from the record and closes this
 * screen. The copy link puts the displayed service number on the clipboard.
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
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.GridSpacingItemDecoration
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.activity_order_after_detail.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Order.AfterSaleInfo
import wellalia.Order.AfterSaleProgressInfo
import wellalia.Order.CancelAfterSaleReq
import wellalia.Order.CancelAfterSaleResp
import wellalia.Order.GetAfterSaleInfoReq
import wellalia.Order.GetAfterSaleInfoResp

/**
 * 售后详情
 */
class OrderAfterDetailActivity : BaseActivity() {

    companion object {

        /**
         * 启动
         * @param context 上下文
         * @param afterId 售后单id
         */
        fun startActivity(context: Context, afterId: Int) {
            // The id travels under the "afterId" key, which mAfterId reads back; both sides must
            // use the same key.
            val intent = Intent(context, OrderAfterDetailActivity::class.java)
            intent.putExtra("afterId", afterId)
            context.startActivity(intent)
        }
    }

    /**
     * Read once on first use; if the extra is missing the request is sent with id 0.
     */
    private val mAfterId: Int by lazy {
        intent.getIntExtra("afterId", 0)
    }

    /**
     * Built lazily so mImageSize, which needs the context, is only computed when the grid first
     * gets its adapter.
     */
    private val mAdapter: OrderAfterDetailImageAdapter by lazy {
        OrderAfterDetailImageAdapter(context, mImageSize)
    }

    /**
     * Reused across reloads; initDetail clears it before refilling, so a refresh after cancel does
     * not append duplicates.
     */
    private var mList: ArrayList<Any> = ArrayList()

    /**
     * Must be assigned in initView before any detail response reaches initProgress, or the
     * lateinit access throws.
     */
    private lateinit var mProgressView: ViewGroup

    /**
     * Four columns share the screen width minus 56dp of padding and spacing, e.g. 1080px wide at
     * 3x density: (1080 - 168) / 4 = 228px per image.
     */
    private val mImageSize: Int by lazy {
        (QMUIDisplayHelper.getScreenWidth(context) - QMUIDisplayHelper.dpToPx(56)) / 4;
    }

    private var mType = 0

    private var mData: AfterSaleInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_order_after_detail)
    }

    override fun initView() {
        titleText.text = "售后详情"
        back.setOnClickListener { finish() }
        // Four columns with 8dp gaps, matching the divisor and margin used for mImageSize.
        rv_image.layoutManager = GridLayoutManager(context, 4)
        rv_image.addItemDecoration(GridSpacingItemDecoration(QMUIDisplayHelper.dpToPx(8), 4));
        rv_image.adapter = mAdapter
        mProgressView = ll_after_progress
    }

    override fun initData() {
        requestAfterDetail()
    }

    /**
     * Also called after a successful cancel, so every field set in initDetail must tolerate being
     * set again.
     */
    private fun requestAfterDetail() {
        val req = GetAfterSaleInfoReq.newBuilder()
            .setAfterSaleId(mAfterId)
            .build()
        // The body is the raw protobuf bytes, not JSON, so the server parses it as the matching
        // message type.
        val body = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            req.toByteArray()
        )
        CClient<GetAfterSaleInfoResp>()
            .observable(HttpMethodManger.instances.apiService.orderAfterDetail(body))
            .call(object : CClient.Call<GetAfterSaleInfoResp>() {
                override fun onNext(t: GetAfterSaleInfoResp) {
                    // HttpResultCallback.onNext decides from errCode and errMsg whether the call
                    // succeeded; only then is the screen filled.
                    if (HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        mData = t.afterSaleInfo
                        initDetail(t)
                    }
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }
            })
    }

    /**
     * Every call redraws the whole screen from the response, so it serves both the first load and
     * the reload after cancel.
     */
    private fun initDetail(data: GetAfterSaleInfoResp) {
        mType = data.afterSaleInfo.status
        // Statuses 1 and 2 offer cancel, 3 and 4 offer re-apply, 5 hides the button; any other
        // value leaves the button and status views as they already were.
        when (mType) {
            1 -> {
                tv_button.text = "取消"
                tv_button.visibility = View.VISIBLE
                tv_button.setOnClickListener {
                    requestAfterCancel()
                }
                iv_after_status.setImageResource(R.mipmap.order_after_commit)
                tv_after_status.text = "已提交"
                tv_after_status.setTextColor(ContextCompat.getColor(context, R.color.black))
            }
            2 -> {
                tv_button.text = "取消"
                tv_button.visibility = View.VISIBLE
                tv_button.setOnClickListener {
                    requestAfterCancel()
                }
                iv_after_status.setImageResource(R.mipmap.time)
                tv_after_status.text = "协商处理中"
                tv_after_status.setTextColor(ContextCompat.getColor(context, R.color.yellow3))
            }
            3 -> {
                tv_button.text = "重新申请"
                tv_button.visibility = View.VISIBLE
                tv_button.setOnClickListener {
                    requestOrderAfterApplyAgain(data)
                }
                iv_after_status.setImageResource(R.mipmap.wrong_red)
                tv_after_status.text = "申请已拒绝"
                tv_after_status.setTextColor(ContextCompat.getColor(context, R.color.red1))
            }
            4 -> {
                tv_button.text = "重新申请"
                tv_button.visibility = View.VISIBLE
                tv_button.setOnClickListener {
                    requestOrderAfterApplyAgain(data)
                }
                iv_after_status.setImageResource(R.mipmap.warning_gray)
                tv_after_status.text = "申请已撤销"
                tv_after_status.setTextColor(ContextCompat.getColor(context, R.color.gray2))
            }
            // The empty listener replaces any cancel or re-apply listener left from an earlier
            // status.
            5 -> {
                tv_button.text = ""
                tv_button.visibility = View.GONE
                tv_button.setOnClickListener {

                }
                iv_after_status.setImageResource(R.mipmap.right_green)
                tv_after_status.text = "已完成"
                tv_after_status.setTextColor(ContextCompat.getColor(context, R.color.green3))
            }
        }

        // Progress rows are rebuilt from scratch on each call.
        initProgress(data.afterSaleProgressInfoList)

        mList.clear()
        // Empty pieces are dropped, so "a.jpg,,b.jpg" gives two images and an empty applyForImg
        // gives an empty grid.
        for (str in data.afterSaleInfo.applyForImg.split(",")) {
            if (str.isNotEmpty()) {
                mList.add(str)
            }
        }
        mAdapter.setData(mList)

        tv_product_type.visibility = View.INVISIBLE
        tv_product_title.text = data.afterSaleInfo.goodsName
        // goodsImg is a path joined to the file host with a slash.
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + data.afterSaleInfo.goodsImg, iv_product_image, RequestOptions().centerCrop())
        tv_product_num.text = "x " + data.afterSaleInfo.buyCount
        tv_number.text = data.afterSaleInfo.serverNo
        tv_apply_reason.text = data.afterSaleInfo.applyForMsg
        tv_reason.text = data.afterSaleInfo.applyForNote
        // The number is read from the TextView at click time, and "" + turns the CharSequence into
        // a String.
        tv_copy.setOnClickListener {
            copy("" + tv_number.text)
        }
    }

    /**
     * An empty list makes 0..-1 an empty range, so the container is just left empty.
     */
    private fun initProgress(list: MutableList<AfterSaleProgressInfo>) {
        mProgressView.removeAllViews()
        // Each row is inflated without a parent and then added, one per progress entry in list
        // order.
        for (index in 0..list.size - 1) {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_order_after_progress, null)
            mProgressView.addView(view)
            // The last row hides both connector lines; with three entries only rows 0 and 1 draw
            // lines.
            if (index == list.size - 1) {
                view.findViewById<ImageView>(R.id.iv_line1).visibility = View.GONE;
            }
            if (index == list.size - 1) {
                view.findViewById<ImageView>(R.id.iv_line2).visibility = View.GONE;
            }
            // Only the first entry gets the current marker; all later rows get the past marker.
            if (index == 0) {
                view.findViewById<ImageView>(R.id.iv_last).setImageResource(R.mipmap.order_after_current)
            } else {
                view.findViewById<ImageView>(R.id.iv_last).setImageResource(R.mipmap.order_after_last)
            }

            val model = list[index]
            // The note shown depends on the entry type: 4 uses followUpNote, 3 noAcceptReason, 2
            // applyForNote; other types keep the layout's default text.
            when (model.type) {
                4 -> {
                    view.findViewById<TextView>(R.id.tv_introl).text = model.followUpNote
                }
                3 -> {
                    view.findViewById<TextView>(R.id.tv_introl).text = model.noAcceptReason
                }
                2 -> {
                    view.findViewById<TextView>(R.id.tv_introl).text = model.applyForNote
                }
            }
            // Replacements run longest pattern first: "a\//b" loses "\//" in the first step,
            // whereas stripping "/" first would leave a stray backslash. The prefix "用户: " is then
            // replaced with "您".
            view.findViewById<TextView>(R.id.tv_status).text = model.title.replace("\\//", "").replace("\\/", "").replace("/", "").replace("用户: ", "您")
            view.findViewById<TextView>(R.id.tv_time).text = model.createTime
        }
    }

    /**
     * On success shows a toast and fetches the detail again, so the status and button are taken
     * from the server rather than set locally.
     */
    private fun requestAfterCancel() {
        val req = CancelAfterSaleReq.newBuilder()
            .setAfterSaleId(mAfterId)
            .build()
        val body = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            req.toByteArray()
        )
        CClient<CancelAfterSaleResp>()
            .observable(HttpMethodManger.instances.apiService.orderAfterCancel(body))
            .call(object : CClient.Call<CancelAfterSaleResp>() {
                override fun onNext(t: CancelAfterSaleResp) {
                    if (HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        ToastManager.imageToastWarn("已撤销")
                        requestAfterDetail()
                    }
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }
            })
    }

    override fun initClick() {

    }

    /**
     * Copies id, count, name and image from the current record into the start model; this screen
     * then finishes, so returning from the new screen does not come back here.
     */
    private fun requestOrderAfterApplyAgain(data: GetAfterSaleInfoResp) {
        val model = OrderAfterServiceActivity.OrderAfterServiceActivityStartModel()
        model.id = data.afterSaleInfo.id
        model.count = data.afterSaleInfo.buyCount
        model.nameStr = data.afterSaleInfo.goodsName
        model.imgPath = data.afterSaleInfo.goodsImg
        model.applyType = 2
        model.itemType = 1
        OrderAfterServiceActivity.Start(context, model)
        finish()
    }

    /**
     * Any failure getting the clipboard or setting the clip is caught and only its stack trace
     * printed, so no success toast appears.
     */
    private fun copy(content: String) {
        try {
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 将文本内容放到系统剪贴板里。
            val clip = ClipData.newPlainText(null, content)
            cm.setPrimaryClip(clip)
            ToastManager.imageToastSuccess("复制成功!")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
