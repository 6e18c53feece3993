/*
 * Shared constants: the database name and version for the helper, the provider authority, and the
 * UriMatcher codes for the two tables.
 */
package com.ralderel.jsandfree.common.db;

/**
 * 数据库表 AndFreeDB 里面要创建两个数据表，一个是发现列表，一个是广告列表
 */
public class DBTable {
	public static final String DATABASE_NAME = "jsandfree.db";
	/**
	 * The helper passes this value to SQLiteOpenHelper, and onUpgrade does nothing, so raising it
	 * leaves the schema unchanged.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String AUTHORITY = "com.ralderel.jsandfree.authority"; // URI授权者
	public static final int DISCOVER_ITEMS = 1; // 内容的匹配代码 用来标识一个发现列表
	public static final int ADVERT_ITEMS = 2; // 内容的匹配代码 用来标识一个广告列表

}
