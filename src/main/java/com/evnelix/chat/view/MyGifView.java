/*
 * Draws a Movie in a loop from the top-left corner, invalidating after each frame so drawing
 * continues for as long as a movie is set.
 */
package com.evnelix.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class MyGifView extends View {
	
	private Movie movie;
	
	private int unusedCounterC = 0;
	private int unusedCounterD = 0;
	private long startTime;

	public MyGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(movie != null){
			long curTime = SystemClock.uptimeMillis();
			// The first drawn frame fixes the start time. Playback time is elapsed uptime modulo
			// the movie duration, so 2500 ms into a 1000 ms movie shows frame time 500; a zero
			// duration would throw ArithmeticException.
			if(startTime == 0){
				startTime = curTime;
			}
			if(movie != null){
				 int duraction = movie.duration();
	             int relTime = (int)((curTime - startTime)%duraction);
	             movie.setTime(relTime);
	             movie.draw(canvas, 0, 0);
	             invalidate();
			}
		}
		super.onDraw(canvas);
	}
}
