/*
 * Runs an on-screen keypad for entering a dosing target, either EC or PH, with the mode taken from
 * the launching activity's intent extra "set_ec_or_ph". onCreateView inflates the layout, wires
 * every key to onClick and sets the title from that mode. Each key press edits the buffer str and
 * copies it into the display. OK runs filter against the mode's range and, only if it passes,
 * returns the text and mode to the caller with result code ECTARGETVALUE.
 */
package com.solvotec.nccs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvotec.nccs.R;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.utils.AlertUtils;

public class SetDorserTargetFragment extends BaseTitleFragment implements View.OnClickListener{
	TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8,tv9,tv0,point;
	TextView ok;
	/**
	 * Typed characters in order; every editing key rewrites show from this buffer, while filter
	 * and the OK handler read the text back from show.
	 */
	String str = "";
	TextView show;
	ImageView backspace,close,deleteall;
	/**
	 * Mode read from the intent; it picks the title, whether the decimal point key works, which
	 * range filter checks, and it is sent back with the result.
	 */
	String type;
	View view;
	TextView title;
	/**
	 * Result code handed to setResult when a valid target is confirmed.
	 */
	public static final int ECTARGETVALUE = 3;

	public static SetDorserTargetFragment newInstance() {
		SetDorserTargetFragment fragment = new SetDorserTargetFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// bindViews must run before getTitle, because getTitle writes into the title view that
		// bindViews looks up.
		view = inflater.inflate(R.layout.fragment_set_doser_targer, container, false);
		bindViews();
		getTitle();
		return view;
	}

	@Override
	protected void setAboutTitle() {
	}

	public void getTitle() {
		Intent intent = activity.getIntent();
		type = intent.getExtras().getString("set_ec_or_ph");
		// Any value other than "ec" or "ph" leaves the title as the layout defines it.
		if ("ec".equals(type)) {
			title.setText("Enter EC Target");
		} else if ("ph".equals(type)) {
			title.setText("Enter PH Target");
		}
	}

