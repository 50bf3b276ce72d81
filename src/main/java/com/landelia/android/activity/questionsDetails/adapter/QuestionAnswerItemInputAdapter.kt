/*
 * Runs an answer editor in a RecyclerView whose rows are text fields (type 1), images (type 2) and
 * videos (type 3), all held in one ordered list that getHtml converts to markup. Callers seed the
 * top text row with initData before calling addHistoryData or addFileData, because both read rows
 * that already exist. Picked media become rows and start uploading at once. Each upload callback
 * updates the row's SelectFileModel state (0 uploading, 1 failed, 2 done), and a shared counter
 * refreshes the list when every pending upload has reported. All text rows share one character
 * budget, enforced by a watcher that is attached only to the focused field.
 */
package com.landelia.android.activity.questionsDetails.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.landelia.android.R
import com.landelia.android.activity.preview.PreviewMainActivity
import com.landelia.android.activity.questionsDetails.manager.AnswerConvertHtmlManager
import com.landelia.android.activity.questionsDetails.model.AnswerItemModel
import com.landelia.android.activity.setting.model.SelectFileModel
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.FileUtil
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.MyTextWatcher
import com.landelia.android.utils.OnlyIdUtils
import com.landelia.android.utils.ToastManager
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUILoadingView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Upload

/**
 * The Activity is used as the Glide request context and as the starting context for preview
 * screens.
 */
