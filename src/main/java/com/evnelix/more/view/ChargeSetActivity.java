/*
 * Lets the logged-in user set per-minute voice and video call charges, choose whether to accept
 * each call type, edit a signature and replace the avatar, and shows a star rating. onCreate fills
 * the screen from ApplicationBase.userInfo and from charge lists cached in default preferences,
 * then starts two list loads. Replies from the background tasks come back through onResult, chosen
 * by taskId: 1 for a charge list, 3 for an avatar upload, 4 for the submit. The avatar path runs
 * through onActivityResult: gallery (request 4) or camera (request 3), then startCrop (request 5),
 * then AvatarUploadTask. The list fields, the selected charge items, avatarUrl and the two temp
 * image paths are shared by the click handlers, onActivityResult and onResult.
 */
package com.evnelix.more.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dorrerel.http.NetState;
import com.dorrerel.tools.AppTool;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.R;
import com.evnelix.common.circle.ImageDisplayer;
import com.evnelix.common.dialog.DialogMenuItem;
import com.evnelix.common.dialog.MenuDialog;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.control.crop.BaseActivity;
import com.evnelix.control.crop.CropPhoto;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.tools.FileUtils;
import com.evnelix.control.tools.MediaManager;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.more.adapter.CallChargeSetAdapter;
import com.evnelix.more.entity.CallChargeSet;
import com.evnelix.more.task.AvatarUploadTask;
import com.evnelix.more.task.ChargeSetSubmitTask;
import com.evnelix.more.task.TypedListLoadTask;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类说明：通话收费设置页
 */
public class ChargeSetActivity extends BaseActivity implements TaskCallback {

    private EditText signEdit;

    private ImageView avatarView;

    private LinearLayout starContainer;

    private ImageView profileAvatarView;//第一个imageview，显示用户头像

    private TextView audioPriceText;// 语音金额

    private TextView videoPriceText;// 视频金额

    /**
     * Starts empty and is replaced by the avatar from userInfo or by a successful upload. Submit
     * sends it as the last parameter, so an unchanged avatar is sent back as it was.
     */
    private String avatarUrl = "";

    private Button backButton;

    private Button submitButton;

    private RelativeLayout videoBox;// 视频

    private RelativeLayout audioBox;// 语音

    private ListView videoListView;

    private ListView audioListView;

    private CallChargeSetAdapter videoAdapter;

    private CallChargeSetAdapter audioAdapter;

    private ImageView videoArrowIcon;// 视频箭头

    private ImageView audioArrowIcon;// 语音箭头

    private String videoListJson;// 视频收费列表，JSON格式字符串

    private String audioListJson;// 语音收费列表，JSON格式字符串

    /**
     * Set by a row click, by request code 2 in onActivityResult, or by restoreSelectedVideo just
     * before submit. Its cid is sent on submit, or an empty string when it is still null.
     */
    private CallChargeSet selectedVideoSet;// 选中的的收费 视频，

    private CallChargeSet selectedAudioSet;// 选中的的收费

    private CheckBox videoEnableBox; // 是否接受视频聊天的checkbox

    private CheckBox audioEnableBox; // 是否接受语音聊天的checkbox

    private TextView connectTipText;// 下面的一串字，接通率之类的

    private TextView praiseTipText;

    private WaitDialog loadingDialog;

    /**
     * The field is replaced wholesale by the cached prefs parse and by onResult. The row click
     * handlers read this field, not the adapter, so they index into whichever list was installed
     * last.
     */
    private List<CallChargeSet> videoList = new ArrayList<CallChargeSet>();

    private List<CallChargeSet> audioList = new ArrayList<CallChargeSet>();

    Bitmap avatarBitmap = null;

    /**
     * A new temp path is made on each avatar tap. The camera writes its photo here, and request
     * code 3 crops from this file rather than from the returned intent.
     */
    String cameraImagePath = null;

