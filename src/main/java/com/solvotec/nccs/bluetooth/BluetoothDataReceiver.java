/*
 * Receives the BLE library's broadcasts and turns each one into a callback on the listener that
 * BCListenerManager currently holds. For incoming data, onReceive trims the last two bytes,
 * optionally hex-decodes and AES-decrypts the rest, and reads the message ID at a fixed offset.
 * Device pushes (S0015, S0024) go straight to the listener; any other reply is parsed, discarded
 * if it timed out or does not answer the screen's last request, and reshaped into responseJsonMap
 * according to BCListenerManager.CURRENT_ACTION. Some actions chain several requests, keeping
 * their progress in currentListNum and the shared maps between broadcasts and reporting only after
 * the last reply; handResponse then classifies the JSON result for onMessageRecive. Timeouts are
 * recorded in DTUManager's UUID list, which isCancelRequest checks, and connect and disconnect
 * events update DTUManager, sync the device clock and start automatic reconnection.
 */
package com.solvotec.nccs.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.solvotec.frame.util.LOG;
import com.solvotec.frame.util.security.Hex;
import com.solvotec.nccs.FarmApplication;
import com.solvotec.nccs.NccsConfig;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.ResponseBean;
import com.solvotec.nccs.bean.Dtu;
import com.solvotec.nccs.bluetooth.parse.JsonUtil;
import com.solvotec.nccs.bluetooth.protocol.AnalysisBtResponse;
import com.solvotec.nccs.bluetooth.protocol.Request;
import com.solvotec.nccs.bluetooth.protocol.RequestFromDevice;
import com.solvotec.nccs.bluetooth.protocol.Response;
import com.solvotec.nccs.bluetooth.protocol.TimeOutRequest;
import com.solvotec.nccs.bluetooth.protocol.TypeConvert;
import com.solvotec.nccs.bluetooth.protocol.UpgradeInfo;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.utils.AESUtil;
import com.solvotec.nccs.utils.ByteUtil;
import com.solvotec.nccs.utils.DataUtils;
import com.solvotec.nccs.utils.HexUtil;
import com.solvotec.nccs.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields carry state from one broadcast to the next, so a multi-request chain only completes
 * if the same receiver instance receives every reply in that chain.
 */
public class BluetoothDataReceiver extends BroadcastReceiver {

	/**
	 * Holds the entry under construction for one item of a list reply; list-building steps replace
	 * it with a new map for each item rather than clearing it, because the previous map is already
	 * inside dataList.
	 */
	Map<String, Object> listMap = new HashMap<String, Object>(); // 将要被转为json字符串的map
	// 外层json
	Map<String, Object> responseJsonMap = new HashMap<String, Object>(); // 将要被转为json字符串的map

	/**
	 * Items collected for the list that the current action reports; once complete it is put into
	 * responseJsonMap under a key such as typeList, groupList or doserList.
	 */
	List<Object> dataList = new ArrayList<Object>();

	/**
	 * Assigned only when a disconnect starts automatic reconnection.
	 */
	private BTConnManager btConnManager;
	/**
	 * Lists taken from a reply body (rtuList, groupList, doserList, powerList); listString keeps a
	 * chain's item list between replies so the next request can be built from it.
	 */
	List<Map<String, Object>> listObject = null;
	List<Map<String, String>> listString = null;
	public static final String TAG = "BluetoothDataReceiver";
	/**
	 * This is the index of the next item in a multi-step sequence. Every sequence that completes or
	 * times out resets it to 0, and the group and doser lists start from 0.
	 */
	int currentListNum = 0;// 用于发送多条请求时的判断参数
	int currentRtuNum = 0;
	
	
	/**
	 * Posted as events on the default EventBus, after a device's services are found and after a
	 * disconnect.
	 */
	public static final String CONNECT_DTU = "connect_dtu";
	public static final String DIS_CONNECT_DTU = "dis_connect_dtu";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();

