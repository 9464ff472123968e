/*
 * Drives the checkout under Robolectric from the start screen's cart to a placed order, checking
 * both what each screen shows and what the server stores afterwards. Every screen is opened
 * through the overridden launch, which records each controller in screens and keeps the visible
 * ones in stack, so that close, back and leave can pause, deliver results, resume and destroy them
 * in device order while holding the EventBus lock. Each test reaches its step through a chain of
 * steppers: order, toPaymentAddresses, toPaymentMethods, payBy and toSummary. Each stepper taps a
 * row, takes the next screen and waits with idleUntil until that screen's list has loaded past its
 * header row. The separate shop client reads orders, addresses, bonus points and vouchers back
 * from the server with the test account's credentials, and closeScreens tears every screen down
 * after each test.
 */
package de.cyvovo.medpex.ui.orderprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.ShopTest;
import de.cyvovo.medpex.model.CartListItem;
import de.cyvovo.medpex.model.Product;
import de.cyvovo.medpex.ui.CartActivity;
import de.cyvovo.medpex.ui.OfferFragment;
import de.cyvovo.medpex.ui.SearchResultActivity;
import de.cyvovo.medpex.ui.StartActivity;
import de.cyvovo.medpex.ui.mymedpex.LoginActivity;
import de.cyvovo.medpex.ui.productdetails.DetailActivity;
import de.cyvovo.medpex.webservice.WebShopWebService;
import de.cyvovo.medpex.webservice.webshopmodel.Address;
import de.cyvovo.medpex.webservice.webshopmodel.CartEntry;
import de.cyvovo.medpex.webservice.webshopmodel.MailingType;
import de.cyvovo.medpex.webservice.webshopmodel.Order;
import de.cyvovo.medpex.webservice.webshopmodel.PaymentSetting;
import de.greenrobot.event.EventBus;

/** The checkout from the cart's order button to the placed order, against the local shop server, logged in as anna. */
public class OrderProcessTest extends ShopTest {

	/**
	 * Credentials of the test account, typed into the login screen by order and passed directly to
	 * the shop client. Assertions such as default address A1, one earlier order and 150 bonus
	 * points depend on this account's server data.
	 */
	private static final String ANNA = "anna@example.de", PASSWORD = "geheim123";
	/**
	 * Product codes for order, where a code listed n times is added n times. The totals below
	 * assume EFEU costs 8,95 € and VITAMIN_C 9,95 €, so one of each is 18,90 €. INSULIN is the
	 * cold-chain product that J27 relies on.
	 */
	private static final String EFEU = "01000011", NASENSPRAY = "01000034", INSULIN = "01000086", VITAMIN_C = "01000146";

	/**
	 * A client of its own, used only to read server state after the screens have acted,
	 * independently of the app's request manager.
	 */
	private final WebShopWebService shop = new WebShopWebService();
	/**
	 * Every controller launched in the current test, in launch order, so closeScreens can destroy
	 * in reverse those that leave has not already destroyed.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	/**
	 * The screens on the simulated back stack, top first. peek is the resumed screen; launch
	 * pushes and leave pops.
	 */
	private final Deque<ActivityController<?>> stack = new ArrayDeque<>();

