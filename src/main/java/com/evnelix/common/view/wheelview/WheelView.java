/*
 * Shows a vertical picker of single-line text rows inside a ScrollView, padding the list with
 * blank rows at both ends so the first and last real entries can reach the centre slot, and
 * restyling rows by their distance from the centre on every scroll change. When the finger lifts,
 * scrollChecker polls the scroll offset every scrollDelay ms until two samples match, then snaps
 * to the nearest row boundary and reports the string there to the listener. Row height is measured
 * from the first row built and sizes both the container and this view to itemCount rows. setOffset
 * has to run before setItems to take effect.
 */
package com.evnelix.common.view.wheelview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ScrollView {

	/**
	 * A class with an empty default rather than an interface, so callers override only
	 * onItemSelected; it receives the string from the padded items list.
	 */
	public static class OnWheelViewListener {
		public void onItemSelected(String item) {
		}
	}

	private Context context;
	private LinearLayout itemContainer;
	
	/** 选中的index */
	private int selectedIndex = 1;
	
	/**
	 * Holds the caller's entries plus itemOffset blank strings at each end.
	 */
	private List<String> items = new ArrayList<String>();
	
	/** 显示的item个数 */
	private int itemCount;
	
	/** 当前item所在偏移 */
	private int itemOffset = 1;
	
	/** item Height. */
	private int itemHeight = 0;
	
	int scrollDelay = 50;
	/**
	 * Last sampled scroll offset; scrollChecker treats an unchanged sample as a stopped scroll.
	 */
	int scrollY;
	
	/** 水平线 */
	private int[] lineYs;
	
	private Paint paint;
	private int viewWidth;

	/** view的监听器. */
	private OnWheelViewListener listener;

	/** 用于Handler. */
	Runnable scrollChecker;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * 设置item的内容
	 */
	public final void setItems(List<String> list) {
		// The caller's list is copied, so later changes to it do not reach the wheel.
		items.clear();
		items.addAll(list);

		// offset数量
		for (int i = 0; i < itemOffset; i++) {
			// 添加两个空白的item
			items.add(0, "");
			items.add("");
		}
		// Must be set before the rows are built, because createItemTextView sizes the container
		// and this view from itemCount.
		itemCount = itemOffset * 2 + 1;

		itemContainer.removeAllViews();
		for (String item : items) {
			// Old rows are removed first, so the container always matches the items list.
			itemContainer.addView(createItemTextView(item));
		}
		// Styles rows as if scrolled to the top, which puts the first real entry (index
		// itemOffset) in the centre style.
		highlightItems(0);
	}

	
	public final void setOffset(){
		this.itemOffset = 2;
	}
	
	private void init(Context context) {

		this.context = context;
		this.setVerticalScrollBarEnabled(false);

		itemContainer = new LinearLayout(context);
		itemContainer.setOrientation(LinearLayout.VERTICAL);
		this.addView(itemContainer);

		scrollChecker = new Runnable() {
			public void run() {
				// Without a measured row height there is nothing to snap to; returning here also
				// stops the polling because nothing reschedules it.
				if (itemHeight == 0) {
					return;
				}
				final int newY = getScrollY();
				// 当Y的差值为0是，代表滚动停止
				if (scrollY - newY == 0) { 
					// 停止
					final int remainder = scrollY % itemHeight;
					final int divided = scrollY / itemHeight;
					if (remainder == 0) {
						selectedIndex = divided + itemOffset;

						if (listener != null) {
							listener.onItemSelected(items.get(selectedIndex));
						}
					} else {
						if (remainder > itemHeight / 2) {
							// Scrolling and the listener call are posted to run after the current
							// callback returns.
							WheelView.this.post(new Runnable() {
								@Override
								public void run() {
									smoothScrollTo(0, scrollY - remainder + itemHeight);
									selectedIndex = divided + itemOffset + 1;
									if (listener != null) {
										listener.onItemSelected(items.get(selectedIndex));
									}
								}
							});
						} else { 
							WheelView.this.post(new Runnable() {
								@Override
								public void run() {
									smoothScrollTo(0, scrollY - remainder);
									selectedIndex = divided + itemOffset;
									if (listener != null) {
										listener.onItemSelected(items.get(selectedIndex));
									}
								}
							});
						}
					}
				} else {
					// Still moving: take a fresh sample and check again after scrollDelay ms.
					scrollY = getScrollY();
					postDelayed(scrollChecker, scrollDelay);
				}
			}
		};
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		highlightItems(t);
	}
	
	/**
	 * Picks the centre row with the same rounding scrollChecker uses; with y 95 and itemHeight 40
	 * the remainder 15 keeps position at 2 + itemOffset, while y 110 moves it to 3 + itemOffset.
	 */
	private void highlightItems(int y) {
		// 上下滑动时，新纪录
		int position = y / itemHeight + itemOffset; 
		
		final int remainder = y % itemHeight;
		final int divided = y / itemHeight;

		if (remainder == 0) {
			position = divided + itemOffset;
		} else {
			if (remainder > itemHeight / 2) { 
				position = divided + itemOffset + 1;
			}

		}
		
		int childSize = itemContainer.getChildCount();
		// Every row is first reset to the base style, so rows left over from the previous position
		// lose their highlight.
		for (int i = 0; i < childSize; i++) {
			TextView itemView = (TextView) itemContainer.getChildAt(i);

			if (itemView == null) {
				return;
			}
			itemView.setTextColor(Color.parseColor("#C3C2C2"));
			itemView.setTextSize(15);
		}

		// 设置选中item
		TextView itemView = (TextView) itemContainer.getChildAt(position);
		itemView.setTextSize(19);
		itemView.setTextColor(Color.parseColor("#3F3E3E"));
		
		if (position + 1 < childSize) { // item总共个数
			itemView = (TextView) itemContainer.getChildAt(position + 1);
			itemView.setTextSize(17);
			itemView.setTextColor(Color.parseColor("#A7A7A7"));
		}
		
		if (position - 1 >= 0) {
			itemView = (TextView) itemContainer.getChildAt(position - 1);
			itemView.setTextSize(17);
			itemView.setTextColor(Color.parseColor("#A7A7A7"));
		}
		
		if (position + 2 < childSize) { // item总共个数
			itemView = (TextView) itemContainer.getChildAt(position + 2);
			itemView.setTextSize(15);
			itemView.setTextColor(Color.parseColor("#C3C2C2"));
		}
		
		if (position - 2 >= 0) {
			itemView = (TextView) itemContainer.getChildAt(position - 2);
			itemView.setTextSize(15);
			itemView.setTextColor(Color.parseColor("#C3C2C2"));
		}
		
	}

	/**
	 * 创建一个新的TextView
	 */
	private TextView createItemTextView(String text) {
		TextView itemText = new TextView(context);
		itemText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		itemText.setSingleLine(true);
		// The unit is sp, the same unit the plain setTextSize calls in highlightItems use.
		itemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		itemText.setText(text);
		itemText.setGravity(Gravity.CENTER);
		int padding = dpToPx(8);
		itemText.setPadding(padding, padding, padding, padding);

		// 在布局完成之前手动测量
		if (0 == itemHeight) {
			// Measures before layout with unbounded width and a very large height limit, so the
			// row reports its wrap-content height.
			itemText.measure(
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));

			itemHeight = itemText.getMeasuredHeight();
			// The container is made exactly itemCount rows tall: 40 px rows with offset 2 give 200
			// px.
			itemContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight * itemCount));

			// Requires this view to sit in a LinearLayout with layout params already set, since
			// those params are cast and their width reused.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.getLayoutParams();
			this.setLayoutParams(new LinearLayout.LayoutParams(layoutParams.width,itemHeight * itemCount));
		}
		return itemText;
	}

	/**
	 * @return 当前处于中间的线的位置信息，一共两始
	 */
	private int[] getLineYs() {
		// Computed once and cached; with itemHeight 40 and itemOffset 1 the lines are at 50 and
		// 90.
		if (lineYs == null) {
			lineYs = new int[2];
			lineYs[0] = itemHeight * itemOffset + 10;
			lineYs[1] = itemHeight * (itemOffset + 1) + 10;
		}
		return lineYs;
	}

	@Override
	public void setBackground(Drawable background) {

		// Until onSizeChanged supplies a width, the display width is used, which needs the context
		// to be an Activity.
		if (viewWidth == 0) {
			Point size = new Point();
			((Activity) context ).getWindowManager().getDefaultDisplay().getSize(size);
			viewWidth = size.x;
		}

		if (paint == null) {
			paint = new Paint();
			paint.setColor(Color.parseColor("#DCDCDC"));
			paint.setStrokeWidth(dpToPx(1));
		}

		// The argument is ignored; the drawable draws two lines from 1/6 to 5/6 of the width, so a
		// 600 px view gets lines from 100 to 500.
		background = new Drawable() {
			@Override
			public void draw(Canvas canvas) {
				canvas.drawLine(viewWidth / 6, getLineYs()[0], viewWidth * 5 / 6, getLineYs()[0], paint);
				canvas.drawLine(viewWidth / 6, getLineYs()[1], viewWidth * 5 / 6, getLineYs()[1], paint);
			}

			@Override
			public void setAlpha(int alpha) {

			}

			@Override
			public void setColorFilter(ColorFilter cf) {
			}

			@Override
			public int getOpacity() {
				return 0;
			}
		};

		super.setBackground(background);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		// Rebuilds the background so the lines use the new width; the cached paint is reused.
		setBackground(null);
	}

	/**
	 * Scroll to item for index
	 */
	public final void scrollToItem(final int p) {

		// p is a position in the caller's list; scrolling to p * itemHeight puts padded row p +
		// itemOffset in the centre slot.
		selectedIndex = p + itemOffset;
		this.post(new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(0, p * itemHeight);
			}
		});

		// The listener is told at once, before the posted scroll runs.
		if (listener != null) {
			listener.onItemSelected(items.get(selectedIndex));
		}
	}

	@Override
	public void fling(int velocityY) {

		// Dividing the velocity shortens flings: 3000 px/s becomes 1000.
		super.fling(velocityY / 3);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Releasing the finger starts the polling that ends in a snap.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			scrollY = this.getScrollY();
			postDelayed(scrollChecker, scrollDelay);
		}

		return super.onTouchEvent(ev);
	}

	public final void setListener(OnWheelViewListener onWheelViewListener) {
		this.listener = onWheelViewListener;
	}

	/**
	 *  把dp转换为像素
	 * @param dpValue dp 值
	 */
	private int dpToPx(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round: 1 dp at density 1.5 gives 2 px.
		return (int) (dpValue * scale + 0.5f);
	}
}
