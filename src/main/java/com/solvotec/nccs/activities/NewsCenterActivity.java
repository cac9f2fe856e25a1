/*
 * Message centre: hosts NewsCenterFragment and, on finish, may open the home screen first,
 * depending on a flag on the fragment.
 */
package com.solvotec.nccs.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.NewsCenterFragment;

/**我的中心- 消息中心*/
public class NewsCenterActivity extends SingleFragmentActivity {

    private NewsCenterFragment fragment;

    @Override
    public Fragment createFragment() {
        fragment = NewsCenterFragment.newInstance();
        return fragment;
    }

    @Override
    public void finish() {
        // When the fragment's isNotifition flag is set, MainActivity is started before this screen
        // closes.
        if (fragment.isNotifition) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        super.finish();
    }
}
