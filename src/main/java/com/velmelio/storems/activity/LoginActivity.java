/*
 * Logs the user in, then connects to RongIM with the chat token from the reply. The login button
 * validates input and posts a request built by HttpReqUserLogin. On retCode 2000 the tokens and
 * member details are cached, a push listener is set and connect runs. Only a successful RongIM
 * connection sets result code 1111, which IntegralActivity waits for, and finishes the screen. The
 * progress dialog stays up from the button press until a step fails or the connection succeeds.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.velmelio.storems.R;
import com.velmelio.storems.domain.HttpReqUserLogin;
import com.velmelio.storems.domain.HttpResUserLogin;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.HttpResult;
import com.velmelio.storems.utils.MyUserInfoProvider;
import com.velmelio.storems.utils.SFProgrssDialog;
import com.velmelio.storems.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.notification.PushNotificationMessage;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class LoginActivity extends Activity{
	private 
	RelativeLayout	img_login_back;//返回按钮
	private 
	TextView txt_login_forgetpssd,			//忘记密码
	txt_login_regist;				//注册
	private 
	EditText	edtTxt_login_username,		//用户名
	edtTxt_login_pssword;			//密码
	private 
	Button 	btn_login_sure;				//登录按钮
	/**
	 * Chat token from the login reply, passed to connect and cached.
	 */
	private String r_token ;
	private SFProgrssDialog m_customProgrssDialog;
	
	private boolean isFirst = false;
	private boolean isSuccess = false;
	
	/**
	 * MobclickAgent page tracking, paired with onPause.
	 */
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);  // 页面start
	}
	
	public void onPause() {
			super.onPause();
	        MobclickAgent.onPause(this);  // 页面end
	}
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//极光推送
		JPushInterface.setDebugMode(true);
		// JPush is initialised before the registration ID is read.
		JPushInterface.init(this);     		// 初始化 JPush
		JPushInterface.getRegistrationID(getApplicationContext());
		// Kept for UserLoginMethod, which sends it with the user name and password.
		device_token = JPushInterface.getRegistrationID(getApplicationContext());
		System.out.println("1设备号:="+device_token);
		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		
		App.getInstance().addActivity2List(this);
		viewInit();
	}




	public void viewInit(){
		from_home = getIntent().getBooleanExtra("from_home", false);
		img_login_back=(RelativeLayout) findViewById(R.id.image_login_back);
		img_login_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isFromHome();
				finish();				
			}
		});
		
		txt_login_forgetpssd=(TextView) findViewById(R.id.txt_login_forgetpssd);
		// Underlines the link text by replacing the paint flags.
		txt_login_forgetpssd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txt_login_forgetpssd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,FindPassActivity.class);
				startActivity(intent);
			}
		});
		
		txt_login_regist=(TextView) findViewById(R.id.txt_login_regist);
		txt_login_regist.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txt_login_regist.setOnClickListener(new OnClickListener() {
			@Override
				public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,RegistActivity.class);
				startActivity(intent);
			}
		});
		
		edtTxt_login_username=(EditText) findViewById(R.id.edtTxt_login_username);
		
	
		
		edtTxt_login_pssword=(EditText) findViewById(R.id.edtTxt_login_pssword);
		btn_login_sure=(Button) findViewById(R.id.btn_login_sure);
		btn_login_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Checks run in order and stop at the first failure: empty phone number, empty
				 // password, then a password under 8 characters; a 7-character password gets a
				 // toast and nothing is sent.
				 if(edtTxt_login_username.getText().toString().equals("")){
					Utils.showToast(LoginActivity.this, "手机号不能为空");
				}
				 else if(edtTxt_login_pssword.getText().toString().equals("")){
					 Utils.showToast(LoginActivity.this, "密码不能为空");
				 }
				 else if(edtTxt_login_pssword.getText().toString().length()<8){
					 Utils.showToast(LoginActivity.this, "密码长度不能小于8位");
				 }
				 else{
					 // The dialog is closed by a failure path or by a successful RongIM connect,
					 // not by the HTTP reply itself.
					 showCustomProgrssDialog("");
					UserLoginMethod();
				 }

			}
		});
		
	}


	 protected void isFromHome() {
	     	// Writes login_return to the cache only when started with from_home true; other
	     	// callers leave it unchanged.
	     	if(getIntent().getBooleanExtra("from_home", false)){
		     	CacheUtils.putBoolean(this, "login_return", true);
			}
	}

	// 设备号
	private String device_token ;
	private boolean from_home;

	public 	void UserLoginMethod(){
		HttpReqUserLogin userLogin =new HttpReqUserLogin();
		userLogin.setUser_name(edtTxt_login_username.getText().toString()); 
		userLogin.setPassword(edtTxt_login_pssword.getText().toString());
		userLogin.setDevice_token(device_token);
		// genParams runs after all three fields are set, so the request carries the values read
		// here.
		userLogin.genParams();
		FinalHttp finalHttp = new FinalHttp();
		// getFuncName supplies the target address, and the bean itself is passed as the request
		// parameters.
		finalHttp.post(userLogin.getFuncName(), userLogin,new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("登录");
				Gson gson = new Gson(); 
				// The reply is parsed first into the generic HttpResult for retCode and msg, and
				// into HttpResUserLogin only on success.
				HttpResult result = gson.fromJson((String) t, HttpResult.class);
				String tip_msg = result.getMsg();
				
				// retCode arrives as a string; a non-numeric value makes parseInt throw inside the
				// callback.
				if(Integer.parseInt(result.getRetCode())==2000){
					HttpResUserLogin ulBean = gson.fromJson((String) t, HttpResUserLogin.class);
					String token = ulBean.getData().getReq_token();
					r_token = ulBean.getData().getR_token();
					//保存会员信息
					CacheUtils.putString(LoginActivity.this, "VIP", ulBean.getData().getType());
					CacheUtils.putString(LoginActivity.this, "name_zfb", ulBean.getData().getName());
					
					CacheUtils.putString(LoginActivity.this, "r_token", r_token);
					CacheUtils.putString(LoginActivity.this, "alipay",ulBean.getData().getAlipay() );
					System.out.println("我的Roken");
					// IntegralActivity reads this key to tell whether a user is logged in.
					CacheUtils.putString(LoginActivity.this, "req_token", token);
					// Logs only whether a token was saved, printing *** in place of the value.
					Log.e("数据库取出数据为:", "".equals(CacheUtils.getString(LoginActivity.this, "req_token", "")) ? "" : "***");
					Utils.showToast(LoginActivity.this, tip_msg);
					// 注册消息接收监听
					RongIM.setOnReceivePushMessageListener(new RongIMClient. OnReceivePushMessageListener() {
						
						
						@Override
						public boolean onReceivePushMessage(PushNotificationMessage arg0) {
							// The push listener set above only prints a line.
							System.out.println("xiaoxi tuisong");
							return false;
						}
					});
					// The dialog stays visible; connect decides when it closes.
					connect(r_token);
				}else{
					DismissProgressDialog();
					Utils.showToast(LoginActivity.this, tip_msg);
			}
		}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.showToast(LoginActivity.this, "网络出现状况，请稍后再试");
				DismissProgressDialog();
			}
		});
	}
	

	private void connect(String token) {

		System.out.println("连接1");
		// Connects only in the main process, whose name equals the package name; in any other
		// process it just hides the dialog.
		if (getApplicationInfo().packageName.equals(App.getCurProcessName(getApplicationContext()))) {
			System.out.println("连接2");
			
			RongIM.connect(token, new RongIMClient.ConnectCallback() {

				/**
				 * Token 错误
				 */
				@Override
				public void onTokenIncorrect() {
					// A rejected token only hides the dialog; the screen stays open with no
					// message.
					System.out.println("失败");
					DismissProgressDialog();
				}

				/**
				 * 连接融云成功
				 */
				@Override
				public void onSuccess(String userid) {
					// Set before finish so the result reaches the caller's onActivityResult;
					// IntegralActivity reloads its list on 1111.
					setResult(1111);
					DismissProgressDialog();
					MyUserInfoProvider myUserInfoProvider = new MyUserInfoProvider(LoginActivity.this);
					RongIM.setUserInfoProvider(myUserInfoProvider, true);
					myUserInfoProvider.getUserInfo(userid);
					// The same user id is also stored under rong_id below.
					CacheUtils.putString(LoginActivity.this, "userid", userid);
					
					finish();
					// Runs after finish because finish does not end this method, so login_return
					// is still written.
					isFromHome();
					CacheUtils.putString(LoginActivity.this, "rong_id", userid);
					
					System.out.println("连接成功" + userid);
				}

				/**
				 * 连接融云失败
				 */
				@Override
				public void onError(ErrorCode errorCode) {
					System.out.println("失败" + errorCode);
					DismissProgressDialog();
				}
			});
		} else {
			DismissProgressDialog();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key records login_return when needed, then the default handling closes the
		// activity.
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			isFromHome();
			}
		return super.onKeyDown(keyCode, event);
	}
	/*显示自定义进度条*/
	private final void showCustomProgrssDialog( String msg )
	{
		// Same handling as in IntegralActivity: a new dialog after each dismiss, not cancelable
		// with back.
		if( m_customProgrssDialog == null )
		{
			m_customProgrssDialog = SFProgrssDialog.createProgrssDialog( this );
		}
		if( m_customProgrssDialog != null )
		{
			m_customProgrssDialog.setMessage( msg );
			m_customProgrssDialog.show();
			m_customProgrssDialog.setCancelable(false);
		}
	}
	/*隐藏自定义进度条*/
	private final void DismissProgressDialog()
	{
		if( m_customProgrssDialog != null )
		{
			m_customProgrssDialog.dismiss();
			m_customProgrssDialog = null;
		}
	}
}
