/*
 * Turns a Request whose body map holds the command fields into a framed byte message, and decodes
 * one reply body back into a map. Each builder reads its fields from request.getBody(), turns
 * strings into bytes with String.getBytes or TypeConvert.stringToBytes, and turns numbers into
 * bytes through TypeConvert.longToByteArray with an explicit width. It merges the parts in a fixed
 * order and stores the result with setBodyBytes before calling Protocol.createRequest, so the
 * frame sees the new body. Many command codes share one of five helper layouts and just delegate
 * to it. Every builder writes into the Request it is given, replacing any earlier bodyBytes.
 */
package com.solvotec.nccs.bluetooth.protocol;

import com.solvotec.frame.util.LOG;
import com.solvotec.frame.util.security.Hex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//构建请求消息和解析消息的类
public class RequestMessage {

	/* ================================================================ */
	/* S A 系列 */

	// 服务器向双模控制器请求时间
	public static byte[] getMessageS0001(Request request) {
		// Date and Time must be Strings in the body; a missing key gives a NullPointerException at
		// getBytes. No length is checked here, though parseMessageS0001 splits a body into 8 date
		// bytes followed by 6 time bytes.
		HashMap<String,Object> map = request.getBody();
		String Date = (String) map.get("Date");
		String Time = (String) map.get("Time");

		byte[] Datebyte = Date.getBytes();
		byte[] TimeByte = Time.getBytes();
		byte[] bodyByte = TypeConvert.byteMerge(Datebyte, TimeByte);
		// 设置body的二进制数据
		request.setBodyBytes(bodyByte);

		return Protocol.createRequest(request);
	}

	// 服务器发送开始上传模式指令
	public static byte[] getMessageS0002(Request request) {

		// Same body layout as S0016 and S0019: dtuId, a one-byte model, then groupId.
		return getMessageDtuAndModelAndGroup(request);
	}

	// 服务器发送结束上传模式指令
	public static byte[] getMessageS0003(Request request) {

		return getMessageDtuAndRtu(request);
	}

	// 服务器发送结束注册模式指令
	public static byte[] getMessageS0004(Request request) {

		return getMessageDtuAndRtu(request);
	}

	/* ================================================================ */
	/* L 系列 */
	
	// 单灯通讯检测
	public static byte[] getMessageL0000(Request request) {

		return getMessageDtuAndGroup(request);
	}
	// 单灯通讯检测
	public static byte[] getMessageL0001(Request request) {

		return getMessageDtuAndGroup(request);
	}

	// 对单灯灯具进行复位,恢复出厂设置
	public static byte[] getMessageL0002(Request request) {

		return getMessageDtu(request);
	}

	// 对单灯 进行位置定位
	public static byte[] getMessageL0003(Request request) {

		return getMessageDtu(request);
	}

	// 解绑灯具和分组
	public static byte[] getMessageL0004(Request request) {

		return getMessageDtuAndRtu(request);
	}

	// 绑定灯具和分组
	public static byte[] getMessageL0005(Request request) {

		return getMessageDtuAndRtu(request);
	}

