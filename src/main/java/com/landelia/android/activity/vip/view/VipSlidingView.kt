/*
 * Shows a user's membership tiers as swipeable ViewPager pages, with a tab row above and a buy,
 * renew or upgrade area below, and reports choices through VipSlidingViewCallback. setData filters
 * and sorts the tiers from a Member.GetUserMemberInfo, then setDataStyle builds one image page per
 * tier and links the tabs to the pager. Page and tab selections go through initBarStyle, which
 * highlights a label, animates the indicator with move and calls setButtonStyle. setButtonStyle
 * compares the selected tier with currentModel and picks the not-opened, renew, active or upgrade
 * layout. The upgrade layout takes its price from a network reply in addusermemberorder.
 */
package com.landelia.android.activity.vip.view

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.landelia.android.R
import com.landelia.android.activity.consultDiagnose.ConsultDiagnoseMainActivity
import com.landelia.android.activity.lawyer.LawyerMainActivity
import com.landelia.android.activity.setting.dialog.ExclusiveServiceDialog
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.CommonUtils
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Member

class VipSlidingView : LinearLayout {
    var topViews: LinearLayout? = null
    /**
     * Moving indicator that move animates; bt1 to bt3 are the tab buttons it slides under.
     */
    var bt: ImageView? = null
    var bt1: ImageView? = null
    var bt2: ImageView? = null
    var bt3: ImageView? = null
    /**
     * Wider background strip that move slides together with the indicator.
     */
    var btbg: View? = null
    var text1: TextView? = null
    var text2: TextView? = null
    var text3: TextView? = null
    var viewPager: ViewPager? = null
    /**
     * Holds one ImageView page per entry of list, in the same order, so a pager position is also
     * an index into list; setDataStyle rebuilds it.
     */
    var views = ArrayList<View>()
    var adapter: MyAdapter? = null
    var buyBtStyle1: RelativeLayout? = null
    var buyBtStyle2: RelativeLayout? = null
    var buyBtStyle2Price: TextView? = null
    var buyBtStyle2PriceView: View? = null
    var buyBtStyle2Text: TextView? = null
    var buyBtStyle2BuyText: TextView? = null
    var buyBtStyle3: RelativeLayout? = null
    var buyBtStyle3PriceText: TextView? = null
    var vipContentViews: LinearLayout? = null
    var vipBuyViews: LinearLayout? = null
    var num1View: LinearLayout? = null
    var num1Text: TextView? = null
    var num1TextLeft: TextView? = null
    var num1TextRight: TextView? = null
    var num2View: LinearLayout? = null
    var num2Text: TextView? = null
    var num2TextLeft: TextView? = null
    var num2TextRight: TextView? = null
    var num3View: LinearLayout? = null
    var againBt: TextView? = null
    var expireTimeText: TextView? = null

    /**
     * Tiers left after setData's filtering, sorted by memberLeve; setButtonStyle indexes it with
     * the pager position.
     */
    val list = ArrayList<Member.MemberDetailInfo>()
    /**
     * Member info from the last setData call; setButtonStyle reads its level, expiry and grants,
     * and returns early while it is null.
     */
    var currentModel: Member.GetUserMemberInfo? = null
    /**
     * Receiver of all selection and purchase events; every call goes through ?., so events are
     * dropped while it is unset.
     */
    var vipSlidingViewCallback: VipSlidingViewCallback? = null

