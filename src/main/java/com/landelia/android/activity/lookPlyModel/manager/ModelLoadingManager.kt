/*
 * Fetches a 3D model package, prepares it on disk and passes the first .ply file (and, in zip
 * mode, the first .jpg) to a viewer callback. It also decodes MessagePack messages that carry
 * XZ-compressed shape data. The load path runs checkModelPathIsHaveLocation, then either downFile
 * (whose success calls MixMake) or a worker thread running fileMake, then unzip, then
 * onLoadModelView. The message path runs handleMessagePackModel, which answers handshakes through
 * createHandshakeData and ShapeChangeCallback and sends shape payloads to decShapeDatas or
 * readChangeShapeDatas. init must run first to build the two dialogs; path and isNeedMixMake are
 * shared state that later retries and downloads read.
 */
package com.landelia.android.activity.lookPlyModel.manager

import android.app.Activity
import android.text.TextUtils
import android.util.Base64
import com.landelia.android.activity.lookPlyModel.dialog.LoadingDialog
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.baseHttp.model.UserTokenModel
import com.landelia.android.dialog.HintDialog
import com.landelia.android.modules.plyManager.DynamicBufferManager
import com.landelia.android.modules.plyManager.MessagePackModel
import com.landelia.android.modules.plyManager.ProtocolByteTools
import com.landelia.android.modules.plyManager.ShapeDataEntity
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.FileDownloadManager
import com.landelia.android.utils.FileSearchManager
import com.landelia.android.utils.FileStructure
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.MixManager
import com.landelia.android.utils.StrBinaryTurn
import com.landelia.android.utils.ToastManager
import com.landelia.android.utils.ZipUtils
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.text.Charsets
import org.msgpack.core.MessagePack
import org.msgpack.value.ImmutableArrayValue
import org.msgpack.value.ImmutableValue
import org.msgpack.value.impl.ImmutableArrayValueImpl
import org.msgpack.value.impl.ImmutableBinaryValueImpl
import org.msgpack.value.impl.ImmutableMapValueImpl
import org.msgpack.value.impl.ImmutableStringValueImpl
import org.tukaani.xz.XZInputStream

/**
 * Uses the given Activity to build the dialogs and to post every UI change through runOnUiThread,
 * because most of the work here can run off the main thread.
 */
class ModelLoadingManager(val activity: Activity) {

    //加载得对话框
    var loadingDialogs: LoadingDialog?=null

    //有异常提示的对话框
    var userConfigDialog:HintDialog?=null

    //请求的用户信息，为了获取token
    var user: UserTokenModel? = UserTokenManager.getAccountMessage()

    //请求文件的路径
    var path = ""

    //是否需要解析
    var isNeedMixMake = true

    //回调加载完毕的数据
    @JvmField var modelLoadingManagerCallback: ModelLoadingManagerCallback?=null
    fun setModelLoadingManagerCallback(modelLoadingManagerCallback: ModelLoadingManagerCallback?) { this.modelLoadingManagerCallback = modelLoadingManagerCallback }

    //回调形变的数据
    @JvmField var shapeChangeCallback: ShapeChangeCallback?=null
    fun setShapeChangeCallback(shapeChangeCallback: ShapeChangeCallback?) { this.shapeChangeCallback = shapeChangeCallback }

    //初始化对话框
    fun init() {
        // Must run before the load methods. Until it does, both dialogs stay null, so no progress
        // or retry prompt can appear.
        loadingDialogs= LoadingDialog(activity)
        loadingDialogs?.init()
        userConfigDialog= HintDialog(activity)
        // Retry: hides the loading dialog and then always downloads again through tautology. Local
        // files are not checked a second time.
        userConfigDialog?.setHintDialogCallback(object : HintDialog.HintDialogCallback {
            override fun onRightClickCallback() {
                loadingDialogs?.dismiss()
                if (TextUtils.isEmpty(path)) {
                    ToastManager.imageToastError("模型下载地址为空")
                    return
                }
                tautology(path)
            }

            override fun onLeftClickCallback() {
                loadingDialogs?.dismiss()
            }
        })

        userConfigDialog?.init()
        userConfigDialog?.rightBt?.text="重试"
    }

