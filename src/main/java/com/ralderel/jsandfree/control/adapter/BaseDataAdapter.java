/*
 * Base list adapter that keeps its items in a list and hands view building to subclasses through
 * mGetView. The add methods skip null, and none of the mutators calls notifyDataSetChanged, so
 * callers must call it themselves.
 */
package com.ralderel.jsandfree.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDataAdapter<T> extends BaseAdapter {

	protected LayoutInflater mLayoutInflater;
	protected Toast toast;
	protected List<T> datas = new ArrayList<T>();

	public BaseDataAdapter(Context context) {
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	public void addData(T data) {
		if(data!=null){
			datas.add(data);
		}
	}
	
	public void addDatas(List<T> data) {
		if(data!=null){
			datas.addAll(data);
		}
	}
	
	/**
	 * Replaces the list reference instead of copying it, so later changes to the caller's list
	 * show up here too.
	 */
	public void setData(List<T> data){
		this.datas=data;
	}
	
	public List<T> getDatas(){
		return this.datas;
	}
	
	public void clearDatas() {
		datas.clear();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	public T getData(int position) {
		// Out-of-range positions, such as -1 or size(), give null rather than an exception.
		return (position < datas.size()&&position>=0) ? datas.get(position) : null;
	}

	@Override
	public T getItem(int position) {
		return getData(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mGetView(position, convertView, parent);
	}

	abstract View mGetView(int position, View convertView, ViewGroup parent);

}
