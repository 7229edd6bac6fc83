/*
 * Drives the app's money and membership screens under Robolectric, starting each job from the Mine
 * tab of a logged-in MainActivity. Each test checks what the screens show, the toasts they raise
 * and what the replacement server holds afterwards. A fresh StoreServer starts before each test
 * and is stopped after it, so a withdrawal or a spent coupon does not carry into the next test.
 * The call helper posts the same forms the app posts and fails unless retCode is "2000", so it can
 * check the server side of a UI step. PayTask.orders and IWXAPI.sentRequests record what the app
 * hands to the payment and sharing libraries; tests read only the entries added after they note
 * the size or clear the list.
 */
package com.velmelio.storems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.velmelio.storems.activity.BindingZFBActivity;
import com.velmelio.storems.activity.BuyVipActivity;
import com.velmelio.storems.activity.IntegralActivity;
import com.velmelio.storems.activity.LoginActivity;
import com.velmelio.storems.activity.MainActivity;
import com.velmelio.storems.activity.PosterActivity;
import com.velmelio.storems.activity.TravelActivity;
import com.velmelio.storems.activity.VipActivity;
import com.velmelio.storems.activity.VipthewayActivity;
import com.velmelio.storems.activity.VouchersActivity;
import com.velmelio.storems.activity.WithdrawalsActivity;
import com.velmelio.storems.activity.WithdrawalsDetailsActivity;
import com.velmelio.storems.utils.CacheUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StoreServer;

