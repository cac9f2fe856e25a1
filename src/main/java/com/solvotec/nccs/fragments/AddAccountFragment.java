/*
 * Form that adds a user account from an e-mail and a password. submit runs validate, which checks
 * the fields and stores them, then shows a loading dialog and calls FarmAction.addUser. On a
 * successful reply the parsed Account receives the launching intent's "uuid" extra and the
 * DES-encoded password, and AccountManager stores it. If the stored record already had a different
 * uuid, all accounts under that old uuid are moved to the new one before the activity closes.
 */
package com.solvotec.nccs.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.bean.Account;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.manager.AccountManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.NccsDesCoder;
import com.solvotec.nccs.utils.Utils;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class AddAccountFragment extends BaseTitleFragment implements FarmHttpResponseListener {
    @ViewInject(R.id.et_user_name)
    private EditText etUserName;
    @ViewInject(R.id.et_password)
    private EditText etPassWord;

    private String username, password;
    private FarmAction mAction;
    private AccountManager accountManager;

    @Override
    protected void setAboutTitle() {
        setTitle(R.string.add_account);
        setTitleBarLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_add_account);
        ViewUtils.inject(this, root);
        mAction = new FarmAction(this);
        accountManager = AccountManager.getInstance();
    }

    @Override
    public void response(final int status, final Object data, final int urlid, final int requestid) {
            // Handled on the UI thread because the reply callback may arrive on a worker thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dismissed for every reply, including ones for other URL ids.
                    AlertUtils.dismissLoadingDialog();
                    if (urlid == R.string.url_addUser) {
                        if (status == 0) {
                            Gson gson = new Gson();
                            Account account = gson.fromJson(data.toString(), Account.class);
                            // The uuid comes from the extra the launching activity put on its
                            // intent; if it is missing, account.uuid is set to null.
                            String uuid = activity.getIntent().getStringExtra("uuid");
                            account.uuid = uuid;
                            // The password field still holds the plain text that validate stored;
                            // it is encoded only now, just before saving locally.
                            if(!TextUtils.isEmpty(password)){
                                password=NccsDesCoder.encrypt(password);
                            }
                            account.password = password;
                            // The returned record is compared by uuid to the new account, which
                            // tells whether an account with an older uuid was already stored.
                            Account temp=accountManager.addAccount(account);
                            // move accounts stored under the old uuid to the new one
                            if(!temp.uuid.equals(account.uuid)){
                                List<Account> accounts= accountManager.findAccountByUUid(temp);
                                for (Account acc:accounts){
                                    acc.uuid=account.uuid;
                                    accountManager.saveOrUpdate(acc);
                                }
                            }
                            activity.finish();
                        } else {
                            AlertUtils.toast(activity, Utils.getErrorMsg(data));
                        }
                    }
                }
            });
    }

    @Override
    public FarmAction getAction() {
        return mAction;
    }

    /**
     * Trims both fields and stores them in username and password for use by submit and response.
     * Checks run in order and only the first failure shows a toast. Example: password "12345"
     * passes the empty check but fails the length check, which needs at least 6 characters.
     */
    private boolean validate() {
        username = etUserName.getText().toString().trim();
        password = etPassWord.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            AlertUtils.toast(activity, getResources().getString(R.string.E_mail_Address_is_notnull));
            return false;
        } else if (TextUtils.isEmpty(password)) {
            AlertUtils.toast(activity,
                    getResources().getString(R.string.pwd_is_notnull));
            return false;
        } else if (password.length() < 6) {
            AlertUtils.toast(activity,
                    Utils.getStringById(R.string.password_limit));
            return false;
        }
        return true;
    }

    @OnClick(R.id.btn_submit)
    public void submit(View view) {
        if (validate()) {
            // The loading dialog stays up until response dismisses it.
            AlertUtils.showLoadingDialog(activity, "");
            mAction.addUser(username, password);
        }

    }

}
