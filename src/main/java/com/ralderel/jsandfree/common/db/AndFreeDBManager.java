/*
 * Single access point the app uses to store and read discovery entries and adverts, always going
 * through the content provider at DBTable.AUTHORITY and never opening the database itself. Beans
 * are mapped to ContentValues for batch inserts, and cursor rows are mapped back to beans when
 * reading. Every public method catches its own exceptions and only prints or logs them, so callers
 * get an empty list or no effect on failure. A refresh is expected to clear a table before
 * inserting, because inserts only append rows.
 */
package com.ralderel.jsandfree.common.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ralderel.jsandfree.common.beans.AdListItemBean;
import com.ralderel.jsandfree.common.beans.DiscoveryListItemBean;
import com.ralderel.jsandfree.common.db.bean.AdvertDB;
import com.ralderel.jsandfree.common.db.bean.DiscoveryDB;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理类
 */
public class AndFreeDBManager {
	/**
	 * Kept for the whole life of the singleton, so the context passed on the first call is used
	 * for every later resolver call.
	 */
	private Context context;
	/**
	 * Created on first request and reused afterwards.
	 */
	private static AndFreeDBManager instance;
	private static final String TAG = AndFreeDBManager.class.getSimpleName();

	/**
	 * 初始化Context
	 */
	private AndFreeDBManager(Context context) {
		this.context = context;
	}

	/**
	 * 获得AndFreeDBManager的唯一实例
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static AndFreeDBManager getIntance(Context context) {
		// Synchronized, so two threads calling at once still get one instance; the context
		// argument is ignored on every call after the first.
		if (instance == null) {
			instance = new AndFreeDBManager(context);
			return instance;
		}
		return instance;
	}

	/**
	 * 将AdListItemBean对象转换为ContentValues
	 * 
	 * @param listItemBean
	 * @return
	 */
	private ContentValues getAdvertListItemContentValues(
			AdListItemBean listItemBean) {
		// The bean's jumpUrl goes to the jumpUrl column, picUrl to picUrl and type to type; no id
		// is put, so the table assigns one.
		ContentValues values = new ContentValues();
		values.put(AdvertDB.IMAGECLICKURL, listItemBean.getJumpUrl());
		values.put(AdvertDB.IMAGEURL, listItemBean.getPicUrl());
		values.put(AdvertDB.TYPE, listItemBean.getType());
		return values;
	}

	/**
	 * 将DiscoveryListItemBean对象转换为ContentValues
	 * 
	 * @param listItemBean
	 * @return
	 */
	private ContentValues getDiscoveryListItemContentValues(
			DiscoveryListItemBean listItemBean) {
		ContentValues values = new ContentValues();
		values.put(DiscoveryDB.NAME, listItemBean.getName());
		values.put(DiscoveryDB.ICONURL, listItemBean.getIconUrl());
		values.put(DiscoveryDB.JUMPURL, listItemBean.getJumpUrl());
		return values;
	}

	/**
	 * 从Cursor当前行读取一条DiscoveryListItemBean
	 * 
	 * @param cursor
	 * @return
	 */
	private DiscoveryListItemBean getDiscoveryListItemBean(Cursor cursor) {
		// Relies on the query using a null projection, which returns all columns, so each column
		// looked up by name is present.
		DiscoveryListItemBean listItemBean = new DiscoveryListItemBean();
		listItemBean
				.setName(cursor.getString(cursor
						.getColumnIndex(DiscoveryDB.NAME)));
		listItemBean.setIconUrl(cursor.getString(cursor
				.getColumnIndex(DiscoveryDB.ICONURL)));
		listItemBean.setJumpUrl(cursor.getString(cursor
				.getColumnIndex(DiscoveryDB.JUMPURL)));
		return listItemBean;
	}

	/**
	 * 从Cursor当前行读取一条AdListItemBean
	 * 
	 * @param cursor
	 * @return
	 */
	private AdListItemBean getAdvertListItemBean(Cursor cursor) {
		AdListItemBean listItemBean = new AdListItemBean();
		listItemBean.setPicUrl(cursor.getString(cursor
				.getColumnIndex(AdvertDB.IMAGEURL)));
		listItemBean.setJumpUrl(cursor.getString(cursor
				.getColumnIndex(AdvertDB.IMAGECLICKURL)));
		listItemBean.setType(cursor.getString(cursor
				.getColumnIndex(AdvertDB.TYPE)));
		return listItemBean;
	}

