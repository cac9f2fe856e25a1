/*
 * Turns a request map into a JSON reply string by dispatching on its action value. Each branch
 * writes a messageId into the same paramMap, calls HttpSocketClient.sendMessage one or more times,
 * and passes every reply through checkResponseResult. It then copies chosen reply fields into
 * jsonMap, which JsonUtil.dataResult wraps as responseBody. Because paramMap is shared and
 * mutated, later sends see keys set by earlier ones. Any exception inside the switch turns the
 * outcome into code "2000", whatever jsonMap already holds.
 */
package com.solvotec.nccs.bluetooth.parse;

import com.solvotec.nccs.bluetooth.BleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Test {

    /**
     * Set through the setter, but handleData never reads it.
     */
    private BleService bs;

    public BleService getBs() {
        return bs;
    }

    public void setBs(BleService bs) {
        this.bs = bs;
    }

    /**
     * The empty reCode and reMsg stand for success: dataResult replaces them with "1000" and its
     * default message unless the catch block overwrites them.
     */
    @SuppressWarnings("unchecked")
    public String handleData(Map<String,Object> paramMap){
        String reCode = "";
        String reMsg = "";
        String response = "";
        // A non-String action throws ClassCastException here, outside the try, so it propagates to
        // the caller instead of producing a "2000" reply.
        String action = (String)paramMap.get("action");
        Map<String, Object> responseMap = null;
        // Always handed to dataResult as non-null, so the reply always has a responseBody, empty
        // when the action matches no case.
        Map<String, Object> jsonMap = new HashMap<String, Object>(); //封装服务器返回数据
        try{
            // A null action makes the string switch throw NullPointerException, which the catch
            // turns into "2000". An unknown action matches no case and returns an empty body with
            // code "1000".
            switch (action) {
                case "dtuDetail":
                    Map<String, Object> dmap = null;
                    List<Object> tmp = new ArrayList<Object>();
                    //照明
                    dmap = new HashMap<String, Object>();
                    //获取组数量
                    paramMap.put("messageId", "S0007");
                    responseMap = HttpSocketClient.sendMessage(paramMap);
                    checkResponseResult(responseMap);
                    dmap.put("deviceType", "lighting");
                    dmap.put("groupCount", (String) responseMap.get("numberOfGroup"));
                    //获取灯数量
                    paramMap.put("messageId", "S0006");
                    responseMap = HttpSocketClient.sendMessage(paramMap);
                    checkResponseResult(responseMap);
                    List<Map<String, Object>> dlightList = (List<Map<String, Object>>) responseMap.get("rtuList");
                    int rtuCount = 0;
                    int doserCount = 0;
                    // Example: rtuTypes "1","2","1","3" give rtuCount 2 and doserCount 1, and any
                    // other type is ignored. An entry without rtuType throws on toString.
                    for (int i = 0; i < dlightList.size(); i++) {
                        Map<String, Object> rtu = dlightList.get(i);
                        String rtuType = rtu.get("rtuType").toString();
                        if (rtuType.equals("1")) {
                            rtuCount++;
                        } else if (rtuType.equals("2")) {
                            doserCount++;
                        }
                    }
                    dmap.put("rtuCount", rtuCount + "");
                    tmp.add(dmap);
                    //加药
                    dmap = new HashMap<>();
                    dmap.put("deviceType", "doser");
                    dmap.put("groupCount", doserCount + "");
                    // The doser row reuses the single doser tally for both groupCount and
                    // rtuCount.
                    dmap.put("rtuCount", doserCount + "");
                    tmp.add(dmap);

                    jsonMap.put("typeList", tmp);
                    break;
                case "updateLightGroup":
                    // A missing type key throws NullPointerException here and yields a failure
                    // reply.
                    if (paramMap.get("type").equals("1")) {
                        // keep the requested schedule before the power flag is overwritten
                        String powerParam = (String) paramMap.get("power");
                        paramMap.put("messageId", "L0008");
                        // The first send switches the group to auto, while the saved powerParam
                        // keeps the caller's schedule string.
                        paramMap.put("power", "auto");
                        responseMap = HttpSocketClient.sendMessage(paramMap);
                        checkResponseResult(responseMap);
                        List<Object> powerList = new ArrayList<>();
                        // checkResponseResult has already thrown on a null reply or "R". This gate
                        // only skips the schedule when the code is some other value, and then the
                        // send below repeats L0008 with power "auto".
                        if (responseMap != null && responseMap.get("replyCode").toString().equals("A")) {
                            // Example: "06:00|18:00|80,18:00|22:00|50" gives two entries, the
                            // first with startTime 06:00, endTime 18:00 and power 80, and
                            // listCount 2. A segment with fewer than three parts throws
                            // ArrayIndexOutOfBoundsException.
                            String[] tmps = powerParam.split(",");
                            for (String strs : tmps) {
                                // The pipe is escaped because split takes a regular expression, in
                                // which a bare | means alternation.
                                String[] s = strs.split("\\|");
                                Map<String, Object> dmaps = new HashMap<String, Object>();
                                dmaps.put("startTime", s[0]);
                                dmaps.put("endTime", s[1]);
                                dmaps.put("power", s[2]);
                                powerList.add(dmaps);
                            }
                            // The L0006 send below carries powerList and listCount along with
                            // power still set to "auto".
                            paramMap.put("powerList", powerList);
                            paramMap.put("listCount", tmps.length);
                            paramMap.put("messageId", "L0006");


                        }
                    } else {
                        // Other types send L0008 with the caller's own power value unchanged.
                        paramMap.put("messageId", "L0008");
                    }
                    // This one send serves both branches, so type "1" makes two sends in total.
                    responseMap = HttpSocketClient.sendMessage(paramMap);
                    checkResponseResult(responseMap);
                    break;
                case "tempSet":
                    paramMap.put("messageId", "T0003");
                    responseMap = HttpSocketClient.sendMessage(paramMap);
                    checkResponseResult(responseMap);

                    // Reply fields are copied as-is, and an absent field becomes a null value in
                    // the body.
                    jsonMap.put("temp1", responseMap.get("temp1"));
                    jsonMap.put("dim", responseMap.get("dim"));
                    jsonMap.put("enable1", responseMap.get("enable1"));
                    jsonMap.put("temp2", responseMap.get("temp2"));
                    jsonMap.put("enable2", responseMap.get("enable2"));

                    break;
                case "addDoser":
                    paramMap.put("messageId", "D0021");
                    responseMap = HttpSocketClient.sendMessage(paramMap);
                    checkResponseResult(responseMap);

                    jsonMap.put("doserId", responseMap.get("doserId"));
                    jsonMap.put("doserName", responseMap.get("doserName"));
                    break;
                case "addGroup":
                    paramMap.put("messageId", "S0017");
                    responseMap = HttpSocketClient.sendMessage(paramMap);
                    checkResponseResult(responseMap);
                    String groupId = (String) responseMap.get("groupId");
                    String groupName = (String) responseMap.get("groupName");

                    jsonMap.put("groupId", groupId);
                    jsonMap.put("groupName", groupName);
                    break;
                case "deleteGroup":
                    paramMap.put("messageId", "S0018");
                    responseMap = HttpSocketClient.sendMessage(paramMap);
                    checkResponseResult(responseMap);
                    break;
                case "updateTemSet":
                    paramMap.put("messageId", "T0000");
                    responseMap = HttpSocketClient.sendMessage(paramMap);
                    checkResponseResult(responseMap);
                    break;
                case "lightGroupStatus":
                    List<Object> lightList = new ArrayList<Object>();
                    paramMap.put("messageId", "S0010");
                    responseMap = HttpSocketClient.sendMessage(paramMap);
                    checkResponseResult(responseMap);
                    List<Map<String, String>> ls1 = (List<Map<String, String>>) responseMap.get("rtuList");

                    for (Map<String, String> m1 : ls1) {
                        Map<String, Object> dmap1 = new HashMap<String, Object>();
                        dmap1.put("rtuId", m1.get("rtuId"));
                        dmap1.put("status", m1.get("rtuStatus"));
                        dmap1.put("rtuName", m1.get("rtuName"));
                        lightList.add(dmap1);
                    }

                    jsonMap.put("lightList", lightList);
                    break;
                case "updateDoser":
                    // A null key throws. A key that matches no branch, such as switch with a value
                    // other than on or off, leaves messageId as it already was in paramMap and
                    // still sends.
                    if (paramMap.get("key").equals("ec")) {
                        paramMap.put("messageId", "D0003");
                    } else if (paramMap.get("key").equals("ph")) {
                        paramMap.put("messageId", "D0004");
                    } else if (paramMap.get("key").equals("switch") && paramMap.get("value").equals("on")) {
                        paramMap.put("messageId", "D0001");
                    } else if (paramMap.get("key").equals("switch") && paramMap.get("value").equals("off")) {
                        paramMap.put("messageId", "D0002");
                    }
                    responseMap = HttpSocketClient.sendMessage(paramMap);
                    checkResponseResult(responseMap);
                    break;
                case "deleteRtu":
                    // Both device types send the same S0004 code. Any other deviceType leaves
                    // messageId as it already was.
                    if (paramMap.get("deviceType").equals("lighting")) {
                        paramMap.put("messageId", "S0004");
                    } else if (paramMap.get("deviceType").equals("doser")) {
                        paramMap.put("messageId", "S0004");
                    }
                    responseMap = HttpSocketClient.sendMessage(paramMap);
                    checkResponseResult(responseMap);
                    break;
                case "changeRtuGroup": //单灯分组
                    // The rtuList value is copied under rtuId, and rtuList itself stays in the
                    // request.
                    paramMap.put("rtuId", paramMap.get("rtuList"));
                    paramMap.put("messageId", "L0007");
                    responseMap = HttpSocketClient.sendMessage(paramMap);
                    checkResponseResult(responseMap);
                    break;
                case "temp":
                    paramMap.put("messageId", "T0001");
                    responseMap = HttpSocketClient.sendMessage(paramMap);
                    checkResponseResult(responseMap);

                    jsonMap.put("temp", responseMap.get("temp"));
                    break;
                case "lightDetail":
                    paramMap.put("messageId", "S0003");
                    responseMap = HttpSocketClient.sendMessage(paramMap);
                    checkResponseResult(responseMap);
                    // The group power shown to the caller comes from the reply's model02 field.
                    String power = (String) responseMap.get("model02");

                    jsonMap.put("rtuId", responseMap.get("rtuId"));
                    jsonMap.put("power", power);
                    break;
                // Unlike the other actions, this label includes the ".action" suffix, so callers
                // must send it exactly.
                case "groupList.action":
                    paramMap.put("messageId", "S0008");
                    responseMap = HttpSocketClient.sendMessage(paramMap);
                    checkResponseResult(responseMap);
                    List<Map<String, String>> l = (List<Map<String, String>>) responseMap.get("groupList");

                    // messageId is set once before the loop, and each pass only replaces groupId.
                    // After the loop, paramMap keeps the last group's id.
                    paramMap.put("messageId", "S0009");
                    List<Object> gs = new ArrayList<Object>();
                    for (Map<String, String> m : l) {
                        paramMap.put("groupId", m.get("groupId"));
                        responseMap = HttpSocketClient.sendMessage(paramMap);
                        checkResponseResult(responseMap);
                        Map<String, Object> dmap1 = new HashMap<String, Object>();
                        dmap1.put("groupId", m.get("groupId"));
                        dmap1.put("groupName", m.get("groupName"));
                        // The light count comes from the per-group S0009 reply, while the name and
                        // power come from the S0008 list entry.
                        dmap1.put("num", responseMap.get("numberOfLights"));
                        dmap1.put("power", m.get("groupPower"));
                        gs.add(dmap1);
                    }

                    jsonMap.put("groupList", gs);
                    break;
                case "doserList":
                    paramMap.put("messageId", "S0012");
                    responseMap = HttpSocketClient.sendMessage(paramMap);
                    checkResponseResult(responseMap);
                    List<Map<String, String>> ls2 = (List<Map<String, String>>) responseMap.get("doserList");

                    List<Object> doserList = new ArrayList<Object>();
                    for (Map<String, String> m2 : ls2) {
                        // Each doser is queried by placing its doserId under rtuId. An empty
                        // doserList makes no further sends and returns an empty list.
                        paramMap.put("rtuId", m2.get("doserId"));
                        paramMap.put("messageId", "D0000");
                        responseMap = HttpSocketClient.sendMessage(paramMap);
                        checkResponseResult(responseMap);
                        Map<String, Object> dmap1 = new HashMap<String, Object>();
                        dmap1.put("doserId", responseMap.get("doserId"));
                        dmap1.put("doserName", m2.get("doserName"));
                        dmap1.put("ec", responseMap.get("ec"));
                        // The reply key "p.h" is exposed as "ph", and status is exposed as isOn.
                        dmap1.put("ph", responseMap.get("p.h"));
                        dmap1.put("ratios", responseMap.get("ratios"));
                        dmap1.put("isOn", responseMap.get("status"));
                        dmap1.put("temp", responseMap.get("temp"));
                        doserList.add(dmap1);
                    }

                    jsonMap.put("doserList", doserList);
                    break;
                case "groupConfigDetail":
                    paramMap.put("messageId", "L0009");
                    responseMap = HttpSocketClient.sendMessage(paramMap);
                    checkResponseResult(responseMap);
                    // A reply without powerList makes the loop throw NullPointerException, which
                    // becomes a failure reply.
                    List<Map<String, String>> ls3 = (List<Map<String, String>>) responseMap.get("powerList");

                    List<Object> autoList = new ArrayList<Object>();
                    for (Map<String, String> m3 : ls3) {
                        Map<String, Object> dmap1 = new HashMap<String, Object>();
                        dmap1.put("startTime", m3.get("startTime"));
                        dmap1.put("endTime", m3.get("endTime"));
                        dmap1.put("power", m3.get("power"));
                        autoList.add(dmap1);
                    }

                    jsonMap.put("autoList", autoList);
                    break;
            }
        }catch (Exception e){
            // Every failure, whether a rejected reply, a bad cast or a missing key, gets the same
            // code and message. Keys put into jsonMap before the failure still reach responseBody.
            e.printStackTrace();
            reCode = "2000";
            reMsg = "处理失败";
        }
        response = JsonUtil.dataResult(jsonMap, reCode, reMsg);
        return response;
    }

    /**
     * Throws a plain Exception when the reply is null or its replyCode equals "R". A reply without
     * replyCode throws NullPointerException, and any other code, not only "A", passes.
     */
    public void checkResponseResult(Map<String,Object> responseMap) throws Exception{
        if(responseMap == null){
            throw new Exception();
        }else{
            if(responseMap.get("replyCode").equals("R")){
                throw new Exception();
            }
        }
    }

}
