/*
 * Finds nearby bound DTUs over Bluetooth LE, lets the user connect to one, and lets them switch
 * that connection on or off. onCreate stops automatic reconnection, loads the bound DTU list and
 * starts a scan, which a delayed task stops after 30 seconds. It also shows any DTU passed in the
 * intent. Found devices are matched against bound display names into availableDtus, which backs
 * the list. Base-class callbacks then show the connected DTU, retry timeouts, or put the DTU back
 * in the list on disconnect. forIsStartAuto records how the link dropped, so onDestroy can restart
 * automatic reconnection.
 */
package com.solvotec.nccs.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.base.BaseBluetoothFragment;
import com.solvotec.nccs.bean.Dtu;
import com.solvotec.nccs.bean.bluetooth.AvailableDtu;
import com.solvotec.nccs.bluetooth.BTConnManager;
import com.solvotec.nccs.bluetooth.BluetoothResponseListener;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDevicesFragment extends BaseBluetoothFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{

	public static final String		TAG							= "LSKDSLKD";
	public static final String		TAG2							= "jksjkdj";
	private static final String	TAG3							= "BluetoothDevicesFragment3";
	public static final String		CONNECT_ID					= "connect_id";
	public static final String		CONNECT_DTU_ADDRESS			= "connect_dtu_address";

	/**
	 * These values describe the last disconnect: 1 is the start value, 2 means the user
	 * disconnected through the switch, 3 means the link dropped without that.
	 */
	public static final int			FOR_IS_START_AUTO_ONE		= 1;//相等于默认值
	public static final int			FOR_IS_START_AUTO_TWO		= 2;
	public static final int			FOR_IS_START_AUTO_THREE	= 3;

	private ListView					listView;
	/**
	 * Backs the list adapter directly, so each change must be followed by notifyDataSetChanged.
	 */
	private List<AvailableDtu>		availableDtus				= new ArrayList<AvailableDtu>();//有找到
	/**
	 * Every named device seen during the current scan, with duplicates skipped; scanDevices clears
	 * it.
	 */
	private List<BluetoothDevice>	devices					= new ArrayList<BluetoothDevice>();
	private List<Dtu>					myDts						= new ArrayList<Dtu>();//我的设备(已经绑定过的DTU) 
	
	private BluetoothDeviceAdapter	adapter;

	private Button					btnScan;
	private ProgressBar				pbScan;
	private RelativeLayout			rlConnectDtu;
	private TextView				tvConnectDtu;
	private RelativeLayout			rlConnectNone;
	private CheckBox				cbOnOff;

	DTUManager						dm							= DTUManager.getInstance();

	String							connectedDTUId				= "";
	/**
	 * Set only by showConnectedDtu and cleared by actionDisconnectTheDtu; while it is non-null,
	 * goConnectDtu refuses a second connection.
	 */
	private AvailableDtu			connectedDtu;
	/**
	 * Address of the live link, or empty; it keeps that DTU out of the list and is where
	 * reconnection is aimed after an unplanned drop.
	 */
	private String 					connectAdress = "";
	
	private BluetoothSwitchRunnable	bluetoothSwitchRunnable	= new BluetoothSwitchRunnable();

	/**
	 * The DTU a connect was last started for; the success and timeout callbacks read it, so it
	 * must be set before connectDtu is called.
	 */
	private AvailableDtu			connecttingDtu;

	private Handler					handler						= new Handler();

	private int						reTryCount					= 0;
	private final int				MAX_RETRY_COUNT			= 3;
	/**
	 * Holds one of the FOR_IS_START_AUTO_* values and stays 1 until the first disconnect callback.
	 */
	public int forIsStartAuto = 1;
	
	@Override
	protected void setAboutTitle()
	{
		setTitle(R.string.bluetooth);
		setTitleBarLeftClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				// The back button finishes with RESULT_OK and an empty intent rather than letting
				// the activity close normally.
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();

			}
		});
	}
	
	public static BluetoothDevicesFragment newInstance()
	{
		return new BluetoothDevicesFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Auto-reconnection is stopped first so it cannot compete with connections started from
		// this screen; onDestroy may start it again.
		BTConnManager.getInstance().closeAutoConn();//再onCreate中关闭自动连接(重要)
		myDts = dm.getDtus();
		setContentView(R.layout.fragment_bluetoothdevices);
		bindViews();
		//界面加载完就开始扫描
		scanDevices();
		// getTheConnectedDtu reads the CONNECT_ID extra directly, so any exception from a missing
		// extra or unknown id is caught here and the connected panel just stays hidden.
		try {
			AvailableDtu aDtu = getTheConnectedDtu();
			showConnectedDtu(aDtu);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Ends the initial scan after 30 seconds through stopScan; the scan button resets this
		// timer.
		handler.postDelayed(bluetoothSwitchRunnable, 30 * 1000);
	}

	private void LOGDtus()
	{
		for (int i = 0; i < myDts.size(); i++)
		{
			LOG.i(TAG, myDts.get(i).getDtuName());
		}
	}

	private void bindViews()
	{
		btnScan = (Button) findViewById(R.id.btnScan);
		pbScan = (ProgressBar) findViewById(R.id.pb_scan);
		rlConnectDtu = (RelativeLayout) findViewById(R.id.rlConnectDtu);
		rlConnectNone = (RelativeLayout) findViewById(R.id.rlConnectNone);
		tvConnectDtu = (TextView) findViewById(R.id.tvConnectDtu);
		cbOnOff = (CheckBox) findViewById(R.id.cbOnOff);
		listView = (ListView) findViewById(R.id.lv);

		adapter = new BluetoothDeviceAdapter(activity, 0, availableDtus);
		LOG.i("bindViews", "availableDtus:" + availableDtus);
		listView.setAdapter(adapter);

		rlConnectDtu.setOnClickListener(this);
		btnScan.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		cbOnOff.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LOG.i(TAG, "cnOnOff:" + cbOnOff.isChecked());
				LOG.i(TAG, "(CheckBox)v:" + ((CheckBox) v).isChecked());
				// The checked state has already flipped when the click arrives, so checked means
				// the user is asking to connect.
				if (((CheckBox) v).isChecked())
				{
					connectBT();
				}
				else
				{
					disconnectBT();
				}
			}
		});

		cbOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				LOG.i(TAG, "isChecked:" + isChecked);

			}
		});
	}
	
	private AvailableDtu getTheConnectedDtu()
	{
		connectedDTUId = activity.getIntent().getStringExtra(CONNECT_ID);
		AvailableDtu aDtu = null;
		// An empty id gives null, which showConnectedDtu ignores.
		if (connectedDTUId.isEmpty())
		{
			aDtu = null;
		}
		else
		{
			// 如果进行到这里说明传过来的id有值,那先判断ID是空就设置
			Dtu dtu = getTheDtu(connectedDTUId);
			if (dtu != null)
			{
				if (aDtu == null)
				{
					aDtu = new AvailableDtu();
					// The DTU's alias id, display name and MAC are copied into a fresh
					// AvailableDtu; showConnectedDtu later replaces the id with the last eight
					// characters of the name.
					aDtu.setDtuId(dtu.getAliasId());
					aDtu.setName(dtu.getDisplayname());
					aDtu.setAddress(dtu.getMacAddress());
				}
			}
		}
		
		return aDtu;
	}

	// 断开蓝牙
	protected void disconnectBT()
	{
		AlertUtils.showLoadingDialog(activity, "");
		bleService.getBle().disconnect();
		// The flag marks this drop as user-made, so onBluetoothDisconnect records value 2 and
		// skips auto-reconnection.
		BTConnManager.isHandlerClose = true;
	}

	// 连接蓝牙
	protected void connectBT()
	{
		LOG.i(TAG, "connectBT --- address:" + connectedDtu.getAddress());
		// Relies on connectedDtu being set, which holds while the connected panel, and therefore
		// the switch, is shown.
		connectDtu(connectedDtu.getAddress());
	}

	// 连接蓝牙成功后回调的
	@Override
	public void onBluetoothConnectSucceed(int type, Intent intent)
	{
		super.onBluetoothConnectSucceed(type, intent);
		LOG.i(TAG, "---onBluetoothConnectSucceed(SERVICE_DISCOVERD=0,BLUETOOTH_CONNECTED = 1;BLUETOOTH_CONNECTED_TIME_OUT = 2)---type:" + type);
		try
		{
			// Types follow the log above: 0 means services were discovered, 1 means connected but
			// no data channel yet, 2 means timeout. The retry counter resets on type 0 and when a
			// DTU is tapped.
			if (type == BluetoothResponseListener.SERVICE_DISCOVERD)
			{// 4.0 数据通道通讯已建立
				connectAdress = connecttingDtu.getAddress();
				showConnectedDtu(connecttingDtu);
				Log.e("retry", "连接成功,重试次数归零");
				reTryCount = 0;
				removeConnectDtuFromFindDevices(connecttingDtu);

				Dtu dtu = new Dtu();
				dtu.setDisplayname(connecttingDtu.getName());
				dtu.setMacAddress(connecttingDtu.getAddress());

				AlertUtils.dismissLoadingDialog();
			}// 4.0数据通道通讯已建立
			else if (type == BluetoothResponseListener.BLUETOOTH_CONNECTED)
			{// 4.0连接上蓝牙，还不能进行数据通讯
				connectAdress = connecttingDtu.getAddress();
				showConnectedDtu(connecttingDtu);
				removeConnectDtuFromFindDevices(connecttingDtu);

				Dtu dtu = new Dtu();
				dtu.setDisplayname(connecttingDtu.getName());
				dtu.setMacAddress(connecttingDtu.getAddress());
				DTUManager.getInstance().setBtConnectedDtu(dtu);

				AlertUtils.dismissLoadingDialog();
			}
			else if (type == BluetoothResponseListener.BLUETOOTH_CONNECTED_TIME_OUT)
			{// 4.0超时

				/*****************************************************************
				 * 超时后重新连接,最多3次
				 ****************************************************************/
				Log.e("retry", String.format("当前重试次数：%1$d", reTryCount));
				// With MAX_RETRY_COUNT 3: timeouts at counts 0, 1 and 2 each reconnect and raise
				// the count, and the fourth timeout, at count 3, shows the toast, so one tap gives
				// at most four attempts.
				if (reTryCount < MAX_RETRY_COUNT)
				{
					
					//增加超时重连
					connectDtu(connecttingDtu.getAddress());
					reTryCount++;
				}
				else
				{
					AlertUtils.toast(activity, "DTU not available/Network issues, please try agin");
					// The loading dialog opened by goConnectDtu is closed only here or on a type 0
					// or 1 callback.
					AlertUtils.dismissLoadingDialog();
				}
			}
		}
		catch (Exception e)
		{
			LOG.e(TAG, e.toString());
		}
	}

	// 连接的DTU从查到的设备中移除
	private void removeConnectDtuFromFindDevices(AvailableDtu connecttingDtu)
	{
		LOG.i(TAG, "准备移除连接上的DTU");
		if (availableDtus != null && !availableDtus.isEmpty())
		{
			// The whole found list is emptied, not only the given DTU, because only one DTU may be
			// connected at a time.
			availableDtus.clear();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBluetoothDisconnect()
	{
		super.onBluetoothDisconnect();
		BTConnManager.getInstance().closeAutoConn();
		if (BTConnManager.isHandlerClose)
		{
			forIsStartAuto = 2;//手动断开蓝牙
		}
		else
		{
			forIsStartAuto = 3;//自动断开的
			// "".endsWith(x) is true only for an empty x, so auto-reconnection starts only when a
			// link address was recorded.
			if (!"".endsWith(connectAdress))
			{
				BTConnManager.getInstance().startAutoConn(connectAdress);
			}
		}
		// Cleared after the auto-reconnect decision, so isConnectedDtu no longer hides that
		// address from later scans.
		connectAdress = "";
		try
		{
			actionDisconnectTheDtu();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnScan:
				scanDevices();
				handler.removeCallbacks(bluetoothSwitchRunnable);
				// Removing the pending task first keeps a rescan from being stopped early by the
				// earlier 30-second timer.
				handler.postDelayed(bluetoothSwitchRunnable, 30 * 1000);
				break;
			case R.id.rlConnectDtu:
				// performClick toggles the switch and fires its click listener, so tapping the
				// panel connects or disconnects.
				cbOnOff.performClick();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		AvailableDtu ad = (AvailableDtu)parent.getItemAtPosition(position);
		LOG.i(TAG3, "点击的DTU: " + ad.getDtuId() + "   " + ad.getAddress());
		goConnectDtu(ad);
	}

	private void scanDevices()
	{
		if (!bleService.getBle().isBluetoothEnabled())
		{
			bleService.getBle().enable();
		}
		devices.clear();
		availableDtus.clear();
		adapter.notifyDataSetChanged();
		bleService.getBle().scan(true);
		pbScan.setVisibility(View.VISIBLE);
		btnScan.setText("Scanning...");
		btnScan.setEnabled(false);
	}

	public void stopScan()
	{
		bleService.getBle().stopScan();
		pbScan.setVisibility(View.GONE);
		btnScan.setText(R.string.lb_scan);
		btnScan.setEnabled(true);
	}

	private void goConnectDtu(AvailableDtu ad)
	{
		// Only one DTU may be connected at a time: tapping the connected one or any other only
		// shows a toast.
		if (connectedDtu != null)
		{
			String connectedDtuAddress = connectedDtu.getAddress();
			if (TextUtils.equals(connectedDtuAddress, ad.getAddress()))
			{
				AlertUtils.toast(activity, "The DTU has been connected");
			}
			else
			{
				AlertUtils.toast(activity, Utils.getStringById(R.string.dtu_allowed));
			}
			return;
		}
		LOG.i(TAG, "设备地址：" + ad.getAddress());
		connecttingDtu = ad;
		// Each new tap gets a fresh budget of timeout retries.
		reTryCount = 0;
		// Scanning is turned off before connecting, and the list is not refreshed again until the
		// user scans.
		bleService.getBle().scan(false);
		bleService.getBle().isBluetoothEnabled();
		connectDtu(connecttingDtu.getAddress());
		AlertUtils.showLoadingDialog(activity, "");
	}

	@Override
	public void onDeviceFind(Intent intent)
	{
		super.onDeviceFind(intent);
		// The base class delivers the found device under the "Device" extra.
		BluetoothDevice device = (BluetoothDevice) intent.getExtras().get("Device");
		LOG.i(TAG2, "扫描到的设备:" + device.getName());
		String name = device.getName();
		// Unnamed devices are dropped because matching uses display names.
		if (name != null)
		{
			// BluetoothDevice equality compares addresses, so a device reported again by the scan
			// is stored once.
			if (!devices.contains(device))
				devices.add(device);
			setUpAvailableDtus();
		}
	}

	@Override
	public void onScanFinished(Intent intent)
	{
		super.onScanFinished(intent);
		for (int i = 0; i < devices.size(); i++)
		{
			BluetoothDevice bd = devices.get(i);
			String name = bd.getName();
			LOG.i(TAG, name);
		}
		AlertUtils.dismissLoadingDialog();
	}

	/***
	 * 把查找到的所有蓝牙设备设定成可以用的DTU
	 */
	protected void setUpAvailableDtus()
	{
		adapter.notifyDataSetChanged();
		// The list is rebuilt from all devices on every find, and entries are kept unique by name,
		// so repeated calls add nothing twice.
		if (!devices.isEmpty())
		{
			for (BluetoothDevice device : devices)
			{
				String name = device.getName();
				String address = device.getAddress();
				if (isMyDevices(name))
				{
					AvailableDtu ad = new AvailableDtu();
					ad.setName(name);
					ad.setAddress(address);

					// Example: a found device named like a bound DTU is skipped if its address
					// equals connectAdress, or if an entry with that name is already listed.
					if (!isConnectedDtu(ad) && !isAdded(availableDtus, ad.getName()))
					{
						availableDtus.add(ad);
						adapter.notifyDataSetChanged();
					}

				}
			}
		}
	}

	private boolean isConnectedDtu(AvailableDtu ad)
	{
		String address = ad.getAddress();
		return TextUtils.equals(address, connectAdress);
	}

	/**
	 * A device counts as the user's own when its Bluetooth name equals some bound DTU's display
	 * name; an empty myDts matches nothing.
	 */
	private boolean isMyDevices(String dtuName)
	{
		for (Dtu dtu : myDts)
		{
			String myBindDtuName = dtu.getDisplayname();
			if (TextUtils.equals(dtuName, myBindDtuName)) return true;
		}
		return false;
	}

	/***
	 * 判断传进来的蓝牙名称是否已经在存放蓝牙的集合中
	 * 
	 * @param availableDtus2
	 * @param newName
	 * @return
	 */
	private boolean isAdded(List<AvailableDtu> availableDtus2, String newName)
	{
		for (AvailableDtu ad : availableDtus2)
		{
			String name = ad.getName();
			if (TextUtils.equals(name, newName))
			{
				return true;
			}
		}
		return false;
	}

	private static class BluetoothDeviceAdapter extends ArrayAdapter<AvailableDtu>
	{

		private ViewHolder	holder;

		public BluetoothDeviceAdapter(Context context, int textViewResourceId, List<AvailableDtu> objects)
		{
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			if (convertView == null)
			{
				// New rows get a holder cached as the view tag; recycled rows reuse theirs, so
				// findViewById runs once per row view.
				convertView = View.inflate(getContext(), R.layout.item_bluetoothdevices, null);
				holder = new ViewHolder();
				holder.tvDeviceName = (TextView) convertView.findViewById(R.id.tvDeviceName);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			AvailableDtu ad = getItem(position);
			// Rows show the name DTUManager maps the Bluetooth name to, not the raw Bluetooth
			// name.
			holder.tvDeviceName.setText(DTUManager.getInstance().getDtuNewName(ad.getName()) + "");

			return convertView;

		}

		class ViewHolder
		{
			TextView	tvDeviceName;
		}

	}

	/**
	 * 延迟停止扫描的任务
	 */
	public class BluetoothSwitchRunnable implements Runnable
	{

		public BluetoothSwitchRunnable()
		{
		}

		public void run()
		{
			stopScan();
		}

	}

	/**
	 * 断开蓝牙操作
	 */
	private void actionDisconnectTheDtu()
	{
		if (connectedDtu != null)
		{
			// The flag is cleared before the check below, so the switch always ends up unchecked
			// here.
			connectedDtu.setConnected(false);
			rlConnectDtu.setVisibility(View.GONE);
			rlConnectNone.setVisibility(View.VISIBLE);
			tvConnectDtu.setText("");
			if (connectedDtu.isConnected())
			{
				cbOnOff.setChecked(true);
			}
			else
			{
				cbOnOff.setChecked(false);
			}
			AvailableDtu ad = new AvailableDtu();
			ad.setName(connectedDtu.getName());
			ad.setAddress(connectedDtu.getAddress());
			if (availableDtus == null)
			{
				availableDtus = new ArrayList<AvailableDtu>();
			}
			else
			{
				// The DTU goes back into the found list by name so it can be tapped again, and
				// connectedDtu is then cleared to allow a new connection.
				if (!isAdded(availableDtus, ad.getName()))
				{
					availableDtus.add(ad);
					adapter.notifyDataSetChanged();
				}
			}
			connectedDtu = null;
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		stopScan();

		handler.removeCallbacks(bluetoothSwitchRunnable);
		try
		{
			// Auto-reconnection to the most recent DTU starts on leaving only when no DTU is
			// recorded as connected, the last drop was unplanned (3), and reconnection is not
			// already running.
			if (DTUManager.getInstance().getBtConnectedDtu() == null && 3 == forIsStartAuto)
			{
				if (!BTConnManager.getInstance().isStartAutoConn())
				{
					BTConnManager.getInstance().startAutoConn(BTConnManager.getRecentlyDTUAddress());
				}
			}
		}
		catch (Exception e)
		{

		}
		
	}

	/**
	 * 显示连接的DTU
	 */
	protected void showConnectedDtu(AvailableDtu adtu)
	{
		if (adtu != null)
		{
			String displayName = adtu.getName();
			// The id is the name's last eight characters; for example, a 14-character name gives
			// substring(6, 14). A name shorter than eight characters throws, which each caller
			// catches.
			String dtuId = adtu.getName().substring(displayName.length() - 8, displayName.length());
			String address = adtu.getAddress();
			if (connectedDtu == null)
			{
				connectedDtu = new AvailableDtu();
			}
			
			connectedDtu.setDtuId(dtuId);
			connectedDtu.setName(displayName);
			connectedDtu.setAddress(address);
			// Marked connected so the check below always ticks the switch.
			connectedDtu.setConnected(true);
			
			if (connectedDtu != null)
			{
				rlConnectDtu.setVisibility(View.VISIBLE);
				rlConnectNone.setVisibility(View.GONE);
				tvConnectDtu.setText(DTUManager.getInstance().getDtuNewName(connectedDtu.getName()));
				if (connectedDtu.isConnected())
				{
					cbOnOff.setChecked(true);
					
				}
				else
				{
					cbOnOff.setChecked(false);
				}
			}
		}

	}
	
	/**
	 * 记录蓝牙连接上的DTU
	 *
	 * @param dtuId
	 * @param address
	 */
	private void setTheBTConnectedDTU(String dtuId, String address)
	{
		dm.setTheBTConnectedDTU(dtuId, address);// 存放进dtus
	}
	
	/**
	 * 根据dtuId得到dtu
	 *
	 * @param dtuId
	 * @return
	 */
	private Dtu getTheDtu(String dtuId)
	{
		return dm.getDtuById(dtuId);
	}
}
