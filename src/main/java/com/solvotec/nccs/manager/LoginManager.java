/*
 * Runs login and logout for the app through a shared singleton. login and autoLoginSession store
 * the credentials and send a login request through FarmAction, tagged with a login type and a push
 * registration id. Replies reach response(), which posts them to a Handler bound to the thread
 * that created the manager. On a successful login it stores the session, notifies login listeners,
 * records the user and fetches user info; on failure it notifies and clears the login state. The
 * static helpers open LoginActivity and read the login state kept by SettingUtils.
 */
package com.solvotec.nccs.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.FarmApplication;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.activities.LoginActivity;
import com.solvotec.nccs.activities.MainActivity;
import com.solvotec.nccs.bean.User;
import com.solvotec.nccs.dialog.BaseNccsDiaolg;
import com.solvotec.nccs.utils.JSONUtil;
import com.solvotec.nccs.utils.SettingUtils;
import com.solvotec.nccs.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginManager implements FarmHttpResponseListener {
    /**
     * Login type codes, sent to the server with the login request and put into the "type" extra
     * when LoginActivity is opened.
     */
    public final static int LOGIN_TYPE_NORMAL = 143;
    public final static int LOGIN_TYPE_AUTO_START = 144;
    public final static int LOGIN_TYPE_AUTO_SESSION = 145;

    public final static String TAG = LoginManager.class.getSimpleName();
    private static LoginManager instance;

    /**
     * Created with the manager, so it posts to the Looper of the creating thread; listeners run on
     * that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Passed on to UserInfoManager after a successful login.
     */
    private Context activity;
    private FarmAction mAction = new FarmAction(this);
    private UserManager userManager = UserManager.getInstance();

    /**
     * Empty until a successful login reply is parsed by setUpLoginData.
     */
    private String sessionId = "";
    private String username;
    private String password;
    private boolean isFirstLogin;
    private String isFirstLoginStr = "false";

    private List<OnLogoutCompleteListener> onLogoutCompleteListeners = new ArrayList<OnLogoutCompleteListener>();

    public void addOnLogoutCompleteListener(OnLogoutCompleteListener onLogoutCompleteListener) {
        onLogoutCompleteListeners.add(onLogoutCompleteListener);
    }

    public interface OnLogoutCompleteListener {
        public void onLogoutComplete(int state, String errorMsg);
    }

    public static LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public Context getContext() {
        return this.activity;
    }

    public void setContext(Context activity) {
        this.activity = activity;
    }

    /**
     * The credentials stay in fields until the reply, which stores them; a second call before the
     * first reply overwrites them.
     */
    public void login(String username, String password) {
        this.username = username;
        this.password = password;
        // The normal login uses the saved push id, while autoLoginSession asks JPush for the id
        // directly.
        String deviceNumber = SettingUtils.getJpushId();
        mAction.login(username, password, LOGIN_TYPE_NORMAL, deviceNumber);
    }

    public void autoLoginSession(String username, String password) {
        this.username = username;
        this.password = password;
        String deviceNumber = JPushInterface.getRegistrationID(FarmApplication.getInstance());
        mAction.login(username, password, LOGIN_TYPE_AUTO_SESSION, deviceNumber);
    }

    public static void goLogin(Activity activity) {
        goLogin(activity, LOGIN_TYPE_NORMAL);
    }

    public static void goLogin(Activity activity, int type) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
        // Called right after startActivity so the new screen slides in from the bottom.
        activity.overridePendingTransition(R.anim.appear_buttom_in, R.anim.disppear_no_dispear);
    }

    public static void goLogin(Context context, int type) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("type", type);
        // Android needs NEW_TASK to start an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void goLogin(Fragment fragment, int type) {
        Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
        intent.putExtra("type", type);
        // The result comes back to the fragment's onActivityResult under REQ_CODE_LOGIN.
        fragment.startActivityForResult(intent, LoginActivity.REQ_CODE_LOGIN);
    }


    public static boolean hasLogin(){
        String sessionId = SettingUtils.getSessionId();

        // Logged in means a non-empty stored session id; null and "" both give false.
        return !TextUtils.isEmpty(sessionId);
    }

    /**
     * Returns true unless a stored User has this exact name, so an empty or null list gives true;
     * userName must not be null.
     */
    public static boolean isFirstLogin(String userName) {
        boolean result = true;
        List<User> users = UserManager.getInstance().findAll();

        if (users != null && users.size() > 0) {
            for (User user : users) {
                if (userName.equals(user.username)) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    public static boolean isFirstLogin() {
        // Only the exact stored string "true" counts as a first login.
        return TextUtils.equals(SettingUtils.getIsFirstLogin(), "true");
    }

    @Override
    public void response(final int state, final Object data, final int urlId, final int connectionId) {
        LOG.i(TAG, "response 被 handler 之前的线程：" + Thread.currentThread().getName());
        LOG.i(TAG, "state:" + state + ", data" + data);
        // Posting moves the handling off the thread that delivered the reply.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (urlId == R.string.url_login) {
                    if (state == 0) {
                        JSONObject json = (JSONObject) data;
                        // Credentials and session are stored before callback, so login listeners
                        // already see the new session.
                        SettingUtils.putSessionPassword(password);
                        SettingUtils.putSessionUsername(username);
                        // Reads sessionId and isFirstLogin from the reply and stores the session
                        // id.
                        setUpLoginData(data);
                        saveSesiionId(sessionId);
                        saveIsFirstLogin(username, isFirstLogin);
                        // The connection id goes in the slot callback names loginType, so
                        // listeners receive it as their third argument.
                        callback(connectionId, state, json);

                        User user = new User();
                        user.username = username;
                        // Recording the user makes isFirstLogin(username) return false from now
                        // on.
                        userManager.addUser(user);

                        //登录成功了，我应该获取默认的个人信息
                        UserInfoManager userInfoManager = UserInfoManager.getInstance();
                        userInfoManager.setContext(activity);
                        // Fetches the profile with the LOGIN tag, using the context set here.
                        userInfoManager.getUserInfo(UserInfoManager.LOGIN);

                        // Removes the login notification whose id SettingUtils saved.
                        JPushInterface.clearNotificationById(FarmApplication.getInstance(), SettingUtils.getLoginNotificationId());
                    } else {
                        callback(connectionId, state,data);
                        LOG.i("登录信息","  登录失败：" + "sessionPass: " + "******"
                                + " username: " + SettingUtils.getUsername());
                        // A failed login wipes the stored session, so hasLogin returns false
                        // afterwards.
                        clearLoginState();
                    }
                } else if (urlId == R.string.url_loyout) {
                    if (state == 0) {
                        // Clearing here also runs the state-clear listeners before the logout
                        // listeners below.
                        clearLoginState();
                        ((FarmApplication) FarmApplication.getInstance()).closeBT();
                    }
                    // Logout listeners run whatever the state, with the error text Utils extracts
                    // from the reply.
                    if (!onLogoutCompleteListeners.isEmpty()) {
                        for (int i = 0; i < onLogoutCompleteListeners.size(); i++) {
                            onLogoutCompleteListeners.get(i).onLogoutComplete(state, Utils.getErrorMsg(data));
                        }

                    }
                }
            }
        });

    }

    protected void setUpLoginData(Object data) {
        JSONObject json = (JSONObject) data;
        sessionId = JSONUtil.getString(json, "sessionId");
        isFirstLogin = JSONUtil.getBoolean(json, "isFirstLogin");
        SettingUtils.putSessionId(sessionId);
    }

    private void saveSesiionId(String sessionId) {
        SettingUtils.putSessionId(sessionId);
    }

    private void saveIsFirstLogin(String userName, boolean isFirstLogin) {
        SettingUtils.putIsFirstLogin(userName, isFirstLogin);
    }

    /**
     * The first parameter receives the connection id from response(), not one of the LOGIN_TYPE
     * codes.
     */
    private void callback(final int loginType, final int state, final Object data) {
        if (!onLoginCompleteListeners.isEmpty()) {
            for (int i = 0; i < onLoginCompleteListeners.size(); i++) {
                onLoginCompleteListeners.get(i).onLoginComplete(state, Utils.getErrorMsg(data), loginType);
            }
            return;
        }

    }

    private List<OnLoginCompleteListener> onLoginCompleteListeners = new ArrayList<OnLoginCompleteListener>();

    public void addOnLoginCompleteListener(OnLoginCompleteListener onLoginCompleteListener) {
        onLoginCompleteListeners.add(onLoginCompleteListener);
    }

    public interface OnLoginCompleteListener {
        public void onLoginComplete(int state, String errorMsg, int loginType);
    }

    @Override
    public FarmAction getAction() {
        return mAction;
    }

    //当账户数据清空之后

    List<OnLoginStateClearCompleteListener> onLoginStateClearCompleteListeners = new ArrayList<OnLoginStateClearCompleteListener>();

    public void addOnLoginStateClearCompleteListener(OnLoginStateClearCompleteListener listener) {
        onLoginStateClearCompleteListeners.add(listener);
    }

    public void removeOnLoginStateClearCompleteListener(OnLoginStateClearCompleteListener listener) {
        onLoginStateClearCompleteListeners.remove(listener);
    }

    public interface OnLoginStateClearCompleteListener {
        public void onLoginStateClearComplete();
    }

    /**
     * 清除全部登录状态
     */
    public void clearLoginState() {
        // Password, session id and session password are set to null; the stored session username
        // is left as it is.
        SettingUtils.putPassword(null);
        SettingUtils.putSessionId(null);
        SettingUtils.putSessionPassword(null);
        for (int i = 0; i < onLoginStateClearCompleteListeners.size(); i++) {
            onLoginStateClearCompleteListeners.get(i).onLoginStateClearComplete();
        }
    }

    /**
     * 登出操作，清除数据
     */
    public void logout() {
        // The reply is handled in response() under url_loyout.
        mAction.logout(SettingUtils.getSessionId());
    }

    public void removeOnLogoutCompleteListener(OnLogoutCompleteListener completeListener) {
        onLogoutCompleteListeners.remove(completeListener);
    }

    public void removeOnLoginCompleteListener(OnLoginCompleteListener completeListener) {
        onLoginCompleteListeners.remove(completeListener);
    }

    /**
     * The dialog is built on the UI thread and cannot be cancelled, so the user must pick one of
     * its two buttons.
     */
    public static void showWarningDialogRelogin(final Activity activity, final String returnMsg){

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final BaseNccsDiaolg bnc = new BaseNccsDiaolg(activity);
                bnc.setCancelable(false);
                bnc.setMessage(returnMsg);
                bnc.setUpBtnText("Login");
                bnc.setDownBtnText("Cancel");
                bnc.setOnUpBtnClickListener(new BaseNccsDiaolg.OnUpBtnClickListener() {
                    @Override
                    public void onUpBtnClick() {
                        // Login opens LoginActivity with the other-device type and closes the
                        // dialog.
                        LoginManager.goLogin(activity, LoginActivity.NOTIFICATION_OTHER_DEVICE_LOGIN);
                        bnc.dismiss();
                    }
                });
                bnc.setOnDownBtnClickListener(new BaseNccsDiaolg.OnDownBtnClickListener() {
                    @Override
                    public void onDownBtnClick() {
                        // Cancel returns to MainActivity with an open_type extra that marks the
                        // other-device case.
                        Intent intent = new Intent(activity,MainActivity.class);
                        intent.putExtra("open_type", "notification_other_device_login");
                        activity.startActivity(intent);
                        bnc.dismiss();
                    }
                });
                bnc.show();
            }
        });
    }

}
