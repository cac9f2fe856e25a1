/*
 * Builds its content in code instead of a layout file. A spinner and a white label sit side by
 * side in a horizontal row, padded 18 dp, on the bg_shape_loading_dialog background, under the
 * CustomProgress style.
 */
package com.solvotec.nccs.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvotec.nccs.R;
import com.solvotec.nccs.ui.libraries.LoadingDialog2;
import com.solvotec.nccs.utils.UIUtil;

/**
 * The loading dialog with a message that can be changed while it shows.
 */
public class LoadingDialog extends LoadingDialog2 {
	/**
	 * Kept so setLoadingMessage can reach the label after construction; it shows no text until
	 * then.
	 */
	private final TextView label;

	public LoadingDialog(Context context) {
		super(context, R.style.CustomProgress);
		LinearLayout content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER_VERTICAL);
		// Converted from dp so the padding is the same on every screen density; the same value is
		// the gap left of the label.
		int padding = UIUtil.dp2px(18);
		content.setPadding(padding, padding, padding, padding);
		content.setBackgroundResource(R.drawable.bg_shape_loading_dialog);
		content.addView(new ProgressBar(context));
		label = new TextView(context);
		label.setTextColor(context.getResources().getColor(R.color.white));
		label.setPadding(padding, 0, 0, 0);
		content.addView(label);
		setContentView(content);
	}

	public void setLoadingMessage(String msg) {
		label.setText(msg);
	}
}
