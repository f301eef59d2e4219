/*
 * Holds the app's server addresses and a few per-build switches as static members. Most endpoint
 * fields are built once by appending a path to a base address such as URL, MPOS_URL or
 * VALUE_CARD_URL. The methods instead choose a base or a full address each time they are called,
 * using MERCHANT_ORDER, changed, AGENT_ID or DUIZHANG_DEBUG. Four fields (changed, AGENT_ID,
 * settMethod and MERCHANT_ORDER) are read from string resources through
 * HRTApplication.getInstance() when the class is first initialized. So that call must already
 * return a usable application before any member of Constant is touched.
 */
package com.braridex.member.utils;

import android.content.Context;

import com.braridex.HRTApplication;
import com.braridex.R;

public class Constant {
    /**
     * Only URL_POS1 uses this scheme prefix, joining it to HOST_HYB_SPARE; the other addresses
     * carry their own scheme.
     */
    private static final String HTTP = "http://";
    public static String HOSTID="1";
    /**
     * HOST_HYB_SPARE is a bare host with no scheme, while HOST_HYB has a scheme and a trailing
     * slash, so paths appended to HOST_HYB must not start with another slash.
     */
    public static String HOST_HYB_SPARE = "www.spare.example";
    public static String HOST_HYB = "https://www.portal.example/";
    public static final String URL_POS1 = HTTP + HOST_HYB_SPARE;

    //生产地址
    public static String VALUE_CARD_URL = "https://mpos.console.example/CubeVCReport";
    /**
     * MPOS_URL can be reassigned, but fields built from it below (NEW_LOGIN_URL, GET_BIN_BANK
     * through SET_AGREE_AGREEMENT, MPS_SYNC_MESSAGE through GET_MPOS_DATA) copy its value at class
     * initialization. A later change reaches only code that reads MPOS_URL itself. VALUE_CARD_URL
     * and the report fields behave the same way.
     */
    public static String MPOS_URL = "https://mpos.console.example/CubeMPOSConsole";
    /**
     * The certification methods at the end read CERT_URL and TEZHI_CERT_URL on every call, so
     * assigning either at run time changes their results at once. Neither base ends in a slash,
     * and every appended path starts with one.
     */
    public static String CERT_URL = "https://merch.cert.example/HrtApp";
    /**
     * Base used by the certification methods whenever AGENT_ID is not 0. Unlike CERT_URL, it uses
     * plain http.
     */
    public static String TEZHI_CERT_URL = "http://payment.partner.example/merch";

    /**
     * Same host as URL but ending at the host root with a trailing slash, so anything appended
     * here must be a relative path without a leading slash.
     */
    public static final String HTTP_PROTOCOL = "https://mpos.console.example/";
    //---------------------------------------------------------------
    public static boolean DUIZHANG_DEBUG = false;

    /**
     * Reads DUIZHANG_DEBUG on each call and returns only a host: no scheme, port or path, so the
     * caller adds those. When the flag is true it returns a fixed numeric address; otherwise it
     * returns the certification host name.
     */
    public static String getHrtAppUrl() {
        return DUIZHANG_DEBUG ? "10.51.30.129" : "merch.cert.example";
    }

    /**
     * Uses the same flag and the same debug address as getHrtAppUrl, so both point at one machine
     * in debug mode, while their release hosts differ.
     */
    public static String getHrtMerchUrl() {
        return DUIZHANG_DEBUG ? "10.51.30.129" : "payment.partner.example";
    }
    /**
     * Keeps its trailing slash, so callers append a relative path.
     */
    public static String CreditCardPayment = "http://www.portal.example/CreditCardPayment/";

    /**
     * A static final boolean set from a literal is a compile-time constant, so the compiler copies
     * its value into every class that reads it. Changing it takes effect only in classes that are
     * recompiled.
     */
    public static final boolean LOG_DEBUG = true;                   // 控制LOG日志是否输出   true 输出  false 不输出

    public static final int PAGE_SIZE = 10;

    /*
    *mpos 项目中的接口地址
    */
    public static final String URL = "https://mpos.console.example/CubeMPOSConsole";

    /**
     * Starts as null, and nothing in this class assigns it, so readers must cope with null until
     * other code sets a path.
     */
    public static String SIGNPATH;

    /**
     * Parsed with Integer.valueOf from a string resource during class initialization. A resource
     * that is not a decimal integer throws NumberFormatException, which surfaces as
     * ExceptionInInitializerError and leaves Constant unusable. The field is not final, so
     * getLoadApkUrl sees any later assignment.
     */
    public static int changed = Integer.valueOf(HRTApplication.getInstance().getApplicationContext().getResources().getString(R.string.changed));       //决定下载哪个安装包 0 或 1
    /**
     * Final, but not a compile-time constant because its initializer calls methods, so every read
     * sees the parsed resource value. The certification methods use it as a two-way switch: 0
     * selects CERT_URL, and any other value selects the partner base. The same parse rule applies
     * as for changed: non-numeric text fails class initialization.
     */
    public static final int AGENT_ID = Integer.valueOf(HRTApplication.getInstance().getApplicationContext().getResources().getString(R.string.AGENT_ID));        //OEM id
    /**
     * Kept as the raw resource text with no parsing, so unlike the int fields it cannot fail class
     * initialization on bad content.
     */
    public static final String settMethod=HRTApplication.getInstance().getApplicationContext().getResources().getString(R.string.settMethod);         //T0 T1 FAST 三种结算 方式 需要区分appk
    /**
     * 区分应用程序（分销商编号），决定下载地址和关于我们页面
     */
    public static final int MERCHANT_ORDER =Integer.valueOf(HRTApplication.getInstance().getApplicationContext().getResources().getString(R.string.MERCHANT_ORDER));

    /**
     * Ends in "merchantID=", so callers concatenate the merchant id directly, with no separator.
     */
    public static final String MYCODE_URL = "http://www.site.example/download.html?&merchantID=";

