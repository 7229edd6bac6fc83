package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.StoreServer.Handler;
import server.StoreServer.Req;

/** Settings, categories, ads, the catalogue (products, stores, reviews, search), favourites and the cart. */
class ShopApi extends Api {

	private static final int PAGE_SIZE = 10;

	ShopApi(Db db) {
		super(db);
	}

	@Override
	void register(Map<String, Handler> m) {
		m.put("SettingVersion", this::version);
		m.put("SettingPublicQuery", this::publicQuery);
		m.put("SettingServiceQuery", r -> ok("获取成功", db.services));
		m.put("SettingQuestionsQuery", r -> ok("获取成功", db.questions));
		m.put("SettingCategoryQuery", this::categoryQuery);
		m.put("LogisListQuery", r -> ok("获取成功", db.logis));
		m.put("AdQuery", this::adQuery);
		m.put("AdQueryInfo", this::adQueryInfo);
		m.put("ProductsQueryByCate", this::productsByCate);
		m.put("ProductQuery", this::productQuery);
		m.put("ProductCommentQuery", this::commentQuery);
		m.put("ProductsSearch", this::productsSearch);
		m.put("StoresSearch", this::storesSearch);
		m.put("StoreQuery", this::storeQuery);
		m.put("StoreSalProductsQuery", this::storeProducts);
		m.put("UserProductCollectQuery", this::productCollectQuery);
		m.put("UserStoreCollectQuery", this::storeCollectQuery);
		m.put("UserProductCollectStatus", this::productCollectStatus);
		m.put("UserStoreCollectStatus", this::storeCollectStatus);
		m.put("UserProductCollect", this::productCollect);
		m.put("UserStoreCollect", this::storeCollect);
		m.put("CartQuery", this::cartQuery);
		m.put("CartInsert", this::cartInsert);
		m.put("CartUpdate", this::cartUpdate);
		m.put("CartDelete", this::cartDelete);
	}

	/* ---------- settings, categories ---------- */

	private Object version(Req r) {
		String os = r.p("os").isEmpty() ? "0" : r.p("os");
		Row v = db.find(db.versions, "os", os);
		return v == null ? fail("没有版本信息") : ok("获取成功", v);
	}

	/** type "0" or absent: every section */
	private Object publicQuery(Req r) {
		String type = r.p("type");
		if (type.isEmpty() || type.equals("0"))
			return ok("获取成功", db.publics);
		return ok("获取成功", db.where(db.publics, "type", type));
	}

	/** the children of pid, ordered by sort */
	private Object categoryQuery(Req r) {
		List<Row> list = db.where(db.cates, "pid", r.p("pid").isEmpty() ? "0" : r.p("pid"));
		list.sort((a, b) -> Long.compare(a.l("sort"), b.l("sort")));
		return ok("获取成功", list);
	}

	/* ---------- ads ---------- */

	private Object adQuery(Req r) {
		return ok("获取成功", db.where(db.ads, "position", r.p("position")));
	}

	/** an ad with its products (type "1") or stores (type "2"), from its goods_id / stores_id lists */
	private Object adQueryInfo(Req r) {
		Row ad = db.find(db.ads, "id", r.p("id"));
		if (ad == null)
			return fail("广告不存在");
		Map<String, Object> d = StoreServer.map();
		d.putAll(ad);
		List<Row> products = new ArrayList<Row>(), stores = new ArrayList<Row>();
		for (String id : ad.s("goods_id").split(",")) {
			Row g = db.find(db.goods, "goods_id", id);
			if (g != null) {
				Row p = product(g);
				p.put("pictures", first(g.s("pictures"))); // 应用把整个字段拼进图片地址
				products.add(p);
			}
		}
		for (String id : ad.s("stores_id").split(",")) {
			Row st = db.find(db.stores, "sid", id);
			if (st != null)
				stores.add(st);
		}
		d.put("products", products);
		d.put("stores", stores);
		return ok("获取成功", d);
	}

	/* ---------- catalogue ---------- */

