/*
 * Declares the backend's HTTP calls as a Retrofit service interface, with each function binding
 * one POST path to one reply type from the wellalia classes. Retrofit builds the implementing
 * object at run time from the annotations alone, so a Kotlin function name never reaches the
 * server. The caller builds each request body as an OkHttp RequestBody, and Retrofit sends it
 * unchanged with no converter involved. Each call returns an RxJava 2 Observable that sends
 * nothing until it is subscribed. The Retrofit instance behind this interface must therefore
 * register an RxJava 2 call adapter and a converter able to produce the wellalia reply types. The
 * interface keeps no state and needs no call order, and only upload declares headers of its own.
 */
package com.landelia.android.baseHttp.http

import okhttp3.RequestBody

import wellalia.Appsearch
import wellalia.Attention
import wellalia.Channel
import wellalia.Chcustomer
import wellalia.Chmystore
import wellalia.Chorder
import wellalia.Chstore
import wellalia.Chwallet
import wellalia.City
import wellalia.Collect
import wellalia.Comment
import wellalia.Common
import wellalia.Community
import wellalia.Coupon
import wellalia.Customer
import wellalia.Diagnose
import wellalia.Doctor
import wellalia.Hospital
import wellalia.Itemkind
import wellalia.Law
import wellalia.Member
import wellalia.Message
import wellalia.Model
import wellalia.Order
import wellalia.Pay
import wellalia.Project
import wellalia.Sign
import wellalia.Upload
import wellalia.Wiki

import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

/**
 * Retrofit.create turns this interface into a proxy and parses a function's annotations the first
 * time that function is invoked, unless eager validation is on, so a malformed annotation fails at
 * call time rather than at build time. Every path starts with a slash, so Retrofit resolves it
 * against the host alone and drops any path the base URL carries. For example, a base URL ending
 * in /api/ plus /aesm/app/signin requests /aesm/app/signin on that host, not /api/aesm/app/signin.
 */
interface Api {

    /**
     * 获取医院信息
     */
    @POST("/aesm/app/hospital/info")
    fun hospitalInfo(
        @Body body: RequestBody
    ): io.reactivex.Observable<Hospital.GetHospitalInfoResp>


    /**
     * 医院列表
     */
    @POST("/aesm/app/hospital/list")
    fun hospitalList(
        @Body body: RequestBody
    ): io.reactivex.Observable<Hospital.GetHospitalListResp>

    /**
     * 获取医生信息
     */
    @POST("/aesm/app/doctor/info")
    fun doctorInfo(
        @Body body: RequestBody
    ): io.reactivex.Observable<Doctor.GetDoctorInfoResp>

    /**
     * 医生列表
     */
    @POST("/aesm/app/doctor/list")
    fun doctorList(
        @Body body: RequestBody
    ): io.reactivex.Observable<Doctor.GetDoctorListResp>


    /**
     * 获取3D模型信息列表
     */
    @POST("/aesm/app/customer/getmodellist")
    fun getmodellist(
        @Body body: RequestBody
    ): io.reactivex.Observable<Model.GetModelListResp>

    /**
     * 删除3D模型
     */
    @POST("/aesm/app/customer/delmodel")
    fun delmodel(
        @Body body: RequestBody
    ): io.reactivex.Observable<Model.DelModelResp>

    /**
     * 获取用户3D模型
     */
    @POST("/aesm/app/diagnose/getuser3dmodel")
    fun getuser3dmodel(
        @Body body: RequestBody
    ): io.reactivex.Observable<Model.GetUser3DModelResp>

    /**
     * This call and hotsearchlist sit directly under /aesm/app with no module segment. Their
     * replies still come from Appsearch, the same family as searchlist and searchtiplist at the
     * end of the interface.
     */
    @POST("/aesm/app/aoevaluatelist")
    fun aoevaluatelist(
        @Body body: RequestBody):
            io.reactivex.Observable<Appsearch.AoEvaluateListResponse>

    /**
     * Like every call here, the returned Observable is cold. Nothing is sent until subscription,
     * and each new subscription to the same Observable sends the request again.
     */
    @POST("/aesm/app/hotsearchlist")
    fun hotsearchlist(
        @Body body: RequestBody):
            io.reactivex.Observable<Appsearch.HotSearchListResponse>



    /**
     * Message replies use the Response suffix rather than the Resp suffix used by most other
     * families, so a search for a reply class has to use the exact suffix.
     */
    @POST("/aesm/app/message/querymessagereply")
    fun querymessagereply(
        @Body body: RequestBody):
            io.reactivex.Observable<Message.QueryMessageReplyResponse>


    /**
     * This call belongs with querymessagereply, querymessagefans, querymessagenotify and
     * statunreadnumber, which all share the /aesm/app/message prefix. Each takes only a
     * caller-built body, so any paging or filter fields have to be encoded in that body.
     */
    @POST("/aesm/app/message/querymessagepraise")
    fun querymessagepraise(
        @Body body: RequestBody):
            io.reactivex.Observable<Message.QueryMessagePraiseResponse>

    /**
     * The four ad calls queryadtask, querycoopenad, adtaskclick and adpalceclick are posted
     * straight under /aesm/app, but their reply classes are nested in City.
     */
    @POST("/aesm/app/queryadtask")
    fun queryadtask(
        @Body body: RequestBody):
            io.reactivex.Observable<City.QueryAdTaskResponse>

    @POST("/aesm/app/querycoopenad")
    fun querycoopenad(
        @Body body: RequestBody):
            io.reactivex.Observable<City.QueryCoopenAdResponse>


    /**
     * Under Retrofit's RxJava 2 adapter, an Observable of a body type emits the parsed body once
     * and then completes. A non-2xx status arrives in onError as an HttpException and a network
     * failure as an IOException. A subscriber with no error consumer lets these failures reach
     * RxJavaPlugins.onError.
     */
    @POST("/aesm/app/adtaskclick")
    fun adtaskclick(
        @Body body: RequestBody):
            io.reactivex.Observable<City.AdTaskClickResponse>

