/*
 * Dimming program screen: hosts DimmingProgramFragment_new and takes over the back key, so unsaved
 * changes can be confirmed before leaving.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.DimmingProgramFragment_new;

/**设备-调光程序*/
public class NewDimmingProgramActivity extends SingleFragmentActivity {
    /**
     * Used by onKeyDown to read isSave and open the confirm dialog.
     */
    private DimmingProgramFragment_new fragment;

    @Override
    public Fragment createFragment() {
        fragment = DimmingProgramFragment_new.newInstance();
        return fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: if isSave is set, the fragment's confirm dialog opens and the
        // screen stays; otherwise it finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragment.isSave) {
                fragment.showConfirmDialog();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