    /**
     * Switches on MERCHANT_ORDER. 0 returns the about_us_url string resource, 1 to 6 return fixed
     * partner pages, and any other value returns an empty string. For example, MERCHANT_ORDER 3
     * gives the partner3 page, while 7 gives "". Callers must handle the empty result.
     */
    public static String getAboutUsUrl()
    {
        // The switch has no default branch, so this empty initial value is what comes back for
        // every MERCHANT_ORDER outside 0 to 6.
        String url = "";
        // The context is fetched on every call but is used only by case 0.
        Context context = HRTApplication.getInstance();
        switch (Constant.MERCHANT_ORDER)
        {
            case 0:
                // Case 0 is the only branch taken from resources, so the page for MERCHANT_ORDER 0
                // can differ per build; cases 1 to 6 are fixed here.
                url = context.getString(R.string.about_us_url);
                break;
            case 1:
                url = "http://www.site.example/aboutus/partner1.html";
                break;
            case 2:
                url = "http://www.site.example/aboutus/partner2.html";
                break;
            case 3:
                url = "http://www.site.example/aboutus/partner3.html";
                break;
            case 4:
                url = "http://www.site.example/aboutus/partner4.html";
                break;
            case 5:
                url = "http://www.site.example/aboutus/partner5.html";
                break;
            case 6:
                url = "http://www.site.example/aboutus/partner6.html";
                break;
        }
        return url;
    }
    /**
     * Picks the package address from two keys, MERCHANT_ORDER and, for order 0 only, changed.
     * Orders 0 to 6 and 11 to 20 are mapped; 7 to 10, negatives and anything above 20 fall to the
     * default and return "". For example, order 0 with changed 1 gives app0a.apk, order 0 with
     * changed 2 gives "", and order 12 gives app12.apk.
     */
    public static String getLoadApkUrl()
    {
        String url = "";
        switch (Constant.MERCHANT_ORDER){
            case 0:
                // changed is read at call time, and only 0 and 1 are mapped. Any other value
                // leaves url empty, even though order 0 is a handled case.
                if(changed==0){
                    url = "http://www.site.example/download/android/app0.apk";
                }else if(changed==1){
                    url = "http://www.site.example/download/android/app0a.apk";
                }
                break;
            // The cases are not in numeric order, but each ends in break, so their textual order
            // has no effect on which address is chosen.
            case 6:
                url = "http://www.site.example/download/android/app6.apk";
                break;
            case 5:
                url = "http://www.site.example/download/android/app5.apk";
                break;
            case 4:
                url = "http://www.site.example/download/android/app4.apk";
                break;
            case 3:
                url = "http://www.site.example/download/android/app3.apk";
                break;

            case 1:
                url = "http://www.site.example/download/android/app1.apk";
                break;
            // Case 12 sits between 1 and 2 in the text; only the matched label counts, so moving
            // it changes nothing.
            case 12:
                url = "http://www.site.example/download/android/app12.apk";
                break;
            case 2:
                url = "http://www.site.example/download/android/app2.apk";
                break;
            case 11:
                url = "http://www.site.example/download/android/app11.apk";
                break;
            case 13:
                url = "http://www.site.example/download/android/app13.apk";
                break;
            case 14:
                url = "http://www.site.example/download/android/app14.apk";
                break;
            case 15:
                url = "http://www.site.example/download/android/app15.apk";
                break;
            case 16:
                url = "http://www.site.example/download/android/app16.apk";
                break;
            case 17:
                url = "http://www.site.example/download/android/app17.apk";
                break;
            case 18:
                url = "http://www.site.example/download/android/app18.apk";
                break;
            case 19:
                url = "http://www.site.example/download/android/app19.apk";
                break;
            case 20:
                url = "http://www.site.example/download/android/app20.apk";
                break;
            // Reached for 7 to 10 and any unlisted order, and returns the empty initial value.
            default:
                break;
        }
        return url;
    }

    //**************************************************************注册************************************************************************
    public static final String GET_REGISTER_CODE = URL + "/merchant/getRegisterCode.do";//获取 注册验证码
    /**
     * URL is a compile-time constant, so each field joining URL with a string literal is also a
     * constant. It is folded into one string at compile time and copied into callers, and changing
     * it requires those callers to be recompiled.
     */
    public static final String REGISTER_URL = URL + "/merchant/register.do";//注册
    public static final String CODE_URL = URL + "/merchant/getCode.do";//获取验证码；
    /**
     * Takes its path under /consumer, unlike CODE_URL above, which uses /merchant on the same
     * base.
     */
    public static final String GET_CODE_URL = URL + "/consumer/getValidationCode.do";//获取验证码
    public static final String LOGIN_URL = URL + "/merchant/merlogin.do";//登陆；
    public static final String CLEAR_SESSION = URL + "/merchant/clearSession.do";//清除会话
    public static final String URL_SET_LOCATION = URL + "/merchant/setLocation.do";//设置位置

    //**************************************************************会员升级************************************************************************
    public static final String NEW_LOGIN_URL = MPOS_URL + "/merchant/merlogin.do";//登陆；

    public static final String RES_PASSWORD_URL = URL + "/migrateMpos/repassword.do";//重置密码
    public static final String QUERY_STATUS =  URL + "/merchant/queryStatus.do";//查询商户当前状态
    public static final String QUERY_APK_VERSION = URL + "/migrateMpos/queryVersion.do";//查询APK最新版本;
    public static final String CRASH_FEED_BACK = URL + "/migrateMpos/crashFeedBack.do";//崩溃信息反馈
    public static final String CUBECORECONB_SOLE = URL + "/migrateMpos/setMID.do";
    /**
     * Holds the same path as QUERY_STATUS, so both names reach one endpoint.
     */
    public static final String QUERY_MERCHANT_STATUS = URL + "/merchant/queryStatus.do";//查询商户当前状态
    public static final String QUERY_NO_PAY_COUPON =  URL + "/merchant/waitPay/queryMemNoPayCoupon.do";//查询未支付消费券
    public static final String PAY_COUPON_AT_SHOP =  URL + "/member/payment/memPayCoupon.do";//会员到店支付接口
    public static final String SEND_PUSH_MESSAGE =  URL + "/pushMessage/sendMessage.do";//发送消息推送接口

