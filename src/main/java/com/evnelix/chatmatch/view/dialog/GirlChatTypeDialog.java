/*
 * Modal chooser that lets a female user accept video chat, audio chat or both, and saves the
 * result to preferences. The constructor builds the dialog, restores the last saved choice into
 * the two check boxes and fills the price labels from preferences. It also blocks back and
 * outside-touch dismissal. Confirm rejects an empty selection with a toast; otherwise it writes
 * the preferences, calls the listener given to setChoiceListener and dismisses.
 */
package com.evnelix.chatmatch.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelix.R;
import com.evnelix.common.callback.SimpleCallback;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.init.SharedPrefsHelper;

public final class GirlChatTypeDialog extends Dialog {

    /**
     * Optional, and called only after a confirm with at least one box checked; cancel never calls
     * it.
     */
    private SimpleCallback choiceListener = null;
    private LinearLayout   cancelLayout   = null;
    private LinearLayout   confirmLayout  = null;

    private CheckBox       videoCheckBox;                        // 视频
    private CheckBox       audioCheckBox;                        // 语音
    private Window         dialogWindow;

    public GirlChatTypeDialog(Context context) {
        super(context, R.style.loading_dialog);

        // get layout inflater
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = li.inflate(R.layout.dialog_girl_choose_chattype, null);

        videoCheckBox = (CheckBox) contentView.findViewById(R.id.video_type);
        audioCheckBox = (CheckBox) contentView.findViewById(R.id.audio_type);

        cancelLayout = (LinearLayout) contentView.findViewById(R.id.cancelLinearLayout);
        cancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                dismiss();
            }
        });
        confirmLayout = (LinearLayout) contentView.findViewById(R.id.confirmLinearLayout);
        confirmLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // With neither box checked, the dialog stays open and nothing is saved.
                if (!videoCheckBox.isChecked() && !audioCheckBox.isChecked()) {
                    Toast.makeText(getContext(), "请选择你可以聊天的类型", Toast.LENGTH_LONG).show();
                    return;
                }
                SharedPrefsHelper.saveBoolean("girlHasChooseChatType", true);
                // The guard above ensures at least one box is checked, so type always ends as one
                // of three values. Both checked gives "all", only video gives "video", and only
                // audio gives "audio".
                String type = "";
                if (videoCheckBox.isChecked() && audioCheckBox.isChecked()) {
                    type = "all";
                } else {
                    if (videoCheckBox.isChecked()) {
                        type = "video";
                    }
                    if (audioCheckBox.isChecked()) {
                        type = "audio";
                    }
                }
                SharedPrefsHelper.saveString("girl_chat_type", type);

                if (choiceListener != null) {
                    choiceListener.onComplete();
                }
                dismiss();
            }
        });

        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        // Fixed 300 by 260 dp box, converted to pixels for the device density.
        int width = DisplayUtils.dpToPx(context, 300);
        int height = DisplayUtils.dpToPx(context, 260);
        dialogWindow.setLayout(width, height);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Maps the stored type back onto the boxes: "video" or "audio" checks only that box.
        // "all", the empty default and any other value check both.
        String chatType = SharedPrefsHelper.getString("girl_chat_type", "");
        if (chatType.equals("video")) {
            videoCheckBox.setChecked(true);
            audioCheckBox.setChecked(false);
        } else if (chatType.equals("audio")) {
            audioCheckBox.setChecked(true);
            videoCheckBox.setChecked(false);
        } else {
            videoCheckBox.setChecked(true);
            audioCheckBox.setChecked(true);
        }

        TextView temp = (TextView) contentView.findViewById(R.id.video_type_price);
        // Price texts come from preferences, and the built-in defaults are shown when nothing is
        // stored under video_desc or voice_desc.
        temp.setText(SharedPrefsHelper.getString("video_desc", "14-24积分/分钟"));
        temp = (TextView) contentView.findViewById(R.id.audio_type_price);
        temp.setText(SharedPrefsHelper.getString("voice_desc", "7-12积分/分钟"));
    }

    public void setChoiceListener(SimpleCallback listener) {

        this.choiceListener = listener;
    }
}
