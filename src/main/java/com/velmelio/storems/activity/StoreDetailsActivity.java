/*
 * Shows one store's details and its goods grid, loaded from the store id passed in the launching
 * Intent as "sid". initView wires the views and then, if sid is non-empty, sends two independent
 * POST requests whose success callbacks both hand the raw JSON to processData with a tag. The
 * details reply fills the name, address and photo and stores store_name and mobile for the chat
 * button. The goods adapter reads mobile and the shown name only when the goods reply arrives, so
 * it sees them only if the details reply came first.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelio.storems.R;
import com.velmelio.storems.adapter.GoodsListgridviewAdapter;
import com.velmelio.storems.domain.GoodsListBean;
import com.velmelio.storems.domain.HttpGetGoodsList;
import com.velmelio.storems.domain.HttpQueryStore;
import com.velmelio.storems.domain.StoreDetails;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;

import io.rong.imkit.RongIM;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class StoreDetailsActivity extends Activity {

	@ViewInject(R.id.iamge_storedetails_back)
	private RelativeLayout iamge_storedetails_back;

	@ViewInject(R.id.lv_goods_list)
	private GridView lv_goods_list;
	/**
	 * Tags passed to processData so one method can tell which request's reply the JSON belongs to.
	 */
	private final int STORE_DETAILS = 1;
	private final int GOODS_LIST = 2;
	private TextView tv_store_name;
	private ImageView iv_store_details;
	private View view;
	private TextView tv_store_addr;
	private BitmapUtils bitmapUtils;
	private ImageView iv_chat;
	private String store_name;
	private String mobile;
	private String sid;
	/**
	 * Items from the last goods reply whose retCode was "2000"; null until such a reply arrives.
	 */
	private List<GoodsListBean.DataBean> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_store_details);
		App.getInstance().addActivity2List(this);
		initView();
	}

	private void initView() {
		bitmapUtils = new BitmapUtils(this);
		// ARGB_4444 stores two bytes per pixel, half of ARGB_8888, trading colour depth for
		// memory.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_4444);
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDiskCacheEnabled(true);
		// Fills the @ViewInject fields; it must run before iamge_storedetails_back gets its
		// listener below, or that field is still null.
		ViewUtils.inject(this);
		tv_store_name = (TextView) findViewById(R.id.tv_store_name);
		tv_store_addr = (TextView) findViewById(R.id.tv_store_addr);
		iv_store_details = (ImageView) findViewById(R.id.iv_store_details);
		iv_chat = (ImageView) findViewById(R.id.iv_chat);
		iv_chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty req_token sends the user to login. With req_token set but r_token empty
				// the tap does nothing. Otherwise the chat opens with mobile as target and
				// store_name as title, both null until the details reply has been processed.
				if (TextUtils.isEmpty(getReq_token())) {// 没有登录 ，跳转到
														// 请登录页面
					Intent intent = new Intent(StoreDetailsActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					if (TextUtils.isEmpty(getR_token())) {
					} else {
						if (RongIM.getInstance() != null) {
							RongIM.getInstance().startPrivateChat(
									StoreDetailsActivity.this, mobile,
									store_name);
						}
					}
				}
			}
		});
		iamge_storedetails_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toolbar back gives 301 and the hardware back gives 302, so a shopping-cart
				// caller can tell them apart. Any other caller gets the default result.
				if ("shopping_cart".equals(getIntent().getStringExtra("tag"))) {
					setResult(301);
				}
				finish();
			}
		});
		sid = getIntent().getStringExtra("sid");
		// Without a sid no request is sent and the views keep their layout defaults.
		if (!TextUtils.isEmpty(sid)) {
			queryStoreDetails();
			getGoodsList();
		}
	}

	/**
	 * @功能描述 : 查询商铺,商铺详情
	 */
	private void queryStoreDetails() {
		HttpQueryStore httpQueryStore = new HttpQueryStore();
		httpQueryStore.setId(sid);
		httpQueryStore.genParams();
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(httpQueryStore.getFuncName(), httpQueryStore,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						processData(t.toString(), STORE_DETAILS);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A failed request only reaches the superclass; the user sees nothing and
						// the views stay empty.
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	private void getGoodsList() {
		HttpGetGoodsList httpGetGoodsList = new HttpGetGoodsList();
		httpGetGoodsList.setSid(sid);
		httpGetGoodsList.genParams();
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(httpGetGoodsList.getFuncName(), httpGetGoodsList,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						processData(t.toString(), GOODS_LIST);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	protected void processData(String json, int tag) {
		switch (tag) {
		case STORE_DETAILS:
			StoreDetails store_details = new Gson()
					.fromJson(json, StoreDetails.class);
			// A reply without data (e.g. a store that is gone) shows the server's msg instead.
			if (store_details.data == null) {
				Utils.showToast(this, store_details.msg);
				break;
			}
			tv_store_name.setText(store_details.data.store_name);
			tv_store_addr.setText("所在地:" + store_details.data.address);
			store_name = store_details.data.store_name;
			mobile = store_details.data.mobile;
			// The image URL is the fixed picture path with store_photo appended, e.g. "a.jpg"
			// becomes that path followed by "a.jpg".
			bitmapUtils.display(iv_store_details,
					"http://203.0.113.10:8080/pictures/ms/"+store_details.data.store_photo);
			break;
		case GOODS_LIST:
			GoodsListBean goodsListBean = new Gson().fromJson(json,
					GoodsListBean.class);
			String code = goodsListBean.retCode;
			// Only retCode "2000" counts as success; a null or empty list then leaves the grid
			// without an adapter.
			if ("2000".equals(code)) {
				data = goodsListBean.data;
				
			  if (data!=null && data.size()>0) {
				  GoodsListgridviewAdapter gAdapter = new GoodsListgridviewAdapter(
						  this, data, mobile,tv_store_name.getText().toString());
				  lv_goods_list.setAdapter(gAdapter);
			  }
			} else {
				Utils.showToast(this, goodsListBean.msg);
			}
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first key-down of a press, so holding back does
		// not finish twice.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if ("shopping_cart".equals(getIntent().getStringExtra("tag"))) {
				setResult(302);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @return 获取r_token
	 */
	private String getR_token() {
		// CacheUtils returns "" when the key was never stored, which the click handler reads as
		// logged out.
		return CacheUtils.getString(this, "r_token", "");
	}
	
	/**
	 * @return 获取req_token
	 */
	private String getReq_token() {
		return CacheUtils.getString(this, "req_token", "");
	}
}
