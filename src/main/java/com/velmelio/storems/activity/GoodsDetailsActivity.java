/*
 * Shows one product and its shop. On creation it renders any cached product and shop JSON at once,
 * then sends network requests whose replies go through processData to fill the picture carousel,
 * the specification grid, the prices, the shop card and a ListView whose adapter is swapped
 * between description and comment modes. Favourite state for the product and the shop lives in two
 * boolean flags that only server responses change. Chat, favourite, cart and buy-now taps first
 * check the cached req_token and open LoginActivity for a result when it is empty. The carousel
 * pages endlessly over maxPage virtual pages, driven by an InternalHandler/InternalRunnable pair
 * that reposts itself every 4 seconds until onDestroy clears it.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelio.storems.R;
import com.velmelio.storems.adapter.GoodsCommentAdapter;
import com.velmelio.storems.adapter.GoodsDetailsAdapter;
import com.velmelio.storems.adapter.MyAdapter;
import com.velmelio.storems.domain.GoodsDetailsBean;
import com.velmelio.storems.domain.HttpCollectGoods;
import com.velmelio.storems.domain.HttpCollectStores;
import com.velmelio.storems.domain.HttpGetGoodsDetails;
import com.velmelio.storems.domain.HttpGetStoreDetails;
import com.velmelio.storems.domain.HttpGoodsCollectStatus;
import com.velmelio.storems.domain.HttpJoinInShoppingCart;
import com.velmelio.storems.domain.HttpQueryStore;
import com.velmelio.storems.domain.HttpStoresCollectStatus;
import com.velmelio.storems.domain.QueryGoodsComment;
import com.velmelio.storems.domain.StoreDetails;
import com.velmelio.storems.domain.StoresDetailsBean;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;
import com.velmelio.storems.view.HorizontalScrollViewPager;
import com.velmelio.storems.view.MultiGridView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情界面
 */
