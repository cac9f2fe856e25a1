/*
 * Shows and edits a device's temperature settings: an upper and a lower temperature, each with an
 * on/off toggle, and a dim level from 1 to 5. connectType picks the channel: "wifi" goes through
 * FarmAction HTTP requests and "bluetooth" through the Bluetooth client. Both load paths end in
 * setUpTempDetail, which fills the views and takes a snapshot in data. Tapping a value row opens
 * one shared wheel picker whose range depends on currentAdjustType, and the wheel writes straight
 * into that row's text view. Save results arrive in responseOnUi (HTTP) or onMessageRecive
 * (Bluetooth), and hasBeenSet decides whether leaving the screen first asks to save.
 */
package com.solvotec.nccs.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.activities.base.BaseBluetoothFragment;
import com.solvotec.nccs.bean.TempDetail;
import com.solvotec.nccs.bluetooth.BCListenerManager;
import com.solvotec.nccs.dialog.BaseNccsDiaolg;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class TemperatureFragment extends BaseBluetoothFragment implements
		FarmHttpResponseListener {
	public static final String TAG = "TemperatureFragment";

	/**
	 * Passed as connectionId with each save request and handed back with the result;
	 * TYPE_DIALOG_SAVE makes the result handler close the activity, while TYPE_SAVE keeps the
	 * screen open.
	 */
	public static final int TYPE_SAVE = 0;
	public static final int TYPE_DIALOG_SAVE = 1;

	/**
	 * Intent extra keys read in onCreate.
	 */
	static class Params {
		public static final String DTU_ID = "dtu_id";
		public static final String CURRENT_TEMP = "current_temp";
	}

	/**
	 * The one wheel shared by all three values; its listener writes to whichever view
	 * currentAdjustType names.
	 */
	@ViewInject(R.id.set_sun)
	private AbstractWheel Power;

	public static final int ADJUST_UP_TEMP = 1;
	public static final int ADJUST_DOWN_TEMP = 2;
	public static final int ADJUST_DIM = 3;

	/**
	 * Set by any toggle change or confirmed picker edit, and cleared after loading and after every
	 * save result; finish reads it to decide whether to offer a save dialog.
	 */
	private boolean hasBeenSet = false;
	/**
	 * Stays -1 until a row is tapped, so until then the wheel listener updates no view.
	 */
	private int currentAdjustType = -1;

	// 上温度
	@ViewInject(R.id.tv_up_temp)
	private TextView tv_up_temp;

	// 下温度
	@ViewInject(R.id.tv_down_temp)
	private TextView tv_down_temp;

	// 极暗
	@ViewInject(R.id.tv_dim_down)
	private TextView tv_dim_down;

	@ViewInject(R.id.linear_select_power)
	private LinearLayout linear_select_power;

	@ViewInject(R.id.ck_up_toggle)
	private CheckBox ck_up_toggle;
	@ViewInject(R.id.ck_down_toggle)
	private CheckBox ck_down_toggle;

	/**
	 * Snapshot taken when the settings load and when the picker opens, in the order up temp,
	 * dim, down temp; recoveryData restores it.
	 */
	private String[] data = new String[3];

	private TempDetail tempDetail;

	/**
	 * Created only on the wifi path, so it stays null for Bluetooth.
	 */
	private FarmAction mAction;
	private String dtuId;
	/**
	 * The values last sent in a save; a successful Bluetooth save passes them on to
	 * bcHandler.saveUpdateTempSet.
	 */
	private String temp1;
	private String dim;
	private String enable1;
	private String temp2;
	private String enable2;

	/**
	 * Bound to the looper of the thread that builds the fragment; response posts through it so
	 * that view updates run on that thread.
	 */
	private Handler mHandler = new Handler();


	@ViewInject(R.id.tvCurrentTemp)
	private TextView tvCurrentTemp;

	private NumericWheelAdapter wheelAdapter;

	/**
	 * Replaced by the intent extra in onCreate and shown with a ℉ suffix when not empty.
	 */
	private String currentTemp = "";

	/**
	 * The Bluetooth reply carries no connectionId, so the save type is kept here for
	 * onMessageRecive.
	 */
	private int currentTempSetTypeByBT = -1;
	protected void setAboutTitle() {
		setTitle(R.string.temperature);
		isTitleBarRightTextViewVisible(true);
		setTitleBarRightText(R.string.save);

		setTitleBarLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A connectType other than "wifi" or "bluetooth" makes Save do nothing; on Bluetooth, a
		// device that is not connected only gets a toast.
		setTitleBarRightTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.equals("wifi", connectType)){
					updateTempSet(TYPE_SAVE);
				}else if(TextUtils.equals("bluetooth", connectType)){
					if(DTUManager.getInstance().isConnectedBT(dtuId)){
						updateTempSetByBT(TYPE_SAVE);
					}else{
						AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));
					}
				}
			}
		});
	}

	/**
	 * With no unsaved change the activity closes at once. Otherwise OK saves with
	 * TYPE_DIALOG_SAVE, so the result handler closes the activity once the save has answered, and
	 * Cancel drops the changes and closes.
	 */
	public void finish() {
		if (!hasBeenSet) {
			getActivity().finish();
		} else {
			final BaseNccsDiaolg bnd = new BaseNccsDiaolg(activity);
			bnd.setMessage(Utils.getStringById(R.string.sure_save_setting));
			bnd.setDownBtnText(R.string.cancel);
			bnd.setUpBtnText(R.string.ok);

			bnd.setOnUpBtnClickListener(new BaseNccsDiaolg.OnUpBtnClickListener() {

				@Override
				public void onUpBtnClick() {
					if(TextUtils.equals("wifi", connectType)){
						updateTempSet(TYPE_DIALOG_SAVE);
					}else if(TextUtils.equals("bluetooth", connectType)){
						updateTempSetByBT(TYPE_DIALOG_SAVE);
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

	public static TemperatureFragment newInstance() {
		TemperatureFragment fragment = new TemperatureFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_temp);
		// Views must be injected before init and the result handlers touch them. The load request
		// sent below answers asynchronously, after init has attached the checkbox listeners.
		ViewUtils.inject(this, root);
		dtuId = this.activity.getIntent()
				.getStringExtra(Params.DTU_ID);
		currentTemp = this.activity.getIntent().getStringExtra(Params.CURRENT_TEMP);
		if(TextUtils.equals("wifi", connectType)){
			mAction = new FarmAction(this);
			getTemDetail();
		}else if(TextUtils.equals("bluetooth", connectType)){
			if(DTUManager.getInstance().isConnectedBT(dtuId)){
				getTemDetailByBT();
			}else{
				AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));
			}
		}
		init();
	}

	private void init() {
		if(!currentTemp.isEmpty()){
			tvCurrentTemp.setText(currentTemp+"℉");
		}
		ck_up_toggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						setHasBeenSet(true);
					}
				});

		ck_down_toggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						setHasBeenSet(true);
					}
				});

		// The wheel keeps the adapter's default range until a row is tapped; each row handler then
		// sets its own min and max.
		wheelAdapter = new NumericWheelAdapter(activity);
		Power.setViewAdapter(wheelAdapter);
		Power.setCurrentItem(1);
		Power.setCyclic(false);

		Power.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				// Turns the item index back into its number through the adapter text, so the value
				// follows the current min; with min 70, index 5 gives 75.
				int value = Integer.parseInt(wheelAdapter.getItemText(newValue)
						.toString());
				if (wheelAdapter instanceof NumericWheelAdapter) {

				}

				if (currentAdjustType == ADJUST_UP_TEMP) {
					tv_up_temp.setText(value + "");
					LOG.i(TAG, "ADJUST_UP_TEMP---currentAdjustType:" + currentAdjustType);
				} else if (currentAdjustType == ADJUST_DOWN_TEMP) {
					tv_down_temp.setText(value + "");
					LOG.i(TAG, "ADJUST_DOWN_TEMP -- currentAdjustType:" + currentAdjustType);
				} else if (currentAdjustType == ADJUST_DIM) {
					tv_dim_down.setText(value + "");
					LOG.i(TAG, "ADJUST_DIM--- currentAdjustType:" + currentAdjustType);
				}
			}
		});

	}

	private void setAllAdjustNotSelected() {
		setAdjustIsSelected(tv_up_temp, false);
		setAdjustIsSelected(tv_down_temp, false);
		setAdjustIsSelected(tv_dim_down, false);
	}

	private void setAdjustIsSelected(TextView view, boolean isSelected) {
		if (isSelected) {
			view.setTextColor(getResources().getColor(R.color.red));
		} else {
			view.setTextColor(getResources().getColor(R.color.text_color_gray));
		}
	}

	protected void setHasBeenSet(boolean b) {
		hasBeenSet = b;
	}

	void save() {
		String upTemp = tv_up_temp.getText().toString();
		String dimVal = tv_dim_down.getText().toString();

		boolean upIsOn = false, downIsOn = false;
		if (ck_up_toggle.isChecked()) {
			upIsOn = true;
		}

		String downTemp = tv_down_temp.getText().toString();
		if (ck_down_toggle.isChecked()) {
			downIsOn = true;
		}
	}

	/**
	 * Confirming keeps the values the wheel has already written and marks the screen as changed.
	 */
	@OnClick(R.id.tv_selecot_power_ok)
	public void savePower(View v) {
		setAllAdjustNotSelected();
		setHasBeenSet(true);
		linear_select_power.setVisibility(View.GONE);
	}

	/**
	 * Cancelling puts back the snapshot taken when the picker opened.
	 */
	@OnClick(R.id.tv_selecot_power_cancel)
	public void CancelPower(View v) {
		recoveryData();
		setAllAdjustNotSelected();
		linear_select_power.setVisibility(View.GONE);
		recoveryData();
	}

	private void recoveryData() {
		tv_up_temp.setText(data[0]);
		tv_dim_down.setText(data[1]);
		tv_down_temp.setText(data[2]);
	}

	/**
	 * The upper temperature runs from 70 to two below the lower one, so the two always stay at
	 * least 2 apart. With up 75 and down 90 the range is 70..88 and the wheel opens at index 5.
	 * The row texts must hold numbers, which means the settings have loaded, or Integer.valueOf
	 * throws.
	 */
	@OnClick(R.id.linear_up_temp)
	public void upsetTemp(View v) {
		currentAdjustType = ADJUST_UP_TEMP;
		wheelAdapter.setMinValue(70);
		String downTempStr = tv_down_temp.getText().toString();
		int downTemp = Integer.valueOf(downTempStr);
		LOG.i(TAG, "downTemp:" + downTemp);
		wheelAdapter.setMaxValue(downTemp - 2);
		int value = Integer.valueOf(tv_up_temp.getText().toString());
		Power.setCurrentItem(value - 70);

		setAllAdjustNotSelected();
		setAdjustIsSelected(tv_up_temp, true);
		// The snapshot is taken only when the picker was hidden, so switching rows while it is
		// open keeps the first snapshot, and Cancel then restores all three values.
		if (linear_select_power.getVisibility() == View.GONE) {
			savePreUpdataValue();
			linear_select_power.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The dim range is 1..5 with index = value - 1; a dim of 3 opens at index 2.
	 */
	@OnClick(R.id.linear_set_dim)
	public void setDimDown(View v) {
		currentAdjustType = ADJUST_DIM;
		wheelAdapter.setMinValue(1);
		wheelAdapter.setMaxValue(5);
		setAllAdjustNotSelected();
		setAdjustIsSelected(tv_dim_down, true);
		int value = Integer.valueOf(tv_dim_down.getText().toString());
		Power.setCurrentItem(value - 1);
		if (linear_select_power.getVisibility() == View.GONE) {
			savePreUpdataValue();
			linear_select_power.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The lower temperature runs from the upper one plus 2 up to 120. With up 75 and down 90 the
	 * min is 77 and the wheel opens at index 13.
	 */
	@OnClick(R.id.linear_down_temp)
	public void downsetTemp(View v) {
		currentAdjustType = ADJUST_DOWN_TEMP;
		String upTempStr = tv_up_temp.getText().toString();
		int upTemp = Integer.valueOf(upTempStr);
		wheelAdapter.setMinValue(upTemp + 2);
		wheelAdapter.setMaxValue(120);
		int value = Integer.valueOf(tv_down_temp.getText().toString());
		Power.setCurrentItem(value - (upTemp + 2));
		LOG.i(TAG, "upTemp:" + upTemp);
		setAllAdjustNotSelected();
		setAdjustIsSelected(tv_down_temp, true);
		if (linear_select_power.getVisibility() == View.GONE) {
			savePreUpdataValue();
			linear_select_power.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The slots are up, dim, down, the same order recoveryData reads.
	 */
	private void savePreUpdataValue() {
		data[0] = tv_up_temp.getText().toString();
		data[1] = tv_dim_down.getText().toString();
		data[2] = tv_down_temp.getText().toString();
	}

	// 获取温度设置
	private void getTemDetail() {
		// The loading dialog is dismissed in responseOnUi once the reply arrives.
		AlertUtils.showLoadingDialog(activity, "");
		mAction.getTemDetail(dtuId);
	}

	// 通过蓝牙获取温度设置
	private void getTemDetailByBT() {
		// The reply comes back through onMessageRecive.
		AlertUtils.showLoadingDialog(activity, "");
		mBluetoothClient.getTemDetail(dtuId);
	}

	// 保存温度设置
	private void updateTempSet(int connectionId) {
		// Toggles are sent as "1" or "0"; connectionId is TYPE_SAVE or TYPE_DIALOG_SAVE and comes
		// back in responseOnUi.
		AlertUtils.showLoadingDialog(activity, "");
		temp1 = tv_up_temp.getText().toString();
		dim = tv_dim_down.getText().toString();
		enable1 = "";
		if (ck_up_toggle.isChecked()) {
			enable1 = "1";
		} else {
			enable1 = "0";
		}

		temp2 = tv_down_temp.getText().toString();

		enable2 = "";
		if (ck_down_toggle.isChecked()) {
			enable2 = "1";
		} else {
			enable2 = "0";
		}
		mAction.updateTempSet(temp1, dim, enable1, temp2, enable2, dtuId, connectionId);
	}
	private void updateTempSetByBT(int connectionId) {
		currentTempSetTypeByBT = connectionId;
		AlertUtils.showLoadingDialog(activity, "");
		temp1 = tv_up_temp.getText().toString();
		dim = tv_dim_down.getText().toString();
		enable1 = "";
		if (ck_up_toggle.isChecked()) {
			enable1 = "1";
		} else {
			enable1 = "0";
		}

		temp2 = tv_down_temp.getText().toString();

		enable2 = "";
		if (ck_down_toggle.isChecked()) {
			enable2 = "1";
		} else {
			enable2 = "0";
		}
		mBluetoothClient.updateTempSet(temp1, dim, enable1, temp2, enable2, dtuId, connectionId);
	}





	/**
	 * Can be called off the main thread, so the handling is posted to mHandler.
	 */
	@Override
	public void response(final int state, final Object data, final int urlId, final int connectionId) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				responseOnUi(state, data, urlId, connectionId);
			}
		});
		
	}
	
	/**
	 * Requests are told apart by urlId. Both branches dismiss the loading dialog. A save result
	 * clears hasBeenSet whether it passed or failed, and a dialog-triggered save then closes the
	 * activity.
	 */
	protected void responseOnUi(int state, Object data, int urlId, int connectionId) {
		if (urlId == R.string.url_tempDetail) {
			if (state == 0) {
				JSONObject jsonObject = (JSONObject) data;
				setUpTempDetail(jsonObject);
			} else {
				AlertUtils.toast(activity,
						Utils.getErrorMsg(data));
			}
			AlertUtils.dismissLoadingDialog();

		} else if (urlId == R.string.url_updateTemSet) {
			if (state == 0) {
				AlertUtils.toast(activity, Utils.getStringById(R.string.saved_success));
			} else {
				AlertUtils.toast(activity,
						Utils.getErrorMsg(data));
			}

			AlertUtils.dismissLoadingDialog();
			setHasBeenSet(false);

			if (connectionId == TYPE_SAVE) {
			} else if (connectionId == TYPE_DIALOG_SAVE) {
				activity.finish();
			}
		}
	}
	
	@Override
	public void onMessageRecive(int state,String returnMsg ,Object data) { 
		// Bluetooth replies carry no url id, so BCListenerManager.CURRENT_ACTION tells which
		// request answered.
		if (BCListenerManager.CURRENT_ACTION == R.string.url_tempDetail) {
			if (state == 0) {
				JSONObject jsonObject = (JSONObject) data;
				setUpTempDetail(jsonObject);
			} else {
				AlertUtils.toast(activity, returnMsg);
			}
			AlertUtils.dismissLoadingDialog();

		} else if (BCListenerManager.CURRENT_ACTION == R.string.url_updateTemSet) {
			if (state == 0) {
				AlertUtils.toast(activity, Utils.getStringById(R.string.saved_success));
				saveTempSetCommand();
			} else {
				// A failed Bluetooth save puts back the values from the last snapshot.
				recoveryData();
				AlertUtils.toast(activity, returnMsg);
			}

			AlertUtils.dismissLoadingDialog();
			setHasBeenSet(false);

			if (currentTempSetTypeByBT == TYPE_SAVE) {
			} else if (currentTempSetTypeByBT == TYPE_DIALOG_SAVE) {
				activity.finish();
			}
		}
	}
	private void saveTempSetCommand(){
		bcHandler.saveUpdateTempSet(temp1, dim, enable1, temp2, enable2,dtuId);
	}

	private void setUpTempDetail(JSONObject jsonObject) {
		// setChecked fires the toggle listeners. The snapshot is taken after the views are filled,
		// so Cancel and a failed Bluetooth save return to the loaded values.
		tempDetail = TempDetail.createFromJSONObject(jsonObject);
		tv_up_temp.setText(tempDetail.temp1);
		tv_dim_down.setText(tempDetail.dim);
		ck_up_toggle.setChecked(tempDetail.isEnable1);

		tv_down_temp.setText(tempDetail.temp2);
		ck_down_toggle.setChecked(tempDetail.isEnable2);
		setHasBeenSet(false); // the checkbox listeners took the values shown for an edit
		savePreUpdataValue();
		LOG.i(TAG, "tempDetail:" + tempDetail);
	}

	/**
	 * Null whenever connectType is Bluetooth.
	 */
	@Override
	public FarmAction getAction() {
		return mAction;
	}

	
}
