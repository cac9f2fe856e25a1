/*
 * Shows a paged grid of product entries fetched through FarmAction with category "2" and ten items
 * per page. onCreate first fills the grid from the stored copy of the last page-one response, if
 * there is one, and then requests page one. Results come back through response(), are posted
 * through a Handler to responseOnUi, parsed with Gson in setUpDataByGson and merged into the news
 * list that backs NewsAdapter. Pulling down reloads page one and replaces the list, while pulling
 * up requests the next page and appends it. Tapping a cell opens NanoluxProductsDetailActivity
 * with that entry's content, id and title.
 */
package com.solvotec.nccs.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.activities.NanoluxProductsDetailActivity;
import com.solvotec.nccs.bean.NanoluxProducts;
import com.solvotec.nccs.bean.New;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.InterfaceCacheUtils;
import com.solvotec.nccs.utils.Utils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NanoluxProductsFragment extends BaseTitleFragment implements
		FarmHttpResponseListener, OnRefreshListener2<GridView>,
		OnItemClickListener {
	static final String TAG="NanoluxProductsFragment";
	private Handler mHandler = new Handler();
	private PullToRefreshGridView pullToRefreshGridView;
	private FarmAction mAction;
	/**
	 * Category and page size are sent as strings to getNewsHelpCenterType, and currentPage is
	 * converted with Utils.intToString before it is sent.
	 */
	private String type="2";
	/**
	 * Page number of the latest request; a pull-up raises it before requesting and a failed
	 * response lowers it again.
	 */
	private int currentPage = 1;
	private String pageSize = "10";
	/**
	 * True while the rows on screen come from the stored response, so setUpNews appends instead of
	 * clearing; getNanoluxProducts resets it once a network request has been sent.
	 */
	private boolean isCache;
	private NewsAdapter mAdapter;
	private NanoluxProducts nps;
	/**
	 * Backing list shared with mAdapter; each change to it is followed by notifyDataSetChanged.
	 */
	private List<New> news = new ArrayList<New>();
	
	private boolean isWithCache = true;
	private boolean isRefresh = true; // 是否在第一页;true－第一页 false－非第一页

	@Override
	protected void setAboutTitle() {
		setTitle(R.string.title_fragment_nanolux_products);
		setTitleBarLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_nanolux_products);
		bindViews();

		// The action gets this fragment as its listener, so its results arrive through response().
		mAction = new FarmAction(this);

		// Resource 0 is never inflated, because NewsAdapter.getView builds each cell from its own
		// layout.
		mAdapter = new NewsAdapter(activity, 0, news);
		pullToRefreshGridView.setAdapter(mAdapter);

		// The cached page is drawn before the request goes out, so the grid already has content
		// while the loading dialog shows.
		if (isWithCache)
			checkCache();
		getNanoluxProducts(true, true);
	}

	private void checkCache() {
		// A blank or missing stored value leaves the grid empty until the network answers.
		String cache = InterfaceCacheUtils.get(getCacheKey());
		if (!TextUtils.isEmpty(cache)) {
			isCache = true;
			setUpDataByGson(cache);
		}
	}

	private void bindViews() {
		pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gv);
		// Both pull directions start enabled, and setRefeshState narrows this after each parsed
		// page.
		pullToRefreshGridView.setMode(Mode.BOTH);
		pullToRefreshGridView.setOnRefreshListener(this);
		pullToRefreshGridView.setOnItemClickListener(this);
		pullToRefreshGridView.setPullLabel("Refresh");
		pullToRefreshGridView.setRefreshingLabel("Loading...");
		pullToRefreshGridView.setReleaseLabel("Refresh");

	}

	private void getNanoluxProducts(boolean isRefresh, boolean isShowLoading) {
		if (isShowLoading)
			AlertUtils.showLoadingDialog(activity, "");
		// A refresh always asks for page "1" and resets currentPage to match; otherwise the
		// current value, already raised by onPullUpToRefresh, is requested.
		if (isRefresh) {
			currentPage = 1;
			mAction.getNewsHelpCenterType(type, "1",
					pageSize);
			
		} else {
			mAction.getNewsHelpCenterType(type,
					Utils.intToString(currentPage), pageSize);
		}
		// Cleared right after sending, so the next parsed response, not the cache, decides whether
		// the list is cleared.
		isCache = false;
	}

	@Override
	public void response(final int state, final Object data, final int urlId,
			final int connectionId) {
		// Posting to mHandler runs responseOnUi on the looper of the thread that created the
		// fragment, where the grid and dialogs are updated.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				responseOnUi(state, data, urlId, connectionId);
			}
		});
	}

	private String getCacheKey() {
		String key = "";
		// Fragment.getString throws when the fragment is not attached, so the key is built only
		// when isAdded(); it joins the request's URL string with this class's simple name.
		if (isAdded())
			key = getString(R.string.url_getNewsHelpCentry)
					+ NanoluxProductsFragment.class.getSimpleName();

		return key;
	}

	protected void responseOnUi(int state, Object data, int urlId,
			int connectionId) {
		// Responses for other requests are ignored entirely, including the dialog and the refresh
		// indicator.
		if (urlId == R.string.url_getNewsHelpCentry) {
			if (state == 0) {
				JSONObject json = (JSONObject) data;

				if (isWithCache) {
					// Only page one is stored, so the cache holds the newest first page, which
					// checkCache shows on the next creation.
					if (currentPage == 1) {
						InterfaceCacheUtils.put(getCacheKey(), json.toString());
					}
				}

				setUpDataByGson(json.toString());
			} else {
				AlertUtils.toast(activity, Utils.getErrorMsg(data));
				// Undoes the increment from onPullUpToRefresh: a failed request for page 3 leaves
				// currentPage at 2, so the next pull-up asks for page 3 again.
				if (currentPage > 1)
					--currentPage;
			}

			// Both calls run on success and on failure, ending the pull animation and any loading
			// dialog.
			pullToRefreshGridView.onRefreshComplete();
			AlertUtils.dismissLoadingDialog();
		}

	}

	private void setUpDataByGson(String json) {
		Gson gson = new Gson();
		nps = gson.fromJson(json, NanoluxProducts.class);
		Log.i(TAG, "nps："+ nps);

		// count, pageIndex and pageSize from the parsed body decide the pull mode, and newsList
		// supplies the rows.
		int count = nps.count;
		String pageIndex = nps.pageIndex;
		String pageSize = nps.pageSize;
		setRefeshState(count, pageIndex, pageSize);

		List<New> datas = nps.newsList;
		setUpNews(datas);
	}
	

	private void setRefeshState(int count, String pageIndex, String pageSize) {
		if(Utils.hasMorePage(count, pageIndex, pageSize))
			pullToRefreshGridView.setMode(Mode.BOTH);
		else
			pullToRefreshGridView.setMode(Mode.PULL_FROM_START);
	}

	private void setUpNews(List<New> datas) {

		// The first network page after launch or after a pull-down clears the list, because
		// isRefresh starts true and onPullDownToRefresh sets it. A cache load never clears, and
		// later pages append because isRefresh is set false here.
		if (!isCache) {
			if (isRefresh) { // 第一页，下拉刷新
				news.clear();
				mAdapter.notifyDataSetChanged();
				isRefresh = false;
			}
		}
		// An empty page adds nothing.
		if (!datas.isEmpty()) {
			news.addAll(datas);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public FarmAction getAction() {
		return mAction;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		isRefresh = true;
		getNanoluxProducts(isRefresh, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		isRefresh = false;
		++currentPage;
		getNanoluxProducts(isRefresh, false);
	}

	/**
	 * Adapter over the shared news list. Each cell shows the title and loads the thumbnail through
	 * ImageLoader, showing the default product drawable while loading, for a missing URI or on
	 * failure.
	 */
	class NewsAdapter extends ArrayAdapter<New> {
		private ViewHolder holder;
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_default_nanulox_product)
				.showImageForEmptyUri(R.drawable.ic_default_nanulox_product)
				.showImageOnFail(R.drawable.ic_default_nanulox_product)
				.cacheInMemory().cacheOnDisc()
				.displayer(new SimpleBitmapDisplayer()).build();

		public NewsAdapter(Context context, int resource, List<New> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells reuse the ViewHolder stored in their tag, so findViewById runs once
			// per cell view.
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.item_gv_nanoluxproducts, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.img_device = (ImageView) convertView
						.findViewById(R.id.img_device);
				holder.iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.divider = convertView.findViewById(R.id.divider);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			New n = getItem(position);
			holder.tv_title.setText(n.title);
			imageLoader.displayImage(n.thumbnail, holder.img_device, options);
			return convertView;
		}

		class ViewHolder {

			TextView tv_title;
			ImageView img_device;
			ImageView iv_icon;
			View divider;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition goes through the grid's adapter, so the position needs no manual
		// adjustment.
		New n = (New) parent.getItemAtPosition(position);
		Intent intent = new Intent(activity, NanoluxProductsDetailActivity.class);
		intent.putExtra("content", n.content);
		intent.putExtra("news_id", n.id);
		intent.putExtra("title", n.title);
		startActivity(intent);
	}

}
