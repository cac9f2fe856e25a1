/*
 * Shows the guide images in a ViewPager with one indicator dot per page. The dots and the enter
 * button are refreshed from the selected position. Pages are inflated when the pager asks for them
 * and removed in destroyItem, so only the pages the pager keeps exist at a time. The enter button
 * shows on the last page only; it starts MainActivity and finishes this activity.
 */
package com.solvotec.nccs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.base.BaseControlActivity;

/**
 * First-run guide, opened by SplashActivity2 (which clears the first-start flag). Its pages are
 * swiped through; the last one's enter button opens MainActivity.
 */
public class GuideActivity extends BaseControlActivity {

	/**
	 * Page count, dot count and the last-page test in showPage all come from this array's length,
	 * so adding an image adds a page and a dot.
	 */
	private static final int[] PAGES = { R.drawable.ui_guide_1, R.drawable.ui_guide_2,
			R.drawable.ui_guide_3 };

	private View tvEnter;
	private LinearLayout group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		tvEnter = findViewById(R.id.tv_enter);
		group = (LinearLayout) findViewById(R.id.group);
		// Dots get no image here; showPage(0) at the end of onCreate sets them.
		for (int i = 0; i < PAGES.length; i++) {
			ImageView dot = new ImageView(this);
			dot.setPadding(8, 0, 8, 0);
			group.addView(dot);
		}
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so identity comparison
				// is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Inflated without attaching and then added by hand, since instantiateItem itself
				// must add the page to the container.
				View page = getLayoutInflater().inflate(R.layout.fragment_guide_item, container, false);
				((ImageView) page.findViewById(R.id.iv_guide_image)).setImageResource(PAGES[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		tvEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				// Finishing takes the guide off the back stack, so back from MainActivity does not
				// return to it.
				finish();
			}
		});
		// Sets the dots and the enter button for the first page before any page change has been
		// reported.
		showPage(0);
	}

	private void showPage(int position) {
		for (int i = 0; i < group.getChildCount(); i++) {
			((ImageView) group.getChildAt(i)).setImageResource(
					i == position ? R.drawable.slide_icon_selected : R.drawable.slide_icon);
		}
		// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
		// it appears; with three images it shows only at position 2.
		tvEnter.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.INVISIBLE);
	}
}
