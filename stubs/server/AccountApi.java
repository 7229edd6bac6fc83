package server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import server.StoreServer.Handler;
import server.StoreServer.Req;

/** Accounts and the user's own data: login, SMS codes, profile, VIP, addresses, coupons, messages, withdrawals, feedback. */
class AccountApi extends Api {

	private final SecureRandom random = new SecureRandom();

	AccountApi(Db db) {
		super(db);
	}

	@Override
	void register(Map<String, Handler> m) {
		m.put("UserLogin", this::login);
		m.put("UserRegist", this::regist);
		m.put("GetCode", this::getCode);
		m.put("SmsVerify", this::smsVerify);
		m.put("UserFindPssd", this::findPssd);
		m.put("UserUpdatePssd", this::updatePssd);
		m.put("UserLogout", this::logout);
		m.put("UserQuery", this::userQuery);
		m.put("UserUpdatePhoto", this::updatePhoto);
		m.put("UserUpdateCard", this::updateCard);
		m.put("UserVipRegist", this::vipRegist);
		m.put("SettingFeedback", this::feedback);
		m.put("UserAddressQuery", this::addressQuery);
		m.put("UserAddressInsert", this::addressInsert);
		m.put("UserAddressUpdate", this::addressUpdate);
		m.put("UserAddressDelete", this::addressDelete);
		m.put("CouponsQuery", this::couponsQuery);
		m.put("CouponsTemplateQuery", this::templateQuery);
		m.put("CouponExchange", this::couponExchange);
		m.put("UserMessageQuery", this::messageQuery);
		m.put("UserExtractQuery", this::extractQuery);
		m.put("UserExtract", this::extract);
	}

	/* ---------- login, registration, passwords ---------- */

	private Object login(Req r) {
		Row u = db.find(db.users, "user_name", r.p("user_name"));
		if (u == null || !u.s("password").equals(r.p("password")))
			return fail("用户名或密码错误");
		if (!r.p("device_token").isEmpty())
			u.put("device_token", r.p("device_token"));
		String token = UUID.randomUUID().toString().replace("-", "");
		db.sessions.put(token, u.s("uid"));
		Row d = new Row();
		d.put("req_token", token);
		d.put("r_token", u.s("mobile")); // 聊天用户id = 手机号
		d.put("type", u.s("type"));
		d.put("name", u.s("name"));
		d.put("alipay", u.s("alipay"));
		return ok("登录成功", d);
	}

	private Object regist(Req r) {
		String mobile = r.p("user_name");
		if (mobile.isEmpty() || r.p("password").length() < 8)
			return fail("请输入手机号和至少8位的密码");
		if (db.find(db.users, "user_name", mobile) != null)
			return fail("该手机号已注册");
		Db.Sms s = db.sms.get(mobile);
		if (s == null || !s.verified)
			return fail("请先验证手机号");
		s.verified = false;
		Row u = new Row();
		u.put("uid", db.nextId(db.users, "uid"));
		u.put("user_name", mobile);
		u.put("mobile", mobile);
		u.put("password", r.p("password"));
		u.put("real_name", mobile);
		u.put("type", "0");
		for (String k : new String[] { "points", "jewels", "user_rec", "team_count" })
			u.put(k, "0");
		for (String k : new String[] { "all_money", "may_money", "already_money", "user_rebate" })
			u.put(k, "0.00");
		for (String k : new String[] { "name", "alipay", "email", "id_card", "vip_rec_mobile" })
			u.put(k, "");
		u.put("device_token", r.p("device_token"));
		db.users.add(u);
		return ok("注册成功");
	}

	private Object getCode(Req r) {
		String mobile = r.p("mobile");
		if (!mobile.matches("\\d{11}"))
			return fail("请输入正确的手机号");
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		Db.Sms s = db.sms.get(mobile);
		if (s == null) {
			s = new Db.Sms();
			db.sms.put(mobile, s);
		}
		if (!day.equals(s.day)) {
			s.day = day;
			s.count = 0;
		}
		if (s.count >= 5)
			return reply("4006", "每个手机号每天只可以获取五次验证码");
		s.count++;
		s.code = String.format("%06d", random.nextInt(1000000));
		s.verified = false;
		// The code is only printed to this server's console, so it has to be read from there to
		// pass SmsVerify; no text message is sent, even though the reply says it was.
		System.out.println("[StoreServer] SMS code for " + mobile + ": " + s.code);
		return ok("验证码已发送");
	}

