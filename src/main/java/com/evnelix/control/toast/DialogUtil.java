/*
 * Shows a toast built either from a custom inflated layout or from the system text toast, with an
 * optional image and animation. show converts seconds to milliseconds. Up to 2999 ms it relies on
 * Toast's SHORT or LONG length. A value of 0, or 3000 ms and more, starts a main-looper Runnable
 * that shows the toast again every second, applies pending text changes and calls cancel once the
 * time is used up. cancel stops that Runnable and drops the toast, so the next show builds a new
 * one. setImage and showToast are static helpers usable without an instance.
 */
package com.evnelix.control.toast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelix.R;
import com.evnelix.control.tools.FileUtils;
import com.evnelix.control.util.ResourceUtils;

public final class DialogUtil {
	Toast toast = null;
	Object image = null;
	Handler handler = null;
	int layoutId = 0;
	/**
	 * Milliseconds after show has run; 0 keeps the timed toast up until cancel.
	 */
	int duration = 2;
	int elapsed = 0;
	boolean runSystemToast = false;
	String text = null;
	boolean animate = false;
	boolean compactMode = false;
	ImageView imageView = null;
	private boolean isButton = false;
	private boolean noBackground = false;
	Animation animation;
	Context context;


	public final boolean isRunSystemToast() {
		return runSystemToast;
	}

	public final void setButton(boolean isButton){
		this.isButton =isButton;
	}

	public DialogUtil(Context context, boolean runSystemToast) {
		this.context = context;
		layoutId = R.layout.control_mytoast_default;
		this.runSystemToast = runSystemToast;
	}

	boolean isShowing = false;

	Runnable timerTask = null;
	/**
	 * Set by setText2 so the next timer tick copies the new text into the toast already on screen.
	 */
	boolean textChanged = false;
	public final DialogUtil setText2(String value) {
		text = value;
		textChanged = true;
		return this;
	}

	public final DialogUtil setText(String value) {
		return setText2(value);
	}

	public final DialogUtil setMessage(String value) {
		return setText2(value);
	}

	/**
	 * The screens call one of these four right before setText/setMessage: each switches the
	 * compact (text only, no title part) form of the toast on or off.
	 */
	public final void setEnabled(boolean compact) {
		compactMode = compact;
	}

	public final void setVisible(boolean compact) {
		compactMode = compact;
	}

	public final void setWarning(boolean compact) {
		compactMode = compact;
	}

	public final void setSingle(boolean compact) {
		compactMode = compact;
	}

	boolean imageChanged = false;

