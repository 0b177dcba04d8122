/*
 * Draws a vertical A–Z plus "#" index bar on the right edge of the frame, shows a popup with the
 * letter under the finger and reports each newly touched letter through a ValueCallback. initViews
 * builds the popup and the list container once, and onLayout draws or picks the letter image and
 * derives the row height and focus position from the laid-out size. Touches on the list container
 * go through touchListener: a release ends the selection, and other events go to
 * LetterGestureListener, which turns Y positions into letters in updateLetter. A letter is
 * reported as onResult(0, letter), and the end of a selection as onResult(-1, null).
 */
package com.evnelix.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.control.task.ValueCallback;
import com.evnelix.view.ScreenUtil;

public class ScollLetterNumberView extends FrameLayout {
	ImageView letterListView;
	ImageView letterFocus;
	// 显示当前选定的字母
	TextView letterText;
	// 当前选定字母的回调
	ValueCallback letterListener;
	GestureDetector gestureDetector;
	View letterPopup = null;
	View listContainer = null;
	Context context;
	/**
	 * Height used for the last metrics pass, compared against getHeight() in onLayout to tell when
	 * the rows must be recomputed.
	 */
	private int viewHeight = 0;
	private int listWidth = 0;
	private int edgeMargin = 0;
	private int focusOffset = 0;
	/**
	 * Height of one index row: the view height split into 28 equal rows, one leading row plus 26
	 * letters plus "#".
	 */
	private int letterHeight = 0;
	/**
	 * When true, onLayout remembers the largest bottom edge it has seen and skips any layout pass
	 * whose bottom is smaller.
	 */
	public boolean lockBottom = false;
	int lastBottom = 0;
	private boolean layoutDone = false;
	Bitmap letterBitmap = null;
	/**
	 * Character code of the last letter sent to the listener, 0 after "#", and -1 when nothing is
	 * selected, so moving within the same row does not report the same letter twice.
	 */
	int currentIndex = -1;
	float lastTouchY = 0.0F;

	/**
	 * Set the callback which provides the current selected letter.
	 * @param callback
	 */
	public final void setLetterListener(ValueCallback callback) {
		letterListener = callback;
	}
	
	public ScollLetterNumberView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public ScollLetterNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		letterPopup = inflate.inflate(R.layout.control_letter_view_show, null, false);
		letterPopup.setVisibility(View.GONE);
		addView(letterPopup);

		listContainer = inflate.inflate(R.layout.control_scoll_letter_view, null, false);
		// Screens shorter than 800 px drop the container's padding so the index image can use the
		// full height.
		if (ScreenUtil.screenHeight < 800) {
			listContainer.setPadding(0, 0, 0, 0);
		}
		