class QuestionAnswerItemInputAdapter(var context: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater = LayoutInflater.from(context)
    /**
     * Row order is both display order and markup order. Index 0 is the top text row created by
     * initData, and addFileData and addHistoryData assume it is present.
     */
    var list: ArrayList<AnswerItemModel> = ArrayList()
    /**
     * Set true by addHistoryData. Binding only reads it.
     */
    var isShowHistory = false
    /**
     * Pending main uploads for the current batch. Thumbnail uploads are not counted here.
     */
    var uploadTotalCount = 0
    /**
     * Main-upload callbacks received so far. The list refreshes when this reaches
     * uploadTotalCount.
     */
    var uploadIndex = 0
    /**
     * Sum of characters across all text rows, recomputed on each edit in the focused field.
     */
    var textCount = 0
    /**
     * Keeps its default of 0 unless the caller sets it. At 0, any typed character is trimmed
     * straight away by the watcher.
     */
    var textMaxCount = 0

    var questionAnswerItemInputAdapterCallback: QuestionAnswerItemInputAdapterCallback? = null

    /**
     * Receives editor events. onTextLength gets the combined count across all text rows, and
     * onInputTextFocusIndex gets the adapter position of the field that just gained focus.
     */
    interface QuestionAnswerItemInputAdapterCallback {
        fun onTextLength(size: Int)
        fun onClickCallback(model: AnswerItemModel)
        fun onInputTextFocusIndex(index: Int)
    }

    /**
     * Appends the top text row, which carries the long hint and is never removed by the delete
     * key.
     */
    fun initData(str: String) {
        val m = AnswerItemModel().apply {
            isTop = true
            type = 1
            this.content = str
        }
        list.add(m)
        notifyDataSetChanged()
    }

    /**
     * Counts every image row, including rows restored from history and rows whose upload failed.
     */
    fun getSelectImageCount(): Int {
        var s = 0
        for (m in list) {
            if (m.type == 2) {
                s++
            }
        }
        return s
    }

    fun getSelectVideoCount(): Int {
        var s = 0
        for (m in list) {
            if (m.type == 3) {
                s++
            }
        }
        return s
    }

    fun getHtml(): String {
        return AnswerConvertHtmlManager.convertHtml(list)
    }

    /**
     * Inserts after the last row, so the trailing-text-row handling in the overload below always
     * runs.
     */
    fun addFileData(result: List<LocalMedia>) {
        addFileData(this.list.size - 1, result)
    }

    /**
     * Merges saved rows into the editor. The caller's list is changed, because its first element
     * is removed when it is text.
     */
    fun addHistoryData(listTemp: ArrayList<AnswerItemModel>) {
        if (listTemp.size > 0) {
            isShowHistory = true
            val firstData = listTemp[0]
            // Saved leading text goes into the existing top row instead of adding a second text
            // row above the media.
            if (firstData.type == 1) {
                list[0].content = firstData.content
                listTemp.removeAt(0)
            }
            // Empty saved text rows are dropped. Media rows are kept whatever their upload state.
            for (model in listTemp) {
                if (model.type == 1) {
                    if (TextUtils.isEmpty(model.content)) {
                        continue
                    }
                    list.add(model)
                } else {
                    list.add(model)
                }
            }
            // Ensures the editor ends with a text row so the user can keep typing after the last
            // media item.
            if (list.size > 0) {
                val lastData = list[list.size - 1]
                if (lastData.type != 1) {
                    val m = AnswerItemModel().apply {
                        type = 1
                        content = ""
                        isTop = false
                    }
                    this.list.add(m)
                }
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Inserts the picked media after row index, then starts uploading them. The list must not be
     * empty, because the last row is read first.
     */
    fun addFileData(index: Int, result: List<LocalMedia>) {
        val currentSize = this.list.size
        val lastData = this.list[this.list.size - 1]

        val selectFileModels: MutableList<SelectFileModel> = ArrayList()
        for (media in result) {
            val answerItemModel = AnswerItemModel()
            val selectFileModel = SelectFileModel()
            if (PictureMimeType.isHasVideo(media.mimeType)) {
                selectFileModel.type = 2
                selectFileModel.path = media.realPath
                selectFileModel.width = media.width
                selectFileModel.height = media.height
                selectFileModels.add(selectFileModel)

                answerItemModel.run {
                    type = 3
                    this.selectFileModel = selectFileModel
                }
                // Every item goes in at index + 1, so later picks push earlier ones down and the
                // batch appears in reverse. For example, picks A and B after row 0 give [top, B,
                // A].
                this.list.add(index + 1, answerItemModel)
            }

            if (PictureMimeType.isHasImage(media.mimeType)) {
                var path: String
                selectFileModel.type = 1
                selectFileModel.width = media.width
                selectFileModel.height = media.height
                if (!TextUtils.isEmpty(media.compressPath)) {
                    path = media.compressPath
                    selectFileModel.path = path
                } else {
                    path = media.originalPath
                    selectFileModel.path = path
                }
                selectFileModels.add(selectFileModel)

                answerItemModel.run {
                    type = 2
                    this.selectFileModel = selectFileModel
                }
                this.list.add(index + 1, answerItemModel)
            }
        }
        LogUtils.e("test", "$index ,$currentSize")
        // Only when inserting after the old last row: the old trailing empty text row is removed
        // if it is not the top row, and a fresh empty text row is appended after the new media.
        if (index == currentSize-1) {
            if (lastData.type == 1 && lastData.content.isEmpty() && !lastData.isTop) {
                this.list.remove(lastData)
            }
            val m = AnswerItemModel().apply {
                type = 1
                content = ""
                isTop = false
            }
            this.list.add(m)
        }
        notifyDataSetChanged()

        val temp: MutableList<SelectFileModel> = ArrayList()
        for (model in selectFileModels) {
            if (model.type == 1 || model.type == 2) {
                temp.add(model)
            }
        }
        // A new batch resets the counters only when the previous batch has finished. Otherwise its
        // files add to the pending total. For example, 2 files still pending plus 3 new files need
        // 5 callbacks before the refresh.
        if (uploadIndex >= uploadTotalCount) {
            uploadIndex = 0
            uploadTotalCount = 0
        }
        uploadTotalCount += temp.size
        for (model in temp) {
            // Files already uploaded are skipped. Their count was still added above, and no
            // callback will come for them.
            if (model.uploadState != 2) {
                uploadFile(model)
                if (model.type == 2) {
                    // For a video, a frame is also uploaded as a preview image. Its result fills
                    // videoPreviewUrl and does not advance uploadIndex.
                    val bitMap = CommonUtils.getVideoThumb(model.path)
                    uploadFile(bitMap!!, model)
                }
            }
        }
    }

    private fun fileDelete(position: Int) {
        val currentModel = list[position]
        // When both neighbours are empty text rows, the following one is removed too, so deleting
        // media does not leave two empty text rows next to each other.
        val previousModel = if (position - 1 >= 0 && list[position - 1].type == 1 && list[position - 1].content.isEmpty()) {
            list[position - 1]
        } else {
            null
        }
        val followingModel = if (position + 1 <= list.size - 1 && list[position + 1].type == 1 && list[position + 1].content.isEmpty()) {
            list[position + 1]
        } else {
            null
        }
        if (previousModel != null && followingModel != null) {
            list.remove(followingModel)
        }
        list.remove(currentModel)
        notifyDataSetChanged()
    }

    /**
     * The row type doubles as the view type, so onCreateViewHolder chooses the layout from it.
     */
    override fun getItemViewType(position: Int): Int {
        return list[position].type
    }

    /**
     * Unknown types fall back to the text layout. Inflating with a null parent means the layout
     * root's layout_ attributes are ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val view = layoutInflater.inflate(R.layout.item_questions_input_answer_1, null)
                MyViewHolder1(view)
            }
            2 -> {
                val view = layoutInflater.inflate(R.layout.item_questions_input_answer_2, null)
                MyViewHolder2(view)
            }
            3 -> {
                val view = layoutInflater.inflate(R.layout.item_questions_input_answer_3, null)
                MyViewHolder3(view)
            }
            else -> {
                val view = layoutInflater.inflate(R.layout.item_questions_input_answer_1, null)
                MyViewHolder1(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = list[position]
        // 文字输入视图
        if (holder is MyViewHolder1) {
            // Only the top row shows the long prompt, which asks the user to share genuine views
            // and experience in more than 10 characters.
            if (model.isTop) {
                holder.inputText.hint = "请分享您的真实观点和经验（10个字以上）..."
            } else {
                holder.inputText.hint = ""
            }
            holder.inputText.apply {
                setText(model.content)

                setOnClickListener {
                }

                // The watcher is attached only while the field has focus and detached when focus
                // leaves. Binding this row to holder.model at the same time lets the watcher
                // exclude this row's stored text from the total.
                onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        questionAnswerItemInputAdapterCallback?.onInputTextFocusIndex(holder.adapterPosition)
                        holder.also {
                            it.model = model
                            it.inputText.addTextChangedListener(it.textWatcher)
                        }
                    } else {
                        holder.model = null
                        holder.inputText.removeTextChangedListener(holder.textWatcher)
                    }
                }
                // When Backspace is pressed in an already empty field, the row may be removed. Top
                // row: it has no previous row, so it is never removed. Last row: it has no
                // following row, so it is removed only when the row above it is text.
                setOnKeyListener { _, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                            if (holder.inputText.text.isEmpty()) {
                                // Position is the holder's current adapter position.
                                val position = holder.adapterPosition
                                val previousModel = if (position - 1 >= 0) {
                                    list[position - 1]
                                } else {
                                    null
                                }
                                val followingModel = if (position + 1 <= list.size - 1) {
                                    list[position + 1]
                                } else {
                                    null
                                }
                                // The two conditions cannot both hold, so at most one removal
                                // happens: either the row sits between two media rows, or the row
                                // above it is text.
                                if (previousModel != null && followingModel != null) {
                                    if (previousModel.type != 1 && followingModel.type != 1) {
                                        list.remove(model)
                                        notifyItemRemoved(position)
                                    }
                                }
                                if (previousModel != null) {
                                    if (previousModel.type == 1) {
                                        list.remove(model)
                                        notifyItemRemoved(position)
                                    }
                                }
                            }
                        }
                    }
                    // Returning false lets the EditText handle the key as usual.
                    false
                }
            }
            // The last row, unless it is the top row, gets a prompt asking the user to continue
            // typing. This overrides the blank hint set above.
            if (position == list.size - 1) {
                if (!model.isTop) {
                    holder.inputText.hint = "请继续输入"
                }
                if (!isShowHistory) {
                    isShowHistory = false
                }
            }
        }
        // 图片显示视图
        if (holder is MyViewHolder2) {
            // A media row without a SelectFileModel is left unbound.
            val selectFileModel = model.selectFileModel ?: return
            // Rows restored from history have no local path, so the uploaded URL is shown instead.
            if (selectFileModel.uploadState == 2 && TextUtils.isEmpty(selectFileModel.path)) {
                loadImage(selectFileModel.uploadUrl, holder.imageView, holder.loadingBg)
            } else {
                loadImage(selectFileModel.path, holder.imageView, holder.loadingBg)
            }

            holder.deleteBt.setOnClickListener {
                if (holder.adapterPosition != RecyclerView.NO_POSITION) fileDelete(holder.adapterPosition)
            }

            // State 0 shows a spinning overlay labelled as uploading, 1 shows a stopped overlay
            // labelled as failed, and 2 hides the overlay.
            when (selectFileModel.uploadState) {
                0 -> {
                    holder.loadingBg.visibility = View.VISIBLE
                    holder.qMUILoadingView.start()
                    holder.uploadStateText.text = "上传中..."
                }
                1 -> {
                    holder.loadingBg.visibility = View.VISIBLE
                    holder.qMUILoadingView.stop()
                    holder.uploadStateText.text = "上传失败"
                }
                2 -> {
                    holder.loadingBg.visibility = View.GONE
                    holder.qMUILoadingView.stop()
                    holder.uploadStateText.text = ""
                    // The preview click is attached only once the upload has succeeded.
                    holder.imageView.setOnClickListener {
                        if (selectFileModel.uploadState == 2 && TextUtils.isEmpty(selectFileModel.path)) {
                            PreviewMainActivity.StartForOneImage(context, selectFileModel.uploadUrl)
                        } else {
                            PreviewMainActivity.StartForOneImage(context, selectFileModel.path)
                        }
                    }
                }
            }
        }
        // 视频显示视图
        if (holder is MyViewHolder3) {
            val selectFileModel = model.selectFileModel ?: return
            // Restored videos have no local file, so the uploaded thumbnail URL is loaded instead.
            // For a local video path, Glide decodes a frame itself.
            if (selectFileModel.uploadState == 2 && TextUtils.isEmpty(selectFileModel.path)) {
                loadImage(selectFileModel.videoPreviewUrl, holder.imageView, holder.loadingBg)
            } else {
                loadImage(selectFileModel.path, holder.imageView, holder.loadingBg)
            }

            holder.deleteBt.setOnClickListener {
                if (holder.adapterPosition != RecyclerView.NO_POSITION) fileDelete(holder.adapterPosition)
            }

            // The play icon appears only after the upload succeeds.
            holder.playIcon.visibility = View.GONE
            when (selectFileModel.uploadState) {
                0 -> {
                    holder.loadingBg.visibility = View.VISIBLE
                    holder.qMUILoadingView.start()
                    holder.uploadStateText.text = "上传中..."
                }
                1 -> {
                    holder.loadingBg.visibility = View.VISIBLE
                    holder.qMUILoadingView.stop()
                    holder.uploadStateText.text = "上传失败"
                }
                2 -> {
                    holder.loadingBg.visibility = View.GONE
                    holder.qMUILoadingView.stop()
                    holder.uploadStateText.text = ""
                    holder.playIcon.visibility = View.VISIBLE
                    holder.imageView.setOnClickListener {
                        if (selectFileModel.uploadState == 2 && TextUtils.isEmpty(selectFileModel.path)) {
                            // Restored videos play from the uploaded URL, and others play from the
                            // local file.
                            PreviewMainActivity.StartForOneVideo(context, selectFileModel.uploadUrl)
                        } else {
                            PreviewMainActivity.StartForOneVideo(context, selectFileModel.path)
                        }
                    }
                }
            }
        }
    }

    /**
     * The text row's holder. Its watcher reads the adapter's list and writes the shared textCount,
     * which is why it is an inner class.
     */
    inner class MyViewHolder1(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
         /**
          * The row currently being edited. It is null while the field is unfocused.
          */
         var model: AnswerItemModel? = null
         val inputText: EditText = itemView!!.findViewById(R.id.inputText)
         val textWatcher: MyTextWatcher = object : MyTextWatcher() {
             override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                 super.onTextChanged(p0, p1, p2, p3)
                 // Total = this field's live text plus the stored content of every other text row.
                 // The row being edited is excluded so its old stored text is not counted twice.
                 textCount = inputText.text.length
                 for (model in list) {
                     if (model.type == 1 && model != this@MyViewHolder1.model) {
                         textCount += model.content.length
                     }
                 }
                 var content = p0.toString()
                 // Trims the excess from the end of this field. Example: max 100, other rows 80,
                 // this field 25 gives a total of 105, so 5 characters are cut and 20 are kept.
                 // The setText call re-enters the watcher with a total of 100, which stops there.
                 if (textCount > textMaxCount) {
                     val deleteCount = textCount - textMaxCount
                     content = content.substring(0, content.length - deleteCount)
                     inputText.setText(content)
                     inputText.setSelection(content.length)
                     textCount = textMaxCount
                 }
                 questionAnswerItemInputAdapterCallback?.onTextLength(textCount)
                 // Here model is the holder's bound row, not the loop variable. The possibly
                 // trimmed text is saved into it.
                 model?.content = content
             }
         }
    }

    class MyViewHolder2(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        val imageView: ImageView = itemView!!.findViewById(R.id.imageView)
        val deleteBt: ImageView = itemView!!.findViewById(R.id.deleteBt)
        val loadingBg: RelativeLayout = itemView!!.findViewById(R.id.loadingBg)
        val qMUILoadingView: QMUILoadingView = itemView!!.findViewById(R.id.qMUILoadingView)
        val uploadStateText: TextView = itemView!!.findViewById(R.id.uploadStateText)

        init {
            // mutate() gives this view its own drawable state, so the 120/255 alpha does not
            // change other views sharing the same background resource.
            loadingBg.background.mutate().setAlpha(120)
        }
    }


    class MyViewHolder3(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        val imageView: ImageView = itemView!!.findViewById(R.id.imageView)
        val deleteBt: ImageView = itemView!!.findViewById(R.id.deleteBt)
        val playIcon: ImageView = itemView!!.findViewById(R.id.playIcon)
        val loadingBg: RelativeLayout = itemView!!.findViewById(R.id.loadingBg)
        val qMUILoadingView: QMUILoadingView = itemView!!.findViewById(R.id.qMUILoadingView)
        val uploadStateText: TextView = itemView!!.findViewById(R.id.uploadStateText)

        init {
            loadingBg.background.mutate().setAlpha(120)
        }
    }

    /**
     * Loads a bitmap and resizes both the image and its overlay to fit the width. Any previous
     * request on this recycled view is cancelled first.
     */
    private fun loadImage(url: String, imageView: ImageView, loadingBg: RelativeLayout) {
        val maxHeight = QMUIDisplayHelper.dpToPx(1500)
        // The earlier target is stored as a tag under R.id.imageView. Clearing it stops a late
        // result from an old row from drawing into a reused view.
        val previous = imageView.getTag(R.id.imageView)
        if (previous is CustomTarget<*>) {
            Glide.with(context).clear(previous)
        }
        val target = object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val toWidth = QMUIDisplayHelper.getScreenWidth(context) - QMUIDisplayHelper.dpToPx(32)
                val bitmapWidth = resource.width
                val bitmapHeight = resource.height
                LogUtils.e("he2,wh2", "$bitmapWidth,$bitmapHeight")
                // Scale fits the width to the screen minus 32dp. Example: toWidth 984 and a
                // 492x1000 bitmap give a scale of 2, so the view becomes 984x2000.
                val scale = toWidth.toFloat() / bitmapWidth.toFloat()

                val finalWidth = (bitmapWidth * scale).toInt()
                var finalHeight = (bitmapHeight * scale).toInt()
                // Height is capped at 1500dp while the width stays the same, so very tall images
                // get a box that is shorter than their aspect ratio.
                if (finalHeight > maxHeight) {
                    finalHeight = maxHeight
                }
                var params = imageView.layoutParams
                params.width = finalWidth
                params.height = finalHeight
                imageView.layoutParams = params
                params = loadingBg.layoutParams
                params.width = finalWidth
                params.height = finalHeight
                loadingBg.layoutParams = params

                imageView.setImageBitmap(resource)
            }

            // Called when Glide clears the target, such as by the clear above. The placeholder
            // Glide passes is shown.
            override fun onLoadCleared(placeholder: Drawable?) {
                imageView.setImageDrawable(placeholder)
            }
        }
        imageView.setTag(R.id.imageView, target)
        Glide.with(context).asBitmap().load(url).into(target)
    }

    /**
     * Uploads a video's thumbnail. On failure the row is marked failed but the batch counter is
     * not touched. Whichever of this callback and the main upload's callback arrives last decides
     * uploadState.
     */
    private fun uploadFile(bitMap: Bitmap, model: SelectFileModel) {
        uploadFile(CommonUtils.getBytes(bitMap), object : ResultCallbackListener<Upload.UploadResponse>() {
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(result: Upload.UploadResponse) {
                val errCode = result.status.errCode
                val errMsg = result.status.errMsg
                if (HttpResultCallback.onNext(errCode, errMsg)) {
                    val path = result.path
                    model.videoPreviewUrl = HttpMethodManger.fileUrl + "/" + path
                } else {
                    model.uploadState = 1
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                model.uploadState = 1
            }

            override fun onComplete() {}
        })
    }

    /**
     * Uploads the file at model.path and records its URL and state. Every outcome advances the
     * batch counter exactly once.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun uploadFile(model: SelectFileModel) {
        val fileBytes = FileUtil().File2byte(model.path)
        // An unreadable file counts as failed right away. The upload call below then shows an
        // error toast and returns without calling the listener, so the counter is not advanced
        // twice.
        if (fileBytes == null) {
            model.uploadState = 1
            makeIsHaveRefreshData()
        }
        uploadFile(fileBytes, object : ResultCallbackListener<Upload.UploadResponse>() {
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(result: Upload.UploadResponse) {
                val errCode = result.status.errCode
                val errMsg = result.status.errMsg
                if (HttpResultCallback.onNext(errCode, errMsg)) {
                    val path = result.path
                    model.uploadUrl = HttpMethodManger.fileUrl + "/" + path
                    LogUtils.e("url", path)
                    model.uploadState = 2
                    makeIsHaveRefreshData()
                } else {
                    model.uploadState = 1
                    makeIsHaveRefreshData()
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                model.uploadState = 1
                makeIsHaveRefreshData()
            }

            override fun onComplete() {}
        })
    }

    /**
     * The list is refreshed once, after every pending main upload, across batches, has reported
     * success or failure. With 3 files, the refresh happens on the third callback.
     */
    fun makeIsHaveRefreshData() {
        // Upload callbacks arrive on the main thread, so this counter and notifyDataSetChanged run
        // there.
        uploadIndex++
        if (uploadIndex == uploadTotalCount) {
            notifyDataSetChanged()
        }
    }

    /**
     * 上传文件
     *
     */
    private fun uploadFile(data: ByteArray?, listener: ResultCallbackListener<Upload.UploadResponse>) {
        // With null data, an error toast is shown and the listener is never called.
        if (data == null) {
            ToastManager.imageToastError("读取文件失败")
            return
        }
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), data)
        val fileHeads: MutableMap<String, String> = HashMap()
        fileHeads["Content-Disposition"] = "attachment"
        fileHeads["Content-Type"] = "application/octet-stream"
        // The whole file is sent as one range. For example, a 1000-byte file gives "bytes
        // 0-999/1000".
        fileHeads["X-Content-Range"] = "bytes 0-" + (data.size - 1) + "/" + data.size
        fileHeads["Content-Length"] = data.size.toString()
        fileHeads["Session-ID"] = OnlyIdUtils.next() + "-photos"
        // The request runs on the IO scheduler and results are delivered on the main thread, where
        // listeners may change views and notify the adapter.
        val observable = HttpMethodManger.instances.apiService.upload(fileHeads, requestBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable, listener)
    }
}
