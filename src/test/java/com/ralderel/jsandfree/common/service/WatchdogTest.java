/*
 * Tests NotifyService's restart check, its repeated calls to am, and the app's reaction to boot,
 * unlock and connectivity broadcasts, all without the stub server. The restart check reads the
 * NOTIFI_SERVICE_RESTART_TIME stamp and the configured interval from preferences. The daemon test
 * reads the file named by the AM_LOG environment variable, where each am call is expected as one
 * line. The broadcast tests send a system intent, idle the main looper so receivers run, then read
 * the services Robolectric recorded as started.
 */
package com.ralderel.jsandfree.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralderel.jsandfree.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** 守护 (job 20): NotifyService 的间隔检查与 native 守护线程, 开机/解锁/网络变化广播。 */
@RunWith(RobolectricTestRunner.class)
public class WatchdogTest {

	/** 配置的服务间隔(秒): 守护线程每 6 秒调一次 am, 间隔检查的最小重启周期为 (6-5)*1000 ms */
	private static final int INTERVAL = 6;
	/**
	 * This is the exact line each daemon call must log; its component and action must match the
	 * app's own names.
	 */
	private static final String DETECT = "am startservice --user 0 -n com.ralderel.jsandfree/.common.service.NotifyService -a com.andfree.detect";

	private Application app;
	private ShadowApplication shadowApp;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		// 守护循环每个进程只有一个: 两个测试都用同一间隔, 谁先启动它都一样
		PreferencesUtil.setInteger(app, PreferencesUtil.SOFTUPDATE_SERVICEINTERVAL, INTERVAL, PreferencesUtil.ANDFREE_SP_SOFTCONFIG);
	}

	@Test
	public void detectRestartsAndFreeServiceOnlyPastTheInterval() {
		NotifyService service = Robolectric.buildService(NotifyService.class).create().get();
		// With the stamp at now, the detect action falls inside the 1000 ms minimum period and is
		// expected to start nothing.
		long now = System.currentTimeMillis();
		PreferencesUtil.setLong(app, PreferencesUtil.NOTIFI_SERVICE_RESTART_TIME, now, null);
		service.onStartCommand(new Intent("com.andfree.detect"), 0, 1);
		assertNull("inside the interval nothing restarts", shadowApp.getNextStartedService());

		// A stamp 1500 ms old is past that 1000 ms period, so the next detect call is expected to
		// restart the service, while the other action in between must not.
		PreferencesUtil.setLong(app, PreferencesUtil.NOTIFI_SERVICE_RESTART_TIME, now - 1500, null);
		service.onStartCommand(new Intent("com.andfree.other"), 0, 2);
		assertNull("only the detect action checks", shadowApp.getNextStartedService());
		service.onStartCommand(new Intent("com.andfree.detect"), 0, 3);
		Intent restart = shadowApp.getNextStartedService();
		assertEquals(AndFreeService.class.getName(), restart.getComponent().getClassName());
		assertEquals("com.andfree.auto.restart", restart.getAction());
		// The restart must write a new stamp that is no older than now.
		assertTrue(PreferencesUtil.getLong(app, PreferencesUtil.NOTIFI_SERVICE_RESTART_TIME, null) >= now);

		service.onStartCommand(new Intent("com.andfree.detect"), 0, 4);
		assertNull("the new stamp opens a new interval", shadowApp.getNextStartedService());
	}

	@Test
	public void daemonCallsAmWithDetectAtTheConfiguredInterval() throws Exception {
		String log = System.getenv("AM_LOG");
		assertNotNull("AM_LOG reaches the test JVM", log);
		File file = new File(log);
		// Lines already in the log from earlier runs are counted, so only new calls are compared;
		// a missing file counts as zero lines.
		int before = lines(file).size();
		// 首次启动 (无时间戳): onStart 在新线程里启动守护循环
		Robolectric.buildService(NotifyService.class).create().startCommand(0, 1);
		long first = waitForLines(file, before + 1);
		long second = waitForLines(file, before + 2);
		// Each time is when polling first saw the line, up to 20 ms late. With INTERVAL 6 the gap
		// must lie strictly between 5000 and 8000 ms.
		long gap = second - first;
		assertTrue("calls " + gap + " ms apart", gap > (INTERVAL - 1) * 1000L && gap < (INTERVAL + 2) * 1000L);
		List<String> calls = lines(file);
		assertEquals(DETECT, calls.get(before));
		assertEquals(DETECT, calls.get(before + 1));
	}

	@Test
	public void bootStartsAndFreeServiceAndNotifyServiceWhenDaemonFlagIsOne() {
		PreferencesUtil.setLong(app, PreferencesUtil.NOTIFI_SERVICE_RESTART_TIME, 123L, null);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertAndFreeService("com.andfree.boot");
		// Without the daemon flag, NotifyService is not started and the stamp keeps its value.
		assertNull(shadowApp.getNextStartedService());
		assertEquals(123L, PreferencesUtil.getLong(app, PreferencesUtil.NOTIFI_SERVICE_RESTART_TIME, null));

		PreferencesUtil.setInteger(app, PreferencesUtil.SOFTUPDATE_ISDAEMON, 1, PreferencesUtil.ANDFREE_SP_SOFTCONFIG);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// With the flag at 1, NotifyService must be started before AndFreeService, since recorded
		// services come back in start order. The stamp is also reset to 0.
		assertEquals(NotifyService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		assertAndFreeService("com.andfree.boot");
		assertEquals("the next start counts as a first start", 0L,
				PreferencesUtil.getLong(app, PreferencesUtil.NOTIFI_SERVICE_RESTART_TIME, null));
	}

	@Test
	public void unlockStartsAndFreeService() {
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertAndFreeService("com.andfree.manual.unlock");
	}

	@Test
	public void connectivityChangeIsRebroadcastWithItsState() {
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("noConnectivity", true));
		shadowOf(Looper.getMainLooper()).idle();
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> changes = shadowApp.getBroadcastIntents().stream()
				.filter(i -> "com.andfree.auto.wifistatuschange".equals(i.getAction())).toList();
		assertEquals(2, changes.size());
		// Each default is the opposite of the expected value, so a missing INTENT_KEY extra fails
		// the test.
		assertTrue("disconnected", changes.get(0).getBooleanExtra("INTENT_KEY", false));
		assertFalse("connected", changes.get(1).getBooleanExtra("INTENT_KEY", true));
	}

	private void assertAndFreeService(String action) {
		Intent started = shadowApp.getNextStartedService();
		assertNotNull(started);
		assertEquals(AndFreeService.class.getName(), started.getComponent().getClassName());
		assertEquals(action, started.getAction());
	}

	private static List<String> lines(File file) throws Exception {
		return file.exists() ? Files.readAllLines(file.toPath()) : List.of();
	}

	/** 等到 am 记录到 count 行, 返回那一刻 */
	private static long waitForLines(File file, int count) throws Exception {
		// Waits up to INTERVAL plus 10 seconds, 16 s here, polling every 20 ms. The return after
		// fail is never reached, because fail throws.
		long end = System.currentTimeMillis() + (INTERVAL + 10) * 1000L;
		while (System.currentTimeMillis() < end) {
			if (lines(file).size() >= count) {
				return System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
		fail("no am call " + count + " in " + file);
		return 0;
	}
}
