/*
 * Settings screen for the app, with rows for update check, home-screen shortcut, feedback, about,
 * cache clearing, notification toggle and logout. initView binds the rows and shows the on-disk
 * Volley cache size, and each row's click lands in mOnClick, which branches on the view id. Logout
 * runs a chain of calls: a confirm dialog, an SSID check, showLoading, a probe request in
 * confirmNetForLogOut, an optional server logout in existAccount, then hideLoading and
 * logOutSuccess. The loading dialog is shared through the dialog field. isChecked shadows the
 * notification preference, and the text of cacheSizeTv doubles as the cache-is-empty flag.
 */
package com.ralderel.jsandfree.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.DiskBasedCache;
import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.common.beans.RedirectBean;
import com.ralderel.jsandfree.common.beans.SoftUpdateBean;
import com.ralderel.jsandfree.common.db.AndFreeDBManager;
import com.ralderel.jsandfree.common.dialog.CacheDialog;
import com.ralderel.jsandfree.common.dialog.ExistDialog;
import com.ralderel.jsandfree.common.dialog.SoftUpdateDialog;
import com.ralderel.jsandfree.common.download.FileUtil;
import com.ralderel.jsandfree.common.network.GsonRequest;
import com.ralderel.jsandfree.common.network.NormalRequestPiecer;
import com.ralderel.jsandfree.common.network.RedirectRequest;
import com.ralderel.jsandfree.common.parser.Rec;
import com.ralderel.jsandfree.common.service.AndFreeService;
import com.ralderel.jsandfree.ui.activity.AboutActivity;
import com.ralderel.jsandfree.ui.activity.FeedbackActivity;
import com.ralderel.jsandfree.ui.activity.SplashActivity;
import com.ralderel.jsandfree.util.ActionUtils;
import com.ralderel.jsandfree.util.LogUtils;
import com.ralderel.jsandfree.util.MySingleton;
import com.ralderel.jsandfree.util.NotificationUtils;
import com.ralderel.jsandfree.util.PreferencesUtil;
import com.ralderel.jsandfree.util.Utility;
import com.ralderel.jsandfree.util.WifiAdmin;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Map;

public class SettingFragment extends BaseFragment {

	private static final String TAG = SettingFragment.class.getSimpleName();
	
	private RelativeLayout checkUpdateLayout;

	private RelativeLayout feedbackLayout;

	private RelativeLayout aboutLayout;

	private RelativeLayout shortcutLayout;

	private ImageView back;

	private TextView titleTV;
	
	private RelativeLayout cacheLayout;
	
	private RelativeLayout flowLayout;
	
	private TextView cacheSizeTv; 
	
	private TextView existBtn;
	
	private CheckBox sendCb;
	
	private ExistDialog eDialog;
	
	/**
	 * Mirrors the IS_NEED_NOTIFICATION preference; set in initView and flipped together with the
	 * preference on each checkbox click.
	 */
	private boolean isChecked;
	
	private WifiAdmin mWifiAdmin;
	
	/**
	 * Filled in initView; logout contacts the server only when the current SSID contains this
	 * value.
	 */
	private String default_ssid = "";
	
	/**
	 * Loading dialog; non-null only between showLoading and hideLoading.
	 */
	private Dialog dialog = null;
	
	AndFreeDBManager dbManager = null;

	/**
	 * Creates the launcher shortcut at most once, tracked by the SHORTCUT_CREATED preference;
	 * later taps only show a toast.
	 */
	private void addShortcut() {

		if(!PreferencesUtil.getBoolean(getActivity(), PreferencesUtil.SHORTCUT_CREATED, null)){
			
			Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");  
			
			// Asks the launcher not to add a second icon if one with the same name already exists.
			shortcutintent.putExtra("duplicate", false);  
	        
	        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name));  
	 
