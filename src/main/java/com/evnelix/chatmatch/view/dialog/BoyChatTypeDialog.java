/*
 * Modal chooser that lets a male user pick video or audio chat and saves the pick to preferences.
 * The constructor builds the whole dialog and preselects the last saved type. It also blocks back
 * and outside-touch dismissal, so only the cancel and confirm areas close it. Confirm writes the
 * preferences, then calls the listener given to setChoiceListener, then dismisses.
 */
package com.evnelix.chatmatch.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evnelix.R;
import com.evnelix.common.callback.SimpleCallback;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.init.SharedPrefsHelper;

public final class BoyChatTypeDialog extends Dialog {

    /**
     * Optional: confirm skips it when null, and cancel never calls it.
     */
    private SimpleCallback choiceListener = null;
    private LinearLayout   cancelLayout   = null;
    private LinearLayout   confirmLayout  = null;

    private RadioGroup     chatTypeGroup;
    private RadioButton    videoRadio;                           // 视频
    private RadioButton    audioRadio;                           // 语音
    private Window         dialogWindow;

    public BoyChatTypeDialog(Context context) {
        super(context, R.style.loading_dialog);

        // get layout inflater
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = li.inflate(R.layout.dialog_boy_choose_chattype, null);

        chatTypeGroup = (RadioGroup) contentView.findViewById(R.id.choose_box);
        videoRadio = (RadioButton) contentView.findViewById(R.id.video_type);
        audioRadio = (RadioButton) contentView.findViewById(R.id.audio_type);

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

                // The flag records that a choice was made and is written before the type, so both
                // are stored by the time the listener runs. Any state other than the video radio
                // being checked, including none checked, is saved as "audio".
                SharedPrefsHelper.saveBoolean("boyHasChooseChatType", true);
                if (chatTypeGroup.getCheckedRadioButtonId() == R.id.video_type) {
                    SharedPrefsHelper.saveString("boy_chat_type", "video");
                } else {
                    SharedPrefsHelper.saveString("boy_chat_type", "audio");
                }
                if (choiceListener != null) {
                    choiceListener.onComplete();
                }
                dismiss();
            }
        });

        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        // Fixed 300 by 180 dp box, converted to pixels for the device density; the content view's
        // MATCH_PARENT fills it.
        int width = DisplayUtils.dpToPx(context, 300);
        int height = DisplayUtils.dpToPx(context, 180);
        dialogWindow.setLayout(width, height);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Only a stored "video" preselects video. The empty default and any other value preselect
        // audio, so a first-time user sees audio checked.
        if (SharedPrefsHelper.getString("boy_chat_type", "").equals("video")) {
            videoRadio.setChecked(true);
        } else {
            audioRadio.setChecked(true);
        }
    }

    public void setChoiceListener(SimpleCallback listener) {

        this.choiceListener = listener;
    }
}
