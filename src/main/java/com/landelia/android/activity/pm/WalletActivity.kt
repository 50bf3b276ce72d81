/*
 * Shows a store's wallet screen, with the employee's withdrawable and pending income at the top
 * and a per-day chart of either sales or income for one month below. initData fills placeholders
 * and then requests the employee income and the current month's sales statistics. The two tab
 * buttons switch the chart between the sales and income requests. Each successful chart response
 * rebinds the month label to a picker that re-requests the same kind of statistics. Every
 * subscription goes into one CompositeDisposable that is disposed in onDestroy, and the two chart
 * requests share mChartRequest and the three chart lists.
 */
package com.landelia.android.activity.pm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.landelia.android.R
import com.landelia.android.activity.pm.view.TimerPickerMMDD
import com.landelia.android.activity.pm.view.WalletChart
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.dialog.HintDialog
import com.landelia.android.utils.CommonUtils
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Chmystore
import wellalia.Chwallet

class WalletActivity: BaseActivity() {

    /**
     * X-axis labels in "MM-dd" form, rebuilt from the response's day list on every successful
     * chart response; index-aligned with mListY and mListOther.
     */
    private val mListX = ArrayList<String>()

    /**
     * Y values, one Float per day, holding the daily sale amount or the daily income amount
     * depending on which response filled them last.
     */
    private val mListY = ArrayList<Any>()

    /**
     * Per-day order count (item.number), passed to the chart as its extra data series at the same
     * index as the label and value.
     */
    private val mListOther = ArrayList<Any>()

    /**
     * Holds every request subscription, so that disposing it in onDestroy stops responses from
     * reaching views of a finished activity.
     */
    private val mDisposables = CompositeDisposable()

    // The pending sales or income chart request, cancelled when the other one is started.
    private var mChartRequest: Disposable? = null

    /**
     * Month sent with chart requests and shown on the label; starts as the current "yyyy-MM" from
     * time() and is replaced by the cleaned picker text once a month is picked.
     */
    var mTime: String = time()

    companion object {
        // The store id travels as the "storeId" extra; every later read uses getIntExtra with
        // default 0, so a launch without it requests store 0.
        fun startActivity(context: Context, storeId: Int) {
            val intent = Intent(context, WalletActivity::class.java)
            intent.putExtra("storeId", storeId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        this.init(this, R.layout.activity_wallet);
    }

    /**
     * Disposing first cancels in-flight requests before the base class tears the activity down.
     */
    override fun onDestroy() {
        mDisposables.dispose()
        super.onDestroy()
    }

    override fun initView() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.titleText).text = "收益"
        findViewById<TextView>(R.id.rightBt).text = "收益明细"
        findViewById<TextView>(R.id.rightBt).setTextColor(ContextCompat.getColor(this, R.color.black2))
        findViewById<TextView>(R.id.rightBt).setOnClickListener {
            // Opens the income list for the same store id this screen was launched with.
            IncomeListActivity.startActivity(context, intent.getIntExtra("storeId", 0))
        }
        Glide.with(findViewById<ImageView>(R.id.iv_wallet_bg))
            .load(R.mipmap.wallet_bg)
            .into(findViewById<ImageView>(R.id.iv_wallet_bg))
    }

