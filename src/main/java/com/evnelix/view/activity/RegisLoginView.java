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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.common.util.SimpleTextWatcher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.task.EventArgs;
import com.evnelix.control.task.EventCallback;
import com.evnelix.control.task.EventDispatcher;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.ServerApi;
import com.evnelix.model.net.entry.SmsCodeRequest;
import com.evnelix.model.net.json.JsonHelper;
import com.evnelix.user.api.UserLoginService;
import com.evnelix.user.model.UserLoginInfo;
import com.evnelix.user.observer.SmsInboxObserver;
import com.evnelix.view.BaseView;
import com.evnelix.view.Container_Activity;

/**
 * 注册第二步：输入短信验证码，提交注册（register.php）。
 * 注册成功后服务器返回系统生成的密码，用它登录，记下 setPassword 和 isFirstRegiser
 * （之后“退出登录”先走修改密码），再进入完善资料页（UserDetailActivity，isRegister=true）。
 * 收到含验证码的短信时自动填入验证码。启动参数：areacode、mobile。
 */
public final class RegisLoginView extends BaseView {

    private String areaCode;
    private String mobile;
    private String verifyCode;
    private EditText codeEdit;
    private Button returnButton;
    private Button submitButton;
    private TextView hintText;
    /** 倒计时 */
    private TextView countdownText;
    /** 倒计时结束后显示，点击重新获取验证码 */
    private TextView repeatText;
    private WaitDialog loadingDialog;
    private CountDownTimer timer;
    /** 短信验证码自动填写：收件箱的新短信（SmsInboxObserver）广播出其中的验证码 */
    private SmsInboxObserver smsObserver;
    /**
     * The receiver is registered without a handler, so this runs on the main thread and may touch
     * codeEdit. Setting the text also enables submit through the text watcher.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            codeEdit.setText(intent.getStringExtra("number"));
        }
    };

    /**
     * Every message first closes the loading dialog, so any outcome ends the spinner. The message
     * codes are 1 (code resent), 2 (registered and logged in) and 3 (failed, obj is optional
     * server text).
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message m) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            switch (m.what) {
            case 1: // 验证码已重新发送
                startCountdown();
                break;
            case 2: // 注册并登录成功
                Intent intent = new Intent(getContainer(), UserDetailActivity.class);
                intent.putExtra("isRegister", true);
                getContainer().startActivity(intent);
                // Finishing here means back from the detail page does not return to the code
                // entry.
                getContainer().finish();
                break;
            case 3: // 失败
                String msg = (String) m.obj;
                // A blank or null message, such as after a failed login, falls back to the generic
                // text.
                DialogUtil.showToast(getContainer(), null, ConstellationUtils.isBlank(msg) ? "注册失败" : msg, 0);
                break;
            default:
                break;
            }
        }
    };

    public RegisLoginView(Context context, Container_Activity container) {
        super(context, container);
        inflateLayout(R.layout.regis_login);

        Intent t = getIntent();
        areaCode = t.getStringExtra("areacode");
        mobile = t.getStringExtra("mobile");

        returnButton = (Button) findView(R.id.regis_login_button_return);
        submitButton = (Button) findView(R.id.regis_login_button_submit);
        codeEdit = (EditText) findView(R.id.regis_login_code);
        hintText = (TextView) findView(R.id.regis_login_hint);
        countdownText = (TextView) findView(R.id.regis_login_countdown);
        repeatText = (TextView) findView(R.id.regis_login_repeat);

        // For example, "0086" is shown as "+86".
        hintText.setText("验证码已发送到" + ConstellationUtils.replace(areaCode, "00", "+") + " " + mobile);
        submitButton.setEnabled(false);
        codeEdit.addTextChangedListener(new SimpleTextWatcher() {
            public final void afterTextChanged(Editable s) {
                // Whitespace alone enables the button; submit trims and rejects a blank code.
                submitButton.setEnabled(codeEdit.getText().length() > 0);
            }
        });

        returnButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        repeatText.setOnClickListener(clickListener);

        // releaseView undoes both registrations. It must run exactly once, since unregistering a
        // receiver that is not registered throws.
        smsObserver = new SmsInboxObserver(handler, getContainer(), 1);
        getContainer().getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
        getContainer().registerReceiver(smsReceiver, new IntentFilter("com.evnelix.userinfo.userreg"));
    }

    @Override
    public void initView() {
        // The code was just sent before this page opened, so resending is locked from the start.
        startCountdown();
    }

    @Override
    public void releaseView() {
        getContainer().getContentResolver().unregisterContentObserver(smsObserver);
        getContainer().unregisterReceiver(smsReceiver);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Any running timer is cancelled first, so a resend never leaves two timers writing the
     * countdown text.
     */
    private void startCountdown() {
        countdownText.setVisibility(View.VISIBLE);
        repeatText.setVisibility(View.GONE);
        if (timer != null) {
            timer.cancel();
        }
        // The timer runs 30 000 ms in 1 000 ms steps. millisUntilFinished / 1000 truncates, so 29
        // 980 ms shows as 29.
        timer = new CountDownTimer(30 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownText.setText(millisUntilFinished / 1000 + "秒后可重新获取");
            }

            @Override
            public void onFinish() {
                countdownText.setVisibility(View.GONE);
                repeatText.setVisibility(View.VISIBLE);
            }
        };
        timer.start();
    }

    private void showLoading() {
        loadingDialog = new WaitDialog(getContainer());
        loadingDialog.shrinkToSquare();
        loadingDialog.show();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
            case R.id.regis_login_button_return:
                getContainer().finish();
                break;
            // Task 2 runs on a logic thread, and the result comes back as message 1 or 3.
            case R.id.regis_login_repeat: {
                showLoading();
                EventDispatcher d = new EventDispatcher();
                // The EventArgs sender is the task id that taskListener switches on: 1 registers
                // and 2 resends.
                d.queueLogicEvent(new EventArgs(2));
                d.attachLogicListener(taskListener);
                d.startLogicThread();
                break;
            }
            case R.id.regis_login_button_submit: {
                // The code is kept in a field because task 1 reads it on the worker thread.
                verifyCode = codeEdit.getText().toString().trim();
                if (ConstellationUtils.isBlank(verifyCode)) {
                    DialogUtil.showToast(getContainer(), null, "请输入验证码", 0);
                    return;
                }
                showLoading();
                EventDispatcher d = new EventDispatcher();
                d.queueLogicEvent(new EventArgs(1));
                d.attachLogicListener(taskListener);
                d.startLogicThread();
                break;
            }
            default:
                break;
            }
        }
    };

    /**
     * This forwards the reply's "content" field as message 3. When no usable text is found, the
     * handler shows the generic failure text.
     */
    private void sendFailure(String body) {
        Message m = Message.obtain();
        m.what = 3;
        m.obj = JsonHelper.optString(JsonHelper.parseObject(body), "content", null);
        handler.sendMessage(m);
    }

    /**
     * This runs on the logic thread, so it never touches views; every outcome goes through the
     * handler.
     */
    EventCallback taskListener = new EventCallback() {
        @Override
        public final void onEvent(EventArgs args) {
            switch ((Integer) args.getSender()) {
            case 1: { // 注册
                HttpHelper.HttpResult result = ServerApi.register(areaCode, mobile, verifyCode);
                // A transport failure and a non-200 status are treated the same.
                if (!result.success || result.statusCode != 200) {
                    sendFailure(result.content);
                    break;
                }
                JSONObject js = JsonHelper.parseObject(result.content);
                String password = JsonHelper.optString(js, "password", null);
                // A reply counts as success only with errno 0 and a non-blank password, because
                // that password is needed for the login below.
                if (JsonHelper.optInt(js, "errno", -1) != 0 || ConstellationUtils.isBlank(password)) {
                    sendFailure(result.content);
                    break;
                }
                UserLoginInfo loginInfo = UserLoginService.loginWithPassword(areaCode, mobile, password, true);
                if (loginInfo != null && loginInfo.errno == 0) {
                    // These keys are written only after the login succeeds, so a failed login
                    // leaves no setPassword or isFirstRegiser value behind.
                    SharePreferenceHelp.getInstance(ApplicationBase.instance).setStringValue("setPassword", password);
                    SharePreferenceHelp.getInstance(ApplicationBase.instance).setStringValue("isFirstRegiser", "1");
                    handler.sendEmptyMessage(2);
                } else {
                    // A null body makes the handler show the generic "注册失败".
                    sendFailure(null);
                }
                break;
            }
            case 2: { // 重新获取验证码
                EventArgs log = SmsCodeRequest.requestSmsCode(areaCode, mobile, "1",
                        "0086".equals(areaCode) ? "1" : "2");
                // In this reply the sender is the Boolean result and args holds the failure body.
                if ((Boolean) log.getSender()) {
                    handler.sendEmptyMessage(1);
                } else {
                    sendFailure((String) log.getArgs());
                }
                break;
            }
            default:
                break;
            }
        }
    };
}
