/*
 * Serves one of two lists chosen by tag. With tag 1 it shows the product's detail pictures, each a
 * square of listViewWidth pixels, with the introduction text above the first picture. With tag 2
 * it shows comments with a star rating, a time and the comment text. getCount, the inflation in
 * getView and the binding all branch on the same tag, so each row binds to the layout it was
 * inflated from. Pictures load through a caching BitmapUtils from a fixed URL prefix plus the file
 * name.
 */
package com.velmelio.storems.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velmelio.storems.R;
import com.velmelio.storems.domain.QueryGoodsComment;
import com.velmelio.storems.utils.Utils;

import java.util.List;

public class GoodsCommentAdapter extends BaseAdapter {
    class ViewHolder {
        public TextView time;
        public RatingBar star;
        public TextView content;
        public ImageView image;
        public TextView introduction;
    }

    private Context context;
    private String[] picArray;
    private List<QueryGoodsComment.CommentData> commentDatas;
    private BitmapUtils bitmapUtils;
    /**
     * A tag other than 1 or 2 gives a count of zero, so getView is never asked for a row.
     */
    private int tag;//1为商品详情的adapter,2为商品评论的adapter
    private int listViewWidth;//商品详情,listview的宽度

    private String introduction;//商品说明

    /**
     * @param tag 1为商品详情图片，2为商品评论
     * @param context
     * @param picArray 详情图片
     * @param commentDatas 评论数据
     * @param listViewWidth 详情图片的宽和高
     * @param introduction 商品说明，显示在第一项
     */
    public GoodsCommentAdapter(int tag, Context context, String[] picArray, List<QueryGoodsComment.CommentData> commentDatas, int listViewWidth,
                               String introduction) {
        this.tag = tag;
        this.context = context;
        this.commentDatas = commentDatas;
        this.picArray = picArray;
        this.listViewWidth = listViewWidth;
        this.introduction = introduction;
        //初始化BitmapUtils
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        bitmapUtils.configMemoryCacheEnabled(true);//启用内存缓存
        bitmapUtils.configDiskCacheEnabled(true);//启用硬盘缓存
    }

    @Override
    public int getCount() {
        int count = 0;
        if (tag == 1) {
            // In mode 1, a null picArray gives an empty list instead of a failure.
            if (picArray != null) {
                count = picArray.length;
            }
        } else if (tag == 2) {
            count = commentDatas.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Only a new view is inflated, from the layout for the current tag. A recycled one returns
        // its holder, whose fields match that same layout.
        if (view == null) {
            holder = new ViewHolder();
            if (tag == 1) {
                view = View.inflate(context, R.layout.item_goods_details_pics, null);
                holder.image = (ImageView) view.findViewById(R.id.image_view);
                holder.introduction = (TextView) view.findViewById(R.id.tv_introduction);//商品说明
                view.setTag(holder);
            } else if (tag == 2) {
                view = View.inflate(context, R.layout.item_goods_details_comment, null);
                holder.time = (TextView) view.findViewById(R.id.tv_comment_time);
                holder.star = (RatingBar) view.findViewById(R.id.rb_rating_bar);
                holder.content = (TextView) view.findViewById(R.id.tv_comment_content);
                view.setTag(holder);
            }
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (tag == 1) {
            //设置商品介绍
            if (position == 0) {
                if (!TextUtils.isEmpty(introduction)) {
                    holder.introduction.setVisibility(View.VISIBLE);
                    holder.introduction.setText(introduction);
                } else {
                    holder.introduction.setVisibility(View.GONE);
                }
            } else {
                holder.introduction.setVisibility(View.GONE);
            }

            //设置图片的宽高
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(listViewWidth, listViewWidth);
            holder.image.setLayoutParams(layoutParams);
            //填充内容
            bitmapUtils.display(holder.image, "http://203.0.113.10:8080/pictures/ms/" + picArray[position]);
        } else if (tag == 2) {
            QueryGoodsComment.CommentData commentData = commentDatas.get(position);
            //填充数据
            holder.star.setRating(Float.parseFloat(commentData.credit_value) / 2);
            // Appending "000" multiplies comm_time by 1000 as text, e.g. "1500" becomes "1500000",
            // before the value goes to Utils.timeStamp2Time.
            holder.time.setText(Utils.timeStamp2Time(commentData.comm_time + "000"));
            holder.content.setText(commentData.comment);
        }
        return view;
    }
}