	// 设置灯具时段
	public static byte[] getMessageL0006(Request request) {

		// Body layout: dtuId bytes, groupId bytes, a one-byte period count, then for each period a
		// 2-byte start, a 2-byte end and a 1-byte power, 5 bytes per period.
		HashMap<String,Object> map=request.getBody();
		String dtuId=(String) map.get("dtuId");
		String groupId =(String) map.get("groupId");
		// listCount must be a numeric String. It decides how many powerList entries are read, so
		// powerList needs at least that many items or get(i) throws IndexOutOfBoundsException.
		// With 0, the body ends after the count byte.
		Integer listCount= Integer.parseInt((String) map.get("listCount")) ;

		byte[] dtuId_byte = dtuId.getBytes(); //dtuId转byte
		byte[] listCount_byte = TypeConvert.longToByteArray(listCount, 1); //时段数量
		byte[] groupId_byte = groupId.getBytes(); //分组的分组ID转byte
		
		
		byte[] bodyByte =TypeConvert.byteMerge(dtuId_byte, groupId_byte);
		bodyByte =TypeConvert.byteMerge(bodyByte, listCount_byte);

		List<HashMap<String,Object>> powerLeverList =(ArrayList<HashMap<String, Object>>) map.get("powerList");
		for (int i=0;i<listCount;i++){
			HashMap<String,Object> powerLeverItem = powerLeverList.get(i);
			// Times drop their colons and are read as decimal numbers: "18:30" becomes 1830 and
			// "06:05" becomes 605, both within the 2-byte field.
			int startTime=Integer.valueOf(powerLeverItem.get("startTime").toString().replaceAll(":", ""));
			int endTime=Integer.valueOf(powerLeverItem.get("endTime").toString().replaceAll(":", ""));
			String power=powerLeverItem.get("power").toString();
			power=power.replaceAll("%", "");//替换掉%号
			// A word or "80" goes through powerChange; a "0x50" (as L0009 and the history give it) is
			// hex. The result is written as one byte.
			power=power.startsWith("0x") ? String.valueOf(Long.parseLong(power.substring(2), 16)) : Protocol.powerChange(power);
			
			byte[] startTime_byte = TypeConvert.longToByteArray(startTime, 2);
			byte[] endTime_byte = TypeConvert.longToByteArray(endTime, 2);
			// Long.parseLong needs the chosen power string to be plain decimal digits; by this
			// point "0x50" has already become "80".
			byte[] power_byte = TypeConvert.longToByteArray(Long.parseLong(power), 1);
			
			bodyByte=TypeConvert.byteMerge(TypeConvert.byteMerge(bodyByte, startTime_byte), endTime_byte);
			bodyByte=TypeConvert.byteMerge(bodyByte, power_byte);
		}
		
		// 设置body的二进制数据
		request.setBodyBytes(bodyByte);
		// Logs the body and a full frame in hex. The frame returned below comes from a second,
		// separate createRequest call.
		LOG.i("EEEE",Hex.bytesToHexString(bodyByte));
		LOG.i("EEEE",Hex.bytesToHexString(Protocol.createRequest(request)));

		return Protocol.createRequest(request);
	}

	// 为灯具分配分组
	public static byte[] getMessageL0007(Request request) {

		// Reads the newGroupId key, not groupId, and places rtuId between dtuId and the group.
		HashMap<String,Object> map=request.getBody();
		String dtuId=(String) map.get("dtuId");
		String rtuId=(String) map.get("rtuId");
		String groupId =(String) map.get("newGroupId");
		byte[] dtuId_byte = dtuId.getBytes(); //dtuId转byte
		byte[] rtuId_byte = rtuId.getBytes();//rtuId转byte
		byte[] groupId_byte = groupId.getBytes(); //分组的分组ID转byte
		
		
		byte[] bodyByte =TypeConvert.byteMerge(dtuId_byte, rtuId_byte); 
		bodyByte =TypeConvert.byteMerge(bodyByte, groupId_byte);
		// 设置body的二进制数据
		request.setBodyBytes(bodyByte);
		return Protocol.createRequest(request);
	}

	// 调节某个分组所有设备亮度
	public static byte[] getMessageL0008(Request request) {

		HashMap<String,Object> map=request.getBody();
		String dtuId=(String) map.get("dtuId");
		// Unlike L0006 there is no 0x branch: the %-stripped power goes straight to powerChange,
		// and its result must parse as a decimal long at Long.valueOf. The body puts groupId
		// before the power byte even though power is read first.
		String groupPower=Protocol.powerChange(map.get("power").toString().replaceAll("%", ""));
		String groupId = (String) map.get("groupId");
		byte[] dtuId_byte = dtuId.getBytes(); // 将String类型的dtuId转换byte类型
		byte[] groupPower_byte = TypeConvert.longToByteArray(Long.valueOf(groupPower), 1); // 10进制转byte
		byte[] groupId_byte=groupId.getBytes();

		byte[] bodyByte =TypeConvert.byteMerge(dtuId_byte, groupId_byte); 
		bodyByte =TypeConvert.byteMerge(bodyByte, groupPower_byte);
		
		// 设置body的二进制数据
		request.setBodyBytes(bodyByte);
		return Protocol.createRequest(request);
	}
	
