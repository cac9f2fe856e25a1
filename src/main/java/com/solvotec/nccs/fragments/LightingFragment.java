/*
 * Shows one DTU's lighting groups in a swipeable list and lets the user add, delete and rename
 * groups, set each group's power on a wheel, and view the DTU temperature. Every operation goes
 * over HTTP through mAction, whose results reach response and then responseOnUi on the handler, or
 * over Bluetooth through mBluetoothClient, whose results reach onMessageRecive, chosen by
 * BCListenerManager.CURRENT_ACTION. The lightingGroups list backs the adapter and is shared with
 * the DTU detail, so showData is called after each change to it. A power edit follows a fixed
 * order: a row tap records currentChangePowerGroup and its original power, the wheel writes
 * candidate values into that group, and save, cancel or a failure either keeps the value or
 * restores the original through reductionPower.
 */
package com.solvotec.nccs.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.NccsConfig;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.activities.DimmingProgramActivity;
import com.solvotec.nccs.activities.LightGroupActivity;
import com.solvotec.nccs.activities.NewDimmingProgramActivity;
import com.solvotec.nccs.activities.TemperatureActivity;
import com.solvotec.nccs.bean.DtuDetail;
import com.solvotec.nccs.bean.LightingGroup;
import com.solvotec.nccs.bluetooth.BCListenerManager;
import com.solvotec.nccs.bluetooth.protocol.TimeOutRequest;
import com.solvotec.nccs.dialog.InputDialog;
import com.solvotec.nccs.dialog.Interface.DialogBtnOkListener;
import com.solvotec.nccs.dialog.Interface.DialogButtonListener;
import com.solvotec.nccs.dialog.SelectDialog;
import com.solvotec.nccs.dialog.WarningDialog;
import com.solvotec.nccs.fragments.base.BaseLoadingFragment;
import com.solvotec.nccs.manager.ConnectTypeManager;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.JSONUtil;
import com.solvotec.nccs.utils.StringUtil;
import com.solvotec.nccs.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens to LightingGroup count and type changes, so edits made on other screens refresh
 * this list.
 */
