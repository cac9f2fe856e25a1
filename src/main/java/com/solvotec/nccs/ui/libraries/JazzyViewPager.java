package com.solvotec.nccs.ui.libraries;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Stands in for the JazzyViewPager library: a plain ViewPager, since support-v4 r7 has no page
 * transformers for its transition effects.
 */
public class JazzyViewPager extends ViewPager {

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The library keeps the page views for its transition effects; without effects there is
	 * nothing to keep.
	 */
	public void setObjectForPosition(Object obj, int position) {
	}
}
