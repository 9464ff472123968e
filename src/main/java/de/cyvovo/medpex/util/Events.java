/*
 * Defines message objects whose constructors copy their arguments into public fields; apart from
 * constructors, no class declares a method. Lists, maps and web-service results are kept as the
 * references handed in, not as copies. AuthEvent and InitThreadCompleteEvent have no fields, so
 * only their type carries meaning. CartChangedEvent is the only class declaring non-final fields,
 * and BackendFailureEvent wraps a Throwable through greenrobot's ThrowableFailureEvent.
 */
package de.cyvovo.medpex.util;

import de.cyvovo.medpex.model.Category;
import de.cyvovo.medpex.model.Product;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfAddress;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfApplicationSetting;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfCart;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfCartCheckResult;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfMailingType;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfOrder;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfPaymentSetting;
import de.cyvovo.medpex.webservice.webshopmodel.CreateOrUpdateAddressStatus;
import de.cyvovo.medpex.webservice.webshopmodel.CustomerMemopadResult;
import de.cyvovo.medpex.webservice.webshopmodel.OrderItemsResult;
import de.cyvovo.medpex.webservice.webshopmodel.Status;
import de.cyvovo.medpex.webservice.webshopmodel.Voucher;
import de.greenrobot.event.util.ThrowableFailureEvent;

import java.util.List;
import java.util.Map;

/** Class providing all events used for communication between fragments and activities and for communicating with the remote backend service.
 * 
 * 
 */

public class Events {
	/**
	 * Carries a product with an int prescription code and a quantity. The constructor checks none
	 * of them, so a zero or negative amount passes through exactly as given.
	 */
	public static class AddToCartEvent {
		public final Product product;
		public final int prescription;
		public final int amount;

		public AddToCartEvent(Product product, int prescription, int amount) {
			super();
			this.product = product;
			this.prescription = prescription;
			this.amount = amount;
		}
	}

	/** The events provide backend feedback when registering a user */
	public static class RegisterEvent {
		/**
		 * This class has no separate success flag, so the outcome of a registration can only be
		 * judged from this string.
		 */
		public final String error;

		public RegisterEvent(String error) {
			super();
			this.error = error;
		}
	}

	/**
	 * Same shape as AddToCartEvent minus the quantity: only the product and its prescription code.
	 */
	public static class MemoProductEvent {
		public final Product product;
		public final int prescription;

		public MemoProductEvent(Product product, int prescription) {
			super();
			this.product = product;
			this.prescription = prescription;
		}
	}

	public static class AuthenticationEvent {
		/**
		 * Reports the outcome as a single flag, unlike AuthEvent, which has no fields at all.
		 */
		public final boolean success;

		public AuthenticationEvent(boolean success) {
			this.success = success;
		}
	}

	/**
	 * Wrapping the Throwable in greenrobot's ThrowableFailureEvent gives backend failures their
	 * own event type, distinct from every result event here.
	 */
	public static class BackendFailureEvent extends ThrowableFailureEvent {

		public BackendFailureEvent(Throwable throwable) {
			super(throwable);
		}
	}

	/**
	 * Fieldless, so only posting it and its class carry meaning.
	 */
	public static class AuthEvent {
	}

	/**
	 * Also fieldless; its meaning comes from its type alone.
	 */
	public static class InitThreadCompleteEvent {
	}

	public static class LoadCartItemsEvent {
		/**
		 * Keeps the caller's map instance, not a copy, so later changes to that map are visible
		 * through this event.
		 */
		public final Map<String, Product> products;

		public LoadCartItemsEvent(Map<String, Product> products) {
			this.products = products;
		}
	}

	/**
	 * These two fields are not final, so whoever receives the instance can change them after
	 * construction.
	 */
	public static class CartChangedEvent {
		public long itemsInCart;
		public boolean reload;

		/**
		 * The one-argument form delegates with reload set to true, so new CartChangedEvent(3)
		 * equals new CartChangedEvent(3, true). Only the two-argument form can produce reload
		 * false.
		 */
		public CartChangedEvent(long itemsInCart) {
			this(itemsInCart, true);
		}

