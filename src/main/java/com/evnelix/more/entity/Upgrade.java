/*
 * Update details live in static fields, one shared copy for the whole process, not per instance.
 */
package com.evnelix.more.entity;

import java.io.Serializable;

public class Upgrade implements Serializable {

	private static final long serialVersionUID = 1L;

	public static int update = 0;

	public static String downurl = "";

	public static String title;
	public static String update_desc;

	public static String version = "";

}
