/*
 * Feeds one list from an AdsDetailsBean.DataBean in one of two modes fixed by the constructor's
 * tag. With tag 1, each row shows two products side by side. With any other tag, each row shows
 * one store. getCount and getView branch on the same tag, so a row index maps to products
 * 2*position and 2*position+1 in product mode and to one store in store mode. Pictures load
 * through a caching BitmapUtils from a fixed URL prefix plus the bean's file name. Tapping a buy
 * button or a store row starts GoodsDetailsActivity or StoreDetailsActivity with the ids as
 * extras.
 */
package com.velmelio.storems.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velmelio.storems.R;
import com.velmelio.storems.activity.GoodsDetailsActivity;
import com.velmelio.storems.activity.StoreDetailsActivity;
import com.velmelio.storems.domain.AdsDetailsBean;

import java.util.List;

/**
 * 一周精选，店铺详情页面的父适配器
 */
public class AdsDetailsAdapter extends BaseAdapter {

    /**
     * Holds the child views of one row so getView looks them up only once. A product row sets only
     * the product fields and a store row only the store fields; the others stay null.
     */
    public static class ViewHolder {
        private TextView storeName;//店铺名称
        private TextView collectNum;//收藏人数
        private TextView address;//位置
        private RatingBar ratingBar;//评分
        private TextView popularity;//人气
        private TextView evaCount;//评分
        private ImageView listImageView;//用来显示照片的
        private LinearLayout ll_ads_stores;//整个item布局

        private ImageView gridImageView;//图标
        private TextView description;//描述
        private TextView newPrice;//现价
        private TextView oldPrice;//原价（划掉的线）
        private TextView goBuy;//立即购买

        private LinearLayout ll_layout2;//包含商品2的父层
        private ImageView gridImageView2;//图标
        private TextView description2;//描述
        private TextView newPrice2;//现价
        private TextView oldPrice2;//原价（划掉的线）
        private TextView goBuy2;//立即购买
    }

    private Context context;
    private List<AdsDetailsBean.ProductBean> products;//商品
    private List<AdsDetailsBean.StoresBean> stores;//店铺
    private BitmapUtils bitmapUtils;
    /**
     * Decides both which list is read and which layout is inflated, and is never changed after
     * construction, so a recycled view always carries a holder from the layout this adapter
     * inflates.
     */
    private int tag;//1为商品，其他为店铺


    /**
     * Keeps references to mData's two lists, not copies. Only the list matching tag is ever read,
     * so the other one is never touched.
     */
    public AdsDetailsAdapter(AdsDetailsBean.DataBean mData, int tag, Context context) {
        this.products = mData.products;
        this.stores = mData.stores;
        this.tag = tag;
        this.context = context;

        //初始化BitmapUtils
        bitmapUtils = new BitmapUtils(context);
        // ARGB_8888 keeps full colour at four bytes per pixel, and the two caches let a row
        // scrolled back into view reuse its picture.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        bitmapUtils.configMemoryCacheEnabled(true);//启用内存缓存
        bitmapUtils.configDiskCacheEnabled(true);//启用硬盘缓存
    }

    @Override
    public int getCount() {
        int count;
        // In product mode the count is the number of product pairs, rounded up. For example, 5
        // products give 5/2 = 2, plus 1 for the odd one, so 3 rows, and the last row holds a
        // single product.
        if (tag == 1) {
            Log.e("TAG", products.size() + "");
            //每行显示两个商品
            if (products.size() % 2 == 0) {
                count = products.size() / 2;
            } else {
                count = products.size() / 2 + 1;
            }
        } else {
            // Store mode uses one row per store.
            count = stores.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (tag == 1) {
            // A null view means nothing to recycle, so the two-product layout is inflated and its
            // views are stored in a holder set as the view's tag.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(context, R.layout.item_grid_view_ads_details, null);
                holder.gridImageView = (ImageView) view.findViewById(R.id.iv_gridview_icon);
                holder.description = (TextView) view.findViewById(R.id.tv_goods_desc);
                holder.newPrice = (TextView) view.findViewById(R.id.tv_new_price);
                holder.oldPrice = (TextView) view.findViewById(R.id.tv_old_price);
                holder.goBuy = (TextView) view.findViewById(R.id.tv_go_buy);
                holder.ll_layout2 = (LinearLayout) view.findViewById(R.id.ll_layout2);
                holder.gridImageView2 = (ImageView) view.findViewById(R.id.iv_gridview_icon2);
                holder.description2 = (TextView) view.findViewById(R.id.tv_goods_desc2);
                holder.newPrice2 = (TextView) view.findViewById(R.id.tv_new_price2);
                holder.oldPrice2 = (TextView) view.findViewById(R.id.tv_old_price2);
                holder.goBuy2 = (TextView) view.findViewById(R.id.tv_go_buy2);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            //商品1的数据填充
            bitmapUtils.display(holder.gridImageView, "http://203.0.113.10:8080/pictures/ms/" + products.get(position * 2).pictures);
            // The left half of row position shows products[2*position]. For example, row 2 shows
            // product 4 on the left and product 5 on the right.
            holder.description.setText(products.get(position * 2).goods_name);
            holder.newPrice.setText("￥" + products.get(position * 2).price);
            // setFlags replaces the paint's flags with only the strike-through flag, so the old
            // price is drawn crossed out.
            holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.oldPrice.setText("￥" + products.get(position * 2).old_price);

            // A new listener is set on every bind, replacing the one a recycled row carried. The
            // click therefore reads the final position of the row now shown.
            holder.goBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //info：跳转到商品详情
                    Intent intent = new Intent(context, GoodsDetailsActivity.class);
                    intent.putExtra("store_id", products.get(position * 2).sid);
                    intent.putExtra("goods_id", products.get(position * 2).goods_id);
                    context.startActivity(intent);
                }
            });

