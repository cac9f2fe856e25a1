/*
 * Shows a swipe-menu list of 20 Doser rows built locally, alternating two row layouts, one for pH
 * pumps and one for nutrient pumps. showData creates the adapter, the swipe menu and its click
 * handler the first time; later calls only refresh the rows. The remove button toggles edit mode,
 * which shows or hides each row's delete icon, and the add button opens AddPUMPActivity. Tapping a
 * row's exhaust area shows a loading dialog and the exhaust-time label for two seconds. The delete
 * icon and the swipe Del item both open the same warning dialog.
 */
package com.solvotec.nccs.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.AddPUMPActivity;
import com.solvotec.nccs.bean.Doser;
import com.solvotec.nccs.dialog.Interface.DialogButtonListener;
import com.solvotec.nccs.dialog.WarningDialog;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class DoserSetRatioFragment extends BaseTitleFragment implements View.OnClickListener {
	private SwipeMenuListView listView;
	private TextView add,remove;
	private boolean isEdit = false;
	private ArrayList<Doser> mDate;
	private ArrayAdapter<Doser> adapter;
	/**
	 * Created with the fragment; it runs the delayed runnables that end the two-second exhaust
	 * display.
	 */
	private Handler handler = new Handler();

	/**
	 * The two view types returned by getItemViewType; they must stay within 0 and
	 * getViewTypeCount() - 1 so that ListView recycles rows correctly.
	 */
	private static final int PUMPPH = 0;
	private static final int PUMPNUTE = 1;
	public static final int DOSERRATIOREQUEST = 3;

	public static DoserSetRatioFragment newInstance() {
		DoserSetRatioFragment fragment = new DoserSetRatioFragment();
		return fragment;
	}

	@Override
	protected void setAboutTitle() {
		setTitle("Doser1");
		setTitleBarLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_doser);
		// bindViews must run before showData, which uses listView, and initData must run before it
		// too, because the adapter wraps mDate.
		bindViews();
		setTitle(activity.getIntent().getStringExtra("title"));
		initData();
		showData();
	}

	/**
	 * 展示数据
	 */
	private void showData() {
		// When the adapter already exists, as after toggleEdit, a refresh makes getView run again
		// so the delete icons follow isEdit.
		if (adapter != null) {
			// 通知强制
			adapter.notifyDataSetChanged();
		} else {
			// The resource id 0 is never inflated, because getView is overridden and inflates its
			// own layouts.
			adapter = new ArrayAdapter<Doser>(activity, 0, mDate) {
				@Override
				public int getViewTypeCount() {
					// 返回所有类型总数
					return 2;
				}

				@Override
				public int getItemViewType(int position) {
					// 返回当前位置，类型
					return position % 2 == 0 ? PUMPPH : PUMPNUTE;

				}

				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					int type = getItemViewType(position);
					switch (type) {
					case PUMPPH:
						HolderViewPH holderViewPH;
						// A recycled convertView always has the same view type, so the tag holds
						// the matching holder class.
						if (convertView == null) {
							convertView = View.inflate(activity, R.layout.item_set_pump_ph, null);
							holderViewPH = new HolderViewPH(convertView);
							convertView.setTag(holderViewPH);
						} else {
							holderViewPH = (HolderViewPH) convertView.getTag();
						}
						final HolderViewPH ph = holderViewPH;
						// Listeners are attached again on every bind because a recycled row may
						// now show another position.
						ph.exhaust.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertUtils.showLoadingDialog(activity, "");
								ph.exhaust_time.setVisibility(View.VISIBLE);
								Runnable r = new Runnable() {
									@Override
									public void run() {
										AlertUtils.dismissLoadingDialog();
										ph.exhaust_time.setVisibility(View.GONE);
									}
								};
								// After 2000 ms the loading dialog is dismissed and the label
								// hidden; each tap schedules its own runnable.
								handler.postDelayed(r, 2 * 1000);
							}
						});
						// Appending "" turns the natio value into a String for the label.
						ph.pump_name.setText(mDate.get(position).natio + "");
						if (isEdit) {
							ph.del.setVisibility(View.VISIBLE);
						} else {
							ph.del.setVisibility(View.GONE);
						}
						ph.del.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								WarningDialog wd = new WarningDialog(activity, R.drawable.warning_icon, R.string.dialog_del_dtu, 2, new String[] { "YES", "NO" });
								wd.setOnDialogButtonClickListener(new DialogButtonListener() {
									@Override
									public void positiveListener(View v) {
									}

									@Override
									public void negativeListener(View v) {
									}
								});
								wd.show();
							}
						});

						break;
					// Same binding as the pH row, but with the nutrient layout and holder.
					case PUMPNUTE:
						HolderViewNUTE holderViewNUTE;
						if (convertView == null) {
							convertView = View.inflate(activity, R.layout.item_set_pump_nute, null);
							holderViewNUTE = new HolderViewNUTE(convertView);
							convertView.setTag(holderViewNUTE);
						} else {
							holderViewNUTE = (HolderViewNUTE) convertView.getTag();
						}
						final HolderViewNUTE nute = holderViewNUTE;
						nute.exhaust.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertUtils.showLoadingDialog(activity, "");
								nute.exhaust_time.setVisibility(View.VISIBLE);
								Runnable r = new Runnable() {
									@Override
									public void run() {
										AlertUtils.dismissLoadingDialog();
										nute.exhaust_time.setVisibility(View.GONE);
									}
								};
								handler.postDelayed(r, 2 * 1000);
							}
						});

						nute.pump_name.setText(mDate.get(position).natio + "");
						if (isEdit) {
							nute.del.setVisibility(View.VISIBLE);
						} else {
							nute.del.setVisibility(View.GONE);
						}
						nute.del.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								WarningDialog wd = new WarningDialog(activity, R.drawable.warning_icon, R.string.dialog_del_dtu, 2, new String[] { "YES", "NO" });
								wd.setOnDialogButtonClickListener(new DialogButtonListener() {
									@Override
									public void positiveListener(View v) {
									}

									@Override
									public void negativeListener(View v) {
									}
								});
								wd.show();
							}
						});
						break;
					}

					return convertView;
				}
			};

			listView.setAdapter(adapter);

			// step 1. create a MenuCreator
			SwipeMenuCreator creator = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					// create "delete" item
					SwipeMenuItem delItem = new SwipeMenuItem(activity);
					// set item background
					delItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
					// set item width
					delItem.setWidth(Utils.dp2px(activity, 90));
					// set item title
					delItem.setTitle("Del");
					// set item title fontsize
					delItem.setTitleSize(18);
					// set item title font color
					delItem.setTitleColor(Color.WHITE);
					// add to menu
					menu.addMenuItem(delItem);
				}
			};
			// set creator
			listView.setMenuCreator(creator);

			// step 2. listener item click event
			listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public void onMenuItemClick(int position, SwipeMenu menu, int index) {
					// Index 0 is the Del item, the only one the creator adds.
					switch (index) {
					case 0:
						WarningDialog wd = new WarningDialog(activity, R.drawable.warning_icon, R.string.dialog_del_dtu, 2, new String[] { "YES", "NO" });
						wd.setOnDialogButtonClickListener(new DialogButtonListener() {
							@Override
							public void positiveListener(View v) {
							}

							@Override
							public void negativeListener(View v) {
							}
						});
						wd.show();
						break;
					}
				}
			});
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mDate = new ArrayList<Doser>();
		// Fills the list with 20 entries, Doser(0) to Doser(19).
		for (int i = 0; i < 20; i++) {
			mDate.add(new Doser(i));
		}
	}

	/**
	 * 绑定组件
	 */
	public void bindViews() {
		listView = (SwipeMenuListView) findViewById(R.id.lv_doser);
		add = (TextView) findViewById(R.id.add);
		remove = (TextView) findViewById(R.id.remove);
		add.setOnClickListener(this);
		remove.setOnClickListener(this);
	}

	private void finish() {
		getActivity().finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The remove button does not delete anything; it switches edit mode, which shows or hides
		// the delete icons.
		case R.id.remove:
			toggleEdit();
			break;
		case R.id.add:
			Intent intent = new Intent(activity, AddPUMPActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void toggleEdit() {
		// Flips the mode, then refreshes through showData so every visible row picks up the new
		// state.
		isEdit = !isEdit;
		showData();
	}

	// 配置ph的试图模型
	static class HolderViewPH {
		@ViewInject(R.id.pump_name)
		TextView pump_name;
		@ViewInject(R.id.del)
		ImageView del;
		@ViewInject(R.id.exhaust)
		LinearLayout exhaust;
		@ViewInject(R.id.ph)
		TextView ph;
		@ViewInject(R.id.ck_on_off)
		CheckBox ck_on_off;
		@ViewInject(R.id.exhaust_time)
		TextView exhaust_time;

		public HolderViewPH(View v) {
			ViewUtils.inject(this, v);
		}
	}

	// 配置nute的试图模型
	static class HolderViewNUTE {
		@ViewInject(R.id.pump_name)
		TextView pump_name;
		@ViewInject(R.id.del)
		ImageView del;
		@ViewInject(R.id.exhaust)
		LinearLayout exhaust;
		@ViewInject(R.id.nute)
		TextView nute;
		@ViewInject(R.id.nute_ratio)
		TextView nute_ratio;
		@ViewInject(R.id.exhaust_time)
		TextView exhaust_time;

		/**
		 * Same injection as HolderViewPH, but with the nutrient row's ids.
		 */
		public HolderViewNUTE(View v) {
			ViewUtils.inject(this, v);
		}

	}

}
