/*
 * Checks the app's request manager against the local server and its seeded catalogue. The blocking
 * calls, such as requestOffer and requestProductAllDetails, return their result directly. The
 * async calls answer on the default event bus. For those, each test registers the instance before
 * it runs and unregisters it afterwards, onEvent collects every posted event into a shared list,
 * and await runs the main looper until an event of the wanted type appears in that list.
 * Unregistering matters because a still-registered instance would go on collecting events posted
 * during later tests.
 */
package de.cyvovo.medpex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.ShopTest;
import de.cyvovo.medpex.model.MediaGroup;
import de.cyvovo.medpex.model.Product;
import de.cyvovo.medpex.rest.factfinder.client.ApiException;
import de.cyvovo.medpex.util.Events;
import de.cyvovo.medpex.util.FilterGroup;
import de.cyvovo.medpex.util.ProductSearchResult;
import de.cyvovo.medpex.util.SelectedFilter;
import de.greenrobot.event.EventBus;

/** The search calls of RequestManager against the local server's search service and its seed. */
public class SearchRequestTest extends ShopTest {

	/**
	 * The manager under test; its async methods report through events on the default bus, which
	 * this test listens to.
	 */
	private final RequestManager requests = App.get().getRequestManager();
	private final List<Object> events = new ArrayList<>();

	/**
	 * Declared with an Object parameter, so greenrobot's EventBus delivers every event type to it.
	 * It runs on the posting thread, which need not be the test thread, hence the lock on the
	 * list.
	 */
	public void onEvent(Object event) {
		synchronized (events) {
			events.add(event);
		}
	}

	@Before
	public void register() {
		EventBus.getDefault().register(this);
	}

	@After
	public void unregister() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Runs the main looper through idleUntil, up to its 15-second limit, until an event of the
	 * type has arrived. It returns the earliest such event, so a later event of the same type is
	 * never seen.
	 */
	private <T> T await(Class<T> type) {
		idleUntil(type.getSimpleName(), () -> first(type) != null);
		return first(type);
	}

	/**
	 * Scans in arrival order and returns null when nothing matches; holding the list's lock keeps
	 * onEvent from adding to it mid-scan.
	 */
	private <T> T first(Class<T> type) {
		synchronized (events) {
			for (Object e : events) {
				if (type.isInstance(e)) {
					return type.cast(e);
				}
			}
		}
		return null;
	}

	/**
	 * Pairs arguments as key, value, key, value: filters("Category1", "Husten") gives
	 * {Category1=Husten}. An odd count throws ArrayIndexOutOfBoundsException on the last key, and
	 * a repeated key keeps its last value.
	 */
	private static Map<String, String> filters(String... keysAndValues) {
		Map<String, String> map = new HashMap<>();
		for (int k = 0; k < keysAndValues.length; k += 2) {
			map.put(keysAndValues[k], keysAndValues[k + 1]);
		}
		return map;
	}

	/**
	 * Keeps the server's order, so comparing against a list checks both which products came back
	 * and in what order.
	 */
	private static List<String> codes(ProductSearchResult result) {
		List<String> codes = new ArrayList<>();
		for (Product p : result.getProductList()) {
			codes.add(p.getCode());
		}
		return codes;
	}

	@Test
	public void offers() throws Exception {
		// Page 1 of 13 offers: the result count is the total across pages, while the product list
		// holds only the 12 of this page.
		ProductSearchResult result = requests.requestOffer(1);
		assertEquals(13, result.getResultCount());
		assertEquals(Arrays.asList("01000011", "01000028", "01000040", "01000146", "01000152", "01000198", "01000206", "01000212",
				"01000229", "01000235", "01000241", "01000258"), codes(result));
		Product efeu = result.getProductList().get(0);
		assertEquals("Efeu Hustensaft 100 ml", efeu.getProductName());
		assertEquals(895, efeu.getPrice());
		assertEquals(3, efeu.getReviewQuantity());
		assertTrue(efeu.isOptionSaleable());
		MediaGroup image = efeu.getMediaGroups().get(0);
		// Image URLs derive from the shop URL: the service path is swapped for the image path plus
		// the product code, and each size adds its own suffix, e.g. .../img/01000011-120.png for
		// the tiny image.
		String base = System.getProperty("medpex.shop.url").replace("/services/ShopAPIHttpPort", "/img/01000011-");
		assertEquals(base + "120.png", image.getTinyImage());
		assertEquals(base + "480.png", image.getSmallImage());
		assertEquals(base + "1000.png", image.getLargeImage());
	}

