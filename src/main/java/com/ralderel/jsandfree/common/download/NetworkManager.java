/*
 * Reads the system default proxy and returns it as a map with proxy_host as a String and
 * proxy_port as a boxed Integer. The map is empty when the host is empty or the port is not
 * positive.
 */
package com.ralderel.jsandfree.common.download;

import android.net.Proxy;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载用的网络信息: 系统默认代理
 */
public class NetworkManager {

	/** 代理主机 proxy_host 和端口 proxy_port, 没有代理时为空 */
	public static Map<String, Object> getProxy() {
		Map<String, Object> map = new HashMap<String, Object>();
		String host = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();
		if (!TextUtils.isEmpty(host) && port > 0) {
			map.put("proxy_host", host);
			map.put("proxy_port", port);
		}
		return map;
	}
}
