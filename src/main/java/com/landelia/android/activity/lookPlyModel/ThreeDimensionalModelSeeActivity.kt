/*
 * Shows a 3D model picked from a server-side model list, with each entry labelled by its creation
 * time. On setup it asks the server for the first 100 models, sent as protobuf bytes in an
 * octet-stream body, and fills the time dialog with them. It then selects the first entry and
 * requests its details. The model path from those details goes to ModelLoadingManager, whose
 * onLoadModelView callback runs initModel: it parses the file into a MyPlyModel4 and swaps a new
 * ModelSurfaceView into the container. The stream, parsed model and view are replaced together on
 * each load and released in onDestroy.
 */
package com.landelia.android.activity.lookPlyModel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.mivonex.android.threeDimensionalModel.dialog.AttributeDialog
import com.landelia.android.R
import com.landelia.android.activity.lookPlyModel.dialog.TimeDialog
import com.landelia.android.activity.lookPlyModel.manager.ModelLoadingManager
import com.landelia.android.activity.lookPlyModel.model.TopTimeModel
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.baseHttp.model.UserTokenModel
import com.landelia.android.modules.plyManager.ModelSurfaceView
import com.landelia.android.modules.plyManager.MyPlyModel4
import com.landelia.android.modules.plyManager.ShapeDataEntity
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Model

/**
 * 看ply模型界面
 */

class ThreeDimensionalModelSeeActivity : BaseActivity() {

    /**
     * Recreated on every model load in initModel and added at index 0 of container_view; null
     * until the first load, so lifecycle and shape calls are skipped until then.
     */
    private var modelView : ModelSurfaceView? = null
    /**
     * Input stream of the model file currently being parsed; kept as a field so a reload, a failed
     * load or onDestroy can close it.
     */
    private var stream: InputStream? = null
    /**
     * Parsed model behind the current view; cleared before a new one replaces it, and again on
     * failure and in onDestroy.
     */
    private var plyModel: MyPlyModel4? = null

    /**
     * Lists one TopTimeModel per server model; its click callback switches the displayed model.
     */
    private var timeDialog: TimeDialog? = null
    private var user: UserTokenModel? = null

    var selectIndex = 1

    /**
     * The list entry now shown. It is compared in the dialog callback so that choosing the same
     * entry again does not fetch and reload it.
     */
    var selectModel: Model.ModelListInfo? = null

