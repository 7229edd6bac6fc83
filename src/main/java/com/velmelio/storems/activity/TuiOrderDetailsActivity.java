/*
 * Shows the details of one refund order. The order id and a status code arrive as intent extras,
 * and the status code either sets a label or reveals the btn_tui_fa button. A POST to the order
 * query endpoint, carrying the cached req_token, then fills the header fields, the total in a list
 * footer and, through the inner adapter, one row per product. The adapter reads the activity's
 * orderlist field, which is assigned from the parsed response just before the adapter is created
 * and attached. The button opens TuiFaActivity with the same order id and closes this screen.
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

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TuiOrderDetailsActivity extends Activity {
	private RelativeLayout image_tuiorderdetails_back;
	/**
	 * Both values are read from the launching intent in Viewinit; order_id is sent in the query
	 * and forwarded to TuiFaActivity.
	 */
	private String order_id;
	private String order_status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_tui_order_details);
		image_tuiorderdetails_back = (RelativeLayout) findViewById(R.id.image_tuiorderdetails_back);

		image_tuiorderdetails_back
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();

					}
				});
		// Runs after the back button is wired; it reads the extras, binds the views and starts the
		// network query.
		Viewinit();
	}

	private TextView txt_tuiorder_status;
	private TextView item_tuiorder_name;
	private TextView item_tuiorder_ordernum;
	private TextView item_tuiorder_time;
	private TextView item_tuiorder_shouname;
	private TextView item_tuiorder_shouphone;
	private TextView item_tuiorder_address;
	private ListView list_tuiorderdetails;
	private TextView food_order_goodsprice;
	private List<OrderDetailsbean.Products> orderlist;
	private Button btn_tui_fa;

	private void Viewinit() {
		Intent intent = getIntent();
		order_id = intent.getStringExtra("order_id");
		order_status = intent.getStringExtra("order_status");
		txt_tuiorder_status = (TextView) findViewById(R.id.txt_tuiorder_status);
		btn_tui_fa = (Button) findViewById(R.id.btn_tui_fa);

		// Only the codes "10" to "13" change the screen, and "11" shows the button rather than
		// setting label text. Any other code leaves the label and button as the layout defines
		// them.
		if (order_status.equals("10")) {
			txt_tuiorder_status.setText("商家处理中");
		} else if (order_status.equals("11")) {
			btn_tui_fa.setVisibility(View.VISIBLE);
		} else if (order_status.equals("12")) {
			txt_tuiorder_status.setText("您已发货请等待退款");
		} else if (order_status.equals("13")) {
			txt_tuiorder_status.setText("退款成功");
		}
		item_tuiorder_name = (TextView) findViewById(R.id.item_tuiorder_name);
		item_tuiorder_ordernum = (TextView) findViewById(R.id.item_tuiorder_ordernum);
		item_tuiorder_time = (TextView) findViewById(R.id.item_tuiorder_time);
		item_tuiorder_shouname = (TextView) findViewById(R.id.item_tuiorder_shouname);
		item_tuiorder_shouphone = (TextView) findViewById(R.id.item_tuiorder_shouphone);
		item_tuiorder_address = (TextView) findViewById(R.id.item_tuiorder_address);
		list_tuiorderdetails = (ListView) findViewById(R.id.list_tuiorderdetails);
		// The total price view is in a footer layout added below the product rows, so it is looked
		// up on the inflated footer rather than on the activity.
		View view = getLayoutInflater().inflate(
				R.layout.foodview_item_orderdetails, null);
		list_tuiorderdetails.addFooterView(view);
		food_order_goodsprice = (TextView) view
				.findViewById(R.id.food_order_goodsprice);
		food_order_goodsprice = (TextView) view
				.findViewById(R.id.food_order_goodsprice);
		// The query is sent only after every view, the footer included, is bound, because the
		// response handler writes into them.
		UserOrderQuery();

		btn_tui_fa.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(TuiOrderDetailsActivity.this,
						TuiFaActivity.class);
				intent.putExtra("order_id", order_id);
				startActivity(intent);
				// Finishing here means going back from TuiFaActivity returns past this screen
				// rather than to it.
				finish();
			}
		});

	}

	/**
	 * 订单详情查询
	 */
	private void UserOrderQuery() {

		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// req_token falls back to the empty default given in req_token() when nothing is cached.
		params.put("req_token", req_token());
		params.put("order_id", order_id);

		finalHttp.post("http://203.0.113.10:8080/ms/UserOrderQuery", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println("shangdian" + t);
						try {
							// The body is parsed twice: first as a JSONObject just to read
							// retCode, then with Gson into OrderDetailsbean. Any retCode other
							// than 2000 leaves the screen unfilled and shows no message.
							JSONObject obj = new JSONObject((String) t);
							int retCode = obj.getInt("retCode");
							if (retCode == 2000) {
								Gson gson = new Gson();
								OrderDetailsbean bean = gson.fromJson(
										(String) t, OrderDetailsbean.class);
								// add_time is treated as seconds and turned into milliseconds by
								// appending three zeros. For example, 1500000000 becomes
								// 1500000000000, which the Date constructor takes as milliseconds
								// since the epoch.
								String time = bean.data.add_time + "000";
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm");
								String sd = sdf.format(new Date(Long
										.parseLong(time)));// 时间戳转换成时间

								item_tuiorder_name.setText(bean.data.store_name);
								item_tuiorder_ordernum.setText(bean.data.order_sn);
								item_tuiorder_time.setText(sd);
								item_tuiorder_shouname.setText(bean.data.name);
								item_tuiorder_shouphone
										.setText(bean.data.contact);
								item_tuiorder_address
										.setText(bean.data.address);
								food_order_goodsprice
										.setText(bean.data.order_amount);

								// orderlist must be set before the adapter is attached, because
								// getCount and getView read it directly.
								orderlist = bean.data.products;

								myadapter = new OrderAdapter(
										TuiOrderDetailsActivity.this);
								list_tuiorderdetails.setAdapter(myadapter);
							}

						} catch (JSONException e) {
							// Only JSON errors are caught here, and they are just printed.
							e.printStackTrace();
						}

					}

				});

	}

	private OrderAdapter myadapter;

	/**
	 * Holds the row views found once per inflated row. It is stored as the row's tag, so recycled
	 * rows skip the findViewById calls.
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
			// Returns the position itself, not the product; getView reads orderlist directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A null convertView means there is no row to reuse, so a new row is inflated and its
			// holder stored as the tag. Otherwise the holder is read back from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_orderdetalis,
						null);
				holder = new ViewHolder();
				holder.txt_item_order_goods_name = (TextView) convertView
						.findViewById(R.id.txt_item_order_goods_name);
				holder.txt_item_order_goods_price = (TextView) convertView
						.findViewById(R.id.txt_item_order_goods_price);
				holder.txt_item_order_goods_context = (TextView) convertView
						.findViewById(R.id.txt_item_order_goods_context);
				holder.txt_item_order_goods_num = (TextView) convertView
						.findViewById(R.id.txt_item_order_goods_num);
				holder.txt_item_order_yanse = (TextView) convertView
						.findViewById(R.id.txt_item_order_yanse);
				holder.txt_item_order_chima = (TextView) convertView
						.findViewById(R.id.txt_item_order_chima);
				holder.image_item_order_goods_photo = (ImageView) convertView
						.findViewById(R.id.image_item_order_goods_photo);
				holder.btn_item_order_comm = (Button) convertView
						.findViewById(R.id.btn_item_order_comm);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The comment button from the shared row layout is hidden on every row of this screen.
			holder.btn_item_order_comm.setVisibility(View.GONE);

			// 商品名
			holder.txt_item_order_goods_name.setText(orderlist.get(position).goods_name);
			// 商品价格
			holder.txt_item_order_goods_price.setText("￥"
					+ orderlist.get(position).price);
			// 商品规格
			holder.txt_item_order_goods_context.setText(orderlist.get(position).spe);
			// 商品数量
			holder.txt_item_order_goods_num.setText("x"
					+ orderlist.get(position).number);
			// 商品图片
			String photo = orderlist.get(position).picture;
			// A null or empty picture skips image loading entirely.
			if (!TextUtils.isEmpty(photo)) {
				// picture may hold several names separated by commas, and only the first is shown;
				// for example, "a.jpg,b.jpg" loads a.jpg. The chosen name is appended to the
				// pictures base URL.
				if (photo.contains(",")) {
					String picture = photo.split(",")[0];
					FinalBitmap bitmap = FinalBitmap
							.create(TuiOrderDetailsActivity.this);
					bitmap.display(holder.image_item_order_goods_photo,
							"http://203.0.113.10:8080/pictures/ms/" + picture);
				} else {
					FinalBitmap bitmap = FinalBitmap
							.create(TuiOrderDetailsActivity.this);
					bitmap.display(holder.image_item_order_goods_photo,
							"http://203.0.113.10:8080/pictures/ms/" + photo);
				}
			}

			return convertView;
		}

	}

	/**
	 * Reads the token from CacheUtils, with the empty string as the fallback.
	 */
	private String req_token() {
		String req_token = "";
		req_token = CacheUtils.getString(TuiOrderDetailsActivity.this,
				"req_token", "");
		return req_token;
	}
}
