/*
 * Builds a vertical stack of text input rows for writing a comment. Each row is either a plain
 * input (type 0) or an input led by a tag label (type 1), whose text is indented past the label.
 * list holds the rows in the same order as the child views. Each row calls back to delete itself
 * when backspace is pressed on an empty input, and on every text change. After a text change, the
 * total character count of all rows goes to myInputTextItemViewCallback. The code keeps at least
 * one row: a plain row is added on construction and again when the last row is removed.
 */
package com.landelia.android.activity.storeEvaluate.view

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.LeadingMarginSpan
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.landelia.android.R
import com.landelia.android.utils.LogUtils

class MyInputTextItemView:LinearLayout {
    /**
     * Each constructor sets the same orientation and background and starts with one empty plain
     * row.
     */
    constructor(context: Context) : super(context) {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        addTagInputView(0,"","")
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        addTagInputView(0,"","")
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        addTagInputView(0,"","")
    }

    /**
     * Rows in display order; each entry is added or removed together with its view, so list
     * indexes follow the child order.
     */
    @JvmField
    val list:ArrayList<MyInputTextTagItemView> = arrayListOf()
    fun getList() = list
    var myInputTextItemViewCallback:MyInputTextItemViewCallback? = null
    /**
     * Adds a tag-led row (type 1).
     */
    fun addTagInputView(tagValueStr:String,value:String){
        addTagInputView(1,tagValueStr,value)
    }
    fun addTagInputView(type:Int,tagValueStr:String,value:String){
        LogUtils.e("add","$type,$tagValueStr,$value")
        // When the only row is a plain row with no text, a new tag row replaces it rather than
        // following it: a fresh view plus one tag gives one tag row, not two rows.
        if(list.size==1){
            if(type==1){
                val myInputTextTagItemView = list[0]
                if(myInputTextTagItemView.type==0){
                    if(TextUtils.isEmpty(myInputTextTagItemView.inputText?.text.toString())){
                        list.remove(myInputTextTagItemView)
                        removeView(myInputTextTagItemView.view)
                    }
                }
            }
        }

        val myInputTextTagItemView = MyInputTextTagItemView(context,type)
        myInputTextTagItemView.myInputTextTagItemViewCallback = object :MyInputTextTagItemViewCallback{
            override fun onDeleteSelfView(myInputTextTagItemView: MyInputTextTagItemView) {
                // The last plain row is never deleted, so the view cannot become empty; a last tag
                // row may be deleted and is replaced below.
                if (myInputTextTagItemView.type==0&&list.size==1) {
                    return
                }
                var previous:MyInputTextTagItemView? = null
                var next:MyInputTextTagItemView? = null
                // Finds the deleted row's neighbours before removing it, so focus can move to the
                // row above, or to the row below for the first row; the size check keeps the
                // do-while from reading index 0 of an empty list.
                if(list.size>0) {
                    var index = 0
                    do {
                        if (list[index]==myInputTextTagItemView) {
                            if ((index-1)>=0) {
                                previous = list[index-1]
                            }
                            if ((index+1)<=(list.size-1)) {
                                next = list[index+1]
                            }
                        }
                        index++
                    } while (index < list.size)
                }
                list.remove(myInputTextTagItemView)
                removeView(myInputTextTagItemView.view)

                if (previous != null) {
                    previous.setInputTextFocus()
                }
                else if (next != null) {
                    next.setInputTextFocus()
                }


                // Deleting the only remaining tag row empties the list, so a fresh plain row is
                // added.
                if (list.size==0){
                    addTagInputView(0,"","")
                }


            }

            // Sums the text of every row, not just the changed one: rows holding 5 and 3
            // characters report 8.
            override fun onTextChange() {
                var length = 0
                for (item in list) {
                    length+=item.inputText?.text.toString().length
                }

                this@MyInputTextItemView.myInputTextItemViewCallback?.onTextCountListener(length)
            }
        }
        list.add(myInputTextTagItemView)
        addView(myInputTextTagItemView.view)
        // setData runs after the row is added to this view, so the posted width measurement for
        // tag rows happens after layout.
        myInputTextTagItemView.setData(tagValueStr,value)
    }


    /**
     * One row, inflated from layout_input_item2 with a tag label and an input; type 0 hides the
     * label and type 1 shows it.
     */
    inner class MyInputTextTagItemView(context: Context,var type:Int) {
        var view:View? = null //最外层view
        @JvmField
        var tagText:TextView? = null //编辑框标签
        fun getTagText() = tagText
        @JvmField
        var inputText:EditText? = null //编辑框
        fun getInputText() = inputText
        var myInputTextTagItemViewCallback:MyInputTextTagItemViewCallback? = null
        var isFocus:Boolean = false
        init {
            view = LayoutInflater.from(context).inflate(R.layout.layout_input_item2,null)

            tagText = view?.findViewById(R.id.tagText)
            inputText = view?.findViewById(R.id.inputText)

            // The key listener is attached only while the input has focus and is removed when
            // focus is lost, so backspace affects only the focused row.
            inputText?.onFocusChangeListener = object :OnFocusChangeListener{
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    isFocus = hasFocus
                    if(hasFocus) {
                        inputText?.setOnKeyListener(object :OnKeyListener{
                            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                                // Backspace on an input that is already empty asks the parent to
                                // delete this row; returning false still lets the key reach the
                                // input.
                                if (keyCode == KeyEvent.KEYCODE_DEL && event?.action == KeyEvent.ACTION_DOWN) {
                                    if(TextUtils.isEmpty(inputText?.text.toString())) {
                                        myInputTextTagItemViewCallback?.onDeleteSelfView(this@MyInputTextTagItemView)
                                    }
                                }
                                return false
                            }
                        })
                    }
                    else {
                        emptyCount = 0
                        inputText?.setOnKeyListener(null)
                    }
                }
            }
            inputText?.addTextChangedListener(object :TextWatcher{
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Every edit makes the parent recount the text of all rows.
                    myInputTextTagItemViewCallback?.onTextChange()
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
        }

        /**
         * Focuses the input and puts the cursor after its last character.
         */
        fun setInputTextFocus(){
            inputText?.requestFocus()
            inputText?.setSelection(inputText?.text.toString().length)
        }

        var emptyCount = 0
        fun setData(tagValueStr:String,value:String) {
            if(type==0){
                tagText?.visibility = View.GONE
                inputText?.setText(value)
                inputText?.hint = "请输入评价内容..."
            }
            if(type==1){
                tagText?.text = tagValueStr
                // Posting waits until the label has been laid out, because a view's width is 0
                // before layout and the indent would then ignore the label.
                tagText?.post(Runnable {
                    val width = tagText?.width ?: 0
                    inputText?.setText(getSpannableString(value,width))
                    setInputTextFocus()
                })
            }
        }
        private fun getSpannableString(content: String,width:Int):SpannableString{
            val spanString = SpannableString(content)
            // Indents the first line by the label width plus 10 pixels, so the text starts after
            // the label; later lines have no indent.
            val span = LeadingMarginSpan.Standard(width+10,0)
            spanString.setSpan(span,0,content.length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            return spanString
        }
    }

    interface MyInputTextTagItemViewCallback {
        fun onDeleteSelfView(myInputTextTagItemView:MyInputTextTagItemView)
        fun onTextChange()
    }

    interface MyInputTextItemViewCallback {
        fun onTextCountListener(size:Int)
    }
}
