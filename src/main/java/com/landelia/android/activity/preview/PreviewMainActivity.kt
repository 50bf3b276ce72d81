package com.landelia.android.activity.preview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.landelia.android.R
import com.landelia.android.activity.preview.adapter.PreviewViewPagerAdapter
import com.landelia.android.activity.preview.fragment.PreviewImageFragment
import com.landelia.android.activity.preview.fragment.PreviewVideoFragment
import com.landelia.android.activity.preview.model.PreviewFileModel
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.view.PageAdapter
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

/**
 * Full-screen pager over images and videos. Pages that are all images go through
 * PreviewViewPagerAdapter; once a video is among them, every page is a PreviewImageFragment or a
 * PreviewVideoFragment.
 */
class PreviewMainActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    private val list = ArrayList<PreviewFileModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        init(this, R.layout.activity_preview_main)
    }

    override fun initView() {
        (intent.getSerializableExtra("list") as? ArrayList<*>)?.forEach {
            if (it is PreviewFileModel) list.add(it)
        }
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        if (list.all { it.type == 0 || it.type == 1 }) {
            val adapter = PreviewViewPagerAdapter(context)
            viewPager.adapter = adapter
            adapter.setData(list)
        } else {
            val map = HashMap<Int, Fragment>()
            for (i in list.indices) {
                map[i] = if (list[i].type == 2) {
                    PreviewVideoFragment().apply { model = list[i] }
                } else {
                    PreviewImageFragment().apply { model = list[i] }
                }
            }
            viewPager.adapter = PageAdapter(supportFragmentManager, map.size, map)
        }
    }

    override fun initData() {
        val index = intent.getIntExtra("index", 0)
        findViewById<ViewPager>(R.id.viewPager).setCurrentItem(index, false)
        showPosition(index)
    }

    override fun initClick() {
        findViewById<TextView>(R.id.closeBt).setOnClickListener { finish() }
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(this)
    }

    /**
     * "2 / 5" on the third of five pages; a single page shows no counter.
     */
    private fun showPosition(index: Int) {
        val positionText = findViewById<TextView>(R.id.positionText)
        positionText.visibility = if (list.size > 1) View.VISIBLE else View.GONE
        positionText.text = "${index + 1} / ${list.size}"
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        showPosition(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    companion object {
        /**
         * Opens on the page whose path equals selectedModel's, or on the first page if none does.
         */
        fun Start(activity: Activity?, selectedModel: PreviewFileModel, list: ArrayList<PreviewFileModel>) {
            if (list.isEmpty()) {
                open(activity, arrayListOf(selectedModel), 0)
                return
            }
            val index = list.indexOfFirst { it.path == selectedModel.path }
            open(activity, list, if (index < 0) 0 else index)
        }

        /**
         * url is a full address or a local file path.
         */
        fun StartForOneImage(context: Context?, url: String) {
            open(context, arrayListOf(model(0, url)), 0)
        }

        fun StartForOneVideo(context: Context?, url: String) {
            open(context, arrayListOf(model(2, url)), 0)
        }

        /**
         * list holds file-server paths such as "a/b.jpg" (full addresses also pass); the preview
         * opens on list[index].
         */
        fun StartForAllImage(context: Context?, index: Int, list: List<String>) {
            val models = ArrayList<PreviewFileModel>()
            list.forEach { models.add(model(0, fullPath(it))) }
            open(context, models, index)
        }

        /**
         * The media of one answer: its images, then its videos, opening on the one at path.
         */
        fun StartForAnswerShow(context: Context?, path: String, listOfImage: List<String>, listOfVideo: List<String>) {
            val models = ArrayList<PreviewFileModel>()
            listOfImage.forEach { models.add(model(0, fullPath(it))) }
            listOfVideo.forEach { models.add(model(2, fullPath(it))) }
            val index = models.indexOfFirst { it.path == fullPath(path) }
            open(context, models, if (index < 0) 0 else index)
        }

        private fun model(type: Int, path: String): PreviewFileModel {
            val model = PreviewFileModel()
            model.type = type
            model.path = path
            return model
        }

        /**
         * Addresses starting with "http" and local paths starting with "/" are kept; any other path
         * is joined to the file server, so "a.jpg" becomes fileUrl + "/a.jpg".
         */
        private fun fullPath(path: String): String {
            return if (path.startsWith("http") || path.startsWith("/")) path else HttpMethodManger.fileUrl + "/" + path
        }

        private fun open(context: Context?, list: ArrayList<PreviewFileModel>, index: Int) {
            val intent = Intent(context, PreviewMainActivity::class.java)
            intent.putExtra("list", list)
            intent.putExtra("index", index)
            context?.startActivity(intent)
        }
    }
}