    /**
     * The path is spelled adpalceclick while the reply class is AdPlaceClickResponse. Only the
     * path string reaches the server, so the two spellings cannot be aligned by editing just one
     * of them.
     */
    @POST("/aesm/app/adpalceclick")
    fun adpalceclick(
        @Body body: RequestBody):
            io.reactivex.Observable<City.AdPlaceClickResponse>


    /**
     * The three pay calls share the /aesm/app/pay prefix and the Pay reply family. The interface
     * imposes no order between them, so any sequence such as handling before querying is left to
     * the caller.
     */
    @POST("/aesm/app/pay/orderpayprevhandle")
    fun orderpayprevhandle(
        @Body body: RequestBody):
            io.reactivex.Observable<Pay.OrderPayPrevHandleResp>

    /**
     * A repeat or retry on the returned Observable sends a fresh request for each resubscription,
     * because the adapter gives every subscriber its own copy of the underlying call.
     */
    @POST("/aesm/app/pay/orderpayquery")
    fun orderpayquery(
        @Body body: RequestBody):
            io.reactivex.Observable<Pay.OrderPayQueryResp>

    @POST("/aesm/app/pay/getpaybaseinfo")
    fun getpaybaseinfo(
        @Body body: RequestBody):
            io.reactivex.Observable<Pay.GetPayBaseInfoResp>


    /**
     * 账号密码登录
     */
    @POST("/aesm/app/signin")
    fun signin(
        @Body body: RequestBody):
            io.reactivex.Observable<Sign.SignInResp>

    /**
     * signin and signout declare no header, so they carry their data only in the body. Any header
     * the server expects, such as a session value, has to be added by the OkHttp client that
     * Retrofit is built on.
     */
    @POST("/aesm/app/signout")
    fun signout(
        @Body body: RequestBody):
            io.reactivex.Observable<Sign.SignOutResp>

    /**
     * The function name does not appear in the request. This function, orderRefundApplyReason and
     * orderCommentTags all post to the same getinitconfigmap path and share GetInitConfigMapResp,
     * so the body the caller builds is the only thing that decides what comes back.
     */
    @POST("/aesm/app/getinitconfigmap")
    fun getlawyerType(
        @Body body: RequestBody):
            io.reactivex.Observable<Common.GetInitConfigMapResp>



    /**
     * gettimestamp, getuniqueid, the config alias calls and the two auth-code calls all take their
     * reply classes from Common.
     */
    @POST("/aesm/app/gettimestamp")
    fun gettimestamp(
        @Body body: RequestBody):
            io.reactivex.Observable<Common.GetTimestampResp>


    /**
     * Each invocation of this function is an independent request, and the interface keeps no
     * cached value between calls.
     */
    @POST("/aesm/app/getuniqueid")
    fun getuniqueid(
        @Body body: RequestBody):
            io.reactivex.Observable<Common.GetUniqueIdResp>


    /**
     * This is the second alias of the getinitconfigmap endpoint. Removing or renaming one alias
     * leaves the others working, since each is bound only by its own annotation.
     */
    @POST("/aesm/app/getinitconfigmap")
    fun orderRefundApplyReason(
        @Body body: RequestBody):
            io.reactivex.Observable<Common.GetInitConfigMapResp>


    /**
     * This is the third alias of the getinitconfigmap endpoint. Its request differs from the other
     * two only in the body its caller passes.
     */
    @POST("/aesm/app/getinitconfigmap")
    fun orderCommentTags(
        @Body body: RequestBody):
            io.reactivex.Observable<Common.GetInitConfigMapResp>




    /**
     * sendauthcode and verifyauthcode are separate requests with separate Common reply types.
     * Nothing here links them, so any value that ties a sent code to its check has to travel in
     * the two bodies.
     */
    @POST("/aesm/app/sendauthcode")
    fun sendauthcode(
        @Body body: RequestBody):
            io.reactivex.Observable<Common.SendAuthCodeResp>

    /**
     * This function's reply type is Common.VerifyAuthCodeResp, a different class from the
     * SendAuthCodeResp returned by the send step.
     */
    @POST("/aesm/app/verifyauthcode")
    fun verifyauthcode(
        @Body body: RequestBody):
            io.reactivex.Observable<Common.VerifyAuthCodeResp>


    //query appconfig

    @POST("/aesm/app/queryappconfig")
    fun queryappconfig(
        @Body body: RequestBody):
            io.reactivex.Observable<City.QueryAppConfigResponse>


    /**
     * The customer calls share the /aesm/app/customer prefix, and most of them reply with Customer
     * types.
     */
    @POST("/aesm/app/customer/getcentrepage")
    fun getcentrepage(
        @Body body: RequestBody):
            io.reactivex.Observable<Customer.GetCentrePageResp>

    /**
     * The coupon list here comes under the customer path with a Customer reply. The calls under
     * /aesm/app/coupon below use the separate Coupon family.
     */
    @POST("/aesm/app/customer/getcustomercouponlist")
    fun getcustomercouponlist(
        @Body body: RequestBody):
            io.reactivex.Observable<Customer.GetCustomerCouponListResp>

    /**
     * As with every function here, Retrofit passes the body through untouched, so its media type
     * comes from the RequestBody the caller creates.
     */
    @POST("/aesm/app/customer/getcustomerinfo")
    fun getcustomerinfo(
        @Body body: RequestBody):
            io.reactivex.Observable<Customer.GetCustomerInfoResp>

    /**
     * This call sits under the customer path but replies with a Model type. The same holds for
     * getmodellist and delmodel, while getuser3dmodel also returns a Model type from the diagnose
     * path.
     */
    @POST("/aesm/app/customer/getmodelinfo")
    fun getmodelinfo(
        @Body body: RequestBody):
            io.reactivex.Observable<Model.GetModelInfoResp>

    /**
     * Write-style calls such as this one and updatecustomer return their own reply classes.
     * Whether the server accepted the change has to be read from the emitted reply, not from the
     * absence of an error.
     */
    @POST("/aesm/app/customer/addfeedback")
    fun addfeedback(
        @Body body: RequestBody):
            io.reactivex.Observable<Customer.AddFeedBackResp>

