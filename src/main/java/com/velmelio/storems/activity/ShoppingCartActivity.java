/*
 * Shows the user's shopping cart: it fetches the cart from the server, flattens each store's
 * product group into one goodsList of Shoppings rows for ShoppingCarAdapter, and recomputes the
 * payable total whenever checks, quantities or coupons change. Row events from the adapter arrive
 * through goodsOperation and lead to the check, quantity, dialog and coupon handlers, most of
 * which end with getSubTotal, notifyDataSetChanged and setTotalPay. Shared state includes
 * goodsList (rebuilt on each query), the lock flag that gates quantity updates, and cartIdList,
 * whose size the handler uses to count delete replies before querying again. Every request carries
 * the cached req_token.
 */
package com.velmelio.storems.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelio.storems.R;
import com.velmelio.storems.adapter.GoodsOperation;
import com.velmelio.storems.adapter.ShoppingCarAdapter;
import com.velmelio.storems.domain.HttpDelShoppingCart;
import com.velmelio.storems.domain.HttpQueryShoppingCart;
import com.velmelio.storems.domain.HttpUpdateShoppingCart;
import com.velmelio.storems.domain.ShoppingCartBean;
import com.velmelio.storems.domain.Shoppings;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;
import com.velmelio.storems.view.NumEditText;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for the back, select-all, edit, finish, pay and delete views
 * wired in initView.
 */
