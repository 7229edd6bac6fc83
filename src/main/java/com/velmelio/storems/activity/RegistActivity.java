/*
 * Registers a new account by mobile number and password after SMS verification. The send-code link
 * checks the number, starts a 60-second MyCount that disables the link and shows the seconds left,
 * and asks the server to send a code. The confirm button checks the agreement state and the form
 * fields in turn, then chains two posts. SmsVerifyMethod checks the code and, only on retCode
 * 2000, calls RegistMethod, which posts the number, the password and the push registration ID
 * taken in onCreate, and closes the screen on success. cBean holds the agreement state that both
 * the checkbox and the confirm button read.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.velmelio.storems.R;
import com.velmelio.storems.bean.RegistCheckBean;
import com.velmelio.storems.domain.HttpReqGetCode;
import com.velmelio.storems.domain.HttpReqSmsVerify;
import com.velmelio.storems.domain.HttpReqUserRegist;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.HttpResult;
import com.velmelio.storems.utils.Utils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class RegistActivity extends Activity {

	private RelativeLayout img_regist_back;
	private EditText edtTxt_regist_mobile,edtTxt_regist_newpssd,edtTxt_regist_surepssd,edtTxt_regist_code;
	private Button btn_regist_sure;
	
	private TextView txt_regist_sendcode,txt_regist_agreement;
	private CheckBox cheBox_regist_agreement;
	/**
	 * Holds whether the agreement is accepted; on each click the CheckBox's checked state is set
	 * again from it.
	 */
	private RegistCheckBean cBean;
	/**
	 * Assigned only when a code is requested and null until then, so onDestroy checks it before
	 * cancelling.
	 */
	private MyCount mc;
	
	private String device_token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化极光推送
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		JPushInterface.getRegistrationID(getApplicationContext());
		// The JPush registration ID read here is kept and later sent as the device token at
		// registration.
		device_token = JPushInterface.getRegistrationID(getApplicationContext());
		System.out.println("1设备号:="+device_token);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist);
		// Adds this screen to the activity list that App keeps.
		App.getInstance().addActivity2List(this);
		cBean = new RegistCheckBean();
		viewInit();
	}
	
	public void viewInit(){
		//图片点击
		img_regist_back = (RelativeLayout) findViewById(R.id.img_regist_back);
		img_regist_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//注册协议checkBox*******************************
		cheBox_regist_agreement = (CheckBox) findViewById(R.id.cheBox_regist_agreement);
		cheBox_regist_agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time this runs, the click has already flipped the CheckBox, so the box is
				// set explicitly from cBean to keep the box and the stored state in step.
				if(cBean.isBox_check()){
					Log.e("点击状态设置为非点击状态", "shi");
					cBean.setBox_check(false);
					cheBox_regist_agreement.setChecked(false);
					// Unchecking only greys the confirm button, which stays clickable; its handler
					// rejects the press by reading cBean.
					btn_regist_sure.setBackgroundResource(R.drawable.btn_false_login);
					btn_regist_sure.setTextColor(Color.GRAY);
					
				}else{
					// Accepting also opens the agreement text, and the state becomes accepted at
					// once, not when that screen closes.
					Intent intent = new Intent(RegistActivity.this,RegistAgreementActivity.class);
					startActivity(intent);
					Log.e("非点击状态设置为点击状态", "shi");
					cBean.setBox_check(true);
					cheBox_regist_agreement.setChecked(true);
					btn_regist_sure.setBackgroundResource(R.drawable.btn_login);
					btn_regist_sure.setTextColor(Color.WHITE);
				}
			}
		});
		//注册协议
		txt_regist_agreement = (TextView) findViewById(R.id.txt_regist_agreement);
		txt_regist_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		//手机号
		edtTxt_regist_mobile = (EditText) findViewById(R.id.edtTxt_regist_mobile);
		
		//新密码
		edtTxt_regist_newpssd = (EditText) findViewById(R.id.edtTxt_regist_newpssd);
		
		//确认密码
		edtTxt_regist_surepssd = (EditText) findViewById(R.id.edtTxt_regist_surepssd);
		
		//验证码
		edtTxt_regist_code = (EditText) findViewById(R.id.edtTxt_regist_code);
		
		//确定按钮****************************************
		btn_regist_sure = (Button) findViewById(R.id.btn_regist_sure);
		// The checks run in a fixed order and stop at the first failure with a toast: agreement,
		// empty number, number length, empty password, password length, matching confirmation,
		// non-empty code. Only then is anything sent.
		btn_regist_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断注册协议是否被点击
				if(!cBean.isBox_check()){
					Utils.showToast(RegistActivity.this, "您还没有阅读注册协议");
				}else{
				//判断手机号输入是否符合条件
					if(edtTxt_regist_mobile.getText().toString().equals("")){
						Utils.showToast(RegistActivity.this, "手机号不能为空");
					}else{
						// Only the length of the number is checked here, so a 10-character entry
						// is rejected and an 11-character entry passes.
						if(edtTxt_regist_mobile.getText().toString().length() != 11){
							Utils.showToast(RegistActivity.this, "手机号长度不为11位数字");
						}else{
				//判断密码是否符合条件
							if(edtTxt_regist_newpssd.getText().toString().equals("")){
								Utils.showToast(RegistActivity.this, "密码不能为空");
							}else{
								// A 7-character password is rejected and an 8-character one is
								// accepted.
								if(edtTxt_regist_newpssd.getText().toString().length()<8){
									Utils.showToast(RegistActivity.this, "密码长度不能小于8位");
								}else{
				//判断两次密码是否一致
									if(!edtTxt_regist_surepssd.getText().toString().equals(edtTxt_regist_newpssd.getText().toString())){
										Utils.showToast(RegistActivity.this, "新密码与确认密码不一致");
									}else{
				//判断验证码是否符合条件
										if(edtTxt_regist_code.getText().toString().equals("")){
											Utils.showToast(RegistActivity.this, "验证码不能为空");
										}else{
											// Registration is started only from inside the
											// verification callback, so a rejected code never
											// reaches RegistMethod.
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
		
		//发送验证码
		txt_regist_sendcode = (TextView) findViewById(R.id.txt_regist_sendcode);
		txt_regist_sendcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(edtTxt_regist_mobile.getText().toString().equals("")){
					Utils.showToast(RegistActivity.this, "手机号不能为空");
				}else{
					if(edtTxt_regist_mobile.getText().toString().length() != 11){
						Utils.showToast(RegistActivity.this, "手机号长度不为11位数字");
					}else{
						//开启验证码对象
						mc = new MyCount(60000, 1000);
						// MyCount(60000, 1000) ticks about once a second for 60 seconds. The link
						// is made unclickable so another code can't be requested until onFinish
						// makes it clickable again.
						mc.start();
						txt_regist_sendcode.setClickable(false);
						//获取验证码
						GetCodeMethod();
					}
				}
			}
		});
	}
	
	//进行短信验证 post
	public void SmsVerifyMethod(){
		HttpReqSmsVerify hsv = new HttpReqSmsVerify();
		hsv.setMobile(edtTxt_regist_mobile.getText().toString());
		hsv.setCode(edtTxt_regist_code.getText().toString());
		// After the setters, genParams is called, and the request object itself is then passed to
		// post as the parameter set, with getFuncName as the target.
		hsv.genParams();
		FinalHttp fh = new FinalHttp();
		fh.post(hsv.getFuncName(), hsv, new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.e("验证验证码服务端返回结果为", (String)t);
				//返回结果解析
				Gson gson = new Gson();
				HttpResult hr = gson.fromJson((String)t, HttpResult.class);
				String result = hr.getMsg();
				// retCode arrives as a string and is parsed to an int; for any other code the
				// server's msg is shown instead.
				if(Integer.parseInt(hr.getRetCode()) == 2000){
					RegistMethod();
				}else{
					Utils.showToast(RegistActivity.this, result);
				}
			}
			
			//访问失败回调
			public void onFailure(Throwable t,int errorNo, String strMsg){
				super.onFailure(t, errorNo, strMsg);
			};
		});
	}
	
	//获取验证码 post
	public void GetCodeMethod(){
		HttpReqGetCode hgc = new HttpReqGetCode();
		hgc.setMobile(edtTxt_regist_mobile.getText().toString());
		hgc.genParams();
		FinalHttp fh = new FinalHttp();
		fh.post(hgc.getFuncName(),hgc,new AjaxCallBack<Object>(){
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.e("获取验证码服务端返回结果为：", (String)t);
				
				//返回结果解析
				Gson gson = new Gson();
				HttpResult hr = gson.fromJson((String)t, HttpResult.class);
				int code = Integer.parseInt(hr.getRetCode());//code=2000 成功，4006 超出每日获取次数
				// Codes other than 2000 and 4006 show no message.
				if(code == 2000){
					Utils.showToast(RegistActivity.this, "验证码已发送到您的手机，请注意查收");
				}else if(code == 4006){
					Utils.showToast(RegistActivity.this, "获取失败，每个手机号每天只可以获取五次验证码");
				}
			};
			
			//访问失败回调
			public void onFailure(Throwable t,int errorNo, String strMsg){
				super.onFailure(t, errorNo, strMsg);
				Utils.showToast(RegistActivity.this, "网络出现状况请稍后再试");
			};
		
		});
	}
	
	//注册 post
	public void RegistMethod(){
		HttpReqUserRegist hur = new HttpReqUserRegist();
		// device_token is the JPush registration ID captured in onCreate.
		hur.setDevice_token(device_token);
		hur.setPassword(edtTxt_regist_newpssd.getText().toString());
		hur.setUser_name(edtTxt_regist_mobile.getText().toString());
		hur.genParams();
		FinalHttp fh = new FinalHttp();
		fh.post(hur.getFuncName(), hur, new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.e("注册服务端返回结果为：", (String)t);
				
				//返回结果解析	
				Gson gson = new Gson();
				HttpResult hr = gson.fromJson((String)t, HttpResult.class);
				String result = hr.getMsg();
				int code = Integer.parseInt(hr.getRetCode());//code=2000 成功
				// On success the server's message is shown and the screen closes, returning to the
				// activity below it.
				if(code == 2000){
					Utils.showToast(RegistActivity.this, result);
					finish();
				}else{
					Utils.showToast(RegistActivity.this, result);
				}
			}
			
			//访问失败回调
			public void onFailure(Throwable t,int errorNo, String strMsg){
				super.onFailure(t, errorNo, strMsg);
				Utils.showToast(RegistActivity.this, "网络出现状况，请稍后再试");
			};
		});
	}

	//倒计时对象
	class MyCount extends CountDownTimer{

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the link text and lets the user click it again once the full 60 seconds
			// have passed.
			txt_regist_sendcode.setText("发送验证码");
			txt_regist_sendcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, truncated, so 59400 ms displays as 59.
			txt_regist_sendcode.setText(""+(millisUntilFinished/1000));
		}
		
	}
	
	//销毁验证码对象
	@Override
	protected void onDestroy() {
		// Cancelling stops later onTick and onFinish calls from touching the views of a destroyed
		// activity.
		if(mc != null){
			mc.cancel();
		}
		txt_regist_sendcode.setClickable(true);
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.regist, menu);
		return true;
	}

}
