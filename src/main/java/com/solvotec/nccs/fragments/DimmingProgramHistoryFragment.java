/*
 * Loads the past lighting configurations for the device and group named in the host activity's
 * intent and shows each one as a chart page in a ViewPager, so the user can send one back to the
 * caller. onCreate reads the extras, builds the views, creates a FarmAction that reports to this
 * fragment, and starts the request. The response is moved onto the main thread through mHandler,
 * then parsed into HistoryPower objects, one DrawLineGroup page and title each. The title bar
 * shows "name position/count"; tapping a chart point shows its value there until clearHud restores
 * the page title. Fading arrows mark whether more pages lie to the left or right.
 */
package com.solvotec.nccs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.activities.base.BaseBluetoothFragment;
import com.solvotec.nccs.bean.AutoPower;
import com.solvotec.nccs.bean.HistoryPower;
import com.solvotec.nccs.dialog.BaseNccsDiaolg;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.Utils;
import com.solvotec.nccs.widget.linechart.CustomPagerAdapter;
import com.solvotec.nccs.widget.linechart.DrawLineGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class DimmingProgramHistoryFragment extends BaseBluetoothFragment
		implements FarmHttpResponseListener {

	/**
	 * Delay in milliseconds (3000) between the end of a chart touch and clearHud putting the page
	 * title back.
	 */
	private static final int HUD_SHOW_TIME = 3 * 1000;

	private List<HistoryPower> historyPowers;
	private ImageView ivLeftArrow, ivRightArrow;
	private ViewPager viewPager;
	private CustomPagerAdapter pagerAdapter;
	/**
	 * Title of the current page, such as "name 2/5"; clearHud restores it after a point value has
	 * been shown.
	 */
	private String barTitle = "";
	/**
	 * Created with the fragment, so it posts to the thread that built it; both network results and
	 * clearHud run through it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Index of the page on screen; it stays -1 until the history has loaded, and while it is -1
	 * the apply dialog does nothing.
	 */
	private int selectPostion = -1;
	private Runnable clearHud = new Runnable() {

		@Override
		public void run() {
			setTitle(barTitle);
		}
	};

	private FarmAction mAction;
	private String dtuId ;
	private String groupId ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_dimming_program_history);
		// The extras must be read before getHistoryList sends dtuId and groupId, and mAction must
		// exist before that call.
		getIntentIfo();
		initView();
		mAction = new FarmAction(this);
		getHistoryList();
	}
	private void getIntentIfo() {
		Intent intent = activity.getIntent();
		dtuId = intent.getStringExtra("dtu_id");
		groupId = intent.getStringExtra("group_id");
	}

	private void getHistoryList() {
		// The loading dialog is dismissed in responseOnUi for both success and error results of
		// this URL.
		AlertUtils.showLoadingDialog(activity, "");
		mAction.historyLighting(dtuId, groupId);
	}

	private DrawLineGroup.OnPowerChangeListener onPowerChangeListener = new DrawLineGroup.OnPowerChangeListener() {

		@Override
		public void onPowerChangeOver() {
			// Restores the page title HUD_SHOW_TIME after the user stops changing a point.
			mHandler.postDelayed(clearHud, HUD_SHOW_TIME);
		}

		@Override
		public void onPowerClick(String value) {
			setTitle(value);
			// Cancels any pending restore so the clicked value stays visible until the next change
			// ends.
			mHandler.removeCallbacks(clearHud);
		}

		@Override
		public void onPowerChange(String value) {

		}
	};

	private void showConfirmDialog() {
		BaseNccsDiaolg confirmDialog = new BaseNccsDiaolg(activity);
		confirmDialog.setMessage(R.string.confirm_apply);
		confirmDialog.setUpBtnText(R.string.ok);
		confirmDialog.setOnUpBtnClickListener(new BaseNccsDiaolg.OnUpBtnClickListener() {

			@Override
			public void onUpBtnClick() {
				if (historyPowers != null && selectPostion != -1) {
					Intent intent = new Intent();
					HistoryPower historyPower = historyPowers
							.get(selectPostion);
					intent.putExtra("reslut_data", historyPower);
					// The caller receives result code DimmingProgramFragment.Params.RESPONSE_CODE
					// (18), with the chosen HistoryPower under the extra key "reslut_data".
					activity.setResult(DimmingProgramFragment.Params.RESPONSE_CODE,
							intent);
					activity.finish();
				}
			}
		});
		confirmDialog.show();
	}

	private void stopLeftAnim() {
		ivLeftArrow.clearAnimation();
		ivLeftArrow.setVisibility(View.INVISIBLE);
	}

	private void startLeftAnim() {
		ivLeftArrow.setVisibility(View.VISIBLE);
		// The fade starts only if no animation is attached, so paging between middle pages does
		// not restart it.
		if (ivLeftArrow.getAnimation() == null) {
			Animation animation = AnimationUtils.loadAnimation(activity,
					R.anim.alpha_view);
			ivLeftArrow.startAnimation(animation);
		}
	}

	private void stopRightAnim() {
		ivRightArrow.clearAnimation();
		ivRightArrow.setVisibility(View.INVISIBLE);
	}

	private void startRightAnim() {
		ivRightArrow.setVisibility(View.VISIBLE);
		if (ivRightArrow.getAnimation() == null) {
			Animation animation = AnimationUtils.loadAnimation(activity,
					R.anim.alpha_view);
			ivRightArrow.startAnimation(animation);
		}
	}

	private void initView() {

		setTitleBarRightText(R.string.apply);
		setTitleBarRightTextClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showConfirmDialog();
			}
		});
		// Limits the title to 50 characters, because long configuration names and times are
		// written there.
		getCenterTextView().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(50) });

		ivLeftArrow = (ImageView) findViewById(R.id.iv_left_arrow);
		ivRightArrow = (ImageView) findViewById(R.id.iv_right_arrow);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new CustomPagerAdapter();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The right arrow hides on the last page and the left arrow on the first; with 3
				// pages, position 1 shows both.
				if (position == pagerAdapter.getCount() - 1) {
					stopRightAnim();
				} else {
					startRightAnim();
				}
				if (position == 0) {
					stopLeftAnim();
				} else {
					startLeftAnim();
				}
				selectPostion = position;
				CharSequence title = pagerAdapter.getPageTitle(position);
				// Numbers the page from 1; for example, position 1 of 3 gives "name 2/3".
				barTitle =title.toString()
						+ " " + (selectPostion + 1) +"/" + pagerAdapter.getCount();
				if (!TextUtils.isEmpty(title)) {
					setTitle(barTitle);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		viewPager.setAdapter(pagerAdapter);
	}

	public static DimmingProgramHistoryFragment newInstance() {
		DimmingProgramHistoryFragment fragment = new DimmingProgramHistoryFragment();
		return fragment;
	}

	@Override
	public FarmAction getAction() {
		return null;
	}

	@Override
	public void response(final int state, final Object data, final int urlId,
			final int connectionId) {
		// The listener may be called off the main thread, so the handling is posted to mHandler
		// before any view is touched.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				responseOnUi(state, data, urlId, connectionId);

			}
		});

	}

	private void responseOnUi(int state, Object data, int urlId,
			int connectionId) {
		// Only the history-lighting request is handled; state 0 is success, and any other state
		// shows the server's error message.
		if (urlId == R.string.url_history_lighting) {
			if (state == 0) {
				JSONObject jsob = (JSONObject) data;
				setHistoryList(jsob);
			} else {
				AlertUtils.toast(activity, Utils.getErrorMsg(data));
			}
			AlertUtils.dismissLoadingDialog();
		}

	}

	private void setHistoryList(JSONObject jsonObject) {
		try {
			// The list comes as the string under "lightConfJrnlList" and Gson turns it into
			// HistoryPower objects; any exception here is only printed, which leaves the pager
			// with the pages added before the failure.
			String data = jsonObject.getString("lightConfJrnlList");
			Gson gson = new Gson();
			historyPowers = gson.fromJson(data,
					new TypeToken<List<HistoryPower>>() {
					}.getType());
			for (int i = 0; i < historyPowers.size(); i++) {
				final HistoryPower historyPower = historyPowers.get(i);
				final DrawLineGroup drawLineGroup = new DrawLineGroup(activity);
				drawLineGroup.setCanUse(false);
				drawLineGroup.setOnPowerChangeListener(onPowerChangeListener);

				// The points are added only once the chart reports its measurement done, and not
				// when it is created.
				drawLineGroup.setOnMesureListener(new DrawLineGroup.OnMesureListener() {

					@Override
					public void onMesureComplete() {
						if (historyPower.getDetailList() != null) {
							for (AutoPower autoPower : historyPower.getDetailList()) {
								drawLineGroup.createPointHex(autoPower.endTime,
										autoPower.power);
							}
						}
					}
				});
				pagerAdapter.addPager(drawLineGroup);
				String name;
				// The page name is "configName-issueTime", or just the issue time when the config
				// name is empty.
				if(TextUtils.isEmpty(historyPower.getConfigName())){
					name = historyPower.getIssue_time();
				}else{
					name = historyPower.getConfigName()+"-"+historyPower.getIssue_time();
				}
				pagerAdapter.addTitle(name);
				// The first entry sets the starting title and selection directly, because
				// setCurrentItem(0) on a page that is already current may not call onPageSelected.
				if (i == 0) {
					selectPostion = 0;
					barTitle = name+ " " + (selectPostion + 1) +"/" + historyPowers.size();
					setTitle(barTitle);
				}
			}

			pagerAdapter.notifyDataSetChanged();
		
			// Sets the arrows for page 0: the left arrow is always hidden, and the right arrow
			// shows only when there is more than one page.
			if (pagerAdapter.getCount() > 0) {
				stopLeftAnim();
				if (pagerAdapter.getCount() > 1) {
					startRightAnim();
				} else {
					stopRightAnim();
				}
				viewPager.setCurrentItem(0);
			} else {
				stopLeftAnim();
				stopRightAnim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
