/*
 * Dialog that lists the given SSID strings in a ListView through an inner BaseAdapter. Tapping a
 * row posts the chosen string to the caller's Handler as Message.obj and closes the dialog. The
 * constructor must receive the list and the Handler before onCreate runs, because both the adapter
 * and the click listener read those fields.
 */
package com.solvotec.nccs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvotec.nccs.R;

import java.util.List;

public class WifiDialog extends Dialog{
	private ListView listView;
	private List<String> wifiList;
	private Context mContext;
	private Handler mHandler;
	public WifiDialog(Context context, List<String> wifiList,Handler handler) {
		super(context,R.style.CustomProgress);
		this.mContext=context;
		this.wifiList=wifiList;
		this.mHandler=handler;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wifi_scan);
		listView = (ListView) this.findViewById(R.id.list);
		// With a null list no adapter is set, so the list shows nothing and no item can be
		// clicked.
		if (null != wifiList) {
			WifiListAdapter wifiAdapter = new WifiListAdapter();
			listView.setAdapter(wifiAdapter);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// hands the chosen SSID back to the caller's handler
				Message msg = new Message();
				// The receiving Handler must check for this same what value to pick out the SSID
				// reply.
				msg.what = 1122867;
				msg.obj = parent.getItemAtPosition(position);
				mHandler.sendMessage(msg);
				// The dialog is dismissed only after the message is queued, so the caller gets the
				// choice even though the dialog closes at once.
				WifiDialog.this.dismiss();
			}
		});
	}

	public class ViewHolder {
		TextView ssid;
	}

	class WifiListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return wifiList.size();
		}

		@Override
		public Object getItem(int position) {
			return wifiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Each row view is inflated once and stores its TextView in a ViewHolder tag, so
			// recycled rows skip findViewById.
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_wifi_ssid, parent, false);
				holder = new ViewHolder();
				holder.ssid = (TextView) view.findViewById(R.id.tv_scan_ssid);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.ssid.setText(wifiList.get(position));
			return view;
		}

	}
}
