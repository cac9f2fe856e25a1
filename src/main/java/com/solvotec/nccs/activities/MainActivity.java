/*
 * Runs the home screen, which shows a personal-centre fragment and a devices fragment one at a
 * time in a single container, with two tab views that show which one is selected. On creation it
 * may open the gesture-password screen, registers with the user-info and login managers, checks
 * for an update, tries to reconnect the last Bluetooth DTU and registers on EventBus. Opening the
 * devices tab is a chain: click, user-info reload, onUserInfoLoadComplete, DTU version request,
 * response, then setCurrentTab(TAB_DEVICES). Each onStart posts a CommandRunnable, and
 * onCommandSendComplete reposts it every INTERVAL_SEND_COMMAND ms until onDestroy or a
 * CancelRunnable event removes it.
 */
package com.solvotec.nccs.activities;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.FarmApplication;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.activities.base.BaseControlActivity;
import com.solvotec.nccs.bean.DTUVersionInfo;
import com.solvotec.nccs.bean.Dtu;
import com.solvotec.nccs.bluetooth.BTConnManager;
import com.solvotec.nccs.bluetooth.CommandManager;
import com.solvotec.nccs.checkupdate.UpdateManager;
import com.solvotec.nccs.dialog.Interface.DialogButtonListener;
import com.solvotec.nccs.dialog.WarningDialog;
import com.solvotec.nccs.events.CancelRunnable;
import com.solvotec.nccs.fragments.MyCenterFragment;
import com.solvotec.nccs.fragments.MyDevicesFragment;
import com.solvotec.nccs.fragments.base.BaseFragment;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.manager.LoginManager;
import com.solvotec.nccs.manager.TestManager;
import com.solvotec.nccs.manager.UserInfoManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.DoubleClickExitHelper;
import com.solvotec.nccs.utils.SettingUtils;
import com.solvotec.nccs.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页，包含两个Tab：{@link com.solvotec.nccs.fragments.MyDevicesFragment}, {@link com.solvotec.nccs.fragments.MyCenterFragment}
 */
public class MainActivity extends BaseControlActivity implements View.OnClickListener, CommandManager.OnCommandSendCompleteListener, UserInfoManager.OnUserInfoLoadCompleteListener, LoginManager.OnLoginStateClearCompleteListener, FarmHttpResponseListener
{
    public static final String TAG = "MainActivity";

    /**-- 各个功能按钮tab对应的编号--**/

    /**tab：我的中心**/

    public static final int TAB_ME = 0;

    /**
     * 设备
     */
    public static final int TAB_DEVICES = 1;

    /**
     * 在其他设备登录
     */
    public static final String NOTIFICATION_OTHER_DEVICE_LOGIN = "notification_other_device_login";

    /**
     * Value of the OPEN_TYPE_TYPE extra that makes actionByIntentType show the relogin dialog with
     * no message text.
     */
    public static final String NOTIFICATION_OTHER_DEVICE_LOGIN_NOTIFY = "notification_other_device_login_notify";

    /**
     * 打开类型
     */
    public static final String OPEN_TYPE = "open_type";
    /**
     * Only read when OPEN_TYPE equals NOTIFICATION_OTHER_DEVICE_LOGIN.
     */
    public static final String OPEN_TYPE_TYPE = "open_type_type";//是否弹出别处登陆对话框

    /**
     * sessoin过期
     */
    public static final String SEESION_INVALID = "session_invalid";

    /**
     * 与服务器通讯的间隔
     */
    public static final int INTERVAL_SEND_COMMAND = 30000;

