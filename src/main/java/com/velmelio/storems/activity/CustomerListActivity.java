/*
 * Shows the store's customers in a list. onCreate checks the cached req_token and opens
 * LoginActivity when it is empty; otherwise it posts the token to StoreClientsQuery. The
 * asynchronous callback reads retCode from the response. On 2000 it maps the whole JSON through
 * Gson into Customerbean, stores its data list in the shared field and sets a new MyAdapter that
 * reads that field for every row. Viewinit has to run before the request because the callback uses
 * list_customer.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmelio.storems.R;
import com.velmelio.storems.domain.Customerbean;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的客户
 * 
 */
public class CustomerListActivity extends Activity {
	private RelativeLayout image_customer_back;
	private ListView list_customer;
	/**
	 * Rows shown by MyAdapter; assigned only in the 2000 branch of the query callback, just before
	 * the adapter is created and set.
	 */
	private List<Customerbean.Data> list;
	private MyAdapter myAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_customer_list);
		App.getInstance().addActivity2List(this);
		Viewinit();
		//判断获取的token是否为空
		if("".equals(token())){
			// Login is started without finish(), so this screen stays on the back stack beneath
			// it.
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		}else{
			//获取我的客户
			StoreClientsQuery();
		}
		
	}
	private void Viewinit() {
		image_customer_back = (RelativeLayout) findViewById(R.id.image_customer_back);
		list_customer = (ListView) findViewById(R.id.list_customer);
		image_customer_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}
	/**
	 * 我的客户
	 */
	private void StoreClientsQuery(){
		FinalHttp finalHttp=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("req_token", token());
		finalHttp.post("http://203.0.113.1:8080/ms/StoreClientsQuery", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("我的客户"+t);
				try {
					// The response text is parsed twice: here only to read retCode, then again by
					// Gson into the typed bean once the code is 2000.
					JSONObject object = new JSONObject((String)t);
					int  retCode = object.getInt("retCode");
					if(retCode==2000){
						Gson gson=new Gson();
						Customerbean customerbean=gson.fromJson((String)t, Customerbean.class);
						list=customerbean.data;
						// A fresh adapter is built on every 2000 response instead of refreshing an
						// existing one.
						myAdapter=new MyAdapter(CustomerListActivity.this);
						list_customer.setAdapter(myAdapter);
					}else if(retCode==4005){
						// On 4005 control passes to Utils.loginInvalid. Any other code does
						// nothing, and the list stays without an adapter.
						Utils.loginInvalid(CustomerListActivity.this);
					}
				} catch (JSONException e) {
					// Text that is not JSON or lacks retCode ends here, also leaving the ListView
					// without an adapter.
					e.printStackTrace();
				}
			}
		});
	}
	/*************************************************活动方法***********************************/
	/**
	 * 获取token
	 * @return
	 */
	private String token(){
		// Reads key req_token from CacheUtils with "" as the default.
		String req_token = CacheUtils.getString(CustomerListActivity.this, "req_token", "");
		return req_token;
	}
	/*************************************************自定义适配器**************************/
	private class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
	     }
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getItem and getItemId both return the position itself, not the data element.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Recycled rows reuse the ViewHolder kept in their tag, so the findViewById lookups
			// run only when a row is first inflated.
			if(convertView==null){
				convertView=mInflater.inflate(R.layout.item_customer, null);
				holder=new ViewHolder();
				holder.txt_item_customer_name=(TextView) convertView.findViewById(R.id.txt_item_customer_name);
				holder.txt_item_customer_price=(TextView) convertView.findViewById(R.id.txt_item_customer_price);
				holder.txt_item_customer_phone=(TextView) convertView.findViewById(R.id.txt_item_customer_phone);
				convertView.setTag(holder);
			}else{
				 holder=(ViewHolder) convertView.getTag();
			}
			holder.txt_item_customer_name.setText(list.get(position).name);
			holder.txt_item_customer_price.setText(list.get(position).money);
			holder.txt_item_customer_phone.setText(list.get(position).mobile);
			return convertView;
		}
		
	}
	/**
	 * Caches the three TextViews of one inflated row so getView can rebind them without searching
	 * the view tree.
	 */
	public final class ViewHolder{					
		
		public TextView txt_item_customer_name;
		public TextView txt_item_customer_price;
		public TextView txt_item_customer_phone;
	}

}
