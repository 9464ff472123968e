/*
 * Robolectric tests that open the entries of the start screen's account tab by position and check
 * what each screen does. They cover logging in and out, the password reset link, sign-up, the
 * phone memo list, online memo pads, recent orders with reorder, the legal texts and the credits.
 * All tests share one start screen, created lazily by openEntry, and drive screens only through
 * view clicks, typed text and Robolectric shadows. The small helpers flatten list rows into text,
 * read shown dialogs and toasts, and read the stored cart, so each assertion compares plain
 * strings or counts.
 */
package de.cyvovo.medpex.ui.mymedpex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.ShopTest;
import de.cyvovo.medpex.manager.LoginAssistant;
import de.cyvovo.medpex.model.CartListItem;
import de.cyvovo.medpex.model.MemoListItem;
import de.cyvovo.medpex.ui.CartActivity;
import de.cyvovo.medpex.ui.StartActivity;
import de.cyvovo.medpex.ui.productdetails.DetailActivity;

/** Jobs J36 to J45: the account tab of the start screen against the local server. */
public class AccountJobsTest extends ShopTest {

	/**
	 * Created on the first openEntry call and reused afterwards, so every entry a test opens comes
	 * from the same start screen; code that reads this field directly must call openEntry first.
	 */
	private StartActivity start;

	/** Opens entry {@code position} of the account tab and returns the screen it started. */
	private <T extends Activity> T openEntry(int position, Class<T> type) {
		if (start == null) {
			start = startApp();
		}
		accountEntry(start, position);
		// A null type is for entries that are expected to start no screen, such as a logged-out
		// memo pad entry; the method then returns null without calling next.
		return type == null ? null : next(start, type);
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/**
	 * Only VISIBLE counts: INVISIBLE and GONE both give false.
	 */
	private static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String lastDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null while no alert dialog has been shown, so idleUntil conditions can poll it
		// before the dialog exists.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	private LoginActivity logIn(String mail, String password) {
		// Position 3 of the account tab is the login screen; the method only clicks and does not
		// wait for the answer, so callers must idle themselves, as loggedIn does.
		LoginActivity login = openEntry(3, LoginActivity.class);
		type(login, R.id.editTextEMailAdress, mail);
		type(login, R.id.editTextPassword, password);
		click(login, R.id.buttonLogIn);
		return login;
	}

