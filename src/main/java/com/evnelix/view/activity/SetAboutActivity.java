/*
 * Shows the about screen with the app version, a return button, a help link and an upgrade check
 * that can end in downloading and installing a package. An upgrade check runs through an
 * EventDispatcher on its own logic thread: upgradeListener calls the server, parses the reply into
 * the static Upgrade fields, then either queues a UI event or posts message 2 to uiHandler.
 * uiHandler is also passed to the FileDownloader started from the upgrade dialog and handles the
 * progress, finished and failed messages (2022, 2023, 2024). apkPath carries the finished file's
 * path from the finished message to the install button.
 */
package com.evnelix.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrerel.http.NetState;
import com.evnelix.R;
import com.evnelix.common.activity.VersionUpgradeActivity;
import com.evnelix.common.link.ApiParser;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ServerListParser;
import com.evnelix.control.task.EventArgs;
import com.evnelix.control.task.EventCallback;
import com.evnelix.control.task.EventDispatcher;
import com.evnelix.control.toast.CustomizeDialog;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.tools.DeviceInfo;
import com.evnelix.control.tools.EventTracker;
import com.evnelix.control.tools.MediaManager;
import com.evnelix.control.util.ResourceUtils;
import com.evnelix.control.util.SystemEnum;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.model.net.FileDownloader;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.ServerApi;
import com.evnelix.more.entity.Upgrade;
import com.evnelix.view.BaseActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAboutActivity extends BaseActivity{
    private Button btnReturn;
    private TextView versionText;
    private RelativeLayout updateLayout;
    private RelativeLayout userHelpLayout;
    /**
     * Red new-version mark. It is shown when the static Upgrade.update equals 1 at creation or
     * when message 1 arrives, and hidden as soon as a manual check starts.
     */
    private ImageView newVersionImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_set_about);
        btnReturn = (Button)findViewById(R.id.view_about_button_return);
        versionText = (TextView)findViewById(R.id.set_about_liaoba_text);
        updateLayout = (RelativeLayout)findViewById(R.id.set_about_updata_layout);
        userHelpLayout = (RelativeLayout)findViewById(R.id.set_about_userhelp_layout);
        versionText.setText("版本:" + DeviceInfo.getVersionName());
        newVersionImage = (ImageView) findViewById(R.id.imageview_set_about_new);
        // Upgrade.update is static state written by ApiParser.parseUpgrade, so the mark reflects
        // whatever the latest check in this process left there; any value other than 1 hides it.
        if(Upgrade.update==1) {
            newVersionImage.setVisibility(View.VISIBLE);
        }
        else {
            newVersionImage.setVisibility(View.GONE);
        }
        btnReturn.setOnClickListener(clickListener);
        updateLayout.setOnClickListener(clickListener);
        userHelpLayout.setOnClickListener(clickListener);
        SetActivityBackBound(null);
        // A caller can pass the boolean extra check_upgrade as true to start an upgrade check as
        // soon as the screen opens, without a tap; when the extra is absent it defaults to false.
        if(getIntent().getBooleanExtra("check_upgrade", false)){
            initTitleBar(); //检测版本升级
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_about_button_return:
                    finish();
                    break;
                case R.id.set_about_updata_layout:
                    EventTracker.trackEvent(54);
                    // Without a connection only a toast is shown and the new-version mark stays as
                    // it was; the check runs only when NetState reports a connection.
                    if(!NetState.checkNetConnection())
                        DialogUtil.showToast(SetAboutActivity.this, null, "网络异常，请检测网络", 1);
                    else{
                        newVersionImage.setVisibility(View.GONE);
                        initTitleBar();
                    }
                    break;
                case R.id.set_about_userhelp_layout:
                    EventTracker.trackEvent(52);
                    ActivityLauncher.openSetHelpDefault(SetAboutActivity.this);
                    break;
            }
        }
    };

    /**
     * Path of the downloaded package, set from msg.obj when message 2023 arrives and read later by
     * the install button's listener, so it always holds the most recent finished download.
     */
    private String apkPath;
    /**
     * Created in a field initializer while the activity is constructed on the main thread, so the
     * dialog and view updates below run on the UI thread; what codes other than 2022, 2023, 2024,
     * 1 and 2 are ignored.
     */
    Handler uiHandler = new Handler(){
        @Override
        public final void handleMessage(Message msg) {
            switch(msg.what) {
                case 2022:
                    // arg1 is shown as the percentage, e.g. an arg1 of 40 puts 40% into the
                    // progress dialog's title.
                    getBottomDialog().setTitle("已下载 " + msg.arg1 + "%...");
                    break;
                case 2023:
                    getBottomDialog().cancel();
                    // The progress dialog is cancelled first, then the file path carried in obj is
                    // kept for the install intent built when OK is picked.
                    apkPath = (String) msg.obj;
                    CustomizeDialog dialogs = new CustomizeDialog(SetAboutActivity.this);
                    dialogs.setIcon(SystemEnum.DialogsIco.Logo);
                    dialogs.setTitle("安装聊吧");
                    dialogs.setMessage("确定要安装最新版本的聊吧?");
                    dialogs.setButtons(SystemEnum.DialogType.ok_cancel,
                            new CustomizeDialog.ButtonListener() {
                                @Override
                                public void onPick(final SystemEnum.DialogPick pickType) {
                                    // Any pick other than ok does nothing here.
                                    if (!pickType.equals(SystemEnum.DialogPick.ok)) {
                                    } else {
                                        Intent intent = new Intent();
                                        // FLAG_ACTIVITY_NEW_TASK opens the installer in its own
                                        // task; the data is a file Uri typed as a package archive
                                        // so the system installer handles it.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setAction(android.content.Intent.ACTION_VIEW);
                                        File apk = new File(apkPath);
                                        Uri uri = Uri.fromFile(apk);
                                        intent.setDataAndType(uri,
                                                "application/vnd.android.package-archive");
                                        startActivity(intent);
                                    }
                                }
                            }
                    );
                    dialogs.show();

                    break;
                case 2024:
                    getBottomDialog().cancel();
                    ToastUtil.getInstance().updateText("升级文件下载失败,请确保网络连接正常");
                    break;
                case 1:
                    // The null check skips the update if the view has not been looked up yet.
                    if(newVersionImage != null) {
                        newVersionImage.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    // Posted by upgradeListener when the server reports update == 1; this opens
                    // VersionUpgradeActivity instead of the in-screen upgrade dialog.
                    Intent intent = new Intent(SetAboutActivity.this,VersionUpgradeActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Starts one upgrade check. Each call creates a fresh EventDispatcher with upgradeListener in
     * both slots, so the same callback handles the network step and the result step, and each call
     * starts a new logic thread.
     */
    public final void initTitleBar(){
        EventDispatcher dispatcher = new EventDispatcher();
        dispatcher.attachListeners(upgradeListener, upgradeListener);
        dispatcher.startLogicThread();
    }

    EventCallback upgradeListener = new EventCallback() {
        @Override
        public final void onEvent(final EventArgs eventObject) {
            // The branch where async is false makes the blocking checkUpgrade request, queues at
            // most one UI event, and always ends with sendDispatchMessage.
            if (!eventObject.async) {
                HttpHelper.HttpResult httpResult = ServerApi.checkUpgrade();
                if (httpResult.success) {
                    AppLogs.logWarnWithTag("tester", "手动点击版本检测服务器返回信息为="+httpResult.content);
                    new ApiParser();
                    String content = httpResult.content;
                    // An empty body skips parsing and a JSON error is only printed, so in both
                    // cases the Upgrade fields keep their earlier values and the branch below acts
                    // on those.
                    if (!ConstellationUtils.isEmpty(content)) {
                        try {
                            ApiParser.parseUpgrade(new JSONObject(content));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // 无更新版本
                    if (Upgrade.update==0) {
                        // Only update values 0 and 1 are acted on: 0 queues the up-to-date text, 1
                        // posts message 2 to uiHandler, and any other value queues nothing.
                        eventObject.getDispatcher().queueUiEvent(
                                new EventArgs(false, ResourceUtils.getString3(R.string.settingtop_checkupload_success)));
                    } else if (Upgrade.update == 1) {
                        Message msg = new Message();
                        msg.what = 2;
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    // A failed request queues the network-error string the same way, with false as
                    // the first argument.
                    eventObject.getDispatcher().queueUiEvent(
                            new EventArgs(false, ResourceUtils.getString3(R.string.http_network_error)));
                }
                eventObject.getDispatcher().sendDispatchMessage();
            } else {
                // A null sender does nothing. A sender equal to Boolean false shows the args as a
                // toast. Any other sender is treated as an upgrade offer whose args, when present,
                // are an array holding the download URL followed by the description.
                if(eventObject.getSender()!=null){
                    if (eventObject.getSender().equals(false)) {
                        ToastUtil.getInstance().updateText(eventObject.getArgs().toString());
                    } else {
                        Object[] showMes = (Object[]) eventObject.getArgs();
                        if (showMes != null) {
                            String url = (String) showMes[0];
                            ServerListParser.updateDesc = (String) showMes[1];
                            ServerListParser.downloadUrl = url;
                        }
                        CustomizeDialog dialog = new CustomizeDialog(SetAboutActivity.this);
                        dialog.setIcon(SystemEnum.DialogsIco.Logo);
                        dialog.setTitle("升级提示");
                        // The message comes from Upgrade.update_desc, not from the description
                        // just stored in ServerListParser.updateDesc.
                        dialog.setMessage(Upgrade.update_desc);
                        dialog.setButtons(SystemEnum.DialogType.ok_cancel,
                                new CustomizeDialog.ButtonListener() {
                                    @Override
                                    public final void onPick(final SystemEnum.DialogPick pickType) {
                                        if (pickType.equals(SystemEnum.DialogPick.ok)) {
                                            // Downloading needs a mounted SD card; otherwise only
                                            // a toast is shown. The non-cancelable progress dialog
                                            // stays up until uiHandler cancels it on message 2023
                                            // or 2024.
                                            if (MediaManager.isSdCardMounted()) {
                                                getBottomDialog().setCancelable(false);
                                                getBottomDialog().setTitle("正在下载最新版本，请稍候...");
                                                getBottomDialog().show();
                                                FileDownloader down = new FileDownloader(
                                                        ServerListParser.downloadUrl, uiHandler);
                                                down.start();
                                            } else {
                                                ToastUtil.getInstance().updateText("SD卡不可用,请先插入SD卡");
                                            }
                                        }
                                    }
                                }
                        );
                        dialog.show();
                    }
                }
            }
        }
    };
}
