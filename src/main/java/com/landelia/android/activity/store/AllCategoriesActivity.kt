/*
 * Shows the store's category browser: a left list of level-1 kinds, a right list of the selected
 * kind's children, and a hot panel with a grid of hot parts and a row of hot kind labels. initData
 * starts two independent protobuf requests, one for hot data and one for the kind tree, and their
 * callbacks fill the adapters on the main thread. level1list holds the tree and is searched by the
 * click handlers to find the level-1 and level-2 ancestors of a tapped kind. These ancestors are
 * stored in level1Model and level2Model, which goLevelDetail reads when it opens
 * StoreSecondLevelClassifyActivity with one, two or three kind ids.
 */
package com.landelia.android.activity.store

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.adapter.AllProjectListAdapter
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.adapter.RightRecyclerViewAdapter
import com.landelia.android.activity.store.adapter.AllCategoriesHotItemAdapter
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.GridSpacingItemDecoration
import com.landelia.android.utils.ToastManager
import com.donkingliang.labels.LabelsView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_all_categories.*
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Itemkind

class AllCategoriesActivity : BaseActivity() {

    private var allCategoriesHotItemAdapter : AllCategoriesHotItemAdapter? = null
    private var allProjectListAdapter: AllProjectListAdapter? = null
    private var rightRecyclerViewAdapter : RightRecyclerViewAdapter? = null
    /**
     * Roots of the kind tree, with a synthetic entry whose kindId is -100 at index 0; it is
     * cleared and refilled only when a tree response has data.
     */
    val level1list = arrayListOf<Itemkind.NewItemKind>()
    /**
     * Level-1 kind used for the first id of level-2 and level-3 navigation and by firstBt; it
     * stays null until a root is picked in the left list or resolved by a click handler.
     */
    var level1Model : Itemkind.NewItemKind? = null
    /**
     * Level-2 ancestor used only for level-3 navigation; it is set by ancestor searches and by
     * level-3 taps in the right list.
     */
    var level2Model : Itemkind.NewItemKind? = null

