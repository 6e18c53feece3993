/*
 * Column, table and URI names for the discovery table. The provider matches on TABLE_NAME as the
 * URI path, so it must match the last segment of CONTENT_URI.
 */
package com.ralderel.jsandfree.common.db.bean;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 发现列表的类
 */
public class DiscoveryDB {
	public interface DiscoveryColumns extends BaseColumns {
		static final String CONTENT_URI = "content://com.ralderel.jsandfree.authority/discovery_db_table";
	}
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.ralderel.jsandfree.authority/discovery_db_table");
	public static final String TABLE_NAME = "discovery_db_table";
	public static final String NAME = "name";     // 列表词条的名字
	public static final String ICONURL = "iconUrl"; // 图标地址
	/**
	 * Shares the name "jumpUrl" with the advert table's click column; the tables are separate, so
	 * the names do not clash.
	 */
	public static final String JUMPURL = "jumpUrl"; // 跳转地址
}
