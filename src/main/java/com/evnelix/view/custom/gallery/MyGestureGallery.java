/*
 * A Gallery of pages that can hold zoomable MultiTouchImageView pages. The touch listener tracks
 * two-finger pinches and zooms the selected image, and onTouchEvent feeds every event to a private
 * double-tap and tap detector before passing it to Gallery. Gallery's own gesture handling calls
 * the onScroll and onFling overrides: drags pan a zoomed image until its edge is reached, then
 * move the gallery, and a fling steps exactly one page. When the finger lifts, a zoomed image
 * whose top or bottom edge has left the view is scrolled back.
 */
package com.evnelix.view.custom.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.evnelix.control.task.ValueCallback;
import com.evnelix.view.ScreenUtil;

public class MyGestureGallery extends Gallery {
    private GestureDetector gestureDetector;
    private MultiTouchImageView selectedImage;
    private int touchSlop = ScreenUtil.dpToPx(5) ; 
    public ValueCallback tapListener = null;
    /**
     * Minimum horizontal fling velocity, in pixels per second, before a fling switches pages.
     */
    private int flingThreshold = 8;
    
    //Constructors
    public MyGestureGallery(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        initGestures();
    }

    public MyGestureGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures();
    }

    private void initGestures() {
        this.setAnimation(null);
        gestureDetector = new GestureDetector(new GestureListener());
        
        this.setOnTouchListener(new View.OnTouchListener() {
			float startDistance;
			float startScale;
		    @Override
      	    public boolean onTouch(View view, MotionEvent event) {
            	// The selected view is looked up on every event, so selectedImage always refers to
            	// the page under the user's finger.
            	View v = getSelectedView();
            	if (v instanceof MultiTouchImageView) {
            		selectedImage = (MultiTouchImageView) v;
            		if (event.getAction() == MotionEvent.ACTION_DOWN) {
                		startDistance = 0;
                		startScale = selectedImage.getCurrentScale();
            		}
            		if (event.getAction() == MotionEvent.ACTION_MOVE) {
            			if (event.getPointerCount() == 2) {
                			float distanceX = event.getX(0) - event.getX(1);
                			float distanceY = event.getY(0) - event.getY(1);
                			float distance = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
                			// The first two-finger move only records the baseline distance. Later
                			// moves scale relative to the scale captured on ACTION_DOWN. For
                			// example, fingers 100 px apart growing to 150 px with startScale 1
                			// request a scale of 1.5, which zoomTo then clamps.
                			if (startDistance == 0) {
                				startDistance = distance;
                			} else {
                				float scale = distance / startDistance;
                				// getX(1) + distanceX equals getX(0), so the zoom is centred on
                				// the first pointer.
                				selectedImage.zoomTo(startScale * scale, event.getX(1) + distanceX, event.getY(1) + distanceY);
                			}
            			}
            		}
            	}
            	// Returning false lets the same events continue to onTouchEvent and the Gallery
            	// scrolling.
            	return false;
            }
        });

    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        View v = getSelectedView();
		if (v instanceof MultiTouchImageView) {
			selectedImage = (MultiTouchImageView) v;
            float [] current = new float [9];
            Matrix m = selectedImage.getImageMatrix();
            m.getValues(current);
            float currentImageWidth = selectedImage.getCurrentScale() * selectedImage.getImageWidth();
            float currentImageHeight = selectedImage.getCurrentScale() * selectedImage.getImageHeight();
            
            // Images that fit within the view in both directions never pan, and drags on them
            // scroll the gallery.
            if ((int) currentImageWidth <= selectedImage.viewWidth && (int) currentImageHeight <= selectedImage.viewHeight) {
                super.onScroll(e1, e2, distanceX, distanceY);
                return false;
            } else {
                // current[2] is the matrix's x translation, so left and right are the image's
                // horizontal screen edges at the current scale.
                float left = current[2];
                float right = left + currentImageWidth;
				Rect rect = new Rect();
				selectedImage.getGlobalVisibleRect(rect);
				
                // A positive distanceX is the finger moving left. The gallery scrolls if the page
                // is already partly shifted (rect.left > 0) or the image's right edge is inside
                // the view. Otherwise the image is panned by the opposite of the scroll distance.
                if (distanceX > 0) {
                	if (rect.left > 0) {
            			super.onScroll(e1, e2, distanceX, distanceY);
                	} else if (right < selectedImage.viewWidth) {
            			super.onScroll(e1, e2, distanceX, distanceY);
            		} else {
            			selectedImage.translateBy(-(distanceX), -(distanceY));
            		}
                } else if (distanceX < 0) {
                	// The mirror case for a finger moving right uses the page's right edge and the
                	// image's left edge.
                	if (rect.right < selectedImage.viewWidth) {
            			super.onScroll(e1, e2, distanceX, distanceY);
                	} else if (left > 0) {
            			super.onScroll(e1, e2, distanceX, distanceY);
            		} else {
            			selectedImage.translateBy(-(distanceX), -(distanceY));
            		}
                }
                return false;
            }
		} else {
			super.onScroll(e1, e2, distanceX, distanceY);
			return false;
		}
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	boolean rc = false;
    	// Replaces Gallery's own fling with a single simulated D-pad step, so a fast swipe moves
    	// exactly one item. A positive velocity goes to the previous item and a negative one to
    	// the next.
    	if (velocityX > flingThreshold) {
    		onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
    		rc = true;
    	} else if (velocityX < -flingThreshold) {
    		onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
    		rc = true;
    	}
        return rc;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Delegate the event to the gesture detector AND to Gallery.onTouchEvent 
        gestureDetector.onTouchEvent(event);
        // The detector is fed first so taps and double taps are seen, and the event still reaches
        // Gallery through the call to super at the end.
        switch (event.getAction()) {
	        case MotionEvent.ACTION_UP:
	            View v = getSelectedView();
	            if (v instanceof MultiTouchImageView) {
	                selectedImage = (MultiTouchImageView) v;
	                
	                float [] current = new float [9];
	                Matrix m = selectedImage.getImageMatrix();
	                m.getValues(current);
	                
	                float currentImageWidth = selectedImage.getCurrentScale() * selectedImage.getImageWidth();
	                float currentImageHeight = selectedImage.getCurrentScale() * selectedImage.getImageHeight();
	
	                if ((int) currentImageWidth <= selectedImage.viewWidth && (int) currentImageHeight <= selectedImage.viewHeight) {
	                    //Drop through to parent
	                } else {
    	                // current[5] is the y translation. A gap above the image scrolls it up by
    	                // that amount, and a gap below scrolls it down. animateScroll spreads each
    	                // move over 200 ms.
    	                float top = current[5];
    	                float bottom = top + currentImageHeight;
    	                if (top > 0) {
    	                	selectedImage.animateScroll(-top);
    	                }
    	                if (bottom < selectedImage.viewHeight) {
    	                	selectedImage.animateScroll(selectedImage.viewHeight - bottom);
    	                }
	                }
	            }
	            break;
        }
        
        return super.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    	/**
    	 * A double tap toggles between the fit scale and the original size.
    	 */
        @Override
        public final boolean onDoubleTap(MotionEvent e) {
            // Passed as the animateZoom step count, which that method measures in elapsed
            // milliseconds, so the zoom lasts 200 ms.
            final float durationMs = 200;
            View v = getSelectedView();
        	if (v instanceof MultiTouchImageView) {
        		selectedImage = (MultiTouchImageView) v;
                // Zoomed past the fit scale returns to fit, and otherwise zooms to the image's
                // original size. Both zooms are centred on the view.
                if (selectedImage.getCurrentScale() > selectedImage.getFitScale()) {
                	selectedImage.animateZoom(selectedImage.getFitScale(), selectedImage.viewWidth / 2, selectedImage.viewHeight / 2, durationMs);
                } else {
            		selectedImage.animateZoom(1F, selectedImage.viewWidth / 2, selectedImage.viewHeight / 2, durationMs);
                }
            }
            return true;
        }
        
        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
        	View v = getSelectedView();
        	if (v instanceof MultiTouchImageView) {
        		if (tapListener != null) {
        			// Each image page's tag has to hold an Integer or null, and that value is
        			// passed to the listener with result code 0.
        			tapListener.onResult(0, (Integer)v.getTag());
        		}
        	}
        	return super.onSingleTapUp(e);  
        }
    }
}
