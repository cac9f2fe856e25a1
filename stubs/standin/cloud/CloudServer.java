// Stand-in for the app's cloud server (the real one cannot be had): JDK HttpServer + gson, state in memory, content from seed.json.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * POST /&lt;url id without "url_"&gt; with form fields data ("k=v&amp;k=v", unencrypted) and aesKey (ignored); replies
 * {returnCode, returnMsg, systemTime, responseBody}. GET /files/&lt;name&gt;, /activate?token=.., /payment (the page url_paypal points at), /h5Demo.
 */
public class CloudServer {
	/** A sent e-mail, kept in the outbox instead of being delivered. */
	public static class Mail {
		public final String to, subject, body;

		Mail(String to, String subject, String body) {
			this.to = to;
			this.subject = subject;
			this.body = body;
		}

		@Override
		public String toString() {
			return "Mail [to=" + to + ", subject=" + subject + ", body=" + body + "]";
		}
	}

	/** Returns the responseBody (null = {}), or throws Fail for a non-1000 reply. */
	private interface Api {
		JsonObject call(Map<String, String> p, JsonObject acc) throws Fail;
	}

	private static class Fail extends Exception {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private static final String[] PROFILE = { "name", "phone", "sex", "age", "address", "emergencyContactName",
			"emergencyContactEmail", "emergencyContactPhone" };
	private static final List<String> OPEN = Arrays.asList("getPublicKey", "getVersion", "getAd", "productList",
			"getNewsHelpCentry", "getNews", "getNanoluxProductsDetali", "register", "login", "sendEamilCode", "resetPassword");
	private final HttpServer http;
	private final File dir;
	private final String base;
	private final JsonObject seed;
	private final String publicKey;
	private final Map<String, Api> api = new HashMap<String, Api>();
	private final Map<String, JsonObject> accounts = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> sessions = new HashMap<String, JsonObject>();
	/** Last use of each session (ms); sessions idle longer than seed "sessionIdleSeconds" end (2004). */
	private final Map<String, Long> lastUse = new HashMap<String, Long>();
	/** The deviceNumber each session logged in from; a login from another device ends the account's sessions (2005). */
	private final Map<String, String> devices = new HashMap<String, String>();
	private final Set<String> replaced = new HashSet<String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, JsonObject> dtus = new LinkedHashMap<String, JsonObject>();
	private final List<Mail> outbox = Collections.synchronizedList(new ArrayList<Mail>());
	private final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Random random = new Random();
	private int seq = 1000;

	private CloudServer(int port, File dir) throws Exception {
		this.dir = dir;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		String text = new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8);
		seed = JsonParser.parseString(text.replace("{files}", base + "files/")).getAsJsonObject();
		for (JsonElement e : seed.getAsJsonArray("factoryDtus")) {
			JsonObject d = e.getAsJsonObject().deepCopy();
			d.addProperty("id", d.get("aliasId").getAsString());
			d.addProperty("customerId", "");
			d.addProperty("bindTime", "");
			dtus.put(d.get("serialNumber").getAsString(), d);
		}
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		// Only the public half of the key is kept, so nothing the app encrypts with it can be read
		// here; the data field is taken as plain text.
		publicKey = Base64.getEncoder().encodeToString(kpg.generateKeyPair().getPublic().getEncoded());
		routes();
		http.createContext("/", this::handle);
		http.start();
	}

