package com.evnelix.chatmatch.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evnelix.R;
import com.evnelix.chatmatch.entity.ChatOrderInfo;
import com.evnelix.chatmatch.entity.MatchChatInfo;
import com.evnelix.chatmatch.task.QueryErrnoTask;
import com.evnelix.chatmatch.task.SubmitTask;
import com.evnelix.common.CommonHelper;
import com.evnelix.common.circle.ImageDisplayer;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.view.BaseActivity;

import java.util.Map;

/**
 * 求聊等待界面: shown to the requester while his chat order looks for a partner. A partner who
 * takes the order arrives as a MatchChatInfo, either as the extra "matchChatInfo" or through
 * handler (SipMessageHandler "rob_success"); her call then opens the chat screen, which closes
 * this one. The requester can stop looking (quit_chat, task 2) or send the order again
 * (start_chat, task 3).
 */
public class MultiSelectActivity extends BaseActivity implements View.OnClickListener, TaskCallback {

    /**
     * The live screen from onCreate until onDestroy, null at all other times.
     */
    public static MultiSelectActivity instance = null;

    private TextView hintView;
    private LinearLayout matchBox;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView infoView;
    private TextView signView;
    private Button stopButton;
    private Button retryButton;

    /**
     * Avatars show the default header while loading and on failure, are cached in memory and on
     * disk, and are drawn round by ImageDisplayer.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ms_common_def_header)
            .showImageOnFail(R.drawable.ms_common_def_header).cacheInMemory(true)
            .cacheOnDisc(true).displayer(new ImageDisplayer())
            .imageScaleType(ImageScaleType.EXACTLY).build();

    /**
     * msg.obj is the MatchChatInfo of the partner who took the order.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages whose obj is not a MatchChatInfo are ignored.
            if (msg.obj instanceof MatchChatInfo) {
                showMatch((MatchChatInfo) msg.obj);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select);
        // Set only after setContentView, so anything that reaches handler through instance finds
        // the views already bound.
        instance = this;

        ((TextView) findViewById(R.id.titleTextView)).setText("求聊");
        findViewById(R.id.leftButton).setOnClickListener(this);
        hintView = (TextView) findViewById(R.id.hintTextView);
        matchBox = (LinearLayout) findViewById(R.id.matchBox);
        avatarView = (ImageView) findViewById(R.id.avatar);
        nicknameView = (TextView) findViewById(R.id.nickname);
        infoView = (TextView) findViewById(R.id.info);
        signView = (TextView) findViewById(R.id.sign);
        stopButton = (Button) findViewById(R.id.stopButton);
        stopButton.setOnClickListener(this);
        retryButton = (Button) findViewById(R.id.retryButton);
        retryButton.setOnClickListener(this);

        // The searching state is drawn first. A match passed in the intent replaces it at once;
        // without one, the screen waits for handler.
        showSearching();
        MatchChatInfo matchChatInfo = (MatchChatInfo) getIntent().getSerializableExtra("matchChatInfo");
        if (matchChatInfo != null) {
            showMatch(matchChatInfo);
        }
    }

    @Override
    protected void onDestroy() {
        instance = null;
        // Dropping queued messages keeps a late match from reaching the views of a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showSearching() {
        matchBox.setVisibility(View.GONE);
        // An empty saved topic name falls back to the generic hint.
        String topicName = SharedPrefsHelper.getString("selecedTopicName", "");
        hintView.setText(topicName.length() > 0 ? "正在为您寻找聊“" + topicName + "”的人..." : "正在为您寻找聊天对象...");
    }

    private void showMatch(MatchChatInfo info) {
        matchBox.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(info.getAvatar(), avatarView, imageOptions);
        nicknameView.setText(info.getNickname());
        // One ★ per star level, so level 3 gives "★★★". A level of 0 or less gives none.
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < info.getStarLevel(); i++) {
            stars.append('★');
        }
        infoView.setText(info.getSex() + "  " + info.getAge() + "岁  " + stars);
        signView.setText(info.getSign());
        hintView.setText(info.getIsvideo() ? "对方已接单，正在发起视频通话..." : "对方已接单，正在发起语音通话...");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.leftButton) {
            finish();
        } else if (id == R.id.stopButton) {
            // The loading dialog stays up until onResult dismisses it.
            showLoading(true, false);
            new QueryErrnoTask(this).executeTask();
        } else if (id == R.id.retryButton) {
            // The order is sent again with the topic of the last successful one.
            ChatOrderInfo order = new ChatOrderInfo();
            // After a successful quit these keys are emptied, so a retry then sends empty topic
            // fields.
            order.topicId = SharedPrefsHelper.getString("selecedTopicid", "");
            order.topicName = SharedPrefsHelper.getString("selecedTopicName", "");
            order.chatType = CommonHelper.getBoyChatCode();
            showLoading(true, false);
            new SubmitTask(this).executeTask(new ChatOrderInfo[]{order});
        }
    }

    @Override
    public void onResult(int taskType, Map<String, Object> result) {
        // Loading is dismissed for every task type, including ones this screen does not handle.
        dismissLoading();
        // The map must carry an Integer under "result"; the comparisons below unbox it.
        Integer code = (Integer) result.get("result");
        if (taskType == 2) {
            if (code == 0) {
                // A successful quit clears the saved topic, so the next order starts without one.
                SharedPrefsHelper.saveString("selecedTopicid", "");
                SharedPrefsHelper.saveString("selecedTopicName", "");
                SelectTopicAcivity.removeGiftView();
                finish();
            } else {
                Toast.makeText(ApplicationBase.instance, "退出聊天失败", Toast.LENGTH_LONG).show();
            }
        } else if (taskType == 3) {
            if (code == 0) {
                showSearching();
            } else {
                String content = (String) result.get("content");
                // A missing or empty server message falls back to the network error text.
                if (content == null || content.length() <= 0) {
                    content = "网络异常，请检查网络";
                }
                // Code 104 (not enough coins) offers the recharge screen.
                if (code == 104) {
                    ActivityLauncher.showAlertDialog(ApplicationBase.instance, "温馨提示", "获取金币",
                            "取消", content, "MultiSelectActivity", null);
                } else {
                    Toast.makeText(ApplicationBase.instance, content, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