    //**************************************************************商户会员************************************************************************
    public static final String QUERY_M = URL+"/merchant/membermanage/querymember.do";//查询会员列表

    /**
     * Uses the /mpos path segment on the URL base, not the separate MPOS_URL base.
     */
    public static final String INSERT_TERMINAL = URL + "/mpos/insertTerminal.do";//分销接口
    public static final String INSERT_OLD_TERMINAL = URL + "/oldConsumerBindPos/bindPos.do";//老会员绑定商户接口

    //**************************************************************消费券管理************************************************************************
    public static final String QUERY_COUPON = URL+"/MerchantCouponSet/queryCoupon.do";//查询 粉丝 优惠券
    public static final String SET_COUPON = URL+"/MerchantCouponSet/setCoupon.do";//设置优惠券有效期；
    public static final String APPLY_COUPON = URL+"/MerchantCouponPermission/applyCouponPermission.do";//申请优惠券权限

    public static final String QUERY_COUPON_TODAY_URL = URL+"/coupon/queryCouponStatusToday.do";//按优惠券状态显示 今日情况 （草稿、待审核、使用中、未通过）
    public static final String QUERY_COUPON_HIS_URL = URL+"/coupon/queryCouponStatusHis.do";//按优惠券状态显示 历史情况 （审核中、审核未通过、审核通过、禁止）

    public static final String QUERY_USING_COUPON_URL = URL+"/coupon/queryUsingCouponTemplate.do";//查询 已经使用--正常


    public static final String QUERY_NOTBY_COUPON_URL = URL+"/coupon/queryNotPassCouponTemplate.do";//查询 审核未通过 券
    public static final String QUERY_VERIFYING_COUPON_URL = URL+"/coupon/queryVerifyingCouponTemplate.do";//查询 审核中 券
    //已经使用 （已发布） 填写简介
    public static final String UPDATE_NOTICE_INTRODUCE_URL = URL+"/MerchantNotice/updateNotice.do";//修改简介
    public static final String ADD_NOTICE_IMG_URL = URL+"/MerchantNotice/addNotice.do";//添加公告
    public static final String URL_QUERY_NOTICE = URL+"/MerchantNotice/queryNotice.do";//查询公告
    public static final String QUERY_OFFLINE_COUPON_URL = URL+"/coupon/queryOfflineCouponTemplate.do";//查询下架券
    /**
     * The MemberConsume endpoints from here through QUERY_ALL_CONSUME_URL share one path prefix on
     * URL and differ only in the final action name.
     */
    public static final String QUERY_TODAY_CONSUME_URL =  URL + "/MemberConsume/queryTodayConsume.do";//查询今日消费详情；
    public static final String URL_CONSUME_CONFIRM = URL+"/MemberConsume/querywaiting.do";//查询待审核优惠券；
    public static final String URL_CONFIRM_UPLOAD = URL+"/MemberConsume/confirmconsume.do";//确认待审核申请；
    public static final String QUERY_RECENTLY_CONSUME = URL+"/MemberConsume/queryRecentlyConsume.do";//查询最近消费；
    public static final String QUERY_ALL_CONSUME_URL =  URL + "/MemberConsume/querySumConsume.do";//查询所有消费详情；
    public static final String QUERY_TODAY_STATISTICS = URL +"/merchant/inforStatistic/inforByDay.do";//商户操作数据统计接口

    public static final String QUERY_MAIN_DATA = URL+"/merchantprop/queryDataAndName.do";//获取主页信息
    /**
     * Shares the /MemberConsume prefix with the consume queries above.
     */
    public static final String QUERY_CONSUME_COUNT = URL+"/MemberConsume/queryconsume.do";//查询 点击 查询
    public static final String QUERY_AD = URL+"/member/getAdImage.do";//查询广告图片


    public static final String MEMBER_QUERY = URL+"/employee/query.do";//查询员工


    public static final String ADJUST_POINT = URL+"/ManagePoints/adjustPoint.do";//调整积分；
    /**
     * Consume confirmation sits under /merchant/consumeManager, while CONSUME_AFTER_BACE_COUPON
     * below uses /MemConsume; the two differ in both prefix and letter case.
     */
    public static final String CONFIRM_CONSUME = URL+"/merchant/consumeManager/merConsumeMem.do";//确认消费；
    public static final String CONSUME_SEND_COUPON = URL+"/merchant/consumeManager/merAfterConsumeCoupon.do";//消费后赠送优惠券；
    public static final String CONSUME_AFTER_BACE_COUPON = URL+"/MemConsume/queryCouponIsAfterConsume.do";//查询是否消费后赠券
    public static final String MODIFY_BUSS_LICENCE = URL+"/merchant/modifyBusinessLicence.do";//修改营业执照
    public static final String VOUCHER_DETAIL = URL+"/Coupon/queryMemberVoucherDetailInfo.do";//查询会员优惠券详情；
    public static final String VOUCHER_OPERATE = URL+"/Coupon/queryVoucherOperateInfo.do";//查询优惠券操作信息
    public static final String SEND_VOUCHER = URL+"/Coupon/sendCouponToMember.do";//发放优惠券；
    public static final String SEND_MESSAGE_TO_SERVER = URL+"/migrateMpos/userInfoFeedBack.do";//新接口 给服务器 发送 客户端设备信息
    public static final String MER_TO_SERVER = URL+"/merchantPush/sendDeviceInfo.do";//mpos-上送-推送设备标识

