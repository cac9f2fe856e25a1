package com.solvotec.nccs.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvotec.nccs.BleHost;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.BluetoothDevicesActivity;
import com.solvotec.nccs.bean.bluetooth.AvailableDtu;
import com.solvotec.nccs.manager.DTUManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.dtu.DtuStandIn;

/**
 * The Bluetooth jobs of My Devices against the stand-in DTU.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDevicesTest {
	private final BleHost host = new BleHost();

	@After
	public void stop() {
		host.stop();
	}

	/** My Devices, Bluetooth button, scan; tapping the found DTU connects it. */
	private BluetoothDevicesActivity connect(MyDevicesFragment myDevices) throws Exception {
		BluetoothDevicesActivity bt = host.openBluetooth(myDevices);
		host.dtu.advertise();
		BleHost.idle();
		ListView list = (ListView) bt.findViewById(R.id.lv);
		list.performItemClick(list.getChildAt(0), 0, 0);
		BleHost.await("the DTU connected", () -> bt.findViewById(R.id.rlConnectDtu).getVisibility() == View.VISIBLE
				&& host.dtu.clock() != null);
		return bt;
	}

	@Test
	public void scanListsOnlyTheAccountsDtus() throws Exception {
		BluetoothDevicesActivity bt = host.openBluetooth(host.openMyDevices());
		new DtuStandIn("10000002").putInRange().advertise();
		host.dtu.advertise();
		BleHost.idle();
		ListView list = (ListView) bt.findViewById(R.id.lv);
		assertEquals(1, list.getCount());
		assertEquals("DTU_" + BleHost.ALIAS, ((AvailableDtu) list.getItemAtPosition(0)).getName());
	}

	@Test
	public void connectSyncsTheDtuClock() throws Exception {
		BluetoothDevicesActivity bt = connect(host.openMyDevices());
		assertTrue(DTUManager.getInstance().isConnectedBT(BleHost.ALIAS));
		assertEquals("Tank A", ((TextView) bt.findViewById(R.id.tvConnectDtu)).getText().toString());
		assertEquals(new SimpleDateFormat("yyyyMMddHHmm").format(new Date()), host.dtu.clock().substring(0, 12));
	}
}
