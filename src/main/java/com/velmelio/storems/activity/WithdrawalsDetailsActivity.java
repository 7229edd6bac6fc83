/*
 * Takes a withdrawal amount, checks it on the device and posts it to UserExtract with the cached
 * token. The balance text comes from the money extra sent by WithdrawalsActivity and is only
 * displayed. On retCode 2000 the server's msg is shown and the screen closes; 4005 goes to
 * Utils.loginInvalid, and any other code shows msg.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelio.storems.R;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalsDetailsActivity extends Activity {
	private TextView txt_withdetails_yue;
	private EditText edt_withdetails_context;
	private Button btn_withdetails_ok;
	private RelativeLayout image_withdetails_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.activity_withdrawals_details);
		App.getInstance().addActivity2List(WithdrawalsDetailsActivity.this);
		Viewinit();
	}

	private void Viewinit() {
		Intent intent = getIntent();
		txt_withdetails_yue = (TextView) findViewById(R.id.txt_withdetails_yue);
		txt_withdetails_yue.setText(intent.getStringExtra("money"));
		edt_withdetails_context = (EditText) findViewById(R.id.edt_withdetails_context);
		btn_withdetails_ok = (Button) findViewById(R.id.btn_withdetails_ok);
		image_withdetails_back = (RelativeLayout) findViewById(R.id.image_withdetails_back);
		image_withdetails_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_withdetails_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input made only of dots counts as empty: "." or ".." becomes "" and prompts for
				// an amount. "150" parses to 150.0, which is below 200 and shows the minimum
				// toast. "200" passes on to the token check.
				if (edt_withdetails_context.getText().toString().replace(".", "").equals("")) { // 只有小数点也算没填
					Utils.showToast(WithdrawalsDetailsActivity.this, "请输入提现金额");
				} else if (Float.valueOf(edt_withdetails_context.getText().toString()) < 200) {
					Utils.showToast(WithdrawalsDetailsActivity.this, "请输入不小于200的提现金额");
				} else {
					// 点击事件
					if ("".equals(token())) { // 注销回到登录
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
					} else {
						UserExtract();
					}
				}
			}
		});

	}

	/**
	 * 提现
	 */
	private void UserExtract() {
		FinalHttp fh = new FinalHttp();// 创建FinalHttp对象
		AjaxParams params = new AjaxParams();
		params.put("req_token", token());
		// Sends the raw typed text, not the parsed float, so "200.50" goes to the server exactly
		// as entered.
		params.put("money", edt_withdetails_context.getText().toString());
		fh.post("http://203.0.113.10:8080/ms/UserExtract", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("提现" + t);
				JSONObject json;
				try {
					json = new JSONObject((String) t);
					int retCode = json.getInt("retCode");
					// msg is read before branching, so a reply without msg throws JSONException,
					// and then nothing is shown and the screen stays open.
					String msg = json.getString("msg");
					if (retCode == 2000) {
						Utils.showToast(WithdrawalsDetailsActivity.this, msg);
						finish();

					} else if (retCode == 4005) {
						Utils.loginInvalid(WithdrawalsDetailsActivity.this);
					}else {
						Utils.showToast(WithdrawalsDetailsActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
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
		String name = CacheUtils.getString(this, "name", "");
		return name;
	}
}
