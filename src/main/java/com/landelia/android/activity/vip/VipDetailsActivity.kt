/*
 * Shows a membership details screen: it loads the member's detail info from the server, hands it
 * to a sliding card view, and configures the bottom purchase bar and a grid of benefit icons from
 * that view's callbacks. Data flows from GetMemberDetailInfo into currentModel and
 * VipSlidingView.setData. The sliding view then calls back to set the bar's buttons and prices,
 * mark which benefits apply, or start VipBuyActivity, NearbyPointActivity or the benefit details
 * screen. The shared isAgree flag, toggled by tapping bottomView2, blocks opening, upgrading and
 * 3D collection while false. A RefreshVip event re-fetches the data, and finishing posts
 * RefreshHomeVipData.
 */
package com.landelia.android.activity.vip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.landelia.android.R
import com.landelia.android.activity.consultDiagnose.NearbyPointActivity
import com.landelia.android.activity.vip.adapter.VipPotenceItemAdapter
import com.landelia.android.activity.vip.model.PotenceModel
import com.landelia.android.activity.vip.view.VipSlidingView
import com.landelia.android.activity.web.MyWebActivity
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.dialog.HintDialog
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GridSpacingItemDecoration
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Member.GetMemberDetailInfoReq
import wellalia.Member.GetMemberDetailInfoResp
import wellalia.Member.GetUserMemberInfo
import wellalia.Member.MemberDetailInfo
import wellalia.Member.UpMemberDiffInfo

class VipDetailsActivity : BaseActivity() {

    /**
     * Created in initView; every setData call goes through ?., so a call made while it is still
     * null only changes potenceList and draws nothing.
     */
    private var vipPotenceItemAdapter: VipPotenceItemAdapter? = null
    /**
     * Fixed set of benefit entries built by initPotenceData; onShowPotenceView changes isUse and
     * model on these same objects each time a card is shown.
     */
    private val potenceList = ArrayList<PotenceModel>()
    /**
     * Last successfully loaded member data; stays null until the first good response, in which
     * case the upgrade dialog shows no figures.
     */
    private var currentModel: GetUserMemberInfo? = null
    /**
     * Starts true, so actions are allowed until the user taps bottomView2 to untick the agreement.
     */
    private var isAgree = true

    fun getPotenceList(): ArrayList<PotenceModel> {
        return potenceList
    }

    companion object {
        /**
         * Returns without doing anything when no context is given.
         */
        fun Start(activity: Context?) {
            if (activity == null) return
            val intent = Intent(activity, VipDetailsActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_vip_detail)
    }

    override fun initView() {
        // mutate() gives this view its own drawable state, so the alpha change does not spread to
        // other users of the same background drawable.
        findViewById<LinearLayout>(R.id.bottomView2).background.mutate().alpha = 125

        // Four-column vertical grid; the spacing decoration gets the same column count 4 and a
        // 16dp gap converted to pixels.
        val staggeredGridLayoutManager =
            StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
        val space = QMUIDisplayHelper.dp2px(activity, 16)
        val itemDecoration = GridSpacingItemDecoration(space, 4)
        findViewById<RecyclerView>(R.id.potenceRecyclerView).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(R.id.potenceRecyclerView).layoutManager =
            staggeredGridLayoutManager
        vipPotenceItemAdapter = VipPotenceItemAdapter(context)
        findViewById<RecyclerView>(R.id.potenceRecyclerView).adapter = vipPotenceItemAdapter
    }

    /**
     * Fills the benefit list before the request, so the grid has its entries by the time the
     * server data marks which ones are in use.
     */
    override fun initData() {
        initPotenceData()
        GetMemberDetailInfo()
    }

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        // With a null event the comparison is against null and yields false, so nothing is
        // re-fetched.
        if (messageEvent?.code.equals("RefreshVip")) {
            GetMemberDetailInfo()
        }
    }