	// 调节某个分组所有设备的扩展模式
	public static byte[] getMessageL0009(Request request) {
		
		return getMessageDtuAndGroup(request);
	}

	/* ================================================================ */
	/* T 系列 */
	
	// 添加特殊时段
	public static byte[] getMessageT0000(Request request) {
		
		HashMap<String,Object> map=request.getBody();

		// Values are read through toString, so each may be stored as an Integer or a numeric
		// String; a missing key throws NullPointerException.
		String dtuId=map.get("dtuId").toString();
		int temp1=Integer.valueOf(map.get("temp1").toString());
		int dim=Integer.valueOf( map.get("dim").toString());
		int enable1= Integer.valueOf(map.get("enable1").toString());
		int temp2=Integer.valueOf(map.get("temp2").toString());
		int enable2=Integer.valueOf(map.get("enable2").toString());
		
		// dtuId goes through TypeConvert.stringToBytes here, not String.getBytes as in most
		// builders; S0014 and S0023 do the same.
		byte[] dtuId_byte = TypeConvert.stringToBytes(dtuId); // dtuId转byte
		byte[] temp1_byte = TypeConvert.longToByteArray(temp1, 1); // 10进制转byte
		byte[] dim_byte = TypeConvert.longToByteArray(dim, 1);
		byte[] enable1_byte = TypeConvert.longToByteArray(enable1, 1);
		byte[] temp2_byte = TypeConvert.longToByteArray(temp2, 1);
		byte[] enable2_byte = TypeConvert.longToByteArray(enable2, 1);
		
		// Body layout: dtuId followed by five one-byte fields in the order temp1, dim, enable1,
		// temp2, enable2.
		byte[] bodyBytes = TypeConvert.byteMerge(dtuId_byte, temp1_byte);
		bodyBytes = TypeConvert.byteMerge(bodyBytes, dim_byte);
		bodyBytes = TypeConvert.byteMerge(bodyBytes, enable1_byte);
		bodyBytes = TypeConvert.byteMerge(bodyBytes, temp2_byte);
		bodyBytes = TypeConvert.byteMerge(bodyBytes, enable2_byte);
		
		//设置body的二进制数组
		request.setBodyBytes(bodyBytes);
		return Protocol.createRequest(request);
	}
	
	// 移除所有时段
	public static byte[] getMessageT0001(Request request) {
		
		return getMessageDtu(request);
	}
	
	// 根据时间是否执行指定的时间段
	public static byte[] getMessageT0003(Request request) {
		
		return getMessageDtu(request);
	}
	
	/* ================================================================ */
	/* D-状态请求指令 */

	// 请求单次电压数据
	public static byte[] getMessageD0000(Request request) {

		return getMessageDtuAndRtu(request);
	}

	// 请求最终电压数据
	public static byte[] getMessageD0001(Request request) {

		return getMessageDtuAndRtu(request);
	}

	// 请求最终功率数据
	public static byte[] getMessageD0002(Request request) {

		return getMessageDtuAndRtu(request);
	}

	// 请求单次电量数据
	public static byte[] getMessageD0003(Request request) {

		HashMap<String,Object> map=request.getBody();
		String dtuId=(String) map.get("dtuId");
		String rtuId=(String) map.get("rtuId");
		// ec is written as a 2-byte field after dtuId and rtuId; because it is read through
		// toString, it may be an Integer or a numeric String.
		int ec=Integer.valueOf(map.get("ec").toString());

		byte[] dtuId_byte = dtuId.getBytes(); // 将String类型的dtuId转换byte类型
		byte[] rtuId_byte = rtuId.getBytes();
		byte[] ec_byte = TypeConvert.longToByteArray(ec, 2); // 10进制转byte
		
		byte[] bodyByte =TypeConvert.byteMerge(dtuId_byte, rtuId_byte); 
		bodyByte =TypeConvert.byteMerge(bodyByte, ec_byte);
		
		// 设置body的二进制数据
		request.setBodyBytes(bodyByte);
		return Protocol.createRequest(request);
	}