    /**
     * Also made on each avatar tap and created as a file before the menu appears. The crop screen
     * writes to it, and request code 5 uploads this path.
     */
    private String cropOutputPath = null;

    /**
     * The default header drawable appears while an image loads and when it fails. Images are
     * cached in memory and on disk and scaled EXACTLY.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ms_common_def_header).showImageOnFail(R.drawable.ms_common_def_header)
            .cacheInMemory(true).cacheOnDisc(true).displayer(new ImageDisplayer()).imageScaleType(ImageScaleType.EXACTLY).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chargeset);
        signEdit = (EditText) findViewById(R.id.sign_edit);
        avatarView = (ImageView) findViewById(R.id.avator);

        profileAvatarView = (ImageView) findViewById(R.id.avator2);
        profileAvatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile of the logged-in user, found through loginInfo, not through
                // userInfo.
                ActivityLauncher.openUserProfile(ChargeSetActivity.this, ApplicationBase.loginInfo.getUserid());
            }
        });

        starContainer = (LinearLayout) findViewById(R.id.star_box);
        videoBox = (RelativeLayout) findViewById(R.id.set_video_box);
        audioBox = (RelativeLayout) findViewById(R.id.set_audio_box);
        videoBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each tap flips the list between GONE and VISIBLE and swaps the arrow between the
                // open and close drawables.
                if (videoListView.getVisibility() == View.GONE) {
                    videoListView.setVisibility(View.VISIBLE);
                    videoArrowIcon.setBackgroundResource(R.drawable.my_cost_choice_open);
                } else {
                    videoListView.setVisibility(View.GONE);
                    videoArrowIcon.setBackgroundResource(R.drawable.my_cost_choice_close);
                }
                // Both lists go through WatchActivity.fitListViewHeight after any toggle, as after
                // every list change in this class.
                WatchActivity.fitListViewHeight(videoListView);
                WatchActivity.fitListViewHeight(audioListView);
            }
        });
        audioBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (audioListView.getVisibility() == View.GONE) {
                    audioListView.setVisibility(View.VISIBLE);
                    audioArrowIcon.setBackgroundResource(R.drawable.my_cost_choice_open);
                } else {
                    audioListView.setVisibility(View.GONE);
                    audioArrowIcon.setBackgroundResource(R.drawable.my_cost_choice_close);
                }
                WatchActivity.fitListViewHeight(videoListView);
                WatchActivity.fitListViewHeight(audioListView);
            }
        });

        avatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Fresh paths on every tap mean a new attempt never reuses the previous photo or
                // crop file.
                cameraImagePath = MediaManager.newTempJpgPath();

                cropOutputPath = MediaManager.newTempJpgPath();

                FileUtils.createFile(cropOutputPath);

                final MenuDialog menuDialog = new MenuDialog(ChargeSetActivity.this);
                List<DialogMenuItem> items = new ArrayList<DialogMenuItem>();
                // Menu id 1 picks a local image and id 2 takes a photo. The camera item is left
                // out when ApplicationBase.isXiaomi is set, so only the gallery remains.
                items.add(new DialogMenuItem(1, "本地图片"));
                if (!ApplicationBase.isXiaomi) {
                    items.add(new DialogMenuItem(2, "手机拍摄"));
                }
                menuDialog.setItems(items);
                menuDialog.setTitle("上传头像");
                menuDialog.setItemListener(new MenuDialog.ItemSelectListener() {

                    @Override
                    public void onItemSelected(int iMenuId, MenuDialog menuDialog) {
                        Intent intent = null;
                        switch (iMenuId) {
                        case 1:
                            intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            // Request code 4 comes back to onActivityResult, which passes
                            // data.getData() to startCrop.
                            ChargeSetActivity.this.startActivityForResult(Intent.createChooser(intent,
                                    getResources().getString(R.string.public_user_head_set_photo)), 4);
                            break;
                        case 2:
                            // 拍照获取图片
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // EXTRA_OUTPUT makes the camera save the full image to
                            // cameraImagePath, so the result intent's data is not needed for
                            // request code 3.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
                            ChargeSetActivity.this.startActivityForResult(intent, 3);
                            break;
                        default:
                            break;
                        }
                    }
                });

                menuDialog.show();

            }

        });
        videoArrowIcon = (ImageView) findViewById(R.id.set_video_box_ico);
        audioArrowIcon = (ImageView) findViewById(R.id.set_audio_box_ico);
        connectTipText = (TextView) findViewById(R.id.infotext_jietong);
        praiseTipText = (TextView) findViewById(R.id.infotext_haoping);
        videoEnableBox = (CheckBox) findViewById(R.id.set_video_enable);
        videoPriceText = (TextView) findViewById(R.id.set_video_box_price);
        audioEnableBox = (CheckBox) findViewById(R.id.set_audio_enable);
        audioPriceText = (TextView) findViewById(R.id.set_audio_box_price);
        backButton = (Button) findViewById(R.id.leftButton);
        submitButton = (Button) findViewById(R.id.button_right);
        videoListView = (ListView) findViewById(R.id.set_video_listview);
        videoAdapter = new CallChargeSetAdapter(ChargeSetActivity.this, videoList);
        videoListView.setAdapter(videoAdapter);
        videoListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped row becomes the chosen video charge: the enable box is checked and the
                // price label shows the item name.
                CallChargeSet selectvideo = videoList.get(position);
                if (selectvideo != null) {
                    videoEnableBox.setChecked(true);
                    selectedVideoSet = selectvideo;
                    videoPriceText.setText(selectvideo.getName());
                    // The selected flag uses "2" for the chosen row and "1" for the others. If the
                    // tapped item has "1", it becomes "2" and any other "2" is reset to "1", so at
                    // most one row stays marked. Example: flags [2,1,1], tap row 2, result
                    // [1,2,1]. Tapping a row already at "2" changes no flags and only updates the
                    // label and field.
                    if (ConstellationUtils.safeParseInt(selectvideo.getSelected()) == 1) {
                        selectvideo.setSelected("2");
                        if (videoListView != null) {
                            for (CallChargeSet u : videoList) {
                                // Null rows and the tapped item itself are skipped, so the new "2"
                                // is never reset.
                                if (u == null || u.equals(selectvideo))
                                    continue;
                                if ("2".equals(u.getSelected()))
                                    u.setSelected("1");
                            }
                        }
                        // The same list object is passed back in so the adapter redraws the
                        // changed flags.
                        videoAdapter.setItems(videoList);
                        videoAdapter.notifyDataSetChanged();
                    }

                }
            }
        });
        audioListView = (ListView) findViewById(R.id.set_audio_listview);
        audioAdapter = new CallChargeSetAdapter(ChargeSetActivity.this, audioList);
        audioListView.setAdapter(audioAdapter);
        audioListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same selection rule as the video list, applied to audioList, selectedAudioSet
                // and the audio price label.
                CallChargeSet selectaudio = audioList.get(position);
                if (selectaudio != null) {
                    audioEnableBox.setChecked(true);
                    selectedAudioSet = selectaudio;
                    audioPriceText.setText(selectaudio.getName());
                    if (ConstellationUtils.safeParseInt(selectaudio.getSelected()) == 1) {
                        selectaudio.setSelected("2");
                        if (audioListView != null) {
                            for (CallChargeSet u : audioList) {
                                if (u == null || u.equals(selectaudio))
                                    continue;
                                if ("2".equals(u.getSelected()))
                                    u.setSelected("1");
                            }
                        }

                        audioAdapter.setItems(audioList);
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Runs once on the empty lists before any data arrives. Each later list change calls it
        // again.
        WatchActivity.fitListViewHeight(videoListView);
        WatchActivity.fitListViewHeight(audioListView);

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 提交收费设置
                showLoading();
                // Before the ids are read, each selected field is overwritten by the first item
                // flagged "2" in its list. A choice made through onActivityResult or a tap
                // survives only when the list has no "2" item.
                restoreSelectedVideo(videoList);
                restoreSelectedAudio(audioList);
                String audioid = "";
                String videoid = "";
                String isvoice = "0";
                String isvideo = "0";

                // No chosen item sends an empty id instead of failing.
                if (selectedAudioSet == null) {
                    audioid = "";
                } else {
                    audioid = selectedAudioSet.getCid();
                }

                if (selectedVideoSet == null) {
                    videoid = "";
                } else {
                    videoid = selectedVideoSet.getCid();
                }

                // Each enable flag is sent as "1" or "0" from its checkbox, whether or not a
                // charge id is present.
                if (audioEnableBox.isChecked()) {
                    isvoice = "1";
                } else {
                    isvoice = "0";
                }

                if (videoEnableBox.isChecked()) {
                    isvideo = "1";
                } else {
                    isvideo = "0";
                }
                ChargeSetSubmitTask chargeSetSubmitTask = new ChargeSetSubmitTask(ChargeSetActivity.this);
                String signtext = signEdit.getText().toString();
                String headUrl = avatarUrl;
                // The parameter order is audio id, video id, voice flag, video flag, signature,
                // avatar URL. The loading dialog opened above is hidden in the taskId 4 branch of
                // onResult.
                chargeSetSubmitTask.executeTask(new String[] { audioid, videoid, isvoice, isvideo, signtext, headUrl });
            }
        });

        // Each userInfo field is applied only when userInfo is non-null and the value is not
        // blank. Otherwise the layout's default text and checkbox state stay.
        if (ApplicationBase.userInfo != null && !ConstellationUtils.isBlank(ApplicationBase.userInfo.getSigntext())) {
            signEdit.setText(ApplicationBase.userInfo.getSigntext());
        }
        if (ApplicationBase.userInfo != null && !ConstellationUtils.isBlank(ApplicationBase.userInfo.getAvatar())) {
            avatarUrl = ApplicationBase.userInfo.getAvatar();
            ImageLoader.getInstance().displayImage(ApplicationBase.userInfo.getAvatar(), profileAvatarView, displayOptions);
        }
        if (ApplicationBase.userInfo != null && !ConstellationUtils.isBlank(ApplicationBase.userInfo.getGoldcoin())) {
            // The audio price label uses goldcoin and the video price label uses videocoin, each
            // shown as a per-minute amount.
            audioPriceText.setText(ApplicationBase.userInfo.getGoldcoin() + "金币/分钟");
        }
        if (ApplicationBase.userInfo != null && !ConstellationUtils.isBlank(ApplicationBase.userInfo.getVideocoin())) {
            videoPriceText.setText(ApplicationBase.userInfo.getVideocoin() + "金币/分钟");
        }
        if (ApplicationBase.userInfo != null && !ConstellationUtils.isBlank(ApplicationBase.userInfo.getCheck_voice())) {
            // Only the exact string "1" checks the box. Any other non-blank value unchecks it.
            if (ApplicationBase.userInfo.getCheck_voice().equals("1")) {
                audioEnableBox.setChecked(true);
            } else {
                audioEnableBox.setChecked(false);
            }
        }
        if (ApplicationBase.userInfo != null && !ConstellationUtils.isBlank(ApplicationBase.userInfo.getCheck_video())) {
            if (ApplicationBase.userInfo.getCheck_video().equals("1")) {
                videoEnableBox.setChecked(true);
            } else {
                videoEnableBox.setChecked(false);
            }
        }

        if (ApplicationBase.userInfo != null && !ConstellationUtils.isBlank(ApplicationBase.userInfo.getAssess())) {
            praiseTipText.setText(ApplicationBase.userInfo.getAssess());
        }

        connectTipText.setText(ApplicationBase.userInfo.getCdr());

        String starlevel = ApplicationBase.userInfo.getStar_level();
        // The array holds the full, half and empty star counts. A blank star_level leaves all
        // three at zero, so no stars are drawn.
        int[] starCount = { 0, 0, 0 };
        if (!ConstellationUtils.isBlank(starlevel)) {
            // The float's remainder modulo 1 is its fractional part. Any non-zero fraction counts
            // as exactly one half star.
            BigDecimal remainder = new BigDecimal(ConstellationUtils.safeParseFloat(starlevel) % 1);
            float remaind = remainder.floatValue();
            // Truncates the rating to whole stars. Example: "3.5" gives full 3, half 1, empty
            // 5-3-1=1; "4" gives 4, 0, 1. A rating above 5 makes the empty count negative, and its
            // loop then draws nothing.
            starCount[0] = (int) (ConstellationUtils.safeParseFloat(starlevel)) / 1;
            starCount[1] = remaind > 0 ? 1 : 0;
            starCount[2] = 5 - starCount[0] - starCount[1];
        }
        for (int i = 0; i < starCount[0]; i++) {
            ImageView starView = new ImageView(ChargeSetActivity.this);
            starView.setImageResource(R.drawable.data_star_iocn_light);
            // Every star is a 15dp square with a 15dp right margin, converted to pixels by
            // AppTool.dip2px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppTool.dip2px(ChargeSetActivity.this, 15),
                    AppTool.dip2px(ChargeSetActivity.this, 15));
            params.rightMargin = AppTool.dip2px(ChargeSetActivity.this, 15);
            starContainer.addView(starView, params);
        }
        for (int i = 0; i < starCount[1]; i++) {
            ImageView starView = new ImageView(ChargeSetActivity.this);
            starView.setImageResource(R.drawable.data_star_iocn_01);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppTool.dip2px(ChargeSetActivity.this, 15),
                    AppTool.dip2px(ChargeSetActivity.this, 15));
            params.rightMargin = AppTool.dip2px(ChargeSetActivity.this, 15);
            starContainer.addView(starView, params);
        }
        for (int i = 0; i < starCount[2]; i++) {
            ImageView starView = new ImageView(ChargeSetActivity.this);
            starView.setImageResource(R.drawable.data_star_iocn);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppTool.dip2px(ChargeSetActivity.this, 15),
                    AppTool.dip2px(ChargeSetActivity.this, 15));
            params.rightMargin = AppTool.dip2px(ChargeSetActivity.this, 15);
            starContainer.addView(starView, params);
        }

        // 获取视频收费list
        videoListJson = ApplicationBase.defaultPrefs.getString("CallChargeList2", "");
        // The lists cached under "CallChargeList2" (video) and "CallChargeList1" (audio) appear at
        // once, before the network reload replaces them.
        if (!ConstellationUtils.isBlank(videoListJson)) {
            ResponseParser responseParser = new ResponseParser();
            // The adapter is updated only when the parse returns a list.
            videoList = responseParser.parseCallCharges(videoListJson);
            if (videoList != null) {
                videoAdapter.setItems(videoList);
                videoAdapter.notifyDataSetChanged();
                WatchActivity.fitListViewHeight(videoListView);
                WatchActivity.fitListViewHeight(audioListView);
            }

        }
        // 获取语音收费list
        audioListJson = ApplicationBase.defaultPrefs.getString("CallChargeList1", "");
        if (!ConstellationUtils.isBlank(audioListJson)) {
            ResponseParser responseParser = new ResponseParser();
            audioList = responseParser.parseCallCharges(audioListJson);
            if (audioList != null) {
                audioAdapter.setItems(audioList);
                audioAdapter.notifyDataSetChanged();
                WatchActivity.fitListViewHeight(videoListView);
                WatchActivity.fitListViewHeight(audioListView);
            }

        }
        // With no connection only a toast appears, and the cached lists stay on screen.
        if (!NetState.checkNetConnection())
        // 网络异常的提示
        {
            DialogUtil.showToast(ChargeSetActivity.this, null, "网络异常，请检查网络", Toast.LENGTH_LONG);
        } else {
            // Type "2" loads the video list and "1" loads the audio list. Both replies reach
            // onResult as taskId 1 and are told apart by their "type" entry.
            TypedListLoadTask typedListLoadTaskFalse = new TypedListLoadTask(ChargeSetActivity.this);
            typedListLoadTaskFalse.executeTask(new String[] { "2" });
            TypedListLoadTask typedListLoadTaskFalse1 = new TypedListLoadTask(ChargeSetActivity.this);
            typedListLoadTaskFalse1.executeTask(new String[] { "1" });

        }

    }

    /**
     * 从列表中找出已被选中的视频收费项并记录下来
     */
    public final void restoreSelectedVideo(List<CallChargeSet> list_video_set) {
        // Keeps the first item flagged "2". A null or empty list, or one with no "2", leaves
        // selectedVideoSet as it was.
        if (list_video_set != null && list_video_set.size() > 0) {
            for (CallChargeSet callChargeSet : list_video_set) {
                if (!ConstellationUtils.isBlank(callChargeSet.getSelected()) && callChargeSet.getSelected().equals("2")) {
                    selectedVideoSet = callChargeSet;
                    break;
                }
            }
        }
    }

