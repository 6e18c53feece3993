/*
 * Builds request payloads from the app's cid string resource, the installed versionCode and device
 * data. pieceCommonInfo returns a form map for portal requests. The other two methods return
 * compact JSON strings for SurfRequest bodies.
 */
package com.ralderel.jsandfree.common.network;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonObject;
import com.ralderel.jsandfree.AndFreeApp;
import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.util.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * 拼装请求参数: 门户请求的公共表单字段, 应用服务器请求的 JSON 请求体
 */
public class NormalRequestPiecer {

	/** 客户端公共信息: 渠道号, 版本号, 系统版本, 机型 */
	public static Map<String, String> pieceCommonInfo(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		// The channel number is read from a string resource, so builds can differ only in
		// resources.
		map.put("cid", context.getString(R.string.cid_num));
		// Utility.getVersion gives 0 when the package lookup fails, so "0" is sent then.
		map.put("version", String.valueOf(Utility.getVersion(context)));
		// The OS value joins a fixed "android " prefix with the release string.
		map.put("os", "android " + Build.VERSION.RELEASE);
		map.put("model", Build.MODEL);
		return map;
	}

	/** 软件升级: 当前版本号和类型（0 静默, 1 交互） */
	public static String pieceSoftUpdate(int type) {
		// Uses the static application Context, so this works without a caller Context, but only
		// after AndFreeApp.onCreate has run.
		Context context = AndFreeApp.getContext();
		JsonObject object = new JsonObject();
		object.addProperty("cid", context.getString(R.string.cid_num));
		// Sent as a JSON number, whereas pieceCommonInfo sends the version as a string.
		object.addProperty("verCode", Utility.getVersion(context));
		object.addProperty("type", type);
		return object.toString();
	}

	/** 意见反馈: 内容, 邮箱, 手机号 */
	public static String pieceFeedBack(String content, String email, String mobile) {
		JsonObject object = new JsonObject();
		object.addProperty("content", content);
		object.addProperty("email", email);
		object.addProperty("mobile", mobile);
		return object.toString();
	}
}