	// 请求单次功率因素数据
	public static byte[] getMessageD0004(Request request) {

		HashMap<String,Object> map=request.getBody();
		String dtuId=(String) map.get("dtuId");
		String rtuId=(String) map.get("rtuId");
		// The pH target (4.5 to 8.5, one decimal) goes in tenths: "6.5" is 65.
		int ph=(int) Math.round(Double.parseDouble(map.get("ph").toString()) * 10);

		byte[] dtuId_byte = dtuId.getBytes(); // 将String类型的dtuId转换byte类型
		byte[] rtuId_byte = rtuId.getBytes();
		byte[] ph_byte = TypeConvert.longToByteArray(ph, 2); // 10进制转byte
		
		// Same layout as getMessageDtuAndRtuAndRatios, with the tenths value in the place of
		// ratios.
		byte[] bodyByte =TypeConvert.byteMerge(dtuId_byte, rtuId_byte); 
		bodyByte =TypeConvert.byteMerge(bodyByte, ph_byte);
		
		// 设置body的二进制数据
		request.setBodyBytes(bodyByte);
		return Protocol.createRequest(request);
	}

	// 请求最终功率因素数据
	public static byte[] getMessageD0005(Request request) {

		// D0005 to D0020 all share this layout, with ratios as a 2-byte value.
		return getMessageDtuAndRtuAndRatios(request);
	}

	// 请求瞬时功率数据
	public static byte[] getMessageD0006(Request request) {

		return getMessageDtuAndRtuAndRatios(request);
	}

	// 请求最终断电数据
	public static byte[] getMessageD0007(Request request) {

		return getMessageDtuAndRtuAndRatios(request);
	}

	// 请求单次电网情况数据
	public static byte[] getMessageD0008(Request request) {

		return getMessageDtuAndRtuAndRatios(request);
	}

	// 请求最终电网情况数据
	public static byte[] getMessageD0009(Request request) {

		return getMessageDtuAndRtuAndRatios(request);
	}

	// 请求单次漏电数据
	public static byte[] getMessageD0010(Request request) {

		return getMessageDtuAndRtuAndRatios(request);
	}

	// 请求最终漏电数据
	public static byte[] getMessageD0011(Request request) {

		return getMessageDtuAndRtuAndRatios(request);
	}

	// 请求单次电流数据
	public static byte[] getMessageD0012(Request request) {

		return getMessageDtuAndRtuAndRatios(request);
	}

	// 请求最终电流数据
	public static byte[] getMessageD0013(Request request) {

		return getMessageDtuAndRtuAndRatios(request);
	}

	// 请求单次功率数据
	public static byte[] getMessageD0014(Request request) {

		return getMessageDtuAndRtuAndRatios(request);
	}

	// 请求单次电缆情况数据
	public static byte[] getMessageD0015(Request request) {

		return getMessageDtuAndRtuAndRatios(request);
	}

	// 请求最终电缆情况数据
	public static byte[] getMessageD0016(Request request) {

		return getMessageDtuAndRtuAndRatios(request);
	}

	// 请求单次电机电流数据
	public static byte[] getMessageD0017(Request request) {

		return getMessageDtuAndRtuAndRatios(request);
	}

	// 请求最终电机电流数据
	public static byte[] getMessageD0018(Request request) {

		return getMessageDtuAndRtuAndRatios(request);
	}

	// 请求单次灯泡状态数据
	public static byte[] getMessageD0019(Request request) {

		return getMessageDtuAndRtuAndRatios(request);
	}

