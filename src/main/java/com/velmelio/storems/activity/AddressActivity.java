/*
 * Shows the signed-in user's saved addresses, and either hands one back to the caller or opens it
 * for editing. The list is fetched by a POST carrying the cached req_token, parsed into
 * addresslist and drawn by the inner adapter, which reads that same field. The index field
 * switches between pick mode (0) and edit mode (1); the edit icon flips it and shows or hides the
 * add row. With no cached token the login screen is started instead of the query.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmelio.storems.R;
import com.velmelio.storems.domain.Addressbean;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends Activity {
	private RelativeLayout image_address_back;//返回
	private ImageView image_address_edt;//编辑地址
	private RelativeLayout rel_address_addres;//点击跳转
	private ListView list_address;
	private RelativeLayout rel_address_add;
	/**
	 * Mode flag read by the item click listener: 0 returns the tapped address to the caller, 1
	 * opens it for editing. Only the edit icon changes it, and it starts at 0 each time the screen
	 * is created.
	 */
	private int index = 0;
	/**
	 * One Intent is reused for both the edit and the add screen; each use overwrites the keys it
	 * sets rather than starting from an empty Intent.
	 */
	private Intent intent;
	/**
	 * Replaced wholesale on every successful query and stays null until the first one succeeds;
	 * both the adapter and the item click listener index into it.
	 */
	private List<Addressbean.Data> addresslist;
	private MyAdapter myadapter;
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_address);
		App.getInstance().addActivity2List(this);
		Viewinit();
		// An empty cached token counts as signed out; the login screen is started, but this
		// activity stays open beneath it.
		if("".equals(token())){
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		}else{
			UserAddressQuery();
		}
	}

	private void Viewinit() {
		intent = new Intent();
		image_address_back = (RelativeLayout) findViewById(R.id.image_address_back);
		image_address_edt = (ImageView) findViewById(R.id.image_address_edt);
		rel_address_add = (RelativeLayout) findViewById(R.id.rel_address_add);
		rel_address_addres = (RelativeLayout) findViewById(R.id.rel_address_addres);
		list_address = (ListView) findViewById(R.id.list_address);
		
		image_address_back.setOnClickListener(myOnclicklistener);
		image_address_edt.setOnClickListener(myOnclicklistener);
		rel_address_addres.setOnClickListener(myOnclicklistener);
		
		list_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Edit mode passes the stored fields to the edit screen under tag edt, with the
				// model's contact field sent as phone.
				if(index==1){
					intent.setClass(AddressActivity.this, AddaddressActivity.class);
					intent.putExtra("tag", "edt");
					intent.putExtra("name", addresslist.get(position).name);
					intent.putExtra("address", addresslist.get(position).address);
					intent.putExtra("phone", addresslist.get(position).contact);
					intent.putExtra("addr_id", addresslist.get(position).addr_id);
					startActivity(intent);
				}else{
					// Pick mode answers the caller with result code 1000 and closes. Here name
					// goes out as contact and contact as phone, so a caller must read these keys,
					// not the edit screen's.
					Intent data = new Intent();
					//返回数据
					data.putExtra("addr_id", addresslist.get(position).addr_id);
					data.putExtra("address", addresslist.get(position).address);
					data.putExtra("contact", addresslist.get(position).name);
					data.putExtra("phone", addresslist.get(position).contact);
					setResult(1000, data);
					finish();
				}
			}
		});
	}
	public final class ViewHolder {
		public TextView txt_item_address_name;
		public TextView txt_item_address_address;
		public TextView txt_item_address_phone;
	}
	private View.OnClickListener myOnclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.image_address_back:
				finish();
				break;
			case R.id.image_address_edt:
				// From 0 the add row appears and edit mode starts; from 1 the row hides again and
				// pick mode resumes.
				if(index==0){
					rel_address_add.setVisibility(View.VISIBLE);
					index = 1;
				}else if(index==1){
					rel_address_add.setVisibility(View.GONE);
					index = 0;
				}
				break;
			case R.id.rel_address_addres:
				intent.setClass(AddressActivity.this, AddaddressActivity.class);
				intent.putExtra("tag", "add");
				startActivity(intent);
				break;
			}
		}
	};
	/**用户地址查询http请求*/
	private void UserAddressQuery(){
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// The token is read from the cache on each call, so a token saved after login is used on
		// the next resume.
		params.put("req_token", token());
		finalHttp.post("http://203.0.113.10:8080/ms/UserAddressQuery", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("wo de di zhi"+t);
				try {
					// The response is cast to String and parsed twice: first only for retCode,
					// then fully by Gson once the code is 2000.
					int retCode =new JSONObject((String) t).getInt("retCode");
					if(retCode==2000){
						Gson gson = new Gson();
						Addressbean addressbean =gson.fromJson((String) t, Addressbean.class);
						addresslist=addressbean.data;
						// A new adapter is set on each success, so the list redraws from the fresh
						// data.
						myadapter = new MyAdapter(AddressActivity.this);
						list_address.setAdapter(myadapter);
					}else if(retCode==4005){
						Utils.loginInvalid(AddressActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private String token(){
		String req_token = CacheUtils.getString(AddressActivity.this, "req_token", "");
		return req_token;
	}
	@Override
	protected void onResume() {
		// Reloads the list on every resume while a token exists. This refreshes it after the add
		// or edit screen closes, and it also runs right after onCreate.
		if(!"".equals(token())){
			UserAddressQuery();
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}
	private class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		public MyAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return addresslist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the address; code that needs the record
			// reads addresslist directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Holder reuse: a recycled row keeps its three TextViews in its tag, so findViewById
			// runs only when a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_address,null);
				holder = new ViewHolder();
				holder.txt_item_address_name = (TextView) convertView.findViewById(R.id.txt_item_address_name);
				holder.txt_item_address_address = (TextView) convertView.findViewById(R.id.txt_item_address_address);
				holder.txt_item_address_phone = (TextView) convertView.findViewById(R.id.txt_item_address_phone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.txt_item_address_name.setText(addresslist.get(position).name);
			holder.txt_item_address_address.setText(addresslist.get(position).address);
			holder.txt_item_address_phone.setText(addresslist.get(position).contact);
			
			return convertView;
		}

	}

}
