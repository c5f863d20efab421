/*
 * Stand-in for the app's back-end and certificate server, which can't be had here. It runs on
 * the JDK's HTTP server on a free loopback port, serves every exchange the app makes from the
 * data file standin/data.json, and computes each reply from the request and that data: device
 * registration (unpacking the certRequest packed by the SWCrypto stand-in), tokens, ads, areas,
 * brands, categories, products, messages, orders, feedback, versions, downloads and files.
 * Every URL it hands out is built from its own address. Start alone: see README.md.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
	private static StandInServer shared;
	private final HttpServer http;
	private final JsonObject data;
	private final String base;
	/** device id -> account fields of a registered device */
	private final Map<String, Map<String, String>> devices = new HashMap<>();
	private final Set<String> tokens = new HashSet<>();
	public final List<String> feedbacks = new ArrayList<>();
	public final List<JsonObject> calls = new ArrayList<>();
	public final List<JsonObject> orders = new ArrayList<>();
	public final List<String> statusReports = new ArrayList<>();
	/** request code -> how many times it was asked */
	public final Map<String, Integer> requests = new HashMap<>();

	public StandInServer(int port) throws IOException {
		data = JsonParser.parseReader(new InputStreamReader(
				StandInServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement o : data.getAsJsonArray("orders")) {
			orders.add(o.getAsJsonObject());
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		http.createContext("/", this::handle);
		http.start();
	}

	/** One server for the whole JVM, on the port entry.server names, or on a free one that it then names. */
	public static synchronized StandInServer shared() throws IOException {
		if (shared == null) {
			String setting = System.getProperty("entry.server");
			shared = new StandInServer(setting == null ? 0 : java.net.URI.create(setting).getPort());
			System.setProperty("entry.server", shared.base);
		}
		return shared;
	}

	public String base() {
		return base;
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("stand-in server at " + s.base);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			if (path.startsWith("/GetCert/DevInfo")) {
				send(ex, 200, "text/xml", registerDevice(ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/pic/") || path.startsWith("/files/")) {
				serveFile(ex, path);
			} else if (path.contains("Recharge!bbwGotoRecharge.action")) {
				send(ex, 200, "text/html; charset=UTF-8", payPage(query(ex.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("/interface")) {
				send(ex, 200, "application/json; charset=UTF-8", json(readBody(ex)).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "text/xml; charset=UTF-8", xml(path, readBody(ex)).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---------------------------------------------------------------- certificate server
	private String registerDevice(String rawQuery) {
		String id = rawQuery.replaceFirst("^id=([^&]*)&.*$", "$1");
		String info = rawQuery.substring(rawQuery.indexOf("info=") + 5).replace('*', '+').replace('-', '/');
		String request;
		try {
			request = new String(Base64.getDecoder().decode(info), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "<certResponse><retCode>407</retCode></certResponse>";
		}
		String imei = tag(request, "IMEI"), mac = tag(request, "MAC");
		if (!request.startsWith("<certRequest>") || !id.equals(imei.isEmpty() ? mac : imei)) {
			return "<certResponse><retCode>402</retCode></certResponse>";
		}
		Map<String, String> device = devices.computeIfAbsent(id, k -> {
			Map<String, String> d = new HashMap<>();
			int n = devices.size() + 1;
			d.put("usrAcct", "user" + n);
			d.put("userId", String.valueOf(1000 + n));
			d.put("personalTermId", "T" + n);
			d.put("spec", tag(request, "terminalSpecID"));
			return d;
		});
		String envelope = "<certEnvelope><derStr>" + b64("CERT-" + id) + "</derStr><pfxStr>" + b64("KEY-" + id)
				+ "</pfxStr></certEnvelope>";
		return "<certResponse><retCode>200</retCode><certInfo>" + b64(envelope) + "</certInfo><usrAcct>"
				+ device.get("usrAcct") + "</usrAcct><usrBalance>0</usrBalance><personalTermId>"
				+ device.get("personalTermId") + "</personalTermId><userId>" + device.get("userId")
				+ "</userId><usrType>1</usrType></certResponse>";
	}

	// ---------------------------------------------------------------- XML services
	private String xml(String path, String body) {
		String code = tag(body, "reqCode");
		requests.merge(code, 1, Integer::sum);
		if ("xhrd01000001".equals(code)) {
			for (Map<String, String> d : devices.values()) {
				if (d.get("userId").equals(tag(body, "userId")) && d.get("personalTermId").equals(tag(body, "personalTermId"))) {
					String token = UUID.randomUUID().toString();
					tokens.add(token);
					return xmlReply("00000000", "ok", "<tokenId>" + token + "</tokenId>");
				}
			}
			return xmlReply("10100002", "device not registered", "");
		}
		if (!tokens.contains(tag(body, "tokenId"))) {
			return xmlReply("10100003", "token invalid", "");
		}
		StringBuilder sb = new StringBuilder();
		switch (code) {
		case "xhrd04000025":
			for (JsonElement e : data.getAsJsonArray("ads")) {
				JsonObject ad = e.getAsJsonObject();
				if (ad.get("adType").getAsString().equals(tag(body, "adType"))) {
					sb.append("<advertisementItem><picURL>").append(base).append("/pic/").append(str(ad, "pic"))
							.append("</picURL><picLink>").append(esc(str(ad, "link").replace("{base}", base)))
							.append("</picLink><advertType>").append(str(ad, "advertType")).append("</advertType></advertisementItem>");
				}
			}
			return xmlReply("00000000", "ok", "<advertisementList>" + sb + "</advertisementList>");
		case "xhrd02000002":
			Matcher m = Pattern.compile("<versionQryInfo>(.*?)</versionQryInfo>", Pattern.DOTALL).matcher(body);
			while (m.find()) {
				for (JsonElement e : data.getAsJsonArray("versions")) {
					JsonObject v = e.getAsJsonObject();
					if (str(v, "apkCode").equals(tag(m.group(1), "apkCode"))
							&& v.get("version").getAsInt() > Integer.parseInt(tag(m.group(1), "apkVersion").trim())) {
						sb.append("<versionInfo><componentID>").append(str(v, "apkCode")).append("</componentID><componentName>")
								.append(str(v, "componentName")).append("</componentName><componentversion>").append(v.get("version"))
								.append("</componentversion><desc>").append(esc(str(v, "desc"))).append("</desc><relaseDate>")
								.append(str(v, "date")).append("</relaseDate><packageFile><fileName>").append(str(v, "file"))
								.append("</fileName><ftpFileURL>").append(base).append("/files/").append(str(v, "file"))
								.append("</ftpFileURL><md5></md5></packageFile></versionInfo>");
					}
				}
			}
			return xmlReply("00000000", "ok", "<versionInfos>" + sb + "</versionInfos>");
		case "xhrd08000003":
			JsonArray cats = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("categories")) {
				if (str(e.getAsJsonObject(), "parent").equals(tag(body, "termCateId"))) {
					cats.add(e);
				}
			}
			for (JsonElement e : page(cats, tag(body, "startIndex"), tag(body, "endIndex"))) {
				JsonObject c = e.getAsJsonObject();
				sb.append("<termCategory><termCateId>").append(c.get("id")).append("</termCateId><name>")
						.append(str(c, "name")).append("</name></termCategory>");
			}
			return xmlReply("00000000", "ok", sb.toString());
		case "xhrd03000001":
			for (JsonElement e : data.getAsJsonArray("downloads")) {
				JsonObject d = e.getAsJsonObject();
				sb.append("<downloadItem>");
				for (Map.Entry<String, JsonElement> f : d.entrySet()) {
					String value = f.getValue().getAsString();
					if (f.getKey().equals("coUrl") || f.getKey().equals("thumbUrl")) {
						value = base + value;
					}
					sb.append('<').append(f.getKey()).append('>').append(esc(value)).append("</").append(f.getKey()).append('>');
				}
				sb.append("</downloadItem>");
			}
			return xmlReply("00000000", "ok", "<downloadList><itemsCount>" + data.getAsJsonArray("downloads").size()
					+ "</itemsCount>" + sb + "</downloadList>");
		case "xhrd03000002":
			statusReports.add(tag(body, "downloadItemID") + ":" + tag(body, "downloadStatus"));
			return xmlReply("00000000", "ok", "");
		default:
			return xmlReply("10000001", "unknown request " + path, "");
		}
	}

	private static String xmlReply(String code, String desc, String payload) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><XHRDBOSS><rspHeader><rspCode>" + code + "</rspCode><rspDesc>"
				+ desc + "</rspDesc></rspHeader>" + payload + "</XHRDBOSS>";
	}

	// ---------------------------------------------------------------- JSON services
	private String json(String body) {
		if (body.startsWith("json=")) {
			body = URLDecoder.decode(body.substring(5), StandardCharsets.UTF_8);
		}
		JsonObject req = JsonParser.parseString(body).getAsJsonObject();
		JsonObject header = req.getAsJsonObject("reqHeader");
		JsonObject p = req.has("data") ? req.getAsJsonObject("data") : req;
		requests.merge(header.get("reqCode").getAsString(), 1, Integer::sum);
		if (!tokens.contains(header.get("tokenId").getAsString())) {
			return jsonReply("10100003", "token invalid", null);
		}
		JsonObject out = new JsonObject();
		switch (header.get("reqCode").getAsString()) {
		case "INTER00023":
		case "INTER00024":
			JsonArray areas = new JsonArray();
			boolean hot = header.get("reqCode").getAsString().equals("INTER00024");
			for (JsonElement e : data.getAsJsonArray("areas")) {
				JsonObject a = e.getAsJsonObject();
				if (hot ? a.has("hot") : p.has("localAreaPid") && a.get("parent").getAsInt() == p.get("localAreaPid").getAsInt()) {
					JsonObject r = new JsonObject();
					r.add("localAreaId", a.get("id"));
					r.add("localAreaName", a.get("name"));
					r.add("localAreaLevel", a.get("level"));
					areas.add(r);
				}
			}
			out.add("localAreas", areas);
			return jsonReply("00000000", "ok", out);
		case "INTER00025":
			out.add("brands", data.getAsJsonArray("brands"));
			return jsonReply("00000000", "ok", out);
		case "INTER00026":
			calls.add(p);
			return jsonReply("00000000", "ok", null);
		case "INTER00027":
			out.add("coupons", products(p));
			return jsonReply("00000000", "ok", out);
		case "INTER00029":
			String last = p.has("lastReqTime") ? p.get("lastReqTime").getAsString() : "";
			JsonArray msgs = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("messages")) {
				JsonObject msg = e.getAsJsonObject().deepCopy();
				if (str(msg, "createDate").compareTo(last) > 0) {
					msg.addProperty("toUrl", str(msg, "toUrl").replace("{base}", base));
					msgs.add(msg);
				}
			}
			out.addProperty("reqTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			out.add("msgs", msgs);
			return jsonReply("00000000", "ok", out);
		case "INTER00030":
			JsonArray found = new JsonArray();
			for (JsonObject o : orders) {
				if (str(o, "stuName").equals(str(p, "stuName")) && str(o, "stuPhone").equals(str(p, "stuPhone"))) {
					JsonObject r = o.deepCopy();
					r.add("coupon", withUrls(product(str(o, "couponId"))));
					found.add(r);
				}
			}
			JsonObject pi = p.getAsJsonObject("pageInfo");
			out.add("orders", array(page(found, pi.get("startIndex").getAsString(), pi.get("endIndex").getAsString())));
			return jsonReply("00000000", "ok", out);
		case "INTER00031":
			String text = str(p, "feedback");
			if (text.trim().isEmpty() || text.length() > 300) {
				return jsonReply("30000001", "feedback must hold 1 to 300 characters", null);
			}
			feedbacks.add(text);
			return jsonReply("00000000", "ok", null);
		case "INTER00032":
			JsonObject product = product(str(p, "couponId"));
			if (product == null) {
				return jsonReply("20000001", "商品不存在", null);
			}
			out = withUrls(product);
			JsonObject shots = new JsonObject();
			JsonArray urls = new JsonArray();
			for (JsonElement e : product.getAsJsonArray("screenShots")) {
				urls.add(base + "/pic/" + e.getAsString());
			}
			shots.add("screenShots", urls);
			out.add("product", shots);
			out.remove("screenShots");
			return jsonReply("00000000", "ok", out);
		default:
			return jsonReply("10000001", "unknown request", null);
		}
	}

	/** Filters by area, categories, brand and search word, sorts by the asked key, pages. */
	private JsonArray products(JsonObject p) {
		List<JsonObject> list = new ArrayList<>();
		JsonObject area = p.getAsJsonObject("localArea");
		Set<Integer> categories = new HashSet<>();
		if (p.has("categoryIds")) {
			for (JsonElement e : p.getAsJsonArray("categoryIds")) {
				categories.add(e.getAsInt());
			}
		}
		for (JsonElement e : data.getAsJsonArray("products")) {
			JsonObject pr = e.getAsJsonObject();
			if (area != null && area.has("localAreaId") && !inArea(pr.get("areaId").getAsInt(), area.get("localAreaId").getAsInt())) {
				continue;
			}
			if (!categories.isEmpty() && !categories.contains(pr.get("categoryId").getAsInt())) {
				continue;
			}
			if (p.has("brandId") && !str(pr, "brandId").equals(str(p, "brandId"))) {
				continue;
			}
			String word = str(p, "searchWord");
			if (p.has("searchWord") && !str(pr, "productName").contains(word) && !str(pr, "className").contains(word)
					&& !str(pr.getAsJsonObject("merchant"), "merchantName").contains(word)) {
				continue;
			}
			list.add(pr);
		}
		if (p.has("orderBys") && p.getAsJsonArray("orderBys").size() > 0) {
			JsonObject order = p.getAsJsonArray("orderBys").get(0).getAsJsonObject();
			String key = str(order, "sortName");
			Comparator<JsonObject> c = key.equals("T") ? Comparator.comparing(o -> str(o, "createDate"))
					: Comparator.comparingDouble(o -> Double.parseDouble(str(o, key.equals("S") ? "sales" : "actPrice")));
			list.sort("DESC".equals(str(order, "sortType")) ? c.reversed() : c);
		}
		JsonArray all = new JsonArray();
		for (JsonObject o : list) {
			all.add(withUrls(o));
		}
		JsonObject pi = p.getAsJsonObject("pageInfo");
		return array(page(all, pi.get("startIndex").getAsString(), pi.get("endIndex").getAsString()));
	}

	/** An area matches itself and every area below it. */
	private boolean inArea(int areaId, int wanted) {
		while (areaId != wanted) {
			JsonObject a = area(areaId);
			if (a == null || a.get("parent").getAsInt() == areaId) {
				return false;
			}
			areaId = a.get("parent").getAsInt();
		}
		return true;
	}

	private JsonObject area(int id) {
		for (JsonElement e : data.getAsJsonArray("areas")) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject product(String couponId) {
		for (JsonElement e : data.getAsJsonArray("products")) {
			if (str(e.getAsJsonObject(), "couponId").equals(couponId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject withUrls(JsonObject product) {
		JsonObject r = product.deepCopy();
		r.addProperty("smallUrl", base + "/pic/" + str(product, "smallPic"));
		JsonObject area = area(product.get("areaId").getAsInt());
		r.addProperty("areaName", area == null ? "" : str(area, "name"));
		return r;
	}

	private static String jsonReply(String code, String desc, JsonObject payload) {
		JsonObject r = new JsonObject();
		JsonObject h = new JsonObject();
		h.addProperty("rspCode", code);
		h.addProperty("rspDesc", desc);
		r.add("rspHeader", h);
		if (payload != null) {
			r.add("data", payload);
		}
		return new Gson().toJson(r);
	}

	// ---------------------------------------------------------------- pay page
	private String payPage(Map<String, String> q) {
		JsonObject product = product(q.getOrDefault("couponId", ""));
		if (!tokens.contains(q.getOrDefault("tokenId", "")) || product == null) {
			return "<html><body>订单参数错误</body></html>";
		}
		JsonObject order = new JsonObject();
		order.addProperty("orderId", "O" + (orders.size() + 1));
		order.addProperty("sts", "I");
		order.addProperty("createDate", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		order.addProperty("couponId", q.get("couponId"));
		order.addProperty("stuName", q.get("stuName"));
		order.addProperty("stuPhone", q.get("stuPhone"));
		orders.add(order);
		String sign = "orderId=" + str(order, "orderId") + "&couponId=" + q.get("couponId");
		return "<html><body><p>订单 " + str(order, "orderId") + " 待支付</p><script>"
				+ "var r = sansec.pay(JSON.stringify({payType:'" + (product.has("payType") ? str(product, "payType") : "1")
				+ "', sign:'" + sign + "'}));"
				+ "sansec.onPayCompleted(r != null && r.indexOf('resultStatus={9000}') == 0);"
				+ "</script></body></html>";
	}

	// ---------------------------------------------------------------- files with Range
	private void serveFile(HttpExchange ex, String path) throws IOException {
		String name = path.replace("/small/", "/").substring(1);
		InputStream in = StandInServer.class.getResourceAsStream(name);
		if (in == null || name.contains("..")) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] all = in.readAllBytes();
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] se = range.substring(6).split("-", -1);
			int start = Integer.parseInt(se[0]);
			int end = se[1].isEmpty() ? all.length - 1 : Math.min(Integer.parseInt(se[1]), all.length - 1);
			ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + all.length);
			byte[] part = new byte[Math.max(0, end - start + 1)];
			System.arraycopy(all, start, part, 0, part.length);
			send(ex, 206, "application/octet-stream", part);
		} else {
			send(ex, 200, "application/octet-stream", all);
		}
	}

	// ---------------------------------------------------------------- helpers
	private static List<JsonElement> page(JsonArray items, String startIndex, String endIndex) {
		List<JsonElement> r = new ArrayList<>();
		int start = Integer.parseInt(startIndex.trim()), end = Integer.parseInt(endIndex.trim());
		for (int i = Math.max(1, start); i <= Math.min(end, items.size()); i++) {
			r.add(items.get(i - 1));
		}
		return r;
	}

	private static JsonArray array(List<JsonElement> list) {
		JsonArray a = new JsonArray();
		list.forEach(a::add);
		return a;
	}

	private static String str(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static String tag(String text, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(text);
		return m.find() ? m.group(1) : "";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static String readBody(HttpExchange ex) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
