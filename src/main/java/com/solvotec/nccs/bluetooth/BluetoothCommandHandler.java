/*
 * Turns each device-configuration action into a queued request instead of sending it. Every public
 * save method packs its arguments into a string map under fixed key names and picks a
 * string-resource id that names the target request. It then hands both to savaCommand, which
 * serialises the map, stamps the current time and stores the resulting Command through the shared
 * CommandManager. CommandManager later sends the queued commands in time order.
 */
package com.solvotec.nccs.bluetooth;

import android.content.Context;

import com.solvotec.nccs.R;
import com.solvotec.nccs.bean.Command;
import com.solvotec.nccs.utils.DateFormatUtil;
import com.solvotec.nccs.utils.EncryptUtil;
import com.solvotec.nccs.utils.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*******************************************************************************
 *	蓝牙命令处理器——主要负责存储命令行
 *******************************************************************************/
public class BluetoothCommandHandler
{

	/**
	 * This is the shared queue from the CommandManager singleton, so every handler instance writes
	 * into the same message database.
	 */
	private CommandManager cm;
	private Context context;

	public BluetoothCommandHandler(Context context)
	{
		// getInstance opens the database on first use, so constructing a handler is enough to make
		// savaCommand usable.
		cm = CommandManager.getInstance();
		this.context = context;
	}

	/**
	 * [删除配电箱]
	 * 
	 * @param deviceId
	 */
	public void saveDeleteDtu(String deviceId)
	{
		Map<String, String> map = new HashMap<String, String>();
		// The key names become the request's parameter names, and each command that targets a
		// device carries its id under dtuId.
		map.put("dtuId", deviceId);
		// The resource id, not a URL string, is stored with the command, and CommandManager later
		// matches it against the urlId of a response.
		int urlId = R.string.url_deteleDtu;
		savaCommand(urlId, map);
	}

