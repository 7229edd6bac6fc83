/*
 * Renders shopping-cart rows in which consecutive list entries with the same shop ID form one shop
 * group, and sends every user action to the GoodsOperation callback given to the constructor.
 * getView compares each row with its neighbours. The shop header shows only on a group's first row
 * and the grey divider only after the group's last row. On header rows the coupon strip shows when
 * the shop has coupons. The subtotal block shows on the row whose current index is one below its
 * max. getSubTotal sums price times quantity over the shop's checked entries anywhere in the list,
 * and that sum feeds both the subtotal text and the coupon-selection callback.
 */
package com.velmelio.storems.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velmelio.storems.R;
import com.velmelio.storems.domain.Shoppings;
import com.velmelio.storems.view.NumEditText;

import java.text.DecimalFormat;
import java.util.List;

public class ShoppingCarAdapter extends BaseAdapter {
	List<Shoppings> list;
	Context context;
	/**
	 * Receives all row actions: detail jumps, quantity changes, the quantity dialog, checkbox
	 * clicks and coupon selection.
	 */
	GoodsOperation select;

	private BitmapUtils bitmapUtils;
	
	boolean isEnd = false;

	public ShoppingCarAdapter(Context context, List<Shoppings> list,
			GoodsOperation select) {
		this.list = list;
		this.context = context;
		this.select = select;

		// Images are decoded as ARGB_8888 and cached in memory and on disk, so a recycled row that
		// shows the same logo again can be served from cache.
		this.bitmapUtils = new BitmapUtils(context);
		this.bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
		this.bitmapUtils.configMemoryCacheEnabled(true);
		this.bitmapUtils.configDiskCacheEnabled(true);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row position doubles as the item id.
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder holder;
		
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.item_shopping_cart, null);

			holder.shopNameTv = (TextView) view.findViewById(R.id.tv_cart_shop);
			holder.rl_shop = (LinearLayout) view
					.findViewById(R.id.rl_store_layout);
			holder.rl_goods = (RelativeLayout) view
					.findViewById(R.id.rl_goods_layout);
			holder.greyView = view.findViewById(R.id.view_grey);
			holder.goodTotalPrice = (TextView) view
					.findViewById(R.id.totle_price);
			holder.shopCheckImg = (ImageView) view
					.findViewById(R.id.cb_cart_shop_check);
			holder.goodNameTv = (TextView) view
					.findViewById(R.id.tv_cart_good_name);
			holder.goodPrice = (TextView) view
					.findViewById(R.id.tv_goods_price);
			holder.goodNumber = (EditText) view
					.findViewById(R.id.et_product_num);
			holder.goodsSelectedImg = (ImageView) view
					.findViewById(R.id.cb_cart_item_check);
			holder.edit = (NumEditText) view.findViewById(R.id.net_cart_count);
			holder.specification = (TextView) view
					.findViewById(R.id.tv_specification);
			holder.total_layout = (RelativeLayout) view
					.findViewById(R.id.rl_total_layout);
			holder.iv_cart_pic = (ImageView) view.findViewById(R.id.iv_cart_pic);
			holder.rl_coupons_layout = (RelativeLayout) view
					.findViewById(R.id.rl_coupons_layout);
			holder.tv_coupons = (TextView) view.findViewById(R.id.tv_coupons);
			
