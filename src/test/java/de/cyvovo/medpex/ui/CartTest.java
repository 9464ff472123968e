/*
 * Drives the cart screen through the app's own screens. addFromDetails starts the app and, for
 * each code, opens the offer's details screen from the start screen's list, taps add to cart and
 * closes it again. openCart then follows the action bar's cart icon to the cart screen. The start
 * and cart fields carry these two screens into each test, so addFromDetails must run before
 * openCart. Rows are read from the cart's ListView after idling and found by product name, and
 * stored amounts and prices are checked through the app's cart and memo managers.
 */
package de.cyvovo.medpex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.widget.ActionBarContextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.ShopTest;
import de.cyvovo.medpex.manager.CartManager;
import de.cyvovo.medpex.model.CartListItem;
import de.cyvovo.medpex.model.MemoListItem;
import de.cyvovo.medpex.model.Product;
import de.cyvovo.medpex.ui.productdetails.DetailActivity;
import de.cyvovo.medpex.util.Events;
import de.cyvovo.medpex.webservice.WebShopWebService;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfApplicationSetting;
import de.greenrobot.event.EventBus;

/** Cart jobs J17 to J22: offers put into the cart from their details screens, the cart opened from the action bar. */
public class CartTest extends ShopTest {

	/**
	 * The exact names the seeded offers show; row lookups and stored-item checks all match on
	 * these strings.
	 */
	private static final String EFEU = "Efeu Hustensaft 100 ml", IBU = "Ibuprofen 400 mg 20 Filmtabletten",
			VITAMIN = "Vitamin C 1000 mg 60 Tabletten", MAGNESIUM = "Magnesium 400 mg 50 Brausetabletten";

	private StartActivity start;
	private CartActivity cart;

	/** Starts the app and adds the offers with these codes from their details screens, leaving each as the back key does. */
	private void addFromDetails(String... codes) {
		start = startApp();
		ListView offers = fragment(start, OfferFragment.class).getListView();
		// A code given twice adds to the same line: three adds of two products give two rows and a
		// badge of 3.
		for (String code : codes) {
			DetailActivity detail = openProduct(start, offers, code);
			detail.findViewById(R.id.buttonDetailsAddToCart).performClick();
			// Finishes and destroys the details screen as the back key would, so each product is
			// opened again from the start screen.
			close(detail);
		}
	}

	/** Opens the cart from the start screen's action bar icon. */
	private void openCart() {
		// The cart icon is a custom action view, so the click goes to that view; next then waits
		// until the cart screen has been started.
		shadowOf(start).getOptionsMenu().findItem(R.id.menu_cart).getActionView().performClick();
		cart = next(start, CartActivity.class);
	}

	private String total() {
		return text(cart, R.id.textViewTotalPrice);
	}

