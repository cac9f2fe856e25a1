/*
 * Shows the user's DTU list in a swipeable list, loads it through the DTUManager singleton, and
 * lets the user rename, delete, open or connect each DTU. The fragment registers itself as the
 * manager's rename, load, delete and online-status listener in onCreate and clears those in
 * onDestroy. After a load that yields DTUs it collects each alias id and starts a heartbeat: each
 * online-status reply re-posts a Runnable that asks again 30 seconds later, onPause removes it and
 * onResume restarts it. Edit mode is the shared flag isdelete, which the adapter reads on each
 * bind to show or hide the per-row delete icons.
 */
package com.solvotec.nccs.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.FarmApplication;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.AddDTUActivity;
import com.solvotec.nccs.activities.BluetoothDevicesActivity;
import com.solvotec.nccs.activities.DTUDetailActivity;
import com.solvotec.nccs.activities.DemoActvivity;
import com.solvotec.nccs.bean.Dtu;
import com.solvotec.nccs.bean.Dtu.OnConnectTypeChangedListener;
import com.solvotec.nccs.bluetooth.BleService;
import com.solvotec.nccs.dialog.InputDialog;
import com.solvotec.nccs.dialog.Interface.DialogBtnOkListener;
import com.solvotec.nccs.dialog.Interface.DialogButtonListener;
import com.solvotec.nccs.dialog.WarningDialog;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.manager.ConnectTypeManager;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.manager.DTUManager.OnDtuDeleteCompleteListener;
import com.solvotec.nccs.manager.DTUManager.OnDtuListLoadCompleteListener;
import com.solvotec.nccs.manager.DTUManager.OnDtuListOnlineStatusCompleteListener;
import com.solvotec.nccs.manager.DTUManager.OnDtuRenameCompleteListener;
import com.solvotec.nccs.manager.LoginManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the listener interfaces itself, so one instance receives manager callbacks, per-DTU
 * connect-type changes, row taps and the guide button click.
 */
