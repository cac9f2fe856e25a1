/*
 * Builds and sends the requests this Android client makes to its server: accounts, DTU units,
 * lighting groups, dosers, temperature control, feedback, products and firmware upgrades. Most
 * public methods fill a mutable string map with request fields, usually including the session id
 * read from SettingUtils. They then call sendRequest with a string resource id that names the
 * endpoint and, optionally, a connection id that comes back with the answer, so callers can tell
 * apart requests to one endpoint. sendRequest reports a network error at once when offline;
 * otherwise it adds the mobile number, timestamp, remark and channel fields, encrypts the map with
 * EncryptUtil's shared cipher, IV and key, and hands both maps to the inherited sender. The
 * public-key and version requests bypass this path, and stored offline commands go through
 * sendRequestFromSqlite.
 */
package com.solvotec.nccs.action;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.solvotec.frame.action.AsyncHttpClient;
import com.solvotec.frame.action.HttpResponseListener;
import com.solvotec.frame.net.http.Request;
import com.solvotec.frame.util.LOG;
import com.solvotec.frame.util.security.MessageDigestUtils;
import com.solvotec.nccs.FarmApplication;
import com.solvotec.nccs.R;
import com.solvotec.nccs.bean.Command;
import com.solvotec.nccs.utils.DateFormatUtil;
import com.solvotec.nccs.utils.EncryptUtil;
import com.solvotec.nccs.utils.SettingUtils;
import com.solvotec.nccs.utils.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据请求(所有接口)
 * 
 */
public class FarmAction extends AsyncHttpClient {
	private static final String TAG = FarmAction.class.getSimpleName();

	/**
	 * Responses and errors for the requests built here go to this listener, which the parent
	 * exposes as mHttpDataHandler and which every method in this class reports to.
	 */
	public FarmAction(HttpResponseListener httpDataHandler) {
		super(httpDataHandler);
	}
	public FarmAction(HttpResponseListener httpDataHandler, boolean isInitEncrpt) {
		super(httpDataHandler);
	}
	
	// 请求RSA公钥
	public void getRSAPublicKey() {
		// Built directly as a Request with no parameters and with response decryption turned off,
		// so it never goes through the encrypting sendRequest and does not read EncryptUtil's
		// cipher, IV or key.
		final int urlId = R.string.url_getPublicKey;

		// The connectivity check comes before any Request is built: when offline, the listener is
		// told at once with code 8, the net_error text and connection id -1, and nothing is sent.
		if (!Utils.isConnect()) {
			mHttpDataHandler.response(
					8,
					FarmApplication.getInstance().getString(R.string.net_error),
					urlId, -1);
		} else {
			Request request = new Request(urlId, null, mHttpDataHandler,
					0, 3,
					false, false);
			request.setDecrypt(false);
			sendRequest(request);
		}
	}
	
	// app版本更新信息
	public void getUpdateInfo() {
		// Takes the same direct, unencrypted path as getRSAPublicKey and differs only in the
		// endpoint resource.
		final int urlId = R.string.url_getVersion;

		if (!Utils.isConnect()) {
			mHttpDataHandler.response(
					8,
					FarmApplication.getInstance().getString(R.string.net_error),
					urlId, -1);
		} else {
			Request request = new Request(urlId, null, mHttpDataHandler,
					0, 3,
					false, false);
			request.setDecrypt(false);
			sendRequest(request);
		}
	}

	// 获取广告页
	public void getAd() {
		// The map must stay mutable even when empty, because sendRequest adds the common fields to
		// it, and those fields are then all the server receives.
		Map<String, String> params = new HashMap<String, String>();
		final int urlId = R.string.url_getAd;
		sendRequest(urlId, params);
	}

	// 修改密码
	public void changePassword(String sessionId, String oldPassword,
			String password) {
		Map<String, String> params = new HashMap<>();
		params.put("sessionId", sessionId);
		// Both passwords travel as MD5 digests rather than plain text. The old one is always
		// hashed and sent, while the new one is added only when it is non-null and non-empty, so
		// an empty new password produces a request with no password field.
		String encryptedOldPassword = MessageDigestUtils.MD5(oldPassword);
		if (!"".equals(password) && password != null) {
			params.put("password", MessageDigestUtils.MD5(password));
		}
		params.put("oldPassword", encryptedOldPassword);
		final int urlId = R.string.url_changePassword;
		sendRequest(urlId, params);
	}

