package com.solvotec.nccs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * The app's dialogs: no title bar, the content is the whole dialog.
 */
public class BaseDialog extends Dialog {
	public BaseDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
