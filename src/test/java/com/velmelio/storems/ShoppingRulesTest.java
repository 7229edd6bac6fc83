/*
 * Checks the buyer-side shopping rules under Robolectric against a StoreServer that is started,
 * and logged into as the buyer, before each test and stopped after it. The cart tests follow the
 * total through the line and store check boxes, the store coupon's spending limit, quantities
 * capped by stock, and checkout. Other tests cover a balance too short to pay, one comment per
 * line and per order, incomplete refund and return forms, the My Orders tabs on empty, non-JSON,
 * failed and 4005 answers, and screens that lead back to login once the session has ended. Cart
 * and order helpers come from ShoppingJobsTest and screen helpers from Screen.
 */
package com.velmelio.storems;

import static com.velmelio.storems.ShoppingJobsTest.addToCart;
import static com.velmelio.storems.ShoppingJobsTest.coupon;
import static com.velmelio.storems.ShoppingJobsTest.lines;
import static com.velmelio.storems.ShoppingJobsTest.mine;
import static com.velmelio.storems.ShoppingJobsTest.orders;
import static com.velmelio.storems.ShoppingJobsTest.row;
import static com.velmelio.storems.ShoppingJobsTest.submit;
import static com.velmelio.storems.ShoppingJobsTest.tap;
import static com.velmelio.storems.ShoppingJobsTest.total;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.velmelio.storems.activity.AddaddressActivity;
import com.velmelio.storems.activity.AddressActivity;
import com.velmelio.storems.activity.BalanceActivity;
import com.velmelio.storems.activity.DeliveryQueryActivity;
import com.velmelio.storems.activity.GoodsCommentActivity;
import com.velmelio.storems.activity.MyCollectionActivity;
import com.velmelio.storems.activity.MyOrderActivity;
import com.velmelio.storems.activity.OrderCommentActivity;
import com.velmelio.storems.activity.OrderDetailsActivity;
import com.velmelio.storems.activity.ShoppingCartActivity;
import com.velmelio.storems.activity.TuiFaActivity;
import com.velmelio.storems.activity.TuiInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.StoreServer;

