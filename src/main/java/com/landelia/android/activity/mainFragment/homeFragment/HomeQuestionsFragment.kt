/*
 * Hosts two child question lists in a pager, with a pair of tab buttons that switch between them
 * and a filter button that opens a label-selection dialog for the first list. Tab clicks and page
 * swipes both recolor the tabs through showSelectTitle, which counts pages from 1 while the pager
 * counts from 0. The filter dialog is built on the first click and kept in
 * questionsSelectLabelDialog. Its selection is copied into selectList, shown as a count, joined
 * into a comma-separated id string and passed to the hot-discuss list. The fragment registers
 * itself as the pager's page listener in initClick.
 */
package com.landelia.android.activity.mainFragment.homeFragment

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.homeFragment.questionsFragment.HomeQuestionsHotDiscussFragment
import com.landelia.android.activity.mainFragment.homeFragment.questionsFragment.HomeQuestionsNoAnswerFragment
import com.landelia.android.activity.mainFragment.view.WrapContentHeightViewPager
import com.landelia.android.activity.questionsDetails.dialog.QuestionsSelectLabelDialog
import com.landelia.android.base.BaseFragment
import com.landelia.android.view.PageAdapter

import wellalia.Itemkind

class HomeQuestionsFragment : BaseFragment(), ViewPager.OnPageChangeListener {

    /**
     * Kept as a field, not only in map, so the filter callback can call refresh on the first page
     * directly.
     */
    var homeQuestionsHotDiscussFragment: HomeQuestionsHotDiscussFragment? = null
    var homeQuestionsNoAnswerFragment: HomeQuestionsNoAnswerFragment? = null

    //所有Fragment集合
    val map = HashMap<Int, Fragment>()