	private Object smsVerify(Req r) {
		Db.Sms s = db.sms.get(r.p("mobile"));
		if (s == null || s.code == null || !s.code.equals(r.p("code")))
			return fail("验证码错误");
		s.verified = true;
		return ok("验证成功");
	}

	private Object findPssd(Req r) {
		Row u = db.find(db.users, "mobile", r.p("mobile"));
		if (u == null)
			return fail("该手机号未注册");
		Db.Sms s = db.sms.get(r.p("mobile"));
		if (s == null || !s.verified)
			return fail("请先验证手机号");
		if (r.p("password").length() < 8)
			return fail("密码至少8位");
		s.verified = false;
		u.put("password", r.p("password"));
		return ok("密码已重置，请登录");
	}

	private Object updatePssd(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		if (!u.s("password").equals(r.p("old_password")))
			return fail("原密码错误");
		if (r.p("password").length() < 8)
			return fail("新密码至少8位");
		u.put("password", r.p("password"));
		db.sessions.values().removeAll(Collections.singleton(u.s("uid"))); // 需重新登录
		return ok("密码修改成功，请重新登录");
	}

	private Object logout(Req r) {
		if (db.sessions.remove(r.p("req_token")) == null)
			return invalid();
		return ok("已退出登录");
	}

	/* ---------- profile ---------- */

	private Object userQuery(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		Row d = u.copy();
		d.remove("password");
		if (d.s("head_pic").isEmpty())
			d.remove("head_pic");
		if (d.s("sid").isEmpty())
			d.remove("sid");
		return ok("获取成功", d);
	}

	private Object updatePhoto(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		if (!r.p("head_pic").isEmpty())
			u.put("head_pic", r.p("head_pic"));
		if (!r.p("real_name").isEmpty())
			u.put("real_name", r.p("real_name"));
		return ok("更新成功");
	}

	private Object updateCard(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		if (r.p("name").isEmpty() || r.p("number").isEmpty())
			return fail("请填写支付宝账号和姓名");
		u.put("name", r.p("name"));
		u.put("alipay", r.p("number"));
		return ok("绑定成功");
	}

	/** VIP application: kept on the user; the 699 fee is paid through Alipay (not simulated) */
	private Object vipRegist(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		if ("1".equals(u.s("type")))
			return fail("您已经是VIP会员");
		for (String k : new String[] { "name", "alipay", "mobile", "id_card", "vip_photo", "email" })
			if (r.p(k).isEmpty())
				return fail("请填写完整的申请信息");
		String rec = r.p("vip_rec_mobile");
		if (!rec.isEmpty() && db.find(db.users, "mobile", rec) == null)
			return fail("推荐人不存在");
		for (String k : new String[] { "name", "alipay", "id_card", "vip_photo", "email", "vip_rec_mobile" })
			u.put(k, r.p(k));
		u.put("vip_apply", "1");
		return ok("申请已提交，请支付会员费");
	}

	private Object feedback(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		if (r.p("content").isEmpty())
			return fail("请输入反馈内容");
		Row f = new Row();
		f.put("uid", u.s("uid"));
		f.put("content", r.p("content"));
		f.put("add_time", now());
		db.feedbacks.add(f);
		return ok("提交成功");
	}

	/* ---------- addresses ---------- */

	private Object addressQuery(Req r) {
		Row u = r.user();
		if (u == null)
			return invalidList();
		return ok("获取成功", db.where(db.addresses, "uid", u.s("uid")));
	}

	private Object addressInsert(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		if (r.p("name").isEmpty() || r.p("contact").isEmpty() || r.p("address").isEmpty())
			return fail("请填写完整的地址信息");
		Row a = new Row();
		a.put("addr_id", db.nextId(db.addresses, "addr_id"));
		a.put("uid", u.s("uid"));
		fillAddress(a, r);
		db.addresses.add(a);
		return ok("添加成功");
	}

	private Object addressUpdate(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		Row a = ownAddress(u, r.p("addr_id"));
		if (a == null)
			return fail("地址不存在");
		if (r.p("name").isEmpty() || r.p("contact").isEmpty() || r.p("address").isEmpty())
			return fail("请填写完整的地址信息");
		fillAddress(a, r);
		return ok("修改成功");
	}

	private Object addressDelete(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		Row a = ownAddress(u, r.p("addr_id"));
		if (a == null)
			return fail("地址不存在");
		db.addresses.remove(a);
		return ok("删除成功");
	}