    public static final String UPDATE_MEMPHONE = URL+"/merManagerMem/updateMemPhone.do";//修改会员信息
    public static final String MER_ADD_MEM = URL+"/merAddMem/merAddMem.do";//oem 添加会员
    public static final String COMMENT_MEM = URL+"/merAddMem/commentMem.do";//商户评价消费者

    /**
     * ORDER_SETTING and QUERY_RULE share the /order/rule prefix.
     */
    public static final String ORDER_SETTING = URL+"/order/rule/addRule.do";//点单设置
    public static final String QUERY_RULE = URL+"/order/rule/queryRule.do";//查询点单规则

    public static final String SENDVER_CODE = URL+"/sendVerCode/sendVerCode.do";//获取验证码
    public static final String KEEP_DEVICE_TOKEN = URL+"/umeng/keepDeviceToken.do";//保存设备标识

    public static final String QUERY_MEM_MER_VALUECARD_DETAIL = URL+"/merchant/valuecard/cardActiveStatus.do";//查询商户会员储值卡
    public static final String QUERY_HISTORY_STATISTICS = URL+"/historyData/queryHistoryData.do";//查询历史统计

    /**
     * Holds the same path as EXCHANGE_RECORD further down.
     */
    public static final String MEM_EXCHISTORY_GOODS_INFO = URL+"/mer/item/memExcHistoryGoodsInfo.do";//查询会员兑换记录


    public static final String GROUP_QUERY = URL+"/merchantCoupon/queryCouponSummary.do";//查询已有优惠券分组；
    public static final String MANGE_COUPON_URL = URL+"/merchantCoupon/manageCoupon.do";//优惠券 管理；
    public static final String ADD_COUPON_TEMPLATE = URL+"/merchant/coupon/addMerchantCoupon.do";//添加优惠券；
    public static final String MERCHANT_NOTICE = URL+"/MerchantNotice/queryHYBAnnouncement.do";//查询公告；
    /**
     * Same final action idea as MERCHANT_NOTICE but under /migrateMpos with a different action
     * name, so the two names reach different endpoints.
     */
    public static final String HYB_MERCHANT_NOTICE = URL+"/migrateMpos/queryHYBNotice.do";//查询公告；

    public static final String QUERY_TRANS = URL+"/migrateMpos/queryTrans.do";//汇总、统计交易信息。
    public static final String MEMBER_BIRTHDAY_REMIND = URL+"/MerMemStatement/queryMemBirthday.do";//查询用户生日。
    public static final String QUERY_CODE = URL + "/captcha/getCaptcha.do";//查验证码
    public static final String ADD_USER = URL + "/merchant/adduser.do";


    /**
     * Ends in "?merchantid=", so callers append the merchant id directly to form the query.
     */
    public static final String QUERY_BUSSINESS_LICENCE = URL + "/merchant/queryBusinessLicence.do?merchantid=";//下载营业执照
    public static final String QUERY_LATESTUSERNO = URL + "/migrateMpos/queryLatestUserNo.do";//工号
    public static final String QUERY_MEMBER = URL + "/MemberConsume/querymember.do";//会员数量；
    public static final String MEMBER_VOUCHER = URL + "/MerchantCouponSet/queryMemberVoucherInfo.do";//优惠券详情；

    /**
     * Holds the same path as QUERY_M, so both names reach one endpoint.
     */
    public static final String MEMBER_MESSAGE_URL = URL + "/merchant/membermanage/querymember.do";//会员管理；
    public static final String QUERY_ALL_MEMBER = URL + "/merchant/membermanage/queryAllMember.do";//查询全部会员；
    public static final String QUERY_TODAY_MEMBER = URL + "/merchant/membermanage/queryTodayMember.do";//查询今日会员；
    public static final String QUERY_RECENTLY_MEMBER = URL + "/merchant/membermanage/queryRecentlyMember.do";//查询最近会员；
    public static final String TOADY_BIRTHDAY_MEMBER = URL + "/merchant/membermanage/queryBirthdayMember.do";//查询生日会员；
    public static final String MEMBER_CONSUME_RECORD_URL =URL + "/merchant/membermanage/memberConsumeList.do";//会员消费记录；
    public static final String MEMBER_SCORE_RECORD_URL = URL + "/merchant/membermanage/memberPointList.do";//会员积分纪录；
    public static final String TODAY_STATISTICS = URL + "/Coupon/queryTodayVoucherStatistics.do";//查询今天券统计；
    /**
     * The membermanage endpoints from MEMBER_MESSAGE_URL through QUERY_MEMBER_INFO all sit under
     * /merchant/membermanage on URL.
     */
    public static final String QUERY_MEMBER_COUNT = URL + "/merchant/membermanage/querymembertodayandallcount.do";//查询会员数量；
    public static final String QUERY_MEMBER_INFO = URL + "/merchant/membermanage/querymemberinfo.do";//查询会员详情；
    public static final String QUERY_COUPON_URL = URL+"/merchantCoupon/queryCoupon.do";//查询优惠券；
    public static final String QUERY_COUPON_DETAILS = URL+"/merchant/coupon/queryMerCouponDetails.do";//查询优惠券详情；
    public static final String UPDATE_COUPON_DETAILS = URL+"/merchant/coupon/updateMerchantCoupon.do";
    public static final String UPDATE_END_DATE = URL+"/merchant/coupon/updateEndDate.do";//修改优惠券截止日期
    public static final String DELETE_COUPON = URL+"/merchant/coupon/deleteCoupon.do";//删除优惠券
    public static final String FOBIDDEN_COUPON = URL+"/merchant/coupon/forbiddenCoupon.do";//禁用优惠券
    public static final String QUERY_MER_PUBLISH_COUPON = URL+"/merchant/coupon/queryMerPublishCoupon.do";//查询已发布优惠券
    public static final String QUERY_MER_NOPUBLISH_COUPON = URL+"/merchant/coupon/queryMerNoPublishCoupon.do";//查询未发布优惠券
    public static final String OFFLINE_COUPON_URL =URL+"/Coupon/offlineCoupon.do";//优惠券下线

