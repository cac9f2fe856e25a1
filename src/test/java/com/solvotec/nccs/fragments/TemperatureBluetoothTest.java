/*
 * Each test opens TemperatureActivity over Bluetooth through DTU detail and the Lighting screen's
 * temperature row, and waits for the DTU's stored values to show. It then leaves unchanged, saves
 * an edit, or has a save refused, and reads the outcome back from host.dtu's tempSet and received
 * commands or from the screen's fields.
 */
package com.solvotec.nccs.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solvotec.nccs.BleHost;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.LightingActivity;
import com.solvotec.nccs.activities.TemperatureActivity;
import com.solvotec.nccs.bluetooth.protocol.ProtocolTest;
import com.solvotec.nccs.bluetooth.protocol.TypeConvert;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import antistatic.spinnerwheel.AbstractWheel;

/**
 * The temperature settings over Bluetooth (T0003, T0000): DTU detail, Lighting, its temperature bar, against the stand-in DTU.
 */
@RunWith(RobolectricTestRunner.class)
public class TemperatureBluetoothTest {
	private final BleHost host = new BleHost();

	@After
	public void stop() {
		host.stop();
	}

	private TemperatureActivity openTemperature() throws Exception {
		LightingActivity lighting = host.openLighting();
		TemperatureActivity temp = BleHost.tapOpen(lighting, R.id.line_temp, TemperatureActivity.class);
		TextView up = (TextView) temp.findViewById(R.id.tv_up_temp);
		// Waiting for 85 ensures the DTU's stored settings have reached the screen before any test
		// acts on it.
		BleHost.await("the settings", () -> "85".equals(up.getText().toString()));
		return temp;
	}

	@Test
	public void leavingUnchangedSettingsAsksNothing() throws Exception {
		TemperatureActivity temp = openTemperature();
		temp.findViewById(R.id.btn_left).performClick();
		// With nothing changed, leaving finishes the screen at once, with no dialog to answer.
		assertTrue(temp.isFinishing());
	}

	@Test
	public void readsAndSavesTheTemperatureSettings() throws Exception {
		TemperatureActivity temp = openTemperature();
		TextView up = (TextView) temp.findViewById(R.id.tv_up_temp);
		assertEquals("95", ((TextView) temp.findViewById(R.id.tv_down_temp)).getText().toString());
		assertTrue(((CheckBox) temp.findViewById(R.id.ck_up_toggle)).isChecked());

		// Opens the picker for the upper value; wheel index 80 - 70 = 10 picks 80 if its first
		// item is 70, which matches the 80 expected first in tempSet.
		temp.findViewById(R.id.linear_up_temp).performClick();
		((AbstractWheel) temp.findViewById(R.id.set_sun)).setCurrentItem(80 - 70);
		temp.findViewById(R.id.tv_selecot_power_ok).performClick();
		temp.findViewById(R.id.ck_down_toggle).performClick();
		temp.findViewById(R.id.tv_right).performClick();
		// The wait ends once tempSet's last element becomes 1; the full check then shows 80 from
		// the wheel and the 95 read at open unchanged.
		BleHost.await("the settings saved", () -> host.dtu.tempSet[4] == 1);
		assertArrayEquals(new int[] { 80, 3, 1, 95, 1 }, host.dtu.tempSet);
	}

	@Test
	public void aRefusedSaveKeepsTheFieldsTappable() throws Exception {
		TemperatureActivity temp = openTemperature();
		temp.findViewById(R.id.ck_down_toggle).performClick(); // the value picker is never opened
		host.dtu.setSilent(true); // the DTU's answer is the refusal below
		temp.findViewById(R.id.tv_right).performClick();
		// Waits until T0000 has reached the DTU, so the injected refusal arrives after the
		// request.
		BleHost.await("the save sent", () -> host.dtu.received.contains("T0000"));
		Intent refusal = new Intent("solvotec_lib_ble.ACTION_DATA_AVAILABLE").setPackage(temp.getPackageName());
		// The refusal reaches the screen as a BLE data broadcast limited to the app's own package,
		// with CRLF appended to the reply bytes.
		refusal.putExtra("Data", TypeConvert.byteMerge(ProtocolTest.reply("T0000", 'R', ""), "\r\n".getBytes()));
		temp.sendBroadcast(refusal);
		BleHost.idle();
		// After the refusal the fields keep the values read at open.
		assertEquals("85", ((TextView) temp.findViewById(R.id.tv_up_temp)).getText().toString());
		assertEquals("95", ((TextView) temp.findViewById(R.id.tv_down_temp)).getText().toString());
		// Tapping the lower field must still open the value picker.
		temp.findViewById(R.id.linear_down_temp).performClick();
		assertEquals(View.VISIBLE, temp.findViewById(R.id.linear_select_power).getVisibility());
	}
}
