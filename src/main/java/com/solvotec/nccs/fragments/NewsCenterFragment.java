/*
 * Shows the news list from FarmAction category "0", ten per page, in a pull-to-refresh list.
 * onCreate injects the views and sets up FarmAction and the list. It then shows the stored last
 * response under the key "newscentercache" if there is one, or a loading dialog if not, and
 * requests page one. response() moves to the UI thread, parses the body into Help with Gson,
 * computes the page count, updates mData and calls showData; showData builds the adapter on first
 * use and later only notifies it. The flags isCache, isPullRrefresh and isUpPage, set by the cache
 * load and the pull handlers, decide whether mData is cleared and whether currentPage is rolled
 * back.
 */
package com.solvotec.nccs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.activities.WebViewActivity;
import com.solvotec.nccs.bean.Help;
import com.solvotec.nccs.bean.New;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.InterfaceCacheUtils;
import com.solvotec.nccs.utils.Utils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻中心界面
 */
public class NewsCenterFragment extends BaseTitleFragment implements OnItemClickListener,OnRefreshListener2<ListView>,FarmHttpResponseListener{
	@ViewInject(R.id.pull_refresh_list)
	private PullToRefreshListView pullToRefreshListView;
	private FarmAction mAction;
	
	private Gson gson;
	private Help result;//请求解析的数据
	/**
	 * A single Intent to WebViewActivity is reused for every tap, and its extras are overwritten
	 * each time.
	 */
	private Intent intent;
	private int currentPage = 1;
	private int pageSize;
	/**
	 * Total number of pages, derived from count and pageSize in each successful response.
	 */
	private int pagecount;
	private ArrayAdapter<New> adapter;
	private List<New> mData = new ArrayList<New>();
	/**
	 * True while mData holds cached rows, so the first successful response clears them before
	 * appending.
	 */
	private boolean isCache;
	private boolean isPullRrefresh = false;
	private boolean isUpPage =false;
	/**
	 * Taken from the hosting activity's "isNotifition" extra, and false when the extra is absent.
	 */
	public boolean isNotifition = false;

	@Override
	protected void setAboutTitle() {
		setTitle(R.string.title_fragment_news_center);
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
		isNotifition = activity.getIntent().getBooleanExtra("isNotifition", false);
		setContentView(R.layout.fragment_base_loading_list);
		// Fills the @ViewInject fields from root; this must happen before init uses
		// pullToRefreshListView.
		ViewUtils.inject(this,root);
		
		gson = new Gson();
		intent = new Intent(activity,WebViewActivity.class);
		init();
		// Cache first, then network: the cached list stays visible until the response replaces it.
		getDataforCache();		
		getDataforNet(1);		
	}

	private void getDataforCache(){
		String json = InterfaceCacheUtils.get("newscentercache");
		if(TextUtils.isEmpty(json)){
			// The dialog appears only when there is nothing to show, and response() dismisses it.
			AlertUtils.showLoadingDialog(activity,"");
		}else{
			result = gson.fromJson(json, Help.class);//解析数据
			mData.addAll(result.newsList);
			isCache = true;
			showData();
		}
	}

	private void getDataforNet(int page){
		// The page is sent as a string, with category "0" and a fixed size of "10".
		mAction.getNewsHelpCenterType("0", page+"", "10");
	}

	private void init(){
		mAction = new FarmAction(this);
		pullToRefreshListView.setOnItemClickListener(this);	
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setMode(Mode.BOTH);
		pullToRefreshListView.setPullLabel("Refresh");
		pullToRefreshListView.setRefreshingLabel("Loading...");
		pullToRefreshListView.setReleaseLabel("Refresh");
	}
	
