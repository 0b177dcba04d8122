/*
 * Runs the sign-in screen: phone-and-password login, WeChat, QQ and Weibo sign-in, a country-code
 * picker, and hand-offs to registration and password recovery. Text watchers keep the login
 * button's enabled state and opacity in step with the inputs. A login tap runs local checks, shows
 * a wait dialog and queues a logic event. That event's callback calls UserLoginService off the UI
 * thread and maps the returned errno to a message code, which sendResult posts to messageHandler.
 * The handler closes the dialog and then navigates, shows a toast or opens a dialog. Each
 * third-party path first stores a type, token and open id in shared fields and then calls
 * findContentView, so those fields must be set before it runs.
 */
package com.evnelix.view.activity;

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
import android.widget.LinearLayout;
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
import com.dorrerel.tools.AppTool;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.common.activity.UserAccountErrorDialog;
import com.evnelix.common.dialog.CustomzieHelp;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.common.util.SimpleTextWatcher;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.task.EventArgs;
import com.evnelix.control.task.EventCallback;
import com.evnelix.control.task.EventDispatcher;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.tools.NotificationUtils;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.model.common.AppConstants;
import com.evnelix.model.common.SessionCache;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.NetworkUtils;
import com.evnelix.model.net.ServerApi;
import com.evnelix.model.net.json.JsonHelper;
import com.evnelix.more.notify.ShareManager;
import com.evnelix.user.api.UserLoginService;
import com.evnelix.user.model.UserLoginInfo;
import com.evnelix.view.ActivityRouter;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.ViewEventTag;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Holds the phone number sent for login. In register mode it comes from the intent and the
     * phone box is hidden; otherwise it is re-read from the box on each login tap.
     */
    private String userName;
    /**
     * Filled from the password box on every login tap, so the value loaded from saved login info
     * in onCreate is overwritten before any request uses it.
     */
    private String password;
    /**
     * Kept in the 00-prefixed form such as 0086, which the login checks compare against; the
     * country views show the + form instead.
     */
    private String countryCode = "0086";
    /**
     * True when the screen was opened with a userName extra. It switches to password-only mode,
     * keeps userName from the intent, and makes back navigation return to RegisterActivity.
     */
    boolean fromRegister = false;
    /**
     * Read from the erronContact extra; when non-blank, the account error screen opens during
     * onCreate.
     */
    private String errorContact = "";
    
    private UserInfo qqUserInfo;
    
    
    ImageView clearPasswordButton;
    ImageView clearNumberButton;
    TextView countryCodeView;
    LinearLayout middleLayout;
    RelativeLayout titleLayout;
    RelativeLayout loginBackground;
    RelativeLayout countryLayout;
    RelativeLayout usernameLayout;
    EditText phoneEdit;
    EditText passwordEdit;
    Button loginButton;
    private Button rightButton;
    private Button leftButton;
    /**
     * Shared wait dialog. Each login start replaces it, and every messageHandler case dismisses
     * the current one if it is set.
     */
    WaitDialog loadingDialog8;
    
    
    private IWXAPI wxApi;
    
    private com.sina.weibo.sdk.a.a_2 weiboAuth;
    private LoginButton weiboLoginButton;
    /**
     * Set by buttonTracker so that onActivityResult can forward results to the Weibo button that
     * started the flow.
     */
    private Button lastClickedButton;

    private TextView forgotPasswordView;
    private TextView startLoginView;
    private TextView registerHintView;

    private Button wxButton;
    private Button qqButton;
    
    /**
     * QQ SDK entry point, created before the layout so that onActivityResult and the QQ button can
     * use it.
     */
    private Tencent tencent;

    private Button registerButton;
    TextView countryNameView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationUtils.cancelAllNotifications();
        tencent = Tencent.createInstance(AppConstants.qqAppId, getApplicationContext());
        this.setContentView(R.layout.layout_login);

        // The action filtered here is the one wxReceiver checks. Registration is paired with
        // unregisterReceiver in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evnelix.login.wx.action");
        // From API 33 (TIRAMISU) the export flag can be passed, and RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out. Older versions lack the flag and use the two-argument
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(wxReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(wxReceiver, filter);
        }

        clearPasswordButton = (ImageView) findViewById(R.id.clearPasswordImageView);
        clearNumberButton = (ImageView) findViewById(R.id.clearNumberImageView);
        phoneEdit = (EditText) findViewById(R.id.login_phone);

        String number = phoneEdit.getText().toString();
        // Moves the cursor to the end of any text the layout already put in the phone box.
        phoneEdit.setSelection(number.length());
        passwordEdit = (EditText) findViewById(R.id.login_password);
        countryNameView = (TextView) findViewById(R.id.user_register_countries);
        countryCodeView = (TextView) findViewById(R.id.tv_select_country);
        
        // These watchers are added first, so on each change they run before the anonymous watchers
        // added below.
        phoneEdit.addTextChangedListener(phoneWatcher);
        passwordEdit.addTextChangedListener(passwordWatcher);

        forgotPasswordView = (TextView) findViewById(R.id.textLock);
        startLoginView = (TextView) findViewById(R.id.tv_startLogin);
        registerHintView = (TextView) findViewById(R.id.tv_isRegister);
        registerButton = (Button) findViewById(R.id.btn_register);
        leftButton = (Button) findViewById(R.id.button_left);
        wxButton = (Button) findViewById(R.id.login_button_wx);
        qqButton = (Button) findViewById(R.id.login_button_qq);
        loginButton = (Button) findViewById(R.id.login_user_btn);
        // Alpha 127 draws a disabled button at about half opacity and 255 draws it fully opaque;
        // the same pair is repeated after every state change.
        if(!loginButton.isEnabled()){
            loginButton.getBackground().setAlpha(127);
        }else{
            loginButton.getBackground().setAlpha(255);
        }
        rightButton = (Button) findViewById(R.id.button_right);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        loginBackground = (RelativeLayout) findViewById(R.id.login_backgroud);
        countryLayout = (RelativeLayout) findViewById(R.id.user_input_country_layout);
        usernameLayout = (RelativeLayout) findViewById(R.id.user_input_username_layout);
        middleLayout = (LinearLayout)findViewById(R.id.middle_layout);
        
  
        
        // 监听手机号输入框，更新登录按钮的状态
        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {
            
            @Override
            public void afterTextChanged(Editable s) {
                // When the box is empty the clear icon is set INVISIBLE rather than GONE, so it
                // keeps its space and the row does not shift.
                if (s.length() > 0) {
                    clearNumberButton.setVisibility(View.VISIBLE);
                } else {
                    clearNumberButton.setVisibility(View.INVISIBLE);
                }
                // Enables login only when the country name, and the code with any '+' removed,
                // both differ from the empty string and both boxes hold text. For example, a code
                // view showing only "+" counts as empty and keeps the button off.
                loginButton.setEnabled(!"".equals(countryNameView.getText()) && !"".equals(countryCodeView.getText().toString().replace("+", ""))
                        && phoneEdit.getText().length() > 0 && passwordEdit.getText().length() > 0);
                if(!loginButton.isEnabled()){
                    loginButton.getBackground().setAlpha(127);
                }else{
                    loginButton.getBackground().setAlpha(255);
                }

                // Any change to the phone number wipes the password, which fires the password
                // watchers and disables the button. This also happens when saved info is written
                // into the box later in onCreate.
                passwordEdit.setText("");
            }
        });

        // 监听密码输入框，更新登录按钮的状态
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.INVISIBLE);
                }
                loginButton.setEnabled(!"".equals(countryNameView.getText()) && !"".equals(countryCodeView.getText().toString().replace("+", ""))
                        && phoneEdit.getText().length() > 0 && passwordEdit.getText().length() > 0);
                if(!loginButton.isEnabled()){
                    loginButton.getBackground().setAlpha(127);
                }else{
                    loginButton.getBackground().setAlpha(255);
                }
            }
        });

        // Pressing the keyboard action in the password box clicks login only when the button is
        // enabled. False is returned either way, so the editor still handles the action itself.
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (loginButton.isEnabled()) {
                    loginButton.performClick();
                    return false;
                }
                return false;

            }
        });

        // Every clickable view shares clickListener, which switches on the view id.
        countryCodeView.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);
        forgotPasswordView.setOnClickListener(clickListener);
        countryLayout.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);
        clearPasswordButton.setOnClickListener(clickListener);
        clearNumberButton.setOnClickListener(clickListener);
        wxButton.setOnClickListener(clickListener);
        qqButton.setOnClickListener(clickListener);
        
        Intent intent = this.getIntent();
        userName = intent.getStringExtra("userName");
        // The extra key is read as spelled, erronContact. A non-blank value opens the account
        // error screen before the rest of setup.
        errorContact = intent.getStringExtra("erronContact");

        if(!ConstellationUtils.isBlank(errorContact)){
            showErrorDialog(errorContact);
        }
        // A userName extra switches to register mode: the country row, phone row and register
        // button are hidden, and a hint names the number. countryCode falls back to 0086 when
        // userCountry is blank.
        if (!ConstellationUtils.isBlank(userName)) {
            countryCode = intent.getStringExtra("userCountry");
            if (ConstellationUtils.isBlank(countryCode)) {
                countryCode = "0086";
            }
            registerHintView.setVisibility(View.VISIBLE);
            countryLayout.setVisibility(View.GONE);
            usernameLayout.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
            registerHintView.setText("号码" + userName + "已注册，请直接登录");

            passwordEdit.setFocusableInTouchMode(true);
            passwordEdit.setFocusable(true);

            // Added after the general password watcher, so on each change this one runs last and
            // its password-only rule decides the button state; the hidden country and phone fields
            // no longer matter.
            passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    loginButton.setEnabled(passwordEdit.getText().length() > 0);
                    if(!loginButton.isEnabled()){
                        loginButton.getBackground().setAlpha(127);
                    }else{
                        loginButton.getBackground().setAlpha(255);
                    }
                }
            });
            // Replaces the listener set above, since a TextView keeps a single editor-action
            // listener; the behaviour is the same.
            passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (loginButton.isEnabled()) {
                        loginButton.performClick();
                        return false;
                    }
                    return false;
                }
            });
            fromRegister = true;
        }
        else {
            // Outside register mode, a stored userid marks an earlier sign-in. The saved login
            // info then prefills the phone box and the country code.
            if (!ConstellationUtils.isBlank(SharePreferenceHelp.getInstance(this).getStringValue("userid"))) {
                UserLoginService ps = new UserLoginService();
                UserLoginInfo loginInfo = ps.getLoginInfo();
                if (loginInfo != null) {
                    if (!ConstellationUtils.isBlank(loginInfo.getLoginUserName())) {
                        userName = loginInfo.getLoginUserName();
                        password = loginInfo.getUserPassword();
                        // A blank saved country falls back to 0086, so countryCode is not left
                        // blank on this path.
                        countryCode = ConstellationUtils.isBlank(loginInfo.getUserCountry()) ? "0086" : loginInfo.getUserCountry();
                        phoneEdit.setText(userName);
                        if(!ConstellationUtils.isBlank(userName)){
                            phoneEdit.setSelection(userName.length());
                        }
                        if (!ConstellationUtils.isBlank(countryCode)) {
                            // Passing "00" and "+" turns the stored form, such as 0086, into the
                            // display form. The country name view is not set here.
                            String country = ConstellationUtils.replaceCountryCodePrefix(countryCode, "00", "+");
                            countryCodeView.setText(country);
                        }
                    }
                }
            }
        }
        // The Weibo login button gets weiboAuth with a new WeiboAuthListener, plus buttonTracker,
        // so a tap records the button for onActivityResult.
        weiboAuth = ShareManager.getWeiboAuth(this);
        weiboLoginButton = (LoginButton) findViewById(R.id.login_button_default);
        weiboLoginButton.a(weiboAuth, new WeiboAuthListener());
        weiboLoginButton.a(buttonTracker);
        
        intent = getIntent();
        
        // A forbid extra opens UserAccountErrorDialog with the forbidText extra, passed under the
        // key erronContant.
        if(intent.getBooleanExtra("forbid", false)){
            Intent errorContantIntent = new Intent(LoginActivity.this, UserAccountErrorDialog.class);
            errorContantIntent.putExtra("erronContant", getIntent().getStringExtra("forbidText"));
            startActivity(errorContantIntent);
        }
        
        AppTool.verifyStoragePermissions(this);
    }
     
    /**
     * Remembers the last Button it is attached to. Here only the Weibo login button gets it.
     */
    private View.OnClickListener buttonTracker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof Button) {
                lastClickedButton = (Button) v;
            }
        }
    };
    
    /**
     * Weibo profile callback. A non-blank response is parsed and three of its fields are copied
     * into SessionCache; errors are ignored, so the cache keeps its earlier values.
     */
    com.sina.weibo.sdk.net.c_2 weiboRequestListener = new com.sina.weibo.sdk.net.c_2() {
        @Override
        public void a(String response) {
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


    /**
     * Called from the logic thread. Wrapping the code and payload in a Message hands them to
     * messageHandler, so all UI work happens on the thread that created the handler.
     */
    public final void sendResult(int what, Object object) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = object;
        messageHandler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; leaving the receiver registered after
        // destruction would leak the activity.
        this.unregisterReceiver(wxReceiver);
    }

    /**
     * Built as a field initializer while the activity is constructed on the main thread, so the
     * no-argument Handler uses the main looper. Message codes: 1 is success, 2 is errno 305, 3 is
     * any other failure, 4 is errno 312, and 5 is errno 612.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                {
                    if (loadingDialog8 != null) {
                        loadingDialog8.dismiss();
                    }
                    Object LoginInfo = msg.obj;

                    // The isblank preference decides where success goes: 0 opens the main tab, and
                    // any other value opens UserDetailActivity with a toast asking to complete the
                    // profile. The screen finishes in both cases.
                    int isBlank = ApplicationBase.defaultPrefs.getInt("isblank", 0);
                    if (isBlank == 0) {
                        ApplicationBase.loginInfo.getGender().equals("1");
                        ActivityLauncher.openMainTabWithGift(LoginActivity.this);
                    } else {
                        Intent i = new Intent(LoginActivity.this, UserDetailActivity.class);
                        startActivityWithAnim(i);
                        ToastUtil.getInstance().updateText("需要完善资料");
                    }
                    finish();
                    break;
                }

                case 2:
                {
                    if (loadingDialog8 != null) {
                        loadingDialog8.dismiss();
                    }
                    // For codes 2 and 3 the payload is the server content, or the fixed failure
                    // text, and it is shown as a toast.
                    String username = (String)msg.obj;
                    ToastUtil.getInstance().updateText(username);
                    break;
                }
                case 3:
                {
                    if (loadingDialog8 != null) {
                        loadingDialog8.dismiss();
                    }
                    String wrongPass = (String) msg.obj;

                    ToastUtil.getInstance().updateText(wrongPass);
                    break;
                }
                case 4:
                {
                    if (loadingDialog8 != null) {
                        loadingDialog8.dismiss();
                    }
                    // For errno 312 the dialog says the number is not registered. Its ok button
                    // opens RegisterActivity with userName and finishes this screen; cancel only
                    // closes the dialog.
                    CustomizeDialog2 customizeDialogs = new CustomizeDialog2(LoginActivity.this);
                    customizeDialogs.setTitle("手机号码未注册");
                    customizeDialogs.setMessageLeft("你填写的号码" + userName + "尚未注册，请先注册账号");
                    customizeDialogs.setCancelable(true);
                    customizeDialogs.enablePickOnCancel();
                    customizeDialogs.setButtonTexts("马上注册","继续登录","");
                    customizeDialogs.configureButtons(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog2.OnPickListener() {
                        @Override
                        public void onPick(CustomzieHelp.DialogPick pickType, CustomizeDialog2 dialogs) {
                            if (CustomzieHelp.DialogPick.ok.equals(pickType)) {
                                Intent i = new Intent(LoginActivity.this,
                                        RegisterActivity.class);
                                i.putExtra("userName", userName);
                                startActivityWithAnim(i);
                                finish();
                            } else if (CustomzieHelp.DialogPick.cancel.equals(pickType)) {
                                dialogs.cancel();
                            }
                        }
                    });
                    customizeDialogs.show();
                    break;
                }
                case 5:
                {
                    if (loadingDialog8 != null) {
                        loadingDialog8.dismiss();
                    }
                    // For errno 612 the payload is contact text, which goes to the same account
                    // error screen used at startup.
                    String contact = (String)msg.obj;
                    showErrorDialog(contact);
                    break;
                }
            }
        }
    };

//===========================登录过程处理=========================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Passed to the QQ SDK first, so a QQ login result reaches qqListener whatever else
        // matches below.
        tencent.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the country picker started from clickListener. Only result code 10
        // with a non-blank name and num changes state: the raw num goes into countryCode and its +
        // form into the code view, so num 0086 is kept as 0086 while the view shows the converted
        // text.
        if (requestCode == 0 && resultCode == 10) {
            String name = data.getStringExtra("name");
            String num = data.getStringExtra("num");
            if (!ConstellationUtils.isBlank(name) && !ConstellationUtils.isBlank(num)) {
                countryCode = num;
                num = ConstellationUtils.replaceCountryCodePrefix(num, "00", "+");
                countryNameView.setText(name);
                countryCodeView.setText(num);
            }
        }
        // The Weibo button started the auth only if buttonTracker recorded it. The result is
        // forwarded to it so its listener can finish the flow.
        if (lastClickedButton != null) {
            if (lastClickedButton instanceof LoginButton) {
                ((LoginButton) lastClickedButton).a(requestCode, resultCode, data);
            } else if (lastClickedButton instanceof LoginoutButton) {
                ((LoginoutButton) lastClickedButton).a(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Used by the back key and the left title button. In register mode it first reopens
     * RegisterActivity with userName and isFrom 2, then finishes in every case.
     */
    public final void removeGiftView() {
        if (fromRegister){
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("userName", userName);
            intent.putExtra("isFrom", 2);
            startActivityWithAnim(intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consuming the back key sends it through removeGiftView instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            removeGiftView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Starts phone-and-password login. Event 3 is queued on a new EventDispatcher whose logic
     * thread runs loginTaskCallback, which reads countryCode, userName and password. Callers show
     * the wait dialog before calling this.
     */
    public final void initTitleBar(){
        EventDispatcher dispatcher = new EventDispatcher();
        dispatcher.queueLogicEvent(new EventArgs(3));
        dispatcher.attachLogicListener(this.loginTaskCallback);
        dispatcher.startLogicThread();
    }
    
    /**
     * Starts third-party login. It shows its own wait dialog, then queues event 4, whose callback
     * sends thirdPartyType, thirdPartyToken and thirdPartyOpenId, so every caller sets those three
     * fields first.
     */
    public final void findContentView(){
        loadingDialog8 = new WaitDialog(this);
        loadingDialog8.shrinkToSquare();
        loadingDialog8.show();
        EventDispatcher dispatcher = new EventDispatcher();
        dispatcher.queueLogicEvent(new EventArgs(4));
        dispatcher.attachLogicListener(this.loginTaskCallback);
        dispatcher.startLogicThread();
    }
    
    /**
     * The sender id picks the request: 3 is phone and password login, 4 is third-party openid
     * login. A null result from the service is reported as a failure, which closes the wait dialog.
     */
    EventCallback loginTaskCallback = new EventCallback(){

        @Override
        public void onEvent(EventArgs eventObject) {
            if((Integer)eventObject.getSender() == 3) {
                    UserLoginService ps = new UserLoginService();
                    UserLoginInfo loginInfo = ps.loginWithPassword(countryCode, userName, password, true);
                    if (loginInfo != null) {
                        // Errno to message code: 0 gives 1, 305 gives 2, 312 gives 4, 612 gives 5,
                        // and anything else gives 3 with the server content as the text.
                        int loginResult = loginInfo.getErrno();
                        String LoginInfo = loginInfo.getContent();
                        if (loginInfo != null && loginResult == 0) {
                            sendResult(1, LoginInfo);
                        } else if (loginResult == 305){
                            sendResult(2, LoginInfo);
                        }else if(loginResult == 312){
                            sendResult(4, LoginInfo);
                        }else if(loginResult == 612){
                            sendResult(5, LoginInfo);
                        }else {
                            sendResult(3, LoginInfo);
                        }
                    } else {
                        sendResult(3, "登录失败，请稍后重试");
                    }
                }
            
             else if ((Integer)eventObject.getSender() == 4){
                UserLoginService ps = new UserLoginService();
                // Uses the same errno mapping as event 3, applied to the open id login request.
                UserLoginInfo loginInfo = ps.loginWithOpenId(thirdPartyType, thirdPartyToken, thirdPartyOpenId);
                if (loginInfo != null) {
                    int loginResult = loginInfo.getErrno();
                    String LoginInfo = loginInfo.getContent();
                    if (loginInfo != null && loginResult == 0) {
                        sendResult(1, LoginInfo);
                    } else if (loginResult == 305){
                        sendResult(2, LoginInfo);
                    }else if(loginResult == 312){
                        sendResult(4, LoginInfo);
                    }else if(loginResult == 612){
                        sendResult(5, LoginInfo);
                    }else {
                        sendResult(3, LoginInfo);
                    }
                } else {
                    sendResult(3, "登录失败，请稍后重试");
                }
            }
                
        }
        
    };
  //========================监听事件==========================================
    
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_left:
                    removeGiftView();
                    break;
                // The title right button and the register button behave alike: they open
                // RegisterActivity with the typed number and isFrom 1, then finish.
                case R.id.button_right: {
                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    intent.putExtra("userName", phoneEdit.getText().toString());
                    intent.putExtra("isFrom", 1);
                    startActivityWithAnim(intent);
                    finish();
                    break;
                }
                // Both country views open the picker with request code 0, which onActivityResult
                // matches.
                case R.id.tv_select_country:{
                    Intent intent = new Intent(LoginActivity.this, CounryPositionActivity.class);
                    startActivityForResult(intent, 0);
                    break;
                }
                case R.id.user_input_country_layout:{
                    Intent intent = new Intent(LoginActivity.this, CounryPositionActivity.class);
                    startActivityForResult(intent, 0);
                    break;
                }
                
                case R.id.btn_register: {
                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    intent.putExtra("userName", phoneEdit.getText().toString());
                    intent.putExtra("isFrom", 1);
                    startActivityWithAnim(intent);
                    finish();
                    break;
                }
                case R.id.clearPasswordImageView:
                    passwordEdit.getText().clear();
                    break;
                case R.id.clearNumberImageView:
                    phoneEdit.getText().clear();
                    break;
                // Checks run in this order: network, blank fields, the number rule for the
                // country, then password length. Only when all pass is the wait dialog shown and
                // initTitleBar called.
                case R.id.login_user_btn: {
                    if (NetworkUtils.isNetworkAvailable()) {
                        // In register mode userName keeps the intent value, because the phone box
                        // is hidden.
                        if (!fromRegister){
                            userName = phoneEdit.getText().toString();
                        }
                            password = passwordEdit.getText().toString();
                            if (ConstellationUtils.isBlank(userName) || ConstellationUtils.isBlank(password)) {
                                ToastUtil.getInstance().updateText("账号或密码不能为空");
                            } else {
                                // For 0086 the number must be 11 characters and start with 1, so
                                // 12345678901 passes while 2345678901 (10 characters) fails. Other
                                // countries only need at least 5 characters.
                                if (countryCode.equals("0086")) {
                                    if (userName.length() != 11 || !userName.startsWith("1")) {
                                        ToastUtil.getInstance().updateText("请输入有效的手机号码");
                                    } else {

                                        // This is a length check only: 6 and 12 characters pass,
                                        // while 5 and 13 fail.
                                        if (password.length() < 6 || password.length() > 12) {
                                            ToastUtil.getInstance().updateText("请输入6-12位密码");
                                        } else {

                                            loadingDialog8 = new WaitDialog(LoginActivity.this);
                                            loadingDialog8.shrinkToSquare();
                                            loadingDialog8.show();

                                            initTitleBar();
                                        }
                                    }
                                } else {
                                    if (userName.length() < 5) {
                                        ToastUtil.getInstance().updateText("请输入有效的手机号码");
                                    } else {
                                        if (password.length() < 6 || password.length() > 12) {
                                            ToastUtil.getInstance().updateText("请输入6-12位密码");
                                        } else {

                                            loadingDialog8 = new WaitDialog(LoginActivity.this);
                                            loadingDialog8.shrinkToSquare();
                                            loadingDialog8.show();

                                            initTitleBar();
                                        }
                                    }
                                }
                            }
                    }// 网络异常
                    else {
                        ToastUtil.getInstance().updateText("网络异常，请检查网络");
                    }
                    break;
                }

                // Opens the forgot-password page through ActivityRouter and finishes this screen.
                case R.id.textLock : {
                    Intent intent = new Intent();
                    ActivityRouter.startPage(
                            ViewEventTag.FindPasswodActivity,
                            LoginActivity.this, intent);
                    finish();
                    break;

                }
                // Sends the WeChat auth request; the outcome arrives later as the broadcast that
                // wxReceiver handles.
                case R.id.login_button_wx:{
                    releaseWakeLock();
                    break;
                }
                // Without a valid QQ session, a login starts with qqListener. With one, the
                // session is logged out and fetchQqUserInfo is called, which checks the session
                // again itself.
                case R.id.login_button_qq : {
                    if(!tencent.isSessionValid()){
                        tencent.login(LoginActivity.this, AppConstants.allFilter,qqListener);
                    }
                    else {
                        tencent.logout(LoginActivity.this);
                        fetchQqUserInfo();
                    }
                    break;
                }
            }

        }
    };

    /**
     * Any phone edit makes the password box focusable, including by touch.
     */
    TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            passwordEdit.setFocusableInTouchMode(true);
            passwordEdit.setFocusable(true);
        }
    };

    TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