	/**
	 * 一次性插入 DiscoveryList
	 * 
	 * @param list
	 */
	public void insertDiscoverList(List<DiscoveryListItemBean> list) {
		// Builds one insert operation per bean and sends them in a single applyBatch call. The
		// provider does not override applyBatch, so each operation runs its insert in turn. An
		// empty list sends an empty batch and changes nothing.
		try {
			ContentResolver cr = context.getContentResolver();
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			for (DiscoveryListItemBean listItemBean : list) {
				ContentValues contentValues = getDiscoveryListItemContentValues(listItemBean);
				ContentProviderOperation operation = ContentProviderOperation
						.newInsert(DiscoveryDB.CONTENT_URI)
						.withValues(contentValues).build();
				operations.add(operation);
			}
			cr.applyBatch(DBTable.AUTHORITY, operations);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 一次性插入 AdvertList
	 * 
	 * @param list
	 */
	public void insertAdvertList(List<AdListItemBean> list) {
		try {
			ContentResolver cr = context.getContentResolver();
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			for (AdListItemBean listItemBean : list) {
				ContentValues contentValues = getAdvertListItemContentValues(listItemBean);
				ContentProviderOperation operation = ContentProviderOperation
						.newInsert(AdvertDB.CONTENT_URI)
						.withValues(contentValues).build();
				operations.add(operation);
			}
			cr.applyBatch(DBTable.AUTHORITY, operations);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到Discovery List
	 * 
	 * @return
	 */
	public List<DiscoveryListItemBean> getDiscoverList() {
		List<DiscoveryListItemBean> list = new ArrayList<DiscoveryListItemBean>();
		try {
			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr.query(DiscoveryDB.CONTENT_URI, null, null, null,
					null);
			// An empty or null cursor skips the loop, so the method returns an empty list rather
			// than null.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					DiscoveryListItemBean discoveryBean = getDiscoveryListItemBean(cursor);
					list.add(discoveryBean);
					cursor.moveToNext();
				}
			}
			// Closed on the normal path only; if reading a row throws, control jumps to the catch
			// and the cursor is not closed.
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 得到Advert List
	 * 
	 * @return
	 */
	public List<AdListItemBean> getAdvertList(int isFind) {
		List<AdListItemBean> list = new ArrayList<AdListItemBean>();
		try {
			ContentResolver cr = context.getContentResolver();
			// isFind equal to 1 selects type "find"; any other value, for example 0 or 2, selects
			// type "home". SQLite reads a double-quoted word that matches no column as a string
			// literal, so the clause compares with the text.
			String selectionCase = null;
			if (isFind == 1) {
				selectionCase = AdvertDB.TYPE + " = " + "\"find\"";
			} else {
				selectionCase = AdvertDB.TYPE + " = " + "\"home\"";
			}

			Cursor cursor = cr.query(AdvertDB.CONTENT_URI, null, selectionCase,
					null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					AdListItemBean listItemBean = getAdvertListItemBean(cursor);
					list.add(listItemBean);
					cursor.moveToNext();
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 清除发现列表所有内容
	 */
	public void clearDiscoveryList() {
		try {
			ContentResolver cr = context.getContentResolver();
			// Null selection deletes every row of the table; the provider returns the count, which
			// is ignored here.
			cr.delete(DiscoveryDB.CONTENT_URI, null, null);
		} catch (Exception e) {
			Log.e(TAG, "clearDiscoveryList Exception " + e.getMessage());
		}
	}

	/**
	 * 清除Advert列表所有内容
	 */
	public void clearAdvertList() {
		try {
			ContentResolver cr = context.getContentResolver();
			cr.delete(AdvertDB.CONTENT_URI, null, null);
		} catch (Exception e) {
			Log.e(TAG, "clearDiscoveryList Exception " + e.getMessage());
		}
	}
}