    /**增加/扫描DTU*/
    public static final int ADDDTUACT = 1500;
    /**
     * Views whose selected state showTabStates sets; bindViews must run before any tab is shown.
     */
    private LinearLayout llTabDevice, llTabMycenter;
    /**
     * Handles the back key whenever the devices fragment is not in delete mode.
     */
    DoubleClickExitHelper doubleClick = new DoubleClickExitHelper(this);
    private FragmentManager fragmentManager;
    /**
     * Overwritten by every intent that passes through actionByIntentType, both at creation and in
     * onNewIntent.
     */
    private String openType, openTypeType;
    private boolean isFirstLogin;
    /**
     * Assigned in prepareSendBTCommand; CommandRunnable calls start on it.
     */
    private CommandManager cm;
    /**
     * Handler and runnable are rebuilt on every onStart; removeCommandHandler and
     * onCommandSendComplete use whichever pair is current.
     */
    private Handler commandHandler;
    private CommandRunnable commandRunnable;
    /**
     * Set in onDestroy so a late onCommandSendComplete does not post the runnable again.
     */
    private boolean destroyed;
    /**
     * List positions match the tab constants, because createFragments adds the centre fragment
     * first (0 = TAB_ME) and the devices fragment second (1 = TAB_DEVICES).
     */
    private List<BaseFragment> mFragments = new ArrayList<BaseFragment>();
    /**
     * Starting at TAB_ME makes the setCurrentTab(TAB_ME) call in onCreate do nothing, so the tab
     * highlight is set there by a direct showTabStates call.
     */
    private int currentTab = TAB_ME;//默认显示我的中心
    private DTUManager dtuManager;
    private FarmAction mAction;
    /**
     * Static fields, assigned in onCreate from the managers' getInstance calls.
     */
    public static UserInfoManager userinfoManager;
    public static LoginManager loginManager;
    /**
     * Kept for the back-key delete-mode check and for stopping its heartbeat in
     * removeCommandHandler.
     */
    private MyDevicesFragment deviceFragment;

    private MyCenterFragment centerFragment;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action is created with this activity as its listener, so the device-version result
        // comes back through response.
        mAction = new FarmAction(this);
		setContentView(R.layout.activity_main);

        userinfoManager = UserInfoManager.getInstance();
		// Only a logged-in user with the pass-code state on sees the gesture screen; it starts
		// with request code 1 and state 2, and onActivityResult uses that code to close this
		// screen when the user backs out.
		if(LoginManager.hasLogin()){
			if (Utils.checkPassCodeState()) {
				FarmApplication.hadOpenGesturePasswordActivity = true;
				Intent intent = new Intent(MainActivity.this, SetGesturePasswordActivity.class);
				intent.putExtra("state", 2);
				intent.putExtra("title", getResources().getString(R.string.gesture_password));
				startActivityForResult(intent, 1);
			}
        }
		dtuManager = DTUManager.getInstance();
		dtuManager.setContext(this);
        //监听登录状态清除
        loginManager = LoginManager.getInstance();
        // Both listeners added here are removed in onDestroy.
        loginManager.addOnLoginStateClearCompleteListener(this);
        loginManager.setContext(this);
		userinfoManager.setContext(this);
        userinfoManager.addOnUserInfoLoadCompleteListener(this);
        // Views are bound before any tab call, because setCurrentTab and showTabStates touch
        // llTabDevice and llTabMycenter.
        bindViews();
        bindFragments();

        openType = getIntent().getStringExtra(OPEN_TYPE);
        actionByIntentType(getIntent());

        if(TextUtils.equals(NOTIFICATION_OTHER_DEVICE_LOGIN, openType)){
        }else if(TextUtils.equals(SEESION_INVALID, openType)){
        }
        // currentTab is already TAB_ME, so setCurrentTab does nothing here and showTabStates is
        // what highlights the centre tab.
        setCurrentTab(TAB_ME);
        showTabStates(currentTab);

