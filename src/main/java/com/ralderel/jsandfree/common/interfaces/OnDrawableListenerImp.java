package com.ralderel.jsandfree.common.interfaces;

import android.view.View;

import java.util.ArrayList;

/**
 * Keeps added views in a list so that at most one is selected at a time.
 */
public class OnDrawableListenerImp implements OnDrawableListener {
	
	ArrayList<View> mViewList=new ArrayList<View>();
	
	public OnDrawableListenerImp(){
		if(mViewList==null){
			mViewList=new ArrayList<View>();
		}
	}

	@Override
	public void addView(View v) {
		mViewList.add(v);
	}

	@Override
	public void changeBack(View v) {
		// Clears every registered view first; v is selected after, even if it was never added.
		for(View mV : mViewList){
			mV.setSelected(false);
		}
		v.setSelected(true);
	}

}
