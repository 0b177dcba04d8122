package com.evnelix.view.custom.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.evnelix.view.ScreenUtil;

public class MultiTouchImageView extends ImageView {

	/**
	 * Intentionally set not to allow baseMatrix to be manipulated.
	 */
    protected Matrix baseMatrix = new Matrix();
    
    /**
     * The supplementary matrix is manipulated via setImageMatrix to alter display.
     */
    protected Matrix suppMatrix = new Matrix();

    /**
     * Allow a reference to baseMatrix and suppMatrix
     */
    private final Matrix displayMatrix = new Matrix();
    
    /**
     * Reference variable for retrieving matrix values. Treat as output only.
     */
    private final float [] matrixValues = new float [9];
    
    /**
     * Reference to a bitmap - treat as read only
     */
    protected Bitmap bitmap = null;
    /**
     * Keep track of the original scale of this image and calculate other values.
     */
    private float fitScale;
    
    /**
     * Keep the image dimensions handy
     */
    private int imageHeight;
    private int imageWidth;
    
    
	public MultiTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Return the scale value that will fit this image on the screen exactly without clipping
	 * or scrolling.
	 * @return
	 */
    public final float getFitScale() {
		return fitScale;
	}

	/**
	 * @return
	 */
    public final int getImageWidth() {
		return imageWidth;
	}

	/**
	 * @return
	 */
    public final int getImageHeight() {
		return imageHeight;
	}
	
    /**
     * Consume the back button (KeyEvent.KEYCODE_BACK) when it is first pressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
     * Sets the bitmap and initialises the scale limits and the initial zoom
     * from the bitmap's dimensions.
     * 
     * @param bitmap
     */
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
    	imageHeight = bitmap.getHeight();
    	imageWidth = bitmap.getWidth();
    	this.bitmap = bitmap;
    	
		// Calculate the scale to fit the full screen exactly
		fitScale = Math.min((float) viewWidth / (float) imageWidth, (float) viewHeight / (float) imageHeight);
		
		// Small images may zoom until they cover the view in both directions, replacing the
		// default maximum of 2.
		if (imageWidth < viewWidth || imageHeight < viewHeight) {
			// Allow small images to be zoomed up until they fill the screen.
			maxScale = Math.max((float) viewWidth / (float) imageWidth, (float) viewHeight / (float) imageHeight);
		}

		// Init image size and position on screen
		float initialScale;
		
		initialScale = 1.0F;
		// Images already shown above fit scale are reset to fit scale; small images larger than a
		// third of the view along their longer side are enlarged to fit.
		if (getCurrentScale() > fitScale) {
			//Current scale exceeds the fit scale - use the fit scale.
			initialScale = fitScale;
		} else if (imageWidth < viewWidth && imageHeight < viewHeight) {
			//If both dimensions are less than the screen then
			if (imageWidth > imageHeight ? imageWidth > (viewWidth / 3) : imageHeight > (viewHeight / 3)) {
				//enlarge image and center
				initialScale = Math.min((float) viewWidth / (float) imageWidth, (float) viewHeight / (float) imageHeight);
			}
		}
		
