/*
 * Holds the client's server endpoint addresses, request parameter names and action strings as
 * static constants. Nearly every endpoint field is the base from ServerConfig.getApiBaseUrl() plus
 * a servlet path and usually an act query value. These fields are evaluated once, in textual
 * order, when ApiConfig is first initialized. ServerConfig chooses the base from its testMode flag
 * and then passes it through resolve, which lets the myhome.server system property replace scheme,
 * host and port. Both testMode and the property must therefore be set before any code first reads
 * an ApiConfig endpoint field; later changes only reach direct calls into ServerConfig.
 */
package com.sf.myhome.sys;

/**
 * API接口配置管理类
 * 集中管理所有API接口地址
 * 环境管理：
 * 1. 正式环境（spc）
 * 2. 测试环境（tg）
 */
public class ApiConfig {

    /**
     * 开关标志，固定为false
     */
    public static final boolean verboseLogEnabled = false;
    
    /**
     * API环境配置
     */
    public static class ServerConfig {
        /**
         * 测试环境开关
         * true: 使用测试环境
         * false: 使用正式环境
         */
        public static boolean testMode = false;
        
        /**
         * 获取API基础地址
         *
         * @return 当前环境的API基础URL
         */
        public static String getApiBaseUrl() {
            // Chooses the test or production base from testMode as it stands at the moment of the
            // call, then hands it to resolve. The endpoint constants of ApiConfig call this while
            // the outer class initializes, so each captures whatever testMode and myhome.server
            // held at that moment. A later setTestMode changes only what this method returns to
            // direct callers, not the stored constants.
            return resolve(testMode ? "https://tg.server.example:8443/ZHSQInt/" : "https://spc.server.example:8443/ZHSQInt/");
        }
        
        /**
         * 获取备用服务器地址
         *
         * @return 备用服务器地址，与环境无关
         */
        public static String getFallbackBaseUrl() {
            return resolve(testMode ? "http://203.0.113.10:9081/"  : "http://203.0.113.10:9081/");
        }

        /**
         * 服务地址设置：系统属性 myhome.server 设定时，地址的协议、主机和端口换成它的，路径不变；未设定时地址不变
         *
         * @param url 代码中的地址
         * @return 实际请求的地址
         */
        public static String resolve(String url) {
            // Read on every call rather than cached. A property set later affects later calls, but
            // not ApiConfig constants that were already built.
            String server = System.getProperty("myhome.server");
            // A missing or empty property leaves the coded address exactly as written.
            if (server == null || server.length() == 0) {
                return url;
            }
            int path = url.indexOf('/', url.indexOf("://") + 3);
            return server.replaceAll("/+$", "") + (path < 0 ? "/" : url.substring(path));
        }

        /**
         * 设置测试环境开关
         *
         * @param isTest true使用测试环境，false使用正式环境
         */
        public static void setTestMode(boolean isTest) {
            // Changes only the flag that getApiBaseUrl and getEnvironmentName read. ApiConfig's
            // endpoint fields are never recomputed, so this must run before ApiConfig is first
            // initialized if they are to follow the chosen environment. Calling it does not itself
            // initialize ApiConfig, because a nested static class is initialized separately from
            // its enclosing class.
            testMode = isTest;
        }
        
        /**
         * 获取当前环境名称
         * @return 环境名称
         */
        public static String getEnvironmentName() {
            // Reports the flag's current value. If the flag was toggled after ApiConfig was
            // initialized, this name can disagree with the endpoint constants.
            return testMode ? "测试环境" : "正式环境";
        }
    }

    // 用户相关
    public static final String firstLoginKey = "firstLogin";
    /**
     * 用户登录 - 公共模块
     * POST
     * ?act=userlogin
     */
    public static final String userLoginUrl = ServerConfig.getApiBaseUrl() + "usermgt.do?act=userlogin";

    /**
     * 用户注册 - 公共模块
     * POST
     * ?act=register
     */
    public static final String registerUrl = ServerConfig.getApiBaseUrl() + "usermgt.do?act=register";

    /**
     * 验证码请求 - 公共模块
     * POST
     * ?act=getCaptcha
     */
    public static final String getCaptchaUrl = ServerConfig.getApiBaseUrl() + "usermgt.do?act=getCaptcha";

    /**
     * 验证码验证 - 公共模块
     * POST
     * ?act=isCaptcha
     */
    public static final String isCaptchaUrl = ServerConfig.getApiBaseUrl() + "usermgt.do?act=isCaptcha";

