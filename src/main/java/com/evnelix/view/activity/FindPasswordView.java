/*
 * Runs the second step of password recovery: the user enters a verification code sent to the
 * mobile number from the launching intent, plus a new password of 6 to 12 characters. A 30-second
 * countdown sets when a new code can be requested. The screen switches from SMS wording to
 * voice-call wording once the static sendCount reaches maxSendCount, or at once when the area code
 * is not "0086". Clicks queue numbered events on an EventDispatcher whose listener, taskListener,
 * calls the server and reports back through handler messages. An SMS content observer and a
 * broadcast receiver are registered in the constructor and removed in releaseView.
 */
package com.evnelix.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.common.util.SimpleTextWatcher;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.task.EventArgs;
import com.evnelix.control.task.EventCallback;
import com.evnelix.control.task.EventDispatcher;
import com.evnelix.control.toast.CustomizeDialog;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.model.net.NetworkUtils;
import com.evnelix.model.net.ServerApi;
import com.evnelix.model.net.entry.SmsCodeRequest;
import com.evnelix.model.net.json.JsonHelper;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.user.api.UserLoginService;
import com.evnelix.user.observer.SmsInboxObserver;
import com.evnelix.view.ActivityRouter;
import com.evnelix.view.BaseView;
import com.evnelix.view.Container_Activity;
import com.evnelix.view.ViewEventTag;

import org.json.JSONObject;

/**
 * Screen view hosted by a Container_Activity; all views and listeners are wired in the
 * constructor, and releaseView must run to unregister the SMS receiver registered there.
 */
public final class FindPasswordView extends BaseView {

    private EditText passwordEdit;
    private EditText numberEdit;
    private Button returnButton;
    private Button submitButton;
    private TextView countdownText;
    /** 倒计时结束后显示该text，点击后重新获取验证码 */
    private TextView repeatText;
    /** 倒计时期间显示的提示text */
    private TextView getCodeText;
    /**
     * Read from the launching intent; must be non-null, because updateHintText, the timer and
     * taskListener call equals on it.
     */
    private String areaCode;
    private String mobile;
    /**
     * Captured on the UI thread when submit is clicked, then read by taskListener for the reset
     * request, so they hold the values typed at submit time.
     */
    private String verifyCode;
    private String newPassword;
    private View dialogView;
    Button dialogCancelButton;
    Button dialogOkButton;
    private TextView descText;
    private TextView titleText;
    WaitDialog loadingDialog;
    CustomizeDialog loadingHelper;
    private TextView hintText;

    /** 未接到来电时显示的提示 */
    private TextView unreceivedText;
    /** 短信验证码最多发送次数，从配置读取，默认为2 */
    private int maxSendCount = 2;
    /** 当前是最后一次回拨 */
    boolean isLastCall = false;

    /** 程序启动到现在完成的验证码回拨次数 */
    public static int sendCount = 0;
    /**
     * 0 until the first countdown ends in voice mode; after that, onFinish offers a retry text
     * instead of the first-call text.
     */
    private int voiceCalled = 0;// 语音回拨标志
    private SmsReceiver smsReceiver;
    private SmsInboxObserver smsObserver;

