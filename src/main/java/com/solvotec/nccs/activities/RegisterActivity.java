/*
 * Registration screen: shows a RegisterFragment and exposes a request code and log tag for
 * callers.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.RegisterFragment;

/**帐户管理-注册*/
public class RegisterActivity extends SingleFragmentActivity {
    /**
     * 注册请求Code
     */
    public static final int REQ_CODE_REGISTER = 34;

    /**
     * Log tag taken from the class's simple name.
     */
    static final String TAG = RegisterActivity.class.getSimpleName();

    @Override
    public Fragment createFragment() {
        RegisterFragment registerFragment = RegisterFragment.newInstance();
        return registerFragment;
    }
}
