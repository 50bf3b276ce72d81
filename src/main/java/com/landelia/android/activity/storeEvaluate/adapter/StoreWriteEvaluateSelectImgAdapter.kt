/*
 * Keeps a list of picked images and videos plus an add-tile, uploads each new pick and redraws
 * tiles as uploads finish. setData or initSelect must run first so the list holds an item. addData
 * then turns picker results into items and sends their bytes, plus a thumbnail for videos, through
 * the shared uploadFile(data, listener). Upload callbacks write into the same SelectFileModel
 * objects the list holds and call notifyDataSetChanged so onBindViewHolder shows the new state.
 */
package com.landelia.android.activity.storeEvaluate.adapter

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.landelia.android.R
import com.landelia.android.activity.setting.model.SelectFileModel
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.FileUtil
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.utils.OnlyIdUtils
import com.landelia.android.utils.ToastManager
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.qmuiteam.qmui.widget.QMUILoadingView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Upload

class StoreWriteEvaluateSelectImgAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater = LayoutInflater.from(context)
    /**
     * Upload listeners keep references to items in this list, so a response for an item already
     * removed still updates that item and triggers a redraw.
     */
    var list = ArrayList<SelectFileModel>()
    var storeWriteEvaluateSelectImgAdapterCallback: StoreWriteEvaluateSelectImgAdapterCallback? = null

    /**
     * Copies the given items and appends one add-tile at the end, e.g. two saved items give [item,
     * item, add-tile].
     */
    fun setData(list: List<SelectFileModel>) {
        this.list.clear()
        this.list.addAll(list)
        initSelect()
        notifyDataSetChanged()
    }

    /**
     * Nothing checks for an existing add-tile, so each call appends another one.
     */
    fun initSelect() {
        var selectImgModel = SelectFileModel()
        selectImgModel.type = 0
        list.add(selectImgModel)
        notifyDataSetChanged()
    }

    fun addData(result: List<LocalMedia>) {
        var imgList = ArrayList<SelectFileModel>()
        for (item: LocalMedia in result) {
            var selectImgModel = SelectFileModel()
            if (PictureMimeType.isHasVideo(item.mimeType)) {
                selectImgModel.type = 2
                selectImgModel.path = item.realPath
                list.add(1, selectImgModel)
                imgList.add(selectImgModel)
            }
            if (PictureMimeType.isHasImage(item.mimeType)) {
                selectImgModel.type = 1
                // Uses the compressed file unless its path is null or empty, then the original.
                selectImgModel.path = if (!TextUtils.isEmpty(item.compressPath)) {
                    item.compressPath
                } else {
                    item.originalPath
                }
                list.add(selectImgModel)
                imgList.add(selectImgModel)
            }
        }
        notifyDataSetChanged()
        // A video starts two uploads. Only the file upload sets uploadUrl and uploadState 2. The
        // thumbnail upload only sets videoPreviewUrl. A failure of either marks the item failed.
        for (item in imgList) {
            if (item.type == 1 || item.type == 2) {
                uploadFile(item)
            }
            if (item.type == 2) {
                //视频展示缩略图
                uploadFile(CommonUtils.getVideoThumb(item.path), item)
            }
        }
    }

    //获取选中图片数量
    fun getImageSizeCount(): Int {
        // The add-tile and videos are skipped, whatever their upload state.
        var count = 0
        for (item in list) {
            if (item.type == 1) {
                count += 1
            }
        }
        return count
    }

    //获取选中视频数量
    fun getVideoSizeCount(): Int {
        var count = 0
        for (item in list) {
            if (item.type == 2) {
                count += 1
            }
        }
        return count
    }

    //获取选中视频和图片列表
    fun getSelectList(): ArrayList<SelectFileModel> {
        // Returns a new list in display order without the add-tile, including items whose upload
        // failed or is still running.
        var imageList = ArrayList<SelectFileModel>()
        for (item in list) {
            if (item.type == 1 || item.type == 2) {
                imageList.add(item)
            }
        }
        return imageList
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: QMUIRadiusImageView = itemView.findViewById(R.id.img) //图片
        val closeBt: ImageView = itemView.findViewById(R.id.closeBt) //关闭按钮
        val playIcon: ImageView = itemView.findViewById(R.id.playIcon) //播放
        val loadingBg: RelativeLayout = itemView.findViewById(R.id.loadingBg) //图片上传状态loading
        val qMUILoadingView: QMUILoadingView = itemView.findViewById(R.id.qMUILoadingView) //刷新图标
        val uploadStateText: TextView = itemView.findViewById(R.id.uploadStateText) //上传文字
        /**
         * mutate() gives this view its own drawable state, so alpha 120 of 255 does not also
         * change other views sharing that background.
         */
        init {
            //loading背景半透明
            loadingBg.background.mutate().setAlpha(120)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MyViewHolder(layoutInflater.inflate(R.layout.item_feedback_select_img, null))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as MyViewHolder
        val model = list[position]
        // Holders are recycled, so the play icon is hidden first and shown again only for videos.
        holder.playIcon.visibility = View.GONE
        /*
        0 默认图
        1 图片
        2 视频*/
        if (model.type == 1) {
            Glide.with(context).load(model.path).into(holder.img)
            holder.closeBt.visibility = View.VISIBLE
        }
        if (model.type == 2) {
            Glide.with(context).load(model.path).into(holder.img)
            holder.closeBt.visibility = View.VISIBLE
            holder.playIcon.visibility = View.VISIBLE
        }
        if (model.type == 0) {
            holder.img.setImageResource(R.mipmap.select_img_icon)
            holder.closeBt.visibility = View.GONE
            holder.loadingBg.visibility = View.GONE
        }
        // qMUILoadingView is made visible again in state 0 because a recycled holder may have
        // hidden it in state 1. Any other uploadState leaves the overlay as the recycled holder
        // had it.
        if (model.type == 1 || model.type == 2) {
            when (model.uploadState) {
                //0 无状态           1 上传失败         2 上传成功
                0 -> {
                    holder.loadingBg.visibility = View.VISIBLE
                    holder.qMUILoadingView.visibility = View.VISIBLE
                    holder.uploadStateText.text = "上传中..."
                }
                1 -> {
                    holder.loadingBg.visibility = View.VISIBLE
                    holder.qMUILoadingView.visibility = View.INVISIBLE
                    holder.uploadStateText.text = "上传失败"
                }
                2 -> {
                    holder.loadingBg.visibility = View.GONE
                }
            }
        }

        // Removes the index captured at bind time. notifyDataSetChanged rebinds every tile, which
        // refreshes the captured positions. The add-tile hides this button.
        holder.closeBt.setOnClickListener {
            list.removeAt(position)
            notifyDataSetChanged()
        }
        // Media tiles pass out the tapped item; the add-tile asks the host to open selection.
        holder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(view: View?) {
                if (model.type == 1 || model.type == 2) {
                    storeWriteEvaluateSelectImgAdapterCallback?.onClickCallback(model)
                }
                if (model.type == 0) {
                    storeWriteEvaluateSelectImgAdapterCallback?.onSelectImageCallback()
                }
            }
        })
    }

    /**
     * 上传视频缩略图
     */
    private fun uploadFile(bitMap: Bitmap, model: SelectFileModel) {
        this.uploadFile(CommonUtils.getBytes(bitMap), object : ResultCallbackListener<Upload.UploadResponse>() {
            override fun onSubscribe(disposable: Disposable) {
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                model.uploadState = 1
                notifyDataSetChanged()
            }

            override fun onComplete() {
            }

            override fun onNext(t: Upload.UploadResponse) {
                // HttpResultCallback.onNext judges the server's errCode and errMsg; false marks
                // the item failed, and the overlay then shows the failure text.
                if (!HttpResultCallback.onNext(t.status.errCode, t.status.errMsg)) {
                    model.uploadState = 1//0 无状态           1 上传失败         2成功
                    notifyDataSetChanged()
                    return
                }
                model.videoPreviewUrl = t.path
                notifyDataSetChanged()
            }
        })
    }

    /**
     * 上传选中的图片或视频
     */
    private fun uploadFile(model: SelectFileModel) {
        val data = FileUtil().File2byte(model.path)
        if (data == null) {
            model.uploadState = 1
            notifyDataSetChanged()
        }
        this.uploadFile(data, object : ResultCallbackListener<Upload.UploadResponse>() {
            override fun onSubscribe(disposable: Disposable) {
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                model.uploadState = 1
                notifyDataSetChanged()
            }

            override fun onComplete() {
            }

            override fun onNext(t: Upload.UploadResponse) {
                if (!HttpResultCallback.onNext(t.status.errCode, t.status.errMsg)) {
                    model.uploadState = 1//0 无状态           1 上传失败 2成功
                    notifyDataSetChanged()
                    return
                }
                // State 2 hides the overlay on the next bind.
                model.uploadUrl = t.path
                model.uploadState = 2
                notifyDataSetChanged()
            }
        })
    }

    private fun uploadFile(data: ByteArray?, listener: ResultCallbackListener<Upload.UploadResponse>) {
        // When the bytes cannot be read, no request is made and the listener is never called; the
        // file upload marks its item as failed before calling this.
        if (data == null) {
            ToastManager.imageToastError("读取文件失败")
            return
        }
        // The whole file goes in one request whose X-Content-Range covers every byte, e.g. 1000
        // bytes give "bytes 0-999/1000" with Content-Length 1000.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), data)
        val headerMap = HashMap<String, String>()
        headerMap["Content-Disposition"] = "attachment"
        headerMap["Content-Type"] = "application/octet-stream"
        headerMap["X-Content-Range"] = "bytes 0-" + (data.size - 1) + "/" + data.size
        headerMap["Content-Length"] = data.size.toString()
        headerMap["Session-ID"] = OnlyIdUtils.next() + "-photos"
        // Results arrive on the main thread, which lets listeners change items and call
        // notifyDataSetChanged directly.
        HttpMethodManger.instances
                .apiService
                .upload(headerMap, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .run { HttpMethodManger.instances.start(this, listener) }
    }

    //点击选图片,或者点击已选的图片和视频
    interface StoreWriteEvaluateSelectImgAdapterCallback {
        /**
         * Called with the tapped image or video item.
         */
        fun onClickCallback(model: SelectFileModel)
        /**
         * Called when the add-tile is tapped.
         */
        fun onSelectImageCallback()
    }
}
