/*
 * Product list screen of the personal centre: creates a NanoluxProductsFragment, keeps it in a
 * field, and returns it as the single content.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.NanoluxProductsFragment;

/**我的中心-Nanolux产品*/
public class NanoluxProductsActivity extends SingleFragmentActivity {
    /**
     * Same instance that createFragment hands to the base class.
     */
    private NanoluxProductsFragment fragment;

    @Override
    public Fragment createFragment() {
        fragment = new NanoluxProductsFragment();
        return fragment;
    }

    @Override
    public void finish() {
        super.finish();
    }
}
