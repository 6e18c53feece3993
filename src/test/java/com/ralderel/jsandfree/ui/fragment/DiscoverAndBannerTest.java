/*
 * Exercises the discover list's pull-to-refresh, the grid cells and the two banner pagers with
 * synthesised MotionEvents against Stub. setUp starts Stub and builds a fresh HomeActivity for
 * each test. showDiscover switches to the tab and waits for the two grid rows. drag and touch
 * dispatch gestures at fixed coordinates. idle waits in wall-clock time through Stub.waitUntil,
 * without advancing the looper clock.
 */
package com.ralderel.jsandfree.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.Stub;
import com.ralderel.jsandfree.common.db.AndFreeDBManager;
import com.ralderel.jsandfree.ui.activity.BrowserActivity;
import com.ralderel.jsandfree.ui.activity.HomeActivity;
import com.ralderel.jsandfree.ui.custom.CustomListView;
import com.ralderel.jsandfree.ui.custom.HeadPhotoViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** 发现页的下拉刷新、格子点击，以及发现页和上网页轮播的单击（数据来自桩服务器）。 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverAndBannerTest {

	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		Stub.start();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@Test
	public void pullPastHeaderRefetchesListShortPullDoesNot() {
		CustomListView list = showDiscover();
		AndFreeDBManager db = AndFreeDBManager.getIntance(home);
		TextView tips = (TextView) list.findViewById(R.id.head_tipsTextView);
		// Touch slop is the platform's distance before a move counts as a drag. Three slops make a
		// clear pull.
		int slop = ViewConfiguration.get(home).getScaledTouchSlop();

		// The table is emptied first, so any rows found later can only come from a refetch.
		db.clearDiscoveryList();
		drag(list, 0, slop * 3, false); // 头部还没完全拉出
		assertEquals(home.getString(R.string.p2refresh_pull_to_refresh), tips.getText().toString());
		idle(1000);
		// One second after the short pull the table is still empty, so no fetch ran.
		assertTrue(db.getDiscoverList().isEmpty());

		// A pull as long as the list itself takes the header past its refresh point, and the tip
		// switches to the refreshing text.
		drag(list, 0, list.getHeight(), false);
		assertEquals(home.getString(R.string.p2refresh_doing_head_refresh), tips.getText().toString());
		// The refresh is done when the four items are back and the header has collapsed to height
		// 0. The tip then returns to its pull text, and the last-updated line is filled.
		Stub.waitUntil(() -> db.getDiscoverList().size() == 4 && list.getChildAt(0).getHeight() == 0);
		assertEquals(home.getString(R.string.p2refresh_pull_to_refresh), tips.getText().toString());
		assertTrue(((TextView) list.findViewById(R.id.head_lastUpdatedTextView)).getText().toString()
				.startsWith(home.getString(R.string.p2refresh_refresh_lasttime)));
	}

	@Test
	public void tapsOnBannersAndItemOpenBrowserSwipesDoNot() {
		// The surf banner is checked first, while Surf is still the visible tab.
		HeadPhotoViewPager surf = (HeadPhotoViewPager) home.findViewById(R.id.adv_headerphoto_viewpager);
		Stub.waitUntil(() -> surf.getAdapter().getCount() == 2);
		assertOpens("http://portal.example:8081/ad/home1.html", surf);

		CustomListView list = showDiscover();
		HeadPhotoViewPager find = (HeadPhotoViewPager) list.findViewById(R.id.adv_headerphoto_viewpager);
		Stub.waitUntil(() -> find.getAdapter().getCount() == 2);
		assertOpens("http://portal.example:8081/ad/find1.html", find);

		// 发现格子的点击经过下拉列表的触摸处理
		View cell = list.findViewById(R.id.adapter_discover_left_layout);
		// The cell's bounds start in its own coordinates and are mapped into the list's. The touch
		// then enters through the list, at the cell's centre.
		Rect r = new Rect(0, 0, cell.getWidth(), cell.getHeight());
		list.offsetDescendantRectToMyCoords(cell, r);
		assertTrue(r.height() > 0);
		touch(list, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		touch(list, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
		// A short real-time wait comes before the started intent is read.
		idle(200);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://portal.example:8081/find/news.html", intent.getStringExtra("ADV_URL"));
	}

	private CustomListView showDiscover() {
		home.findViewById(R.id.home_tab_discover).performClick();
		CustomListView list = (CustomListView) home.findViewById(R.id.discover_listview);
		// Two rows of three cells hold the four discover items.
		Stub.waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
		idle(100);
		return list;
	}

	/** 单击打开 BrowserActivity（该广告的 jumpUrl），横滑不打开 */
	private void assertOpens(String url, HeadPhotoViewPager pager) {
		// The swipe starts three quarters of the way across and moves half a width leftwards,
		// ending one quarter across.
		int w = pager.getWidth(), y = pager.getHeight() / 2;
		assertTrue(w > 0);
		drag(pager, w * 3 / 4, -w / 2, true);
		idle(500);
		assertNull(shadowOf(home).getNextStartedActivity());
		// The swipe may have changed the page, so the pager is reset to page 0 without animation
		// before the tap.
		pager.setCurrentItem(0, false);
		// A down and an up at the same point, with nothing in between, form a tap.
		touch(pager, MotionEvent.ACTION_DOWN, w / 2, y);
		touch(pager, MotionEvent.ACTION_UP, w / 2, y);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("ADV_URL"));
	}

	/** 从 (x, 10) 起按下，分几步移动 d（横向或纵向）后抬起；抬起后不推进主线程 */
	private void drag(View view, int x, int d, boolean horizontal) {
		// Horizontal drags run through the view's vertical middle, and vertical drags start at y =
		// 10.
		int y = horizontal ? view.getHeight() / 2 : 10;
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		// Four moves at quarter steps follow, each after 20 ms of looper time. Example: d = 400
		// from y = 10 moves through 110, 210, 310 and 410, and the up lands at 410. d * i is
		// computed before the division by 4.
		for (int i = 1; i <= 4; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
			touch(view, MotionEvent.ACTION_MOVE, horizontal ? x + d * i / 4 : x, horizontal ? y : y + d * i / 4);
		}
		touch(view, MotionEvent.ACTION_UP, horizontal ? x + d : x, horizontal ? y : y + d);
	}

	private static void touch(View view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and the last argument is the meta state. The
		// event is recycled once dispatch returns.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void idle(long ms) {
		// The deadline uses System.currentTimeMillis, so real time passes for background work.
		long end = System.currentTimeMillis() + ms;
		Stub.waitUntil(() -> System.currentTimeMillis() >= end);
	}
}
