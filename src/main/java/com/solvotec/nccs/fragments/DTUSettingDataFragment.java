/*
 * Lets the user set a DTU's date and time over Bluetooth, taken either from the phone's own clock
 * (auto mode) or from six wheels for month, day, year, hour, minute and second (manual mode).
 * bindview builds the wheels and two mode rows, and the wheel listeners keep the string fields and
 * the label in step while trimming the day range to the chosen month and year. Save sends the date
 * and time through mBluetoothClient. onMessageRecive reports the reply and, on success, posts a
 * DtuDTSetting event carrying the values that were sent.
 */
package com.solvotec.nccs.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.base.BaseBluetoothFragment;
import com.solvotec.nccs.events.DtuDTSetting;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.DataUtils;
import com.solvotec.nccs.utils.Utils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DTU设置时间
 *
 */
public class DTUSettingDataFragment extends BaseBluetoothFragment {
	private AbstractWheel mouth;
	private AbstractWheel data;
	private AbstractWheel year;
	private AbstractWheel hour;
	private AbstractWheel minute;
	private AbstractWheel second;
	private RelativeLayout rela_time;
	private ImageView current_time;
	private LinearLayout select_time;
	private RelativeLayout manual_select_time;
	private ImageView set_time;
	private TextView tv_select_time;
	private RelativeLayout rela_set_time;
	private NumericWheelAdapter yearAdapter;
	private NumericWheelAdapter dataAdapter;
	private ArrayWheelAdapter<String> mouthAdapter;
	private ArrayWheelAdapter<String> hourAdapter;
	private ArrayWheelAdapter<String> minuteAdapter;
	private ArrayWheelAdapter<String> secondAdapter;
	private String[] moutharr;
	private String[] hourarr;
	private String[] minutearr;
	private String[] secondarr;
	/**
	 * Text of the current selection for each wheel. Both the label and the manual send read these
	 * fields, and they keep these defaults until a wheel listener or updateTime changes them.
	 */
	private String mouthsrt = "Jan";
	private String datastr = "11";
	private String yearstr = "2015";
	private String hourstr = "08";
	private String minutestr = "28";
	private String secondstr = "10";
	/**
	 * 1-based month number of the month wheel. The year listener reads it to decide whether
	 * February's day count must change.
	 */
	int currentmouth = 1;
	/**
	 * Last date and time passed to SynSysTime, kept so that a success reply can post the same
	 * values.
	 */
	private String date;
	private String time;

	static final int AUTO_SETTING = 0;
	static final int MANUAL_SETTING = 1;

	/**
	 * Chooses the source that setDateAndTime uses; tapping the two mode rows switches it.
	 */
	int currentSettingType = AUTO_SETTING;