public class LightingFragment extends BaseLoadingFragment implements
		View.OnClickListener, FarmHttpResponseListener,
		LightingGroup.OnLightCountChangeListener,
		LightingGroup.OnTypeChangeListener {

	public static final String TAG = "LightingFragment";

	/**
	 * Passed as the type argument of getLightingGroupList; responseOnUi compares the list
	 * response's connectionId against these to pick the success toast: none, added or deleted.
	 */
	public static final int GET_GROUP_NORMAL = 0;
	public static final int GET_GROUP_ADD = 1;
	public static final int GET_GROUP_DELETE = 2;

	private BaseAdapter adapter = null;

	/**
	 * When true each row shows its delete icon; the title bar delete button toggles it and the add
	 * button clears it.
	 */
	public boolean isTotalDelteEditMode = false;

	/*************************************************/

	private String dtuId;

	private String deviceType;
	private DtuDetail detail;

	@ViewInject(R.id.dtu_lv)
	private com.baoyz.swipemenulistview.SwipeMenuListView listView;

	@ViewInject(R.id.line_temp)
	private RelativeLayout line_temp;

	@ViewInject(R.id.tv_current_temp)
	private TextView tv_current_temp;

	@ViewInject(R.id.iv_temp)
	private ImageView iv_temp;

	@ViewInject(R.id.iv_go)
	private ImageView iv_go;

	@ViewInject(R.id.save)
	private TextView tvSave;

	@ViewInject(R.id.tv_set_show)
	private TextView tv_set_show;

	@ViewInject(R.id.tv_set_gone)
	private TextView tv_set_gone;

	@ViewInject(R.id.set_sun)
	private AbstractWheel powerWheel;

	@ViewInject(R.id.linear_select_power)
	public LinearLayout linear_select_power;

	@ViewInject(R.id.tv_current_temp_value)
	private TextView tvCurrentTemp;

	/**
	 * Built by initData and shared with the wheel, so a wheel index is also an index into this
	 * array.
	 */
	private String[] powerArr = null;

	private ArrayWheelAdapter wheelAdapter;
	/**
	 * Percentage decrement for the wheel: 100 down to 50 in steps of 5 gives 11 entries.
	 */
	private int step = 5;
	private List<LightingGroup> lightingGroups = new ArrayList<LightingGroup>();
	/**
	 * Created when the fragment is constructed, so it is bound to that thread's Looper; response
	 * posts every HTTP result through it.
	 */
	private Handler handler = new Handler();
	/**
	 * Raw "temp" string from the last temperature reply, handed to TemperatureActivity as
	 * current_temp.
	 */
	private String temp = "";

	private FarmAction mAction;

	public static final String REDUCTION_POWER = "reduction_power";

	/**
	 * Set when a row's power label is tapped; the wheel listener, save, cancel, reductionPower and
	 * the Bluetooth update results all act on this group.
	 */
	private LightingGroup currentChangePowerGroup = null;
	private List<String> list;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_light);
		ViewUtils.inject(this, root);
		initData();
		mAction = new FarmAction(this);
		dtuId = activity.getIntent().getStringExtra(Params.DTU_ID);
		deviceType = activity.getIntent().getStringExtra(Params.DEVICE_TYPE);
		// Takes the lighting detail of this DTU under the key "type_lighting"; the group list is
		// later shared with it.
		detail = DTUManager.getInstance().getDtuById(dtuId)
				.getDtuDetails().get("type_lighting");
		showData();
		if (DTUManager.getInstance().getOnlineStateByDtuId(dtuId)
				|| TextUtils.equals("wifi", connectType)) {
			getCurrentTemp();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			getLightingGroupList(GET_GROUP_NORMAL);

		} else {
			if (TextUtils.equals("bluetooth", connectType)) {
				getCurrentTempByBT();
			}
		}
	}

	/**
	 * Intent extra keys used here and by the activities launched from this screen.
	 */
	static class Params {
		public static final String DTU_ID = "dtu_id";
		public static final String DEVICE_TYPE = "device_type";
	}

	public static LightingFragment newInstance() {
		LightingFragment fragment = new LightingFragment();
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void setSomeViewByConnectType() {
		if (TextUtils.equals("wifi", connectType)) {
			// 根据连接方式隐藏title右边按钮
			setNoTitleRight();
		}
	}

	/**
	 * Needed after every list rebuild, because setUpLigtingGroupList replaces all group objects
	 * and the new ones have no listener.
	 */
	private void setTypeChangeListenerForAllGroups() {
		if (this.lightingGroups == null || this.lightingGroups.isEmpty())
			return;
		for (int i = 0; i < this.lightingGroups.size(); i++) {
			this.lightingGroups.get(i).setOnTypeChangeListener(this);
		}

	}

	/**
	 * Fills the wheel with "SUPER", 100% to 50% in steps of 5, then "OFF" and "AUTO": 1 + 11 + 2 =
	 * 14 labels, so AUTO sits at index 13, the last.
	 */
	private void initData() {
		list = new ArrayList<String>();
		list.add("SUPER");
		for (int i = 100; i >= 50; i -= step) {
			list.add(i + "%");
		}
		list.add("OFF");
		list.add("AUTO");
		powerArr = list.toArray(new String[list.size()]);

		wheelAdapter = new ArrayWheelAdapter<String>(activity, powerArr);
		powerWheel.setViewAdapter(wheelAdapter);
		powerWheel.setCurrentItem(0);
		powerWheel.setCyclic(false);
		powerWheel.setInterpolator(new AnticipateOvershootInterpolator());
		powerWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				// Choosing AUTO, the last label, turns the save button into a settings button,
				// because savePower opens the dimming program chooser for AUTO instead of sending
				// a power value.
				if (newValue == powerArr.length - 1) {
					tvSave.setText(R.string.settings);
				} else {
					tvSave.setText(R.string.save);
				}
				// The label is written into the group right away so the row shows the candidate;
				// the value before editing is kept in currentChangePowerGroupOrgPower for
				// rollback.
				currentChangePowerGroup.mPower = powerArr[newValue];
				showData();
			}
		});
	}

	/**
	 * 获取灯光组的列表
	 * 
	 * @param type
	 *            0表示正常的，1,添加一个组，说明：为了在添加后提示信息而已 2，表示编辑模式的删除后提示信息而已
	 */
	private void getLightingGroupList(int type) {
		// The loading dialog is dismissed in the list branch of responseOnUi.
		AlertUtils.showLoadingDialog(activity, "");
		mAction.getLightingGroupList(dtuId, deviceType, type);
	}

	private String updateGroupId;
	private String updateGroupName;

	/**
	 * 重命名燈光組
	 */
	private void renameLightingGroup(String groupId, String selfDefinedName) {
		AlertUtils.showLoadingDialog(activity, "");
		mAction.renameLightingGroup(dtuId, groupId, selfDefinedName);
		updateGroupId = groupId;
		updateGroupName = selfDefinedName;
	}

	/**
	 * Scans the adapter's items for the first group whose groupId matches the pending rename, sets
	 * its self-defined name and refreshes; nothing happens if the list is empty or no id matches.
	 */
	private void updateGroupData() {
		int groupCount = adapter.getCount();
		if (groupCount == 0) {
			return;
		} else {
			for (int i = 0; i < groupCount; i++) {
				LightingGroup item = (LightingGroup) adapter.getItem(i);
				if (TextUtils.equals(updateGroupId, item.groupId)) {
					item.setSelfDefinedName(updateGroupName);
					adapter.notifyDataSetChanged();
					return;
				}
			}
		}

	}

	/**
	 * If Bluetooth is not connected only a toast is shown and no loading dialog is opened.
	 */
	private void getLightingGroupListByBT() {
		if (DTUManager.getInstance().isConnectedBT(dtuId)) {
			AlertUtils.showLoadingDialog(activity, "");
			Log.i("llll", "bt");
			mBluetoothClient.getLightingGroupList(dtuId, deviceType);
		} else {
			AlertUtils.toast(activity,
					Utils.getStringById(R.string.bluetooth_disconnect));
		}
	}

	private void getCurrentTemp() {
		mAction.getDTUTemp(dtuId, deviceType);
	}

	private void getCurrentTempByBT() {

		if (DTUManager.getInstance().isConnectedBT(dtuId)) {
			mBluetoothClient.getDTUTemp(dtuId, deviceType);
		} else {
			AlertUtils.toast(activity,
					Utils.getStringById(R.string.bluetooth_disconnect));
		}

	}

	/**
	 * Handles Bluetooth results. The branch is chosen by the static
	 * BCListenerManager.CURRENT_ACTION, not by anything in the message. A temperature success
	 * chains the group list request; add and delete successes reload the list, toast, and pass the
	 * change to bcHandler; a power update success applies the value through setUpPower.
	 */
	@Override
	public void onMessageRecive(int state, String returnMsg, Object data) {
		LOG.i(TAG, "data:" + data);
		if (state == 0) {
			if (BCListenerManager.CURRENT_ACTION == R.string.url_temp) {
				setUpDtuTemp(data);
				getLightingGroupListByBT();
			} else if (BCListenerManager.CURRENT_ACTION == R.string.url_lightingGroupList) {
				JSONObject jsonObject = (JSONObject) data;
				setUpLigtingGroupList(jsonObject);
			} else if (BCListenerManager.CURRENT_ACTION == R.string.url_addLightingGroup) {
				getLightingGroupListByBT();
				JSONObject addGroupData = (JSONObject) data;

				LightingGroup currentAddGroup = JSONUtil.getObjectByJsonObject(
						addGroupData, LightingGroup.class);
				LOG.i(TAG, "currentAddGroup:" + currentAddGroup);
				AlertUtils.toast(
						activity,
						getResources().getString(
								R.string.Add_lighting_group_successful));
				saveAddGroupCommand(currentAddGroup);
			} else if (BCListenerManager.CURRENT_ACTION == R.string.url_deleteLightingGroup) {
				getLightingGroupListByBT();
				AlertUtils.toast(activity,
						getResources().getString(R.string.Delete_successful));
				// Reads deletingGroup, which the swipe menu or the delete icon set before the
				// confirm dialog.
				saveDeleteGroupCommand();
			} else if (BCListenerManager.CURRENT_ACTION == R.string.url_updateLightGroup) {

				AlertUtils.dismissLoadingDialog();
				AlertUtils.toast(activity,
						Utils.getStringById(R.string.setting_successful));
				setUpPower();
				savaPowerCommand();
			} else {
				showData();
			}
		} else {
			// A failed power update first puts back the group's original power before the error
			// toast.
			if (BCListenerManager.CURRENT_ACTION == R.string.url_updateLightGroup) {
				reductionPower();
			}
			AlertUtils.dismissLoadingDialog();
			AlertUtils.toast(activity, returnMsg);
		}
	}

	@Override
	public void onRequestTimeout(TimeOutRequest timeOutRequest) {
		super.onRequestTimeout(timeOutRequest);
		String messageId = timeOutRequest.getMessageId();
		if ("L0008".equals(messageId)) {
			// do nothing
		} else {
			activity.finish();
		}
	}

	/**
	 * Restores the mPower saved when the row was tapped and removes the red highlight. Used on
	 * cancel, on the back key, on a failed update, when Bluetooth is disconnected at save time,
	 * and for the REDUCTION_POWER event.
	 */
	private void reductionPower() {
		currentChangePowerGroup.mPower = currentChangePowerGroupOrgPower;
		currentChangePowerGroup.isPowerSettingSelected = false;
		showData();
	}

	/**
	 * Passes type "0", the same type value the power update requests send.
	 */
	private void savaPowerCommand() {
		bcHandler.saveSettingLightPower(dtuId,
				currentChangePowerGroup.groupId, deviceType,
				currentChangePowerGroup.mPower, "0");

	}

	private void saveDeleteGroupCommand() {
		bcHandler.saveDeleteGroup(dtuId, deviceType, deletingGroup.groupId);

	}

	private void saveAddGroupCommand(LightingGroup currentAddGroup) {
		bcHandler.saveAddLightGroup(dtuId, deviceType,
				currentAddGroup.groupName, currentAddGroup.groupId);
	}

	/**
	 * Runs responseOnUi as a message on the handler's Looper rather than on the thread that
	 * delivered the result.
	 */
	@Override
	public void response(final int state, final Object data, final int urlId,
			final int connectionId) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				responseOnUi(state, data, urlId, connectionId);
			}
		});
	}

	/**
	 * Dispatches HTTP results by urlId. Add and delete successes do not update the list directly:
	 * they reload it with GET_GROUP_ADD or GET_GROUP_DELETE, so the success toast appears only
	 * once the refreshed list has arrived. A NET_ERROR on the list shows the error view, while a
	 * NET_ERROR on the temperature is silent.
	 */
	protected void responseOnUi(int state, final Object data, int urlId,
			int connectionId) {

		if (urlId == R.string.url_lightingGroupList) {
			if (state == 0) {
				JSONObject jsonObject = (JSONObject) data;
				setUpLigtingGroupList(jsonObject);
				switch (connectionId) {
				case GET_GROUP_ADD:
					AlertUtils.toast(
							activity,
							getResources().getString(
									R.string.Add_lighting_group_successful));
					break;

				case GET_GROUP_DELETE:
					AlertUtils.toast(activity,
							getResources().getString(R.string.Delete_successful));

					break;

				default:
					break;
				}
				dismissErrorNetView();
			} else if (state == NET_ERROR) {
				showNetErrorView();
			} else {
				AlertUtils.toast(activity, Utils.getErrorMsg(data));
			}
			// Runs for every list result, success or not; add and delete rely on this, since their
			// reload shows the dialog again.
			AlertUtils.dismissLoadingDialog();
		} else if (urlId == R.string.url_addLightingGroup) {
			if (state == 0) {
				getLightingGroupList(GET_GROUP_ADD);
			} else {
				AlertUtils.toast(activity, Utils.getErrorMsg(data));
			}
		} else if (urlId == R.string.url_temp) {

			if (state == 0) {
				setUpDtuTemp(data);
			} else if (state != NET_ERROR) {
				AlertUtils.toast(activity, Utils.getErrorMsg(data));
			}
		}

		else if (urlId == R.string.url_deleteLightingGroup) {
			if (state == 0) {
				getLightingGroupList(GET_GROUP_DELETE);
			} else {
				AlertUtils.toast(activity, Utils.getErrorMsg(data));
			}
		}

		else if (urlId == R.string.url_updateLightGroup) {
			if (state == 0) {
				setUpPower();
			} else {
				reductionPower();
				AlertUtils.toast(activity, Utils.getErrorMsg(data));
			}
			AlertUtils.dismissLoadingDialog();
		} else if (urlId == R.string.url_renameLightingGroup) {
			if (state == 0) {
				updateGroupData();
				AlertUtils.toast(activity,
						getString(R.string.rename_successful));
			} else {
				AlertUtils.toast(activity, Utils.getErrorMsg(data));
			}
			AlertUtils.dismissLoadingDialog();
		}

	}

	private void setUpAddGroup(JSONObject jsonObject) {
		LightingGroup addGroup = LightingGroup.createFromJSONObject(jsonObject);
		lightingGroups.add(addGroup);
		showData();
	}

	/**
	 * Parses the "temp" field as an integer; values below 30 and any failure (missing field,
	 * non-number, non-JSON data) show "No Temp sensor". Example: "72" shows "72℉ " on an enabled
	 * green banner, and "12" shows the gray no-sensor state.
	 */
	private void setUpDtuTemp(Object data) {
		try {
			JSONObject jsonObject = (JSONObject) data;
			temp = JSONUtil.getString(jsonObject, "temp");
			int tempValue = Integer.valueOf(temp);

			if (tempValue < 30) {
				tvCurrentTemp.setText("No Temp sensor");
				showTempState(false);
			} else {
				showTempState(true);
				tvCurrentTemp.setText(new StringBuilder(String
						.valueOf(tempValue)) + "℉ ");
			}
		} catch (Exception e) {

			tvCurrentTemp.setText("No Temp sensor");
			showTempState(false);
		}
	}

	/**
	 * The banner is always made visible. Only the sensor state attaches this fragment as the click
	 * listener, which opens TemperatureActivity; the no-sensor state removes the listener and
	 * swaps the two hint texts.
	 */
	private void showTempState(boolean isTemp) {

		line_temp.setVisibility(View.VISIBLE);
		if (isTemp) {
			line_temp.setOnClickListener(this);
			line_temp.setEnabled(isTemp);
			line_temp.setBackgroundColor(getResources().getColor(R.color.green));
			iv_temp.setVisibility(View.VISIBLE);
			tv_current_temp.setVisibility(View.VISIBLE);
			iv_go.setVisibility(View.VISIBLE);
		} else {
			line_temp.setEnabled(!isTemp);
			line_temp.setBackgroundColor(getResources().getColor(
					R.color.text_color_gray));
			tv_current_temp.setVisibility(View.GONE);
			iv_go.setVisibility(View.GONE);
			tv_set_show.setVisibility(View.GONE);
			tv_set_gone.setVisibility(View.VISIBLE);
			line_temp.setOnClickListener(null);
		}

	}

	/**
	 * Rebuilds the whole list from the "groupList" array and names the groups by position, so
	 * three entries become Group1, Group2 and Group3 whatever the server sent. The same list
	 * object is handed to detail. An empty array or a missing array both end in the add-a-group
	 * prompt, and the finally block always dismisses the loading dialog and refreshes the list.
	 */
	private void setUpLigtingGroupList(JSONObject jsonObject) {
		lightingGroups.clear();
		try {
			JSONArray groupList = jsonObject.getJSONArray("groupList");
			if (groupList != null && groupList.length() > 0) {
				for (int i = 0; i < groupList.length(); i++) {
					JSONObject jo = groupList.getJSONObject(i);
					LightingGroup lg = LightingGroup.createFromJSONObject(jo);
					lg.groupName = "Group" + (i + 1);
					lightingGroups.add(lg);
				}
			}
			if (detail != null && lightingGroups != null) {
				detail.setLightingGroups(lightingGroups);
			}

			setTypeChangeListenerForAllGroups();

			if (lightingGroups.isEmpty()) {
				AlertUtils.toast(
						activity,
						getResources().getString(
								R.string.Please_add_lighting_group));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			AlertUtils.toast(activity, getResources()
					.getString(R.string.Please_add_lighting_group));
		} finally {
			AlertUtils.dismissLoadingDialog();
			showData();
		}
	}

	protected void addGroup() {
		mAction.addLightGroup(dtuId, deviceType);
	}

	/**
	 * The loading dialog is dismissed right after sending; the result arrives in onMessageRecive.
	 */
	protected void addGroupByBT() {

		if (DTUManager.getInstance().isConnectedBT(dtuId)) {
			mBluetoothClient.addLightGroup(dtuId, deviceType);
			AlertUtils.dismissLoadingDialog();
		} else {
			AlertUtils.toast(activity,
					Utils.getStringById(R.string.bluetooth_disconnect));
		}

	}

	/**
	 * This fragment is only registered as the temperature banner's listener, so every click here
	 * opens TemperatureActivity with the DTU id and the raw temperature string.
	 */
	@Override
	public void onClick(View v) {

		Intent intent = ConnectTypeManager
				.getIntentByConnectType(this.connectType);
		intent.setClass(activity, TemperatureActivity.class);
		intent.putExtra(Params.DTU_ID, dtuId);
		intent.putExtra("current_temp", temp);

		startActivity(intent);

	}

	/**
	 * Walks up getParent() to the top-level activity and stores it in the shared activity field,
	 * so later toasts, dialogs and intents in this fragment also use that activity.
	 */
	private void showAddGroupDialog() {
		while (true) {
			if (activity.getParent() == null) {
				break;
			}
			activity = activity.getParent();
		}
		final WarningDialog dialog = new WarningDialog(activity,
				R.drawable.warning_icon, getResources().getString(
						R.string.add_group), 2, new String[] { "YES", "NO" });
		dialog.setOnDialogButtonClickListener(new DialogButtonListener() {

			@Override
			public void positiveListener(View v) {
				// Any connect type other than Wi-Fi or Bluetooth sends nothing and just closes the
				// dialog.
				if (TextUtils.equals("wifi", connectType)) {
					addGroup();
				} else if (TextUtils.equals("bluetooth", connectType)) {
					addGroupByBT();
				}
				dialog.dismiss();
			}

			@Override
			public void negativeListener(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	private void closeDeleteEditMode() {
		if (isTotalDelteEditMode && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void toggleEditMode() {
		isTotalDelteEditMode = !isTotalDelteEditMode;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The first call builds the adapter, attaches it and installs the swipe menu; later calls only
	 * notify it. The adapter reads lightingGroups directly, so changing that list and then calling
	 * showData is enough to update the screen.
	 */
	private void showData() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new BaseAdapter() {

				@Override
				public View getView(final int position, View convertView,
						final ViewGroup parent) {
					// Row views are recycled, and their HolderView is stored in the view's tag.
					HolderView holderView = null;
					if (convertView == null) {
						convertView = View
								.inflate(
										getActivity(),
										R.layout.fragment_lighting_list_item,
										null);
						holderView = new HolderView(convertView);
						convertView.setTag(holderView);
					} else {
						holderView = (HolderView) convertView.getTag();
					}
					final LightingGroup lightingGroup = (LightingGroup) getItem(position);
					// A self-defined name, when not empty, takes the place of the generated
					// "GroupN" name; the rename dialog and the launched screens use the same rule.
					if (!TextUtils.isEmpty(lightingGroup.getSelfDefinedName())) {
						holderView.tvGroupName.setText(lightingGroup
								.getSelfDefinedName());
					} else {
						holderView.tvGroupName
								.setText(lightingGroup.groupName);
					}

					holderView.tvGroupNum.setText(lightingGroup.getNum());
					holderView.tvTempOrAuto.setText(lightingGroup.mPower);

					holderView.btnRename.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(lightingGroup
									.getSelfDefinedName())) {
								showReNameDialog(lightingGroup.groupId,
										lightingGroup.getSelfDefinedName());
							} else {
								showReNameDialog(lightingGroup.groupId,
										lightingGroup.groupName);
							}
						}
					});
					// Type "1" marks an automatic group: its label is forced to "AUTO" and its
					// auto-setting button opens the mode chooser with isAuto true; other types get
					// a gray button that cannot be clicked.
					if (TextUtils.equals(lightingGroup.getmType(), "1")) {
						holderView.tvTempOrAuto.setText("AUTO");
						holderView.btn_autosetting
								.setBackgroundResource(R.drawable.selecter_rectangle_green_to_green);
						holderView.btn_autosetting
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										goDimmingProgramActivity(lightingGroup,
												true);
									}
								});
					} else {
						holderView.btn_autosetting.setClickable(false);
						holderView.btn_autosetting
								.setBackgroundResource(R.drawable.shape_rect_gray_circle);
					}

					holderView.rela_join_lightinggroup
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									goLightingGroup(lightingGroup);

								}
							});

					// isPowerSettingEnable is false on every other row while one group's power is
					// being edited, so only one group can be edited at a time.
					holderView.tvTempOrAuto
							.setEnabled(lightingGroup.isPowerSettingEnable);
					if (lightingGroup.isPowerSettingSelected) {
						holderView.tvTempOrAuto
								.setTextColor(getResources().getColor(
										R.color.red));
					} else {
						holderView.tvTempOrAuto.setTextColor(getResources()
								.getColor(R.color.text_color_gray));
					}
					holderView.tvTempOrAuto
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									LOG.i(TAG,
											"点击温度调节 后的列表情况(还未改变 isPowerSettingSelected )："
													+ lightingGroups);
									// Moves the red highlight to this row only, and records the
									// group, its current power and the row position for save and
									// cancel.
									setAllNotPowerSetting();
									lightingGroup.isPowerSettingSelected = true;
									LOG.i(TAG,
											"点击温度调节 后的列表情况 (执行改变 isPowerSettingSelected )："
													+ lightingGroups);
									currentChangePowerGroup = lightingGroup;
									currentChangePowerGroupOrgPower = currentChangePowerGroup.mPower;
									currentposition = position;
									linear_select_power.setVisibility(View.VISIBLE);
									String temppower = ((TextView) v).getText()
											.toString();
									// Puts the wheel on the row's current label; if the label is
									// not in powerArr, the wheel stays where it was.
									for (int index = 0; index < powerArr.length; index++) {
										if (temppower.equals(powerArr[index])) {
											powerWheel.setCurrentItem(index);
											break;
										}
									}
									// Disables every power label, then re-enables only this one
									// until save or cancel turns them all back on.
									setGroupsPowerSetting(false);
									lightingGroup.isPowerSettingEnable = true;
									showData();
								}
							});

					holderView.iv_lighting_group_del_icon
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The group is looked up by position when tapped, then
									// confirmed through the dialog.
									deletingGroup = (LightingGroup) getItem(position);
									showDeleteAlertDialog();
								}
							});
					if (isTotalDelteEditMode) {
						holderView.iv_lighting_group_del_icon
								.setVisibility(View.VISIBLE);
					} else {
						holderView.iv_lighting_group_del_icon
								.setVisibility(View.GONE);
					}

					return convertView;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public Object getItem(int position) {
					return lightingGroups.get(position);
				}

				@Override
				public int getCount() {
					return lightingGroups.size();
				}
			};
			listView.setAdapter(adapter);
			setSwipeMenue();
		}
	}

	/**
	 * Clears the highlight on every group; an empty list is a no-op.
	 */
	private void setAllNotPowerSetting() {
		if (this.lightingGroups == null || this.lightingGroups.isEmpty())
			return;
		for (int i = 0; i < this.lightingGroups.size(); i++) {
			this.lightingGroups.get(i).isPowerSettingSelected = false;
		}

	}

	/**
	 * Gives each row one 90 dp red "Del" swipe item; since there is only one item, the index is
	 * ignored and the row position alone chooses deletingGroup.
	 */
	private void setSwipeMenue() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(activity);
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				openItem.setWidth(Utils.dp2px(activity, 90));
				// set item title
				openItem.setTitle("Del");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);
		// listener item click event
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				deletingGroup = lightingGroups.get(position);
				showDeleteAlertDialog();
			}
		});

	}

	/**
	 * Sets the enable flag on every group; rows show it on the next showData.
	 */
	private void setGroupsPowerSetting(boolean isEnable) {

		for (LightingGroup lg : lightingGroups) {
			lg.isPowerSettingEnable = isEnable;
		}
	}

	/**
	 * Set before the delete confirm dialog and cleared when the user answers NO; the delete calls
	 * and the Bluetooth delete success read it.
	 */
	private LightingGroup deletingGroup;

	private int currentposition;

	/**
	 * YES deletes over HTTP or Bluetooth according to connectType; for any other connect type the
	 * dialog only closes.
	 */
	private void showDeleteAlertDialog() {
		final WarningDialog dialog = new WarningDialog(activity,
				R.drawable.warning_icon,
				"Would you like to delete this group", 2, new String[] { "YES",
						"NO" });
		dialog.setOnDialogButtonClickListener(new DialogButtonListener() {

			@Override
			public void positiveListener(View v) {
				if (TextUtils.equals("wifi", connectType)) {
					deleteGroup();
				} else if (TextUtils.equals("bluetooth", connectType)) {
					deleteGroupByBT();
				}
				dialog.dismiss();
			}

			@Override
			public void negativeListener(View v) {
				deletingGroup = null;
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	private void deleteGroup() {
		String groupId = deletingGroup.groupId;
		mAction.deleteGroup(dtuId, deviceType, groupId);
	}

	/**
	 * When connected, the loading dialog is dismissed right after sending; the result comes back
	 * through onMessageRecive.
	 */
	private void deleteGroupByBT() {
		if (DTUManager.getInstance().isConnectedBT(dtuId)) {
			String groupId = deletingGroup.groupId;
			mBluetoothClient.deleteGroup(dtuId, deviceType, groupId);
			AlertUtils.dismissLoadingDialog();
		} else {
			AlertUtils.toast(activity,
					Utils.getStringById(R.string.bluetooth_disconnect));
		}
	}

	/**
	 * Holds one row's views; ViewUtils fills the annotated fields from the row view in the
	 * constructor.
	 */
	static class HolderView {
		@ViewInject(R.id.tv_group_name)
		TextView tvGroupName;

		@ViewInject(R.id.tv_group_number)
		TextView tvGroupNum;

		@ViewInject(R.id.tv_temperature)
		TextView tvTempOrAuto;

		@ViewInject(R.id.btn_rename)
		TextView btnRename;

		@ViewInject(R.id.iv_lighting_group_del_icon)
		ImageView iv_lighting_group_del_icon;

		@ViewInject(R.id.btn_autosetting)
		TextView btn_autosetting;

		@ViewInject(R.id.rela_join_lightinggroup)
		RelativeLayout rela_join_lightinggroup;

		public HolderView(View v) {
			ViewUtils.inject(this, v);
		}
	}

	@Override
	public FarmAction getAction() {
		return this.mAction;
	}

	public interface OnLightGroupsLoadCompleteListener {
		public void onLightGroupsLoad();
	}

	@Override
	protected void setAboutTitle() {
		setTitle(R.string._lighting);
		setTitleBarLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleRight();
	}

	/**
	 * The right button toggles delete edit mode and the second right button adds a group.
	 */
	private void setTitleRight() {
		// 設置右邊刪除按鈕
		setTitleBarRight(R.drawable.button_del);
		isTitleBarRightVisible(true);
		setTitleBarRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 切換刪除編輯模式
				toggleEditMode();
			}
		});
		// 設置增加組按鈕
		setTitleBarRightTwo(R.drawable.button_add);
		isTitleBarRightTwoVisible(true);
		setTitleBarRightTwoClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At exactly the configured maximum a limit toast is shown; above it the activity
				// is closed; below it edit mode is left, the list refreshed and the add dialog
				// opened.
				if (lightingGroups.size() == NccsConfig.LIGHTING_GROUP_MAX_SIZE) {// 4组以内
					AlertUtils
							.toast(activity,
									getResources()
											.getString(
													R.string.Four_Lighting_Groups_are_limited));
				} else if (lightingGroups.size() > NccsConfig.LIGHTING_GROUP_MAX_SIZE) {
					finish();
				} else {
					if (isTotalDelteEditMode) {
						isTotalDelteEditMode = false;
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					showAddGroupDialog();
				}
			}
		});
	}

	private void setNoTitleRight() {
		isTitleBarRightTwoVisible(true);
		isTitleBarRightVisible(false);
	}

	private void finish() {
		getActivity().finish();
	}

	/**
	 * Sends type "0" and -1; the matching result is handled in the url_updateLightGroup branch of
	 * responseOnUi.
	 */
	private void updateLightGroupPowerGeneral(String dtuId, String groupId,
			String deviceType, String power) {
		AlertUtils.showLoadingDialog(activity, "");
		String type = "0";
		mAction.updateLightGroupPower(dtuId, groupId, deviceType, power, type,
				-1);

	}

	private void updateLightGroupPowerGeneralByBT(String dtuId, String groupId,
			String deviceType, String power) {
		AlertUtils.showLoadingDialog(activity, "");
		String type = "0";
		mBluetoothClient.updateLightGroupPower(dtuId, groupId, deviceType,
				power, type, -1);

	}

	/**
	 * Power of currentChangePowerGroup when its row was tapped; reductionPower writes it back.
	 */
	private String currentChangePowerGroupOrgPower;

	/**
	 * Hides the wheel panel and turns every power label back on before sending. AUTO sends no
	 * power value and opens the mode chooser with isAuto false. Otherwise the wheel's value goes
	 * out over Wi-Fi, or over a connected Bluetooth link; a disconnected link rolls the value
	 * back. For any other connect type nothing is sent.
	 */
	@OnClick(R.id.save)
	public void savePower(View v) {
		linear_select_power.setVisibility(View.GONE);
		setGroupsPowerSetting(true);
		showData();
		if (!TextUtils.equals(currentChangePowerGroup.mPower, "AUTO")) {
			if (TextUtils.equals("wifi", connectType)) {
				updateLightGroupPowerGeneral(dtuId,
						currentChangePowerGroup.groupId, deviceType,
						currentChangePowerGroup.mPower);
			} else if (TextUtils.equals("bluetooth", connectType)) {
				if (DTUManager.getInstance().isConnectedBT(dtuId)) {
					updateLightGroupPowerGeneralByBT(dtuId,
							currentChangePowerGroup.groupId, deviceType,
							currentChangePowerGroup.mPower);
				} else {
					reductionPower();
					AlertUtils.toast(activity, Utils
							.getStringById(R.string.bluetooth_disconnect));
				}
			}

		} else if (TextUtils.equals(currentChangePowerGroup.mPower, "AUTO")) {
			goDimmingProgramActivity(currentChangePowerGroup, false);
		}

	}

	/**
	 * Called after a successful update; setting type "0" makes the adapter stop showing the row as
	 * AUTO.
	 */
	public void setUpPower() {
		currentChangePowerGroup.isPowerSettingSelected = false;
		currentChangePowerGroup.setmType("0");
		showData();
	}

	/**
	 * While the power panel is open this acts like cancel; otherwise it closes the host activity.
	 */
	public void setOnkey() {
		if (linear_select_power.getVisibility() == View.VISIBLE) {
			linear_select_power.setVisibility(View.GONE);
			reductionPower();
			setGroupsPowerSetting(true);
			showData();
		} else {
			finish();
		}
	}

	/**
	 * Cancels an edit: hides the panel, restores the original power and turns all power labels
	 * back on.
	 */
	@OnClick(R.id.cancel)
	public void CancelPower(View v) {
		linear_select_power.setVisibility(View.GONE);
		reductionPower();
		setGroupsPowerSetting(true);
		showData();
	}

	/** 当handler上的某组的光数量发生变化 */
	@Override
	public void onLightCountChange() {
		String rtuNum = "";
		for (LightingGroup lg : lightingGroups) {
			rtuNum = StringUtil.sumIntString(rtuNum, lg.getNum());
		}
		detail.setRtuCount(rtuNum);
		showData();
	}

	/** 当handler上的某组类型发生变化 */
	@Override
	public void onTypeChange() {
		showData();
	}

	/**
	 * Always reloads over HTTP, whatever connectType is.
	 */
	@Override
	protected void reload() {
		getLightingGroupList(GET_GROUP_NORMAL);
		getCurrentTemp();
	}

	/**
	 * Rolls back the edited group's power when the REDUCTION_POWER string event is delivered to
	 * this method.
	 */
	public void onEventMainThread(String event) {
		if (TextUtils.equals(event, REDUCTION_POWER)) {
			reductionPower();
		}
	}

	/**
	 * Registers this fragment for count changes on the matching group in detail before starting
	 * LightGroupActivity, so counts changed there update the total here.
	 */
	private void goLightingGroup(LightingGroup LightGroup) {
		Intent intent = ConnectTypeManager
				.getIntentByConnectType(this.connectType);
		intent.setClass(activity, LightGroupActivity.class);
		intent.putExtra(Params.DTU_ID, dtuId);
		if (!TextUtils.isEmpty(LightGroup.getSelfDefinedName())) {
			intent.putExtra("group_name", LightGroup.getSelfDefinedName());
		} else {
			intent.putExtra("group_name", LightGroup.groupName);
		}

		intent.putExtra(Params.DEVICE_TYPE, deviceType);
		intent.putExtra("group_id", LightGroup.groupId);
		// 注册监听光数量监听
		detail.getLightGroupById(LightGroup.groupId)
				.addOnLightCountChangeListener(LightingFragment.this);
		startActivity(intent);
	}

	private void goDimmingProgramActivity(LightingGroup group, boolean isAuto) {
		showSelectDialog(group, isAuto);
	}

	/**
	 * Radio button rb_number opens DimmingProgramActivity; any other checked id, including none,
	 * opens NewDimmingProgramActivity. isAuto is true from an AUTO row's button and false from
	 * saving AUTO on the wheel.
	 */
	private void showSelectDialog(final LightingGroup group, final boolean isAuto) {
		final SelectDialog selectDialog = new SelectDialog(activity);
		selectDialog.setDialogTitle(R.string.select_mode_title);
		selectDialog.setOnDialogBtnOKClickListener(new DialogBtnOkListener() {

			@Override
			public void click(Dialog dialog) {
				RadioGroup radioGroup = selectDialog.getRadioGroup();
				int checkId = radioGroup.getCheckedRadioButtonId();
				Intent intent = ConnectTypeManager
						.getIntentByConnectType(connectType);
				intent.setClass(
						getActivity(),
						checkId == R.id.rb_number ? DimmingProgramActivity.class
								: NewDimmingProgramActivity.class);
				intent.putExtra(Params.DTU_ID, dtuId);
				intent.putExtra("group_id", group.groupId);
				intent.putExtra(Params.DEVICE_TYPE, deviceType);
				if (!TextUtils.isEmpty(group.getSelfDefinedName())) {
					intent.putExtra("group_name", group.getSelfDefinedName());
				} else {
					intent.putExtra("group_name", group.groupName);
				}
				intent.putExtra("is_auto", isAuto);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		selectDialog.show();
	}

	/**
	 * The input starts with the group's displayed name, and OK sends whatever text is entered to
	 * renameLightingGroup without checking it.
	 */
	private void showReNameDialog(final String groupId, String groupName) {
		final InputDialog inputDialog = new InputDialog(activity);
		inputDialog.setDialogTitle(R.string.rename_group);
		inputDialog.setDialogInput(groupName);
		inputDialog.setOnBtnOkClickListener(new DialogBtnOkListener() {

			@Override
			public void click(Dialog dialog) {
				String dialogInput = inputDialog.getDialogInput();
				renameLightingGroup(groupId, dialogInput);
				dialog.dismiss();
			}
		});
		inputDialog.show();
	}
}
