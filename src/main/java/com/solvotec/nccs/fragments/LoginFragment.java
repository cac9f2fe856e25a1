/*
 * Shows a login form, checks the input and hands the credentials to the LoginManager singleton;
 * the result comes back through onLoginComplete, which is registered in onCreate and removed in
 * onDestroy. The form starts filled from SettingUtils. A toggle button opens a list of accounts
 * saved in UserManager, where an account can be picked or deleted. The sign-up button asks
 * FarmAction for the agreement text; that reply arrives through response, is moved to the UI
 * thread, and opens RegisterAgreementActivity. validate() must run before doLogin(), because it
 * fills the username and password fields that doLogin and onLoginComplete read.
 */
package com.solvotec.nccs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.activities.LoginActivity;
import com.solvotec.nccs.activities.MainActivity;
import com.solvotec.nccs.activities.RegisterAgreementActivity;
import com.solvotec.nccs.activities.SetGesturePasswordActivity;
import com.solvotec.nccs.activities.UnableLoginActivity;
import com.solvotec.nccs.bean.Help;
import com.solvotec.nccs.bean.New;
import com.solvotec.nccs.bean.User;
import com.solvotec.nccs.dialog.BaseNccsDiaolg;
import com.solvotec.nccs.dialog.Interface.DialogButtonListener;
import com.solvotec.nccs.dialog.WarningDialog;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.manager.LoginManager;
import com.solvotec.nccs.manager.UserManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.SettingUtils;
import com.solvotec.nccs.utils.Utils;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * User login screen that offers login via email/password.
 */
