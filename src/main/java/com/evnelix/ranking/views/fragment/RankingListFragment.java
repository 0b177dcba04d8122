/*
 * Shows one ranking list in a pull-to-refresh list and plays a listed user's audio sign through
 * the earpiece. When the page first becomes visible, onVisibilityChanged shows the list cached
 * under "ranklist_" plus the type name and starts a refresh. The refresh runs onPullDownToRefresh
 * and requestRankingList, and RankingRequestCallback writes the result back into adapter, offset
 * and refreshMode. Playback starts from SignClickListener through onSignClick. The adapter's
 * playingPosition marks the row being played, and refreshVisibleItems rebinds only the rows whose
 * state changed. Playback stops on completion or error, on a second tap, on an item click, when
 * the page is hidden, on the close broadcast and in onDestroyView.
 */
package com.evnelix.ranking.views.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.common.CommonHelper;
import com.evnelix.common.asynctask.AsyncTaskBase;
import com.evnelix.common.event.AppEventHub;
import com.evnelix.common.util.AudioPlayer;
import com.evnelix.common.util.BitmapHelper;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.ImageSaveUtil;
import com.evnelix.common.view.BaseListAdapter;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshBase;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshListView;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.util.SoundManager;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.nearby.entity.UserBaseInfo;
import com.evnelix.ranking.entity.RankingUser;
import com.evnelix.ranking.task.RankingUserListTask;
import com.evnelix.view.BaseFragmentActivity;

import java.util.List;
import java.util.Map;

public class RankingListFragment extends BaseRankingListFragment {
    RankingAdapter adapter;
    /**
     * Count of rows already loaded, sent as the start index of the next request. Pull-down resets
     * it to 0, and the callback adds the size of each page it receives.
     */
    int offset;
    /**
     * Mode applied each time the page becomes visible. It stays DISABLED, so pulling is off, until
     * the request callback sets BOTH after the first response.
     */
    PullToRefreshBase.Mode refreshMode = PullToRefreshBase.Mode.DISABLED;
    private IntentFilter filter;
    /**
     * Any broadcast with this exact action string stops playback. It is registered in onStart, and
     * the matching unregisterReceiver call is in onDestroyView.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ranking.fragment.close.audio.acaion")) {
                stopPlaying();
            }
        }
    };
    /**
     * One callback object serves every request this fragment makes. It writes back into adapter,
     * offset and refreshMode.
     */
    private AsyncTaskBase.TaskCallback requestCallback = new RankingRequestCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created once per fragment instance in onCreate, so loaded rows stay in it
        // when the view is recreated.
        adapter = new RankingAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The list view comes from the base class's onCreateView, so the adapter can only be
        // attached after that call.
        getListView().setAdapter(adapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        filter = new IntentFilter();
        filter.addAction("ranking.fragment.close.audio.acaion");
        getActivity().registerReceiver(closeReceiver, filter);
    }

