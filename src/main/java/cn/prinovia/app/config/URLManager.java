/*
 * Builds every backend address from one base. HOST is read once when the class loads and is the
 * root for images, car logos and downloads. API (HOST plus "api/") is the root for each named
 * endpoint. Every address is a static final string fixed at class load, so the property must be
 * set before any field is first read; a later change has no effect. Screens such as
 * AskDetailActivity and RecruitmentFragment send their own query parameters to these addresses.
 */
package cn.prinovia.app.config;

/**
 * Addresses of the backend. HOST comes from one setting, the system property "prinovia.host",
 * which points at the backend stand-in on this machine unless it is set.
 */
public class URLManager {

	/**
	 * Not final, so it can be changed at runtime; none of the addresses below depend on it.
	 */
	public static boolean DEBUG = true;

	public static final String HOST = System.getProperty("prinovia.host", "http://127.0.0.1:8787/");

	private static final String API = HOST + "api/";

	/**
	 * Image names from the server are relative; AskDetailActivity prefixes them with this, so
	 * "a.png" becomes HOST + "images/a.png".
	 */
	public static final String URL_IMAGE_BASE = HOST + "images/";
	/**
	 * Same scheme one folder deeper, for car brand logos.
	 */
	public static final String URL_IMAGE_CAR_LOGO_BASE = HOST + "images/carlogo/";
	/**
	 * Root for downloaded update files, kept apart from the api/ endpoints.
	 */
	public static final String URL_UPDATE_BASE = HOST + "download/";

	/**
	 * Each endpoint path is exactly the text in its string, spelling included; renaming a field
	 * changes nothing on the server, but editing the string changes the path.
	 */
	public static final String CarStylesColorListURL = API + "CarStylesColorListURL";
	public static final String askListURl = API + "askListURl";
	public static final String bbsListURL = API + "bbsListURL";
	public static final String cancleCouponUseURL = API + "cancleCouponUseURL";
	public static final String cancleOrderURL = API + "cancleOrderURL";
	public static final String carBrandListURL = API + "carBrandListURL";
	public static final String carOwnerCertificateInfoSubmitURL = API + "carOwnerCertificateInfoSubmitURL";
	public static final String carsFroBrandURL = API + "carsFroBrandURL";
	public static final String chooseCouponURL = API + "chooseCouponURL";
	public static final String cityInfoURL = API + "cityInfoURL";
	public static final String couponMallList = API + "couponMallList";
	public static final String exchangeCoupon = API + "exchangeCoupon";
	public static final String exchangeRecordURL = API + "exchangeRecordURL";
	public static final String exchangeURL = API + "exchangeURL";
	public static final String getAliUserInfo = API + "getAliUserInfo";
	public static final String getUpdateVersionInfoURL = API + "getUpdateVersionInfoURL";
	public static final String getVerCodeURL = API + "getVerCodeURL";
	public static final String getorderPriceURL = API + "getorderPriceURL";
	public static final String jobDetailURL = API + "jobDetailURL";
	public static final String modifyPasswordURL = API + "modifyPasswordURL";
	public static final String modifyUserInfoURL = API + "modifyUserInfoURL";
	public static final String myOrderListURL = API + "myOrderListURL";
	public static final String myPostListURL = API + "myPostListURL";
	public static final String myPrizeListURL = API + "myPrizeListURL";
	public static final String myWalletURL = API + "myWalletURL";
	public static final String nearbyFriendsURL = API + "nearbyFriendsURL";
	public static final String newsListURL = API + "newsListURL";
	public static final String orderDetailURL = API + "orderDetailURL";
	public static final String orderFinishURL = API + "orderFinishURL";
	public static final String orderServeURl = API + "orderServeURl";
	public static final String postDetailURL = API + "postDetailURL";
	public static final String prizeRealizeURL = API + "prizeRealizeURL";
	public static final String replyPostURL = API + "replyPostURL";
	public static final String resetPasswordByVerifyCodeURL = API + "resetPasswordByVerifyCodeURL";
	public static final String setAvatarURL = API + "setAvatarURL";
	public static final String shakeURL = API + "shakeURL";
	public static final String splashAdURL = API + "splashAdURL";
	public static final String startTimeURL = API + "startTimeURL";
	public static final String techManCertificateInfoSubmitURL = API + "techManCertificateInfoSubmitURL";
	public static final String techManNearbyListURl = API + "techManNearbyListURl";
	public static final String techManOrdersURL = API + "techManOrdersURL";
	public static final String techManServeListURL = API + "techManServeListURL";
	public static final String techManStarListURl = API + "techManStarListURl";
	public static final String techServeDetailURl = API + "techServeDetailURl";
	public static final String techServeListURl = API + "techServeListURl";
	public static final String techSkillsModifyURL = API + "techSkillsModifyURL";
	public static final String uploadImageURL = API + "uploadImageURL";
	public static final String userLogin = API + "userLogin";
	public static final String userRegister = API + "userRegister";
	/** An HTML page; the caller appends the query. */
	public static final String newsDetailURL = API + "newsDetailURL?";
	/** The user's coupons: all, or those of one status. */
	public static final String myCouponListURL = API + "myCouponListURL";
	/** Another user's public profile. */
	public static final String userInfoURL = API + "userInfoURL";

	/**
	 * Plain endpoint paths like those above; the query parameters are added by the caller.
	 */
	public static final String provinceInfoURL = API + "provinceInfoURL";

	public static final String orderAppraiseURL = API + "orderAppraiseURL";
	public static final String orderPayURL = API + "orderPayURL";

	public static final String pubPostURL = API + "pubPostURL";
	/**
	 * RecruitmentFragment queries this with type, longitude and latitude.
	 */
	public static final String jobListURL = API + "jobListURL";
	/**
	 * AskDetailActivity sends this, continueAskURL and acceptAnswerURL through one method; only
	 * this one's reply carries an "ask" object.
	 */
	public static final String askDetailURL = API + "askDetailURL";
	public static final String continueAskURL = API + "continueAskURL";
	public static final String acceptAnswerURL = API + "acceptAnswerURL";
	public static final String myAnswerListURL = API + "myAnswerListURL";
	public static final String myActivitiesURL = API + "myActivitiesURL";

	public static final String mallListURL = API + "mallListURL";
	public static final String billListURL = API + "billListURL";
	public static final String prizeListURL = API + "prizeListURL";
	/** Adds a paid recharge to the charges. */
	public static final String rechargeURL = API + "rechargeURL";
}
