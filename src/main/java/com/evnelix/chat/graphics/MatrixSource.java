package com.evnelix.chat.graphics;

import android.graphics.Matrix;

/**
 * Supplies a transformation matrix.
 */
public abstract class MatrixSource {

	/**
	 * Return the transformation matrix.
	 * 
	 * @return The matrix used for the transformation
	 */
	public abstract Matrix getMatrix();

}
