package com.solvotec.nccs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;

import com.solvotec.nccs.activities.BluetoothDevicesActivity;
import com.solvotec.nccs.activities.DTUDetailActivity;
import com.solvotec.nccs.activities.MainActivity;
import com.solvotec.nccs.bluetooth.BTConnManager;
import com.solvotec.nccs.fragments.MyDevicesFragment;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.manager.LoginManager;
import com.solvotec.nccs.utils.InterfaceCacheUtils;

import java.io.File;

import org.robolectric.Robolectric;

import standin.cloud.CloudServer;
import standin.dtu.DtuStandIn;

/**
 * Shared setup for Bluetooth tests: the cloud stand-in with a user who owns DTU 10000001 and is logged in to the app,
 * stand-in DTUs in range, My Devices and its Bluetooth screen opened as the user opens them.
 */
public class BleHost {
	public static final String EMAIL = "ble@example.com", PASSWORD = "secret1", ALIAS = "10000001";
	{
		try {
			CloudUser.freshManagers();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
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

	/** The group screen openGroup opened: stopped with the test, so its 60 s list timer ends with it. */
	private org.robolectric.android.controller.ActivityController<com.solvotec.nccs.activities.LightGroupActivity> groupScreen;

	public void stop() {
		if (groupScreen != null)
			groupScreen.pause().stop();
		BTConnManager.getInstance().closeAutoConn();
		DTUManager.getInstance().clearDTUState();
		DTUManager.getInstance().getDtus().clear();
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
		CloudUser.signUp(server, EMAIL, PASSWORD);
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
		return CloudUser.call(server, api, data);
	}

	/**
	 * My Devices with the DTU connected over Bluetooth (Bluetooth screen, scan, tap the DTU). The DTU is on no Wi-Fi,
	 * so the cloud has it offline, and the user has put off today's firmware prompt.
	 */
	public MyDevicesFragment connectedMyDevices() throws Exception {
		server.setOnline(ALIAS, false);
		com.solvotec.nccs.utils.SettingUtils.putDTUUpgradTimeMillis(System.currentTimeMillis());
		MyDevicesFragment myDevices = openMyDevices();
		final BluetoothDevicesActivity bt = openBluetooth(myDevices);
		dtu.advertise();
		idle();
		android.widget.ListView list = (android.widget.ListView) bt.findViewById(R.id.lv);
		list.performItemClick(list.getChildAt(0), 0, 0);
		await("the DTU connected", () -> DTUManager.getInstance().isConnectedBT(ALIAS) && dtu.clock() != null);
		bt.finish();
		idle();
		return myDevices;
	}

	/** The DTU's row in My Devices, connected over Bluetooth: its detail screen once it shows the counts. */
	public com.solvotec.nccs.activities.DTUDetailActivity openDtuDetail() throws Exception {
		MyDevicesFragment myDevices = connectedMyDevices();
		android.widget.ListView list = (android.widget.ListView) myDevices.getActivity().findViewById(R.id.lv);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(myDevices.getActivity()).getNextStartedActivity();
		final com.solvotec.nccs.activities.DTUDetailActivity detail = Robolectric
				.buildActivity(com.solvotec.nccs.activities.DTUDetailActivity.class, next).setup().get();
		await("the DTU counts", () -> !"--".equals(
				((android.widget.TextView) detail.findViewById(R.id.tv_lighting_group_num)).getText().toString()));
		return detail;
	}

	/** The text of the app's latest toast (AlertUtils shows its own view), or null. */
	public static String latestToast() {
		android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
		return t == null ? null : ((android.widget.TextView) t.getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	/** DTU detail, Lighting row: the Lighting screen once it lists the device's groups. */
	public com.solvotec.nccs.activities.LightingActivity openLighting() throws Exception {
		Activity detail = openDtuDetail();
		detail.findViewById(R.id.linear_lighting).performClick();
		com.solvotec.nccs.activities.LightingActivity lighting = next(detail, com.solvotec.nccs.activities.LightingActivity.class);
		awaitRows(lighting, dtu.groups.size());
		return lighting;
	}

	public void awaitRows(Activity lighting, int n) throws Exception {
		android.widget.ListView list = (android.widget.ListView) lighting.findViewById(R.id.dtu_lv);
		await(n + " group rows", () -> list.getCount() == n && list.getChildCount() == n);
	}

	/** Lighting, the row of group i: the group's screen once it shows the group's lights. */
	public com.solvotec.nccs.activities.LightGroupActivity openGroup(int i) throws Exception {
		Activity lighting = openLighting();
		((android.widget.ListView) lighting.findViewById(R.id.dtu_lv)).getChildAt(i).findViewById(R.id.rela_join_lightinggroup)
				.performClick();
		groupScreen = Robolectric.buildActivity(com.solvotec.nccs.activities.LightGroupActivity.class,
				shadowOf(lighting).getNextStartedActivity()).setup();
		com.solvotec.nccs.activities.LightGroupActivity group = groupScreen.get();
		awaitLights(group, dtu.groups.get(i).lights.size());
		return group;
	}

	public void awaitLights(Activity group, int n) throws Exception {
		android.widget.GridView grid = (android.widget.GridView) group.findViewById(R.id.gv_ligthing_group);
		await(n + " lights", () -> grid.getCount() == n && grid.getChildCount() == n);
	}

	/** Taps a view of the screen and opens the activity it starts. */
	public static <T extends Activity> T tapOpen(Activity from, int viewId, Class<T> expected) {
		from.findViewById(viewId).performClick();
		return next(from, expected);
	}

	/** Taps the first button (YES / OK) of the warning dialog on screen. */
	public static void confirmWarning() {
		android.view.ViewGroup buttons = (android.view.ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog()
				.findViewById(R.id.line_button);
		for (int i = 0; i < buttons.getChildCount(); i++)
			if (buttons.getChildAt(i).getId() == 0)
				buttons.getChildAt(i).performClick();
		idle();
	}

	/**
	 * My Devices, the DTU connected from its Bluetooth screen, then the DTU's row: its detail over Bluetooth, as it opens
	 * (the cloud's online state and any firmware offer as they are).
	 */
	public DTUDetailActivity openDtuDetailAsItOpens() throws Exception {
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
		assertTrue(String.valueOf(next), next != null && type.getName().equals(next.getComponent().getClassName()));
		T a = Robolectric.buildActivity(type, next).setup().get();
		idle();
		return a;
	}
}
