/*
 * Before each test, signs Ann up and in on a fresh local CloudServer, binds a DTU by serial
 * number, then walks the devices tab of MainActivity, the DTU detail screen and the lighting
 * screen, keeping the DTU's alias id in dtuId. Each test then opens a dimming-program, history or
 * temperature screen with intents built from wifi() plus dtuId and group G0010001, and checks what
 * the screen shows or passes back. draw renders one frame so the chart views have their geometry
 * before their point data is read.
 */
package com.solvotec.nccs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.solvotec.nccs.activities.DimmingProgramActivity;
import com.solvotec.nccs.activities.DimmingProgramHistoryActivity;
import com.solvotec.nccs.activities.LightingActivity;
import com.solvotec.nccs.activities.MainActivity;
import com.solvotec.nccs.activities.NewDimmingProgramActivity;
import com.solvotec.nccs.activities.TemperatureActivity;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.utils.SettingUtils;
import com.solvotec.nccs.widget.linechart.DrawLineGroup;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;

/**
 * Device jobs (connect type "wifi") of a user with a bound DTU against the cloud server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDeviceJobsTest {
	private CloudServer server;
	/**
	 * Alias id of the first DTU that DTUManager lists after binding; set in openLighting and used
	 * as the DTU extra of every intent and in savedProgram.
	 */
	private String dtuId;

	@Before
	public void openLighting() throws Exception {
		CloudUser.freshManagers();
		server = BleHost.startServer();
		CloudUser.signUp(server, "ann@example.com", "secret1");
		CloudUser.logIn("ann@example.com", "secret1");
		// Binding goes through an API call under the app's own session, so the devices tab has a
		// DTU to list.
		CloudUser.call(server, "bindDTU", "sessionId=" + SettingUtils.getSessionId() + "&serialNumber=NCCS-DTU-0001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_tab_devices).performClick();
		StartFlowTest.await("my devices", () -> !DTUManager.getInstance().getDtus().isEmpty());
		// The user has exactly one bound DTU, so the first entry is it.
		dtuId = DTUManager.getInstance().getDtus().get(0).getAliasId();
		Activity detail = open(com.solvotec.nccs.activities.DTUDetailActivity.class, wifi().putExtra("dtuId", dtuId));
		final TextView groups = (TextView) detail.findViewById(R.id.tv_lighting_group_num);
		// The group count reads "--" until the detail has loaded.
		StartFlowTest.await("the DTU detail", () -> !"--".equals(groups.getText().toString()));
		detail.findViewById(R.id.linear_lighting).performClick();
		open(LightingActivity.class, shadowOf(detail).getNextStartedActivity());
		// The DTU's type_lighting details must list groups before any test opens a group screen.
		StartFlowTest.await("the lighting groups", () -> !DTUManager.getInstance().getDtuById(dtuId).getDtuDetails()
				.get("type_lighting").getLightingGroups().isEmpty());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static Intent wifi() {
		return new Intent().putExtra("connect_type", "wifi");
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// The class is set on the given intent itself, so intents taken from a shadow's started
		// activities can be reused; the controllers are not kept, so screens opened here are never
		// closed.
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls);
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The display drawing a frame of the screen (the charts take their geometry from their first draw). */
	private static void draw(Activity screen) {
		shadowOf(Looper.getMainLooper()).idle();
		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's size, so the screen must be laid out first: a zero
		// width or height makes createBitmap throw.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The intent LightingFragment's mode dialog passes for the DTU's group. */
	private Intent group1() {
		// The extras a group screen reads: connect type, DTU, group G0010001, device type and
		// group name.
		return wifi().putExtra("dtu_id", dtuId).putExtra("group_id", "G0010001").putExtra("device_type", "lighting")
				.putExtra("group_name", "Tank1");
	}

	/** A program saved earlier for the DTU's group. */
	private void savedProgram() throws Exception {
		// The power text lists segments separated by commas, each start|end|percent: here 00:00 to
		// 12:00 at 50% and 12:00 to 24:00 at 100%.
		CloudUser.call(server, "updateLightGroup", "sessionId=" + SettingUtils.getSessionId() + "&dtuId=" + dtuId
				+ "&groupId=G0010001&type=1&configName=Day&power=00:00|12:00|50%,12:00|24:00|100%");
	}

	/** A row's start (child 0), end (2) or power (4) of the program list. */
	private static TextView cell(Activity screen, int row, int child) {
		// row 0 to 4 picks one of the five list items, child picks a RelativeLayout in it, and its
		// first child is the TextView; a row outside 0 to 4 throws ArrayIndexOutOfBoundsException.
		int[] rows = { R.id.first_item, R.id.second_item, R.id.third_item, R.id.fourth_item, R.id.fifth_item };
		LinearLayout item = (LinearLayout) screen.findViewById(rows[row]);
		return (TextView) ((RelativeLayout) item.getChildAt(child)).getChildAt(0);
	}

	@Test
	public void defaultDimmingProgramSaves() throws Exception {
		final Activity screen = open(DimmingProgramActivity.class, group1());
		// The power cell reads "——" until the program loads; the default then starts at 12:00AM at
		// 100%, and once saved, the history shows a single whole-day segment, 00:00|24:00|100%.
		StartFlowTest.await("the program", () -> !"——".equals(cell(screen, 0, 4).getText().toString()));
		assertEquals("12:00AM", cell(screen, 0, 0).getText().toString());
		assertEquals("100%", cell(screen, 0, 4).getText().toString());
		screen.findViewById(R.id.tv_right).performClick();
		// The save counts as done when the latest toast's tv_toast text equals saved_success.
		StartFlowTest.await("the saved program", () -> ShadowToast.getLatestToast() != null && screen.getString(R.string.saved_success)
				.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString()));
		assertEquals("00:00|24:00|100%", historyChart(history()).getPointData());
	}

	/** The history screen's first chart, once drawn. */
	private static DrawLineGroup historyChart(final Activity history) throws Exception {
		final ViewPager pages = (ViewPager) history.findViewById(R.id.viewpager);
		// The pager must have pages, and then draw gives the charts their geometry before the
		// first page is read.
		StartFlowTest.await("the history", () -> pages.getChildCount() > 0);
		draw(history);
		return (DrawLineGroup) pages.getChildAt(0);
	}

	private Activity history() {
		return open(DimmingProgramHistoryActivity.class, wifi().putExtra("dtu_id", dtuId).putExtra("group_id", "G0010001"));
	}

	@Test
	public void historyChartShowsSavedPowers() throws Exception {
		savedProgram();
		assertEquals("00:00|12:00|50%,12:00|24:00|100%", historyChart(history()).getPointData());
	}

	@Test
	public void chartEditorAppliesHistoryPowers() throws Exception {
		savedProgram();
		final NewDimmingProgramActivity editor = open(NewDimmingProgramActivity.class, group1());
		draw(editor);
		editor.findViewById(R.id.btn_history).performClick();
		// The for-result intent is kept so the history screen's result can be delivered back to
		// the editor under the same request.
		Intent toHistory = shadowOf(editor).getNextStartedActivityForResult().intent;
		Activity history = open(DimmingProgramHistoryActivity.class, toHistory);
		historyChart(history);
		// tv_right on the history screen opens a dialog whose tv_up confirms; the history's result
		// code and intent are then passed to the editor, whose chart must show the saved 50% and
		// 100% segments.
		history.findViewById(R.id.tv_right).performClick();
		((com.solvotec.nccs.dialog.BaseNccsDiaolg) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.findViewById(R.id.tv_up).performClick();
		shadowOf(editor).receiveResult(toHistory, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
		DrawLineGroup chart = (DrawLineGroup) editor.findViewById(R.id.drawline);
		assertEquals("00:00|12:00|50%,12:00|24:00|100%", chart.getPointData());
	}

	@Test
	public void temperatureDimShowsOnItsWheel() throws Exception {
		final Activity screen = open(TemperatureActivity.class, wifi().putExtra("dtu_id", dtuId).putExtra("current_temp", "76"));
		final TextView dim = (TextView) screen.findViewById(R.id.tv_dim_down);
		StartFlowTest.await("the temperature settings", () -> dim.getText().length() > 0);
		screen.findViewById(R.id.linear_set_dim).performClick();
		AbstractWheel wheel = (AbstractWheel) screen.findViewById(R.id.set_sun);
		// The wheel's selected item text must match the dim value shown in tv_dim_down.
		assertEquals(dim.getText().toString(), wheel.getViewAdapter().getItemText(wheel.getCurrentItem()).toString());
	}
}
