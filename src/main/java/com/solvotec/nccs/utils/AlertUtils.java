/*
 * Static UI helpers for toasts, one shared loading dialog, an exit confirmation and a "logged in
 * elsewhere" relogin prompt. The toast and loading-dialog calls post their work to one static
 * Handler, so they run in call order on that handler's looper. loadingDialog is created on first
 * show and reused after that. It is cleared by its own cancel and dismiss listeners or by
 * dismissLoadingDialog. The two relogin overloads share isShowRelogin, so only one relogin dialog
 * is up at a time. Both clear the login state and call closeBT before the user picks a button.
 */
package com.solvotec.nccs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.FarmApplication;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.LoginActivity;
import com.solvotec.nccs.dialog.BaseNccsDiaolg;
import com.solvotec.nccs.dialog.LoadingDialog;
import com.solvotec.nccs.manager.LoginManager;

/**
 * 弹窗类
 */
public class AlertUtils {

    public static final String MSG = "loading....";

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that initialises
     * this class; every posted Runnable runs there in FIFO order.
     */
    static Handler handler = new Handler();

    /**
     * loading 的dialog
     */
    public static LoadingDialog loadingDialog;
    /**
     * True from show() until the dialog's dismiss listener resets it; both relogin overloads
     * return early while it is set.
     */
    private static boolean isShowRelogin = false;
    public static String msg = "loading...";
    final static String TAG = AlertUtils.class.getSimpleName();

