/*
 * Shows one store order to the merchant. onCreate builds the views through Viewinit, then, when a
 * cached request token exists, StoreOrderQuery posts that token with the order_id extra. The JSON
 * reply fills the header fields, the order total in the list footer and the product list. The
 * reply's products are stored in orderlist, which the inner OrderAdapter reads for every row, so
 * the adapter is created only after that field is set. The order status decides whether the ship
 * button or the logistics link becomes visible, and the customer-service click later reads the
 * consignee fields back to open a chat.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmelio.storems.R;
import com.velmelio.storems.domain.OrderDetailsbean;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;

import io.rong.imkit.RongIM;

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
* 商家订单详情
*/
public class StoreOrderDetailsActivity extends Activity {

	private TextView txt_oeder_details_comment;
	private ListView list_orderdetails;
	private TextView item_order_name;
	private RelativeLayout rel_storesoder_fahuo;
	private Button btn_storeordre_fahuo;
	private TextView item_order_ordernum;
	private TextView item_order_time;
	private TextView item_order_shouname;
	private TextView item_order_shouphone;
	private TextView item_order_address;
	private RelativeLayout image_orderdetails_back;
	private LinearLayout lin_store_order_kefu;
	private TextView food_order_goodsprice;
	private OrderAdapter myadapter;
	/**
	 * Order status string from the reply; "2" and "3" are the only values acted on.
	 */
	private String status;
	/**
	 * Products of the loaded order; null until a reply with retCode 2000 arrives, and OrderAdapter
	 * reads it directly.
	 */
	private List<OrderDetailsbean.Products> orderlist;
	/**
	 * Read from the launching intent in Viewinit and forwarded to the query and to every activity
	 * started from this screen.
	 */
	private String order_id;
	private String store_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_store_order_details);
		App.getInstance().addActivity2List(this);
		Viewinit();
		// An empty cached token means no login, so the login screen is opened instead of querying;
		// this activity is not finished and stays underneath with empty fields.
		if ("".equals(token())) {
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		} else {
			StoreOrderQuery();
		}

	}

	private void Viewinit() {
		// Must be set before StoreOrderQuery runs, which holds because onCreate calls Viewinit
		// first and the query posts this value.
		order_id = getIntent().getStringExtra("order_id");
		txt_oeder_details_comment = (TextView) findViewById(R.id.txt_oeder_details_comment);
		item_order_name = (TextView) findViewById(R.id.item_storeorder_name);
		rel_storesoder_fahuo = (RelativeLayout) findViewById(R.id.rel_storesoder_fahuo);
		btn_storeordre_fahuo = (Button) findViewById(R.id.btn_storeordre_fahuo);
		item_order_ordernum = (TextView) findViewById(R.id.item_storeorder_ordernum);
		item_order_time = (TextView) findViewById(R.id.item_storeorder_time);
		item_order_shouname = (TextView) findViewById(R.id.item_storeorder_shouname);
		item_order_shouphone = (TextView) findViewById(R.id.item_storeorder_shouphone);
		item_order_address = (TextView) findViewById(R.id.item_storeorder_address);
		list_orderdetails = (ListView) findViewById(R.id.list_storeorderdetails);
		lin_store_order_kefu = (LinearLayout) findViewById(R.id.lin_store_order_kefu);
		lin_store_order_kefu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a token the login screen is started for a result with request code 1111,
				// and no chat is opened on this click.
				if (TextUtils.isEmpty(getReq_token())) {
					Intent intent = new Intent(StoreOrderDetailsActivity.this, LoginActivity.class);
					startActivityForResult(intent, 1111);

				} else {

					// The chat needs a cached rong_id. Its target id and title are the consignee
					// contact and name texts from the header, so they only hold order values after
					// the query reply has filled them.
					if (!TextUtils.isEmpty(getRong_id())) {
						// 启动单聊界面。

						if (RongIM.getInstance() != null)
							// 启动会话界面。targetUserId 为用户的 Id，title 为聊天对象的名称。
							RongIM.getInstance().startPrivateChat(StoreOrderDetailsActivity.this,
									item_order_shouphone.getText().toString(), item_order_shouname.getText().toString());

					}
				}
			}
		});
		image_orderdetails_back = (RelativeLayout) findViewById(R.id.image_storeorderdetails_back);
		txt_oeder_details_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the delivery query screen with the order id and tag "2"; this link is made
				// visible only for status "3".
				Intent intent = new Intent(StoreOrderDetailsActivity.this, DeliveryQueryActivity.class);
				intent.putExtra("order_id", order_id);
				intent.putExtra("tag", "2");
				startActivity(intent);

			}
		});
		image_orderdetails_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// The footer holding the order total is added before any adapter is set, and
		// food_order_goodsprice is looked up in this inflated footer rather than in the activity
		// layout.
		View view = getLayoutInflater().inflate(R.layout.foodview_item_orderdetails, null);
		list_orderdetails.addFooterView(view);
		food_order_goodsprice = (TextView) view.findViewById(R.id.food_order_goodsprice);
		// 发货
		btn_storeordre_fahuo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shipping opens the delivery screen and finishes this one, so going back from
				// there skips this screen.
				Intent intent = new Intent(StoreOrderDetailsActivity.this, Deliver_goodsActivity.class);
				intent.putExtra("order_id", order_id);
				startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * 访问商家订单详情接口
	 * */
	private void StoreOrderQuery() {
		// Only onSuccess is overridden on the callback, so the views are filled solely from a
		// successful reply.
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("req_token", token());
		params.put("order_id", order_id);
		finalHttp.post("http://203.0.113.10:8080/ms/StoreOrderQuery", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("我的订单详情" + t);
				try {
					// The body is cast to String and parsed twice: as a JSONObject to read
					// retCode, then by Gson into OrderDetailsbean. Code 2000 fills the screen,
					// 4005 goes to Utils.loginInvalid, and any other code leaves the screen
					// unchanged; a JSONException is only printed.
					JSONObject jso = new JSONObject((String) t);
					int retCode = jso.getInt("retCode");
					if (retCode == 2000) {
						Gson gson = new Gson();
						OrderDetailsbean bean = gson.fromJson((String) t, OrderDetailsbean.class);
						// Appending "000" turns the seconds value into milliseconds for
						// java.sql.Date; for example "1700000000" becomes "1700000000000" before
						// it is formatted as yyyy-MM-dd HH:mm.
						String time = bean.data.add_time + "000";
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						String date = sdf.format(new Date(Long.parseLong(time)));

						item_order_name.setText(bean.data.store_name);
						item_order_ordernum.setText(bean.data.order_sn);
						item_order_time.setText(date);
						item_order_shouname.setText(bean.data.user_name);
						item_order_shouphone.setText(bean.data.contact);
						item_order_address.setText(bean.data.address);
						food_order_goodsprice.setText(bean.data.order_amount);
						status = bean.data.order_status;

						// Status "2" shows the ship button and "3" the logistics link; any other
						// status leaves both as the layout defines them.
						if (status.equals("2")) {
							// 状态为2 显示发货按钮
							btn_storeordre_fahuo.setVisibility(View.VISIBLE);
						} else if (status.equals("3")) {
							// 状态为3 显示物流查询
							txt_oeder_details_comment.setVisibility(View.VISIBLE);
						}
						store_id = bean.data.sid;
						orderlist = bean.data.products;
						// Built only after orderlist is assigned, because getCount reads its size
						// as soon as the adapter is attached.
						myadapter = new OrderAdapter(StoreOrderDetailsActivity.this);
						list_orderdetails.setAdapter(myadapter);
					} else if (retCode == 4005) {
						Utils.loginInvalid(StoreOrderDetailsActivity.this);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});

	}

	/**
	 * Returns the same cached value as getReq_token, an empty string when no token is stored.
	 */
	private String token() {
		String req_token = CacheUtils.getString(this, "req_token", "");
		return req_token;
	}

	public String getReq_token() {

		return CacheUtils.getString(this, "req_token", "");

	}

	public String getRong_id() {
		return CacheUtils.getString(this, "rong_id", "");
	}

	/**
	 * Supplies one row per entry of orderlist, recycling row views through ViewHolder tags.
	 */
	private class OrderAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public OrderAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return orderlist.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position itself, not the product; row code indexes orderlist directly
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// New rows inflate item_orderdetalis and keep their views in a ViewHolder tag;
			// recycled rows reuse that holder, so each field set below is rewritten for every
			// position.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_orderdetalis, null);
				holder = new ViewHolder();
				holder.txt_item_order_goods_name = (TextView) convertView.findViewById(R.id.txt_item_order_goods_name);
				holder.txt_item_order_goods_price = (TextView) convertView
						.findViewById(R.id.txt_item_order_goods_price);
				holder.txt_item_order_goods_context = (TextView) convertView
						.findViewById(R.id.txt_item_order_goods_context);
				holder.txt_item_order_goods_num = (TextView) convertView.findViewById(R.id.txt_item_order_goods_num);
				holder.txt_item_order_yanse = (TextView) convertView.findViewById(R.id.txt_item_order_yanse);
				holder.txt_item_order_chima = (TextView) convertView.findViewById(R.id.txt_item_order_chima);
				holder.image_item_order_goods_photo = (ImageView) convertView
						.findViewById(R.id.image_item_order_goods_photo);
				holder.btn_item_order_comm = (Button) convertView.findViewById(R.id.btn_item_order_comm);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The comment button is hidden on every row; the listener below is still attached and
			// would open GoodsCommentActivity with this row's product, price and the order id.
			holder.btn_item_order_comm.setVisibility(View.GONE);
			holder.txt_item_order_goods_name.setText(orderlist.get(position).goods_name);
			holder.txt_item_order_goods_price.setText("￥" + orderlist.get(position).price);
			holder.txt_item_order_goods_context.setText(orderlist.get(position).spe);
			holder.txt_item_order_goods_num.setText("x" + orderlist.get(position).number);
			String photo = orderlist.get(position).picture;
			// Only the first name of a comma-separated list is loaded, so "a.jpg,b.jpg" shows
			// "a.jpg", while a single name is used as is; both are appended to the same picture
			// base address. An empty picture value skips loading.
			if (!TextUtils.isEmpty(photo)) {
				if (photo.contains(",")) {
					String picture = photo.split(",")[0];
					FinalBitmap bitmap = FinalBitmap.create(StoreOrderDetailsActivity.this);
					bitmap.display(holder.image_item_order_goods_photo,
							"http://203.0.113.10:8080/pictures/ms/" + picture);
				} else {
					FinalBitmap bitmap = FinalBitmap.create(StoreOrderDetailsActivity.this);
					bitmap.display(holder.image_item_order_goods_photo,
							"http://203.0.113.10:8080/pictures/ms/" + photo);
				}
			}
			holder.btn_item_order_comm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(StoreOrderDetailsActivity.this, GoodsCommentActivity.class);
					intent.putExtra("goods_name", orderlist.get(position).goods_name);
					intent.putExtra("goods_id", orderlist.get(position).goods_id);
					intent.putExtra("price", orderlist.get(position).price);
					intent.putExtra("order_id", order_id);
					startActivity(intent);

				}
			});
			return convertView;
		}

	}

	/**
	 * Caches the row's child views once per inflated row so getView avoids repeated findViewById
	 * calls.
	 */
	public final class ViewHolder {
		public TextView txt_item_order_goods_name;
		public TextView txt_item_order_goods_price;
		public TextView txt_item_order_goods_context;
		public TextView txt_item_order_goods_num;
		public TextView txt_item_order_yanse;
		public TextView txt_item_order_chima;

		public ImageView image_item_order_goods_photo;
		public Button btn_item_order_comm;

	}

}
