/*
 * Lets the user bind a ZFB account name and number, prefilling both from values cached by an
 * earlier successful bind. Confirm requires both fields and a cached login token, then posts them
 * to UserUpdateCard. On success the values are cached under "alipay" and "name_zfb", so the next
 * visit shows them.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.velmelio.storems.R;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定支付宝
 */
public class BindingZFBActivity extends Activity {

	private EditText edt_binding_name;
	private EditText edt_binding_bank;
	private Button btn_binding_ok;
	private RelativeLayout image_binding_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_binding_zfb);
		App.getInstance().addActivity2List(this);
		Viewinit();
	}

	private void Viewinit() {
		edt_binding_name = (EditText) findViewById(R.id.edt_binding_name);
		edt_binding_bank = (EditText) findViewById(R.id.edt_binding_bank);
		edt_binding_name.setText(name());
		edt_binding_bank.setText(alipay());
		
		// Once a name has been cached, the name field can no longer take focus, so only the number
		// can be edited.
		if(!edt_binding_name.getText().toString().equals("")){
			
			edt_binding_name.setFocusable(false);
		}
		image_binding_back = (RelativeLayout) findViewById(R.id.image_binding_back);
		btn_binding_ok = (Button) findViewById(R.id.btn_binding_ok);
		image_binding_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btn_binding_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (edt_binding_name.getText().toString().equals("")
						|| edt_binding_bank.getText().toString().equals("")) {
					Utils.showToast(BindingZFBActivity.this, "请信息填写完整");
				} else {
					// With no cached token, the user goes to login instead of posting; the entered
					// fields stay in place.
					if ("".equals(token())) {
						startActivity(new Intent(getApplicationContext(),
								LoginActivity.class));
					} else {
						UserUpdateCard();
					}
				}
			}
		});
	}

	private void UserUpdateCard() {
		FinalHttp finalHttp=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("req_token", token());
		params.put("name", edt_binding_name.getText().toString());
		params.put("number", edt_binding_bank.getText().toString());
		finalHttp.post("http://203.0.113.10:8080/ms/UserUpdateCard", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
				JSONObject json=new JSONObject((String)t);
				int retCode=json.getInt("retCode");
					// 2000 caches the entered values and closes; 4005 is passed to
					// Utils.loginInvalid; any other code shows a failure toast.
					if (retCode==2000) {
						Utils.showToast(BindingZFBActivity.this,"绑定成功");
						// These keys are the same ones alipay() and name() read to prefill the
						// fields.
						CacheUtils.putString(BindingZFBActivity.this,"alipay",edt_binding_bank.getText().toString());
						CacheUtils.putString(BindingZFBActivity.this,"name_zfb",edt_binding_name.getText().toString());
						finish();
					}else if (retCode==4005) {
						Utils.loginInvalid(BindingZFBActivity.this);
					}else {
						Utils.showToast(BindingZFBActivity.this,"绑定失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private String token() {
		String req_token=CacheUtils.getString(this, "req_token", "");
		return req_token;
	}
	private String alipay() {
		String alipay=CacheUtils.getString(this, "alipay", "");
		return alipay;
	}

	private String name() {
		String name=CacheUtils.getString(this, "name_zfb", "");
		return name;
	}

}
