/*
 * Settings screen that routes every row click through one shared listener. Some rows open other
 * screens. The update row reads the installed version name and posts a version query. The logout
 * button posts the stored token and then clears local login state. Both network calls use
 * FinalHttp with callbacks that act only in onSuccess. The update check depends on versionName
 * being filled in the click handler before SettingVersion runs, because the response handler
 * compares the server version against it.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmelio.storems.R;
import com.velmelio.storems.domain.SettingVersionbean;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.BaseDialog;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
public class SetActivity extends Activity {
	private RelativeLayout iamge_set_back;
	private RelativeLayout rel_set_gengxin; // 检查更新
	private RelativeLayout rel_set_aboutme; // 关于我
	private RelativeLayout rel_set_qingchu; // 清除缓存
	private RelativeLayout rel_set_feed; // 意见反馈
	private RelativeLayout rel_set_udatapsd; // 修改密码
	private Button btn_Logout;
	/**
	 * Installed version name. It is set from the package info each time the update row is clicked,
	 * and it is read later by the SettingVersion response handler.
	 */
	private String versionName;
	private RelativeLayout rel_set_address; // 收货地址
	private Intent intent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set);
		 App.getInstance().addActivity2List(this);
		Viewinit();
	}

	private void Viewinit() {
		iamge_set_back = (RelativeLayout) findViewById(R.id.iamge_set_back);
		rel_set_address = (RelativeLayout) findViewById(R.id.rel_set_address); // 收货地址

		rel_set_aboutme = (RelativeLayout) findViewById(R.id.rel_set_aboutme);
		rel_set_qingchu = (RelativeLayout) findViewById(R.id.rel_set_qingchu); // 清除缓存
		rel_set_feed = (RelativeLayout) findViewById(R.id.rel_set_feed); // 意见反馈

		rel_set_gengxin = (RelativeLayout) findViewById(R.id.rel_set_gengxin);
		rel_set_udatapsd = (RelativeLayout) findViewById(R.id.rel_set_udatapsd); // 修改密码

		btn_Logout = (Button) findViewById(R.id.btn_Logout);
		// All seven clickable views share myOnclick, which dispatches on the view id.
		btn_Logout.setOnClickListener(myOnclick);
		iamge_set_back.setOnClickListener(myOnclick);
		rel_set_address.setOnClickListener(myOnclick);
		rel_set_aboutme.setOnClickListener(myOnclick);
		rel_set_qingchu.setOnClickListener(myOnclick);
		rel_set_feed.setOnClickListener(myOnclick);
		rel_set_gengxin.setOnClickListener(myOnclick);
		rel_set_udatapsd.setOnClickListener(myOnclick);

	}

	// 检查版本更新
	private void SettingVersion() {
		// Posts os=0 to the version endpoint. In the callback the body is parsed once as a
		// JSONObject to read retCode, and again by Gson into SettingVersionbean only when retCode
		// is 2000. Any other code does nothing.
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("os", "0");
		finalHttp.post("http://203.0.113.10:8080/ms/SettingVersion",
				params, new AjaxCallBack<Object>() {
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println("我的版本数据" + t);
						 try {
							 org.json.JSONObject json;
								json = new org.json.JSONObject((String) t);
						int retCode = json.getInt("retCode");
						if (retCode == 2000) {
							Gson gson = new Gson();
							SettingVersionbean bean = gson.fromJson((String) t,
									SettingVersionbean.class);

							// The data fields are read as strings. The branches below treat force
							// "0" as an optional update and force "1" as a forced one.
							final String version = bean.data.version;
							final String force = bean.data.force;
							final String url = bean.data.url;
							System.out.println("我的版本号" + version);
							// Versions are compared as floats. With versionName "1.2": a server
							// "1.2" shows the up-to-date toast, a server "1.3" with force "0"
							// shows the optional dialog, and force "1" opens the download page at
							// once. A server version lower than the installed one matches no
							// branch, so nothing is shown.
							if (Float.parseFloat(version) == Float
									.parseFloat(versionName)) {
								Utils.showToast(SetActivity.this, "已是最新版本");
							} else if (Float.valueOf(version) > Float
										.valueOf(versionName)
									&& force.equals("0")) {

								LayoutInflater inflater = LayoutInflater
										.from(SetActivity.this);
								View view = inflater.inflate(
										R.layout.dialog_iflogin, null);
								final TextView txt_dgil_quxiao = (TextView) view
										.findViewById(R.id.txt_dgil_quxiao);
								final TextView txt_dgil_ok = (TextView) view
										.findViewById(R.id.txt_dgil_ok);

								// 实例化自定义的对话框
								final Dialog builder = new BaseDialog(
										SetActivity.this);
								builder.setContentView(view);
								builder.show();

								txt_dgil_ok
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
					             Uri uri = Uri.parse("http://www.pgyer.com/msclient");
					             Intent it = new Intent(Intent.ACTION_VIEW, uri);
					             startActivity(it);
												builder.dismiss();
											}
										});

								txt_dgil_quxiao
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												builder.dismiss();

											}
										});
							}
							// 是强制更新，直接跳到更新的界面去
							 else if (Float.valueOf(version) > Float.valueOf(versionName)
							 && force.equals("1")) {
							 // Forced update: no dialog is offered, and the browser intent is
							 // started directly.
							 Uri uri = Uri.parse("http://www.pgyer.com/msclient");
							 Intent it = new Intent(Intent.ACTION_VIEW, uri);
							 startActivity(it);
							
							 }

						}
						 } catch (JSONException e) {
								// A body that is not valid JSON, or that lacks retCode, lands here
								// and is only logged, so the user sees no feedback.
								e.printStackTrace();
							}
					}
				});

	}

	/**
	 * Sends the stored req_token to the logout endpoint. Only after a successful response are
	 * req_token and r_token cleared and is_logout set to true, after which the screen finishes.
	 */
	private void UserLogout() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("req_token", token());
		finalHttp.post("http://203.0.113.10:8080/ms/UserLogout",
				params, new AjaxCallBack<Object>() {
					public void onSuccess(Object t) {
						System.out.println("退出登录" + t);
						super.onSuccess(t);

						CacheUtils.clearReq_token(SetActivity.this,
								"req_token");
						CacheUtils.clearReq_token(SetActivity.this,
								"r_token");
						CacheUtils.putBoolean(SetActivity.this,
								"is_logout", true);
						finish();

					}
				});
	}

	/**
	 * Returns the cached login token, or an empty string when none is stored, in which case logout
	 * is still posted with an empty req_token.
	 */
	private String token() {
		String req_token = CacheUtils.getString(SetActivity.this,
				"req_token", "");
		return req_token;
	}

	private OnClickListener myOnclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A fresh Intent is built on every click, so a target class set for one row never
			// carries over to the next.
			intent = new Intent();
			switch (v.getId()) {
			case R.id.iamge_set_back:
				finish();
				break;
			case R.id.rel_set_udatapsd: // 修改密码
				intent.setClass(SetActivity.this, UpdatePssdActivity.class);
				startActivity(intent);
				break;
			case R.id.rel_set_gengxin:
				try {
					// Looks up this app's own package with flags 0. A NameNotFoundException is
					// only logged, and the update check is then skipped.
					PackageInfo info = getPackageManager().getPackageInfo(
							getPackageName(), 0);
					versionName = info.versionName;
					System.out.println("我的版本号" + versionName);
					SettingVersion();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case R.id.rel_set_aboutme:
				intent.setClass(SetActivity.this, AboutmeActivity.class);
				startActivity(intent);
				break;
			case R.id.rel_set_qingchu:
				Utils.showToast(SetActivity.this, "清除成功");
				break;
			case R.id.rel_set_feed:
				intent.setClass(SetActivity.this, FeedbackActivity.class);
				startActivity(intent);
				break;
			case R.id.rel_set_address: // 收货地址
				intent.setClass(SetActivity.this, AddressActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_Logout:
				UserLogout();
				break;

			default:
				break;
			}

		}

	};

}
