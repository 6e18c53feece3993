package com.ralderel.jsandfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralderel.jsandfree.common.db.AndFreeDBManager;
import com.ralderel.jsandfree.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.time.Duration;

/**
 * The start (README): starts the stub server, launches the app under Robolectric from the
 * manifest's launcher intent, runs the main looper until the splash has passed to HomeActivity
 * and its start-up requests have come back, then prints the visible texts of that screen.
 * Not part of the test run: only its main() runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Stub.start();
		// as SurfWifiTest does: the gateway's redirect to the portal page is not an image
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("== " + splash.getClass().getSimpleName());
		Intent next = null;
		while (next == null) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(splash).getNextStartedActivity();
		}
		Activity home = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// the services that HomeActivity starts
		for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
					.create().startCommand(0, 1);
		}
		AndFreeDBManager db = AndFreeDBManager.getIntance(context);
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && (db.getDiscoverList().isEmpty() || db.getAdvertList(0).isEmpty()
				|| TextUtils.isEmpty(PreferencesUtil.getStartScreen(context).getImgUrl()))) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		System.out.println("== " + home.getClass().getSimpleName());
		print(home.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
