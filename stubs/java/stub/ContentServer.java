/*
 * Serves, on loopback, the JSON answers to form posts to Name.aspx and the generated PNGs for the
 * client under test, with users, logins, subscriptions, favourites and replies kept only in
 * memory. Every value in it is shaped by this code and the seed file, not taken from a real
 * server.
 */
package stub;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import android.text.TextUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stand-in for the client's content server, which can't be had here: a small working replacement
 * on loopback that speaks the client's protocol (a form POST to Name.aspx answered with JSON, and
 * GETs of images). Its state is kept in memory, seeded from stubs/data/seed.json; it listens on the
 * port of the app's APIURL string.
 */
public class ContentServer {
	final HttpServer http;
	final String base;
	/** The seed: channels, rows, menu actions, home page and notices; tests may change it. */
	public final JSONObject data;
	final Map<String, String> passwords = new HashMap<>();
	final Map<String, String> logins = new HashMap<>();
	final Map<String, Set<Integer>> subscribed = new HashMap<>();
	final Map<String, Set<Integer>> notified = new HashMap<>();
	final Map<String, List<String>> favourites = new HashMap<>();
	final Map<String, List<String>> replies = new HashMap<>();
	int autoUsers = 0;

	ContentServer(int port) throws Exception {
		base = "http://127.0.0.1:" + port + "/";
		String seed = new String(Files.readAllBytes(Paths.get("stubs/data/seed.json")), UTF_8);
		data = new JSONObject(seed.replace("{API}", base));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server on the port that src/main/res/values/strings.xml gives APIURL. */
	public static ContentServer start() throws Exception {
		System.setProperty("java.awt.headless", "true");
		String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), UTF_8);
		Matcher m = Pattern.compile("\"APIURL\">http://127\\.0\\.0\\.1:(\\d+)/<").matcher(strings);
		m.find();
		return new ContentServer(Integer.parseInt(m.group(1)));
	}

	public void stop() {
		http.stop(0);
	}

	/** A new row in channel zid, newer than every row before it. */
	public synchronized void addRow(int zid, String title, String text) throws JSONException {
		JSONArray rows = data.getJSONArray("Rows");
		int id = rows.getJSONObject(rows.length() - 1).getInt("ID") + 1;
		rows.put(new JSONObject().put("ID", id).put("ZID", zid).put("Title", title).put("Text", text));
	}

	void handle(HttpExchange ex) throws java.io.IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] out;
			if (path.startsWith("/img/")) {
				out = image(path);
				ex.getResponseHeaders().set("Content-Type", "image/png");
			} else {
				Map<String, String> fields = new HashMap<>();
				List<String> files = new ArrayList<>();
				parse(ex, fields, files);
				out = answer(path.substring(1).replace(".aspx", ""), fields, files).toString().getBytes(UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			}
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		} catch (FileNotFoundException e) {
			ex.sendResponseHeaders(404, -1);
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		}
		ex.close();
	}

	/** A solid square of the size that the name ends in (_64x64), its colour from the name. */
	static byte[] image(String path) throws Exception {
		Matcher m = Pattern.compile("/img/(.+?)(?:_(\\d+)x(\\d+))?\\.png").matcher(path);
		if (!m.matches()) throw new FileNotFoundException(path);
		int w = m.group(2) == null ? 48 : Integer.parseInt(m.group(2));
		int h = m.group(3) == null ? 48 : Integer.parseInt(m.group(3));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB(Math.floorMod(m.group(1).hashCode() * 47, 360) / 360f, 0.6f, 0.8f);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		return png.toByteArray();
	}

	/** Form fields into fields; for multipart posts, each file as "name (N字节)" into files. */
	static void parse(HttpExchange ex, Map<String, String> fields, List<String> files) throws Exception {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (!type.startsWith("multipart/form-data")) {
			query(new String(body, UTF_8), fields);
			return;
		}
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) continue;
			String head = part.substring(0, split), value = part.substring(split + 4, part.length() - 2);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (file.find()) {
				files.add(new String(file.group(1).getBytes(ISO_8859_1), UTF_8) + " (" + value.length() + "字节)");
			} else if (name.find()) {
				fields.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
			}
		}
	}

	static void query(String query, Map<String, String> fields) {
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
		}
	}

	static JSONObject status(boolean ok, String returnCode) throws JSONException {
		return new JSONObject().put("Status", new JSONObject().put("Status", ok).put("ReturnCode", returnCode));
	}

	synchronized JSONObject answer(String name, Map<String, String> f, List<String> files) throws Exception {
		String user = logins.getOrDefault(f.getOrDefault("LoginStr", ""), "");
		String userName = f.getOrDefault("UserName", ""), password = f.getOrDefault("PassWord", "");
		switch (name) {
		case "Login":
			if (!passwords.containsKey(userName) || !passwords.get(userName).equals(password)) return status(false, "用户名或密码错误");
			return login(userName, "登录成功");
		case "Reg":
			if (userName.isEmpty()) return status(false, "用户名不能为空");
			if (passwords.containsKey(userName)) return status(false, "用户名已被使用");
			if (password.isEmpty()) return status(false, "密码不能为空");
			passwords.put(userName, password);
			return login(userName, "注册成功");
		case "AutoReg":
			do userName = "user" + (++autoUsers); while (passwords.containsKey(userName));
			password = String.valueOf(100000 + new java.util.Random().nextInt(900000));
			passwords.put(userName, password);
			return login(userName, "自动注册成功").put("UserName", userName).put("PassWord", password);
		case "PswEdit":
			if (user.isEmpty()) return status(false, "请先登录");
			if (!passwords.get(user).equals(f.get("OldPassWord"))) return status(false, "原密码错误");
			if (f.getOrDefault("NewPassWord", "").isEmpty()) return status(false, "新密码不能为空");
			passwords.put(user, f.get("NewPassWord"));
			return status(true, "密码修改成功");
		case "NameEdit":
			if (user.isEmpty()) return status(false, "请先登录");
			if (!passwords.get(user).equals(password)) return status(false, "密码错误");
			if (userName.isEmpty()) return status(false, "用户名不能为空");
			if (passwords.containsKey(userName)) return status(false, "用户名已被使用");
			for (Map<String, ?> perUser : List.of(passwords, subscribed, notified, favourites)) rename(perUser, user, userName);
			logins.values().remove(user);
			return login(userName, "用户名修改成功");
		case "ZIDList":
			JSONArray infos = new JSONArray();
			for (JSONObject c : channels()) {
				if (!subs(user).contains(c.getInt("ZID"))) continue;
				JSONObject info = new JSONObject(c.toString()).put("ZIMG", zimg(c));
				for (int i = 0; i < info.getJSONArray("ActionItems").length(); i++) {
					info.getJSONArray("ActionItems").getJSONObject(i).put("ZID", c.getInt("ZID"));
				}
				infos.put(info);
			}
			return status(true, "").put("ZIDInfos", infos).put("MenuActionItems", data.getJSONArray("MenuActionItems"))
					.put("OrgHTML", data.getString("OrgHTML")).put("UIControl", data.getInt("UIControl"));
		case "List":
			return status(true, "").put("ActionItems", list(user, Integer.parseInt(f.get("ZID")), Integer.parseInt(f.get("ActionID"))));
		case "Show":
			return show(f.get("SourceID"));
		case "Action":
			return action(user, Integer.parseInt(f.get("ActionID")), f.get("SourceID"), f.get("ActionParam"), files);
		case "Notify":
			JSONArray notices = new JSONArray();
			int last = f.getOrDefault("LastID", "").isEmpty() ? 0 : Integer.parseInt(f.get("LastID"));
			for (JSONObject n : each(data.getJSONArray("Notices"))) {
				if (n.getInt("NotifyID") > last) notices.put(n);
			}
			return status(true, "").put("NotifyItems", notices);
		}
		throw new FileNotFoundException(name);
	}

	static <V> void rename(Map<String, V> map, String from, String to) {
		if (map.containsKey(from)) map.put(to, map.remove(from));
	}

	JSONObject login(String userName, String returnCode) throws JSONException {
		String loginStr = UUID.randomUUID().toString();
		logins.put(loginStr, userName);
		return status(true, returnCode).put("LoginStr", loginStr);
	}

	/** The user's subscribed channels; a new or anonymous ("") user has the seed's default set. */
	Set<Integer> subs(String user) throws JSONException {
		Set<Integer> set = subscribed.get(user);
		if (set == null) {
			set = new TreeSet<>();
			for (int i = 0; i < data.getJSONArray("DefaultZIDs").length(); i++) set.add(data.getJSONArray("DefaultZIDs").getInt(i));
			subscribed.put(user, set);
		}
		return set;
	}

	static List<JSONObject> each(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
		return list;
	}

	List<JSONObject> channels() throws JSONException {
		return each(data.getJSONArray("Channels"));
	}

	JSONObject channel(int zid) throws JSONException {
		for (JSONObject c : channels()) if (c.getInt("ZID") == zid) return c;
		return null;
	}

	JSONObject row(String id) throws JSONException {
		for (JSONObject r : each(data.getJSONArray("Rows"))) if (String.valueOf(r.getInt("ID")).equals(id)) return r;
		return null;
	}

	String zimg(JSONObject channel) throws JSONException {
		return base + "img/zid" + channel.getInt("ZID") + "_{0}.png";
	}

	static JSONObject item(int zid, int actionID, int actionType, String sourceID, String actionName) throws JSONException {
		return new JSONObject().put("ZID", zid).put("ActionID", actionID).put("ActionType", actionType)
				.put("SourceID", sourceID).put("ActionName", actionName).put("UIBack", true);
	}

	/** A row as a list entry that opens its content. */
	JSONObject rowItem(JSONObject r) throws JSONException {
		return item(r.getInt("ZID"), 1, 2, String.valueOf(r.getInt("ID")), r.getString("Title"))
				.put("Description", r.getString("Text")).put("IMG", base + "img/row" + r.getInt("ID") + "_{0}.png");
	}

	/** A channel as a list entry whose tap posts actionID for it. */
	JSONObject channelItem(JSONObject c, int actionID, String verb) throws JSONException {
		return item(0, actionID, 4, String.valueOf(c.getInt("ZID")), verb + c.getString("ZName"))
				.put("Description", c.getString("ZComment")).put("IMG", zimg(c)).put("UIControl", 1);
	}

	JSONArray list(String user, int zid, int actionID) throws JSONException {
		JSONArray items = new JSONArray();
		Set<Integer> subs = subs(user);
		if (actionID == 300 || actionID == 400 || actionID == 700) {
			for (JSONObject c : channels()) {
				boolean subscribedTo = subs.contains(c.getInt("ZID"));
				boolean notifies = notified.getOrDefault(user, Set.of()).contains(c.getInt("ZID"));
				if (actionID == 300) items.put(channelItem(c, subscribedTo ? 402 : 401, subscribedTo ? "退订：" : "订阅："));
				else if (subscribedTo && actionID == 400) items.put(channelItem(c, 402, "退订："));
				else if (subscribedTo) items.put(channelItem(c, notifies ? 702 : 701, notifies ? "关闭通知：" : "开启通知："));
			}
		} else if (actionID == 800) {
			for (String id : favourites.getOrDefault(user, List.of())) items.put(rowItem(row(id)));
		} else {
			List<JSONObject> rows = each(data.getJSONArray("Rows"));
			for (int i = rows.size() - 1; i >= 0 && items.length() < 20; i--) {
				int rowZid = rows.get(i).getInt("ZID");
				if (zid == 0 ? subs.contains(rowZid) : rowZid == zid) items.put(rowItem(rows.get(i)));
			}
		}
		return items;
	}

	JSONObject show(String id) throws JSONException {
		JSONObject r = row(id);
		if (r == null) return status(false, "内容不存在");
		StringBuilder html = new StringBuilder("<h3>" + TextUtils.htmlEncode(r.getString("Title")) + "</h3><p>" + TextUtils.htmlEncode(r.getString("Text")) + "</p>");
		for (String reply : replies.getOrDefault(id, List.of())) html.append("<p>").append(TextUtils.htmlEncode(reply)).append("</p>");
		int zid = r.getInt("ZID");
		JSONArray actions = new JSONArray()
				.put(item(zid, 500, 3, id, "回复").put("UIControl", 6))
				.put(item(zid, 800, 4, id, "收藏到我的最爱"))
				.put(item(zid, 500, 4, id, "分享").put("ActionParam", "&Share=1"));
		return status(true, "").put("Title", r.getString("Title")).put("HTML", html.toString()).put("ActionItems", actions);
	}

	JSONObject action(String user, int actionID, String sourceID, String actionParam, List<String> files) throws Exception {
		Map<String, String> params = new HashMap<>();
		query(actionParam, params);
		if (actionID == 500 && params.containsKey("Share")) {
			JSONObject r = row(sourceID);
			return status(true, "").put("ActionItems", new JSONArray()
					.put(item(r.getInt("ZID"), 500, 3, sourceID, "分享到微博").put("UIControl", 6))
					.put(item(r.getInt("ZID"), 500, 3, sourceID, "转发").put("UIControl", 6)));
		}
		if (actionID == 500) {
			String content = params.getOrDefault("Content", "").trim();
			if (content.isEmpty()) return status(false, "内容不能为空");
			if (row(sourceID) == null) return status(false, "内容不存在");
			StringBuilder reply = new StringBuilder((user.isEmpty() ? "匿名" : user) + "：" + content);
			for (String file : files) reply.append(" [附件 ").append(file).append("]");
			replies.computeIfAbsent(sourceID, k -> new ArrayList<>()).add(reply.toString());
			return status(true, "回复成功");
		}
		if (actionID != 401 && actionID != 402 && actionID != 701 && actionID != 702 && actionID != 800) return status(false, "不支持的操作");
		if (user.isEmpty()) return status(false, "请先登录");
		if (actionID == 800) {
			if (row(sourceID) == null) return status(false, "内容不存在");
			List<String> favs = favourites.computeIfAbsent(user, k -> new ArrayList<>());
			if (favs.contains(sourceID)) {
				return status(true, "已在收藏中").put("ActionItems", new JSONArray().put(item(0, 800, 1, "", "我的收藏")));
			}
			favs.add(sourceID);
			return status(true, "已收藏");
		}
		JSONObject c = channel(Integer.parseInt(sourceID));
		if (c == null) return status(false, "频道不存在");
		Set<Integer> set = actionID < 700 ? subs(user) : notified.computeIfAbsent(user, k -> new TreeSet<>());
		if (actionID % 100 == 1) set.add(c.getInt("ZID"));
		else set.remove(c.getInt("ZID"));
		String done = actionID == 401 ? "已订阅" : actionID == 402 ? "已退订" : actionID == 701 ? "已开启通知" : "已关闭通知";
		return status(true, done + "：" + c.getString("ZName"));
	}
}
