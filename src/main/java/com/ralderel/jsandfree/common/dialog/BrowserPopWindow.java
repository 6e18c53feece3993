/*
 * A drop-down popup menu with two entries, refresh and other browser, each forwarding its click to
 * an optional callback set by the caller. showPopupWindow() toggles the menu under an anchor view.
 * onClick() never closes the popup itself, so any closing is left to the callbacks, for example
 * through dismissPopupWindow().
 */
package com.ralderel.jsandfree.common.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralderel.jsandfree.R;

public class BrowserPopWindow extends PopupWindow implements View.OnClickListener{

	private Context context;
	private View contentView;
	private LayoutInflater mLayoutInflater;
	private Refresh refreshL=null;
	private OtherBrowser otherBrowserL=null;

	public BrowserPopWindow(Context context){
		super(context);
		this.context=context;
		mLayoutInflater=(LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView=mLayoutInflater.inflate(R.layout.popupwindow_layout, null);
		setContentView(contentView);
		// Being focusable and outside-touchable, together with the background drawable set below,
		// lets a touch outside the popup or the back key dismiss it.
		setFocusable(true);
		setOutsideTouchable(true);

		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		update();
		TextView refresh=(TextView)contentView.findViewById(R.id.browser_refresh);
		TextView otherBrowser=(TextView)contentView.findViewById(R.id.browser_otherbrowser);
        refresh.setOnClickListener(this);
        otherBrowser.setOnClickListener(this);
	}
	public void dismissPopupWindow(){
		this.dismiss();
	}

	@Override
	public void onClick(View v) {
		// If the matching callback is null, the entry does nothing and the popup stays open.
		switch(v.getId()){
		case R.id.browser_refresh:
			if(refreshL!=null)
				refreshL.doRefresh();
			break;
		case R.id.browser_otherbrowser:
			if(otherBrowserL!=null)
				otherBrowserL.doOtherBrowser();
			break;
		}
		
	}
	public void setOtherBrowser(OtherBrowser other){
		otherBrowserL=other;
	}
	public void setRefresh(Refresh refresh){
		refreshL=refresh;
	}
	public void showPopupWindow(View parent ){
		// Calling this while the popup is showing closes it instead, so one anchor button can both
		// open and close the menu.
		if (!this.isShowing()) {  
            //以下拉方式显示popupwindow
			int[] location={0,0};
			parent.getLocationOnScreen(location);
			if(location!=null){
		        // Placed directly below the anchor with no horizontal shift, 12 pixels lower.
		        this.showAsDropDown(parent, 0, 12); 
			}
           
        } else {  
            this.dismiss();  
        }  
	}
	
	public interface Refresh{
		public void doRefresh();
	}
	public interface OtherBrowser{
		public void doOtherBrowser();
	}

}