    /**
     * A failure here surfaces only through onError, and a success emits exactly one reply, so
     * callers can treat the Observable as a single-shot result.
     */
    @POST("/aesm/app/customer/updatecustomer")
    fun updatecustomer(
        @Body body: RequestBody):
            io.reactivex.Observable<Customer.UpdateCustomerResp>



    /**
     * gethomepage and gethomepagequestionlist are separate requests, and nothing here combines
     * them, so any merging of their results has to be done by the caller.
     */
    @POST("/aesm/app/customer/gethomepage")
    fun gethomepage(
        @Body body: RequestBody):
            io.reactivex.Observable<Customer.GetHomePageResp>

    /**
     * This call replies with Customer.GetHomePageQuestionListResp, although other question data
     * comes from the Community and Itemkind families.
     */
    @POST("/aesm/app/customer/gethomepagequestionlist")
    fun gethomepagequestionlist(
        @Body body: RequestBody):
            io.reactivex.Observable<Customer.GetHomePageQuestionListResp>

    /**
     * This call uses the same customer prefix and the same pass-through body as the rest of the
     * group.
     */
    @POST("/aesm/app/customer/addpushreport")
    fun addpushreport(
        @Body body: RequestBody):
            io.reactivex.Observable<Customer.AddPushReportResp>


    /**
     * Unlike most paths, the coupon paths keep capital letters. Retrofit sends them verbatim and
     * URL paths are case-sensitive, so the annotation has to match the server's spelling letter
     * for letter.
     */
    @POST("/aesm/app/coupon/GetCouponForUserId")
    fun getCouponForUserId(
        @Body body: RequestBody):
            io.reactivex.Observable<Coupon.GetCouponForUserIdResp>

    /**
     * This coupon path is written in mixed case as well, and its reply type is
     * Coupon.GetCanUseCouponForKindIdUserIdResp.
     */
    @POST("/aesm/app/coupon/GetCanUseCouponForKindIdUserId")
    fun getCanUseCouponForKindIdUserId(
        @Body body: RequestBody):
            io.reactivex.Observable<Coupon.GetCanUseCouponForKindIdUserIdResp>

    /**
     * The path segment GetCanCouponForUserId differs from the one above only by the missing Use
     * and KindId parts. It is a separate endpoint with a separate reply class.
     */
    @POST("/aesm/app/coupon/GetCanCouponForUserId")
    fun getCanCouponForUserId(
        @Body body: RequestBody):
            io.reactivex.Observable<Coupon.GetCanCouponForUserIdResp>

    /**
     * This call is the last of the four /aesm/app/coupon calls, and it uses the same mixed-case
     * path style as the other three.
     */
    @POST("/aesm/app/coupon/UserGetCoupon")
    fun userGetCoupon(
        @Body body: RequestBody):
            io.reactivex.Observable<Coupon.UserGetCouponResp>


    /**
     * The law calls share the /aesm/app/law prefix and the Law reply family, and all of them are
     * lowercase.
     */
    @POST("/aesm/app/law/addlawserverbill")
    fun addlawserverbill(
        @Body body: RequestBody):
            io.reactivex.Observable<Law.AddLawServerBillResp>

    /**
     * Counts, info, records and lists in this group each have their own reply class, so switching
     * one call's reply type means editing that function's return type.
     */
    @POST("/aesm/app/law/getlawserverbillcount")
    fun getlawserverbillcount(
        @Body body: RequestBody):
            io.reactivex.Observable<Law.GetLawServerBillCountResp>

    @POST("/aesm/app/law/getlawserverbillinfo")
    fun getlawserverbillinfo(
        @Body body: RequestBody):
            io.reactivex.Observable<Law.GetLawServerBillInfoResp>

    @POST("/aesm/app/law/getlawserverrecord")
    fun getlawserverrecord(
        @Body body: RequestBody):
            io.reactivex.Observable<Law.GetLawServerRecordResp>

    /**
     * This path begins with getmyserverbilllist, so unlike its neighbours it has no law in its
     * final segment.
     */
    @POST("/aesm/app/law/getmyserverbilllist")
    fun getmyserverbilllist(
        @Body body: RequestBody):
            io.reactivex.Observable<Law.GetMyServerBillListResp>

    /**
     * As in every other function, a call with a body that fails to serialise is never sent,
     * because the RequestBody is built before the call and is only passed in.
     */
    @POST("/aesm/app/law/getuserlawrights")
    fun getuserlawrights(
        @Body body: RequestBody):
            io.reactivex.Observable<Law.GetUserLawRightsResp>

    /**
     * This call and addlawserverbill are the two law calls whose names suggest a write. Their
     * outcome can be read only from their replies.
     */
    @POST("/aesm/app/law/userreplyserverbill")
    fun userreplyserverbill(
        @Body body: RequestBody):
            io.reactivex.Observable<Law.UserReplyServerBillResp>



    /**
     * The member calls share /aesm/app/member, but two of them, GetMemberDetailInfo and
     * GetMemberInfoList, use capitalised path segments.
     */
    @POST("/aesm/app/member/addusermemberorder")
    fun addusermemberorder(
        @Body body: RequestBody):
            io.reactivex.Observable<Member.AddUserMemberOrderResp>

    /**
     * The reply class is referenced exactly as it is spelled in wellalia.Member, so this line has
     * to follow any rename on that side.
     */
    @POST("/aesm/app/member/getuserbuymemberrecord")
    fun getuserbuymemberrecord(
        @Body body: RequestBody):
            io.reactivex.Observable<Member.GetUserBuyMembeRrecordResp>

    /**
     * This call's reply type is Member.GetUserUpMemberNeedPayInfoResp, and the caller builds the
     * body like every other call here.
     */
    @POST("/aesm/app/member/getuserupmemberneedpayinfo")
    fun getuserupmemberneedpayinfo(
        @Body body: RequestBody):
            io.reactivex.Observable<Member.GetUserUpMemberNeedPayInfoResp>

