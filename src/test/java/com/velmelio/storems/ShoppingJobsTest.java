/*
 * Runs a buyer's shopping jobs end to end on Robolectric screens: cart, checkout and payment,
 * addresses, orders, comments, refunds and collections. Each test gets its own StoreServer with
 * seed data and a logged-in buyer from setUp, then drives the screens through Screen and the
 * helpers at the bottom. It checks what the screens show or, through Screen.call, what the server
 * kept, while seller() plays the store's side straight on the server. Answers come from network
 * threads and some work is delayed, so each step waits: tap idles the main looper, and waitFor,
 * pause, lines and total let answers and timers land before the next check.
 */
package com.velmelio.storems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.velmelio.storems.activity.AddaddressActivity;
import com.velmelio.storems.activity.AddressActivity;
import com.velmelio.storems.activity.BalanceActivity;
import com.velmelio.storems.activity.DeliveryQueryActivity;
import com.velmelio.storems.activity.GoodsCommentActivity;
import com.velmelio.storems.activity.GoodsDetailsActivity;
import com.velmelio.storems.activity.LoginActivity;
import com.velmelio.storems.activity.MainActivity;
import com.velmelio.storems.activity.MyCollectionActivity;
import com.velmelio.storems.activity.MyOrderActivity;
import com.velmelio.storems.activity.OrderCommentActivity;
import com.velmelio.storems.activity.OrderDetailsActivity;
import com.velmelio.storems.activity.RefundActivity;
import com.velmelio.storems.activity.SelectCouponsActivity;
import com.velmelio.storems.activity.Select_LogisticsActivity;
import com.velmelio.storems.activity.SetActivity;
import com.velmelio.storems.activity.ShoppingCartActivity;
import com.velmelio.storems.activity.StoreDetailsActivity;
import com.velmelio.storems.activity.TuiFaActivity;
import com.velmelio.storems.activity.TuiInfoActivity;
import com.velmelio.storems.activity.TuiOrderDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;

import server.StoreServer;

