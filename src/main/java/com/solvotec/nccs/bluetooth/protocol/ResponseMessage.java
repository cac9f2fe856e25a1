/*
 * Turns the raw body bytes of a Response into a HashMap of named values, with one static parser
 * per message ID. Each parser reads fields at fixed byte offsets through TypeConvert or Hex
 * helpers. It stores the map back with setBody and returns the same Response object, so callers
 * may use either the argument or the result. The list parsers step through fixed-size records and
 * stop at whichever comes first: messageLength or the real array end. Trailing bytes that do not
 * fill a whole record are ignored. Values are kept as Strings, except for the record lists and the
 * two integer flags in the wifi parser.
 */
package com.solvotec.nccs.bluetooth.protocol;

import android.text.TextUtils;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.utils.ByteUtil;
import com.solvotec.nccs.utils.CommUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.codec.binary.Hex;

public class ResponseMessage {
	private static final String TAG = "ResponseMessage";

	/**
	 * Layout: dtuId 8 bytes, device ID 8, name 5, type 1 at offset 21, status 1 at offset 22. The
	 * type is turned into a decimal string and decides how bytes 23 onward are read.
	 */
	public static Response parseMessageS0003(Response result) {
		byte[] messageBody = result.getBodyBytes();
		String dtuId = TypeConvert.bytesToString(messageBody, 0, 8);
		String deviceId = TypeConvert.bytesToString(messageBody, 8, 8);
		String deviceName = TypeConvert.bytesToString(messageBody, 16, 5);
		String deviceType = TypeConvert.byteToInt(messageBody[21]) + "";
		String deviceStatus = "0x" + String.valueOf(Hex.encodeHex(ByteUtil.getByteByIndex(messageBody, 22, 1)));
		String r01 = null;
		String r02 = null;
		String r03 = null;
		String r04 = null;
		// Type "1" gives r01 and r02 as "0x" plus lowercase hex from Hex.encodeHex. Type "2" reads
		// four decimal values from bytes 23–27. Any other type leaves all four as null, and the
		// map still holds those keys with null values.
		if(TextUtils.equals("1", deviceType)){
			r01 = "0x" + String.valueOf(Hex.encodeHex(ByteUtil.getByteByIndex(messageBody, 23, 2)));
			r02 = "0x" + String.valueOf(Hex.encodeHex(ByteUtil.getByteByIndex(messageBody, 25, 1)));
		}
		else if(TextUtils.equals("2", deviceType)){
			
			r01 = TypeConvert.bytesToDecString(messageBody,23, 2);
			r02 = TypeConvert.bytesToDecString(messageBody,25, 1);
			r03 = TypeConvert.bytesToDecString(messageBody,26, 1);
			r04 = TypeConvert.bytesToDecString(messageBody,27, 1);
		}
		
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("dtuId", dtuId);
		body.put("rtuId", deviceId);
		body.put("rtuName", deviceName);
		body.put("model", deviceType);// 设备类型
		body.put("status", deviceStatus); // 设备状态
		body.put("model01", r01);
		body.put("model02", r02);
		body.put("model03", r03);
		body.put("model04", r04);
		result.setBody(body);
		return result;
	}

	
	// 首字节之后每5字节一条: 开始时间(2字节) 结束时间(2字节) 功率(1字节)
	public static Response parseMessageL0009(Response result) {
		byte[] messageBody = result.getBodyBytes();
		int msgSize = result.messageLength;
		List<HashMap<String, String>> lightsList = new ArrayList<HashMap<String, String>>();
		// The i+6 <= length check keeps the last byte read, at i+5, inside the array.
		for (int i = 0; i < msgSize - 1 && i + 6 <= messageBody.length; i += 5) {
			String lightsStartTime = Integer.toString(TypeConvert.bytesToInt(
					messageBody, i + 1, 2));
			
			 
			String lightsEndTime = Integer.toString(TypeConvert.bytesToInt(
					messageBody, i + 3, 2));
			
			String lightsPower = "0x"
					+ TypeConvert.bytesToHexString(messageBody, i + 5, 1);

			
			HashMap<String, String> lightsDetail = new HashMap<String, String>();
			// The start and end values are decoded as 2-byte integers and turned into strings
			// before CommUtil.formatTime formats them.
			lightsDetail.put("startTime", CommUtil.formatTime(lightsStartTime));
			lightsDetail.put("endTime", CommUtil.formatTime(lightsEndTime));
			lightsDetail.put("power", lightsPower);
			lightsList.add(lightsDetail);
		}
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("powerList", lightsList);
		result.setBody(body);
		return result;
	}
	
	
	//温度传感器消息
	public static Response parseMessageT0001(Response result) {
		byte[] messageBody = result.getBodyBytes();
		String dtuId = TypeConvert.bytesToString(messageBody,0, 8);
		
		// The temperature is a single byte at offset 8, converted to a decimal string.
		String temp = TypeConvert.byteToInt(messageBody[8]) + "";
		
		HashMap<String, Object> body = new HashMap<String, Object>();
		
		body.put("dtuId", dtuId);// DTU设备ID
		body.put("temp", temp);// 当前温度值
		
		result.setBody(body);
		return result;
	}
	
