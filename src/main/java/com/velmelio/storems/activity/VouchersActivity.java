/*
 * Shows the signed-in user's coupons in a pull-to-refresh list. onCreate builds the views,
 * registers the screen with App and shows a progress dialog. It then either opens LoginActivity
 * for a result or posts CouponsQuery with the cached token. A reply with retCode 2000 is parsed
 * with Gson into the shared list field, which MyAdapter reads for its count and rows, so the
 * adapter is created only after list is set. Pull-to-refresh waits two seconds and posts the query
 * again, and tapping any row opens PosterActivity.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.swipyrefreshlayoutdome.view.SwipyRefreshLayout;
import com.google.gson.Gson;
import com.velmelio.storems.R;
import com.velmelio.storems.domain.CouponsTemplateQuerybean;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.SFProgrssDialog;
import com.velmelio.storems.utils.Utils;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class VouchersActivity extends Activity implements
		SwipyRefreshLayout.OnRefreshListener {
	private SwipyRefreshLayout swip_vouchers;
	private ListView list_vouchers;
	private MyAdapter myAdapter;
	private RelativeLayout image_vouchers_back;
	private Handler handler;
	/**
	 * Refresh type codes handed to dataOption; only TOP_REFRESH is ever passed, and neither code
	 * changes what dataOption does.
	 */
	private final int TOP_REFRESH = 1;
	private final int BOTTOM_REFRESH = 2;

	/**
	 * Rows from the last successful reply, replaced as a whole on each success; it stays null
	 * until the first success.
	 */
	private List<CouponsTemplateQuerybean.Data> list;

	/**
	 * Created on first show and nulled on dismiss, so each show after a dismiss builds a fresh
	 * dialog.
	 */
	private SFProgrssDialog m_customProgrssDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.activity_vouchers);
		Viewinit();
		App.getInstance().addActivity2List(VouchersActivity.this);
		// The dialog goes up before the token check, so both branches must close it; the
		// logged-out branch closes it at once.
		showCustomProgrssDialog("");
		// CacheUtils returns the default "" when no token is cached, which counts as logged out.
		if ("".equals(token())) { // 未登录
			DismissProgressDialog();
			// Request code 1111; onActivityResult reloads only when the returned result code is
			// also 1111.
			startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), 1111);

		} else {
			CouponsQuery();
		}
	}

	private void Viewinit() {
		handler = new Handler();
		swip_vouchers = (SwipyRefreshLayout) findViewById(R.id.swip_vouchers);
		swip_vouchers.setOnRefreshListener(this);
		list_vouchers = (ListView) findViewById(R.id.list_vouchers);
		list_vouchers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The position is not used, so every row opens the same screen with no extras.
				Intent intent = new Intent(VouchersActivity.this,PosterActivity.class);
				startActivity(intent);
			}
		});

		image_vouchers_back= (RelativeLayout) findViewById(R.id.image_vouchers_back);
		image_vouchers_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private final void showCustomProgrssDialog(String msg) {
		if (m_customProgrssDialog == null) {
			m_customProgrssDialog = SFProgrssDialog
					.createProgrssDialog(VouchersActivity.this);
		}
		// Guards against createProgrssDialog giving back null, in which case nothing is shown.
		if (m_customProgrssDialog != null) {
			m_customProgrssDialog.setMessage(msg);
			m_customProgrssDialog.show();
			m_customProgrssDialog.setCancelable(true);
		}
	}

	private final void DismissProgressDialog() {
		if (m_customProgrssDialog != null) {
			m_customProgrssDialog.dismiss();
			// Nulling the field makes a second dismiss a no-op and forces the next show to create
			// a new dialog.
			m_customProgrssDialog = null;
		}
	}

	/**
	 * 优惠卷
	 */
	private void CouponsQuery() {
		FinalHttp fh = new FinalHttp();// 创建FinalHttp对象
		AjaxParams params = new AjaxParams();
		// Sends the cached token with a fixed type of "0".
		params.put("req_token", token());
		params.put("type", "0");
		fh.post("http://203.0.113.10:8080/ms/CouponsQuery", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("我的优惠券" + t);
				JSONObject json;
				try {
					// The body is cast to String and parsed twice: once as a JSONObject just to
					// read retCode, then by Gson into the full bean.
					json = new JSONObject((String) t);
					int retCode = json.getInt("retCode");
					// 2000 fills the list, 4005 hands over to Utils.loginInvalid, and any other
					// code only closes the dialog.
					if (retCode == 2000) {
						Gson gson = new Gson();
						CouponsTemplateQuerybean couponsTemplateQuerybean = gson.fromJson((String) t, CouponsTemplateQuerybean.class);
						list = couponsTemplateQuerybean.data;
						// A new adapter is set on each success so the ListView redraws from the
						// replaced list.
						myAdapter = new MyAdapter(VouchersActivity.this);
						list_vouchers.setAdapter(myAdapter);
						DismissProgressDialog();
					}else if(retCode==4005){
						DismissProgressDialog();
						Utils.loginInvalid(VouchersActivity.this);
					} else {
						DismissProgressDialog();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				DismissProgressDialog();
				Utils.showToast(VouchersActivity.this, "连接服务器失败...请检查网络");
			}
		});
	}

	/**
	 * Neither refresh type has work in the switch; the method always ends by stopping the refresh
	 * indicator.
	 */
	private void dataOption(int refreshType) {
		switch (refreshType) {
		case TOP_REFRESH:

			break;
		}
		swip_vouchers.setRefreshing(false);
	}

	@Override
	public void onRefresh(int direction) {
		 // The direction is ignored. After 2000 ms the query is posted, and the indicator is
		 // stopped and the toast shown straight away, before the reply arrives.
		 handler.postDelayed(new Runnable() {
		
		@Override
		public void run() {
		 
		CouponsQuery();
		dataOption(TOP_REFRESH);
		Utils.showToast(VouchersActivity.this, "刷新完成");
		}
		}, 2000);
	}

	/**
	 * A pull from the bottom does nothing.
	 */
	@Override
	public void onLoad(int direction) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checks only the result code; any other result leaves the list without an adapter.
		if (resultCode == 1111) { // 登录页面返回
			CouponsQuery();
		}
	}

	/**
	 * 定义一个Adapter
	 * 
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the outer list field; this is safe because the adapter is attached only after
			// list is assigned.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the coupon; callers that need data index list
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row view is inflated only when there is none to recycle; its holder rides in the
			// view tag so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = this.mInflater.inflate(R.layout.item_vouchers,
						null);
				holder = new ViewHolder();
				holder.item_txt_vouchers_name= (TextView) convertView.findViewById(R.id.item_txt_vouchers_name);
				holder.item_image_vouchers_guoqi= (ImageView) convertView.findViewById(R.id.item_image_vouchers_guoqi);
				holder.item_image_vouchers_tou= (RelativeLayout) convertView.findViewById(R.id.item_image_vouchers_tou);
				holder.item_txt_vouchers_weiyong= (TextView) convertView.findViewById(R.id.item_txt_vouchers_weiyong);
				holder.item_txt_vouchers_num= (TextView) convertView.findViewById(R.id.item_txt_vouchers_num);
				holder.item_txt_vouchers_qixian= (TextView) convertView.findViewById(R.id.item_txt_vouchers_qixian);
				holder.item_txt_vouchers_price= (TextView) convertView.findViewById(R.id.item_txt_vouchers_price);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_txt_vouchers_price.setText("￥"+list.get(position).amount);
			holder.item_txt_vouchers_name.setText(list.get(position).store_name);
			holder.item_txt_vouchers_qixian.setText("期限截止至 :"+list.get(position).end_date);
			// For example, limit_amount 100 and amount 10 give "店内满 100元可兑换10元".
			holder.item_txt_vouchers_num.setText("店内满 "+list.get(position).limit_amount+"元可兑换"+list.get(position).amount+"元");

			String status=list.get(position).status;
			// 复用的行先恢复默认的样子
			holder.item_image_vouchers_guoqi.setVisibility(View.GONE);
			holder.item_txt_vouchers_weiyong.setVisibility(View.GONE);
			// Copies the name text's colors, undoing the grey a recycled row may carry from status
			// "0".
			holder.item_txt_vouchers_weiyong.setTextColor(holder.item_txt_vouchers_name.getTextColors());
			// "1" sets the youhui_fen header and shows the weiyong label. "2" sets the youhui_hui
			// header and shows the guoqi image. "0" sets youhui_fen and shows the label in
			// rgb(153,153,153). Any other status keeps the reset views but leaves whatever header
			// background the recycled row had.
			if(status.equals("1")){
				holder.item_image_vouchers_tou.setBackgroundResource(R.drawable.youhui_fen);
				holder.item_txt_vouchers_weiyong.setVisibility(View.VISIBLE);
			}else if(status.equals("2")){
				holder.item_image_vouchers_tou.setBackgroundResource(R.drawable.youhui_hui);
				holder.item_image_vouchers_guoqi.setVisibility(View.VISIBLE);
			}else if(status.equals("0")){
				holder.item_image_vouchers_tou.setBackgroundResource(R.drawable.youhui_fen);
				holder.item_txt_vouchers_weiyong.setVisibility(View.VISIBLE);
				holder.item_txt_vouchers_weiyong.setTextColor(Color.rgb(153, 153, 153));
			}

			return convertView;
		}

	}

	/**
	 * Caches the seven views of one row so getView can refill a recycled row directly.
	 */
	public final class ViewHolder {
		public TextView item_txt_vouchers_name;
		public ImageView item_image_vouchers_guoqi;
		public RelativeLayout item_image_vouchers_tou;
		public TextView item_txt_vouchers_weiyong;
		public TextView item_txt_vouchers_num;
		public TextView item_txt_vouchers_qixian;
		public TextView item_txt_vouchers_price;
	}

	/**
	 * 读取token
	 */
	private String token() {
		// Returns "" when no token is stored, which callers treat as logged out.
		String req_token = CacheUtils.getString(this, "req_token", "");
		return req_token;
	}
	

}
