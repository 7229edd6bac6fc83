/*
 * Runs the refusals and error paths of registration, login, password reset, password change, the
 * profile and logged-out use through real activities under Robolectric, against a StoreServer
 * started fresh for each test. Most checks made on the device are driven with tap, which clicks
 * and expects its toast at once. Refusals that need the server's answer are awaited with
 * Screen.waitForToast. Some tests stop or restart the server partway through to make calls fail or
 * leave the cached token stale. Outcomes are read from toasts, whether the activity is finishing,
 * the stored token and RongIM.startedChats.
 */
package com.velmelio.storems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.velmelio.storems.activity.AboutmeActivity;
import com.velmelio.storems.activity.FeedbackActivity;
import com.velmelio.storems.activity.FindPassActivity;
import com.velmelio.storems.activity.GoodsDetailsActivity;
import com.velmelio.storems.activity.LoginActivity;
import com.velmelio.storems.activity.MainActivity;
import com.velmelio.storems.activity.MessageActivity;
import com.velmelio.storems.activity.ModifyUserinfoActivity;
import com.velmelio.storems.activity.RegistActivity;
import com.velmelio.storems.activity.UpdatePssdActivity;

import io.rong.imkit.RongIM;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StoreServer;

/** The checks, refusals and error paths that the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	/**
	 * The current server; tests that restart it reassign this field so tearDown stops the live
	 * instance.
	 */
	private StoreServer server;

	@Before
	public void setUp() {
		// The seeded accounts used below, such as 13800000001 with buyer1234, come from this
		// server.
		server = Screen.serve();
		// startedChats is static on RongIM, so it is cleared here to make the isEmpty checks
		// depend on this test alone.
		RongIM.startedChats.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void registerRefusesWhatItsChecksAndTheServerRefuse() {
		RegistActivity regist = Screen.start(RegistActivity.class, new Intent());
		// Nothing has been typed yet, yet the agreement refusal comes first: the agreement is
		// checked before any field on confirm.
		tap(regist, R.id.btn_regist_sure, "您还没有阅读注册协议");
		// Sending a code checks the mobile number on its own, even while the agreement is
		// unticked.
		tap(regist, R.id.txt_regist_sendcode, "手机号不能为空");
		// Ten digits, so the number passes the empty check and fails the 11-digit length check.
		Screen.type(regist, R.id.edtTxt_regist_mobile, "1390000000");
		tap(regist, R.id.txt_regist_sendcode, "手机号长度不为11位数字");
		Screen.click(regist, R.id.cheBox_regist_agreement);
		Screen.type(regist, R.id.edtTxt_regist_mobile, "13800000002");
		// Seven characters, one short of the 8-character minimum.
		Screen.type(regist, R.id.edtTxt_regist_newpssd, "short12");
		Screen.type(regist, R.id.edtTxt_regist_surepssd, "short12");
		tap(regist, R.id.btn_regist_sure, "密码长度不能小于8位");
		// The new password is now 9 characters but the confirmation still holds short12, so the
		// mismatch check fires.
		Screen.type(regist, R.id.edtTxt_regist_newpssd, "longer123");
		tap(regist, R.id.btn_regist_sure, "新密码与确认密码不一致");
		Screen.type(regist, R.id.edtTxt_regist_surepssd, "longer123");
		tap(regist, R.id.btn_regist_sure, "验证码不能为空");
		Screen.click(regist, R.id.txt_regist_sendcode);
		Screen.waitForToast("验证码已发送到您的手机，请注意查收");
		// The leading x makes the code wrong while keeping it non-empty, so the server's code
		// check is reached rather than the empty check.
		Screen.type(regist, R.id.edtTxt_regist_code, "x" + server.lastCode("13800000002"));
		Screen.click(regist, R.id.btn_regist_sure);
		Screen.waitForToast("验证码错误");
		// a number that has an account already, with the right code
		Screen.type(regist, R.id.edtTxt_regist_code, server.lastCode("13800000002"));
		Screen.click(regist, R.id.btn_regist_sure);
		Screen.waitForToast("该手机号已注册");
		// A server refusal keeps the registration screen open.
		assertFalse(regist.isFinishing());
		// unticking the agreement refuses again
		Screen.click(regist, R.id.cheBox_regist_agreement);
		tap(regist, R.id.btn_regist_sure, "您还没有阅读注册协议");
	}

	@Test
	public void loginRefusesEmptyShortAndWrongPasswords() {
		LoginActivity login = Screen.start(LoginActivity.class, new Intent());
		tap(login, R.id.btn_login_sure, "手机号不能为空");
		Screen.type(login, R.id.edtTxt_login_username, "13800000001");
		tap(login, R.id.btn_login_sure, "密码不能为空");
		// Seven characters: the length check refuses before any request.
		Screen.type(login, R.id.edtTxt_login_pssword, "buyer12");
		tap(login, R.id.btn_login_sure, "密码长度不能小于8位");
		// A known number with a wrong password and an unknown number give the same message.
		AccountJobsTest.refusedLogin("13800000001", "buyer12345", "用户名或密码错误");
		AccountJobsTest.refusedLogin("13900000000", "buyer1234", "用户名或密码错误");
		// A refused login leaves the token empty (an empty string, not null) and starts no chat.
		assertEquals("", Screen.token());
		assertTrue(RongIM.startedChats.isEmpty());
	}

	@Test
	public void aLoginWhoseChatDoesNotConnectClosesItsDialog() {
		// the login runs in a process of the app other than its main one: the chat is not connected there
		ActivityManager am = (ActivityManager) Screen.app().getSystemService(Context.ACTIVITY_SERVICE);
		// A single running process whose name has the :push suffix and this test's pid makes the
		// app see itself outside its main process.
		shadowOf(am).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo("com.velmelio.storems:push", Process.myPid(), null)));
		LoginActivity login = Screen.start(LoginActivity.class, new Intent());
		Screen.type(login, R.id.edtTxt_login_username, "13800000001");
		Screen.type(login, R.id.edtTxt_login_pssword, "buyer1234");
		Screen.click(login, R.id.btn_login_sure);
		Screen.waitForToast("登录成功");
		// Even though the login succeeds, the progress dialog must be closed when the chat cannot
		// connect.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void findPasswordRefusesWrongCodesUnknownNumbersAndTooManyCodes() {
		FindPassActivity find = Screen.start(FindPassActivity.class, new Intent());
		tap(find, R.id.btn_findpssd_sure, "手机号不能为空");
		Screen.type(find, R.id.edtTxt_findpssd_mobile, "13900000000");
		tap(find, R.id.btn_findpssd_sure, "新密码不能为空");
		Screen.type(find, R.id.edtTxt_findpssd_newpssd, "newpass1");
		// Both are 8 characters, so only the mismatch check can refuse.
		Screen.type(find, R.id.edtTxt_findpssd_surepssd, "newpass2");
		tap(find, R.id.btn_findpssd_sure, "新密码与确认密码不一致");
		Screen.type(find, R.id.edtTxt_findpssd_surepssd, "newpass1");
		tap(find, R.id.btn_findpssd_sure, "验证码不能为空");
		// an unregistered number passes the code but not the reset
		Screen.click(find, R.id.txt_findpssd_sendcode);
		Screen.waitForToast("验证码已发送到您的手机，请注意查收");
		// The issued code is correct, so the refusal comes from the reset itself.
		Screen.type(find, R.id.edtTxt_findpssd_code, server.lastCode("13900000000"));
		Screen.click(find, R.id.btn_findpssd_sure);
		Screen.waitForToast("该手机号未注册");
		Screen.type(find, R.id.edtTxt_findpssd_code, "x" + server.lastCode("13900000000"));
		Screen.click(find, R.id.btn_findpssd_sure);
		Screen.waitForToast("验证码错误");
		// four more codes today (the link comes back after its 60 s), then the sixth is refused
		for (int i = 0; i < 4; i++) {
			// Advancing the main looper past the 60 s countdown makes the send link clickable
			// again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
			assertTrue(find.findViewById(R.id.txt_findpssd_sendcode).isClickable());
			// Clears the recorded toasts so the same text left by the previous round cannot
			// satisfy the wait.
			ShadowToast.reset();
			Screen.click(find, R.id.txt_findpssd_sendcode);
			Screen.waitForToast("验证码已发送到您的手机，请注意查收");
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		Screen.click(find, R.id.txt_findpssd_sendcode);
		Screen.waitForToast("获取失败，每个手机号每天只可以获取五次验证码");
		// After the refusal the link stays clickable, so no countdown is left running.
		assertTrue(find.findViewById(R.id.txt_findpssd_sendcode).isClickable());
		assertFalse(find.isFinishing());
	}

	@Test
	public void changePasswordRefusesAWrongOldPasswordAndKeepsTheLogin() {
		// Changing the password needs a session.
		Screen.login("13800000001", "buyer1234");
		UpdatePssdActivity update = Screen.start(UpdatePssdActivity.class, new Intent());
		tap(update, R.id.btn_udpssd_sureupdate, "原密码不能为空");
		Screen.type(update, R.id.edtTxt_udpssd_oldpssd, "wrong1234");
		// The old password is not checked on the device; only the server can reject it.
		Screen.type(update, R.id.edtTxt_udpssd_newpssd, "short");
		tap(update, R.id.btn_udpssd_sureupdate, "新密码长度不能小于8");
		Screen.type(update, R.id.edtTxt_udpssd_newpssd, "changed99");
		tap(update, R.id.btn_udpssd_sureupdate, "确认密码不能为空");
		Screen.type(update, R.id.edtTxt_udpssd_surepssd, "changed99");
		Screen.click(update, R.id.btn_udpssd_sureupdate);
		Screen.waitForToast("原密码错误");
		assertFalse(update.isFinishing());
		// The token survives the refused change.
		assertFalse(Screen.token().isEmpty());
		// The new password was never applied, so logging in with it fails.
		AccountJobsTest.refusedLogin("13800000001", "changed99", "用户名或密码错误");
	}

	@Test
	public void anExpiredLoginLeadsBackToTheLoginScreen() {
		Screen.login("13800000001", "buyer1234");
		// the server restarts: its sessions are gone, the cached token is stale
		server.stop();
		// The new server has no sessions, so the token cached by the login above is stale.
		server = Screen.serve();
		MainActivity main = Screen.start(MainActivity.class, new Intent());
		// Opening Mine asks the server with the stale token; the refusal clears the token and
		// opens the login screen with from_home set.
		main.findViewById(R.id.rb_mine).performClick();
		Screen.waitForToast("登录已失效,请重新登录");
		assertEquals("", Screen.token());
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("from_home", false));

		Screen.login("13800000001", "buyer1234");
		server.stop();
		server = Screen.serve();
		// Clears earlier toasts so Screen.expired judges only what MessageActivity shows.
		ShadowToast.reset();
		Screen.expired(Screen.start(MessageActivity.class, new Intent()));
	}

	@Test
	public void withoutLoginTheTabsAndScreensOpenTheLoginScreen() {
		MainActivity main = Screen.start(MainActivity.class, new Intent());
		// Both tabs need a login and should open the login screen marked from_home.
		int[] tabs = { R.id.rb_fragment_content_govaffairs, R.id.rb_mine };
		for (int tab : tabs) {
			main.findViewById(tab).performClick();
			Intent login = shadowOf(main).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertTrue(login.getBooleanExtra("from_home", false));
		}
		MessageActivity messages = Screen.start(MessageActivity.class, new Intent());
		assertEquals(LoginActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
		GoodsDetailsActivity goods = Screen.start(GoodsDetailsActivity.class, new Intent().putExtra("goods_id", "1").putExtra("store_id", "1"));
		Screen.click(goods, R.id.ll_chat);
		assertEquals(LoginActivity.class.getName(), shadowOf(goods).getNextStartedActivity().getComponent().getClassName());
		assertTrue(RongIM.startedChats.isEmpty());
		FeedbackActivity feedback = Screen.start(FeedbackActivity.class, new Intent());
		// Feedback checks its content before the login: an empty text is refused on the device
		// first.
		tap(feedback, R.id.btn_feedback_ok, "请填写您的建议");
		Screen.type(feedback, R.id.edt_feedback_context, "建议");
		Screen.click(feedback, R.id.btn_feedback_ok);
		assertEquals(LoginActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void profileNeedsAHeadAndAName() {
		// This account is used for the missing-head refusal, so the head check is reached before
		// the name check.
		ModifyUserinfoActivity modify = profileOf("13800000003", "vip123456", "VIP会员");
		tap(modify, R.id.btn_userinfo_ok, "请选择头像");
		modify = profileOf("13800000001", "buyer1234", "小买");
		// Clearing the name lets the head check pass for this account so the name check is
		// reached.
		Screen.type(modify, R.id.edt_userinfo_name, "");
		tap(modify, R.id.btn_userinfo_ok, "请填写您的昵称");
		assertFalse(modify.isFinishing());
	}

	@Test
	public void aFailedHeadUploadClosesItsDialog() {
		ModifyUserinfoActivity modify = profileOf("13800000001", "buyer1234", "小买");
		// Stopping the server makes the head upload fail.
		server.stop();
		Screen.pickPhoto(modify, R.id.iamge_userinfo, 100, 100); // waits until the dialog has closed
	}

	@Test
	public void aboutStartsNoChatWhenTheContactsHaveNotCome() {
		Screen.login("13800000001", "buyer1234");
		// With the server gone after the login, the contacts never arrive, so the tap below has no
		// one to chat with.
		server.stop();
		AboutmeActivity about = Screen.start(AboutmeActivity.class, new Intent());
		Screen.click(about, R.id.aboutme_mai_lei);
		assertTrue(RongIM.startedChats.isEmpty());
	}

	/** Logs in and opens the profile from the head picture of the Mine tab. */
	private static ModifyUserinfoActivity profileOf(String mobile, String password, String name) {
		MainActivity main = Screen.mine(mobile, password, name).get();
		// The head picture on the Mine tab opens the profile screen.
		main.findViewById(R.id.image_mine_head).performClick();
		return Screen.next(main, ModifyUserinfoActivity.class);
	}

	/** Taps the view and checks the toast that it shows at once. */
	private static void tap(Activity a, int id, String toast) {
		Screen.click(a, id);
		// Screen.toast expects the toast already shown, so tap suits checks made before any server
		// call.
		Screen.toast(toast);
	}
}
