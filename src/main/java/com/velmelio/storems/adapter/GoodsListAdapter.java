/*
 * Shows one row per GoodsListBean.DataBean with its first picture, name, price and stock, reusing
 * rows through a ViewHolder kept in the view's tag. Tapping a row starts GoodsDetailsActivity with
 * that row's goods and store ids, plus the store phone and name passed to the constructor.
 * Pictures load through a BitmapUtils with memory and disk caching and fall back to
 * R.drawable.normal when a load fails.
 */
package com.velmelio.storems.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velmelio.storems.R;
import com.velmelio.storems.activity.GoodsDetailsActivity;
import com.velmelio.storems.domain.GoodsListBean;

import java.util.List;

/**
 * 商品列表adapter
 *
 */
public class GoodsListAdapter extends BaseAdapter {
    private Context context;

    private BitmapUtils bitmapUtils;

    /**
     * Both are set once by the constructor and sent unchanged with every row's click, so every row
     * reports the same store phone and name.
     */
    private String Store_phone;
    private String Store_name;

    private class ViewHolder {
        public TextView goodsStock;
        public TextView tv_go_buy;
        public LinearLayout lin_item_goodslist;
        public ImageView goodsPic;
        public TextView goodsName;
        public TextView goodsPrice;
    }

    private List<GoodsListBean.DataBean> data;

    /**
     * The list is kept by reference; getCount and getView read it directly at each call.
     */
    public GoodsListAdapter(Context context, List<GoodsListBean.DataBean> data, String store_phone, String store_name) {
        this.context = context;
        this.data = data;
        this.Store_name = store_name;
        this.Store_phone = store_phone;
        //初始化BitmapUtils
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        bitmapUtils.configMemoryCacheEnabled(true);//启用内存缓存
        bitmapUtils.configDiskCacheEnabled(true);//启用硬盘缓存
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.normal);

    }

    @Override
    public int getCount() {
        // One row per bean; an empty list shows no rows.
        return data.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Only a new view is inflated and searched for its children. A recycled view returns the
        // holder stored in its tag.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_goodslist_listview, null);
            holder.goodsPic = (ImageView) view.findViewById(R.id.iv_gridview_icon);
            holder.goodsName = (TextView) view.findViewById(R.id.tv_goods_descc);
            holder.goodsPrice = (TextView) view.findViewById(R.id.tv_new_price);
            holder.lin_item_goodslist = (LinearLayout) view.findViewById(R.id.lin_item_goodslist);
            // The view with id tv_old_price is the one that receives the stock text below.
            holder.goodsStock = (TextView) view.findViewById(R.id.tv_old_price);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Declared final so the click listener created below can read this row's bean.
        final GoodsListBean.DataBean dataBean = data.get(position);
        //图片，有多张时只显示第一张
        String pictures = dataBean.pictures;
        // pictures may hold several names separated by commas, and only the first is loaded, e.g.
        // "a.jpg,b.jpg" loads "a.jpg". An empty value starts no load and clears the image.
        if (!TextUtils.isEmpty(pictures)) {
            if (pictures.contains(",")) {
                String picture = pictures.split(",")[0];
                bitmapUtils.display(holder.goodsPic, "http://203.0.113.10:8080/pictures/ms/" + picture);
            } else {
                bitmapUtils.display(holder.goodsPic, "http://203.0.113.10:8080/pictures/ms/" + dataBean.pictures);
            }
        } else {
            // Clearing the drawable stops a recycled row from still showing the previous item's
            // picture.
            holder.goodsPic.setImageDrawable(null);
        }

        //商品名
        holder.goodsName.setText(dataBean.goods_name);
        //价格:￥
        holder.goodsPrice.setText("￥:" + dataBean.price);
        //库存
        holder.goodsStock.setText("库存:" + dataBean.stock);
        //点击事件
        holder.lin_item_goodslist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new listener is set on each bind, replacing the one from a recycled row, so a
                // tap always uses the bean of the row now shown.
                Intent intent = new Intent(context, GoodsDetailsActivity.class);
                //传递sid,goodsid
                intent.putExtra("goods_id", dataBean.goods_id);
                intent.putExtra("store_id", dataBean.sid);
                //传递店铺信息
                intent.putExtra("store_phone", Store_phone);
                intent.putExtra("store_name", Store_name);
                context.startActivity(intent);
            }
        });
        return view;
    }
}
