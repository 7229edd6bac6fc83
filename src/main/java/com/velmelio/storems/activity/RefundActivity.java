/*
 * Shows the signed-in user's refund orders in a list and opens a detail screen for the one tapped.
 * The cached req_token is posted to the refund query endpoint. When the JSON reply carries retCode
 * 2000, Gson parses it into TuiOrderbean, its data list becomes orderlist, and a new
 * MyOrderAdapter is attached. The adapter and the item click listener both read orderlist by
 * position, so they use whichever list the latest successful reply stored. The query runs from
 * Viewinit during onCreate and again in onResume, so coming back from the detail screen reloads
 * the list.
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

//我的退款
public class RefundActivity extends Activity{
	private ListView list_refund;
	private RelativeLayout txt_refcomminfo_back;
	/**
	 * Set only by a successful query reply, and replaced as a whole on each later success.
	 */
	private List<TuiOrderbean.Data> orderlist;
	private MyOrderAdapter myorderAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_refund);
		Viewinit();
	}

	private void Viewinit() {
		txt_refcomminfo_back = (RelativeLayout) findViewById(R.id.txt_refcomminfo_back);// 返回键
		txt_refcomminfo_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		list_refund = (ListView) findViewById(R.id.list_refund);// 退款单
		// The request is asynchronous, so the list stays empty until a reply arrives and the
		// adapter is set.
		UserRefundOrderQuery();
		list_refund.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes orderlist directly because the adapter shows orderlist rows in
				// the same order.
				String order_id = orderlist.get(position).order_id;
				String order_status = orderlist.get(position).order_status;

				Intent intent = new Intent(RefundActivity.this,
						TuiOrderDetailsActivity.class);
				// TuiOrderDetailsActivity receives the order id and status as string extras under
				// these two keys.
				intent.putExtra("order_id", order_id);
				intent.putExtra("order_status", order_status);
				startActivity(intent);
			}
		});

	}

	private void UserRefundOrderQuery() {
		AjaxParams params = new AjaxParams();
		// The token comes from CacheUtils through req_token(), which gives the empty-string
		// default when nothing is cached.
		params.put("req_token", req_token());
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post("http://203.0.113.10:8080/ms/UserRefundOrderQuery",
				params, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println("我的退款单" + t);
						try {
							// The reply is parsed twice: first as a JSONObject only to read
							// retCode, then fully by Gson when the code is 2000. Any other code
							// leaves the current list and adapter as they were.
							JSONObject obj = new JSONObject((String) t);
							int code = obj.getInt("retCode");
							if (code == 2000) {
								Gson gson = new Gson();
								TuiOrderbean tuiOrderbean = gson.fromJson(
										(String) t, TuiOrderbean.class);

								orderlist = tuiOrderbean.data;
								// A fresh adapter is built on each successful reply instead of
								// notifying the old one, so the ListView rebinds to the new
								// orderlist.
								myorderAdapter = new MyOrderAdapter(
										RefundActivity.this);
								list_refund.setAdapter(myorderAdapter);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	// 我的订单适配器
	public class MyOrderAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyOrderAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// One row per refund order in orderlist.
			return orderlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated and its views looked up once, then the
			// ViewHolder kept in its tag is reused for later positions.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.item_myorder, null);
				holder = new ViewHolder();
				holder.item_myorder_name = (TextView) convertView
						.findViewById(R.id.item_myorder_name);// 店铺名称
				holder.item_myorder_ordernum = (TextView) convertView
						.findViewById(R.id.item_myorder_ordernum);// 订单编号
				holder.item_myorder_time = (TextView) convertView
						.findViewById(R.id.item_myorder_time);// 日期时间
				holder.item_myorder_storephone = (TextView) convertView
						.findViewById(R.id.item_myorder_storephone);// 商家电话
				holder.item_myorder_shouname = (TextView) convertView
						.findViewById(R.id.item_myorder_shouname);// 收货人
				holder.item_myorder_shouphone = (TextView) convertView
						.findViewById(R.id.item_myorder_shouphone);// 收货人电话
				holder.item_myorder_address = (TextView) convertView
						.findViewById(R.id.item_myorder_address);// 收货地址

				holder.item_myorder_goodsnum = (TextView) convertView
						.findViewById(R.id.item_myorder_goodsnum);// 退款状态
				holder.item_myorder_goodsprice = (TextView) convertView
						.findViewById(R.id.item_myorder_goodsprice);// 商品总价格
				holder.rel_item_myorder = (RelativeLayout) convertView
						.findViewById(R.id.rel_item_myorder);
				holder.item_myorder_yuanyin = (TextView) convertView
						.findViewById(R.id.item_myorder_yuanyin);// 退款原因
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.rel_item_myorder.setVisibility(View.VISIBLE);
			// For example "1500000000" becomes "1500000000000", which Long.parseLong reads as
			// milliseconds for the Date below.
			String str = orderlist.get(position).add_time + "000";
			
			//秒级时间戳转毫秒后格式化
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			
			// SimpleDateFormat uses the device's default time zone, so the same add_time can show
			// a different hour on devices in other zones.
			String time = format.format(new Date(Long.parseLong(str)));
			
			holder.item_myorder_name.setText(orderlist.get(position).store_name);// 店铺名称
			holder.item_myorder_ordernum.setText(orderlist.get(position).order_sn);// 订单编号
			holder.item_myorder_time.setText(time);// 日期时间

			holder.item_myorder_storephone
					.setText(orderlist.get(position).store_contact);// 商家电话

			holder.item_myorder_shouname.setText(orderlist.get(position).name);// 收货人
			holder.item_myorder_shouphone
					.setText(orderlist.get(position).contact);// 收货人电话
			holder.item_myorder_address.setText(orderlist.get(position).address);// 收货地址
			holder.item_myorder_yuanyin.setText(orderlist.get(position).refund_reason);
			String order_status = orderlist.get(position).order_status;
			// Each of the four status codes gets its own label in red; any other code sets no
			// label here.
			if (order_status.equals("10")) {
				holder.item_myorder_goodsnum.setTextColor(Color.rgb(0xff, 0x00,
						0x00));
				holder.item_myorder_goodsnum.setText("申请中");
			} else if (order_status.equals("11")) {
				holder.item_myorder_goodsnum.setTextColor(Color.rgb(0xff, 0x00,
						0x00));
				holder.item_myorder_goodsnum.setText("确认申请");
			} else if (order_status.equals("12")) {
				holder.item_myorder_goodsnum.setTextColor(Color.rgb(0xff, 0x00,
						0x00));
				holder.item_myorder_goodsnum.setText("已发货");
			} else if (order_status.equals("13")) {
				holder.item_myorder_goodsnum.setTextColor(Color.rgb(0xff, 0x00,
						0x00));
				holder.item_myorder_goodsnum.setText("已退款");
			}

			holder.item_myorder_goodsprice
					.setText("￥" + orderlist.get(position).order_amount);// 商品总价格

			return convertView;
		}

	}

	/**
	 * Holds a row's child views so getView skips findViewById when a row is recycled.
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

		public TextView item_myorder_yuanyin;

		public RelativeLayout rel_item_myorder;

	}

	private String req_token(){
	// Returns the cached token, or an empty string when none is stored.
	String result = CacheUtils.getString(RefundActivity.this, "req_token", "");
	return  result;
}
	@Override
	protected void onResume() {
		// Reruns the query each time the activity comes to the foreground, including right after
		// onCreate.
		UserRefundOrderQuery();
		super.onResume();
	}
}