	/**
	 * Five consecutive single-byte values, each stored as a decimal string. The keys for bytes 2
	 * and 4 are "enable1" and "enable2".
	 */
	public static Response parseMessageT0003(Response result) {
		byte[] messageBody = result.getBodyBytes();
		
		String temp1 = TypeConvert.byteToInt(messageBody[0]) + "";
		String dim = TypeConvert.byteToInt(messageBody[1]) + "";
		String enabled1 = TypeConvert.byteToInt(messageBody[2]) + "";
		String temp2 = TypeConvert.byteToInt(messageBody[3]) + "";
		String enabled2 = TypeConvert.byteToInt(messageBody[4]) + "";
		
		HashMap<String, Object> body = new HashMap<String, Object>();
		
		body.put("temp1", temp1);
		body.put("dim", dim);
		body.put("enable1", enabled1);
		
		body.put("temp2", temp2);
		body.put("enable2", enabled2);
		
		result.setBody(body);
		return result;
	}
	
	
	
	public static Response parseMessageD0000(Response result) {
		byte[] messageBody = result.getBodyBytes();

		String dtuId = TypeConvert.bytesToString(messageBody,0, 8);
		String deviceId = TypeConvert.bytesToString(messageBody,8, 8);
		String deviceName = TypeConvert.bytesToString(messageBody,16, 5);
		
		// Byte 21 is shown as hex and stored under "status". The device ID at bytes 8–15 is stored
		// under both "rtuId" and "doserId".
		String deviceType = "0x" + TypeConvert.bytesToHexString(messageBody, 21, 1);
		// ec spans two bytes (22–23); ph, ratios and temp are one byte each at offsets 24, 25 and
		// 26.
		String ec = TypeConvert.bytesToDecString(messageBody,22, 2);
		String ph = TypeConvert.bytesToDecString(messageBody,24, 1);
		String ratios = TypeConvert.bytesToDecString(messageBody,25, 1);
		String temp = TypeConvert.bytesToDecString(messageBody,26, 1);
		 

		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("dtuId", dtuId);// DTU设备ID
		body.put("rtuId", deviceId);
		body.put("doserId", deviceId);
		body.put("rtuName", deviceName);
		body.put("status", deviceType);// 设备状态
		body.put("ec", ec);
		body.put("ph", ph);
		body.put("ratios", ratios);
		body.put("temp", temp);
		
		result.setBody(body);
		return result;
	}

	
	// 灌溉设备ID与名称
	public static Response parseMessageD0021(Response result) {
		byte[] messageBody = result.getBodyBytes();
		String deviceId = TypeConvert.bytesToString(messageBody,0, 8);
		String deviceName = TypeConvert.bytesToString(messageBody,8, 5);
		
		
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("rtuId", deviceId);
		body.put("rtuName", deviceName);
		
		body.put("doserId", deviceId);
		body.put("doserName", deviceName);
		
		result.setBody(body);
		return result;
	}

	public static Response parseMessageS0005(Response result){
		return parseMessageNumber(result, "S0005");
	}
	
	//S0006
	public static Response parseMessageS0006(Response result) {
		byte[] messageBody = result.getBodyBytes();
		int msgSize = result.messageLength;
		// 元素从左到右依次表示:灯光id deviceId(8字节) 灯光设备name(5字节) 灯光设备类别(1字节)

		List<HashMap<String, String>> lightsList = new ArrayList<HashMap<String, String>>();
		// Records are 14 bytes: 8 ID, 5 name, 1 type. For example, messageLength 28 with a 28-byte
		// body gives i=0 and i=14, which is two records. A body of 27 bytes gives only the first,
		// because 14+14 > 27.
		for (int i = 0; i < msgSize && i + 14 <= messageBody.length; i += 14) {
			HashMap<String, String> lightsDetail = new HashMap<String, String>();
			String deviceId = TypeConvert.bytesToString(messageBody, i + 0, 8);

			String deviceName = TypeConvert.bytesToString(messageBody, i + 8, 5);
			
			String deviceType = TypeConvert.bytesToDecString(messageBody, i + 13, 1);

			lightsDetail.put("rtuId", deviceId);
			lightsDetail.put("rtuName", deviceName);
			lightsDetail.put("rtuType", deviceType);
			lightsList.add(lightsDetail);
		}
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("rtuList", lightsList);
		result.setBody(body);
		return result;
	}

