/*
 * Builds the personal-center screen, which has two layouts: a logged-in view (avatar, email,
 * subscription status, subscribe/renew or activation-email button) and a logged-out view (grey
 * default avatar and a login button). onCreate binds the views, registers this fragment with the
 * shared UserInfoManager, LoginManager and HeaderImageManager, then picks a layout from
 * LoginManager.hasLogin(). Manager callbacks (user info loaded, logout, login state cleared,
 * header image updated) switch or refresh the layout. onDestroy unregisters them. The
 * activation-email button is throttled by a countdown that a Runnable re-posts every second on
 * mHandler, sharing the remainTime field with the button's click handler.
 */
package com.solvotec.nccs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.FeedBackActivity;
import com.solvotec.nccs.activities.HelpActivity;
import com.solvotec.nccs.activities.NanoluxProductsActivity;
import com.solvotec.nccs.activities.NewsCenterActivity;
import com.solvotec.nccs.activities.PaymentActivity;
import com.solvotec.nccs.activities.SettingActivity;
import com.solvotec.nccs.activities.SwitchAccountActivity;
import com.solvotec.nccs.bean.Account;
import com.solvotec.nccs.bean.AccountInfo;
import com.solvotec.nccs.bluetooth.BluetoothCommandHandler;
import com.solvotec.nccs.dialog.Interface.DialogButtonListener;
import com.solvotec.nccs.dialog.WarningDialog;
import com.solvotec.nccs.fragments.base.BaseFragment;
import com.solvotec.nccs.manager.AccountManager;
import com.solvotec.nccs.manager.HeaderImageManager;
import com.solvotec.nccs.manager.LoginManager;
import com.solvotec.nccs.manager.TestManager;
import com.solvotec.nccs.manager.UserInfoManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.DateFormatUtil;
import com.solvotec.nccs.utils.InterfaceCacheUtils;
import com.solvotec.nccs.utils.SettingUtils;
import com.solvotec.nccs.utils.Utils;
import com.solvotec.nccs.widget.CircleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.Date;
import java.util.UUID;

