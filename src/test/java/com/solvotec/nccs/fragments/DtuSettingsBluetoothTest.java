/*
 * Exercises the DTU settings and firmware screens through Robolectric against the DTU run by
 * BleHost and its HTTP server, host.server. setting() reaches a settings page by opening DTU
 * detail, waiting for its opening read, then picking a row of the settings menu. The firmware
 * tests instead watch DTU detail compare the version the DTU reports with the server's. Where the
 * update screen schedules its writes, awaitTicking advances the looper clock. A RecordingLink
 * swapped into the update screen captures raw frames so their header fields, per-packet CRCs and
 * joined payload can be checked against the firmware file.
 */
package com.solvotec.nccs.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvotec.nccs.BleHost;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.CheckVersionActivity;
import com.solvotec.nccs.activities.DTUDetailActivity;
import com.solvotec.nccs.activities.DTUSettingActivity;
import com.solvotec.nccs.activities.DTUSettingDataActivity;
import com.solvotec.nccs.activities.DTUSettingWIFIActivity;
import com.solvotec.nccs.bean.DTUVersionInfo;
import com.solvotec.nccs.bluetooth.Ble;
import com.solvotec.nccs.bluetooth.BluetoothResponseListener;
import com.solvotec.nccs.bluetooth.protocol.Request;
import com.solvotec.nccs.dialog.WarningDialog;
import com.solvotec.nccs.dialog.WifiDialog;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.utils.NccsUtils;
import com.solvotec.nccs.utils.SettingUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import antistatic.spinnerwheel.AbstractWheel;

