/*
 * Static helpers shared across the app; the class keeps no fields of its own beyond constants.
 * Shared state lives in PreferencesUtil and in AdvertActivity.isLoad. openBrowser reads a saved
 * default browser and either opens it directly or shows BrowerListDialog. The dialog helpers build
 * loading dialogs without showing them. The startAdvert family dismisses a dialog, opens
 * AdvertActivity once with the saved REDIRECT_URL and finishes the caller. The remaining methods
 * are standalone checks on network, device, version, phone number, URL and file hash.
 */
package com.ralderel.jsandfree.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralderel.jsandfree.AndFreeApp;
import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.common.dialog.BrowerListDialog;
import com.ralderel.jsandfree.common.download.DownloadManager;
import com.ralderel.jsandfree.ui.activity.AdvertActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.client.HttpClient;

/**
 * 通用工具类：网络/WiFi状态、屏幕尺寸、版本、校验、浏览器选择、加载框和登录后的广告页
 */
public class Utility {

	private static final String TAG = Utility.class.getSimpleName();

	/** 未下发配置时的默认热点名 */
	private static final String DEFAULT_SSID = "and-free";

	/** 手机号：11位数字，1开头 */
	private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

	/** 交由浏览器下载的文件后缀 */
	private static final String[] DOWNLOAD_SUFFIXES = { ".apk", ".zip", ".rar", ".jar" };