		// The list container is wrapped to its content width but fills the parent's height, and
		// onLayout then pins it to the right edge.
		addView(listContainer, new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.FILL_PARENT));
		
        letterText = (TextView) letterPopup.findViewById(R.id.control_letter_view_lettertext);
        letterListView = (ImageView) listContainer.findViewById(R.id.scollerletter_list);
        letterFocus = (ImageView) listContainer.findViewById(R.id.scollerletter_focus);
        
		// Long-clickable makes the container consume ACTION_DOWN in its own onTouchEvent, so it
		// keeps receiving the rest of the gesture even when the listener returns false.
		listContainer.setOnTouchListener(touchListener);
		listContainer.setLongClickable(true);
		gestureDetector = new GestureDetector(new LetterGestureListener());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// With lockBottom set, a shorter layout returns before any children are positioned, so the
		// bar and popup keep their previous placement. A taller layout is accepted and becomes the
		// new reference.
		if (lockBottom) {
			if (lastBottom == 0) {
				lastBottom = bottom;
			} else if (lastBottom < bottom) {
				lastBottom = bottom;
			} else if (lastBottom > bottom) {
				return;
			}
		}
		super.onLayout(changed, left, top, right, bottom);
		// Places the list container flush against the right edge, spanning the full height,
		// whatever the FrameLayout gravity chose.
		listContainer.layout(getWidth() - listContainer.getMeasuredWidth(), 0, getWidth(), getHeight());
		// A height change forces the one-time block below to run again, but the bitmap is only
		// drawn while letterBitmap is still null.
		if (getHeight() != viewHeight) layoutDone = false;
		if (!layoutDone) {
			layoutDone = true;
			
			if (letterBitmap == null) {
				if (ScreenUtil.screenHeight >= 800) {
					letterBitmap = Bitmap.createBitmap(letterListView.getWidth(), ScreenUtil.screenHeight, Bitmap.Config.ARGB_8888);
					
					Canvas letterCanvas = new Canvas(letterBitmap);
					letterCanvas.save();
					Paint letterPaint = new Paint();
					letterPaint.setColor(Color.GRAY);
					letterPaint.setAntiAlias(true);
					letterPaint.setTextSize(ScreenUtil.dpToPx(15));
					letterPaint.setTypeface(Typeface.DEFAULT_BOLD);
					
					String ch = "A";
					int cc = ch.charAt(0);
					// The row spacing uses integer division of the screen height. For example,
					// 1080 px gives 40, so "A" sits on baseline 44 and "Z" on baseline 1044.
					float avg = ScreenUtil.screenHeight / 27;
					float chLen = 0.0F;
					float bmpwidth = letterBitmap.getWidth();
					// Draws 26 letters from 'A' upward, each centred horizontally by measuring its
					// text width and placed one row lower than the one before.
					for(int i = 1; i < 27; i++) {
						ch = String.valueOf((char)cc);
						chLen = letterPaint.measureText(ch);
						letterCanvas.drawText(ch, (bmpwidth-chLen)/2 , i * avg + 4, letterPaint);
						cc++;
					}
					letterPaint.setTextSize(ScreenUtil.dpToPx(16));
					ch = "#";
					chLen = letterPaint.measureText(ch);
					letterCanvas.drawText(ch, (bmpwidth-chLen)/2 , 27 * avg + 4, letterPaint);
					letterCanvas.restore();
				}
			}
			
			if (letterBitmap != null) {
				letterListView.setImageBitmap(letterBitmap);
			} else {
				// Screens shorter than 800 px never get a drawn bitmap and use the prepackaged
				// image instead.
				letterListView.setImageResource(R.drawable.scroll_letter_m_img);
			}
			
			// The list width is only known once it has been laid out.
			if (letterListView.getWidth() > 0) {
				viewHeight = getHeight();
				listWidth = letterListView.getWidth();
				// Example: a height of 560 gives rows of 20 px, which updateLetter uses to map
				// touches.
				letterHeight = viewHeight / 28; 
				
				edgeMargin = ScreenUtil.dpToPx(14);
				focusOffset = edgeMargin;
				AbsoluteLayout.LayoutParams focusLayoutParams = (AbsoluteLayout.LayoutParams) letterFocus.getLayoutParams();
				// Centres the focus marker horizontally. With a list width of 60 and an offset of
				// 28, (60 - 28) / 2 = 16 in integer arithmetic, and adding 0.9 then truncating
				// keeps 16.
				focusLayoutParams.x = (int) ((listWidth - focusOffset) / 2 + 0.9);
				letterFocus.setLayoutParams(focusLayoutParams);
			}
		}
	}
	
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// A release always clears the highlight, hides the popup and sends -1, however the
			// gesture ended.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				currentIndex = -1;
				letterListView.setBackgroundResource(R.drawable.scollletter);
				letterFocus.setVisibility(View.GONE);
                letterPopup.setVisibility(View.GONE);
                
                if (letterListener != null) {
    				letterListener.onResult(-1,null);
    			}
                
				
			} else {
				// Events other than the release are handled by the gesture detector. Its false
				// result still lets the long-clickable container keep the event stream.
				return gestureDetector.onTouchEvent(event);
			}
			return true;
		}
	};

	private final class LetterGestureListener extends GestureDetector.SimpleOnGestureListener {
		/* (non-Javadoc)
		 * @see android.view.GestureDetector.SimpleOnGestureListener#onDown(android.view.MotionEvent)
		 */
		@Override
		public final boolean onDown(MotionEvent e) {
			
			letterFocus.setVisibility(View.VISIBLE);
			letterListView.setBackgroundResource(R.drawable.scollletter_press);
			updateLetter((int) e.getY());
			return super.onDown(e);
		}

		/* (non-Javadoc)
		 * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
		 */
		@Override
		public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A fling, long press or tap ends the selection exactly as a release does.
			currentIndex = -1;
			letterListView.setBackgroundResource(R.drawable.scollletter);
			letterFocus.setVisibility(View.GONE);
            letterPopup.setVisibility(View.GONE);
            
            if (letterListener != null) {
				letterListener.onResult(-1,null);
			}
			return false;
		}

		/* (non-Javadoc)
		 * @see android.view.GestureDetector.SimpleOnGestureListener#onLongPress(android.view.MotionEvent)
		 */
		@Override
		public final void onLongPress(MotionEvent e) {
			currentIndex = -1;
			letterListView.setBackgroundResource(R.drawable.scollletter);
			letterFocus.setVisibility(View.GONE);
            letterPopup.setVisibility(View.GONE);
            
            if (letterListener != null) {
				letterListener.onResult(-1,null);
			}
			super.onLongPress(e);
		}

		/* (non-Javadoc)
		 * @see android.view.GestureDetector.SimpleOnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
		 */
		@Override
		public final boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// 过滤头和尾
			if (e2.getY() < edgeMargin) {
				
			} else if (e2.getY() >= viewHeight - edgeMargin) {
				
			} else {
				// Moves inside edgeMargin of the top or bottom are ignored, so the first and last
				// rows only respond to the initial touch.
				updateLetter((int) e2.getY());
			}
			return false;
		}
		
		/**
		 * Display the letter in the list that corresponds with the Y offset and return the
		 * letter to the letterListener.
		 * @param posY
		 */
		private void updateLetter(int posY) {
			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) letterFocus.getLayoutParams();
			// A fresh AbsoluteLayout params object keeps the marker's width, height and x, and
			// moves its y to the finger position.
			layoutParams = new AbsoluteLayout.LayoutParams(
					layoutParams.width, 
					layoutParams.height, 
					layoutParams.x, 
					posY);
			letterFocus.setLayoutParams(layoutParams);
			if (letterListener != null) {
				// Java division truncates toward zero, so any posY from 1 to 39 with 20 px rows
				// gives 0 ("A"). For example, 65 gives (65 - 20) / 20 = 2 ("C"), and 540 gives 26
				// ("#"). A posY of 0 or less gives a negative index and nothing is reported.
				int dropFirst = (posY - letterHeight) / letterHeight;
				int letterCode = 65;
				String letter = "";
				if (dropFirst >= 0 && dropFirst <= 26) {
					if (dropFirst < 26) {
						letterCode = letterCode + dropFirst;
						if(letterCode != currentIndex){
							currentIndex = letterCode;
							letter = String.valueOf((char)letterCode);
						}else{
							return;
						}
					} else {
						// "#" stores 0 in currentIndex rather than its row number.
						if(currentIndex != dropFirst){
							currentIndex = 0;
							letter = "#";
						}else{
							return;
						}
					}
					letterText.setText(letter);
					if (letterPopup.getVisibility() == View.GONE) {
						letterPopup.setVisibility(View.VISIBLE);
					}
					// The listener gets result code 0 together with the letter, and the release
					// handlers send -1 with null.
					letterListener.onResult(0, letter);
				}
			}
		}

		/* (non-Javadoc)
		 * @see android.view.GestureDetector.SimpleOnGestureListener#onShowPress(android.view.MotionEvent)
		 */
		@Override
		public final void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		/* (non-Javadoc)
		 * @see android.view.GestureDetector.SimpleOnGestureListener#onSingleTapConfirmed(android.view.MotionEvent)
		 */
		@Override
		public final boolean onSingleTapConfirmed(MotionEvent e) {
			currentIndex = -1;
			letterListView.setBackgroundResource(R.drawable.scollletter);
			letterFocus.setVisibility(View.GONE);
            letterPopup.setVisibility(View.GONE);
            
            if (letterListener != null) {
				letterListener.onResult(-1,null);
			}
			return false;
		}

		/* (non-Javadoc)
		 * @see android.view.GestureDetector.SimpleOnGestureListener#onSingleTapUp(android.view.MotionEvent)
		 */
		@Override
		public final boolean onSingleTapUp(MotionEvent e) {
			currentIndex = -1;
			letterListView.setBackgroundResource(R.drawable.scollletter);
			letterFocus.setVisibility(View.GONE);
            letterPopup.setVisibility(View.GONE);
            
            if (letterListener != null) {
				letterListener.onResult(-1,null);
			}
			return false;
		}
	}

}
