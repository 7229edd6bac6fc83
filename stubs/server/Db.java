package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The stand-in server's data, in memory: tables of rows (string maps with the field names the app reads),
 * loaded from stubs/seed.json; the rest is created by the calls.
 */
class Db {

	/** SMS codes of one mobile */
	static class Sms {
		String code;
		String day;
		int count;
		boolean verified;
	}

	final List<Row> users, stores, cates, goods, ads, versions, questions, services, publics, templates, logis,
			messages, addresses, coupons, orders, lines;
	final List<Row> carts = new ArrayList<Row>();
	final List<Row> goodsCollects = new ArrayList<Row>(); // uid, goods_id
	final List<Row> storeCollects = new ArrayList<Row>(); // uid, sid
	final List<Row> extracts = new ArrayList<Row>();
	final List<Row> feedbacks = new ArrayList<Row>();
	final Map<String, String> sessions = new HashMap<String, String>(); // req_token -> uid
	final Map<String, Sms> sms = new HashMap<String, Sms>(); // mobile -> codes

	Db(File seedFile) throws IOException {
		JsonObject seed;
		try (Reader in = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(in).getAsJsonObject();
		}
		users = rows(seed, "users");
		stores = rows(seed, "stores");
		cates = rows(seed, "categories");
		goods = rows(seed, "goods");
		ads = rows(seed, "ads");
		versions = rows(seed, "versions");
		questions = rows(seed, "questions");
		services = rows(seed, "services");
		publics = rows(seed, "publics");
		templates = rows(seed, "coupon_templates");
		logis = rows(seed, "logistics");
		messages = rows(seed, "messages");
		addresses = rows(seed, "addresses");
		coupons = rows(seed, "coupons");
		orders = rows(seed, "orders");
		// 订单行在种子里写在各订单的 "products" 下
		lines = new ArrayList<Row>();
		for (JsonElement o : seed.getAsJsonArray("orders"))
			for (JsonElement l : o.getAsJsonObject().getAsJsonArray("products"))
				lines.add(row(l.getAsJsonObject()));
	}

	private static List<Row> rows(JsonObject seed, String name) {
		List<Row> list = new ArrayList<Row>();
		if (seed.has(name))
			for (JsonElement e : seed.getAsJsonArray(name))
				list.add(row(e.getAsJsonObject()));
		return list;
	}

	/** the plain (string) fields of a seed object */
	private static Row row(JsonObject o) {
		Row r = new Row();
		for (Entry<String, JsonElement> e : o.entrySet())
			if (e.getValue().isJsonPrimitive())
				r.put(e.getKey(), e.getValue().getAsString());
		return r;
	}

	Row find(List<Row> list, String key, String value) {
		for (Row r : list)
			if (r.s(key).equals(value))
				return r;
		return null;
	}

	List<Row> where(List<Row> list, String key, String value) {
		List<Row> out = new ArrayList<Row>();
		for (Row r : list)
			if (r.s(key).equals(value))
				out.add(r);
		return out;
	}

	/** a new id for the table: the largest one + 1 */
	String nextId(List<Row> list, String key) {
		long max = 0;
		for (Row r : list)
			max = Math.max(max, r.l(key));
		return String.valueOf(max + 1);
	}

	/** a message of type "1" (order) to the user */
	void message(String uid, String title, String content) {
		Row m = new Row();
		m.put("id", nextId(messages, "id"));
		m.put("uid", uid);
		m.put("type", "1");
		m.put("sys_type", "1");
		m.put("title", title);
		m.put("content", content);
		m.put("add_time", Api.now());
		m.put("status", "0");
		messages.add(m);
	}
}
