/*
 * Exercises the Bluetooth side of My Devices through BleHost, which holds the cloud server and the
 * DtuStandIn DTU and is stopped after each test. The tests cover scanning that finds only the
 * account's DTUs, scanning again after the timed scan stops, and connecting, which must set the
 * DTU's clock. They also cover the detail screen loading while the time sync is still sent, a
 * closed detail dropping its listener, reconnecting after a lost link, and a silent DTU making the
 * detail screen give up. connect is the shared path from the Bluetooth screen to a connected DTU.
 */
package com.solvotec.nccs.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvotec.nccs.BleHost;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.BluetoothDevicesActivity;
import com.solvotec.nccs.bean.bluetooth.AvailableDtu;
import com.solvotec.nccs.bluetooth.BCListenerManager;
import com.solvotec.nccs.manager.DTUManager;

import android.content.Intent;

import com.solvotec.nccs.activities.DTUDetailActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import standin.dtu.DtuStandIn;

/**
 * The Bluetooth jobs of My Devices against the stand-in DTU.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDevicesTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own host, server and DTU.
	 */
	private final BleHost host = new BleHost();

	@After
	public void stop() {
		host.stop();
	}

	/** My Devices, Bluetooth button, scan; tapping the found DTU connects it. */
	private BluetoothDevicesActivity connect(MyDevicesFragment myDevices) throws Exception {
		BluetoothDevicesActivity bt = host.openBluetooth(myDevices);
		// The DTU advertises only after the Bluetooth screen has started scanning; idle then
		// delivers the scan result to the list.
		host.dtu.advertise();
		BleHost.idle();
		ListView list = (ListView) bt.findViewById(R.id.lv);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Connected means both the connect bar is visible and the DTU has had its clock set, so
		// the time sync has finished before connect returns.
		BleHost.await("the DTU connected", () -> bt.findViewById(R.id.rlConnectDtu).getVisibility() == View.VISIBLE
				&& host.dtu.clock() != null);
		return bt;
	}

	@Test
	public void scanListsOnlyTheAccountsDtus() throws Exception {
		BluetoothDevicesActivity bt = host.openBluetooth(host.openMyDevices());
		// A second DTU, 10000002, advertises too, but it is not the account's, so the list must
		// still hold only one entry.
		new DtuStandIn("10000002").putInRange().advertise();
		host.dtu.advertise();
		BleHost.idle();
		ListView list = (ListView) bt.findViewById(R.id.lv);
		assertEquals(1, list.getCount());
		assertEquals("DTU_" + BleHost.ALIAS, ((AvailableDtu) list.getItemAtPosition(0)).getName());
	}

	@Test
	public void scanButtonScansAgainAfterTheScanStops() throws Exception {
		BluetoothDevicesActivity bt = host.openBluetooth(host.openMyDevices());
		// Advancing the main looper by 31 s lets the timed scan end, after which the scan button
		// must be enabled.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		android.widget.Button scan = (android.widget.Button) bt.findViewById(R.id.btnScan);
		assertTrue(scan.isEnabled());
		host.dtu.advertise();
		ListView list = (ListView) bt.findViewById(R.id.lv);
		// Advertising while no scan runs adds nothing to the list.
		assertEquals(0, list.getCount());
		scan.performClick();
		host.dtu.advertise();
		BleHost.idle();
		assertEquals(1, list.getCount());
	}

	@Test
	public void connectSyncsTheDtuClock() throws Exception {
		BluetoothDevicesActivity bt = connect(host.openMyDevices());
		assertTrue(DTUManager.getInstance().isConnectedBT(BleHost.ALIAS));
		assertEquals("Tank A", ((TextView) bt.findViewById(R.id.tvConnectDtu)).getText().toString());
		// The DTU clock must start with the current time to the minute, in yyyyMMddHHmm form.
		assertEquals(new SimpleDateFormat("yyyyMMddHHmm").format(new Date()), host.dtu.clock().substring(0, 12));
	}

	@Test
	public void detailOpenedWhileTheTimeSyncGoesOutLoads() throws Exception {
		// The server reports the DTU offline and the upgrade time is stamped now before My Devices
		// opens, so the detail screen's counts must come over the Bluetooth link.
		host.server.setOnline(BleHost.ALIAS, false);
		com.solvotec.nccs.utils.SettingUtils.putDTUUpgradTimeMillis(System.currentTimeMillis());
		MyDevicesFragment myDevices = host.openMyDevices();
		BluetoothDevicesActivity bt = host.openBluetooth(myDevices);
		host.dtu.advertise();
		BleHost.idle();
		ListView found = (ListView) bt.findViewById(R.id.lv);
		found.performItemClick(found.getChildAt(0), 0, 0);
		BleHost.await("the DTU connected", () -> DTUManager.getInstance().isConnectedBT(BleHost.ALIAS));
		// The Bluetooth screen closes as soon as the link is up, while the time sync may still be
		// on its way, and the detail screen is opened in that window.
		bt.finish();
		ListView rows = (ListView) myDevices.getView().findViewById(R.id.lv);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		DTUDetailActivity detail = Robolectric.buildActivity(DTUDetailActivity.class,
				Shadows.shadowOf(myDevices.getActivity()).getNextStartedActivity()).setup().get();
		// The group count shows "--" until the DTU's counts arrive.
		BleHost.await("the DTU counts", () -> !"--".equals(((TextView) detail.findViewById(R.id.tv_lighting_group_num)).getText().toString()));
		assertTrue(host.dtu.clock() != null);
	}

	@Test
	public void aClosedDetailNoLongerHearsTheDtu() throws Exception {
		MyDevicesFragment myDevices = host.connectedMyDevices();
		ListView rows = (ListView) myDevices.getView().findViewById(R.id.lv);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		ActivityController<DTUDetailActivity> detail = Robolectric.buildActivity(DTUDetailActivity.class,
				Shadows.shadowOf(myDevices.getActivity()).getNextStartedActivity()).setup();
		BleHost.await("the DTU counts", () -> !"--".equals(((TextView) detail.get().findViewById(R.id.tv_lighting_group_num)).getText().toString()));
		// Taking the detail screen through pause, stop and destroy must leave no registered
		// listener.
		detail.pause().stop().destroy();
		assertNull(BCListenerManager.getListener());
	}

	@Test
	public void droppedLinkReconnectsAndSyncsTimeAgain() throws Exception {
		connect(host.openMyDevices());
		// Clearing the log means any S0001, the time-sync message id, seen afterwards was sent
		// after the reconnect.
		host.dtu.received.clear();
		host.dtu.dropLink();
		BleHost.await("the DTU reconnected", () -> host.dtu.received.contains("S0001")
				&& DTUManager.getInstance().isConnectedBT(BleHost.ALIAS));
	}

	@Test
	public void requestTimesOutWhileTheDtuIsSilent() throws Exception {
		MyDevicesFragment myDevices = host.openMyDevices();
		connect(myDevices);
		// A silent DTU keeps the link but never answers.
		host.dtu.setSilent(true);
		ListView devices = (ListView) myDevices.getView().findViewById(R.id.lv);
		devices.performItemClick(devices.getChildAt(0), 0, 0);
		Intent next = Shadows.shadowOf(myDevices.getActivity()).getNextStartedActivity();
		// The detail screen is told to use the Bluetooth link because the DTU is connected.
		assertEquals("bluetooth", next.getStringExtra("connect_type"));
		DTUDetailActivity detail = Robolectric.buildActivity(DTUDetailActivity.class, next).setup().get();
		// Once the version request S0022 has reached the DTU, 21 s of looper time pass with no
		// answer, after which the detail screen must be finishing.
		BleHost.await("the version request", () -> host.dtu.received.contains("S0022"));
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertTrue(detail.isFinishing());
	}
}
