/*
 * Each test builds a fresh BleHost, which resets the app's singleton managers, starts the cloud
 * server and puts DTU 10000001 in range; stop tears it down afterwards. Six tests connect the DTU
 * over Bluetooth from My Devices, drive one screen, then check the screen, what host.dtu recorded
 * (pairing group, dosers, received commands, Wi-Fi values) or the latest toast. The last test
 * checks a request frame built directly.
 */
package com.solvotec.nccs.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.solvotec.nccs.BleHost;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.AddRtuActivity;
import com.solvotec.nccs.activities.InsertRTUActivity;
import com.solvotec.nccs.activities.LightGroupActivity;
import com.solvotec.nccs.activities.MatchCodeActivity;
import com.solvotec.nccs.activities.MatchCodeThreeActivity;
import com.solvotec.nccs.activities.MatchCodeTwoActivity;
import com.solvotec.nccs.activities.OtherBluetoothActivity;
import com.solvotec.nccs.activities.WifiConfigActivity;
import com.solvotec.nccs.bean.Lighting;
import com.solvotec.nccs.bluetooth.protocol.AnalysisBtRequest;
import com.solvotec.nccs.bluetooth.protocol.Request;
import com.solvotec.nccs.manager.ConnectTypeManager;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.dtu.DtuStandIn;

