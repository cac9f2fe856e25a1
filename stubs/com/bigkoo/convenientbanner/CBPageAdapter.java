// Stands in for ConvenientBanner's CBPageAdapter: the banner's pages, one holder and view per data item.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CBPageAdapter<T> extends PagerAdapter {

	public interface Holder<T> {
		View createView(Context context);

		void UpdateUI(Context context, int position, T data);
	}

	private final List<View> views = new ArrayList<View>();

	/** Builds every page at once: a new holder per item, its view, then UpdateUI with the item. */
	CBPageAdapter(Context context, CBViewHolderCreator<? extends Holder<T>> creator, List<T> data) {
		for (int i = 0; i < data.size(); i++) {
			Holder<T> holder = creator.createHolder();
			views.add(holder.createView(context));
			holder.UpdateUI(context, i, data.get(i));
		}
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