    public static final String UPLOAD_MERCHANT_IMG_URL = URL +"/MerchantNotice/updateImage.do";//上传商户图片
    public static final String QUERY_COUPON_BY_GRADE = URL +"/merchant/coupon/queryCouponByGrade.do";
    public static final String COUPONDETAIL_QUERY = URL +"/merchantCoupon/queryCouponDetailSummary.do";

    /**
     * Holds the same path as QUERY_COUPON, so the send and query names reach one endpoint.
     */
    public static final String SEND_COUPON_TO_MEMBER = URL +"/MerchantCouponSet/queryCoupon.do";//发送优惠券；
    public static final String DEL_CONSUME_COUPON =URL+ "/merchant/merMemConsumer/singleConsumerCoupon.do";//根据会员消费信息 查询优惠券信息
    public static final String CAN_DELETE_COUPON = URL +"/merchant/merMemConsumer/queryWaitConsCoupon.do";
    /**
     * Uses /merchantCoupon, while DELETE_COUPON above uses /merchant/coupon, so the two delete
     * names are different endpoints.
     */
    public static final String DELETE_COUPON_URL = URL +"/merchantCoupon/deleteCoupon.do";//删除优惠券；
    public static final String GET_MYCOUPON_SINGLE_URL = URL +"/member/coupon1/myCouponListSingle.do";


    public static final String PUBLISH_COUPON_URL = URL + "/Coupon/publishCouponTemplate.do";//优惠券；

    public static final String ADD_COUPON_IMAGE_URL = URL +"/merchantCoupon/addCouponImage.do";//添加优惠券图片；

    public static final String IMAGE_TYPE= URL +"/CouponImageTemplateManager/CouponImageTemplateManager.do";//添加优惠券图片分类查找
    public static final String IMAGE_PICTURE= URL +"/CouponImageTemplateManager/getCouponTemplateImageByKind.do";//添加优惠券图片分类查找
    public static final String ADD_COUPON_URL = URL +"/merchantCoupon/addCoupon.do";//添加优惠券；
    public static final String COUPON_INFO_URL = URL +"/Coupon/couponInfo.do";//优惠券详情；


    public static final String QUERY_CITY = URL +"/parameterQuery/queryCity.do";//查询城市；
    public static final String QUERY_AREA = URL +"/parameterQuery/queryArea.do";//查询区域；
    public static final String QUERY_BANKS = URL +"/parameterQuery/getCityProvince.do";//查询银行信息；
    public static final String QUERY_BANK_ZFHH = URL +"/parameterQuery/queryBankInfo.do";//查询银行支付行号；
    public static final String QUERY_LANDMARK = URL +"/parameterQuery/queryLandmark.do";//查询商圈；
    public static final String QUERY_LANDMARKS = URL +"/parameterQuery/getLandmark.do";//查询商圈；
    public static final String QUERY_INDUSTRY_TYPE = URL +"/parameterQuery/queryIndustryType.do";//查询行业；
    public static final String QUERY_INFO = URL +"/merchant/queryInfo.do";//查询信息；
    public static final String ADD_INFO = URL +"/merchant/addInfo.do";//完善 信息


    public static final String QUERY_COMMENT_COUNT = URL +"/merchant/membercomment/queryTodayAndAllCommentCount.do";//查询评价数量；
    public static final String MEMBER_COMMENT_URL = URL +"/merchant/membercomment/queryComment.do";//查询所有评论；
    /**
     * Holds the same path as MEMBER_COMMENT_URL.
     */
    public static final String URL_QUERY_COMMENT = URL +"/merchant/membercomment/queryComment.do";//查询所有评论；
    public static final String ADD_REPLY_URL = URL +"/merchant/membercomment/addReply.do";//回复评论；

    public static final String DELETE_COMMENT_URL = URL +"/merchant/membercomment/deleteComment.do";//删除评论；
    public static final String DELETE_REPLY_URL = URL +"/merchant/membercomment/deleteReply.do";//删除回复；

    public static final String QUERYCOMMENT_ITEM_URL = URL +"/myConsumer/queryConsumerDetails.do";//查询会员评论详情；



    public static final String QUERY_CARD_TRANS = URL +"/merchant/queryVC/queryCardTrans.do";//查询交易明细；
    public static final String QUERY_RECHARGE_VALUE_CARD = URL +"/merchant/queryVC/myValueCard.do";//查询储值卡；
    /**
     * The /merchant/queryVC endpoints here and MERCHANT_TEMPLATES below share one prefix.
     */
    public static final String VALUE_CARD_CARD_BIN_LIST = URL +"/merchant/queryVC/queryMerCardbin.do";//查询储值卡卡名（存储状态：1、已启用2、已禁用）；
    public static final String ADD_VALUE_CARD_TYPE = URL +"/merchant/vcType/addCardType.do";//创建储值卡；
    public static final String MODIFY_VALUE_CARD_TYPE = URL +"/merchant/unpublished/updateCard.do";//修改储值卡；
    public static final String DEL_VALUE_CARD_TYPE = URL +"/merchant/unpublished/delCard.do";//删除储值卡；
    public static final String MODIFY_VALUE_CARD_RULE = URL +"/merchant/vcType/modifyCardRule.do";//修改储值卡规则；


    public static final String ADD_VALUE_CARD_IMAGE = URL +"/merchant/vcType/addValueCardImage.do";//添加储值卡图片；
    public static final String QUERY_POINT_CASH_PERCENT = URL +"/MerchantPointsCashPercent/queryPointsCashPercent.do";//积分比例
    public static final String SET_POINTS_CASH_PERCENT = URL +"/MerchantPointsCashPercent/setPointsCashPercent.do";//设置积分比例


