/*
 * Lets the user pick a topic from a list or type a custom one, then requests a chat match. The
 * choice goes into the single selectedTopic ChatOrderInfo, with id "0" for a custom topic;
 * startMatching may show BoyChatTypeDialog first, and onComplete sends the request when
 * submitPending is set. The static matching flag drives updateMatchingUi, which switches the
 * submit button between starting a match and calling requestMatch. onResult handles task ids 3 and
 * 2: it saves or clears the chosen topic in prefs, switches the UI, and opens MultiSelect or
 * closes MultiSelectActivity.
 */
package com.evnelix.chatmatch.view.topic;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.R;
import com.evnelix.chatmatch.adapter.TopicAdapter;
import com.evnelix.chatmatch.entity.ChatOrderInfo;
import com.evnelix.chatmatch.entity.CoinPrice;
import com.evnelix.chatmatch.entity.Topic;
import com.evnelix.chatmatch.task.QueryErrnoTask;
import com.evnelix.chatmatch.task.SubmitTask;
import com.evnelix.chatmatch.view.activity.MultiSelectActivity;
import com.evnelix.chatmatch.view.activity.SelectTopicAcivity;
import com.evnelix.chatmatch.view.dialog.BoyChatTypeDialog;
import com.evnelix.common.CommonHelper;
import com.evnelix.common.callback.SimpleCallback;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.common.link.ApiParser;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.util.SoundManager;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.view.BaseFragment;

import java.util.List;
import java.util.Map;

