/*
 * Shows the signed-in merchant's store summary and links to related store screens. On create it
 * wires the views. If the cached req_token is empty it opens LoginActivity; otherwise
 * getMyStoreInfo posts an HttpMyStoreInfo request, and processData parses the reply with Gson,
 * fills the header views and keeps the store fields. When the avatar is tapped, those fields are
 * forwarded to UpdateStoreinfoActivity, together with email, alipay and id_card taken from the
 * launching intent. onResume repeats the request, so the summary is reloaded each time the screen
 * comes back to the foreground.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.velmelio.storems.R;
import com.velmelio.storems.domain.HttpMyStoreInfo;
import com.velmelio.storems.domain.MyStoreInfo;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;
import com.velmelio.storems.view.CircularImage;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MyStoreActivity extends Activity implements OnClickListener {
	private RelativeLayout rl_store_info, rel_strore_addgppds,
			image_mystore_back, rel_mystore_goods, rel_mystore_order,
			rel_mystore_customer;
	private CircularImage iv_head;
	private TextView tv_store_name, tv_sales_volume, tv_collection_num;
	private BitmapUtils bitmapUtils;
	/**
	 * processData fills photo, store_addr, store_name, phone and name from a successful reply, and
	 * initView fills email, alipay and id_card from intent extras; each stays null until then and
	 * is sent as-is to the edit screen.
	 */
	private String store_addr, photo, store_name, phone, name, alipay, id_card,
			email;// 修改信息传值到修改界面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_store);
		App.getInstance().addActivity2List(MyStoreActivity.this);
		initView();// 初始化控件
		// An empty cached token means there is no session, so login is opened; this activity is
		// not finished and stays beneath the login screen.
		if ("".equals(getReq_token())) {

			startActivity(new Intent(getApplicationContext(),
					LoginActivity.class));
		} else {
			getMyStoreInfo();
		}

	}

	// 我的店铺信息
	private void getMyStoreInfo() {
		HttpMyStoreInfo httpMyStoreInfo = new HttpMyStoreInfo();
		httpMyStoreInfo.setReq_token(getReq_token());
		// genParams must run after setReq_token so the generated parameters include the token; the
		// same object is then passed as the request parameters to the URL returned by getFuncName.
		httpMyStoreInfo.genParams(); // 生成请求参数
		new FinalHttp().post(httpMyStoreInfo.getFuncName(), httpMyStoreInfo,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						Log.e("TAG", "我的店铺信息" + t.toString());
						processData(t.toString());

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// Failures are not shown to the user, and the views keep whatever they
						// last displayed.
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	protected void processData(String json) {
		MyStoreInfo info = new Gson().fromJson(json, MyStoreInfo.class);
		// Only retCode "2000" updates the screen; any other code shows the server's msg as a
		// toast, except "4005", which stays silent here.
		if ("2000".equals(info.retCode)) {

			// The image URL is the fixed pictures prefix plus the store_photo file name, and
			// bitmapUtils caches it in memory and on disk as set up in initView.
			bitmapUtils.display(iv_head, "http://203.0.113.10:8080/pictures/ms/" + info.data.store_photo);
			tv_store_name.setText(info.data.store_name);
			// Html.fromHtml renders only the count in the pink font colour, while the label keeps
			// the default colour.
			tv_sales_volume.setText(Html.fromHtml("销量:"
					+ "<font color='#FF7695'>" + info.data.cre_count + "</font>"));
			tv_collection_num
					.setText(Html.fromHtml("收藏:" + "<font color='#FF7695'>"
							+ info.data.collect_count + "</font>"));
			photo = info.data.store_photo;
			store_addr = info.data.address;
			store_name = info.data.store_name;
			phone = info.data.mobile;
			name = info.data.company_legal;
		} else {
			if (!"4005".equals(info.retCode)) {
				Utils.showToast(this, info.msg);
			}
		}

	}

	private void initView() {
		Intent intent = getIntent();
		email = intent.getStringExtra("email");
		alipay = intent.getStringExtra("alipay");
		id_card = intent.getStringExtra("id_card");
		bitmapUtils = new BitmapUtils(this);
		// ARGB_4444 stores two bytes per pixel, half of ARGB_8888, so decoded images use less
		// memory at lower colour depth.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_4444);
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDiskCacheEnabled(true);
		rl_store_info = (RelativeLayout) findViewById(R.id.rl_store_info);
		rel_mystore_customer = (RelativeLayout) findViewById(R.id.rel_mystore_customer);
		rl_store_info.setOnClickListener(this);
		iv_head = (CircularImage) findViewById(R.id.iv_head);
		iv_head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyStoreActivity.this,
						UpdateStoreinfoActivity.class);
				// The fields are read at tap time, so they are still null if the store info
				// request has not yet succeeded.
				intent.putExtra("store_name", store_name);
				intent.putExtra("address", store_addr);
				intent.putExtra("photo", photo);
				intent.putExtra("name", name);
				intent.putExtra("phone", phone);
				intent.putExtra("alipay", alipay);
				intent.putExtra("id_card", id_card);
				intent.putExtra("email", email);
				startActivity(intent);
			}
		});
		tv_store_name = (TextView) findViewById(R.id.tv_store_name);
		tv_sales_volume = (TextView) findViewById(R.id.tv_sales_volume);
		tv_collection_num = (TextView) findViewById(R.id.tv_collection_num);
		image_mystore_back = (RelativeLayout) findViewById(R.id.image_mystore_back);
		rel_strore_addgppds = (RelativeLayout) findViewById(R.id.rel_strore_addgppds);
		rel_mystore_goods = (RelativeLayout) findViewById(R.id.rel_mystore_goods);
		rel_mystore_order = (RelativeLayout) findViewById(R.id.rel_mystore_order);
		rel_strore_addgppds.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyStoreActivity.this,
						ComminfoActivity.class);
				intent.putExtra("TAG", "5");
				SharedPreferences sharedPreferences = getSharedPreferences(
						"ADD", Context.MODE_PRIVATE);
				Editor editor = sharedPreferences.edit();
				// Sets the "ADD" preference to "1" before opening ComminfoActivity with TAG "5";
				// MyStoreGoodsActivity writes "2" to the same key when it opens an existing item.
				editor.putString("add", "1");
				editor.commit();
				startActivity(intent);
			}
		});
		image_mystore_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		rel_mystore_order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyStoreActivity.this,
						StoreOrderActivity.class);
				startActivity(intent);
			}
		});
		rel_mystore_goods.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyStoreActivity.this,
						MyStoreGoodsActivity.class);
				startActivity(intent);
			}
		});
		rel_mystore_customer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyStoreActivity.this,
						CustomerListActivity.class);
				startActivity(intent);
			}
		});

	}

	private String getReq_token() {
		// Returns an empty string when no token is cached, and callers treat that value as signed
		// out.
		String req_token = CacheUtils.getString(this, "req_token", "");
		return req_token;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the store info row is routed through this activity-level listener; every other view
		// has its own listener.
		case R.id.rl_store_info:
			Intent intent = new Intent(this, Store_RefundActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// This runs without the token check made in onCreate, and because onResume follows
		// onCreate, a fresh launch sends the request twice.
		getMyStoreInfo();
		super.onResume();
	}
}