    /**
     * Created during field initialisation, so it binds to the looper of the thread building the
     * view; taskListener posts results here so UI changes happen on that thread. Message what 1,
     * sent after a successful code request, falls to default and changes nothing.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message m) {
            switch (m.what) {
            case 2:
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // The message text is passed to DialogUtil.showToast directly; the null title
                // argument and the trailing 0 are passed through unchanged.
                DialogUtil.showToast(getContainer(), null, "今天获取验超过最大次数", 0);
                break;
            case 3:
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                DialogUtil.showToast(getContainer(), null, "获取验证码失败", 0);
                break;
            case 4:
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // The message object may be null or empty; the toast below is skipped in that
                // case, but the views are still switched to the unreceived state.
                String message = ((String) m.obj);
                countdownText.setVisibility(View.GONE);
                getCodeText.setVisibility(View.GONE);
                findView(R.id.layout_times_sms).setVisibility(View.GONE);
                unreceivedText.setVisibility(View.VISIBLE);
                // The group text comes from the "qqgroup" preference, with a built-in default when
                // the key is missing.
                unreceivedText.setText("未接到来电，请加官方Q群" + SharedPrefsHelper.getString("qqgroup", "123456789"));
                if (!ConstellationUtils.isBlank(message)) {
                    DialogUtil.showToast(getContainer(), null, message, 0);
                }
                break;
            case 5:// 忘记密码成功
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Finishing the container ends the flow after the password was reset, whether or
                // not the automatic login in taskListener succeeded.
                getContainer().finish();
                break;
            default:
                break;
            }
        }
    };

    public FindPasswordView(Context context, Container_Activity baseWindows) {
        super(context, baseWindows);
        inflateLayout(R.layout.find_paslogin);

        // Must run before updateHintText and the first countdown, since both compare sendCount
        // against this limit.
        maxSendCount = SharedPrefsHelper.getInt("smscounts", 2);
        Intent t = getIntent();
        areaCode = t.getStringExtra("areacode");
        mobile = t.getStringExtra("mobile");

        returnButton = (Button) findView(R.id.find_pwd_view_button_return);
        submitButton = (Button) findView(R.id.find_pwd_view_info_button);
        countdownText = (TextView) findView(R.id.register_login_text_get_verification_code_time);
        repeatText = (TextView) findView(R.id.tv_repeat_receiver_sms);
        getCodeText = (TextView) findView(R.id.register_login_text_get_verification_code);
        numberEdit = (EditText) findView(R.id.user_find_pwd_number);
        passwordEdit = (EditText) findView(R.id.user_find_pwd_newpas);

        dialogView = LayoutInflater.from(getContainer()).inflate(
                R.layout.control_dialog_register, null);
        dialogOkButton = (Button) dialogView
                .findViewById(R.id.control_dialog_register_ok);
        dialogCancelButton = (Button) dialogView
                .findViewById(R.id.control_dialog_register_cancel);
        // descText and hintText below look up the same view id, so the text set on hintText is
        // replaced when updateHintText runs at the end of the constructor.
        descText = (TextView) findView(R.id.find_pwd_text);
        titleText = (TextView) findView(R.id.getpwd_text_title);
        unreceivedText = (TextView) findView(R.id.txt_unreceiverCode);

        // 提示框
        loadingHelper = new CustomizeDialog(getContainer());

        hintText = (TextView) findView(R.id.find_pwd_text);
        hintText.setText("验证码已发送到" + areaCode + mobile);

        // Alpha 127 draws the disabled button at about half opacity and 255 draws it fully opaque;
        // the same rule is reapplied in each text watcher.
        if (!submitButton.isEnabled()) {
            submitButton.getBackground().setAlpha(127);
        } else {
            submitButton.getBackground().setAlpha(255);
        }

        // Both watchers apply the same rule: submit is enabled only while both fields are
        // non-empty, so clearing either field disables it again.
        numberEdit.addTextChangedListener(new SimpleTextWatcher() {
            public final void afterTextChanged(Editable s) {
                submitButton.setEnabled((numberEdit.getText().length() > 0)
                        && passwordEdit.getText().length() > 0);
                if (!submitButton.isEnabled()) {
                    submitButton.getBackground().setAlpha(127);
                } else {
                    submitButton.getBackground().setAlpha(255);
                }
            }
        });

        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            public final void afterTextChanged(Editable s) {
                submitButton.setEnabled((numberEdit.getText().length() > 0)
                        && passwordEdit.getText().length() > 0);
                if (!submitButton.isEnabled()) {
                    submitButton.getBackground().setAlpha(127);
                } else {
                    submitButton.getBackground().setAlpha(255);
                }
            }
        });

        // The IME action clicks submit only when it is enabled, so the empty-field check still
        // applies; returning false leaves the keyboard's default handling in place.
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                if (submitButton.isEnabled()) {
                    submitButton.performClick();
                }
                return false;
            }
        });

        getCodeText.setOnClickListener(clickListener);
        dialogOkButton.setOnClickListener(clickListener);
        dialogCancelButton.setOnClickListener(clickListener);
        repeatText.setOnClickListener(clickListener);
        returnButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);

        // The order matters: the hint reflects the current sendCount, then the first 30-second
        // countdown starts, then the SMS observer and receiver are registered (mode 0).
        updateHintText();
        startCountdown();
        toggleSmsReceivers(0);
    }

    /**
     * Reopens the first recovery page with an empty intent and closes this one; used by the return
     * button and the hardware key listener set in onShow.
     */
    public final void goBack() {
        Intent intent = new Intent();
        ActivityRouter.startPage(ViewEventTag.FindPasswodActivity, (Context) getContainer(), intent);
        getContainer().finish();
    }

