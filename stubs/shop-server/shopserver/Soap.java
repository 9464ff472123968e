// Stands in for the shop's SOAP service (ShopAPIHttpPort): the 24 operations the app calls, answered from
// the in-memory store of ShopServer. Requests arrive as JSON trees made from the SOAP body; answers are the XML
// content of <out>, with the element names and order of the app's webshopmodel classes.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

final class Soap {

	static final String ADDRESS = "id name addressType title firstname lastname company appartment city street streetnumber postalcode phone email country defaultPaymentAddress defaultDeliveryAddress addressAlreadyChecked";
	static final String PAYMENT = "additionalParameters description id owner paymentType costs";
	static final String INFO = "Anwendungshinweise Aufbewahrung Gegenanzeigen Nebenwirkungen Wichtige_Hinweise Wirkungsweise Zusammensetzung Dosierung";
	static final int SALEABLE = 262144, FREESHIPPING = 2048, NOCOLLECTIVEORDER = 16384, BONUS = 8 | 16 | 32;
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");

	/** A failure answered as a SOAP fault. */
	static class Fault extends RuntimeException {
		Fault(String message) {
			super(message);
		}
	}

	private final ShopServer srv;

	Soap(ShopServer srv) {
		this.srv = srv;
	}

	String call(String op, Map<String, JsonElement> in) {
		JsonObject in0 = o(in.get("in0")), in1 = o(in.get("in1"));
		switch (op) {
		case "auth":
			return user(in0) != null ? status("OK", "Login erfolgreich.") : status("USER_LOGIN_FAILED", "E-Mail-Adresse oder Passwort ist falsch.");
		case "getUser": {
			JsonObject u = login(in0);
			return xml("addressList", addresses(u, false)) + xml("username", u.get("username")) + xml("bonusPoints", u.get("bonusPoints"));
		}
		case "checkCart":
			return checkCart(in0, user(in1));
		case "paypalCheckout": {
			JsonObject u = login(in1);
			if (lines(in0).size() == 0) throw new Fault("Der Warenkorb ist leer.");
			address(u, in.get("in2"), "Lieferadresse");
			address(u, in.get("in3"), "Rechnungsadresse");
			String token = String.format("EC-%08d", next("nextToken"));
			srv.st.getAsJsonArray("paypal").add(obj("token", token, "user", s(u, "username")));
			return ShopServer.esc(token);
		}
		case "getPaymentSettingsV1": {
			JsonObject u = login(in0);
			return list("PaymentSetting", payments(u, address(u, in.get("in1"), "Lieferadresse"), address(u, in.get("in2"), "Rechnungsadresse"), o(in.get("in3"))));
		}
		case "getDeliveryAddresses":
			return list("Address", addresses(login(in0), false));
		case "getPaymentAddresses":
			return list("Address", addresses(login(in0), true));
		case "checkVoucher": {
			JsonObject u = user(in1), v = find(srv.st.getAsJsonArray("vouchers"), "code", str(in.get("in0")));
			String error = u == null ? "Anmeldung fehlgeschlagen." : voucherError(u, v, str(in.get("in0")), o(in.get("in2")));
			JsonObject voucher = obj("name", v == null ? null : v.get("name"), "value", error == null ? v.get("value") : null);
			voucher.add("status", error == null ? statusObj("OK", "Der Gutschein wurde eingelöst.")
					: statusObj(u == null ? "USER_LOGIN_FAILED" : "INTERNAL_ERROR", error));
			return xml(voucher);
		}
		case "orderItemsV1":
			return order(in);
		case "registerCustomer":
			return register(in0);
		case "createOrUpdateAddress":
			return saveAddress(in0, user(in1));
		case "deleteAddress":
			for (JsonElement u : srv.st.getAsJsonArray("users")) {
				JsonArray list = o(u).getAsJsonArray("addresses");
				for (JsonElement a : list) {
					if (s(o(a), "id").equals(str(in.get("in0")))) {
						list.remove(a);
						return status("OK", "Die Adresse wurde gelöscht.");
					}
				}
			}
			return status("INTERNAL_ERROR", "Die Adresse wurde nicht gefunden.");
		case "getDeliveryCosts": {
			StringBuilder html = new StringBuilder("<h3>Versandkosten</h3><table>");
			for (JsonElement m : srv.st.getAsJsonArray("mailingTypes")) {
				html.append("<tr><td>").append(s(o(m), "description")).append("</td><td>").append(eur(d(o(m), "costs"))).append("</td></tr>");
			}
			html.append("</table><p>Ab einem Bestellwert von ").append(limit()).append(" € liefern wir versandkostenfrei (Expressversand ausgenommen). "
					+ "Bestellungen mit Rezept sind immer versandkostenfrei. Kühlware versenden wir ausschließlich gekühlt.</p>");
			return ShopServer.esc(html.toString());
		}
		case "getTermsAndConditions":
			return text("terms");
		case "getPrivacyTerms":
			return text("privacy");
		case "getCancellationTerms":
			return text("cancellation");
		case "getProductInformation":
			return xml(pick(o(product(str(in.get("in0")), true).get("info")), INFO));
		case "getSubcategories": {
			JsonObject node = category(srv.st.getAsJsonObject("categories"), s(in0, "code"));
			if (node == null) throw new Fault("Unbekannte Kategorie " + s(in0, "code"));
			JsonArray result = new JsonArray();
			for (JsonElement c : a(node, "children")) result.add(pick(o(c), "code name"));
			return list("Category", result);
		}
		case "getCustomerReviews": {
			JsonArray reviews = a(product(s(in0, "code"), true), "reviews"), page = new JsonArray();
			int size = Math.max(1, Integer.parseInt(str(in.get("in2")))), from = (Math.max(1, Integer.parseInt(str(in.get("in1")))) - 1) * size;
			for (int i = from; i < Math.min(reviews.size(), from + size); i++) page.add(reviews.get(i));
			return list("CustomerReview", page);
		}
		case "getCustomerOrders": {
			JsonArray orders = new JsonArray();
			for (JsonElement order : a(login(in0), "orders")) {
				JsonObject copy = o(order).deepCopy();
				for (JsonElement e : a(copy, "orderEntries")) {
					JsonObject p = product(s(o(o(e).get("product")), "code"), false);
					o(e).addProperty("saleable", p != null && saleable(p));
				}
				orders.add(copy);
			}
			return list("Order", orders);
		}
		case "getCustomerMemopadsV1": {
			JsonArray carts = new JsonArray();
			for (JsonElement m : a(login(in0), "memopads")) carts.add(memoCart(o(m)));
			return list("Cart", carts);
		}
		case "getCustomerMemopad":
			return memopad(login(in0), str(in.get("in1")));
		case "getMailingTypesV1":
			login(in0);
			return list("MailingType", mailings(in1));
		case "getApplicationSettings": {
			JsonArray settings = new JsonArray();
			for (Map.Entry<String, JsonElement> e : srv.st.getAsJsonObject("settings").entrySet()) {
				settings.add(obj("key", e.getKey(), "keySpecified", true, "value", e.getValue()));
			}
			return list("ApplicationSetting", settings);
		}
		default:
			throw new Fault("Unbekannte Operation " + op);
		}
	}

