/*
 * Builds an earn page that shows a carousel of banner images over six text tiles, all filled from
 * one server response. initData inflates the layout, finds the views, attaches the tile listener
 * and then posts a request with type "0". The response is parsed by processData, which sorts the
 * entries into bannerList and list_one, list_two and list_three, then sets up the pager and dot
 * indicators. Tile and banner clicks reuse one shared Intent to open detail activities. One tile
 * can instead open a share popup, which sends a webpage share through the WeChat SDK once a
 * req_token is cached.
 */
package com.velmelio.storems.page;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.velmelio.storems.R;
import com.velmelio.storems.activity.LoginActivity;
import com.velmelio.storems.activity.MSVipIntroductionActivity;
import com.velmelio.storems.activity.MSVipgoodActivity;
import com.velmelio.storems.activity.VipIntroductionActivity;
import com.velmelio.storems.base.BasePage;
import com.velmelio.storems.bean.EarnPageBean;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;
import com.velmelio.storems.view.MoreWindow;
import com.velmelio.storems.view.SelectPicPopupWindow;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class EarnPage extends BasePage {
    /**
     * Creates the WeChat API client and registers the app id once per page; wxApi is final and is
     * used only by wechatShare.
     */
    public EarnPage(final FragmentActivity activity) {
        super(activity);
        wxApi = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
    }

    /**
     * Holds the entries whose type is "0"; it drives the pager's page count, the image paths and
     * the dot count.
     */
    private List<EarnPageBean.DataBean> bannerList = new ArrayList<>();
    /**
     * list_one, list_two and list_three hold entries of type "1", "2" and "3"; the tiles and text
     * views read indexes 0 and 1 of each, so each list needs at least two entries.
     */
    private List<EarnPageBean.DataBean> list_one = new ArrayList<>();
    private List<EarnPageBean.DataBean> list_two = new ArrayList<>();
    private List<EarnPageBean.DataBean> list_three = new ArrayList<>();
    private EarnBannerHandler handler;
    private LinearLayout ll_point_group;
    //上一个被enabled的point位置
    private int previousEnabledPointPosition;
    private ViewPager pager;
    /**
     * Virtual page count used once there are two or more banners; half of it sets the start item.
     */
    private int maxPage = 100;
    /**
     * One Intent shared by every tile and banner click and created in initData; each click sets
     * its target class, and the detail clicks overwrite the same "title" and "pic" extras.
     */
    private Intent intent;
    private RelativeLayout rel_earnpage_msvip;
    private RelativeLayout rel_earnpage_msvipgood;
    private RelativeLayout rel_earnpage_vip;
    private RelativeLayout rel_earnpage_viptheway;
    private RelativeLayout rel_earnpage_hezuo;
    private RelativeLayout rel_earnpage_xiaoshou;
    private RelativeLayout rel_earnpage_ruzhu;
    private RelativeLayout rel_earnpage_liu;
    MoreWindow mMoreWindow;
    private LinearLayout lin_earnpage;
    private TextView earn_text_1_1;
    private TextView earn_text_1_2;
    private TextView earn_text_2_1;
    private TextView earn_text_2_2;
    private TextView earn_text_3_1;
    private TextView earn_text_3_2;
    private SelectPicPopupWindow menuWindow;

    /**
     * Maps each tile id to a target activity; the vip and viptheway tiles read list_one, hezuo and
     * ruzhu read list_two, xiaoshou and liu read list_three, so processData must have filled those
     * lists first.
     */
    private View.OnClickListener myOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rel_earnpage_msvipgood:
                    intent.setClass(activity, MSVipgoodActivity.class);
                    activity.startActivity(intent);
                    break;
                case R.id.rel_earnpage_vip:
                    intent.setClass(activity, VipIntroductionActivity.class);
                    intent.putExtra("title",list_one.get(0).sub_title);
                    intent.putExtra("pic",list_one.get(0).picture);
                    activity.startActivity(intent);
                    break;

                case R.id.rel_earnpage_viptheway://邀请会员
                    // If the second list_one entry's sub_title contains the fixed phrase, a share
                    // popup is shown at the bottom centre of earnpage_vieww; otherwise the tile
                    // opens the detail page like the others.
                    if (list_one.get(1).sub_title.contains("邀请vip小伙伴")) {
                        menuWindow = new SelectPicPopupWindow(activity, itemsOnClick);
                        //显示窗口
                        menuWindow.showAtLocation((View) activity.findViewById(R.id.earnpage_vieww),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                    } else {
                        intent.setClass(activity, VipIntroductionActivity.class);
                        intent.putExtra("title", list_one.get(1).sub_title);
                        intent.putExtra("pic", list_one.get(1).picture);
                        activity.startActivity(intent);
                    }
                    break;
                case R.id.rel_earnpage_hezuo:
                    intent.setClass(activity, VipIntroductionActivity.class);
                    intent.putExtra("title",list_two.get(0).sub_title);
                    intent.putExtra("pic",list_two.get(0).picture);

                    activity.startActivity(intent);
                    break;
                case R.id.rel_earnpage_ruzhu:
                    intent.setClass(activity, VipIntroductionActivity.class);
                    intent.putExtra("title",list_two.get(1).sub_title);
                    intent.putExtra("pic",list_two.get(1).picture);

                    activity.startActivity(intent);
                    break;
                case R.id.rel_earnpage_xiaoshou:
                    intent.setClass(activity, VipIntroductionActivity.class);
                    intent.putExtra("title",list_three.get(0).sub_title);
                    intent.putExtra("pic",list_three.get(0).picture);

                    activity.startActivity(intent);
                    break;
                case R.id.rel_earnpage_liu:
                    intent.setClass(activity, VipIntroductionActivity.class);
                    intent.putExtra("title",list_three.get(1).sub_title);
                    intent.putExtra("pic",list_three.get(1).picture);

                    activity.startActivity(intent);
                    break;
                case R.id.rel_earnpage_msvip:
                    intent.setClass(activity, MSVipIntroductionActivity.class);
                    activity.startActivity(intent);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Handles the share popup's two buttons, dismissing the popup before acting.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    // An empty cached req_token means no login, so LoginActivity opens with
                    // from_home set to true instead of sharing.
                    if (TextUtils.isEmpty(getReq_token())) {
                        Intent itent = new Intent(activity, LoginActivity.class);
                        itent.putExtra("from_home", true);
                        activity.startActivity(itent);
                    } else {
                        // Flag 0 shares to a chat session; the other button passes 1, which
                        // wechatShare maps to the timeline.
                        wechatShare(0);
                    }
                    break;
                case R.id.btn_pick_photo:
                    if (TextUtils.isEmpty(getReq_token())) {
                        Intent itent = new Intent(activity, LoginActivity.class);
                        itent.putExtra("from_home", true);
                        activity.startActivity(itent);
                    } else {
                        wechatShare(1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private final IWXAPI wxApi;

    /**
     * Replaces whatever flContent held with a freshly inflated earnpage_view, so calling it again
     * rebuilds the page.
     */
    @Override
    public void initData() {

        View view = LayoutInflater.from(activity).inflate(
                R.layout.earnpage_view, null);
        flContent.removeAllViews();
        flContent.addView(view);
        rel_earnpage_msvip = (RelativeLayout) view
                .findViewById(R.id.rel_earnpage_msvip);

        earn_text_1_1 = (TextView) view
                .findViewById(R.id.earn_text_1_1);

        earn_text_2_1 = (TextView) view
                .findViewById(R.id.earn_text_2_1);

        earn_text_1_2 = (TextView) view
                .findViewById(R.id.earn_text_1_2);

        earn_text_2_2 = (TextView) view
                .findViewById(R.id.earn_text_2_2);
        earn_text_3_1 = (TextView) view
                .findViewById(R.id.earn_text_3_1);
        earn_text_3_2 = (TextView) view
                .findViewById(R.id.earn_text_3_2);
        lin_earnpage = (LinearLayout) view
                .findViewById(R.id.lin_earnpage);
        ll_point_group = (LinearLayout) view
                .findViewById(R.id.ll_point_group);
        rel_earnpage_msvipgood = (RelativeLayout) view
                .findViewById(R.id.rel_earnpage_msvipgood);
        rel_earnpage_vip = (RelativeLayout) view
                .findViewById(R.id.rel_earnpage_vip);
        rel_earnpage_viptheway = (RelativeLayout) view
                .findViewById(R.id.rel_earnpage_viptheway);
        rel_earnpage_hezuo = (RelativeLayout) view
                .findViewById(R.id.rel_earnpage_hezuo);
        rel_earnpage_xiaoshou = (RelativeLayout) view
                .findViewById(R.id.rel_earnpage_xiaoshou);
        rel_earnpage_ruzhu = (RelativeLayout) view
                .findViewById(R.id.rel_earnpage_ruzhu);
        rel_earnpage_liu = (RelativeLayout) view
                .findViewById(R.id.rel_earnpage_liu);
        rel_earnpage_viptheway.setOnClickListener(myOnclickListener);
        rel_earnpage_msvipgood.setOnClickListener(myOnclickListener);
        rel_earnpage_vip.setOnClickListener(myOnclickListener);
        rel_earnpage_msvip.setOnClickListener(myOnclickListener);
        rel_earnpage_xiaoshou.setOnClickListener(myOnclickListener);
        rel_earnpage_hezuo.setOnClickListener(myOnclickListener);
        rel_earnpage_ruzhu.setOnClickListener(myOnclickListener);
        rel_earnpage_liu.setOnClickListener(myOnclickListener);
        // Created here, before any click can happen, because every click handler calls setClass on
        // this instance.
        intent = new Intent();
        pager = (ViewPager) view.findViewById(R.id.tuijian_pager);
        // The request comes last because its callback writes into the views found above.
        SettingPublicQuery("0");
    }

    /**
     * 服务器获取轮播图数据
     */
    private void SettingPublicQuery(String type) {

        // Posts the type parameter with FinalHttp; only onSuccess is overridden, where the
        // response is printed and passed as a string to processData.
        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();//加入请求参数
        params.put("type", type);

        fh.post("http://203.0.113.1:8080/ms/SettingPublicQuery", params,
                new AjaxCallBack<Object>() {

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);

                        System.out.println(t.toString());
                        processData(t.toString());

                    }

                });
    }

    /**
     * Gson maps the JSON onto EarnPageBean; retCode 2000 means success, and any other code shows
     * the server's msg in a toast and leaves the page unchanged.
     */
    protected void processData(String json) {
        Gson gson = new Gson();

        EarnPageBean mLunbo = gson.fromJson(json, EarnPageBean.class);

        if (mLunbo.retCode == 2000) {
            //请求成功
            List<EarnPageBean.DataBean> data = mLunbo.data;
            filterBannerData(data);
            initBannerAdapter();
        } else {
            Utils.showToast(activity, mLunbo.msg);
        }

    }

    /**
     * 初始化pager适配器
     */
    private void initBannerAdapter() {
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving banner memory;
        // images are cached in memory and on disk, and a failed load shows R.drawable.normal.
        BitmapUtils bitmapUtils = new BitmapUtils(activity);
        //全局设置Bitmap的颜色模式
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        //内存缓存
        bitmapUtils.configMemoryCacheEnabled(true);
        //磁盘缓存
        bitmapUtils.configDiskCacheEnabled(true);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.normal);

        pager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {

                // With no banner or one banner the pager has that many pages; otherwise it reports
                // 100 pages so swiping seems endless, and each position maps back to a real banner
                // via position % bannerList.size().
                return bannerList.size() <= 1 ? bannerList.size() : maxPage;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Valid because instantiateItem returns the ImageView itself as the page key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container,

                                          final int position) {
                // Each page builds a new ImageView; the image path is the banner's sub_title,
                // taken at position % bannerList.size(), so with 3 banners page 50 shows banner 2.
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                bitmapUtils.display(imageView, "http://203.0.113.2:90/" + bannerList.get(position % bannerList.size()).sub_title);// 显示图片,第一个参数控件，第二个参数url地址

                container.addView(imageView);

                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A banner click opens the detail page with an empty title and the
                        // banner's picture as "pic".
                        intent.setClass(activity, VipIntroductionActivity.class);
                        intent.putExtra("title","");
                        intent.putExtra("pic",bannerList.get(position % bannerList.size()).picture);

                        activity.startActivity(intent);
                    }
                });

                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                // Removes the same view instantiateItem added, so only pages ViewPager keeps alive
                // stay in the container.
                container.removeView((View) object);
            }

        });

        // Moves the enabled dot to position % bannerList.size() and disables the one stored in
        // previousEnabledPointPosition; on the last virtual page that stored index is reset to 0
        // first.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                //当前页为最后一页
                if (pager.getCurrentItem() + 1 == maxPage) {
                    //回到第一页
                    previousEnabledPointPosition = 0;

                }

                //被选中位置
                int myIndex = position % bannerList.size();
                ll_point_group.getChildAt(myIndex).setEnabled(true);
                ll_point_group.getChildAt(previousEnabledPointPosition).setEnabled(false);
                //暂存被enabled的point位置
                previousEnabledPointPosition = myIndex;

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //每次数据适配器，需要先将小点移除，再添加，否则会出现焦点异常的问题
        ll_point_group.removeAllViews();

        //初始化小点
        for (int i = 0; i < bannerList.size(); i++) {
            // One dot per banner, each with a 15 px right margin and a selector background; only
            // the first starts enabled.
            ImageView iv_point = new ImageView(activity);
            LinearLayout.LayoutParams params
                    = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.rightMargin = 15;
            iv_point.setLayoutParams(params);
            //value选择器，默认对应的图片及状态
            iv_point.setBackgroundResource(R.drawable.point_selsetor);
            //指示器添加到线性布局
            ll_point_group.addView(iv_point);

            if (i == 0) {
                iv_point.setEnabled(true);
            } else {
                iv_point.setEnabled(false);
            }

        }

        // Example: with 100 pages and 3 banners the start is 50 - 50 % 3 = 48, and 48 % 3 = 0, so
        // the pager opens on banner 0 with room to swipe both ways.
        if (!bannerList.isEmpty()) {
            //计算起始位置，作用：1，从中间开始轮播；2，每次重新设置数据适配器，会一直从当前位置开始轮播。
            int item = maxPage / 2 - maxPage / 2 % bannerList.size();

            //设置ViewPager的当前item
            pager.setCurrentItem(item);

            //上一个被enabled的point位置是第0个
            previousEnabledPointPosition = 0;
            //第一个位置的point被enabled
            ll_point_group.getChildAt(previousEnabledPointPosition).setEnabled(true);
        }

        //viewPager自动轮播
        //使用handler的延时功能
        if (bannerList.size() > 1) {
            // The handler is created once; on later calls its pending callbacks are removed first
            // so repeated setups don't stack several timers.
            if (handler == null) {
                handler = new EarnBannerHandler();
            } else {
                handler.removeCallbacksAndMessages(null);//移除所有消息及回调
            }

            // The first advance fires after 4000 ms; from then on the handler reposts itself.
            handler.postDelayed(new EarnBannerRunnable(), 4000);
        }

    }

    /**
     * Sends message 0 to the handler, which advances the pager and schedules a new runnable,
     * giving one step every 4000 ms.
     */
    private class EarnBannerRunnable implements Runnable {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    @SuppressLint("HandlerLeak")
    private class EarnBannerHandler extends Handler {
        int i = 0;

        @Override
        public void handleMessage(Message msg) {
            if (pager.getCurrentItem() + 1 == maxPage) {//当前页为最后一页
                if (i == 0) {
                    i++;
                    pager.setCurrentItem(maxPage);
                } else {
                    i = 0;
                    pager.setCurrentItem(maxPage / 2 - maxPage / 2 % bannerList.size());
                }

            } else {//如果当前不是最后一页
                pager.setCurrentItem(pager.getCurrentItem() + 1);//显示下一页
            }
            handler.postDelayed(new EarnBannerRunnable(), 4000);
        }
    }

    /**
     * Only bannerList is cleared before sorting. Entries are routed by their type string, "0" to
     * "3", and other types are dropped. Then the section is shown and the six text views are
     * filled from indexes 0 and 1 of the three tile lists. A list with fewer than two entries
     * makes get(1) throw IndexOutOfBoundsException.
     */
    private void filterBannerData(List<EarnPageBean.DataBean> block_list) {
        bannerList.clear();

        for (EarnPageBean.DataBean block : block_list) {
            String sectionType = block.type;
            if ("0".equals(sectionType)) {
                bannerList.add(block);
            } else if ("1".equals(sectionType)) {
                list_one.add(block);
            }else if ("2".equals(sectionType)) {
                list_two.add(block);
            }
            else if ("3".equals(sectionType)) {
                list_three.add(block);
            }

        }
        if(list_three!=null)
        {
            lin_earnpage.setVisibility(View.VISIBLE);
        }

        System.out.println("中部数据\n"+list_one.get(0).sub_title+"\n"+list_one.get(1).sub_title+"\n"+
                list_two.get(0).sub_title+"\n"+list_two.get(1).sub_title+"\n"+
                list_three.get(0).sub_title+"\n"+list_three.get(1).sub_title);
        earn_text_1_1.setText(list_one.get(0).sub_title);
        earn_text_1_2.setText(list_one.get(1).sub_title);

        earn_text_2_1.setText(list_two.get(0).sub_title);
        earn_text_2_2.setText(list_two.get(1).sub_title);

        earn_text_3_1.setText(list_three.get(0).sub_title);
        earn_text_3_2.setText(list_three.get(1).sub_title);

    }

    /**
     * userid and vip read cached strings and return an empty string when nothing is stored.
     */
    private String userid() {
        return CacheUtils.getString(activity, "userid", "");
    }
    private String vip() {
        return CacheUtils.getString(activity, "VIP", "");
    }


    /**
     * Shares a fixed webpage link with the wxlogo thumbnail. The title depends on the cached VIP
     * value: "0" gives the plain title, "1" appends the cached userid as a code, and any other
     * value leaves the title unset. The current time in milliseconds serves as the transaction id.
     * Flag 0 selects a chat session and any other value the timeline.
     */
    private void wechatShare(int flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl ="http://www.pgyer.com/msclient";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        if(vip().equals("0")){
            msg.title = "100元红包已到账,下载查看。。";
        }else if(vip().equals("1")){
            msg.title = "100元红包已到账,下载查看。。vip推荐码:"+userid();
        }

        msg.mediaObject = webpage;
        Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.wxlogo);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene =  flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }
    /**
     * itemsOnClick treats an empty result as not logged in.
     */
    private String getReq_token() {
        return CacheUtils.getString(activity, "req_token", "");
    }
}
