/*
 * Exercises the web service client call by call against the local shop server, checking both the
 * decoded model objects and the server's business rules. All tests share one client field, and
 * every test except catalogueAndTexts signs in with the stored customer's credentials. Several
 * tests change server state, such as an address created and deleted or an order placed, and the
 * counts they expect (two orders after ordering in one test, one order in another) hold only if
 * each test starts from the same server data. Small helpers build cart lines, a mutable cart list,
 * an address reference and the list of payment types.
 */
package de.cyvovo.medpex.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.ksoap2.HeaderProperty;
import org.robolectric.RuntimeEnvironment;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.ShopTest;
import de.cyvovo.medpex.model.CartListItem;
import de.cyvovo.medpex.model.Category;
import de.cyvovo.medpex.util.AdditionalProductInformation;
import de.cyvovo.medpex.util.MedpexSoapException;
import de.cyvovo.medpex.util.ProductReview;
import de.cyvovo.medpex.webservice.webshopmodel.Address;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfAddress;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfApplicationSetting;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfCart;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfCartCheckResult;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfMailingType;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfOrder;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfPaymentSetting;
import de.cyvovo.medpex.webservice.webshopmodel.Cart;
import de.cyvovo.medpex.webservice.webshopmodel.CartCheckResult;
import de.cyvovo.medpex.webservice.webshopmodel.CreateOrUpdateAddressStatus;
import de.cyvovo.medpex.webservice.webshopmodel.CustomerMemopadResult;
import de.cyvovo.medpex.webservice.webshopmodel.Order;
import de.cyvovo.medpex.webservice.webshopmodel.OrderItemsResult;
import de.cyvovo.medpex.webservice.webshopmodel.PaymentSetting;
import de.cyvovo.medpex.webservice.webshopmodel.Status.StatusCode;
import de.cyvovo.medpex.webservice.webshopmodel.User;
import de.cyvovo.medpex.webservice.webshopmodel.Voucher;
import de.cyvovo.medpex.webservice.webshopmodel.WS_Enums;

/** Every WebShopWebService call the jobs use, through the ksoap2 stand-in and HTTP, against the local shop server. */
public class WebShopWebServiceTest extends ShopTest {

	private static final String ANNA = "anna@example.de", ANNA_PW = "geheim123";

	/**
	 * JUnit 4 makes a new test instance per method, so each test gets its own client.
	 */
	private final WebShopWebService ws = new WebShopWebService();

	@Test
	public void account() throws Exception {
		// A wrong password gives false here instead of an exception, unlike the calls in
		// errorsBecomeMedpexSoapException.
		assertTrue(ws.auth(ANNA, ANNA_PW));
		assertFalse(ws.auth(ANNA, "falsch"));
		assertEquals(150, ws.getBonusPoints(ANNA, ANNA_PW));

		// registerCustomer returns null on success and the server's message on refusal, here for
		// an e-mail address already in use.
		assertNull(ws.registerCustomer(false, "Dora", "Neu", "dora@example.de", "sicher99", "1.2.1990", true, true, ""));
		assertEquals("Es gibt bereits ein Kundenkonto mit dieser E-Mail-Adresse.",
				ws.registerCustomer(true, "Ben", "Zwei", "ben@example.de", "passwort2", "3.4.1985", false, true, ""));
	}