public class GoodsDetailsActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Held so the anonymous callbacks and adapters below can pass the activity as a Context
     * without qualifying this.
     */
    private Context context = this;
    private String goods_id;//商品详情ID
    /**
     * Set only by a store_details response whose retCode is "2000", in processData; the
     * call-service tap reads its mobile field.
     */
    private StoresDetailsBean.DataBean storeData;

    /**
     * Filled by queryStoreDetails together with store_title. The chat tap passes both to RongIM as
     * the conversation target and title, so they stay null until that request succeeds.
     */
    private String store_phone;//店铺手机号码
    @ViewInject(R.id.vp_goods_details)
    private HorizontalScrollViewPager viewPager;//商品大图
    private BitmapUtils bitmapUtils;
    @ViewInject(R.id.iv_big_icon)
    private ImageView bigIcon;//放大商品大图
    @ViewInject(R.id.rl_iamge_layout)
    private RelativeLayout iamgeLayout;
    @ViewInject(R.id.image_gooddetails_back)
    private RelativeLayout image_gooddetails_back;
    @ViewInject(R.id.ll_point_group)
    private LinearLayout ll_point_group;//焦点点集合
    private InternalHandler goodsDetailsHandler;
    /**
     * Starts as a one-element array so that a single picture name can be written into slot 0; a
     * comma-separated list replaces it with the split result. Its length is the real page count
     * and the divisor in every page-to-dot calculation.
     */
    private String[] picArrays = {""};
    /**
     * Number of virtual pages for the looping carousel. Starting near the middle lets the user
     * swipe both ways, and the handler compares against it to detect the last page.
     */
    private int maxPage = 150;
    /**
     * Index of the dot that is currently enabled, so onPageSelected knows which one to disable
     * when another page is selected.
     */
    private int previousEnabledPointPosition;//上一个轮播图被选中的点的下标

    @ViewInject(R.id.tv_goods_name)
    private TextView goodsName;
    @ViewInject(R.id.tv_new_price)
    private TextView newPrice;
    @ViewInject(R.id.tv_old_price)
    private TextView oldPrice;
    @ViewInject(R.id.tv_stock)
    private TextView stock;

    @ViewInject(R.id.rl_description)
    private RelativeLayout rlDesc;
    @ViewInject(R.id.rl_comment)
    private RelativeLayout rlComment;

    @ViewInject(R.id.v_description)
    private View vDesc;
    @ViewInject(R.id.v_comment)
    private View vComment;
    @ViewInject(R.id.v_description2)
    private View vDesc2;
    @ViewInject(R.id.v_comment2)
    private View vComment2;

    @ViewInject(R.id.lv_goods_comment)
    private ListView listView;
    @ViewInject(R.id.tv_collection_store)
    private TextView collectionStore;
    @ViewInject(R.id.iv_collection)
    private ImageView ivCollection;
    private boolean goodsHasCollection = false;//商品是否已经收藏
    private boolean storesHasCollection = false;//店铺是否已经收藏

    @ViewInject(R.id.iv_store_photo)
    private ImageView storePhoto;
    @ViewInject(R.id.tv_store_name)
    private TextView storeName;
    @ViewInject(R.id.ll_goto_store)
    private LinearLayout gotoStore;
    @ViewInject(R.id.tv_store_address)
    private TextView storeAddress;
    @ViewInject(R.id.ll_call_service)
    private LinearLayout callService;
    @ViewInject(R.id.ll_collect_goods)
    private LinearLayout collectGoods;

    @ViewInject(R.id.tv_add_cart)
    private TextView addCart;
    @ViewInject(R.id.tv_buy_now)
    private TextView buyNow;
    @ViewInject(R.id.ll_chat)
    private LinearLayout ll_chat;

    /**
     * Grid of specification choices inside the first list header; tapping an item stores its text
     * in spe.
     */
    private MultiGridView head_goods_gridview;
    /**
     * Stays null until a comment query succeeds, and the comment tab uses that to decide whether
     * to fetch. An empty result is stored as an empty list, so later taps reuse it.
     */
    private List<QueryGoodsComment.CommentData> commentDatas;
    private GoodsCommentAdapter commentadapter;
    private String introduction;
    private String spe;
    /**
     * Specification strings split from the product's spe field, in grid order, so a grid position
     * indexes straight into it.
     */
    private ArrayList<String> list;
    private MyAdapter myAdapter;
    private String store_title;
    /**
     * Login token copied from the cache; an empty value means not logged in. Several methods
     * reread the cache through getReq_token instead of using this copy.
     */
    private String req_token;
    /**
     * Set by the cart and buy-now taps just before joinInShoppingCart; the response callback reads
     * it to decide whether to open the shopping cart.
     */
    private boolean isBuyNow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_goods_details);

        App.getInstance().addActivity2List(this);
        initView();

    }

    /**
     * 初始化页面
     */
    private void initView() {
        // Image loader for the shop photo: ARGB_8888 bitmaps, memory and disk caching on, and the
        // normal drawable shown when a load fails.
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        bitmapUtils.configMemoryCacheEnabled(true);
        bitmapUtils.configDiskCacheEnabled(true);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.normal);

        // Binds the @ViewInject fields against the content view; the two calls below bind against
        // each header view, so fields whose views live in those headers get set too.
        ViewUtils.inject(GoodsDetailsActivity.this);

        image_gooddetails_back.setOnClickListener(this);
        collectGoods.setOnClickListener(this);
        addCart.setOnClickListener(this);
        buyNow.setOnClickListener(this);
        ll_chat.setOnClickListener(this);
        iamgeLayout.setOnClickListener(this);
        // Taken from the launching Intent; when it is empty, no product data is rendered or
        // requested.
        goods_id = getIntent().getStringExtra("goods_id");

        View headerView = View.inflate(context, R.layout.header_goods_details, null);
        ViewUtils.inject(this, headerView);
        // Both headers occupy list positions 0 and 1, which is why later code selects position 1
        // to bring the second header to the top.
        listView.addHeaderView(headerView);

        View headerView2 = View.inflate(context, R.layout.header_goods_details_2, null);
        ViewUtils.inject(this, headerView2);
        listView.addHeaderView(headerView2);

        head_goods_gridview = (MultiGridView) headerView.findViewById(R.id.head_goods_gridview);
        head_goods_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Marks the tapped item as chosen in the grid adapter and keeps its string for
                // joinInShoppingCart. Until a tap happens, spe stays null and both cart buttons
                // refuse to proceed.
                myAdapter.changeState(position);
                spe = list.get(position);
            }
        });

        //添加空的适配器
        commentadapter = new GoodsCommentAdapter(1, context, null, null, getListViewWidth(), "");
        // Lets the headers show before any data arrives: a type 1 adapter with no pictures, no
        // comments and an empty introduction.
        listView.setAdapter(commentadapter);

        // Cached JSON is rendered first so the page fills at once. The network reply then goes
        // through the same processData path and overwrites what the cache showed.
        if (!TextUtils.isEmpty(goods_id)) {
            String goodsJson = CacheUtils.getString(context, "goods_details", "");
            if (!TextUtils.isEmpty(goodsJson)) {
                processData(goodsJson, "goods_details");
            }

            getGoodsDetails();//联网获取数据
        }

        // The shop id also comes from the Intent. queryStoreDetails runs with it before the
        // emptiness check, while the cached and full store lookups run only when it is non-empty.
        store_id = getIntent().getStringExtra("store_id");

        System.out.println("我的店铺ID"+store_id);
        queryStoreDetails(store_id);

        if (!TextUtils.isEmpty(store_id)) {
            String storeJson = CacheUtils.getString(context, "store_details", "");
            if (!TextUtils.isEmpty(storeJson)) {
                processData(storeJson, "store_details");
            }

            getStoresDetails();//联网查询店铺信息
        }
        // Both status queries need a login token. Without one the favourite controls keep their
        // layout defaults until a login returns through onActivityResult.
        req_token = getReq_token();

        if (!TextUtils.isEmpty(req_token)) {
            //查询商品收藏状态
            getGoodsCollectStatus();
            //查询店铺收藏状态
            getStoresCollectStatus();
        }
    }

    private String store_id;

    /**
     * Fetches the shop's contact record for chat only. On success it keeps mobile and store_name,
     * leaves both untouched when the response has no data, and ignores failures.
     */
    private void queryStoreDetails(String sid) {

        HttpQueryStore query=new HttpQueryStore();
        query.setId(sid);
        query.genParams();
        FinalHttp finalHttp=new FinalHttp();
        finalHttp.post(query.getFuncName(), query, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);

                System.out.println("我的数据");

                Gson gson=new Gson();
                // The response object is cast straight to String and parsed by Gson into
                // StoreDetails.
                StoreDetails storeDetails=gson.fromJson((String) o,StoreDetails.class);
                if (storeDetails.data != null) {// 没有商铺数据（如商铺已删除）
                    store_phone=storeDetails.data.mobile;
                    store_title=storeDetails.data.store_name;
                }


            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * Posts goods_id as a form parameter. When retCode equals "2000" it builds a type 2 adapter
     * over the returned comments and swaps it into the list. Any other code, or a failure, leaves
     * commentDatas null, so the next comment-tab tap asks again.
     */
    private void QueryGoodsComment() {
        AjaxParams params = new AjaxParams();
        params.put("goods_id", goods_id);
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.post("http://203.0.113.1:8080/ms//ProductCommentQuery", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                Gson gson = new Gson();
                QueryGoodsComment queryGoodsComment = gson.fromJson(o.toString(), QueryGoodsComment.class);
                if ("2000".equals(queryGoodsComment.retCode)) {
                    if (queryGoodsComment.data == null || queryGoodsComment.data.size() < 1) {
                        //一条评论都没有
                        commentDatas = new ArrayList<>();
                        // An empty list is stored rather than null, so the comment tab will not
                        // query again.
                        commentadapter = new GoodsCommentAdapter(2, context, null, commentDatas, getListViewWidth(), "");
                        listView.setAdapter(commentadapter);
                        listView.setSelection(listView.getBottom());
                    } else {
                        commentDatas = queryGoodsComment.data;
                        commentadapter = new GoodsCommentAdapter(2, context, null, commentDatas, getListViewWidth(), "");
                        listView.setAdapter(commentadapter);
                        // Position 1 is the second header, so this scrolls the tab header to the
                        // top with the comments beneath it.
                        if (commentDatas.size() >= 1) {
                            listView.setSelection(1);
                        }
                    }
                }
                System.out.println(goods_id + "评论--" + o.toString());
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

            }
        });
    }

    //当前店铺收藏状态
    private void getStoresCollectStatus() {
        // Asks whether the shop is a favourite. With retCode "2000", data "0" or "1" sets
        // storesHasCollection and the button text, and any other data value changes nothing. Code
        // "4005" goes to Utils.loginInvalid; any other code toasts the server msg.
        HttpStoresCollectStatus colleceStatus = new HttpStoresCollectStatus();
        colleceStatus.setSid(store_id);
        // Reads the token fresh from the cache rather than from the req_token field.
        colleceStatus.setReq_token(getReq_token());
        colleceStatus.genParams();
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.post(colleceStatus.getFuncName(), colleceStatus, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                Log.e("TAG", "查询店铺 ---" + o.toString());
                super.onSuccess(o);
                try {
                    // getString throws JSONException when a key is missing; in that case nothing
                    // is updated and the trace is only printed.
                    JSONObject jObject = new JSONObject(o.toString());
                    String retCode = jObject.getString("retCode");
                    String msg = jObject.getString("msg");
                    if ("2000".equals(retCode)) {
                        String data = jObject.getString("data");
                        if ("0".equals(data)) {
                            storesHasCollection = false;
                            collectionStore.setText("收藏店铺");
                        } else if ("1".equals(data)) {
                            storesHasCollection = true;
                            collectionStore.setText("已收藏");
                        }
                    } else if ("4005".equals(retCode)) {
                        Utils.loginInvalid(GoodsDetailsActivity.this);
                    } else {
                        Utils.showToast(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);


            }
        });
    }

    /**
     * 获取当前商品是否被收藏
     */
    private void getGoodsCollectStatus() {
        // Same handling as the shop status query, for the product. Data "0" or "1" picks the
        // goods_collection_1 or goods_collection drawable and sets goodsHasCollection to match.
        HttpGoodsCollectStatus collectStatus = new HttpGoodsCollectStatus();
        collectStatus.setPid(goods_id);
        collectStatus.setReq_token(getReq_token());
        collectStatus.genParams();
        FinalHttp finalHttp = new FinalHttp();

        finalHttp.post(collectStatus.getFuncName(), collectStatus, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                try {
                    JSONObject jObject = new JSONObject(o.toString());
                    String retCode = jObject.getString("retCode");
                    String msg = jObject.getString("msg");
                    if ("2000".equals(retCode)) {
                        String data = jObject.getString("data");
                        if ("0".equals(data)) {
                            goodsHasCollection = false;
                            ivCollection.setImageResource(R.drawable.goods_collection_1);
                        } else if ("1".equals(data)) {
                            goodsHasCollection = true;
                            ivCollection.setImageResource(R.drawable.goods_collection);
                        }
                    } else if ("4005".equals(retCode)) {
                        Utils.loginInvalid(GoodsDetailsActivity.this);
                    } else {
                        Utils.showToast(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

            }
        });
    }

    /**
     * 请求联网获取商品信息
     */
    private void getGoodsDetails() {
        // Posts the goods id and passes the raw reply to processData under the goods_details tag.
        // On a network failure it shows a toast, and whatever the cache rendered stays on screen.
        HttpGetGoodsDetails getGoodsDetails = new HttpGetGoodsDetails();
        Log.e("TAG", "goods_id" + goods_id);
        getGoodsDetails.setId(goods_id);
        getGoodsDetails.genParams();
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.post(getGoodsDetails.getFuncName(), getGoodsDetails, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);

                System.out.println("商品详情"+o);
                processData(o.toString(), "goods_details");
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Utils.showToast(context, "连接服务器失败...请检查网络");
            }
        });
    }

    /**
     * 请求联网获取店铺信息
     */
    private void getStoresDetails() {
        // Same pattern for the shop: the reply goes through processData's store_details branch,
        // which also wires up the shop-card click listeners.
        HttpGetStoreDetails getStoreDetails = new HttpGetStoreDetails();
        getStoreDetails.setId(store_id);
        getStoreDetails.genParams();
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.post(getStoreDetails.getFuncName(), getStoreDetails, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);

                processData(o.toString(), "store_details");
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Utils.showToast(context, "连接服务器失败...请检查网络");

            }
        });
    }

    /**
     * 收藏店铺
     */
    private void collectStore(String status) {
        // Sends the requested status ("0" removes, "1" adds). Only after retCode "2000" does it
        // set storesHasCollection and the button text from the status that was sent, so the screen
        // follows what the server accepted.
        HttpCollectStores collectStores = new HttpCollectStores();
        collectStores.setSid(store_id);
        collectStores.setReq_token(getReq_token());
        collectStores.setStatus(status);
        collectStores.genParams();
        FinalHttp finalHttp = new FinalHttp();

        finalHttp.post(collectStores.getFuncName(), collectStores, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                Log.e("TAG", "收藏店铺---" + o.toString());
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    String retCode = jsonObject.getString("retCode");
                    String msg = jsonObject.getString("msg");
                    if ("2000".equals(retCode)) {
                        if ("0".equals(status)) {//取消收藏
                            storesHasCollection = false;
                            collectionStore.setText("收藏店铺");
                        } else if ("1".equals(status)) {//收藏
                            storesHasCollection = true;
                            collectionStore.setText("已收藏");
                        }
                    } else if ("4005".equals(retCode)) {
                        Utils.loginInvalid(GoodsDetailsActivity.this);
                    } else {
                        Utils.showToast(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);


            }
        });
    }

    /**
     * 收藏当前商品
     */
    private void collectGoods(String status) {
        // Uses the req_token field, which initView and onActivityResult refresh, instead of
        // rereading the cache.
        HttpCollectGoods collectionGoods = new HttpCollectGoods();
        collectionGoods.setPid(goods_id);
        collectionGoods.setReq_token(req_token);
        collectionGoods.setStatus(status);
        collectionGoods.genParams();
        FinalHttp finalHttp = new FinalHttp();


        // The icon and flag follow the sent status only on success. A second tap made before the
        // reply arrives sends the same status again, because goodsHasCollection has not changed
        // yet.
        finalHttp.post(collectionGoods.getFuncName(), collectionGoods, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);

                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    String retCode = jsonObject.getString("retCode");
                    String msg = jsonObject.getString("msg");

                    if ("2000".equals(retCode)) {
                        if ("0".equals(status)) {
                            goodsHasCollection = false;
                            ivCollection.setImageResource(R.drawable.goods_collection_1);
                        } else if ("1".equals(status)) {
                            goodsHasCollection = true;
                            ivCollection.setImageResource(R.drawable.goods_collection);
                        }
                    } else if ("4005".equals(retCode)) {
                        Utils.loginInvalid(GoodsDetailsActivity.this);
                    } else {
                        Utils.showToast(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);


            }
        });
    }

    /**
     * 添加到购物车
     */
    private void joinInShoppingCart() {
        // Adds the product with the chosen specification to the shop's cart. The server msg is
        // toasted for every parsed reply. Only retCode "2000" with isBuyNow set goes on to
        // ShoppingCartActivity, and "4005" triggers Utils.loginInvalid.
        HttpJoinInShoppingCart joinIn = new HttpJoinInShoppingCart();
        joinIn.setGoods_id(goods_id);
        joinIn.setSid(store_id);
        joinIn.setReq_token(getReq_token());
        joinIn.setSpe(spe);
        // Quantity is fixed at one per tap.
        joinIn.setNumber("1");
        joinIn.genParams();
        Log.e("TAG", "添加购物车参数" + joinIn.toString());
        FinalHttp finalHttp = new FinalHttp();

        finalHttp.post(joinIn.getFuncName(), joinIn, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                Log.e("TAG", o.toString());
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    String retCode = jsonObject.getString("retCode");
                    String msg = jsonObject.getString("msg");
                    Utils.showToast(context, msg);
                    if ("2000".equals(retCode)) {
                        if (isBuyNow) {//立即购买
                            Intent intent = new Intent(GoodsDetailsActivity.this, ShoppingCartActivity.class);
                            startActivity(intent);
                        }
                    } else if ("4005".equals(retCode)) {
                        Utils.loginInvalid(GoodsDetailsActivity.this);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Utils.showToast(context, "连接服务器失败...请检查网络");

            }
        });
    }

    /**
     * 处理缓存数据或联网数据
     */
    protected void processData(String json, String tag) {
        // Both branches parse with Gson, act only when retCode equals "2000", and otherwise toast
        // bean.msg. Since this runs once with cached JSON and again with the network reply, each
        // step tolerates running twice: views are overwritten, the dot row is cleared, and the
        // handler's queue is emptied before a new loop starts.
        if ("store_details".equals(tag)) {
            StoresDetailsBean bean = new Gson().fromJson(json, StoresDetailsBean.class);

            if (!"2000".equals(bean.retCode)) {
                Utils.showToast(context, bean.msg);
            } else {

                storeData = bean.data;

                // The photo URL is a fixed server folder with store_photo appended.
                bitmapUtils.display(storePhoto, "http://203.0.113.1:8080/pictures/ms/" + storeData.store_photo);
                System.out.println(storeData.store_name);
                storeName.setText(storeData.store_name);
                storeAddress.setText(storeData.address);

                // Shop-card listeners are attached only here. Taps on them do nothing until store
                // data has loaded once, which also means storeData is set before the call-service
                // tap reads it.
                collectionStore.setOnClickListener(this);
                callService.setOnClickListener(this);
                gotoStore.setOnClickListener(this);
            }
        } else if ("goods_details".equals(tag)) {
            GoodsDetailsBean bean = new Gson().fromJson(json, GoodsDetailsBean.class);//缓存数据或者联网数据
            if (!"2000".equals(bean.retCode)) {
                Utils.showToast(context, bean.msg);
            } else {

                GoodsDetailsBean.DataBean data = bean.data;
                if (data != null) {
                    // Pictures arrive as one comma-separated string; for example
                    // "a.jpg,b.jpg,c.jpg" gives three pages and three dots. An empty string skips
                    // the carousel and description adapter but still fills the grid, prices and
                    // stock.
                    String pictures = bean.data.pictures;
                    if (!TextUtils.isEmpty(pictures)) {

                        if (pictures.contains(",")) {
                            picArrays = pictures.split(",");
                        } else {
                            // A single name is written into slot 0 of the current array in place.
                            picArrays[0] = pictures;
                        }
                        //得到了商品大图

                        if (picArrays.length > 0 && picArrays != null) {

                            // The adapter receives the enlarged-image layout and ImageView so a
                            // page can show the big picture; tapping that layout hides it again in
                            // onClick.
                            GoodsDetailsAdapter adapter = new GoodsDetailsAdapter(context, picArrays, iamgeLayout, bigIcon);

                            int measuredWidth = viewPager.getMeasuredWidth();
                            // Makes the pager square, with its height set to its current measured
                            // width.
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(measuredWidth, measuredWidth);
                            viewPager.setLayoutParams(layoutParams);
                            System.out.println("measuredWidth=" + measuredWidth);
                            viewPager.setAdapter(adapter);
                            viewPager.setOnPageChangeListener(this);
                            //初始化集合添加焦点
                            ll_point_group.removeAllViews();//移除所有子View
                            // One dot per real picture, 15 px apart. Only the first starts
                            // enabled, and the point_selsetor background makes a dot's look follow
                            // its enabled state.
                            for (int i = 0; i < picArrays.length; i++) {
                                ImageView iv_point = new ImageView(context);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT);
                                params.rightMargin = 15;
                                iv_point.setLayoutParams(params);
                                iv_point.setBackgroundResource(R.drawable.point_selsetor);//背景指向selector
                                ll_point_group.addView(iv_point);
                                if (i == 0) {
                                    iv_point.setEnabled(true);
                                } else {
                                    iv_point.setEnabled(false);
                                }
                            }
                            // 从中间页开始，模拟无限轮播
                            int item = maxPage / 2 - maxPage / 2 % (picArrays.length);//当前传递过来viewpager的position
                            // The start page is the middle page rounded down to a multiple of the
                            // picture count, so it maps to the first picture. With 150 pages and 4
                            // pictures: 75 - 75 % 4 = 72, and 72 % 4 = 0. With 3 pictures: 75 - 0
                            // = 75, and 75 % 3 = 0.
                            viewPager.setCurrentItem(item);//设置viewpager展现哪一页
                            // Resets the dot tracker to match the starting page, replacing
                            // whatever onPageSelected recorded during setCurrentItem.
                            previousEnabledPointPosition = 0;
                            ll_point_group.getChildAt(previousEnabledPointPosition).setEnabled(true);
                            // One handler serves the whole activity. On a second processData call
                            // its queued runnables and messages are dropped first, so two autoplay
                            // loops never run at once.
                            if (goodsDetailsHandler == null) {
                                goodsDetailsHandler = new InternalHandler();
                            } else {
                                goodsDetailsHandler.removeCallbacksAndMessages(null);//移除所有消息
                            }
                            // Starts autoplay: after 4 s InternalRunnable sends message 0, and
                            // handleMessage advances one page and reposts. The loop continues
                            // until onDestroy clears the handler.
                            goodsDetailsHandler.postDelayed(new InternalRunnable(), 4000);

                            introduction = bean.data.introduction;
                            // Description mode: a type 1 adapter with the pictures and
                            // introduction replaces the empty one set in initView.
                            commentadapter = new GoodsCommentAdapter(1, context, picArrays, null, getListViewWidth(), introduction);
                            listView.setAdapter(commentadapter);
                        }
                    }

                    // 默认设置不选中
                    String spe = bean.data.spe;
                    // Splitting on commas gives one grid item per specification; for example
                    // "S,M,L" yields three, and a value with no comma yields one.
                    list = new ArrayList<String>();
                    String[] spee = spe.split(",");
                    for (int i = 0; i < spee.length; i++) {
                        list.add(spee[i]);
                    }
                    myAdapter = new MyAdapter(this, list);
                    head_goods_gridview.setAdapter(myAdapter);

                    goodsName.setText(data.goods_name);
                    // Html.fromHtml renders the font tag, so only the price text is coloured.
                    newPrice.setText(Html.fromHtml("<font color='#EC7CA4'>￥" + data.price + "</font>"));
                    oldPrice.setText("￥" + data.old_price);
                    oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//添加删除线
                    stock.setText(Html.fromHtml("库存:<font color='#EC7CA4'>" + data.stock + "</font>"));

                    // Tab listeners are attached only after product data loads, so the
                    // description/comment switch does nothing before that.
                    rlDesc.setOnClickListener(this);
                    rlComment.setOnClickListener(this);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Chat, favourite, cart, buy-now and shop-favourite taps first check the cached token.
        // When it is empty, they open LoginActivity for a result with request code 1111.
        switch (v.getId()) {
            case R.id.image_gooddetails_back:
                finish();
                break;
            case R.id.ll_chat:
                if (TextUtils.isEmpty(getReq_token())) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 1111);
                } else {
                    // Chat starts only when a Rong id is cached and the RongIM instance exists.
                    // The store phone and title from queryStoreDetails become the private chat
                    // target and title.
                    if (!TextUtils.isEmpty(getRong_id()) && RongIM.getInstance() != null) {
                        RongIM.getInstance().startPrivateChat(this, store_phone, store_title);
                    }
                }
                break;
            case R.id.ll_collect_goods:
                if (TextUtils.isEmpty(getReq_token())) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 1111);
                } else {

                    // The flag holds the last server-confirmed state, so a tap sends the opposite:
                    // "0" when already a favourite, "1" otherwise.
                    if (goodsHasCollection) {
                        //取消收藏
                        collectGoods("0");
                    } else {
                        //收藏
                        collectGoods("1");
                    }
                }

                break;
            case R.id.tv_add_cart:

                if (TextUtils.isEmpty(getReq_token())) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 1111);
                } else {
                    isBuyNow = false;
                    // spe is null until a grid item is tapped, so a specification must be picked
                    // before the request goes out.
                    if (spe == null) {
                        Utils.showToast(this, "请选择商品规格");
                    } else {
                        //请求链接添加到购物车
                        joinInShoppingCart();
                    }
                }

                break;
            case R.id.tv_buy_now:
                if (TextUtils.isEmpty(getReq_token())) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 1111);
                } else {
                    isBuyNow = true;
                    // Same check as the cart button. Only isBuyNow differs, and it makes a
                    // successful reply open the cart.
                    if (spe == null) {
                        Utils.showToast(this, "请选择商品规格");
                    } else {
                        //请求链接添加到购物车
                        joinInShoppingCart();
                    }
                }

                break;
            case R.id.rl_iamge_layout:
                // Hides the enlarged-image overlay that the pager adapter shows.
                iamgeLayout.setVisibility(View.GONE);
                break;
            case R.id.img_regist_back:
                // When this screen was opened with the tag extra "shopping_cart", result code 301
                // is set before finishing so the caller can react; onKeyDown does the same for the
                // back key.
                if ("shopping_cart".equals(getIntent().getStringExtra("tag"))) {
                    setResult(301);
                }
                finish();
                break;
            case R.id.tv_collection_store:
                if (TextUtils.isEmpty(getReq_token())) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 1111);
                } else {
                    if (storesHasCollection) {
                        //取消收藏
                        collectStore("0");
                    } else {
                        //收藏
                        collectStore("1");
                    }
                }
                break;
            case R.id.ll_call_service:
                Utils.showToast(context, "拨打客服");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                // ACTION_CALL dials directly, which needs the CALL_PHONE permission. The number
                // comes from storeData, set in processData before this listener is attached.
                intent.setData(Uri.parse("tel:" + storeData.mobile));
                startActivity(intent);
                break;
            case R.id.ll_goto_store:
                Intent intent2 = new Intent(this, StoreDetailsActivity.class);
                intent2.putExtra("sid", store_id);
                startActivity(intent2);
                // This screen finishes after opening the shop page, so going back from the shop
                // does not return here.
                finish();
                break;
            case R.id.rl_description:
                vDesc.setVisibility(View.VISIBLE);
                vDesc2.setVisibility(View.GONE);
                vComment.setVisibility(View.VISIBLE);
                vComment2.setVisibility(View.GONE);

                // Rebuilds a type 1 adapter from the stored pictures and introduction. With
                // pictures present it selects position 1, the second header; otherwise it scrolls
                // toward the bottom.
                commentadapter = new GoodsCommentAdapter(1, context, picArrays, null, getListViewWidth(), introduction);
                listView.setAdapter(commentadapter);
                if (picArrays == null || picArrays.length < 1) {
                    listView.setSelection(listView.getBottom());
                } else {
                    listView.setSelection(1);
                }

                break;
            case R.id.rl_comment:
                vDesc.setVisibility(View.GONE);
                vDesc2.setVisibility(View.VISIBLE);
                vComment.setVisibility(View.GONE);
                vComment2.setVisibility(View.VISIBLE);

                // Comments are fetched once; later taps rebuild the adapter from commentDatas
                // without a request.
                if (commentDatas == null) {
                    QueryGoodsComment();
                } else {
                    commentadapter = new GoodsCommentAdapter(2, context, null, commentDatas, getListViewWidth(), "");
                    listView.setAdapter(commentadapter);
                    if (commentDatas.size() >= 1) {
                        listView.setSelection(1);
                    } else {
                        listView.setSelection(listView.getBottom());
                    }
                }
                break;
        }
    }

    /**
     * 计算当前ListView宽度
     */
    public int getListViewWidth() {
        // Returns 0 when the list is missing or has not been measured yet, which is the case
        // before its first layout pass.
        int measuredWidth = 0;
        if (listView != null) {
            measuredWidth = listView.getMeasuredWidth();
        }
        return measuredWidth;
    }

    public String getReq_token() {
        // Empty string when no token is cached, which every login check here treats as logged out.
        return CacheUtils.getString(context, "req_token", "");

    }

    public String getRong_id() {
        // Empty string when none is cached; only the chat tap checks it.
        return CacheUtils.getString(context, "rong_id", "");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first press, ignoring auto-repeat events, and consumes it by returning
        // true.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if ("shopping_cart".equals(getIntent().getStringExtra("tag"))) {
                setResult(301);
            }
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code the login screen returns. A code of 1111 reloads the token
        // and, if one is now present, refreshes both favourite states.
        switch (resultCode) {
            case 1111:// 登录页面返回
                req_token = getReq_token();
                if (!TextUtils.isEmpty(req_token)) {
                    //查询商品收藏状态
                    getGoodsCollectStatus();
                    getStoresCollectStatus();
                }
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Reaching the last virtual page resets the tracker to 0, so the disable step below acts
        // on dot 0.
        if (viewPager.getCurrentItem() + 1 == maxPage) {
            previousEnabledPointPosition = 0;
        }
        // Maps the virtual page to its real picture; for example page 73 with 4 pictures gives dot
        // 1.
        int myIndex = position % (picArrays.length);
        ll_point_group.getChildAt(myIndex).setEnabled(true);//当前myIndex位置指向的选中状态
        // 让上一个点 变成默认状态
        ll_point_group.getChildAt(previousEnabledPointPosition).setEnabled(false);
        // Remembered so the next page change can switch this dot off.
        previousEnabledPointPosition = myIndex;

    }

    // 轮播图翻页
    class InternalHandler extends Handler {
        /**
         * Toggle for the last-page case: at 0, the next tick at the last page sets item maxPage
         * and becomes 1; at 1, it jumps back to the start page and returns to 0.
         */
        int i = 0;

        @Override
        public void handleMessage(Message msg) {
            // Normal ticks move one page forward. At page maxPage - 1 (149 with 150 pages), two
            // ticks are spent: the first sets item maxPage, the second returns to the same start
            // page computed in processData, for example 72 with 4 pictures.
            if (viewPager.getCurrentItem() + 1 == maxPage) {
                if (i==0){
                    i++;
                    viewPager.setCurrentItem(maxPage);
                }else{
                    i=0;
                    viewPager.setCurrentItem(maxPage / 2 - maxPage / 2 % (picArrays.length));
                }
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
            // Reposting from inside the handler keeps autoplay running every 4 s.
            goodsDetailsHandler.postDelayed(new InternalRunnable(), 4000);
        }
    }

    // 定时触发轮播
    class InternalRunnable implements Runnable {

        @Override
        public void run() {
            // Hands the tick to the handler as an empty message with what 0; handleMessage does
            // not read the message contents.
            goodsDetailsHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (goodsDetailsHandler != null) {
            // A null token clears queued runnables and messages alike, which ends the reposting
            // loop.
            goodsDetailsHandler.removeCallbacksAndMessages(null);//移除所有message持有会导致内存泄露
        }
    }
}
