/*
 * Builds a store home screen that stacks a header view above a sticky-tab list of four child
 * fragments, all inside one pull-to-refresh recycler view, and keeps every child tied to the
 * chosen city. initView creates the header, the fragments and the adapter, and registers this
 * fragment as each child's callback. initData starts the city lookup, and initClick wires refresh,
 * tab loading, buttons and scrolling. The city comes from the saved selection, from location
 * results and from event-bus messages, and each route ends in setAddressText, which pushes the
 * city code into the children. The scroll offset, the idle state and the floating-ad flag are
 * shared by the scroll listener, onState and the header callbacks.
 */
package com.landelia.android.activity.mainFragment

import android.Manifest
import android.animation.ObjectAnimator
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.address.SelectAddressActivity
import com.landelia.android.activity.address.model.SelectCityModel
import com.landelia.android.activity.mainFragment.callback.ScrollStateCallback
import com.landelia.android.activity.mainFragment.manager.StoreFragmentLocationManager
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.landelia.android.activity.mainFragment.storeFragment3.StoreDoctorFragment3
import com.landelia.android.activity.mainFragment.storeFragment3.StoreEvaluateFragment3
import com.landelia.android.activity.mainFragment.storeFragment3.StoreHospitalFragment3
import com.landelia.android.activity.mainFragment.storeFragment3.StoreProjectFragment3
import com.landelia.android.activity.mainFragment.view.storeView.StoreHeadView
import com.landelia.android.activity.search.HomeSearchActivity
import com.landelia.android.activity.store.view.sotreSecondLevel.MyFragmentCallback
import com.landelia.android.base.BaseFragment
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.dialog.HintDialog
import com.landelia.android.utils.DialogADManager
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.LocationUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.utils.ToastManager
import com.landelia.android.utils.UriSchemeManager
import com.landelia.android.view.MyRefreshHeaderView
import com.landelia.android.view.emptyView.BaseEmptyView
import com.landelia.android.view.recyclerview.stickyrv.ParentRecyclerView
import com.landelia.android.view.recyclerview.stickyrv.config.StickAdapter
import com.landelia.android.view.skeleton.StoreFragmentSkeleton
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tbruyelle.rxpermissions2.RxPermissions

import java.util.HashMap

/**
 * Child fragments reach this class through two callbacks: MyFragmentCallback supplies
 * onRecyclerViewIsTopCallback, and ScrollStateCallback supplies onState.
 */
class StoreFragment4 : BaseFragment(), MyFragmentCallback, ScrollStateCallback {

    /**
     * Running sum of the parent list's vertical scroll deltas. The go-to-top button resets it to
     * 0, and the button is shown only while the sum is above 1000.
     */
    private var offset = 0
    var storeHeadView: StoreHeadView? = null
    private var stickAdapter: StickAdapter? = null
    var fragment1: StoreProjectFragment3? = null
    var fragment2: StoreEvaluateFragment3? = null
    var fragment3: StoreDoctorFragment3? = null
    var fragment4: StoreHospitalFragment3? = null
    /**
     * Keys 0 to 3 are the tab positions handed to StickAdapter, filled in initView in the order
     * project, evaluate, doctor, hospital.
     */
    val map = HashMap<Int, Fragment>()

    var locationUtils: LocationUtils? = null
    /**
     * Last idle state applied to the floating ad. It starts as true, meaning the ad rests in
     * place, and onState animates only when the state changes.
     */
    private var scrollState = true
    /**
     * Set to false once the user closes the floating ad, and never set back in this class. While
     * false, both onState and initFloatingWindowView return at once.
     */
    private var isShowFWView = true

