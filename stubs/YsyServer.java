/*
 * 后台的替身（不是真正的后台）：本机上的小型 HTTP 服务，按 App 的表单 POST 请求，
 * 用下面保存的种子数据计算并返回 Utils 解析的 JSON。收藏状态只保存在内存中。
 * 启动：java stubs/YsyServer.java [端口]，默认 8765，即 res/values/strings.xml 中 ip 的端口。
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class YsyServer {
	/** 城市：id、名称，之后每两项为一个区域的 id、名称 */
	static final String[][] CITIES = {
		{ "36", "杭州市", "361", "西湖区", "362", "上城区", "363", "滨江区" },
		{ "37", "宁波市", "371", "海曙区", "372", "江北区" } };
	/** 分类：id、名称、上级 id（空为一级分类） */
	static final String[][] CLASSES = {
		{ "1", "数码", "" }, { "11", "手机", "1" }, { "12", "电脑", "1" },
		{ "2", "家居", "" }, { "21", "家具", "2" }, { "22", "厨具", "2" },
		{ "3", "图书", "" } };
	/** 商品：id、名称、类型、分类 id、区域 id、价格、发布时间（秒） */
	static final String[][] GOODS = {
		{ "1", "手机 星光 8G", "1", "11", "361", "1299", "1765152000" },
		{ "2", "手机 青春版", "1", "11", "362", "899", "1765756800" },
		{ "3", "老人手机", "1", "11", "371", "199", "1766361600" },
		{ "4", "手机 旗舰 Pro", "1", "11", "363", "3999", "1764892800" },
		{ "5", "游戏手机", "1", "11", "361", "2599", "1765497600" },
		{ "6", "轻薄笔记本电脑", "1", "12", "362", "4599", "1766102400" },
		{ "7", "台式电脑 主机", "1", "12", "361", "3299", "1764633600" },
		{ "8", "二手平板电脑", "1", "12", "372", "1099", "1765238400" },
		{ "9", "电脑显示器", "1", "12", "363", "799", "1765843200" },
		{ "10", "实木餐桌", "1", "21", "361", "1580", "1766448000" },
		{ "11", "布艺沙发", "1", "21", "362", "2680", "1764979200" },
		{ "12", "儿童床", "1", "21", "371", "990", "1765584000" },
		{ "13", "书架", "1", "21", "363", "260", "1766188800" },
		{ "14", "不粘锅", "1", "22", "361", "129", "1764720000" },
		{ "15", "电饭煲", "1", "22", "362", "299", "1765324800" },
		{ "16", "刀具套装", "1", "22", "363", "159", "1765929600" },
		{ "17", "炒锅 铁锅", "1", "22", "372", "89", "1766534400" },
		{ "18", "小说 全集", "1", "3", "361", "45", "1765065600" },
		{ "19", "英语词典", "1", "3", "362", "68", "1765670400" },
		{ "20", "儿童绘本", "1", "3", "361", "35", "1766275200" },
		{ "21", "编程入门", "1", "3", "371", "59", "1764806400" },
		{ "22", "历史 通史", "1", "3", "363", "88", "1765411200" },
		{ "23", "二手手机 收购", "2", "11", "371", "500", "1766016000" },
		{ "24", "收购旧电脑", "2", "12", "372", "300", "1764547200" } };
	/** 用户：id、用户名、密码 */
	static final String[][] USERS = { { "1", "test", "123456" }, { "2", "demo", "654321" } };
	/** 最新活动：标题、内容、时间（秒）、图片路径 */
	static final String[] ACTIVITY = { "周末二手市集", "<p>本周六在西湖区举办<b>二手市集</b>，欢迎参加。</p>", "1765584000",
		"/upload/huodong1.jpg", "/upload/huodong2.jpg", "/upload/huodong3.jpg" };
	/** 收藏了最新活动的用户 id */
	static final Set<String> COLLECTED = ConcurrentHashMap.newKeySet();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		start(port);
		System.out.println("YsyServer: http://127.0.0.1:" + port);
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", YsyServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		byte[] out = json(answer(exchange.getRequestURI().getPath(), p)).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(out.length == 2 ? 404 : 200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	static Map<String, Object> answer(String path, Map<String, String> p) {
		String uid = p.getOrDefault("uid", "");
		switch (path) {
		case "/goods_list_yi":
			return ok("goods_list_yi", goodsList(p));
		case "/goods_info":
			List<Object> one = new ArrayList<>();
			for (String[] g : GOODS) {
				if (g[0].equals(p.get("id"))) {
					one.add(goods(g));
				}
			}
			return ok("goods_info", one);
		case "/getCityAreaList":
			// 按城市名称（id 参数）列出：第一项为整个城市，之后为其区域
			List<Object> areas = new ArrayList<>();
			for (String[] city : CITIES) {
				for (int i = 0; i < city.length && city[1].equals(p.get("id")); i += 2) {
					areas.add(map("id", city[i], "name", city[i + 1], "count", String.valueOf(count(p.get("type"), null, city[i]))));
				}
			}
			return ok("getCityAreaList", areas);
		case "/getGoodsMultilevelClassification":
			return ok("getGoodsMultilevelClassification", classes(""));
		case "/dynamic_info_yi":
			return ok("dynamic_info_yi", map("title", ACTIVITY[0], "content", ACTIVITY[1], "time", ACTIVITY[2],
					"collect", COLLECTED.contains(uid) ? "1" : "0"));
		case "/collect":
			return map("status", uid.isEmpty() ? "0" : COLLECTED.add(uid) ? "1" : "2");
		case "/delete_collect":
			return map("status", COLLECTED.remove(uid) ? "1" : "0");
		case "/get_fiel":
			List<Object> imgs = new ArrayList<>();
			for (int i = 3; i < ACTIVITY.length; i++) {
				imgs.add(map("path", ACTIVITY[i]));
			}
			return ok("list", imgs);
		case "/login":
			List<Object> user = new ArrayList<>();
			for (String[] u : USERS) {
				if (u[1].equals(p.get("username")) && u[2].equals(p.get("password"))) {
					user.add(map("id", u[0], "name", u[1]));
				}
			}
			return map("status", user.isEmpty() ? "0" : "1", "login", user);
		default:
			return map();
		}
	}

	/** 按 type、cid、city、name 筛选，按 order 排序，按 now_page、page_num 分页 */
	static List<Object> goodsList(Map<String, String> p) {
		List<String[]> found = new ArrayList<>();
		for (String[] g : GOODS) {
			String name = p.getOrDefault("name", "");
			if (matches(g, p.get("type"), p.get("cid")) && inCity(g[4], p.get("city")) && g[1].contains(name)) {
				found.add(g);
			}
		}
		Comparator<String[]> price = Comparator.comparingDouble(g -> Double.parseDouble(g[5]));
		switch (p.getOrDefault("order", "0")) {
		case "1":
			found.sort(price);
			break;
		case "2":
			found.sort(price.reversed());
			break;
		case "3":
			found.sort(Comparator.comparingLong((String[] g) -> Long.parseLong(g[6])).reversed());
			break;
		default:
			break;
		}
		int size = Integer.parseInt(p.getOrDefault("page_num", "10"));
		int from = Integer.parseInt(p.getOrDefault("now_page", "0")) * size;
		List<Object> page = new ArrayList<>();
		for (int i = from; i < Math.min(from + size, found.size()); i++) {
			page.add(goods(found.get(i)));
		}
		return page;
	}

	static boolean matches(String[] g, String type, String cid) {
		return (empty(type) || type.equals(g[2])) && (empty(cid) || cid.equals(g[3]) || cid.equals(parent(g[3])));
	}

	/** city 为空表示全部，也可为区域 id 或城市 id */
	static boolean inCity(String area, String city) {
		if (empty(city) || city.equals(area)) {
			return true;
		}
		for (String[] c : CITIES) {
			if (city.equals(c[0])) {
				for (int i = 2; i < c.length; i += 2) {
					if (c[i].equals(area)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	static int count(String type, String cid, String area) {
		int n = 0;
		for (String[] g : GOODS) {
			if (matches(g, type, cid) && inCity(g[4], area)) {
				n++;
			}
		}
		return n;
	}

	/** pid 下的分类，含子分类及各城市、区域的商品数 */
	static List<Object> classes(String pid) {
		List<Object> list = new ArrayList<>();
		for (String[] c : CLASSES) {
			if (c[2].equals(pid)) {
				List<Object> citylist = new ArrayList<>();
				int total = 0;
				for (String[] city : CITIES) {
					for (int i = 0; i < city.length; i += 2) {
						int n = count(null, c[0], city[i]);
						total += i == 0 ? n : 0;
						if (n > 0) {
							citylist.add(map("cityid", city[i], "count", String.valueOf(n)));
						}
					}
				}
				list.add(map("id", c[0], "name", c[1], "count", String.valueOf(total), "subclass", classes(c[0]),
						"citylist", citylist));
			}
		}
		return list;
	}

	static String parent(String cid) {
		for (String[] c : CLASSES) {
			if (c[0].equals(cid)) {
				return c[2];
			}
		}
		return "";
	}

	static String areaName(String area) {
		for (String[] c : CITIES) {
			for (int i = 2; i < c.length; i += 2) {
				if (c[i].equals(area)) {
					return c[i + 1];
				}
			}
		}
		return "";
	}

	static Map<String, Object> goods(String[] g) {
		return map("id", g[0], "name", g[1], "price", g[5], "area", areaName(g[4]), "time", g[6]);
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static Map<String, Object> ok(String key, Object value) {
		return map("status", "1", key, value);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(":").append(json(e.getValue()));
			}
			return sb.length() == 0 ? "{}" : sb.append("}").toString();
		}
		if (o instanceof List) {
			for (Object item : (List<?>) o) {
				sb.append(sb.length() == 0 ? "[" : ",").append(json(item));
			}
			return sb.length() == 0 ? "[]" : sb.append("]").toString();
		}
		for (char ch : String.valueOf(o).toCharArray()) {
			sb.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < ' ' ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
		}
		return "\"" + sb + "\"";
	}
}
