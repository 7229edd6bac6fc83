/*
 * Builds the store's home screen: a looping top banner with page dots, a horizontal strip of
 * position "1" ads, a row of category tabs, and a goods list under a header that supports
 * pull-to-refresh and load-more. Each section is first filled from strings in CacheUtils and then
 * refreshed by a FinalHttp POST whose success callback rewrites the cache and re-renders through
 * processData, processTitleData or the goods-list methods. The selected category id is kept in
 * indexx, which the refresh callbacks reuse, while page is reset by the first-page request and
 * advanced by the next-page one. The constructor also starts a version check that may prompt for
 * or open a download page, and an InternalHandler loop advances the banner every four seconds.
 */
package com.velmelio.storems.page;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.swipyrefreshlayoutdome.view.SwipyRefreshLayout;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelio.storems.R;
import com.velmelio.storems.activity.GoodsDetailsActivity;
import com.velmelio.storems.activity.SearchActivity;
import com.velmelio.storems.adapter.HomeRecyclerViewAdapter;
import com.velmelio.storems.adapter.HomeViewPagerAdapter;
import com.velmelio.storems.base.BasePage;
import com.velmelio.storems.domain.GoodsCategory;
import com.velmelio.storems.domain.GoodsListBean;
import com.velmelio.storems.domain.HttpGetAds;
import com.velmelio.storems.domain.HttpReqSetCategoryQuery;
import com.velmelio.storems.domain.MiddleAdsBean;
import com.velmelio.storems.domain.SettingVersionbean;
import com.velmelio.storems.domain.TabTitle;
import com.velmelio.storems.utils.BaseDialog;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;
import com.velmelio.storems.view.DividerItemDecoration;
import com.velmelio.storems.view.HorizontalScrollViewPager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page object whose shared fields (goods list, tab titles, banner data, auto-scroll handler) are
 * read and written by the anonymous callbacks and inner classes below.
 */
public class HomePage extends BasePage implements ViewPager.OnPageChangeListener {
	private static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
	private List<MiddleAdsBean.Data> middleAdsDatas;
	private List<MiddleAdsBean.Data> topAdsDatas;
	/**
	 * Index of the dot currently enabled in ll_point_group, so onPageSelected knows which dot to
	 * disable when another one is enabled.
	 */
	private int previousEnabledPointPosition;

	private InternalHandler handler;
	private List<TabTitle> titles;
	private HomeTabTitleAdapter tabTitleAdapter;
	/**
	 * Page number of the goods list most recently requested; getHomePageGoodsList resets it to 1
	 * and getHomePageGoodsList_page increments it before each request.
	 */
	private int page=1;
	/**
	 * State codes passed to dataOption by the pull-to-refresh and load-more callbacks.
	 */
	private final int TOP_REFRESH = 0x1;
	private final int BOTTOM_REFRESH = 0x2;
	/**
	 * Size of the virtual page range the banner runs through; the banner starts near maxPage / 2
	 * and the auto-scroll jumps back there from the last page.
	 */
	private int maxPage = 150;
	private List<GoodsCategory.DataBean> titleList = new ArrayList<GoodsCategory.DataBean>();
	/**
	 * Backing list of the goods adapter and of item clicks; first-page loads replace it, while
	 * later pages are appended to it in place.
	 */
	private List<GoodsListBean.DataBean> goodsListData = new ArrayList<GoodsListBean.DataBean>();
	private List<GoodsListBean.DataBean> goodsListData_page = new ArrayList<GoodsListBean.DataBean>();
	private IWXAPI wxApi;
	private String versionName;
	/**
	 * Category id of the selected tab, used by the pull-to-refresh and load-more callbacks; it
	 * stays null until category data has been processed.
	 */
	private String indexx;
	/**
	 * Handler for the two-second refresh delays, created on the thread that constructs the page.
	 */
	private Handler handler_page;
	private SwipyRefreshLayout swip_honepage;
	private Context context;