	// === cart check and order ===

	private String checkCart(JsonObject cart, JsonObject u) {
		JsonArray statuses = new JsonArray(), echo = new JsonArray();
		if (u == null) statuses.add(statusObj("USER_LOGIN_FAILED", "Bitte melden Sie sich erneut an."));
		else if (lines(cart).size() == 0) statuses.add(statusObj("CART_EMPTY_ERROR", "Ihr Warenkorb ist leer."));
		for (JsonElement l : lines(cart)) {
			JsonObject line = o(l), p = product(code(line), false);
			String name = s(o(line.get("product")), "name");
			if (p == null) {
				statuses.add(statusObj("INTERNAL_ERROR", String.format("Der Artikel %s (PZN %s) ist nicht mehr im Sortiment.", name, code(line))));
				JsonObject gone = line.deepCopy();
				gone.addProperty("saleable", false);
				echo.add(gone);
				continue;
			}
			if (!saleable(p)) {
				JsonObject successor = p.has("successor") ? product(s(p, "successor"), false) : null;
				statuses.add(statusObj("INTERNAL_ERROR", s(p, "productName") + " ist derzeit nicht lieferbar."
						+ (successor == null ? "" : " Als Nachfolger empfehlen wir " + s(successor, "productName") + ".")));
			} else if (!s(p, "productName").equals(name) || !s(p, "version").equals(s(line, "version"))) {
				statuses.add(statusObj("INTERNAL_ERROR", "Die Angaben zu " + s(p, "productName") + " wurden aktualisiert."));
			}
			echo.add(entry(p, i(line, "amount"), s(line, "prescription"), i(line, "types")));
		}
		if (statuses.size() > 0) return list("CartCheckResult", arr(checkResult(statuses, cart, echo, false)));
		boolean possible = true;
		for (JsonElement l : lines(cart)) possible &= (i(product(code(o(l)), false), "options") & NOCOLLECTIVEORDER) == 0;
		JsonArray results = new JsonArray();
		for (boolean collective : new boolean[] { false, true }) {
			JsonArray messages = new JsonArray(), capped = capped(lines(cart), collective, messages);
			if (messages.size() == 0) messages.add(statusObj("OK", "Der Warenkorb ist in Ordnung."));
			results.add(checkResult(messages, cart, capped, possible));
		}
		return list("CartCheckResult", results);
	}