    /**
     * Kotlin allows the capitalised function name used here. Callers invoke it as
     * GetMemberDetailInfo, and the request path keeps its capitals as well.
     */
    @POST("/aesm/app/member/GetMemberDetailInfo")
    fun GetMemberDetailInfo(
        @Body body: RequestBody):
            io.reactivex.Observable<Member.GetMemberDetailInfoResp>

    /**
     * This call replies with Member.GetMemberInfoListResp, which is a different class from the
     * detail reply above.
     */
    @POST("/aesm/app/member/GetMemberInfoList")
    fun GetMemberInfoList(
        @Body body: RequestBody):
            io.reactivex.Observable<Member.GetMemberInfoListResp>


    /**
     * This channel call lives under /aesm/app/channel, while the store-side channel calls near the
     * end post to /aesm/channel without the app segment.
     */
    @POST("/aesm/app/channel/storeserviceclasslist")
    fun storeserviceclasslist(
        @Body body: RequestBody):
            io.reactivex.Observable<Channel.StoreServiceClassListResp>

//    thirdpartybindphone

    @POST("/aesm/app/thirdpartybindphone")
    fun thirdpartybindphone(
        @Body body: RequestBody):
            io.reactivex.Observable<Sign.ThirdPartyBindPhoneResp>


    /**
     * The wiki functions carry a wiki prefix that the paths lack. Their calls go to
     * /aesm/app/wiki, and the replies come from the Wiki family.
     */
    @POST("/aesm/app/wiki/instrumentlist")
    fun wikiInstrumentList(
        @Body body: RequestBody):
            io.reactivex.Observable<Wiki.WikiInstrumentListResp>
//    instrumentinfo


    @POST("/aesm/app/wiki/instrumentinfo")
    fun wikiInstrumentInfo(
        @Body body: RequestBody):
            io.reactivex.Observable<Wiki.WikiInstrumentInfoResp>

//    wiki itemlist
    @POST("/aesm/app/wiki/itemlist")
    fun wikiItemList(
        @Body body: RequestBody):
            io.reactivex.Observable<Wiki.WikiItemListResp>

    /**
     * The item list and item info calls are separate requests, so any identifier taken from a list
     * reply has to be put into this call's body by the caller.
     */
    @POST("/aesm/app/wiki/iteminfo")
    fun wikiItemInfo(
        @Body body: RequestBody):
            io.reactivex.Observable<Wiki.WikiItemInfoResp>

    /**
     * The function name wikiPopupList differs from its path, popularinstrumentlist. Only the path
     * decides which endpoint is called.
     */
    @POST("/aesm/app/wiki/popularinstrumentlist")
    fun wikiPopupList(
        @Body body: RequestBody):
            io.reactivex.Observable<Wiki.WikiPopularInstrumentResp>




    /**
     * This call is another /aesm/app/message call, and like that group it replies with a
     * Response-suffixed type.
     */
    @POST("/aesm/app/message/querymessagefans")
    fun querymessagefans(
        @Body body: RequestBody):
            io.reactivex.Observable<Message.QueryMessageFansResponse>

//    querymessagenotify

    @POST("/aesm/app/message/querymessagenotify")
    fun querymessagenotify(
        @Body body: RequestBody):
            io.reactivex.Observable<Message.QueryMessageNotifyResponse>


    /**
     * This call is the last message endpoint, and its reply type is
     * Message.StatUnreadNumberResponse.
     */
    @POST("/aesm/app/message/statunreadnumber")
    fun statunreadnumber(
        @Body body: RequestBody):
            io.reactivex.Observable<Message.StatUnreadNumberResponse>

    /**
     * This is the only call outside the /aesm tree and the only one with per-call headers. Each
     * entry of map becomes a request header, and Retrofit rejects a null map, key or value with
     * IllegalArgumentException. The body is sent as is, so a multipart or binary payload has to be
     * fully built, with its content type, before this call.
     */
    @POST("/upload2")
    fun upload(
        @HeaderMap map: Map<String, String>,
        @Body body: RequestBody):
            io.reactivex.Observable<Upload.UploadResponse>




    /**
     * AddOrder keeps a capital letter in its path while the other order calls are lowercase. The
     * function is named addOrders, but only the path string reaches the server.
     */
    @POST("/aesm/app/order/AddOrder")
    fun addOrders(
        @Body body: RequestBody):
            io.reactivex.Observable<Order.AddOrderResp>

    /**
     * Most order functions are named orderX while their paths use the server's lowercase names.
     * For example, orderAfterList posts to getorderaftersalelist, so a path should be looked up in
     * the annotation rather than guessed from the function name.
     */
    @POST("/aesm/app/order/getorderaftersalelist")
    fun orderAfterList(
        @Body body: RequestBody):
            io.reactivex.Observable<Order.GetOrderAfterSaleListResp>

//    applyforaftersale

    @POST("/aesm/app/order/applyforaftersale")
    fun orderAfterApply(
        @Body body: RequestBody):
            io.reactivex.Observable<Order.ApplyForAfterSaleResp>

//    order/getitemschemedetail

    @POST("/aesm/app/order/getitemschemedetail")
    fun orderItemDetail(
        @Body body: RequestBody):
            io.reactivex.Observable<Order.GetItemSchemeDetailResp>
    //order/getaftersaleinfo


    @POST("/aesm/app/order/getaftersaleinfo")
    fun orderAfterDetail(
        @Body body: RequestBody):
            io.reactivex.Observable<Order.GetAfterSaleInfoResp>
//    cancelorder
    @POST("/aesm/app/order/cancelorder")
    fun orderCancel(
        @Body body: RequestBody):
            io.reactivex.Observable<Order.CancelOrderResp>

//    cancelaftersale
    @POST("/aesm/app/order/cancelaftersale")
    fun orderAfterCancel(
        @Body body: RequestBody):
            io.reactivex.Observable<Order.CancelAfterSaleResp>

    //query diagnose info
    @POST("/aesm/app/diagnose/info")
    fun diagnoseInfo(
        @Body body: RequestBody):
            io.reactivex.Observable<Diagnose.DiagnoseInfoResp>

