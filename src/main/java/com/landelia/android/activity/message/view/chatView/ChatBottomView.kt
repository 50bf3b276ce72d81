package com.landelia.android.activity.message.view.chatView

import android.app.Activity
import android.content.Context
import android.media.MediaRecorder
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import java.io.File

/**
 * 聊天底部输入栏：文字、表情、按住说话，以及相册、拍摄、视频通话
 * The host sets activity and chatVoiceTouchView (the hint shown over the chat while recording)
 * and calls initData, then forwards back presses to ReturnKey and its pause and destroy.
 */
class ChatBottomView : LinearLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    interface ChatBottomViewCallback {
        fun onSelectImage()
        fun onTakePicture()
        fun onSelectVoiceCommunicate()
        fun onSendText(content: String?)
        fun onSendVoice(file: File?, voiceTime: Long)
        fun onSendCustomMsg()
        fun onChangeBottomHeightCallback()
    }

    var activity: Activity? = null
    var chatVoiceTouchView: TextView? = null
    var chatBottomViewCallback: ChatBottomViewCallback? = null

    private lateinit var voiceSwitchBt: TextView
    private lateinit var inputText: EditText
    private lateinit var voiceTouchBt: TextView
    private lateinit var emojiBt: TextView
    private lateinit var moreBt: TextView
    private lateinit var sendBt: TextView
    private lateinit var emojiPanel: RecyclerView
    private lateinit var morePanel: LinearLayout

    private var isVoiceMode = false

    // 录音
    private var recorder: MediaRecorder? = null
    private var voiceFile: File? = null
    private var recordStartTime = 0L
    private var isCancelRecord = false

    private fun initView() {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_chat_bottom, this, true)
        voiceSwitchBt = findViewById(R.id.voiceSwitchBt)
        inputText = findViewById(R.id.inputText)
        voiceTouchBt = findViewById(R.id.voiceTouchBt)
        emojiBt = findViewById(R.id.emojiBt)
        moreBt = findViewById(R.id.moreBt)
        sendBt = findViewById(R.id.sendBt)
        emojiPanel = findViewById(R.id.emojiPanel)
        morePanel = findViewById(R.id.morePanel)
    }

    fun initData() {
        emojiPanel.layoutManager = GridLayoutManager(context, 8)
        emojiPanel.adapter = EmojiAdapter()

        inputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // 有内容时显示发送按钮
                val hasText = !TextUtils.isEmpty(s)
                sendBt.visibility = if (hasText) View.VISIBLE else View.GONE
                moreBt.visibility = if (hasText) View.GONE else View.VISIBLE
            }
        })
        inputText.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                hidePanels()
                heightChanged()
            }
            false
        }

        sendBt.setOnClickListener {
            val content = inputText.text.toString()
            if (TextUtils.isEmpty(content.trim())) return@setOnClickListener
            chatBottomViewCallback?.onSendText(content)
            inputText.setText("")
        }

        voiceSwitchBt.setOnClickListener {
            isVoiceMode = !isVoiceMode
            hidePanels()
            if (isVoiceMode) {
                hideKeyboard()
                inputText.visibility = View.GONE
                voiceTouchBt.visibility = View.VISIBLE
                voiceSwitchBt.text = "键盘"
            } else {
                voiceTouchBt.visibility = View.GONE
                inputText.visibility = View.VISIBLE
                voiceSwitchBt.text = "语音"
                inputText.requestFocus()
                showKeyboard()
            }
            heightChanged()
        }

        emojiBt.setOnClickListener {
            val show = emojiPanel.visibility != View.VISIBLE
            hidePanels()
            if (show) {
                // 表情输入要在文字模式下
                if (isVoiceMode) voiceSwitchBt.performClick()
                hideKeyboard()
                emojiPanel.visibility = View.VISIBLE
            }
            heightChanged()
        }

        moreBt.setOnClickListener {
            val show = morePanel.visibility != View.VISIBLE
            hidePanels()
            if (show) {
                hideKeyboard()
                morePanel.visibility = View.VISIBLE
            }
            heightChanged()
        }

        findViewById<View>(R.id.imageBt).setOnClickListener {
            chatBottomViewCallback?.onSelectImage()
        }
        findViewById<View>(R.id.cameraBt).setOnClickListener {
            chatBottomViewCallback?.onTakePicture()
        }
        findViewById<View>(R.id.videoCallBt).setOnClickListener {
            chatBottomViewCallback?.onSelectVoiceCommunicate()
        }

        voiceTouchBt.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    voiceTouchBt.text = "松开 发送"
                    startRecord()
                }
                MotionEvent.ACTION_MOVE -> {
                    // 上滑超出按钮即取消
                    isCancelRecord = event.y < -QMUIDisplayHelper.dpToPx(50)
                    chatVoiceTouchView?.text = if (isCancelRecord) "松开手指，取消发送" else "手指上滑，取消发送"
                }
                MotionEvent.ACTION_UP -> {
                    voiceTouchBt.text = "按住 说话"
                    stopRecord(isCancelRecord)
                }
                MotionEvent.ACTION_CANCEL -> {
                    voiceTouchBt.text = "按住 说话"
                    stopRecord(true)
                }
            }
            true
        }
    }

    /**
     * 返回键：有展开的面板时收起并返回 true，否则返回 false
     */
    fun ReturnKey(): Boolean {
        if (emojiPanel.visibility == View.VISIBLE || morePanel.visibility == View.VISIBLE) {
            hidePanels()
            heightChanged()
            return true
        }
        hideKeyboard()
        return false
    }

    fun onPause() {
        // 录音中离开界面则放弃这段录音
        if (recorder != null) {
            stopRecord(true)
        }
        hideKeyboard()
    }

    fun onDestroy() {
        if (recorder != null) {
            stopRecord(true)
        }
    }

    private fun hidePanels() {
        emojiPanel.visibility = View.GONE
        morePanel.visibility = View.GONE
    }

    private fun heightChanged() {
        // 等布局完成后再通知，列表才能滚到最新消息
        post { chatBottomViewCallback?.onChangeBottomHeightCallback() }
    }

    private fun inputMethodManager(): InputMethodManager? {
        return context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    }

    private fun hideKeyboard() {
        inputMethodManager()?.hideSoftInputFromWindow(inputText.windowToken, 0)
    }

    private fun showKeyboard() {
        inputMethodManager()?.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun startRecord() {
        if (recorder != null) return
        isCancelRecord = false
        val dir = File(context.cacheDir, "voice")
        dir.mkdirs()
        val file = File(dir, "voice_" + System.currentTimeMillis() + ".m4a")
        var mediaRecorder: MediaRecorder? = null
        try {
            mediaRecorder = MediaRecorder()
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setOutputFile(file.path)
            // 最长60秒，到时自动发送
            mediaRecorder.setMaxDuration(60 * 1000)
            mediaRecorder.setOnInfoListener { _, what, _ ->
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    voiceTouchBt.text = "按住 说话"
                    stopRecord(false)
                }
            }
            mediaRecorder.prepare()
            mediaRecorder.start()
            recorder = mediaRecorder
            voiceFile = file
            recordStartTime = System.currentTimeMillis()
            chatVoiceTouchView?.text = "手指上滑，取消发送"
            chatVoiceTouchView?.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
            mediaRecorder?.release()
            file.delete()
            ToastManager.imageToastError("录音失败")
        }
    }

    private fun stopRecord(cancel: Boolean) {
        val mediaRecorder = recorder ?: return
        recorder = null
        chatVoiceTouchView?.visibility = View.GONE
        val file = voiceFile
        voiceFile = null
        val voiceTime = System.currentTimeMillis() - recordStartTime
        var recorded = true
        try {
            mediaRecorder.stop()
        } catch (e: Exception) {
            // stop 在几乎没录到内容时会失败
            e.printStackTrace()
            recorded = false
        }
        mediaRecorder.release()

        if (cancel) {
            file?.delete()
            return
        }
        if (!recorded || voiceTime < 1000) {
            file?.delete()
            ToastManager.imageToastWarn("说话时间太短")
            return
        }
        LogUtils.e("语音时长", voiceTime.toString())
        chatBottomViewCallback?.onSendVoice(file, voiceTime)
    }

    /**
     * 表情面板，点击把表情插入输入框光标处
     */
    private inner class EmojiAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val emojis = arrayOf(
            "😀", "😁", "😂", "😊", "😍", "😘", "😎", "🤔",
            "😢", "😭", "😡", "😱", "😷", "😴", "😳", "😅",
            "👍", "👎", "👏", "🙏", "💪", "👌", "🤝", "✌",
            "❤", "💔", "🌹", "🎉", "☀", "🌙", "⭐", "🔥"
        )

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val textView = TextView(parent.context)
            textView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dpToPx(44))
            textView.gravity = Gravity.CENTER
            textView.textSize = 24f
            return object : RecyclerView.ViewHolder(textView) {}
        }

        override fun getItemCount(): Int {
            return emojis.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val emoji = emojis[position]
            (holder.itemView as TextView).text = emoji
            holder.itemView.setOnClickListener {
                val start = Math.max(inputText.selectionStart, 0)
                inputText.text.insert(start, emoji)
            }
        }
    }
}
