// Stand-in for the app's own server (the app's *.ashx JSON API and *.aspx pages, which can't be had here): in memory, loopback only.
package com.sollero.sunbreakfast.stub;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own server. The catalogue, areas and pickup points come from data.json (folder:
 * system property "sunbreakfast.stubdir", default stubs/server relative to the working directory); users,
 * their pickup lists, orders, uploads and feedback live in memory for the life of the JVM.
 * {@link #start(int)} starts it once per JVM on 127.0.0.1; {@link #main} runs it on "sunbreakfast.port" (8080).
 */
public final class StubServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static HttpServer server;
	private static int port;
	private static String base;
	private static JsonObject data;
	private static final Map<Integer, User> users = new LinkedHashMap<>();
	private static final List<JsonObject> orders = new ArrayList<>();
	private static final Map<Integer, byte[]> uploads = new HashMap<>();
	private static final List<String> feedback = new ArrayList<>();
	private static int orderLines;
	/** Test hook: while above 0, index.ashx refuses with this code; from 500 up as that HTTP status. */
	public static volatile int indexRefusal;

	private StubServer() {
	}

	private static final class User {
		int id;
		String name, password, token, nick, mobile, sex = "", avatar = "", area = "";
		final List<Integer> pickups = new ArrayList<>();
	}

	private static final class Refused extends RuntimeException {
		final int code;

		Refused(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private record Reply(int status, String type, byte[] body) {
	}

	public static void main(String[] args) throws InterruptedException {
		int p = start(Integer.getInteger("sunbreakfast.port", 8080));
		System.out.println("http://127.0.0.1:" + p + "/");
		Thread.currentThread().join();
	}

	public static synchronized int start(int wanted) {
		if (server != null) return port;
		try {
			data = load(Path.of(System.getProperty("sunbreakfast.stubdir", "stubs/server"), "data.json"));
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wanted), 0);
			port = s.getAddress().getPort();
			base = "http://127.0.0.1:" + port + "/";
			s.createContext("/", StubServer::handle);
			s.setExecutor(Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			s.start();
			server = s;
			return port;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static JsonObject load(Path file) throws IOException {
		JsonObject d = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
		for (String k : new String[] { "ads", "articles" }) {
			list(d, k).forEach(o -> defaults(o, "link_url", "view.aspx?id=" + id(o)));
		}
		for (String k : new String[] { "categories", "week_plans" }) {
			int i = 0;
			for (JsonObject o : list(d, k)) {
				defaults(o, "link_url", "", "parent_id", 0, "sort_id", ++i);
			}
		}
		for (String k : new String[] { "goods", "week_goods" }) {
			int i = 0;
			for (JsonObject o : list(d, k)) {
				defaults(o, "link_url", "", "row_number", ++i, "zhaiyao", "", "click", 0, "purchase_quantity", 0, "market_price", 0,
						"sell_price", 0, "goods_no", (k.equals("goods") ? "SB" : "WG") + id(o));
				if (k.equals("week_goods")) defaults(o, "channel_id", 2);
			}
		}
		for (JsonObject p : list(d, "points")) {
			JsonObject district = find(d, "areas", p.get("district_id").getAsInt());
			JsonObject city = district == null ? null : find(d, "areas", district.get("parent_id").getAsInt());
			defaults(p, "city_id", city == null ? 0 : id(city), "province_id", city == null ? 0 : city.get("parent_id").getAsInt(),
					"section_id", 0, "manager_id", 0, "is_lock", 0, "distance", 0, "img_url", "", "add_time", "");
		}
		return d;
	}

	private static JsonObject set(JsonObject o, Object... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
		}
		return o;
	}

	private static void defaults(JsonObject o, Object... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			if (!o.has((String) pairs[i])) o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
		}
	}

	private static int id(JsonObject o) {
		return o.get("id").getAsInt();
	}

	private static List<JsonObject> list(JsonObject d, String key) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : d.getAsJsonArray(key)) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	private static JsonObject find(JsonObject d, String key, int id) {
		for (JsonObject o : list(d, key)) {
			if (id(o) == id) return o;
		}
		return null;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			String query = ex.getRequestURI().getRawQuery();
			byte[] body = ex.getRequestBody().readAllBytes();
			Reply r;
			synchronized (StubServer.class) {
				r = route(ex.getRequestMethod(), path, query, body);
			}
			ex.getResponseHeaders().set("Content-Type", r.type());
			ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
			ex.getResponseBody().write(r.body());
		} finally {
			ex.close();
		}
	}

	private static Reply route(String method, String path, String query, byte[] body) {
		try {
			if (path.startsWith("img/")) return new Reply(200, "image/png", png(path));
			if (path.matches("upload/\\d{1,9}\\.jpg")) {
				byte[] b = uploads.get(Integer.valueOf(path.substring(7, path.length() - 4)));
				return b == null ? page(404, "404", "<p>图片不存在</p>") : new Reply(200, "image/jpeg", b);
			}
			JsonObject in = new JsonObject();
			form(in, query);
			if (path.equals("feedback.aspx")) {
				form(in, new String(body, StandardCharsets.UTF_8));
				return feedback(method, in);
			}
			if (path.equals("view.aspx")) return view(in);
			if (!path.endsWith(".ashx")) return page(404, "404", "<p>页面不存在</p>");
			String text = new String(body, StandardCharsets.UTF_8).trim();
			if (text.startsWith("{")) {
				JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e -> in.add(e.getKey(), e.getValue()));
			} else {
				form(in, text);
			}
			JsonObject out = api(path, in);
			return out == null ? json(404, refusal(404, "接口不存在")) : json(200, out);
		} catch (Refused e) {
			return json(e.code >= 500 ? e.code : 200, refusal(e.code, e.getMessage()));
		} catch (IllegalArgumentException | IllegalStateException | JsonParseException e) {
			return json(200, refusal(1, "参数错误"));
		} catch (RuntimeException e) {
			e.printStackTrace();
			return json(500, refusal(500, "服务器错误"));
		}
	}

	private static JsonObject api(String path, JsonObject in) {
		switch (path) {
		case "index.ashx": {
			if (indexRefusal > 0) throw new Refused(indexRefusal, "暂停服务");
			JsonObject r = ok("成功");
			r.add("AdWords", without(d("ads"), "content"));
			r.add("Article", without(d("articles"), "content"));
			return r;
		}
		case "goods.ashx":
			return catalogue("categories", "goods");
		case "week.ashx":
			return catalogue("week_plans", "week_goods");
		case "user_register.ashx":
			return register(in);
		case "user_login.ashx": {
			String name = req(in, "username"), password = req(in, "password");
			User u = named(name);
			if (u == null || !u.password.equalsIgnoreCase(password)) throw new Refused(1, "用户名或密码错误");
			return session(u, "登录成功");
		}
		case "user_forget_password.ashx": {
			String mobile = req(in, "mobile"), password = req(in, "password");
			User u = named(mobile);
			if (u == null) throw new Refused(2, "该手机号未注册");
			u.password = password;
			return ok("密码重置成功");
		}
		case "user_re_password.ashx": {
			String old = req(in, "old_password"), fresh = req(in, "new_password");
			User u = user(in);
			if (!u.password.equalsIgnoreCase(old)) throw new Refused(4, "原密码错误");
			u.password = fresh;
			return ok("密码修改成功");
		}
		case "user_info.ashx":
			return info(user(in), ok("成功"));
		case "user_info_edit.ashx":
			return infoEdit(in);
		case "user_avatar_upload.ashx":
			return upload(in, true);
		case "user_albums_upload.ashx":
			return upload(in, false);
		case "user_pickup_list.ashx": {
			JsonArray a = new JsonArray();
			for (int id : user(in).pickups) {
				a.add(find(data, "points", id));
			}
			JsonObject r = ok("成功");
			r.add("PickupList", a);
			return r;
		}
		case "user_pickup_edit.ashx":
			return pickupEdit(in);
		case "user_order_list.ashx": {
			User u = user(in);
			List<JsonObject> mine = new ArrayList<>();
			for (JsonObject o : orders) {
				if (o.get("user_id").getAsInt() == u.id) {
					mine.add(0, o);
				}
			}
			return paged(ok("成功"), "Orders", mine, in);
		}
		case "order_save.ashx":
			return orderSave(in);
		case "network_all.ashx": {
			List<JsonObject> hits = new ArrayList<>();
			for (JsonObject p : list(data, "points")) {
				if (matches(p, in, "province_id") && matches(p, in, "city_id") && matches(p, in, "district_id")) {
					hits.add(p);
				}
			}
			return paged(ok("成功"), "NetWorkList", hits, in);
		}
		case "network_near.ashx":
			return near(in);
		case "sys_area.ashx": {
			int parent = opt(in, "parent_id", 0);
			JsonArray a = new JsonArray();
			for (JsonObject o : list(data, "areas")) {
				if (o.get("parent_id").getAsInt() == parent) {
					a.add(o);
				}
			}
			JsonObject r = ok("成功");
			r.add("AreaList", a);
			return r;
		}
		default:
			return null;
		}
	}

	private static JsonObject catalogue(String categories, String goods) {
		JsonObject r = ok("成功");
		r.add("CategoryList", d(categories));
		r.add("GoodsList", d(goods));
		return r;
	}

	private static JsonObject register(JsonObject in) {
		String name = req(in, "username"), password = req(in, "password");
		if (!name.matches("1\\d{10}")) throw new Refused(2, "手机号码格式不正确");
		if (named(name) != null) throw new Refused(3, "用户名已存在");
		User u = new User();
		u.id = users.size() + 1;
		u.name = name;
		u.mobile = name;
		u.nick = name;
		u.password = password;
		u.token = UUID.randomUUID().toString().replace("-", "");
		users.put(u.id, u);
		return session(u, "注册成功");
	}

	private static JsonObject session(User u, String msg) {
		return set(ok(msg), "user_id", u.id, "user_token", u.token, "group_id", "1", "mobile", u.mobile, "nick_name", u.nick,
				"avatar", u.avatar, "sex", u.sex, "user_name", u.name);
	}

	private static JsonObject info(User u, JsonObject r) {
		return set(r, "id", u.id, "group_id", 1, "user_name", u.name, "user_token", u.token, "nick_name", u.nick, "avatar", u.avatar,
				"area", u.area, "sex", u.sex, "mobile", u.mobile);
	}

	private static JsonObject infoEdit(JsonObject in) {
		User u = user(in);
		String nick = str(in, "nick_name"), sex = str(in, "sex"), mobile = str(in, "mobile");
		if (mobile != null && !mobile.isEmpty()) {
			if (!mobile.matches("1\\d{10}")) throw new Refused(2, "手机号码格式不正确");
			u.mobile = mobile;
		}
		if (nick != null) {
			u.nick = nick;
		}
		if (sex != null) {
			u.sex = sex;
		}
		return info(u, ok("修改成功"));
	}

	private static JsonObject upload(JsonObject in, boolean avatar) {
		User u = user(in);
		String b64 = req(in, "avatar");
		int at = b64.indexOf("base64,");
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(at < 0 ? b64 : b64.substring(at + 7));
		} catch (IllegalArgumentException e) {
			bytes = new byte[0];
		}
		if (bytes.length == 0) throw new Refused(4, "图片数据无效");
		int n = uploads.size() + 1;
		uploads.put(n, bytes);
		String url = base + "upload/" + n + ".jpg";
		if (avatar) {
			u.avatar = url;
		}
		return set(ok("上传成功"), "data", url);
	}

	private static JsonObject pickupEdit(JsonObject in) {
		User u = user(in);
		Integer service = num(in, "service_id");
		if (service == null) throw new Refused(1, "缺少参数");
		if (find(data, "points", service) == null) throw new Refused(4, "服务点不存在");
		if (opt(in, "is_default", 0) == 1) {
			u.pickups.remove(service);
			u.pickups.add(0, service);
		} else if (!u.pickups.contains(service)) {
			u.pickups.add(service);
		}
		return ok("设置成功");
	}

	private static JsonObject orderSave(JsonObject in) {
		if (opt(in, "user_id", 0) == 0) throw new Refused(1, "请先登录");
		User u = user(in);
		String type = req(in, "order_type");
		boolean week = type.equals("week");
		if (!week && !type.equals("dandian")) throw new Refused(4, "订单类型错误");
		int pickupId = opt(in, "pickup_id", 0);
		JsonObject p = find(data, "points", pickupId);
		if (p == null) throw new Refused(5, pickupId == 0 ? "请选择取餐点" : "取餐点不存在");
		JsonElement g = in.get("goods");
		if (g != null && g.isJsonPrimitive()) {
			g = JsonParser.parseString(g.getAsString());
		}
		if (g == null || !g.isJsonArray() || g.getAsJsonArray().isEmpty()) throw new Refused(6, "请选择商品");
		int orderId = orders.size() + 1;
		JsonArray lines = new JsonArray();
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonElement e : g.getAsJsonArray()) {
			JsonObject l = e.getAsJsonObject();
			Integer goodsId = num(l, "goods_id"), quantity = num(l, "quantity");
			if (goodsId == null || quantity == null) throw new Refused(1, "缺少参数");
			JsonObject item = find(data, week ? "week_plans" : "goods", goodsId);
			if (item == null) throw new Refused(7, "商品不存在");
			if (quantity <= 0) throw new Refused(8, "商品数量错误");
			BigDecimal price = item.get("sell_price").getAsBigDecimal();
			lines.add(set(new JsonObject(), "id", orderLines + lines.size() + 1, "article_id", goodsId, "order_id", orderId,
					"goods_id", goodsId, "goods_no", week ? "WP" + goodsId : text(item, "goods_no"), "goods_title", text(item, "title"),
					"img_url", text(item, "img_url"), "spec_text", "", "goods_price", price.doubleValue(),
					"real_price", price.doubleValue(), "quantity", quantity, "point", 0));
			sum = sum.add(price.multiply(BigDecimal.valueOf(quantity)));
		}
		orderLines += lines.size();
		LocalDateTime now = LocalDateTime.now();
		String orderNo = now.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", orderId);
		double amount = sum.setScale(2, RoundingMode.HALF_UP).doubleValue();
		String area = text(p, "area"), address = text(p, "address");
		orders.add(set(new JsonObject(), "id", orderId, "order_no", orderNo, "trade_no", "", "user_id", u.id, "order_type", type,
				"order_amount", amount, "status", 1, "status_desc", "待取餐", "add_time_str", now.format(TIME),
				"accept_name", u.nick, "mobile", u.mobile, "area", area, "address", address, "payment_status", 1,
				"express_status", 1, "payment_desc", "未付款", "express_desc", "未取餐", "order_type_desc", week ? "一周推荐" : "单点",
				"agent_id", 0, "pickup_id", pickupId, "pickup_name", text(p, "title"), "pickup_tel", text(p, "telphone"),
				"pickup_area", area, "pickup_address", address, "order_goods", lines));
		String hours = String.format("%02d:%02d-%02d:%02d", p.get("start_hours").getAsInt(), p.get("start_minute").getAsInt(),
				p.get("end_hours").getAsInt(), p.get("end_minute").getAsInt());
		return set(ok("下单成功"), "order_no", orderNo, "pickup_address", area + address, "pickup_time", hours, "order_amount", amount);
	}

	private static String text(JsonObject o, String key) {
		return o.get(key).getAsString();
	}

	private static JsonObject near(JsonObject in) {
		String lat = str(in, "lat"), lng = str(in, "lng");
		boolean located = lat != null && !lat.isEmpty() && lng != null && !lng.isEmpty();
		double y = located ? Double.parseDouble(lat) : 0, x = located ? Double.parseDouble(lng) : 0;
		List<JsonObject> points = new ArrayList<>();
		for (JsonObject p : list(data, "points")) {
			JsonObject c = p.deepCopy();
			c.addProperty("distance", located ? metres(y, x, Double.parseDouble(text(p, "address_lat")),
					Double.parseDouble(text(p, "address_long"))) : 0);
			points.add(c);
		}
		points.sort(Comparator.<JsonObject>comparingInt(p -> p.get("distance").getAsInt()).thenComparingInt(StubServer::id));
		JsonArray a = new JsonArray();
		points.forEach(a::add);
		JsonObject r = ok("成功");
		r.add("NetWorkList", a);
		return r;
	}

	private static int metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a))));
	}

	private static boolean matches(JsonObject point, JsonObject in, String key) {
		int want = opt(in, key, 0);
		return want <= 0 || point.get(key).getAsInt() == want;
	}

	private static JsonObject paged(JsonObject r, String key, List<JsonObject> all, JsonObject in) {
		int index = Math.max(1, opt(in, "page_index", 1)), size = opt(in, "page_size", 20);
		if (size < 1) {
			size = 20;
		}
		long from = (long) (index - 1) * size;
		JsonArray a = new JsonArray();
		for (long i = from; i < Math.min(all.size(), from + size); i++) {
			a.add(all.get((int) i));
		}
		r.addProperty("PageCount", (all.size() + size - 1) / size);
		r.add(key, a);
		return r;
	}

	/** The user whose name or mobile is the given text, or null. */
	private static User named(String nameOrMobile) {
		return users.values().stream().filter(x -> x.name.equals(nameOrMobile) || x.mobile.equals(nameOrMobile)).findFirst()
				.orElse(null);
	}

	private static User user(JsonObject in) {
		Integer id = num(in, "user_id");
		if (id == null) throw new Refused(1, "缺少参数");
		User u = users.get(id);
		if (u == null) throw new Refused(2, "用户不存在");
		String token = str(in, "user_token");
		if (token != null && !token.isEmpty() && !token.equals(u.token)) throw new Refused(3, "登录已失效，请重新登录");
		return u;
	}

	private static String str(JsonObject in, String key) {
		JsonElement e = in.get(key);
		return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
	}

	private static String req(JsonObject in, String key) {
		String s = str(in, key);
		if (s == null || s.trim().isEmpty()) throw new Refused(1, "缺少参数");
		return s.trim();
	}

	private static Integer num(JsonObject in, String key) {
		String s = str(in, key);
		return s == null || s.trim().isEmpty() ? null : Integer.valueOf(s.trim());
	}

	private static int opt(JsonObject in, String key, int fallback) {
		Integer n = num(in, key);
		return n == null ? fallback : n;
	}

	private static void form(JsonObject in, String raw) {
		if (raw == null) {
			return;
		}
		for (String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			if (!kv.isEmpty()) {
				in.addProperty(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static JsonArray d(String key) {
		return data.getAsJsonArray(key);
	}

	private static JsonArray without(JsonArray a, String key) {
		JsonArray out = a.deepCopy();
		out.forEach(e -> e.getAsJsonObject().remove(key));
		return out;
	}

	private static JsonObject ok(String msg) {
		return refusal(0, msg);
	}

	private static JsonObject refusal(int code, String msg) {
		return set(new JsonObject(), "code", code, "msg", msg);
	}

	private static Reply json(int status, JsonObject o) {
		return new Reply(status, "application/json; charset=utf-8", GSON.toJson(absolute(o)).getBytes(StandardCharsets.UTF_8));
	}

	private static JsonElement absolute(JsonElement e) {
		if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			e.getAsJsonArray().forEach(x -> a.add(absolute(x)));
			return a;
		}
		if (!e.isJsonObject()) return e;
		JsonObject o = new JsonObject();
		for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
			JsonElement v = en.getValue();
			if (en.getKey().equals("img_url") && v.isJsonPrimitive() && !v.getAsString().isEmpty()
					&& !v.getAsString().startsWith("http")) {
				v = new JsonPrimitive(base + "img/" + v.getAsString());
			}
			o.add(en.getKey(), absolute(v));
		}
		return o;
	}

	private static Reply view(JsonObject in) {
		if ("about".equals(str(in, "action"))) {
			return page(200, "关于我们", "<p>阳光早餐：每天清晨把新鲜早餐送到离您最近的取餐点。</p>"
					+ "<p>客服电话：400-000-0000</p>");
		}
		String raw = str(in, "id");
		Integer id = raw != null && raw.matches("\\d{1,9}") ? Integer.valueOf(raw) : null;
		JsonObject a = id == null ? null : find(data, "ads", id);
		if (a == null && id != null) {
			a = find(data, "articles", id);
		}
		if (a == null) return page(404, "404", "<p>文章不存在</p>");
		return page(200, text(a, "title"), "<p><small>" + esc(text(a, "add_time")) + "</small></p>" + text(a, "content"));
	}

	private static Reply feedback(String method, JsonObject in) {
		String note = "";
		if (method.equals("POST")) {
			String text = str(in, "content");
			if (text == null || text.trim().isEmpty()) {
				note = "<p>请填写反馈内容</p>";
			} else {
				feedback.add(text.trim() + " / " + (str(in, "contact") == null ? "" : str(in, "contact")));
				return page(200, "意见反馈", "<p>感谢您的反馈！</p>");
			}
		}
		return page(200, "意见反馈", note + "<form method=\"post\" action=\"feedback.aspx\">"
				+ "<p><textarea name=\"content\" rows=\"6\" style=\"width:100%\" placeholder=\"请输入您的意见或建议\"></textarea></p>"
				+ "<p><input name=\"contact\" style=\"width:100%\" placeholder=\"手机号码（选填）\"></p>"
				+ "<p><button type=\"submit\">提交</button></p></form>");
	}

	private static Reply page(int status, String title, String body) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
				+ "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
		return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] png(String path) {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.95f);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