	// 请求最终灯泡状态数据
	public static byte[] getMessageD0020(Request request) {

		return getMessageDtuAndRtuAndRatios(request);
	}

	// 请求最终重量数据
	public static byte[] getMessageD0021(Request request) {

		return getMessageDtu(request);
	}

	/* ================================================================ */
	/* S B 系列 */
	
	// 设置双模RTU通讯超时的时间
	public static byte[] getMessageS0005(Request request) {

		return getMessageDtu(request);
	}

	// 设定GPRS执行默认手动模式SOC数据
	public static byte[] getMessageS0006(Request request) {

		return getMessageDtu(request);
	}

	// 指示定位指定双模控制器
	public static byte[] getMessageS0007(Request request) {

		return getMessageDtu(request);
	}

	// 取消对指定双模控制器的定位
	public static byte[] getMessageS0008(Request request) {

		return getMessageDtu(request);
	}

	// 双模控制器分配分组
	public static byte[] getMessageS0009(Request request) {

		return getMessageDtuAndGroup(request);
	}

	// 调节分组亮度
	public static byte[] getMessageS0010(Request request) {

		return getMessageDtuAndGroup(request);
	}

	// 请求上传本地SOC指示表
	public static byte[] getMessageS0011(Request request) {

		return getMessageDtu(request);
	}

	// 请求转换远程模式
	public static byte[] getMessageS0012(Request request) {

		return getMessageDtu(request);
	}

	// 设置wifi热点信息
	public static byte[] getMessageS0013(Request request) {

		// Body layout: dtuId, ssid padded to 32 bytes, password padded to 64, one dhcpMolde byte,
		// netIP padded to 48, netDNS padded to 32. With every value inside its width, that is
		// dtuId plus 177 bytes.
		HashMap<String,Object> map=request.getBody();
		String dtuId=(String) map.get("dtuId");
		String ssid=(String) map.get("ssid");
		String password=(String) map.get("password");
		// The dhcpMolde value must be a String holding a number; an Integer value fails the String
		// cast.
		int dhcpMolde=Integer.parseInt((String) map.get("dhcpMolde"));
		String netIP=(String) map.get("netIP");
		String netDNS=(String) map.get("netDNS");

		byte[] dtuId_byte = dtuId.getBytes(); //dtuId转byte
		byte[] ssid_byte = ssid.getBytes(); //ssid转byte
		byte[] password_byte = password.getBytes(); //password转byte
		byte[] dhcpMolde_byte = TypeConvert.longToByteArray(dhcpMolde, 1);
		byte[] netIP_byte = netIP.getBytes(); //netIP转byte
		byte[] netDNS_byte = netDNS.getBytes();

		
		// A single zero byte, merged once per missing position to pad each fixed-width field.
		byte[] phIntByte= new byte[1];
		
		byte[] bodyByte =TypeConvert.byteMerge(dtuId_byte, ssid_byte); //dtuid和wifi热点 信息
		// For a 5-byte ssid the loop adds 27 zero bytes, reaching 32. A value of 32 bytes or more
		// is written whole with no padding. Lengths count getBytes bytes in the platform charset,
		// not characters.
		if(ssid_byte.length<32) {
			for(int i=0;i<32-ssid_byte.length;i++) { //对于长度小于32字节的 ssid 要用0字节填满
				bodyByte = TypeConvert.byteMerge(bodyByte, phIntByte);
			}
		}
		bodyByte = TypeConvert.byteMerge(bodyByte, password_byte);
		if(password_byte.length<64) {
			for(int i=0;i<64-password_byte.length;i++) {
				bodyByte = TypeConvert.byteMerge(bodyByte, phIntByte);
			}
		}
		bodyByte = TypeConvert.byteMerge(bodyByte, dhcpMolde_byte);
		bodyByte = TypeConvert.byteMerge(bodyByte, netIP_byte);
		if(netIP_byte.length<48) {
			for(int i=0;i<48-netIP_byte.length;i++) {
				bodyByte = TypeConvert.byteMerge(bodyByte, phIntByte);
			}
		}
		bodyByte = TypeConvert.byteMerge(bodyByte, netDNS_byte);
		if(netDNS_byte.length<32) {
			for(int i=0;i<32-netDNS_byte.length;i++) {
				bodyByte = TypeConvert.byteMerge(bodyByte, phIntByte);
			}
		}
		
		// 设置body的二进制数据
		request.setBodyBytes(bodyByte);
		
		return Protocol.createRequest(request);
	}
	