    //去升级会员
    private fun upgradeVipView(selectModel: MemberDetailInfo, model: UpMemberDiffInfo) {
        // Upgrade layout: shows both bars and the priced button vipBt1, hides the 3D collection
        // button vipBt2, and shows the price-difference label.
        findViewById<RelativeLayout>(R.id.bottomView).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.bottomView2).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.vipBt1).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.vipBt2).visibility = View.GONE
        findViewById<TextView>(R.id.priceDifferenceText).visibility = View.VISIBLE
        findViewById<TextView>(R.id.vipBt1PriceText).text =
            "￥" + CommonUtils.changeF2Y(model.needAgainPayAmount)
        // The deduction is the card's open price minus what still has to be paid, e.g. openPrice
        // 1000 and needAgainPayAmount 600 give 400, which is then formatted by changeF2Y.
        val priceDifference =
            CommonUtils.changeF2Y(selectModel.condition.openPrice - model.needAgainPayAmount)
        findViewById<TextView>(R.id.priceDifferenceText).text = "已减差价 -￥$priceDifference"
        findViewById<TextView>(R.id.buyBt).text = "升级" + selectModel.memberName
        findViewById<TextView>(R.id.buyBt).setOnClickListener {
            upgradeVip(selectModel,model)
        }
        // The dialog text is filled only when currentModel is set. datePoor counts from the expiry
        // time to now and gives the remaining period. datePoor1 counts from the open time to the
        // expiry time and gives the full period. Element 0 of each result is shown as the number
        // of days.
        findViewById<TextView>(R.id.priceDifferenceText).setOnClickListener {
            val dialog = HintDialog(activity)
            dialog.init()
            currentModel?.let {
                val timeDate = CommonUtils.getTimeDate(it.memberExpiredTime)
                val datePoor = CommonUtils.getDatePoor(timeDate.time)
                val datePoor1 =
                    CommonUtils.getDatePoor(timeDate.time, CommonUtils.getTimeDate(it.memberOpenTime).time)

                dialog.setData(
                    "补贴差价",
                    "已开通服务：" + selectModel.memberName + "\n实付金额：￥" + CommonUtils.changeF2Y(
                        selectModel.condition.openPrice
                    ) +
                    "\n开通时效：" + datePoor1[0] + "天" + "\n剩余时效：" + datePoor[0] + "天" + "\n补贴差价：￥" +
                    priceDifference + "\n*补贴差价=剩余时效/开通时效*开通金额",
                    "我知道了",
                    ""
                )
            }
            // Hides the second button so the dialog offers a single acknowledge button.
            dialog.rightBt?.visibility = View.GONE
            dialog.show()
        }
    }

    //去开通会员
    private fun notOpenVipView(selectModel: MemberDetailInfo) {
        // openType 2 shows only the 3D collection button and openType 1 shows the priced open
        // button; any other value leaves the bar as the previous card set it.
        if (selectModel.condition.openType == 2) {
            findViewById<RelativeLayout>(R.id.bottomView).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.bottomView2).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.vipBt1).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.vipBt2).visibility = View.VISIBLE

            findViewById<RelativeLayout>(R.id.vipBt2).setOnClickListener {
                openVipFor3d()
            }
        }
        if (selectModel.condition.openType == 1) {
            findViewById<RelativeLayout>(R.id.bottomView).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.bottomView2).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.vipBt1).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.vipBt2).visibility = View.GONE
            // Clears the price-difference label an earlier upgrade card may have left visible.
            findViewById<TextView>(R.id.priceDifferenceText).visibility = View.GONE
            findViewById<TextView>(R.id.vipBt1PriceText).text =
                "¥ " + CommonUtils.changeF2Y(selectModel.condition.openPrice)
            findViewById<TextView>(R.id.buyBt).text = "开通" + selectModel.memberName
            findViewById<TextView>(R.id.buyBt).setOnClickListener {
                openVip(selectModel)
            }
        }
    }

    //3D采集
    private fun openVipFor3d(){
        // Blocks the action when the agreement is unticked.
        if (isAgree.not()) {
            ToastManager.imageToastError("请勾选会员服务协议")
            return
        }
        val dialog = HintDialog(activity)
        dialog.init()
        dialog.setData("提示", "亲，采集3D模型免费开通会员\n是否立即前往采集模型？", "不用啦", "立即前往")
        // Only the right button navigates, to NearbyPointActivity; the left callback is empty.
        dialog.hintDialogCallback = object : HintDialog.HintDialogCallback {
            override fun onRightClickCallback() {
                NearbyPointActivity.Start(context)
            }
            override fun onLeftClickCallback() {}
        }
        dialog.show()
    }

    //购买会员
    private fun openVip(selectModel: MemberDetailInfo) {
        if (isAgree.not()) {
            ToastManager.imageToastError("请勾选会员服务协议")
            return
        }
        VipBuyActivity.StartForOpenVip(context, selectModel)
    }

    //续费会员
    private fun renewVip(selectModel: MemberDetailInfo) {
        // Starts the renew purchase without checking isAgree, unlike the other purchase paths.
        VipBuyActivity.StartForRenewVip(context, selectModel)
    }

    //升级会员
    private fun upgradeVip(selectModel: MemberDetailInfo, renewModel: UpMemberDiffInfo?) {
        if (isAgree.not()) {
            ToastManager.imageToastError("请勾选会员服务协议")
            return
        }
        // Passes currentModel through even if it is still null.
        VipBuyActivity.StartForUpgradeVip(context, selectModel, currentModel, renewModel)
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.agreementBt).setOnClickListener {
            MyWebActivity.Start(context, "https://www.taobao.com", "")
        }
        findViewById<VipSlidingView>(R.id.vipSlidingView).vipSlidingViewCallback = (object :
            VipSlidingView.VipSlidingViewCallback {
            override fun onShowNotOpenVipView(model: MemberDetailInfo) {
                notOpenVipView(model)
            }

            override fun onShowUpgradeVipView(
                selectModel: MemberDetailInfo,
                model: UpMemberDiffInfo
            ) {
                upgradeVipView(selectModel, model)
            }

            // An expired membership (isPast) gets a renew bar with the price but without the
            // agreement row. Its buy button still goes through openVip, so isAgree must be true.
            // Otherwise the whole bar is hidden.
            override fun onShowRenewView(isPast: Boolean, selectModel: MemberDetailInfo) {
                if (isPast) {
                    findViewById<RelativeLayout>(R.id.bottomView).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.bottomView2).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.vipBt1).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.vipBt2).visibility = View.GONE
                    findViewById<TextView>(R.id.priceDifferenceText).visibility = View.GONE
                    findViewById<TextView>(R.id.vipBt1PriceText).text =
                        "¥ " + CommonUtils.changeF2Y(selectModel.condition.openPrice)
                    findViewById<TextView>(R.id.buyBt).text = "续费" + selectModel.memberName
                    findViewById<TextView>(R.id.buyBt).setOnClickListener {
                        openVip(selectModel)
                    }
                } else {
                    findViewById<RelativeLayout>(R.id.bottomView).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.bottomView2).visibility = View.GONE
                }
            }

            override fun onShowPotenceView(model: MemberDetailInfo) {
                // Each item is reset first so benefits from a previously shown card do not linger.
                // It is then marked in use by the first grant with the same configId and a
                // non-zero equityNum. A matching grant whose equityNum is 0 leaves the item
                // unused.
                getPotenceList().forEach { item ->
                    item.isUse = false
                    for (item1 in model.grantList) {
                        if (item.configId == item1.configId && item1.equityNum != 0) {
                            item.isUse = true
                            item.model = item1
                            break
                        }
                    }
                }
                findViewById<TextView>(R.id.vipHintText).text = model.memberExplain

                vipPotenceItemAdapter?.setData(getPotenceList())
            }

            // Types 0 to 3 pick 3D collection, open, renew or upgrade; any other type does
            // nothing.
            override fun onOpenVip(
                type: Int,
                model: MemberDetailInfo,
                renewModel: UpMemberDiffInfo?
            ) {
                when (type) {
                    0 -> {
                        openVipFor3d()
                    }
                    1 -> {
                        openVip(model)
                    }
                    2 -> {
                        renewVip(model)
                    }
                    3 -> {
                        upgradeVip(model, renewModel)
                    }
                }
            }
        })

        findViewById<TextView>(R.id.buyRecordBt).setOnClickListener {
            VipBuyRecordActivity.Start(context)
        }

        // Each tap flips isAgree and swaps the tick icon to match the new state.
        findViewById<LinearLayout>(R.id.bottomView2).setOnClickListener {
            isAgree = isAgree.not()
            if (isAgree) {
                findViewById<ImageView>(R.id.agreeImgBt).setImageResource(R.mipmap.gou_s_s_1)
            } else {
                findViewById<ImageView>(R.id.agreeImgBt).setImageResource(R.drawable.circle_3)
            }
        }
        vipPotenceItemAdapter?.vipPotenceItemAdapterCallback = (object :
            VipPotenceItemAdapter.VipPotenceItemAdapterCallback {
            // Passes the tapped item with a new list holding only the benefits currently marked in
            // use.
            override fun onItemClick(position: Int, model: PotenceModel) {
                val list = ArrayList<PotenceModel>()
                getPotenceList().forEach { item ->
                    if (item.isUse) {
                        list.add(item)
                    }
                }
                VipPotenceDetailsActivity.Start(context, model, list)
            }
        })
        findViewById<NestedScrollView>(R.id.nestedScrollView).setOnScrollChangeListener(object :
            NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(
                v: NestedScrollView?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
            }
        })
    }

    /**
     * Sends an empty protobuf request serialized as an octet-stream body. The call runs on the IO
     * scheduler and is observed on the main thread so views can be updated. The loading dialog
     * opens on subscribe and closes on either a response or an error.
     */
    private fun GetMemberDetailInfo() {
        val request = GetMemberDetailInfoReq.newBuilder().build()
        val requestBody =
            RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())

        HttpMethodManger.getInstances()
            .start(
                HttpMethodManger.getInstances().apiService.GetMemberDetailInfo(requestBody)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()),
                object : ResultCallbackListener<GetMemberDetailInfoResp>() {
                    override fun onSubscribe(d: Disposable) {
                        loadingDialog?.show()
                    }

                    override fun onNext(t: GetMemberDetailInfoResp) {
                        loadingDialog?.dismiss()
                        // A failing errCode/errMsg pair is handled by HttpResultCallback and
                        // leaves currentModel and the sliding view unchanged.
                        if (!HttpResultCallback.onNext(
                                t.base.errCode,
                                t.base.errMsg
                            )
                        ) {
                            return
                        }
                        // Stored before setData because the sliding view's callbacks may fire from
                        // setData and read currentModel, e.g. in the upgrade dialog.
                        currentModel = t.data
                        findViewById<VipSlidingView>(R.id.vipSlidingView).setData(t.data)
                    }

                    override fun onError(e: Throwable) {
                        HttpResultCallback.onError(e)
                        loadingDialog?.dismiss()
                    }

                    override fun onComplete() {}
                })
    }

    /**
     * Clears first so repeated calls do not duplicate entries. Each entry gets a label, an icon,
     * isUse false and a config ID that onShowPotenceView matches against the card's grantList.
     */
    private fun initPotenceData() {
        potenceList.clear()
        var model = PotenceModel("法律援助", R.mipmap.vip_p_s1, false, 44)
        potenceList.add(model)
        model = PotenceModel("免费问诊", R.mipmap.vip_p_s2, false, 45)
        potenceList.add(model)
        model = PotenceModel("专属医师", R.mipmap.vip_p_s3, false, 46)
        potenceList.add(model)
        model = PotenceModel("医美保险", R.mipmap.vip_p_s4, false, 47)
        potenceList.add(model)
        model = PotenceModel("专属客服", R.mipmap.vip_p_s5, false, 48)
        potenceList.add(model)
        model = PotenceModel("优先理赔", R.mipmap.vip_p_s6, false, 49)
        potenceList.add(model)
        model = PotenceModel("专家审单", R.mipmap.vip_p_s7, false, 50)
        potenceList.add(model)
        model = PotenceModel("预约通道", R.mipmap.vip_p_s8, false, 51)
        potenceList.add(model)
        vipPotenceItemAdapter?.setData(potenceList)
    }

    /**
     * Posts the event after finishing so the home screen can reload its member data.
     */
    override fun finish() {
        super.finish()
        sendEventMessage(MessageEvent("RefreshHomeVipData"))
    }

}
