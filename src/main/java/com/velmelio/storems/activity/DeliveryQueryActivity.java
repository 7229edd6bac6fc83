/*
 * Lists tracking events for one order. onCreate reads the order_id and tag extras. When a token is
 * cached, DeliveryQuery posts them, adding is_refund=1 when tag is "1". The callback reads
 * retCode. On 2000 it maps the response through Gson into DeliveryQuerybean and binds its data
 * list to a new MyAdapter. On 4005 it calls Utils.loginInvalid, and on any other code it shows a
 * no-logistics toast. MyAdapter marks the first row with a different icon from the rest.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmelio.storems.R;
import com.velmelio.storems.domain.DeliveryQuerybean;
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
 * 物流查询
 * 
 */
public class DeliveryQueryActivity extends Activity {
	/**
	 * 返回按钮
	 */
	private RelativeLayout image_delivery_back;
	/**
	 * 显示物流的list
	 */
	private ListView list_delivery;
	/**
	 * 适配器
	 */
	private MyAdapter myAdapter;
	/**
	 * 数据
	 */
	private List<DeliveryQuerybean.Data> list;
	//订单id
	private String order_id;
	/**
	 * Chooses the refund form of the query when equal to "1"; taken from the launching intent.
	 */
	private String tag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_delivery_query);
		App.getInstance().addActivity2List(this);
		Viewinit();
		// The extras are read before the request starts because DeliveryQuery reads tag from the
		// field.
		Intent intent=getIntent();
		order_id = intent.getStringExtra("order_id");
		tag = intent.getStringExtra("tag");
		//判断获取的token是否为空
		if("".equals(token())){
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		}else{
			//根据订单号，获取物流信息
			DeliveryQuery(order_id);
		}
	}
	private void Viewinit() {
		image_delivery_back = (RelativeLayout) findViewById(R.id.image_delivery_back);
		list_delivery = (ListView) findViewById(R.id.list_delivery);
		image_delivery_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	private void DeliveryQuery(String order_id){
		FinalHttp finalHttp=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("req_token", token());
		params.put("order_id", order_id);
		// is_refund is added only for tag "1". For any other tag the parameter is left out
		// entirely rather than sent with another value.
		if(tag.equals("1")){
			params.put("is_refund", "1");
		}
		System.out.println("入参"+"\n"+order_id);
		finalHttp.post("http://203.0.113.1:8080/ms/DeliveryQuery", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				System.out.println("我的物流信息"+t);
				super.onSuccess(t);
				try {
					JSONObject object = new JSONObject((String)t);
					int  retCode = object.getInt("retCode");
					if(retCode==2000){
						Gson gson=new Gson();
						DeliveryQuerybean deliveryQuerybean=gson.fromJson((String)t, DeliveryQuerybean.class);
						// The list field is replaced before a new adapter is created, because
						// MyAdapter reads the outer list directly.
						list=deliveryQuerybean.data;
						myAdapter=new MyAdapter(DeliveryQueryActivity.this);
						list_delivery.setAdapter(myAdapter);
					}else if(retCode==4005){
						Utils.loginInvalid(DeliveryQueryActivity.this);
					}else{
						Utils.showToast(DeliveryQueryActivity.this, "没有物流信息");
					}
				} catch (JSONException e) {
					// Text that is not JSON or lacks retCode only prints the stack trace, with no
					// toast.
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				System.out.println("错误"+strMsg);
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	/*************************************************活动方法***********************************/
	/**
	 * 获取token
	 * @return
	 */
	private String token(){
		// Reads key req_token from CacheUtils, defaulting to "" so that the check in onCreate
		// sends the user to login.
		String req_token = CacheUtils.getString(DeliveryQueryActivity.this, "req_token", "");
		return req_token;
	}
	
	/*******************************************自定义适配器***********************************/
	/**
	 * 自定义适配器
	 */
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
			
			// Returns the position, not the data element; getItemId does the same.
			return arg0;
		}
		@Override
		public long getItemId(int arg0) {
			
			return arg0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row inflates item_query and stores its holder in the tag, and a recycled row
			// reuses that holder.
			if(convertView==null){
				convertView=mInflater.inflate(R.layout.item_query, null);
				holder=new ViewHolder();
				holder.txt_item_query_address=(TextView) convertView.findViewById(R.id.txt_item_query_address);
				holder.txt_item_query_time=(TextView) convertView.findViewById(R.id.txt_item_query_time);
				holder.iamge_item_query=(ImageView) convertView.findViewById(R.id.iamge_item_query);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.txt_item_query_address.setText(list.get(position).context);
			holder.txt_item_query_time.setText(list.get(position).time);
			// Position 0 gets the wuliu drawable and every other row wuliu_1. Both branches set
			// the background because a recycled row would otherwise keep the first row's icon.
			if(position==0){
				holder.iamge_item_query.setBackgroundResource(R.drawable.wuliu);
			}else{
				holder.iamge_item_query.setBackgroundResource(R.drawable.wuliu_1);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Caches the two TextViews and the ImageView of one row for rebinding in getView.
	 */
	public final class ViewHolder{					
		public TextView txt_item_query_address;
		public TextView txt_item_query_time;
		public ImageView iamge_item_query;
	}

}
