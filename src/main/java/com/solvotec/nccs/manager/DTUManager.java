/*
 * Holds the process-wide list of DTU devices with their online and connection state, and turns
 * list, bind, unbind, rename and online-status actions into server requests through a FarmAction.
 * FarmAction reports back through response, which reposts each result onto the Handler's thread.
 * There responseOnUi updates the shared dtus list and status map before calling the listener
 * registered for that request kind. Successful binds and deletes trigger a fresh list load, and
 * its connectionId selects the message the list listener gets. A Bluetooth link is kept as a mark
 * on a Dtu, and btConnectedDtu lets that mark be restored after a reload.
 */
package com.solvotec.nccs.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.bean.Dtu;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.JSONUtil;
import com.solvotec.nccs.utils.SettingUtils;
import com.solvotec.nccs.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单例 管理DTU列表及其连接状态
 */
public class DTUManager extends NccsHttpManager implements FarmHttpResponseListener {
	public static final String TAG = "DTUManager";

	private static DTUManager instance;

	/**
	 * One listener slot per request kind; each setter replaces the previous listener, and an empty
	 * slot makes the matching callback do nothing.
	 */
	private OnDtuRenameCompleteListener onDtuRenameCompleteListener;
	private OnDtuAddCompleteListener onDtuAddCompleteListener;
	private OnDtuDeleteCompleteListener onDtuDeleteCompleteListener;
	private OnDtuListLoadCompleteListener onDtuListLoadCompleteListener;
	private OnDtuListOnlineStatusCompleteListener onDtuListOnlineStatusCompleteListener;

	public interface OnDtuRenameCompleteListener {
		void onDtuRenameComplete(boolean isRenameSuccess);
	}

	public interface OnDtuAddCompleteListener {
		void onDtuAddComplete(boolean isAddSuccess, String msg, int state);
	}

	public interface OnDtuDeleteCompleteListener {
		void onDtuDeleteComplete(boolean isDeleteSuccess, String msg);
	}

	public interface OnDtuListLoadCompleteListener {
		void onDtuListLoadComplete(boolean isLoadSuccess, String msg, int connectionId);
	}

	public interface OnDtuListOnlineStatusCompleteListener {
		void onDtuListOnlineStatusComplete(boolean isGetStatusSuccess, String msg);
	}

	public List<String> timeoutRequestUUIDList = new ArrayList<String>();

	/**
	 * Context for rename toasts; it must be set through setContext before a rename response
	 * arrives, since responseOnUi calls methods on it.
	 */
	private Context activity;

	/**
	 * List-request types; getDtuListCallBack reads the same values from connectionId to choose the
	 * message and calls no listener for any other value.
	 */
	public static final int GET_DTU_LIST_NORMAL = 0;
	public static final int GET_DTU_LIST_BIIND = 1;
	public static final int GET_DTU_LIST_UNBIND = 2;

	public static final int MOST_TIME_OUT_REQUEST_NUM = 8;

	/**
	 * Messages handed to listeners on success; failures pass the server's error text from
	 * Utils.getErrorMsg instead.
	 */
	public static final String LOAD_DTU_LIST_SUCCESS = "load_dtu_list_success";
	public static final String ADD_DTU_SUCCESS = "add_dtu_success";
	public static final String DELETE_DTU_SUCCESS = "delete_dtu_success";
	public static final String GET_DTU_LIST_ONLINE_STATUS_SUCCESS = "get_dtu_list_online_status_success";

	/**
	 * Created with the thread that builds the singleton, so responses are posted to that thread's
	 * looper.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Current device list, cleared and refilled in place by setUpDtuList, so a reference from
	 * getDtus sees later reloads.
	 */
	private List<Dtu> dtus = new ArrayList<Dtu>();
	/**
	 * Last reported status string per alias id; entries are only added or overwritten, never
	 * removed, so they outlive list reloads.
	 */
	private HashMap<String, String> mOnLineStatusList = new HashMap<String, String>();

	private FarmAction mAction;

	/**
	 * Device the Bluetooth link is held with; matched by display name against each newly loaded
	 * list.
	 */
	private Dtu btConnectedDtu;

