// Stands in for the shop's back-ends, which can't be had: its SOAP service (POST /services/ShopAPIHttpPort) and its
// product search service (GET /ff/...), with placeholder product images (/img/...) and a test hook (POST /admin/reset).
// A local server on the JDK's HTTP server, holding an in-memory store seeded from seed.json beside this file.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import static shopserver.Soap.*;

/**
 * Serves every request from one handler. SOAP posts are checked against AUTH and answered by
 * soap.call; search GETs are filtered and paged from the live store st; image GETs draw a PNG of
 * one colour for each product code; and /admin/reset replaces st with a fresh copy of the
 * normalized seed. start wraps an IOException, such as a port in use, in an UncheckedIOException.
 * Port 0 takes a free port, which getPort and getShopUrl report.
 */
public class ShopServer {

	/**
	 * The SOAP route accepts only this exact Authorization value; any other value gets 401 before
	 * the body is parsed.
	 */
	private static final String AUTH = "Basic " + Base64.getEncoder().encodeToString("YOUR_USERNAME:YOUR_PASSWORD".getBytes(StandardCharsets.UTF_8));
	/**
	 * NG is the namespace of the ns1 response elements, and NL is the default namespace for what
	 * soap.call writes.
	 */
	private static final String NG = "http://webservice.shop.factfinder.de", NL = "http://model.shop.factfinder.de";
	/**
	 * Elements with these local names always become JSON arrays, even with one child or none.
	 */
	private static final List<String> LISTS = List.of("cartEntryList", "additionalParameters");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer http;
	private final JsonObject seed;
	private final Soap soap = new Soap(this);
	/**
	 * Not final, because /admin/reset replaces it with a fresh copy of seed.
	 */
	JsonObject st;

	public static void main(String[] args) {
		ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("Shop server: " + server.getShopUrl());
	}