	/**
	 * [添加灯组]
	 * 
	 * @param deviceId
	 * @param deviceType
	 * @param lightGroupName
	 * @param lightGroupId
	 */
	public void saveAddLightGroup(String deviceId, String deviceType, String lightGroupName, String lightGroupId)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("dtuId", deviceId);
		map.put("deviceType", deviceType);
		map.put("groupName", lightGroupName);
		map.put("groupId", lightGroupId);
		int urlId = R.string.url_addLightingGroup;
		savaCommand(urlId, map);
	}

	/**
	 * [删除灯组]
	 * 
	 * @param deviceId
	 * @param deviceType
	 * @param lightGroupId
	 */
	public void saveDeleteGroup(String deviceId, String deviceType, String lightGroupId)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("dtuId", deviceId);
		map.put("deviceType", deviceType);
		map.put("groupId", lightGroupId);
		int urlId = R.string.url_deleteLightingGroup;
		savaCommand(urlId, map);
	}

	/**
	 * [更新LED智能光设定]
	 * 
	 * @param temp1
	 * @param dim
	 * @param enable1
	 * @param temp2
	 * @param enable2
	 * @param devcieId
	 */
	public void saveUpdateTempSet(String temp1, String dim, String enable1, String temp2, String enable2, String devcieId)
	{
		// Unlike most commands here, this one carries no deviceType, and each of the two
		// temperature values has its own enable flag.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("temp1", temp1);
		map.put("dim", dim);
		map.put("enable1", enable1);
		map.put("temp2", temp2);
		map.put("enable2", enable2);
		map.put("dtuId", devcieId);
		int urlId = R.string.url_updateTemSet;
		savaCommand(urlId, map);
	}

	/**
	 * [添加自动加药机]
	 * 
	 * @param deviceId
	 * @param deviceType
	 * @param doserName
	 * @param doserId
	 */
	public void savaAddDoser(String deviceId, String deviceType, String doserName, String doserId)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("dtuId", deviceId);
		map.put("deviceType", deviceType);
		map.put("doserName", doserName);
		// The doser id goes under rtuId, the same key the light and RTU commands use.
		map.put("rtuId", doserId);
		int urlId = R.string.url_addDoser;
		savaCommand(urlId, map);
	}

	/**
	 * [配置加药机]
	 * 
	 * @param deviceId
	 * @param deviceType
	 * @param doserId
	 * @param type
	 * @param paramter
	 */
	public void saveSettingDoser(String deviceId, String deviceType, String doserId, String type, String paramter)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("dtuId", deviceId);
		map.put("deviceType", deviceType);
		map.put("rtuId", doserId);
		// type and paramter become a generic key/value pair, so this one request covers any doser
		// setting, chosen by the key string the caller passes.
		map.put("key", type);
		map.put("value", paramter);
		int urlId = R.string.url_updateDoser;
		savaCommand(urlId, map);
	}

	/**
	 * [配置灯开关灯]
	 * 
	 * @param deviceId
	 * @param lightId
	 * @param deviceType
	 * @param paramter
	 * @param type
	 */
	public void saveSettingLightPower(String deviceId, String lightId, String deviceType, String paramter, String type)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("dtuId", deviceId);
		// The lightId argument fills groupId, so the power change targets the group with that id.
		map.put("groupId", lightId);
		map.put("deviceType", deviceType);
		map.put("power", paramter);
		map.put("type", type);
		int urlId = R.string.url_updateLightGroup;
		savaCommand(urlId, map);
	}

	/**
	 * [添加灯光]
	 * 
	 * @param deviceId
	 * @param deviceType
	 * @param lightId
	 * @param addRtus
	 */
	public void savaAddLight(String deviceId, String deviceType, String lightId, List<String> addRtus)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("dtuId", deviceId);
		map.put("deviceType", deviceType);
		map.put("groupId", lightId);
		// The RTU ids are flattened by Utils.stringListToString into a single rtuList value,
		// because the command map holds only strings.
		String tempList = Utils.stringListToString(addRtus);
		map.put("rtuList", tempList);
		int urlId = R.string.url_addRtu;
		savaCommand(urlId, map);
	}

	/**
	 * [改变灯组]
	 * 
	 * @param deviceId
	 * @param deviceType
	 * @param changeList
	 * @param orignalId
	 * @param targetId
	 */
	public void saveChangeRTUGroup(String deviceId, String deviceType, String changeList, String orignalId, String targetId)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("dtuId", deviceId);
		map.put("deviceType", deviceType);
		// Here the caller supplies rtuList already flattened, so formatting the list is the
		// caller's job, unlike in savaAddLight and saveDeleteRtu.
		map.put("rtuList", changeList);
		map.put("oldGroupId", orignalId);
		map.put("newGroupId", targetId);
		int urlId = R.string.url_changeRtuGroup;
		savaCommand(urlId, map);
	}

	/**
	 * [配置wifi]
	 * 
	 * @param deviceId
	 * @param ssid
	 * @param password
	 * @param DHCPMode
	 * @param netIP
	 * @param netDNS
	 */
	public void savaWifiConfig(String deviceId, String ssid, String password, String DHCPMode, String netIP, String netDNS)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("dtuId", deviceId);
		map.put("ssid", ssid);
		map.put("password", password);
		// Key strings are stored unchanged in the command data, so editing any of them, including
		// dhcpMolde, changes the parameter name the request carries.
		map.put("dhcpMolde", DHCPMode);
		map.put("netIP", netIP);
		map.put("netDNS", netDNS);
		int urlId = R.string.url_wifiConfig;
		savaCommand(urlId, map);
	}

	/**
	 * [删除rtu]
	 * 
	 * @param deviceId
	 * @param deviceType
	 * @param dtuIndex
     */
	public void saveDeleteRtu(String deviceId, String deviceType, List<String> dtuIndex) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("dtuId", deviceId);
		map.put("deviceType", deviceType);
		// dtuIndex holds the RTU ids to remove and is flattened the same way as in savaAddLight.
		String temp = Utils.stringListToString(dtuIndex);
		map.put("rtuList", temp);
		int urlId = R.string.url_deleteRtu;
		savaCommand(urlId, map);
	}


	/**
	 * [封装command，存入数据库]
	 * 
	 * @param urlId
	 * @param map
	 */
	private void savaCommand(int urlId, Map<String, String> map)
	{
		Command c = new Command();
		String data = EncryptUtil.mapToUrlString(map);
		// The fields are zero-padded and ordered from year down to second, so sorting these
		// strings as text matches time order, which CommandManager relies on when it orders by
		// time. Two commands saved within the same second get equal stamps.
		String time = DateFormatUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss");
		c.data = data;
		c.urlId = urlId;
		c.time = time;
		// saveCommand also rereads the whole table for logging, and a failed read there reaches
		// the caller of any save method as a RuntimeException.
		cm.saveCommand(c);
	}

}
