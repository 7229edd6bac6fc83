/*
 * Shows a store's orders in a list filtered by one of five tabs, each tab sending its own status
 * string to an order query endpoint. onCreate builds the views and, if a cached request token
 * exists, loads status "0"; with no token it opens the login screen instead. StoreOrdersQuery
 * posts the token and status, parses the JSON reply, and on code 2000 with a data array replaces
 * orderlist and attaches a fresh adapter. The tab listener and pull-to-refresh share indexx, so a
 * refresh re-queries whichever tab was picked last. A non-cancelable progress dialog covers each
 * request until its reply is handled or the request fails.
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
 * 商家订单列表
 */
public class StoreOrderActivity extends Activity implements
		SwipyRefreshLayout.OnRefreshListener{
	/**
	 * Tab containers, one per order filter, plus the back button; all share myOnClickListener,
	 * which tells them apart by view id.
	 */
	private RelativeLayout image_myorder_back, rel_myorder_quan,
			rel_myorder_yifu, rel_myorder_daifu, rel_myorder_daishou,
			rel_myorder_wancheng;
	/**
	 * Tab labels, recolored on selection, and five indicator views of which only the selected
	 * tab's one stays visible.
	 */
	private TextView txt_myorder_quan, txt_myorder_yifu, txt_myorder_daifu,
			txt_myorder_daishou, txt_myorder_wancheng, txt_1, txt_2, txt_3,
			txt_4, txt_5;
	/**
	 * Holds the current tab's orders; null until the first successful query, then replaced by each
	 * later one, and read by the adapter and the item click handler by position.
	 */
	private List<MyOrderbean.Data> orderlist;
	private ListView list_storeorder;
	private SFProgrssDialog m_customProgrssDialog;
	private MyOrderAdapter myAdapter;
	private SwipyRefreshLayout swip_storeorder;
	/**
	 * Schedules the delayed refresh; its pending callbacks are cleared in onDestroy so none runs
	 * after the activity is gone.
	 */
	private Handler handler;
	/**
	 * Selected tab, 1 to 5; the status string sent for it is always indexx minus one, for example
	 * tab 3 sends "2".
	 */
	private int indexx = 1;
	/**
	 * Option codes passed to dataOption; both currently end the same way, by stopping the refresh
	 * spinner.
	 */
	private final int TOP_REFRESH = 1;
	private final int BOTTOM_REFRESH = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_store_order);
		App.getInstance().addActivity2List(this);
		Viewinit();
		// An empty cached token means no login, so the order query is skipped entirely rather than
		// sent without a token.
		if ("".equals(token())) {
			startActivity(new Intent(getApplicationContext(),
					LoginActivity.class));
		}else{
			StoreOrdersQuery("0");
		}
	}

	/**
	 * Looks up every view and wires listeners; it must run before any query, since the reply
	 * handler sets the adapter on list_storeorder.
	 */
	private void Viewinit() {
		handler = new Handler();
		list_storeorder = (ListView) findViewById(R.id.list_storeorder);
		swip_storeorder = (SwipyRefreshLayout) findViewById(R.id.swip_storeorder);
		swip_storeorder.setOnRefreshListener(this);
		rel_myorder_quan = (RelativeLayout) findViewById(R.id.rel_storeorder_quan);
		rel_myorder_yifu = (RelativeLayout) findViewById(R.id.rel_storeorder_yifu);
		rel_myorder_daifu = (RelativeLayout) findViewById(R.id.rel_storeorder_daifu);
		rel_myorder_daishou = (RelativeLayout) findViewById(R.id.rel_storeorder_daishou);
		rel_myorder_wancheng = (RelativeLayout) findViewById(R.id.rel_storeorder_wancheng);
		image_myorder_back = (RelativeLayout) findViewById(R.id.image_storeorder_back);

		txt_myorder_quan = (TextView) findViewById(R.id.txt_storeorder_quan);
		txt_myorder_yifu = (TextView) findViewById(R.id.txt_storeorder_yifu);
		txt_myorder_daifu = (TextView) findViewById(R.id.txt_storeorder_daifu);
		txt_myorder_daishou = (TextView) findViewById(R.id.txt_storeorder_daishou);
		txt_myorder_wancheng = (TextView) findViewById(R.id.txt_storeorder_wancheng);

		txt_1 = (TextView) findViewById(R.id.txt_1_store);
		txt_2 = (TextView) findViewById(R.id.txt_2_store);
		txt_3 = (TextView) findViewById(R.id.txt_3_store);
		txt_4 = (TextView) findViewById(R.id.txt_4_store);
		txt_5 = (TextView) findViewById(R.id.txt_5_store);
		rel_myorder_quan.setOnClickListener(myOnClickListener);
		rel_myorder_yifu.setOnClickListener(myOnClickListener);
		rel_myorder_daifu.setOnClickListener(myOnClickListener);
		rel_myorder_daishou.setOnClickListener(myOnClickListener);
		rel_myorder_wancheng.setOnClickListener(myOnClickListener);
		image_myorder_back.setOnClickListener(myOnClickListener);
		list_storeorder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The clicked position indexes orderlist directly, so the list shown and orderlist
				// must stay in step; the order id goes to the details screen as the "order_id"
				// extra.
				String order_id = orderlist.get(position).order_id;
				Intent intent = new Intent(StoreOrderActivity.this,StoreOrderDetailsActivity.class);
				intent.putExtra("order_id", order_id);
				startActivity(intent);
			}
		});
	}

	/**
	 * Adapts orderlist into rows; it reads the activity field on every call rather than a copy, so
	 * clearing or replacing orderlist changes what it reports.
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

		/**
		 * Returns the position itself rather than the order object; callers that need the order
		 * read orderlist instead.
		 */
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
			ViewHolder holder = null;
			// A recycled row already carries its ViewHolder as its tag, so the view lookups run
			// only when a new row is inflated.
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
				
				holder.item_myorder_shouname = (TextView) convertView.findViewById(R.id.item_myorder_shouname);
				holder.item_myorder_shouphone = (TextView) convertView.findViewById(R.id.item_myorder_shouphone);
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
			// add_time is taken as seconds and turned into milliseconds by appending three zeros,
			// e.g. "1234" becomes "1234000"; a non-numeric value makes parseLong throw.
			String time = orderlist.get(position).add_time+"000";
			// Formats as year-month-day hour:minute in the device's default time zone.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String date=sdf.format(new Date(Long.parseLong(time)));
			holder.item_myorder_name.setText(orderlist.get(position).store_name);
			holder.item_myorder_ordernum.setText(orderlist.get(position).order_sn);
			holder.item_myorder_time.setText(date);
			holder.item_myorder_storephone.setText(orderlist.get(position).store_contact);
			
			holder.item_myorder_shouname.setText(orderlist.get(position).name);
			holder.item_myorder_shouphone.setText(orderlist.get(position).contact);
			holder.item_myorder_address.setText(orderlist.get(position).address);
			// Shows the product count wrapped in a "total N items" phrase, e.g. 3 becomes 共3件商品.
			holder.item_myorder_goodsnum.setText("共"+orderlist.get(position).product_count+"件商品");
			holder.item_myorder_goodsprice.setText("￥"+orderlist.get(position).order_amount);
			
			return convertView;
		}
	}
	/**
	 * Caches one row's text views so getView can refill a recycled row without searching its view
	 * tree again.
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
	}

	/**
	 * Sends the request asynchronously; the callback runs later, so orderlist and the adapter are
	 * only updated once the reply is handled.
	 */
	private void StoreOrdersQuery(String status) {
		// Shown before the request starts and dismissed in each reply branch, the JSON error catch
		// and onFailure.
		showCustomProgrssDialog("");
		FinalHttp fianHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("req_token",token());
		params.put("status", status);
		fianHttp.post("http://203.0.113.10:8080/ms/StoreOrdersQuery", params,new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object response) {
							super.onSuccess(response);
							System.out.println("订单详情"+response);
							try {
								// The reply is expected as a JSON string; retCode is read first,
								// and a missing retCode throws JSONException, which the catch
								// handles.
								JSONObject json = new JSONObject((String) response);
								int retCode = json.getInt("retCode");
	                            // optJSONArray returns null when "data" is absent or is not an
	                            // array, which is how the empty case below is detected.
	                            JSONArray data=json.optJSONArray("data");
								if(retCode==2000){
	                               if(data!=null){
	                            	Gson gson = new Gson();  
	   								// The same raw string is parsed a second time with Gson to get
	   								// typed order objects; the org.json pass only checks the code
	   								// and data array.
	   								MyOrderbean bean = gson.fromJson((String) response,MyOrderbean.class);
	                            	orderlist=bean.data;
	                            	// A new adapter is built for each successful reply instead of
	                            	// reusing the old one, so the list always shows the newest
	                            	// orderlist.
	                            	myAdapter=new MyOrderAdapter(StoreOrderActivity.this);
	                            	list_storeorder.setAdapter(myAdapter);
	                            	DismissProgressDialog();
	                               }else {
	                            	   Utils.showToast(StoreOrderActivity.this, "没有订单");
	                            	   DismissProgressDialog();
	            					}
								}else {
			                            	// Code 4005 goes to the shared login invalidation
			                            	// helper; any other non-2000 code shows a toast
			                            	// instead.
			                            	if (retCode==4005) {
												Utils.loginInvalid(StoreOrderActivity.this);
												DismissProgressDialog();
											}else {
												Utils.showToast(StoreOrderActivity.this, "账号失效");
												DismissProgressDialog();
											}
								}
	                           
							} catch (JSONException e) {
								e.printStackTrace();
								DismissProgressDialog();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Utils.showToast(StoreOrderActivity.this, "网络出现状况，请稍后再试");
							DismissProgressDialog();
						}
					});
	}
	/**
	 * Creates the dialog lazily; after DismissProgressDialog nulls it, the next call builds a
	 * fresh one.
	 */
	private final void showCustomProgrssDialog(String msg) {
		if (m_customProgrssDialog == null) {
			m_customProgrssDialog = SFProgrssDialog.createProgrssDialog(this);
		}
		if (m_customProgrssDialog != null) {
			m_customProgrssDialog.setMessage(msg);
			m_customProgrssDialog.show();
			// Not cancelable, so the user cannot close it with back while a request is pending.
			m_customProgrssDialog.setCancelable(false);
		}
	}

	private final void DismissProgressDialog() {
		if (m_customProgrssDialog != null) {
			m_customProgrssDialog.dismiss();
			// Nulling the field lets repeated dismiss calls do nothing and forces
			// showCustomProgrssDialog to recreate the dialog.
			m_customProgrssDialog = null;
		}
	}
	/**
	 * Reads the login token from the cache, defaulting to an empty string, which onCreate treats
	 * as logged out.
	 */
	private String token() {
		String req_token = CacheUtils.getString(this, "req_token", "");
		return req_token;
	}
	/** 结束下拉刷新状态 */
	private void dataOption(int option) {
		switch (option) {
		case TOP_REFRESH:
			break;

		case BOTTOM_REFRESH:
			break;

		default:
			break;
		}
		// Runs whatever option is passed, stopping the swipe layout's refresh spinner.
		swip_storeorder.setRefreshing(false);
	}
	/**
	 * Each tab case highlights its label in pink, blacks out the others, shows only its indicator,
	 * stores its number in indexx and re-queries with the matching status.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rel_storeorder_quan:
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
				// When orders are already loaded the list is emptied and the adapter notified
				// first, so old orders vanish while the new query runs; myAdapter exists whenever
				// orderlist is non-null because both are set together on success.
				if (orderlist!=null) {
					orderlist.clear();
					myAdapter.notifyDataSetChanged();
					StoreOrdersQuery("0");
				}else {
					StoreOrdersQuery("0");
				}
				break;
			case R.id.rel_storeorder_yifu:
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
				indexx =2;
				if (orderlist!=null) {
					orderlist.clear();
					myAdapter.notifyDataSetChanged();
					StoreOrdersQuery("1");
				}else{
					StoreOrdersQuery("1");
				}
				
				break;
			case R.id.rel_storeorder_daifu:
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
				indexx =3;
				if (orderlist!=null) {
					orderlist.clear();
					myAdapter.notifyDataSetChanged();
					StoreOrdersQuery("2");
				}else{
					StoreOrdersQuery("2");
				}
				
				break;
			case R.id.rel_storeorder_daishou:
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
				indexx =4;
				if (orderlist!=null) {
					orderlist.clear();
					myAdapter.notifyDataSetChanged();
					StoreOrdersQuery("3");
				}else{
					StoreOrdersQuery("3");
				}
				break;
			case R.id.rel_storeorder_wancheng:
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
				indexx =5;
				if (orderlist!=null) {
					orderlist.clear();
					myAdapter.notifyDataSetChanged();
					StoreOrdersQuery("4");
				}else{
					StoreOrdersQuery("4");
				}
				break;
			case R.id.image_storeorder_back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Pull-to-refresh from the top; the query starts after a 2000 ms delay on the main thread via
	 * handler.
	 */
	@Override
	public void onRefresh(int index) {
		handler.postDelayed(new Runnable() {
			//上接口刷新数据
			@Override
			public void run() {
				// indexx picks the status to reload, following the same mapping as the tabs: tab 1
				// sends "0" up to tab 5 sending "4".
				if (indexx ==1) {
					StoreOrdersQuery("0");
					// The spinner is stopped and the done toast shown right after the query is
					// sent, not after its reply arrives.
					dataOption(TOP_REFRESH);
					Utils.showToast(StoreOrderActivity.this, "刷新完成");
				}else if(indexx==2){
					StoreOrdersQuery("1");
					dataOption(TOP_REFRESH);
					Utils.showToast(StoreOrderActivity.this, "刷新完成");
				}else if(indexx==3){
					StoreOrdersQuery("2");
					dataOption(TOP_REFRESH);
					Utils.showToast(StoreOrderActivity.this, "刷新完成");
				}else if(indexx==4){
					StoreOrdersQuery("3");
					dataOption(TOP_REFRESH);
					Utils.showToast(StoreOrderActivity.this, "刷新完成");
				}else if(indexx==5){
					StoreOrdersQuery("4");
					dataOption(TOP_REFRESH);
					Utils.showToast(StoreOrderActivity.this, "刷新完成");
				}
			}

		}, 2000);
	}

	/**
	 * Loading more from the bottom does nothing, so a bottom pull never fetches data.
	 */
	@Override
	public void onLoad(int index) {
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes all pending callbacks and messages, so a queued refresh cannot
		// query after destruction.
		handler.removeCallbacksAndMessages(null);
	}
}
