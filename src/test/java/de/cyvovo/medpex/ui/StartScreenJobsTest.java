/*
 * Runs the start-screen jobs against the local server from a real app launch. Each test begins
 * with startApp, or with start, which also dismisses the first-start notice; it then walks from
 * screen to screen with next and reads lists through their adapters. Waiting is always by
 * condition: idleUntil runs the main looper while server replies arrive on background threads. The
 * action bar title, such as "2 Treffer" or "Vitamin C (13)", signals that a list has loaded. Some
 * tests hold the event bus's lock while they change a screen, so the pending reply lands only
 * after the screen has moved on. The helpers at the end pick categories and filters, type into
 * search fields and read names from adapters.
 */
package de.cyvovo.medpex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.ShopTest;
import de.cyvovo.medpex.model.Category;
import de.cyvovo.medpex.model.Product;
import de.cyvovo.medpex.ui.productdetails.DetailActivity;
import de.cyvovo.medpex.util.AppUtils;
import de.greenrobot.event.EventBus;
import scanner.BarcodeScanner;

/** Jobs J1 to J9: the start screen, browsing and search, run from the app's start against the local server. */
public class StartScreenJobsTest extends ShopTest {

	@Test
	public void firstStartNotice() {
		startApp();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Willkommen", shadowOf(notice).getTitle().toString());
		assertTrue(notice.isShowing());
		// The app's version is the one the server requires: the notice is the only dialog.
		press(notice, AlertDialog.BUTTON_POSITIVE);
		assertFalse(notice.isShowing());
		// The flag stored when the notice is confirmed is what keeps the notice away on the next
		// start.
		assertFalse(App.get().getPreferences().getBoolean("firstStart", true));

		// Clears the remembered dialog, so the null check below sees only dialogs from the second
		// start.
		ShadowAlertDialog.reset();
		startApp();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void versionCheckAndFreeShippingLimit() throws Exception {
		// An app older than the server's MinRequiredVersionAndroid (1).
		PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
		// Lowers the installed version code before the start reads it.
		shadowOf(packageManager).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
		startApp();
		// The free-shipping limit is still stored even though the app is outdated.
		assertEquals(20, App.get().getPreferences().getInt(AppUtils.FREE_SHIPPING_LIMIT, -1));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Aktualisierung erforderlich", shadowOf(update).getTitle().toString());
		assertTrue(update.isShowing());
	}

	@Test
	public void offersWithPaging() {
		StartActivity start = start();
		OfferFragment offers = fragment(start, OfferFragment.class);
		idleUntil("first page of offers", () -> offers.getListAdapter().getCount() == 12);
		assertEquals("Efeu Hustensaft 100 ml", product(offers.getListAdapter(), 0).getProductName());
		// The single footer row marks that more pages remain; it is gone once the second page has
		// brought all 13 offers.
		assertEquals(1, offers.getListView().getFooterViewsCount());

		scrollToBottom(offers.getListView());
		idleUntil("second page of offers", () -> offers.getListAdapter().getCount() == 13);
		assertEquals("Acerola Kautabletten Kinder 50 Stück", product(offers.getListAdapter(), 12).getProductName());
		assertEquals(0, offers.getListView().getFooterViewsCount());

		// Position 2 is the third offer, 01000040. The details screen receives the tapped Product
		// in its "product" extra.
		offers.getListView().performItemClick(null, 2, 0);
		DetailActivity details = next(start, DetailActivity.class);
		assertEquals("01000040", ((Product) details.getIntent().getSerializableExtra("product")).getCode());
	}

	@Test
	public void offersPageArrivingWhileTheirTabIsAway() {
		StartActivity start = start();
		OfferFragment offers = fragment(start, OfferFragment.class);
		idleUntil("first page of offers", () -> offers.getListAdapter().getCount() == 12);
		ViewPager pager = start.findViewById(R.id.pager);
		// The account tab drops the offers' view while their second page is on its way.
		synchronized (EventBus.getDefault()) {
			scrollToBottom(offers.getListView());
			// Waits until the offers have marked the page as requested, so that the tab switch
			// happens while the reply is held back.
			idleUntil("second page asked for", () -> offers.loadingInProgress);
			pager.setCurrentItem(2, false);
			// Switching to the account tab without animation destroys the offers fragment's view.
			assertNull(offers.getView());
		}
		// Once the lock is released, the reply reaches a fragment without a view. The page must
		// still be added, and no handler may log an error.
		idleUntil("second page of offers", () -> offers.getListAdapter().getCount() == 13);
		assertNoHandlerFailed();
	}

	@Test
	public void recycledRowShowsThePackageUnit() {
		// A standalone adapter fed by hand, with no list view; the screen serves only as its
		// context.
		ProductListViewAdapter adapter = new ProductListViewAdapter(start());
		Product bonus = new Product("08000048"), ibuprofen = new Product("01000040");
		ibuprofen.setPharmaceuticalForm("Filmtabletten");
		adapter.addItems(Arrays.asList(bonus, ibuprofen));
		// A bonus product's row hides the package-unit line.
		View row = adapter.getView(0, null, null);
		assertEquals(View.GONE, row.findViewById(R.id.textViewOfferRowPackageUnitAndSize).getVisibility());
		// Reusing that row for a product with a pharmaceutical form must show the line again, so
		// the adapter has to set the visibility both ways.
		adapter.getView(1, row, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.textViewOfferRowPackageUnitAndSize).getVisibility());
	}

