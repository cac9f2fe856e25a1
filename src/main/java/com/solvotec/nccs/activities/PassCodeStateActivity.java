/*
 * Pass-code state screen under My Account: shows the fragment from
 * PassCodeStateFragment.newInstance as its only content.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.PassCodeStateFragment;

/**我的中心-我的账户-密码状态*/
public class PassCodeStateActivity extends SingleFragmentActivity {
    @Override
    public Fragment createFragment() {
        return PassCodeStateFragment.newInstance();
    }
}
