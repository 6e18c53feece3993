/*
 * Static helpers read and write typed values in private-mode Android SharedPreferences files, and
 * save or load whole start-screen, update and configuration beans. Each primitive getter or setter
 * first resolves its file name, using ANDFREE_SP_MAIN when the given name is null or empty. When
 * the context is null, getters return a fixed default and setters do nothing. The bean methods
 * spread a bean's fields over one key per field through those primitives, then rebuild a fresh
 * bean from the same keys, so a save and its matching load must use the same file constant. Writes
 * use commit, which saves synchronously on the calling thread.
 */
package com.ralderel.jsandfree.util;

import android.content.Context;
import android.text.TextUtils;

import com.ralderel.jsandfree.common.beans.SoftConfig;
import com.ralderel.jsandfree.common.beans.SoftUpdateBean;
import com.ralderel.jsandfree.common.beans.StartScreenBean;

/**
 * sharedPreference读写工具
 *
 *
 */
public class PreferencesUtil {


    /**
     * Keys for download-state flags; no method in this class uses them, so the file they live in
     * is set by the caller's prefsName argument.
     */
    public final static String APK_IS_DOWNLOADED = "APK_IS_DOWNLOADED";
    public final static String APK_IS_DOWNLOADING = "APK_IS_DOWNLOADING";
    //SETTING
    public final static String HOME_GUIDE = "HOME_GUIDE";
    /**
     * Key constants are plain names, so the same name used in two different preference files
     * refers to two separate values.
     */
    public final static String SHORTCUT_CREATED = "SHORTCUT_CREATED";
    public final static String DEFAULT_BROWER = "DEFAULT_BROWER";
    public final static String IS_NEED_NOTIFICATION = "IS_NEED_NOTIFICATION";
    //STARTSCREEN=======================
    public final static String STARTSCREEN_STARTTIME = "STARTSCREEN_STARTTIME";
    /**
     * Start-screen keys, written and read in this class only by setStartScreen and getStartScreen
     * inside ANDFREE_SP_STARTSCREEN.
     */
    public final static String STARTSCREEN_INVALIDTIME = "STARTSCREEN_INVALIDTIME";
    public final static String STARTSCREEN_ISDEFAULT = "STARTSCREEN_ISDEFAULT";
    public final static String STARTSCREEN_IMGURL = "STARTSCREEN_IMGURL";
    public final static String STARTSCREEN_JUMPURL = "STARTSCREEN_JUMPURL";
    public final static String STARTSCREEN_IMGSIZE = "STARTSCREEN_IMGSIZE";
    //SOFTUPDATE============
    public final static String SOFTUPDATE_SERVICEINTERVAL = "SOFTUPDATE_SERVICEINTERVAL";
    /**
     * All SOFTUPDATE keys share one prefix but live in two files: SERVICEINTERVAL, SSID, ISDAEMON,
     * NAVURL and HOMEURL go to ANDFREE_SP_SOFTCONFIG, and the rest go to ANDFREE_SP_SOFTUPDATE.
     */
    public final static String SOFTUPDATE_SSID = "SOFTUPDATE_SSID";
    public final static String SOFTUPDATE_ISDAEMON = "SOFTUPDATE_ISDAEMON";
    public final static String SOFTUPDATE_NAVURL = "SOFTUPDATE_NAVURL";
    public final static String SOFTUPDATE_HOMEURL = "SOFTUPDATE_HOMEURL";
    public final static String SOFTUPDATE_VERCODE = "SOFTUPDATE_VERCODE";
    public final static String SOFTUPDATE_VERNAME = "SOFTUPDATE_VERNAME";
    public final static String SOFTUPDATE_UPDATEURL = "SOFTUPDATE_UPDATEURL";
    public final static String SOFTUPDATE_FORCE = "SOFTUPDATE_FORCE";
    public final static String SOFTUPDATE_APKHASH = "SOFTUPDATE_APKHASH";
    public final static String SOFTUPDATE_APKSIZE = "SOFTUPDATE_APKSIZE";
    public final static String SOFTUPDATE_UPGRADETIP = "SOFTUPDATE_UPGRADETIP";
    public final static String SOFTUPDATE_NOTIFICATIONTIP = "SOFTUPDATE_NOTIFICATIONTIP";
    public final static String SOFTUPDATE_UPGRADECONTENT = "SOFTUPDATE_UPGRADECONTENT";

