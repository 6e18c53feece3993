/*
 * Creates the SQLite database named in DBTable with two tables, discovery and advert, each holding
 * an autoincrement id and three text columns. The provider builds this helper with
 * DBTable.DATABASE_VERSION, and SQLiteOpenHelper runs onCreate once, on the first open of a
 * database file that does not yet exist.
 */
package com.ralderel.jsandfree.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralderel.jsandfree.common.db.bean.AdvertDB;
import com.ralderel.jsandfree.common.db.bean.AdvertDB.AdvertColumns;
import com.ralderel.jsandfree.common.db.bean.DiscoveryDB;
import com.ralderel.jsandfree.common.db.bean.DiscoveryDB.DiscoveryColumns;

/**
 * 创建数据库
 */
public class AndFreeDBHelper extends SQLiteOpenHelper {
	private Context mContext;

	private static final String TAG = AndFreeDBHelper.class.getSimpleName();

	public AndFreeDBHelper(Context context, int version) {
		super(context, DBTable.DATABASE_NAME, null, version);
		mContext = context;
	}

	public AndFreeDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	/**
	 * 执行创建表指令
	 * 
	 * @param db
	 */
	private void createAdvertTable(SQLiteDatabase db) {
		// Column names come from AdvertDB; the id column is BaseColumns._ID, so Android cursor
		// adapters that expect an "_id" column can use the table.
		String sql = " create table "
				+ AdvertDB.TABLE_NAME
				+ " ( "
				+ AdvertColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ AdvertDB.IMAGEURL
				+ " text, "
				+ AdvertDB.TYPE
				+ " text, "
				+ AdvertDB.IMAGECLICKURL
				+ " text );";
		db.execSQL(sql);
	}

	private void createDisciveryTable(SQLiteDatabase db) {
		String sql = " create table "
				+ DiscoveryDB.TABLE_NAME
				+ " ( "
				+ DiscoveryColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DiscoveryDB.NAME
				+ " text, "
				+ DiscoveryDB.ICONURL
				+ " text, "
				+ DiscoveryDB.JUMPURL
				+ " text );";
		db.execSQL(sql);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createDisciveryTable(db);
		createAdvertTable(db);
	}

	/**
	 * Left empty, so raising DATABASE_VERSION runs this method and leaves the existing tables and
	 * rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
