/*
 * Shows one refund order to the store and lets the store act on the refund. onCreate inflates the
 * layout, and Viewinit reads order_id and order_status from the launching Intent, chooses which
 * action buttons or status text to show, then starts UserOrderQuery. The query's callback fills
 * the header views, the price footer and the product list. Each of the three refund actions posts
 * the cached req_token with order_id to its own endpoint and closes the screen when the reply
 * carries retCode 2000. OrderAdapter reads the orderlist field, which is set only in the query
 * callback just before the adapter is created.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmelio.storems.R;
import com.velmelio.storems.domain.OrderDetailsbean;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退单
 */
public class Store_TuiOrderDetailsActivity extends Activity {

	private RelativeLayout image_store_tui_orderdetails_back;
	/**
	 * Made visible for status "12"; a tap runs OrderRefundConfirm.
	 */
	private Button btn_storetui_queren;
	/**
	 * Made visible for status "10"; a tap runs OrderRefundCancel.
	 */
	private Button btn_storetui_dis;
	private ListView list_tuiorderdetails;
	private TextView txt_tuiorder_status;
	private TextView item_tuiorder_name;
	private TextView item_tuiorder_ordernum;
	private TextView item_tuiorder_time;
	private TextView item_tuiorder_shouname;
	private TextView item_tuiorder_shouphone;
	private TextView item_tuiorder_address;
	private TextView food_order_goodsprice;
	/**
	 * Made visible for status "10"; a tap runs OrderRefundAccept.
	 */
	private Button btn_storetui_ok;
	