    //筛选弹窗
    var questionsSelectLabelDialog: QuestionsSelectLabelDialog? = null
    /**
     * Current filter selection, replaced wholesale each time the dialog reports a list and passed
     * back to show on every open.
     */
    val selectList = ArrayList<Itemkind.NewItemKind>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // container.
        view = layoutInflater.inflate(R.layout.fragment_home_questions, null)
        return view
    }

    override fun initView() {
        homeQuestionsHotDiscussFragment = HomeQuestionsHotDiscussFragment()
        homeQuestionsNoAnswerFragment = HomeQuestionsNoAnswerFragment()
        // Keys 0 and 1 are the pager positions; position 0 is the hot-discuss list, the only page
        // the filter refreshes.
        map[0] = homeQuestionsHotDiscussFragment!!
        map[1] = homeQuestionsNoAnswerFragment!!

        getView()?.findViewById<WrapContentHeightViewPager>(R.id.questionsFragmentViewPager)?.setNoScroll(false)
        // A limit equal to the page count (2) keeps both child pages alive while switching.
        getView()?.findViewById<WrapContentHeightViewPager>(R.id.questionsFragmentViewPager)?.offscreenPageLimit = map.size
        getView()?.findViewById<WrapContentHeightViewPager>(R.id.questionsFragmentViewPager)?.adapter = PageAdapter(childFragmentManager, map.size, map)
    }

    /**
     * index is a 0-based pager position; when it differs from the current page, the registered
     * listener's onPageSelected recolors the tabs and toggles the filter button.
     */
    public fun showPage(index: Int) {
        getView()?.findViewById<WrapContentHeightViewPager>(R.id.questionsFragmentViewPager)?.setCurrentItem(index)
    }

    override fun initData() {
        // If the pager is already at 0, onPageSelected does not fire, so no tab recoloring happens
        // here.
        getView()?.findViewById<WrapContentHeightViewPager>(R.id.questionsFragmentViewPager)?.currentItem = 0
    }

    override fun initClick() {
        getView()?.findViewById<TextView>(R.id.questionBt1)?.setOnClickListener {
            // Passes 1 for the first tab because showSelectTitle counts pages from 1 while the
            // pager counts from 0.
            showSelectTitle(1)
            getView()?.findViewById<WrapContentHeightViewPager>(R.id.questionsFragmentViewPager)?.currentItem = 0
        }

        getView()?.findViewById<TextView>(R.id.questionBt2)?.setOnClickListener {
            showSelectTitle(2)
            getView()?.findViewById<WrapContentHeightViewPager>(R.id.questionsFragmentViewPager)?.currentItem = 1
        }

        //筛选
        getView()?.findViewById<LinearLayout>(R.id.questionFiltrateBt)!!.setOnClickListener {
            // Highlights the filter label and flips its arrow while the dialog is open; the
            // dismiss callback below restores the color, icon and rotation.
            getView()?.findViewById<TextView>(R.id.filtrateText1)?.setTextColor(ContextCompat.getColor(context, R.color.red1))
            getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.setImageResource(R.mipmap.sanjiao3)
            getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.rotationX = 180f

            // The dialog and both callbacks are created only on the first click and reused on
            // later clicks.
            if (questionsSelectLabelDialog == null) {
                questionsSelectLabelDialog = QuestionsSelectLabelDialog(requireActivity())
                questionsSelectLabelDialog?.init()
                questionsSelectLabelDialog?.setQuestionsSelectLabelDialogCallback(object : QuestionsSelectLabelDialog.QuestionsSelectLabelDialogCallback {
                    override fun onSelectItemKindList(list: ArrayList<Itemkind.NewItemKind>) {
                        selectList.clear()
                        selectList.addAll(list)
                        // Count badge: three chosen labels show "3", and an empty list hides the
                        // badge.
                        if (list.size > 0) {
                            getView()?.findViewById<TextView>(R.id.filtrateText2Count)!!.visibility = View.VISIBLE
                            getView()?.findViewById<TextView>(R.id.filtrateText2Count)!!.text = list.size.toString()
                        } else {
                            getView()?.findViewById<TextView>(R.id.filtrateText2Count)!!.visibility = View.GONE
                        }
                        // Joins ids with commas, e.g. ids 4 and 9 give "4,9,", and the trailing
                        // comma is then cut to "4,9". An empty selection leaves "" and skips the
                        // substring, which would otherwise be called with end index -1.
                        var kindNameStr = ""
                        for (item in selectList) {
                            kindNameStr += item.kindId.toString() + ","
                        }
                        if (!TextUtils.isEmpty(kindNameStr)) {
                            kindNameStr = kindNameStr.substring(0, kindNameStr.length - 1)
                        }
                        // Only the first page is refreshed; the no-answer page never receives the
                        // filter string.
                        homeQuestionsHotDiscussFragment?.refresh(kindNameStr)
                    }
                })
                questionsSelectLabelDialog?.setQuestionsSelectLabelDialogDismissCallback(object : QuestionsSelectLabelDialog.QuestionsSelectLabelDialogDismissCallback {
                    override fun onDismiss() {
                        getView()?.findViewById<TextView>(R.id.filtrateText1)?.setTextColor(ContextCompat.getColor(context, R.color.black2))
                        getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.setImageResource(R.mipmap.sanjiao2)
                        getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.rotationX = 0f
                    }
                })
            }
            // Runs on every click, not only the first, and always passes the current selection.
            questionsSelectLabelDialog?.show(selectList)
        }
        // Registered so that swipes, not just tab clicks, update the tab colors and the filter
        // button's visibility.
        getView()?.findViewById<WrapContentHeightViewPager>(R.id.questionsFragmentViewPager)?.addOnPageChangeListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        getView()?.findViewById<WrapContentHeightViewPager>(R.id.questionsFragmentViewPager)?.removeOnPageChangeListener(this)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // Converts the 0-based pager position to the 1-based numbering of showSelectTitle.
        showSelectTitle(position + 1)
        // The filter button shows only on the first page, the only page it affects.
        if (position == 0) {
            getView()?.findViewById<LinearLayout>(R.id.questionFiltrateBt)!!.visibility = View.VISIBLE
        } else {
            getView()?.findViewById<LinearLayout>(R.id.questionFiltrateBt)!!.visibility = View.GONE
        }
    }

    /**
     * 切换标题
     */
    private fun showSelectTitle(page: Int) {
        // The chosen tab gets red1 text on label_bg3 and the other gets black2 on label_bg2; page
        // numbers other than 1 and 2 match no branch and change nothing.
        when (page) {
            1 -> {
                getView()?.findViewById<TextView>(R.id.questionBt1)?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                getView()?.findViewById<TextView>(R.id.questionBt1)?.setBackgroundResource(R.drawable.label_bg3)

                getView()?.findViewById<TextView>(R.id.questionBt2)?.setTextColor(ContextCompat.getColor(context, R.color.black2))
                getView()?.findViewById<TextView>(R.id.questionBt2)?.setBackgroundResource(R.drawable.label_bg2)
            }
            2 -> {
                getView()?.findViewById<TextView>(R.id.questionBt2)?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                getView()?.findViewById<TextView>(R.id.questionBt2)?.setBackgroundResource(R.drawable.label_bg3)

                getView()?.findViewById<TextView>(R.id.questionBt1)?.setTextColor(ContextCompat.getColor(context, R.color.black2))
                getView()?.findViewById<TextView>(R.id.questionBt1)?.setBackgroundResource(R.drawable.label_bg2)
            }
        }
    }
}