	/** Binds 127.0.0.1:port (0 = any free port), reads dir/seed.json and serves dir/files/*. */
	public static CloudServer start(int port, File dir) {
		try {
			return new CloudServer(port, dir);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] a) {
		CloudServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 18086,
				new File(a.length > 1 ? a[1] : "stubs/standin/cloud"));
		System.out.println("cloud stand-in on " + s.base);
	}

	// ---- hooks: what a real server would get from outside ----

	public int port() {
		return http.getAddress().getPort();
	}

	/** Mails "sent" so far (activation links, reset codes), oldest first. */
	public List<Mail> outbox() {
		return outbox;
	}

	/** Feedback received so far (request params). */
	public List<Map<String, String>> feedback() {
		return feedback;
	}

	/** The app version offered by getVersion (a new release published). */
	public synchronized void setAppVersion(int versionNumber, String description) {
		JsonObject v = seed.getAsJsonObject("appVersion");
		v.addProperty("versionNumber", versionNumber);
		v.addProperty("description", description);
	}

	/** The DTU firmware offered by getDeviceVersion; upgrateFlag "1" makes the update mandatory. */
	public synchronized void setDeviceVersion(String versionNumber, String upgrateFlag, String description) {
		JsonObject v = seed.getAsJsonObject("deviceVersion");
		v.addProperty("versionNumber", versionNumber);
		v.addProperty("upgrateFlag", upgrateFlag);
		v.addProperty("description", description);
	}

	/** A DTU (by aliasId) going on or off line. */
	public synchronized void setOnline(String aliasId, boolean on) {
		for (JsonObject d : dtus.values())
			if (str(d, "aliasId").equals(aliasId))
				d.addProperty("onlineStatus", on ? "on" : "off");
	}

	/** Time passing on the server while the app is idle: every session was last used this much earlier. */
	public synchronized void elapse(long seconds) {
		for (Map.Entry<String, Long> e : lastUse.entrySet())
			e.setValue(e.getValue() - seconds * 1000);
	}

	/** The payment provider confirming a payment: the account runs until expireTime (yyyyMMddHHmmss). */
	public synchronized void setExpireTime(String email, String expireTime) {
		accounts.get(email).addProperty("expireTime", expireTime);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			q.putAll(form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)));
			if (path.startsWith("files/")) {
				File f = new File(new File(dir, "files"), path.substring(6));
				if (path.indexOf("..") >= 0 || !f.isFile())
					send(ex, 404, "text/plain", "not found");
				else
					send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f.toPath()));
			} else if (path.equals("activate")) {
				String email;
				synchronized (this) {
					email = tokens.get(q.get("token"));
					if (email != null)
						accounts.get(email).addProperty("status", 1);
				}
				page(ex, email != null ? "Your account " + email + " is activated." : "This activation link is not valid.");
			} else if (path.equals("payment")) {
				// This page never takes a payment; an account's paid time changes only through the
				// setExpireTime hook.
				page(ex, "Payment not completed.");
			} else if (path.equals("h5Demo")) {
				page(ex, "<h1>NCCS demo</h1><p>Group your lights, set a dimming program, watch the temperature.</p>");
			} else if (api.containsKey(path)) {
				JsonObject reply = new JsonObject();
				String code = "1000", msg = "success";
				JsonObject body = new JsonObject();
				synchronized (this) {
					Map<String, String> p = data(q.get("data"));
					try {
						String sid = p.get("sessionId");
						Long last = lastUse.get(sid);
						if (last != null && System.currentTimeMillis() - last > seed.get("sessionIdleSeconds").getAsLong() * 1000) {
							sessions.remove(sid);
							lastUse.remove(sid);
						}
						JsonObject acc = sessions.get(sid);
						if (acc != null)
							lastUse.put(sid, System.currentTimeMillis());
						else if (replaced.contains(sid) && !OPEN.contains(path))
							throw new Fail("2005", "Your account has logged in on another device");
						if (acc == null && !OPEN.contains(path))
							throw new Fail("2004", "Session is invalid, please log in again");
						body = api.get(path).call(p, acc);
					} catch (Fail f) {
						code = f.code;
						msg = f.getMessage();
					} catch (RuntimeException e) {
						code = "2001";
						msg = "Bad parameter: " + e;
					}
				}
				reply.addProperty("returnCode", code);
				reply.addProperty("returnMsg", msg);
				reply.addProperty("systemTime", time("yyyyMMddHHmmss"));
				reply.add("responseBody", body != null ? body : new JsonObject());
				send(ex, 200, "application/json;charset=UTF-8", reply.toString());
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
		byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	private static void page(HttpExchange ex, String html) throws IOException {
		send(ex, 200, "text/html;charset=UTF-8", "<html><body>" + html + "</body></html>");
	}

	/** URL-encoded form or query. */
	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		for (Map.Entry<String, String> e : data(s).entrySet())
			m.put(URLDecoder.decode(e.getKey(), "UTF-8"), URLDecoder.decode(e.getValue(), "UTF-8"));
		return m;
	}

	/** The raw "k=v&k=v" of the data field: split on '&', then on the first '='. */
	private static Map<String, String> data(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null)
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					m.put(kv.substring(0, i), kv.substring(i + 1));
			}
		return m;
	}

	// ---- helpers ----

	private static String time(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	private static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String need(Map<String, String> p, String k) throws Fail {
		String v = p.get(k);
		if (v == null || v.isEmpty())
			throw new Fail("2001", "Missing parameter " + k);
		return v;
	}

	/** The param, or the default when it is missing or empty. */
	private static String given(Map<String, String> p, String k, String otherwise) {
		String v = p.get(k);
		return v == null || v.isEmpty() ? otherwise : v;
	}

	private static JsonObject obj(String k, Object v) {
		JsonObject o = new JsonObject();
		if (v instanceof JsonElement)
			o.add(k, (JsonElement) v);
		else
			o.addProperty(k, (String) v);
		return o;
	}

	/** A copy without the given (internal) keys. */
	private static JsonObject pub(JsonObject o, String... drop) {
		JsonObject c = o.deepCopy();
		for (String k : drop)
			c.remove(k);
		return c;
	}

	private static JsonObject find(JsonArray a, String key, String value) {
		for (JsonElement e : a)
			if (str(e.getAsJsonObject(), key).equals(value))
				return e.getAsJsonObject();
		return null;
	}

	private static JsonObject found(JsonObject o, String what) throws Fail {
		if (o == null)
			throw new Fail("2003", "Unknown " + what);
		return o;
	}

	/** A new id in the DTU's list, as the DTU makes it: kind, the alias id's last 3 digits, then one above the list's highest. */
	private static String nextId(JsonObject dtu, JsonArray a, String key, String kind) {
		int max = 0;
		for (JsonElement e : a)
			try {
				max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), key).substring(4)));
			} catch (RuntimeException ignored) {
			}
		String alias = str(dtu, "aliasId");
		return String.format("%s%s%04d", kind, alias.substring(alias.length() - 3), max + 1);
	}

	private List<JsonObject> owned(JsonObject acc) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject d : dtus.values())
			if (str(d, "customerId").equals(str(acc, "customerId")))
				l.add(d);
		return l;
	}

	/** The caller's DTU named by the dtuId (= aliasId) param. */
	private JsonObject dtu(Map<String, String> p, JsonObject acc) throws Fail {
		String id = need(p, "dtuId");
		for (JsonObject d : owned(acc))
			if (str(d, "aliasId").equals(id))
				return d;
		throw new Fail("2003", "Unknown DTU " + id);
	}

	private static JsonObject held(JsonObject dtu, String k) {
		return dtu.getAsJsonObject("held").getAsJsonObject(k);
	}

	private static JsonArray heldList(JsonObject dtu, String k) {
		return dtu.getAsJsonObject("held").getAsJsonArray(k);
	}

	private JsonObject group(Map<String, String> p, JsonObject acc, String key) throws Fail {
		return found(find(heldList(dtu(p, acc), "groups"), "groupId", need(p, key)), "group");
	}

	private static JsonObject groupOut(JsonObject g) {
		JsonObject o = pub(g, "rtus");
		o.addProperty("num", String.valueOf(g.getAsJsonArray("rtus").size()));
		return o;
	}

	/** Values from "power": hex kept, else OFF/SUPER/AUTO or a percentage. */
	private static String hex(String power) {
		String s = power.trim().toUpperCase();
		if (s.startsWith("0X"))
			return "0x" + s.substring(2).toLowerCase();
		if (s.equals("OFF"))
			return "0x00";
		if (s.equals("SUPER"))
			return "0x6e";
		if (s.equals("AUTO"))
			return "0xff";
		return String.format("0x%02x", Integer.parseInt(s.replace("%", "")));
	}

	private void activationMail(JsonObject acc) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, str(acc, "email"));
		outbox.add(new Mail(str(acc, "email"), "Activate your NCCS account",
				"Follow this link to activate your account: " + base + "activate?token=" + token));
	}

	private JsonObject accountOut(JsonObject acc) {
		JsonObject o = pub(acc, "password", "code", "logged");
		long left = 0;
		try {
			left = new SimpleDateFormat("yyyyMMddHHmmss").parse(str(acc, "expireTime")).getTime() - System.currentTimeMillis();
		} catch (Exception ignored) {
		}
		long days = left <= 0 ? 0 : (left + 86399999L) / 86400000L;
		o.addProperty("remainDay", String.valueOf(days));
		o.addProperty("remainDayMsg", days + " days remaining");
		return o;
	}

	// ---- API: one entry per url id ----

	private void routes() {
		api.put("getPublicKey", (p, a) -> obj("publicKey", publicKey));
		api.put("getVersion", (p, a) -> seed.getAsJsonObject("appVersion").deepCopy());
		api.put("getDeviceVersion", (p, a) -> seed.getAsJsonObject("deviceVersion").deepCopy());
		api.put("getAd", (p, a) -> seed.getAsJsonObject("ad").deepCopy());
		api.put("productList", (p, a) -> obj("productList", seed.getAsJsonArray("products").deepCopy()));
		api.put("paypal", (p, a) -> {
			found(find(seed.getAsJsonArray("products"), "productId", need(p, "productId")), "product");
			return obj("url", base + "payment?productId=" + p.get("productId"));
		});
		Api news = (p, a) -> {
			String type = p.containsKey("type") ? p.get("type") : "0";
			int index = Integer.parseInt(p.containsKey("pageIndex") ? p.get("pageIndex") : "1");
			int size = Integer.parseInt(p.containsKey("pageSize") ? p.get("pageSize") : "10");
			JsonArray all = new JsonArray(), page = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("news"))
				if (str(e.getAsJsonObject(), "type").equals(type))
					all.add(e.deepCopy());
			for (int i = (index - 1) * size; i >= 0 && i < all.size() && i < index * size; i++)
				page.add(all.get(i));
			JsonObject o = obj("newsList", page);
			o.addProperty("count", all.size());
			o.addProperty("pageIndex", index);
			o.addProperty("pageSize", size);
			return o;
		};
		api.put("getNewsHelpCentry", news);
		api.put("getNews", news);
		api.put("getNanoluxProductsDetali", (p, a) -> obj("photoList",
				found(find(seed.getAsJsonArray("news"), "id", need(p, "id")), "product").getAsJsonArray("photoList").deepCopy()));

		// accounts
		api.put("register", (p, a) -> {
			String email = need(p, "email");
			if (accounts.containsKey(email))
				throw new Fail("2007", "This e-mail address is already registered");
			if (!need(p, "password").equals(p.get("confirmPassword")))
				throw new Fail("2001", "Password and confirm password are different");
			JsonObject acc = seed.getAsJsonObject("newAccount").deepCopy();
			String now = time("yyyyMMddHHmmss");
			acc.addProperty("customerId", String.valueOf(++seq));
			acc.addProperty("email", email);
			acc.addProperty("name", p.get("name"));
			acc.addProperty("phone", p.get("phone"));
			acc.addProperty("password", p.get("password"));
			acc.addProperty("registerTime", now);
			acc.addProperty("updateTime", now);
			acc.addProperty("expireTime", now);
			acc.addProperty("status", 0);
			accounts.put(email, acc);
			activationMail(acc);
			return null;
		});
		api.put("login", (p, a) -> {
			JsonObject acc = accounts.get(need(p, "email"));
			if (acc == null || !str(acc, "password").equals(p.get("password")))
				throw new Fail("2006", "E-mail address or password is wrong");
			String sid = UUID.randomUUID().toString().replace("-", "");
			String device = String.valueOf(p.get("deviceNumber"));
			sessions.entrySet().removeIf(e -> e.getValue() == acc && !device.equals(devices.get(e.getKey())) && replaced.add(e.getKey()));
			sessions.put(sid, acc);
			devices.put(sid, device);
			lastUse.put(sid, System.currentTimeMillis());
			JsonObject o = obj("sessionId", sid);
			o.addProperty("isFirstLogin", !acc.has("logged"));
			acc.addProperty("logged", true);
			return o;
		});
		api.put("loyout", (p, a) -> {
			sessions.remove(p.get("sessionId"));
			lastUse.remove(p.get("sessionId"));
			return null;
		});
		api.put("sendActivateEmail", (p, a) -> {
			activationMail(a);
			return null;
		});
		api.put("sendEamilCode", (p, a) -> {
			JsonObject acc = found(accounts.get(need(p, "email")), "e-mail address");
			String code = String.format("%06d", random.nextInt(1000000));
			acc.addProperty("code", code);
			outbox.add(new Mail(str(acc, "email"), "NCCS password reset", "Your verification code is " + code));
			return obj("customerId", str(acc, "customerId"));
		});
		api.put("resetPassword", (p, a) -> {
			JsonObject acc = null;
			for (JsonObject c : accounts.values())
				if (str(c, "customerId").equals(p.get("customerId")))
					acc = c;
			if (acc == null || !str(acc, "code").equals(need(p, "code")))
				throw new Fail("2006", "Verification code is wrong");
			acc.addProperty("password", need(p, "password"));
			acc.remove("code");
			return null;
		});
		api.put("changePassword", (p, a) -> {
			if (!str(a, "password").equals(p.get("oldPassword")))
				throw new Fail("2006", "Old password is wrong");
			if (p.containsKey("password") && !p.get("password").isEmpty())
				a.addProperty("password", p.get("password"));
			return null;
		});
		Api profile = (p, a) -> {
			for (String k : PROFILE)
				if (p.containsKey(k))
					a.addProperty(k, p.get(k));
			a.addProperty("updateTime", time("yyyyMMddHHmmss"));
			return null;
		};
		api.put("changePersonalInfo", profile);
		api.put("updateAcountInfo", profile);
		api.put("getAcountInfo", (p, a) -> accountOut(a));
		api.put("getHeaderImg", (p, a) -> obj("photo", str(a, "photo")));
		api.put("updateHeaderImg", (p, a) -> {
			a.addProperty("photo", need(p, "photo"));
			a.addProperty("updateTime", time("yyyyMMddHHmmss"));
			return null;
		});
		api.put("addUser", (p, a) -> {
			JsonObject acc = accounts.get(need(p, "email"));
			if (acc == null || !str(acc, "password").equals(p.get("password")))
				throw new Fail("2006", "E-mail address or password is wrong");
			JsonObject o = obj("email", str(acc, "email"));
			o.addProperty("name", str(acc, "name"));
			o.addProperty("photo", str(acc, "photo"));
			return o;
		});
		api.put("feedback", (p, a) -> {
			feedback.add(new HashMap<String, String>(p));
			return null;
		});

		// DTUs
		api.put("getDtuList", (p, a) -> {
			JsonArray l = new JsonArray();
			for (JsonObject d : owned(a))
				l.add(pub(d, "held"));
			return obj("dtuList", l);
		});
		api.put("bindDTU", (p, a) -> {
			JsonObject d = found(dtus.get(need(p, "serialNumber")), "DTU serial number");
			if (!str(d, "customerId").isEmpty())
				throw new Fail("2007", "This DTU is already bound");
			d.addProperty("customerId", str(a, "customerId"));
			d.addProperty("bindTime", time("yyyyMMddHHmmss"));
			return null;
		});
		api.put("deteleDtu", (p, a) -> {
			JsonObject d = dtu(p, a);
			d.addProperty("customerId", "");
			d.addProperty("bindTime", "");
			return null;
		});
		api.put("renameDTU", (p, a) -> {
			dtu(p, a).addProperty("selfDefinedName", need(p, "selfDefinedName"));
			return null;
		});
		api.put("dtuOnlineStatus", (p, a) -> {
			JsonArray l = new JsonArray();
			for (String id : need(p, "aliasId").split(","))
				for (JsonObject d : owned(a))
					if (str(d, "aliasId").equals(id)) {
						JsonObject o = obj("aliseId", id);
						o.addProperty("status", str(d, "onlineStatus"));
						l.add(o);
					}
			return obj("onlineList", l);
		});
		api.put("dtuDetail", (p, a) -> {
			JsonObject d = dtu(p, a);
			int rtus = 0;
			for (JsonElement g : heldList(d, "groups"))
				rtus += g.getAsJsonObject().getAsJsonArray("rtus").size();
			JsonArray types = new JsonArray();
			String[][] t = { { "lighting", String.valueOf(heldList(d, "groups").size()), String.valueOf(rtus) },
					{ "doser", "0", String.valueOf(heldList(d, "dosers").size()) } };
			for (String[] x : t) {
				JsonObject o = obj("deviceType", x[0]);
				o.addProperty("groupCount", x[1]);
				o.addProperty("rtuCount", x[2]);
				o.addProperty("time", System.currentTimeMillis());
				types.add(o);
			}
			boolean expired = str(a, "expireTime").compareTo(time("yyyyMMddHHmmss")) < 0;
			JsonObject o = obj("typeList", types);
			o.addProperty("rechargeNotifyMsg", expired ? str(a, "rechrgWarnMsg") : "");
			o.addProperty("dtuTime", time("yyyyMMddHHmmss"));
			return o;
		});
		Api version = (p, a) -> {
			dtu(p, a).addProperty("softwareVersion", need(p, "softwareVersion"));
			return null;
		};
		api.put("dtuUpdateVersion", version);
		api.put("dtuUpgrate", version);
		api.put("wifiConfig", (p, a) -> {
			dtu(p, a);
			return null;
		});

		// lighting groups and RTUs
		api.put("lightingGroupList", (p, a) -> {
			JsonArray l = new JsonArray();
			for (JsonElement g : heldList(dtu(p, a), "groups"))
				l.add(groupOut(g.getAsJsonObject()));
			return obj("groupList", l);
		});
		api.put("addLightingGroup", (p, a) -> {
			JsonObject d = dtu(p, a);
			JsonArray groups = heldList(d, "groups");
			String id = given(p, "groupId", nextId(d, groups, "groupId", "G"));
			JsonObject g = obj("groupId", id);
			g.addProperty("groupName", given(p, "groupName", String.format("Grp%02d", groups.size() + 1)));
			g.addProperty("selfDefinedName", "");
			g.addProperty("power", "0x00");
			g.add("autoList", new JsonArray());
			g.add("rtus", new JsonArray());
			groups.add(g);
			return groupOut(g);
		});
		api.put("renameLightingGroup", (p, a) -> {
			group(p, a, "groupId").addProperty("selfDefinedName", need(p, "selfDefinedName"));
			return null;
		});
		api.put("deleteLightingGroup", (p, a) -> {
			heldList(dtu(p, a), "groups").remove(group(p, a, "groupId"));
			return null;
		});
		api.put("updateLightGroup", (p, a) -> {
			JsonObject d = dtu(p, a), g = group(p, a, "groupId");
			String power = need(p, "power");
			if ("1".equals(p.get("type"))) {
				JsonArray list = new JsonArray();
				for (String seg : power.split(",")) {
					String[] x = seg.split("\\|");
					JsonObject ap = obj("startTime", x[0]);
					ap.addProperty("endTime", x[1]);
					ap.addProperty("power", hex(x[2]));
					list.add(ap);
				}
				g.add("autoList", list);
				g.addProperty("power", "0xff");
				JsonObject h = obj("configName", p.get("configName"));
				h.addProperty("groupAliasId", str(g, "groupId"));
				h.addProperty("dtuId", str(d, "aliasId"));
				h.addProperty("dtuAliasId", str(d, "aliasId"));
				h.addProperty("groupId", str(g, "groupId"));
				h.addProperty("customerId", str(a, "customerId"));
				h.add("detailList", list.deepCopy());
				h.addProperty("issue_time", time("yyyy-MM-dd HH:mm:ss"));
				heldList(d, "history").add(h);
			} else {
				g.addProperty("power", hex(power));
			}
			return null;
		});
		api.put("getAutoPowers", (p, a) -> {
			JsonObject o = obj("autoList", group(p, a, "groupId").getAsJsonArray("autoList").deepCopy());
			o.addProperty("dtuTime", time("yyyyMMddHHmmss"));
			return o;
		});
		api.put("history_lighting", (p, a) -> {
			JsonArray l = new JsonArray();
			for (JsonElement h : heldList(dtu(p, a), "history"))
				if (str(h.getAsJsonObject(), "groupId").equals(p.get("groupId")))
					l.add(h.deepCopy());
			return obj("lightConfJrnlList", l);
		});
		api.put("lightingRtuList", (p, a) -> obj("lightList", group(p, a, "groupId").getAsJsonArray("rtus").deepCopy()));
		api.put("lightingRtuDetail", (p, a) -> {
			JsonObject r = found(rtu(owned(a), dtu(p, a), need(p, "rtuId")), "RTU");
			JsonObject o = obj("rtuId", str(r, "rtuId"));
			o.addProperty("power", str(r, "power"));
			return o;
		});
		api.put("rename_lightingRtuDetail", (p, a) -> {
			found(rtu(owned(a), null, need(p, "rtuId")), "RTU").addProperty("selfDefinedName", need(p, "selfDefinedName"));
			return null;
		});
		api.put("addRtu", (p, a) -> {
			JsonArray rtus = group(p, a, "groupId").getAsJsonArray("rtus");
			for (String e : need(p, "rtuList").split(",")) {
				String[] x = e.split("\\|");
				JsonObject r = seed.getAsJsonObject("newRtu").deepCopy();
				r.addProperty("rtuId", x[0]);
				r.addProperty("rtuName", x.length > 1 ? x[1] : x[0]);
				rtus.add(r);
			}
			return null;
		});
		api.put("deleteRtu", (p, a) -> {
			JsonObject d = dtu(p, a);
			for (String id : need(p, "rtuList").split(",")) {
				for (JsonElement g : heldList(d, "groups"))
					g.getAsJsonObject().getAsJsonArray("rtus").remove(find(g.getAsJsonObject().getAsJsonArray("rtus"), "rtuId", id));
				heldList(d, "dosers").remove(find(heldList(d, "dosers"), "doserId", id));
			}
			return null;
		});
		api.put("changeRtuGroup", (p, a) -> {
			JsonArray from = group(p, a, "oldGroupId").getAsJsonArray("rtus"), to = group(p, a, "newGroupId").getAsJsonArray("rtus");
			for (String id : need(p, "rtuList").split(",")) {
				JsonObject r = found(find(from, "rtuId", id), "RTU");
				from.remove(r);
				to.add(r);
			}
			return null;
		});

		// dosers and temperature
		api.put("doserList", (p, a) -> obj("doserList", heldList(dtu(p, a), "dosers").deepCopy()));
		api.put("addDoser", (p, a) -> {
			JsonObject dtu = dtu(p, a);
			JsonArray dosers = heldList(dtu, "dosers");
			String id = given(p, "rtuId", nextId(dtu, dosers, "doserId", "D"));
			JsonObject d = seed.getAsJsonObject("newDoser").deepCopy();
			d.addProperty("doserId", id);
			d.addProperty("doserName", given(p, "doserName", String.format("Dos%02d", dosers.size() + 1)));
			dosers.add(d);
			return d.deepCopy();
		});
		api.put("updateDoser", (p, a) -> {
			JsonObject d = found(find(heldList(dtu(p, a), "dosers"), "doserId", need(p, "rtuId")), "doser");
			String key = need(p, "key").toLowerCase(), value = need(p, "value");
			if (key.equals("switch"))
				d.addProperty("isOn", value.equalsIgnoreCase("ON") ? "0xC1" : "0xC2");
			else if (key.equals("ec") || key.equals("ph"))
				d.addProperty(key + "Target", value);
			else
				throw new Fail("2001", "Unknown key " + key);
			return null;
		});
		api.put("temp", (p, a) -> obj("temp", str(dtu(p, a).getAsJsonObject("held"), "temp")));
		api.put("tempDetail", (p, a) -> held(dtu(p, a), "tempDetail").deepCopy());
		api.put("updateTemSet", (p, a) -> {
			JsonObject t = held(dtu(p, a), "tempDetail");
			for (String k : new String[] { "temp1", "dim", "enable1", "temp2", "enable2" })
				if (p.containsKey(k))
					t.addProperty(k, p.get(k));
			return null;
		});
	}

	/** The RTU with this id in the given DTU, or (dtu null) in any of the DTUs. */
	private static JsonObject rtu(List<JsonObject> all, JsonObject dtu, String rtuId) {
		for (JsonObject d : all)
			if (dtu == null || d == dtu)
				for (JsonElement g : heldList(d, "groups")) {
					JsonObject r = find(g.getAsJsonObject().getAsJsonArray("rtus"), "rtuId", rtuId);
					if (r != null)
						return r;
				}
		return null;
	}
}
