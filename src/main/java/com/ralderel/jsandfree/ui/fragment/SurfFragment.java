/*
 * Drives the screen that shows the device's Wi‑Fi and portal login state, and the advert banner
 * above it. SurfUIEvent, LoginEvent and AdvertDelay events from the event bus are turned into
 * mHandler messages or direct calls, and these switch the connect, connected, time-out and account
 * layouts on and off. Login and logout begin with a probe request. A 302 that carries an AC name
 * and a user IP means the portal is intercepting, and a 200 means the internet is reachable. Login
 * posts the stored phone number and MAC to the portal, stores the returned session fields in
 * PreferencesUtil, and starts the countdown. The request flows share retryCount, which click
 * handlers reset before each flow, and they also share the static flags isLogin and
 * HomeActivity.ISNETAVAILABLE. Adverts are read from the database on a worker thread and passed to
 * AdvHandler, which fills the BannerAdapter and rebuilds the page dots; initView must run first
 * because every callback touches the views it binds.
 */
package com.ralderel.jsandfree.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.common.beans.AdListItemBean;
import com.ralderel.jsandfree.common.beans.RedirectBean;
import com.ralderel.jsandfree.common.db.AndFreeDBManager;
import com.ralderel.jsandfree.common.dialog.ErrorDialog;
import com.ralderel.jsandfree.common.dialog.LogOutDialog;
import com.ralderel.jsandfree.common.download.FileUtil;
import com.ralderel.jsandfree.common.event.AdvertDelay;
import com.ralderel.jsandfree.common.event.LoginEvent;
import com.ralderel.jsandfree.common.event.SurfUIEvent;
import com.ralderel.jsandfree.common.interfaces.OnClickAdvInterface;
import com.ralderel.jsandfree.common.network.GsonRequest;
import com.ralderel.jsandfree.common.network.NormalRequestPiecer;
import com.ralderel.jsandfree.common.network.RedirectRequest;
import com.ralderel.jsandfree.common.parser.Rec;
import com.ralderel.jsandfree.common.parser.SecAuth;
import com.ralderel.jsandfree.common.provider.BusProvider;
import com.ralderel.jsandfree.common.service.AndFreeService;
import com.ralderel.jsandfree.control.adapter.BannerAdapter;
import com.ralderel.jsandfree.ui.activity.BrowserActivity;
import com.ralderel.jsandfree.ui.activity.HomeActivity;
import com.ralderel.jsandfree.ui.activity.LoginActivity;
import com.ralderel.jsandfree.ui.custom.AnimationImageView;
import com.ralderel.jsandfree.ui.custom.CountdownTimer;
import com.ralderel.jsandfree.ui.custom.HeadPhotoViewPager;
import com.ralderel.jsandfree.util.ActionUtils;
import com.ralderel.jsandfree.util.LogUtils;
import com.ralderel.jsandfree.util.MySingleton;
import com.ralderel.jsandfree.util.NotificationUtils;
import com.ralderel.jsandfree.util.PreferencesUtil;
import com.ralderel.jsandfree.util.Utility;
import com.ralderel.jsandfree.util.WifiAdmin;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implements the page listener so the dot indicator follows the banner, and CountdownTimer.Finish
 * so the time-out layout appears when the session countdown ends.
 */
public class SurfFragment extends BaseFragment implements ViewPager.OnPageChangeListener, CountdownTimer.Finish {
	private static final String TAG = SurfFragment.class.getSimpleName();
	/**
	 * The STATUS_n values have two uses: they are the SurfUIEvent types matched in
	 * onEventMainThread and the mHandler message codes. The mapping between the two is shifted;
	 * for example, event STATUS_2 posts message STATUS_4 and event STATUS_7 posts message
	 * STATUS_2.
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
	private static final int STATUS_11=11;
	/**
	 * FETCH_ADV_LIST and ADV_NO_DATA are AdvHandler message codes. ADV_NO_DATA is also compared
	 * with AdvertDelay.type. It has the same value as STATUS_2, but the two are read by different
	 * handlers, so they do not collide.
	 */
	private static final int ADV_NO_DATA = 2;
	private static final int FETCH_ADV_LIST = 1;
	/**
	 * wifi_0 is the mHandler code for the Wi‑Fi-closed layout. Its value 0 sits below all the
	 * STATUS codes, so it cannot be mistaken for one of them in the same switch.
	 */
	private static final int wifi_0 = 0;
	private static final int wifi_1 = 1;
	private static final int wifi_2 = 2;
	private static final int wifi_3 = 3;
	private static final int wifi_4 = 4;
	private static final int wifi_5 = 5;
	private static final int wifi_6 = 6;
	private static final int wifi_7 = 7;
	/**
	 * Static, so every instance of the fragment sees the same value. It is set true after a
	 * successful login or a 200 probe, and false when login fails, retries run out, or the probe
	 * sends the user back to reconnect.
	 */
	public  static boolean isLogin = false;
	private static final int COUNT = 2;
	/**
	 * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which fits in an int. showSurfNotification uses it
	 * to repeat the install prompt at most once per week.
	 */
	private static final int WEEK_TIME = 7 * 24 * 60 * 60 * 1000;
	/**
	 * Set in initView from Utility.getDefaultSsid. Code compares it with the current SSID using
	 * contains, to decide whether the device is on the portal network, and uses it as the open
	 * network to reconnect to.
	 */
	private String default_ssid = "";
	/**
	 * The one loading dialog this fragment tracks. showLoading and showLoad create a dialog only
	 * while this is null, and hideLoading dismisses it and sets it back to null.
	 */
	private Dialog dialog = null;
	/**
	 * initPagerIndex reads this to pick the highlighted dot, and onPageSelected moves the
	 * highlight away from it.
	 */
	private int pagerindex = 0;//记录当前广告页面的位置
 	private AndFreeDBManager dbManager = null;
	private HeadPhotoViewPager headPhotoViewPager = null;//广告栏控件
	private View headerLayout = null;
	private LinearLayout indexLayout=null;
	/**
	 * Created in initView. Several methods build their own local WifiAdmin instead; this field is
	 * used for the connect and connectWifi calls.
	 */
	private WifiAdmin mWifiAdmin;
	//重试次数
	private int retryCount = 0;
	/**
	 * Seconds left before the automatic jump. Every caller sets it back to 5 before posting
	 * mTasks, and mTasks counts it down.
	 */
	private int count = 5;
	IntentFilter mFilter = new IntentFilter();
	/**
	 * Runs once a second on mHandler. With count = 5, the first run (1 s after posting) shows "05"
	 * and leaves 4. Runs at 2 to 5 s show "04" to "01". The run at 6 s sees 0, hides the bar, and
	 * calls onShareEvents(0, 1) to jump.
	 */
	Runnable mTasks = new Runnable() {
		@Override
		public void run() {
			LogUtils.LOGD(TAG, String.valueOf(count));
			if (count == 0) {
				cancleJump.setVisibility(View.GONE);
				time.setText("");
				if (null != mShareEventsListener) {
					mShareEventsListener.onShareEvents(0, 1);
				}
			} else {
				cancleJump.setVisibility(View.VISIBLE);
				// The leading "0" is fixed text; because count starts at 5, the label is always
				// two digits.
				time.setText("0" + (count--) + " 秒后自动跳入导航页面");
				// Each tick reposts itself. A caller that posts mTasks again without
				// removeCallbacks would end up with two chains, and count would then drop twice
				// per second.
				mHandler.postDelayed(mTasks, 1 * 1000);
			}

		}
	};

