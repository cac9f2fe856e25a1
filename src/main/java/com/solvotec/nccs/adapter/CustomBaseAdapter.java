/*
 * Base list adapter that holds the items and a LayoutInflater from the given context. Count, item
 * and id all come from the list, and the id is the position, so it changes when items move.
 */
package com.solvotec.nccs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over a list of items; subclasses build the rows in getView.
 */
public abstract class CustomBaseAdapter<T> extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<T> data = new ArrayList<T>();

	public CustomBaseAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<T> data) {
		// A null list becomes an empty one, so getCount always works; the given list is kept, not
		// copied, and the view is told to refresh.
		this.data = data == null ? new ArrayList<T>() : data;
		notifyDataSetChanged();
	}

	public T getItemData(int position) {
		// Throws IndexOutOfBoundsException for a position outside the list.
		return data.get(position);
	}

	protected View getItemView(int layoutRes, ViewGroup parent) {
		// parent supplies layout params but the row is not attached, as a row returned from
		// getView must not be.
		return inflater.inflate(layoutRes, parent, false);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemData(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