    /**
     * 搜索小区 - 公共模块
     * POST
     * ?act=searchComm
     */
    public static final String searchCommUrl = ServerConfig.getApiBaseUrl() + "usermgt.do?act=searchComm";

    /**
     * 查询小区列表 - 公共模块
     * POST
     * ?act=queryCommsByPcd
     */
    public static final String queryCommsByPcdUrl = ServerConfig.getApiBaseUrl() + "usermgt.do?act=queryCommsByPcd";

    /**
     * 楼盘搜索 - 公共模块
     * POST
     * ?act=findComm_new
     */
    public static final String findCommNewUrl = ServerConfig.getApiBaseUrl() + "usermgt.do?act=findComm_new";


    /**
     * 忘记密码 - 公共模块
     * POST
     * ?act=fogetpwd
     */
    public static final String forgetPasswordUrl = ServerConfig.getApiBaseUrl() + "usermgt.do?act=fogetpwd";
     /**
     * 重置密码 - 公共模块
     * POST
     * ?act=resetpwd
     */
    public static final String resetPasswordUrl = ServerConfig.getApiBaseUrl() + "usermgt.do?act=resetpwd";
    /**
     * 修改姓名 - 公共模块
     * POST
     * ?act=updateName
     */
    public static final String updateNameUrl = ServerConfig.getApiBaseUrl() + "usermgt.do?act=updateName";
    /*模块1：获取楼盘B图 - 公共模块*/
    /**
     * 获取楼盘B图请求URL
     * POST
     * ?act=getCommBPic
     */
    public static final String getCommBPicUrl = ServerConfig.getApiBaseUrl() + "initialize.do?act=getCommBPic";

    /**
     * 获取数据-刷新
     * POST
     * ?act=queryinfo
     */
    public static final String queryInfoUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=queryinfo";

    /**
     * 首页信息请求 - 公共模块
     * POST
     */
    public static final String initializeUrl = ServerConfig.getApiBaseUrl() + "initialize.do";

    /**
     * 获取app信息
     * GET
     * ?act=queryinfo
     */
    public static final String queryInfoUrlAlt = ServerConfig.getApiBaseUrl() + "infomgt.do?act=queryinfo";

    /**
     * 查询应用模块-公共模块
     * POST
     * ?act=queryappmodule
     */
    public static final String queryAppModuleUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=queryappmodule";

    /**
     * 获取当前小区所有集团-公共模块
     * POST
     * ?act=getGroupType
     */
    public static final String getGroupTypeUrl = ServerConfig.getApiBaseUrl() + "propmgntand.do?act=getGroupType";

    /**
     * 查询物业事务-物业服务模块
     * POST
     * ?act=queryPropmgntand
     */
    public static final String queryPropertyMgmtUrl = ServerConfig.getApiBaseUrl() + "propmgntand.do?act=queryPropmgntand";

    /**
     * 二次装修-公共模块
     * POST
     * ?act=queryHomeDesign
     */
    public static final String queryHomeDesignUrl = ServerConfig.getApiBaseUrl() + "homedesign.do?act=queryHomeDesign";

    /**
     * 家装效果图-类别列表-公共模块
     * POST
     * ?act=queryHomePicClass
     */
    public static final String queryHomePicClassUrl = ServerConfig.getApiBaseUrl() + "homepic.do?act=queryHomePicClass";
    /**
     * 家装效果图-初始化-公共模块
     * POST
     * ?act=queryHomePicInit
     */
    public static final String queryHomePicInitUrl = ServerConfig.getApiBaseUrl() + "homepic.do?act=queryHomePicInit";
    /**
     * 家装效果图-查询-公共模块
     * POST
     * ?act=queryHomePic
     */
    public static final String queryHomePicUrl = ServerConfig.getApiBaseUrl() + "homepic.do?act=queryHomePic";

    /**
     * 周边-租房-公共模块
     * POST
     * ?act=querylease
     */
    public static final String queryLeaseUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=querylease";
    /**
     * 周边-租房详情-公共模块
     * POST
     * ?act=queryleasedetail
     */
    public static final String queryLeaseDetailUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=queryleasedetail";

    /**
     * 周边-我要出租，我要求租-公共模块
     * POST
     * ?act=publishlease
     */
    public static final String publishLeaseUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=publishlease";

