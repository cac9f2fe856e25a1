/*
 * Screen for setting a Dorser target: createFragment supplies SetDorserTargetFragment.newInstance
 * as the only content.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.SetDorserTargetFragment;

/**设置Dorser目标*/
public class SetDorserTargetActivity extends SingleFragmentActivity {
    @Override
    public Fragment createFragment() {
        return SetDorserTargetFragment.newInstance();
    }
}
