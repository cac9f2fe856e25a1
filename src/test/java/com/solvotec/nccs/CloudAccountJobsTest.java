/*
 * Drives the app's account and content screens in Robolectric against a local CloudServer that is
 * started before each test, with Ann signed up and logged in, and stopped after it. Screens are
 * opened through open(), which records each ActivityController in screens so that close() can end
 * the lifecycle of that same instance. The helpers for password change, the switch-account screen,
 * switching and adding accounts chain these opens and closes in the order a user would tap. Server
 * time is moved with elapse to expire sessions, and another phone is played through CloudUser
 * calls. Outcomes are read from await conditions, preferences, the server's feedback list and its
 * outbox.
 */
package com.solvotec.nccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.solvotec.frame.util.PreferenceUtils;
import com.solvotec.frame.util.security.MessageDigestUtils;
import com.solvotec.nccs.activities.AddAccountActivity;
import com.solvotec.nccs.activities.AlertPasswordActivity;
import com.solvotec.nccs.activities.FeedBackActivity;
import com.solvotec.nccs.activities.MainActivity;
import com.solvotec.nccs.activities.MyAccountActivity;
import com.solvotec.nccs.activities.NewsCenterActivity;
import com.solvotec.nccs.activities.PassCodeStateActivity;
import com.solvotec.nccs.activities.SwitchAccountActivity;
import com.solvotec.nccs.dialog.BaseNccsDiaolg;
import com.solvotec.nccs.manager.LoginManager;
import com.solvotec.nccs.utils.InterfaceCacheUtils;
import com.solvotec.nccs.utils.SettingUtils;
import com.solvotec.nccs.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.codec.binary.Hex;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;

