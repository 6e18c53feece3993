/*
 * Runs as a background Android service that watches connectivity, decides whether the device can
 * reach the network through the default free WiFi SSID, and drives a login against an auth server,
 * update checks and APK download. Connectivity broadcasts, the repeating alarm and start intents
 * lead into scanSSID, which checks WiFi state on a worker thread and probes reachability with
 * NetCallable futures. It then reports the result, scans for and switches to the default SSID, or
 * falls back through isLoginTheDay, loginDirect and loginAndFree. Each outcome sets the static
 * HomeActivity.ISNETAVAILABLE flag, a status notification and a SurfUIEvent posted on the bus with
 * a STATUS_ code. The static instance set in onCreate serves as Context throughout, so these
 * helpers depend on onCreate having run; softUpdate stores update data in preferences, and
 * downLoadAPK later reads it and reports progress through refreshUI.
 */
package com.ralderel.jsandfree.common.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralderel.jsandfree.AndFreeApp;
import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.common.beans.RedirectBean;
import com.ralderel.jsandfree.common.beans.SoftConfig;
import com.ralderel.jsandfree.common.beans.SoftUpdateBean;
import com.ralderel.jsandfree.common.download.DownloadManager;
import com.ralderel.jsandfree.common.download.FileUtil;
import com.ralderel.jsandfree.common.event.SurfUIEvent;
import com.ralderel.jsandfree.common.interfaces.NetCallable;
import com.ralderel.jsandfree.common.interfaces.OnDownloadListener;
import com.ralderel.jsandfree.common.network.GsonRequest;
import com.ralderel.jsandfree.common.network.NormalRequestPiecer;
import com.ralderel.jsandfree.common.network.RedirectRequest;
import com.ralderel.jsandfree.common.network.SurfRequest;
import com.ralderel.jsandfree.common.parser.RemaingTime;
import com.ralderel.jsandfree.common.parser.SecAuth;
import com.ralderel.jsandfree.common.parser.SoftUpdateParser;
import com.ralderel.jsandfree.common.provider.BusProvider;
import com.ralderel.jsandfree.ui.activity.HomeActivity;
import com.ralderel.jsandfree.util.ActionUtils;
import com.ralderel.jsandfree.util.LogUtils;
import com.ralderel.jsandfree.util.MySingleton;
import com.ralderel.jsandfree.util.NotificationUtils;
import com.ralderel.jsandfree.util.PreferencesUtil;
import com.ralderel.jsandfree.util.Utility;
import com.ralderel.jsandfree.util.WifiAdmin;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * Started-only service whose live object is published through the static instance, so receivers,
 * handlers and network callbacks can reach its Context and resources without holding a reference
 * themselves.
 */
public class AndFreeService extends Service {

    /**
     * What codes the download thread sends to mHandler once the APK download has finished;
     * handleMessage switches on message.what.
     */
    private static final int DOWNLOAD_FAIL = 2;
    private static final int DOWNLOAD_SUCCESS = 1;
    /**
     * Lock taken by each scanSSID worker thread, so overlapping triggers run their synchronous
     * WiFi checks one at a time.
     */
    private Object SYNCOBJECT = new Object();
    private static final String TAG = AndFreeService.class.getSimpleName();
    /**
     * Assigned in onCreate and read by nearly every method and callback as their Context;
     * getInstance returns null before the first onCreate.
     */
    private static AndFreeService instance;
    /**
     * 升级apk下载
     */
    private Notification updateNotification;
    /**
     * Built together with updateNotification in downLoadAPK; refreshUI checks both for null and
     * reports false until they exist.
     */
    private NotificationManager updateNotificationManager;
    /**
     * Fetched in onCreate and, if still null, lazily again in startTimer and stopTimer.
     */
    private AlarmManager alarmManager = null;
    /**
     * Last percentage shown in the download notification; starting at -1 makes the first computed
     * value, even 0, differ so it is drawn, and afterwards refreshUI only re-posts when the whole
     * percent changes.
     */
    private int mUpgradeProgressValue = -1;

