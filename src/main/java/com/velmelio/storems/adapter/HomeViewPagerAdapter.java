/*
 * Feeds a home-page ad carousel that reports 150 pages and maps each page to an ad by position
 * modulo the list size, so the ads repeat in order. Each page is an ImageView loaded from the
 * server path plus the ad's picture; a tap opens a web page or ad detail screen, or, for the VIP
 * invite ad, a popup whose two buttons share a web page through WeChat. Sharing needs a cached
 * request token, else the login screen opens; token, VIP flag and user id are read from CacheUtils
 * on each use.
 */
package com.velmelio.storems.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.velmelio.storems.R;
import com.velmelio.storems.activity.AdsDetailsActivity;
import com.velmelio.storems.activity.AdsWebViewActivity;
import com.velmelio.storems.activity.LoginActivity;
import com.velmelio.storems.domain.MiddleAdsBean;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.view.SelectPicPopupWindow;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.List;

/**
 * 首页广告位置适配器
 */
public class HomeViewPagerAdapter extends PagerAdapter {
    BitmapUtils bitmapUtils;
    private Context context;
    private List<MiddleAdsBean.Data> data;
    private SelectPicPopupWindow menuWindow;
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI wxApi;
    // APP_ID 替换为你的应用从官方网站申请到的合法appID
    private static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";

    /**
     * RGB_565 stores two bytes per pixel and drops alpha, which lowers the memory each ad image
     * takes. The WeChat API object is created and registered with the app id here, before any
     * share request is sent.
     */
    public HomeViewPagerAdapter(Context context, List<MiddleAdsBean.Data> data) {
        this.context = context;
        this.data = data;

        //初始化BitmapUtils对象,传入上下文对象
        bitmapUtils = new BitmapUtils(context);
        //设置默认的位图配置
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        // 1.设置图片缓存到内存的开关
        bitmapUtils.configMemoryCacheEnabled(true);
        // 2.设置图片缓存到本地的开关
        bitmapUtils.configDiskCacheEnabled(true);
        // 3.设置图片加载失败时显示的图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.normal);

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        // 用WX_APP_ID 注册到微信
        wxApi.registerApp(WX_APP_ID);
    }

    @Override
    public int getCount() {
        // The page count is fixed, whatever the list size: with 4 ads, page 6 shows ad 6 % 4 = 2.
        // The list must not be empty, or the modulo divides by zero.
        return 150;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setBackgroundResource(R.drawable.normal);
        //请求网络加载图片
        bitmapUtils.display(iv, "http://203.0.113.2:90/" + data.get(position % data.size()).picture);

        // Inflated only to supply the anchor view for the popup; this layout is not added to the
        // container.
        final View view = LayoutInflater.from(context).inflate(R.layout.page_home, null);
        // 点击广告
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //判断是不是vip广告分享
                if (data.get(position % data.size()).title.contains("邀请vip小伙伴")) {
                    // Reached when the title contains the invite phrase; this check comes before
                    // the type check, so such an ad never opens the web or detail screen.
                    menuWindow = new SelectPicPopupWindow(context, itemsOnClick);
                    menuWindow.showAtLocation((View) view.findViewById(R.id.honmwx), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    //判断是否是h5页面
                    if ("0".equals(data.get(position % data.size()).type)) {
                        Intent intent = new Intent(context, AdsWebViewActivity.class);
                        intent.putExtra("url", data.get(position % data.size()).url);
                        intent.putExtra("title", data.get(position % data.size()).title);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, AdsDetailsActivity.class);
                        intent.putExtra("id", data.get(position % data.size()).id);
                        intent.putExtra("title", data.get(position % data.size()).title);
                        context.startActivity(intent);
                    }

                }


            }
        });

        container.addView(iv);
        return iv;
    }

    /**
     * 为弹出窗口实现监听类
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // Dismisses the popup first. For either button, an empty cached token sends the user to
        // the login screen with from_home set; otherwise btn_take_photo shares to a chat (flag 0)
        // and btn_pick_photo to the timeline (flag 1).
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    if (TextUtils.isEmpty(getReq_token())) {

                        Intent i = new Intent(context, LoginActivity.class);
                        i.putExtra("from_home", true);//重新登陆

                        context.startActivity(i);
                    } else {
                        /**
                         * 微信分享
                         */
                        wechatShare(0);
                    }

                    break;

                case R.id.btn_pick_photo:

                    if (TextUtils.isEmpty(getReq_token())) {

                        Intent i = new Intent(context, LoginActivity.class);
                        i.putExtra("from_home", true);//重新登陆
                        context.startActivity(i);
                    } else {
                        /**
                         * 微信分享
                         */
                        wechatShare(1);
                    }
                    break;

                default:
                    break;
            }


        }

    };
    /**
     * 微信分享
     */
    private void wechatShare(int flag) {
        // Builds a web-page share whose title depends on the cached VIP flag: "0" gives the plain
        // text, "1" appends the user id as a referral code, and any other value, the empty default
        // included, leaves the title unset.
        WXWebpageObject webpage = new WXWebpageObject();
        // 下载地址
        webpage.webpageUrl = "http://www.pgyer.com/msclient";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        if (vip().equals("0")) {
            msg.title = "100元红包已到账,下载查看。";
        } else if (vip().equals("1")) {
            msg.title = "100元红包已到账,下载查看。vip推荐码:" + userid();
        }
        msg.mediaObject = webpage;

        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.wxlogo);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id, giving each request its
        // own value.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // flag 0 shares into a chat session; any other value posts to the timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /*
        * 获取令牌
        * */
    private String getReq_token() {
        // Each helper reads the cache on every call with an empty string as default, so a missing
        // token counts as logged out.
        return CacheUtils.getString(context, "req_token", "");
    }

    /**
     * 获取UserID
     *
     * @return
     */
    private String userid() {

        return CacheUtils.getString(context, "userid", "");
    }

    /**
     * 验证vip
     *
     * @return
     */

    private String vip() {
        return CacheUtils.getString(context, "VIP", "");

    }
}