/** The rules the shopping jobs rest on: totals of the selected lines, coupon limits, stock, order states, refusals, 4005. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingRulesTest {

	private StoreServer server;

	@Before
	public void setUp() {
		// Each test starts its own server, and tearDown stops it.
		server = Screen.serve();
		// The buyer account used by every test here; its balance shows as 1000.00 before any
		// purchase.
		Screen.login("13800000001", "buyer1234");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Worked through: 59 + 199 = 258, and 248 with the 10 coupon. Unchecking the coat leaves 59,
	 * which is below 100, so the coupon goes. Adding the snack gives 94, two snacks give 129, and
	 * a third is refused by stock. Two T-shirts make 118 + 70 = 188, or 178 with the coupon, and
	 * 108 once the snacks are unchecked. Checkout charges that 108, so the balance drops from 1000
	 * to 892.
	 */
	@Test
	public void totalFollowsTheSelectedLinesTheCouponItsLimitAndTheCountTheStock() {
		addToCart("1"); // 纯棉T恤 59.00, store 1 (its coupon: 满100减10)
		addToCart("2"); // 休闲外套 199.00, store 1
		addToCart("5"); // 麻辣牛肉干 35.00, store 2, 2 in stock
		ShoppingCartActivity cart = Screen.start(ShoppingCartActivity.class, new Intent());
		// The list must show all three added lines before any row is tapped.
		ListView lv = lines(cart, 3);
		// Checkout with nothing checked is refused with a toast.
		tap(cart.findViewById(R.id.tv_to_pay));
		Screen.waitForToast("请选择要结算的商品");
		coupon(cart, lv); // nothing selected: no coupon reaches its limit
		tap(row(lv, 0).findViewById(R.id.cb_cart_shop_check));
		total(cart, "￥258.00");
		coupon(cart, lv, "店内满 100元可兑换10元");
		total(cart, "￥248.00");
		// 59.00 alone is under the limit: the coupon is dropped
		tap(row(lv, 1).findViewById(R.id.cb_cart_item_check));
		total(cart, "￥59.00");
		Screen.shows(cart, "消费金额满100元，可使用10元优惠券");
		// the count stops at the stock, with the server's message
		tap(row(lv, 2).findViewById(R.id.cb_cart_item_check));
		total(cart, "￥94.00");
		tap(row(lv, 2).findViewById(R.id.iv_product_num_add));
		total(cart, "￥129.00");
		// The third add is refused by the server, and both the total and the count field stay at
		// two snacks.
		tap(row(lv, 2).findViewById(R.id.iv_product_num_add));
		Screen.waitForToast("库存不足");
		total(cart, "￥129.00");
		assertEquals("2", Screen.text(row(lv, 2).findViewById(R.id.et_product_num)));
		// two of the first line reach the limit; checkout shows and charges what the cart shows
		tap(row(lv, 0).findViewById(R.id.iv_product_num_add));
		total(cart, "￥188.00");
		coupon(cart, lv, "店内满 100元可兑换10元");
		total(cart, "￥178.00");
		// Unchecking the snacks removes 70, which leaves the two T-shirts at 118 minus the 10
		// coupon.
		tap(row(lv, 2).findViewById(R.id.cb_cart_item_check));
		total(cart, "￥108.00");
		tap(cart.findViewById(R.id.tv_to_pay));
		// The checkout screen must list the same selection and total that the cart showed.
		BalanceActivity balance = Screen.next(cart, BalanceActivity.class);
		Screen.shows(balance, "纯棉T恤", "x2", "总价:108.0");
		tap(submit(balance).findViewById(R.id.dialog_buy_ok));
		Screen.waitForToast("支付成功");
		// Mine shows the balance after 108 is paid from the starting 1000.
		Screen.shows(mine(), "892.00");
		Screen.back(cart, balance);
		lines(cart, 2); // the bought line left the cart
		Screen.shows(cart, "休闲外套", "麻辣牛肉干");
	}

	@Test
	public void scrolledLinesShowTheirOwnTotalAndCouponAndAnUncheckDropsTheCouponAtOnce() {
		for (String id : new String[] { "1", "2", "3", "4", "7" }) {
			addToCart(id); // lines 0-1 of store 1, 2-3 of store 2, 4 of store 3 (its coupon 满300减30)
		}
		ShoppingCartActivity cart = Screen.start(ShoppingCartActivity.class, new Intent());
		ListView lv = lines(cart, 5);
		tap(row(lv, 0).findViewById(R.id.cb_cart_shop_check));
		total(cart, "￥258.00");
		coupon(cart, lv, "店内满 100元可兑换10元");
		// scrolled down and back up, lines take the rows of others: a total under a store's last line alone
		for (int dy : new int[] { 150, -150 }) {
			for (int i = 0; i < 12; i++) {
				// Twelve steps of 150 pixels each way move rows out of view and back, so a visible
				// child may be a recycled row that showed another line.
				lv.scrollListBy(dy);
				// Runs pending main-looper work so the adapter has bound the rows again before
				// they are checked.
				shadowOf(Looper.getMainLooper()).idle();
				for (int c = 0; c < lv.getChildCount(); c++) {
					// Maps the child index to its adapter position, which tells which line the row
					// shows now.
					int line = lv.getFirstVisiblePosition() + c;
					assertEquals("line " + line, line == 1 || line == 3 || line == 4,
							lv.getChildAt(c).findViewById(R.id.rl_total_layout).getVisibility() == View.VISIBLE);
				}
			}
		}
		// the strip of store 1, its coupon chosen, still offers store 1's coupons
		coupon(cart, lv, "潮流服饰店", "店内满 100元可兑换10元");
		total(cart, "￥248.00");
		// unchecking 休闲外套 leaves 59.00, under the limit: the coupon goes at once, not with the server's answer
		server.stop();
		tap(row(lv, 1).findViewById(R.id.cb_cart_item_check));
		total(cart, "￥59.00");
	}

	/**
	 * Four earphones at 299 cost 1196, more than the buyer's 1000, so payment is refused. The
	 * checkout screen closes, the order waits in the unpaid tab with four items and that total,
	 * and the balance stays at 1000.00.
	 */
	@Test
	public void shortBalanceIsRefusedAndTheOrderStaysUnpaid() {
		addToCart("7"); // 蓝牙耳机 299.00
		ShoppingCartActivity cart = Screen.start(ShoppingCartActivity.class, new Intent());
		ListView lv = lines(cart, 1);
		tap(row(lv, 0).findViewById(R.id.cb_cart_item_check));
		total(cart, "￥299.00");
		// Each add raises the count by one: 2, 3 and 4 times 299.
		for (String price : new String[] { "￥598.00", "￥897.00", "￥1196.00" }) {
			tap(row(lv, 0).findViewById(R.id.iv_product_num_add));
			total(cart, price);
		}
		tap(cart.findViewById(R.id.tv_to_pay));
		BalanceActivity balance = Screen.next(cart, BalanceActivity.class);
		tap(submit(balance).findViewById(R.id.dialog_buy_ok));
		Screen.waitForToast("余额不足");
		assertTrue(balance.isFinishing());
		Screen.shows(orders(R.id.rel_myorder_daifu, 1), "数码生活馆", "共4件商品", "￥1196.00");
		Screen.shows(mine(), "1000.00");
	}

	/**
	 * Buys both store 1 lines, has the seller ship order 4 and the buyer confirm receipt through
	 * the API, then comments on each line and on the whole order. Each comment is accepted once
	 * and refused on the second try.
	 */
	@Test
	public void eachLineIsCommentedOnceAndTheOrderOnce() {
		addToCart("1");
		addToCart("2");
		ShoppingCartActivity cart = Screen.start(ShoppingCartActivity.class, new Intent());
		lines(cart, 2);
		// Checks every line at once before paying.
		tap(cart.findViewById(R.id.iv_choose_all_normal));
		tap(cart.findViewById(R.id.tv_to_pay));
		tap(submit(Screen.next(cart, BalanceActivity.class)).findViewById(R.id.dialog_buy_ok));
		Screen.waitForToast("支付成功");
		// Order 4 is taken as the one just paid; the seller's ship call readies it for the buyer's
		// receipt.
		ShoppingJobsTest.seller("StoreOrderSendout", "4", "logis_company", "顺丰速运", "logis_number", "SF9");
		ActivityController<OrderDetailsActivity> c = Robolectric.buildActivity(OrderDetailsActivity.class,
				new Intent().putExtra("order_id", "4")).setup();
		OrderDetailsActivity details = c.get();
		Screen.shows(details, "纯棉T恤", "休闲外套", "确认收货");
		// Receipt is confirmed straight through the API, so the open details screen sees it only
		// after the pause and resume below.
		assertTrue(Screen.call("UserOrderConfirm", "req_token", Screen.token(), "order_id", "4").contains("已确认收货"));
		c.pause().resume();
		Screen.shows(details, "评价", "退款");
		ListView lv = (ListView) details.findViewById(R.id.list_orderdetails);
		for (int line : new int[] { 1, 0 }) {
			tap(row(lv, line).findViewById(R.id.btn_item_order_comm));
			GoodsCommentActivity comment = Screen.next(details, GoodsCommentActivity.class);
			// An empty comment is refused with a toast.
			tap(comment.findViewById(R.id.rel_goodscomment_ok));
			Screen.waitForToast("请输入您要评论的内容");
			Screen.type(comment, R.id.edt_goodcomment_context, "好");
			tap(comment.findViewById(R.id.rel_goodscomment_ok));
			Screen.waitForToast("评论成功,谢谢您的评论");
			reload(c);
		}
		tap(row(lv, 1).findViewById(R.id.btn_item_order_comm));
		Screen.waitForToast("您评论过此商品了");
		tap(details.findViewById(R.id.txt_oeder_details_comment));
		OrderCommentActivity comment = Screen.next(details, OrderCommentActivity.class);
		tap(comment.findViewById(R.id.rel_ordercomment_ok));
		Screen.waitForToast("请填写您的评论内容");
		Screen.type(comment, R.id.edt_ordercomment_context, "好");
		tap(comment.findViewById(R.id.rel_ordercomment_ok));
		Screen.waitForToast("评论成功,谢谢您的评论");
		reload(c);
		tap(details.findViewById(R.id.txt_oeder_details_comment));
		Screen.waitForToast("您 已经评论过此订单了");
	}

	/** Back on the order's details: they are queried again. */
	private static void reload(ActivityController<OrderDetailsActivity> c) {
		ListView lv = (ListView) c.get().findViewById(R.id.list_orderdetails);
		// The current adapter instance, which is compared by identity below.
		ListAdapter before = lv.getAdapter();
		c.pause().resume();
		// Only a new adapter counts, so the wait ends once the resumed screen has answered a fresh
		// query.
		Screen.waitFor("the order again", () -> lv.getAdapter() != before);
	}

	@Test
	public void emptyRefundAndReturnFormsAreRefused() {
		// Both forms use order 3; the refund request with no reason is refused.
		TuiInfoActivity ask = Screen.start(TuiInfoActivity.class, new Intent().putExtra("order_id", "3"));
		tap(ask.findViewById(R.id.btn_tuihuoinfo_ok));
		Screen.waitForToast("请您填写退货原因");
		TuiFaActivity send = Screen.start(TuiFaActivity.class, new Intent().putExtra("order_id", "3"));
		// With only the tracking number filled in, the return form is still refused.
		Screen.type(send, R.id.edt_tuidelivergoods_num, "ZT1");
		tap(send.findViewById(R.id.btn_tuidelivergoods_ok));
		Screen.waitForToast("请您填写完整");
		// the server refuses a return before the store agrees
		Screen.type(send, R.id.edt_tuidelivergoods_wuliu, "中通快递");
		tap(send.findViewById(R.id.btn_tuidelivergoods_ok));
		Screen.waitForToast("订单状态不正确");
		// The refusal must leave the order status at 4.
		assertTrue(Screen.call("UserOrderQuery", "req_token", Screen.token(), "order_id", "3").contains("\"order_status\":\"4\""));
	}

	/**
	 * Every tab must empty the list and close its progress dialog, whatever the answer: a success
	 * with no data, an HTML error page, no server at all, or an ended session.
	 */
	@Test
	public void myOrdersTabsEmptyTheListAndCloseTheDialogWhateverTheAnswer() {
		MyOrderActivity orders = orders(R.id.rel_myorder_quan, 3);
		ListView lv = ShoppingJobsTest.orderList(orders);
		HttpServer other = Screen.answerAll("{\"retCode\":\"2000\",\"msg\":\"获取成功\"}"); // no orders: no data
		tap(orders.findViewById(R.id.rel_myorder_daifu));
		Screen.waitForToast("没有订单");
		// The three orders of the all tab are not left behind.
		assertEquals(0, lv.getCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		other.stop(0);
		// A body that is not JSON.
		other = Screen.answerAll("<html>502 Bad Gateway</html>");
		tap(orders.findViewById(R.id.rel_myorder_yifu));
		// Waits for the answer to be handled; no toast is checked in this case.
		Screen.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		other.stop(0); // no server: the request fails
		tap(orders.findViewById(R.id.rel_myorder_wancheng));
		Screen.waitForToast("连接服务器失败...请检查网络");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Sets the http.proxyPort system property to the store server's port, so the next request
		// reaches it again.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// Ends the session, so the all-orders query is answered as expired.
		Screen.expire();
		tap(orders.findViewById(R.id.rel_myorder_quan));
		Screen.expired(orders);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void myOrdersRefreshPulledJustBeforeLeavingIsDropped() {
		ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class, new Intent()).setup();
		ListView lv = ShoppingJobsTest.orderList(c.get());
		// Waits for all three orders, so the refresh starts from a loaded list.
		Screen.waitFor("all orders", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		Screen.closeWhileRefreshing(c, R.id.swip_myorder);
	}

	/**
	 * Every screen that queries on opening must lead back to login once the session has ended. The
	 * session is expired before each start, so every start meets an ended session.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void anEndedSessionLeadsBackToTheLogin() {
		Class<?>[] screens = { MyOrderActivity.class, AddressActivity.class, MyCollectionActivity.class, DeliveryQueryActivity.class };
		for (Class<?> screen : screens) {
			Screen.expire();
			// The same extras, order_id and tag, go to every screen in the list.
			Screen.expired(Screen.start((Class<Activity>) screen, new Intent().putExtra("order_id", "2").putExtra("tag", "2")));
		}
		// forms sent with the ended session
		AddaddressActivity add = Screen.start(AddaddressActivity.class, new Intent().putExtra("tag", "add"));
		// The session ends only after the form has opened, so it is the submit that meets the
		// ended session.
		Screen.expire();
		Screen.type(add, R.id.edt_add_address, "上海市");
		Screen.type(add, R.id.edt_add_name, "王");
		Screen.type(add, R.id.edt_add_phone, "139");
		tap(add.findViewById(R.id.btn_add_ok));
		Screen.expired(add);
		OrderCommentActivity comment = Screen.start(OrderCommentActivity.class, new Intent().putExtra("order_id", "3"));
		// The same order of steps: open the form, end the session, then send.
		Screen.expire();
		Screen.type(comment, R.id.edt_ordercomment_context, "好");
		tap(comment.findViewById(R.id.rel_ordercomment_ok));
		Screen.expired(comment);
	}
}
