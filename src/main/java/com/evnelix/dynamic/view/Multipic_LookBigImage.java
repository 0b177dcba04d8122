/*
 * Full-screen pager over a UserPhotos list passed in the intent, starting at the "curretPage"
 * index. With formIndex 0 it works as a selection view: taps on the image show or hide the title
 * and bottom bars, and the right button flips the current photo's flag, with at most 9 chosen.
 * Each flip sends a broadcast that Dynamic_Multipic_Activity uses to keep its selection in step.
 * With any other formIndex, the right button only shows the position as "n/total". onPageSelected
 * keeps currentInfo matched to the visible page so that the toggle acts on the photo shown.
 */
package com.evnelix.dynamic.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.common.callback.ResultListener;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.ResourceUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.dynamic.adapter.ImagePagerAdapter;
import com.evnelix.model.entity.DragUserAlbumInfo;
import com.evnelix.more.view.photo.MyViewPager;
import com.evnelix.user.model.UserPhotos;
import com.evnelix.view.BaseActivity;

public class Multipic_LookBigImage extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener{
	private MyViewPager viewPager;
	private ImagePagerAdapter pagerAdapter;
	private RelativeLayout titleLayout,bottomLayout;
	private UserPhotos userPhotos=null;
	private int formIndex = 0;// 来自那里 0 发布动态入口
	private boolean titleShown;
	private Button totalCountButton;
	private LinearLayout rightLayout;
	private Button rightButton;
	private TextView titleText3;
	DragUserAlbumInfo currentInfo;
	/**
	 * Starts from the caller's "chooseSize" and follows every flip made here; initTitleBar shows
	 * it.
	 */
	int chosenCount=0;
	private int currentPage = 0;
	private int albumCount = 0;

	private ResultListener eventListener = new ResultListener() {
		@Override
		public final void onResultWithArgs(final int eventModel, final Object ob,
				final Object subModel, final Object subOb) {

		}
			@Override
			public final void onResult(final int eventModel, final Object ob) {
				// Event 3 closes the viewer and event 4 (an image tap) toggles the bars; other
				// codes and onResultWithArgs do nothing.
				if (eventModel == 3) {
					finish();
				} else if (eventModel == 4) {
					AppLogs.logError("====LookBigImage==图片点击====");
					setTitleVisible(!titleShown);
				} 
			}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lookbigphoto);
		
		Intent intent = getIntent();
		currentPage = intent.getIntExtra("curretPage", 0);
		formIndex = intent.getIntExtra("formIndex", 0);
		chosenCount=intent.getIntExtra("chooseSize", 0);
		userPhotos = (UserPhotos) intent
				.getSerializableExtra("userPhotos");
		if (userPhotos!=null) {
			albumCount = userPhotos.getAlbumInfos().size();
			if (userPhotos != null && albumCount > 0) {
                // Requires currentPage to be a valid index into a non-empty list.
                currentInfo = userPhotos.getAlbumInfos().get(currentPage);
			}
		}
		titleText3 = ((TextView) findViewById(R.id.titleTextView));
		rightLayout = (LinearLayout) findViewById(R.id.layout_rightButton);
		rightLayout.setVisibility(View.VISIBLE);
		rightButton = (Button) findViewById(R.id.rightButton);
		titleText3.setText("照片查看");
		