	@Test
	public void addresses() throws Exception {
		ArrayOfAddress delivery = ws.getDeliveryAddresses(ANNA, ANNA_PW);
		assertEquals(2, delivery.size());
		Address a1 = delivery.get(0), a2 = delivery.get(1);
		// Packing several fields into lists compares them in one assertion and shows all values
		// side by side on failure.
		assertEquals(Arrays.asList("A1", "Private", "Invalidenstraße", "10115", "Berlin"), Arrays.asList(a1.id, a1.addressType, a1.street, a1.postalcode, a1.city));
		assertTrue(a1.defaultDeliveryAddress && a1.defaultPaymentAddress);
		// The second delivery address uses its company and streetnumber fields for numbers rather
		// than a firm and a house number.
		assertEquals(Arrays.asList("A2", "Packstation", "12345678", "101"), Arrays.asList(a2.id, a2.addressType, a2.company, a2.streetnumber));
		ArrayOfAddress payment = ws.getPaymentAddresses(ANNA, ANNA_PW);
		assertEquals(1, payment.size());
		assertEquals("A1", payment.get(0).id);

		// Köln has another postcode: the server names the right one and ends the list with "-".
		Address office = new Address();
		office.addressType = "Private";
		office.title = "mrs";
		office.firstname = "Anna";
		office.lastname = "Berger";
		office.street = "Domkloster";
		office.streetnumber = "4";
		office.postalcode = "50668";
		office.city = "Köln";
		office.country = "de";
		office.defaultDeliveryAddress = true;
		CreateOrUpdateAddressStatus status = ws.createOrUpdateAddress(office, ANNA, ANNA_PW);
		// The first save is refused; each suggestion joins street, number, postcode and city with
		// '|', and the list ends with "-".
		assertEquals(StatusCode.ADDRESS_CREATION_ERROR, status.status.code);
		assertEquals("Postleitzahl und Ort passen nicht zusammen.", status.status.message);
		assertEquals(Arrays.asList("Domkloster|4|50667|Köln", "-"), new ArrayList<String>(status.suggestionList));

		office.postalcode = "50667";
		status = ws.createOrUpdateAddress(office, ANNA, ANNA_PW);
		assertEquals(StatusCode.OK, status.status.code);
		// On success suggestionList is null, not an empty list.
		assertNull(status.suggestionList);
		delivery = ws.getDeliveryAddresses(ANNA, ANNA_PW);
		assertEquals(3, delivery.size());
		Address created = delivery.get(2);
		// The new address is appended last, with the id A4.
		assertEquals(Arrays.asList("A4", "Domkloster", "50667"), Arrays.asList(created.id, created.street, created.postalcode));
		assertTrue(created.defaultDeliveryAddress);

		// An edit is checked again; an unknown place is kept when the user leaves it uncorrected.
		created.city = "Kleinkleckersdorf";
		assertEquals(StatusCode.ADDRESS_CREATION_ERROR, ws.createOrUpdateAddress(created, ANNA, ANNA_PW).status.code);
		// With addressAlreadyChecked set the server keeps the unmatched city instead of refusing
		// it again.
		created.addressAlreadyChecked = true;
		assertEquals(StatusCode.OK, ws.createOrUpdateAddress(created, ANNA, ANNA_PW).status.code);
		assertEquals("Kleinkleckersdorf", ws.getDeliveryAddresses(ANNA, ANNA_PW).get(2).city);

		// deleteAddress takes only the address id and returns the status directly; the list drops
		// back to two.
		assertEquals(StatusCode.OK, ws.deleteAddress("A4").code);
		assertEquals(2, ws.getDeliveryAddresses(ANNA, ANNA_PW).size());
	}

	@Test
	public void cartCheck() throws Exception {
		// Ibuprofen: at most 2 in a normal order, 6 in a collective one.
		ArrayOfCartCheckResult results = ws.checkCart(cart(line("01000040", "Ibuprofen 400 mg 20 Filmtabletten", 5, 349)), false, ANNA, ANNA_PW);
		assertEquals(2, results.size());
		CartCheckResult normal = results.get(0), collective = results.get(1);
		assertEquals(StatusCode.INTERNAL_ERROR, normal.status.firstElement().code);
		assertEquals("Von Ibuprofen 400 mg 20 Filmtabletten können höchstens 2 Stück bestellt werden.", normal.status.firstElement().message);
		// The normal result cuts the amount to the limit of 2 and carries the price as 3.49.
		assertEquals(2, normal.cart.cartEntryList.get(0).amount);
		assertEquals(3.49, normal.cart.cartEntryList.get(0).price, 0);
		assertEquals(StatusCode.OK, collective.status.firstElement().code);
		assertTrue(collective.collectiveOrderPossible);
		assertEquals(5, collective.cart.cartEntryList.get(0).amount);
		// The collective cart keeps all five pieces: 5 × 3.49 = 17.45.
		assertEquals(17.45, collective.cart.totalPrice, 0.001);
	}