    /**
     * 短时间显示Toast
     *
     * @param msg
     */
    public static void toast(final Context ctx, final String msg) {
        // Inflates R.layout.toast, puts msg into its tv_toast view and centres the toast on
        // screen; the duration passed to setDuration is 1000.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = new Toast(ctx);
                View view = View.inflate(ctx, R.layout.toast, null);
                TextView tvToast = (TextView) view.findViewById(R.id.tv_toast);
                tvToast.setText(msg);
                toast.setView(view);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(1000);
                toast.show();
            }
        });
    }

    /**
     * 按指定时长显示Toast
     *
     * @param msg
     * @param time
     */
    public static void toast(final Context ctx, final String msg, final int time) {
        // Same custom centred layout, but the caller's time value goes straight to setDuration.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(ctx, "", Toast.LENGTH_LONG);
                View view = View.inflate(ctx, R.layout.toast, null);
                TextView tvToast = (TextView) view.findViewById(R.id.tv_toast);
                tvToast.setText(msg);
                toast.setView(view);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(time);
                toast.show();
            }
        });
    }

    public static void toast2(final Context ctx, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the platform's default toast layout rather than R.layout.toast.
                Toast.makeText(ctx, msg, 20000).show();
            }
        });
    }

    /**
     * 显示可取消的loading对话框
     */
    public static void showLoadingDialog(final Context ctx, final String msg) {
        // Always cancelable.
        showLoadingDialog(ctx, msg, true);
    }

    /**
     * 显示有内容对话框
     *
     * @param ctx
     * @param msg
     */
    public static void showLoadingDialog(final Context ctx, final String msg, final boolean cancelable) {
        LOG.i(TAG, "show ----- loading");
        // Creating and showing inside the posted Runnable keeps the dialog on the handler's thread
        // and orders it against any later dismissLoadingDialog call.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // A null context is silently ignored.
                if (ctx != null) {
                    // Reuses the existing dialog, so a second call only updates the cancelable
                    // flag and the message and does not stack dialogs.
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(ctx);
                        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Both listeners check identity, so a stale dialog that closes
                                // late cannot clear a newer shared instance.
                                if (loadingDialog == dialog) loadingDialog = null;
                            }
                        });
                        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (loadingDialog == dialog) loadingDialog = null;
                            }
                        });
                    }

                    loadingDialog.setCancelable(cancelable);
                    loadingDialog.setLoadingMessage(msg);
                    if (!loadingDialog.isShowing()) {
                        LOG.i(TAG, "dioalog:" + loadingDialog + " dialogShow");

                        // A failing show() is logged and swallowed, and loadingDialog stays set to
                        // the unshown instance.
                        try {
                            loadingDialog.show();
                        } catch (Exception e) {
                            LOG.i(TAG, "--showLoadingDialog --" + e.toString());
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public static void setLoadingDialogText(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Text sent while no dialog is visible is dropped, not stored for the next show.
                if ((loadingDialog != null) && loadingDialog.isShowing()) {
                    loadingDialog.setLoadingMessage(msg);
                }
            }
        });
    }

    public static void dismissLoadingDialog() {
        LOG.i(TAG, "关闭loading");
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog != null) {
                        LOG.i(TAG, "dioalog:" + loadingDialog + "  dismissDialog");
                        // Dialog.cancel() fires the cancel listener and then dismisses, which
                        // fires the dismiss listener too; both clear the field.
                        loadingDialog.cancel();
                    }
                    // Cleared here straight away as well, even when loadingDialog was already
                    // null.
                    loadingDialog = null;
                } catch (Exception e) {
                    LOG.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * 显示退出App确认对话框
     */
    public static void showExitConfirmDialog(final Context context) {
        final BaseNccsDiaolg confirmDialog = new BaseNccsDiaolg(context);
        confirmDialog.setMessage("是否退出" + context.getString(R.string.app_name) + "?");
        confirmDialog.setUpBtnText(context.getString(R.string.dialog_exit));
        confirmDialog.setDownBtnText(context.getString(R.string.cancel));
        // The up button exits the whole app through FarmApplication.exit(); no down-button
        // listener is set here.
        confirmDialog.setOnUpBtnClickListener(new BaseNccsDiaolg.OnUpBtnClickListener() {
            @Override
            public void onUpBtnClick() {
                // 退出App
                ((FarmApplication) FarmApplication.getInstance()).exit();
            }
        });
        confirmDialog.show();
    }


    /**
     * Not cancelable, so the user must press a button. Both buttons dismiss the dialog, which runs
     * the dismiss listener that resets isShowRelogin.
     */
    public static void showWarningDialogRelogin(final Activity activity) {

        if (isShowRelogin) {
            return;
        }
        final BaseNccsDiaolg bnc = new BaseNccsDiaolg(activity);
        bnc.setCancelable(false);
        bnc.setMessage(activity.getResources().getString(R.string.Your_account_is_logged_in_by_other_side));
        bnc.setUpBtnText("Login");
        bnc.setDownBtnText("Cancel");

        LoginManager loginManager = LoginManager.getInstance();

        // Login state is cleared and closeBT is called before the dialog is shown, so the user is
        // logged out whichever button they press.
        loginManager.clearLoginState();
        ((FarmApplication) FarmApplication.getInstance()).closeBT();

        bnc.setOnUpBtnClickListener(new BaseNccsDiaolg.OnUpBtnClickListener() {
            @Override
            public void onUpBtnClick() {
                // Opens the login screen with LoginActivity.NOTIFICATION_OTHER_DEVICE_LOGIN and
                // then dismisses.
                LoginManager.goLogin(activity, LoginActivity.NOTIFICATION_OTHER_DEVICE_LOGIN);
                bnc.dismiss();
            }
        });
        bnc.setOnDownBtnClickListener(new BaseNccsDiaolg.OnDownBtnClickListener() {
            @Override
            public void onDownBtnClick() {
                bnc.dismiss();
            }

        });
        bnc.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowRelogin = false;
            }

        });
        bnc.show();
        // Set after show(), and reset only by the dismiss listener registered above.
        isShowRelogin = true;
    }

    /**
     * Same flow as the overload above, but the caller supplies the message instead of the
     * R.string.Your_account_is_logged_in_by_other_side resource.
     */
    public static void showWarningDialogRelogin(final Activity activity, String msg) {

        if (isShowRelogin) {
            return;
        }
        final BaseNccsDiaolg bnc = new BaseNccsDiaolg(activity);
        bnc.setCancelable(false);
        bnc.setMessage(msg);
        bnc.setUpBtnText("Login");
        bnc.setDownBtnText("Cancel");

        LoginManager loginManager = LoginManager.getInstance();

        loginManager.clearLoginState();
        ((FarmApplication) FarmApplication.getInstance()).closeBT();

        bnc.setOnUpBtnClickListener(new BaseNccsDiaolg.OnUpBtnClickListener() {
            @Override
            public void onUpBtnClick() {
                LoginManager.goLogin(activity, LoginActivity.NOTIFICATION_OTHER_DEVICE_LOGIN);
                bnc.dismiss();
            }
        });
        bnc.setOnDownBtnClickListener(new BaseNccsDiaolg.OnDownBtnClickListener() {
            @Override
            public void onDownBtnClick() {
                bnc.dismiss();
            }

        });
        bnc.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowRelogin = false;
            }

        });
        bnc.show();
        isShowRelogin = true;
    }
}
