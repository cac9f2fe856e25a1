/*
 * Base activity that adds itself to the application's activity list in onCreate and removes itself
 * in onDestroy, so subclasses must call super in both. It tracks whether it is in front, styles
 * the status bar on API 19 and later, and on resume may open the gesture password screen.
 */
package com.solvotec.nccs.activities.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.solvotec.nccs.FarmApplication;
import com.solvotec.nccs.NccsConfig;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.AddDTUActivity;
import com.solvotec.nccs.activities.SetGesturePasswordActivity;
import com.solvotec.nccs.utils.Utils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class BaseControlActivity extends FragmentActivity {

    /**
     * True from onResume until onPause.
     */
    public boolean isForeHead = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FarmApplication.getInstance().addActivity(this);
        initSystemBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FarmApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeHead = false;

    }

    /**
     * 界面处于最前端的标识
     */
    @Override
    protected void onResume() {
        super.onResume();
        isForeHead = true;
        // A password that was just set suppresses the check for this one resume: the flag is
        // cleared and no screen is launched.
        if (!NccsConfig.IS_SCREEN_PASS_JUST_SET_SUCCESS) {
            if (!(this instanceof SetGesturePasswordActivity)) {
                // hadOpenGesturePasswordActivity is application-wide, so once one activity
                // launches the password screen, other activities that resume do not launch it
                // again while the flag stays true.
                if (hasSetiingHandPass() && !FarmApplication.hadOpenGesturePasswordActivity) {
                    Intent intent = new Intent(this, SetGesturePasswordActivity.class);
                    startActivity(intent);
                    FarmApplication.hadOpenGesturePasswordActivity = true;
                }
            }
        } else {
            NccsConfig.IS_SCREEN_PASS_JUST_SET_SUCCESS = false;
        }
    }

    private boolean hasSetiingHandPass() {
        return Utils.checkPassCodeState();
    }

    private void initSystemBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }

        if (Build.VERSION.SDK_INT >= 19) {
            // AddDTUActivity gets a status bar tinted with add_dtu_bg_green; every other activity
            // instead lets its layout extend under the bar.
            if (this instanceof AddDTUActivity) {
                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setTintResource(R.color.add_dtu_bg_green);
            } else {
                setBackOnStatusBar();
            }
        }
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            // Clearing path; initSystemBar only ever passes true.
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void setBackOnStatusBar() {
        WindowManager.LayoutParams attrs1 = getWindow().getAttributes();
        // Clearing FLAG_FULLSCREEN keeps the status bar visible, while LAYOUT_IN_SCREEN and
        // LAYOUT_NO_LIMITS let the window draw behind it.
        attrs1.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs1);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
}
