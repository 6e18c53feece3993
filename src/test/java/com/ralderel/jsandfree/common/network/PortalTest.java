/*
 * Checks the gateway and portal through the app's own Volley request classes: RedirectRequest
 * parses a probe of the gateway, then GsonRequest posts sec_auth. Stub.start logs the device out
 * first, so the first probe sees the unauthenticated redirect.
 */
package com.ralderel.jsandfree.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.android.volley.Request;
import com.ralderel.jsandfree.Stub;
import com.ralderel.jsandfree.common.beans.RedirectBean;
import com.ralderel.jsandfree.common.parser.SecAuth;
import com.ralderel.jsandfree.util.MySingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** 网关探测的 302 解析和门户的认证规则，经应用自己的请求类。 */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {

	private Context context;

	@Before
	public void setUp() {
		Stub.start();
		context = RuntimeEnvironment.getApplication();
	}

	private RedirectBean probe() {
		List<Object> got = new CopyOnWriteArrayList<>();
		// The success and error listeners both add to the same list, so either one ends the wait;
		// an error object then fails the cast with a ClassCastException.
		MySingleton.getInstance(context).addToRequestQueue(
				new RedirectRequest("http://www.baidu.com", null, got::add, got::add));
		Stub.waitUntil(() -> !got.isEmpty());
		return (RedirectBean) got.get(0);
	}

	private SecAuth secAuth(String username, RedirectBean probe) {
		// The portal identifies the device by the AC name and user IP carried in the probe's
		// redirect, added here to the app's common fields.
		Map<String, String> params = NormalRequestPiecer.pieceCommonInfo(context);
		params.put("username", username);
		params.put("acname", probe.getWlanacname());
		params.put("userip", probe.getWlanuserip());
		List<Object> got = new CopyOnWriteArrayList<>();
		MySingleton.getInstance(context).addToRequestQueue(new GsonRequest<>(Request.Method.POST,
				"https://portal.example:8081/sec_auth", SecAuth.class, params, got::add, got::add));
		Stub.waitUntil(() -> !got.isEmpty());
		return (SecAuth) got.get(0);
	}

	@Test
	public void gatewayRedirectsUntilSecAuthOfAKnownUser() {
		RedirectBean before = probe();
		assertEquals(302, before.getStatusCode());
		assertEquals("andfree-ac-01", before.getWlanacname());
		assertFalse(before.getWlanuserip().isEmpty());

		// 没有验证码时只认已登录过的用户
		SecAuth refused = secAuth("13700000004", before);
		// A refused sec_auth must leave the gateway still redirecting, which a fresh probe checks.
		assertEquals("FAIL", refused.getResult());
		assertEquals(302, probe().getStatusCode());

		SecAuth auth = secAuth("13800000001", before);
		assertEquals("OK", auth.getResult());
		// The portal echoes back the user IP it authenticated, and from then on the gateway
		// answers 200.
		assertEquals(before.getWlanuserip(), auth.getUserip());
		assertEquals(200, probe().getStatusCode());
	}
}
