/*
 * Drives a password-reset screen: the user enters a mobile number, requests an SMS code, types a
 * new password twice along with the code, and submits. Submitting chains two posts.
 * SmsVerifyMethod runs first, and only when it returns retCode 2000 does UserFindPssdMethod run;
 * that method closes the screen on its own 2000. The send-code label also serves as a 60-second
 * countdown run by MyCount. The timer held in mc is shared by the send-code handler, the get-code
 * callbacks and onDestroy, each of which may cancel it and restore the label. Each request object
 * is filled from the text fields, then genParams is called, then it is posted to its getFuncName
 * address.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmelio.storems.R;
import com.velmelio.storems.domain.HttpReqGetCode;
import com.velmelio.storems.domain.HttpReqSmsVerify;
import com.velmelio.storems.domain.HttpReqUserFindPssd;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.HttpResult;
import com.velmelio.storems.utils.Utils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class FindPassActivity extends Activity {
	private RelativeLayout img_findpssd_back;
	private EditText edtTxt_findpssd_mobile;
	private EditText edtTxt_findpssd_newpssd;
	private EditText edtTxt_findpssd_surepssd;
	private EditText edtTxt_findpssd_code;
	private TextView txt_findpssd_sendcode;
	private Button btn_findpssd_sure;
	/**
	 * The current countdown. It is null until the first code request, each later request replaces
	 * it, and the callbacks and onDestroy cancel whichever one is current.
	 */
	private MyCount mc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_find_pass);
		App.getInstance().addActivity2List(this);
		viewInit();
	}
	public void viewInit(){
		img_findpssd_back = (RelativeLayout) findViewById(R.id.img_findpssd_back);
		img_findpssd_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FindPassActivity.this.finish();
			}
		});
		edtTxt_findpssd_mobile = (EditText) findViewById(R.id.edtTxt_findpssd_mobile);
		edtTxt_findpssd_newpssd = (EditText) findViewById(R.id.edtTxt_findpssd_newpssd);
		edtTxt_findpssd_surepssd = (EditText) findViewById(R.id.edtTxt_findpssd_surepssd);
		edtTxt_findpssd_code = (EditText) findViewById(R.id.edtTxt_findpssd_code);
		txt_findpssd_sendcode = (TextView) findViewById(R.id.txt_findpssd_sendcode);
		txt_findpssd_sendcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The send-code check rejects only an empty number or one shorter than 11
				// characters, while the submit handler below requires exactly 11.
				if(edtTxt_findpssd_mobile.getText().toString().equals("")){
					Utils.showToast(FindPassActivity.this, "手机号不能为空");
				}else{
					if(edtTxt_findpssd_mobile.getText().toString().length()<11){
						Utils.showToast(FindPassActivity.this, "手机号长度不为11位");
					}else{
						// The timer and the lock start before the request, so a second tap cannot
						// send another request while the label counts down. 60*1000 ms with 1000
						// ms ticks gives about sixty one-second steps, and the label stays
						// unclickable until onFinish or a failure callback restores it.
						mc = new MyCount(60*1000,1000);
						mc.start();
						txt_findpssd_sendcode.setClickable(false);
						GetCodeMethod();
					}
				}
			}
		});
		btn_findpssd_sure = (Button) findViewById(R.id.btn_findpssd_sure);
		btn_findpssd_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The checks run in order and stop at the first failure, so only one toast
				// appears: the mobile number must be present and exactly 11 characters, the new
				// password present and at least 8 characters, the confirmation present and equal
				// to it, and the code present.
				if(edtTxt_findpssd_mobile.getText().toString().equals("")){
					Utils.showToast(FindPassActivity.this, "手机号不能为空");
				}else{
					if(edtTxt_findpssd_mobile.getText().toString().length()!=11){
						Utils.showToast(FindPassActivity.this, "手机号长度不为11位");
					}else{
						if(edtTxt_findpssd_newpssd.getText().toString().equals("")){
							Utils.showToast(FindPassActivity.this, "新密码不能为空");
						}else{
							if(edtTxt_findpssd_newpssd.getText().toString().length()<8){
								Utils.showToast(FindPassActivity.this, "新密码长度不能小于8");
							}else{
								if(edtTxt_findpssd_surepssd.getText().toString().equals("")){
									Utils.showToast(FindPassActivity.this, "确认密码不能为空");
								}else{
									if(!edtTxt_findpssd_newpssd.getText().toString().equals(edtTxt_findpssd_surepssd.getText().toString())){
										Utils.showToast(FindPassActivity.this, "新密码与确认密码不一致");
									}else{
										if(edtTxt_findpssd_code.getText().toString().equals("")){
											Utils.showToast(FindPassActivity.this, "验证码不能为空");
										}else{
											// The new password is not sent here; it is posted only
											// after the server accepts the code.
											SmsVerifyMethod();
										}
									}
								}
							}
						}
					}
				}
			}
		});
	}
	/**
	 * 倒计时类
	 *
	 */
	class MyCount extends CountDownTimer{

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			txt_findpssd_sendcode.setText("发送验证码");
			txt_findpssd_sendcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows the whole seconds left, truncated, so 59400 ms remaining displays 59.
			txt_findpssd_sendcode.setText(millisUntilFinished/1000+"");
		}
		
	}
	/**
	 * 获取验证码接口方法
	 */
	public void GetCodeMethod(){
		//genParams
		HttpReqGetCode getCode = new HttpReqGetCode();
		getCode.setMobile(edtTxt_findpssd_mobile.getText().toString());
		getCode.genParams();
		FinalHttp finalHttp = new FinalHttp();
		// The 2000 branch leaves the countdown running. Code 4006 and any network failure cancel
		// it and unlock the label at once. Any other code shows no toast and resets nothing, so
		// the countdown simply runs out.
		finalHttp.post(getCode.getFuncName(),getCode , new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.e("获取验证码服务端返回结果为：", (String)t);
				Gson gson = new Gson();
				HttpResult result = gson.fromJson((String)t,HttpResult.class);
				// retCode arrives as a string, and a non-numeric value makes parseInt throw inside
				// this callback.
				int code = Integer.parseInt(result.getRetCode());
				if(code==2000){
					Utils.showToast(FindPassActivity.this, "验证码已发送到您的手机，请注意查收");
				}else if(code==4006){
					Utils.showToast(FindPassActivity.this, "获取失败，每个手机号每天只可以获取五次验证码");
					if(mc != null){
						mc.cancel();
					}
					txt_findpssd_sendcode.setText("发送验证码");
					txt_findpssd_sendcode.setClickable(true);
				}
			}

			@Override
			public void onFailure(Throwable t,
					int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.showToast(FindPassActivity.this, "网络出现状况请稍后再试");
				if(mc != null){
					mc.cancel();
				}
				txt_findpssd_sendcode.setText("发送验证码");
				txt_findpssd_sendcode.setClickable(true);
			}
			
		});
	}
	/**
	 * 验证码验证接口方法
	 */
	public void SmsVerifyMethod(){
		//genParams
		HttpReqSmsVerify smsVerify = new HttpReqSmsVerify();
		smsVerify.setMobile(edtTxt_findpssd_mobile.getText().toString());
		smsVerify.setCode(edtTxt_findpssd_code.getText().toString());
		smsVerify.genParams();
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(smsVerify.getFuncName(),smsVerify , new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.e("验证验证码服务端返回结果为", (String)t);
				Gson gson = new Gson();
				HttpResult result = gson.fromJson((String)t, HttpResult.class);
				String msg = result.getMsg();
				int code = Integer.parseInt(result.getRetCode());
				// Only retCode 2000 moves on to the reset request; any other code shows the
				// server's msg. A network failure here shows nothing and leaves the form as it is.
				if(code==2000){
					UserFindPssdMethod();
				}else{
					Utils.showToast(FindPassActivity.this, msg);
				}
			}

			@Override
			public void onFailure(Throwable t,
					int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
			
		});
	}
	/**
	 * 找回密码接口方法
	 */
	public void UserFindPssdMethod(){
		Log.e("找回密码方法", "是");
		//genParams
		HttpReqUserFindPssd findPssd = new HttpReqUserFindPssd();
		findPssd.setMobile(edtTxt_findpssd_mobile.getText().toString());
		findPssd.setPassword(edtTxt_findpssd_newpssd.getText().toString());
		findPssd.genParams();
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(findPssd.getFuncName(), findPssd, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.e("找回密码服务端返回结果为：", (String)t);
				Gson gson = new Gson();
				HttpResult result = gson.fromJson((String)t, HttpResult.class);
				String msg = result.getMsg();
				int code = Integer.parseInt(result.getRetCode());
				// On 2000 the server's msg is shown and the screen closes; on any other code the
				// same msg is shown and the user stays to retry.
				if(code==2000){
					Utils.showToast(FindPassActivity.this, msg);
					FindPassActivity.this.finish();
				}else{
					Utils.showToast(FindPassActivity.this, msg);
				}
			}

			@Override
			public void onFailure(Throwable t,
					int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.showToast(FindPassActivity.this, "网络出现状况，请稍后再试");
			}
			
		});
	}
	@Override
	protected void onDestroy() {
		// Cancelling here stops later onTick and onFinish calls from writing to the label of a
		// screen that is being destroyed.
		if(mc != null){
			mc.cancel();
		}
		txt_findpssd_sendcode.setClickable(true);
		super.onDestroy();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.find_pass, menu);
		return true;
	}

}