	/**
	 * Keeps only the low 8 bits: 300 gives 44, and -1 gives 0xFF.
	 */
	public static byte[] intOneToBytes(int value) {
	        byte[] src = new byte[1];
	        src[0] = (byte) (value & 0xFF);
	        return src;
	    }

	/**
	 * Appends c as many times as the byte length of str falls short of length: ("ab", 5, "0")
	 * gives "ab000". The shortfall is measured once, so with a multi-byte c the result goes past
	 * length bytes. A str already at or past length comes back unchanged.
	 */
	private String padding(String str, int length, String c) {
		int len = str.getBytes().length;
		for (int i = 0; i < length - len; i++) {
			str = str + c;
		}
		return str;
	}

	// 发送固件信息（固件大小和CRC16校验）
	public static byte[] getMessageS0014(Request request) {
		
		HashMap<String,Object> map=request.getBody();
		String dtuId =(String) map.get("dtuId");
		// firmwareLen and CRC16 are cast straight to Integer, so the map must hold Integer
		// objects. A numeric String throws ClassCastException, and a missing key throws
		// NullPointerException on unboxing. Body layout: dtuId, a 4-byte length, then a 2-byte
		// checksum.
		int firmwareLen=(Integer) map.get("firmwareLen");//固件大小数据
		int CRC16=(Integer) map.get("CRC16"); //CRC16校验数据
		
		
		byte[] dtuId_byte = TypeConvert.stringToBytes(dtuId); // dtuId转byte
		byte[] firmwareLen_byte = TypeConvert.longToByteArray(firmwareLen, 4); // 固件信息
		byte[] CRC16_byte = TypeConvert.longToByteArray(CRC16, 2);//CRC16校验数据
		
		byte[] bodyBytes = TypeConvert.byteMerge(dtuId_byte, firmwareLen_byte);
		bodyBytes = TypeConvert.byteMerge(bodyBytes, CRC16_byte);

		//设置body的二进制数组
		request.setBodyBytes(bodyBytes);
		return Protocol.createRequest(request);
	}
	
	// 发送固件数据包
	public static byte[] getMessageS0023(Request request, byte[] pack) {
		
		HashMap<String,Object> map=request.getBody();
		
		
		String dtuId =(String) map.get("dtuId");
		// packNumber, packLen and cRC16 (lower-case c, unlike the CRC16 key in S0014) must be
		// Integer objects for the same casting reason. Body layout: dtuId, 1-byte packNumber,
		// 2-byte packLen, 2-byte cRC16, then the caller's pack bytes last.
		int packNumber=(Integer) map.get("packNumber");//包数量
		int packLen=(Integer) map.get("packLen"); //包大小
		int cRC16=(Integer) map.get("cRC16"); //CRC16校验数据
		
		
		byte[] dtuId_byte = TypeConvert.stringToBytes(dtuId); // dtuId转byte
		byte[] packNumber_byte = TypeConvert.longToByteArray(packNumber,1);//包数量
		byte[] packLen_byte = TypeConvert.longToByteArray(packLen,2);//包大小
		byte[] cRC16_byte = TypeConvert.longToByteArray(cRC16,2);//CRC16校验数据
		
		// body 部分
		byte[] bodyBytes = TypeConvert.byteMerge(dtuId_byte, packNumber_byte);
		bodyBytes = TypeConvert.byteMerge(bodyBytes, packLen_byte);
		bodyBytes = TypeConvert.byteMerge(bodyBytes, cRC16_byte);
		// pack goes in as given; its length is not compared with packLen here.
		bodyBytes = TypeConvert.byteMerge(bodyBytes, pack);

		//设置body的二进制数组
		request.setBodyBytes(bodyBytes);
		return Protocol.createRequest(request);
	}
	
	
	