/**
 * Account and content jobs of a signed-up user against the cloud server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountJobsTest {
	/**
	 * The account that startServer signs up and logs in; tests reuse it for re-logins and password
	 * changes.
	 */
	private static final String EMAIL = "ann@example.com", PASSWORD = "secret1";
	private CloudServer server;

	@Before
	public void startServer() throws Exception {
		// The managers are reset before the login, so no session or cached state from an earlier
		// test reaches this one.
		CloudUser.freshManagers();
		server = BleHost.startServer();
		// signUp also follows the mailed activation link, which lets the login below succeed.
		CloudUser.signUp(server, EMAIL, PASSWORD);
		CloudUser.logIn(EMAIL, PASSWORD);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void loginOnAnotherPhoneAsksForRelogin() throws Exception {
		// A second login with another device number while this app still holds its session;
		// MainActivity is then expected to show a BaseNccsDiaolg and LoginManager to report no
		// login.
		CloudUser.loginElsewhere(server, EMAIL, PASSWORD);
		Robolectric.buildActivity(MainActivity.class).setup();
		StartFlowTest.await("the re-login dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof BaseNccsDiaolg;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(LoginManager.hasLogin());
	}

	@Test
	public void idleSessionEndsWithSessionInvalid() throws Exception {
		// Moving the server clock an hour ahead idles the session out before MainActivity starts;
		// the condition looks for a started activity whose OPEN_TYPE extra is
		// NOTIFICATION_OTHER_DEVICE_LOGIN.
		server.elapse(3600);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		StartFlowTest.await("the session-invalid notice", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent next = shadowOf(main).peekNextStartedActivity();
				return next != null && MainActivity.NOTIFICATION_OTHER_DEVICE_LOGIN.equals(next.getStringExtra(MainActivity.OPEN_TYPE));
			}
		});
	}

	/**
	 * Maps each screen opened through open() to its controller; close() looks screens up here, so
	 * a screen not opened that way has no entry.
	 */
	private final Map<Activity, ActivityController<?>> screens = new HashMap<Activity, ActivityController<?>>();

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		screens.put(controller.get(), controller);
		// Idling the main looper runs the work posted during setup before the test reads or clicks
		// the views.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** The user leaves the screen (Back). */
	private void close(Activity screen) {
		// Removing the entry while ending the lifecycle means each screen can be closed once; a
		// second close finds no controller.
		screens.remove(screen).pause().stop().destroy();
	}

	private static Intent to(Class<?> cls) {
		// An explicit intent for the given screen class, built on the application context.
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	private void changePassword(String oldPassword, String newPassword) throws Exception {
		// The oldpassword extra hands the current password to the screen, so the user types only
		// the new one, twice.
		final AlertPasswordActivity screen = open(AlertPasswordActivity.class,
				to(AlertPasswordActivity.class).putExtra("oldpassword", oldPassword));
		((EditText) screen.findViewById(R.id.et_pass_word)).setText(newPassword);
		((EditText) screen.findViewById(R.id.et_confirm_password)).setText(newPassword);
		screen.findViewById(R.id.submit).performClick();
		// The screen finishing marks the change as accepted.
		StartFlowTest.await("the password change", () -> screen.isFinishing());
		close(screen);
	}

	/** My center > the avatar: the switch-account screen it opens. */
	private SwitchAccountActivity switchAccountScreen() {
		MainActivity main = open(MainActivity.class, to(MainActivity.class));
		// The avatar click starts the switch-account screen; main is closed first, and its shadow
		// still gives the started intent afterwards.
		main.findViewById(R.id.iv_header).performClick();
		close(main);
		return open(SwitchAccountActivity.class, shadowOf(main).getNextStartedActivity());
	}

	private static ListView accounts(SwitchAccountActivity screen) {
		return (ListView) screen.findViewById(R.id.lv);
	}

	private void switchTo(final String email) throws Exception {
		final SwitchAccountActivity screen = switchAccountScreen();
		ListView list = accounts(screen);
		// Scans every row and clicks each one whose Account email matches; position and id are
		// both passed as the index, and if no row matches, nothing is clicked and the condition
		// below never holds.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (email.equals(((com.solvotec.nccs.bean.Account) list.getAdapter().getItem(i)).email)) {
				list.performItemClick(null, i, i);
			}
		}
		// All three must hold together: the screen finishing, the session user equal to the chosen
		// email, and a login present.
		StartFlowTest.await("the switch to " + email,
				() -> screen.isFinishing() && email.equals(SettingUtils.getSessionUsername()) && LoginManager.hasLogin());
		close(screen);
	}

	private void addAccount(SwitchAccountActivity screen, String email, String password) throws Exception {
		screen.findViewById(R.id.ll_add).performClick();
		// The add-account screen is opened from the intent the switch screen started on the add
		// click.
		final AddAccountActivity add = open(AddAccountActivity.class, shadowOf(screen).getNextStartedActivity());
		((EditText) add.findViewById(R.id.et_user_name)).setText(email);
		((EditText) add.findViewById(R.id.et_password)).setText(password);
		add.findViewById(R.id.btn_submit).performClick();
		StartFlowTest.await("the added account", () -> add.isFinishing());
		close(add);
	}

	@Test
	public void passwordChangeKeepsSilentRelogin() throws Exception {
		// A value is stored under GETPASSWORD before the change, so the silent re-login below runs
		// with that preference set.
		PreferenceUtils.putString(InterfaceCacheUtils.GETPASSWORD, "0,1,2,3");
		changePassword(PASSWORD, "secret2");
		// The session id from after the change; after an hour of server time, opening MainActivity
		// must produce a different id while still logged in, which shows the app logged in again
		// with the new password on its own.
		final String session = SettingUtils.getSessionId();
		server.elapse(3600);
		open(MainActivity.class, to(MainActivity.class));
		StartFlowTest.await("the silent re-login", () -> !session.equals(SettingUtils.getSessionId()));
		assertTrue(LoginManager.hasLogin());
	}

	@Test
	public void switchBackAfterPasswordChange() throws Exception {
		// Bob exists only on the server until addAccount enters him in the app; after Ann's
		// password changes, switching to Bob and back to Ann must each log in under that email.
		CloudUser.signUp(server, "bob@example.com", "bobpass");
		SwitchAccountActivity screen = switchAccountScreen();
		addAccount(screen, "bob@example.com", "bobpass");
		close(screen);
		changePassword(PASSWORD, "secret2");
		switchTo("bob@example.com");
		switchTo(EMAIL);
	}

	/** A solid 8x8 PNG as the hex text the server keeps for a photo. */
	private static String photo(int color) {
		// An 8x8 bitmap filled with one colour, compressed as PNG and hex-encoded, so a pixel read
		// back from the loaded avatar tells which photo arrived.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return new String(Hex.encodeHex(out.toByteArray()));
	}

	@Test
	public void avatarThenSwitchAccountListsTheAccount() throws Exception {
		MyAccountActivity account = open(MyAccountActivity.class, to(MyAccountActivity.class));
		// The first result answers the image picker with a content Uri; the second answers the
		// activity started next with a data bitmap extra.
		account.findViewById(R.id.rl_header).performClick();
		shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Bitmap picked = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", picked));
		// Asks the server for the header image under the current session until its photo field is
		// no longer empty.
		StartFlowTest.await("the avatar upload", () -> !CloudUser.call(server, "getHeaderImg",
				"sessionId=" + SettingUtils.getSessionId()).getAsJsonObject("responseBody").get("photo").getAsString().isEmpty());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		SwitchAccountActivity screen = switchAccountScreen();
		// Only Ann is listed before adding; a switch screen opened after adding Bob must list two.
		assertEquals(1, accounts(screen).getAdapter().getCount());
		CloudUser.signUp(server, "bob@example.com", "bobpass");
		addAccount(screen, "bob@example.com", "bobpass");
		assertEquals(2, accounts(switchAccountScreen()).getAdapter().getCount());
	}

	@Test
	public void forgotPasscodeClearsIt() {
		PreferenceUtils.putString(InterfaceCacheUtils.GETPASSWORD, "0,1,2,3");
		// Tapping the forgot-passcode button must leave checkPassCodeState reporting no passcode.
		open(PassCodeStateActivity.class, to(PassCodeStateActivity.class)).findViewById(R.id.btn_forget_passwordcode).performClick();
		assertFalse(Utils.checkPassCodeState());
	}

	@Test
	public void avatarChangedOnAnotherPhoneShowsHere() throws Exception {
		String[] photos = { photo(Color.RED), photo(Color.BLUE) };
		for (String hex : photos) {
			Thread.sleep(1100);
			// Each round: the other phone logs in and uploads a photo, then this app logs in again
			// and opens MainActivity to load the avatar.
			String other = CloudUser.loginElsewhere(server, EMAIL, PASSWORD);
			CloudUser.call(server, "updateHeaderImg", "sessionId=" + other + "&photo=" + hex);
			CloudUser.logIn(EMAIL, PASSWORD);
			final ImageView header = (ImageView) open(MainActivity.class, to(MainActivity.class)).findViewById(R.id.iv_header);
			// The colour expected in this round is chosen by which array entry hex is: red for the
			// first photo, blue for the second.
			final int color = hex == photos[0] ? Color.RED : Color.BLUE;
			StartFlowTest.await("the avatar", () -> header.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) header.getDrawable()).getBitmap().getPixel(4, 4) == color);
			// Closes the MainActivity that owns the header view so the next round opens a fresh
			// one.
			close(header.getContext() instanceof Activity ? (Activity) header.getContext() : null);
		}
	}

	@Test
	public void singleNewsPageTurnsPullUpOff() throws Exception {
		NewsCenterActivity news = open(NewsCenterActivity.class, to(NewsCenterActivity.class).putExtra("type", "0"));
		final PullToRefreshBase<?> list = (PullToRefreshBase<?>) news.findViewById(R.id.pull_refresh_list);
		StartFlowTest.await("the news", () -> ((ListView) list.getRefreshableView()).getAdapter() != null);
		// Once the news list has an adapter, the list must pull only from the start, so pull-up
		// loading is off.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
	}

	@Test
	public void feedbackRetrySendsEachPhotoOnce() throws Exception {
		final FeedBackActivity feedback = open(FeedBackActivity.class, to(FeedBackActivity.class));
		// A real PNG is written to the cache directory so the path the cursor returns names an
		// existing file.
		final File picture = new File(feedback.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri uri = Uri.parse("content://gallery.example/images/7");
		// The cursor registered for the picked Uri answers the DATA column at index 0 with that
		// file's path; any other column is -1.
		shadowOf(feedback.getContentResolver()).setCursor(uri, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(String column) {
				return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
			}

			@Override
			public String getString(int column) {
				return picture.getPath();
			}

			@Override
			public void close() {
			}
		});
		feedback.findViewById(R.id.iv).performClick();
		shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
		StartFlowTest.await("the picked photo", () -> ((LinearLayout) feedback.findViewById(R.id.linear_image_group)).getChildCount() == 1);
		((EditText) feedback.findViewById(R.id.et_message)).setText("Lamp2 flickers");
		// The session is expired first so that the first submit is refused; the condition accepts
		// either a lost login or a newly started activity.
		server.elapse(3600);
		feedback.findViewById(R.id.btn_submit).performClick();
		StartFlowTest.await("the refusal", () -> !LoginManager.hasLogin() || shadowOf(feedback).peekNextStartedActivity() != null);
		// After logging in again and resubmitting, the server must hold one feedback whose photos
		// field splits on commas into one entry, so the photo from the refused try is not sent
		// twice.
		CloudUser.logIn(EMAIL, PASSWORD);
		feedback.findViewById(R.id.btn_submit).performClick();
		StartFlowTest.await("the feedback", () -> server.feedback().size() == 1);
		Map<String, String> sent = server.feedback().get(0);
		assertEquals(1, sent.get("photos").split(",").length);
	}

	@Test
	public void activationCountdownEndsQuietlyAfterLeavingHome() throws Exception {
		String md5 = MessageDigestUtils.MD5("bobpass");
		// Bob is registered by a direct call without following the activation link, so his account
		// stays unactivated; the outbox size is taken after his login.
		CloudUser.call(server, "register", "email=bob@example.com&name=Bob&phone=5550101&password=" + md5 + "&confirmPassword=" + md5);
		CloudUser.logIn("bob@example.com", "bobpass");
		final int mails = server.outbox().size();
		MainActivity main = open(MainActivity.class, to(MainActivity.class));
		main.findViewById(R.id.btn_subscribe).performClick();
		// The subscribe click must add exactly one mail to the outbox and show at least one toast.
		StartFlowTest.await("the activation mail", () -> server.outbox().size() == mails + 1 && ShadowToast.shownToastCount() > 0);
		close(main);
		// MainActivity is closed first, then the main looper is advanced by 61 seconds, so the
		// countdown's remaining ticks run after the screen is gone.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
	}

	@Test
	public void feedbackPickWithoutMediaPathKeepsTheScreen() {
		FeedBackActivity feedback = open(FeedBackActivity.class, to(FeedBackActivity.class));
		feedback.findViewById(R.id.iv).performClick();
		shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery.example/images/8")));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// No cursor is registered for images/8, so no media path is found; the image group stays
		// empty and the screen stays open.
		assertEquals(0, ((LinearLayout) feedback.findViewById(R.id.linear_image_group)).getChildCount());
		assertFalse(feedback.isFinishing());
	}
}