    constructor(context: Context) : this(context, null)
    /**
     * The one-argument constructor delegates here with null attrs, so inflation always happens in
     * this constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
        initClick()
    }

    private fun initView(context: Context) {
        // Inflated with a null root, so the layout's root layout_ attributes are not applied; the
        // result is added to this LinearLayout at the end of initView.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_vip_sliding, null)
        // Each view reference is looked up once and kept in a field; a missing id leaves the field
        // null, and the later ?. calls skip it.
        topViews = view.findViewById<View>(R.id.topViews) as LinearLayout?
        bt = view.findViewById<View>(R.id.slidingBt) as ImageView?
        bt1 = view.findViewById<View>(R.id.slidingBt1) as ImageView?
        bt2 = view.findViewById<View>(R.id.slidingBt2) as ImageView?
        bt3 = view.findViewById<View>(R.id.slidingBt3) as ImageView?
        btbg = view.findViewById(R.id.slidingBtBg)
        text1 = view.findViewById<View>(R.id.slidingText1) as TextView?
        text2 = view.findViewById<View>(R.id.slidingText2) as TextView?
        text3 = view.findViewById<View>(R.id.slidingText3) as TextView?
        viewPager = view.findViewById<View>(R.id.viewPager) as ViewPager?
        buyBtStyle1 = view.findViewById<View>(R.id.buyBtStyle1) as RelativeLayout?
        buyBtStyle2 = view.findViewById<View>(R.id.buyBtStyle2) as RelativeLayout?
        buyBtStyle2Price = view.findViewById<View>(R.id.buyBtStyle2Price) as TextView?
        buyBtStyle2PriceView = view.findViewById(R.id.buyBtStyle2PriceView)
        buyBtStyle2Text = view.findViewById<View>(R.id.buyBtStyle2Text) as TextView?
        buyBtStyle2BuyText = view.findViewById<View>(R.id.buyBtStyle2BuyText) as TextView?
        buyBtStyle3 = view.findViewById<View>(R.id.buyBtStyle3) as RelativeLayout?
        buyBtStyle3PriceText = view.findViewById<View>(R.id.buyBtStyle3PriceText) as TextView?
        vipContentViews = view.findViewById<View>(R.id.vipContentViews) as LinearLayout?
        vipBuyViews = view.findViewById<View>(R.id.vipBuyViews) as LinearLayout?
        num1View = view.findViewById<View>(R.id.num1View) as LinearLayout?
        num1Text = view.findViewById<View>(R.id.num1Text) as TextView?
        num1TextLeft = view.findViewById<View>(R.id.num1TextLeft) as TextView?
        num1TextRight = view.findViewById<View>(R.id.num1TextRight) as TextView?
        num2View = view.findViewById<View>(R.id.num2View) as LinearLayout?
        num2Text = view.findViewById<View>(R.id.num2Text) as TextView?
        num2TextLeft = view.findViewById<View>(R.id.num2TextLeft) as TextView?
        num2TextRight = view.findViewById<View>(R.id.num2TextRight) as TextView?
        num3View = view.findViewById<View>(R.id.num3View) as LinearLayout?
        againBt = view.findViewById<View>(R.id.againBt) as TextView?
        expireTimeText = view.findViewById<View>(R.id.expireTimeText) as TextView?
        addView(view)
    }

    /**
     * Rebuilds the tier list for model and redraws the whole view. Example: with model.memberLeve
     * 2 and priced tiers 1, 2 and 3, tier 1 is dropped as lower than the user's level. Tier 3
     * stays only if its openPrice is above tier 2's, so the pages are [2, 3] or [2].
     */
    fun setData(model: Member.GetUserMemberInfo) {
        currentModel = model
        // Cleared first so that repeated calls replace the tiers rather than append to them.
        list.clear()
        var potence: Member.MemberDetailInfo? = null
        var memberlevel3: Member.MemberDetailInfo? = null
        for (i in model.memberListList) {
            // Entries with openType 1 and openPrice 0 are skipped before anything else, so they
            // are neither shown nor used as potence or memberlevel3 in the price check below.
            if (i.condition.openType == 1 && i.condition.openPrice == 0) continue
            // If several entries share level 2 or 3, the last one seen is the one kept for the
            // price comparison.
            if (i.memberLeve == 2) {
                potence = i
            }
            if (i.memberLeve == 3) {
                memberlevel3 = i
            }
            if (i.memberLeve >= 1 && i.memberLeve <= 3) {
                // Only levels 1 to 3 at or above the user's current memberLeve are listed; a user
                // at level 0 sees all three.
                if (i.memberLeve >= model.memberLeve) {
                    list.add(i) //当前版本不同等级的vip  不显示低级的vip
                }
            }
        }
        // potence and memberlevel3 are recorded before the level filter, and level 3 is removed
        // whenever its openPrice is not above level 2's; removing an entry that is absent leaves
        // list unchanged.
        if (potence != null && memberlevel3 != null) {
            if (memberlevel3.condition.openPrice <= potence.condition.openPrice) {
                list.remove(memberlevel3)
            }
        }
        //升序排序
        if (list.size > 1) {
            // Ascending level order keeps pages, tab labels and pager positions aligned, which
            // initBarStyle and setButtonStyle rely on when they index list by position.
            list.sortBy { (it.memberLeve) }
        }
        setDataStyle(list)
    }

