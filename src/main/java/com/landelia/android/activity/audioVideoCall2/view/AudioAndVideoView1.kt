/*
 * Builds a call screen with local and remote video, plus a 3D model that messages from a WebSocket
 * load, move and mark. init() stores the call type and creates the reception dialog for type 1. It
 * then wires the dialog and button callbacks and starts the model loader and the socket. A model
 * id from the socket starts an HTTP query, and the loader then reports a local file that initModel
 * turns into a surface view. Later socket messages move the view, draw measurement marks or push
 * shape data. The hosting screen passes call events in through showLocalView, showRemoteUser and
 * timeOut, and gets user actions back through audioAndVideoCallback.
 */
package com.landelia.android.activity.audioVideoCall2.view

import android.app.Activity
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.mivonex.android.threeDimensionalModel.dialog.AttributeDialog
import com.landelia.android.R
import com.landelia.android.activity.audioVideoCall2.manager.CallManager2
import com.landelia.android.activity.audioVideoCall2.model.VideoCallModel
import com.landelia.android.activity.consultDiagnose.dialog.ConsultReceptionDialog
import com.landelia.android.activity.lookPlyModel.manager.ModelLoadingManager
import com.landelia.android.activity.webSocket.MyWebSocketManager
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.modules.plyManager.LinePointAndTextEntity
import com.landelia.android.modules.plyManager.MeasureModels
import com.landelia.android.modules.plyManager.ModelSurfaceView
import com.landelia.android.modules.plyManager.MyPlyModel4
import com.landelia.android.modules.plyManager.ShapeDataEntity
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.utils.ToastManager
import com.netease.lava.nertc.sdk.NERtcEx
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig
import com.netease.lava.nertc.sdk.video.NERtcVideoView
import com.netease.yunxin.nertc.nertcvideocall.model.NERTCVideoCall
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Model.GetModelInfoReq
import wellalia.Model.GetModelInfoResp

/**
 * Holds a layout inflated by this class and the call and model state behind it; nothing is wired
 * until init() runs.
 */
class AudioAndVideoView1(val activity: Activity) {



    companion object {
        /**
         * Layout resource that is inflated once per instance into view.
         */
        val viewId = R.layout.activity_audio_and_video_main2
    }

    val layoutInflater = LayoutInflater.from(activity)
    /**
     * Inflated with a null root, so the caller must attach view to a parent itself.
     */
    val view = layoutInflater.inflate(viewId,null)
    val cameraBt = view.findViewById<LinearLayout>(R.id.cameraBt)
    val changeCameraImg = view.findViewById<ImageView>(R.id.changeCameraImg)
    val changeCameraText = view.findViewById<TextView>(R.id.changeCameraText)
    val videoBt = view.findViewById<LinearLayout>(R.id.videoBt)
    val changeVideoImg = view.findViewById<ImageView>(R.id.changeVideoImg)
    val changeVideoText = view.findViewById<TextView>(R.id.changeVideoText)
    val voiceBt = view.findViewById<LinearLayout>(R.id.voiceBt)
    val changeVoiceImg = view.findViewById<ImageView>(R.id.changeVoiceImg)
    val changeVoiceText = view.findViewById<TextView>(R.id.changeVoiceText)
    val closeCallBt = view.findViewById<LinearLayout>(R.id.closeCallBt)
    val authorizationBt = view.findViewById<RelativeLayout>(R.id.authorizationBt)
    val container_view = view.findViewById<RelativeLayout>(R.id.container_view)
    val videoViewLocalBig = view.findViewById<NERtcVideoView>(R.id.leftView1)
    val videoViewRemoteBig = view.findViewById<NERtcVideoView>(R.id.rightView2)
    /**
     * Local state flags that only track which icon and text colour each toggle button shows; all
     * start true, so the first tap switches to the highlighted icon.
     */
    private var enableLocalVideo = true
    private var enableLocalAudio = true
    private var isChangeCamera = true
    private var plyModel: MyPlyModel4? = null
    private var modelView: ModelSurfaceView? = null
    private var stream: InputStream? = null
    private var myWebSocketManager: MyWebSocketManager? = null
    /**
     * Id of the model most recently announced by the socket; onMessagePack passes it along with
     * every payload, so it stays empty until onLoadingModel has run.
     */
    private var receiverModelIdStr = ""
    /**
     * Must be assigned before init(), because initModelData reads employeeId from it to open the
     * socket.
     */
    var videoCallModel:VideoCallModel? = null
    private var attributeDialog: AttributeDialog? = null
    private var authorizationLoadingAnimation:AuthorizationLoadingAnimation? = null
    private var modelLoadingManager:ModelLoadingManager? = null
    /**
     * Marks for the model view, reused across messages: onShowData clears both lists and refills
     * them. linePointList holds distance and angle notes; facePointList holds region notes.
     */
    val linePointList = ArrayList<LinePointAndTextEntity>()
    val facePointList = ArrayList<LinePointAndTextEntity>()
    var consultReceptionDialog:ConsultReceptionDialog? = null
    var audioAndVideoCallback:AudioAndVideoCallback? = null
    /**
     * Call type 1 is the only value that creates consultReceptionDialog; with any other value,
     * every dialog call in this class does nothing.
     */
    var callType = 0

