/*
 * Wraps a single BlogPermEntity created at construction; getBlogPerm returns that same object each
 * time, so changes made to it stay in the holder.
 */
package com.evnelix.dynamic.entity;

public class BlogPermHolder {
	private BlogPermEntity blogPerm = new BlogPermEntity();

	public BlogPermHolder() {
		super();
	}

	public final BlogPermEntity getBlogPerm() {
		return blogPerm;
	}

}
