/*
 * Checks for a newer app version and hands the downloaded APK to the package installer.
 * checkVersion has FarmAction fetch version data, and the reply comes back through response, which
 * posts it to mHandler. There it is parsed into ui, and compareVersion checks ui's version number
 * against the installed versionCode. If the remote number is higher, a dialog offers the upgrade,
 * which downloads nccs.apk to external storage and opens it only when its package name and
 * signature set match this app's, then exits the app. ui is shared state, so compareVersion relies
 * on setUpUpdateInfo having run first.
 */
package com.solvotec.nccs.checkupdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.FarmApplication;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.dialog.BaseNccsDiaolg;
import com.solvotec.nccs.dialog.UpdateInfoDialog;
import com.solvotec.nccs.manager.NccsHttpManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

public class UpdateManager extends NccsHttpManager implements FarmHttpResponseListener{

	public static final String TAG = "UpdateManager";
	private Context context;
	/**
	 * Bound to the looper of the thread that constructs this manager, so the posted parsing,
	 * version check and dialog run on that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Created with this manager as its listener, so version results come back through response.
	 */
	private FarmAction mAction = new FarmAction(this);
	/**
	 * Set by setUpUpdateInfo and read by compareVersion and the download callback; it stays null
	 * until a successful version response.
	 */
	private UpdateInfo ui;

	public UpdateManager(Context context) {
		this.context = context;
	}
	
	private void getUpdateInfo(){
		mAction.getUpdateInfo();
	}

	/**
	 * Only a url_getVersion response with state 0 is acted on; other ids or states are dropped
	 * with no message to the user.
	 */
	@Override
	public void response(final int state, final Object data, final int urlId,
			int connectionId) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(urlId == R.string.url_getVersion){
					if(state == 0){//请求成功
						setUpUpdateInfo(data);
						compareVersion();
					}
				}
			}
			
		});
	}
	/**
	 * 比较版本信息
	 */
	protected void compareVersion() {
		// A local versionCode of 0, returned when the package lookup fails, lets any positive
		// remote number count as newer; an equal or lower number shows nothing.
		int localVersion = getLocalVersion(context);
		int newVersion = ui.getVersionNumber();
		if(newVersion > localVersion){
			/**
			 * 发现新版本，提示用户更新
			 */
			UpdateInfoDialog uid = new UpdateInfoDialog(context);
			uid.setMessage(ui.getDescription());
			uid.setUpBtnText("Upgrade");
			uid.setDownBtnText("Next Time");
			uid.setOnUpBtnClickListener(new BaseNccsDiaolg.OnUpBtnClickListener() {
				
				@Override
				public void onUpBtnClick() {
					// This loading dialog is dismissed on download failure, on a signature
					// mismatch or when storage is unavailable; on success the app exits instead.
					AlertUtils.showLoadingDialog(context, "downloading...");
					//更新apk
					/**
					 * xutils框架的网络请求
					 */
					HttpUtils httpUtils = new HttpUtils();
					//检测手机是否插卡且卡状态可用
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						/**
						 * 1 文件的下载地址
						 * 2 目标文件的存储路径
						 * 3 是否支持断点续传
						 * 4 是否以文件头命名的文件名
						 * 5 请求回调对象，当下载结束的时候在主线程回调，如果是成功的请求，返回被写入数据的文件
						 */
						File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/nccs.apk");
						// Removing an earlier nccs.apk stops the resume-enabled download from
						// continuing an old file.
						if(file.exists()){
							file.delete();
						}
						httpUtils.download(ui.fileUrl,
								Environment.getExternalStorageDirectory().getAbsolutePath()+"/nccs.apk",true, true,
								new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> Result) {
								File file = Result.result;
								System.out.println("文件下载完成："+file.getAbsolutePath());
								// A package name or signing set that differs from this app's means
								// the file is deleted and never installed, as after a failed download.
								if(!isSignedLikeThisApp(file)){
									System.out.println("安装包签名不一致："+file.getAbsolutePath());
									file.delete();
									AlertUtils.dismissLoadingDialog();
									AlertUtils.toast(context, "Update failure,Please Retry");
									return;
								}
								//下载完成以后，安装apk
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
								context.startActivity(intent);
								//关闭当前的应用
								FarmApplication app = (FarmApplication) FarmApplication.getInstance();
								// Runs right after the installer is started, so the app is closed
								// while the install proceeds.
								app.exit();
							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								System.out.println("下载失败:"+arg1);
								System.out.println("错误原因："+arg0.getMessage());
								AlertUtils.dismissLoadingDialog();
								AlertUtils.toast(context, "Update failure,Please Retry");
							}

							@Override
							public void onCancelled() {
								System.out.println("取消下载");
								super.onCancelled();
							}

							/**
							 * 总大小 total
							 * 当前接收到的字节总数 current
							 * 是否正在上传 isUploading
							 */
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								System.out.println("正在下载："+current +"/"+total);
								super.onLoading(total, current, isUploading);
							}

							@Override
							public void onStart() {
								System.out.println("开始下载");
								System.out.println("下载到："+Environment.getExternalStorageDirectory().getAbsolutePath());
								super.onStart();
							}
							
						});
					}else{
						AlertUtils.dismissLoadingDialog();
						AlertUtils.toast(context, "SD卡不可用，无法下载,请检查sd卡");
						System.out.println("当前sd卡状态："+Environment.getExternalStorageState());
						return;
					}
					
				}
			});
			uid.show();
		}
	}

	/**
	 * Reads the archive's package info with signatures and requires its package name to equal this
	 * app's, with at least one signature. Both signature arrays are then compared as sets, so
	 * order and duplicates don't matter. Any failed lookup or null signatures give false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !context.getPackageName().equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * data must be a JSONObject for this url id, or the cast throws ClassCastException.
	 */
	private void setUpUpdateInfo(Object data) {
		JSONObject jo = (JSONObject) data;
		ui = UpdateInfo.createFromJSONObject(jo);
		LOG.i(TAG, "版本信息："+ui);
	}

	public void checkVersion() {
		getUpdateInfo();
	}

	/**
	 * 获取当前程序的版本号
	 */
	public static String getLocalVersionName(Context ctx) {
		// Stays "" when the package lookup throws NameNotFoundException.
		String localVersion = "";
		try {
			PackageInfo packageInfo = ctx.getPackageManager()
					.getPackageInfo(ctx.getPackageName(),
							PackageManager.GET_CONFIGURATIONS);
			localVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return localVersion;
	}
	
	public static int getLocalVersion(Context ctx) {
		// Stays 0 when the package lookup throws NameNotFoundException.
		int localVersion = 0;
		try {
			PackageInfo packageInfo = ctx.getPackageManager()
					.getPackageInfo(ctx.getPackageName(),
							PackageManager.GET_CONFIGURATIONS);
			localVersion = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return localVersion;
	}

	/**
	 * Returns the FarmAction built at construction, the same one getUpdateInfo calls.
	 */
	@Override
	public FarmAction getAction() {
		return mAction;
	}

	@Override
	public Context getContext() {
		return context;
	}

}
