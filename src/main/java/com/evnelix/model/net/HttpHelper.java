/*
 * Wraps the app's HTTP calls. get and post send requests through OkHttpHelper and put the outcome
 * into an HttpResult. When a response fails with status 489, they log in again with the stored
 * credentials and repeat the request once. post chooses a plain or multipart request from the
 * PostParams hasFile flag, which is set as parameters are added. For xUtils requests,
 * applyDefaultHeaders fills RequestParams with the user agent, stored user id and token, and
 * getErrorCode turns a failed request's exception into a status code, logging in again on 489 the
 * same way; ServerResponse reads the errno field from a JSON response body.
 */
package com.evnelix.model.net;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.control.init.AppConfig;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.tools.DeviceInfo;
import com.evnelix.control.util.ResourceUtils;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.model.account.BroadcastSender;
import com.evnelix.model.common.AppConstants;
import com.evnelix.model.net.json.JsonHelper;
import com.evnelix.user.api.UserLoginService;
import com.evnelix.user.model.UserLoginInfo;

import java.io.IOException;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Response;

import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;

public final class HttpHelper {
	/**
	 * Outcome of get or post. success and statusCode start at false and 500, so an IOException
	 * thrown before any response arrives leaves 500. content holds the body only when a request
	 * succeeded.
	 */
	public static final class HttpResult {
		public Boolean success      = false;
		public String  errorMessage = null;
		public int     statusCode   = 500;

		public String rawContent = "";
		public String content    = "";
		public String cookie     = "";

	}

