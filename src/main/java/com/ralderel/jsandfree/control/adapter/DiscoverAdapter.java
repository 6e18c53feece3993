/*
 * Shows discovery entries as rows of up to three tappable cells, each with a name and a network
 * icon. Rows are sized so that two of them fill the screen height left over after the banner,
 * bottom bar, title, status bar and a Dp2Px(2.0F) margin. The list rows themselves are disabled,
 * so only each cell's own listener reacts. A tap opens the URL in BrowserActivity, except for one
 * fixed URL, which goes to Utility.openBrowser as an ACTION_VIEW intent.
 */
package com.ralderel.jsandfree.control.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.common.beans.DiscoverTempListBean;
import com.ralderel.jsandfree.ui.activity.BrowserActivity;
import com.ralderel.jsandfree.ui.activity.HomeActivity;
import com.ralderel.jsandfree.ui.fragment.DiscoverFragment;
import com.ralderel.jsandfree.util.MySingleton;
import com.ralderel.jsandfree.util.Utility;
import com.ralderel.jsandfree.util.LogUtils;

/**
 * 精彩发现首页
 * 
 */
public class DiscoverAdapter extends BaseDataAdapter<DiscoverTempListBean> {
	private Context context;
	/**
	 * Subtracted from the screen height when sizing rows; the one-argument constructor leaves it
	 * at 0.
	 */
	private int height;//广告条高度

	public DiscoverAdapter(Context context) {
		super(context);
		this.context=context;
		
	}
	public DiscoverAdapter(Context context,int height) {
		super(context);
		this.context=context;
		this.height = height;
		
	}
	@Override
	public boolean isEnabled(int position) {
		// Disabling every row stops the list from handling item clicks, which leaves them to the
		// cell listeners set in mGetView.
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	View mGetView(int position, View convertView, final ViewGroup parent) {

		DiscoverTempListBean temp = getData(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mLayoutInflater.inflate(
					R.layout.adapter_discover_item, null);
			holder.leftLayout = (RelativeLayout) convertView
					.findViewById(R.id.adapter_discover_left_layout);
			holder.middleLayout = (RelativeLayout) convertView
					.findViewById(R.id.adapter_discover_mid_layout);
			holder.rightLayout = (RelativeLayout) convertView
					.findViewById(R.id.adapter_discover_right_layout);
			holder.discoverLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.discover_linearlayout);

			holder.disleftImg = (NetworkImageView) convertView
					.findViewById(R.id.adapter_discover_left_img);
			holder.disleftTv = (TextView) convertView
					.findViewById(R.id.adaapter_discover_left_tv);
			holder.dismidImg = (NetworkImageView) convertView
					.findViewById(R.id.adapter_discover_mid_img);
			holder.dismidTv = (TextView) convertView
					.findViewById(R.id.adaapter_discover_mid_tv);
			holder.disrightImg = (NetworkImageView) convertView
					.findViewById(R.id.adapter_discover_right_img);
			holder.disrightTv = (TextView) convertView
					.findViewById(R.id.adaapter_discover_right_tv);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.discoverLinearLayout
					.getLayoutParams();
			// Example: display 1920, height 400, bottom bar 150, title 120, a Dp2Px result of 6
			// and a status bar of 75 give (1920 - 400 - 150 - 120 - 6 - 75) / 2 = 584 after
			// integer division. This runs only for newly inflated views, so recycled views keep
			// the height they got then.
			params.height = (Utility.getDisplayHeight(context) - this.height -HomeActivity.bottomHeight -DiscoverFragment.titleHeight - Utility.Dp2Px(context, 2.0F) -Utility.getStatusBarHeight(context))/2;
			LogUtils.LOGD("高度", params.height + " "+Utility.getDisplayHeight(context)+" "+this.height+" "+HomeActivity.bottomHeight+" "+Utility.Dp2Px(context, 2.0F));
			holder.discoverLinearLayout.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// A row with a null or empty item list leaves the holder's views as they were, and items
		// past the third are not shown.
		if(temp.getItemList()!=null&&temp.getItemList().size()>0){
			if(temp.getItemList().size()>0){
				// The left cell has no clearing branch, because the outer check guarantees a first
				// item.
				holder.disleftTv.setText(temp.getItemList().get(0).getName());			
				holder.leftLayout.setOnClickListener(new OnItemClickListener(temp.getItemList().get(0).getJumpUrl()));
				holder.disleftImg.setImageUrl(temp.getItemList().get(0).getIconUrl(),MySingleton.getInstance(context).getImageLoader());
			}		
			// Example: with two items, the left and middle cells are filled and the right cell is
			// cleared below.
			if(1<temp.getItemList().size()){
				holder.dismidTv.setText(temp.getItemList().get(1).getName());
				holder.middleLayout.setOnClickListener(new OnItemClickListener(temp.getItemList().get(1).getJumpUrl()));
				holder.dismidImg.setImageUrl(temp.getItemList().get(1).getIconUrl(),MySingleton.getInstance(context).getImageLoader());
				
			} else {
				// A recycled view's cell keeps nothing of the row it showed before.
				holder.dismidTv.setText("");
				holder.middleLayout.setOnClickListener(null);
				holder.dismidImg.setImageUrl(null, MySingleton.getInstance(context).getImageLoader());
			}
			if(2<temp.getItemList().size()){
				holder.disrightTv.setText(temp.getItemList().get(2).getName());
				holder.rightLayout.setOnClickListener(new OnItemClickListener(temp.getItemList().get(2).getJumpUrl()));
				holder.disrightImg.setImageUrl(temp.getItemList().get(2).getIconUrl(),MySingleton.getInstance(context).getImageLoader());
			} else {
				holder.disrightTv.setText("");
				holder.rightLayout.setOnClickListener(null);
				holder.disrightImg.setImageUrl(null, MySingleton.getInstance(context).getImageLoader());
			}
			
	
		}

		

		return convertView;
	}

	/** Item 点击事件监听器 */
	class OnItemClickListener implements View.OnClickListener {

		String url = "";
		OnItemClickListener(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View v) {

			// Only the one fixed URL leaves the app through Utility.openBrowser; every other URL
			// is recorded through Utility.recordUserAction and opened in BrowserActivity under the
			// "ADV_URL" extra.
			if(!url.equals("http://m.baidu.com/video?from=1010539a")){//其他链接在内置浏览器中打开
				Utility.recordUserAction(context, 30003,
						url);
				Intent in = new Intent(context, BrowserActivity.class);
				in.putExtra("ADV_URL", url);
				context.startActivity(in);
			}else{//在浏览器中打开
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW,uri);
				Utility.openBrowser(context, it);
			}
		}

	}

	/** 持有 Item 布局 UI，以便快速引用各控件 */
	class Holder {
		/**
		 * Created once per inflated view and stored as its tag, so rebinding a recycled view skips
		 * findViewById.
		 */
		RelativeLayout leftLayout, middleLayout, rightLayout;
		LinearLayout discoverLinearLayout;
		NetworkImageView disleftImg, dismidImg, disrightImg;
		TextView disleftTv, dismidTv, disrightTv;

	}

}