	private Row ownAddress(Row u, String addrId) {
		Row a = db.find(db.addresses, "addr_id", addrId);
		return a != null && a.s("uid").equals(u.s("uid")) ? a : null;
	}

	private static void fillAddress(Row a, Req r) {
		a.put("name", r.p("name"));
		a.put("contact", r.p("contact"));
		a.put("address", r.p("address"));
	}

	/* ---------- coupons and points ---------- */

	private Object couponsQuery(Req r) {
		Row u = r.user();
		if (u == null)
			return invalidList();
		List<Row> out = new ArrayList<Row>();
		for (Row c : db.where(db.coupons, "uid", u.s("uid")))
			if (r.p("type").isEmpty() || r.p("type").equals(c.s("type")))
				out.add(0, coupon(c)); // 新的在前
		return ok("获取成功", out);
	}

	private Object templateQuery(Req r) {
		List<Row> out = new ArrayList<Row>();
		for (Row t : db.templates) {
			Row c = t.copy();
			Row st = db.find(db.stores, "sid", t.s("sid"));
			c.put("store_name", st == null ? "" : st.s("store_name"));
			out.add(c);
		}
		return ok("获取成功", out);
	}

	private Object couponExchange(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		Row t = db.find(db.templates, "coupon_id", r.p("coupon_id"));
		if (t == null)
			return fail("优惠券不存在");
		long points = u.l("points"), price = t.l("Integral");
		if (points < price)
			return fail("积分不足，兑换需要" + price + "积分");
		u.put("points", String.valueOf(points - price));
		long start = System.currentTimeMillis() / 1000;
		Row c = new Row();
		c.put("coupon_id", db.nextId(db.coupons, "coupon_id"));
		c.put("uid", u.s("uid"));
		c.put("sid", t.s("sid"));
		c.put("coupon_name", t.s("coupon_name"));
		c.put("type", t.s("type"));
		c.put("amount", t.s("amount"));
		c.put("limit_amount", t.s("limit_amount"));
		c.put("used", "0");
		c.put("create_time", String.valueOf(start));
		c.put("start_time", String.valueOf(start));
		c.put("end_time", String.valueOf(start + t.l("eff_time")));
		c.put("eff_time", t.s("eff_time"));
		db.coupons.add(c);
		return ok("兑换成功");
	}

	/* ---------- messages ---------- */

	private Object messageQuery(Req r) {
		Row u = r.user();
		if (u == null)
			return invalidList();
		String type = r.p("type").isEmpty() ? "1" : r.p("type");
		List<Row> out = new ArrayList<Row>();
		for (Row m : db.messages)
			if (m.s("type").equals(type) && (m.s("uid").isEmpty() || m.s("uid").equals(u.s("uid"))))
				out.add(m);
		out.sort((a, b) -> a.l("add_time") != b.l("add_time") ? Long.compare(b.l("add_time"), a.l("add_time"))
				: Long.compare(b.l("id"), a.l("id")));
		return ok("获取成功", out);
	}

	/* ---------- withdrawals ---------- */

	private Object extractQuery(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		List<Row> mine = db.where(db.extracts, "uid", u.s("uid"));
		if (!mine.isEmpty())
			return ok("获取成功", mine.get(mine.size() - 1));
		Row none = new Row();
		none.put("extract_id", "");
		none.put("money", "0.00");
		none.put("real_money", "0.00");
		none.put("add_time", "");
		none.put("status", "0");
		return ok("暂无提现记录", none);
	}

	private Object extract(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		double money = toDouble(money(toDouble(r.p("money"), 0)), 0); // rounded to cents once, then checked and used
		if (money <= 0)
			return fail("请输入提现金额");
		if (u.s("alipay").isEmpty())
			return fail("请先绑定支付宝账号");
		for (Row e : db.where(db.extracts, "uid", u.s("uid")))
			if ("1".equals(e.s("status")))
				return fail("您的上次提现正在处理中,请耐心等待...");
		if (money > u.d("may_money") + 1e-9)
			return fail("可提现余额不足");
		u.put("may_money", money(u.d("may_money") - money));
		Row e = new Row();
		e.put("extract_id", db.nextId(db.extracts, "extract_id"));
		e.put("uid", u.s("uid"));
		e.put("money", money(money));
		e.put("real_money", money(money));
		e.put("add_time", now());
		e.put("status", "1");
		db.extracts.add(e);
		return ok("提现申请已提交");
	}
}