    /**
     * Shows the SMS-sent wording only for "0086" while sendCount is below maxSendCount, and shows
     * the voice-call wording and title in every other case. With the default limit of 2, the third
     * and later requests in a process use the voice text.
     */
    private void updateHintText() {
        if (areaCode.equals("0086")) {
            if (sendCount >= maxSendCount) {
            	titleText.setVisibility(View.VISIBLE);
                descText.setText("已向" + ConstellationUtils.replace(areaCode, "00", "+")
                        + " " + mobile + "呼出语音验证码电话，请");
            } else {
            	titleText.setVisibility(View.GONE);
                descText.setText("验证码已经发送至" + ConstellationUtils.replace(areaCode, "00", "+")
                        + " " + mobile);
            }
        } else {
        	titleText.setVisibility(View.VISIBLE);
            descText.setText("已向" + ConstellationUtils.replace(areaCode, "00", "+") + " "
                    + mobile + "呼出语音验证码电话，请");
        }
    }

    /**
     * Counts down 30 seconds in 1-second steps. Each click on the repeat text starts a new
     * instance, while earlier instances keep running until they finish.
     */
    final class SmsCountdownTimer extends CountDownTimer {
        public SmsCountdownTimer() {
            super(30 * 1000, 1000);
        }

        /**
         * When the countdown ends, the repeat text is always shown. For "0086" under the limit, it
         * keeps its existing text. In voice mode, the first end offers a voice call; later ends
         * offer a retry, or post what 4 with an empty message once isLastCall is set. That empty
         * message hides the countdown views and shows the unreceived notice without a toast.
         */
        public final void onFinish() {
            if (areaCode.equals("0086")) {
                if (sendCount >= maxSendCount) {
                    countdownText.setVisibility(View.GONE);
                    getCodeText.setVisibility(View.GONE);
                    repeatText.setVisibility(View.VISIBLE);
                    if (voiceCalled == 0) {
                        repeatText.setText("语音收听验证码");
                    } else {
                        if (isLastCall) {
                            Message m = Message.obtain();
                            m.what = 4;
                            m.obj = "";
                            handler.sendMessage(m);
                        } else {
                            repeatText.setText("未接到来电，重新收听");
                        }
                    }
                    // Set after the branch above, so the first countdown end in voice mode always
                    // shows the first-call text and never checks isLastCall.
                    voiceCalled = 1;// 标志已经语音回拨

                } else {
                    countdownText.setVisibility(View.GONE);
                    getCodeText.setVisibility(View.GONE);
                    repeatText.setVisibility(View.VISIBLE);
                }
            } else {
                countdownText.setVisibility(View.GONE);
                getCodeText.setVisibility(View.GONE);
                repeatText.setVisibility(View.VISIBLE);
                if (voiceCalled == 0) {
                    repeatText.setText("语音收听验证码");
                } else {
                    repeatText.setText("未接到来电，重新收听");
                }
                voiceCalled = 1;// 标志已经语音回拨
            }
        }

        public final void onTick(long millisUntilFinished) {
            if (sendCount >= maxSendCount) {
                // Integer division truncates, so 29,999 ms remaining shows as 29; both branches
                // produce the same text.
                countdownText.setText(millisUntilFinished / 1000 + "秒");
            } else {
                countdownText.setText(millisUntilFinished / 1000 + "秒");
            }
        }
    }

    public final void startCountdown() {
        SmsCountdownTimer timer = new SmsCountdownTimer();
        timer.start();
    }

    @Override
    public final void onShow() {
        // Routes the container's key-down event to goBack while this view is shown.
        getContainer().setKeyDownListener(new EventCallback() {
            public final void onEvent(EventArgs args) {
                goBack();
            }
        });
    }

    @Override
    public void initView() {
    }