    /**
     * This call uses the same diagnose prefix and the same Diagnose reply family as diagnoseInfo
     * above.
     */
    @POST("/aesm/app/diagnose/list")
    fun diagnoseList(
        @Body body: RequestBody):
            io.reactivex.Observable<Diagnose.DiagnoseListResp>
//    sureorderchange
    @POST("/aesm/app/order/sureorderchange")
    fun orderDetailModifySure(
        @Body body: RequestBody):
            io.reactivex.Observable<Order.SureOrderChangeResp>
//    getitemordermodifydetail

    @POST("/aesm/app/order/getitemordermodifydetail")
    fun orderDetailModify(
        @Body body: RequestBody):
            io.reactivex.Observable<Order.GetItemOrderModifyDetailResp>
//    getrefundandaftersalelist


    @POST("/aesm/app/order/getrefundandaftersalelist")
    fun orderARList(
        @Body body: RequestBody):
            io.reactivex.Observable<Order.GetRefundAndAfterSaleListResp>
//    getorderdetail

    @POST("/aesm/app/order/getorderdetail")
    fun orderDetail(
        @Body body: RequestBody):
            io.reactivex.Observable<Order.GetOrderDetailResp>
    //query order list
    @POST("/aesm/app/order/getorderlist")
    fun orderList(
        @Body body: RequestBody):
            io.reactivex.Observable<Order.GetOrderListResp>

//    getorderverifycode
    @POST("/aesm/app/order/getorderverifycode")
    fun orderVerifyCode(
        @Body body: RequestBody):
            io.reactivex.Observable<Order.GetOrderVerifyCodeResp>

    /**
     * This function and orderVerifyCode just above post to the same path with the same reply type.
     * For the same body, the two send identical requests.
     */
    @POST("/aesm/app/order/getorderverifycode")
    fun getorderverifycode(
        @Body body: RequestBody):
            io.reactivex.Observable<Order.GetOrderVerifyCodeResp>

//    applyforrefund

    @POST("/aesm/app/order/applyforrefund")
    fun orderRefundApply(
        @Body body: RequestBody):
            io.reactivex.Observable<Order.ApplyForRefundResp>
//    getrefundinfo


    @POST("/aesm/app/order/getrefundinfo")
    fun orderRefundDetail(
        @Body body: RequestBody):
            io.reactivex.Observable<Order.GetRefundInfoResp>
//    getorderrefundrecord

    @POST("/aesm/app/order/getorderrefundrecord")
    fun orderRefundList(
        @Body body: RequestBody):
            io.reactivex.Observable<Order.GetOrderRefundRecordResp>
//   diagnoseaftersaleissolve

    @POST("/aesm/app/order/diagnoseaftersaleissolve")
    fun orderDiagnoseAfterSolve(
        @Body body: RequestBody):
            io.reactivex.Observable<Order.DiagnoseAfterSaleIsSolveResp>
    //project getitemlist

    @POST("/aesm/app/project/GetItemList")
    fun projectGetItemList(
        @Body body: RequestBody):
            io.reactivex.Observable<Project.GetItemListResp>


//    getimgsormvs

    @POST("/aesm/app/hospital/getimgsormvs")
    fun getImgSorMvs(
        @Body body: RequestBody):
            io.reactivex.Observable<Hospital.GetHospitalImgsOrMvsResp>

//    getrecommenddoctorbylkindidleve2leve3

    @POST("/aesm/app/itemKind/GetRecommendDoctorByLKindIdLeve2Leve3")
    fun getRecommendDoctorByLKindIdLeve2Leve3(
        @Body body: RequestBody):
            io.reactivex.Observable<Itemkind.GetRecommendDoctorByLKindIdLeve2Leve3Resp>
//    getshortwikiiteminfobykindid


    @POST("/aesm/app/itemKind/GetShortWikiItemInfoByKindId")
    fun getShortWikiItemInfoByKindId(
        @Body body: RequestBody):
            io.reactivex.Observable<Itemkind.GetShortWikiItemInfoByKindIdResp>
//    projectkindstatistics

    @POST("/aesm/app/itemKind/GetProjectKindStatistics")
    fun getProjectKindStatistics(
        @Body body: RequestBody):
            io.reactivex.Observable<Itemkind.ProjectKindStatisticsResp>


    /**
     * The itemKind calls use the mixed-case path segment itemKind, followed by capitalised
     * endpoint names, and they reply with Itemkind types.
     */
    @POST("/aesm/app/itemKind/GetQuestionForKindIdLeve2")
    fun getQuestionForKindIdLeve2(
        @Body body: RequestBody):
            io.reactivex.Observable<Itemkind.GetQuestionForKindIdLeve2Resp>

    /**
     * The reply type is Itemkind.GetHotItemKindResp, and the body passes through the same way as
     * in every other call.
     */
    @POST("/aesm/app/itemKind/GetHotItemKind")
    fun getHotItemKind(
        @Body body: RequestBody):
            io.reactivex.Observable<Itemkind.GetHotItemKindResp>
//    getitemkindlevebase

    @POST("/aesm/app/itemKind/GetItemKindLeveBase")
    fun getItemKindLeveBase(
        @Body body: RequestBody):
            io.reactivex.Observable<Itemkind.GetItemKindLeveBaseResp>


    /**
     * The project calls use capitalised segments under /aesm/app/project and reply with Project
     * types.
     */
    @POST("/aesm/app/project/GetHospitalProjectDetails")
    fun getHospitalProjectDetails(
        @Body body: RequestBody):
            io.reactivex.Observable<Project.GetHospitalProjectDetailsResp>



    /**
     * The scheme details come from a separate call from the project details above, each with its
     * own reply class.
     */
    @POST("/aesm/app/project/GetHospitalProjectScheme")
    fun getHospitalProjectScheme(
        @Body body: RequestBody):
            io.reactivex.Observable<Project.GetHospitalProjectSchemeResp>

//    getitemcommentstatisticsinfo

