/*
 * Stand-in for the catalogue server, used by the tests and the start example. Every answer is
 * computed from catalog.json and from what the request sent; devices and comments are kept in
 * memory only. The data stores catalogue years as offsets (0 = this year, -1 = last year), which
 * are turned into real years when the data is loaded.
 */
package stub.catalog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class CatalogServer {
	private static final String JSON = "/catalog/json/";
	private static final String COVER = "/catalog/asset/cover/";
	private static final String THUMB = COVER + "thumb/tumb_";
	/** Rows sent in one part of the catalogue or price list. */
	private static final int PART = 10;
	/** Books in the best-seller and new-product lists. */
	private static final int TOP = 10;
	private static final String[] BOOK_FIELDS = { "kode_buku", "isbn", "judul", "pengarang",
			"sinopsis", "sinopsis_html", "lebar", "tinggi", "warna", "berat", "tebal",
			"jml_halaman", "thn_katalog", "thn_terbit", "harga", "kertas", "jenjang", "jenjang_id",
			"studi", "no_urut", "tgl_terbit", "cover", "brand" };
	private static final String[] PRICE_FIELDS = { "kode_buku", "thn_katalog", "harga", "no_urut",
			"jenjang_id", "brand" };
	private static final String[] FEED_FIELDS = { "kode_buku", "judul", "cover", "pengarang",
			"sinopsis" };
	private static final String[] NOTIF_FIELDS = { "no_urut", "pesan", "tgl", "title",
			"pesan_html" };

	private final List<JsonObject> books = new ArrayList<>();
	private final List<JsonObject> prices = new ArrayList<>();
	private final List<JsonObject> notifications = new ArrayList<>();
	private final Set<String> covers = new HashSet<>();
	private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
	private final List<JsonObject> comments = new ArrayList<>();
	private final HttpServer server;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);

	private CatalogServer(int port) throws IOException {
		load();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	/** Starts the server on the given port of 127.0.0.1; 0 picks any free port. */
	public static CatalogServer start(int port) throws IOException {
		return new CatalogServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	private void load() throws IOException {
		JsonObject data;
		try (Reader in = new InputStreamReader(
				CatalogServer.class.getResourceAsStream("catalog.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		Map<String, JsonElement> priceOf = new HashMap<>();
		for (JsonElement e : data.getAsJsonArray("prices")) {
			JsonObject price = withYear(e.getAsJsonObject(), thisYear);
			prices.add(price);
			priceOf.put(bookYear(price), price.get("harga"));
		}
		for (JsonElement e : data.getAsJsonArray("books")) {
			JsonObject book = withYear(e.getAsJsonObject(), thisYear);
			book.add("harga", priceOf.get(bookYear(book)));
			books.add(book);
			covers.add(text(book, "cover"));
		}
		for (JsonElement e : data.getAsJsonArray("notifications")) {
			notifications.add(e.getAsJsonObject());
		}
	}

	/** Links a book to its price: kode_buku and catalogue year. */
	private static String bookYear(JsonObject row) {
		return text(row, "kode_buku") + "/" + text(row, "thn_katalog");
	}

	/** Replaces the year offset of a data row with the real catalogue year. */
	private static JsonObject withYear(JsonObject row, int thisYear) {
		int year = thisYear + row.remove("tahun_offset").getAsInt();
		row.addProperty("thn_katalog", String.valueOf(year));
		return row;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith(COVER)) {
				String prefix = path.startsWith(THUMB) ? THUMB : COVER;
				sendCover(exchange, path.substring(prefix.length()));
				return;
			}
			JsonElement answer;
			try {
				answer = answer(path, params(exchange));
			} catch (RuntimeException e) {
				// a number that is not one, or a dataPesan that is not a JSON array of objects
				exchange.sendResponseHeaders(400, -1);
				return;
			}
			if (answer == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				send(exchange, "application/json; charset=utf-8",
						answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/** The JSON answer to a call, or null for an unknown path. */
	private JsonElement answer(String path, Map<String, String> params) {
		return switch (path) {
			case JSON + "getTahun" -> years();
			case JSON + "getDeviceInfo" -> saveDevice(params);
			case JSON + "getListKatalog" -> part(after(books, params, "no_urut"), BOOK_FIELDS);
			case JSON + "getListHarga" ->
				part(after(prices, params, "no_urut_harga"), PRICE_FIELDS);
			case "/catalog/asset/json/count.php" -> count(params);
			case JSON + "getListNotif" -> notifications(number(params, "no_urut"));
			case JSON + "sendComment" -> saveComments(params);
			case JSON + "getBestSeller" -> feed("seller", Comparator.comparingInt(
					(JsonObject book) -> book.get("terjual").getAsInt()).reversed());
			case JSON + "GetNewProduct" -> feed("product", Comparator.comparing(
					(JsonObject book) -> text(book, "tgl_terbit")).reversed());
			default -> null;
		};
	}

	private JsonArray years() {
		JsonArray answer = new JsonArray();
		Set<String> years = new TreeSet<>();
		books.forEach(book -> years.add(text(book, "thn_katalog")));
		for (String year : years) {
			answer.add(row("tahun", year));
		}
		return answer;
	}

	private JsonArray saveDevice(Map<String, String> params) {
		devices.put(params.getOrDefault("imei", ""), params);
		JsonArray answer = new JsonArray();
		answer.add(row("status", "ok"));
		return answer;
	}

	/**
	 * The rows of the category (jenjang_id or brand) and year that the request names, whose
	 * no_urut is above the number sent under the given key, in no_urut order.
	 */
	private static List<JsonObject> after(List<JsonObject> rows, Map<String, String> params,
			String key) {
		String category = params.getOrDefault("jenjang", "");
		String year = params.getOrDefault("tahun", "");
		int last = number(params, key);
		Predicate<JsonObject> wanted = r -> year.equals(text(r, "thn_katalog"))
				&& (category.equals(text(r, "jenjang_id")) || category.equals(text(r, "brand")))
				&& r.get("no_urut").getAsInt() > last;
		return rows.stream().filter(wanted)
				.sorted(Comparator.comparingInt(r -> r.get("no_urut").getAsInt())).toList();
	}

	/**
	 * The first part of the rows left, each with jumrow (rows left) and ulang (parts left after
	 * this one); a single row with an empty kode_buku when none are left.
	 */
	private static JsonArray part(List<JsonObject> left, String[] fields) {
		JsonArray answer = new JsonArray();
		List<JsonObject> part = left.subList(0, Math.min(PART, left.size()));
		int ulang = (left.size() - part.size() + PART - 1) / PART;
		for (JsonObject source : part) {
			JsonObject out = new JsonObject();
			out.addProperty("jumrow", left.size());
			out.addProperty("ulang", ulang);
			for (String field : fields) {
				out.add(field, source.get(field));
			}
			answer.add(out);
		}
		if (left.isEmpty()) {
			JsonObject none = new JsonObject();
			none.addProperty("jumrow", 0);
			none.addProperty("ulang", 0);
			for (String field : fields) {
				none.addProperty(field, "");
			}
			answer.add(none);
		}
		return answer;
	}

	private JsonArray count(Map<String, String> params) {
		JsonObject out = new JsonObject();
		out.addProperty("jumrow", after(books, params, "no_urut").size()
				+ after(prices, params, "no_urut_harga").size());
		JsonArray answer = new JsonArray();
		answer.add(out);
		return answer;
	}

	private JsonArray notifications(int last) {
		List<JsonObject> found = notifications.stream()
				.filter(n -> n.get("no_urut").getAsInt() > last)
				.sorted(Comparator.comparingInt(n -> n.get("no_urut").getAsInt())).toList();
		JsonArray answer = new JsonArray();
		for (JsonObject source : found) {
			JsonObject out = new JsonObject();
			out.addProperty("count", found.size());
			for (String field : NOTIF_FIELDS) {
				out.add(field, source.get(field));
			}
			answer.add(out);
		}
		return answer;
	}

	private JsonArray saveComments(Map<String, String> params) {
		JsonArray answer = new JsonArray();
		String imei = params.getOrDefault("imei", "");
		for (JsonElement e : JsonParser.parseString(params.getOrDefault("dataPesan", "[]"))
				.getAsJsonArray()) {
			JsonObject comment = e.getAsJsonObject().deepCopy();
			comment.addProperty("imei", imei);
			synchronized (comments) {
				comments.add(comment);
			}
			JsonObject out = new JsonObject();
			out.add("id_comment", comment.get("id_comment"));
			answer.add(out);
		}
		return answer;
	}

	/** The first books in the given order (ties by kode_buku), under the given name. */
	private JsonObject feed(String name, Comparator<JsonObject> order) {
		JsonArray list = new JsonArray();
		books.stream()
				.sorted(order.thenComparingInt(b -> Integer.parseInt(text(b, "kode_buku"))))
				.limit(TOP).forEach(book -> {
					JsonObject out = new JsonObject();
					for (String field : FEED_FIELDS) {
						out.add(field, book.get(field));
					}
					out.addProperty("url", "/buku/" + text(book, "kode_buku"));
					list.add(out);
				});
		JsonObject answer = new JsonObject();
		answer.add(name, list);
		return answer;
	}

	private void sendCover(HttpExchange exchange, String name) throws IOException {
		InputStream in = name.contains("/") || name.contains("..") || !covers.contains(name)
				? null : CatalogServer.class.getResourceAsStream("covers/" + name);
		if (in == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		try (in) {
			send(exchange, "image/png", in.readAllBytes());
		}
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}

	/** The query string and, for a form post, the body; a key without a value maps to "". */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		decode(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
					params);
		}
		return params;
	}

	private static void decode(String form, Map<String, String> into) {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
						URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
	}

	/** A number parameter; a missing or empty one is 0. */
	private static int number(Map<String, String> params, String key) {
		String value = params.getOrDefault(key, "");
		return value.isEmpty() ? 0 : Integer.parseInt(value);
	}

	private static String text(JsonObject row, String field) {
		return row.get(field).getAsString();
	}

	private static JsonObject row(String field, String value) {
		JsonObject out = new JsonObject();
		out.addProperty(field, value);
		return out;
	}
}
