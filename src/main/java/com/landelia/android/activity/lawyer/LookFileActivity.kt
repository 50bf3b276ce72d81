/*
 * Shows one law-service record attachment, downloads it into the lawyer file folder unless a copy
 * with the same name is already there, and then offers a button that opens it. Start packs the
 * record into the intent, and initView reads it back into model. initData needs model to be set
 * already; it picks an icon and calls down only for the six Office extensions. down either reuses
 * the stored file or downloads it, and the listener callbacks move progress, failure and success
 * onto the UI thread. downloadSuccess then binds the open button to the saved path.
 */
package com.landelia.android.activity.lawyer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.landelia.android.R
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.DownLoadUtils
import com.landelia.android.utils.FileStructure
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import wellalia.Law

class LookFileActivity : BaseActivity() {
    /**
     * Holds the attachment passed in by Start, and stays null until initView reads the intent
     * extra.
     */
    var model :Law.LawServerRecordFileExtInfo? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_look_file)
    }
    override fun initView() {
        findViewById<TextView>(R.id.titleText).setText("查看文件")
        // The cast is to a non-null type, so launching this screen without a "data" extra throws
        // here instead of leaving model null.
        model = intent.getSerializableExtra("data") as Law.LawServerRecordFileExtInfo
    }

    override fun initData() {
        findViewById<TextView>(R.id.fileNameText).setText(model?.fileName)
        findViewById<TextView>(R.id.fileSizeText).setText(CommonUtils.getTotalFileSize(model?.size ?:0))
        findViewById<TextView>(R.id.progressBarText).setText("加载中 ${0}%")
        findViewById<ProgressBar>(R.id.progressBar).progress = 1
        var flag = true
        // Matching is exact and case-sensitive, so only the six lowercase Office extensions pick
        // an icon. Anything else, including "DOCX" or a null model, takes the else branch.
        when (model?.fileFormat){
            "docx"->findViewById<ImageView>(R.id.fileIcon).setImageResource(R.mipmap.file_b_1)
            "pptx"->findViewById<ImageView>(R.id.fileIcon).setImageResource(R.mipmap.file_b_2)
            "xlsx"->findViewById<ImageView>(R.id.fileIcon).setImageResource(R.mipmap.file_b_3)
            "doc"->findViewById<ImageView>(R.id.fileIcon).setImageResource(R.mipmap.file_b_1)
            "ppt"->findViewById<ImageView>(R.id.fileIcon).setImageResource(R.mipmap.file_b_2)
            "xls"->findViewById<ImageView>(R.id.fileIcon).setImageResource(R.mipmap.file_b_3)
            else->{
                findViewById<ImageView>(R.id.fileIcon).setImageResource(R.color.gray2)
                flag = false
            }
        }
        // An unsupported format stops here with a warning, so no download is attempted and the
        // progress view stays hidden.
        if (!flag){
            ToastManager.imageToastWarn("文件格式不正确")
            return
        }
        down()
    }
    private fun down(){
        findViewById<LinearLayout>(R.id.progressView).visibility = View.VISIBLE
        // The remote address is the file server base, the stored path and the extension joined
        // together. For filePath "x/y" and fileFormat "pptx" it becomes base + "/x/y.pptx".
        val url  = HttpMethodManger.fileUrl + "/" + model?.filePath+ "." + model?.fileFormat
        LogUtils.e("url",url)
        // The local name is the last URL segment with the format appended again, so the example
        // above gives "y.pptx.pptx". The lookup for a stored copy and the download both use this
        // same name.
        val fileName = url.split("/")[url.split("/").size -1] + "." + model?.fileFormat
        val file = FileStructure.getInstance().getLawyerFilePath()
        // The directory string and the file name are joined with no separator added, and that same
        // concatenation is the path handed to downloadSuccess for a stored copy.
        if (FileStructure.getInstance().isHaveFile(file,fileName)){
            downloadSuccess(file+fileName)
            return
        }
        DownLoadUtils.get().downloadFile(fileName,url, file,object :
            DownLoadUtils.OnDownloadListener {
            // Each callback touches views, so it posts its work with runOnUiThread instead of
            // changing views on whatever thread calls back.
            override fun onDownloadSuccess(messageId: String?, filePath: String?) {
                runOnUiThread{
                    downloadSuccess(filePath.toString())
                }
            }

            override fun onDownloading(messageId: String?, progress: Int) {
                runOnUiThread{
                    // Only the label follows the download; the ProgressBar keeps the value set in
                    // initData.
                    findViewById<TextView>(R.id.progressBarText).setText("下载中 ${progress}%")
                }
            }

            override fun onDownloadFailed(e: Exception?, messageId: String?) {
                runOnUiThread{
                    findViewById<LinearLayout>(R.id.progressView).visibility = View.GONE
                    ToastManager.imageToastWarn("下载失败")
                }
            }
        })
    }
    /**
     * Both the stored-copy path and the download callback end here. It hides the progress view,
     * reveals the open button and its label, and binds the click to this path and the model's
     * format.
     */
    private fun downloadSuccess(path:String){
        findViewById<LinearLayout>(R.id.progressView).visibility = View.GONE
        findViewById<TextView>(R.id.openBt).visibility = View.VISIBLE
        findViewById<TextView>(R.id.openBtText).visibility = View.VISIBLE
        findViewById<TextView>(R.id.openBt).setOnClickListener {
            CommonUtils.openWordIntent(context, path, model?.fileFormat.toString())
        }
    }
    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
    }
    companion object {
        fun Start(activity: Context?,data: Law.LawServerRecordFileExtInfo) {
            // A null context returns before any intent is built, so the ?. call on startActivity
            // below only runs with a non-null activity.
            val intent = Intent(activity ?: return, LookFileActivity::class.java)
            intent.putExtra("data",data)
            activity?.startActivity(intent)
        }
    }
}
