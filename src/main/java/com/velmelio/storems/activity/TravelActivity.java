/*
 * Lists coupons fetched from the server in a pull-to-refresh list. onCreate builds the views, then
 * either sends the user to LoginActivity when no req_token is cached or calls CouponsQuery.
 * CouponsQuery posts the token and, on a 2000 retCode, parses the reply with Gson into the shared
 * list field and attaches a new MyAdapter. MyAdapter reads that same list field to fill each row
 * and styles the row from its status string. A pull calls onRefresh, which waits two seconds,
 * reissues the query and stops the spinner through dataOption without waiting for the reply.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

/**
 * 优惠券页面
 * 
 */
public class TravelActivity extends Activity implements
		OnRefreshListener {

	private RelativeLayout image_trvel_back;
	private ListView list_trvel;
	private SwipyRefreshLayout swip_trvel;
	/**
	 * Option codes for dataOption; only TOP_REFRESH is ever passed in this class.
	 */
	private final int TOP_REFRESH = 1;
	private final int BOTTOM_REFRESH = 2;
	/**
	 * Created in Viewinit from onCreate, so it posts to the main thread; it is used only to delay
	 * the pull-to-refresh work by two seconds.
	 */
	private Handler handler;
	/**
	 * Created lazily by showCustomProgrssDialog and set back to null by DismissProgressDialog, so
	 * a new dialog is built for each show after a dismiss.
	 */
	private SFProgrssDialog m_customProgrssDialog;
	/**
	 * Replaced wholesale on each successful query and read directly by MyAdapter on every getCount
	 * and getView; it stays null until the first success.
	 */
	private List<CouponsTemplateQuerybean.Data> list;
	private MyAdapter myAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise the framework throws
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_travel);
		Viewinit();
		App.getInstance().addActivity2List(this);
		// The dialog is shown before the token check, so the no-token branch below dismisses it at
		// once and it does not stay over the login screen.
		showCustomProgrssDialog("");
		// token() yields "" when nothing is cached under req_token; onActivityResult queries again
		// when the login screen returns result code 1111.
		if ("".equals(token())) {
			DismissProgressDialog();
			startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), 1111);
		} else {
			CouponsQuery();
		}

	}

	private void Viewinit() {
		handler = new Handler();
		swip_trvel = (SwipyRefreshLayout) findViewById(R.id.swip_trvel);
		swip_trvel.setOnRefreshListener(this);
		list_trvel = (ListView) findViewById(R.id.list_trvel);
		// Each row opens PosterActivity; neither the position nor the coupon is put into the
		// intent.
		list_trvel.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TravelActivity.this,
						PosterActivity.class);
				startActivity(intent);
			}
		});
		image_trvel_back = (RelativeLayout) findViewById(R.id.image_trvel_back);
		image_trvel_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 
	 * 显示自定义进度对话框
	 */
	private final void showCustomProgrssDialog(String msg) {
		// After DismissProgressDialog nulls the field, the next call here builds a fresh dialog
		// instead of reusing the old one.
		if (m_customProgrssDialog == null) {
			m_customProgrssDialog = SFProgrssDialog
					.createProgrssDialog(TravelActivity.this);
		}

		if (m_customProgrssDialog != null) {
			m_customProgrssDialog.setMessage(msg);
			m_customProgrssDialog.show();
			m_customProgrssDialog.setCancelable(true);
		}
	}

	/**
	 * A second call does nothing, because the field is nulled after the first dismiss.
	 */
	private final void DismissProgressDialog() {
		if (m_customProgrssDialog != null) {
			m_customProgrssDialog.dismiss();
			m_customProgrssDialog = null;
		}
	}

	// 列表项控件持有类
	public final class ViewHolder {
		public TextView item_txt_vouchers_name; // 店铺优惠券名称
		public TextView item_txt_vouchers_num;// 店内满多少元可兑换
		public TextView item_txt_vouchers_qixian;// 期限到几月几号
		public TextView item_txt_vouchers_price; // 多少钱
		public RelativeLayout item_image_vouchers_tou;// 按状态切换的背景
		public TextView item_txt_vouchers_weiyong; // 可不可用
		public ImageView item_image_vouchers_guoqi; // 过期
	}

	/**
	 * getItem and getItemId both return the position itself, so callers get no coupon object from
	 * this adapter; the rows come from the outer list field.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates item_vouchers only when no recycled row is given and stores its views in a
		 * ViewHolder tag. Recycled rows reuse that holder, so every attribute that depends on
		 * status has to be reset before it is set again.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_vouchers, null);

				holder.item_txt_vouchers_name = (TextView) convertView
						.findViewById(R.id.item_txt_vouchers_name);// 店铺优惠券名称
				holder.item_image_vouchers_guoqi = (ImageView) convertView
						.findViewById(R.id.item_image_vouchers_guoqi); // 过期
				holder.item_image_vouchers_tou = (RelativeLayout) convertView
						.findViewById(R.id.item_image_vouchers_tou);// 按状态切换的背景
				holder.item_txt_vouchers_weiyong = (TextView) convertView
						.findViewById(R.id.item_txt_vouchers_weiyong); // 可不可用
				holder.item_txt_vouchers_num = (TextView) convertView
						.findViewById(R.id.item_txt_vouchers_num); // 店内满多少元可兑换
				holder.item_txt_vouchers_qixian = (TextView) convertView
						.findViewById(R.id.item_txt_vouchers_qixian); // 期限到几月几号
				holder.item_txt_vouchers_price = (TextView) convertView
						.findViewById(R.id.item_txt_vouchers_price); // 多少钱

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_txt_vouchers_price.setText("￥"
					+ list.get(position).amount);
			holder.item_txt_vouchers_name
					.setText(list.get(position).store_name);
			holder.item_txt_vouchers_qixian.setText("期限截止至 :"
					+ list.get(position).end_date);

			// With limit_amount 100 and amount 10 this reads "店内满 100元可兑换10元"; the price line
			// above reads "￥10".
			holder.item_txt_vouchers_num.setText("店内满 "
					+ list.get(position).limit_amount + "元可兑换"
					+ list.get(position).amount + "元");
			String status = list.get(position).status;
			// 复用的行先恢复默认的样子
			holder.item_image_vouchers_guoqi.setVisibility(View.GONE);
			holder.item_txt_vouchers_weiyong.setVisibility(View.GONE);
			// Copies the name view's colours into this label, so a row that was grey for status
			// "0" and is reused for status "1" loses the grey.
			holder.item_txt_vouchers_weiyong.setTextColor(holder.item_txt_vouchers_name.getTextColors());
			// "1": youhui_fen background with the label in default colour; "2": youhui_hui
			// background with the expired image; "0": youhui_fen background with the label in
			// grey. Any other value leaves both the label and the image hidden.
			if (status.equals("1")) {
				holder.item_image_vouchers_tou
						.setBackgroundResource(R.drawable.youhui_fen);
				holder.item_txt_vouchers_weiyong.setVisibility(View.VISIBLE);
			} else if (status.equals("2")) {
				holder.item_image_vouchers_tou
						.setBackgroundResource(R.drawable.youhui_hui);
				holder.item_image_vouchers_guoqi.setVisibility(View.VISIBLE);
			} else if (status.equals("0")) {
				holder.item_image_vouchers_tou
						.setBackgroundResource(R.drawable.youhui_fen);
				holder.item_txt_vouchers_weiyong.setVisibility(View.VISIBLE);
				// rgb(153, 153, 153) is 0xFF999999, a mid grey.
				holder.item_txt_vouchers_weiyong.setTextColor(Color.rgb(153,
						153, 153));

			}
			return convertView;
		}

	}

	/**
	 * 描述：获得优惠券列表请求接口.
	 */
	private void CouponsQuery() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// The token is sent as read from the cache, along with a fixed type of "1".
		params.put("req_token", token());
		params.put("type", "1");
		finalHttp.post("http://203.0.113.10:8080/ms/CouponsQuery", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println("我的优惠券" + t);
						JSONObject jsonObject;
						try {
							// The body is cast to String and parsed twice: once as a JSONObject to
							// read retCode, then by Gson into the bean when retCode is 2000.
							jsonObject = new JSONObject((String) t);
							int code = jsonObject.getInt("retCode");
							if (code == 2000) {
								Gson gson = new Gson();
								CouponsTemplateQuerybean couponsTemplateQuerybean = gson.fromJson(
										(String) t,
										CouponsTemplateQuerybean.class);
								list = couponsTemplateQuerybean.data;
								// Each success builds a new adapter over the new list, so a
								// refresh rebuilds the whole ListView content.
								myAdapter = new MyAdapter(TravelActivity.this);
								list_trvel.setAdapter(myAdapter);
								DismissProgressDialog();
							} else if (code == 4005) {
								DismissProgressDialog();
								// Before Utils.loginInvalid runs, the dialog is dismissed, as it
								// is in each retCode branch.
								Utils.loginInvalid(TravelActivity.this);
							} else {
								DismissProgressDialog();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Network errors dismiss the dialog and show a toast; the list keeps
						// whatever adapter it already had.
						DismissProgressDialog();
						Utils.showToast(TravelActivity.this, "连接服务器失败...请检查网络");
					}
				});
	}

	/**
	 * Both cases are empty, so every option only stops the refresh spinner at the end.
	 */
	private void dataOption(int option) {
		switch (option) {
		case TOP_REFRESH:
			break;
		case BOTTOM_REFRESH:
			break;
		default:
			break;
		}
		swip_trvel.setRefreshing(false);
	}

	@Override
	public void onRefresh(int index) {
		// After 2000 ms the query is started, and the spinner is stopped and "刷新完成" shown right
		// away, before the reply arrives. So the toast does not mean the list has been reloaded
		// yet.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				CouponsQuery(); // 获得优惠券列表请求接口
				dataOption(TOP_REFRESH);
				Utils.showToast(TravelActivity.this, "刷新完成");
			}
		}, 2000);
	}

	/**
	 * Left empty, so a load callback from SwipyRefreshLayout starts no request here.
	 */
	@Override
	public void onLoad(int index) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, not requestCode. A result of 1111 re-queries; any other
		// result leaves the list without an adapter.
		if (resultCode == 1111) { // 登录页面返回
			CouponsQuery();
		}
	}

	/**
	 * Returns the cached req_token, or "" when none is stored.
	 */
	private String token() {
		String req_token = CacheUtils.getString(TravelActivity.this,
				"req_token", "");
		return req_token;
	}

}
