/*
 * Shows a paged ranking list of user pairs. On first show it fills the adapter from a JSON list
 * cached in shared preferences, then calls setRefreshing so the list view starts a pull-down
 * refresh. Pull-down and pull-up both go through requestRankingUsers to RankingUserListTask. The
 * task's callback replaces or appends rows, moves offset forward, caches the first page and turns
 * on both pull directions. refreshMode carries that pull mode between the callback and
 * onVisibilityChanged, so the mode is applied again when the fragment is shown.
 */
package com.evnelix.ranking.views.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pkmmte.view.CircularImageView;
import com.evnelix.R;
import com.evnelix.common.CommonHelper;
import com.evnelix.common.asynctask.AsyncTaskBase;
import com.evnelix.common.view.BaseListAdapter;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshBase.Mode;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshListView;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.nearby.entity.UserBaseInfo;
import com.evnelix.ranking.entity.LoveRankingUser;
import com.evnelix.ranking.task.RankingUserListTask;

import java.util.List;

import org.json.JSONObject;

public class LoveRankingListFragment extends BaseRankingListFragment {
	private static final String TAG = "LoveRankingListFragment";
	LoveRankingAdapter adapter;
	/**
	 * Starts DISABLED, so the list cannot be pulled before the first response; the callback
	 * switches it to BOTH.
	 */
	Mode refreshMode = Mode.DISABLED;
	/**
	 * Count of rows loaded so far, sent as the start index of the next request; for example, after
	 * two full pages of 20 it is 40.
	 */
	int offset;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Built once per fragment instance, so each view made by onCreateView gets the same
    	// adapter and its rows again.
    	adapter = new LoveRankingAdapter(getActivity());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = super.onCreateView(inflater, container, savedInstanceState);
		getListView().setAdapter(adapter);
		return view;
    }
    
    @Override
	public final void onVisibilityChanged(boolean firstShow, boolean visible) {
    	// Applies the stored mode each time the fragment becomes visible; in BOTH mode any refresh
    	// still shown is ended before the mode is set.
    	if (visible) {
	    	PullToRefreshListView lv = getListView();
	    	
	    	if (lv != null) {
	    		if (refreshMode == Mode.BOTH) {
	    			lv.onRefreshComplete();
	    		}
	    		lv.setMode(refreshMode);
			}
		}
    	
		if (firstShow) {
			// Same key the callback writes for the first page; the empty default means nothing is
			// cached for this ranking type.
			String ranklistContent = SharedPrefsHelper.getString("ranklist_" + rankingTypeName, "");
			List<LoveRankingUser> ranking = null;
			
			if (!"".equals(ranklistContent)) {
				ranking = CommonHelper.gson.fromJson(ranklistContent, new TypeToken<List<LoveRankingUser>>() {}.getType());
			}
			
			// A null or empty cached list leaves the adapter untouched.
			if (ranking != null && !ranking.isEmpty()) {
				adapter.setItems(ranking);
				adapter.notifyDataSetChanged();
				
			}
			
			PullToRefreshListView lv = getListView();
			
			// The request is only sent when the list view exists: the refresh it starts sends it
			// (onPullDownToRefresh), and its refresh state is driven from the callback.
			if (lv != null) {
		    	lv.setRefreshing(false);
			}
			
		}
	}
	
	private void requestRankingUsers() {
		RankingUserListTask task = new RankingUserListTask();
		task.setCallback(requestCallback);
		// Arguments are the ranking type, the start offset as a string and a page size of 20; a
		// first page sends type, "0", "20".
		task.execute(new String[] {rankingTypeName, "" + offset, "20"});
	}
	
	private AsyncTaskBase.TaskCallback<Void, JSONObject> requestCallback = new AsyncTaskBase.TaskCallback<Void, JSONObject>() {
		@Override
		protected final void onPostExecute(JSONObject result) {
			try {
				// Only errno 0 counts as success; a missing errno reads as -1, so a null result or
				// one without errno shows the failure toast.
				if (result != null && result.optInt("errno", -1) == 0) {
					String dataContent = result.optString("data");
					List<LoveRankingUser> ranking = CommonHelper.gson.fromJson(dataContent,
							new TypeToken<List<LoveRankingUser>>() {}.getType());
					// Returning here still runs the finally block, so the refresh indicator stops
					// even when the data cannot be read.
					if (ranking == null) {
						return;
					}
					
					// Offset 0 means a fresh first page: it replaces the rows and its raw JSON is
					// cached for the next first show. Later pages are appended and not cached.
					if (offset == 0) {
						adapter.setItems(ranking);
						SharedPrefsHelper.saveString("ranklist_" + rankingTypeName, dataContent);
					} else {
						adapter.addItems(ranking);
					}
					adapter.notifyDataSetChanged();
					// An empty page leaves offset unchanged, so the next pull-up asks for the same
					// range again.
					offset += ranking.size();
				} else {
					showToast(R.string.loading_failed);
				}
			} finally {
				// Runs on success, on failure, on the early return and on a parse exception, so
				// the refresh always ends and both pull directions are turned on. refreshMode is
				// saved even with no list view, so onVisibilityChanged can apply it later.
				PullToRefreshListView lv = getListView();
				
				if (lv != null) {
					lv.onRefreshComplete();
					lv.setMode(Mode.BOTH);
				}
				refreshMode = Mode.BOTH;
			}
		}
	};
    
	@Override
	public final void onPullDownToRefresh() {
		AppLogs.logWarnWithTag(TAG, rankingTypeName + ": onPullDownToRefresh");
		// With offset reset, the callback takes the response as a first page and replaces the list
		// rather than appending to it.
		offset = 0;
		requestRankingUsers();
		
	}
	
	@Override
	public final void onPullUpToRefresh() {
		AppLogs.logWarnWithTag(TAG, rankingTypeName + ": onPullUpToRefresh");
		// Offset is kept, so the request continues from the end of the rows already loaded.
		requestRankingUsers();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// do nothing
	}
    
	/**
	 * Binds each child view of love_ranking_list_item whose id is listed in the constructor. The
	 * four SparseIntArrays map positions 0 to 2 to special resources for the top three rows.
	 */
	final class LoveRankingAdapter extends BaseListAdapter {
		private final SparseIntArray orderImageIds;
		private final SparseIntArray headBorderColors;
		private final SparseIntArray closeNumBgColors;
		private final SparseIntArray closeNumTextColors;
		private DisplayImageOptions imageOptions;
		
		@Override
		protected final void bindView(final int position, View view, Object item) {
			final LoveRankingUser user = (LoveRankingUser) item;
			
			switch (view.getId()) {
			case R.id.orderImageView:
				TextView numTextView = (TextView) view;
				// SparseIntArray.get returns 0 for a missing key, so rows from position 3 on get
				// no badge and no number. Position 0 shows badge one and the text "1".
				int orderImage = orderImageIds.get(position);
				
				if (orderImage == 0) {
					numTextView.setBackgroundResource(0);
					numTextView.setText("");
				} else {
					numTextView.setBackgroundResource(orderImage);
					numTextView.setText("" + (position + 1));
				}
				break;
				
			case R.id.imageView1:
				CircularImageView headImageView1 = (CircularImageView) view;
				// Positions past 2 have no entry and fall back to the extra border color.
				headImageView1.setBorderColor(getResources().getColor(headBorderColors.get(position, R.color.head_border_color_extra)));
				CommonHelper.imageLoader.displayImage(user.getFrom_avatar(), headImageView1, imageOptions);
				headImageView1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						UserBaseInfo baseInfo = new UserBaseInfo();
						baseInfo.setUserid(user.getFrom_userid());
						baseInfo.setAvatar(user.getFrom_avatar());
						baseInfo.setNickname(user.getFrom_nickname());
						// This left avatar opens the profile built from the from_ fields; the
						// right avatar below uses the other user's fields.
						ActivityLauncher.openUserInfoDetail(getActivity(), user.getFrom_userid(), baseInfo);
					}
				});
				break;
				
			case R.id.imageView2:
				CircularImageView headImageView2 = (CircularImageView) view;
				headImageView2.setBorderColor(getResources().getColor(headBorderColors.get(position, R.color.head_border_color_extra)));
				CommonHelper.imageLoader.displayImage(user.getAvatar(), headImageView2, imageOptions);
				headImageView2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						UserBaseInfo baseInfo = new UserBaseInfo();
						baseInfo.setUserid(user.getUserid());
						baseInfo.setAvatar(user.getAvatar());
						baseInfo.setNickname(user.getNickname());
						ActivityLauncher.openUserInfoDetail(getActivity(), user.getUserid(), baseInfo);
					}
				});
				break;
				
			case R.id.nameTextView1:
				TextView nameTextView1 = (TextView) view;
				setTextOrEmpty((TextView)view, user.getFrom_nickname());
				String vipLevel1 = user.getFrom_vip_level();
				// An empty or "0" VIP level gives black text; any other value gives red.
				if (TextUtils.isEmpty(vipLevel1) || "0".equals(vipLevel1)) {
					nameTextView1.setTextColor(Color.BLACK);
				} else {
					nameTextView1.setTextColor(Color.RED);
				}
				break;
				
			case R.id.nameTextView2:
				TextView nameTextView2 = (TextView) view;
				setTextOrEmpty((TextView)view, user.getNickname());
				String vipLevel2 = user.getVip_level();
				if (TextUtils.isEmpty(vipLevel2) || "0".equals(vipLevel2)) {
					nameTextView2.setTextColor(Color.BLACK);
				} else {
					nameTextView2.setTextColor(Color.RED);
				}
				break;
				
			case R.id.closeNumTextView:
				TextView closeNumTextView = (TextView) view;
				// mutate() keeps the color change on this row's background instead of changing a
				// drawable that other rows may share. The cast requires the layout to give this
				// view a GradientDrawable background.
				GradientDrawable gradientDrawable = (GradientDrawable) closeNumTextView.getBackground().mutate();
				gradientDrawable.setColor(getResources().getColor(closeNumBgColors.get(position, R.color.close_num_bg_color_extra)));
				closeNumTextView.setTextColor(getResources().getColor(closeNumTextColors.get(position, R.color.close_num_text_color_extra)));
				
				setTextOrEmpty((TextView)view, getString(R.string.format_close_number, user.getFriendly()));
				break;
				
			case R.id.rankStateImageView:
				ImageView rankStateImageView = (ImageView) view;
				// Trend "1" shows the rise icon and "2" the drop icon; any other value, null
				// included, clears the image.
				if ("1".equals(user.getTrend())) {
					rankStateImageView.setImageResource(R.drawable.love_parade_rise_icon);
				} else if ("2".equals(user.getTrend())) {
					rankStateImageView.setImageResource(R.drawable.love_parade_drop_icon);
				} else {
					rankStateImageView.setImageResource(0);
				}
				break;
				
			default:
				break;
			}
		}
		
		public LoveRankingAdapter(Context context) {
			super(context, 
					R.layout.love_ranking_list_item, 
					new int[] {
						R.id.imageView1,
						R.id.orderImageView,
						R.id.nameTextView1,
						R.id.imageView2,
						R.id.nameTextView2,
						R.id.closeNumTextView,
						R.id.rankStateImageView,
					}
			);
			
			orderImageIds = new SparseIntArray();
			// The keys are appended in ascending order, which SparseIntArray.append needs for its
			// fast path.
			orderImageIds.append(0, R.drawable.love_parade_one);
			orderImageIds.append(1, R.drawable.love_parade_two);
			orderImageIds.append(2, R.drawable.love_parade_three);
			
			headBorderColors = new SparseIntArray();
			headBorderColors.append(0, R.color.head_border_color_1);
			headBorderColors.append(1, R.color.head_border_color_2);
			headBorderColors.append(2, R.color.head_border_color_3);
			
			closeNumBgColors = new SparseIntArray();
			closeNumBgColors.append(0, R.color.close_num_bg_color_1);
			closeNumBgColors.append(1, R.color.close_num_bg_color_2);
			closeNumBgColors.append(2, R.color.close_num_bg_color_3);
			
			closeNumTextColors = new SparseIntArray();
			closeNumTextColors.append(0, R.color.close_num_text_color_1);
			closeNumTextColors.append(1, R.color.close_num_text_color_2);
			closeNumTextColors.append(2, R.color.close_num_text_color_3);

			// Avatars are cached in memory and on disk and decoded as RGB_565. The same square
			// placeholder appears while loading, for an empty URI and on failure.
			imageOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.ms_common_def_header_square)
					.showImageForEmptyUri(R.drawable.ms_common_def_header_square)
					.showImageOnFail(R.drawable.ms_common_def_header_square)
					.build();
		}
	}
}