    /**
     * 周边-舆情息访-公共模块
     * POST
     * ?act=publishreport
     */
    public static final String publishReportUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=publishreport";
    /**
     * 周边-舆情息访初始化数据-公共模块
     * POST
     * ?act=getReportType
     */
    public static final String getReportTypeUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=getReportType";
    /**
     * 获取应用广告信息  首页-公共模块，周边-公共模块
     * POST
     * ?act=queryappadvert
     */
    public static final String queryAppAdvertUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=queryappadvert";
    /**
     * 周边列表 - LBS
     * POST
     * ?act=queryAroundInit
     */
    public static final String queryAroundInitUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=queryAroundInit";
    /**
     * 广告详情
     * POST
     * ?act=queryintdetail
     */
    public static final String queryIntDetailUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=queryintdetail";
    /**
     * 其他意见
     * POST
     * ?act=queryLBSdetail
     */
    public static final String queryLbsDetailUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=queryLBSdetail";

    /**
     * 我的----我的报事or报修or投诉
     * POST
     * ?act=myreport
     */
    public static final String myReportUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=myreport";

    /**
     * 我的----删除报事or报修or投诉
     * POST
     * ?act=delreport
     */
    public static final String deleteReportUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=delreport";

    /**
     * 底部电话分发调取接口
     * POST
     * ?act=telreport
     */
    public static final String telReportUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=telreport";

    /**
     * 置换家园初始化
     * POST
     * ?act=queryTransHomeInfo
     */
    public static final String queryTransHomeInfoUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=queryTransHomeInfo";
    /**
     * 添加置换家园信息
     * POST
     * ?act=addTransHomeApply
     */
    public static final String addTransHomeApplyUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=addTransHomeApply";


    /**
     * 数据接口
     */
    public static final String infoMgtUrl = ServerConfig.getApiBaseUrl() + "infomgt.do";

    /**
     * 获取首页广告
     * POST
     * ?act=queryappadvert
     */
    public static final String queryAppAdvertAltUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=queryappadvert";

    /**
     * 关于安卓的本地与网络splash数据
     * POST
     * ?act=about
     */
    public static final String aboutAndroidUrl = ServerConfig.getApiBaseUrl() + "settingMgt.do?act=about&clienttype=android";
    /**
     * 周边-广告详情
     * POST
     * ?act=queryarounddetail
     */
    public static final String queryAroundDetailUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=queryarounddetail";

    /**
     * 存依报事，存依报修，存依投诉，缓存离线数据
     * POST
     * ?act=publishreport
     */
    public static final String publishReportAltUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=publishreport";

    /**
     * 首页地图图标请求
     * POST
     * ?act=querymap
     */
    public static final String queryMapUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=querymap";

    /**
     * 缤纷推荐-猜你喜欢
     */
    public static final String queryGoodsUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=queryGoods";
    /**
     * 缤纷推荐-猜你喜欢详情
     */
    public static final String queryGoodsDetailUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=queryGoodsDetail";

    /**
     * 离线数据接口关于页面的数据
     * POST
     * ?act=about
     */
    public static final String aboutUrl = ServerConfig.getApiBaseUrl() + "settingMgt.do?act=about";

    /**
     * 设置页面数据
     */
    public static final String myDataUrl = ServerConfig.getApiBaseUrl() + "settingMgt.do?act=mydata";

    /**
     * 设置页面照片修改接口
     * POST
     * ?act=mypic
     */
    public static final String myPicUrl = ServerConfig.getApiBaseUrl() + "settingMgt.do?act=mypic";

    /**
     * 查询我家咨询
     * POST
     * ?act=queryconsult
     */
    public static final String queryConsultUrl = ServerConfig.getApiBaseUrl() + "propmgntand.do?act=queryconsult";

    /**
     * 我家咨询
     * POST
     * ?act=publishconsult
     */
    public static final String publishConsultUrl = ServerConfig.getApiBaseUrl() + "propmgntand.do?act=publishconsult";

    /**
     * 关键字搜索获取小区信息
     * POST
     * ?act=findComm
     */
    public static final String findCommUrl = ServerConfig.getApiBaseUrl() + "usermgt.do?act=findComm";

    /**
     * 报事活跃用户
     * POST
     * ?act=appuser
     */
    public static final String reportAppUserUrl = ServerConfig.getApiBaseUrl() + "report.do?act=appuser";

    /**
     * 周边商户电话接口
     * POST
     * ?act=businesstele
     */
    public static final String businessTeleUrl = ServerConfig.getApiBaseUrl() + "report.do?act=businesstele";