			view.setTag(holder);
		} else {

			holder = (ViewHolder) view.getTag();
		}

		// The entry is final so the listeners below can capture it. Every listener is set again on
		// each bind, so a recycled view never fires callbacks for the row it showed before.
		final Shoppings shoppings = list.get(position);

		holder.rl_goods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				select.jumpGoodsDetails(shoppings.getGoodID(),
						shoppings.getShopID());
			}
		});
		holder.rl_shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				select.jumpStoreDetails(shoppings.getShopID());
			}
		});
		// 设置监听
		holder.edit.setNumChangedListener(new NumEditText.NumChangedListener() {
			@Override
			public void numchanged(int num) {
				select.goodsNumberChange(num, position, shoppings.getShopID());
			}
		});
		// 设置监听
		holder.edit.setNumEditClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The field's text is parsed as an integer, so empty or non-numeric text throws
				// NumberFormatException here.
				int num = Integer
						.valueOf(((EditText) arg0).getText().toString());
				select.showDialog(num, position);
			}
		});
		// Guards position + 1. The grey divider shows only where the next row belongs to a
		// different shop, and below the last row.
		if (position <= list.size() - 2) {
			if (shoppings.getShopID().equals(
					list.get(position + 1).getShopID())) {
				holder.greyView.setVisibility(View.GONE);
			} else {
				holder.greyView.setVisibility(View.VISIBLE);
			}
		} else {
			holder.greyView.setVisibility(View.VISIBLE);
		}
		//有无优惠券的判断
		if (position != 0) {
			// 设置下面的每个商品布局隐藏，有优惠券的显示优惠券布局，没有优惠券的整个布局隐藏
			if (shoppings.getShopID().equals(
					list.get(position - 1).getShopID())) {
				holder.rl_shop.setVisibility(View.GONE);
			} else {
				holder.rl_shop.setVisibility(View.VISIBLE);
				if (shoppings.isCouponsHad()) {
					holder.rl_coupons_layout.setVisibility(View.VISIBLE);
					holder.rl_coupons_layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The shop's current subtotal is passed as a string, for example 59.0
							// + "" gives "59.0".
							select.selectCoupons(getSubTotal(shoppings) + "", shoppings.getShopID(),
									shoppings.getCouponsType());
						}
					});
					if(shoppings.isCouponsSelected()){
						// With a selected coupon of amount 10, the strip reads "已选择使用10元优惠券" in
						// pink. Otherwise it shows the coupon's limit and amount in black.
						holder.tv_coupons.setText("已选择使用"+shoppings.getAmount()+"元优惠券");
						holder.tv_coupons.setTextColor(context.getResources().getColor(R.color.pink));
						Log.e("tag","shoppings.isCouponsSelected()="+shoppings.isCouponsSelected());
					}else{
						Log.e("tag","shoppings.isCouponsSelected()="+shoppings.isCouponsSelected());
						holder.tv_coupons.setText("消费金额满"+shoppings.getCouponsLimitAmount()+"元，可使用"+
								shoppings.getCouponsAmount()+"元优惠券");
						holder.tv_coupons.setTextColor(context.getResources().getColor(R.color.black));
					}
				} else {
					holder.rl_coupons_layout.setVisibility(View.GONE);
				}
			}

		} else {
			holder.rl_shop.setVisibility(View.VISIBLE);
			// 有优惠券的显示优惠券布局，没有优惠券的整个布局隐藏
			if (shoppings.isCouponsHad()) {
				holder.rl_coupons_layout.setVisibility(View.VISIBLE);
				holder.rl_coupons_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						select.selectCoupons(getSubTotal(shoppings) + "", shoppings.getShopID(),
								shoppings.getCouponsType());
						
					}
				});
				if(shoppings.isCouponsSelected()){
					Log.e("tag","shoppings.isCouponsSelected()="+shoppings.isCouponsSelected());
					holder.tv_coupons.setText("已选择使用"+shoppings.getAmount()+"元优惠券");
					holder.tv_coupons.setTextColor(context.getResources().getColor(R.color.pink));
				}else{
					Log.e("tag","shoppings.isCouponsSelected()="+shoppings.isCouponsSelected());
					holder.tv_coupons.setText("消费金额满"+shoppings.getCouponsLimitAmount()+"元，可使用"+
							shoppings.getCouponsAmount()+"元优惠券");
					holder.tv_coupons.setTextColor(context.getResources().getColor(R.color.black));
				}
			} else {
				holder.rl_coupons_layout.setVisibility(View.GONE);
			}
		}

		// Each field below is set only when its value is non-empty. An empty value leaves the view
		// with whatever text it already had.
		if (!TextUtils.isEmpty(shoppings.getShopName())) {
			holder.shopNameTv.setText(Html.fromHtml("商家：<font color='#FF679A'>"
					+ shoppings.getShopName() + "</font>"));
		}
		
		// The picture URL is a fixed server prefix followed by the entry's logo name, loaded
		// asynchronously into the row's image view.
		bitmapUtils.display(holder.iv_cart_pic, "http://203.0.113.10:8080/pictures/ms/"+ shoppings.getGoodLogo());

		if (!TextUtils.isEmpty(shoppings.getGoodName())) {
			holder.goodNameTv.setText(shoppings.getGoodName());
		}
		if (!TextUtils.isEmpty(shoppings.getGoodNumber())) {
			// The stored quantity must be integer text, or Integer.valueOf throws.
			holder.edit.setNum(Integer.valueOf(shoppings.getGoodNumber()));
		}
		if (!TextUtils.isEmpty(shoppings.getGoodPrice())) {
			holder.goodPrice.setText("￥" + shoppings.getGoodPrice());
		}
		if (!TextUtils.isEmpty(shoppings.getSpe())) {
			holder.specification.setText(shoppings.getSpe());
		}
		if (shoppings.isShopChecked()) {

			// 更新商家的选择
			holder.shopCheckImg.setImageResource(R.drawable.icon_shopping_selected);
		} else {
			holder.shopCheckImg.setImageResource(R.drawable.icon_shopping_unselected);
		}
		if (shoppings.isGoodsChecked()) {
			holder.goodsSelectedImg.setImageResource(R.drawable.icon_shopping_selected);
		} else {
			holder.goodsSelectedImg.setImageResource(R.drawable.icon_shopping_unselected);
		}

		holder.shopCheckImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				select.shopCheckClick(position, shoppings.getShopID());

			}
		});
		holder.goodsSelectedImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				select.goodsCheckClick(position, shoppings.getShopID());
			}
		});

		// The totals layout is visible only when getCurrent() equals getMax() - 1 (the shop's last
		// row) and hidden on the others. The subtotal text is refreshed for any current value up to that.
		if (shoppings.getCurrent() <= shoppings.getMax() - 1) {
			if (shoppings.getCurrent() == shoppings.getMax() - 1) {
				holder.total_layout.setVisibility(View.VISIBLE);
			} else {
				holder.total_layout.setVisibility(View.GONE);
			}
			
			holder.goodTotalPrice.setTag(shoppings.getShopID());
			double subtotal;
			// Example: the shop has checked entries 2 × 20.5 and 1 × 18, so getSubTotal gives
			// 59.0. A selected coupon of 10 leaves 49.0, shown as "￥49.00". Without a selected
			// coupon the full sum is shown and the entry's coupon ID is cleared to "".
			if (shoppings.isCouponsSelected()) {
				subtotal = getSubTotal(shoppings) - shoppings.getAmount();
			} else {
				subtotal = getSubTotal(shoppings);
				shoppings.setCouponsID("");
			}
			// The pattern always prints two decimals and at least one integer digit, so 0.5
			// becomes "0.50" and 49 becomes "49.00".
			DecimalFormat df = new DecimalFormat("######0.00");
			holder.goodTotalPrice.setText(Html.fromHtml("<font color='#FF679A'>"+ "￥"
					+ df.format(subtotal) + "</font>"));

		}
		
		if (!TextUtils.isEmpty(shoppings.getGoodPrice())) {
			TextUtils.isEmpty(shoppings.getGoodNumber());
		}

		return view;
	}

	class ViewHolder {
		/** 店铺名称 **/
		TextView shopNameTv;
		/** 店铺Logo **/
		TextView goodLogo;
		/** 店铺CheckBox **/
		ImageView shopCheckImg;
		/** 商品Name **/
		TextView goodNameTv;
		/** 商品Price **/
		TextView goodPrice;
		/** 商品总价 **/
		TextView goodTotalPrice;

		/** 商品Number **/
		TextView goodNumber;
		/** 商品CheckBox **/
		ImageView goodsSelectedImg;
		/** 店铺布局 **/
		LinearLayout rl_shop;
		/** 商品详情布局 **/
		RelativeLayout rl_goods;
		/** 店铺下的每件商品结束标识 **/
		View greyView;
		/** 价格布局 **/
		RelativeLayout total_layout;
		/** 商品数量区域 **/
		NumEditText edit;
		/*** 商品的规格 ***/
		TextView specification;
		/** 商品图片 **/
		ImageView iv_cart_pic;
		/** 商品优惠券布局 **/
		RelativeLayout rl_coupons_layout;
		TextView tv_coupons;
	}

	/**
	 * Scans the whole list rather than only the neighbouring rows, so a shop's checked entries are
	 * counted wherever they sit. Price and quantity are parsed with Double, so a null or
	 * non-numeric value throws. A shop with no checked entries gives 0.
	 */
	private double getSubTotal(Shoppings shoppings) {
		double subtotal = 0;
		for (int i = 0; i < list.size(); i++) {
			if (shoppings.getShopID().equals(list.get(i).getShopID())
					&& list.get(i).isGoodsChecked()) {

				subtotal += Double.parseDouble(list.get(i).getGoodPrice())
						* Double.valueOf(list.get(i).getGoodNumber());
			}
		}
		return subtotal;
	}
}
