/*
 * Feeds an array of DimmingTime items to a spinner wheel, labeling each position with that item's
 * hour string.
 */
package com.solvotec.nccs.adapter;

import android.content.Context;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.solvotec.nccs.bean.DimmingTime;

public class DimmingWheelAdapter extends ArrayWheelAdapter<DimmingTime> {

	public DimmingWheelAdapter(Context context,
			DimmingTime[] items, int itemRes) {
		super(context, items, itemRes);
	}

	public DimmingWheelAdapter(Context context,
			DimmingTime[] items) {
		super(context, items);
	}

	@Override
	public CharSequence getItemText(int index) {
		// Out-of-range indexes give null text instead of reaching getItemData.
		return (index >= 0 && index < getItemsCount())
				? getItemData(index).getHour() : null;
	}
}
