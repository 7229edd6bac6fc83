/*
 * Lists the store's refund orders. StoreRefundOrderQuery posts the cached token, and on retCode
 * 2000 Gson maps the body into TuiOrderbean, whose data list becomes orderlist and is bound
 * through a new MyOrderAdapter. The query runs from Viewinit and again on every onResume, so the
 * list reloads whenever the screen comes back to the front. Tapping a row opens
 * Store_TuiOrderDetailsActivity with that row's order_id and order_status.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmelio.storems.R;
import com.velmelio.storems.domain.TuiOrderbean;
import com.velmelio.storems.utils.CacheUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class Store_RefundActivity extends Activity {
	private RelativeLayout txt_store_ref_comminfo_back;

	/**
	 * Shared by the adapter and the item click listener. It is null until the first successful
	 * reply and is replaced as a whole by each later one.
	 */
	private List<TuiOrderbean.Data> orderlist;
	private ListView list_refund;

	private MyOrderAdapter myorderAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_store__refund);
		Viewinit();
	}

	private void Viewinit() {
		txt_store_ref_comminfo_back = (RelativeLayout) findViewById(R.id.txt_store_ref_comminfo_back);
		txt_store_ref_comminfo_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list_refund=(ListView) findViewById(R.id.list_storerefund);
		StoreRefundOrderQuery();
		list_refund.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes orderlist directly, the same way getView does, so the
				// clicked row and the opened order always match.
				String order_id = orderlist.get(position).order_id;
				String order_status=orderlist.get(position).order_status;
				Intent intent = new Intent(Store_RefundActivity.this,
						Store_TuiOrderDetailsActivity.class);
				intent.putExtra("order_id", order_id);
				intent.putExtra("order_status", order_status);
				startActivity(intent);
			}
		});
	}

	/** 退款单表 */
	private void StoreRefundOrderQuery() {
		AjaxParams params = new AjaxParams();
		params.put("req_token", req_token());
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(
				"http://203.0.113.1:8080/ms/StoreRefundOrderQuery",
				params, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println("我的退款单" + t);
						try {
							// retCode is read first with JSONObject, and only 2000 triggers the
							// Gson parse. Other codes and bodies that are not JSON leave the
							// current list and adapter untouched.
							JSONObject json = new JSONObject((String) t);
							int retCode = json.getInt("retCode");

							if (retCode == 2000) {
								Gson gson = new Gson();
								TuiOrderbean bean = gson.fromJson((String) t,
										TuiOrderbean.class);
								orderlist = bean.data;
								// A new adapter is built on every successful reply instead of
								// refreshing the old one, so it always reads the list just
								// assigned.
								myorderAdapter = new MyOrderAdapter(Store_RefundActivity.this);
								list_refund.setAdapter(myorderAdapter);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	public class MyOrderAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyOrderAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			// The row count comes straight from orderlist, which is always assigned before this
			// adapter is created.
			return orderlist.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are not served through getItem or getItemId. Rows are looked up by position in
			// orderlist instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its child views are cached in a ViewHolder stored as the
			// tag. A recycled row takes its holder back from that tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_myorder, null);
				holder = new ViewHolder();
				holder.item_myorder_name = (TextView) convertView
						.findViewById(R.id.item_myorder_name);
				holder.item_myorder_ordernum = (TextView) convertView
						.findViewById(R.id.item_myorder_ordernum);
				holder.item_myorder_time = (TextView) convertView
						.findViewById(R.id.item_myorder_time);
				holder.item_myorder_storephone = (TextView) convertView
						.findViewById(R.id.item_myorder_storephone);
				holder.item_myorder_shouname = (TextView) convertView
						.findViewById(R.id.item_myorder_shouname);
				holder.item_myorder_shouphone = (TextView) convertView
						.findViewById(R.id.item_myorder_shouphone);
				holder.item_myorder_address = (TextView) convertView
						.findViewById(R.id.item_myorder_address);
				holder.item_myorder_goodsnum = (TextView) convertView
						.findViewById(R.id.item_myorder_goodsnum);
				holder.item_myorder_goodsprice = (TextView) convertView
						.findViewById(R.id.item_myorder_goodsprice);
				holder.rel_item_myorder = (RelativeLayout) convertView
						.findViewById(R.id.rel_item_myorder);
				holder.item_myorder_yuanyin = (TextView) convertView
						.findViewById(R.id.item_myorder_yuanyin);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.rel_item_myorder.setVisibility(View.VISIBLE);
			// add_time 为秒，补成毫秒
			String time=orderlist.get(position).add_time+"000";
			// Appending three zeros turns seconds into milliseconds. For example, an add_time of
			// "60" becomes 60000 ms, one minute after the epoch, which is then formatted as
			// year-month-day hour:minute in the device's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String date=sdf.format(new Date(Long.parseLong(time)));
			holder.item_myorder_name.setText(orderlist.get(position). store_name);
			holder.item_myorder_ordernum.setText(orderlist.get(position).order_sn);
			holder.item_myorder_time.setText(date);
			holder.item_myorder_storephone.setText(orderlist.get(position).store_contact);
			holder.item_myorder_shouname.setText(orderlist.get(position).name);
			holder.item_myorder_shouphone.setText(orderlist.get(position).contact);
			holder.item_myorder_address.setText(orderlist.get(position).address);
			holder.item_myorder_yuanyin.setText(orderlist.get(position).refund_reason);
			String order_status=orderlist.get(position).order_status;
			// Status codes 10 to 13 each put a fixed red label in the goods-number field. Any
			// other code sets neither text nor colour on that field.
			if(order_status.equals("10")){
				holder.item_myorder_goodsnum.setTextColor(Color.rgb(255, 0, 0));
				holder.item_myorder_goodsnum.setText("申请中");
			}else if(order_status.equals("11")){
				holder.item_myorder_goodsnum.setTextColor(Color.rgb(255, 0, 0));
				holder.item_myorder_goodsnum.setText("确认申请");
			}else if(order_status.equals("12")){
				holder.item_myorder_goodsnum.setTextColor(Color.rgb(255, 0, 0));
				holder.item_myorder_goodsnum.setText("已发货");
			}else if(order_status.equals("13")){
				holder.item_myorder_goodsnum.setTextColor(Color.rgb(255, 0, 0));
				holder.item_myorder_goodsnum.setText("已退款");
			}
			
			// The amount is shown exactly as the server sent it, with a yen sign in front.
			holder.item_myorder_goodsprice.setText("￥"+orderlist.get(position).order_amount);
			return convertView;
		}

	}

	/**
	 * Caches one row's child views so that getView looks them up only once per inflated row.
	 */
	public final class ViewHolder {
		public TextView item_myorder_name;
		public TextView item_myorder_ordernum;
		public TextView item_myorder_time;
		public TextView item_myorder_storephone;
		public TextView item_myorder_shouname;
		public TextView item_myorder_shouphone;
		public TextView item_myorder_address;
		public TextView item_myorder_goodsnum;
		public TextView item_myorder_goodsprice;
		public RelativeLayout rel_item_myorder;
		public TextView item_myorder_yuanyin;
	}

	/** 读取缓存的req_token */
	private String req_token() {
		String req_token = CacheUtils.getString(this, "req_token",
				"");
		return req_token;
	}
	@Override
	protected void onResume() {
		// Reloads the list each time the screen returns to the front. Together with the call in
		// Viewinit, opening the screen sends two requests.
		StoreRefundOrderQuery();
		super.onResume();
	}
}
