/*
 * Exposes the discovery and advert tables to ContentResolver callers under DBTable.AUTHORITY, and
 * AndFreeDBManager is its client. onCreate opens one writable database, and every later call
 * shares it. Each operation matches the URI to a table code and passes the caller's selection
 * straight to SQLite. Only the bare table URIs match, so a row URI returned by insert, which
 * carries an appended id, matches nothing here: delete and update return 0, query returns null and
 * insert returns null.
 */
package com.ralderel.jsandfree.common.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ralderel.jsandfree.common.db.bean.AdvertDB;
import com.ralderel.jsandfree.common.db.bean.DiscoveryDB;

public class AndFreeDBProvider extends ContentProvider {
	/**************************************************************************
	 * 继承ContentProvider 需要把URI分配一个匹配代码。这里定义了两个内容，一个是发现列表，一个是广告列表。
	 *************************************************************************/
	private static final UriMatcher uriMatcher;
	private AndFreeDBHelper dbHelper;
	private SQLiteDatabase db;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(DBTable.AUTHORITY, DiscoveryDB.TABLE_NAME,
				DBTable.DISCOVER_ITEMS);
		uriMatcher.addURI(DBTable.AUTHORITY, AdvertDB.TABLE_NAME,
				DBTable.ADVERT_ITEMS);
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();
		dbHelper = new AndFreeDBHelper(context, DBTable.DATABASE_VERSION);
		// Opening here runs the helper's onCreate on first install, so both tables exist before
		// any other call. It also means the database is opened when the provider starts, not on
		// first use.
		db = dbHelper.getWritableDatabase();
		return db != null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		// Delete sends no change notification, so cursors watching the table are not told about
		// removed rows.
		switch (uriMatcher.match(uri)) {
		case DBTable.DISCOVER_ITEMS:
			count = db.delete(DiscoveryDB.TABLE_NAME, selection, selectionArgs);
			break;
		case DBTable.ADVERT_ITEMS:
			count = db.delete(AdvertDB.TABLE_NAME, selection, selectionArgs);
			break;
		default:
			break;
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI, so callers get no MIME type from this provider.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowID = 0;
		Uri _uriRecord;
		switch (uriMatcher.match(uri)) {
		case DBTable.DISCOVER_ITEMS:
			rowID = db.insert(DiscoveryDB.TABLE_NAME, null, values);
			// SQLiteDatabase.insert returns -1 on failure, so only a positive row id builds a row
			// URI and notifies observers; otherwise the method ends by returning null.
			if (rowID > 0) {
				_uriRecord = ContentUris.withAppendedId(DiscoveryDB.CONTENT_URI, rowID);
				getContext().getContentResolver()
						.notifyChange(_uriRecord, null);
				return _uriRecord;
			}
			break;
		case DBTable.ADVERT_ITEMS:
			rowID = db.insert(AdvertDB.TABLE_NAME, null, values);
			if (rowID > 0) {
				_uriRecord = ContentUris.withAppendedId(AdvertDB.CONTENT_URI,
						rowID);
				getContext().getContentResolver()
						.notifyChange(_uriRecord, null);
				return _uriRecord;
			}
			break;
		default:
			break;
		}
		return null;
	}



	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		switch (uriMatcher.match(uri)) {
		case DBTable.DISCOVER_ITEMS:
			c = db.query(DiscoveryDB.TABLE_NAME, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		case DBTable.ADVERT_ITEMS:
			c = db.query(AdvertDB.TABLE_NAME, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		default:
			break;
		}
		if ( uri != null && c != null){
			// Ties the cursor to the table URI. Insert notifies the row URI beneath it, so an open
			// cursor on the table is told when rows are added.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		// Only the bare table URIs match, so the caller's selection picks the rows, as in delete.
		switch (uriMatcher.match(uri)) {
		case DBTable.DISCOVER_ITEMS:
			count = db.update(DiscoveryDB.TABLE_NAME, values, selection,
					selectionArgs);
			break;

		case DBTable.ADVERT_ITEMS:
			count = db.update(AdvertDB.TABLE_NAME, values, selection,
					selectionArgs);
		default:
			break;
		}
		return count;
	}
}
