/*
 * Drives binding a DTU by its QR code from end to end against the local cloud server that is
 * started before each test. The test signs up, follows the activation link found in the first mail
 * the server sends, and logs in. It then goes from the devices tab to the add screen, swipes the
 * image down to open the scanner, shows the camera the first factory serial from the seed file,
 * and passes the scanner's result back by hand. It passes once the add screen returns 1500 with
 * that serial and the DTU shows up in the DTUManager list, which the After step empties.
 */
package com.solvotec.nccs;

import static com.solvotec.nccs.StartFlowTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonParser;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.activities.AddDTUActivity;
import com.solvotec.nccs.activities.MainActivity;
import com.solvotec.nccs.bean.Dtu;
import com.solvotec.nccs.fragments.MyDevicesFragment;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.manager.LoginManager;
import com.solvotec.nccs.manager.UserInfoManager;
import com.solvotec.nccs.scan.MipcaActivityCapture;

import java.io.FileReader;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.camera.QrCamera;
import standin.cloud.CloudServer;

/**
 * My devices > + > swipe down > the camera reads the DTU's QR code: the DTU is bound and reported.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanBindTest {
	private CloudServer server;

	@Before
	public void startServer() {
		server = BleHost.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
		// The DTU list lives in a singleton that outlives the test, so it is emptied here or one
		// test's bound DTU would satisfy the next test's list check.
		DTUManager.getInstance().getDtus().clear();
	}

	/** Signs up, follows the mailed activation link and logs in. */
	private void logIn(String email) throws Exception {
		new FarmAction((flag, msg, action, flow) -> { }).register(email, "Ann", "555", "secret1", "secret1");
		await("the activation mail", () -> !server.outbox().isEmpty());
		String body = server.outbox().get(0).body;
		// The link runs from the first "http" to the end of the mail body; opening and closing the
		// stream sends the activation request, whose side effect is all that is needed.
		new URL(body.substring(body.indexOf("http"))).openStream().close();
		LoginManager.getInstance().login(email, "secret1");
		// The null check comes first so isActivate is only called once account info has arrived.
		await("the account info", () -> UserInfoManager.getInstance().getAccountInfo() != null
				&& UserInfoManager.getInstance().getAccountInfo().isActivate());
	}

	@Test
	public void scannedSerialNumberBindsTheDtu() throws Exception {
		// The serial is the first entry of factoryDtus in the seed file, read relative to the
		// working directory, so the scanned code names a DTU the server already knows.
		final String serial = JsonParser.parseReader(new FileReader("stubs/standin/cloud/seed.json")).getAsJsonObject()
				.getAsJsonArray("factoryDtus").get(0).getAsJsonObject().get("serialNumber").getAsString();
		logIn("ann@example.com");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_tab_devices).performClick();
		await("My devices", () -> main.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container) instanceof MyDevicesFragment);
		main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()
				.findViewById(R.id.btn_left).performClick();
		// Robolectric records started activities instead of launching them, so the add screen is
		// built from the intent the main screen's shadow holds.
		final AddDTUActivity add = Robolectric.buildActivity(AddDTUActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();

		View image = add.findViewById(R.id.iv);
		long t = SystemClock.uptimeMillis();
		// One gesture shares down time t: a drag at x 100 from y 50 to y 250 over 40 ms, a 200 px
		// pull downward, which is what makes the add screen start the scanner for a result.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 150, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 250, 0));
		IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
		// The code is put in front of the camera before the capture screen is built, so it is
		// there when the screen starts reading.
		QrCamera.show(serial);
		final MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan.intent)
				.setup().get();
		await("the code to be read", capture::isFinishing);
		// Results are not passed between activities here, so the capture screen's code and intent
		// are handed to the add screen by hand under the original request intent.
		shadowOf(add).receiveResult(scan.intent, shadowOf(capture).getResultCode(),
				shadowOf(capture).getResultIntent());

		// The bind counts as done when the add screen sets result code 1500; its "dtu_id" extra
		// must then equal the scanned serial.
		await("the bind", () -> shadowOf(add).getResultCode() == 1500);
		assertEquals(serial, shadowOf(add).getResultIntent().getStringExtra("dtu_id"));
		// The list may be refreshed after the result is set, so it is polled on its own until a
		// DTU with the scanned serial appears.
		await("the DTU in the list", () -> {
			for (Dtu d : DTUManager.getInstance().getDtus())
				if (serial.equals(d.getSerialNumber()))
					return true;
			return false;
		});
	}
}