/**
 * Pairing lights with the stand-in DTU over Bluetooth, and the screens of OtherBluetoothActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingBluetoothTest {
	/**
	 * JUnit makes a new instance per test, so every test gets its own BleHost with reset managers,
	 * a new server and the DTU in range.
	 */
	private final BleHost host = new BleHost();

	@After
	public void stop() {
		// Closes the Bluetooth auto-connection, clears DTU state and stops the server; otherwise
		// the next test's BleHost would keep retrying the server's fixed port.
		host.stop();
	}

	@Test
	public void pairingListsTheNewLightAndLeavingEndsIt() throws Exception {
		LightGroupActivity group = host.openGroup(0);
		group.findViewById(R.id.btn_right).performClick();
		InsertRTUActivity pairing = BleHost.next(group, InsertRTUActivity.class);
		// Compared by reference: the DTU must be pairing for that very group object.
		BleHost.await("pairing mode", () -> host.dtu.pairingGroup == host.dtu.groups.get(0));
		DtuStandIn.Rtu light = host.dtu.pushNewLight("Lamp1"); // named as a light the group has
		GridView grid = (GridView) group.findViewById(R.id.gv_ligthing_group);
		BleHost.await("the new light in the group", () -> grid.getCount() == 3);
		assertEquals(2, java.util.Collections.frequency(host.dtu.received, "S0010")); // the group's list, then the reload
		// Matched by rtuId, not name, because the pushed light shares its name with a light
		// already in the group; any of the three rows may hold it.
		boolean listed = false;
		for (int i = 0; i < 3; i++)
			listed |= light.id.equals(((Lighting) grid.getItemAtPosition(i)).rtuId);
		assertEquals(true, listed);
		// The pairing screen's left button leaves it; the DTU must drop pairing and the screen
		// must finish.
		pairing.findViewById(R.id.btn_left).performClick();
		BleHost.await("pairing mode off", () -> host.dtu.pairingGroup == null && pairing.isFinishing());
	}

	/** The screen OtherBluetoothActivity opens with the given button, the DTU connected. */
	private <T extends Activity> T openOther(int button, Class<T> screen) throws Exception {
		host.connectedMyDevices();
		Intent intent = ConnectTypeManager.getIntentByConnectType("bluetooth");
		// setClass retargets the intent from getIntentByConnectType at OtherBluetoothActivity and
		// leaves its extras in place.
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), OtherBluetoothActivity.class);
		intent.putExtra("dtuId", BleHost.ALIAS);
		OtherBluetoothActivity other = Robolectric.buildActivity(OtherBluetoothActivity.class, intent).setup().get();
		other.findViewById(button).performClick();
		// next fails unless the started activity is exactly the expected class, then sets it up.
		return BleHost.next(other, screen);
	}

	private static void awaitSuccess(String text) throws Exception {
		// text.equals tolerates a null latest toast, so the wait simply polls until the app's
		// toast view shows the text.
		BleHost.await("\"" + text + "\"", () -> text.equals(BleHost.latestToast()));
	}

	@Test
	public void addRtuOpensPairingForTheGivenDeviceType() throws Exception {
		host.connectedMyDevices();
		Intent intent = ConnectTypeManager.getIntentByConnectType("bluetooth");
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), AddRtuActivity.class);
		intent.putExtra(AddRtuActivity.DTU_ID, BleHost.ALIAS);
		intent.putExtra(AddRtuActivity.GROUP_ID, host.dtu.groups.get(0).id);
		intent.putExtra(AddRtuActivity.DEVICE_TYPE, "lighting");
		AddRtuActivity add = Robolectric.buildActivity(AddRtuActivity.class, intent).setup().get();
		add.findViewById(R.id.addRtu).performClick();
		// The add screen finishing marks the command as done; only then is the DTU's pairing group
		// checked.
		BleHost.await("pairing mode", () -> add.isFinishing());
		assertSame(host.dtu.groups.get(0), host.dtu.pairingGroup);
		// The device type passed in must carry through to the InsertRTUActivity intent it starts.
		Intent insert = org.robolectric.Shadows.shadowOf(add).getNextStartedActivity();
		assertEquals("lighting", insert.getStringExtra(InsertRTUActivity.DEVICE_TYPE));
	}

	@Test
	public void matchCodePutsTheDtuInPairingMode() throws Exception {
		MatchCodeActivity screen = openOther(R.id.duima, MatchCodeActivity.class);
		((EditText) screen.findViewById(R.id.etModel)).setText("1");
		((EditText) screen.findViewById(R.id.etGroupid)).setText(host.dtu.groups.get(0).id);
		screen.findViewById(R.id.btnMatchCode).performClick();
		awaitSuccess("success");
		assertSame(host.dtu.groups.get(0), host.dtu.pairingGroup);
	}

	@Test
	public void matchCodeTwoAddsTheDoser() throws Exception {
		MatchCodeTwoActivity screen = openOther(R.id.duima2, MatchCodeTwoActivity.class);
		((EditText) screen.findViewById(R.id.etRtuId)).setText("D0000077");
		((EditText) screen.findViewById(R.id.etRtuName)).setText("Dos77");
		screen.findViewById(R.id.btnMatchCodeTwo).performClick();
		awaitSuccess("success");
		// The newest doser is last in the DTU's list, so the entered id and name must be there.
		DtuStandIn.Rtu doser = host.dtu.dosers.get(host.dtu.dosers.size() - 1);
		assertEquals("D0000077", doser.id);
		assertEquals("Dos77", doser.name);
	}

	@Test
	public void matchCodeThreeReadsTheGroup() throws Exception {
		MatchCodeThreeActivity screen = openOther(R.id.duima3, MatchCodeThreeActivity.class);
		((EditText) screen.findViewById(R.id.etModel)).setText("1");
		((EditText) screen.findViewById(R.id.etGroupid)).setText(host.dtu.groups.get(0).id);
		screen.findViewById(R.id.btnMatchCodeThree).performClick();
		awaitSuccess("success");
		// The DTU's last command is S0016 and no pairing group is set, so this screen reads
		// without starting pairing.
		assertEquals("S0016", host.dtu.received.get(host.dtu.received.size() - 1));
		assertNull(host.dtu.pairingGroup);
	}

	@Test
	public void wifiConfigSetsTheDtusWifi() throws Exception {
		WifiConfigActivity screen = openOther(R.id.wifipeizhi, WifiConfigActivity.class);
		// Nothing is typed first, so the asserted SSID and IP are whatever the screen sends
		// untouched.
		screen.findViewById(R.id.btnWifiConfig).performClick();
		awaitSuccess("wifi配置成功");
		assertEquals("example-wifi", host.dtu.ssid);
		assertEquals("192.168.10.121", host.dtu.netIp);
	}

	@Test
	public void matchCodeTwoSendsTheRtuName() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("dtuId", "10000001");
		params.put("rtuId", "D0000077");
		params.put("rtuName", "Dos77");
		byte[] frame = AnalysisBtRequest.getRequestMessage(new Request("matchCodeTwo", "10000001", "S0015", params));
		// Everything after the first 65 bytes must be dtuId, rtuId and rtuName joined with no
		// separator: 8 + 8 + 5 = 21 characters, so the frame is 86 bytes long.
		assertEquals("10000001D0000077Dos77", new String(frame, 65, frame.length - 65));
	}
}