	/** The shown cart rows, laid out afresh. */
	private List<View> rows() {
		// Idling first lets pending adapter and layout work run, so the children reflect the
		// latest cart state.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = cart.findViewById(android.R.id.list);
		List<View> rows = new ArrayList<>();
		// Header views come first and are skipped; only rows currently laid out as children are
		// collected.
		for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	/**
	 * Returns the first row whose product name matches; when none does, the AssertionError fails
	 * the test.
	 */
	private View row(String name) {
		for (View row : rows()) {
			if (text(row, R.id.textViewProductName).equals(name)) {
				return row;
			}
		}
		throw new AssertionError("no cart row " + name);
	}

	private static List<String> names(List<?> items) {
		List<String> names = new ArrayList<>();
		for (Object item : items) {
			// Cart and memo items are told apart here by type; any other item type throws
			// ClassCastException.
			names.add(item instanceof CartListItem ? ((CartListItem) item).getProductName() : ((MemoListItem) item).getProductName());
		}
		return names;
	}

	/** Checks the rows of these products, which opens the cart's action mode titled with their count. */
	private void check(String... names) {
		for (String name : names) {
			// Each tap on a row's checkbox adds that row to the selection.
			row(name).findViewById(R.id.checkBoxInteraction).performClick();
		}
		ActionBarContextView bar = cart.getWindow().getDecorView().findViewById(com.android.internal.R.id.action_context_bar);
		// The action mode title shows the selection count, e.g. two names give "2 ausgewählt".
		assertEquals(names.length + " ausgewählt", bar.getTitle().toString());
	}

	@Test
	public void j17_viewCart() {
		addFromDetails("01000011", "01000146", "01000011");
		shadowOf(Looper.getMainLooper()).idle();
		// The badge counts pieces, not lines: Efeu twice plus Vitamin C gives 3.
		assertEquals("3", badge(start));
		// a cart last priced more than a day ago, at prices since changed
		for (CartListItem item : App.get().getCartManager().loadCart()) {
			// Prices are in cents, so every line is set to 1,00 €, which makes the refreshed
			// prices visible.
			item.setPrice(100);
			App.get().getDaoSession().getCartListItemDao().update(item);
		}
		SharedPreferences preferences = App.get().getSharedPreferences("com.medpex.app", Context.MODE_PRIVATE);
		// 25 hours back, past the 24-hour age that the toast below names.
		long dayAndHourAgo = System.currentTimeMillis() - 25 * 3600 * 1000L;
		preferences.edit().putLong("com.medpex.app.cart.timestamp", dayAndHourAgo).commit();
		openCart();

		assertEquals("Ihr Warenkorb war älter als 24 Stunden. Die Preise wurden aktualisiert.", ShadowToast.getTextOfLatestToast());
		// The reloaded prices give 2 × 8,95 + 9,95 = 27,85 €.
		idleUntil("new prices", () -> total().equals("Gesamtsumme: 27,85 €"));
		assertEquals(View.GONE, cart.findViewById(R.id.progress_header_cart).getVisibility());
		assertEquals(2, rows().size());
		assertEquals("8,95 €", text(row(EFEU), R.id.textViewProductPrice));
		assertEquals("2", text(row(EFEU), R.id.editTextNumberOfProducts));
		assertEquals("9,95 €", text(row(VITAMIN), R.id.textViewProductPrice));
		assertEquals("1", text(row(VITAMIN), R.id.editTextNumberOfProducts));
		assertTrue(cart.findViewById(R.id.buttonOrderNow).isEnabled());
		// Repricing stores a fresh timestamp, newer than the one set above.
		assertTrue(preferences.getLong("com.medpex.app.cart.timestamp", 0) > dayAndHourAgo);
	}

	@Test
	public void j18_changeQuantity() {
		addFromDetails("01000011", "01000040");
		openCart();
		EditText efeu = row(EFEU).findViewById(R.id.editTextNumberOfProducts);

		// 3 × 8,95 + 3,49 = 30,34 €.
		efeu.setText("3");
		assertEquals("Gesamtsumme: 30,34 €", total());
		// Neither an empty field nor 0 changes the amount, so the total stays at three pieces of
		// Efeu.
		efeu.setText("");
		efeu.setText("0");
		assertEquals("Gesamtsumme: 30,34 €", total());

		((EditText) row(IBU).findViewById(R.id.editTextNumberOfProducts)).setText("5");
		// Five exceed the product's maximum of 2, so the toast names the cap and the line is set
		// to it: 3 × 8,95 + 2 × 3,49 = 33,83 €.
		assertEquals("Von diesem Produkt können höchstens 2 Stück bestellt werden.", ShadowToast.getTextOfLatestToast());
		assertEquals("Gesamtsumme: 33,83 €", total());
		List<CartListItem> stored = App.get().getCartManager().loadCart();
		// The stored order is not asserted, so each line is looked up by name.
		assertEquals(3, stored.get(names(stored).indexOf(EFEU)).getAmount());
		assertEquals(2, stored.get(names(stored).indexOf(IBU)).getAmount());
	}

	@Test
	public void j19_deleteSelectedLines() {
		addFromDetails("01000011", "01000146", "01000152");
		openCart();

		check(EFEU, VITAMIN);
		actionItem(cart, R.id.actionmode_deleteitems);

		assertEquals(1, rows().size());
		assertEquals(MAGNESIUM, text(rows().get(0), R.id.textViewProductName));
		assertEquals("Gesamtsumme: 6,49 €", total());
		assertEquals(List.of(MAGNESIUM), names(App.get().getCartManager().loadCart()));
		// After the delete, the one remaining row must not be left checked.
		assertFalse(((CheckBox) rows().get(0).findViewById(R.id.checkBoxInteraction)).isChecked());
	}

	@Test
	public void j20_copySelectedLinesToMemoList() {
		addFromDetails("01000011", "01000146", "01000152");
		openCart();

		check(EFEU, MAGNESIUM);
		actionItem(cart, R.id.actionmode_memolist);

		List<MemoListItem> memos = App.get().getMemoManager().loadMemoList();
		assertEquals(List.of(EFEU, MAGNESIUM), names(memos));
		// Memo prices are kept in cents, copied from the cart lines.
		assertEquals(895, (int) memos.get(0).getPrice());
		assertEquals(649, (int) memos.get(1).getPrice());
		assertEquals(3, rows().size());
		// Copying leaves the cart unchanged: 8,95 + 9,95 + 6,49 = 25,39 €.
		assertEquals("Gesamtsumme: 25,39 €", total());
	}

	@Test
	public void j21_emptyCart() {
		addFromDetails("01000011", "01000146");
		openCart();

		cart.findViewById(R.id.buttonEmptyCart).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The first dialog is cancelled with the negative button, and both lines must survive.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, rows().size());

		cart.findViewById(R.id.buttonEmptyCart).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Möchten Sie alle Artikel aus dem Warenkorb entfernen?", shadowOf(dialog).getMessage().toString());
		press(dialog, AlertDialog.BUTTON_POSITIVE);

		// Once the cart is emptied, both the empty and the order buttons are disabled, and the
		// stored cart is empty too.
		assertEquals(0, rows().size());
		assertEquals("Gesamtsumme: 0,00 €", total());
		assertFalse(cart.findViewById(R.id.buttonEmptyCart).isEnabled());
		assertFalse(cart.findViewById(R.id.buttonOrderNow).isEnabled());
		assertTrue(App.get().getCartManager().loadCart().isEmpty());
	}

