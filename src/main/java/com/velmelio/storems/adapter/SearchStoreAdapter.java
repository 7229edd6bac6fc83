/*
 * Shows store search results as rows with photo, name, favorite count, address, popularity, a star
 * rating and a score, and opens the store detail screen with the row's sid when a row is tapped.
 * getView reuses rows through a ViewHolder stored in the view tag, so each bind sets every field
 * again.
 */
package com.velmelio.storems.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velmelio.storems.R;
import com.velmelio.storems.activity.StoreDetailsActivity;
import com.velmelio.storems.domain.SearchStoreBean;

import java.util.List;

public class SearchStoreAdapter extends BaseAdapter {

    private Context context;
    private List<SearchStoreBean.DataBean> storeList;
    private BitmapUtils bitmapUtils;

    /**
     * The image loader caches in memory and on disk; no load-failure image is configured here.
     */
    public SearchStoreAdapter(Context context, List<SearchStoreBean.DataBean> storeList) {
        this.context = context;
        this.storeList = storeList;
        //初始化BitmapUtils对象,传入上下文对象
        bitmapUtils = new BitmapUtils(context);
        //设置默认的位图配置
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        // 1.设置图片缓存到内存的开关
        bitmapUtils.configMemoryCacheEnabled(true);
        // 2.设置图片缓存到本地的开关
        bitmapUtils.configDiskCacheEnabled(true);

    }

    @Override
    public int getCount() {
        return storeList.size();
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
        // Inflates and looks up the views once per new row; a reused row gets its holder back from
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_list_view_ads_details, null);
            holder.ll_ads_stores = (LinearLayout) convertView.findViewById(R.id.ll_ads_stores);
            holder.listImageView = (ImageView) convertView.findViewById(R.id.iv_listview);
            holder.storeName = (TextView) convertView.findViewById(R.id.tv_store_name);
            holder.collectNum = (TextView) convertView.findViewById(R.id.tv_collect_num);
            holder.address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.popularity = (TextView) convertView.findViewById(R.id.tv_popularity);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rb_rating_bar);
            holder.evaCount = (TextView) convertView.findViewById(R.id.tv_eva_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The photo URL is the server path followed by the store's photo name.
        bitmapUtils.display(holder.listImageView, "http://203.0.113.1:8080/pictures/ms/" + storeList.get(position).store_photo);
        holder.storeName.setText(storeList.get(position).store_name);
        holder.collectNum.setText("收藏:" + storeList.get(position).collect_count);
        holder.address.setText(storeList.get(position).address);
        holder.popularity.setText("人气:" + storeList.get(position).cre_count);
        // The score text is eva_count with a points suffix, separate from the star rating.
        holder.evaCount.setText(storeList.get(position).eva_count + "分");
        // The stars are cre_count, the same value shown as popularity, halved: "8" gives 4 stars.
        // The value must parse as a float, or Float.parseFloat throws and the row is not drawn.
        holder.ratingBar.setRating(Float.parseFloat(storeList.get(position).cre_count) / 2);
        // The listener is set on each bind, so a reused row opens the store of its current
        // position.
        holder.ll_ads_stores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, StoreDetailsActivity.class);
                intent.putExtra("sid", storeList.get(position).sid);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        //整个商家
        private LinearLayout ll_ads_stores;
        //店铺照片
        private ImageView listImageView;
        //店铺名字
        private TextView storeName;
        //收藏人数
        private TextView collectNum;
        //商家地址
        private TextView address;
        //人气
        private TextView popularity;
        //五星
        private RatingBar ratingBar;
        //五星分数
        private TextView evaCount;

    }


}