    @Override
    public final void onVisibilityChanged(boolean firstResumed, boolean visibleToUser) {
        if (visibleToUser) {
            final PullToRefreshListView pullListView = getListView();
            if (pullListView != null) {
                // BOTH means a response has already been handled. onRefreshComplete ends any
                // refresh state still showing before setMode re-enables pulling both ways.
                if (refreshMode == PullToRefreshBase.Mode.BOTH) {
                    pullListView.onRefreshComplete();
                }
                pullListView.setMode(refreshMode);
            }
        } else {
            // 停止播放声音
            stopPlaying();
        }

        if (firstResumed) {
            // This is the same key RankingRequestCallback writes when offset is 0. With no saved
            // list the default is empty and no parse is attempted.
            final String json = SharedPrefsHelper.getString("ranklist_" + rankingTypeName, "");
            List<RankingUser> items = null;
            // The parse result is assigned inside the condition, so the adapter is only filled
            // when the cached JSON yields a non-empty list.
            if (!"".equals(json) && (items = CommonHelper.gson.fromJson(json, new RankingUserListToken().getType())) != null
                    && !items.isEmpty()) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
            final PullToRefreshListView pullListView = getListView();
            if (pullListView != null) {
                // The refresh it starts sends the first request (onPullDownToRefresh); pulling stays off meanwhile.
                pullListView.setRefreshing(false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void stopPlaying() {
        // 停止听筒播放器的播放
        AppEventHub.getInstance().setConnectionCallback(null);
        AppEventHub.getInstance().disconnect();
        // This cast requires the host activity to be a BaseFragmentActivity, which owns the
        // headset receiver.
        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        activity.unregisterHeadsetReceiver();

        AudioPlayer.getInstance().stop();
        // The old position is read before it is reset so that row can be rebound to show its play
        // icon again. With nothing playing it is -1, which refreshVisibleItems skips.
        final int playPosition = adapter.getPlayingPosition();
        adapter.setPlayingPosition(-1);
        refreshVisibleItems(playPosition);
    }

    /**
     * Ends the sign that is playing, with its earpiece routing and headset receiver, before
     * another one starts; onSignClick then moves the row highlight itself.
     */
    private void releasePlayer() {
        AppEventHub.getInstance().setConnectionCallback(null);
        AppEventHub.getInstance().disconnect();
        ((BaseFragmentActivity) getActivity()).unregisterHeadsetReceiver();
        AudioPlayer.getInstance().stop();
    }

    private void requestRankingList() {
        final RankingUserListTask task = new RankingUserListTask();
        task.setCallback(requestCallback);
        // The task receives the type name, the offset as a string and a page size of 15. For
        // example, after two full pages offset is 30 and the next request asks for 15 rows
        // starting at 30.
        task.execute(new String[] { rankingTypeName, "" + offset, "15"});
    }

    @Override
    public final void onPullDownToRefresh() {
        AppLogs.logWarnWithTag("RankingListFragment", rankingTypeName + ": onPullDownToRefresh");
        // Offset 0 makes the callback replace the rows instead of appending them and rewrite the
        // cached first page.
        offset = 0;
        requestRankingList();
    }

    @Override
    public final void onPullUpToRefresh() {
        AppLogs.logWarnWithTag("RankingListFragment", rankingTypeName + ": onPullUpToRefresh");
        // Offset is left as is, so the response is appended after the rows already shown.
        requestRankingList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 停止听筒播放器的播放
        AppEventHub.getInstance().setConnectionCallback(null);
        AppEventHub.getInstance().disconnect();
        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        activity.unregisterHeadsetReceiver();
        AudioPlayer.getInstance().stop();
        // No row refresh happens here because the list view is being torn down. Only the adapter
        // state is cleared.
        adapter.setPlayingPosition(-1);

        getActivity().unregisterReceiver(closeReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is fetched through the parent's adapter with the raw click position. Anything
        // that is not a RankingUser is ignored.
        final Object obj = parent.getAdapter().getItem(position);
        if (obj != null && obj instanceof RankingUser) {
            stopPlaying();
            AppLogs.logWarnWithTag("tester", rankingTypeName);
            final RankingUser rankingUser = (RankingUser) obj;
            
            // Copies the ranking row into the profile object passed to the detail screen. The
            // row's duration becomes signsoundtime.
            UserBaseInfo userBaseInfo=new UserBaseInfo();
            userBaseInfo.setUserid(rankingUser.getUserid());
            userBaseInfo.setAge(rankingUser.getAge());
            userBaseInfo.setAvatar(rankingUser.getAvatar());
            userBaseInfo.setGender(rankingUser.getGender());
            userBaseInfo.setNickname(rankingUser.getNickname());
            userBaseInfo.setSignsound(rankingUser.getSignsound());
            userBaseInfo.setSignsoundtime(rankingUser.getDuration());
            userBaseInfo.setSigntext(rankingUser.getSigntext());
            ActivityLauncher.openUserInfoDetail(getActivity(), rankingUser.getUserid(), userBaseInfo);
        }
    }

    /**
     * Only clicks on audioSignLayout are handled. Tapping the row that is already playing stops
     * it. Any other row ends the current sign, routes sound, starts the new URL and moves the
     * highlight.
     */
    public final void onSignClick(final int position, View signLayout, RankingUser rankingUser) {
        if (R.id.audioSignLayout == signLayout.getId()) {
            if (adapter.getPlayingPosition() == position) {
                stopPlaying();
            } else {
                releasePlayer();
                // 开启听筒播放
                AppEventHub.getInstance().setConnectionCallback(new AppEventHub.ConnectionCallback() {

                    @Override
                    public void onConnected() {
                        BaseFragmentActivity.applySpeakerState(false);
                    }

                    @Override
                    public void onDisconnected() {
                        if (SoundManager.getInstance().isHeadsetPlugged()) {
                            BaseFragmentActivity.applySpeakerState(false);
                        } else {
                            BaseFragmentActivity.applySpeakerState(true);
                        }
                    }
                });
                AppEventHub.getInstance().connect();
                ((BaseFragmentActivity) getActivity()).registerHeadsetReceiver();

                // Both the error path and the completion path go through stopPlaying, so the row
                // highlight is always cleared when playback ends on its own.
                final AudioPlayer.AudioPlayListener listener = new AudioPlayer.AudioPlayListener() {
                    @Override
                    public void onError() {
                        stopPlaying();
                    }

                    @Override
                    public void onComplete() {
                        stopPlaying();
                    }
                };
                AudioPlayer.getInstance().playUrl(rankingUser.getSignsound(), listener);
                // The previous position is read before the new one is stored so both rows get
                // rebound. For example, if row 2 is playing and row 5 is tapped, the call becomes
                // refreshVisibleItems(2, 5).
                final int playPosition = adapter.getPlayingPosition();
                adapter.setPlayingPosition(position);
                refreshVisibleItems(playPosition, position);
            }
        }
    }

    /**
     * Rebinds in place only those adapter positions that are currently on screen, by passing the
     * existing child view to adapter.getView. Negative positions are skipped. The work is posted
     * with runOnUiThread, so views are only touched on the UI thread whatever thread calls this.
     */
    private void refreshVisibleItems(final int... playPositions) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PullToRefreshListView pullListView = getListView();
                if (pullListView != null) {
                    ListView listView = pullListView.getRefreshableView();
                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    int lastVisiblePosition = listView.getLastVisiblePosition();
                    for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                        for (int j = 0; j < playPositions.length; j++) {
                            final int playPosition = playPositions[j];
                            if (playPosition < 0) {
                                continue;
                            }
                            // Converts an adapter position to a list index. For example, with 1
                            // header, position 3 is list index 4. If the first visible index is 2,
                            // the view is child 2 and it is rebound as adapter position 4 - 1 = 3.
                            int newIndex = playPosition + listView.getHeaderViewsCount();
                            if (newIndex >= 0 && newIndex == i) {
                                View view = listView.getChildAt(i - firstVisiblePosition);
                                adapter.getView(i - listView.getHeaderViewsCount(), view, listView);
                            }
                        }
                    }
                }
            }
        });
    }

