/*
 * Shows the signed-in user's email, nickname, phone and header image, and lets the user change
 * them. onCreate inflates the layout, binds the views, registers with UserInfoManager and fills
 * the fields from its cached AccountInfo. Row clicks either open ChangePersonInfoActivity with the
 * current value, show a dialog whose old password is sent through FarmAction, or start a gallery
 * pick followed by a crop whose bitmap goes to HeaderImageManager. Network results come back
 * through response and are handled on the UI thread, and every user-info reload re-runs
 * setUpUserInfo so the screen follows the manager's data.
 */
package com.solvotec.nccs.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.activities.AlertPasswordActivity;
import com.solvotec.nccs.activities.ChangePersonInfoActivity;
import com.solvotec.nccs.bean.AccountInfo;
import com.solvotec.nccs.dialog.Interface.DialogButtonListener;
import com.solvotec.nccs.dialog.VerificationPwd;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.manager.HeaderImageManager;
import com.solvotec.nccs.manager.LoginManager;
import com.solvotec.nccs.manager.UserInfoManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.SettingUtils;
import com.solvotec.nccs.utils.Utils;
import com.solvotec.nccs.widget.CircleImageView;

import java.io.File;

public class MyAccountFragment extends BaseTitleFragment implements
        OnClickListener, FarmHttpResponseListener,
        UserInfoManager.OnUserInfoLoadCompleteListener {

    public static final String TAG = RegisterFragment.class.getName();

    CircleImageView header_iv;

    TextView myaccount_ID;
    TextView nick_name;
    TextView phone_num;

    Button bceshi;

    AccountInfo accountInfo;

    /**
     * Shared singleton; this fragment registers itself on it in onCreate and must unregister in
     * onDestroy.
     */
    private UserInfoManager userInfoManager = UserInfoManager.getInstance();

    /**
     * Rebuilt on every click of the password row; response dismisses it only after the server
     * accepts the old password.
     */
    private VerificationPwd verificationOldPwd;

    private FarmAction mAction;

    private RelativeLayout rela_change_pwd;
    private RelativeLayout rlPhone;
    private RelativeLayout rlNickName;
    private RelativeLayout rlHeader;
    private HeaderImageManager imageManager;
    private LoginManager loginManager;

    public static MyAccountFragment newInstance(){
        return new MyAccountFragment();
    }

    public CircleImageView getHeader_iv() {
        return header_iv;
    }

    @Override
    protected void setAboutTitle() {
        setTitle(R.string.my_account);
        setTitleBarLeftClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Order matters: the layout must be set before bindViews can find views, and bindViews must
     * create imageManager before setUpUserInfo uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_myaccount);
        bindViews();

        loginManager = LoginManager.getInstance();
        loginManager.setContext(activity);
        userInfoManager.setContext(activity);
        userInfoManager.addOnUserInfoLoadCompleteListener(this);

        mAction = new FarmAction(this);

        accountInfo = userInfoManager.getAccountInfo();
        setUpUserInfo();
    }

    /**
     * Re-reads the account from the manager rather than trusting the field, so the same method
     * serves both first display and later reload callbacks.
     */
    private void setUpUserInfo() {
        accountInfo = userInfoManager.getAccountInfo();
        // The account's updateTime is passed along with the view, so the header image is looked up
        // per account update rather than only per view.
        imageManager.getHeaderImg(header_iv, accountInfo.updateTime);

        System.out.println("个人信息：" + accountInfo);
        myaccount_ID.setText(accountInfo.email);
        nick_name.setText(accountInfo.name);

        phone_num.setText(accountInfo.phone);
    }
    private void finish(){
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the manager would keep calling
        // setUpUserInfo on a destroyed fragment's views.
        userInfoManager.removeOnUserInfoLoadCompleteListener(this);
    }

    /**
     * Request code 1 marks the gallery pick; onActivityResult turns a successful pick into the
     * crop step with code 2.
     */
    private void changeHeaderImage(){
        Intent intent = new Intent(Intent.ACTION_PICK,
                Media.EXTERNAL_CONTENT_URI);
        // Starting through the activity on behalf of this fragment routes the result back to this
        // fragment's onActivityResult instead of only the activity's.
        getActivity().startActivityFromFragment(this, intent, 1);
    }

    /**
     * Finds every view in the inflated layout and wires the four clickable rows to onClick;
     * calling it before setContentView would leave the lookups without a layout.
     */
    public void bindViews() {
        header_iv = (CircleImageView) findViewById(R.id.iv_header);
        myaccount_ID = (TextView) findViewById(R.id.myaccount_ID);
        nick_name = (TextView) findViewById(R.id.nick_name);

        phone_num = (TextView) findViewById(R.id.phone_num);

        imageManager = HeaderImageManager.getInstance();
        imageManager.setContext(activity);
        rela_change_pwd = (RelativeLayout) this.findViewById(R.id.rela_change_pwd);
        rela_change_pwd.setOnClickListener(this);
        rlPhone = (RelativeLayout) findViewById(R.id.rl_phone);
        rlPhone.setOnClickListener(this);
        rlNickName = (RelativeLayout) findViewById(R.id.rl_nick_name);
        rlNickName.setOnClickListener(this);
        rlHeader = (RelativeLayout) findViewById(R.id.rl_header);
        rlHeader.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_header:
                changeHeaderImage();
                break;
            case R.id.rl_phone:
                goChangePhone();
                break;
            case R.id.rl_nick_name:
                goChangeNickName();
                break;
            case R.id.rela_change_pwd:
                // A fresh dialog and listener are made per click, so the positive and negative
                // handlers always refer to the dialog currently shown.
                verificationOldPwd = new VerificationPwd(activity);
                verificationOldPwd.setOnDialogButtonListener(new DialogButtonListener() {

                    @Override
                    public void positiveListener(View v) {
                        oldpwd = verificationOldPwd.edt_old_pwd.getText()
                                .toString();
                        // An empty entry only shows a toast and keeps the dialog open; no request
                        // is sent.
                        if (TextUtils.isEmpty(oldpwd)) {
                            AlertUtils.toast(
                                    activity,
                                    getResources().getString(
                                            R.string.Please_enter_your_password));
                        } else {
                            // The loading dialog stays up until response handles
                            // url_changePassword and dismisses it.
                            AlertUtils.showLoadingDialog(activity, "");
                            // Sends the session id and the typed old password with an empty third
                            // argument; a state of 0 in response is treated as the old password
                            // being correct.
                            mAction.changePassword(
                                    SettingUtils.getSessionId(),
                                    oldpwd, "");
                        }
                    }

                    @Override
                    public void negativeListener(View v) {
                        // Cancelling clears the typed password so a reopened dialog starts empty.
                        verificationOldPwd.edt_old_pwd.setText("");
                        verificationOldPwd.dismiss();
                    }
                });
                verificationOldPwd.show();
                break;
            default:

                break;
        }

    }

    /**
     * Passes the change type, a title and the current nickname so ChangePersonInfoActivity can
     * show and edit the existing value.
     */
    private void goChangeNickName() {
        Intent intent = new Intent(activity, ChangePersonInfoActivity.class);
        intent.putExtra("change_type", "name");
        intent.putExtra("title", "Nick Name");
        intent.putExtra("org_value", getNickName());
        startActivity(intent);
    }

    /**
     * Reads the value as displayed, so it reflects the last setUpUserInfo call; an empty field
     * yields "".
     */
    private String getNickName() {
        String nickName = nick_name.getText().toString();
        if (nickName == null || nickName.isEmpty()) {
            nickName = "";
        }
        return nickName;
    }

    private String getPhone() {
        String phoneNo = phone_num.getText().toString();
        if (phoneNo == null || phoneNo.isEmpty()) {
            phoneNo = "";
        }
        return phoneNo;
    }

    /**
     * Same flow as the nickname change, with change type "phone" and the current displayed number.
     */
    private void goChangePhone() {
        Intent intent = new Intent(activity, ChangePersonInfoActivity.class);
        intent.putExtra("change_type", "phone");
        intent.putExtra("title", "Phone");
        intent.putExtra("org_value", getPhone());
        startActivity(intent);
    }

    /**
     * Kept between the dialog click and the async response so the success branch can hand it on to
     * AlertPasswordActivity.
     */
    private String oldpwd;// 输入的旧密码

    /**
     * Connection ids that response uses to tell a phone update from a nickname update when both
     * report url_changePersonalInfo.
     */
    public static final int CHANGE_PHONE = 1;
    public static final int CHANGE_NAME = 2;
    @Override
    public void response(final int state, final Object data, final int urlId, final int connectionId) {
        // The callback may arrive off the main thread; all view, toast and dialog work is posted
        // to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (urlId == R.string.url_changePassword) {
                    AlertUtils.dismissLoadingDialog();
                    // State 0 is success: the old password goes to AlertPasswordActivity for the
                    // next step and the dialog closes; any other state leaves it open with an
                    // error toast.
                    if (state == 0) {
                        Intent intent = new Intent(activity,
                                AlertPasswordActivity.class);
                        intent.putExtra("oldpassword", oldpwd);

                        startActivity(intent);
                        verificationOldPwd.dismiss();
                    } else {
                        AlertUtils
                                .toast(activity,
                                        getResources()
                                                .getString(
                                                        R.string.The_old_password_mistake));
                    }
                } else if (urlId == R.string.url_changePersonalInfo) {
                    // On success both branches ask the manager to reload user info, which later
                    // calls onUserInfoLoadComplete and refreshes the fields; failures show the
                    // message extracted from data.
                    if (state == 0) {
                        if (connectionId == CHANGE_PHONE) {
                            AlertUtils.toast(activity, "change phone success");
                            userInfoManager.getUserInfo(UserInfoManager.CHANGE_PERSONNAL_INFO);
                        } else if (connectionId == CHANGE_NAME) {
                            userInfoManager.getUserInfo(UserInfoManager.CHANGE_PERSONNAL_INFO);
                            AlertUtils.toast(activity, "change nickname success");
                        }
                    } else {
                        AlertUtils.toast(activity, Utils.getErrorMsg(data));
                    }
                }
            }
        });
    }

    /**
     * Returns the action created in onCreate; it is null if asked for before onCreate runs.
     */
    @Override
    public FarmAction getAction() {
        return mAction;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 1 is the gallery pick from changeHeaderImage and leads to cropping; code 2 is the
        // crop result from startPhotoZoom and carries the bitmap.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            Uri selectedImage = data.getData();
            startPhotoZoom(selectedImage);
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK
                && data != null) {
            getImageToView(data);
        }

    }


    /**
     * Asks the system crop activity for a square 1:1 crop scaled to 340 by 340 pixels; with
     * return-data set the cropped bitmap comes back in the result extras under "data".
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 340);
        intent.putExtra("outputY", 340);

        intent.putExtra("return-data", true);

        startActivityForResult(intent, 2);
    }

    /**
     * Builds a file Uri for nccsheader.jpg in the external DCIM/Camera folder, creating the folder
     * first when it does not exist.
     */
    private Uri getOutPutUri() {
        String outFileDir = Environment.getExternalStorageDirectory()
                + File.separator + "DCIM/Camera/";
        File fileDir = new File(outFileDir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        // 新建文件 nccsheader.jpg
        File outFile = new File(outFileDir, "nccsheader.jpg");
        return Uri.fromFile(outFile);
    }

    /**
     * Takes the cropped bitmap from the "data" extra, uploads it through imageManager, then shows
     * it at once with the default-image padding removed; with no extras nothing changes.
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap bitmap = extras.getParcelable("data");
            imageManager.uploadHeaderImg(bitmap);
            getHeader_iv().setPadding(0, 0, 0, 0);
            getHeader_iv().isDefaultHeaderImg(false);
            getHeader_iv().setImageBitmap(bitmap);
        }
    }

    /**
     * Any completed load, whatever its state or connection id, refreshes the displayed account
     * fields.
     */
    @Override
    public void onUserInfoLoadComplete(int state, int connectionId, String msg) {
        setUpUserInfo();
    }
}
