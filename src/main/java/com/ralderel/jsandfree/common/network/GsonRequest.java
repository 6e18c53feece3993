/*
 * Volley request that posts its params as a form and turns the response body into an instance of
 * clazz with Gson. Volley calls getParams to build the body and parseNetworkResponse to decode the
 * reply, both on its worker thread, then calls deliverResponse with the parsed object. By default
 * that last call runs on the main thread.
 */
package com.ralderel.jsandfree.common.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 表单 POST 请求, 返回的 JSON 由 Gson 解析为指定的类
 */
public class GsonRequest<T> extends Request<T> {
	private final Gson gson = new Gson();
	private final Class<T> clazz;
	private final Map<String, String> params;
	private final Response.Listener<T> listener;

	public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> params,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.clazz = clazz;
		this.params = params;
		this.listener = listener;
	}

	@Override
	protected Map<String, String> getParams() {
		// 空值不提交
		Map<String, String> form = new HashMap<String, String>();
		// A null params map produces an empty form rather than an error.
		if (params != null) {
			// Builds a fresh map, so the caller's map is never changed by the filtering.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null) {
					form.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return form;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, falling back to UTF-8; for example,
			// "charset=GBK" in the header decodes the bytes as GBK.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// Cache metadata is taken from the response headers, so Volley's cache rules apply to
			// this request.
			return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both a bad charset name and malformed JSON reach the error listener as a ParseError,
			// never the success listener.
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
}
