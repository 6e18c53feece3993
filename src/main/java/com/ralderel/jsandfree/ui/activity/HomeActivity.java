/*
 * Runs the app's home screen: a four-tab bottom bar swaps fragments in one container, and startup
 * work runs once the activity is created. If the network is up, onCreate sends Volley POST
 * requests for the update check, the start screen, the discovery list and the carousel list. List
 * responses are written to the database on worker threads under one shared lock, and then mHandler
 * calls the fragment refresh methods on the main thread. Fragments call back through onShareEvents
 * with an integer code to re-fetch data, switch tabs or run an interactive update check. Update
 * state lives in preferences that softUpdate, showUpgradeUI and the download service all read and
 * write.
 */
package com.ralderel.jsandfree.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.common.beans.AdListItemBean;
import com.ralderel.jsandfree.common.beans.DiscoveryListItemBean;
import com.ralderel.jsandfree.common.beans.SoftConfig;
import com.ralderel.jsandfree.common.beans.SoftUpdateBean;
import com.ralderel.jsandfree.common.db.AndFreeDBManager;
import com.ralderel.jsandfree.common.dialog.ErrorDialog;
import com.ralderel.jsandfree.common.dialog.SoftUpdateDialog;
import com.ralderel.jsandfree.common.download.FileUtil;
import com.ralderel.jsandfree.common.interfaces.OnDrawableListenerImp;
import com.ralderel.jsandfree.common.network.NormalRequestPiecer;
import com.ralderel.jsandfree.common.network.SurfRequest;
import com.ralderel.jsandfree.common.parser.AdListParser;
import com.ralderel.jsandfree.common.parser.DiscoveryListParser;
import com.ralderel.jsandfree.common.parser.SoftUpdateParser;
import com.ralderel.jsandfree.common.parser.StartScreenParser;
import com.ralderel.jsandfree.common.service.AndFreeService;
import com.ralderel.jsandfree.common.service.NotifyService;
import com.ralderel.jsandfree.ui.fragment.BaseFragment;
import com.ralderel.jsandfree.ui.fragment.DiscoverFragment;
import com.ralderel.jsandfree.ui.fragment.NavigationFragment;
import com.ralderel.jsandfree.ui.fragment.SettingFragment;
import com.ralderel.jsandfree.ui.fragment.SurfFragment;
import com.ralderel.jsandfree.util.ActionUtils;
import com.ralderel.jsandfree.util.LogUtils;
import com.ralderel.jsandfree.util.MySingleton;
import com.ralderel.jsandfree.util.NotificationUtils;
import com.ralderel.jsandfree.util.PreferencesUtil;
import com.ralderel.jsandfree.util.Utility;

import java.io.File;
import java.util.List;
import java.util.Timer;

/**
 * onCreate stores the running activity in a static field so that getInstance and the request
 * methods can use it as a Context. Every tab click arrives in mOnClick, because initView registers
 * this activity as the listener on all four tabs.
 */
public class HomeActivity extends BaseActivity implements BaseFragment.OnShareEventsListener {
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * These four tags do two jobs: showFragment(String, View) dispatches on them, and
     * showFragment(Fragment, String, View) uses them as keys in bundle to remember fragments it
     * has already added.
     */
    private static final String DEST_SURFFRAGMENT = "DEST_SURFFRAGMENT";
    private static final String DEST_NAVIGATIONFRAGMENT = "DEST_NAVIGATIONFRAGMENT";
    private static final String DEST_DISCOVERFRAGMENT = "DEST_DISCOVERFRAGMENT";
    private static final String DEST_SETTINGFRAGMENT = "DEST_SETTINGFRAGMENT";
    /**
     * onShareEvents reads params[1] as a tab index only when at least this many arguments were
     * passed.
     */
    private static final int PARAMS_WITH_INDEX=2;
    /**
     * Each fragment is created the first time its tab is shown and reused afterwards, so any of
     * these can still be null when mHandler or a network callback runs.
     */
    private SurfFragment mSurfFragment;
    private NavigationFragment mNavigationFragment;
    private DiscoverFragment mDiscoverFragment;
    private SettingFragment mSettingFragment;

    private LinearLayout bottom;
    private RelativeLayout container;
    private View tabSurf;
    private TextView tabNavigation;
    private TextView tabDiscover;
    private View tabSetting;

    /**
     * The navigation and discover tabs are refused only when this flag is false and the live
     * network check also fails. While it stays true, those tabs open even with no network.
     */
    public static boolean ISNETAVAILABLE = true;

    // 定时器
    private Timer timer;
    /**
     * Window in milliseconds inside which a second back press exits the app.
     */
    private final int DELAY_TIME = 3000;