	//S0007
	public static Response parseMessageS0007(Response result) {
		return parseMessageNumber(result, "S0007");
	}


	//S0008
	public static Response parseMessageS0008(Response result) {
		byte[] messageBody = result.getBodyBytes();
		int msgSize = result.messageLength;

		List<HashMap<String, String>> groupList = new ArrayList<HashMap<String, String>>();
		// Here i advances inside the body (8+5+1 = 14 per record) rather than in the for header.
		// The same 14-byte bound applies as in S0006, and the power byte is rendered as hex.
		for (int i = 0; i < msgSize && i + 14 <= messageBody.length;) {
			HashMap<String, String> groupDetail = new HashMap<String, String>();
			String groupId = TypeConvert.bytesToString(messageBody, i, 8);
			i += 8;
			String groupName = TypeConvert.bytesToString(messageBody, i, 5);
			i += 5;
			String groupPower = "0x" + TypeConvert.bytesToHexString(messageBody, i, 1);
			i += 1;
			groupDetail.put("groupId", groupId);
			groupDetail.put("groupName", groupName);
			groupDetail.put("groupPower", groupPower);
			groupList.add(groupDetail);
		}
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("groupList", groupList);
		result.setBody(body);
		return result;
	}
	
	//s0009
	public static Response parseMessageS0009(Response result) {
		return parseMessageNumber(result, "S0009");
	}