	void updateToastShowState(View view){
		if (compactMode) {//无标题
			view.findViewById(R.id.control_customize_mytoast_view_top).setVisibility(View.GONE);
			view.findViewById(R.id.control_customize_mytoast_view_down).setBackgroundResource(0);
		}else{
			view.findViewById(R.id.control_customize_mytoast_view_top).setVisibility(View.VISIBLE);
			view.findViewById(R.id.control_customize_mytoast_view_down).setBackgroundResource(R.drawable.control_customize_dialog_view_content_bg);
			view.findViewById(R.id.Control_MyTotali_Image).setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.Control_MyTotali_Text)).setTextSize(18);
		}
	}

	/**
	 * Example: show(5) stores 5000; the ticks raise elapsed to 5000, and the sixth tick, about six
	 * seconds in, cancels. A negative value becomes 1 second.
	 */
	public final void show(int showSecond) {
		double duration2=showSecond;
		imageChanged = false;
		textChanged = false;

		// A repeated show(0) while an endless toast is still up returns here and leaves the
		// running timer alone.
		if (isShowing && duration2 == 0.0 && this.duration == duration2)
			return;
		if (duration2 == 0)
			duration2 = 0;
		else if (duration2 < 0)
			duration2 = 1;
		this.duration = (int) (duration2 * 1000);
		elapsed = 0;

		// cancel nulls toast, and toast is also null when nothing was showing, so the block below
		// builds a new toast on every show that gets this far.
		if (isShowing) {
			cancel();
		}
		isShowing = true;

		if (toast == null) {
			if (!runSystemToast) {
				toast = new Toast(context);
				int layoutId = this.layoutId;
				View view = null;
				LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (inflate != null)
					view = inflate.inflate(layoutId, null);

				if (image != null)
				{
					imageView = (ImageView) view.findViewById(R.id.Control_MyTotali_Image);
					if (!setImage(imageView, image))
						imageView = null;
				}
				else
					imageView = null;

				((TextView) view.findViewById(R.id.Control_MyTotali_Text)).setText(text);

				if (noBackground)
				{
					view.setBackgroundDrawable(null);
					((TextView) view.findViewById(R.id.Control_MyTotali_Text)).setTextColor(ResourceUtils.getColor3(R.color.white) );
				}
				toast.setView(view);

				// Runs after setView so the title part and text size follow compactMode as it was
				// set before this show.
				updateToastShowState(view);

			} else {
				toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
				// The system toast's view is cast to LinearLayout; the image goes in at index 0,
				// before the text, after the layout switches to horizontal.
				LinearLayout view = (LinearLayout) toast.getView();
				if (noBackground)
					view.setBackgroundDrawable(null);

				if (image != null) {
					view.setOrientation(LinearLayout.HORIZONTAL);

					imageView = new ImageView(context);
					if (setImage(imageView, image))
						view.addView(imageView, 0);
					else
						imageView = null;
				}
			}
			if (!isButton)
			{
				// Offsets are in pixels; button toasts keep the system's default position.
				toast.setGravity(Gravity.CENTER_VERTICAL, 2, 2);
			}

		}

	
		// show(2) gives 2000 ms and LENGTH_SHORT with no timer; show(3) gives 3000 and takes the
		// timer branch, as does show(0).
		if ((duration != 0 && duration <= 2000)) {
			toast.setDuration(Toast.LENGTH_SHORT);
		} else if (duration != 0 && duration > 2000 && duration <3000) {
			toast.setDuration(Toast.LENGTH_LONG);
		} else {
			toast.setDuration(Toast.LENGTH_SHORT);

			if (handler == null) {
				handler = new Handler(Looper.getMainLooper());
			}

			// Built once and reused; it reads the fields on every tick, so later calls to show
			// change what it does.
			if (timerTask == null) {
				timerTask = new Runnable() {
					public void run() {
						if (!isShowing)
							return;
						if (textChanged) {
							textChanged = false;
							if (runSystemToast)
								toast.setText(text);
							else {
								((TextView) toast.getView().findViewById(R.id.Control_MyTotali_Text)).setText(text);
							}
						}

						if (imageChanged) {
							imageChanged = false;
							if (image != null) {
								if (imageView == null)
									imageView = (ImageView) toast.getView().findViewById(R.id.Control_MyTotali_Image);
								else
									imageView.setAnimation(null);

								if (!setImage(imageView, image))
									imageView = null;

								if (animate) {
									if (animation != null) {
										imageView.setAnimation(animation);
										animation.start();
									}
								} else
									imageView.setAnimation(null);
							} else if (imageView != null) {
								imageView.setAnimation(null);
								imageView.setImageResource(0);
							}
						}

						// Shown again on each tick; with duration 0 this repeats until cancel.
						toast.show();
						boolean isPost = true;
						if (duration != 0) {
							// Ticks come every 1000 ms. For 3000 ms, elapsed reaches 3000 after
							// three ticks and the fourth tick cancels.
							if (elapsed + 1000 > duration) {
								cancel();
								isPost=false;
							} else
								elapsed += 1000;
						}
						if(isPost){
							handler.postDelayed(timerTask, 1000);	
						}
					}
				};
			}
			// The first tick comes one second after show; the toast.show at the end gives the
			// immediate display.
			handler.postDelayed(timerTask, 1000);
		}

		if (imageView != null) {
			if (animate) {
				if (animation != null) {
					imageView.setAnimation(animation);
					animation.start();
				}
			} else
				imageView.setAnimation(null);
		}
		toast.show();
	}

	/**
	 * Removing the pending tick before dropping the toast stops the timer from showing it again;
	 * when cancel runs inside a tick, isPost is set false, so no new tick is posted.
	 */
	public final void cancel() {
		isShowing = false;
		elapsed = 0;

		if (handler != null && timerTask != null)
			handler.removeCallbacks(timerTask);

		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		if (animation != null)
			animation.reset();
	}

	/**
	 * Types are matched by exact runtime class, except that any Drawable subclass is accepted. An
	 * Integer is taken as a resource id and a String as a file path. Returns false for other types
	 * or for a missing file. image must not be null.
	 */
	public static boolean setImage(ImageView imageView, Object image) {
		if (image.getClass() == Integer.class)
			imageView.setImageResource((Integer) image);

		else if (image instanceof Drawable)
			imageView.setImageDrawable((Drawable) image);

		else if (image.getClass() == Bitmap.class)
			imageView.setImageBitmap((Bitmap) image);

		else if (image.getClass() == String.class) {
			if (FileUtils.getExistingFile((String) image) != null)
				imageView.setImageBitmap(BitmapFactory.decodeFile((String) image));
			else
				return false;
		} else
			return false;

		return true;
	}

	/**
	 * Any length other than the two Toast constants becomes LENGTH_SHORT. The image is added at
	 * index 0 of the system view, cast to LinearLayout, and is left out when setImage fails or the
	 * toast has no view.
	 */
	public static void showToast(Context context, Object image, String text, int length) {

		if (length != Toast.LENGTH_SHORT && length != Toast.LENGTH_LONG)
			length = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, text, length);

		if (image != null) {
			ImageView imageView = new ImageView(context);
			View toastView = toast.getView();
			if (toastView != null && setImage(imageView, image))
				((LinearLayout) toastView).addView(imageView, 0);
		}
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}

}
