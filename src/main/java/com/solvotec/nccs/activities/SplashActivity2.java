/*
 * Shows a three-page ad pager with a three-second skip countdown, then moves on to the guide
 * screen on first launch or the main screen otherwise. onCreate fills the pager with three empty
 * placeholders, starts the countdown and asks FarmAction for the ad. The reply arrives through
 * response, is reposted to mHandler, and setupJSONData rewrites the shared adUrls list before the
 * adapter rebuilds its pages. The countdown runs on a Timer thread but posts each decrement to
 * mHandler. Reaching zero or tapping the skip text stops the countdown and navigates, and
 * onDestroy cancels the timer and drains mHandler.
 */
package com.solvotec.nccs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.activities.base.BaseControlActivity;
import com.solvotec.nccs.bean.Ad;
import com.solvotec.nccs.manager.RSAManager;
import com.solvotec.nccs.ui.libraries.JazzyViewPager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.EncryptUtil;
import com.solvotec.nccs.utils.SettingUtils;
import com.solvotec.nccs.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SplashActivity2 extends BaseControlActivity implements
		FarmHttpResponseListener, RSAManager.OnPublicKeySavedListener {
	static final String TAG = SplashActivity2.class.getSimpleName();

	/**
	 * Built during field initialisation on the thread that creates the activity, so runnables
	 * posted here run on that thread's looper; network replies and countdown ticks both go through
	 * it.
	 */
	private Handler mHandler = new Handler();
	private JazzyViewPager mGuideViewPager;
	private FarmAction mAction;

	private AdPagerAdapter adPagerAdapter;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The start-page drawable shows while loading, for an empty URI and on failure, so the empty
	 * placeholder entries still show an image.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.img_start_page)
			.showImageForEmptyUri(R.drawable.img_start_page)
			.showImageOnFail(R.drawable.img_start_page).cacheInMemory()
			.cacheOnDisc().displayer(new SimpleBitmapDisplayer()).build();
	private ImageHandler handler = new ImageHandler(
			new WeakReference<SplashActivity2>(SplashActivity2.this));
	/**
	 * Counted in one-second ticks; the first tick fires at once, so the screen stays about DELAY -
	 * 1 seconds.
	 */
	public static final int DELAY = 3;
	private int delay = DELAY;

	private boolean isFirstStart = true;

	private TextView skipTxt;

	private Timer timer;
	private MyTask repeat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash2);

		isFirstStart = SettingUtils.isFirstStart();

		mAction = new FarmAction(this);

		mGuideViewPager = (JazzyViewPager) findViewById(R.id.guideViewPager);
		// This must run before the adapter is used, because getCount is fixed at 3 and
		// instantiateItem calls urls.get(position).
		initAdURLs();
		// The adapter keeps this same list object, so later edits to adUrls in setupJSONData are
		// what it reads when pages are rebuilt.
		adPagerAdapter = new AdPagerAdapter(adUrls);
		mGuideViewPager.setAdapter(adPagerAdapter);
		mGuideViewPager.setCurrentItem(0);
		mGuideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		skipTxt = (TextView) findViewById(R.id.txt_skip);
		startCountDown();

		skipTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops the countdown before navigating so the timer does not also reach zero and
				// call goMianOrGuid again.
				stopCountDown();
				goMianOrGuid();
			}
		});

		// 获取广告图片
		getAd();

		// 执行公钥的配置
		if (!EncryptUtil.isEncryptFinish()) {
			EncryptUtil.initEncrypt();
		}
	}

	/**
	 * 请求广告图片资源
	 */
	private void getAd() {
		mAction.getAd();
	}

	private void goMianOrGuid() {
		// On first start the guide opens and the flag is cleared, so later launches go straight to
		// the main screen.
		if (!isFirstStart) {
			goMain();
		} else {
			goGuide();
			SettingUtils.putIsFirstStart(false);
		}
	}

	private void goGuide() {
		if (!isFinishing()) {
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);

			finish();
		}
	}

	@Override
	public void response(final int state, final Object data, final int urlId,
			final int connectionId) {
		// Moves handling onto mHandler's looper whatever thread calls response, so responseOnUi
		// can touch views.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				responseOnUi(state, data, urlId, connectionId);
			}
		});
	}

	protected void responseOnUi(int state, Object data, int urlId,
			int connectionId) {
		// Only the ad request is handled. State 0 means success and data is cast to JSONObject;
		// any other state shows the text from Utils.getErrorMsg.
		if (urlId == R.string.url_getAd) {
			if (state == 0) {
				JSONObject json = (JSONObject) data;
				setupJSONData(json);
			} else {
				AlertUtils.toast(this, Utils.getErrorMsg(data));
			}
		}
	}

	private void setupJSONData(JSONObject json) {
		Ad ad = Ad.createFromJSONObject(json);
		// Each path below refills the cleared list with three entries to match the adapter's fixed
		// count.
		adUrls.clear();
		String urls = ad.getUrl();
		if (!TextUtils.isEmpty(urls)) {
			String[] split = urls.split(",");
			if (split != null) {
				int length = split.length;
				if (length > 0) {
					// Exactly three comma-separated URLs are used as given; any other count
					// repeats the first, e.g. "a,b" and "a,b,c,d" both give [a, a, a].
					if (length == 3) {
						adUrls.add(split[0]);
						adUrls.add(split[1]);
						adUrls.add(split[2]);
					} else {
						adUrls.add(split[0]);
						adUrls.add(split[0]);
						adUrls.add(split[0]);
					}
					// Marks all three pages for rebuilding; see AdPagerAdapter.getItemPosition.
					adPagerAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
		// Reached for an empty URL string or one that split turns into a zero-length array, such
		// as ",,".
		adUrls.add("url");
		adUrls.add("url");
		adUrls.add("url");
	}

	private List<String> adUrls = new ArrayList<String>();

	private void initAdURLs() {
		adUrls.add("");
		adUrls.add("");
		adUrls.add("");
	}

	private void goMain() {
		Intent i = new Intent(SplashActivity2.this, MainActivity.class);
		startActivity(i);

		finish();
	}

	protected void refreshView(int d) {
		// Shows the remaining tick count, e.g. "skip 2" after the first tick.
		skipTxt.setText("skip " + d);
	}

	/**
	 * Drives the pager from its own currentItem counter, which follows the pager only through
	 * MSG_PAGE_CHANGED.
	 */
	private class ImageHandler extends Handler {

		/**
		 * 请求更新显示的View。
		 */
		protected static final int MSG_UPDATE_IMAGE = 1;
		/**
		 * 请求暂停轮播。
		 */
		protected static final int MSG_KEEP_SILENT = 2;
		/**
		 * 请求恢复轮播。
		 */
		protected static final int MSG_BREAK_SILENT = 3;
		/**
		 * 记录最新的页reload
		 */
		protected static final int MSG_PAGE_CHANGED = 4;

		// 轮播间隔时间
		protected static final long MSG_DELAY = 2000;
		private int currentItem = 0;
		// 使用弱引用避免Handler泄露.这里的泛型参数可以不是Activity，也可以是Fragment等
		private WeakReference<SplashActivity2> weakReference;

		protected ImageHandler(WeakReference<SplashActivity2> wk) {
			weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Holds the activity weakly, so this returns early once the activity has been
			// collected.
			SplashActivity2 simpleActivity = weakReference.get();
			if (simpleActivity == null) {
				// weakreference已经被回收
				return;
			}
			// Any pending advance is dropped before each message is handled, so at most one
			// MSG_UPDATE_IMAGE is queued and MSG_KEEP_SILENT pauses by leaving none.
			if (simpleActivity.handler.hasMessages(MSG_UPDATE_IMAGE)) {
				simpleActivity.handler.removeMessages(MSG_UPDATE_IMAGE);
			}
			switch (msg.what) {
			case MSG_UPDATE_IMAGE:
				// Moves one page forward; the next advance is queued only when the counter has
				// just become 2.
				currentItem++;
				mGuideViewPager.setCurrentItem(currentItem);
				// 准备下次播放
				if (currentItem == 2) {
					simpleActivity.handler.sendEmptyMessageDelayed(
							MSG_UPDATE_IMAGE, MSG_DELAY);
				}
				break;
			case MSG_KEEP_SILENT:
				// 只要不发送消息就暂停了
				break;
			case MSG_BREAK_SILENT:
				simpleActivity.handler.sendEmptyMessageDelayed(
						MSG_UPDATE_IMAGE, MSG_DELAY);
				break;
			case MSG_PAGE_CHANGED:
				// 记录当前的页位置
				currentItem = msg.arg1;
				break;
			}
		}
	}

	class AdPagerAdapter extends PagerAdapter {

		/**
		 * Number of upcoming getItemPosition calls that still answer POSITION_NONE after a data
		 * change.
		 */
		private int mChildCount = 0;
		private List<String> urls = new ArrayList<String>();

		public AdPagerAdapter(List<String> urls) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			// Fixed at three regardless of urls, which is why adUrls is kept at three entries.
			return 3;
		}

		@Override
		public void notifyDataSetChanged() {
			// Arms three POSITION_NONE answers before the base class asks each page for its
			// position, so each page view is destroyed and instantiated again with its new URL.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			// Uses up the armed answers one per call, then falls back to the base class result.
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			LOG.i(TAG, "------notify-----");
			View contentView = LayoutInflater.from(
					SplashActivity2.this).inflate(R.layout.fragment_ad,
					container, false);
			ImageView imageView = (ImageView) contentView
					.findViewById(R.id.iv_start_ad);
			// Loads this position's URL into the freshly inflated page; the tag records the
			// position and JazzyViewPager is given the view for it.
			imageLoader.displayImage(urls.get(position), imageView, options);
			contentView.setTag(Integer.valueOf(position));
			container.addView(contentView);
			mGuideViewPager.setObjectForPosition(contentView, position);
			return contentView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	public void onPublicKeySaved() {
	}

	@Override
	public void onPublicKeySavedFailed() {
	}

	@Override
	protected void onResume() {
		// Forwards resume and pause to JPush before the base class handles them.
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	public FarmAction getAction() {
		return mAction;
	}

	/**
	 * Runs on the Timer's thread once a second and only posts the real work to mHandler, where
	 * delay is read and changed.
	 */
	class MyTask extends TimerTask {

		@Override
		public void run() {
			// 切换到主线程更新倒计时
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					delay--;
					LOG.i(TAG, "-----倒计时：" + delay);
					refreshView(delay);
					// With DELAY 3, ticks at 0 s, 1 s and 2 s show 2, 1 and 0; at 0 the timer
					// stops and goMianOrGuid runs.
					if (delay == 0) {

						stopCountDown();

						afterStopTimer();
					}
				}
			});
		}

	}

	public void startCountDown() {
		// Resets delay and replaces any earlier task, so a restart counts from DELAY again; the
		// first run is immediate, then every 1000 ms.
		delay = DELAY;
		timer = new Timer();
		if (repeat != null) {
			repeat.cancel();
		}
		repeat = new MyTask();
		timer.schedule(repeat, 0, 1000);
	}

	/**
	 * Cancels the timer and nulls both fields, so a second call does nothing more.
	 */
	public void stopCountDown() {
		if (repeat != null) {
			repeat.cancel();
			repeat = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	protected void afterStopTimer() {
		goMianOrGuid();
	}

	@Override
	protected void onDestroy() {
		// A tick already posted must not move on from a splash that has been left.
		stopCountDown();
		// Passing null clears every pending runnable on mHandler, including posted ad responses as
		// well as ticks.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