    /**
     * Holds the four tab views; showFragment passes the clicked tab to changeBack to move the
     * selected look onto it.
     */
    private OnDrawableListenerImp mOnDraw;
    /**
     * Measured height of the tab bar plus 1 dp, set in initView and kept static so other classes
     * can read it.
     */
    public static int bottomHeight=0;
    private static HomeActivity instance;
    private FragmentManager mFManager = null;
    /**
     * In-memory map from tag to fragment reference, filled by putFragment when a fragment is left.
     * A later getFragment finds it there and attaches it again instead of adding a second copy. It
     * is not the bundle passed to onSaveInstanceState.
     */
    private Bundle bundle = new Bundle();
    /**
     * The fragment now in the container and its tag. Both are empty until the first showFragment
     * succeeds, and mOnClick compares the tag to spot a repeated tap on the navigation tab.
     */
    private Fragment mCurrentFragment = null;
    private String mCurFragName = "";

    private Dialog dialog = null;
    private AndFreeDBManager dbManager=null;

    public static int statusBarHeight;
    /**
     * Top of the visible display frame, read again on every focus change. It stays 0 until the
     * window first gains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Rect r = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // 状态栏高度
        statusBarHeight = r.top;
    }

    /**
     * Shared lock for saveList and saveAdList. Each clear-then-insert pair finishes before another
     * save starts, so a refresh never sees a half-written table. Because both lists use this one
     * lock, a discovery save and an ad save run one after the other.
     */
    private Object SYNCOBJECT = new Object();
    /**
     * 网络判断
     */
    private void checkNetStatus() {
        // Uses instance as the Context, so onCreate must set instance before calling this. With no
        // network none of the four requests is sent, and the fragments keep whatever the database
        // already holds.
        if (Utility.isNetAvaliable(instance)) {
            LogUtils.LOGI(TAG, "net is available");
            //进入到此处说明网络可用
            //检测是否有新版本升级，不弹界面提示，静默提示
            softUpdate(0);
            //请求启动屏
            startScreen();
            //请求发现列表
            getDiscoveryList();
            //请求轮播列表
            getAdList();
        } else {
            LogUtils.LOGI(TAG, "net is unavailable");
        }
    }

