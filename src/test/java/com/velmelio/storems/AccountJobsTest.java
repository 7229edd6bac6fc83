package com.velmelio.storems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelio.storems.activity.AboutmeActivity;
import com.velmelio.storems.activity.BuyVipActivity;
import com.velmelio.storems.activity.FeedbackActivity;
import com.velmelio.storems.activity.FindPassActivity;
import com.velmelio.storems.activity.GoodsDetailsActivity;
import com.velmelio.storems.activity.IntegralActivity;
import com.velmelio.storems.activity.LoginActivity;
import com.velmelio.storems.activity.MainActivity;
import com.velmelio.storems.activity.MessageActivity;
import com.velmelio.storems.activity.ModifyUserinfoActivity;
import com.velmelio.storems.activity.MyCollectionActivity;
import com.velmelio.storems.activity.MyOrderActivity;
import com.velmelio.storems.activity.MyStoreActivity;
import com.velmelio.storems.activity.OrderDetailsActivity;
import com.velmelio.storems.activity.RefundActivity;
import com.velmelio.storems.activity.RegistActivity;
import com.velmelio.storems.activity.RegistAgreementActivity;
import com.velmelio.storems.activity.SetActivity;
import com.velmelio.storems.activity.ShoppingCartActivity;
import com.velmelio.storems.activity.StoreDetailsActivity;
import com.velmelio.storems.activity.StoreOrderDetailsActivity;
import com.velmelio.storems.activity.StoreRegistActivity;
import com.velmelio.storems.activity.TheproblemActivity;
import com.velmelio.storems.activity.TravelActivity;
import com.velmelio.storems.activity.UpdatePssdActivity;
import com.velmelio.storems.activity.VipActivity;
import com.velmelio.storems.activity.VouchersActivity;
import com.velmelio.storems.activity.WithdrawalsActivity;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.TxtReader;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StoreServer;

