package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.StoreServer.Handler;
import server.StoreServer.Req;

/** Orders (checkout, payment, shipping, tracking, reviews), refunds and the store owner's calls. */
class OrderApi extends Api {

	/** status filter of the order lists -> order_status ("0": all) */
	private static final Map<String, String> FILTER = Map.of("1", "2", "2", "1", "3", "3", "4", "4");
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	OrderApi(Db db) {
		super(db);
	}

	@Override
	void register(Map<String, Handler> m) {
		m.put("UserOrderCreate", this::create);
		m.put("UserOrderPay", this::pay);
		m.put("ZFBGetPrePayInfo", this::prePay);
		m.put("UserOrdersQuery", r -> ordersQuery(r, false));
		m.put("StoreOrdersQuery", r -> ordersQuery(r, true));
		m.put("UserOrderQuery", r -> orderQuery(r, true));
		m.put("StoreOrderQuery", r -> orderQuery(r, false));
		m.put("UserRemindSendout", this::remind);
		m.put("StoreOrderSendout", this::sendout);
		m.put("DeliveryQuery", this::delivery);
		m.put("UserOrderConfirm", this::confirm);
		m.put("UserOrderEvaluate", this::evaluate);
		m.put("UserOrderProductEvaluate", this::productEvaluate);
		m.put("OrderRefundRequest", this::refundRequest);
		m.put("UserRefundOrderQuery", r -> refundQuery(r, false));
		m.put("StoreRefundOrderQuery", r -> refundQuery(r, true));
		m.put("OrderRefundAccept", r -> storeStep(r, "10", "11", "商家已同意退款，请寄回商品", "已同意退款"));
		m.put("OrderRefundCancel", r -> storeStep(r, "10", "4", "商家不同意退款", "已拒绝退款"));
		m.put("OrderRefundSendout", this::refundSendout);
		m.put("OrderRefundConfirm", this::refundConfirm);
		m.put("StoreRegist", this::storeRegist);
		m.put("StoreQueryInfo", this::storeInfo);
		m.put("StoreUpdateInfo", this::storeUpdate);
		m.put("StoreManProductsQuery", this::storeProducts);
		m.put("StoreProductInsert", r -> productSave(r, true));
		m.put("StoreProductUpdate", r -> productSave(r, false));
		m.put("StoreProductDelete", this::productDelete);
		m.put("StoreClientsQuery", this::clients);
	}

	/* ---------- checkout and payment ---------- */

