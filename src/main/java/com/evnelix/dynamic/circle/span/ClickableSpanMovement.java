/*
 * Handles touches on a TextView so that pressing a ClickableSpan highlights it and releasing runs
 * its onClick. ACTION_DOWN maps the touch point to a character offset, stores the spans found
 * there in clickableSpans, and selects and tints the first one. ACTION_UP then clicks that stored
 * span and clears the tint and selection, so a press and its release share state across two calls.
 * Every event is also passed to Touch for scrolling.
 */
package com.evnelix.dynamic.circle.span;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.common.util.ResourceUtils;

public class ClickableSpanMovement extends BaseMovementMethod {

	/**
	 * Tint added on ACTION_DOWN, kept so the same object can be removed on ACTION_UP or on any
	 * action other than a move.
	 */
	private BackgroundColorSpan highlightSpan;
	private ClickableSpan[] clickableSpans;
	public final String TAG = ClickableSpanMovement.class.getSimpleName();
	/**
	 * Set to false after a press lands on a span and to true after a press misses; only
	 * ACTION_DOWN changes it, so it stays false after the release.
	 */
	private boolean idle = true;
	private int highlightColorRes;
	private int defaultBackgroundRes;

	public ClickableSpanMovement() {
		super();
		highlightColorRes = R.color.fulltransparent;
		defaultBackgroundRes = R.color.fulltransparent;
	}

	/**
	 * Both colour resources here use name_selector_color, where the no-argument constructor uses
	 * fulltransparent for both.
	 */
	public ClickableSpanMovement(byte b) {
		super();
		highlightColorRes = R.color.name_selector_color;
		defaultBackgroundRes = R.color.name_selector_color;
	}

	public final boolean isIdle() {
		return idle;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer,
								MotionEvent event) {
		int x, y, off = 0, line;
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// Touch coordinates are relative to the view; subtracting total padding and adding
			// scroll turns them into text layout coordinates, e.g. y=50 with paddingTop 10 and
			// scrollY 100 becomes 140.
			x = (int) event.getX();
			y = (int) event.getY();

			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			line = layout.getLineForVertical(y);
			off = layout.getOffsetForHorizontal(line, x);

			// Returns only spans that cover this exact offset; when there are several, only index
			// 0 is used below.
			clickableSpans = buffer.getSpans(off, off, ClickableSpan.class);

			if (clickableSpans.length > 0) {
				idle = false;
				Selection.setSelection(buffer,
						buffer.getSpanStart(clickableSpans[0]),
						buffer.getSpanEnd(clickableSpans[0]));

				// A new span is built for each press from highlightColorRes and covers the same
				// range as the selection.
				highlightSpan = new BackgroundColorSpan(
						ResourceUtils.getColor2(highlightColorRes));
				buffer.setSpan(highlightSpan,
						buffer.getSpanStart(clickableSpans[0]),
						buffer.getSpanEnd(clickableSpans[0]),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				// A miss resets the view background to defaultBackgroundRes; UP and the other
				// actions always use fulltransparent instead.
				idle = true;
				widget.setBackgroundResource(defaultBackgroundRes);
			}
		} else if (action == MotionEvent.ACTION_UP) {
			// Uses the spans stored by the preceding ACTION_DOWN rather than the release point, so
			// lifting the finger elsewhere still clicks the pressed span.
			if (clickableSpans.length > 0) {
				clickableSpans[0].onClick(widget);
				if (highlightSpan != null)
					buffer.removeSpan(highlightSpan);
			}
			Selection.removeSelection(buffer);
			widget.setBackgroundResource(R.color.fulltransparent);
		} else if (action != MotionEvent.ACTION_MOVE) {
			if (highlightSpan != null)
				buffer.removeSpan(highlightSpan);
			widget.setBackgroundResource(R.color.fulltransparent);
		}
		// The result comes from Touch.onTouchEvent, which does the scrolling; the span handling
		// above does not change it.
		return Touch.onTouchEvent(widget, buffer, event);
	}
}