	private JsonObject checkResult(JsonArray statuses, JsonObject cart, JsonArray entries, boolean possible) {
		JsonObject echo = obj("cartEntryList", entries, "isCollectiveOrderCart", b(cart, "isCollectiveOrderCart"), "totalPrice", total(entries));
		return obj("status", statuses, "cart", echo, "collectiveOrderPossible", possible);
	}

	/** Current entries of the known products with amounts held to stock and quantity limits; messages for each cut. */
	private JsonArray capped(JsonArray lines, boolean collective, JsonArray messages) {
		JsonArray result = new JsonArray();
		for (JsonElement l : lines) {
			JsonObject line = o(l), p = product(code(line), false);
			if (p == null) continue;
			int amount = i(line, "amount"), stock = p.has("stock") ? i(p, "stock") : Integer.MAX_VALUE, max = stock;
			if (p.has("maximumQuantityInCart")) {
				int limit = i(p, "maximumQuantityInCart");
				max = Math.min(stock, collective && (i(p, "options") & NOCOLLECTIVEORDER) == 0 ? 3 * limit : limit);
			}
			if (amount > max) {
				messages.add(statusObj("INTERNAL_ERROR", max == stock ? String.format("Von %s sind nur noch %d Stück vorrätig.", s(p, "productName"), stock)
						: String.format("Von %s können höchstens %d Stück %sbestellt werden.", s(p, "productName"), max, collective ? "in einer Sammelbestellung " : "")));
				amount = max;
			}
			result.add(entry(p, amount, s(line, "prescription"), i(line, "types")));
		}
		return result;
	}

	private String order(Map<String, JsonElement> in) {
		JsonObject u = user(o(in.get("in0"))), cart = o(in.get("in1")), ps = o(in.get("in2"));
		JsonArray lines = lines(cart), cut = new JsonArray(), current = capped(lines, b(cart, "isCollectiveOrderCart"), cut);
		boolean stale = cut.size() > 0 || current.size() < lines.size();
		int points = 0, k = 0;
		for (JsonElement l : lines) {
			JsonObject line = o(l), p = product(code(line), false);
			if (p == null) continue;
			JsonObject now = o(current.get(k++));
			boolean bonus = (i(line, "types") & BONUS) != 0;
			if (bonus) points += i(p, "bonusPoints");
			stale |= !saleable(p) || !s(p, "version").equals(s(line, "version")) || bonus && (i(p, "types") & i(line, "types")) == 0
					|| !bonus && Math.abs(d(line, "price") - d(now, "price")) > 0.001;
		}
		JsonArray addresses = u == null ? new JsonArray() : a(u, "addresses");
		JsonObject da = find(addresses, "id", s(o(in.get("in3")), "id")), pa = find(addresses, "id", s(o(in.get("in4")), "id"));
		JsonObject setting = u == null ? null : find(payments(u, da, pa, cart), "id", s(ps, "id")), mailing = find(mailings(cart), "id", s(o(in.get("in5")), "id"));
		JsonObject voucher = find(srv.st.getAsJsonArray("vouchers"), "code", s(cart, "voucherCode"));
		String voucherError = u == null || s(cart, "voucherCode") == null ? null : voucherError(u, voucher, s(cart, "voucherCode"), cart);
		double total = total(current) + d(setting, "costs") + d(mailing, "costs") - (voucher == null || voucherError != null ? 0 : d(voucher, "value"));
		String failure = u == null ? "USER_LOGIN_FAILED:Anmeldung fehlgeschlagen."
				: lines.size() == 0 ? "CART_EMPTY_ERROR:Ihr Warenkorb ist leer."
				: da == null || pa == null ? "DELIVER_ADDRESS_ERROR:Die Liefer- oder Rechnungsadresse ist unbekannt."
				: station(pa) ? "DELIVER_ADDRESS_ERROR:Eine Packstation oder Postfiliale kann keine Rechnungsadresse sein."
				: station(da) && cold(cart) ? "DELIVER_ADDRESS_ERROR:Kühlware kann nicht an eine Packstation oder Postfiliale geliefert werden."
				: stale ? "INTERNAL_ERROR:Ihr Warenkorb hat sich geändert. Bitte prüfen Sie Preise und Mengen."
				: setting == null ? "PAYMENT_SETTING_ERROR:Die Zahlungsart ist unbekannt."
				: !b(setting, "available") ? "PAYMENT_SETTING_ERROR:" + s(setting, "declineReason")
				: mailing == null ? "INTERNAL_ERROR:Die gewählte Versandart ist für diese Bestellung nicht möglich."
				: points > i(u, "bonusPoints") ? "INTERNAL_ERROR:Ihre Bonuspunkte reichen für diese Prämie nicht aus."
				: voucherError != null ? "INTERNAL_ERROR:" + voucherError
				: Math.abs(total - d(cart, "totalPrice")) > 0.011 ? "INTERNAL_ERROR:Der Gesamtbetrag hat sich geändert. Neuer Betrag: " + eur(total)
				: "PayPal".equals(s(setting, "paymentType")) && !paypal(u, a(ps, "additionalParameters")) ? "PAYMENT_SETTING_ERROR:Die PayPal-Zahlung wurde nicht bestätigt."
				: "CreditCard".equals(s(setting, "paymentType")) && !verified(setting, ps) ? "CREDIT_CARD_VERIFICATION_FAILED:Die Prüfnummer Ihrer Kreditkarte ist ungültig." : null;
		if (failure != null) {
			int colon = failure.indexOf(':');
			return xml("status", statusObj(failure.substring(0, colon), failure.substring(colon + 1))) + xml("order", obj("orderEntries", current));
		}
		String number = LocalDate.now().getYear() + String.format("%04d", next("nextOrder"));
		JsonObject order = makeOrder(number, LocalDate.now().format(DATE), pa, da, pick(setting, PAYMENT), mailing, current, total);
		JsonArray orders = arr(order);
		orders.addAll(a(u, "orders"));
		u.add("orders", orders);
		double goods = 0;
		for (JsonElement e : current) {
			JsonObject p = product(code(o(e)), false);
			if ((i(p, "types") & BONUS) == 0) goods += d(o(e), "price") * i(o(e), "amount");
			if (p.has("stock")) p.addProperty("stock", i(p, "stock") - i(o(e), "amount"));
		}
		u.addProperty("bonusPoints", i(u, "bonusPoints") - points + (int) goods);
		if (voucher != null) a(u, "usedVouchers").add(s(voucher, "code"));
		return xml("status", statusObj("ORDERING_SUCCESSFUL", "Vielen Dank für Ihre Bestellung! Ihre Bestellnummer lautet " + number + "."))
				+ xml("order", order);
	}