/**
 * DTU settings over Bluetooth, from DTU detail, against the stand-in DTU and the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DtuSettingsBluetoothTest {
	private final BleHost host = new BleHost();

	@After
	public void stop() {
		host.stop();
	}

	/** DTU detail's settings button, then row n of the settings menu (0 Wi-Fi, 1 date and time, 2 firmware). */
	private <T extends Activity> T setting(int row, Class<T> type) throws Exception {
		DTUDetailActivity detail = host.openDtuDetailAsItOpens();
		// Waiting for S0006 and then idling lets the detail screen's opening exchange finish
		// before the settings button is pressed.
		BleHost.await("the detail read", () -> host.dtu.received.contains("S0006"));
		BleHost.idle();
		detail.findViewById(R.id.btn_right).performClick();
		DTUSettingActivity settings = BleHost.next(detail, DTUSettingActivity.class);
		((LinearLayout) settings.findViewById(R.id.linear_wifi)).getChildAt(row).performClick();
		return BleHost.next(settings, type);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the app's latest toast (its own toast view). */
	private static String toast() {
		BleHost.idle();
		// The idle first runs any posted work that shows a toast, so the text read belongs to the
		// click just made.
		return BleHost.latestToast();
	}

	/** Like BleHost.await, with the main looper's clock running (for the screens' delayed steps). */
	private static void awaitTicking(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 40000; // a 4096-byte packet takes some 20 s in 20-byte writes
		// Each pass checks the condition, then moves the main looper's clock 20 ms and sleeps 10
		// ms of real time, so both scheduled posts and work that needs real time can advance.
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}

	@Test
	public void wifiSettingsReadAndSetOverBluetooth() throws Exception {
		host.dtu.ssid = "Home";
		host.dtu.password = "old-pass";
		host.dtu.connectNet = 0;
		DTUSettingWIFIActivity wifi = setting(0, DTUSettingWIFIActivity.class);
		// The ssid field is filled from the DTU's reply, and connectNet 0 gives the not-connected
		// label asserted below.
		BleHost.await("the DTU's Wi-Fi settings", () -> text(wifi, R.id.ssid).equals("Home"));
		assertEquals("old-pass", text(wifi, R.id.pwd));
		assertEquals("WIFI is not connected", text(wifi, R.id.txt_is_wifi));

		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// These two scan results fill the Wi-Fi picker; position 1 of its list is expected to be
		// "Lab".
		shadowOf(wm).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Office", "00:11:22:33:44:55", "", -40, 2412),
				ShadowScanResult.newInstance("Lab", "00:11:22:33:44:66", "", -60, 2437)));
		wifi.findViewById(R.id.ssid_scan).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof WifiDialog);
		ListView ssids = (ListView) picker.findViewById(R.id.list);
		assertEquals(2, ssids.getCount());
		ssids.performItemClick(null, 1, 1);
		BleHost.idle();
		assertEquals("Lab", text(wifi, R.id.ssid));

		((EditText) wifi.findViewById(R.id.pwd)).setText("lab-pass");
		((EditText) wifi.findViewById(R.id.ip)).setText("192.168.1.300");
		((EditText) wifi.findViewById(R.id.dns)).setText("8.8.8.8");
		// The address's last octet, 300, is out of range, so this join must stop at the toast
		// without sending a frame; that is why S0013 is counted exactly once at the end.
		wifi.findViewById(R.id.bt_join).performClick();
		assertEquals("Please input the correct ip", toast());
		((EditText) wifi.findViewById(R.id.ip)).setText("192.168.1.30");
		wifi.findViewById(R.id.bt_join).performClick();
		// After the valid join, the label turns to connected and the DTU's own fields hold the new
		// SSID, password, address and DNS, with dhcp at 1.
		BleHost.await("the Wi-Fi set", () -> text(wifi, R.id.txt_is_wifi).equals("WIFI is connected"));
		assertEquals("Lab", host.dtu.ssid);
		assertEquals("lab-pass", host.dtu.password);
		assertEquals(1, host.dtu.dhcp);
		assertEquals("192.168.1.30", host.dtu.netIp);
		assertEquals("8.8.8.8", host.dtu.netDns);
		assertEquals(1, host.dtu.received.stream().filter("S0013"::equals).count());
	}

	@Test
	public void dtuClockSetFromTheWheels() throws Exception {
		DTUSettingDataActivity data = setting(1, DTUSettingDataActivity.class);
		data.findViewById(R.id.manual_select_time).performClick();
		int year = Calendar.getInstance().get(Calendar.YEAR) + 2; // the year wheel as it starts
		((AbstractWheel) data.findViewById(R.id.time_mouth)).setCurrentItem(5);
		((AbstractWheel) data.findViewById(R.id.time_data)).setCurrentItem(4);
		((AbstractWheel) data.findViewById(R.id.time_hours)).setCurrentItem(14);
		((AbstractWheel) data.findViewById(R.id.time_minute)).setCurrentItem(30);
		((AbstractWheel) data.findViewById(R.id.time_second)).setCurrentItem(0);
		// Month item 5 shows as "Jun" and day item 4 as "5", so those two wheels count from zero,
		// while hours, minutes and seconds show their item numbers directly.
		assertEquals("Jun 5," + year + "  14:30:00", text(data, R.id.tv_select_time));
		data.findViewById(R.id.tv_right).performClick();
		BleHost.await("the time set", () -> "Time set successfully".equals(toast()));
		// The DTU's clock string begins with year, month, day, hour and minute, so its first 12
		// characters are the year followed by 06051430.
		assertEquals(year + "06051430", host.dtu.clock().substring(0, 12));
	}

	@Test
	public void upToDateDtuDetailOffersNoUpgrade() throws Exception {
		host.openDtuDetailAsItOpens();
		// With no newer version on the server, the detail screen goes on to send S0007 and shows
		// no upgrade WarningDialog.
		BleHost.await("the detail asked for", () -> host.dtu.received.contains("S0007"));
		assertFalse(ShadowDialog.getLatestDialog() instanceof WarningDialog);
	}

	@Test
	public void detailTellsTheServerTheDtusFirmware() throws Exception {
		host.server.setDeviceVersion("1.0.2", "0", "Brighter");
		host.dtu.firmwareVer = "1.0.1"; // the server still holds 1.0.0 for it
		host.openDtuDetailAsItOpens();
		// The detail screen must write the DTU's reported 1.0.1 both into DTUManager and to the
		// server, and because 1.0.2 is newer it still shows the upgrade offer.
		BleHost.await("the server's reply", () -> !"1.0.0".equals(localVersion()));
		assertEquals("1.0.1", localVersion());
		assertEquals("1.0.1", serverVersion());
		assertTrue(ShadowDialog.getLatestDialog() instanceof WarningDialog);
		assertFalse(host.dtu.received.contains("S0007")); // no detail behind the open offer
	}

	private static String localVersion() {
		// Reads the DTU record held by the DTUManager singleton, which the detail screen updates
		// from the DTU's reply.
		return DTUManager.getInstance().getDtuById(BleHost.ALIAS).getSoftwareVersion();
	}

	/** The firmware version the cloud stand-in holds for the user's DTU. */
	private String serverVersion() throws Exception {
		// Scans the getDtuList reply for the entry whose aliasId matches. It returns null when
		// there is none, which is why callers write "1.0.1".equals(...) instead of calling equals
		// on the result.
		for (JsonElement d : host.post("getDtuList", "sessionId=" + SettingUtils.getSessionId()).getAsJsonObject("responseBody")
				.getAsJsonArray("dtuList"))
			if (d.getAsJsonObject().get("aliasId").getAsString().equals(BleHost.ALIAS))
				return d.getAsJsonObject().get("softwareVersion").getAsString();
		return null;
	}

	@Test
	public void detailOffersTheNewFirmwareAndInstallsIt() throws Exception {
		host.server.setDeviceVersion("1.0.1", "0", "Brighter");
		DTUDetailActivity detail = host.openDtuDetailAsItOpens();
		BleHost.await("the upgrade offer", () -> ShadowDialog.getLatestDialog() instanceof WarningDialog);
		ShadowDialog.getLatestDialog().findViewById(0).performClick(); // Update
		// Update starts CheckVersionActivity from the detail screen; that screen reads the DTU's
		// current 1.0.0 and shows the server's 1.0.1 as available.
		CheckVersionActivity check = BleHost.next(detail, CheckVersionActivity.class);
		BleHost.await("the firmware read", () -> text(check, R.id.txt_current_version).equals("1.0.0"));
		assertEquals("1.0.1", text(check, R.id.txt_available_version));

		check.findViewById(R.id.btnUpdate).performClick();
		// The update screen's writes run on the main looper's clock, so this waits with
		// awaitTicking until the DTU reports 1.0.1.
		awaitTicking("the upgrade", () -> text(check, R.id.txt_current_version).equals("1.0.1"));
		assertEquals("1.0.1", host.dtu.firmwareVer);
		assertTrue(host.dtu.received.contains("S0014"));
		assertEquals(2, host.dtu.received.stream().filter("S0023"::equals).count()); // every packet of the offered file
		BleHost.await("the server told", () -> "1.0.1".equals(serverVersion()));
		// After a successful install the detail screen is finishing as well.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void crc16IsModbus() {
		// The nine ASCII digits are the usual CRC check input; the expected value pins the CRC
		// variant that the start and packet frames below carry.
		assertEquals(0x4B37, NccsUtils.getCRC16("123456789".getBytes()));
	}

	/** A Bluetooth link that records the frames a screen sends and answers each at once with success. */
	private static class RecordingLink extends Ble {
		/**
		 * A copy-on-write list lets the test thread read size() and entries while sendBT keeps
		 * adding frames.
		 */
		final List<byte[]> frames = new CopyOnWriteArrayList<byte[]>();
		final BluetoothResponseListener screen;

		RecordingLink(BluetoothResponseListener screen) {
			super(RuntimeEnvironment.getApplication());
			this.screen = screen;
		}

		@Override
		public void sendBT(byte[] data, Request request) {
			frames.add(data);
			// The success reply, code 0, is posted to the main looper instead of delivered inline,
			// so sendBT returns before the screen sees it. It carries the request's message id so
			// the screen matches it to the frame just sent.
			new Handler(Looper.getMainLooper()).post(() -> screen.onMessageRecive(0, "", new JSONObject(), request.getMessageID()));
		}

		String id(byte[] frame) {
			// Every frame holds its message id as five characters starting at byte 52, such as
			// S0014 or S0023.
			return new String(frame, 52, 5);
		}
	}

	@Test
	public void firmwareFileGoesOutIn4096BytePackets() throws Exception {
		byte[] file = Files.readAllBytes(Paths.get("stubs/standin/cloud/files/dtu-firmware.bin"));
		DTUDetailActivity detail = host.openDtuDetailAsItOpens();
		BleHost.await("the detail read", () -> host.dtu.received.contains("S0006"));
		BleHost.idle();
		DTUVersionInfo offer = new DTUVersionInfo();
		offer.versionNumber = "1.1.0";
		offer.fileUrl = "http://127.0.0.1:" + host.server.port() + "/files/dtu-firmware.bin";
		CheckVersionActivity.actionActivity(detail, BleHost.ALIAS, "bluetooth", false, offer);
		CheckVersionActivity check = BleHost.next(detail, CheckVersionActivity.class);
		// The link is swapped only after the firmware read, so the read still reaches host.dtu and
		// only the upgrade frames are recorded.
		BleHost.await("the firmware read", () -> text(check, R.id.txt_current_version).equals("1.0.0"));
		CheckVersionFragment screen = (CheckVersionFragment) check.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		RecordingLink link = new RecordingLink(screen);
		// setBle replaces the update screen's Bluetooth link, and from here each frame it sends
		// lands in link.frames.
		screen.getBTClient().setBle(link);

		check.findViewById(R.id.btnUpdate).performClick();
		// Ceiling division: a 5000-byte file gives (5000 + 4095) / 4096 = 2 packets, of 4096 and
		// 904 bytes, sent after the one S0014 start frame.
		int packets = (file.length + 4095) / 4096;
		awaitTicking("every packet", () -> link.frames.size() == 1 + packets);
		byte[] start = link.frames.get(0);
		assertEquals("S0014", link.id(start));
		// ByteBuffer reads big-endian by default. Bytes 73 to 76 hold the whole file's length, and
		// bytes 77 and 78 hold its CRC, masked with 0xFFFF so it compares as unsigned.
		assertEquals(file.length, ByteBuffer.wrap(start, 73, 4).getInt());
		assertEquals(NccsUtils.getCRC16(file), ByteBuffer.wrap(start, 77, 2).getShort() & 0xFFFF);
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		for (int n = 0; n < packets; n++) {
			byte[] f = link.frames.get(n + 1);
			// Each S0023 frame holds its packet number at byte 73, the payload length at 74, the
			// payload CRC at 76, and the payload from 78 up to the last two bytes, which are not
			// part of it.
			assertEquals("S0023", link.id(f));
			assertEquals(n, f[73]);
			// Only the last packet can be shorter: with 5000 bytes, n = 1 gives min(4096, 5000 -
			// 4096) = 904.
			int length = Math.min(4096, file.length - n * 4096);
			assertEquals(length, ByteBuffer.wrap(f, 74, 2).getShort());
			byte[] pack = Arrays.copyOfRange(f, 78, f.length - 2);
			assertEquals(length, pack.length);
			assertEquals(NccsUtils.getCRC16(pack), ByteBuffer.wrap(f, 76, 2).getShort() & 0xFFFF);
			sent.write(pack);
		}
		// Joined in packet order, the payloads must rebuild the file byte for byte, so no packet
		// is dropped, repeated or out of order.
		assertArrayEquals(file, sent.toByteArray());
	}
}