    public static final String QUERY_POINT_RULES = URL +"/pointRules/queryPointRules.do";//积分规则
    public static final String UPDATE_POINT_RULES = URL +"/pointRules/updatePointRules.do";//设置积分规则
    public static final String POINT_REFOUND = URL +"/refundManager/merCallRefund.do";//退款
    public static final String GET_TEMPLATE = URL +"/merchant/published/queryValueCardDetail.do";
    public static final String QUERY_MER_VALUECARD = URL +"/merchant/published/queryValueCardList.do";//查询商户储值卡列表
    /**
     * Other endpoints under /merchant/published are GET_TEMPLATE and QUERY_MER_VALUECARD just
     * above.
     */
    public static final String SEND_VALUE_CARD_MUILT = URL +"/merchant/published/merGiveValeCard.do";//批量赠送储值卡（逗号分隔）；

    public static final String NEW_OBJECT_INFO = URL +"/vcItemManager/insertVCItem.do";//添加卡项
    public static final String QUERY_VC_ITEM = URL +"/vcItemManager/queryVcItem.do";//查询卡项
    public static final String ACTIVE_VALUE_CARD = URL +"/merchant/valuecard/activeCard.do";//激活
    public static final String VALUE_CARD_RECHARGE = URL +"/merchant/valuecard/recharge.do";//储值卡充值
    public static final String MERCHANT_TEMPLATES = URL +"/merchant/queryVC/merVCTemplate.do";
    public static final String VCDATE_COUNT = URL +"/merchant/vcReport/getVCDateCount.do";//储值卡日期统计
    public static final String VOl_CARD_MAKE = URL +"/VCManager/CardOrder/addCardOrder.do";//制卡下单
    public static final String QUERY_MEN_INFO = URL + "/memberCount/queryMemInfo.do";
    public static final String EMPLOYEEMENU = URL +"/merEmployee/queryEmployeeMenu.do";
    public static final String ADD_DELETE_UPDATE_STAFF = URL +"/employee/manage.do";

    public static final String DETELE_GOODS= URL +"/mer/item/shelfGoods.do";
    public static final String ADD_GOODS = URL +"/mer/item/addItem.do";
    public static final String UPDATE_GOODS = URL +"/mer/item/modifyGoods.do";
    public static final String DELETE_CATEGORY= URL +"/food/dish/updateStatus.do";
    public static final String DELETE_DISH= URL +"/food/dish/updateDishStatus.do";
    public static final String UPDATE_CATEGORY = URL +"/food/dish/updateCategory.do";


    public static final String SHOW_ADD_GOODS = URL +"/mer/item/getGoodsInfByMer.do";
    public static final String ADD_DISH = URL +"/food/dish/addDish.do";//添加菜品
    public static final String QUERY_DISH_LIST =  URL +"/food/dish/queryAllDishes.do";//查询全部菜品
    public static final String ADD_DISHES =  URL +"/food/dish/addCategory.do";//添加分类
    public static final String UPDATE_DISH =  URL +"/food/dish/updateDish.do";//修改菜品
    public static final String QUERY_DISHES =  URL +"/food/dish/queryCategory.do";//查询全部分类

    /**
     * Holds the same path as MEM_EXCHISTORY_GOODS_INFO.
     */
    public static final String EXCHANGE_RECORD = URL +"/mer/item/memExcHistoryGoodsInfo.do";//查看商品兑换记录
    public static final String EXCHANGE_SUBMIT = URL +"/mer/item/getGoods.do"; //提交兑换
    public static final String INTEGRAL_EXCHANGE = URL +"/mer/item/getExchangeGoods.do";  //积分兑换
    public static final String PREPARETO_CONSUME = URL +"/MemConsume/queryMemCoupon.do";  //消费前 查询优惠券
    public static final String VALUE_CARD_CONSUME_SEND_CODE = URL + "/merchant/consumeVC/callConsume.do"; //储值卡消费,会员 输入 随机码
    public static final String VALUE_CARD_CONSUME_CONFIRM = URL + "/merchant/consumeVC/confirmConsume.do"; // 储值卡消费确认
    /**
     * Same /merchant/consumeVC prefix as the two fields above; only the action name differs.
     */
    public static final String VALUE_CARD_MULTI_CONSUME_CONFIRM =  URL + "/merchant/consumeVC/confirmConsumMultiCard.do"; //多卡顺序支付确认接口
    public static final String NONMEMBER_CONSUME = URL + "/MemberConsume/nonMemberConsume.do"; //非会员刷卡消费

    public static final String NONMEMBER_CONSUME_QUERY = URL + "/MemberConsume/queryItem.do";  //非会员刷卡消费查询(查询出要现金管理中要输入的旧密码)
    public static final String NONMEMBER_WATER_CONSUME = URL + "/MemberConsume/queryNonMemberLog.do";// 非会员消费流水查询
    /**
     * HMD_CONSUME_CALLQUERY and HMD_CONSUME_CALLUPDATE share /huimaidan/merchant with the block
     * below.
     */
    public static final String HMD_CONSUME_CALLQUERY = URL + "/huimaidan/merchant/hmdConsumeCallUQuery.do"; // 微信刷卡绑定惠码单查询
    public static final String HMD_CONSUME_CALLUPDATE = URL + "/huimaidan/merchant/hmdConsumeCallUpdate.do"; //微信刷卡绑定惠码单修改


