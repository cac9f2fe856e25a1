/*
 * Drives the doser screens through Robolectric while BleHost runs a DTU that answers over
 * Bluetooth, then checks both what the screens show and what host.dtu recorded or changed. Each
 * test opens DTU detail and waits for its counts. It then starts DoserActivity with a hand-built
 * intent and waits in awaitRows until the list, the DTU's received log and the loading dialog all
 * settle. Changes go through clicks and confirm dialogs, and the test polls the DTU's fields with
 * BleHost.await because replies arrive asynchronously.
 */
package com.solvotec.nccs.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solvotec.nccs.BleHost;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.DTUDetailActivity;
import com.solvotec.nccs.activities.DoserActivity;
import com.solvotec.nccs.activities.SetDorserTargetActivity;
import com.solvotec.nccs.manager.ConnectTypeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.dtu.DtuStandIn;

/**
 * The doser jobs over Bluetooth (S0012, D0000, D0021, S0004, D0001-D0004): DTU detail, Doser, against the stand-in DTU.
 */
@RunWith(RobolectricTestRunner.class)
public class DoserBluetoothTest {
	private final BleHost host = new BleHost();
	private DoserActivity doser;
	private ListView list;

	@After
	public void stop() {
		host.stop();
	}

	/** DTU detail over Bluetooth, then Doser with the intent its doser row builds (the row is hidden on every connection). */
	private void openDosers(int rows) throws Exception {
		DTUDetailActivity detail = host.openDtuDetail();
		// The doser count reads "--" until DTU detail has its answer, so DoserActivity is only
		// built once that read is done.
		BleHost.await("the counts", () -> !"--".equals(((TextView) detail.findViewById(R.id.tv_doser_rtu_num)).getText().toString()));
		Intent intent = ConnectTypeManager.getIntentByConnectType("bluetooth").setClass(detail, DoserActivity.class)
				.putExtra("dtu_id", BleHost.ALIAS).putExtra("device_type", "doser");
		doser = Robolectric.buildActivity(DoserActivity.class, intent).setup().get();
		list = (ListView) doser.findViewById(R.id.lv_doser);
		awaitRows(rows);
	}

	private void awaitRows(int rows) throws Exception {
		// All three must hold: a matching row count alone could come before any frame reached the
		// DTU, and the loading dialog must also be cleared.
		BleHost.await(rows + " doser rows", () -> list.getCount() == rows && host.dtu.received.size() > 0
				&& com.solvotec.nccs.utils.AlertUtils.loadingDialog == null);
	}

	private View row(int i) {
		// A null convertView makes the adapter build a fresh row from its data, so the result does
		// not depend on which rows are laid out.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsEachDoserWithItsOwnReadings() throws Exception {
		DtuStandIn.Rtu second = new DtuStandIn.Rtu("D0000099", "Dose2", 2);
		second.ec = 30;
		second.ph = 65;
		// Status 0xC2 is the value the unchecked box is expected for below, the same value the
		// switch-off test waits for.
		second.status = 0xC2;
		host.dtu.dosers.add(second);
		openDosers(2);
		View first = row(0), other = row(1);
		assertEquals("Dose1", text(first, R.id.tv_dosername));
		assertEquals("12", text(first, R.id.tv_ec_value));
		assertEquals("70", text(first, R.id.tv_ph_value));
		assertTrue(((CheckBox) first.findViewById(R.id.cb_on_off)).isChecked());
		assertEquals("Dose2", text(other, R.id.tv_dosername));
		assertEquals("30", text(other, R.id.tv_ec_value));
		assertEquals("65", text(other, R.id.tv_ph_value));
		assertEquals(false, ((CheckBox) other.findViewById(R.id.cb_on_off)).isChecked());
	}

	@Test
	public void addsADoser() throws Exception {
		openDosers(1);
		doser.findViewById(R.id.btn_right_two).performClick();
		BleHost.confirmWarning();
		awaitRows(2);
		assertEquals(2, host.dtu.dosers.size());
		assertEquals(host.dtu.dosers.get(1).name, text(row(1), R.id.tv_dosername));
	}

	@Test
	public void deletingTheLastDoserEmptiesTheList() throws Exception {
		openDosers(1);
		doser.findViewById(R.id.btn_right).performClick();
		row(0).findViewById(R.id.iv_doser_icon).performClick();
		BleHost.confirmWarning();
		awaitRows(0);
		assertTrue(host.dtu.dosers.isEmpty());
	}

	@Test
	public void switchesADoserOffAndOn() throws Exception {
		openDosers(1);
		CheckBox onOff = (CheckBox) row(0).findViewById(R.id.cb_on_off);
		onOff.performClick();
		// Switching off leaves status 0xC2 on the DTU's own record, and switching back on leaves
		// 0xC1.
		BleHost.await("switched off", () -> host.dtu.dosers.get(0).status == 0xC2);
		onOff.performClick();
		BleHost.await("switched on", () -> host.dtu.dosers.get(0).status == 0xC1);
	}

	/** The target keypad's result, as the Doser screen receives it. */
	private void enterTarget(int rowPart, int... keys) throws Exception {
		row(0).findViewById(rowPart).performClick();
		// The row click only records the keypad's intent, and the keypad is built from that exact
		// intent so it gets the extras the Doser screen put in.
		Intent toKeypad = shadowOf(doser).getNextStartedActivity();
		SetDorserTargetActivity keypad = Robolectric.buildActivity(SetDorserTargetActivity.class, toKeypad).setup().get();
		for (int key : keys)
			keypad.findViewById(key).performClick();
		keypad.findViewById(R.id.ok).performClick();
		// Robolectric does not carry a result between separately built activities, so the keypad's
		// result code and intent are handed to the Doser screen by hand; the idle then runs the
		// work that follows.
		shadowOf(doser).receiveResult(toKeypad, shadowOf(keypad).getResultCode(), shadowOf(keypad).getResultIntent());
		BleHost.idle();
	}

	@Test
	public void setsEcAndPhTargets() throws Exception {
		openDosers(1);
		// Keys 1, 2, 0, 0 give an EC target of 1200. Keys 6, point, 5 give a pH target the DTU
		// stores as 65 and the row shows as "6.5", so pH is kept in tenths.
		enterTarget(R.id.rl_ec, R.id.tv1, R.id.tv2, R.id.tv0, R.id.tv0);
		BleHost.await("the EC target", () -> host.dtu.dosers.get(0).ecTarget == 1200);
		enterTarget(R.id.rl_ph, R.id.tv6, R.id.point, R.id.tv5);
		BleHost.await("the pH target", () -> host.dtu.dosers.get(0).phTarget == 65);
		assertEquals("1200", text(row(0), R.id.tv_ec_target_value));
		assertEquals("6.5", text(row(0), R.id.tv_ph_target_value));
	}
}
