/*
 * Wraps two remote backends, a product-search service and a web-shop SOAP service, behind one set
 * of request methods for the app. Most methods hand a RunnableEx to the shared AsyncExecutor. That
 * task calls one backend method on a worker thread and posts the result, wrapped in a matching
 * Events class, to the default EventBus, so callers subscribe to that event type instead of
 * receiving a return value. A few methods instead call the backend directly and return or throw on
 * the caller's thread. Calls that need an account read the stored login and password from the
 * LoginAssistant when the task runs, not when it is queued.
 */
package de.cyvovo.medpex.manager;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.model.CartListItem;
import de.cyvovo.medpex.model.Category;
import de.cyvovo.medpex.model.Product;
import de.cyvovo.medpex.rest.factfinder.client.ApiException;
import de.cyvovo.medpex.util.AdditionalProductInformation;
import de.cyvovo.medpex.util.Events;
import de.cyvovo.medpex.util.FilterGroup;
import de.cyvovo.medpex.util.MedpexSoapException;
import de.cyvovo.medpex.util.ProductReview;
import de.cyvovo.medpex.util.ProductSearchResult;
import de.cyvovo.medpex.webservice.FactFinderWebService;
import de.cyvovo.medpex.webservice.WebShopWebService;
import de.cyvovo.medpex.webservice.webshopmodel.Address;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfAddress;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfApplicationSetting;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfCart;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfCartCheckResult;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfMailingType;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfOrder;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfPaymentSetting;
import de.cyvovo.medpex.webservice.webshopmodel.CreateOrUpdateAddressStatus;
import de.cyvovo.medpex.webservice.webshopmodel.CustomerMemopadResult;
import de.cyvovo.medpex.webservice.webshopmodel.MailingType;
import de.cyvovo.medpex.webservice.webshopmodel.OrderItemsResult;
import de.cyvovo.medpex.webservice.webshopmodel.PaymentSetting;
import de.cyvovo.medpex.webservice.webshopmodel.Status;
import de.cyvovo.medpex.webservice.webshopmodel.Voucher;
import de.greenrobot.MyLog;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.util.List;
import java.util.Map;

public class RequestManager {

	/**
	 * Bus on which every async result here is posted. It is EventBus.getDefault(), so only
	 * subscribers registered on the default bus receive these events.
	 */
	private final EventBus eventBus;
	/**
	 * Backend for the search, filter, suggestion, bonus-item, offer and product-detail methods;
	 * its failures reach callers as ApiException.
	 */
	private final FactFinderWebService factFinderWebService;
	/**
	 * SOAP web-shop backend for orders, carts, memopads, addresses, accounts and legal texts; most
	 * of its calls declare MedpexSoapException.
	 */
	private final WebShopWebService webShopWebService;
	/**
	 * Runs each RunnableEx off the caller's thread. In the greenrobot library, an exception thrown
	 * from run is caught by the executor and turned into a failure event, so the matching result
	 * event is then never posted.
	 */
	private final AsyncExecutor asyncExecutor;
	/**
	 * Holds the stored credentials. Each authenticated task calls getLogin and getPassword inside
	 * run, so if the login changes after a task is queued but before it runs, the newer values are
	 * sent.
	 */
	private final LoginAssistant loginAssistant;

	/**
	 * A Utility Class that provides a very simple API to make async requests.
	 * Call a method and register to the EventBus.
	 */
	public RequestManager() {
		eventBus = EventBus.getDefault();
		factFinderWebService = new FactFinderWebService();
		webShopWebService = new WebShopWebService();
		// Needs App.get() to return the running application, because both the executor and the
		// preferences behind the LoginAssistant come from it.
		asyncExecutor = App.get().getAsyncExecutor();
		loginAssistant = new LoginAssistant(App.get().getPreferences());
	}
	