    @POST("/aesm/app/comment/getitemcommentstatisticsinfo")
    fun getcommentstatisticsinfo(
        @Body body: RequestBody):
            io.reactivex.Observable<Comment.GetItemCommentStatisticsInfoResp>

//    getitemcommentreplychildrenlist


    @POST("/aesm/app/comment/getitemcommentreplychildrenlist")
    fun getitemcommentreplychildrenlist(
        @Body body: RequestBody):
            io.reactivex.Observable<Comment.GetItemCommentReplyChildrenListResp>

//    getitemcommentreplylist

    @POST("/aesm/app/comment/getitemcommentreplylist")
    fun getitemcommentreplylist(
        @Body body: RequestBody):
            io.reactivex.Observable<Comment.GetItemCommentReplyListResp>

//    getitemcommentinfo

    @POST("/aesm/app/comment/getitemcommentinfo")
    fun getitemcommentinfo(
        @Body body: RequestBody):
            io.reactivex.Observable<Comment.GetItemCommentInfoResp>

//    getitemcommentlist
    @POST("/aesm/app/comment/getitemcommentlist")
    fun getitemcommentlist(
        @Body body: RequestBody):
            io.reactivex.Observable<Comment.GetItemCommentListResp>


    /**
     * The function is named orderCommentAppend, but it posts to the comment module's
     * addordercomment path and replies with a Comment type rather than an Order type.
     */
    @POST("/aesm/app/comment/addordercomment")
    fun orderCommentAppend(
        @Body body: RequestBody):
            io.reactivex.Observable<Comment.AddOrderCommentResp>

    /**
     * This call lists comment items for the user's orders, and it stays in the /aesm/app/comment
     * group with its own reply class.
     */
    @POST("/aesm/app/comment/getmyordercommentitemlist")
    fun getmyordercommentitemlist(
        @Body body: RequestBody):
            io.reactivex.Observable<Comment.GetMyOrderCommentItemListResp>

//    addorcancellike

    @POST("/aesm/app/comment/addorcancellike")
    fun addorcancellike(
        @Body body: RequestBody):
            io.reactivex.Observable<Comment.AddOrCancelCommentLikeResp>

//    replyitemcomment


    @POST("/aesm/app/comment/replyitemcomment")
    fun replyitemcomment(
        @Body body: RequestBody):
            io.reactivex.Observable<Comment.ReplyItemCommentResp>
//    additemcomment


    @POST("/aesm/app/comment/additemcomment")
    fun additemcomment(
        @Body body: RequestBody):
            io.reactivex.Observable<Comment.AddItemCommentResp>


//    diagevaluation


    @POST("/aesm/app/diagnose/diagevaluation")
    fun diagevaluation(
        @Body body: RequestBody):
            io.reactivex.Observable<Diagnose.DiagnoseEvaluationResp>
//    getdiagevaluation

    @POST("/aesm/app/diagnose/getdiagevaluation")
    fun getdiagevaluation(
        @Body body: RequestBody):
            io.reactivex.Observable<Diagnose.GetDiagnoseEvaluationResp>


//    adddiagnose


    @POST("/aesm/app/diagnose/adddiagnose")
    fun adddiagnose(
        @Body body: RequestBody):
            io.reactivex.Observable<Diagnose.AddDiagnoseResp>

//    confirmtohospital

    @POST("/aesm/app/diagnose/confirmtohospital")
    fun confirmtohospital(
        @Body body: RequestBody):
            io.reactivex.Observable<Diagnose.ConfirmToHospitalResp>



    /**
     * doctordiagnoseconf, availablehospitallist and availabledoctors post to
     * /aesm/app/diagnosepublic, while every other diagnose call uses /aesm/app/diagnose.
     */
    @POST("/aesm/app/diagnosepublic/doctordiagnoseconf")
    fun doctordiagnoseconf(
        @Body body: RequestBody):
            io.reactivex.Observable<Diagnose.DoctorDiagnoseConfResp>
//    diagnoseinputconf

    @POST("/aesm/app/diagnose/diagnoseinputconf")
    fun diagnoseinputconf(
        @Body body: RequestBody):
            io.reactivex.Observable<Diagnose.DiagnoseInputConfResp>
//    usercouponlist

    @POST("/aesm/app/diagnose/usercouponlist")
    fun usercouponlist(
        @Body body: RequestBody):
            io.reactivex.Observable<Diagnose.UserDIagnoseCouponListResp>

//    availablehospitallist


    @POST("/aesm/app/diagnosepublic/availablehospitallist")
    fun availablehospitallist(
        @Body body: RequestBody):
            io.reactivex.Observable<Diagnose.AvailableHospitalListResp>
//    modelcollectionlocationlist

    @POST("/aesm/app/diagnose/modelcollectionlocationlist")
    fun modelcollectionlocationlist(
        @Body body: RequestBody):
            io.reactivex.Observable<Diagnose.Get3DModelCollectionSiteListResp>
//    hospitalregistration

    @POST("/aesm/app/diagnose/hospitalregistration")
    fun hospitalregistration(
        @Body body: RequestBody):
            io.reactivex.Observable<Diagnose.HospitalRegistrationResp>
//    doctorstatus

    @POST("/aesm/app/diagnose/getdoctorstatus")
    fun getdoctorstatus(
        @Body body: RequestBody):
            io.reactivex.Observable<Diagnose.GetDoctorStatusResp>

//    onlinediagnosestatus

    @POST("/aesm/app/diagnose/getonlinediagnosestatus")
    fun getonlinediagnosestatus(
        @Body body: RequestBody):
            io.reactivex.Observable<Diagnose.GetOnlineDiagnoseStatusResp>
    //freeonlineconsultation 免费使用线上会诊

    @POST("/aesm/app/diagnose/freeonlineconsultation")
    fun freeonlineconsultation(
        @Body body: RequestBody):
            io.reactivex.Observable<Diagnose.FreeOnlineConsultationResp>
//    joinqueue
    @POST("/aesm/app/diagnose/joinqueue")
    fun joinqueue(
        @Body body: RequestBody):
            io.reactivex.Observable<Diagnose.JoinDiagnoseQueueResp>

//    callagain