//    ==================第三方登录==============================
    
    private String thirdPartyType = "";


    /**
     * 微信登录
     */
    BroadcastReceiver wxReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action registered in onCreate is handled. The token and openid extras
            // become the third-party fields before login starts.
            if (intent.getAction().equals("com.evnelix.login.wx.action")) {
                thirdPartyType = "wx";
                thirdPartyToken = intent.getStringExtra("token");
                thirdPartyOpenId = intent.getStringExtra("openid");
                
                // The WeChat profile fetch runs on its own thread and is not awaited, because
                // findContentView starts login right away. SessionCache may therefore be filled
                // before or after the login result arrives.
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        UserLoginService ps = new UserLoginService();
                        HttpHelper.HttpResult te = ServerApi.getWeixinUserInfo(thirdPartyToken, thirdPartyOpenId);
                        // Only a successful call with status 200 is parsed. A blank body is
                        // skipped, and any parse failure is logged, leaving SessionCache
                        // unchanged.
                        if (te.success && te.statusCode == 200) {
                            try {
                                String json = te.content;
                                if (!ConstellationUtils.isBlank(json)) {
                                    JSONObject thirdUserInfo = JsonHelper.parseObject(json);
                                    String nickname = JsonHelper.optString(thirdUserInfo, "nickname", null);
                                    String headimgurl = JsonHelper.optString(thirdUserInfo, "headimgurl", null);
                                    // When keys are missing, sex defaults to 0 and the string
                                    // fields default to null.
                                    int sex =JsonHelper.optInt(thirdUserInfo, "sex", 0);
                                    SessionCache.cachedUserId = nickname;
                                    SessionCache.cachedNickname = String.valueOf(sex);
                                    SessionCache.cachedToken = headimgurl;
                                }
                            } catch (Exception e) {
                                AppLogs.logException(e);
                            }
                        }
                        
                    }
                }).start();
                findContentView();
            }
        }

    };
    
    /**
     * Written by each third-party path and read by the event 4 callback on the logic thread. Both
     * start as empty strings.
     */
    String thirdPartyToken = "";
    String thirdPartyOpenId = "";
    
    /**
     * On a non-empty QQ login result, stores the token and open id and starts login, then requests
     * the QQ profile.
     */
    IUiListener qqListener = new JsonUiListener() {
        
        @Override
        protected void handleJsonValues(JSONObject paramJSONObject) {
            onQqLoginResult(paramJSONObject);
            fetchQqUserInfo();
        }
    };
    
    
    /**
     * Weibo auth callback. When the object built by b_2.a from the bundle is non-null and its a()
     * check passes, b() is parsed as a long for the profile request and also kept as the open id.
     * c() becomes the token, the type is set to sina, and login starts. Long.parseLong throws
     * NumberFormatException if b() is not numeric.
     */
    private final class WeiboAuthListener implements com.sina.weibo.sdk.a.c_2 {
        
        @Override
        public final void a(Bundle values) {
          com.sina.weibo.sdk.a.b_2 accessToken = com.sina.weibo.sdk.a.b_2.a(values);
            if (accessToken != null && accessToken.a()) {
                Long uid = Long.parseLong(accessToken.b());
                com.sina.weibo.sdk.openapi.c_2 mUsersAPI = new com.sina.weibo.sdk.openapi.c_2(
                        LoginActivity.this, "YOUR_WEIBO_APP_KEY", accessToken);
                mUsersAPI.a(uid, weiboRequestListener);
                thirdPartyType = "sina";
                thirdPartyToken = accessToken.c();
                thirdPartyOpenId = accessToken.b();
                findContentView();
            }
        }   
    }
    
    /**
     * Base QQ listener. onComplete casts the result to JSONObject, throwing ClassCastException for
     * any other type, and passes only non-empty objects to handleJsonValues. A null result or an
     * empty object is dropped, and errors and cancels do nothing.
     */
    class JsonUiListener implements IUiListener {

        @Override
        public void onComplete(Object paramObject) {
            if(paramObject != null){
                JSONObject jsonObject = (JSONObject)paramObject; 
                if(jsonObject == null || jsonObject.length() != 0){
                    handleJsonValues((JSONObject)paramObject);
                }
            }
            
        }

        @Override
        public void onError(UiError paramUiError) {
            
        }

        @Override
        public void onCancel() {
            
        }

        /**
         * Empty by default; subclasses such as qqListener override it.
         */
        protected void handleJsonValues(JSONObject values) {
            
        }
        
    }
    
    /**
     * Runs only with a valid QQ session. The profile reply copies figureurl, nickname and gender
     * into SessionCache for each key present; a JSONException is printed and stops the copying.
     */
    final void fetchQqUserInfo() {
        if (tencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {

                }
                @Override
                public void onComplete(final Object response) {
                    JSONObject user = (JSONObject)response;
                    try {
                        AppLogs.logWarnWithTag("devuser", "QQ登录返回数据:");
                        if(user.has("figureurl")){
                            SessionCache.cachedToken = user.getString("figureurl"); 
                        }
                        if(user.has("nickname")){
                            SessionCache.cachedUserId = user.getString("nickname");
                        }
                        if(user.has("gender")){
                            SessionCache.cachedNickname = user.getString("gender");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                }
                @Override
                public void onCancel() {

                }
            };
            // UserInfo is built from the session's QQ token, so the request uses the token set in
            // onQqLoginResult.
            qqUserInfo = new UserInfo(this, tencent.getQQToken());
            qqUserInfo.getUserInfo(listener);
        }
    }
    
    /**
     * Reads access_token, expires_in and openid. getString throws for a missing key and the catch
     * discards the exception, so a partial result starts no login.
     */
    public final void onQqLoginResult(JSONObject jsonObject){
        //qq登陆成功之后，用 JSONObject 中的数据请求第三方登陆接口
        
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            // All three values must be non-empty. The fields are set before findContentView so
            // that the queued event 4 sends them.
            if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                thirdPartyType = "qq";
                thirdPartyToken = token;
                thirdPartyOpenId = openId;
                findContentView();
                // Giving the token and open id to the Tencent instance lets fetchQqUserInfo, which
                // qqListener calls next, pass its session check.
                tencent.setAccessToken(thirdPartyToken,expires);
                tencent.setOpenId(openId);

            }
            
        } catch (Exception e) {

        }
        
        
    }
    
    /**
     * Creates the WeChat API with the app id and sends a SendAuth request with scope
     * snsapi_userinfo and state none. Nothing here waits for the reply.
     */
    public final void releaseWakeLock() {
        wxApi = WXAPIFactory.createWXAPI(this, AppConstants.wxAppId, true);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        wxApi.sendReq(req);
    }
    
    /**
     * Opens UserAccountErrorDialog with the contact under the key erronContant, adding
     * FLAG_ACTIVITY_NEW_TASK to the start.
     */
    public final void showErrorDialog(String contact){
        Intent errorContantIntent = new Intent(LoginActivity.this, UserAccountErrorDialog.class);
        errorContantIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        errorContantIntent.putExtra("erronContant", contact);
        LoginActivity.this.startActivity(errorContantIntent);
    }
}