	@Test
	public void order() throws Exception {
		Address a1 = address("A1");
		List<CartListItem> items = cart(line("01000011", "Efeu Hustensaft 100 ml", 3, 895));

		// The same reference address serves for delivery and payment.
		ArrayOfPaymentSetting payments = ws.getPaymentSettings(ANNA, ANNA_PW, a1, a1, items, false);
		assertEquals(Arrays.asList("Invoice", "Debit", "CreditCard", "PayPal", "Prepayment", "Cash"), types(payments));
		PaymentSetting invoice = payments.get(0), card = payments.get(2), cash = payments.get(5);
		assertTrue(invoice.available);
		assertEquals("3", card.additionalParameters.get(0).value);
		// Cash is the sixth payment type and carries costs of 6.5.
		assertEquals(6.5, cash.costs, 0);

		// 26.85 EUR of goods: shipping is free but not the express.
		ArrayOfMailingType mailings = ws.getMailingTypes(ANNA, ANNA_PW, items);
		// Three pieces at 895 cents are 26.85, above the 20 € limit, so the first mailing type
		// costs 0 while the second costs 9.95.
		assertEquals(2, mailings.size());
		assertEquals("Standard", mailings.get(0).name);
		assertEquals(0.0, mailings.get(0).costs, 0);
		assertEquals(9.95, mailings.get(1).costs, 0);

		Voucher voucher = ws.checkVoucher("SOMMER5", ANNA, ANNA_PW, items, false, invoice);
		assertEquals(StatusCode.OK, voucher.status.code);
		assertEquals(5.0, voucher.value, 0);
		// paypalCheckout returns the checkout token string from the server.
		assertEquals("EC-00000001", ws.paypalCheckout(items, false, 26.85, a1, a1, ANNA, ANNA_PW));

		// The order carries a free award (100 points) besides the cart. A total that doesn't match the
		// server's fails, with the current entries for the app to show.
		List<CartListItem> ordered = cart(items.get(0), line("08000031", "Kosmetiktasche", 1, 0));
		ordered.get(1).setTypes(32);
		// 26.85 is sent although the voucher lowers the total: 26.85 − 5.00 = 21.85, which the
		// refusal reports while still returning the order entries.
		OrderItemsResult result = ws.orderItems(ANNA, ANNA_PW, ordered, false, "SOMMER5", 26.85, invoice, a1, a1, mailings.get(0), "1", "");
		assertEquals(StatusCode.INTERNAL_ERROR, result.status.code);
		assertEquals("Der Gesamtbetrag hat sich geändert. Neuer Betrag: 21,85 €", result.status.message);
		assertEquals("01000011", result.order.orderEntries.get(0).product.code);

		// Resending with the server's 21.85 gives ORDERING_SUCCESSFUL.
		result = ws.orderItems(ANNA, ANNA_PW, ordered, false, "SOMMER5", 21.85, invoice, a1, a1, mailings.get(0), "1", "");
		assertEquals(StatusCode.ORDERING_SUCCESSFUL, result.status.code);
		Order order = result.order;
		assertEquals(21.85, order.totalPrice, 0.001);
		assertEquals(3.49, order.totalTax.get(0).appliedValue, 0.001);
		assertEquals(3, order.orderEntries.get(0).amount);
		assertEquals("Kosmetiktasche", order.orderEntries.get(1).product.name);

		// The new order comes first among the customer's two orders.
		ArrayOfOrder orders = ws.getCustomerOrders(ANNA, ANNA_PW);
		assertEquals(2, orders.size());
		assertEquals(order.code, orders.get(0).code);
		assertEquals("Invalidenstraße", orders.get(0).deliveryAddress.street);
		assertEquals("Rechnung", orders.get(0).paymentSetting.owner);
	}

	@Test
	public void catalogueAndTexts() throws Exception {
		// getSubcategories takes a category's name and code; the top level has six children.
		List<Category> top = ws.getSubcategories("Produkte", "produkte");
		assertEquals(6, top.size());
		assertEquals("erkaeltung", top.get(0).getCode());
		assertEquals("Erkältung & Grippe", top.get(0).getName());
		assertEquals("produkte", top.get(0).getParent());
		// A leaf category yields an empty list, not null.
		assertEquals(0, ws.getSubcategories("Hustensaft", "hustensaft").size());

		// Reviews are fetched by page; page 1 holds all three and page 2 is empty.
		List<ProductReview> reviews = ws.getCustomerReview("01000011", "Efeu Hustensaft 100 ml", 1);
		assertEquals(3, reviews.size());
		ProductReview first = reviews.get(0);
		assertEquals(Arrays.asList("Hilft schnell", "14.01.2024"), Arrays.asList(first.getTitle(), first.getDate()));
		assertEquals(5f, first.getRating(), 0);
		// The first review was found helpful by 4 of 5 customers.
		assertEquals(4, first.getReviewRating());
		assertEquals(5, first.getReviewRatingQuantity());
		assertEquals(0, ws.getCustomerReview("01000011", "Efeu Hustensaft 100 ml", 2).size());

		de.cyvovo.medpex.model.Product product = new de.cyvovo.medpex.model.Product();
		// Only the code is set on the product before asking for its information.
		product.setCode("01000011");
		AdditionalProductInformation info = ws.getProductInformation(product);
		assertEquals("<p>Vor Gebrauch schütteln.</p>", info.getAnwendungshinweise());
		assertEquals("<p>Erwachsene 3-mal täglich 5 ml.</p>", info.getDosierung());
		// Sections the server has no text for get the placeholder that DetailFragment hides.
		String none = RuntimeEnvironment.getApplication().getString(R.string.details_additionalProductInformationNull);
		assertEquals(Arrays.asList(none, none), Arrays.asList(info.getGegenanzeigen(), info.getWirkungsweise()));

		String costs = ws.getDeliveryCosts();
		assertTrue(costs, costs.contains("Standardversand mit DHL (1-2 Werktage)</td><td>3,95 €"));
		assertTrue(costs, costs.contains("Ab einem Bestellwert von 20 €"));
		// The terms text starts with its title, a blank line and § 1.
		assertTrue(ws.getTermsAndConditions().startsWith("Allgemeine Geschäftsbedingungen\n\n§ 1"));
		assertTrue(ws.getPrivacyTerms().startsWith("Datenschutzerklärung"));
		assertTrue(ws.getCancellationTerms().startsWith("Widerrufsbelehrung"));

		ArrayOfApplicationSetting settings = ws.getApplicationSettings();
		// Settings come in a fixed order: the free-shipping limit of "20" first and the minimum
		// Android version at position 3.
		assertEquals(WS_Enums.ApplicationParameter.FreeShippingLimit, settings.get(0).key);
		assertEquals("20", settings.get(0).value);
		assertEquals(WS_Enums.ApplicationParameter.MinRequiredVersionAndroid, settings.get(3).key);
	}