	@Test
	public void cappedAmountsAreStored() {
		Product ibuprofen = new Product("01000040");
		ibuprofen.setTypes(Product.Types.STANDARD);
		ibuprofen.setPrice(349);
		ibuprofen.setMaximumQuantityInCart(2);
		CartManager carts = App.get().getCartManager();
		// A new line over the maximum, and more of a line than it allows: each is stored at the maximum.
		assertEquals(R.string.details_productMaxQuantityInCart, carts.addItemToCart(ibuprofen, 0, 3));
		assertEquals(2, carts.loadCart().get(0).getAmount());
		// The line is set down to 1; adding 2 more would make 3, so it is stored at 2 again and
		// the cap's message id is returned.
		carts.editCartItem(carts.loadCart().get(0), 1);
		assertEquals(R.string.details_productMaxQuantityInCart, carts.addItemToCart(ibuprofen, 0, 2));
		assertEquals(2, carts.loadCart().get(0).getAmount());
	}

	@Test
	public void freeShippingLimitIsFoundByItsKey() throws Exception {
		addFromDetails("01000011");
		openCart();
		// The shop may list its settings in any order.
		ArrayOfApplicationSetting settings = new WebShopWebService().getApplicationSettings();
		Collections.reverse(settings);
		// Posting the reversed settings makes the cart screen act on them. The screen it then
		// starts must still receive the limit of 20, which can only happen if the setting is found
		// by its key rather than by its position.
		EventBus.getDefault().post(new Events.ApplicationSettingsEvent(settings));
		assertEquals("20", shadowOf(cart).getNextStartedActivity().getStringExtra(CartFragment.INTENT_SHIPPING_LIMIT));
	}

	@Test
	public void j22_openLineProduct() {
		addFromDetails("01000011", "01000146");
		openCart();

		// Clicking a line opens that line's product in a details screen.
		row(VITAMIN).performClick();

		DetailActivity detail = next(cart, DetailActivity.class);
		assertEquals(VITAMIN, text(detail, R.id.textViewDetailsProductName));
	}
}