	public void bindViews() {
		tv1 = (TextView) view.findViewById(R.id.tv1);
		tv2 = (TextView) view.findViewById(R.id.tv2);
		tv3 = (TextView) view.findViewById(R.id.tv3);
		tv4 = (TextView) view.findViewById(R.id.tv4);
		tv5 = (TextView) view.findViewById(R.id.tv5);
		tv6 = (TextView) view.findViewById(R.id.tv6);
		tv7 = (TextView) view.findViewById(R.id.tv7);
		tv8 = (TextView) view.findViewById(R.id.tv8);
		tv9 = (TextView) view.findViewById(R.id.tv9);
		tv0 = (TextView) view.findViewById(R.id.tv0);
		title = (TextView) view.findViewById(R.id.title);
		point = (TextView) view.findViewById(R.id.point);
		ok = (TextView) view.findViewById(R.id.ok);
		show = (TextView) view.findViewById(R.id.show);
		backspace = (ImageView) view.findViewById(R.id.backspace);
		close = (ImageView) view.findViewById(R.id.close);
		deleteall = (ImageView) view.findViewById(R.id.deleteall);

		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		tv4.setOnClickListener(this);
		tv5.setOnClickListener(this);
		tv6.setOnClickListener(this);
		tv7.setOnClickListener(this);
		tv8.setOnClickListener(this);
		tv9.setOnClickListener(this);
		tv0.setOnClickListener(this);
		ok.setOnClickListener(this);
		point.setOnClickListener(this);
		show.setOnClickListener(this);
		deleteall.setOnClickListener(this);

		// Hides the clear-all key while the display is empty and shows it otherwise; since every
		// key path updates show, it follows str.
		show.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(TextUtils.isEmpty(s)) {
					deleteall.setVisibility(View.GONE);
				} else {
					deleteall.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		backspace.setOnClickListener(this);
		close.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch(v.getId()) {
		// Each digit key appends its own label text, so the layout's label decides the character
		// added.
		case R.id.tv1://用户点击数字键1后, 将1添加到str之后
			str += tv1.getText().toString();
			show.setText(str);
			break;
		case R.id.tv2://用户点击数字键2后, 将2添加到str之后
			str += tv2.getText().toString();
			show.setText(str);
			break;
		case R.id.tv3://用户点击数字键3后, 将3添加到str之后
			str += tv3.getText().toString();
			show.setText(str);
			break;
		case R.id.tv4://用户点击数字键4后, 将4添加到str之后
			str += tv4.getText().toString();
			show.setText(str);
			break;
		case R.id.tv5://用户点击数字键5后, 将5添加到str之后
			str += tv5.getText().toString();
			show.setText(str);
			break;
		case R.id.tv6://用户点击数字键6后, 将6添加到str之后
			str += tv6.getText().toString();
			show.setText(str);
			break;
		case R.id.tv7://用户点击数字键7后, 将7添加到str之后
			str += tv7.getText().toString();
			show.setText(str);
			break;
		case R.id.tv8://用户点击数字键8后, 将8添加到str之后
			str += tv8.getText().toString();
			show.setText(str);
			break;
		case R.id.tv9://用户点击数字键9后, 将9添加到str之后
			str += tv9.getText().toString();
			show.setText(str);
			break;
		case R.id.point://用户点击小数点键后, PH模式下将.添加到str之后
		// The point is appended only when type is exactly "ph"; in EC or any other mode the key
		// does nothing, so EC targets are whole numbers. Repeated points are still appended, and
		// text such as "7..5" then fails parsing in filter.
		if (!TextUtils.equals(type, "ec")) {
			if (TextUtils.equals(type, "ph")) {
				str += point.getText().toString();
				show.setText(str);
			}
		}
		break;
		case R.id.tv0://用户点击数字键0后, 将0添加到str之后
			str += tv0.getText().toString();
			show.setText(str);
		break;
		case R.id.backspace://用户点击回退键后, 将str最后一个字符去除
			// The empty check keeps substring(0, -1) from being called on an empty buffer.
			if(!str.equals("")) {
				str = str.substring(0, str.length()-1 );
				show.setText(str);
			}
			break;
		case R.id.deleteall://用户点击清除键, 将字符串str置空。
			str = "";
			show.setText(str);
			break;
		case R.id.close://用户点击关闭键后，退出界面
			// Closing ends the activity without setResult, so no target goes back.
			getActivity().finish();
			break;
		case R.id.ok://用户点击确认键后, 将输入内容传回给上一个界面
			// The activity's own launching intent is reused as the result data, carrying the typed
			// text under "target" and the mode, with result code 3.
			if(filter()) {
				Intent intent = getActivity().getIntent();
				String resultdata = show.getText().toString();
				intent.putExtra("target", resultdata);
				intent.putExtra("set_ec_or_ph", type);
				getActivity().setResult(ECTARGETVALUE, intent);
				getActivity().finish();
			}
			break;
		default:
			break;
		}
	}
	public boolean filter() {
		String value = show.getText().toString();
		// 5000 is outside both ranges, so empty or unparsable text, e.g. "" or ".", is rejected
		// with the mode's toast.
		float d = 5000;
		try{
			d = Float.parseFloat(value);
		}catch (Exception e) {
		}
		boolean isthrough = false;
		switch (type) {
		case "ec":
			// Bounds are inclusive: "4000" passes, "4001" or the 5000 fallback fail.
			if (d >= 0 && d <= 4000) {
				isthrough = true;
			} else {
				AlertUtils.toast(getActivity(), getResources().getString(R.string.EC_must_be_between));
			}
			break;
		case "ph":
			// For example "4.5" and "8.5" pass, "4.4" fails.
			if (d >= 4.5 && d <= 8.5) {
				isthrough = true;
			} else {
				AlertUtils.toast(getActivity(), getResources().getString(R.string.PH_must_be_between));
			}
			break;
		// An unknown mode returns false with no toast.
		default:
			break;
		}
		return isthrough;
	}
}
