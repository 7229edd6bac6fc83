/*
 * Shows an introduction page in a WebView. Its title and page path come from the "title" and "pic"
 * Intent extras, and the path is appended to a fixed server base URL. JavaScript, zoom controls
 * and overview-mode layout are turned on. The back area finishes the activity.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelio.storems.R;
import com.velmelio.storems.page.App;

public class VipIntroductionActivity extends Activity {
	private ListView list_vip_intoduction;
	private RelativeLayout image_vip_back;
	private String pic;
	private String title;
	private TextView txt_vipintr;
	private WebView webView_vip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vip_introduction);
		App.getInstance().addActivity2List(this);

		Intent intent = getIntent();
		pic = intent.getStringExtra("pic");
		title = intent.getStringExtra("title");

		txt_vipintr = (TextView) findViewById(R.id.txt_vipintr);
		txt_vipintr.setText(title);

		webView_vip = (WebView) findViewById(R.id.webView_vip);
		webView_vip.loadUrl("http://203.0.113.2:90/" + pic);

		WebSettings webSettings = webView_vip.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(false);
		webSettings.setSupportZoom(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.supportMultipleWindows();
		// LOAD_CACHE_ELSE_NETWORK serves a cached copy when one exists, even a stale one, and
		// fetches from the network only otherwise.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLoadsImagesAutomatically(true);

		image_vip_back = (RelativeLayout) findViewById(R.id.image_vip_back);
		list_vip_intoduction = (ListView) findViewById(R.id.list_vip_intoduction);

		image_vip_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

	}

}
