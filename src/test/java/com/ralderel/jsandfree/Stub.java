/*
 * Shared test support that runs the stub server as a python3 child process once per JVM, makes
 * HTTPS trust only its certificate, and resets the app's static state before each test. A daemon
 * reader thread copies every server output line into LINES and files each SMS line into CODES;
 * smsCode waits on CODES and printed searches LINES. Tests call start first, because post, probe,
 * smsCode and printed all depend on the server and on the trust setup that launch installs.
 * waitUntil drives the Robolectric main looper while background work finishes.
 */
package com.ralderel.jsandfree;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.ralderel.jsandfree.ui.activity.AdvertActivity;
import com.ralderel.jsandfree.ui.activity.HomeActivity;
import com.ralderel.jsandfree.ui.fragment.SurfFragment;
import com.ralderel.jsandfree.util.MySingleton;
import com.ralderel.jsandfree.util.NotificationUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * 测试共用：启动 stubs/server.py（每个 JVM 一次），读它打印的短信验证码，等待条件成立。
 */
public final class Stub {

	/**
	 * Non-null once launched; it is checked under start's class lock, so the server starts only
	 * once per JVM.
	 */
	private static Process process;
	/**
	 * Holds the latest code for each mobile number, taken from the second field of an SMS line. It
	 * is also the monitor that smsCode waits on and the reader thread notifies.
	 */
	private static final Map<String, String> CODES = new HashMap<>();
	/**
	 * Holds every line the server printed; the reader thread appends while tests read, and a
	 * copy-on-write list lets those reads run without locking.
	 */
	private static final List<String> LINES = new CopyOnWriteArrayList<>();

	private Stub() {
	}

	/**
	 * 启动桩服务器（每个 JVM 一次），等到它的 80 和 8081 端口可连; 每次调用都让本机在网关下线，并清掉上一个测试留下的
	 * 静态状态（事件总线、Volley 队列与图片加载器、通知管理器、登录标志），测试从未认证开始。
	 */
	public static synchronized void start() {
		if (process == null) {
			launch();
		}
		try {
			// Drops the holders a previous test left in these static fields, so each test starts
			// from the same state.
			clear(EventBus.class, "defaultInstance");
			clear(MySingleton.class, "mInstance");
			clear(NotificationUtils.class, "notificationManager");
			AdvertActivity.isLoad = false;
			SurfFragment.isLogin = false;
			HomeActivity.ISNETAVAILABLE = true;
			// Logs the device out at the gateway so each test starts unauthenticated. An error
			// reply makes getInputStream throw, and start then fails with an AssertionError.
			post("/logout", "");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** 向门户 POST 表单，返回答复 */
	public static String post(String path, String form) throws Exception {
		// This is an https URL, so the connection uses the default SSL factory set by launch,
		// which trusts only the stub certificate.
		HttpURLConnection c = (HttpURLConnection) new URL("https://portal.example:8081" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		c.disconnect();
		return body;
	}

	/** 网关对本机的答复：未认证 302，已认证 200 */
	public static int probe() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.baidu.com/").openConnection();
		// Redirects are not followed, so an unauthenticated device sees the 302 itself rather than
		// the page it points to.
		c.setInstanceFollowRedirects(false);
		int code = c.getResponseCode();
		c.disconnect();
		return code;
	}

	/**
	 * Works only on static fields, because set is given a null target object.
	 */
	private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	private static void launch() {
		try {
			String hosts = System.getProperty("stub.hosts", "stubs/hosts");
			String address = null;
			// The last non-comment line with at least two fields supplies the address to poll;
			// blank lines split into a single field and are skipped.
			for (String line : Files.readAllLines(new File(hosts).toPath())) {
				String[] parts = line.trim().split("\\s+");
				if (parts.length > 1 && !parts[0].startsWith("#")) {
					address = parts[0];
				}
			}
			File tls = Files.createTempDirectory("stub-tls").toFile();
			// The server gets the hosts file and a fresh temp directory, and cert.pem is later
			// read from that same directory. Merging stderr into stdout lets one reader see all
			// output.
			process = new ProcessBuilder("python3", "-u", "stubs/server.py", hosts, tls.getPath())
					.redirectErrorStream(true).start();
			Thread reader = new Thread(() -> {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(
						process.getInputStream(), StandardCharsets.UTF_8))) {
					String line;
					while ((line = in.readLine()) != null) {
						System.out.println("[stub] " + line);
						LINES.add(line);
						// A line of exactly three space-separated fields that starts with SMS
						// records the third field as the code for the second, then wakes any
						// smsCode waiter.
						String[] parts = line.split(" ");
						if (parts.length == 3 && parts[0].equals("SMS")) {
							synchronized (CODES) {
								CODES.put(parts[1], parts[2]);
								CODES.notifyAll();
							}
						}
					}
				} catch (Exception ignored) {
				}
			});
			// The reader is a daemon thread, so a blocked read never keeps the JVM alive; the
			// shutdown hook kills the server when the JVM exits.
			reader.setDaemon(true);
			reader.start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			// One 15-second deadline covers all three ports together, and polling fails early if
			// the process has died. fail throws an AssertionError, which the catch of Exception
			// below does not swallow.
			long end = System.currentTimeMillis() + 15000;
			for (int port : new int[] {80, 443, 8081}) {
				while (true) {
					try (Socket ignored = new Socket(InetAddress.getByName(address), port)) {
						break;
					} catch (Exception e) {
						if (System.currentTimeMillis() > end || !process.isAlive()) {
							fail("stub server did not start on " + address + ":" + port);
						}
						Thread.sleep(100);
					}
				}
			}
			// 像装了桩服务器证书的设备一样，HTTPS 只信任它
			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty store, so the stub certificate becomes its only
			// entry.
			trusted.load(null, null);
			try (InputStream in = new FileInputStream(new File(tls, "cert.pem"))) {
				trusted.setCertificateEntry("stub", CertificateFactory.getInstance("X.509").generateCertificate(in));
			}
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(trusted);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trust.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** 桩服务器为该手机号最后打印的验证码（等待最多 15 秒）。 */
	public static String smsCode(String mobile) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		synchronized (CODES) {
			// The loop rechecks after every wake-up, and wait is given only the time left, e.g.
			// 11000 ms if 4000 ms of the 15 s have passed. A later SMS line for the same number
			// replaces the code, so the newest one is returned.
			while (!CODES.containsKey(mobile)) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					fail("no SMS code for " + mobile);
				}
				CODES.wait(left);
			}
			return CODES.get(mobile);
		}
	}

	/** 桩服务器是否已打印含有该文字的一行（如 "FEEDBACK ..."）。 */
	public static boolean printed(String part) {
		return LINES.stream().anyMatch(line -> line.contains(part));
	}

	/** 以 10 ms 为步推进主线程 Looper，直到条件成立，约 15 秒后失败。 */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		// Each round advances the main looper by 10 ms of Robolectric's clock, running posted
		// callbacks, then sleeps 10 ms of real time so network threads can deliver. The 15 s limit
		// is measured in real time.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met within 15 s");
			}
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