	@ViewInject(R.id.ll_point_group)
	private LinearLayout ll_point_group;
	@ViewInject(R.id.rc_horizontal)
	private RecyclerView recyclerView;
	@ViewInject(R.id.vp_home_page)
	private HorizontalScrollViewPager viewPager;
	@ViewInject(R.id.rc_tab_title)
	private RecyclerView tabTitle;
	@ViewInject(R.id.ll_search)
	private LinearLayout ll_search;
	@ViewInject(R.id.lv_goods_list) private ListView lv_goods_list;
	private HomeGoodsListAdapter goodsListAdapter;
	/**
	 * Registers the app id through WXAPIFactory, then starts the version check with update();
	 * handler_page is created afterwards for the refresh callbacks.
	 */
	public HomePage(FragmentActivity activity) {
		super(activity);

		// 注册应用到微信
		wxApi = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true);
		wxApi.registerApp(WX_APP_ID);
		context=activity;
		update();
		handler_page=new Handler();


	}
	@Override
	public void initData() {
		// The page layout and the header layout are injected separately so @ViewInject fields can
		// come from either tree; the header is added to lv_goods_list below, which shifts list
		// positions by one.
		View view = View.inflate(activity, R.layout.page_home, null);
		ViewUtils.inject(this, view);
		View headerView = View.inflate(activity, R.layout.header_home_page, null);
		ViewUtils.inject(this, headerView);
		swip_honepage = (SwipyRefreshLayout) view.findViewById(R.id.swip_honepage);
		// Both callbacks wait 2000 ms on handler_page before issuing a request and then call
		// dataOption to hide the spinner.
		swip_honepage.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onLoad(int index) {
				handler_page.postDelayed(new Runnable() {
					@Override
					public void run() {
						//还没有第一页时先加载第一页
						if (goodsListAdapter == null) {
							getHomePageGoodsList(indexx);
						} else {
							// A later page is appended to goodsListData through the existing
							// adapter, so the adapter must exist before this branch is taken.
							getHomePageGoodsList_page(indexx);
						}
						dataOption(BOTTOM_REFRESH);
					}
				}, 2000);
			}
			@Override
			public void onRefresh(int index) {
				handler_page.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Pulling down reloads page 1 of the current category, replacing both the
						// list and the adapter.
						getHomePageGoodsList(indexx);
						dataOption(TOP_REFRESH);
					}
				}, 2000);
			}


		});
		lv_goods_list.addHeaderView(headerView);
		lv_goods_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position 0 is the header view
				if (position < 1 || position - 1 >= goodsListData.size()) {
					return;
				}
				// Subtracting one maps the list position past the header onto goodsListData; for
				// example, position 3 opens the goods at index 2, passing its goods_id and sid.
				Intent intent=new Intent(activity, GoodsDetailsActivity.class);
				intent.putExtra("goods_id",goodsListData.get(position-1).goods_id);
				intent.putExtra("store_id",goodsListData.get(position-1).sid);
				activity.startActivity(intent);
			}
		});
		// Horizontal layout with dividers for the ad strip that processData fills under tag 1.
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new DividerItemDecoration(
				activity, layoutManager.getOrientation()));
        // Tab titles scroll horizontally; their adapter is set in processTitleData once categories
        // arrive.
        LinearLayoutManager tabTitleLayoutManager = new LinearLayoutManager(activity);
        tabTitleLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tabTitle.setLayoutManager(tabTitleLayoutManager);
		ll_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity, SearchActivity.class);
				activity.startActivity(intent);
			}
		});
		// Replaces whatever flContent held with the newly inflated page.
		flContent.removeAllViews();
		flContent.addView(view);


		//获取顶部广告的缓存信息
		Gson gson = new Gson();
		// Cached position "0" ads are rendered before the network request so the banner appears at
		// once; a successful getTopAds call then overwrites this cache.
		String getTopAdsJson = CacheUtils.getString(activity, "GET_ADS_" + "0", null);//缓存是否过期没有做判断
		if(!TextUtils.isEmpty(getTopAdsJson)){
			MiddleAdsBean bean = gson.fromJson(getTopAdsJson, MiddleAdsBean.class);
			processData(bean.data, 0);
		}

		//获取中部广告的缓存信息
		String getMiddleJson = CacheUtils.getString(activity, "GET_ADS_" + "1", null);//缓存是否过期没有做判断
		if(!TextUtils.isEmpty(getMiddleJson)){
			MiddleAdsBean bean = gson.fromJson(getMiddleJson, MiddleAdsBean.class);
			processData(bean.data, 1);
		}
		//请求顶部和中部广告
		getTopAds();
		getMiddleAds();

		//获取分类数据
		String titleCache = CacheUtils.getString(activity, "TITLE_CACHE", "");
		// Cached categories build the tabs and show cached goods immediately; SettingCategoryQuery
		// then fetches fresh categories and rebuilds them.
		if(!TextUtils.isEmpty(titleCache)){
			processTitleData(titleCache);
		}
		SettingCategoryQuery();

	}

	/**
	 * Both states take the same path: the switch does nothing, and the spinner is always stopped.
	 */
	private void dataOption(int state) {
		switch(state) {
			case TOP_REFRESH:
				break;
			case BOTTOM_REFRESH:

				break;
		}
		swip_honepage.setRefreshing(false);    // 加载完数据设置为不刷新状态，将下拉进度收起来
	}

	/**
	 * Requests the category list with pid "0" and is_all "1"; on success the raw response is
	 * cached under TITLE_CACHE before parsing, and on failure only a toast is shown, so any cached
	 * tabs remain.
	 */
	public void SettingCategoryQuery(){
		HttpReqSetCategoryQuery scqBean = new HttpReqSetCategoryQuery();
		scqBean.setPid("0");
		scqBean.setIs_all("1");
		scqBean.genParams();
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(scqBean.getFuncName(), scqBean, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
                CacheUtils.putString(activity, "TITLE_CACHE", t.toString());
				processTitleData(t.toString());
				Log.e("TAG","1级分类："+t.toString());

            }
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
				Utils.showToast(activity, "连接服务器失败...请检查网络");
		}});
	}

	/**
	 * Parses category JSON. On retCode "2000" it rebuilds titles, selects the first tab, attaches
	 * a new tab adapter, shows that category's cached goods and requests fresh goods for it. Any
	 * other code shows bean.msg. An empty or missing data list leaves titles empty and attaches no
	 * new adapter.
	 */
	private void processTitleData(String titleCache) {
		GoodsCategory bean = new Gson().fromJson(titleCache, GoodsCategory.class);
		if (bean.retCode.equals("2000")) {
			titles = new ArrayList<TabTitle>();
			if (bean.data != null && bean.data.size() > 0) {
				for (int i = 0; i < bean.data.size(); i++) {
					TabTitle title = new TabTitle();
					title.setId(bean.data.get(i).id);
					title.setTitle(bean.data.get(i).title);
					title.setSelect(false);
					titles.add(title);
				}
				// The first category starts selected, matching the goods loaded for it just below.
				titles.get(0).setSelect(true);
				tabTitleAdapter = new HomeTabTitleAdapter();
				tabTitle.setAdapter(tabTitleAdapter);

				//获取缓存的商品数据
				String homeGoodsList0 = CacheUtils.getString(activity, "HOME_GOODS_LIST_" + titles.get(0).getId(), "");
				if(!TextUtils.isEmpty(homeGoodsList0)){
					processListData(homeGoodsList0);
				}
                // Stored so that refresh and load-more target the first category until another tab
                // is clicked.
                indexx=titles.get(0).getId();
				//请求服务器的商品数据
				getHomePageGoodsList(titles.get(0).getId());
			}
		}else {
			Utils.showToast(activity,bean.msg);
		}
	}


	/**
	 * Fetches position "0" ads, which feed the banner through processData tag 0; an empty list
	 * hides the ViewPager, and a failure is ignored, so cached ads stay visible.
	 */
	private void getTopAds(){
		HttpGetAds getAds = new HttpGetAds();
		getAds.setPosition("0");
		getAds.genParams();
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(getAds.getFuncName(), getAds, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("中部数据"+t);
				// The raw response is cached before retCode is checked, so a non-2000 reply also
				// replaces the cached copy.
				CacheUtils.putString(activity, "GET_ADS_" + "0", t.toString());
				Gson gson = new Gson();
				MiddleAdsBean bean = gson.fromJson(t.toString(), MiddleAdsBean.class);

				if ("2000".equals(bean.retCode)) {
					if (bean.data != null && bean.data.size() != 0) {
						processData(bean.data, 0);
					}else{
						viewPager.setVisibility(View.GONE);
					}
				}else{
					Utils.showToast(activity, bean.msg);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * Fetches position "1" ads for the horizontal RecyclerView via processData tag 1; an empty
	 * list hides that strip.
	 */
	private void getMiddleAds() {
		HttpGetAds getAds = new HttpGetAds();
		getAds.setPosition("1");
		getAds.genParams();
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(getAds.getFuncName(), getAds, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("頂部廣告"+t);
				CacheUtils.putString(activity, "GET_ADS_" + "1", t.toString());
				Gson gson = new Gson();
				MiddleAdsBean bean = gson.fromJson(t.toString(), MiddleAdsBean.class);

				if ("2000".equals(bean.retCode)) {
					if (bean.data != null && bean.data.size() != 0) {
						processData(bean.data, 1);
					}else{
						recyclerView.setVisibility(View.GONE);
					}
				}else{
					Utils.showToast(activity, bean.msg);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * Loads page 1 of a category. It resets page, and on retCode "2000" it replaces goodsListData
	 * with the response and attaches a new adapter, so any appended pages are dropped. The
	 * response is cached under HOME_GOODS_LIST_ plus cate_id for the next tab switch or launch.
	 */
	private void getHomePageGoodsList(final String cate_id) {
		page=1;
		HttpGoodsList getGoodsList = new HttpGoodsList();
		getGoodsList.setCate_id(cate_id);
		getGoodsList.setPage(page + "");
		getGoodsList.genParams();
		Log.e("TAG", getGoodsList.toString());
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(getGoodsList.getFuncName(), getGoodsList, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				Log.e("TAG","tab------------------"+t.toString());
				super.onSuccess(t);
				CacheUtils.putString(activity, "HOME_GOODS_LIST_" + cate_id, t.toString());

				GoodsListBean bean = new Gson().fromJson((String) t, GoodsListBean.class);
				if ("2000".equals(bean.retCode)) {

						//刷新界面
						goodsListData = bean.data;
						Log.e("TAG", "size() ==        " +goodsListData.size());
						goodsListAdapter =new HomeGoodsListAdapter(activity,goodsListData);
						lv_goods_list.setAdapter(goodsListAdapter);


				}else{
					Utils.showToast(activity, bean.msg);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.showToast(activity, "连接服务器失败...请检查网络");
				Log.e("TAG","失败");
			}
		});

	}
	/**
	 * Loads the next page of the same category. page is incremented before the request, for
	 * example from 1 to 2. A non-empty result is appended to goodsListData and redrawn through the
	 * existing adapter; an empty page shows a no-more-data toast.
	 */
	private void getHomePageGoodsList_page(final String cate_id) {
		page++;
		HttpGoodsList getGoodsList = new HttpGoodsList();
		getGoodsList.setCate_id(cate_id);
		getGoodsList.setPage(page+"");
		getGoodsList.genParams();
		Log.e("TAG", getGoodsList.toString());
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(getGoodsList.getFuncName(), getGoodsList, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				Log.e("TAG","tab------------------"+t.toString());
				super.onSuccess(t);

				// Shares the cache key used for page 1, so the key holds whichever page responded
				// most recently.
				CacheUtils.putString(activity, "HOME_GOODS_LIST_" + cate_id, t.toString());
				GoodsListBean bean = new Gson().fromJson((String) t, GoodsListBean.class);
				if ("2000".equals(bean.retCode)) {
					if(bean.data.size()>0){
						//刷新界面
						goodsListData_page = bean.data;
						goodsListData.addAll(goodsListData_page);
						goodsListAdapter.notifyDataSetChanged();
						Utils.showToast(activity, "加载成功");

					}else{
						Utils.showToast(activity, "没有更多数据");
					}

				}else{
					Utils.showToast(activity, bean.msg);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.showToast(activity, "连接服务器失败...请检查网络");
				Log.e("TAG","失败");
			}
		});

	}

	/**
	 * Renders cached goods JSON the same way a first-page response is rendered, without touching
	 * page or the cache.
	 */
	protected void processListData(String json) {
		GoodsListBean bean = new Gson().fromJson(json, GoodsListBean.class);
		Log.e("TAG","retCode ----- "+bean.retCode);
		if ("2000".equals(bean.retCode)) {
			goodsListData = bean.data;
			Log.e("TAG", "size() ==        " +goodsListData.size());
			goodsListAdapter =new HomeGoodsListAdapter(activity,goodsListData);
			lv_goods_list.setAdapter(goodsListAdapter);
		}else{
			Utils.showToast(activity, bean.msg);
		}
	}

	/**
	 * Tag 0 builds the banner: a HomeViewPagerAdapter, one dot per ad with the first one enabled,
	 * a start item aligned to the first ad, and a fresh four-second auto-scroll loop. Tag 1 only
	 * sets a new adapter on the ad strip. A null or empty list under tag 0 changes nothing on
	 * screen.
	 */
	protected void processData(List<MiddleAdsBean.Data> data, int tag) {
		switch (tag) {
			case 0:
				middleAdsDatas = data;
				if (middleAdsDatas != null && middleAdsDatas.size() > 0) {
					HomeViewPagerAdapter vpAdapter = new HomeViewPagerAdapter(activity, data);
					viewPager.setOnPageChangeListener(this);
					viewPager.setAdapter(vpAdapter);

					ll_point_group.removeAllViews();

					for (int i = 0; i < middleAdsDatas.size(); i++) {
						ImageView iv_point = new ImageView(activity);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						params.rightMargin = 15;
						iv_point.setLayoutParams(params);
						iv_point.setBackgroundResource(R.drawable.point_selsetor);
						ll_point_group.addView(iv_point);
						if (i == 0) {
							iv_point.setEnabled(true);
						} else {
							iv_point.setEnabled(false);
						}
					}
					// Rounds maxPage / 2 down to a multiple of the ad count so the start item maps
					// to ad 0; with 150 pages and 4 ads this gives 75 - 75 % 4 = 72, and 72 % 4 =
					// 0.
					int item = maxPage / 2 - maxPage / 2 % middleAdsDatas.size();
					viewPager.setCurrentItem(item);
					previousEnabledPointPosition = 0;
					ll_point_group.getChildAt(previousEnabledPointPosition).setEnabled(true);
					// Clearing pending callbacks and messages before posting keeps a single
					// auto-scroll chain when the banner is built from cache and then again from
					// the network.
					if (handler == null) {
						handler = new InternalHandler();
					} else {
						handler.removeCallbacksAndMessages(null);
					}
					handler.postDelayed(new InternalRunnable(), 4000);
				}
				break;
			case 1:
				topAdsDatas = data;
				HomeRecyclerViewAdapter rvAdapter = new HomeRecyclerViewAdapter(activity, topAdsDatas);
				recyclerView.setAdapter(rvAdapter);
				break;
		}
	}


	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Maps the virtual position onto an ad index and moves the enabled dot; with 4 ads, position
	 * 73 enables dot 1 and disables the previous one. On the last virtual page, the previous index
	 * is reset to 0 first.
	 */
	@Override
	public void onPageSelected(int position) {
		if (viewPager.getCurrentItem() + 1 == maxPage) {
			previousEnabledPointPosition = 0;
		}
		// This listener is attached only after a non-empty list has been stored in middleAdsDatas.
		int myIndex = position % middleAdsDatas.size();
		ll_point_group.getChildAt(myIndex).setEnabled(true);
		ll_point_group.getChildAt(previousEnabledPointPosition).setEnabled(false);
		previousEnabledPointPosition = myIndex;
	}



	/**
	 * Auto-scroll step run once per message. It advances the banner one page. On the last virtual
	 * page, the first tick calls setCurrentItem(maxPage) and the next returns to the aligned
	 * middle item. Each tick then schedules the following one 4000 ms later.
	 */
	@SuppressLint("HandlerLeak")
	class InternalHandler extends Handler {
		/**
		 * Counts ticks spent on the last page so that alternate ticks take the two branches below.
		 */
		int jumpCount = 0;

		@Override
		public void handleMessage(Message msg) {
			if (viewPager.getCurrentItem() + 1 == maxPage) {
				if (jumpCount == 0) {
					jumpCount++;
					viewPager.setCurrentItem(maxPage);
				} else {
					jumpCount = 0;
					viewPager.setCurrentItem(maxPage / 2 - maxPage / 2 % middleAdsDatas.size());
				}
			} else {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			}
			handler.postDelayed(new InternalRunnable(), 4000);
		}

	}

	/**
	 * Bridges postDelayed to handleMessage by sending an empty message, so the loop runs handle,
	 * post runnable, send message, handle.
	 */
	class InternalRunnable implements Runnable {

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Pauses auto-scroll while a finger is down and restarts the four-second timer on release or
	 * cancel; returning true consumes every touch event this listener receives.
	 */
	class ItemTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					handler.removeCallbacksAndMessages(null);
					break;
				case MotionEvent.ACTION_UP:
					handler.postDelayed(new InternalRunnable(), 4000);
					break;
				case MotionEvent.ACTION_CANCEL:
					handler.postDelayed(new InternalRunnable(), 4000);
					break;
			}
			return true;
		}

	}

	/**
	 * Adapter over the shared titles list: the selected title shows its underline and pink text,
	 * and the others are black with no line.
	 */
	public class HomeTabTitleAdapter extends RecyclerView.Adapter<HomeTabTitleAdapter.ViewHolder> {

		@Override
		public int getItemCount() {
			return titles.size();
		}

		@Override
		public HomeTabTitleAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View view = View.inflate(activity, R.layout.item_recycler_view_tab_title, null);
			ViewHolder holder = new ViewHolder(view);
			return holder;
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, final int position) {

				viewHolder.textView.setText(titles.get(position).getTitle());
				if (titles.get(position).isSelect()) {
					viewHolder.line.setVisibility(View.VISIBLE);
					viewHolder.textView.setTextColor(activity.getResources().getColor(R.color.pink));
				} else {
					viewHolder.line.setVisibility(View.GONE);
					viewHolder.textView.setTextColor(activity.getResources().getColor(R.color.black));
				}

			// Clicking a tab clears every selection, selects this one, redraws the tabs, shows its
			// cached goods if any, and requests page 1 for it, making it the target of later
			// refreshes.
			viewHolder.rl_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("TAG","positon === "+position);
					for (int i = 0;  i < titles.size(); i++) {
						titles.get(i).setSelect(false);
					}
					titles.get(position).setSelect(true);
					tabTitleAdapter.notifyDataSetChanged();


					String homeGoodsListCaches = CacheUtils.getString(activity, "HOME_GOODS_LIST_" + titles.get(position).getId(), "");
					if(!TextUtils.isEmpty(homeGoodsListCaches)){
						processListData(homeGoodsListCaches);
					}
                    indexx=titles.get(position).getId();
					getHomePageGoodsList(titles.get(position).getId());

				}
			});

			}

		/**
		 * Holds the title text, the underline view and the clickable row found in
		 * item_recycler_view_tab_title.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {

			public TextView textView;
			public View line;
			public RelativeLayout rl_layout;

			public ViewHolder(View view) {
				super(view);
				textView = (TextView) view.findViewById(R.id.tv_tab_title);
				line = view.findViewById(R.id.v_line);
				rl_layout = (RelativeLayout) view.findViewById(R.id.rl_layout);
			}
		}
	}

    // 版本判断
    private void update(){
        // Reads the installed versionName and asks the server for the latest version only if the
        // package lookup succeeds.
        try {

            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			versionName = info.versionName;
			System.out.println("我的版本号"+versionName);
			SettingVersion();

		} catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
    }

	/**
	 * Posts os "0" to the version endpoint and, on retCode 2000, compares server and installed
	 * versions as floats. Equal versions show an up-to-date toast. A higher version with force "0"
	 * shows a dialog whose confirm button opens the download page, and with force "1" the download
	 * page opens at once. A lower server version does nothing.
	 */
	private void SettingVersion() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("os", "0");
		finalHttp.post("http://203.0.113.10:8080/ms/SettingVersion", params,new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("我的版本数据"+t);
				try {
					// retCode is read with JSONObject before the full Gson parse; a JSONException
					// is only printed.
					JSONObject json=new JSONObject((String) t);
					int retCode = json.getInt("retCode");
					if(retCode==2000){
						Gson gson=new Gson();
						SettingVersionbean bean = gson.fromJson((String) t,SettingVersionbean.class);

						String version = bean.data.version;
						String force = bean.data.force;
						final String url = bean.data.url;
						System.out.println("我的版本号"+version);
						// For example, server "1.3" against installed "1.2" parses to 1.3 > 1.2
						// and takes one of the update branches, depending on force.
						if(Float.valueOf(version).equals(Float.valueOf(versionName))){
							Utils.showToast(activity,"已是最新版本");
						}else if(Float.valueOf(version) > Float.valueOf(versionName)&&force.equals("0")){
							//版本更新
							LayoutInflater inflater = LayoutInflater.from(activity);
							View view = inflater.inflate(R.layout.dialog_iflogin,null);
							//  取消按钮
							TextView txt_dgil_quxiao = (TextView) view.findViewById(R.id.txt_dgil_quxiao);
							//  确定按钮
							TextView  txt_dgil_ok = (TextView) view.findViewById(R.id.txt_dgil_ok);
							// Declared final so both button listeners can dismiss it.
							final Dialog dialog = new BaseDialog(activity);
							dialog.setContentView(view);
							dialog.show();
							//  点击确定，打开下载页面
							txt_dgil_ok.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									 Uri uri = Uri.parse("http://www.pgyer.com/msclient");
									Intent it = new Intent(Intent.ACTION_VIEW,uri);
									activity.startActivity(it);
									dialog.dismiss();
								}
							});
							//  点击取消，关闭对话框
							txt_dgil_quxiao.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
								}
							});
						}else if(Float.valueOf(version) > Float.valueOf(versionName)&&force.equals("1")){
							Uri uri = Uri.parse("http://www.pgyer.com/msclient");
							Intent it = new Intent(Intent.ACTION_VIEW,uri);
							activity.startActivity(it);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

}

}