    //一共三种数据源情况
    private fun setDataStyle(list: List<Member.MemberDetailInfo>) {
        // Builds the pages, sets up the tab row for one, two or three tiers and selects the first.
        // list must hold at least one entry, because the closing initBarStyle(0) reads list[0].
        views.clear()
        for (i in list) {
            // Each level maps to a fixed image; setData only passes levels 1 to 3.
            val view = ImageView(context)
            if (i.memberLeve == 1) view.setImageResource(R.mipmap.vip_b_icon_1)
            if (i.memberLeve == 2) view.setImageResource(R.mipmap.vip_b_icon_2)
            if (i.memberLeve == 3) view.setImageResource(R.mipmap.vip_b_icon_3)
            views.add(view)
        }

        // With two tiers the middle tab is hidden and the outer tabs are used. With one tier the
        // tab row is made INVISIBLE, which unlike GONE keeps its space in the layout.
        when (views.size) {
            1 -> {
                topViews?.visibility = View.INVISIBLE
            }
            2 -> {
                topViews?.visibility = View.VISIBLE
                bt2?.visibility = View.GONE
                text2?.visibility = View.GONE
                text1?.text = list[0].memberName
                text3?.text = list[1].memberName
            }
            3 -> {
                topViews?.visibility = View.VISIBLE
                bt2?.visibility = View.VISIBLE
                text2?.visibility = View.VISIBLE
                text1?.text = list[0].memberName
                text2?.text = list[1].memberName
                text3?.text = list[2].memberName
            }
        }

        // A new adapter is set so that the pager reads the rebuilt views list.
        adapter = MyAdapter()
        viewPager?.adapter = adapter
        // Only onPageSelected acts, turning the new pager position into a tab highlight and a
        // button layout through initBarStyle.
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {
                //2种情况
                if (views.size == 2) {
                    // With two pages the position is passed through unchanged, and initBarStyle
                    // maps position 1 to the right-hand tab.
                    when (position) {
                        0 -> {
                            initBarStyle(0)
                        }
                        1 -> {
                            initBarStyle(1)
                        }
                    }
                }
                //3种情况
                if (views.size == 3) {
                    initBarStyle(position)
                }
            }
        })
        // Tab taps only move the pager, and the resulting onPageSelected does the restyling. With
        // two pages the right-hand bt3 goes to page 1.
        bt1?.setOnClickListener { viewPager?.currentItem = 0 }
        bt2?.setOnClickListener { viewPager?.currentItem = 1 }
        bt3?.setOnClickListener {
            if (views.size == 2) {
                viewPager?.currentItem = 1
            }
            if (views.size == 3) {
                viewPager?.currentItem = 2
            }
        }
        // Selects the first tier so that the tabs and buttons match page 0 before any swipe.
        initBarStyle(0)
    }

    /**
     * Resets all three labels to normal weight and font_color3, then makes the one for index white
     * and bold and moves the indicator to its tab. index is a position in list: with two tiers, 1
     * means text3 and bt3; with three tiers, 1 means text2 and bt2.
     */
    fun initBarStyle(index: Int) {
        text1?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        text2?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        text3?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        text1?.setTextColor(ContextCompat.getColor(context, R.color.font_color3))
        text2?.setTextColor(ContextCompat.getColor(context, R.color.font_color3))
        text3?.setTextColor(ContextCompat.getColor(context, R.color.font_color3))
        when (index) {
            0 -> {
                text1?.setTextColor(ContextCompat.getColor(context, R.color.white))
                text1?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                move(bt1)
            }
            1 -> {
                if (list.size == 2) { //只有两种情况 一种index = 0  一种index = 1
                    text3?.setTextColor(ContextCompat.getColor(context, R.color.white))
                    text3?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    move(bt3)
                }
                if (list.size == 3) {  //有三种情况 index = 0  index = 1  index = 2
                    text2?.setTextColor(ContextCompat.getColor(context, R.color.white))
                    text2?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    move(bt2)
                }
            }
            2 -> {
                text3?.setTextColor(ContextCompat.getColor(context, R.color.white))
                text3?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                move(bt3)
            }
        }
        setButtonStyle(index)
    }

    /**
     * Chooses the bottom area for list[index] from currentModel. Level 0 means not opened. The
     * same level means renew or active, depending on expiry. A different level gives the upgrade
     * view while the membership is current, otherwise the plain purchase view.
     */
    private fun setButtonStyle(index: Int) {
        val selectModel = list[index]
        // Fired for every selection, whichever layout is chosen below.
        vipSlidingViewCallback?.onShowPotenceView(selectModel)
        val model = currentModel ?: return
        if (model.memberLeve == 0) {//未开通
            notOpenVipView(selectModel)
        } else {
            // The expiry time becomes a date and then getDatePoor's result. In the same-level
            // branch, a first element at or below zero counts as expired.
            val timeDate = CommonUtils.getTimeDate(model.memberExpiredTime)
            val map = CommonUtils.getDatePoor(timeDate.time)
            if (model.memberLeve == selectModel.memberLeve) {  //若是当前选中的会员与本地的会员等级相同
                val isOutOfDate = map[0] <= 0
                vipSlidingViewCallback?.onShowRenewView(isOutOfDate, selectModel)
                if (isOutOfDate) {    //已过期    显示续费
                    expireTimeText?.text = CommonUtils.getTime(timeDate) + "已过期"
                    vipContentViews?.visibility = View.GONE
                    vipBuyViews?.visibility = View.VISIBLE
                    buyBtStyle1?.visibility = View.GONE
                    buyBtStyle2?.visibility = View.GONE
                    buyBtStyle3?.visibility = View.VISIBLE
                    buyBtStyle3PriceText?.text =
                        "￥" + CommonUtils.changeF2Y(selectModel.condition.openPrice) + "/ 年"
                    buyBtStyle3?.setOnClickListener {
                        vipSlidingViewCallback?.onOpenVip(2, selectModel, null)
                    }
                } else {  //已开通显示到期
                    expireTimeText?.text = CommonUtils.getTime(timeDate) + "到期"
                    vipBuyViews?.visibility = View.GONE
                    vipContentViews?.visibility = View.VISIBLE
                    againBt?.setOnClickListener {
                        vipSlidingViewCallback?.onOpenVip(2, selectModel, null)
                    }
                    // All three benefit rows start hidden, and only grants with configId 44, 45 or
                    // 48 make their row visible again, so a row with no matching grant stays
                    // hidden.
                    num1View?.visibility = View.GONE
                    num2View?.visibility = View.GONE
                    num3View?.visibility = View.GONE
                    for (i in model.grantList) {
                        if (i.configId == 44) {
                            num1View?.visibility = View.VISIBLE
                            // An equityNum of -1 shows the unlimited label without the count and
                            // its suffix; any other value is shown as a remaining count.
                            if (i.equityNum == -1) {
                                num1TextLeft?.visibility = View.VISIBLE
                                num1TextRight?.visibility = View.GONE
                                num1Text?.visibility = View.GONE
                                num1TextLeft?.text = "无限次"
                            } else {
                                num1TextLeft?.visibility = View.VISIBLE
                                num1TextRight?.visibility = View.VISIBLE
                                num1Text?.visibility = View.VISIBLE
                                num1TextLeft?.text = "剩余"
                                num1Text?.text = i.equityNum.toString()
                            }
                            num1View?.setOnClickListener {
                                LawyerMainActivity.Start(context)
                            }
                        }
                        if (i.configId == 45) {
                            num2View?.visibility = View.VISIBLE
                            if (i.equityNum == -1) {
                                num2TextLeft?.visibility = View.VISIBLE
                                num2TextRight?.visibility = View.GONE
                                num2Text?.visibility = View.GONE
                                num2TextLeft?.text = "无限次"
                            } else {
                                num2TextLeft?.visibility = View.VISIBLE
                                num2TextRight?.visibility = View.VISIBLE
                                num2Text?.visibility = View.VISIBLE
                                num2TextLeft?.text = "剩余"
                                num2Text?.text = i.equityNum.toString()
                            }
                            num2View?.setOnClickListener {
                                ConsultDiagnoseMainActivity.Start(context)
                            }
                        }
                        if (i.configId == 48) {
                            num3View?.visibility = View.VISIBLE
                            num3View?.setOnClickListener {
                                // The cast requires this view's context to be an Activity;
                                // otherwise the tap throws ClassCastException.
                                val exclusiveServiceDialog =
                                    ExclusiveServiceDialog(context as Activity)
                                exclusiveServiceDialog.init()
                                exclusiveServiceDialog.show()
                            }
                        }
                    }
                }
            } else {//当前选中的会员与本地的会员等级不同
                // Unlike the same-level branch, this flag is true when the first element is above
                // zero, that is, while the membership has not expired.
                val isOutOfDate = map[0] > 0   //是否仍在有效期内
                val isOpenVip = model.memberLeve != 0
                // isOpenVip is always true here because level 0 was handled above, so only expiry
                // decides between upgrade and purchase.
                if (isOpenVip && isOutOfDate) {//在当前vip有效期内
                    upgradeVipView(selectModel)
                } else {
                    notOpenVipView(selectModel)
                }
            }
        }
    }

    /**
     * Shows the two-part button straight away; its upgrade price, text and click action are set
     * later, when addusermemberorder's reply arrives.
     */
    private fun upgradeVipView(selectModel: Member.MemberDetailInfo) {
        vipContentViews?.visibility = View.GONE
        vipBuyViews?.visibility = View.VISIBLE
        buyBtStyle1?.visibility = View.GONE
        buyBtStyle2?.visibility = View.VISIBLE
        buyBtStyle3?.visibility = View.GONE
        addusermemberorder(selectModel)
    }

    /**
     * openType picks the button. Type 1 shows the priced buyBtStyle2 and reports type 1 on tap,
     * and type 2 shows buyBtStyle1 and reports type 0. Any other openType leaves the three buttons
     * as they were.
     */
    private fun notOpenVipView(selectModel: Member.MemberDetailInfo) {
        vipSlidingViewCallback?.onShowNotOpenVipView(selectModel)
        vipContentViews?.visibility = View.GONE
        vipBuyViews?.visibility = View.VISIBLE
        when (selectModel.condition.openType) {
            1 -> {
                buyBtStyle1?.visibility = View.GONE
                buyBtStyle2?.visibility = View.VISIBLE
                buyBtStyle3?.visibility = View.GONE
                buyBtStyle2Text?.text = "开通" + selectModel.memberName
                // Hides the discount line that an earlier upgrade reply may have shown on this
                // shared button.
                buyBtStyle2BuyText?.visibility = View.GONE
                buyBtStyle2Price?.text =
                    "￥" + CommonUtils.changeF2Y(selectModel.condition.openPrice) + " / 年"
                buyBtStyle2?.setOnClickListener {
                    vipSlidingViewCallback?.onOpenVip(1, selectModel, null)
                }
            }
            2 -> {
                buyBtStyle1?.visibility = View.VISIBLE
                buyBtStyle2?.visibility = View.GONE
                buyBtStyle3?.visibility = View.GONE
                buyBtStyle1?.setOnClickListener {
                    vipSlidingViewCallback?.onOpenVip(0, selectModel, null)
                }
            }
        }
    }

    /**
     * Asks the server what moving to selectModel would cost. The request is a protobuf message
     * sent as an octet-stream body, it runs on the io scheduler, and the reply is handled on the
     * main thread.
     */
    private fun addusermemberorder(selectModel: Member.MemberDetailInfo) {
        val bytes =
            Member.GetUserUpMemberNeedPayInfoReq.newBuilder().setWaitUpMemberId(selectModel.id).build()
        val body = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            bytes.toByteArray()
        )
        val responseCallbackListener: ResultCallbackListener<Member.GetUserUpMemberNeedPayInfoResp> =
            object : ResultCallbackListener<Member.GetUserUpMemberNeedPayInfoResp>() {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: Member.GetUserUpMemberNeedPayInfoResp) {
                    val errCode = t.base.errCode
                    val errMsg = t.base.errMsg
                    // HttpResultCallback.onNext decides from errCode and errMsg whether the reply
                    // is usable; if it is not, the button keeps its earlier content.
                    if (!HttpResultCallback.onNext(errCode, errMsg)) return
                    val data = t.data
                    vipSlidingViewCallback?.onShowUpgradeVipView(selectModel, data)
                    buyBtStyle2BuyText?.visibility = View.VISIBLE
                    buyBtStyle2Text?.text = "立即升级" + selectModel.memberName
                    buyBtStyle2Price?.text =
                        "￥" + CommonUtils.changeF2Y(data.needAgainPayAmount) + "/年 | 升级会员"
                    // The discount is the full openPrice minus the amount still due. For example,
                    // openPrice 29900 and needAgainPayAmount 19900 give 10000 before changeF2Y
                    // formats it.
                    buyBtStyle2BuyText?.text =
                        "已减-￥" + CommonUtils.changeF2Y(selectModel.condition.openPrice - data.needAgainPayAmount)
                    // Type 3 is the only onOpenVip call that passes the reply's data.
                    buyBtStyle2?.setOnClickListener {
                        vipSlidingViewCallback?.onOpenVip(3, selectModel, data)
                    }
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {}
            }
        val observable = HttpMethodManger.instances.apiService
            .getuserupmemberneedpayinfo(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable, responseCallbackListener)
    }

    /**
     * Slides the indicator (this.bt, since the parameter shadows the field) and btbg over 200 ms
     * so that both are centred under tab bt, using widths of 24, 32 and 200 dp. At density 2 with
     * bt.x at 100, x = 48/2 + 100 - 64/2 = 92 and x2 = 100 + 48/2 - 400/2 = -76. A null bt is
     * treated as x 0.
     */
    private fun move(bt: ImageView?) {
        val bt1x = bt?.x ?: 0f
        val x = QMUIDisplayHelper.dpToPx(24) / 2 + bt1x - QMUIDisplayHelper.dpToPx(32) / 2
        val x2 =
            bt1x + QMUIDisplayHelper.dpToPx(24) / 2 - QMUIDisplayHelper.dpToPx(200) / 2
        val animator = ObjectAnimator.ofFloat(this.bt, "translationX", x)
        animator.duration = 200
        animator.start()
        val animatorbg = ObjectAnimator.ofFloat(btbg, "translationX", x2)
        animatorbg.duration = 200
        animatorbg.start()
    }

    private fun initClick() {}

    /**
     * Each page's key object is its prebuilt view, which is why isViewFromObject compares the two
     * directly.
     */
    inner class MyAdapter : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return views.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val iv = views[position]
            container.addView(iv)
            return iv
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The bounds check covers positions from a views list that setDataStyle has since
            // cleared or shortened.
            if (position < views.size) {
                val iv = views[position]
                container.removeView(iv)
            }
        }
    }

    /**
     * Implemented by the host. onOpenVip's type is 0 or 1 from the not-opened buttons (by
     * openType), 2 for renewing the current level, and 3 for an upgrade, which is the only one
     * that carries renewModel.
     */
    interface VipSlidingViewCallback {
        fun onOpenVip(
            type: Int,
            model: Member.MemberDetailInfo,
            renewModel: Member.UpMemberDiffInfo?
        )

        fun onShowPotenceView(model: Member.MemberDetailInfo)
        fun onShowRenewView(isPast: Boolean, selectModel: Member.MemberDetailInfo)
        fun onShowNotOpenVipView(model: Member.MemberDetailInfo)
        fun onShowUpgradeVipView(
            selectModel: Member.MemberDetailInfo,
            model: Member.UpMemberDiffInfo
        )
    }
}