    public static final String QUERY_IS_HUIMERCHARCH = URL + "/huimaidan/merchant/queryIsHuiShangHu.do"; // 是否是慧商户
    public static final String QUERY_HUIBALANCE = URL + "/huimaidan/merchant/queryHuiBalance.do"; //惠商户惠余额查询接
    public static final String HYBHUI_PAYBILL = URL + "/huimaidan/merchant/queryHYBHuiDingDan.do"; //充值惠码单查询
    public static final String UPDATE_HUIBALANCE = URL + "/huimaidan/merchant/updateHuiBalance.do"; // 惠码单充值回调接口
    public static final String HUIPAY_MEMBER = URL + "/huimaidan/merchant/queryHYHuiDingDan.do"; //回码单全部账单
    public static final String PRINTTICKET_HUIPAY = URL + "/huimaidan/merchant/printTicket.do"; //打印小票接口
    public static final String APPLY_REBATE = URL + "/huimaidan/merchant/applyHmdRefund.do"; //申请退款
    public static final String CANCEL_REBATE = URL + "/huimaidan/merchant/cancelHmdRefund.do"; //取消退款
    /**
     * The two report endpoints here move to /report/merHMD while the rest of the block stays under
     * /huimaidan/merchant.
     */
    public static final String HUIMAIDAN_RECHARE_REPORT = URL + "/report/merHMD/hmdRechargeReport.do"; //惠码单充值报表
    public static final String HUIREBATEREPORT = URL + "/report/merHMD/huiRebateReport.do"; //惠码单退款报表


    public static final String VC_ACTIVE_CARD = URL +"/merchant/vcactive/active.do"; //会员端储值卡激活接口
    public static final String QUERY_MEMBER_LIST = URL +"/merchant/vcactive/querycardlist.do"; //查询激活储值卡列表

    public static final String VC_LOCK = URL + "/merchant/vclock/lock.do"; // 锁定储值卡

    public static final String VC_UNLOCK = URL + "/merchant/vclock/unlock.do";  // 解锁储值卡
    public static final String VC_QUERY_MEMBER = URL + "/merchant/vcreadcard/querymember.do"; // 储值卡读卡器查询会员列表
    /**
     * VC_QUERY_MEMBER and VC_QUERY_CARD share /merchant/vcreadcard.
     */
    public static final String VC_QUERY_CARD = URL + "/merchant/vcreadcard/querycard.do";
    public static final String VC_CONSUME = URL + "/merchant/vcconsume/consume.do"; // 储值卡消费
    public static final String VC_CONSUME_CARD_LIST = URL + "/merchant/vcconsume/queryMemCardList.do"; // 查询可消费储值卡列表
    public static final String VC_CONSUME_SINGLE_CARD = URL + "/merchant/vcconsume/consumecard.do"; // 单卡消费
    public static final String VC_RECHARGE = URL + "/merchant/vcrecharge/recharge.do"; // 储值卡充值
    public static final String VC_RECHARGE_CARD_LIST = URL + "/merchant/vcrecharge/querycardlist.do"; // 查询可充值储值卡列表

    public static final String ZERO_INTEGRAFRAGMENT = URL + "/merchant/membermanage/queryZeroPointMember.do";  // 查询零积分会员信息
    /**
     * Uses /merPoint, apart from the membermanage prefix used by ZERO_INTEGRAFRAGMENT above.
     */
    public static final String QUERY_MER_ALL_MEMBER = URL + "/merPoint/queryMemberPoint.do"; //会员积分查询

    public static final String QUERY_MER_CAN_SEND_COUPON = URL + "/merchant/coupon/queryMerSendCoupon.do";  //查询商户可发放的优惠券


    public static final String MEMDATE_NUMBER = URL + "/memberCount/getMemDateNumber.do"; //会员报表


    //**************************************************************vc************************************************************************
    public static final String deleteCard = URL+"/migrateMpos/deleteCard.do";  //删除银行卡
    /**
     * These account endpoints use URL, like nearly everything above, and are compile-time
     * constants.
     */
    public static final String queryCardList = URL + "/migrateMpos/queryCardList.do"; //查询银行卡信息;
    public static final String insertCreditCardInfo = URL + "/migrateMpos/insertCreditCardInfo.do";  //新增银行卡信息
    public static final String queryBank = URL + "/creditCard/queryBank.do";  //查询银行
    public static final String alipay = URL + "/alipay/handlerAlipay.do";  //支付宝

    public static final String Encryption_ADD_BANK_CARD_CALL = URL + "/migrateMpos/getCaptchaDES.do"; // 绑卡获取验证码;
    public static final String FORGET_Encryption_CODE_URL = URL + "/migrateMpos/getCodeToDES.do"; // 忘记密码带密码验证;
    public static final String Encryption_LOGIN_CALL = URL + "/migrateMpos/getRegisterCodeToDES.do"; // 注册接口密码验证;
    /**
     * Uses the /credit prefix, which no other field here shares.
     */
    public static final String MORTGAGE = URL+"/credit/sendEmail.do";

    //**************************************************************爱拍************************************************************************
    public static final String CHECK_CODE_URL = URL+"/migrateMpos/checkCode.do";
    /**
     * CHECK_CODE_URL and CHECK_CAP_CAOTCHA both sit under /migrateMpos.
     */
    public static final String CHECK_CAP_CAOTCHA = URL+"/migrateMpos/checkCaptcha.do";

