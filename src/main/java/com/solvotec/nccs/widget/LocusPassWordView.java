/*
 * Touches build an ordered list of selected dots, and onDraw draws lines between them plus a
 * trailing line to the finger. The grid is three square cells each way, sized from the padded area
 * and centred in the view. The listener gets the pattern when the finger lifts. The view also
 * offers verifyPassword and resetPassWord against the stored pattern, and markError followed by
 * clearPassword(delay) to show a failure.
 */
package com.solvotec.nccs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solvotec.frame.util.PreferenceUtils;
import com.solvotec.nccs.R;
import com.solvotec.nccs.utils.InterfaceCacheUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture pattern lock. A drag across the dots gives the pattern as the dot indices 0-8
 * joined by commas (e.g. "0,4,8"), or "" when it has fewer than MIN_POINTS dots. The saved
 * pattern is kept under InterfaceCacheUtils.GETPASSWORD.
 */
public class LocusPassWordView extends View {

	public interface OnCompleteListener {
		void onComplete(String password);
	}

	private static final int MIN_POINTS = 4;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Holds dot indices in the order they were touched, each at most once.
	 */
	private final List<Integer> selected = new ArrayList<Integer>();
	private OnCompleteListener listener;
	private boolean error;
	private float touchX, touchY;
	private boolean tracking;

	/**
	 * A single instance, so removeCallbacks can cancel a delayed clear that is still pending.
	 */
	private final Runnable clearTask = new Runnable() {
		@Override
		public void run() {
			clearPassword();
		}
	};

	public LocusPassWordView(Context context) {
		this(context, null);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	public boolean verifyPassword(String password) {
		String saved = PreferenceUtils.getString(InterfaceCacheUtils.GETPASSWORD);
		// With no stored pattern, nothing verifies, not even "".
		return !TextUtils.isEmpty(saved) && saved.equals(password);
	}

	public void resetPassWord(String password) {
		PreferenceUtils.putString(InterfaceCacheUtils.GETPASSWORD, password);
	}

	public void markError() {
		error = true;
		invalidate();
	}

	public void clearPassword() {
		// Cancels a pending delayed clear so it cannot wipe a newer pattern.
		removeCallbacks(clearTask);
		selected.clear();
		error = false;
		invalidate();
	}

	public void clearPassword(long delayMillis) {
		removeCallbacks(clearTask);
		postDelayed(clearTask, delayMillis);
	}

	private float cell() {
		// Uses the smaller padded side: a 300x360 view with no padding gives a cell of 100.
		return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float cx(int i) {
		// Centres the grid in the whole view: width 300 and cell 100 give offset 0, so dot 4 sits
		// at x = 150; for height 360, cy gives 30 + 150 = 180.
		return (getWidth() - 3 * cell()) / 2 + (i % 3 + 0.5f) * cell();
	}

	private float cy(int i) {
		return (getHeight() - 3 * cell()) / 2 + (i / 3 + 0.5f) * cell();
	}

	private int dotAt(float x, float y) {
		// The hit radius matches the ring drawn in onDraw; with cell/3 < cell/2 the circles never
		// overlap, so at most one dot matches.
		float r = cell() / 3;
		for (int i = 0; i < 9; i++) {
			float dx = x - cx(i), dy = y - cy(i);
			if (dx * dx + dy * dy <= r * r) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch wipes the previous pattern and its error colour.
			clearPassword();
			tracking = true;
			// falls through: the first dot may be under the finger
		case MotionEvent.ACTION_MOVE:
			int dot = dotAt(touchX, touchY);
			// Only the dot under each event point is added, so a dot passed over between two move
			// events is skipped.
			if (tracking && dot >= 0 && !selected.contains(dot)) {
				selected.add(dot);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// An up event with no tracked down does nothing.
			if (!tracking) {
				break;
			}
			tracking = false;
			// A touch that hit no dot gives no callback.
			if (selected.isEmpty()) {
				break;
			}
			// Dots 0,1,2 give "", and the view is cleared; dots 0,1,2,5 give "0,1,2,5". The
			// listener is called in both cases.
			String password = selected.size() < MIN_POINTS ? "" : TextUtils.join(",", selected);
			if (password.isEmpty()) {
				clearPassword();
			}
			if (listener != null) {
				listener.onComplete(password);
			}
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float c = cell();
		int color = error ? Color.RED : getResources().getColor(R.color.green);
		// Line width is a twentieth of a cell.
		paint.setStrokeWidth(c / 20);
		paint.setColor(color);
		for (int i = 1; i < selected.size(); i++) {
			canvas.drawLine(cx(selected.get(i - 1)), cy(selected.get(i - 1)),
					cx(selected.get(i)), cy(selected.get(i)), paint);
		}
		// The line to the finger is drawn only while dragging.
		if (tracking && !selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(cx(last), cy(last), touchX, touchY, paint);
		}
		for (int i = 0; i < 9; i++) {
			boolean on = selected.contains(i);
			paint.setColor(on ? color : Color.LTGRAY);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(cx(i), cy(i), c / 3, paint);
			paint.setStyle(Paint.Style.FILL);
			// Selected dots get a larger filled centre: c/8 against c/16.
			canvas.drawCircle(cx(i), cy(i), on ? c / 8 : c / 16, paint);
		}
	}
}
