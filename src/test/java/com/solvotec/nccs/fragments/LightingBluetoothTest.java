/*
 * Tests DTU detail, the lighting group list and a group's light grid against the DTU run by
 * BleHost. They cover what each screen shows, which message ids the DTU receives and in what
 * order, and how edits reach the DTU. Some tests also read the cloud through host.post after
 * nextQueueRound advances the looper 31 s. Timeouts and partial replies are forced by making
 * host.dtu silent or drop a reply's last piece. The main looper is then advanced 21 s before the
 * screen is reopened to check that its list is whole again.
 */
package com.solvotec.nccs.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvotec.nccs.BleHost;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.DTUDetailActivity;
import com.solvotec.nccs.activities.LightGroupActivity;
import com.solvotec.nccs.activities.LightingActivity;
import com.solvotec.nccs.bean.Lighting;
import com.solvotec.nccs.dialog.LightingDetailDialog;
import com.solvotec.nccs.manager.DTUManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.dtu.DtuStandIn;

/**
 * DTU detail, its lighting groups and one group's lights over Bluetooth against the stand-in DTU.
 */
@RunWith(RobolectricTestRunner.class)
public class LightingBluetoothTest {
	private final BleHost host = new BleHost();

	@After
	public void stop() {
		host.stop();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Going through the decor view lets the View overload serve activities too, alongside rows
		// and dialog windows.
		return text(a.getWindow().getDecorView(), id);
	}

	static View row(Activity a, int i) {
		// getChildAt returns laid-out row views, so i counts from the first visible row and only
		// rows the ListView has created can be reached.
		return ((ListView) a.findViewById(R.id.dtu_lv)).getChildAt(i);
	}

