// Stands in for ConvenientBanner's ConvenientBanner: a ViewPager banner that turns its pages, with a dot indicator.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * The pages fill the banner; the indicator (one image per page, the selected one in the second
 * drawable) sits at the bottom centre. Turning moves to the next page every interval, from the last
 * back to the first, and pauses while the banner is touched or off the window.
 */
public class ConvenientBanner<T> extends FrameLayout {

	/** Only the plain slide of ViewPager is offered. */
	public enum Transformer {
		DefaultTransformer
	}

	private final ViewPager pager;
	private final LinearLayout indicator;
	private int[] indicatorIds;
	private long interval;
	private boolean turning;

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator();
			}
		});
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicator = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin = dp(8);
		addView(indicator, lp);
	}

	public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends CBPageAdapter.Holder<T>> holderCreator,
			List<T> data) {
		pager.setAdapter(new CBPageAdapter<T>(getContext(), holderCreator, data));
		updateIndicator();
		return this;
	}

	/** ids[0] marks the other pages, ids[1] the current one. */
	public ConvenientBanner<T> setPageIndicator(int[] ids) {
		indicatorIds = ids;
		updateIndicator();
		return this;
	}

	public ConvenientBanner<T> setPageTransformer(Transformer transformer) {
		return this;
	}

	public void startTurning(long autoTurningTime) {
		interval = autoTurningTime;
		turning = true;
		removeCallbacks(turn);
		postDelayed(turn, interval);
	}

	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
			if (count > 1) {
				int next = (pager.getCurrentItem() + 1) % count;
				pager.setCurrentItem(next, next != 0);
			}
			postDelayed(this, interval);
		}
	};

	private void updateIndicator() {
		int count = pager.getAdapter() == null || indicatorIds == null ? 0 : pager.getAdapter().getCount();
		while (indicator.getChildCount() > count)
			indicator.removeViewAt(indicator.getChildCount() - 1);
		while (indicator.getChildCount() < count) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(dp(3), 0, dp(3), 0);
			indicator.addView(dot);
		}
		for (int i = 0; i < count; i++)
			((ImageView) indicator.getChildAt(i))
					.setImageResource(indicatorIds[i == pager.getCurrentItem() ? 1 : 0]);
	}

	private int dp(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			removeCallbacks(turn);
		} else if (turning && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			removeCallbacks(turn);
			postDelayed(turn, interval);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (turning) {
			removeCallbacks(turn);
			postDelayed(turn, interval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(turn);
		super.onDetachedFromWindow();
	}
}