        // Loads user info tagged MAIN_SCREEN_CREATE; onUserInfoLoadComplete acts only on
        // DEVICE_TAB_CLICK, so this load shows no dialog or toast there.
        if(LoginManager.hasLogin()) getUserInfo();
        //检测版本更新
        checkVersion();
        //自动连接上次连接的蓝牙设备
        connectBT();
        //注册eventbus
        EventBus.getDefault().register(this);
	}

    /**
     * The result arrives in response under urlId R.string.url_getDeviceVersion.
     */
    private void getDTUVersion(){
        mAction.getDeviceVersion();
    }

    /**自动连接上次连接的蓝牙设备*/
    private void connectBT() {
		LOG.i("test2", TestManager.getInstance().getTest() + "");

		final BTConnManager btConnManager = BTConnManager.getInstance();

        // Auto-connect starts only when a recent address is stored, no DTU is connected over
        // Bluetooth yet, and the DTU list is non-null and non-empty.
        String address = BTConnManager.getRecentlyDTUAddress();
		if (!address.isEmpty()) {
            DTUManager dtuManager = DTUManager.getInstance();
            if(dtuManager.getBtConnectedDtu()==null) {
                List<Dtu> dtus = new ArrayList<>();
                dtus = dtuManager.getDtus();
                LOG.i(TAG, "当前的DTU列表："+ dtus);
                if(dtus != null && !dtus.isEmpty()) {
                    btConnManager.startAutoConn(address);
                }
            }
		}
	}

	/**准备发送给服务器的蓝牙指令*/
    private void prepareSendBTCommand(){
        // Removes the runnable still queued from the previous onStart, so a stop and restart does
        // not leave two send loops running.
        if(commandHandler != null && commandRunnable != null){
            commandHandler.removeCallbacks(commandRunnable);
        }
        cm = CommandManager.getInstance();
        cm.setContext(this);
        cm.setOnCommandSendCompleteListener(this);

        // Built during onStart on the UI thread, so the runnable and its 30 s reposts run there;
        // post makes the first check run at once.
        commandHandler = new Handler();
		commandRunnable = new CommandRunnable();
		commandHandler.post(commandRunnable);
    }

	/**检测版本更新*/
	private void checkVersion() {
		UpdateManager updateManager = new UpdateManager(this);
		updateManager.checkVersion();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        // A notification intent that reaches the running activity gets the same tab switch and
        // dialogs as one that creates it.
        actionByIntentType(intent);
	}

    /**判断打开类型：如果是在其他地方被登陆（NOTIFICATION_OTHER_DEVICE_LOGIN），
     * 切换到我的中心并弹出重新登陆对话框*/
    private void actionByIntentType(Intent intent) {
        openType = intent.getStringExtra(OPEN_TYPE);
        openTypeType = intent.getStringExtra(OPEN_TYPE_TYPE);
        // For the other-device-login type the centre tab is shown; a "Msg" extra and the NOTIFY
        // sub-type each open a relogin dialog, so both can appear for one intent.
        if(TextUtils.equals(openType, NOTIFICATION_OTHER_DEVICE_LOGIN)){
            setCurrentTab(TAB_ME);
            if(intent.getStringExtra("Msg")!=null) {
                Log.i(TAG, "MainActivity session过期......弹出对话框");
                AlertUtils.showWarningDialogRelogin(this, intent.getStringExtra("Msg"));
            }
            if (TextUtils.equals(openTypeType, NOTIFICATION_OTHER_DEVICE_LOGIN_NOTIFY)){
                Log.i(TAG, "MainActivity 别处登陆......弹出对话框");
                AlertUtils.showWarningDialogRelogin(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void getUserInfo() {
		userinfoManager.getUserInfo(UserInfoManager.MAIN_SCREEN_CREATE);
	}

	/**
	 * Passes itself to cm.start; CommandManager then calls onCommandSendComplete, which queues the
	 * next run.
	 */
	class CommandRunnable implements Runnable {

		@Override
		public void run() {
			LOG.i(TAG, Thread.currentThread().getName());
            //检测用户是否登陆
			String sessionId = SettingUtils.getSessionId();
			String username = SettingUtils.getSessionUsername();
			// Commands go out only when both the session id and the username are non-empty; if
			// either is empty the run ends without calling cm.start.
			if (!(TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(username))) {
				cm.start(this);
 			}
		}
    }


    @Override
    public void onCommandSendComplete() {
        // With INTERVAL_SEND_COMMAND = 30000 the next send is queued 30 s after the previous one
        // completes.
        if (destroyed) return;
        commandHandler.postDelayed(commandRunnable, INTERVAL_SEND_COMMAND);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set before the listeners are removed, so any later send-complete callback
        // returns early.
        destroyed = true;
        userinfoManager.removeOnUserInfoLoadCompleteListener(this);
		loginManager.removeOnLoginStateClearCompleteListener(this);
        removeCommandHandler();

        mFragments.clear();
		mFragments = null;

        FarmApplication instance = (FarmApplication) FarmApplication.getInstance();
        // Matches the register call at the end of onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**eventbus处理线程*/
    public void onEventMainThread(CancelRunnable cancelRunnable) {
        removeCommandHandler();
    }

    public void removeCommandHandler() {
        // Only queued runs are removed; the next onStart starts the loop again through
        // prepareSendBTCommand.
        commandHandler.removeCallbacks(commandRunnable);
        if(deviceFragment!=null){
            deviceFragment.stoptHeartbeatStart();
        }
    }


	private void bindViews() {
		llTabDevice = (LinearLayout) findViewById(R.id.ll_tab_devices);
		llTabMycenter = (LinearLayout) findViewById(R.id.ll_tab_me);

        llTabDevice.setOnClickListener(this);
		llTabMycenter.setOnClickListener(this);
    }

    private void bindFragments() {
        mFragments = createFragments();
		if(mFragments != null && mFragments.size() != 0) {
			fragmentManager = getSupportFragmentManager();
			// Shows the fragment at currentTab, which is the centre fragment at creation.
			fragmentManager.beginTransaction().replace(getFragmentContainerId(), mFragments.get(currentTab)).commitAllowingStateLoss();
		}
	}

	private int getFragmentContainerId() {
        return R.id.fragment_container;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tab_devices:			//设备
            // Not logged in opens the login dialog, and logged in but not activated opens the
            // activation dialog. Otherwise user info is reloaded with a loading dialog, and the
            // tab switches later, in response, once the version check succeeds.
            if(LoginManager.hasLogin()){
                if(userinfoManager.getAccountInfo().isActivate()){
					userinfoManager.getUserInfo(UserInfoManager.DEVICE_TAB_CLICK);

                    AlertUtils.showLoadingDialog(MainActivity.this, "");

                } else {
                    showWarningDialogGoActive();
                }
            }else{
                showWarningDialog();
            }
			break;
        case R.id.ll_tab_me:
			// The centre tab switches at once with no login or version check.
			setCurrentTab(TAB_ME);
            break;

		default:
			break;
		}
    }

    private void showWarningDialog() {
        // Positive button opens the login screen and negative only closes the dialog.
        final WarningDialog dialog = new WarningDialog(this, R.drawable.warning_icon, getResources().getString(R.string.please_login), 2, new String[]{"OK", "Cancel"});
        dialog.setOnDialogButtonClickListener(new DialogButtonListener() {
            @Override
            public void positiveListener(View v) {
                LoginManager.goLogin(MainActivity.this);
                dialog.dismiss();
            }

            @Override
            public void negativeListener(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showWarningDialogGoActive() {
        // Positive button asks the user-info manager to send the activation email, then closes the
        // dialog.
        final WarningDialog dialog = new WarningDialog(this, R.drawable.warning_icon, getResources().getString(R.string.please_send_activation), 2, new String[]{"Send", "Cancel"});
        dialog.setOnDialogButtonClickListener(new DialogButtonListener() {
            @Override
            public void positiveListener(View v) {
                userinfoManager.sendActivateEmail();
                dialog.dismiss();
            }

            @Override
            public void negativeListener(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Adds to the existing list, so the order of the two add calls sets the tab indices.
     */
    private List<BaseFragment> createFragments() {

        centerFragment = new MyCenterFragment();
        deviceFragment = new MyDevicesFragment();

        mFragments.add(centerFragment);
        mFragments.add(deviceFragment);
        return mFragments;
    }

    /**功能按钮跟着点击改变样式和内容*/
    private void setCurrentTab(int tabId) {
        // Tapping the tab already shown does nothing, so the fragment is not replaced again.
        if (currentTab != tabId) {
            switchFragment(tabId);
            showTabStates(tabId);
            currentTab = tabId;
        }
    }

    /**点击切换碎片*/
	private void switchFragment(int tabId) {
		Fragment fragment = mFragments.get(tabId);
		if (fragment == null) {
            switch (tabId) {
                case TAB_ME:
                    fragment = new MyCenterFragment();
                    break;
                case TAB_DEVICES:
                    // The devices fragment is built only for an activated account; otherwise a
                    // toast is shown and the tab stays as it was, since currentTab is set only
                    // after switchFragment returns.
                    if(userinfoManager.getAccountInfo().isActivate()) {
                        fragment = new MyDevicesFragment();
                    }else {
                        AlertUtils.toast(this, getResources().getString(R.string.Please_activate_your_account_first));
                        return;
                    }
                    break;
                default:
                    break;
            }
		}
		// commitAllowingStateLoss lets the swap go through even after the activity state has been
		// saved.
		fragmentManager.beginTransaction().replace(getFragmentContainerId(), fragment).commitAllowingStateLoss();
	}

    /**切换对应功能按钮样式*/
	private void showTabStates(int tabId) {
        // Both tabs are cleared first, so an unknown tab id leaves neither one selected.
        llTabDevice.setSelected(false);
		llTabMycenter.setSelected(false);
		switch (tabId) {
		case TAB_ME:
			llTabMycenter.setSelected(true);
			break;
		case TAB_DEVICES:
            llTabDevice.setSelected(true);
			break;
		default:
			break;
		}
  }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            data.getExtras();
        }
        // Request code 1 is the gesture screen from onCreate; SetGesturePasswordActivity returns
        // RESULT_CANCELED with isBack 0 when backed out, and that closes this screen too.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            //手势密码界面被返回时退出
            if(data != null) {
                int i = data.getIntExtra("isBack", -1);
                if (i == 0)
                    finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int action = event.getKeyCode();
        // Back first leaves the devices fragment's delete mode and uses up the key; only outside
        // that mode does the double-press exit helper decide.
        if (action == KeyEvent.KEYCODE_BACK) {
            if(deviceFragment.isdelete){
                deviceFragment.toggleEditModel();
                return true;
            }else{
                return doubleClick.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStart() {
        System.out.println("MainActivity.onStart()");
        super.onStart();
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        connectivityManager.getActiveNetworkInfo();

        // Restarts the command loop each time the activity becomes visible.
        prepareSendBTCommand();
    }

    @Override
    public void onUserInfoLoadComplete(int state, int type,String msg) {
        // Handles only the load started by a devices-tab click: it closes the loading dialog, then
        // state 0 with an activated account requests the DTU version, and any other state shows
        // msg as a toast.
        if(type==UserInfoManager.DEVICE_TAB_CLICK) {
            AlertUtils.dismissLoadingDialog();
            if (state == 0) {
                if (!userinfoManager.getAccountInfo().isActivate()) {
                    AlertUtils.toast(this, getResources().getString(R.string.Please_activate_your_account_first));
                } else {
                    //判断DTU版本
                    getDTUVersion();
                }
            } else {
                AlertUtils.toast(this, msg);
            }
        }
    }

    @Override
    public void onLoginStateClearComplete() {

    }

    /**DTU版本信息回调*/
    @Override
    public void response(int state, Object data, int urlId, int connectionId) {
        // The tab switch goes through runOnUiThread, so the fragment transaction runs on the UI
        // thread whatever thread delivers this callback.
        if (urlId == R.string.url_getDeviceVersion) {
            if(state == 0){
                // The parsed version info is stored in settings before the devices tab opens.
                DTUVersionInfo dtuVersionInfo = DTUVersionInfo.createFromJSONObject(data.toString());
                SettingUtils.putDTUVersionInfo(dtuVersionInfo);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentTab(TAB_DEVICES);
                    }
                });
            }else{
                AlertUtils.toast(this, Utils.getErrorMsg(data));
            }
        }
    }

    @Override
    public FarmAction getAction() {
        return null;
    }
}
