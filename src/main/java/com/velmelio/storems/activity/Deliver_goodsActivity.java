/*
 * Sends shipping details for the order whose order_id arrived in the launching intent: a logistics
 * company and a tracking number are posted to StoreOrderSendout. One shared listener handles the
 * back button, the confirm button and taps on the company field. A tap on that field opens
 * Select_LogisticsActivity, and onResume then copies the cached logis_company value into the
 * field, so a choice made there shows up on return. Confirm checks both fields and the cached
 * token before posting. A 2000 retCode shows a toast and closes the screen, and 4005 calls
 * Utils.loginInvalid.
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
 * 供货商发货
 * 
 */
public class Deliver_goodsActivity extends Activity {
	private RelativeLayout image_delivergoods_back;
	private Button btn_delivergoods_ok;
	private EditText edt_delivergoods_wuliu, edt_delivergoods_num;
	/**
	 * Reused for the Select_LogisticsActivity launch; only its target class is set.
	 */
	private Intent intent;
	private String order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_deliver_goods);
		App.getInstance().addActivity2List(this);
		Viewinit();
	}

	private void Viewinit() {
		intent = new Intent();
		// Read once here and sent unchanged as order_id with the request.
		order_id = getIntent().getStringExtra("order_id");
		edt_delivergoods_wuliu = (EditText) findViewById(R.id.edt_delivergoods_wuliu);
		edt_delivergoods_num = (EditText) findViewById(R.id.edt_delivergoods_num);
		btn_delivergoods_ok = (Button) findViewById(R.id.btn_delivergoods_ok);
		image_delivergoods_back = (RelativeLayout) findViewById(R.id.image_delivergoods_back);
		image_delivergoods_back.setOnClickListener(OnclickListener);
		btn_delivergoods_ok.setOnClickListener(OnclickListener);
		// The company field gets a click listener so that tapping it opens the picker screen.
		edt_delivergoods_wuliu.setOnClickListener(OnclickListener);
	}
	private OnClickListener OnclickListener=new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.image_delivergoods_back:
				finish();
				break;
			case R.id.edt_delivergoods_wuliu:
				intent.setClass(Deliver_goodsActivity.this, Select_LogisticsActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_delivergoods_ok:
				// Both fields must be non-empty; text made only of spaces still passes this check.
				if(edt_delivergoods_wuliu.getText().toString().equals("")||edt_delivergoods_num.getText().toString().equals("")){
					Utils.showToast(Deliver_goodsActivity.this, "请您填写完整");
				}else{
					// With an empty cached token, login opens instead of posting, and the typed
					// values stay in the form.
					if("".equals(token())){
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
					}else{
					StoreOrderSendout();
					}
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 发货
	 */
	private void StoreOrderSendout(){
		FinalHttp finalHttp=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("req_token", token());
		params.put("logis_company", edt_delivergoods_wuliu.getText().toString());
		params.put("logis_number", edt_delivergoods_num.getText().toString());
		params.put("order_id", order_id);
		finalHttp.post("http://203.0.113.1:8080/ms/StoreOrderSendout", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("我的发货数据"+t);
				try {
					JSONObject object = new JSONObject((String)t);
					int  retCode = object.getInt("retCode");
					if(retCode==2000){
						Utils.showToast(Deliver_goodsActivity.this, "发货成功");
						// The screen closes only on 2000. Any code other than 2000 or 4005 leaves
						// the form open with no message.
						finish();
					}else if(retCode==4005){
						Utils.loginInvalid(Deliver_goodsActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				System.out.println("错误"+strMsg);
			}
		});
	}
	@Override
	protected void onResume() {
		// This runs on first display too, so the field starts with whatever company was last
		// cached, or is empty. It also overwrites anything typed there on every resume.
		edt_delivergoods_wuliu.setText(logis_company());
		super.onResume();
	}
	/*************************************************活动方法***********************************/
	/**
	 * 获取发货物流
	 * @return
	 */
	private String logis_company(){
		// Reads key logis_company from CacheUtils, defaulting to "".
		String logis_company = CacheUtils.getString(Deliver_goodsActivity.this, "logis_company", "");
		return logis_company;
	}
	/**
	 * 获取token
	 * @return
	 */
	private String token(){
		// Reads key req_token from CacheUtils, defaulting to "".
		String req_token = CacheUtils.getString(Deliver_goodsActivity.this, "req_token", "");
		return req_token;
	}
}