/**
 * Money and membership: withdrawals and the Alipay account, points, vouchers and red packets, VIP;
 * each job from the Mine tab of the main screen, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

	/**
	 * Set in setUp and stopped in tearDown; buyVipChecks and
	 * couponListsCloseTheirProgressWhenTheServerIsDown also stop it partway so that later requests
	 * fail.
	 */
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
	public void withdrawalShowsFiguresAndLowersTheWithdrawableAmount() {
		MainActivity main = Screen.mine("13800000003", "vip123456").get();
		main.findViewById(R.id.rel_mine_tixian).performClick();
		ActivityController<WithdrawalsActivity> wc = Screen.open(main, WithdrawalsActivity.class);
		final WithdrawalsActivity w = wc.get();
		// These are the two figures this account starts with.
		Screen.shows(w, "500.00", "300.00");
		Screen.click(w, R.id.btn_withdraw_ok);
		final WithdrawalsDetailsActivity d = Screen.next(w, WithdrawalsDetailsActivity.class);
		assertTrue(Screen.showing(d, "500.00"));
		Screen.type(d, R.id.edt_withdetails_context, "300.005"); // rounded to cents once
		Screen.click(d, R.id.btn_withdetails_ok);
		Screen.waitForToast("提现申请已提交");
		assertTrue(d.isFinishing());
		// back on the withdrawals screen: the new figures and the request in progress
		wc.pause().resume();
		// 199.99 is 500.00 − 300.01, where 300.01 is the typed 300.005 rounded to cents, and the
		// pending request shows the same 300.01.
		Screen.shows(w, "199.99", "提现中(提现金额:300.01元)");
		Screen.click(w, R.id.btn_withdraw_ok);
		// While the first request is pending, a second withdrawal is refused and no screen is
		// started.
		assertTrue(ShadowToast.showedToast("您的上次提现正在处理中,请耐心等待..."));
		assertNull(shadowOf(w).getNextStartedActivity());
	}

	@Test
	public void bindAlipayAccountBeforeWithdrawing() throws Exception {
		// A freshly registered user has no Alipay account, so the withdrawal button refuses until
		// one is bound.
		Screen.register(server, "13900000009", "newuser123");
		MainActivity main = Screen.mine("13900000009", "newuser123").get();
		main.findViewById(R.id.rel_mine_tixian).performClick();
		WithdrawalsActivity w = Screen.next(main, WithdrawalsActivity.class);
		Screen.click(w, R.id.btn_withdraw_ok);
		assertTrue(ShadowToast.showedToast("您还没有绑定您的支付宝,请先绑定在提现"));
		assertNull(shadowOf(w).getNextStartedActivity());

		Screen.click(w, R.id.rel_withdraw_bang);
		BindingZFBActivity b = Screen.next(w, BindingZFBActivity.class);
		Screen.click(b, R.id.btn_binding_ok);
		// The empty form is refused; the toast is checked at once, with no wait for a server
		// answer.
		assertTrue(ShadowToast.showedToast("请信息填写完整"));
		Screen.type(b, R.id.edt_binding_name, "新用户");
		Screen.type(b, R.id.edt_binding_bank, "new@example.com");
		Screen.click(b, R.id.btn_binding_ok);
		Screen.waitForToast("绑定成功");
		assertTrue(b.isFinishing());
		// UserQuery reads the account back from the server, showing the binding reached it and not
		// only the screen.
		JSONObject user = call("UserQuery", "req_token", Screen.token()).getJSONObject("data");
		assertEquals("新用户", user.getString("name"));
		assertEquals("new@example.com", user.getString("alipay"));
		// the binding screen shows the account again, and the withdrawal opens
		Screen.click(w, R.id.rel_withdraw_bang);
		// This is a new BindingZFBActivity, and its account field is already filled with the saved
		// account.
		assertEquals("new@example.com", Screen.text(Screen.next(w, BindingZFBActivity.class).findViewById(R.id.edt_binding_bank)));
		Screen.click(w, R.id.btn_withdraw_ok);
		// With an account bound, the same withdrawal button now opens the details screen.
		Screen.next(w, WithdrawalsDetailsActivity.class);
	}

	@Test
	public void exchangePointsForACoupon() {
		ActivityController<MainActivity> mc = Screen.mine("13800000001", "buyer1234");
		final MainActivity main = mc.get();
		// The buyer starts with 500 points, and the coupon in row 1 costs 50, which leaves the 450
		// checked after the exchange.
		assertTrue(Screen.showing(main, "500分"));
		main.findViewById(R.id.txt_mine_jifen).performClick();
		IntegralActivity in = Screen.next(main, IntegralActivity.class);
		ListView list = list(in, R.id.list_integral);
		// Three coupons are offered; the helper waits until all three rows are laid out.
		assertEquals(3, list.getChildCount());
		assertEquals("[￥5, 好味零食铺, 兑换所需积分 : 50, 有效期 : 15天, 兑换]", Screen.texts(list.getChildAt(1)).toString());
		list.getChildAt(1).findViewById(R.id.item_txt_integral_duihuan).performClick();
		Screen.waitForToast("兑换成功");
		assertTrue(in.isFinishing());
		// the Mine tab reloads the points; the coupon is among the vouchers
		mc.pause().resume();
		Screen.shows(main, "450分");
		main.findViewById(R.id.rel_mine_daijin).performClick();
		ListView vouchers = list(Screen.next(main, VouchersActivity.class), R.id.list_vouchers);
		// After the exchange there are three vouchers, and the new ￥5 one is listed first and
		// unused.
		assertEquals(3, vouchers.getChildCount());
		assertTrue(Screen.texts(vouchers.getChildAt(0)).containsAll(List.of("￥5", "好味零食铺", "未使用")));
	}

	@Test
	public void vouchersAndRedPacketsShowTheirStates() throws Exception {
		MainActivity main = Screen.mine("13800000001", "buyer1234").get();
		// the red packet of store 1 used on an order
		call("CartInsert", "req_token", Screen.token(), "sid", "1", "goods_id", "2", "number", "1", "spe", "黑色 L");
		// The order uses coupon 1 of store 1, so that red packet becomes used before the new one
		// is exchanged.
		call("UserOrderCreate", "req_token", Screen.token(), "carts", "1", "addr_id", "1", "coupons", "1");
		call("CouponExchange", "req_token", Screen.token(), "coupon_id", "1"); // and a new one of it

		main.findViewById(R.id.rel_mine_daijin).performClick();
		VouchersActivity v = Screen.next(main, VouchersActivity.class);
		ListView vouchers = list(v, R.id.list_vouchers);
		// Two vouchers are shown: a usable one and one past its date, whose expired badge shows
		// and whose unused label is hidden.
		assertEquals(2, vouchers.getChildCount());
		View usable = vouchers.getChildAt(0), expired = vouchers.getChildAt(1);
		assertEquals("[￥30, 数码生活馆, 店内满 300元可兑换30元, 期限截止至 :2100-01-01, 未使用]", Screen.texts(usable).toString());
		assertEquals(View.GONE, usable.findViewById(R.id.item_image_vouchers_guoqi).getVisibility());
		assertTrue(Screen.texts(expired).contains("期限截止至 :2023-11-29"));
		assertEquals(View.VISIBLE, expired.findViewById(R.id.item_image_vouchers_guoqi).getVisibility());
		assertEquals(View.GONE, expired.findViewById(R.id.item_txt_vouchers_weiyong).getVisibility());
		// the list scrolls: the expired coupon's row is reused for the usable one
		View reused = vouchers.getAdapter().getView(0, expired, vouchers);
		// Passing the expired row as convertView checks that the adapter resets both visibilities
		// instead of keeping that row's state.
		assertEquals(View.GONE, reused.findViewById(R.id.item_image_vouchers_guoqi).getVisibility());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.item_txt_vouchers_weiyong).getVisibility());
		Screen.clickItem(vouchers, 0);
		Screen.next(v, PosterActivity.class);

		main.findViewById(R.id.rel_mine_hongbao).performClick();
		TravelActivity t = Screen.next(main, TravelActivity.class);
		ListView packets = list(t, R.id.list_trvel);
		// Two red packets: the new unused one first, and the one spent on the order second with
		// its label greyed to rgb(153, 153, 153).
		assertEquals(2, packets.getChildCount());
		TextView unused = (TextView) packets.getChildAt(0).findViewById(R.id.item_txt_vouchers_weiyong);
		TextView used = (TextView) packets.getChildAt(1).findViewById(R.id.item_txt_vouchers_weiyong);
		assertTrue(Screen.texts(packets.getChildAt(1)).contains("店内满 100元可兑换10元"));
		assertEquals(Color.rgb(153, 153, 153), used.getCurrentTextColor());
		int plain = unused.getCurrentTextColor();
		packets.getAdapter().getView(0, packets.getChildAt(1), packets); // the used packet's row reused for the new one
		// used belongs to the reused row, so after getView it must have the colour of an unused
		// label.
		assertEquals(plain, used.getCurrentTextColor());
		Screen.clickItem(packets, 0);
		Screen.next(t, PosterActivity.class);
	}

	@Test
	public void buyVipSendsTheApplicationAndStaysNormalWhenUnpaid() throws Exception {
		MainActivity main = Screen.mine("13800000001", "buyer1234").get();
		main.findViewById(R.id.rel_mine_mycollection).performClick();
		BuyVipActivity b = Screen.next(main, BuyVipActivity.class);
		assertEquals("王小买", Screen.text(b.findViewById(R.id.edt_buyvip_name)));
		assertEquals("13800000001", Screen.text(b.findViewById(R.id.edt_buyvip_phone)));
		fillVipForm(b, "13800000003");
		// The orders handed to PayTask before this click are counted, so the order from this click
		// sits at index paid.
		int paid = PayTask.orders.size();
		Screen.click(b, R.id.btn_buyvip_ok);
		Screen.waitForToast("支付失败6001");
		// The order sent to PayTask carries total_fee "699".
		assertTrue(PayTask.orders.get(paid).contains("total_fee=\"699\"&notify_url"));
		JSONObject user = call("UserQuery", "req_token", Screen.token()).getJSONObject("data");
		// Payment failed, so the user stays type "0", though the application's fields were saved
		// on the server.
		assertEquals("0", user.getString("type"));
		assertEquals("110101199001011234", user.getString("id_card"));
		assertEquals("13800000003", user.getString("vip_rec_mobile"));
		// The uploaded ID card photo is stored as a .jpg file name.
		assertTrue(user.getString("vip_photo").endsWith(".jpg"));
		// A failed payment leaves the form open.
		assertFalse(b.isFinishing());
	}

	@Test
	public void vipScreenSharesTheReferralCode() {
		MainActivity main = Screen.mine("13800000003", "vip123456").get();
		main.findViewById(R.id.rel_mine_mycollection).performClick();
		VipActivity v = Screen.next(main, VipActivity.class);
		assertEquals("[返回, 赵会员, 2, 5, 13800000003, 66.00, 分享]", Screen.texts(v.getWindow().getDecorView()).toString());
		// Cleared so that index 0 is the request sent by this share.
		IWXAPI.sentRequests.clear();
		Screen.click(v, R.id.txt_vip_share);
		PopupWindow popup = shadowOf(Screen.app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// In the share popup, btn_pick_photo sends to the WeChat timeline and closes the popup.
		popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		assertFalse(popup.isShowing());
		SendMessageToWX.Req req = IWXAPI.sentRequests.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		// The shared title carries the referral code, which is this VIP's mobile number.
		assertEquals("100元红包已到账,下载查看。vip推荐码:13800000003", req.message.title);

		// VipthewayActivity: no screen of the app opens it; it opens and closes
		VipthewayActivity way = Screen.start(VipthewayActivity.class, new Intent().putExtra("pic", "vip/way.html"));
		Screen.click(way, R.id.image_viptheway_back);
		assertTrue(way.isFinishing());
	}

	/* ---------- rules and error paths ---------- */

	@Test
	public void withdrawalAmountChecks() {
		MainActivity main = Screen.mine("13800000001", "buyer1234").get();
		main.findViewById(R.id.rel_mine_tixian).performClick();
		WithdrawalsActivity w = Screen.next(main, WithdrawalsActivity.class);
		Screen.click(w, R.id.btn_withdraw_ok);
		WithdrawalsDetailsActivity d = Screen.next(w, WithdrawalsDetailsActivity.class);
		Screen.click(d, R.id.btn_withdetails_ok);
		Screen.toast("请输入提现金额");
		// A lone dot counts as no amount and gets the same toast as an empty field.
		Screen.type(d, R.id.edt_withdetails_context, ".");
		Screen.click(d, R.id.btn_withdetails_ok);
		Screen.toast("请输入提现金额");
		Screen.type(d, R.id.edt_withdetails_context, "199.5");
		Screen.click(d, R.id.btn_withdetails_ok);
		// 199.5 is under the 200 minimum; this toast is checked at once, while the refusal of
		// 1000.01 as over the balance is awaited with waitForToast.
		assertTrue(ShadowToast.showedToast("请输入不小于200的提现金额"));
		Screen.type(d, R.id.edt_withdetails_context, "1000.01");
		Screen.click(d, R.id.btn_withdetails_ok);
		Screen.waitForToast("可提现余额不足");
		// A refused amount leaves the details screen open.
		assertFalse(d.isFinishing());
	}

	@Test
	public void tooFewPointsAreRefused() {
		// This seller has too few points for the first coupon, which needs 100.
		MainActivity main = Screen.mine("13800000004", "seller2345").get();
		main.findViewById(R.id.txt_mine_jifen).performClick();
		IntegralActivity in = Screen.next(main, IntegralActivity.class);
		list(in, R.id.list_integral).getChildAt(0).findViewById(R.id.item_txt_integral_duihuan).performClick();
		Screen.waitForToast("积分不足，兑换需要100积分");
		assertFalse(in.isFinishing());
	}

	@Test
	public void buyVipChecks() throws Exception {
		MainActivity main = Screen.mine("13800000001", "buyer1234").get();
		main.findViewById(R.id.rel_mine_mycollection).performClick();
		BuyVipActivity b = Screen.next(main, BuyVipActivity.class);
		Screen.type(b, R.id.edt_buyvip_id_card, "110101199001011234");
		Screen.type(b, R.id.edt_buyvip_email, "buyer@example.com");
		Screen.click(b, R.id.btn_buyvip_ok);
		assertTrue(ShadowToast.showedToast("请填写完整"));
		Screen.type(b, R.id.edt_buyvip_vip_rec_mobile, "13800000003");
		Screen.click(b, R.id.btn_buyvip_ok);
		assertTrue(ShadowToast.showedToast("请选择身份证照片"));
		// the server refuses a referrer who is no user
		fillVipForm(b, "13911112222");
		int paid = PayTask.orders.size();
		Screen.click(b, R.id.btn_buyvip_ok);
		Screen.waitForToast("推荐人不存在");
		// No new order reached PayTask, so the server's refusal of the referrer stops the payment
		// before it starts.
		assertEquals(paid, PayTask.orders.size());
		// another photo, and its upload fails: the progress closes (pickPhoto waits for it)
		server.stop();
		Screen.pickPhoto(b, R.id.image_buy_vip_idcard, 40, 60);
	}

	@Test
	public void couponListsCloseTheirProgressWhenTheServerIsDown() {
		MainActivity main = Screen.mine("13800000001", "buyer1234").get();
		// Lets the Mine tab's own requests finish before the server goes down, so only each opened
		// screen's request fails.
		Screen.settle();
		server.stop();
		int[] entries = { R.id.txt_mine_jifen, R.id.rel_mine_daijin, R.id.rel_mine_hongbao };
		Class<?>[] screens = { IntegralActivity.class, VouchersActivity.class, TravelActivity.class };
		for (int i = 0; i < entries.length; i++) {
			// Reset each round so an earlier round's failure toast cannot satisfy waitForToast.
			ShadowToast.reset();
			main.findViewById(entries[i]).performClick();
			Screen.next(main, screens[i].asSubclass(Activity.class));
			// Taken right after the screen opens, so it is that screen's loading dialog, which
			// must be closed once the failure toast appears.
			Dialog progress = ShadowDialog.getLatestDialog();
			Screen.waitForToast("连接服务器失败...请检查网络");
			assertFalse(progress.isShowing());
		}
	}

	@Test
	public void pointsOpenedLoggedOutLoadAfterTheLogin() {
		MainActivity main = Screen.mine("13800000001", "buyer1234").get();
		CacheUtils.putString(Screen.app(), "req_token", ""); // logged out meanwhile
		main.findViewById(R.id.txt_mine_jifen).performClick();
		IntegralActivity in = Screen.next(main, IntegralActivity.class);
		// With no token, no progress is left showing, and the screen starts LoginActivity for a
		// result instead of loading.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Robolectric only records the started intent, so the login screen is started from it
		// here.
		LoginActivity login = Screen.start(LoginActivity.class, shadowOf(in).getNextStartedActivityForResult().intent);
		Screen.login(login, "13800000001", "buyer1234");
		Screen.back(in, login);
		// Once the login result comes back, the list loads the same three coupons as a logged-in
		// open.
		assertEquals(3, list(in, R.id.list_integral).getChildCount());
	}

	@Test
	public void expiredLoginLeadsToTheLogin() {
		MainActivity main = Screen.mine("13800000001", "buyer1234").get();
		main.findViewById(R.id.rel_mine_tixian).performClick();
		WithdrawalsActivity w = Screen.next(main, WithdrawalsActivity.class);
		Screen.click(w, R.id.btn_withdraw_ok);
		WithdrawalsDetailsActivity d = Screen.next(w, WithdrawalsDetailsActivity.class);
		Screen.click(w, R.id.rel_withdraw_bang);
		BindingZFBActivity b = Screen.next(w, BindingZFBActivity.class);
		// expire is called again before each action, and each action is followed by Screen.expired
		// on the screen that sent the request.
		Screen.expire();
		Screen.type(d, R.id.edt_withdetails_context, "300");
		Screen.click(d, R.id.btn_withdetails_ok);
		Screen.expired(d);
		Screen.expire();
		Screen.click(b, R.id.btn_binding_ok);
		Screen.expired(b);
		// Opening each of these screens with an expired login must end in the login as well.
		int[] entries = { R.id.rel_mine_tixian, R.id.rel_mine_daijin, R.id.rel_mine_hongbao };
		Class<?>[] screens = { WithdrawalsActivity.class, VouchersActivity.class, TravelActivity.class };
		for (int i = 0; i < entries.length; i++) {
			Screen.expire();
			main.findViewById(entries[i]).performClick();
			Screen.expired(Screen.next(main, screens[i].asSubclass(Activity.class)));
		}
	}

	/* ---------- helpers ---------- */

	/** The list, once the server's answer has filled it and it has laid out its rows. */
	private static ListView list(Activity a, int id) {
		final ListView list = (ListView) a.findViewById(id);
		// All rows are laid out once the child count equals the adapter's count; an adapter with
		// no items passes as soon as it is set.
		Screen.waitFor("the list", () -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
		return list;
	}

	/** Fills the rest of the buy-VIP form and picks the ID card photo (gallery, then crop), which is uploaded. */
	private static void fillVipForm(BuyVipActivity b, String referrer) {
		Screen.type(b, R.id.edt_buyvip_id_card, "110101199001011234");
		Screen.type(b, R.id.edt_buyvip_email, "buyer@example.com");
		Screen.type(b, R.id.edt_buyvip_vip_rec_mobile, referrer);
		// The photo is picked last, once the text fields are filled.
		Screen.pickPhoto(b, R.id.image_buy_vip_idcard, 40, 60);
	}

	/** Posts a form to the server, as the app does; fails unless it answers 2000. */
	private static JSONObject call(String name, String... form) throws Exception {
		// Screen.call returns the reply as text, which is parsed here.
		JSONObject reply = new JSONObject(Screen.call(name, form));
		// The failure message carries the form name and the whole reply, so a failing call shows
		// what the server answered.
		assertEquals(name + ": " + reply, "2000", reply.getString("retCode"));
		return reply;
	}
}
