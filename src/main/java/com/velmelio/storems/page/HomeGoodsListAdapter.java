/*
 * Fills each row of a goods list with one entry's pictures, store photo, name, introduction,
 * price, stock and add time. For each row, getView splits the entry's comma-separated picture
 * names with splitPic. It then shows the one of six picture layouts whose slot count matches, with
 * six or more names using the six-slot layout, and hides the other five. Each name is joined to a
 * fixed base path and handed to a shared FinalBitmap for loading. Row views are recycled: a
 * ViewHolder built on first inflation caches every child view and is stored as the row's tag, so
 * later calls only rebind data.
 */
package com.velmelio.storems.page;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelio.storems.R;
import com.velmelio.storems.domain.GoodsListBean;
import com.velmelio.storems.utils.Utils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * The adapter reads straight from the caller's list rather than a copy, so later changes to that
 * list show only once the list view is told to refresh.
 */
public class HomeGoodsListAdapter extends BaseAdapter {
    private Activity activity;
    private List<GoodsListBean.DataBean> data;
    /**
     * One FinalBitmap is created per adapter from the activity and shared by every row, for both
     * the goods pictures and the store photo.
     */
    private FinalBitmap bitmapUtils;

    public HomeGoodsListAdapter(Activity activity, List<GoodsListBean.DataBean> data) {
        this.activity = activity;
        this.data = data;
        bitmapUtils = FinalBitmap.create(activity);

    }