    companion object{
        fun Start(context: Context) {
            var intent = Intent(context, AllCategoriesActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        init(this,R.layout.activity_all_categories)
    }

    override fun initView() {
        titleText.text = "全部分类"
        layoutInflater = LayoutInflater.from(context)
        allProjectListAdapter = AllProjectListAdapter(context)
        rightRecyclerViewAdapter = RightRecyclerViewAdapter(context)
        var layoutManager1 = LinearLayoutManager(context)
        leftRecyclerView.layoutManager = layoutManager1
        leftRecyclerView.adapter = allProjectListAdapter
        var layoutManager2 = LinearLayoutManager(context)
        rightRecyclerView.layoutManager = layoutManager2
        rightRecyclerView.adapter = rightRecyclerViewAdapter

        // The hot grid has 4 columns, matching the span count of 4 passed to the spacing
        // decoration below.
        var layoutManager3 = StaggeredGridLayoutManager(4,StaggeredGridLayoutManager.VERTICAL)
        hotRecyclerView.layoutManager = layoutManager3
        hotRecyclerView.isFocusableInTouchMode = false

        var itemDecoration = GridSpacingItemDecoration(QMUIDisplayHelper.dp2px(context,24),4)
        allCategoriesHotItemAdapter = AllCategoriesHotItemAdapter(context)
        hotRecyclerView.addItemDecoration(itemDecoration)
        hotRecyclerView.adapter = allCategoriesHotItemAdapter

    }

    /**
     * Both requests run asynchronously, so a hot label tapped before the tree arrives searches an
     * empty level1list and shows the error toast.
     */
    override fun initData() {
        getHotData()
        getData()
    }

    private fun setLabelsData(labelsView:LabelsView,list:List<Itemkind.NewItemKind>) {
        labelsView.setLabels(list,object : LabelsView.LabelTextProvider<Itemkind.NewItemKind>{
            override fun getLabelText(label: TextView?, position: Int, data: Itemkind.NewItemKind?): CharSequence {
                return data?.kindName.toString()
            }
        })
        labelsView.setOnLabelClickListener(object : LabelsView.OnLabelClickListener{
            override fun onLabelClick(label: TextView?, data: Any?, position: Int) {
                // The kind is taken from the captured list by position instead of from the data
                // argument.
                var model = list[position]
                var level1Model : Itemkind.NewItemKind? = null
                var level2Model : Itemkind.NewItemKind? = null
                // Only third-level nodes are compared, so a label resolves only when it matches a
                // level-3 kind; if several nodes match, the last one found wins.
                level1list.forEach {p1->
                    p1.childrenList.forEach {p2->
                        p2.childrenList.forEach {p3->
                            if (model.kindId == p3.kindId){
                                level1Model = p1
                                level2Model = p2
                            }
                        }
                    }
                }
                if (level1Model == null || level2Model == null){
                    ToastManager.imageToastError("没有关联一级或者二级")
                    return
                }
                // Locals are copied to the fields only after both were found, so a failed search
                // leaves the previous selection in place.
                this@AllCategoriesActivity.level1Model = level1Model
                this@AllCategoriesActivity.level2Model = level2Model
                goLevelDetail(model)
            }
        })
    }

    /**
     * Level 1 passes its own id; level 2 passes level1Model's id and then its own; level 3 also
     * passes level2Model's id in between. A null model or any other level does nothing, and each
     * id is passed in its String form.
     */
    private fun goLevelDetail(model:Itemkind.NewItemKind?){
        when (model?.kindLeve) {
            1 -> {
                StoreSecondLevelClassifyActivity.Start(context,model.kindId.toString())
            }
            2 -> {
                StoreSecondLevelClassifyActivity.Start(context,level1Model?.kindId.toString(),model.kindId.toString())
            }
            3 -> {
                StoreSecondLevelClassifyActivity.Start(context,level1Model?.kindId.toString(),level2Model?.kindId.toString(),model.kindId.toString())
            }
        }
    }

    /***
     *获取树
     */
    private fun getData() {
        // Asks for the kind tree of kind type 1.
        var req = Itemkind.GetItemKindLeveBaseReq.newBuilder()
            .setKindType(1).build()
        // The protobuf message is sent as raw bytes with the octet-stream media type.
        var requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        var observer = object : ResultCallbackListener<Itemkind.GetItemKindLeveBaseResp>() {
            override fun onNext(t: Itemkind.GetItemKindLeveBaseResp) {
                // When the shared result check returns false, the response is dropped and the
                // lists keep their current contents.
                if (!HttpResultCallback.onNext(t.base.errCode,t.base.errMsg)){return}
                // An empty dataList leaves level1list and both adapters untouched.
                if (t.dataList.size >0){
                    var hotModel = Itemkind.NewItemKind.newBuilder()
                        .setKindName("热门分类")
                        .setKindId(-100)
                        .build()
                    level1list.clear()
                    level1list.add(hotModel)
                    level1list.addAll(t.dataList)
                    allProjectListAdapter?.setData(level1list)
                    // Index 0 is always the synthetic entry here, and it was built without
                    // children, so the right list starts out empty.
                    var model = level1list[0]
                    rightRecyclerViewAdapter?.setData(model.kindId,model.childrenList)
                }
            }

            override fun onSubscribe(d: Disposable) {}

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {}
        }
        // Work runs on the IO scheduler and results are delivered on the main thread, where the
        // adapters and views are updated.
        val observable = HttpMethodManger.instances.apiService.getItemKindLeveBase(requestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable,observer)
    }

    /***
     *获取热门
     */
    private fun getHotData() {
        // Requests up to 10 hot kinds for the labels and 8 hot parts for the grid.
        var req = Itemkind.GetHotItemKindReq.newBuilder()
            .setHotKindNum(10)
            .setHotPartsNum(8)
            .build()
        var requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        var observer = object : ResultCallbackListener<Itemkind.GetHotItemKindResp>() {
            override fun onNext(t: Itemkind.GetHotItemKindResp) {
                if (!HttpResultCallback.onNext(t.base.errCode,t.base.errMsg)){return}
                // Parts feed the grid and kinds feed the labels, which get their click handling
                // from setLabelsData.
                allCategoriesHotItemAdapter?.setData(t.data.hotPartsList)
                setLabelsData(labelsView,t.data.hotKindList)
            }

            override fun onSubscribe(d: Disposable) {}

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {}
        }
        val observable = HttpMethodManger.instances.apiService.getHotItemKind(requestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable,observer)
    }

    override fun initClick() {
        back.setOnClickListener {
            finish()
        }

        allCategoriesHotItemAdapter?.allCategoriesHotItemAdapterCallback = (object : AllCategoriesHotItemAdapter.AllCategoriesHotItemAdapterCallback{
            override fun onClickCallback(model: Itemkind.NewItemKind) {
                // Only level-2 and level-3 kinds are resolved; a level-1 kind goes straight to
                // goLevelDetail, which needs only its own id.
                if (model.kindLeve == 2 || model.kindLeve == 3){
                    var level1Model : Itemkind.NewItemKind? = null
                    var level2Model : Itemkind.NewItemKind? = null
                    level1list.forEach {p1->
                        p1.childrenList.forEach {p2->
                            if (model.kindId == p2.kindId){
                                level1Model = p1
                            }
                            p2.childrenList.forEach {p3->
                                if (model.kindId == p3.kindId){
                                    level1Model = p1
                                    level2Model = p2
                                }
                            }
                        }
                    }
                    // A level-2 kind needs only a level-1 ancestor, while a level-3 kind needs
                    // both ancestors.
                    if (level1Model == null || (model.kindLeve == 3 && level2Model == null)){
                        ToastManager.imageToastError("没有关联一级或者二级")
                        return
                    }
                    this@AllCategoriesActivity.level1Model = level1Model
                    // For a level-2 kind this writes null into the field, clearing any earlier
                    // level-2 selection.
                    this@AllCategoriesActivity.level2Model = level2Model
                }
                goLevelDetail(model)
            }
        })

        firstBt.setOnClickListener {
            // The button does nothing until a root has been chosen in the left list or resolved by
            // a click.
            if (level1Model != null){
                goLevelDetail(level1Model)
            }
        }

        allProjectListAdapter?.setAllProjectListAdapterCallback(object : AllProjectListAdapter.AllProjectListAdapterCallback{
            override fun onClickCallback(model: Itemkind.NewItemKind) {
                // The sentinel id -100 marks the synthetic hot entry: it shows the hot panel and
                // leaves level1Model and the right list unchanged.
                if (model.kindId == -100){//热门
                    view1.visibility = View.GONE
                    view2.visibility = View.VISIBLE
                }else {
                    view1.visibility = View.VISIBLE
                    view2.visibility = View.GONE
                    // Selecting a real root refills the right list, records the root for later
                    // navigation, and shows its icon and name in the header.
                    rightRecyclerViewAdapter?.setData(model.kindId,model.childrenList)
                    level1Model = model
                    // The icon path is appended to the file server base URL with a slash between
                    // them.
                    GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + model.kindIcon,firstImg)
                    firstText.text = model.kindName
                }
            }
        })

        rightRecyclerViewAdapter?.rightRecyclerViewAdapterCallback = (object : RightRecyclerViewAdapter.RightRecyclerViewAdapterCallback{
            // A level-2 tap relies on level1Model, which was already set when its root was picked
            // in the left list.
            override fun onClickCallback(level2: Itemkind.NewItemKind) {
                goLevelDetail(level2)
            }

            override fun onClickCallback(level2: Itemkind.NewItemKind, level3: Itemkind.NewItemKind) {
                // level2Model must be set before navigating, because the level-3 branch of
                // goLevelDetail reads it.
                level2Model = level2
                goLevelDetail(level3)
            }
        })
    }

}