    /**
     * 获取水电气费
     */
    public static final String getPaymentInfoUrl = ServerConfig.getApiBaseUrl() + "payment.do?act=getInfo";

    /**
     * 获取支付渠道以及支付方式列表
     */
    public static final String getPayTypeUrl = ServerConfig.getApiBaseUrl() + "payment.do?act=getPayType";

    /**
     * 查询缴费渠道与缴费账号
     */
    public static final String getFeeYktUrl = ServerConfig.getApiBaseUrl() + "payment.do?act=getFeeYkt";
    /**
     * Closes a report through report.do. Like the other endpoint fields, it is fixed at class
     * initialization from the base chosen then.
     */
    public static final String closeReportUrl = ServerConfig.getApiBaseUrl() + "report.do?act=closeReport";
    //公告标记已读
    public static final String updateAppMsgStateUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=updateAppMsgState";
    //公告是否有新的消息提醒
    public static final String isNewNoticeUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=isNewNotice";
    /**
     * 获取最近使用的车牌
     */
    public static final String getHistoryCarUrl = ServerConfig.getApiBaseUrl() + "payment.do?act=getHistoryCar";

    /**
     * 根据小区编号和车牌查询车位账单信息
     */
    public static final String getOrderInfoUrl = ServerConfig.getApiBaseUrl() + "payment.do?act=getOrderInfo";

    /**
     * 根据用户编号查询房屋信息
     */
    public static final String getHouseInfoUrl = ServerConfig.getApiBaseUrl() + "payment.do?act=getHouseInfo";


    /**
     * 爱心家园列表
     */
    public static final String getWelfareInitListUrl = ServerConfig.getApiBaseUrl() + "welfare.do?act=getInitList";

    /**
     * 添加志愿者
     */
    public static final String addVolunteerUrl = ServerConfig.getApiBaseUrl() + "welfare.do?act=addVolunteer";

    /**
     * 爱心家园列表
     */
    public static final String getProjectListUrl = ServerConfig.getApiBaseUrl() + "welfare.do?act=getProjectList";

    /**
     * 获取项目描述
     */
    public static final String getProjectDescUrl = ServerConfig.getApiBaseUrl() + "welfare.do?act=getProjectDesc";

    /**
     * 社区互助，创建爱心公益项目
     */
    public static final String addWelfareActionUrl = ServerConfig.getApiBaseUrl() + "welfare.do?act=addAction";
    /**
     * Uses the same act value as addWelfareActionUrl, but sends it to infomgt.do instead of
     * welfare.do. The shared act name therefore reaches a different servlet path.
     */
    public static final String addInfoActionUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=addAction";

    /**
     * 获取捐赠项目的订单信息
     */
    public static final String getWelfareOrderInfoUrl = ServerConfig.getApiBaseUrl() + "welfare.do?act=getOrderInfo";

    /**
     * 获取所有小区的物业的报事电话
     */
    public static final String queryTelUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=querytel";

    /**
     * 获取家装服务列表
     */
    public static final String queryServiceApplyUrl = ServerConfig.getApiBaseUrl() + "serviceapply.do?act=queryServiceApply";

    /**
     * 获取家装服务中心初始化数据
     */
    public static final String getServiceInfoUrl = ServerConfig.getApiBaseUrl() + "serviceapply.do?act=getServiceInfo";

    /**
     * 派单给符合定位的人员
     */
    public static final String addUserPositionUrl = ServerConfig.getApiBaseUrl() + "serviceapply.do?act=addUserPostion";

    /**
     * 添加家装服务
     */
    public static final String addServiceApplyUrl = ServerConfig.getApiBaseUrl() + "serviceapply.do?act=addServiceApply";
    /**
     * 添加异动
     */
    public static final String addAnomalyUrl = ServerConfig.getApiBaseUrl() + "serviceapply.do?act=addAnomaly";
    /**
     * 添加事件
     */
    public static final String addEventUrl = ServerConfig.getApiBaseUrl() + "serviceapply.do?act=addEvent";
    /**
     * 查询异动
     */
    public static final String queryAnomalyUrl = ServerConfig.getApiBaseUrl() + "serviceapply.do?act=queryAnomaly";

    //我的方案回复异动
    public static final String replyAnomalyUrl = ServerConfig.getApiBaseUrl() + "serviceapply.do?act=replyAnomaly";
    /**
     * Equal in content to replyAnomalyUrl, but it is a separate field. An edit to the path or act
     * of one leaves the other unchanged, so callers of the two would then reach different
     * addresses.
     */
    public static final String replyAnomalyAltUrl = ServerConfig.getApiBaseUrl() + "serviceapply.do?act=replyAnomaly";