    /**
     * 检查下载地址是否为空，本地是否有下载好得文件
     * @param paths：模型下载地址
     * @param isNeedMixMake：true：需要解析pdat文件，false：直接使用zip文件
     */
    fun checkModelPathIsHaveLocation(paths: String, isNeedMixMake: Boolean) {
        // Stored before the empty check, so the mode changes even when this call returns early.
        this.isNeedMixMake = isNeedMixMake
        if (TextUtils.isEmpty(paths)) {
            ToastManager.imageToastError("模型下载地址为空")
            return
        }
        // Updated only after the empty check, so a rejected call leaves the previous address for
        // retries.
        path = paths
        LogUtils.e("netPath", paths)
        // Downloads, renames and extraction all work under modelPath, so the method stops if that
        // directory is not available.
        if (!FileStructure.getInstance().isCreateModelDirPath) {
            ToastManager.imageToastError("创建文件夹失败")
            return
        }
        // The local name is the last '/' segment of the full URL. For path "models/m1" it is "m1".
        // Later steps add .zip or .pdat to it, or use it bare as the extraction directory.
        val allPath: String = HttpMethodManger.getFileUrl() + "/" + path
        val temp = allPath.split("/").toTypedArray()
        val fileName = temp[temp.size - 1]
        //本地是否有模型文件，加载的话只对比pdat然后初始化，下载的话只对比zip，然后解析
        if (!isNeedMixMake) {
            if (!FileStructure.getInstance().isHaveModelFile("$fileName.zip")) {
                LogUtils.e("模型下载地址", allPath)
                downFile(allPath, fileName)
                return
            }
        } else {
            if (!FileStructure.getInstance().isHaveModelFile("$fileName.pdat")) {
                LogUtils.e("模型下载地址", allPath)
                downFile(allPath, fileName)
                return
            }
        }
        // A local copy exists. fileMake does file I/O and extraction, so it runs on a new thread.
        // onLoadModelView is then called from that worker thread.
        loadingDialogs?.setLoadingText("加载中...")
        loadingDialogs?.show()

        Thread {
            fileMake(fileName)
        }.start()
    }

    /**
     * 从新下载原文件
     * @param tautologyPath：路径
     */
    private fun tautology(tautologyPath: String) {
        // Builds the URL the same way as checkModelPathIsHaveLocation and always downloads, using
        // the current isNeedMixMake.
        val allPath: String = HttpMethodManger.getFileUrl() + "/" + tautologyPath
        val temp = allPath.split("/").toTypedArray()
        val fileName = temp[temp.size - 1]
        downFile(allPath, fileName)
    }

    /**
     * 文件处理
     *
     * @param fileName：模型名字
     */
    private fun fileMake(fileName: String) {
        // When no zip is present, MixMake produces it, unzips it and reports the result itself.
        if (!FileStructure.getInstance().isHaveModelFile("$fileName.zip")) {
            // This is reached only in parse mode. In zip mode checkModelPathIsHaveLocation calls
            // fileMake only when m1.zip already exists.
            MixMake(fileName)
            return
        }
        //是否有去掉后缀的解压目录，没有则尝试解压
        if (!FileStructure.getInstance().isHaveModelFile(fileName) && !ZipUtils.UnZipFolder(
                FileStructure.getInstance().modelPath + fileName + ".zip",
                FileStructure.getInstance().modelPath + fileName
            )
        ) {
            // Reached only when the directory was missing and extraction failed. An existing
            // directory short-circuits the && check, so the zip is not extracted again.
            activity.runOnUiThread {
                loadingDialogs?.dismiss()
                ToastManager.imageToastError("解压失败")
                userConfigDialog?.setData("提示", "解压文件失败是否重试？")
                userConfigDialog?.show()
            }
            return
        } else if (!FileStructure.getInstance().isHaveModelFile(fileName)) {
            activity.runOnUiThread {
                loadingDialogs?.dismiss()
                ToastManager.imageToastError("没有找到解压后的目录")
                userConfigDialog?.setData("提示", "没有找到解压后的目录是否重试？")
                userConfigDialog?.show()
            }
            return
        }
        // Searches the extraction directory for .ply files. The viewer needs at least one.
        val ply_datas = FileSearchManager.GetFiles(
            FileStructure.getInstance().modelPath + fileName,
            "ply"
        )
        if (ply_datas.size < 1) {
            activity.runOnUiThread {
                loadingDialogs?.dismiss()
                ToastManager.imageToastError("没有找到ply文件")
                userConfigDialog?.setData("提示", "没有找到ply文件是否重试？")
                userConfigDialog?.show()
            }
            return
        }
        // A texture is looked up only in zip mode. Parse mode always passes "".
        val temp1 = if (!isNeedMixMake) FileSearchManager.GetFiles(
            FileStructure.getInstance().modelPath + fileName,
            "jpg"
        ) else null

        val fileaPath = if (temp1 != null && temp1.size > 0) temp1[0] else ""
        // Takes the first .ply and first .jpg in the order GetFiles returns them. This success
        // path does not dismiss loadingDialogs.
        modelLoadingManagerCallback?.onLoadModelView(ply_datas[0], fileaPath)
    }


