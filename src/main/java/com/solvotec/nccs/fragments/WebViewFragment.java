/*
 * Shows either an HTML news body or a web page under the shared title bar, choosing the source
 * from extras on the hosting activity's intent. onCreate lets the base class build the title bar,
 * puts this layout into the base content frame, binds the WebView and progress bar, configures the
 * WebView and only then loads content, so settings and the script bridge exist before the first
 * load. Page start, progress and finish callbacks drive the progress bar. A page can call the
 * bridge registered as "nccs"; its onSuccess asks for fresh user information and closes the
 * activity.
 */
package com.solvotec.nccs.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solvotec.nccs.R;
import com.solvotec.nccs.bean.New;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.manager.UserInfoManager;
import com.lidroid.xutils.ViewUtils;

public class WebViewFragment extends BaseTitleFragment {

    private ProgressBar pb;

    private String title;
    public static final String URL = "url";

    private String url;

    private New news;

    @Override
    protected void setAboutTitle() {

        // Replaces the base default rather than adding to it, because super is not called; this
        // becomes the only listener on the left button.
        setTitleBarLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View onClick) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must follow super.onCreate: the base override inflates this layout into its content
        // frame, and bindMyViews can only find the WebView and progress bar once that has
        // happened.
        setContentView(getLayoutId());
        bindMyViews();
        ViewUtils.inject(this, root);
        Intent intent = activity.getIntent();
        title = intent.getStringExtra("title");
        // setAboutTitle already ran inside super.onCreate, before this extra was read, so the
        // title text is applied here.
        setTitle(title);
        url = intent.getStringExtra(URL);
        // When this object is present it takes priority over the url extra in showData.
        news = (New) intent.getSerializableExtra("newList");
        initSetting(webView);
        showData();
    }

    private WebView webView;

    protected void bindMyViews() {
        webView = (WebView) findViewById(R.id.webview);
        pb = (ProgressBar) findViewById(R.id.pb);
    }

    protected int getLayoutId() {
        return R.layout.fragment_web_view;
    }

    /**
     * 显示新闻内容，没有新闻时加载网址
     */
    private void showData() {
        // A news object whose content is null loads nothing, even when a url extra was also
        // supplied.
        if (news != null) {
            if (news.content != null) {
                webView.loadDataWithBaseURL(null, news.content, "text/html", "utf-8", null);
            }

        } else {
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }

    }

    /**
     * 初始化webView的设置
     *
     * @param appview
     */
    private void initSetting(WebView appview) {
        appview.setVerticalScrollBarEnabled(true);
        WebSettings setting = appview.getSettings();
        setting.setLoadWithOverviewMode(true);
        // getDir creates this app-private directory if it does not exist yet and returns it; its
        // path is handed to the WebView application cache.
        String cacheDirPath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        setting.setAppCachePath(cacheDirPath);
        setting.setAllowFileAccess(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 1024 * 1024 * 8 = 8,388,608 bytes, that is 8 MB of application cache.
        setting.setAppCacheMaxSize(1024 * 1024 * 8);
        setting.setAppCacheEnabled(true);
        setting.setJavaScriptEnabled(true);
        // Page scripts reach JSInterfase.onSuccess as nccs.onSuccess(); only methods marked
        // @JavascriptInterface are callable from the page.
        appview.addJavascriptInterface(new JSInterfase(), "nccs");
        setting.setDatabaseEnabled(true);
        setting.setSupportZoom(false);
        appview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pb.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                System.out.println("onPageFinished");
                pb.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
        // 代码要将WebChromeClient对象设置为WebView组件的webChromeClient属性。
        appview.setWebChromeClient(new WebChromeClient() {
            // newProgress runs from 0 to 100; hiding the bar is left to onPageFinished.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 设置进度条的进度
                pb.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Takes no arguments, because everything shown is read from the host activity's intent in
     * onCreate.
     */
    public static WebViewFragment newInstance() {
        WebViewFragment sFragment = new WebViewFragment();
        return sFragment;
    }

    class JSInterfase {

        /**
         * 网页回调：刷新用户信息并关闭页面
         */
        @JavascriptInterface
        public void onSuccess() {
            // WebView calls this on its own JavaScript thread rather than the main thread; the
            // user-info request is made first and the activity is finished right after it returns.
            UserInfoManager userInfoManager = UserInfoManager.getInstance();
            userInfoManager.setContext(activity);
            userInfoManager.getUserInfo(3);
            activity.finish();
        }
    }
}
