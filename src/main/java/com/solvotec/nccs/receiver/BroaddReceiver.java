/*
 * Handles JPush broadcasts. It stores the registration ID when the device registers, and reacts to
 * notifications that arrive and to notifications the user opens, using a type field in the JSON
 * extras. An arriving type 3 notification closes Bluetooth, cancels running tasks, clears DTU
 * state and sends the user to MainActivity. Opened notifications open the products screen, the
 * news screen or the sign-in prompt. Custom messages and other actions are only logged.
 */
package com.solvotec.nccs.receiver;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.solvotec.frame.BaseApplication;
import com.solvotec.nccs.FarmApplication;
import com.solvotec.nccs.activities.MainActivity;
import com.solvotec.nccs.activities.NanoluxProductsActivity;
import com.solvotec.nccs.activities.NewsCenterActivity;
import com.solvotec.nccs.activities.base.BaseControlActivity;
import com.solvotec.nccs.events.CancelRunnable;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.SettingUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class BroaddReceiver extends BroadcastReceiver {
	private static final String TAG = "BroaddReceiver";

	private NotificationManager nm;
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		if (nm == null) {
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + bundle);
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			Log.d(TAG, "JPush用户注册成功");
			// The ID is read from JPushInterface itself, not from the intent extras.
			SettingUtils.putJpushId(JPushInterface.getRegistrationID(context));
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接受到推送下来的自定义消息");
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接受到推送下来的通知");
			receivingNotification(context, bundle, intent);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "用户点击打开了通知");
			openNotification(context, bundle);
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}
	

	/**
	 * 收到推送消息
	 * 
	 * @param context
	 * @param bundle
	 */
	private void receivingNotification(Context context, Bundle bundle, Intent intent) {
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		Log.d(TAG, " title : " + title);
		String message = bundle.getString(JPushInterface.EXTRA_ALERT);
		Log.d(TAG, "message : " + message);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Log.d(TAG, "extras : " + extras);
		String type = "";
		// Missing or malformed extras, including null, which makes JSONObject throw, leave type as
		// the empty string, so no branch below matches.
		try {
			type = new JSONObject(extras).optString("type");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if ("3".equals(type)) { // 别处登录
			// Stores -1 when the intent carries no notification ID.
			int notifyId = intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, -1);
			SettingUtils.putLoginNotificationId(notifyId);

			FarmApplication app = (FarmApplication) FarmApplication.getInstance();
			// 关闭其所有蓝牙连接
			app.closeBT();
			// 通知取消正在执行的任务
			EventBus.getDefault().post(new CancelRunnable());
			// 清除dtu状态
			DTUManager.getInstance().clearDTUState();
			// 找到当前最上层界面
			Activity topActivity = app.getTopActivity();
			// The top activity must be a BaseControlActivity or null, or this cast throws. The
			// route through top is taken only when it is not finishing and isForeHead is set.
			BaseControlActivity top = (BaseControlActivity) topActivity;
			if (top != null && top.isFinishing() != true && top.isForeHead == true) {
				Log.i(TAG, "broadreceiver 别处登陆......弹出对话框");
				// 重新登陆，并弹出
				Intent intent2 = new Intent();
				// Both branches build the same intent and differ only in which context starts it.
				intent2.setClass(top, MainActivity.class);
				intent2.putExtra("open_type", "notification_other_device_login");
				intent2.putExtra("open_type_type", "notification_other_device_login_notify");
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				top.startActivity(intent2);
			} else {
				// 重新登陆，从context打开主页面
				Intent intent2 = new Intent();
				intent2.setClass(context, MainActivity.class);
				intent2.putExtra("open_type", "notification_other_device_login");
				intent2.putExtra("open_type_type", "notification_other_device_login_notify");
				// NEW_TASK is required here because the receiver context is not an Activity.
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent2);
			}
		}
	}

	/**
	 * 打开通知
	 * 
	 * @param context
	 * @param bundle
	 */
	private void openNotification(Context context, Bundle bundle) {
		String type = "";

		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Intent intent = new Intent();
		// Every activity opened from this method gets isNotifition set to true and NEW_TASK,
		// because it is started from the receiver context or carries no task of its own.
		intent.putExtra("isNotifition", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			type = new JSONObject(extras).optString("type");
		} catch (Exception e) {
			Log.w(TAG, "Unexpected: extras is not a valid json", e);
		}
		if ("2".equals(type)) {// 新品信息
			intent.setClass(context, NanoluxProductsActivity.class);
			context.startActivity(intent);
		} else if ("1".equals(type)) {// 资讯信息
			intent.setClass(context, NewsCenterActivity.class);
			context.startActivity(intent);
		} else if ("3".equals(type)) {// 别处登录
			BaseApplication app = FarmApplication.getInstance();
			// 找到当前最上层界面
			Activity topActivity = app.getTopActivity();
			BaseControlActivity top = (BaseControlActivity) topActivity;
			if (top != null && top.isFinishing() != true && top.isForeHead == true) {
				// Unlike the arrival path, a foreground activity shows the relogin dialog in place
				// instead of restarting MainActivity. Type values other than 1, 2 and 3 open
				// nothing.
				AlertUtils.showWarningDialogRelogin(top);
			} else {
				/*
				 * 否则通过intent设置打开到主页面,并且弹出对话框提示用户重新登陆
				 */
				intent.setClass(context, MainActivity.class);
				intent.putExtra("open_type", "notification_other_device_login");
				intent.putExtra("open_type_type", "notification_other_device_login_notify");
				context.startActivity(intent);
			}
		}
	}

}