	private boolean paypal(JsonObject u, JsonArray parameters) {
		String token = null, payer = null;
		for (JsonElement e : parameters) {
			if ("PaypalPaymentToken".equals(s(o(e), "key"))) token = s(o(e), "value");
			if ("PaypalPaymentPayerId".equals(s(o(e), "key"))) payer = s(o(e), "value");
		}
		JsonObject issued = find(srv.st.getAsJsonArray("paypal"), "token", token);
		if (issued == null || payer == null || payer.isEmpty() || !s(issued, "user").equals(s(u, "username"))) return false;
		srv.st.getAsJsonArray("paypal").remove(issued);
		return true;
	}

	/** A card order carries the card's verification code: digits, as many as the payment setting asks for. */
	private static boolean verified(JsonObject setting, JsonObject ps) {
		JsonObject length = find(a(setting, "additionalParameters"), "key", "VerificationNumberLength"), code = find(a(ps, "additionalParameters"), "key", "VerificationNumber");
		return code != null && s(code, "value") != null && s(code, "value").matches("\\d{" + s(length, "value") + "}");
	}

	JsonObject makeOrder(String code, String date, JsonObject pa, JsonObject da, JsonObject setting, JsonObject mailing, JsonArray entries, double total) {
		JsonObject tax = obj("appliedValue", r2(total * 19 / 119));
		return obj("code", code, "date", date, "status", "In Bearbeitung", "paymentAddress", pick(pa, ADDRESS), "deliveryAddress", pick(da, ADDRESS),
				"paymentSetting", setting, "mailingType", mailing, "orderEntries", entries, "totalPrice", r2(total), "totalTax", arr(tax));
	}

	// === payment, shipping, vouchers ===

	private JsonArray payments(JsonObject u, JsonObject da, JsonObject pa, JsonObject cart) {
		JsonArray result = new JsonArray();
		boolean prescription = false;
		for (JsonElement l : lines(cart)) prescription |= !"payself".equals(s(o(l), "prescription"));
		for (JsonElement e : srv.st.getAsJsonArray("payments")) {
			JsonObject ps = pick(o(e), PAYMENT);
			String type = s(ps, "paymentType"), why = null;
			if (type.equals("Invoice") && a(u, "orders").size() == 0) why = "Kauf auf Rechnung ist ab Ihrer zweiten Bestellung möglich.";
			else if (type.equals("Invoice") && goods(cart) > 250) why = "Kauf auf Rechnung ist bis zu einem Bestellwert von 250 € möglich.";
			else if (type.equals("Cash") && station(da)) why = "Nachnahme ist an eine Packstation oder Postfiliale nicht möglich.";
			else if (type.equals("Cash") && cold(cart)) why = "Nachnahme ist bei Kühlware nicht möglich.";
			else if (type.equals("PayPal") && b(cart, "isCollectiveOrderCart")) why = "PayPal ist bei Sammelbestellungen nicht möglich.";
			else if (type.equals("Prepayment") && prescription) why = "Vorkasse ist bei Rezeptbestellungen nicht möglich.";
			ps.addProperty("available", why == null);
			ps.addProperty("declineReason", why);
			result.add(ps);
		}
		return result;
	}

