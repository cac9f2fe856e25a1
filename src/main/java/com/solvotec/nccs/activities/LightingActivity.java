/*
 * Hosts a LightingFragment and reads its public fields to decide what back does. onBackPressed
 * leaves total-delete edit mode first, then hides a visible linear_select_power, and otherwise
 * runs default handling. onKeyDown hands the first back key press to fragment.setOnkey and
 * consumes it.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.LightingFragment;

public class LightingActivity extends SingleFragmentActivity {
	private LightingFragment fragment;

	@Override
	public Fragment createFragment() {
		fragment = LightingFragment.newInstance();
		return fragment;
	}

	@Override
	public void onBackPressed() {
		if (fragment.isTotalDelteEditMode) {
			fragment.toggleEditMode();
		} else if(fragment.linear_select_power.getVisibility()==View.VISIBLE){
			fragment.linear_select_power.setVisibility(View.GONE);
		}else
			super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the initial press (repeat count 0) is consumed here; held-key repeats and other
		// keys go to super.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){  
			fragment.setOnkey();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);  
		}
		
	}  

}
