/*
 * Keeps the last known CustomerInfo in userMessage. initData fills it from the stored copy, draws
 * it, asks for a fresh copy and then uploads any photo path the launching intent carried. Edits
 * come back as MessageEvents: nickname, detailed address and city become a full CustomerInfo built
 * from userMessage with one field changed, while name, gender and birthday are handed to
 * UpdateUserMessageManager.updateMessage. A RefreshUserMessage event replaces userMessage and
 * redraws, so later edits start from the newest values. A head photo is uploaded first and only
 * the path the server returns goes into the profile update.
 */
package com.landelia.android.activity.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.landelia.android.R
import com.landelia.android.activity.address.SelectAddressActivity
import com.landelia.android.activity.address.model.SelectCityModel
import com.landelia.android.activity.consultDiagnose.dialog.SelectSexDialog
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.ToastManager
import com.landelia.android.utils.UpdateUserMessageManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_update_user_message.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Customer
import wellalia.Upload

/**
 * Profile editing: head photo, name, nickname, gender, birthday, city and detailed address. Text
 * fields are edited in UpdateTextActivity (codes 10001 name, 10002 nickname, 10003 detailed
 * address), the city in SelectAddressActivity, the photo through UserPhotoPreviewActivity, which
 * comes back here with the picked file's path. Every change is sent with updatecustomer and then
 * the user info is fetched again, which posts "RefreshUserMessage".
 */
class UpdateUserMessageActivity : BaseActivity() {

    companion object {
        /**
         * Nothing starts when activity is null, since the safe call skips startActivity.
         */
        fun Start(activity: Activity?) {
            val intent = Intent(activity, UpdateUserMessageActivity::class.java)
            activity?.startActivity(intent)
        }

        /**
         * Returns to the open profile screen (closing the preview above it) with a new head photo
         * to upload.
         */
        fun Start(activity: Activity?, path: String) {
            val intent = Intent(activity, UpdateUserMessageActivity::class.java)
            intent.putExtra("path", path)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            activity?.startActivity(intent)
        }
    }