/** The account jobs, each run as a user runs it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private StoreServer server;

	@Before
	public void setUp() {
		server = Screen.serve();
		RongIM.startedChats.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void registerFromTheLoginScreen() {
		LoginActivity login = Screen.start(LoginActivity.class, new Intent());
		Screen.click(login, R.id.txt_login_regist);
		final RegistActivity regist = Screen.next(login, RegistActivity.class);
		Screen.type(regist, R.id.edtTxt_regist_mobile, "13900000009");
		Screen.click(regist, R.id.txt_regist_sendcode);
		Screen.waitForToast("验证码已发送到您的手机，请注意查收");
		Screen.type(regist, R.id.edtTxt_regist_code, server.lastCode("13900000009"));
		Screen.type(regist, R.id.edtTxt_regist_newpssd, "newpass123");
		Screen.type(regist, R.id.edtTxt_regist_surepssd, "newpass123");
		Screen.click(regist, R.id.cheBox_regist_agreement);
		RegistAgreementActivity agreement = Screen.next(regist, RegistAgreementActivity.class);
		String raw = TxtReader.getString(agreement.getResources().openRawResource(R.raw.regist));
		assertEquals(raw, Screen.text(agreement.findViewById(R.id.txt_registagreement)));
		assertTrue(raw.startsWith("用户注册协议"));
		Screen.click(regist, R.id.btn_regist_sure);
		Screen.waitFor("the registration", () -> regist.isFinishing());
		Screen.waitForToast("注册成功");
		Screen.login("13900000009", "newpass123");
		assertFalse(Screen.token().isEmpty());
	}

	@Test
	public void logInCachesTheAccountAndConnectsTheChat() {
		LoginActivity login = Screen.start(LoginActivity.class, new Intent());
		Screen.login(login, "13800000003", "vip123456");
		Screen.waitForToast("登录成功");
		assertEquals(32, Screen.token().length());
		assertEquals("13800000003", cache("r_token"));
		assertEquals("13800000003", cache("rong_id"));
		assertEquals("1", cache("VIP"));
		assertEquals(1111, shadowOf(login).getResultCode());
		assertEquals("13800000003", RongIM.userInfoProvider.getUserInfo("13800000003").getUserId());
	}

	@Test
	public void findThePassword() {
		LoginActivity login = Screen.start(LoginActivity.class, new Intent());
		Screen.click(login, R.id.txt_login_forgetpssd);
		final FindPassActivity find = Screen.next(login, FindPassActivity.class);
		Screen.type(find, R.id.edtTxt_findpssd_mobile, "13800000001");
		Screen.click(find, R.id.txt_findpssd_sendcode);
		Screen.waitForToast("验证码已发送到您的手机，请注意查收");
		Screen.type(find, R.id.edtTxt_findpssd_code, server.lastCode("13800000001"));
		Screen.type(find, R.id.edtTxt_findpssd_newpssd, "found5678");
		Screen.type(find, R.id.edtTxt_findpssd_surepssd, "found5678");
		Screen.click(find, R.id.btn_findpssd_sure);
		Screen.waitFor("the reset", () -> find.isFinishing());
		Screen.waitForToast("密码已重置，请登录");
		refusedLogin("13800000001", "buyer1234", "用户名或密码错误");
		Screen.login("13800000001", "found5678");
	}

	@Test
	public void changeThePasswordFromSettings() {
		Screen.login("13800000001", "buyer1234");
		SetActivity set = Screen.start(SetActivity.class, new Intent());
		Screen.click(set, R.id.rel_set_udatapsd);
		final UpdatePssdActivity update = Screen.next(set, UpdatePssdActivity.class);
		Screen.type(update, R.id.edtTxt_udpssd_oldpssd, "buyer1234");
		Screen.type(update, R.id.edtTxt_udpssd_newpssd, "changed99");
		Screen.type(update, R.id.edtTxt_udpssd_surepssd, "changed99");
		Screen.click(update, R.id.btn_udpssd_sureupdate);
		Screen.waitFor("the change", () -> update.isFinishing());
		Screen.waitForToast("密码修改成功，请重新登录");
		assertEquals("", Screen.token());
		refusedLogin("13800000001", "buyer1234", "用户名或密码错误");
		Screen.login("13800000001", "changed99");
	}

	@Test
	public void mineTabAsksForLoginThenShowsTheUserAndOpensEachEntry() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		main.findViewById(R.id.rb_mine).performClick();
		Intent ask = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), ask.getComponent().getClassName());
		assertTrue(ask.getBooleanExtra("from_home", false));
		Screen.login(Screen.start(LoginActivity.class, ask), "13800000001", "buyer1234");
		c.pause().stop().restart().start().resume();
		main.findViewById(R.id.rb_mine).performClick();
		Screen.tabShows(main, "小买");
		List<String> texts = Screen.texts(main.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("13800000001", "1000.00", "500分")));
		Screen.waitFor("the head picture", () -> ((ImageView) main.findViewById(R.id.image_mine_head)).getDrawable() != null);
		int[] entries = { R.id.rel_mine_myorder, R.id.rel_mine_shouhou, R.id.rel_mine_shopcart, R.id.rel_mine_myshop,
				R.id.rel_mine_daijin, R.id.rel_mine_hongbao, R.id.txt_mine_jifen, R.id.rel_mine_tixian,
				R.id.rel_mine_mycollection, R.id.rel_mine_huiyuan, R.id.rel_mine_set };
		Class<?>[] screens = { MyOrderActivity.class, RefundActivity.class, ShoppingCartActivity.class, MyCollectionActivity.class,
				VouchersActivity.class, TravelActivity.class, IntegralActivity.class, WithdrawalsActivity.class,
				BuyVipActivity.class, StoreRegistActivity.class, SetActivity.class };
		for (int i = 0; i < entries.length; i++) {
			assertEquals(screens[i].getName(), opened(main, entries[i]).getComponent().getClassName());
		}
		assertEquals("1000.00", opened(main, R.id.rel_mine_tixian).getStringExtra("may_money"));
		assertEquals("13800000001", opened(main, R.id.rel_mine_mycollection).getStringExtra("mobile"));
	}

	@Test
	public void mineTabOpensMyStoreForAStoreOwnerAndVipForAVip() {
		MainActivity main = Screen.mine("13800000002", "seller1234").get();
		assertEquals(MyStoreActivity.class.getName(), opened(main, R.id.rel_mine_huiyuan).getComponent().getClassName());
		MainActivity vip = Screen.mine("13800000003", "vip123456").get();
		assertEquals(VipActivity.class.getName(), opened(vip, R.id.rel_mine_mycollection).getComponent().getClassName());
		assertEquals(StoreRegistActivity.class.getName(), opened(vip, R.id.rel_mine_huiyuan).getComponent().getClassName());
	}

	@Test
	public void profileUploadsTheNewHeadAndTheMineTabShowsIt() throws Exception {
		ActivityController<MainActivity> c = Screen.mine("13800000001", "buyer1234", "小买");
		MainActivity main = c.get();
		main.findViewById(R.id.image_mine_head).performClick();
		final ModifyUserinfoActivity modify = Screen.next(main, ModifyUserinfoActivity.class);
		c.pause().stop();
		Screen.pickPhoto(modify, R.id.iamge_userinfo, 100, 100);
		Screen.type(modify, R.id.edt_userinfo_name, "新名字");
		Screen.click(modify, R.id.btn_userinfo_ok);
		Screen.waitFor("the update", () -> modify.isFinishing());
		c.restart().start().resume();
		Screen.tabShows(main, "新名字");
		main.findViewById(R.id.image_mine_head).performClick();
		String head = shadowOf(main).getNextStartedActivity().getStringExtra("head_pic");
		assertTrue(head, head.endsWith(".jpg"));
		HttpURLConnection conn = (HttpURLConnection) new URL("http://203.0.113.10:8080/pictures/ms/" + head).openConnection();
		assertEquals(200, conn.getResponseCode());
		conn.disconnect();
	}

	@Test
	public void settingsVersionAboutFeedbackAndLogout() {
		ActivityController<MainActivity> c = Screen.mine("13800000001", "buyer1234", "小买");
		MainActivity main = c.get();
		main.findViewById(R.id.rel_mine_set).performClick();
		final SetActivity set = Screen.next(main, SetActivity.class);
		Screen.click(set, R.id.rel_set_gengxin);
		Screen.waitForToast("已是最新版本");
		Screen.click(set, R.id.rel_set_aboutme);
		final AboutmeActivity about = Screen.next(set, AboutmeActivity.class);
		final ListView questions = (ListView) about.findViewById(R.id.aboutme_listview);
		Screen.waitFor("the questions", () -> questions.getAdapter() != null && about.findViewById(R.id.about_mai_1) != null
				&& ((TextView) about.findViewById(R.id.about_mai_1)).getText().length() > 0);
		assertTrue(Screen.showing(about, "在线客服", "售后客服", "如何购买商品？", "积分有什么用？"));
		Screen.clickItem(questions, 1);
		TheproblemActivity problem = Screen.next(about, TheproblemActivity.class);
		List<String> shown = Screen.texts(problem.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("如何申请退款？") && shown.get(shown.size() - 1).startsWith("订单完成后"));
		Screen.click(about, R.id.aboutme_mai_jing);
		assertEquals("13900000002", RongIM.startedChats.get(0).getTargetId());
		assertEquals("售后客服", RongIM.startedChats.get(0).getConversationTitle());
		Screen.click(set, R.id.rel_set_feed);
		final FeedbackActivity feedback = Screen.next(set, FeedbackActivity.class);
		Screen.type(feedback, R.id.edt_feedback_context, "希望多一些店铺");
		Screen.click(feedback, R.id.btn_feedback_ok);
		Screen.waitFor("the feedback", () -> feedback.isFinishing());
		Screen.waitForToast("提交成功,谢谢您的反馈");
		Screen.click(set, R.id.btn_Logout);
		Screen.waitFor("the logout", () -> set.isFinishing());
		assertEquals("", Screen.token());
		assertEquals("", cache("r_token"));
		c.pause().stop().restart().start().resume();
		main.findViewById(R.id.rb_mine).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void messagesListSystemAndOrderMessages() {
		Screen.login("13800000001", "buyer1234");
		MainActivity main = Screen.start(MainActivity.class, new Intent());
		main.findViewById(R.id.rb_fragment_content_govaffairs).performClick();
		main.findViewById(R.id.rel_chat_message).performClick();
		final MessageActivity messages = Screen.next(main, MessageActivity.class);
		final ListView list = (ListView) messages.findViewById(R.id.list_mycollection);
		Screen.waitFor("the order messages", () -> list.getAdapter() != null);
		List<String> shown = Screen.texts(messages.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("订单消息", "系统消息", "订单已发货")));
		assertEquals(1, list.getAdapter().getCount());
		Screen.click(messages, R.id.btn_message_sys);
		Screen.waitFor("the system messages", () -> list.getAdapter().getCount() == 2);
		shown = Screen.texts(messages.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.indexOf("积分活动") < shown.indexOf("欢迎使用") && !shown.contains("订单已发货"));
	}

	@Test
	public void chatButtonsStartPrivateChatsThatTheChatTabLists() {
		Screen.login("13800000001", "buyer1234");
		final MainActivity main = Screen.start(MainActivity.class, new Intent());
		final ListView goods = (ListView) main.findViewById(R.id.lv_goods_list);
		Screen.waitFor("the home goods", () -> goods.getAdapter() != null && goods.getAdapter().getCount() > 1);
		Screen.clickItem(goods, 1);
		GoodsDetailsActivity details = Screen.next(main, GoodsDetailsActivity.class);
		chatOnceShown(details, "潮流服饰店", R.id.ll_chat);
		StoreDetailsActivity store = Screen.start(StoreDetailsActivity.class, new Intent().putExtra("sid", "2"));
		chatOnceShown(store, "好味零食铺", R.id.iv_chat);
		OrderDetailsActivity order = Screen.start(OrderDetailsActivity.class, new Intent().putExtra("order_id", "2"));
		chatOnceShown(order, "潮流服饰店", R.id.lin_orderdetails_kefu);
		assertEquals(chats(), 3, RongIM.startedChats.size());
		assertEquals("13800000002", RongIM.startedChats.get(0).getTargetId());
		assertEquals("13800000004", RongIM.startedChats.get(1).getTargetId());
		assertEquals("潮流服饰店", RongIM.startedChats.get(2).getConversationTitle());
		main.findViewById(R.id.rb_fragment_content_govaffairs).performClick();
		final ListView chats = (ListView) main.findViewById(R.id.list_chatpage);
		Screen.waitFor("the conversations", () -> Screen.texts(chats).size() >= 4);
		// one row a person, the latest first
		List<String> rows = Screen.texts(chats);
		assertTrue(rows.toString(), rows.indexOf("潮流服饰店") < rows.indexOf("好味零食铺") && rows.contains("13800000004"));
		assertEquals(2, chats.getAdapter().getCount());
		Screen.clickItem(chats, 1);
		assertEquals(4, RongIM.startedChats.size());
		assertEquals("13800000004", RongIM.startedChats.get(3).getTargetId());
		// the store owner's order screen: a chat with the buyer
		Screen.login("13800000002", "seller1234");
		StoreOrderDetailsActivity sold = Screen.start(StoreOrderDetailsActivity.class, new Intent().putExtra("order_id", "2"));
		chatOnceShown(sold, "13800000001", R.id.lin_store_order_kefu);
		assertEquals("13800000001", RongIM.startedChats.get(4).getTargetId());
	}

	/** Clicks the chat button once the screen shows this text (its data has come). */
	private static void chatOnceShown(Activity a, String text, int id) {
		Screen.shows(a, text);
		Screen.click(a, id);
	}

	private static Intent opened(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	static void refusedLogin(String mobile, String password, String message) {
		final LoginActivity login = Screen.start(LoginActivity.class, new Intent());
		Screen.type(login, R.id.edtTxt_login_username, mobile);
		Screen.type(login, R.id.edtTxt_login_pssword, password);
		Screen.click(login, R.id.btn_login_sure);
		Screen.waitForToast(message);
		assertFalse(login.isFinishing());
	}

	private static String chats() {
		StringBuilder b = new StringBuilder();
		for (Conversation cv : RongIM.startedChats) {
			b.append(cv.getTargetId()).append('/').append(cv.getConversationTitle()).append(' ');
		}
		return b.toString();
	}

	private static String cache(String key) {
		return CacheUtils.getString(Screen.app(), key, "");
	}
}
