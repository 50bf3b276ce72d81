/*
 * Builds the header shown after an order is paid. It inflates a layout, shows the verification
 * code both as a QR image and as copyable text, fills an ad carousel, and wires two buttons: one
 * opens the order detail screen, the other fetches the order detail and opens a chat. Callers
 * place view in their own container and should call init() before setData(), because init()
 * creates the loading dialog that the chat request shows and dismisses.
 */
package com.landelia.android.activity.order.view

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import com.bumptech.glide.Glide
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.landelia.android.activity.message.ChatMainActivity
import com.landelia.android.activity.order.OrderDetailActivity
import com.landelia.android.activity.order.net.CClient
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.utils.AdvertisingUtils
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.ToastManager
import com.landelia.android.utils.UriSchemeManager
import com.landelia.android.view.CarouselViewManager
import com.landelia.android.view.LoadingForCommonDialog
import com.tmall.ultraviewpager.UltraViewPager

import io.reactivex.disposables.Disposable

import java.util.ArrayList

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.City
import wellalia.Order

class OrderPaySuccessHeadView(val activity: Activity) {
    val layoutInflater = LayoutInflater.from(activity)

    /**
     * Inflated with a null parent, so the root layout params from the XML are not applied until
     * the caller adds view to a container.
     */
    val view: View = layoutInflater.inflate(R.layout.layout_order_pay_success_head_view, null)

    val codeView: ImageView = view.findViewById(R.id.code)
    val codeText: TextView = view.findViewById(R.id.codeText)
    val timeText: TextView = view.findViewById(R.id.time)

    val bt1: TextView = view.findViewById(R.id.bt1)
    val bt2: TextView = view.findViewById(R.id.bt2)

    val carouselViewManager: CarouselViewManager = CarouselViewManager()
    val ultraViewPager: UltraViewPager = view.findViewById(R.id.ultraViewPager)

    private var loadingForCommonDialog: LoadingForCommonDialog? = null
    fun init() {
        initView()
    }

    private fun initView() {
        view.tag = "Head"


        loadingForCommonDialog = LoadingForCommonDialog(activity)
        loadingForCommonDialog?.init()
    }

    private fun showImageCode(mOrderVerifyCode: String) {
        // QR encoding runs on a new background thread so the UI thread is not blocked. The bitmap
        // is passed back through runOnUiThread because Glide's into() and the ImageView must be
        // used on the main thread.
        Thread(Runnable {
            // The code is drawn 112 dp square, converted to pixels for this activity, black on
            // white, with a bitmap decoded from a resource as the last argument.
            val bitmap = QRCodeEncoder.syncEncodeQRCode(
                    mOrderVerifyCode, BGAQRCodeUtil.dp2px(activity, 112f), Color.BLACK, Color.WHITE,
                    BitmapFactory.decodeResource(activity.resources, R.color.nulls)
            )

            activity.runOnUiThread { Glide.with(view).load(bitmap).into(codeView) }
        }).start()
    }

    fun setData(orderId: String, code: String, time: String) {

        showImageCode(code)
        codeText.text = code
        // Tapping the code text copies the raw code string and shows a success toast.
        codeText.setOnClickListener {
            CommonUtils.copy(code)
            ToastManager.imageToastSuccess("复制成功")
        }
        timeText.text = time

        // The click callback is set before the ad list reaches the carousel. A page click opens
        // its link through UriSchemeManager and then reports the click with its ad id.
        AdvertisingUtils.getData(2, object : AdvertisingUtils.AdvertisingUtilsCallback {
            override fun onGetConfig(data: ArrayList<City.QueryAdTask>) {

                carouselViewManager.setCarouselViewManager1Callback(
                        object : CarouselViewManager.CarouselViewManager1Callback {
                            override fun onItemClick(position: Int, data: APPConfigurationModel.Data) {
                                UriSchemeManager.checkUrl(activity, data.link)
                                AdvertisingUtils.clickAd(data.adId)
                            }
                        },
                )

                carouselViewManager.setCarouselTopData(activity, ultraViewPager, data, true)
            }
        })

        bt1.setOnClickListener {
            OrderDetailActivity.startActivity(activity, orderId, 1)
        }


        // This button fetches the order detail first, because the chat needs the hospital name and
        // account taken from the response.
        bt2.setOnClickListener {
            requestOrderDetail(orderId)
        }
    }

    private fun requestOrderDetail(mOrderId: String) {
        // The request is a protobuf message serialized to bytes and sent as an octet-stream body.
        val body = RequestBody.create(
                MediaType.parse("application/octet-stream"),
                Order.GetOrderDetailReq.newBuilder().setOrderId(mOrderId).setType(1).build().toByteArray()
        )
        CClient<Order.GetOrderDetailResp>().observable(HttpMethodManger.getInstances().apiService.orderDetail(body)).call(object : CClient.Call<Order.GetOrderDetailResp>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                // The dialog opens on subscribe and is dismissed in both onNext and onError, so it
                // closes whether the call succeeds or fails.
                loadingForCommonDialog?.show()
            }
            override fun onNext(t: Order.GetOrderDetailResp) {
                loadingForCommonDialog?.dismiss()
                // The chat opens only when HttpResultCallback.onNext accepts the base error code
                // and message. Any exception while reading itemOrder or starting the chat is
                // printed and is not shown to the user.
                if (HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    try {
                        val item = t.itemOrder
                        ChatMainActivity.Start(
                                activity as FragmentActivity,
                                item.hospitalName,
                                item.hospitalServerImaccid
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                loadingForCommonDialog?.dismiss()
                e.printStackTrace()
            }
        } )
    }
}
