/*
 * Shows a list of coupons that can be redeemed with points, fetched from the server, and lets each
 * row start a redemption. On creation it checks the cached login token. Without a token it opens
 * LoginActivity for a result; with one it queries the coupon list while a non-cancelable progress
 * dialog is shown. The query callback fills the shared list field and installs a fresh adapter,
 * whose rows read that list and post the chosen coupon id to the exchange endpoint.
 * Pull-to-refresh waits two seconds, re-runs the query and stops the spinner.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.swipyrefreshlayoutdome.view.SwipyRefreshLayout;
import com.example.swipyrefreshlayoutdome.view.SwipyRefreshLayout.OnRefreshListener;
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

public class IntegralActivity extends Activity implements OnRefreshListener {

	private RelativeLayout image_integral_back;
	private ListView list_integral;
	/**
	 * Set only by a successful coupon query; the adapter reads it directly, and no adapter exists
	 * before it is assigned.
	 */
	private List<CouponsTemplateQuerybean.Data> list;
	private MyAdapter myAdapter;
	private Handler handler;
	private SwipyRefreshLayout swip_integral;
	/**
	 * Key values for dataOption; every key ends the same way there.
	 */
	private final int TOP_REFRESH = 0x01;
	private final int BOTTOM_REFRESH = 0x02;
	private SFProgrssDialog m_customProgrssDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_integral);
		
		// Registers this screen in the activity list held by App.
		App.getInstance().addActivity2List(this);
		Viewinit();
		// Shown before the token check so both branches start from the same state; the login
		// branch dismisses it at once.
		showCustomProgrssDialog("");
		if ("".equals(token())) {
			DismissProgressDialog();
			// Request code 1111; LoginActivity answers with result code 1111 after a successful
			// chat connection, which onActivityResult uses to load the list.
			startActivityForResult(new Intent(getApplicationContext(),
					LoginActivity.class), 1111);
		} else {
			CouponsTemplateQuery();
		}

	}

	private void Viewinit() {
		handler = new Handler();
		swip_integral = (SwipyRefreshLayout) findViewById(R.id.swip_integral);
		swip_integral.setOnRefreshListener(this);
		list_integral = (ListView) findViewById(R.id.list_integral);
		image_integral_back = (RelativeLayout) findViewById(R.id.image_integral_back);
		image_integral_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	/*显示自定义进度条*/
		private final void showCustomProgrssDialog( String msg )
		{
			// Dismissal clears the field, so each show after a dismiss builds a new dialog; the
			// second check covers a factory that returns null.
			if( m_customProgrssDialog == null )
			{
				m_customProgrssDialog = SFProgrssDialog.createProgrssDialog( this );
			}
			if( m_customProgrssDialog != null )
			{
				m_customProgrssDialog.setMessage( msg );
				m_customProgrssDialog.show();
				// Not cancelable, so the back key cannot close it while a request is pending; only
				// DismissProgressDialog removes it.
				m_customProgrssDialog.setCancelable(false);
			}
		}
		/*隐藏自定义进度条*/
		private final void DismissProgressDialog()
		{
			// Null-checked, so repeated calls, or calls when no dialog is showing, do nothing.
			if( m_customProgrssDialog != null )
			{
				m_customProgrssDialog.dismiss();
				m_customProgrssDialog = null;
			}
		}

	private void CouponsTemplateQuery() {
		FinalHttp finalHttp = new FinalHttp();
		// Sent with no parameters, so the list does not depend on the logged-in user.
		finalHttp.post("http://203.0.113.1:8080/ms/CouponsTemplateQuery",
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						System.out.println("查询兑换券" + t);
						super.onSuccess(t);
						try {
							JSONObject object = new JSONObject((String) t);
							// retCode 2000 is the success code; any other code only hides the
							// dialog and leaves the current list and adapter in place.
							if (object.getInt("retCode") == 2000) {
								Gson gson = new Gson();
								// The raw string is parsed a second time, now into the typed bean.
								CouponsTemplateQuerybean data = gson.fromJson((String) t,
										CouponsTemplateQuerybean.class);
								list = data.data;
								// A new adapter is built on every successful load, refreshes
								// included, instead of notifying the old one.
								myAdapter = new MyAdapter(IntegralActivity.this);
								list_integral.setAdapter(myAdapter);
								DismissProgressDialog();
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
						System.out.println("错误" + strMsg);
						DismissProgressDialog();
						Utils.showToast(IntegralActivity.this, "连接服务器失败...请检查网络");
					}
				});
	}

	private void CouponExchange(String coupon_id) {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams avParams = new AjaxParams();
		// The exchange is tied to the user by the cached token and to the coupon by its id.
		avParams.put("req_token", token());
		avParams.put("coupon_id", coupon_id);
		finalHttp.post("http://203.0.113.1:8080/ms/CouponExchange", avParams,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						System.out.println("兑换数据" + t);
						super.onSuccess(t);
						try {
							JSONObject object = new JSONObject((String) t);
							// Read before the retCode check, so a reply without msg throws here
							// and neither toast is shown.
							String msg = object.getString("msg");
							if (object.getInt("retCode") == 2000) {
								Utils.showToast(IntegralActivity.this, "兑换成功");
								// Sets the cached head_portrait flag to true before closing the
								// screen.
								CacheUtils.putBoolean(getApplicationContext(), "head_portrait", true);
								finish();
							} else {
								Utils.showToast(IntegralActivity.this, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	private void dataOption(int key) {
		// TOP_REFRESH and BOTTOM_REFRESH fall through to default, so every key only stops the
		// refresh indicator.
		switch (key) {
		case TOP_REFRESH:
		case BOTTOM_REFRESH:
		default:
			swip_integral.setRefreshing(false);
			break;
		}
	}

	@Override
	public void onRefresh(int key) {
		// Runs on the main thread after two seconds; the spinner stops right after the request is
		// sent, not when its reply arrives.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				CouponsTemplateQuery();
				dataOption(TOP_REFRESH);
				Utils.showToast(IntegralActivity.this, "刷新完成");
			}
		}, 2 * 1000);
	}

	/**
	 * Empty, so pulling from the bottom does nothing.
	 */
	@Override
	public void onLoad(int key) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checks the result code, not the request code; 1111 is what LoginActivity sets after
		// connecting, so leaving login without connecting loads nothing.
		if (resultCode == 1111) { // 登录页面返回
			CouponsTemplateQuery();
		}
	}

	/**
	 * Returns the cached req_token, or the empty default when none is saved, which onCreate treats
	 * as logged out.
	 */
	private String token() {
		String req_token = CacheUtils.getString(IntegralActivity.this,
				"req_token", "");
		return req_token;
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

		}

		public int getCount() {

			// Relies on list being set before the adapter is built, which CouponsTemplateQuery
			// does.
			return list.size();
		}

		public Object getItem(int position) {

			// Returns the position itself, not the data entry; getView reads list directly.
			return position;
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated and its views cached in a ViewHolder tag only when no recycled
			// view is given; recycled rows reuse their holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_inteaglr, null);
				holder = new ViewHolder();
				holder.item_txt_integral_name = (TextView) convertView
						.findViewById(R.id.item_txt_integral_name);
				holder.item_txt_integral_num = (TextView) convertView
						.findViewById(R.id.item_txt_integral_num);
				holder.item_txt_integral_qixian = (TextView) convertView
						.findViewById(R.id.item_txt_integral_qixian);
				holder.item_txt_integral_price = (TextView) convertView
						.findViewById(R.id.item_txt_integral_price);
				holder.item_txt_integral_duihuan = (TextView) convertView
						.findViewById(R.id.item_txt_integral_duihuan);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String s = list.get(position).eff_time + "";
			// Appending "000" multiplies eff_time by 1000, taking it as seconds and making
			// milliseconds; for example 2592000 becomes 2592000000.
			String time = s + "000";
			long timee = Long.parseLong(time);
			holder.item_txt_integral_name.setText(list.get(position).store_name);
			holder.item_txt_integral_price.setText("￥"
					+ list.get(position).amount);
			holder.item_txt_integral_num.setText("兑换所需积分 : "
					+ list.get(position).Integral);
			// Dividing by 86,400,000 ms per day gives whole days, truncated: 2592000000 / 86400000
			// = 30, shown as 30天.
			holder.item_txt_integral_qixian.setText("有效期 : " + (timee)
					/ (1000 * 60 * 60 * 24) + "天");
			// The listener is attached again on each bind, so a recycled row redeems the coupon at
			// its current position.
			holder.item_txt_integral_duihuan
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String id = list.get(position).coupon_id;
							CouponExchange(id);
						}
					});
			return convertView;
		}

	}

	/**
	 * Holds one row's text views so getView looks them up once per inflated row.
	 */
	public final class ViewHolder {
		public TextView item_txt_integral_name;
		public TextView item_txt_integral_qixian;
		public TextView item_txt_integral_num;
		public TextView item_txt_integral_price;
		public TextView item_txt_integral_duihuan;
	}
}
