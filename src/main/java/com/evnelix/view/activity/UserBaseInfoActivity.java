/*
 * Shows and edits the signed-in user's basic profile (nickname, birthday and constellation,
 * location, signature, job, hobby, avatar and a recorded voice signature) and saves it to the
 * server. Edits come back from child editor activities through onActivityResult or from the date
 * picker, and each one is written straight into userInfo and marks profileEdited. Network work
 * runs on EventDispatcher logic threads or an AsyncTaskBase, and results return to the UI through
 * mainHandler (save, avatar and playback) and uiHandler (recording dialog and sound upload). One
 * AudioStreamer both records and plays, and the shared recording flag tells each click handler
 * whether playback must be stopped first. Avatar changes go through a gallery or camera pick, then
 * CropPhoto, then an upload.
 */
package com.evnelix.view.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.milenex.audio.AudioStreamer;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.common.activity.PictureDialogActivity;
import com.evnelix.common.asynctask.AsyncTaskBase;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.dialog.CustomzieHelp;
import com.evnelix.common.dialog.DialogMenuItem;
import com.evnelix.common.dialog.MenuDialog;
import com.evnelix.common.event.AppEventHub;
import com.evnelix.common.util.BitmapHelper;
import com.evnelix.common.util.BitmapLoader;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.crop.CropPhoto;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.ServerListParser;
import com.evnelix.control.task.EventArgs;
import com.evnelix.control.task.EventCallback;
import com.evnelix.control.task.EventDispatcher;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.tools.EventTracker;
import com.evnelix.control.tools.FileUtils;
import com.evnelix.control.tools.MediaManager;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.control.util.SoundManager;
import com.evnelix.control.util.ResourceUtils;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.util.TextUtils2;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.model.account.BroadcastSender;
import com.evnelix.model.net.FileDownloader;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.NetworkUtils;
import com.evnelix.model.net.ServerApi;
import com.evnelix.model.net.entry.AccountApi;
import com.evnelix.model.net.json.JsonHelper;
import com.evnelix.more.view.SetInterestActivity;
import com.evnelix.more.view.SetJobActivity;
import com.evnelix.user.api.UserFacade;
import com.evnelix.user.model.UserInfo;
import com.evnelix.view.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*基本资料界面
*/
public class UserBaseInfoActivity extends BaseActivity {
    /**
     * Profile being edited: the "UserInfo" intent extra if present, otherwise
     * ApplicationBase.userInfo; every edit is applied to this object and the whole object is sent
     * on save.
     */
    UserInfo userInfo;
    String constellation = "";
    String birthday = "";
    String nickname = "";
    String province = "";
    String city = "";
    String signature = "";
    /**
     * Set while a sound is playing (play buttons, or onStateChanged state 1) and cleared when
     * playback ends; click handlers and setRecordingPressed read it to stop playback before doing
     * anything else.
     */
    boolean recording = false;
    RelativeLayout  birthdayLayout, nickLayout, jobLayout, interestLayout, signatureLayout, locationLayout, popularityLayout, constellationLayout, headpicLayout;
    TextView nicknameText, genderText, birthdayText, constellationText, locationText, signatureText, redioTimeText, phoneText, phoneMakeText, recordTimeText, noRecordText;
    Button leftButton, rightButton, playButton, retapRecordButton, reordButton;
    ImageView closeRecordButton;
    Dialog recordDialog;
    private Button recordButton;
    ImageView playImage;
    ImageView headImage;
    ImageView recordingView;
    LinearLayout saveRecordingLayout;
    /**
     * Chooses which icon message 25 resets when playback ends: the record dialog's preview icon
     * when true, the saved-sound play button when false.
     */
    private Boolean playImageActive = false;

