package com.evnelix.chatmatch.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import com.evnelix.chatmatch.view.topic.AcceptTopicFragment;
import com.evnelix.common.circle.ImageDisplayer;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.task.StopOrderTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 接单等待界面: shown to the accepting side while she takes chat orders. Incoming orders open
 * IncomeOrderActivity on top of it (SipMessageHandler); here she sees the server's order hints,
 * the avatars of the last requesters (at most 5, "chat_image") and a chosen raise price, and can
 * stop taking orders (stop_orders, task 2).
 */
public class ChatMatchingActivity extends BaseActivity implements View.OnClickListener, TaskCallback {

    public static final String ACTION_SHOW_RAISEPRICE = "com.evnelix.chatmatch.view.activity.ChatMatchingActivity.show_raiseprice";

    /**
     * The live screen from onCreate until onDestroy, null at all other times.
     */
    public static ChatMatchingActivity instance = null;

    /**
     * Avatar URLs of the latest requesters, oldest first; SipMessageHandler keeps at most 5.
     */
    public static Queue<String> avatarQueue = new ConcurrentLinkedQueue<String>();

    /**
     * Set by the chat screen before it reopens this one after a random-match call: true when a
     * topic was chosen for the call.
     */
    public static boolean topicSelected = false;

    private TextView hintView;
    private TextView timeView;
    private TextView raisePriceView;
    private LinearLayout avatarBox;
    private Button stopButton;

    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ms_common_def_header)
            .showImageOnFail(R.drawable.ms_common_def_header).cacheInMemory(true)
            .cacheOnDisc(true).displayer(new ImageDisplayer())
            .imageScaleType(ImageScaleType.EXACTLY).build();

    /**
     * RaisePriceActivity sends the chosen price ("RaisePrice") once the server accepted it.
     */
    private BroadcastReceiver raisePriceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String price = intent.getStringExtra("RaisePrice");
            if (!ConstellationUtils.isBlank(price)) {
                raisePriceView.setText("加价：" + price);
                raisePriceView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_matching);
        instance = this;

        ((TextView) findViewById(R.id.titleTextView)).setText("接单中");
        findViewById(R.id.leftButton).setOnClickListener(this);
        hintView = (TextView) findViewById(R.id.hintTextView);
        timeView = (TextView) findViewById(R.id.timeTextView);
        raisePriceView = (TextView) findViewById(R.id.raisePriceTextView);
        avatarBox = (LinearLayout) findViewById(R.id.avatarBox);
        stopButton = (Button) findViewById(R.id.stopButton);
        stopButton.setOnClickListener(this);

        registerReceiver(raisePriceReceiver, new IntentFilter(ACTION_SHOW_RAISEPRICE));
        refreshChatImages();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        unregisterReceiver(raisePriceReceiver);
        super.onDestroy();
    }

    /**
     * Shows a server hint about the orders; time (seconds since 1970) is shown beside it when
     * given.
     */
    public final void showOrdersHint(String content, String time) {
        hintView.setText(content);
        long seconds = ConstellationUtils.parseLongOrZero(time);
        if (seconds > 0) {
            timeView.setText(new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date(seconds * 1000)));
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the avatar row from avatarQueue.
     */
    public final void refreshChatImages() {
        avatarBox.removeAllViews();
        int size = DisplayUtils.dpToPx(this, 44f);
        for (String url : avatarQueue) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = DisplayUtils.dpToPx(this, 4f);
            params.rightMargin = params.leftMargin;
            avatarBox.addView(imageView, params);
            ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.leftButton) {
            finish();
        } else if (id == R.id.stopButton) {
            showLoading(true, false);
            new StopOrderTask(this).executeTask();
        }
    }

    @Override
    public void onResult(int taskType, Map<String, Object> result) {
        if (taskType == 2) {
            dismissLoading();
            Boolean stopped = (Boolean) result.get("result");
            if (stopped) {
                AcceptTopicFragment.chatStatus = 0;
                finish();
            } else {
                Toast.makeText(ApplicationBase.instance, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
