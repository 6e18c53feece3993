/*
 * Base ViewPager adapter with the same list handling as BaseDataAdapter. instantiateItem and
 * destroyItem capture the ViewPager from the container on first use. Subclasses build each page in
 * mInstantiateItem, add it to pager and return it.
 */
package com.ralderel.jsandfree.control.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePagerAdapter<T> extends PagerAdapter {

	protected LayoutInflater mLayoutInflater;
	protected ViewPager pager;
	protected Toast toast;
	protected List<T> datas = new ArrayList<T>();

	public BasePagerAdapter(Context context) {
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
		return (position < datas.size() && position>=0) ? datas.get(position) : null;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because mInstantiateItem returns the page view itself as the key object.
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		if (pager == null)
			pager = (ViewPager) container;
		pager.removeView((View) object);
	}

	@Override
	public Object instantiateItem(View view, int position) {
		if (pager == null)
			pager = (ViewPager) view;
		// pager is set above before the subclass runs, because subclasses add their page view to
		// it.
		return mInstantiateItem(view, position);
	}

	abstract View mInstantiateItem(View container, int position);
	
}