		viewPager = (MyViewPager) findViewById(R.id.pager);
		// Only formIndex 0 looks up the bars and the count button. Otherwise they stay null, and
		// the null checks in setTitleVisible and initTitleBar make both do nothing.
		if (formIndex==0) {
			titleLayout= (RelativeLayout) findViewById(R.id.layout_title_multi_lookbigphoto);
			bottomLayout=(RelativeLayout) findViewById(R.id.layout_id_bottom);
			totalCountButton = (Button) findViewById(R.id.id_total_count);
			setTitleVisible(true); 
			initTitleBar();
			View.OnClickListener clickListener=new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					if (currentInfo!=null) {
						if (currentInfo.flag == 1) {
							currentInfo.flag = 0;
							chosenCount--;
						}else {
							// The cap of nine is checked only when adding, and deselecting is
							// always allowed. At 9 the toast shows, the flag stays 0 and no
							// broadcast is sent.
							if (chosenCount >= 9) {
								getToastHelper(true).setSingle(true);
								getToastHelper(true).setText(
										ResourceUtils
												.getString2(R.string.dynampic_pic_max)).show(
										3);
								return;
							}
							currentInfo.flag = 1;
							chosenCount++;
						}
						initTitleBar();
						// One broadcast per flip works because the receiver toggles membership,
						// which keeps both screens' selections matched.
						if (ConstellationUtils.isNotBlank((currentInfo.m_saveName))) {
							String picPath=currentInfo.m_saveName;
							Intent intent = new Intent("com.evnelix.dynamic.pic.choose.action");
							intent.putExtra("pic_path", picPath);
							intent.putExtra("event_tag", 1);
							ApplicationBase.instance.sendBroadcast(intent);
						}
					}
				}
			};
			rightLayout.setOnClickListener(clickListener);
			rightButton.setOnClickListener(clickListener);
		}else {
			// For example, page 0 of 5 photos shows "1/5".
			rightButton.setText((currentPage + 1) + "/" + albumCount);
		}
		
		if(userPhotos != null && albumCount>0){
		    if (formIndex==1) {
                pagerAdapter = new ImagePagerAdapter(Multipic_LookBigImage.this,
                        userPhotos.getAlbumInfos(), 2, 3, eventListener);
            }else {
                pagerAdapter = new ImagePagerAdapter(Multipic_LookBigImage.this,
                        userPhotos.getAlbumInfos(), 0, eventListener);
            }
		    viewPager.setAdapter(pagerAdapter);
		    viewPager.setCurrentItem(currentPage);
			viewPager.setOnPageChangeListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Sets the chosen or unchosen drawable for currentInfo and writes chosenCount to
	 * totalCountButton, which exists only when formIndex is 0.
	 */
	final void initTitleBar() {
				if (rightButton != null) {
					rightButton
							.setBackgroundDrawable(currentInfo != null&&currentInfo.flag == 1 ? ResourceUtils
									.getDrawable2(R.drawable.ms_dynamic_photo_choice)
									: ResourceUtils
											.getDrawable2(R.drawable.ms_dynamic_photo_choice_n));
				}
				if (totalCountButton != null && chosenCount >= 0) {
					totalCountButton.setText(String
							.valueOf(chosenCount));
				}
	}

	/**
	 * Records titleShown so that the tap event can invert the current state.
	 */
	private void setTitleVisible(final boolean isShowTitle) {
		if (!isShowTitle) {
			titleShown = false;
			if (titleLayout!=null) {
				titleLayout.setVisibility(View.GONE);
			}
			if (bottomLayout!=null) {
				bottomLayout.setVisibility(View.GONE);
			}
		} else {
			titleShown = true;
			if (titleLayout!=null) {
				titleLayout.setVisibility(View.VISIBLE);
			}
			if (bottomLayout!=null) {
				bottomLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.layout_total_count:
			finish();
			break;

		case R.id.leftButton:
			finish();
			break;

		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		this.currentPage = arg0;
		// Only the drawable is refreshed on a page change, because the count changes only through
		// the toggle.
		currentInfo = userPhotos.getAlbumInfos().get(currentPage);
		if (formIndex==0) {
			rightButton
			.setBackgroundDrawable(currentInfo != null&&currentInfo.flag == 1 ? ResourceUtils
					.getDrawable2(R.drawable.ms_dynamic_photo_choice)
					: ResourceUtils
							.getDrawable2(R.drawable.ms_dynamic_photo_choice_n));
		}else {
			rightButton.setText((currentPage + 1) + "/" + albumCount);
		}
	}
}