    companion object {
        val santingD:Float = 33.33f
        val wuyanD:Float = 20f

        /**
         * Starts the activity with no extras, because the model list is always fetched from the
         * server on creation. A null activity builds the intent but starts nothing.
         */
        fun Start(activity: Activity?) {
            val intent = Intent(activity, ThreeDimensionalModelSeeActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity = this@ThreeDimensionalModelSeeActivity
        QMUIStatusBarHelper.translucent(activity)
        // The layout and the initView, initData and initClick hooks below are handed to
        // BaseActivity through this call.
        init(activity, R.layout.activity_three_dimensional_model_see)
    }

    override fun onResume() {
        super.onResume()

        // Forwards the resume to the model view so its rendering follows the activity lifecycle;
        // nothing happens before the first model is loaded.
        this.modelView?.onResume()
    }

    override fun onPause() {
        super.onPause()

        this.modelView?.onPause()
    }

    /**
     * 初始化view
     */
    override fun initView() {
        // The dialog and its callback must exist before setData passes the list to it and wires
        // the header button to show it.
        this.timeDialog =
            TimeDialog(this.activity)
        this.timeDialog?.timeDialogCallback = object : TimeDialog.TimeDialogCallback{
            override fun onClickCallback(model: TopTimeModel) {
                // The header text always follows the tapped entry, even when the model itself is
                // not reloaded.
                this@ThreeDimensionalModelSeeActivity.findViewById<TextView>(R.id.timeText).setText(
                    model.timeStr
                )

                // Kotlin != calls equals, and protobuf messages compare by content. Re-selecting
                // the current entry therefore updates only the label and skips the network request
                // and file reload.
                if (this@ThreeDimensionalModelSeeActivity.selectModel != model.getDataModel()){
                    this@ThreeDimensionalModelSeeActivity.selectModel = model.getDataModel()
                    this@ThreeDimensionalModelSeeActivity.getmodelinfo(model.getDataModel()?.getModelId().toString())
                }
            }
        }
        this.timeDialog?.init()



        this.attributeDialog = AttributeDialog(this.activity)
        this.attributeDialog?.init()
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        // The account is read here and not used again in this class.
        this.user = UserTokenManager.getAccountMessage()

        // The manager's callbacks are the only way a model path reaches initModel and shape data
        // reaches the view, so they are registered before init() and before the first query.
        this.modelLoadingManager = ModelLoadingManager(this.activity)
        this.modelLoadingManager?.setModelLoadingManagerCallback(object:ModelLoadingManager.ModelLoadingManagerCallback{
            override fun onLoadModelView(path: String, texturePath:String) {
                LogUtils.e("path", path)
                this@ThreeDimensionalModelSeeActivity.initModel(path, texturePath)
            }

            override fun onShapeData(data: ArrayList<Float>) {
                // The float list is converted to a primitive array before it reaches the view;
                // nothing happens while no view exists yet.
                this@ThreeDimensionalModelSeeActivity.modelView?.putVertexBuffer(data.toFloatArray())
            }

            override fun onShapeChangeData(data: ArrayList<ShapeDataEntity>) {
                this@ThreeDimensionalModelSeeActivity.modelView?.shapeChangeData(data)
            }

        })
        this.modelLoadingManager?.setShapeChangeCallback(object: ModelLoadingManager.ShapeChangeCallback{
            override fun onSendHandshakeData(data: String) {
            }
        })
        // Registration order matters: both callbacks are set before init() so no event from the
        // manager is missed.
        this.modelLoadingManager?.init()

        // Starts the chain: model list, then first model's info, then the manager's load callback.
        this.querymodels()
    }

    /**
     * 加載模型
     */
    private fun initModel(filePath:String, texturePath:String){
        // UI work is posted with runOnUiThread because view and dialog changes must run on the
        // main thread, while this method may be called from whatever thread the manager uses.
        try {
            this.activity?.runOnUiThread {
                this@ThreeDimensionalModelSeeActivity.modelLoadingManager?.loadingDialogs
                    ?.setLoadingText(
                        "模型加载中"
                    )
            }
            // 读文件
            this.stream?.close()

            if (this.plyModel != null) this.plyModel!!.clear()

            this.stream = FileInputStream(File(filePath))

            this.plyModel = MyPlyModel4()

            // After faces are initialised, the callback asks the current view to redraw on the
            // main thread.
            this.plyModel?.setPlyModelInitFaceCallback {
                this.activity?.runOnUiThread {
                    this.modelView?.requestRender()
                }
            }

            // Parses the file and texture. If this throws, the catch block below dismisses the
            // loading dialog, shows a failure toast and clears the half-built model.
            this.plyModel?.initFile(this.stream!!, texturePath)

            this.runOnUiThread {
                this.modelLoadingManager?.loadingDialogs?.dismiss()
                // Removing the old view first keeps only one ModelSurfaceView in the container;
                // the new one goes to index 0 so it sits beneath the other children.
                this.findViewById<RelativeLayout>(R.id.container_view).removeAllViews()
                this.modelView = ModelSurfaceView(this.activity as Context, this.plyModel as com.landelia.android.modules.plyManager.Model)
                this.findViewById<RelativeLayout>(R.id.container_view).addView(this.modelView, 0)

                LogUtils.e("执行", "123133")
            }

            // The stream is closed once parsing has returned; the view keeps only the parsed
            // model.
            this.stream?.close()

        } catch (ex: Exception) {
            ex.printStackTrace()
            this.runOnUiThread {
                this.modelLoadingManager?.loadingDialogs?.dismiss()
                ToastManager.imageToastWarn("模型加载失败")
            }
            this.stream?.close()
            this.plyModel?.clear()
        }
    }

    /**
     * 头部时间数据设置
     */
    private fun setData(listData:List<Model.ModelListInfo>) {
        // With no models, the header shows a no-model label and the empty-state layout appears.
        // The dialog buttons get no click listeners, so neither dialog can be opened.
        if (listData.isEmpty()) {
            this.findViewById<TextView>(R.id.timeText).setText("没有模型")
            this.findViewById<LinearLayout>(R.id.noData).setVisibility(View.VISIBLE)
            return
        }

        this.findViewById<RelativeLayout>(R.id.topBt).setOnClickListener{
            this.timeDialog?.show()
        }
        this.findViewById<ImageView>(R.id.broadsideBt).setOnClickListener{
            this.attributeDialog?.show()
        }
        this.findViewById<LinearLayout>(R.id.noData).setVisibility(View.GONE)

        // Builds one dialog entry per server model, in server order. The label keeps only the text
        // before the first space of getCTime(), so "A B" becomes "A".
        val list = ArrayList<TopTimeModel>()
        listData.forEach { data->
            var timeStr = data.getCTime()
            timeStr = timeStr.split(" ")[0]
            val model = TopTimeModel()
            model.timeStr = timeStr
            model.setDataModel(data)
            list.add(model)
        }

        // The first entry is marked selected to match querymodels, which loads list[0]; this index
        // is safe because the empty case returned earlier.
        list[0].isSelect = true
        this.findViewById<TextView>(R.id.timeText).setText(list[0].timeStr)
        this.timeDialog?.setData(list)

    }

    /**
     * 获取list
     */
    private fun querymodels(){
        // Only page 1 with size 100 is requested, so at most 100 models reach the dialog.
        val getModelListReq = Model.GetModelListReq.newBuilder().setPage(1).setSize(100).build()

        val body: RequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), getModelListReq.toByteArray())

        val log_observer = object : ResultCallbackListener<Model.GetModelListResp>(){

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: Model.GetModelListResp) {

                val code = t.base.errCode
                val message =  t.base.errMsg
                // When HttpResultCallback.onNext returns false, the response is not used. The
                // refresh layout's refresh and load-more states are still finished so any spinner
                // stops.
                if(!HttpResultCallback.onNext(code,message)) {
                    this@ThreeDimensionalModelSeeActivity.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                    this@ThreeDimensionalModelSeeActivity.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                    return
                }

                try{

                    val list = t.dataList

                    // setData also handles an empty list, and the size check below means an empty
                    // list loads no model.
                    this@ThreeDimensionalModelSeeActivity.setData(list)

                    if (list.size > 0){
                        this@ThreeDimensionalModelSeeActivity.selectModel = list[0]
                        this@ThreeDimensionalModelSeeActivity.getmodelinfo(list[0].modelId)
                    }
                }catch(e: Exception){
                    e.printStackTrace()
                }
            }

            override fun onError(e: Throwable) {
                this@ThreeDimensionalModelSeeActivity.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                this@ThreeDimensionalModelSeeActivity.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {
            }

        }

        // The request runs on the IO scheduler and results are delivered on the main thread, so
        // the callbacks above can touch views directly.
        val observable = HttpMethodManger.getInstances().apiService.getmodellist(body)
            .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, log_observer)
    }

    /**
     * Requests one model's details and hands the returned modelPath1 to the manager, which later
     * triggers initModel through onLoadModelView. It is called for the first list entry and
     * whenever a different entry is picked in the time dialog.
     */
    fun getmodelinfo(modelId:String) {
        LogUtils.e("模型id",modelId)
        val getModelInfoReq = Model.GetModelInfoReq.newBuilder().setModelId(modelId).build()

        val body: RequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), getModelInfoReq.toByteArray())

        val log_observer = object : ResultCallbackListener<Model.GetModelInfoResp>(){

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: Model.GetModelInfoResp) {

                val code = t.base.errCode
                val message =  t.base.errMsg
                if(!HttpResultCallback.onNext(code,message)) {
                    return
                }

                // An empty modelId in the response means there is nothing to load, so the base
                // activity's loading dialog is closed and a warning toast is shown.
                if (TextUtils.isEmpty(t.data.modelId)) {
                    this@ThreeDimensionalModelSeeActivity.loadingDialog.dismiss()
                    ToastManager.imageToastWarn("没有模型")
                    return
                }
                // Passes the model path to the manager with false as its second argument; loading
                // continues only through the manager's callbacks.
                this@ThreeDimensionalModelSeeActivity.modelLoadingManager?.checkModelPathIsHaveLocation(t.data.modelPath1, false)

            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                // The base activity's loading dialog is dismissed on network failure so the screen
                // does not stay blocked.
                this@ThreeDimensionalModelSeeActivity.loadingDialog.dismiss()
            }

            override fun onComplete() {
            }

        }

        val observable = HttpMethodManger.getInstances().apiService.getmodelinfo(body)
            .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, log_observer)
    }

    /**
     * 初始化各个控件监听
     */
    override fun initClick() {
        this@ThreeDimensionalModelSeeActivity.findViewById<ImageView>(R.id.backBt).setOnClickListener{
            this@ThreeDimensionalModelSeeActivity.finish()
        }
    }





    private fun TestModel() {
        try {
            val jl = "1,45.000000,722.000000,464.000000,20.000000,2000.000000;-1.000000,0.000000,0.000000,0.000000,0.000000,1.000000,0.000000,0.000000,-0.000000,0.000000,-1.000000,0.000000,0.000136,0.000000,544.000000,1.000000;1.000000,0.000000,0.000000,0.000000,0.000000,1.000000,0.000000,0.000000,0.000000,0.000000,1.000000,0.000000,0.000000,0.000000,0.000000,1.000000"
            val jl2 = jl.split(";")[0].split(",")
            val fov = jl2[1].toFloat()
            val zNear = jl2[4].toFloat()
            val zFar = jl2[5].toFloat()
            LogUtils.e("move","fovy=${fov},zNear=${zNear},zFar=${zFar}")
            val jl3 = jl.split(";")[1].split(",")
            val mv = ArrayList<Float>()
            jl3.forEach{
                mv.add(it.toFloat())
            }
            val jl4 = jl.split(";")[2].split(",")
            val mp = ArrayList<Float>()
            jl4.forEach{
                mp.add(it.toFloat())
            }

            this.modelView?.networkMark(mv.toFloatArray(), mp.toFloatArray(), fov, zNear, zFar)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Created in initData; finds or fetches model files and reports them through its callbacks.
     * Declared down here but used throughout the class.
     */
    private var modelLoadingManager: ModelLoadingManager? = null
    /**
     * Shown from the side button once setData has a non-empty list.
     */
    private  var attributeDialog: AttributeDialog? = null

    /**
     * Releases the file stream and parsed model and drops the view reference. Failures are only
     * printed, so destruction always finishes.
     */
    override fun onDestroy() {
        super.onDestroy()

        try {
            this.stream?.close()
            this.stream = null

            if (this.plyModel != null) this.plyModel!!.clear()
            this.plyModel = null

            this.modelView = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