	@Test
	public void categoryTreeDownToLeaf() {
		StartActivity start = start();
		CategoryFragment top = fragment(start, CategoryFragment.class);
		idleUntil("top categories", () -> top.getListAdapter().getCount() > 0);
		// "Bestseller" is dropped by the app.
		assertEquals(Arrays.asList("Erkältung & Grippe", "Schmerz & Fieber", "Diabetes", "Vitamine & Mineralstoffe", "Rezeptpflichtige Arzneimittel"),
				categoryNames(top.getListAdapter()));

		// Each pick taps the row and waits for the next screen, which opens once the subcategories
		// are known.
		CategoryActivity level2 = pick(start, top, "Erkältung & Grippe", CategoryActivity.class);
		CategoryFragment second = fragment(level2, CategoryFragment.class);
		assertEquals(Arrays.asList("Husten", "Schnupfen"), categoryNames(second.getListAdapter()));
		// Each level's screen takes the picked category's name as its title.
		assertEquals("Erkältung & Grippe", level2.getActionBar().getTitle());

		CategoryActivity level3 = pick(level2, second, "Husten", CategoryActivity.class);
		CategoryFragment third = fragment(level3, CategoryFragment.class);
		assertEquals(Arrays.asList("Hustensaft", "Lutschtabletten"), categoryNames(third.getListAdapter()));
		assertEquals("Husten", level3.getActionBar().getTitle());

		CategoryProductActivity leaf = pick(level3, third, "Hustensaft", CategoryProductActivity.class);
		// A leaf shows the product list, titled with the name and count once its products are in.
		idleUntil("products of the leaf", () -> "Hustensaft (1)".equals(String.valueOf(leaf.getActionBar().getTitle())));

		// The leaf is known now to have no subcategories: a second pick opens its list without asking the shop.
		close(leaf);
		third.getListView().performItemClick(null, 0, 0);
		// Checked at once, without idling, so the screen must have been started straight from what
		// the app already knew.
		assertEquals(CategoryProductActivity.class.getName(), shadowOf(level3).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingACategoryWhileItsPickIsPending() throws Exception {
		StartActivity start = start();
		CategoryFragment top = fragment(start, CategoryFragment.class);
		idleUntil("top categories", () -> top.getListAdapter().getCount() > 0);
		CategoryActivity level2 = pick(start, top, "Erkältung & Grippe", CategoryActivity.class);
		// Back before the subcategories of "Husten" come in.
		synchronized (EventBus.getDefault()) {
			// The first row is "Husten". Tapping it and closing the screen under the bus lock
			// makes its subcategory reply arrive for a destroyed screen.
			fragment(level2, CategoryFragment.class).getListView().performItemClick(null, 0, 0);
			close(level2);
		}
		// Waits for the held reply to be handled, then checks that no handler threw.
		idleUntilAnswered();
		assertNoHandlerFailed();
	}

	@Test
	public void categoryProductsWithPaging() {
		StartActivity start = start();
		OfferFragment offers = fragment(start, OfferFragment.class);
		idleUntil("first page of offers", () -> offers.getListAdapter().getCount() == 12);
		CategoryProductActivity vitaminC = openVitaminC(start);
		CategoryListProductFragment products = fragment(vitaminC, CategoryListProductFragment.class);
		// Already 12, with no wait, because openVitaminC waited for the title of the first page.
		assertEquals(12, products.getListAdapter().getCount());
		assertEquals("Vitamin C 1000 mg 60 Tabletten", product(products.getListAdapter(), 0).getProductName());

		scrollToBottom(products.getListView());
		idleUntil("second page", () -> products.getListAdapter().getCount() == 13);
		assertEquals("Ascorbinsäure Trinkampullen 10 Stück", product(products.getListAdapter(), 12).getProductName());
		assertEquals(0, products.getListView().getFooterViewsCount());
		assertEquals("Vitamin C (13)", vitaminC.getActionBar().getTitle());
		// The category's pages stay out of the start screen's offers, and the offers' out of the category's list.
		assertEquals(12, offers.getListAdapter().getCount());
		// The offers' own second page must leave the category list at 13.
		scrollToBottom(offers.getListView());
		idleUntil("second page of offers", () -> offers.getListAdapter().getCount() == 13);
		assertEquals(13, products.getListAdapter().getCount());
	}

	@Test
	public void filtersOnCategoryListAndSearchResults() throws Exception {
		// A category's list, filtered by maker from the action bar's filter item.
		CategoryProductActivity vitaminC = openVitaminC(start());
		CategoryListProductFragment products = fragment(vitaminC, CategoryListProductFragment.class);
		assertTrue(shadowOf(vitaminC).getOptionsMenu().findItem(R.id.menu_filter).isVisible());
		menu(vitaminC, R.id.menu_filter);
		FilterActivity filter = next(vitaminC, FilterActivity.class);
		// The filter screen finishes as soon as the value is ticked. The returned list is what the
		// group showed, counts included.
		List<String> values = pickFilter(filter, "Hersteller", "VitaSan");
		assertEquals(Arrays.asList("Fruchtwerk (12)", "VitaSan (1)"), values);
		// Filtering by maker leaves 1 of the 13 products, and the title follows the count.
		idleUntil("filtered list", () -> "Vitamin C (1)".equals(String.valueOf(vitaminC.getActionBar().getTitle())));
		assertEquals("Vitamin C 1000 mg 60 Tabletten", product(products.getListAdapter(), 0).getProductName());

		// Two result screens above the list: "acerola", searched from a product of the list, and
		// above it "Pharmalind", filtered by prescription from its filter button.
		DetailActivity details = openProduct(vitaminC, products.getListView(), product(products.getListAdapter(), 0).getCode());
		menu(details, R.id.menu_search);
		SearchResultActivity acerola = search(details, "acerola");
		SearchResultListFragment acerolaList = fragment(acerola, SearchResultListFragment.class);
		// Each search opens its own results screen on top of the details screen it came from.
		idleUntil("acerola results", () -> "3 Treffer".equals(String.valueOf(acerola.getActionBar().getTitle())));
		List<String> acerolaNames = productNames(acerolaList.getListAdapter());
		details = openProduct(acerola, acerolaList.getListView(), product(acerolaList.getListAdapter(), 0).getCode());
		menu(details, R.id.menu_search);
		SearchResultActivity results = search(details, "Pharmalind");
		idleUntil("results", () -> "4 Treffer".equals(String.valueOf(results.getActionBar().getTitle())));
		// The results screen has a filter button of its own, where the category list uses the
		// action bar item.
		results.findViewById(R.id.buttonSearchResultFilter).performClick();
		filter = next(results, FilterActivity.class);
		// The group offers both prescription states, two products each; ticking one leaves two
		// results.
		values = pickFilter(filter, "Verschreibungspflicht", "verschreibungspflichtig");
		assertEquals(Arrays.asList("nicht verschreibungspflichtig (2)", "verschreibungspflichtig (2)"), values);
		SearchResultListFragment list = fragment(results, SearchResultListFragment.class);
		idleUntil("filtered results", () -> "2 Treffer".equals(String.valueOf(results.getActionBar().getTitle())));
		assertEquals(Arrays.asList("Insulin Pen 5 x 3 ml", "Amoxicillin 1000 mg 20 Filmtabletten"), productNames(list.getListAdapter()));

		// The screens below keep their own rows, count and search text.
		idleUntilAnswered();
		// After all replies are in, the lower screens must still show their own results and search
		// text, unaffected by the searches above them.
		assertEquals("3 Treffer", String.valueOf(acerola.getActionBar().getTitle()));
		assertEquals(acerolaNames, productNames(acerolaList.getListAdapter()));
		assertEquals("acerola", text(acerola, R.id.editTextStart));
		assertEquals("Vitamin C (1)", String.valueOf(vitaminC.getActionBar().getTitle()));
		assertEquals(Arrays.asList("Vitamin C 1000 mg 60 Tabletten"), productNames(products.getListAdapter()));
	}

	@Test
	public void searchByText() throws Exception {
		StartActivity start = start();
		start.findViewById(R.id.buttonStartSearchBarDefault).performClick();
		AutoCompleteTextView field = start.findViewById(R.id.editTextStart);
		// An empty query is ignored.
		field.setText("   ");
		// A blank query starts no screen.
		start.findViewById(R.id.buttonStartSearchRequest).performClick();
		assertNull(shadowOf(start).getNextStartedActivity());

		// The search button.
		SearchResultActivity results = search(start, " husten ");
		// Although padded with spaces, the query still finds the two cough products.
		SearchResultListFragment list = fragment(results, SearchResultListFragment.class);
		idleUntil("results", () -> "2 Treffer".equals(String.valueOf(results.getActionBar().getTitle())));
		assertEquals(Arrays.asList("Efeu Hustensaft 100 ml", "Salbei Lutschtabletten 24 Stück"), productNames(list.getListAdapter()));

		// The keyboard's search key, in the results screen's bar.
		AutoCompleteTextView resultsField = results.findViewById(R.id.editTextStart);
		resultsField.setText("ibuprofen");
		// onEditorAction delivers the search key the way the keyboard would. The same results
		// screen and list update in place.
		resultsField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idleUntil("new results", () -> "1 Treffer".equals(String.valueOf(results.getActionBar().getTitle())));
		assertEquals(Arrays.asList("Ibuprofen 400 mg 20 Filmtabletten"), productNames(list.getListAdapter()));

		// A picked suggestion.
		type(resultsField, "sal");
		// Once "sal" is typed, the wait lasts until the dropdown shows its suggestions.
		idleUntil("suggestions", () -> resultsField.isPopupShowing());
		resultsField.setListSelection(0);
		// performCompletion copies the selected suggestion into the field and searches it. The
		// wait also checks the product code, because the previous search already showed "1
		// Treffer".
		resultsField.performCompletion();
		assertEquals("Salbei Lutschtabletten 24 Stück", resultsField.getText().toString());
		idleUntil("results of the suggestion", () -> "1 Treffer".equals(String.valueOf(results.getActionBar().getTitle()))
				&& "01000028".equals(product(list.getListAdapter(), 0).getCode()));
	}

	@Test
	public void suggestionsWhileTyping() throws Exception {
		StartActivity start = start();
		start.findViewById(R.id.buttonStartSearchBarDefault).performClick();
		AutoCompleteTextView field = start.findViewById(R.id.editTextStart);
		// Suggestions are compared in the order the dropdown lists them.
		assertEquals(Arrays.asList("Salbei Lutschtabletten 24 Stück", "Sanddorn Saft 250 ml", "Sanddorn Fruchtgummis 60 Stück"), suggestions(field, "sa"));

		SearchResultActivity results = search(start, "salbei");
		idleUntil("results", () -> "1 Treffer".equals(String.valueOf(results.getActionBar().getTitle())));
		assertEquals(Arrays.asList("Ibuprofen 400 mg 20 Filmtabletten"), suggestions(results.findViewById(R.id.editTextStart), "ibu"));

		SearchResultListFragment list = fragment(results, SearchResultListFragment.class);
		list.getListView().performItemClick(null, 0, 0);
		DetailActivity details = next(results, DetailActivity.class);
		// On a details screen the search bar sits behind the menu's search item, so it is opened
		// before typing.
		menu(details, R.id.menu_search);
		details.findViewById(R.id.buttonStartSearchBarDefault).performClick();
		assertEquals(Arrays.asList("Magnesium 400 mg 50 Brausetabletten"), suggestions(details.findViewById(R.id.editTextStart), "mag"));
	}

	@Test
	public void barcodeScanSearchesTheCode() {
		// Reports a camera, so the start screen shows the scan button.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		StartActivity start = start();
		start.findViewById(R.id.buttonStartSearchBarDefault).performClick();
		View scanButton = start.findViewById(R.id.buttonStartBarcodeScanner);
		assertTrue(scanButton.isShown());
		scanButton.performClick();
		// The app asks for the camera; the user grants it.
		ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
		// The camera is the only permission requested.
		assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// The permission is granted in the shadow and the result is delivered to the activity by
		// hand, since Robolectric shows no permission dialog.
		start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });

		ScanditBarcodeActivity scanner = next(start, ScanditBarcodeActivity.class);
		// Presents the code as a scanned result; the scanner screen finishes and starts a search
		// for it, which also fills the results screen's field.
		BarcodeScanner.present("01000040");
		assertTrue(scanner.isFinishing());
		SearchResultActivity results = next(scanner, SearchResultActivity.class);
		SearchResultListFragment list = fragment(results, SearchResultListFragment.class);
		idleUntil("results", () -> "1 Treffer".equals(String.valueOf(results.getActionBar().getTitle())));
		assertEquals("01000040", product(list.getListAdapter(), 0).getCode());
		assertEquals("01000040", text(results, R.id.editTextStart));
	}