	private DTUManager() {
		mAction = new FarmAction(this);
	}

	/**
	 * 功能描述: 单例获取DTUManager对象
	 * 
	 * @return
	 */
	public static DTUManager getInstance() {
		// The check under the class lock ensures only one instance is built; the outer check skips
		// locking once it exists.
		if (instance == null) {
			synchronized (DTUManager.class) {
				if (instance == null) {
					LOG.i(TAG, "---DTUManager 为空 重新创建");
					instance = new DTUManager();
				}
			}
		}
		return instance;
	}

	/**
	 * True only when the last status stored for this id equals "on" ignoring case; an unknown id
	 * or an empty status gives false.
	 */
	public boolean getOnlineStateByDtuId(String aliseId) {
		String status = mOnLineStatusList.get(aliseId);
		if (!TextUtils.isEmpty(status)) {
			return "on".equalsIgnoreCase(status);
		}
		return false;
	}

	public void setContext(Context context) {
		this.activity = context;
	}

	@Override
	public Context getContext() {
		return activity;
	}

	public List<Dtu> getDtus() {
		return dtus;
	}

	/**
	 * 获取Dtu列表
	 */
	public void getDtuListFromNet(int type) {
		String sessionId = SettingUtils.getSessionId();
		mAction.getDtuList(sessionId, type);
	}

	/**
	 * @param type
	 */
	public void getDtuListByBluetooth(int type) {
		String sessionId = SettingUtils.getSessionId();
		mAction.getDtuList(sessionId, type);

	}

	/**
	 * 重命名
	 * 
	 * @param aliasId
	 * @param newName
	 */
	public void renameDtu(String aliasId, String newName) {
		// The request goes out first and the first device with this alias id is renamed at once,
		// without waiting for the answer.
		String sessionId = SettingUtils.getSessionId();
		mAction.renameDTU(sessionId, aliasId, newName);

		// 本地先改
		if (dtus != null && dtus.size() != 0) {
			int size = dtus.size();
			for (int i = 0; i < size; i++) {
				Dtu dtu = dtus.get(i);
				if (TextUtils.equals(aliasId, dtu.getAliasId())) {
					dtu.setSelfDefinedName(newName);
					break;
				}

			}

		}
	}

	public void bindDtu(String serialNumber) {
		String sessionId = SettingUtils.getSessionId();
		mAction.bindDTU(sessionId, serialNumber);

	}

	public void unBindDtu(String aliasId) {
		String sessionId = SettingUtils.getSessionId();
		mAction.unBindDtu(sessionId, aliasId);
	}

	public void getDtusOnlineStatus(List<String> aliseIdList) {
		mAction.getDtusOnlineStatus(aliseIdList);
	}