    /**
     * 从列表中找出已被选中的语音收费项并记录下来
     */
    public final void restoreSelectedAudio(List<CallChargeSet> list_audio_set) {
        // Same search as restoreSelectedVideo, applied to the audio list and selectedAudioSet.
        if (list_audio_set != null && list_audio_set.size() > 0) {
            for (CallChargeSet callChargeSet : list_audio_set) {
                if (!ConstellationUtils.isBlank(callChargeSet.getSelected()) && callChargeSet.getSelected().equals("2")) {
                    selectedAudioSet = callChargeSet;
                    break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies are handled. Codes 1 and 2 read a CallChargeSet from the
        // "callChargeSet" extra for audio and video; 3 is the camera, 4 the gallery and 5 the
        // crop. Every result still reaches super.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) { // 从语音收费界面返回
                selectedAudioSet = (CallChargeSet) data.getSerializableExtra("callChargeSet");
                if (selectedAudioSet != null) {
                    audioPriceText.setText(selectedAudioSet.getName());
                }
            } else if (requestCode == 2) { // 从视频收费界面返回
                selectedVideoSet = (CallChargeSet) data.getSerializableExtra("callChargeSet");
                if (selectedVideoSet != null) {
                    videoPriceText.setText(selectedVideoSet.getName());
                }
            } else if (requestCode == 3) {
                // 拍照
                try {
                    // Any exception here is swallowed, so a crop that cannot start leaves the
                    // avatar unchanged with no message.
                    startCrop(Uri.fromFile(new File(cameraImagePath)));
                } catch (Exception e) {

                }
            } else if (requestCode == 5) {
                Uri uri = null;
                if (data != null) {
                    try {
                        // The upload reads cropOutputPath, where startCrop told the crop screen to
                        // write. The returned intent only has to be non-null.
                        uri = Uri.fromFile(new File(cropOutputPath));
                        if (uri == null) {
                            return;
                        }
                        // This dialog is hidden by the taskId 3 branch of onResult.
                        showLoading();
                        AvatarUploadTask task = new AvatarUploadTask(this);
                        task.executeTask(new String[] { cropOutputPath });

                    } catch (Exception e) {

                    }

                }

            } else if (requestCode == 4) {
                if (data != null) {
                    try {
                        startCrop(data.getData());
                    } catch (Exception e) {

                    }
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hiding the previous dialog first keeps a single tracked dialog. It cannot be cancelled by
     * back or by an outside touch, so it stays until onResult hides it.
     */
    private void showLoading() {
        hideLoading();
        loadingDialog = new WaitDialog(ChargeSetActivity.this);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.shrinkToSquare();
        loadingDialog.show();

    }

    private void hideLoading() {
        // The reference is cleared only when the dialog was showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void startCrop(Uri uri) {
        // The crop output is a square whose edge is ApplicationBase.getImageSize() pixels, from a
        // 1:1 aspect ratio with scaling on.
        int size = ApplicationBase.getImageSize();
        try {
            Intent intent = new Intent(this, CropPhoto.class);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", true);
            intent.putExtra("quality", 85);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", size);
            intent.putExtra("outputY", size);
            intent.putExtra("scale", true);
            // With return-data off, the image is written to cropOutputPath through EXTRA_OUTPUT
            // instead of being returned in the intent, and request code 5 reads it from there.
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropOutputPath)));
            // A missing crop activity throws ActivityNotFoundException, which is caught, so
            // nothing happens.
            startActivityForResult(intent, 5);

        } catch (ActivityNotFoundException e) {

        }
    }

    @Override
    public final void onResult(int taskId, Map<String, Object> result) {
        if (taskId == 1) {// 获取收费list
            String type = (String) result.get("type");
            // A null or empty loaded list keeps the list already shown, such as the cached one
            // from preferences. Otherwise the loaded list replaces the field, so row clicks then
            // read it.
            if (type.equals("1")) {
                List<CallChargeSet> loadedAudio = (List<CallChargeSet>) result.get("result");
                AppLogs.logWarnWithTag("chargeset", "获取收费list1为=" + loadedAudio);
                if (loadedAudio != null && loadedAudio.size() > 0) {
                    audioList = loadedAudio;
                    audioAdapter.setItems(audioList);
                    audioAdapter.notifyDataSetChanged();
                    WatchActivity.fitListViewHeight(videoListView);
                    WatchActivity.fitListViewHeight(audioListView);
                }

            } else if (type.equals("2")) {
                List<CallChargeSet> loadedVideo = (List<CallChargeSet>) result.get("result");
                AppLogs.logWarnWithTag("chargeset", "获取收费list2为=" + loadedVideo);
                if (loadedVideo != null && loadedVideo.size() > 0) {
                    videoList = loadedVideo;
                    videoAdapter.setItems(videoList);
                    videoAdapter.notifyDataSetChanged();
                    WatchActivity.fitListViewHeight(videoListView);
                    WatchActivity.fitListViewHeight(audioListView);
                }
            }

        } else if (taskId == 3) {// 上传头像
            // The dialog closes first, whatever the outcome.
            hideLoading();
            if (result != null) {
                String url = (String) result.get("avatar");
                // A non-blank "avatar" URL is kept for the next submit, shown in avatarView, and
                // announced with a "RE_FETCH_MYINFO" broadcast.
                if (!ConstellationUtils.isBlank(url)) {
                    avatarUrl = url;
                    ImageLoader.getInstance().displayImage(avatarUrl, avatarView, displayOptions);
                    Intent i = new Intent("RE_FETCH_MYINFO");
                    sendBroadcast(i);
                } else {
                    String code = (String) result.get("code");
                    // Code "105" gives a toast rejecting the image content. Other codes show
                    // nothing.
                    if (code.equals("105")) {
                        Toast.makeText(ChargeSetActivity.this, "请不要上传黄图", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
            }

        } else if (taskId == 4) {// 提交个性签名和收费列表
            hideLoading();
            if (result != null) {
                String responseString = (String) result.get("content");
                // errno 0 confirms, broadcasts "RE_FETCH_MYINFO" and closes the screen. 303 shows
                // the server's "content" text, and any other errno shows a generic failure toast.
                // A null result only closes the dialog.
                int errno = (Integer) (result.get("errno"));
                if (errno == 0) {
                    Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent("RE_FETCH_MYINFO");
                    sendBroadcast(i);
                    finish();
                } else if (errno == 303) {
                    Toast.makeText(this, responseString, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }
}
