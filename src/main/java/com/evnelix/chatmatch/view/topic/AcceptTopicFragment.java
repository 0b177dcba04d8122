/*
 * Lets the user tick the topics they will chat about, and start or stop accepting chat orders.
 * onCreateView builds one CheckBox in topicBox and one earnings TextView in earningsBox for each
 * topic parsed from the "topic" pref, then fills selectedTopicIds from the saved selection or by
 * ticking everything. The submit button either starts a request (first through GirlChatTypeDialog,
 * or directly through submitStartOrder) or runs StopOrderTask, depending on the static chatStatus.
 * onResult handles task ids 4, 3 and 2, updating chatStatus and the button; onComplete redraws
 * earnings for the current chat type and completes a start left waiting in startPending.
 */
package com.evnelix.chatmatch.view.topic;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.R;
import com.evnelix.chatmatch.entity.StartOrderInfo;
import com.evnelix.chatmatch.entity.Topic;
import com.evnelix.chatmatch.view.activity.ChatMatchingActivity;
import com.evnelix.chatmatch.view.activity.SelectTopicAcivity;
import com.evnelix.chatmatch.view.dialog.GirlChatTypeDialog;
import com.evnelix.common.callback.SimpleCallback;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.common.link.ApiParser;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.view.BaseFragment;
import com.evnelix.view.task.AcceptOrderTask;
import com.evnelix.view.task.StopOrderTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AcceptTopicFragment extends BaseFragment implements
        SimpleCallback, TaskCallback {


    /**
     * Static, so it outlives this fragment instance; set just before a start and cleared by
     * submitStartOrder, it tells onComplete whether to go on and submit after the chat type
     * dialog.
     */
    public static boolean startPending = false;
    /**
     * Static start/stop state shared by all instances: 0 means idle, 1 means accepting;
     * updateSubmitButton and the submit handler both branch on it.
     */
    public static int chatStatus = 0;
    /**
     * Topic ids in the order they were ticked; submitStartOrder passes this same list object, not
     * a copy, as StartOrderInfo.topicIds.
     */
    public List<String> selectedTopicIds = new ArrayList<String>();

    /**
     * Only one dialog is kept: showLoading dismisses any dialog still showing before it creates a
     * new one.
     */
    private WaitDialog loadingDialog;

    private LinearLayout topicBox;
    private LinearLayout earningsBox;
    private Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_accept_topic, container, false);

        TextView title = (TextView) v.findViewById(R.id.select_accept_topic_title);
        title.setText(SharedPrefsHelper.getString("girl_desc", "选择你可以聊的话题"));

        topicBox = (LinearLayout)v.findViewById(R.id.select_box);
        earningsBox = (LinearLayout)v.findViewById(R.id.select_box_end_text);
        submitButton = (Button)v.findViewById(R.id.submit);

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With notselected now false, later onCreateView calls restore the saved ticks
                // instead of selecting every topic.
                SharedPrefsHelper.saveBoolean("notselected", false);

                // chatStatus 0 starts accepting; any other value stops it.
                if (chatStatus == 0) {
                    if (selectedTopicIds.size() == 0) {
                        Toast.makeText(getActivity(), "请选择你可以聊的话题", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // While the girlHasChooseChatType pref is false, the dialog is shown first
                        // and startPending lets onComplete submit afterwards; otherwise the
                        // request is submitted at once.
                        if( !SharedPrefsHelper.getBoolean("girlHasChooseChatType", false) ){
                            startPending = true;
                            GirlChatTypeDialog dialog = new GirlChatTypeDialog( getActivity() );
                            dialog.setChoiceListener( AcceptTopicFragment.this );
                            dialog.show();
                        }else{
                            startPending = true;
                            submitStartOrder();
                        }
                    }
                }
                else {
                    showLoading();

                    // The stop result comes back through onResult, which resets chatStatus and the
                    // button.
                    StopOrderTask stopOrderTask = new StopOrderTask(AcceptTopicFragment.this);
                    stopOrderTask.executeTask();
                }
            }

        });
        String html = "开始聊天<small>(赚钱)</small>";
        submitButton.setText( Html.fromHtml( html ) );

        // Holds the comma-wrapped id list written by submitStartOrder, for example ",3,12,".
        String id = SharedPrefsHelper.getString("selecedAcceptTopicid", "");
        String topics = SharedPrefsHelper.getString("topic", "");

        // With no topic JSON, no checkboxes are built, so selectedTopicIds stays empty and submit
        // only shows the "pick a topic" toast.
        if (!ConstellationUtils.isBlank(topics)) {
            List<Topic> list = ApiParser.parseTopics(topics,true);

            // Each topic adds one CheckBox to topicBox and one TextView to earningsBox at the same
            // index; onComplete depends on this pairing.
            for (int i = 0; i < list.size(); i++) {
                CheckBox checkBox = new CheckBox(getActivity());
                checkBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectedAccceptTopic(v);
                    }

                });

                checkBox.setButtonDrawable(R.drawable.index_radio_button2);
                checkBox.setGravity(Gravity.CENTER_VERTICAL);
                checkBox.setPadding(checkBox.getPaddingLeft() + DisplayUtils.dpToPx(getActivity(), 9f),
                        checkBox.getPaddingTop(), checkBox.getPaddingRight(), checkBox.getPaddingBottom());
                // The Topic itself is the tag; every selection and earnings method reads it back
                // from here.
                checkBox.setTag(list.get(i));
                checkBox.setText(list.get(i).topic_name);
                checkBox.setTextColor(Color.parseColor("#000000"));
                checkBox.setTextSize(19f);
                topicBox.addView(checkBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getActivity(), 50f)));

                // Chat type "1" or "2" shows v_earnings, while "0" (audio or unset) shows
                // earnings.
                String earnings = list.get(i).earnings;
                if( getChatType().equals("2") || getChatType().equals("1") ){
                    earnings = list.get(i).v_earnings;
                }

                TextView textView = new TextView(getActivity());
                // The label id is the parsed topic id, so onComplete can find the label by id when
                // the index lookup does not match.
                textView.setId(ConstellationUtils.safeParseInt(list.get(i).topic_id));
                textView.setGravity(Gravity.RIGHT | Gravity.CENTER);
                textView.setTextSize(14f);
                textView.setText(Html.fromHtml("<font color='#888888'>" + earnings + "</font>"));

                earningsBox.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getActivity(), 50f)));
            }
        }

        // The ids are matched with commas on both sides, so that topic "1" does not match the
        // saved ",3,12,"; only "3" and "12" are ticked.
        if (!ConstellationUtils.isBlank(id)) {
            for (int i = 0; i < topicBox.getChildCount(); i++) {
                CheckBox checkBox = (CheckBox)topicBox.getChildAt(i);

                if (id.contains("," + ((Topic)checkBox.getTag()).topic_id + ",")) {
                    checkBox.setChecked(true);
                    selectedTopicIds.add(((Topic)checkBox.getTag()).topic_id);
                }
            }
        }

        // chatStatus is static, so a start from an earlier fragment instance still shows the stop
        // state here and locks the checkboxes.
        updateSubmitButton();

        // The default is true, so on first use every topic is ticked.
        if (SharedPrefsHelper.getBoolean("notselected", true)) {
            selectAllTopics();
        }

        return v;

    }

    /**
     * Clears the list first, so ids already restored from the saved selection are not added twice.
     */
    private void selectAllTopics() {
        selectedTopicIds.clear();
        for (int i = 0; i < topicBox.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox)topicBox.getChildAt(i);
            checkBox.setChecked(true);

            selectedTopicIds.add(((Topic)checkBox.getTag()).topic_id);
        }
    }

    /**
     * Status 1 shows the stop label and makes every checkbox unclickable, so the selection cannot
     * change while accepting; any other status restores the start label and unlocks them.
     */
    private void updateSubmitButton() {
        if (chatStatus == 1) {
            submitButton.setBackgroundResource(R.drawable.index_button3);

            submitButton.setTextColor(Color.parseColor("#f7746c"));

            submitButton.setText("停止接单");

            for (int i = 0; i < topicBox.getChildCount(); i++) {
                CheckBox checkBox = (CheckBox)topicBox.getChildAt(i);
                checkBox.setClickable(false);
            }

        }
        else {
            for (int i = 0; i < topicBox.getChildCount(); i++) {
                CheckBox checkBox = (CheckBox)topicBox.getChildAt(i);
                checkBox.setClickable(true);
            }

            submitButton.setBackgroundResource(R.drawable.index_button2);
            submitButton.setTextColor(Color.WHITE);
            String html = "开始聊天<small>(赚钱)</small>";
            submitButton.setText( Html.fromHtml( html ) );
        }
    }

    @Override
    public void onResult(int taskId, Map<String, Object> map) {

        // Task 4 returns an Integer code, 0 for success; tasks 2 and 3 return a Boolean. The casts
        // depend on this, and a missing key would fail on unboxing.
        if (taskId == 4) {

            dismissLoading();

            Integer result = (Integer) map.get("result");
            // Code 0 marks the fragment as accepting and opens the matching screen.
            if (result == 0) {
                chatStatus = 1;

                ActivityLauncher.openChatMatching(ApplicationBase.instance);
            }
            else {
                chatStatus = 0;

                String content = (String) map.get("content");
                // Falls back to a generic network-error text when the server gives no message.
                if (content == null || content.length() <= 0) {
                    content = "网络异常，请检查网络";
                }

                // Code 104 gets an alert dialog tagged "SelectAcceptTopicFragment"; every other
                // failure code only shows a toast.
                if (result == 104) {
                    ActivityLauncher.showAlertDialog(getActivity(), "温馨提示", "去认证","取消",content, "SelectAcceptTopicFragment", null);
                }
                else {
                    Toast.makeText(ApplicationBase.instance, content, Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (taskId == 3) {
            dismissLoading();

            Boolean result = (Boolean) map.get("result");
            if (result) {
                chatStatus = 1;

                ActivityLauncher.openChatMatching(ApplicationBase.instance);
            }
            else {
                chatStatus = 0;

                Toast.makeText(ApplicationBase.instance, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
            }
        }
        else if (taskId == 2) {
            dismissLoading();

            Boolean result = (Boolean) map.get("result");
            if (result) {
                // A successful stop resets the state and closes ChatMatchingActivity through its
                // static instance, if one is set.
                chatStatus = 0;

                if (ChatMatchingActivity.instance != null) {
                    ChatMatchingActivity.instance.finish();
                }
            }
            else {
                // A failed stop leaves chatStatus unchanged, so the button stays in the stop
                // state.
                Toast.makeText(ApplicationBase.instance, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
            }
        }

        // Runs after every task id, including ids not handled above.
        updateSubmitButton();

        // Assumes the host activity is a SelectTopicAcivity; its right button is hidden while
        // accepting (status 1).
        if (getActivity() != null) {
            ((SelectTopicAcivity)getActivity()).setRightButtonVisible(chatStatus != 1);
        }
    }

    @Override
    public void onComplete() {
        // Re-renders every earnings label for the chat type that is current now, for example after
        // the chat type dialog changed it.
        for (int i = 0; i < topicBox.getChildCount(); i++) {

            CheckBox box = (CheckBox)topicBox.getChildAt(i);
            Topic topic = (Topic)box.getTag();
            String earnings = topic.earnings;
            if( getChatType().equals("2") || getChatType().equals("1") ){
                earnings = topic.v_earnings;
            }

            TextView textView = (TextView)earningsBox.getChildAt(i);
            // First tries the label at the same index, then searches earningsBox for a label whose
            // id equals the topic id.
            if (textView.getId() != ConstellationUtils.safeParseInt(topic.topic_id)) {
                for (int j = 0; j < earningsBox.getChildCount(); j++) {
                    TextView text = (TextView) earningsBox.getChildAt(j);
                    if (text.getId() == ConstellationUtils.safeParseInt(topic.topic_id)) {
                        text.setText(Html.fromHtml("<font color='#888888'>" + earnings + "</font>"));
                        break;
                    }
                }
            }
            else {
                textView.setText(Html.fromHtml("<font color='#888888'>" + earnings + "</font>"));
            }
        }

        // Carries on with a start that the submit button left waiting for the chat type choice.
        if( startPending ){
            submitStartOrder();
        }
    }

    private void showLoading() {
        dismissLoading();

        loadingDialog = new WaitDialog( getActivity() );
        loadingDialog.setCancelable( true );
        loadingDialog.setCanceledOnTouchOutside(true );
        loadingDialog.shrinkToSquare();
        loadingDialog.show();
    }

    /**
     * The field is cleared only when the dialog is still showing; a dialog the user cancelled
     * stays referenced until the next showLoading.
     */
    private void dismissLoading() {
        if ( loadingDialog != null && loadingDialog.isShowing() ) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void submitStartOrder(){
        // Cleared first, so a later onComplete does not submit the same request again.
        startPending = false;
        String topic_id = ",";

        // Builds the comma-wrapped form, for example ["3","12"] gives ",3,12," and an empty list
        // gives ","; the empty check is done by the button handler, not here.
        for (int i = 0; i < selectedTopicIds.size(); i++) {
            topic_id = topic_id + selectedTopicIds.get(i) + ",";
        }

        SharedPrefsHelper.saveString("selecedAcceptTopicid", topic_id);


        showLoading();
        StartOrderInfo info = new StartOrderInfo();
        info.topicIds = selectedTopicIds;
        info.chatType = getChatType();

        AcceptOrderTask acceptOrderTask = new AcceptOrderTask(this);
        acceptOrderTask.executeTask(new StartOrderInfo[]{info});
    }

    /* Events */

    final void selectedAccceptTopic(View v) {
        // Runs after the click has toggled the box, so isChecked is the new state; remove drops
        // the first equal id string.
        CheckBox view = (CheckBox)v;
        if (view.isChecked()) {
            selectedTopicIds.add(((Topic)view.getTag()).topic_id);
        }
        else {
            selectedTopicIds.remove(((Topic)view.getTag()).topic_id);
        }
    }



    private static String  getChatType(){
        // Maps the girl_chat_type pref: "audio" or unset gives "0", "video" gives "1", and any
        // other value gives "2"; the pref is read a second time when the first test fails.
        return SharedPrefsHelper.getString("girl_chat_type","audio").equals("audio") ? "0" : SharedPrefsHelper.getString("girl_chat_type", "audio").equals("video") ? "1" : "2";
    }

}