		public CartChangedEvent(long itemsInCart, boolean reload) {
			this.itemsInCart = itemsInCart;
			this.reload = reload;
		}
	}

	public static class CustomerReviewEvent {
		/**
		 * The list is stored by reference; the constructor neither copies nor null-checks it.
		 */
		public final List<ProductReview> reviews;

		public CustomerReviewEvent(List<ProductReview> reviews) {
			super();
			this.reviews = reviews;
		}
	}

	public static class FilterGroupsEvent {
		public final List<FilterGroup> filterGroups;

		public FilterGroupsEvent(List<FilterGroup> filterGroups) {
			super();
			this.filterGroups = filterGroups;
		}
	}

	public static class ScrollableTextEvent {
		public final String value;

		public ScrollableTextEvent(String value) {
			this.value = value;
		}
	}

	/**
	 * The cost is carried as text rather than a number, so no arithmetic is possible on it without
	 * parsing.
	 */
	public static class DeliveryCostsEvent {
		public final String deliveryCosts;

		public DeliveryCostsEvent(String deliveryCosts) {
			this.deliveryCosts = deliveryCosts;
		}
	}

	public static class SuggestQueriesResultEvent {
		public final List<String> suggestions;

		public SuggestQueriesResultEvent(List<String> suggestions) {
			this.suggestions = suggestions;
		}
	}

	/**
	 * FilterSearchResultEvent and ProductSearchResultEvent carry the same ProductSearchResult
	 * type. Only the event class tells the two kinds of result apart.
	 */
	public static class FilterSearchResultEvent {
		public final ProductSearchResult searchResult;

		public FilterSearchResultEvent(ProductSearchResult searchResult) {
			this.searchResult = searchResult;
		}
	}

	public static class ProductSearchResultEvent {
		public final ProductSearchResult searchResult;

		public ProductSearchResultEvent(ProductSearchResult searchResult) {
			this.searchResult = searchResult;
		}
	}

	public static class ProductAdditionalDetailsEvent {
		public final Product product;

		public ProductAdditionalDetailsEvent(Product product) {
			this.product = product;
		}
	}

	public static class SubcategoriesEvent {
		public final List<Category> subcategories;

		public SubcategoriesEvent(List<Category> subcategories) {
			super();
			this.subcategories = subcategories;
		}
	}

	/**
	 * The checkout result is a raw String with no parsing or null check here.
	 */
	public static class PaypalCheckoutEvent {
		public final String result;

		public PaypalCheckoutEvent(final String result) {
			super();
			this.result = result;
		}
	}

	/**
	 * Holds the backend's cart check results as one ArrayOfCartCheckResult object, stored as
	 * given.
	 */
	public static class CheckCartEvent {
		/** Result of check cart methods */
		public final ArrayOfCartCheckResult result;

		public CheckCartEvent(final ArrayOfCartCheckResult result) {
			super();
			this.result = result;
		}
	}

	public static class AddressDeletedEvent {
		public final Status status;

		public AddressDeletedEvent(Status status) {
			this.status = status;
		}
	}

	public static class CreateOrUpdateAddressEvent {
		/** {@link CreateOrUpdateAddressStatus} of the CreateOrUpdateAddressMethod */
		public final CreateOrUpdateAddressStatus status;

		/** Constructor for {@link CreateOrUpdateAddressStatus}
		 * 
		 * @param status
		 *            The returned status of the method call */
		public CreateOrUpdateAddressEvent(final CreateOrUpdateAddressStatus status) {
			super();
			this.status = status;
		}

	}

	/**
	 * DeliveryAddressEvent and PaymentAddressEvent both carry ArrayOfAddress. Which kind of
	 * address list arrived is known only from the event class.
	 */
	public static class DeliveryAddressEvent {
		/** List of delivery addresses */
		public final ArrayOfAddress addresses;

		/** Constructor for a list of delivery addresses.
		 * 
		 * @param addresses */
		public DeliveryAddressEvent(final ArrayOfAddress addresses) {
			super();
			this.addresses = addresses;
		}
	}

