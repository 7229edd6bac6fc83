/*
 * Pages through a product's pictures, creating one ImageView per page and removing it when the
 * pager destroys it. With more than one picture it reports 150 pages and maps each page to
 * picArray[position % length], so swiping cycles through the pictures again and again; a single
 * picture gives one page. Tapping a page sizes the shared bigIcon to a square as wide as the
 * screen, centres it vertically, loads the same picture into it and makes imageLayout visible.
 */
package com.velmelio.storems.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.BitmapUtils;
import com.velmelio.storems.R;

/**
 * 商品详情所有图片的adapter
 */
public class GoodsDetailsAdapter extends PagerAdapter {
    private BitmapUtils bitmapUtils;
    private Context context;
    private String[] picArray;
    private RelativeLayout imageLayout;
    private ImageView bigIcon;

    public GoodsDetailsAdapter(Context context, String[] picArray, RelativeLayout imageLayout, ImageView bigIcon) {
        this.context = context;
        this.picArray = picArray;
        this.imageLayout = imageLayout;
        this.bigIcon = bigIcon;

        //初始化BitmapUtils
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        bitmapUtils.configMemoryCacheEnabled(true);//启用内存缓存
        bitmapUtils.configDiskCacheEnabled(true);//启用硬盘缓存
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.normal);
    }

    @Override
    public int getCount() {
        // For example, 3 pictures give 150 pages, and page 7 shows picture 7 % 3 = 1.
        return picArray.length != 1 ? 150 : 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the ImageView itself as the page key, so an identity check is
        // enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView that instantiateItem added and returned for this page.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);//图像和容器铺满
        // The placeholder background stays visible behind the picture until it loads, or if the
        // load fails.
        iv.setBackgroundResource(R.drawable.normal);
        System.out.println("http://203.0.113.10:8080/pictures/ms/" + picArray[position % picArray.length]);
        bitmapUtils.display(iv, "http://203.0.113.10:8080/pictures/ms/" + picArray[position % picArray.length]);

        //添加点击事件
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //得到屏幕的宽和高
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                int windowWidth = wm.getDefaultDisplay().getWidth();
                int windowHeight = wm.getDefaultDisplay().getHeight();
                //设置图片的高和宽
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(windowWidth, windowWidth);
                //设置图片距离上面的距离（为了居中）
                int margin = (windowHeight - windowWidth) / 2;
                // The margin puts the square in the middle of the screen's height. For example, a
                // screen 1920 high and 1080 wide gives (1920 - 1080) / 2 = 420 pixels above it.
                layoutParams.topMargin = margin;
                //设置图片的高和宽
                bigIcon.setLayoutParams(layoutParams);
                bitmapUtils.display(bigIcon, "http://203.0.113.10:8080/pictures/ms/" + picArray[position % picArray.length]);
                imageLayout.setVisibility(View.VISIBLE);
            }
        });
        // The page is added to the container before being returned, as the pager requires for the
        // view it later gets back in destroyItem.
        container.addView(iv);
        return iv;
    }
}