/**
 * The shopping jobs of a buyer (13800000001, balance 1000.00, one address, a coupon 满100减10 of store 1,
 * orders 1/2/3 of store 1 in states 2/3/4), run on the screens against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingJobsTest {

	/**
	 * The server of the running test; a new one per test, so no test sees another's cart, orders
	 * or collections.
	 */
	private StoreServer server;

	/**
	 * Serving comes first: Screen.serve points the app's HTTP at the new server, and the login
	 * needs it. The login caches the token that every later screen and Screen.call with
	 * Screen.token() use.
	 */
	@Before
	public void setUp() {
		server = Screen.serve();
		Screen.login("13800000001", "buyer1234");
	}

	/**
	 * Stops the test's server; the next test starts a new one with fresh seed data.
	 */
	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void cartSelectsCountsDeletesAndChecksOut() {
		// Each add opens its own goods screen and waits for the success toast, so the three lines
		// exist on the server before the cart is opened.
		addToCart("1"); // 纯棉T恤 59.00, store 1
		addToCart("2"); // 休闲外套 199.00, store 1
		addToCart("3"); // 坚果礼盒 88.00, store 2
		Activity main = mine();
		tap(main.findViewById(R.id.rel_mine_shopcart));
		ShoppingCartActivity cart = Screen.next(main, ShoppingCartActivity.class);
		// Three lines: two of store 1, one of store 2; lines also waits out the start delay of the
		// counts.
		ListView lv = lines(cart, 3);
		Screen.shows(cart, "商家：潮流服饰店", "消费金额满100元，可使用10元优惠券", "纯棉T恤", "红色 M", "休闲外套", "商家：好味零食铺", "￥0.00");
		assertFalse(row(lv, 1).findViewById(R.id.rl_coupons_layout).isShown()); // the coupon strip on a store's first line alone
		// Selecting the second line alone (休闲外套, 199.00) gives a total of 199.00.
		tap(row(lv, 1).findViewById(R.id.cb_cart_item_check));
		total(cart, "￥199.00");
		// The store check then selects both lines of store 1: 59 + 199 = 258.00.
		tap(row(lv, 0).findViewById(R.id.cb_cart_shop_check));
		total(cart, "￥258.00");
		// Picking the store's coupon takes 10 off: 258 − 10 = 248.00.
		coupon(cart, lv, "潮流服饰店", "店内满 100元可兑换10元");
		Screen.shows(cart, "已选择使用10.0元优惠券");
		total(cart, "￥248.00");
		// 加一件: the server keeps the count, the total follows
		tap(row(lv, 0).findViewById(R.id.iv_product_num_add));
		// The T恤 line goes to 2: 248 + 59 = 307.00.
		total(cart, "￥307.00");
		// the count dialog
		tap(row(lv, 1).findViewById(R.id.et_product_num));
		// The count dialog of the 休闲外套 line; one more puts it at 2, and the dialog shows 2 × 199 =
		// 398.0.
		Dialog d = ShadowDialog.getLatestDialog();
		tap(d.findViewById(R.id.iv_product_num_add));
		assertEquals("398.0", Screen.text(d.findViewById(R.id.tv_dialog_cart_price)));
		tap(d.findViewById(R.id.btn_cart_dialog_ok));
		// With both lines at 2: 118 + 398 − 10 = 506.00.
		total(cart, "￥506.00");
		// delete the line of store 2 alone
		tap(cart.findViewById(R.id.tv_edit));
		tap(row(lv, 0).findViewById(R.id.cb_cart_shop_check));
		tap(row(lv, 2).findViewById(R.id.cb_cart_item_check));
		total(cart, "￥88.00");
		tap(cart.findViewById(R.id.tv_del_goods));
		lines(cart, 2);
		// a new cart screen shows what the server kept
		cart = Screen.start(ShoppingCartActivity.class, new Intent());
		lv = lines(cart, 2);
		assertEquals("2", Screen.text(row(lv, 0).findViewById(R.id.et_product_num)));
		assertEquals("2", Screen.text(row(lv, 1).findViewById(R.id.et_product_num)));
		tap(cart.findViewById(R.id.iv_choose_all_normal));
		// Choose-all selects both lines and no coupon is applied yet: 118 + 398 = 516.00.
		total(cart, "￥516.00");
		// Picks the coupon again: 516 − 10 = 506.00, the price the checkout screen must show.
		coupon(cart, lv, "潮流服饰店");
		total(cart, "￥506.00");
		tap(cart.findViewById(R.id.tv_to_pay));
		BalanceActivity balance = Screen.next(cart, BalanceActivity.class);
		Screen.shows(balance, "纯棉T恤", "休闲外套", "x2", "总价:506.0");
	}

	@Test
	public void checkoutPaysFromTheBalance() {
		ShoppingCartActivity cart = checkout("1");
		BalanceActivity balance = Screen.next(cart, BalanceActivity.class);
		// Paying before any address is chosen only gives the toast; the order is submitted after
		// submit picks the address.
		tap(balance.findViewById(R.id.tv_to_pay));
		Screen.waitForToast("请选择收货地址...");
		Dialog pay = submit(balance);
		tap(pay.findViewById(R.id.dialog_buy_ok)); // 余额支付 is the default
		Screen.waitForToast("支付成功");
		// A paid checkout closes itself; Screen.back hands its result to the cart, which then
		// reloads empty.
		assertTrue(balance.isFinishing());
		Screen.back(cart, balance);
		Screen.waitFor("the empty cart", () -> Screen.texts(cart.getWindow().getDecorView()).contains("￥0.00")
				&& !Screen.texts(cart.getWindow().getDecorView()).contains("纯棉T恤"));
		// The balance fell by the 59.00 of the order: 1000.00 − 59 = 941.00.
		Screen.shows(mine(), "941.00");
		MyOrderActivity orders = orders(R.id.rel_myorder_yifu, 2);
		Screen.shows(orders, "潮流服饰店", "共1件商品", "￥59.00", "20240602120000001");
	}

	@Test
	public void checkoutByAlipayFailsAndTheOrderIsPaidLaterFromItsDetails() {
		ShoppingCartActivity cart = checkout("1");
		BalanceActivity balance = Screen.next(cart, BalanceActivity.class);
		Dialog pay = submit(balance);
		// A plain performClick: the 支付宝 choice lies inside the dialog and is chosen, not tapped
		// through tap's on-screen checks.
		pay.findViewById(R.id.dialog_buy_zfb).performClick();
		tap(pay.findViewById(R.id.dialog_buy_ok));
		Screen.waitForToast("支付失败");
		assertTrue(balance.isFinishing());
		// The latest entry of PayTask.orders is the order string of this payment; it must carry
		// the order's 59.00, an RSA sign type and, below, the order number shown in the unpaid
		// tab.
		String sign = PayTask.orders.get(PayTask.orders.size() - 1);
		assertTrue(sign, sign.contains("total_fee=\"59.00\"") && sign.contains("sign_type=\"RSA\""));
		// The failed payment leaves the order unpaid, so the unpaid tab lists exactly one order.
		MyOrderActivity orders = orders(R.id.rel_myorder_daifu, 1);
		Screen.shows(orders, "潮流服饰店", "￥59.00");
		assertTrue(sign.contains("out_trade_no=\"" + Screen.text(row(orderList(orders), 0).findViewById(R.id.item_myorder_ordernum)) + "\""));
		OrderDetailsActivity details = details(orders, 0);
		Screen.shows(details, "纯棉T恤", "x1", "59.00", "付款");
		// Paying again from the details uses the dialog's default choice; success closes the
		// details, moves the order to the paid tab and takes 59.00 from the balance.
		tap(details.findViewById(R.id.btn_storeordre_zhifu));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_buy_ok));
		Screen.waitForToast("支付成功");
		assertTrue(details.isFinishing());
		Screen.shows(orders(R.id.rel_myorder_yifu, 2), "￥59.00");
		Screen.shows(mine(), "941.00");
	}

	@Test
	public void addressesAreAddedEditedAndDeletedFromTheSettings() {
		Activity main = mine();
		tap(main.findViewById(R.id.rel_mine_set));
		SetActivity set = Screen.next(main, SetActivity.class);
		tap(set.findViewById(R.id.rel_set_address));
		// The controller is kept so the list can be paused and resumed, as when the editor closes;
		// each pause/resume below is what makes the list show the server's new data.
		ActivityController<AddressActivity> list = Screen.open(set, AddressActivity.class);
		AddressActivity addresses = list.get();
		Screen.shows(addresses, "王小买", "北京市朝阳区建国路1号", "13800000001");
		// Switches the list to edit mode; in it a row opens its editor instead of picking the
		// address.
		tap(addresses.findViewById(R.id.image_address_edt));
		tap(addresses.findViewById(R.id.rel_address_addres));
		AddaddressActivity add = Screen.next(addresses, AddaddressActivity.class);
		Screen.type(add, R.id.edt_add_name, "王小卖");
		Screen.type(add, R.id.edt_add_phone, "13900000009");
		// The address field is still empty, so the server is not called and only the toast shows.
		tap(add.findViewById(R.id.btn_add_ok));
		Screen.waitForToast("请您填写完整");
		Screen.type(add, R.id.edt_add_address, "上海市徐汇区漕溪路2号");
		tap(add.findViewById(R.id.btn_add_ok));
		Screen.waitForToast("添加成功");
		assertTrue(add.isFinishing());
		list.pause().resume();
		Screen.shows(addresses, "王小卖", "上海市徐汇区漕溪路2号", "13900000009");
		// in edit mode a row opens its editor
		ListView lv = (ListView) addresses.findViewById(R.id.list_address);
		// Row 1 is the address added above, row 0 the seed one; the editor opens filled with the
		// row's data.
		Screen.clickItem(lv, 1);
		AddaddressActivity edit = Screen.next(addresses, AddaddressActivity.class);
		assertEquals("上海市徐汇区漕溪路2号", Screen.text(edit.findViewById(R.id.edt_add_address)));
		Screen.type(edit, R.id.edt_add_address, "上海市徐汇区漕溪路8号");
		tap(edit.findViewById(R.id.btn_add_ok));
		Screen.waitForToast("修改成功");
		list.pause().resume();
		Screen.shows(addresses, "上海市徐汇区漕溪路8号");
		Screen.clickItem(lv, 0);
		AddaddressActivity delete = Screen.next(addresses, AddaddressActivity.class);
		tap(delete.findViewById(R.id.txt_add_shanchu));
		Screen.waitForToast("删除成功");
		list.pause().resume();
		// After the delete only the edited address is left in the list.
		Screen.waitFor("the deleted address gone", () -> !Screen.texts(lv).contains("北京市朝阳区建国路1号")
				&& Screen.texts(lv).contains("上海市徐汇区漕溪路8号"));
	}

	@Test
	public void myOrdersListByStateAndOfferWhatTheStateAllows() {
		// The all tab lists the three seed orders.
		MyOrderActivity orders = orders(R.id.rel_myorder_quan, 3);
		Screen.shows(orders, "20240520120000003", "20240603120000002");
		// Each pair is a tab and the number of the one order it lists, or null for a tab listing
		// none.
		Object[][] tabs = { { R.id.rel_myorder_daifu, null }, { R.id.rel_myorder_daishou, "20240603120000002" },
				{ R.id.rel_myorder_wancheng, "20240520120000003" }, { R.id.rel_myorder_yifu, "20240602120000001" } };
		ListView lv = orderList(orders);
		for (Object[] tab : tabs) {
			// Each tab sets a new adapter on the list, so waiting for the adapter to change waits
			// for that tab's answer and not the previous one.
			Object before = lv.getAdapter();
			tap(orders.findViewById((Integer) tab[0]));
			Screen.waitFor("the tab's orders", () -> lv.getAdapter() != before);
			assertEquals(tab[1] == null ? 0 : 1, lv.getAdapter().getCount());
			if (tab[1] != null) {
				Screen.shows(orders, (String) tab[1]);
			}
		}
		// paid: remind the store, once
		OrderDetailsActivity details = details(orders, 0);
		Screen.shows(details, "纯棉T恤", "红色 M", "提醒发货");
		tap(details.findViewById(R.id.btn_storeordre_tixing));
		Screen.waitForToast("提醒成功");
		// A fresh details screen of order 1; the server remembers the first reminder and refuses a
		// second with its toast.
		details = order("1");
		tap(details.findViewById(R.id.btn_storeordre_tixing));
		Screen.waitForToast("您已经提醒过了，请耐心等待");
		// sent: the delivery trace, then confirm receipt
		details = order("2");
		Screen.shows(details, "休闲外套", "查看物流", "确认收货");
		tap(details.findViewById(R.id.txt_oeder_details_wuliu));
		Screen.shows(Screen.next(details, DeliveryQueryActivity.class), "卖家已发货，顺丰速运 运单号：SF1000000001");
		tap(details.findViewById(R.id.btn_storeordre_wancheng));
		// A final copy for the lambda, since details is reassigned below; confirming receipt
		// closes the screen.
		OrderDetailsActivity sent = details;
		Screen.waitFor("the confirmed order closed", () -> sent.isFinishing());
		// finished: comment the order and its line, ask a refund
		details = order("2");
		Screen.shows(details, "评价", "退款");
		tap(details.findViewById(R.id.txt_oeder_details_comment));
		OrderCommentActivity comment = Screen.next(details, OrderCommentActivity.class);
		((RatingBar) comment.findViewById(R.id.rb_ordercomment_rating_bar)).setRating(3.5f); // a half star counts
		Screen.type(comment, R.id.edt_ordercomment_context, "发货快");
		tap(comment.findViewById(R.id.rel_ordercomment_ok));
		Screen.waitForToast("评论成功,谢谢您的评论");
		assertTrue(comment.isFinishing());
		// The comment button of the order's first line opens the goods comment of that line.
		tap(row((ListView) details.findViewById(R.id.list_orderdetails), 0).findViewById(R.id.btn_item_order_comm));
		GoodsCommentActivity line = Screen.next(details, GoodsCommentActivity.class);
		Screen.shows(line, "休闲外套", "￥199.00");
		((RatingBar) line.findViewById(R.id.rb_goodscomment_rating_bar)).setRating(4.5f);
		Screen.type(line, R.id.edt_goodcomment_context, "外套很好看");
		tap(line.findViewById(R.id.rel_goodscomment_ok));
		Screen.waitForToast("评论成功,谢谢您的评论");
		assertTrue(line.isFinishing());
		tap(details.findViewById(R.id.btn_storeordre_tuikuan));
		Screen.next(details, TuiInfoActivity.class);
		// the store's score and the product's reviews
		String store = Screen.call("StoreQuery", "id", "1");
		assertTrue(store, store.contains("\"eva_count\":\"9\"") && store.contains("\"cre_count\":\"8.3\"")); // (8.5 × 8 + 7) / 9
		assertTrue(Screen.call("ProductCommentQuery", "goods_id", "2").contains("\"comment\":\"外套很好看\",\"credit_value\":\"9\""));
	}

	@Test
	public void refundIsAskedAndTheGoodsAreSentBack() {
		// Order 3 is already finished in the seed data, so it offers the refund.
		OrderDetailsActivity details = order("3");
		tap(details.findViewById(R.id.btn_storeordre_tuikuan));
		TuiInfoActivity ask = Screen.next(details, TuiInfoActivity.class);
		Screen.type(ask, R.id.edt_tuihuoinfo_context, "尺码不合适");
		tap(ask.findViewById(R.id.btn_tuihuoinfo_ok));
		Screen.waitForToast("退款申请已提交");
		assertTrue(ask.isFinishing());
		// Right after the request the refund is pending, and the store has not answered.
		refund("申请中", "商家处理中");
		// The store accepts on the server; the buyer's refund then asks for the goods to be sent
		// back.
		seller("OrderRefundAccept", "3");
		// A null detail skips the details check.
		TuiOrderDetailsActivity agreed = refund("确认申请", null);
		tap(agreed.findViewById(R.id.btn_tui_fa));
		ActivityController<TuiFaActivity> c = Screen.open(agreed, TuiFaActivity.class);
		TuiFaActivity send = c.get();
		tap(send.findViewById(R.id.edt_tuidelivergoods_wuliu));
		Select_LogisticsActivity companies = Screen.next(send, Select_LogisticsActivity.class);
		Screen.shows(companies, "顺丰速运", "中通快递", "邮政EMS");
		// Position 2 holds 中通快递, the company the send screen then shows once resumed.
		Screen.clickItem((ListView) companies.findViewById(R.id.list_selectlogistics), 2);
		assertTrue(companies.isFinishing());
		// Resuming the send screen, as when the picker closes, is what fills the logistics field
		// with the picked company.
		c.pause().resume();
		assertEquals("中通快递", Screen.text(send.findViewById(R.id.edt_tuidelivergoods_wuliu)));
		Screen.type(send, R.id.edt_tuidelivergoods_num, "ZT300100");
		tap(send.findViewById(R.id.btn_tuidelivergoods_ok));
		Screen.waitForToast("提交成功");
		refund("已发货", "您已发货请等待退款");
		// The store confirms the goods came back and refunds the order.
		seller("OrderRefundConfirm", "3");
		refund("已退款", "退款成功");
		// The refunded order's 118.00 (纯棉T恤 x2) is back on the balance: 1000 + 118 = 1118.00.
		Screen.shows(mine(), "1118.00");
	}

	@Test
	public void orderTimesShowTheHourOfTheDay() {
		TimeZone zone = TimeZone.getDefault();
		// Order times are formatted in the default zone, so the expected hour holds only with this
		// zone set.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // order 3 was placed there at 18:13
		try {
			Screen.shows(orders(R.id.rel_myorder_wancheng, 1), "2024-05-20 18:13");
			// A refund asked straight on the server with the buyer's token, so the after-sales
			// list has a row whose time can be checked.
			Screen.call("OrderRefundRequest", "req_token", Screen.token(), "order_id", "3", "refund_reason", "尺码不合适");
			RefundActivity refunds = Screen.start(RefundActivity.class, new Intent());
			Screen.shows(refunds, "20240520120000003", "2024-05-20 18:13");
			Screen.clickItem((ListView) refunds.findViewById(R.id.list_refund), 0);
			Screen.shows(Screen.next(refunds, TuiOrderDetailsActivity.class), "2024-05-20 18:13");
		} finally {
			// Restores the zone, so no later test formats in the one set here.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void collectionsListGoodsAndStoresUntilUncollected() {
		// Goods 3 belongs to store 2, so the store collected on this screen is store 2.
		GoodsDetailsActivity goods = goods("3");
		tap(goods.findViewById(R.id.ll_collect_goods));
		tap(goods.findViewById(R.id.tv_collection_store));
		// Collects are checked straight on the server; waitFor repeats both queries until the
		// answers of the two taps have landed.
		Screen.waitFor("both collected", () -> Screen.call("UserStoreCollectQuery", "req_token", Screen.token()).contains("好味零食铺")
				&& Screen.call("UserProductCollectQuery", "req_token", Screen.token()).contains("坚果礼盒"));
		Activity main = mine();
		tap(main.findViewById(R.id.rel_mine_myshop));
		MyCollectionActivity collections = Screen.next(main, MyCollectionActivity.class);
		Screen.shows(collections, "坚果礼盒", "￥: 88.00");
		AdapterView<?> grid = (AdapterView<?>) collections.findViewById(R.id.grid_mycollection);
		Screen.clickItem(grid, 0);
		// The grid row opens the goods details; the wait lets the start come before it is read.
		Screen.waitFor("the goods details", () -> shadowOf(collections).peekNextStartedActivity() != null);
		assertEquals("3", Screen.next(collections, GoodsDetailsActivity.class).getIntent().getStringExtra("goods_id"));
		tap(collections.findViewById(R.id.btn_mycollent_store));
		// The tap switched to the store list of the same screen.
		Screen.shows(collections, "好味零食铺", "收藏数：31", "杭州市西湖区文三路88号");
		Screen.clickItem((AdapterView<?>) collections.findViewById(R.id.list_mycollection), 0);
		assertEquals("2", Screen.next(collections, StoreDetailsActivity.class).getIntent().getStringExtra("sid"));
		// un-collect both; a pull on each list refreshes it
		goods = goods("3");
		tap(goods.findViewById(R.id.ll_collect_goods));
		tap(goods.findViewById(R.id.tv_collection_store));
		Screen.waitFor("both un-collected", () -> !Screen.call("UserStoreCollectQuery", "req_token", Screen.token()).contains("好味零食铺")
				&& !Screen.call("UserProductCollectQuery", "req_token", Screen.token()).contains("坚果礼盒"));
		// The store list is the one shown; its pull layout refreshes it alone, then the goods list
		// is shown and refreshed with its own layout.
		refresh(collections, R.id.swip_collention);
		Screen.waitFor("no stores", () -> !Screen.texts(collections.getWindow().getDecorView()).contains("好味零食铺"));
		tap(collections.findViewById(R.id.btn_mycollent_goods));
		refresh(collections, R.id.swip_collentionn);
		Screen.waitFor("no goods", () -> !Screen.texts(collections.getWindow().getDecorView()).contains("坚果礼盒"));
	}

	@Test
	public void alipayTellsWhenTheServerCannotBeReached() {
		Dialog pay = submit(Screen.next(checkout("1"), BalanceActivity.class));
		pay.findViewById(R.id.dialog_buy_zfb).performClick();
		// The server stops after the order is submitted, so the Alipay request fails to connect
		// and gives the toast.
		server.stop();
		tap(pay.findViewById(R.id.dialog_buy_ok));
		Screen.waitForToast("连接服务器失败...请检查网络");
	}

	@Test
	public void collectionsLeaveNoSpinnerForTheLoginAndAPullRefreshesTheListShown() {
		// an ended login, then none: the login opens, no spinner stays up
		Screen.expire();
		// With the stale token the query answers that the login has ended; Screen.expired checks
		// the login opened and the token was cleared.
		Screen.expired(Screen.start(MyCollectionActivity.class, new Intent()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The token is now empty, so the screen opens the login without asking the server, and no
		// spinner is left showing.
		MyCollectionActivity collections = Screen.start(MyCollectionActivity.class, new Intent());
		assertEquals(LoginActivity.class.getName(), shadowOf(collections).getNextStartedActivity().getComponent().getClassName());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// a pull on the goods refreshes the goods alone: the stores stay and open, though their own query then finds no server
		Screen.login("13800000001", "buyer1234");
		// Collects store 2 from goods 3's screen.
		tap(goods("3").findViewById(R.id.tv_collection_store));
		Screen.waitFor("the store collected", () -> Screen.call("UserStoreCollectQuery", "req_token", Screen.token()).contains("好味零食铺"));
		MyCollectionActivity shown = Screen.start(MyCollectionActivity.class, new Intent());
		tap(shown.findViewById(R.id.btn_mycollent_store));
		Screen.shows(shown, "好味零食铺");
		tap(shown.findViewById(R.id.btn_mycollent_goods));
		refresh(shown, R.id.swip_collentionn);
		// Lets the goods refresh be answered before the server stops, so only the store list's own
		// query later finds no server.
		Screen.settle();
		server.stop();
		// The store list keeps its earlier rows, and a row still opens the store with its sid.
		tap(shown.findViewById(R.id.btn_mycollent_store));
		Screen.clickItem((AdapterView<?>) shown.findViewById(R.id.list_mycollection), 0);
		assertEquals("2", shadowOf(shown).getNextStartedActivity().getStringExtra("sid"));
	}

	/* ---------- helpers ---------- */

	/** A user's tap: the view must be on screen. Toasts shown before it are forgotten. */
	static void tap(View v) {
		// A user can only tap what is shown, laid out and not clipped away; the assertion stops a
		// test that taps a hidden view.
		assertTrue("not on screen: " + v, v.isShown() && v.getWidth() > 0 && v.getGlobalVisibleRect(new Rect()));
		// Forgetting older toasts means a waitForToast after the tap matches only a toast of this
		// tap.
		ShadowToast.reset();
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row of the list, scrolled fully on screen as a user does. */
	static View row(ListView lv, int i) {
		shadowOf(Looper.getMainLooper()).idle();
		// Children are indexed from the first visible row: with row 2 first visible, position 3 is
		// child 1.
		View v = lv.getChildAt(i - lv.getFirstVisiblePosition());
		// A missing or half-hidden row is scrolled to, then looked up again after the layout has
		// run.
		if (v == null || v.getTop() < 0 || v.getBottom() > lv.getHeight()) {
			lv.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			v = lv.getChildAt(i - lv.getFirstVisiblePosition());
		}
		return v;
	}

	/** The main screen on its 我的 tab. */
	static Activity mine() {
		// Each call starts a new main screen, so the tab shows the balance and counts the server
		// has now.
		Activity main = Screen.start(MainActivity.class, new Intent());
		tap(main.findViewById(R.id.rb_mine));
		Screen.shows(main, "我的订单", "购物车");
		return main;
	}

	static GoodsDetailsActivity goods(String id) {
		// The table gives each goods id its store: index id − 1, so goods 3 → index 2 → store 2.
		GoodsDetailsActivity d = Screen.start(GoodsDetailsActivity.class, new Intent().putExtra("goods_id", id)
				.putExtra("store_id", new String[] { "1", "1", "2", "2", "2", "3", "3", "3" }[Integer.parseInt(id) - 1]));
		// Waits for both the goods (its stock text) and the store's collect label, then for the
		// answers still on the way.
		Screen.waitFor("the goods and the store", () -> Screen.texts(d.getWindow().getDecorView()).toString().contains("库存")
				&& ((TextView) d.findViewById(R.id.tv_collection_store)).getText().length() > 0);
		pause(200);
		return d;
	}

	/** Adds the goods in its first spec to the cart on the goods details. */
	static void addToCart(String goodsId) {
		GoodsDetailsActivity d = goods(goodsId);
		// Picks the first spec in the grid before adding, so the line gets a spec.
		Screen.clickItem((AdapterView<?>) d.findViewById(R.id.head_goods_gridview), 0);
		tap(d.findViewById(R.id.tv_add_cart));
		Screen.waitForToast("加入购物车成功");
	}

	/** Waits for the cart's lines, then for the counts to be accepted (1.5 s after the start). */
	static ListView lines(Activity cart, int n) {
		ListView lv = (ListView) cart.findViewById(R.id.lv_shopping_cart);
		// A new adapter with n lines means the cart's answer has been shown.
		Screen.waitFor(n + " cart lines", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
		// Advances the looper clock past the delay of the counts, 1.6 s against the 1.5 s they
		// need.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		return lv;
	}

	/** Waits for the total to pay, then as a user for the answers of the count updates (the counts lock 100 ms after each). */
	static void total(Activity cart, String price) {
		TextView t = (TextView) cart.findViewById(R.id.tv_real_payment);
		Screen.waitFor("the total " + price, () -> t.getText().toString().equals(price));
		// Three rounds of a real 100 ms wait and 150 ms of looper clock, so the count update's
		// answer arrives and its 100 ms lock passes before the next tap.
		for (int i = 0; i < 3; i++) {
			pause(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		}
	}

	/** Lets the answers on the way arrive. */
	static void pause(long ms) {
		// A real wait, run through waitFor so the main looper keeps handling answers; waitFor's 10
		// s limit fails a pause near that long.
		long end = System.currentTimeMillis() + ms;
		Screen.waitFor("a moment", () -> System.currentTimeMillis() > end);
	}

	/** Opens the coupons of the first store from its strip: picks the first one offered, or goes back when none is. */
	static void coupon(ShoppingCartActivity cart, ListView lv, String... shown) {
		tap(row(lv, 0).findViewById(R.id.rl_coupons_layout));
		SelectCouponsActivity sc = Screen.next(cart, SelectCouponsActivity.class);
		ListView cl = (ListView) sc.findViewById(R.id.lv_select_coupons);
		Screen.waitFor("the coupons", () -> cl.getAdapter() != null);
		// With texts given, the first offered coupon is picked; with none, the list must be empty
		// and the screen is left by its back button.
		if (shown.length > 0) {
			Screen.shows(sc, shown);
			Screen.clickItem(cl, 0);
		} else {
			assertEquals(0, cl.getAdapter().getCount());
			tap(sc.findViewById(R.id.image_selectcoup_back));
		}
		// Either way the coupon screen has finished, and its result goes back to the cart.
		Screen.back(cart, sc);
	}

	/** The goods in the cart, all selected, checked out: the cart has started the checkout screen. */
	ShoppingCartActivity checkout(String... goodsIds) {
		for (String id : goodsIds) {
			addToCart(id);
		}
		ShoppingCartActivity cart = Screen.start(ShoppingCartActivity.class, new Intent());
		// Waits for one line per goods added.
		lines(cart, goodsIds.length);
		tap(cart.findViewById(R.id.iv_choose_all_normal));
		tap(cart.findViewById(R.id.tv_to_pay));
		return cart;
	}

	/** Picks the seed address and submits the order: the payment dialog. */
	static Dialog submit(BalanceActivity balance) {
		tap(balance.findViewById(R.id.rl_set_addr));
		AddressActivity addresses = Screen.next(balance, AddressActivity.class);
		ListView al = (ListView) addresses.findViewById(R.id.list_address);
		Screen.waitFor("the addresses", () -> al.getAdapter() != null);
		// Row 0 is the seed address; picking it closes the list, and Screen.back hands its result
		// to the checkout.
		Screen.clickItem(al, 0);
		assertTrue(addresses.isFinishing());
		Screen.back(balance, addresses);
		Screen.shows(balance, "王小买  13800000001", "北京市朝阳区建国路1号");
		// The dialog before the tap, so the wait below ends on a new dialog and not on one shown
		// earlier.
		Dialog before = ShadowDialog.getLatestDialog();
		tap(balance.findViewById(R.id.tv_to_pay));
		Screen.waitFor("the payment dialog", () -> ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog();
	}

	static ListView orderList(Activity orders) {
		return (ListView) orders.findViewById(R.id.list_myorder);
	}

	/** My orders from the 我的 tab, on one of its tabs listing n orders. */
	static MyOrderActivity orders(int tab, int n) {
		Activity main = mine();
		tap(main.findViewById(R.id.rel_mine_myorder));
		MyOrderActivity orders = Screen.next(main, MyOrderActivity.class);
		ListView lv = orderList(orders);
		// Waits for the all tab's first answer.
		Screen.waitFor("all orders", () -> lv.getAdapter() != null);
		// Lets answers still on the way arrive before the tab is tapped.
		pause(300);
		tap(orders.findViewById(tab));
		// The tab tapped must list n orders.
		Screen.waitFor(n + " orders", () -> lv.getAdapter().getCount() == n);
		return orders;
	}

	static OrderDetailsActivity details(Activity orders, int position) {
		Screen.clickItem(orderList(orders), position);
		OrderDetailsActivity d = Screen.next(orders, OrderDetailsActivity.class);
		// The 客服 text shows once the details have been laid out; the order's lines come with the
		// server's answer.
		Screen.shows(d, "客服");
		Screen.waitFor("the order", () -> ((ListView) d.findViewById(R.id.list_orderdetails)).getAdapter() != null);
		return d;
	}

	/** The details of the order, as its row in my orders opens them. */
	static OrderDetailsActivity order(String id) {
		// Opened straight with the order id.
		OrderDetailsActivity d = Screen.start(OrderDetailsActivity.class, new Intent().putExtra("order_id", id));
		Screen.waitFor("the order", () -> ((ListView) d.findViewById(R.id.list_orderdetails)).getAdapter() != null);
		return d;
	}

	/** 售后 from the 我的 tab: the refund shows the state; its details show the detail text. */
	static TuiOrderDetailsActivity refund(String state, String detail) {
		Activity main = mine();
		tap(main.findViewById(R.id.rel_mine_shouhou));
		RefundActivity refunds = Screen.next(main, RefundActivity.class);
		// The refund of order 3 must show this state, the reason given and its 118.00.
		Screen.shows(refunds, "20240520120000003", state, "尺码不合适", "￥118.00");
		Screen.clickItem((ListView) refunds.findViewById(R.id.list_refund), 0);
		TuiOrderDetailsActivity d = Screen.next(refunds, TuiOrderDetailsActivity.class);
		Screen.shows(d, "纯棉T恤", "x2");
		if (detail != null) {
			Screen.shows(d, detail);
		}
		return d;
	}

	static void refresh(Activity a, int pull) {
		// Forgets older toasts so only this refresh's toast ends the wait.
		ShadowToast.reset();
		Screen.pullDown(a.findViewById(pull));
		// The refresh is due 2 s after the pull, so the clock goes 2.1 s ahead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Screen.waitForToast("刷新完成");
	}

	/** The store owner of store 1 takes a step on the order (the other side of the job). */
	static void seller(String func, String orderId, String... form) {
		// The seller logs in straight on the server; the regex keeps the req_token value of the
		// answer.
		String login = Screen.call("UserLogin", "user_name", "13800000002", "password", "seller1234");
		// The form begins with the token and order id; copyOf leaves room for the extra pairs,
		// which arraycopy puts after them.
		String[] all = Arrays.copyOf(new String[] { "req_token", login.replaceAll(".*\"req_token\":\"(\\w+)\".*", "$1"),
				"order_id", orderId }, 4 + form.length);
		System.arraycopy(form, 0, all, 4, form.length);
		// The step must succeed on the server before the buyer's screens are checked.
		assertTrue(Screen.call(func, all).contains("\"retCode\":\"2000\""));
	}
}