    /**
     * Null until a stored copy exists; bindUserData and updateCustomer return without doing
     * anything while it is null.
     */
    private var userMessage: Customer.CustomerInfo? = null
    private var selectSexDialog: SelectSexDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_update_user_message)
    }

    override fun initView() {
        titleText.text = "个人资料"
    }

    override fun initData() {
        // The stored copy is drawn at once, so the screen is filled before the refetch below
        // answers.
        userMessage = UserMessageManager.getUserMessage(activity)
        bindUserData()
        UpdateUserMessageManager().getUserMessage(true)
        // Handles a photo path given when the screen is first opened; later paths arrive through
        // onNewIntent.
        uploadPathOf(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return this newer intent instead of the one that first opened
        // the screen.
        setIntent(intent)
        uploadPathOf(intent)
    }

    private fun uploadPathOf(intent: Intent?) {
        val path = intent?.getStringExtra("path")
        // The extra is removed once read, so reading the same intent again finds no path and one
        // pick leads to one upload. The text "null" is treated like a missing path.
        intent?.removeExtra("path")
        if (!TextUtils.isEmpty(path) && path != "null") {
            uploadHeadImg(path!!)
        }
    }

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        when (messageEvent?.code) {
            "RefreshUserMessage" -> {
                // The cast throws if the event carries anything other than a CustomerInfo, null
                // included.
                userMessage = messageEvent.data as Customer.CustomerInfo
                bindUserData()
            }
            // The name goes through UpdateUserMessageManager with type 3, not through
            // updateCustomer, as gender (4) and birthday (6) do in initClick.
            MessageEvent.UpdateUserName -> UpdateUserMessageManager().updateMessage(3, messageEvent.data.toString())
            MessageEvent.UpdateUserNickName -> updateCustomer { it.setNickname(messageEvent.data.toString()) }
            MessageEvent.UpdateUserAddressDetail -> updateCustomer { it.setAddr1(messageEvent.data.toString()) }
            "SelectLocationForUserAddress" -> {
                // Only the city name of the picked SelectCityModel is stored, into addr.
                val model = messageEvent.data as SelectCityModel
                updateCustomer { it.setAddr(model.cityName) }
            }
        }
    }

    private fun bindUserData() {
        val data = userMessage ?: return
        // The URL is fileUrl, a slash and headImg: a headImg of a.jpg loads fileUrl/a.jpg.
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl.toString() + "/" + data.headImg, userPhoto)
        nameText.text = data.name
        nickNameText.text = data.nickname
        // Any gender other than 1 or 2, 0 included, shows as unknown.
        sexText.text = when (data.gender) {
            1 -> "男"
            2 -> "女"
            else -> "未知"
        }
        birthdayText.text = data.birthday
        addressText.text = data.addr
        addressDetailText.text = data.addr1
    }

    override fun initClick() {
        back.setOnClickListener {
            finish()
        }
        headBt.setOnClickListener {
            // The preview gets the current headImg, or an empty string when no info is loaded.
            UserPhotoPreviewActivity.Start(activity, userMessage?.headImg ?: "")
        }
        nameBt.setOnClickListener {
            UpdateTextActivity.Start(activity, MessageEvent.UpdateUserName, userMessage?.name ?: "")
        }
        nickNameBt.setOnClickListener {
            UpdateTextActivity.Start(activity, MessageEvent.UpdateUserNickName, userMessage?.nickname ?: "")
        }
        addressDetailBt.setOnClickListener {
            UpdateTextActivity.Start(activity, MessageEvent.UpdateUserAddressDetail, userMessage?.addr1 ?: "")
        }
        addressBt.setOnClickListener {
            SelectAddressActivity.StartForUserAddress(activity)
        }
        sexBt.setOnClickListener {
            // The dialog is built once and reused; its callbacks are fixed at that point, so later
            // taps only show it again.
            if (selectSexDialog == null) {
                selectSexDialog = SelectSexDialog(activity)
                selectSexDialog?.init()
                selectSexDialog?.selectSexDialogCallback = object : SelectSexDialog.SelectSexDialogCallback {
                    override fun onSelectBoyClick() {
                        // Gender is sent as text, "1" or "2", the same codes bindUserData reads.
                        UpdateUserMessageManager().updateMessage(4, "1")
                    }

                    override fun onSelectGirlClick() {
                        UpdateUserMessageManager().updateMessage(4, "2")
                    }
                }
            }
            selectSexDialog?.show()
        }
        birthdayBt.setOnClickListener {
            val startDate = Calendar.getInstance()
            // Calendar months start at 0, so this is 1 January 1900; the range ends at the current
            // moment.
            startDate.set(1900, 0, 1)
            val endDate = Calendar.getInstance()
            // Only the first three flags are true, so the picker shows year, month and day columns
            // and no time.
            val picker = TimePickerBuilder(this) { date, _ ->
                UpdateUserMessageManager().updateMessage(6, CommonUtils.getTime(date))
            }.setType(booleanArrayOf(true, true, true, false, false, false))
                .setRangDate(startDate, endDate)
                .build()
            picker.show()
        }
    }

    /**
     * Copies the stored info, lets change set the edited field, and sends it as a type 1 update.
     */
    private fun updateCustomer(change: (Customer.CustomerInfo.Builder) -> Customer.CustomerInfo.Builder) {
        // Edits that arrive while no info is loaded are dropped here.
        val currentT = userMessage ?: return
        // change receives a builder already holding every copied field, so only the field it sets
        // differs from the stored info.
        val info = change(jointModel(currentT)).build()
        val req = Customer.UpdateCustomerReq.newBuilder()
            .setType(1)
            .setInfo(info)
            .build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val subscriber = object : ResultCallbackListener<Customer.UpdateCustomerResp>() {
            // The loading dialog opens on subscribe and is closed by onError or onComplete,
            // whichever ends the stream.
            override fun onSubscribe(d: Disposable) {
                loadingDialog?.show()
            }

            override fun onNext(t: Customer.UpdateCustomerResp) {
                // A status that HttpResultCallback.onNext rejects skips the toast and the refetch,
                // so the screen keeps showing the old values.
                if (HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    ToastManager.imageToastSuccess("修改成功")
                    UpdateUserMessageManager().getUserMessage(true)
                }
            }

            override fun onError(e: Throwable) {
                loadingDialog?.dismiss()
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {
                loadingDialog?.dismiss()
            }
        }
        val observable = HttpMethodManger.instances.apiService
            .updatecustomer(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable, subscriber)
    }

    private fun jointModel(currentT: Customer.CustomerInfo): Customer.CustomerInfo.Builder {
        // Any CustomerInfo field not copied here is sent with its protobuf default.
        return Customer.CustomerInfo.newBuilder()
            .setId(currentT.id)
            .setHeadImg(currentT.headImg)
            .setName(currentT.name)
            .setBirthday(currentT.birthday)
            .setGender(currentT.gender)
            .setAddr(currentT.addr)
            .setAddr1(currentT.addr1)
            .setNickname(currentT.nickname)
            .setAccountId(currentT.accountId)
            .setPhone(currentT.phone)
            .setPassword(currentT.password)
            .setIdCard(currentT.idCard)
    }

    /**
     * Uploads the picked photo as one range, then stores the returned path as the head image.
     */
    private fun uploadHeadImg(path: String) {
        // A failed read shows an error toast and sends nothing.
        val data: ByteArray = try {
            File(path).readBytes()
        } catch (e: Exception) {
            e.printStackTrace()
            ToastManager.imageToastError("读取文件失败")
            return
        }
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), data)
        val headerMap = HashMap<String, String>()
        headerMap["Content-Disposition"] = "attachment"
        headerMap["Content-Type"] = "application/octet-stream"
        // One range covering the whole file: 2048 bytes give bytes 0-2047/2048 with Content-Length
        // 2048.
        headerMap["X-Content-Range"] = "bytes 0-" + (data.size - 1) + "/" + data.size
        headerMap["Content-Length"] = data.size.toString()
        // Session-ID is built from the current time in milliseconds plus a -photos suffix.
        headerMap["Session-ID"] = System.currentTimeMillis().toString() + "-photos"
        val subscriber = object : ResultCallbackListener<Upload.UploadResponse>() {
            override fun onSubscribe(d: Disposable) {
                loadingDialog?.show()
            }

            override fun onNext(t: Upload.UploadResponse) {
                // The dialog is closed here because updateCustomer opens it again for the profile
                // request that follows.
                loadingDialog?.dismiss()
                if (!HttpResultCallback.onNext(t.status.errCode, t.status.errMsg)) {
                    return
                }
                // The new photo becomes the head image only once this second request succeeds and
                // the refetched info comes back.
                updateCustomer { it.setHeadImg(t.path) }
            }

            override fun onError(e: Throwable) {
                loadingDialog?.dismiss()
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {}
        }
        val observable = HttpMethodManger.instances.apiService
            .upload(headerMap, body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable, subscriber)
    }
}
