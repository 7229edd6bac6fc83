/*
 * Drives the browse jobs through real activities under Robolectric against a StoreServer seeded
 * per test: the home page, categories, search, goods and store details, ads, the earn tab and
 * opened push notifications. The main looper is idled by hand, and waits go through Screen.waitFor
 * until the server's answers have been shown. The helpers table and handlers read the server's
 * private fields db and handlers by reflection. This lets a test change the seed data before an
 * activity starts, or replace one call with a fixed JSON reply through a dynamic Proxy of
 * StoreServer$Handler. Activity starts are read from Robolectric's record of started intents, not
 * run.
 */
package com.velmelio.storems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmelio.storems.activity.AdsDetailsActivity;
import com.velmelio.storems.activity.AdsWebViewActivity;
import com.velmelio.storems.activity.ClassifGoodsActivity;
import com.velmelio.storems.activity.GoodsDetailsActivity;
import com.velmelio.storems.activity.LoginActivity;
import com.velmelio.storems.activity.MSVipIntroductionActivity;
import com.velmelio.storems.activity.MSVipgoodActivity;
import com.velmelio.storems.activity.MainActivity;
import com.velmelio.storems.activity.MyCollectionActivity;
import com.velmelio.storems.activity.SearchActivity;
import com.velmelio.storems.activity.ShoppingCartActivity;
import com.velmelio.storems.activity.StoreDetailsActivity;
import com.velmelio.storems.activity.VipIntroductionActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.StoreServer;