    @Override
    public int getCount() {
        // Row count is the list size, so data must not be null or this call throws.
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

    private int position;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        this.position = position;
        // The entry is read by position with no bounds check, so position must lie within the
        // list.
        GoodsListBean.DataBean dataBean = data.get(position);
        // pics is null when pictures is null or empty; splitPic describes how non-empty strings
        // are cut into names.
        String[] pics = splitPic(dataBean.pictures);//拆分图片名

        ViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and
        // every child looked up once; otherwise the holder kept in the tag supplies the same views
        // without further lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.home_item_goods_list, null);
            //显示图片的布局
            Log.e("TAG", "----加载布局 ------1");
            holder.layout_1 = (LinearLayout) convertView.findViewById(R.id.layout_1);
            holder.pic1_1 = (ImageView) convertView.findViewById(R.id.iv_pic1_1);
            Log.e("TAG", "----加载布局 ------2");
            holder.layout_2 = (LinearLayout) convertView.findViewById(R.id.layout_2);
            holder.pic2_1 = (ImageView) convertView.findViewById(R.id.iv_pic2_1);
            holder.pic2_2 = (ImageView) convertView.findViewById(R.id.iv_pic2_2);
            Log.e("TAG", "----加载布局 ------3");
            holder.layout_3 = (LinearLayout) convertView.findViewById(R.id.layout_3);
            holder.pic3_1 = (ImageView) convertView.findViewById(R.id.iv_pic3_1);
            holder.pic3_2 = (ImageView) convertView.findViewById(R.id.iv_pic3_2);
            holder.pic3_3 = (ImageView) convertView.findViewById(R.id.iv_pic3_3);
            Log.e("TAG", "----加载布局 ------4");
            holder.layout_4 = (LinearLayout) convertView.findViewById(R.id.layout_4);
            holder.pic4_1 = (ImageView) convertView.findViewById(R.id.iv_pic4_1);
            holder.pic4_2 = (ImageView) convertView.findViewById(R.id.iv_pic4_2);
            holder.pic4_3 = (ImageView) convertView.findViewById(R.id.iv_pic4_3);
            holder.pic4_4 = (ImageView) convertView.findViewById(R.id.iv_pic4_4);
            Log.e("TAG", "----加载布局 ------5");
            holder.layout_5 = (LinearLayout) convertView.findViewById(R.id.layout_5);
            holder.pic5_1 = (ImageView) convertView.findViewById(R.id.iv_pic5_1);
            holder.pic5_2 = (ImageView) convertView.findViewById(R.id.iv_pic5_2);
            holder.pic5_3 = (ImageView) convertView.findViewById(R.id.iv_pic5_3);
            holder.pic5_4 = (ImageView) convertView.findViewById(R.id.iv_pic5_4);
            holder.pic5_5 = (ImageView) convertView.findViewById(R.id.iv_pic5_5);
            holder.layout_6 = (LinearLayout) convertView.findViewById(R.id.layout_6);
            holder.pic6_1 = (ImageView) convertView.findViewById(R.id.iv_pic6_1);
            holder.pic6_2 = (ImageView) convertView.findViewById(R.id.iv_pic6_2);
            holder.pic6_3 = (ImageView) convertView.findViewById(R.id.iv_pic6_3);
            holder.pic6_4 = (ImageView) convertView.findViewById(R.id.iv_pic6_4);
            holder.pic6_5 = (ImageView) convertView.findViewById(R.id.iv_pic6_5);
            holder.pic6_6 = (ImageView) convertView.findViewById(R.id.iv_pic6_6);

            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);//店铺图片
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);//商品名
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);//时间
            holder.tv_introduction = (TextView) convertView.findViewById(R.id.tv_introduction);//简介
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);//价格
            holder.tv_stock = (TextView) convertView.findViewById(R.id.tv_stock);//库存

            // Storing the holder as the tag is what lets the else branch recover it when this view
            // later comes back as convertView.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //按图片数量显示对应的布局
        if (pics != null && pics.length == 1) {
            // Each branch sets all six layouts, not just the visible one, because a recycled row
            // may still be showing the layout of the entry it held before.
            Log.e("TAG", "-------显示----1");
            holder.layout_1.setVisibility(View.VISIBLE);
            holder.layout_2.setVisibility(View.GONE);
            holder.layout_3.setVisibility(View.GONE);
            holder.layout_4.setVisibility(View.GONE);
            holder.layout_5.setVisibility(View.GONE);
            holder.layout_6.setVisibility(View.GONE);

            // Every picture URL is the same base path plus a name; slot k of the shown layout
            // always gets the k-th name from pics.
            bitmapUtils.display(holder.pic1_1, "http://203.0.113.1:8080/pictures/ms/" + pics[0]);

        } else if (pics != null && pics.length == 2) {
            Log.e("TAG", "-------显示----2");
            holder.layout_1.setVisibility(View.GONE);
            holder.layout_2.setVisibility(View.VISIBLE);
            holder.layout_3.setVisibility(View.GONE);
            holder.layout_4.setVisibility(View.GONE);
            holder.layout_5.setVisibility(View.GONE);
            holder.layout_6.setVisibility(View.GONE);

            bitmapUtils.display(holder.pic2_1, "http://203.0.113.1:8080/pictures/ms/" + pics[0]);
            bitmapUtils.display(holder.pic2_2, "http://203.0.113.1:8080/pictures/ms/" + pics[1]);
        } else if (pics != null && pics.length == 3) {
            Log.e("TAG", "-------显示----3");
            holder.layout_1.setVisibility(View.GONE);
            holder.layout_2.setVisibility(View.GONE);
            holder.layout_3.setVisibility(View.VISIBLE);
            holder.layout_4.setVisibility(View.GONE);
            holder.layout_5.setVisibility(View.GONE);
            holder.layout_6.setVisibility(View.GONE);

            bitmapUtils.display(holder.pic3_1, "http://203.0.113.1:8080/pictures/ms/" + pics[0]);
            bitmapUtils.display(holder.pic3_2, "http://203.0.113.1:8080/pictures/ms/" + pics[1]);
            bitmapUtils.display(holder.pic3_3, "http://203.0.113.1:8080/pictures/ms/" + pics[2]);
        } else if (pics != null && pics.length == 4) {
            Log.e("TAG", "-------显示----4");
            holder.layout_1.setVisibility(View.GONE);
            holder.layout_2.setVisibility(View.GONE);
            holder.layout_3.setVisibility(View.GONE);
            holder.layout_4.setVisibility(View.VISIBLE);
            holder.layout_5.setVisibility(View.GONE);
            holder.layout_6.setVisibility(View.GONE);

            bitmapUtils.display(holder.pic4_1, "http://203.0.113.1:8080/pictures/ms/" + pics[0]);
            bitmapUtils.display(holder.pic4_2, "http://203.0.113.1:8080/pictures/ms/" + pics[1]);
            bitmapUtils.display(holder.pic4_3, "http://203.0.113.1:8080/pictures/ms/" + pics[2]);
            bitmapUtils.display(holder.pic4_4, "http://203.0.113.1:8080/pictures/ms/" + pics[3]);
        } else if (pics != null && pics.length == 5) {
            Log.e("TAG", "-------显示----5");
            holder.layout_1.setVisibility(View.GONE);
            holder.layout_2.setVisibility(View.GONE);
            holder.layout_3.setVisibility(View.GONE);
            holder.layout_4.setVisibility(View.GONE);
            holder.layout_6.setVisibility(View.GONE);
            holder.layout_5.setVisibility(View.VISIBLE);

            bitmapUtils.display(holder.pic5_1, "http://203.0.113.1:8080/pictures/ms/" + pics[0]);
            bitmapUtils.display(holder.pic5_2, "http://203.0.113.1:8080/pictures/ms/" + pics[1]);
            bitmapUtils.display(holder.pic5_3, "http://203.0.113.1:8080/pictures/ms/" + pics[2]);
            bitmapUtils.display(holder.pic5_4, "http://203.0.113.1:8080/pictures/ms/" + pics[3]);
            bitmapUtils.display(holder.pic5_5, "http://203.0.113.1:8080/pictures/ms/" + pics[4]);
        } else if (pics != null && pics.length >= 6) {
            holder.layout_1.setVisibility(View.GONE);
            holder.layout_2.setVisibility(View.GONE);
            holder.layout_3.setVisibility(View.GONE);
            holder.layout_4.setVisibility(View.GONE);
            holder.layout_5.setVisibility(View.GONE);
            holder.layout_6.setVisibility(View.VISIBLE);

            bitmapUtils.display(holder.pic6_1, "http://203.0.113.1:8080/pictures/ms/" + pics[0]);
            bitmapUtils.display(holder.pic6_2, "http://203.0.113.1:8080/pictures/ms/" + pics[1]);
            bitmapUtils.display(holder.pic6_3, "http://203.0.113.1:8080/pictures/ms/" + pics[2]);
            bitmapUtils.display(holder.pic6_4, "http://203.0.113.1:8080/pictures/ms/" + pics[3]);
            bitmapUtils.display(holder.pic6_5, "http://203.0.113.1:8080/pictures/ms/" + pics[4]);
            bitmapUtils.display(holder.pic6_6, "http://203.0.113.1:8080/pictures/ms/" + pics[5]);
        } else {//没有图片,复用的行也不显示图片布局
            // Reached when pics is null or when splitting gave no names, as with a picture string
            // of only commas; all six layouts are hidden so pictures left over from a recycled row
            // stay out of sight.
            holder.layout_1.setVisibility(View.GONE);
            holder.layout_2.setVisibility(View.GONE);
            holder.layout_3.setVisibility(View.GONE);
            holder.layout_4.setVisibility(View.GONE);
            holder.layout_5.setVisibility(View.GONE);
            holder.layout_6.setVisibility(View.GONE);
        }

        // The store photo and text fields are set on every call whatever the picture count, so a
        // recycled row never keeps the previous entry's values.
        bitmapUtils.display(holder.iv_pic, "http://203.0.113.1:8080/pictures/ms/" + dataBean.store_photo);//店铺图片
        holder.tv_name.setText(dataBean.goods_name);//商品名
        holder.tv_introduction.setText(dataBean.introduction);//文本
        // Price and stock are shown as their default string forms after a fixed prefix, the ￥ sign
        // for price and a stock label for stock.
        holder.tv_price.setText("￥" + dataBean.price);
        holder.tv_stock.setText("库存:" + dataBean.stock);
        // Appending "000" to the text of add_time multiplies it by 1000 before
        // Utils.timeStamp2Time formats it, for example 1500000000 becomes 1500000000000.
        holder.tv_time.setText(Utils.timeStamp2Time(dataBean.add_time + "000"));
        return convertView;
    }

    /***
     * 按逗号拆分图片名，为空时返回 null
     */
    private String[] splitPic(String picture) {
        // The array starts with one element so a name without commas can be stored in place.
        // String.split drops trailing empty pieces: "a,b," gives two names, ",b" gives an empty
        // first name then "b", and a string of only commas gives an empty array.
        String[] spl = {""};
        if (!TextUtils.isEmpty(picture)) {
            if (picture.contains(",")) {
                spl = picture.split(",");
            } else {
                spl[0] = picture;
            }
        } else {
            // null, not an empty array, signals no pictures, and getView checks for it before
            // reading the length.
            spl = null;
        }
        return spl;
    }

    /**
     * 持有者
     */
    private class ViewHolder {
        //显示图片的布局
        public LinearLayout layout_1, layout_2, layout_3, layout_4, layout_5, layout_6;
        /**
         * Fields are named by layout and slot: picN_k is the k-th image inside layout_N, the
         * layout used when an entry has N pictures, with N of 6 also covering more than six.
         */
        public ImageView pic1_1, pic2_1, pic2_2, pic3_1, pic3_2, pic3_3;
        public ImageView pic4_1, pic4_2, pic4_3, pic4_4, pic5_1, pic5_2, pic5_3, pic5_4, pic5_5;
        public ImageView pic6_1, pic6_2, pic6_3, pic6_4, pic6_5, pic6_6;
        /**
         * iv_pic holds the store photo and the TextViews below hold the per-entry text, all of
         * which getView rebinds on every call.
         */
        public ImageView iv_pic;
        public TextView tv_name, tv_time, tv_introduction, tv_price, tv_stock;

    }

}