	@Test
	public void memoPadsAndOrders() throws Exception {
		ArrayOfCart pads = ws.getCustomerMemopads(ANNA, ANNA_PW);
		assertEquals(2, pads.size());
		Cart m1 = pads.get(0);
		assertEquals(Arrays.asList("M1", "Hausapotheke", "02.02.2024"), Arrays.asList(m1.id, m1.name, m1.date));
		assertEquals(3, m1.cartEntryList.size());
		// The first memo pad's three entries total 36.42.
		assertEquals(36.42, m1.totalPrice, 0.001);

		// The stored pad comes with one message per change since it was saved.
		CustomerMemopadResult refreshed = ws.getCustomerMemopad(ANNA, ANNA_PW, "M1");
		assertEquals(Arrays.asList("Der Preis von Efeu Hustensaft 100 ml hat sich von 9,49 € auf 8,95 € geändert.",
				"Blutzuckermessgerät classic ist derzeit nicht lieferbar."), new ArrayList<String>(refreshed.messageList));

		ArrayOfOrder orders = ws.getCustomerOrders(ANNA, ANNA_PW);
		assertEquals(1, orders.size());
		Order order = orders.get(0);
		assertEquals(Arrays.asList("20240001", "12.03.2024", "Versendet"), Arrays.asList(order.code, order.date, order.status));
		assertEquals(28.90, order.totalPrice, 0.001);
		assertEquals(0.0, order.mailingType.costs, 0);
		assertEquals("Berger", order.paymentAddress.lastname);
		assertTrue(order.orderEntries.get(0).saleable);
		assertFalse(order.orderEntries.get(1).saleable);
		// Another customer without orders gets an empty list, not an exception.
		assertEquals(0, ws.getCustomerOrders("ben@example.de", "passwort1").size());
	}

	@Test
	public void errorsBecomeMedpexSoapException() throws Exception {
		// A wrong password: calls that need the user fail.
		try {
			// A wrong password on a call that needs the user surfaces as MedpexSoapException
			// carrying the server's text.
			ws.getCustomerOrders(ANNA, "geheim124");
			fail();
		} catch (MedpexSoapException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("E-Mail-Adresse oder Passwort ist falsch."));
		}
		// An HTTP error: the server refuses another Basic header with 401.
		User user = new User();
		user.username = ANNA;
		user.password = ANNA_PW;
		try {
			// An explicit Authorization header for other credentials makes the server answer 401,
			// which the client raises as MedpexSoapException mentioning HTTP 401.
			new ShopAPIService().auth(user, Arrays.asList(new HeaderProperty("Authorization", "Basic d3Jvbmc6d3Jvbmc=")));
			fail();
		} catch (MedpexSoapException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("HTTP 401"));
		}
	}

	private static CartListItem line(String code, String name, int amount, int price) {
		// Builds a line from amount, code, price in cents and name; every other constructor
		// argument is fixed.
		return new CartListItem(null, amount, code, 0, price, name, false, 1, 1, null, false, true);
	}

	private static List<CartListItem> cart(CartListItem... items) {
		// Copies into an ArrayList because Arrays.asList gives a fixed-size list.
		return new ArrayList<CartListItem>(Arrays.asList(items));
	}

	private static Address address(String id) {
		Address address = new Address();
		address.id = id;
		// Only the id is set before createSimpleAddress turns it into the address reference the
		// calls take.
		return address.createSimpleAddress();
	}

	private static List<String> types(ArrayOfPaymentSetting settings) {
		// Collects the payment types in the order the server returned them.
		List<String> types = new ArrayList<String>();
		for (PaymentSetting setting : settings) {
			types.add(setting.paymentType);
		}
		return types;
	}
}