	// 双模控制器与RTU的绑定关系
	public static byte[] getMessageS0015(Request request) {
		
		HashMap<String,Object> map=request.getBody();
		// Uses the same field names as RequestFromDevice; the three values are merged back to back
		// with no separator or length prefix.
		String dtuId=(String) map.get("dtuId");
		String rtuId=(String) map.get("rtuId");
		String rtuName=(String) map.get("rtuName");

		byte[] dtuId_byte = dtuId.getBytes(); // 将String类型的dtuId转换byte类型
		byte[] rtuId_byte = rtuId.getBytes();
		byte[] rtuName_byte = rtuName.getBytes();
		
		byte[] bodyByte =TypeConvert.byteMerge(dtuId_byte, rtuId_byte); 
		bodyByte =TypeConvert.byteMerge(bodyByte, rtuName_byte);
		
		// 设置body的二进制数据
		request.setBodyBytes(bodyByte);
		return Protocol.createRequest(request);
	}
	
	// 设置某个分组模式
	public static byte[] getMessageS0016(Request request) {
		
		return getMessageDtuAndModelAndGroup(request);
	}
	
	// 搜索WIFI热点
	public static byte[] getMessageS0017(Request request) {
		
		return  getMessageDtu(request);
	}
	
	// 恢复出厂设置
	public static byte[] getMessageS0018(Request request) {
		
		return getMessageDtuAndGroup(request);
	}

	// 设置双模控制器的模式
	public static byte[] getMessageS0019(Request request) {
		
		return getMessageDtuAndModelAndGroup(request);
	}

	// 切换APN
	public static byte[] getMessageS0020(Request request) {
		
		return getMessageDtu(request);
	}

	/* ================================================================ */
	/* S C 系列 */
	
	// 复位双模控制器
	public static byte[] getMessageS0022(Request request) {
		
		return getMessageDtu(request);
	}

	
	/* ================================================================ */
	//  通用方法
	
	// 消息体由 dtuId字段 + model字段 + groupId字段 组成
	public static byte[] getMessageDtuAndModelAndGroup(Request request) {

		// getBody returns a raw HashMap, so this typed view is unchecked: every value read here
		// must really be a String, or the implicit casts throw ClassCastException. Body layout:
		// dtuId, a one-byte model, then groupId.
		HashMap<String,String> map=request.getBody();
		String dtuId=map.get("dtuId");
		Integer model=Integer.valueOf(map.get("model"));
		String groupId =map.get("groupId");
		byte[] dtuId_byte = dtuId.getBytes();
		byte[] model_byte = TypeConvert.longToByteArray(model, 1);
		byte[] groupId_byte = groupId.getBytes(); //分组的分组ID转byte	
		
		byte[] bodyByte1 =TypeConvert.byteMerge(dtuId_byte, model_byte); 
		byte[] bodyByte =TypeConvert.byteMerge(bodyByte1, groupId_byte);
		// 设置body的二进制数据
		request.setBodyBytes(bodyByte);
		return Protocol.createRequest(request);

	}
	