	/** on-sale products of the category and its sub-categories, newest first; 10 a page when page is given */
	private Object productsByCate(Req r) {
		Set<String> cateIds = new HashSet<String>();
		cateIds.add(r.p("cate_id"));
		for (Row c : db.where(db.cates, "pid", r.p("cate_id")))
			cateIds.add(c.s("id"));
		List<Row> list = new ArrayList<Row>();
		for (Row g : onSale())
			if (cateIds.contains(g.s("cate_id")))
				list.add(g);
		list.sort((a, b) -> a.l("add_time") != b.l("add_time") ? Long.compare(b.l("add_time"), a.l("add_time"))
				: Long.compare(b.l("goods_id"), a.l("goods_id")));
		if (!r.p("page").isEmpty()) {
			int page = Math.max(1, toInt(r.p("page"), 1));
			int from = Math.min(list.size(), (page - 1) * PAGE_SIZE);
			list = list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
		}
		return ok("获取成功", products(list));
	}

	private List<Row> onSale() {
		return db.where(db.goods, "status", "1");
	}

	private Object productQuery(Req r) {
		Row g = db.find(db.goods, "goods_id", r.p("id"));
		return g == null ? fail("商品不存在") : ok("获取成功", product(g));
	}

	/** the reviewed order lines of the product, newest first */
	private Object commentQuery(Req r) {
		List<Row> list = new ArrayList<Row>();
		for (Row l : db.where(db.lines, "goods_id", r.p("goods_id")))
			if (!l.s("comment").isEmpty())
				list.add(l);
		list.sort((a, b) -> Long.compare(b.l("comm_time"), a.l("comm_time")));
		return ok("获取成功", list);
	}

	private Object productsSearch(Req r) {
		List<Row> list = new ArrayList<Row>();
		for (Row g : onSale())
			if (g.s("goods_name").contains(r.p("keyword")))
				list.add(g);
		return ok(list.isEmpty() ? "没有找到相关商品" : "获取成功", products(list));
	}

	private Object storesSearch(Req r) {
		List<Row> list = new ArrayList<Row>();
		for (Row st : db.stores)
			if (st.s("store_name").contains(r.p("keyword")))
				list.add(st);
		return ok(list.isEmpty() ? "没有找到相关店铺" : "获取成功", list);
	}

	/** data is always an object: callers read it unchecked */
	private Object storeQuery(Req r) {
		Row st = db.find(db.stores, "sid", r.p("id"));
		Map<String, Object> res = st == null ? fail("店铺不存在") : ok("获取成功");
		res.put("data", st == null ? new Row() : st);
		return res;
	}

	private Object storeProducts(Req r) {
		return ok("获取成功", products(db.where(onSale(), "sid", r.p("sid"))));
	}

	/* ---------- favourites ---------- */

	private Object productCollectQuery(Req r) {
		Row u = r.user();
		if (u == null)
			return invalidList();
		List<Row> list = new ArrayList<Row>();
		for (Row c : db.where(db.goodsCollects, "uid", u.s("uid"))) {
			Row g = db.find(db.goods, "goods_id", c.s("goods_id"));
			if (g != null)
				list.add(g);
		}
		return ok("获取成功", products(list));
	}

	private Object storeCollectQuery(Req r) {
		Row u = r.user();
		if (u == null)
			return invalidList();
		List<Row> list = new ArrayList<Row>();
		for (Row c : db.where(db.storeCollects, "uid", u.s("uid"))) {
			Row st = db.find(db.stores, "sid", c.s("sid"));
			if (st != null)
				list.add(st);
		}
		return ok("获取成功", list);
	}

	private Row collect(List<Row> list, Row u, String key, String id) {
		for (Row c : db.where(list, "uid", u.s("uid")))
			if (c.s(key).equals(id))
				return c;
		return null;
	}

	private Object productCollectStatus(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		return ok("获取成功", collect(db.goodsCollects, u, "goods_id", r.p("pid")) == null ? "0" : "1");
	}

	private Object storeCollectStatus(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		return ok("获取成功", collect(db.storeCollects, u, "sid", r.p("sid")) == null ? "0" : "1");
	}

	/** status "1" add, "0" remove */
	private Object productCollect(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		if (db.find(db.goods, "goods_id", r.p("pid")) == null)
			return fail("商品不存在");
		Row c = collect(db.goodsCollects, u, "goods_id", r.p("pid"));
		if ("1".equals(r.p("status"))) {
			if (c == null) {
				c = new Row();
				c.put("uid", u.s("uid"));
				c.put("goods_id", r.p("pid"));
				db.goodsCollects.add(c);
			}
			return ok("收藏成功");
		}
		db.goodsCollects.remove(c);
		return ok("已取消收藏");
	}

