/*
 * Shows the signed-in user's orders in a list that five status tabs filter, loaded from the server
 * with the stored request token. A tab click and onResume both highlight one tab, show its
 * indicator, clear the current rows and call UserOrdersQuery with a status string from "0" to "4".
 * A pull-to-refresh repeats the query for the current tab. A successful reply is mapped into
 * orderlist, and a new MyOrderAdapter is attached that reads that shared list for every row.
 * selectIndex (0-4) and indexx (1-5) both track the chosen tab and are set together. Tapping a row
 * opens that order's details for a result.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.swipyrefreshlayoutdome.view.SwipyRefreshLayout;
import com.google.gson.Gson;
import com.velmelio.storems.R;
import com.velmelio.storems.domain.MyOrderbean;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.SFProgrssDialog;
import com.velmelio.storems.utils.Utils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @描述：我的订单
 */
public class MyOrderActivity extends Activity implements
		SwipyRefreshLayout.OnRefreshListener {

	/**
	 * Tab containers. Each is a click target in myOnClickListener, and the adjacent comment gives
	 * its status.
	 */
	private RelativeLayout rel_myorder_quan;// 全部
	private RelativeLayout rel_myorder_yifu;// 已付
	private RelativeLayout rel_myorder_daifu;// 待付
	private RelativeLayout rel_myorder_daishou;// 待收
	private RelativeLayout rel_myorder_wancheng;// 完成

	private RelativeLayout image_myorder_back;// 返回

	/**
	 * Tab labels. The selected tab is drawn in rgb(255, 118, 149) and the others in black.
	 */
	private TextView txt_myorder_quan;// 全部
	private TextView txt_myorder_yifu;// 已付
	private TextView txt_myorder_daifu;// 待付
	private TextView txt_myorder_daishou;// 待收
	private TextView txt_myorder_wancheng;// 完成

	/**
	 * Indicators under the tabs. Exactly one is VISIBLE, the one matching the selected tab.
	 */
	private TextView txt_1, txt_2, txt_3, txt_4, txt_5;// 选中下标

	/**
	 * Orders for the current tab. It stays null until the first successful query and is replaced
	 * by a new list on each success.
	 */
	private List<MyOrderbean.Data> orderlist;

	private ListView list_myorder;

	private SFProgrssDialog m_customProgrssDialog;// 加载框

	private MyOrderAdapter myAdapter;

	private SwipyRefreshLayout swip_myorder;

	/**
	 * Passed to dataOption, whose default branch handles every value the same way.
	 */
	private final int TOP_REFRESH = 0x01;

	private final int BOTTOM_REFRESH = 0x02;

	private Handler handler;

	/**
	 * Current tab numbered 1-5. onRefresh maps it to a status by subtracting one, so indexx 3
	 * re-queries status "2".
	 */
	private int indexx = 1;

	/**
	 * Current tab numbered 0-4, equal to the status string sent. onResume uses it to rebuild the
	 * tab state.
	 */
	private int selectIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_order);
		// Registers this activity with the application-wide activity list kept by App.
		App.getInstance().addActivity2List(this);

		Viewinit();
		// CacheUtils returns "" when no token is stored, so the empty string means the user is not
		// logged in. LoginActivity is started on top, and this activity is not finished.
		if ("".equals(token())) {
			startActivity(new Intent(getApplicationContext(),
					LoginActivity.class));
		} else {
			UserOrdersQuery("0");
		}

	}


	// 初始化控件
	private void Viewinit() {
		// Created on the main thread, so runnables posted by onRefresh run on the UI thread.
		handler = new Handler();
		rel_myorder_quan = (RelativeLayout) findViewById(R.id.rel_myorder_quan);
		rel_myorder_yifu = (RelativeLayout) findViewById(R.id.rel_myorder_yifu);
		rel_myorder_daifu = (RelativeLayout) findViewById(R.id.rel_myorder_daifu);
		rel_myorder_daishou = (RelativeLayout) findViewById(R.id.rel_myorder_daishou);
		rel_myorder_wancheng = (RelativeLayout) findViewById(R.id.rel_myorder_wancheng);

		image_myorder_back = (RelativeLayout) findViewById(R.id.image_myorder_back);

		txt_myorder_quan = (TextView) findViewById(R.id.txt_myorder_quan);
		txt_myorder_yifu = (TextView) findViewById(R.id.txt_myorder_yifu);
		txt_myorder_daifu = (TextView) findViewById(R.id.txt_myorder_daifu);
		txt_myorder_daishou = (TextView) findViewById(R.id.txt_myorder_daishou);
		txt_myorder_wancheng = (TextView) findViewById(R.id.txt_myorder_wancheng);

		list_myorder = (ListView) findViewById(R.id.list_myorder);

		swip_myorder = (SwipyRefreshLayout) findViewById(R.id.swip_myorder);
		// Pull gestures call onRefresh or onLoad on this activity.
		swip_myorder.setOnRefreshListener(this);

		txt_1 = (TextView) findViewById(R.id.txt_1);
		txt_2 = (TextView) findViewById(R.id.txt_2);
		txt_3 = (TextView) findViewById(R.id.txt_3);
		txt_4 = (TextView) findViewById(R.id.txt_4);
		txt_5 = (TextView) findViewById(R.id.txt_5);

		rel_myorder_quan.setOnClickListener(myOnClickListener);
		rel_myorder_yifu.setOnClickListener(myOnClickListener);
		rel_myorder_daifu.setOnClickListener(myOnClickListener);
		rel_myorder_daishou.setOnClickListener(myOnClickListener);
		rel_myorder_wancheng.setOnClickListener(myOnClickListener);

		image_myorder_back.setOnClickListener(myOnClickListener);
		// Row positions index straight into orderlist, because the adapter's getCount is
		// orderlist.size().
		list_myorder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String order_id = orderlist.get(position).order_id;

				Intent intent1 = new Intent(MyOrderActivity.this,
						OrderDetailsActivity.class);
				intent1.putExtra("order_id", order_id);
				// Request code 2000. onActivityResult reacts to the result code returned by the
				// details screen.
				startActivityForResult(intent1, 2000);
			}
		});
	}

	/**
	 * Shared by all five tabs and the back button. Each tab case follows the same order: highlight
	 * the label, show its indicator, set indexx, reload with its status, then record selectIndex.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rel_myorder_quan:// 全部

				txt_myorder_quan.setTextColor(Color.rgb(255, 118, 149));
				txt_myorder_yifu.setTextColor(Color.rgb(0, 0, 0));
				txt_myorder_daifu.setTextColor(Color.rgb(0, 0, 0));
				txt_myorder_daishou.setTextColor(Color.rgb(0, 0, 0));
				txt_myorder_wancheng.setTextColor(Color.rgb(0, 0, 0));

				txt_1.setVisibility(View.VISIBLE);
				txt_2.setVisibility(View.GONE);
				txt_3.setVisibility(View.GONE);
				txt_4.setVisibility(View.GONE);
				txt_5.setVisibility(View.GONE);
				indexx = 1;

				// orderlist is non-null only after a successful load, and that same step creates
				// myAdapter. Clearing and notifying removes the old rows at once while the new
				// query runs.
				if (orderlist != null) {
					orderlist.clear();
					myAdapter.notifyDataSetChanged();
					UserOrdersQuery("0");
				} else {
					UserOrdersQuery("0");
				}
				// Kept as the status number, so onResume restores this tab after returning from
				// another screen.
				selectIndex = 0;
				break;
			case R.id.rel_myorder_yifu:// 已付

				txt_myorder_quan.setTextColor(Color.rgb(0, 0, 0));
				txt_myorder_yifu.setTextColor(Color.rgb(255, 118, 149));
				txt_myorder_daifu.setTextColor(Color.rgb(0, 0, 0));
				txt_myorder_daishou.setTextColor(Color.rgb(0, 0, 0));
				txt_myorder_wancheng.setTextColor(Color.rgb(0, 0, 0));

				txt_1.setVisibility(View.GONE);
				txt_2.setVisibility(View.VISIBLE);
				txt_3.setVisibility(View.GONE);
				txt_4.setVisibility(View.GONE);
				txt_5.setVisibility(View.GONE);
				indexx = 2;

				if (orderlist != null) {
					orderlist.clear();
					myAdapter.notifyDataSetChanged();
					// Status "1" lists paid orders, the same value that onActivityResult and
					// onResume use for this tab.
					UserOrdersQuery("1");
				} else {
					UserOrdersQuery("1");
				}
				selectIndex = 1;
				break;
			case R.id.rel_myorder_daifu:// 待付

				txt_myorder_quan.setTextColor(Color.rgb(0, 0, 0));
				txt_myorder_yifu.setTextColor(Color.rgb(0, 0, 0));
				txt_myorder_daifu.setTextColor(Color.rgb(255, 118, 149));
				txt_myorder_daishou.setTextColor(Color.rgb(0, 0, 0));
				txt_myorder_wancheng.setTextColor(Color.rgb(0, 0, 0));

				txt_1.setVisibility(View.GONE);
				txt_2.setVisibility(View.GONE);
				txt_3.setVisibility(View.VISIBLE);
				txt_4.setVisibility(View.GONE);
				txt_5.setVisibility(View.GONE);
				indexx = 3;

				if (orderlist != null) {
					orderlist.clear();
					myAdapter.notifyDataSetChanged();
					UserOrdersQuery("2");
				} else {
					UserOrdersQuery("2");
				}
				selectIndex = 2;

				break;
			case R.id.rel_myorder_daishou:// 待收

				txt_myorder_quan.setTextColor(Color.rgb(0, 0, 0));
				txt_myorder_yifu.setTextColor(Color.rgb(0, 0, 0));
				txt_myorder_daifu.setTextColor(Color.rgb(0, 0, 0));
				txt_myorder_daishou.setTextColor(Color.rgb(255, 118, 149));
				txt_myorder_wancheng.setTextColor(Color.rgb(0, 0, 0));

				txt_1.setVisibility(View.GONE);
				txt_2.setVisibility(View.GONE);
				txt_3.setVisibility(View.GONE);
				txt_4.setVisibility(View.VISIBLE);
				txt_5.setVisibility(View.GONE);
				indexx = 4;

				if (orderlist != null) {
					orderlist.clear();
					myAdapter.notifyDataSetChanged();
					UserOrdersQuery("3");
				} else {
					UserOrdersQuery("3");
				}
				selectIndex = 3;

				break;
			case R.id.rel_myorder_wancheng:// 完成

				txt_myorder_quan.setTextColor(Color.rgb(0, 0, 0));
				txt_myorder_yifu.setTextColor(Color.rgb(0, 0, 0));
				txt_myorder_daifu.setTextColor(Color.rgb(0, 0, 0));
				txt_myorder_daishou.setTextColor(Color.rgb(0, 0, 0));
				txt_myorder_wancheng.setTextColor(Color.rgb(255, 118, 149));

				txt_1.setVisibility(View.GONE);
				txt_2.setVisibility(View.GONE);
				txt_3.setVisibility(View.GONE);
				txt_4.setVisibility(View.GONE);
				txt_5.setVisibility(View.VISIBLE);
				indexx = 5;

				if (orderlist != null) {
					orderlist.clear();
					myAdapter.notifyDataSetChanged();
					UserOrdersQuery("4");
				} else {
					UserOrdersQuery("4");
				}
				selectIndex = 4;

				break;
			case R.id.image_myorder_back:// 返回
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Creates the dialog lazily. DismissProgressDialog nulls the field, so every request after a
	 * dismissal builds a fresh dialog.
	 */
	private final void showCustomProgrssDialog(String msg) {
		if (null == m_customProgrssDialog) {
			m_customProgrssDialog = SFProgrssDialog
					.createProgrssDialog(MyOrderActivity.this);
		}

		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.setMessage(msg);
			m_customProgrssDialog.show();
			// Not cancelable, so the back key cannot close the dialog while a request is pending.
			m_customProgrssDialog.setCancelable(false);
		}
	}

	/**
	 * Safe to call more than once per request, because the null check skips the dialog after it
	 * has been released.
	 */
	private final void DismissProgressDialog() {
		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.dismiss();
			m_customProgrssDialog = null;
		}
	}

	/**
	 * 
	 * @param status
	 *            状态
	 */
	private void UserOrdersQuery(String status) {
		// The dialog stays up until one of the callback branches below dismisses it.
		showCustomProgrssDialog("");
		FinalHttp fianHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// Both values are sent as form fields in a POST body.
		params.put("req_token", token());
		params.put("status", status);

		fianHttp.post(
				"http://203.0.113.10:8080/ms/UserOrdersQuery",
				params, new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println("订单详情" + t);
						try {
							// The reply is parsed twice: as a JSONObject to read retCode and check
							// the data array, then with Gson into MyOrderbean for the rows.
							JSONObject json = new JSONObject((String) t);
							int retCode = json.getInt("retCode");

							JSONArray data = json.optJSONArray("data");
							// retCode 2000 means success. A reply without a data array shows a "no
							// orders" toast and leaves the current list as it is.
							if (retCode == 2000) {
								if (data != null) {
									Gson gson = new Gson();
									MyOrderbean entity = gson.fromJson(
											(String) t, MyOrderbean.class);

									orderlist = entity.data;

									// Each success attaches a new adapter rather than notifying
									// the old one, so the ListView always reads the newly assigned
									// orderlist.
									myAdapter = new MyOrderAdapter(
											MyOrderActivity.this);
									list_myorder.setAdapter(myAdapter);
									DismissProgressDialog();
								} else {
									Utils.showToast(MyOrderActivity.this,
											"没有订单");
									DismissProgressDialog();

								}
							}else if(retCode == 4005){
								DismissProgressDialog();
								Utils.loginInvalid(MyOrderActivity.this);
							} else {
								Utils.showToast(MyOrderActivity.this, "账号失效");
								DismissProgressDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							DismissProgressDialog();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						DismissProgressDialog();
						Utils.showToast(MyOrderActivity.this, "连接服务器失败...请检查网络");
					}

				});
	}

	/**
	 * Reads the activity's orderlist field directly rather than holding its own copy, so clearing
	 * that list empties the view once notified.
	 */
	private class MyOrderAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyOrderAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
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
			// Standard view-holder reuse: the row is inflated and its nine TextViews looked up
			// only when convertView is null. Recycled rows take them from the tag.
			ViewHolder holder = null;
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

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// add_time 为秒，补 "000" 转为毫秒
			String time = orderlist.get(position).add_time + "000";
			// A new formatter is built for each row. java.sql.Date is a java.util.Date, so it
			// formats as minutes-precision local time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// For example, add_time "12" becomes "12000" and is parsed as 12000 ms. A non-numeric
			// or null add_time would make parseLong throw NumberFormatException.
			String date = sdf.format(new Date(Long.parseLong(time)));

			holder.item_myorder_name.setText(orderlist.get(position).store_name);
			holder.item_myorder_ordernum
					.setText(orderlist.get(position).order_sn);
			holder.item_myorder_time.setText(date);
			holder.item_myorder_storephone.setText(orderlist.get(position).store_contact);
			holder.item_myorder_shouname.setText(orderlist.get(position).name);
			holder.item_myorder_shouphone
					.setText(orderlist.get(position).contact);
			holder.item_myorder_address
					.setText(orderlist.get(position).address);

			// Displayed as "共N件商品", for example "共3件商品" when product_count is 3.
			holder.item_myorder_goodsnum
					.setText("共" + orderlist.get(position).product_count
							+ "件商品");
			holder.item_myorder_goodsprice.setText("￥"
					+ orderlist.get(position).order_amount);

			return convertView;
		}
	}

	/**
	 * Holds the row's TextViews so getView avoids repeated findViewById calls on recycled rows.
	 */
	public final class ViewHolder {
		public TextView item_myorder_name;// 门店名称
		public TextView item_myorder_ordernum;// 订单号
		public TextView item_myorder_time;// 时间
		public TextView item_myorder_storephone;// 门店电话
		public TextView item_myorder_shouname;// 收货人
		public TextView item_myorder_shouphone;// 收货人电话
		public TextView item_myorder_address;// 地址
		public TextView item_myorder_goodsnum;// 商品数量
		public TextView item_myorder_goodsprice;// 商品总金额
	}

	// 上/下拉配置：结束刷新状态
	private void dataOption(int option) {
		// Every option reaches the default branch, which only stops the refresh spinner.
		switch (option) {
		default:
			swip_myorder.setRefreshing(false);
			break;
		}
	}

	private String token() {
		// Read from CacheUtils under "req_token", with "" as the default when nothing is cached.
		String req_token = CacheUtils.getString(this, "req_token", "");
		return req_token;
	}

	// 上/下拉处理
	@Override
	public void onRefresh(int index) {

		// Waits 2000 ms, then re-queries the current tab. The spinner is stopped right after the
		// request is sent, while the progress dialog covers the wait for the reply.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// indexx outside 1-5 matches no branch, so nothing is queried and the spinner
				// keeps turning.
				if (indexx == 1) {
					UserOrdersQuery("0");
					dataOption(TOP_REFRESH);
					Utils.showToast(MyOrderActivity.this, "刷新完成");
				} else if (indexx == 2) {
					UserOrdersQuery("1");
					dataOption(TOP_REFRESH);
					Utils.showToast(MyOrderActivity.this, "刷新完成");
				} else if (indexx == 3) {
					UserOrdersQuery("2");
					dataOption(TOP_REFRESH);
					Utils.showToast(MyOrderActivity.this, "刷新完成");
				} else if (indexx == 4) {
					UserOrdersQuery("3");
					dataOption(TOP_REFRESH);
					Utils.showToast(MyOrderActivity.this, "刷新完成");
				} else if (indexx == 5) {
					UserOrdersQuery("4");
					dataOption(TOP_REFRESH);
					Utils.showToast(MyOrderActivity.this, "刷新完成");
				}
			}
		}, 2000);
	}

	/**
	 * Bottom pull is accepted but does nothing, so the list has no paging.
	 */
	@Override
	public void onLoad(int index) {

	}

	/*
	 * 返回状态跟新页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Switches on the result code, not the request code. A details screen that returns 2000
		// switches the view to the paid tab (status "1").
		switch (resultCode) {
		case 2000:
			if (orderlist != null) {
				orderlist.clear();
				myAdapter.notifyDataSetChanged();
				UserOrdersQuery("1");
			} else {
				UserOrdersQuery("1");
			}
			// onResume runs after onActivityResult, so setting selectIndex here makes onResume
			// re-apply the paid tab's styling and query.
			selectIndex = 1;
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		/*
		 * 全部：0； 已付款：1； 待付款：2； 待收货：3 完成 ：4
		 */

		if (selectIndex == 0) {
			txt_myorder_quan.setTextColor(Color.rgb(255, 118, 149));
			txt_myorder_yifu.setTextColor(Color.rgb(0, 0, 0));
			txt_myorder_daifu.setTextColor(Color.rgb(0, 0, 0));
			txt_myorder_daishou.setTextColor(Color.rgb(0, 0, 0));
			txt_myorder_wancheng.setTextColor(Color.rgb(0, 0, 0));

			txt_1.setVisibility(View.VISIBLE);
			txt_2.setVisibility(View.GONE);
			txt_3.setVisibility(View.GONE);
			txt_4.setVisibility(View.GONE);
			txt_5.setVisibility(View.GONE);
			indexx = 1;

			if (orderlist != null) {
				orderlist.clear();
				myAdapter.notifyDataSetChanged();
				UserOrdersQuery("0");
			} else {
				UserOrdersQuery("0");
			}
		} else if (selectIndex == 1) {
			txt_myorder_quan.setTextColor(Color.rgb(0, 0, 0));
			txt_myorder_yifu.setTextColor(Color.rgb(255, 118, 149));
			txt_myorder_daifu.setTextColor(Color.rgb(0, 0, 0));
			txt_myorder_daishou.setTextColor(Color.rgb(0, 0, 0));
			txt_myorder_wancheng.setTextColor(Color.rgb(0, 0, 0));

			txt_1.setVisibility(View.GONE);
			txt_2.setVisibility(View.VISIBLE);
			txt_3.setVisibility(View.GONE);
			txt_4.setVisibility(View.GONE);
			txt_5.setVisibility(View.GONE);
			indexx = 2;

			if (orderlist != null) {
				orderlist.clear();
				myAdapter.notifyDataSetChanged();
				UserOrdersQuery("1");
			} else {
				UserOrdersQuery("1");
			}
		} else if (selectIndex == 2) {
			txt_myorder_quan.setTextColor(Color.rgb(0, 0, 0));
			txt_myorder_yifu.setTextColor(Color.rgb(0, 0, 0));
			txt_myorder_daifu.setTextColor(Color.rgb(255, 118, 149));
			txt_myorder_daishou.setTextColor(Color.rgb(0, 0, 0));
			txt_myorder_wancheng.setTextColor(Color.rgb(0, 0, 0));

			txt_1.setVisibility(View.GONE);
			txt_2.setVisibility(View.GONE);
			txt_3.setVisibility(View.VISIBLE);
			txt_4.setVisibility(View.GONE);
			txt_5.setVisibility(View.GONE);
			indexx = 3;

			if (orderlist != null) {
				orderlist.clear();
				myAdapter.notifyDataSetChanged();
				UserOrdersQuery("2");
			} else {
				UserOrdersQuery("2");
			}
		} else if (selectIndex == 3) {
			txt_myorder_quan.setTextColor(Color.rgb(0, 0, 0));
			txt_myorder_yifu.setTextColor(Color.rgb(0, 0, 0));
			txt_myorder_daifu.setTextColor(Color.rgb(0, 0, 0));
			txt_myorder_daishou.setTextColor(Color.rgb(255, 118, 149));
			txt_myorder_wancheng.setTextColor(Color.rgb(0, 0, 0));

			txt_1.setVisibility(View.GONE);
			txt_2.setVisibility(View.GONE);
			txt_3.setVisibility(View.GONE);
			txt_4.setVisibility(View.VISIBLE);
			txt_5.setVisibility(View.GONE);
			indexx = 4;

			if (orderlist != null) {
				orderlist.clear();
				myAdapter.notifyDataSetChanged();
				UserOrdersQuery("3");
			} else {
				UserOrdersQuery("3");
			}
		} else if (selectIndex == 4) {
			txt_myorder_quan.setTextColor(Color.rgb(0, 0, 0));
			txt_myorder_yifu.setTextColor(Color.rgb(0, 0, 0));
			txt_myorder_daifu.setTextColor(Color.rgb(0, 0, 0));
			txt_myorder_daishou.setTextColor(Color.rgb(0, 0, 0));
			txt_myorder_wancheng.setTextColor(Color.rgb(255, 118, 149));

			txt_1.setVisibility(View.GONE);
			txt_2.setVisibility(View.GONE);
			txt_3.setVisibility(View.GONE);
			txt_4.setVisibility(View.GONE);
			txt_5.setVisibility(View.VISIBLE);
			indexx = 5;

			if (orderlist != null) {
				orderlist.clear();
				myAdapter.notifyDataSetChanged();
				UserOrdersQuery("4");
			} else {
				UserOrdersQuery("4");
			}
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending refresh runnable so it cannot run against a destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}
}
