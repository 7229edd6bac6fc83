/*
 * Shows the signed-in user's messages in a list backed by a server query. onCreate builds the
 * views and, if no token is cached, opens LoginActivity; otherwise it loads type "1" messages. The
 * two tab buttons restyle themselves and reload with type "1" or "0". A successful reply (retCode
 * 2000) replaces the shared list field and sets a new MyAdapter, which reads rows straight from
 * that field. Pulling to refresh only waits two seconds, stops the indicator and shows a toast,
 * without fetching again.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.swipyrefreshlayoutdome.view.SwipyRefreshLayout;
import com.google.gson.Gson;
import com.velmelio.storems.R;
import com.velmelio.storems.domain.Messagebean;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends Activity implements SwipyRefreshLayout.OnRefreshListener{
	private RelativeLayout iamge_message_back;
	private Button btn_message_sys,btn_message_order;
	private ListView list_mycollection;
	private SwipyRefreshLayout swip_message;
	private Handler handler;
	private final int TOP_REFRESH = 1;
	private final int BOTTOM_REFRESH = 2;
	/**
	 * Shared with MyAdapter. It stays null until the first successful reply, and the adapter is
	 * only created after this is assigned, so getCount never sees it unset.
	 */
	private List<Messagebean.Data> list;
	private  MyAdapter myAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		App.getInstance().addActivity2List(this);
		ViewInit();
		// token() passes "" as the cache default, so this branch is taken when no token has been
		// stored.
		if ("".equals(token())) {
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		}else {
			// Loads type "1" first, matching the order tab, which the click handler treats as the
			// type "1" view.
			UserMessageQuery("1");
		}
	}
	private void ViewInit() {
		handler = new Handler();
		iamge_message_back = (RelativeLayout) findViewById(R.id.iamge_message_back);
		btn_message_sys = (Button) findViewById(R.id.btn_message_sys);
		btn_message_order = (Button) findViewById(R.id.btn_message_order);
		list_mycollection = (ListView) findViewById(R.id.list_mycollection);
		swip_message = (SwipyRefreshLayout) findViewById(R.id.swip_message);
		swip_message.setOnRefreshListener(this);
		btn_message_sys.setOnClickListener(myOnclick);
		btn_message_order.setOnClickListener(myOnclick);
		iamge_message_back.setOnClickListener(myOnclick);
	}
	/**
	 * Posts the token and message type. The reply is parsed twice: once as a JSONObject to read
	 * retCode, then by Gson into Messagebean. Codes other than 2000 and 4005 leave the screen
	 * unchanged. A malformed body only prints the stack trace.
	 */
	private void UserMessageQuery(String type) {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("req_token", token());
		params.put("type", type);
		finalHttp.post("http://203.0.113.10:8080/ms/UserMessageQuery", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("我的消息"+t);
				try { 
					JSONObject jsonObject = new JSONObject((String) t);
					int retCode = jsonObject.getInt("retCode");
					if (retCode== 2000) {
						Gson gson = new Gson();
					  Messagebean  bean =gson.fromJson((String) t, Messagebean.class);
					  list = bean.data;
					   // A fresh adapter is built on each reload so the ListView rebinds to the
					   // new list.
					   myAdapter = new MyAdapter(MessageActivity.this);
					  list_mycollection.setAdapter(myAdapter);
						
					}else if (retCode==4005) {
						Utils.loginInvalid(MessageActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private View.OnClickListener myOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iamge_message_back:
				finish();
				break;
			case R.id.btn_message_order://订单
				// Swaps the backgrounds and text colours of the two tabs so that the tapped tab
				// shows pink text (255,103,145) and the other shows white text.
				btn_message_order.setBackgroundResource(R.drawable.btn_l_xu);
				btn_message_sys.setTextColor(Color.WHITE);
				btn_message_sys.setBackgroundResource(R.drawable.btn_r_shi);
				btn_message_order.setTextColor(Color.rgb(255,103,145));
				UserMessageQuery("1");
				break;
			case R.id.btn_message_sys://系统
				btn_message_order.setBackgroundResource(R.drawable.btn_l_shi);
				btn_message_sys.setTextColor(Color.rgb(255,103,145));
				btn_message_sys.setBackgroundResource(R.drawable.btn_r_xu);
				btn_message_order.setTextColor(Color.WHITE);
				UserMessageQuery("0");
				break;
			default:
				break;
			}
			
		}
	};


	private void dataOption(int option) {
		switch (option) {
		case TOP_REFRESH:
			break;
		case BOTTOM_REFRESH:
			break;
		}
		// Ends the swipe indicator, whichever option is passed.
		swip_message.setRefreshing(false);
	}
	private String token() {
		String req_token = CacheUtils.getString(this, "req_token", "");
		return req_token;
	}
	@Override
	public void onRefresh(int index) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dataOption(TOP_REFRESH);
				Utils.showToast(MessageActivity.this, "刷新完成");
			}
		}, 2000);
	}

	@Override
	public void onLoad(int index) {

	}
	/**
	 * Holds the three TextViews of one row. It is stored as the row view's tag so recycled rows
	 * skip findViewById.
	 */
	public  final class ViewHolder{
		public TextView txt_item_message_head;
		public TextView txt_item_message_content;
		public TextView txt_item_message_time;
	}
	private class MyAdapter extends BaseAdapter{
		LayoutInflater inflater;
		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		public int getCount() {
			// The row count comes directly from the activity's current list.
			return list.size();
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means no recycled row is available, so a row is inflated and its
			// holder is attached. Otherwise the holder is reused from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView=inflater.inflate(R.layout.item_message, null);
				holder.txt_item_message_head=(TextView)convertView.findViewById(R.id.txt_item_message_head);
				holder.txt_item_message_content = (TextView) convertView.findViewById(R.id.txt_item_message_content);
				holder.txt_item_message_time = (TextView) convertView.findViewById(R.id.txt_item_message_time);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt_item_message_head.setText(list.get(position).title);
			holder.txt_item_message_content.setText(list.get(position).content);
			// add_time is in seconds; append "000" to get milliseconds
			String  time= list.get(position).add_time+"000";
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	        // For example, an add_time of 1700000000 becomes 1700000000000 ms. This is formatted
	        // in the device's default time zone. java.sql.Date extends java.util.Date, so
	        // SimpleDateFormat accepts it.
	        String date = sdf.format(new Date(Long.parseLong(time)));
			holder.txt_item_message_time.setText(date);
			return convertView;
		}
	}

}
