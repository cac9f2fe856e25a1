/*
 * Clips all drawing to the largest circle centred in the view. In default mode a light-gray disc
 * is painted first, and the image is fit-centred inside the padding over it. isDefaultHeaderImg
 * switches between the default icon and a real photo.
 */
package com.solvotec.nccs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image inside a circle. The default header icon is drawn whole (with
 * its padding) on a plain circle instead of being cropped.
 */
public class CircleImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private boolean isDefault;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Cropping fills the circle with no empty edges.
		setScaleType(ScaleType.CENTER_CROP);
		paint.setColor(0xFFDDDDDD);
	}

	public void isDefaultHeaderImg(boolean isDefault) {
		this.isDefault = isDefault;
		setScaleType(isDefault ? ScaleType.FIT_CENTER : ScaleType.CENTER_CROP);
		if (!isDefault) {
			// A photo loses any padding so that it fills the circle; switching back to default
			// does not restore the padding.
			setPadding(0, 0, 0, 0);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 2f;
		path.reset();
		path.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
		// The save and restore keep the circular clip from applying to anything drawn later on
		// this canvas.
		canvas.save();
		canvas.clipPath(path);
		if (isDefault) {
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
		}
		super.onDraw(canvas);
		canvas.restore();
	}
}
