package com.daltatra.citybike.constant;

/**
 * 数据接口类
 */
public class URLConstant {
	// 服务地址
	public static final String BASE_PATH = "http://203.0.113.10:16420/sxtd.bike2.01/";

	/**
	 * 发送验证码接口
	 */
	public static final String SEND_MSG_PATH = BASE_PATH + "sendmsg.do";
	/**
	 * 获取验证码接口
	 */
	public static final String GET_V_CODE_PATH = BASE_PATH + "vcode.do?";
	/**
	 * 上报故障信息接口
	 */
	public static final String SERVER_INFO = BASE_PATH + "senddefect.do";
	/**
	 * 获取秘钥接口
	 */
	public static final String GET_QEQUEST_KEY = BASE_PATH + "getkey.do";
	/**
	 * 获取行驶信息接口
	 */
	public static final String Q_LIST_PATH = BASE_PATH + "list.do";
	/**
	 * 获取统计信息接口
	 */
	public static final String Q_CATALOG_PATH = BASE_PATH + "catalog.do";
	/**
	 * 获取交易信息接口
	 */
	public static final String Q_TRADE_PATH = BASE_PATH + "trade.do";
	/**
	 * 显示用户头像路径
	 */
	public static final String SHOW_USER_IMAGE_PATH = BASE_PATH + "upload/";
	/**
	 * 获取用户头像接口
	 */
	public static final String GET_USER_IMAGE_PATH = BASE_PATH + "getphoto.do?";
	/**
	 * 用户修改头像路径接口
	 */
	public static final String USER_IMAGE_PATH = BASE_PATH + "uploadhead.do";
	/**
	 * 获取启动图片接口
	 */
	public static final String SPLASH_IMAGE_PATH = BASE_PATH + "img/";
	// 登陆界面
	public static final String GET_LOGIN_PATH = BASE_PATH + "login.do";
	// 注册
	public static final String GET_REGISTER_PATH = BASE_PATH + "register.do";
	// 忘记登陆密码
	public static final String GET_FORGOT_PATH = BASE_PATH + "forgerPassword.do";
	// 修改登陆密码
	public static final String GET_MODIFY_PATH = BASE_PATH + "changePassword.do";
	// 修改昵称
	public static final String GET_MODIFY_NICKNAME_PATH = BASE_PATH + "changeMeminfo.do";
	// 获取站点饱和度信息
	public static final String GET_SITE_PATH = BASE_PATH + "sitesaturation.do";
	// 获取站点信息接口
	public static final String GET_SITE_INFO_PATH = BASE_PATH + "site.do";
	// 获取办卡网点
	public static final String GET_CARD_PATH = BASE_PATH + "cardsite.do?cmd=0";
	// 获取城市，国家
	public static final String SHOW_CITY_COUNTRY = BASE_PATH + "getregions.do?";
	// 获取大型站点调取信息
	public static final String GET_BIG_SITE = BASE_PATH + "getsupstand.do?";
	// 注册用户校验
	public static final String CHECK_USER_CARD_PATH = BASE_PATH + "registerverification.do";
	// 修改认证用户卡信息
	public static final String MODIFY_USER_CARD_PATH = BASE_PATH + "updateCardid.do";
	// 获取认证用户头像
	public static final String GET_AUTH_IMG_PATH = BASE_PATH + "imgs/";
	// 本市昨天排行
	public static final String GET_YESTERDAY_RANK_PATH = BASE_PATH + "dayranking.do?";
	// 本市昨天个人排行
	public static final String GET_YESTERDAY_RANK_ME_PATH = BASE_PATH + "dayrankingbycardid.do";
	// 昨天本区个人排行
	public static final String GET_COUNTRY_ME_RANK_QUESTION = BASE_PATH + "dayregionrankingbycardid.do?";
	// 昨天本区排行
	public static final String GET_COUNTRY_RANK_QUESTION = BASE_PATH + "dayregionranking.do?";
	// 累计本市排行
	public static final String GET_RANK_QUESTION = BASE_PATH + "ranking.do?";
	// 累计总排行
	public static final String GET_ALL_RANK_PATH = BASE_PATH + "allranking.do?";
	// 累计总个人排行
	public static final String GET_ALL_RANK_ME_PATH = BASE_PATH + "allrankingbycardid.do";
	// 获取本市热点地址
	public static final String GET_HOT_ADRESS = BASE_PATH + "hotarea.do?";
	/**
	 * 获取新版本号接口
	 */
	public static final String UPDATE_NEW_VERSION_PATH = BASE_PATH + "getandroid_verup.do?";
	/**
	 * 点击评分接口
	 */
	public static final String GRADE_PATH = "http://app.mi.com/detail/119033";
	/**
	 * 平台集成-推送消息-连接地址接口
	 */
	public static final String GET_INFO_MSG_PATH = "http://push.example:8088/news/";
	/**
	 * 平台集成-推送消息-读取服务消息接口
	 */
	public static final String GET_SER_MSG_PATH = "http://push.example:8088/user/";
	/**
	 * 平台集成-推送消息-推送消息连接地址接口
	 */
	public static final String GET_PUSH_PATH = "http://push.example:8088/";
	/**
	 * 服务-help 接口
	 */
	public static final String SERVER_ADD_QUESTION = BASE_PATH + "sendfeedback_records.do?";

	// 根据手机号获取问题列表
	public static final String SERVER_GET_QUESTION_LIST = BASE_PATH + "getfeedbacksby_uphone.do?";
	// 获取问题详细内容
	public static final String SERVER_GET_QUESTION_CONTENT = BASE_PATH + "getfeedbackby_id.do?";
	// 获取问题未读数量
	public static final String SERVER_GET_QUESTION_UNREAD = BASE_PATH + "getcount_isread.do?";
	// 评论
	public static final String SERVER_EVALUATE_QUESTION = BASE_PATH + "sendevaluate.do?";
	// HelpCenter
	public static final String SERVER_QUESTION = BASE_PATH + "index.html";
}