    /**
     * 获取指定服务所对应的小区虚拟小区id列表
     */
    public static final String queryVirtualCommIdUrl = ServerConfig.getApiBaseUrl() + "serviceapply.do?act=queryVirtualCommID";

    /**
     * 查询房屋的规章制度
     * POST
     * ?act=queryRegulation
     */
    public static final String queryRegulationUrl = ServerConfig.getApiBaseUrl() + "serviceapply.do?act=queryRegulation";
    /**
     * 我的方案
     * POST
     * ?act=myScheme
     */
    public static final String mySchemeUrl = ServerConfig.getApiBaseUrl() + "serviceapply.do?act=myScheme";
    /**
     * @Description:获取当前用户是否已经提交了派单
     */
    public static final String getUserPositionUrl = ServerConfig.getApiBaseUrl() + "serviceapply.do?act=getUserPostion";
    /**
     * @Description:查询事件
     */
    public static final String queryEventUrl = ServerConfig.getApiBaseUrl() + "serviceapply.do?act=queryEvent";
    /**
     * @Description:发送异动，确认提交
     */
    public static final String sendAnomalyUrl = ServerConfig.getApiBaseUrl() + "serviceapply.do?act=sendAnomaly";
    /**
     * 我要抽奖操作
     * POST
     * ?act=luckDraw
     */
    public static final String luckDrawUrl = ServerConfig.getApiBaseUrl() + "lucky.do?act=luckDraw";
    /**
     * 我的奖品
     * POST
     * ?act=myGoods
     */
    public static final String myGoodsUrl = ServerConfig.getApiBaseUrl() + "lucky.do?act=myGoods";
    /**
     * 奖品详情
     * GET
     * ?act=myGoodsDetail
     */
    public static final String myGoodsDetailUrl = ServerConfig.getApiBaseUrl() + "lucky.do?act=myGoodsDetail";
    /**
     * 领取
     * ?act=getGoods
     */
    public static final String getGoodsUrl = ServerConfig.getApiBaseUrl() + "lucky.do?act=getGoods";
    /**
     * 查询奖品列表
     * ?act=getGoodsList
     */
    public static final String getGoodsListUrl = ServerConfig.getApiBaseUrl() + "lucky.do?act=getGoodsList";
    /**
     * 查询是否有抽奖资格
     * ?act=isDraw
     */
    public static final String isDrawUrl = ServerConfig.getApiBaseUrl() + "lucky.do?act=isDraw";
    /**
     * 查询看景弯列表
     */
    public static final String queryViewHouseUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=queryViewHouse";
    /**
     * 查询美景
     */
    public static final String queryBeautyUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=queryBeauty";

    /**
     * 查询广告
     */
    public static final String getIndexUrl = ServerConfig.getApiBaseUrl() + "initialize.do?act=getIndex";

    /**
     * 查询闪屏广告
     */
    public static final String queryFlashUrl = ServerConfig.getApiBaseUrl() + "initialize.do?act=queryflash";

    /**
     * 查询闪屏列表
     */
    public static final String queryFlashListUrl = ServerConfig.getApiBaseUrl() + "initialize.do?act=queryflashlist";

