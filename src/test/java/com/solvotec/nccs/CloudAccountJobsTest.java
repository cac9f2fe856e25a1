package com.solvotec.nccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.solvotec.nccs.activities.MainActivity;
import com.solvotec.nccs.dialog.BaseNccsDiaolg;
import com.solvotec.nccs.manager.LoginManager;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;

/**
 * Account and content jobs of a signed-up user against the cloud server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountJobsTest {
	private static final String EMAIL = "ann@example.com", PASSWORD = "secret1";
	private CloudServer server;

	@Before
	public void startServer() throws Exception {
		CloudUser.freshManagers();
		server = CloudServer.start(18086, new File("stubs/standin/cloud"));
		CloudUser.signUp(server, EMAIL, PASSWORD);
		CloudUser.logIn(EMAIL, PASSWORD);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void loginOnAnotherPhoneAsksForRelogin() throws Exception {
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
}