	public static ShopServer start(int port) {
		try {
			return new ShopServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private ShopServer(int port) throws IOException {
		try (InputStreamReader in = new InputStreamReader(ShopServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(in).getAsJsonObject();
		}
		// st points at seed while normalize runs, and only then does st become a deep copy. This
		// way the store and every reset start from the normalized seed, and changes to the store
		// never reach seed.
		st = seed;
		soap.normalize(seed);
		st = seed.deepCopy();
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		// The one context for / takes every path; an exception from handle becomes a 500 with its
		// text, and the exchange is always closed.
		http.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e));
			} finally {
				ex.close();
			}
		});
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getShopUrl() {
		return "http://localhost:" + getPort() + "/services/ShopAPIHttpPort";
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
		if (method.equals("POST") && path.equals("/services/ShopAPIHttpPort")) {
			soap(ex);
		} else if (method.equals("POST") && path.equals("/admin/reset")) {
			st = seed.deepCopy();
			send(ex, 200, "text/plain; charset=UTF-8", "ok");
		} else if (method.equals("GET") && path.startsWith("/ff/")) {
			search(ex, path.substring(4));
		} else if (method.equals("GET") && path.matches("/img/\\d+-(120|240|480|1000)\\.png") && soap.product(path.substring(5, path.indexOf('-')), false) != null) {
			String code = path.substring(5, path.indexOf('-'));
			ex.getResponseHeaders().set("Content-Type", "image/png");
			// & 0x7f7f7f keeps each channel of the code's hash at 0 to 127, and | 0x404040 lifts
			// it to 64 to 127, so each code gets a fixed mid-tone colour.
			byte[] png = png(Integer.parseInt(path.substring(path.indexOf('-') + 1, path.length() - 4)), code.hashCode() & 0x7f7f7f | 0x404040);
			ex.sendResponseHeaders(200, png.length);
			ex.getResponseBody().write(png);
		} else {
			send(ex, 404, "text/plain; charset=UTF-8", "Nicht gefunden");
		}
	}

	// === SOAP ===

	private void soap(HttpExchange ex) throws IOException {
		if (!AUTH.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			send(ex, 401, "text/plain; charset=UTF-8", "Nicht autorisiert");
			return;
		}
		String response;
		int code = 200;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
			Element body = null;
			// Body is looked up by local name; if there is none, body stays null, children throws,
			// and the catch answers with a Server fault.
			for (Element e : children(envelope)) if (e.getLocalName().equals("Body")) body = e;
			Element request = children(body).get(0);
			Map<String, JsonElement> in = new HashMap<>();
			// The first element in Body names the operation, and its children are the arguments,
			// keyed by local name, so a repeated name keeps only the last one.
			for (Element e : children(request)) in.put(e.getLocalName(), json(e));
			String op = request.getLocalName();
			// For an operation element Op the answer is ns1:OpResponse with ns1:out around the
			// text that soap.call returns, which is inserted as it stands.
			response = "<ns1:" + op + "Response xmlns:ns1=\"" + NG + "\" xmlns=\"" + NL + "\"><ns1:out>" + soap.call(op, in) + "</ns1:out></ns1:" + op + "Response>";
		} catch (Exception e) {
			code = 500;
			// A Fault is reported as the client's error with its message, and any other exception
			// as a Server fault with its toString; both go out with status 500.
			response = "<soap:Fault><faultcode>soap:" + (e instanceof Fault ? "Client" : "Server") + "</faultcode><faultstring>"
					+ esc(e instanceof Fault ? e.getMessage() : String.valueOf(e)) + "</faultstring></soap:Fault>";
		}
		send(ex, code, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ response + "</soap:Body></soap:Envelope>");
	}

	/** A request element as JSON: text as a string, elements with children as an object, the known lists as arrays, nil as null. */
	private static JsonElement json(Element e) {
		// An attribute with local name nil and value true, in any namespace, makes the element
		// null.
		for (int k = 0; k < e.getAttributes().getLength(); k++) {
			Node attr = e.getAttributes().item(k);
			if ("nil".equals(attr.getLocalName()) && "true".equals(attr.getNodeValue())) return null;
		}
		List<Element> children = children(e);
		if (LISTS.contains(e.getLocalName())) {
			JsonArray list = new JsonArray();
			for (Element c : children) list.add(json(c));
			return list;
		}
		// An element without element children keeps its text, so an empty element gives an empty
		// string.
		if (children.isEmpty()) return new JsonPrimitive(e.getTextContent());
		JsonObject o = new JsonObject();
		for (Element c : children) o.add(c.getLocalName(), json(c));
		return o;
	}

	private static List<Element> children(Element e) {
		List<Element> list = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) list.add((Element) n);
		return list;
	}

	static String esc(String s) {
		// & goes first, or the & of the entities added after it would be escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// === search ===

	private void search(HttpExchange ex, String call) throws IOException {
		Map<String, String> q = new LinkedHashMap<>(), filters = new LinkedHashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		// Pairs are split on & before decoding, so %26 stays inside its value; a pair without =
		// gets an empty value.
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			// E.g. filter.CompanyName=X becomes filter CompanyName with value X; query defaults to
			// *, which matches every product.
			if (key.startsWith("filter.")) filters.put(key.substring(7), value);
			else q.put(key, value);
		}
		String query = q.getOrDefault("query", "*");
		JsonElement out;
		switch (call) {
		case "search":
			out = page(products(p -> searchable(p) && matches(p, query, filters)), q);
			break;
		case "offers":
			out = page(products(p -> searchable(p) && b(p, "offer")), q);
			break;
		case "bonus": {
			// Proben, Zeitschriften and Prämien pick type bits 8, 16 and 32; any other query gives
			// bit 0, which matches nothing. Unlike the other calls, bonus does not apply
			// searchable.
			int bit = query.equals("Proben") ? 8 : query.equals("Zeitschriften") ? 16 : query.equals("Prämien") ? 32 : 0;
			out = page(products(p -> (i(p, "types") & bit) != 0), q);
			break;
		}
		case "suggest": {
			JsonArray names = new JsonArray();
			String prefix = query.toLowerCase();
			// Collects up to 10 names in two passes: first those that start with the lowercased
			// query, then those that only contain it; products that share a name each add it.
			for (boolean start : new boolean[] { true, false }) {
				for (JsonObject p : products(this::searchable)) {
					String name = s(p, "productName").toLowerCase();
					if (names.size() < 10 && (start ? name.startsWith(prefix) : !name.startsWith(prefix) && name.contains(prefix))) names.add(s(p, "productName"));
				}
			}
			out = names;
			break;
		}
		case "filters":
			out = facets(products(p -> searchable(p) && matches(p, query, filters)), filters);
			break;
		case "product": {
			JsonObject p = soap.product(q.get("code"), false);
			if (p == null) {
				send(ex, 404, "application/json; charset=UTF-8", "{\"error\":\"Artikel nicht gefunden\"}");
				return;
			}
			out = record(p);
			break;
		}
		default:
			send(ex, 404, "application/json; charset=UTF-8", "{\"error\":\"Unbekannte Anfrage\"}");
			return;
		}
		send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(out));
	}

	private List<JsonObject> products(Predicate<JsonObject> filter) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : st.getAsJsonArray("products")) if (filter.test(o(e))) list.add(o(e));
		return list;
	}

	private boolean searchable(JsonObject p) {
		// A product is listed only with option bit 1024 set and none of the BONUS type bits.
		return (i(p, "options") & 1024) != 0 && (i(p, "types") & BONUS) == 0;
	}

	private static boolean matches(JsonObject p, String query, Map<String, String> filters) {
		String text = (s(p, "productName") + " " + s(p, "companyName") + " " + s(p, "keywords")).toLowerCase();
		// Each term must occur in the lowercased productName, companyName and keywords text or,
		// when it is all digits, equal the code once both are passed through strip; * and empty
		// terms always pass.
		for (String term : query.trim().toLowerCase().split("\\s+")) {
			if (!term.equals("*") && !term.isEmpty() && !text.contains(term) && !(term.matches("\\d+") && strip(term).equals(strip(s(p, "code"))))) return false;
		}
		for (Map.Entry<String, String> f : filters.entrySet()) {
			String key = f.getKey(), value = f.getValue();
			JsonArray path = a(p, "path");
			if (key.matches("Category[1-6]")) {
				// Category has 8 characters, so charAt(8) is the level digit: Category3=X needs a
				// path of 3 or more entries whose third entry is X.
				int level = key.charAt(8) - '0';
				if (path.size() < level || !path.get(level - 1).getAsString().equals(value)) return false;
			} else if (key.equals("PrescriptionRequirement")) {
				// E.g. < 2.00 gives limit 2.0 and keeps products below it, while >= 2.00 keeps
				// those at or above it; the != below checks that the wanted side matches the
				// actual one.
				double limit = Double.parseDouble(value.replaceAll("[<>=\\s]", ""));
				if (value.trim().startsWith("<") != i(p, "prescriptionRequirement") < limit) return false;
			} else if (!value.equals(s(p, Character.toLowerCase(key.charAt(0)) + key.substring(1)))) {
				return false;
			}
		}
		return true;
	}

	private JsonObject page(List<JsonObject> hits, Map<String, String> q) {
		// Both values are raised to at least 1, and pages start at 1. With 30 hits, 12 per page
		// and page 3, the page holds hits 24 to 29. Past the end the page is empty, while
		// resultCount always counts every hit.
		int size = Math.max(1, Integer.parseInt(q.getOrDefault("hitsPerPage", "12"))), page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
		JsonArray products = new JsonArray();
		for (int k = (page - 1) * size; k < Math.min(hits.size(), page * size); k++) products.add(record(hits.get(k)));
		return obj("resultCount", hits.size(), "products", products);
	}

	private static JsonArray facets(List<JsonObject> hits, Map<String, String> filters) {
		// Facets offer the first CategoryN that is not yet filtered: with Category1 and Category2
		// set, level is 3.
		int level = 1;
		while (filters.containsKey("Category" + level)) level++;
		JsonArray groups = new JsonArray();
		for (String group : new String[] { "CompanyName", "PharmaceuticalForm", "PrescriptionRequirement", "Category" }) {
			Map<String, Integer> counts = new TreeMap<>();
			String field = "Category" + level;
			for (JsonObject p : hits) {
				JsonArray path = a(p, "path");
				String value = group.equals("Category") ? (path.size() >= level ? path.get(level - 1).getAsString() : null)
						: group.equals("PrescriptionRequirement") ? (i(p, "prescriptionRequirement") < 2 ? "< 2.00" : ">= 2.00")
						: s(p, Character.toLowerCase(group.charAt(0)) + group.substring(1));
				if (value != null) counts.merge(value, 1, Integer::sum);
			}
			// When no hit has a category at this level, the deepest chosen category is offered
			// again with all hits, so the Category group stays present at a leaf.
			if (group.equals("Category") && counts.isEmpty() && level > 1) {
				field = "Category" + (level - 1);
				counts.put(filters.get(field), hits.size());
			}
			JsonArray elements = new JsonArray();
			for (Map.Entry<String, Integer> c : counts.entrySet()) {
				elements.add(obj("name", c.getKey(), "associatedFieldName", group.equals("Category") ? field : group, "productCount", c.getValue()));
			}
			if (elements.size() > 0) groups.add(obj("name", group, "elements", elements));
		}
		return groups;
	}

	/** A product's search record: the fields of the app's model.Product, with reviews counted and image links. */
	private JsonObject record(JsonObject p) {
		JsonObject r = p.deepCopy();
		// Internal keys are dropped; reviews and info only feed the counted fields set below.
		for (String internal : new String[] { "path", "offer", "keywords", "stock", "info", "reviews" }) r.remove(internal);
		JsonArray reviews = a(p, "reviews");
		double sum = 0;
		for (JsonElement e : reviews) sum += d(o(e), "rating");
		r.addProperty("reviewQuantity", reviews.size());
		// The rating is 5 with no reviews; otherwise it is r2 of 5 minus the mean rating, so
		// ratings 1 and 2 give r2(3.5).
		r.addProperty("averageRating", reviews.size() == 0 ? 5 : r2(5 - sum / reviews.size()));
		r.addProperty("productInformation", p.has("info"));
		JsonObject media = new JsonObject();
		for (String size : new String[] { "120", "240", "480", "1000" }) {
			media.addProperty("px" + size, "http://localhost:" + getPort() + "/img/" + s(p, "code") + "-" + size + ".png");
		}
		r.add("mediaGroups", obj("MediaGroups", arr(obj("type", "Standard", "media", media))));
		return r;
	}

	// === plumbing ===

	/** A square PNG of one colour. */
	private static byte[] png(int size, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, size, size);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		// The length given is the UTF-8 byte count, which is larger than the character count for
		// non-ASCII text.
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