    /**
     * Shows a download notification with id 0 using the custom progress layout, then downloads the
     * APK on a new thread using the URL, size and hash of the SoftUpdateBean that softUpdate saved
     * in preferences. Progress reaches refreshUI through mOnDownloadListener, which edits this
     * same Notification object, and the outcome is written to the main preferences and sent to
     * mHandler.
     */
    private void downLoadAPK(final Context context) {
        updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Ticker text is the stored upgrade tip followed by the start-download string; the title
        // row starts with the stored version name and is later switched to the upgrade tip by
        // refreshUI.
        updateNotification = new Notification(android.R.drawable.stat_sys_download,
                PreferencesUtil.getString(instance,
                        PreferencesUtil.SOFTUPDATE_UPGRADETIP,
                        PreferencesUtil.ANDFREE_SP_SOFTUPDATE)
                        + getResources().getString(R.string.serivce_start_download),
                System.currentTimeMillis());
        RemoteViews contentView = new RemoteViews(getApplication().getPackageName(),
                R.layout.notifi_download_layout);
        updateNotification.contentView = contentView;
        // Determinate bar with a maximum of 100 so refreshUI can set whole percentages directly;
        // false means not indeterminate.
        updateNotification.contentView.setProgressBar(R.id.notifi_download_pb, 100, 0, false);
        updateNotification.contentView.setTextViewText(R.id.notifi_download_tv,
                PreferencesUtil.getString(instance,
                        PreferencesUtil.SOFTUPDATE_VERNAME,
                        PreferencesUtil.ANDFREE_SP_SOFTUPDATE));
        updateNotification.contentView.setTextViewText(R.id.notifi_download_percent, "0%");
        // Id 0 is reused by every refreshUI call, so progress updates replace this notification
        // instead of adding new ones.
        updateNotificationManager.notify(0, updateNotification);

        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false;
                // File access and network I/O stay on this thread; only the final result goes back
                // to the main thread through mHandler.
                File file = FileUtil.getFile(context, FileUtil.APK_FILE_PATH, FileUtil.APK_FILE_NAME);
                LogUtils.LOGI(TAG, "file's length:" + file.length());
                SoftUpdateBean item = PreferencesUtil.getSoftUpdateItem(AndFreeService.instance);
                String url = item.getUpdateUrl();
                long fileSize = item.getApkSize();
                // downloadFile reports progress through mOnDownloadListener and returns whether
                // the transfer completed; only then is the file checked against the stored hash.
                if (DownloadManager.downloadFile(context, file, url, fileSize, mOnDownloadListener)) {
                    LogUtils.LOGI(TAG, "file's length:" + file.length());
                    if (Utility.checkApkFile(file, item.getApkHash())) {
                        isSuccess = true;
                    } else {
                        // A file whose hash does not match is deleted, so DOWNLOAD_SUCCESS
                        // handling never finds a mismatching APK at this path.
                        FileUtil.delectFile(instance, FileUtil.APK_FILE_PATH, FileUtil.APK_FILE_NAME);
                    }
                }
                // 记录是否下载成功的标志
                PreferencesUtil.setBoolean(instance,
                        PreferencesUtil.APK_IS_DOWNLOADING,
                        false,
                        PreferencesUtil.ANDFREE_SP_MAIN);
                // APK_IS_DOWNLOADING above is cleared on every outcome, while APK_IS_DOWNLOADED is
                // set only after the hash check passed.
                if (isSuccess) {
                    PreferencesUtil.setBoolean(instance,
                            PreferencesUtil.APK_IS_DOWNLOADED,
                            true,
                            PreferencesUtil.ANDFREE_SP_MAIN);
                    mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
                }
            }
        });
        downloadThread.start();
    }

    /**
     * Returns the service object set in onCreate, or null when the service has not been created
     * yet.
     */
    public static AndFreeService getInstance() {
        return instance;
    }

    /**
     * Posts a login form to the auth endpoint built from the common request fields, the stored
     * phone number as username, the device MAC and, when given, the ac name and user IP taken from
     * loginDirect's redirect. On result "OK" it stores the returned session fields and the login
     * time and reports the network as usable (STATUS_4); when the message matches the
     * connecting_wifi_isout_today string it reports STATUS_5 and stops the scan alarm; any other
     * failed result changes nothing, and a transport error reports STATUS_3.
     */
    private void loginAndFree(final String acname, final String userip) {
        MySingleton singleton = MySingleton.getInstance(AndFreeService.instance);
        Class<SecAuth> clazz = SecAuth.class;
        String uri = "https://auth.example:8081/sec_auth";
        Map<String, String> pairs = NormalRequestPiecer.pieceCommonInfo(instance);
        String phonenum = PreferencesUtil.getString(AndFreeService.instance,
                PreferencesUtil.WLAN_PHONENUM, null);
        pairs.put("username", phonenum);

        String usermac = Utility.getMacAddress(AndFreeService.instance);
        pairs.put("usermac", usermac);

        // Empty or null values are left out of the form entirely rather than sent as blank fields.
        if (!TextUtils.isEmpty(acname)) {
            pairs.put("acname", acname);
        }
        if (!TextUtils.isEmpty(userip)) {
            pairs.put("userip", userip);
        }
        GsonRequest<SecAuth> request = new GsonRequest<SecAuth>(
                Request.Method.POST,
                uri,
                clazz,
                pairs,
                new Response.Listener<SecAuth>() {
                    @Override
                    public void onResponse(SecAuth response) {
                        LogUtils.LOGI(TAG, (response != null ? response.getMessage() : null) + "loginAndFree");
                        if (response != null) {
                            LogUtils.LOGI(
                                    TAG,
                                    "Response is: " + response.getMessage()
                                            + "--------->" + response.getAcname()
                                            + "/" + response.getUserip() + "/"
                                            + response.getUsername() + "/"
                                            + response.getUsermac() + "/"
                                            + response.getRemainingTime() + "/" + response.getRedirectURL());
                            // Only the exact result "OK" counts as success; each returned field
                            // overwrites the stored one, including the username saved as the phone
                            // number.
                            if ("OK".equals(response.getResult())) {
                                PreferencesUtil.setString(AndFreeService.instance,
                                        PreferencesUtil.WLAN_AC_NAME,
                                        response.getAcname(),
                                        null);
                                PreferencesUtil.setString(AndFreeService.instance,
                                        PreferencesUtil.WLAN_USER_IP,
                                        response.getUserip(),
                                        null);
                                PreferencesUtil.setString(AndFreeService.instance,
                                        PreferencesUtil.WLAN_PHONENUM,
                                        response.getUsername(),
                                        null);
                                PreferencesUtil.setString(AndFreeService.instance,
                                        PreferencesUtil.USER_MAC,
                                        response.getUsermac(),
                                        null);
                                // The remaining time stored here is the same preference that
                                // returnReaminingTime later refreshes.
                                PreferencesUtil.setLong(AndFreeService.instance,
                                        PreferencesUtil.REMAINING_TIME,
                                        response.getRemainingTime(),
                                        null);
                                PreferencesUtil.setString(AndFreeService.instance,
                                        PreferencesUtil.REDIRECT_URL,
                                        response.getRedirectURL(),
                                        null);
                                // 记录上次登入的时间
                                long time = System.currentTimeMillis();
                                PreferencesUtil.setLong(AndFreeService.instance,
                                        PreferencesUtil.PORTAL_TIME,
                                        time,
                                        null);
                                NotificationUtils
                                        .showNotification(
                                                R.drawable.and_free_connect_state,
                                                AndFreeService.instance.getResources().getString(
                                                        R.string.string_tab_surf_connected_andfree_surfable_prefix),
                                                AndFreeService.instance.getResources().getString(
                                                        R.string.string_tab_surf_connected_andfree_surfable_suffix),
                                                false);
                                // The flag is set before the event is posted, so subscribers
                                // reading HomeActivity.ISNETAVAILABLE on STATUS_4 already see
                                // true.
                                HomeActivity.ISNETAVAILABLE = true;
                                SurfUIEvent event = new SurfUIEvent();
                                event.type = STATUS_4;
                                BusProvider.getEventBusInstance().post(event);
                            } else if (AndFreeService.instance
                                            .getResources()
                                            .getString(
                                                    R.string.connecting_wifi_isout_today).equals(response.getMessage())) {
                                // Reached only when the server message equals the localized
                                // connecting_wifi_isout_today text exactly, so any other wording
                                // leaves state untouched.
                                HomeActivity.ISNETAVAILABLE = false;
                                SurfUIEvent event = new SurfUIEvent();
                                event.type = STATUS_5;
                                BusProvider.getEventBusInstance().post(event);
                                // Cancels the repeating AUTO_SCANN_SSID alarm, so no automatic
                                // rescans happen until startTimer runs again in a later onCreate.
                                stopTimer();
                            }
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // getMessage can be null for Volley errors, in which case the log shows "null"
                // before the tag text.
                LogUtils.LOGI(TAG, error.getMessage() + "loginAndFree");
                HomeActivity.ISNETAVAILABLE = false;
                NotificationUtils.showNotification(
                        R.drawable.and_free_promote_login,
                        AndFreeService.instance.getResources().getString(
                                R.string.string_tab_surf_check_andfree),
                        AndFreeService.instance.getResources().getString(
                                R.string.string_tab_surf_connected_andfree_needlogin_suffix));
                SurfUIEvent event = new SurfUIEvent();
                event.type = STATUS_3;
                BusProvider.getEventBusInstance().post(event);
            }
        });
        // Requests go through the shared Volley queue held by MySingleton; this method returns at
        // once and all state changes happen in the two listeners.
        singleton.addToRequestQueue(request);

    }

    /**
     * Created during field initialization, so it is bound to the looper of the thread that
     * constructs the service; the download result and the delayed scan both run here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            switch (message.what) {
                // Opens the system package installer for the downloaded APK;
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service
                // context, not an Activity.
                case DOWNLOAD_SUCCESS: {
                    File file = FileUtil.getFile(instance, FileUtil.APK_FILE_PATH, FileUtil.APK_FILE_NAME);
                    // An empty or missing file is skipped silently, so no installer is shown for a
                    // zero-length download.
                    if (null != file && file.length() > 0 && file.exists()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file),
                                "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Converts downloaded and total byte counts to a whole percentage and redraws the notification
     * only when that percentage changes. Returns false when total is zero or negative, download is
     * negative, or downLoadAPK has not yet built the notification; that value is passed back to
     * DownloadManager through onDownload.
     */
    public boolean refreshUI(long total, long download) {
        boolean success = true;
        if (download >= 0 && total > 0) {
            if (updateNotificationManager != null && updateNotification != null) {
                // Multiplication happens in long before the cast, so large files do not overflow;
                // with total 1024, downloads of 512 through 522 bytes all give 50 and only 523
                // moves the bar to 51.
                int progressValue = (int) (download * 100 / total);
                LogUtils.LOGI(TAG, progressValue + "");
                if (mUpgradeProgressValue != progressValue) {
                    mUpgradeProgressValue = progressValue;
                    updateNotification.contentView.setProgressBar(R.id.notifi_download_pb, 100,
                            mUpgradeProgressValue, false);
                    // Replaces the version name shown by downLoadAPK with the upgrade tip from the
                    // soft-update preferences on the first progress change.
                    updateNotification.contentView.setTextViewText(R.id.notifi_download_tv,
                            PreferencesUtil.getString(instance,
                                    PreferencesUtil.SOFTUPDATE_UPGRADETIP,
                                    PreferencesUtil.ANDFREE_SP_SOFTUPDATE));
                    updateNotification.contentView.setTextViewText(R.id.notifi_download_percent,
                            mUpgradeProgressValue + "%");
                    updateNotificationManager.notify(0, updateNotification);
                }
            } else {
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Adapter handed to DownloadManager.downloadFile so each progress report reaches refreshUI and
     * its boolean result goes back to the downloader.
     */
    OnDownloadListener mOnDownloadListener = new OnDownloadListener() {

        @Override
        public boolean onDownload(long total, long download) {
            return refreshUI(total, download);
        }
    };

    /**
     * Requests a fixed external page with RedirectRequest and branches on the returned status. A
     * 302 with non-empty Wlanacname and Wlanuserip leads to loginAndFree when a phone number is
     * stored, otherwise to a login prompt (STATUS_3); a 200 means the network is already usable
     * (STATUS_4); any other status or a request error gives the login prompt and STATUS_3.
     */
    private void loginDirect() {
        MySingleton singleton = MySingleton.getInstance(instance);
        String redirectUrl = "http://www.baidu.com";
        RedirectRequest request = new RedirectRequest(redirectUrl, null,
                new Response.Listener<RedirectBean>() {

                    @Override
                    public void onResponse(RedirectBean response) {
                        LogUtils.LOGI(
                                TAG,
                                "Response is: " + (response != null ? response.getWlanacname()
                                        + "/" + response.getWlanuserip() + "/"
                                        + response.getStatusCode() : null));
                        // Both redirect values must be present; a 302 missing either falls through
                        // to the final else branch and is treated like a failure.
                        if (response != null && response.getStatusCode() == 302
                                && !TextUtils.isEmpty(response.getWlanacname())
                                && !TextUtils.isEmpty(response.getWlanuserip())) {
                            String phonenum = PreferencesUtil
                                    .getString(
                                            AndFreeService.instance,
                                            PreferencesUtil.WLAN_PHONENUM,
                                            null);
                            // Without a stored phone number loginAndFree would send an empty
                            // username, so the user is asked to log in instead.
                            if (!TextUtils.isEmpty(phonenum)) {
                                LogUtils.LOGI(TAG, "loginDirect 302 有手机号，无验证码登陆");
                                loginAndFree(response.getWlanacname(),
                                        response.getWlanuserip());
                            } else {
                                LogUtils.LOGI(TAG, "无手机号，通知栏提示用户");
                                NotificationUtils
                                        .showNotification(
                                                R.drawable.and_free_promote_login,
                                                AndFreeService.instance.getResources().getString(
                                                        R.string.string_tab_surf_check_andfree),
                                                AndFreeService.instance.getResources().getString(
                                                        R.string.string_tab_surf_connected_andfree_needlogin_suffix));
                                HomeActivity.ISNETAVAILABLE = false;
                                SurfUIEvent event = new SurfUIEvent();
                                event.type = STATUS_3;
                                BusProvider.getEventBusInstance()
                                        .post(event);
                            }
                        } else if (response != null && response.getStatusCode() == 200) {
                            LogUtils.LOGI(TAG, "loginDirect 200 网络已连接，通知栏常驻提示");
                            HomeActivity.ISNETAVAILABLE = true;
                            NotificationUtils
                                    .showNotification(
                                            R.drawable.and_free_connect_state,
                                            AndFreeService.instance.getResources().getString(
                                                    R.string.string_tab_surf_connected_andfree_surfable_prefix),
                                            AndFreeService.instance.getResources().getString(
                                                    R.string.string_tab_surf_connected_andfree_surfable_suffix),
                                            false);
                            SurfUIEvent event = new SurfUIEvent();
                            event.type = STATUS_4;
                            BusProvider.getEventBusInstance().post(event);
                        } else {
                            LogUtils.LOGI(TAG, "loginDirect 非200，非302");
                            HomeActivity.ISNETAVAILABLE = false;
                            NotificationUtils
                                    .showNotification(
                                            R.drawable.and_free_promote_login,
                                            AndFreeService.instance.getResources().getString(
                                                    R.string.string_tab_surf_check_andfree),
                                            AndFreeService.instance.getResources().getString(
                                                    R.string.string_tab_surf_connected_andfree_needlogin_suffix));
                            SurfUIEvent event = new SurfUIEvent();
                            event.type = STATUS_3;
                            BusProvider.getEventBusInstance().post(event);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error path mirrors the non-200/non-302 branch: flag false, login prompt
                // notification and STATUS_3.
                LogUtils.LOGI(TAG, "oginDirect" + error.getMessage() + "getWLANConfig");
                HomeActivity.ISNETAVAILABLE = false;
                NotificationUtils
                        .showNotification(
                                R.drawable.and_free_promote_login,
                                AndFreeService.instance.getResources().getString(
                                        R.string.string_tab_surf_check_andfree),
                                AndFreeService.instance.getResources().getString(
                                        R.string.string_tab_surf_connected_andfree_needlogin_suffix));
                SurfUIEvent event = new SurfUIEvent();
                event.type = STATUS_3;
                BusProvider.getEventBusInstance().post(event);
            }
        });
        singleton.addToRequestQueue(request);
    }

    /**
     * Null marks that no connectivity broadcast has been seen since registerReceiver; NetReceiver
     * only initializes it on that first broadcast.
     */
    WifiAdmin mWifiAdmin = null;
    /**
     * Single receiver object, so onDestroy can unregister exactly the one registered in onCreate.
     */
    NetReceiver mReceiver = new NetReceiver();
    IntentFilter mFilter = new IntentFilter();

    /**
     * Resets mWifiAdmin before registering because CONNECTIVITY_ACTION is a sticky broadcast
     * delivered as soon as the receiver is registered, and NetReceiver treats that first delivery
     * as setup only.
     */
    private void registerReceiver() {
        mWifiAdmin = null;
        mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mFilter.setPriority(1000);
        registerReceiver(mReceiver, mFilter);
    }

    /**
     * Runs the automatic-style scan (type 1, STATUS_9); it is posted on mHandler so repeated
     * connectivity changes can be collapsed into one scan.
     */
    class DelayedRunable implements Runnable {
        @Override
        public void run() {
            scanSSID(1);
            return;
        }
    }

    /**
     * One shared instance, which lets removeCallbacks cancel a still-pending scan before a new one
     * is posted.
     */
    DelayedRunable delayRunable = new DelayedRunable();
    /**
     * Read once when the service object is built; scanAndFree compares scan results against this
     * value, while other paths call Utility.getDefaultSsid again each time.
     */
    final String default_ssid = Utility.getDefaultSsid(instance);

    /**
     * Reacts to CONNECTIVITY_ACTION: the first broadcast after registration only creates a
     * WifiAdmin, later ones either schedule a delayed scan when WiFi is connected or report the
     * disconnect.
     */
    public class NetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        // The sticky broadcast delivered at registration lands here, so startup
                        // does not trigger a scan through this receiver.
                        if (mWifiAdmin == null) {
                            LogUtils.LOGI("netstate", "注册触发");
                            mWifiAdmin = new WifiAdmin(getApplicationContext());
                        } else {
                            // When WiFi is connected the old notification is cleared and a scan is
                            // scheduled three seconds out; broadcasts arriving one second apart
                            // keep cancelling the pending one, so only a single scan runs three
                            // seconds after the last.
                            if (Utility.isWifiConnected(instance)) {
                                NotificationUtils.dismissNotification();
                                LogUtils.LOGI("netstate", "网络发生改变,wifi处于连接状态");
                                mWifiAdmin = new WifiAdmin(getApplicationContext());
                                if (mWifiAdmin.getSSID() != null) {
                                    // 延迟扫描，避免连续的网络变化重复触发
                                    mHandler.removeCallbacks(delayRunable);
                                    mHandler.postDelayed(delayRunable, 3 * 1000);
                                }
                            } else {
                                NotificationUtils.dismissNotification();
                                LogUtils.LOGI("netstate", "网络发生改变,wifi断开");
                                String default_ssid = Utility.getDefaultSsid(instance);
                                // mWifiAdmin here is the admin kept from an earlier broadcast; the
                                // closed notification appears only if its SSID contained the
                                // default SSID and the network had been marked usable.
                                if (mWifiAdmin != null
                                        && mWifiAdmin.getSSID().contains(default_ssid)
                                        && HomeActivity.ISNETAVAILABLE) {
                                    NotificationUtils.showNotification(
                                            R.drawable.and_free_connect_state_close,
                                            getApplication().getResources().getString(
                                                    R.string.string_tab_surf_andfree_closed_prefix),
                                            getApplication().getResources().getString(
                                                    R.string.string_tab_surf_andfree_closed_suffix));
                                }
                                SurfUIEvent event = new SurfUIEvent();
                                event.type = STATUS_1;
                                BusProvider.getEventBusInstance().post(event);
                                // Cleared after the check above so the check still sees the state
                                // from before the disconnect.
                                HomeActivity.ISNETAVAILABLE = false;
                                LogUtils.LOGI(TAG, "SurfUIEvent");
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Posts STATUS_9 for automatic scans (type 1) or STATUS_11 for boot and manual-unlock scans
     * right away, then classifies the WiFi state on a worker thread under SYNCOBJECT. WiFi off
     * gives STATUS_1; no connected network leads to scanAndFree type 0; a connected network is
     * probed with NetCallable, and the default SSID path falls back to isLoginTheDay while other
     * networks fall back to scanAndFree type 1.
     */
    private void scanSSID(final int type) {
        NotificationUtils.dismissNotification();
        SurfUIEvent event = new SurfUIEvent();
        if (type == 1) {
            event.type = STATUS_9;
        } else {
            event.type = STATUS_11;
        }
        BusProvider.getEventBusInstance().post(event);
        Thread workingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The lock only covers the synchronous checks; the NetCallable futures run on
                // their own threads and finish after the lock is released.
                synchronized (SYNCOBJECT) {
                    final WifiAdmin wifiAdmin = new WifiAdmin(
                            getApplicationContext());
                    if (!wifiAdmin.checkState()) {
                        LogUtils.LOGI(TAG, "wifi is unenable");
                        HomeActivity.ISNETAVAILABLE = false;
                        SurfUIEvent event = new SurfUIEvent();
                        event.type = STATUS_1;
                        BusProvider.getEventBusInstance().post(event);
                        LogUtils.LOGI(TAG, "SurfUIEvent");
                    } else {
                        LogUtils.LOGI(TAG, "wifi is enable");
                        WifiInfo wifiInfo = wifiAdmin.getWifiInfo();
                        // Any of these counts as having no connected network: no WifiInfo, an
                        // empty SSID, the SSID "0x", or an RSSI of -200.
                        if (wifiInfo == null
                                || (wifiInfo != null && TextUtils.isEmpty(wifiInfo
                                .getSSID()))
                                || (wifiInfo != null
                                && !TextUtils.isEmpty(wifiInfo
                                .getSSID()) && ("0x"
                                .equals(wifiInfo.getSSID())))
                                || (wifiInfo != null && wifiInfo.getRssi() == -200)) {
                            LogUtils.LOGI(TAG, "wifi已开启，未连接wifi信号源");
                            scanAndFree(wifiAdmin, 0);
                        } else {
                            LogUtils.LOGI(TAG, "wifi已开启，已连接信号源");
                            String defaultSsid = Utility.getDefaultSsid(instance);

                            // Uses contains rather than equals, so any SSID containing the default
                            // text counts as the default network, unlike the exact match in
                            // scanAndFree.
                            if (wifiAdmin.getSSID().contains(defaultSsid)) {
                                LogUtils.LOGI(TAG,
                                        "wifi已开启，已连接信号源，连接的是andfree网络");
                                NetCallable callable = new NetCallable(instance);
                                // done() runs on netThread once NetCallable finishes; get() then
                                // returns at once, and an exception from the callable is only
                                // printed, leaving flag, notification and UI unchanged.
                                FutureTask<Boolean> futureTask = new FutureTask<Boolean>(
                                        callable) {
                                    @Override
                                    protected void done() {
                                        try {
                                            boolean result = get();
                                            if (result) {
                                                LogUtils.LOGI(TAG, "wifi已开启，已连接信号源，连接的是andfree网络，网络可用");
                                                HomeActivity.ISNETAVAILABLE = true;
                                                NotificationUtils
                                                        .showNotification(
                                                                R.drawable.and_free_connect_state,
                                                                instance.getResources().getString(R.string.string_tab_surf_connected_andfree_surfable_prefix),
                                                                instance.getResources().getString(R.string.string_tab_surf_connected_andfree_surfable_suffix),
                                                                false);
                                                SurfUIEvent event = new SurfUIEvent();
                                                event.type = STATUS_4;
                                                BusProvider.getEventBusInstance().post(event);
                                            } else {
                                                LogUtils.LOGI(TAG, "wifi已开启，已连接信号源，连接的是andfree网络，网络不可用");
                                                // Reachability failed on the default network, so
                                                // login is attempted only if the user logged in
                                                // manually today.
                                                isLoginTheDay();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                Thread netThread = new Thread(futureTask);
                                netThread.start();
                            } else {
                                LogUtils.LOGI(TAG,
                                        "wifi已开启，已连接信号源，连接的是非andfree网络");
                                // Connected to another network: if it is reachable the user stays
                                // on it (STATUS_2), otherwise the device looks for the default
                                // SSID to switch to.
                                NetCallable callable = new NetCallable(instance);
                                FutureTask<Boolean> futureTask = new FutureTask<Boolean>(
                                        callable) {
                                    @Override
                                    protected void done() {
                                        try {
                                            boolean result = get();
                                            if (result) {
                                                LogUtils.LOGI(TAG, "wifi已开启，已连接信号源，连接的是非andfree网络，网络可用不做操作");
                                                HomeActivity.ISNETAVAILABLE = true;
                                                NotificationUtils
                                                        .showNotification(
                                                                R.drawable.and_free_connect_state,
                                                                instance.getResources().getString(R.string.string_tab_surf_connected_prefix)
                                                                        + wifiAdmin.getSSID(),
                                                                instance.getResources().getString(R.string.string_tab_surf_connected_andfree_surfable_suffix),
                                                                false);
                                                SurfUIEvent event = new SurfUIEvent();
                                                event.type = STATUS_2;
                                                BusProvider.getEventBusInstance().post(event);
                                            } else {
                                                LogUtils.LOGI(TAG, "wifi已开启，已连接信号源，连接的是非andfree网络，网络不可用");
                                                LogUtils.LOGI(TAG, "wifi已开启，已连接信号源，连接的是非andfree网络，扫描and-free信号源");
                                                // Type 1 makes scanAndFree report STATUS_8 instead
                                                // of STATUS_7 when the default SSID is not found.
                                                scanAndFree(wifiAdmin, 1);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                Thread netThread = new Thread(futureTask);
                                netThread.start();
                            }
                        }
                    }
                }
            }
        });
        workingThread.start();
    }

    /**
     * Attempts loginDirect only when the stored LOGIN_WIFI value exactly equals Utility.getDate()
     * and a phone number is stored; otherwise it clears the flag, shows the login prompt and posts
     * STATUS_3.
     */
    public void isLoginTheDay() {
        long loginDate = PreferencesUtil.getLongTime(instance, PreferencesUtil.LOGIN_WIFI, null);
        String phoneNum = PreferencesUtil.getString(instance, PreferencesUtil.WLAN_PHONENUM, null);
        if (loginDate == Utility.getDate() && !TextUtils.isEmpty(phoneNum)) {
            LogUtils.LOGI(TAG, "当天用户手动登陆过，帮用户自动登陆");
            loginDirect();
        } else {
            LogUtils.LOGI(TAG, "当天用户未手动登陆过，不帮用户自动登陆，通知栏提示用户");
            HomeActivity.ISNETAVAILABLE = false;
            NotificationUtils
                    .showNotification(
                            R.drawable.and_free_promote_login,
                            instance.getResources().getString(
                                    R.string.string_tab_surf_check_andfree),
                            instance.getResources()
                                    .getString(R.string.string_tab_surf_connected_andfree_needlogin_suffix));
            SurfUIEvent event = new SurfUIEvent();
            event.type = STATUS_3;
            BusProvider.getEventBusInstance().post(event);
        }
    }

    /**
     * Reads the scan list and looks for an entry whose SSID exactly equals default_ssid; if found
     * it connects to it as an open network, otherwise it clears the flag and posts STATUS_7 for
     * type 0 or STATUS_8 for type 1. A null list is handled the same as a missing SSID.
     */
    private void scanAndFree(final WifiAdmin wifiAdmin, final int type) {
        LogUtils.LOGI(TAG, "扫描and-free信号源");
        wifiAdmin.startScan();
        // lookUpScan is only logged; the decision below uses getWifiList.
        StringBuilder sb = wifiAdmin.lookUpScan();
        LogUtils.LOGI(TAG, "enable wifi list:" + sb);
        List<ScanResult> list = wifiAdmin.getWifiList();
        if (list != null) {

            ScanResult anfFreeScanResult = null;

            for (ScanResult result : list) {
                if (result != null && !TextUtils.isEmpty(result.SSID)) {
                    // The first matching entry wins; later duplicates of the same SSID are
                    // ignored.
                    if (default_ssid.equals(result.SSID)) {
                        anfFreeScanResult = result;
                        break;
                    }
                }
            }
            if (anfFreeScanResult != null) {
                LogUtils.LOGI(TAG, "存在and-free信号");
                LogUtils.LOGI(TAG, "切换到andfree");
                // Connects with no password (WIFICIPHER_NOPASS); this method posts no event of its
                // own on this path.
                wifiAdmin.connectWifiForResult(instance, default_ssid, null,
                        WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS);
            } else {
                LogUtils.LOGI(TAG, "不存在andfree信号");
                HomeActivity.ISNETAVAILABLE = false;
                SurfUIEvent event = new SurfUIEvent();
                if (type == 0) {
                    event.type = STATUS_7;
                } else {
                    event.type = STATUS_8;
                }
                BusProvider.getEventBusInstance().post(event);
            }
        } else {
            LogUtils.LOGI(TAG, "不存在可连接wifi列表");
            HomeActivity.ISNETAVAILABLE = false;
            SurfUIEvent event = new SurfUIEvent();
            if (type == 0) {
                event.type = STATUS_7;
            } else {
                event.type = STATUS_8;
            }
            BusProvider.getEventBusInstance().post(event);
        }
    }

    /**
     * 软件升级
     */
    private void softUpdate() {
        // Posts a soft-update request and stores the answer in preferences for downLoadAPK and
        // others. If the server's verCode is higher than both the installed version and the stored
        // one, old download flags are cleared and the old APK deleted; for installed 5, stored 6
        // and server 7 the file is deleted, while server 6 keeps it. The update store is then
        // rewritten with the new bean, or just cleared when none came back.
        MySingleton singleton = MySingleton.getInstance(AndFreeApp.getContext());
        Class<SoftUpdateParser> clazz = SoftUpdateParser.class;
        String uri = "https://update.example/andfree/andFreeInterface/andfree?method=softUpdate";
        String param = NormalRequestPiecer.pieceSoftUpdate(0);

        SurfRequest<SoftUpdateParser> request = new SurfRequest<SoftUpdateParser>(Request.Method.POST, uri, clazz,
                param,
                new Response.Listener<SoftUpdateParser>() {
                    @Override
                    public void onResponse(SoftUpdateParser response) {
                        LogUtils.LOGD(TAG, "response is:"
                                + (response != null ? response.getRes().getResMessage() : null));
                        if (response != null) {
                            SoftUpdateBean softUpdateBean = response.getItem();
                            SoftConfig config = response.getConfig();
                            if (softUpdateBean != null) {
                                int version = softUpdateBean.getVerCode();
                                int localVersion = PreferencesUtil.getInteger(AndFreeApp.getContext(),
                                        PreferencesUtil.SOFTUPDATE_VERCODE, PreferencesUtil.ANDFREE_SP_SOFTUPDATE);
                                int currentVersion = Utility.getVersion(AndFreeApp.getContext());

                                // Comparing with the stored code as well keeps an APK already
                                // downloaded for the same new version from being deleted on every
                                // check.
                                if (version > currentVersion && version > localVersion) {
                                    // 后台检测到升级包The apk is new.We delete the file and set the flags to
                                    // false
                                    PreferencesUtil.setBoolean(AndFreeApp.getContext(),
                                            PreferencesUtil.APK_IS_DOWNLOADED, false,
                                            PreferencesUtil.ANDFREE_SP_MAIN);
                                    PreferencesUtil.setBoolean(AndFreeApp.getContext(),
                                            PreferencesUtil.APK_IS_DOWNLOADING, false,
                                            PreferencesUtil.ANDFREE_SP_MAIN);
                                    FileUtil.delectFile(AndFreeApp.getContext(), FileUtil.APK_FILE_PATH,
                                            FileUtil.APK_FILE_NAME);
                                }

                                // update store by new value
                                PreferencesUtil.clearSP(AndFreeApp.getContext(),
                                        PreferencesUtil.ANDFREE_SP_SOFTUPDATE);
                                PreferencesUtil
                                        .setSoftUpdateItem(AndFreeApp.getContext(), softUpdateBean);
                            } else {
                                // No update item in the response, so the stored update data is
                                // cleared.
                                PreferencesUtil.clearSP(AndFreeApp.getContext(),
                                        PreferencesUtil.ANDFREE_SP_SOFTUPDATE);
                            }

                            // Config is replaced only when present; a response without one keeps
                            // the previously stored config.
                            if(config != null){
                                PreferencesUtil.clearSP(AndFreeApp.getContext(),
                                        PreferencesUtil.ANDFREE_SP_SOFTCONFIG);
                                PreferencesUtil
                                        .setSoftUpdateConfig(AndFreeApp.getContext(), config);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            // Failures are ignored, so stored update data and flags stay as they were.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        },AndFreeApp.getContext());

        singleton.addToRequestQueue(request);
    }

    /**
     * Ten minutes in milliseconds, used as both the first delay and the repeat interval of the
     * scan alarm.
     */
    private static final long TIMER_TRIGGER = 10 * 60 * 1000;
    private static final int TRIGGER_DELAY_SECONDS = 2 * 60;

    /**
     * Schedules a repeating RTC_WAKEUP alarm that starts this service with AUTO_SCANN_SSID ten
     * minutes from now and every ten minutes after; onStart turns each firing into scanSSID(1).
     * Uses instance, so it must run after onCreate has assigned it.
     */
    private void startTimer() {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) instance.getSystemService(ALARM_SERVICE);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, TRIGGER_DELAY_SECONDS);
        Intent intent = new Intent(instance, AndFreeService.class);
        intent.setAction(ActionUtils.AUTO_SCANN_SSID);
        PendingIntent pendingIntent = PendingIntent.getService(instance, 1, intent, 0);
        // Clears any alarm already set for an equal PendingIntent, so calling this again replaces
        // the schedule instead of adding one.
        alarmManager.cancel(pendingIntent);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + TIMER_TRIGGER, TIMER_TRIGGER,
                pendingIntent);
    }

    /**
     * Builds the intent with the same component, action and request code 1 as startTimer so the
     * cancel targets that repeating alarm.
     */
    private void stopTimer() {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        }
        Intent intent = new Intent(instance, AndFreeService.class);
        intent.setAction(ActionUtils.AUTO_SCANN_SSID);
        PendingIntent pendingIntent = PendingIntent.getService(this, 1, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Posts the stored phone number as username to the deposit-time endpoint and, on result "OK",
     * overwrites the stored REMAINING_TIME; other results, null responses and errors are only
     * logged.
     */
    private void returnReaminingTime() {
        MySingleton singleton = MySingleton.getInstance(AndFreeService.instance);
        Class<RemaingTime> clazz = RemaingTime.class;
        String uri = "http://auth.example:8081/deposit_time";
        Map<String, String> pairs = NormalRequestPiecer.pieceCommonInfo(instance);
        String phonenum = PreferencesUtil.getString(AndFreeService.instance, PreferencesUtil.WLAN_PHONENUM, null);
        pairs.put("username", phonenum);
        GsonRequest<RemaingTime> request = new GsonRequest<RemaingTime>(
                Request.Method.POST,
                uri, clazz,
                pairs,
                new Response.Listener<RemaingTime>() {
                    @Override
                    public void onResponse(RemaingTime response) {
                        if (response != null) {
                            LogUtils.LOGI(
                                    TAG,
                                    "Response is: " + response.getMessage() + "--------->"
                                            + response.getRemainingTime());
                            if ("OK".equals(response.getResult())) {
                                LogUtils.LOGI(
                                        TAG,
                                        "Response is: " + response.getMessage() + "--------->"
                                                + response.getRemainingTime());
                                PreferencesUtil.setLong(AndFreeService.instance,
                                        PreferencesUtil.REMAINING_TIME,
                                        response.getRemainingTime(), null);
                            } else {
                                LogUtils.LOGI(TAG, "Utility.FAIL");
                            }
                        } else {
                            LogUtils.LOGI(TAG, "response == null");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGI(TAG, "Utility.FAIL");
            }
        });
        singleton.addToRequestQueue(request);
    }

    /**
     * Reports a failed switch to the default SSID with STATUS_10; nothing else is changed.
     */
    public void switchToAndFreeFail() {
        LogUtils.LOGI(TAG, "切换到andfree失败");
        SurfUIEvent event = new SurfUIEvent();
        event.type = STATUS_10;
        BusProvider.getEventBusInstance().post(event);
    }

    /**
     * After switching to the default SSID, probes reachability on a new thread: reachable gives
     * the connected notification and STATUS_4, unreachable clears the notification and falls back
     * to isLoginTheDay. A failed probe is only printed.
     */
    public void switchToAndFreeSuccess() {
        LogUtils.LOGI(TAG, "切换到andfree成功,ping查看网络是否通畅");
        NetCallable callable = new NetCallable(instance);
        FutureTask<Boolean> futureTask = new FutureTask<Boolean>(callable) {
            @Override
            protected void done() {
                try {
                    boolean result = get();
                    if (result) {
                        LogUtils.LOGI(TAG, "切换到andfree,ping查看，网络通畅");
                        HomeActivity.ISNETAVAILABLE = true;
                        NotificationUtils
                                .showNotification(
                                        R.drawable.and_free_connect_state,
                                        instance.getResources().getString(
                                                R.string.string_tab_surf_connected_andfree_surfable_prefix),
                                        instance.getResources().getString(
                                                R.string.string_tab_surf_connected_andfree_surfable_suffix), false);
                        SurfUIEvent event = new SurfUIEvent();
                        event.type = STATUS_4;
                        BusProvider.getEventBusInstance().post(event);
                    } else {
                        LogUtils.LOGI(TAG, "切换到andfree,ping查看，网络不通畅");
                        NotificationUtils.dismissNotification();
                        isLoginTheDay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread netThread = new Thread(futureTask);
        netThread.start();
    }

    /**
     * Values for SurfUIEvent.type as used here: 1 WiFi off or disconnected, 2 another network
     * reachable, 3 login needed, 4 default network usable, 5 connecting_wifi_isout_today message,
     * 7 and 8 default SSID not found, 9 and 11 scan started, 10 switch failed.
     */
    private static final int STATUS_1 = 1;
    private static final int STATUS_2 = 2;
    private static final int STATUS_3 = 3;
    private static final int STATUS_4 = 4;
    private static final int STATUS_5 = 5;
    private static final int STATUS_6 = 6;
    private static final int STATUS_7 = 7;
    private static final int STATUS_8 = 8;
    private static final int STATUS_9 = 9;
    private static final int STATUS_10 = 10;
    private static final int STATUS_11 = 11;

    /**
     * Returning null makes the service start-only; clients cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Sets instance first because softUpdate's callbacks, registerReceiver's handler and
     * startTimer all rely on it, then checks for updates, listens for connectivity changes and
     * starts the ten-minute scan alarm.
     */
    @Override
    public void onCreate() {
        LogUtils.LOGI(TAG, "enter onCreate");
        super.onCreate();
        instance = this;
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        softUpdate();
        // Registering delivers the sticky connectivity broadcast at once, which NetReceiver uses
        // only to create its WifiAdmin.
        registerReceiver();
        startTimer();
    }

    /**
     * Only the receiver is unregistered; the repeating alarm stays scheduled and can start the
     * service again with AUTO_SCANN_SSID.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * Dispatches on the start intent's action: AUTO_RESTART and the download-pause action do
     * nothing, the download-start action calls downLoadAPK, boot and manual unlock call
     * scanSSID(0), and the auto-scan and surf-start actions call scanSSID(1). A null intent or
     * empty action does nothing.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LogUtils.LOGI(TAG, "enter onStart");
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (ActionUtils.AUTO_RESTART.equals(action)) {
                    LogUtils.LOGI(TAG, "action:com.andfree.auto.restart");
                    return;
                } else if (ActionUtils.APK_DWONLOAD_START_ACTION.equals(action)) {
                    downLoadAPK(instance);
                    return;
                } else if (ActionUtils.APK_DWONLOAD_PAUSE_ACTION.equals(action)) {
                    return;
                } else if (ActionUtils.BOOT_RECEIVER.equals(action)
                        || ActionUtils.USER_MANUAL_UNLOCK.equals(action)) {
                    scanSSID(0);
                } else if (ActionUtils.AUTO_SCANN_SSID.equals(action)
                        || ActionUtils.START_FROM_SURF.equals(action)) {
                    LogUtils.LOGI(TAG, "action:com.andfree.auto.scannssid");
                    scanSSID(1);
                }
            }
            LogUtils.LOGI(TAG, "onStart");
        }
    }

    /**
     * Exposes the download notification; null until downLoadAPK has run.
     */
    public Notification getUpdateNotification() {
        return updateNotification;
    }

    /**
     * Exposes the manager used for the download notification; null until downLoadAPK has run.
     */
    public NotificationManager getUpdateNotificationManager() {
        return updateNotificationManager;
    }
}
