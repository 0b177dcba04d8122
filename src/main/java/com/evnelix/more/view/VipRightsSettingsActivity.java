/*
 * Shows a list of switchable settings with a footer button that leads to the membership screen.
 * SettingsItemsLoadTask runs on each resume, and onResult puts a non-empty result into the
 * adapter. Each row's check box flips the item's checked string between "1" and "0" only when the
 * item's is_vip is "1"; otherwise the change is undone and a dialog offers membership. Changes are
 * held only in the item objects until onDestroy, which, for members with loaded items, sends a
 * field-to-checked map in SaveSettingsTask.
 */
package com.evnelix.more.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.common.asynctask.AsyncTaskBase;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.dialog.CustomzieHelp;
import com.evnelix.common.view.BaseListAdapter;
import com.evnelix.common.view.SettingsListView;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.model.net.ServerApi;
import com.evnelix.more.entity.SettingsItemEntity;
import com.evnelix.more.task.SettingsItemsLoadTask;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.view.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * VIP权限设置
 */
public class VipRightsSettingsActivity extends BaseActivity implements TaskCallback {
	private SettingsSwitchAdapter settingsAdapter;
	/**
	 * Worked out once when the activity is constructed: any level other than "0" counts as a
	 * member, and the value is not refreshed while the screen is open.
	 */
	private boolean isVip = !ApplicationBase.userInfo.getVip_level().equals("0");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_rights_settings);
		((TextView)findViewById(R.id.titleTextView)).setText(R.string.vip_rights_settings);

		//设置开通会员按钮
		SettingsListView listView = (SettingsListView)findViewById(R.id.listView);
		// Inflated against the list with attachToRoot false, so it gets list layout parameters and
		// is then added as a footer.
		View openVipView = LayoutInflater.from(VipRightsSettingsActivity.this).inflate(R.layout.open_vip_button, listView, false);
		((Button)openVipView.findViewById(R.id.openVipButton)).setText(isVip ? R.string.vip_recharge : R.string.open_vip);
		listView.addFooterView(openVipView);

		//设置listview数据
		settingsAdapter = new SettingsSwitchAdapter(this);
		listView.setAdapter(settingsAdapter);
	}

	@Override
	protected void onResume() {
		new SettingsItemsLoadTask(this).executeTask(new Void[]{});
		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.leftButton:
				finish();
				break;
			case R.id.openVipButton:
				ActivityLauncher.openVip(VipRightsSettingsActivity.this);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Settings are saved only for members who have loaded items; duplicate field names keep
		// the value of the last item in the map.
		if (isVip && settingsAdapter.getItems() != null && settingsAdapter.getItems().size() > 0) {
			Map<String, String> map = new HashMap<String, String>();
			for (SettingsItemEntity item : settingsAdapter.getItems()) {
				map.put(item.getField(), item.getChecked());
			}
			new SaveSettingsTask().executeTask(new Map[]{map});
		}
	}

	final class SettingsSwitchAdapter extends BaseListAdapter<SettingsItemEntity> {

		public SettingsSwitchAdapter(Context context) {
			// bindView handles these four child views of each row.
			super(context, R.layout.settings_switch_item, new int[]{
					R.id.titleTextView, R.id.descTextView, R.id.checkBox, R.id.line
			});
		}

		@Override
		protected final void bindView(int position, View viewItem, SettingsItemEntity data) {
			switch (viewItem.getId()) {
				case R.id.line: {
					// The last row's line uses the bar stroke color, and the other rows use the
					// divider drawable.
					viewItem.setBackgroundResource(position == getCount()-1 ?
							R.color.common_rectangle_bar_stroke_color : R.drawable.settings_item_divider);
					break;
				}
				case R.id.titleTextView: {
					setTextOrEmpty((TextView) viewItem, ((SettingsItemEntity) data).getTitle());
					break;
				}
				case R.id.descTextView: {
					setTextOrEmpty((TextView) viewItem, ((SettingsItemEntity) data).getDesc());
					break;
				}
				case R.id.checkBox: {
					final SettingsItemEntity entity = (SettingsItemEntity) data;
					final CheckBox box = (CheckBox) viewItem;
					box.setVisibility(View.VISIBLE);
					// The old listener is removed before setChecked so that binding a reused row
					// does not fire the previous row's listener and flip the wrong item.
					box.setOnCheckedChangeListener(null);
					// The tag carries the entity so the listener reads the item bound to this box.
					box.setTag(entity);
					box.setChecked(entity.getChecked().equals("1"));
					box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// For items with is_vip "1" the stored value flips: "1" becomes "0",
							// and any other value becomes "1".
							if (entity.getIs_vip().equals("1")) {
								SettingsItemEntity item = (SettingsItemEntity) box.getTag();
								if (item.getChecked().equals("1")) {
									item.setChecked("0");
								} else {
									item.setChecked("1");
								}
							} else {
								// Puts the box back to its previous state so that a locked item's
								// value never changes.
								box.setChecked(!box.isChecked());
								CustomizeDialog2 dialog = new CustomizeDialog2(VipRightsSettingsActivity.this);
								dialog.setTitle(VipRightsSettingsActivity.this.getString(R.string.wenxin_tip));
								dialog.setMessageLeft(VipRightsSettingsActivity.this.getString(R.string.open_vip_dialog_msg));
								dialog.setCancelable(true);
								dialog.setButtonTexts(VipRightsSettingsActivity.this.getString(R.string.open_vip), VipRightsSettingsActivity.this.getString(R.string.dialog_cancel), null);
								dialog.configureButtons(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog2.OnPickListener() {

									@Override
									public void onPick(CustomzieHelp.DialogPick dialogPick, CustomizeDialog2 thisDialogs) {
										// Only the OK choice opens the membership screen; any
										// other choice does nothing here.
										if (CustomzieHelp.DialogPick.ok.equals(dialogPick)) {
											ActivityLauncher.openVip(VipRightsSettingsActivity.this);
										}
									}
								});
								dialog.show();
							}
						}
					});
					break;
				}
			}
		}
	}

	@Override
	public final void onResult(int taskID, Map<String, Object> data) {
		switch (taskID) {
			case 1: {
				List<SettingsItemEntity> list = (List<SettingsItemEntity>) data.get("result");
                if (list != null && list.size() > 0) {
                	// The adapter replaces its rows with the loaded list; an earlier list is
                	// dropped.
                	settingsAdapter.setItems(list);
					settingsAdapter.notifyDataSetChanged();
                } else {
                    // An empty or missing result starts another load 5 s later, until the screen
                    // is destroyed.
                    postRunnableDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new SettingsItemsLoadTask(VipRightsSettingsActivity.this).executeTask(new Void[]{});
                        }
                    }, 5000);
                }
				break;
			}
		}
	}

	/**
	 * Sends the map in params[0] to ServerApi.setConfigMap inside doInBackground and returns null,
	 * so nothing is reported back to the screen.
	 */
	private final class SaveSettingsTask extends AsyncTaskBase {
		@Override
		protected final Object doInBackground(Object[] params) {
			ServerApi.setConfigMap((Map<String, String>)params[0]).success.booleanValue();
			return null;
		}
	}
}