    /**
     * 统计生活广场未读数量
     */
    public static final String getMyTradeListUrl = ServerConfig.getApiBaseUrl() + "trade.do?act=getMyTradeList";
    /**
     * From here through getSellerActivityUrl, every field targets trade.do and differs only in the
     * act value appended to it.
     */
    public static final String getTradeListUrl = ServerConfig.getApiBaseUrl() + "trade.do?act=getTradeList";
    /**
     * Lists replies, the read counterpart of addTradeReplyUrl below.
     */
    public static final String getTradeReplyListUrl = ServerConfig.getApiBaseUrl() + "trade.do?act=getTradeReplyList";
    /**
     * Creates an entry. endTradeUrl and addTradeOperUrl act on entries made here.
     */
    public static final String addTradeUrl = ServerConfig.getApiBaseUrl() + "trade.do?act=addTrade";
    public static final String endTradeUrl = ServerConfig.getApiBaseUrl() + "trade.do?act=endTrade";
    public static final String addTradeReplyUrl = ServerConfig.getApiBaseUrl() + "trade.do?act=addTradeReply";
    public static final String addTradeOperUrl = ServerConfig.getApiBaseUrl() + "trade.do?act=addTradeOper";
    /**
     * The act value is spelled getTradeCatagoryList and is sent exactly as written. The spelling
     * of the field name has no effect on the request.
     */
    public static final String getTradeCategoryListUrl = ServerConfig.getApiBaseUrl() + "trade.do?act=getTradeCatagoryList";
    /**
     * Holds the same string as endTradeUrl. Both are built from the base at the same
     * initialization, so they stay equal for the life of the process.
     */
    public static final String endTradeAltUrl = ServerConfig.getApiBaseUrl() + "trade.do?act=endTrade";
    /**
     * getMarketListUrl and getMarketTypeListUrl form one list/type pair; the two getHY fields
     * below form a second pair with upper-case HY in their act values.
     */
    public static final String getMarketListUrl = ServerConfig.getApiBaseUrl() + "trade.do?act=getMarketList";
    public static final String getMarketTypeListUrl = ServerConfig.getApiBaseUrl() + "trade.do?act=getMarketTypeList";
    public static final String getHyMarketListUrl = ServerConfig.getApiBaseUrl() + "trade.do?act=getHYMarketList";
    public static final String getHyMarketTypeListUrl = ServerConfig.getApiBaseUrl() + "trade.do?act=getHYMarketTypeList";
    /**
     * Checks a limit through trade.do before an action; it is a separate request from addTradeUrl,
     * not part of it.
     */
    public static final String checkLimitNumUrl = ServerConfig.getApiBaseUrl() + "trade.do?act=checkLimitNum";
    /**
     * This is the last field of the trade.do run; the yellow-page fields below also use trade.do.
     */
    public static final String getSellerActivityUrl = ServerConfig.getApiBaseUrl() + "trade.do?act=getSellerActivity";
    // 社区黄页-商家选择类型，获取已选类型列表
    public static final String getSelectedTypeListUrl = ServerConfig.getApiBaseUrl() + "trade.do?act=getSelectedTypeList";
    // 社区黄页-商家选择类型，获取商家列表
    public static final String getSelectedListUrl = ServerConfig.getApiBaseUrl() + "trade.do?act=getSelectedList";
    // 社区黄页-获取业务管理发布信息列表
    public static final String getBusinessListUrl = ServerConfig.getApiBaseUrl() + "trade.do?act=getBusinessUrlList";
    //注释：停车场订单支付信息
    public static final String getPaymentMarketOrderInfoUrl = ServerConfig.getApiBaseUrl() + "payment.do?act=getMarketOrderInfo";
    /**
     * Targets trade.do, even though it sits among payment and tokenpay addresses.
     */
    public static final String getHomeListUrl = ServerConfig.getApiBaseUrl() + "trade.do?act=getHomeList";
    //获取持卡人信息查询持卡人的卡列表
    public static final String getHolderCardsUrl = ServerConfig.getApiBaseUrl() + "tokenpay.do?act=getHolderCards";
    //生成卡令牌
    public static final String saveCustomerCardUrl = ServerConfig.getApiBaseUrl() + "tokenpay.do?act=saveCustomerCard";

    //删除卡令牌
    public static final String deleteCustomerCardUrl = ServerConfig.getApiBaseUrl() + "tokenpay.do?act=delCustomerCard";

    //设置默认卡
    public static final String setDefaultCardUrl = ServerConfig.getApiBaseUrl() + "tokenpay.do?act=setDefaultCard";

    //获取开通卡验证的参数
    public static final String getOpenTokenParamsUrl = ServerConfig.getApiBaseUrl() + "tokenpay.do?act=getOpenTokenParams";

    //获取购车位订单信息
    public static final String getTokenPayMarketOrderInfoUrl = ServerConfig.getApiBaseUrl() + "tokenpay.do?act=getMarketOrderInfo";

    //获取购车位短信校验码
    public static final String getSmsCheckCodeUrl = ServerConfig.getApiBaseUrl() + "tokenpay.do?act=getSmsCheckCode";

    //令牌支付
    public static final String doTokenPayUrl = ServerConfig.getApiBaseUrl() + "tokenpay.do?act=doTokenPay";

