/*
 * Serves a fixed set of prebuilt views to a ViewPager. Callers add views and titles in matching
 * order, and each page's view object also serves as the key the pager tracks it by, which is why
 * isViewFromObject compares by identity.
 */
package com.solvotec.nccs.widget.linechart;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a list of views, each with a title.
 */
public class CustomPagerAdapter extends PagerAdapter {

    private final List<View> pagers = new ArrayList<View>();
    private final List<String> titles = new ArrayList<String>();

    public void addPager(View view) {
        pagers.add(view);
    }

    public void addTitle(String title) {
        titles.add(title);
    }

    @Override
    public int getCount() {
        return pagers.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position past the titles, or a null title, gives an empty title; for example, three
        // views and two titles give "" at position 2.
        String title = position < titles.size() ? titles.get(position) : null;
        return title == null ? "" : title;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pagers.get(position);
        // The held view is attached here and detached in destroyItem, since a view can have only
        // one parent at a time.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
