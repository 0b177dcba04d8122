/*
 * Drives a password-recovery screen by phone number: the user picks a country code, types a number
 * and presses next. That runs a background check of the number, then a code request, and sends
 * each outcome as a Message to messageHandler, which updates the UI. The click handler, the
 * background listener and the handler share areaCode, mobileNumber, verifyType and the static
 * smsSendCount. mobileNumber must be captured by the click before step 1 runs, and verifyType is
 * set in handler case 2 before step 2 is queued.
 */
package com.evnelix.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.dialog.CustomzieHelp;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.common.util.SimpleTextWatcher;
import com.evnelix.control.task.EventArgs;
import com.evnelix.control.task.EventCallback;
import com.evnelix.control.task.EventDispatcher;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.model.net.NetworkUtils;
import com.evnelix.model.net.ServerApi;
import com.evnelix.model.net.entry.SmsCodeRequest;
import com.evnelix.model.net.json.JsonHelper;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.view.ActivityRouter;
import com.evnelix.view.BaseView;
import com.evnelix.view.Container_Activity;
import com.evnelix.view.ViewEventTag;

import org.json.JSONObject;

public final class FindPasswordView2 extends BaseView {
    /**
     * Static, so it counts successful code requests across every instance of this view for the
     * life of the process. Once it reaches maxSmsCount, handler case 2 switches to voice: with the
     * default of 2, the counts 0 and 1 give SMS and the third confirmation gives voice.
     */
    private static int smsSendCount = 0;
    /**
     * Shown while the step-2 code request runs; handler messages 3 and 4 dismiss it.
     */
    WaitDialog verifyDialog;
    /**
     * Shown while the step-1 number check runs; handler messages 1, 2 and 3 dismiss it.
     */
    WaitDialog loadingDialog;
    TextView countryNameView;
    TextView countryCodeView;
    ImageView clearNumberView;
    EditText numberInput;
    /**
     * Snapshot of the input taken on the next-button click; later requests, dialogs and the next
     * page use this value, not the live text.
     */
    private String mobileNumber;
    Button nextButton;
    private Button returnButton;
    private RelativeLayout countryLayout;
    /**
     * Replaced only by the country picker result. Any value other than "0086" skips the 11-digit
     * length check and forces voice verification.
     */
    private String areaCode = "0086";
    /**
     * Passed as the last argument of requestSmsCode; per the dialog texts, "1" goes with an SMS
     * code and "2" with a voice call.
     */
    private String verifyType = "1";
    /**
     * The default is overwritten in initView from the "smscounts" preference.
     */
    private int maxSmsCount = 2;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this view, so
     * background results touch views only here. Codes: 1 means show the register offer, 2 means
     * confirm the code send, 3 means show the error text in obj, 4 means open the next page.
     */
    Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // "Register now" opens RegisterActivity and closes this screen; "continue"
                    // only closes the dialog, so the user can edit the number.
                    final CustomizeDialog2 dialogs = new CustomizeDialog2(getContainer());
                    dialogs.setTitle("手机号码未注册");
                    dialogs.setMessageLeft("你填写的号码" + mobileNumber + "尚未注册，请先注册账号");
                    dialogs.setCancelable(true);
                    dialogs.enablePickOnCancel();
                    dialogs.setButtonTexts("马上注册", "继续找回", "");
                    dialogs.configureButtons(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog2.OnPickListener() {
                        @Override
                        public final void onPick(CustomzieHelp.DialogPick pickType, CustomizeDialog2 thisDialogs) {
                            if (CustomzieHelp.DialogPick.ok.equals(pickType)) {
                                Intent i = new Intent(getContainer(),
                                        RegisterActivity.class);
                                getContainer().startActivityWithAnim(i);
                                getContainer().finish();
                            } else if (CustomzieHelp.DialogPick.cancel.equals(pickType)) {
                                thisDialogs.cancel();
                            }
                        }
                    });
                    dialogs.show();
                    break;
                case 2:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    final CustomizeDialog2 dialogs1 = new CustomizeDialog2(
                            getContainer());
                    dialogs1.setTitle("提示信息");
                    // The count rule runs first and the overseas rule second, so a non-"0086" area
                    // code always ends with verifyType "2", whatever the count.
                    if (smsSendCount >= maxSmsCount) {
                        verifyType = "2";
                        dialogs1.setMessageLeft("我们将发送语音验证到这个手机号："
                                + areaCode + mobileNumber);
                    } else {
                        verifyType = "1";
                        dialogs1.setMessageLeft("我们将发送验证码到这个手机号："
                                + areaCode + mobileNumber);
                    }
                    // 境外手机号直接走语音验证
                    if (!"0086".equals(areaCode)) {
                        verifyType = "2";
                        dialogs1.setMessageLeft("我们将发送语音验证到这个手机号："
                                + areaCode + mobileNumber);
                    }
                    dialogs1.setCancelable(true);
                    dialogs1.enablePickOnCancel();
                    dialogs1.configureButtons(CustomzieHelp.DialogType.ok_cancel,
                            new CustomizeDialog2.OnPickListener() {
                                @Override
                                public final void onPick(CustomzieHelp.DialogPick pickType,
                                        CustomizeDialog2 thisDialogs) {
                                    if (CustomzieHelp.DialogPick.ok.equals(pickType)) {
                                        // Each confirmation builds a fresh dispatcher. Event 2
                                        // selects the code-request branch of requestListener,
                                        // which reads the verifyType chosen just above.
                                        EventDispatcher delegateAgent = new EventDispatcher();
                                        EventArgs nextEvent = new EventArgs(2);
                                        delegateAgent.queueLogicEvent(nextEvent);
                                        delegateAgent
                                                .attachLogicListener(requestListener);
                                        delegateAgent.startLogicThread();
                                        verifyDialog = new WaitDialog(
                                                getContainer());
                                        verifyDialog.shrinkToSquare();
                                        verifyDialog.show();
                                        thisDialogs.cancel();
                                    } else if (CustomzieHelp.DialogPick.cancel
                                            .equals(pickType)) {
                                        thisDialogs.cancel();
                                    }
                                }
                            });
                    dialogs1.show();
                    break;
                case 3:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (verifyDialog != null) {
                        verifyDialog.dismiss();
                    }
                    // obj is either the server's "content" string or a fixed network-error text;
                    // this case dismisses both wait dialogs because either stage can send it.
                    String erro = (String) msg.obj;
                    DialogUtil.showToast(getContainer(),
                            null, erro, 0);
                    break;
                case 4:
                    if (verifyDialog != null) {
                        verifyDialog.dismiss();
                    }
                    // The next page gets the area code and number under the "areacode" and
                    // "mobile" extras, and this screen is then finished.
                    Intent intent = new Intent();
                    intent.putExtra("areacode", areaCode);
                    intent.putExtra("mobile", mobileNumber);
                    ActivityRouter.startPage(
                            ViewEventTag.FindPasLoginActivity,
                            getContainer(), intent);
                    getContainer().finish();
                    break;
                default:
                    break;
            }
        }
    };

    public FindPasswordView2(Context context, Container_Activity baseWindows) {
        super(context, baseWindows);
        this.inflateLayout(R.layout.find_password);
    }

    @Override
    public final void initView() {
        // Read on each initView, so changing the preference affects the next time the screen is
        // shown.
        maxSmsCount = SharedPrefsHelper.getInt("smscounts", 2);
        countryNameView = (TextView) findView(R.id.user_find_password_countries);
        countryCodeView = (TextView) findView(R.id.tv_select_country);
        countryLayout = (RelativeLayout) findView(R.id.user_input_country_layout);
        numberInput = (EditText) findView(R.id.user_find_password_number);
        nextButton = (Button) findView(R.id.find_password_next_button);
        returnButton = (Button) findView(R.id.find_password_button_return);
        clearNumberView = (ImageView) findView(R.id.clearNumberImageView);

        // 初始化请求按钮
        if (!nextButton.isEnabled())
            nextButton.getBackground().setAlpha(127);
        else
            nextButton.getBackground().setAlpha(255);

        // 用户按发送按钮时，自动启动获取短信验证码流程
        numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (nextButton.isEnabled())
                            nextButton.performClick();
                        return false;
                    }
                });

        // 用户输入手机号码时，若其不为空，则显示清除按钮，并据此更新下一步按钮的状态
        numberInput.addTextChangedListener(new SimpleTextWatcher() {
            // The button state is only recomputed here, on text changes; picking a country updates
            // the labels but does not re-evaluate it until the number is edited.
            @Override
            public final void afterTextChanged(Editable s) {
                // 选择显示或隐藏清除按钮
                clearNumberView.setVisibility(s.length() > 0 ? View.VISIBLE
                        : View.INVISIBLE);
                // 设置按钮可用或不可用
                nextButton.setEnabled(!"".equals(countryCodeView.getText())
                        && !"".equals(countryNameView.getText().toString()
                        .replace("+", ""))
                        && numberInput.getText().length() > 0);
                // 针对不同的按钮状态设置按钮透明度,为按钮设置透明度属性
                if (!nextButton.isEnabled())
                    nextButton.getBackground().setAlpha(127);
                else
                    nextButton.getBackground().setAlpha(255);
            }
        });

        // 注册相关事件
        getContainer().setResultListener(countrySelectListener);

        // 注册按钮点击事件
        countryNameView.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        returnButton.setOnClickListener(clickListener);
        countryLayout.setOnClickListener(clickListener);
        countryCodeView.setOnClickListener(clickListener);
        clearNumberView.setOnClickListener(clickListener);

        // 处理物理返回键的处理
        getContainer().setKeyDownListener(new EventCallback() {
            @Override
            public final void onEvent(EventArgs eventObject) {
                goLoginActivity();
            }
        });
    }

    @Override
    public final void releaseView() {
    }

    /**
     * Dispatches on view id. Both the country row and the code label open the picker; an id not
     * listed falls to default and does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_input_country_layout:
                case R.id.tv_select_country:
                    // Request code 0. The chosen country comes back through the container's result
                    // listener, countrySelectListener.
                    Intent countrySelectIntent = new Intent(getContainer(),
                            CounryPositionActivity.class);
                    getContainer().startActivityForResult(countrySelectIntent,
                            0);
                    break;
                case R.id.find_password_next_button:
                    //判断网络
                    if (!NetworkUtils.isNetworkAvailable()) {
                        ToastUtil.getInstance().updateText("网络异常，请检查网络");
                        return;
                    }
                    mobileNumber = numberInput.getText().toString();
                    if (ConstellationUtils.isBlank(mobileNumber)) {
                        DialogUtil.showToast(
                                getContainer(),
                                null, "请输入手机号码", 0);
                        return;
                    } else if ("0086".equals(areaCode) && mobileNumber.length() < 11) {
                        DialogUtil.showToast(
                                getContainer(),
                                null, "请输入11位手机号码", 0);
                        return;
                    }
                    // Event 1 selects the number-check branch of requestListener; the loading
                    // dialog opened next stays until the handler gets message 1, 2 or 3.
                    EventDispatcher delegateAgent = new EventDispatcher();
                    EventArgs nextEvent = new EventArgs(Integer.valueOf(1));
                    delegateAgent.queueLogicEvent(nextEvent);
                    delegateAgent.attachLogicListener(requestListener);
                    delegateAgent.startLogicThread();
                    loadingDialog = new WaitDialog(getContainer());
                    loadingDialog.shrinkToSquare();
                    loadingDialog.show();
                    break;
                case R.id.find_password_button_return:
                    goLoginActivity();
                    break;
                case R.id.clearNumberImageView:
                    // Clearing fires afterTextChanged, which hides this icon and disables the next
                    // button.
                    numberInput.getText().clear();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The sender carries the picker's result Intent. Both the "name" and "num" extras must be
     * non-blank, or the current selection is kept unchanged.
     */
    EventCallback countrySelectListener = new EventCallback() {
        @Override
        public final void onEvent(EventArgs eventObject) {
            Intent data = (Intent) eventObject.getSender();
            if (data != null) {
                String chooseCountryName = data.getStringExtra("name");
                String chooseCountryNum = data.getStringExtra("num");
                if (ConstellationUtils.isBlank(chooseCountryName)
                        || ConstellationUtils.isBlank(chooseCountryNum))
                    return;
                // Stored in the raw "00" form for requests, while the label shows it converted
                // with the "00" and "+" arguments.
                areaCode = chooseCountryNum;
                countryNameView.setText(chooseCountryName);
                countryCodeView.setText(ConstellationUtils.replaceCountryCodePrefix(chooseCountryNum, "00", "+"));
            }
        }
    };

    /**
     * Acts only on events whose async flag is false. The Integer sender picks the step: 1 checks
     * the number, 2 requests the code. Every outcome is sent to messageHandler as a Message.
     */
    EventCallback requestListener = new EventCallback() {
        @Override
        public final void onEvent(EventArgs eventObject) {
            if (!eventObject.async) {
                switch ((Integer) eventObject.getSender()) {
                    case 1:
                        try {
                            // 发送异步请求
                            eventObject = new EventArgs(Boolean.valueOf(false));
                            HttpHelper.HttpResult response = ServerApi.checkMobile(areaCode, mobileNumber);
                            if (response.success && response.statusCode == 200) {
                                HttpHelper.ServerResponse result = HttpHelper.ServerResponse.parse(response.content);
                                eventObject.setArgs(result.message);
                                if (result.errorCode == 0) {
                                    eventObject.setArgs(result.message);
                                    eventObject.setSender(Boolean.valueOf(true));
                                } else {
                                    eventObject.setArgs(result.message);
                                }
                            } else {
                                eventObject.setArgs(response.content);
                            }
                            // 提取响应内容，并据此通知界面更新
                            if ((Boolean) eventObject.getSender()) {
                                JSONObject doc = JsonHelper.parseObject((String) eventObject.getArgs());
                                if (JsonHelper.optInt(doc, "errno", -1) == 0) {
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    messageHandler.sendMessage(msg);
                                }
                            } else {
                                JSONObject doc = JsonHelper.parseObject((String) eventObject.getArgs());
                                // 以错误码作为处理流程依据
                                int errorCode = JsonHelper.optInt(doc, "errno", -1);
                                if (errorCode == 301) {
                                    Message msg = Message.obtain();
                                    msg.what = 2;
                                    messageHandler.sendMessage(msg);
                                } else {
                                    String erro = JsonHelper.optString(doc, "content", null);
                                    Message msg = Message.obtain();
                                    msg.what = 3;
                                    msg.obj = erro;
                                    messageHandler.sendMessage(msg);
                                }
                            }
                        } catch (Exception e) {
                            AppLogs.logException(e);
                            Message msg = Message.obtain();
                            msg.what = 3;
                            msg.obj = "网络异常，请检查网络";
                            messageHandler.sendMessage(msg);
                        }
                        break;
                    case 2:
                        try {
                            // 发送异步请求
                            eventObject = SmsCodeRequest.requestSmsCode(areaCode, mobileNumber, "2", verifyType);
                            // 提取响应内容，并据此通知界面更新
                            if ((Boolean) eventObject.getSender()) {
                                // 解析从服务获取的对象
                                JSONObject doc = JsonHelper.parseObject((String) eventObject.getArgs());
                                // 若获取成功，则通知界面跳转到下一步
                                if (JsonHelper.optInt(doc, "errno", -1) == 0) {
                                    // Incremented before message 4 is sent, and only when errno is
                                    // 0, so a failed request does not move the caller toward voice
                                    // verification.
                                    smsSendCount += 1;
                                    Message msg = Message.obtain();
                                    msg.what = 4;
                                    messageHandler.sendMessage(msg);
                                }
                            } else {
                                // A failed request shows the server's "content" text through
                                // message 3, which also dismisses verifyDialog.
                                String erro = JsonHelper.optString(
                                        JsonHelper.parseObject((String) eventObject.getArgs()),
                                        "content", null);
                                Message msg = Message.obtain();
                                msg.what = 3;
                                msg.obj = erro;
                                messageHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            AppLogs.logException(e);
                            Message msg = Message.obtain();
                            msg.what = 3;
                            msg.obj = "网络异常，请检查网络";
                            messageHandler.sendMessage(msg);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Shared by the return button and the container's key-down callback: it starts LoginActivity
     * with the container's transition and finishes this screen.
     */
    public final void goLoginActivity() {
        Intent i = new Intent(getContainer(), LoginActivity.class);
        getContainer().startActivityWithAnim(i);
        getContainer().finish();
    }

}
