/*
 * Lists the merchant's own goods and opens a tapped item in ComminfoActivity.
 * StoreManProductsQuery posts the cached req_token. On retCode 2000 the Gson-parsed data replaces
 * the list field and a new MyAdapter is attached; on 4005 control goes to Utils.loginInvalid. The
 * query runs from onCreate when a token exists, from every onResume, and from a pull-to-refresh
 * that the shared Handler runs after a two-second delay. Tapping a row copies that item's fields
 * into intent extras and preferences before ComminfoActivity is started.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.velmelio.storems.domain.Goodsbean;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyStoreGoodsActivity extends Activity implements OnRefreshListener {

	private RelativeLayout image_mystore_goods_back;
	private ListView list_mystore_goods;
	/**
	 * Each successful query replaces the whole list, and the adapter and the item click handler
	 * both read this field directly, so it must be non-null before either is used.
	 */
	private List<Goodsbean.Data> list;
	private MyAdapter myAdapter;
	private Handler handler;
	private SwipyRefreshLayout swip_mystore_goods;
	/**
	 * These codes are passed to dataOption, where every branch is empty, so only the indicator
	 * stop that follows the switch has any effect.
	 */
	private final int TOP_REFRESH = 1;
	private final int BOTTOM_REFRESH = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_store_goods);
		App.getInstance().addActivity2List(MyStoreGoodsActivity.this);
		ViewInit();
		if ("".equals(token())) {
			startActivity(new Intent(getApplicationContext(),
					LoginActivity.class));
		} else {
			StoreManProductsQuery();
		}

	}

	private void ViewInit() {
		handler = new Handler();
		list_mystore_goods = (ListView) findViewById(R.id.list_mystore_goods);

		swip_mystore_goods = (SwipyRefreshLayout) findViewById(R.id.swip_mystore_goods);
		swip_mystore_goods.setOnRefreshListener(this);

		image_mystore_goods_back = (RelativeLayout) findViewById(R.id.image_mystore_goods_back);
		image_mystore_goods_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		list_mystore_goods.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(MyStoreGoodsActivity.this,
						ComminfoActivity.class);
				// arg2 is the tapped row's position, and it indexes list directly because getView
				// binds row n to list element n.
				intent.putExtra("TOKEN", list.get(arg2).token);
				intent.putExtra("TAG", "1");
				intent.putExtra("GOODS_ID", list.get(arg2).goods_id);
				SharedPreferences sharedPreferences = getSharedPreferences(
						"GOOD_ID", Context.MODE_PRIVATE);
				Editor editor = sharedPreferences.edit();
				// The goods id is stored in the "GOOD_ID" preferences as well as in the GOODS_ID
				// extra.
				editor.putString("good_id", list.get(arg2).goods_id);
				editor.commit();
				intent.putExtra("goods_name", list.get(arg2).goods_name);
				intent.putExtra("introduction", list.get(arg2).introduction);
				intent.putExtra("old_price", list.get(arg2).old_price);
				intent.putExtra("pictures", list.get(arg2).pictures);
				intent.putExtra("price", list.get(arg2).price);
				intent.putExtra("specification", list.get(arg2).specification);
				intent.putExtra("stock", list.get(arg2).stock);
				SharedPreferences sharedPreferences1 = getSharedPreferences(
						"ADD", Context.MODE_PRIVATE);
				Editor editor1 = sharedPreferences1.edit();
				// "ADD" is set to "2" here, while MyStoreActivity writes "1" when it opens
				// ComminfoActivity with TAG "5".
				editor1.putString("add", "2");
				editor1.commit();
				startActivity(intent);
			}
		});

	}

	private void StoreManProductsQuery() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("req_token", token());
		finalHttp.post("http://203.0.113.10:8080/ms/StoreManProductsQuery",
				params, new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println("店铺商品" + t);
						try {
							// retCode is read through a plain JSONObject first, so the reply is
							// mapped onto Goodsbean only for 2000; a reply without an integer
							// retCode throws JSONException and leaves the list unchanged.
							int retCode = new JSONObject((String) t)
									.getInt("retCode");
							if (retCode == 2000) {
								Gson gson = new Gson();
								Goodsbean bean = gson.fromJson(
										(String) t, Goodsbean.class);
								list = bean.data;
								// A new adapter is built for every successful reply instead of
								// notifying the old one, and it reads the list field that was just
								// assigned.
								myAdapter = new MyAdapter(
										MyStoreGoodsActivity.this);
								list_mystore_goods.setAdapter(myAdapter);
							} else if (retCode == 4005) {
								Utils.loginInvalid(MyStoreGoodsActivity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/*
	 * 获取token
	 */
	private String token() {
		String req_token = CacheUtils.getString(this, "req_token", "");
		return req_token;
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int arg0) {

			return arg0;
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Each row is inflated once and its child views are cached in a ViewHolder tag; a
			// recycled row reuses its holder and only rebinds the text and image.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.item_mystore_goods,
						null);
				holder = new ViewHolder();

				holder.shopname = (TextView) convertView
						.findViewById(R.id.txt_item_myshop_shopname);
				holder.image_item_myshop_photo = (ImageView) convertView
						.findViewById(R.id.image_item_myshop_photo);
				holder.txt_item_myshop_pice = (TextView) convertView
						.findViewById(R.id.txt_item_myshop_pice);
				holder.txt_item_myshop_yishou = (TextView) convertView
						.findViewById(R.id.txt_item_myshop_yishou);
				holder.txt_item_myshop_kucun = (TextView) convertView
						.findViewById(R.id.txt_item_myshop_kucun);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.shopname.setText(list.get(position).goods_name);

			holder.txt_item_myshop_pice.setText("￥ " + list.get(position).price);
			holder.txt_item_myshop_yishou.setText("已售 :"
					+ list.get(position).buy_count);
			holder.txt_item_myshop_kucun.setText("库存 :"
					+ list.get(position).stock);
			// 图片地址以逗号分隔，取第一张

			String uri = list.get(position).pictures.split(",")[0];
			System.out.println("我的图片" + uri);
			// A new FinalBitmap is created for each bound row. The URL is the fixed pictures
			// prefix plus the first comma-separated name, so "a.jpg,b.jpg" loads a.jpg.
			FinalBitmap finalBitmap = FinalBitmap.create(MyStoreGoodsActivity.this);
			finalBitmap.display(holder.image_item_myshop_photo,
					"http://203.0.113.10:8080/pictures/ms/" + uri);

			return convertView;
		}

	}

	public final class ViewHolder {

		public TextView shopname, txt_item_myshop_pice,
				txt_item_myshop_yishou, txt_item_myshop_kucun;
		public ImageView image_item_myshop_photo;

	}

	/**
	 * 刷新数据
	 */
	private void dataOption(int whichRefresh) {
		switch (whichRefresh) {
		case TOP_REFRESH:
			break;
		case BOTTOM_REFRESH:
			break;
		default:
			break;
		}
		// The spinner stops at once; onRefresh calls this right after starting the re-query, so
		// the indicator ends before the reply arrives.
		swip_mystore_goods.setRefreshing(false);
	}

	@Override
	public void onRefresh(int index) {
		// The refresh work runs on the UI handler after 2000 ms, and onDestroy removes this
		// callback if the activity is destroyed first.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// When a list exists, it is emptied and the adapter notified so the old rows
				// disappear before the re-query. With no list yet there is no adapter to notify,
				// so only the query and the spinner stop run.
				if (list != null) {
					list.clear();
					myAdapter.notifyDataSetChanged();
					StoreManProductsQuery();
					dataOption(TOP_REFRESH);
					Utils.showToast(MyStoreGoodsActivity.this, "刷新完毕");
				} else {
					dataOption(TOP_REFRESH);
					StoreManProductsQuery();
					Utils.showToast(MyStoreGoodsActivity.this, "刷新完毕");
				}

			}
		}, 2000);

	}

	/**
	 * A pull from the bottom does nothing, so no further page is requested.
	 */
	@Override
	public void onLoad(int index) {

	}

	@Override
	protected void onResume() {
		// This re-queries on every resume without a token check, so on first launch both onCreate
		// and onResume send the request.
		StoreManProductsQuery();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
}