    //判断当前用户是否为房主
    public static final String getHolderHouseUrl = ServerConfig.getApiBaseUrl() + "usermgt.do?act=getHolderHouse";
    //查询通联水电气账单信息
    public static final String queryBillInfoUrl = ServerConfig.getApiBaseUrl() + "cvnpay.do?act=queryBillInfo";
    //通联水电气下单
    public static final String payBillInfoUrl = ServerConfig.getApiBaseUrl() + "cvnpay.do?act=payBillInfo";
    //保存通联水电气账号
    public static final String saveCvnUserNumInfoUrl = ServerConfig.getApiBaseUrl() + "cvnpay.do?act=saveCvnUsrNumInfo";
    //获取通联已存储账户列表
    public static final String getCvnPmRecUrl = ServerConfig.getApiBaseUrl() + "cvnpay.do?act=getCvnPmRec";
    //获取漫付通水电气用户信息列表
    public static final String getCvnUserNumInfoUrl = ServerConfig.getApiBaseUrl() + "cvnpay.do?act=getCvnUsrNumInfo";
    //获取水电气费用信息列表
    public static final String getWaterEleTypeUrl = ServerConfig.getApiBaseUrl() + "payment.do?act=getWtrEleType";
    //获取家庭成员列表
    public static final String getFamilyMemberUrl = ServerConfig.getApiBaseUrl() + "usermgt.do?act=getFamilyMember";

    //发送邀请码
    public static final String sendInviteCodeUrl = ServerConfig.getApiBaseUrl() + "usermgt.do?act=sendInviteCode";

    //获取邀请码的信息
    public static final String getInviteCodeInfoUrl = ServerConfig.getApiBaseUrl() + "usermgt.do?act=getInviteCodeInfo";

    //完成邀请码
    public static final String finishInvitationUrl = ServerConfig.getApiBaseUrl() + "usermgt.do?act=finishInvitation";

    //删除家庭成员
    public static final String deleteFamilyMemberUrl = ServerConfig.getApiBaseUrl() + "usermgt.do?act=delFmyMember";

    //修改家庭成员备注名称
    public static final String updateFamilyMemberRemarkNameUrl = ServerConfig.getApiBaseUrl() + "usermgt.do?act=updateFmyMebRmkName";

    //查询小区活动信息
    public static final String getCommActivityUrl = ServerConfig.getApiBaseUrl() + "initialize.do?act=getCommActivity";

    //绑定手机号
    public static final String bindingMobileUrl = ServerConfig.getApiBaseUrl() + "usermgt.do?act=bindingMobile";
    /**
     * Goes to infomgt.do, whereas the crash-log upload below uses usermgt.do, so the two error
     * paths reach different servlets.
     */
    public static final String sendErrReportUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=sendErrReport";
    //虚拟小区内所有的便利店
    public static final String querySupermarketsByCommIdUrl = ServerConfig.getApiBaseUrl() + "infomgt.do?act=querySupermarketsByCommid";
    //提交闪退日志
    public static final String addAppCrashLogUrl = ServerConfig.getApiBaseUrl() + "usermgt.do?act=addAppCrashLog";

    //查询订单金额
    public static final String queryOrderAmountUrl = ServerConfig.getApiBaseUrl() + "payment.do?act=queryOrderAmount";
    //获取现有的优惠政策
    public static final String getPreferentialPolicyUrl = ServerConfig.getApiBaseUrl() + "payment.do?act=getPrefrtPolicy";
    //创建统一缴费订单
    public static final String createPaymentOrderUrl = ServerConfig.getApiBaseUrl() + "payment.do?act=createPaymentOrder";
    //获取账单周期
    public static final String getFeePeriodColsUrl = ServerConfig.getApiBaseUrl() + "payment.do?act=getFeePeriodCols";
    //获取缴费记录
    public static final String getFeePaymentRecUrl = ServerConfig.getApiBaseUrl() + "payment.do?act=getFeePaymentRec";
    //获取小区所有的房间信息
    public static final String getCommunitySubHousesUrl = ServerConfig.getApiBaseUrl() + "usermgt.do?act=getCommunitySubHouses";

    //获取优惠券列表
    public static final String queryCouponListUrl = ServerConfig.getApiBaseUrl() + "payment.do?act=queryCouponList";
    //领取优惠券
    public static final String getCouponsUrl = ServerConfig.getApiBaseUrl() + "payment.do?act=getCoupons";
    //获取用户已领取的券列表
    public static final String queryHolderCouponsUrl = ServerConfig.getApiBaseUrl() + "payment.do?act=queryHolderCoupons";

