// Stands in for android-spinnerwheel's AbstractWheel: a vertical picker wheel drawing its adapter's items as text.
package antistatic.spinnerwheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

/**
 * Shows the current item in the middle between two lines, with its neighbours fading above and below.
 * A vertical drag moves the items; on release (with fling speed) or on a tap on a neighbour the wheel
 * settles on an item. Every change of the current item, also by setCurrentItem, is reported to the
 * changing listeners. A change of the adapter's data only keeps the current item in range, silently.
 */
public abstract class AbstractWheel extends View {
	private static final int VISIBLE_ITEMS = 5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int slop;
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private AbstractWheelTextAdapter adapter;
	private int current;
	private boolean cyclic;
	private Interpolator interpolator = new DecelerateInterpolator();
	/** Drag offset of the items in pixels, within about half an item height. */
	private float offset;
	private float downY;
	private float lastY;
	private boolean dragging;
	private VelocityTracker velocity;
	private ValueAnimator anim;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			clampCurrent();
			requestLayout();
			invalidate();
		}
	};

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		if (adapter != null)
			adapter.unregisterDataSetObserver(observer);
		adapter = viewAdapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		observer.onChanged();
	}

	public AbstractWheelTextAdapter getViewAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return current;
	}

	/** Ignored without items, or out of range on a non-cyclic wheel; a cyclic wheel wraps the index. */
	public void setCurrentItem(int index) {
		int count = count();
		if (count == 0 || !cyclic && (index < 0 || index >= count))
			return;
		stopAnimation();
		offset = 0;
		moveTo(((index % count) + count) % count);
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** Interpolator of the settling movement after a drag, fling or tap. */
	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void clampCurrent() {
		int count = count();
		if (count > 0 && current >= count)
			current = count - 1;
	}

	private void moveTo(int index) {
		int old = current;
		if (old == index)
			return;
		current = index;
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(listeners))
			l.onChanged(this, old, index);
	}

	private float textPx() {
		int sp = adapter == null ? 20 : adapter.getTextSize();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
	}

	private int itemHeight() {
		return (int) (textPx() * 2);
	}

	/** Moves the items by dy pixels (down is positive), changing the current item each half item height. */
	private void scrollItems(float dy) {
		int count = count();
		float half = itemHeight() / 2f;
		offset += dy;
		while (offset > half) {
			if (!cyclic && current == 0) {
				offset = half;
				break;
			}
			offset -= 2 * half;
			moveTo((current - 1 + count) % count);
		}
		while (offset < -half) {
			if (!cyclic && current == count - 1) {
				offset = -half;
				break;
			}
			offset += 2 * half;
			moveTo((current + 1) % count);
		}
		invalidate();
	}

	private void stopAnimation() {
		ValueAnimator a = anim;
		anim = null;
		if (a != null)
			a.cancel();
	}

	/** Animates to the item nearest to the current position moved by extra pixels. */
	private void settle(float extra) {
		int h = itemHeight();
		int steps = Math.round((offset + extra) / h);
		if (!cyclic)
			steps = Math.max(current - (count() - 1), Math.min(current, steps));
		final ValueAnimator a = ValueAnimator.ofFloat(0, steps * h - offset);
		a.setDuration(200 + Math.min(600, Math.abs(steps) * 60));
		a.setInterpolator(interpolator);
		a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			float done;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				if (anim == a)
					scrollItems(value - done);
				done = value;
			}
		});
		a.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (anim == a) {
					anim = null;
					offset = 0;
					invalidate();
				}
			}
		});
		anim = a;
		a.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(textPx());
		int width = 0;
		for (int i = 0; i < count(); i++) {
			CharSequence t = adapter.getItemText(i);
			if (t != null)
				width = Math.max(width, (int) paint.measureText(t, 0, t.length()));
		}
		setMeasuredDimension(resolveSize(width + itemHeight(), widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		float h = itemHeight();
		float cy = getHeight() / 2f;
		paint.setTextSize(textPx());
		paint.setColor(0xffbbbbbb);
		paint.setStrokeWidth(getResources().getDisplayMetrics().density);
		canvas.drawLine(0, cy - h / 2, getWidth(), cy - h / 2, paint);
		canvas.drawLine(0, cy + h / 2, getWidth(), cy + h / 2, paint);
		if (count == 0)
			return;
		paint.setColor(0xff333333);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int rows = (int) (cy / h) + 1;
		for (int i = -rows; i <= rows; i++) {
			int index = current + i;
			if (cyclic)
				index = ((index % count) + count) % count;
			else if (index < 0 || index >= count)
				continue;
			CharSequence t = adapter.getItemText(index);
			if (t == null)
				continue;
			float y = cy + i * h + offset;
			paint.setAlpha((int) (255 * Math.max(0.15f, 1 - Math.abs(y - cy) / (cy + h))));
			canvas.drawText(t, 0, t.length(), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (count() == 0)
			return false;
		if (velocity == null)
			velocity = VelocityTracker.obtain();
		velocity.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopAnimation();
			downY = lastY = ev.getY();
			dragging = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getY() - downY) > slop)
				dragging = true;
			if (dragging)
				scrollItems(ev.getY() - lastY);
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocity.computeCurrentVelocity(1000);
			if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL)
				settle(0);
			else if (dragging)
				settle(velocity.getYVelocity() * 0.25f);
			else
				settle(getHeight() / 2f - ev.getY());
			velocity.recycle();
			velocity = null;
			break;
		}
		return true;
	}
}
