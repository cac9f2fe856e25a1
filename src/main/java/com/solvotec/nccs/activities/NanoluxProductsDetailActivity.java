/*
 * Product detail screen: createFragment supplies NanoluxProductsDetailFragment.newInstance as the
 * activity's only fragment.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.NanoluxProductsDetailFragment;

/**Nanolux产品详情*/
public class NanoluxProductsDetailActivity extends SingleFragmentActivity {
    @Override
    public Fragment createFragment() {
        return NanoluxProductsDetailFragment.newInstance();
    }
}