    /**
     * 解压文件
     *
     * @param fileName:模型名字
     */
    private fun MixMake(fileName: String) {
        // Parse mode asks MixManager to build m1.zip from the local data and stops with a retry
        // prompt if that fails. Zip mode only renames the downloaded file.
        if (isNeedMixMake) {
            activity.runOnUiThread { loadingDialogs?.setLoadingText("正在解析模型") }
            //尝试解析pdat
            if (!MixManager.init(FileStructure.getInstance().modelPath, fileName)) {
                //解析失败
                activity.runOnUiThread {
                    loadingDialogs?.dismiss()
                    ToastManager.imageToastError("解析失败")
                    userConfigDialog?.setData("提示", "解析失败是否重试？")
                    userConfigDialog?.show()
                }
                return
            }
        } else {
            // In zip mode the download is stored without a suffix (modelPath + "m1"). Renaming it
            // to m1.zip lets the shared unzip step below find it.
            val oldFilePath = FileStructure.getInstance().modelPath + fileName
            val newFilePath = oldFilePath + ".zip"
            CommonUtils.renameFile(oldFilePath, newFilePath)
        }
        activity.runOnUiThread { loadingDialogs?.setLoadingText("开始解压文件") }

        //尝试解压zip
        val isUnZipFolder = ZipUtils.UnZipFolder(
            FileStructure.getInstance().modelPath + fileName + ".zip",
            FileStructure.getInstance().modelPath + fileName
        )
        //是否有去掉后缀的解压目录
        if (!FileStructure.getInstance().isHaveModelFile(fileName)) {
            // The directory check comes before the unzip result. A failed extraction that left no
            // directory is reported as "directory not found". One that left a directory is
            // reported as an extraction failure.
            activity.runOnUiThread {
                loadingDialogs?.dismiss()
                ToastManager.imageToastError("没有找到解压后的目录")
                userConfigDialog?.setData("提示", "没有找到解压后的目录是否重试？")
                userConfigDialog?.show()
            }
            return
        } else if (!isUnZipFolder) {
            activity.runOnUiThread {
                loadingDialogs?.dismiss()
                ToastManager.imageToastError("解压失败")
                userConfigDialog?.setData("提示", "解压文件失败是否重试？")
                userConfigDialog?.show()
            }
            return
        }
        // From here on, the steps match the end of fileMake: first .ply, an optional .jpg, then
        // the viewer callback.
        val ply_datas = FileSearchManager.GetFiles(
            FileStructure.getInstance().modelPath + fileName,
            "ply"
        )
        if (ply_datas.size < 1) {
            activity.runOnUiThread {
                loadingDialogs?.dismiss()
                ToastManager.imageToastError("没有找到ply文件")
                userConfigDialog?.setData("提示", "没有找到ply文件是否重试？")
                userConfigDialog?.show()
            }
            return
        }
        val temp1 = if (!isNeedMixMake) FileSearchManager.GetFiles(
            FileStructure.getInstance().modelPath + fileName,
            "jpg"
        ) else null

        val fileaPath = if (temp1 != null && temp1.size > 0) temp1[0] else ""
        modelLoadingManagerCallback?.onLoadModelView(ply_datas[0], fileaPath)
    }

