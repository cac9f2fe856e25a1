/*
 * Payment screen: createFragment hands PaymentFragment.newInstance to SingleFragmentActivity,
 * which shows it as the activity's single fragment.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.PaymentFragment;

/**支付中心页面*/
public class PaymentActivity extends SingleFragmentActivity {
    @Override
    public Fragment createFragment() {
        return PaymentFragment.newInstance();
    }
}