	public static DTUSettingDataFragment newInstance() {
		return new DTUSettingDataFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_setting);
		bindview();
	}

	@Override
	protected void setAboutTitle() {
		setTitle(R.string.data_time);
		setTitleBarLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		isTitleBarRightTextViewVisible(true);
		setTitleBarRightText(R.string.save);
		// Sending is refused with a toast while the DTU's Bluetooth link is down, so the loading
		// dialog is only shown when a request is actually sent.
		setTitleBarRightTextViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DTUManager.getInstance().isConnectedBT(dtuId)) {
					setDateAndTime();
				} else {
					AlertUtils.toast(activity,
							Utils.getStringById(R.string.bluetooth_disconnect));
				}
			}
		});
	}

	protected void setDateAndTime() {
		// The dialog stays open until onMessageRecive dismisses it.
		AlertUtils.showLoadingDialog(activity, "");
		if (currentSettingType == AUTO_SETTING) {
			// The first eight characters of the phone's time string are taken as the date and the
			// rest as the time.
			String nowTime = DataUtils.getNowDataAndTime();
			date = nowTime.substring(0, 8);
			time = nowTime.substring(8, nowTime.length());
			mBluetoothClient.SynSysTime(dtuId, date,
					time);
		} else if (currentSettingType == MANUAL_SETTING) {
			// The date is built from the year, the two-digit month and the zero-padded day. For
			// example, the defaults Jan, 11 and 2015 give 20150111, and 08, 28 and 10 give the
			// time 082810.
			String mouth = getMonth(mouthsrt);
			date = yearstr + mouth + String.format("%02d", Integer.parseInt(datastr));
			time = hourstr + minutestr + secondstr;
			mBluetoothClient.SynSysTime(dtuId, date,
					time);
			System.out.println("date:" + date);
			System.out.println("time:" + time);
		}
	}

	@Override
	public void onMessageRecive(int state, String returnMsg, Object data) {
		super.onMessageRecive(state, returnMsg, data);
		// State 0 is treated as success; any other state shows the reply's data as text. The
		// dialog is dismissed in both branches.
		if (state == 0) {
			AlertUtils.toast(activity,
					Utils.getStringById(R.string.time_setting_success));
			postDateAndTimeEvent();
		} else {
			AlertUtils.toast(activity, data.toString());
		}
		AlertUtils.dismissLoadingDialog();
	}

	/**
	 * Carries the values last sent, so other listeners learn the time that was set on the DTU.
	 */
	private void postDateAndTimeEvent() {
		DtuDTSetting event = new DtuDTSetting();
		event.data = date;
		event.time = time;
		EventBus.getDefault().post(event);
	}

	/**
	 * Looks up the mode rows, their check marks and the wheels, then builds the adapters and
	 * attaches them; onCreate calls it right after setting the layout.
	 */
	private void bindview() {
		rela_time = (RelativeLayout) findViewById(R.id.set_current_time);
		manual_select_time = (RelativeLayout) findViewById(R.id.manual_select_time);
		rela_set_time = (RelativeLayout) findViewById(R.id.rela_set_time);
		select_time = (LinearLayout) findViewById(R.id.select_time);
		tv_select_time = (TextView) findViewById(R.id.tv_select_time);
		current_time = (ImageView) findViewById(R.id.current_time);
		set_time = (ImageView) findViewById(R.id.set_time);

		// The wheels start hidden because the screen opens in auto mode.
		select_time.setVisibility(View.GONE);
		rela_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only when leaving manual mode; tapping the row that is already active does
				// nothing.
				if (current_time.getVisibility() == View.GONE) {
					current_time.setVisibility(View.VISIBLE);
					select_time.setVisibility(View.GONE);
					set_time.setVisibility(View.GONE);
					currentSettingType = AUTO_SETTING;
				}

			}
		});
		manual_select_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (set_time.getVisibility() == View.GONE) {
					set_time.setVisibility(View.VISIBLE);
					select_time.setVisibility(View.VISIBLE);
					current_time.setVisibility(View.GONE);
					// The wheels are moved to the stored selection before manual mode is taken, so
					// they show what would be sent.
					updateTime();
					currentSettingType = MANUAL_SETTING;
				}
			}
		});
		mouth = (AbstractWheel) findViewById(R.id.time_mouth);
		data = (AbstractWheel) findViewById(R.id.time_data);
		year = (AbstractWheel) findViewById(R.id.time_year);
		hour = (AbstractWheel) findViewById(R.id.time_hours);
		minute = (AbstractWheel) findViewById(R.id.time_minute);
		second = (AbstractWheel) findViewById(R.id.time_second);
		initAdapter();
		setAdapter();

	}

	/**
	 * Positions each wheel on the stored text. Month, hour, minute and second are found by
	 * matching their array entry, the day by its number minus one, and the year by its offset from
	 * the current year. A text with no match leaves that wheel unchanged.
	 */
	private void updateTime() {
		for (int i = 0; i < moutharr.length; i++) {
			if (mouthsrt.equals(moutharr[i].toString())) {
				mouth.setCurrentItem(i);
				break;
			}
		}
		int datei = Integer.parseInt(datastr);
		// Day 11 lands on index 10, since the day wheel starts at 1.
		data.setCurrentItem(datei - 1);
		int yeari = Integer.parseInt(yearstr);
		SimpleDateFormat sdfhouryear = new SimpleDateFormat("yyyy");
		int yearnow = Integer.parseInt(sdfhouryear.format(new Date()));
		// the year wheel starts at the current year
		int yearcha = yeari - yearnow;
		year.setCurrentItem(yearcha);
		// A year off the wheel leaves the wheel where it was, so the year sent is the one shown.
		yearstr = yearAdapter.getItemText(year.getCurrentItem()).toString();

		for (int i = 0; i < hourarr.length; i++) {
			if (hourstr.equals(hourarr[i].toString())) {
				hour.setCurrentItem(i);
				break;
			}
		}

		for (int i = 0; i < minutearr.length; i++) {
			if (minutestr.equals(minutearr[i].toString())) {
				minute.setCurrentItem(i);
				break;
			}
		}

		for (int i = 0; i < secondarr.length; i++) {
			if (secondstr.equals(secondarr[i].toString())) {
				second.setCurrentItem(i);
				break;
			}
		}
	}

	private void setAdapter() {
		mouth.setViewAdapter(mouthAdapter);
		data.setViewAdapter(dataAdapter);
		year.setViewAdapter(yearAdapter);
		hour.setViewAdapter(hourAdapter);
		minute.setViewAdapter(minuteAdapter);
		second.setViewAdapter(secondAdapter);

		// 设置wheel可以位于最顶部和最底部
		mouth.setCyclic(false);
		data.setCyclic(false);
		year.setCyclic(false);
		hour.setCyclic(false);
		minute.setCyclic(false);
		second.setCyclic(false);
		// 设置默认的item
		mouth.setCurrentItem(2);
		data.setCurrentItem(2);
		year.setCurrentItem(2);
		hour.setCurrentItem(2);
		minute.setCurrentItem(2);
		second.setCurrentItem(2);
		// 设置滚动过程中的监听事件
		mouth.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				// February gets 29 or 28 days by the leap-year rule applied to the year text. The
				// switch below sets the other months, so each month sets the maximum exactly once.
				@SuppressWarnings("unchecked")
				ArrayWheelAdapter<String> adapter = (ArrayWheelAdapter<String>) wheel
						.getViewAdapter();
				mouthsrt = adapter.getItemText(newValue).toString();
				int yearnow = Integer.parseInt(yearstr);
				// wheel index is 0-based, month numbers are 1-based
				currentmouth = newValue + 1;
				if (isLeapYear(yearnow)) {
					if (currentmouth == 2) {
						dataAdapter.setMaxValue(29);
					}
				} else {
					if (currentmouth == 2) {
						dataAdapter.setMaxValue(28);
					}
				}
				
				switch (currentmouth) {
				case 1:
				case 3:
				case 5:
				case 7:
				case 8:
				case 10:
				case 12:
					dataAdapter.setMaxValue(31);

					break;
				case 4:
				case 6:
				case 9:
				case 11:
					dataAdapter.setMaxValue(30);

					break;
				}
				// The day wheel keeps its item in range, and the day sent follows it.
				datastr = String.valueOf(Math.min(Integer.parseInt(datastr), dataAdapter.getItemsCount()));
				reflashTime();

			}
		});
		data.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				NumericWheelAdapter adapter = (NumericWheelAdapter) wheel
						.getViewAdapter();
				// The day text is the number shown, not the index, so it can be sent after
				// padding.
				datastr = adapter.getItemText(newValue).toString();
				reflashTime();

			}
		});
		year.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				NumericWheelAdapter adapter = (NumericWheelAdapter) wheel
						.getViewAdapter();
				// Only February depends on the year, so other months keep their range here.
				yearstr = adapter.getItemText(newValue).toString();
				int yearnow = Integer.parseInt(yearstr);
				if (isLeapYear(yearnow)) {
					if (currentmouth == 2) {
						dataAdapter.setMaxValue(29);
					}
				} else {
					if (currentmouth == 2) {
						dataAdapter.setMaxValue(28);
					}
				}
				// For example, February 29 with the year moved from 2016 to 2017 drops the day
				// text to 28.
				datastr = String.valueOf(Math.min(Integer.parseInt(datastr), dataAdapter.getItemsCount()));
				reflashTime();

			}
		});
		hour.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				@SuppressWarnings("unchecked")
				ArrayWheelAdapter<String> adapter = (ArrayWheelAdapter<String>) wheel
						.getViewAdapter();
				// Hours, minutes and seconds are copied as their two-digit wheel text, ready to be
				// joined into the time.
				hourstr = adapter.getItemText(newValue).toString();
				reflashTime();

			}
		});
		minute.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				@SuppressWarnings("unchecked")
				ArrayWheelAdapter<String> adapter = (ArrayWheelAdapter<String>) wheel
						.getViewAdapter();
				minutestr = adapter.getItemText(newValue).toString();
				reflashTime();

			}
		});
		second.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				@SuppressWarnings("unchecked")
				ArrayWheelAdapter<String> adapter = (ArrayWheelAdapter<String>) wheel
						.getViewAdapter();
				secondstr = adapter.getItemText(newValue).toString();
				reflashTime();

			}
		});
	}

	/**
	 * init must run first, because the month, hour, minute and second adapters are built from the
	 * arrays it fills.
	 */
	public void initAdapter() {
		init();
		mouthAdapter = new ArrayWheelAdapter<String>(activity, moutharr);
		dataAdapter = new NumericWheelAdapter(activity, 1, 31);
		// The year wheel spans six years, from the current year to five years later; updateTime
		// relies on it starting at the current year.
		yearAdapter = new NumericWheelAdapter(activity,Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date())), Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date()))+5);
		hourAdapter = new ArrayWheelAdapter<String>(activity, hourarr);
		minuteAdapter = new ArrayWheelAdapter<String>(activity, minutearr);
		secondAdapter = new ArrayWheelAdapter<String>(activity, secondarr);
	}

	/**
	 * Builds the month abbreviations that getMonth converts, and the zero-padded time texts: 00 to
	 * 23 for hours and 00 to 59 for minutes and seconds. Because of this, wheel text can be sent
	 * as it is.
	 */
	private void init() {
		moutharr = new String[12];
		moutharr[0] = "Jan";
		moutharr[1] = "Feb";
		moutharr[2] = "Mar";
		moutharr[3] = "Apr";
		moutharr[4] = "May";
		moutharr[5] = "Jun";
		moutharr[6] = "Jul";
		moutharr[7] = "Aug";
		moutharr[8] = "Sep";
		moutharr[9] = "Oct";
		moutharr[10] = "Nov";
		moutharr[11] = "Dec";

		hourarr = new String[24];
		for (int i = 0; i < 24; i++) {
			if (i < 10)
				hourarr[i] = "0" + i;
			else

				hourarr[i] = i + "";
		}
		minutearr = new String[60];
		for (int i = 0; i < 60; i++) {
			if (i < 10)
				minutearr[i] = "0" + i;
			else
				minutearr[i] = i + "";
		}

		secondarr = new String[60];

		for (int i = 0; i < 60; i++) {
			if (i < 10)
				secondarr[i] = "0" + i;
			else
				secondarr[i] = i + "";
		}

	}

	private void finish() {
		activity.finish();
	}

	private void reflashTime() {
		// For example, the defaults show as Jan 11,2015  08:28:10.
		tv_select_time.setText(mouthsrt + " " + datastr + "," + yearstr +"  "
				+ hourstr + ":" + minutestr + ":" + secondstr);
	}

	/**
	 * Follows the Gregorian rule: 2016 and 2000 are leap years, while 1900 and 2015 are not.
	 */
	private boolean isLeapYear(int year) {
		return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);

	}

	/**
	 * Turns a month abbreviation from the month wheel into its two-digit number; for example, Sep
	 * gives 09, and any other text gives an empty string.
	 */
	private String getMonth(String monthstr) {
		String month = "";
		switch (monthstr) {
		case "Jan":
			month = "01";
			break;
		case "Feb":
			month = "02";
			break;
		case "Mar":
			month = "03";
			break;
		case "Apr":
			month = "04";
			break;
		case "May":
			month = "05";
			break;
		case "Jun":
			month = "06";
			break;
		case "Jul":
			month = "07";
			break;
		case "Aug":
			month = "08";
			break;
		case "Sep":
			month = "09";
			break;
		case "Oct":
			month = "10";
			break;
		case "Nov":
			month = "11";
			break;
		case "Dec":
			month = "12";
			break;
		}
		return month;
	}

}