		//Position the image in the center of the screen.
		animateZoom(initialScale, viewWidth / 2, viewHeight / 2, 0.0F);
	}

    /**
     * Keep or reset an image position within the view
     * @param horizontal
     * @param vertical
     */
    private void keepInBounds(boolean horizontal, boolean vertical) {
        if (bitmap != null) {
            Matrix m = getDisplayMatrix();
            float height = 0, width = 0;
            RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            m.mapRect(r);
            float deltaX = 0F, deltaY = 0F;
            
            height = r.height();
            width = r.width();
            
            // An image shorter than the view is centred; a taller one is pulled back so no gap
            // shows at the top or bottom.
            if (vertical) {
                int containerHeight = getHeight();
                if (height < containerHeight) {
                    deltaY = (containerHeight - height) / 2F - r.top;
                } else if (r.top > 0F) {
                    deltaY = -r.top;
                } else if (r.bottom < containerHeight) {
                    deltaY =(float) getHeight() - r.bottom;
                }
            }
            
            if (horizontal) {
                int containerWidth = getWidth();
                if (width < containerWidth) {
                    deltaX = (containerWidth - width) / 2F - r.left;
                } else if (r.left > 0F) {
                    deltaX = -r.left;
                } else if (r.right < containerWidth) {
                    deltaX = containerWidth - r.right;
                }
            }
            
            translateBy(deltaX, deltaY);
            setImageMatrix(getDisplayMatrix());
        }
    }

    /**
     * Return the current scale of the supplementary matrix. minScale is
     * recalculated from the view width and image width.
     */
	float minScale;
	float maxScale = 2.0F;
	protected final float getCurrentScale() {
		suppMatrix.getValues(matrixValues);
		// minScale is refreshed on every scale read so the image can shrink to half the view
		// width, e.g. 720 / 2 / 1440 = 0.25.
		minScale = (float)viewWidth / 2.0F / imageWidth;
		return matrixValues[Matrix.MSCALE_X];
	}
	
    private Matrix getDisplayMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }
	
    //Scale in x and y (zooming) centered on focusX, focusY  
    protected final void zoomTo(float scale, float focusX, float focusY) {
    	// Clamps the target to [minScale, maxScale] and converts it to a factor relative to the
    	// current scale before post-scaling.
    	scale = (scale > maxScale)?maxScale:((scale < minScale)?minScale:scale);
    	float currScale = getCurrentScale();
    	scale /= currScale;
    	suppMatrix.postScale(scale, scale, focusX, focusY);
        setImageMatrix(getDisplayMatrix());
        keepInBounds(true, true);
    }
	
	protected final void animateZoom(final float targetScale, final float focusX, final float focusY, final float pixels) {
		// pixels is used as a duration in milliseconds; the zoom steps linearly from the current
		// scale and reposts itself until that time has passed.
		if (pixels > 0) {
			final float inc = (targetScale - getCurrentScale()) / (float) pixels;
			final float currScale = getCurrentScale();
			final long startTime = System.currentTimeMillis();
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					long time = System.currentTimeMillis();
					float currPx = Math.min(pixels, (time - startTime));
					float zoom = currScale + (inc * currPx);
					zoomTo(zoom, focusX, focusY);
					if (currPx < pixels) {
						handler.post(this);
					}
				}
			});
		} else {
			zoomTo(targetScale, focusX, focusY);
		}
	}
	
    /**
     * Called to translate an image on screen by distanceX when User fling/scroll gesture detected.
     * @param distanceX
     * @param distanceY
     */
    public  final void translateBy(float distanceX, float distanceY) {
        suppMatrix.postTranslate(distanceX, distanceY);
        setImageMatrix(getDisplayMatrix());
    }
    
    float scrollOffset = 0;
    /**
     * Moves the image by distanceY over 200 ms, applying only the difference from the previous
     * step so the total equals distanceY.
     */
    protected final void animateScroll(float distanceY) {
    	scrollOffset = 0.0F;
    	final float pixels = 200.0F;
		final float inc = (distanceY) / pixels;
		final long startTime = System.currentTimeMillis();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				long time = System.currentTimeMillis();
				float currPx = Math.min(pixels, (time - startTime));
				float move = (inc * currPx);
				float offset = move - scrollOffset;
				translateBy(0.0F, offset);
				scrollOffset = move;
				if (currPx < pixels) {
					handler.post(this);
				}
			}
		});
    }
    
    /**
     * The view width, taken from the screen width
     */
	public int viewWidth = ScreenUtil.screenWidth;
	/**
	 * The view height, taken from the screen height
	 */
	public int viewHeight = ScreenUtil.screenHeight;
	
	/**
	 * Handler used to post the animation steps.
	 */
	protected Handler handler = new Handler();

	int lastPointerX = -1;
	int lastPointerY = -1;

    @Override
    public void onDraw(Canvas canvas) {
        float currentWidth = imageWidth * getCurrentScale();
        float currentHeight = imageHeight * getCurrentScale();
        
        if (currentWidth > viewWidth) {
            // A dimension larger than the view is not recentred on that axis, leaving it free to
            // pan.
            keepInBounds(false, (currentHeight <= viewHeight));
        } else {
            keepInBounds(true, (currentHeight <= viewHeight));
        }
    	super.onDraw(canvas);
    }
}
