/*
 * Volley request for the app server: it posts a JSON string body, typically built by
 * NormalRequestPiecer, and parses the JSON object reply with Gson. For SurfRes only the reply's
 * res member is mapped. Any other class is mapped from the whole object by field name, so a class
 * with item or config fields picks those parts up. Caching is off, and results go to the listener.
 */
package com.ralderel.jsandfree.common.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ralderel.jsandfree.common.parser.SurfRes;

import java.io.UnsupportedEncodingException;

/**
 * 应用服务器请求: POST 字符串请求体（NormalRequestPiecer 拼装的 JSON）,
 * 返回 {res, item, config, list} 按字段名解析到解析类; 只要 SurfRes 时取 res 部分
 */
public class SurfRequest<T> extends Request<T> {
	private final Gson gson = new Gson();
	private final Class<T> clazz;
	private final String body;
	private final Response.Listener<T> listener;

	public SurfRequest(int method, String url, Class<T> clazz, String body,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Context context) {
		super(method, url, errorListener);
		this.clazz = clazz;
		this.body = body;
		this.listener = listener;
		// Disabled so every call reaches the server.
		setShouldCache(false);
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() {
		try {
			// A null body sends a request with no content.
			return body == null ? null : body.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes with the header charset, or UTF-8 when none is given, then requires the top
			// level to be a JSON object.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			JsonObject object = JsonParser.parseString(json).getAsJsonObject();
			// If the reply has no res member, object.get returns null and Gson yields null, so the
			// listener receives null rather than an error.
			T result = clazz == SurfRes.class ? gson.fromJson(object.get("res"), clazz) : gson.fromJson(object, clazz);
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonParseException | IllegalStateException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
}