	@Test
	public void productsByCategory() throws Exception {
		// Category1 and Category2 narrow one level each; only the two cough products sit under
		// Husten.
		ProductSearchResult result = requests.requestProductByCategory(filters("Category1", "Erkältung & Grippe", "Category2", "Husten"), 1);
		assertEquals(2, result.getResultCount());
		assertEquals(Arrays.asList("01000011", "01000028"), codes(result));
	}

	@Test
	public void filterResults() {
		// This overload posts ProductSearchResultEvent, while the text-search overload below posts
		// FilterSearchResultEvent; await tells the two apart by type.
		requests.requestAsyncFilterResults(filters("Category1", "Diabetes", "PrescriptionRequirement", "< 2.00"), 1);
		ProductSearchResult result = await(Events.ProductSearchResultEvent.class).searchResult;
		assertEquals(2, result.getResultCount());
		assertEquals(Arrays.asList("01000092", "01000100"), codes(result));
	}

	@Test
	public void searchForWord() {
		requests.requestAsyncFilterResults("nasenspray", new HashMap<String, String>(), 1);
		ProductSearchResult result = await(Events.FilterSearchResultEvent.class).searchResult;
		assertEquals(2, result.getResultCount());
		assertEquals(Arrays.asList("01000034", "01000181"), codes(result));
	}

	@Test
	public void filterGroups() {
		requests.requestAsyncFilterGroups("*", filters("Category1", "Vitamine & Mineralstoffe", "CompanyName", "VitaSan"));
		List<FilterGroup> groups = await(Events.FilterGroupsEvent.class).filterGroups;
		Map<String, String> shown = new HashMap<>();
		for (FilterGroup group : groups) {
			StringBuilder elements = new StringBuilder();
			for (SelectedFilter f : group.getSelectedItems()) {
				// Each group becomes one string of field:name=count entries joined by spaces, so a
				// single comparison checks a group's values, their order and their counts.
				elements.append(f.getAssociatedFieldName()).append(':').append(f.getName()).append('=').append(f.getProductCount()).append(' ');
			}
			shown.put(group.getName(), elements.toString().trim());
		}
		assertEquals("CompanyName:VitaSan=3", shown.get("CompanyName"));
		assertEquals("PharmaceuticalForm:Brausetabletten=1 PharmaceuticalForm:Tabletten=2", shown.get("PharmaceuticalForm"));
		assertEquals("PrescriptionRequirement:< 2.00=3", shown.get("PrescriptionRequirement"));
		assertEquals("Category2:Magnesium=1 Category2:Vitamin C=1 Category2:Zink=1", shown.get("Category"));
	}

	@Test
	public void suggestQueries() {
		requests.requestAsyncSuggestQueries("blut");
		List<String> queries = await(Events.SuggestQueriesResultEvent.class).suggestions;
		assertEquals(Arrays.asList("Blutzuckermessgerät classic", "Blutzuckermessgerät plus"), queries);
	}

	@Test
	public void bonusItems() {
		requests.requestAsyncBonusItems("Prämien", 1);
		ProductSearchResult result = await(Events.ProductSearchResultEvent.class).searchResult;
		assertEquals(2, result.getResultCount());
		assertEquals(Arrays.asList("08000031", "08000048"), codes(result));
		assertEquals(120, result.getProductList().get(1).getBonusPoints());
	}

	@Test
	public void productFullDetails() throws Exception {
		Product product = requests.requestProductAllDetails("01000086");
		assertEquals("Insulin Pen 5 x 3 ml", product.getProductName());
		assertEquals(2, product.getPrescriptionRequirement());
		assertEquals(1000, product.getPrescriptionPrice1());
		assertTrue(product.getColdChain());
		// An unknown code yields null rather than an exception.
		assertNull(requests.requestProductAllDetails("09999999"));
	}

	@Test
	public void serverErrorReachesCaller() {
		// A non-numeric prescription value is rejected by the server. The blocking call throws
		// ApiException to its caller, and the async call turns the same failure into a
		// BackendFailureEvent carrying it.
		Map<String, String> rejected = filters("PrescriptionRequirement", "viele");
		try {
			requests.requestProductByCategory(rejected, 1);
			// fail throws AssertionError, which the ApiException catch does not swallow, so a call
			// that returns normally still fails the test.
			fail("no ApiException");
		} catch (ApiException expected) {
		}
		requests.requestAsyncFilterResults("husten", rejected, 1);
		Events.BackendFailureEvent failure = await(Events.BackendFailureEvent.class);
		assertTrue(String.valueOf(failure.getThrowable()), failure.getThrowable() instanceof ApiException);
	}
}
