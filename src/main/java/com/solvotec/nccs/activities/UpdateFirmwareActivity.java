/*
 * Hosts a newly constructed UpdateFirmwareFragment as the single fragment of this screen.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.UpdateFirmwareFragment;

public class UpdateFirmwareActivity extends SingleFragmentActivity {

	@Override
	public Fragment createFragment() {
		return new UpdateFirmwareFragment();
	}

}