    //我要点赞
    public static final String getWyPersonListUrl = ServerConfig.getApiBaseUrl() + "payment.do?act=getWyPersonList";
    //点赞
    public static final String dianZanToWyPersonUrl = ServerConfig.getApiBaseUrl() + "payment.do?act=dianZanToWyPerson";
    //获取分享邀请的链接
    public static final String getShareLinkUrl = ServerConfig.getApiBaseUrl() + "usermgt.do?act=getShareLink";

    //接受推广
    public static final String acceptPromotionUrl = ServerConfig.getApiBaseUrl() + "usermgt.do?act=acceptPromotion";

    //获取我的钱包金额
    public static final String getWalletBalancesUrl = ServerConfig.getApiBaseUrl() + "wallet.do?act=getWalletBalances";

    //设置钱包密码
    public static final String setWalletPasswordUrl = ServerConfig.getApiBaseUrl() + "wallet.do?act=setWalletPassword";

    //修改钱包密码
    public static final String updateWalletPasswordUrl = ServerConfig.getApiBaseUrl() + "wallet.do?act=updateWalletPassword";

    //提现
    public static final String withDrawCashUrl = ServerConfig.getApiBaseUrl() + "wallet.do?act=withDrawCash";

    //首页公告
    public static final String getHomePageNoticeUrl = ServerConfig.getApiBaseUrl() + "initialize.do?act=getHomePageNotice";

    //首页推广广告
    public static final String getGeneralizedUrl = ServerConfig.getApiBaseUrl() + "initialize.do?act=getGeneralized";

    //是否存在当月待缴费
    public static final String isExistUnfilledOrderUrl = ServerConfig.getApiBaseUrl() + "payment.do?act=isExistUnfilledOrder";

    //查询钱包余额变动日志
    public static final String queryWalletBalanceLogUrl = ServerConfig.getApiBaseUrl() + "wallet.do?act=queryWltBlsLog";

    //取消缴费订单
    public static final String cancelPaymentOrderUrl = ServerConfig.getApiBaseUrl() + "payment.do?act=cancelPaymentOrder";
    //物业缴费令牌支付
    public static final String doFeeTokenPayUrl = ServerConfig.getApiBaseUrl() + "payment.do?act=doFeeTokenPay";

    /**
     * From here on the fields are plain string literals, which Java treats as compile-time
     * constants and copies into the code that uses them. Reading them does not initialize
     * ApiConfig, so it also does not trigger the endpoint address computation.
     */
    public static final String guideInfoKey = "GUIDE_INFO";
    /**
     * The category codes are strings, so compare them as strings, for example with equals, and not
     * as numbers.
     */
    public static final String categoryCode8 = "8";
    public static final String categoryCode6 = "6";
    public static final String categoryCode2 = "2";
    /**
     * A fixed absolute address that bypasses getApiBaseUrl and resolve, so neither testMode nor
     * myhome.server changes it.
     */
    public static final String qrCodeImageUrl = "http://storage.example/uploads/apps/erweim.png";
    /**
     * These parameter and key names are exact literals, and any lookup that uses them depends on
     * their exact lower-case spelling.
     */
    public static final String phoneNumberKey = "phonenumber";
    public static final String uniKeyParam = "unikey";
    public static final String filterParam = "filter";
    public static final String isOrderParam = "isorder";
    /**
     * These action identifiers share the com.sf.myhome prefix and have no link to the endpoint
     * base or the environment switch.
     */
    public static final String totalUnreadAction = "com.sf.myhome.total_no_read";
    public static final String houseInfoAction = "com.sf.myhome.house_info";
    public static final String familyMemberAction = "com.sf.myhome.family_member";
    public static final String bankCardInfoAction = "com.sf.myhome.bankcard_info";
    //邀请码分享链接
    public static final String inviteSpreadUrl = "http://203.0.113.20:9081/ZHSQInt/spread.jsp?inviter=";

//    地址切换，生产环境测试环境
    public static final String spcBaseUrl = "https://spc.server.example:8443/ZHSQInt/";
    /**
     * spcBaseUrl and tgBaseUrl repeat the literals inside getApiBaseUrl, but getApiBaseUrl does
     * not read them. Editing them does not move any endpoint, and unlike getApiBaseUrl's result
     * they bypass resolve.
     */
    public static final String tgBaseUrl = "https://tg.server.example:8443/ZHSQInt/";

    /**
     * Differs from firstLoginKey ("firstLogin") in both spelling and case, so the two are never
     * equal as keys.
     */
    public static final String firstLoginFlag = "FIRST_LOGIN";
}
