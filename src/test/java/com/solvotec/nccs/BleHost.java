package com.solvotec.nccs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvotec.nccs.activities.BluetoothDevicesActivity;
import com.solvotec.nccs.activities.DTUDetailActivity;
import com.solvotec.nccs.activities.MainActivity;
import com.solvotec.nccs.bluetooth.BTConnManager;
import com.solvotec.nccs.fragments.MyDevicesFragment;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.manager.LoginManager;
import com.solvotec.nccs.utils.InterfaceCacheUtils;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.robolectric.Robolectric;

import standin.cloud.CloudServer;
import standin.dtu.DtuStandIn;

/**
 * Shared setup for Bluetooth tests: the cloud stand-in with a user who owns DTU 10000001 and is logged in to the app,
 * stand-in DTUs in range, My Devices and its Bluetooth screen opened as the user opens them.
 */
public class BleHost {
	public static final String EMAIL = "ble@example.com", PASSWORD = "secret1", ALIAS = "10000001";
	public final CloudServer server = startServer();
	/** The user's DTU, in range. */
	public final DtuStandIn dtu = new DtuStandIn(ALIAS).putInRange();

	/** The cloud stand-in on the app's port; waits while another run on this machine holds the port. */
	static CloudServer startServer() {
		for (int i = 0;; i++) {
			try {
				return CloudServer.start(18086, new File("stubs/standin/cloud"));
			} catch (RuntimeException e) {
				if (i == 600)
					throw e;
				try {
					Thread.sleep(500);
				} catch (InterruptedException x) {
					throw e;
				}
			}
		}
	}

	public void stop() {
		BTConnManager.getInstance().closeAutoConn();
		DTUManager.getInstance().setBtConnectedDtu(null);
		DTUManager.getInstance().setALLBTDisconnectedDTU(); // the next test's My Devices finds no DTU connected
		server.stop();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void await(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		StartFlowTest.await(what, condition);
	}

	/** A registered, activated and paid-up user owning DTU 10000001, logged in to the app; home screen open. */
	public MainActivity loggedInHome() throws Exception {
		String md5 = com.solvotec.frame.util.security.MessageDigestUtils.MD5(PASSWORD);
		post("register", "email=" + EMAIL + "&password=" + md5 + "&confirmPassword=" + md5 + "&name=Ann&phone=1");
		String mail = server.outbox().get(server.outbox().size() - 1).body;
		new URL(mail.substring(mail.indexOf("http"))).openStream().close();
		server.setExpireTime(EMAIL, "20991231000000");
		String sid = post("login", "email=" + EMAIL + "&password=" + md5).getAsJsonObject("responseBody")
				.get("sessionId").getAsString();
		post("bindDTU", "sessionId=" + sid + "&serialNumber=NCCS-DTU-0001");
		LoginManager.getInstance().login(EMAIL, PASSWORD);
		await("login", () -> LoginManager.hasLogin());
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await("the account info", () -> InterfaceCacheUtils.get("userinfo") != null);
		return main;
	}

	/** Home, then the Devices tab: My Devices listing the user's DTUs. */
	public MyDevicesFragment openMyDevices() throws Exception {
		final MainActivity main = loggedInHome();
		main.findViewById(R.id.ll_tab_devices).performClick();
		await("My Devices with the DTU", () -> {
			Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			return f instanceof MyDevicesFragment && DTUManager.getInstance().getDtuById(ALIAS) != null;
		});
		return (MyDevicesFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** The Bluetooth title button of My Devices: the Bluetooth screen, scanning. */
	public BluetoothDevicesActivity openBluetooth(MyDevicesFragment myDevices) {
		Activity main = myDevices.getActivity();
		main.findViewById(R.id.btn_left2).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertTrue(next.getComponent().getClassName().endsWith("BluetoothDevicesActivity"));
		BluetoothDevicesActivity bt = Robolectric.buildActivity(BluetoothDevicesActivity.class, next).setup().get();
		idle();
		return bt;
	}

	/** POST to the cloud stand-in as the app does (unencrypted data field); returns the reply. */
	public JsonObject post(String api, String data) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + api).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return JsonParser.parseString(in.useDelimiter("\\A").next()).getAsJsonObject();
		}
	}

	/** My Devices, the DTU connected from its Bluetooth screen, then the DTU's row: its detail over Bluetooth. */
	public DTUDetailActivity openDtuDetail() throws Exception {
		MyDevicesFragment myDevices = openMyDevices();
		BluetoothDevicesActivity bt = openBluetooth(myDevices);
		android.widget.ListView found = (android.widget.ListView) bt.findViewById(R.id.lv);
		await("the DTU found", () -> {
			dtu.advertise(); // again while the account's DTU list is still loading
			return found.getCount() > 0;
		});
		idle();
		found.performItemClick(found.getChildAt(0), 0, 0);
		await("the DTU connected", () -> DTUManager.getInstance().isConnectedBT(ALIAS) && dtu.clock() != null);
		idle();
		bt.finish();
		android.widget.ListView dtus = (android.widget.ListView) myDevices.getView().findViewById(R.id.lv);
		for (int i = 0; i < dtus.getCount(); i++)
			if (ALIAS.equals(((com.solvotec.nccs.bean.Dtu) dtus.getItemAtPosition(i)).getAliasId()))
				dtus.performItemClick(null, i, 0);
		return next(myDevices.getActivity(), DTUDetailActivity.class);
	}

	/** The activity the given one started last, set up. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue(type.getName().equals(next.getComponent().getClassName()));
		T a = Robolectric.buildActivity(type, next).setup().get();
		idle();
		return a;
	}
}
