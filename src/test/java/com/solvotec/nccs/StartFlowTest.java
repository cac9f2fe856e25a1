/*
 * Runs start-up paths as a user meets them, each test against a cloud server from BleHost that is
 * started before and stopped after it. The paths are splash ads and countdown, the first-start
 * guide, the devices tab while logged out, the update dialog, a failed upgrade download, a push
 * with no extras, and taps made with no network. await is the shared polling helper, also used by
 * ScanBindTest: it runs queued main-thread work between checks so background replies reach the UI.
 * shownUrl finds which URL an image view shows by matching its bitmap against the image loader's
 * memory cache.
 */
package com.solvotec.nccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvotec.nccs.activities.GuideActivity;
import com.solvotec.nccs.activities.LoginActivity;
import com.solvotec.nccs.activities.MainActivity;
import com.solvotec.nccs.activities.RegisterActivity;
import com.solvotec.nccs.activities.SplashActivity2;
import com.solvotec.nccs.dialog.UpdateInfoDialog;
import com.solvotec.nccs.dialog.WarningDialog;
import com.solvotec.nccs.fragments.MyCenterFragment;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.SettingUtils;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.jpush.android.api.JPushInterface;
import standin.cloud.CloudServer;

/**
 * The app started as a user starts it, against the cloud server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
	private CloudServer server;

	@Before
	public void startServer() {
		server = BleHost.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * The condition is checked first, so a true condition returns at once; otherwise each round
	 * drains the main looper and sleeps 20 ms to let network threads advance, failing with the
	 * given description after 40000 ms.
	 */
	static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 40000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The URL whose image, as the loader cached it, the view shows. */
	static String shownUrl(ImageView view) {
		// With no drawable, or one that is not a bitmap, nothing has loaded yet and null is
		// returned.
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return null;
		}
		MemoryCacheAware<String, Bitmap> cache = ImageLoader.getInstance().getMemoryCache();
		for (String key : cache.keys()) {
			// Bitmaps are compared by identity, so the result is the first key whose cached object
			// is the very bitmap the view holds; null if none matches.
			if (cache.get(key) == ((BitmapDrawable) view.getDrawable()).getBitmap()) {
				return key;
			}
		}
		return null;
	}

	/**
	 * Builds a fresh splash, taps skip and returns the class of the activity it started, so the
	 * caller can see where the splash leads.
	 */
	private static Class<?> skipSplash() throws Exception {
		SplashActivity2 splash = Robolectric.buildActivity(SplashActivity2.class).setup().get();
		splash.findViewById(R.id.txt_skip).performClick();
		return Class.forName(shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void launcherShowsServedAdsThenHome() throws Exception {
		// Clearing the first-start flag makes the splash show ads and then lead to the main screen
		// instead of the guide.
		SettingUtils.putIsFirstStart(false);
		final SplashActivity2 splash = Robolectric.buildActivity(SplashActivity2.class).setup().get();
		final ViewPager pager = (ViewPager) splash.findViewById(R.id.guideViewPager);
		// Each of the three ad pages is selected in turn and awaited until the page tagged with
		// its position shows ad1, ad2 or ad3 from the local server; position 0 expects ad1.png.
		for (int i = 0; i < 3; i++) {
			final int position = i;
			pager.setCurrentItem(position);
			await("ad " + position, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					View page = pager.findViewWithTag(Integer.valueOf(position));
					String url = page == null ? null : shownUrl((ImageView) page.findViewById(R.id.iv_start_ad));
					return url != null && url.startsWith("http://127.0.0.1:18086/files/ad" + (position + 1) + ".png");
				}
			});
		}
		// Once the ads are seen, the splash finishes by itself when its countdown ends; await
		// keeps the looper running until then.
		await("the countdown to end", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return splash.isFinishing();
			}
		});
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The home screen opens on MyCenterFragment.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MyCenterFragment);
	}

	@Test
	public void guideShowsOnFirstStartOnly() throws Exception {
		// The first skip sees a first start and leads to the guide; the second leads to the main
		// screen, so the first run must have cleared the first-start flag.
		assertEquals(GuideActivity.class, skipSplash());
		assertEquals(MainActivity.class, skipSplash());
	}

	@Test
	public void myDevicesRefusedWhileLoggedOut() {
		// No login happens in this test, so tapping the devices tab must only raise a warning and
		// leave the center fragment in place.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_tab_devices).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WarningDialog && dialog.isShowing());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MyCenterFragment);
	}

	@Test
	public void newerVersionRaisesUpdateDialog() throws Exception {
		// The server now reports version 2 with release notes, so the version check that
		// MainActivity runs should raise the update dialog; the check replies asynchronously,
		// hence the await.
		server.setAppVersion(2, "Faster lights");
		Robolectric.buildActivity(MainActivity.class).setup();
		await("the update dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof UpdateInfoDialog;
			}
		});
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedUpgradeDownloadClosesTheLoadingDialog() throws Exception {
		server.setAppVersion(2, "Faster lights"); // the stand-in has no nccs.apk to download
		// External storage has to read as mounted for this test, since the download writes its
		// file there.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(MainActivity.class).setup();
		await("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateInfoDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_up).performClick();
		// The failure is detected by the exact text of the latest toast.
		await("the failure", () -> "Update failure,Please Retry".equals(BleHost.latestToast()));
		// The loading dialog is a static field, so it passes either when no dialog was made or
		// when it has been dismissed.
		assertTrue(AlertUtils.loadingDialog == null || !AlertUtils.loadingDialog.isShowing());
	}

	@Test
	public void pushWithoutExtrasOpensNothing() {
		Context app = RuntimeEnvironment.getApplication();
		// The package and category address the broadcast to the app's own receiver; it carries a
		// title and alert but no extras, so no screen may be started.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory(app.getPackageName())
				.setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "NCCS")
				.putExtra(JPushInterface.EXTRA_ALERT, "New lights are in"));
		// The broadcast is delivered on the main looper, so it is drained before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void signUpOfflineClosesTheLoadingDialog() {
		tapOfflineClosesTheLoadingDialog(LoginActivity.class, R.id.btn_sign_up);
	}

	@Test
	public void termsOfflineCloseTheLoadingDialog() {
		tapOfflineClosesTheLoadingDialog(RegisterActivity.class, R.id.agreed);
	}

	/** With no network, the screen opened and the view tapped: the loading dialog it shows is closed again. */
	private static void tapOfflineClosesTheLoadingDialog(Class<? extends Activity> screen, int viewId) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device read as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// The screen is built and the view is tapped in one chain; the looper is then drained so
		// that any dismissal that was posted runs.
		Robolectric.buildActivity(screen).setup().get().findViewById(viewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AlertUtils.loadingDialog == null || !AlertUtils.loadingDialog.isShowing());
	}
}
