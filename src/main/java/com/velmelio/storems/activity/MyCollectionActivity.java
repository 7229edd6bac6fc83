/*
 * Shows the signed-in user's favourite goods and favourite stores in two switchable tabs, each
 * loaded from the server by posting the cached request token. The activity opens on the goods tab.
 * If no token is cached it opens the login screen instead of querying. Each query checks retCode,
 * parses the body with Gson into storelist or goodlist, then builds a fresh adapter that reads
 * that field directly. indexx records which tab is showing, and the delayed pull-to-refresh uses
 * it to pick what to reload. Tapping a goods cell first fetches its store's details, because the
 * goods details screen is opened with the store name and phone.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.swipyrefreshlayoutdome.view.SwipyRefreshLayout;
import com.example.swipyrefreshlayoutdome.view.SwipyRefreshLayout.OnRefreshListener;
import com.google.gson.Gson;
import com.velmelio.storems.R;
import com.velmelio.storems.domain.GoodsListBean;
import com.velmelio.storems.domain.HttpQueryStore;
import com.velmelio.storems.domain.MyCollectionbean;
import com.velmelio.storems.domain.StoreDetails;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.SFProgrssDialog;
import com.velmelio.storems.utils.Utils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏页面
 */
public class MyCollectionActivity extends Activity implements OnRefreshListener {
	private ListView list_mycollection;// 收藏的商家列表
	private Button btn_mycollent_goods;// 我的商品
	private Button btn_mycollent_store;// 我的商家
	private Handler handler;
	private GridView grid_mycollection;// 收藏商品列表	
	private SwipyRefreshLayout swip_collention;//下拉刷新的收藏商店
	private SwipyRefreshLayout swip_collentionn;//下拉刷新的收藏商品
	/**
	 * Replaced by each successful store query; StoreAdapter reads this field directly, so it is
	 * assigned before the adapter is attached.
	 */
	private List<MyCollectionbean.Data> storelist;//商店集合
	/**
	 * Replaced by each successful goods query; GoodAdapter reads this field directly, so it is
	 * assigned before the adapter is attached.
	 */
	private List<GoodsListBean.DataBean> goodlist;//商品集合
	/**
	 * Passed to dataOption, whose switch has only a default branch, so the value passed does not
	 * change what happens.
	 */
	private final int TOP_REFRESH = 1;
	private final int BOTTOM_REFRESH = 2;
	/**
	 * Saved on a grid tap so the asynchronous store-details callback can put it into the goods
	 * details intent; a second tap before the reply overwrites it.
	 */
	private String goods_id;//跳转商品详情
	private String store_id;//跳转商品详情
	/**
	 * Created lazily and set to null on dismiss, so each show after a dismiss builds a new dialog.
	 */
	private SFProgrssDialog m_customProgrssDialog;
	private RelativeLayout iamge_mycollection_back;//返回上一个页面
	private GoodAdapter goodadapter;//商品收藏数据适配器
	private StoreAdapter storeadapter;//商店收藏数据适配器
	/**
	 * 1 means the goods tab, 2 the stores tab. It starts at 1 to match the goods query made in
	 * onCreate.
	 */
	private int indexx = 1;//判断是显示收藏商品还是收藏商铺
	/**
	 * Image loader used by GoodAdapter for goods pictures.
	 */
	private FinalBitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_collection);
		App.getInstance().addActivity2List(this);
		bitmap =FinalBitmap.create(this); 
		ViewInit();
		// The dialog is shown before the token check, so the empty-token branch has to dismiss it
		// itself.
		showCustomProgrssDialog("");
		String token = token();
		// token() falls back to "" when nothing is cached, so an empty token is treated as not
		// logged in.
		if ("".equals(token)) {
			DismissProgressDialog();
			// No query runs on this path, and this activity stays beneath the login screen.
			startActivity(new Intent(getApplicationContext(),
					LoginActivity.class));
		} else {
			UserProductCollectQuery();//查询商品收藏列表
		}
	}


	/**
	 * 显示加载对话框
	 * 
	 * @param msg
	 *            消息提示
	 */
	private final void showCustomProgrssDialog(String msg) {
		if (m_customProgrssDialog == null)
			m_customProgrssDialog = SFProgrssDialog.createProgrssDialog(this);

		// Guards against the factory returning null, in which case nothing is shown.
		if (m_customProgrssDialog != null) {
			m_customProgrssDialog.setMessage(msg);
			m_customProgrssDialog.show();
			// Not cancelable, so the back key cannot close it; only DismissProgressDialog closes
			// it.
			m_customProgrssDialog.setCancelable(false);
		}
	}

	/**
	 * @Method: DismissProgressDialog
	 * @Description: 隐藏加载对话框
	 */
	private final void DismissProgressDialog() {
		if (m_customProgrssDialog != null) {
			m_customProgrssDialog.dismiss();
			// Nulling the field makes the next showCustomProgrssDialog call build a new dialog.
			m_customProgrssDialog = null;
		}
	}
	private void ViewInit() {
		// Created on the main thread in onCreate; onRefresh posts delayed work to it and onDestroy
		// clears it.
		handler = new Handler();
		btn_mycollent_goods = (Button) findViewById(R.id.btn_mycollent_goods);
		btn_mycollent_store = (Button) findViewById(R.id.btn_mycollent_store);
		list_mycollection = (ListView) findViewById(R.id.list_mycollection);
		grid_mycollection  = (GridView) findViewById(R.id.grid_mycollection);
		swip_collention = (SwipyRefreshLayout) findViewById(R.id.swip_collention);
		swip_collentionn = (SwipyRefreshLayout) findViewById(R.id.swip_collentionn);
		iamge_mycollection_back = (RelativeLayout) findViewById(R.id.iamge_mycollection_back);
		// Both layouts report to the same onRefresh, which decides what to reload from indexx, not
		// from which layout fired.
		swip_collention.setOnRefreshListener(this);// 收藏商家下拉刷新
		swip_collentionn.setOnRefreshListener(this);// 收藏商品下拉刷新
		iamge_mycollection_back.setOnClickListener(myOnclickListener);//返回上一页面
		btn_mycollent_goods.setOnClickListener(myOnclickListener);
		btn_mycollent_store.setOnClickListener(myOnclickListener);
		list_mycollection.setOnItemClickListener(new OnItemClickListener() {//跳转到商铺
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(MyCollectionActivity.this,StoreDetailsActivity.class);
				// position indexes storelist directly because StoreAdapter shows rows in list
				// order.
				intent.putExtra("sid", storelist.get(position).sid);
				startActivity(intent);
			}
		});
		grid_mycollection.setOnItemClickListener(new OnItemClickListener() {//收藏商品
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Both ids are stashed because navigation waits for the store-details reply, which
				// reads them from these fields.
				goods_id = goodlist.get(position).goods_id;// 商品的id
				store_id = goodlist.get(position).sid;
				queryStoreDetails(goodlist.get(position).sid);//查询商铺的电话
				

			}
		});

	}

	private OnClickListener myOnclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iamge_mycollection_back://返回上一页
				finish();
				break;
			case R.id.btn_mycollent_goods:// 收藏商品
				// Goods tab: hide the store layout, show the goods layout, and reload from the
				// server on every switch.
				swip_collention.setVisibility(View.GONE);
				swip_collentionn.setVisibility(View.VISIBLE);
				showCustomProgrssDialog("");
				// indexx is set at the same time as the query, so a refresh while loading targets
				// this tab.
				indexx = 1;
				UserProductCollectQuery();
				// The tapped button gets the pink text rgb(255, 103, 145) and the other white
				// text; the store case mirrors this.
				btn_mycollent_goods.setBackgroundResource(R.drawable.btn_l_xu);
				btn_mycollent_store
						.setTextColor(Color.WHITE);
				btn_mycollent_store
						.setBackgroundResource(R.drawable.btn_r_shi);
				btn_mycollent_goods.setTextColor(Color.rgb(255, 103, 145));
				break;
			case R.id.btn_mycollent_store:// 收藏商家
				swip_collention.setVisibility(View.VISIBLE);
				swip_collentionn.setVisibility(View.GONE);
				showCustomProgrssDialog("");
				indexx = 2;
				UserStoreCollectQuery();
				btn_mycollent_goods.setBackgroundResource(R.drawable.btn_l_shi);
				btn_mycollent_store.setTextColor(Color.rgb(255, 103, 145));
				btn_mycollent_store
						.setBackgroundResource(R.drawable.btn_r_xu);
				btn_mycollent_goods.setTextColor(Color.WHITE);

				break;
			}

		}
	};
	
	/**
	 * 请求商家的详情
	 */
	private void queryStoreDetails(String sid) {
		// The query object is built from the store id and then passed as the post parameters, with
		// getFuncName supplying the target.
		HttpQueryStore query = new HttpQueryStore();
		query.setId(sid);
		query.genParams();
		FinalHttp fh = new FinalHttp();
		fh.post(query.getFuncName(), query, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("我的数据");
				
				Gson gson=new Gson();
				// 解析json
				StoreDetails bean;
				// The response body is cast to String and mapped by Gson onto StoreDetails.
				bean = gson.fromJson((String)t, StoreDetails.class);
				// With no store data the tap produces no navigation.
				if (bean.data == null) {// 没有商铺数据（如商铺已删除）
					return;
				}
				System.out.println("wo de shu  ju    "+bean.data.store_name+bean.data.mobile);
				// If the name or phone is missing, no screen is opened either.
				if (bean.data.store_name==null || bean.data.mobile==null) {
					
				}else {
					// The goods details screen receives the two stashed ids plus the store phone
					// and name from this reply.
					Intent intent=new Intent(MyCollectionActivity.this,GoodsDetailsActivity.class);
					intent.putExtra("goods_id", goods_id);
					intent.putExtra("store_id", store_id);
					intent.putExtra("store_phone", bean.data.mobile);
					intent.putExtra("store_name", bean.data.store_name);
					startActivity(intent);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Failure only defers to the superclass, so the tap has no visible effect.
				super.onFailure(t, errorNo, strMsg);
			}

		});
	}

	/**
	 * 我收藏的商家（商家收藏列表）
	 */
	private void UserStoreCollectQuery() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// The token is read again on every call, so a new login's token is used.
		String token = token();
		params.put("req_token", token);
		fh.post("http://203.0.113.10:8080/ms/UserStoreCollectQuery", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println("我收藏的商家" + t);
						try {
							// retCode is read with org.json first; the whole body is parsed again
							// with Gson only when it is 2000.
							JSONObject jsonObject = new JSONObject((String) t);
							int retCode = jsonObject.getInt("retCode");// 返回码
							if (retCode == 2000) {
								DismissProgressDialog();
								// 解析json
								Gson gson = new Gson();
								MyCollectionbean bean;
								bean = gson.fromJson((String) t,MyCollectionbean.class);
								// A new adapter is built on each success rather than notifying the
								// old one.
								storelist = bean.data;
								storeadapter = new StoreAdapter(MyCollectionActivity.this);
								list_mycollection.setAdapter(storeadapter);
								
							} else {
								DismissProgressDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// The dialog is closed on network failure as well as on every parsed
						// retCode.
						DismissProgressDialog();
						super.onFailure(t, errorNo, strMsg);
					}

				});
	}

	/**
	 * 我收藏的商品（商品收藏列表）
	 */
	private void UserProductCollectQuery() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		String token = token();
		params.put("req_token", token);
		fh.post("http://203.0.113.10:8080/ms/UserProductCollectQuery",
				params, new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println("我收藏的商品"+t);
						try {
							JSONObject jsonObject = new JSONObject((String)t);
							int retCode = jsonObject.getInt("retCode");// 返回码
							if (retCode == 2000) {
								// Dismissed first on every retCode branch so the loading dialog
								// never stays over the result.
								DismissProgressDialog();
								// 解析json
								Gson gson=new Gson();
								GoodsListBean bean;
								bean = gson.fromJson((String)t,GoodsListBean.class);
								// goodlist is replaced before the adapter is made, since getCount
								// reads goodlist.size().
								goodlist = bean.data;
								goodadapter = new GoodAdapter(MyCollectionActivity.this);
								grid_mycollection.setAdapter(goodadapter);
							}else if (retCode==4005) {// token过期，需要重新登录
								DismissProgressDialog();
								// 4005 hands off to Utils.loginInvalid with this activity.
								Utils.loginInvalid(MyCollectionActivity.this);
							} else {
								DismissProgressDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						DismissProgressDialog();
					System.out.println("错误"+strMsg);
						super.onFailure(t, errorNo, strMsg);
					}

				});

	}
	/**
	 * @ClassName: ViewHolder
	 * @Description: 容纳商品和商家列表项的控件
	 * 
	 */
	public final class ViewHolder {
		/**
		 * One holder class serves both adapters; each adapter fills only its own fields and leaves
		 * the rest null.
		 */
		public TextView tv_goods_old_price;// 商品原价
		public ImageView iv_goods_pic;// 商品图片
		public TextView tv_goods_name;// 商品名字
		public TextView tv_goods_price;// 商品价格
		/** 商店名字*/
		public TextView tv_store_name;
		/** 评分星级*/
		public RatingBar rb_rating_bar;
		/**商店地址*/
		public TextView tv_address;
		/**商店图片*/
		public ImageView iv_listview;
		/**收藏数、评分、评论数*/
		public TextView tv_collect_num,tv_eva_count,tv_popularity;
	}
	/**
	 * @ClassName: GoodAdapter 商品收藏
	 * @Description: 收藏商品数据适配器
	 */
	private class GoodAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public GoodAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count follows goodlist, which the query assigns before attaching this adapter.
			return goodlist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the bean; click handlers read goodlist by position
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hold = null;
			// Views are inflated and looked up only when there is no recycled view; the holder is
			// kept in the view's tag for reuse.
			if (convertView == null) {
				hold = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_goodslist_gridview, null);
				hold.tv_goods_name = (TextView) convertView
						.findViewById(R.id.tv_goods_descc);
				hold.tv_goods_price = (TextView) convertView
						.findViewById(R.id.tv_new_price);
				hold.tv_goods_old_price = (TextView) convertView
						.findViewById(R.id.tv_old_price);
				hold.iv_goods_pic = (ImageView) convertView
						.findViewById(R.id.iv_gridview_icon);
				convertView.setTag(hold);
			} else {
				hold = (ViewHolder) convertView.getTag();
			}
			// 填充数据
			String photo = goodlist.get(position).pictures;
			// pictures may hold several comma-separated names and only the first is shown; for
			// "a.jpg,b.jpg", "a.jpg" is appended to the picture base path.
			if (!TextUtils.isEmpty(photo)) {
				if (photo.contains(",")) {
					String [] photos = photo.split(",");
					String picture = photos[0];
					bitmap.display(hold.iv_goods_pic, "http://203.0.113.10:8080/pictures/ms/"+picture);
					System.out.println("我的头像"+picture);
				} else {				
					bitmap.display(hold.iv_goods_pic, "http://203.0.113.10:8080/pictures/ms/"+photo);
				}
			} else {
				// Clearing the image keeps a recycled cell from showing the previous item's
				// picture.
				hold.iv_goods_pic.setImageDrawable(null);
			}
			hold.tv_goods_name.setText(goodlist.get(position).goods_name);
			hold.tv_goods_price.setText("￥: "+ goodlist.get(position).price);
			// The old price is drawn struck through; this is set on every bind because cells are
			// reused.
			hold.tv_goods_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			hold.tv_goods_old_price.setText("￥: "+goodlist.get(position).old_price);

			return convertView;
		}

	}
	/**
	 * @ClassName: StoreAdapter 商家收藏
	 * @Description: 收藏商家数据适配器
	 * 
	 */
	private class StoreAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public StoreAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count follows storelist, which the store query assigns before attaching this
			// adapter.
			return storelist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * 对于列表天生慢的问题优化步骤：
		 * 1、使用缓存。
		 * 2、重用集合
		 * 3、使用ViewHolder类优化（找id）。
		 * 4、对于图片优化：使用开源框架（图片的三级缓存：内存、本地、网络）。
		 */

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hold = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_list_view_ads_details, null);
				hold = new ViewHolder();	
				hold.tv_store_name = (TextView) convertView.findViewById(R.id.tv_store_name);
				hold.rb_rating_bar = (RatingBar) convertView.findViewById(R.id.rb_rating_bar);
				hold.tv_collect_num = (TextView)convertView.findViewById(R.id.tv_collect_num);
				hold.tv_popularity = (TextView) convertView.findViewById(R.id.tv_popularity);
				hold.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				hold.iv_listview = (ImageView) convertView.findViewById(R.id.iv_listview);
				hold.tv_eva_count = (TextView) convertView.findViewById(R.id.tv_eva_count);
				convertView.setTag(hold);	
			} else {
				hold = (ViewHolder) convertView.getTag();
				
			}
			//填充数据
			String store_photo = storelist.get(position).store_photo;//集合里的图片
			// Every text field is set on each bind so recycled rows show no stale values.
			hold.tv_store_name.setText(storelist.get(position).store_name);//集合里的的商店名字
			
			hold.tv_collect_num.setText("收藏数："+storelist.get(position).collect_count);//集合里的的收藏数
			
			hold.tv_popularity.setText("评论："+storelist.get(position).eva_count);//集合里的的评论数
			
			hold.tv_address.setText(storelist.get(position).address);//集合里的的地址
			
			String cre_count = storelist.get(position).cre_count;//集合里的的评分
			
			// cre_count is a string score: empty gives 0, otherwise it is parsed as a float, and
			// non-numeric text makes new Float throw NumberFormatException.
			float c = TextUtils.isEmpty(cre_count) ? 0 : new Float(cre_count);//没有评分时为0
			System.out.println("我的星星"+c);
			// The rating bar shows half the score; for "8.6", c is 8.6, the bar shows 4.3 stars
			// and the text reads "8.6分".
			hold.rb_rating_bar.setRating(c/2);//星星
			hold.tv_eva_count.setText(c+"分");
			// A loader is created for each row here, and this local shadows the field bitmap.
			FinalBitmap bitmap = FinalBitmap.create(MyCollectionActivity.this);
			// store_photo is appended as is, with no comma splitting as in GoodAdapter.
			bitmap.display(hold.iv_listview,"http://203.0.113.10:8080/pictures/ms/"+store_photo);

			return convertView;
		}
	}// end适配器结束

	/**
	 * Has only a default branch, so any index stops the spinners of both refresh layouts.
	 */
	private void dataOption(int index) {
		switch (index) {
		default:
			swip_collention.setRefreshing(false);
			swip_collentionn.setRefreshing(false);
			break;
		}
	}


	// 下拉刷新（延迟后重新查询当前显示的收藏列表）
	@Override
	public void onRefresh(int index) {
		// Reloads after a 2000 ms delay; onDestroy removes the pending runnable.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The current tab comes from indexx; the index argument is not read.
				if (indexx == 2) {// 收藏商家下拉刷新
					if (storelist != null) {
						// Clearing and notifying empties the list on screen at once; a successful
						// query then replaces the list and the adapter.
						storelist.clear();
						storeadapter.notifyDataSetChanged();
						UserStoreCollectQuery();
						// The spinner stops and the toast shows as soon as the request is sent,
						// before its reply arrives.
						dataOption(TOP_REFRESH);
						Utils.showToast(MyCollectionActivity.this, "刷新完成");
						}else {
							UserStoreCollectQuery();
							dataOption(TOP_REFRESH);
							Utils.showToast(MyCollectionActivity.this, "刷新完成");
					}
				}else if (indexx == 1) {// 收藏商品下拉刷新
					if (goodlist != null) {
						// Same order as the store branch: clear, notify, query, stop spinners,
						// toast.
						goodlist.clear();
						goodadapter.notifyDataSetChanged();
						UserProductCollectQuery();
						dataOption(TOP_REFRESH);
						Utils.showToast(MyCollectionActivity.this, "刷新完成");
						}else {
							// Runs when no earlier goods load succeeded, so there is no list to
							// clear.
							UserProductCollectQuery();
							dataOption(TOP_REFRESH);
							Utils.showToast(MyCollectionActivity.this, "刷新完成");
					}
				}
				}
		}, 2000);

	}
	// 上拉加载（未使用）

	@Override
	public void onLoad(int index) {
		

	}
	
	/**
	 * 获取token
	 */
	private String token(){
		// "" is passed as the fallback; onCreate treats that value as logged out.
		String req_token = CacheUtils.getString(this, "req_token", "");
		return req_token;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any delayed refresh still queued so it cannot run after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
}