	/**
	 * Sent as order_id with every request and handed on to the delivery query screen.
	 */
	private String order_id;
	/**
	 * Compared against "10" to "13" once, in Viewinit, to pick the initial buttons or status text.
	 */
	private String order_status;
	/**
	 * Products from the last successful query, indexed by list position in OrderAdapter.
	 */
	private List<OrderDetailsbean.Products> orderlist;
	private OrderAdapter myadapter;
	private Button btn_tui_fa;
	/**
	 * Made visible for status "12"; a tap opens DeliveryQueryActivity.
	 */
	private Button btn_storetui_wuliu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_store__tui_order_details);
		Viewinit();
	}

	/**
	 * Looks up views, applies the status layout, attaches the price footer, fires the details
	 * request and wires the click handlers. The request is asynchronous, so the header and the
	 * list stay empty until its callback runs.
	 */
	private void Viewinit() {
		Intent intent = getIntent();
		order_id = intent.getStringExtra("order_id");
		order_status = intent.getStringExtra("order_status");
		txt_tuiorder_status = (TextView) findViewById(R.id.txt_tuiorder_status);
		image_store_tui_orderdetails_back = (RelativeLayout) findViewById(R.id.image_store_tui_orderdetails_back);
		btn_storetui_queren = (Button) findViewById(R.id.btn_storetui_queren);
		btn_storetui_dis = (Button) findViewById(R.id.btn_storetui_dis);
		btn_storetui_wuliu = (Button) findViewById(R.id.btn_storetui_wuliu);
		btn_storetui_ok = (Button) findViewById(R.id.btn_storetui_ok);
		btn_tui_fa = (Button) findViewById(R.id.btn_tui_fa);
		
		// Each status only reveals its own buttons or sets a message, and any status outside "10"
		// to "13" leaves the layout as inflated. For example, "11" shows a message that the refund
		// was accepted and the buyer is to ship the goods, and it makes no button visible.
		if (order_status.equals("10")){
			btn_storetui_dis.setVisibility(View.VISIBLE);
			btn_storetui_ok.setVisibility(View.VISIBLE);
		}else if (order_status.equals("11")) {
			txt_tuiorder_status.setText("您已确认退款等待买家发货");
		}else if (order_status.equals("12")) {
			btn_storetui_wuliu.setVisibility(View.VISIBLE);
			btn_storetui_queren.setVisibility(View.VISIBLE);
		}else if (order_status.equals("13")) {
			txt_tuiorder_status.setText("退款成功");
		}

		item_tuiorder_name = (TextView) findViewById(R.id.item_storetuiorder_name);
		item_tuiorder_ordernum = (TextView) findViewById(R.id.item_storetuiorder_ordernum);
		item_tuiorder_time = (TextView) findViewById(R.id.item_storetuiorder_time);
		item_tuiorder_shouname = (TextView) findViewById(R.id.item_storetuiorder_shouname);
		item_tuiorder_shouphone = (TextView) findViewById(R.id.item_storetuiorder_shouphone);
		item_tuiorder_address = (TextView) findViewById(R.id.item_storetuiorder_address);

		list_tuiorderdetails = (ListView) findViewById(R.id.list_storetuiorderdetails);

		// The footer holds the order total. It is added here, before setAdapter runs in the query
		// callback, because older ListView versions accept footers only before an adapter is set.
		View view = getLayoutInflater().inflate(R.layout.foodview_item_orderdetails, null);
		list_tuiorderdetails.addFooterView(view);
		food_order_goodsprice = (TextView) view.findViewById(R.id.food_order_goodsprice);
		food_order_goodsprice = (TextView) view.findViewById(R.id.food_order_goodsprice);
		
		// The handlers below are attached before any reply arrives, so the actions can be tapped
		// while the details are still loading.
		UserOrderQuery();
		btn_storetui_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrderRefundAccept();
			}
		});

		image_store_tui_orderdetails_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Store_TuiOrderDetailsActivity.this.finish();
			}
		});
		btn_storetui_dis.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrderRefundCancel();
			}
		});
		btn_storetui_queren.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				OrderRefundConfirm();
			}
		});
		btn_storetui_wuliu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes order_id and the tag "1" to the delivery query screen, and this activity
				// stays on the back stack.
				Intent intent = new Intent(Store_TuiOrderDetailsActivity.this,DeliveryQueryActivity.class);
				intent.putExtra("order_id", order_id);
				intent.putExtra("tag", "1");
				startActivity(intent);
			}
		});
	}
	/**
	 * 确认退单
	 */
	private void OrderRefundAccept() {
		// Both values go in the POST body, and req_token is an empty string when nothing is
		// cached.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("req_token", req_token());
		ajaxParams.put("order_id", order_id);
		
		FinalHttp finalHttp = new FinalHttp();
		// Only onSuccess is overridden, so a failed request shows no message.
		finalHttp.post("http://203.0.113.10:8080/ms/OrderRefundAccept", ajaxParams, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject jsonObject = new JSONObject((String)t);
					int retCode = jsonObject.getInt("retCode");
					String msg = jsonObject.getString("msg");
					// retCode 2000 counts as success: the server's msg is toasted and the screen
					// closes. Any other code only toasts msg and leaves the screen open for
					// another try.
					if (retCode==2000) {
						Utils.showToast(Store_TuiOrderDetailsActivity.this, msg);
						Store_TuiOrderDetailsActivity.this.finish();
					}else {
						Utils.showToast(Store_TuiOrderDetailsActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});
	}
	/**
	 * 不同意退款
	 */
	private void OrderRefundCancel() {
		// Rejects the refund request (status "10"), using the same parameters and reply handling
		// as OrderRefundAccept; only the endpoint differs.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("req_token", req_token());
		ajaxParams.put("order_id", order_id);
		
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post("http://203.0.113.10:8080/ms/OrderRefundCancel", ajaxParams, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject jsonObject = new JSONObject((String)t);
					int retCode = jsonObject.getInt("retCode");
					String msg = jsonObject.getString("msg");
					if (retCode==2000) {
						Utils.showToast(Store_TuiOrderDetailsActivity.this, msg);
						Store_TuiOrderDetailsActivity.this.finish();
					}else {
						Utils.showToast(Store_TuiOrderDetailsActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});
	}
	
	/**
	 * 确认收货退款
	 */
	private void OrderRefundConfirm() {
		// Confirms that the returned goods arrived and completes the refund (status "12"), with
		// the same reply handling as the other two actions.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("req_token", req_token());
		ajaxParams.put("order_id", order_id);
		
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post("http://203.0.113.10:8080/ms/OrderRefundConfirm", ajaxParams, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject jsonObject = new JSONObject((String)t);
					int retCode = jsonObject.getInt("retCode");
					String msg = jsonObject.getString("msg");
					if (retCode==2000) {
						Utils.showToast(Store_TuiOrderDetailsActivity.this, msg);
						Store_TuiOrderDetailsActivity.this.finish();
					}else {
						Utils.showToast(Store_TuiOrderDetailsActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});
	}

	/**
	 * Loads the full order. Views are filled only on retCode 2000, and any other code leaves them
	 * blank without a message.
	 */
	private void UserOrderQuery() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("req_token", req_token());
		ajaxParams.put("order_id", order_id);
		finalHttp.post("http://203.0.113.10:8080/ms/UserOrderQuery", ajaxParams, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("我的订单详情" + t);
				try {
					// The reply is parsed twice: once with JSONObject to check retCode, then with
					// Gson into OrderDetailsbean for the fields.
					JSONObject jsonObject = new JSONObject((String) t);
					int retCode = jsonObject.getInt("retCode");
					if (retCode == 2000) {
						Gson gson = new Gson();
						OrderDetailsbean orderDetailsbean = gson.fromJson((String) t, OrderDetailsbean.class);

						// add_time is in seconds; append "000" to get milliseconds
						String time = orderDetailsbean.data.add_time + "000";
						// Formats in the device's default time zone, to the minute.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						String info = sdf.format(new Date(Long.parseLong(time)));

						// order_amount is shown as sent, with no currency sign, unlike the
						// per-item prices.
						food_order_goodsprice.setText(orderDetailsbean.data.order_amount);
						
						item_tuiorder_name.setText(orderDetailsbean.data.store_name);
						item_tuiorder_ordernum.setText(orderDetailsbean.data.order_sn);
						item_tuiorder_time.setText(info);
						item_tuiorder_shouname.setText(orderDetailsbean.data.name);
						item_tuiorder_shouphone.setText(orderDetailsbean.data.contact);
						item_tuiorder_address.setText(orderDetailsbean.data.address);

						// Must be assigned before setAdapter, because the adapter reads orderlist
						// directly on every getCount and getView.
						orderlist = orderDetailsbean.data.products;

						// A new adapter is created on each successful reply and replaces any
						// previous one.
						myadapter = new OrderAdapter(Store_TuiOrderDetailsActivity.this);
						list_tuiorderdetails.setAdapter(myadapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Adapter over orderlist. getItem and getItemId both return the position, so callers get
	 * indices, not product objects.
	 */
	private class OrderAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public OrderAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return orderlist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no recycled view, and the ViewHolder stored as the
			// tag avoids repeated findViewById calls on reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_orderdetalis, null);
				holder = new ViewHolder();
				holder.txt_item_order_goods_name = (TextView) convertView.findViewById(R.id.txt_item_order_goods_name);
				holder.txt_item_order_goods_price = (TextView) convertView.findViewById(R.id.txt_item_order_goods_price);
				holder.txt_item_order_goods_context = (TextView) convertView.findViewById(R.id.txt_item_order_goods_context);
				holder.txt_item_order_goods_num = (TextView) convertView.findViewById(R.id.txt_item_order_goods_num);
				holder.txt_item_order_yanse = (TextView) convertView.findViewById(R.id.txt_item_order_yanse);
				holder.txt_item_order_chima = (TextView) convertView.findViewById(R.id.txt_item_order_chima);
				holder.image_item_order_goods_photo = (ImageView) convertView.findViewById(R.id.image_item_order_goods_photo);
				holder.btn_item_order_comm = (Button) convertView.findViewById(R.id.btn_item_order_comm);
				convertView.setTag(holder);// 绑定ViewHolder对象
			} else {
				holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
			}
			// Hidden on every bind, so recycled rows never show the comment button on this screen.
			holder.btn_item_order_comm.setVisibility(View.GONE);
			holder.txt_item_order_goods_name.setText(orderlist.get(position).goods_name);
			// Price and quantity get fixed prefixes; for example, price "25.00" and number "2"
			// display as "￥25.00" and "x2".
			holder.txt_item_order_goods_price.setText("￥" + orderlist.get(position).price);
			holder.txt_item_order_goods_context.setText(orderlist.get(position).spe);
			holder.txt_item_order_goods_num.setText("x" + orderlist.get(position).number);
			String photo = orderlist.get(position).picture;
			// picture may list several files separated by commas, and only the first is loaded;
			// for example, "a.jpg,b.jpg" loads "a.jpg" under the picture base path. A null or
			// empty picture loads nothing.
			if (!TextUtils.isEmpty(photo)) {
				if (photo.contains(",")) {
					String picture = photo.split(",")[0];
					FinalBitmap finalBitmap = FinalBitmap.create(Store_TuiOrderDetailsActivity.this);
					finalBitmap.display(holder.image_item_order_goods_photo, "http://203.0.113.10:8080/pictures/ms/" + picture);
				} else {
					FinalBitmap finalBitmap = FinalBitmap.create(Store_TuiOrderDetailsActivity.this);
					finalBitmap.display(holder.image_item_order_goods_photo, "http://203.0.113.10:8080/pictures/ms/" + photo);
				}
			}
			return convertView;
		}

	}

	/**
	 * Holds one row's views so getView can rebind a recycled row without searching its view tree
	 * again.
	 */
	public final class ViewHolder {
		public TextView txt_item_order_goods_name;// 商品名称
		public TextView txt_item_order_goods_price;// 商品价格
		public TextView txt_item_order_goods_context;// 商品描述
		public TextView txt_item_order_goods_num;// 商品数量
		public TextView txt_item_order_yanse;// 商品颜色
		public TextView txt_item_order_chima;// 商品尺码
		public ImageView image_item_order_goods_photo;// 商品照片
		public Button btn_item_order_comm;// 评论
	}

	/**
	 * Reads the token stored by CacheUtils under "req_token" and returns "" when it is absent. It
	 * is read fresh for each request.
	 */
	private String req_token() {
		String req_token = CacheUtils.getString(this, "req_token", "");
		return req_token;
	}
}
