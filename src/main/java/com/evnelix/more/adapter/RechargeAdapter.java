/*
 * Binds recharge items to rows showing an icon, title, subtitle and price button, and reports
 * price-button taps to the ResultListener given at construction. getView inflates
 * adapter_recharge_item only for a new row and caches its views in a RechargeViewHolder tag. On
 * every call it then rebinds each field from the Recharge at that position. Icons load
 * asynchronously through the shared ImageLoader using displayOptions, which the instance
 * initializer builds before the constructor body runs.
 */
package com.evnelix.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.evnelix.R;
import com.evnelix.common.callback.ResultListener;
import com.evnelix.common.circle.ImageDisplayer;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.more.entity.Recharge;

import java.util.ArrayList;
import java.util.List;

/*充值中心列表数据适配器*/
public final class RechargeAdapter 
extends BaseAdapter {

	private Context context;//上下文
	private List<Recharge> recharges = new ArrayList<Recharge>();//充值项目列表数据
	/**
	 * Receives result code 100 with the tapped Recharge, so it must be non-null before any price
	 * button is clicked.
	 */
	ResultListener callback;
	
	/*构造函数*/
	public RechargeAdapter(Context context,List<Recharge> recharges,ResultListener callback){
		this.context = context;
		this.recharges = recharges;
		this.callback = callback;
	}

	/*获取列表项目数量*/
	@Override
	public final int getCount() {
		return this.recharges.size();
	}

	/*获取列表指定位置项目*/
	@Override
	public final Object getItem(int arg0) {
		return this.getRecharge(arg0);
	}

	/*根据指定位置获取充值项目*/
	private Recharge getRecharge(int arg0) {
		return this.recharges.get(arg0);
	}

	/*设置充值项目列表数据*/
	public final void setRecharges(List<Recharge> recharges) {
		// Only the list reference is replaced; the ListView redraws after the caller invokes
		// notifyDataSetChanged.
		this.recharges = recharges;
	}

	/*获取列表项目编号*/
	@Override
	public final long getItemId(int arg0) {
		return arg0;
	}

	/*获取列表项视图*/
	@Override
	public final View getView(int i, View oldView, ViewGroup arg2) {
		/*初始化视图*/
		RechargeViewHolder holder;
		if (oldView == null) {
			holder = new RechargeViewHolder();
			oldView = LayoutInflater.from(this.context).inflate(
					R.layout.adapter_recharge_item, null);
			holder.iconView = (ImageView) oldView
					.findViewById(R.id.img_icon);
			holder.titleView = (TextView) oldView
					.findViewById(R.id.recharge_txt1);
			holder.subtitleView = (TextView) oldView
					.findViewById(R.id.recharge_txt2);
			holder.priceButton = (Button) oldView
					.findViewById(R.id.btn_money);
			oldView.setTag(holder);
		} else {
			holder = (RechargeViewHolder) oldView.getTag();
		}
		/*绑定列表视图数据*/
		final Recharge recharge = this.getRecharge(i);
		if (recharge != null) {
			if(!ConstellationUtils.isBlank(recharge.getIcon())){
				ImageLoader.getInstance().displayImage(recharge.getIcon(), holder.iconView, displayOptions);
			}else{
				// Cancelling the pending load stops an earlier request made for this recycled row
				// from later overwriting the default header image.
				ImageLoader.getInstance().cancelDisplayTask(holder.iconView);
				holder.iconView.setImageResource(R.drawable.ms_common_def_header);
			}
			// Each text field is set to an empty string when its value is blank, so a recycled row
			// does not keep the previous item's text.
			if (!ConstellationUtils.isBlank(recharge.getTitle())) {
				holder.titleView.setText(recharge.getTitle());
			} else {
				holder.titleView.setText("");
			}
			if (!ConstellationUtils.isBlank(recharge.getSubtitle())) {
				holder.subtitleView.setVisibility(View.VISIBLE);
				holder.subtitleView.setText(recharge.getSubtitle());
			}else{
				holder.subtitleView.setText("");
			}
			if (!ConstellationUtils.isBlank(recharge.getPrice_text())) {
				holder.priceButton.setText(recharge.getPrice_text());
			}else{
				holder.priceButton.setText("");
			}
		}

		/*绑定用户行为*/
		holder.priceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.btn_money:
					// A new listener is set on every bind, so the captured recharge is the item
					// now shown, even in a recycled row; the callback gets code 100 with that
					// item.
					callback.onResult(100,recharge);
					break;
				default:
					break;
				}
				
			}
		});

		return oldView;
	}

	/*列表项视图容器*/
	public final class RechargeViewHolder {
		public ImageView iconView;
		public TextView titleView;
		public TextView subtitleView;
		public Button priceButton;
	}
	private DisplayImageOptions displayOptions = null;
	{
		// Images are cached in memory and on disk and scaled to fill the view exactly. Rounded
		// corners use a 5 dp radius, converted to pixels with the application instance.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ms_common_def_header_square)
				.showImageOnFail(R.drawable.ms_common_def_header_square)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new ImageDisplayer())
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(DisplayUtils.dpToPx(ApplicationBase.instance, 5.0F))).build();
	}
}
