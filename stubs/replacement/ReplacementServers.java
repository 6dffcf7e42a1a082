// Replacement for the servers the app talks to, which can't be had: the app server (bean/URLs,
// host walktravel.host, ports 80 and 8080), the weather service (walktravel.weather.host) and the
// beacon cloud of com.elvinor.sdk (walktravel.beacon.host). Data: stubs/replacement/data.json and
// the files beside it.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.channels.UnresolvedAddressException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplacementServers {

	static final String DIR = "stubs/replacement/";
	static final int PAGE_SIZE = 10;
	static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

	/**
	 * Path under /RestServices.Hosting/ (its first part) -> table in data.json, filters
	 * ("parameter=key", "" = any), keys the keyword "condition" searches, and the keys that the
	 * app's XxxList.parse reads, which are the keys of the reply.
	 */
	static final Map<String, String[]> KINDS = new HashMap<>();
	static {
		KINDS.put("scenic", new String[] {"spots", "id=ID spotAreaId=SpotsID grade=TouringAreaGrade recommend=Recommend",
				"SpotName Introduction", "ID SpotsID SpotName Recommend Introduction Preview Geography AreaName TouringAreaGrade Telephone Address Price"});
		KINDS.put("hotel", new String[] {"hotels", "id=ID areaId=AreaID grade=Grade recommend=RecommendLevel",
				"Name Introduction", "Preview ID AreaID Name Grade Introduction Telephone RecommendLevel Address Geography ServiceFacility Price"});
		KINDS.put("restaurant", new String[] {"restaurants", "id=ID areaId=AreaID recommend=RecommendLevel",
				"Name Introduction SpecialCooking", "Preview ID AreaID AreaName Name Introduction StyleOfCooking SpecialCooking Price Telephone RecommendLevel Address Geography"});
		KINDS.put("business", new String[] {"businesses", "id=ID areaId=AreaID",
				"Name Address", "Preview ID Name AreaID AreaName Telephone Address Geography"});
		KINDS.put("infrastructure", new String[] {"facilities", "id=ID spotsId=ScenicRegionID",
				"Name TypeName", "Preview ID ScenicRegionID Name ScenicRegionTelephone ScenicRegionAddress ScenicRegionName ScenicRegionGrade Geography TypeID TypeName"});
		KINDS.put("area", new String[] {"areas", "id=ID areaId=RegionID grade=Grade recommend=Recommend",
				"Name Introduction", "ID Name Preview Grade Price Introduction Telephone Recommend Address CenterGeo Geography"});
		KINDS.put("region", new String[] {"regions", "", "", "ID Name ParentID Geography"});
		KINDS.put("hotPoint", new String[] {"hotPoints", "id=ID spotId=SpotId", "", "ID Name Content Longitude Latitude Altitude Heading Tile Type"});
		KINDS.put("ibeacon", new String[] {"ibeacons", "uuid=UUID major=Major minor=Minor", "", "ID UUID Major Minor HotPointId"});
		KINDS.put("multimedia", new String[] {"multimedia", "spotId=SpotId scenicAreaId=ScenicAreaId hotPointId=HotPointId type=Type",
				"", "ID Type Path ScenicAreaId SpotId HotPointId Name UploadTime"});
		KINDS.put("commodity", new String[] {"commodities", "businessId=ShopID", "", "Preview ID Name ShopID Introduce Price Recommend"});
		KINDS.put("push", new String[] {"geofences", "", "", "ID GeofenceID Message Type"});
	}

	static JSONObject data;
	static boolean started;
	static final Set<String> tokens = ConcurrentHashMap.newKeySet();
	/** The body of the last battery upload to the beacon cloud. */
	public static volatile String battery = "";

	interface Answer {
		void answer(HttpExchange ex, String path, Map<String, String> q) throws Exception;
	}

	/** Starts the servers once. A port already bound (another class loader, another run) is taken as already served. */
	public static synchronized void start() throws Exception {
		if (started)
			return;
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR, "data.json")), StandardCharsets.UTF_8));
		String host = System.getProperty("walktravel.host", "203.0.113.10");
		listen(host, 80, ReplacementServers::app);
		listen(host, 8080, ReplacementServers::app);
		listen(System.getProperty("walktravel.weather.host", "apis.baidu.com"), 80, ReplacementServers::weather);
		listen(System.getProperty("walktravel.beacon.host", "cloud.service.example"), 80, ReplacementServers::beacon);
		started = true;
	}

	static void listen(String host, int port, Answer answer) throws IOException {
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress(host, port), 0);
		} catch (BindException | UnresolvedAddressException e) {
			return;
		}
		server.createContext("/", ex -> {
			try {
				answer.answer(ex, ex.getRequestURI().getPath(), params(ex));
			} catch (IllegalArgumentException e) {
				send(ex, 400, "text/plain", ("bad parameter: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** Query parameters. */
	static Map<String, String> params(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String text = ex.getRequestURI().getRawQuery();
		if (text != null) {
			for (String pair : text.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static void sendJson(HttpExchange ex, Object json) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	// ---- app server ----

	static void app(HttpExchange ex, String path, Map<String, String> q) throws Exception {
		if (path.startsWith("/RestServices.Hosting/")) {
			String[] parts = path.substring("/RestServices.Hosting/".length()).split("/");
			String[] kind = KINDS.get(parts[0]);
			if (kind == null)
				notFound(ex);
			else
				sendJson(ex, reply(rest(kind, parts.length > 1 ? parts[1] : "", q), kind[3]));
		} else if (path.equals("/mxly/WalkTravelApp/ver.json")) {
			sendJson(ex, data.getJSONObject("version"));
		} else if (path.startsWith("/mxly/WalkTravelApp/") && path.endsWith(".apk")) {
			// the newest installation package, whatever its published name
			send(ex, 200, "application/vnd.android.package-archive",
					Files.readAllBytes(Paths.get(DIR, data.getJSONObject("version").getString("package"))));
		} else if (path.startsWith("/mxly/Thumbnail/")) {
			// <base>_list<ext> / <base>_detail<ext>: the placeholder <base>.png, else not found
			String base = path.substring("/mxly/Thumbnail/".length()).replaceFirst("(_list|_detail)?\\.[^.]*$", "");
			Path file = Paths.get(DIR, "thumbnail", base + ".png");
			if (Files.isRegularFile(file))
				send(ex, 200, "image/png", Files.readAllBytes(file));
			else
				notFound(ex);
		} else if (path.startsWith("/rctmis/lib/upload/")) {
			upload(ex, path.substring("/rctmis/lib/upload/".length()).replaceFirst("^/+", ""));
		} else {
			notFound(ex);
		}
	}

	static List<JSONObject> rest(String[] kind, String op, Map<String, String> q) throws Exception {
		if (kind[0].equals("geofences")) {
			// messages of the geofences that contain lon/lat
			List<String> fences = new ArrayList<>();
			for (JSONObject fence : select("geofences", q, "", ""))
				fences.add(fence.getString("ID"));
			List<JSONObject> messages = new ArrayList<>();
			for (JSONObject m : rows("messages"))
				if (fences.contains(m.getString("GeofenceID")))
					messages.add(m);
			return messages;
		}
		if (op.equals("spot2DMap") || op.equals("spot3DScene")) {
			// the beacon's hot point's spot's 2D map (type 6) or 3D scene (type 7)
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject beacon : select("ibeacons", q, KINDS.get("ibeacon")[1], "")) {
				Map<String, String> byId = new HashMap<>();
				byId.put("id", beacon.getString("HotPointId"));
				for (JSONObject hotPoint : select("hotPoints", byId, "id=ID", "")) {
					Map<String, String> media = new HashMap<>();
					media.put("spotId", hotPoint.getString("SpotId"));
					media.put("type", op.equals("spot2DMap") ? "6" : "7");
					found.addAll(select("multimedia", media, KINDS.get("multimedia")[1], ""));
				}
			}
			return found;
		}
		return select(kind[0], q, kind[1], kind[2]);
	}

	/**
	 * Rows of a table that pass the equality filters, the keyword (in any search key), lon/lat
	 * (within radius metres, nearest first; without radius: the shape contains the point), then
	 * the page pageIndex (from 1, PAGE_SIZE rows) when given.
	 */
	static List<JSONObject> select(String table, Map<String, String> q, String filters, String search) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		String condition = q.getOrDefault("condition", "");
		next: for (JSONObject row : rows(table)) {
			for (String filter : filters.split(" ")) {
				String[] parameterKey = filter.split("=");
				String value = q.getOrDefault(parameterKey[0], "");
				if (parameterKey.length == 2 && !value.isEmpty() && !value.equalsIgnoreCase(row.optString(parameterKey[1])))
					continue next;
			}
			if (!condition.isEmpty() && !Stream.of(search.split(" ")).anyMatch(k -> row.optString(k).contains(condition)))
				continue;
			rows.add(row);
		}
		if (q.containsKey("lon")) {
			double lon = Double.parseDouble(q.get("lon")), lat = Double.parseDouble(q.get("lat"));
			if (q.containsKey("radius")) {
				double radius = Double.parseDouble(q.get("radius"));
				rows.removeIf(row -> distance(coords(row.optString("Geography")), lon, lat) > radius);
				rows.sort(Comparator.comparingDouble(row -> distance(coords(row.optString("Geography")), lon, lat)));
			} else {
				rows.removeIf(row -> !contains(row, lon, lat));
			}
		}
		if (q.containsKey("pageIndex")) {
			int page = Integer.parseInt(q.get("pageIndex"));
			rows = rows.subList(Math.min((page - 1) * PAGE_SIZE, rows.size()), Math.min(page * PAGE_SIZE, rows.size()));
		}
		return rows;
	}

	static List<JSONObject> rows(String table) throws Exception {
		return rows(data, table);
	}

	static List<JSONObject> rows(JSONObject parent, String name) throws Exception {
		JSONArray array = parent.getJSONArray(name);
		List<JSONObject> rows = new ArrayList<>();
		for (int i = 0; i < array.length(); i++)
			rows.add(array.getJSONObject(i));
		return rows;
	}

	/** The rows with exactly the given keys, values as strings ("" where a row has none). */
	static JSONArray reply(List<JSONObject> rows, String keys) throws Exception {
		JSONArray array = new JSONArray();
		for (JSONObject row : rows) {
			JSONObject item = new JSONObject();
			for (String key : keys.split(" "))
				item.put(key, row.optString(key, ""));
			array.put(item);
		}
		return array;
	}

	/** The numbers of a WKT text: POINT (lon lat), POLYGON ((lon lat, ...)). */
	static double[] coords(String wkt) {
		List<Double> numbers = new ArrayList<>();
		for (Matcher m = NUMBER.matcher(wkt); m.find();)
			numbers.add(Double.parseDouble(m.group()));
		return numbers.stream().mapToDouble(Double::doubleValue).toArray();
	}

	/** Haversine distance in metres from the first point of c. */
	static double distance(double[] c, double lon, double lat) {
		double dLat = Math.toRadians(lat - c[1]), dLon = Math.toRadians(lon - c[0]);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(c[1])) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/** A POLYGON row contains the point inside it; a POINT row with Radius, the points within Radius metres. */
	static boolean contains(JSONObject row, double lon, double lat) {
		double[] p = coords(row.optString("Geography"));
		if (!row.optString("Geography").startsWith("POLYGON"))
			return p.length >= 2 && distance(p, lon, lat) <= row.optDouble("Radius", 0);
		boolean in = false;
		for (int i = 0, j = p.length - 2; i < p.length; j = i, i += 2) {
			if ((p[i + 1] > lat) != (p[j + 1] > lat)
					&& lon < (p[j] - p[i]) * (lat - p[i + 1]) / (p[j + 1] - p[i + 1]) + p[i])
				in = !in;
		}
		return in;
	}

	/** A file of upload/, or <name>.zip made from the folder upload/<name>/ with entries <name>/... */
	static void upload(HttpExchange ex, String path) throws IOException {
		Path file = Paths.get(DIR, "upload", path);
		Path folder = Paths.get(DIR, "upload", path.replaceFirst("\\.zip$", ""));
		if (Files.isRegularFile(file)) {
			send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
		} else if (path.endsWith(".zip") && Files.isDirectory(folder)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(folder)) {
				for (Path p : (Iterable<Path>) walk.sorted()::iterator) {
					String name = folder.getParent().relativize(p).toString().replace('\\', '/');
					zip.putNextEntry(new ZipEntry(Files.isDirectory(p) ? name + "/" : name));
					if (!Files.isDirectory(p))
						zip.write(Files.readAllBytes(p));
					zip.closeEntry();
				}
			}
			send(ex, 200, "application/zip", bytes.toByteArray());
		} else {
			notFound(ex);
		}
	}

	// ---- weather service ----

	static void weather(HttpExchange ex, String path, Map<String, String> q) throws Exception {
		JSONObject weather = data.getJSONObject("weather");
		JSONObject reply = new JSONObject().put("errNum", 0).put("errMsg", "success");
		if (path.equals("/apistore/weatherservice/citylist")) {
			String name = q.getOrDefault("cityname", "");
			JSONArray cities = new JSONArray();
			for (JSONObject city : rows(weather, "cities")) {
				if (!name.isEmpty() && (city.getString("name_cn").contains(name) || city.getString("district_cn").contains(name)
						|| city.getString("province_cn").contains(name)))
					cities.put(new JSONObject().put("province_cn", city.getString("province_cn"))
							.put("district_cn", city.getString("district_cn")).put("name_cn", city.getString("name_cn"))
							.put("area_id", city.getString("area_id")));
			}
			if (cities.length() == 0)
				reply.put("errNum", -1).put("errMsg", "没有找到城市：" + name);
			sendJson(ex, reply.put("retData", cities));
		} else if (path.equals("/apistore/weatherservice/recentweathers")) {
			String id = q.getOrDefault("cityid", "");
			JSONObject retData = new JSONObject();
			for (JSONObject city : rows(weather, "cities")) {
				if (!id.equals(city.getString("area_id")))
					continue;
				JSONArray days = city.getJSONArray("days");
				// Forecast dates are counted from the day the request arrives, so the fixed day
				// rows of data.json come back as today and the days after it on every request. A
				// live weather service reports the forecast for each of those days instead.
				LocalDate today = LocalDate.now();
				JSONArray forecast = new JSONArray();
				for (int i = 1; i < days.length(); i++)
					forecast.put(day(days.getJSONArray(i), today.plusDays(i)));
				retData.put("city", city.getString("name_cn")).put("cityid", city.getString("area_id"))
						.put("today", day(days.getJSONArray(0), today).put("aqi", city.getString("aqi"))
								.put("fengli", city.getString("fengli")).put("fengxiang", city.getString("fengxiang"))
								.put("index", weather.getJSONArray("index")))
						.put("forecast", forecast);
			}
			if (retData.length() == 0)
				reply.put("errNum", -1).put("errMsg", "没有找到城市：" + id);
			sendJson(ex, reply.put("retData", retData));
		} else {
			notFound(ex);
		}
	}

	/** [type, lowtemp, hightemp] of one day */
	static JSONObject day(JSONArray d, LocalDate date) throws Exception {
		return new JSONObject().put("date", date.toString()).put("type", d.getString(0))
				.put("lowtemp", d.getString(1)).put("hightemp", d.getString(2));
	}

	// ---- beacon cloud ----

	static void beacon(HttpExchange ex, String path, Map<String, String> q) throws Exception {
		String action = q.getOrDefault("action", "");
		if (!path.equals("/main.php") || !"api".equals(q.get("controller"))) {
			notFound(ex);
		} else if (action.equals("generate_request_token")) {
			String authToken = System.getProperty("walktravel.beacon.authToken");
			String authSecret = System.getProperty("walktravel.beacon.authSecret");
			long window = System.currentTimeMillis() / 1000 / 600 * 600;
			String code = q.get("secret_code");
			if (authToken == null || authSecret == null || !authToken.equals(q.get("auth_token")) || code == null
					|| !code.equals(secretCode(authToken, authSecret + window))
					&& !code.equals(secretCode(authToken, authSecret + (window - 600)))) {
				send(ex, 401, "text/plain", "invalid auth_token or secret_code".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.add(token);
			sendJson(ex, new JSONObject().put("ret", 1).put("data", new JSONObject().put("request_token", token)));
		} else if (!tokens.contains(q.getOrDefault("request_token", ""))) {
			send(ex, 401, "text/plain", "invalid request_token".getBytes(StandardCharsets.UTF_8));
		} else if (action.equals("get_beacon_list")) {
			JSONArray list = new JSONArray();
			for (JSONObject b : rows("cloudBeacons")) {
				String name = b.getString("uuid").toUpperCase() + "-" + b.getInt("major") + "-" + b.getInt("minor");
				list.put(new JSONObject(b.toString()).put("udid", hex(MessageDigest.getInstance("MD5")
						.digest(name.getBytes(StandardCharsets.US_ASCII)))));
			}
			sendJson(ex, new JSONObject().put("ret", 1).put("data", list));
		} else if (action.equals("update_battery_charge")) {
			battery = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			send(ex, 200, "text/plain", "{\"ret\":1}".getBytes(StandardCharsets.US_ASCII));
		} else {
			notFound(ex);
		}
	}

	/** HmacSHA1 of the auth token, keyed with the secret and the 600 s window it is made in. */
	static String secretCode(String authToken, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "HmacSHA1"));
		return hex(mac.doFinal(authToken.getBytes(StandardCharsets.US_ASCII)));
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