	/** as productCollect, keeping the store's collect_count */
	private Object storeCollect(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		Row st = db.find(db.stores, "sid", r.p("sid"));
		if (st == null)
			return fail("店铺不存在");
		Row c = collect(db.storeCollects, u, "sid", r.p("sid"));
		if ("1".equals(r.p("status"))) {
			if (c == null) {
				c = new Row();
				c.put("uid", u.s("uid"));
				c.put("sid", r.p("sid"));
				db.storeCollects.add(c);
				st.put("collect_count", String.valueOf(st.l("collect_count") + 1));
			}
			return ok("收藏成功");
		}
		if (c != null) {
			db.storeCollects.remove(c);
			st.put("collect_count", String.valueOf(Math.max(0, st.l("collect_count") - 1)));
		}
		return ok("已取消收藏");
	}

	/* ---------- cart ---------- */

	/** the user's cart lines grouped by store, each store with the user's usable coupons of that store */
	private Object cartQuery(Req r) {
		Row u = r.user();
		if (u == null)
			return invalidList();
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		List<String> sids = new ArrayList<String>();
		for (Row c : db.where(db.carts, "uid", u.s("uid")))
			if (!sids.contains(c.s("sid")))
				sids.add(c.s("sid"));
		for (String sid : sids) {
			Map<String, Object> group = StoreServer.map();
			Row st = db.find(db.stores, "sid", sid);
			if (st != null)
				group.putAll(st);
			List<Row> coupons = new ArrayList<Row>();
			for (Row c : db.where(db.coupons, "uid", u.s("uid")))
				if (c.s("sid").equals(sid) && "1".equals(coupon(c).s("status")))
					coupons.add(coupon(c));
			List<Row> lines = new ArrayList<Row>();
			for (Row c : db.where(db.carts, "uid", u.s("uid"))) {
				Row g = db.find(db.goods, "goods_id", c.s("goods_id"));
				if (!c.s("sid").equals(sid) || g == null)
					continue;
				Row line = product(g);
				line.putAll(c);
				lines.add(line);
			}
			group.put("coupons", coupons);
			group.put("products", lines);
			out.add(group);
		}
		return ok("获取成功", out);
	}

	private Row cartLine(Row u, String goodsId, String spe) {
		for (Row c : db.where(db.carts, "uid", u.s("uid")))
			if (c.s("goods_id").equals(goodsId) && c.s("spe").equals(spe))
				return c;
		return null;
	}

	/** same goods and spec: adds to the line's number */
	private Object cartInsert(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		Row g = db.find(db.goods, "goods_id", r.p("goods_id"));
		if (g == null || !"1".equals(g.s("status")))
			return fail("商品不存在或已下架");
		String spe = r.p("spe");
		if (!g.s("spe").isEmpty() && !Arrays.asList(g.s("spe").split(",")).contains(spe))
			return fail("请选择规格");
		int n = toInt(r.p("number"), 0);
		if (n < 1)
			return fail("数量不正确");
		Row c = cartLine(u, g.s("goods_id"), spe);
		int total = n + (c == null ? 0 : (int) c.l("number"));
		if (total > g.l("stock"))
			return fail("库存不足");
		if (c == null) {
			c = new Row();
			c.put("cart_id", db.nextId(db.carts, "cart_id"));
			c.put("uid", u.s("uid"));
			c.put("sid", g.s("sid"));
			c.put("goods_id", g.s("goods_id"));
			c.put("spe", spe);
			c.put("add_time", now());
			db.carts.add(c);
		}
		c.put("number", String.valueOf(total));
		return ok("加入购物车成功");
	}

	/** sets the number of the line found by sid, goods_id and spe */
	private Object cartUpdate(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		Row c = cartLine(u, r.p("goods_id"), r.p("spe"));
		if (c == null || !c.s("sid").equals(r.p("sid")))
			return fail("购物车中没有该商品");
		Row g = db.find(db.goods, "goods_id", c.s("goods_id"));
		int n = toInt(r.p("number"), 0);
		if (n < 1)
			return fail("数量不能少于1");
		if (g == null || n > g.l("stock"))
			return fail("库存不足");
		c.put("number", String.valueOf(n));
		return ok("修改成功");
	}

	private Object cartDelete(Req r) {
		Row u = r.user();
		if (u == null)
			return invalid();
		Row c = db.find(db.carts, "cart_id", r.p("cart_id"));
		if (c == null || !c.s("uid").equals(u.s("uid")))
			return fail("购物车中没有该商品");
		db.carts.remove(c);
		return ok("删除成功");
	}
}