    /**
     * Further keys not used by any method in this class; the caller picks their file through
     * prefsName.
     */
    public final static String IDENTIFY_CODE_COUNT_DOWN = "IDENTIFY_CODE_COUNT_DOWN";
    public final static String IDENTIFY_CODE_MILISECOND = "IDENTIFY_CODE_MILISECOND";
    public final static String USER_MAC = "USER_MAC";
    public final static String WLAN_USER_IP = "WLAN_USER_IP";
    public final static String WLAN_AC_NAME = "WLAN_AC_NAME";
    public final static String WLAN_PHONENUM = "WLAN_PHONENUM";
    public final static String NOTIFI_SERVICE_RESTART_TIME = "NOTIFI_SERVICE_RESTART_TIME";
    public final static String AGIN_CHECK_NUMBER = "AGIN_CHECK_NUMBER";
    public final static String LOGIN_WIFI = "LOGIN_WIFI";
    public final static String MANUAL_PHONE = "MANUAL_PHONE";
    public static String MONTHDATA = "MONTHDATA";
    public final static String PORTAL_TIME = "PORTAL_TIME";
    public final static String REMAINING_TIME = "REMAINING_TIME";
    public final static String REDIRECT_URL = "REDIRECT_URL";
    public final static String LAST_NOTIFY_TIME = "LAST_NOTIFY_TIME";

    /**
     * Preference file names; ANDFREE_SP_MAIN is the fallback whenever a helper receives a null or
     * empty prefsName.
     */
    public static final String ANDFREE_SP_MAIN = "ANDFREE_SP_MAIN";
    public static final String ANDFREE_SP_SOFTUPDATE = "ANDFREE_SP_SOFTUPDATE";
    public static final String ANDFREE_SP_SOFTCONFIG = "ANDFREE_SP_SOFTCONFIG";
    public static final String ANDFREE_SP_STARTSCREEN = "ANDFREE_SP_STARTSCREEN";


    /**
     * ---读取默认SP对象的key值
     */
    public static boolean getBoolean(Context context, String key, String prefsName) {
        // Returns false both when the key is absent and when the context is null, so a stored
        // false cannot be told apart from a missing value.
        return context != null ? context.getSharedPreferences((TextUtils.isEmpty(prefsName) ? ANDFREE_SP_MAIN : prefsName), Context.MODE_PRIVATE).getBoolean(key, false) : false;
    }

    /**
     * ---读取默认SP对象的key值
     */
    public static boolean isNeedNotification(Context context, String key, String prefsName) {
        // Same lookup as getBoolean but defaulting to true, so notifications count as wanted until
        // a false is explicitly stored; a null context also yields true.
        return context != null ? context.getSharedPreferences((TextUtils.isEmpty(prefsName) ? ANDFREE_SP_MAIN : prefsName), Context.MODE_PRIVATE).getBoolean(key, true) : true;
    }

