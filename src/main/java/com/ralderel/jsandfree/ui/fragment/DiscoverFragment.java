/*
 * Discovery page: a list whose rows each hold up to three items read from the local database,
 * under a header banner pager of adverts. initView wires up the list, the banner and the dot
 * indicator. fetchLoaclData and getBanner then read the database on background threads and post
 * the results to mHandler, which fills the adapters on the handler's thread. advUIRefresh and
 * disUIRefresh repeat those reads after new data is stored. pagerindex ties the selected banner
 * page to the dot drawn as current.
 */
package com.ralderel.jsandfree.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.common.beans.AdListItemBean;
import com.ralderel.jsandfree.common.beans.DiscoverTempListBean;
import com.ralderel.jsandfree.common.beans.DiscoveryListItemBean;
import com.ralderel.jsandfree.common.db.AndFreeDBManager;
import com.ralderel.jsandfree.control.adapter.BannerAdapter;
import com.ralderel.jsandfree.control.adapter.DiscoverAdapter;
import com.ralderel.jsandfree.ui.activity.BrowserActivity;
import com.ralderel.jsandfree.ui.custom.CustomListView;
import com.ralderel.jsandfree.ui.custom.HeadPhotoViewPager;
import com.ralderel.jsandfree.util.LogUtils;
import com.ralderel.jsandfree.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class DiscoverFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, CustomListView.OnRefreshListener {
	private static final String TAG = DiscoverFragment.class.getSimpleName();

	/**
	 * Message codes for mHandler: regrouped list rows are ready, adverts were found, or no adverts
	 * exist.
	 */
	private static final int TRANSFORM_SUCCESS = 1;
	private static final int FETCH_LOCAL_ADV = 2;
	private static final int ADVERT_NO_DATE = 3;

	/**
	 * Lock held by transformTo, so two fetch threads build and send their rows one at a time.
	 */
	private Object SYNCOBJECT = new Object();

	private BannerAdapter adapter;
	private HeadPhotoViewPager headPhotoViewPager = null;
	private AndFreeDBManager dbManager = null;
	private View headerLayout = null;
	private LinearLayout indexLayout = null;

	private CustomListView mCustomListView;

	private DiscoverAdapter mDiscoverAdapter;
	private ImageView back;
	Timer timer;
	private RelativeLayout title;

	/**
	 * Measured height of the title bar, set in initView; it is static so other classes can read it
	 * without a fragment reference.
	 */
	public static int titleHeight;

	/**
	 * pagerindex指代viewPager所在界面,开始是0
	 */
	private int pagerindex = 0;

	public static DiscoverFragment newInstance(Bundle data) {
		DiscoverFragment discoverFragment = new DiscoverFragment();
		if (null != data) {
			discoverFragment.setArguments(data);
		}
		return discoverFragment;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int index) {
		// Moves the highlight from the previously selected dot to the new one. If either dot is
		// missing, nothing changes and pagerindex keeps its old value.
		if (indexLayout.getChildAt(index) != null
				&& indexLayout.getChildAt(pagerindex) != null) {
			indexLayout.getChildAt(index)
					.setBackgroundResource(R.drawable.news_friend_pop1);
			indexLayout.getChildAt(pagerindex)
					.setBackgroundResource(R.drawable.settings_time_normal_1);
			pagerindex = index;
		}

	}

	@Override
	void mOnClick(View v) {

	}

	@Override
	public void onRefresh() {
		// Asks the host to refresh, passing 2 as the event argument; the list's refresh state is
		// completed only when list data next reaches mHandler.
		if (mShareEventsListener != null) {
			mShareEventsListener.onShareEvents(2);
		}
	}

	@Override
	protected View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_discover, container,
				false);
	}

	/**
	 * 应用层刷新页面 广告位
	 */
	public void advUIRefresh() {
		LogUtils.LOGI(TAG, "广告已入库");
		getBanner();
	}

	/**
	 * 应用层刷新页面 发现
	 */
	public void disUIRefresh() {
		LogUtils.LOGI(TAG, "发现已入库");
		fetchLoaclData();
	}

	/**
	 * Created without an explicit looper, so it handles messages on the thread that constructs the
	 * fragment; the background reads depend on it to update views.
	 */
	Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TRANSFORM_SUCCESS:
				// Replaces the adapter contents wholesale rather than appending.
				mCustomListView.onRefreshComplete();// 设置刷新完成
				List<DiscoverTempListBean> totalItems = (List<DiscoverTempListBean>) msg.obj;
				mDiscoverAdapter.clearDatas();
				mDiscoverAdapter.addDatas(totalItems);
				mDiscoverAdapter.notifyDataSetChanged();
				break;
			case FETCH_LOCAL_ADV:
				// The banner becomes visible only once at least one advert exists; with none,
				// ADVERT_NO_DATE keeps it hidden.
				showHeader();
				List<AdListItemBean> advTempList = (List<AdListItemBean>) msg.obj;
				adapter.clearDatas();
				adapter.setData(advTempList);
				adapter.notifyDataSetChanged();
				if (adapter != null) {
					// Rebuilds the dots to match the new page count.
					initPagerIndex(adapter.getCount());
				}
				break;
			case ADVERT_NO_DATE:
				hideHeader();
				break;
			default:
				break;
			}

		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Splits the flat list into rows of three and rounds the row count up. For example, 7 items
	 * give 7/3 = 2 plus one for the remainder, so the rows are [0,1,2], [3,4,5] and [6]. An empty
	 * list gives no rows, but a message is still sent.
	 */
	private void transformTo(List<DiscoveryListItemBean> totalItemList) {

		synchronized (SYNCOBJECT) {
			List<DiscoverTempListBean> tempList = new ArrayList<DiscoverTempListBean>();
			int i = totalItemList.size() / 3;
			if (totalItemList.size() % 3 != 0) {
				i = i + 1;
			}

			for (int index = 0; index < i; index++) {
				DiscoverTempListBean discoverTempListBean = new DiscoverTempListBean();
				List<DiscoveryListItemBean> itemTempList = new ArrayList<DiscoveryListItemBean>();
				if (3 * index < totalItemList.size()) {
					itemTempList.add(totalItemList.get(3 * index));
				}
				if (3 * index + 1 < totalItemList.size()) {
					itemTempList.add(totalItemList.get(3 * index + 1));
				}
				if (3 * index + 2 < totalItemList.size()) {
					itemTempList.add(totalItemList.get(3 * index + 2));
				}
				// The index checks let the last row be short instead of reading past the end.
				if (itemTempList.size() > 0) {
					discoverTempListBean.setItemList(itemTempList);
					tempList.add(discoverTempListBean);
				}

			}
			Message msg = new Message();
			msg.what = TRANSFORM_SUCCESS;
			msg.obj = tempList;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected void initView(View view) {
		title = (RelativeLayout) view.findViewById(R.id.title);
		headerLayout = LayoutInflater.from(getActivity()).inflate(
				R.layout.public_adverte_layout, null);
		headPhotoViewPager = (HeadPhotoViewPager) headerLayout
				.findViewById(R.id.adv_headerphoto_viewpager);
		indexLayout = (LinearLayout) headerLayout
				.findViewById(R.id.adv_headerphoto_index);
		// Sizes the banner at a 480:320 aspect from the screen width: 1080 pixels wide gives
		// 1080*320/480 = 720 high. The list adapter is given the same height.
		int width = Utility.getDisplayWidth(getActivity());
		int height = width * 320 / 480;
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height);
		headerLayout.setLayoutParams(params);

		back = (ImageView) view.findViewById(R.id.activity_title_back_img);
		back.setVisibility(View.GONE);

		dbManager = AndFreeDBManager.getIntance(getActivity()
				.getApplicationContext());

		mCustomListView = (CustomListView) view
				.findViewById(R.id.discover_listview);
		mCustomListView.setOnRefreshListener(this);
		headPhotoViewPager.setOnSingleTouchListener(mOnSingleTouchListener);
		adapter = new BannerAdapter(getActivity());
		headPhotoViewPager.setAdapter(adapter);
		headPhotoViewPager.setOnPageChangeListener(this);
		// The header starts hidden so an empty banner takes no room before adverts load.
		hideHeader();
		mCustomListView.addHeaderView(headerLayout);

		mDiscoverAdapter = new DiscoverAdapter(getActivity(), height);
		mCustomListView.setAdapter(mDiscoverAdapter);
		mCustomListView.setCacheColorHint(0);
		mCustomListView.setDividerHeight(0);
		mCustomListView.setClickable(false);
		mCustomListView.setOnItemClickListener(null);

		// Both reads run on background threads and may finish in either order.
		fetchLoaclData();
		getBanner();

		// Measuring with unspecified specs gives the title its natural height before layout has
		// run.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		title.measure(w, h);
		int height0 = title.getMeasuredHeight();
		titleHeight=height0;
		LogUtils.LOGD(TAG,height0+"w");
	}

	HeadPhotoViewPager.OnSingleTouchListener mOnSingleTouchListener = new HeadPhotoViewPager.OnSingleTouchListener() {

		@Override
		public void onSingleTouch(int position) {

			// Ignores touches when there is no data or the position is outside the list. A valid
			// touch records the action and opens the advert's jump URL in BrowserActivity.
			if (adapter.getDatas() != null && adapter.getDatas().size() > 0) {
				if (position >= 0 && position < adapter.getDatas().size()) {
					AdListItemBean data = adapter.getData(position);
					if (data != null) {
						Utility.recordUserAction(getActivity(), 30002,
								data.getJumpUrl());
						Intent intent = new Intent(getActivity(),
								BrowserActivity.class);
						intent.putExtra("ADV_URL", data.getJumpUrl());
						getActivity().startActivity(intent);
					}
				}
			}

		}
	};

	private void getBanner() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread, so results go through mHandler instead of updating
				// views here.
				List<AdListItemBean> templist = dbManager.getAdvertList(1);
				if (templist != null && templist.size() > 0) {
					Message msg = new Message();
					msg.what = FETCH_LOCAL_ADV;
					msg.obj = templist;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(ADVERT_NO_DATE);
				}
			}
		}).start();
	}

	private void hideHeader() {
		headPhotoViewPager.setVisibility(View.GONE);
	}

	private void showHeader() {
		headPhotoViewPager.setVisibility(View.VISIBLE);
	}

	/**
	 * Adds one dot per banner page, tagged with its index, and draws the one at pagerindex as
	 * selected. Old dots are removed first so repeated loads don't stack them.
	 */
	private void initPagerIndex(int childCount) {

		indexLayout.removeAllViews();
		LinearLayout.LayoutParams imageVieWparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		imageVieWparams.setMargins(5, 0, 5, 0);
		for (int i = 0; i < childCount; i++) {

			ImageView imageView = new ImageView(indexLayout.getContext());
			imageView.setTag(i);
			// pagerindex is not reset here, so the highlighted dot follows the page last selected.
			if (pagerindex == i) {
				imageView.setBackgroundResource(R.drawable.news_friend_pop1);
			} else {
				imageView.setBackgroundResource(R.drawable.settings_time_normal_1);
			}
			imageView.setLayoutParams(imageVieWparams);
			indexLayout.addView(imageView);
		}
	}

	private void fetchLoaclData() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// A null result sends nothing, so the list and its refresh state stay as they are.
				List<DiscoveryListItemBean> templist = dbManager
						.getDiscoverList();
				// An empty list still completes the refresh, with no rows.
				if (templist != null) {
					transformTo(templist);
				}
			}
		}).start();
	}

}
