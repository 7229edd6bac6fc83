/*
 * Walks the store owner's jobs through real screens under Robolectric, against a StoreServer
 * started before each test and stopped after it. The jobs are opening a store, editing its info
 * and goods, shipping an order the buyer then traces, refunds, and the customer list. A second
 * part tests what those jobs rest on: form checks, order states, stale and refused actions, ended
 * logins and failed requests. The helpers at the end find list rows by their text, wait for a
 * tab's new list, add specifications through their dialog and long-press grid items, while Screen
 * supplies logins, navigation, toasts and waits.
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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelio.storems.activity.ComminfoActivity;
import com.velmelio.storems.activity.CustomerListActivity;
import com.velmelio.storems.activity.DeliveryQueryActivity;
import com.velmelio.storems.activity.Deliver_goodsActivity;
import com.velmelio.storems.activity.JoinmeActivity;
import com.velmelio.storems.activity.MainActivity;
import com.velmelio.storems.activity.MyStoreActivity;
import com.velmelio.storems.activity.MyStoreGoodsActivity;
import com.velmelio.storems.activity.OrderDetailsActivity;
import com.velmelio.storems.activity.SelectClassifActivity;
import com.velmelio.storems.activity.Select_LogisticsActivity;
import com.velmelio.storems.activity.SettledActivity;
import com.velmelio.storems.activity.SpecificationsActivity;
import com.velmelio.storems.activity.StoreDetailsActivity;
import com.velmelio.storems.activity.StoreOrderActivity;
import com.velmelio.storems.activity.StoreOrderDetailsActivity;
import com.velmelio.storems.activity.StoreRegistActivity;
import com.velmelio.storems.activity.StoreRegistAgreementActivity;
import com.velmelio.storems.activity.Store_RefundActivity;
import com.velmelio.storems.activity.Store_TuiOrderDetailsActivity;
import com.velmelio.storems.activity.TuiFaActivity;
import com.velmelio.storems.activity.TuiInfoActivity;
import com.velmelio.storems.activity.UpdateStoreinfoActivity;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class StoreOwnerJobsTest {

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
	public void openAStoreFromTheMineTab() {
		// a new user, with no ID card, Alipay account or e-mail yet
		Screen.register(server, "13900000008", "newuser123");
		// Opens the Mine tab for this user; the controller is kept so the main screen can be
		// reloaded later.
		ActivityController<MainActivity> main = Screen.mine("13900000008", "newuser123");
		final MainActivity home = main.get();
		// A user without a store is sent to the store registration screen.
		Screen.click(home, R.id.rel_mine_huiyuan);
		StoreRegistActivity regist = Screen.next(home, StoreRegistActivity.class);
		// Both photos are picked as 8×8 images, and the form needs them before it submits.
		Screen.pickPhoto(regist, R.id.iamge_storeregist_head, 8, 8);
		Screen.pickPhoto(regist, R.id.iamge_storeregist_idcard, 8, 8);
		Screen.type(regist, R.id.edt_storeregist_name, "赵会员");
		Screen.type(regist, R.id.edt_storeregist_shenfen, "110101199001010022");
		Screen.type(regist, R.id.edt_storeregist_zhifubao, "shop@example.com");
		Screen.type(regist, R.id.edt_storeregist_storename, "会员小店");
		Screen.type(regist, R.id.edt_storeregist_storeaddr, "北京市海淀区1号");
		Screen.type(regist, R.id.edt_storeregist_email, "mail@example.com");
		// Checking the agreement box opens the agreement text.
		Screen.click(regist, R.id.cheBox_storeregist_agreement);
		StoreRegistAgreementActivity agreement = Screen.next(regist, StoreRegistAgreementActivity.class);
		String text = Screen.text(agreement.findViewById(R.id.txt_storeregistagreement));
		assertTrue(text, text.startsWith("开店协议") && text.contains("五、违反本协议"));
		Screen.click(agreement, R.id.txt_storeregistagreement_back);
		assertTrue(agreement.isFinishing());
		Screen.click(regist, R.id.btn_storeregist_ok);
		Screen.waitForToast("开店成功");
		assertTrue(regist.isFinishing());
		// Resumes the main screen so it queries the user again.
		main.pause().resume();
		final Intent[] next = new Intent[1];
		// The main screen learns of the new store only once its query is answered, so the tap is
		// repeated until the started screen is MyStoreActivity.
		Screen.waitFor("the new store", () -> {
			Screen.click(home, R.id.rel_mine_huiyuan);
			next[0] = shadowOf(home).getNextStartedActivity();
			return next[0] != null && next[0].getComponent().getClassName().equals(MyStoreActivity.class.getName());
		});
		// Starts the store screen with the intent the main screen built, extras included.
		MyStoreActivity store = Screen.start(MyStoreActivity.class, next[0]);
		Screen.shows(store, "会员小店");
		Screen.click(store, R.id.iv_head);
		UpdateStoreinfoActivity update = Screen.next(store, UpdateStoreinfoActivity.class);
		// The uploaded head photo reaches the update screen as a name ending in .jpg.
		assertTrue(update.getIntent().getStringExtra("photo").endsWith(".jpg"));
		Screen.shows(update, "110101199001010022", "shop@example.com", "mail@example.com");
	}

	@Test
	public void settledAndJoinmeOpenAndClose() {
		Activity settled = Screen.start(SettledActivity.class, new Intent());
		Screen.click(settled, R.id.image_settled_back);
		assertTrue(settled.isFinishing());
		Activity joinme = Screen.start(JoinmeActivity.class, new Intent());
		Screen.click(joinme, R.id.image_joinme_back);
		assertTrue(joinme.isFinishing());
	}

	@Test
	public void myStoreShowsAndUpdatesItsInfo() {
		// The seller account owns store 1, whose figures are shown below.
		ActivityController<MyStoreActivity> ctl = myStore("13800000002", "seller1234");
		MyStoreActivity store = ctl.get();
		Screen.shows(store, "潮流服饰店", "销量:8.5", "收藏:12");
		Screen.click(store, R.id.iv_head);
		UpdateStoreinfoActivity update = Screen.next(store, UpdateStoreinfoActivity.class);
		Screen.shows(update, "潮流服饰店", "李明", "13800000002", "310101198001010011", "seller@example.com");
		Screen.type(update, R.id.edt_updatestore_storename, "潮流服饰旗舰店");
		Screen.type(update, R.id.edt_updatestore_storeaddr, "上海市徐汇区1号");
		Screen.pickPhoto(update, R.id.iamge_updatestore_head, 8, 8);
		Screen.click(update, R.id.btn_updatestore_ok);
		Screen.waitForToast("修改成功");
		assertTrue(update.isFinishing());
		// Resuming queries the store again, so it shows the new name.
		ctl.pause().resume();
		Screen.shows(store, "潮流服饰旗舰店");
		Screen.click(store, R.id.iv_head);
		// The next tap passes the saved address and photo on to the update screen.
		Intent again = shadowOf(store).getNextStartedActivity();
		assertEquals("上海市徐汇区1号", again.getStringExtra("address"));
		assertTrue(again.getStringExtra("photo").endsWith(".jpg"));
	}

	/**
	 * Adds goods with a category, two specs and a photo, changes the price of one item and deletes
	 * another. The buyer's view of store 1 must then show the added goods and the new price, but
	 * not the deleted goods.
	 */
	@Test
	public void goodsAreAddedEditedAndDeleted() {
		MyStoreActivity store = myStore("13800000002", "seller1234").get();
		Screen.click(store, R.id.rel_strore_addgppds);
		ComminfoActivity add = Screen.next(store, ComminfoActivity.class);
		Screen.type(add, R.id.edt_comminfo_shopname, "亚麻衬衫");
		Screen.type(add, R.id.edt_comminfo_num, "30");
		Screen.type(add, R.id.edt_comminfo_pice, "129");
		Screen.type(add, R.id.edt_comminfo_old_pice, "159");
		Screen.click(add, R.id.edt_comminfo_guige);
		SelectClassifActivity classif = Screen.next(add, SelectClassifActivity.class);
		ListView cates = (ListView) classif.findViewById(R.id.list_selectclassif);
		// The category is chosen in two steps: a top category, then one under it.
		tapRow(cates, "服装");
		tapRow(cates, "T恤");
		Screen.click(classif, R.id.txt_selectclassif_ok);
		Screen.back(add, classif);
		Screen.click(add, R.id.edt_comminfo_guigee);
		SpecificationsActivity spec = Screen.next(add, SpecificationsActivity.class);
		addSpec(spec, "白色 M");
		addSpec(spec, "白色 L");
		Screen.click(spec, R.id.txt_spec_ok);
		Screen.back(add, spec);
		// The chosen specs come back joined with commas.
		Screen.shows(add, "白色 M,白色 L");
		Screen.pickPhoto(add, R.id.image_comminfo_tu_1, 8, 8);
		Screen.click(add, R.id.txt_comminfo_ok);
		Screen.waitForToast("添加成功");
		assertTrue(add.isFinishing());

		Screen.click(store, R.id.rel_mystore_goods);
		// Opened with a controller so the list can be resumed after the edit.
		ActivityController<MyStoreGoodsActivity> ctl = Screen.open(store, MyStoreGoodsActivity.class);
		ListView list = (ListView) ctl.get().findViewById(R.id.list_mystore_goods);
		// Waits until the new goods are listed.
		row(list, "亚麻衬衫");
		tapRow(list, "纯棉T恤");
		ComminfoActivity edit = Screen.next(ctl.get(), ComminfoActivity.class);
		// The edit form is filled from the existing goods: name, stock, price, old price and
		// specs.
		Screen.shows(edit, "纯棉T恤", "100", "59.00", "79.00", "红色 M,红色 L,白色 M");
		Screen.type(edit, R.id.edt_comminfo_pice, "49.00");
		Screen.click(edit, R.id.txt_comminfo_ok);
		Screen.waitForToast("修改成功");
		// Resuming reloads the list before the next row is tapped.
		ctl.pause().resume();
		tapRow(list, "休闲外套");
		Screen.click(Screen.next(ctl.get(), ComminfoActivity.class), R.id.txt_comminfo_del);
		Screen.waitForToast("删除成功");

		Intent intent = new Intent().putExtra("sid", "1");
		Activity buyerView = Screen.start(StoreDetailsActivity.class, intent);
		Screen.shows(buyerView, "亚麻衬衫", "￥:129.00", "纯棉T恤", "￥:49.00");
		// No text in the buyer's view may mention the deleted goods.
		assertEquals(-1, Screen.texts(buyerView.getWindow().getDecorView()).indexOf("休闲外套"));
	}

	/**
	 * The seller ships a paid order, picking the courier on a list screen, and the buyer then
	 * follows the trace link of order 1.
	 */
	@Test
	public void aPaidOrderIsSentOutAndTheBuyerTracesIt() {
		MyStoreActivity store = myStore("13800000002", "seller1234").get();
		Screen.click(store, R.id.rel_mystore_order);
		StoreOrderActivity orders = Screen.next(store, StoreOrderActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.list_storeorder);
		row(list, "20240520120000003");
		tab(orders, R.id.rel_storeorder_yifu, list);
		assertEquals(1, list.getAdapter().getCount());
		tapRow(list, "20240602120000001");
		StoreOrderDetailsActivity details = Screen.next(orders, StoreOrderDetailsActivity.class);
		Screen.shows(details, "20240602120000001", "13800000001", "纯棉T恤");
		Screen.click(details, R.id.btn_storeordre_fahuo);
		// Opened with a controller, because the chosen courier shows only after a resume.
		ActivityController<Deliver_goodsActivity> ctl = Screen.open(details, Deliver_goodsActivity.class);
		Screen.click(ctl.get(), R.id.edt_delivergoods_wuliu);
		Select_LogisticsActivity logis = Screen.next(ctl.get(), Select_LogisticsActivity.class);
		tapRow((ListView) logis.findViewById(R.id.list_selectlogistics), "圆通速递");
		// Picking a courier closes the list screen at once.
		assertTrue(logis.isFinishing());
		ctl.pause().resume();
		Screen.shows(ctl.get(), "圆通速递");
		Screen.type(ctl.get(), R.id.edt_delivergoods_num, "YT3000000001");
		Screen.click(ctl.get(), R.id.btn_delivergoods_ok);
		Screen.waitForToast("发货成功");

		// Switches to the buyer's session to see the order from the buyer's side.
		Screen.login("13800000001", "buyer1234");
		Activity order = Screen.start(OrderDetailsActivity.class, new Intent().putExtra("order_id", "1"));
		// The trace link is shown only once the order details have loaded.
		Screen.waitFor("the trace link", () -> order.findViewById(R.id.txt_oeder_details_wuliu).isShown());
		Screen.click(order, R.id.txt_oeder_details_wuliu);
		Screen.shows(Screen.next(order, DeliveryQueryActivity.class), "卖家已发货，圆通速递 运单号：YT3000000001");
	}

	/**
	 * The full refund path on order 3: the buyer asks, the seller accepts, the buyer sends the
	 * goods back with a tracking number, and the seller traces the parcel and confirms receipt.
	 * The refund then shows in the buyer's balance.
	 */
	@Test
	public void aRefundIsAcceptedTracedAndConfirmed() {
		Screen.login("13800000001", "buyer1234");
		Activity ask = Screen.start(TuiInfoActivity.class, new Intent().putExtra("order_id", "3"));
		Screen.type(ask, R.id.edt_tuihuoinfo_context, "尺码不合适");
		Screen.click(ask, R.id.btn_tuihuoinfo_ok);
		Screen.waitForToast("退款申请已提交");

		MyStoreActivity store = myStore("13800000002", "seller1234").get();
		Screen.shows(store, "退款管理");
		Screen.click(store, R.id.rl_store_info);
		ActivityController<Store_RefundActivity> ctl = Screen.open(store, Store_RefundActivity.class);
		ListView list = (ListView) ctl.get().findViewById(R.id.list_storerefund);
		row(list, "尺码不合适");
		// The row still in the requesting state opens its details.
		tapRow(list, "申请中");
		Store_TuiOrderDetailsActivity details = Screen.next(ctl.get(), Store_TuiOrderDetailsActivity.class);
		Screen.shows(details, "20240520120000003", "纯棉T恤");
		Screen.click(details, R.id.btn_storetui_ok);
		Screen.waitForToast("已同意退款");
		ctl.pause().resume();
		tapRow(list, "确认申请");
		// After acceptance, the row's state changes and its details tell the seller to wait for
		// the buyer's shipment.
		Screen.shows(Screen.next(ctl.get(), Store_TuiOrderDetailsActivity.class), "您已确认退款等待买家发货");

		Screen.login("13800000001", "buyer1234");
		Activity sendBack = Screen.start(TuiFaActivity.class, new Intent().putExtra("order_id", "3"));
		Screen.type(sendBack, R.id.edt_tuidelivergoods_wuliu, "中通快递");
		Screen.type(sendBack, R.id.edt_tuidelivergoods_num, "ZT4000000003");
		Screen.click(sendBack, R.id.btn_tuidelivergoods_ok);
		Screen.waitForToast("提交成功");

		// Back in the seller's session, so the refund list reloads with it.
		Screen.login("13800000002", "seller1234");
		ctl.pause().resume();
		tapRow(list, "已发货");
		details = Screen.next(ctl.get(), Store_TuiOrderDetailsActivity.class);
		Screen.click(details, R.id.btn_storetui_wuliu);
		Screen.shows(Screen.next(details, DeliveryQueryActivity.class), "买家已寄出退货，中通快递 运单号：ZT4000000003");
		Screen.click(details, R.id.btn_storetui_queren);
		Screen.waitForToast("已确认收货，退款完成");
		ctl.pause().resume();
		row(list, "已退款");

		// The buyer's Mine tab must show 1118.00 once the refund is done.
		Screen.mine("13800000001", "buyer1234", "1118.00");
	}

	@Test
	public void customersAreListed() {
		MyStoreActivity store = myStore("13800000002", "seller1234").get();
		Screen.click(store, R.id.rel_mystore_customer);
		// The customer list shows the buyer with the amount spent and the mobile number.
		Screen.shows(Screen.next(store, CustomerListActivity.class), "小买", "376.00", "13800000001");
	}

	/* ---------- the rules and error paths the jobs rest on ---------- */

	@Test
	public void storeRegistChecksTheAgreementAndFieldsAndShowsTheServersRefusal() {
		// The seller already has a store, so once every local check passes, only the server's
		// refusal remains, and the screen stays open.
		Screen.login("13800000002", "seller1234");
		StoreRegistActivity regist = Screen.start(StoreRegistActivity.class, new Intent());
		CheckBox agreement = (CheckBox) regist.findViewById(R.id.cheBox_storeregist_agreement);
		Screen.click(regist, R.id.btn_storeregist_ok);
		// Without the agreement ticked, submit is refused before any field is checked.
		Screen.toast("您还没有阅读注册协议");
		Screen.click(regist, R.id.cheBox_storeregist_agreement);
		Screen.next(regist, StoreRegistAgreementActivity.class);
		// Clicking the ticked box again unticks it and opens nothing.
		Screen.click(regist, R.id.cheBox_storeregist_agreement);
		assertFalse(agreement.isChecked());
		assertNull(shadowOf(regist).getNextStartedActivity());
		Screen.click(regist, R.id.btn_storeregist_ok);
		Screen.toast("您还没有阅读注册协议");
		Screen.click(regist, R.id.cheBox_storeregist_agreement);
		assertTrue(agreement.isChecked());
		int[] fields = { R.id.edt_storeregist_name, R.id.edt_storeregist_shenfen, R.id.edt_storeregist_zhifubao,
				R.id.edt_storeregist_storename, R.id.edt_storeregist_storeaddr, R.id.edt_storeregist_email };
		// Each pass clicks before it fills the next field, so the refusal holds until the last
		// field is filled and no single missing field gets through.
		for (int id : fields) {
			Screen.click(regist, R.id.btn_storeregist_ok);
			Screen.toast("请您先写完整");
			Screen.type(regist, id, "x");
		}
		Screen.click(regist, R.id.btn_storeregist_ok);
		Screen.toast("请您先写完整"); // no photos yet
		Screen.pickPhoto(regist, R.id.iamge_storeregist_head, 8, 8);
		Screen.pickPhoto(regist, R.id.iamge_storeregist_idcard, 8, 8);
		Screen.click(regist, R.id.btn_storeregist_ok);
		// Every local check passes, so the toast shown is the server's refusal.
		Screen.waitForToast("您已经开过店铺了");
		assertFalse(regist.isFinishing());
	}

	@Test
	public void goodsFormChecksItsFieldsInOrder() {
		Screen.login("13800000002", "seller1234");
		// Opened with this TAG, the form has no delete button.
		ComminfoActivity add = Screen.start(ComminfoActivity.class, new Intent().putExtra("TAG", "5"));
		assertFalse(add.findViewById(R.id.txt_comminfo_del).isShown());
		String[] toasts = { "请填写商品名称", "请填写商品价格", "请填写商品库存" };
		int[] fields = { R.id.edt_comminfo_shopname, R.id.edt_comminfo_pice, R.id.edt_comminfo_num };
		// Name, price and stock are checked in that order: each click is refused with the toast
		// for the first empty field, which is then filled in.
		for (int i = 0; i < fields.length; i++) {
			Screen.click(add, R.id.txt_comminfo_ok);
			Screen.toast(toasts[i]);
			Screen.type(add, fields[i], "5");
		}
		Screen.click(add, R.id.txt_comminfo_ok);
		// Then the category is checked.
		Screen.toast("请选择商品分类");
		Screen.click(add, R.id.edt_comminfo_guige);
		SelectClassifActivity classif = Screen.next(add, SelectClassifActivity.class);
		tapRow((ListView) classif.findViewById(R.id.list_selectclassif), "数码");
		Screen.click(classif, R.id.txt_selectclassif_ok);
		Screen.back(add, classif);
		Screen.click(add, R.id.txt_comminfo_ok);
		// With a category chosen, the last check asks for at least one photo.
		Screen.toast("请至少上传一张商品图片");
		assertFalse(add.isFinishing());
	}

	@Test
	public void storeInfoFormChecksItsFields() {
		Screen.login("13800000002", "seller1234");
		// The intent carries only the store name, so the address and photo start empty.
		Activity update = Screen.start(UpdateStoreinfoActivity.class, new Intent().putExtra("store_name", "潮流服饰店"));
		Screen.click(update, R.id.btn_updatestore_ok);
		Screen.toast("请您填写完整");
		Screen.type(update, R.id.edt_updatestore_storeaddr, "上海市黄浦区南京东路100号");
		Screen.click(update, R.id.btn_updatestore_ok);
		Screen.toast("请您选择店铺头像"); // opened before the store's info had come
		assertFalse(update.isFinishing());
	}

	@Test
	public void specificationsAreEditedRemovedAndLimitedToSix() {
		// With no specs, OK is refused and the screen stays open.
		SpecificationsActivity empty = Screen.start(SpecificationsActivity.class, new Intent());
		Screen.click(empty, R.id.txt_spec_ok);
		Screen.toast("请您添加规格");
		assertFalse(empty.isFinishing());

		// Starts with the two specs given in spe, separated by a comma.
		ActivityController<SpecificationsActivity> ctl = Robolectric.buildActivity(SpecificationsActivity.class,
				new Intent().putExtra("spe", "红色 M,红色 L")).setup();
		SpecificationsActivity spec = ctl.get();
		GridView grid = (GridView) spec.findViewById(R.id.grid_spec);
		// An empty spec is refused and its dialog is dismissed here by hand.
		addSpec(spec, "");
		Screen.toast("请您填写规格");
		ShadowDialog.getLatestDialog().dismiss();
		for (String s : new String[] { "白色 M", "白色 L", "黑色 M", "黑色 L" }) {
			addSpec(spec, s);
		}
		// The two given specs plus four added ones make the limit of six.
		assertEquals(6, grid.getAdapter().getCount());
		Screen.click(spec, R.id.rel_spec_add);
		Screen.toast("规格最多只能增加6条");
		// Clicking item 0 opens the edit dialog, filled with its text.
		Screen.clickItem(grid, 0);
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("红色 M", ((EditText) edit.findViewById(R.id.dialog_spe_content)).getText().toString());
		((EditText) edit.findViewById(R.id.dialog_spe_content)).setText("红色 S");
		edit.findViewById(R.id.dialog_spe_ok).performClick();
		ctl.windowFocusChanged(true); // the dialogs have gone
		// A long press on item 1, which is 红色 L, asks whether to delete it; confirming leaves five
		// specs in their order.
		longPress(grid, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_spe_delete_ok).performClick();
		Screen.click(spec, R.id.txt_spec_ok);
		// OK returns the specs as the list extra of the result intent.
		assertEquals(Arrays.asList("红色 S", "白色 M", "白色 L", "黑色 M", "黑色 L"),
				shadowOf(spec).getResultIntent().getStringArrayListExtra("list"));
	}

	@Test
	public void storeOrderTabsFilterByStateAndTheStateDecidesTheActions() {
		Screen.login("13800000002", "seller1234");
		StoreOrderActivity orders = Screen.start(StoreOrderActivity.class, new Intent());
		ListView list = (ListView) orders.findViewById(R.id.list_storeorder);
		row(list, "20240602120000001");
		tab(orders, R.id.rel_storeorder_daifu, list);
		assertEquals(0, list.getAdapter().getCount());
		tab(orders, R.id.rel_storeorder_wancheng, list);
		assertEquals(1, list.getAdapter().getCount());
		row(list, "20240520120000003");
		tab(orders, R.id.rel_storeorder_daishou, list);
		assertEquals(1, list.getAdapter().getCount());
		tapRow(list, "20240603120000002");
		StoreOrderDetailsActivity sent = Screen.next(orders, StoreOrderDetailsActivity.class);
		// On a shipped order, this view shows the trace link.
		final TextView trace = (TextView) sent.findViewById(R.id.txt_oeder_details_comment);
		Screen.waitFor("the trace link", () -> trace.isShown());
		assertEquals("物流", trace.getText().toString());
		assertFalse(sent.findViewById(R.id.btn_storeordre_fahuo).isShown());
		Screen.click(sent, R.id.txt_oeder_details_comment);
		Screen.shows(Screen.next(sent, DeliveryQueryActivity.class), "卖家已发货，顺丰速运 运单号：SF1000000001");

		// The shipping form needs both the courier and the tracking number.
		Activity deliver = Screen.start(Deliver_goodsActivity.class, new Intent().putExtra("order_id", "1"));
		Screen.click(deliver, R.id.btn_delivergoods_ok);
		Screen.toast("请您填写完整");
		Screen.type(deliver, R.id.edt_delivergoods_wuliu, "顺丰速运");
		Screen.click(deliver, R.id.btn_delivergoods_ok);
		Screen.toast("请您填写完整");
	}

	@Test
	public void aRefusedRefundGoesBackToTheBuyerAndAStaleAcceptIsRefused() {
		Screen.login("13800000001", "buyer1234");
		Activity ask = Screen.start(TuiInfoActivity.class, new Intent().putExtra("order_id", "3"));
		Screen.type(ask, R.id.edt_tuihuoinfo_context, "不想要了");
		Screen.click(ask, R.id.btn_tuihuoinfo_ok);
		Screen.waitForToast("退款申请已提交");

		Screen.login("13800000002", "seller1234");
		ActivityController<Store_RefundActivity> ctl = Robolectric.buildActivity(Store_RefundActivity.class).setup();
		ListView list = (ListView) ctl.get().findViewById(R.id.list_storerefund);
		tapRow(list, "申请中");
		Activity refuse = Screen.next(ctl.get(), Store_TuiOrderDetailsActivity.class);
		// Tapping the same row again opens a second details screen before any answer has changed
		// the state.
		tapRow(list, "申请中");
		Activity stale = Screen.next(ctl.get(), Store_TuiOrderDetailsActivity.class);
		Screen.click(refuse, R.id.btn_storetui_dis);
		Screen.waitForToast("已拒绝退款");
		assertTrue(refuse.isFinishing());
		Screen.click(stale, R.id.btn_storetui_ok);
		Screen.waitForToast("订单状态不正确");
		assertFalse(stale.isFinishing());
		ctl.pause().resume();
		// After a reload, the refused request is gone from the refund list.
		Screen.waitFor("an empty refund list", () -> list.getAdapter().getCount() == 0);

		Screen.login("13800000001", "buyer1234");
		Activity order = Screen.start(OrderDetailsActivity.class, new Intent().putExtra("order_id", "3"));
		Screen.waitFor("the refund button", () -> order.findViewById(R.id.btn_storeordre_tuikuan).isShown());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void anExpiredLoginLeadsBackToTheLogin() throws Exception {
		// Each screen is started from its intent, with the session ended just before.
		// Class.forName turns the intent's component name back into the activity class.
		Intent[] opens = { new Intent().setClass(Screen.app(), StoreOrderActivity.class),
				new Intent().setClass(Screen.app(), CustomerListActivity.class),
				new Intent().setClass(Screen.app(), StoreOrderDetailsActivity.class).putExtra("order_id", "1"),
				new Intent().setClass(Screen.app(), DeliveryQueryActivity.class).putExtra("order_id", "2").putExtra("tag", "2") };
		for (Intent intent : opens) {
			Screen.expire();
			Screen.expired(Screen.start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent));
		}
		Screen.expire();
		// With the photo extra set, the form passes its local checks and the submit reaches the
		// server.
		Activity update = Screen.start(UpdateStoreinfoActivity.class, new Intent().putExtra("store_name", "店")
				.putExtra("address", "地址").putExtra("photo", "red.png"));
		Screen.click(update, R.id.btn_updatestore_ok);
		Screen.expired(update);
		Screen.expire();
		Activity deliver = Screen.start(Deliver_goodsActivity.class, new Intent().putExtra("order_id", "1"));
		// Both fields are filled, so the request is sent.
		Screen.type(deliver, R.id.edt_delivergoods_wuliu, "顺丰速运");
		Screen.type(deliver, R.id.edt_delivergoods_num, "SF1");
		Screen.click(deliver, R.id.btn_delivergoods_ok);
		Screen.expired(deliver);
		Screen.expire();
		// Opened on goods 1, the form offers delete, which is sent with the ended session.
		Activity edit = Screen.start(ComminfoActivity.class, new Intent().putExtra("TAG", "1").putExtra("GOODS_ID", "1"));
		Screen.click(edit, R.id.txt_comminfo_del);
		Screen.expired(edit);
		Screen.expire();
		Screen.expired(Screen.start(MyStoreGoodsActivity.class, new Intent())); // asks twice: last
	}

	@Test
	public void aFailedStoreOrderQueryLeavesNoDialogNorStaleRows() {
		Screen.login("13800000002", "seller1234");
		StoreOrderActivity orders = Screen.start(StoreOrderActivity.class, new Intent());
		ListView list = (ListView) orders.findViewById(R.id.list_storeorder);
		row(list, "20240602120000001");
		server.stop(); // the network is down
		Screen.click(orders, R.id.rel_storeorder_yifu);
		Screen.waitForToast("网络出现状况，请稍后再试");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frames
		// No rows from the all tab may remain.
		assertEquals(0, list.getChildCount());
		HttpServer refusing = Screen.answerAll("{\"retCode\":\"4005\",\"msg\":\"登录已失效\"}"); // an ended login, no list
		Screen.click(orders, R.id.rel_storeorder_quan);
		Screen.expired(orders);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		refusing.stop(0);
	}

	@Test
	public void aStoreOrdersRefreshPulledJustBeforeLeavingIsDropped() {
		Screen.login("13800000002", "seller1234");
		ActivityController<StoreOrderActivity> ctl = Robolectric.buildActivity(StoreOrderActivity.class, new Intent()).setup();
		// Waits for a loaded list before the pull, so the refresh replaces rows that are really
		// shown.
		row((ListView) ctl.get().findViewById(R.id.list_storeorder), "20240602120000001");
		Screen.closeWhileRefreshing(ctl, R.id.swip_storeorder);
	}

	@Test
	public void storeGoodsPulledDownWithoutNetworkKeepNoStaleRows() {
		// With the list loaded and settled, a pull-down while the server is stopped must end with
		// an empty list instead of the old rows.
		Screen.login("13800000002", "seller1234");
		MyStoreGoodsActivity goods = Screen.start(MyStoreGoodsActivity.class, new Intent());
		ListView list = (ListView) goods.findViewById(R.id.list_mystore_goods);
		row(list, "纯棉T恤");
		Screen.settle();
		server.stop(); // the network is down
		Screen.pullDown(goods.findViewById(R.id.swip_mystore_goods));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100)); // the refresh comes 2 s later
		Screen.waitForToast("刷新完毕");
		Screen.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frames
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void aFailedPhotoUploadDoesNotBlockTheStoreForms() {
		// Neither an upload without a network nor one refused without a file name may stop the
		// forms; the test passes if both picks return.
		StoreRegistActivity regist = Screen.start(StoreRegistActivity.class, new Intent());
		server.stop(); // the network is down
		Screen.pickPhoto(regist, R.id.iamge_storeregist_head, 8, 8);
		HttpServer refusing = Screen.answerAll("{\"retCode\":\"4001\",\"msg\":\"上传失败\"}"); // no file name
		Activity update = Screen.start(UpdateStoreinfoActivity.class, new Intent().putExtra("store_name", "潮流服饰店"));
		Screen.pickPhoto(update, R.id.iamge_updatestore_head, 8, 8);
		refusing.stop(0);
	}

	@Test
	public void anAfternoonOrderShowsItsHourOfTheDay() {
		TimeZone zone = TimeZone.getDefault();
		// Pins the default time zone so the order time is printed in that zone; the finally block
		// restores the previous zone for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			Screen.login("13800000002", "seller1234");
			Screen.shows(Screen.start(StoreOrderDetailsActivity.class, new Intent().putExtra("order_id", "3")), "2024-05-20 18:13");
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** A finger rests on the item at this position until it counts as a long press, then lifts. */
	private static void longPress(AdapterView<?> grid, int position) {
		View item = grid.getChildAt(position);
		// The centre of the item, in the grid's coordinates.
		float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// DOWN and UP share the down time t, and the UP comes 1000 ms later.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// One second of main-looper time outlasts the long-press timeout, so the grid fires its
		// long click while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in, opens the Mine tab of the main screen and taps "my store". */
	private static ActivityController<MyStoreActivity> myStore(String mobile, String password) {
		MainActivity home = Screen.mine(mobile, password).get();
		Screen.click(home, R.id.rel_mine_huiyuan);
		// Returned as a controller so tests can pause and resume the store screen.
		return Screen.open(home, MyStoreActivity.class);
	}

	/** The position of the list row that shows the text, once the list shows it. */
	private static int row(final AdapterView<?> list, final String text) {
		// A one-slot array lets the lambda hand the position back.
		final int[] at = { -1 };
		Screen.waitFor("a row " + text, () -> {
			// Rows are built fresh with getView(i, null, list), so lines scrolled out of view are
			// searched too. A null adapter means the list has not loaded yet.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				ArrayList<View> found = new ArrayList<View>();
				// findViewsWithText matches text that contains the search, ignoring case, so part
				// of a row's text is enough.
				list.getAdapter().getView(i, null, list).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
				if (!found.isEmpty()) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		// The position of the first row that matched.
		return at[0];
	}

	private static void tapRow(AdapterView<?> list, String text) {
		// Clicks the first row whose text contains the given text.
		Screen.clickItem(list, row(list, text));
	}

	/** Taps a tab and waits for the list of its answer. */
	private static void tab(Activity a, int id, final ListView list) {
		// The adapter before the tap, compared by identity; the wait ends once the tab's answer
		// has set a new one.
		final Object old = list.getAdapter();
		Screen.click(a, id);
		Screen.waitFor("the tab's list", () -> list.getAdapter() != old);
	}

	/** Adds a specification through the dialog of the specifications screen. */
	private static void addSpec(Activity spec, String text) {
		Screen.click(spec, R.id.rel_spec_add);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialog_spe_content)).setText(text);
		d.findViewById(R.id.dialog_spe_ok).performClick();
	}
}
