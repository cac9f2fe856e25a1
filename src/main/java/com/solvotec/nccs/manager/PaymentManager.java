/*
 * Shows a Pay/Cancel prompt with the message given at construction, and opens PaymentActivity when
 * the user taps Pay. When no Context was supplied, it skips the prompt and starts PaymentActivity
 * from the application, with a toast. In every case the shared loading dialog is dismissed
 * afterwards.
 */
package com.solvotec.nccs.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.solvotec.nccs.FarmApplication;
import com.solvotec.nccs.activities.PaymentActivity;
import com.solvotec.nccs.dialog.BaseNccsDiaolg;
import com.solvotec.nccs.utils.AlertUtils;

public class PaymentManager {

	private BaseNccsDiaolg dialog;
	private Context ctx;
	private String returnMessage;
	private Handler mHandler;
	//使用许可
	private boolean isEnableUse;

	public PaymentManager(Context context, String returnMessage,Handler handler) {
		this.ctx = context;
		this.returnMessage = returnMessage;
		this.mHandler=handler;
	}

	public boolean isEnableUse() {
		return isEnableUse;
	}

	public void setEnableUse(boolean isEnableUse) {
		this.isEnableUse = isEnableUse;
	}
	/**
	 * 弹出支付框
	 */
	public void showGoPaypalDialogOnUiThread() {
		
		// All UI work runs inside this posted Runnable, so the method can be called from any
		// thread as long as the Handler is bound to the UI looper.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (ctx != null) {
					// A non-null context must be an Activity or this cast throws. A finishing
					// Activity gets no dialog, but the loading dialog below is still dismissed.
					Activity activity = (Activity)ctx;
					if (!activity.isFinishing()) {
						dialog = new BaseNccsDiaolg(ctx);
						dialog.setMessage(returnMessage);
						dialog.setUpBtnText("Pay");
						dialog.setDownBtnText("Cancel");
						dialog.setOnUpBtnClickListener(new BaseNccsDiaolg.OnUpBtnClickListener() {

							@Override
							public void onUpBtnClick() {
								Intent intent = new Intent(ctx, PaymentActivity.class);
								ctx.startActivity(intent);
							}
						});
						dialog.show();
					}
				} else {   //没有可用的界面，直接打开支付页面
					Intent paymentIntent = new Intent(FarmApplication.getInstance(), PaymentActivity.class);
					// This flag is required because the application context is not an Activity and
					// has no task to start into.
					paymentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					FarmApplication.getInstance().startActivity(paymentIntent);
					AlertUtils.toast(FarmApplication.getInstance(), "Please Pay First");
				}
				//引起dialog消失
				AlertUtils.dismissLoadingDialog();
				
			}
		});
	}
}
