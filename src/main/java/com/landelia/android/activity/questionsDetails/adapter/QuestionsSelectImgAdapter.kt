/*
 * Keeps one mutable list that mixes picked images and the add tile, and each change the adapter
 * makes to it goes through refreshSelectTile so that the tile, when present, is the single last
 * entry. addData and the close button change the list, put the tile back and redraw everything;
 * addData then starts one upload per new image. Each upload writes its outcome into the
 * SelectFileModel it was started for and redraws, and onBindViewHolder turns that model's
 * uploadState into the overlay. Taps go to the registered callback, and nothing happens while none
 * is set.
 */
package com.landelia.android.activity.questionsDetails.adapter

import android.content.Context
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
import com.landelia.android.utils.FileUtil
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.utils.OnlyIdUtils
import com.landelia.android.utils.ToastManager
import com.luck.picture.lib.entity.LocalMedia
import com.qmuiteam.qmui.widget.QMUILoadingView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Upload

/**
 * The pictures of a new question: the picked images (type 1), each uploaded as soon as it is added,
 * followed by the add tile (type 0) while fewer than maxSelectCount are picked.
 */
class QuestionsSelectImgAdapter(val context: Context, private val maxSelectCount: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Images and the add tile live together here, so adapter positions index this list directly;
     * selectList is the view without the tile.
     */
    var list = ArrayList<SelectFileModel>()
    private var questionsSelectImgAdapterCallback: QuestionsSelectImgAdapterCallback? = null

    /**
     * Runs after list is initialised, because properties and init blocks run in declaration order.
     * With a cap of 6 the empty list gets the add tile as its only entry; with a cap of 0 it stays
     * empty.
     */
    init {
        refreshSelectTile()
    }

    /**
     * The picked images, the add tile left out. uploadUrl is filled once an upload has succeeded.
     */
    val selectList: ArrayList<SelectFileModel>
        get() {
            // Built fresh on every read, so each use of surplusCount walks the whole list.
            val imageList = ArrayList<SelectFileModel>()
            for (item in list) {
                if (item.type == 1) {
                    imageList.add(item)
                }
            }
            return imageList
        }

    /**
     * How many more images may be picked: with a cap of 6 and 2 picked, 4.
     */
    val surplusCount: Int
        get() = maxSelectCount - selectList.size

    fun setQuestionsSelectImgAdapterCallback(callback: QuestionsSelectImgAdapterCallback?) {
        this.questionsSelectImgAdapterCallback = callback
    }

    /**
     * No cap is applied here. With a cap of 6, 4 picked and 2 added, surplusCount becomes 0 and
     * the list ends with six images and no tile.
     */
    fun addData(result: List<LocalMedia>) {
        val imgList = ArrayList<SelectFileModel>()
        for (item in result) {
            val selectImgModel = SelectFileModel()
            selectImgModel.type = 1
            // The compressed file is used when there is one, otherwise the original.
            selectImgModel.path = if (!TextUtils.isEmpty(item.compressPath)) {
                item.compressPath
            } else {
                item.originalPath
            }
            imgList.add(selectImgModel)
        }
        // The tile is taken out first so the new images land after the earlier ones and not after
        // the tile.
        list.removeAll { it.type == 0 }
        list.addAll(imgList)
        refreshSelectTile()
        notifyDataSetChanged()
        // Uploads start only after the redraw, so the new rows are already shown while the
        // requests run; each result redraws again.
        for (item in imgList) {
            uploadFile(item)
        }
    }

    /**
     * Puts the add tile back at the end while there is room for another image.
     */
    private fun refreshSelectTile() {
        // Removing any tile first keeps it unique even when this runs twice in a row.
        list.removeAll { it.type == 0 }
        if (surplusCount > 0) {
            val selectImgModel = SelectFileModel()
            selectImgModel.type = 0
            list.add(selectImgModel)
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: QMUIRadiusImageView = itemView.findViewById(R.id.img)
        val closeBt: ImageView = itemView.findViewById(R.id.closeBt)
        val loadingBg: RelativeLayout = itemView.findViewById(R.id.loadingBg)
        val qMUILoadingView: QMUILoadingView = itemView.findViewById(R.id.qMUILoadingView)
        val uploadStateText: TextView = itemView.findViewById(R.id.uploadStateText)

        init {
            // mutate() gives this overlay its own drawable state, so the alpha of 120 out of 255
            // dims only this view and not other views sharing the same background resource.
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
        // The tile hides the close button and the overlay, which a recycled image row may have
        // left visible.
        if (model.type == 0) {
            holder.img.setImageResource(R.mipmap.select_img_icon)
            holder.closeBt.visibility = View.GONE
            holder.loadingBg.visibility = View.GONE
        }
        if (model.type == 1) {
            // Glide loads the local path, compressed or original as chosen in addData.
            Glide.with(context).load(model.path).into(holder.img)
            holder.closeBt.visibility = View.VISIBLE
            // 0 uploading, 1 failed, 2 done
            when (model.uploadState) {
                0 -> {
                    holder.loadingBg.visibility = View.VISIBLE
                    holder.qMUILoadingView.visibility = View.VISIBLE
                    holder.uploadStateText.text = "上传中..."
                }
                // A failure keeps the dimmed overlay but hides the spinner, leaving only the
                // failure text.
                1 -> {
                    holder.loadingBg.visibility = View.VISIBLE
                    holder.qMUILoadingView.visibility = View.INVISIBLE
                    holder.uploadStateText.text = "上传失败"
                }
                2 -> {
                    // A finished upload removes the overlay entirely.
                    holder.loadingBg.visibility = View.GONE
                }
            }
        }

        // Listeners are set on every bind and capture this row's model, so a recycled holder acts
        // on the item it currently shows. Removing an image frees a slot, so refreshSelectTile
        // brings the tile back if it was gone.
        holder.closeBt.setOnClickListener {
            list.remove(model)
            refreshSelectTile()
            notifyDataSetChanged()
        }
        // An image tap hands its model to onClickCallback; a tile tap calls onSelectImageCallback.
        holder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                if (model.type == 1) {
                    questionsSelectImgAdapterCallback?.onClickCallback(model)
                }
                if (model.type == 0) {
                    questionsSelectImgAdapterCallback?.onSelectImageCallback()
                }
            }
        })
    }

    /**
     * 上传选中的图片
     */
    private fun uploadFile(model: SelectFileModel) {
        // The whole file is read into memory and becomes the complete request body.
        val data = FileUtil().File2byte(model.path)
        // When the file cannot be read nothing is sent and the image is marked as failed.
        if (data == null) {
            ToastManager.imageToastError("读取文件失败")
            model.uploadState = 1
            notifyDataSetChanged()
            return
        }
        // The body and headers describe the file as one range: a 1000-byte file sends
        // X-Content-Range bytes 0-999/1000 and Content-Length 1000.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), data)
        val headerMap = HashMap<String, String>()
        headerMap["Content-Disposition"] = "attachment"
        headerMap["Content-Type"] = "application/octet-stream"
        headerMap["X-Content-Range"] = "bytes 0-" + (data.size - 1) + "/" + data.size
        headerMap["Content-Length"] = data.size.toString()
        // Each upload gets its own Session-ID from OnlyIdUtils with a -photos suffix.
        headerMap["Session-ID"] = OnlyIdUtils.next() + "-photos"
        // The request runs on the io scheduler and results arrive on the main thread, where the
        // model is changed and notifyDataSetChanged is called.
        val observable = HttpMethodManger.instances.apiService.upload(headerMap, body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable, object : ResultCallbackListener<Upload.UploadResponse>() {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                model.uploadState = 1
                notifyDataSetChanged()
            }

            override fun onComplete() {
            }

            override fun onNext(t: Upload.UploadResponse) {
                // HttpResultCallback.onNext decides from the status whether the reply counts as
                // success; a false result marks the image failed and stores no path.
                if (!HttpResultCallback.onNext(t.status.errCode, t.status.errMsg)) {
                    model.uploadState = 1
                    notifyDataSetChanged()
                    return
                }
                // The path is stored before the state becomes 2, so a row drawn as done already
                // has its uploadUrl.
                model.uploadUrl = t.path
                model.uploadState = 2
                notifyDataSetChanged()
            }
        })
    }

    //点击添加图片, 或者点击已选的图片
    interface QuestionsSelectImgAdapterCallback {
        fun onSelectImageCallback()
        fun onClickCallback(model: SelectFileModel)
    }
}