    final class RankingAdapter extends BaseListAdapter {
        /**
         * Only positions 0 to 2 have crown drawables. SparseIntArray.get returns 0 for every other
         * position, and 0 hides the crown in bindView.
         */
        private final SparseIntArray crownResIds = new SparseIntArray();
        /**
         * Positions 0 to 2 get the orange badge background. Every other position falls back to the
         * grey default given in bindView.
         */
        private final SparseIntArray orderResIds = new SparseIntArray();
        private Map<String, String> medalIcons = null;
        /**
         * Adapter position of the row whose sign is playing, or -1 when nothing plays. The
         * fragment updates it, and the setter itself does not redraw any row.
         */
        private int playingPosition;

        public RankingAdapter(Context context) {
            super(context, R.layout.ranking_list_item, new int[] {R.id.imageView, R.id.crownImageView, R.id.orderTextView,
                    R.id.nameTextView, R.id.genderTextView, R.id.audioSignTextView, R.id.giftPointsTextView,
                    R.id.audioSignLayout, R.id.playImageView, R.id.playingImageView, R.id.user_vip, R.id.medal_img,
                    R.id.yourself_photo_point, R.id.signTextView});
            crownResIds.append(0, R.drawable.ms_rankings_crown_one);
            crownResIds.append(1, R.drawable.ms_rankings_crown_two);
            crownResIds.append(2, R.drawable.ms_rankings_crown_three);
            orderResIds.append(0, R.drawable.ms_rankings_order_orange_bj);
            orderResIds.append(1, R.drawable.ms_rankings_order_orange_bj);
            orderResIds.append(2, R.drawable.ms_rankings_order_orange_bj);
            playingPosition = -1;

            final ResponseParser parser = new ResponseParser();
            // Medal id to icon URL map, parsed once when the adapter is built and used by the
            // medal_img case.
            medalIcons = parser.parseMedalIcons();
        }