public class MyCenterFragment extends BaseFragment implements View.OnClickListener,
		UserInfoManager.OnUserInfoLoadCompleteListener, PullToRefreshBase.OnRefreshListener2<ScrollView>,
		LoginManager.OnLogoutCompleteListener, LoginManager.OnLoginCompleteListener,
		HeaderImageManager.OnHeaderImageUpdataCompleteListener,
		UserInfoManager.OnActiveEmailSendCompleteListener, LoginManager.OnLoginStateClearCompleteListener {

	/**
	 * Values sent as the "type" extra to the News Center, Help and Nanolux Products screens.
	 */
	public static final String NEWSCENTER = "0";
	public static final String HELP = "1";
	public static final String NP = "2";

	/**
	 * Length of the activation-email throttle in seconds; each tick of SendActiveEmailTask
	 * subtracts one.
	 */
	public static final int SEND_EMAIL_DURATION = 60;// 发送邮件的间隔

	private CircleImageView ivHeader;//用户头像
	private TextView tvEmail;//用户邮箱
	private Button btnLogin;//按钮-登录
	private TextView btnSubscribe;//订阅或续费

	private LinearLayout llNewsCenter;//新闻界面
	private LinearLayout llHelp;//帮助界面
	private LinearLayout llFeedBack;//意见反馈界面
	private LinearLayout llNanoluxProducts;//灯具
	private LinearLayout llSetting;//设置界面

	private RelativeLayout rl;//用户信息的个人界面
	private ImageView iv_header1;//灰色默认头像
	private TextView tv_remain;//剩余多少天

	//附加提示信息
	private TextView tv_remain_adtn;
	
	private PullToRefreshScrollView mPullRefreshScrollView;//下拉刷新的ScrollView
	private Handler mHandler;//handler
	private LoginManager loginManager ;//loginManager
	private UserInfoManager userInfoManager ;//user信息
	private HeaderImageManager  headerImageManager;//头像
	private AccountInfo userinfo;//当前用户信息
	/**
	 * Zero means an activation email may be sent now; any positive value is the seconds left
	 * before another send is allowed.
	 */
	private int remainTime = 0;//剩余发送邮件时间


	/**
	 * Created anew on each send so the countdown always starts from a fresh instance; mHandler
	 * uses it to cancel pending ticks.
	 */
	private SendActiveEmailTask sendActiveEmailTask;//发送激活邮件task
	private Handler handler = new Handler();
	
	private LinearLayout saveCommand;
	
	public CircleImageView getIvHeader() {
		return ivHeader;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, because bindViews looks up every view by id in
        // this layout.
        setContentView(R.layout.fragment_mycenter);

        bindViews();
		// Each manager is a shared instance, so this fragment adds itself as a listener and must
		// remove itself in onDestroy.
		userInfoManager = UserInfoManager.getInstance();
		userInfoManager.setContext(activity);
		userInfoManager.addOnUserInfoLoadCompleteListener(this);
		userInfoManager.setOnActiveEmailSendCompleteListener(this);

		loginManager = LoginManager.getInstance();
		loginManager.setContext(activity);
		loginManager.addOnLogoutCompleteListener(this);
		loginManager.addOnLoginCompleteListener(this);
		loginManager.addOnLoginStateClearCompleteListener(this);
		
		headerImageManager = HeaderImageManager.getInstance();
		headerImageManager.setContext(activity);
		headerImageManager.addOnHeaderImageUpdataCompleteListener(this);
		// When the account has no uploaded avatar, the round avatar is hidden and the grey default
		// image is shown in its place.
		headerImageManager.setNoSetHeaderImg(new HeaderImageManager.NoSetHeaderImg() {
			
			@Override
			public void onNoSetHeaderimg() {
				ivHeader.setVisibility(View.GONE);
				iv_header1.setVisibility(View.VISIBLE);
			}
		});
		mHandler = new Handler();
		// MainActivity reuses this fragment across tab switches, so a countdown that onDestroy
		// stopped goes on here.
		if (remainTime > 0) {
			mHandler.post(sendActiveEmailTask);
		}

		//如果登陆了,就显示user的信息界面
		if (LoginManager.hasLogin()) {
			// Logged in: fill the user section from cached account info. Otherwise the logged-out
			// layout is shown.
			setupUserInfoData();
		}else{
			//否则,如果没登陆,就显示登录的button
			showLogoutStateUi();
		}
    }
    
    @Override
    public void onHeaderImageUpdataComplete() {
    	// Reads userinfo.updateTime, so setupUserInfoData must already have loaded userinfo before
    	// an avatar update arrives.
    	headerImageManager.getHeaderImg(ivHeader,userinfo.updateTime);
    	ivHeader.setVisibility(View.VISIBLE);
		iv_header1.setVisibility(View.GONE);
    }

    /**
     * Unregisters from the shared managers so they no longer call back into a destroyed fragment.
     * Clearing mHandler drops any pending countdown tick.
     */
    @Override
    public void onDestroy(){
		super.onDestroy();
		headerImageManager.removeOnUserInfoLoadCompleteListener(this);
		userInfoManager.removeOnUserInfoLoadCompleteListener(this);
		loginManager.removeOnLogoutCompleteListener(this);
		loginManager.removeOnLoginCompleteListener(this);
		loginManager.removeOnLoginStateClearCompleteListener(this);
		headerImageManager.removeNoSetHeaderimg();
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 *  set 并绑定view, 下拉刷新数据
	 */
    private void bindViews() {
		mPullRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(this);
		mPullRefreshScrollView.setPullLabel("Refresh");
		mPullRefreshScrollView.setRefreshingLabel("Loading...");
		mPullRefreshScrollView.setReleaseLabel("Refresh");
		// Mode DISABLED turns off the pull gesture, so onPullDownToRefresh only runs if the mode
		// is changed.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED); // 禁用下拉刷新

        tvEmail = (TextView) findViewById(R.id.tv_email);

        btnLogin = (Button) findViewById(R.id.btn_login);
        btnSubscribe = (Button) findViewById(R.id.btn_subscribe);

        llNewsCenter = (LinearLayout) findViewById(R.id.ll_item_news_center);
        llHelp = (LinearLayout) findViewById(R.id.ll_item_help);
        llFeedBack = (LinearLayout) findViewById(R.id.ll_item_feedback);
        llNanoluxProducts = (LinearLayout) findViewById(R.id.ll_item_np);
        llSetting = (LinearLayout) findViewById(R.id.ll_item_setting);
        
        tv_remain = (TextView) findViewById(R.id.tv_remain);
        tv_remain_adtn = (TextView) findViewById(R.id.tv_remain_adtn);

        rl = (RelativeLayout) findViewById(R.id.rl);
        ivHeader = (CircleImageView) findViewById(R.id.iv_header);
        ivHeader.setOnClickListener(this);
        iv_header1 = (ImageView) findViewById(R.id.iv_header1);
        iv_header1.setOnClickListener(this);



        btnLogin.setOnClickListener(this);

        llNewsCenter.setOnClickListener(this);
        llHelp.setOnClickListener(this);
        llFeedBack.setOnClickListener(this);
        llNanoluxProducts.setOnClickListener(this);
        llSetting.setOnClickListener(this);
        ivHeader.setOnClickListener(this);
        btnSubscribe.setOnClickListener(this);
        
        saveCommand = (LinearLayout) findViewById(R.id.saveCommand);
        saveCommand.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Sends each click to its screen by view id. Ids with no case, such as the subscribe
		// button before setupUserInfoData replaces its listener, do nothing.
		switch(id) {
		case R.id.btn_login:
			goLogin(LoginManager.LOGIN_TYPE_NORMAL);
			break;
		case R.id.ll_item_feedback://意见反馈
			// Feedback needs a logged-in user. Otherwise a dialog offers to go to login.
			if(LoginManager.hasLogin()){
				Intent i = new Intent(activity, FeedBackActivity.class);
				startActivity(i);
			}else{
				showWarningDialog();
			}
			break;
		// Both avatar images, round and default, lead to the account-switch flow.
		case R.id.iv_header://跳转中可以进行切换用户的操作
			saveAccountToDB();
			break;
		case R.id.iv_header1:
			saveAccountToDB();
			break;
		case R.id.ll_item_np://Nanolux Products
			Intent i = new Intent(activity, NanoluxProductsActivity.class);
			i.putExtra("type", NP);
			startActivity(i);
			break;
		case R.id.ll_item_news_center://News Center
			Intent i1 = new Intent(activity, NewsCenterActivity.class);
			i1.putExtra("type", NEWSCENTER);
			//TEST
			TestManager.getInstance().setTest(6778436);
			LOG.i("test2", TestManager.getInstance().getTest()+"");
			//END_TEST
			startActivity(i1);
			break;
		case R.id.ll_item_setting://Setting
			Intent i2 = new Intent(activity, SettingActivity.class);
			startActivity(i2);
			break;
		case R.id.ll_item_help://Help
			Intent i3 = new Intent(activity, HelpActivity.class);
			i3.putExtra("type", HELP);
			startActivity(i3);
			break;
		case R.id.saveCommand:
			testSaveCommand();
			break;
		}
	}
	
	/**
	 * Only when logged in: copies the current user's name and email into a new Account, with a
	 * random UUID, the stored encrypted password and the cached header image. It then hands
	 * whatever addAccount returns to SwitchAccountActivity. userinfo must be non-null here, so
	 * setupUserInfoData must have run first.
	 */
	private void saveAccountToDB() {
		if (LoginManager.hasLogin()) {//已登陆
			//save the account
			Account account = new Account();
			account.name = userinfo.name;
			account.email = userinfo.email;
			account.uuid = UUID.randomUUID().toString();
			account.password = SettingUtils.getEncryptPassword();
			account.photo = InterfaceCacheUtils.get("headerimg");
			
			AccountManager accountManager = AccountManager.getInstance();
			account = accountManager.addAccount(account);
			
			//跳转切换账号界面
			Intent intent = new Intent(activity, SwitchAccountActivity.class);
			intent.putExtra("account", account);
			startActivity(intent);
		}
	}
	
	/**
	 * Calls saveAddLightGroup ten times with the same fixed DTU id, device type and group name.
	 */
	private void testSaveCommand() {
		BluetoothCommandHandler bs  = new BluetoothCommandHandler(activity);
		String dtuId = "23323232";
		String deviceType = "light";
		String groupName = "Group 111";
		for (int i = 0; i < 10; i++) {
			bs.saveAddLightGroup(dtuId, deviceType, groupName, "");
		}
	}

	//跳转登录界面
	public void goLogin(int loginType) {
		// Hands the login-type constant to LoginManager, which starts the login screen.
		LoginManager.goLogin(activity, loginType);
	}

	@Override
	public void onUserInfoLoadComplete(int state, int connectionId, String msg) {
		// Only state 0 rebuilds the user section. The refresh spinner is stopped only for requests
		// tagged PULL_REFRESH, so loads started elsewhere leave it untouched.
		if (state == 0) {
			setupUserInfoData();
			
			//是下拉刷新
			if (connectionId == UserInfoManager.PULL_REFRESH) {
				//下拉刷新,完成的时候
				mPullRefreshScrollView.onRefreshComplete();
				
			}
		}
	}

	//下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Tags the request with PULL_REFRESH so onUserInfoLoadComplete knows to end the refresh
		// animation.
		userInfoManager.getUserInfo(UserInfoManager.PULL_REFRESH);//获取user 信息
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

	}
	
	//显示未登录状态的界面
	private void showLogoutStateUi() {
		// The reverse of the logged-in layout: hides the user row, email, subscribe button and
		// extra notice, and shows the login button and grey avatar.
		rl.setVisibility(View.GONE);
		tvEmail.setVisibility(View.GONE);
		btnLogin.setVisibility(View.VISIBLE);
		btnSubscribe.setVisibility(View.GONE);
		iv_header1.setVisibility(View.VISIBLE);
		ivHeader.setVisibility(View.GONE);
		tv_remain_adtn.setVisibility(View.GONE);
	}

	// 显示已登录用户的信息
	public void setupUserInfoData() {
		// Every call first resets to the logged-in defaults, with the subscribe button and extra
		// notice hidden. The branches below then re-show them, so repeated calls do not keep stale
		// visibility.
		userinfo = userInfoManager.getAccountInfo();
    	ivHeader.setVisibility(View.VISIBLE);
		iv_header1.setVisibility(View.GONE);
		rl.setVisibility(View.VISIBLE);
		tvEmail.setVisibility(View.VISIBLE);
		btnLogin.setVisibility(View.GONE);
		btnSubscribe.setVisibility(View.GONE);
		tv_remain_adtn.setVisibility(View.GONE);
		if (userinfo != null) {
			
			//如果用户已激活
			if (userinfo.isActivate()) {
				// expireTime is expected as a 14-character yyyyMMddHHmmss string. An empty value
				// skips the whole expiry block, leaving the button hidden and the remaining-days
				// text unchanged.
				String time = userinfo.expireTime;
				if (!TextUtils.isEmpty(time)) {
					String year = userinfo.expireTime.substring(0, 4);
					String month = userinfo.expireTime.substring(4, 6);
					String day = userinfo.expireTime.substring(6, 8);
					Date date = DateFormatUtil.parseDate(userinfo.expireTime,
							"yyyyMMddHHmmss");
					Date nowtime = new Date();
					
			//判断用户有没有授权过，(付费过) “授权过，就可以显示续费按钮
					if ("Y".equals(userinfo.rechargeIndAndroid)) {
						
						btnSubscribe.setVisibility(View.VISIBLE);// 显示订阅/续费按钮
					} else {
						btnSubscribe.setVisibility(View.GONE);// 不显示订阅/续费按钮
					}
					
					
					
					
					// An expiry before now labels the button Subscribe and shows the recharge
					// warning. Otherwise it reads Renew and shows the remaining-days message. A
					// null message leaves the earlier text in place.
					if (date.before(nowtime)) {

						btnSubscribe.setText(Utils
								.getStringById(R.string.subscribe));
						
						if (userinfo.rechrgWarnMsg!=null) {
							tv_remain.setText(userinfo.rechrgWarnMsg);//remaining
						}

					} else {

						btnSubscribe.setText(Utils
								.getStringById(R.string.renewals));
						
						if (userinfo.remainDayMsg!=null) {
							tv_remain.setText(userinfo.remainDayMsg);
						}

					}

				// The extra notice is shown only when adtnMsg has text. Otherwise it is cleared
				// and stays hidden from the reset above.
				if (!TextUtils.isEmpty(userinfo.adtnMsg)) {
					tv_remain_adtn.setVisibility(View.VISIBLE);
					tv_remain_adtn.setText(userinfo.adtnMsg);//remaining 1
				}else {
					tv_remain_adtn.setText("");
				}
				}
				
				// Replaces the fragment-wide click listener set in bindViews, so for an activated
				// user the button always opens PaymentActivity.
				btnSubscribe.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(activity,PaymentActivity.class);
						startActivity(i);
					}
				});
			} else {
				// 未激活：显示发送激活邮件按钮
				tv_remain.setText(activity.getString(R.string.remain1));
				// Unactivated accounts reuse the same button to send an activation email.
				btnSubscribe.setVisibility(View.VISIBLE);
				btnSubscribe.setText(getString(R.string.activation_email));
				btnSubscribe.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// remainTime 0 allows a send. Otherwise, with remainTime 42, the user gets
						// a toast with 42 seconds left and nothing is sent.
						if (remainTime == 0) {// 符合发送激活邮件的条件
							showUnableSendStatue();
						} else {
							AlertUtils.toast(
									activity,
									String.format(
											getResources().getString(
													R.string.Resend_seconds_later), remainTime));
						}
					}
				});
			}

			// The avatar request passes updateTime along with the image view.
			headerImageManager.getHeaderImg(ivHeader,userinfo.updateTime);
			tvEmail.setText(userinfo.email);
		}
	}

	// 激活邮件被发送
	protected void showUnableSendStatue() {
		// remainTime is set before the send so a second tap during the request is already
		// throttled. The button gets the grey-text styling until the countdown ends.
		remainTime = SEND_EMAIL_DURATION;
		userInfoManager.sendActivateEmail();
		sendActiveEmailTask = new SendActiveEmailTask();
		btnSubscribe.setVisibility(View.VISIBLE);
		btnSubscribe.setTextColor(getResources().getColor(R.color.text_default));
		btnSubscribe.setBackgroundResource(R.drawable.shape_rectangle_green_body);
		setSendEmailCountdown(sendActiveEmailTask);
	}

	// 激活按钮原发送状态
	private void resendEmailButtonOriginalSendStatus(SendActiveEmailTask sendActiveEmailTask) {
		// Cancels pending ticks, restores the normal green styling and text, and resets remainTime
		// to 0 so the next tap sends again.
		mHandler.removeCallbacks(sendActiveEmailTask);
		btnSubscribe.setEnabled(true);
		btnSubscribe.setVisibility(View.VISIBLE);
		btnSubscribe.setText(getString(R.string.activation_email));
		btnSubscribe.setTextColor(activity.getResources().getColor(R.color.selector_textcolor_while_green));
		btnSubscribe.setBackgroundResource(R.drawable.selecter_rectangle_green_body);
		remainTime = 0;
	}

	@Override
	public void onActiveEmailSendComplete(int state, int connectionId, String msg) {
		// State 0 shows the fixed "resent" message. Any other state shows the server message.
		if (state == 0) {
			// 激活邮件重新发送提示：Activation Email has been resent, please check your email
			AlertUtils.toast(activity, getResources().getString(R.string.Activation_Email_resent_please_check_email));
		} else {
			AlertUtils.toast(activity, msg);
		}
	}

	// 激活邮件重发倒计时
	class SendActiveEmailTask implements Runnable {
		@Override
		public void run() {
			remainTime--;
			if (remainTime <= 0) {
				resendEmailButtonOriginalSendStatus(sendActiveEmailTask);
			} else {
				mHandler.postDelayed(this, 1000);
			}
		}
	}
	
	// set 倒计时
	private void setSendEmailCountdown(SendActiveEmailTask sendActiveEmailTask) {
		// Posts with no delay, so the first decrement happens on the next main-loop pass.
		mHandler.post(sendActiveEmailTask);
	}

	//  加LoginManager.OnLogoutCompleteListener 时,则 必须有
	@Override
	public void onLogoutComplete(int state, String msg) {
		// Only a successful logout (state 0) switches to the logged-out layout.
		if (state == 0) {
			showLogoutStateUi();
		}
	}

	//  加LoginManager.OnLoginCompleteListener 时,则 必须有
	@Override
	public void onLoginComplete(int state, String msg, int type) {
	}

	//显示警告dialog
	private void showWarningDialog() {
		// Two-button dialog, with OK as the positive action and Cancel as the negative one.
		final WarningDialog dialog = new WarningDialog(activity, R.drawable.warning_icon,
				getResources().getString(R.string.please_login), 2, new String[]{"OK","Cancel"});
		dialog.setOnDialogButtonClickListener(new DialogButtonListener() {
			
			//确定
			@Override
			public void positiveListener(View v) {
				// Opens login with LoginManager's default type, then closes the dialog.
				LoginManager.goLogin(activity);
				dialog.dismiss();
			}
			
			//不确定
			@Override
			public void negativeListener(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	@Override
	public void onLoginStateClearComplete() {
		// Clearing the login state always shows the logged-out layout, with no state check.
		showLogoutStateUi();
	}
	
}