    @POST("/aesm/app/diagnose/callagain")
    fun callagains(
        @Body body: RequestBody):
            io.reactivex.Observable<Diagnose.DiagnoseCallAgainResp>
//    canceldiagnose

    @POST("/aesm/app/diagnose/canceldiagnose")
    fun canceldiagnose(
        @Body body: RequestBody):
            io.reactivex.Observable<Diagnose.CancelDiagnoseResp>
//    availabledoctors


    @POST("/aesm/app/diagnosepublic/availabledoctors")
    fun availabledoctors(
        @Body body: RequestBody):
            io.reactivex.Observable<Diagnose.AvailableDoctorsResp>

    //diagnose/checkdiagnoseexist
    /**
     * 检测当前用户是否存在诊断单
     */
    @POST("/aesm/app/diagnose/checkdiagnoseexist")
    fun checkdiagnoseexist(
        @Body body: RequestBody):
            io.reactivex.Observable<Diagnose.CheckDiagnoseExistResp>

    /**
     * 忘记密码
     */
    @POST("/aesm/app/forgetpassword")
    fun forgetpassword(
        @Body body: RequestBody):
            io.reactivex.Observable<Sign.ForgetPasswordResp>
    /**
     * 查询问题详情
     */
    @POST("/aesm/app/community/questioninfo")
    fun questioninfo(
        @Body body: RequestBody):
            io.reactivex.Observable<Community.QuestionInfoResp>
    /**
     * 查询回答列表
     */
    @POST("/aesm/app/community/answerlist")
    fun answerlist(
        @Body body: RequestBody):
            io.reactivex.Observable<Community.AnswerListResp>
    /**
     * 查询问题列表
     */
    @POST("/aesm/app/community/questionlist")
    fun questionlist(
        @Body body: RequestBody):
            io.reactivex.Observable<Community.QuestionListResp>
    /**
     * 赞同回答
     */
    @POST("/aesm/app/community/agreeanswer")
    fun agreeanswer(
        @Body body: RequestBody):
            io.reactivex.Observable<Community.AgreeAnswerResp>
    /**
     * 添加回答
     */
    @POST("/aesm/app/community/addanswer")
    fun addanswer(
        @Body body: RequestBody):
            io.reactivex.Observable<Community.AddAnswerResp>
    /**
     * 添加问题
     */
    @POST("/aesm/app/community/addquestion")
    fun addquestion(
        @Body body: RequestBody):
            io.reactivex.Observable<Community.AddQuestionResp>
    /**
     * 推荐列表
     */
    @POST("/aesm/app/community/recommendationlist")
    fun recommendationlist(
        @Body body: RequestBody):
            io.reactivex.Observable<Community.RecommendationListResp>
    /**
     * 实操案例信息
     */
    @POST("/aesm/app/community/realcaseinfo")
    fun realcaseinfo(
        @Body body: RequestBody):
            io.reactivex.Observable<Community.RealCaseInfoResp>
    /**
     * 实操案列列表
     */
    @POST("/aesm/app/community/realcaselist")
    fun realcaselist(
        @Body body: RequestBody):
            io.reactivex.Observable<Community.RealCaseListResp>
    /**
     * 浏览视频列表
     */
    @POST("/aesm/app/community/videolist")
    fun videoListCommunity(
        @Body body: RequestBody):
            io.reactivex.Observable<Community.VideoListResp>
    /**
     * 视频评论列表
     */
    @POST("/aesm/app/community/videocommentlist")
    fun videoCommentListCommunity(
        @Body body: RequestBody):
            io.reactivex.Observable<Community.VideoCommentListResp>
    /**
     * 视频二级评论列表
     */
    @POST("/aesm/app/community/videosubcommentlist")
    fun videoCommentSecondListCommunity(
        @Body body: RequestBody):
            io.reactivex.Observable<Community.VideoSubCommentListResp>
    /**
     * 点赞
     */
    @POST("/aesm/app/community/likevideo")
    fun videoLike(
        @Body body: RequestBody):
            io.reactivex.Observable<Community.LikeVideoResp>
    /**
     * 视频信息
     */
    @POST("/aesm/app/community/videoinfo")
    fun videoDetailCommunity(
        @Body body: RequestBody):
            io.reactivex.Observable<Community.VideoInfoResp>
    /**
     * 添加评论
     */
    @POST("/aesm/app/community/addvideocomment")
    fun videoCommentAppend(
        @Body body: RequestBody):
            io.reactivex.Observable<Community.AddVideoCommentResp>

    /**
     * The collect calls share /aesm/app/collect and the Collect reply family.
     */
    @POST("/aesm/app/collect/addorcancel")
    fun addorcancel(
        @Body body: RequestBody):
            io.reactivex.Observable<Collect.AddOrCancelCollectResp>

    /**
     * The function is named getcollectlist while its path ends in getlist, so it is a different
     * path from the attention getlist below.
     */
    @POST("/aesm/app/collect/getlist")
    fun getcollectlist(
        @Body body: RequestBody):
            io.reactivex.Observable<Collect.GetCollectListResp>

    /**
     * This check call is a separate request from addorcancel. A reply from one does not update the
     * other.
     */
    @POST("/aesm/app/collect/iscollect")
    fun iscollect(
        @Body body: RequestBody):
            io.reactivex.Observable<Collect.IsCollectResp>

    /**
     * The name differs from addorcancel above only by a trailing s, yet it posts to the attention
     * path and replies with Attention.AddOrCancelAttentionResp.
     */
    @POST("/aesm/app/attention/addorcancel")
    fun addorcancels(
        @Body body: RequestBody):
            io.reactivex.Observable<Attention.AddOrCancelAttentionResp>

    /**
     * This call is the attention counterpart of getcollectlist, and it posts to
     * /aesm/app/attention/getlist.
     */
    @POST("/aesm/app/attention/getlist")
    fun getattentionlist(
        @Body body: RequestBody):
            io.reactivex.Observable<Attention.GetAttentionListResp>

