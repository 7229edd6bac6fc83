/*
 * Lets the user change their password. On the confirm tap, the three input fields are checked in a
 * fixed order. Only when every check passes are the old and new passwords sent through FinalHttp
 * with the cached req_token. A reply with retCode 2000 clears the cached req_token and closes the
 * screen; any other reply, or a network failure, only shows a toast.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.velmelio.storems.R;
import com.velmelio.storems.domain.HttpReqUserUpDatePssd;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.HttpResult;
import com.velmelio.storems.utils.Utils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class UpdatePssdActivity extends Activity {

	private RelativeLayout img_udpssd_back;
	private EditText edtTxt_udpssd_oldpssd;
	private EditText edtTxt_udpssd_newpssd;
	private EditText edtTxt_udpssd_surepssd;
	private Button btn_udpssd_sureupdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update_pssd);
		App.getInstance().addActivity2List(UpdatePssdActivity.this);
		viewInit();
	}

	public void viewInit() {
		img_udpssd_back = (RelativeLayout) findViewById(R.id.img_udpssd_back);
		img_udpssd_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		edtTxt_udpssd_oldpssd = (EditText) findViewById(R.id.edtTxt_udpssd_oldpssd);
		edtTxt_udpssd_newpssd = (EditText) findViewById(R.id.edtTxt_udpssd_newpssd);
		edtTxt_udpssd_surepssd = (EditText) findViewById(R.id.edtTxt_udpssd_surepssd);
		btn_udpssd_sureupdate = (Button) findViewById(R.id.btn_udpssd_sureupdate);
		btn_udpssd_sureupdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks stop at the first failure, with a toast, in this order: old password
				// empty, new password empty, new password shorter than 8 characters, confirmation
				// empty, new and confirmation differ. For example, "abc12345" confirmed as
				// "abc1234" passes the length check and fails only the last one. The old password
				// gets no length check.
				if (edtTxt_udpssd_oldpssd.getText().toString().equals("")) {
					Utils.showToast(UpdatePssdActivity.this, "原密码不能为空");
					return;
				} else if (edtTxt_udpssd_newpssd.getText().toString()
						.equals("")) {
					Utils.showToast(UpdatePssdActivity.this, "新密码不能为空");
					return;
				} else if (edtTxt_udpssd_newpssd.getText().toString().length() < 8) {
					Utils.showToast(UpdatePssdActivity.this, "新密码长度不能小于8");
					return;
				} else if (edtTxt_udpssd_surepssd.getText().toString()
						.equals("")) {
					Utils.showToast(UpdatePssdActivity.this, "确认密码不能为空");
					return;
				} else if (!edtTxt_udpssd_newpssd.getText().toString()
						.equals(edtTxt_udpssd_surepssd.getText().toString())) {
					Utils.showToast(UpdatePssdActivity.this, "新密码与确认密码不一致");
					return;
				}
				UserUpDatePssdMethod();
			}
		});
	}

	/**
	 * 修改密码功能
	 */
	public void UserUpDatePssdMethod() {
		String req_token = CacheUtils.getString(UpdatePssdActivity.this,
				"req_token", "");
		// The request carries the old password, the new password and the token; the confirmation
		// field is never sent.
		HttpReqUserUpDatePssd upDatePssd = new HttpReqUserUpDatePssd();
		upDatePssd.setOld_password(edtTxt_udpssd_oldpssd.getText().toString());
		upDatePssd.setPassword(edtTxt_udpssd_newpssd.getText().toString());
		upDatePssd.setReq_token(req_token);

		// genParams runs after all three setters. The same object is then passed to post as its
		// parameters, with getFuncName supplying the URL.
		upDatePssd.genParams();

		FinalHttp finalHttp = new FinalHttp();

		finalHttp.post(upDatePssd.getFuncName(), upDatePssd,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {

						super.onSuccess(t);
						Log.e("修改密码服务端返回结果为：", (String) t);
						Gson gson = new Gson();
						HttpResult httpResult = gson.fromJson((String) t,
								HttpResult.class);
						String msg = httpResult.getMsg();
						// retCode arrives as a string and is parsed to an int for comparison with
						// 2000. The server's msg is toasted in both branches.
						if (Integer.parseInt(httpResult.getRetCode()) == 2000) {
							// On 2000 the token is cleared after the toast, so later reads of
							// req_token from CacheUtils get the empty default, and then the screen
							// closes.
							Utils.showToast(UpdatePssdActivity.this, msg);
							/* 密码修改成功，清空本地保存的req_token */
							CacheUtils.putString(UpdatePssdActivity.this,
									"req_token", "");
							finish();
						} else {
							Utils.showToast(UpdatePssdActivity.this, msg);
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Every network failure shows the same generic toast; errorNo and strMsg
						// are not shown to the user.
						Utils.showToast(UpdatePssdActivity.this,
								"网络出现了状况，请稍后再试");
					}

				});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.update_pssd, menu);
		// Returning true lets the inflated update_pssd menu be displayed.
		return true;
	}

}
