/*
 * Shows the page from the "url" extra in a WebView and keeps link navigation inside it. A progress
 * bar is hidden once loading finishes. The screen closes at once if the "end" extra is true or the
 * URL is empty. Otherwise it first clears the stored shop URL and unread count in ConfigApp.
 */
package com.mx.jalrenix;

import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.ZoomButtonsController;

import com.mx.jalrenix.logic.ConfigApp;
import com.mx.jalrenix.util.StringUtil;

//商家详情
public class ShowActivity extends BaseActivity {
	
	private WebView wb;
	private ProgressBar bar;
	private ZoomButtonsController zoomController = null;
	@Override
	public void clearData() {
	}
	
	@Override
	public void init() {
		// Both early exits call finish() before setContentView, so no views or WebView are created
		// on those paths.
		if(getIntent().getBooleanExtra("end", false)){
			finish();
			return;
		}
		if(StringUtil.isStringEmpty(getIntent().getStringExtra("url"))){
			finish();
			return;
		}
		ConfigApp.setShopUrl("");
		ConfigApp.setShopUnreadCount(0);
		setContentView(R.layout.show_layout);
		bar = (ProgressBar)findViewById(R.id.show_bar);
		wb = (WebView) findViewById(R.id.webview_id);
		wb.loadUrl(getIntent().getStringExtra("url"));
		WebSettings mSettings = wb.getSettings();
		mSettings.setSupportZoom(true);
			
		wb.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in the same view and returning true keeps navigation inside
				// this screen instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// The bar is hidden by whichever comes first: the page finishing here, or progress
				// reaching 100 in mWebChromeClient.
				bar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		wb.setWebChromeClient(new mWebChromeClient());
		findViewById(R.id.ds_back_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				actZoomOut();
			}
		});
	}
	
	@Override
	public void baseHandleMessage(Message msg) {
	}

	@Override
	public void onClick(View arg0) {
	}
	/**
	 * Watches load progress only to hide the bar at 100 percent.
	 */
	private class mWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				bar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
