/*
 * Shows a web-based demo guide in a WebView with the title bar hidden. onCreate injects the view,
 * configures it, and loads a URL built from the url_h5Demo resource with the host added by
 * HttpHelper.appendHost. JavaScript in the page can call backToControlCenter through the
 * servicesClient bridge to close the hosting activity, and a loading dialog covers each page load.
 */
package com.solvotec.nccs.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvotec.frame.net.http.HttpHelper;
import com.solvotec.nccs.R;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.utils.AlertUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class DemoFragment extends BaseTitleFragment {
	
	@ViewInject(R.id.demo_guide)
	private WebView demo_guide;
	
	public DemoFragment(){}
	
	/**
	 * Each call returns a new instance, so no fragment or its views outlive the hosting activity.
	 */
	public static DemoFragment newInstance(){
		return new DemoFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_demo);
		rlTitleBar.setVisibility(View.GONE);
		ViewUtils.inject(this, root);
		initWebView();
		loadData();
	}
	
	/**
	 * Exposed to page JavaScript as servicesClient.backToControlCenter; it finishes the whole
	 * activity rather than just leaving the page.
	 */
	@JavascriptInterface
	public void backToControlCenter(){
		getActivity().finish();
	}
	private void initWebView() {
		WebSettings settings = demo_guide.getSettings();
		// Registers this fragment under the servicesClient name, so each public method marked
		// @JavascriptInterface can be called from the page.
		demo_guide.addJavascriptInterface(this,"servicesClient");
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		demo_guide.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean backResult = false;
				// A non-repeated back press is consumed on both down and up, so it never leaves
				// the screen through this view; it steps back only when the page history allows.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					if (event.getAction() == KeyEvent.ACTION_DOWN && demo_guide != null && demo_guide.canGoBack()) {
						demo_guide.goBack();
					}
					backResult = true;
				}
				return backResult;
			}
		});
		demo_guide.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				AlertUtils.showLoadingDialog(getActivity(), "");
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				AlertUtils.dismissLoadingDialog();
				super.onPageFinished(view, url);
			}
			
		});
		
	}

	private void loadData() {
		demo_guide.loadUrl(getUrl());
		Log.i("h5demo", "url === "+getUrl());
	}
	
	/**
	 * The relative path comes from resources and the host is prefixed by HttpHelper, so the target
	 * server depends on HttpHelper's setting.
	 */
	private String getUrl(){
		String urlstr = HttpHelper.getUrlStrByResId(getActivity().getResources(), R.string.url_h5Demo);
		return HttpHelper.appendHost(urlstr);
	}

	/**
	 * Back in the title bar closes the activity, the same way backToControlCenter does.
	 */
	@Override
	protected void setAboutTitle() {
		setTitle(R.string.demo_guide);
		setTitleBarLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void finish() {
		getActivity().finish();
	}
}
