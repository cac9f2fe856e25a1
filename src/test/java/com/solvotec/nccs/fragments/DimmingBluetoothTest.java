/*
 * Tests dimming programs over Bluetooth against DtuStandIn, whose first group is given power 255
 * and three slots before each test. openEditor taps the group row's program button, picks the
 * number or chart mode in the dialog, builds the editor, and waits until the loading dialog is
 * gone and the DTU's last received message is L0009. rows reads the number editor's five rows and
 * program formats the slots the DTU holds. The tests check reading and saving in both editors,
 * applying a program from history, and the default segment when no link exists.
 */
package com.solvotec.nccs.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvotec.nccs.BleHost;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.DimmingProgramActivity;
import com.solvotec.nccs.activities.DimmingProgramHistoryActivity;
import com.solvotec.nccs.activities.NewDimmingProgramActivity;
import com.solvotec.nccs.activities.LightingActivity;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.widget.TimeTextView;
import com.solvotec.nccs.widget.linechart.DrawLineGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import antistatic.spinnerwheel.AbstractWheel;
import standin.dtu.DtuStandIn;

/**
 * The dimming program over Bluetooth (L0009, L0008 + L0006): DTU detail, Lighting, an auto group's program button, both
 * editors and the history, against the stand-in DTU.
 */
@RunWith(RobolectricTestRunner.class)
public class DimmingBluetoothTest {
	private final BleHost host = new BleHost();
	/**
	 * The slots are stored as {start HHMM, end HHMM, power}; editorScreen is kept so the history
	 * test can drive the editor's lifecycle.
	 */
	private DtuStandIn.Group group;
	private LightingActivity lighting;
	private ActivityController<? extends Activity> editorScreen;

	@Before
	public void autoGroup() {
		group = host.dtu.groups.get(0);
		// Every save test expects power 255 afterwards; the chart test sets 80 first to see the
		// save set 255 again.
		group.power = 255;
		group.program.add(new int[] { 0, 600, 0 });
		group.program.add(new int[] { 600, 1830, 80 });
		group.program.add(new int[] { 1830, 2400, 110 });
	}

	@After
	public void stop() {
		host.stop();
	}

