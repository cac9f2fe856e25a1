/*
 * Shows a paged help list as an expandable list in which each group row is a question title and
 * its single child renders that item's answer HTML in a WebView, with an optional thumbnail. On
 * creation it first fills the list from the cached JSON under "helpcache" and then requests page 1
 * from the server. Server replies arrive in response(), which switches to the UI thread, caches
 * first-page or refresh replies, parses them into Help and adds newsList to mData. Pull-down sets
 * isRefreshState and reloads page 1, while pull-up increments currentPage and fetches the next
 * page. setRefeshState turns pull-up on or off depending on whether Utils.hasMorePage reports more
 * pages.
 */
package com.solvotec.nccs.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.bean.Help;
import com.solvotec.nccs.bean.New;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.InterfaceCacheUtils;
import com.solvotec.nccs.utils.Utils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class MyHelpFragment extends BaseTitleFragment implements PullToRefreshBase.OnRefreshListener2<ExpandableListView>, FarmHttpResponseListener,
        AdapterView.OnItemClickListener {


    /**
     * Filled by ViewUtils.inject in onCreate, so it is null until that call has run.
     */
    @ViewInject(R.id.pull_refresh_expandable_list)
    private PullToRefreshExpandableListView pullToRefreshListView;
    private Help result;
    /**
     * Backing list read live by the adapter: one entry per help item, appended page by page and
     * cleared when page 1 or a refresh reply arrives.
     */
    private List<New> mData = new ArrayList<New>();
    private BaseExpandableListAdapter adapter;
    /**
     * Page last asked for by load-more; it is rolled back when that request fails and reset to 1
     * after a successful refresh.
     */
    private int currentPage = 1;
    /**
     * Set by pull-down and consumed in response(), so that reply replaces the list instead of
     * appending to it.
     */
    boolean isRefreshState = false;
    private FarmAction mAction;
    private Gson gson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action must exist before getDataforNet runs below; it is also what getAction hands
        // out.
        mAction=new FarmAction(this);
        setContentView(R.layout.fragment_base_loading_expandable_list);
        // Injection has to happen before init(), which dereferences pullToRefreshListView.
        ViewUtils.inject(this,root);
        gson=new Gson();
        init();
        // The cache is shown first so the list is not empty while the network request is pending;
        // the page-1 reply later clears the list and replaces it.
        getDataforCache();
        getDataforNet(currentPage);
    }

    private void getDataforCache() {
        // Same key that response() writes on first-page or refresh replies.
        String s=InterfaceCacheUtils.get("helpcache");
        if(s!=null){
            result=gson.fromJson(s, Help.class);
            mData.addAll(result.newsList);
            showData();
        }
    }

    private void getDataforNet(int page) {
        System.out.println("MyHelpFragment.getDataforNet()");
        // The page number is sent as a string, for example page 3 becomes "3".
        mAction.getNewsHelpCenterType("1", page + "", "10");
    }

    private void showData() {
        // Once the adapter exists, only a notify is needed, because it reads mData directly.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }else {
            // Created lazily on the first data, whether that comes from the cache or the network,
            // and set once on the list.
            adapter = new BaseExpandableListAdapter() {
                private ImageLoader imageLoader=ImageLoader.getInstance();
                private DisplayImageOptions options=new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_defalut_news_center).
                        showImageOnFail(R.drawable.ic_defalut_news_center).
                        cacheInMemory().
                        cacheOnDisc().
                        displayer(new SimpleBitmapDisplayer()).
                        build();

                @Override
                public boolean isChildSelectable(int groupPosition, int childPosition) {
                    return true;
                }

                @Override
                public boolean hasStableIds() {
                    return false;
                }

                @Override
                public View getGroupView(int groupPosition, boolean isExpanded,
                                         View convertView, ViewGroup parent) {

                    HolderViewGroup holderViewGroup = null;
                    if (convertView == null) {
                        convertView = View.inflate(activity, R.layout.item_question_title, null);
                        holderViewGroup = new HolderViewGroup(convertView);
                        convertView.setTag(holderViewGroup);
                    } else {
                        holderViewGroup = (HolderViewGroup) convertView.getTag();
                    }

                    // Both branches set text colour, background and icon because a recycled row
                    // may carry the other state: expanded rows are white on green with gt_icon,
                    // collapsed rows use default_title, a transparent background and gb_icon.
                    if (isExpanded) {
                        holderViewGroup.textView.setTextColor(getResources().getColor(R.color.white));
                        convertView.setBackgroundColor(getResources().getColor(R.color.green));
                        holderViewGroup.imageView.setImageResource(R.drawable.gt_icon);
                    } else {
                        holderViewGroup.textView.setTextColor(getResources().getColor(R.color.default_title));
                        convertView.setBackgroundColor(Color.TRANSPARENT);
                        holderViewGroup.imageView.setImageResource(R.drawable.gb_icon);
                    }
                    holderViewGroup.textView.setText(getGroup(groupPosition).title);
                    return convertView;
                }

                @Override
                public long getGroupId(int groupPosition) {
                    // The position doubles as the id, consistent with hasStableIds returning
                    // false.
                    return groupPosition;
                }

                @Override
                public int getGroupCount() {
                    return mData.size();
                }

                @Override
                public New getGroup(int groupPosition) {
                    return mData.get(groupPosition);
                }

                @Override
                public int getChildrenCount(int groupPosition) {
                    // Every group has exactly one child, the answer body.
                    return 1;
                }

                @Override
                public View getChildView(int groupPosition, int childPosition,
                                         boolean isLastChild, View convertView, ViewGroup parent) {

                    HolderViewChild holderViewChild = null;
                    if (convertView == null) {
                        convertView = View.inflate(activity, R.layout.item_question_answer, null);
                        holderViewChild = new HolderViewChild(convertView);
                        convertView.setTag(holderViewChild);
                    } else {
                        holderViewChild = (HolderViewChild) convertView.getTag();
                    }
                    // Settings are reapplied on each bind because the WebView may be a recycled
                    // one.
                    initSetting(holderViewChild.webview);
                    // The answer HTML from getChild is rendered with no base URL.
                    holderViewChild.webview.loadDataWithBaseURL(null, getChild(groupPosition, childPosition), "text/html", "utf-8", null);
                    if (mData.get(groupPosition).thumbnail==null){
                        holderViewChild.imageView.setVisibility(View.GONE);
                    }else{
                        // recycled views may have been hidden for an item without thumbnail
                        holderViewChild.imageView.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(mData.get(groupPosition).thumbnail,holderViewChild.imageView,options);
                    }
                    return convertView;
                }

                @Override
                public long getChildId(int groupPosition, int childPosition) {
                    // A constant is enough because each group holds a single child.
                    return 0;
                }

                @Override
                public String getChild(int groupPosition, int childPosition) {
                    return mData.get(groupPosition).content;
                }
            };
            pullToRefreshListView.getRefreshableView().setAdapter(adapter);
        }
    }

    private void init() {
        // Both pull directions are allowed until the first reply lets setRefeshState narrow this.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        pullToRefreshListView.setOnItemClickListener(this);
        pullToRefreshListView.getRefreshableView().setGroupIndicator(null);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.getRefreshableView().setDivider(null);
        pullToRefreshListView.getRefreshableView().setSelector(android.R.color.transparent);
        pullToRefreshListView.getRefreshableView().setGroupIndicator(null);
        // init() runs before showData, so the header is added before any adapter is set on the
        // list.
        View header=View.inflate(activity,R.layout.help_header_textview,null);
        pullToRefreshListView.getRefreshableView().addHeaderView(header);
    }

    @Override
    protected void setAboutTitle() {
        setTitle(R.string.help);
        setTitleBarLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left title button closes the whole host activity.
                activity.finish();
            }
        });
    }

    private void initSetting(WebView appview) {
        appview.setVerticalScrollBarEnabled(true);
        WebSettings settings = appview.getSettings();
        settings.setLoadWithOverviewMode(true);
        // A private app directory named "cache" serves as the WebView app-cache location.
        String cacheDir = getActivity().getApplicationContext().getDir(
                "cache", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(cacheDir);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 1024 * 1024 * 8 = 8,388,608 bytes, that is 8 MB.
        settings.setAppCacheMaxSize(1024 * 1024 * 8L);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setSupportZoom(false);
        appview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                System.out.println("onPageFinished");
                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    public void response(final int state, final Object data, final int urlId, int connectionId) {
        // The reply may arrive off the main thread, and everything below touches views.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replies for other requests are ignored.
                if (urlId == R.string.url_getNewsHelpCentry) {
                    AlertUtils.dismissLoadingDialog();
                    // The pull spinner is stopped for success and failure alike.
                    pullToRefreshListView.onRefreshComplete();
                    if (state == 0) {
                        // On the first page or a refresh, the raw JSON replaces the cache and the
                        // list is cleared. For example, the initial load with currentPage 1 is
                        // cached, while a pull-up reply with currentPage 2 is only appended.
                        if(currentPage == 1 || isRefreshState){
                            InterfaceCacheUtils.put("helpcache",data.toString());
                            mData.clear();
                        }
                        result = gson.fromJson(data.toString(),Help.class);
                        setRefeshState(result.count,result.pageIndex,result.pageSize);
                        // Resets the paging after a pull-down: if currentPage was 3, it becomes 1,
                        // so the next pull-up asks for page 2.
                        if (isRefreshState) {
                            isRefreshState = false;
                            mData.clear();
                            currentPage = 1;
                        }
                        mData.addAll(result.newsList);
                        showData();
                    }else {
                        // On failure a refresh keeps the old rows, while a failed load-more steps
                        // back, for example from 3 to 2, so the next pull-up retries page 3.
                        if (isRefreshState) {
                            isRefreshState = false;
                        } else if (currentPage > 1) {
                            currentPage--;
                        }
                        Utils.getErrorMsg(data);
                    }
                }
            }
        });
    }

    private void setRefeshState(int count, String pageIndex, int pageSize) {
        // pageIndex is already a string, and pageSize is converted to one for hasMorePage.
        if (Utils.hasMorePage(count, pageIndex, pageSize + "")) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }else {
            // With no further pages, only pull-down refresh remains available.
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    public FarmAction getAction() {
        return mAction;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public static MyHelpFragment newInstance() {
        MyHelpFragment myHelpFragment=new MyHelpFragment();
        return myHelpFragment;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
         // currentPage is left alone here and is set to 1 only once the refresh succeeds.
         isRefreshState = true;
        getDataforNet(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        // Incremented before the request so the reply knows which page it holds; response() undoes
        // this on failure.
        currentPage++;
        getDataforNet(currentPage);
    }

    /**
     * View holders whose fields are filled by ViewUtils.inject from their annotations and kept in
     * the row's tag for reuse.
     */
    static class HolderViewGroup {
        @ViewInject(R.id.tv_title)
        TextView textView;
        @ViewInject(R.id.image)
        ImageView imageView;

        public HolderViewGroup(View v) {
            ViewUtils.inject(this, v);
        }
    }

    static class HolderViewChild {
        @ViewInject(R.id.webview)
        WebView webview;
        @ViewInject(R.id.image_thumbnail)
        ImageView imageView;

        public HolderViewChild(View v) {
            ViewUtils.inject(this, v);
        }


    }
}
