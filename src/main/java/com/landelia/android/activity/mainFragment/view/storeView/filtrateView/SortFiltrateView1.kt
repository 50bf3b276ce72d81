/*
 * Builds a pop-up sort panel with three option rows over a half-transparent background and reports
 * the user's choice through SortFiltrateView1Callback. Call init() before use: it inflates the
 * layout and finds the views, then attaches the click listeners to them. A row tap sends that
 * row's title and a code from 1 to 3, then asks for the panel to close; a tap on the background
 * only asks to close. setSelectStyle shows which option is current. The panel never calls it
 * itself, so the caller must do so.
 */
package com.landelia.android.activity.mainFragment.view.storeView.filtrateView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.landelia.android.R

class SortFiltrateView1(val context:Context) {
    /**
     * Read when a click happens, so it can be set after init(). While it is null, taps do nothing.
     */
    var sortFiltrateView1Callback:SortFiltrateView1Callback?=null
    /**
     * Root of the inflated panel. It stays null until initView() runs, and so do the other view
     * fields.
     */
    var view:View? = null
    var bgView: View? = null
    var bt1: RelativeLayout? = null
    var text1: TextView? = null
    var img1: ImageView? = null
    var bt2: RelativeLayout? = null
    var text2: TextView? = null
    var img2: ImageView? = null
    var bt3: RelativeLayout? = null
    var text3: TextView? = null
    var img3: ImageView? = null


    /**
     * The order matters: initClick() sets listeners on the fields that initView() fills in. Run
     * first, it would find only nulls and attach nothing.
     */
    fun init(){
        initView()
        initData()
        initClick()

    }

    fun initView(){
        val inflater = LayoutInflater.from(context)
        view = inflater.inflate(R.layout.layout_sort_filtrate1,null)
        bgView = view?.findViewById<RelativeLayout>(R.id.bgView)
        // mutate() keeps the alpha change from reaching other views that share this drawable's
        // state. 125 out of 255 is about half opacity.
        bgView?.background?.mutate()?.alpha = 125

        bt1 = view?.findViewById(R.id.bt1)
        text1 = view?.findViewById(R.id.text1)
        img1 = view?.findViewById(R.id.img1)

        bt2 = view?.findViewById(R.id.bt2)
        text2 = view?.findViewById(R.id.text2)
        img2 = view?.findViewById(R.id.img2)

        bt3 = view?.findViewById(R.id.bt3)
        text3 = view?.findViewById(R.id.text3)
        img3 = view?.findViewById(R.id.img3)
    }

    /**
     * code 1:智能排序 2:好评优先 3:离我最近
     */
    fun setSelectStyle(code:Int){
        text1?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        img1?.visibility = View.GONE
        text2?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        img2?.visibility = View.GONE
        text3?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        img3?.visibility = View.GONE

        when(code){
            1->{
                text1?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                img1?.visibility = View.VISIBLE
            }
            2->{
                text2?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                img2?.visibility = View.VISIBLE
            }
            3->{
                text3?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                img3?.visibility = View.VISIBLE
            }
        }
    }

    private fun initClick() {
        bgView?.setOnClickListener {
            // Closes without reporting any selection.
            sortFiltrateView1Callback?.onCloseView()
        }
        bt1?.setOnClickListener{
            // onSelectIndex always fires before onCloseView. The codes match the ones
            // setSelectStyle takes.
            sortFiltrateView1Callback?.onSelectIndex("智能排序",1)
            sortFiltrateView1Callback?.onCloseView()
        }
        bt2?.setOnClickListener{
            sortFiltrateView1Callback?.onSelectIndex("好评优先",2)
            sortFiltrateView1Callback?.onCloseView()
        }
        bt3?.setOnClickListener{
            sortFiltrateView1Callback?.onSelectIndex("离我最近",3)
            sortFiltrateView1Callback?.onCloseView()
        }
    }

    private fun initData() {}

    interface SortFiltrateView1Callback{
        fun onCloseView()
        fun onSelectIndex(title:String,code: Int)
    }


}