	/** The group row's program button, the mode dialog (number or chart editor), OK. */
	private <T extends Activity> T openEditor(int mode, Class<T> editor) throws Exception {
		ListView groups = (ListView) lighting.findViewById(R.id.dtu_lv);
		// A fresh row is built from the adapter and its program button tapped; idle then shows the
		// mode dialog.
		groups.getAdapter().getView(0, null, groups).findViewById(R.id.btn_autosetting).performClick();
		BleHost.idle();
		android.app.Dialog select = ShadowDialog.getLatestDialog();
		((RadioGroup) select.findViewById(R.id.rg_mode)).check(mode);
		select.findViewById(R.id.tv_up).performClick();
		Intent next = shadowOf(lighting).getNextStartedActivity();
		editorScreen = Robolectric.buildActivity(editor, next).setup();
		T opened = editor.cast(editorScreen.get());
		View chart = opened.findViewById(R.id.drawline);
		// createBitmap needs a width and height above zero, so the chart must already have a size
		// when it is drawn.
		if (chart != null) // the chart's first frame, as the phone draws it (Robolectric draws nothing)
			chart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(chart.getWidth(), chart.getHeight(),
					android.graphics.Bitmap.Config.ARGB_8888)));
		// Waiting for L0009 as the last message received, with no loading dialog, ensures the
		// program read has been answered before the screen is checked.
		BleHost.await("the program read", () -> com.solvotec.nccs.utils.AlertUtils.loadingDialog == null
				&& host.dtu.received.get(host.dtu.received.size() - 1).equals("L0009"));
		BleHost.idle();
		return opened;
	}

	/** The number editor's rows as "start-end power". */
	private static List<String> rows(Activity editor) {
		List<String> rows = new ArrayList<String>();
		// The editor always has five rows; unused ones show dashes.
		for (int id : new int[] { R.id.first_item, R.id.second_item, R.id.third_item, R.id.fourth_item, R.id.fifth_item }) {
			ViewGroup row = (ViewGroup) editor.findViewById(id);
			// In each row, child 0 holds the start time, child 2 the end time and child 4 the
			// power text, each as the first child of its group.
			rows.add(((TimeTextView) ((ViewGroup) row.getChildAt(0)).getChildAt(0)).getTime() + "-"
					+ ((TimeTextView) ((ViewGroup) row.getChildAt(2)).getChildAt(0)).getTime() + " "
					+ ((TextView) ((ViewGroup) row.getChildAt(4)).getChildAt(0)).getText());
		}
		return rows;
	}

	@Test
	public void numberEditorReadsAndSavesTheProgram() throws Exception {
		lighting = host.openLighting();
		DimmingProgramActivity editor = openEditor(R.id.rb_number, DimmingProgramActivity.class);
		// Stored power 0 shows as OFF, 80 as 80% and 110 as SUPER; the fourth and fifth rows are
		// empty.
		assertEquals("[00:00-06:00 OFF, 06:00-18:30 80%, 18:30-24:00 SUPER, ——-—— ——, ——-—— ——]", rows(editor).toString());

		// Tapping the second row opens the power wheel for it; item 1 is 100%.
		editor.findViewById(R.id.second_item).performClick();
		((AbstractWheel) editor.findViewById(R.id.sun)).setCurrentItem(1); // 100%
		editor.findViewById(R.id.tv_right).performClick();
		BleHost.await("the program saved", () -> editor.isFinishing());
		assertEquals(255, group.power);
		// Only the second slot's power changes, from 80 to 100; the other slots are sent back
		// unchanged.
		assertEquals("[0-600 0, 600-1830 100, 1830-2400 110]", program());

		// Reopening the editor reads the program again through L0009 and must show the saved 100%.
		assertEquals("06:00-18:30 100%", rows(openEditor(R.id.rb_number, DimmingProgramActivity.class)).get(1));
	}

	private static void tapUp() {
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_up).performClick();
		BleHost.idle();
	}

	/** Setting, then Save: the confirmation and the name dialog, OK to both. */
	private void saveChart(NewDimmingProgramActivity editor) {
		// The same button is tapped twice, once for Setting and once for Save; the two dialogs
		// that follow are each confirmed with tapUp.
		editor.findViewById(R.id.btn_setting).performClick();
		editor.findViewById(R.id.btn_setting).performClick();
		tapUp();
		tapUp();
	}

	@Test
	public void chartEditorReadsAndSavesTheProgram() throws Exception {
		lighting = host.openLighting();
		NewDimmingProgramActivity editor = openEditor(R.id.rb_graphic, NewDimmingProgramActivity.class);
		assertEquals("00:00|6:00|OFF,6:00|18:30|80%,18:30|24:00|SUPER",
				((DrawLineGroup) editor.findViewById(R.id.drawline)).getPointData());
		// Clearing the program and setting power 80 means both the three-slot wait and the 255
		// check can only pass through the save.
		group.program.clear();
		group.power = 80;
		saveChart(editor);
		BleHost.await("the program saved", () -> group.program.size() == 3);
		assertEquals(255, group.power);
		assertEquals("[0-600 0, 600-1830 80, 1830-2400 110]", program());
	}

	@Test
	public void historyAppliesAProgramToTheDtu() throws Exception {
		lighting = host.openLighting();
		NewDimmingProgramActivity editor = openEditor(R.id.rb_graphic, NewDimmingProgramActivity.class);
		saveChart(editor); // the server keeps it in the group's history
		BleHost.await("the program saved", () -> host.dtu.received.contains("L0006"));
		// The DTU's program is replaced by one all-day slot at 50, so three slots found later can
		// only come from the history entry.
		group.program.clear();
		group.program.add(new int[] { 0, 2400, 50 });

		editor.findViewById(R.id.btn_history).performClick();
		Intent toHistory = shadowOf(editor).getNextStartedActivity();
		// The editor is paused and stopped, as when the history screen covers it.
		editorScreen.pause().stop();
		ActivityController<DimmingProgramHistoryActivity> historyScreen = Robolectric.buildActivity(
				DimmingProgramHistoryActivity.class, toHistory).setup();
		DimmingProgramHistoryActivity history = historyScreen.get();
		BleHost.await("the history", () -> com.solvotec.nccs.utils.AlertUtils.loadingDialog == null
				&& ((TextView) history.findViewById(R.id.tv_center_title)).getText().toString().endsWith("1/1"));
		history.findViewById(R.id.tv_right).performClick();
		tapUp(); // apply: the history closes, the editor comes back with the program
		historyScreen.pause();
		// The history screen's result is handed to the editor by hand, under the intent that
		// opened the history.
		shadowOf(editor).receiveResult(toHistory, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
		// The editor is restarted and resumed before the history is stopped and destroyed, the
		// order in which the screens swap.
		editorScreen.restart().resume();
		historyScreen.stop().destroy();
		BleHost.idle();
		tapUp(); // the name
		BleHost.await("the program applied", () -> group.program.size() == 3);
		assertEquals("[0-600 0, 600-1830 80, 1830-2400 110]", program());
	}

	private String program() {
		List<String> slots = new ArrayList<String>();
		// Each slot is written as start-end power in stored numbers.
		for (int[] p : group.program)
			slots.add(p[0] + "-" + p[1] + " " + p[2]);
		return slots.toString();
	}

	@Test
	public void numberEditorOpenedWhileDisconnectedEditsTheDefaultSegment() throws Exception {
		lighting = host.openLighting();
		host.dtu.setSilent(true); // out of range: the link drops and stays down
		host.dtu.dropLink();
		// The editor is opened only after the app sees the link as down.
		BleHost.await("the DTU disconnected", () -> !DTUManager.getInstance().isConnectedBT(BleHost.ALIAS));
		ListView groups = (ListView) lighting.findViewById(R.id.dtu_lv);
		groups.getAdapter().getView(0, null, groups).findViewById(R.id.btn_autosetting).performClick();
		BleHost.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_up).performClick(); // the number editor
		editorScreen = Robolectric.buildActivity(DimmingProgramActivity.class, shadowOf(lighting).getNextStartedActivity()).setup();
		Activity editor = editorScreen.get();
		// With no link, the editor shows one default segment, all day at 100%.
		assertEquals("00:00-24:00 100%", rows(editor).get(0));
		// Tapping the first row opens its wheel; item 11 is 50%, which must show in the row at
		// once.
		editor.findViewById(R.id.first_item).performClick();
		((AbstractWheel) editor.findViewById(R.id.sun)).setCurrentItem(11); // 50%
		assertEquals("00:00-24:00 50%", rows(editor).get(0));
	}
}