	        Parcelable icon = Intent.ShortcutIconResource.fromContext(getActivity(), R.drawable.ic_launcher);  
	        
	        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,icon);  
	        
	        // The shortcut target is SplashActivity with MAIN and LAUNCHER, so tapping it starts
	        // the app the same way the launcher icon does.
	        Intent intent = new Intent();  
	        intent.setClass(getActivity(), SplashActivity.class);  
	        intent.setAction(Intent.ACTION_MAIN);  
	        intent.addCategory(Intent.CATEGORY_LAUNCHER); 
	        
	        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
	        
	        getActivity().sendBroadcast(shortcutintent);
	        
	        // The flag is stored as soon as the broadcast is sent, because a broadcast gives no
	        // reply saying whether the launcher added the icon.
	        PreferencesUtil.setBoolean(getActivity(), PreferencesUtil.SHORTCUT_CREATED, true, null);
		} else {
			toast.setText(getResources().getString(R.string.shortcut_text));
			
			toast.show();
		}
        
	}

	/**
	 * Probes an external page to learn whether the Wi-Fi portal still treats the device as logged
	 * in. A 302 carrying both AC name and user IP means the portal is intercepting, so the device
	 * is already logged out and the screen just finishes. A 200 means traffic passes, so the
	 * server logout in existAccount runs. Any other status or an error also ends in logOutSuccess.
	 */
	private void confirmNetForLogOut(){
		RedirectRequest request = new RedirectRequest("http://www.baidu.com", 
				null, 
				new Response.Listener<RedirectBean>() {

					@Override
					public void onResponse(RedirectBean response) {
						LogUtils.LOGI(TAG, "Response is: " + response.getWlanacname() + "/" + response.getWlanuserip() + "/" +  response.getStatusCode());
						
						if(response != null && response.getStatusCode() == 302
								&& !TextUtils.isEmpty(response.getWlanacname())
								&& !TextUtils.isEmpty(response.getWlanuserip())){
							
							hideLoading();
							
							logOutSuccess();
							
						} else if(response != null && response.getStatusCode() == 200){
							
							// No hideLoading here; existAccount's callbacks dismiss the loading
							// dialog when its request completes.
							existAccount();
							
						} else {
							hideLoading();
							
							logOutSuccess();
						}
					}

				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
						
						logOutSuccess();
					}
				});
		
		MySingleton.getInstance(getActivity()).addToRequestQueue(request);
	}
	
	/**
	 * Posts a logout built from the common request fields plus the stored AC name and user IP,
	 * each added only when non-empty. Success, any result value and errors all end in hideLoading
	 * and logOutSuccess.
	 */
	private void existAccount(){
		MySingleton instance = MySingleton.getInstance(getActivity());
		
		Map<String, String> params = NormalRequestPiecer.pieceCommonInfo(getActivity());
		
		if(!TextUtils.isEmpty(PreferencesUtil.getString(getActivity(), PreferencesUtil.WLAN_AC_NAME, null))){
			params.put("acname", PreferencesUtil.getString(getActivity(), PreferencesUtil.WLAN_AC_NAME, null));
		}
		
		if(!TextUtils.isEmpty(PreferencesUtil.getString(getActivity(), PreferencesUtil.WLAN_USER_IP, null))){
			params.put("userip", PreferencesUtil.getString(getActivity(), PreferencesUtil.WLAN_USER_IP, null));
		}
		
		GsonRequest<Rec> exist_request = new GsonRequest<Rec>(
				Method.POST, 
				"http://andfree.example:8081/logout", 
				Rec.class, 
				params, 
				new Response.Listener<Rec>() {
					@Override
					public void onResponse(Rec response) {
						LogUtils.LOGI(TAG, "Response is: " + response.getResult());
						
						hideLoading();
						
						if(response != null){
							if("OK".equals(response.getResult())){
								logOutSuccess();
							} else {
								logOutSuccess();
							}
						}
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
						
						logOutSuccess();
					}
				});
		
		// Tagging with TAG lets every request from this screen be dropped at once through Volley's
		// cancelAll(tag).
		exist_request.setTag(TAG);
		
		instance.addToRequestQueue(exist_request);
	}
	
	/**
	 * Nulling the field makes repeated calls from different callbacks harmless no-ops.
	 */
	private void hideLoading(){
		if(dialog != null){
			dialog.dismiss();
			
			dialog = null;
		}
	}
	
	/**
	 * Callbacks can arrive after the fragment is detached, so everything is guarded by
	 * getActivity. Resets the LOGIN_WIFI time to 0 and posts a non-sticky "needs login"
	 * notification, which notificationUser suppresses if notifications are off.
	 */
	private void logOutSuccess(){
		if(getActivity() != null){
			getActivity().finish();
			
			PreferencesUtil.setLongTime(getActivity(), PreferencesUtil.LOGIN_WIFI, 0, null);
			
			notificationUser(R.drawable.and_free_connect_state_close, 
					getResources().getString(R.string.string_tab_surf_check_andfree), 
					getResources().getString(R.string.string_tab_surf_connected_andfree_needlogin_suffix),
					false);
			
		}
	}
	
	  /**
	   * A null bundle leaves the fragment's arguments unset.
	   */
	  public static SettingFragment newInstance(Bundle data){
	    	SettingFragment fragment = new SettingFragment();
	    	if(data != null){
	    		fragment.setArguments(data);
	    	}
	    	return fragment;
	}
	  
		/**
		 * Posts nothing when the user has turned notifications off; sticky picks the four-argument
		 * overload with false, otherwise the three-argument one.
		 */
		private void notificationUser(int res, String ticker, String content, boolean sticky) {
			if (PreferencesUtil.isNeedNotification(getActivity(), PreferencesUtil.IS_NEED_NOTIFICATION, PreferencesUtil.ANDFREE_SP_MAIN)) {
				if (sticky) {
		    		NotificationUtils.showNotification(res, ticker, content, false);  
				} else {
					NotificationUtils.showNotification(res, ticker, content); 
				}
	  	    }
		}
		
		/**
		 * Overwrites the dialog field, so each call must be paired with hideLoading or the earlier
		 * dialog can no longer be dismissed through it.
		 */
		private void showLoading(String loadingContent){
			dialog = Utility.showLoadingDialog(getActivity(), loadingContent);
			
			dialog.show();
		}
		
		/**
		 * Confirming starts AndFreeService with the download action and sets APK_IS_DOWNLOADING.
		 * While that flag is true, tapping the update row does nothing.
		 */
		private void showUpgradeUI(final SoftUpdateBean bean){
			final SoftUpdateDialog sdialog = new SoftUpdateDialog(getActivity());
			
			sdialog.builderTitle(bean.getVerName());
			
			sdialog.builderContent(bean.getUpgradeContent());
			
			sdialog.builderConfirmListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sdialog.getDialog().dismiss();
					
					Intent intent = new Intent(getActivity(), AndFreeService.class);
					
					intent.setAction(ActionUtils.APK_DWONLOAD_START_ACTION);
					
					getActivity().startService(intent);
					
					PreferencesUtil.setBoolean(getActivity(), PreferencesUtil.APK_IS_DOWNLOADING, true, PreferencesUtil.ANDFREE_SP_MAIN);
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
		 * Chooses the unit by 1024-based thresholds and formats with two decimals, e.g. 1536 bytes
		 * gives 1536/1024 = 1.5, shown as "1.50K", and 500 gives "500.00B". Zero is special-cased
		 * because "#.00" renders 0 as ".00"; the cache row compares against this exact "0B".
		 */
		public String FormetFileSize(long fileS) {
		    DecimalFormat df = new DecimalFormat("#.00");
		    String fileSizeString = "";
		    if (fileS < 1024) {
		        if (fileS == 0) {
		            fileSizeString = "0B";
		        } else {
		            fileSizeString = df.format((double) fileS) + "B";
		        }
		    } else if (fileS < 1048576) {
		        fileSizeString = df.format((double) fileS / 1024) + "K";
		    } else if (fileS < 1073741824) {
		        fileSizeString = df.format((double) fileS / 1048576) + "M";
		    } else {
		        fileSizeString = df.format((double) fileS / 1073741824) + "G";
		    }
		    return fileSizeString;
		}
		
		/**
		 * Recursively sums the lengths of regular files; directory entries themselves add nothing.
		 */
		public long getFileSize(File f) throws Exception {
		  long size = 0;
		  File[] fList = f.listFiles();
		  for (int i = 0; i < fList.length; i++) {
		   if (fList[i].isDirectory()) {
		    size = size + getFileSize(fList[i]);
		   } else {
		    size = size + fList[i].length();
		   }
		  }

		  return size;
		}
		/**
		 * Counts regular files recursively: each level counts all entries, then for each
		 * subdirectory adds its count and subtracts one for the directory itself. A folder with 2
		 * files and one subfolder of 3 files gives 3 + 3 - 1 = 5.
		 */
		public long getlist(File f) {
		  long size = 0;
		  File[] flist = f.listFiles();
		  size = flist.length;
		  for (int i = 0; i < flist.length; i++) {
		   if (flist[i].isDirectory()) {
		    size = size + getlist(flist[i]);
		    size--;
		   }
		  }
		  return size;
		}

	@Override
	protected void initView(View view) {
		default_ssid = Utility.getDefaultSsid(getActivity());
		
		mWifiAdmin = new WifiAdmin(getActivity());
		
		checkUpdateLayout = (RelativeLayout)view.findViewById(R.id.check_for_new_version_layout);
		
		titleTV = (TextView)view.findViewById(R.id.activity_title_tv);
		
		titleTV.setText(getResources().getString(R.string.string_home_tab_setting));
		
		back = (ImageView)view.findViewById(R.id.activity_title_back_img);
		
		back.setVisibility(View.GONE);
		
		shortcutLayout = (RelativeLayout)view.findViewById(R.id.create_shortcut_layout);
		
		shortcutLayout.setOnClickListener(this);
		
		feedbackLayout = (RelativeLayout)view.findViewById(R.id.feedback_layout);
		
		checkUpdateLayout.setOnClickListener(this);
		
		feedbackLayout.setOnClickListener(this);
		
		aboutLayout = (RelativeLayout)view.findViewById(R.id.about_layout);
		
		aboutLayout.setOnClickListener(this);
		
		existBtn = (TextView)view.findViewById(R.id.exist_btn);
		
		existBtn.setOnClickListener(this);
		
		cacheLayout = (RelativeLayout)view.findViewById(R.id.cache_layout);
		
		cacheLayout.setOnClickListener(this);
		
		flowLayout = (RelativeLayout)view.findViewById(R.id.flow_layout);
		
		sendCb = (CheckBox)view.findViewById(R.id.cb);
		
		sendCb.setOnClickListener(this);
		
		// Checkbox and isChecked both start from the stored preference, so later clicks toggle
		// from a consistent state.
		if(PreferencesUtil.isNeedNotification(getActivity(), PreferencesUtil.IS_NEED_NOTIFICATION, PreferencesUtil.ANDFREE_SP_MAIN)){
			sendCb.setChecked(true);
			isChecked = true;
		} else {
			sendCb.setChecked(false);
			isChecked = false;
		}	
		
		cacheSizeTv= (TextView)view.findViewById(R.id.tv);
		// If the volley directory does not exist, getFileSize throws, the catch below swallows it,
		// and cacheSizeTv is never set here.
		try {
			// Same directory the cache dialog clears, so the displayed size matches what clearing
			// removes.
			File dir = new File(getActivity().getCacheDir(),"volley");
			cacheSizeTv.setText(FormetFileSize(getFileSize(dir)));
		} catch (Exception e) {
		   e.printStackTrace();
		}
	}

	@Override
	protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_setting, container, false);
	}

	@Override
	void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.check_for_new_version_layout:
			// The whole update branch is skipped while a download is in progress.
			if(!PreferencesUtil.getBoolean(getActivity(), PreferencesUtil.APK_IS_DOWNLOADING, PreferencesUtil.ANDFREE_SP_MAIN)){
				final SoftUpdateBean sbean = PreferencesUtil.getSoftUpdateItem(getActivity());
				
				// With no stored update info, the event is handed to the listener (code 3), as in
				// the already-up-to-date case.
				if(sbean == null){
					if(mShareEventsListener != null){
					 mShareEventsListener.onShareEvents(3);
				}
					
					return;
				}
				
				// Only a stored versionCode greater than the installed one counts as an update.
				if(sbean.getVerCode() > Utility.getVersion(getActivity()) ){
					if(PreferencesUtil.getBoolean(getActivity(), PreferencesUtil.APK_IS_DOWNLOADED, PreferencesUtil.ANDFREE_SP_MAIN)){
						File file = FileUtil.getFile(getActivity(), FileUtil.APK_FILE_PATH, FileUtil.APK_FILE_NAME);
						// A downloaded APK is installed only if its hash matches the stored one.
						// Otherwise the file is deleted, the downloaded flag cleared and the
						// download offered again.
						if(Utility.checkApkFile(file, sbean.getApkHash())){
							Intent install = new Intent(Intent.ACTION_VIEW);    
		                    install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");  
		                    // NEW_TASK is needed because the installer is started as a separate
		                    // task.
		                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
		                    startActivity(install); 
						} else {
							FileUtil.delectFile(getActivity(), FileUtil.APK_FILE_PATH, FileUtil.APK_FILE_NAME);
							
							PreferencesUtil.setBoolean(getActivity(), PreferencesUtil.APK_IS_DOWNLOADED, false, PreferencesUtil.ANDFREE_SP_MAIN);
							
							showUpgradeUI(sbean);
						}
					} else {
						showUpgradeUI(sbean);
					}
				} else {
					if(mShareEventsListener != null){
						 mShareEventsListener.onShareEvents(3);
					}
				}
				return;
			}
			return;
		case R.id.create_shortcut_layout:
			addShortcut();
			return;
		case R.id.feedback_layout:
			Intent feedbackIntent = new Intent();
			feedbackIntent.setClass(getActivity(), FeedbackActivity.class);
			customStartActivity(feedbackIntent);
			return;
		case R.id.about_layout:
			Intent aboutIntent = new Intent();
			aboutIntent.setClass(getActivity(), AboutActivity.class);
			customStartActivity(aboutIntent);
			return;
		case R.id.exist_btn:
			{
				// The null check prevents stacking dialogs on repeated taps; both buttons reset
				// eDialog to null so the next tap builds a fresh one.
				if(eDialog == null){
					eDialog = new ExistDialog(getActivity());
					
					eDialog.builderCancelListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(eDialog != null){
								eDialog.getDialog().dismiss();
							}
							
							eDialog = null;
						}
					});
					eDialog.builderConfirmListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(eDialog != null){
								eDialog.getDialog().dismiss();
							}
							
							eDialog = null;
							
							// With no SSID, or an SSID that doesn't contain default_ssid, or no
							// stored AC name, the screen just finishes. Only the remaining case
							// does the network logout.
							String ssidString = mWifiAdmin.getSSID();
							
							if(TextUtils.isEmpty(ssidString)){
								if(getActivity() != null){
									getActivity().finish();
								}
							} else {
								if(ssidString.contains(default_ssid)){
									if(TextUtils.isEmpty(PreferencesUtil.getString(getActivity(), PreferencesUtil.WLAN_AC_NAME, null))){
										
										if(getActivity() != null){
											getActivity().finish();
										}
									} else {
										showLoading("账号退出中...");
										
										confirmNetForLogOut();
									}
								} else {
									if(getActivity() != null){
										getActivity().finish();
									}
								}
							}
						}
					});
					
					eDialog.getDialog().show();
				}
			}
			return;
		case R.id.cache_layout:
			// Skips the dialog when the displayed size is exactly "0B", i.e. initView measured
			// zero bytes or the cache was just cleared.
			if("0B".equals(cacheSizeTv.getText().toString())) {
				toast.setText(getResources().getString(R.string.dialog_cache_nodata));
				
				toast.show();
				return;
			}
			final CacheDialog dialog = new CacheDialog(getActivity());
			dialog.builderConfirmListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					File dir = new File(getActivity().getCacheDir(),"volley");
					
					// DiskBasedCache.clear deletes the files under this directory.
					DiskBasedCache cache = new DiskBasedCache(dir);
					
					cache.clear();
					
					// The toast reads the old size from cacheSizeTv, so it has to be built before
					// cacheSizeTv is reset to "0B" below.
					toast.setText(getResources().getString(R.string.dialog_cache_toast_prefix)+cacheSizeTv.getText().toString()+getResources().getString(R.string.dialog_cache_toast_suffix));
					
					toast.show();
					cacheSizeTv.setText("0B");
					dialog.getDialog().dismiss();
				}
			});
			dialog.builderCancelListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.getDialog().dismiss();
				}
			});
			dialog.getDialog().show();
			return;

		// The only case that breaks instead of returning, so only the checkbox reaches the toggle
		// below.
		case R.id.cb:
			break;
		default:
			return;
		
		}
		// Reached only from the notification checkbox: toggles the notification setting
		if (!isChecked) {
			// isChecked, not the checkbox's own state, decides the new value, and the checkbox and
			// preference are then forced to match it.
			sendCb.setChecked(true);
			PreferencesUtil.setBoolean(getActivity(), PreferencesUtil.IS_NEED_NOTIFICATION, true, PreferencesUtil.ANDFREE_SP_MAIN);
			isChecked = true;
		} else {
			sendCb.setChecked(false);
			PreferencesUtil.setBoolean(getActivity(), PreferencesUtil.IS_NEED_NOTIFICATION, false, PreferencesUtil.ANDFREE_SP_MAIN);
			isChecked = false;
		}
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		
			// When notifications are disabled, any notification still showing is removed as the
			// screen is destroyed.
			if(!PreferencesUtil.isNeedNotification(getActivity(), PreferencesUtil.IS_NEED_NOTIFICATION, PreferencesUtil.ANDFREE_SP_MAIN)){
				NotificationUtils.dismissNotification();
			}
	}

}
