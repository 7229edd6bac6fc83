/*
 * Lets the user add a new address, or edit and delete an existing one, depending on the "tag"
 * extra. onCreate binds views in ViewInit, and then edt reads the intent. For "edt", it pre-fills
 * the three fields, keeps addr_id, shows the delete text and relabels the button. The confirm
 * button checks that all three fields are non-empty and that a req_token is cached, then posts to
 * the insert or update endpoint; delete posts the token and addr_id. A reply with retCode 2000
 * shows the server msg and closes the screen; other codes show msg, except that insert and update
 * hand 4005 to Utils.loginInvalid.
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
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写新地址   修改地址   删除地址
 * 
 *
 */
public class AddaddressActivity extends Activity {


	private RelativeLayout image_addaddress_back;
	private EditText edt_add_address;
	private EditText edt_add_name;
	private EditText edt_add_phone;
	private Button btn_add_ok;
	private TextView txt_add_shanchu;
	/**
	 * Mode from the intent, "add" or "edt"; edt sets it and every confirm tap reads it. A tag with
	 * any other value makes the confirm button do nothing.
	 */
	private String tag;
	/**
	 * Address id of the entry being edited; it is assigned only in "edt" mode and is sent by
	 * update and delete.
	 */
	private String addr_id;

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addaddress);
		App.getInstance().addActivity2List(this);
		ViewInit();
		// edt must run after ViewInit, because it writes into the views that ViewInit looks up.
		edt();
	}

	private void ViewInit() {
		edt_add_address=(EditText)findViewById(R.id.edt_add_address);
		image_addaddress_back=(RelativeLayout)findViewById(R.id.image_addaddress_back);
		edt_add_name=(EditText)findViewById(R.id.edt_add_name);
		edt_add_phone=(EditText)findViewById(R.id.edt_add_phone);
		btn_add_ok=(Button)findViewById(R.id.btn_add_ok);
		txt_add_shanchu=(TextView)findViewById(R.id.txt_add_shanchu);

		btn_add_ok.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View arg0) {
				// A field counts as filled when its text is not exactly "", so text made only of
				// spaces, such as "  ", passes this check.
				if (tag.equals("add")) {
					if((edt_add_address.getText().toString().equals(""))||
							(edt_add_name.getText().toString().equals(""))||(edt_add_phone.getText().toString().equals(""))){
						Utils.showToast(AddaddressActivity.this,"请您填写完整");
					}else {
						// A missing token ("" from token()) opens LoginActivity without a request
						// code, and this screen stays open with the typed text.
						if("".equals(token())){
							startActivity(new Intent(getApplicationContext(),LoginActivity.class));
						}else{
							AddressInsert();
						}
					}
				} else if (tag.equals("edt")) {
					if ((edt_add_address.getText().toString().equals("")) ||
							(edt_add_name.getText().toString().equals("")) ||
							(edt_add_phone.getText().toString().equals(""))) {
						Utils.showToast(AddaddressActivity.this, "请您填写完整");
					} else {
						if ("".equals(token())) {
							startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						} else {
							UserAddressUpdate();
						}
					}
				}

			}
		});

		// Delete needs only the cached token and addr_id; the field contents are not checked.
		txt_add_shanchu.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View arg0) {
				if("".equals(token())){
					startActivity(new Intent(getApplicationContext(),LoginActivity.class));
				}else{
					UserAddressDelete();
				}
				
			
			}
		});
		image_addaddress_back.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void edt(){
		Intent intent=getIntent();
		tag=intent.getStringExtra("tag");
		// Only "edt" mode changes the initial screen; in "add" mode the fields start as the layout
		// defines them and addr_id stays null.
		if(tag.equals("edt")){
			txt_add_shanchu.setVisibility(View.VISIBLE);
			edt_add_address.setText(intent.getStringExtra("address"));
			edt_add_name.setText(intent.getStringExtra("name"));
			edt_add_phone.setText(intent.getStringExtra("phone"));
			addr_id=intent.getStringExtra("addr_id");
			btn_add_ok.setText("修改");
		}
	}
	
	//删除地址
	private void UserAddressDelete() {
		// Posts req_token and addr_id. On 2000 it shows msg and finishes; on any other code it
		// shows msg and stays open. Here super.onSuccess runs after parsing, unlike in the other
		// two callbacks.
		FinalHttp finalHttp=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("req_token", token());
		params.put("addr_id", addr_id);
		finalHttp.post("http://203.0.113.1:8080/ms/UserAddressDelete",params,new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				System.out.println("删除地址"+t);
				JSONObject json;
				try {
					// A body that is not valid JSON, or that lacks retCode or msg, throws
					// JSONException, which is only printed, so no toast appears and the screen
					// stays open.
					json = new JSONObject((String)t);
					int retCode = json.getInt("retCode");//2000 成功
					String msgg = json.getString("msg");
					if(retCode==2000){
						Utils.showToast(AddaddressActivity.this,msgg);
						finish();
					}else {
						Utils.showToast(AddaddressActivity.this,msgg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

		});
	}

	//新增地址
	private void AddressInsert() {
		// Sends the three field texts exactly as typed, without trimming, under address, name and
		// contact, together with the token.
		FinalHttp finalHttp=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("req_token", token());
		params.put("address", edt_add_address.getText().toString());//地址
		params.put("name", edt_add_name.getText().toString());//收发货人
		params.put("contact", edt_add_phone.getText().toString());//联系方式
		finalHttp.post("http://203.0.113.1:8080/ms/UserAddressInsert",params,new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("我的地址"+t);
				JSONObject json;
				try {
					json = new JSONObject((String)t);
					int retCode = json.getInt("retCode");//2000 成功
					String msgg = json.getString("msg");
					if(retCode==2000){
						Utils.showToast(AddaddressActivity.this,msgg);
						finish();
					}else if (retCode==4005){
						Utils.loginInvalid(AddaddressActivity.this);
					} else {
						Utils.showToast(AddaddressActivity.this,msgg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	//修改地址
	private void UserAddressUpdate() {
		// Sends the same fields as AddressInsert plus the addr_id kept by edt, and handles the
		// reply the same way, including 4005.
		FinalHttp finalHttp=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("req_token", token());
		params.put("address", edt_add_address.getText().toString());//地址
		params.put("name", edt_add_name.getText().toString());//收发货人
		params.put("contact", edt_add_phone.getText().toString());//联系方式
		params.put("addr_id", addr_id);
		finalHttp.post("http://203.0.113.1:8080/ms/UserAddressUpdate",params,new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				JSONObject json;
				try {
					json = new JSONObject((String)t);
					int retCode = json.getInt("retCode");//2000 成功
					String msgg = json.getString("msg");
					if(retCode==2000){
						Utils.showToast(AddaddressActivity.this,msgg);
						finish();
					} else if (retCode==4005){
						Utils.loginInvalid(AddaddressActivity.this);
					}else {
						Utils.showToast(AddaddressActivity.this,msgg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	
	//获取 req_token
		private String token() {
			// Returns "" when no token is cached; every caller compares the result against "" to
			// decide whether to send the user to LoginActivity.
			String req_token = CacheUtils.getString(this, "req_token", "");
			return req_token;
		}
}
