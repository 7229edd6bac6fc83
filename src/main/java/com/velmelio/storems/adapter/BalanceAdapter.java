/*
 * Shows one row per Shoppings entry in goodsList, with its name, price, specification, quantity
 * and a picture loaded from a fixed URL prefix plus its logo name. getView reuses rows through a
 * ViewHolder kept in the view's tag. BitmapUtils caches pictures in memory and on disk and shows
 * R.drawable.normal when a load fails.
 */
package com.velmelio.storems.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velmelio.storems.R;
import com.velmelio.storems.domain.Shoppings;

import java.util.List;

/**
 * 用于显示商品数量，价格等等的adapter
 */

public class BalanceAdapter extends BaseAdapter{
    private Context context;
    private List<Shoppings> goodsList;
    private BitmapUtils bitmapUtils;

    /**
     * Keeps the caller's list by reference, so changes to it appear after notifyDataSetChanged.
     */
    public BalanceAdapter(Context context, List<Shoppings> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
        //初始化BitmapUtils
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        bitmapUtils.configMemoryCacheEnabled(true);//启用内存缓存
        bitmapUtils.configDiskCacheEnabled(true);//启用硬盘缓存
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.normal);
    }

    @Override
    public int getCount() {
        // One row per list entry; an empty list shows no rows.
        return goodsList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Inflation and view lookup happen only for a new view. A recycled view brings its holder
        // back through getTag.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_balance, null);
            holder.goodsPhoto = (ImageView) view.findViewById(R.id.iv_goods_photo);
            holder.goodsName = (TextView) view.findViewById(R.id.tv_goods_name);
            holder.goodsPrice = (TextView) view.findViewById(R.id.tv_goods_price);
            holder.goodsDesc = (TextView) view.findViewById(R.id.tv_goods_desc);
            holder.goodsNum = (TextView) view.findViewById(R.id.tv_goods_num);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Shoppings shoppings = goodsList.get(position);
        holder.goodsName.setText(shoppings.getGoodName());
        //价格
        holder.goodsPrice.setText("￥" + shoppings.getGoodPrice());
        //商品属性
        holder.goodsDesc.setText(shoppings.getSpecification());
        // Quantity is shown with an x prefix; for example, 3 becomes "x3".
        holder.goodsNum.setText("x" + shoppings.getGoodNumber());
        //设置图片
        bitmapUtils.display(holder.goodsPhoto,"http://203.0.113.10:8080/pictures/ms/" + shoppings.getGoodLogo());
        return view;
    }

    /**
     * Caches the five child views of one row so they are found only once per inflated view.
     */
    class ViewHolder {
        public ImageView goodsPhoto;
        public TextView goodsName;
        public TextView goodsPrice;
        public TextView goodsDesc;
        public TextView goodsNum;
    }
}
