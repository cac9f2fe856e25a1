package com.solvotec.nccs.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line TextView whose text scrolls without end; it reports itself focused so the marquee
 * runs without focus.
 */
public class MarqueeText extends TextView {

	public MarqueeText(Context context) {
		this(context, null);
	}

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
