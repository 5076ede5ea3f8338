package de.taldatix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small working replacement of the shop server www.appserver.example/android/index.php and of
 * the image servers (www.cards.example, www.postcards.example), written from the app's requests.
 * It keeps customers, address books, photos, carts, archive, orders and payments in memory.
 * Plain stand-ins inside it: the card renderer (a card's picture is its uploaded photo), the SMS
 * to the customer (printed on the log) and the direct-debit provider, a billing service that
 * answers unpaid unless a test's own call sets {@link #debitPays}.
 * Start by hand: java stubs/server/AppServer.java (listens on 127.0.0.1:80).
 */
public class AppServer {

	public static final String SETTINGS = "stubs/server/settings.properties";
	private static AppServer running;

	public final Properties settings = new Properties();
	public final Map<String, Customer> customers = new LinkedHashMap<>();
	public final Map<String, Contact> contacts = new LinkedHashMap<>();
	public final Map<String, byte[]> photos = new HashMap<>();
	/** Who uploaded each photo: a customer number or a guest's device id */
	public final Map<String, String> photoOwners = new HashMap<>();
	/** Design values (maske, effekt, clip, text, fronttext, templ) and the app's system per photo name */
	public final Map<String, Map<String, String>> designs = new HashMap<>();
	public final Map<String, Card> cards = new LinkedHashMap<>();
	public final List<Entry> orders = new ArrayList<>();
	public final List<Entry> payments = new ArrayList<>();
	public final Set<String> usedVouchers = new HashSet<>();
	public final List<String> log = new ArrayList<>();
	/** Billing stand-in: the direct debit is refused unless a test sets this */
	public volatile boolean debitPays = false;

	private final Random random = new Random();
	private int nextKdnr = 10001;
	private int nextId = 1;

	public static class Customer {
		public String kdnr, password, vorname, name, strasse, plz, ort, land, mail, telefon, vermittler, code;
		public boolean active;
		public int credit; // cents
	}

	public static class Contact {
		public String id, owner, name, street, plz, city, country;
	}

	public static class Card {
		public String id, owner, photo, text, font, color, name, street, plz, city, country;
		public Map<String, String> design = new HashMap<>();
		public String state = "cart"; // cart, archive, ordered
	}

	public static class Entry {
		public String owner, date, text;
		public int cents;
	}

	public static synchronized AppServer start() throws IOException {
		if (running == null) {
			AppServer server = new AppServer();
			try (Reader in = Files.newBufferedReader(Path.of(SETTINGS), StandardCharsets.UTF_8)) {
				server.settings.load(in);
			}
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			http.createContext("/android/index.php", server::handleAction);
			http.createContext("/Members/kundenbilder/", server::handlePicture);
			http.start();
			running = server;
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Shop server replacement listening on http://127.0.0.1:80");
	}

	synchronized void print(String line) {
		log.add(line);
		System.out.println("[AppServer] " + line);
	}

	// ---------------------------------------------------------------- HTTP

	private void handleAction(HttpExchange exchange) throws IOException {
		Map<String, List<String>> form = new HashMap<>();
		byte[] file = parseMultipart(exchange, form);
		Map<String, Object> reply;
		synchronized (this) {
			try {
				reply = dispatch(new Form(form), file);
			} catch (Refused e) {
				reply = new LinkedHashMap<>();
				reply.put("ergebnis", "error");
				reply.put("error", e.getMessage());
			}
		}
		send(exchange, 200, "application/json; charset=utf-8", toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private synchronized byte[] picture(String path) {
		boolean archived = path.startsWith("archiviert/");
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (!archived && photos.containsKey(name)) return photos.get(name);
		Matcher m = Pattern.compile("(\\d+)_(vorne|hinten)\\.jpg").matcher(name);
		if (!m.matches() || !cards.containsKey(m.group(1))) return null;
		Card card = cards.get(m.group(1));
		if (archived != card.state.equals("archive")) return null;
		return photos.get(card.photo);
	}

	private void handlePicture(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/Members/kundenbilder/".length());
		byte[] bytes = picture(path);
		exchange.getRequestBody().close();
		if (bytes == null) {
			send(exchange, 404, "text/plain", "Nicht gefunden".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, "image/jpeg", bytes);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Reads the multipart form fields into form; returns the bytes of the file part, if any */
	private static byte[] parseMultipart(HttpExchange exchange, Map<String, List<String>> form) throws IOException {
		byte[] body;
		try (InputStream in = exchange.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher bm = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (bm == null || !bm.find()) return null;
		byte[] boundary = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] file = null;
		int pos = indexOf(body, boundary, 0);
		while (pos >= 0) {
			int start = pos + boundary.length + 2; // after CRLF
			int next = indexOf(body, boundary, start);
			if (next < 0) break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
			byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (nm.find()) {
				if (headers.contains("filename=")) {
					file = content;
				} else {
					form.computeIfAbsent(nm.group(1), k -> new ArrayList<>())
							.add(new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
		return file;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	static String toJson(Map<String, Object> map) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, Object> e : map.entrySet()) {
			if (sb.length() > 1) sb.append(',');
			sb.append(quote(e.getKey())).append(':');
			sb.append(e.getValue() == null ? "null" : quote(e.getValue().toString()));
		}
		return sb.append('}').toString();
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 32 || c > 126) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}

	// ---------------------------------------------------------------- form values

	/** A refused request: its message goes back as the error text */
	static class Refused extends RuntimeException {
		Refused(String message) {
			super(message);
		}
	}

	/** The request's fields; the app sends text with HTML entities, which are decoded here */
	static class Form {
		final Map<String, List<String>> values;

		Form(Map<String, List<String>> values) {
			this.values = values;
		}

		String get(String name) {
			List<String> list = values.get(name);
			return list == null ? "" : decode(list.get(0)).trim();
		}

		String need(String name, String message) {
			String value = get(name);
			if (value.isEmpty()) throw new Refused(message);
			return value;
		}

		List<String> all(String name) {
			return values.getOrDefault(name, new ArrayList<>());
		}
	}

	static String decode(String text) {
		Matcher m = Pattern.compile("&#(\\d+);|&(amp|lt|gt|quot);").matcher(text);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String r = m.group(1) != null ? String.valueOf((char) Integer.parseInt(m.group(1)))
					: Map.of("amp", "&", "lt", "<", "gt", ">", "quot", "\"").get(m.group(2));
			m.appendReplacement(sb, Matcher.quoteReplacement(r));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	static String euro(int cents) {
		return String.format(Locale.GERMANY, "%d,%02d", cents / 100, Math.abs(cents % 100));
	}

	int cents(String key) {
		return Math.round(Float.parseFloat(settings.getProperty(key).replace(',', '.')) * 100);
	}

	private static String today() {
		return new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(new Date());
	}

	private Customer customer(String kdnr) {
		Customer c = customers.get(kdnr);
		if (c == null) throw new Refused("Unbekannte Kundennummer.");
		return c;
	}

	private Card card(String id) {
		Card c = cards.get(id);
		if (c == null) throw new Refused("Diese Karte gibt es nicht.");
		return c;
	}

	private List<Card> cardsOf(String owner, String state) {
		List<Card> list = new ArrayList<>();
		for (Card c : cards.values()) {
			if (c.owner.equals(owner) && c.state.equals(state)) list.add(c);
		}
		return list;
	}

	private Card newCard(String owner, String photo, Form f) {
		if (!photos.containsKey(photo)) throw new Refused("Das Foto wurde nicht gefunden.");
		Card card = new Card();
		card.id = String.valueOf(nextId++);
		card.owner = owner;
		card.photo = photo;
		card.text = f.get("text");
		card.font = f.get("font");
		card.color = f.values.containsKey("fontcolor") ? f.get("fontcolor") : "#000000";
		card.design.putAll(designs.getOrDefault(photo, Map.of()));
		cards.put(card.id, card);
		return card;
	}

	private void entry(List<Entry> list, String owner, int cents, String text) {
		Entry e = new Entry();
		e.owner = owner;
		e.date = today();
		e.cents = cents;
		e.text = text;
		list.add(e);
	}

	private String html(List<Entry> list, String owner, String empty) {
		StringBuilder sb = new StringBuilder();
		for (Entry e : list) {
			if (e.owner.equals(owner)) {
				sb.append(e.date).append(": ").append(e.text).append(", ").append(euro(e.cents)).append(" EUR<br>");
			}
		}
		return sb.length() == 0 ? empty : sb.toString();
	}

	private static boolean newer(String version, String than) {
		String[] a = version.split("\\."), b = than.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) return x > y;
		}
		return false;
	}

	// ---------------------------------------------------------------- actions

	Map<String, Object> dispatch(Form f, byte[] file) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("ergebnis", "okay");
		String action = f.get("action");
		switch (action) {
		case "register": {
			String mail = f.need("mail", "Bitte eine E-Mail-Adresse angeben.");
			for (Customer c : customers.values()) {
				if (c.mail.equalsIgnoreCase(mail)) throw new Refused("Diese E-Mail-Adresse ist bereits registriert.");
			}
			Customer c = new Customer();
			c.kdnr = String.valueOf(nextKdnr++);
			c.vorname = f.need("vorname", "Bitte den Vornamen angeben.");
			c.name = f.need("name", "Bitte den Nachnamen angeben.");
			c.telefon = f.need("telefon", "Bitte die Mobilnummer angeben.");
			c.password = f.need("password", "Bitte ein Passwort angeben.");
			c.strasse = f.get("strasse");
			c.plz = f.get("plz");
			c.ort = f.get("ort");
			c.land = f.get("land");
			c.mail = mail;
			c.vermittler = f.get("vermittler");
			c.code = String.format("%04d", random.nextInt(10000));
			customers.put(c.kdnr, c);
			print("SMS an " + c.telefon + ": Ihr Aktivierungscode lautet " + c.code);
			r.put("meldung", "Ihr Konto ist angelegt. Ihre Kundennummer ist " + c.kdnr
					+ ". Den Aktivierungscode erhalten Sie per SMS.");
			break;
		}
		case "activator": {
			Customer c = customers.get(f.get("kdnr"));
			if (c == null || !c.code.equals(f.get("code"))) throw new Refused("Kundennummer oder Aktivierungscode ist falsch.");
			c.active = true;
			r.put("kdnr", c.kdnr);
			break;
		}
		case "login": {
			String user = f.get("benutzer");
			Customer c = customers.get(user);
			for (Customer other : customers.values()) {
				if (c == null && other.mail.equalsIgnoreCase(user)) c = other;
			}
			if (c == null || !c.password.equals(f.get("passwort"))) throw new Refused("Benutzer oder Passwort ist falsch.");
			if (!c.active) throw new Refused("Ihr Konto ist noch nicht aktiviert.");
			r.put("kdnr", c.kdnr);
			r.put("name", c.name);
			r.put("vorname", c.vorname);
			r.put("strasse", c.strasse);
			r.put("plz", c.plz);
			r.put("ort", c.ort);
			r.put("mail", c.mail);
			r.put("fee", euro(cents("paypal.fee")));
			r.put("minimum", euro(cents("paypal.minimum")));
			r.put("url", settings.getProperty("image.url"));
			r.put("credits", euro(c.credit));
			break;
		}
		case "forgetpw": {
			Customer c = customers.get(f.get("benutzer"));
			if (c == null || !c.telefon.equals(f.get("mobil"))) throw new Refused("Kundennummer und Mobilnummer passen nicht zusammen.");
			print("SMS an " + c.telefon + ": Ihr Passwort lautet " + c.password);
			r.put("meldung", "Ihr Passwort wurde per SMS an " + c.telefon + " geschickt.");
			break;
		}
		case "credits":
			r.put("credits", euro(customer(f.get("kdnr")).credit));
			break;
		case "loaddaten": {
			Customer c = customer(f.get("kdnr"));
			r.put("name", c.name);
			r.put("vorname", c.vorname);
			r.put("strasse", c.strasse);
			r.put("plz", c.plz);
			r.put("ort", c.ort);
			r.put("land", c.land);
			r.put("mail", c.mail);
			r.put("telefon", c.telefon);
			break;
		}
		case "saveaccount": {
			Customer c = customer(f.get("kdnr"));
			String password = f.get("password");
			if (!password.equals(f.get("password2"))) throw new Refused("Die Passwörter stimmen nicht überein.");
			c.vorname = f.get("vorname");
			c.name = f.get("name");
			c.strasse = f.get("strasse");
			c.plz = f.get("plz");
			c.ort = f.get("ort");
			c.land = f.get("land");
			c.mail = f.get("mail");
			c.telefon = f.get("telefon");
			if (!password.isEmpty()) c.password = password;
			r.put("meldung", "Ihre Daten wurden gespeichert.");
			break;
		}
		case "readaddress": {
			String kdnr = customer(f.get("kdnr")).kdnr;
			StringBuilder sb = new StringBuilder();
			for (Contact c : contacts.values()) {
				if (!c.owner.equals(kdnr)) continue;
				if (sb.length() > 0) sb.append('|');
				sb.append(String.join("*", c.id, c.name, c.street, c.plz, c.city, c.country));
			}
			r.put("adressen", sb.length() == 0 ? "null" : sb.toString());
			break;
		}
		case "getcountries":
			r.put("ergebnis", settings.getProperty("countries"));
			break;
		case "writeaddress":
		case "editaddress": {
			String kdnr = customer(f.get("kdnr")).kdnr;
			Contact c;
			if (action.equals("writeaddress")) {
				c = new Contact();
				c.id = String.valueOf(nextId++);
				c.owner = kdnr;
			} else {
				c = contacts.get(f.get("id"));
				if (c == null || !c.owner.equals(kdnr)) throw new Refused("Diesen Kontakt gibt es nicht.");
			}
			c.name = f.need("Name", "Bitte einen Namen angeben.");
			c.street = f.need("Adresse", "Bitte eine Straße angeben.");
			c.plz = f.need("PLZ", "Bitte eine PLZ angeben.");
			c.city = f.need("Ort", "Bitte einen Ort angeben.");
			c.country = f.get("Land");
			contacts.put(c.id, c);
			break;
		}
		case "deleteaddress": {
			Contact c = contacts.get(f.get("adressid"));
			if (c == null || !c.owner.equals(f.get("kdnr"))) throw new Refused("Diesen Kontakt gibt es nicht.");
			contacts.remove(c.id);
			break;
		}
		case "upload": {
			if (file == null || file.length == 0) throw new Refused("Es wurde kein Foto übertragen.");
			String owner = f.need("kdnr", "Unbekannter Kunde.");
			String name = "foto" + (nextId++) + ".jpg";
			photos.put(name, file);
			photoOwners.put(name, owner);
			r.put("fotoname", name);
			break;
		}
		case "template": {
			String photo = f.get("card");
			if (!photos.containsKey(photo)) throw new Refused("Das Foto wurde nicht gefunden.");
			Map<String, String> design = designs.computeIfAbsent(photo, k -> new HashMap<>());
			for (String key : new String[] {"maske", "effekt", "clip", "text", "fronttext", "templ", "system"}) {
				if (f.values.containsKey(key)) design.put(key, f.get(key));
			}
			break;
		}
		case "receiver": {
			String kdnr = customer(f.get("kdnr")).kdnr;
			List<String> ids = f.all("Adressbuch[]");
			if (ids.isEmpty()) throw new Refused("Es wurde kein Empfänger gewählt.");
			for (String id : ids) {
				Contact c = contacts.get(id);
				if (c == null || !c.owner.equals(kdnr)) throw new Refused("Diesen Kontakt gibt es nicht.");
			}
			for (String id : ids) {
				Contact c = contacts.get(id);
				Card card = newCard(kdnr, f.get("fotoname"), f);
				card.name = c.name;
				card.street = c.street;
				card.plz = c.plz;
				card.city = c.city;
				card.country = c.country;
			}
			break;
		}
		case "add_newcard": {
			Card card = newCard(f.need("kdnr", "Unbekanntes Gerät."), f.get("fotoname"), f);
			card.name = f.get("name");
			card.street = f.get("strasse");
			card.plz = f.get("plz");
			card.city = f.get("city");
			card.country = f.get("land");
			break;
		}
		case "cart":
		case "archiv": {
			String owner = f.get("kdnr");
			List<Card> list = cardsOf(owner, action.equals("cart") ? "cart" : "archive");
			StringBuilder sb = new StringBuilder();
			for (Card c : list) {
				if (sb.length() > 0) sb.append('|');
				sb.append(c.id).append('*').append(c.id).append("_vorne.jpg*").append(c.id).append("_hinten.jpg");
			}
			r.put("vorschau", sb.length() == 0 ? "null" : sb.toString());
			if (action.equals("cart")) {
				r.put("kosten", euro(list.size() * cents("card.price")));
				if (customers.containsKey(owner)) r.put("guthaben", euro(customers.get(owner).credit));
			}
			break;
		}
		case "cost_cart_pay": {
			int cost = cardsOf(f.get("kdnr"), "cart").size() * cents("card.price");
			r.put("kosten", euro(cost));
			r.put("nettokosten", String.valueOf(cost));
			break;
		}
		case "deletecart":
			cards.remove(card(f.get("cartid")).id);
			break;
		case "zurueck_wk": {
			Card c = card(f.get("cartid"));
			if (!c.state.equals("archive")) throw new Refused("Die Karte ist nicht im Archiv.");
			c.state = "cart";
			break;
		}
		case "showtext": {
			Card c = card(f.get("id"));
			r.put("ergebnis", c.text + "|" + c.font + "|" + c.color);
			break;
		}
		case "editcart": {
			Card c = card(f.get("id"));
			c.text = f.get("text");
			c.font = f.get("font");
			c.color = f.get("fontcolor");
			break;
		}
		case "loadadresse": {
			Card c = card(f.get("cardid"));
			r.put("name", c.name);
			r.put("adresse", c.street);
			r.put("plz", c.plz);
			r.put("ort", c.city);
			r.put("land", c.country);
			r.put("nachricht", c.text);
			r.put("ttf", c.font);
			break;
		}
		case "edit_cardaddress": {
			Card c = card(f.get("cardid"));
			c.name = f.need("Name", "Bitte einen Namen angeben.");
			c.street = f.need("Adresse", "Bitte eine Straße angeben.");
			c.plz = f.need("Plz", "Bitte eine PLZ angeben.");
			c.city = f.need("Ort", "Bitte einen Ort angeben.");
			c.country = f.get("Land");
			c.text = f.get("Nachricht");
			c.font = f.get("ttf");
			break;
		}
		case "order": {
			Customer c = customer(f.get("kdnr"));
			order(c.kdnr, f.get("archivieren").equals("ON"), c);
			break;
		}
		case "historie":
			r.put("historie", html(orders, customer(f.get("kdnr")).kdnr, "Noch keine Bestellungen."));
			break;
		case "payments":
			r.put("payments", html(payments, customer(f.get("kdnr")).kdnr, "Noch keine Zahlungen."));
			break;
		case "voucher": {
			Customer c = customer(f.get("kdnr"));
			String code = f.get("voucher").toUpperCase(Locale.ROOT);
			if (settings.getProperty("voucher." + code) == null) throw new Refused("Diesen Gutschein gibt es nicht.");
			if (!usedVouchers.add(code)) throw new Refused("Dieser Gutschein wurde bereits eingelöst.");
			int value = cents("voucher." + code);
			c.credit += value;
			entry(payments, c.kdnr, value, "Gutschein " + code);
			break;
		}
		case "lastschrift": {
			f.need("konto", "Bitte die Kontonummer angeben.");
			f.need("blz", "Bitte die Bankleitzahl angeben.");
			int betrag = Math.round(Float.parseFloat(f.need("betrag", "Kein Betrag angegeben.")));
			String user = f.get("user");
			boolean member = f.get("modus").equals("Member");
			if (member) customer(user);
			else if (cardsOf(user, "cart").isEmpty()) throw new Refused("Ihr Warenkorb ist leer.");
			if (!debitPays) throw new Refused("Die Lastschrift wurde vom Zahlungsanbieter abgelehnt.");
			if (member) {
				Customer c = customers.get(user);
				c.credit += betrag - 20;
				entry(payments, c.kdnr, betrag - 20, "Lastschrift");
			} else {
				order(user, false, null);
			}
			String tid = String.valueOf(100000 + random.nextInt(900000));
			r.put("error", "");
			r.put("tid", tid);
			r.put("betrag", euro(betrag));
			r.put("token", "LS" + tid);
			r.put("sepagid", "DE98ZZZ09999999999");
			r.put("sepamr", "M" + tid);
			r.put("sepadat", today());
			break;
		}
		case "versionscheck": {
			String current = settings.getProperty("app.version");
			r.put("newversion", newer(current, f.get("version")) ? current : null);
			break;
		}
		case "FEHLER":
			print("Fehlerbericht: " + f.get("error"));
			break;
		default:
			throw new Refused("Unbekannte Aktion.");
		}
		return r;
	}

	/** The owner's cart becomes an order; a member pays it from the credit */
	private void order(String owner, boolean archive, Customer member) {
		List<Card> list = cardsOf(owner, "cart");
		if (list.isEmpty()) throw new Refused("Ihr Warenkorb ist leer.");
		int cost = list.size() * cents("card.price");
		if (member != null) {
			if (member.credit < cost) throw new Refused("Ihr Guthaben reicht nicht aus.");
			member.credit -= cost;
			entry(payments, owner, -cost, "Bestellung");
		}
		entry(orders, owner, cost, "Bestellung von " + list.size() + " Karte(n)");
		for (Card c : list) {
			c.state = "ordered";
			if (archive) {
				Card copy = new Card();
				copy.id = String.valueOf(nextId++);
				copy.owner = c.owner;
				copy.photo = c.photo;
				copy.text = c.text;
				copy.font = c.font;
				copy.color = c.color;
				copy.name = c.name;
				copy.street = c.street;
				copy.plz = c.plz;
				copy.city = c.city;
				copy.country = c.country;
				copy.design.putAll(c.design);
				copy.state = "archive";
				cards.put(copy.id, copy);
			}
		}
	}
}
