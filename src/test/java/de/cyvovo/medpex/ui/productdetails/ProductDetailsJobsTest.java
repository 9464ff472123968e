/*
 * Runs the product-details journeys end to end on Robolectric. Each test opens a product from the
 * start screen's offer list or from a search result, then reads the details views, taps buttons or
 * menu items, and checks the activity started next, the latest toast or the stored cart. Answers
 * that arrive later are awaited with idleUntil conditions before the assertions run. The private
 * helpers at the bottom wrap the recurring steps: opening an offer or a search hit, picking a
 * price option before adding to the cart or the memo list, and reading the memo list back.
 */
package de.cyvovo.medpex.ui.productdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.ShopTest;
import de.cyvovo.medpex.model.CartListItem;
import de.cyvovo.medpex.ui.DeliveryCostsActivity;
import de.cyvovo.medpex.ui.OfferFragment;
import de.cyvovo.medpex.ui.SearchResultActivity;
import de.cyvovo.medpex.ui.StartActivity;
import de.cyvovo.medpex.ui.mymedpex.PhoneMemoListActivity;
import de.greenrobot.event.EventBus;

/** Jobs J10 to J16: a product's details screen and what it leads to, from a product picked on the start screen. */
public class ProductDetailsJobsTest extends ShopTest {

	@Test
	public void j10_viewDetails() {
		// Offer 01000011 is the baseline product here; eight of the twelve tests open it.
		DetailActivity details = openOffer("01000011");
		assertEquals("Efeu Hustensaft 100 ml", text(details, R.id.textViewDetailsProductName));
		assertEquals("Saft, 100 ml", text(details, R.id.textViewDetailsPackageUnitAndSize));
		assertEquals("Heilwerk", text(details, R.id.textViewDetailsCompanyName));
		assertEquals("PZN: 01000011", text(details, R.id.textViewDetailsProductCode));
		assertEquals("100 ml = 8,95 €", text(details, R.id.textViewDetailsBasePrice));
		assertEquals("8,95 €", text(details, R.id.textViewDetailsProductPrice));
		// The suggested retail price is checked separately because it must also be struck through:
		// the bitmask test passes only when STRIKE_THRU_TEXT_FLAG is among the paint flags.
		TextView avp = details.findViewById(R.id.textViewDetailsSuggestedRetailPrice);
		assertEquals("11,49 €", avp.getText().toString());
		assertTrue((avp.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("Lieferbar in 24 Stunden", text(details, R.id.textViewDetailsDeliveryTime));
		// Ratings 5, 4 and 3: the server's inverted average is 1, shown as 4 stars.
		assertEquals(4f, ((RatingBar) details.findViewById(R.id.ratingBarDetails)).getRating(), 0.001f);
		// The review button's label carries the count of the three ratings that make up the
		// average.
		assertEquals("3 Bewertungen", text(details, R.id.buttonDetailsAverage));
		// For this product the tip badge is shown and the prescription badge is GONE.
		assertEquals(View.VISIBLE, details.findViewById(R.id.imageViewDetailsTipp).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.imageViewDetailsPrescription).getVisibility());

		// 8,95 € is below the free-shipping limit of 20 €; a prescription makes it free.
		Spinner options = details.findViewById(R.id.spinnerDetails);
		// Two price options, without prescription and with a private one, as the memo list rows in
		// j16 confirm.
		assertEquals(2, options.getCount());
		assertEquals("zzgl. Versandkosten", text(details, R.id.textViewDetailsShippingCosts));
		options.setSelection(1);
		// The shipping text changes only after the selection listener has run, so the test waits
		// for the new text instead of asserting right after setSelection.
		idleUntil("option", () -> "versandkostenfrei".equals(text(details, R.id.textViewDetailsShippingCosts)));
		assertEquals("Privatrezept", options.getSelectedItem());
		// The price is unchanged under the private prescription; only the shipping label differs.
		assertEquals("8,95 €", text(details, R.id.textViewDetailsProductPrice));

		// One media group: one page with the server's 480 px image, no page indicator.
		ViewPager pager = details.findViewById(R.id.viewPagerMedia);
		assertEquals(1, pager.getAdapter().getCount());
		// With a single page the indicator view is GONE.
		assertEquals(View.GONE, details.findViewById(R.id.indicator).getVisibility());
		// The image arrives later, so the test waits for a drawable; its intrinsic width of 480
		// tells which size the server delivered.
		idleUntil("image", () -> image(pager, R.id.imageView) != null);
		assertEquals(480, image(pager, R.id.imageView).getIntrinsicWidth());
	}

	@Test
	public void j10_successorOfUnavailableProduct() {
		// The "blutzucker" hit 01000092 cannot be delivered and names a successor product.
		DetailActivity details = openSearchHit("blutzucker", "01000092");
		assertEquals("Zurzeit nicht lieferbar", text(details, R.id.textViewDetailsDeliveryTime));
		// The sale container is hidden for the undeliverable product and is VISIBLE again on the
		// successor's screen below.
		assertEquals(View.GONE, details.findViewById(R.id.containerSale).getVisibility());
		View successor = details.findViewById(R.id.containerDetailsSuccessor);
		// The successor block shows only once its data has arrived, hence the wait on its
		// visibility.
		idleUntil("successor", () -> successor.getVisibility() == View.VISIBLE);
		assertEquals("Blutzuckermessgerät plus", text(details, R.id.textViewDetailsSuccessorName));

		successor.performClick();
		// The tap starts a new DetailActivity for the successor, which the test takes from the
		// started activities.
		DetailActivity next = next(details, DetailActivity.class);
		assertEquals("Blutzuckermessgerät plus", text(next, R.id.textViewDetailsProductName));
		assertEquals("29,95 €", text(next, R.id.textViewDetailsProductPrice));
		// 29,95 € reaches the free-shipping limit of 20 € the start screen stored.
		assertEquals("versandkostenfrei", text(next, R.id.textViewDetailsShippingCosts));
		assertEquals(View.VISIBLE, next.findViewById(R.id.containerSale).getVisibility());
	}

	@Test
	public void j10_recreatedDetailsKeepOneFragment() {
		DetailActivity details = openOffer("01000011");
		// A second DetailActivity is built from the same intent so that its lifecycle can be
		// driven directly through the controller.
		ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, details.getIntent()).setup();
		try {
			// recreate() destroys and rebuilds the activity as on a configuration change; the
			// count then catches a DetailFragment added again on top of the restored one.
			controller.recreate();
			int count = 0;
			// DetailFragment is a platform android.app.Fragment, so the platform fragment manager
			// is the one scanned.
			for (android.app.Fragment f : controller.get().getFragmentManager().getFragments()) {
				count += f instanceof DetailFragment ? 1 : 0;
			}
			assertEquals(1, count);
		} finally {
			// Tearing the controller down in finally keeps the extra activity from outliving a
			// failed assertion.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void j11_additionalInformation() {
		DetailActivity details = openOffer("01000011");
		View more = details.findViewById(R.id.buttonDetailsShowAdditionalProductInformation);
		more.performClick();
		// The "more" button goes GONE once the information is in, which is the signal waited for;
		// the progress bar must be gone by then too.
		idleUntil("information", () -> more.getVisibility() == View.GONE);
		assertEquals(View.GONE, details.findViewById(R.id.progressBarProductInformation).getVisibility());
		// The server holds four of the eight sections for this product.
		int[] sections = { R.id.buttonDetailsAdditionalProductInformation1, R.id.buttonDetailsAdditionalProductInformation2,
				R.id.buttonDetailsAdditionalProductInformation3, R.id.buttonDetailsAdditionalProductInformation4,
				R.id.buttonDetailsAdditionalProductInformation5, R.id.buttonDetailsAdditionalProductInformation6,
				R.id.buttonDetailsAdditionalProductInformation7, R.id.buttonDetailsAdditionalProductInformation8 };
		// Each VISIBLE section button appends its label and a semicolon, so the expected string
		// holds the four shown sections in layout order with a trailing separator, and the other
		// four stay hidden.
		StringBuilder shown = new StringBuilder();
		for (int id : sections) {
			if (details.findViewById(id).getVisibility() == View.VISIBLE) {
				shown.append(text(details, id)).append(';');
			}
		}
		assertEquals("Anwendungshinweise;Dosierung;Nebenwirkungen;Aufbewahrung;", shown.toString());

		// Tapping the second section expands its WebView; the shadow records the last
		// loadDataWithBaseURL call, whose HTML must hold the dosage paragraph.
		details.findViewById(R.id.buttonDetailsAdditionalProductInformation2).performClick();
		WebView dosage = details.findViewById(R.id.textViewDetailsAdditionalProductInformation2);
		assertEquals(View.VISIBLE, dosage.getVisibility());
		assertTrue(shadowOf(dosage).getLastLoadDataWithBaseURL().data.contains("<p>Erwachsene 3-mal täglich 5 ml.</p>"));
	}

	@Test
	public void j11_informationAnsweredWhileAway() throws Exception {
		// The start activity is kept so a second product can be opened later from the same offer
		// list.
		StartActivity start = startApp();
		ListView offers = fragment(start, OfferFragment.class).getListView();
		DetailActivity efeu = openProduct(start, offers, "01000011");
		View more = efeu.findViewById(R.id.buttonDetailsShowAdditionalProductInformation);
		DetailActivity ibuprofen;
		// The answer comes once the user has left for Ibuprofen's details.
		synchronized (EventBus.getDefault()) {
			// The tap, the pause and the second opening all run while the test holds the default
			// EventBus's monitor; the reply is awaited only after the block is left.
			more.performClick();
			// Pausing the first screen before the answer means the reply reaches a paused
			// activity.
			controller(efeu).pause();
			ibuprofen = openProduct(start, offers, "01000040");
		}
		idleUntilAnswered();
		// The second product's screen must not take the answer meant for the first: its own "more"
		// button stays VISIBLE.
		assertEquals(View.VISIBLE, ibuprofen.findViewById(R.id.buttonDetailsShowAdditionalProductInformation).getVisibility());
		// After resuming, the first screen must still apply the answer that came while it was
		// paused.
		controller(efeu).resume();
		idleUntil("information", () -> more.getVisibility() == View.GONE);
		assertEquals(View.GONE, efeu.findViewById(R.id.progressBarProductInformation).getVisibility());
	}

	@Test
	public void j12_imageGallery() {
		DetailActivity details = openOffer("01000011");
		ViewPager pager = details.findViewById(R.id.viewPagerMedia);
		idleUntil("image", () -> image(pager, R.id.imageView) != null);
		// Tapping the first page's image opens the gallery at position 0; the default of -1 would
		// show up if the extra were missing.
		pager.findViewById(R.id.imageView).performClick();

		MediaGalleryActivity gallery = next(details, MediaGalleryActivity.class);
		assertEquals(0, gallery.getIntent().getIntExtra("imagePosition", -1));
		// The gallery fragment's root view is itself the ViewPager, so getView is cast directly.
		ViewPager pages = (ViewPager) fragment(gallery, MediaGalleryFragment.class).getView();
		assertEquals(1, pages.getAdapter().getCount());
		// The large image is the server's 1000 px one; the progress goes once it is there.
		idleUntil("large image", () -> image(gallery.getWindow().getDecorView(), R.id.touchImageView) != null);
		assertEquals(1000, image(gallery.getWindow().getDecorView(), R.id.touchImageView).getIntrinsicWidth());
		assertEquals(View.GONE, gallery.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void j13_reviewsPaged() {
		// Product 01000152 has eleven reviews, one more than a page of ten, so it exercises the
		// second page.
		DetailActivity details = openOffer("01000152");
		assertEquals("11 Bewertungen", text(details, R.id.buttonDetailsAverage));
		details.findViewById(R.id.buttonDetailsAverage).performClick();

		ReviewActivity reviews = next(details, ReviewActivity.class);
		// The review screen's title repeats the count from the details button.
		assertEquals("11 Bewertungen", reviews.getActionBar().getTitle());
		ReviewFragment fragment = fragment(reviews, ReviewFragment.class);
		// The article name goes with the request, not the code (G2).
		assertEquals("Magnesium 400 mg 50 Brausetabletten", fragment.getArguments().getString("articleName"));
		ListView rows = fragment.getListView();
		// The server answers ten reviews a page; the footer stays while more are to come.
		idleUntil("first page", () -> fragment.getListAdapter().getCount() == 10);
		// One footer view stays in the list while another page may follow.
		assertEquals(1, rows.getFooterViewsCount());
		// getView with a null convertView inflates a fresh row for position 0, so its fields can
		// be read without scrolling.
		View first = fragment.getListAdapter().getView(0, null, rows);
		assertEquals("Gegen Wadenkrämpfe", text(first, R.id.textViewRatingRowTitle));
		assertEquals("Nachts keine Krämpfe mehr.", text(first, R.id.textViewRatingRowText));
		assertEquals("01.01.2024", text(first, R.id.textViewRatingRowDate));
		assertEquals(5f, ((RatingBar) first.findViewById(R.id.ratingBarRatingRow)).getRating(), 0.001f);
		// The helpfulness line is built from two numbers: 0 helpful votes out of 3.
		assertEquals("0 von 3 Kunden fanden diese Bewertung hilfreich.", text(first, R.id.textViewRatingRowReviewRating));

		// Scrolling to the bottom requests the next page; the eleventh review arrives and, with
		// nothing more to come, the footer count drops to 0.
		scrollToBottom(rows);
		idleUntil("second page", () -> fragment.getListAdapter().getCount() == 11);
		assertEquals(0, rows.getFooterViewsCount());
		View last = fragment.getListAdapter().getView(10, null, rows);
		assertEquals("Empfehlenswert", text(last, R.id.textViewRatingRowTitle));
	}

	@Test
	public void j13_firstPageAnsweredWhileAway() throws Exception {
		DetailActivity details = openOffer("01000152");
		details.findViewById(R.id.buttonDetailsAverage).performClick();
		ReviewActivity reviews = next(details, ReviewActivity.class);
		// The review screen is left and returned to before its first page lands, so the answer has
		// to be applied to the returning screen.
		leaveAndReturn(reviews);
		ReviewFragment fragment = fragment(reviews, ReviewFragment.class);
		// The wait accepts any rows, and the next line then demands exactly 10, so a page added
		// twice (20 rows) fails.
		idleUntil("a page", () -> fragment.getListAdapter().getCount() > 0);
		assertEquals(10, fragment.getListAdapter().getCount());
		assertEquals("Gegen Wadenkrämpfe", text(fragment.getListAdapter().getView(0, null, fragment.getListView()), R.id.textViewRatingRowTitle));
	}

	@Test
	public void j14_deliveryCosts() {
		DetailActivity details = openOffer("01000011");
		// Tapping the shipping label opens the delivery-costs screen.
		details.findViewById(R.id.textViewDetailsShippingCosts).performClick();

		DeliveryCostsActivity costs = next(details, DeliveryCostsActivity.class);
		WebView page = costs.findViewById(R.id.webViewDeliveryCosts);
		// The page is loaded into the WebView later; until then the shadow's last
		// loadDataWithBaseURL is null.
		idleUntil("delivery costs", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		// Passing the HTML as the assertion message shows the whole page when a check fails.
		assertTrue(html, html.contains("<td>Standardversand mit DHL (1-2 Werktage)</td><td>3,95 €</td>"));
		assertTrue(html, html.contains("<td>Gekühlter Versand für Kühlware</td><td>6,95 €</td>"));
		assertTrue(html, html.contains("Ab einem Bestellwert von 20 € liefern wir versandkostenfrei"));
	}

	@Test
	public void j15_addToCartWithEachPriceOption() {
		DetailActivity efeu = openOffer("01000011");
		assertEquals("In den Warenkorb gelegt", addToCart(efeu, 0));
		// The badge updates after each add, so every count is awaited rather than read at once.
		idleUntil("badge 1", () -> "1".equals(badge(efeu)));
		assertEquals("In den Warenkorb gelegt", addToCart(efeu, 1));
		idleUntil("badge 2", () -> "2".equals(badge(efeu)));

		// A prescription drug offers the private and both public prescriptions, each with its price.
		DetailActivity insulin = searchFrom(efeu, "insulin", "01000086");
		Spinner options = insulin.findViewById(R.id.spinnerDetails);
		// The prescription drug has three options; position 1 is the first public prescription at
		// 10,00 € and position 2 the second at 0,00 €.
		assertEquals(3, options.getCount());
		assertEquals("Kassenrezept", options.getItemAtPosition(1));
		assertEquals("In den Warenkorb gelegt", addToCart(insulin, 1));
		// The price shown follows the option chosen before the add.
		assertEquals("10,00 €", text(insulin, R.id.textViewDetailsProductPrice));
		assertEquals("In den Warenkorb gelegt", addToCart(insulin, 2));
		assertEquals("0,00 €", text(insulin, R.id.textViewDetailsProductPrice));
		idleUntil("badge 4", () -> "4".equals(badge(insulin)));

		// Each cart line is written as code, prescription value and price in cents, for instance
		// 895 for 8,95 € and 1000 for 10,00 €; the stored prescription value is not the spinner
		// position, since the insulin's positions 1 and 2 are stored as 2 and 3.
		StringBuilder lines = new StringBuilder();
		for (CartListItem line : App.get().getCartManager().loadCart()) {
			lines.append(line.getCode()).append(' ').append(line.getPrescription()).append(' ').append(line.getPrice()).append(';');
		}
		assertEquals("01000011 0 895;01000011 1 895;01000086 2 1000;01000086 3 0;", lines.toString());
	}

	@Test
	public void j15_refusals() {
		DetailActivity ibuprofen = openOffer("01000040");
		addToCart(ibuprofen, 0);
		addToCart(ibuprofen, 0);
		// Two adds of the same option succeed and the third is refused with the limit of 2.
		assertEquals("Von diesem Produkt können höchstens 2 Stück bestellt werden.", addToCart(ibuprofen, 0));
		idleUntil("badge 2", () -> "2".equals(badge(ibuprofen)));

		// A birthday present is sold, but only once.
		DetailActivity present = searchFrom(ibuprofen, "geburtstag", "08000054");
		assertEquals("In den Warenkorb gelegt", addToCart(present, 0));
		// The second add of the present is refused, so only one piece of it goes into the cart.
		assertEquals("Dieses Produkt kann nur einmal in den Warenkorb gelegt werden.", addToCart(present, 0));

		// An on-pack gift is not sold alone.
		DetailActivity onpack = searchFrom(present, "zugabe", "08000060");
		assertEquals("Dieses Produkt kann nicht bestellt werden.", addToCart(onpack, 0));
		// The badge reads 3 while loadCart holds 2 lines: the repeated option went into one line
		// of two pieces, and the present is the second line, so the badge counts pieces.
		idleUntil("badge 3", () -> "3".equals(badge(onpack)));
		assertEquals(2, App.get().getCartManager().loadCart().size());
	}

	@Test
	public void j16_addToMemoList() throws Exception {
		DetailActivity details = openOffer("01000011");
		// Each option of the same product is a separate memo entry, so options 0 and 1 both
		// succeed.
		assertEquals("Auf den Merkzettel gesetzt", toMemoList(details, 0));
		assertEquals("Auf den Merkzettel gesetzt", toMemoList(details, 1));
		// Refused: the same product with the same option again; only standard products offer the memo list.
		assertEquals("Das Produkt ist bereits auf dem Merkzettel.", toMemoList(details, 0));
		DetailActivity present = searchFrom(details, "geburtstag", "08000054");
		// The present's options menu hides the memo item entirely.
		assertFalse(shadowOf(present).getOptionsMenu().findItem(R.id.menu_tomemolist).isVisible());

		// Only the syrup's two entries are on the memo list, in the order they were added.
		assertEquals("Efeu Hustensaft 100 ml ohne Rezept;Efeu Hustensaft 100 ml Privatrezept;", memoList());
	}

	private DetailActivity openOffer(String code) {
		// Each call starts a fresh start screen and opens the offer row with that code.
		StartActivity start = startApp();
		return openProduct(start, fragment(start, OfferFragment.class).getListView(), code);
	}

	private DetailActivity openSearchHit(String query, String code) {
		SearchResultActivity results = search(startApp(), query);
		// Search results use the support ListFragment, unlike the memo list below.
		return openProduct(results, fragment(results, ListFragment.class).getListView(), code);
	}

	/** Picks the price option and taps "add to cart"; returns the message shown. */
	private static String addToCart(DetailActivity details, int option) {
		((Spinner) details.findViewById(R.id.spinnerDetails)).setSelection(option);
		// Idling the main looper lets the spinner's selection listener run, so the option is
		// applied before the tap.
		shadowOf(Looper.getMainLooper()).idle();
		details.findViewById(R.id.buttonDetailsAddToCart).performClick();
		// The latest toast is read, so a tap that shows no toast would return the text of an
		// earlier step.
		return ShadowToast.getTextOfLatestToast();
	}

	private static String toMemoList(DetailActivity details, int option) {
		((Spinner) details.findViewById(R.id.spinnerDetails)).setSelection(option);
		shadowOf(Looper.getMainLooper()).idle();
		// The memo item is triggered from the options menu rather than a button.
		menu(details, R.id.menu_tomemolist);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Searches with the details screen's own search bar and opens the hit with that code. */
	private DetailActivity searchFrom(DetailActivity details, String query, String code) {
		// The search is opened from the details screen's own menu, so the results are started from
		// that activity.
		menu(details, R.id.menu_search);
		SearchResultActivity results = search(details, query);
		return openProduct(results, fragment(results, ListFragment.class).getListView(), code);
	}

	/** The phone memo list, opened from the start screen's account tab: name and option of each row. */
	private String memoList() throws Exception {
		StartActivity start = startApp();
		// Account entry 0 opens the phone memo list; its rows are read only after the outstanding
		// answers are in.
		accountEntry(start, 0);
		PhoneMemoListActivity memo = next(start, PhoneMemoListActivity.class);
		idleUntilAnswered();
		// The memo list is a platform ListFragment, unlike the support one in search results.
		android.app.ListFragment list = fragment(memo, android.app.ListFragment.class);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			// Rows are inflated with a null convertView so every position can be read without
			// scrolling.
			View row = list.getListAdapter().getView(i, null, list.getListView());
			rows.append(((TextView) row.findViewById(R.id.textViewProductName)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.textViewPrescriptionType)).getText()).append(';');
		}
		return rows.toString();
	}

	private static android.graphics.drawable.Drawable image(View parent, int id) {
		ImageView view = parent.findViewById(id);
		// Returns null both when the view is not there yet and when it holds no drawable, so the
		// wait conditions can poll it before the pager's page is built.
		return view == null ? null : view.getDrawable();
	}
}