public final class SelectTopicFragment extends BaseFragment
        implements SimpleCallback, TaskCallback {

    /**
     * Static; set by startMatching and cleared by submitChatOrder, so onComplete knows whether a
     * dialog choice should go on to submit.
     */
    public static boolean submitPending = false;
    /**
     * Static, so it survives recreation of the fragment; onCreateView passes it to
     * updateMatchingUi to redraw the matching state.
     */
    public static boolean matching = false;

    private ListView topicList;
    private EditText customTopicInput;
    private Button submitButton;

    private WaitDialog loadingDialog = null;
    private TopicAdapter topicAdapter;
    /**
     * One reused instance: every selection overwrites its fields, and this same object is what
     * SubmitTask receives.
     */
    private ChatOrderInfo selectedTopic = new ChatOrderInfo();
    /**
     * Stays null when the "topic" pref is blank; custom topics take their coin from here.
     */
    private CoinPrice topicPrices = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_topic, container,
                false);

        TextView title = (TextView) v.findViewById(R.id.select_topic_title);
        title.setText(SharedPrefsHelper.getString("boy_desc",
                "您要聊什么"));

        customTopicInput = (EditText) v.findViewById(R.id.chat_self_topic);

        topicList = (ListView) v.findViewById(R.id.topic_list);
        submitButton = (Button) v.findViewById(R.id.submit);
        // Temporary: updateMatchingUi at the end of onCreateView sets a new listener in both of
        // its branches.
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!ConstellationUtils.isBlank(customTopicInput.getText()
                        .toString())) {

                    // Custom topics always use topic id "0"; onCreateView later uses that id to
                    // restore the typed text.
                    selectedTopic.topicId = "0";
                    selectedTopic.topicName = customTopicInput.getText()
                            .toString();
                    selectedTopic.chatType = CommonHelper.getBoyChatCode();
                    selectedTopic.coin = selectedTopic.chatType.equals("0") ? topicPrices.coin : topicPrices.videoCoin;

                    startMatching();

                } else {
                    Toast.makeText(ApplicationBase.instance, "请填写自定义话题", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Only a saved custom topic (id "0") is restored, into the input box; a list topic is not
        // reselected.
        String topicId = SharedPrefsHelper.getString("selecedTopicid", "");
        String topicName = SharedPrefsHelper.getString(
                "selecedTopicName", "");
        if (!ConstellationUtils.isBlank(topicId)) {
            if (topicId.equals("0")) {
                customTopicInput.setText(topicName);
            }
        }

        topicAdapter = new TopicAdapter(getActivity());
        topicList.setAdapter(topicAdapter);

        String topics = SharedPrefsHelper.getString("topic", "");
        if (!ConstellationUtils.isBlank(topics)) {
            // Default coins and the topic list come from the same cached JSON.
            topicPrices = ApiParser.parseDefaultCoins(topics);
            List<Topic> list = ApiParser.parseTopics(topics,false);
            topicAdapter.setTopics(list);
        }

        topicList.setOnItemClickListener(topicClickListener);

        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard closed when the screen opens.
        imm.hideSoftInputFromWindow(customTopicInput.getWindowToken(), 0);

        updateMatchingUi(matching);

        return v;

    }

    public void updateMatchingUi(boolean _matching) {
        // Stores into the static flag, so later onCreateView calls redraw the same state.
        matching = _matching;

        // While matching, list clicks are disabled, the input is hidden, and a full-width button
        // calls requestMatch(true).
        if (matching) {
            topicList.setOnItemClickListener(null);
            submitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    requestMatch(true);
                }
            });

            customTopicInput.setVisibility(View.GONE);

            ((LinearLayout.LayoutParams) customTopicInput.getLayoutParams()).leftMargin = 0;
            ((LinearLayout.LayoutParams) submitButton.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
            ((LinearLayout.LayoutParams) submitButton.getLayoutParams()).rightMargin = DisplayUtils
                    .dpToPx(ApplicationBase.instance, 12f);

            submitButton.setTextColor(Color.parseColor("#f7746c"));
            submitButton.setBackgroundResource(R.drawable.index_button3);
            submitButton.setText("停止找人");
        } else {
            // When idle, list clicks are re-enabled, the input is shown, and an 88dp button starts
            // a match on the custom topic.
            topicList.setOnItemClickListener(topicClickListener);

            customTopicInput.setVisibility(View.VISIBLE);

            ((LinearLayout.LayoutParams) customTopicInput.getLayoutParams()).leftMargin = DisplayUtils
                    .dpToPx(ApplicationBase.instance, 12f);
            ((LinearLayout.LayoutParams) submitButton.getLayoutParams()).width = DisplayUtils
                    .dpToPx(ApplicationBase.instance, 88f);
            ((LinearLayout.LayoutParams) submitButton.getLayoutParams()).rightMargin = 0;
            submitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (!ConstellationUtils.isBlank(customTopicInput.getText()
                            .toString())) {

                        selectedTopic.topicId = "0";
                        selectedTopic.topicName = customTopicInput.getText()
                                .toString();
                        selectedTopic.chatType = CommonHelper.getBoyChatCode();
                        // Falls back to an empty coin when topicPrices was never parsed.
                        selectedTopic.coin = topicPrices == null ? "" : (selectedTopic.chatType.equals("0") ? topicPrices.coin : topicPrices.videoCoin);

                        startMatching();

                    } else {
                        Toast.makeText(ApplicationBase.instance, "请填写自定义话题", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            submitButton.setBackgroundResource(R.drawable.open_chat_button);
            submitButton.setTextColor(Color.WHITE);
            submitButton.setText("开始聊天");
        }
    }

    /* events */

    private AdapterView.OnItemClickListener topicClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                long arg3) {
            // Copies the tapped adapter topic into selectedTopic; chat code "0" takes coin, any
            // other code takes video_coin.
            selectedTopic.topicId = topicAdapter.getTopics().get(position).topic_id;
            selectedTopic.topicName = topicAdapter.getTopics().get(position).topic_name;
            selectedTopic.chatType = CommonHelper.getBoyChatCode();
            selectedTopic.coin = selectedTopic.chatType.equals("0") ? topicAdapter.getTopics().get(position).coin : topicAdapter.getTopics().get(position).video_coin;

            startMatching();
        }
    };

    private void startMatching() {
        // Set before the dialog check, so a dialog choice can finish the submit through
        // onComplete.
        submitPending = true;

        if (!showChatTypeDialogIfNeeded(true)) {
            submitChatOrder();
        }
    }

    private void submitChatOrder() {
        submitPending = false;
        // Passing true makes this loading dialog cancelable by the user.
        showLoading(true);

        new SubmitTask(this).executeTask(new ChatOrderInfo[]{selectedTopic});
    }

    public boolean showChatTypeDialogIfNeeded(boolean bFirst) {
        boolean bHasShowed = false;

        // bFirst false always shows the dialog; true shows it only while the boyHasChooseChatType
        // pref is false. The return value tells whether it was shown.
        if (!bFirst
                || !SharedPrefsHelper.getBoolean(
                        "boyHasChooseChatType",
                        false)) {
            BoyChatTypeDialog boyChooseChatTypeDialog = new BoyChatTypeDialog(
                    getActivity());
            boyChooseChatTypeDialog.setChoiceListener(this);
            boyChooseChatTypeDialog.show();

            bHasShowed = true;
        }

        return bHasShowed;
    }

    public String getCoin() {
        // selectedTopic is set at construction and never reassigned here, so this gives the last
        // selection's coin, or "" before any selection.
        return selectedTopic != null ? selectedTopic.coin : "";
    }

    public void requestMatch(boolean bShowLoadingDialog) {
        if (bShowLoadingDialog) {
            // Passing false makes this loading dialog non-cancelable with back, though touching
            // outside still closes it.
            showLoading(false);
        }
        new QueryErrnoTask(this).executeTask();
    }

    @Override
    public void onResult(int taskId, Map<String, Object> map) {
        // The loading dialog is closed for every task id before the result is read.
        dismissLoading();

        // Both task ids return an Integer code; a missing key makes the comparisons below fail on
        // unboxing.
        Integer result = (Integer) map.get("result");
        if (taskId == 3) {
            // Code 0 saves the chosen topic for the next visit, switches to the matching UI, hides
            // the right button and opens MultiSelect.
            if (result == 0) {
                matching = true;

                SharedPrefsHelper.saveString(
                        "selecedTopicid", selectedTopic.topicId);
                SharedPrefsHelper.saveString(
                        "selecedTopicName", selectedTopic.topicName);

                updateMatchingUi(matching);

                if (getActivity() != null) {
                    ((SelectTopicAcivity) getActivity()).setRightButtonVisible(false);
                    ActivityLauncher.openMultiSelect(getActivity());
                }
            } else {
                String content = (String) map.get("content");
                if (content == null || content.length() <= 0) {
                    content = "网络异常，请检查网络";
                }

                // On failure the UI returns to idle, the right button comes back, and any playing
                // sound is stopped.
                updateMatchingUi(false);

                if (getActivity() != null) {
                    ((SelectTopicAcivity) getActivity())
                            .setRightButtonVisible(true);
                }

                SoundManager.getInstance().stopSound();

                // Code 104 gets an alert dialog tagged "SelectTopicFragment", built with the
                // application context; every other code only shows a toast.
                if (result == 104) {
                    ActivityLauncher.showAlertDialog(
                            ApplicationBase.instance,
                            "温馨提示",
                            "获取金币",
                            "取消",
                            content,
                            "SelectTopicFragment",
                            null
                            );
                } else {
                    Toast.makeText(ApplicationBase.instance, content, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (taskId == 2) {
            // A successful stop clears the saved topic, so the next onCreateView restores no
            // custom text, and closes MultiSelectActivity if its static instance is set.
            if (result == 0) {
                SharedPrefsHelper.saveString(
                        "selecedTopicid", "");
                SharedPrefsHelper.saveString(
                        "selecedTopicName", "");

                if (MultiSelectActivity.instance != null) {
                    MultiSelectActivity.instance.finish();
                }

                updateMatchingUi(false);
                if (getActivity() != null) {
                    ((SelectTopicAcivity) getActivity()).setRightButtonVisible(true);
                }
            } else {
                // On failure the matching state and UI are left as they were.
                Toast.makeText(ApplicationBase.instance, "退出聊天失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onComplete() {
        // Sends the request left waiting by startMatching once the chat type dialog reports back.
        if (submitPending) {
            submitChatOrder();
        }
    }

    /**
     * Replaces any dialog still showing, so only one loading dialog is kept at a time.
     */
    private void showLoading(boolean cancelable) {
        dismissLoading();

        loadingDialog = new WaitDialog(getActivity());
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.shrinkToSquare();
        loadingDialog.show();
    }

    private void dismissLoading() {
        // The field is cleared only when the dialog is still showing; a dialog the user cancelled
        // stays referenced until the next showLoading.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


}