    //**************************************************************report************************************************************************
    public static final String REPORT_FORM = Constant.VALUE_CARD_URL + "/valuecard/report/getWeeklyAmount.do";//七天数据;
    /**
     * The report fields take VALUE_CARD_URL's value at class initialization; the field is declared
     * above them, so its initial text is used. A later assignment to VALUE_CARD_URL does not reach
     * them, and they are not compile-time constants.
     */
    public static final String REPORT_DATE_FORM = Constant.VALUE_CARD_URL + "/valuecard/report/getDateAmount.do";//指定日期数据;
    public static final String REPORT_TIME_FORM = Constant.VALUE_CARD_URL + "/valuecard/report/getTimeAmount.do";//指定起始日期数据;
    public static final String MEMBER_BALANCE =  Constant.VALUE_CARD_URL + "/member/balance/getMemberBalance.do";//会员余额查询;
    public static final String TEABS_DETAIL =  Constant.VALUE_CARD_URL + "/member/balance/getTransDetail.do";//储值卡交易明细;
    //----------------------------接口地址-------------------------------------
    public static final String GET_BIN_BANK = Constant.MPOS_URL+ "/bank/getBankPayline.do";
    /**
     * Like GET_BIN_BANK, these are built once from MPOS_URL when the class initializes and stay
     * fixed after that.
     */
    public static final String FIND_BANK = Constant.MPOS_URL+ "/bank/getIssuingBank.do";
    public static final String GET_MID = Constant.MPOS_URL+ "/mpos/getMerMID.do";
    public static final String SET_SMPOSSIGN = Constant.MPOS_URL+ "/smpos/setSMposSign.do";
    public static final String SET_SMPOSSIGN_NEW = Constant.MPOS_URL+ "/smpos/setFinanceMposSign.do";
    public static final String SET_SMPOS_TXNINFO = Constant.MPOS_URL+ "/smpos/setSMposTxnInfo.do";
    public static final String SET_AGREE_AGREEMENT = Constant.MPOS_URL+ "/mpos/posUpdateIsagree.do";

    public static final String MPS_SYNC_MESSAGE = MPOS_URL + "/mpos/syncMpos.do"; // 同步数据
    /**
     * Unlike the fields above, these five are not final. Each starts as MPOS_URL plus its path and
     * can be reassigned on its own. For example, UPDATE_MPOS_BAND_STATE starts as MPOS_URL +
     * "/terminal/getReturnParam.do".
     */
    public static String UPDATE_MPOS_BAND_STATE = MPOS_URL + "/terminal/getReturnParam.do"; // 秘钥,tmk,数据获取是否成功
    public static String UPDATE_MPOS_PARAM = MPOS_URL + "/mpos/updateTerminal.do";
    public static String QUERY_MPOS_DATA = MPOS_URL + "/terminal/queryPosInfo.do"; // 查询终端相关信息
    /**
     * Shares the /terminal prefix with QUERY_MPOS_DATA but uses a different action, so the two
     * fields are separate endpoints.
     */
    public static String QUERY_MPOS_TID = MPOS_URL + "/terminal/queryTid.do"; // 查询终端相关信息
    public static String GET_MPOS_DATA = MPOS_URL + "/mpos/getMposInfo.do"; //刷卡器更新数


    //实名认证接口 地址
    public static String uploadCertInfo() {
        // Every certification method here has the same shape: it reads AGENT_ID and the chosen
        // base on each call. If AGENT_ID is 0, it returns CERT_URL plus the path; for any other
        // value, such as 5, it returns TEZHI_CERT_URL plus the same path.
        return Constant.AGENT_ID == 0 ? Constant.CERT_URL + "/phone/phoneMicroMerchantInfo_addMicroMerchantInfo.action" : Constant.TEZHI_CERT_URL + "/phone/phoneMicroMerchantInfo_addMicroMerchantInfo.action";
    }

    public static String queryCertInfo() {
        // Same selection as uploadCertInfo, with the query action path.
        return Constant.AGENT_ID == 0 ? Constant.CERT_URL + "/phone/phoneMicroMerchantInfo_queryMicroMerchantInfo.action" : Constant.TEZHI_CERT_URL + "/phone/phoneMicroMerchantInfo_queryMicroMerchantInfo.action";
    }
    public static String updateCertInfo() {
        // Same selection, with the update action path.
        return Constant.AGENT_ID == 0 ? Constant.CERT_URL + "/phone/phoneMicroMerchantInfo_updateMicroMerchantInfo.action" : Constant.TEZHI_CERT_URL + "/phone/phoneMicroMerchantInfo_updateMicroMerchantInfo.action";
    }


    public static String uploadOldUserInfo() {
        // The non-zero branch is a full literal address. It matches TEZHI_CERT_URL plus the path
        // in its current text but does not read that field, so assigning TEZHI_CERT_URL changes
        // only the other methods.
        return Constant.AGENT_ID == 0 ? Constant.CERT_URL + "/phone/phoneMicroMerchantInfo_addMerchantTermianalInfoByPhone.action" : "http://payment.partner.example/merch/phone/phoneMicroMerchantInfo_addMerchantTermianalInfoByPhone.action";
    }

    // 商户认证
    public static String verification() {
        // Same AGENT_ID switch, but the path sits under /sysAdmin instead of /phone.
        return Constant.AGENT_ID == 0 ? Constant.CERT_URL + "/sysAdmin/merchantAuthenticity_addMerchantAuthInfo.action" : Constant.TEZHI_CERT_URL + "/sysAdmin/merchantAuthenticity_addMerchantAuthInfo.action";
    }


    // 获取二维码 地址
    public static String qrCodeUrl() {
        // Same AGENT_ID switch over the /phone path; the base is read at call time.
        return Constant.AGENT_ID == 0 ? Constant.CERT_URL + "/phone/phoneMicroMerchantInfo_serachMerchantInfoMid.action" : Constant.TEZHI_CERT_URL + "/phone/phoneMicroMerchantInfo_serachMerchantInfoMid.action";
    }

    //查询 T0 状态
    public static String queryChangeToStatus() {
        // Same selection, under /sysAdmin.
        return Constant.AGENT_ID == 0 ? Constant.CERT_URL + "/sysAdmin/merchantTaskDetail5_queryChangeT0Status.action" : Constant.TEZHI_CERT_URL + "/sysAdmin/merchantTaskDetail5_queryChangeT0Status.action";
    }

    //选择变更业务模式
    public static String addMerchantTaskDetail5Data() {
        // Same selection, under /sysAdmin; like the others, it returns a new string on each call.
        return Constant.AGENT_ID == 0 ? Constant.CERT_URL + "/sysAdmin/merchantTaskDetail5_addMerchantTaskDetail5Data.action" : Constant.TEZHI_CERT_URL + "/sysAdmin/merchantTaskDetail5_addMerchantTaskDetail5Data.action";
    }




}