	/**
	 * Starts AndFreeService with the START_FROM_SURF action. The status panels that initView sets
	 * INVISIBLE are made visible only by the mHandler paths and the view methods those paths call.
	 */
	private void checkWIFIStatus() {
		 Intent service=new Intent(getActivity(), AndFreeService.class);
		 service.setAction(ActionUtils.START_FROM_SURF);
		 getActivity().startService(service);
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the fragment; the layout changes below run on that thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Wi‑Fi closed: the unsignal prompt is shown with the closed text. The switchable
			// account row is hidden first, and showAccount then sets the account rows again from
			// the stored phone number and the current SSID.
			case wifi_0:
				if (null != mShareEventsListener) {
					mShareEventsListener.onShareEvents(0, 2);
				}
				hideLoading();
				accountRelativeLayout.setVisibility(View.GONE);
				connectRelativeLayout.setVisibility(View.VISIBLE);
				connectAndFreeLayout.setVisibility(View.GONE);
				statusRelativeLayout.setVisibility(View.VISIBLE);

				connectOther.setImageResource(R.drawable.promote_to_open_wifi);
				unsignal.setVisibility(View.VISIBLE);
				toConnect.setVisibility(View.GONE);
				animImg.setVisibility(View.GONE);
				connected.setVisibility(View.GONE);

				currentSSIDTv.setVisibility(View.VISIBLE);
				currentSSIDTv.setText(getResources().getString(R.string.string_tab_surf_wifi_closed));
				showAccount();
				break;
			// showStatus1 itself posts STATUS_3, so this message ends with the STATUS_3 layout and
			// its text.
			case STATUS_1:
				hideLoading();
				showStatus1();
				break;
			// Same layout as wifi_0, but the SSID line carries the prompt to connect Wi‑Fi instead
			// of the Wi‑Fi-closed text.
			case STATUS_2:

				hideLoading();
				LogUtils.LOGI(TAG, "wifi2");
				if (null != mShareEventsListener) {
					mShareEventsListener.onShareEvents(0, 2);
				}
				accountRelativeLayout.setVisibility(View.GONE);
				connectRelativeLayout.setVisibility(View.VISIBLE);
				connectAndFreeLayout.setVisibility(View.GONE);
				statusRelativeLayout.setVisibility(View.VISIBLE);

				connectOther.setImageResource(R.drawable.promote_to_open_wifi);
				unsignal.setVisibility(View.VISIBLE);
				toConnect.setVisibility(View.GONE);
				animImg.setVisibility(View.GONE);
				connected.setVisibility(View.GONE);

				currentSSIDTv.setVisibility(View.VISIBLE);
				currentSSIDTv.setText(getResources().getString(R.string.string_tab_surf_wifi_connect));
				showAccount();
				break;
			// On the portal network with no active login: the connect button and its animation are
			// shown, and the text is the check prefix, the separator, and the needs-login suffix.
			// Unlike STATUS_2, the account row is not hidden before showAccount runs.
			case STATUS_3:

				hideLoading();
				if (null != mShareEventsListener) {
					mShareEventsListener.onShareEvents(0, 2);
				}
				connectRelativeLayout.setVisibility(View.VISIBLE);
				connectAndFreeLayout.setVisibility(View.GONE);
				statusRelativeLayout.setVisibility(View.VISIBLE);

				connectOther.setImageResource(R.drawable.promote_connect_wifi);
				unsignal.setVisibility(View.GONE);
				toConnect.setVisibility(View.VISIBLE);
				animImg.setVisibility(View.VISIBLE);
				connected.setVisibility(View.GONE);
				currentSSIDTv.setVisibility(View.VISIBLE);
				currentSSIDTv
						.setText(getResources().getString(R.string.string_tab_surf_check_andfree)
								+ getResources().getString(R.string.string_tab_surf_sep)
								+ getResources()
										.getString(R.string.string_tab_surf_connected_andfree_needlogin_suffix));
				showAccount();
				break;
			// STATUS_4 and STATUS_5 pass to showConnetedUI as types 0 and 1: connected with
			// internet, and connected to the portal network with a running session.
			case STATUS_4:
				hideLoading();
				showConnetedUI(0);
				break;
			case STATUS_5:

				hideLoading();

				showConnetedUI(1);
				// Manual-connect state. It uses the STATUS_3 visibility with different text and
				// does not call showAccount, so the account rows keep whatever state they had.
				break;case STATUS_6:
					hideLoading();
					if (null != mShareEventsListener) {
						mShareEventsListener.onShareEvents(0, 2);
					}
					connectRelativeLayout.setVisibility(View.VISIBLE);
					connectAndFreeLayout.setVisibility(View.GONE);
					statusRelativeLayout.setVisibility(View.VISIBLE);

					connectOther.setImageResource(R.drawable.promote_connect_wifi);
					unsignal.setVisibility(View.GONE);
					toConnect.setVisibility(View.VISIBLE);
					animImg.setVisibility(View.VISIBLE);
					connected.setVisibility(View.GONE);
					currentSSIDTv.setVisibility(View.VISIBLE);
					currentSSIDTv
							.setText(getResources().getString(R.string.string_tab_surf_andfree_manual));
					
					break;
					// Connected to some network. The current SSID is read from a fresh WifiAdmin;
					// an empty SSID leaves only the prefix.
					case STATUS_7: 
						WifiAdmin mWifiAdmin=new WifiAdmin(getActivity());
						hideLoading();
						if (null != mShareEventsListener) {
							mShareEventsListener.onShareEvents(0, 2);
						}
						connectRelativeLayout.setVisibility(View.VISIBLE);
						connectAndFreeLayout.setVisibility(View.GONE);
						statusRelativeLayout.setVisibility(View.VISIBLE);
						
						connectOther.setImageResource(R.drawable.promote_login_wifi);
						unsignal.setVisibility(View.GONE);
						toConnect.setVisibility(View.GONE);
						animImg.setVisibility(View.GONE);
						connected.setVisibility(View.VISIBLE);
						String ssiid="";
						 if (!TextUtils.isEmpty(mWifiAdmin.getSSID())) {
						 ssiid= mWifiAdmin.getSSID();
						 }
						 currentSSIDTv.setText( getResources().getString(R.string.string_tab_surf_connected_prefix)+ ssiid );
						 showAccount();
						 
						break;
			default:
				break;
			}

		};
	};

	/**
	 * Clears the status-bar notification that notificationUser posted; it is called when the
	 * session has expired or its time is up.
	 */
	private void dimissNotifi() {
		
		NotificationUtils.dismissNotification();
	}

	private View above;
	private View below;
	private ImageView guideImg;
	private RelativeLayout statusRelativeLayout;
	private ImageView unsignal;
	private ImageView toConnect;
	private AnimationImageView animImg;
	private ImageView connected;
	private ImageView connectOther;
	private TextView currentSSIDTv;
	private Button switchAccountTv;
	private ImageView switchTv;
	private LinearLayout normalConnect;
	private RelativeLayout showText;
	private RelativeLayout advRelativeLayout;
	private RelativeLayout connectRelativeLayout;
	private RelativeLayout cancleJump;
	private TextView cancle;
	private TextView account;
	private TextView time;
	private RelativeLayout accountRelativeLayout;
	private RelativeLayout connectAndFreeLayout;
	private RelativeLayout accountTotalRelativeLayout;
	private RelativeLayout accountShowRelativeLayout;
	private ImageView advImg;
	private ErrorDialog edialog;
	private CountdownTimer mCountdownTimer;

	// 已连接andfree取消按钮
	private ImageView logOut;
	private RelativeLayout jumpNavText;

	private TextView showAccount;
	
	/**
	 * The bundle is attached only when it is non-null; otherwise the fragment has no arguments.
	 */
	public static SurfFragment newInstance(Bundle bundle) {
		SurfFragment fragment = new SurfFragment();
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		return fragment;
	}
	
	/**
	 * Sends the logout to the portal with the common request fields, plus the stored acname and
	 * userip when they are not empty. id is the view id of the button that started the flow.
	 * R.id.account_switch selects the switch-account toast and path; any other id selects the
	 * disconnect toast and path.
	 */
	private void existAccount(final int id) {
		MySingleton instance = MySingleton.getInstance(getActivity());
		Map<String, String> postParams = NormalRequestPiecer.pieceCommonInfo(getActivity());
		if (!TextUtils.isEmpty(PreferencesUtil.getString(getActivity(), PreferencesUtil.WLAN_AC_NAME, null))) {
			postParams.put("acname", PreferencesUtil.getString(getActivity(), PreferencesUtil.WLAN_AC_NAME, null));
		}
		if (!TextUtils.isEmpty(PreferencesUtil.getString(getActivity(), PreferencesUtil.WLAN_USER_IP, null))) {
			postParams.put("userip", PreferencesUtil.getString(getActivity(), PreferencesUtil.WLAN_USER_IP, null));
		}
		GsonRequest<Rec> myReq = new GsonRequest<Rec>(Request.Method.POST, "http://portal.example:8081/logout", Rec.class, postParams,
				new Response.Listener<Rec>() {

					@Override
					public void onResponse(Rec response) {
						LogUtils.LOGI(TAG, response.getMessage() + "existAccount");
						LogUtils.LOGI(TAG, "Response is: " + response.getResult());
						hideLoading();
						if (response != null) {
							if ("OK".equals(response.getResult())) {
								// On OK, the device first reconnects to the open default SSID, and
								// then logOutSuccess updates the local state and the layout.
								mWifiAdmin.connectWifi(getActivity(), default_ssid, null,
										WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS);
								logOutSuccess(id);

							} else {
								LogUtils.LOGI(TAG, response.getMessage() + "existAccount");
								if (id == R.id.account_switch) {

									toast.setText(getActivity().getResources().getString(R.string.string_tab_surf_switch_fail));
									toast.show();
								} else {
									
									toast.setText(getActivity().getResources().getString(R.string.string_tab_surf_exist_fail));
									toast.show();
								}

							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.LOGI(TAG, error.getMessage() + "existAccount");
						// retryCount is shared by all the request flows. A retry happens while it
						// is below 2 and the increment follows, so one action makes at most three
						// attempts (counts 0, 1, 2). It works only because click handlers reset it
						// to 0 before each new flow.
						if (retryCount < 2) {
							existAccount(id);
							retryCount++;
						} else {
							hideLoading();
							LogUtils.LOGI(TAG, "That didn't work!");
							if (id == R.id.account_switch) {
								toast.setText(getActivity().getResources().getString(R.string.string_tab_surf_switch_fail));
								toast.show();
							} else {
								toast.setText(getActivity().getResources().getString(R.string.string_tab_surf_exist_fail));
								toast.show();
							}

						}
					}
				});
		myReq.setTag(TAG);
		instance.addToRequestQueue(myReq);
	}

	/**
	 * Marks the network as unavailable and posts a non-sticky need-login notification. The
	 * account-switch path erases the stored session keys and opens LoginActivity; the disconnect
	 * path posts STATUS_3. Both paths stop the automatic jump and set LOGIN_WIFI to zero.
	 */
	private void logOutSuccess(int id) {

		HomeActivity.ISNETAVAILABLE = false;
		notificationUser(R.drawable.and_free_connect_state_close, getResources().getString(R.string.string_tab_surf_check_andfree),
				getResources().getString(R.string.string_tab_surf_connected_andfree_needlogin_suffix), false);

		if (id == R.id.account_switch) {

			PreferencesUtil.setString(getActivity(), PreferencesUtil.WLAN_AC_NAME, "", null);
			PreferencesUtil.setString(getActivity(), PreferencesUtil.WLAN_USER_IP, "", null);
			PreferencesUtil.setString(getActivity(), PreferencesUtil.WLAN_PHONENUM, "", null);
			PreferencesUtil.setString(getActivity(), PreferencesUtil.WLAN_AC_NAME, "", null);
			PreferencesUtil.setString(getActivity(), PreferencesUtil.WLAN_USER_IP, "", null);
			PreferencesUtil.setString(getActivity(), PreferencesUtil.WLAN_PHONENUM, "", null);
			PreferencesUtil.setString(getActivity(), PreferencesUtil.USER_MAC, "", null);
			PreferencesUtil.setLong(getActivity(), PreferencesUtil.REMAINING_TIME, 0, null);
			PreferencesUtil.setString(getActivity(), PreferencesUtil.REDIRECT_URL, "", null);
			PreferencesUtil.setLong(getActivity(), PreferencesUtil.PORTAL_TIME, 0, null);
			// IS_EXIT is passed as false to LoginActivity.
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("IS_EXIT", false);
			startActivity(intent);
			// Resets the panel to the needs-login layout behind LoginActivity, so the layout is
			// already correct when the user comes back.
			showStatus1();

		} else {
			mHandler.sendEmptyMessage(STATUS_3);
		}

		// Removes any pending mTasks so the countdown does not jump to navigation after a logout.
		mHandler.removeCallbacks(mTasks);
		time.setText("");
		cancleJump.setVisibility(View.GONE);
		PreferencesUtil.setLongTime(getActivity(), PreferencesUtil.LOGIN_WIFI, 0, null);
	}

	/**
	 * Checks the network before logging out. A 302 that carries both an AC name and a user IP is
	 * treated as already logged out and goes straight to logOutSuccess. A 200 sends the real
	 * logout through existAccount, which keeps the loading dialog until its own reply. Any other
	 * status shows the failure toast for the button in id.
	 */
	private void confirmNetForLogOut(final int id) {
		MySingleton.getInstance(getActivity()).addToRequestQueue(
				new RedirectRequest("http://www.baidu.com", null, new Response.Listener<RedirectBean>() {

					@Override
					public void onResponse(RedirectBean response) {
						LogUtils.LOGI(TAG, "Response is: " + response.getWlanacname() + "/" + response.getWlanuserip()
								+ "/" + response.getStatusCode());
						if (null != response && response.getStatusCode() == 302 && !TextUtils.isEmpty(response.getWlanacname())
								&& !TextUtils.isEmpty(response.getWlanuserip())) {
							hideLoading();
							logOutSuccess(id);
						} else if (null != response && response.getStatusCode() == 200) {
							existAccount(id);
						} else {
							hideLoading();
							if (id == R.id.account_switch) {
								toast.setText(getActivity().getResources().getString(R.string.string_tab_surf_switch_fail));
								toast.show();
							} else {
								toast.setText(getActivity().getResources().getString(R.string.string_tab_surf_exist_fail));
								toast.show();
							}

						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.LOGI(TAG, error.getMessage() + "confirmNetForLogOut");
						if (retryCount < 2) {
							confirmNetForLogOut(id);
							retryCount++;
						} else {
							hideLoading();
							if (id == R.id.account_switch) {
								toast.setText(getActivity().getResources().getString(R.string.string_tab_surf_switch_fail));
								toast.show();
							} else {
								toast.setText(getActivity().getResources().getString(R.string.string_tab_surf_exist_fail));
								toast.show();
							}
						}

					}
				}));
	}

	/**
	 * Quick login that needs no code. It posts the stored phone number as the username, the device
	 * MAC, and the acname and userip taken from the probe's redirect. On OK, the returned session
	 * fields are stored, PORTAL_TIME is set to now, the advert is started, and the connected
	 * layout and countdown are shown.
	 */
	private void loginAndFree(final String wlanacname, final String wlanuserip) {
		MySingleton instance = MySingleton.getInstance(getActivity());
		Map<String, String> postParams = NormalRequestPiecer.pieceCommonInfo(getActivity());
		postParams.put("username", PreferencesUtil.getString(getActivity(), PreferencesUtil.WLAN_PHONENUM, null));
		postParams.put("usermac", Utility.getMacAddress(getActivity()));
		if (!TextUtils.isEmpty(wlanacname)) {
			postParams.put("acname", wlanacname);
		}
		if (!TextUtils.isEmpty(wlanuserip)) {
			postParams.put("userip", wlanuserip);
		}

		GsonRequest<SecAuth> loginReq = new GsonRequest<SecAuth>(Request.Method.POST, "https://portal.example:8081/sec_auth", SecAuth.class, postParams,
				new Response.Listener<SecAuth>() {

					@Override
					public void onResponse(SecAuth response) {
						LogUtils.LOGI(TAG, "进入loginAndFree的GsonRequest--》onresponse方法：");
						if (null != response) {
							LogUtils.LOGI(TAG, "Response is: " + response.getMessage() + "--------->"
									+ response.getAcname() + "/" + response.getUserip() + "/" + response.getUsername()
									+ "/" + response.getUsermac() + "/" + response.getRemainingTime() + "/"
									+ response.getRedirectURL());

							if ("OK".equals(response.getResult())) {
								hideLoading();
								isLogin = true;
								PreferencesUtil.setString(getActivity(), PreferencesUtil.WLAN_AC_NAME, response.getAcname(),
										null);
								PreferencesUtil.setString(getActivity(), PreferencesUtil.WLAN_USER_IP, response.getUserip(),
										null);
								PreferencesUtil.setString(getActivity(), PreferencesUtil.WLAN_PHONENUM,
										response.getUsername(), null);
								PreferencesUtil.setString(getActivity(), PreferencesUtil.USER_MAC, response.getUsermac(), null);
								PreferencesUtil.setLong(getActivity(), PreferencesUtil.REMAINING_TIME,
										response.getRemainingTime(), null);
								PreferencesUtil.setString(getActivity(), PreferencesUtil.REDIRECT_URL, response.getRedirectURL(),
										null);
								// showAlarmTime later subtracts PORTAL_TIME from the current time
								// and takes the elapsed seconds off REMAINING_TIME, so both values
								// must be written together.
								PreferencesUtil.setLong(getActivity(), PreferencesUtil.PORTAL_TIME,
										System.currentTimeMillis(), null);

								// Utility.startAdvertAfterQuickLogin receives the loading dialog
								// field, which hideLoading has just set to null.
								Utility.startAdvertAfterQuickLogin(getActivity(), dialog,null);
								showUpdateUI();

								if (null != mShareEventsListener) {
									mShareEventsListener.onShareEvents(0, 3);
								}
							} else {
								LogUtils.LOGI(TAG, response.getMessage() + "loginAndFree");
								hideLoading();
								isLogin = false;
								
								// The server message is compared with a localized resource string.
								// Only an exact match switches to the time-out layout; any other
								// message is only shown as a toast.
								if (getActivity().getResources().getString(R.string.connecting_wifi_isout_today).equals(response.getMessage())) {
									surfTime();
								}
								
								toast.setText(response.getMessage());
								toast.show();
							}

						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						LogUtils.LOGI(TAG, "进入loginAndFree的GsonRequest--》onErrorResponse方法：");

						if (retryCount < 2) {
							loginAndFree(wlanacname, wlanuserip);
							retryCount++;
						} else {
							hideLoading();
							isLogin = false;
							// When retries run out, a modal error dialog replaces the toast used
							// for server-side failures.
							showDelayConnectDialog();

						}
					}
				});
		instance.addToRequestQueue(loginReq);
	}
	/**
	 * Banner-tap version of quickLogin. It does the same stores and layout changes, but after
	 * success it calls jump.jumpToAdv(type, position) so the tapped advert opens. It leaves
	 * isLogin unchanged.
	 */
	private void loginAndFree(final String wlanacname, final String wlanuserip,final OnClickAdvInterface jump,final int type,final int position) {
		MySingleton instance = MySingleton.getInstance(getActivity());
		Map<String, String> postParams = NormalRequestPiecer.pieceCommonInfo(getActivity());
		postParams.put("username", PreferencesUtil.getString(getActivity(), PreferencesUtil.WLAN_PHONENUM, null));
		postParams.put("usermac", Utility.getMacAddress(getActivity()));
		if (!TextUtils.isEmpty(wlanacname)) {
			postParams.put("acname", wlanacname);
		}
		if (!TextUtils.isEmpty(wlanuserip)) {
			postParams.put("userip", wlanuserip);
		}

		GsonRequest<SecAuth> loginReq = new GsonRequest<SecAuth>(Request.Method.POST, "https://portal.example:8081/sec_auth", SecAuth.class, postParams,
				new Response.Listener<SecAuth>() {

					@Override
					public void onResponse(SecAuth response) {
						LogUtils.LOGI(TAG, "进入loginAndFree的GsonRequest--》onresponse方法：");
						if (null != response) {
							LogUtils.LOGI(TAG, "Response is: " + response.getMessage() + "--------->"
									+ response.getAcname() + "/" + response.getUserip() + "/" + response.getUsername()
									+ "/" + response.getUsermac() + "/" + response.getRemainingTime() + "/"
									+ response.getRedirectURL());

							if ("OK".equals(response.getResult())) {
								hideLoading();
								LogUtils.LOGI(TAG, "FailureEvent");
								PreferencesUtil.setString(getActivity(), PreferencesUtil.WLAN_AC_NAME, response.getAcname(),
										null);
								PreferencesUtil.setString(getActivity(), PreferencesUtil.WLAN_USER_IP, response.getUserip(),
										null);
								PreferencesUtil.setString(getActivity(), PreferencesUtil.WLAN_PHONENUM,
										response.getUsername(), null);
								PreferencesUtil.setString(getActivity(), PreferencesUtil.USER_MAC, response.getUsermac(), null);
								PreferencesUtil.setLong(getActivity(), PreferencesUtil.REMAINING_TIME,
										response.getRemainingTime(), null);
								PreferencesUtil.setString(getActivity(), PreferencesUtil.REDIRECT_URL, response.getRedirectURL(),
										null);
								PreferencesUtil.setLong(getActivity(), PreferencesUtil.PORTAL_TIME,
										System.currentTimeMillis(), null);

								Utility.startAdvertAfterQuickLogin(getActivity(), dialog,null);
								showUpdateUI();
								// getWLANConfig passes type 1 here, and the banner callback treats
								// type 1 as opening the advert in BrowserActivity.
								jump.jumpToAdv(type,position);
								
								if (null != mShareEventsListener) {
									mShareEventsListener.onShareEvents(0, 3);
								}
								
								
							} else {
								LogUtils.LOGI(TAG, response.getMessage() + "loginAndFree");
								hideLoading();
								if (getActivity().getResources().getString(R.string.connecting_wifi_isout_today).equals(response.getMessage())) {
									surfTime();
								}
								
								toast.setText(response.getMessage());
								toast.show();
							}

						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						LogUtils.LOGI(TAG, "进入loginAndFree的GsonRequest--》onErrorResponse方法：");

						if (retryCount < 2) {
							// A retry carries the same jump callback, type and position, so the
							// tapped advert still opens if a later attempt succeeds.
							loginAndFree(wlanacname, wlanuserip, jump, type, position);
							retryCount++;
						} else {
							hideLoading();
							showDelayConnectDialog();

						}
					}
				});
		instance.addToRequestQueue(loginReq);
	}
	
	/**
	 * Dismisses the error dialog only when both the wrapper and its inner Dialog exist; edialog is
	 * cleared only in that case.
	 */
	private void disssissDelayConnectDialog() {
		if (null != edialog) {
			if (null != edialog.getDialog()) {
				edialog.getDialog().dismiss();
				edialog = null;
			}
		}
	}
	/**
	 * 广告和锁屏登陆
	 * @param jump
	 * @param position
	 */
	private void getWLANConfig(final OnClickAdvInterface jump,final int position) {
		// Probe for the banner path. A 302 with an AC name and a user IP and no stored phone
		// number calls jumpToAdv(0), which reconnects. With a stored phone number it logs in and
		// then opens the advert. A 200 marks the network available, shows the connected layout
		// with the remaining time, and calls jumpToAdv(1). Any other status reconnects to the
		// default SSID.
		MySingleton.getInstance(getActivity()).addToRequestQueue(
				new RedirectRequest("http://www.baidu.com", null, new Response.Listener<RedirectBean>() {

					@Override
					public void onResponse(RedirectBean response) {
						LogUtils.LOGI(TAG, String.valueOf(response.getStatusCode()) + "getWLANConfig");
						LogUtils.LOGI(TAG, "进入getWLANConfig的onresponse方法：");
						LogUtils.LOGI(TAG, "Response is: " + response.getWlanacname() + "/" + response.getWlanuserip()
								+ "/" + response.getStatusCode());
						if (null != response && response.getStatusCode() == 302 && !TextUtils.isEmpty(response.getWlanacname())
								&& !TextUtils.isEmpty(response.getWlanuserip())) {
							if (TextUtils.isEmpty(PreferencesUtil.getString(getActivity(), PreferencesUtil.WLAN_PHONENUM, null))) {
								hideLoading();
								jump.jumpToAdv(0,position);
								LogUtils.LOGI(TAG, "进入onresponse方法中302响应码：无手机号，短信验证登陆：");
								LogUtils.LOGI(TAG, "无手机号,短信验证登陆");
							} else {
								LogUtils.LOGI(TAG, "有手机号，无验证码登陆");
								LogUtils.LOGI(TAG, "进入onresponse方法中302响应码：有手机号，无验证码登陆：");
								loginAndFree(response.getWlanacname(), response.getWlanuserip(), jump,
										1, position);
							}

						} else if (null != response && response.getStatusCode() == 200) {
							notificationUser(R.drawable.and_free_connect_state, getResources().getString(R.string.string_tab_surf_connected_andfree_surfable_prefix),getResources().getString(R.string.string_tab_surf_connected_andfree_surfable_suffix), true);
							HomeActivity.ISNETAVAILABLE = true;
							// The connected layout is drawn before jumpToAdv opens the browser, so
							// the panel is already current when the user returns.
							showLoginUI(0);
							showAlarmTime();
							jump.jumpToAdv(1, position);
							hideLoading();
							LogUtils.LOGI(TAG, "进入onresponse方法中200：");
						} else {
							hideLoading();
							// The loading dialog is closed before the reconnect, so the reconnect
							// is not shown behind a spinner.
							mWifiAdmin.connect(getActivity(), default_ssid, null, WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS);
							LogUtils.LOGI(TAG, "response.getStatusCode() == " + response.getStatusCode() + ",短信验证登陆");

						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.LOGI(TAG, "进入getWLANConfig的ErrorListener方法：");
						LogUtils.LOGI(TAG, "onError,短信验证登陆");

						if (retryCount < 2) {
							getWLANConfig(jump, position);
							retryCount++;
						} else {
							hideLoading();
							showDelayConnectDialog();

						}
					}

				}));
	}
	/**
	 * Probe started by the connect button. It makes the same 302/200/other split as the banner
	 * version, but with no stored phone number it reconnects to the default SSID instead of
	 * calling back. It also sets isLogin for each outcome.
	 */
	private void getWLANConfig() {
		MySingleton.getInstance(getActivity()).addToRequestQueue(
				new RedirectRequest("http://www.baidu.com", null, new Response.Listener<RedirectBean>() {

					@Override
					public void onResponse(RedirectBean response) {
						LogUtils.LOGI(TAG, String.valueOf(response.getStatusCode()) + "getWLANConfig");
						LogUtils.LOGI(TAG, "进入getWLANConfig的onresponse方法：");
						LogUtils.LOGI(TAG, "Response is: " + response.getWlanacname() + "/" + response.getWlanuserip()
								+ "/" + response.getStatusCode());
						if (null != response && response.getStatusCode() == 302 && !TextUtils.isEmpty(response.getWlanacname())
								&& !TextUtils.isEmpty(response.getWlanuserip())) {
							if (TextUtils.isEmpty(PreferencesUtil.getString(getActivity(), PreferencesUtil.WLAN_PHONENUM, null))) {
								hideLoading();
								isLogin = false;
								mWifiAdmin.connect(getActivity(), default_ssid, null, WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS);
								LogUtils.LOGI(TAG, "进入onresponse方法中302响应码：无手机号，短信验证登陆：");
								LogUtils.LOGI(TAG, "无手机号,短信验证登陆");
							} else {
								LogUtils.LOGI(TAG, "有手机号，无验证码登陆");
								LogUtils.LOGI(TAG, "进入onresponse方法中302响应码：有手机号，无验证码登陆：");
								loginAndFree(response.getWlanacname(), response.getWlanuserip());
							}

						} else if (null != response && response.getStatusCode() == 200) {
							 // A 200 means the internet is already reachable, so the countdown
							 // resumes from the stored PORTAL_TIME and REMAINING_TIME instead of
							 // starting a new login.
							 notificationUser(R.drawable.and_free_connect_state, getResources().getString(R.string.string_tab_surf_connected_andfree_surfable_prefix),getResources().getString(R.string.string_tab_surf_connected_andfree_surfable_suffix),true);
							HomeActivity.ISNETAVAILABLE = true;
							showLoginUI(0);
							showAlarmTime();
							isLogin = true;
							hideLoading();
							LogUtils.LOGI(TAG, "进入onresponse方法中200：");
						} else {
							hideLoading();
							isLogin = false;
							mWifiAdmin.connect(getActivity(), default_ssid, null, WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS);
							LogUtils.LOGI(TAG, "response.getStatusCode() == " + response.getStatusCode() + ",短信验证登陆");

						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.LOGI(TAG, "进入getWLANConfig的ErrorListener方法：");
						LogUtils.LOGI(TAG, "onError,短信验证登陆");

						if (retryCount < 2) {
							getWLANConfig();
							retryCount++;
						} else {
							hideLoading();
							isLogin = false;
							showDelayConnectDialog();

						}
					}

				}));
	}

	/**
	 * Can be called many times. When no dialog is held it only logs, which lets every response
	 * path call it without checking.
	 */
	private void hideLoading() {
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
		LogUtils.LOGI(TAG, "hideLoading()");
	}

	/**
	 * Does nothing unless the user's IS_NEED_NOTIFICATION preference allows it. sticky selects the
	 * four-argument NotificationUtils overload with false; otherwise the three-argument overload
	 * is used.
	 */
	private void notificationUser(int resId, String title, String content ,boolean sticky) {
		if (PreferencesUtil.isNeedNotification(getActivity(), PreferencesUtil.IS_NEED_NOTIFICATION, PreferencesUtil.ANDFREE_SP_MAIN)) {
			if (sticky) {
				NotificationUtils.showNotification(resId, title, content, false);
			}else {
				NotificationUtils.showNotification(resId, title, content);
			}
		}

	}

	/**
	 * Replaces any error dialog already on screen, so repeated failures leave a single dialog. The
	 * confirm button only dismisses it.
	 */
	private void showDelayConnectDialog() {
		if (null != edialog) {
			if (null != edialog.getDialog()) {
				edialog.getDialog().dismiss();
				edialog = null;
			}
		}

		edialog = new ErrorDialog(getActivity());
		edialog.builderTitle(getResources().getString(R.string.warn_logout));
		edialog.builderContent(getResources().getString(R.string.dialog_login_fail));
		edialog.builderConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edialog.getDialog().dismiss();
			}
		});
		edialog.getDialog().show();
	}

	/**
	 * Shows the surfable, connected-to-portal layout and sets isClick so the logout button offers
	 * to disconnect. With no stored phone number it hands over to passPoritor, which turns isClick
	 * off and shows the time-out text instead of the timer.
	 */
	private void showLoginUI(int type) {
		connectRelativeLayout.setVisibility(View.GONE);
		connectAndFreeLayout.setVisibility(View.VISIBLE);
		normalConnect.setVisibility(View.VISIBLE);
		isClick = true;
		showText.setVisibility(View.GONE);
		statusRelativeLayout.setVisibility(View.VISIBLE);
		connectOther.setImageResource(R.drawable.promote_login_wifi);
		logOut.setImageResource(R.drawable.action_btn_down_wifi);

		String phoneNum = PreferencesUtil.getString(getActivity(), PreferencesUtil.WLAN_PHONENUM, null);

		currentSSIDTv.setText(getResources().getString(R.string.string_tab_surf_connected_andfree_surfable_prefix)
				+ getResources().getString(R.string.string_tab_surf_sep)
				+ getResources().getString(R.string.string_tab_surf_connected_andfree_surfable_suffix));

		if (phoneNum != null && !phoneNum.isEmpty()) {
			above.setVisibility(View.VISIBLE);
			below.setVisibility(View.VISIBLE);
			accountTotalRelativeLayout.setVisibility(View.VISIBLE);
			accountRelativeLayout.setVisibility(View.VISIBLE);
			accountShowRelativeLayout.setVisibility(View.GONE);
			account.setText(getResources().getString(R.string.string_tab_surf_account_info) + phoneNum);
		} else {
			passPoritor();
		}
	}

	/**
	 * Maps bus event types to actions: 1→wifi_0, 2→STATUS_4, 3→STATUS_3, 4→STATUS_5, 5→surfTime
	 * directly, 7→STATUS_2, 8→STATUS_7, 10→STATUS_6, 9→loading dialog with text, 11→loading dialog
	 * without text. Type 6 only logs.
	 */
	public void onEventMainThread(SurfUIEvent event) {
		LogUtils.LOGI(TAG, "SurfUIEvent");
		// The guide overlay is shown for any event except type 9, until the user dismisses it and
		// HOME_GUIDE is stored.
		if (event.type !=STATUS_9 && !PreferencesUtil.getBoolean(getActivity(), PreferencesUtil.HOME_GUIDE, null)) {
			guideImg.setVisibility(View.VISIBLE);
		}
		if (event != null) {

			if (event.type == STATUS_1) {

				LogUtils.LOGI(TAG, "SurfUIEvent STATUS_1");
				mHandler.sendEmptyMessage(wifi_0);

			} else if (event.type == STATUS_2) {
				LogUtils.LOGI(TAG, "SurfUIEvent STATUS_2");
				mHandler.sendEmptyMessage(STATUS_4);
			} else if (event.type == STATUS_3) {
				LogUtils.LOGI(TAG, "SurfUIEvent STATUS_3");
				mHandler.sendEmptyMessage(STATUS_3);

			} else if (event.type == STATUS_4) {
				LogUtils.LOGI(TAG, "SurfUIEvent STATUS_4");
				mHandler.sendEmptyMessage(STATUS_5);
			} else if (event.type == STATUS_5) {
				LogUtils.LOGI(TAG, "SurfUIEvent STATUS_5");
				hideLoading();
				surfTime();

			} else if (event.type == STATUS_6) {
				LogUtils.LOGI(TAG, "SurfUIEvent STATUS_6");

			} else if (event.type == STATUS_7) {
				LogUtils.LOGI(TAG, "SurfUIEvent STATUS_7");
				mHandler.sendEmptyMessage(STATUS_2);

			} else if (event.type == STATUS_8) {
				LogUtils.LOGI(TAG, "SurfUIEvent STATUS_8");
				mHandler.sendEmptyMessage(STATUS_7);

			} else if (event.type == STATUS_9) {
				
				LogUtils.LOGI(TAG, "SurfUIEvent STATUS_9");
				showLoading(getResources().getString(R.string.string_login_wait));
			} else if (event.type == STATUS_10) {

				LogUtils.LOGI(TAG, "SurfUIEvent STATUS_10");
				 mHandler.sendEmptyMessage(STATUS_6);
			}else if (event.type == STATUS_11) {

				LogUtils.LOGI(TAG, "SurfUIEvent STATUS_10");
				showLoad();
			}
		}

	}

	/**
	 * A completed login marks the network as available, draws the connected layout as type 2, and
	 * restarts the five-second automatic jump. removeCallbacks comes before the repost so repeated
	 * events do not stack two ticking runnables.
	 */
	public void onEventMainThread(LoginEvent event) {

		if (event != null) {
			showSurfNotification();
			HomeActivity.ISNETAVAILABLE = true;
			if (null != mShareEventsListener) {
				mShareEventsListener.onShareEvents(0, 3);
			}

			showConnetedUI(2);
			cancleJump.setVisibility(View.VISIBLE);
			mHandler.removeCallbacks(mTasks);
			count = 5;
			mHandler.postDelayed(mTasks, 1 * 1000);
		}
	}

	/**
	 * ADV_NO_DATA completes the login flow here: surf notification, connected layout and countdown
	 * through showUpdateUI, a restarted automatic jump, and a recorded user action. Other types
	 * restart the automatic jump only while the network is marked available.
	 */
	public void onEventMainThread(AdvertDelay eventt) {
		LogUtils.LOGI(TAG, "onEventMainThread");
		hideLoading();
		if (eventt != null) {
			LogUtils.LOGI(TAG, "null != eventt");
			if (eventt.type == ADV_NO_DATA) {
				
				showSurfNotification();
				if (null != mShareEventsListener) {
					mShareEventsListener.onShareEvents(0, 3);
				}
				showUpdateUI();
				cancleJump.setVisibility(View.VISIBLE);
				mHandler.removeCallbacks(mTasks);
				count = 5;
				mHandler.postDelayed(mTasks, 1000);

				Utility.recordUserAction(getActivity(), 50001, "");
				if (null != mShareEventsListener) {
					mShareEventsListener.onShareEvents(0);
				}
			} else {
				if (HomeActivity.ISNETAVAILABLE) {
					cancleJump.setVisibility(View.VISIBLE);
					mHandler.removeCallbacks(mTasks);
					count = 5;
					mHandler.postDelayed(mTasks, 1000);
					if (null != mShareEventsListener) {
						mShareEventsListener.onShareEvents(0, 3);
					}
				}

			}
		}
	}
	/**
	 * Shows the install prompt only when the APK_FILE_SURF package is missing and more than
	 * WEEK_TIME has passed since the stored MONTHDATA time. For example, with the last prompt at T
	 * and now T + 604,800,001 ms, the prompt shows and T is replaced, so the next prompt waits
	 * another week.
	 */
	private void showSurfNotification() {
		if (!Utility.isAppInstalled(FileUtil.APK_FILE_SURF, getActivity())) {
			LogUtils.LOGI(TAG, "isAppInstalled");
			curtime = new Date().getTime();
			prevalerttime = PreferencesUtil.getLong(getActivity(), PreferencesUtil.MONTHDATA, null);
			if (curtime - prevalerttime > WEEK_TIME) {
				LogUtils.LOGI(TAG, "未安装");
				NotificationUtils.showSurfNotification(R.drawable.ic_launcher, getResources().getString(R.string.promote_surfdesktop_install),	getResources().getString(R.string.install_surfdesktop),true);
				PreferencesUtil.setLong(getActivity(), PreferencesUtil.MONTHDATA, curtime, null);
			}
		} else {
			LogUtils.LOGI(TAG, "NoFirst");
		}

	}

	/**
	 * Type 0 means connected with internet: the general connect panel shows the SSID and the
	 * surfable suffix. Type 1 means a portal session: it shows a sticky notification, the timer
	 * layout, the account row and the countdown. Any other type, such as 2 from LoginEvent,
	 * matches type 1 except that it posts no notification and leaves normalConnect, showText and
	 * isClick as they were.
	 */
	private void showConnetedUI(int type) {
		WifiAdmin mWifiAdmin=new WifiAdmin(getActivity());
		if (type == 0) {
			
			HomeActivity.ISNETAVAILABLE = true;
			if (null != mShareEventsListener) {
				mShareEventsListener.onShareEvents(0, 3);
			}
			connectRelativeLayout.setVisibility(View.VISIBLE);
			connectAndFreeLayout.setVisibility(View.GONE);
			
			statusRelativeLayout.setVisibility(View.VISIBLE);
			connectOther.setImageResource(R.drawable.promote_login_wifi);
			
			unsignal.setVisibility(View.GONE);
			toConnect.setVisibility(View.GONE);
			animImg.setVisibility(View.GONE);
			connected.setVisibility(View.VISIBLE);
			String ssiid="";
			 if (!TextUtils.isEmpty(mWifiAdmin.getSSID())) {
			 ssiid= mWifiAdmin.getSSID();
			 }
			 currentSSIDTv.setText( getResources().getString(R.string.string_tab_surf_connected_prefix)+ssiid +
					 getResources().getString(R.string.string_tab_surf_sep)
							+ getResources().getString(R.string.string_tab_surf_connected_andfree_surfable_suffix));
			
			showAccount();
		}else if (type == 1) {
			notificationUser(R.drawable.and_free_connect_state,getResources().getString(R.string.string_tab_surf_connected_andfree_surfable_prefix),getResources().getString(R.string.string_tab_surf_connected_andfree_surfable_suffix),true);
			
			if (null != mShareEventsListener) {
				mShareEventsListener.onShareEvents(0, 3);
			}
			connectRelativeLayout.setVisibility(View.GONE);
			connectAndFreeLayout.setVisibility(View.VISIBLE);
			normalConnect.setVisibility(View.VISIBLE);
			isClick = true;
			showText.setVisibility(View.GONE);
			statusRelativeLayout.setVisibility(View.VISIBLE);
			connectOther.setImageResource(R.drawable.promote_login_wifi);
			String phoneNum = PreferencesUtil.getString(getActivity(), PreferencesUtil.WLAN_PHONENUM, null);
			currentSSIDTv.setText(getResources().getString(R.string.string_tab_surf_connected_andfree_surfable_prefix)
					+ getResources().getString(R.string.string_tab_surf_sep) + getResources().getString(R.string.string_tab_surf_connected_andfree_surfable_suffix));

			if (phoneNum != null && !phoneNum.isEmpty()) {
				above.setVisibility(View.VISIBLE);
				below.setVisibility(View.VISIBLE);
				accountTotalRelativeLayout.setVisibility(View.VISIBLE);
				accountRelativeLayout.setVisibility(View.VISIBLE);
				accountShowRelativeLayout.setVisibility(View.GONE);
				account.setText(getResources().getString(R.string.string_tab_surf_account_info) + phoneNum);
			} else {
				passPoritor();
			}
			showAlarmTime();
	
		}else {
			if (null != mShareEventsListener) {
				mShareEventsListener.onShareEvents(0, 3);
			}
			connectRelativeLayout.setVisibility(View.GONE);
			connectAndFreeLayout.setVisibility(View.VISIBLE);
			statusRelativeLayout.setVisibility(View.VISIBLE);
			connectOther.setImageResource(R.drawable.promote_login_wifi);
			String phoneNum = PreferencesUtil.getString(getActivity(), PreferencesUtil.WLAN_PHONENUM, null);
			currentSSIDTv.setText(getResources().getString(R.string.string_tab_surf_connected_andfree_surfable_prefix)
					+ getResources().getString(R.string.string_tab_surf_sep) + getResources().getString(R.string.string_tab_surf_connected_andfree_surfable_suffix));

			if (phoneNum != null && !phoneNum.isEmpty()) {
				above.setVisibility(View.VISIBLE);
				below.setVisibility(View.VISIBLE);
				accountTotalRelativeLayout.setVisibility(View.VISIBLE);
				accountRelativeLayout.setVisibility(View.VISIBLE);
				accountShowRelativeLayout.setVisibility(View.GONE);
				account.setText(getResources().getString(R.string.string_tab_surf_account_info) + phoneNum);
			} else {
				passPoritor();
			}
			showAlarmTime();
		}
		statusRelativeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Called right after a fresh login, so REMAINING_TIME goes to the countdown unchanged, with no
	 * elapsed time taken off. LOGIN_WIFI is set to Utility.getDate().
	 */
	private void showUpdateUI() {

		HomeActivity.ISNETAVAILABLE = true;
		showLoginUI(1);
		long deadline = PreferencesUtil.getLong(getActivity(), PreferencesUtil.REMAINING_TIME, null);
		PreferencesUtil.setLongTime(getActivity(), PreferencesUtil.LOGIN_WIFI, Utility.getDate(), null);
		showAlarm(deadline);
		notificationUser(R.drawable.and_free_connect_state, getResources().getString(R.string.string_tab_surf_connected_andfree_surfable_prefix),getResources().getString(R.string.string_tab_surf_connected_andfree_surfable_suffix),true);
	}

	
	/**
	 * True while the connected layout shows the timer. When passPoritor sets it false, the logout
	 * button offers an account change instead of a disconnect.
	 */
	private boolean isClick = true;
	@Override
	void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.status_switch:
		case R.id.unconnect_img:
			 // Both the status switch and the no-signal image open the system Wi‑Fi settings.
			 startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			break;
		case R.id.account_switch:
			// Switching accounts needs a Wi‑Fi connection; without one the user gets a toast and
			// no dialog.
			if (Utility.isWifiConnected(getActivity())) {
				showLogoutDialog(1);
			}else {
				toast.setText(getActivity().getResources().getString(R.string.string_surf_no_wifi));
				toast.show();
			}
			
			break;
		case R.id.to_connect_img:
			
			// With a stored phone number, the advert screen opens while login runs. Without one,
			// only the probe runs.
			if (!TextUtils.isEmpty(PreferencesUtil.getString(getActivity(), PreferencesUtil.WLAN_PHONENUM, null))) {
				
				Utility.startDirectAdvertActivity(getActivity(), dialog,null);
			}
			showLoad();
			// Reset before the probe so this flow gets its own three attempts.
			retryCount = 0;
			getWLANConfig();
			break;
		case R.id.connectedandfree_img:
			// Reads the default SSID again into a local variable that hides the field of the same
			// name.
			String default_ssid = Utility.getDefaultSsid(getActivity());
			WifiAdmin mWifiAdmin = new WifiAdmin(getActivity());
			// The disconnect dialog (type 0) appears only when the network is marked available,
			// the current SSID contains the default SSID, and the timer layout is showing. In
			// every other case the account-change dialog (type 1) appears.
			if (HomeActivity.ISNETAVAILABLE && mWifiAdmin.getSSID().contains(default_ssid) && isClick) {
				showLogoutDialog(0);
			} else {
				showLogoutDialog(1);
			}
			break;

		case R.id.guide_img:
			guideImg.setVisibility(View.GONE);
			// Dismissing the guide is saved, so onEventMainThread stops showing it.
			PreferencesUtil.setBoolean(getActivity(), PreferencesUtil.HOME_GUIDE, true, null);
			break;
		case R.id.jump_tongv_content:
			// Tapping the jump text cancels the countdown and jumps at once, with the same
			// onShareEvents(0, 1) that mTasks sends at zero.
			mHandler.removeCallbacks(mTasks);
			time.setText("");
			cancleJump.setVisibility(View.GONE);
			if (null != mShareEventsListener) {
				mShareEventsListener.onShareEvents(0, 1);
			}
			break;
		case R.id.cancle_jump:
			// Cancel stops the countdown and hides the bar without jumping.
			mHandler.removeCallbacks(mTasks);
			time.setText("");
			cancleJump.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Connected to the portal but with no running session: the timer row is hidden, the time-out
	 * text is shown, and isClick is cleared.
	 */
	private void passPoritor() {
		isClick = false;
		connectRelativeLayout.setVisibility(View.GONE);
		connectAndFreeLayout.setVisibility(View.VISIBLE);
		statusRelativeLayout.setVisibility(View.VISIBLE);
		normalConnect.setVisibility(View.GONE);
		showText.setVisibility(View.VISIBLE);
		connectOther.setImageResource(R.drawable.promote_login_wifi);
		showAccount();
	}

	/**
	 * With a stored phone number: on a non-empty SSID that does not contain default_ssid, the
	 * read-only account row is shown; otherwise the switchable row is shown. The dividers above
	 * and below follow the account panel. With no phone number the whole account panel and both
	 * dividers are hidden.
	 */
	private void showAccount() {
		String phoneNum = PreferencesUtil.getString(getActivity(), PreferencesUtil.WLAN_PHONENUM, null);
		WifiAdmin mWifiAdmin=new WifiAdmin(getActivity());
		if (!TextUtils.isEmpty(phoneNum)) {
			if (!TextUtils.isEmpty(mWifiAdmin.getSSID()) && ! mWifiAdmin.getSSID().contains(default_ssid)) {
			 	//surf连接上面显示账号
				
				accountTotalRelativeLayout.setVisibility(View.VISIBLE);
				accountRelativeLayout.setVisibility(View.GONE);
				accountShowRelativeLayout.setVisibility(View.VISIBLE);
				showAccount.setText(getResources().getString(R.string.string_tab_surf_account_info) + phoneNum);
			}else {
				//andfree连接显示账号
				accountTotalRelativeLayout.setVisibility(View.VISIBLE);
				accountRelativeLayout.setVisibility(View.VISIBLE);
				accountShowRelativeLayout.setVisibility(View.GONE);
				account.setText(getResources().getString(R.string.string_tab_surf_account_info) + phoneNum);
			}
			above.setVisibility(View.VISIBLE);
			below.setVisibility(View.VISIBLE);

		} else {
			accountTotalRelativeLayout.setVisibility(View.GONE);
			above.setVisibility(View.GONE);
			below.setVisibility(View.GONE);
		}
	}

	/**
	 * The countdown is given the deadline in the unit of REMAINING_TIME, which showAlarmTime
	 * handles as seconds.
	 */
	private void showAlarm(long deadline) {
		mCountdownTimer.setTime(deadline);
		mCountdownTimer.start();
	}

	/**
	 * Example: PORTAL_TIME is 10:00:00, now is 10:05:00, so useSecond is 300; with REMAINING_TIME
	 * 3600 the countdown starts at 3300. Exactly zero switches to the time-out layout. A negative
	 * value only stops the timer and clears the notification.
	 */
	private void showAlarmTime() {
		long start = PreferencesUtil.getLong(getActivity(), PreferencesUtil.PORTAL_TIME, null);
		long now = System.currentTimeMillis();
		long useSecond = (now - start) / 1000;
		long remainSecond = PreferencesUtil.getLong(getActivity(), PreferencesUtil.REMAINING_TIME, null) - useSecond;
		if (remainSecond > 0) {
			showAlarm(remainSecond);
		} else if (remainSecond == 0) {
			surfTime();
		} else {
			mCountdownTimer.stop();
			dimissNotifi();
		}
	}

	/**
	 * Closes any error dialog first so the two do not overlap. If a loading dialog already exists
	 * it is kept, and so is its earlier text.
	 */
	private void showLoading(String content) {
		disssissDelayConnectDialog();
		if (null == dialog) {
			LogUtils.LOGI(TAG, "showLoading()");
			dialog = Utility.showLoadingDialog(getActivity(), content);
			dialog.show();
		}
	}
	
	/**
	 * Same as showLoading but uses Utility.showLoadDialog, which takes no text.
	 */
	private void showLoad() {
		disssissDelayConnectDialog();
		if (null == dialog){
			LogUtils.LOGI(TAG, "showLoading()");
			dialog = Utility.showLoadDialog(getActivity());
			dialog.show();
		}	
	}

	/**
	 * Type 1 replaces the dialog text with the change-account message; type 0 keeps LogOutDialog's
	 * default text. Confirm resets the retries and runs confirmNetForLogOut with the view id that
	 * selects the switch path or the disconnect path.
	 */
	private void showLogoutDialog(final int type) {
		final LogOutDialog sdialog = new LogOutDialog(getActivity());
		if (type == 1) {
			sdialog.setContent(getActivity().getResources().getString(R.string.dialog_change_account));
		}

		sdialog.builderConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				sdialog.getDialog().dismiss();
				if (type == 1) {
					showLoading("当前账号下线中...");
					retryCount = 0;
					confirmNetForLogOut(R.id.account_switch);

				} else {
					showLoading("连接断开中...");
					retryCount = 0;
					confirmNetForLogOut(R.id.connectedandfree_img);
				}

			}
		});
		sdialog.builderCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sdialog.getDialog().dismiss();
			}
		});
		sdialog.getDialog().show();
	}

	/**
	 * Sets the needs-connect layout at once and then posts STATUS_3, which runs later on the same
	 * looper to apply the need-login text and the account rows.
	 */
	private void showStatus1() {

		connectRelativeLayout.setVisibility(View.VISIBLE);
		connectAndFreeLayout.setVisibility(View.GONE);
		
		statusRelativeLayout.setVisibility(View.VISIBLE);
		connectOther.setImageResource(R.drawable.promote_connect_wifi);
		
		unsignal.setVisibility(View.GONE);
		toConnect.setVisibility(View.VISIBLE);
		animImg.setVisibility(View.VISIBLE);
		connected.setVisibility(View.GONE);
		
		mHandler.sendEmptyMessage(STATUS_3);
	}

	/**
	 * Public entry point for reloading the banner once new adverts are in the database.
	 */
	public void advUIRefresh() {
		LogUtils.LOGI(TAG, "广告已入库");
		fetchAdvertList();
	}

	/**
	 * Every fetchAdvertList call starts a new thread. This lock makes those threads read the
	 * database one at a time, so their messages reach AdvHandler in the order the reads finish.
	 */
	private Object SYNCOBJECT = new Object();
	private BannerAdapter adapter;

	/**
	 * Reads advert list 0 from dbManager off the main thread. A non-empty result is sent to
	 * AdvHandler as FETCH_ADV_LIST; a null or empty result sends ADV_NO_DATA, which shows the
	 * placeholder image.
	 */
	@SuppressWarnings("unchecked")
	private void fetchAdvertList() {
		new Thread(new Runnable(){
			
			@Override
			public void run() {
				
				synchronized (SYNCOBJECT) {
					List<AdListItemBean> datas = dbManager.getAdvertList(0);
					LogUtils.LOGD(TAG + "fetchAdvertList", "" + datas);
					if (null != datas&&datas.size()>0) {
						Message msg = new Message();
						msg.what = FETCH_ADV_LIST;
						msg.obj = datas;
						AdvHandler.sendMessage(msg);
					} else {
						AdvHandler.sendEmptyMessage(ADV_NO_DATA);
					}
				}
			
			}
		}).start();
	}
	
	
	private  List<AdListItemBean> advList;
	/**
	 * Runs on the thread that creates the fragment, so the list coming from the worker thread
	 * reaches the adapter and views there. FETCH_ADV_LIST replaces advList, shows the pager and
	 * rebuilds the dots for the new count.
	 */
	Handler AdvHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FETCH_ADV_LIST:
				if (null != advList) {
					advList.clear();
				}
				advList = (List<AdListItemBean>) msg.obj;
				advImg.setVisibility(View.GONE);
				headPhotoViewPager.setVisibility(View.VISIBLE);
				indexLayout.setVisibility(View.VISIBLE);
				LogUtils.LOGD(TAG + "AdvHandler", "" + advList);
				// The adapter is cleared before adding, so adverts from the previous load are not
				// appended twice.
				adapter.clearDatas();
				adapter.addDatas(advList);
				adapter.notifyDataSetChanged();
				if( adapter!=null) {
				initPagerIndex(adapter.getCount());
				}
				break;
			case ADV_NO_DATA:
				advImg.setVisibility(View.VISIBLE);
				headPhotoViewPager.setVisibility(View.GONE);
				indexLayout.setVisibility(View.GONE);
				break;

			default:
				break;
			}

		}
	};
	/**
	 * curtime and prevalerttime hold millisecond timestamps and are used by showSurfNotification
	 * for the weekly check.
	 */
	private long curtime;

	private long prevalerttime;

	
	/**
	 * 点击广告跳转
	 */
	HeadPhotoViewPager.OnSingleTouchListener mOnSingleTouchListener =new HeadPhotoViewPager.OnSingleTouchListener() {
		
		@Override
		public void onSingleTouch(final int position) {
			// Taps are ignored while the adapter has no data or the position is outside it.
			if (null == adapter.getDatas() || adapter.getDatas().size() <= 0) {
				return;
			}

			if (position < 0 || position >= adapter.getDatas().size()) {
				return;
			}
			
			// Only when neither Utility.isNetAvaliable nor ISNETAVAILABLE reports a network does
			// the tap wait for the portal probe. Even then the probe runs only on the default
			// SSID; on any other SSID the tap does nothing.
			if (!Utility.isNetAvaliable(getActivity()) && !HomeActivity.ISNETAVAILABLE) {
				WifiAdmin admin=new WifiAdmin(getActivity());
				if (!TextUtils.isEmpty(admin.getSSID())
						&& admin.getSSID().contains(default_ssid)) {
					getWLANConfig(new OnClickAdvInterface() {

						@Override
						public void jumpToAdv(int type,int position) {
							// Type 0 (no stored phone number) reconnects to the default SSID. Any
							// other type opens the advert's jump URL in BrowserActivity. This
							// position is the value passed through getWLANConfig, which equals the
							// tapped position.
							if (0 == type) {
								mWifiAdmin.connect(getActivity(), default_ssid, null, WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS);
							}else {
								AdListItemBean currentAd = adapter.getData(position);
								if (null != currentAd) {
									Utility.recordUserAction(getActivity(), 10002,"");
									Intent intent = new Intent(getActivity(),BrowserActivity.class);
									intent.putExtra("ADV_URL", currentAd.getJumpUrl());
									getActivity().startActivity(intent);
								}
							}

						}
					}, position);

				}
				
			}else {
				// Online: opens the tapped advert right away and records the same user action as
				// the deferred path.
				AdListItemBean currentAd = adapter.getData(position);
				if (null != currentAd) {
					Utility.recordUserAction(getActivity(), 10002,"");
					Intent intent = new Intent(getActivity(),BrowserActivity.class);
					intent.putExtra("ADV_URL", currentAd.getJumpUrl());
					getActivity().startActivity(intent);
				}
			}
			
		}
	};
	/**
	 * 初始化头图轮换
	 * @param count
	 */
	private void initPagerIndex(int count) {
		// Rebuilds one dot per page. With count = 3 and pagerindex = 1, dot 1 gets the selected
		// drawable and dots 0 and 2 the normal one. If pagerindex is not below count, no dot is
		// highlighted. The margins of 5 are in pixels.
		indexLayout.removeAllViews();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(5, 0, 5, 0);
		for (int i = 0; i < count; i++) {
			ImageView item=new ImageView(getActivity());
			item.setTag(i);
			if (pagerindex == i) {
				item.setBackgroundResource(R.drawable.news_friend_pop1);
			} else {
				item.setBackgroundResource(R.drawable.settings_time_normal_1);
			}
			item.setLayoutParams(layoutParams);
			indexLayout.addView(item);
		}
	}
	@Override
	protected void initView(View view) {
		// mWifiAdmin, dbManager and default_ssid are set before anything else, because the banner
		// fetch, the bus events and the service callbacks started at the end of this method all
		// use them.
		mWifiAdmin = new WifiAdmin(getActivity());
		dbManager = AndFreeDBManager.getIntance(getActivity().getApplicationContext());
		default_ssid = Utility.getDefaultSsid(getActivity());
		advRelativeLayout = (RelativeLayout) view.findViewById(R.id.adv_layout);
		guideImg = ((ImageView) view.findViewById(R.id.guide_img));
		guideImg.setOnClickListener(this);

		account = (TextView) view.findViewById(R.id.account_info);
		connectOther = (ImageView) view.findViewById(R.id.status_current_wifi);

		logOut = (ImageView) view.findViewById(R.id.connectedandfree_img);
		logOut.setImageResource(R.drawable.action_btn_down_wifi);
		connectAndFreeLayout = (RelativeLayout) view.findViewById(R.id.connect_layout_andfree);
		jumpNavText = (RelativeLayout) view.findViewById(R.id.jump_tongv_content);
		jumpNavText.setOnClickListener(this);

		normalConnect = (LinearLayout) view.findViewById(R.id.alarm_text_show);

		showText = (RelativeLayout) view.findViewById(R.id.time_is_out);

		accountTotalRelativeLayout = (RelativeLayout) view.findViewById(R.id.account_layout);
		accountRelativeLayout = (RelativeLayout) view.findViewById(R.id.account_layout_change_count);
		mCountdownTimer = (CountdownTimer) view.findViewById(R.id.countdowntimer);
		mCountdownTimer.setOnFinishListener(this);

		accountShowRelativeLayout = (RelativeLayout) view.findViewById(R.id.account_layout_change_count_show);

		showAccount = (TextView) view.findViewById(R.id.account_info_show);
		accountShowRelativeLayout.setVisibility(View.GONE);
		connectRelativeLayout = (RelativeLayout) view.findViewById(R.id.connect_layout);
		time = (TextView) view.findViewById(R.id.time);

		above = view.findViewById(R.id.view_above_layout);
		below = view.findViewById(R.id.view_below_layout);
		// 未连接andfree
		statusRelativeLayout = (RelativeLayout) view.findViewById(R.id.status_layout);

		unsignal = (ImageView) view.findViewById(R.id.unconnect_img);
		unsignal.setOnClickListener(this);
		toConnect = (ImageView) view.findViewById(R.id.to_connect_img);
		animImg = (AnimationImageView) view.findViewById(R.id.to_connecte_anim);
		connected = (ImageView) view.findViewById(R.id.connected_img);
		logOut.setOnClickListener(this);
		
		currentSSIDTv = (TextView) view.findViewById(R.id.status_current_ssid);
		switchTv = (ImageView) view.findViewById(R.id.status_switch);
		switchTv.setOnClickListener(this);
		switchAccountTv = (Button) view.findViewById(R.id.account_switch);
		toConnect.setOnClickListener(this);
		switchAccountTv.setOnClickListener(this);

		// Tongv
		cancleJump = (RelativeLayout) view.findViewById(R.id.jump_tongv);
		cancleJump.setVisibility(View.GONE);
		cancleJump.setOnClickListener(this);
		cancle = (TextView) view.findViewById(R.id.cancle_jump);
		cancle.setOnClickListener(this);
		headerLayout = LayoutInflater.from(getActivity()).inflate(R.layout.public_adverte_layout, null);
		headPhotoViewPager = (HeadPhotoViewPager)headerLayout.findViewById(R.id.adv_headerphoto_viewpager);

		advImg = (ImageView)headerLayout.findViewById(R.id.adv_image);
		indexLayout=(LinearLayout) headerLayout.findViewById(R.id.adv_headerphoto_index);
		int displayWidth = Utility.getDisplayWidth(getActivity());

		// The banner keeps a 480:320 aspect ratio; for example, a display width of 1080 gives a
		// height of 1080 * 320 / 480 = 720.
		int height = displayWidth * 320 / 480;
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		headerLayout.setLayoutParams(layoutParams);
		// advList is null on first creation. It is non-null when the view is rebuilt while this
		// instance still holds a loaded list, and then the pager is shown instead of the
		// placeholder.
		if (null == advList) {
			advImg.setVisibility(View.VISIBLE);
			headPhotoViewPager.setVisibility(View.GONE);
			indexLayout.setVisibility(View.GONE);
		}else {
			advImg.setVisibility(View.GONE);
			headPhotoViewPager.setVisibility(View.VISIBLE);
			indexLayout.setVisibility(View.VISIBLE);
		}
		 
		headPhotoViewPager.setOnSingleTouchListener(mOnSingleTouchListener);
		adapter = new BannerAdapter(getActivity());
		headPhotoViewPager.setAdapter(adapter);

		headPhotoViewPager.setOnPageChangeListener(this);
		advRelativeLayout.addView(headerLayout);
		
		// Status panels stay invisible but keep their space until the first status message lays
		// them out.
		accountRelativeLayout.setVisibility(View.INVISIBLE);
		connectRelativeLayout.setVisibility(View.INVISIBLE);
		statusRelativeLayout.setVisibility(View.INVISIBLE);
		fetchAdvertList();
		// Registers with the bus before starting the service, so a status event the service posts
		// has a registered receiver.
		BusProvider.getEventBusInstance().register(this);
		
		checkWIFIStatus();
		
	}

	/**
	 * Inflates fragment_surf with attachToRoot false and leaves attaching it to the container to
	 * the caller.
	 */
	protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_surf, container, false);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Moves the highlight only when the dots for both the new and the old page exist; otherwise
	 * pagerindex keeps its old value.
	 */
	@Override
	public void onPageSelected(int index) {

		if (indexLayout.getChildAt(index) != null && indexLayout.getChildAt(pagerindex) != null) {
			indexLayout.getChildAt(index).setBackgroundResource(R.drawable.news_friend_pop1);
			indexLayout.getChildAt(pagerindex).setBackgroundResource(R.drawable.settings_time_normal_1);
			pagerindex = index;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtils.LOGI("devlog", "SurfFragment onAttach");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.LOGI(TAG, "SurfFragment onDestroy");
		// Unregisters from the bus, matching the registration in initView, so events stop reaching
		// this fragment.
		BusProvider.getEventBusInstance().unregister(this);
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		LogUtils.LOGI("devlog", "SurfFragment onDestroyView");
		LogUtils.LOGI(TAG, "SurfFragment onDestroyView");
	}

	@Override
	public void onDetach() {

		super.onDetach();
		LogUtils.LOGI("devlog", "SurfFragment onDetach");
		LogUtils.LOGI(TAG, "SurfFragment onDetach");
	}

	/**
	 * The countdown reached its end, so the session layout changes to the time-out state.
	 */
	@Override
	public void onFinish() {
		surfTime();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Expired session: the network is marked unavailable, the panel shows the time-out text, and
	 * the logout button gets the change-Wi‑Fi icon. With a stored phone number the switchable
	 * account row is shown. The status notification is then cleared.
	 */
	private void surfTime() {

		HomeActivity.ISNETAVAILABLE = false;
		if (null != mShareEventsListener) {
			mShareEventsListener.onShareEvents(0, 2);
		}
		connectRelativeLayout.setVisibility(View.GONE);
		connectAndFreeLayout.setVisibility(View.VISIBLE);
		statusRelativeLayout.setVisibility(View.VISIBLE);
		connectOther.setImageResource(R.drawable.promote_connect_wifi);
		String phoneNum = PreferencesUtil.getString(getActivity(), PreferencesUtil.WLAN_PHONENUM, null);

		currentSSIDTv.setText(getResources().getString(R.string.connecting_wifi_isout));
		logOut.setImageResource(R.drawable.action_btn_change_wifi);
		// Sets the countdown to 0 so no remaining time is shown after expiry.
		mCountdownTimer.setTime(0);
		if (phoneNum != null && !phoneNum.isEmpty()) {
			above.setVisibility(View.VISIBLE);
			below.setVisibility(View.VISIBLE);
			accountTotalRelativeLayout.setVisibility(View.VISIBLE);
			accountRelativeLayout.setVisibility(View.VISIBLE);
			accountShowRelativeLayout.setVisibility(View.GONE);
			account.setText(getResources().getString(R.string.string_tab_surf_account_info) + phoneNum);
		}
		dimissNotifi();
	}
}