	@Test
	public void failedCategoryPickShowsErrorAndListAgain() {
		// The top level comes from the app's cache, which still holds a category the shop has dropped.
		App.get().getDaoSession().getCategoryDao().insertInTx(new Category("erkaeltung", "Erkältung & Grippe", "produkte", false),
				new Category("sonderposten", "Sonderposten", "produkte", false));
		StartActivity start = start();
		OfferFragment offers = fragment(start, OfferFragment.class);
		idleUntil("first page of offers", () -> offers.getListAdapter().getCount() == 12);
		CategoryFragment top = fragment(start, CategoryFragment.class);
		assertEquals(Arrays.asList("Erkältung & Grippe", "Sonderposten"), categoryNames(top.getListAdapter()));

		// Position 1 is the cached category that the shop no longer knows, so the pick fails.
		top.getListView().performItemClick(null, 1, 0);
		// The failure shows the event bus's error dialog fragment, the list comes back without the
		// spinner, and no screen is started.
		idleUntil("error dialog", () -> start.getSupportFragmentManager().findFragmentByTag("de.greenrobot.eventbus.error_dialog") != null);
		assertEquals(View.VISIBLE, top.getView().findViewById(R.id.containerList).getVisibility());
		assertEquals(View.GONE, top.getView().findViewById(R.id.progressBar).getVisibility());
		assertNull(shadowOf(start).getNextStartedActivity());
		// The list takes a new pick, and the offers tab, which did not fail, still pages.
		assertEquals(CategoryActivity.class, pick(start, top, "Erkältung & Grippe", CategoryActivity.class).getClass());
		// The failure of one tab must not stop the offers tab from loading further pages.
		scrollToBottom(offers.getListView());
		idleUntil("second page of offers", () -> offers.getListAdapter().getCount() == 13);
	}