        @Override
        protected final void bindView(final int position, View view, Object item) {
            final RankingUser user = (RankingUser) item;
            int resId;
            switch (view.getId()) {
                case R.id.nameTextView:
                    // 设置昵称文本
                    final TextView textView = (TextView) view;
                    setTextOrEmpty(textView, user.getNickname());

                    // 设置文本颜色
                    final String isVip = user.getVip_level();
                    int color;
                    // The name turns red for any VIP level that is present and not "0", and black
                    // otherwise.
                    if (!TextUtils.isEmpty(isVip) && !"0".equals(isVip)) {
                        color = 0xffff0000;
                    } else {
                        color = 0xff000000;
                    }
                    textView.setTextColor(color);
                    break;
                case R.id.crownImageView:
                    final ImageView crownImageView = (ImageView) view;
                    // From position 3 onward get returns 0, so the crown is hidden and
                    // setImageResource(0) clears the image left from a recycled row.
                    resId = crownResIds.get(position);
                    crownImageView.setVisibility((resId == 0) ? View.GONE : View.VISIBLE);
                    crownImageView.setImageResource(resId);
                    break;
                case R.id.orderTextView:
                    int order = position + 1;
                    // Only ranks 1 to 10 get a number badge. For example, position 10 gives order
                    // 11, so the badge is hidden.
                    if (order > 10 || order <= 0) {
                        view.setVisibility(View.GONE);
                        break;
                    }
                    view.setVisibility(View.VISIBLE);

                    int shapeBJWidth = 0;
                    int shapeBJHeight = 0;
                    resId = orderResIds.get(position, R.drawable.ms_rankings_order_grey_bj);
                    // The rounded mask bitmap is made at the source bitmap's width and height.
                    // Drawing the source with SRC_IN keeps its pixels only where the mask is
                    // opaque, which gives the badge the mask's rounded corner.
                    Bitmap sourceBitmap = BitmapHelper.toBitmap(context.getResources().getDrawable(resId), 0, 0);

                    shapeBJWidth = sourceBitmap.getWidth();
                    shapeBJHeight = sourceBitmap.getHeight();
                    Bitmap shapeBg = BitmapHelper.toBitmap(context.getResources().getDrawable(R.drawable.shape_bottom_right_round_rect),
                            shapeBJWidth, shapeBJHeight);

                    Resources res = context.getResources();
                    // 用圆角形状裁剪排名背景图
                    Canvas canvas = new Canvas(shapeBg);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, paint);
                    view.setBackgroundDrawable(new BitmapDrawable(res, shapeBg));

                    final TextView orderTextView = (TextView) view;
                    setTextOrEmpty(orderTextView, "" + (position + 1));
                    break;
                case R.id.genderTextView:
                    final TextView genderTextView = (TextView) view;
                    resId = "1".equals(user.getGender()) ? R.drawable.ms_male_icon_small : R.drawable.ms_female_icon_small;
                    genderTextView.setBackgroundResource(resId);
                    setTextOrEmpty(genderTextView, user.getAge());
                    break;
                case R.id.audioSignTextView:
                    final TextView audioSignTextView = (TextView) view;
                    setTextOrEmpty(audioSignTextView, context.getString(R.string.format_audio_sign_text, user.getDuration()));
                    break;
                case R.id.imageView:
                    final ImageView imageView = (ImageView) view;
                    CommonHelper.imageLoader.displayImage(user.getAvatar(), imageView);
                    break;
                case R.id.giftPointsTextView:
                    final TextView giftPointsTextView = (TextView) view;
                    setTextOrEmpty(giftPointsTextView, user.getDescription());
                    break;
                case R.id.audioSignLayout:
                    String duration = user.getDuration();
                    // A blank duration counts as "0". The sign layout and its click listener exist
                    // only when the parsed value is non-zero, so a recycled hidden row keeps no
                    // old listener.
                    if (ConstellationUtils.isBlank(duration)) {
                        duration = "0";
                    }
                    final boolean hasAudioSign = ConstellationUtils.safeParseInt(duration) != 0;
                    view.setVisibility(hasAudioSign ? View.VISIBLE : View.GONE);
                    view.setOnClickListener(hasAudioSign ? new SignClickListener(RankingListFragment.this, position, user) : null);

                    duration = user.getDuration();
                    if (ConstellationUtils.isBlank(duration)) {
                        duration = "0";
                    }
                    int resultMinWidth;
                    // The width depends on the number of digits. "9" or "45" use the normal width,
                    // while "120" uses the expanded width.
                    if (duration.length() < 3) {
                        resultMinWidth = context.getResources().getDimensionPixelSize(R.dimen.list_view_sound_sign_layout_width);
                    } else {
                        resultMinWidth = context.getResources().getDimensionPixelSize(R.dimen.list_view_sound_sign_layout_expand_width);
                    }
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.width = resultMinWidth;
                    view.setLayoutParams(params);
                    break;
                case R.id.playingImageView:
                    // The animated indicator shows and runs only on the playing row. The
                    // playImageView case below is its inverse, showing the static play icon on
                    // every other row.
                    boolean isPlaying = playingPosition == position;
                    view.setVisibility(isPlaying ? View.VISIBLE : View.INVISIBLE);
                    AnimationDrawable drawable = (AnimationDrawable) view.getBackground();
                    if (isPlaying) {
                        drawable.start();
                    } else {
                        drawable.stop();
                    }
                    break;
                case R.id.playImageView:
                    isPlaying = playingPosition == position;
                    view.setVisibility(isPlaying ? View.INVISIBLE : View.VISIBLE);
                    break;
                case R.id.signTextView:
                    TextView sigview = (TextView) view;
                    setTextOrEmpty(sigview, user.getSigntext());
                    break;
                case R.id.user_vip:
                    final ImageView imageVip = (ImageView) view;
                    if (!ConstellationUtils.isBlank(user.getVip_level()) && !user.getVip_level().equals("0")) {
                        imageVip.setVisibility(View.VISIBLE);
                        ImageSaveUtil.showVipLevel(imageVip, user.getVip_level());
                    } else {
                        // The bitmap is cleared as well as hidden so a recycled view does not
                        // carry another user's VIP icon.
                        imageVip.setImageBitmap(null);
                        imageVip.setVisibility(View.GONE);
                    }

                    break;
                case R.id.medal_img:
                    final ImageView imageviewmedal = (ImageView) view;
                    boolean valid = medalIcons != null;
                    valid &= medalIcons.size() > 0;
                    String medalurl = null;
                    // Only the first medal id is shown. An id missing from the map gives a null
                    // URL, which is still handed to the image loader.
                    if (valid && user.getMedal_id() != null && user.getMedal_id().size() > 0) {
                        String medalid = user.getMedal_id().get(0);
                        medalurl = medalIcons.get(medalid);
                        imageviewmedal.setVisibility(View.VISIBLE);
                        CommonHelper.imageLoader.displayImage(medalurl, imageviewmedal);
                    } else {
                        imageviewmedal.setVisibility(View.GONE);
                        imageviewmedal.setImageBitmap(null);
                    }

                    break;
                case R.id.yourself_photo_point:
                    final ImageView imageviewphoto = (ImageView) view;
                    // Together these checks make the badge visible only when avatar_verify is
                    // exactly "1".
                    boolean value = !user.getAvatar_verify().equals("0");
                    value &= user.getAvatar_verify().equals("1");

                    if (value) {
                        imageviewphoto.setVisibility(View.VISIBLE);
                        imageviewphoto.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
                    } else {
                        imageviewphoto.setVisibility(View.GONE);
                    }

                    break;

                default:
                    break;
            }
        }

        public final void setPlayingPosition(int playingPosition) {
            this.playingPosition = playingPosition;
        }

        public final int getPlayingPosition() {
            return playingPosition;
        }
    }

}