    /**
     * Order matters: initData must create the dialog before initClick registers its callback, and
     * initModelData creates the loader before the socket callbacks that use it.
     */
    fun init(callType:Int){
        this.callType = callType
        initView()
        initData()
        initClick()
        initModelData()
    }

    private fun initData(){
        // The null check keeps a second init() call from creating a second dialog.
        if (callType==1&&consultReceptionDialog==null){
            consultReceptionDialog = ConsultReceptionDialog(activity)
            consultReceptionDialog?.init()
        }
    }

    private fun initModelData(){
        modelLoadingManager = ModelLoadingManager(activity)
        modelLoadingManager?.setModelLoadingManagerCallback(object :ModelLoadingManager.ModelLoadingManagerCallback{
            // Called when the loader has a local model file; initModel is run on the calling
            // thread and posts its view work to the UI thread.
            override fun onLoadModelView(path: String, texturePath: String) {
                initModel(path, texturePath)
            }

            override fun onShapeData(data: ArrayList<Float>) {
                // Copies the boxed list into a primitive array for the surface view; an empty list
                // gives an empty array. If no model view exists yet, the data is dropped.
                val floatArray = FloatArray(data.size)
                val iterator = data.iterator()
                var i = 0
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    floatArray[i] = next
                    i++
                }
                modelView?.putVertexBuffer(floatArray)
            }

            override fun onShapeChangeData(data: ArrayList<ShapeDataEntity>) {
                modelView?.shapeChangeData(data)
            }

        })
        modelLoadingManager?.setShapeChangeCallback(object :ModelLoadingManager.ShapeChangeCallback{
            // Shape-change handshake data from the loader is sent out over this class's socket, so
            // the loader depends on initConnect having run.
            override fun onSendHandshakeData(jsonStr: String) {
                myWebSocketManager?.webSocket?.sendHandshakeData(jsonStr)
            }

        })
        modelLoadingManager?.init()
        attributeDialog = AttributeDialog(activity)
        attributeDialog?.init()
        // If videoCallModel is null, the safe call yields null and toString() turns it into the
        // literal text "null", which is passed as the id.
        initConnect(videoCallModel?.employeeId.toString())
    }

    /**
     * 初始化WebSocket
     */
    private fun initConnect(doctorId:String) {
        myWebSocketManager = MyWebSocketManager()
        myWebSocketManager?.myWebSocketManagerCallback = object :MyWebSocketManager.MyWebSocketManagerCallback{
            // Posted to the UI thread because it hides the authorization button and stops its
            // animation, and then records the id before starting the model query.
            override fun onLoadingModel(modelId:String) {
                activity.runOnUiThread {
                    authorizationLoadingAnimation?.stop()
                    authorizationBt.visibility = View.GONE
                    receiverModelIdStr = modelId
                    LogUtils.e("获取到的下载的模型id",receiverModelIdStr)
                    querymodels(receiverModelIdStr)
                }
            }
            // Expected layout is "region;display;eye", each part comma separated. Region index 1
            // is passed as fovy, and indices 4 and 5 as zNear and zFar. A missing part or
            // a non-numeric value throws, and the frame is dropped in the catch.
            override fun onModelMove(data:String) {
                //解析MoveData数据
                var fovy = 0f
                var zNear = 0f
                var zFar = 0f
                try {
                    val split=data.split(";")
                    val regionSplit= split[0].split(",")
                    fovy = regionSplit[1].toFloat()
                    zNear = regionSplit[4].toFloat()
                    zFar = regionSplit[5].toFloat()

                    LogUtils.e("move","fovy="+fovy+",zNear="+zNear+",zFar="+zFar)
                    val displaySplit= split[1].split(",")
                    val displayList = ArrayList<Float>()
                    for (i in displaySplit){
                        displayList.add(i.toFloat())
                    }
                    val eyeSplit= split[2].split(",")
                    val eyeList = ArrayList<Float>()
                    for (i in eyeSplit){
                        eyeList.add(i.toFloat())
                    }
                    val displayData = FloatArray(displayList.size)
                    for ((index,i) in displayList.withIndex()){
                        displayData[index] = i
                    }
                    val eyeData = FloatArray(eyeList.size)
                    for ((index,i) in eyeList.withIndex()){
                        eyeData[index] = i
                    }
                    modelView?.networkMark(displayData,eyeData,fovy,zNear,zFar)
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

            // Each message replaces every mark: both lists are cleared first. Marks are built only
            // when the version field is "0.0". A parse failure gives null, which draws the
            // now-empty lists and so removes the old marks. A non-"0.0" version leaves the view
            // untouched.
            override fun onShowData(data: String) {
                facePointList.clear()
                linePointList.clear()
                LogUtils.e("str",data)
                val measureModels = try {
                    HttpMethodManger.gson.fromJson(data,MeasureModels.Root::class.java)
                }catch (e: java.lang.Exception){
                    e.printStackTrace()
                    null
                }
                if (measureModels!=null){
                    if (measureModels.model3d_doc_version == "0.0") {
                        val modelNotes = measureModels.model3d_notes
                        if (modelNotes != null) {
                            val defaultModel3d = modelNotes.default_model3d
                            // default_model3d and its notes are asserted non-null here; this code
                            // is outside the parse try, so a missing field throws.
                            val defaultModel3dNotes = defaultModel3d!!.notes
                            val default_author_list = defaultModel3dNotes!!.default_author
                            for (item in default_author_list){
                                // Distance and angle notes are built the same way: note text or a
                                // placeholder when empty, type 0, and a flat list of x, y, z per
                                // vertex.
                                if (item.note_type == "distance"){//距离测量
                                    val per: LinePointAndTextEntity = LinePointAndTextEntity()
                                    per.note_type=item.note_type
                                    if (TextUtils.isEmpty(item.note_data)){
                                        per.text="暂无数据"
                                    }else{
                                        per.text=item.note_data
                                    }
                                    val vr : ArrayList<Float> = ArrayList()
                                    val default_author_vertex = item.vertex
                                    for (itemVertex in default_author_vertex){
                                        vr.add(itemVertex.x)
                                        vr.add(itemVertex.y)
                                        vr.add(itemVertex.z)
                                    }
                                    per.type = 0
                                    per.pointsArrayList = vr
                                    linePointList.add(per)
                                }
                                if (item.note_type == "angle"){//角度测量
                                    val per: LinePointAndTextEntity = LinePointAndTextEntity()
                                    per.note_type=item.note_type
                                    if (TextUtils.isEmpty(item.note_data)){
                                        per.text="暂无数据"
                                    }else{
                                        per.text=item.note_data
                                    }
                                    val vr : ArrayList<Float> = ArrayList()
                                    val default_author_vertex = item.vertex
                                    for (itemVertex in default_author_vertex){
                                        vr.add(itemVertex.x)
                                        vr.add(itemVertex.y)
                                        vr.add(itemVertex.z)
                                    }
                                    per.type = 0
                                    per.pointsArrayList = vr
                                    linePointList.add(per)
                                }
                                // Region notes carry no text or type; their vertices are flattened
                                // the same way and go to facePointList instead.
                                if (item.note_type == "ThreeFiveEyes"){//区域测量
                                    val per: LinePointAndTextEntity = LinePointAndTextEntity()
                                    val vr : ArrayList<Float> = ArrayList()
                                    val default_author_vertex = item.vertex
                                    for (itemVertex in default_author_vertex){
                                        vr.add(itemVertex.x)
                                        vr.add(itemVertex.y)
                                        vr.add(itemVertex.z)
                                    }

                                    //在第三个点前插入一个点：x、y取第三个点，z取第一个点
                                    val temp0 = vr[6]
                                    val temp1 = vr[7]
                                    val temp2 = vr[2]
                                    vr.add(6,temp0)
                                    vr.add(7,temp1)
                                    vr.add(8,temp2)


                                    per.pointsArrayList = vr
                                    facePointList.add(per)
                                }
                            }
                            // Both draw calls run once per message after all notes are processed,
                            // and only when model notes are present.
                            modelView?.drawLine(linePointList)
                            modelView?.drawFace(facePointList)
                        }
                    }
                }else{
                    modelView?.drawLine(linePointList)
                    modelView?.drawFace(facePointList)
                }
            }

            override fun onMessagePack(data: String) {
                // The payload arrives as Base64 text; the decoded bytes go to the loader tagged
                // with the id stored by onLoadingModel.
                val decode=Base64.decode(data, Base64.DEFAULT)
                modelLoadingManager?.handleMessagePackModel(decode,receiverModelIdStr)
            }
        }
        myWebSocketManager?.startThreadInit(doctorId)
    }

    /**
     * Opens a new model from filePath and replaces the previous one. The old stream is closed and
     * the old model cleared before the new file is opened, so only one model file stays open.
     */
    private fun initModel(filePath:String,texturePath:String){
            try{
                activity.runOnUiThread {
                    modelLoadingManager?.loadingDialogs?.setLoadingText("模型加载中")
                }
                stream?.close()
                plyModel?.clear()
                stream=FileInputStream(File(filePath))
                plyModel = MyPlyModel4()
                plyModel?.initFile(stream!!,texturePath)
                activity.runOnUiThread {
                    if(modelView!=null){
                        // The old surface view is removed before the new one is added, so the
                        // container holds one model view. Index 0 places it beneath the other
                        // children.
                        container_view.removeView(modelView)
                    }
                    modelView = ModelSurfaceView(activity, plyModel)
                    container_view.addView(modelView, 0)
                    modelLoadingManager?.loadingDialogs?.dismiss()
                    // Tells the socket the model is ready, and only after the view is attached and
                    // the loading dialog is closed.
                    myWebSocketManager?.loadModelSuccess()
                }
            }catch (e:Exception){
                e.printStackTrace()
                stream?.close()
                plyModel?.clear()
                activity.runOnUiThread {
                    ToastManager.imageToastError("模型加载失败")
                    modelLoadingManager?.userConfigDialog?.setData("提示","模型加载失败是否重试？")
                    modelLoadingManager?.userConfigDialog?.show()
                }
            }
        }

    /**
     * Sends the id as a serialized GetModelInfoReq in an octet-stream body. The request runs on
     * the IO scheduler, and results are delivered on the main thread, so the callbacks may touch
     * views.
     */
    fun querymodels(modelId:String) {
        val builder= GetModelInfoReq.newBuilder()
            .setModelId(modelId)
        val requestBody= RequestBody.create(MediaType.parse("application/octet-stream"),builder.build().toByteArray())
        val observer = object : ResultCallbackListener<GetModelInfoResp>(){
            override fun onError(throwable: Throwable) {
                HttpResultCallback.onError(throwable)
                ToastManager.imageToastError("根据模型id查询模型失败")
            }

            override fun onNext(resultBean: GetModelInfoResp) {
                val errCode=resultBean.base.errCode
                val errMsg=resultBean.base.errMsg
                // HttpResultCallback.onNext decides whether the base error code counts as success;
                // when it returns false, nothing more happens here.
                if(!HttpResultCallback.onNext(errCode,errMsg)) return
                if(TextUtils.isEmpty(resultBean.data.modelId)){
                    ToastManager.imageToastWarn("没有模型")
                    return
                }
                // A non-empty model id hands modelPath1 to the loader, which later calls
                // onLoadModelView with a local file.
                modelLoadingManager?.checkModelPathIsHaveLocation(resultBean.data.modelPath1,false)
            }

            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {

            }
        }
        val observable= HttpMethodManger.getInstances().getApiService().getmodelinfo(requestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable,observer)
    }

    /**
     * Closes the model socket and the open model file. The call screen calls it when it is
     * destroyed.
     */
    fun closeConnect() {
        myWebSocketManager?.closeConnect()
        stream?.close()
    }

    fun timeOut(){
        (consultReceptionDialog)?.setShowCallAgainView()
    }

    /**
     * Shows the reception dialog with the current call model, then selects the front camera in the
     * config before binding the local view and starting the preview.
     */
    fun showLocalView(videoCall: NERTCVideoCall){
        consultReceptionDialog?.show(videoCallModel)
        //设置本地预览画布
        val videoConfig=NERtcVideoConfig()
        videoConfig.frontCamera=true
        NERtcEx.getInstance().setLocalVideoConfig(videoConfig)
        videoViewLocalBig.visibility=View.VISIBLE
        videoCall.setupLocalView(videoViewLocalBig)
        NERtcEx.getInstance().startVideoPreview()
    }

    fun showRemoteUser(videoCall: NERTCVideoCall,userId:String){
        videoViewRemoteBig.visibility=View.VISIBLE
        // Closes the reception dialog once a remote user's video is bound, so the dialog covers
        // only the waiting period.
        consultReceptionDialog?.dismiss()
        videoCall.setupRemoteView(videoViewRemoteBig, userId)
    }

    private fun initClick(){
        // Registered only when initData created the dialog; otherwise the safe call skips it.
        consultReceptionDialog?.setConsultReceptionDialogCallback(object :ConsultReceptionDialog.ConsultReceptionDialogCallback{
            override fun onEndCall() {
                audioAndVideoCallback?.doCancel()
            }

            override fun onReStartCall() {
                // Finishes the current screen and then starts a new call, passing the same
                // activity to CallManager2.
                activity.finish()
                CallManager2.callAgain(activity)
            }

            override fun onStartCall() {
                audioAndVideoCallback?.onStartCall()
            }

        })
        cameraBt.setOnClickListener(object :NoMultipleClickListener(){
            override fun onNoMultipleClick(view: View?) {
                // Each toggle only swaps its own icon and text colour; the real camera, audio or
                // video change is left to audioAndVideoCallback, which is called after the swap.
                if (isChangeCamera){
                    changeCameraText.setTextColor(ContextCompat.getColor(activity,R.color.mainColor4))
                    changeCameraImg.setImageResource(R.mipmap.camera_icon2)
                    isChangeCamera=false
                }else{
                    changeCameraText.setTextColor(ContextCompat.getColor(activity,R.color.white))
                    changeCameraImg.setImageResource(R.mipmap.camera_icon1)
                    isChangeCamera=true
                }
                audioAndVideoCallback?.onChangeCameraClick()
            }
        })
        voiceBt.setOnClickListener(object :NoMultipleClickListener(){
            override fun onNoMultipleClick(view: View?) {
                if (enableLocalAudio){
                    changeVoiceText.setTextColor(ContextCompat.getColor(activity,R.color.mainColor4))
                    changeVoiceImg.setImageResource(R.mipmap.voice_icon2)
                    enableLocalAudio=false
                }else{
                    changeVoiceText.setTextColor(ContextCompat.getColor(activity,R.color.white))
                    changeVoiceImg.setImageResource(R.mipmap.voice_icon1)
                    enableLocalAudio=true
                }
                audioAndVideoCallback?.onChangeVoiceClick()
            }
        })
        videoBt.setOnClickListener(object :NoMultipleClickListener(){
            override fun onNoMultipleClick(view: View?) {
                if (enableLocalVideo){
                    changeVideoText.setTextColor(ContextCompat.getColor(activity,R.color.mainColor4))
                    changeVideoImg.setImageResource(R.mipmap.video_icon2s)
                    enableLocalVideo=false
                }else{
                    changeVideoText.setTextColor(ContextCompat.getColor(activity,R.color.white))
                    changeVideoImg.setImageResource(R.mipmap.video_icon1)
                    enableLocalVideo=true
                }
                audioAndVideoCallback?.onChangeVideoClick()
            }
        })
        // Unlike the toggles, this uses a plain click listener, so repeated taps each call onEnd.
        closeCallBt.setOnClickListener {
            audioAndVideoCallback?.onEnd()
        }
    }

    private fun initView(){
    }

}