            //商品2的数据填充
            if (position * 2 + 1 >= products.size()) {
                holder.ll_layout2.setVisibility(View.INVISIBLE);
            } else {
                holder.ll_layout2.setVisibility(View.VISIBLE);
                bitmapUtils.display(holder.gridImageView2, "http://203.0.113.10:8080/pictures/ms/" + products.get(position * 2 + 1).pictures);
                holder.description2.setText(products.get(position * 2 + 1).goods_name);
                holder.newPrice2.setText("￥" + products.get(position * 2 + 1).price);
                holder.oldPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.oldPrice2.setText("￥" + products.get(position * 2 + 1).old_price);

                // Same as the left button, but for the right-hand product at 2*position+1.
                holder.goBuy2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //info：跳转到商品详情
                        Intent intent = new Intent(context, GoodsDetailsActivity.class);
                        intent.putExtra("store_id", products.get(position * 2 + 1).sid);
                        intent.putExtra("goods_id", products.get(position * 2 + 1).goods_id);
                        context.startActivity(intent);
                    }
                });
            }

        } else {
            // Store mode inflates the single-store layout and caches its views the same way as
            // product mode.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(context, R.layout.item_list_view_ads_details, null);
                holder.ll_ads_stores = (LinearLayout) view.findViewById(R.id.ll_ads_stores);
                holder.listImageView = (ImageView) view.findViewById(R.id.iv_listview);
                holder.storeName = (TextView) view.findViewById(R.id.tv_store_name);
                holder.collectNum = (TextView) view.findViewById(R.id.tv_collect_num);
                holder.address = (TextView) view.findViewById(R.id.tv_address);
                holder.popularity = (TextView) view.findViewById(R.id.tv_popularity);
                holder.ratingBar = (RatingBar) view.findViewById(R.id.rb_rating_bar);
                holder.evaCount = (TextView) view.findViewById(R.id.tv_eva_count);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The picture is loaded by position, so row n shows stores[n].
            bitmapUtils.display(holder.listImageView, "http://203.0.113.10:8080/pictures/ms/" + stores.get(position).store_photo);
            holder.storeName.setText(stores.get(position).store_name);
            holder.collectNum.setText("收藏:" + stores.get(position).collect_count);
            holder.address.setText(stores.get(position).address);
            holder.popularity.setText("人气:" + stores.get(position).cre_count);
            // The same cre_count value fills the popularity text, the score text and the rating
            // bar.
            holder.evaCount.setText(stores.get(position).cre_count + "分");
            // cre_count is parsed as a float and halved for the bar. For example, "9" gives 4.5
            // stars. Text that is not a number makes parseFloat throw NumberFormatException, and a
            // null makes it throw NullPointerException.
            holder.ratingBar.setRating(Float.parseFloat(stores.get(position).cre_count) / 2);

            //添加点击事件
            holder.ll_ads_stores.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //info:跳转到对应的店铺页面
                    Intent intent = new Intent(context, StoreDetailsActivity.class);
                    intent.putExtra("sid", stores.get(position).sid);
                    context.startActivity(intent);
                }
            });
        }
        return view;
    }
}
