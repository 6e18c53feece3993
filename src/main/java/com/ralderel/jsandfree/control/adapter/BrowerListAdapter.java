/*
 * Lists apps from ResolveInfo entries, showing each one's icon and label as fetched from the
 * PackageManager whenever a row is bound.
 */
package com.ralderel.jsandfree.control.adapter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderel.jsandfree.R;

public class BrowerListAdapter extends BaseDataAdapter<ResolveInfo> {
	public final static String TAG = "BrowerListAdapter";
	
	private Context mContext;

	public BrowerListAdapter(Context context) {
		super(context);
		mContext = context;
	}



	@Override
	View mGetView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.browser_list_item, null);
		}
		
		// The view id becomes the row position, so code holding only the view can read the
		// position back.
		convertView.setId(position);
		ImageView browerImage = (ImageView) convertView.findViewById(R.id.browser_list_item_img);
		TextView browerText = (TextView) convertView.findViewById(R.id.browser_list_item_text);
		
		// Icons and labels aren't cached, so each bind loads them again; only the inflated layout
		// is reused for recycled rows.
		ResolveInfo info = getData(position);
		Drawable icon = info.loadIcon(mContext.getPackageManager()); 
		String name = info.loadLabel(mContext.getPackageManager()).toString();
		browerImage.setBackgroundDrawable(icon);
		browerText.setText(name);
		return convertView;
	}

}
