/*
 * Column, table and URI names for the advert table. The provider matches on TABLE_NAME as the URI
 * path, so it must stay equal to the last segment of CONTENT_URI.
 */
package com.ralderel.jsandfree.common.db.bean;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 和广告的字段描述
 */
public class AdvertDB {
	public interface AdvertColumns extends BaseColumns {
		static final String CONTENT_URI = "content://com.ralderel.jsandfree.authority/advert_db_table";
	}

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.ralderel.jsandfree.authority/advert_db_table");
	public static final String TABLE_NAME = "advert_db_table";
	public static final String IMAGEURL = "picUrl";    //图片地址
	public static final String IMAGECLICKURL = "jumpUrl"; // 图片点击的URL
	/**
	 * getAdvertList filters on this column with "find" or "home".
	 */
	public static final String TYPE = "type"; // 广告的类型 find为发现，home为首页

}