    /**
     * xz格式数据解压
     * @param datas：数据
     * @param saveFileName：保存文件名字
     */
    private fun decShapeDatas(
        datas: ByteArray,
        saveFileName: String,
        isSaveToLocation: Boolean
    ) {
        // Only the dialog is posted to the UI thread. Decompression, parsing and the callback run
        // on the calling thread.
        activity.runOnUiThread {
            loadingDialogs?.setLoadingText("加载预处理数据中")
            loadingDialogs?.show()
        }
        // Elapsed time is logged in seconds. For example, 1500 ms is logged as "1.5".
        val start = System.currentTimeMillis()
        val bytes = ByteArray(1024 * 10)
        val input = ByteArrayInputStream(datas)
        // The buffer is created with twelve times the compressed length. A 1000-byte payload gives
        // 12000.
        val buffer = DynamicBufferManager(datas.size * 12)
        var ins: XZInputStream? = null
        try {
            ins = XZInputStream(input)
            var size = 0
            // Reads up to 10240 bytes per pass and appends each chunk. A read result of zero or
            // less ends the loop.
            while ((ins.read(bytes).also { size = it }) > 0) {
                buffer.WriteBuffer(bytes, 0, size)
            }
        } catch (e: Exception) {
            // If decoding fails partway, bytes already decoded stay in the buffer and are still
            // parsed below.
            e.printStackTrace()
            activity.runOnUiThread {
                ToastManager.imageToastError("xz解压预处理失败")
                loadingDialogs?.dismiss()
            }
        }
        ins?.close()
        input.close()
        val end = System.currentTimeMillis()
        LogUtils.e("时间", ((end - start).toFloat() / 1000f).toString() + "")
        // If nothing was decoded, the method returns without any callback.
        if (buffer.DataCount < 1) return
        // copyOf makes a separate array, so buffer.Clear() below cannot affect the background
        // write.
        val saveData = if (isSaveToLocation) buffer.Buffer.copyOf(buffer.DataCount) else null
        if (saveData != null)
            // The file is written under "_temp" and only then renamed to "_pretreatment".
            // isHavePretreatmentData therefore never sees a half-written file as ready.
            Thread {
                val filePath = FileStructure.getInstance()
                    .modelPath
                var saveFile = File(filePath, saveFileName + "_temp")
                val outputStream = FileOutputStream(saveFile)
                outputStream.write(saveData, 0, saveData.size)
                outputStream.flush()
                outputStream.close()
                CommonUtils.renameFile(
                    filePath + saveFileName + "_temp",
                    filePath + saveFileName + "_pretreatment"
                )

            }.start()

        // Every 4 bytes become one float through StrBinaryTurn.getFloat. For example, 12 decoded
        // bytes give 3 floats.
        val showdatas = ArrayList<Float>()
        val temp = ByteArray(4)
        var i = 0
        while (i < buffer.DataCount - 1) {
            temp[0] = buffer.Buffer[i++]
            temp[1] = buffer.Buffer[i++]
            temp[2] = buffer.Buffer[i++]
            temp[3] = buffer.Buffer[i++]
            showdatas.add(StrBinaryTurn.getFloat(temp))
        }
        //清除数据
        buffer.Clear()
        LogUtils.e("开始绘制预处理数据", showdatas.size.toString())
        activity.runOnUiThread { loadingDialogs?.dismiss() }
        // The flat float list goes to onShapeData on the calling thread, after the dialog
        // dismissal has been posted.
        modelLoadingManagerCallback?.onShapeData(showdatas)
    }

