/*
 * Shows one app-wide loading dialog: a horizontal row holding a spinner and a message, centred,
 * with light dimming behind it. show() builds a dialog only when the given context is
 * FarmApplication's top activity. Before building it, show() calls remove() to dismiss any earlier
 * dialog, then records the context weakly in CONTEXT and the new dialog in LOADING_DIALOG. The
 * content views live in static fields that show() drops and initContentView rebuilds.
 * refreshLoadingText writes to that shared TextView, and dismiss() releases LOADING_DIALOG only
 * when it is the tracked instance.
 */
package com.solvotec.nccs.ui.libraries;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvotec.nccs.FarmApplication;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.base.BaseControlActivity;
import com.solvotec.nccs.utils.UIUtil;

import java.lang.ref.WeakReference;

public class LoadingDialog2 extends Dialog {
    /**
     * Held weakly so remove() can look at the last dialog's activity without keeping that activity
     * alive; remove() does nothing once it has been collected.
     */
    private static WeakReference<Context> CONTEXT;
    /**
     * The dialog that show() created most recently and that has not yet been dismissed.
     */
    private static LoadingDialog2 LOADING_DIALOG;

    /**
     * Both views are first built from the application context when the class loads; show() nulls
     * them before every build, so initContentView replaces them.
     */
    private static TextView textView = new TextView(FarmApplication.getInstance());
    private static LinearLayout wrapper = new LinearLayout(FarmApplication.getInstance());

    public LoadingDialog2(Context context) {
        super(context);
    }

    public LoadingDialog2(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Minimum width is 67% of the screen, e.g. 1080 px gives (int) 723.6 = 723 px; padding is 18dp
     * and the spinner is a 24dp square with a 10dp right margin.
     */
    private static View initContentView(Context context, CharSequence msg) {

        int dialogContentWidth = (int) (UIUtil.getScreenWidth() * 0.67);
        int padding = UIUtil.dp2px(18);
        int progressSize = UIUtil.dp2px(24);

        if (wrapper == null) {
            wrapper = new LinearLayout(context);
        }
        // Detaches old children first, because addView on a reused TextView that still has a
        // parent would throw.
        wrapper.removeAllViews();
        wrapper.setOrientation(LinearLayout.HORIZONTAL);
        wrapper.setGravity(Gravity.CENTER_VERTICAL);
        wrapper.setMinimumWidth(dialogContentWidth);
        wrapper.setPadding(padding, padding, padding, padding);
        wrapper.setBackgroundResource(R.drawable.bg_shape_loading_dialog);

        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(progressSize, progressSize);
        progressParams.rightMargin = UIUtil.dp2px(10);
        wrapper.addView(new ProgressBar(context), progressParams);

        if (textView == null) {
            textView = new TextView(FarmApplication.getInstance());
        }
        textView.setTextColor(context.getResources().getColor(R.color.white));
        // COMPLEX_UNIT_PX makes this 40 raw pixels, not scaled by screen density.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40.0f);
        // A null or empty message falls back to "loading".
        CharSequence finalMsg = TextUtils.isEmpty(msg) ? "loading" : msg;
        textView.setText(finalMsg);
        wrapper.addView(textView);

        return wrapper;
    }

    /**
     * Cancelable, with no message, so the text reads "loading", and no cancel listener.
     */
    public static LoadingDialog2 show(Context context) {
        return show(context, null, true, null);
    }

    public static LoadingDialog2 show(Context context, boolean cancelable) {
        return show(context, null, cancelable, null);
    }

    /**
     * Returns null, and shows nothing, when context is null or is not the top activity.
     */
    public static LoadingDialog2 show(Context context, CharSequence msg, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {

        LoadingDialog2 dialog = null;
        FarmApplication application = (FarmApplication) FarmApplication.getInstance();
        Activity currentActivity = ((FarmApplication) FarmApplication.getInstance()).getTopActivity();

        // Only show on the activity that is currently in front
        if (context != null && currentActivity != null && currentActivity == context) {
            // Must run before CONTEXT is overwritten, since remove() reads the previous dialog's
            // context.
            remove();
            CONTEXT = new WeakReference<>(context);
            dialog = new LoadingDialog2(context, R.style.CustomProgress);
            // Dropping both views makes initContentView create a new wrapper from the activity
            // context and a new TextView from the application context.
            if (wrapper != null) {
                wrapper.removeAllViews();
                wrapper = null;
            }
            if (textView != null) {
                textView = null;
            }

            dialog.setContentView(initContentView(context, msg));
            dialog.setCancelable(cancelable);
            // The same flag governs both the back key and touches outside the dialog.
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setOnCancelListener(cancelListener);
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            // A 0.2 dim amount lightly darkens the screen behind the dialog; setAttributes applies
            // the centred gravity set above as well.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = 0.2f;
            dialog.getWindow().setAttributes(lp);
            dialog.show();
            // Recorded only after show() succeeds, so a throwing show leaves no tracked dialog.
            LOADING_DIALOG = dialog;
        }

        return dialog;
    }

    @Override
    public void dismiss() {
        // The identity check stops an older dialog's dismissal from clearing the reference to a
        // newer one.
        if (LOADING_DIALOG == this) LOADING_DIALOG = null;
        super.dismiss();
    }

    /**
     * Skips dismissal when the recorded activity is a BaseControlActivity that is finishing; any
     * other live context is dismissed directly.
     */
    public static void remove() {
        if (LOADING_DIALOG != null) {
            Context context = CONTEXT.get();
            if (context != null) {
                if (context instanceof BaseControlActivity) {
                    if (!((BaseControlActivity) context).isFinishing()) {
                        LOADING_DIALOG.dismiss();
                    }
                } else {
                    LOADING_DIALOG.dismiss();
                }
            }
        }
    }

    public static void refreshLoadingText(String msg) {
        // Null or empty text is ignored, keeping the current message; updates reach whichever
        // TextView show() built last.
        if (textView != null && !TextUtils.isEmpty(msg)) {
            textView.setText(msg);
        }
    }
}
