package com.solvotec.nccs.fragments.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's fragments: keeps the host activity and a root view built in onCreate, and
 * registers subclasses that declare EventBus onEvent handlers for their lifetime.
 */
public class BaseFragment extends Fragment {

    public Activity activity;

    protected View root;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasEventHandler() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private boolean hasEventHandler() {
        for (Method method : getClass().getMethods()) {
            if (method.getName().startsWith("onEvent")) {
                return true;
            }
        }
        return false;
    }

    public void setContentView(int layoutResID) {
        root = activity.getLayoutInflater().inflate(layoutResID, null);
    }

    public void setContentView(View view) {
        root = view;
    }

    public View findViewById(int id) {
        return root.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same instance may be added again (MainActivity replaces its tabs), so the root is
        // detached from its old parent first.
        if (root != null && root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        return root;
    }
}
