/*
 * Shows a web page in a WebView with JavaScript turned on. The page address, an optional title and
 * a type marker come from the launching Intent. The on-screen back arrow and the hardware back key
 * both go through back(). When a type extra was supplied, back() opens MainActivity before
 * finishing this screen.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelio.storems.R;
import com.velmelio.storems.page.App;

/**
 * 广告网页（H5）
 */
public class AdsWebViewActivity extends Activity {
	private ImageView image_adswebview_back;
	private TextView tv_title;
	private WebView wv_ads_web;
	// 从推送通知打开时为 "1"，返回时回到主界面
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ads_webview);
		App.getInstance().addActivity2List(this);

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String title = intent.getStringExtra("title");
		// type stays null when the extra is absent, and back() only tests for null, so any
		// supplied value, not just "1", sends the user to MainActivity.
		type = intent.getStringExtra("type");

		tv_title = (TextView) findViewById(R.id.tv_title);
		// Without a title extra the title text from the layout is kept.
		if (!TextUtils.isEmpty(title)) {
			tv_title.setText(title);
		}

		wv_ads_web = (WebView) findViewById(R.id.wv_ads_web);
		wv_ads_web.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接在本页打开
		wv_ads_web.setWebViewClient(new WebViewClient());
		wv_ads_web.loadUrl(url);

		image_adswebview_back = (ImageView) findViewById(R.id.image_adswebview_back);
		image_adswebview_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	/**
	 * Both exit paths end here, so the MainActivity decision lives in one place.
	 */
	private void back() {
		if (type != null) {
			Intent intent = new Intent(AdsWebViewActivity.this, MainActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// super is not called, so the default back handling does not run; back() has already
			// finished the activity.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