public class ShoppingCartActivity extends Activity implements View.OnClickListener {
	private Context context = this;
	@ViewInject(R.id.tv_edit)
	private TextView edit;
	@ViewInject(R.id.tv_finish)
	private TextView finish;
	@ViewInject(R.id.lv_shopping_cart)
	private ListView goodsListView;
	@ViewInject(R.id.iv_choose_all_normal)
	private ImageView chooseAllNormal;
	@ViewInject(R.id.tv_to_pay)
	private TextView toPay;
	@ViewInject(R.id.tv_real_payment)
	private TextView realPayment;
	@ViewInject(R.id.tv_del_goods)
	private TextView delGoods;
	@ViewInject(R.id.rl_del_layout)
	private RelativeLayout delLayout;
	@ViewInject(R.id.rl_toPay_layout)
	private RelativeLayout toPayLayout;
	@ViewInject(R.id.iamge_shopcart_back)
	private RelativeLayout iamge_shopcart_back;
	/**
	 * Mirrors the select-all icon: setTotalPay sets it from the actual checked count, and
	 * checkAllGoods toggles it.
	 */
	boolean isAllChoose = false;
	boolean canNumChange = false;
	private List<Shoppings> goodsList;
	private double totalPrice;
	private ShoppingCarAdapter adapter;
	Dialog dialog;
	NumEditText net_numedit;
	Button btn_cancel,btn_ok;
	TextView tv_count;
	TextView tv_price;
	/**
	 * Quantity callbacks from the adapter reach the server only while this is true; a handler
	 * message with arg1 100 sets it, and each update response clears it briefly.
	 */
	boolean lock = false;
	/**
	 * Row index in goodsList that the quantity dialog edits; set by goodsOperation.showDialog and
	 * read when OK is pressed.
	 */
	int currentShopPosition = 0;
	int currentGoodsPosition = 0;
	/**
	 * Store whose coupon picker was opened last; the 303 result applies the chosen coupon to every
	 * row of this store.
	 */
	private String selectedCouponsStoresId;
	/**
	 * Unit price of the row being edited in the dialog; the count listener reuses it to refresh
	 * the price label.
	 */
	double cureentPrice = 0;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shopping_cart);
		// Registers this activity in the list that the App instance keeps.
		App.getInstance().addActivity2List(this);
		initView();
	}
	
	private void initView() {
		// Fills the @ViewInject fields; it must run before the listeners below are attached, or
		// those fields are still null.
		ViewUtils.inject(this);
		iamge_shopcart_back.setOnClickListener(this);
		chooseAllNormal.setOnClickListener(this);
		edit.setOnClickListener(this);
		finish.setOnClickListener(this);
		toPay.setOnClickListener(this);
		delGoods.setOnClickListener(this);
		// Opens the lock after 1.5 s; until then goodsNumberChange ignores quantity callbacks,
		// including any raised while the first list is being bound.
		Message msg = new Message();
		msg.arg1 = 100;
		handler.sendMessageDelayed(msg, 1500);
		queryShoppingCart();
	}
	
	/**
	 * On retCode "2000" the list is rebuilt through initData; other codes show the server msg,
	 * except "4005", which stays silent; a network failure shows a fixed toast.
	 */
	private void queryShoppingCart() {
		HttpQueryShoppingCart query = new HttpQueryShoppingCart();
		query.setReq_token(getReq_token());
		query.genParams();
		new FinalHttp().post(query.getFuncName(), query, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.e("TAG", "购物车查询---"+t.toString());
				// Gson maps the raw response text onto ShoppingCartBean, whose data holds one
				// entry per store.
				ShoppingCartBean bean = new Gson().fromJson(t.toString(), ShoppingCartBean.class);
				if ("2000".equals(bean.retCode)) {
					if (bean!=null) {
						initData(bean);
					}
				} else {
					if (!"4005".equals(bean.retCode)) {
						
						Utils.showToast(context, bean.msg);
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.showToast(context, "查询购物车失败");
				
			}
		});
	}
	
	/**
	 * Built in a field initializer, so it is bound to the thread that creates the activity; arg1
	 * 100 opens the lock and arg1 1000 marks one finished delete.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler =new Handler(){
		// Counts delete replies for the current batch; when it equals cartIdList's size it resets
		// to 0 and the cart is queried once.
		int delTag = 0;
		public void handleMessage(Message msg) {
			if (msg.arg1 == 100) {
				lock = true;
			}
			if (msg.arg1 == 1000) {
				delTag++;
				// 所有删除请求都返回后重新查询购物车
				if (cartIdList.size() == delTag) {
					delTag = 0;
					queryShoppingCart();
				}
			}
		};
	}; 
	/**
	 * Each store's products become consecutive rows that carry the store id and name; setMax and
	 * setCurrent store the group size and the row's place in it, so a store with 3 products yields
	 * rows with current 0, 1, 2 and max 3. Every row starts unchecked, and a new adapter replaces
	 * the old one.
	 */
	protected void initData(ShoppingCartBean bean) {
		goodsList = new ArrayList<Shoppings>();
		List<ShoppingCartBean.DataBean> dataBean = bean.data;
		for (int i = 0; i < dataBean.size(); i++) {
			List<ShoppingCartBean.ProductBean> products = dataBean.get(i).products;
			List<ShoppingCartBean.CouponsBean> couponsBeans = dataBean.get(i).coupons;
			Log.e("TAG","couponsBeans"+couponsBeans);
			for (int j = 0; j < products.size(); j++) {
				ShoppingCartBean.ProductBean productBean = products.get(j);
				Shoppings shoppings = new Shoppings();
				shoppings.setGoodPrice(productBean.price);
				shoppings.setGoodLogo(getPic(productBean));
				shoppings.setGoodNumber(productBean.number);
				shoppings.setGoodName(productBean.goods_name);
				shoppings.setSpecification(productBean.introduction);
				shoppings.setGoodID(productBean.goods_id);
				shoppings.setCartId(productBean.cart_id);
				shoppings.setMax(products.size());
				shoppings.setCurrent(j);
				shoppings.setSpe(productBean.spe);
				shoppings.setShopChecked(false);
				shoppings.setGoodsChecked(false);
				
				// Only the store's first coupon is copied onto each row; it stays unselected with
				// an empty id until the user picks one through request 303.
				if (couponsBeans != null&&couponsBeans.size()>0) {
					ShoppingCartBean.CouponsBean couponsBean = couponsBeans.get(0);
					shoppings.setCouponsHad(true);
					shoppings.setCouponsID("");
					shoppings.setCouponsAmount(couponsBean.amount);
					shoppings.setCouponsLimitAmount(couponsBean.limit_amount);
					shoppings.setCouponsType(couponsBean.type);
					shoppings.setCouponsSelected(false);
					shoppings.setAmount(0);
				}else{
					shoppings.setCouponsHad(false);
				}
				shoppings.setShopName(dataBean.get(i).store_name);
				shoppings.setShopID(dataBean.get(i).sid);
				
				goodsList.add(shoppings);
				Log.e("TAG", shoppings.toString());
			}
		}
		adapter = new ShoppingCarAdapter(this, goodsList, goodsOperation);
		goodsListView.setAdapter(adapter);
		setTotalPay();
	};
	
	/**
	 * Returns the first comma-separated picture, so "a.jpg,b.jpg" gives "a.jpg", a single name is
	 * returned as is, and an empty or null value gives null.
	 */
	private String getPic(ShoppingCartBean.ProductBean productBean) {
		if (!TextUtils.isEmpty(productBean.pictures)) {
			if (productBean.pictures.contains(",")) {
				return productBean.pictures.split(",")[0];
			} else {
				return productBean.pictures;
			}
		} else {
			return null;
		}
	}
	
    /** 弹出编辑数量的dialog */
	private void showEditeDialog(int count) {
		// The dialog is built once and then reused, but its listeners are set again on each call,
		// so they always see the current row and price.
		cureentPrice = Double.valueOf(goodsList.get(currentShopPosition).getGoodPrice());
		if (dialog ==null) {
			dialog = new Dialog(this, R.style.ShoppingCarDialog);
			View view = View.inflate(this, R.layout.dialog_edit_cart_num, null);
			btn_ok = (Button) view.findViewById(R.id.btn_cart_dialog_ok);
			btn_cancel = (Button) view.findViewById(R.id.btn_cart_dialog_cancel);
			tv_price = (TextView) view.findViewById(R.id.tv_dialog_cart_price);
			tv_count = (TextView) view.findViewById(R.id.tv_dialog_cart_count);
			net_numedit = (NumEditText) view.findViewById(R.id.net_dialog_count);
			Window window = dialog.getWindow();
			window.setBackgroundDrawableResource(R.color.transparent);
			window.setContentView(view);
			dialog.setCanceledOnTouchOutside(false);
		}
		// Seeds the editor and both labels with the row's current count before the dialog is
		// shown.
		net_numedit.setNum(count);
		tv_count.setText(String.valueOf(count));
		// Shows unit price × count, rounded to cents: 12.5 × 3 shows "37.5", 19.9 × 3 "59.7".
		tv_price.setText(Math.round(cureentPrice*count*100)/100.0+"");
		
		// Keeps the count and price labels in step as the user changes the number in the editor.
		net_numedit.setNumChangedListener(new NumEditText.NumChangedListener() {
			@Override
			public void numchanged(int num) {
				tv_count.setText(String.valueOf(num));
				tv_price.setText(Math.round(cureentPrice*num*100)/100.0+"");
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		// An empty editor leaves the dialog open; otherwise the count label's text becomes the
		// row's number, and the store subtotal and the grand total are recomputed.
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!net_numedit.isEmpty()) {
					goodsList.get(currentShopPosition).setGoodNumber(tv_count.getText().toString());
					dialog.dismiss();
					getSubTotal(goodsList.get(currentShopPosition).getShopID());
					adapter.notifyDataSetChanged();
					setTotalPay();
				}
			}
		});
		dialog.show();
	}
	/**
	 * Sends the goods id, store id, row's spe, token and new number. On "2000" the row takes the
	 * new number; on other codes the old number stays. In both cases the subtotal, list and total
	 * are refreshed.
	 */
	protected void updateShoppingCart(String goods_id,String sid ,final String number, final int position,final String storeId) {
		HttpUpdateShoppingCart update = new HttpUpdateShoppingCart();
		update.setGoods_id(goods_id);
		update.setSid(sid);
		update.setSpe(goodsList.get(position).getSpe());
		update.setReq_token(getReq_token());
		update.setNumber(number);
		update.genParams();
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(update.getFuncName(), update, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.e("TAG", "修改购物车"+t.toString());
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					String retCode = jsonObject.getString("retCode");
					String msg = jsonObject.getString("msg");
					if ("2000".equals(retCode)) {
						goodsList.get(position).setGoodNumber(number+"");
					} else {
						if (!"4005".equals(retCode)) {
							
							Utils.showToast(context, msg);
						}
					}
					getSubTotal(storeId);
					adapter.notifyDataSetChanged();
					// The lock is closed while notifyDataSetChanged rebinds the rows, then
					// reopened 100 ms later, so quantity callbacks raised by that refresh send no
					// further updates.
					lock = false;
					Message message = new Message();
					message.arg1 = 100;
					handler.sendMessageDelayed(message, 100);
					
					setTotalPay();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.showToast(context, "连接服务器失败...请检查网络");
				
			}
		});
	}

	/**
	 * Passed to the adapter in initData; the adapter calls these methods with row positions into
	 * goodsList and the row's store id.
	 */
	final GoodsOperation goodsOperation = new GoodsOperation() {
		
		@Override
		public void shopCheckClick(int position, String storeId) {
			shopCheckWay(position,storeId);
		}
		
		@Override
		public void goodsCheckClick(int childPosition, String storeId) {
			GoodsCheckWay(childPosition,storeId);
		}
		
		@Override
		public void goodsNumberChange(int number, int position, String storeId) {
			// Outside the lock window the change is dropped without a request.
			if (lock) {
				Log.e("TAG", "position="+position+"   goodsList="+goodsList.size());
				Shoppings shoppings = goodsList.get(position);
				updateShoppingCart(shoppings.getGoodID(),shoppings.getShopID(),number+"",position,storeId);
			}
		}
		
		@Override
		public void showDialog(int count, int position) {
			// position is an index into goodsList.
			currentShopPosition = position;
			showEditeDialog(count);
		}
		
		@Override
		public void jumpGoodsDetails(String goodsId,String StoreId) {
			Intent intent = new Intent(context, GoodsDetailsActivity.class);
			intent.putExtra("goods_id", goodsId);
			intent.putExtra("store_id", StoreId);
			intent.putExtra("tag", "shopping_cart");
			startActivityForResult(intent, 301);
		}
		
		@Override
		public void jumpStoreDetails(String storeId) {
			Intent intent = new Intent(context, StoreDetailsActivity.class);
			intent.putExtra("sid", storeId);
			intent.putExtra("tag", "shopping_cart");
			startActivityForResult(intent, 302);
			
		}
		
		@Override
		public void selectCoupons(String price, String storeId,String couponsType) {
			Intent intent = new Intent(context, SelectCouponsActivity.class);
			intent.putExtra("tag", "shopping_cart");
			intent.putExtra("price", price);
			intent.putExtra("type", couponsType);
			// 其他店铺已选用的优惠券
			ArrayList<String> couponsList = new ArrayList<String>();
			for (Shoppings shopping : goodsList) {
				String shopID = shopping.getShopID();
				if (!storeId.equals(shopID)) {
					String couponsID = shopping.getCouponsID();
					if (!TextUtils.isEmpty(couponsID)) {
						if (!couponsList.contains(couponsID)) {
							couponsList.add(couponsID);
						}
					}
				}
			}
			intent.putStringArrayListExtra("couponsList", couponsList);
			startActivityForResult(intent, 303);
			// Set after the picker is launched; onActivityResult reads it to find which store's
			// rows get the coupon.
			selectedCouponsStoresId = storeId;
		}
	};
	/**
	 * The first parameter is an index into goodsList. Unchecking an item also clears the shop flag
	 * on all items of its store, and drops its coupon when the store's subtotal falls below the limit.
	 */
	protected void GoodsCheckWay(int position, String storeId) {
		
		Shoppings shoppings = goodsList.get(position);
		// Unchecking a row clears the shop flag on every row with the same shop id anywhere in
		// goodsList, not only on neighbouring rows.
		if (shoppings.isGoodsChecked()) {      //当下商品是否已经选择
			shoppings.setGoodsChecked(false);
			//调整shop项的状态
			for (Shoppings shop : goodsList) {
				if (shop.getShopID().equals(shoppings.getShopID())) {
					shop.setShopChecked(false);
				}
			}
		} else {      
			shoppings.setGoodsChecked(true);
			
			//获取同一厂家下的商品选择情况
			String shopId = shoppings.getShopID();
			// When getCheckWithShopID reports every matching row checked, all rows of the store
			// get the shop flag; otherwise only this row's shop flag is cleared.
			if (getCheckWithShopID(shopId)) {
				setCheckWithShopID(shopId);
			}else {
				//调整shop项的状态
				shoppings.setShopChecked(false);
			}
		}
		getSubTotal(storeId);
		adapter.notifyDataSetChanged();
		setTotalPay();
	}
	 /** 
	  * 计算同一厂家下已选商品的小计，不满足优惠券使用条件时取消该厂家的优惠券
	  */
	private double getSubTotal(String storeId) {
        // Adds price × number over the store's checked rows: rows at 10.0 × 2 (checked) and 5.0 ×
        // 1 (unchecked) give 20.0. limitAmount is overwritten on each matching row, so the last
        // row of the store supplies it.
        int i;  
        double subtotal = 0;  
        double limitAmount = 0; 
        for (i = 0; i < goodsList.size(); i++) {  
        	if (storeId.equals(goodsList.get(i).getShopID())){
        		limitAmount = goodsList.get(i).getLimitAmount();
        		if(goodsList.get(i).isGoodsChecked()){  
                    subtotal += Double.parseDouble(goodsList.get(i).getGoodPrice())* Double.valueOf((goodsList.get(i).getGoodNumber()));  
                } 
        	}
            
        }  
        Log.e("--------", "subtotal="+subtotal +"--limitAmount-"+limitAmount);
        // Example: with a limit of 30 and a subtotal of 20, every row of the store loses its
        // coupon selection and id, and setTotalPay then stops subtracting that coupon.
        if (limitAmount>subtotal) {
        	for (i = 0; i< goodsList.size(); i++) {
        		if (storeId.equals(goodsList.get(i).getShopID())) {
        			goodsList.get(i).setCouponsSelected(false);
        			goodsList.get(i).setCouponsID("");
        		}
        	}
        	for (i = 0; i < goodsList.size(); i++) {
        		if (storeId.equals(goodsList.get(i).getShopID())) {
        			Log.e("TAG", "--------------goodsList.get(i).isCouponsSelected()"+goodsList.get(i).isCouponsSelected());
        		}
        	}
		}
        return subtotal;  
    }  
	/**
	 * Counts the rows matched to ShopID and how many of them are checked; returns true when the
	 * two counts are equal, which includes the case where no row matches (0 == 0).
	 */
	private boolean getCheckWithShopID(String ShopID) {
		int broups = 0;
		int goods = 0;
		for (int i = 0; i < goodsList.size(); i++) {
			Shoppings shoppings = goodsList.get(i);
			if (shoppings.getShopID() == ShopID) {
				goods ++;
				if (shoppings.isGoodsChecked()) {
					broups ++;
				}
			}
		}
		return broups == goods ;
	}


	private void setCheckWithShopID(String ShopID) {
		// A null or empty list leaves every flag as it is.
		if (goodsList == null || goodsList.size() == 0) {
			return;
		}
		for (int j = 0; j < goodsList.size(); j++) {
			if (goodsList.get(j).getShopID().equals(ShopID)) {
				goodsList.get(j).setShopChecked(true);
			}
		}
		
	}

	/**
	 * 单选同一个商家下的所有商品
	 */
	protected void shopCheckWay(int position,String storeId) {
		// The clicked row's shop flag decides the direction: if it is set, goods and shop flags
		// are cleared on every row of that store; if not, both are set on every row of that store.
		Shoppings shopping = goodsList.get(position);//获取点击的条目
		
		if (shopping.isShopChecked()) {			//先判断组是否被选
			//全部给false	
			for (int i = 0; i < goodsList.size(); i++) {
				Shoppings shopping2 = goodsList.get(i);
				if (shopping.getShopID().equals(shopping2.getShopID())) {
					shopping2.setGoodsChecked(false);
					shopping2.setShopChecked(false);
				}
			}
		} else {
			//全部给true
			for (int i = 0; i < goodsList.size(); i++) {
				Shoppings shopping2 = goodsList.get(i);
				if (shopping.getShopID().equals(shopping2.getShopID())) {
					shopping2.setGoodsChecked(true);
					shopping2.setShopChecked(true);
				}
			}
		}
		getSubTotal(storeId);
		adapter.notifyDataSetChanged();
		setTotalPay();
	}



	protected void setTotalPay() {
		try {
			
		// Sums price × number over the checked rows; the number is parsed with Integer.valueOf, so
		// a non-integer number throws and ends the method through the catch below.
		totalPrice = 0;
		double couponsAmout = 0;
		String currentId = "";//当前的厂家id
		String laseId = "";//用来存储上一次得id，用于比较
		int itemNum = 0;
		for (int i = 0; i < goodsList.size(); i++) {
			Shoppings shoppings = goodsList.get(i);
			if (shoppings.isGoodsChecked()) {
				double singlePrice = Double.valueOf(shoppings.getGoodPrice());
				int number = Integer.valueOf(shoppings.getGoodNumber());
				totalPrice +=  (number*singlePrice);
				itemNum++;
				// A selected coupon is added at most once per run of checked rows from one store:
				// for checked rows A (coupon 5), A (coupon 5), B (coupon 3), the coupon total is 5
				// + 3 = 8.
				if (i==0) {
					currentId = shoppings.getShopID();
					if (shoppings.isCouponsSelected()&&shoppings.isGoodsChecked()) {
						couponsAmout =  couponsAmout+shoppings.getAmount();
					}
				} else {
					// Only checked rows update currentId, so the comparison is with the previous
					// checked row, not the previous row of the list.
					laseId = currentId;
					currentId = shoppings.getShopID();
					if (shoppings.isCouponsSelected()&&shoppings.isGoodsChecked() && !laseId.equals(currentId)) {
						couponsAmout =  couponsAmout+shoppings.getAmount();
						Log.e("TAG", "couponsAmout---------"+couponsAmout);
					}
				}
			}
		}
		// Prints two decimals with at least one integer digit: 59.7 prints as "59.70", and 0.5 as
		// "0.50".
		DecimalFormat df = new DecimalFormat("######0.00");   
		Log.e("tag", "couponsAmout="+couponsAmout);
		String price = df.format(totalPrice-couponsAmout);
		realPayment.setText("￥"+price);
		// The icon shows "all selected" when every row is checked, and also for an empty list,
		// since 0 equals 0.
		if (itemNum == goodsList.size()) {
			chooseAllNormal.setImageResource(R.drawable.icon_shopping_selected);
			isAllChoose = true;
		}else {
			chooseAllNormal.setImageResource(R.drawable.icon_shopping_unselected);
			isAllChoose = false;
		}
		} catch (Exception e) {
		}
	}
	
	private String getReq_token() {
		// The token is read from the local cache under "req_token" on each request, so a newer
		// token in the cache is used by the next call.
		return CacheUtils.getString(context, "req_token", "");
	}
	/**
	 * 购物车全选
	 */
	protected void checkAllGoods() {
		// Flips the select-all state and applies it to the shop and goods flags of every row;
		// setTotalPay then recomputes the icon from the actual checks.
		if (isAllChoose) {
			chooseAllNormal.setImageResource(R.drawable.icon_shopping_unselected);
			isAllChoose = false;
		} else {
			chooseAllNormal.setImageResource(R.drawable.icon_shopping_selected);
			isAllChoose = true;
		}
		for (Iterator<Shoppings> i = goodsList.iterator(); i.hasNext();) {
			Shoppings shoppings = i.next();
			shoppings.setShopChecked(isAllChoose);
			shoppings.setGoodsChecked(isAllChoose);
		}
		adapter.notifyDataSetChanged();
		setTotalPay();
	}

	
	public void deleteShoppingCart(String cart_id) {
		HttpDelShoppingCart delete = new HttpDelShoppingCart();
		delete.setReq_token(getReq_token());
		delete.setCart_id(cart_id);
		delete.genParams();
		// Success, an error code, a parse failure or a network failure each post one arg1 1000
		// message, so the handler's count reaches cartIdList's size and the cart is queried again.
		new FinalHttp().post(delete.getFuncName(), delete, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					String retCode = jsonObject.getString("retCode");
					if (!"2000".equals(retCode)) {
						"4005".equals(retCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message message = new Message();
				message.arg1 = 1000;
				handler.sendMessage(message);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Message message = new Message();
				message.arg1 = 1000;
				handler.sendMessage(message);
				Utils.showToast(context, "连接服务器失败...请检查网络");
			}
		});
	}
	
    
	/**
	 * Replaced on each delete batch; the handler compares its reply count with this list's size.
	 */
	private List<String> cartIdList;
	protected void delGoods() {
		// Gathers the cart ids of the checked rows and sends one delete request for each; with
		// nothing checked, no request is sent and no query follows.
		cartIdList = new ArrayList<String>();
		for (Iterator<Shoppings> i = goodsList.iterator(); i.hasNext();) {
			Shoppings shoppings = i.next();
			if (shoppings.isGoodsChecked()) {
				 cartIdList.add(shoppings.getCartId());
			}
		}
		for (int i = 0; i < cartIdList.size(); i++) {
			deleteShoppingCart(cartIdList.get(i));
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_to_pay:
			// totalPrice holds the amount before coupons, so a positive value means at least one
			// checked row with a positive price.
			if (totalPrice<=0) {
				Utils.showToast(context, "请选择要结算的商品");
				return;
			}
			List<Shoppings> balanceList = new ArrayList<Shoppings>();
			for (Shoppings shoppings : goodsList) {
				if (shoppings.isGoodsChecked()) {
					balanceList.add(shoppings);
				}
			}
			Intent intent = new Intent(context, BalanceActivity.class);
			Bundle bundle = new Bundle();
			// Only the checked rows are passed to BalanceActivity, as a Serializable ArrayList,
			// under request code 2000.
			bundle.putSerializable("goodsList", (Serializable) balanceList);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2000);
			break;
		case R.id.iamge_shopcart_back:
			finish();
			break;
		case R.id.tv_edit:
			// Edit mode swaps the pay bar for the delete bar, and finish swaps them back; the list
			// content is not changed.
			edit.setVisibility(View.GONE);
			finish.setVisibility(View.VISIBLE);
			toPayLayout.setVisibility(View.GONE);
			delLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_finish:
			edit.setVisibility(View.VISIBLE);
			finish.setVisibility(View.GONE);
			toPayLayout.setVisibility(View.VISIBLE);
			delLayout.setVisibility(View.GONE);
			break;
		case R.id.iv_choose_all_normal:
			checkAllGoods();
			break;
		case R.id.tv_del_goods:
			delGoods();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch uses resultCode; results 2000, 301 and 302 reload the cart from the server,
		// and 303 applies the chosen coupon locally.
		switch (resultCode) {
		case 2000://从结算页面返回
			queryShoppingCart();
			break;
		case 301://从商品详情返回
			queryShoppingCart();
			break;
		case 302://从店铺详情返回
			queryShoppingCart();
			break;
		case 303://从优惠券详情返回
			if (data!=null) {
				double amount = Double.parseDouble(data.getStringExtra("amount"));
				double limitAmount = Double.parseDouble(data.getStringExtra("limitAmount"));
				String couponsId = data.getStringExtra("couponsId");
				// Every row of the recorded store gets the coupon's amount, limit and id;
				// setTotalPay then subtracts the amount once per store run of checked rows.
				for (Shoppings shopping : goodsList) {
					if (shopping.getShopID().equals(selectedCouponsStoresId)) {
						shopping.setCouponsSelected(true);
						shopping.setAmount(amount);
						shopping.setLimitAmount(limitAmount);
						shopping.setCouponsID(couponsId);
					}
				}
				adapter.notifyDataSetChanged();
				setTotalPay();
			}
			break;
		default:
			break;
		}
	}

}