public class LoginFragment extends BaseTitleFragment implements
		View.OnClickListener, LoginManager.OnLoginCompleteListener,
		FarmHttpResponseListener {
	/**
	 * Log tag used by responseOnUi; it holds LoginManager's class name, not this fragment's.
	 */
	public final static String TAG = LoginManager.class.getName();
	/**
	 * Argument key written by newInstance and read back in onCreate.
	 */
	public static final String LOGIN_TYPE = "loginType";

	private LoginManager loginManager;

	private UserManager userManager;

	private EditText etUserName;
	private EditText etPassWord;
	private Button btnLogin;
	private Button btnSignUp;
	private TextView tvForgot;
	private CheckBox cb;
	private ImageButton show_popupwindow;
	/**
	 * Compared with LoginActivity constants both when the title-bar left button is pressed and
	 * after a successful login.
	 */
	private int loginType;
	/**
	 * Trimmed copies of the two inputs, set by validate() and then read by doLogin and
	 * onLoginComplete.
	 */
	private String username;
	private String password;
	private ListView popupwindowLv;
	private ArrayAdapter<User> adapter;
	private FarmAction mAction;

	/**
	 * Saved accounts, reloaded from UserManager on every toggle click; the adapter, item clicks
	 * and deleteUser all share this same list.
	 */
	private List<User> result;

	/**
	 * Only this factory sets the arguments bundle, and onCreate reads it with getArguments()
	 * without a null check.
	 */
	public static LoginFragment newInstance(int loginType) {
		Bundle args = new Bundle();
		args.putInt(LOGIN_TYPE, loginType);
		LoginFragment fragment = new LoginFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before bindViews, since bindViews looks up every view with
		// findViewById.
		super.setContentView(R.layout.fragment_login);
		bindViews();
		loginType = getArguments().getInt(LOGIN_TYPE);

		loginManager = LoginManager.getInstance();
		mAction = new FarmAction(this);
		userManager = UserManager.getInstance();
		// The listener must be removed in onDestroy, or the singleton manager keeps calling back
		// into this fragment.
		loginManager.setContext(activity);
		loginManager.addOnLoginCompleteListener(this);
	}

	private void bindViews() {

		etUserName = (EditText) findViewById(R.id.et_user_name);
		etPassWord = (EditText) findViewById(R.id.et_password);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnSignUp = (Button) findViewById(R.id.btn_sign_up);
		tvForgot = (TextView) findViewById(R.id.tv_forgot);
		cb = (CheckBox) findViewById(R.id.cb);
		// Checked by default, so onLoginComplete stores the user name unless the user clears the
		// box.
		cb.setChecked(true);
		show_popupwindow = (ImageButton) findViewById(R.id.show_popupwindow);
		popupwindowLv = (ListView) findViewById(R.id.lv_pop_list);

		show_popupwindow.setOnClickListener(this);
		tvForgot.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnSignUp.setOnClickListener(this);

		// Prefills both fields; onLoginComplete only ever writes the user name back, never the
		// password.
		etUserName.setText(SettingUtils.getUsername());
		etPassWord.setText(SettingUtils.getPassword());

		etUserName
				.setOnEditorActionListener(new EditText.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The Go key on the user name field just moves focus; returning true
						// consumes the action.
						if (EditorInfo.IME_ACTION_GO == actionId) {
							etPassWord.requestFocus();
							return true;
						}
						return false;
					}
				});

		etPassWord
				.setOnEditorActionListener(new EditText.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The Go key on the password field runs the same validate-then-login steps
						// as the login button.
						if (EditorInfo.IME_ACTION_GO == actionId) {
							if (validate()) {
								doLogin();
							}
							return true;
						}
						return false;
					}
				});
	}

	@Override
	protected void setAboutTitle() {
		setTitle(R.string.title_fragment_login);
		setTitleBarTransparent(true);
		isTitleBarLeftVisible(true);
		setTitleBarLeft(R.drawable.eliminate_icon);
		setTitleBarLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Types NOTIFICATION_OTHER_DEVICE_LOGIN and SESSION_INVALID both open MainActivity
				// instead of closing. Every other type finishes with the top-out animation.
				if (loginType == LoginActivity.NOTIFICATION_OTHER_DEVICE_LOGIN) {
					Intent intent = new Intent(activity, MainActivity.class);
					LoginFragment.this.startActivity(intent);

				} else if (loginType == LoginActivity.SESSION_INVALID) {
					Intent intent = new Intent(activity, MainActivity.class);
					LoginFragment.this.startActivity(intent);
				} else {
					LoginFragment.this.finish();
				}
			}
		});
	}

	/**
	 * overridePendingTransition comes after finish so that the exit uses the top-out animation.
	 */
	private void finish() {
		getActivity().finish();
		getActivity().overridePendingTransition(
				R.anim.disppear_no_dispear,
				R.anim.disappear_top_out);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_login:
			if (validate()) {
				doLogin();
			}
			break;
		case R.id.show_popupwindow:
			// Reloaded even when the list is about to close, so result always matches current
			// storage.
			result = userManager.findAll();
			if (popupwindowLv.getVisibility() == View.VISIBLE) {
				closeAnimation();
			} else {
				// With no saved accounts the list stays hidden and the icon does not change.
				if (result != null && result.size() > 0) {
					ViewGroup.LayoutParams layoutParams = popupwindowLv.getLayoutParams();
					// With 1 or 2 accounts the list wraps its content; with 3 or more it is fixed
					// at 100dp and scrolls.
					if (result.size() < 3) {
						layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					} else {
						layoutParams.height = Utils.dp2px(activity, 100);
					}

					popupwindowLv.setLayoutParams(layoutParams);
					initPopupWindowData();
					popupwindowLv.setVisibility(View.VISIBLE);
					show_popupwindow.setImageResource(R.drawable.gu_icon);
				}
			}
			break;
		case R.id.tv_forgot:
			goForgotPasswork();
			break;
		case R.id.btn_sign_up:
			getAgreement();
			break;
		}
	}

	private void closeAnimation() {
		popupwindowLv.setVisibility(View.GONE);
		show_popupwindow.setImageResource(R.drawable.gb_icon);

	}

	private void initPopupWindowData() {
		// Resource id 0 is never inflated because getView is overridden; getCount reads result
		// directly, so removals made by deleteUser show after notifyDataSetChanged.
		adapter = new ArrayAdapter<User>(activity, 0, result) {
			@Override
			public int getCount() {
				return result.size();
			}

			@Override
			public View getView(final int position, View v, ViewGroup parent) {
				// Recycled rows reuse their HolderView from the tag, so injection runs only once
				// per inflated row.
				HolderView holderView = null;
				if (v == null) {
					v = View.inflate(activity, R.layout.item_pop_layout, null);
					holderView = new HolderView(v);
					v.setTag(holderView);
				} else {
					holderView = (HolderView) v.getTag();
				}
				final User user = result.get(position);
				holderView.textView.setText(user.username);
				// The listener is set again on every bind so that it captures the user for the
				// current position, not a recycled row's old one.
				holderView.imageButton
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								final WarningDialog dialog = new WarningDialog(
										activity, R.drawable.warning_icon,
										getResources()
												.getString(
														R.string.Are_you_sure_to_remove_account),
										2,
										new String[] { "ok", "cancel" });
								dialog.setOnDialogButtonClickListener(new DialogButtonListener() {

									@Override
									public void positiveListener(View v) {
										dialog.dismiss();
										deleteUser(user);
									}

									@Override
									public void negativeListener(View v) {
										dialog.dismiss();
									}
								});
								dialog.show();
							}
						});
				return v;
			}
		};
		popupwindowLv.setAdapter(adapter);
		popupwindowLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Fills only the user name; the password field keeps whatever it held.
				etUserName.setText(result.get(position).username);
				closeAnimation();
			}
		});
	}

	/**
	 * ViewUtils.inject fills the annotated fields from the row view passed in.
	 */
	class HolderView {
		@ViewInject(R.id.tv_item_content)
		TextView textView;
		@ViewInject(R.id.im_btn_delete_user)
		ImageButton imageButton;

		public HolderView(View v) {
			ViewUtils.inject(this, v);
		}
	}

	/**
	 * Deletes from storage and from the shared result list, then refreshes the adapter that reads
	 * that list.
	 */
	private void deleteUser(User user) {
		userManager.deleteUser(user);
		result.remove(user);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The loading dialog is dismissed in onLoginComplete, whichever way the login ends.
	 */
	private void doLogin() {
		AlertUtils.showLoadingDialog(activity, "loading....");
		loginManager.login(username, password);
	}

	/**
	 * Checks run in order and only the first failure shows a toast. For example, "abc12" passes
	 * the empty checks but has 5 characters, so the length message appears; " 123456 " trims to 6
	 * characters and passes.
	 */
	private boolean validate() {
		boolean valid = false;
		username = etUserName.getText().toString().trim();
		password = etPassWord.getText().toString().trim();

		if (TextUtils.isEmpty(username)) {
			AlertUtils.toast(activity, getResources().getString(
					R.string.E_mail_Address_is_notnull));

		} else if (TextUtils.isEmpty(password)) {
			AlertUtils.toast(activity, getResources().getString(
					R.string.pwd_is_notnull));
		} else if (password.length() < 6) {
			AlertUtils.toast(activity,
					Utils.getStringById(R.string.password_limit));
		} else {
			valid = true;
		}
		return valid;
	}

	private void goForgotPasswork() {
		Intent intent = new Intent(getActivity(), UnableLoginActivity.class);
		startActivity(intent);
	}

	/**
	 * The loading dialog is closed in responseOnUi whenever url_getNewsHelpCentry returns, whatever
	 * its state.
	 */
	private void getAgreement() {
		AlertUtils.showLoadingDialog(activity, "");
		mAction.getAgreement("4");
	}

	/**
	 * news is null when the agreement reply held no items.
	 */
	private void goRegisterAgreement(New news) {
		RegisterAgreementActivity.actionActivity(activity, "", news);
	}

	/**
	 * Only state 0 counts as success; any other state shows msg as a toast. The loginType
	 * parameter goes to setResult, while the field of the same name picks the next screen.
	 */
	@Override
	public void onLoginComplete(int state, String msg, int loginType) {
		if (state == 0) {
			// remember the user name only if the box is checked
			if (cb.isChecked()) {
				SettingUtils.putUsername(username);
			} else {
				// Storing null replaces the saved name when the box is unchecked.
				SettingUtils.putUsername(null);
			}
			AlertUtils.dismissLoadingDialog();
			activity.setResult(loginType);

			// With type NOTIFICATION_OTHER_DEVICE_LOGIN, MainActivity opens flagged session_invalid
			// and this activity is not finished.
			if (this.loginType == LoginActivity.NOTIFICATION_OTHER_DEVICE_LOGIN) {
				Intent intent = new Intent(activity, MainActivity.class);
				intent.putExtra("open_type", "session_invalid");
				activity.startActivity(intent);
			} else if (LoginManager.isFirstLogin(username)) {
				gotoSetGesture();
			} else {
				activity.finish();
			}
		} else {
			AlertUtils.toast(activity, msg);
		}
		// Runs on both branches, so failures also close the loading dialog.
		AlertUtils.dismissLoadingDialog();
	}

	/**
	 * Both buttons finish the activity; the up button first starts SetGesturePasswordActivity with
	 * state 0 and a title extra.
	 */
	private void gotoSetGesture() {
		BaseNccsDiaolg confirmDialog = new BaseNccsDiaolg(activity);
		confirmDialog.setMessage(R.string.set_pass_word_confirm);
		confirmDialog.setUpBtnText(R.string.ok);
		confirmDialog.setOnUpBtnClickListener(new BaseNccsDiaolg.OnUpBtnClickListener() {

			@Override
			public void onUpBtnClick() {
				Intent intent = new Intent(getActivity(),
						SetGesturePasswordActivity.class);
				intent.putExtra("state", 0);
				intent.putExtra(
						"title",
						getResources().getString(
								R.string.gesture_password));
				startActivity(intent);
				activity.finish();

			}
		});

		confirmDialog.setOnDownBtnClickListener(new BaseNccsDiaolg.OnDownBtnClickListener() {

			@Override
			public void onDownBtnClick() {
				activity.finish();
			}
		});
		confirmDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		loginManager.removeOnLoginCompleteListener(this);
	}

	@Override
	public void response(final int state, final Object data, final int urlId,
			final int connectionId) {
		// The reply may arrive off the UI thread, so it is handed to runOnUiThread before any
		// views are touched.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				responseOnUi(state, data, urlId, connectionId);

				Log.e("doRegister", state + "");
			}
		});
	}

	public void responseOnUi(int state, Object data, int urlId, int connectionId) {
		LOG.i(TAG, "state:" + state + ", data:" + data);
		// Any result for the agreement request closes the loading dialog. Only a successful one
		// opens the register screen.
		if (urlId == R.string.url_getNewsHelpCentry) {
			AlertUtils.dismissLoadingDialog();
		}
		// The reply is parsed as Help; its first news item, or null when the list is empty, goes
		// to the register screen.
		if (urlId == R.string.url_getNewsHelpCentry && state == 0) {
			Gson gson = new Gson();
			Help result = gson.fromJson(data.toString(), Help.class);
			New news = null;
			if (result != null && !result.newsList.isEmpty()) {
				news = result.newsList.get(0);
			}
			goRegisterAgreement(news);
		}

	}

	/**
	 * Returns the FarmAction created in onCreate with this fragment as its listener.
	 */
	@Override
	public FarmAction getAction() {
		return mAction;
	}

}