    /**
     * Created lazily on the first city mismatch in onEventRefreshData and reused after that.
     */
    var changeCityDialog: HintDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null root, so layout params from the container are not applied to the
        // root view.
        view = inflater.inflate(R.layout.fragment_store4, null)
        return view
    }

    /**
     * Creates the fragments, the header and the adapter that initClick, setAddressText and the
     * callbacks rely on. Until this runs, their safe calls do nothing.
     */
    override fun initView() {
        val activity = context
        storeHeadView = StoreHeadView(context)
        storeHeadView?.initView()
        fragment1 = StoreProjectFragment3()
        fragment2 = StoreEvaluateFragment3()
        fragment3 = StoreDoctorFragment3()
        fragment4 = StoreHospitalFragment3()
        fragment1?.myFragmentCallback = this
        fragment2?.myFragmentCallback = this
        fragment3?.myFragmentCallback = this
        fragment4?.myFragmentCallback = this
        fragment1?.scrollStateCallback = this
        fragment2?.scrollStateCallback = this
        fragment3?.scrollStateCallback = this
        fragment4?.scrollStateCallback = this
        // The non-null assertions hold because the fields were assigned a few lines above.
        map[0] = fragment1!!
        map[1] = fragment2!!
        map[2] = fragment3!!
        map[3] = fragment4!!
        // The adapter is not attached here; the header's first initViewSuccess sets it on the
        // list, after the header view has been added.
        stickAdapter = StickAdapter(requireActivity(), map)
        requireView().findViewById<ParentRecyclerView>(R.id.parentRecyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<ParentRecyclerView>(R.id.parentRecyclerView).setRefreshHeaderView(MyRefreshHeaderView(activity))
        // The skeleton stays visible until initViewSuccess hides the empty view, or until onError
        // replaces it with the network error view.
        requireView().findViewById<BaseEmptyView>(R.id.baseEmptyView).showSkeletonView(StoreFragmentSkeleton(activity))
    }

    override fun initData() {
        checkLocationAndStart()
        DialogADManager.querycoopenad()
        storeHeadView?.refreshData()
    }

    /**
     * Stops any previous LocationUtils before replacing it, so a retry from onError does not leave
     * two lookups running. It shows the saved city first, then requests permissions and starts
     * locating only if they are granted.
     */
    fun checkLocationAndStart() {
        locationUtils?.stop()
        locationUtils = LocationUtils(context)
        val selectCityModel = LocationUtils.getSelectCityMsg()
        if (selectCityModel != null) {
            setAddressText(selectCityModel)
        }
        // The hint is shown only when fine and coarse location are both denied; if either is
        // granted, the hint is hidden.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED
        ) {
            requireView().findViewById<LinearLayout>(R.id.locationHintView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.locationHintView).visibility = View.GONE
        }
        val rxPermissions = RxPermissions(this)
        rxPermissions
            .request(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            ?.subscribe { result ->
                requireView().findViewById<LinearLayout>(R.id.locationHintView).visibility = View.GONE
                if (result) {
                    // The callback is registered before start() so that the first result is not
                    // missed.
                    locationUtils?.setLocationUtilsCallback { address ->
                        if (TextUtils.isEmpty(address)) {
                            val defaultCityMsg = LocationUtils.getDefaultCityMsg()
                            setAddressText(defaultCityMsg)
                            return@setLocationUtilsCallback
                        }
                        locationUtils?.stop()
                        // 区域编码末两位替换为 00，得到城市编码
                        val substring = address.substring(0, address.length - 2)
                        val newAddress = "${substring}00"
                        StoreFragmentLocationManager.querycityopenflag(1, newAddress)
                    }
                    locationUtils?.start()
                } else {
                    // Without permission, the saved selection is shown again, so the label and the
                    // children keep their earlier city.
                    ToastManager.imageToastWarn("没有定位权限")
                    val selectCityMsg = LocationUtils.getSelectCityMsg()
                    setAddressText(selectCityMsg)
                }
            }
    }

    /**
     * Names longer than 5 characters are cut to 5 and given "...". A 7-character name therefore
     * shows as 8 characters, while names of 5 or fewer are shown whole. Every exception, including
     * requireView throwing once the view is gone, is printed and ignored, so the label or some
     * children may stay unchanged.
     */
    fun setAddressText(selectCityModel: SelectCityModel) {
        try {
            var cityName = selectCityModel.cityName
            if (cityName.length > 5) {
                cityName = cityName.substring(0, 5)
                cityName += "..."
            }
            requireView().findViewById<TextView>(R.id.addressBt).text = cityName
            fragment1?.setCityCode(selectCityModel.cityCode)
            fragment2?.setCityCode(selectCityModel.cityCode)
            fragment3?.setCityCode(selectCityModel.cityCode)
            fragment4?.setCityCode(selectCityModel.cityCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onEventRefreshData(event: MessageEvent?) {
        super.onEventRefreshData(event)
        when (event?.code) {
            "SelectLocationMsg" -> {
                // The code assumes that data for this message is a SelectCityModel.
                val selectCityModel = event.data as SelectCityModel
                setAddressText(selectCityModel)
            }
            "CityIsOpen" -> {
                // Null data means no usable city, so the default city is shown and nothing is
                // saved.
                if (event.data == null) {
                    val defaultCityMsg = LocationUtils.getDefaultCityMsg()
                    setAddressText(defaultCityMsg)
                    return
                }
                val selectCityModel = event.data as SelectCityModel
                val databaseModel = LocationUtils.getSelectCityMsg()
                // A saved code of 0 means nothing was chosen yet, so the located city is saved
                // silently. For example, saved 440300 and located 110100 raises the dialog, while
                // saved 0 or saved 110100 saves directly.
                if (databaseModel.cityCode != 0 && databaseModel.cityCode != selectCityModel.cityCode) {
                    // The dialog is built only on the first mismatch. Its text and the city that
                    // "切换" saves are set from each event, and later mismatches show the same
                    // instance again.
                    if (changeCityDialog == null) {
                        changeCityDialog = HintDialog(requireActivity())
                        changeCityDialog?.init()
                    }
                    changeCityDialog?.setData("系统提示", "您当前定位城市为${selectCityModel.cityName}", "取消", "切换")
                    changeCityDialog?.setHintDialogCallback(object : HintDialog.HintDialogCallback {
                        override fun onLeftClickCallback() {}
                        override fun onRightClickCallback() {
                            // Only "切换" saves and applies the located city; the left button keeps
                            // the current one.
                            LocationUtils.setSelectCityMsg(selectCityModel)
                            setAddressText(selectCityModel)
                        }
                    })
                    changeCityDialog?.show(1)
                } else {
                    LocationUtils.setSelectCityMsg(selectCityModel)
                    setAddressText(selectCityModel)
                }
            }
        }
    }

    override fun initClick() {
        // Hides the floating ad, disables roll until the tabs reload, and refreshes the four
        // children and the header. The refresh spinner is stopped later in initViewSuccess or
        // onError.
        requireView().findViewById<ParentRecyclerView>(R.id.parentRecyclerView).setOnRefreshListener {
            requireView().findViewById<LinearLayout>(R.id.rightADView).visibility = View.GONE
            requireView().findViewById<ParentRecyclerView>(R.id.parentRecyclerView).setRoll(false)
            fragment1?.refreshData()
            fragment2?.refreshData()
            fragment3?.refreshData()
            fragment4?.refreshData()
            storeHeadView?.refreshData()
        }
        stickAdapter?.setLoadingTabsListener {
            // Waits 500 ms on the main thread before marking the tabs loaded and re-enabling roll.
            // The try catches requireView throwing if the view has been destroyed within that
            // delay.
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                try {
                    stickAdapter?.onTabsLoaded()
                    requireView().findViewById<ParentRecyclerView>(R.id.parentRecyclerView).setRoll(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, 500)
        }
        requireView().findViewById<TextView>(R.id.addressBt)?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                SelectAddressActivity.StartForHome(activity)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.searchBt)?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                HomeSearchActivity.Start(activity)
            }
        })
        // Closing the ad also sets isShowFWView to false, so later scroll animations and config
        // loads leave the ad hidden.
        requireView().findViewById<ImageView>(R.id.rightADBt).setOnClickListener { v ->
            requireView().findViewById<LinearLayout>(R.id.rightADView).visibility = View.GONE
            isShowFWView = false
        }
        // This empty listener is replaced with a link handler once initFloatingWindowView receives
        // the configuration.
        requireView().findViewById<ImageView>(R.id.rightADImage).setOnClickListener { v -> }
        requireView().findViewById<ImageView>(R.id.goToTopBt).setOnClickListener { v ->
            requireView().findViewById<ParentRecyclerView>(R.id.parentRecyclerView).scrollToPosition(0)
            fragment1?.rollTop()
            fragment2?.rollTop()
            fragment3?.rollTop()
            fragment4?.rollTop()
            offset = 0
            requireView().findViewById<ImageView>(R.id.goToTopBt).visibility = View.GONE
        }
        requireView().findViewById<ParentRecyclerView>(R.id.parentRecyclerView).addOnScrollListener(scrollListener)
        initHeadClick()
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Reports true when scrolling has stopped and false while dragging or settling.
            onState(newState == RecyclerView.SCROLL_STATE_IDLE)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // dy is positive when scrolling down, so after downward moves of 600 and 401 the
            // offset is 1001 and the button appears. Scrolling back up below 1001 hides it again.
            offset += dy
            if (offset > 1000) {
                requireView().findViewById<ImageView>(R.id.goToTopBt).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.goToTopBt).visibility = View.GONE
            }
        }
    }

    /**
     * Also called by the children through ScrollStateCallback. A false state slides the ad 35 dp
     * to the right in 100 ms, and a true state slides it back. Repeated reports of the same state
     * are ignored, so the animation does not restart.
     */
    override fun onState(state: Boolean) {
        if (!isShowFWView) {
            return
        }
        if (scrollState == state) {
            return
        }
        scrollState = state
        if (!state) {
            val animator = ObjectAnimator.ofFloat(requireView().findViewById<View>(R.id.rightADView), "translationX", 0f, QMUIDisplayHelper.dpToPx(35).toFloat())
            animator.setDuration(100)
            animator.start()
        } else if (state) {
            val animator = ObjectAnimator.ofFloat(requireView().findViewById<View>(R.id.rightADView), "translationX", QMUIDisplayHelper.dpToPx(35).toFloat(), 0f)
            animator.setDuration(100)
            animator.start()
        }
    }

    /**
     * Ignores its argument and always scrolls the parent list to position 2.
     */
    override fun onRecyclerViewIsTopCallback(boolean: Boolean) {
        requireView().findViewById<ParentRecyclerView>(R.id.parentRecyclerView).scrollToPosition(2)
    }

    /**
     * 初始化头部视图回调
     */
    private fun initHeadClick() {
        // The first success adds the header and attaches the adapter once. Later successes, such
        // as after a pull-to-refresh when a header already exists, call setTabsLoaded(false)
        // instead of adding the header again.
        storeHeadView?.setStoreHeadViewCallback(object : StoreHeadView.StoreHeadViewCallback {
            override fun initViewSuccess() {
                requireView().findViewById<BaseEmptyView>(R.id.baseEmptyView).hide()
                requireView().findViewById<ParentRecyclerView>(R.id.parentRecyclerView)?.setRefreshing(false)
                if (requireView().findViewById<ParentRecyclerView>(R.id.parentRecyclerView).headerViewCount == 0) {
                    requireView().findViewById<ParentRecyclerView>(R.id.parentRecyclerView).addHeaderView(storeHeadView?.view)
                    if (requireView().findViewById<ParentRecyclerView>(R.id.parentRecyclerView).getAdapter() == null) {
                        requireView().findViewById<ParentRecyclerView>(R.id.parentRecyclerView).setAdapter(stickAdapter)
                    }
                } else {
                    stickAdapter?.setTabsLoaded(false)
                }
            }

            override fun initFloatingWindowView(configurationModel: APPConfigurationModel.Data) {
                if (!isShowFWView) {
                    return
                }
                requireView().findViewById<LinearLayout>(R.id.rightADView).visibility = View.VISIBLE
                // The close button is shown only when isShow is 1; for any other value the ad
                // shows without it.
                if (configurationModel.isShow == 1) {
                    requireView().findViewById<ImageView>(R.id.rightADBt).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.rightADBt).visibility = View.GONE
                }
                // The image path is joined to the file host with a single "/";
                // configurationModel.link is opened when the image is tapped.
                val imgUrl = HttpMethodManger.fileUrl + "/" + configurationModel.imgUrl
                GlideLoadUtils.loadImage(imgUrl, requireView().findViewById<ImageView>(R.id.rightADImage))
                requireView().findViewById<ImageView>(R.id.rightADImage).setOnClickListener { UriSchemeManager.checkUrl(context, configurationModel.link) }
            }

            override fun onError() {
                requireView().findViewById<ParentRecyclerView>(R.id.parentRecyclerView).setRefreshing(false)
                // Retrying reruns the location lookup and reloads the header. A later
                // initViewSuccess then hides the error view.
                requireView().findViewById<BaseEmptyView>(R.id.baseEmptyView).showNetworkErrorView(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        checkLocationAndStart()
                        storeHeadView?.refreshData()
                    }
                })
            }
        })
    }

    override fun onDestroyView() {
        // Stops location before the view is torn down, so its callback does not call
        // setAddressText on a destroyed view.
        locationUtils?.stop()
        super.onDestroyView()
        requireView().findViewById<ParentRecyclerView>(R.id.parentRecyclerView).removeOnScrollListener(scrollListener)
    }
}