	JsonArray mailings(JsonObject cart) {
		boolean prescription = false, allFree = true;
		for (JsonElement l : lines(cart)) {
			JsonObject p = product(code(o(l)), false);
			prescription |= !"payself".equals(s(o(l), "prescription"));
			allFree &= p != null && ((i(p, "options") & FREESHIPPING) != 0 || (i(p, "types") & BONUS) != 0);
		}
		boolean free = prescription || allFree || goods(cart) >= limit(), cold = cold(cart);
		JsonArray result = new JsonArray();
		for (JsonElement e : srv.st.getAsJsonArray("mailingTypes")) {
			JsonObject m = o(e).deepCopy();
			if (cold != s(m, "name").equals("Kühlversand")) continue;
			if (free && !s(m, "name").equals("Express")) m.addProperty("costs", 0.0);
			result.add(m);
		}
		return result;
	}

	private String voucherError(JsonObject u, JsonObject v, String code, JsonObject cart) {
		if (v == null) return "Der Gutscheincode " + code + " ist ungültig.";
		if (LocalDate.parse(s(v, "validUntil"), DATE).isBefore(LocalDate.now())) return "Der Gutschein ist am " + s(v, "validUntil") + " abgelaufen.";
		if (b(v, "singleUse") && a(u, "usedVouchers").contains(new JsonPrimitive(s(v, "code")))) return "Sie haben diesen Gutschein bereits eingelöst.";
		if (goods(cart) < d(v, "minOrder")) return "Der Gutschein gilt ab einem Bestellwert von " + eur(d(v, "minOrder")) + ".";
		return null;
	}

	/** Value of the cart's lines at the store's prices (an award at its surcharge, other bonus items free). */
	private double goods(JsonObject cart) {
		double sum = 0;
		for (JsonElement l : lines(cart)) {
			JsonObject p = product(code(o(l)), false);
			sum += p == null ? 0 : price(p, s(o(l), "prescription")) * i(o(l), "amount");
		}
		return sum;
	}

	private boolean cold(JsonObject cart) {
		for (JsonElement l : lines(cart)) {
			JsonObject p = product(code(o(l)), false);
			if (p != null && b(p, "coldChain")) return true;
		}
		return false;
	}

	// === accounts and addresses ===