    /**
     * Last recorder reported by onRecordFinished; only its output path is read.
     */
    AudioStreamer.AacRecorder currentRecord = null;
    /**
     * Single player used for recording, previewing a new recording and playing the saved signature
     * sound, so starting one of these stops the others.
     */
    AudioStreamer soundPlayer = new AudioStreamer();
    Button dialogRightButton, dialogLeftButton;
    boolean speakerOn = true;
    SeekBar playProgress;
    /**
     * Milliseconds of the recording in progress, updated by each onRecordVolume call;
     * onRecordFinished reads it as the final length.
     */
    private long recordDuration;
    boolean headsetPlugged = false;
    /**
     * Local file of the latest finished recording, set by uiHandler message 12 and uploaded by the
     * dialog's right button.
     */
    private String soundPath = "";
    private TextView jobText;
    private TextView interestText;
    /**
     * Length of the latest recording in whole seconds, for example 4700 ms recorded gives 4.
     */
    long soundTime = 0;
    /**
     * Birthday split into year, 1-based month and day strings; seeds the date picker and is
     * rewritten by dateSetListener.
     */
    String[] birthdayParts = null;
    String cameraPicPath = null;//拍照临时存放图片
    private String cropOutputPath = null;//裁剪后的临时文件
    /**
     * True once any field changes; the back key and the title buttons then offer a save instead of
     * just finishing.
     */
    boolean profileEdited = false;
    /**
     * Avatar loaded from the crop output, shown after the upload succeeds and recycled in
     * onDestroy.
     */
    private Bitmap headBitmap;
    private int age = 0;
    private ImageView jobIcon;
    /** opens the avatar picker menu when asked by broadcast **/
    private BroadcastReceiver actionReceiver =new BroadcastReceiver(){
        @Override
        public final void onReceive(Context arg0, Intent arg1) {
            // Of the two actions registered in onCreate, only the album action builds the avatar
            // menu; any other action is ignored here.
            if(arg1.getAction().equals("com.evnelix.intent.action.OPEN_ALBLUM_ON_MYINFO")){
                // Fresh temporary paths on each open, so a new capture or crop never reads the
                // previous file; the crop target is created up front so CropPhoto can write into
                // it.
                cameraPicPath = MediaManager.newTempJpgPath();//新建相机拍照的文件
                cropOutputPath = MediaManager.newTempJpgPath();
                FileUtils.createFile(cropOutputPath);
                final MenuDialog menu = new MenuDialog(UserBaseInfoActivity.this);
                final List<DialogMenuItem>  list = new ArrayList<DialogMenuItem>();
                    list.add(new DialogMenuItem(1,"本地图片"));
                    // The camera item is added only when this application flag is false, so the
                    // menu may hold just the gallery item.
                    if(!ApplicationBase.isXiaomi){
                        list.add(new DialogMenuItem(2,"手机拍摄"));
                    }
                    menu.setItems(list);
                    menu.setTitle("上传头像");
                    menu.setItemListener(new MenuDialog.ItemSelectListener() {
                                @Override
                                public final void onItemSelected(int itemId, MenuDialog thisDiaLogs) {
                                    Intent intent;
                                    // Item 1 starts a gallery pick with request code 2 and item 2
                                    // a camera capture with request code 1; onActivityResult picks
                                    // both up and passes the image on to cropPhoto.
                                    switch (itemId) {
                                    case 1:
                                        intent = new Intent(Intent.ACTION_PICK);
                                        intent.setType("image/*");
                                        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.public_user_head_set_photo)), 2);
                                        break;
                                    case 2:
                                        // set picture photographed
                                        intent = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        // EXTRA_OUTPUT makes the camera write the full image to
                                        // cameraPicPath, which is why request 1 later reads that
                                        // file and not the returned intent.
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPicPath)));
                                        startActivityForResult(intent, 1);
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            });
                    menu.show();
              
            }
        }
    };
    private View.OnClickListener mainClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Any title-bar tap first stops playback: message 123 calls initTitleBar and resets
            // the play icons 100 ms later.
            if (recording) {
                Message message = new Message();
                message.what = 123;
                mainHandler.sendMessage(message);
                recording = false;
            }

            switch (v.getId()) {
            case R.id.button_left:
                // The check compares the displayed text with the placeholder, so a nickname or
                // birthday that was never set blocks leaving until one is chosen.
                if (nicknameText.getText().equals("未填写")) {
                    DialogUtil.showToast(UserBaseInfoActivity.this, null, "昵称不能为空", 0);
                } else if (birthdayText.getText().equals("未填写")) {
                    DialogUtil.showToast(UserBaseInfoActivity.this, null, "生日不能为空", 0);
                } else if (profileEdited) {
                    showSaveConfirmDialog();
                } else {
                    finish();
                }
                break;
            case R.id.button_right:
                if (nicknameText.getText().equals("未填写")) {
                    DialogUtil.showToast(UserBaseInfoActivity.this, null, "昵称不能为空", 0);
                } else if (birthdayText.getText().equals("未填写")) {
                    DialogUtil.showToast(UserBaseInfoActivity.this, null, "生日不能为空", 0);
                } else if (profileEdited) {
                    // The save runs on a logic thread: EventArgs(0) selects case 0 of
                    // saveCallback, which posts the outcome to mainHandler. When userInfo is null
                    // nothing happens at all.
                    if (NetworkUtils.isNetworkAvailable()) {
                        if (userInfo != null) {
                            if (!NetworkUtils.isNetworkAvailable()) {
                                DialogUtil.showToast(UserBaseInfoActivity.this, null, "网络异常，请检查网络", 1);
                            } else {
                                showLoading(true, true);
                                EventDispatcher accord = new EventDispatcher();
                                accord.queueLogicEvent(new EventArgs(0));
                                accord.attachLogicListener(saveCallback);
                                accord.startLogicThread();
                            }
                        }
                    } else {
                        DialogUtil.showToast(UserBaseInfoActivity.this, null, "网络异常，请稍后再试", 0);
                    }
                } else {
                    finish();
                }
                break;
            }
        }
    };
    View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Every field editor below reads userInfo, so without a profile only a network-error
            // toast is shown.
            if(userInfo == null) {
                ToastUtil.getInstance();
                ToastUtil.updateText("网络异常，请检查网络");
                return;
            }
            Intent intent = null;
            switch (v.getId()) {
            case R.id.nick_layout:
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.getInstance();
                    ToastUtil.updateText("网络异常，请检查网络");
                } else {
                    intent = new Intent(UserBaseInfoActivity.this, SetNickName.class);
                    if(userInfo != null) {
                        // A blank nickname is passed as an empty string, so the editor always gets
                        // a non-null extra.
                        if (ConstellationUtils.isBlank(userInfo.getNickname())) {
                            intent.putExtra("nickname", "");
                        } else {
                            intent.putExtra("nickname", userInfo.getNickname());
                        }
                        // Request code 1; the editor answers with result code 1 and a "nickName"
                        // extra, handled in onActivityResult.
                        startActivityForResultWithAnim(intent, 1);
                    }
                }
                break;

            case R.id.birthday_layout:
                // The screen counts as edited as soon as the picker opens, even if the date is not
                // changed.
                profileEdited = true;
                // showDialog creates dialog 0 through onCreateDialog only the first time and
                // reuses it afterwards, so the picker's starting date comes from birthdayParts as
                // they were on first open.
                showDialog(0);
                break;

            case R.id.location_layout:
                intent = new Intent(UserBaseInfoActivity.this, SetAreaActivity.class);
                // level 1 starts the area chooser at its top level; result code 2 brings back
                // province and city.
                intent.putExtra("level", 1);
                startActivityForResultWithAnim(intent, 2);
                break;

            case R.id.signature_layout:
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.getInstance();
                    ToastUtil.updateText("网络异常，请检查网络");
                } else {
                intent = new Intent(UserBaseInfoActivity.this, SetSignatureActivity.class);
                    // userInfo cannot be null here because of the guard at the top of onClick.
                    if (ConstellationUtils.isBlank(userInfo.getSigntext())) {
                        intent.putExtra("signature", "");
                    } else {
                        intent.putExtra("signature", userInfo.getSigntext());
                    }
                    startActivityForResultWithAnim(intent, 3);
                }
                break;
            case R.id.rl_headpic:
            	// While this preference flag is false, PictureDialogActivity opens in place of the
            	// menu and the method returns; the menu below is the same one actionReceiver
            	// builds.
            	if(!SharePreferenceHelp.getInstance(UserBaseInfoActivity.this).getBooleanValue("showeduploadCommonPicdialog", false)) {
					intent = new Intent(UserBaseInfoActivity.this, PictureDialogActivity.class);
					intent.putExtra("from", "UserBaseInfoActivity");
					startActivity(intent);
					return;
				}
				cameraPicPath = MediaManager.newTempJpgPath();//新建相机拍照的文件
                cropOutputPath = MediaManager.newTempJpgPath();
                FileUtils.createFile(cropOutputPath);
                final MenuDialog menu = new MenuDialog(UserBaseInfoActivity.this);
                final List<DialogMenuItem>  listt = new ArrayList<DialogMenuItem>();
                listt.add(new DialogMenuItem(1,"本地图片"));
                    if(!ApplicationBase.isXiaomi){
                        listt.add(new DialogMenuItem(2,"手机拍摄"));
                    }
                    menu.setItems(listt);
                    menu.setTitle("上传头像");
                    menu.setItemListener(new MenuDialog.ItemSelectListener() {
                                @Override
                                public final void onItemSelected(int itemId, MenuDialog thisDiaLogs) {
                                    Intent intent;
                                    switch (itemId) {
                                    case 1:
                                        intent = new Intent(Intent.ACTION_PICK);
                                        intent.setType("image/*");
                                        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.public_user_head_set_photo)), 2);
                                        break;
                                    case 2:
                                        // set picture photographed
                                        intent = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPicPath)));
                                        startActivityForResult(intent, 1);
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            });
                    menu.show();
                break;
            // The dialog's play icon previews the new, not yet uploaded recording at soundPath,
            // toggling between play and stop.
            case R.id.img_play:
                if (recording) {
                    recording = false;
                    playImage.setBackgroundResource(R.drawable.ms_recording_play_icon);
                    soundPlayer.stopPlayback();
                } else {
                    recording = true;
                    playImageActive = true;
                    playImage.setBackgroundResource(R.drawable.ms_recording_suspended_icon);
                    playSound(soundPath, soundTime);
                }
                break;
            // Both the re-record button and the record button open the recording dialog, and both
            // need a network because the result is uploaded.
            case R.id.img_retaped_record:
                if (!NetworkUtils.isNetworkAvailable()) {
                    DialogUtil.showToast(UserBaseInfoActivity.this, null, "网络异常，请检查网络", 1);
                    return;
                }

                showRecordDialog();
                break;
            case R.id.reord:
                EventTracker.trackEvent(56);
                if (!NetworkUtils.isNetworkAvailable()) {
                    showToastResId(R.string.http_network_error);
                    return;
                }

                showRecordDialog();
                break;
            // Toggles playback of the saved signature sound. Stopping sets the progress bar full,
            // clears it 150 ms later and releases speaker routing. Starting goes through
            // downloadSound, which ends in mainHandler message 2023.
            case R.id.play:
                if (!NetworkUtils.isNetworkAvailable()) {
                    DialogUtil.showToast(UserBaseInfoActivity.this, null, "网络异常，请检查网络", 1);
                    return;
                }
                // Play
                if (recording) {
                    recording = false;
                    Message message = new Message();
                    message.what = 123;
                    mainHandler.sendMessage(message);
                    playProgress.setProgress(100);
                    playButton.setBackgroundResource(R.drawable.ms_play_icon_small);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            playProgress.setProgress(0);
                        }
                    }, 150L);
                    recording = false;
                    AppEventHub.getInstance().disconnect();
                    unregisterHeadsetReceiver();
                } else {
                    recording = true;
                    playImageActive = false;
                    playButton.setBackgroundResource(R.drawable.ms_suspended_icon_small);
                    downloadSound(userInfo.getSignsound(), mainHandler);
                }
                break;

            // The left dialog button discards the take: it stops any preview and resets the dialog
            // to its record state with a zero timer. soundPath and soundTime keep their values
            // until the next recording replaces them.
            case R.id.leftButton:
                // stop the player and reset the recording view
                if (recording) {
                    recording = false;
                    playImage.setBackgroundResource(R.drawable.ms_recording_play_icon);
                    soundPlayer.stopPlayback();
                }
                if (recording) {
                    if (null != soundPlayer) {
                        recording = false;
                        playImage.setBackgroundResource(R.drawable.ms_recording_play_icon);
                        soundPlayer.stopPlayback();
                    }
                }
                recordingView.setVisibility(View.VISIBLE);
                if (recordingAnimation != null) {
                    recordingAnimation.stop();
                }
                recording = false;
                playImage.setBackgroundResource(R.drawable.ms_recording_play_icon);
                playImage.setVisibility(View.GONE);
                recordButton.setVisibility(View.VISIBLE);
                saveRecordingLayout.setVisibility(View.GONE);
                redioTimeText.setVisibility(View.VISIBLE);
                redioTimeText.setText(TextUtils2.formatDuration(0L));
                break;

            // The right dialog button uploads soundPath with its length in seconds through
            // SoundInfoTask.
            case R.id.rightButton:
                if (!NetworkUtils.isNetworkAvailable()) {
                    showToastResId(R.string.http_network_error);
                } else {

                    SoundInfoTask task = new SoundInfoTask();
                    task.setCallback(new AsyncTaskBase.TaskCallback() {
                        @Override
                        protected final void onPostExecute(Object result) {
                            JSONObject content = (JSONObject) result;
                            try {
                                // A null response or an errno other than 0 (a missing errno counts
                                // as -1) is a failure, and the server's content text is shown when
                                // present.
                                if (content == null || content.optInt("errno", -1) != 0) {
                                    if (content != null && content.has("content")) {
                                        showToastMessage(content.optString("content", "上传失败"));
                                    } else {
                                        showToastMessage("上传失败");
                                    }
                                } else {
                                    // On success the server's signsound value and the local
                                    // seconds count are stored; message 20 reveals the play
                                    // controls and saves the profile locally.
                                    String temp = JsonHelper.optString(content, "signsound", null);
                                    userInfo.setSignsound(temp);
                                    userInfo.setSignsoundtime(String.valueOf(soundTime));
                                    uiHandler.sendEmptyMessage(20);
                                    recordTimeText.setText(TextUtils2.formatDuration(soundTime));
                                }
                            } finally {
                                dismissLoading();
                            }
                        }

                        @Override
                        protected final void onPreExecute() {
                            // The record dialog is closed before the upload starts, so its views
                            // are rebuilt the next time it is shown.
                            showLoading(false, false);
                            if (recordDialog != null && recordDialog.isShowing()) {
                                recordDialog.cancel();
                                recordDialog = null;
                            }
                        }
                    });

                    task.executeTask(new String[] {
                        soundPath,
                        String.valueOf(soundTime)
                    });
                }
                break;
            // Stops any preview and closes the dialog; recordDialog is set to null so
            // showRecordDialog builds a new one next time.
            case R.id.close_recod:

                // hide the dialog and stop the player
                if (recording) {
                    recording = false;
                    playImage.setBackgroundResource(R.drawable.ms_recording_play_icon);
                    initTitleBar();
                }
                if (recordDialog != null && recordDialog.isShowing()) {
                    recordDialog.cancel();
                    recordDialog = null;
                }
                break;
            case R.id.interest_layout:
                intent = new Intent(UserBaseInfoActivity.this, SetInterestActivity.class);
                // Request codes 5 (hobby) and 4 (job); the editors answer with result codes 5 and
                // 4, handled in onActivityResult.
                intent.putExtra("interest", userInfo.getHobby());
                startActivityForResultWithAnim(intent, 5);

                break;

            case R.id.job_layout:
                intent = new Intent(UserBaseInfoActivity.this, SetJobActivity.class);
                intent.putExtra("job", userInfo.getJob());
                startActivityForResultWithAnim(intent, 4);
                break;
            }
        }
    };

    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months are 0-based, so 1 is added before building the stored string.
            int month = monthOfYear + 1;
            // The string is not zero-padded: year 1990, month index 2, day 5 becomes "1990-3-5",
            // which is also the form onCreate splits on "-".
            birthday = year + "-" + month + "-" + dayOfMonth;
            constellation = ConstellationUtils.getConstellation(birthday);
            birthdayText.setText(birthday);
            constellationText.setText(constellation);
            userInfo.setBirthday(birthday);
            if (birthdayParts == null || birthdayParts.length < 3) {
                birthdayParts = new String[3];
            }
            birthdayParts[0] = String.valueOf(year);
            birthdayParts[1] = String.valueOf(month);
            birthdayParts[2] = String.valueOf(dayOfMonth);
            Date date = new Date();
            // Date.getYear counts from 1900 and getMonth is 0-based, hence the +1900 and +1. The
            // age is the year difference, minus one if this year's birthday has not come yet: born
            // in month 8 on day 20 and checked in month 8 on day 10 gives the difference minus
            // one.
            int detalAge = (date.getYear() + 1900) - year;
            if ((date.getMonth() + 1) > month) {
                age = detalAge;
            } else if ((date.getMonth() + 1) < month) {
                age = detalAge - 1;
            } else if ((date.getMonth() + 1) == month) {
                if (date.getDate() >= dayOfMonth) {
                    age = detalAge;
                } else {
                    age = detalAge - 1;
                }
            }
            userInfo.setAge(age + "");
        }
    };

    /**
     * Attached as both logic and UI listener. On the logic thread (async false) it uploads the
     * cropped file and queues the result as a UI event; on the UI side (async true) it applies the
     * outcome.
     */
    EventCallback headerUploadListener = new EventCallback() {
        @Override
        public final void onEvent(EventArgs args) {
            if (!args.async) {
                // The sender is the cropOutputPath string given to EventArgs when the dispatcher
                // was built.
                String avatar = args.getSender().toString();
                EventArgs result = AccountApi.uploadAvatar(avatar);
                args.getDispatcher().queueUiEvent(result);
                args.getDispatcher().sendDispatchMessage();
            } else {
                if (args.getSender().equals(true)) {
                    // On success the args are a String array whose index 1 holds the large avatar
                    // and index 2 the normal avatar; message 4 then saves and shows the new head
                    // image.
                    String[] photos = (String[]) args.getArgs();
                    userInfo.setAvatar_large(photos[1]);
                    userInfo.setAvatar(photos[2]);
                    ApplicationBase.userInfo = userInfo;
                    mainHandler.sendEmptyMessage(4);
                } else if (args.getArgs() != null) {
                    postMessage(3, args.getArgs().toString());
                }
            }
        }
    };

    /**
     * Runs on the logic thread. Case 0 saves the whole profile and maps the server reply onto
     * mainHandler codes 0 (saved), 303 or 1 (server message) and 3 (request failed); case 1
     * uploads the recorded sound and reports through uiHandler.
     */
    EventCallback saveCallback = new EventCallback() {
        @Override
        public final void onEvent(EventArgs args) {
            if (!args.async) {
                switch ((Integer) args.getSender()) {
                case 0:
                    args = AccountApi.updateUserInfo(userInfo);
                    AppLogs.logWarnWithTag("devlog",
                                    "提交给服务器的用户的信息为=" + userInfo);
                    // The sender Boolean tells whether the request itself succeeded, and the args
                    // then hold the raw response body.
                    if ((Boolean) args.getSender()) {
                        String serverInfo = (String) args.getArgs();
                        AppLogs.logWarnWithTag("devlog", "提交给服务器的serverInfo="+ serverInfo);
                        JSONObject serverJson = null;
                        String result = null;
                        if (!ConstellationUtils.isBlank(serverInfo)) {
                            try {
                                serverJson = new JSONObject(serverInfo);
                                if (serverJson.has("content")) {
                                    result = serverJson.getString("content");
                                }
                                // errno is read with -1 as default, so a reply without errno goes
                                // to message 1 carrying whatever content text was found, possibly
                                // null.
                                if (JsonHelper.optInt(serverJson, "errno", -1) == 0) {
                                    postMessage(0, "");
                                } else if (JsonHelper.optInt(serverJson, "errno", -1) == 303) {
                                    postMessage(303, result);
                                } else {
                                    postMessage(1, result);
                                }
                            } catch (JSONException e) {
                                AppLogs.logException(e);
                            }
                        }
                    } else {
                        postMessage(3, "请求异常");
                    }
                    break;
            case 1:
				// These locals hide the fields: soundTime here is the string form of the seconds
				// value, so setSignsoundtime stores seconds.
				String soundPath = UserBaseInfoActivity.this.soundPath;
				String soundTime = String.valueOf(UserBaseInfoActivity.this.soundTime);
				args = new EventArgs();
				HttpHelper.HttpResult content = ServerApi.uploadMedia(soundPath, soundTime);
				// Anything but a successful HTTP 200 becomes a failure carrying a resource
				// message.
				if (!content.success || content.statusCode != 200) {
					args.setSender(false);
					args.setArgs(ResourceUtils.getString3(R.string.http_network_response));
				} else {
					args.setSender(true);
					args.setArgs(content.content);
				}
                if ((Boolean) args.getSender()) {
                    String serverInfo = (String) args.getArgs();
					if (!ConstellationUtils.isBlank(serverInfo)) {
						try {
                            JSONObject result = JsonHelper.parseObject(serverInfo);
                            int errno = JsonHelper.optInt(result, "errno", -1);
                            String content1 = JsonHelper.optString(result, "content", "");
							if (errno == 0) {
								String temp = JsonHelper.optString(result, "content", null);
								temp = JsonHelper.optString(result, "signsound", null);
								userInfo.setSignsound(temp);
								userInfo.setSignsoundtime(String.valueOf(soundTime));
								uiHandler.sendEmptyMessage(20);
							} else {
								// A non-zero errno sends the server's content text to uiHandler
								// message 21 in the bundle, since this runs off the UI thread.
								Message msg = new Message();
								msg.what = 21;
								Bundle b = new Bundle();
								b.putString("content", content1);
								msg.setData(b);
								uiHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							AppLogs.logException(e);
						}
					}
				} else {
					String retMsg = (String) args.getArgs();
					ToastUtil.getInstance();
					ToastUtil.updateText(retMsg);
				}
				break;
            default:
                break;
            }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baseinfo_layout);
        UserInfo serializableExtra = (UserInfo) getIntent().getSerializableExtra("UserInfo");
        // A passed profile takes priority over the shared one; if both are null the fields keep
        // their layout text and the click handlers only show toasts.
        userInfo = serializableExtra == null ? ApplicationBase.userInfo : serializableExtra;
        playProgress = (SeekBar) findViewById(R.id.play_voice_recorder_pbar);
        leftButton = (Button) findViewById(R.id.button_left);
        rightButton = (Button) findViewById(R.id.button_right);
        reordButton = (Button) findViewById(R.id.reord);
        phoneMakeText = (TextView) findViewById(R.id.tv_phone_make);
        playButton = (Button) findViewById(R.id.play);
        retapRecordButton = (Button) findViewById(R.id.img_retaped_record);
        jobIcon = (ImageView) findViewById(R.id.im_job);
        jobLayout = (RelativeLayout) findViewById(R.id.job_layout);
        interestLayout = (RelativeLayout) findViewById(R.id.interest_layout);
        jobText = (TextView) findViewById(R.id.tv_job);
        interestText = (TextView) findViewById(R.id.et_interest);
        recordTimeText = (TextView) findViewById(R.id.record_time);
        birthdayLayout = (RelativeLayout) findViewById(R.id.birthday_layout);
        nickLayout = (RelativeLayout) findViewById(R.id.nick_layout);
        signatureLayout = (RelativeLayout) findViewById(R.id.signature_layout);
        locationLayout = (RelativeLayout) findViewById(R.id.location_layout);
        popularityLayout = (RelativeLayout) findViewById(R.id.popularity_vauthor_layout);
        constellationLayout = (RelativeLayout) findViewById(R.id.constellation_layout);
        nicknameText = (TextView) findViewById(R.id.et_nickname);
        genderText = (TextView) findViewById(R.id.btn_choice_sex);
        birthdayText = (TextView) findViewById(R.id.et_brithday);
        constellationText = (TextView) findViewById(R.id.et_constellation);
        locationText = (TextView) findViewById(R.id.et_location);
        signatureText = (TextView) findViewById(R.id.et_signature);
        phoneText = (TextView) findViewById(R.id.userinfo_phone);
        noRecordText = (TextView) findViewById(R.id.tx_noreord);
        headpicLayout = (RelativeLayout) findViewById(R.id.rl_headpic);
        headImage = (ImageView) findViewById(R.id.img_head);
        popularityLayout.setOnClickListener(viewClickListener);
        leftButton.setOnClickListener(mainClickListener);
        rightButton.setOnClickListener(mainClickListener);
        jobLayout.setOnClickListener(viewClickListener);
        interestLayout.setOnClickListener(viewClickListener);
        playButton.setOnClickListener(viewClickListener);
        retapRecordButton.setOnClickListener(viewClickListener);
        birthdayLayout.setOnClickListener(viewClickListener);
        nickLayout.setOnClickListener(viewClickListener);
        signatureLayout.setOnClickListener(viewClickListener);
        locationLayout.setOnClickListener(viewClickListener);
        headpicLayout.setOnClickListener(viewClickListener);
        reordButton.setOnClickListener(viewClickListener);
        // playerListener is the default listener; message 2023 swaps it out while the saved sound
        // plays and restores it when playback ends.
        soundPlayer.setSpeakerOn(speakerOn);
        soundPlayer.listener = playerListener;
        if (userInfo != null) {
            // For example "1990-3-5" splits into {"1990","3","5"}; a different shape leaves a
            // length other than 3, and the picker then starts at zero values.
            birthdayParts = userInfo.getBirthday().split("-");
            // Empty strings show the placeholder 未填写 instead of a blank field.
            nicknameText.setText("".equals(userInfo.getNickname()) ? "未填写" : userInfo.getNickname());
            // Gender 1 is shown as 男; any other value, including one that cannot be parsed, is
            // shown as 女.
            genderText.setText(ConstellationUtils.safeParseInt(userInfo.getGender()) == 1 ? "男" : "女");
            birthdayText.setText("".equals(userInfo.getBirthday()) ? "未填写" : userInfo.getBirthday());
            constellationText.setText("".equals(userInfo.getConstellation()) ? "未填写" : userInfo.getConstellation());
            locationText.setText("".equals(userInfo.getProvince()) ? "未填写" : userInfo.getProvince() + " " + userInfo.getCity());
            signatureText.setText("".equals(userInfo.getSigntext()) ? "未填写" : userInfo.getSigntext());
            // With a saved sign sound the play, re-record and duration views replace the record
            // prompt; the stored time is in seconds and is formatted as a duration, or shown as
            // 00:00 when missing.
            if (!ConstellationUtils.isBlank(userInfo.getSignsound())) {
                playButton.setVisibility(View.VISIBLE);
                retapRecordButton.setVisibility(View.VISIBLE);
                recordTimeText.setVisibility(View.VISIBLE);
                if (!ConstellationUtils.isBlank(userInfo.getSignsoundtime())) {
                    recordTimeText.setText(TextUtils2.formatDuration(ConstellationUtils.safeParseInt(userInfo.getSignsoundtime())));
                } else {
                    recordTimeText.setText("00:00");
                }
                reordButton.setVisibility(View.GONE);
                noRecordText.setVisibility(View.GONE);
            }
            if (!ConstellationUtils.isBlank(userInfo.getAvatar())) {
                // The avatar is cached in memory and on disk, with rounded 4 dp corners and the
                // default head shown while loading or on failure.
                ImageLoader.getInstance().displayImage(userInfo.getAvatar(), headImage,
                        new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.ms_common_def_header_square)
                                .showImageOnFail(R.drawable.ms_common_def_header_square)
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .imageScaleType(ImageScaleType.EXACTLY)
                                .displayer(new RoundedBitmapDisplayer(DisplayUtils.dpToPx(ApplicationBase.instance, 4.0f)))
                                .build());
            } else {
                headImage.setBackgroundResource(R.drawable.ms_common_def_header);
            }
            if (!ConstellationUtils.isBlank(userInfo.getHobby())) {
                interestText.setText(userInfo.getHobby());
            } else {
                interestText.setText("未填写");
            }
            // Called only inside this block because it reads userInfo.getJob().
            findContentView();
        }
        // When the event hub is released the speaker is turned off; when triggered the speaker is
        // turned on unless a headset is plugged in.
        AppEventHub.getInstance().setConnectionCallback(new AppEventHub.OnChangeListener() {
            @Override
            public final void onReleased() {
                UserBaseInfoActivity.applySpeakerMode(false);
            }

            @Override
            public final void onTriggered() {
                if (!SoundManager.getInstance().isHeadsetPlugged()) {
                    UserBaseInfoActivity.applySpeakerMode(true);
                } else {
                    UserBaseInfoActivity.applySpeakerMode(false);
                }
            }
        });
        // Callers can pass openRecord=true to land straight in the recording dialog.
        if (getIntent().getBooleanExtra("openRecord", false)) {
            showRecordDialog();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evnelix.intent.action.OPEN_ALBLUM_ON_MYINFO");
        filter.addAction("com.evnelix.intent.action.OPEN_CANERA_ON_MYINFO");
        registerReceiver(actionReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, drops the hub callback, and
        // initTitleBar stops playback and releases speaker routing before the avatar bitmap is
        // recycled.
        unregisterReceiver(actionReceiver);
        AppEventHub.getInstance().disconnect();
        AppEventHub.getInstance().setConnectionCallback(null);
        initTitleBar();
        if (headBitmap != null) {
            headBitmap.recycle();
            headBitmap = null;
        }
    }

    /**
     * Shows the job text, and the part before the first "-" picks the category icon; a category
     * not listed keeps whatever icon was already set, and an empty job hides the icon and shows
     * the placeholder.
     */
    private void findContentView(){
        if (!ConstellationUtils.isBlank(userInfo.getJob())) {
            jobIcon.setVisibility(View.VISIBLE);
            jobText.setText(userInfo.getJob());
            String[] s=userInfo.getJob().split("-");
            if("信息技术".equals(s[0])){
                jobIcon.setBackgroundResource(R.drawable.ms_zhiye_it);
            }else if("金融保险".equals(s[0])){
                jobIcon.setBackgroundResource(R.drawable.ms_zhiye_jin);
            }else if("商业服务".equals(s[0])){
                jobIcon.setBackgroundResource(R.drawable.ms_zhiye_shang);
            }else if("工程制造".equals(s[0])){
                jobIcon.setBackgroundResource(R.drawable.ms_zhiye_gong);
            }else if("交通运输".equals(s[0])){
                jobIcon.setBackgroundResource(R.drawable.ms_zhiye_jiao);
            }else if("文化传媒".equals(s[0])){
                jobIcon.setBackgroundResource(R.drawable.ms_zhiye_wen);
            }else if("娱乐体育".equals(s[0])){
                jobIcon.setBackgroundResource(R.drawable.ms_zhiye_yi);
            }else if("公共事业".equals(s[0])){
                jobIcon.setBackgroundResource(R.drawable.ms_zhiye_zheng);
            }else if("学生".equals(s[0])){
                jobIcon.setBackgroundResource(R.drawable.ms_zhiye_xue);
            }else if("无".equals(s[0])){
                jobIcon.setBackgroundResource(R.drawable.ms_zhiye_wu);
            }
        } else {
            jobIcon.setVisibility(View.GONE);
            jobText.setText("未填写");
        }
    }
    /**
     * Three ways out of the save prompt: ok runs the same save as the right title button, cancel
     * finishes without saving, and dismissing it keeps the screen open.
     */
    private void showSaveConfirmDialog() {
        CustomizeDialog2 dialoge = new CustomizeDialog2(this);
        dialoge.setTitle("退出编辑资料");
        dialoge.setMessageLeft("是否对修改的资料进行保存？");
        dialoge.setCancelable(true);
        dialoge.setButtonTexts("保存", "不保存", null);
        dialoge.configureButtons(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog2.OnPickListener() {
            @Override
            public final void onPick(CustomzieHelp.DialogPick type, CustomizeDialog2 thisDialogs) {
                if (type.equals(CustomzieHelp.DialogPick.ok)) {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        DialogUtil.showToast(UserBaseInfoActivity.this, null, "网络异常，请稍后再试", 0);
                    } else if(userInfo != null) {
                        if (!NetworkUtils.isNetworkAvailable()) {
                            DialogUtil.showToast(UserBaseInfoActivity.this, null, "网络异常，请检查网络", 1);
                        } else {
                            showLoading(true, true);
                            EventDispatcher accord = new EventDispatcher();
                            accord.queueLogicEvent(new EventArgs(0));
                            accord.attachLogicListener(saveCallback);
                            accord.startLogicThread();
                        }
                    }
                    // 保存
                } else if (type.equals(CustomzieHelp.DialogPick.cancel)) {
                    finish();
                }
            }
        });
        dialoge.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if(userInfo == null) {
            ToastUtil.getInstance();
            ToastUtil.updateText("网络异常，请检查网络");
            return;
        }
        if (resultCode == 1) {
            profileEdited = true;
            // Each editor result both updates the visible field and writes the value into
            // userInfo, so a later save sends it.
            nickname = data.getStringExtra("nickName");
            nicknameText.setText(nickname);
            userInfo.setNickname(nickname);
        } else if (resultCode == 2) {
            profileEdited = true;
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            locationText.setText(province + " " + city);
            userInfo.setProvince(province);
            userInfo.setCity(city);
        } else if (resultCode == 3) {
            profileEdited = true;
            signature = data.getStringExtra("signature");
            signatureText.setText(signature);
            userInfo.setSigntext(signature);
        } else if (resultCode == 4) { // job
            profileEdited = true;
            String job = data.getStringExtra("job");
            userInfo.setJob(job);
            // An empty job hides the icon and shows the placeholder; otherwise findContentView
            // redraws the text and the category icon.
            if (!ConstellationUtils.isEmpty(job)) {
                jobText.setText(job);
                findContentView();
            } else {
                jobIcon.setVisibility(View.GONE);
                jobText.setText("未填写");
            }
        }

        else if (resultCode == 5) {
            profileEdited = true;
            // 爱好
            String interest = data.getStringExtra("interest");
            userInfo.setHobby(interest);
            if (!ConstellationUtils.isEmpty(interest)) {
                interestText.setText(interest);
            } else {
                interestText.setText("未填写");
            }
        } else if (resultCode == 0) {
            return;
        }

        else if (requestCode == 1) {
            try {
            	// Request 1 is the camera capture, which was written to cameraPicPath, so that
            	// file is sent to cropping.
            	Uri originalUri = Uri.fromFile(new File(cameraPicPath));
                cropPhoto(originalUri);
            } catch (final Exception e) {
            }

        } else if (requestCode == 3) {
            if (data != null) {
                try {

                    // Request 3 is the crop result, read from the file CropPhoto was told to
                    // write; the bitmap is decoded for display, capped at 500 dp.
                    final Uri uri = Uri.fromFile(new File(cropOutputPath));
                    if (uri == null) {
                        return;
                    }
                    showLoading(true, true);
                    headBitmap = BitmapLoader.loadBitmap(this, uri,
                            DisplayUtils.dpToPx(this, 500.0f));
                    EventDispatcher headerDAgent = new EventDispatcher();
                    headerDAgent.queueLogicEvent(new EventArgs(cropOutputPath));
                    // The same callback serves the logic and UI sides; it tells them apart by
                    // args.async.
                    headerDAgent.attachListeners(headerUploadListener, headerUploadListener);
                    headerDAgent.startLogicThread();

                } catch (final Exception e) {
                }
            }

        } else if (requestCode == 2) {
            if (data != null) {
                try {
                    // Request 2 is a gallery pick, whose image URI arrives in the result intent.
                    Uri originalUri = data.getData();
                    cropPhoto(originalUri);
                } catch (final Exception e) {
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the image to CropPhoto for a 1:1 crop of ApplicationBase.getImageSize() pixels at
     * quality 85, written to cropOutputPath and not returned inline; the result comes back as
     * request 3.
     */
    private void cropPhoto(Uri originalUri) {
        int imgSize = ApplicationBase.getImageSize();
        try {
            Intent intent = new Intent(this, CropPhoto.class);
            intent.setDataAndType(originalUri, "image/*");
            intent.putExtra("crop", true);
            intent.putExtra("quality", 85);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", imgSize);
            intent.putExtra("outputY", imgSize);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            intent.putExtra("output", Uri.fromFile(new File(cropOutputPath)));
            startActivityForResult(intent, 3);
        } catch (final ActivityNotFoundException e) {
        }
    }

    @SuppressLint("NewApi")
	@Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 0:
            // the latest selectable birthday is 16 years before today
            Date date = new Date();
            // Date.getYear is already offset by 1900 and the Date constructor used below takes the
            // same offset, so subtracting 16 from it moves back 16 calendar years.
            int maxYear = date.getYear() - 16;
            int maxMonth = date.getMonth();
            int maxDay = date.getDate();
            DatePickerDialog dp;
            if (birthdayParts != null && birthdayParts.length == 3) {
                // The stored month is 1-based and the picker expects 0-based, hence the -1; blank
                // parts become 0.
                dp = new DatePickerDialog(this, dateSetListener, ConstellationUtils
                        .isBlank(birthdayParts[0])
                            ? 0
                            : ConstellationUtils.safeParseInt(birthdayParts[0]), (ConstellationUtils
                                .isBlank(birthdayParts[1]) ? 0 : ConstellationUtils
                                .safeParseInt(birthdayParts[1])) - 1, ConstellationUtils
                        .isBlank(birthdayParts[2])
                            ? 0
                            : ConstellationUtils.safeParseInt(birthdayParts[2]));
            } else {
                dp = new DatePickerDialog(this, dateSetListener, 0, 0, 0);    
            }
            DatePicker mGe = dp.getDatePicker();
            mGe.setMaxDate(new Date(maxYear, maxMonth, maxDay).getTime());
            dp.setCanceledOnTouchOutside(false);
            return dp;
        }
        return super.onCreateDialog(id);
    }
    
    @Override
    public void finish() {
    	super.finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (profileEdited) {
                showSaveConfirmDialog();
            } else {
            	finish();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * Lets the logic-thread callbacks reach mainHandler; what selects the case and obj carries its
     * text.
     */
    public final void postMessage(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        mainHandler.sendMessage(message);
    }

    /**
     * Runs on the main thread. Codes 0, 1, 303, 3 and 4 finish a profile save or avatar upload,
     * 123 stops playback, and 2023/2024 start playback of the saved sound or report a failed
     * download.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0: // 这里是资料保存成功的提示信息
                dismissLoading();
                // On a successful save the profile is stored locally, becomes the shared profile
                // and is broadcast before the screen closes.
                new UserFacade();
				UserFacade.saveUserInfo(userInfo);
				ApplicationBase.userInfo = userInfo;
				BroadcastSender.sendUserInfoRefresh(UserBaseInfoActivity.this, userInfo);
                profileEdited = false;
                finish();
                DialogUtil.showToast(UserBaseInfoActivity.this, null, "保存信息成功", 0);
                break;
            case 303:
                dismissLoading();
                String errcontent2 = (String) msg.obj;
                Toast.makeText(UserBaseInfoActivity.this, errcontent2, Toast.LENGTH_SHORT).show();
                break;
            case 1: // 这里是没有改头像的保存资料失败的提示信息
                dismissLoading();
                String errcontent = (String) msg.obj;
                Toast.makeText(UserBaseInfoActivity.this, errcontent, Toast.LENGTH_SHORT).show();
                break;

            // After an avatar upload the profile is saved and broadcast, and the local bitmap is
            // shown with 8 dp rounded corners.
            case 4: // 这是改了头像的保存资料（包含上传头像）成功的提示信息
                dismissLoading();
                new UserFacade();
				UserFacade.saveUserInfo(userInfo);
				BroadcastSender.sendUserInfoRefresh(UserBaseInfoActivity.this, userInfo);
                if (headBitmap != null) {
                    headBitmap = BitmapHelper.toRoundCorner(headBitmap, DisplayUtils.dpToPx(UserBaseInfoActivity.this, 8.0f));
                    headImage.setImageBitmap(headBitmap);
                }
                break;

                // stop playback and reset the play buttons
                case 123:
                    if (null != soundPlayer) {
                        initTitleBar();
                    }
                    // The icons and progress are reset after 100 ms, on the main thread, once
                    // stopping has taken effect.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            playProgress.setProgress(0);
                            recording = false;
                            playButton.setBackgroundResource(R.drawable.ms_play_icon_small);
                            if (playImage != null) {
                                playImage.setBackgroundResource(R.drawable.ms_recording_play_icon);
                            }
                        }
                    }, 100);
                    break;
            case 3: // 请求异常的提示信息
                dismissLoading();
                String errcontent3 = (String) msg.obj;
                ToastUtil.getInstance();
                ToastUtil.updateText(errcontent3);
                break;

            // obj is the local path of the saved sound, either given directly or supplied once a
            // download completes; playback is wired to the progress bar and duration text for as
            // long as it lasts.
            case 2023:
                String savePath1 = (String) msg.obj;
                if (!ConstellationUtils.isBlank(savePath1)) {
                    AppEventHub.getInstance().connect();
                    registerHeadsetReceiver();
                    // The sign sound time is stored in whole seconds. It is scaled to milliseconds
                    // here so it matches the playTime that onPlayVolume reports. The value is
                    // parsed leniently, as in onCreate.
                    final long temp = ConstellationUtils.safeParseInt(userInfo.getSignsoundtime()) * 1000L;
                    soundPlayer.setSpeakerOn(true);
                    // This listener replaces playerListener only while the saved sound plays and
                    // puts it back when playback ends.
                    soundPlayer.listener = new AudioStreamer.StreamListener() {
                        @Override
                        public void onStateChanged(final int state) {
                            // States -1 and 2 end playback: the bar fills and clears after 150 ms,
                            // and routing and the headset receiver are released.
                            if (-1 == state || 2 == state) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        playProgress.setProgress(100);
                                        playButton.setBackgroundResource(R.drawable.ms_play_icon_small);
                                        mainHandler.postDelayed(new Runnable() {
                                            @Override
                                            public final void run() {
                                                playProgress.setProgress(0);
                                            }
                                        }, 150);
                                        recording = false;
                                        AppEventHub.getInstance().disconnect();
                                        unregisterHeadsetReceiver();
                                        soundPlayer.listener = playerListener;
                                    }
                                });

                            }
                        }

                        @Override
                        public void onRecordVolume(long recordTime, float volume) {

                        }

                        @Override
                        public void onRecordFinished(AudioStreamer.AacRecorder record, boolean success) {

                        }

                        @Override
                        public void onPlayVolume(long playTime, float volume) {
                            AppLogs.logWarn("timer: " + playTime);
                            // The bar is a percentage of the stored length: with temp 12000 ms and
                            // playTime 3000 ms it shows 25.
                            playProgress.setProgress((int)((playTime / (temp*1.0f)) * 100));
                            // Adding 200 ms before the division rounds up near second boundaries,
                            // so 2850 ms shows as 3 seconds.
                            int curTime = (int) ((playTime + 200) / 1000);
                            uiHandler.sendMessage(uiHandler.obtainMessage(
                                    27, TextUtils2.formatDuration(curTime)));
                        }
                    };
                    soundPlayer.startPlayback(savePath1);
                }
                break;
            case 2024:
                ToastUtil.getInstance();
                ToastUtil.updateText("下载失败,请确保网络连接正常");
                break;
            default:
                break;
            }
        }
    };

    /**
     * Handles recording dialog updates and sound upload results on the main thread; recording
     * callbacks reach it through obtainMessage.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Playback ended: the icon reset depends on whether the preview icon or the
            // saved-sound button started it.
            case 25:
                recording = false;
                if (playImageActive) {
                    playImage.setBackgroundResource(R.drawable.ms_recording_play_icon);
                } else {
                    playButton.setBackgroundResource(R.drawable.ms_play_icon_small);
                }
                break;
            case 6:
                String redioTimes = (String) msg.obj;
                if (redioTimes != null && redioTimeText != null) {
                    redioTimeText.setText(redioTimes);
                    redioTimeText.setVisibility(View.VISIBLE);
                }
                break;
            // A recording finished: obj is {path, milliseconds}. The dialog switches to its
            // save/discard layout and the length is kept in whole seconds.
            case 12:
                if (msg.obj != null) {
                    Object[] ret = (Object[]) msg.obj;
                    saveRecordingLayout.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.GONE);
                    recordingView.setVisibility(View.GONE);
                    playImage.setVisibility(View.VISIBLE);
                    soundPath = ret[0].toString();
                    soundTime = (int)((Long) ret[1] / 1000);

                }

                break;
            case 8:
                String errorMessage = (String) msg.obj;
                if (errorMessage != null) {
                    ToastUtil.getInstance();
                    ToastUtil.updateText(errorMessage);
                }
                break;
            case 14:
                String loadingMessage = (String) msg.obj;
                if (loadingMessage != null && !"LOADING".equals(loadingMessage)) {
                    if (redioTimeText != null) {
                        redioTimeText.setVisibility(View.VISIBLE);
                    }
                }
                break;

            // A sign sound was uploaded: the play, duration and re-record views replace the record
            // prompt, and the profile is saved locally.
            case 20:
                playButton.setVisibility(View.VISIBLE);
                recordTimeText.setVisibility(View.VISIBLE);
                retapRecordButton.setVisibility(View.VISIBLE);
                reordButton.setVisibility(View.GONE);
                noRecordText.setVisibility(View.GONE);
                new UserFacade();
				UserFacade.saveUserInfo(userInfo);
                showToastResId(R.string.upload_success);
                break;
            case 21:
                String content = (String) msg.getData().get("content");
                ToastUtil.getInstance();
                ToastUtil.updateText(content);
                break;
            case 15:
                int temp = (Integer) msg.obj;
                // obj is a count subtracted from 60, so a value of 50 shows 10 in the formatted
                // resource message; negative values show nothing.
                if (temp >= 0) {
                    Toast.makeText(UserBaseInfoActivity.this,
                            ResourceUtils.getFormattedString(Integer.valueOf(60 - temp)),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 13:
                // true starts the recording animation taken from recordingView's background; false
                // stops it and resets the preview icon.
                if (null != (Boolean) msg.obj) {
                    if ((Boolean) msg.obj) {
                        if (recordingView != null) {
                            if (recordingAnimation == null) {
                                recordingAnimation = (AnimationDrawable) recordingView.getBackground();
                            }
                            recordingAnimation.start();
                        }
                        break;
                    } else {
                        if (recordingAnimation != null) {
                            recordingAnimation.stop();
                        }
                        recording = false;
                        playImage.setBackgroundResource(R.drawable.ms_recording_play_icon);
                        break;
                    }
                    
                }
                break;
                // Sent when the length limit is reached, releasing the record button as if the
                // finger lifted.
                case 16:
                	setRecordingPressed((Boolean)msg.obj);
                    break;
            case 27:
                String time = (String) msg.obj;
                if (time != null) {
                    recordTimeText.setText(time);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Default player listener: turns playback end and start into uiHandler messages, and turns
     * recorder progress into timer, animation and limit messages.
     */
    AudioStreamer.StreamListener playerListener = new AudioStreamer.StreamListener() {

        @Override
        public void onStateChanged(int state) {
            if (-1 == state || 2 == state) {
                Message msg = new Message();
                msg.what = 25;
                msg.arg1 = state;
                uiHandler.sendMessage(msg);
            } else if (1 == state) {
                recording = true;
                uiHandler.sendEmptyMessage(26);
            }
        }

        @Override
        public void onRecordVolume(long recordTime, float volume) {
            if (null != redioTimeText) {
                
                // Recordings are capped at 60 seconds, or 180 seconds when the shared profile's
                // vip level is anything other than "0".
                long vipTime = 60L;
				if(!ApplicationBase.userInfo.getVip_level().equals("0")){
			    vipTime = 60*3L;
				}
                
                recordDuration = recordTime;
                // Whole seconds; the animation message is sent when this reaches 1, and the stop
                // message when it equals the cap.
                long time = recordDuration / 1000;
                uiHandler.sendMessage(uiHandler.obtainMessage(6, TextUtils2.formatDuration(time)));

                if (time == 1) {

                    uiHandler.sendMessage(uiHandler.obtainMessage(13, true));
                } else
                if (time == vipTime) {
                    uiHandler.sendMessage(uiHandler.obtainMessage(16, false));
                }
            }
        }

        @Override
        public void onRecordFinished(AudioStreamer.AacRecorder record, boolean success) {
            currentRecord = record;
            if (success) {
                long duration = recordDuration;
                // Recordings of one second or less are rejected with a resource message instead of
                // being offered for upload.
                if (duration > 1000) {
                    Object[] data = new Object[] {
                            currentRecord.getOutputPath(),
                            duration
                    };
                    uiHandler.sendMessage(uiHandler.obtainMessage(12, data));
                    uiHandler.sendMessage(uiHandler.obtainMessage(14, "LOADING"));
                } else {
                    Message msg = new Message();
                    msg.what = 8;
                    msg.obj = ResourceUtils
                            .getString3(R.string.chating_recording_text1);
                    uiHandler.sendMessage(msg);
                }

            } else {
                Message msg = new Message();
                msg.what = 8;
                msg.obj = ResourceUtils.getString3(R.string.chating_recording_text2);
                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onPlayVolume(long playTime, float volume) {
            
        }
    };

    AnimationDrawable recordingAnimation = null;
    /**
     * Holding the record button records and lifting it stops; returning true keeps the touch
     * stream so ACTION_UP arrives.
     */
    View.OnTouchListener recordTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
            if (arg1.getAction() == MotionEvent.ACTION_DOWN) {

                recordButton.setBackgroundResource(R.drawable.rerecord_right_bottom_pre_bg);
                setRecordingPressed(true);
            } else if (arg1.getAction() == MotionEvent.ACTION_UP) {
                setRecordingPressed(false);

                recordButton.setBackgroundResource(R.drawable.rerecord_right_bottom_nor_bg);
            }
            return true;
        }
    };

    /**
     * Press down: needs mounted external storage, stops any playback, then stops any earlier
     * recording before starting a new one. Release: stops recording and sends message 13 false to
     * end the animation.
     */
    final void setRecordingPressed(boolean isPressDown) {

        if (isPressDown) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                uiHandler.sendMessage(uiHandler.obtainMessage(14, "LOADING"));
                recordButton.setText(ResourceUtils
                        .getString3(R.string.chating_recording_text4));

                // 如果播放器正在播放声音，则停止
                if (null != soundPlayer && recording) {
                    initTitleBar();
                    recording = false;
                   sendRecordStateMessage();
                }
                uiHandler.sendEmptyMessage(26);
                // 录制
                if (null != soundPlayer) {
                    soundPlayer.stopRecording();
                }
                sendRecordStateMessage();
                if (null != soundPlayer) {
                    soundPlayer.startRecording();
                }
            } else {
                Toast.makeText(
                        this,
                        ResourceUtils
                                .getString3(R.string.chating_media_error_nocard),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            recordButton.setText(ResourceUtils
                    .getString3(R.string.chating_recording_text5));
            //关闭条条动画
            if (null != soundPlayer) {
                soundPlayer.stopRecording();
            }
            uiHandler.sendMessage(uiHandler.obtainMessage(13, false));
        }
    }
    

    /**
     * Uploads a recorded sound off the UI thread; params are {path, seconds} and the result is the
     * parsed response, or null on a non-200 reply or unparseable JSON.
     */
    private static final class SoundInfoTask extends AsyncTaskBase {
        @Override
        protected final Object doInBackground(Object[] params) {
            return fetchSoundInfo((String[]) params);
        }

        private static JSONObject fetchSoundInfo(String... params) {
            final HttpHelper.HttpResult content = ServerApi.uploadMedia(params[0], params[1]);
            if (content.success && content.statusCode == 200) {
                try {
                    return new JSONObject(content.content);
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    private void sendRecordStateMessage() {
        uiHandler.sendEmptyMessage(10);
    }

    /**
     * Paths not starting with "http" are posted at once as message 2023 for direct playback;
     * remote URLs are downloaded to a local sound file by FileDownloader, which is given the same
     * handler.
     */
    public static void downloadSound(String url, Handler m_handler) {
        String sdcardurlnamestring = MediaManager.getBaseName(url);
        String savePath = MediaManager.getFilePathChecked(MediaManager.MediaModel.Customize, MediaManager.FileType.Sound, sdcardurlnamestring, true);
        // a local path is played directly, a remote one is downloaded first
        if( !url.startsWith("http") ){
            Message msg = Message.obtain();
            msg.what = 2023;
            msg.obj = url;
            m_handler.sendMessage(msg);
        }else {
	        FileDownloader downloader = new FileDownloader(ServerListParser.downloadUrl,
	                m_handler);
	        downloader.setUrl(url);
	        downloader.setSavePath(savePath);
	        downloader.start();
        }
    }

    /**
     * Previews a new recording with the current speaker setting and connects the event hub and
     * headset receiver so routing follows them; playTime is not read.
     */
    private void playSound(String path, Long playTime) {
        showFirstPlayTip();
        soundPlayer.setSpeakerOn(speakerOn);
        soundPlayer.startPlayback(path);

        AppEventHub.getInstance().connect();
        registerHeadsetReceiver();
    }

    /**
     * Builds the recording dialog only when none exists, binding its views to the shared
     * listeners; the screen stays on while it is shown and the flag is cleared when it is
     * cancelled.
     */
    private void showRecordDialog() {
        if (recordDialog == null) {
            recordDialog = new Dialog(this, R.style.mydialog);
            recordDialog.setCanceledOnTouchOutside(false);
            recordDialog.setContentView(R.layout.custon_record);
            recordButton = (Button) recordDialog.findViewById(R.id.recordButton);
            redioTimeText = (TextView) recordDialog.findViewById(R.id.redio_time_text);
            closeRecordButton = (ImageView) recordDialog.findViewById(R.id.close_recod);
            recordingView = (ImageView) recordDialog.findViewById(R.id.recording_view);
            saveRecordingLayout = (LinearLayout) recordDialog.findViewById(R.id.layout_save_sound_recording);
            playImage = (ImageView) recordDialog.findViewById(R.id.img_play);
            dialogRightButton = (Button) recordDialog.findViewById(R.id.rightButton);
            dialogLeftButton = (Button) recordDialog.findViewById(R.id.leftButton);
            playImage.setOnClickListener(viewClickListener);
            recordButton.setOnTouchListener(recordTouchListener);
            closeRecordButton.setOnClickListener(viewClickListener);
            dialogRightButton.setOnClickListener(viewClickListener);
            dialogLeftButton.setOnClickListener(viewClickListener);
        recordDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

				@Override
				public void onCancel(DialogInterface dialog) {
					UserBaseInfoActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
				}});
        }
        recordDialog.show();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Stops playback, turns the speaker off, disconnects the event hub and unregisters the headset
     * receiver; used wherever playback has to end.
     */
    public final void initTitleBar() {
       soundPlayer.stopPlayback();
       soundPlayer.setSpeakerOn(false);

        AppEventHub.getInstance().disconnect();

        unregisterHeadsetReceiver();
    }

    /**
     * Reacts to headset plug changes by switching speaker output on the activity held in its
     * field.
     */
    public class HeadsetPlugReceiver extends BroadcastReceiver {

        UserBaseInfoActivity activity;

		@Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg1.hasExtra("state")) {
                // The "state" extra is 0 when unplugged, which restores the speakerOn preference,
                // and 1 when plugged, which turns the speaker off; other values are ignored.
                if (arg1.getIntExtra("state", 0) == 0) {
                    activity.headsetPlugged = false;
                    activity.soundPlayer.setSpeakerOn(activity.speakerOn);
                } else if (arg1.getIntExtra("state", 0) == 1) {
                    activity.headsetPlugged = true;
                    activity.soundPlayer.setSpeakerOn(false);
                }
            }
        }
    }
}
