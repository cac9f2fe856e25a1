/*
 * Shows the ballasts of one lighting group of a DTU in a grid and keeps the list current over the
 * network through FarmAction or over Bluetooth through mBluetoothClient, chosen by connectType and
 * the DTU's online state. Network replies arrive in response, are posted to mHandler and are
 * routed by urlId in responseOnUi; Bluetooth replies arrive in onMessageRecive and are routed by
 * message id or by BCListenerManager.CURRENT_ACTION. Every list reply goes through setUpRTUList,
 * which rebuilds the sorted set lightings and the array the adapter reads. A title-bar toggle
 * turns on an edit mode in which ballasts can be selected and then deleted or moved to another
 * group; outside edit mode a tap loads the ballast's details into a dialog that can rename it. A
 * Timer started in onResume and cancelled in onStop repeats the list request once a minute.
 */
package com.solvotec.nccs.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.activities.InsertRTUActivity;
import com.solvotec.nccs.bean.DtuDetail;
import com.solvotec.nccs.bean.Lighting;
import com.solvotec.nccs.bean.LightingDetail;
import com.solvotec.nccs.bean.LightingGroup;
import com.solvotec.nccs.bluetooth.BCListenerManager;
import com.solvotec.nccs.dialog.ChangeGroupDialog;
import com.solvotec.nccs.dialog.Interface.DialogButtonListener;
import com.solvotec.nccs.dialog.LightingDetailDialog;
import com.solvotec.nccs.dialog.WarningDialog;
import com.solvotec.nccs.fragments.base.BaseLoadingFragment;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.NccsUtils;
import com.solvotec.nccs.utils.StringUtil;
import com.solvotec.nccs.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightGroupFragment extends BaseLoadingFragment implements
		FarmHttpResponseListener {
	public static final String TAG = "LightGroupFragment";
	/**
	 * Request types passed to getLightingRtuList and given back as connectionId in the network
	 * reply; of these, only GET_RTU_LIST_DELETE adds anything, a success toast.
	 */
	public static final int GET_RTU_LIST_NORMAL = 0;
	public static final int GET_RTU_LIST_DELETE = 1;
	public static final int GET_RTU_LIST_CHANGE = 2;
	public static final int GET_RTU_LIST_ADD = 3;
	/**
	 * Values kept in currentGetListType; only GET_GENRAL lets an empty list show the "no ballasts"
	 * toast, so timer refreshes and refreshes after an edit stay silent.
	 */
	public static final int GET_BY_HEART_BEAT = 1;
	public static final int GET_GENRAL = 0;
	public static final int GET_AFTER_EDIT = 1;
	/**
	 * Static, so every instance of this fragment shares it; it gates Bluetooth detail requests
	 * started from a grid click.
	 */
	public static boolean isCheck = true;
	private DtuDetail detail;
	private List<LightingGroup> lgs;
	private String dtuId;
	private String deviceType;
	private String groupId;
	private LightingGroup lg;
	private FarmAction mAction;

	public static LightGroupFragment newInstance() {

		return new LightGroupFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_lightgroup);
		// Binds the @ViewInject fields and @OnClick methods, so it must run before initData uses
		// gridView or setEditMenuVisibale uses lighting_group_menu.
		ViewUtils.inject(this, root);
		bindViews();
		// The extra keys are the same strings as the constants in Params.
		dtuId = activity.getIntent().getStringExtra("dtu_id");
		deviceType = activity.getIntent().getStringExtra("device_type");
		groupId = activity.getIntent().getStringExtra("group_id");
		// Requires that dtu_id names a DTU known to DTUManager and that it has a "type_lighting"
		// entry; the calls below assume both.
		detail = DTUManager.getInstance().getDtuById(dtuId)
				.getDtuDetails().get("type_lighting");
		lg = detail.getLightGroupById(groupId);
		lgs = detail.getLightingGroups();
		lg = DTUManager.getInstance().getDtuById(dtuId).getDtuDetails()
				.get("type_lighting").getLightGroupById(groupId);
		lgs = DTUManager.getInstance().getDtuById(dtuId).getDtuDetails()
				.get("type_lighting").getLightingGroups();
		setTitle(activity.getIntent().getStringExtra("group_name"));
		// mAction is created only on this path. Bluetooth leaves it null, which is why MyTask,
		// renameRtu and getLightingDetail create it when missing.
		if (DTUManager.getInstance().getOnlineStateByDtuId(dtuId)
				|| TextUtils.equals("wifi", connectType)) {
			mAction = new FarmAction(this);
			getRtuList(GET_RTU_LIST_NORMAL, true, GET_GENRAL);
		} else if (TextUtils.equals("bluetooth", connectType)) {
			if (DTUManager.getInstance().isConnectedBT(dtuId)) {
				getRtuListByBT(GET_RTU_LIST_NORMAL, true, GET_GENRAL);
			} else {
				AlertUtils.toast(activity,
						Utils.getStringById(R.string.bluetooth_disconnect));

			}
		}
		// Creates the adapter over the set as it is now, which may be empty; later list replies
		// call initData again and then only notify it.
		initData();
	}

	/**
	 * 60,000 ms, used as both the first delay and the repeat period, so the first timed refresh
	 * comes one minute after onResume.
	 */
	private static final long GET_RTU_STATUED_URATION = 1000 * 60;
	MyTask getRtuStatues;
	Timer timer;

	@Override
	public void onResume() {
		super.onResume();
		startGetRtuList();
	}

	private void startGetRtuList() {

		// A new Timer and task are made on each onResume because a cancelled Timer cannot be
		// scheduled again; onStop cancels and nulls both, so the two calls are meant to come in
		// pairs.
		timer = new Timer();
		getRtuStatues = new MyTask();
		timer.schedule(getRtuStatues, GET_RTU_STATUED_URATION,
				GET_RTU_STATUED_URATION);
		Log.i(TAG, "定时器执行任务");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Assumes onResume ran before, since both fields are dereferenced without a null check.
		getRtuStatues.cancel();
		getRtuStatues = null;
		timer.cancel();
		timer = null;
		Log.i(TAG, "定时器执行任务停止");

	}

	/**
	 * Runs on the Timer's own thread. It asks for the list without a loading dialog and marks the
	 * request GET_BY_HEART_BEAT; network replies reach the UI only through the handler post in
	 * response.
	 */
	class MyTask extends TimerTask {

		@Override
		public void run() {
			Log.i(TAG, "~~~~我在拿状态~~~~~");
			if (DTUManager.getInstance().getOnlineStateByDtuId(dtuId)
					|| TextUtils.equals("wifi", connectType)) {
				if (mAction == null) {
					mAction = new FarmAction(LightGroupFragment.this);
				}
				getRtuList(GET_RTU_LIST_NORMAL, false, GET_BY_HEART_BEAT);
			} else if (TextUtils.equals("bluetooth", connectType)) {
				getRtuListByBT(GET_RTU_LIST_NORMAL, false, GET_BY_HEART_BEAT);
			}
		}

	}

	@OnClick(R.id.ll_add_light)
	public void goAddGroup(View v) {
		// On Wi-Fi a tap only shows a toast saying the action is not offered.
		if (TextUtils.equals("wifi", connectType)) {
			AlertUtils.toast(activity,
					getResources().getString(R.string.only_wifi));
		} else if (TextUtils.equals("bluetooth", connectType)) {
		}

	}

	@ViewInject(R.id.ll_add_light)
	private LinearLayout btnAddGroup;
	@ViewInject(R.id.btn_rtu_add)
	private Button btnAddRtu;
	@ViewInject(R.id.ll_chg_group)
	private LinearLayout btnChangeGroup;
	@ViewInject(R.id.ll_delete_group)
	private LinearLayout btnDelete;

	private void goAddRTU() {
		// The connect type is always passed as "bluetooth"; the title-bar add button calls this
		// only when connectType is "bluetooth".
		InsertRTUActivity.actionActivity(activity, dtuId, groupId, deviceType,
				"bluetooth");
	}

	@OnClick(R.id.ll_chg_group)
	public void goChangGroup(View v) {
		// Holds the ids of the ballasts selected in edit mode, in the set's sort order.
		final List<String> rtuIds = getSelectingRtuIds();
		if (!rtuIds.isEmpty()) {
			if (lgs.size() > 1) {
				// Copies every group and drops the current one, so the dialog offers only target
				// groups; the size check above means at least one other group is left when group
				// ids are unique.
				final List<LightingGroup> chgGroups = new ArrayList<LightingGroup>();
				chgGroups.addAll(lgs);
				for (int i = 0; i < chgGroups.size(); i++) {
					LightingGroup group = chgGroups.get(i);
					if (TextUtils.equals(group.groupId, groupId)) {
						chgGroups.remove(group);
					}
				}
				final ChangeGroupDialog cgd = new ChangeGroupDialog(activity,
						chgGroups);
				cgd.setOnBtnChangeClickListener(new ChangeGroupDialog.OnBtnChangeClickListener() {

					@Override
					public void onBtnChangeClick(LightingGroup newGroup) {
						String newGroupId = newGroup.groupId;
						// Kept so that setUpChangedGroup can raise the target group's count once
						// the move succeeds.
						changingGroup = detail
								.getLightGroupById(newGroupId);
						if (TextUtils.equals("wifi", connectType)) {
							changeGroup(newGroupId, rtuIds);
						} else if (TextUtils.equals("bluetooth",
								connectType)) {
							if (DTUManager.getInstance().isConnectedBT(dtuId)) {
								changeGroupByBT(newGroupId, rtuIds);
							} else {
								AlertUtils.toast(
										activity,
										Utils.getStringById(R.string.bluetooth_disconnect));
							}
						}
						cgd.dismiss();
					}
				});
				cgd.setOnBtnCancelClickListener(new ChangeGroupDialog.OnBtnCancelClickListener() {

					@Override
					public void onBtnCancelClick() {
						cgd.dismiss();
					}
				});
				cgd.show();

			} else {

				AlertUtils.toast(activity,
						getResources().getString(R.string.No_more_group));
			}
		} else {
			AlertUtils.toast(activity,
					getResources().getString(R.string.Please_select_RTU));
		}

	}

	protected void changeGroup(String newGroupId, List<String> rtuIds) {
		// The reply arrives with url_changeRtuGroup; on success responseOnUi updates counts and
		// refreshes the list.
		AlertUtils.showLoadingDialog(activity, "");
		mAction.changeRtuGroup(dtuId, deviceType, rtuIds, groupId, newGroupId);
	}

	protected void changeGroupByBT(String newGroupId, List<String> rtuIds) {
		// The ids and target group are stored because saveChangeRtuGroupCommand needs them after
		// the Bluetooth reply arrives.
		this.currentActionRtus = rtuIds;
		this.changeToNewGroupId = newGroupId;
		AlertUtils.showLoadingDialog(activity, "");
		mBluetoothClient.changeRtuGroup(dtuId, deviceType, rtuIds, groupId,
				newGroupId);
	}

	@OnClick(R.id.ll_delete_group)
	public void goDeleteLightingRtu(View v) {
		final List<String> rtuIds = getSelectingRtuIds();
		if (!rtuIds.isEmpty()) {
			// Climbs to the top-most parent activity and keeps it in the activity field, which the
			// dialog and every later call then use.
			while (activity.getParent() != null) {
				activity = activity.getParent();
			}
			final WarningDialog dialog = new WarningDialog(activity,
					R.drawable.warning_icon, getResources().getString(
							R.string.delete_rtu), 2, new String[] { "Delete",
							"Cancel" });
			dialog.setOnDialogButtonClickListener(new DialogButtonListener() {
				@Override
				public void positiveListener(View v) {
					// Bluetooth needs a live connection; every other connect type deletes through
					// mAction.
					if (TextUtils.equals("bluetooth", connectType)) {
						if(DTUManager.getInstance().isConnectedBT(dtuId)){
							deleteLightingRtuByBT(rtuIds);
						}else{
							AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));
						}
					} else {
						deleteLightingRtu(rtuIds);
					}
					dialog.dismiss();
				}

				@Override
				public void negativeListener(View v) {
					dialog.dismiss();
				}

			});
			dialog.show();
		} else {
			AlertUtils.toast(activity,
					getResources().getString(R.string.Please_select_RTU));
		}
	}

	// 此处删除后需要刷新RTU列表
	private void deleteLightingRtu(List<String> rtuIds) {
		// On success the reply triggers a list refresh of type GET_RTU_LIST_DELETE, and that
		// refresh shows the success toast.
		AlertUtils.showLoadingDialog(activity, "");
		mAction.deleteRtu(dtuId, deviceType, rtuIds);
	}

	private void deleteLightingRtuByBT(List<String> rtuIds) {
		this.currentActionRtus = rtuIds;
		AlertUtils.showLoadingDialog(activity, "");
		mBluetoothClient.deleteRtu(dtuId, deviceType, rtuIds);
	}

	private void renameRtu(boolean isShowLoading, String rtuId,
			String selfDefinedName) {
		if (mAction == null) {
			mAction = new FarmAction(this);
		}
		if (isShowLoading) {
			AlertUtils.showLoadingDialog(activity, "");
		}
		// The id and name are saved so that updateRtuData can patch the shown item on success
		// without loading the list again.
		mAction.renameLightingDetail(rtuId, selfDefinedName);
		this.updateRtuId = rtuId;
		this.updateRtuName = selfDefinedName;
	}

	@ViewInject(R.id.lighting_group_menu)
	public LinearLayout lighting_group_menu;
	@ViewInject(R.id.gv_ligthing_group)
	public GridView gridView;

	/**
	 * Sorts by state descending, then shorter rtuName first, then alphabetically. For example,
	 * state 2 comes before state 0, and "L9" comes before "L10" because it is shorter. Entries
	 * with equal state and equal rtuName are told apart by rtuId.
	 */
	TreeSet<Lighting> lightings = new TreeSet<Lighting>(new Comparator<Lighting>() {

		@Override
		public int compare(Lighting lhs, Lighting rhs) {
			// TreeSet treats a result of 0 as the same element, so two reply entries with equal
			// state, rtuName and rtuId are kept only once.
			return rhs.state - lhs.state == 0
					? lhs.rtuName.length() == rhs.rtuName.length() ? lhs.rtuName.equals(rhs.rtuName) ? lhs.rtuId.compareTo(rhs.rtuId) : lhs.rtuName.compareTo(rhs.rtuName)
					: lhs.rtuName.length() - rhs.rtuName.length() : rhs.state - lhs.state;
		}
	});
	/**
	 * Sorted snapshot of lightings, rebuilt in setUpRTUList; the adapter reads items by position
	 * from it.
	 */
	private Lighting[] lightingArray;
	/**
	 * Ids touched by the last Bluetooth delete or group change, used after the reply to save the
	 * command.
	 */
	private List<String> currentActionRtus;

	private void getRtuList(int type, boolean isShowLoading, int getType) {
		if (isShowLoading) {
			AlertUtils.showLoadingDialog(activity, "");
		}
		// Recorded before the request so that setUpRTUList knows, once the reply comes, whether an
		// empty list deserves a toast.
		currentGetListType = getType;
		mAction.getLightingRtuList(dtuId, groupId, deviceType, type);
	}

	private void getRtuListByBT(int type, boolean isShowLoading, int getType) {
		// Bluetooth replies carry no connectionId, so the request type is kept in this field.
		currentGetRtusTypeByBT = type;
		if (isShowLoading) {
			AlertUtils.showLoadingDialog(activity, "");
		}
		currentGetListType = getType;
		mBluetoothClient.getLightingRtuList(dtuId, groupId, deviceType);
	}

	private void getLightingDetail(String dtuId, String deviceType, String rtuId) {
		if (mAction == null) {
			mAction = new FarmAction(this);
		}
		AlertUtils.showLoadingDialog(activity, "");
		mAction.getLightingDetail(dtuId, deviceType, rtuId);
	}

	private void getLightingDetailByBT(String dtuId, String deviceType,
			String rtuId) {
		AlertUtils.showLoadingDialog(activity, "");
		mBluetoothClient.getLightingDetail(dtuId, deviceType, rtuId);
		// Restored as soon as the request is sent, so the gate in onItemClick blocks only clicks
		// made while this call is still running.
		isCheck = true;
	}

	/**
	 * Caches the views of one grid cell in the cell's tag, so recycled cells skip the injection.
	 */
	static class HolderView {
		@ViewInject(R.id.tv_rtu_item)
		public TextView textView;
		@ViewInject(R.id.rela_item_lighting)
		public RelativeLayout rela_item_lighting;
		@ViewInject(R.id.iv_lighting_icon)
		public ImageView iv_lighting_icon;
		@ViewInject(R.id.cb_selected)
		public CheckBox cb_selected;

		public HolderView(View view) {
			ViewUtils.inject(this, view);
		}
	}

	private LightingGroup changingGroup;

	/**
	 * 获得所有选择的RTU 并返回
	 */
	private List<String> getSelectingRtuIds() {
		// A fresh list on each call; the caller may keep it while the set changes.
		List<String> rtus = new ArrayList<String>();
		rtus.clear();
		for (Iterator<Lighting> iterator = lightings.iterator(); iterator.hasNext();) {
			Lighting next = iterator.next();
			if (next.isSelected) {
				String rtuId = next.rtuId;
				rtus.add(rtuId);
			}
		}
		return rtus;
	}

	private Handler mHandler = new Handler();

	@Override
	public void response(final int state, final Object data, final int urlId,
			final int connectionId) {
		// The listener may be called off the main thread; mHandler is bound to the looper of the
		// thread that built the fragment, and all UI work happens in responseOnUi there.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				responseOnUi(state, data, urlId, connectionId);
			}
		});
	}

	private int currentGetRtusTypeByBT = -1;
	protected void responseOnUi(int state, Object data, int urlId, int connectionId) {
		Log.i(TAG, "NetWork response urlId:" + urlId);
		if (urlId == R.string.url_lightingRtuList) {
			// State 0 means success; NET_ERROR swaps in the error view; any other state shows the
			// server's message as a toast.
			if (state == 0) {
				JSONObject jsonObject = (JSONObject) data;
				setUpRTUList(jsonObject);
				switch (connectionId) {
				case GET_RTU_LIST_NORMAL:
					break;
				case GET_RTU_LIST_DELETE:
					AlertUtils.toast(activity,
							getResources().getString(R.string.Delete_successful));
					break;
				case GET_RTU_LIST_CHANGE:
					break;
				case GET_RTU_LIST_ADD:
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
			// Dismissed on every outcome of a list reply, which also closes the dialog left open
			// by a delete or group change.
			AlertUtils.dismissLoadingDialog();
		} else if (urlId == R.string.url_lightingRtuDetail) {
			if (state == 0) {
				Log.i(TAG, "NET返回数据:" + data);
				JSONObject jsonObject = (JSONObject) data;
				setUpLightingDetail(jsonObject);

			} else {
				AlertUtils.toast(activity, Utils.getErrorMsg(data));
			}
			AlertUtils.dismissLoadingDialog();

		} else if (urlId == R.string.url_deleteRtu) {
			if (state == 0) {
				setUpDeleteRtu();
				// Success leaves the loading dialog open because getRtuList shows it again and the
				// list reply closes it; only a failure closes it here.
				getRtuList(GET_RTU_LIST_DELETE, true, GET_AFTER_EDIT);
			} else {
				AlertUtils.toast(activity, Utils.getErrorMsg(data));
				AlertUtils.dismissLoadingDialog();

			}
		} else if (urlId == R.string.url_changeRtuGroup) {
			if (state == 0) {
				setUpChangedGroup();
				getRtuList(GET_RTU_LIST_CHANGE, true, GET_AFTER_EDIT);
			} else {
				AlertUtils.toast(activity, Utils.getErrorMsg(data));
				AlertUtils.dismissLoadingDialog();

			}
		} else if (urlId == R.string.url_rename_lightingRtuDetail) {
			if (state == 0) {
				updateRtuData();
				AlertUtils.toast(activity,
						getResources().getString(R.string.rename_successful));
			} else {
				AlertUtils.toast(activity, Utils.getErrorMsg(data));
			}
			AlertUtils.dismissLoadingDialog();

		}
	}

	private String updateRtuId;
	private String updateRtuName;

	private void updateRtuData() {
		// Linear search by rtuId that stops at the first match; if the renamed ballast is no
		// longer in the list, nothing changes.
		int groupCount = adapter.getCount();
		if (groupCount != 0) {
			for (int i = 0; i < groupCount; i++) {
				Lighting item = (Lighting) adapter.getItem(i);
				if (TextUtils.equals(updateRtuId, item.rtuId)) {
					item.selfDefinedName = updateRtuName;
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}

	}

	@Override
	public void onMessageRecive(int state, String returnMsg, Object data,
			String messageId) {
		// "S0010" replies carry the lighting list and "S0003" a ballast's details; any other id
		// falls back to the action recorded in BCListenerManager.CURRENT_ACTION.
		if (TextUtils.equals(messageId, "S0010")) {
			if (state == 0) {
				JSONObject jsonObject = (JSONObject) data;
				setUpRTUList(jsonObject);
				if (currentGetRtusTypeByBT != GET_RTU_LIST_NORMAL
						&& currentGetRtusTypeByBT != GET_RTU_LIST_DELETE) {
				}
			} else {
				AlertUtils.toast(activity, data.toString());
			}
			AlertUtils.dismissLoadingDialog();
		} else if (TextUtils.equals(messageId, "S0003")) {
			if (state == 0) {
				Log.i(TAG, "BT返回数据:" + data);
				JSONObject jsonObject = (JSONObject) data;
				setUpLightingDetail(jsonObject);
			} else {
				AlertUtils.toast(activity, data.toString());
			}
			AlertUtils.dismissLoadingDialog();

		} else if (BCListenerManager.CURRENT_ACTION == R.string.url_deleteRtu) {
			if (state == 0) {
				setUpDeleteRtu();
				// The list is refreshed only while the link is up, but the success toast and the
				// saved command follow in both cases.
				if(DTUManager.getInstance().isConnectedBT(dtuId)){

					getRtuListByBT(GET_RTU_LIST_DELETE, true, GET_AFTER_EDIT);
				}else{
					AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));

				}
				AlertUtils.toast(activity,getResources().getString(R.string.Delete_successful));

				saveDeleteRtuCommand();
			} else {
				AlertUtils.toast(activity, data.toString());
			}
			AlertUtils.dismissLoadingDialog();
		} else if (BCListenerManager.CURRENT_ACTION == R.string.url_changeRtuGroup) {
			if (state == 0) {
				setUpChangedGroup();
				// Refreshes with GET_AFTER_EDIT, so an emptied group shows no "no ballasts" toast.
				getRtuListByBT(GET_RTU_LIST_CHANGE, true, GET_AFTER_EDIT);
				AlertUtils.toast(activity,getResources().getString(R.string.change_group_success));
				saveChangeRtuGroupCommand();
			} else {
				AlertUtils.toast(activity, data.toString());
			}
			AlertUtils.dismissLoadingDialog();
		}
	}

	private String changeToNewGroupId="";
	
	private void saveChangeRtuGroupCommand() {
		// Joins the ids into one string for the change command, while the delete command gets the
		// list itself.
		String rtus = Utils.stringListToString(currentActionRtus);
		bcHandler.saveChangeRTUGroup(dtuId, deviceType, rtus, groupId, changeToNewGroupId);
	}

	//保存指令
	private void saveDeleteRtuCommand() {
		bcHandler.saveDeleteRtu(dtuId, deviceType, currentActionRtus);
	}

	private void setEditMenuVisibale(boolean b) {
		// A no-op when the menu was not injected; otherwise visibility changes only when it
		// differs from the wanted one.
		if (lighting_group_menu != null) {
			if (b) {
				if (lighting_group_menu.getVisibility() == View.GONE) {
					lighting_group_menu.setVisibility(View.VISIBLE);
				}
			} else {
				if (lighting_group_menu.getVisibility() == View.VISIBLE) {
					lighting_group_menu.setVisibility(View.GONE);
				}
			}

		}
	}

	private int currentGetListType = GET_GENRAL;
	/**
	 * Set by onItemClick and read by showLightDetailDialog to learn the state of the ballast being
	 * shown.
	 */
	private Lighting gettingLightingRtu;

	private void setUpLightingDetail(JSONObject jsonObject) {

		LightingDetail currentLightingDetail = null;
		// The parsed detail goes straight into the dialog; the parsed object is not kept.
		currentLightingDetail = LightingDetail.createFromJSONObject(jsonObject);
		showLightDetailDialog(currentLightingDetail);
		LOG.d(TAG, currentLightingDetail.toString());
	}

	/**
	 * Returns the name shown in the grid: selfDefinedName if set, else rtuId, and "" when the id
	 * is not in the list; for example an item with rtuId "L5" and no custom name gives "L5".
	 */
	private String getNewNameFormDtuList(String rtuId){
		int size = adapter.getCount();
		for (int i = 0; i < size; i++) {
			Lighting item = (Lighting) adapter.getItem(i);
			if (TextUtils.equals(rtuId, item.rtuId)) {
				if(!TextUtils.isEmpty(item.selfDefinedName)){
					return item.selfDefinedName;
				}else{
					return item.rtuId;
				}
			}
		}
		return "";
	}
	
	protected void showLightDetailDialog(final LightingDetail ld) {
		final LightingDetailDialog ldd = new LightingDetailDialog(activity);
		ldd.showInput();
		// Pre-fills the rename field with the name the grid shows, not a name from the detail
		// reply.
		ldd.setDialogInput(getNewNameFormDtuList(ld.rtuId));
		ldd.setId(ld.rtuId);
		// gettingLightingRtu is the item last clicked in onItemClick. A state of 0, or a detail
		// without power, shows "None" for power instead of a formatted value.
		if (gettingLightingRtu.state == Lighting.STATE_DISCONNECT || ld.power == null) {
			ld.mPower = "None";
		} else {
			ld.mPower = NccsUtils.getFormatLightPower(ld.power);
		}
		ldd.setInfo(ld.rtuId, ld.mPower);
		ldd.setOnBtnOkClickListener(new LightingDetailDialog.OnBtnOkClickListener() {
			@Override
			public void onBtnOKClick() {
				String dialogInput = ldd.getDialogInput();
				// Always shows the loading dialog; the rename reply closes it and, on success,
				// patches the grid item.
				renameRtu(true, ld.rtuId, dialogInput);
				ldd.dismiss();
			}
		});
		ldd.show();
	}

	/**
	 * Only ever sets isSelected to true and stops at the first matching id; a null or empty list
	 * leaves the item unchanged.
	 */
	private void setIsEditStatas(List<String> slectedRtu, Lighting l) {
		if (slectedRtu != null && !slectedRtu.isEmpty()) {
			String rtuId = l.rtuId;
			for (int i = 0; i < slectedRtu.size(); i++) {
				String id = slectedRtu.get(i);
				if (TextUtils.equals(id, rtuId)) {
					l.isSelected = true;
					return;
				}
			}
		}

	}

	private void setUpRTUList(JSONObject jsonObject) {
		try {
			JSONArray lightingList = jsonObject.getJSONArray("lightList");
			List<String> selectedIds = null;
			// Selected ids are read before the set is cleared, so a refresh in edit mode keeps the
			// selection; for example ballasts "A" and "B" chosen before a timer refresh are
			// selected again in the new items.
			if (isEdit) {
				selectedIds = getSelectingRtuIds();
			}
			lightings.clear();
			for (int i = 0; i < lightingList.length(); i++) {
				JSONObject jo = lightingList.getJSONObject(i);
				Lighting l = Lighting.createFromJSONObject(jo);
				if (isEdit) {
					setIsEditStatas(selectedIds, l);
				}
				lightings.add(l);
			}
			// An empty reply still clears the set, and the group count below becomes "0".
			if (lightingList.length() == 0) {
				if (currentGetListType == GET_GENRAL) {
					AlertUtils.toast(activity, "no ballasts in this group");
				}
			}
			// The group's count is the number kept in the set.
			lg.setNum(new StringBuilder(String.valueOf(lightings.size())).toString());
			// Must follow every change to lightings, because the adapter's count comes from the
			// set and its items from this array.
			lightingArray= lightings.toArray(new Lighting[lightings.size()]);
			initData();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setUpChangedGroup() {
		// Counts the selection that was just moved and adds it to changingGroup's count through
		// StringUtil.sumIntString; the current group's own count is reset later by setUpRTUList
		// from the refreshed list.
		int changingNum = getSelectingRtuIds().size();
		if (changingNum > 0) {
			String newNum = StringUtil.sumIntString(changingGroup.getNum(),
					String.valueOf(changingNum));
			changingGroup.setNum(newNum);
		}
	}

	private void setUpDeleteRtu() {
	}

	private BaseAdapter adapter;
	public boolean isEdit = false;

	@Override
	protected void setAboutTitle() {
		// Wires three title-bar actions: the left one closes the activity, the right text toggles
		// edit mode and the right icon adds an RTU.
		setTitle("Group");
		setTitleBarLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleBarRightText(R.string.edit);
		isTitleBarRightVisible(false);
		// 点击“编辑”后，显示菜单条，再次点击后隐藏菜单条
		setTitleBarRightTextClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToggleisEdit();
			}

		});
		setTitleBarRight(R.drawable.button_add);
		setTitleBarRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.equals("wifi", connectType)) {
					AlertUtils
							.toast(activity,
									getResources().getString(R.string.only_wifi));
				} else if (TextUtils.equals("bluetooth", connectType)) {
					goAddRTU();
				}
			}
		});

	}

	public void ToggleisEdit() {
		// Every toggle clears all selections, so entering or leaving edit mode starts with nothing
		// selected.
		isEdit = !isEdit;
		setEditMenuVisibale(isEdit);
		setLightingsNotSelected();
		if (isEdit) {
			setTitleBarRightText(R.string.cancel);
		} else {
			setTitleBarRightText(R.string.edit);
		}
		refresh();
	}

	private void setLightingsNotSelected() {
		for (Iterator<Lighting> iterator = lightings.iterator(); iterator.hasNext();) {
			Lighting next = iterator.next();
			next.isSelected = false;
		}
	}

	private void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void finish() {
		activity.finish();
	}

	public void bindViews() {
	}

	public void initData() {
		// The adapter is created once; later calls only tell it that the data changed.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new BaseAdapter() {

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					HolderView holderView;
					if (convertView == null) {
						convertView = View.inflate(activity,
								R.layout.item_lights, null);
						holderView = new HolderView(convertView);
						convertView.setTag(holderView);
					} else {
						holderView = (HolderView) convertView.getTag();
					}
					Lighting l = getItem(position);
					// A state outside these four cases leaves the text color and icon the recycled
					// cell had before.
					switch (l.state) {
					case Lighting.STATE_DISCONNECT:
						holderView.textView.setTextColor(Color
								.parseColor("#F36E05"));
						holderView.iv_lighting_icon
								.setImageResource(R.drawable.groupbright_icon);
						break;
					case Lighting.STATE_OFF:
						holderView.textView.setTextColor(Color
								.parseColor("#B1B1B1"));
						holderView.iv_lighting_icon
								.setImageResource(R.drawable.ic_light_off);
						break;
					case Lighting.STATE_ON:
						holderView.textView.setTextColor(Color
								.parseColor("#FFC314"));
						holderView.iv_lighting_icon
								.setImageResource(R.drawable.ic_light_on);
						break;
					case Lighting.STATE_FAULT:
						holderView.textView.setTextColor(Color
								.parseColor("#D92626"));
						holderView.iv_lighting_icon
								.setImageResource(R.drawable.groupfault_icon);
						break;
					}
					// A selected item gets a tinted background and a visible checked box;
					// unselected items hide the box.
					if (l.isSelected) {
						holderView.rela_item_lighting
								.setBackgroundColor(Color.parseColor("#F5F5F5"));
						holderView.cb_selected.setVisibility(View.VISIBLE);
					} else {
						holderView.rela_item_lighting
								.setBackgroundColor(Color.parseColor("#ffffff"));
						holderView.cb_selected.setVisibility(View.GONE);
					}
					holderView.cb_selected.setChecked(l.isSelected);
					// Shows selfDefinedName when set, otherwise rtuId, the same rule as
					// getNewNameFormDtuList.
					if(!TextUtils.isEmpty(l.selfDefinedName)){
						holderView.textView.setText(l.selfDefinedName);
					}else{
						holderView.textView.setText(l.rtuId);
					}
					return convertView;
				}

				@Override
				public boolean isEnabled(int position) {
					return true;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public Lighting getItem(int position) {
					
					// Reads the array while getCount reads the set; both are updated together in
					// setUpRTUList.
					return lightingArray[position];
				}

				@Override
				public int getCount() {
					return lightings.size();
				}
			};
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Lighting l = (Lighting) parent.getItemAtPosition(position);
					Log.i(TAG, " psotiton : " + position + "," + l.rtuId);
					gettingLightingRtu = l;
					Log.i(TAG, "点击一次灯光的item " + "此时是否是编辑状态：  isEdit： " + isEdit);
					// In edit mode a tap only toggles the cell's checkbox and copies its state
					// into the item, with no request.
					if (isEdit) {
						CheckBox cb_selected = (CheckBox) view
								.findViewById(R.id.cb_selected);
						cb_selected.toggle();
						l.isSelected = cb_selected.isChecked();
						refresh();
						LOG.i(TAG, "--------执行完编辑状态-----------");

					} else {
						// The online state or Wi-Fi picks the network path, as in onCreate and
						// MyTask.
						if (DTUManager.getInstance().getOnlineStateByDtuId(dtuId)
								|| TextUtils.equals("wifi", connectType)) {
							getLightingDetail(dtuId, deviceType, l.rtuId);

						} else if (TextUtils.equals("bluetooth",
								connectType)) {
							if(DTUManager.getInstance().isConnectedBT(dtuId)){
								Log.i(TAG, "ischeck1 :" + isCheck);
								// Skips the click while isCheck is false; if sending throws, the
								// flag is restored before the exception is thrown on, so later
								// clicks still work.
								if (isCheck) {
									isCheck = false;
									try {
										Log.i(TAG, "BT dtuId" + dtuId);
										getLightingDetailByBT(dtuId,deviceType, l.rtuId);
									} catch (Exception e) {
										isCheck = true;
										throw e;
									}
								}
							}else{
								AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));
							}
						}
						Log.i(TAG, "--------执行完非编辑状态------请求接口-----");
					}
				}
			});
		}
	}

	@Override
	public FarmAction getAction() {
		return mAction;
	}

	@Override
	protected void reload() {
		// Unlike onCreate, only connectType is checked here, not the DTU's online state.
		if (TextUtils.equals("wifi", connectType)) {
			getRtuList(GET_RTU_LIST_NORMAL, true, GET_GENRAL);
		} else if (TextUtils.equals("bluetooth", connectType)) {
			if (DTUManager.getInstance().isConnectedBT(dtuId)) {
				getRtuListByBT(GET_RTU_LIST_NORMAL, true, GET_GENRAL);
			} else {
				AlertUtils.toast(activity,
						Utils.getStringById(R.string.bluetooth_disconnect));
			}
		}
	}

	/**
	 * Takes a list pushed from outside this fragment and marks it GET_AFTER_EDIT, so an empty list
	 * shows no toast.
	 */
	public void onEventMainThread(JSONObject jsonObject) {
		LOG.i(TAG, "增加rtu回调");
		currentGetListType = GET_AFTER_EDIT;
		setUpRTUList(jsonObject);
	}

	/**
	 * Intent extra keys, the same strings that onCreate reads.
	 */
	static class Params {
		public static final String DEVICE_TYPE = "device_type";
		public static final String DTU_ID = "dtu_id";
		public static final String GROUP_ID = "group_id";
		public static final String GROUP_NAME = "group_name";
	}
}
