/*
 * Offers four buttons, each opening a configuration screen for one device: MatchCodeActivity,
 * WifiConfigActivity, MatchCodeTwoActivity or MatchCodeThreeActivity. onCreate reads the "dtuId"
 * extra from the hosting activity and looks up the Dtu in DTUManager. Each click then passes that
 * Dtu's alias id as the "dtuId" extra, together with the connectType inherited from
 * BaseBluetoothFragment.
 */
package com.solvotec.nccs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.MatchCodeActivity;
import com.solvotec.nccs.activities.MatchCodeThreeActivity;
import com.solvotec.nccs.activities.MatchCodeTwoActivity;
import com.solvotec.nccs.activities.WifiConfigActivity;
import com.solvotec.nccs.activities.base.BaseBluetoothFragment;
import com.solvotec.nccs.bean.Dtu;
import com.solvotec.nccs.manager.DTUManager;

public class OtherBluetoothFragment extends BaseBluetoothFragment implements OnClickListener{
	
	private Button wifipeizhi;
	private Dtu dtu;
	private String dtuId;
	private Button duima;
	private Button duima2;
	private Button duima3;


	@Override
	protected void setAboutTitle() {
		// Keeps the base class's title-bar setup and then replaces the title text.
		super.setAboutTitle();
		setTitle("其余蓝牙接口");
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_other_bluetooth);
		bindViews();
		dtuId = activity.getIntent().getStringExtra("dtuId");
		// onClick depends on this lookup, since every branch reads dtu.getAliasId().
		dtu = DTUManager.getInstance().getDtuById(dtuId);

	}


	private void bindViews() {
		duima = (Button) findViewById(R.id.duima);
		wifipeizhi = (Button) findViewById(R.id.wifipeizhi);
		duima2 = (Button) findViewById(R.id.duima2);
		duima3 = (Button) findViewById(R.id.duima3);

		duima.setOnClickListener(this);
		wifipeizhi.setOnClickListener(this);
		duima2.setOnClickListener(this);
		duima3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.duima:
			Intent intent = new Intent();
			// The extra named "dtuId" carries the alias id, not the id read in onCreate.
			intent.putExtra("dtuId", dtu.getAliasId());
			intent.putExtra("connect_type", connectType);
			intent.setClass(activity, MatchCodeActivity.class);
			startActivity(intent);
			break;
		case R.id.wifipeizhi:
			Intent intent3 = new Intent();
			intent3.putExtra("dtuId", dtu.getAliasId());
			intent3.putExtra("connect_type", connectType);
			intent3.setClass(activity, WifiConfigActivity.class);
			startActivity(intent3);
			break;
		case R.id.duima2:
			Intent intent5 = new Intent();
			intent5.putExtra("dtuId", dtu.getAliasId());
			intent5.putExtra("connect_type", connectType);
			intent5.setClass(activity, MatchCodeTwoActivity.class);
			startActivity(intent5);
			break;
		case R.id.duima3:
			Intent intent4 = new Intent();
			intent4.putExtra("dtuId", dtu.getAliasId());
			intent4.putExtra("connect_type", connectType);
			intent4.setClass(activity, MatchCodeThreeActivity.class);
			startActivity(intent4);
			duima3();
			break;
		}
	}

	private void duima3() {
		
	}

}