    @Override
    public final void releaseView() {
        // Removes the content observer first (mode 1); the broadcast receiver is handled
        // separately below, because toggleSmsReceivers never unregisters it.
        toggleSmsReceivers(1);
        if (smsReceiver != null) {
            getContainer().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    /**
     * 注册或注销短信监听
     * 
     * @param mode
     *            0为注册短信监听和广播, 其他值注销短信监听
     */
    private void toggleSmsReceivers(int mode) {
        if (mode == 0) {
            if (smsObserver == null) {
                smsObserver = new SmsInboxObserver(handler, getContainer(), 2);
                getContainer().getContentResolver().registerContentObserver(
                        Uri.parse("content://sms/"), true, smsObserver);
            }

            smsReceiver = new SmsReceiver();
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.evnelix.userinfo.userreg_2");
            getContainer().registerReceiver(smsReceiver, intentFilter);
        } else {
            if (smsObserver != null) {
                getContainer().getContentResolver().unregisterContentObserver(
                        smsObserver);
                smsObserver = null;
            }
        }
    }

    /**
     * Accepts only the app's own action with a non-blank "number" extra, and only while
     * NetworkUtils reports a connection. It stops the inbox observer, then fills the code field,
     * which triggers the submit-enable watcher.
     */
    final class SmsReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            if (intent != null
                    && intent.getAction().equals(
                            "com.evnelix.userinfo.userreg_2")
                    && NetworkUtils.isConnected(true)
                    && !ConstellationUtils.isBlank(intent.getStringExtra("number"))
                    && numberEdit != null) {
                toggleSmsReceivers(1);
                numberEdit.setText(intent.getStringExtra("number"));
            }
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
            case R.id.tv_repeat_receiver_sms:
                // 语音获取验证码计时
                if (sendCount >= maxSendCount) {
                    countdownText.setVisibility(View.VISIBLE);
                    getCodeText.setVisibility(View.VISIBLE);
                    getCodeText.setText("内未收到验证码可重新收听");
                    repeatText.setVisibility(View.GONE);
                } else {
                    countdownText.setVisibility(View.VISIBLE);
                    getCodeText.setVisibility(View.VISIBLE);
                    repeatText.setVisibility(View.GONE);
                }
                // 重新启动语音获取验证码计时
                startCountdown();

                // Called after startCountdown but before the request is queued, so it still uses
                // the sendCount from before this request; the increment happens later in
                // taskListener.
                updateHintText();

                // 重新获取语音回拨
                EventDispatcher delegateAgent2 = new EventDispatcher();
                // Event 2 is the code request handled by taskListener; its result arrives through
                // handler messages.
                delegateAgent2.queueLogicEvent(new EventArgs(2));
                delegateAgent2.attachLogicListener(taskListener);
                delegateAgent2.startLogicThread();

                break;
            case R.id.find_pwd_view_button_return:
                goBack();
                break;
            case R.id.find_pwd_view_info_button: {
                verifyCode = numberEdit.getText().toString();
                newPassword = passwordEdit.getText().toString();

                if (ConstellationUtils.isBlank(verifyCode)
                        || ConstellationUtils.isBlank(newPassword)) {
                    ToastUtil.getInstance().updateText("验证码和密码不能为空");
                    return;
                }
                // The length is checked after the blank check, so for example 5 characters are
                // rejected and 6 or 12 are accepted.
                if (newPassword.length() < 6 || newPassword.length() > 12) {
                    ToastUtil.getInstance().updateText("密码只能为6-12位");
                    return;
                }

                // A new wait dialog is created for each submit; handler cases 2 to 5 dismiss the
                // most recent one.
                loadingDialog = new WaitDialog(getContainer());
                loadingDialog.shrinkToSquare();
                loadingDialog.show();
                EventDispatcher d = new EventDispatcher();
                d.queueLogicEvent(new EventArgs(1));
                d.attachLogicListener(taskListener);
                d.startLogicThread();
            }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Does work only for events whose async flag is false; the sender holds the event number
     * queued by clickListener. Results reach the UI only through handler messages or by starting
     * activities.
     */
    EventCallback taskListener = new EventCallback() {
        @Override
        public final void onEvent(EventArgs args) {
            if (!args.async) {
                EventArgs log = null;
                switch ((Integer) args.getSender()) {
                case 1: { // 修改密码
                    // The sender starts as false and becomes true only for an HTTP success with
                    // status 200 and errorCode 0; the args hold the server message, or the raw
                    // content on transport failure.
                    log = new EventArgs(Boolean.valueOf(false));
                    HttpHelper.HttpResult result = ServerApi.resetPassword(areaCode, mobile, verifyCode,
                            newPassword);
                    if (result.success && result.statusCode == 200) {
                        HttpHelper.ServerResponse response = HttpHelper.ServerResponse.parse(result.content);
                        log.setArgs(response.message);
                        if (response.errorCode == 0) {
                            log.setArgs(response.message);
                            log.setSender(Boolean.valueOf(true));
                        } else {
                            log.setArgs(response.message);
                        }
                    } else {
                        log.setArgs(result.content);
                    }
                    // On the success path the server message is parsed again as JSON, and only
                    // errno 0 leads to the automatic login below.
                    if ((Boolean) log.getSender()) {
                        JSONObject js = JsonHelper
                                .parseObject((String) log.getArgs());
                        final int i = JsonHelper.optInt(js, "errno", -1);
                        if (i == 0) {// 修改成功后自动登录
                            new UserLoginService();
                            if (UserLoginService.loginWithPassword(areaCode,
                                    mobile, newPassword, true).errno == 0) {
                                // The new password is stored under "setPassword" only after the
                                // login with it succeeds.
                                SharePreferenceHelp.getInstance(ApplicationBase.instance).setStringValue("setPassword",
                                        newPassword);
                                Message m = Message.obtain();
                                m.what = 5;
                                handler.sendMessage(m);

                                // 登录成功查看是否是空白用户
                                int isblank = ApplicationBase.defaultPrefs.getInt("isblank", 0);
                                if(isblank==0){
                                	ActivityLauncher.openMainTab(getContainer(),false);
                                }else{
                                	//进入完善资料
                                	Intent intent = new Intent(getContainer(),UserDetailActivity.class);
        							getContainer().startActivity(intent);
                                }
                            } else {
                                // the new password is set; the user signs in with it from the login screen
                                handler.sendEmptyMessage(5);
                            }
                        }
                    }else {
                        try {
                            JSONObject js = JsonHelper
                                    .parseObject((String) log.getArgs());
                            final int i = JsonHelper.optInt(js, "errno", -1);
                            // errno 301 sends the user to LoginActivity with the mobile number as
                            // userName and closes this screen; any other errno shows the server's
                            // content text through what 4.
                            if (i == 301) {
                            	Intent intent = new Intent(getContainer(),LoginActivity.class);
                            	intent.putExtra("userName", mobile);
    							getContainer().startActivity(intent);
    							getContainer().finish();
                            } else {
                                String msg = JsonHelper
                                        .optString(js, "content", null);

                                Message m = Message.obtain();
                                m.what = 4;
                                m.obj = msg;
                                handler.sendMessage(m);
                            }
                        } catch (Exception e) {
                            // A parse failure is only logged; no handler message is sent on this
                            // path.
                            AppLogs.logException(e);
                        }
                    }
                    break;
                }
                case 2:// 获取语音验证码
                    // The last argument differs by case: "1" for "0086" under the limit, "2"
                    // otherwise, using sendCount as it stood before this request.
                    if(areaCode.equals("0086") && sendCount < maxSendCount){
                    	log = SmsCodeRequest.requestSmsCode(areaCode, mobile, "2", "1");
                    }else{
                    	log = SmsCodeRequest.requestSmsCode(areaCode, mobile, "2", "2");
                    }
                    if ((Boolean) log.getSender()) {
                        JSONObject js = JsonHelper.parseObject((String) log
                                .getArgs());
                        int erro = JsonHelper.optInt(js, "errno", -1);
                        if (erro == 0) {
                            // Incremented on the logic thread and read on the UI thread, with no
                            // synchronisation around the static field.
                            sendCount++;
                            String islast = JsonHelper.optString(js, "islast",
                                    null);
                            if ("1".equals(islast)) {
                                isLastCall = true;
                            }
                            Message m = Message.obtain();
                            m.what = 1;
                            handler.sendMessage(m);
                        } else {
                            String msg = JsonHelper
                                    .optString(js, "content", null);

                            Message m = Message.obtain();
                            m.what = 4;
                            m.obj = msg;
                            handler.sendMessage(m);

                        }
                    } else {
                        try {
                            String content = (String) log.getArgs();
                            JSONObject jsonObject = JsonHelper
                                    .parseObject(content);
                            // A failed request with a non-blank content field shows that text
                            // through what 4; unparseable or empty content falls back to what 3,
                            // the generic failure toast.
                            if (jsonObject != null) {
                                String m1 = JsonHelper.optString(jsonObject,
                                        "content", null);
                                if (!ConstellationUtils.isBlank(m1)) {
                                    Message m = Message.obtain();
                                    m.what = 4;
                                    m.obj = m1;
                                    handler.sendMessage(m);
                                } else {
                                    Message m = Message.obtain();
                                    m.what = 3;
                                    handler.sendMessage(m);
                                }
                            } else {
                                Message m = Message.obtain();
                                m.what = 3;
                                m.obj = content;
                                handler.sendMessage(m);
                            }

                        } catch (Exception e) {
                            // Exceptions in failure handling are only logged, so the wait dialog
                            // and countdown stay as they are.
                            AppLogs.logException(e);
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        }
    };

}
