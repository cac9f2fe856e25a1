/*
 * Runs a pattern-lock screen in three modes read from the launching intent: set a new pattern
 * (state 0), change it after confirming the current one (state 1), or verify it (state 2).
 * onCreate sets the layout, injects the views and lays them out for the mode. It then registers a
 * completion listener on the pattern view, where each drawn pattern advances a per-mode sequence
 * tracked by count, pwd and ErrorCount. A correct verification or a confirmed new pattern ends the
 * activity with RESULT_OK. Five wrong verifications clear the login state and send the user to the
 * login screen. The logout listener added in onCreate is removed in onDestroyView.
 */
package com.solvotec.nccs.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvotec.nccs.NccsConfig;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.LoginActivity;
import com.solvotec.nccs.bean.AccountInfo;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.manager.HeaderImageManager;
import com.solvotec.nccs.manager.LoginManager;
import com.solvotec.nccs.manager.UserInfoManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.Utils;
import com.solvotec.nccs.widget.CircleImageView;
import com.solvotec.nccs.widget.LocusPassWordView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class SetGesturePasswordFragment extends BaseTitleFragment implements LoginManager.OnLogoutCompleteListener {

	private int count = 0;// count设置为0，用于计数设置图案和计数验证码的次数
	/**
	 * Set only when a new pattern is confirmed; the title-bar back button reads it to pick the
	 * result code.
	 */
	public boolean isSuccess = false;
	private String pwd;// 保存图案
	public int state;// 0:设置图案 1:修改图案 2:验证图案
	private String title;
	private UserInfoManager userInfoManager = UserInfoManager.getInstance();
	private LoginManager loginManager = LoginManager.getInstance();
	@ViewInject(R.id.lpwd)
	private LocusPassWordView lpwd;
	@ViewInject(R.id.message)
	private TextView message;
	@ViewInject(R.id.tv_forget_pwd)
	private TextView tv_forget_pwd;
	// 用户信息
	// 用户头像
	@ViewInject(R.id.iv_header)
	private CircleImageView iv_header;
	// 用户名
	@ViewInject(R.id.tv_username)
	private TextView tv_username;
	// 用户信息布局GONE
	@ViewInject(R.id.linear_userinfo)
	private LinearLayout linear_userinfo;

	@ViewInject(R.id.iv_header1)
	private ImageView iv_header1;
	@ViewInject(R.id.success)
	private LinearLayout success;
	/**
	 * Nine dot images, built by findImageView only in states 0 and 1, which are also the only
	 * states that call updateImageView.
	 */
	private List<ImageView> img;

	// 提示
	@ViewInject(R.id.linear_hint)
	private LinearLayout linear_hint;
	/**
	 * When true, state 2 shows prompts in message and hides the dots instead of showing the user's
	 * header and name.
	 */
	boolean isColse=false;

	/**
	 * Verification tries left in state 2; each wrong pattern lowers it, so after two misses the
	 * prompt shows 3, and at 0 the user is sent to log in.
	 */
	private int ErrorCount = 5;
	@Override
	protected void setAboutTitle() {
		// 设置Title
		setTitle(R.string.set_gesture_password);
		// Back reports RESULT_OK after a saved pattern, otherwise RESULT_CANCELED with extra
		// isBack = 0.
		setTitleBarLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSuccess) {
					activity.setResult(Activity.RESULT_OK);
				} else {
					Intent i = new Intent();
					i.putExtra("isBack", 0);
					activity.setResult(Activity.RESULT_CANCELED, i);
				}
				activity.finish();
			}
		});
		setTitleBacgroundColor1(R.color.green_light);
	}

	public static SetGesturePasswordFragment newInstance() {
		SetGesturePasswordFragment fragment = new SetGesturePasswordFragment();
		return fragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ViewUtils.inject so the annotated fields resolve;
		// showViewforState and the listener below use them.
		setContentView(R.layout.fragment_set_gesture_password);//设置View内容
		ViewUtils.inject(this, root);
		// 从上一个Activity得到我们想要显示的状态，0,1,2表示我们想要显示的状态,
		// state=0：设置手势
		// 1：修改手势
		// 2：验证手势
		Intent intent = activity.getIntent();
		// A missing "state" extra falls back to 2, verification.
		state = intent.getIntExtra("state", 2);
		//得到Title
		title = intent.getStringExtra("title");
		//读取isColse标记
		isColse=intent.getBooleanExtra("isColse", false);
		setTitle(title);
		loginManager.setContext(activity);
		// Registered here and removed in onDestroyView.
		loginManager.addOnLogoutCompleteListener(this);
		userInfoManager.setContext(activity);
		showViewforState();
		//1.加载抖动动画
		final Animation shakeAnim=AnimationUtils.loadAnimation(activity, R.anim.shake_x);
		lpwd.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

			@Override
			public void onComplete(String mPassword) {

				// An empty pattern neither advances count nor uses up a verification try; the
				// prompt goes to message when isColse is set or a new pattern is being set,
				// otherwise to tv_username.
				if (mPassword.isEmpty()) {
					// 图案长度过短
					if (isColse||state==0) {
						message.setText(getString(R.string.The_pattern_must_contain_a_minimum_points));
						message.startAnimation(shakeAnim);
					} else {
						tv_username.setText(getResources().getString(R.string.The_pattern_must_contain_a_minimum_points));
						//2.哪个控件需要抖动
						tv_username.startAnimation(shakeAnim);

					}
				} else {
				// count counts only non-empty patterns and selects the step in states 0 and 1.
				count++;
				switch (state) {
				case 2:
					// A match ends the activity through the private finish with RESULT_OK.
					if (lpwd.verifyPassword(mPassword)) {
						finish();
					} else {
						ErrorCount--;
						// On the last miss the prompt is shown, the login state is cleared and
						// goLogin finishes this activity.
						if (ErrorCount == 0) {
							if (isColse) {
								message.setText(getResources()
										.getString(R.string.The_pattern_authenticate_failed_Please_login_again));
								message.startAnimation(shakeAnim);
							} else {
								tv_username.setText(getResources()
										.getString(R.string.The_pattern_authenticate_failed_Please_login_again));
								tv_username.startAnimation(shakeAnim);
							}

							// 需要重新登录
							loginManager.clearLoginState();
							lpwd.markError();
							lpwd.clearPassword(1000);
							goLogin();
						} else {
							// Otherwise MessageFormat fills the remaining tries into the string,
							// e.g. 4 after the first miss.
							if (isColse) {
								message.setText(MessageFormat.format(
										getResources().getString(R.string.The_pattern_error_Re_try_times_only),
										ErrorCount));
								message.startAnimation(shakeAnim);
							} else {
								tv_username.setText(MessageFormat.format(
										getResources().getString(R.string.The_pattern_error_Re_try_times_only),
										ErrorCount));
								tv_username.startAnimation(shakeAnim);
							}
							lpwd.markError();
							lpwd.clearPassword(1000);
						}
					}

					break;
				case 1:
					// State 1 runs three steps: confirm the current pattern, draw a new one, draw
					// it again.
					if (count == 1) {
						//验证手势密码
						if (lpwd.verifyPassword(mPassword)) {
							lpwd.clearPassword();
							message.setText(getResources().getString(R.string.Please_draw_new_pattern));
							message.startAnimation(shakeAnim);
						} else {
							lpwd.markError();
							lpwd.clearPassword(1000);
							// Resetting count makes the next pattern count as step 1, so the
							// current pattern is checked again.
							count = 0;
							message.setText(
									getResources().getString(R.string.The_pattern_error_Please_re_try_again));
							message.startAnimation(shakeAnim);
						}
					} else if (count == 2) {
						pwd = mPassword;
						lpwd.clearPassword();
						updateImageView();
						message.setText(R.string.draw_pattern_to_unlock_gesture_again);
						message.startAnimation(shakeAnim);
					} else {
						// Step 3 and later compare with the stored pattern; after a mismatch pwd
						// is kept and count keeps rising, so every later attempt returns here.
						if (pwd.equals(mPassword)) {
							// Stores the confirmed pattern in the pattern view as the new one.
							lpwd.resetPassWord(pwd);
							lpwd.clearPassword();
							isSuccess = true;
							finish();
						} else {
							lpwd.markError();
							lpwd.clearPassword(1000);
							message.setText(R.string.draw_pattern_to_unlock_gesture_error);
							message.startAnimation(shakeAnim);
						}
					}
					break;
				case 0:
					// State 0 has two steps: the first pattern is stored, and every later one must
					// match it.
					if (count == 1) {
						pwd = mPassword;
						updateImageView();
						lpwd.clearPassword();
						message.setText(R.string.draw_pattern_to_unlock_gesture_again);
						message.startAnimation(shakeAnim);
					} else {
						if (pwd.equals(mPassword)) {
							lpwd.resetPassWord(pwd);
							lpwd.clearPassword();
							AlertUtils.toast(activity,
									getResources().getString(R.string.The_pattern_saved));
							isSuccess = true;
							// Global flag telling other code that a screen pattern was just set.
							NccsConfig.IS_SCREEN_PASS_JUST_SET_SUCCESS = true;
							finish();
						} else {
							lpwd.markError();
							lpwd.clearPassword(1000);
							message.setText(R.string.draw_pattern_to_unlock_gesture_error);
							message.startAnimation(shakeAnim);
						}
					}
					break;
				default:
					break;
				}
				}
			}
		});

	}

	private void updateImageView() {
		// pwd holds comma-separated dot indexes; for "0,4,8" images 0, 4 and 8 get the selected
		// icon and the others keep their image.
		String pwd_[] = pwd.split(",");
		for (int i = 0; i < img.size(); i++) {
			for (int j = 0; j < pwd_.length; j++) {
				int index = Integer.parseInt(pwd_[j]);
				if (i == index) {
					img.get(i).setImageResource(R.drawable.slide_icon_selected);
				}
			}
		}
	}
    //去往登录
	public void goLogin() {
		// Clears the stored pass code, opens login with the forget-gesture request code, then ends
		// this activity.
		Utils.clearPassCode();
		LoginManager.goLogin(activity, LoginActivity.FORGET_GESTURES_PASSWORD);
		activity.finish();
	}

	//状态转换
	//由外部将state传过来，将State所表示的状态布局显示出来
	private void showViewforState() {
		switch (state) {
		case 0:
			// 设置手势时显示提示
			linear_hint.setVisibility(View.VISIBLE);
			findImageView();
			break;
		case 1:
			message.setText(getResources().getString(R.string.Please_draw_the_Current_pattern));
			// 修改手势时显示提示和忘记手势
			linear_hint.setVisibility(View.VISIBLE);
			findImageView();
			tv_forget_pwd.setVisibility(View.VISIBLE);
			break;
		case 2:
			// With isColse set, verification shows the prompt in message and hides the dot row
			// instead of the header and user name.
			if (isColse) {
				linear_hint.setVisibility(View.VISIBLE);
				message.setText(getResources().getString(R.string.Please_draw_the_Current_pattern));
				findViewById(R.id.linear_dot).setVisibility(View.GONE);
			} else {
				setTitle("");
				isTitleBarLeftVisible(false);
				// 验证手势时显示显示忘记手势
				tv_forget_pwd.setVisibility(View.VISIBLE);
				// 显示头像和用户名
				linear_userinfo.setVisibility(View.VISIBLE);
				// 获取用户信息
				AccountInfo userInfo = userInfoManager.getAccountInfo();
				// With no stored account the user is sent straight to LoginActivity and this
				// activity ends.
				if (userInfo != null) {
					HeaderImageManager headerImageManager = HeaderImageManager.getInstance();
					headerImageManager.setContext(activity);
					// Once the header image loads, the real header is shown and the placeholder
					// iv_header1 is hidden.
					headerImageManager.addOnHeaderOnsucess(new HeaderImageManager.HeaderOnsucess() {

						@Override
						public void onSucess() {
							iv_header.setVisibility(View.VISIBLE);
							iv_header1.setVisibility(View.GONE);
						}
					});
					headerImageManager.getHeaderImg(iv_header, userInfo.updateTime);
					tv_username.setText(getResources().getString(R.string.Please_draw_the_Current_pattern));
				} else {
					Intent intent2 = new Intent(activity, LoginActivity.class);
					startActivity(intent2);
					activity.finish();
				}
			}

			break;

		default:
			break;
		}
	}

	private void findImageView() {
		img = new ArrayList<ImageView>();
		// Walks resource ids from iv_0 to iv_8 inclusive, which relies on them being consecutive
		// in R, so img index i matches dot index i in pwd.
		for (int i = R.id.iv_0; i <= R.id.iv_8; i++) {
			img.add((ImageView) findViewById(i));
		}
	}

	private void finish() {
		// Always reports RESULT_OK, including when the iv_is_back button calls it.
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	@OnClick(R.id.iv_is_back)
	public void Back(View v) {
		finish();
	}

	@OnClick(R.id.tv_forget_pwd)
	public void forGetPwd(View v) {
		//清除登录状态
		loginManager.clearLoginState();
		goLogin();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		loginManager.removeOnLogoutCompleteListener(this);
	}

	@Override
	public void onLogoutComplete(int code, String msg) {

	}
}