	/**
	 * Hands each check to the platform's default HTTPS hostname verifier, so it accepts exactly
	 * the hosts that verifier accepts.
	 */
	static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
		@Override
		public final boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(
					hostname, session);
		}
	};

	// 489 表示会话过期：重新登录，返回 1 可重试请求，返回 2 表示重新登录失败
	private static int handleSessionExpired(int result) {
		if (result == 489) {
			new UserLoginService();
			UserLoginInfo userInfo = UserLoginService.getLoginInfo();
			// No stored login to retry with: the re-login fails.
			if (userInfo == null) {
				return 2;
			}
			UserLoginInfo user = UserLoginService.loginWithPassword(
					userInfo.getUserCountry(), userInfo.getLoginUserName(),
					userInfo.getUserPassword(), false);
			// A null login result returns 2 with no notice. A result with a nonzero errno also
			// returns 2, but first broadcasts a close of the main tab and shows user.content as a
			// toast.
			if (user != null) {
				if (user.errno == 0) {
					return 1;
				} else {
					BroadcastSender.sendCloseMainTab(user.content);
					ToastUtil.getInstance().updateText(user.content);
				}
			}
			return 2;
		}
		return 0;
	}

	public static HttpResult get(String aGetUrl) {
		final HttpResult pcb = new HttpResult();
		try {
			Response response = OkHttpHelper.get(aGetUrl);
			pcb.statusCode = response.code();
			if (response.isSuccessful()) {
				pcb.success = true;
				pcb.content = response.body().string();
			} else {
				pcb.success = false;
				// Every failure status goes through the session check, but only 489 followed by a
				// successful login (result 1) sends a second request. Example: 489 and login errno
				// 0 means GET again, and statusCode and success come from that retry. A failed
				// login leaves statusCode 489 and success false.
				int checkModel = handleSessionExpired(pcb.statusCode);
				if (1 == checkModel) {
					Response responseTry = OkHttpHelper.get(aGetUrl);
					pcb.statusCode = responseTry.code();
					if (responseTry.isSuccessful()) {
						pcb.success = true;
						pcb.content = responseTry.body().string();
					} else {
						pcb.success = false;
					}
				}
			}

		} catch (IOException e) {
			// An IOException from either request or from reading a body ends up here. statusCode
			// keeps whatever value was last set.
			pcb.success = false;
		}

		return pcb;
	}

	public static HttpResult post(String PostUrl, PostParams pda) {

		final HttpResult pcb = new HttpResult();
		try {
			Response response = null;
			// Multipart is used only when some parameter was added as a file. Otherwise
			// OkHttpHelper.post receives the whole PostParams.
			if (pda.hasFile == false) {
				response = OkHttpHelper.post(PostUrl, pda);
			} else {
				final ArrayList<HttpHelper.PostParam> paramList = pda
						.getParams();
				if (paramList != null && paramList.size() > 0) {
					response = OkHttpHelper.postMultipart(PostUrl, paramList);
				}
			}

			pcb.statusCode = response.code();
			if (response.isSuccessful()) {
				pcb.success = true;
				pcb.content = response.body().string();
			} else {
				pcb.success = false;
				// Same login and single retry as in get, with the retry sent in the same form as
				// the first request.
				int checkModel = handleSessionExpired(pcb.statusCode);
				if (1 == checkModel) {
					// The retry uses the same kind of post as the first request.
					Response responseTry = pda.hasFile
							? OkHttpHelper.postMultipart(PostUrl, pda.getParams())
							: OkHttpHelper.post(PostUrl, pda);
					pcb.statusCode = responseTry.code();
					if (responseTry.isSuccessful()) {
						pcb.success = true;
						pcb.content = responseTry.body().string();
					} else {
						pcb.success = false;
					}
				}
			}
		} catch (IOException e) {
			pcb.success = false;
		}

		return pcb;
	}

	/**
	 * Example result: "com.evnelix (Android; OS/23; zh-cn; Branchs <model>) Version/<name>
	 * Device/1080x1920 Ca/<id>". The screen size is read from static fields at call time.
	 */
	public static String getUserAgent() {
		return "com.evnelix"
				+ " (Android; OS/" + android.os.Build.VERSION.SDK
				+ "; zh-cn; Branchs "
				+ DeviceInfo.getDeviceModel()
				+ ") Version/"
				+ DeviceInfo.getVersionName()
				+ " Device/"
				+ com.evnelix.view.ScreenUtil.screenWidth
				+ "x"
				+ com.evnelix.view.ScreenUtil.screenHeight
				+ " Ca/"
				+ AppConstants.placeholderId;
	}

	public static String getAppId() {
		return "com.evnelix";
	}

	public static String getSignKey() {
		return "SIGN_KEY_PLACEHOLDER";
	}

	/**
	 * Each call reads userid and token from shared preferences again, so a new login takes effect
	 * on the next request. User-Agent and X-API-UA carry the same string, the connect timeout is
	 * 25000 ms, caching is off with max age 0, and cookies are disabled. Any exception is
	 * swallowed, which keeps whatever settings were applied before it.
	 */
	public static void applyDefaultHeaders(RequestParams params) {
		try {
			params.setHeader("User-Agent", HttpHelper.getUserAgent());
			params.setHeader("X-API-UA", HttpHelper.getUserAgent());
			params.setConnectTimeout(25000);
			params.setCharset("UTF-8");
			params.setHeader("X-API-USERID",
					SharePreferenceHelp.getInstance(ApplicationBase.instance)
							.getStringValue("userid"));
			String token = SharePreferenceHelp.getInstance(
					ApplicationBase.instance).getStringValue("token");
			params.setHeader("X-API-TOKEN", token);
			params.setCacheMaxAge(0);
			params.setUseCookie(false);

		} catch (Exception e) {
		}
	}

	/**
	 * Maps an xUtils HttpException to its status code. For 489 it logs in again and returns 200
	 * only when the login result has errno 0. Otherwise, or on error, it returns
	 * 0.
	 */
	public static int getErrorCode(Throwable ex) {
		if (ex != null) {
			try {

				AppLogs.logError("====setXutilsErrorHttpcode=====ex=="
						+ ex.getMessage());
				// Only an xUtils HttpException is mapped; any other throwable falls through to 0.
				if (ex instanceof org.xutils.ex.HttpException) { // 网络错误码处理
					int responseCode = ((HttpException) ex).getCode();
					if (responseCode == 489) {
						new UserLoginService();
						UserLoginInfo userInfo = UserLoginService
								.getLoginInfo();
						UserLoginInfo user = UserLoginService
								.loginWithPassword(userInfo.getUserCountry(),
										userInfo.getLoginUserName(),
										userInfo.getUserPassword(), false);
						if (user != null && user.errno == 0) {
							return 200;
						}
					} else {
						// Codes other than 489 come back unchanged, e.g. a 404 returns 404.
						return ((HttpException) ex).getCode();
					}
				}
			} catch (Exception e) {

			}
		}
		return 0;
	}

	boolean enabled     = false;

	int     connectTimeout = AppConfig.timeoutMillis;
	int     readTimeout    = AppConfig.timeoutMillis;
	public boolean useCookie = true;
	public boolean useCache  = true;
	public boolean retryOnFailure = false;
	public boolean followRedirects = true;
	public boolean isJsonBody = false;
	String         charset     = "";
	public String  baseUrl     = null;
	PostParams     postParams  = null;

	String LINE_END   = "\r\n";

	/**
	 * One form field. value is an Object so a file part can carry something other than a string.
	 * length stays 0 unless a caller sets it, because set() leaves it alone.
	 */
	public static final class PostParam {
		public String  key;
		public Object  value;
		public Boolean isFile  = false;
		public long    length  = 0;

		public PostParam() {

		}

		public PostParam(String key, Object value) {
			this.set(key, value, false);
		}

		public PostParam(String key, Object value, boolean isFile) {
			this.set(key, value, isFile);
		}

		public final void set(String key, Object value, Boolean isFile) {
			this.key = key;
			this.value = value;
			this.isFile = isFile;
		}
	}

	public static final class PostParams {
		/**
		 * Turns true as soon as any file parameter is added through addParam or add, and nothing
		 * here resets it. post uses it to choose between a plain and a multipart request.
		 */
		public Boolean                        hasFile = false;
		private ArrayList<HttpHelper.PostParam> params  = new ArrayList<HttpHelper.PostParam>();

		public PostParams() {
		}

		public PostParams(PostParam OnePostParmeter) {
			this.addParam(OnePostParmeter);
		}

		public final int size() {
			return params == null ? 0 : params.size();
		}

		public final void addParam(PostParam obj) {
			params.add(obj);
			if (obj.isFile == true)
				hasFile = true;
		}

		public final void add(String key, Object value) {
			add(key, value, false);
		}

		public final void add(String key, Object value, Boolean isFile) {
			PostParam pd = new HttpHelper.PostParam();
			pd.set(key, value, isFile);
			if (isFile == true)
				hasFile = true;
			params.add(pd);
		}

		/**
		 * Returns the internal list itself, so items added straight to it do not update hasFile.
		 */
		public final ArrayList<PostParam> getParams() {
			return params;
		}
	}

	public static final class ServerResponse {
		public int    errorCode  = -1;
		public String message    = null;
		public String rawContent = null;
		public Object data       = null;

		public Object content = null;

		public final static ServerResponse parse(String ServerCallBackInfo) {
			final ServerResponse returnData = ServerResponse
					.parseResponse(ServerCallBackInfo);
			return returnData;
		}

		/**
		 * message always holds the raw response text. Only a missing errno gives -1 without an
		 * exception. The exception path replaces message with the generic network message.
		 */
		private final static ServerResponse parseResponse(String ServerCallBackInfo) {
			final ServerResponse baseinfo = new ServerResponse();
			try {
				// Example: a body {"errno":0,...} yields errorCode 0. data, content and rawContent
				// stay null after parsing.
				baseinfo.errorCode = JsonHelper.optInt(
						JsonHelper.parseObject(ServerCallBackInfo), "errno", -1);
				baseinfo.message = ServerCallBackInfo;
				if (baseinfo.message == null) {
					baseinfo.message = ResourceUtils
							.getString3(R.string.http_network_response);
				}
			} catch (final Exception ex) {
				baseinfo.errorCode = -1;
				baseinfo.message = ResourceUtils
						.getString3(R.string.http_network_response);
			}
			return baseinfo;
		}
	}

}
