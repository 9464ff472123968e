/*
 * Each public method builds a GET request and hands it to read(), which executes it and maps the
 * JSON body onto the wanted type with Gson. Paged searches pass through readPage, which adds
 * paging parameters and turns each product record into a Product via toProduct; filtered requests
 * get their query and filter parameters from filtered(). The base URL, REST client and Gson are
 * set once per instance and shared by all calls.
 */
package de.cyvovo.medpex.webservice;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import de.cyvovo.medpex.model.Product;
import de.cyvovo.medpex.rest.factfinder.client.ApiException;
import de.cyvovo.medpex.util.FilterGroup;
import de.cyvovo.medpex.util.ProductSearchResult;
import de.greenrobot.net.HttpRequestBuilder;
import de.greenrobot.net.JsonHttpResponse;
import de.greenrobot.net.JsonRestClient;
import de.greenrobot.net.error.BackendException;
import de.greenrobot.net.error.BackendHttpCodeException;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Client for the JSON search service under "/ff/" on the host of ShopAPIService.Url. Pages are
 * 1-based with 12 hits each; filters go as "filter.<key>=<value>", and "*" searches everything.
 * Every failure reaches the caller as ApiException.
 */
public class FactFinderWebService {

	/**
	 * Sent as hitsPerPage on every paged request.
	 */
	private static final int HitsPerPage = 12;
	private static final String AllProducts = "*";

	/**
	 * Resolving the absolute path "/ff/" replaces the whole path of ShopAPIService.Url but keeps
	 * scheme, host and port; a path like /a/b becomes /ff/, and endpoint names such as "offers"
	 * are appended directly.
	 */
	private final String baseUrl = URI.create(ShopAPIService.Url).resolve("/ff/").toString();
	private final JsonRestClient restClient = new JsonRestClient();
	private final Gson gson = new Gson();

	public ProductSearchResult searchOffer(int page) throws ApiException {
		// Offers take no query and no filters, only the paging parameters.
		return readPage(HttpRequestBuilder.createGet(baseUrl + "offers"), page);
	}

	public ProductSearchResult searchProductByCategory(Map<String, String> filters, int page) throws ApiException {
		// Same request as getFilterResults(filters, page): a search over all products narrowed
		// only by the filters.
		return getFilterResults(AllProducts, filters, page);
	}

	public ProductSearchResult getFilterResults(Map<String, String> filters, int page) throws ApiException {
		return getFilterResults(AllProducts, filters, page);
	}

	public ProductSearchResult getFilterResults(String query, Map<String, String> filters, int page) throws ApiException {
		return readPage(filtered("search", query, filters), page);
	}

	public List<FilterGroup> getFilterOptions(String query, Map<String, String> filters) throws ApiException {
		// Same query and filter parameters as a search but without paging; the JSON array maps
		// onto FilterGroup, whose "elements" fill selectedItems.
		return read(filtered("filters", query, filters), new TypeToken<List<FilterGroup>>() {}.getType());
	}

	public List<String> suggestQueries(String prefix) throws ApiException {
		// The prefix is sent unchanged as "query"; the answer is a JSON array of strings.
		return read(HttpRequestBuilder.createGet(baseUrl + "suggest").setParameter("query", prefix), new TypeToken<List<String>>() {}.getType());
	}

	public ProductSearchResult searchBonusItems(String query, int page) throws ApiException {
		return readPage(HttpRequestBuilder.createGet(baseUrl + "bonus").setParameter("query", query), page);
	}

	/**
	 * Returns null when the service knows no product with this code (HTTP 404).
	 */
	public Product searchProductFullDetails(String code) throws ApiException {
		// Only a 404 carried as BackendHttpCodeException in the cause becomes null; other HTTP
		// codes, connection failures and unreadable JSON are rethrown unchanged.
		try {
			JsonObject record = read(HttpRequestBuilder.createGet(baseUrl + "product").setParameter("code", code), JsonObject.class);
			return toProduct(record);
		} catch (ApiException e) {
			if (e.getCause() instanceof BackendHttpCodeException && ((BackendHttpCodeException) e.getCause()).getHttpCode() == 404) {
				return null;
			}
			throw e;
		}
	}

	/**
	 * Adds one parameter per map entry, e.g. {"CompanyName": "X"} gives filter.CompanyName=X; an
	 * empty map adds none, and a null map throws NullPointerException.
	 */
	private HttpRequestBuilder filtered(String path, String query, Map<String, String> filters) {
		HttpRequestBuilder request = HttpRequestBuilder.createGet(baseUrl + path).setParameter("query", query);
		for (Map.Entry<String, String> filter : filters.entrySet()) {
			request.setParameter("filter." + filter.getKey(), filter.getValue());
		}
		return request;
	}

	private ProductSearchResult readPage(HttpRequestBuilder request, int page) throws ApiException {
		// The page number is sent as given, so callers pass 1 for the first page.
		SearchPage answer = read(request.setParameter("page", page).setParameter("hitsPerPage", HitsPerPage), SearchPage.class);
		ProductSearchResult result = new ProductSearchResult();
		// The total hit count, not the size of this page; a field missing from the answer leaves
		// Gson's default 0.
		result.setResultCount(answer.resultCount);
		for (JsonObject record : answer.products) {
			result.getProductList().add(toProduct(record));
		}
		return result;
	}

	/**
	 * The record's keys are Product's field names, except mediaGroups, which the product keeps as
	 * JSON text.
	 */
	private Product toProduct(JsonObject record) throws ApiException {
		try {
			// Keys matching Product's field names fill those fields; other keys are ignored by
			// Gson.
			Product product = gson.fromJson(record, Product.class);
			JsonElement mediaGroups = record.get("mediaGroups");
			// An absent or JSON null value gives null; otherwise the whole element is written back
			// as JSON text.
			product.setJsonMediaGroups(mediaGroups == null || mediaGroups.isJsonNull() ? null : mediaGroups.toString());
			// Every product from this client is stamped with the time it was parsed.
			product.setTimestamp(new Date());
			return product;
		} catch (JsonParseException e) {
			throw new ApiException(e);
		}
	}

	private <T> T read(HttpRequestBuilder request, Type type) throws ApiException {
		try {
			JsonHttpResponse response = restClient.execute(request.build());
			// An object body is used when present, otherwise the array; either is turned into text
			// and parsed by Gson into the requested type.
			Object json = response.getJsonObject() != null ? response.getJsonObject() : response.getJsonArray();
			return gson.fromJson(json.toString(), type);
		} catch (BackendException e) {
			throw new ApiException(e);
		} catch (JsonParseException e) {
			throw new ApiException(e);
		}
	}

	/**
	 * Gson target for one page; products stay raw JsonObjects so toProduct can read mediaGroups
	 * from each record.
	 */
	private static class SearchPage {
		int resultCount;
		List<JsonObject> products = new ArrayList<JsonObject>();
	}
}
