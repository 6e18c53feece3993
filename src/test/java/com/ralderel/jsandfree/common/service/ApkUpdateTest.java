/*
 * Drives the update flow against the stub server. An update notification leads to a dialog whose
 * confirm button starts AndFreeService, which downloads the package, resumes a partial file,
 * checks the MD5 and opens the installer. Each test starts from the update file location found in
 * setUp and a low client version. Most tests build the service with serviceWithOffer, write a
 * partial or full file, and only then start it. Success is judged by the installer intent and the
 * file bytes; failure is judged by the download flags and the absence of an installer.
 */
package com.ralderel.jsandfree.common.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.Stub;
import com.ralderel.jsandfree.common.download.DownloadManager;
import com.ralderel.jsandfree.common.download.FileUtil;
import com.ralderel.jsandfree.ui.activity.HomeActivity;
import com.ralderel.jsandfree.util.ActionUtils;
import com.ralderel.jsandfree.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

/** 升级包下载 (job 16): 通知 -> 对话框 -> AndFreeService 下载(断点续传), MD5 校验, 安装。 */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdateTest {

	private Application app;
	private ShadowApplication shadowApp;
	private File file;

	@Before
	public void setUp() throws Exception {
		Stub.start();
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		file = FileUtil.getFile(app, FileUtil.APK_FILE_PATH, FileUtil.APK_FILE_NAME);
		// 客户端版本低于桩服务器上的版本 (20)
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;
	}

	/** 桩服务器上的升级包 */
	private byte[] apk() throws Exception {
		// Finds the package on disk by the last path segment of the update URL the service stored,
		// so it is the same package the server serves.
		String name = Uri.parse(PreferencesUtil.getSoftUpdateItem(app).getUpdateUrl()).getLastPathSegment();
		return Files.readAllBytes(Paths.get("stubs", "files", name));
	}

	/** 服务创建时自己取到升级信息, 再带下载动作启动 */
	private ServiceController<AndFreeService> serviceWithOffer() {
		// The service is only created, not started, so tests can still prepare the file and flags
		// before startCommand sets the download going.
		ServiceController<AndFreeService> service = Robolectric.buildService(AndFreeService.class,
				new Intent(ActionUtils.APK_DWONLOAD_START_ACTION)).create();
		Stub.waitUntil(() -> PreferencesUtil.getSoftUpdateItem(app).getVerCode() == 20);
		return service;
	}

	private void waitForInstall() {
		// Peeking leaves the intent in place, so assertInstall can take it after the wait.
		Stub.waitUntil(() -> shadowApp.peekNextStartedActivity() != null);
		assertInstall(shadowApp.getNextStartedActivity());
	}

	private void assertInstall(Intent install) {
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer must open exactly the file the download wrote.
		assertEquals(Uri.fromFile(file), install.getData());
	}

	/** 下载结束(成功或失败都清掉 APK_IS_DOWNLOADING)后没有安装 */
	private void waitForFailure() {
		Stub.waitUntil(() -> !PreferencesUtil.getBoolean(app, PreferencesUtil.APK_IS_DOWNLOADING, null));
		// Lets any callback still posted after the flag clears run, so a late installer start
		// would be caught.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNull(shadowApp.getNextStartedActivity());
		assertFalse(PreferencesUtil.getBoolean(app, PreferencesUtil.APK_IS_DOWNLOADED, null));
	}

	@Test
	public void updateNotificationDialogDownloadsAndInstalls() throws Exception {
		Robolectric.buildActivity(HomeActivity.class).setup();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 2 is the update offer; its tap intent is reused below to open HomeActivity
		// the way a tap would.
		Stub.waitUntil(() -> shadowOf(manager).getNotification(2) != null);
		Intent tap = shadowOf(shadowOf(manager).getNotification(2).contentIntent).getSavedIntent();

		// Cleared so the next wait sees a notification from this second launch, not the first.
		manager.cancelAll();
		Robolectric.buildActivity(HomeActivity.class, tap).setup();
		// 这次启动的升级检查也已回来, 不会在下载线程读升级信息时清掉它
		Stub.waitUntil(() -> shadowOf(manager).getNotification(2) != null);
		// 更新说明经 @JavascriptInterface 的 toString 交给页面
		Object notes = shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_msg))
				.getJavascriptInterface("content");
		assertEquals(PreferencesUtil.getSoftUpdateItem(app).getUpgradeContent(), notes.toString());
		// WebView exposes only methods carrying this annotation to page script, so the page can
		// read the notes through toString only because of it.
		assertNotNull(notes.getClass().getMethod("toString").getAnnotation(JavascriptInterface.class));
		ShadowDialog.getLatestDialog().findViewById(R.id.softupdate_confirm).performClick();
		Intent start;
		// Other services may have been started on the way; they are skipped until the download
		// start action appears, or until the queue runs out and yields null.
		do {
			start = shadowApp.getNextStartedService();
		} while (start != null && !ActionUtils.APK_DWONLOAD_START_ACTION.equals(start.getAction()));
		assertNotNull(start);
		assertTrue(PreferencesUtil.getBoolean(app, PreferencesUtil.APK_IS_DOWNLOADING, null));

		// 新建的服务会再取一次升级信息 (先清后写), 等它回来再下载
		PreferencesUtil.clearSP(app, PreferencesUtil.ANDFREE_SP_SOFTUPDATE);
		AndFreeService service = serviceWithOffer().startCommand(0, 1).get();
		waitForInstall();
		assertArrayEquals(apk(), Files.readAllBytes(file.toPath()));
		assertTrue(PreferencesUtil.getBoolean(app, PreferencesUtil.APK_IS_DOWNLOADED, null));
		assertFalse(PreferencesUtil.getBoolean(app, PreferencesUtil.APK_IS_DOWNLOADING, null));
		// Notification 0 is the progress notification; inflating its RemoteViews shows the text
		// the user last saw.
		Notification progress = shadowOf(service.getUpdateNotificationManager()).getNotification(0);
		View view = progress.contentView.apply(app, new FrameLayout(app));
		assertEquals("100%", ((TextView) view.findViewById(R.id.notifi_download_percent)).getText().toString());
	}

	@Test
	public void halfWrittenApkIsCompletedThrough206AndInstalled() throws Exception {
		ServiceController<AndFreeService> service = serviceWithOffer();
		byte[] apk = apk();
		// Half of the right bytes on disk make the service ask only for the rest, and the result
		// must still match the whole package byte for byte.
		Files.write(file.toPath(), Arrays.copyOf(apk, apk.length / 2));
		service.startCommand(0, 1);
		waitForInstall();
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertTrue(PreferencesUtil.getBoolean(app, PreferencesUtil.APK_IS_DOWNLOADED, null));
	}

	@Test
	public void wholeReplyToPartialFileIsNotAppendedNorInstalled() throws Exception {
		ServiceController<AndFreeService> service = serviceWithOffer();
		byte[] apk = apk();
		byte[] half = Arrays.copyOf(apk, apk.length / 2);
		Files.write(file.toPath(), half);
		// 门户不支持 Range, 对续传请求回 200 和整个页面
		PreferencesUtil.setString(app, PreferencesUtil.SOFTUPDATE_UPDATEURL,
				"http://portal.example:8081/files/upgrade.apk", PreferencesUtil.ANDFREE_SP_SOFTUPDATE);
		// Setting the flag first makes waitForFailure wait for the service to clear it, instead of
		// passing at once.
		PreferencesUtil.setBoolean(app, PreferencesUtil.APK_IS_DOWNLOADING, true, null);
		service.startCommand(0, 1);
		waitForFailure();
		// The full 200 body must not be appended to the half file, which stays exactly as it was.
		assertArrayEquals(half, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void missingApkIsAFailedDownload() {
		// A package missing on the server makes downloadFile return false.
		assertFalse(DownloadManager.downloadFile(app, file, "http://update.example/files/missing.apk", 100, null));
	}

	@Test
	public void apkWhoseMd5DiffersIsDeletedAndNotInstalled() throws Exception {
		ServiceController<AndFreeService> service = serviceWithOffer();
		// 前半段已损坏: 续传后整个文件的 MD5 不符
		Files.write(file.toPath(), new byte[apk().length / 2]);
		PreferencesUtil.setBoolean(app, PreferencesUtil.APK_IS_DOWNLOADING, true, null);
		service.startCommand(0, 1);
		waitForFailure();
		// A package that fails the check is deleted, not merely left uninstalled.
		assertFalse(file.exists());
	}

	@Test
	public void downloadedApkWithRightHashInstallsAtOnceFromNotification() throws Exception {
		serviceWithOffer();
		Files.write(file.toPath(), apk());
		PreferencesUtil.setBoolean(app, PreferencesUtil.APK_IS_DOWNLOADED, true, null);
		// The activity is only created: with a complete file and APK_IS_DOWNLOADED set, the
		// notification action alone must open the installer without showing the dialog.
		Robolectric.buildActivity(HomeActivity.class,
				new Intent(app, HomeActivity.class).setAction(ActionUtils.APK_DWONLOAD_NOTIF_ACTION)).create();
		assertInstall(shadowApp.getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
