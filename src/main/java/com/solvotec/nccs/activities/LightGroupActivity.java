/*
 * Hosts a LightGroupFragment and layers back handling on its public state. A back press first
 * leaves edit mode; failing that, it hides a visible lighting_group_menu; only otherwise does
 * super close the screen.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;
import android.view.View;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.LightGroupFragment;

public class LightGroupActivity extends SingleFragmentActivity {
	private LightGroupFragment fragment;

	@Override
	public Fragment createFragment() {
		fragment=LightGroupFragment.newInstance();
		return fragment;
	}
	@Override
	public void onBackPressed() {
		if(fragment.isEdit){			
			fragment.ToggleisEdit();
		}else if(fragment.lighting_group_menu.getVisibility()==View.VISIBLE){
			fragment.lighting_group_menu.setVisibility(View.GONE);
		}else
		super.onBackPressed();
	}

}
