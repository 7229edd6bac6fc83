/*
 * Shows the address passed in the pic extra in a full-screen WebView and closes when the view is
 * tapped. loadUrl is called before the settings below are applied.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velmelio.storems.R;

public class ImageView_webActivity extends Activity{
	private String pic;
	private WebView imageview_web;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_view_web);
		pic = getIntent().getStringExtra("pic");
		imageview_web = (WebView) findViewById(R.id.imageview_web);
		imageview_web.loadUrl(pic);
		WebSettings webSettings = imageview_web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);//隐藏原生的缩放控件
		webSettings.setSupportZoom(false);
		webSettings.setDisplayZoomControls(false);//隐藏webview缩放按钮
		webSettings.setUseWideViewPort(false);//不使用宽

        // These later setters override the earlier ones, so zoom support and built-in zoom end up
        // on while the on-screen zoom buttons stay hidden.
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm( WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  // 不同屏幕分辨率适应屏幕
        webSettings.supportMultipleWindows();
        webSettings.setCacheMode( WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);// 设置是否自动加载图片
        // A click on the web view closes the viewer.
        imageview_web.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
