/*
 * Screen with a login button. The button starts LoginActivity and closes the host activity, so
 * Back does not return here. The title bar's left button also closes the host activity.
 */
package com.solvotec.nccs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.LoginActivity;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;

public class ActivateFragment extends BaseTitleFragment implements View.OnClickListener {

    private Button btnLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activate);
        bindViews();
    }

    private void bindViews() {
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
    }

    @Override
    protected void setAboutTitle() {
        setTitle(R.string.activate);
        setTitleBarLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                Intent intent = new Intent(activity, LoginActivity.class);
                goActivityByIntent(intent);
                // Finishing after startActivity removes this screen from the back stack once the
                // login screen opens.
                finish();
                break;
        }
    }

    private void finish() {
        activity.finish();
    }

    private void goActivityByIntent(Intent intent) {
        startActivity(intent);
    }
}