	/*
	 * 修改个人资料
	 * 
	 * @param type 1-修改电话 2-昵称
	 */
	public void changeMyInfo(String sessionId, int type, String newInfo) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionId", sessionId);

		// Type 1 sends the value as phone and type 2 as name; any other type sends only the
		// session id. The type is also passed on as the connection id, so the response handler can
		// tell which field was changed.
		switch (type) {
		case 1:
			params.put("phone", newInfo);
			break;
		case 2:
			params.put("name", newInfo);
			break;
		}
		final int urlId = R.string.url_changePersonalInfo;
		sendRequest(urlId, params, type);
	}
	
	// 注册
	public void register(String email, String name, String phone,
			String password, String confirmPassword) {
		Map<String, String> params = new HashMap<>();
		params.put("email", email);
		params.put("name", name);
		params.put("phone", phone);
		// Password and confirmation are hashed separately; equal inputs give equal MD5 digests, so
		// the two sent fields match exactly when the typed values match.
		String ePassword = MessageDigestUtils.MD5(password);
		params.put("password", ePassword);
		String eConfirmPassword = MessageDigestUtils.MD5(confirmPassword);
		params.put("confirmPassword", eConfirmPassword);
		final int urlId = R.string.url_register;
		sendRequest(urlId, params);
	}
	
	// 登录
	public void login(String username, String password,
			int type, String deviceNumber) {
		Map<String, String> params = new HashMap<String, String>();
		// The username goes under the email key. The type argument is not sent as a field; it only
		// becomes the connection id returned with the response.
		String ePassword = MessageDigestUtils.MD5(password);
		params.put("email", username);
		params.put("password", ePassword);
		params.put("deviceNumber", deviceNumber);
		final int urlId = R.string.url_login;
		sendRequest(urlId, params, type);
	}
	
	// 忘记密码时，发送邮件验证码
		public void sendEamilCode(String userName) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("email", userName);
			final int urlId = R.string.url_sendEamilCode;
			sendRequest(urlId, params);
		}

		// 忘记密码后, 重置密码
		public void resetPassword(String customerId, String code, String password) {
			Map<String, String> params = new HashMap<String, String>();
			String encryptedPassword = MessageDigestUtils.MD5(password);
			params.put("customerId", customerId);
			params.put("code", code);
			params.put("password", encryptedPassword);
			final int urlId = R.string.url_resetPassword;
			sendRequest(urlId, params);
		}
		
		// 获取账号信息
		public void getAccountInfo(int type) {
			Map<String, String> params = new HashMap<String, String>();
			// The session id comes from SettingUtils rather than from an argument, so one must
			// already be stored; renewalInd is always sent as "Y".
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("renewalInd", "Y");
			final int urlId = R.string.url_getAcountInfo;
			sendRequest(urlId, params, type);
		}

		// 添加用户
		public void addUser(String username, String password) {
			Map<String, String> params = new HashMap<>();
			params.put("sessionId", SettingUtils.getSessionId());
			String ePassword = MessageDigestUtils.MD5(password);
			params.put("email", username);
			params.put("password", ePassword);
			final int urlId = R.string.url_addUser;
			sendRequest(urlId, params);
		}

		/*
		 * 登出
		 */
		public void logout(String sessionId) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("sessionId", sessionId);
			final int urlId = R.string.url_loyout;
			sendRequest(urlId, params);
		}
		
		//修改账户信息
		public void updateAccountInfo(String name, String sex, String age, String address,
				String emergencyContactName, String emergencyContactEmail, String emergencyContactPhone) {
			Map<String, String> params = new HashMap<>();
			params.put("name", name);
			params.put("sex", sex);
			params.put("age", age);
			params.put("address", address);
			// Unlike most account calls, the editable fields are taken as they are, so null
			// arguments are put into the map unchanged.
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("emergencyContactName", emergencyContactName);
			params.put("emergencyContactEmail", emergencyContactEmail);
			params.put("emergencyContactPhone", emergencyContactPhone);
			final int urlId = R.string.url_updateAcountInfo;
			sendRequest(urlId, params);
		}
		
		// 修改DTU名字
		public void renameDTU(String sessionId, String dtuId, String selfDefinedName) {
			Map<String, String> params = new HashMap<>();
			params.put("sessionId", sessionId);
			params.put("dtuId", dtuId);
			params.put("selfDefinedName", selfDefinedName);
			final int urlId = R.string.url_renameDTU;
			sendRequest(urlId, params);
		}

		// 绑定DTU
		public void bindDTU(String sessionId, String serialNumber) {
			Map<String, String> params = new HashMap<>();
			params.put("sessionId", sessionId);
			params.put("serialNumber", serialNumber);
			final int urlId = R.string.url_bindDTU;
			sendRequest(urlId, params);
		}
		
		//获得DTU列表
		public void getDtuList(String sessionId, int type) {
			// The type argument is the connection id, letting several screens share this endpoint
			// and still route their answers.
			Map<String, String> params = new HashMap<>();
			params.put("sessionId", sessionId);
			final int urlId = R.string.url_getDtuList;
			sendRequest(urlId, params, type);
		}
		
		
		/*
		 * 解绑DTU
		 */
		public void unBindDtu(String sessionId, String dtuId) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("sessionId", sessionId);
			params.put("dtuId", dtuId);
			final int urlId = R.string.url_deteleDtu;
			sendRequest(urlId, params);
		}
		
		

		/*
		 * 帮助协议
		 */
		public void getAgreement(String type) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", type);
			// Paging is fixed to the first page of ten items; getNewsHelpCenterType calls the same
			// endpoint but lets the caller choose the paging.
			params.put("pageIndex", "1");
			params.put("pageSize", "10");
			final int urlId = R.string.url_getNewsHelpCentry;
			sendRequest(urlId, params);
		}
		
		
		//获取DTU详情
		public void getDtuDetail(String dtuId) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("dtuId", dtuId);
			final int urlId = R.string.url_dtuDetail;
			sendRequest(urlId, params);
		}
		

		/*
		 *发送邮件激活 
		 */
		public void sendActivateEmail() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			final int urlId = R.string.url_sendActivateEmail;
			sendRequest(urlId, params);
		}
		
		// 新闻
		public void getNews() {
			Map<String, String> params = new HashMap<String, String>();
			final int urlId = R.string.url_getNews;
			sendRequest(urlId, params);
		}

		// 帮助中心
		public void getNewsHelpCenterType(String type, String pageIndex,
				String pageSize) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", type);
			params.put("pageIndex", pageIndex);
			params.put("pageSize", pageSize);
			final int urlId = R.string.url_getNewsHelpCentry;
			sendRequest(urlId, params);
		}
		
		// 商品的详情页
		public void getNanoluxProductsDetali(String type, String id) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", type);
			params.put("id", id);
			final int urlId = R.string.url_getNanoluxProductsDetali;
			sendRequest(urlId, params);
		}
		
		//  反馈
		public void sendFeedback(String msg, List<String> hexImage) {
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("title", "");
			// Image strings are joined with commas and no trailing comma: ["a","b","c"] gives
			// "a,b,c", and a single item gives just that item. A null or empty list leaves the
			// photos field out entirely, and the title is always an empty string.
			if (hexImage != null && hexImage.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < hexImage.size(); i++) {
					if (i == (hexImage.size() - 1)) {
						sb.append(hexImage.get(i));
					} else {
						sb.append(hexImage.get(i));
						sb.append(",");
					}
				}
				params.put("photos", sb.toString());
			}

			params.put("content", msg);
			final int urlId = R.string.url_feedback;
			sendRequest(urlId, params);
		}
		
		// 更新用户头像
		public void uploadHeaderImg(String heximg) {
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("photo", heximg);
			final int urlId = R.string.url_updateHeaderImg;
			sendRequest(urlId, params);
		}

		public void getHeaderImg() {
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			final int urlId = R.string.url_getHeaderImg;
			sendRequest(urlId, params);
		}
		
		
		/*
		 * 获取DTU在线状态
		 */
		public void getDtusOnlineStatus(List<String> aliasIds) {
			// The alias ids are flattened into one field value by Utils.stringListToString before
			// they are sent.
			String mAliasIds = Utils.stringListToString(aliasIds);
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("aliasId", mAliasIds);
			final int urlId = R.string.url_dtuOnlineStatus;
			sendRequest(urlId, params);
		}
		
		/*
		 * 获取DTU分组底下的组名
		 */
		public void getLightingGroupList(String dtuId, String deviceType, int type) {
			// The type argument is the connection id for the response and is not a request field.
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("dtuId", dtuId);
			params.put("deviceType", deviceType);
			final int urlId = R.string.url_lightingGroupList;
			sendRequest(urlId, params, type);
		}

		
		/*
		 * DTU分组重命名
		 */
		public void renameLightingGroup(String dtuId, String groupId, String selfDefinedName) {
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("dtuId", dtuId);
			params.put("groupId", groupId);
			params.put("selfDefinedName", selfDefinedName);
			final int urlId = R.string.url_renameLightingGroup;
			sendRequest(urlId, params);
		}
		
		/*
		 * 添加分组
		 */
		public void addLightGroup(String dtuId, String deviceType) {
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("dtuId", dtuId);
			params.put("deviceType", deviceType);
			// groupId is sent as an empty string next to the DTU and device type.
			params.put("groupId", "");
			final int urlId = R.string.url_addLightingGroup;
			sendRequest(urlId, params);
		}

		/*
		 * 获取温控面板的信息
		 */
		public void getDTUTemp(String dtuId, String deviceType) {
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("dtuId", dtuId);
			params.put("deviceType", deviceType);
			final int urlId = R.string.url_temp;
			sendRequest(urlId, params);
		}
		
		/*
		 * 获取加药泵列表
		 */
		public void getDoserList(String dtuId, String deviceType, int type) {
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("dtuId", dtuId);
			params.put("deviceType", deviceType);
			final int urlId = R.string.url_doserList;
			sendRequest(urlId, params, type);
		}
		
		/*
		 * 添加加药泵
		 */
		public void addDoser(String dtuId, String deviceType) {
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("dtuId", dtuId);
			params.put("deviceType", deviceType);
			// rtuId is sent as an empty string, in the same way that addLightGroup sends an empty
			// groupId.
			params.put("rtuId", "");
			final int urlId = R.string.url_addDoser;
			sendRequest(urlId, params);
		}
		
		/*
		 * 删除加药泵或者分组
		 */
		public void deleteGroup(String dtuId, String deviceType,
				String groupId) {
			// This uses the lighting-group delete endpoint whatever deviceType holds; the device
			// type and group id are sent side by side.
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("dtuId", dtuId);
			params.put("deviceType", deviceType);
			params.put("groupId", groupId);
			final int urlId = R.string.url_deleteLightingGroup;
			sendRequest(urlId, params);
		}
		
		
		// 获取灯光的详情
		public void getLightingDetail(String dtuId, String deviceType, String rtuId) {
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("dtuId", dtuId);
			params.put("deviceType", deviceType);
			params.put("rtuId", rtuId);
			final int urlId = R.string.url_lightingRtuDetail;
			sendRequest(urlId, params);
		}
		
		/*
		 * 修改灯的名字
		 */
		public void renameLightingDetail(String rtuId, String selfDefinedName) {
			// Only the rtu id and the new name are sent, without a dtuId, unlike the group rename.
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("rtuId", rtuId);
			params.put("selfDefinedName", selfDefinedName);
			final int urlId = R.string.url_rename_lightingRtuDetail;
			sendRequest(urlId, params);
		}
		
		// 查看灯光的历史记录
		public void historyLighting(String dtuId, String groupId) {
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("dtuId", dtuId);
			params.put("groupId", groupId);
			// The device type is fixed to "lighting" here instead of being taken from the caller.
			params.put("deviceType", "lighting");
			final int urlId = R.string.url_history_lighting;
			sendRequest(urlId, params);
		}
		
		/*
		 * 获取某DTU某分组底下的灯光电量
		 */
		public void getLightingRtuList(String dtuId, String groupId,
				String deviceType, int type) {
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("dtuId", dtuId);
			params.put("deviceType", deviceType);
			params.put("groupId", groupId);
			final int urlId = R.string.url_lightingRtuList;
			sendRequest(urlId, params, type);
		}
		
		/*
		 * 灯光或者加药泵删除
		 */
		public void deleteRtu(String dtuId, String deviceType,
				List<String> rtuList) {
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("dtuId", dtuId);
			params.put("deviceType", deviceType);
			// The rtu ids travel as a single string produced by Utils.stringListToString.
			String rtus = Utils.stringListToString(rtuList);
			params.put("rtuList", rtus);
			final int urlId = R.string.url_deleteRtu;
			sendRequest(urlId, params);
		}
		
		/*
		 * 灯光移组
		 */
		public void changeRtuGroup(String dtuId, String deviceType,
				List<String> rtuIds, String oldGroupId, String newGroupId) {
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("dtuId", dtuId);
			params.put("deviceType", deviceType);
			params.put("oldGroupId", oldGroupId);
			params.put("newGroupId", newGroupId);
			// Both the old and the new group id are sent together with the flattened list of rtu
			// ids being moved.
			String rtus = Utils.stringListToString(rtuIds);
			params.put("rtuList", rtus);
			final int urlId = R.string.url_changeRtuGroup;
			sendRequest(urlId, params);
		}
		
		/*
		 * 更新加药泵的配置
		 */
		public void settingDoser(String dtuId, String deviceType, String rtuId, String settingType,
				String value, int type) {
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("dtuId", dtuId);
			params.put("deviceType", deviceType);
			params.put("rtuId", rtuId);
			// The setting name is sent under the generic key "key" and its value under "value", so
			// this one endpoint carries any doser setting; type becomes the connection id.
			params.put("key", settingType);
			params.put("value", value);
			final int urlId = R.string.url_updateDoser;
			sendRequest(urlId, params, type);
		}
		
		//获取温控的电量详情
		public void getTemDetail(String dtuId) {
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("dtuId", dtuId);
			final int urlId = R.string.url_tempDetail;
			sendRequest(urlId, params);
		}
		

		/*
		 * 温控自动更新
		 */
		public void updateTempSet(String temp1, String dim, String enable1,
				String temp2, String enable2, String dtuId, int connectionId) {
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("temp1", temp1);
			params.put("dim", dim);
			params.put("enable1", enable1);
			params.put("temp2", temp2);
			params.put("enable2", enable2);
			params.put("dtuId", dtuId);
			final int urlId = R.string.url_updateTemSet;
			// connectionId is passed straight through so the caller can match this update to its
			// response.
			sendRequest(urlId, params, connectionId);
			
		}
		
		/*
		 * 灯光自动模式或者手动模式
		 */
		public void updateLightGroupPower(String dtuId, String groupId, String deviceType, String power,
				String type, int connectTionId) {
			// Delegates with a null configName; TextUtils.isEmpty treats null as empty, so the
			// resulting request carries no configName field.
			updateLightGroupPower(dtuId, groupId, null, deviceType, power, type, connectTionId);
		}
		
		/*
		 * 灯光自动模式或者手动模式
		 */
		public void updateLightGroupPower(String dtuId, String groupId, String configName, String deviceType, String power,
				String type, int connectTionId) {
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("dtuId", dtuId);
			params.put("groupId", groupId);
			// configName is added only when it is non-null and non-empty; every other field is
			// always present.
			if(!TextUtils.isEmpty(configName)){
				params.put("configName", configName);
			}
			params.put("deviceType", deviceType);
			params.put("power", power);
			params.put("type", type);
			final int urlId = R.string.url_updateLightGroup;
			sendRequest(urlId, params, connectTionId);
		}
		
		/*
		 * 获取灯光自动的一些参数
		 */
		public void getAutoPowers(String dtuId, String groupId, String deviceType) {
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("dtuId", dtuId);
			params.put("groupId", groupId);
			params.put("deviceType", deviceType);
			final int urlId = R.string.url_getAutoPowers;
			sendRequest(urlId, params);
		}
		
		/*
		 * 添加paypal
		 */

		public void getPaypalUrl(String productId) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("productId", productId);
			final int urlId = R.string.url_paypal;
			sendRequest(urlId, params);
		}
		
		/*
		 * RTU（灯光）绑定
		 */
		public void addRtu(String dtuId, String deviceType, String groupId, List<String> addRtus) {
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("dtuId", dtuId);
			params.put("deviceType", deviceType);
			params.put("groupId", groupId);
			String rtus = Utils.stringListToString(addRtus);
			params.put("rtuList", rtus);
			final int urlId = R.string.url_addRtu;
			// Calls the String overload, so operationChannel becomes "bluetooth" instead of
			// "wifi", and there is no connection id, so offline errors report -1.
			sendRequest(urlId, params, "bluetooth");
		}
		
		/************** 数据请求模板 ****************/

		
		@Override
		public void sendRequest(int urlId, Map<String, String> params) {
			// Requests made without a connection id use -1, which is also the value reported back
			// if the device is offline.
			sendRequest(urlId, params, -1);
		}

		/*
		 * 数据请求：补充公共参数后加密发送
		 * 
		 * @param urlId 接口标识，用于取得接口地址
		 * 
		 * @param params 请求参数
		 * 
		 * @param connectionId 用于区分同一接口的不同请求
		 */
		public void sendRequest(int urlId, Map<String, String> params,
				int connectionId) {	
			// When offline, the listener gets NET_ERROR with the caller's connection id, and the
			// method returns before the params map is touched.
			if (!Utils.isConnect()) {
				mHttpDataHandler.response(FarmHttpResponseListener.NET_ERROR,
						FarmApplication.getInstance().getString(R.string.net_error),
						urlId, connectionId);
				return;
			}

			// A fourteen-digit year-to-second timestamp built from the current time at each call.
			String sendTime = DateFormatUtil.format(new Date(),
					"yyyyMMddHHmmss"); // 以固定格式产生请求时间
			String remark = ""; // 其他

			// getMobileNum may return null or an empty string; both are turned into "", so
			// mobileNum never holds null.
			String mobileNum = getMobileNum();

			if (TextUtils.isEmpty(mobileNum)) {
				mobileNum = "";
			}

			// These puts change the caller's map and overwrite any caller field with the same key.
			// A map reused across calls keeps the previous values until they are overwritten, and
			// an unmodifiable map would throw here.
			params.put("mobileNum", mobileNum);
			params.put("sendTime", sendTime);
			params.put("remark", remark);
			params.put("operationChannel", "wifi");
			
			// Only the presence of the three EncryptUtil statics is logged. Encryption reads them
			// directly, so they must be set up before requests pass through here.
			LOG.i(TAG, "EncryptUtil.cipher是否为空：" + (EncryptUtil.cipher == null));
			LOG.i(TAG, "EncryptUtil.aesIv是否为空：" + (EncryptUtil.aesIv == null));
			LOG.i(TAG, "EncryptUtil.aesKey是否为空：" + (EncryptUtil.aesKey == null));
			
			// result[0] holds the encrypted data and result[1] the key value; only these two
			// fields make up the sent body, under data and aesKey.
			String[] result = EncryptUtil.paramsToEncodeData(
					EncryptUtil.cipher, EncryptUtil.aesIv, EncryptUtil.aesKey,
					params);
			
			Map<String, String> encryptParams = new HashMap<String, String>();
			encryptParams.put("data", result[0]);
			encryptParams.put("aesKey", result[1]);
			
			// The endpoint address is looked up only for the log lines; the send itself is given
			// the resource id.
			String requestUrl = FarmApplication.getInstance().getResources().getString(urlId);
			LOG.i("EncryptUtil", "请求:" + requestUrl);
			LOG.i("EncryptUtil", "--------------------------------------------------");
			Log.d(TAG, "data:" + result[0]);
			Log.d(TAG, "aesKey:" + result[1]);
			
			// The encrypted map, the plain map with the common fields added, and the connection id
			// all go to the inherited four-argument sendRequest.
			sendRequest(urlId, encryptParams, params, connectionId);
		}

		/**
		 * Mirrors the int overload, but the caller's string sets operationChannel and there is no
		 * connection id, so offline errors report -1. Its final call resolves to the inherited
		 * three-argument sendRequest, because its third argument is a Map.
		 */
		public void sendRequest(int urlId, Map<String, String> params, String type) {
			if (!Utils.isConnect()) {
				mHttpDataHandler.response(FarmHttpResponseListener.NET_ERROR,
						FarmApplication.getInstance().getString(R.string.net_error),
						urlId, -1);
				return;
			}

			String sendTime = DateFormatUtil.format(new Date(),
					"yyyyMMddHHmmss"); // 以固定格式产生请求时间
			String remark = ""; // 其他

			String mobileNum = getMobileNum();

			if (TextUtils.isEmpty(mobileNum)) {
				mobileNum = "";
			}

			params.put("mobileNum", mobileNum);
			params.put("sendTime", sendTime);
			params.put("remark", remark);
			params.put("operationChannel", type);
			String[] result = EncryptUtil.paramsToEncodeData(
					EncryptUtil.cipher, EncryptUtil.aesIv, EncryptUtil.aesKey,
					params);
			
			Map<String, String> encryptParams = new HashMap<String, String>();
			encryptParams.put("data", result[0]);
			encryptParams.put("aesKey", result[1]);
			
			String requestUrl = FarmApplication.getInstance().getResources().getString(urlId);
			LOG.i("EncryptUtil", "请求:" + requestUrl);
			LOG.i("EncryptUtil", "--------------------------------------------------");
			Log.d(TAG, "data:" + result[0]);
			Log.d(TAG, "aesKey:" + result[1]);
			sendRequest(urlId, encryptParams, params);
		}
		
		/*
		 * 离线命令处理
		 * 请求接口的URL加密发送出去
		 */
		public void sendRequestFromSqlite(Command command) {	
			// The stored command supplies the endpoint resource id and a query-style data string,
			// to which the common fields are appended.
			int urlId = command.urlId;
			String commandData = command.data;
			
			// Unlike sendRequest, there is no connectivity check here, and the session id is read
			// from settings at send time.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			
			String sendTime = DateFormatUtil.format(new Date(),
					"yyyyMMddHHmmss"); // 以固定格式产生请求时间
			String remark = ""; // 其他

			String mobileNum = getMobileNum();

			if (TextUtils.isEmpty(mobileNum)) {
				mobileNum = "";
			}

			params.put("mobileNum", mobileNum);
			params.put("sendTime", sendTime);
			params.put("remark", remark);
			// Replayed commands are always marked with the bluetooth channel.
			params.put("operationChannel", "bluetooth");
			
			// For example, a commandData of "a=1" becomes "a=1&" followed by the URL form of this
			// map.
			String dataNoEncode = togetherParams(commandData, params);
			
			LOG.i("sendRequestFromSqlite", "接口： " + Utils.getStringById(urlId));
			
			// commandToEncodeData encrypts the finished string instead of a map, and it returns
			// the same two-part data and aesKey result.
			String[] result = EncryptUtil.commandToEncodeData( 
					EncryptUtil.cipher, EncryptUtil.aesIv, EncryptUtil.aesKey,
					dataNoEncode);
			
			Map<String, String> encryptParams = new HashMap<String, String>();	
			encryptParams.put("data", result[0]);
			encryptParams.put("aesKey", result[1]);

			// Replayed commands carry connection id -1, so their responses cannot be told apart by
			// connection id.
			sendRequest(urlId, encryptParams, params, -1);
	
		}

		private String getMobileNum() {	
			// Reads the line number through TelephonyManager; on Android this call needs a
			// phone-state or phone-number permission and may return null or empty, which callers
			// replace with "".
			TelephonyManager tm = (TelephonyManager) FarmApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getLine1Number();
		}
		
		
		// 把参数表转成url格式，拼接到命令数据后面
		private String togetherParams(String commandData, HashMap<String, String> params)  {
			// The common fields are appended after the command data, joined by a single "&".
			String otherData = EncryptUtil.mapToUrlString(params);
			return commandData + "&" +otherData;
		}
		
		// 获取产品列表
		public void getProductList() {
			// Sends only the common fields, since the endpoint takes no own parameters.
			Map<String, String> params = new HashMap<String, String>();
			final int urlId = R.string.url_productList;
			sendRequest(urlId, params);
		}
		
		// 获取DTU设备版本号
		public void getDeviceVersion() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			final int urlId = R.string.url_getDeviceVersion;
			sendRequest(urlId, params);
		}
		
		// DTU升级
		public void updateDtuVersion( String dtuId, String softwareVersion) {
			// dtuId and the target software version go to the upgrade endpoint with the current
			// session id.
			Map<String, String> params = new HashMap<String, String>();
			params.put("dtuId", dtuId);
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("softwareVersion",softwareVersion);
			final int urlId = R.string.url_dtuUpdateVersion;
			sendRequest(urlId, params);
		}
		

		/*
		 * 新版本路由器升级
		 */

		public void sendNewDTUVersion( String softwareVersion, String dtuId) {
			// Sends the same fields as updateDtuVersion to a different endpoint, but the arguments
			// come in reverse order, software version first, so callers must not swap them.
			Map<String, String> params = new HashMap<String, String>();
			params.put("sessionId", SettingUtils.getSessionId());
			params.put("softwareVersion", softwareVersion);
			params.put("dtuId", dtuId);
			final int urlId = R.string.url_dtuUpgrate;
			sendRequest(urlId, params);
		}
}
