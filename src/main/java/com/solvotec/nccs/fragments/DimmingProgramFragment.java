/*
 * Edits a five-slot dimming schedule for one lighting group, where each slot has a start time, an
 * end time and a power label, using hour, minute and power wheels. onCreate reads the group
 * identifiers from the hosting activity's intent and builds the wheels. It then loads the stored
 * schedule over Wi-Fi through FarmAction or over Bluetooth through the client, and both replies
 * end in setUpAutoPowers, which pads autoPowers to five entries and redraws through notifiyUi.
 * Tapping a row sets currentPostion and shows the wheels; each wheel change edits autoPowers in
 * place, pushes the new end time into the following rows' start times and redraws. Saving reads
 * the values back from the row text views, not from autoPowers, and sends them with type "1".
 * finish() asks whether to save first when isBeenSet is true.
 */
package com.solvotec.nccs.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.activities.base.BaseBluetoothFragment;
import com.solvotec.nccs.bean.AutoPower;
import com.solvotec.nccs.bean.LightingGroup;
import com.solvotec.nccs.bluetooth.BCListenerManager;
import com.solvotec.nccs.dialog.BaseNccsDiaolg;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.DataUtils;
import com.solvotec.nccs.utils.JSONUtil;
import com.solvotec.nccs.utils.StringUtil;
import com.solvotec.nccs.utils.Utils;
import com.solvotec.nccs.widget.TimeTextView;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row taps arrive through OnClickListener and Wi-Fi replies through FarmHttpResponseListener;
 * Bluetooth replies arrive through onMessageRecive instead.
 */
