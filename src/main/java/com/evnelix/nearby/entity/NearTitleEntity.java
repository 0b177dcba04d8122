package com.evnelix.nearby.entity;

/**
 * 附近列表的标签 (缓存 nearlist 的数组项)
 * 
 */
public class NearTitleEntity {
	/**
	 * 标签标题
	 */
	private String title;
	/**
	 * 标签名
	 */
	private String name;

}
