package com.evnelix.nearby.entity;

/**
 * 用于 Gson 存取的对象包装
 * 
 */
public class GsonObject<T> {
	/**
	 * The generic type is erased at runtime. Gson needs a TypeToken to rebuild T.
	 */
	private T object;

	public GsonObject() {
	}

	public T getObject() {
		return object;
	}

	public void setObject(T object) {
		this.object = object;
	}

}
