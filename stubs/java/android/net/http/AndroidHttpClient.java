/*
 * Stand-in for android.net.http.AndroidHttpClient, which the Android SDK no longer ships and no
 * served package holds. MySingleton calls newInstance(userAgent) and hands the client to Volley's
 * HttpClientStack. Like the platform class it does not follow redirects (RedirectRequest must see
 * the gateway's 302), sets timeouts and the user agent, and is safe for Volley's worker threads;
 * the HTTP work is handed on to HttpClient 4.0.3's DefaultHttpClient. Each client takes HTTPS
 * trust from the default SSL socket factory of the time it is made, as the platform's takes the
 * system's.
 */
package android.net.http;

import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public final class AndroidHttpClient implements HttpClient {

	private static final int TIMEOUT = 20 * 1000;

	private final HttpClient delegate;

	private AndroidHttpClient(HttpClient delegate) {
		this.delegate = delegate;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		HttpClientParams.setRedirecting(params, false);
		HttpProtocolParams.setUserAgent(params, userAgent);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https",
				new SSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory()), 443));
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
		return new AndroidHttpClient(new DefaultHttpClient(manager, params));
	}

	public void close() {
		delegate.getConnectionManager().shutdown();
	}

	@Override
	public HttpParams getParams() {
		return delegate.getParams();
	}

	@Override
	public ClientConnectionManager getConnectionManager() {
		return delegate.getConnectionManager();
	}

	@Override
	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	@Override
	public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
		return delegate.execute(request, context);
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException {
		return delegate.execute(target, request);
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context)
			throws IOException {
		return delegate.execute(target, request, context);
	}

	@Override
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler)
			throws IOException {
		return delegate.execute(request, handler);
	}

	@Override
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler,
			HttpContext context) throws IOException {
		return delegate.execute(request, handler, context);
	}

	@Override
	public <T> T execute(HttpHost target, HttpRequest request,
			ResponseHandler<? extends T> handler) throws IOException {
		return delegate.execute(target, request, handler);
	}

	@Override
	public <T> T execute(HttpHost target, HttpRequest request,
			ResponseHandler<? extends T> handler, HttpContext context) throws IOException {
		return delegate.execute(target, request, handler, context);
	}
}
