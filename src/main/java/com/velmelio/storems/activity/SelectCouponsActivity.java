/*
 * Lists the coupons the user can apply to a given price and returns the chosen one to the caller.
 * The caller supplies the extras "type", "price", "couponsList" and "tag". Without a req_token it
 * opens LoginActivity and makes no query. Otherwise it posts the token and type, keeps only
 * coupons with status "1", a limit_amount no greater than price and an id not in couponsList, and
 * returns the picked coupon's amount, id and limit with result code 303.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.velmelio.storems.R;
import com.velmelio.storems.adapter.SelectCouponsAdapter;
import com.velmelio.storems.domain.CouponsTemplateQuerybean;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 选择优惠券的Activity
 */
public class SelectCouponsActivity extends Activity {

	private RelativeLayout image_selectcoup_back; // 返回按钮
	private ListView lv_select_coupons;
	/**
	 * Rebuilt on each response and handed to the adapter, so list positions index straight into
	 * it.
	 */
	private List<CouponsTemplateQuerybean.Data> coupons; // 选取获取能用的优惠券

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_coupons);
		App.getInstance().addActivity2List(this);
		initView();
		if ("".equals(CacheUtils.getReq_token(this, "req_token"))) { // 如果用户没有登陆, 取出的是空字符串
			// This screen is not finished, so it stays under the login screen with an empty list.
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		} else {
			CouponsQuery();
		}
	}

	private void initView() {
		image_selectcoup_back = (RelativeLayout) findViewById(R.id.image_selectcoup_back);
		image_selectcoup_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tag = getIntent().getStringExtra("tag");
				if ("shopping_cart".equals(tag)) {
					// Result 303 with no Intent, so the caller sees the same code as a pick and
					// can tell them apart only by whether data is present.
					setResult(303);
				}
				finish();
			}
		});

		lv_select_coupons = (ListView) findViewById(R.id.lv_select_coupons);
		lv_select_coupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// 存优惠券的面额
				intent.putExtra("amount", coupons.get(position).amount);
				intent.putExtra("couponsId", coupons.get(position).coupon_id);
				intent.putExtra("limitAmount", coupons.get(position).limit_amount);
				setResult(303, intent);
				finish();
			}
		});
	}

	private void CouponsQuery() {
		FinalHttp fh = new FinalHttp();
		AjaxParams ap = new AjaxParams();
		ap.put("req_token", CacheUtils.getReq_token(this, "req_token"));
		// "type" is forwarded from the caller's Intent as given.
		ap.put("type", getIntent().getStringExtra("type"));
		fh.post("http://203.0.113.1:8080/ms/CouponsQuery", ap, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("我的优惠券" + t);
				processData(t.toString());
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Failure is only printed, and the list stays empty.
				System.out.println("访问接口失败!");
			}
		});
	}

	protected void processData(String json) {
		// Reset before parsing, so an empty or failed result cannot leave rows from an earlier
		// response behind.
		coupons = new ArrayList<CouponsTemplateQuerybean.Data>();
		Gson gson = new Gson();
		CouponsTemplateQuerybean bean = gson.fromJson(json, CouponsTemplateQuerybean.class);
		if ("2000".equals(bean.retCode)) {
			if (bean.data != null && bean.data.size() > 0) {
				// 循环判断哪些是用户能用的优惠券
				for (CouponsTemplateQuerybean.Data coupon : bean.data) {
					// 先判断是不是没有使用的优惠券
					if ("1".equals(coupon.status)) {
						// 根据最小面值来判断是不是用户能用的优惠券
						double limit_amount = Double.parseDouble(coupon.limit_amount);
						double price = Double.parseDouble(getIntent().getStringExtra("price"));
						System.out.println("price=" + price + "   limit_amount=" + limit_amount);
						// Inclusive limit: with price 100, a coupon limited at 100 is kept and one
						// limited at 120 is dropped.
						if (price >= limit_amount) {
							// 获取已经不能用的优惠券的id
							ArrayList<String> couponsList = getIntent().getStringArrayListExtra("couponsList");
							if (couponsList != null && couponsList.size() > 0) {
								// 如果不包含, 添加进集合
								if (!couponsList.contains(coupon.coupon_id)) {
									coupons.add(coupon);
								}
							} else {
								coupons.add(coupon);
							}
						}
					}
				}
				// 设置adapter
				SelectCouponsAdapter sca = new SelectCouponsAdapter(this, coupons);
				lv_select_coupons.setAdapter(sca);
			}
			// 4005 时不提示
		} else if (!"4005".equals(bean.retCode)) {
			Utils.showToast(this, bean.msg);
		}
	}

	// 点击返回键, 如果是从购物车页面来的, 向上一页面传递参数
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of Back is handled here. Held-key repeats fall through to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			String tag = getIntent().getStringExtra("tag");
			if ("shopping_cart".equals(tag)) {
				setResult(303);
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
}
