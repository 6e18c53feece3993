/*
 * Fills a ViewPager with banner pages, one per ad item, each an inflated layout whose image Volley
 * loads from the item's picture URL.
 */
package com.ralderel.jsandfree.control.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.common.beans.AdListItemBean;
import com.ralderel.jsandfree.util.MySingleton;

public class BannerAdapter extends BasePagerAdapter<AdListItemBean> {
	
	private Context context;

	public BannerAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	View mInstantiateItem(View container, int position) {

		AdListItemBean bean = getData(position);
		View view = mLayoutInflater.inflate(R.layout.adapter_banner, null);
		ImageView network = (ImageView) view
				.findViewById(R.id.banner_img);
		// Zero for both resource ids sets no placeholder and no error image, so the view stays
		// blank until the image arrives.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(
				network, 0, 0);
		MySingleton.getInstance(context).getImageLoader()
				.get(bean.getPicUrl(), listener);

		// BasePagerAdapter.instantiateItem sets pager before this runs; index 0 inserts the page
		// first among the pager's children.
		pager.addView(view, 0);
		return view;
	}

}
