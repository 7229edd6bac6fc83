/*
 * Shows the withdrawable and already-withdrawn amounts and lets the user start a withdrawal or
 * bind an Alipay account. onCreate first shows both amounts from intent extras. onResume then
 * posts UserQuery to replace them and UserExtractQuery to load the last withdrawal's status into
 * the status field. The OK button reads that field and the cached Alipay name to choose between a
 * toast and opening WithdrawalsDetailsActivity with the amount on screen.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmelio.storems.R;
import com.velmelio.storems.domain.UserQuerybean;
import com.velmelio.storems.domain.Withdbean;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalsActivity extends Activity {
	private RelativeLayout rel_withdraw_bang, image_withdraw_back;
	private Button btn_withdraw_ok;
	private TextView txt_withdraw_allmoney, txt_withdraw_money;
	/**
	 * Last withdrawal status from UserExtractQuery; "1" blocks a new withdrawal, and it stays null
	 * until a reply arrives.
	 */
	private String status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.activity_withdrawals);
		App.getInstance().addActivity2List(WithdrawalsActivity.this);
		System.out.println("支付宝" + name());
		// Viewinit runs after this check in both branches, so the views are built even when
		// LoginActivity is opened.
		if ("".equals(token())) { // 注销回到登录
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		} else {
			UserExtractQuery();
		}
		Viewinit();

	}

	private void Viewinit() {
		Intent intent = getIntent();
		txt_withdraw_allmoney = (TextView) findViewById(R.id.txt_withdraw_allmoney);
		txt_withdraw_money = (TextView) findViewById(R.id.txt_withdraw_money);
		// The extras are shown with a "￥" prefix; UserQuery later overwrites these texts without
		// it.
		txt_withdraw_allmoney.setText("￥" + intent.getStringExtra("may_money"));
		txt_withdraw_money.setText("￥" + intent.getStringExtra("already_money"));
		image_withdraw_back = (RelativeLayout) findViewById(R.id.image_withdraw_back);
		rel_withdraw_bang = (RelativeLayout) findViewById(R.id.rel_withdraw_bang);
		btn_withdraw_ok = (Button) findViewById(R.id.btn_withdraw_ok);
		image_withdraw_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_withdraw_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The constant goes first so a null status before any reply simply falls through
				// to the name check.
				if ("1".equals(status)) {
					Utils.showToast(WithdrawalsActivity.this, "您的上次提现正在处理中,请耐心等待...");
				} else {
					if (name() == null || name().equals("")) {
						Utils.showToast(WithdrawalsActivity.this, "您还没有绑定您的支付宝,请先绑定在提现");
					} else {
						Intent intent = new Intent(WithdrawalsActivity.this,
								WithdrawalsDetailsActivity.class);
						// Passes whatever text is on screen, e.g. "￥350" from the extra if
						// UserQuery has not replied yet, or the bare server value afterwards.
						intent.putExtra("money", txt_withdraw_allmoney.getText().toString());
						startActivity(intent);
					}
				}

			}
		});

		rel_withdraw_bang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WithdrawalsActivity.this,
						BindingZFBActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 提现中
	 */
	private void UserExtractQuery() {
		FinalHttp fh = new FinalHttp();// 创建FinalHttp对象
		AjaxParams params = new AjaxParams();
		params.put("req_token", token());
		fh.post("http://203.0.113.10:8080/ms/UserExtractQuery", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("我的提现状态" + t);
				JSONObject json;
				try {
					json = new JSONObject((String) t);
					int retCode = json.getInt("retCode");
					if (retCode == 2000) {
						Gson gson = new Gson();
						Withdbean bean = gson.fromJson((String) t, Withdbean.class);

						status = bean.data.status;
						// Only status "1" rewrites the button text with the pending amount; other
						// statuses leave the text as it is.
						if (status.equals("1")) {
							btn_withdraw_ok.setText("提现中(提现金额:" + bean.data.money
									+ "元)");
						}
					}else if(retCode==4005){
						Utils.loginInvalid(WithdrawalsActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				System.out.println("错误了" + strMsg);
			}

		});
	}

	/**
	 * 读取token
	 */
	private String token() {
		String req_token = CacheUtils.getString(this, "req_token", "");
		return req_token;
	}

	/**
	 * 读取支付宝账号
	 */
	private String alipay() {
		String alipay = CacheUtils.getString(this, "alipay", "");
		return alipay;
	}

	/**
	 * 读取支付宝账号姓名
	 */
	private String name() {
		String name = CacheUtils.getString(this, "name_zfb", "");
		return name;
	}

	@Override
	protected void onResume() {
		// onResume also runs after onCreate, so on the first start UserExtractQuery is posted
		// twice.
		UserQuery();
		UserExtractQuery();
		super.onResume();
	}

	//获取可提现和已经提现的钱
	public void UserQuery() {
		FinalHttp fh = new FinalHttp();// 创建FinalHttp对象
		AjaxParams params = new AjaxParams();
		params.put("req_token", token());
		System.out.println("我的token" + token());
		fh.post("http://203.0.113.10:8080/ms/UserQuery", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("用户信息" + t);
				JSONObject json;
				try {
					json = new JSONObject((String) t);
					int retCode = json.getInt("retCode");
					if (retCode == 2000) {
						Gson gson = new Gson();
						UserQuerybean bean = gson.fromJson((String) t,
								UserQuerybean.class);
						// Server values replace the texts as they arrive, with no "￥" prefix.
						txt_withdraw_allmoney.setText(bean.data.may_money);
						txt_withdraw_money.setText(bean.data.already_money);

					}else if(retCode==4005){
						// Unlike the other callers, this one passes true as a second argument to
						// loginInvalid.
						Utils.loginInvalid(WithdrawalsActivity.this, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
