/*
 * Shows the combined search results page: a header with the top projects, questions, doctors and
 * hospitals for a keyword, then a paged list of the remaining projects. A keyword arrives through
 * setKey and filter choices arrive through the city and sort pop-ups. Each of these goes through
 * refreshData, which resets paging and calls searchlist. searchlist serializes a builder-made
 * request, posts it on an IO thread and handles the reply on the main thread: page 1 fills the
 * header via setHeadViewData, and later pages are added by the list's load-more listener. The
 * shared pageIndex and requestSeq fields tie replies to the request state, and initView has to run
 * before initClick, or the header callback and pop-up clicks are wired to nulls and do nothing.
 */
package com.landelia.android.activity.search.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.address.model.SelectCityModel
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.CityPopView
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.SortFiltratePopView
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.model.FiltrateModel
import com.landelia.android.activity.search.adapter.SearchProjectItemAdapter
import com.landelia.android.activity.search.view.SearchSynthesizeHeadView
import com.landelia.android.base.BaseFragment
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.LocationUtils
import com.landelia.android.utils.LogUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import me.jingbin.library.ByRecyclerView

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Appsearch

class SearchSynthesizeFragment : BaseFragment() {
    /**
     * Next page to request. refreshData resets it to 1 and each applied reply increments it, so
     * its value when a reply arrives decides whether that reply replaces the list or adds to it.
     */
    private var pageIndex = 1
    // Bumped on every refresh so replies to requests made before it are ignored.
    private var requestSeq = 0
    var searchKey = ""
    /**
     * Set by setKey and cleared by the first page-1 reply, so the jump check in setHeadViewData
     * runs once per new keyword.
     */
    var isNewSearch = false
    var searchProjectItemAdapter: SearchProjectItemAdapter? = null
    private var searchSynthesizeHeadView: SearchSynthesizeHeadView? = null
    var cityPopView: CityPopView? = null
    var sortFiltratePopView: SortFiltratePopView? = null
    /**
     * Sent as sortType; the sort pop-up offers only codes 0, 2 and 3.
     */
    var selectFiltrateCode = 0 //0-智能 2-评分最高 3-离我最近
    /**
     * Sent as cityId; stays 0 until a city is picked in the city pop-up.
     */
    private var currentCityId = 0

    /**
     * Caps on how many entries of each kind the header shows; maxProjectCount also decides how
     * many first-page items are kept out of the list below the header.
     */
    val maxProjectCount = 4
    val maxQuestionCount = 2
    val maxDoctorCount = 2
    val maxHospitalCount = 2

    /**
     * Makes sure an arguments bundle exists, so setKey can store the key even before the view is
     * created; initView reads it back.
     */
    init {
        if (arguments == null) {
            arguments = Bundle()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        view = layoutInflater.inflate(R.layout.fragment_search_synthesize, null)
        return view
    }

    /**
     * Keeps the keyword in both the field and the arguments, marks it as new, and reloads at once
     * only when isLoaded is true.
     */
    fun setKey(key: String) {
        this.searchKey = key
        arguments?.putString("key", key)

        isNewSearch = true
        if (isLoaded) {
            refreshData()
        }
    }

    override fun initView() {
        // Prefers the key saved in arguments and falls back to the current field when none was
        // stored.
        searchKey = arguments?.getString("key") ?: searchKey

        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.setLayoutManager(
            LinearLayoutManager(
                activity
            )
        )

        searchProjectItemAdapter = SearchProjectItemAdapter(context)
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)
            ?.setAdapter(searchProjectItemAdapter)

        searchSynthesizeHeadView = SearchSynthesizeHeadView(context)
        searchSynthesizeHeadView?.initView()
        // The header sits above the adapter's rows inside the same recycler, so it scrolls with
        // the list.
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)
            ?.addHeaderView(searchSynthesizeHeadView?.view)

