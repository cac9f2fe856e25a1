/*
 * Gesture-password screen: hosts SetGesturePasswordFragment and, when Back is pressed, sets a
 * result that tells the caller whether the gesture step finished.
 */
package com.solvotec.nccs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.SetGesturePasswordFragment;

/**帐户管理-设置手势密码*/
public class SetGesturePasswordActivity extends SingleFragmentActivity {
    SetGesturePasswordFragment fragment;

    @Override
    public Fragment createFragment() {
        fragment = SetGesturePasswordFragment.newInstance();
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onBackPressed() {
        // Success gives RESULT_OK; otherwise RESULT_CANCELED carries isBack 0, which MainActivity,
        // under request code 1, treats as a cue to finish as well.
        if (fragment.isSuccess) {
            setResult(RESULT_OK);
        } else {
            Intent intent = new Intent();
            intent.putExtra("isBack", 0);
            setResult(RESULT_CANCELED, intent);
        }
        super.onBackPressed();
    }
}
