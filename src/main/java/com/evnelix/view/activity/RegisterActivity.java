/*
 * Runs the phone-number registration screen, which also offers WeChat, QQ and Weibo sign-in. The
 * next button validates the number, then a background EventCallback requests an SMS code and
 * reports back to messageHandler with code 1, 2 or 3. Third-party sign-ins fill loginType, token
 * and openId and go through removeGiftView, whose background login reports code 4 or 3 to the same
 * handler. Profile data from each provider is copied into static SessionCache fields. WeChat
 * results arrive as a broadcast registered in onCreate and released in onDestroy, while Weibo
 * results arrive through onActivityResult, which forwards them to the last tracked login button.
 */
package com.evnelix.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.widget.LoginButton;
import com.sina.weibo.sdk.widget.LoginoutButton;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.evnelix.R;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.control.task.EventArgs;
import com.evnelix.control.task.EventCallback;
import com.evnelix.control.task.EventDispatcher;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.EventTracker;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.common.AppConstants;
import com.evnelix.model.common.SessionCache;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.NetworkUtils;
import com.evnelix.model.net.ServerApi;
import com.evnelix.model.net.entry.SmsCodeRequest;
import com.evnelix.model.net.json.JsonHelper;
import com.evnelix.user.model.UserLoginInfo;
import com.evnelix.user.api.UserLoginService;
import com.evnelix.view.ActivityRouter;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.ViewEventTag;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    TextView countriesTextView;
    TextView countryTextView;
    private TextView agreeTextView;
    EditText numberEditText; // 电话号码
    Button nextButton; // 下一步
    ImageView clearImageView; // 删除
    private Button returnButton; // 返回
    private RelativeLayout countryLayout; // 修改国家
    private Button wxLoginButton; // 微信登录
    private Button qqLoginButton; // QQ登录
    /**
     * Raw dialling code, kept with its "00" prefix because the checks in clickListener compare it
     * with "0086" and the SMS request sends it unchanged; onActivityResult replaces it.
     */
    private String areaCode = "0086";// 默认国家代码;
    /**
     * Set by the next-button check: "1" for an 11-digit number under "0086", "2" for any other
     * area code, and sent with the SMS request.
     */
    private String loginSourceType = "1"; // 1 为 国内，2 为国际
    /**
     * Sent unchanged with every SMS code request; nothing in this class changes it.
     */
    private String accountType = "1";
    /**
     * Read from the input on each next-button tap, then used by the background request and by
     * messageHandler to pass the number to the next page.
     */
    private String mobile;
    private LoginButton weiboLoginButton;
    private com.sina.weibo.sdk.a.a_2 weiboAuth;
    /**
     * Set by buttonTracker; onActivityResult forwards results to it only when it is a LoginButton
     * or LoginoutButton.
     */
    private Button lastClickedButton;



    /**
     * Static, so one Tencent instance is shared by all instances of this activity; it is recreated
     * on each QQ button tap and used later by qqListener and releaseWakeLock.
     */
    static Tencent tencentApi;

    @SuppressWarnings("deprecation")
    BroadcastReceiver loginResultReceiver;

    /**
     * Non-null only while a request runs; every handler case dismisses it and sets it back to
     * null, so the next request shows a new dialog.
     */
    WaitDialog loadingDialog9;

    /**
     * Read by initTitleBar: 0 returns to the start pager, 1 to the login page, and the default -1
     * just closes this screen.
     */
    int fromType = -1;// 从哪一个页面进入注册的，0:启动页面，1:登录页面

    // 处理获得验证码数据
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        // Runs on the thread that created the activity, so the background callbacks post results
        // here instead of touching views. Codes: 1 means the SMS code was sent, 2 means the number
        // is already registered (errno 301), 3 is any failure with msg.obj holding the text to
        // show, and 4 means third-party login succeeded. Every sender of 3 sets msg.obj, which the
        // toString call relies on.
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case 1: { // 获取验证码成功
                Intent intent = new Intent();
                // Area code and number are handed to the next page so it works on the same number
                // the code was sent to.
                intent.putExtra("areacode", areaCode);
                intent.putExtra("mobile", mobile);
                ActivityRouter.startPage(ViewEventTag.RegisLoginActivity,
                        RegisterActivity.this, intent);
                if (null != loadingDialog9) {
                    loadingDialog9.dismiss();
                    loadingDialog9 = null;
                }
                finish();
                break;
            }
            case 2: { // 该手机号已经注册
                if (null != loadingDialog9) {
                    loadingDialog9.dismiss();
                    loadingDialog9 = null;
                }
                // An already registered number opens the login page with the number and area code
                // filled in, instead of continuing registration.
                Intent intent = new Intent(RegisterActivity.this,
                        LoginActivity.class);
                intent.putExtra("userName", mobile);
                intent.putExtra("userCountry", areaCode);
                startActivity(intent);
                finish();
                break;
            }
            case 3:
                if (null != loadingDialog9) {
                    loadingDialog9.dismiss();
                    loadingDialog9 = null;
                }
                ToastUtil.getInstance().updateText(msg.obj.toString()); // 请求数据出错
                break;
            case 4: { // 第三方登录成功
                if (null != loadingDialog9) {
                    loadingDialog9.dismiss();
                    loadingDialog9 = null;
                }
                // A stored "isblank" of 0, which is also the default when the key is absent, goes
                // to the main tabs; any other value sends the user to fill in their profile first.
                if (ApplicationBase.defaultPrefs.getInt("isblank", 0) == 0) {
                    ActivityLauncher.openMainTabWithGift(RegisterActivity.this);
                } else {
                    startActivityWithAnim(new Intent(RegisterActivity.this, UserDetailActivity.class));
                    ToastUtil.getInstance().updateText("需要完善资料");
                }
                finish();
                break;
            }
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks from every view wired in onCreate arrive here; ids with no case do nothing.
            switch (v.getId()) {
            case R.id.user_register_checkbox_text:
                ActivityLauncher.openSetHelp(RegisterActivity.this, "agree",
                        null,null);

                break;
            case R.id.login_button_qq: // QQ登录
                // A new Tencent instance is made on each tap. With no valid session it starts QQ
                // login and qqListener handles the answer; otherwise it logs out and then calls
                // releaseWakeLock.
                tencentApi = Tencent.createInstance(AppConstants.qqAppId,
                        RegisterActivity.this);
                if (!tencentApi.isSessionValid()) { // 会话无效时发起QQ登录
                   tencentApi.login(RegisterActivity.this,
                    "all", qqListener);
                } else { // 会话有效时先退出
                    tencentApi.logout(RegisterActivity.this);
                    releaseWakeLock();
                }

                break;
       
            case R.id.tv_select_country: // 国家区号选择
            case R.id.user_input_country_layout: { // 选择所在国家
                Intent regionIntent = new Intent(RegisterActivity.this,
                        CounryPositionActivity.class);
                startActivityForResult(regionIntent, 0);
                break;
            }
            case R.id.view_pay_liaodou_button_return:
                initTitleBar();
                break;
            case R.id.login_button_wx: // 微信登录
                findContentView();
                break;
            case R.id.view_pay_privilege_info_button:
                // Tracked before the network check, so every tap is counted, including rejected
                // ones.
                EventTracker.trackEvent(3);
                if (!NetworkUtils.isNetworkAvailable()) { // 网络异常检测
                    ToastUtil.getInstance().updateText("网络异常，请检查网络");
                    return;
                }
                mobile = numberEditText.getText().toString(); // 获取电话号码
                // Any area code needs a non-blank number. "0086" needs exactly 11 characters
                // starting with "1", so "12345678901" passes with loginSourceType "1" while
                // "2345678901" is rejected. Other codes need at least 5 characters, so "12345"
                // under "0044" passes with loginSourceType "2".
                if (ConstellationUtils.isBlank(mobile)) { // 如果为空
                    DialogUtil.showToast(RegisterActivity.this, null,
                            "请输入手机号码", 0);
                    return;
                } else if (!"0086".equals(areaCode)
                        && mobile.length() < 5) {
                    DialogUtil.showToast(RegisterActivity.this, null,
                            "请输入有效号码", 0);
                    return;
                } else if ("0086".equals(areaCode)) { // 国内11位有效数字
                    if (mobile.length() != 11 || !mobile.startsWith("1")) {
                        DialogUtil.showToast(RegisterActivity.this, null,
                                "请输入有效号码", 0);
                        return;
                    } else {
                        loginSourceType = "1";
                    }
                } else {
                    loginSourceType = "2";
                }

                // 请求获得验证码

                EventDispatcher agent1 = new EventDispatcher();
                // mobile, areaCode and loginSourceType are all set above before the background
                // work starts, because loginRequestCallback reads them from its own thread.
                agent1.attachLogicListener(loginRequestCallback);
                agent1.startLogicThread();

                // The wait dialog stays up until messageHandler receives a result code and closes
                // it.
                loadingDialog9 = new WaitDialog(RegisterActivity.this);
                loadingDialog9.shrinkToSquare();
                loadingDialog9.show();

                break;
            case R.id.clearNumberImageView:
                numberEditText.getText().clear();
                break;
            }
        }
    };

    EventCallback loginRequestCallback = new EventCallback() {
        @Override
        public void onEvent(EventArgs eventObject) {
            // Any event with the async flag set is ignored; only the other events run the SMS
            // request.
            if (eventObject.async) { // 同步处理
                return;
            }

            try {
                // 获取验证码
                EventArgs eventArgs = SmsCodeRequest.requestSmsCode(areaCode,
                        mobile, accountType, loginSourceType);
                // The sender carries the success flag and the args carry the raw JSON text. On
                // failure, errno 301 means the number is already registered, and any other errno
                // shows the server's "content" or a default text.
                boolean flag = (Boolean) eventArgs.getSender();
                String json = (String) eventArgs.getArgs(); // 获取json对象
                if (!flag) { // 请求数据错误
                    JSONObject jsonObject = JsonHelper.parseObject(json); // 对象解析
                    if (jsonObject != null) {
                        if (JsonHelper.optInt(jsonObject, "errno", -1) == 301) { // 电话号码已注册
                            Message msg = Message.obtain();
                            msg.what = 2;
                            messageHandler.sendMessage(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 3;
                            msg.obj = JsonHelper.optString(jsonObject,
                                    "content", "请求数据出错");
                            messageHandler.sendMessage(msg);
                        }

                    } else { // 服务器返回数据错误
                        // When the failure body cannot be parsed as JSON, the raw text itself is
                        // shown, or a default text when it is null.
                        Message msg = Message.obtain();
                        msg.what = 3;
                        msg.obj = json != null ? json : "请求数据出错";
                        messageHandler.sendMessage(msg);
                        return;
                    }
                } else { // 数据请求正常返回
                    JSONObject jsonObject = JsonHelper.parseObject(json);
                    // Only errno 0 counts as success; a missing errno reads as -1.
                    if (JsonHelper.optInt(jsonObject, "errno", -1) == 0) { // 获取验证码成功
                         Message msg = Message.obtain();
                         msg.what = 1;
                         messageHandler.sendMessage(msg);
                    } 
                }
            } catch (Exception exception) {
                Message msg = Message.obtain();
                msg.what = 3;
                msg.obj = "网络异常";
                messageHandler.sendMessage(msg);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_view);

        // Handles the WeChat result broadcast. The token and openid are stored first, because both
        // the profile thread and the login started next read these fields.
        loginResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction()
                        .equals("com.evnelix.login.wx.action")) {
                    loginType = "wx";
                    token = intent.getStringExtra("token");
                    openId = intent.getStringExtra("openid");
                    // 请求网络，获得微信用户信息
                    Thread t = new Thread(new UserInfoFetchTask(
                            RegisterActivity.this));
                    t.start();
                    removeGiftView();
                }
            }
        };

        countriesTextView = (TextView) findViewById(R.id.user_register_countries); // 国家
        countryTextView = (TextView) findViewById(R.id.tv_select_country); // 国家
        agreeTextView=(TextView)findViewById(R.id.user_register_checkbox_text);
        numberEditText = (EditText) findViewById(R.id.user_register_number); // 号码
        nextButton = (Button) findViewById(R.id.view_pay_privilege_info_button); // 下一步
        clearImageView = (ImageView) findViewById(R.id.clearNumberImageView); // 删除图标
        returnButton = (Button) findViewById(R.id.view_pay_liaodou_button_return); // 返回
        countryLayout = (RelativeLayout) findViewById(R.id.user_input_country_layout); // 国家
        countryLayout.setOnClickListener(clickListener);

        wxLoginButton = (Button) findViewById(R.id.login_button_wx);
        qqLoginButton = (Button) findViewById(R.id.login_button_qq);
        wxLoginButton.setOnClickListener(clickListener);
        qqLoginButton.setOnClickListener(clickListener);

        // Matches the button's look to its enabled state before any text is typed; after that,
        // NumberTextWatcher keeps the two in sync.
        if (!nextButton.isEnabled()) {
            nextButton.getBackground().setAlpha(127);
        } else {
            nextButton.getBackground().setAlpha(255);
        }
        numberEditText.setOnEditorActionListener(new NumberEditorActionListener(this));
        // Registered before the prefilled number is set below, so setText triggers the watcher and
        // enables the next button.
        numberEditText.addTextChangedListener(new NumberTextWatcher(this));

        countriesTextView.setOnClickListener(clickListener);
        agreeTextView.setOnClickListener(clickListener);
        returnButton.setOnClickListener(clickListener); // 返回监听
        countryTextView.setOnClickListener(clickListener); // 国家区号
        nextButton.setOnClickListener(clickListener); // 下一步
        clearImageView.setOnClickListener(clickListener);
        // 登录界面传过来的电话号码
        String mobile = getIntent().getStringExtra("userName");
        // 0表示启动，1表示登录界面跳转来的
        fromType = getIntent().getIntExtra("isFrom", -1);
        // A number passed in from the login page is filled in, with the cursor placed at its end.
        if (!ConstellationUtils.isBlank(mobile)) {
            numberEditText.setText(mobile);
            numberEditText.setSelection(mobile.length());
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evnelix.login.wx.action");
        // The flag overload exists only from API 33, so older versions use the two-argument form;
        // the not-exported flag keeps other apps from delivering this action.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(loginResultReceiver, intentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(loginResultReceiver, intentFilter);
        }
        // Built here and paired with WeiboAuthListener on the Weibo login button; buttonTracker is
        // also passed to that button.
        weiboAuth = new com.sina.weibo.sdk.a.a_2(this, "YOUR_WEIBO_APP_KEY",
                "http://share.app.example/redirect.php",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

        weiboLoginButton = (LoginButton) findViewById(R.id.login_button_default);
        weiboLoginButton.a(weiboAuth, new WeiboAuthListener());
        weiboLoginButton.a(buttonTracker);
    }
    
    /**
     * Pairs the registration in onCreate, so the receiver stays live while the activity does,
     * also when the activity is destroyed without finishing.
     */
    @Override
	protected void onDestroy() {
		// unregisterReceiver throws when the receiver is not registered; the exception is
		// swallowed so super.onDestroy still runs.
		try {
			unregisterReceiver(loginResultReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed and routed through initTitleBar, so the screen it returns to depends on
		// fromType.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			initTitleBar();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String countryName;
        String countryCode;
        // The country picker started with request code 0 returns its choice here; both the name
        // and the code must be non-blank, or nothing changes.
        if (data != null) {
              countryName = data.getStringExtra("name");
              countryCode = data.getStringExtra("num");
            if (!ConstellationUtils.isBlank(countryName)
                    && !ConstellationUtils.isBlank(countryCode)) {
                  // areaCode keeps the raw value, while the label shows the code after passing it
                  // through ConstellationUtils.replace with "00" and "+".
                  areaCode = countryCode;
                  countryCode = ConstellationUtils.replace(countryCode, "00", "+");
                  countriesTextView.setText(countryName); // 国家
                  countryTextView.setText(countryCode); // 区号    
            }
       
        }

        // Every result, from the country picker or not, is also offered to the last tracked
        // button, which acts only when it is one of the two Weibo button types.
        if (null != lastClickedButton) {
            if (lastClickedButton instanceof LoginButton) {
                ((LoginButton) lastClickedButton).a(requestCode, resultCode, data);
            } else if (lastClickedButton instanceof LoginoutButton) {
                ((LoginoutButton) lastClickedButton).a(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 返回时根据来源页面跳转
     */
    public final void initTitleBar() {
        // Any value other than 0 or 1 skips navigation; finish runs in all cases.
        if (fromType == 0) {
            // 跳转到程序启动页
            Intent intent = new Intent(this, AppStartViewPager.class);
            startActivityWithAnim(intent);
        } else if (fromType == 1) {
            // 跳转到登陆页面
            ActivityLauncher.openLogin(RegisterActivity.this);
        }
        finish();
    }

    /**
     * 微信接口
     */
    private IWXAPI wxApi;

    /**
     * Sends a WeChat authorization request with the user info scope. The result comes back through
     * the "com.evnelix.login.wx.action" broadcast registered in onCreate.
     */
    public final void findContentView() {
        // Each call makes a new API object and sends a fresh request; the answer does not come
        // back to this method.
        wxApi = WXAPIFactory.createWXAPI(this, AppConstants.wxAppId, true);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        wxApi.sendReq(req);
    }

    /**
     * token and openId hold the credentials of the current third-party login; they are written
     * just before removeGiftView so its background login uses them.
     */
    String token = "";

    String openId = "";

    // ==================第三方登录（同 LoginActivity）==============================

    /** wx / qq / sina */
    private String loginType = "";

    /**
     * 记录最后点击的按钮，用于转发授权结果
     */
    private View.OnClickListener buttonTracker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only Button views are kept; the kept button is the one that later receives activity
            // results.
            if (v instanceof Button) {
                lastClickedButton = (Button) v;
            }
        }
    };

    /** QQ登录结果：有 access_token、expires_in、openid 时用它们登录 */
    IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            JSONObject values = (JSONObject) response;
            // A null or empty response is ignored, and all three of token, expiry and openid must
            // be present before anything is stored.
            if (values == null || values.length() == 0) {
                return;
            }
            String qqToken = values.optString("access_token");
            String expires = values.optString("expires_in");
            String qqOpenId = values.optString("openid");
            if (!TextUtils.isEmpty(qqToken) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(qqOpenId)) {
                loginType = "qq";
                token = qqToken;
                openId = qqOpenId;
                // The token and openid are set on the shared Tencent instance before
                // releaseWakeLock runs, because that method returns early when the session is not
                // valid.
                tencentApi.setAccessToken(qqToken, expires);
                tencentApi.setOpenId(qqOpenId);
                removeGiftView();
                releaseWakeLock();
            }
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * 取QQ用户资料（昵称、性别、头像）存入 SessionCache，只在会话有效时请求
     */
    public final void releaseWakeLock() {
        // Returns early when there is no Tencent instance or no valid session, so the profile
        // request runs only after a login has set the token.
        if (tencentApi == null || !tencentApi.isSessionValid()) {
            return;
        }
        new UserInfo(this, tencentApi.getQQToken()).getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject user = (JSONObject) response;
                try {
                    // Keys absent from the response are skipped, leaving the earlier SessionCache
                    // values in place.
                    if (user.has("figureurl")) {
                        SessionCache.cachedToken = user.getString("figureurl");
                    }
                    if (user.has("nickname")) {
                        SessionCache.cachedUserId = user.getString("nickname");
                    }
                    if (user.has("gender")) {
                        SessionCache.cachedNickname = user.getString("gender");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(UiError e) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 用 loginType、token、openId 做第三方登录（后台线程），结果交给 messageHandler：4 成功，3 失败
     */
    public final void removeGiftView() {
        // The wait dialog is shown on the calling thread before the background login starts;
        // messageHandler closes it on code 3 or 4.
        loadingDialog9 = new WaitDialog(this);
        loadingDialog9.shrinkToSquare();
        loadingDialog9.show();
        EventDispatcher dispatcher = new EventDispatcher();
        // The event is queued and the listener attached before the thread starts.
        dispatcher.queueLogicEvent(new EventArgs(4));
        dispatcher.attachLogicListener(thirdLoginCallback);
        dispatcher.startLogicThread();
    }

    EventCallback thirdLoginCallback = new EventCallback() {
        @Override
        public void onEvent(EventArgs eventObject) {
            // Unlike loginRequestCallback there is no async check, so every dispatched event runs
            // the login. A null result, or errno 1 with blank content, shows "登录失败"; errno 0 sends
            // code 4.
            UserLoginInfo loginInfo = UserLoginService.loginWithOpenId(loginType, token, openId);
            Message msg = Message.obtain();
            if (loginInfo != null && loginInfo.getErrno() == 0) {
                msg.what = 4;
            } else {
                msg.what = 3;
                String content = loginInfo == null ? null : loginInfo.getContent();
                msg.obj = ConstellationUtils.isBlank(content) ? "登录失败" : content;
            }
            messageHandler.sendMessage(msg);
        }
    };

    /**
     * 取微信用户资料（昵称、性别、头像）存入 SessionCache
     */
    static final class UserInfoFetchTask implements Runnable {
        /**
         * Keeps a reference to the activity and reads token and openId only when run starts, so
         * both fields must be set before the thread is started.
         */
        private final RegisterActivity activity;

        UserInfoFetchTask(RegisterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            HttpHelper.HttpResult result = ServerApi.getWeixinUserInfo(activity.token, activity.openId);
            // Profile fields are stored only for a successful call with status 200 and non-blank
            // content; otherwise SessionCache keeps its old values.
            if (result.success && result.statusCode == 200 && !ConstellationUtils.isBlank(result.content)) {
                JSONObject thirdUserInfo = JsonHelper.parseObject(result.content);
                SessionCache.cachedUserId = JsonHelper.optString(thirdUserInfo, "nickname", null);
                // A missing sex value is stored as "0".
                SessionCache.cachedNickname = String.valueOf(JsonHelper.optInt(thirdUserInfo, "sex", 0));
                SessionCache.cachedToken = JsonHelper.optString(thirdUserInfo, "headimgurl", null);
            }
        }
    }

    com.sina.weibo.sdk.net.c_2 weiboRequestListener = new com.sina.weibo.sdk.net.c_2() {
        @Override
        public void a(String response) {
            // A blank response leaves SessionCache untouched; otherwise the parsed result's d, n
            // and A fields are copied over.
            if (!ConstellationUtils.isBlank(response)) {
                com.sina.weibo.sdk.openapi.a.a_2 user = com.sina.weibo.sdk.openapi.a.a_2.a(response);
                SessionCache.cachedUserId = user.d;
                SessionCache.cachedNickname = user.n;
                SessionCache.cachedToken = user.A;
            }
        }

        @Override
        public void a(WeiboException e) {
        }
    };

    /** 微博授权结果：令牌有效时取微博用户资料并登录 */
    private final class WeiboAuthListener implements com.sina.weibo.sdk.a.c_2 {
        @Override
        public final void a(Bundle values) {
            com.sina.weibo.sdk.a.b_2 accessToken = com.sina.weibo.sdk.a.b_2.a(values);
            // The profile request is sent first and runs separately from the login, which starts
            // right after the three fields are set.
            if (accessToken != null && accessToken.a()) {
                new com.sina.weibo.sdk.openapi.c_2(RegisterActivity.this, "YOUR_WEIBO_APP_KEY", accessToken)
                        .a(Long.parseLong(accessToken.b()), weiboRequestListener);
                loginType = "sina";
                token = accessToken.c();
                openId = accessToken.b();
                removeGiftView();
            }
        }
    }

    /** 号码输入框按下完成键时点击“下一步” */
    static final class NumberEditorActionListener implements TextView.OnEditorActionListener {
        private final RegisterActivity activity;

        NumberEditorActionListener(RegisterActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Fires on any editor action, not only a particular key, and clicks next only when it
            // is enabled. Returning false leaves the action unconsumed, so the default handling
            // still runs.
            if (activity.nextButton.isEnabled()) {
                activity.nextButton.performClick();
            }
            return false;
        }
    }

    /** 号码有内容时显示删除图标、启用“下一步”（未启用时半透明） */
    static final class NumberTextWatcher implements TextWatcher {
        private final RegisterActivity activity;

        NumberTextWatcher(RegisterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the field gives length 0, which hides the clear icon, disables next and
            // sets its background alpha to 127; typing one digit reverses all three.
            boolean hasNumber = s.length() > 0;
            activity.clearImageView.setVisibility(hasNumber ? View.VISIBLE : View.INVISIBLE);
            activity.nextButton.setEnabled(hasNumber);
            activity.nextButton.getBackground().setAlpha(hasNumber ? 255 : 127);
        }
    }
}