    /**
     * This call replies with Attention.IsAttentionResp. Like the other checks, it takes only a
     * caller-built body.
     */
    @POST("/aesm/app/attention/isattention")
    fun isattention(
        @Body body: RequestBody):
            io.reactivex.Observable<Attention.IsAttentionResp>

    //channel mystore
    @POST("/aesm/channel/mystoreinfo")
    fun myStoreInfo(
        @Body body: RequestBody):
            io.reactivex.Observable<Chmystore.MyStoreInfoResponse>

//    storestatsale

    @POST("/aesm/channel/storestatsale")
    fun storeSaleState(
        @Body body: RequestBody):
            io.reactivex.Observable<Chwallet.StoreStatSaleResponse>

//    orderlist
    @POST("/aesm/channel/orderlist")
    fun storeOrderList(
        @Body body: RequestBody):
            io.reactivex.Observable<Chorder.OrderListResponse>

//    employeeincomestat
    @POST("/aesm/channel/employeeincomestat")
    fun storeEmployeeIncomeState(
        @Body body: RequestBody):
            io.reactivex.Observable<Chmystore.EmployeeIncomeStatResponse>


    /**
     * The store-side calls post to /aesm/channel. Their reply classes are spread across Chmystore,
     * Chwallet, Chorder, Chcustomer and Chstore, and income and sales stats come from Chwallet.
     */
    @POST("/aesm/channel/storestatincome")
    fun storeIncomeState(
        @Body body: RequestBody):
            io.reactivex.Observable<Chwallet.StoreStatIncomeResponse>
//    customerorder

    @POST("/aesm/channel/customerorder")
    fun customerOrders(
        @Body body: RequestBody):
            io.reactivex.Observable<Chcustomer.CustomerOrderResponse>


    /**
     * This call is the only one here that replies with a Chstore type.
     */
    @POST("/aesm/channel/guidelist")
    fun guidelist(
        @Body body: RequestBody):
            io.reactivex.Observable<Chstore.GuideListResponse>
    /**
     * The customer list, customer orders and customer model query on the channel side all use the
     * Chcustomer family, separate from the app-side Customer family.
     */
    @POST("/aesm/channel/customerlist")
    fun customerList(
        @Body body: RequestBody):
            io.reactivex.Observable<Chcustomer.CustomerListResponse>

//    querycustomermodel

    @POST("/aesm/channel/querycustomermodel")
    fun customerModelQuery(
        @Body body: RequestBody):
            io.reactivex.Observable<Chcustomer.QueryCustomerModelResponse>

//    storeincomedetail

    @POST("/aesm/channel/storeincomedetail")
    fun storeIncomeList(
        @Body body: RequestBody):
            io.reactivex.Observable<Chwallet.StoreIncomeDetailResponse>


//    employeewithdrawapplyshowinfo

    @POST("/aesm/channel/employeewithdrawapplyshowinfo")
    fun employeewithdrawapplyshowinfo(
        @Body body: RequestBody):
            io.reactivex.Observable<Chmystore.EmployeeWithdrawApplyShowInfoResponse>

//    addemployeewithdrawapply


    @POST("/aesm/channel/addemployeewithdrawapply")
    fun addemployeewithdrawapply(
        @Body body: RequestBody):
            io.reactivex.Observable<Chmystore.AddEmployeeWithdrawApplyResponse>

    /**
     * The function name starts with a capital, as ProjectDetailsGetItemList does below, and Kotlin
     * callers have to use that exact case.
     */
    @POST("/aesm/app/project/AppCombinationBaseDetails")
    fun AppCombinationBaseDetails(
        @Body body: RequestBody):
            io.reactivex.Observable<Project.AppCombinationBaseDetailsResp>

    /**
     * This call and the next three share /aesm/app/project, and each has its own reply class in
     * Project.
     */
    @POST("/aesm/app/project/AppProjectCustomDetails")
    fun appProjectCustomDetails(
        @Body body: RequestBody
    ):
            io.reactivex.Observable<Project.AppProjectCustomDetailsResp>

    /**
     * 请求评论列表
     */
    @POST("/aesm/app/project/AppGetItemCommentList")
    fun appGetItemCommentList(
        @Body body: RequestBody
    ):
            io.reactivex.Observable<Project.AppGetItemCommentListResp>

    /**
     * The project details reply here is Project.AppProjectDetailsResp, a different class from
     * GetHospitalProjectDetailsResp above.
     */
    @POST("/aesm/app/project/AppProjectDetails")
    fun appProjectDetails(
        @Body body: RequestBody
    ):
            io.reactivex.Observable<Project.AppProjectDetailsResp>

    /**
     * This call's reply type is Project.ProjectDetailsGetItemListResp, which is distinct from the
     * GetItemListResp used by projectGetItemList.
     */
    @POST("/aesm/app/project/ProjectDetailsGetItemList")
    fun ProjectDetailsGetItemList(
        @Body body: RequestBody
    ):
            io.reactivex.Observable<Project.ProjectDetailsGetItemListResp>

    /**
     * The city calls post straight under /aesm/app and reply with City types.
     */
    @POST("/aesm/app/citylist")
    fun citylist(
        @Body body: RequestBody
    ):
	io.reactivex.Observable<City.CityListResponse>

    /**
     * Like the other calls, this one returns a cold Observable, so the city flag is fetched again
     * on every subscription rather than being cached here.
     */
    @POST("/aesm/app/querycityopenflag")
    fun querycityopenflag(@Body body: RequestBody):
	io.reactivex.Observable<City.QueryCityOpenFlagResponse>

    /**
     * searchlist and searchtiplist are separate requests with separate Appsearch replies. Any
     * tip-to-search flow is put together by the caller.
     */
    @POST("/aesm/app/searchlist")
    fun searchlist(@Body body: RequestBody):
	io.reactivex.Observable<Appsearch.SearchListResponse>

    /**
     * This is the last Appsearch call, and it takes the same caller-built body as every other
     * function in the interface.
     */
    @POST("/aesm/app/searchtiplist")
    fun searchtiplist(@Body body: RequestBody):
	io.reactivex.Observable<Appsearch.SearchTipListResponse>
}
