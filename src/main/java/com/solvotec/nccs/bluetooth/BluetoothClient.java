/*
 * Builds command messages for a DTU device and sends them over Bluetooth. Each public command
 * packs its arguments into a string-keyed parameter map. Most then delegate to a companion method
 * named with a message id, which pairs that id with an action string resource and calls
 * sendRequest. sendRequest, or sendRequestS0023 for firmware packets that carry raw bytes, records
 * the action in BCListenerManager.CURRENT_ACTION and the Request in the request field, serializes
 * it through AnalysisBtRequest, optionally AES-encrypts and hex-encodes it, appends CR LF, and
 * hands the bytes to a background task that calls ble.sendBT. Both the recorded action and the
 * recorded request are overwritten synchronously on every send, so they always describe the most
 * recently issued command, even while earlier bytes may still be waiting on the background thread.
 */
package com.solvotec.nccs.bluetooth;

import android.util.Log;

import com.solvotec.frame.util.LOG;
import com.solvotec.frame.util.security.Hex;
import com.solvotec.nccs.NccsConfig;
import com.solvotec.nccs.R;
import com.solvotec.nccs.bluetooth.protocol.AnalysisBtRequest;
import com.solvotec.nccs.bluetooth.protocol.Request;
import com.solvotec.nccs.bluetooth.protocol.TypeConvert;
import com.solvotec.nccs.utils.AESUtil;
import com.solvotec.nccs.utils.CThreadUtils;
import com.solvotec.nccs.utils.HexUtil;
import com.solvotec.nccs.utils.SettingUtils;
import com.solvotec.nccs.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class   BluetoothClient {

    /**
     * 标记TAG
     */
    public static final String TAG = "BluetoothClient";

    /**
     * Log tag for the interaction banners written through LOG.i. TAG is used separately with the
     * Android Log calls.
     */
    public static final String BTCommunication="BTCommunication";

    /**
     * 蓝牙对象
     */
    private Ble ble;

    /**
     * 当前请求
     */
    private Request request;

    /**
     * The Ble passed here is not captured by each send. SendRunnable reads the field when it runs,
     * so the transport used is whatever the field holds at that moment.
     */
    public BluetoothClient(Ble ble){
        this.ble=ble;
    }

    public Ble getBle() {
        return ble;
    }

    /**
     * Replacing the Ble also redirects any SendRunnable that is queued but has not run yet,
     * because run() dereferences the outer field.
     */
    public void setBle(Ble ble) {
        this.ble = ble;
    }

    public Request getRequest() {
        return request;
    }

    /**
     * sendRequest and sendRequestS0023 call this on every send, so a value set from outside lasts
     * only until the next command is issued.
     */
    public void setRequest(Request request) {
        this.request = request;
    }

    /**
     * 获取Dtu详情
     * @param dtuId DTU的ID
     */
    public void getDtuDetail( String dtuId){
        // The default map carries only dtuId. Callers that need extra keys call a message-id
        // variant directly with their own map.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId",dtuId);
        getDtuDetailS0007(dtuId, params);
    }

    /**
     * S0007 and S0006 share the dtuDetail action and differ only in message id. The caller's
     * choice of method decides which id goes out with the same parameters.
     */
    public void getDtuDetailS0007( String dtuId,	HashMap<String, Object> params){
        int actionId = R.string.url_dtuDetail;
        String messageId ="S0007";
        sendRequest(actionId,dtuId,messageId,params);
    }

    public void getDtuDetailS0006( String dtuId,	HashMap<String, Object> params){
        int actionId = R.string.url_dtuDetail;
        String messageId ="S0006";
        sendRequest(actionId,dtuId,messageId,params);
    }

    /**
     * 获取Dtu固件版本
     * @param dtuId
     */
    public void getDTUVersion(String dtuId) {
        // Sends S0022 straight from here, with no separate message-id method to override.
        int actionId = R.string.url_getDtuVersion;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId", dtuId);
        String messageId ="S0022";
        sendRequest(actionId,dtuId,messageId,params);
    }

    /**
     * 获取DTU温度
     */
    public void getDTUTemp(String dtuId,String deviceType){
        // deviceType travels with dtuId so the request builder can address the right kind of
        // device for the T0001 query.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId",dtuId);
        params.put("deviceType",deviceType);
        getDTUTempT0001(dtuId,params);
    }

    public void getDTUTempT0001(String dtuId,HashMap<String, Object> params){
        int actionId = R.string.url_temp;
        String messageId="T0001";
        sendRequest(actionId,dtuId,messageId,params);
    }

    /**
     * 查询所有灯组
     */
    public void getLightingGroupList(String dtuId,String deviceType){
        // Builds the default map for the S0008 variant. S0009 shares the same action and can be
        // called with a caller-built map.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId", dtuId);
        params.put("deviceType", deviceType);
        getLightingGroupListS0008(dtuId, params);
    }

    public void getLightingGroupListS0008(String dtuId, HashMap<String, Object> params){
        int actionId = R.string.url_lightingGroupList;
        String messageId="S0008";
        sendRequest(actionId, dtuId, messageId, params);
    }

    public void getLightingGroupListS0009(String dtuId, HashMap<String, Object> params){
        int actionId = R.string.url_lightingGroupList;
        String messageId="S0009";
        sendRequest(actionId, dtuId, messageId, params);
    }

    /**
     * 查询所有水肥
     * @param dtuId
     * @param deviceType
     * @param type
     */
    public void getDoserList(String dtuId,String deviceType,int type){
        // Only dtuId and deviceType go into the map, and the request always goes out as S0012. Use
        // getDoserListD0000 to send the same action under D0000.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId", dtuId);
        params.put("deviceType", deviceType);
        getDoserListS0012(dtuId, params);
    }

    public void getDoserListS0012(String dtuId, HashMap<String, Object> params){
        int actionId = R.string.url_doserList;
        String messageId="S0012";
        sendRequest(actionId, dtuId, messageId, params);
    }

    /**
     * Same doserList action as S0012, sent under message id D0000.
     */
    public void getDoserListD0000(String dtuId, HashMap<String, Object> params){
        int actionId = R.string.url_doserList;
        String messageId="D0000";
        sendRequest(actionId, dtuId, messageId, params);
    }


    /**
     * 新增灯组
     * @param dtuId
     * @param deviceType
     */
    public void addLightGroup(String dtuId,String deviceType){
        // The new group carries no id of its own here; the map holds only the DTU and device type.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId", dtuId);
        params.put("deviceType", deviceType);
        addLightGroupS0017(dtuId, params);
    }

    public void addLightGroupS0017(String dtuId, HashMap<String, Object> params){
        int actionId = R.string.url_addLightingGroup;
        String messageId="S0017";
        sendRequest(actionId, dtuId, messageId, params);
    }

    /**
     * 删除灯组
     * @param dtuId
     * @param deviceType
     * @param groupId
     */
    public void deleteGroup(String dtuId,String deviceType,String groupId){
        // groupId names the group to remove. The request goes out through deleteGroupS0017 with
        // the deleteLightingGroup action.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId", dtuId);
        params.put("deviceType", deviceType);
        params.put("groupId", groupId);
        deleteGroupS0017(dtuId, params);
    }

    public void deleteGroupS0017(String dtuId, HashMap<String, Object> params){
        int actionId = R.string.url_deleteLightingGroup;
        String messageId="S0018";
        sendRequest(actionId, dtuId, messageId, params);
    }

    /**
     * 灯组开关/功率
     * @param dtuId
     * @param groupId
     * @param deviceType
     * @param power
     * @param type
     */
    public void updateLightGroupPower(String dtuId,String groupId,String deviceType,String power,String type,int connectTionId){
        // The same power string is stored under both "power" and "powerValue". The auto path can
        // then overwrite "power" while the caller's original value stays readable under
        // "powerValue".
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId", dtuId);
        params.put("groupId", groupId);
        params.put("deviceType", deviceType);
        params.put("power", power);
        params.put("powerValue", power);
        params.put("type", type);
        // "1" takes the auto path and "0" the general path. Any other value, including null, sends
        // nothing and leaves the current request and action unchanged.
        if("1".equals(type)){
            params.put("powerType", "auto");
            updateLightGroupPowerAuto(dtuId,params);
        }else if("0".equals(type)){
            updateLightGroupPowerGeneral(dtuId,params);
        }
    }

    /**
     * Thin indirection so the auto path can be pointed at another message id in one place. It
     * currently routes to L0008.
     */
    public void updateLightGroupPowerAuto(String dtuId, HashMap<String, Object> params) {
        updateLightGroupPowerAutoL0008(dtuId, params);
    }


    /**
     * Auto and general modes share message id L0008. Auto mode is marked by replacing "power" with
     * the literal "auto", with powerType set to "auto" by the caller above.
     */
    public void updateLightGroupPowerAutoL0008(String dtuId, HashMap<String, Object> params) {
        int actionId = R.string.url_updateLightGroup;
        String messageId="L0008";
        params.put("power","auto");
        sendRequest(actionId, dtuId, messageId, params);
    }

    /**
     * Expects "powerValue" to hold comma-separated schedule entries of the form start|end|power.
     * For example, "08:00|12:00|50,12:00|18:00|80" yields two maps in powerList and a listCount of
     * "2".
     */
    public void updateLightGroupPowerAutoL0006(String dtuId, HashMap<String, Object> params) {
        int actionId = R.string.url_updateLightGroup;
        List<Object> dataList = new ArrayList<Object>();
        // A missing "powerValue" makes split throw NullPointerException, and a non-String value
        // throws ClassCastException, before anything is sent.
        String[] powerData = ((String)params.get("powerValue")).split(",");
        for (String s : powerData) {
            // The pipe is escaped because split takes a regex. An entry with fewer than three
            // fields throws ArrayIndexOutOfBoundsException, and fields beyond the third are
            // ignored.
            String[] dataArray = s.split("\\|");
            Map<String, Object> maps = new HashMap<String, Object>();
            maps.put("startTime", dataArray[0]);
            maps.put("endTime", dataArray[1]);
            maps.put("power", dataArray[2]);
            dataList.add(maps);
        }
        params.put("powerList",dataList);
        // listCount is the number of comma segments as a string. An input with no commas still
        // counts as one entry.
        params.put("listCount", String.valueOf(powerData.length));
        String messageId="L0006";
        // Resets "power" to the raw schedule string, so the message carries both the parsed list
        // and the original text.
        params.put("power",params.get("powerValue"));
        sendRequest(actionId, dtuId, messageId, params);
    }

    /**
     * 更新灯组功率
     * @param dtuId
     * @param groupId
     * @param deviceType
     * @param power
     * @param type
     */
    public void updateLightGroupPowerL0006(String dtuId,String groupId,String deviceType,String power,String type,int connectTionId){
        // Unlike updateLightGroupPowerAutoL0006, this parses "power" rather than "powerValue". It
        // sends only when type is "1"; otherwise the call does nothing.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId", dtuId);
        params.put("groupId", groupId);
        params.put("deviceType", deviceType);
        params.put("power", power);
        params.put("type", type);
        if("1".equals(type)){
            int actionId = R.string.url_updateLightGroup;
            List<Object> dataList = new ArrayList<Object>();
            // Uses the same start|end|power, comma-separated format and fails on a short entry in
            // the same way as the L0006 builder above.
            String[] powerData = ((String)params.get("power")).split(",");
            for (String s : powerData) {
                String[] dataArray = s.split("\\|");
                Map<String, Object> maps = new HashMap<String, Object>();
                maps.put("startTime", dataArray[0]);
                maps.put("endTime", dataArray[1]);
                maps.put("power", dataArray[2]);
                dataList.add(maps);
            }
            params.put("powerList",dataList);
            params.put("listCount", String.valueOf(powerData.length));
            String messageId="L0006";
            sendRequest(actionId, dtuId, messageId, params);
        }

    }

    /**
     * General (manual) mode indirection, routed to the L0008 sender with the caller's power value
     * left as given.
     */
    public void updateLightGroupPowerGeneral(String dtuId, HashMap<String, Object> params) {
        updateLightGroupPowerGeneralL0008(dtuId, params);
    }

    public void updateLightGroupPowerGeneralL0008(String dtuId, HashMap<String, Object> params) {
        int actionId = R.string.url_updateLightGroup;
        String messageId="L0008";
        sendRequest(actionId, dtuId, messageId, params);
    }

    /**
     * 获取灯组自动功率
     * @param dtuId
     * @param groupId
     * @param deviceType
     */
    public void getAutoPowers(String dtuId,String groupId,String deviceType){
        // The map names the group whose automatic power schedule is requested under L0009.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId", dtuId);
        params.put("groupId", groupId);
        params.put("deviceType", deviceType);
        getAutoPowersL0009(dtuId, params);
    }

    public void getAutoPowersL0009(String dtuId, HashMap<String, Object> params) {
        int actionId = R.string.url_getAutoPowers;
        String messageId="L0009";
        sendRequest(actionId, dtuId, messageId, params);
    }

    /**
     * 查询灯控设备列表
     * @param dtuId
     * @param groupId
     * @param deviceType
     */
    public void getLightingRtuList(String dtuId,String groupId,String deviceType){
        // groupId limits the device list to one lighting group within the DTU.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId", dtuId);
        params.put("deviceType", deviceType);
        params.put("groupId", groupId);
        getLightingRtuListS0010(dtuId, params);
    }

    public void getLightingRtuListS0010(String dtuId, HashMap<String, Object> params) {
        int actionId = R.string.url_lightingRtuList;
        String messageId="S0010";
        sendRequest(actionId, dtuId, messageId, params);
    }

    /**
     * 查询灯控具体设备
     * @param dtuId
     * @param deviceType
     * @param rtuId
     */
    public void getLightingDetail(String dtuId,String deviceType,String rtuId){
        // rtuId selects the single lighting device whose details are requested with S0003.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId", dtuId);
        params.put("deviceType", deviceType);
        params.put("rtuId", rtuId);
        getLightingDetailS0003(dtuId, params);
    }

    public void getLightingDetailS0003(String dtuId,HashMap<String, Object> params ) {
        int actionId = R.string.url_lightingRtuDetail;
        String messageId="S0003";
        sendRequest(actionId, dtuId, messageId, params);
    }


    /**
     * 删除灯控设备
     * @param dtuId
     * @param deviceType
     * @param rtuList
     */
    public void deleteRtu(String dtuId,String deviceType,List<String> rtuList){
        // The whole list goes in under "rtuList", and its first element is also copied to "rtuId".
        // A null or empty list gives an empty rtuId while "rtuList" still holds the null or empty
        // value.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId", dtuId);
        params.put("deviceType", deviceType);
        params.put("rtuList", rtuList);
        String rtuId = "";
        if(rtuList != null && rtuList.size() > 0){
            rtuId = rtuList.get(0);
        }
        params.put("rtuId", rtuId);
        deleteRtuS0004(dtuId, params);
    }

    public void deleteRtuS0004(String dtuId, HashMap<String, Object> params){
        int actionId = R.string.url_deleteRtu;
        String messageId = "S0004";
        sendRequest(actionId, dtuId, messageId, params);
    }

    /**
     * 变更灯组
     * @param dtuId
     * @param deviceType
     * @param rtulList
     * @param oldGroupId
     * @param newGroupId
     */
    public void changeRtuGroup(String dtuId,String deviceType,List<String> rtulList,String oldGroupId,String newGroupId){
        // Like deleteRtu, it stores the full list and its first element. oldGroupId and newGroupId
        // describe the move and are sent with L0007.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId", dtuId);
        params.put("deviceType", deviceType);
        params.put("oldGroupId", oldGroupId);
        params.put("newGroupId", newGroupId);
        params.put("rtuList", rtulList);
        String rtuId = "";
        if(rtulList != null && rtulList.size() > 0){
            rtuId = rtulList.get(0);
        }
        params.put("rtuId", rtuId);
        changeRtuGroupL0007(dtuId, params);
    }

    public void changeRtuGroupL0007(String dtuId, HashMap<String, Object> params) {
        int actionId = R.string.url_changeRtuGroup;
        String messageId = "L0007";
        sendRequest(actionId, dtuId, messageId, params);
    }


    /**
     * 水肥详情设置
     * @param dtuId
     * @param deviceType
     * @param rtuId
     * @param settingType
     * @param value
     * @param type
     */
    public void settingDoser(String dtuId,String deviceType,String rtuId,String settingType,String value,int type){
        // The session id is read from SettingUtils at call time, so a session change after this
        // line is not reflected in the message.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", SettingUtils.getSessionId());
        params.put("dtuId", dtuId);
        params.put("deviceType", deviceType);
        params.put("rtuId", rtuId);
        params.put("key", settingType);
        params.put("value", value);
        params.put(settingType, value); // the D0003/D0004 builders read "ec"/"ph"
        // A null settingType throws NullPointerException here. "switch" with a value other than
        // "on" or "off", or any unrecognized type, sends nothing.
        if(settingType.equals("ec")){
            settingDoserD0003(dtuId, params);
        }else if(settingType .equals("ph")){
            settingDoserD0004(dtuId, params);
        }else if(settingType .equals("switch") && "on".equals(value)){
            settingDoserD0001(dtuId, params);
        }else if(settingType .equals("switch") &&  "off".equals(value)){
            settingDoserD0002(dtuId, params);
        }
    }

    /**
     * All four doser setters share the updateDoser action. Only the message id tells the device
     * whether this is EC, pH, switch on or switch off.
     */
    public void settingDoserD0003(String dtuId,HashMap<String, Object> params ){
        int actionId = R.string.url_updateDoser;
        String messageId="D0003";
        sendRequest(actionId, dtuId, messageId, params);
    }

    public void settingDoserD0004(String dtuId,HashMap<String, Object> params ){
        int actionId = R.string.url_updateDoser;
        String messageId="D0004";
        sendRequest(actionId, dtuId, messageId, params);
    }

    public void settingDoserD0001(String dtuId,HashMap<String, Object> params ){
        int actionId = R.string.url_updateDoser;
        String messageId="D0001";
        sendRequest(actionId, dtuId, messageId, params);
    }

    public void settingDoserD0002(String dtuId,HashMap<String, Object> params ){
        int actionId = R.string.url_updateDoser;
        String messageId="D0002";
        sendRequest(actionId, dtuId, messageId, params);
    }

    /**
     * 添加调节阀
     * @param dtuId
     * @param deviceType
     */
    public void addDoser(String dtuId,String deviceType){
        // rtuId is set to an empty string because the device to add has no id yet.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId", dtuId);
        params.put("deviceType", deviceType);
        params.put("rtuId", "");
        addDoserD0021(dtuId, params);
    }

    public void addDoserD0021(String dtuId,HashMap<String, Object> params ){
        int actionId = R.string.url_addDoser;
        String messageId="D0021";
        sendRequest(actionId, dtuId, messageId, params);
    }

    /**
     * 卷膜控制
     * @param temp1
     * @param dim
     * @param enable1
     * @param temp2
     * @param enable2
     */
    public void updateTempSet(String temp1,String dim,String enable1,String temp2,String enable2,String dtuId,int connectionId){
        // The session id is fetched at call time, and both temperature thresholds and their enable
        // flags travel as strings in one T0000 message.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", SettingUtils.getSessionId());
        params.put("temp1", temp1);
        params.put("dim", dim);
        params.put("enable1", enable1);
        params.put("temp2", temp2);
        params.put("enable2", enable2);
        params.put("dtuId", dtuId);
        updateTempSetT0000(dtuId, params);
    }


    public void updateTempSetT0000(String dtuId,HashMap<String, Object> params ) {
        int actionId = R.string.url_updateTemSet;
        String messageId="T0000";
        sendRequest(actionId, dtuId, messageId, params);
    }


    /**
     * 查询卷膜设备详情
     * @param dtuId
     */
    public void getTemDetail(String dtuId){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId", dtuId);
        getTemDetailT0003(dtuId, params);
    }

    public void getTemDetailT0003(String dtuId,HashMap<String, Object> params){
        int actionId = R.string.url_tempDetail;
        String messageId="T0003";
        sendRequest(actionId, dtuId, messageId, params);
    }


    /**
     * 同步时间
     * @param dtuId
     * @param date
     * @param time
     */
    public void SynSysTime(String dtuId,String date,String time){
        // The keys "Date" and "Time" are capitalized, unlike the other keys in this class.
        // Whatever reads the map must use these exact spellings.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId", dtuId);
        params.put("Date", date);
        params.put("Time", time);
        int actionId = R.string.url_synSysTime;
        String messageId = "S0001";
        sendRequest(actionId, dtuId, messageId, params);
    }

    /**
     * 添加设备
     * @param dtuId
     * @param model
     * @param groupId
     */
    public void matchCode(String dtuId,String model,String groupId){
        // Sends S0002 with the model and target group. revocationMatchCode sends the same three
        // keys under S0019.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId", dtuId);
        params.put("model", model);
        params.put("groupId", groupId);
        int actionId = R.string.url_matchCode;
        String messageId = "S0002";
        sendRequest(actionId, dtuId, messageId, params);
    }

    /**
     * 撤销设备
     * @param dtuId
     * @param model
     * @param groupId
     */
    public void revocationMatchCode(String dtuId,String model,String groupId){
        // Mirrors matchCode with the same parameters, but uses the revocation action and message
        // id S0019.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId", dtuId);
        params.put("model", model);
        params.put("groupId", groupId);
        int actionId = R.string.url_revocationMatchCode;
        String messageId = "S0019";
        sendRequest(actionId, dtuId, messageId, params);
    }

    /**
     * 手动添加水肥机DTU
     * @param dtuId
     * @param rtuId
     * @param rtuName
     */
    public void matchCodeTwo(String dtuId,String rtuId,String rtuName){
        // Manual addition uses an explicit rtuId and rtuName instead of the model and group used
        // by matchCode.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId", dtuId);
        params.put("rtuId", rtuId);
        params.put("rtuName", rtuName);
        int actionId = R.string.url_matchCodeTwo;
        String messageId = "S0015";
        sendRequest(actionId, dtuId, messageId, params);
    }

    /**
     * 手动添加灯控DTU
     * @param dtuId
     * @param model
     * @param groupId
     */
    public void matchCodeThree(String dtuId,String model,String groupId){
        // Carries the same keys as matchCode but is sent under the matchCodeThree action and
        // S0016.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId", dtuId);
        params.put("model", model);
        params.put("groupId", groupId);
        int actionId = R.string.url_matchCodeThree;
        String messageId = "S0016";
        sendRequest(actionId, dtuId, messageId, params);
    }

    /**WiFi配置
     * @param ssid
     * @param password
     */
    public void wifiConfig(String dtuId,String ssid,String password ,String DHCPMode,String netIP,String netDNS){
        // SSID and password are stored in the map as plain strings. Any protection happens only
        // when the serialized message is encrypted in sendRequest. The DHCP mode goes under the
        // key "dhcpMolde" exactly as written.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId", dtuId);
        params.put("ssid", ssid );
        params.put("password",password );
        params.put("dtuId", dtuId);
        params.put("dhcpMolde", DHCPMode);
        params.put("netIP", netIP);
        params.put("netDNS", netDNS);
        int actionId = R.string.url_wifiConfig;
        String messageId = "S0013";
        sendRequest(actionId, dtuId, messageId, params);
    }

    /**
     * 获取DTU的WIFI配置
     * @param dtuId
     */
    public void getWifiConfigByBT (String dtuId){
        // Asks the DTU for its stored Wi-Fi settings with S0020. Only dtuId is sent.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId",dtuId);
        int actionId = R.string.url_get_wifiConfig;
        String messageId = "S0020";
        sendRequest(actionId, dtuId, messageId, params);
    }

    /**
     * 给buf填充
     * @param str
     * @param buf
     */
    private String padding(String str,int buf,String item){
        // Appends item once for each byte short of buf, counting length in bytes of the platform
        // default charset. For example, "ab" with buf 5 and item "0" gives "ab000". If the string
        // already has buf or more bytes, it is returned unchanged, and a multi-character item can
        // overshoot buf.
        int length = str.getBytes().length;
        for (int i = 0; i < buf - length; i++) {
            str +=item;
        }
        return str;
    }


    /**
     * q升级固件
     * @param dtuId
     * @param len
     * @param CRC16
     */
    public void updateFirmware(String dtuId,int len,int CRC16){
        // Length and CRC16 go into the map as boxed Integers, not strings. They announce the image
        // that uploadFirmware will then send in packets.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId",dtuId);
        params.put("firmwareLen",len);
        params.put("CRC16",CRC16);
        int actionId = R.string.url_updateFirmware;
        String messageId = "S0014";
        sendRequest(actionId, dtuId, messageId, params);
    }

    /**
     * 上传固件
     * @param dtuId
     * @param packNumber
     * @param packLen
     * @param cRC16
     * @param packData
     */
    public void uploadFirmware(String dtuId,int packNumber,int packLen,int cRC16,byte[] packData){
        // The packet bytes are not placed in the map. They go to sendRequestS0023 as a separate
        // argument so the message builder can append them as raw data.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dtuId",dtuId);
        params.put("packNumber",packNumber);
        params.put("packLen",packLen);
        params.put("cRC16",cRC16);
        int actionId = R.string.url_uploadFirmware;
        String messageId = "S0023";
        sendRequestS0023(actionId, dtuId, messageId, params,packData);
    }

    private void sendRequestS0023(int actionId, String dtuId, String messageId, HashMap<String, Object> params,
                                 byte[] packData ) {
        // Follows the same steps as sendRequest, except that the message is built by
        // getRequestMessageS0023 with packData. It logs the hex dump of the final bytes rather
        // than the message id.
        BCListenerManager.CURRENT_ACTION = actionId;
        String action = Utils.getStringById(actionId);
        Request request = new Request(action,dtuId, messageId, params);
        request.getUuid();
        setRequest(request);
        byte[] requestBytes = AnalysisBtRequest.getRequestMessageS0023(request,packData);
        byte[] requestData;
        // With encryption on, the AES ciphertext is hex-encoded and then CR LF is appended. With
        // encryption off, the serialized bytes get CR LF directly.
        if (NccsConfig.IS_BLUETOOTH_ENCRYPT) {
            byte[] requestEncode = AESUtil.encrypt(requestBytes);
            byte[] requestEncodeHex = HexUtil.encode(requestEncode);
            requestData = TypeConvert.byteMerge(requestEncodeHex, "\r\n".getBytes());
        }else{
            requestData = TypeConvert.byteMerge(requestBytes,"\r\n".getBytes());
        }
        LOG.i(BTCommunication, "\r\n");
        LOG.i(BTCommunication, "————————————————————————————————————————从现在开始进行一次交互————————————————————————————");
        LOG.i(BTCommunication, " ----------------------开始发送  -------------------- ");
        Log.i(TAG, "request:" + request);
        Log.i(TAG, "request HEX:" + Hex.bytesToHexString(requestData));
        // The actual Bluetooth write happens off the calling thread. The caller returns as soon as
        // the task is queued, not when the data is sent.
        CThreadUtils.runInBackground( new SendRunnable(requestData,request) );
    }


    /**
     * Non-static inner class, so it keeps a reference to the enclosing client and reads its ble
     * field only when run() executes.
     */
    class SendRunnable implements Runnable{

        private byte[] requestData;
        private Request request;

        public SendRunnable(byte[] requestData,Request request){
            this.requestData=requestData;
            this.request=request;
        }

        @Override
        public void run() {
            // The request travels with the bytes, so the transport receives the Request object
            // this payload was built from even if the client's request field has since been
            // replaced.
            ble.sendBT(requestData,request);
        }
    }

    /**
     * Common send path for every command except firmware packets. It sets the shared action and
     * current request, serializes, optionally encrypts, and queues a background write.
     */
    private void sendRequest(int actionId, String dtuId, String messageId, HashMap<String, Object> params) {
        // The field is static, so it is shared across all BluetoothClient instances and holds the
        // action of whichever send ran last.
        BCListenerManager.CURRENT_ACTION = actionId;
        String action = Utils.getStringById(actionId);
        Request request = new Request(action,dtuId, messageId, params);
        request.getUuid();
        setRequest(request);
        byte[] requestBytes = AnalysisBtRequest.getRequestMessage(request);

        byte[] requestData;
        // The ciphertext is hex-encoded before CR LF is appended, so the transmitted frame is the
        // hex text of the encrypted message followed by the line ending.
        if (NccsConfig.IS_BLUETOOTH_ENCRYPT) {
            byte[] requestEncode = AESUtil.encrypt(requestBytes);
            byte[] requestEncodeHex = HexUtil.encode(requestEncode);
            requestData = TypeConvert.byteMerge(requestEncodeHex, "\r\n".getBytes());
        }else{
            // Without encryption, the serialized message bytes are sent as they are, followed by
            // CR LF.
            requestData = TypeConvert.byteMerge(requestBytes,"\r\n".getBytes());
        }
        LOG.i(BTCommunication, "\r\n");
        LOG.i(BTCommunication, "————————————————————————————————————————从现在开始进行一次交互————————————————————————————");
        LOG.i(BTCommunication," 发送的请求："+ request.getMessageID());
        Log.i(TAG, "request bt:" + request);
        // Each call queues its own SendRunnable. Ordering between several rapid sends depends on
        // how CThreadUtils schedules background tasks.
        CThreadUtils.runInBackground( new SendRunnable(requestData,request) );
    }
}