        initFiltrateView()
    }

    override fun initData() {
        refreshData()
    }

    override fun initClick() {
        searchSynthesizeHeadView?.callback = (object :
            SearchSynthesizeHeadView.SearchSynthesizeHeadViewCallback {
            override fun onAllClick(type: Int) {
                // Maps the header's "all" buttons to events: 1 for doctors, 2 for hospitals, 3 for
                // questions; any other value is ignored.
                when (type) {
                    1 -> {
                        sendEventMessage(MessageEvent("JumpToSearchDoctor"))
                    }

                    2 -> {
                        sendEventMessage(MessageEvent("JumpToSearchHospital"))
                    }

                    3 -> {
                        sendEventMessage(MessageEvent("JumpToSearchQuestion"))
                    }
                }
            }
        })

        //城市
        getView()?.findViewById<LinearLayout>(R.id.doctorFiltrateBt1)
            ?.setOnClickListener {
                // Clears both filter buttons first so that only the tapped one is highlighted,
                // then flips its arrow and opens the city pop-up under it.
                resetFiltrateButton()
                getView()?.findViewById<TextView>(R.id.filtrateText1)
                    ?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                getView()?.findViewById<ImageView>(R.id.filtrateIcon1)
                    ?.setImageResource(R.mipmap.sanjiao3)
                getView()?.findViewById<ImageView>(R.id.filtrateIcon1)
                    ?.setRotationX(180F)
                cityPopView?.show(getView()!!.findViewById(R.id.doctorFiltrateBt1))
            }

        //筛选
        getView()?.findViewById<LinearLayout>(R.id.doctorFiltrateBt2)
            ?.setOnClickListener {
                // Same highlight steps as the city button, but this one opens the sort pop-up.
                resetFiltrateButton()
                getView()!!.findViewById<TextView>(R.id.filtrateText2)
                    .setTextColor(ContextCompat.getColor(context, R.color.red1))
                getView()!!.findViewById<ImageView>(R.id.filtrateIcon2)
                    .setImageResource(R.mipmap.sanjiao3)
                getView()!!.findViewById<ImageView>(R.id.filtrateIcon2)
                    .setRotationX(180F)
                sortFiltratePopView?.show(getView()!!.findViewById(R.id.doctorFiltrateBt2))
            }

        getView()!!.findViewById<ByRecyclerView>(R.id.recyclerView)
            .setOnLoadMoreListener {
                searchlist()
            }
    }

    private fun initFiltrateView() {
        //城市
        cityPopView = CityPopView(requireActivity())
        cityPopView?.cityPopViewCallback = (object : CityPopView.CityPopViewCallback {
            override fun onSelectIndex(model: SelectCityModel) {
                // Picking a city updates the filter and its label, then restarts from page 1.
                currentCityId = model.cityCode
                getView()!!.findViewById<TextView>(R.id.filtrateText1).text =
                    model.cityName
                refreshData()
            }

            // Closing this pop-up resets the button highlight and also dismisses the sort pop-up.
            override fun onCloseView() {
                resetFiltrateButton()
                sortFiltratePopView?.dismiss()
            }
        })
        cityPopView?.init()

        //智能排序
        sortFiltratePopView = SortFiltratePopView(requireActivity())
        sortFiltratePopView?.init()

        // Sort choices with their codes; the first starts selected, matching the initial
        // selectFiltrateCode of 0.
        val list1 = arrayListOf<FiltrateModel>()
        //0-智能  2-评分最高  3-离我最近
        list1.add(FiltrateModel(true, "智能排序", 0))
        list1.add(FiltrateModel(false, "好评优先", 2))
        list1.add(FiltrateModel(false, "离我最近", 3))

        sortFiltratePopView?.sortFiltrateAdapter?.setData(list1)
        sortFiltratePopView?.setSortFiltrateView1Callback(object :
            SortFiltratePopView.SortFiltrateView1Callback {
            override fun onSelectIndex(title: String, code: Int) {
                getView()?.findViewById<TextView>(R.id.filtrateText2)?.text = title
                selectFiltrateCode = code
                refreshData()
            }

            override fun onCloseView() {
                resetFiltrateButton()
                cityPopView?.dismiss()
            }
        })
    }

    private fun resetFiltrateButton() {
        getView()?.findViewById<TextView>(R.id.filtrateText1)
            ?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        getView()?.findViewById<ImageView>(R.id.filtrateIcon1)
            ?.setImageResource(R.mipmap.sanjiao2)
        getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.setRotationX(0F)
        getView()?.findViewById<TextView>(R.id.filtrateText2)
            ?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        getView()?.findViewById<ImageView>(R.id.filtrateIcon2)
            ?.setImageResource(R.mipmap.sanjiao2)
        getView()?.findViewById<ImageView>(R.id.filtrateIcon2)?.setRotationX(0F)
        getView()?.findViewById<TextView>(R.id.filtrateText3)
            ?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        getView()?.findViewById<ImageView>(R.id.filtrateIcon3)
            ?.setImageResource(R.mipmap.sanjiao2)
        getView()?.findViewById<ImageView>(R.id.filtrateIcon3)?.setRotationX(0F)
    }

    /**
     * Starting again at page 1 and bumping requestSeq means any reply still in flight, including a
     * pending load-more, is dropped in onNext.
     */
    private fun refreshData() {
        pageIndex = 1
        requestSeq++
        searchlist()
    }

    private fun setHeadViewData(data: Appsearch.SearchList) {
        // Only on the first reply after setKey: if the exact matches are all doctors or all
        // hospitals, the host is asked to jump to that tab; with both kinds or neither, the page
        // stays here.
        if (isNewSearch) {
            isNewSearch = false
            if (data.exactDoctorsList.size > 0 && data.exactHospitalsList.size == 0) {
                sendEventMessage(MessageEvent("JumpToSearchDoctor"))
            }

            if (data.exactDoctorsList.size == 0 && data.exactHospitalsList.size > 0) {
                sendEventMessage(MessageEvent("JumpToSearchHospital"))
            }
        }

        // Header projects are the first maxProjectCount items, so 7 items give the first 4.
        val projectList = arrayListOf<Appsearch.SearchListItem>()
        if (data.itemsList.size > maxProjectCount) {
            projectList.addAll(data.itemsList.subList(0, maxProjectCount))
        } else {
            projectList.addAll(data.itemsList)
        }

        val questionList = arrayListOf<Appsearch.SearchListQuestion>()
        if (data.questionsList.size > maxQuestionCount) {
            questionList.addAll(data.questionsList.subList(0, maxQuestionCount))
        } else {
            questionList.addAll(data.questionsList)
        }

        // Exact doctors come first, then fuzzy ones fill the free slots. For example, 1 exact
        // doctor and 3 in doctorsList give the exact one plus the first from doctorsList, 2 in
        // all.
        val doctorList = arrayListOf<Appsearch.SearchListDoctor>()
        if (data.exactDoctorsList.size > maxDoctorCount) {
            doctorList.addAll(data.exactDoctorsList.subList(0, maxDoctorCount))
        } else {
            doctorList.addAll(data.exactDoctorsList)
        }
        if (doctorList.size < maxDoctorCount) {
            for (doctor in data.doctorsList) {
                doctorList.add(doctor)
                if (doctorList.size == maxDoctorCount) {
                    break
                }
            }
        }

        val hospitalList = arrayListOf<Appsearch.SearchListHospital>()
        if (data.exactHospitalsList.size > maxHospitalCount) {
            hospitalList.addAll(data.exactHospitalsList.subList(0, maxHospitalCount))
        } else {
            hospitalList.addAll(data.exactHospitalsList)
        }
        // Hospitals follow the same exact-first, then top-up rule as doctors.
        if (hospitalList.size < maxHospitalCount) {
            for (hospital in data.hospitalsList) {
                hospitalList.add(hospital)
                if (hospitalList.size == maxHospitalCount) {
                    break
                }
            }
        }

        // The empty-state panel shows only when all four header lists are empty.
        if ((projectList.size + questionList.size + doctorList.size + hospitalList.size) > 0) {
            getView()!!.findViewById<RelativeLayout>(R.id.noData).visibility = View.GONE
        } else {
            getView()!!.findViewById<RelativeLayout>(R.id.noData).visibility = View.VISIBLE
        }
        searchSynthesizeHeadView?.setData(searchKey, projectList, questionList, doctorList, hospitalList)
    }

    private fun searchlist() {
        // Stays empty for guests; logged-in users send their account id as customerId.
        var accountId = ""
        if (UserTokenManager.isLogin()) {
            accountId = UserTokenManager.getAccountMessage()?.accountId.toString()
        }

        LogUtils.e("searchKey1", searchKey)

        val requestData = Appsearch.SearchListRequest.newBuilder().apply {
            content = searchKey
            customerId = accountId
            // Coordinates come from the last GPS values in LocationUtils, converted to strings.
            cusLng = LocationUtils.longitudeGps.toString()
            cusLat = LocationUtils.latitudeGps.toString()
            kind = 1
            cityId = currentCityId
            sortType = selectFiltrateCode
            page = pageIndex
            size = MyApplication.pageSize
        }.build()

        val requestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            requestData.toByteArray()
        )
        // Captures the sequence number at send time; onNext compares it with the current one to
        // drop replies that a refresh has overtaken.
        val seq = requestSeq
        val listener = object : ResultCallbackListener<Appsearch.SearchListResponse>() {
            override fun onNext(it: Appsearch.SearchListResponse) {
                if (seq != requestSeq) return
                // A server error code goes to HttpResultCallback and marks the load-more as
                // failed; pageIndex is not advanced, so a retry asks for the same page.
                if (!HttpResultCallback.onNext(it.base.errCode, it.base.errMsg)) {
                    getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreFail()
                    return
                }
                try {
                    var listData = it.data.itemsList
                    // pageIndex is read when the reply arrives: 1 means this reply replaces the
                    // header and list, and any higher value means it is added to them.
                    if (pageIndex == 1) {
                        getView()!!.findViewById<ByRecyclerView>(R.id.recyclerView)
                            .setRefreshing(false)

                        setHeadViewData(it.data)

                        // The first items are shown in the header, the rest go to the list
                        if (listData.size > maxProjectCount) {
                            // With a page size of 10 and 10 items, items 0-3 go to the header and
                            // 4-9 to the list. With 4 or fewer items the list is empty and the
                            // highlight key is cleared.
                            listData = listData.subList(maxProjectCount, listData.size)
                            searchProjectItemAdapter?.keyStr = searchKey
                            searchProjectItemAdapter?.setData(listData)
                        } else {
                            searchProjectItemAdapter?.keyStr = ""
                            searchProjectItemAdapter?.setData(arrayListOf())
                        }

                    } else {
                        getView()!!.findViewById<ByRecyclerView>(R.id.recyclerView)
                            .loadMoreComplete()
                        // Later pages are added whole, since only page 1 shares items with the
                        // header.
                        searchProjectItemAdapter?.addData(it.data.itemsList)
                    }

                    // A page shorter than the page size is taken as the last one; the check uses
                    // the full item count, not the part left after the header.
                    if (it.data.itemsList.size < MyApplication.pageSize) {
                        getView()!!.findViewById<ByRecyclerView>(R.id.recyclerView)
                            .loadMoreEnd()
                    }
                    // Advanced only after a reply is applied, so a reply that fails or throws
                    // leaves the next load-more on the same page.
                    pageIndex++
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                // Network failures mark the load-more as failed and leave pageIndex unchanged.
                getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreFail()
            }

            override fun onComplete() {
                loadingDialog?.dismiss()
            }

            override fun onSubscribe(d: Disposable) {
            }
        }

        // The call runs on an IO thread and its callbacks run on the main thread, so the listener
        // can update views directly.
        val observable: Observable<Appsearch.SearchListResponse> = HttpMethodManger.getInstances()
            .apiService.searchlist(requestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, listener)
    }
}
