/*
 * Reads display metrics from Resources.getSystem(), so these helpers need no Context.
 */
package com.solvotec.nccs.utils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;

public class UIUtil {
	public static int dp2px(int dp) {
		// The cast truncates: at density 1.5, 3 dp gives 4.5 and returns 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
	}

	public static int sp2px(int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
	}

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	/**
	 * Widens the view's touch area by px on every side, through its parent.
	 */
	public static void expendTouchArea(final View view, final int px) {
		// Expects the parent to be a View. The posted Runnable runs after the pending layout, so
		// getHitRect sees the view's laid-out bounds.
		final View parent = (View) view.getParent();
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect rect = new Rect();
				view.getHitRect(rect);
				// A negative inset grows the rect. A parent holds only one TouchDelegate, so a
				// second call for a sibling replaces the first.
				rect.inset(-px, -px);
				parent.setTouchDelegate(new TouchDelegate(rect, view));
			}
		});
	}
}
