/*
 * Shows the sign-up agreement in a WebViewFragment that uses its own layout, and adds agree and
 * refuse actions. Refuse closes the host activity. Agree opens RegisterActivity and closes the
 * host.
 */
package com.solvotec.nccs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.RegisterActivity;

public class RegisterAgreementFragment extends WebViewFragment {

	/**
	 * Declared to return WebViewFragment, but it always builds a RegisterAgreementFragment through
	 * newInstance_2.
	 */
	public static WebViewFragment newInstance() {
		return newInstance_2();
	}

	public static RegisterAgreementFragment newInstance_2() {
		RegisterAgreementFragment f = new RegisterAgreementFragment();
		return f;
	}

	private TextView agreeTxt;
	private TextView refuseTxt;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_register_agreement;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Sign up");
	}

	@Override
	protected void bindMyViews() {
		// Runs the base binding first, then looks up the two action views in this fragment's
		// layout.
		super.bindMyViews();
		agreeTxt=(TextView) findViewById(R.id.txt_agree);
		refuseTxt=(TextView) findViewById(R.id.txt_refuse);
		refuseTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		agreeTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), RegisterActivity.class);
				startActivity(intent);
				// The host is finished, so backing out of sign-up does not return to the
				// agreement.
				getActivity().finish();
			}
		});
	}
}
