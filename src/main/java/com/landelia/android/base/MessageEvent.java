/*
 * The event object posted through EventBus to the base activities, fragments and dialogs. `code`
 * chooses the event, and `data` carries an optional payload. Subscribers tell events apart by
 * comparing code with these constants as strings, so every value must be distinct. Two events
 * sharing a value would reach each other's handlers. Matching depends on the string value, not the
 * constant's name; for example, LoginSuccess carries "updateRefresh".
 */
package com.landelia.android.base;

public class MessageEvent {
    public String code;
    /**
     * Stays null when the one-argument constructor is used, so handlers that read it must check
     * for null.
     */
    public Object data;

    /**
     * 刷新首页数据
     */
    public static final String LoginSuccess = "updateRefresh";
    /**
     * These two have separate values, so changing the unread count and requesting a refresh of it
     * are handled as different events.
     */
    public static final String UnreadMsgCountChange = "UnreadMsgCountChange";
    public static final String RefreshUnreadMsgCount = "RefreshUnreadMsgCount";
    public static final String GoReception = "goReception";
    public static final String DoctorClinicalReception = "DoctorClinicalReception";//诊间赠送的刷新
    public static final String DoctorClinicalReceptionTimeOut = "DoctorClinicalReceptionTimeOut";//诊间赠送时间过了刷新
    public static final String LoginImState = "loginImState";//登录im后回调
    public static final String CloseLaunchDiagnoseDialog = "CloseLaunchDiagnoseDialog";//关闭先诊后付弹窗
    public static final String CommentSuccessAndRefreshData = "CommentSuccessAndRefreshData";//发布评论成功后刷新
    public static final String CommentVideoSuccessAndRefreshData = "CommentVideoSuccessAndRefreshData";//发布评论成功后刷新
    public static final String QuestionCreateSuccessRefreshData = "QuestionCreateSuccessRefreshData";//提问成功后刷新
    public static final String JumpToSearchHospital = "JumpToSearchHospital";//跳转至搜索结果-专病
    public static final String JumpToSearchDoctor = "JumpToSearchDoctor";//跳转至搜索结果-名医
    public static final String JumpToSearchQuestion = "JumpToSearchQuestion";//跳转至搜索结果-问题
    public static final String QuestionCreateAnswerRefreshData = "QuestionCreateAnswerRefreshData";//回复成功后刷新
    public static final String RefreshRedListOfOrderCreate = "RefreshRedListOfOrderCreate";//立即购买后刷新优惠券列表
    public static final String RefreshVip = "RefreshVip";
    public static final String OrderDetailRefresh = "OrderDetailRefresh";//立即购买后刷新订单列表
    /**
     * Although its comment matches OrderDetailRefresh, the value differs, so subscribers to one do
     * not receive the other.
     */
    public static final String FdOrderDetailRefresh = "FdOrderDetailRefresh";//立即购买后刷新订单列表
    public static final String WaitConsultReceptionQueue = "WaitConsultReceptionQueue";//等待问诊排队中
    public static final String StartWaitConsultReception = "StartWaitConsultReception";//开始了诊间下单
    public static final String NOShowWaitConsultReception = "NOShowWaitConsultReception";//关闭等待弹窗
    public static final String RefreshHomeVipData = "RefreshHomeVipData";//刷新首页数据
    public static final String GoToHomeRecommendFragment = "GoToHomeRecommendFragment";//跳转至推荐页面
    public static final String CoopenDownloadSuccess = "CoopenDownloadSuccess";//领取优惠券成功
    public static final String ConsultDiagnoseEvaluateSubmitSuccess = "ConsultDiagnoseEvaluateSubmitSuccess";//图文问诊和诊间预约评价提交成功
    public static final String PaySuccessOrderForFD = "PaySuccessOrderForFD";//支付发起支付成功
    public static final String PayCancelOrderForFD = "PayCancelOrderForFD";//支付取消支付
    public static final String WXImpowerSuccess = "WXImpowerSuccess";//微信授权成功
    public static final String WXBindingPhoneSuccess = "WXBindingPhoneSuccess";//微信绑定手机成功
    public static final String WXPaySuccess = "WXPaySuccess";//微信支付成功
    public static final String ADPLAYOVER = "ADPLAYOVER";//广告播放完成
    public static final String RefreshSearchHistoryData = "RefreshSearchHistoryData";//刷新搜索历史
    public static final String SelectCityIsOpen = "SelectCityIsOpen";//定位后选择是否打开城市
    public static final String CityIsOpen = "CityIsOpen";//根据坐标查询地址成功
    public static final String CancelAttention = "CancelAttention";//取消关注
    public static final String SelectLocationForUserAddress = "SelectLocationForUserAddress";//选择了定位的地址给个人中心
    public static final String SelectLocationMsg = "SelectLocationMsg";//选择了定位的地址给消息
    public static final String LawyerReplySuccess = "LawyerReplySuccess";//律师回复成功
    public static final String LawyerPaySuccess = "LawyerPaySuccess";  // 签约律师支付成功事件
    /**
     * These three use numeric strings. They are still compared as strings, so "10001" matches only
     * this exact text.
     */
    public static final String UpdateUserName = "10001"; // 更新用户版块evName
    public static final String UpdateUserNickName = "10002"; // 更新用户版块-个人信息界面-nickName
    public static final String UpdateUserAddressDetail = "10003"; // 更新用户版块-个人信息界面-AddressDetail

    public MessageEvent(String code) {
        this.code = code;
    }
    /**
     * The payload's type is not fixed; each handler casts data to whatever its event carries.
     */
    public MessageEvent(String code, Object data) {
        this.code = code;
        this.data = data;
    }
}
