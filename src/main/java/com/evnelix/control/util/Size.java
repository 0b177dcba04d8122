/*
 * Mutable width and height pair, zero by default, whose toString gives "width,height", such as
 * "800,600".
 */
package com.evnelix.control.util;

public final class Size {
	public int width = 0;
	public int height = 0;

	public Size(){
	};
	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}
	@Override
	public final String toString() {
		return this.width+","+this.height;
	}
}