    override fun initClick() {
        findViewById<TextView>(R.id.tv_money_out_button).setOnClickListener {
            // Opens withdrawal for the same store id.
            WithdrawActivity.startActivity(context, intent.getIntExtra("storeId", 0))
        }
        findViewById<TextView>(R.id.tv_switch_button_seal).setOnClickListener {
            // The request uses the current mTime, so switching tabs keeps the month already chosen
            // in the picker.
            requestStoreSealState(intent.getIntExtra("storeId", 0), mTime)
            // Marks the sales button as the selected left tab and the income button as unselected.
            reset(true,
                findViewById<TextView>(R.id.tv_switch_button_seal),
                findViewById<TextView>(R.id.tv_switch_button_income)
            )
        }
        findViewById<TextView>(R.id.tv_switch_button_income).setOnClickListener {
            // Income counterpart of the sales tab: it re-requests with the same month and then
            // marks the income button as the selected right tab.
            requestStoreIncomeState(intent.getIntExtra("storeId", 0), mTime)
            reset(false,
                findViewById<TextView>(R.id.tv_switch_button_income),
                findViewById<TextView>(R.id.tv_switch_button_seal))
        }
        findViewById<ImageView>(R.id.iv_wallet_intro).setOnClickListener {
            // The hint dialog's callbacks do nothing, and its right button is hidden, so only the
            // left "got it" button is shown.
            val dialog = HintDialog(activity)
            dialog.init()
            dialog.setHintDialogCallback(object : HintDialog.HintDialogCallback{
                override fun onLeftClickCallback() {
                }
                override fun onRightClickCallback() {
                }
            })
            dialog.setData("待入账说明", "待入账：为未结算的订单佣金收益，这里的入账金额是根据对应订单是否结算来入账的；结算时间为每月15日后一周内进行结算上月的佣金收益")
            dialog.leftBt?.text = "我知道了"
            dialog.rightBt?.visibility = View.GONE
            // 16dp is converted to pixels and applied on the left and right only.
            val padding = QMUIDisplayHelper.dpToPx(16);
            dialog.contentText?.setPadding(padding, 0, padding, 0)
            dialog.show()
        }
    }

    override fun initData() {
        // Placeholder text stays until the matching response arrives, and it also stays if a
        // response reports an error.
        findViewById<TextView>(R.id.tv_money_out_hint).text = "已入账"
        findViewById<TextView>(R.id.tv_money_out).text = "--/--"
        findViewById<TextView>(R.id.tv_lock_money).text = "待入账:--/--"
        findViewById<TextView>(R.id.tv_money_count).text = ""
        findViewById<TextView>(R.id.tv_switch_button_seal).text = "累计销售额"
        findViewById<TextView>(R.id.tv_switch_button_income).text = "累计收益"
        findViewById<TextView>(R.id.tv_time).text = mTime
        // Without a stored account message the employee id is sent as an empty string rather than
        // skipping the request.
        requestEmployeeIncomeState(intent.getIntExtra("storeId", 0), UserTokenManager.getAccountMessage()?.accountId ?: "")
        // The sales chart is the one loaded first.
        requestStoreSealState(intent.getIntExtra("storeId", 0), mTime)
    }