	/** one order per store from the cart lines "carts"; a store's coupon applies when its subtotal reaches limit_amount */
	private Object create(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		List<Row> lines = new ArrayList<Row>();
		for (String id : r.p("carts").split(",")) {
			Row c = db.find(db.carts, "cart_id", id.trim());
			if (c != null && c.s("uid").equals(u.s("uid")) && !lines.contains(c))
				lines.add(c);
		}
		if (lines.isEmpty())
			return fail("请选择要购买的商品");
		Row addr = db.find(db.addresses, "addr_id", r.p("addr_id"));
		if (addr == null || !addr.s("uid").equals(u.s("uid")))
			return fail("请选择收货地址");
		Map<String, List<Row>> bySid = new LinkedHashMap<String, List<Row>>();
		for (Row c : lines) {
			Row g = db.find(db.goods, "goods_id", c.s("goods_id"));
			if (g == null || !"1".equals(g.s("status")))
				return fail("商品不存在或已下架");
			if (c.l("number") > g.l("stock"))
				return fail(g.s("goods_name") + " 库存不足");
			bySid.computeIfAbsent(c.s("sid"), k -> new ArrayList<Row>()).add(c);
		}
		List<String> couponIds = Arrays.asList(r.p("coupons").split(","));
		double total = 0;
		List<String> sns = new ArrayList<String>();
		for (Map.Entry<String, List<Row>> e : bySid.entrySet()) {
			Row st = db.find(db.stores, "sid", e.getKey());
			Row o = new Row();
			o.put("order_id", db.nextId(db.orders, "order_id"));
			o.put("order_sn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.s("order_id"));
			o.put("uid", u.s("uid"));
			o.put("user_name", u.s("user_name"));
			o.put("sid", e.getKey());
			o.put("store_name", st == null ? "" : st.s("store_name"));
			o.put("store_contact", st == null ? "" : st.s("mobile"));
			o.put("name", addr.s("name"));
			o.put("contact", addr.s("contact"));
			o.put("address", addr.s("address"));
			double sum = 0;
			long count = 0;
			for (Row c : e.getValue()) {
				Row g = db.find(db.goods, "goods_id", c.s("goods_id"));
				Row l = new Row();
				l.put("og_id", db.nextId(db.lines, "og_id"));
				l.put("order_id", o.s("order_id"));
				l.put("sid", e.getKey());
				l.put("goods_id", g.s("goods_id"));
				l.put("goods_name", g.s("goods_name"));
				l.put("picture", first(g.s("pictures")));
				l.put("spe", c.s("spe"));
				l.put("number", c.s("number"));
				l.put("price", g.s("price"));
				l.put("comment", "");
				l.put("credit_value", "");
				l.put("comm_time", "");
				db.lines.add(l);
				sum += g.d("price") * c.l("number");
				count += c.l("number");
				db.carts.remove(c);
			}
			double discount = 0;
			for (Row c : db.where(db.coupons, "uid", u.s("uid")))
				if (couponIds.contains(c.s("coupon_id")) && c.s("sid").equals(e.getKey())
						&& "1".equals(coupon(c).s("status")) && sum >= c.d("limit_amount")) {
					discount = c.d("amount");
					c.put("used", "1");
					o.put("coupon_id", c.s("coupon_id"));
					break;
				}
			o.put("goods_amount", money(sum));
			o.put("order_amount", money(Math.max(0, sum - discount)));
			o.put("product_count", String.valueOf(count));
			o.put("order_status", "1");
			o.put("is_rem", "0");
			o.put("add_time", now());
			db.orders.add(o);
			total += o.d("order_amount");
			sns.add(o.s("order_sn"));
		}
		Map<String, Object> d = StoreServer.map();
		d.put("amount", money(total));
		d.put("sns", String.join(",", sns));
		return ok("下单成功", d);
	}

	/** the unpaid orders of the comma list, or an error message */
	private String unpaid(String snList, Row buyer, List<Row> out) {
		for (String sn : snList.split(",")) {
			Row o = db.find(db.orders, "order_sn", sn.trim());
			if (o == null || (buyer != null && !o.s("uid").equals(buyer.s("uid"))))
				return "订单不存在";
			if (!"1".equals(o.s("order_status")))
				return "订单已支付或已关闭";
			out.add(o);
		}
		return null;
	}

	private static double due(List<Row> orders) {
		double due = 0;
		for (Row o : orders)
			due += o.d("order_amount");
		return due;
	}

	/** pays one or several orders (comma list of order_sn) from the balance may_money */
	private Object pay(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		List<Row> orders = new ArrayList<Row>();
		String err = unpaid(r.p("order_sn"), u, orders);
		if (err != null)
			return fail(err);
		double due = due(orders);
		if (Math.abs(toDouble(r.p("price"), -1) - due) > 0.005)
			return fail("支付金额不正确");
		if (u.d("may_money") + 1e-9 < due)
			return fail("余额不足");
		Map<String, Long> need = new LinkedHashMap<String, Long>(); // goods_id -> number
		for (Row o : orders)
			for (Row l : db.where(db.lines, "order_id", o.s("order_id")))
				need.merge(l.s("goods_id"), l.l("number"), Long::sum);
		for (Map.Entry<String, Long> e : need.entrySet()) {
			Row g = db.find(db.goods, "goods_id", e.getKey());
			if (g != null && g.l("stock") < e.getValue())
				return fail(g.s("goods_name") + " 库存不足");
		}
		u.put("may_money", money(u.d("may_money") - due));
		for (Row o : orders) {
			o.put("order_status", "2");
			o.put("pay_type", "1");
			o.put("pay_time", now());
			for (Row l : db.where(db.lines, "order_id", o.s("order_id"))) {
				Row g = db.find(db.goods, "goods_id", l.s("goods_id"));
				if (g != null) {
					g.put("stock", String.valueOf(g.l("stock") - l.l("number")));
					g.put("buy_count", String.valueOf(g.l("buy_count") + l.l("number")));
				}
			}
			db.message(o.s("uid"), "订单已支付", "您的订单" + o.s("order_sn") + "已支付成功，等待商家发货");
			notifyStore(o, "新订单", "您有新的订单" + o.s("order_sn") + "，请尽快发货");
		}
		return ok("支付成功");
	}

	/** the Alipay order string for the order(s) or the VIP fee; nothing is paid here */
	private Object prePay(Req r) {
		String number = r.p("orderNumber"), price = r.p("price"), app = r.p("appToken");
		if (number.isEmpty() || price.isEmpty())
			return reply("1", "订单信息不完整");
		if (app.equals("MSVIP")) {
			if (!price.equals("699"))
				return reply("1", "会员费不正确");
		} else {
			List<Row> orders = new ArrayList<Row>();
			String err = unpaid(number, null, orders);
			if (err != null)
				return reply("1", err);
			if (Math.abs(toDouble(price, -1) - due(orders)) > 0.005)
				return reply("1", "支付金额不正确");
		}
		String info = "partner=\"2088000000000000\"&seller_id=\"pay@example.com\"&out_trade_no=\"" + number
				+ "\"&subject=\"" + (app.equals("MSVIP") ? "VIP会员" : "商品订单") + "\"&body=\"" + app
				+ "\"&total_fee=\"" + price + "\"&notify_url=\"\"&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		String sign;
		try {
			// The sign here is only a Base64 SHA-256 digest of the order string, with no key, even
			// though sign_type says RSA; Alipay's mobile.securitypay.pay service expects an RSA
			// signature made with the merchant's private key over that same string.
			sign = Base64.getEncoder().encodeToString(
					MessageDigest.getInstance("SHA-256").digest(info.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		Map<String, Object> res = reply("0", "获取成功");
		res.put("sign", info + "&sign=\"" + sign + "\"&sign_type=\"RSA\"");
		return res;
	}

	/* ---------- order lists and details ---------- */

	private Object ordersQuery(Req r, boolean store) {
		Row u = r.user();
		if (u == null)
			return invalidList();
		Row st = r.store(u);
		if (store && st == null)
			return failList("您还没有开店");
		String status = FILTER.get(r.p("status"));
		List<Row> out = new ArrayList<Row>();
		for (Row o : db.orders)
			if ((store ? o.s("sid").equals(st.s("sid")) : o.s("uid").equals(u.s("uid")))
					&& (status == null || status.equals(o.s("order_status"))))
				out.add(0, o);
		return ok("获取成功", out);
	}

	/** buyer calls (UserOrderQuery) also allow the store owner */
	private Object orderQuery(Req r, boolean buyer) {
		Row u = r.user();
		if (u == null)
			return invalid();
		Row o = db.find(db.orders, "order_id", r.p("order_id"));
		if (o == null || !(isOwner(u, o) || buyer && o.s("uid").equals(u.s("uid"))))
			return fail("订单不存在");
		return ok("获取成功", orderDetail(o));
	}

	private boolean isOwner(Row u, Row o) {
		return !u.s("sid").isEmpty() && u.s("sid").equals(o.s("sid"));
	}

	/** the buyer's own order, or null */
	private Row buyerOrder(Row u, Req r) {
		Row o = db.find(db.orders, "order_id", r.p("order_id"));
		return o != null && o.s("uid").equals(u.s("uid")) ? o : null;
	}

	private void notifyStore(Row o, String title, String content) {
		Row st = db.find(db.stores, "sid", o.s("sid"));
		if (st != null)
			db.message(st.s("uid"), title, content);
	}

	/* ---------- buyer's steps ---------- */

	private Object remind(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		Row o = buyerOrder(u, r);
		if (o == null || !"2".equals(o.s("order_status")))
			return fail("订单状态不正确");
		if ("1".equals(o.s("is_rem")))
			return fail("您已经提醒过了，请耐心等待");
		o.put("is_rem", "1");
		notifyStore(o, "提醒发货", "买家提醒您尽快发货，订单号" + o.s("order_sn"));
		return ok("提醒成功");
	}

	private Object confirm(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		Row o = buyerOrder(u, r);
		if (o == null || !"3".equals(o.s("order_status")))
			return fail("订单状态不正确");
		o.put("order_status", "4");
		o.put("finish_time", now());
		Row st = db.find(db.stores, "sid", o.s("sid"));
		if (st != null) {
			st.put("all_money", money(st.d("all_money") + o.d("order_amount")));
			st.put("may_money", money(st.d("may_money") + o.d("order_amount")));
		}
		notifyStore(o, "买家已收货", "订单" + o.s("order_sn") + "已确认收货，货款已入账");
		return ok("已确认收货");
	}

	/** value: "1".."10" (stars x 2) */
	private Object evaluate(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		Row o = buyerOrder(u, r);
		if (o == null || !"4".equals(o.s("order_status")))
			return fail("订单状态不正确");
		if (o.containsKey("store_comm"))
			return fail("您已经评论过此订单了");
		int value = toInt(r.p("value"), 0);
		if (value < 1 || value > 10 || r.p("comment").isEmpty())
			return fail("请填写评论和评分");
		o.put("store_comm", r.p("comment"));
		o.put("store_cre", String.valueOf(value));
		o.put("comm_time", now());
		Row st = db.find(db.stores, "sid", o.s("sid"));
		if (st != null) {
			long n = st.l("eva_count");
			st.put("cre_count", String.format(Locale.ROOT, "%.1f", (st.d("cre_count") * n + value) / (n + 1)));
			st.put("eva_count", String.valueOf(n + 1));
		}
		return ok("评论成功");
	}

	private Object productEvaluate(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		Row o = buyerOrder(u, r);
		if (o == null || !"4".equals(o.s("order_status")))
			return fail("订单状态不正确");
		int value = toInt(r.p("value"), 0);
		if (value < 1 || value > 10 || r.p("comment").isEmpty())
			return fail("请填写评论和评分");
		for (Row l : db.where(db.lines, "order_id", o.s("order_id")))
			if (l.s("goods_id").equals(r.p("goods_id")) && l.s("comment").isEmpty()) {
				l.put("comment", r.p("comment"));
				l.put("credit_value", String.valueOf(value));
				l.put("comm_time", now());
				return ok("评论成功");
			}
		return fail("您评论过此商品了");
	}

	/** events of the stored shipment (is_refund=1: the return parcel), newest first */
	private Object delivery(Req r) {
		Row u = r.user();
		if (u == null)
			return invalidList();
		Row o = db.find(db.orders, "order_id", r.p("order_id"));
		if (o == null || !(o.s("uid").equals(u.s("uid")) || isOwner(u, o)))
			return failList("订单不存在");
		boolean refund = "1".equals(r.p("is_refund"));
		String company = o.s(refund ? "refund_company" : "logis_company");
		String number = o.s(refund ? "refund_logis" : "logis_number");
		if (company.isEmpty())
			return failList("没有物流信息");
		List<Row> events = new ArrayList<Row>();
		if (refund) {
			event(events, o.s("refund_time"), "买家已寄出退货，" + company + " 运单号：" + number);
			event(events, o.s("refund_done_time"), "【" + company + "】商家已签收退货");
		} else {
			event(events, o.s("send_time"), "卖家已发货，" + company + " 运单号：" + number);
			event(events, o.s("finish_time"), "【" + company + "】已签收，感谢使用" + company);
		}
		return ok("获取成功", events);
	}

	private static void event(List<Row> events, String time, String context) {
		if (time.isEmpty())
			return;
		Row e = new Row();
		e.put("time", date(time, TIME));
		e.put("context", context);
		events.add(0, e);
	}

	/* ---------- refunds ---------- */

	private Object refundRequest(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		Row o = buyerOrder(u, r);
		if (o == null || !"4".equals(o.s("order_status")))
			return fail("该订单不能申请退款");
		if (r.p("refund_reason").isEmpty())
			return fail("请填写退款原因");
		o.put("order_status", "10");
		o.put("refund_reason", r.p("refund_reason"));
		notifyStore(o, "退款申请", "订单" + o.s("order_sn") + "申请退款：" + r.p("refund_reason"));
		return ok("退款申请已提交");
	}

	private Object refundQuery(Req r, boolean store) {
		Row u = r.user();
		if (u == null)
			return invalidList();
		Row st = r.store(u);
		if (store && st == null)
			return failList("您还没有开店");
		List<Row> out = new ArrayList<Row>();
		for (Row o : db.orders)
			if ((store ? o.s("sid").equals(st.s("sid")) : o.s("uid").equals(u.s("uid")))
					&& o.l("order_status") >= 10 && o.l("order_status") <= 13)
				out.add(0, o);
		return ok("获取成功", out);
	}

	private Object refundSendout(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		Row o = buyerOrder(u, r);
		if (o == null || !"11".equals(o.s("order_status")))
			return fail("订单状态不正确");
		if (r.p("refund_company").isEmpty() || r.p("refund_logis").isEmpty())
			return fail("请填写物流公司和运单号");
		o.put("order_status", "12");
		o.put("refund_company", r.p("refund_company"));
		o.put("refund_logis", r.p("refund_logis"));
		o.put("refund_time", now());
		notifyStore(o, "退货已寄出", "订单" + o.s("order_sn") + "的退货已寄出，运单号" + r.p("refund_logis"));
		return ok("提交成功");
	}

	/** the store owner's order in the given status, or an error reply */
	private Object storeOrder(Req r, String status) {
		Row u = r.user();
		if (u == null)
			return invalid();
		Row o = db.find(db.orders, "order_id", r.p("order_id"));
		if (o == null || !isOwner(u, o))
			return fail("订单不存在");
		if (!status.equals(o.s("order_status")))
			return fail("订单状态不正确");
		return o;
	}

	/** a refund step of the store owner: from -> to, telling the buyer */
	private Object storeStep(Req r, String from, String to, String toBuyer, String reply) {
		Object o = storeOrder(r, from);
		if (!(o instanceof Row))
			return o;
		Row order = (Row) o;
		order.put("order_status", to);
		db.message(order.s("uid"), "退款进度", "订单" + order.s("order_sn") + "：" + toBuyer);
		return ok(reply);
	}

	/** the store got the goods back: money back to the buyer's balance, taken from the store, restocked */
	private Object refundConfirm(Req r) {
		Object res = storeOrder(r, "12");
		if (!(res instanceof Row))
			return res;
		Row o = (Row) res;
		double amount = o.d("order_amount");
		Row buyer = db.find(db.users, "uid", o.s("uid"));
		buyer.put("may_money", money(buyer.d("may_money") + amount));
		Row st = db.find(db.stores, "sid", o.s("sid"));
		st.put("all_money", money(st.d("all_money") - amount));
		st.put("may_money", money(st.d("may_money") - amount));
		for (Row l : db.where(db.lines, "order_id", o.s("order_id"))) {
			Row g = db.find(db.goods, "goods_id", l.s("goods_id"));
			if (g != null) {
				g.put("stock", String.valueOf(g.l("stock") + l.l("number")));
				g.put("buy_count", String.valueOf(Math.max(0, g.l("buy_count") - l.l("number"))));
			}
		}
		o.put("order_status", "13");
		o.put("refund_done_time", now());
		db.message(o.s("uid"), "退款成功", "订单" + o.s("order_sn") + "已退款" + money(amount) + "元到您的余额");
		return ok("已确认收货，退款完成");
	}

	/* ---------- store owner ---------- */

	private Object sendout(Req r) {
		Object res = storeOrder(r, "2");
		if (!(res instanceof Row))
			return res;
		Row o = (Row) res;
		if (r.p("logis_company").isEmpty() || r.p("logis_number").isEmpty())
			return fail("请填写物流公司和运单号");
		o.put("order_status", "3");
		o.put("logis_company", r.p("logis_company"));
		o.put("logis_number", r.p("logis_number"));
		o.put("send_time", now());
		db.message(o.s("uid"), "订单已发货", "您的订单" + o.s("order_sn") + "已发货，" + r.p("logis_company") + " "
				+ r.p("logis_number"));
		return ok("发货成功");
	}

	private Object storeRegist(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		if (!u.s("sid").isEmpty())
			return fail("您已经开过店铺了");
		for (String k : new String[] { "store_name", "address", "real_name", "id_card" })
			if (r.p(k).isEmpty())
				return fail("请填写完整的店铺信息");
		Row st = new Row();
		st.put("sid", db.nextId(db.stores, "sid"));
		st.put("uid", u.s("uid"));
		st.put("store_name", r.p("store_name"));
		st.put("name", r.p("real_name"));
		st.put("company_legal", r.p("real_name"));
		st.put("company_name", r.p("store_name"));
		st.put("mobile", u.s("mobile"));
		st.put("store_photo", r.p("store_photo"));
		st.put("address", r.p("address"));
		st.put("cate_id", "");
		st.put("email", r.p("email"));
		st.put("alipay", r.p("alipay"));
		st.put("id_card", r.p("id_card"));
		st.put("vip_photo", r.p("vip_photo"));
		for (String k : new String[] { "collect_count", "share_count", "eva_count", "cre_count" })
			st.put(k, "0");
		for (String k : new String[] { "all_money", "may_money", "already_money" })
			st.put(k, "0.00");
		st.put("card_number", "");
		st.put("bank_name", "");
		st.put("reg_time", now());
		db.stores.add(st);
		u.put("sid", st.s("sid"));
		// the profile keeps what it lacked: the store-info form is filled from it
		for (String k : new String[] { "id_card", "alipay", "email" })
			if (u.s(k).isEmpty())
				u.put(k, r.p(k));
		return ok("开店成功");
	}

	private Object storeInfo(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		Row st = r.store(u);
		return st == null ? fail("您还没有开店") : ok("获取成功", st);
	}

	private Object storeUpdate(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		Row st = r.store(u);
		if (st == null)
			return fail("您还没有开店");
		for (String k : new String[] { "store_name", "address", "store_photo" })
			if (!r.p(k).isEmpty())
				st.put(k, r.p(k));
		return ok("修改成功");
	}

	/** every product of the owner's store, on sale or not */
	private Object storeProducts(Req r) {
		Row u = r.user();
		if (u == null)
			return invalidList();
		Row st = r.store(u);
		if (st == null)
			return failList("您还没有开店");
		List<Row> out = products(db.where(db.goods, "sid", st.s("sid")));
		out.sort((a, b) -> Long.compare(b.l("add_time"), a.l("add_time")));
		return ok("获取成功", out);
	}

	/** StoreProductInsert / StoreProductUpdate: spe and pictures are comma lists; an update without cate_id keeps the category */
	private Object productSave(Req r, boolean insert) {
		Row u = r.user();
		if (u == null)
			return invalid();
		Row st = r.store(u);
		if (st == null)
			return fail("您还没有开店");
		Row g = insert ? new Row() : db.find(db.goods, "goods_id", r.p("goods_id"));
		if (g == null || !insert && !g.s("sid").equals(st.s("sid")))
			return fail("商品不存在");
		if (r.p("goods_name").isEmpty())
			return fail("请填写商品名称");
		String cate = insert || !r.p("cate_id").isEmpty() ? r.p("cate_id") : g.s("cate_id");
		if (db.find(db.cates, "id", cate) == null)
			return fail("请选择商品分类");
		double price = toDouble(r.p("price"), -1);
		int stock = toInt(r.p("stock"), -1);
		if (price < 0 || stock < 0)
			return fail("请填写正确的价格和库存");
		double old = toDouble(r.p("old_price"), price);
		if (insert) {
			g.put("goods_id", db.nextId(db.goods, "goods_id"));
			g.put("sid", st.s("sid"));
			g.put("buy_count", "0");
			g.put("add_time", now());
			g.put("status", "1");
			db.goods.add(g);
		}
		g.put("cate_id", cate);
		g.put("goods_name", r.p("goods_name"));
		g.put("introduction", r.p("introduction"));
		g.put("price", money(price));
		g.put("old_price", money(old));
		g.put("stock", String.valueOf(stock));
		g.put("spe", r.p("spe"));
		g.put("pictures", r.p("pictures"));
		return ok(insert ? "添加成功" : "修改成功");
	}

	/** removes the product with its cart lines and favourites (orders keep their own copy) */
	private Object productDelete(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		Row st = r.store(u);
		Row g = db.find(db.goods, "goods_id", r.p("goods_id"));
		if (st == null || g == null || !g.s("sid").equals(st.s("sid")))
			return fail("商品不存在");
		db.goods.remove(g);
		db.carts.removeAll(db.where(db.carts, "goods_id", g.s("goods_id")));
		db.goodsCollects.removeAll(db.where(db.goodsCollects, "goods_id", g.s("goods_id")));
		return ok("删除成功");
	}

	/** buyers of the store with the money spent on paid, not refunded orders */
	private Object clients(Req r) {
		Row u = r.user();
		if (u == null)
			return invalidList();
		Row st = r.store(u);
		if (st == null)
			return failList("您还没有开店");
		Map<String, Double> spent = new LinkedHashMap<String, Double>();
		for (Row o : db.where(db.orders, "sid", st.s("sid")))
			if (!"1".equals(o.s("order_status")) && !"13".equals(o.s("order_status")))
				spent.merge(o.s("uid"), o.d("order_amount"), Double::sum);
		List<Row> out = new ArrayList<Row>();
		for (Map.Entry<String, Double> e : spent.entrySet()) {
			Row buyer = db.find(db.users, "uid", e.getKey());
			Row c = new Row();
			c.put("name", buyer.s("real_name").isEmpty() ? buyer.s("user_name") : buyer.s("real_name"));
			c.put("mobile", buyer.s("mobile"));
			c.put("money", money(e.getValue()));
			out.add(c);
		}
		out.sort((a, b) -> Double.compare(b.d("money"), a.d("money")));
		return ok("获取成功", out);
	}
}
