/*
 * Collects a company name and a number for a refund shipment of the order whose id arrives in the
 * "order_id" intent extra, then posts them to OrderRefundSendout with the cached req_token.
 * Tapping the company field opens Select_LogisticsActivity, and onResume copies the cached
 * "logis_company" value back into that field, so a choice made there shows up when this screen
 * returns. Submitting needs both fields filled. A 2000 retCode shows the server message and closes
 * the screen; any other code shows the message and keeps the screen open.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class TuiFaActivity extends Activity {
	private RelativeLayout image_tuifadelivergoods_back;
	private Button btn_tuidelivergoods_ok;
	private EditText edt_tuidelivergoods_wuliu, edt_tuidelivergoods_num;
	private String order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tui_fa);
		Viewinit();
	}

	private void Viewinit() {
		order_id = getIntent().getStringExtra("order_id");
		image_tuifadelivergoods_back = (RelativeLayout) findViewById(R.id.image_tuifadelivergoods_back);
		btn_tuidelivergoods_ok = (Button) findViewById(R.id.btn_tuidelivergoods_ok);
		edt_tuidelivergoods_wuliu = (EditText) findViewById(R.id.edt_tuidelivergoods_wuliu);
		edt_tuidelivergoods_num = (EditText) findViewById(R.id.edt_tuidelivergoods_num);
		image_tuifadelivergoods_back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		// The picker is started with plain startActivity; its choice comes back only through the
		// "logis_company" cache value read in onResume.
		edt_tuidelivergoods_wuliu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TuiFaActivity.this, Select_LogisticsActivity.class);
				startActivity(intent);
			}
		});
		btn_tuidelivergoods_ok.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Only exactly empty text blocks submission; text made only of spaces passes.
				if (edt_tuidelivergoods_wuliu.getText().toString().equals("") || edt_tuidelivergoods_num.getText().toString().equals("")) {
					Utils.showToast(TuiFaActivity.this, "请您填写完整");
				} else {
					OrderRefundSendout();
				}

			}
		});
	}

	/**
	 * 退款发货接口
	 */
	private void OrderRefundSendout() {
		AjaxParams params = new AjaxParams();
		params.put("req_token", token());
		params.put("order_id", order_id);
		// refund_logis takes the number field and refund_company the company field.
		params.put("refund_logis",
				edt_tuidelivergoods_num.getText().toString());
		params.put("refund_company", edt_tuidelivergoods_wuliu.getText()
				.toString());
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post("http://203.0.113.10:8080/ms/OrderRefundSendout",
				params, new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject json = new JSONObject((String) t);
							int retCode = json.getInt("retCode");
							// getString throws JSONException when "msg" is absent, so a reply
							// without it shows no toast and leaves the screen open.
							String msg = json.getString("msg");
							if (retCode == 2000) {
								Utils.showToast(TuiFaActivity.this, msg);
								finish();
							} else {
								Utils.showToast(TuiFaActivity.this, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(t);
					}

				});

	}

	private String token() {
		String req_token = CacheUtils.getString(TuiFaActivity.this,
				"req_token", "");
		return req_token;
	}

	@Override
	protected void onResume() {
		// Runs on the first show too, and on every return from another screen. It overwrites the
		// field with the cached company, or "" when nothing is cached, replacing any text typed by
		// hand.
		edt_tuidelivergoods_wuliu.setText(logis_company());
		super.onResume();
	}

	private String logis_company() {
		String logis_company = CacheUtils.getString(TuiFaActivity.this,
				"logis_company", "");
		return logis_company;
	}
}