    private fun requestEmployeeIncomeState(storeId: Int, employeeId: String) {
        // The protobuf request is serialized to bytes and posted as an octet-stream body. The call
        // runs on the io scheduler and callbacks arrive on the main thread, so onNext may touch
        // views directly.
        val request = Chmystore.EmployeeIncomeStatRequest.newBuilder()
            .setEmployeeId(employeeId)
            .setStoreId(storeId)
            .build()
        val `body` = RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())
        val baseObserver = object : ResultCallbackListener<Chmystore.EmployeeIncomeStatResponse>() {
            override fun onSubscribe(d: Disposable) {
                // This subscription stays in mDisposables until onDestroy, unlike the chart
                // requests.
                mDisposables.add(d)
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {
            }

            override fun onNext(t: Chmystore.EmployeeIncomeStatResponse) {
                // HttpResultCallback.onNext decides from errCode whether the response is usable; a
                // false result leaves the placeholders in place.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    return
                }
                // Withdrawable amount goes through CommonUtils.getPriceStr after conversion to
                // Float, while the pending amount below is printed as sent.
                findViewById<TextView>(R.id.tv_money_out).text = CommonUtils.getPriceStr(t.data.forWithdrawal.toFloat())
                findViewById<TextView>(R.id.tv_lock_money).text = "待入账: ¥${t.data.pendingAmount}"
            }

        }
        HttpMethodManger.getInstances().apiService.storeEmployeeIncomeState(
            `body`
        ).subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(baseObserver)
    }

    /**
     * Requests sales statistics for one store and month; month is sent exactly as given, whether
     * it came from time() or from the picker.
     */
    fun requestStoreSealState(storeId: Int, month: String) {
        val request = Chwallet.StoreStatSaleRequest.newBuilder()
            .setStoreId(storeId)
            .setMonth(month)
            .build()
        val `body` = RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())
        val baseObserver = object : ResultCallbackListener<Chwallet.StoreStatSaleResponse>() {
            override fun onSubscribe(d: Disposable) {
                // CompositeDisposable.remove also disposes the removed item, so an older sales or
                // income request still in flight is cancelled and its onNext never runs.
                mChartRequest?.let { mDisposables.remove(it) }
                mChartRequest = d
                mDisposables.add(d)
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {
            }

            override fun onNext(t: Chwallet.StoreStatSaleResponse) {
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    return
                }
                // The label is set to the month of the response that succeeded, so on success it
                // always matches the chart contents.
                findViewById<TextView>(R.id.tv_time).text = month
                // The listener is replaced on every successful response, so the picker re-requests
                // whichever view (sales or income) loaded last. A pending sale request is cancelled
                // when income is requested, so it cannot rebind the picker to sales.
                findViewById<TextView>(R.id.tv_time).setOnClickListener {
                    TimerPickerMMDD.show( findViewById<TextView>(R.id.tv_time), object: TimerPickerMMDD.TimerPickerCall {
                        override fun call(obj: Any) {
                            if (obj !is String) {
                                return
                            }
                            // Strip the year/month characters from the picker text
                            mTime = obj.replace("年", "").replace("月", "")
                            findViewById<TextView>(R.id.tv_time).text = mTime
                            requestStoreSealState(intent.getIntExtra("storeId", 0), mTime)
                        }
                    })
                }
                // Summary line showing the order count and total sale amount for the month.
                findViewById<TextView>(R.id.tv_money_count).text = "共计${t.data.number}单，合计¥${t.data.totalSaleAmount}"
                // Clearing on every success drops points left from the previous month or the other
                // tab.
                mListX.clear()
                mListY.clear()
                mListOther.clear()
                // The lists are cleared before this check, and an empty day list hands the empty
                // lists to the chart before returning.
                if (t.data.dayList.size == 0) {
                    findViewById<WalletChart>(R.id.wc_content).setXData(mListX.toArray(arrayOf("")))
                    findViewById<WalletChart>(R.id.wc_content).setYData(mListY.toArray())
                    findViewById<WalletChart>(R.id.wc_content).setOtherData(mListOther.toArray())
                    findViewById<WalletChart>(R.id.wc_content).notifyDataChanged()
                    return
                }
                for (item in t.data.dayList) {
                    // A day such as "yyyy-MM-dd" splits into three parts, so "x-05-03" gives the
                    // label "05-03"; entries with fewer than three parts are skipped whole,
                    // keeping all three lists the same length.
                    val day = item.day.split("-")
                    if (day.size < 3) {
                        continue
                    }
                    mListX.add("${day[1]}-${day[2]}")
                    mListY.add(item.daySaleAmount.toFloat())
                    mListOther.add(item.number)
                }
                // toArray(arrayOf("")) yields a String array for the labels, while values and
                // counts are passed as plain object arrays.
                findViewById<WalletChart>(R.id.wc_content).setXData(mListX.toArray(arrayOf("")))
                findViewById<WalletChart>(R.id.wc_content).setYData(mListY.toArray())
                findViewById<WalletChart>(R.id.wc_content).setOtherData(mListOther.toArray())
                findViewById<WalletChart>(R.id.wc_content).notifyDataChanged()
            }

        }
        HttpMethodManger.getInstances().apiService.storeSaleState(
            `body`
        ).subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(baseObserver)
    }

    /**
     * Mirrors requestStoreSealState against the income endpoint, charting dayIncomeAmount and
     * showing only the total amount.
     */
    private fun requestStoreIncomeState(storeId: Int, month: String) {
        val request = Chwallet.StoreStatIncomeRequest.newBuilder()
            .setStoreId(storeId)
            .setMonth(month)
            .build()
        val `body` = RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())
        val baseObserver = object : ResultCallbackListener<Chwallet.StoreStatIncomeResponse>() {
            override fun onSubscribe(d: Disposable) {
                // Cancels whichever chart request was pending, including a sales request started
                // from the picker, in the same way as the sales request does.
                mChartRequest?.let { mDisposables.remove(it) }
                mChartRequest = d
                mDisposables.add(d)
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {
            }

            override fun onNext(t: Chwallet.StoreStatIncomeResponse) {
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    return
                }
                findViewById<TextView>(R.id.tv_time).text = month
                // Bound on each successful income response; picking a month from here re-requests
                // income, not sales.
                findViewById<TextView>(R.id.tv_time).setOnClickListener {
                    TimerPickerMMDD.show( findViewById<TextView>(R.id.tv_time), object: TimerPickerMMDD.TimerPickerCall {
                        override fun call(obj: Any) {
                            if (obj !is String) {
                                return
                            }
                            // Strip the year/month characters from the picker text
                            mTime = obj.replace("年", "").replace("月", "")
                            findViewById<TextView>(R.id.tv_time).text = mTime
                            requestStoreIncomeState(intent.getIntExtra("storeId", 0), mTime)
                        }
                    })
                }
                // Income summary has no order count, only the total income amount.
                findViewById<TextView>(R.id.tv_money_count).text = "合计¥${t.data.totalIncomeAmount}"
                mListX.clear()
                mListY.clear()
                mListOther.clear()
                // An empty day list still pushes the cleared lists to the chart, so the previous
                // curve is wiped instead of staying on screen.
                if (t.data.dayList.size == 0) {
                    findViewById<WalletChart>(R.id.wc_content).setXData(mListX.toArray(arrayOf("")))
                    findViewById<WalletChart>(R.id.wc_content).setYData(mListY.toArray())
                    findViewById<WalletChart>(R.id.wc_content).setOtherData(mListOther.toArray())
                    findViewById<WalletChart>(R.id.wc_content).notifyDataChanged()
                    return
                }
                for (item in t.data.dayList) {
                    // Same "MM-dd" label derivation and short-entry skip as the sales response.
                    val day = item.day.split("-")
                    if (day.size < 3) {
                        continue
                    }
                    mListX.add("${day[1]}-${day[2]}")
                    mListY.add(item.dayIncomeAmount.toFloat())
                    mListOther.add(item.number)
                }
                findViewById<WalletChart>(R.id.wc_content).setXData(mListX.toArray(arrayOf("")))
                findViewById<WalletChart>(R.id.wc_content).setYData(mListY.toArray())
                findViewById<WalletChart>(R.id.wc_content).setOtherData(mListOther.toArray())
                findViewById<WalletChart>(R.id.wc_content).notifyDataChanged()
            }

        }
        HttpMethodManger.getInstances().apiService.storeIncomeState(
            `body`
        ).subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(baseObserver)
    }

    // The first view is styled as the selected tab, the rest as unselected
    private fun reset(isLeft: Boolean, vararg view: TextView) {
        // At least one view is required, since view[0] is always read. isLeft picks bg0 or bg1 for
        // the selected first view and bg3 or bg2 for the rest, so reset(true, seal, income) gives
        // the sales button bg0 with white text and the income button bg3 with green3 text.
        val bg0 = ContextCompat.getDrawable(context, R.drawable.left_top_left_bottom_green1_4)
        val bg1 = ContextCompat.getDrawable(context, R.drawable.right_top_right_bottom_green1_4)
        val bg2 = ContextCompat.getDrawable(context, R.drawable.left_top_left_bottom_edge_green1_4)
        val bg3 = ContextCompat.getDrawable(context, R.drawable.right_top_right_bottom_edge_green1_4)
        val color0 = ContextCompat.getColor(context, R.color.white)
        val color1 = ContextCompat.getColor(context, R.color.green3)
        if (isLeft) {
            view[0].background = bg0
        } else {
            view[0].background = bg1
        }
        view[0].setTextColor(color0)
        // Every view after the first gets the same unselected background and green3 text, whatever
        // the count.
        for (i in 1 until view.size) {
            if (isLeft) {
                view[i].background = bg3
            } else {
                view[i].background = bg2
            }
            view[i].setTextColor(color1)
        }
    }


    private fun time(): String {
        // Formats the current moment in the default time zone and locale as a four-digit year, a
        // dash and a two-digit month, which is the month format sent in the first chart request.
        return SimpleDateFormat("yyyy-MM").format(Date())
    }
}