/**
 * The browse jobs: the home page, categories, search, goods and store details, ads, the
 * earn tab and an opened push notification, run as a user runs them against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	private StoreServer server;

	@Before
	public void setUp() {
		server = Screen.serve();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void homePageShowsCategoriesAdsAndGoodsAndLoadsOtherCategoriesAndPages() {
		MainActivity main = home();
		ViewPager carousel = (ViewPager) main.findViewById(R.id.vp_home_page);
		assertEquals(View.VISIBLE, carousel.getVisibility());
		// Two carousel ads give two page dots.
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.ll_point_group)).getChildCount());
		// The version check runs when the home page starts; with the seeded version it reports the
		// app is up to date.
		assertTrue(ShadowToast.showedToast("已是最新版本"));
		final AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.lv_goods_list);
		// Choosing the food category reloads the list with its goods only.
		tapText(main, R.id.rc_tab_title, "食品");
		waitRows(list, "坚果礼盒", "西湖龙井", "麻辣牛肉干");
		assertFalse(Screen.rows(list).contains("纯棉T恤"));
		// The food goods fit on one page, so a pull-up finds nothing more.
		pullUpAtTheEnd(main);
		Screen.waitForToast("没有更多数据");
	}

	@Test
	public void categoriesTabOpensTheGoodsOfALevelTwoCategoryAndTheirDetails() {
		MainActivity main = home();
		// The categories tab shows the level-one list and the level-two grid of the first one.
		tab(main, R.id.rb_fragment_content_newscenter);
		Screen.shows(main, "服装", "食品", "数码", "T恤", "外套");
		ListView one = (ListView) main.findViewById(R.id.liVw_class_one);
		// Position 1 of the level-one list is 食品, whose level-two entries then replace the grid.
		Screen.clickItem(one, 1);
		Screen.shows(main, "零食", "茶叶");
		final AdapterView<?> two = (AdapterView<?>) main.findViewById(R.id.grdVw_class_two);
		// The tap goes to the icon view, so the test waits until the icon has been drawn before
		// tapping it.
		Screen.waitFor("the icons", () -> ((ImageView) two.getChildAt(0).findViewById(R.id.img_itcg_picture)).getDrawable() != null);
		two.getChildAt(0).findViewById(R.id.img_itcg_picture).performClick();
		ClassifGoodsActivity goods = Screen.next(main, ClassifGoodsActivity.class);
		Screen.shows(goods, "零食");
		waitRows((AdapterView<?>) goods.findViewById(R.id.list_classifgoods), "坚果礼盒", "麻辣牛肉干");
		Screen.clickItem((AdapterView<?>) goods.findViewById(R.id.list_classifgoods), 1);
		// The intent is only recorded, so its extras are read rather than the started screen.
		Intent details = waitStarted(goods, GoodsDetailsActivity.class);
		assertEquals("3", details.getStringExtra("goods_id"));
		assertEquals("2", details.getStringExtra("store_id"));
	}

	@Test
	public void searchFindsGoodsAndStoresAndKeepsTheKeywords() {
		MainActivity main = home();
		Screen.click(main, R.id.ll_search);
		SearchActivity search = Screen.next(main, SearchActivity.class);
		// The search field is on screen as soon as the screen opens.
		assertTrue(search.findViewById(R.id.et_search).getGlobalVisibleRect(new Rect()));
		Screen.type(search, R.id.et_search, "T恤");
		Screen.click(search, R.id.iv_search);
		Screen.shows(search, "纯棉T恤", "￥:59.00");
		Screen.type(search, R.id.et_search, "恤"); // stands inside the earlier keyword
		Screen.click(search, R.id.iv_search);
		// Switches the search to stores through the option popup.
		chooseMode(search, R.id.tv_option_store);
		Screen.type(search, R.id.et_search, "数码");
		Screen.click(search, R.id.iv_search);
		Screen.shows(search, "数码生活馆", "深圳市南山区科技园1号");
		// the keywords come back on the next visit, each in its own mode
		search = Screen.start(SearchActivity.class, new Intent());
		Screen.click(search, R.id.et_search);
		// Goods mode lists both keywords typed earlier, including the one contained in the other.
		assertTrue(Screen.showing(search, "T恤", "恤"));
		chooseMode(search, R.id.tv_option_store);
		Screen.click(search, R.id.et_search);
		ListView list = (ListView) search.findViewById(R.id.lv_search_list);
		// Store mode lists only the keyword searched in that mode.
		assertEquals(1, list.getAdapter().getCount());
		// Tapping a history row puts its keyword back into the field.
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("数码", Screen.text(search.findViewById(R.id.et_search)));
	}

	@Test
	public void goodsDetailsCollectChooseSpecAddToCartAndGoToStore() {
		MainActivity main = home();
		Screen.clickItem((AdapterView<?>) main.findViewById(R.id.lv_goods_list), 2);
		final GoodsDetailsActivity details = Screen.next(main, GoodsDetailsActivity.class);
		Screen.shows(details, "纯棉T恤", "￥59.00", "￥79.00", "库存:100", "红色 M", "红色 L", "白色 M",
				"潮流服饰店", "上海市黄浦区南京东路100号");
		// Two goods pictures give two carousel dots.
		assertEquals(2, ((ViewGroup) details.findViewById(R.id.ll_point_group)).getChildCount());
		Screen.click(details, R.id.rl_comment);
		Screen.shows(details, "质量很好，穿着舒服");
		// collecting needs a login
		Screen.click(details, R.id.ll_collect_goods);
		// The first collect tap opened the login screen; loginFor finishes it and hands the result
		// back.
		loginFor(details);
		Screen.click(details, R.id.ll_collect_goods);
		// The collect icon swaps drawables when the server confirms, and swaps back on the second
		// tap.
		Screen.waitFor("the collect", () -> collected(details, R.drawable.goods_collection));
		Screen.click(details, R.id.ll_collect_goods);
		Screen.waitFor("the un-collect", () -> collected(details, R.drawable.goods_collection_1));
		// a specification first
		Screen.click(details, R.id.tv_add_cart);
		// Adding without a chosen specification is refused on the device at once.
		Screen.toast("请选择商品规格");
		// Position 1 of the specification grid is 红色 L, which the cart then shows.
		Screen.clickItem((AdapterView<?>) details.findViewById(R.id.head_goods_gridview), 1);
		Screen.click(details, R.id.tv_add_cart);
		Screen.waitForToast("加入购物车成功");
		ShoppingCartActivity cart = Screen.start(ShoppingCartActivity.class, new Intent());
		Screen.shows(cart, "纯棉T恤", "红色 L");
		Screen.click(details, R.id.ll_goto_store);
		StoreDetailsActivity store = Screen.next(details, StoreDetailsActivity.class);
		// The store screen gets the goods' store id as sid.
		assertEquals("1", store.getIntent().getStringExtra("sid"));
	}

	@Test
	public void storeDetailsShowTheStoreAndItsGoodsAndTheStoreIsCollected() {
		// Logged in first, so collecting the store does not open the login screen.
		Screen.login("13800000001", "buyer1234");
		final GoodsDetailsActivity details = Screen.start(GoodsDetailsActivity.class,
				new Intent().putExtra("goods_id", "3").putExtra("store_id", "2"));
		Screen.shows(details, "好味零食铺", "收藏店铺");
		// Each tap toggles the store's collected state, shown by the button label.
		Screen.click(details, R.id.tv_collection_store);
		Screen.shows(details, "已收藏");
		Screen.click(details, R.id.tv_collection_store);
		Screen.shows(details, "收藏店铺");
		Screen.click(details, R.id.tv_collection_store);
		Screen.shows(details, "已收藏");
		Screen.click(details, R.id.ll_goto_store);
		StoreDetailsActivity store = Screen.next(details, StoreDetailsActivity.class);
		Screen.shows(store, "好味零食铺", "所在地:杭州市西湖区文三路88号", "坚果礼盒", "西湖龙井", "麻辣牛肉干");
		AdapterView<?> grid = (AdapterView<?>) store.findViewById(R.id.lv_goods_list);
		// The buy button of the second goods row opens that goods' details.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_go_buy).performClick();
		assertEquals("4", Screen.next(store, GoodsDetailsActivity.class).getIntent().getStringExtra("goods_id"));
	}

	@Test
	public void adsOpenTheirWebPageOrTheirGoodsAndStores() {
		MainActivity main = home();
		// the middle strip: a store ad
		ViewGroup strip = (ViewGroup) main.findViewById(R.id.rc_horizontal);
		// The first item of the middle strip is the store ad.
		strip.getChildAt(0).findViewById(R.id.rl_recycler_view).performClick();
		AdsDetailsActivity stores = Screen.next(main, AdsDetailsActivity.class);
		Screen.shows(stores, "人气店铺");
		waitRows((AdapterView<?>) stores.findViewById(R.id.lv_ads_details), "潮流服饰店", "好味零食铺", "数码生活馆");
		ListView list = (ListView) stores.findViewById(R.id.lv_ads_details);
		list.getAdapter().getView(2, null, list).findViewById(R.id.ll_ads_stores).performClick();
		assertEquals("2", Screen.next(stores, StoreDetailsActivity.class).getIntent().getStringExtra("sid"));
		// Back only finishes the ad screen; it starts nothing.
		Screen.click(stores, R.id.image_adsdetails_back);
		assertTrue(stores.isFinishing());
		assertNull(shadowOf(stores).getNextStartedActivity());
		// the top carousel: a goods ad, then the web ad
		page((ViewPager) main.findViewById(R.id.vp_home_page), 74).performClick();
		AdsDetailsActivity goods = Screen.next(main, AdsDetailsActivity.class);
		Screen.shows(goods, "一周精选");
		waitRows((AdapterView<?>) goods.findViewById(R.id.gv_ads_details), "纯棉T恤", "坚果礼盒", "蓝牙耳机");
		ListView grid = (ListView) goods.findViewById(R.id.gv_ads_details);
		// The buy button of the second row starts goods details with that goods' and store's ids.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_go_buy2).performClick();
		Intent buy = shadowOf(goods).getNextStartedActivity();
		assertEquals("3", buy.getStringExtra("goods_id"));
		assertEquals("2", buy.getStringExtra("store_id"));
		page((ViewPager) main.findViewById(R.id.vp_home_page), 75).performClick();
		AdsWebViewActivity web = Screen.next(main, AdsWebViewActivity.class);
		assertTrue(Screen.showing(web, "夏日活动"));
		// The web ad loads its page in the WebView.
		assertEquals("http://203.0.113.2:90/promo.html",
				shadowOf((WebView) web.findViewById(R.id.wv_ads_web)).getLastLoadedUrl());
		Screen.click(web, R.id.image_adswebview_back);
		assertTrue(web.isFinishing());
	}

	@Test
	public void earnTabShowsBannersAndTilesAndOpensTheVipScreens() {
		MainActivity main = home();
		tab(main, R.id.rb_fragment_content_newscenter);
		tab(main, R.id.rb_fragment_content_home);
		// Switching back to a tab shown earlier must not add a second copy of its page.
		onceOnScreen(main, "纯棉T恤"); // a tab chosen again shows one copy of its page
		tab(main, R.id.rb_fragment_content_smartservice);
		Screen.shows(main, "VIP介绍", "邀请vip小伙伴", "分享赚钱", "会员特权", "积分商城", "新手指南");
		tab(main, R.id.rb_fragment_content_home);
		tab(main, R.id.rb_fragment_content_smartservice);
		onceOnScreen(main, "VIP介绍");
		ViewPager banners = (ViewPager) main.findViewById(R.id.tuijian_pager);
		// With banners present the pager reports 100 pages; without banners it reports 0.
		assertEquals(100, banners.getAdapter().getCount());
		page(banners, 50).performClick();
		// A banner passes its page as the pic extra.
		assertEquals("vip.html", Screen.next(main, VipIntroductionActivity.class).getIntent().getStringExtra("pic"));
		Screen.click(main, R.id.rel_earnpage_vip);
		VipIntroductionActivity vip = Screen.next(main, VipIntroductionActivity.class);
		assertTrue(Screen.showing(vip, "VIP介绍"));
		assertEquals("http://203.0.113.2:90/vip.html",
				shadowOf((WebView) vip.findViewById(R.id.webView_vip)).getLastLoadedUrl());
		Screen.click(main, R.id.rel_earnpage_msvip);
		Screen.next(main, MSVipIntroductionActivity.class);
		Screen.click(main, R.id.rel_earnpage_msvipgood);
		Screen.next(main, MSVipgoodActivity.class);
	}

	@Test
	public void anOpenedPushOpensTheMatchingAdOrTheHomePage() {
		// The home page loads the ads that pushes are matched against.
		home();
		// (Robolectric keeps one receiver for every broadcast, so a push that matches no ad comes first)
		assertEquals(MainActivity.class.getName(), push("您的订单已发货").getComponent().getClassName());
		// An alert containing an ad's title opens that ad: a web ad opens the web screen with its
		// url.
		Intent opened = push("夏日活动开始了");
		assertEquals(AdsWebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://203.0.113.2:90/promo.html", opened.getStringExtra("url"));
		opened = push("新品上架：一周精选");
		assertEquals(AdsDetailsActivity.class.getName(), opened.getComponent().getClassName());
		// The recorded intent is started by hand to check what the ad screen shows.
		AdsDetailsActivity ads = Screen.start(AdsDetailsActivity.class, opened);
		Screen.shows(ads, "一周精选");
		waitRows((AdapterView<?>) ads.findViewById(R.id.gv_ads_details), "纯棉T恤");
		// opened from a push, back goes to the home page
		Screen.click(ads, R.id.image_adsdetails_back);
		assertEquals(MainActivity.class.getName(), shadowOf(ads).getNextStartedActivity().getComponent().getClassName());
	}

	/* ---------- the rules and error paths the jobs rest on ---------- */

	@Test
	public void theVersionCheckOffersAnUpdateOnlyForANewerVersion() {
		// Editing the server's version row before the start makes the check find a newer version
		// and show the update dialog.
		table("versions").get(0).put("version", "2.0");
		MainActivity main = Screen.start(MainActivity.class, new Intent());
		Screen.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
		// OK opens the download page by URL.
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_dgil_ok).performClick();
		assertEquals("http://www.pgyer.com/msclient", shadowOf(main).getNextStartedActivity().getDataString());
		// a forced update opens the download page at once
		table("versions").get(0).put("force", "1");
		main = Screen.start(MainActivity.class, new Intent());
		Intent download = waitStarted(main, null);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// A forced update opens the download page without a new dialog; the one shown dialog is
		// still the first.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// an older one: nothing at all
		table("versions").get(0).put("version", "0.9");
		// An older version shows no dialog, opens nothing and gives no up-to-date toast.
		main = home();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(ShadowToast.showedToast("已是最新版本"));
	}

	@Test
	public void aPullUpAppendsTheNextPageOfTheCategory() {
		List<Map<String, String>> goods = table("goods");
		for (int i = 1; i <= 10; i++) {
			// Rows are copied through their own copy method so the added goods keep every other
			// field of the first row.
			Map<String, String> g = ReflectionHelpers.callInstanceMethod(goods.get(0), "copy");
			g.put("goods_id", String.valueOf(100 + i));
			g.put("goods_name", "T恤" + i);
			// add_time falls as i rises, so the added goods sort in order T恤1 to T恤10; the first
			// page ends at T恤8.
			g.put("add_time", String.valueOf(1717000000 - i));
			goods.add(g);
		}
		MainActivity main = home();
		AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.lv_goods_list);
		assertTrue(Screen.rows(list).contains("T恤8"));
		assertFalse(Screen.rows(list).contains("T恤9"));
		pullUpAtTheEnd(main);
		Screen.waitForToast("加载成功");
		assertTrue(Screen.rows(list).containsAll(Arrays.asList("休闲外套", "T恤8", "T恤9", "T恤10")));
		pullUpAtTheEnd(main);
		Screen.waitForToast("没有更多数据");
		// ListView.getCount includes the header row of this list.
		assertEquals(13, list.getCount());
	}

	@Test
	public void searchRefusesAnEmptyKeyword() {
		SearchActivity search = Screen.start(SearchActivity.class, new Intent());
		// A keyword of spaces only is refused as empty.
		Screen.type(search, R.id.et_search, "  ");
		Screen.click(search, R.id.iv_search);
		Screen.toast("请输入搜索内容");
		Screen.click(search, R.id.et_search);
		// No adapter means no history was kept for the refused keyword.
		assertNull(((ListView) search.findViewById(R.id.lv_search_list)).getAdapter());
	}

	@Test
	public void goodsDetailsAskForALoginBeforeTheSpecificationAndShowTheServersRefusals() {
		GoodsDetailsActivity details = Screen.start(GoodsDetailsActivity.class,
				new Intent().putExtra("goods_id", "5").putExtra("store_id", "2"));
		// This goods has a stock of 2.
		Screen.shows(details, "麻辣牛肉干", "库存:2");
		Screen.click(details, R.id.tv_buy_now);
		// Without a login buy now asks for the login, not the specification.
		assertNotEquals("请选择商品规格", ShadowToast.getTextOfLatestToast());
		loginFor(details);
		Screen.clickItem((AdapterView<?>) details.findViewById(R.id.head_goods_gridview), 1);
		// buying at once opens the cart, unless the server refuses
		Screen.click(details, R.id.tv_buy_now);
		waitStarted(details, ShoppingCartActivity.class);
		// The add succeeds with the same kind of toast as earlier, so the test waits for a toast
		// count above this one.
		final int shown = ShadowToast.shownToastCount();
		Screen.click(details, R.id.tv_add_cart);
		Screen.waitFor("the second one", () -> ShadowToast.shownToastCount() > shown);
		assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
		Screen.click(details, R.id.tv_buy_now);
		// Two units have gone to the cart against a stock of 2, so a third request is refused and
		// nothing opens.
		Screen.waitForToast("库存不足");
		assertNull(shadowOf(details).getNextStartedActivity());
		// goods and ads that are gone
		Screen.start(GoodsDetailsActivity.class, new Intent().putExtra("goods_id", "99").putExtra("store_id", "2"));
		Screen.waitForToast("商品不存在");
		Screen.start(AdsDetailsActivity.class, new Intent().putExtra("id", "99"));
		Screen.waitForToast("广告不存在");
	}

	@Test
	public void anEndedSessionLeadsBackToTheLogin() {
		// Screen.expire leaves a login whose session the server does not know.
		Screen.expire();
		GoodsDetailsActivity details = Screen.start(GoodsDetailsActivity.class,
				new Intent().putExtra("goods_id", "1").putExtra("store_id", "1"));
		Screen.expired(details);
		// the session ends while the screen is open
		Screen.login("13800000001", "buyer1234");
		details = Screen.start(GoodsDetailsActivity.class, new Intent().putExtra("goods_id", "1").putExtra("store_id", "1"));
		Screen.shows(details, "潮流服饰店");
		// Clears earlier starts and toasts so Screen.expired judges only what follows.
		shadowOf(details).clearNextStartedActivities();
		ShadowToast.reset();
		((Map<?, ?>) ReflectionHelpers.getField(ReflectionHelpers.getField(server, "db"), "sessions")).clear();
		Screen.click(details, R.id.tv_collection_store);
		Screen.expired(details);
	}

	@Test
	public void aStoreReplyWithoutDataOpensNothingAndTheStoreScreenShowsTheServersMessage() {
		// Every store query from now on gets this error reply without data.
		answer("StoreQuery", "{\"retCode\":\"4001\",\"msg\":\"店铺不存在\"}");
		ClassifGoodsActivity goods = Screen.start(ClassifGoodsActivity.class, new Intent().putExtra("id", "6"));
		AdapterView<?> grid = (AdapterView<?>) goods.findViewById(R.id.list_classifgoods);
		waitRows(grid, "坚果礼盒");
		Screen.clickItem(grid, 0);
		// Settling lets the failed store answer arrive before checking that nothing opened.
		Screen.settle();
		assertNull(shadowOf(goods).getNextStartedActivity());
		StoreDetailsActivity store = Screen.start(StoreDetailsActivity.class, new Intent().putExtra("sid", "2"));
		// The store's goods still load even though the store itself fails.
		Screen.shows(store, "坚果礼盒");
		Screen.waitForToast("店铺不存在");
		Screen.shows(Screen.start(GoodsDetailsActivity.class, new Intent().putExtra("goods_id", "3").putExtra("store_id", "2")), "坚果礼盒");
	}

	@Test
	public void aReusedRowOfGoodsWithoutPicturesShowsNoEarlierPicture() {
		// A copy of the first goods with no pictures, so a row reused from a pictured goods must
		// not keep the old picture.
		Map<String, String> bare = ReflectionHelpers.callInstanceMethod(table("goods").get(0), "copy");
		bare.put("goods_id", "101");
		bare.put("goods_name", "纯棉T恤2");
		bare.put("pictures", "");
		table("goods").add(bare);
		MainActivity main = Screen.start(MainActivity.class, new Intent());
		AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.lv_goods_list);
		waitRows(list, "休闲外套", "纯棉T恤2", "纯棉T恤"); // in this order, under the header
		View row = reused(list, 1, 2, R.id.iv_pic2_1);
		// The picture block is hidden for the goods without pictures.
		assertEquals(View.GONE, row.findViewById(R.id.layout_2).getVisibility());
		int icon = R.id.iv_gridview_icon;
		StoreDetailsActivity store = Screen.start(StoreDetailsActivity.class, new Intent().putExtra("sid", "1"));
		AdapterView<?> grid = (AdapterView<?>) store.findViewById(R.id.lv_goods_list);
		waitRows(grid, "纯棉T恤", "休闲外套", "纯棉T恤2");
		assertNull(picture(reused(grid, 0, 2, icon), icon));
		ClassifGoodsActivity goods = Screen.start(ClassifGoodsActivity.class, new Intent().putExtra("id", "4"));
		grid = (AdapterView<?>) goods.findViewById(R.id.list_classifgoods);
		waitRows(grid, "纯棉T恤2", "纯棉T恤");
		assertNull(picture(reused(grid, 1, 0, icon), icon));
		SearchActivity search = Screen.start(SearchActivity.class, new Intent());
		Screen.type(search, R.id.et_search, "纯棉T恤");
		Screen.click(search, R.id.iv_search);
		Screen.shows(search, "纯棉T恤", "纯棉T恤2");
		assertNull(picture(reused((AdapterView<?>) search.findViewById(R.id.lv_search_list), 0, 1, icon), icon));
		Screen.login("13800000001", "buyer1234");
		for (String pid : new String[] { "1", "101" }) {
			// Collects both goods straight through the server call, not the screen.
			Screen.call("UserProductCollect", "req_token", Screen.token(), "pid", pid, "status", "1");
		}
		grid = (AdapterView<?>) Screen.start(MyCollectionActivity.class, new Intent()).findViewById(R.id.grid_mycollection);
		waitRows(grid, "纯棉T恤", "纯棉T恤2");
		assertNull(picture(reused(grid, 0, 1, icon), icon));
	}

	@Test
	public void earnTabWithoutBannersShowsItsTiles() {
		// Dropping the publics of type 0 leaves the earn tab without banners.
		table("publics").removeIf(p -> "0".equals(p.get("type")));
		MainActivity main = home();
		tab(main, R.id.rb_fragment_content_smartservice);
		Screen.shows(main, "VIP介绍", "邀请vip小伙伴", "分享赚钱", "会员特权", "积分商城", "新手指南");
		assertEquals(0, ((ViewPager) main.findViewById(R.id.tuijian_pager)).getAdapter().getCount());
	}

	@Test
	public void aPullUpAfterTheFirstPageFailedLoadsTheFirstPage() {
		// The failure reply replaces the handler; the returned handler is kept to restore the real
		// answers.
		Object own = answer("ProductsQueryByCate", "{\"retCode\":\"5000\",\"msg\":\"服务器繁忙\"}");
		MainActivity main = Screen.start(MainActivity.class, new Intent());
		Screen.waitForToast("服务器繁忙");
		handlers().put("ProductsQueryByCate", own);
		// Since the first page never loaded, the pull-up loads the first page rather than the
		// second.
		pullUpAtTheEnd(main);
		waitRows((AdapterView<?>) main.findViewById(R.id.lv_goods_list), "纯棉T恤", "休闲外套");
	}

	@Test
	public void aPushOpenedBeforeTheAdsWereLoadedOpensTheHomePage() {
		// Without a home page opened first no ads are loaded, so the push falls back to the home
		// page.
		assertEquals(MainActivity.class.getName(), push("夏日活动开始了").getComponent().getClassName());
	}

	/* ---------- helpers ---------- */

	/** Starts the app on its home page and waits for the seed data. */
	private static MainActivity home() {
		MainActivity main = Screen.start(MainActivity.class, new Intent());
		// These texts come from the categories, ads and goods answers, so all the home page's
		// calls have been answered.
		Screen.shows(main, "服装", "食品", "数码", "人气店铺", "零食专场", "纯棉T恤", "休闲外套");
		return main;
	}

	private static void tab(Activity main, int id) {
		main.findViewById(id).performClick();
		// Idling runs the fragment switch that the click posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Once the answers are in, the screen shows the text once. */
	private static void onceOnScreen(Activity a, String text) {
		Screen.shows(a, text);
		// Settling first lets any late answer add a duplicate before the count.
		Screen.settle();
		// Counts the text among all views of the window.
		assertEquals(1, Collections.frequency(Screen.texts(a.getWindow().getDecorView()), text));
	}

	private static void waitRows(final AdapterView<?> list, final String... texts) {
		// Only checks the texts are present, not their order.
		Screen.waitFor(Arrays.toString(texts), () -> Screen.rows(list).containsAll(Arrays.asList(texts)));
	}

	/** Taps the child of the list whose text is this. */
	private static void tapText(Activity a, int listId, String text) {
		ViewGroup list = (ViewGroup) a.findViewById(listId);
		// Searches the shown children only, so the tab must already be laid out.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView tv = (TextView) row.findViewById(R.id.tv_tab_title);
			if (tv != null && text.equals(tv.getText().toString())) {
				// The click target is the row's layout, not its title.
				row.findViewById(R.id.rl_layout).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/** Scrolls the home list to its end and pulls up there; the page asks 2 s later. */
	private static void pullUpAtTheEnd(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.lv_goods_list);
		// Selecting the last row puts the list at its end, where a pull-up loads the next page.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		Screen.pullUp(a.findViewById(R.id.swip_honepage));
		// Advancing two seconds runs the request the pull-up schedules.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static void chooseMode(Activity a, int option) {
		Screen.click(a, R.id.rl_option);
		// The option popup is the latest popup window the app showed.
		PopupWindow pw = shadowOf(Screen.app()).getLatestPopupWindow();
		pw.getContentView().findViewById(option).performClick();
	}

	/** The page of a carousel shown after a swipe to this item. */
	private static View page(ViewPager pager, int item) {
		// Jumping without smooth scrolling, then idling, lays out the pages around the item.
		pager.setCurrentItem(item, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page shown is the child whose left edge matches the pager's scroll offset.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shown");
	}

	/** Logs in on the login screen that the activity opened for a result, and hands its result back. */
	private static void loginFor(Activity from) {
		// The activity opened the login screen; its intent is reused to start it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		LoginActivity login = Screen.start(LoginActivity.class, intent);
		Screen.login(login, "13800000001", "buyer1234");
		// Hands the login screen's result code back as if the activity had received it.
		shadowOf(from).receiveResult(intent, shadowOf(login).getResultCode(), null);
	}

	private static boolean collected(Activity a, int drawable) {
		ImageView iv = (ImageView) a.findViewById(R.id.iv_collection);
		// Compares the drawable's resource id, so the icon counts only once the server's answer
		// has swapped it.
		return shadowOf(iv.getDrawable()).getCreatedFromResId() == drawable;
	}

	/** Waits until the activity starts another (of this class, if given). */
	private static Intent waitStarted(final Activity from, Class<?> cls) {
		// An array lets the lambda keep the intent it found.
		final Intent[] got = new Intent[1];
		Screen.waitFor("a started activity", () -> (got[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (cls != null) {
			assertEquals(cls.getName(), got[0].getComponent().getClassName());
		}
		return got[0];
	}

	/** A table of the server's data. */
	private List<Map<String, String>> table(String name) {
		// Returns the server's own list, so edits change what it answers.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(server, "db"), name);
	}

	/** The server's handlers of the calls, by name. */
	private Map<String, Object> handlers() {
		return ReflectionHelpers.getField(server, "handlers");
	}

	/** From now on the server answers this call with this reply; returns its own handler of the call. */
	private Object answer(String func, String reply) {
		// The Handler interface is loaded by name from the test's class loader.
		Class<?> type = ReflectionHelpers.loadClass(getClass().getClassLoader(), "server.StoreServer$Handler");
		// The proxy answers every method of the handler with the parsed reply; put returns the
		// handler it replaced.
		return handlers().put(func, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> new Gson().fromJson(reply, Map.class)));
	}

	/** A row of the list bound to the goods at this position, once its picture has come, then reused for the goods at the other. */
	private static View reused(AdapterView<?> list, int pictured, int other, int pictureId) {
		View row = list.getAdapter().getView(pictured, null, list);
		// The wait holds until a real picture, not the normal placeholder, has arrived in the row.
		Screen.waitFor("the picture", () -> picture(row, pictureId) != null
				&& shadowOf(picture(row, pictureId)).getCreatedFromResId() != R.drawable.normal);
		// Binding the other position into the same view shows whether the picture is left behind.
		return list.getAdapter().getView(other, row, list);
	}

	private static Drawable picture(View row, int id) {
		return ((ImageView) row.findViewById(id)).getDrawable();
	}

	/** The push service's broadcast for a tapped notification; returns the activity it started. */
	private static Intent push(String alert) {
		// The category of the app's package lets the push receiver match the broadcast.
		Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.addCategory(Screen.app().getPackageName())
				.putExtra(JPushInterface.EXTRA_ALERT, alert);
		Screen.app().sendBroadcast(intent);
		// Idling runs the receiver, which starts an activity.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(Screen.app()).getNextStartedActivity();
		assertNotNull(started);
		return started;
	}
}
