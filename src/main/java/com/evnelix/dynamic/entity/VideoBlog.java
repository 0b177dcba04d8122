/*
 * Holds one video post: its video and cover URLs, description, payment and state flags, and
 * praise, gift and comment totals, all in public fields with zero or empty defaults.
 */
package com.evnelix.dynamic.entity;

import java.io.Serializable;

public class VideoBlog implements Serializable {

	private static final long serialVersionUID = 1L;
	public String videoUrl = "" ;
	public String videoImageUrl = "" ;
	public String descrip = "";
	public int ifPayed = 0 ;		//是否付费
	public int state = 0 ;			//状态
	
	public int praise 		= 0;		//该动态被赞总数
	public int giftNum 	= 0;		//该动态被赠送礼物总数
	public int commentNum 			= 0;		//该动态被评论总数
	
	public VideoBlog() {
		super();
	}
	
}