	public static NewsCenterFragment newInstance(){
		return new NewsCenterFragment();
	}
	/**
	 * 网络请求回调数据
	 */
	@Override
	public void response(final int state, final Object data,final int urlId, int connectionId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() { 
				if (urlId == R.string.url_getNewsHelpCentry) {
					AlertUtils.dismissLoadingDialog();
					if (state == 0) {
						// Only page-one responses are stored, and these are what getDataforCache
						// reads back.
						if(currentPage == 1 || isPullRrefresh){
							InterfaceCacheUtils.put("newscentercache", data.toString());
						}
						result = gson.fromJson(data.toString(), Help.class);//解析数据
						LOG.i("NewsCenterFragment",""+result.newsList);
						//page ctl
						pageSize = result.pageSize;
						int allCount = result.count;
						// Ceiling division: count 25 with pageSize 10 gives 25 % 10 = 5, so 2 + 1
						// = 3 pages; count 30 gives exactly 3.
						pagecount = allCount % pageSize == 0 ? allCount / pageSize : allCount/ pageSize + 1;
						
						// A pull-down replaces the list and returns to page 1.
						if (isPullRrefresh) { //下拉刷新更新网络数据
							mData.clear();
							pullToRefreshListView.onRefreshComplete();							
							isPullRrefresh = false;
							currentPage = 1;
				
						} else if (isUpPage) { //上拉刷新加载更多数据
							pullToRefreshListView.onRefreshComplete();
						} 
						// Pull-up stays on only while a later page remains.
						pullToRefreshListView.setMode(currentPage >= pagecount ? Mode.PULL_FROM_START : Mode.BOTH);
						// Cached rows are dropped before the first network page is appended, so
						// they are not shown twice.
						if(isCache){
							mData.clear();
						}
						isCache = false;
						
						mData.addAll(result.newsList);
						//解析完数据更新界面
						showData();
						
					} else {
						// A failed pull-down keeps the current rows. A failed pull-up lowers
						// currentPage, because onPullUpToRefresh raised it before sending.
						if (isPullRrefresh) {
							isPullRrefresh = false;
						} else if (isUpPage) {
							currentPage--;
						}
						AlertUtils.toast(activity,
								Utils.getErrorMsg(data));
					}
					// Runs after both success and failure, so the pull indicator stops for this
					// request.
					pullToRefreshListView.onRefreshComplete();
				}
			}
		});	
	}
	
	private void showData(){
			// The first call builds the adapter and the click listener. Later calls only redraw,
			// since mData is the adapter's backing list.
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}else{
				adapter = new ArrayAdapter<New>(activity,0,mData){
					private ViewHolder viewHolder;
					private ImageLoader imageLoader = ImageLoader.getInstance();
					private DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.ic_defalut_news_center)
					.showImageForEmptyUri(R.drawable.ic_defalut_news_center)
					.showImageOnFail(R.drawable.ic_defalut_news_center)
					.cacheInMemory()
					.cacheOnDisc()
					.displayer(new SimpleBitmapDisplayer())
					.build();

					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						if(convertView == null){
							convertView = View.inflate(activity, R.layout.item_news_center1, null);
							viewHolder = new ViewHolder(convertView);
							convertView.setTag(viewHolder);	
						}else{
							viewHolder = (ViewHolder) convertView.getTag();	
						}					
						viewHolder.tvTitle.setText(mData.get(position).title);	
						// An empty summary hides the text view. The explicit VISIBLE branch is
						// needed because a recycled row may have been hidden before.
						if(mData.get(position).summary.equals("")){
							viewHolder.tvIntroduction.setVisibility(View.GONE);
						}else{
							viewHolder.tvIntroduction.setVisibility(View.VISIBLE);
						}
						viewHolder.tvIntroduction.setText(mData.get(position).summary);
						imageLoader.displayImage(mData.get(position).thumbnail, viewHolder.ivImage, options);
						viewHolder.tvAuthor.setText(mData.get(position).createBy);

						// createTime 形如 yyyyMMdd...，格式化为 yyyy-MM-dd
						String createTime = mData.get(position).createTime;
						// createTime must have at least eight characters, or substring throws
						// StringIndexOutOfBoundsException.
						String year = createTime.substring(0, 4);
						String mouth= createTime.substring(4, 6);
						String day = createTime.substring(6, 8);
					
						viewHolder.tvTime.setText(year+"-"+mouth+"-"+day);
						return convertView;
					}

				};				
				pullToRefreshListView.setAdapter(adapter);

				pullToRefreshListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						//跳转，同时传参数：标题、新闻对象
						New n = mData.get(position-1);
						intent.putExtra("title", n.title);
						intent.putExtra("newList", n);		
						startActivity(intent);
					}
				});
			}
	}
	
	class ViewHolder {
		@ViewInject(R.id.tv_newcenteritem_title)
		TextView tvTitle;
		@ViewInject(R.id.tv_news_detail)
		TextView tvIntroduction;
		@ViewInject(R.id.tv_author)
		TextView tvAuthor;
		@ViewInject(R.id.iv_news_center)
		ImageView ivImage;
		@ViewInject(R.id.tv_time)
		TextView tvTime;

		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}

	@Override
	public FarmAction getAction() {
		return mAction;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down always requests page 1, and currentPage is reset to 1 only when that
		// response succeeds.
		isPullRrefresh = true;
		getDataforNet(1);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// currentPage is raised before the request, and response() lowers it again if the request
		// fails.
		getDataforNet(++currentPage);
		isUpPage = true;
		
	}
}