    /**
     * 读取发送过来的形变数据
     *
     * @param data
     */
    fun readChangeShapeDatas(data: ByteArray) {
        // handleMessagePackModel calls this for items with f == 1. Unlike decShapeDatas, it saves
        // nothing locally and logs no timing.
        activity.runOnUiThread {
            loadingDialogs?.setLoadingText("加载形变数据中")
            loadingDialogs?.show()
        }

        val bytes = ByteArray(1024 * 10)
        val input = ByteArrayInputStream(data)
        val buffer = DynamicBufferManager(data.size * 12)
        var ins: XZInputStream? = null
        try {
            ins = XZInputStream(input)
            var size = 0
            while ((ins.read(bytes).also { size = it }) > 0) {
                buffer.WriteBuffer(bytes, 0, size)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            activity.runOnUiThread {
                ToastManager.imageToastError("xz解压形变失败")
                loadingDialogs?.dismiss()
            }
        }
        ins?.close()
        input.close()

        // An empty decode result ends the method without a callback.
        if (buffer.DataCount < 1) return
        val listData = ArrayList<ShapeDataEntity>()
        val temp1 = ArrayList<Int>()
        val temp2 = ArrayList<Float>()
        val temp = ByteArray(4)
        var j = 0
        var i = 0
        // Each record is 16 bytes: an int index (read with byteArrayToIntLow), then three floats.
        // j counts 1 to 4 and resets after the fourth value.
        while (i < buffer.DataCount - 1) {
            temp[0] = buffer.Buffer[i++]
            temp[1] = buffer.Buffer[i++]
            temp[2] = buffer.Buffer[i++]
            temp[3] = buffer.Buffer[i++]
            j++
            when (j) {
                1 -> {
                    temp1.add(ProtocolByteTools.byteArrayToIntLow(temp))
                }
                2, 3 -> {
                    temp2.add(StrBinaryTurn.getFloat(temp))
                }
                4 -> {
                    temp2.add(StrBinaryTurn.getFloat(temp))
                    j = 0
                }
            }
        }
        //回收数据
        buffer.Clear()
        //中间处理
        i = 0
        // Index k takes floats 3k to 3k+2. With 32 bytes, entity 0 gets temp2[0..2] and entity 1
        // gets temp2[3..5].
        for (index in temp1) {
            val e = ShapeDataEntity()
            e.index = index
            e.x = temp2[i]
            e.y = temp2[i + 1]
            e.z = temp2[i + 2]
            i += 3
            listData.add(e)
        }
        temp1.clear()
        temp2.clear()
        activity.runOnUiThread { loadingDialogs?.dismiss() }
        // Delivered on the calling thread after the dismissal has been posted.
        modelLoadingManagerCallback?.onShapeChangeData(listData)

        LogUtils.e("开始绘制形变数据", listData.size.toString())
    }


    /**
     * 判断是否有预处理过的数据
     *
     * @return
     */
    fun isHavePretreatmentData(modelId: String): Boolean {
        // handleMessagePackModel passes md5(modelId) here, so the file checked is
        // "<hash>_pretreatment" in modelPath.
        return FileStructure.getInstance()
            .isHaveFile(
                FileStructure.getInstance()
                    .modelPath,
                modelId + "_pretreatment"
            )
    }

    /**
     * 加载预处理数据文件
     *
     * @param modelId
     */
    fun loadPretreatmentData(modelId: String) {
        // Reads the whole saved file in 4 KB chunks on the calling thread. FileInputStream throws
        // if the file is missing, so callers check isHavePretreatmentData first, as
        // handleMessagePackModel does.
        activity.runOnUiThread {
            loadingDialogs?.setLoadingText("加载预处理数据中")
            loadingDialogs?.show()
        }
        val bytes = ByteArray(1024 * 4)
        val saveFile = File(
            FileStructure.getInstance()
            .modelPath+modelId + "_pretreatment"
        )
        val ins: InputStream = FileInputStream(saveFile)
        val buffer = DynamicBufferManager(saveFile.length().toInt())
        var size = 0
        while (ins.read(bytes).also { size = it } > 0) {
            buffer.WriteBuffer(bytes, 0, size)
        }

        ins.close()
        LogUtils.e("本地有形变预处理数据直接从本地加载", "true")

        //中间处理
        val showdatas = java.util.ArrayList<Float>()
        val temp = ByteArray(4)
        var i = 0
        // Parsed the same way as in decShapeDatas: each 4 bytes become one float.
        while (i < buffer.DataCount - 1) {
            temp[0] = buffer.Buffer[i++]
            temp[1] = buffer.Buffer[i++]
            temp[2] = buffer.Buffer[i++]
            temp[3] = buffer.Buffer[i++]
            showdatas.add(StrBinaryTurn.getFloat(temp))
        }
        //清除数据
        buffer.Clear()

        LogUtils.e("开始绘制预处理数据", showdatas.size.toString())
        activity.runOnUiThread { loadingDialogs?.dismiss() }
        // Gives the viewer the same float layout that decShapeDatas produces from the network.
        modelLoadingManagerCallback?.onShapeData(showdatas)
    }

    /**
     * 回复服务器得握手，是否要本地解析的形变数据
     * 返回是否有本地形变数据
     *
     * @param mhValue:消息名称
     * @param verValue：版本信息
     *
     * @param s_idValue：群组信息
     * @param d_idValue：播控id
     * @param c_infoValue：0：默认 1：有本地形变数据
     *
     */
    fun createHandshakeData(
        mhValue: String,
        verValue: Int,
        s_idValue: Int,
        d_idValue: Int,
        c_infoValue: Boolean
    ) {


        // Builds a five-entry map: mh, ver, s_id, mt and ct. The fifth value, ct, is itself a
        // two-entry map.
        val packer = MessagePack.newDefaultBufferPacker()
        packer.packMapHeader(5)

        packer.packString("mh")
        packer.packString(mhValue)

        packer.packString("ver")
        packer.packInt(verValue)

        packer.packString("s_id")
        packer.packInt(s_idValue)

        packer.packString("mt")
        // mt is fixed at 1 for this reply. Incoming handshakes use 0 and data messages use 2.
        packer.packInt(1)

        packer.packString("ct")

        packer.packMapHeader(2)

        packer.packString("d_id")
        packer.packInt(d_idValue)

        packer.packString("c_info")
        // The Boolean is sent as an int: 1 when local data exists, otherwise 0.
        if (c_infoValue)
            packer.packInt(1)
        else
            packer.packInt(0)

        packer.close()

        // Base64.DEFAULT wraps lines at 76 characters and adds a trailing newline, and the string
        // is sent exactly in that form.
        val sendStr = Base64.encodeToString(packer.toByteArray(), Base64.DEFAULT)
        LogUtils.e("str", sendStr)
        shapeChangeCallback?.onSendHandshakeData(sendStr)
    }

    /**
     * 统一解析服务器发送过来得数据
     *
     * @param data
     * @param modelId
     */
    fun handleMessagePackModel(data: ByteArray, modelId: String) {
        try {
            // Hashing the model id gives a stable file name, so the same model reuses its saved
            // preprocessed data.
            val saveFileName =CommonUtils.md5(modelId)
            val model =MessagePackModel()

            val unpacker = MessagePack.newDefaultUnpacker(data)

            // The top level must be a map. Any other type makes unpackMapHeader throw, which the
            // catch below handles.
            val mapSize = unpacker.unpackMapHeader()

            val map: MutableMap<String, ImmutableValue> =
                HashMap(mapSize)
            if (mapSize > 0) {
                var i=0
                while (true){
                    // The count is checked after each pair, so exactly mapSize pairs are read.
                    // With duplicate keys, the last value wins.
                    i++
                    val key = unpacker.unpackString()
                    val `val` = unpacker.unpackValue()
                    LogUtils.e(key, `val`.toString())
                    map[key] = `val`
                    if(i>=mapSize)break
                }
            }
            unpacker.close()
            //检测到是握手包，需要回复
            model.mh= map["mh"].toString()
            // A missing key turns into the text "null". toInt then throws and the catch below
            // handles it. A missing mh does not throw and becomes "null".
            model.ver= map["ver"].toString().toInt()
            model.s_id= map["s_id"].toString().toInt()
            model.mt= map["mt"].toString().toInt()
            if (model.mt == 2) {
                // Only an array ct is handled. Any other ct type skips the message without notice.
                if (map["ct"] is ImmutableArrayValueImpl) {
                   val  arrayct = map["ct"] as ImmutableArrayValue
                    val tempArraySize = arrayct.list().size
                    LogUtils.e("tempArraySize=", tempArraySize.toString())
                    model.cts=ArrayList()
                    if (tempArraySize > 0) {
                        var i=0
                        while (true){
                           // Each element must be a map with f, id0, id1 and d (binary). A bad
                           // element throws before any payload is processed, so the whole batch is
                           // dropped.
                           val  mapvalue =
                                (arrayct[i++] as ImmutableMapValueImpl).map()
                            val tpModel = MessagePackModel.DeformDataMessagePackModel()
                            tpModel.f = mapvalue[ImmutableStringValueImpl("f")]
                                .toString().toInt()
                            tpModel.id0 = mapvalue[ImmutableStringValueImpl("id0")]
                                .toString().toInt()
                            tpModel.id1 = mapvalue[ImmutableStringValueImpl("id1")]
                                .toString().toInt()
                            tpModel.d = (mapvalue[ImmutableStringValueImpl("d")] as ImmutableBinaryValueImpl).asByteArray()
                            model.cts.add(tpModel)
                            if(i>=tempArraySize)break
                        }
                    }
                    // Items are handled in order: f == 0 is preprocessed data that is also saved,
                    // f == 1 is live deformation, and other f values are ignored.
                    if (model.cts != null && model.cts.size > 0) {
                        for (i in model.cts.indices) {
                            val it= model.cts[i]
                            if (it.f==0) {
                                LogUtils.e(
                                    "预处理数据的大小",
                                    "datasize =" + it.d.size
                                )
                                // Saving under the hashed name makes later handshakes for this
                                // model report c_info 1.
                                decShapeDatas(
                                    it.d,
                                    saveFileName,
                                    true
                                )
                            }
                            if (it.f == 1) {
                                LogUtils.e(
                                    "形变数据的大小",
                                    "datasize =" + it.d.size
                                )
                                LogUtils.e(
                                    "f,id0,id1",
                                    it.f.toString() +
                                            "," +
                                            it.id0 + "," + it.id1
                                )
                                readChangeShapeDatas(
                                    it.d
                                )
                            }
                        }
                    }
                }
            } else if (model.mt == 0) {
                // Handshake. The sender's d_id is only logged; the reply always uses 0.
                if (map["ct"] is ImmutableMapValueImpl) {
                    val hands =
                        map["ct"] as ImmutableMapValueImpl
                    LogUtils.e(
                        "主动握手",
                        "主动握手" + hands.map()[ImmutableStringValueImpl("d_id")]
                            .toString().toInt()
                    )
                    val isHavePretreatment: Boolean = isHavePretreatmentData(
                        saveFileName
                    )
                    createHandshakeData(
                        model.mh,
                        model.ver,
                        model.s_id,
                        0,
                        isHavePretreatment
                    )
                    //本地有预处理数据
                    if (isHavePretreatment) {
                        // Local data loads only after the reply has been handed to
                        // ShapeChangeCallback.
                        loadPretreatmentData(saveFileName)
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure, including the casts and parsing above, ends the message with a toast.
            // The loading dialog is dismissed as well.
            e.printStackTrace()
            activity.runOnUiThread {
                loadingDialogs?.dismiss()
                ToastManager.imageToastError("数据解析失败")
            }
        }
    }


    /**
     * 下载文件
     */
    private fun downFile(downPath: String, fileName: String) {
        // Shows the dialog directly and passes the mode, the token, the URL, the bare file name
        // and modelPath to the downloader.
        loadingDialogs?.setLoadingText("下载中")
        loadingDialogs?.show()
        FileDownloadManager.start(
            isNeedMixMake, user?.token.toString(),
            downPath,
            fileName,
            FileStructure.getInstance().modelPath,
            object : FileDownloadManager.FileDownloadManagerCallback {
                override fun onDownloadSuccess() {
                    // A successful download continues in MixMake. In zip mode MixMake first
                    // renames the file to .zip.
                    MixMake(fileName)
                }

                override fun onDownloading(progress: Int) {
                    activity.runOnUiThread {
                        try {
                            // Shows the progress value as given. For example, 42 becomes
                            // "下载中(42%)".
                            loadingDialogs?.setLoadingText("下载中(" + progress + "%)")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // A download failure leads to the same retry prompt, whose button calls tautology
                // with the stored path.
                override fun onDownError() {
                    activity.runOnUiThread {
                        try {
                            loadingDialogs?.dismiss()
                            ToastManager.imageToastError("下载失败")
                            userConfigDialog?.setData("提示", "下载失败是否重试？")
                            userConfigDialog?.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })
    }


    /**
     * 读取文件得messagepack口得数据模拟服务器给定的数据
     */
    fun changeMessagePackModel(){

        // Loads a local file that mimics a server message. It must hold at least three '#'
        // separators. With limit 4, "a#b#c#d#e" splits into a, b, c and "d#e", and that last field
        // is Base64-decoded.
        val bytes = ByteArray(1024 * 4)
        val saveFile = File(
                 FileStructure.getInstance()
            .modelPath + "messagepack_y_s")
        val ins: InputStream = FileInputStream(saveFile)
        val buffer = DynamicBufferManager(saveFile.length().toInt())

        var size = 0
        while (ins.read(bytes).also { size = it } > 0) {
            buffer.WriteBuffer(bytes, 0, size)
        }
        ins.close()

        val temp = ByteArray(buffer.DataCount)
        System.arraycopy(buffer.Buffer, 0, temp, 0, buffer.DataCount)
        val str= String(temp,Charsets.UTF_8)
        LogUtils.e("开始测试","1")
        val temp1=str.split("#", limit = 4)
        val showbuff=Base64.decode(temp1[3],Base64.DEFAULT)
        // Runs on a new thread because handleMessagePackModel decompresses data and writes files.
        // The fixed id means results are saved under md5("sss").
        Thread {
            handleMessagePackModel(
                showbuff,
                "sss"
            )
        }.start()

    }

    /**
     * 测试
     */
    fun test() {
         // Passes two fixed Base64 messages through test2 for logging only. No state changes.
         test2( "haRzX2lkAKJjdIKmY19pbmZvAKRkX2lkAKJtaKJkcqN2ZXIAom10AQ==")
        LogUtils.e("下面是我的", "ddd")
        test2("haJtaKN4eHijdmVyZKRzX2lkZKJtdAGiY3SCpGRfaWRkpmNfaW5mbwE=")
    }

    /**
     * 另外一个测试
     * @param text:字符串；
     */
    fun test2(text: String) {
        // Uses the same key/value loop as handleMessagePackModel, but only logs each pair. Nothing
        // is stored or returned.
        val unpacker =
            MessagePack.newDefaultUnpacker(Base64.decode(text, Base64.DEFAULT))
        val mapSize = unpacker.unpackMapHeader()
        if (mapSize > 0) {
            var i = 0
            while (true){
                i++
                val key = unpacker.unpackString()
                val `val` = unpacker.unpackValue()
                LogUtils.e(key, `val`.toString())
                if (i >= mapSize) break
            }
        }
    }




    //用于回调内部加载viewer和返回显示数据
    interface ModelLoadingManagerCallback {

        /**
         * path is the first .ply found. texturePath is the first .jpg in zip mode, otherwise "".
         */
        fun onLoadModelView(path:String,texturePath:String)

        /**
         * Flat float list: 4 bytes per value, from the network or from the saved preprocessed
         * file.
         */
        fun onShapeData(data:ArrayList<Float>)

        /**
         * One entry per 16-byte record: an index plus x, y and z.
         */
        fun onShapeChangeData(data:ArrayList<ShapeDataEntity>)


    }

    //请求发送
    interface ShapeChangeCallback{
        /**
         * Receives the Base64 handshake reply built by createHandshakeData.
         */
        fun onSendHandshakeData(data:String)
    }

}
