/*
 * Hands a new MatchCodeThreeFragment to SingleFragmentActivity through createFragment, where it
 * becomes the activity's single content fragment.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.MatchCodeThreeFragment;

public class MatchCodeThreeActivity extends SingleFragmentActivity {
    @Override
    public Fragment createFragment() {
        return new MatchCodeThreeFragment();
    }
}