	@Override
	public void response(final int state, final Object data, final int urlId, final int connectionId) {
		// Defers handling to the Handler's thread, so responseOnUi, the list changes and the
		// listeners run there rather than on the thread that called response.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				responseOnUi(state, data, urlId, connectionId);
			}
		});
	}

	/**
	 * Dispatches on the request's string resource id; state 0 means success, and any other state
	 * passes Utils.getErrorMsg(data) on. Unknown ids are ignored.
	 */
	protected void responseOnUi(int state, Object data, int urlId, int connectionId) {
		if (urlId == R.string.url_bindDTU) {
			if (state == 0) {
				addDtuCallBack(true, ADD_DTU_SUCCESS, state);
				// Reloading with the BIIND type makes the list callback carry the bind-success
				// message.
				getDtuListFromNet(GET_DTU_LIST_BIIND);
			} else {
				addDtuCallBack(false, Utils.getErrorMsg(data), state);
			}
		} else if (urlId == R.string.url_getDtuList) {
			if (state == 0) {
				// The list is rebuilt before the listener runs, so the listener reads the new
				// dtus.
				setUpDtuList(data);
				getDtuListCallBack(true, LOAD_DTU_LIST_SUCCESS, connectionId);
			} else {
				getDtuListCallBack(false, Utils.getErrorMsg(data), connectionId);
			}
		} else if (urlId == R.string.url_deteleDtu) {
			if (state == 0) {
				deleteDtuCallBack(true, DELETE_DTU_SUCCESS);
				// 重新获取
				getDtuListFromNet(GET_DTU_LIST_UNBIND);
			} else {
				deleteDtuCallBack(false, Utils.getErrorMsg(data));
			}
		} else if (urlId == R.string.url_dtuOnlineStatus) {

			if (state == 0) {
				// On success data must be a JSONObject holding an onlineList array.
				JSONObject jsonObject = (JSONObject) data;
				setUpConnectStatus(jsonObject);
				getDtuStatusCallBack(true, GET_DTU_LIST_ONLINE_STATUS_SUCCESS);
			} else {
				// On failure every listed device's Wi-Fi state becomes "off"; mOnLineStatusList is
				// left as it was.
				setUpConnectStatus(false);
				getDtuStatusCallBack(false, Utils.getErrorMsg(data));
			}
		}
		else if (urlId == R.string.url_renameDTU) {
			if (state == 0) {
				renameDtuCallBack(true);
				// Reads the success text through activity, so setContext must have been called.
				AlertUtils.toast(activity, activity.getResources()
						.getString(R.string.rename_successful));
			} else {
				AlertUtils.toast(activity, Utils.getErrorMsg(data));
				// renameDtu has already changed the name locally, so the server's names are
				// loaded again.
				getDtuListFromNet(GET_DTU_LIST_NORMAL);
			}
		}
	};

	/**
	 * Sets every listed device's Wi-Fi state to "off"; connect type and address are left alone.
	 */
	private void setUpConnectStatus(boolean isOnline) {
		for (int j = 0; j < dtus.size(); j++) {
			Dtu dtu = dtus.get(j);
			dtu.setmWifiConnectState("off");
		}
	}

	/**
	 * For each onlineList entry, stores the status under its aliseId, then copies it to the first
	 * device with that alias id. A matched device not on Bluetooth is also switched to wifi with
	 * no address. For example, entry aliseId "A1", status "on", with device A1 marked bluetooth:
	 * its state becomes "on" and its type stays bluetooth. Entries for unknown ids still go into
	 * the map, and a JSON error stops parsing while keeping updates made so far.
	 */
	private void setUpConnectStatus(JSONObject jsonObject) {
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("onlineList");
			// 返回多个关于设备在线信息，进行解析
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjectonLine = jsonArray.getJSONObject(i);
				String aliseId = JSONUtil.getString(jsonObjectonLine, "aliseId");
				String status = JSONUtil.getString(jsonObjectonLine, "status");
				mOnLineStatusList.put(aliseId, status);

				for (int j = 0; j < dtus.size(); j++) {
					Dtu dtu = dtus.get(j);
					String aliseIdStr = dtu.getAliasId();
					if (TextUtils.equals(aliseId, aliseIdStr)) {
						dtu.setmWifiConnectState(status);
						if (!TextUtils.equals(dtu.getmConnectType(), "bluetooth")) {
							dtu.setmConnectTypeAndAddress("wifi", null);
						}
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setUpDtuList(Object data) {
		JSONObject jsonObject = (JSONObject) data;
		Dtu dtu;
		try {
			// 先清空原有
			dtus.clear();
			// If dtuList is missing, the exception leaves dtus empty because it was already
			// cleared.
			JSONArray dtuList = jsonObject.getJSONArray("dtuList");
			for (int i = 0; i < dtuList.length(); i++) {
				JSONObject object = dtuList.getJSONObject(i);
				
				dtu = Dtu.createFromJSONObject(object);
				dtus.add(dtu);
				LOG.i(TAG, "dtuList:" + dtus);
			}
			// Runs after all entries are built, so the Bluetooth mark from btConnectedDtu lands on
			// the new objects.
			checkHaveBTConnected(dtus);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches by display name, not alias id, and marks every match with btConnectedDtu's MAC
	 * address; does nothing when no Bluetooth device is held.
	 */
	private void checkHaveBTConnected(List<Dtu> dtus) {
		if (btConnectedDtu != null) {

			for (Dtu dtu : dtus) {

				if (TextUtils.equals(dtu.getDisplayname(), btConnectedDtu.getDisplayname())) {
					dtu.setmConnectTypeAndAddress("bluetooth", btConnectedDtu.getMacAddress());
				}
			}
		}
	}

	private void renameDtuCallBack(boolean isRenameSuccess) {
		if (onDtuRenameCompleteListener != null) {
			onDtuRenameCompleteListener.onDtuRenameComplete(isRenameSuccess);
		}
	}

	private void addDtuCallBack(boolean isAddSuccess, String msg, int connectionId) {
		if (onDtuAddCompleteListener != null) {
			// connectionId 值就是state
			Log.i(TAG, "addDtuCallBack msg=====" + msg);
			onDtuAddCompleteListener.onDtuAddComplete(isAddSuccess, msg, connectionId);
		}
	}

	private void getDtuListCallBack(boolean isLoadSuccess, String msg, int connectionId) {
		if (onDtuListLoadCompleteListener != null) {
			// NORMAL passes msg through; BIIND and UNBIND replace it with the bind- or
			// delete-success text from resources.
			switch (connectionId) {
			case GET_DTU_LIST_NORMAL:
				onDtuListLoadCompleteListener.onDtuListLoadComplete(isLoadSuccess, msg, connectionId);
				break;
			case GET_DTU_LIST_BIIND:
				//绑定成功
				onDtuListLoadCompleteListener.onDtuListLoadComplete(isLoadSuccess,Utils.getStringById(R.string.dtu_bind_success), connectionId);
				break;
			case GET_DTU_LIST_UNBIND:
				//删除成功
				onDtuListLoadCompleteListener.onDtuListLoadComplete(isLoadSuccess,Utils.getStringById(R.string.dtu_delete_success), connectionId);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 
	 * @param isGetStatusSuccess
	 *            设备是否获取成功
	 * @param msg
	 */
	private void getDtuStatusCallBack(boolean isGetStatusSuccess, String msg) {

		if (onDtuListOnlineStatusCompleteListener != null) {
			onDtuListOnlineStatusCompleteListener.onDtuListOnlineStatusComplete(isGetStatusSuccess, msg);
		}
	}

	/**
	 * Returns the custom name of the first device whose display name equals displaysn and whose
	 * custom name is non-empty, otherwise displaysn. For example, a device shown as "SN01" and
	 * renamed "Barn" gives "Barn", while an unlisted "SN02" gives "SN02".
	 */
	public String getDtuNewName(String displaysn) {
		String newName = displaysn;
		if (dtus != null && dtus.size() > 0) {
			for (Dtu dtu : dtus) {
				if (TextUtils.equals(dtu.getDisplayname(), displaysn)
						&& !TextUtils.isEmpty(dtu.getSelfDefinedName())) {
					newName = dtu.getSelfDefinedName();
					break;
				}
			}

		}
		return newName;
	}

	public Dtu getDtuById(String aliseId) {

		// Linear search returning the first device with this alias id, or null.
		Dtu retDtu = null;
		int size = dtus.size();
		for (int i = 0; i < size; i++) {
            Dtu dtuItem = dtus.get(i);
            if (TextUtils.equals(aliseId,dtuItem.getAliasId())) {
                retDtu = dtuItem;
                break;
            }
        }
		return retDtu;

	}

	public Dtu getBtConnectedDtu() {
		return btConnectedDtu;
	}

	public void setBtConnectedDtu(Dtu btConnectedDtu) {
		this.btConnectedDtu = btConnectedDtu;
	}

	public void setTheBTConnectedDTU(String aliseId, String macAddress) {
		// Marks a listed device as Bluetooth only if it is not already marked, so an existing
		// address is kept. btConnectedDtu is not touched, so this mark is not restored after a
		// reload unless setBtConnectedDtu was also called.
		Dtu dtu = getDtuById(aliseId);
		if (dtu != null && !"bluetooth".equals(dtu.getmConnectType())) {
			dtu.setmConnectTypeAndAddress("bluetooth", macAddress);
		}

	}

	public void setTheBTDisconnectedDTU(String aliseId) {
		// Only a device marked bluetooth is switched back to wifi with no address.
		Dtu dtu = getDtuById(aliseId);
		if (dtu != null && "bluetooth".equals(dtu.getmConnectType())) {
			dtu.setmConnectTypeAndAddress("wifi", null);
		}
	}

	public void setALLBTDisconnectedDTU() {

		// Switches every Bluetooth-marked device back to wifi; online states are left unchanged.
		if (dtus != null && !dtus.isEmpty()) {
			for (int i = 0; i < dtus.size(); i++) {
				Dtu dtu = dtus.get(i);
				if ("bluetooth".equals(dtu.getmConnectType())) {
					dtu.setmConnectTypeAndAddress("wifi", null);
				}
			}
		}
	}

	public boolean isConnectedBT(String aliseId) {

		String aliseIdDtu = null;
		Dtu dtu = null;
		// True only if the first device with this alias id is marked bluetooth; an empty list or
		// an unknown id gives false.
		if (dtus == null || dtus.isEmpty()) {
			return false;
		} else {
			for (int i = 0; i < dtus.size(); i++) {
				Dtu dtuItem = dtus.get(i);
				aliseIdDtu = dtuItem.getAliasId();
				if (TextUtils.equals(aliseIdDtu, aliseId)) {
					dtu = dtuItem;
					break;
				}
			}
		}
		return dtu != null && TextUtils.equals(dtu.getmConnectType(), "bluetooth") ? true : false;

	}

	private void deleteDtuCallBack(boolean isDeleteSuccess, String msg) {
		if (onDtuDeleteCompleteListener != null) {
			Log.i(TAG, "deleteDtuCallBack msg=====" + msg);
			onDtuDeleteCompleteListener.onDtuDeleteComplete(isDeleteSuccess, msg);
		}
	}

	/**
	 * 设置重命名完成的监听器
	 * 
	 * @param onDtuRenameCompleteListener
	 */
	public void setOnDtuRenameCompleteListener(OnDtuRenameCompleteListener onDtuRenameCompleteListener) {
		this.onDtuRenameCompleteListener = onDtuRenameCompleteListener;
	}

	public void setOnDtuAddCompleteListener(OnDtuAddCompleteListener onDtuAddCompleteListener) {
		this.onDtuAddCompleteListener = onDtuAddCompleteListener;
	}

	public void setOnDtuDeleteCompleteListener(OnDtuDeleteCompleteListener onDtuDeleteCompleteListener) {
		this.onDtuDeleteCompleteListener = onDtuDeleteCompleteListener;
	}

	public void setOnDtuListLoadCompleteListener(OnDtuListLoadCompleteListener OnDtuListLoadCompleteListener) {
		this.onDtuListLoadCompleteListener = OnDtuListLoadCompleteListener;
	}

	public void setOnDtuListOnlineStatusListener(OnDtuListOnlineStatusCompleteListener onDtuListOnlineStatusCompleteListener) {
		this.onDtuListOnlineStatusCompleteListener = onDtuListOnlineStatusCompleteListener;
	}

	/**
	 * @return the mAction
	 */
	@Override
	public FarmAction getAction() {
		return mAction;
	}

	/**
	 * 从可能超时的请求列表中移除指定请求
	 * 
	 * @param requestUUid
	 */

	public void removeMayBeTimeOutRequest(String requestUUid) {

		// Removes only the first entry equal to requestUUid, so later duplicates stay; returning
		// at once means no element is skipped when the indices shift after the remove.
		if (timeoutRequestUUIDList != null && !timeoutRequestUUIDList.isEmpty()) {
			for (int i = 0; i < timeoutRequestUUIDList.size(); i++) {
				String uuid = timeoutRequestUUIDList.get(i);
				if (TextUtils.equals(requestUUid, uuid)) {

					timeoutRequestUUIDList.remove(i);
					return;
				}
			}

		}

	}
	
	public void clearDTUState() {
		// Clearing btConnectedDtu first means the next list reload adds no Bluetooth mark; the
		// current list is then unmarked.
		setBtConnectedDtu(null);
		setALLBTDisconnectedDTU();
	}
}
