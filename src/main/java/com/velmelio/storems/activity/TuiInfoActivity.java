/*
 * Lets the user enter a refund reason for the order whose id arrives in the "order_id" intent
 * extra, and posts it with the cached req_token to OrderRefundRequest. The submit button turns
 * down an empty reason with a toast. Otherwise the request is sent, and the msg from the JSON
 * reply is shown either way; a 2000 retCode also closes the screen.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.velmelio.storems.R;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TuiInfoActivity extends Activity {
	private RelativeLayout image_tuiorderdetails_back;
	private Button btn_tuihuoinfo_ok;
	private EditText edt_tuihuoinfo_context;
	private String order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before setContentView, otherwise the framework throws once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tui_info);
		Viewinit();
	}

	private void Viewinit() {
		// Read once when the views are built and sent unchanged with the request.
		order_id = getIntent().getStringExtra("order_id");
		edt_tuihuoinfo_context = (EditText) findViewById(R.id.edt_tuihuoinfo_context);
		image_tuiorderdetails_back = (RelativeLayout) findViewById(R.id.image_tuiorderdetails_back);
		image_tuiorderdetails_back
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		btn_tuihuoinfo_ok = (Button) findViewById(R.id.btn_tuihuoinfo_ok);
		btn_tuihuoinfo_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an exactly empty reason is refused; text made only of spaces is sent.
				if (edt_tuihuoinfo_context.getText().toString().equals("")) {
					Utils.showToast(TuiInfoActivity.this, "请您填写退货原因");
				} else {
					OrderRefundRequest();
				}

			}
		});
	}

	/**
	 * 申请退款接口
	 */
	private void OrderRefundRequest() {
		AjaxParams params = new AjaxParams();
		params.put("req_token", token());
		params.put("order_id", order_id);
		// The reason is sent as typed, without trimming.
		params.put("refund_reason", edt_tuihuoinfo_context.getText().toString());
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post("http://203.0.113.10:8080/ms/OrderRefundRequest",
				params, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println("退货数据" + t);
						try {
							// A reply that is not JSON or lacks an int retCode or a msg throws
							// JSONException; only the stack trace is printed, and the screen stays
							// open with no toast.
							JSONObject json = new JSONObject((String) t);
							int retCode = json.getInt("retCode");
							String msg = json.getString("msg");
							if (retCode == 2000) {
								Utils.showToast(TuiInfoActivity.this, msg);
								finish();
							} else {
								Utils.showToast(TuiInfoActivity.this, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Returns "" when no req_token is cached; the request is still sent with that empty value.
	 */
	private String token() {
		String req_token = CacheUtils.getString(TuiInfoActivity.this,
				"req_token", "");
		return req_token;
	}
}
