package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Base of the handler groups: reply envelopes and the views of rows that several calls return. */
abstract class Api {

	final Db db;

	Api(Db db) {
		this.db = db;
	}

	abstract void register(Map<String, StoreServer.Handler> m);

	/* ---------- replies: always retCode and msg ---------- */

	static Map<String, Object> reply(String code, String msg) {
		Map<String, Object> r = StoreServer.map();
		r.put("retCode", code);
		r.put("msg", msg);
		return r;
	}

	static Map<String, Object> ok(String msg, Object data) {
		Map<String, Object> r = reply("2000", msg);
		r.put("data", data);
		return r;
	}

	static Map<String, Object> ok(String msg) {
		return reply("2000", msg);
	}

	/** a refusal without data */
	static Map<String, Object> fail(String msg) {
		return reply("4001", msg);
	}

	/** a refusal with an empty list, for callers that read data as a list */
	static Map<String, Object> failList(String msg) {
		Map<String, Object> r = fail(msg);
		r.put("data", new ArrayList<Object>());
		return r;
	}

	/** unknown or ended req_token */
	static Map<String, Object> invalid() {
		return reply("4005", "登录已失效，请重新登录");
	}

	static Map<String, Object> invalidList() {
		Map<String, Object> r = invalid();
		r.put("data", new ArrayList<Object>());
		return r;
	}

	/* ---------- values ---------- */

	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	/** Unix seconds -> text in the given pattern */
	static String date(String seconds, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(Long.parseLong(seconds) * 1000));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	static String first(String commaList) {
		return commaList.split(",")[0];
	}

	static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static double toDouble(String s, double dflt) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/* ---------- views ---------- */

	/** a product with its store's name and photo, spe also as specification */
	Row product(Row g) {
		Row r = g.copy();
		r.put("specification", g.s("spe"));
		Row st = db.find(db.stores, "sid", g.s("sid"));
		if (st != null) {
			r.put("store_name", st.s("store_name"));
			r.put("store_photo", st.s("store_photo"));
			r.put("mobile", st.s("mobile"));
		}
		return r;
	}

	List<Row> products(List<Row> goods) {
		List<Row> out = new ArrayList<Row>();
		for (Row g : goods)
			out.add(product(g));
		return out;
	}

	/** a user coupon with its status: "0" used, "1" usable, "2" expired */
	Row coupon(Row c) {
		Row r = c.copy();
		r.remove("used");
		r.put("status", "1".equals(c.s("used")) ? "0" : c.l("end_time") < System.currentTimeMillis() / 1000 ? "2" : "1");
		Row st = db.find(db.stores, "sid", c.s("sid"));
		r.put("store_name", st == null ? "" : st.s("store_name"));
		r.put("start_date", date(c.s("start_time"), "yyyy-MM-dd"));
		r.put("end_date", date(c.s("end_time"), "yyyy-MM-dd"));
		return r;
	}

	/** an order with its lines under "products" */
	Map<String, Object> orderDetail(Row o) {
		Map<String, Object> r = StoreServer.map();
		r.putAll(o);
		r.put("products", db.where(db.lines, "order_id", o.s("order_id")));
		return r;
	}
}
