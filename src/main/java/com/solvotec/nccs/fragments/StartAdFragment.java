/*
 * Shows one advertisement image, whose address and position are put into the fragment arguments by
 * newInstance. onCreate inflates the layout, finds the image view and asks the Universal Image
 * Loader instance to display the address, using the options below.
 */
package com.solvotec.nccs.fragments;

import android.os.Bundle;
import android.widget.ImageView;

import com.solvotec.nccs.R;
import com.solvotec.nccs.fragments.base.BaseFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class StartAdFragment extends BaseFragment {

	public static final String ORDER = "order";

	public static final String AD_URL = "ad_url";
	
	public static final int ORDER1 = 1;// 第一个广告页
	public static final int ORDER2 = 2; // 第二个广告页
	public static final int ORDER3 = 3; // 第三个广告页

	private String url;
	private ImageView ivAd;

	/**
	 * The start page drawable is shown while loading, for an empty address and on failure; loaded
	 * images are cached in memory and on disc.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.img_start_page)
			.showImageForEmptyUri(R.drawable.img_start_page).showImageOnFail(R.drawable.img_start_page)
			.cacheInMemory().cacheOnDisc()
			.displayer(new SimpleBitmapDisplayer()).build();

	private ImageLoader imageLoader;

	public StartAdFragment() {
		// The loader is fetched once per fragment and used in showAdImage.
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * 获取广告Fragment实例
	 * 
	 * @param url
	 *            广告图片地址
	 * @param order
	 *            本广告位在页面上的顺序
	 */
	public static StartAdFragment newInstance(String url, int order) {
		StartAdFragment f = new StartAdFragment();
		Bundle args = new Bundle();
		args.putString(AD_URL, url);
		args.putInt(ORDER, order);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_ad);
		ivAd = (ImageView) findViewById(R.id.iv_start_ad);
		showAdImage();
	}

	private void showAdImage() {
		Bundle args = getArguments();
		// Without arguments the address is null, so the empty-address image from the options is
		// shown.
		url = args != null ? args.getString(AD_URL) : null;
		imageLoader.displayImage(
				url,
				ivAd, options);
	}

}