public class MyDevicesFragment extends BaseTitleFragment implements
		OnItemClickListener, OnDtuRenameCompleteListener,
		OnDtuListLoadCompleteListener, OnDtuDeleteCompleteListener,
		OnDtuListOnlineStatusCompleteListener, OnConnectTypeChangedListener,OnClickListener {

	private static final String TAG = "MyDevicesFragment";
	private SwipeMenuListView lv;
	public MyDevicesAdapter mAdapter;
	private TextView tv;
	protected BleService bleService;
	private DTUManager dtuManager;
	/**
	 * Request code used when opening the Bluetooth device list through the host activity;
	 * onActivityResult here only logs the request code it receives.
	 */
	public static final int DTU_ADDRESS = 10;
	private Handler handler = new Handler();
	private String dtuAdress;
	/**
	 * True while edit mode is on; toggleEditModel flips it, closeEditMode clears it, and each
	 * refresh rebinds the rows so their delete icons follow it.
	 */
	public boolean isdelete = false;
	public TextView guide_btn;
	/**
	 * Alias ids of the loaded DTUs, rebuilt on each successful load that has DTUs and passed as-is
	 * to every online-status request.
	 */
	private List<String> aliasIds = new ArrayList<String>();
	/**
	 * Set once a status request has been sent; only while it is true does a status reply schedule
	 * the next poll.
	 */
	private boolean isHeartbeatStart = false;
	/**
	 * Set after a load that yields DTUs; onResume needs it before restarting the heartbeat, and
	 * onDestroy clears it.
	 */
	private boolean isDtuListGetted = false;
	/**
	 * 30 * 1000 = 30000 ms, the delay between one status reply and the next request.
	 */
	public static final int HEARTBEAT_SPACEING = 30 * 1000;
	private int statusReplyCount = 0;
	/**
	 * Kept by renameDtu because the rename callback only reports success or failure, not which DTU
	 * or which name.
	 */
	private String updateDtuId;
	private String updateDtuName;
	/**
	 * The adapter wraps the list object read in onCreate; later loads reassign this field from the
	 * manager.
	 */
	public List<Dtu> dtus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isdelete = false;
		setContentView(R.layout.fragment_my_devices);
		bindViews();

		// 初始化dtu管理模块
		dtuManager = DTUManager.getInstance();
		dtuManager.setOnDtuRenameCompleteListener(this);
		dtuManager.setOnDtuListLoadCompleteListener(this);
		dtuManager.setOnDtuDeleteCompleteListener(this);
		dtuManager.setOnDtuListOnlineStatusListener(this);

		// 初始化蓝牙管理
		bleService = ((FarmApplication) FarmApplication.getInstance())
				.getBleService();

		// The load result is delivered through onDtuListLoadComplete, registered just above; the
		// list read below is whatever the manager holds at this point.
		getDtuList();

		dtus = dtuManager.getDtus();

		// A non-empty list hides the guide button and empty hint; an empty one shows them; a null
		// list changes neither.
		if (null != dtus) {
			if (dtus.size() > 0) {
				guide_btn.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
			} else {
				guide_btn.setVisibility(View.VISIBLE);
				tv.setVisibility(View.VISIBLE);
			}
		}

		// Resource id 0 is passed because getView inflates item_my_device itself instead of using
		// ArrayAdapter's default layout.
		mAdapter = new MyDevicesAdapter(activity, 0, dtus);

		lv.setAdapter(mAdapter);

		setViewByHasBTConnected();
	}

	/**
	 * Also called from onEventMainThread, so the Bluetooth title icon is re-checked whenever such
	 * an event arrives.
	 */
	private void setViewByHasBTConnected() {
		if (null != DTUManager.getInstance().getBtConnectedDtu()) {
			btnTitleLeft2.setImageResource(R.drawable.go_bluetooth_selected);
		} else {
			btnTitleLeft2.setImageResource(R.drawable.go_bluetooth);
		}
	}

	private void getDtuList() {
		dtuManager.getDtuListFromNet(DTUManager.GET_DTU_LIST_NORMAL);
	}
    
	// 请求重命名
	private void renameDtu(String dtuId, String selfDefinedName) {
		// The request is sent and the target remembered; the visible name only changes later, in
		// onDtuRenameComplete, once the manager reports success.
		dtuManager.renameDtu(dtuId, selfDefinedName);
		updateDtuId = dtuId;
		updateDtuName = selfDefinedName;
	}

	// 本地更新重命名数据
	private void updateDtuData() {
		// This applies the last rename requested through renameDtu.
		mAdapter.renameDtu(updateDtuId, updateDtuName);
	}

	private void deleteDtu(Dtu dtu) {
		String dtuId = dtu.getAliasId();
		// Unbinding goes by alias id; this method removes nothing from dtus itself, so a row
		// changes only once the list the adapter wraps changes and it is notified.
		dtuManager.unBindDtu(dtuId);
		LOG.i(TAG, "删除的DTUid: " + dtuId);
	}

	private void bindViews() {
		tv = (TextView) findViewById(R.id.tv);
		guide_btn = (TextView) findViewById(R.id.guide_btn);

		lv = (SwipeMenuListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);

		// 创建菜单创造者,并封装在将要创造的菜单
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu submenu) {
				// 初始化一个 菜单条目
				SwipeMenuItem item = new SwipeMenuItem(activity);
				// 需要修改的样式
				// 1. 背景色
				item.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// 2. item的宽度
				item.setWidth(Utils.dp2px(activity, 90));
				// 3. 设置文本
				item.setTitle("Del");
				// 4. 文字大小
				item.setTitleSize(18);
				// 5. 文字颜色
				item.setTitleColor(Color.WHITE);

				// item 加入到menu中
				submenu.addMenuItem(item);
			}
		};

		guide_btn.setOnClickListener(this);
		
		// 将菜单创造者,开放菜单的创造权限给每一个子条目
		lv.setMenuCreator(creator);

		// 监听 用户操作 ,点击事件
		lv.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:
					final WarningDialog dialog = new WarningDialog(activity,
							R.drawable.warning_icon, R.string.dialog_del_dtu,
							2, new String[] { "YES", "NO" });

					dialog.setOnDialogButtonClickListener(new DialogButtonListener() {

						@Override
						public void positiveListener(View v) { // 点击YES后的操作
							// The position is checked against the current list because it may have
							// changed between the swipe and the YES tap; an out-of-range position
							// only closes the dialog.
							if (null != dtus && dtus.size() != 0
									&& position <= dtus.size() - 1) {
								Dtu d = dtus.get(position);
								LOG.i(TAG, "滑动点击的DTU别名id" + d.getAliasId());
								deleteDtu(d);
								refreshUi();
								dialog.dismiss();
								
								// Leaves edit mode after a swipe delete so the row delete icons do
								// not stay visible.
								if (isdelete) {
									toggleEditModel();
								}
							}else {
								dialog.dismiss();
							}
						}

						@Override
						public void negativeListener(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
					break;
				}

			}
		});

	}

	@Override
	protected void setAboutTitle() {
		// 首次加载title设置
		setTitle(R.string.title_fragment_my_devices);
		setTitleBarLeft(R.drawable.button_add);
		setTitleBarLeft2(R.drawable.go_bluetooth);
		isTitleBarRightVisible(true);
		setTitlePadding();

		// 右上角设置
		setTitleBarRight(R.drawable.delete_icon);
		setTitleBarRightClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleEditModel();
			}
		});

		setTitleBarLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Edit mode is closed before leaving for the add screen, so the list returns in
				// normal mode.
				closeEditMode();
				goAddDTU();
			}
		});

		setTitleBarLeft2ClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The Bluetooth device list opens only when at least one DTU is loaded; otherwise
				// a toast is shown.
				if (!dtus.isEmpty()) {
					goBluetooth();
				} else {
					AlertUtils.toast(activity, "You have not a least one DTU");
				}
			}
		});

	}

	protected void goBluetooth() {
		// Proceeds only while the fragment is attached and not being removed, since getResources
		// and the activity calls need an attached fragment.
		if (!isDetached() && !isRemoving() && isAdded()) {
			if (!bleService.getBle().isBluetoothEnabled()) {
				AlertUtils.toast(activity, getResources().getString(R.string.ble_off));
			} else {
				Intent intent = ConnectTypeManager.getIntentByConnectType("bluetooth");
				String conDtuId = getTheBTConnectDevice();
				// Both no Bluetooth DTU ("") and more than one ("Data Error") send an empty
				// connect_id. Example: A on bluetooth and B on wifi gives "A"; A and C both on
				// bluetooth give "Data Error", so "" is sent.
				if ("".equals(conDtuId)) {
					intent.putExtra("connect_id", "");
				} else if ("Data Error".equals(conDtuId)) {
					intent.putExtra("connect_id", "");
				} else {
					intent.putExtra("connect_id", conDtuId);
				}
				intent.setClass(FarmApplication.getInstance(), BluetoothDevicesActivity.class);
				// Started through the host activity, so the DTU_ADDRESS result returns to the
				// activity's onActivityResult, not to this fragment's.
				activity.startActivityForResult(intent, DTU_ADDRESS);
			}
		}
	}

	/**
	 *有且仅有一个蓝牙连接返回Id，如果没有连接返回空串，如果有两个视为数据错误。 
	 */
	private String getTheBTConnectDevice() {
		// The loop stops at the second Bluetooth DTU, since any count above one gives the same
		// result.
		String theId = "";
		for (final Dtu dtu : dtus) {
			if (!TextUtils.equals(dtu.getmConnectType(), "bluetooth")) continue;
			if (!"".equals(theId)) {
				theId = "Data Error";
				break;
			}
			theId = dtu.getAliasId();
		}
		return theId;
	}

	@Override
	public void onDtuListLoadComplete(boolean isLoadSuccess, String msg,
			int connectionId) {

		// A successful load that has DTUs hides the empty views, attaches this fragment as each
		// DTU's connect-type listener, collects the alias ids and starts the heartbeat.
		if (isLoadSuccess) {
			dtus = dtuManager.getDtus();
			if (!dtus.isEmpty()) {

				guide_btn.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
				aliasIds.clear();
				for (int i = 0; i < dtus.size(); i++) {
					Dtu dtu = dtus.get(i);
					dtu.setOnConnectTypeChangedListener(this);
					String aliasId = dtu.getAliasId();
					aliasIds.add(aliasId);
				}
				isDtuListGetted = true;
				startHeartbeatStart();

			} else {
				
				for (final Dtu dtu : dtus) {
					LOG.i(TAG, "查询到的DTU别名id：" + dtu.getAliasId());
				}
				// connectionId tells which request caused the load: after a bind the manager's
				// message is shown, after an unbind a fixed success toast.
				if (connectionId == DTUManager.GET_DTU_LIST_BIIND) {
					AlertUtils.toast(activity, msg);
					refreshUi();
				} else if (connectionId == DTUManager.GET_DTU_LIST_UNBIND) {
					AlertUtils.toast(activity, "DTU delete successfully");
					refreshUi();
				}

				if (!dtus.isEmpty() && connectionId == DTUManager.GET_DTU_LIST_NORMAL) {
					aliasIds.clear();
					for (int i = 0; i < dtus.size(); i++) {
						String aliasId = dtus.get(i).getAliasId();
						aliasIds.add(aliasId);
					}
					isDtuListGetted = true;
					startHeartbeatStart();
				}

			}
		} else {
			AlertUtils.toast(activity, msg);
		}
		// The loading dialog is dismissed on every outcome, success or failure.
		AlertUtils.dismissLoadingDialog();
	}

	/**
	 * 开启心跳机制
	 */
	private void startHeartbeatStart() {
		// An empty id list sends nothing and leaves isHeartbeatStart false, so a later onResume
		// can try again.
		if (!aliasIds.isEmpty()) {
			dtuManager.getDtusOnlineStatus(aliasIds);
			isHeartbeatStart = true;
		}
	}

	/**
	 * 停止心跳机制
	 */
	public void stoptHeartbeatStart() {
		// Removing the pending Runnable and clearing the flag means a reply still arriving will
		// not schedule another poll.
		handler.removeCallbacks(getDtuListOnlineStatus);
		isHeartbeatStart = false;
	}

	@Override
	public void onDtuListOnlineStatusComplete(boolean isLoadSuccess, String msg) {
		AlertUtils.dismissLoadingDialog();
		// statusReplyCount only numbers the status replies in the log.
		Log.i("getDtuListOnlineStatus", statusReplyCount++ + "");
		if (isHeartbeatStart) {
			// Removing before posting keeps at most one poll pending, even if replies arrive close
			// together.
			handler.removeCallbacks(getDtuListOnlineStatus);
			handler.postDelayed(getDtuListOnlineStatus, HEARTBEAT_SPACEING);
		}
		// Rows are rebound on every reply, successful or not.
		refreshUi();
	}

	@Override
	public void onDtuDeleteComplete(boolean isDeleteSuccess, String msg) {
	}

	private void goAddDTU() {
		Intent intent = new Intent(getActivity(), AddDTUActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, requestCode + "");
	}

	private void refreshUi() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The connect type decides: Bluetooth with a MAC address opens the detail screen with
		// address and version; Wi-Fi opens it only when "Connected" and asks to connect when
		// "Disconnected"; "none" asks to connect. Taps do nothing in edit mode.
		Dtu dtu = (Dtu) parent.getItemAtPosition(position);
		if (!isdelete) {
			if (dtu.getmConnectType().equals("bluetooth")) {
				if (!TextUtils.isEmpty(dtu.getMacAddress())) {
					goDtuDetail(dtu.getAliasId(), dtu.getMacAddress(),
							"bluetooth",
							dtu.getSoftwareVersion());
				}
			} else if (null != dtu.getmWifiConnectState()
					&& "wifi".equals(dtu.getmConnectType())) {
				if (dtu.getmWifiConnectState().equals(
						"Disconnected")) {
					showGoConnectDialog();
				} else if (dtu.getmWifiConnectState().equals(
						"Connected")) {
					goDtuDetail(dtu.getAliasId(), "", "wifi",
							"");
				}
			} else if ("none".equals(dtu.getmConnectType())) {
				showGoConnectDialog();
			}

		}

	}

	/**
	 * 定时获取dtu在线状态
	 */
	private Runnable getDtuListOnlineStatus = new Runnable() {

		@Override
		public void run() {
			// Each run asks for the ids held at that moment; the reply callback posts the next
			// run.
			dtuManager.getDtusOnlineStatus(aliasIds);
		}
	};

	// 点击重命名事件
	private void showReNameDialog(String dtuId, String selfDefinedName,
			String operationChannel) {
		final InputDialog inputDialog = new InputDialog(activity);
		inputDialog.setDialogTitle(R.string.rename_dtu);
		inputDialog.setDialogInput(selfDefinedName);
		inputDialog.setOnBtnOkClickListener(new DialogBtnOkListener() {
			@Override
			public void click(Dialog dialog) {
				// 重命名后更新数据
				String dialogInput = inputDialog.getDialogInput();
				// The typed name goes straight to renameDtu; the row shows it only after the
				// manager confirms.
				renameDtu(dtuId, dialogInput);
				dialog.dismiss();
			}
		});
		inputDialog.show();
	}
	
	private void showGoConnectDialog() {
		final WarningDialog dialog = new WarningDialog(activity,
				R.drawable.not_connect, getResources().getString(R.string.please_connect), 2, new String[] { "OK", "Cancel" });
		dialog.setOnDialogButtonClickListener(new DialogButtonListener() {

			@Override
			public void positiveListener(View v) {
				// OK leads to the Bluetooth device list, subject to the checks in goBluetooth.
				goBluetooth();
				dialog.dismiss();
			}

			@Override
			public void negativeListener(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void goDtuDetail(String dtuId, String address, String type,
			String softwareVersion) {
		Intent intent = new Intent();
		intent.setClass(activity, DTUDetailActivity.class);
		// For a Wi-Fi DTU the address and version extras are empty strings.
		intent.putExtra("dtuId", dtuId);
		// 需要传连接方式
		intent.putExtra("connect_type", type);
		intent.putExtra("dtu_address", address);
		intent.putExtra("SoftwareVersion", softwareVersion);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();

		// NOTE 开启心跳前判断登录状态和DTU加载状态
		if (LoginManager.hasLogin() && isDtuListGetted && !isHeartbeatStart) {
			startHeartbeatStart();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// NOTE 关闭心跳机制
		stoptHeartbeatStart();
		Log.i(TAG, "stopHearbestStart");
	}
	
	@Override
	public void onDestroy() {
		// NOTE 清空别名和判断数据
		aliasIds.clear();
		isDtuListGetted = false;
		dtuManager.setOnDtuRenameCompleteListener(null);
		dtuManager.setOnDtuListLoadCompleteListener(null);
		dtuManager.setOnDtuDeleteCompleteListener(null);
		dtuManager.setOnDtuListOnlineStatusListener(null);
		super.onDestroy();
	}

	// ListView中控件操作
	class MyDevicesAdapter extends ArrayAdapter<Dtu> {
		/**
		 * One field shared across calls; each getView sets it to the current row's holder before
		 * using it.
		 */
		private ViewHolder holder;

		public MyDevicesAdapter(Context context, int resource, List<Dtu> objects) {
			super(context, resource, objects);
		}

		/**
		 * 更新dtu自定义名称
		 * 
		 * @param dtuId
		 * @param selfDefinedName
		 */
		public void renameDtu(String dtuId, String selfDefinedName) {
			// Updates the first row whose alias id matches and refreshes; an empty list or no
			// match changes nothing.
			int dtuCount = getCount();
			if (dtuCount == 0) {
				return;
			}

			for (int i = 0; i < dtuCount; i++) {
				Dtu dtu = getItem(i);
				if (TextUtils.equals(dtuId, dtu.getAliasId())) {
					dtu.setSelfDefinedName(selfDefinedName);
					notifyDataSetChanged(); // 刷新Ui
					return;
				}
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Views are inflated and looked up only for new rows; recycled rows get their
				// holder back from the tag.
				convertView = View.inflate(getContext(), R.layout.item_my_device,null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
				holder.delete = (ImageView) convertView.findViewById(R.id.iv_dtu_list_delete);
				holder.deviceIcon = (ImageView) convertView.findViewById(R.id.iv_device);
				holder.btnRename = (TextView) convertView.findViewById(R.id.btn_rename);
				holder.ivConnectState = (ImageView) convertView.findViewById(R.id.iv_connect_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Dtu dtu = getItem(position);
			// With custom name "Pump" and alias "A1" the row shows "Pump-A1"; without a custom
			// name it shows the display name.
			if (TextUtils.isEmpty(dtu.getSelfDefinedName())) {
				holder.tvName.setText(dtu.getDisplayname());
			} else {
				holder.tvName.setText(dtu.getSelfDefinedName() + "-" + dtu.getAliasId());
			}

			// 重命名按钮
			holder.btnRename.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showReNameDialog(dtu.getAliasId(), dtu.getSelfDefinedName(), dtu.getmConnectType());
				}
			});

			// Icon and name color are reset to the connected look on each bind, because a recycled
			// row may still carry the gray disconnected look.
			holder.deviceIcon.setImageResource(R.drawable.dtu_icon_selected);
			holder.tvName.setTextColor(getResources().getColor(R.color.text_color_black));
			// 得到dtu的连接状态
			String connectType = dtu.getmConnectType();
			// Bluetooth always reads "Connected"; Wi-Fi follows its Wi-Fi state; "none" reads
			// disconnected; any other type leaves the row as bound and shows the fragment's empty
			// hint tv.
			if (TextUtils.equals(connectType, "bluetooth")) {
				tv.setVisibility(View.GONE);
				holder.ivConnectState.setVisibility(View.VISIBLE);
				holder.ivConnectState.setImageResource(R.drawable.bluetooth_icon);
				holder.tvStatus.setText("Connected");

			} else if (TextUtils.equals(connectType, "wifi")) {
				tv.setVisibility(View.GONE);
				if (TextUtils.equals(dtu.getmWifiConnectState(), "Connected")) {
					holder.tvStatus.setText(dtu.getmWifiConnectState());
					holder.ivConnectState.setVisibility(View.VISIBLE);
					holder.ivConnectState.setImageResource(R.drawable.wifi_icon);
				} else {
					holder.tvStatus.setText("Disconnected");
					holder.tvName.setTextColor(getResources().getColor(R.color.text_color_gray));
					holder.ivConnectState.setVisibility(View.GONE);
					holder.deviceIcon.setImageResource(R.drawable.dtu_icon_dis);
				}

			} else if (TextUtils.equals(connectType, "none")) {

				holder.tvStatus.setText("Disconnected");
				holder.tvName.setTextColor(getResources().getColor(
						R.color.text_color_gray));
				holder.ivConnectState.setVisibility(View.GONE);
				holder.deviceIcon.setImageResource(R.drawable.dtu_icon_dis);
				tv.setVisibility(View.GONE);
			} else
				tv.setVisibility(View.VISIBLE);

			// The per-row delete icon is visible only in edit mode.
			if (isdelete) {
				holder.delete.setVisibility(View.VISIBLE);
			} else {
				holder.delete.setVisibility(View.GONE);
			}

			holder.delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final WarningDialog dialog = new WarningDialog(activity,
							R.drawable.warning_icon, R.string.dialog_del_dtu,
							2, new String[] { "YES", "NO" });

					dialog.setOnDialogButtonClickListener(new DialogButtonListener() {

						@Override
						public void positiveListener(View v) {
							LOG.i(TAG, "点击删除的DTU：" + dtu);
							LOG.i(TAG, "查询到的DTU别名id：" + dtu.getAliasId());

							deleteDtu(dtu);
							refreshUi();
							dialog.dismiss();
							// Both YES and NO toggle edit mode, so the icons hide again once the
							// dialog closes.
							toggleEditModel();

						}

						@Override
						public void negativeListener(View v) {
							dialog.dismiss();
							toggleEditModel();
						}
					});
					dialog.show();
					// Runs right after the dialog is shown, before the user answers, using the
					// list size at that moment.
					if (dtus.size() == 0) {
						lv.setVisibility(View.GONE);
						tv.setVisibility(View.VISIBLE);
						guide_btn.setVisibility(View.VISIBLE);

					} else {
						tv.setVisibility(View.GONE);
						guide_btn.setVisibility(View.GONE);

					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tvName;
			TextView tvStatus;
			TextView btnRename;
			ImageView delete;
			ImageView ivConnectState;
			ImageView deviceIcon;
		}

	}

	public void toggleEditModel() {
		// Flips the flag; the refresh rebinds rows so the delete icons appear or vanish.
		isdelete = !isdelete;
		refreshUi();
	}

	public void closeEditMode() {
		// Only turns edit mode off, never on, and refreshes either way.
		if (isdelete) {
			isdelete = !isdelete;
		}
		refreshUi();
	}

	@Override
	public void onConnectTypeTypeChanged(String connectType) {
		refreshUi();
	}

	// 事件总线订阅器
	public void onEventMainThread(String s) {
		// Any String event only re-checks the Bluetooth title icon.
		setViewByHasBTConnected();
	}

	@Override
	public void onClick(View view) {
		// Only the guide button is handled; it opens the demo screen.
		switch (view.getId()) {

		case R.id.guide_btn:
			Intent intent = new Intent(getActivity(), DemoActvivity.class);
			startActivity(intent);
			break;

		default:

			break;
		}

	}

	@Override
	public void onDtuRenameComplete(boolean isRenameSuccess) {
		// On failure nothing local changes, and updateDtuId and updateDtuName keep the last
		// request.
		if (isRenameSuccess) {
			updateDtuData();
		}
	}
}
