/*
 * Second pairing step: createFragment gives SingleFragmentActivity a new MatchCodeTwoFragment to
 * show as the screen's only content.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.MatchCodeTwoFragment;

/**配对第二步*/
public class MatchCodeTwoActivity extends SingleFragmentActivity {
    @Override
    public Fragment createFragment() {
        return new MatchCodeTwoFragment();
    }
}