	// 消息体由 dtuId字段 + rtuId字段 + ratios字段 组成
	public static byte[] getMessageDtuAndRtuAndRatios(Request request) {

		HashMap<String,Object> map=request.getBody();
		String dtuId=(String) map.get("dtuId");
		String rtuId=(String) map.get("rtuId");
		// ratios may be an Integer or a numeric String because it is read through toString; it is
		// written as 2 bytes after dtuId and rtuId.
		int ratios=Integer.valueOf(map.get("ratios").toString());

		byte[] dtuId_byte = dtuId.getBytes(); // 将String类型的dtuId转换byte类型
		byte[] rtuId_byte = rtuId.getBytes();
		byte[] ratios_byte = TypeConvert.longToByteArray(ratios, 2); // 10进制转byte
		
		byte[] bodyByte =TypeConvert.byteMerge(dtuId_byte, rtuId_byte); 
		bodyByte =TypeConvert.byteMerge(bodyByte, ratios_byte);
		
		// 设置body的二进制数据
		request.setBodyBytes(bodyByte);
		return Protocol.createRequest(request);
	}

	// 消息体由 dtuId字段 + rtuId字段 组成
	public static byte[] getMessageDtuAndRtu(Request request) {

		// Plain dtuId then rtuId with no separator; used by S0003, S0004, L0004, L0005 and D0000
		// to D0002.
		HashMap<String,Object> map=request.getBody();
		String dtuId=(String) map.get("dtuId");
		String rtuId=(String) map.get("rtuId");

		byte[] dtuId_byte = dtuId.getBytes(); //dtuId转byte
		byte[] rtuId_byte = rtuId.getBytes();//rtuId转byte
		
		byte[] bodyByte =TypeConvert.byteMerge(dtuId_byte, rtuId_byte); 
		
		// 设置body的二进制数据
		request.setBodyBytes(bodyByte);
		return Protocol.createRequest(request);

	}
	
	// 消息体由 dtuId字段 + groupId字段 组成
	public static byte[] getMessageDtuAndGroup(Request request) {

		// Plain dtuId then groupId with no separator; used by L0000, L0001, L0009, S0009, S0010
		// and S0018.
		HashMap<String,Object> map=request.getBody();
		String dtuId=(String) map.get("dtuId");
		String groupId =(String) map.get("groupId"); //分组ID

		byte[] dtuId_byte = dtuId.getBytes(); // 将String类型的dtuId转换byte类型
		byte[] groupId_byte = groupId.getBytes();//分组的分组ID转byte
		
		byte[] bodyByte =TypeConvert.byteMerge(dtuId_byte, groupId_byte); 
		
		// 设置body的二进制数据
		request.setBodyBytes(bodyByte);
		return Protocol.createRequest(request);

	}
	
	// 消息体只由 dtuId字段 组成
	public static byte[] getMessageDtu(Request request) {

		// The body is just the dtuId bytes; used by L0002, L0003, T0001, T0003, D0021, S0005 to
		// S0008, S0011, S0012, S0017, S0020 and S0022.
		HashMap<String,Object> map=request.getBody();
		String dtuId=(String) map.get("dtuId");
		byte[] dtuId_byte = dtuId.getBytes(); // 将String类型的dtuId转换byte类型
		// 设置body的二进制数据
		request.setBodyBytes(dtuId_byte);
		return Protocol.createRequest(request);

	}

	/* ================================================================ */
	/*  解析应答消息的方法 */
	
	//对接收到的消息进行解析，获取请求消息数据
	public static Request parseMessageS0001(Request request){
		// Expects bodyBytes of at least 14 bytes; a shorter or null body makes arraycopy throw.
		// Bytes past the first 14 are ignored.
		byte[] bodyByte= request.getBodyBytes();

		byte[] Date=new byte[8];
		byte[] Time=new byte[6];

		System.arraycopy(bodyByte, 0, Date, 0, 8);
		System.arraycopy(bodyByte, 8, Time, 0, 6);
		
		// Decoded with the platform default charset, matching the String.getBytes calls in
		// getMessageS0001.
		String dateString=new String(Date);//将byte数据转化为string
		String timeString=new String(Time);//将byte数据转化为string
		
		HashMap<String,String> map = new HashMap<>();
		map.put("Date", dateString);
		map.put("Time", timeString);
		
		// The new map replaces any earlier body, and the same Request instance is returned, so
		// callers holding it see the change.
		request.setBody(map);
		
		return request;
	}
}