	/**
	 * Covers the two gates before checkout. First the stock check offers a collective order and,
	 * when it is refused, cuts the spray line to the three in stock. Then the version gate stops
	 * the order without starting any screen.
	 */
	@Test
	public void J23_startCheckout() {
		// This installed app is older than the server's minimum version.
		Context context = RuntimeEnvironment.getApplication();
		// A versionCode of 0 in the shadow package info puts the installed app below the server's
		// minimum. The cart check still runs first, so both gates are reached in one test.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 0;
		// Four sprays, with three in stock: the server's check cuts the line in both its answers.
		CartActivity cart = order(startApp(), EFEU, NASENSPRAY, NASENSPRAY, NASENSPRAY, NASENSPRAY);
		// Polled rather than asserted at once, because the check answers asynchronously. dialog()
		// idles the main looper before every lookup.
		idleUntil("cart check", () -> dialog(cart, "CheckCartCollectiveDialog") != null);
		AlertDialog collective = (AlertDialog) dialog(cart, "CheckCartCollectiveDialog").getDialog();
		assertEquals("Von Meerwasser Nasenspray 20 ml sind nur noch 3 Stück vorrätig.\nMöchten Sie die Produkte als Sammelbestellung bestellen?",
				shadowOf(collective).getMessage().toString());
		// The negative button declines the collective order, so the line is cut. The NoticeDialog
		// then repeats the stock message without the question.
		press(collective, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Von Meerwasser Nasenspray 20 ml sind nur noch 3 Stück vorrätig.", message(dialog(cart, "NoticeDialog")));
		// cartLine reads the stored cart, so this checks the persisted amount and not just the
		// visible row.
		assertEquals(3, cartLine(NASENSPRAY).getAmount());
		// Row 0 is the cart's header. 20,92 € is 8,95 € plus three sprays, which puts one spray at
		// 3,99 €.
		assertEquals("Gesamtsumme: 20,92 €", text(row(cart, 0), R.id.textViewTotalPrice));

		// The cart passes now, but the old app may not order.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		orderNow(cart);
		// Compares by identity with the dialog captured before ordering. Until the gate opens, the
		// stock notice is still the latest alert dialog, so a non-null check would pass too early.
		idleUntil("version gate", () -> ShadowAlertDialog.getLatestAlertDialog() != shown);
		AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Aktualisierung erforderlich", shadowOf(gate).getTitle().toString());
		press(gate, AlertDialog.BUTTON_POSITIVE);
		// After the gate is confirmed, the header's progress indicator is hidden and no next
		// screen is queued: the checkout ends on the cart.
		assertEquals(View.GONE, cart.findViewById(R.id.progress_header_cart).getVisibility());
		assertNull(shadowOf(cart).peekNextStartedActivity());
	}

	/**
	 * The invoice address list drops addresses that cannot take invoices. Tapping the default
	 * address passes it, together with the cart's free-shipping limit, to the delivery screen.
	 */
	@Test
	public void J24_invoiceAddress() {
		PaymentAddressActivity payment = toPaymentAddresses(startApp(), EFEU, VITAMIN_C);
		// The Packstation address A2 can't take invoices; the default address is bold.
		assertEquals(1, listed(payment).size());
		// listed skips the header at list position 0, so index 0 here is the row at position 1.
		assertEquals("A1", listed(payment).get(0).id);
		TextView text = (TextView) row(payment, 1).findViewById(R.id.textViewAddress);
		assertEquals("Anna Berger\nInvalidenstraße 12\n10115 Berlin", text.getText().toString());
		// The default address is marked by a bold typeface on its text.
		assertEquals(Typeface.BOLD, text.getTypeface().getStyle());

		row(payment, 1).performClick();
		Intent delivery = shadowOf(payment).getNextStartedActivity();
		assertEquals(DeliveryAddressActivity.class.getName(), delivery.getComponent().getClassName());
		assertEquals("A1", ((Address) delivery.getSerializableExtra("paymentAddress")).id);
		// The free-shipping limit travels as the string extra "20", not as a number.
		assertEquals("20", delivery.getStringExtra("shippingLimitCart"));
	}

	/**
	 * Creates an invoice address through the header action. This passes through the local
	 * mandatory-field check, the server's post code check and its suggestion dialog. The test then
	 * edits A1 through the list's action mode and reads the result back from the server.
	 */
	@Test
	public void J25_createAndEditAddress() throws Exception {
		PaymentAddressActivity payment = toPaymentAddresses(startApp(), EFEU, VITAMIN_C);
		row(payment, 0).findViewById(R.id.buttonHeaderAction).performClick();
		ChangeAddressActivity create = next(payment, ChangeAddressActivity.class);
		// An invoice address can be private or a company, not a Packstation or post office.
		assertEquals(2, ((Spinner) create.findViewById(R.id.spinnerPrescription)).getAdapter().getCount());
		// The e-mail field arrives prefilled with the logged-in account's address.
		assertEquals(ANNA, field(create, R.id.editTextEMailAdress1).getText().toString());
		field(create, R.id.editTextFirstName).setText("Anna");
		field(create, R.id.editTextLastName).setText("Berger");
		field(create, R.id.editTextStreet).setText("Jungfernstieg");
		field(create, R.id.editTextStreetNumber).setText("7");
		field(create, R.id.editTextPostalCode).setText("10115");
		field(create, R.id.editTextCity).setText("Hamburg");
		create.findViewById(R.id.buttonSaveAddress).performClick();
		// The missing phone number is caught before any request. The toast text ends with a
		// newline after the field message.
		assertEquals("Telefon ist ein Pflichtfeld.\n", ShadowToast.getTextOfLatestToast());

		// The server finds post code and city apart and offers corrections; the user takes the Hamburg one.
		field(create, R.id.editTextPhone).setText("040 123456");
		create.findViewById(R.id.buttonSaveAddress).performClick();
		idleUntil("address check", () -> dialog(create, "AddressErrorMessageDialog") != null);
		assertEquals("Postleitzahl und Ort passen nicht zusammen.", message(dialog(create, "AddressErrorMessageDialog")));
		// Confirming the error dialog opens the suggestions list. Its item at index 1 is the
		// Hamburg correction with post code 20095.
		press((AlertDialog) dialog(create, "AddressErrorMessageDialog").getDialog(), AlertDialog.BUTTON_POSITIVE);
		AlertDialog suggestions = (AlertDialog) dialog(create, "AddressSuggestionsDialog").getDialog();
		assertEquals("Jungfernstieg 7, 20095 Hamburg", suggestions.getListView().getAdapter().getItem(1));
		shadowOf(suggestions).clickOnItem(1);
		// Picking a suggestion saves the address and finishes the form. The test waits for
		// isFinishing because back asserts it.
		idleUntil("saved address", create::isFinishing);
		back(create);
		// Once the form is gone, the invoice screen resumes and loads its addresses again. The
		// test waits until the new address is the second entry.
		idleUntil("reloaded addresses", () -> listed(payment).size() == 2);
		Address created = listed(payment).get(1);
		// The stored post code is 20095 from the suggestion, not the 10115 that was typed.
		assertEquals("Jungfernstieg 7 20095 Hamburg", created.street + " " + created.streetnumber + " " + created.postalcode + " " + created.city);

		// Editing A1: anna moved within Berlin and no longer wants it as default delivery address.
		((CheckBox) row(payment, 1).findViewById(R.id.checkBoxInteraction)).setChecked(true);
		// Checking a row's checkbox starts the action mode; actionItem then triggers its edit
		// entry for the checked address.
		actionItem(payment, R.id.actionmode_edit);
		ChangeAddressActivity edit = next(payment, ChangeAddressActivity.class);
		assertEquals("Invalidenstraße", field(edit, R.id.editTextStreet).getText().toString());
		field(edit, R.id.editTextStreet).setText("Unter den Linden");
		field(edit, R.id.editTextStreetNumber).setText("5");
		field(edit, R.id.editTextPostalCode).setText("10117");
		field(edit, R.id.editTextPhone).setText("030 987654");
		((CheckBox) edit.findViewById(R.id.checkBox2)).setChecked(false);
		// The unchecked checkBox2 is the default-delivery flag; the server check confirms it
		// below.
		edit.findViewById(R.id.buttonSaveAddress).performClick();
		idleUntil("saved edit", edit::isFinishing);
		// Index 0 of the server's delivery addresses is A1.
		Address a1 = shop.getDeliveryAddresses(ANNA, PASSWORD).get(0);
		assertEquals("A1 Unter den Linden 5 10117 030 987654", a1.id + " " + a1.street + " " + a1.streetnumber + " " + a1.postalcode + " " + a1.phone);
		// Fields the form did not touch keep their stored values: A1 stays the default invoice
		// address and keeps its title.
		assertTrue(a1.defaultPaymentAddress);
		assertFalse(a1.defaultDeliveryAddress);
		assertEquals("mrs", a1.title);
	}

	/**
	 * Deletes the Packstation address A2 through the delivery list's action mode. The screen
	 * reloads and the server then holds a single address.
	 */
	@Test
	public void J26_deleteAddress() throws Exception {
		DeliveryAddressActivity delivery = toDeliveryAddresses(EFEU, VITAMIN_C);
		// listed index 1 is list position 2, which is why row(delivery, 2) is checked next.
		assertEquals("A2", listed(delivery).get(1).id);
		((CheckBox) row(delivery, 2).findViewById(R.id.checkBoxInteraction)).setChecked(true);
		actionItem(delivery, R.id.actionmode_delete);
		idleUntil("reloaded addresses", () -> listed(delivery).size() == 1);
		assertEquals("A1", listed(delivery).get(0).id);
		assertEquals(1, shop.getDeliveryAddresses(ANNA, PASSWORD).size());
	}

	@Test
	public void J27_deliveryAddress() throws Exception {
		DeliveryAddressActivity delivery = toDeliveryAddresses(EFEU, INSULIN);
		// The invoice addresses' list, asked for meanwhile, doesn't replace this screen's.
		App.get().getRequestManager().requestAsyncPaymentAddresses();
		// idleUntilAnswered delivers the stray invoice-address reply while this screen listens.
		// The rows checked below show that the delivery list survived it.
		idleUntilAnswered();
		// Cold-chain goods can't go to the Packstation: its row is greyed and takes no tap.
		View packstation = row(delivery, 2);
		assertEquals("12345678\nAnna Berger\nPackstation 101\n20095 Hamburg", text(packstation, R.id.textViewAddress));
		// The Packstation row's checkbox is disabled too, so it cannot be picked for editing or
		// deleting either.
		assertFalse(packstation.findViewById(R.id.checkBoxInteraction).isEnabled());
		// performClick returning false means no click listener took the tap on the greyed row, and
		// no screen is queued.
		assertFalse(packstation.performClick());
		assertNull(shadowOf(delivery).peekNextStartedActivity());

		row(delivery, 1).performClick();
		Intent method = shadowOf(delivery).getNextStartedActivity();
		assertEquals(PaymentMethodActivity.class.getName(), method.getComponent().getClassName());
		assertEquals("A1", ((Address) method.getSerializableExtra("deliveryAddress")).id);
		assertEquals("A1", ((Address) method.getSerializableExtra("paymentAddress")).id);
		// coldChainProduct is set because INSULIN is in the cart. The next screens receive both
		// addresses along with it.
		assertTrue(method.getBooleanExtra("coldChainProduct", false));
	}

	/**
	 * Accepts the collective order, then covers the payment methods of a collective order. The
	 * card code is checked twice: the app checks its length, the server checks the code itself
	 * when ordering. Finally the test orders again with a valid code from the same methods screen.
	 */
	@Test
	public void J28_paymentMethod() throws Exception {
		StartActivity start = startApp();
		// The user orders the cut spray line as a collective order: the payment methods are those of a collective order.
		CartActivity cart = order(start, EFEU, NASENSPRAY, NASENSPRAY, NASENSPRAY, NASENSPRAY);
		idleUntil("cart check", () -> dialog(cart, "CheckCartCollectiveDialog") != null);
		// The positive button accepts the collective order: the line is still cut to three, but
		// the cart is flagged as collective.
		press((AlertDialog) dialog(cart, "CheckCartCollectiveDialog").getDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Von Meerwasser Nasenspray 20 ml sind nur noch 3 Stück vorrätig.", message(dialog(cart, "NoticeDialog")));
		orderNow(cart);
		PaymentAddressActivity payment = next(cart, PaymentAddressActivity.class);
		// The collective flag travels as an extra into the checkout screens.
		assertTrue(payment.getIntent().getBooleanExtra("isCollectiveOrderCart", false));
		PaymentMethodActivity method = toPaymentMethods(payment);
		assertEquals("Bei Ihrer ersten Bestellung stehen nicht alle Zahlungsarten zur Verfügung.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// position finds a method's row by its owner title, so the test does not depend on the
		// order of the rows.
		View paypal = row(method, position(method, "PayPal"));
		assertEquals("PayPal ist bei Sammelbestellungen nicht möglich.", text(paypal, R.id.textViewInfo));

		// A credit card needs its three-digit verification code: the app checks its length, the shop the code itself.
		int card = position(method, "Kreditkarte");
		click(method, card);
		AlertDialog code = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bitte geben Sie die 3-stellige Prüfnummer Ihrer Kreditkarte ein.", shadowOf(code).getMessage().toString());
		((EditText) shadowOf(code).getView()).setText("12");
		// "12" has two digits, so the app refuses it locally and starts no screen.
		press(code, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Die eingegebene Prüfnummer hat nicht die richtige Länge.", message(dialog(method, "NoticeDialog")));
		assertNull(shadowOf(method).peekNextStartedActivity());

		click(method, card);
		code = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(code).getView()).setText("12a");
		// "12a" has three characters and passes the length check despite the letter. The server
		// refuses it only when the order is placed.
		press(code, AlertDialog.BUTTON_POSITIVE);
		ShippingActivity shipping = next(method, ShippingActivity.class);
		idleUntil("mailing types", () -> count(shipping) > 1);
		click(shipping, 1);
		OrderSummaryActivity summary = next(shipping, OrderSummaryActivity.class);
		// The buy and cancel buttons sit in the summary's last row.
		row(summary, count(summary) - 1).findViewById(R.id.buttonBuy).performClick();
		idleUntil("order", () -> dialog(summary, "NoticeDialog") != null);
		assertEquals("Die Prüfnummer Ihrer Kreditkarte ist ungültig.", message(dialog(summary, "NoticeDialog")));
		// The refused order adds nothing: the single order is the account's earlier one.
		assertEquals(1, shop.getCustomerOrders(ANNA, PASSWORD).size());

		// Back at the payment methods the user enters the right code: it replaces the refused one.
		close(summary);
		// Closing the summary and shipping screens resumes the methods screen that stayed below
		// them. payBy then enters "123" and the order goes through as CreditCard.
		close(shipping);
		Order order = buy(toSummary(payBy(method, "Kreditkarte"), "Standard"));
		assertEquals("CreditCard", order.paymentSetting.paymentType);
	}

	@Test
	public void cardWithoutCodeLengthAndShippingAnsweredWhileAway() throws Exception {
		PaymentMethodActivity method = toPaymentMethods(toPaymentAddresses(startApp(), EFEU));
		// A card setting without its code length: every code is refused.
		int card = position(method, "Kreditkarte");
		((PaymentSetting) list(method).getAdapter().getItem(card)).additionalParameters = null;
		// The setting is altered in the adapter only; the server is unaffected.
		click(method, card);
		AlertDialog code = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(code).getView()).setText("123");
		press(code, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Die eingegebene Prüfnummer hat nicht die richtige Länge.", message(dialog(method, "NoticeDialog")));

		// The mailing types arrive while the user is away from the shipping screen.
		click(method, position(method, "Lastschrift"));
		ShippingActivity shipping = next(method, ShippingActivity.class);
		// The paused screen is not listening when idleUntilAnswered lets the reply through. After
		// resume it must still show the header plus two mailing types and hide its progress
		// header.
		stack.peek().pause();
		idleUntilAnswered();
		stack.peek().resume();
		idleUntil("mailing types", () -> count(shipping) > 1);
		assertEquals(3, count(shipping));
		assertEquals(View.GONE, shipping.findViewById(R.id.progressWithHeader).getVisibility());
	}

	@Test
	public void J29_shippingType() {
		// 18,90 € is below the free shipping limit of 20 €.
		ShippingActivity shipping = toShipping(startApp(), "Lastschrift", EFEU, VITAMIN_C);
		// Header plus Standard and Express.
		assertEquals(3, list(shipping).getAdapter().getCount());
		// Mailing type titles use a dot as the decimal mark; the summary lines use a comma.
		assertEquals("Standard (3.95 €)", text(row(shipping, 1), R.id.textViewTitles));
		assertEquals("Express (9.95 €)", text(row(shipping, 2), R.id.textViewTitles));
		click(shipping, 2);
		OrderSummaryActivity summary = next(shipping, OrderSummaryActivity.class);
		assertEquals("Express", ((MailingType) summary.getIntent().getSerializableExtra("mailingType")).name);
		// Express is charged even below the limit: 18,90 + 9,95 = 28,85 €.
		assertEquals("Expressversand (nächster Werktag) 9,95 €", summaryLine(summary, "Versandkosten"));
		assertEquals("inkl. MwSt. 28,85 €", summaryLine(summary, "Gesamtsumme"));
	}

	@Test
	public void J30_orderSummary() throws Exception {
		OrderSummaryActivity summary = toSummary(startApp(), "Lastschrift", "Standard", EFEU, VITAMIN_C);
		// Position 1 is the first product line: one EFEU at 8,95 €.
		assertEquals("1 × 8,95 €", ((OrderSummaryListItem) list(summary).getAdapter().getItem(1)).getAmountPrice());
		// summaryLine matches the label exactly, including the method name after the colon.
		assertEquals("Lastschrift vom hinterlegten Konto", summaryLine(summary, "Zahlungsart: Lastschrift"));
		assertEquals("Anna Berger\nInvalidenstraße 12\n10115 Berlin", summaryLine(summary, "Rechnungsadresse"));
		// Below the free shipping limit of 20 € standard shipping costs 3,95 €.
		assertEquals("inkl. MwSt. 22,85 €", summaryLine(summary, "Gesamtsumme"));

		// Bonus rows are numbered: 0 is the sample, 1 the magazine, and 2 the award picked below.
		pickBonus(summary, 0, "Probe Handcreme 5 ml");
		pickBonus(summary, 1, "Apotheken-Ratgeber Heft");
		summaryRow(summary, 2).performClick();
		BonusItemsActivity awards = next(summary, BonusItemsActivity.class);
		// Waits for both the title with the account's points and a list longer than two rows,
		// since the two may arrive separately.
		idleUntil("awards", () -> "Prämien (150 Punkte)".equals(String.valueOf(awards.getActionBar().getTitle())) && list(awards).getAdapter().getCount() > 2);
		View thermometer = row(awards, 2);
		// An award costs points plus a payment; this row stays enabled because 150 points cover
		// 120.
		assertEquals("120 Punkte + 2,99 €", text(thermometer, R.id.textViewBonusItemsPoints));
		assertTrue(thermometer.isEnabled());
		thermometer.performClick();
		back(awards);
		// With the award's 2,99 € the goods pass the free shipping limit.
		idleUntil("award costs", () -> "inkl. MwSt. 21,89 €".equals(summaryLine(summary, "Gesamtsumme")));
		// 18,90 + 2,99 = 21,89 € is at least 20 €, so shipping drops to zero and the total equals
		// goods plus award.
		assertEquals("Fieberthermometer digital (Zuzahlung 2,99 €)", summaryLine(summary, "Prämie"));

		// The server takes the bonus items with the order and charges the award's points.
		Order order = buy(summary);
		// With types, every entry shows its code and types value. The two products carry 1, and
		// the three bonus and award entries carry 8, 16 and 32.
		assertEquals("[01000011/1, 01000146/1, 08000019/8, 08000025/16, 08000048/32]", codes(order, true));
		assertEquals(21.89, order.totalPrice, 0.001);
		// The account's 150 points, less the award's 120, plus the 18 this order adds.
		assertEquals(150 - 120 + 18, shop.getBonusPoints(ANNA, PASSWORD));
	}

	/**
	 * Covers an empty code, an expired voucher, an accepted one, and its removal, with the
	 * summary's voucher line and total after each step.
	 */
	@Test
	public void J31_voucher() {
		OrderSummaryActivity summary = toSummary(startApp(), "Lastschrift", "Standard", EFEU, EFEU, VITAMIN_C);
		summaryRow(summary, 3).performClick();
		VoucherActivity voucher = next(summary, VoucherActivity.class);
		voucher.findViewById(R.id.buttonSendCode).performClick();
		// An empty code is refused locally with a NoticeDialog, and the screen stays open.
		assertEquals("Bitte geben Sie einen Gutscheincode ein.", message(dialog(voucher, "NoticeDialog")));
		redeem(voucher, "WINTER10");
		// The server's refusal reuses the NoticeDialog tag, so the test waits for the message to
		// change rather than for a dialog to appear.
		idleUntil("voucher check", () -> !"Bitte geben Sie einen Gutscheincode ein.".equals(message(dialog(voucher, "NoticeDialog"))));
		assertEquals("Der Gutschein ist am 28.02.2021 abgelaufen.", message(dialog(voucher, "NoticeDialog")));
		// A refused voucher leaves the screen open for another code.
		assertFalse(voucher.isFinishing());

		redeem(voucher, "SOMMER5");
		idleUntil("voucher check", voucher::isFinishing);
		// An accepted voucher finishes the screen. back delivers its result, after which the
		// summary shows the toast.
		back(voucher);
		assertEquals("Der Gutschein wurde angenommen.", ShadowToast.getTextOfLatestToast());
		assertEquals("Gutschein SOMMER5: −5,00 €", summaryLine(summary, "Gutschein"));
		// 2 × 8,95 + 9,95 = 27,85 € of goods ship free. 27,85 − 5,00 = 22,85 €.
		assertEquals("inkl. MwSt. 22,85 €", summaryLine(summary, "Gesamtsumme"));

		summaryRow(summary, 3).performClick();
		VoucherActivity remove = next(summary, VoucherActivity.class);
		remove.findViewById(R.id.buttonRemoveCode).performClick();
		back(remove);
		assertEquals("Der Gutschein wurde entfernt.", ShadowToast.getTextOfLatestToast());
		assertEquals("Gutschein einlösen", summaryLine(summary, "Gutschein"));
		// Without the voucher the total is back to the goods alone, 27,85 €.
		assertEquals("inkl. MwSt. 27,85 €", summaryLine(summary, "Gesamtsumme"));
	}

	@Test
	public void J32_placeOrder() throws Exception {
		// Cash on delivery, the one method with a fee (6,50 €); 27,85 € of goods ship free. Credit card and PayPal
		// orders are J28's and J33's; the other methods take this path with other names.
		OrderSummaryActivity summary = toSummary(startApp(), "Nachnahme", "Standard", EFEU, EFEU, VITAMIN_C);
		// Row 3 is the voucher row.
		summaryRow(summary, 3).performClick();
		VoucherActivity voucher = next(summary, VoucherActivity.class);
		redeem(voucher, "SOMMER5");
		idleUntil("voucher check", voucher::isFinishing);
		back(voucher);

		Order order = buy(summary);
		// Both addresses are A1, the defaults picked on the address screens.
		assertEquals("Cash Standard A1 A1", order.paymentSetting.paymentType + " " + order.mailingType.name + " " + order.paymentAddress.id + " " + order.deliveryAddress.id);
		// Without types each product appears once even though EFEU has two units; no bonus entries
		// are in the order.
		assertEquals("[01000011, 01000146]", codes(order, false));
		// 9.95 here is VITAMIN_C's price, not shipping. Standard ships free, and the cash fee is
		// added before the voucher is taken off.
		assertEquals(2 * 8.95 + 9.95 + 6.50 - 5, order.totalPrice, 0.001);
		// Checking the same code again, with an empty item list, now reports that the voucher was
		// already redeemed.
		assertEquals("Sie haben diesen Gutschein bereits eingelöst.", shop.checkVoucher("SOMMER5", ANNA, PASSWORD, new ArrayList<CartListItem>(), false, order.paymentSetting).status.message);
		// The rating prompt after the first order (J35: the fifth), answered no; then the emptied cart and a new start
		// screen asked for, which clears the screens above it.
		assertNull(shadowOf(summary).peekNextStartedActivity());
		// No screen is queued until the rating prompt is answered.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("App bewerten", shadowOf(prompt).getTitle().toString());
		press(prompt, AlertDialog.BUTTON_NEGATIVE);
		// The cart is emptied only after the order was confirmed.
		assertTrue(App.get().getCartManager().loadCart().isEmpty());
		Intent home = shadowOf(summary).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// The account's earlier order plus this one.
		assertEquals(2, shop.getCustomerOrders(ANNA, PASSWORD).size());
	}

	/**
	 * Covers both exits from PayPal's page. Cancelling orders nothing; approving hands the payer
	 * back so the app can order with the token and the payer.
	 */
	@Test
	public void J33_payPal() throws Exception {
		OrderSummaryActivity summary = toSummary(startApp(), "PayPal", "Standard", EFEU, VITAMIN_C);
		// The user leaves PayPal's page by its cancel address: nothing is ordered.
		PayPalActivity paypal = payPal(summary, "EC-00000001");
		WebView page = (WebView) paypal.findViewById(R.id.webViewPayPal);
		// The address is fed straight to the web view client, as if the page had navigated there.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://cancelurl/?token=EC-00000001");
		assertTrue(paypal.isFinishing());
		// A cancelled page finishes with RESULT_CANCELED, so the summary places no order.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(paypal).getResultCode());
		back(paypal);
		assertEquals(1, shop.getCustomerOrders(ANNA, PASSWORD).size());

		// Approved: PayPal returns to the return address with the payer; the app orders with the token and the payer.
		paypal = payPal(summary, "EC-00000002");
		page = (WebView) paypal.findViewById(R.id.webViewPayPal);
		// true means the app intercepts the return address instead of loading it, and takes
		// PayerID from its query.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://returnurl/?token=EC-00000002&PayerID=PAYER42"));
		assertEquals("PAYER42", shadowOf(paypal).getResultIntent().getStringExtra(PayPalActivity.PAYER_ID));
		back(paypal);
		// Delivering the result through back is what makes the summary place the order.
		Order order = confirmed(summary);
		assertEquals("PayPal", order.paymentSetting.paymentType);
		// 18,90 € of goods are below the limit, so Standard's 3,95 € is added.
		assertEquals(18.90 + 3.95, order.totalPrice, 0.001);
	}

	/**
	 * The cancel question either keeps the summary or returns to the cart on top, leaving the cart
	 * and the server untouched.
	 */
	@Test
	public void J34_cancelCheckout() throws Exception {
		OrderSummaryActivity summary = toSummary(startApp(), "Lastschrift", "Standard", EFEU, VITAMIN_C);
		row(summary, count(summary) - 1).findViewById(R.id.buttonCancel).performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Möchten Sie die Bestellung wirklich abbrechen?", shadowOf(question).getMessage().toString());
		// The negative button keeps the summary open and starts nothing.
		press(question, AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(summary).peekNextStartedActivity());

		row(summary, count(summary) - 1).findViewById(R.id.buttonCancel).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent cart = shadowOf(summary).getNextStartedActivity();
		assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
		assertTrue((cart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// The two cart lines survive the cancellation.
		assertEquals(2, App.get().getCartManager().loadCart().size());
		assertEquals(1, shop.getCustomerOrders(ANNA, PASSWORD).size());
	}

	/**
	 * With four orders recorded in the preferences, the fifth order shows the rating prompt. The
	 * positive answer records the rating, opens the store page and then starts the start screen.
	 */
	@Test
	public void J35_rating() throws Exception {
		// Four orders placed before: this is the fifth.
		SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("com.medpex.app", Context.MODE_PRIVATE);
		// commit writes synchronously, so the count is stored before the app reads it.
		preferences.edit().putInt("com.medpex.app.number.of.orders", 4).commit();
		OrderSummaryActivity summary = toSummary(startApp(), "Lastschrift", "Standard", EFEU, VITAMIN_C);
		buy(summary);
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Gefällt Ihnen die App? Wir freuen uns über Ihre Bewertung.", shadowOf(rating).getMessage().toString());
		press(rating, AlertDialog.BUTTON_POSITIVE);
		assertTrue(preferences.getBoolean("com.medpex.app.showed.rating.dialog", false));
		// The order counter is raised from 4 to 5 by this order.
		assertEquals(5, preferences.getInt("com.medpex.app.number.of.orders", 0));
		assertTrue(App.get().getCartManager().loadCart().isEmpty());
		Intent store = shadowOf(summary).getNextStartedActivity();
		// The store page is opened with ACTION_VIEW on a market URI for the app's package.
		assertEquals(Intent.ACTION_VIEW + " market://details?id=de.cyvovo.medpex", store.getAction() + " " + store.getData());
		// The start screen is started after the store page, in that order.
		assertEquals(StartActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
	}

	// === helpers ===

	/**
	 * Launches a screen as a device does: the screen it covers pauses (and stops listening), and replies wait until the
	 * new one has started. On a device a screen is resumed before a reply to its first request can come back; the
	 * local server can answer sooner, before the screen listens (it registers in onResume). The event bus reads its
	 * subscribers under its own lock, so holding that lock holds the replies.
	 */
	@Override
	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		// buildActivity only creates the controller; no lifecycle step has run yet.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent);
		synchronized (EventBus.getDefault()) {
			if (!stack.isEmpty()) {
				// The covered screen is paused first so it stops listening before the new one
				// registers.
				stack.peek().pause();
			}
			// setup runs create, start and resume while the lock still holds replies back.
			screen.setup();
		}
		// Recorded in both collections: screens for teardown, stack for navigation.
		screens.add(screen);
		stack.push(screen);
		return screen.get();
	}

	@After
	public void closeScreens() {
		if (!stack.isEmpty()) {
			stack.peek().pause();
		}
		for (int i = screens.size() - 1; i >= 0; i--) {
			// Screens that leave already closed are destroyed and are skipped here.
			if (!screens.get(i).get().isDestroyed()) {
				screens.get(i).stop().destroy();
			}
		}
		// Replies already posted are delivered now: a main-thread message the next test drops would stall the bus.
		ShadowLooper.idleMainLooper();
	}

	/** The back key on the top screen: it closes, and the screen below resumes. */
	@Override
	protected void close(Activity top) {
		// finish comes before leave, so the screen is marked as finishing before it is paused and
		// destroyed.
		top.finish();
		leave(top, false);
	}

	/** The top screen finished with a result: the screen below gets it and resumes. */
	private void back(Activity top) {
		// back demands that the screen has finished on its own, for example after a save or a
		// result.
		assertTrue(top.isFinishing());
		leave(top, true);
	}

	private void leave(Activity top, boolean result) {
		// Only the top of the stack may leave; anything else means a test navigated out of order.
		assertSame(top, stack.peek().get());
		synchronized (EventBus.getDefault()) {
			// The closing screen is popped and paused under the lock, so no reply reaches it or
			// the screen below before that screen has resumed.
			ActivityController<?> closed = stack.pop().pause();
			if (result) {
				// The result is delivered before resume, so the screen below handles it before it
				// listens again.
				shadowOf(stack.peek().get()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
			}
			stack.peek().resume();
			// The closed screen is destroyed only after the one below has resumed.
			closed.stop().destroy();
		}
	}

	/**
	 * From the start screen: puts the products into the cart (one add per mention; offers from the start list, others
	 * found by their code through the search), opens the cart and orders. At the login gate it logs in as anna, which
	 * leads back to the same cart, and orders again.
	 */
	private CartActivity order(StartActivity start, String... codes) {
		// Counts the mentions per code while keeping first-mention order. For example, EFEU,
		// NASENSPRAY ×4 becomes {EFEU=1, NASENSPRAY=4}, added in that order.
		Map<String, Integer> amounts = new LinkedHashMap<>();
		for (String code : codes) {
			amounts.merge(code, 1, Integer::sum);
		}
		ListView offers = fragment(start, OfferFragment.class).getListView();
		// Waits for more than the header row before it looks up offers.
		idleUntil("offers", () -> offers.getAdapter() != null && offers.getAdapter().getCount() > 1);
		for (Map.Entry<String, Integer> line : amounts.entrySet()) {
			// A negative position means the code is not among the offers, so it is searched for
			// instead.
			SearchResultActivity search = position(offers.getAdapter(), line.getKey()) < 0 ? search(start, line.getKey()) : null;
			DetailActivity detail = search == null ? openProduct(start, offers, line.getKey()) : openProduct(search, list(search), line.getKey());
			for (int i = 0; i < line.getValue(); i++) {
				// One tap on the add button per counted unit.
				detail.findViewById(R.id.buttonDetailsAddToCart).performClick();
			}
			// Closing the detail screen, and the search screen if one was opened, returns to the
			// start screen before the next product.
			close(detail);
			if (search != null) {
				close(search);
			}
		}
		menu(start, R.id.menu_cart);
		CartActivity cart = next(start, CartActivity.class);
		orderNow(cart);
		// peek leaves the intent queued so that next can take it.
		Intent gate = shadowOf(cart).peekNextStartedActivity();
		if (gate != null && gate.getComponent().getClassName().equals(LoginActivity.class.getName())) {
			LoginActivity login = next(cart, LoginActivity.class);
			assertTrue(login.getIntent().getBooleanExtra("redirectFromCart", false));
			field(login, R.id.editTextEMailAdress).setText(ANNA);
			field(login, R.id.editTextPassword).setText(PASSWORD);
			login.findViewById(R.id.buttonLogIn).performClick();
			idleUntil("login", login::isFinishing);
			// The login screen starts nothing after login; the cart below it resumes when it
			// closes.
			assertNull("login leads back to the cart below it", shadowOf(login).peekNextStartedActivity());
			close(login);
			// The second tap on order now runs as logged in and reaches the cart check or the
			// address screen.
			orderNow(cart);
		}
		return cart;
	}

	private PaymentAddressActivity toPaymentAddresses(StartActivity start, String... codes) {
		CartActivity cart = order(start, codes);
		PaymentAddressActivity payment = next(cart, PaymentAddressActivity.class);
		// Waits until at least one address follows the header.
		idleUntil("invoice addresses", () -> count(payment) > 1);
		return payment;
	}

	private DeliveryAddressActivity toDeliveryAddresses(String... codes) {
		PaymentAddressActivity payment = toPaymentAddresses(startApp(), codes);
		// Row 1 is the first invoice address, the default A1.
		row(payment, 1).performClick();
		DeliveryAddressActivity delivery = next(payment, DeliveryAddressActivity.class);
		idleUntil("delivery addresses", () -> count(delivery) > 1);
		return delivery;
	}

	private PaymentMethodActivity toPaymentMethods(PaymentAddressActivity payment) {
		// Waits again because a caller may pass a screen just launched, as J28 does.
		idleUntil("invoice addresses", () -> count(payment) > 1);
		row(payment, 1).performClick();
		DeliveryAddressActivity delivery = next(payment, DeliveryAddressActivity.class);
		idleUntil("delivery addresses", () -> count(delivery) > 1);
		row(delivery, 1).performClick();
		PaymentMethodActivity method = next(delivery, PaymentMethodActivity.class);
		idleUntil("payment methods", () -> count(method) > 1);
		return method;
	}

	/** Chooses the payment method by its title; a credit card gets its code. */
	private ShippingActivity payBy(PaymentMethodActivity method, String owner) {
		// The method is chosen by tapping its row, not through a button.
		click(method, position(method, owner));
		if (owner.equals("Kreditkarte")) {
			AlertDialog code = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(code).getView()).setText("123");
			press(code, AlertDialog.BUTTON_POSITIVE);
		}
		ShippingActivity shipping = next(method, ShippingActivity.class);
		idleUntil("mailing types", () -> count(shipping) > 1);
		return shipping;
	}

	private ShippingActivity toShipping(StartActivity start, String owner, String... codes) {
		return payBy(toPaymentMethods(toPaymentAddresses(start, codes)), owner);
	}

	private OrderSummaryActivity toSummary(StartActivity start, String owner, String mailingType, String... codes) {
		return toSummary(toShipping(start, owner, codes), mailingType);
	}

	private OrderSummaryActivity toSummary(ShippingActivity shipping, String mailingType) {
		// Starts at 1 to skip the header and walks the rows until a mailing type's name matches.
		int position = 1;
		while (!((MailingType) list(shipping).getAdapter().getItem(position)).name.equals(mailingType)) {
			position++;
		}
		click(shipping, position);
		return next(shipping, OrderSummaryActivity.class);
	}

	private void pickBonus(OrderSummaryActivity summary, int number, String name) {
		summaryRow(summary, number).performClick();
		BonusItemsActivity bonus = next(summary, BonusItemsActivity.class);
		// Waits until item 1 is a Product, which means the bonus choices have loaded.
		idleUntil(name, () -> count(bonus) > 1 && list(bonus).getAdapter().getItem(1) instanceof Product);
		// The first choice's name is shown with the prefix "1. ".
		assertEquals("1. " + name, text(row(bonus, 1), R.id.textViewBonusItemsRowProductName));
		row(bonus, 1).performClick();
		back(bonus);
		// The picked item's name appears on the summary under "Probe" for number 0 and
		// "Zeitschrift" for number 1.
		assertEquals(name, summaryLine(summary, number == 0 ? "Probe" : "Zeitschrift"));
	}

	/** Buys, then {@link #confirmed}. */
	private Order buy(OrderSummaryActivity summary) throws Exception {
		row(summary, count(summary) - 1).findViewById(R.id.buttonBuy).performClick();
		return confirmed(summary);
	}

	/** Waits for the confirmation, checks it names the order the server lists first and acknowledges it; returns that order. */
	private Order confirmed(OrderSummaryActivity summary) throws Exception {
		idleUntil("order", () -> dialog(summary, "NoticeDialog") != null);
		// The confirmation names the code of the order the server lists first, which is how the
		// new order is found.
		Order order = shop.getCustomerOrders(ANNA, PASSWORD).get(0);
		assertEquals("Vielen Dank für Ihre Bestellung! Ihre Bestellnummer lautet " + order.code + ".", message(dialog(summary, "NoticeDialog")));
		// The positive button acknowledges the notice; what the app does next, such as the rating
		// prompt, follows from that.
		press((AlertDialog) dialog(summary, "NoticeDialog").getDialog(), AlertDialog.BUTTON_POSITIVE);
		return order;
	}

	/** Buys with PayPal: the app gets a checkout token from the server and shows PayPal's page for it. */
	private PayPalActivity payPal(OrderSummaryActivity summary, String token) {
		row(summary, count(summary) - 1).findViewById(R.id.buttonBuy).performClick();
		PayPalActivity paypal = next(summary, PayPalActivity.class);
		// The URL is PayPal's mobile express checkout with the token appended; both the extra and
		// the loaded page must match it.
		String url = "https://www.paypal.com/cgi-bin/webscr?cmd=_express-checkout-mobile&useraction=commit&token=" + token;
		assertEquals(url, paypal.getIntent().getStringExtra("payPalUrl"));
		assertEquals(url, shadowOf((WebView) paypal.findViewById(R.id.webViewPayPal)).getLastLoadedUrl());
		return paypal;
	}

	private static String codes(Order order, boolean types) {
		List<String> codes = new ArrayList<>();
		for (CartEntry entry : order.orderEntries) {
			// With types each entry becomes "code/types"; without, just the code. The list's
			// toString gives the "[a, b]" form asserted above.
			codes.add(entry.product.code + (types ? "/" + entry.types : ""));
		}
		return codes.toString();
	}

	private static void redeem(VoucherActivity voucher, String code) {
		field(voucher, R.id.editTextVoucherCode).setText(code);
		voucher.findViewById(R.id.buttonSendCode).performClick();
	}

	private static void orderNow(CartActivity cart) {
		// The order button lives in the cart's header row 0.
		row(cart, 0).findViewById(R.id.buttonOrderNow).performClick();
	}

	private static CartListItem cartLine(String code) {
		for (CartListItem line : App.get().getCartManager().loadCart()) {
			if (line.getCode().equals(code)) {
				return line;
			}
		}
		// Fails the test at once when the code is absent, instead of returning null.
		throw new AssertionError("no cart line " + code);
	}

	private static ListView list(Activity activity) {
		// Every screen used here shows its content in the standard android.R.id.list ListView.
		return (ListView) activity.findViewById(android.R.id.list);
	}

	private static int count(Activity activity) {
		ListView list = list(activity);
		// Returns 0 while the list or its adapter is missing, so idleUntil conditions can be
		// polled before the screen is laid out.
		return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static View row(Activity activity, int position) {
		return row(list(activity), position);
	}

	private static void click(Activity activity, int position) {
		ListView list = list(activity);
		// Goes through performItemClick with the adapter's item id, so the list's item listener
		// runs as it does on a real tap.
		list.performItemClick(row(activity, position), position, list.getAdapter().getItemId(position));
	}

	/** The addresses a list shows, below its header. */
	private static List<Address> listed(Activity activity) {
		List<Address> addresses = new ArrayList<>();
		// Starts at 1 because position 0 is the header; an empty list gives an empty result.
		for (int i = 1; i < count(activity); i++) {
			addresses.add((Address) list(activity).getAdapter().getItem(i));
		}
		return addresses;
	}

	/** The row of the payment method with the given title. */
	private static int position(PaymentMethodActivity method, String owner) {
		// Skips the header at position 0 and matches a setting's owner exactly.
		for (int i = 1; i < count(method); i++) {
			if (owner.equals(((PaymentSetting) list(method).getAdapter().getItem(i)).owner)) {
				return i;
			}
		}
		throw new AssertionError("no payment method " + owner);
	}

	private static View summaryRow(OrderSummaryActivity summary, int number) {
		for (int i = 0; i < count(summary); i++) {
			OrderSummaryListItem item = (OrderSummaryListItem) list(summary).getAdapter().getItem(i);
			// Bonus rows are matched by type and number; the remaining rows are skipped.
			if (item.getType() == OrderSummaryListItem.ListItemType.BONUS && item.getNumber() == number) {
				return row(summary, i);
			}
		}
		throw new AssertionError("no bonus row " + number);
	}

	/** What the summary shows beside the given label: the content, and the price if there is one. */
	private static String summaryLine(OrderSummaryActivity summary, String label) {
		for (int i = 0; i < count(summary); i++) {
			OrderSummaryListItem item = (OrderSummaryListItem) list(summary).getAdapter().getItem(i);
			if (label.equals(item.getPrescription())) {
				// The title alone when there is no price; otherwise the title, a space and the
				// price.
				return item.getTitle() + (item.getAmountPrice() == null ? "" : " " + item.getAmountPrice());
			}
		}
		throw new AssertionError("no summary line " + label);
	}

	private static EditText field(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	private static DialogFragment dialog(Activity activity, String tag) {
		// Idles first so that pending fragment transactions and posted dialogs are committed
		// before the lookup.
		ShadowLooper.idleMainLooper();
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
	}

	private static String message(DialogFragment dialog) {
		// A missing dialog yields null, so callers can poll or compare without checking for one
		// first.
		return dialog == null ? null : String.valueOf(shadowOf((AlertDialog) dialog.getDialog()).getMessage());
	}
}