	@Test
	public void searchAgainAfterComingBackToStart() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Built by hand instead of through launch, so the base class neither holds the bus lock
		// nor tracks this controller; the finally block destroys it.
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, launcher).setup();
		try {
			StartActivity start = controller.get();
			assertEquals("husten", search(start, "husten").getIntent().getStringExtra(SearchResultActivity.SEARCH_QUERY));
			// Back from the results: the start screen resumes a second time and takes a new search.
			controller.pause().stop().restart().start().resume();
			// The second search must carry the new query, not the first.
			assertEquals("salbei", search(start, "salbei").getIntent().getStringExtra(SearchResultActivity.SEARCH_QUERY));
		} finally {
			controller.pause().stop().destroy();
		}
	}

	// --- helpers ---

	/** Starts the app and confirms the first-start notice. */
	private StartActivity start() {
		StartActivity start = startApp();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// A later start within the same test finds the notice already dismissed, so only a showing
		// notice is pressed.
		if (notice != null && notice.isShowing()) {
			press(notice, AlertDialog.BUTTON_POSITIVE);
		}
		return start;
	}

	/**
	 * Opens "Vitamine & Mineralstoffe" and then "Vitamin C", a leaf, and returns once the
	 * 13-product title shows that the first page is in.
	 */
	private CategoryProductActivity openVitaminC(StartActivity start) {
		CategoryFragment top = fragment(start, CategoryFragment.class);
		idleUntil("top categories", () -> top.getListAdapter().getCount() > 0);
		CategoryActivity level2 = pick(start, top, "Vitamine & Mineralstoffe", CategoryActivity.class);
		CategoryProductActivity leaf = pick(level2, fragment(level2, CategoryFragment.class), "Vitamin C", CategoryProductActivity.class);
		idleUntil("first page", () -> "Vitamin C (13)".equals(String.valueOf(leaf.getActionBar().getTitle())));
		return leaf;
	}

	/** Taps a category row and opens the screen that follows once its subcategories are known. */
	private <T extends FragmentActivity> T pick(FragmentActivity from, CategoryFragment fragment, String name, Class<T> type) {
		// Finds the row by name among the adapter's current items.
		int position = categoryNames(fragment.getListAdapter()).indexOf(name);
		fragment.getListView().performItemClick(null, position, 0);
		return next(from, type);
	}

	/** Opens a filter group, ticks a value and returns the values the group showed. */
	private List<String> pickFilter(FilterActivity filter, String group, String value) {
		ExpandableListView groups = filter.findViewById(android.R.id.list);
		idleUntil("filter groups", () -> groups.getExpandableListAdapter().getGroupCount() > 0);
		FilterListViewAdapter adapter = (FilterListViewAdapter) groups.getExpandableListAdapter();
		// Group headers are built from the adapter and compared by their text. The loop stops only
		// on a match, so the group must be present.
		int index = 0;
		while (!group.equals(((TextView) adapter.getGroupView(index, false, null, groups).findViewById(R.id.textViewGroupItem)).getText().toString())) {
			index++;
		}
		groups.expandGroup(index);
		List<String> values = new ArrayList<>();
		View picked = null;
		for (int child = 0; child < adapter.getChildrenCount(index); child++) {
			View row = adapter.getChildView(index, child, false, null, groups);
			String text = text(row, R.id.textViewChildItem);
			values.add(text);
			// The name must be followed by its count suffix, so a longer name that merely shares
			// the prefix does not match; with several matches the last one wins.
			if (text.startsWith(value + " (")) {
				picked = row;
			}
		}
		// Ticking the box applies the filter and finishes the filter screen.
		picked.findViewById(R.id.checkBoxChildItem).performClick();
		assertTrue(filter.isFinishing());
		return values;
	}

	/** Types the text and returns the suggestions the field's dropdown then shows. */
	private static List<String> suggestions(AutoCompleteTextView field, String text) throws Exception {
		// Reads the adapter only once the popup is up; items are rendered with String.valueOf, so
		// a null item reads "null".
		type(field, text);
		idleUntil("suggestions for " + text, () -> field.isPopupShowing());
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < field.getAdapter().getCount(); i++) {
			shown.add(String.valueOf(field.getAdapter().getItem(i)));
		}
		return shown;
	}

	/** Types the text in one go, as a user does, without waiting between keys for the server's suggestions. */
	private static void type(AutoCompleteTextView field, String text) throws Exception {
		// The screen in front is a visible window with the focus, as on a device; Robolectric makes
		// neither, and the dropdown opens only then. Its lists and images are in first: Robolectric
		// draws a visible window's spinning progress bar frame after frame, without end.
		idleUntilAnswered();
		// Marks only this field's view root as visible and then as focused, which is the state in
		// which the dropdown opens.
		field.getViewRootImpl().dispatchAppVisibility(true);
		((ShadowViewRootImpl) Shadow.extract(field.getViewRootImpl())).callWindowFocusChanged(true);
		ShadowLooper.idleMainLooper();
		// Cleared first; appending one character at a time makes each key its own text change, as
		// typing would.
		field.setText("");
		for (char c : text.toCharArray()) {
			field.append(String.valueOf(c));
		}
	}

	/**
	 * An unchecked cast: a row that is not a Product throws ClassCastException.
	 */
	private static Product product(ListAdapter adapter, int position) {
		return (Product) adapter.getItem(position);
	}

	private static List<String> productNames(ListAdapter adapter) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(product(adapter, i).getProductName());
		}
		return names;
	}

	private static List<String> categoryNames(ListAdapter adapter) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Assumes each item is a Category, as the category fragments' adapters hold; any other
			// item throws ClassCastException.
			names.add(((Category) adapter.getItem(i)).getName());
		}
		return names;
	}
}