	/** The texts of all rows of a list, header rows included, one row a line. */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Each adapter position becomes one line, header rows included, and a row whose views are
		// all hidden still adds an empty line. So the line count always equals the adapter count,
		// and a row with visible texts A and B gives "A | B | \n".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts(row(list, i), sb);
			sb.append('\n');
		}
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		// A hidden view is skipped together with all its children, so hidden labels never reach
		// the expected strings.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextView is tested before ViewGroup, so text views nested in a row add their text. Every
		// text is followed by " | ", the last one too, which is why j45 expects the credits text
		// plus " | ".
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append(" | ");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/** The cart as code and amount per line. */
	private static Map<String, Integer> cart() {
		// The TreeMap sorts by product code, so toString gives a fixed order that the cart
		// assertions can compare as strings; a repeated code keeps only the amount of its last
		// line.
		Map<String, Integer> lines = new TreeMap<>();
		for (CartListItem item : App.get().getCartManager().loadCart()) {
			lines.put(item.getCode(), item.getAmount());
		}
		return lines;
	}

	private static List<String> shownMessages() {
		List<String> messages = new ArrayList<>();
		// All shown alert dialogs are collected, not just the latest, because the memo pad details
		// screen shows several notices one after another; String.valueOf turns a missing message
		// into "null" instead of throwing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog) {
				messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
			}
		}
		return messages;
	}

	private void loggedIn(String mail, String password) {
		LoginActivity login = logIn(mail, password);
		// Waits until the logged-in address view is visible, so the steps that follow run with a
		// stored login.
		idleUntil("the login", () -> shown(login, R.id.textViewUsersEMailAdress));
	}

	private SignUpActivity fillSignUp(LoginActivity login, String mail) {
		// Fills every field with valid values, so a test can blank a single field and see only
		// that field's check fail.
		click(login, R.id.buttonNewCustomer);
		SignUpActivity signUp = next(login, SignUpActivity.class);
		click(signUp, R.id.radioButtonFemale);
		type(signUp, R.id.editTextFirstName, "Clara");
		type(signUp, R.id.editTextLastName, "Neumann");
		type(signUp, R.id.editTextEMailAdress1, mail);
		type(signUp, R.id.editTextEMailAdress2, mail);
		type(signUp, R.id.editTextPassword1, "sicher99");
		type(signUp, R.id.editTextPassword2, "sicher99");
		click(signUp, R.id.editTextDateOfBirth);
		idleUntil("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month passed to updateDate is zero-based, so index 4 is shown as 5 in the field,
		// which writes day, month and year with dots and no leading zeros.
		picker.updateDate(1990, 4, 17);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals("17.5.1990", text(signUp, R.id.editTextDateOfBirth));
		return signUp;
	}

	private static MemoListItem memo(String name, String code, int price, int version) {
		// Only name, code, price and version vary between memo rows; the other constructor
		// arguments are the same for every row.
		return new MemoListItem(name, code, 0, price, 1, false, version, true);
	}

	private String legalText(int position, Class<? extends Activity> type) {
		Activity screen = openEntry(position, type);
		// Waits for the scroll view and then asserts that the loading header is gone, so the body
		// is read only after the text has loaded.
		idleUntil("the text", () -> shown(screen, R.id.scrollViewText));
		assertFalse(shown(screen, R.id.progress_header_terms));
		return text(screen, R.id.textViewBody);
	}

	@Test
	public void j36_logInAndOut() {
		// A wrong password first: the refusal dialog shows the login error string, the form stays
		// and no valid login is stored.
		LoginActivity login = logIn("anna@example.de", "falsch");
		idleUntil("the refusal", () -> lastDialogMessage() != null && shown(login, R.id.viewContainer));
		assertEquals(login.getString(R.string.errorDialog_login), lastDialogMessage());
		assertTrue(shown(login, R.id.editTextPassword));
		assertFalse(new LoginAssistant(App.get().getPreferences()).isLoginValid());

		// Correcting only the password and clicking the same button again logs in.
		type(login, R.id.editTextPassword, "geheim123");
		click(login, R.id.buttonLogIn);
		idleUntil("the logged-in view", () -> shown(login, R.id.textViewUsersEMailAdress));
		assertEquals("anna@example.de", text(login, R.id.textViewUsersEMailAdress));
		assertFalse(shown(login, R.id.editTextPassword));
		LoginAssistant stored = new LoginAssistant(App.get().getPreferences());
		assertTrue(stored.isLoginValid());
		assertEquals("geheim123", stored.getPassword());
		// The preferences dump must contain neither the address nor the password as plain text,
		// yet LoginAssistant gives the password back, so they are stored in a form it can turn
		// back.
		String raw = App.get().getPreferences().getAll().toString();
		assertFalse(raw, raw.contains("anna@example.de") || raw.contains("geheim123"));

		// On the logged-in view the same button logs out: the form returns and the stored login is
		// cleared.
		click(login, R.id.buttonLogIn);
		assertTrue(shown(login, R.id.editTextEMailAdress));
		assertFalse(stored.isLoginValid());
		assertNull(stored.getLogin());
	}

	@Test
	public void j37_passwordResetPage() {
		LoginActivity login = openEntry(3, LoginActivity.class);
		click(login, R.id.textViewPasswordReset);
		// No activity resolves the view intent yet, so the click starts nothing.
		assertNull("no browser, nothing opened", shadowOf(login).getNextStartedActivity());

		Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.webshop.example/passwordReminder.do"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Main";
		shadowOf(login.getPackageManager()).addResolveInfoForIntent(page, browser);
		click(login, R.id.textViewPasswordReset);
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(page.getData(), started.getData());
	}

	@Test
	public void j38_signUpChecksFieldsAndLogsIn() {
		LoginActivity login = openEntry(3, LoginActivity.class);
		SignUpActivity signUp = fillSignUp(login, "anna@example.de");
		// A blank first name fails validation with a toast that starts with the mandatory field
		// message, and the form stays open.
		type(signUp, R.id.editTextFirstName, "");
		click(signUp, R.id.buttonCreateAccount);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Vorname ist ein Pflichtfeld."));
		assertTrue(shown(signUp, R.id.containerEditTexts));

		// The shop refuses a second account for anna's address and the form comes back.
		type(signUp, R.id.editTextFirstName, "Clara");
		click(signUp, R.id.buttonCreateAccount);
		String refused = "Es gibt bereits ein Kundenkonto mit dieser E-Mail-Adresse.";
		idleUntil("the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(signUp, R.id.containerEditTexts));
		// After the refusal the screen keeps running with result code 2 set and can still be used.
		assertFalse(signUp.isFinishing());
		assertEquals(2, shadowOf(signUp).getResultCode());

		// A new address passes, and the screen finishes with RESULT_OK.
		type(signUp, R.id.editTextEMailAdress1, "clara@example.de");
		type(signUp, R.id.editTextEMailAdress2, "clara@example.de");
		click(signUp, R.id.buttonCreateAccount);
		idleUntil("the sign-up", signUp::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
		// The sign-up result is handed to the login screen by hand with receiveResult; the login
		// screen then logs in with the new address.
		shadowOf(login).receiveResult(signUp.getIntent(), Activity.RESULT_OK, shadowOf(signUp).getResultIntent());
		idleUntil("the automatic login", () -> shown(login, R.id.textViewUsersEMailAdress));
		assertEquals("clara@example.de", text(login, R.id.textViewUsersEMailAdress));
		assertTrue(new LoginAssistant(App.get().getPreferences()).isLoginValid());
	}

	@Test
	public void signUpAnsweredWhileAway() {
		SignUpActivity signUp = fillSignUp(openEntry(3, LoginActivity.class), "clara@example.de");
		click(signUp, R.id.buttonCreateAccount);
		// The screen is paused right after submitting, so the answer arrives while it is in the
		// background, and it must still finish with RESULT_OK.
		controller(signUp).pause();
		idleUntil("the sign-up", signUp::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
	}

	@Test
	public void j39_phoneMemoList() throws Exception {
		// Three memo rows are put straight into the database before the screen opens; on loading,
		// the screen reports the third product as changed in a dialog naming it.
		App.get().getDaoSession().getMemoListItemDao().insertInTx(memo("Efeu Hustensaft 100 ml", "01000011", 895, 1),
				memo("Ibuprofen 400 mg 20 Filmtabletten", "01000040", 349, 1), memo("Vitamin C 1000 mg 60 Tabletten", "01000146", 995, 1));
		PhoneMemoListActivity screen = openEntry(0, PhoneMemoListActivity.class);
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// The list has header views, so its adapter wraps the memo adapter: the memo adapter
		// counts only memo rows, while row(list, 0) is the header row.
		PhoneMemoListViewAdapter adapter = (PhoneMemoListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		idleUntil("the memo rows", () -> adapter.getCount() == 3);
		assertEquals(String.format(screen.getString(R.string.cart_productChanged), "Vitamin C 1000 mg 60 Tabletten"), lastDialogMessage());
		assertTrue(rows(list), rows(list).contains("Ibuprofen 400 mg 20 Filmtabletten"));

		// Position 1 is the first memo row after the header, and clicking it starts the product
		// details.
		row(list, 1).performClick();
		idleUntil("the product details", () -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), details.getComponent().getClassName());

		View header = row(list, 0);
		// The header's right button puts every memo into the cart, one of each.
		header.findViewById(R.id.buttonHeaderActionRight).performClick();
		idleUntil("all in the cart", () -> cart().size() == 3);
		assertEquals("{01000011=1, 01000040=1, 01000146=1}", cart().toString());

		((CheckBox) adapter.getView(0, null, list).findViewById(R.id.checkBoxInteraction)).setChecked(true);
		actionItem(screen, R.id.actionmode_cart);
		assertEquals("{01000011=2, 01000040=1, 01000146=1}", cart().toString());

		((CheckBox) adapter.getView(1, null, list).findViewById(R.id.checkBoxInteraction)).setChecked(true);
		// Deleting the checked memo at position 1 removes it from both the adapter and the stored
		// list, and the count stays 2 after leaving and returning.
		actionItem(screen, R.id.actionmode_deleteitems);
		assertEquals(2, adapter.getCount());
		assertEquals(2, App.get().getMemoManager().loadMemoList().size());
		leaveAndReturn(screen);
		idleUntil("the memo rows again", () -> !shown(screen, R.id.progressWithHeader));
		assertEquals(2, adapter.getCount());

		menu(screen, R.id.menu_cart);
		assertEquals(CartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// The header's left button asks whether to empty the list; confirming empties both the
		// adapter and the stored list, and this also survives a return.
		header.findViewById(R.id.buttonHeaderActionLeft).performClick();
		String emptyQuestion = screen.getString(R.string.emptyListDialog_messageMemo);
		idleUntil("the question", () -> emptyQuestion.equals(lastDialogMessage()));
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, adapter.getCount());
		assertEquals(0, App.get().getMemoManager().loadMemoList().size());
		leaveAndReturn(screen);
		idleUntil("the emptied list again", () -> !shown(screen, R.id.progressWithHeader));
		assertEquals(0, adapter.getCount());
	}

	@Test
	public void j40_onlineMemoPadsToCart() {
		// Not logged in, entry 1 opens no screen but shows a notice that names the entry.
		assertNull(openEntry(1, null));
		String notLoggedIn = String.format(start.getString(R.string.error_notLoggedIn), start.getString(R.string.mymedpex_btnMemoListWeb));
		idleUntil("the login notice", () -> notLoggedIn.equals(lastDialogMessage()));
		assertNull(shadowOf(start).getNextStartedActivity());

		loggedIn("anna@example.de", "geheim123");
		OnlineMemoListActivity pads = openEntry(1, OnlineMemoListActivity.class);
		ListView list = (ListView) pads.findViewById(android.R.id.list);
		idleUntil("the memo pads", () -> list.getAdapter().getCount() == 2);
		// The second memo pad has no name, so its row holds only one visible text.
		assertEquals("02.02.2024 | Name: | Hausapotheke | \n15.03.2024 | \n", rows(list));

		list.performItemClick(row(list, 0), 0, 0);
		OnlineMemoListDetailsActivity pad = next(pads, OnlineMemoListDetailsActivity.class);
		ListView entries = (ListView) pad.findViewById(android.R.id.list);
		// The details list counts 7 rows, header rows included; price changes and products that
		// cannot be delivered are each reported in an alert dialog, so all shown dialogs are
		// checked.
		idleUntil("the memo pad's entries", () -> entries.getAdapter().getCount() == 7);
		assertFalse(shown(pad, R.id.progress_header_order_summary));
		String rows = rows(entries);
		assertTrue(rows, rows.contains("Efeu Hustensaft 100 ml") && rows.contains("Ibuprofen 400 mg 20 Filmtabletten") && rows.contains("Blutzuckermessgerät classic"));
		assertTrue(shownMessages().toString(), shownMessages().contains("Der Preis von Efeu Hustensaft 100 ml hat sich von 9,49 € auf 8,95 € geändert.")
				&& shownMessages().contains("Blutzuckermessgerät classic ist derzeit nicht lieferbar."));

		// The header button puts the whole memo pad into the cart: three codes, one of them with
		// amount 2.
		row(entries, 0).findViewById(R.id.buttonHeaderAction).performClick();
		idleUntil("the memo pad in the cart", () -> cart().size() == 3);
		assertEquals("{01000011=1, 01000040=2, 01000092=1}", cart().toString());
	}

	@Test
	public void memoPadFailureStopsTheSpinner() {
		loggedIn("anna@example.de", "geheim123");
		OnlineMemoListActivity pads = openEntry(1, OnlineMemoListActivity.class);
		ListView list = (ListView) pads.findViewById(android.R.id.list);
		idleUntil("the memo pads", () -> list.getAdapter().getCount() == 2);
		// the password was changed elsewhere meanwhile, so the memo pad request fails
		new LoginAssistant(App.get().getPreferences()).setValidatedLogin("anna@example.de", "geheim456");
		// The details request fails with the changed password; the error dialog must appear and
		// the progress header must be hidden again afterwards.
		list.performItemClick(row(list, 0), 0, 0);
		OnlineMemoListDetailsActivity pad = next(pads, OnlineMemoListDetailsActivity.class);
		String title = pad.getString(R.string.errorDialog_title);
		idleUntil("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		assertFalse(shown(pad, R.id.progress_header_order_summary));
	}

	@Test
	public void j41_recentOrdersAndReorder() {
		loggedIn("anna@example.de", "geheim123");
		RecentOrdersActivity orders = openEntry(2, RecentOrdersActivity.class);
		ListView list = (ListView) orders.findViewById(android.R.id.list);
		// A single order, whose row shows its number, status and date.
		idleUntil("the orders", () -> list.getAdapter().getCount() == 1);
		String row = rows(list);
		assertTrue(row, row.contains("20240001") && row.contains("Versendet") && row.contains("12.03.2024"));

		list.performItemClick(row(list, 0), 0, 0);
		RecentOrdersDetailsActivity order = next(orders, RecentOrdersDetailsActivity.class);
		ListView entries = (ListView) order.findViewById(android.R.id.list);
		String rows = rows(entries);
		assertTrue(rows, rows.contains("Anna Berger\nInvalidenstraße 12\n10115 Berlin") && rows.contains("Efeu Hustensaft 100 ml")
				&& rows.contains("Blutzuckermessgerät classic"));

		// the last row (Blutzuckermessgerät classic) opens its details, which load its successor
		row(entries, entries.getAdapter().getCount() - 1).performClick();
		idleUntil("the product details", () -> shadowOf(order).peekNextStartedActivity() != null);
		// The order screen is paused by hand, as leaving it would do, while the details screen
		// loads the successor; the check then makes sure that loading the successor starts no
		// second details screen from the order screen.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(order);
		DetailActivity details = next(order, DetailActivity.class);
		idleUntil("the successor", () -> shown(details, R.id.containerDetailsSuccessor));
		assertNull("no second details screen", shadowOf(order).getNextStartedActivity());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(order); // back from the details

		// The header button reorders the whole order, putting two codes into the cart, one of
		// each.
		row(entries, 0).findViewById(R.id.buttonHeaderAction).performClick();
		idleUntil("the reorder in the cart", () -> cart().size() == 2);
		assertEquals("{01000011=1, 01000092=1}", cart().toString());
	}

	@Test
	public void accountWithoutMemoPadsOrOrdersShowsEmptyLists() {
		// This account has neither memo pads nor orders; both lists load with empty adapters and
		// show the android empty view, and both screens are opened from the same start screen.
		loggedIn("ben@example.de", "passwort1");
		OnlineMemoListActivity pads = openEntry(1, OnlineMemoListActivity.class);
		idleUntil("the memo pads", () -> shown(pads, R.id.containerList));
		RecentOrdersActivity orders = openEntry(2, RecentOrdersActivity.class);
		idleUntil("the orders", () -> shown(orders, R.id.containerList));
		assertEquals(0, ((ListView) pads.findViewById(android.R.id.list)).getAdapter().getCount());
		assertTrue(shown(pads, android.R.id.empty));
		assertEquals(0, ((ListView) orders.findViewById(android.R.id.list)).getAdapter().getCount());
		assertTrue(shown(orders, android.R.id.empty));
	}

	@Test
	public void j42_termsAndConditions() {
		// Entries 4 to 6 open the three legal texts, and each one is checked by the start of its
		// loaded body.
		assertTrue(legalText(4, TermsAndConditionsActivity.class).startsWith("Allgemeine Geschäftsbedingungen\n\n§ 1"));
	}

	@Test
	public void j43_privacyTerms() {
		assertTrue(legalText(5, PrivacyTermsActivity.class).startsWith("Datenschutzerklärung\n\nWir verarbeiten"));
	}

	@Test
	public void j44_cancellationTerms() {
		assertTrue(legalText(6, CancellationTermsActivity.class).startsWith("Widerrufsbelehrung\n\nSie können"));
	}

	@Test
	public void j45_credits() {
		CreditsActivity credits = openEntry(7, CreditsActivity.class);
		assertEquals(credits.getString(R.string.credits_title), credits.getActionBar().getTitle());
		StringBuilder shown = new StringBuilder();
		// Only one visible text view sits under the content view, so the collected text is exactly
		// the credits text with a single " | ".
		texts(credits.findViewById(android.R.id.content), shown);
		assertEquals(credits.getString(R.string.credits_text) + " | ", shown.toString());
	}
}
