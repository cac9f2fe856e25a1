/*
 * Registration agreement screen: shows the fragment from RegisterAgreementFragment.newInstance_2
 * and offers a static helper that starts it with a URL and a news item.
 */
package com.solvotec.nccs.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.bean.New;
import com.solvotec.nccs.fragments.RegisterAgreementFragment;

/**帐户管理-注册协议*/
public class RegisterAgreementActivity extends SingleFragmentActivity {

    /** 注册请求Code*/
    public static final int REQ_CODE_REGISTER = 34;

    static final String TAG = RegisterAgreementActivity.class.getSimpleName();

    @Override
    public Fragment createFragment() {
        RegisterAgreementFragment registerFragment = RegisterAgreementFragment.newInstance_2();
        return registerFragment;
    }

    /**
     * Puts the URL under "url" and the item under "newList" in the intent, then starts this
     * activity from the given context.
     */
    public static void actionActivity(Context context, String url, New item){
        Intent i = new Intent(context, RegisterAgreementActivity.class);
        i.putExtra("url",url);
        i.putExtra("newList",item);
        context.startActivity(i);
    }

}