	/** Presses the first button of the dialog on top (YES / OK). */
	private static void confirm() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		// A dialog whose first button has id 0 uses that button, otherwise its tv_up view is
		// pressed; the idle then runs the click's work.
		View yes = d.findViewById(0) != null ? d.findViewById(0) : d.findViewById(R.id.tv_up);
		yes.performClick();
		BleHost.idle();
	}

	@Test
	public void detailShowsTheDtuCountsAndClock() throws Exception {
		// The extra doser makes the doser count 2, while the lighting counts come from host.dtu's
		// default group and its lights.
		host.dtu.dosers.add(new DtuStandIn.Rtu("D9999999", "Dose2", 2));
		DTUDetailActivity detail = host.openDtuDetail();
		assertEquals("1", text(detail, R.id.tv_lighting_group_num));
		assertEquals("2", text(detail, R.id.tv_lighting_rtu_num));
		assertEquals("2", text(detail, R.id.tv_doser_rtu_num));
		assertEquals(detail.getString(R.string.dtu_detail, 4), text(detail, R.id.detail));
		// In US form "MMM dd yyyy" is always 11 characters (three-letter month, two-digit day,
		// four-digit year), so only that prefix of the label is compared with today.
		assertEquals(new SimpleDateFormat("MMM dd yyyy", Locale.US).format(new Date()), text(detail, R.id.date).substring(0, 11));
		// S0022 must come immediately before S0007 in the DTU's received log.
		assertEquals("S0022", host.dtu.received.get(host.dtu.received.indexOf("S0007") - 1));
	}

	@Test
	public void lightingListsTheGroupsAndTemperature() throws Exception {
		DtuStandIn.Group g = new DtuStandIn.Group("G0000099", "Tank2");
		g.power = 110;
		g.lights.add(new DtuStandIn.Rtu("L0000099", "Lamp9", 1));
		host.dtu.groups.add(g);
		LightingActivity lighting = host.openLighting();
		// Row 0 is host.dtu's default group with two lights at 80%. The added group, with one
		// light and power 110, comes second and shows "SUPER" instead of a percentage.
		assertEquals("2", text(row(lighting, 0), R.id.tv_group_number));
		assertEquals("80%", text(row(lighting, 0), R.id.tv_temperature));
		assertEquals("1", text(row(lighting, 1), R.id.tv_group_number));
		assertEquals("SUPER", text(row(lighting, 1), R.id.tv_temperature));
		// The trailing space is part of the label's text.
		assertEquals("76℉ ", text(lighting, R.id.tv_current_temp_value));
		int t = host.dtu.received.indexOf("T0001");
		// One T0001, then S0008, then one S0009 per group (two here), with nothing in between.
		assertEquals(Arrays.asList("T0001", "S0008", "S0009", "S0009"), host.dtu.received.subList(t, t + 4));
	}

	@Test
	public void aGroupListCutByATimeoutListsEveryGroupNextTime() throws Exception {
		host.dtu.groups.add(new DtuStandIn.Group("G0000099", "Tank2"));
		DTUDetailActivity detail = host.openDtuDetail();
		detail.findViewById(R.id.linear_lighting).performClick();
		BleHost.next(detail, LightingActivity.class);
		BleHost.await("the first group's lights asked", () -> host.dtu.received.contains("S0009"));
		host.dtu.setSilent(true); // the second group's S0009 goes unanswered and times out
		BleHost.await("the second group's lights asked", () -> java.util.Collections.frequency(host.dtu.received, "S0009") == 2);
		// Advancing the main looper 21 s lets the unanswered request time out. The reopened screen
		// must still list both groups, so a list cut short by a timeout is not kept.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21));
		host.dtu.setSilent(false);
		detail.findViewById(R.id.linear_lighting).performClick();
		host.awaitRows(BleHost.next(detail, LightingActivity.class), 2);
	}

	@Test
	public void aReplyMissingItsLastPieceLeavesTheNextRepliesWhole() throws Exception {
		DTUDetailActivity detail = host.openDtuDetail();
		host.dtu.loseLastPiece = true;
		detail.findViewById(R.id.linear_lighting).performClick();
		BleHost.next(detail, LightingActivity.class);
		BleHost.await("the temperature asked", () -> host.dtu.received.contains("T0001"));
		// The T0001 reply arrives without its last piece, and the 21 s advance lets it time out;
		// the next open must still read its replies whole and list the one group.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21));
		host.dtu.loseLastPiece = false;
		detail.findViewById(R.id.linear_lighting).performClick();
		host.awaitRows(BleHost.next(detail, LightingActivity.class), 1);
	}

	@Test
	public void settingAGroupsPowerReachesTheDtu() throws Exception {
		LightingActivity lighting = host.openLighting();
		row(lighting, 0).findViewById(R.id.tv_temperature).performClick();
		((antistatic.spinnerwheel.AbstractWheel) lighting.findViewById(R.id.set_sun)).setCurrentItem(11); // 50%
		lighting.findViewById(R.id.save).performClick();
		// Both the DTU's stored power and the success toast must appear before the row is checked
		// for 50%.
		BleHost.await("the power set", () -> host.dtu.groups.get(0).power == 50
				&& lighting.getString(R.string.setting_successful).equals(BleHost.latestToast()));
		assertEquals("50%", text(row(lighting, 0), R.id.tv_temperature));
	}

	/** The home screen's next round of the command queue, which sends the changes made over Bluetooth to the cloud. */
	private static void nextQueueRound() {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
	}

	/** The cloud's group list of the DTU. */
	private String cloudGroups() throws Exception {
		// The reply is turned into a string so callers can simply search it for a group id.
		return host.post("lightingGroupList", "sessionId=" + com.solvotec.nccs.utils.SettingUtils.getSessionId() + "&dtuId="
				+ BleHost.ALIAS).toString();
	}

	@Test
	public void addingAGroupListsIt() throws Exception {
		LightingActivity lighting = host.openLighting();
		lighting.findViewById(R.id.btn_right_two).performClick();
		confirm();
		host.awaitRows(lighting, 2);
		assertEquals(2, host.dtu.groups.size());
		// A freshly added group has no lights, so its count reads "0".
		assertEquals("0", text(row(lighting, 1), R.id.tv_group_number));
		String added = host.dtu.groups.get(1).id;
		nextQueueRound();
		// Changes made over Bluetooth reach the cloud only in the queue round, so the cloud is
		// polled until the new group's id shows up.
		BleHost.await("the group in the cloud", () -> cloudGroups().contains(added));
	}

	@Test
	public void deletingAGroupDropsIt() throws Exception {
		LightingActivity lighting = host.openLighting();
		String deleted = host.dtu.groups.get(0).id;
		lighting.findViewById(R.id.btn_right).performClick();
		// The idle lets the press on btn_right take effect before the row's delete icon is looked
		// up.
		BleHost.idle();
		row(lighting, 0).findViewById(R.id.iv_lighting_group_del_icon).performClick();
		confirm();
		host.awaitRows(lighting, 0);
		assertTrue(host.dtu.groups.isEmpty());
		nextQueueRound(); // the deletion leaves the queue empty
		// Only once the CommandManager queue is empty is the cloud checked for the group's
		// absence.
		BleHost.await("the queue sent", () -> com.solvotec.nccs.bluetooth.CommandManager.getInstance().findAll().isEmpty());
		assertFalse(cloudGroups().contains(deleted));
	}

	@Test
	public void renamingAGroupShowsTheNewName() throws Exception {
		LightingActivity lighting = host.openLighting();
		row(lighting, 0).findViewById(R.id.btn_rename).performClick();
		BleHost.idle();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("Reef");
		confirm();
		BleHost.await("the new name", () -> "Reef".equals(text(row(lighting, 0), R.id.tv_group_name)));
		// Renaming must leave the Bluetooth link to the DTU connected.
		assertTrue(DTUManager.getInstance().isConnectedBT(BleHost.ALIAS));
	}

	/** Edit, then taps the lights at the given places. */
	private static void select(LightGroupActivity group, int... at) {
		group.findViewById(R.id.tv_right).performClick();
		// The idle lets the grid redraw after tv_right before its children are read and clicked.
		BleHost.idle();
		GridView grid = (GridView) group.findViewById(R.id.gv_ligthing_group);
		for (int i : at)
			grid.performItemClick(grid.getChildAt(i), i, i);
		BleHost.idle();
	}

	@Test
	public void groupListsItsLights() throws Exception {
		host.dtu.groups.get(0).lights.get(1).status = 0xC8;
		LightGroupActivity group = host.openGroup(0);
		GridView grid = (GridView) group.findViewById(R.id.gv_ligthing_group);
		// Light 1, set to status 0xC8, is listed first as STATE_FAULT and light 0 follows as
		// STATE_ON, so a faulted light is placed ahead of working ones.
		assertEquals(host.dtu.groups.get(0).lights.get(1).id, ((Lighting) grid.getItemAtPosition(0)).rtuId);
		assertEquals(Lighting.STATE_FAULT, ((Lighting) grid.getItemAtPosition(0)).state);
		assertEquals(Lighting.STATE_ON, ((Lighting) grid.getItemAtPosition(1)).state);
		assertEquals(host.dtu.groups.get(0).lights.get(0).id, text(grid.getChildAt(1), R.id.tv_rtu_item));
	}

	@Test
	public void aLightsDetailShowsItsBallast() throws Exception {
		host.dtu.groups.get(0).lights.get(0).power = 0x03;
		LightGroupActivity group = host.openGroup(0);
		GridView grid = (GridView) group.findViewById(R.id.gv_ligthing_group);
		// Light 0's position is looked up instead of assumed, because the grid's order depends on
		// the lights' states; its power 0x03 must read "Ballast: 100W".
		int at = host.dtu.groups.get(0).lights.get(0).id.equals(((Lighting) grid.getItemAtPosition(0)).rtuId) ? 0 : 1;
		grid.performItemClick(grid.getChildAt(at), at, at);
		BleHost.await("the light's detail", () -> ShadowDialog.getLatestDialog() instanceof LightingDetailDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("ID：" + host.dtu.groups.get(0).lights.get(0).id, text(d.getWindow().getDecorView(), R.id.tv_id));
		assertEquals("Ballast: 100W", text(d.getWindow().getDecorView(), R.id.tv_power));
	}

	@Test
	public void movingLightsPutsThemInTheOtherGroup() throws Exception {
		host.dtu.groups.get(0).lights.add(new DtuStandIn.Rtu("L0000098", "Lamp8", 1));
		host.dtu.groups.add(new DtuStandIn.Group("G0000099", "Tank2"));
		LightGroupActivity group = host.openGroup(0);
		// Group 0 now holds three lights; positions 0 and 2 move into the empty second group,
		// leaving one light in group 0.
		select(group, 0, 2);
		group.findViewById(R.id.ll_chg_group).performClick();
		BleHost.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.change).performClick();
		host.awaitLights(group, 1);
		assertEquals(2, host.dtu.groups.get(1).lights.size());
		assertEquals(1, host.dtu.groups.get(0).lights.size());
		assertEquals(host.dtu.groups.get(0).lights.get(0).id,
				((Lighting) ((GridView) group.findViewById(R.id.gv_ligthing_group)).getItemAtPosition(0)).rtuId);
	}

	@Test
	public void deletingLightsRemovesThemFromTheDtu() throws Exception {
		host.dtu.groups.get(0).lights.add(new DtuStandIn.Rtu("L0000098", "Lamp8", 1));
		LightGroupActivity group = host.openGroup(0);
		// Two of group 0's three lights are selected and deleted after the confirm, leaving one
		// both on the DTU and in the grid.
		select(group, 0, 1);
		group.findViewById(R.id.ll_delete_group).performClick();
		BleHost.idle();
		confirm();
		host.awaitLights(group, 1);
		assertEquals(1, host.dtu.groups.get(0).lights.size());
		assertEquals(host.dtu.groups.get(0).lights.get(0).id,
				((Lighting) ((GridView) group.findViewById(R.id.gv_ligthing_group)).getItemAtPosition(0)).rtuId);
	}

	@Test
	public void aLightTappedOnceTheDtuIsOnlineShowsItsDetail() throws Exception {
		LightGroupActivity group = host.openGroup(0); // the cloud has the DTU offline
		host.server.setOnline(BleHost.ALIAS, true);
		// 31 s on the looper lets My Devices poll the server again and mark the DTU online before
		// a light is tapped.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
		BleHost.await("My Devices' next poll sees it online", () -> DTUManager.getInstance().getOnlineStateByDtuId(BleHost.ALIAS));
		GridView grid = (GridView) group.findViewById(R.id.gv_ligthing_group);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		BleHost.await("the light's detail", () -> ShadowDialog.getLatestDialog() instanceof LightingDetailDialog
				&& ShadowDialog.getLatestDialog().isShowing());
	}
}