public class DimmingProgramFragment extends BaseBluetoothFragment implements OnClickListener,
		FarmHttpResponseListener {

	public static DimmingProgramFragment newInstance() {
		return new DimmingProgramFragment();
	}

	/**
	 * Every wheel change sets this to true; it is cleared when a save starts and when a save reply
	 * arrives, and finish() reads it to decide whether to show the save prompt.
	 */
	private boolean isBeenSet = false; // 用户是否改变了原始设置

	/**
	 * Keys for the intent extras read in getIntentIfo, together with request and result codes.
	 */
	static class Params {
		public static final String DTU_ID = "dtu_id";
		public static final String GROUP_ID = "group_id";
		public static final String DEVICE_TYPE = "device_type";
		public static final String GROUP_NAME = "group_name";
		public static final String IS_AUTO = "is_auto";

		public static final String RESULT_DATA = "reslut_data";
		public static final int REQUEST_CODE = 0x11;
		public static final int RESPONSE_CODE = 0x12;
	}

	public static final String TAG = DimmingProgramFragment.class
			.getSimpleName();
	private String dtuId;
	private String groupId;
	private String deviceType;
	private String groupName;

	/**
	 * powerValues, minute and hours are the lists used for indexOf lookups, and strarr, min and
	 * hour are the same values as arrays for the wheel adapters; the init methods rebuild each
	 * pair together whenever a wheel's range changes.
	 */
	private List<String> powerValues = new ArrayList<String>();
	private List<String> minute = new ArrayList<String>();
	private List<String> hours = new ArrayList<String>();
	private String strarr[] = null;
	private String min[] = null;
	private String hour[] = null;

	private ImageView lineTop;
	private ImageView lineBom;

	/**
	 * The five row layouts in screen order; row i shows autoPowers entry i, so notifiyUi's
	 * items.get(index) needs autoPowers to hold at most five entries.
	 */
	private List<LinearLayout> items = new ArrayList<LinearLayout>();
	private LinearLayout selectedView;
	private TextView dataTxt;

	private LightingGroup group;
	private FarmAction mAction;
	/**
	 * Percentage step for the power wheel, which runs from 100% down to 50%.
	 */
	private int step = 5;
	// 小时表盘
	private AbstractWheel wheelVerticalHour;
	private ArrayWheelAdapter<String> hourAdapter;
	// 分钟表盘
	private AbstractWheel wheelVerticalMin;
	private ArrayWheelAdapter<String> minAdapter;
	// 百分比表盘
	private AbstractWheel wheelVerticalSun;
	private ArrayWheelAdapter<String> sunAdapter;
	private int startMinute = 0;
	/**
	 * Bound to the looper of the thread that constructs the fragment; response() posts onto it,
	 * and it also carries the delayed EventBus post.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Model behind the five rows; the wheel listeners change its entries in place and notifiyUi
	 * copies them onto the screen.
	 */
	private List<AutoPower> autoPowers = new ArrayList<AutoPower>();
	/**
	 * Index of the tapped row, -1 until the first tap; the wheel listeners index autoPowers with
	 * it.
	 */
	private int currentPostion = -1;
	private AutoPower currentAutoPower = null;

	private boolean isAuto;
	/**
	 * Device clock in epoch milliseconds, moved forward one second per tick by refreshTime.
	 */
	private long currentTime;
	/**
	 * Separate handler used only for the clock ticks, so onDestroy can clear them all with one
	 * call.
	 */
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_dimming_program);
		// Order matters here: groupName must be read before bindViews sets the title, and the
		// wheels and rows must be bound before initData configures them.
		getIntentIfo();
		bindViews();
		initData();
		// connectType comes from the base class; a value other than "wifi" or "bluetooth" loads
		// nothing.
		if (TextUtils.equals("wifi", connectType)) {
			mAction = new FarmAction(this);
			getPowers();
		} else if (TextUtils.equals("bluetooth", connectType)) {
            if (DTUManager.getInstance().isConnectedBT(dtuId)) {
                // 获取动态调光板能代表意义值
                getPowersByBT();
            } else {
                AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));
                // Without a Bluetooth link the screen falls back to the default schedule, in which
                // the first slot covers 00:00 to 24:00 at 100% and the other four are blank.
                setUpDefaultPowers();
            }
		}
	}
	
	private void getIntentIfo() {
		Intent intent = activity.getIntent();
		dtuId = intent.getStringExtra(Params.DTU_ID);
		groupId = intent.getStringExtra(Params.GROUP_ID);
		deviceType = intent.getStringExtra(Params.DEVICE_TYPE);
		groupName = intent.getStringExtra(Params.GROUP_NAME);
		// A missing extra defaults to automatic mode.
		isAuto = intent.getBooleanExtra(Params.IS_AUTO, true);
		// Two seconds after opening in manual mode, posts the "reduction_power" event on the
		// default EventBus.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isAuto) {
					EventBus.getDefault().post("reduction_power");
				}
			}
		}, 2000);
		// The chain assumes that the DTU and its "type_lighting" details exist for these ids; if
		// either is missing, this line throws a NullPointerException.
		group = DTUManager.getInstance().getDtuById(dtuId)
				.getDtuDetails().get("type_lighting").getLightGroupById(groupId);
		handler=new Handler();
	}
	
	@Override
	protected void setAboutTitle() {
		// The back arrow goes through finish(), so unsaved changes still bring up the save prompt.
		setTitleBarLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		isTitleBarRightTextViewVisible(true);
		setTitleBarRightText(R.string.title_dimming_program_right);
		setTitleBarRightTextClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) { // 保存
                // The wheels and divider lines are hidden before sending; TYPE_SAVE tells the
                // Wi-Fi reply handler to keep the screen open.
                wheelVerticalHour.setVisibility(View.GONE);
                wheelVerticalMin.setVisibility(View.GONE);
                wheelVerticalSun.setVisibility(View.GONE);
                showAndgoneLine(false);
				if (TextUtils.equals("wifi", connectType)) {
					setPowers(TYPE_SAVE);
				} else if (TextUtils.equals("bluetooth", connectType)) {
					setPowersByBT(TYPE_SAVE);
				}
			}
		});
	}

	public void bindViews() {
		lineTop = (ImageView) findViewById(R.id.image_line_top);
		lineBom = (ImageView) findViewById(R.id.image_line_bom);
		dataTxt = (TextView) findViewById(R.id.date);
		wheelVerticalHour = (AbstractWheel) findViewById(R.id.hour);
		wheelVerticalMin = (AbstractWheel) findViewById(R.id.min);
		wheelVerticalSun = (AbstractWheel) findViewById(R.id.sun);
 		items.add((LinearLayout) findViewById(R.id.first_item));
		items.add((LinearLayout) findViewById(R.id.second_item));
		items.add((LinearLayout) findViewById(R.id.third_item));
		items.add((LinearLayout) findViewById(R.id.fourth_item));
		items.add((LinearLayout) findViewById(R.id.fifth_item));

		setTitle(groupName);
	}

	/**
	 * The two divider images frame the wheels, so they are shown and hidden together with them.
	 */
	private void showAndgoneLine(boolean is_visible){
		if(is_visible){
			lineTop.setVisibility(View.VISIBLE);
			lineBom.setVisibility(View.VISIBLE);
		}else{
			lineTop.setVisibility(View.GONE);
			lineBom.setVisibility(View.GONE);
		}
	}

	/**
	 * Schedules a single tick one second later; the tick calls setTimeView, which calls
	 * refreshTime again, so the clock keeps running for as long as the formatted time is not
	 * empty.
	 */
	private void refreshTime(){
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				currentTime=currentTime+1000;
				setTimeView(currentTime);
			}
		},1*1000);
	}

	/**
     * 获取动态调光板能代表意义值
     */
	private void getPowers() {
		// The reply comes back through response() with urlId url_getAutoPowers.
		AlertUtils.showLoadingDialog(activity, "");
		mAction.getAutoPowers(dtuId, groupId, deviceType);
	}

    /**
     * 蓝牙获取动态调光板能代表意义值
     */
    private void getPowersByBT() {
        AlertUtils.showLoadingDialog(activity, "");
        // The reply comes back through onMessageRecive, with BCListenerManager.CURRENT_ACTION set
        // to url_getAutoPowers.
        mBluetoothClient.getAutoPowers(dtuId, groupId, deviceType);
    }

	private void setPowers(int connectTionId) {
		// isBeenSet is cleared before sending; connectTionId comes back in the reply as
		// connectionId and decides whether the screen closes.
		setHasBeenSet(false);
		AlertUtils.showLoadingDialog(activity, "");
		final String type = "1";// 0代表手动，1代表自动
		String powers = getPowersString();
		mAction.updateLightGroupPower(dtuId, groupId, deviceType, powers, type, connectTionId);
	}

    private void setPowersByBT(int connectTionId) {
        setHasBeenSet(false);
        AlertUtils.showLoadingDialog(activity, "");
        // The same payload as the Wi-Fi path, but sent through the Bluetooth client, whose reply
        // comes back through onMessageRecive.
        final String type = "1";// 0代表手动，1代表自动
        String powers = getPowersString();
        mBluetoothClient.updateLightGroupPower(dtuId, groupId, deviceType, powers, type, connectTionId);
    }

	/**
	 * Returns "" when the first row is blank; otherwise it joins the leading filled rows with
	 * AutoPower.powersToString.
	 */
	private String getPowersString() {
		String powers = "";
		List<AutoPower> powerList = getSettingAutoPowers();
		if (!powerList.isEmpty() && powerList != null)
			powers = AutoPower.powersToString(powerList);
		return powers;
	};

	@Override
	public void response(final int state, final Object data, final int urlId, final int connectionId) {
		// Re-posts onto mHandler so that responseOnUi and its toasts and view updates run on the
		// handler's thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				responseOnUi(state, data, urlId, connectionId);
			}
		});

	}

	private void responseOnUi(final int state, final Object data, final int urlId, int connectionId) {
		// A state of 0 means success. The group's mode is updated either way, and a
		// dialog-triggered save closes the activity whether or not it succeeded.
		if (urlId == R.string.url_updateLightGroup) {
			if (state == 0)
				AlertUtils.toast(activity, Utils.getStringById(R.string.saved_success));// 保存成功
			else
				AlertUtils.toast(activity, Utils.getErrorMsg(data));

			setUpForGeneralGroup(state);
			AlertUtils.dismissLoadingDialog();
			setHasBeenSet(false);
			if (connectionId == TYPE_SAVE) {
			} else if (connectionId == TYPE_DIALOG_SAVE) {
				activity.finish();
			}
		} else if (urlId == R.string.url_getAutoPowers) {

			// A successful load parses the schedule; a failed load shows the default whole-day
			// slot and the error text.
			if (state == 0) {
				JSONObject jsonObject = (JSONObject) data;
				setUpAutoPowers(jsonObject);
			} else {
				setUpDefaultPowers();
				AlertUtils.toast(activity, Utils.getErrorMsg(data));
			}
			AlertUtils.dismissLoadingDialog();
		}
	}

	@Override
	public void onMessageRecive(int state, String returnMsg, final Object data) {
		LOG.i(TAG, "data:" + data);
		if (state == 0) {
			if (BCListenerManager.CURRENT_ACTION == R.string.url_updateLightGroup) {
				AlertUtils.toast(activity, Utils.getStringById(R.string.saved_success));// 保存成功
				setUpForGeneralGroup(state);
				setHasBeenSet(false);
				// After a successful save it sends the same power string through bcHandler, then
				// closes; isBeenSet is already false, so finish() skips the prompt.
				savePowerSettingCommand();
				finish();
			} else if (BCListenerManager.CURRENT_ACTION == R.string.url_getAutoPowers) {
				JSONObject jsonObject = (JSONObject) data;
				setUpAutoPowers(jsonObject);
			}
		} else {
			// Only a failed load falls back to the default schedule; a failed save just shows
			// returnMsg and keeps the edits.
			if (BCListenerManager.CURRENT_ACTION == R.string.url_getAutoPowers) {
				setUpDefaultPowers();
			}
			AlertUtils.toast(activity, returnMsg);
		}
		AlertUtils.dismissLoadingDialog();
	}

	/**
	 * Reads the rows again through getPowersString, so it sends whatever the screen shows at the
	 * moment of the call.
	 */
	private void savePowerSettingCommand() {
		bcHandler.saveSettingLightPower(dtuId, groupId, deviceType,
				getPowersString(), "1");
	}

	/**
	 * Only groups whose power is not "AUTO" are changed: mType becomes "1" when the save succeeded
	 * and "0" otherwise.
	 */
	private void setUpForGeneralGroup(int isAutoSetingSuccess) {
		if (!"AUTO".equals(group.power)) {

			// 0代表手动，1代表自动
			if (isAutoSetingSuccess == 0)
				group.setmType("1");
			else
				group.setmType("0");
		}
	}

	private void setUpAutoPowers(JSONObject jsonObject) {

		// Clearing first makes a reload replace the list instead of adding to it.
		autoPowers.clear();
		try {
			// Expects an "autoList" array; a missing key or a malformed entry ends in the
			// JSONException branch below.
			JSONArray autoPowersList = jsonObject.getJSONArray("autoList");

			for (int i = 0; i < autoPowersList.length(); i++) {
				JSONObject jo = autoPowersList.getJSONObject(i);
				AutoPower ap = AutoPower.createFromJSONObject(jo);
				autoPowers.add(ap);
			}

			// Over Wi-Fi, the device clock is the "dtuTime" field, a yyyyMMddHHmmss digit string
			// stored as a long and parsed into epoch milliseconds.
			if (TextUtils.equals("wifi", connectType)) {
                long time = JSONUtil.getLong(jsonObject, "dtuTime");
                String timeStr = String.valueOf(time);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                Date dt = null;
				try {
					dt = sdf.parse(timeStr);
					currentTime = dt.getTime();
					setTimeView(currentTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
            } else if (TextUtils.equals("bluetooth", connectType)){
                // Over Bluetooth, the clock is taken from the time of the last parsed entry, read
                // before any padding is added.
                int size = autoPowers.size();
                if (size > 0) {
                    AutoPower ap = autoPowers.get(size - 1);
                    if (ap != null) {
                        // 动态调光板当前时间
                        String timeStr = String.valueOf(ap.getTime());
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        Date dt = null;
                        try {
                            dt = sdf.parse(timeStr);
                            currentTime = dt.getTime();
                            setTimeView(currentTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
			}

			AutoPower autoPower = null;
			if (!autoPowers.isEmpty())
				autoPower = autoPowers.get(0);

			// Pads up to five with empty entries; for example, three entries from the device get
			// two blank slots added. Longer lists are not trimmed.
			final int truelySize = autoPowers.size();
			final int actuallySize = 5;
			if (truelySize < actuallySize) {
				for (int i = 0; i < actuallySize - truelySize; i++) {
					AutoPower ap = AutoPower.createNullAutoPower();
					autoPowers.add(ap);
				}
			}
			LOG.i(TAG, "网络的调光板值：" + autoPowers);
			// With no entries at all, the user is told to set a schedule, and DATA_INVALID makes
			// the first slot cover the whole day.
			if (truelySize == 0) {
				AlertUtils.toast(activity, "请设置");
				notifiyUi(-1, DATA_INVALID);
				return;
			}

			notifiyUi(-1, DATA_VALID);
		} catch (JSONException e) {
			e.printStackTrace();
			// Clearing before setUpDefaultPowers matters because it appends five entries instead
			// of replacing the list.
			autoPowers.clear();
			setUpDefaultPowers();
		}
	}

	/**
	 * A time of 0 is ignored. Otherwise the time is stored, formatted with
	 * DataUtils.toWestAndTimeString and shown, and the next tick is scheduled only when that text
	 * is not empty.
	 */
	private void setTimeView(long time){
		if(0==time) return;
		currentTime=time;
		String timeStr = String.valueOf(time);
		String showTime = DataUtils.toWestAndTimeString(timeStr);
		dataTxt.setText(showTime);
		if(!TextUtils.isEmpty(showTime)){
			refreshTime();
		}
	}

	/**
	 * Appends instead of replacing, so the list has to be empty first for its five entries to line
	 * up with the five rows.
	 */
	private void setInvalidAutoPowers() {
		final int actuallySize = 5;
		for (int i = 0; i < actuallySize; i++) {
			AutoPower ap = AutoPower.createNullAutoPower();
			autoPowers.add(ap);
		}
	}

	private void setUpDefaultPowers() {
		setInvalidAutoPowers();
		notifiyUi(-1, DATA_INVALID);
	}

	/**
	 * Builds the list from the on-screen text, not from autoPowers, and stops at the first row
	 * whose start is "——". For example, if rows 1 to 3 are filled and row 4 is blank, three
	 * entries are returned even if row 5 has text.
	 */
	private List<AutoPower> getSettingAutoPowers() {
		List<AutoPower> aps = new ArrayList<AutoPower>();
		for (int i = 0; i < items.size(); i++) {
			LinearLayout item = items.get(i);
			TimeTextView tvStartTime = getStartTimeTextView(item);
			String startTime = tvStartTime.getTime();
			TimeTextView tvEndTime = getEndTimeTextView(item);
			String endTime = tvEndTime.getTime();
			TextView tvPower = getSunTextView(item);
			String power = tvPower.getText().toString();
			AutoPower ap = new AutoPower();
			ap.startTime = startTime;
			ap.endTime = endTime;
			ap.mPower = power;
			if (isAutoPowerValid(ap)) {
				aps.add(ap);
			}else{
				break;
			}
		}
		LOG.i(TAG, "获取的本地设置调光板值：" + aps);
		return aps;
	}

	/**
	 * A row counts as valid when its start is not the "——" placeholder; the end time and power are
	 * not checked.
	 */
	private boolean isAutoPowerValid(AutoPower ap) {
		boolean isValid = true;
		if (TextUtils.equals(ap.startTime, "——")) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * 初始化分钟数据
	 * 
	 * @param start
	 * @param end
	 */
	private void initMinute(int start, int end) {
		// Fills both the list and the array with two-digit strings, inclusive at both ends; for
		// example, (58, 59) gives "58" and "59".
		minute.clear();
		for (int i = start; i <= end; i++) {
			if (i < 10) {
				minute.add("0" + i);
			} else {
				minute.add(i + "");
			}
		}
		min = minute.toArray(new String[minute.size()]);
	}

	/**
	 * 初始化小时数据
	 * 
	 * @param start
	 * @param end
	 */
	private void initHour(int start, int end) {
		// Zero-pads each hour and passes it through AutoPower.formatHour; the hour listener reads
		// the label back with AutoPower.parseHour. The range (0, 24) gives 25 labels.
		hours.clear();
		for (int i = start; i <= end; i++) {
			if (i < 10) {
				hours.add(AutoPower.formatHour("0" + i));
			} else {
				hours.add(AutoPower.formatHour(i + ""));
			}
		}
		hour = hours.toArray(new String[hours.size()]);
	}

	public void initData() {
		// 百分比
		powerValues = new ArrayList<String>();
		// The power labels are SUPER, then 100% down to 50% in steps of 5, then OFF: 13 labels in
		// all, and the power wheel's index is the position in this list.
		powerValues.add("SUPER");
		for (int i = 100; i >= 50; i -= step) {
			powerValues.add(i + "%");
		}
		powerValues.add("OFF");
		strarr = powerValues.toArray(new String[powerValues.size()]);
		// 小时
		initHour(0, 24);
		// 分钟
		initMinute(0, 59);

		// The wheels start with full ranges; notifiyUi later narrows the hour and minute wheels
		// for the selected row.
		hourAdapter = new ArrayWheelAdapter<String>(activity, hour);
		minAdapter = new ArrayWheelAdapter<String>(activity, min);
		sunAdapter = new ArrayWheelAdapter<String>(activity, strarr);
		wheelVerticalHour.setViewAdapter(hourAdapter);
		wheelVerticalMin.setViewAdapter(minAdapter);
		wheelVerticalSun.setViewAdapter(sunAdapter);

		wheelVerticalHour.setCyclic(false);
		wheelVerticalMin.setCyclic(false);
		wheelVerticalSun.setCyclic(false);
		wheelVerticalHour.setCurrentItem(0);
		wheelVerticalMin.setCurrentItem(0);
		wheelVerticalSun.setCurrentItem(0);
		// The wheels stay hidden until a row is tapped, so the listeners below never run while
		// currentPostion is still -1.
		wheelVerticalHour.setVisibility(View.GONE);
		wheelVerticalMin.setVisibility(View.GONE);
		wheelVerticalSun.setVisibility(View.GONE);
		showAndgoneLine(false);
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setOnClickListener(this);
		}
		// Only the default highlight target; currentPostion stays at -1 until the first tap.
		selectedView = items.get(0);

		wheelVerticalHour.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				LOG.i(TAG, "hour notify 前:  autoPowers:" + String.valueOf(autoPowers));
				setHasBeenSet(true);
				String hourStr = (String) hourAdapter.getItemText(wheel
						.getCurrentItem());
				int hour = Integer.valueOf(AutoPower.parseHour(hourStr));

				currentAutoPower = autoPowers.get(currentPostion);
				// Rows 0 to 3 take the picked end hour. If the new end is before 24:00 but not
				// after the start, the end minute is copied from the start and then moved forward
				// one minute; for example, start 08:30 with end hour 08 gives 08:31. An end at
				// 24:00 has its minutes forced to "00". The last row always ends at hour 24.
				if (currentPostion != 4) {
					// 将这个poistion 处的endTime 更新为当前时间，并通知UI刷新
					currentAutoPower.setEndTimeHour(String.valueOf(hour));
                    if (TextUtils.equals(AutoPower.compareTime(currentAutoPower.endTime, "24:00"), "less_than")) {
                        if (TextUtils.equals(AutoPower.compareTime(currentAutoPower.endTime, currentAutoPower.startTime), "less_than") || TextUtils.equals(AutoPower.compareTime(currentAutoPower.endTime, currentAutoPower.startTime), "equal")) {
                            currentAutoPower.setEndTimeMinute(currentAutoPower
                                    .getStartTimeMinute());
                            endTimeAddAMinute(currentAutoPower);
                        }
                    }else {
                        currentAutoPower.setEndTimeMinute("00");
                    }

					// Pushes the change down the following rows: each next row starts at the
					// previous end, and if the previous end is at or after the next end, the next
					// end becomes previous end plus one minute. For example, with row 0 ending at
					// 10:00 and row 1 at 09:00 to 09:45, row 1 becomes 10:00 to 10:01 and the
					// comparison moves on to row 2.
					if (hour < 24) {
						AutoPower currentCompareAutoPower = currentAutoPower;
						// Runs once for each row after the current one, so getTheAutoPower only
						// ever asks for an entry that is still in the list.
						for (int index = 0; index < autoPowers.size()
								- 1 - currentPostion; index++) {
							AutoPower nextAutoPwer = getTheAutoPower(
									currentCompareAutoPower, 1);
							nextAutoPwer
									.setStartTimeHour(currentCompareAutoPower
											.getEndTimeHour());
							nextAutoPwer
									.setStartTimeMinute(currentCompareAutoPower
											.getEndTimeMinute());
							if (TextUtils.equals(AutoPower.compareTime(currentCompareAutoPower.endTime, nextAutoPwer.endTime), "less_than")) {
							} else if (TextUtils.equals(AutoPower.compareTime(currentCompareAutoPower.endTime, nextAutoPwer.endTime), "more_than") ||  TextUtils.equals(AutoPower.compareTime(currentCompareAutoPower.endTime, nextAutoPwer.endTime), "equal")) {
								// 将下一个设置为和本页一样的时间
								nextAutoPwer
										.setEndTimeHour(currentCompareAutoPower
												.getEndTimeHour());
								nextAutoPwer
										.setEndTimeMinute(currentCompareAutoPower
												.getEndTimeMinute());
								// 将下一个的结束时间加1分钟
								endTimeAddAMinute(nextAutoPwer);
							} else {
								// 将endTimeHour 设置为24 秒和分为00
								nextAutoPwer.setEndTimeHour("24");
								nextAutoPwer.setEndTimeMinute("00");
								// 将nextPower 设置为100%
								nextAutoPwer.mPower = "100%";
							}

							// The first row to reach 24:00 ends the day, and every row after it is
							// blanked to "——".
							if (TextUtils.equals(nextAutoPwer.endTime, "24:00")) {
								// remain AutoPower 都为 “——”
								int positonHave24 = autoPowers
										.indexOf(nextAutoPwer);
								setRemainPowerTimeNull(positonHave24);
								break;
							} else {
								currentCompareAutoPower = nextAutoPwer;
							}
						}
					} else {
						// Picking hour 24 makes the current row the last active one, so all the
						// rows after it are blanked.
						setRemainPowerTimeNull(currentPostion);
					}
				}else {
                    // 最后一个点的情况，不需要处理后续的调光板
                    currentAutoPower.setEndTimeHour("24");
                }
				// Redraws every row, then resets the wheel ranges and positions for the current
				// row.
				notifiyUi(currentPostion, DATA_VALID);
				LOG.i(TAG, "hour notify 后:  autoPowers:" + String.valueOf(autoPowers));
			}
		});
		// Follows the same push-down as the hour listener but skips it entirely when the new end
		// is exactly 24:00. The minute wheel's range already keeps the end after the start, and
		// here the fallback branch does not reset power. The last row's minutes are forced to
		// "00".
		wheelVerticalMin
				.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(AbstractWheel wheel, int oldValue,
							int newValue) {
						// 分钟变化
						setHasBeenSet(true);
						String minStr = minAdapter.getItemText(
								wheel.getCurrentItem()).toString();
						int min = Integer.valueOf(minStr);
						currentAutoPower = autoPowers.get(currentPostion);
						if (currentPostion != 4) {
							currentAutoPower.setEndTimeMinute(minStr);

							AutoPower currentCompareAutoPower = currentAutoPower;

							if (!TextUtils.equals(AutoPower.compareTime(currentCompareAutoPower.endTime, "24:00"), "equal")) {
								for (int index = 0; index < autoPowers.size()
										- 1 - currentPostion; index++) {
									AutoPower nextAutoPwer = getTheAutoPower(
											currentCompareAutoPower, 1);
									nextAutoPwer
											.setStartTimeHour(currentCompareAutoPower
													.getEndTimeHour());
									nextAutoPwer
											.setStartTimeMinute(currentCompareAutoPower
													.getEndTimeMinute());
									if (TextUtils.equals(AutoPower.compareTime(currentCompareAutoPower.endTime, nextAutoPwer.endTime), "less_than")) {
									} else if (TextUtils.equals(AutoPower.compareTime(currentCompareAutoPower.endTime, nextAutoPwer.endTime), "more_than") ||  TextUtils.equals(AutoPower.compareTime(currentCompareAutoPower.endTime, nextAutoPwer.endTime), "equal")) {
										// 将下一个设置为和本页一样的时间
										nextAutoPwer
												.setEndTimeHour(currentCompareAutoPower
														.getEndTimeHour());
										nextAutoPwer
												.setEndTimeMinute(currentCompareAutoPower
														.getEndTimeMinute());
										// 将下一个的结束时间加1分钟
										endTimeAddAMinute(nextAutoPwer);
									} else {
										// 将endTimeHour 设置为24 秒和分为00
										nextAutoPwer.setEndTimeHour("24");
										nextAutoPwer.setEndTimeMinute("00");
									}

									if (TextUtils.equals(nextAutoPwer.endTime, "24:00")) {
										// remain AutoPower 都为 “——”
										int positonHave24 = autoPowers
												.indexOf(nextAutoPwer);
										setRemainPowerTimeNull(positonHave24);
										break;
									} else {
										currentCompareAutoPower = nextAutoPwer;
									}
								}
							}
						}else {
                            // 最后一个点的情况，不需要处理后续的调光板
                            currentAutoPower.setEndTimeMinute("00");
                        }
						notifiyUi(currentPostion, DATA_VALID);
					}
				});
		wheelVerticalSun.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				setHasBeenSet(true);
				currentAutoPower = autoPowers.get(currentPostion);
				// newValue indexes strarr directly, since the power adapter was built from that
				// array.
				currentAutoPower.mPower = strarr[newValue];
				notifiyUi(currentPostion, DATA_VALID);
			}
		});

	}
	protected void setHasBeenSet(boolean isSet) {
		isBeenSet = isSet;
	}

	/**
	 * Puts the power wheel on the row's label; a label that is not in powerValues, such as "——",
	 * gives an index of -1.
	 */
	private void setSunWheel(int currentPostion) {
		// 设置百分比表盘的联动性
		if (autoPowers.size() > currentPostion) {
			AutoPower currentAutoPower = autoPowers.get(currentPostion);
			wheelVerticalSun.setCurrentItem(powerValues
					.indexOf(currentAutoPower.mPower));
		}
	}

	/**
	 * Applies only to rows before the last. If the end hour equals the start hour, the minutes run
	 * from start plus one to 59; for example, start 08:30 with end hour 08 allows 31 to 59. An end
	 * hour of 24 allows only "00", and that check runs last so it overrides. Parts that are not
	 * numbers, such as "——", leave the wheel unchanged.
	 */
	private void setEndMoreThanStartAboutMin(int currentPostion) {
		// 设置分钟表盘的联动性
		if (autoPowers.size() - 1 > currentPostion) {
			int startMinInt;
			int startHourInt;
			int endMinInt;
			int endHourInt;
			AutoPower currentAutoPower = autoPowers.get(currentPostion);
			String startMin = currentAutoPower.getStartTimeMinute();
			String startHour = currentAutoPower.getStartTimeHour();
			String endHour = currentAutoPower.getEndTimeHour();
			String endMin = currentAutoPower.getEndTimeMinute();
			try {
				startMinInt = Integer.valueOf(startMin);
				startHourInt = Integer.valueOf(startHour);
				endMinInt = Integer.valueOf(endMin);
				endHourInt = Integer.valueOf(endHour);
			} catch (Exception e) {
				return;
			}
			if (endHourInt == startHourInt) {
				setMinuteWheelRange(startMinInt + 1, 59);
			} else {
				setMinuteWheelRange(0, 59);
			}
			if (endHourInt == 24) {
				setMinuteWheelRange(0, 0);
			}
			wheelVerticalMin.setCurrentItem(minute
					.indexOf(currentAutoPower.getEndTimeMinute()));
		}
	}

	/**
	 * Sets both the full time strings and their hour and minute parts, so the first slot covers
	 * 00:00 to 24:00 at 100%.
	 */
	private void setFirstAutoPower0to24() {
		if (!autoPowers.isEmpty()) {
			AutoPower firstAp = autoPowers.get(0);
			firstAp.startTime = "00:00";
			firstAp.endTime = "24:00";
			firstAp.mPower = "100%";
			firstAp.setStartTimeHour("00");
			firstAp.setStartTimeMinute("00");
			firstAp.setEndTimeHour("24");
			firstAp.setEndTimeMinute("00");
		}
	}

	/**
	 * 设置小时表盘的联动性
	 * 
	 * @param currentPostion
	 */
	protected void setEndMoreThanStartAboutHour(int currentPostion) {
		if (autoPowers.size() - 1 > currentPostion) {

			AutoPower currentAutoPower = autoPowers.get(currentPostion);

			if (currentPostion == (autoPowers.size() - 1)) {// 最尾部一个只能为24
				setHourWheelRange(24, 24);
			} else {
				int startHour;
				int startMinute;
				try {
					startHour = Integer.valueOf(currentAutoPower
							.getStartTimeHour());
					startMinute = Integer.valueOf(currentAutoPower
							.getStartTimeMinute());
				} catch (Exception e) {
					return;
				}
				// 结束小时
				if (startMinute < 59) { // 如果开始分钟小于59 ，结束小时可为24
					setHourWheelRange(startHour, 24);
				} else if (startMinute == 59) {// 如果开始分钟为59 ， 结束小时不能够选择此小时
					setHourWheelRange(startHour + 1, 24);
				} else {
					LOG.i(TAG, "数据异常");
					finish();
				}
			}
			// Positions the wheel by looking up the row's end hour among the labels just rebuilt
			// by setHourWheelRange.
			wheelVerticalHour.setCurrentItem(hours.indexOf(currentAutoPower.getEndTimeHour()));
		}
	}

	/**
	 * 一个Autopower 的结束时间加1分钟
	 * 
	 * @param nextAutoPwer
	 */
	public void endTimeAddAMinute(AutoPower nextAutoPwer) {

		// This adds one minute, and only to ends before 24:00. A minute that
		// reaches 60 rolls into the next hour with zero padding: 08:59 becomes 09:00, and 23:59
		// becomes 24:00.
		if (TextUtils.equals(AutoPower.compareTime(nextAutoPwer.endTime, "24:00"), "less_than")) {
			nextAutoPwer.getEndTimeMinute();
			String minStr;
			String hourStr = nextAutoPwer.getEndTimeHour();
			// Parsing drops the leading zero, so a minute of "05" becomes 6 here and is padded
			// back to "06" below.
			int min = Integer.valueOf(nextAutoPwer.getEndTimeMinute()) + 1;
			if (min == 60) {
				minStr = "00";
				// The hour is advanced with StringUtil.sumIntString and padded again to two
				// digits.
				hourStr = StringUtil.sumIntString(nextAutoPwer.getEndTimeHour(), "1");
				int hour = Integer.valueOf(hourStr);
				if (hour < 10) {
					hourStr = "0" + hour;
				}
			} else if (min < 10) {
				minStr = "0" + min;
			} else {
				minStr = String.valueOf(min);
			}
			nextAutoPwer.setEndTimeHour(hourStr);
			nextAutoPwer.setEndTimeMinute(minStr);
		}
	}

	/**
	 * 获取相对于本对象偏移量的对象
	 */
	protected AutoPower getTheAutoPower(AutoPower autoPower, int offset) {
		AutoPower targetAutoPower;
		// Finds the entry with indexOf, so it relies on AutoPower.equals matching this entry
		// first; the listeners use offset 1 on entries before the last.
		int myPosition = autoPowers.indexOf(autoPower);
		final int targetPosition = myPosition + offset;
		if (targetPosition > autoPowers.size() || autoPowers.size() < 0) {
			targetAutoPower = null;
		} else {
			targetAutoPower = autoPowers.get(myPosition + offset);
		}
		return targetAutoPower;
	}
	/**
	 * 所有大于此position 的不可以被点击
	 * @param position
	 */
	protected void setRemainUnClickable(int position) {
		for (int i = 0; i < items.size(); i++) {
			LinearLayout ll = items.get(i);

			if (i > position) {
				ll.setEnabled(false);
			} else {
				ll.setEnabled(true);
			}

			if (position == items.size() - 2) {// 当position == items.size()-2
												// 时，item5 是可以点击的
				ll.setEnabled(true);
			}
		}
	}

	/**
	 * 后面所有的AutoPower 调光板设置为————
	 */
	protected void setRemainPowerTimeNull(int position) {
		// Blanks start, end and power of every entry after position; the entry at position keeps
		// its values.
		for (int i = 0; i < autoPowers.size(); i++) {
			AutoPower ap = autoPowers.get(i);
			if (i > position) {
				ap.startTime = "——";
				ap.endTime = "——";
				ap.mPower = "——";
			}
		}
	}

	protected void setHourWheelRange(int start, int end) {
		// Rebuilds the label array and installs a new adapter over it on the wheel.
		initHour(start, end);
		hourAdapter = new ArrayWheelAdapter<String>(activity, hour);
		wheelVerticalHour.setViewAdapter(hourAdapter);
	}

	protected void setMinuteWheelRange(int start, int end) {
		// Rebuilds the minute labels and installs a new adapter on the minute wheel.
		initMinute(start, end);
		minAdapter = new ArrayWheelAdapter<String>(activity, min);
		wheelVerticalMin.setViewAdapter(minAdapter);
	}

	/**
	 * 刷新所有数据
	 * @param currentPosition
	 * @param status
	 */
	protected void notifiyUi(int currentPosition, int status) {
		LOG.i(TAG, "notifiyUi —— autoPowers：" + autoPowers);
		// Invalid data forces the first row to a whole-day slot before drawing.
		if (status == DATA_INVALID) {// 若是无效的数据需要处理
			setFirstAutoPower0to24();
		}
		// positon24 ends up as the index just before the first blank row. It stays -2 when no row
		// is blank, which leaves the enabled states alone; it is -1 when row 0 is blank. For
		// example, rows 0 to 2 filled and row 3 blank gives 2, which disables rows 3 and 4.
		int positon24 = -2;
		for (int index = 0; index < autoPowers.size(); index++) {
			AutoPower ap = autoPowers.get(index);
			// The rows are indexed in step with autoPowers, which must hold no more than five
			// entries here.
			LinearLayout item = items.get(index);

			/** 断点控制 */
			if (positon24 == -2 && !isAutoPowerValid(ap)) {// 第一个不正确的数据的位置
															// > 0
				positon24 = index - 1;
			}

			TimeTextView tvStartTime = getStartTimeTextView(item);
			TimeTextView tvEndTime = getEndTimeTextView(item);
			TextView tvPower = getSunTextView(item);

			tvStartTime.setText(AutoPower.formatTime(ap.startTime));
			tvEndTime.setText(AutoPower.formatTime(ap.endTime));
			tvPower.setText(ap.mPower);
		}
		/** 断点控制 */
		if (positon24 != -2) {// 有不可点击的地方
			if (positon24 == -1) {// 整个为不可点击
				setRemainUnClickable(0);
			} else {
				setRemainUnClickable(positon24);// 最后的可点击位置为最后一个 ,positon24是可点击,positon24+1为不可点击
			}
		}

		// Loading calls this with -1 and skips syncing the wheels; a tap or a wheel change passes
		// the row to sync.
		if (currentPosition != -1) {// 初始化没有此处
			setEndMoreThanStartAboutMin(currentPosition);
			setEndMoreThanStartAboutHour(currentPosition);
			// 百分比表盘
			setSunWheel(currentPosition);
		}
	}

	/**
	 * Passed through the save call and returned in the reply; TYPE_DIALOG_SAVE closes the screen
	 * once the Wi-Fi reply arrives.
	 */
	public static final int TYPE_SAVE = 1;
	public static final int TYPE_DIALOG_SAVE = 2;

	/**
	 * Each row's start, end and power text views are the first children of its RelativeLayout
	 * children at indexes 0, 2 and 4, so any change to the row layout breaks these casts.
	 */
	public TimeTextView getStartTimeTextView(LinearLayout v) {
		return (TimeTextView) ((RelativeLayout) v
				.getChildAt(0)).getChildAt(0);
	}

	public TimeTextView getEndTimeTextView(LinearLayout v) {
		return (TimeTextView) ((RelativeLayout) v
				.getChildAt(2)).getChildAt(0);
	}

	public TextView getSunTextView(LinearLayout v) {
		return (TextView) ((RelativeLayout) v.getChildAt(4))
				.getChildAt(0);
	}

	/**
	 * notifiyUi's status flag: DATA_INVALID forces the first slot to cover the whole day.
	 */
	public static final int DATA_VALID = 1;
	public static final int DATA_INVALID = 0;

	private void showSelectTime() {
		wheelVerticalHour.setVisibility(View.VISIBLE);
		wheelVerticalMin.setVisibility(View.VISIBLE);
		wheelVerticalSun.setVisibility(View.VISIBLE);
		showAndgoneLine(true);
	}

	private View addView() {
		RelativeLayout view = new RelativeLayout(getActivity());
		view.setBackgroundColor(getResources().getColor(R.color.auto_text_bg));
		return view;
	}

	@Override
	public void onClick(View v) {
		// currentPostion is the tapped row's index in items.
		selectedView = (LinearLayout) v;
		currentPostion = items.indexOf(selectedView);
		// The last row can only be edited after the row before it leaves room. If its start is
		// "——", currentPostion is set to the row before it and the tap is ignored; otherwise the
		// wheels are fixed to 24:00, because notifiyUi does not range the last row.
		if(currentPostion == items.size() - 1){
			if("——".equals(getStartTimeTextView(items.get(currentPostion)).getText())){
				currentPostion = currentPostion -1;
				return;
			}
			setHourWheelRange(24, 24);
			setMinuteWheelRange(0, 0);
		}

		notifiyUi(currentPostion, DATA_VALID);
		showSelectTime();

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		// The selected row is dimmed, and its end, its power and the next row's start turn red,
		// since that start mirrors this row's end. Every other row resets its own end and power
		// and the following row's start to white, with the last row resetting row 0. Because of
		// this order, the red start is never overwritten.
		for (int i = 0; i < items.size(); i++) {

			if (items.get(i).equals(selectedView)) {
				items.get(i).setAlpha(0.6f);
				System.out.println("选中条目");
				if (items.indexOf(selectedView) != items.size() - 1) {
					getStartTimeTextView(items.get(items.indexOf(selectedView) + 1)).setTextColor(Color.RED);
				}
				getEndTimeTextView(selectedView).setTextColor(Color.RED);
				getSunTextView(selectedView).setTextColor(Color.RED);
			} else {
				items.get(i).setAlpha(1);
				System.out.println("未选中条目");
				if (i == items.size() - 1) {
					getStartTimeTextView(items.get(0)).setTextColor(Color.WHITE);
				} else {
					getStartTimeTextView(items.get(i +1)).setTextColor(Color.WHITE);
				}
				getEndTimeTextView(items.get(i)).setTextColor(Color.WHITE);
				getSunTextView(items.get(i)).setTextColor(Color.WHITE);
			}
		}
	}

	/**
	 * With no unsaved change, the activity closes at once. Otherwise OK saves with
	 * TYPE_DIALOG_SAVE, and the screen closes when the reply comes back, while Cancel drops the
	 * edits and closes. If Bluetooth is disconnected, OK shows a toast and the screen stays open.
	 */
	public void finish() {

		if (!isBeenSet) {
			getActivity().finish();
		} else {
			final BaseNccsDiaolg bnd = new BaseNccsDiaolg(activity);
			bnd.setMessage(Utils.getStringById(R.string.sure_save_setting));
			bnd.setDownBtnText(R.string.cancel);
			bnd.setUpBtnText(R.string.ok);
			bnd.setOnUpBtnClickListener(new BaseNccsDiaolg.OnUpBtnClickListener() {
				@Override
				public void onUpBtnClick() {
					if (TextUtils.equals("wifi", connectType)) {
						setPowers(TYPE_DIALOG_SAVE);
					} else if (TextUtils.equals("bluetooth", connectType)) {
                        if (DTUManager.getInstance().isConnectedBT(dtuId)) {
                            setPowersByBT(TYPE_DIALOG_SAVE);
                        } else {
                            AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));
                        }
					}
					bnd.dismiss();
				}
			});
			bnd.setOnDownBtnClickListener(new BaseNccsDiaolg.OnDownBtnClickListener() {
				@Override
				public void onDownBtnClick() {
					bnd.dismiss();
					getActivity().finish();
				}
			});
			bnd.show();
		}
	}

	@Override
	public void onDestroy() {
		// Stops the clock ticks so that no tick updates views after the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public FarmAction getAction() {
		return mAction;
	}
}
