/*
 * Builds HomeActivity against Stub and checks what its start-up sync leaves behind. It looks at
 * the start-screen config and update item in preferences, the discover rows and banner pages, and
 * the database behind DiscoveryDB.CONTENT_URI, which it updates through the ContentResolver. It
 * then builds SplashActivity and checks that the stored start screen is drawn. A tap on that
 * screen must queue BrowserActivity with the jump URL first and HomeActivity second.
 */
package com.ralderel.jsandfree.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.Stub;
import com.ralderel.jsandfree.common.beans.DiscoverTempListBean;
import com.ralderel.jsandfree.common.db.AndFreeDBManager;
import com.ralderel.jsandfree.common.db.bean.DiscoveryDB;
import com.ralderel.jsandfree.ui.custom.HeadPhotoViewPager;
import com.ralderel.jsandfree.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** HomeActivity 启动时的同步：发现列表和轮播存库并显示，启动屏配置存下后由 SplashActivity 显示，点击它打开跳转地址。 */
@RunWith(RobolectricTestRunner.class)
public class StartupSyncTest {

	@Before
	public void setUp() throws Exception {
		Stub.start();
	}

	@Test
	public void startUpFillsDiscoverAndStartScreen() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Both preference entries arrive asynchronously, so the test waits for them instead of
		// asserting at once.
		Stub.waitUntil(() -> PreferencesUtil.getStartScreen(home).getImgUrl().endsWith("splash.png"));
		Stub.waitUntil(() -> PreferencesUtil.getSoftUpdateItem(home).getVerCode() == 20);

		home.findViewById(R.id.home_tab_discover).performClick();
		ListView list = (ListView) home.findViewById(R.id.discover_listview);
		// The list view carries headers, so the grid adapter is reached through getWrappedAdapter.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// 四项按每行三个分两行
		Stub.waitUntil(() -> adapter.getWrappedAdapter().getCount() == 2);
		DiscoverTempListBean row = (DiscoverTempListBean) adapter.getWrappedAdapter().getItem(0);
		assertEquals("新闻", row.getItemList().get(0).getName());
		// 第二行只有一项：复用第一行的视图时，中间和右边的格子清空
		View reused = adapter.getWrappedAdapter().getView(1, adapter.getWrappedAdapter().getView(0, null, list), list);
		assertEquals("", ((TextView) reused.findViewById(R.id.adaapter_discover_mid_tv)).getText().toString());
		assertEquals("", ((TextView) reused.findViewById(R.id.adaapter_discover_right_tv)).getText().toString());
		// 表的 URI 按调用者的条件更新
		ContentValues name = new ContentValues();
		name.put(DiscoveryDB.NAME, "要闻");
		// update returns the number of rows changed, and exactly one row matches the selection.
		// The manager's list must then report the new name.
		assertEquals(1, home.getContentResolver().update(DiscoveryDB.CONTENT_URI, name,
				DiscoveryDB.NAME + " = ?", new String[] {"新闻"}));
		assertEquals("要闻", AndFreeDBManager.getIntance(home).getDiscoverList().get(0).getName());
		HeadPhotoViewPager banner = null;
		// Every header view is inflated and searched. The last one that contains the banner pager
		// is kept.
		for (int i = 0; i < adapter.getHeadersCount(); i++) {
			HeadPhotoViewPager pager = (HeadPhotoViewPager) adapter.getView(i, null, list)
					.findViewById(R.id.adv_headerphoto_viewpager);
			banner = pager != null ? pager : banner;
		}
		// Copied into an effectively final local so that the lambda can capture it.
		HeadPhotoViewPager find = banner;
		Stub.waitUntil(() -> find.getAdapter().getCount() == 2);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ImageView image = (ImageView) splash.findViewById(R.id.splash_img);
		// A BitmapDrawable 96 pixels wide is taken as proof that the stored start-screen image has
		// been decoded into the view.
		Stub.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 96);
		// 点击已显示的启动屏：打开首页和浏览器（跳转地址）
		image.performClick();
		// The order is fixed: the browser start is queued before the Home start.
		Intent browser = shadowOf(splash).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(PreferencesUtil.getStartScreen(splash).getJumpUrl(), browser.getStringExtra("ADV_URL"));
		// The jump URL must be the one stored in preferences and must be an http address.
		assertTrue(browser.getStringExtra("ADV_URL").startsWith("http://"));
		assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
