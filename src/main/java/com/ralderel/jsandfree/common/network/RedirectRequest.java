/*
 * Probes connectivity with an uncached GET that carries optional headers. A 200 reply comes
 * through parseNetworkResponse. A 302 arrives as a Volley error, and deliverError turns it into a
 * normal result. Both paths build the RedirectBean in toBean and hand it to the success listener;
 * every other failure goes to the error listener.
 */
package com.ralderel.jsandfree.common.network;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralderel.jsandfree.common.beans.RedirectBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络探测: GET 访问地址, 不跟随跳转. 已可上网时返回 200; 未认证时网关 302 跳转到门户,
 * 从跳转地址的参数中取出 wlanacname 和 wlanuserip
 */
public class RedirectRequest extends Request<RedirectBean> {
	private final Map<String, String> headers;
	private final Response.Listener<RedirectBean> listener;

	public RedirectRequest(String url, Map<String, String> headers,
			Response.Listener<RedirectBean> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.headers = headers;
		this.listener = listener;
		// Caching is off so every probe reaches the network and reflects the current login state.
		setShouldCache(false);
	}

	@Override
	public Map<String, String> getHeaders() {
		// A null header map becomes an empty one, so Volley never receives null.
		return headers != null ? headers : new HashMap<String, String>();
	}

	@Override
	protected Response<RedirectBean> parseNetworkResponse(NetworkResponse response) {
		// The cache entry is null, matching the disabled cache, so nothing is stored.
		return Response.success(toBean(response), null);
	}

	/** Volley 把 302 当作错误（RedirectError）交来, 这里把它作为结果交给监听者 */
	@Override
	public void deliverError(VolleyError error) {
		NetworkResponse response = error.networkResponse;
		// A missing response, as on a timeout or no connection, has no status code and falls
		// through to the error listener.
		if (response != null && response.statusCode == 302) {
			deliverResponse(toBean(response));
		} else {
			super.deliverError(error);
		}
	}

	private static RedirectBean toBean(NetworkResponse response) {
		RedirectBean bean = new RedirectBean();
		bean.setStatusCode(response.statusCode);
		// Looks the header up by the exact key "Location"; with no headers or no such key, the two
		// fields stay null.
		String location = response.headers != null ? response.headers.get("Location") : null;
		if (response.statusCode == 302 && location != null) {
			// For a Location ending in "?wlanacname=ac1&wlanuserip=u1" the bean gets "ac1" and
			// "u1"; any parameter that is absent becomes null.
			Uri uri = Uri.parse(location);
			bean.setWlanacname(uri.getQueryParameter("wlanacname"));
			bean.setWlanuserip(uri.getQueryParameter("wlanuserip"));
		}
		return bean;
	}

	@Override
	protected void deliverResponse(RedirectBean response) {
		listener.onResponse(response);
	}
}
