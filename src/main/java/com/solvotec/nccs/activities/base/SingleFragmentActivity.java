package com.solvotec.nccs.activities.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solvotec.nccs.R;

/**
 * Activity that shows the fragment built by createFragment in R.id.fragment_container.
 */
public abstract class SingleFragmentActivity extends BaseControlActivity {

    public abstract Fragment createFragment();

    protected int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored: the fragment is built anew on every creation, because
        // subclasses keep the returned one in a field and some fragments cannot be re-instantiated.
        super.onCreate(null);
        setContentView(getLayoutResId());
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, createFragment()).commit();
    }
}