	/**
	 * Places an order for the given cart and posts an OrderItemsEvent. The task captures every
	 * argument as given. appVersion is turned into its decimal string before the call, so 42 is
	 * sent as "42".
	 */
	public void requestAsyncOrderItems(final List<CartListItem> cartItems, final boolean isCollectiveOrderCart, final String voucherCode, final double totalPrice,
			final PaymentSetting paymentSetting, final Address deliveryAddress, final Address paymentAddress, final MailingType mailingType, final int appVersion, final String uniqueDeviceId) {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws MedpexSoapException {
				OrderItemsResult orderItemsResult = webShopWebService.orderItems(loginAssistant.getLogin(), loginAssistant.getPassword(), cartItems, isCollectiveOrderCart, voucherCode, totalPrice, paymentSetting,
						deliveryAddress, paymentAddress, mailingType, String.valueOf(appVersion), uniqueDeviceId);
				// Posted only after orderItems returns; if it throws, no OrderItemsEvent appears
				// at all.
				eventBus.post(new Events.OrderItemsEvent(orderItemsResult));
			}
		});
	}
	
	/**
	 * Unlike the other cart calls in this class, checkVoucher takes the voucher code before the
	 * credentials; keep that order when changing the call.
	 */
	public void requestAsyncCheckVoucher(final String voucherCode, final List<CartListItem> cartItems, final boolean isCollectiveOrderCart, final PaymentSetting paymentSetting) {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws MedpexSoapException {
				Voucher voucher = webShopWebService.checkVoucher(voucherCode, loginAssistant.getLogin(), loginAssistant.getPassword(), cartItems, isCollectiveOrderCart, paymentSetting);
				eventBus.post(new Events.VoucherEvent(voucher));
			}
		});
	}
	
	/**
	 * The login is read inside run, so an account switch between queuing and running fetches the
	 * new account's orders.
	 */
	public void requestAsyncCustomerOrders() {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws MedpexSoapException {
				ArrayOfOrder customerOrders = webShopWebService.getCustomerOrders(loginAssistant.getLogin(), loginAssistant.getPassword());
				eventBus.post(new Events.CustomerOrdersEvent(customerOrders));
			}
		});
	}
	
	public void requestAsyncCustomerMemopads() {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws MedpexSoapException {
				ArrayOfCart customerMemopads = webShopWebService.getCustomerMemopads(loginAssistant.getLogin(), loginAssistant.getPassword());
				eventBus.post(new Events.CustomerMemopadsEvent(customerMemopads));
			}
		});
	}
	
	/**
	 * cartId selects one memopad. The result is posted as CustomerMemopadEvent, a different type
	 * from the list event of requestAsyncCustomerMemopads, so subscribers can tell a single
	 * memopad from the list.
	 */
	public void requestAsyncCustomerMemopad(final String cartId) {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws MedpexSoapException {
				CustomerMemopadResult customerMemopad = webShopWebService.getCustomerMemopad(loginAssistant.getLogin(), loginAssistant.getPassword(), cartId);
				eventBus.post(new Events.CustomerMemopadEvent(customerMemopad));
			}
		});
	}
	
	public void requestAsyncMailingTypes(final List<CartListItem> cartItems) {
		// The list itself is not copied, so changes made before the task runs are seen by it.
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws MedpexSoapException {
				ArrayOfMailingType arrayOfMailingType = webShopWebService.getMailingTypes(loginAssistant.getLogin(), loginAssistant.getPassword(), cartItems);
				eventBus.post(new Events.MailingTypeEvent(arrayOfMailingType));
			}
		});
	}
	
	/**
	 * Needs no account, because getApplicationSettings takes no credentials; it can therefore run
	 * before anyone has logged in.
	 */
	public void requestAsyncApplicationSettings() {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws MedpexSoapException {
				ArrayOfApplicationSetting applicationSettings = webShopWebService.getApplicationSettings();
				eventBus.post(new Events.ApplicationSettingsEvent(applicationSettings));
			}
		});
	}
	
	/**
	 * Synchronous, unlike the requestAsync methods: it blocks the caller for the whole SOAP round
	 * trip and throws MedpexSoapException to the caller instead of posting an event.
	 */
	public List<Category> requestSubcategories(String name, String code) throws MedpexSoapException {
		return webShopWebService.getSubcategories(name, code);
	}
	
	/**
	 * Also synchronous: the caller waits for the product information and must handle
	 * MedpexSoapException itself.
	 */
	public AdditionalProductInformation requestProductInformation(Product product) throws MedpexSoapException {
		return webShopWebService.getProductInformation(product);
	}
	
	/**
	 * This is synchronous. It blocks the calling thread and throws ApiException instead of posting
	 * an event.
	 */
	public ProductSearchResult requestProductByCategory(Map<String, String> filterOptions, int pageCount) throws ApiException {
		return factFinderWebService.searchProductByCategory(filterOptions, pageCount);
	}

	/**
	 * Synchronous offer search; pageCount is passed straight to searchOffer, and ApiException goes
	 * to the caller.
	 */
	public ProductSearchResult requestOffer(int pageCount) throws ApiException {
		return factFinderWebService.searchOffer(pageCount);
	}
	
	/**
	 * The only async method here that catches its own exceptions. A failed suggestion is logged
	 * with MyLog.w and nothing is posted, neither a result nor a failure event, so a subscriber
	 * waiting for SuggestQueriesResultEvent simply receives nothing.
	 */
	public void requestAsyncSuggestQueries(final String query) {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() {
				try {
					List<String> queries = factFinderWebService.suggestQueries(query);
					eventBus.post(new Events.SuggestQueriesResultEvent(queries));
				} catch (Exception e) {
					MyLog.w("Error while requesting suggest query: ", e);
				}
			}
		});
	}
	
	/**
	 * Posts the same ProductSearchResultEvent as the two-argument requestAsyncFilterResults. From
	 * the event type alone, a subscriber cannot tell which of the two searches produced a given
	 * result.
	 */
	public void requestAsyncBonusItems(final String query, final int pageCount) {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws ApiException {
				ProductSearchResult productSearchResults = factFinderWebService.searchBonusItems(query, pageCount);
				eventBus.post(new Events.ProductSearchResultEvent(productSearchResults));
			}
		});
	}
	
	/**
	 * getBonusPoints returns a plain int, which is posted as BonusPointsEvent.
	 */
	public void requestAsyncBonusPoints() {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws MedpexSoapException {
				int bonusPoints = webShopWebService.getBonusPoints(loginAssistant.getLogin(), loginAssistant.getPassword());
				eventBus.post(new Events.BonusPointsEvent(bonusPoints));
			}
		});
	}

	/**
	 * Needs no login; the delivery costs come back as a String, which is posted unchanged.
	 */
	public void requestAsyncDeliveryCosts() {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws MedpexSoapException {
				String deliveryCosts = webShopWebService.getDeliveryCosts();
				eventBus.post(new Events.DeliveryCostsEvent(deliveryCosts));
			}
		});
	}
	
	/**
	 * Terms, privacy and cancellation texts all post ScrollableTextEvent. If several are requested
	 * at once, which text an event carries depends only on which task finishes first.
	 */
	public void requestAsyncTermsAndConditions() {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws MedpexSoapException {
				String terms = webShopWebService.getTermsAndConditions();
				eventBus.post(new Events.ScrollableTextEvent(terms));
			}
		});
	}
	
	public void requestAsyncPrivacyTerms() {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws MedpexSoapException {
				String terms = webShopWebService.getPrivacyTerms();
				eventBus.post(new Events.ScrollableTextEvent(terms));
			}
		});
	}
	
	public void requestAsyncCancellationTerms() {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws MedpexSoapException {
				String terms = webShopWebService.getCancellationTerms();
				eventBus.post(new Events.ScrollableTextEvent(terms));
			}
		});
	}
	
	/**
	 * categoryId and filterOptions go unchanged to getFilterOptions, and the resulting groups are
	 * posted as FilterGroupsEvent.
	 */
	public void requestAsyncFilterGroups(final String categoryId, final Map<String, String> filterOptions) {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws ApiException {
				List<FilterGroup> filterGroups = factFinderWebService.getFilterOptions(categoryId, filterOptions);
				eventBus.post(new Events.FilterGroupsEvent(filterGroups));
			}
		});
	}
	
	/**
	 * page is passed through to getCustomerReview unchanged. run declares Exception, so any
	 * failure goes to the executor's failure handling and no CustomerReviewEvent is posted.
	 */
	public void requestAsyncCustomerReview(final String productNumber, final String articleName, final int page) {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws Exception {
				List<ProductReview> productReviews = webShopWebService.getCustomerReview(productNumber, articleName, page);
				eventBus.post(new Events.CustomerReviewEvent(productReviews));
			}
		});
	}

	public void requestAsyncFilterResults(final Map<String, String> filterOptions, final int pageCount) {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws ApiException {
				ProductSearchResult productSearchResults = factFinderWebService.getFilterResults(filterOptions, pageCount);
				eventBus.post(new Events.ProductSearchResultEvent(productSearchResults));
			}
		});
	}
	
	/**
	 * registerCustomer receives username and enteredPassword before birthDate, an order that
	 * differs from this method's parameters. Keep both in step when editing either signature.
	 */
	public void requestAsyncRegisterCustomer(final boolean gender, final String firstname, final String lastname,
			final String birthDate, final String username, final String enteredPassword, final boolean newsletter,
			final boolean additionalOffers, final String uniqueDeviceId) {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws Exception {
				String message = webShopWebService.registerCustomer(gender, firstname, lastname, username, enteredPassword, birthDate, newsletter,
						additionalOffers, uniqueDeviceId);
				eventBus.post(new Events.RegisterEvent(message));
			}
		});
	}
	
	/**
	 * Whether the address is created or updated is left to createOrUpdateAddress. This method
	 * passes the Address with the stored credentials and posts whatever status comes back.
	 */
	public void requestAsyncCreateOrUpdateAddress(final Address toUpdateOrCreate) {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws Exception {
				CreateOrUpdateAddressStatus statusAndAddressNumber = webShopWebService.createOrUpdateAddress(toUpdateOrCreate, loginAssistant.getLogin(),
						loginAssistant.getPassword());
				eventBus.post(new Events.CreateOrUpdateAddressEvent(statusAndAddressNumber));
			}
		});
	}
	
	/**
	 * Only the address number is passed here; this method sends no credentials, unlike
	 * createOrUpdateAddress.
	 */
	public void requestAsyncDeleteAddress(final String addressNumber) {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws Exception {
				Status status = webShopWebService.deleteAddress(addressNumber);
				eventBus.post(new Events.AddressDeletedEvent(status));
			}
		});
	}
	
	/**
	 * Checks the stored credentials and posts the boolean that auth returns. If auth throws
	 * instead, no AuthenticationEvent is posted, only the executor's failure event.
	 */
	public void requestAsyncAuth() {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws Exception {
				boolean loginWorked = webShopWebService.auth(loginAssistant.getLogin(), loginAssistant.getPassword());
				eventBus.post(new Events.AuthenticationEvent(loginWorked));
			}
		});
	}
	
	/**
	 * checkCart takes the items and the collective-order flag before the credentials; the per-item
	 * results are posted as CheckCartEvent.
	 */
	public void requestAsyncCheckCart(final List<CartListItem> itemsToCheckIn, final boolean isCollectiveOrderCart) {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws Exception {
				ArrayOfCartCheckResult cartCheckResults = webShopWebService.checkCart(itemsToCheckIn, isCollectiveOrderCart, loginAssistant.getLogin(), loginAssistant.getPassword());
				eventBus.post(new Events.CheckCartEvent(cartCheckResults));
			}
		});
	}


	/**
	 * The backend returns the checkout result as a String, which is posted as PaypalCheckoutEvent
	 * for the subscriber to use.
	 */
	public void requestAsyncPaypalCheckout(final List<CartListItem> cartItems, final boolean isCollectiveOrderCart, final double totalPrice, final Address deliveryAddress, final Address paymentAddress) {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws Exception {
				String paypalCheckoutUrlExpress = webShopWebService.paypalCheckout(cartItems, isCollectiveOrderCart, totalPrice, deliveryAddress, paymentAddress, loginAssistant.getLogin(), loginAssistant.getPassword());
				eventBus.post(new Events.PaypalCheckoutEvent(paypalCheckoutUrlExpress));
			}
		});
	}
	
	/**
	 * The available payment settings are fetched for this combination of addresses and cart, so
	 * callers request them again after any of these changes.
	 */
	public void requestAsyncPaymentSettings(final Address deliveryAddress, final Address paymentAddress, final List<CartListItem> cartItems, final boolean isCollectiveOrderCart) {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws Exception {
				ArrayOfPaymentSetting paymentSettings = webShopWebService.getPaymentSettings(loginAssistant.getLogin(), loginAssistant.getPassword(), deliveryAddress, paymentAddress, cartItems, isCollectiveOrderCart);
				eventBus.post(new Events.PaymentSettingsEvent(paymentSettings));
			}
		});
	}
	
	/**
	 * Delivery and payment addresses are posted as separate event types, so one subscriber can
	 * tell the two lists apart.
	 */
	public void requestAsyncDeliveryAddresses() {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws Exception {
				ArrayOfAddress deliveryAddresses = webShopWebService.getDeliveryAddresses(loginAssistant.getLogin(), loginAssistant.getPassword());
				eventBus.post(new Events.DeliveryAddressEvent(deliveryAddresses));
			}
		});
	}
	
	public void requestAsyncPaymentAddresses() {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws Exception {
				ArrayOfAddress paymentAddresses = webShopWebService.getPaymentAddresses(loginAssistant.getLogin(), loginAssistant.getPassword());
				eventBus.post(new Events.PaymentAddressEvent(paymentAddresses));
			}
		});
	}

	/**
	 * This three-argument overload posts FilterSearchResultEvent rather than
	 * ProductSearchResultEvent, which keeps its results apart from the two-argument overload and
	 * from bonus-item searches.
	 */
	public void requestAsyncFilterResults(final String categoryId, final Map<String, String> filterOptions, final int pageCount) {
		asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws ApiException {
				ProductSearchResult productSearchResults = factFinderWebService.getFilterResults(categoryId, filterOptions, pageCount);
				eventBus.post(new Events.FilterSearchResultEvent(productSearchResults));
			}
		});
	}

	/**
	 * Synchronous lookup of one article's full details by articleNumber; it blocks the caller, and
	 * ApiException goes to the caller.
	 */
	public Product requestProductAllDetails(String articleNumber) throws ApiException {
		return factFinderWebService.searchProductFullDetails(articleNumber);
	}
}