	private String register(JsonObject r) {
		String email = s(r, "email"), password = s(r, "password"), error = null;
		if (s(r, "firstname") == null || s(r, "lastname") == null) error = "Bitte geben Sie Vor- und Nachnamen an.";
		else if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) error = "Bitte geben Sie eine gültige E-Mail-Adresse an.";
		else if (password == null || password.length() < 6) error = "Das Passwort muss mindestens 6 Zeichen lang sein.";
		else if (s(r, "birthdate") == null || !s(r, "birthdate").matches("\\d{1,2}\\.\\d{1,2}\\.\\d{2,4}")) error = "Bitte geben Sie Ihr Geburtsdatum an (TT.MM.JJJJ).";
		else if (find(srv.st.getAsJsonArray("users"), "username", email) != null) error = "Es gibt bereits ein Kundenkonto mit dieser E-Mail-Adresse.";
		if (error != null) return status("CUSTOMER_REGISTRATION_ERROR", error);
		srv.st.getAsJsonArray("users").add(obj("username", email, "password", password, "firstname", s(r, "firstname"), "lastname", s(r, "lastname"),
				"bonusPoints", 0, "addresses", new JsonArray(), "orders", new JsonArray(), "memopads", new JsonArray(), "usedVouchers", new JsonArray()));
		return status("OK", "Ihr Kundenkonto wurde angelegt.");
	}

	private String saveAddress(JsonObject in, JsonObject u) {
		if (u == null) return xml("status", statusObj("USER_LOGIN_FAILED", "Anmeldung fehlgeschlagen."));
		JsonObject a = pick(in, ADDRESS);
		String type = s(a, "addressType"), zip = s(a, "postalcode"), city = s(a, "city");
		boolean station = station(a);
		StringBuilder missing = new StringBuilder();
		String[][] required = { { "firstname", "Vorname" }, { "lastname", "Nachname" }, { "company", station ? "Postnummer" : "Firma" },
				{ "street", "Straße" }, { "streetnumber", station ? "Stationsnummer" : "Hausnummer" }, { "postalcode", "PLZ" }, { "city", "Ort" } };
		for (String[] f : required) {
			if (s(a, f[0]) == null && (!f[0].equals("company") || station || "Company".equals(type))) missing.append(missing.length() > 0 ? ", " : "").append(f[1]);
		}
		String error = type == null || !type.matches("Private|Company|Packstation|Postoffice") ? "Unbekannte Adressart."
				: missing.length() > 0 ? "Bitte ergänzen Sie: " + missing + "."
				: !zip.matches("\\d{5}") ? "Die Postleitzahl muss fünfstellig sein."
				: station && b(a, "defaultPaymentAddress") ? "Eine Packstation oder Postfiliale kann keine Rechnungsadresse sein." : null;
		StringBuilder suggestions = new StringBuilder();
		if (error == null && !b(a, "addressAlreadyChecked")) {
			JsonObject zips = srv.st.getAsJsonObject("zips");
			String zipCity = s(zips, zip);
			if (zipCity == null || !zipCity.equalsIgnoreCase(city)) {
				String street = s(a, "street") + "|" + s(a, "streetnumber") + "|";
				if (zipCity != null) suggestions.append(xml("suggestionList", street + zip + "|" + zipCity));
				for (Map.Entry<String, JsonElement> z : zips.entrySet()) {
					if (z.getValue().getAsString().equalsIgnoreCase(city)) suggestions.append(xml("suggestionList", street + z.getKey() + "|" + z.getValue().getAsString()));
				}
				error = suggestions.length() > 0 ? "Postleitzahl und Ort passen nicht zusammen." : "Die Adresse konnte nicht gefunden werden. Bitte prüfen Sie Ihre Angaben.";
				if (suggestions.length() > 0) suggestions.append(xml("suggestionList", "-"));
			}
		}
		JsonArray list = a(u, "addresses");
		JsonObject old = s(a, "id") == null ? null : find(list, "id", s(a, "id"));
		if (error == null && s(a, "id") != null && old == null) error = "Die Adresse wurde nicht gefunden.";
		if (error != null) return xml("status", statusObj("ADDRESS_CREATION_ERROR", error)) + suggestions;
		if (old == null) a.addProperty("id", "A" + next("nextAddress"));
		a.addProperty("addressAlreadyChecked", true);
		a = pick(a, ADDRESS);
		for (JsonElement e : list) {
			if (b(a, "defaultDeliveryAddress")) o(e).addProperty("defaultDeliveryAddress", false);
			if (b(a, "defaultPaymentAddress")) o(e).addProperty("defaultPaymentAddress", false);
		}
		if (old == null) list.add(a);
		else list.set(indexOf(list, old), a);
		return xml("status", statusObj("OK", "Die Adresse wurde gespeichert."));
	}

	private JsonArray addresses(JsonObject u, boolean payment) {
		JsonArray result = new JsonArray();
		for (JsonElement e : a(u, "addresses")) {
			// The check flag only answers one request: an edited address goes through the check again.
			if (!payment || !station(o(e))) result.add(pick(o(e), ADDRESS.replace(" addressAlreadyChecked", "")));
		}
		return result;
	}

	private JsonObject address(JsonObject u, JsonElement simple, String what) {
		JsonObject a = find(a(u, "addresses"), "id", s(o(simple), "id"));
		if (a == null) throw new Fault("Die " + what + " ist unbekannt.");
		return a;
	}

	private static boolean station(JsonObject a) {
		return "Packstation".equals(s(a, "addressType")) || "Postoffice".equals(s(a, "addressType"));
	}

	// === memo pads ===

	private JsonObject memoCart(JsonObject m) {
		return obj("id", m.get("id"), "name", m.get("name"), "date", m.get("date"), "cartEntryList", m.get("cartEntryList"),
				"isCollectiveOrderCart", false, "totalPrice", total(a(m, "cartEntryList")));
	}

	private String memopad(JsonObject u, String id) {
		JsonObject m = find(a(u, "memopads"), "id", id);
		if (m == null) throw new Fault("Der Merkzettel " + id + " ist unbekannt.");
		StringBuilder messages = new StringBuilder();
		for (JsonElement e : a(m, "cartEntryList")) {
			JsonObject entry = o(e), p = product(code(entry), false);
			String name = s(o(entry.get("product")), "name");
			if (p == null) {
				if (b(entry, "saleable")) messages.append(xml("messageList", name + " ist nicht mehr im Sortiment."));
				entry.addProperty("saleable", false);
				continue;
			}
			double price = price(p, s(entry, "prescription"));
			if (Math.abs(price - d(entry, "price")) > 0.001) {
				messages.append(xml("messageList", String.format("Der Preis von %s hat sich von %s auf %s geändert.", s(p, "productName"), eur(d(entry, "price")), eur(price))));
			}
			if (!saleable(p) && b(entry, "saleable")) messages.append(xml("messageList", s(p, "productName") + " ist derzeit nicht lieferbar."));
			o(entry.get("product")).addProperty("name", s(p, "productName"));
			entry.addProperty("price", price);
			entry.addProperty("version", i(p, "version"));
			entry.addProperty("saleable", saleable(p));
		}
		return xml("cart", memoCart(m)) + messages;
	}

	// === store access ===

	/** Fills the seed's defaults and expands its short order and memo pad entries. */
	void normalize(JsonObject seed) {
		for (JsonElement e : seed.getAsJsonArray("products")) {
			JsonObject p = o(e);
			if (!p.has("options")) p.addProperty("options", 263168);
			if (!p.has("types")) p.addProperty("types", 1);
			if (!p.has("version")) p.addProperty("version", 1);
		}
		int addresses = 0, orders = 0;
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject u = o(e);
			u.add("usedVouchers", a(u, "usedVouchers"));
			addresses += a(u, "addresses").size();
			for (JsonElement m : a(u, "memopads")) {
				JsonArray entries = entries(o(m).remove("entries").getAsJsonArray());
				for (JsonElement entry : entries) o(entry).addProperty("saleable", true);
				o(m).add("cartEntryList", entries);
			}
			JsonArray list = new JsonArray();
			for (JsonElement r : a(u, "orders")) {
				JsonObject seedOrder = o(r);
				JsonArray entries = entries(a(seedOrder, "orderEntries"));
				JsonObject setting = pick(find(seed.getAsJsonArray("payments"), "id", s(seedOrder, "paymentSetting")), PAYMENT);
				JsonObject mailing = find(mailings(obj("cartEntryList", entries)), "id", s(seedOrder, "mailingType"));
				JsonObject order = makeOrder(s(seedOrder, "code"), s(seedOrder, "date"), find(a(u, "addresses"), "id", s(seedOrder, "paymentAddress")),
						find(a(u, "addresses"), "id", s(seedOrder, "deliveryAddress")), setting, mailing, entries, total(entries) + d(setting, "costs") + d(mailing, "costs"));
				order.addProperty("status", s(seedOrder, "status"));
				list.add(order);
				orders++;
			}
			u.add("orders", list);
		}
		seed.addProperty("nextAddress", addresses + 1);
		seed.addProperty("nextOrder", orders + 1);
		seed.addProperty("nextToken", 1);
		seed.add("paypal", new JsonArray());
	}

	private JsonArray entries(JsonArray brief) {
		JsonArray result = new JsonArray();
		for (JsonElement e : brief) {
			JsonObject p = product(s(o(e), "code"), true);
			JsonObject entry = entry(p, i(o(e), "amount"), o(e).has("prescription") ? s(o(e), "prescription") : "payself", i(p, "types"));
			if (o(e).has("price")) entry.addProperty("price", d(o(e), "price"));
			result.add(entry);
		}
		return result;
	}

	JsonObject product(String code, boolean required) {
		JsonObject p = null;
		for (JsonElement e : srv.st.getAsJsonArray("products")) {
			if (code != null && strip(s(o(e), "code")).equals(strip(code))) p = o(e);
		}
		if (p == null && required) throw new Fault("Unbekannter Artikel " + code);
		return p;
	}

	static String strip(String code) {
		return code.replaceFirst("^0+(?=\\d)", "");
	}

	static boolean saleable(JsonObject p) {
		return (i(p, "options") & SALEABLE) != 0;
	}

	static double price(JsonObject p, String prescription) {
		String field = "public".equals(prescription) ? "prescriptionPrice1" : "freepublic".equals(prescription) ? "prescriptionPrice2" : "price";
		return i(p, field) / 100.0;
	}

	JsonObject entry(JsonObject p, int amount, String prescription, int types) {
		return obj("product", obj("code", p.get("code"), "name", p.get("productName")), "amount", amount, "prescription", prescription,
				"price", price(p, prescription), "types", types, "version", p.get("version"), "saleable", saleable(p));
	}

	private JsonObject user(JsonObject u) {
		JsonObject found = find(srv.st.getAsJsonArray("users"), "username", s(u, "username"));
		return found != null && s(found, "password").equals(s(u, "password")) ? found : null;
	}

	private JsonObject login(JsonObject u) {
		JsonObject found = user(u);
		if (found == null) throw new Fault("USER_LOGIN_FAILED: E-Mail-Adresse oder Passwort ist falsch.");
		return found;
	}

	private JsonObject category(JsonObject node, String code) {
		if (s(node, "code").equals(code)) return node;
		for (JsonElement c : a(node, "children")) {
			JsonObject found = category(o(c), code);
			if (found != null) return found;
		}
		return null;
	}

	private int limit() {
		return Integer.parseInt(s(srv.st.getAsJsonObject("settings"), "FreeShippingLimit"));
	}

	private String text(String key) {
		return ShopServer.esc(s(srv.st.getAsJsonObject("texts"), key));
	}

	private int next(String counter) {
		int n = i(srv.st, counter);
		srv.st.addProperty(counter, n + 1);
		return n;
	}

	private static JsonArray lines(JsonObject cart) {
		return a(cart, "cartEntryList");
	}

	private static String code(JsonObject entry) {
		return s(o(entry.get("product")), "code");
	}

	private static double total(JsonArray entries) {
		double sum = 0;
		for (JsonElement e : entries) sum += d(o(e), "price") * i(o(e), "amount");
		return r2(sum);
	}

	// === JSON and XML helpers ===

	static JsonObject o(JsonElement e) {
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	static JsonArray a(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
	}

	static String str(JsonElement e) {
		return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
	}

	static String s(JsonObject o, String key) {
		String v = o == null ? null : str(o.get(key));
		return v == null || v.isEmpty() ? null : v;
	}

	static int i(JsonObject o, String key) {
		String v = s(o, key);
		return v == null ? 0 : Integer.parseInt(v);
	}

	static double d(JsonObject o, String key) {
		String v = s(o, key);
		return v == null ? 0 : Double.parseDouble(v);
	}

	static boolean b(JsonObject o, String key) {
		return "true".equalsIgnoreCase(s(o, key));
	}

	static double r2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static String eur(double v) {
		return String.format(Locale.GERMANY, "%.2f €", v);
	}

	/** A JSON object from name/value pairs; null values are left out. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int k = 0; k < kv.length; k += 2) {
			Object v = kv[k + 1];
			if (v instanceof JsonElement) o.add((String) kv[k], (JsonElement) v);
			else if (v instanceof Number) o.addProperty((String) kv[k], (Number) v);
			else if (v instanceof Boolean) o.addProperty((String) kv[k], (Boolean) v);
			else if (v != null) o.addProperty((String) kv[k], v.toString());
		}
		return o;
	}

	static JsonArray arr(JsonElement... items) {
		JsonArray a = new JsonArray();
		for (JsonElement e : items) a.add(e);
		return a;
	}

	/** A copy of the named fields, in the given order. */
	static JsonObject pick(JsonObject src, String fields) {
		JsonObject o = new JsonObject();
		for (String f : fields.split(" ")) {
			if (src != null && src.has(f)) o.add(f, src.get(f).deepCopy());
		}
		return o;
	}

	static JsonObject find(JsonArray list, String key, String value) {
		for (JsonElement e : list) {
			if (value != null && value.equalsIgnoreCase(s(o(e), key))) return o(e);
		}
		return null;
	}

	private static int indexOf(JsonArray list, JsonElement e) {
		for (int k = 0; k < list.size(); k++) if (list.get(k) == e) return k;
		return -1;
	}

	private static JsonObject statusObj(String code, String message) {
		return obj("code", code, "message", message);
	}

	private static String status(String code, String message) {
		return xml(statusObj(code, message));
	}

	private static String list(String item, JsonArray items) {
		StringBuilder sb = new StringBuilder();
		for (JsonElement e : items) sb.append(xml(item, e));
		return sb.toString();
	}

	/** The children of an object as XML elements. */
	static String xml(JsonObject o) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) sb.append(xml(e.getKey(), e.getValue()));
		return sb.toString();
	}

	/** One element; null and empty values are left out, list items are named after their type. */
	static String xml(String name, Object value) {
		JsonElement v = value instanceof JsonElement ? (JsonElement) value : value == null ? null : new JsonPrimitive(value.toString());
		if (v == null || v.isJsonNull() || v.isJsonPrimitive() && v.getAsString().isEmpty()) return "";
		String item = name.equals("addressList") ? "Address" : name.equals("status") ? "Status" : name.equals("totalTax") ? "Tax"
				: name.equals("additionalParameters") ? "AdditionalParameters2stringMapEntry" : "CartEntry";
		String content = v.isJsonObject() ? xml(v.getAsJsonObject()) : v.isJsonArray() ? list(item, v.getAsJsonArray()) : ShopServer.esc(v.getAsString());
		return "<" + name + ">" + content + "</" + name + ">";
	}
}