    /**
     * ---设置默认SP对象的key值
     */
    public static void setBoolean(Context context, String key, boolean value, String prefsName) {
        // commit blocks until the write is saved, and its boolean success result is not passed
        // back to the caller.
        if (context != null)
            context.getSharedPreferences((TextUtils.isEmpty(prefsName) ? ANDFREE_SP_MAIN : prefsName), Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    /**
     * ---读取默认SP对象的key值
     */
    public static String getString(Context context, String key, String prefsName) {
        // A missing key and a null context both give "", so callers get an empty string rather
        // than null.
        return context != null ? context.getSharedPreferences((TextUtils.isEmpty(prefsName) ? ANDFREE_SP_MAIN : prefsName), Context.MODE_PRIVATE).getString(key, "") : "";
    }

    /**
     * ---设置默认SP对象的key值
     */
    public static void setString(Context context, String key, String value, String prefsName) {
        // A null value removes the key through the SharedPreferences editor, so a later getString
        // returns "" again; for example, saving a start-screen bean whose jump URL is null clears
        // the previously stored URL.
        if (context != null)
            context.getSharedPreferences((TextUtils.isEmpty(prefsName) ? ANDFREE_SP_MAIN : prefsName), Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * A missing key and a null context both give 0, so a stored zero is indistinguishable from no
     * value.
     */
    public static long getLong(Context context, String key, String prefsName) {
        return context != null ? context.getSharedPreferences((TextUtils.isEmpty(prefsName) ? ANDFREE_SP_MAIN : prefsName), Context.MODE_PRIVATE).getLong(key, 0) : 0;
    }

    public static void setLong(Context context, String key, long value, String prefsName) {
        if (context != null)
            context.getSharedPreferences((TextUtils.isEmpty(prefsName) ? ANDFREE_SP_MAIN : prefsName), Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    /**
     * Given the same arguments, reads the same file and key as getLong, so values written by
     * setLong and setLongTime are interchangeable.
     */
    public static long getLongTime(Context context, String key, String prefsName) {
        return context != null ? context.getSharedPreferences((TextUtils.isEmpty(prefsName) ? ANDFREE_SP_MAIN : prefsName), Context.MODE_PRIVATE).getLong(key, 0) : 0;
    }

    public static void setLongTime(Context context, String key, long value, String prefsName) {
        if (context != null)
            context.getSharedPreferences((TextUtils.isEmpty(prefsName) ? ANDFREE_SP_MAIN : prefsName), Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    /**
     * Defaults to 0 for both a missing key and a null context; the bean loaders depend on this,
     * for example an unsaved SOFTUPDATE_VERCODE loads as version code 0.
     */
    public static int getInteger(Context context, String key, String prefsName) {
        return context != null ? context.getSharedPreferences((TextUtils.isEmpty(prefsName) ? ANDFREE_SP_MAIN : prefsName), Context.MODE_PRIVATE).getInt(key, 0) : 0;
    }

    public static void setInteger(Context context, String key, int value, String prefsName) {
        if (context != null)
            context.getSharedPreferences((TextUtils.isEmpty(prefsName) ? ANDFREE_SP_MAIN : prefsName), Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    /**
     * A null bean leaves stored values untouched; otherwise each of the six fields is committed
     * separately, one write per field into ANDFREE_SP_STARTSCREEN.
     */
    public static void setStartScreen(Context context, StartScreenBean bean) {
        if (bean != null) {
            setLong(context, STARTSCREEN_STARTTIME, bean.getStartTime(), ANDFREE_SP_STARTSCREEN);
            setLong(context, STARTSCREEN_INVALIDTIME, bean.getInvalidTime(), ANDFREE_SP_STARTSCREEN);
            setInteger(context, STARTSCREEN_ISDEFAULT, bean.isDefault(), ANDFREE_SP_STARTSCREEN);
            setString(context, STARTSCREEN_IMGURL, bean.getImgUrl(), ANDFREE_SP_STARTSCREEN);
            setString(context, STARTSCREEN_JUMPURL, bean.getJumpUrl(), ANDFREE_SP_STARTSCREEN);
            setLong(context, STARTSCREEN_IMGSIZE, bean.getImgSize(), ANDFREE_SP_STARTSCREEN);
        }
    }

    /**
     * Always returns a new bean; if nothing was saved, start time, invalid time and image size are
     * 0, the default flag is 0 and both URLs are "".
     */
    public static StartScreenBean getStartScreen(Context context) {
        StartScreenBean bean = new StartScreenBean();
        bean.setStartTime(getLong(context, STARTSCREEN_STARTTIME, ANDFREE_SP_STARTSCREEN));
        bean.setInvalidTime(getLong(context, STARTSCREEN_INVALIDTIME, ANDFREE_SP_STARTSCREEN));
        bean.setDefault(getInteger(context, STARTSCREEN_ISDEFAULT, ANDFREE_SP_STARTSCREEN));
        bean.setImgUrl(getString(context, STARTSCREEN_IMGURL, ANDFREE_SP_STARTSCREEN));
        bean.setJumpUrl(getString(context, STARTSCREEN_JUMPURL, ANDFREE_SP_STARTSCREEN));
        bean.setImgSize(getLong(context, STARTSCREEN_IMGSIZE, ANDFREE_SP_STARTSCREEN));
        return bean;
    }

    /**
     * Nine fields, each committed on its own into ANDFREE_SP_SOFTUPDATE; a null bean writes
     * nothing.
     */
    public static void setSoftUpdateItem(Context context, SoftUpdateBean bean) {
        if (bean != null) {
            setInteger(context, SOFTUPDATE_VERCODE, bean.getVerCode(), ANDFREE_SP_SOFTUPDATE);
            setString(context, SOFTUPDATE_VERNAME, bean.getVerName(), ANDFREE_SP_SOFTUPDATE);
            setString(context, SOFTUPDATE_UPDATEURL, bean.getUpdateUrl(), ANDFREE_SP_SOFTUPDATE);
            setInteger(context, SOFTUPDATE_FORCE, bean.getForce(), ANDFREE_SP_SOFTUPDATE);
            setString(context, SOFTUPDATE_APKHASH, bean.getApkHash(), ANDFREE_SP_SOFTUPDATE);
            setLong(context, SOFTUPDATE_APKSIZE, bean.getApkSize(), ANDFREE_SP_SOFTUPDATE);
            setString(context, SOFTUPDATE_UPGRADETIP, bean.getUpgradeTip(), ANDFREE_SP_SOFTUPDATE);
            setString(context, SOFTUPDATE_NOTIFICATIONTIP, bean.getNotificationTip(), ANDFREE_SP_SOFTUPDATE);
            setString(context, SOFTUPDATE_UPGRADECONTENT, bean.getUpgradeContent(), ANDFREE_SP_SOFTUPDATE);
        }
    }

    /**
     * Stored in ANDFREE_SP_SOFTCONFIG, not ANDFREE_SP_SOFTUPDATE, despite the key prefix, and
     * getSoftConfig reads from that same file; a null config writes nothing.
     */
    public static void setSoftUpdateConfig(Context context, SoftConfig config) {
        if (config != null) {
            setInteger(context, SOFTUPDATE_SERVICEINTERVAL, config.getServiceInterval(), ANDFREE_SP_SOFTCONFIG);
            setString(context, SOFTUPDATE_SSID, config.getSsid(), ANDFREE_SP_SOFTCONFIG);
            setInteger(context, SOFTUPDATE_ISDAEMON, config.getIsDaemon(), ANDFREE_SP_SOFTCONFIG);
            setString(context, SOFTUPDATE_NAVURL, config.getNavUrl(), ANDFREE_SP_SOFTCONFIG);
            setString(context, SOFTUPDATE_HOMEURL, config.getHomeUrl(), ANDFREE_SP_SOFTCONFIG);
        }
    }

    /**
     * Builds a new SoftConfig from the five keys; unsaved numbers load as 0 and unsaved strings as
     * "".
     */
    public static SoftConfig getSoftConfig(Context context) {
        SoftConfig config = new SoftConfig();
        config.setServiceInterval(getInteger(context, SOFTUPDATE_SERVICEINTERVAL, ANDFREE_SP_SOFTCONFIG));
        config.setSsid(getString(context, SOFTUPDATE_SSID, ANDFREE_SP_SOFTCONFIG));
        config.setIsDaemon(getInteger(context, SOFTUPDATE_ISDAEMON, ANDFREE_SP_SOFTCONFIG));
        config.setNavUrl(getString(context, SOFTUPDATE_NAVURL, ANDFREE_SP_SOFTCONFIG));
        config.setHomeUrl(getString(context, SOFTUPDATE_HOMEURL, ANDFREE_SP_SOFTCONFIG));
        return config;
    }

    /**
     * Mirrors setSoftUpdateItem key for key; with nothing stored, version code, force flag and APK
     * size are 0 and every text field is "".
     */
    public static SoftUpdateBean getSoftUpdateItem(Context context) {
        SoftUpdateBean bean = new SoftUpdateBean();
        bean.setVerCode(getInteger(context, SOFTUPDATE_VERCODE, ANDFREE_SP_SOFTUPDATE));
        bean.setVerName(getString(context, SOFTUPDATE_VERNAME, ANDFREE_SP_SOFTUPDATE));
        bean.setUpdateUrl(getString(context, SOFTUPDATE_UPDATEURL, ANDFREE_SP_SOFTUPDATE));
        bean.setForce(getInteger(context, SOFTUPDATE_FORCE, ANDFREE_SP_SOFTUPDATE));
        bean.setApkHash(getString(context, SOFTUPDATE_APKHASH, ANDFREE_SP_SOFTUPDATE));
        bean.setApkSize(getLong(context, SOFTUPDATE_APKSIZE, ANDFREE_SP_SOFTUPDATE));
        bean.setUpgradeTip(getString(context, SOFTUPDATE_UPGRADETIP, ANDFREE_SP_SOFTUPDATE));
        bean.setNotificationTip(getString(context, SOFTUPDATE_NOTIFICATIONTIP, ANDFREE_SP_SOFTUPDATE));
        bean.setUpgradeContent(getString(context, SOFTUPDATE_UPGRADECONTENT, ANDFREE_SP_SOFTUPDATE));
        return bean;
    }

    /**
     * Removes every key in the named file. The name is used exactly as passed, with no fallback to
     * ANDFREE_SP_MAIN, so clearing the main file requires passing that constant explicitly.
     */
    public static void clearSP(Context context, String prefsName) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().clear().commit();
    }


}
