/*
 * Shows home-page grid entries in a RecyclerView, each an image loaded from the server path plus
 * the entry's picture name, with its title below. onCreateViewHolder inflates a cell and the
 * holder looks up its views once; onBindViewHolder fills them and sets a click handler that opens
 * either a web page or an ad detail screen, depending on the entry's type.
 */
package com.velmelio.storems.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velmelio.storems.R;
import com.velmelio.storems.activity.AdsDetailsActivity;
import com.velmelio.storems.activity.AdsWebViewActivity;
import com.velmelio.storems.domain.MiddleAdsBean;

import java.util.List;

/**
 * 首页的网格
 */
public class HomeRecyclerViewAdapter extends RecyclerView.Adapter<HomeRecyclerViewAdapter.ViewHolder> {

    private List<MiddleAdsBean.Data> data;
    private Context context;
    private BitmapUtils bitmapUtils;

    /**
     * Keeps the caller's list as is and builds an image loader with memory and disk caching and
     * the normal drawable for failed loads.
     */
    public HomeRecyclerViewAdapter(Context context, List<MiddleAdsBean.Data> data) {
        this.context = context;
        this.data = data;
        //初始化BitmapUtils对象,传入上下文对象
        bitmapUtils = new BitmapUtils(context);
        //设置默认的位图配置
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        // 1.设置图片缓存到内存的开关
        bitmapUtils.configMemoryCacheEnabled(true);
        // 2.设置图片缓存到本地的开关
        bitmapUtils.configDiskCacheEnabled(true);
        // 3.设置图片加载失败时显示的图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.normal);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = View.inflate(context, R.layout.item_recycler_view_home_page, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Sets the normal drawable as background, then hands the picture URL to the loader for
        // this same view.
        viewHolder.imageView.setBackgroundResource(R.drawable.normal);
        bitmapUtils.display(viewHolder.imageView, "http://203.0.113.2:90/" + data.get(position).picture);
        viewHolder.textView.setText(data.get(position).title);
        // The handler reads data at click time with the position bound here; type "0" sends url
        // and title to the web view screen, and any other type, null included, sends id and title
        // to the detail screen.
        viewHolder.rl_recycler_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("0".equals(data.get(position).type)) {
                    Intent intent = new Intent(context, AdsWebViewActivity.class);
                    intent.putExtra("url", data.get(position).url);
                    intent.putExtra("title", data.get(position).title);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, AdsDetailsActivity.class);
                    intent.putExtra("id", data.get(position).id);
                    intent.putExtra("title", data.get(position).title);
                    context.startActivity(intent);
                }
            }
        });

    }

    /**
     * Looks up the image, title and clickable container once per created cell, so binding does not
     * search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView textView;
        public RelativeLayout rl_recycler_view;

        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_recycler_view);
            textView = (TextView) view.findViewById(R.id.tv_recycler_view);
            rl_recycler_view = (RelativeLayout) view.findViewById(R.id.rl_recycler_view);
        }
    }


}
