/*
 * Lists the saved accounts that share the current account's uuid and lets the user switch to,
 * delete or add one. The current account comes from the host intent's "account" extra, and
 * AccountManager supplies the list at creation and again on each resume. Tapping another account
 * stores it in item, closes Bluetooth through the application and logs out. onLogoutComplete then
 * logs in with that account's email and decrypted password, and onLoginComplete closes the
 * activity on success. Both callbacks post their work to the UI thread. A swipe menu deletes any
 * account except the current one.
 */
package com.solvotec.nccs.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.solvotec.nccs.FarmApplication;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.AddAccountActivity;
import com.solvotec.nccs.bean.Account;
import com.solvotec.nccs.dialog.Interface.DialogButtonListener;
import com.solvotec.nccs.dialog.WarningDialog;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.manager.AccountManager;
import com.solvotec.nccs.manager.HeaderImageManager;
import com.solvotec.nccs.manager.LoginManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.NccsDesCoder;
import com.solvotec.nccs.utils.Utils;
import com.solvotec.nccs.widget.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class SwitchAccountFragment extends BaseTitleFragment implements LoginManager.OnLoginCompleteListener, LoginManager.OnLogoutCompleteListener{

	/**
	 * Filled by ViewUtils.inject in onCreate, which also wires the ll_add click to addAccount.
	 */
	@ViewInject(R.id.lv)
	private SwipeMenuListView lv;

	/**
	 * The adapter reads this list directly, so every change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private List<Account> mData = new ArrayList<>();

	private ArrayAdapter<Account> adapter;

	Account account;
	AccountManager accountManager;
	LoginManager loginManager;

	@Override
	protected void setAboutTitle() {
		setTitle(getResources().getString(R.string.switch_account));
		setTitleBarLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_switch_account);
		ViewUtils.inject(this, root);

		// The current account; its email and uuid are read by the adapter, the click handlers and
		// addAccount, so the extra must be present.
		account = (Account) activity.getIntent().getSerializableExtra("account");

		accountManager = AccountManager.getInstance();
		loginManager = LoginManager.getInstance();
		loginManager.addOnLoginCompleteListener(this);
		loginManager.addOnLogoutCompleteListener(this);


		// A null or empty lookup leaves the list empty.
		List<Account> result= accountManager.findAccountByUUid(account);
		if(result!=null && !result.isEmpty())
			mData.addAll(result);

		init();
	}

	private void init() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {   // create "del" item
				SwipeMenuItem del = new SwipeMenuItem(activity);
				del.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// The delete item is 90 dp wide, converted to pixels for the screen density.
				del.setWidth(Utils.dp2px(activity, 90));
				del.setTitle("Del");
				del.setTitleSize(18);
				del.setTitleColor(Color.WHITE);
				menu.addMenuItem(del);
			}
		};


		lv.setMenuCreator(creator);

		// Resource id 0 is passed because getView inflates item_switch_account itself and never
		// asks the base class for a view.
		adapter = new ArrayAdapter<Account>(activity, 0, mData) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				HolderView holderView;
				// Recycled rows reuse the HolderView stored in their tag instead of looking the
				// views up again.
				if(convertView==null){
					convertView=View.inflate(activity,R.layout.item_switch_account,null);
					holderView=new HolderView(convertView);
					convertView.setTag(holderView);
				}else{
					holderView=(HolderView) convertView.getTag();
				}
				Account result=mData.get(position);

				holderView.name.setText(result.email);

				Bitmap bitmap=null;
				// A non-empty photo string is turned into a bitmap by Utils.HexToBitmap; otherwise
				// the default header image is decoded and padded by 15 dp on each side.
				if (result.photo != null && !result.photo.equals("")) {
					holderView.header.isDefaultHeaderImg(false);
					holderView.header.setPadding(0, 0, 0, 0);
					bitmap = Utils.HexToBitmap(result.photo);
				} else {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					BitmapFactory.decodeResource(activity.getResources(), HeaderImageManager.defaultHeaderimg,
							opts);
					// inSampleSize 2 halves both sides, so a 120 by 120 pixel resource decodes as
					// 60 by 60.
					opts.inSampleSize = 2;
					opts.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeResource(activity.getResources(), HeaderImageManager.defaultHeaderimg,
							opts);
					holderView.header.setImageBitmap(bitmap);
					holderView.header.isDefaultHeaderImg(true);
					holderView.header.setPadding(Utils.dp2px(activity, 15), Utils.dp2px(activity, 15), Utils.dp2px(activity,
							15), Utils.dp2px(activity, 15));
				}

				holderView.header.setImageBitmap(bitmap);

				//标记当前账号
				if(account.email.equals(result.email)){
					holderView.iv_current_account.setVisibility(View.VISIBLE);
				}else{
					holderView.iv_current_account.setVisibility(View.GONE);
				}
				return convertView;
			}
		};

		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past the end of mData are ignored, and tapping the current
				// account does nothing.
				if(position<mData.size()){
					// Kept in a field because onLogoutComplete logs in with it once the logout has
					// finished.
					item=mData.get(position);
					if(!account.email.equals(item.email)){
						AlertUtils.showLoadingDialog(activity, "");
						((FarmApplication) FarmApplication.getInstance()).closeBT();
						loginManager.logout();
					}
				}
			}
		});

		lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the single Del item built by the menu creator.
				switch (index) {
				case 0:
					Account result = mData.get(position);
					if (account.email.equals(result.email)) {// 当前账号不能删除
						final WarningDialog dialog = new WarningDialog(activity, R.drawable.warning_icon,
								R.string.The_current_account_cant_been_deleted, 1,
								new String[] { "ok" });
						dialog.setOnDialogButtonClickListener(new DialogButtonListener() {
							@Override
							public void positiveListener(View v) {
								dialog.dismiss();
							}
							@Override
							public void negativeListener(View v) {
							}
						});
						dialog.show();

					} else {
						// Deleted from storage and from the shown list, then the rows are redrawn.
						accountManager.removeAccount(result);
						mData.remove(result);
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		});

	}


	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the list on return, for example from AddAccountActivity; a null or empty
		// result keeps the previous rows.
		List<Account> result= accountManager.findAccountByUUid(account);
		if(result!=null && !result.isEmpty()){
			mData.clear();
			mData.addAll(result);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		loginManager.removeOnLogoutCompleteListener(this);
		loginManager.removeOnLoginCompleteListener(this);
	}

	@Override
	public void onLoginComplete(final int state, final String msg, int type) {
		// Posted with runOnUiThread, so the dialog and finish calls run on the UI thread whichever
		// thread reports the result.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertUtils.dismissLoadingDialog();
				System.out.println("结果:"+msg);
				// On failure only the loading dialog is closed, and the list stays on screen.
				if (state == 0) {
					activity.finish();
				}
			}
		});
	}

	class HolderView{
		@ViewInject(R.id.iv_header) CircleImageView header;
		@ViewInject(R.id.name) TextView name;
		@ViewInject(R.id.iv_current_account) ImageView iv_current_account;
		public HolderView(View view){
			ViewUtils.inject(this, view);
		}
	}

	@OnClick(R.id.ll_add)
	public void addAccount(View v){
		Intent intent=new Intent(activity,AddAccountActivity.class);
		// AddAccountActivity gets the current account's uuid under the "uuid" key.
		intent.putExtra("uuid", account.uuid);
		startActivity(intent);
	}

	Account item;

	@Override
	public void onLogoutComplete(final int state, String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// After a successful logout the stored item is logged in; its password is
				// decrypted with NccsDesCoder, and an empty stored password is sent as an empty
				// string. The loading dialog stays up until onLoginComplete closes it.
				if(state==0){
					String password="";
					if (!TextUtils.isEmpty(item.password)) {
						password = NccsDesCoder.decrypt(item.password);
					}
					loginManager.login(item.email, password);
				}else{
					System.out.println("注销失败："+msg);
					AlertUtils.dismissLoadingDialog();
				}
			}
		});

	}

}
