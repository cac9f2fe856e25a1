/*
 * Builds its view in onCreate through the base class's setContentView, so the root already exists
 * when onCreateView returns it; the title comes from the setAboutTitle hook.
 */
package com.solvotec.nccs.fragments;

import android.os.Bundle;
import android.widget.TextView;

import com.solvotec.nccs.R;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;

import java.util.Locale;

/**
 * Settings > General: shows the language the app runs in.
 */
public class GeneralFragment extends BaseTitleFragment {

	public static GeneralFragment newInstance() {
		return new GeneralFragment();
	}

	@Override
	protected void setAboutTitle() {
		super.setAboutTitle();
		setTitle(R.string.general);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before findViewById below, which searches only the root inflated here.
		setContentView(R.layout.fragment_general);
		((TextView) findViewById(R.id.content)).setText(Locale.getDefault().getDisplayLanguage());
	}

}