		// Each library action string maps to one handler and other actions are ignored; find,
		// connected, services-discovered and data events are dropped when the intent has no
		// extras.
		if ("solvotec_lib_ble.ACTION_BLUETOOTH_ENABLED".equals(action)) {
			LOG.i(TAG, "ACTION_BLUETOOTH_ENABLED  蓝牙打开");

		} else if ("solvotec_lib_ble.ACTION_FIND_DEVICE".equals(action)) {
			if (bundle != null) {
				onDevicesFind(intent);
			}
		} else if ("solvotec_lib_ble.ACTION_SCAN_FINISHED".equals(action)) {
			LOG.i(TAG, "ACTION_SCAN_FINISHED  扫描完成");
			onScanFinished(intent);
		} else if ("solvotec_lib_ble.ACTION_GATT_CONNECTED".equals(action)) {// 连接成功
			if (bundle != null) {
				LOG.i(TAG, "ACTION_GATT_CONNECTED 连接成功");
				onBluetoothConnect(BluetoothResponseListener.BLUETOOTH_CONNECTED, intent);
			}
		} else if ("solvotec_lib_ble.ACTION_GATT_CONNECTED_TIME_OUT".equals(action)) {
			LOG.i(TAG, "ACTION_GATT_CONNECTED 连接超时");
			onBluetoothConnect(BluetoothResponseListener.BLUETOOTH_CONNECTED_TIME_OUT, intent);
		} else if ("solvotec_lib_ble.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
			if (bundle != null) {
				LOG.i(TAG, "ACTION_GATT_SERVICES_DISCOVERED  扫描到服务");
				onBluetoothConnect(BluetoothResponseListener.SERVICE_DISCOVERD, intent);
			}
		} else if ("solvotec_lib_ble.ACTION_GATT_DISCONNECTED".equals(action)) {
			LOG.i(TAG, "ACTION_GATT_DISCONNECTED 连接断开");
			onBluetoothDisconnect(intent);// 连接断开后，自动重连
		} else if ("solvotec_lib_ble.ACTION_GATT_REQUEST_TIME_OUT".equals(action)) {
			LOG.i(TAG, "ACTION_GATT_REQUEST_TIME_OUT 请求超时");
			afterRequestTimeOut(intent);
		} else if ("solvotec_lib_ble.ACTION_DATA_AVAILABLE".equals(action)) {// 收到从机广播过来的数据
			if (bundle != null) {
				LOG.i(TAG, "ACTION_DATA_AVAILABLE 收到数据");
				String messgeId = null;
				String returnCode = null;
				String returnMsg = null;
				try {

					byte[] data =bundle.getByteArray("Data");
					String minfoStr = Hex.bytesToHexString(data);
					minfoStr = minfoStr.toLowerCase();
					LOG.i("BTCommunication"," 广播接收机收到数据(16进制):"+minfoStr);
					
					// Keeps bytes 0 to length-3 of the raw frame; a 100-byte frame, for example,
					// leaves a 98-byte payload.
					byte[] dataDetele = ByteUtil.getByteByIndex(bundle.getByteArray("Data"), 0, data.length-2);
					
					byte[] dataResponse = null;
					// All the offsets used below (52, 57, 65 and so on) index this decoded buffer,
					// not the raw frame.
					if(NccsConfig.IS_BLUETOOTH_ENCRYPT){
						// 先转成16进制的byte[]
						byte[] hexDataResponse = HexUtil.decode(dataDetele);
						// 16进制的byte[]再解密成真正需要的内容
						dataResponse = AESUtil.decrypt(hexDataResponse);
					}else{
						dataResponse = dataDetele;
					}
					
					
					
					// Right after the final upgrade packet, the reply can start with an extra 0xff
					// byte. When it does, that byte is dropped and the rest is taken from the
					// decrypted buffer (dataResponse).
					if(BCListenerManager.isTransferLastestUpdatePackBefore){
						LOG.d("BTCommunication"," 刚好传完第最后一个包  该回应为好传完第最后一个包的回应");
						// Only one leading 0xff is removed, and only while the upgrade flag is
						// set.
						if(dataResponse.length>=1){
							byte[] dataTmp = Arrays.copyOfRange(dataResponse, 0, 1);
							if(Arrays.equals(dataTmp,new byte[]{(byte) 0xff})){
								dataResponse = Arrays.copyOfRange(dataResponse,1,dataResponse.length);
							}
						}
					}

					// The message ID is the 5 ASCII bytes at offset 52, for example "S0015". S0015
					// pushes and S0024 are returned before the generic parse, so they skip the timeout
					// check and never reach handResponse.
					byte[] dtuRequestMessageIdByte = ByteUtil
							.getByteByIndex(dataResponse, 52, 5);
					String dtuRequestMessageId = ByteUtil
							.bytesToString(dtuRequestMessageIdByte);

					LOG.i("BTCommunication", "接收到的MessageId:"+dtuRequestMessageId);
					

					LOG.i(TAG, "dtuRequestMessageId:" + dtuRequestMessageId);

					// A device push has the request header (blank at 57); the reply to the app's own
					// S0015 (matchCodeTwo) carries a reply code there and goes the generic way.
					if (dtuRequestMessageId.equals("S0015") && dataResponse[57] != 'A' && dataResponse[57] != 'R') {// 设备主动发来的请求

						// Push layout: DTU ID in the 8 bytes at offset 65, RTU ID in the 8 at 73,
						// RTU name in the 5 at 81; the listener gets them as a RequestFromDevice
						// and no JSON result is produced.
						byte[] dtuIdByte = ByteUtil
								.getByteByIndex(dataResponse, 65, 8);
						String dtuId = ByteUtil.bytesToString(dtuIdByte);

						byte[] rtuIdByte = ByteUtil
								.getByteByIndex(dataResponse, 73, 8);
						String rtuId = ByteUtil.bytesToString(rtuIdByte);

						byte[] rtuNameByte = ByteUtil.getByteByIndex(dataResponse, 81,
								5);
						String rtuName = ByteUtil.bytesToString(rtuNameByte);
						LOG.i(TAG, "dtuId:" + dtuId);
						LOG.i(TAG, "rtuId:" + rtuId);
						LOG.i(TAG, "rtuName:" + rtuName);
						RequestFromDevice rfd = new RequestFromDevice();
						rfd.setDtuId(dtuId);
						rfd.setRtuId(rtuId);
						rfd.setRtuName(rtuName);

						handRequestFromDevice(rfd);
						return;
					} else if (dtuRequestMessageId.equals("S0024")) { // 固件升级结果
						
						// The whole decoded buffer is also passed on as hex; the success flag is
						// the single byte at 65, and the version is the 10 bytes at 66 with 0x00
						// bytes stripped.
						String hextStr = Hex.bytesToHexString(dataResponse);
						
						byte[] isSuccessByte = ByteUtil.getByteByIndex(dataResponse, 65, 1);
						int isSuccess = ByteUtil.bytesToIntOne(isSuccessByte);
						
						byte[] firmwareVerByte = ByteUtil.getByteByIndex(dataResponse, 66,
								10);
						String firmwareVer = TypeConvert.bytesToStringStrip0x00(firmwareVerByte, 0, 10);
						
						UpgradeInfo upgradeInfo = new UpgradeInfo();
						upgradeInfo.setIsSuccess(isSuccess);
						upgradeInfo.setFirmwareVer(firmwareVer);
						upgradeInfo.setHexDataStr(hextStr);
						handRequestS0024(upgradeInfo);
						return;
					}

					// Every other message is parsed into a Response, whose UUID ties the reply to
					// a request sent earlier.
					Response response = AnalysisBtResponse
							.parseResponseMessage(dataResponse);
					
					
					LOG.i("BTCommunication", "接收 response:"+response);
					LOG.i("BTCommunication", "————————————————————————————————————————到此为止已完成了一次整体的交互————————————————————————————");

					String requestUUid = response.getUuid();
					// 如果该请求已经超时了 直接返回 不再处理
					if (isCancelRequest(requestUUid)) {
						LOG.i(TAG , "该请求已经超时了： 直接返回" + requestUUid);
						return;
					}

					messgeId = response.getMessageID();
					// Outside a firmware upload, a reply to another request than the current screen's
					// last one is not its answer.
					BluetoothResponseListener current = BCListenerManager.getListener();
					// sent is the listener's current request; with no listener, every reply except
					// firmware-upload replies is dropped here.
					Request sent = current == null ? null : current.getBTClient().getRequest();
					if (BCListenerManager.CURRENT_ACTION != R.string.url_uploadFirmware
							&& (sent == null || !TextUtils.equals(sent.getMessageID(), messgeId))) {
						return;
					}

					long time = response.getSenderPut();
					Map<String, Object> responseMap = response.getBody();

					LOG.i(TAG, "接收 time:" + time);
					LOG.i(
							TAG,
							"--------------------------"
									+ Utils.getStringById(BCListenerManager.CURRENT_ACTION)
									+ "-----------------------------------------");
					LOG.i(TAG, "接收 response:" + response);

					if (response != null) {
						// R 回应视为设置失败
						if (response.getReplyCode().equals("R")) {
							// Code 2001 becomes state 1 in handResponse; the switch below still
							// runs and may fill responseJsonMap.
							returnCode = "2001";
							returnMsg = "Setting failed, please try again.";
						}
						Log.i(TAG, "BCListenerManager : " + BCListenerManager.CURRENT_ACTION);
						// CURRENT_ACTION selects which message IDs count as a step of the current
						// operation; replies to other requests were dropped above.
						switch (BCListenerManager.CURRENT_ACTION) {

						// 获取灯组和肥组
						case R.string.url_dtuDetail:
							// Two-step chain: S0007 starts the lighting entry with the group count
							// and asks for S0006 without reporting anything; S0006 counts the RTU
							// types and completes both entries.
							if (TextUtils.equals(messgeId,
									"S0007")) {
								clearMapData();
								listMap.put("deviceType", "lighting");
								listMap.put("groupCount", (String) responseMap.get("numberOfGroup"));
								BluetoothResponseListener listener = BCListenerManager.getListener();
								if (listener != null) {
									Thread.sleep(150);// 稍等再发送下一条请求
									// S0006 reuses the DTU ID and body of the request that
									// produced S0007.
									Request request = listener.getBTClient().getRequest();
									LOG.i(TAG, "action:" + request.getAction());
									// 继续请求 S0006
									listener.getBTClient().getDtuDetailS0006(request.getDtuID(), request.getBody());
								}
								return;

							} else if (TextUtils.equals(messgeId, "S0006")) {
								// Example: rtuType values 1, 1, 2 give lighting rtuCount 2 and a
								// doser entry whose groupCount and rtuCount are both 1; types
								// other than 1 and 2 are counted in neither.
								listObject = (List<Map<String, Object>>) responseMap.get("rtuList");	
								int lightCount = 0;
								int doserCount = 0;
								for (int i = 0; i < listObject.size(); i++) {
									Map<String, Object> map = listObject.get(i);
									String rtuType = map.get("rtuType").toString();
									if (rtuType.equals("1")) {// 灯
										lightCount++;
									} else if (rtuType.equals("2")) {// 肥
										doserCount++;
									}
								}
								listMap.put("rtuCount", lightCount + "");
								listMap.put("time", time);
								// The lighting map started at S0007 is added here, so listMap must
								// not be replaced between the two replies.
								dataList.add(listMap);
								
								//添加肥
								listMap = new HashMap<String, Object>();
								listMap.put("deviceType", "doser");
								listMap.put("groupCount", doserCount + "");
								listMap.put("rtuCount", doserCount + "");
								listMap.put("time", time);
								dataList.add(listMap);
								
								responseJsonMap.put("typeList", dataList);
							}
							break;

						// 获取灯 灯组列表
						case R.string.url_lightingGroupList:
							// S0008 resets the chain, keeps groupList and asks S0009 about the
							// first group; each S0009 then adds that group's entry and asks about
							// the next one.
							if (TextUtils.equals(messgeId,
									"S0008")) {
								clearMapData();
								currentListNum = 0;
								listString = (List<Map<String, String>>) responseMap
										.get("groupList");

								BluetoothResponseListener listener = BCListenerManager.getListener();
								if (listener != null) {
									Request request = listener.getBTClient()
											.getRequest();
									dataList = new ArrayList<Object>();

									LOG.i(TAG, "listString  GS_MEDIA_S0008 :" + listString);

									// An empty group list skips the chain and is reported without
									// a groupList key.
									if (listString.size() > 0) {
										Map<String, String> m = listString
												.get(0);
										// The request body is changed in place and sent again with
										// the next groupId.
										request.getBody().put("groupId",
												m.get("groupId"));

										listener.getBTClient()
												.getLightingGroupListS0009(
														request.getDtuID(),
														request.getBody());
										return;
									}
									break;

								}
							} else if (TextUtils.equals(messgeId,
									"S0009")) {
								// currentListNum names the group this S0009 answers, so replies
								// must arrive in request order. Example with three groups: after
								// the third reply currentListNum is 3, equal to the size, and
								// groupList is reported.
								Map<String, String> m = listString
										.get(currentListNum);
								listMap = new HashMap<String, Object>();
								listMap.put("groupId", m.get("groupId"));
								listMap.put("groupName", m.get("groupName"));
								listMap.put("num", responseMap.get("numberOfLights"));
								listMap.put("power", m.get("groupPower"));

								dataList.add(listMap);
								currentListNum++;
								if (listString.size() > currentListNum) {

									BluetoothResponseListener listener = BCListenerManager
											.getListener();
									if (listener != null) {
										Request request = listener
												.getBTClient().getRequest();
										Map<String, String> nextGroup = listString
												.get(currentListNum);
										request.getBody().put("groupId",
												nextGroup.get("groupId"));

										listener.getBTClient()
												.getLightingGroupListS0009(
														request.getDtuID(),
														request.getBody());
									}
									return;

								} else {
									currentListNum = 0;
									responseJsonMap.put("groupList", dataList);// 将解析完的数据放进大集合
									break;

								}
							}
							break;

						// 获取肥列表
						case R.string.url_doserList:
							
							if (TextUtils.equals(messgeId,
									"S0012")) {
								clearMapData();
								currentListNum = 0;
								listString = (List<Map<String,String>>)responseMap.get("doserList");
								dataList = new ArrayList<Object>();
								
								BluetoothResponseListener listener = BCListenerManager.getListener();
								if (listener != null) {
									Request request = listener.getBTClient().getRequest();
									if (listString.size() > 0) {
										Map<String,String> m = listString.get(0);
										// D0000 is addressed with the doser's ID under the rtuId
										// key.
										request.getBody().put("rtuId", m.get("doserId"));
										listener.getBTClient().getDoserListD0000(request.getDtuID(), request.getBody());
										
										listMap = new HashMap<String, Object>();
										listMap.put("doserName",m.get("doserName"));
										currentListNum++;
										return;
									}
								}
								// An empty doser list is reported at once. Otherwise listMap holds
								// the first doserName and currentListNum is 1.
								responseJsonMap.put("doserList", dataList);
								break;
								
							}
							
							// 获取肥详细信息
							else if (TextUtils.equals(messgeId,
									"D0000")) {
								
								// Each D0000 fills the entry seeded for its doser, then asks for the next one.
								listMap.put( "doserId", responseMap.get("doserId"));
								listMap.put("ec", responseMap.get("ec"));
								listMap.put("ph", responseMap.get("ph"));
								listMap.put("ratios",responseMap.get("ratios"));
								listMap.put( "isOn", responseMap.get("status"));
								listMap.put("temp", responseMap.get("temp"));
								dataList.add(listMap);

								// Example with two dosers: S0012 sets currentListNum to 1, the
								// first D0000 sees 1 != 2 and requests the second doser, and the
								// second D0000 sees 2 == 2 and reports doserList. With no
								// listener, the list gathered so far is reported.
								if (currentListNum == listString.size()) {
									currentListNum = 0;
									responseJsonMap.put("doserList",
											dataList);// 将解析完的数据放进大集合
								} else {

									BluetoothResponseListener listener = BCListenerManager .getListener();
									if (listener != null) {
										Request request = listener.getBTClient() .getRequest();
										Map<String, String> m = listString .get(currentListNum);
										request.getBody().put( "rtuId",m.get("doserId"));
										listMap = new HashMap<String, Object>();
										listMap .put("doserName",m.get("doserName"));
										currentListNum++;
										listener.getBTClient() .getDoserListD0000(request .getDtuID(),request.getBody());
										return;
									}
								}
							}
							break;

						// 添加新灯组
						case R.string.url_addLightingGroup:
							// Several single-reply cases below follow this pattern: clear the
							// previous result, then copy the fields the screen needs from the
							// body.
							if (TextUtils.equals(messgeId,
									"S0017")) {
								clearMapData();
								String groupId = (String) responseMap
										.get("groupId");
								String groupName = (String) responseMap
										.get("groupName");

								responseJsonMap.put("groupId", groupId);
								responseJsonMap.put("groupName", groupName);
							}

							break;

						// 当前环境温度
						case R.string.url_temp:
							if (TextUtils.equals(messgeId,
									"T0001")) {
								clearMapData();
								responseJsonMap.put("temp", responseMap.get("temp"));
							}
							break;

						// 添加新肥
						case R.string.url_addDoser:
							if (TextUtils.equals(messgeId, "D0021")) {
								clearMapData();
								responseJsonMap.put("doserId", responseMap.get("doserId"));
								responseJsonMap.put("doserName", responseMap.get("doserName"));
							}
							break;
							
							
						//	删除灯组
						case R.string.url_deleteLightingGroup:
						

							if (TextUtils.equals(messgeId,
									"S0018")) {
								// No body fields are copied; only the reply's arrival and its
								// reply code matter.
								clearMapData();

							}
							break;

							// 获取灯RTU列表
						case R.string.url_lightingRtuList:
							if (TextUtils.equals(messgeId,
									"S0010")) {
								clearMapData();
								// Built in one step: each RTU in rtuList becomes an entry, with
								// rtuStatus renamed to status.
								dataList = new ArrayList<Object>();
								listString = (List<Map<String, String>>) responseMap
										.get("rtuList");

								for (Map<String, String> m : listString) {
									listMap = new HashMap<String, Object>();
									listMap.put("rtuId", m.get("rtuId"));
									listMap.put("status", m.get("rtuStatus"));
									listMap.put("rtuName", m.get("rtuName"));

									dataList.add(listMap);
								}

								responseJsonMap.put("lightList", dataList);// 将解析完的数据放进大集合

							}
							break;

							// 修改灯组功率
						case R.string.url_updateLightGroup:
							if (TextUtils.equals(messgeId,
									"L0008")) {
								clearMapData();
								// The type in the original request body decides the follow-up: 1
								// sends L0006 and waits for its reply, 0 reports right away, and
								// any other value also reports the L0008 reply.
								BluetoothResponseListener listener = BCListenerManager .getListener();
								if (listener != null) {
									Request request = listener.getBTClient() .getRequest();
									String type = (String) request.getBody() .get("type");
									if (TextUtils.equals(type, "1")) {
										// 自动功率 继续发送 L0006
										listener.getBTClient() .updateLightGroupPowerAutoL0006(request.getDtuID(),request.getBody());
										return;
									} else if (TextUtils.equals(type, "0")) {
										clearMapData();
										LOG.i(TAG, "普通功率设置成功");
									}
								}
							}
							// The L0006 reply ends the automatic-power path and is reported.
							if (TextUtils.equals(messgeId,"L0006")) {
								LOG.i(TAG, "自动功率设置成功");
							}
							break;
							
							// 同步时间
						case R.string.url_synSysTime:
							if (TextUtils.equals(messgeId,"S0001")) {
								clearMapData();
							}
							break;
							
							// DTU对码
						case R.string.url_matchCode:
							if (TextUtils.equals(messgeId, "S0002")) {
								clearMapData();
								LOG.i(TAG, "对码1返回");
							}
							break;
							
							// 撤销对码
						case R.string.url_revocationMatchCode:
							if (TextUtils.equals(messgeId,"S0019")) {
								clearMapData();
								LOG.i(TAG, "撤销对码返回");
							}
							break;
							
						case R.string.url_matchCodeTwo:
							// Only the app's own S0015 reaches this case, because device pushes
							// with the same ID returned earlier.
							if (TextUtils.equals(messgeId,"S0015")) {
								clearMapData();
							}
							break;

							// DTU对码
						case R.string.url_matchCodeThree:
							if (TextUtils.equals(messgeId,"S0016")) {
								clearMapData();
							}
							break;
							
							// 设置WIFI
						case R.string.url_wifiConfig:
								if (TextUtils.equals(messgeId, "S0013")) {
								clearMapData();
								responseJsonMap.put("responseState", responseMap.get("responseState"));

							}
							break;
							
							// 获取WIFI的SID pwd

						case R.string.url_get_wifiConfig:
								if (TextUtils.equals(messgeId, "S0020")) {
								clearMapData();
								// From here on responseJsonMap is the parsed body map itself, so
								// the whole body is reported and the next clearMapData empties
								// that map.
								responseJsonMap = responseMap;//最外层的数据都没变，只是内容变了
							}
							break;

						// 更新固件
						case R.string.url_updateFirmware:
							if (TextUtils.equals(messgeId,
									"S0014")) {
								clearMapData();
							}
							break;
							
						// 获取DTU 版本号
						case R.string.url_getDtuVersion:
								if (TextUtils.equals(messgeId, "S0022")) {
								clearMapData();
								// As with S0020, the whole S0022 body becomes the reported map.
								responseJsonMap = responseMap;//最外层的数据都没变，只是内容变了
							}
							break;
							
							
						// 升级固件
						case R.string.url_uploadFirmware:
							// Because the message-ID filter is skipped during an upload, any other
							// reply lands here and its decoded bytes go to onErrorS0024; a JSON
							// result is still built and reported as well.
							if (TextUtils.equals(messgeId, "S0023")) {
								clearMapData();
							}else{// 收到异常回应
								onErrorS0024(dataResponse);
							}
							break;

							// 获取自动功率列表
						case R.string.url_getAutoPowers:
							if (TextUtils.equals(messgeId,
									"L0009")) {
								clearMapData();
								listString = (List<Map<String, String>>) responseMap
										.get("powerList");
								dataList = new ArrayList<Object>();
								// startTime, endTime and power come from each powerList item; time
								// is the reply's senderPut and is the same for every entry.
								for (Map<String, String> m : listString) {
									listMap = new HashMap<String, Object>();
									listMap.put("startTime",
											m.get("startTime"));
									listMap.put("endTime", m.get("endTime"));
									listMap.put("time", time);
									listMap.put("power", m.get("power"));
									dataList.add(listMap);
								}
								responseJsonMap.put("autoList", dataList);
							}
							break;

							// 更新肥
						case R.string.url_updateDoser:
							// Any of the four doser update replies only clears the previous
							// result.
							if (TextUtils.equals(messgeId,
									"D0003")) {
								clearMapData();
							}
							
							if (TextUtils.equals(messgeId,
									"D0004")) {
								clearMapData();
							}
							
							if (TextUtils.equals(messgeId,
									"D0001")) {
								clearMapData();
							}
							
							if (TextUtils.equals(messgeId,
									"D0002")) {
								clearMapData();
							}
							
							break;

						case R.string.url_updateTemSet:
							if (TextUtils.equals(messgeId,
									"T0000")) {
								clearMapData();
							}
							break;

							//删除灯头
						case R.string.url_deleteRtu:
							// The first RTU's request is sent before this chain sees any reply;
							// each S0004 reply advances currentListNum and sends the next ID from
							// the body's rtuList. Example with three RTUs: replies 1 and 2 send
							// items 1 and 2, and reply 3 equals the size, resets the counter and
							// is reported.
							if (TextUtils.equals(messgeId,
									"S0004")) {
								clearMapData();

								currentListNum++;

								BluetoothResponseListener listener = BCListenerManager
										.getListener();
								if (listener != null) {
									Request request = listener.getBTClient()
											.getRequest();

									Map bMap = request.getBody();

									List<String> rtuList = (List<String>) bMap
											.get("rtuList");
									int rtuListSize = rtuList.size();
									if(currentListNum != rtuListSize){
										LOG.i(TAG, "删除第"+currentListNum+"个");
										bMap.put("rtuId", rtuList.get(currentListNum));
										listener.getBTClient().deleteRtuS0004(request.getDtuID(), request.getBody());
										return;
									}else{
										LOG.i(TAG, "选中的"+currentListNum+"个RTU已经全部删除");
										currentListNum = 0;
									}
								}
							}
							break;
							
							
							//更改灯头的组
						case R.string.url_changeRtuGroup:
							// Uses the same counting scheme as url_deleteRtu, with L0007 replies
							// and changeRtuGroupL0007 requests.
							if (TextUtils.equals(messgeId,
									"L0007")) {
								clearMapData();

								currentListNum++;

								BluetoothResponseListener listener = BCListenerManager
										.getListener();
								if (listener != null) {
									Request request = listener.getBTClient()
											.getRequest();

									Map bMap = request.getBody();

									List<String> rtuList = (List<String>) bMap
											.get("rtuList");
									
									int rtuListSize = rtuList.size();
									if(currentListNum != rtuListSize){
										LOG.i(TAG, "移动第"+currentListNum+"个");
										request.getBody().put("rtuId", rtuList.get(currentListNum));
										
										listener.getBTClient().changeRtuGroupL0007(request.getDtuID(), request.getBody());
										return;
									}else{
										LOG.i(TAG, "选中的"+currentListNum+"个RTU已经全部移动");
										currentListNum = 0;
									}
								}
							}
							break;

							// 解析灯头详情
						case R.string.url_lightingRtuDetail:
							if (TextUtils.equals(messgeId,
									"S0003")) {
								clearMapData();
								// The power value comes from the body's model02 field.
								String power = (String) responseMap
										.get("model02");
								responseJsonMap.put("rtuId", responseMap.get("rtuId"));
								responseJsonMap.put("power", power);
							}
							break;

							// 温度设置详情
						case R.string.url_tempDetail:
							if (TextUtils.equals(messgeId,
									"T0003")) {
								clearMapData();
								responseJsonMap.put("temp1", responseMap.get("temp1"));
								responseJsonMap.put("dim", responseMap.get("dim"));
								responseJsonMap.put("enable1", responseMap.get("enable1"));
								responseJsonMap.put("temp2", responseMap.get("temp2"));
								responseJsonMap.put("enable2", responseMap.get("enable2"));
							}
							break;

						}
					}
				} catch (Exception e) {
					// Any failure while decoding, parsing or building the result is reported as
					// code 2000; messgeId stays null if the failure came before it was read.
					e.printStackTrace();
					LOG.e(TAG, "exception: " + e.toString());
					returnMsg = "Bluetooth handle failure";
					returnCode = "2000";
				}

				// Only replies that reach the end of the switch are reported; chain steps and
				// pushes returned earlier.
				String responseStr = JsonUtil.dataResult(responseJsonMap,
						returnCode, returnMsg);

				Log.i(TAG, "解析后的json数据：" + responseStr);
				
				handResponse(responseStr,messgeId);
			}
		}
	}

	
	/**
	 * Receives the decoded buffer of any non-S0023 reply that arrives during a firmware upload.
	 */
	private void onErrorS0024(byte[] dataResponse) {
		BluetoothResponseListener listener = BCListenerManager.getListener();
		if (listener != null) {
			listener.onErrorS0024(dataResponse);
		}
	}

	/**
	 * Receives the upgrade result that the device pushes as S0024.
	 */
	private void handRequestS0024(UpgradeInfo upgradeInfo) {
		
		BluetoothResponseListener listener = BCListenerManager.getListener();
		
		if (listener != null) {
			listener.onRequestS0024(upgradeInfo);
		}
	}

	/**
	 * Drops one UUID from DTUManager's list of requests that may time out.
	 */
	private void removeUUID(String requestUUid) {
		DTUManager manager = DTUManager.getInstance();
		manager.removeMayBeTimeOutRequest(requestUUid);
	}

	private void afterRequestTimeOut(Intent intent) {
		Bundle bundle = intent.getExtras();
		// Expects the extras to carry a TimeOutRequest under time_out_request.
		TimeOutRequest timeOutRequest = (TimeOutRequest) bundle
				.getSerializable("time_out_request");

		// 存储超时请求的UUID 收到回应时据此判断是否丢弃

		DTUManager manager = DTUManager.getInstance();
		List<String> timeoutRequestUUIDList = manager.timeoutRequestUUIDList;
		int timeoutRequestNum = timeoutRequestUUIDList.size();

		// A list with more than 20 entries is emptied; one with exactly MOST_TIME_OUT_REQUEST_NUM
		// entries loses its oldest, so after the add it keeps that size and works as a first-in,
		// first-out window.
		if (timeoutRequestNum > 20) {
			timeoutRequestUUIDList.clear();
		} else if (timeoutRequestNum == DTUManager.MOST_TIME_OUT_REQUEST_NUM) {
			timeoutRequestUUIDList.remove(0);
		}
		timeoutRequestUUIDList.add(timeOutRequest.getUuid());
		currentListNum = 0; // a chain cut by the timeout starts again from its first item

		// 回调 请求 已经超时
		BluetoothResponseListener listener = BCListenerManager.getListener();
		if (listener != null) {
			listener.onRequestTimeout(timeOutRequest);
		}
	}

	// 判断是否是 已超时了 的请求 该请求的返回
	private boolean isCancelRequest(String requestUUid) {
		boolean isCancelRequest = false;
		DTUManager dtuManager = DTUManager.getInstance();
		List<String> requestUUidList = dtuManager.timeoutRequestUUIDList;
		if ((requestUUidList != null) && !requestUUidList.isEmpty()) {

			for (int i = 0; i < requestUUidList.size(); i++) {
				LOG.i(TAG, "超时的请求：" + requestUUidList.get(i));
			}

			int listSize = requestUUidList.size();
			// Searches from newest to oldest; with TextUtils.equals, a null reply UUID matches
			// only a null entry.
			for (int i = listSize - 1; i >= 0; i--) {
				LOG.i(TAG, "--比较中---：" + (listSize - i));
				String uuid = requestUUidList.get(i);

				if (TextUtils.equals(uuid, requestUUid)) {
					isCancelRequest = true;
					break;
				}
			}

		} else {
			LOG.i(TAG, "超时的请求：  没有");
		}
		return isCancelRequest;
	}
	
	/**
	 * 清空map的数据
	 */
	private void clearMapData(){
		// Empties the contents in place, so lists still referenced elsewhere are emptied too,
		// including listString and listObject, which come from earlier reply bodies; the group,
		// doser and detail chains call it only at their first message because later steps add to
		// what it would erase.
		listMap.clear();
		responseJsonMap.clear();
		dataList.clear();
		if(listObject != null){
			listObject.clear();
		}
		if(listString != null){
			listString.clear();
		}
	}

	// 打印回应的各字段及原始数据
	private void xiehang(Bundle bundle) {
		// Parses the raw bundle bytes without trimming or decryption, logs each header field, then
		// logs the whole frame in hex.
		byte[] data = bundle.getByteArray("Data");

		Response response = AnalysisBtResponse.parseResponseMessage(data);
		String info = "";
		if (response != null) {
			String mediaCode = response.getMediaCode();
			String dtuID = response.getDtuID();
			String uuid = response.getUuid();
			long senderPut = response.getSenderPut();
			String messageID = response.getMessageID();
			String replyCode = response.getReplyCode();
			String displayCode = response.getDisplayCode();
			String blank = response.getBlank();
			int messageLength = response.getMessageLength();

			info += "mediaCode:" + mediaCode + "\n";
			info += "dtuID:" + dtuID + "\n";
			info += "uuid:" + uuid + "\n";
			info += "senderPut:" + senderPut + "\n";
			info += "messageID:" + messageID + "\n";
			info += "replyCode:" + replyCode + "\n";
			info += "displayCode:" + displayCode + "\n";
			info += "blank:" + blank + "\n";
			info += "messageLength:" + messageLength + "\n";

			Log.d(TAG, "接收到的info" + info);
		}

		String strData = TypeConvert.bytesToHexString(data);
		Log.i(TAG, "接收到的数据：" + strData);
	}

	
	/**
	 * 扫描结束
	 * 
	 * @param intent
	 */
	private void onScanFinished(Intent intent) {
		// /把扫描完成事件分发出去
		BluetoothResponseListener listener = BCListenerManager.getListener();
		// With no listener registered, the event is dropped.
		if (listener != null) {
			listener.onScanFinished(intent);
		}

	}

	/**
	 * Forwards the intent of a found device unchanged; nothing is stored here.
	 */
	private void onDevicesFind(Intent intent) {
		// /把设备发现事件分发出去
		BluetoothResponseListener listener = BCListenerManager.getListener();
		if (listener != null) {

			listener.onDeviceFind(intent);

		}
	}

	/**
	 * 蓝牙连接情况
	 * 
	 * @param connState
	 *            0 发现服务 1 连接成功 2 连接超时
	 * @param intent
	 */
	private void onBluetoothConnect(int connState, Intent intent) {

		// The connection state is updated before the listener is notified. Only code 0 (services
		// found) runs this setup; 1 (connected, no data channel yet) and 2 (timeout) skip it.
		afterConnectDevices(intent, connState);
		BluetoothResponseListener listener = BCListenerManager.getListener();
		if (listener != null) {
			LOG.i(TAG, "--------回调处理----listener：" + listener);
			// The same callback reports all three states, so listeners must check connState.
			listener.onBluetoothConnectSucceed(connState, intent);
		}
	}

	/**
	 * 当蓝牙连接断开后的 事件处理
	 * 
	 * @param intent
	 */
	private void onBluetoothDisconnect(Intent intent) {

		// DTUManager is reset and reconnection is started before the listener hears of the
		// disconnect.
		afterBluetoothDisconnected(intent);

		BluetoothResponseListener listener = BCListenerManager.getListener();
		if (listener != null) {

			listener.onBluetoothDisconnect();
			LOG.i(TAG, "--------回调处理----listener-" + listener);
		}
		// Resetting isHandlerClose here means a deliberate close suppresses the reconnect for this
		// one disconnect only.
		BTConnManager.isHandlerClose = false;
	}

	/**
	 * Receives device pushes parsed in onReceive.
	 */
	private void handRequestFromDevice(RequestFromDevice rfd) {
		BluetoothResponseListener listener = BCListenerManager.getListener();
		if (listener != null) {
			listener.onRequestFromReciveRecive(rfd);
		}

	}

	private void afterConnectDevices(Intent intent, int connState) {
		if (BluetoothResponseListener.SERVICE_DISCOVERD == connState) {

			BTConnManager btConnManager = BTConnManager.getInstance();
			
			// Automatic reconnection is stopped because a connection now exists.
			btConnManager.closeAutoConn();

			try {
				Bundle bundle = intent.getExtras();
				BluetoothDevice device = (BluetoothDevice) bundle.get("Device");
				LOG.i(TAG, "设备名称:" + device.getName());
				LOG.i(TAG, "设备地址:" + device.getAddress());
				String dtuName = device.getName();
				// The DTU ID is the last 8 characters of the device name; a 12-character name
				// gives characters 4 to 11. A null or shorter name throws, and the catch below
				// then skips the time sync, the DTUManager updates and the CONNECT_DTU event.
				String dtuId = dtuName.substring(dtuName.length() - 8,dtuName.length());

				String mBluetoothDeviceAddress = device.getAddress();
				// The clock sync is sent before DTUManager records the connection.
				SynSysTime(dtuId); // 连接成功，同步系统时间

				DTUManager dtuManager = DTUManager.getInstance();
				dtuManager.setTheBTConnectedDTU(dtuId,
						mBluetoothDeviceAddress);
				BTConnManager.saveCurrentConnDTUAdress(mBluetoothDeviceAddress);

				Dtu dtu = new Dtu();
				dtu.setDisplayname(dtuName);
				dtu.setMacAddress(mBluetoothDeviceAddress);
				DTUManager.getInstance().setBtConnectedDtu(dtu);

				EventBus.getDefault().post(CONNECT_DTU);

			} catch (Exception e) {
				LOG.e(TAG, "----afterConnectDevices--------");
				LOG.e(TAG, e.toString());
			}
		}
	}

	// 同步系统时间
	private void SynSysTime(String dtuId) {
		String TimeAndDate = DataUtils.getNowDataAndTime();
		// The first 8 characters are sent as the date and the rest as the time.
		String Date = TimeAndDate.substring(0, 8);
		String Time = TimeAndDate.substring(8, TimeAndDate.length());
		FarmApplication app = (FarmApplication) FarmApplication.getInstance();
		Ble ble = app.getBleService().getBle();
		// The sync goes through a new BluetoothClient on the application's Ble instance, not
		// through a screen's client.
		BluetoothClient c = new BluetoothClient(ble);
		int action = BCListenerManager.CURRENT_ACTION;
		c.SynSysTime(dtuId, Date, Time);
		BCListenerManager.CURRENT_ACTION = action; // the time sync is no screen's action
	}

	private void afterBluetoothDisconnected(Intent intent) {
		LOG.i(TAG, "--------onBluetoothDisconnect----连接断开-------");
		try {

			// Because timeoutRequestUUIDList is cleared here, UUIDs recorded before the disconnect
			// are no longer filtered after reconnecting.
			DTUManager dtuManager = DTUManager.getInstance();
			if (dtuManager != null) {

				DTUManager.getInstance().setBtConnectedDtu(null);
				dtuManager.setALLBTDisconnectedDTU();
				dtuManager.timeoutRequestUUIDList.clear();

				EventBus.getDefault().post(DIS_CONNECT_DTU);

			}
			
			
			Bundle bundle = intent.getExtras();
			if(bundle != null){
					BluetoothDevice device = (BluetoothDevice) bundle.get("Device");
					if(device != null){
						LOG.i(TAG, "断开设备名称:" + device.getName());
						LOG.i(TAG, "断开设备地址:" + device.getAddress());
					}
			}
			
			

			// isHandlerClose 为 true 时不自动重连
			if (!BTConnManager.isHandlerClose) {

				// 启动自动重连
				btConnManager = BTConnManager.getInstance();
				String address = BTConnManager.getRecentlyDTUAddress();

				// There is no reconnection without a remembered address, and none if automatic
				// reconnection is already running.
				if (!TextUtils.isEmpty(address)) {

					if (!btConnManager.isStartAutoConn()) {

						btConnManager.startAutoConn(address);

					} else {
						LOG.i(TAG,"----- 虽然有返回了自动连接  但是自动重连已经开启---");
					}
				}
			}

		} catch (Exception e) {
			// Failures are only logged, so the listener callback in onBluetoothDisconnect still
			// runs.
			LOG.e(TAG, "----afterBluetoothDisconnected--------");
			LOG.e(TAG, e.toString());
		}
	}

	private void handResponse(String result, String messageId) {
		try {
			// result is the JSON from JsonUtil.dataResult; its returnCode string must parse as an
			// integer.
			JSONObject json = new JSONObject(result);
			ResponseBean rb = ResponseBean.createFromJsonObject(json);
			String returnCode = rb.getReturnCode();
			String returnMsg = rb.getReturnMsg();
			int returnCodeTmp = Integer.parseInt(returnCode);

			// Code 1000 passes the response body with state 0; 2001 and every other code pass
			// state 1 with the message as both msg and body. Example: an R reply gives 2001 and
			// state 1 with the setting-failed message.
			if (returnCodeTmp == 1000) {
				onMessageRecive(0, returnMsg, rb.getResponseBody(), messageId);
			} else if (returnCodeTmp == 2001) {
				onMessageRecive(1, returnMsg,
						returnMsg, messageId);
			} else {
				onMessageRecive(1, returnMsg, returnMsg, messageId);
			}

		} catch (JSONException e) {
			// JSON that cannot be parsed gives state -1 and no body.
			onMessageRecive(-1, "json解析失败",  null, messageId);
		}

	}

	/**
	 * Forwards a finished result to the current listener; nothing is delivered when no listener is
	 * set.
	 */
	public void onMessageRecive(int state, String msg, Object responseBody, String messageId) {
		
		BluetoothResponseListener listener = BCListenerManager.getListener();
		if (listener != null) {
			listener.onMessageRecive(state, msg, responseBody, messageId);
		}
	}
}