	public static int Dp2Px(Context context, float dp) {
		// Rounds half up: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px, while 1 dp at density 0.75
		// gives 1.25, truncated to 1.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getStatusBarHeight(Context context) {
		// Looks up the platform's status_bar_height dimension by name. An id of 0 means it does
		// not exist, and 0 px is returned.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * 当前安装包的versionCode，取不到时为0
	 */
	public static int getVersion(Context context) {
		try {
			// Looks up this app's own package; the checked NameNotFoundException maps to 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getMacAddress(Context context) {
		// Taken from the application Context, so the WiFi service is not tied to the calling
		// Activity.
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
		// Returns an empty string, never null, when the WiFi service, its connection info or the
		// MAC is unavailable.
		return info != null && info.getMacAddress() != null ? info.getMacAddress() : "";
	}

	/**
	 * 是否有已连接的网络
	 */
	public static boolean isNetAvaliable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		// False when there is no active network or it is not yet connected.
		return info != null && info.isConnected();
	}

	/**
	 * WiFi是否已连接
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Asks for the WiFi network by type rather than the active network; null info counts as
		// not connected.
		NetworkInfo info = cm != null ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
		return info != null && info.isConnected();
	}

	public static boolean isPhoneMatches(String phone) {
		// Requires exactly 11 digits starting with 1. "1" plus ten digits passes, ten digits or a
		// leading "2" fails, and null gives false.
		return phone != null && PHONE_PATTERN.matcher(phone).matches();
	}

	/**
	 * 今天的日期，形如20150601，即LOGIN_WIFI中记录的登录日
	 */
	public static long getDate() {
		// Locale.US keeps ASCII digits, so parseLong works under every locale. The yyyyMMdd number
		// grows day by day, so dates compare as plain numbers.
		return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
	}

	/**
	 * 下发配置中的SSID，没有时为and-free；context为空时用应用的Context
	 */
	public static String getDefaultSsid(Context context) {
		String ssid = PreferencesUtil.getString(context != null ? context : AndFreeApp.getContext(),
				PreferencesUtil.SOFTUPDATE_SSID, PreferencesUtil.ANDFREE_SP_SOFTCONFIG);
		// A null or empty stored value both fall back to DEFAULT_SSID.
		return TextUtils.isEmpty(ssid) ? DEFAULT_SSID : ssid;
	}

	/**
	 * 文件的MD5是否与hash相同（不分大小写）
	 */
	public static boolean checkApkFile(File file, String hash) {
		// A missing file, a directory or an empty hash gives false without reading anything.
		if (file == null || !file.isFile() || TextUtils.isEmpty(hash)) {
			return false;
		}
		InputStream in = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// Reads in 8 KB chunks, so a large package is never held in memory whole.
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				md5.update(buffer, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md5.digest()) {
				// Two lowercase hex digits per byte, 32 characters for the 16-byte MD5. Masking
				// with 0xff stops a negative byte printing as "fffffff0" instead of "f0".
				sb.append(String.format("%02x", b & 0xff));
			}
			// The expected hash is trimmed and compared ignoring case, so an upper-case value with
			// stray spaces still matches.
			return sb.toString().equalsIgnoreCase(hash.trim());
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "checkApkFile", e);
			return false;
		} finally {
			// Closes the stream on every path.
			IOUtils.closeQuietly(in);
		}
	}

	public static boolean isDownloadUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		// Only the path is tested, so a query after the name does not hide the suffix:
		// "/files/app.apk?v=2" has the path "/files/app.apk".
		String path = Uri.parse(url).getPath();
		// Falls back to the whole string when there is no path, and lowercases it so ".APK" also
		// matches.
		path = (path == null ? url : path).toLowerCase(Locale.US);
		for (String suffix : DOWNLOAD_SUFFIXES) {
			if (path.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 没有协议头的地址补上http://
	 */
	public static String httpFormat(String url) {
		if (TextUtils.isEmpty(url) || url.contains("://")) {
			return url;
		}
		return "http://" + url;
	}

	public static boolean isAppInstalled(String packageName, Context context) {
		try {
			// Only NameNotFoundException means the package is absent; any other lookup result
			// counts as installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 是否OPhone系统
	 */
	public static boolean isOPhone() {
		// Searches the model, display and fingerprint strings together, lowercased, for "ophone".
		String s = (Build.MODEL + " " + Build.DISPLAY + " " + Build.FINGERPRINT).toLowerCase(Locale.US);
		return s.contains("ophone");
	}

	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies until the stream ends and returns all the bytes; this method does not close the
		// stream.
		IOUtils.copy(in, out);
		return out.toByteArray();
	}

	/**
	 * 用户行为记录（统计服务不在本应用内，只写入日志）
	 */
	public static void recordUserAction(Context context, int action, String url) {
		LogUtils.LOGI(TAG, "user action " + action + (TextUtils.isEmpty(url) ? "" : " " + url));
	}

	/**
	 * 线程安全的HttpClient（同下载用的客户端）
	 */
	public static HttpClient createHttpClient() {
		return DownloadManager.newHttpClient();
	}

	/**
	 * 用外部浏览器打开：记住的默认浏览器能打开就直接用它；只有一个浏览器直接打开；多个时弹出选择框
	 */
	public static void openBrowser(Context context, Intent intent) {
		// Starting an activity from a non-Activity Context needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Lists every activity that can handle the intent as a default action; the list may be
		// empty.
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		String brower = PreferencesUtil.getString(context, PreferencesUtil.DEFAULT_BROWER, null);
		String target = null;
		for (ResolveInfo ri : list) {
			// The saved browser is used only if it is among the handlers; a null saved value
			// matches nothing.
			if (ri.activityInfo != null && ri.activityInfo.packageName.equals(brower)) {
				target = brower;
			}
		}
		// A single handler is used directly, without asking.
		if (target == null && list.size() == 1) {
			target = list.get(0).activityInfo.packageName;
		}
		try {
			if (target != null) {
				// Pinning the package makes the system open that app without its own chooser.
				intent.setPackage(target);
				context.startActivity(intent);
			} else if (list.size() > 1 && context instanceof Activity) {
				BrowerListDialog dialog = new BrowerListDialog(context);
				dialog.builderTitle(context.getString(R.string.brower_title));
				dialog.builderContent(list);
				dialog.setIntent(intent);
				dialog.getDialog().show();
			} else {
				context.startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			LogUtils.LOGE(TAG, "no browser", e);
		}
	}

	/**
	 * 带文字的加载框（dialog_loading）
	 */
	public static Dialog showLoadingDialog(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		((TextView) view.findViewById(R.id.dialog_loading_tv)).setText(msg);
		// Returns the dialog without showing it, despite the method name; the caller shows and
		// dismisses it.
		return createDialog(context, view);
	}

	/**
	 * 动画加载框（dialog_load）
	 */
	public static Dialog showLoadDialog(Context context) {
		return createDialog(context, LayoutInflater.from(context).inflate(R.layout.dialog_load, null));
	}

	private static Dialog createDialog(Context context, View view) {
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		// Touches outside do not dismiss it; the back key still can, since cancelable stays at its
		// default.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * 短信验证码登录成功后（LoginActivity）：广告页带PROGRESS，关闭后冲浪页记录当天登录
	 */
	public static void startAdvertAfterSmsLogin(Context context, Dialog dialog, Activity activity) {
		// Only this entry passes progress as true, which adds the PROGRESS extra.
		startAdvert(context, dialog, activity, true);
	}

	/**
	 * 冲浪页无验证码登录成功后
	 */
	public static void startAdvertAfterQuickLogin(Context context, Dialog dialog, Activity activity) {
		startAdvert(context, dialog, activity, false);
	}

	/**
	 * 冲浪页有手机号时点击连接，先展示广告页
	 */
	public static void startDirectAdvertActivity(Context context, Dialog dialog, Activity activity) {
		// Has the same effect as startAdvertAfterQuickLogin.
		startAdvert(context, dialog, activity, false);
	}

	/**
	 * 关闭加载框；广告页未展示时以门户返回的REDIRECT_URL打开广告页；关闭传入的Activity
	 */
	private static void startAdvert(Context context, Dialog dialog, Activity activity, boolean progress) {
		// Dismisses the dialog only if it is still showing; null is allowed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The flag is set before starting, so later calls skip opening a second ad page while it
		// stays true. The passed Activity is still finished.
		if (!AdvertActivity.isLoad) {
			AdvertActivity.isLoad = true;
			Intent intent = new Intent(context, AdvertActivity.class);
			String url = PreferencesUtil.getString(context, PreferencesUtil.REDIRECT_URL, null);
			// Without a saved redirect URL, no ADV_URL extra is sent.
			if (!TextUtils.isEmpty(url)) {
				intent.putExtra("ADV_URL", url);
			}
			if (progress) {
				intent.putExtra("PROGRESS", "PROGRESS");
			}
			// As in openBrowser, a non-Activity Context needs a new task.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
		// Runs whether or not the ad page was started.
		if (activity != null) {
			activity.finish();
		}
	}
}