	// s0010
	public static Response parseMessageS0010(Response result) {
		byte[] messageBody = result.getBodyBytes();
		int msgSize = result.messageLength;
		List<HashMap<String, String>> deviceList = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < msgSize && i + 14 <= messageBody.length; i += 14) {
			HashMap<String, String> detailLights = new HashMap<String, String>();

			String lightsId = TypeConvert.bytesToString(messageBody, i + 0, 8);

			String lightsName = TypeConvert.bytesToString(messageBody, i + 8, 5);

			// The status byte is taken as a one-byte slice and hex-encoded in lowercase with a
			// "0x" prefix.
			String lightsStatus = "0x"
					+ String.valueOf(Hex.encodeHex(ByteUtil.getByteByIndex(messageBody, i + 13, 1)));

			detailLights.put("rtuId", lightsId);

			detailLights.put("rtuName", lightsName);

			detailLights.put("rtuStatus", lightsStatus);

			deviceList.add(detailLights);

		}
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("rtuList", deviceList);
		result.setBody(body);
		return result;
	}

	// s0011 获取灌溉设备数
	public static Response parseMessageS0011(Response result) {
		return parseMessageNumber(result, "S0011");
	}

	// 12 获取灌溉设备列表
	public static Response parseMessageS0012(Response result) {
		byte[] messageBody = result.getBodyBytes();
		int msgSize = result.messageLength;
		// Records are 13 bytes. The count is messageLength divided by 13 with integer division:
		// messageLength 30 gives count 2, records at 0 and 13, and the last 4 bytes are ignored.
		int step = 8 + 5;// 灌溉设备id号+name
		int count = msgSize / step;
		List<HashMap<String, String>> deviceList = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < count * step && i + step <= messageBody.length; i += step) {
			HashMap<String, String> detailLights = new HashMap<String, String>();

			String doserId = TypeConvert.bytesToString(messageBody, i + 0, 8);

			String doserName = TypeConvert.bytesToString(messageBody, i + 8, 5);

			detailLights.put("doserId", doserId);

			detailLights.put("doserName", doserName);

			deviceList.add(detailLights);

		}
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("doserList", deviceList);
		result.setBody(body);
		return result;
	}

	// s0016
	public static Response parseMessageS0016(Response result) {
		byte[] messageBody = result.getBodyBytes();
		String dtuId = TypeConvert.bytesToString(messageBody, 0, 8);
		String configModel = TypeConvert.bytesToDecString(messageBody, 8, 1);
		String configGroupNumber = TypeConvert.bytesToString(messageBody, 9, 8);

		String numberOfRtu = TypeConvert.bytesToDecString(messageBody, 17, 1);
		// Integer.parseInt throws NumberFormatException if the decimal string is not a plain
		// integer, and the whole parse then fails.
		int num = Integer.parseInt(numberOfRtu);
		
		int step = 8 + 5;// 设备id号+name
		List<HashMap<String, String>> deviceList = new ArrayList<HashMap<String, String>>();
		// The count comes from the body, not from messageLength. For example, a count of 3 gives i
		// = 0, 13, 26 and records at offsets 18, 31 and 44, which needs at least 57 bytes; a
		// shorter body gives fewer records.
		for (int i = 0; i < num * step && 18 + i + step <= messageBody.length; i += (step)) {
			HashMap<String, String> detailLights = new HashMap<String, String>();

			String doserId = TypeConvert.bytesToString(messageBody, 18 + i,
					8);

			String doserName = TypeConvert.bytesToString(
					messageBody, 26 + i, 5);

			detailLights.put("rtuId", doserId);

			detailLights.put("rtuName", doserName);

			deviceList.add(detailLights);

		}


		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("dtuId", dtuId);
		body.put("model", configModel);
		body.put("groupId", configGroupNumber);
		body.put("numberOfRtu", numberOfRtu); // 设备数量
		body.put("list", deviceList); // 设备列表
		result.setBody(body);
		return result;
	}

	// s0017
	public static Response parseMessageS0017(Response result) {
		byte[] messageBody = result.getBodyBytes();
		String groupId = TypeConvert.bytesToString(messageBody, 0, 8);
		String groupName = TypeConvert.bytesToString(messageBody, 8, 5);

		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("groupId", groupId);
		body.put("groupName", groupName);
		result.setBody(body);
		return result;
	}

	// s0022 获取dtu版本号
	public static Response parseMessageS0022(Response result) {
		byte[] messageBody = result.getBodyBytes();
		String dtuId = TypeConvert.bytesToString(messageBody, 0, 8);
		// The version string occupies bytes 8–17. The Strip0x00 variant is used for this field,
		// while dtuId uses plain bytesToString.
		String version = TypeConvert.bytesToStringStrip0x00(messageBody, 8, 10);
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("dtuId", dtuId);
		body.put("firmwareVer", version);
		result.setBody(body);
		return result;
	}

	// s0013
	public static Response parseMessageS0013(Response result) {
		byte[] messageBody = result.getBodyBytes();
		// The single status byte is read with bytesToString, not as a number.
		String respnseState = TypeConvert.bytesToString(messageBody, 0, 1);
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("responseState", respnseState);
		result.setBody(body);
		return result;
	}

	/**
	 * Reads a 2-byte count at offset 0. The map key depends on messageId: S0005 and S0007 both use
	 * "numberOfGroup". Any ID not listed leaves the body map empty, but it is still set on the
	 * result.
	 */
	public static Response parseMessageNumber(Response result,
			final String messageId) {
		byte[] messageBody = result.getBodyBytes();
		String numberStr = TypeConvert.bytesToDecString(messageBody, 0, 2);
		HashMap<String, Object> body = new HashMap<String, Object>();
		if(messageId.equals("S0007")){
			body.put("numberOfGroup", numberStr);
		}else if (messageId.equals("S0005")) {
			body.put("numberOfGroup", numberStr);
		}else if(messageId.equals("S0009")){
			body.put("numberOfLights", numberStr);
		}else if(messageId.equals("S0011")){
			body.put("numberOfDoser", numberStr);
		}
		result.setBody(body);
		return result;
	}

	// s0020 获取dtu wifi配置信息
	public static Response parseMessageS0020(Response result) {
		byte[] messageBody = result.getBodyBytes();
		
		// Only the body length is logged, not the field contents.
		LOG.i(TAG, "wifiConfig length:"+messageBody.length);
		
		String dtuId = TypeConvert.bytesToStringStrip0x00(messageBody, 0, 8);

		String ssid = TypeConvert.bytesToStringStrip0x00(messageBody, 8, 32);

		String password = TypeConvert.bytesToStringStrip0x00(messageBody, 40, 64);

		String DHCPMode = String.valueOf(TypeConvert.bytesToInt(messageBody, 104, 1));

		String netIP = TypeConvert.bytesToStringStrip0x00(messageBody, 105,48);
		
		String netDNS = TypeConvert.bytesToStringStrip0x00(messageBody, 153,32);
		
		// Both flags default to 1 and are overwritten only when the body reaches offset 185 or
		// 186. A 185-byte body therefore keeps both at 1, and a 186-byte body sets only
		// connectNet.
		int connectNet = 1;
		
		int connectServer = 1;
		
		if(messageBody.length>185){
			connectNet = TypeConvert.bytesToInt(messageBody, 185,1);
		}
		if(messageBody.length>186){
			connectServer = TypeConvert.bytesToInt(messageBody, 186,1);
		}
		
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("dtuId", dtuId);

		body.put("ssid", ssid);
		
		body.put("password", password);

		body.put("DHCPMode", DHCPMode);
		
		body.put("netIP", netIP);
		
		body.put("netDNS", netDNS);
		
		// These two values are stored as Integer objects, while every other value in this map is a
		// String.
		body.put("connectNet", connectNet);
		
		body.put("connectServer", connectServer);
		
		result.setBody(body);

		return result;
		
	}
}