    /**
     * Message codes for mHandler: one refreshes only the discover list, the other refreshes the
     * carousel in both the discover and surf fragments.
     */
    private final int REFRESH_DISCOVER_UI=1;
    private final int REFRESH_ADVERT_UI=2;
    /**
     * 从服务器端获取的发现列表保存到本地数据库
     * @param list
     */
    private void saveList(final List<DiscoveryListItemBean> list) {
        // A new thread per call keeps database work off the main thread. The refresh message is
        // sent inside the lock, after the insert, so the UI reads the complete new list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized(SYNCOBJECT){
                    dbManager.clearDiscoveryList();
                    dbManager.insertDiscoverList(list);
                    mHandler.sendEmptyMessage(REFRESH_DISCOVER_UI);
                }
            }
        }).start();
    }

    /**
     * Same pattern as saveList. An empty list still clears the stored ads, because getAdList
     * passes any non-null list here.
     */
    private void saveAdList(final List<AdListItemBean> list){
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (SYNCOBJECT){
                    dbManager.clearAdvertList();
                    dbManager.insertAdvertList(list);
                    mHandler.sendEmptyMessage(REFRESH_ADVERT_UI);
                }
            }
        }).start();
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that runs this field
     * initializer, which is the thread creating the activity. That lets the worker threads above
     * reach the fragments on the main thread.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case REFRESH_DISCOVER_UI:
                    if(mDiscoverFragment!=null){
                        mDiscoverFragment.disUIRefresh();
                    }
                    break;
                // The carousel appears in both the discover and surf fragments, so both are
                // refreshed. Either one may not exist yet.
                case REFRESH_ADVERT_UI:
                    if(mDiscoverFragment!=null){
                        mDiscoverFragment.advUIRefresh();
                    }
                    if(mSurfFragment!=null){
                        mSurfFragment.advUIRefresh();
                    }
                    break;
            }
        }
    };

    /**
     * Returns the activity most recently created, or null before the first onCreate.
     */
    public static HomeActivity getInstance() {
        return instance;
    }

    /**
     * 显示加载提示框
     */
    private void showLoading (String txt) {
        // The dialog is kept in a field so that hideLoading, called from the softUpdate callbacks,
        // can dismiss it.
        dialog = Utility.showLoadingDialog(context, txt);
        dialog.show();
    }

    /**
     * 隐藏对话框
     */
    private void hideLoading () {
        // The null check and reset mean that calling this twice, or before any showLoading, does
        // nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Shows the surf tab only on a fresh start. When a saved bundle exists, onRestoreInstanceState
     * shows it instead.
     */
    private void initFragment(Bundle savedInstanceState) {
        LogUtils.LOGI("lixlop", "initFragment");
        if (container != null) {
            LogUtils.LOGI("lixlop", "container != nul");
            if (null == savedInstanceState) {
                // 显示第一个Fragment
                LogUtils.LOGI("lixlop", "showFragment");
                showFragment(DEST_SURFFRAGMENT, tabSurf);
            }
        }
    }
    /**
     * Must run after setContentView, because every lookup here expects the views of activity_home.
     */
    private void initView() {
        // 初始化页面
        container = (RelativeLayout) findViewById(R.id.home_container_layout);
        bottom = (LinearLayout) findViewById(R.id.home_tabswitch_layout);
        tabSurf = findViewById(R.id.home_tab_surf);
        tabNavigation = (TextView) findViewById(R.id.home_tab_navigation);
        tabDiscover = (TextView) findViewById(R.id.home_tab_discover);
        tabSetting = findViewById(R.id.home_tab_setting);
        //绑定监听
        tabSurf.setOnClickListener(this);
        tabNavigation.setOnClickListener(this);
        tabDiscover.setOnClickListener(this);
        tabSetting.setOnClickListener(this);
        //管理底部标签的选中效果
        mOnDraw = new OnDrawableListenerImp();
        mOnDraw.addView(tabSurf);
        mOnDraw.addView(tabNavigation);
        mOnDraw.addView(tabDiscover);
        mOnDraw.addView(tabSetting);

        //获取底部高度
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // The bar is measured by hand with unspecified specs because layout has not happened yet
        // in onCreate. For example, if it measures 150 px and 1 dp converts to 3 px, bottomHeight
        // becomes 153.
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        bottom.measure(w, h);
        int height =bottom.getMeasuredHeight()+ Utility.Dp2Px(context,1);
        bottomHeight = height;

        LogUtils.LOGD(TAG,height+"w");
    }

    /**
     * @param fragment 要显示的Fragment
     * @param flag 辨识代码
     * @param view 点击控件
     */
    private void showFragment(Fragment fragment, String flag, View view) {
        // Switching to the fragment that is already shown does nothing. Any exception is printed
        // and swallowed, and the current-fragment fields then keep their old values.
        try {
            if (mCurrentFragment != fragment) {
                if (mFManager == null) {
                    mFManager = getSupportFragmentManager();
                }
                // 判断是否显示过fragment
                FragmentTransaction ft = mFManager.beginTransaction();
                // Returns null the first time a tag is shown, because nothing was put under it
                // yet. That case leads to add below; every later visit leads to attach.
                Fragment showFragment = mFManager.getFragment(bundle, flag);
                // Before leaving the outgoing fragment, its reference is stored under its own tag,
                // so returning to that tab reattaches this same instance.
                if (null != mCurrentFragment) {
                    mFManager.saveFragmentInstanceState(mCurrentFragment);
                    mFManager.putFragment(bundle, mCurFragName,
                            mCurrentFragment);
                }

                // Attach brings back a detached fragment with a new view; add places a new
                // fragment in the container the first time.
                if (showFragment != null)
                    ft.attach(showFragment);
                else
                    ft.add(R.id.home_container_layout, fragment);

                // Detach removes the outgoing fragment's view but keeps the fragment in the
                // manager, so it can be attached again later.
                if (null != mCurrentFragment)
                    ft.detach(mCurrentFragment);

                // The commit also works after state has been saved, for example when onNewIntent
                // switches tabs, at the cost of this change not being part of any saved state.
                ft.commitAllowingStateLoss();
                // 合并FragmentTransaction，使其切换Fragment同步执行,此句一定要加
                mFManager.executePendingTransactions();
                // 更新变量
                mCurrentFragment = fragment;
                // The tag and the tab highlight are updated only after the transaction has run, so
                // a thrown exception leaves the tracked state unchanged.
                mCurFragName = flag;
                mOnDraw.changeBack(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a tag to its fragment, creating the fragment on first use. An unknown tag does nothing.
     */
    private void showFragment(String flag, View view) {
        if (DEST_SURFFRAGMENT.equals(flag)) {
            if (null == mSurfFragment) {
                mSurfFragment = SurfFragment.newInstance(null);
            }
            showFragment(mSurfFragment, DEST_SURFFRAGMENT, view);
        } else if (DEST_NAVIGATIONFRAGMENT.equals(flag)) {
            if (null == mNavigationFragment) {
                mNavigationFragment = NavigationFragment.newInstance(null);
            }
            showFragment(mNavigationFragment, DEST_NAVIGATIONFRAGMENT, view);

        } else if (DEST_DISCOVERFRAGMENT.equals(flag)) {
            if (null == mDiscoverFragment) {
                mDiscoverFragment = DiscoverFragment.newInstance(null);
            }
            showFragment(mDiscoverFragment, DEST_DISCOVERFRAGMENT, view);

        } else if (DEST_SETTINGFRAGMENT.equals(flag)) {
            if (null == mSettingFragment) {
                mSettingFragment = SettingFragment.newInstance(null);
            }
            showFragment(mSettingFragment, DEST_SETTINGFRAGMENT, view);

        }
    }

    /**
     * 启动通知服务
     */
    private void startJNI () {

        LogUtils.LOGI(TAG, "enter startJNI");

        // Only starts NotifyService; nothing else happens in this method.
        Intent i = new Intent(context, NotifyService.class);
        startService(i);

    }

    /**
     * 软件更新接口 0 升级静默提示 1 升级交互
     */
    private void softUpdate (final int type) {
        // Type 0 is the silent check at startup and type 1 the interactive check from
        // onShareEvents. For type 1, every path below (update found, already up to date, network
        // error) hides the loading dialog before showing its own dialog.
        MySingleton.getInstance(applicationContext).addToRequestQueue(
                new SurfRequest<SoftUpdateParser>(
                        Request.Method.POST,
                        "https://go.andfree.example/andfree/andFreeInterface/andfree?method=softUpdate",
                        SoftUpdateParser.class,
                        NormalRequestPiecer.pieceSoftUpdate(type),
                        new Response.Listener<SoftUpdateParser>() {
                            @Override
                            public void onResponse(SoftUpdateParser response) {
                                LogUtils.LOGD(TAG, "response is:" + response.getRes().getResMessage());
                                if (response != null) {
                                    SoftUpdateBean item = response.getItem();
                                    SoftConfig config = response.getConfig();
                                    // A non-null item means the server offered a version; a null
                                    // item means no update.
                                    if (item != null) { //有更新
                                        int newCode = item.getVerCode();
                                        // Read before the soft-update group is cleared further
                                        // down, so it holds the version code stored by the
                                        // previous response.
                                        int canceledCode = PreferencesUtil
                                                .getInteger(context,
                                                        PreferencesUtil.SOFTUPDATE_VERCODE,
                                                        PreferencesUtil.ANDFREE_SP_SOFTUPDATE);
                                        // Download state is reset only when the offered version is
                                        // newer than both the installed one and the previously
                                        // stored one. For example, installed 10, stored 11,
                                        // offered 12: the flags are reset and the old file is
                                        // deleted. If 11 is offered again, the file already
                                        // downloaded for 11 is kept.
                                        if (newCode > Utility.getVersion(context)) {

                                            if(newCode > canceledCode){
                                                PreferencesUtil
                                                        .setBoolean(
                                                                context,
                                                                PreferencesUtil.APK_IS_DOWNLOADED,
                                                                false,
                                                                PreferencesUtil.ANDFREE_SP_MAIN);
                                                PreferencesUtil
                                                        .setBoolean(
                                                                context,
                                                                PreferencesUtil.APK_IS_DOWNLOADING,
                                                                false,
                                                                PreferencesUtil.ANDFREE_SP_MAIN);
                                                FileUtil.delectFile(context, FileUtil.APK_FILE_PATH,
                                                        FileUtil.APK_FILE_NAME);
                                            }

                                        }
                                        // The old item is cleared and the new one stored, so
                                        // showUpgradeUI later reads the latest offer.
                                        PreferencesUtil.clearSP(context,
                                                PreferencesUtil.ANDFREE_SP_SOFTUPDATE);
                                        PreferencesUtil.setSoftUpdateItem(applicationContext, item);
                                        if (type == 0) { //静默升级
                                            // In silent mode the notification depends only on the
                                            // item being present and on the downloading flag, not
                                            // on the version comparison above. showUpgradeUI does
                                            // its own version check when the notification is
                                            // opened.
                                            boolean isDownload = PreferencesUtil.getBoolean(
                                                    context,
                                                    PreferencesUtil.APK_IS_DOWNLOADING,
                                                    PreferencesUtil.ANDFREE_SP_MAIN);
                                            if (isDownload) {
                                                return;
                                            }
                                            NotificationUtils.showUpdateNotification(context,
                                                    R.drawable.ic_launcher, "升级提示", "检测到新版本，点击升级");
                                        } else {
                                            // Removes the spinner from onShareEvents case 3.
                                            // Confirm then sends APK_DWONLOAD_START_ACTION to
                                            // AndFreeService to start the download.
                                            hideLoading();
                                            //弹出提示
                                            final SoftUpdateDialog sdialog = new SoftUpdateDialog(context);
                                            sdialog.builderTitle(item.getVerName());
                                            sdialog.builderContent(item.getUpgradeContent());
                                            sdialog.builderConfirmListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View arg0) {
                                                    sdialog.getDialog().dismiss();
                                                    Intent intent = new Intent(context,
                                                            AndFreeService.class);
                                                    intent.setAction(ActionUtils.APK_DWONLOAD_START_ACTION);
                                                    context.startService(intent);
                                                }
                                            });
                                            sdialog.builderCancelListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View arg0) {
                                                    sdialog.getDialog().dismiss();
                                                }
                                            });
                                            sdialog.getDialog().show();
                                        }
                                    } else {
                                        // Clearing the stored item makes showUpgradeUI return
                                        // early. Only the interactive check tells the user they
                                        // already have the latest version.
                                        PreferencesUtil.clearSP(context,
                                                PreferencesUtil.ANDFREE_SP_SOFTUPDATE);
                                        if (type == 1) {
                                            hideLoading();
                                            //已经是最新版本
                                            final ErrorDialog edialog = new ErrorDialog(context);
                                            edialog.builderTitle(getResources().getString(R.string.softupdate_title));
                                            edialog.builderContent(getResources().getString(R.string.softupdate_lasted));
                                            edialog.builderConfirmListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View arg0) {
                                                    edialog.getDialog().dismiss();
                                                }
                                            });
                                            edialog.getDialog().show();
                                        }

                                    }

                                    // The config is saved whether or not there is an update. When
                                    // its isdaemon value reads back as 1, the restart time is
                                    // reset to 0 and NotifyService is started again.
                                    if (config != null) {
                                        PreferencesUtil.clearSP(context,
                                                PreferencesUtil.ANDFREE_SP_SOFTCONFIG);
                                        PreferencesUtil.setSoftUpdateConfig(applicationContext, config);
                                        int isdaemon = PreferencesUtil
                                                .getInteger(context,
                                                        PreferencesUtil.SOFTUPDATE_ISDAEMON,
                                                        PreferencesUtil.ANDFREE_SP_SOFTCONFIG);
                                        if (isdaemon == 1) {
                                            PreferencesUtil.setLong(context,
                                                    PreferencesUtil.NOTIFI_SERVICE_RESTART_TIME,
                                                    0L,
                                                    null);
                                            Intent intent = new Intent(context, NotifyService.class);
                                            context.startService(intent);
                                        }
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The silent check only logs failures. The interactive check swaps the
                        // spinner for a network-error dialog.
                        if (type == 0) {
                            LogUtils.LOGD(TAG, "softupdate error");
                        } else {
                            hideLoading();
                            //显示网络错误提示
                            final ErrorDialog edialog = new ErrorDialog(context);
                            edialog.builderTitle(getResources().getString(R.string.softupdate_title));
                            edialog.builderContent(getResources().getString(R.string.softupdate_neterror));
                            edialog.builderConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    edialog.getDialog().dismiss();
                                }
                            });
                            edialog.getDialog().show();
                        }
                    }
                }, applicationContext));
    }

    /**
     * 获取应用启动屏内容
     */

    private void startScreen () {
        // Sends an empty body. A successful response replaces the whole stored start-screen group
        // with the new item.
        MySingleton.getInstance(applicationContext).addToRequestQueue(
                new SurfRequest<StartScreenParser>(
                        Request.Method.POST,
                        "http://go.andfree.example/andfree/andFreeInterface/andfree?method=startScreen",
                        StartScreenParser.class,
                        "",
                        new Response.Listener<StartScreenParser>() {
                            @Override
                            public void onResponse(StartScreenParser response) {
                                LogUtils.LOGD(TAG, "response is:" + response.getRes().getResMessage());
                                if (response != null) {
                                    PreferencesUtil.clearSP(applicationContext, PreferencesUtil.ANDFREE_SP_STARTSCREEN);
                                    PreferencesUtil.setStartScreen(applicationContext, response.getItem());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.LOGI(TAG, error.getMessage() + "");
                    }
                }, applicationContext));
    }

    /**
     * 获取发现列表
     */
    private void getDiscoveryList() {
        // The listener and error listener both touch mDiscoverFragment, which may not exist yet,
        // so each checks for null.
        MySingleton.getInstance(instance).addToRequestQueue(
                new SurfRequest<DiscoveryListParser>(
                        Request.Method.POST,
                        "http://go.andfree.example/andfree/andFreeInterface/andfree?method=discoveryList",
                        DiscoveryListParser.class,
                        "",
                        new Response.Listener<DiscoveryListParser>() {
                            @Override
                            public void onResponse(DiscoveryListParser response) {
                                // A non-empty list is saved first and the refresh follows through
                                // mHandler after the write. A null or empty list, or an error,
                                // refreshes at once, so the fragment shows what the database
                                // already holds.
                                if (response.getList()!= null && response.getList().size() > 0) {//如果返回的不为空，则需要将返回的列表重新整理存入数据库
                                    saveList(response.getList());//将list保存到数据库
                                    LogUtils.LOGI(TAG+"dis",response.getList().toString());
                                }else {
                                    if(mDiscoverFragment!=null){
                                        mDiscoverFragment.disUIRefresh();
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LogUtils.LOGI(TAG, error.getMessage() + "");
                                if(mDiscoverFragment!=null){
                                    mDiscoverFragment.disUIRefresh();
                                }
                            }
                        },
                        instance));
    }

    /**
     * 获取首页轮播列表
     */
    private void getAdList() {
        // Unlike getDiscoveryList, the listener checks only for null. An empty list is still
        // passed to saveAdList and clears the stored ads.
        MySingleton.getInstance(instance).addToRequestQueue(
                new SurfRequest<AdListParser>(
                        Request.Method.POST,
                        "http://go.andfree.example/andfree/andFreeInterface/andfree?method=adList",
                        AdListParser.class,
                        "",
                        new Response.Listener<AdListParser>() {
                            @Override
                            public void onResponse(AdListParser response) {
                                LogUtils.LOGD(TAG, "response is1:" + response.getRes().getResMessage());
                                // The refresh for a saved list arrives later through mHandler; the
                                // null branch refreshes both carousels directly.
                                if (response.getList() != null) {//如果返回的不为空，则需要将返回的列表重新整理存入数据库
                                    LogUtils.LOGD(TAG, "response is:" + response.getList().toString());
                                    saveAdList(response.getList());//将list保存到数据库
                                }else {
                                    if(mDiscoverFragment!=null){
                                        mDiscoverFragment.advUIRefresh();
                                    }
                                    if(mSurfFragment!=null){
                                        mSurfFragment.advUIRefresh();
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LogUtils.LOGI(TAG, error.getMessage() + "");
                                if(mDiscoverFragment!=null){
                                    mDiscoverFragment.advUIRefresh();
                                }
                                if(mSurfFragment!=null){
                                    mSurfFragment.advUIRefresh();
                                }
                            }
                        },
                        instance));
    }

    /**
     * Starts at 0, so the first back press is always far outside the window and only shows the
     * toast.
     */
    long mPressedTime = 0;
    //拦截系统回退键。直接按两次回退键可以直接退出（限制两次按键时间）
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.LOGI(TAG, "onKeyDown() 方法被调用");
        // While the navigation fragment exists and its isCanGoBack is false, the back key goes to
        // that fragment and is consumed. Otherwise the double-press exit below applies. All other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //导航页优先处理回退键
            if (mNavigationFragment != null && !mNavigationFragment.isCanGoBack) {
                mNavigationFragment.onKeyDown(keyCode, event);
                return true;
            } else {
                // For example, a press at 10,000 ms shows the toast and stores 10,000. A press at
                // 12,000 is 2,000 ms later and exits. A press at 14,000 instead would be 4,000 ms
                // later, so it shows the toast again and restarts the window.
                if ((System.currentTimeMillis() - mPressedTime) > DELAY_TIME) {
                    LogUtils.LOGE(TAG, " 比较两次按键时间差");
                    Toast.makeText(this, "再次点击退出and-free", Toast.LENGTH_SHORT).show();
                    mPressedTime = System.currentTimeMillis();
                } else {// 两次按键小于3秒时，退出应用
                    LogUtils.LOGE(TAG, " 退出程序");
                    // Finishes the static instance and this activity, which can differ, then ends
                    // the whole process, including anything else running in it.
                    if (HomeActivity.getInstance() != null) {
                        HomeActivity.getInstance().finish();
                    }
                    HomeActivity.this.finish();
                    System.exit(0);
                }
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // 上次点击标签的时间（秒）
    private long lastedTime = 0;

    /**
     * Limits user-action recording to one per more than two whole seconds, counted by integer
     * division of the clock. For example, a first click at 100 s returns true and stores 100. A
     * click at 102 s gives a difference of 2, which is not more than 2, so it returns false and
     * leaves 100 stored. A click at 103 s returns true again.
     */
    private boolean clickTime () {
        boolean flag = true;

        if (lastedTime != 0) {
            if ((System.currentTimeMillis() / 1000) - lastedTime > 2) {
                lastedTime = System.currentTimeMillis() / 1000;
            } else {
                flag = false;
            }
        } else {
            lastedTime = System.currentTimeMillis() / 1000;
        }
        return flag;
    }

    /**
     * 改变图标颜色
     * @param resIdNavi
     * @param resIdDis
     */
    private void updateIcon(int resIdNavi,int resIdDis){
        // Swaps the top icons of the navigation and discover tabs, for example to the no-click
        // versions when there is no network.
        Drawable navi=getResources().getDrawable(resIdNavi);
        Drawable dis =getResources().getDrawable(resIdDis);
        // setCompoundDrawables draws only drawables that have bounds, so each one is sized to its
        // minimum width and height first.
        navi.setBounds(0, 0, navi.getMinimumWidth(), navi.getMinimumHeight());
        dis.setBounds(0, 0, dis.getMinimumWidth(), dis.getMinimumHeight());
        tabNavigation.setCompoundDrawables(null,navi,null,null);
        tabDiscover.setCompoundDrawables(null,dis,null,null);
    }

    /**
     * Handles the four tabs registered in initView. The clickTime throttle limits only action
     * recording; the fragment switch happens on every click.
     */
    @Override
    void mOnClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.home_tab_surf:
                if (clickTime()) {
                    Utility.recordUserAction(context,
                            10001, "");
                    LogUtils.LOGI(TAG, "home_tab_surf ");
                }
                showFragment(DEST_SURFFRAGMENT, tabSurf);
                break;
            case R.id.home_tab_navigation:
                // The tab is refused with a toast only when both the live check and ISNETAVAILABLE
                // say there is no network, and the current tab stays as it is.
                if (!Utility.isNetAvaliable(instance) && !ISNETAVAILABLE) {
                    toast.setText(getResources().getString(R.string.net_unavaliable));
                    toast.show();
                    break;
                }
                if (clickTime()) {
                    Utility.recordUserAction(context, 20001, "");
                    LogUtils.LOGI(TAG, "home_tab_navigation ");
                }
                //重新加载页面
                if (mNavigationFragment != null && DEST_NAVIGATIONFRAGMENT.equals(mCurFragName)) {
                    // A repeated tap on the tab already shown makes showFragment a no-op, so
                    // reloading the page is the only visible effect.
                    mNavigationFragment.loadUrl();
                }

                showFragment(DEST_NAVIGATIONFRAGMENT, tabNavigation);
                break;
            case R.id.home_tab_discover:
                if (!Utility.isNetAvaliable(instance) && !ISNETAVAILABLE) {
                    toast.setText(getResources().getString(R.string.net_unavaliable));
                    toast.show();
                    break;
                }
                if (clickTime()) {
                    Utility.recordUserAction(context, 30001, "");
                    LogUtils.LOGI(TAG, "home_tab_discover ");
                }
                showFragment(DEST_DISCOVERFRAGMENT, tabDiscover);
                break;
            case R.id.home_tab_setting:
                if (clickTime()) {
                    Utility.recordUserAction(context, 40001, "");
                    LogUtils.LOGI(TAG, "TAB_SETTING_CODE_TYPE ");
                }
                showFragment(DEST_SETTINGFRAGMENT, tabSetting);
                break;
        }

    }


    /**
     * Order matters here. The layout must be set before initView, instance must be set before
     * checkNetStatus uses it as a Context, and dbManager must exist before any save thread runs.
     * The background service and the notification service are then started, and the launching
     * intent is checked for the upgrade action.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.LOGE(TAG, "HomeActivity create");
        setContentView(R.layout.activity_home);

        instance = this;
        dbManager = AndFreeDBManager.getIntance(getApplicationContext());
        initView();
        initFragment(savedInstanceState);

        //检测网络状态
        checkNetStatus();

        //启动后台服务
        Intent i = new Intent(context, AndFreeService.class);
        startService(i);

        //启动通知服务
        startJNI();

        showUpgradeUI(getIntent());

    }

    /**
     * Passes straight through to the base implementation.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.LOGI("lixlop", "HomeActivity onNewIntent");
        // When the running activity receives a new intent, it returns to the surf tab and handles
        // the upgrade action carried by that intent.
        showFragment(DEST_SURFFRAGMENT, tabSurf);
        showUpgradeUI(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only logs. Because super is not called, neither the fragment manager nor the views write
        // anything into outState.
        LogUtils.LOGI("lixlop", "Bundle == " + (outState == null ? "null" : "outState"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Called only when a saved bundle exists, which is exactly the case where initFragment
        // skipped showing the first tab.
        super.onRestoreInstanceState(savedInstanceState);
        LogUtils.LOGI("", "showFragment");
        showFragment(DEST_SURFFRAGMENT, tabSurf);
    }

    /**
     * 对话框事件回调
     *
     * @param params
     */
    @Override
    public void onShareEvents(Object... params) {

        // params[0] must be an Integer or the cast throws, and an empty params array fails on this
        // read. Code 0 re-fetches the start screen, the discovery list and the ad list. Code 2
        // re-fetches only the two lists, and code 3 runs the interactive update check.
        int flag = (Integer) params[0];
        switch (flag) {
            case 0:
                //从服务器端拉取启动屏配置
                startScreen();
                //从服务器端拉取最新配置信息
                getDiscoveryList();
                getAdList();
                //根据附加参数切换页面或更新图标
                if (params.length >= PARAMS_WITH_INDEX) {
                    // Index 1 opens the navigation tab, reloading it if it is already current. For
                    // example, (0, 2) with no network grey out the navigation and discover icons.
                    // (0, 2) with a network, or (0, 5), set the selected icons. A bare (0) changes
                    // no icons.
                    int index = (Integer) params[1];
                    if (index == 1) {
                        //跳转到导航页并刷新页面
                        if (mNavigationFragment != null && DEST_NAVIGATIONFRAGMENT.equals(mCurFragName)) {
                            mNavigationFragment.loadUrl();
                        }

                        showFragment(DEST_NAVIGATIONFRAGMENT, tabNavigation);
                    } else if (index == 2 && !Utility.isNetAvaliable(instance)) {
                        //暂无网络
                        updateIcon(R.drawable.tab_navigation_noclick,R.drawable.tab_discover_noclick);
                    } else {
                        updateIcon(R.drawable.tab_navigation_sel,R.drawable.tab_discover_sel);
                    }
                }
                break;
            // Code 1 is accepted but does nothing.
            case 1:
                break;
            case 2:
                //刷新Discover
                getDiscoveryList();
                getAdList();
                break;
            case 3:
                //1 升级交互
                showLoading("检测更新中...");
                // The loading dialog shown here is dismissed in every softUpdate callback for type
                // 1.
                softUpdate(1);
                break;
            default:
                break;
        }
    }

    /**
     * 展示升级UI
     * @param intent
     */
    private void showUpgradeUI(Intent intent){
        //显示通知栏升级提示框
        if(ActionUtils.APK_DWONLOAD_NOTIF_ACTION.equals(intent.getAction())){
            //静默更新提示框
            final SoftUpdateBean item = PreferencesUtil.getSoftUpdateItem(instance);
            // Acts only when the intent carries the update-notification action. Comparing against
            // the constant also handles an intent with no action. With no stored offer it returns
            // at once.
            if (item == null) {
                return;
            }

            // For example, a stored offer of 12 with version 12 installed returns, because nothing
            // newer is on offer.
            if (item.getVerCode() <= Utility.getVersion(instance)) {
                return;
            }
            // This flag is reset in softUpdate whenever a newer offer replaces the stored one, so
            // a true value belongs to the current offer.
            boolean isApkDownloaded = PreferencesUtil
                    .getBoolean(
                            instance,
                            PreferencesUtil.APK_IS_DOWNLOADED,
                            PreferencesUtil.ANDFREE_SP_MAIN);
            if(isApkDownloaded){
                File apk = FileUtil.getFile(instance, FileUtil.APK_FILE_PATH, FileUtil.APK_FILE_NAME);
                //检查校验码值
                boolean isCheck = Utility.checkApkFile(apk, item.getApkHash());
                // The install screen opens only when the downloaded file matches the stored hash.
                // A mismatch is handled like a missing download, and the user is asked to fetch it
                // again.
                if(isCheck){
                    //直接安装
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    // Opens the downloaded file with the package-archive MIME type.
                    // FLAG_ACTIVITY_NEW_TASK starts the installer as its own task.
                    install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                }else{
                    // Offers to download again because the stored file failed the hash check.
                    final SoftUpdateDialog sdialog = new SoftUpdateDialog(instance);
                    sdialog.builderTitle(item.getVerName());
                    sdialog.builderContent(item.getUpgradeContent());
                    sdialog.builderConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            sdialog.getDialog().dismiss();
                            Intent intent = new Intent(context, AndFreeService.class);
                            intent.setAction(ActionUtils.APK_DWONLOAD_START_ACTION);
                            context.startService(intent);
                            // Marking the download as in progress stops the next silent check from
                            // posting the update notification while the service is downloading.
                            PreferencesUtil
                                    .setBoolean(
                                            context,
                                            PreferencesUtil.APK_IS_DOWNLOADING,
                                            true,
                                            PreferencesUtil.ANDFREE_SP_MAIN);
                        }
                    });
                    sdialog.builderCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            sdialog.getDialog().dismiss();
                        }
                    });
                    sdialog.getDialog().show();
                }
            }else{
                // Nothing has been downloaded for this offer yet. Confirm starts the download and
                // sets the in-progress flag, the same as in the branch above.
                final SoftUpdateDialog sdialog = new SoftUpdateDialog(instance);
                sdialog.builderTitle(item.getVerName());
                sdialog.builderContent(item.getUpgradeContent());
                sdialog.builderConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        sdialog.getDialog().dismiss();
                        Intent intent = new Intent(context, AndFreeService.class);
                        intent.setAction(ActionUtils.APK_DWONLOAD_START_ACTION);
                        context.startService(intent);
                        PreferencesUtil
                                .setBoolean(
                                        context,
                                        PreferencesUtil.APK_IS_DOWNLOADING,
                                        true,
                                        PreferencesUtil.ANDFREE_SP_MAIN);
                    }
                });
                sdialog.builderCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        sdialog.getDialog().dismiss();
                    }
                });
                sdialog.getDialog().show();
            }
        }
    }
}
