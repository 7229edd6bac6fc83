/*
 * Binds goods beans into grid cells that show the first picture, name, price and stock, and opens
 * the goods detail screen when a cell's buy label is tapped. getView recycles cells through a
 * ViewHolder kept in the view tag, so each bind must set or clear every field the cell shows. The
 * store phone and name are fixed per adapter and go with every row's detail request, while the
 * goods and store ids come from the tapped row.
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
 * gridView适配器
 */
public class GoodsListgridviewAdapter extends BaseAdapter {
    /**
     * Holds the caller's list itself; getCount and getView read it on each call, so changes to it
     * appear once the grid is told to refresh.
     */
    private List<GoodsListBean.DataBean> data;
    private Context context;
    private BitmapUtils bitmapUtils;
    //商品详情页面所需的商家电话
    private String Store_phone;
    //商品详情页面所需的商家名字
    private String Store_name;

    /**
     * Builds one image loader per adapter with memory and disk caching, so a picture scrolled back
     * into view can come from cache, and a failed load shows the normal drawable.
     */
    public GoodsListgridviewAdapter(Context context, List<GoodsListBean.DataBean> data, String Store_phone, String Store_name) {
        this.context = context;
        this.data = data;
        this.Store_name = Store_name;
        this.Store_phone = Store_phone;
        //初始化BitmapUtils对象,传入上下文对象
        bitmapUtils = new BitmapUtils(context);
        //设置默认的位图配置
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        //1.设置图片缓存到内存的开关
        bitmapUtils.configMemoryCacheEnabled(true);
        //2.设置图片缓存到本地的开关
        bitmapUtils.configDiskCacheEnabled(true);
        //3.设置图片加载失败时显示的图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.normal);
    }


    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no cell to reuse: inflate one, look up its views once
        // and store the holder in the tag; otherwise the holder comes back from the tag without
        // another lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_goodslist_gridview, null);
            holder.goodsPic = (ImageView) convertView.findViewById(R.id.iv_gridview_icon);
            holder.goodsName = (TextView) convertView.findViewById(R.id.tv_goods_descc);
            holder.goodsPrice = (TextView) convertView.findViewById(R.id.tv_new_price);
            holder.lin_item_goodslist = (LinearLayout) convertView.findViewById(R.id.lin_item_goodslist);
            holder.tv_go_buy = (TextView) convertView.findViewById(R.id.tv_go_buy);
            holder.goodsStock = (TextView) convertView.findViewById(R.id.tv_old_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GoodsListBean.DataBean dataBean = data.get(position);
        //商品图片
        String pictures = dataBean.pictures;
        // An empty pictures value clears the image, so a recycled cell does not keep its old image.
        // The field may list several names separated by commas, and only the first is shown. For
        // example, "a.jpg,b.jpg" loads a.jpg.
        if (!android.text.TextUtils.isEmpty(pictures)) {
            if (pictures.contains(",")) {
                final String picture = pictures.split(",")[0];
                bitmapUtils.display(holder.goodsPic, "http://203.0.113.1:8080/pictures/ms/" + picture);

            } else {
                bitmapUtils.display(holder.goodsPic, "http://203.0.113.1:8080/pictures/ms/" + dataBean.pictures);
            }
        } else {
            holder.goodsPic.setImageDrawable(null);
        }
        //商品名称
        holder.goodsName.setText(dataBean.goods_name);
        //商品价格
        holder.goodsPrice.setText("￥:" + dataBean.price);
        holder.goodsStock.setText("库存:" + dataBean.stock);
        // The listener is replaced on every bind so that a recycled cell captures the bean of its
        // current position, not the row it showed before.
        holder.tv_go_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, GoodsDetailsActivity.class);
                // goods_id and sid come from this row, while the store phone and name are the
                // adapter's values and are the same for every row.
                intent.putExtra("goods_id", dataBean.goods_id);
                intent.putExtra("store_id", dataBean.sid);
                intent.putExtra("store_phone", Store_phone);
                intent.putExtra("store_name", Store_name);
                context.startActivity(intent);

            }


        });
        return convertView;
    }

    private class ViewHolder {
        //图片
        public ImageView goodsPic;
        //商品名称
        public TextView goodsName;
        //商品价格
        public TextView goodsPrice;
        //线性布局
        public LinearLayout lin_item_goodslist;
        //去购物
        public TextView tv_go_buy;
        //库存
        public TextView goodsStock;
    }
}
