/*
 * Shows the goods of one category in a grid and opens a product's detail screen on tap. onCreate
 * reads the "title" and category "id" extras. The category query fills data and attaches a new
 * MyAdapter when retCode is 2000. A tap records the goods and store ids in fields before fetching
 * the store's details, and the detail screen starts only when that reply carries a store name and
 * mobile, using the ids saved at tap time.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmelio.storems.R;
import com.velmelio.storems.domain.GoodsListBean;
import com.velmelio.storems.domain.HttpQueryStore;
import com.velmelio.storems.domain.StoreDetails;
import com.velmelio.storems.page.App;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassifGoodsActivity extends Activity {
	
	private RelativeLayout iv_back_classif;
	private GridView list_classifgoods;
	private TextView txt_classifgoods_title;
	/**
	 * Null until the category query succeeds. The adapter is only created right after this is
	 * assigned, so the grid's rows always read a filled list.
	 */
	private List<GoodsListBean.DataBean> data;
	private MyAdapter myAdapter;
	/**
	 * These hold the tapped item's ids between the tap and the asynchronous store-details reply; a
	 * second tap before the reply overwrites them.
	 */
	private String goods_id,store_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_classif_goods);
		App.getInstance().addActivity2List(this);
		ViewInit();
	}

	private void ViewInit() {
		Intent intent=getIntent();
		txt_classifgoods_title=(TextView)findViewById(R.id.txt_classifgoods_title);
		txt_classifgoods_title.setText(intent.getStringExtra("title"));
		list_classifgoods=(GridView)findViewById(R.id.list_classifgoods);
		ProductsQueryByCate(intent.getStringExtra("id"));
		list_classifgoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position, used as an index into data, the same list the
				// adapter draws from.
				goods_id=data.get(arg2).goods_id;
				store_id=data.get(arg2).sid;
				queryStoreDetails(data.get(arg2).sid);
				
			}
		});
		iv_back_classif=(RelativeLayout)findViewById(R.id.iv_back_classif);
		iv_back_classif.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * 查询店铺详情
	 */
	private void queryStoreDetails(String sid){
		// Builds the request object with the store id, then calls genParams before the object
		// itself is passed as the post parameters.
		HttpQueryStore query = new HttpQueryStore();
		query.setId(sid);
		query.genParams();

		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(query.getFuncName(), query, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("店铺详情" + t);
				Gson gson = new Gson();
				StoreDetails bean = gson.fromJson((String) t,
						StoreDetails.class);
				// Opens the detail screen only when store name and mobile are both present.
				// Otherwise, and on failure, the tap has no visible effect.
				if (bean.data != null && bean.data.store_name != null
						&& bean.data.mobile != null) {
					Intent intent = new Intent(ClassifGoodsActivity.this,
							GoodsDetailsActivity.class);
					intent.putExtra("goods_id", goods_id);
					intent.putExtra("store_id", store_id);
					intent.putExtra("store_phone", bean.data.mobile);
					intent.putExtra("store_name", bean.data.store_name);
					startActivity(intent);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

			}
		});
	}
	
	private void ProductsQueryByCate(String id) {
		FinalHttp finalHttp=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("cate_id",id);
		// Any retCode other than 2000 leaves the grid without an adapter, and parse failures are
		// only printed.
		finalHttp.post("http://203.0.113.10:8080/ms/ProductsQueryByCate",params,new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("我的数据"+t);
				try {
					JSONObject json=new JSONObject((String)t);
					int retCode=json.getInt("retCode");
					if(retCode==2000){
						Gson gson = new Gson();
						GoodsListBean goodsListBean= gson.fromJson((String) t, GoodsListBean.class);
						data=goodsListBean.data;
						myAdapter=new MyAdapter();
						list_classifgoods.setAdapter(myAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		});
	}
	/**
	 * Rows are built from data by position. getItem and getItemId return placeholders, so tap
	 * handling reads data directly rather than through the adapter.
	 */
	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();

		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			FinalBitmap finalBitmap = FinalBitmap.create(ClassifGoodsActivity.this);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View
						.inflate(ClassifGoodsActivity.this, R.layout.item_goodslist_gridview,
								null);
				holder.goodsPic = (ImageView) convertView
						.findViewById(R.id.iv_gridview_icon);
				holder.goodsName = (TextView) convertView
						.findViewById(R.id.tv_goods_descc);
				holder.goodsPrice = (TextView) convertView
						.findViewById(R.id.tv_new_price);
				holder.goodsOldPrice = (TextView) convertView
						.findViewById(R.id.tv_old_price);
				holder.goBuy = (TextView) convertView
						.findViewById(R.id.tv_go_buy);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			GoodsListBean.DataBean dataBean = data.get(position);
			String pictures = dataBean.pictures;
			// pictures may hold several names separated by commas, and only the first is shown;
			// for example, "a.jpg,b.jpg" displays a.jpg. A single name is used whole, and an empty
			// value clears the image so a recycled row doesn't keep its old picture.
			if (!TextUtils.isEmpty(pictures)) {
				if (pictures.contains(",")) {
					String picture = pictures.split(",")[0];
					finalBitmap.display(
							holder.goodsPic,
							"http://203.0.113.10:8080/pictures/ms/"
									+ picture);
				} else {
					finalBitmap.display(
							holder.goodsPic,
							"http://203.0.113.10:8080/pictures/ms/"
									+ dataBean.pictures);
				}
			} else {
				holder.goodsPic.setImageDrawable(null);
			}
			holder.goodsName.setText(dataBean.goods_name);
			holder.goodsPrice.setText("￥:" + dataBean.price + "");
			// The strike-through flag is set on every bind because the row view may be reused.
			// Both prices are prefixed with the yuan sign.
			holder.goodsOldPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			holder.goodsOldPrice.setText("￥:" + dataBean.old_price + "");
			
			return convertView;
		}
	}
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById. goBuy is
	 * looked up but never set in getView.
	 */
	private class ViewHolder {
		public ImageView goodsPic;
		public TextView goodsName;
		public TextView goodsPrice;
		public TextView goodsOldPrice;
		public TextView goBuy;

	}
	
}