	public static class PaymentAddressEvent {
		/** List of payment addresses */
		public final ArrayOfAddress addresses;

		public PaymentAddressEvent(final ArrayOfAddress addresses) {
			this.addresses = addresses;
		}
	}

	public static class PaymentSettingsEvent {
		/** Array of paymentSettings */
		public final ArrayOfPaymentSetting settings;

		/** Constructor
		 * 
		 * @param settings */
		public PaymentSettingsEvent(ArrayOfPaymentSetting settings) {
			this.settings = settings;
		}
	}

	public static class OfferEvent {
		/** List of products */
		public final List<Product> offerList;

		/** @param offerList */
		public OfferEvent(final List<Product> offerList) {
			super();
			this.offerList = offerList;
		}
	}

	public static class ApplicationSettingsEvent {
		/** List of application settings */
		public final ArrayOfApplicationSetting applicationSetting;

		/** Application Settings
		 * 
		 * @param applicationSetting */
		public ApplicationSettingsEvent(final ArrayOfApplicationSetting applicationSetting) {
			super();
			this.applicationSetting = applicationSetting;
		}
	}

	/**
	 * The constructor takes searchQuery first and the map second, the reverse of the field order,
	 * so arguments must be passed in constructor order.
	 */
	public static class UpdateFilterEvent {
		public final Map<String, String> filterMap;
		public final String searchQuery;

		public UpdateFilterEvent(String searchQuery, Map<String, String> filterMap) {
			this.searchQuery = searchQuery;
			this.filterMap = filterMap;
		}
	}

	public static class MailingTypeEvent {
		/** List of {@link ArrayOfMailingType}s */
		public final ArrayOfMailingType mailingTypes;

		/** Mailing types
		 * 
		 * @param mailingTypes */
		public MailingTypeEvent(final ArrayOfMailingType mailingTypes) {
			super();
			this.mailingTypes = mailingTypes;
		}
	}

	public static class OrderItemsEvent {
		/** Result of the order items request */
		public final OrderItemsResult orderItemsResult;

		public OrderItemsEvent(final OrderItemsResult orderItemsResult) {
			super();
			this.orderItemsResult = orderItemsResult;
		}

	}

	/**
	 * The singular form carries one CustomerMemopadResult, while CustomerMemopadsEvent below
	 * carries an ArrayOfCart. The names differ by one letter.
	 */
	public static class CustomerMemopadEvent {
		/** Result of a customerMemopad */
		public final CustomerMemopadResult customerMemopadResult;

		public CustomerMemopadEvent(final CustomerMemopadResult customerMemopadResult) {
			super();
			this.customerMemopadResult = customerMemopadResult;
		}
	}

	public static class CustomerMemopadsEvent {
		/** List of carts */
		public final ArrayOfCart carts;

		/** Customer Memopads
		 * 
		 * @param carts */
		public CustomerMemopadsEvent(final ArrayOfCart carts) {
			super();
			this.carts = carts;
		}
	}

	public static class VoucherEvent {
		/** @see Voucher */
		public final Voucher voucher;

		public VoucherEvent(Voucher voucher) {
			super();
			this.voucher = voucher;
		}

	}

	/**
	 * bonusPoints is a primitive int, so it cannot be null. Unlike the object-typed payloads here,
	 * it has no way to mark a missing value.
	 */
	public static class BonusPointsEvent {
		/** Amount of Bonus points */
		public final int bonusPoints;

		/** Creates a new instance of BonusPointsEvent
		 * 
		 * @param bonusPoints */
		public BonusPointsEvent(final int bonusPoints) {
			super();
			this.bonusPoints = bonusPoints;
		}

	}

	/**
	 * The order list is stored as the given reference, like the other web-service payloads in this
	 * class.
	 */
	public static class CustomerOrdersEvent {
		/** List of orders */
		public final ArrayOfOrder orders;

		/** Creates a new instance of CustomerOrdersEvent
		 * 
		 * @param orders */
		public CustomerOrdersEvent(final ArrayOfOrder orders) {
			super();
			this.orders = orders;
		}

	}

}
