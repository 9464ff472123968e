/*
 * Shows the full details of one past order and lets the user reorder all of its entries or open a
 * single product. onCreate reads the Order from the launching intent and prepares the formatters,
 * onCreateView creates the adapter and a header button, and onActivityCreated attaches both and
 * fills the list once through buildList. The fragment stays registered on the default EventBus
 * from onCreate until onDestroy. The header button and the adapter's row clicks start requests
 * whose answers come back as LoadCartItemsEvent and MemoProductEvent. Failure events and onResume
 * clear the adapter's shared click lock.
 */
package de.cyvovo.medpex.ui.mymedpex;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.model.Product;
import de.cyvovo.medpex.ui.orderprocess.OrderSummaryListItem;
import de.cyvovo.medpex.ui.orderprocess.OrderSummaryListItem.ListItemType;
import de.cyvovo.medpex.ui.productdetails.DetailActivity;
import de.cyvovo.medpex.util.AppUtils;
import de.cyvovo.medpex.util.Events;
import de.cyvovo.medpex.util.PrescriptionConverter;
import de.cyvovo.medpex.webservice.webshopmodel.Address;
import de.cyvovo.medpex.webservice.webshopmodel.CartEntry;
import de.cyvovo.medpex.webservice.webshopmodel.Order;
import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecentOrdersDetailsFragment extends ListFragment{

	//region *************************Statics and Members*************************
	private RecentOrdersDetailsListViewAdapter listViewAdapter;
	private PrescriptionConverter prescriptionConverter;
	private LinearLayout progressContainer;
	private NumberFormat numberFormat;
	private Button allToCartButton;
	private View headerView;
	private Order order;
	private String cartAmountPrice;
	private String priceString;

	//endregion

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity's intent must carry a Serializable Order under
		// RecentOrdersFragment.INTENT_ORDER, because buildList and the header button read its
		// fields directly.
		order = (Order) getActivity().getIntent().getSerializableExtra(RecentOrdersFragment.INTENT_ORDER);

		priceString = getString(R.string.summary_price);
		cartAmountPrice = getString(R.string.summary_amountAndPrice);
		// Uses the default locale with exactly two fraction digits, so a cost of 4.5 prints as
		// "4.50", or as "4,50" under a German locale.
		numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(2);
		prescriptionConverter = new PrescriptionConverter();

		// Registration lasts until onDestroy, so events also arrive while the fragment is paused;
		// this is why the MemoProductEvent handler checks isResumed.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_summary, null);
		progressContainer = (LinearLayout) view.findViewById(R.id.progress_header_order_summary);
		// The order is already complete when it comes from the intent, so the progress header is
		// hidden from the start.
		progressContainer.setVisibility(View.GONE);

		listViewAdapter = new RecentOrdersDetailsListViewAdapter(getActivity());

		headerView = inflater.inflate(R.layout.list_header_single_button, null);
		allToCartButton = (Button) headerView.findViewById(R.id.buttonHeaderAction);
		allToCartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entries are not added to the cart here; that happens only when the
				// LoadCartItemsEvent handler below receives the current product data.
				App.get().getProductManager().getCartProducts(order.orderEntries);
			}
		});

		return view;
	}

	/**
	 * Adds one product with its prescription and amount to the cart for every AddToCartEvent
	 * posted while the fragment is registered.
	 */
	public void onEventMainThread(Events.AddToCartEvent event) {
		App.get().getCartManager().addItemToCart(event.product, event.prescription, event.amount);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The header is added before setListAdapter and is not selectable, so it takes no clicks,
		// but it still occupies list position 0.
		getListView().addHeaderView(headerView, null, false);
		setListAdapter(listViewAdapter);

		buildList();
	}
	
	
	/**
	 * Builds a fixed sequence of rows: order header, order row, address header, delivery and
	 * invoice rows, payment header, payment and shipping rows, products header, then one CART row
	 * per order entry. The rows are appended, so a second call would duplicate them; it is called
	 * only from onActivityCreated.
	 */
	private void buildList() {
		List<OrderSummaryListItem> listItems = new ArrayList<OrderSummaryListItem>();

		// Order date & status
		OrderSummaryListItem listItem = new OrderSummaryListItem();
		listItem.setType(ListItemType.HEADER);
		listItem.setPrescription(getString(R.string.recentorders_orderData));
		listItems.add(listItem);

		listItem = new OrderSummaryListItem();
		// The adapter draws BONUS rows with the order-list row layout, showing prescription as the
		// order number, title as the date and amountPrice as the status.
		listItem.setType(ListItemType.BONUS);
		listItem.setPrescription(order.code);
		listItem.setTitle(order.date);
		listItem.setAmountPrice(order.status);
		listItems.add(listItem);

		// Addresses
		listItem = new OrderSummaryListItem();
		listItem.setType(ListItemType.HEADER);
		listItem.setPrescription(getString(R.string.recentorders_address));
		listItems.add(listItem);

		listItem = new OrderSummaryListItem();
		listItem.setType(ListItemType.PAYMENT);
		listItem.setPrescription(getString(R.string.summary_shippingAddress));
		listItem.setTitle(buildAddressString(order.deliveryAddress));
		listItems.add(listItem);

		listItem = new OrderSummaryListItem();
		listItem.setType(ListItemType.PAYMENT);
		listItem.setPrescription(getString(R.string.summary_invoiceAddress));
		listItem.setTitle(buildAddressString(order.paymentAddress));
		listItems.add(listItem);

		// Payment and Shipping cost
		listItem = new OrderSummaryListItem();
		listItem.setType(ListItemType.HEADER);
		listItem.setPrescription(getString(R.string.recentorders_payment));
		listItems.add(listItem);

		listItem = new OrderSummaryListItem();
		listItem.setType(ListItemType.PAYMENT);
		// The owner is appended to the payment label after a single space.
		listItem.setPrescription(getString(R.string.summary_paymentType) + " " + order.paymentSetting.owner);
		listItem.setTitle(order.paymentSetting.description);
		listItems.add(listItem);

		listItem = new OrderSummaryListItem();
		listItem.setType(ListItemType.PAYMENT_PRICE);
		listItem.setPrescription(getString(R.string.summary_shippingCosts));
		listItem.setTitle(order.mailingType.description);
		// The two-digit cost is inserted into the summary_price pattern; for example, costs of
		// 3.95 becomes "3.95".
		listItem.setAmountPrice(String.format(priceString, numberFormat.format(order.mailingType.costs)));
		listItems.add(listItem);

		// Every cart item
		listItem = new OrderSummaryListItem();
		listItem.setType(ListItemType.HEADER);
		listItem.setPrescription(getString(R.string.recentorders_products));
		listItems.add(listItem);

		for (CartEntry entry: order.orderEntries) {
			listItem = new OrderSummaryListItem();
			listItem.setType(ListItemType.CART);
			listItem.setTitle(entry.product.name);
			// The pattern takes the amount first and the formatted price second; for example,
			// amount 2 and price 12.5 give 2 and "12.50".
			listItem.setAmountPrice(String.format(cartAmountPrice, entry.amount, numberFormat.format(entry.price)));
			listItem.setCode(entry.product.code);
			// The adapter uses this index to look up a label in the details_spinner_options array,
			// so the converted value must fall inside that array.
			listItem.setPrescriptionIndex(prescriptionConverter.getNumber(entry.prescription));
			listItem.setSaleable(entry.saleable);

			listItems.add(listItem);
		}

		listViewAdapter.addItems(listItems);
		listViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Joins the address into newline-separated lines: the company only when it is non-null, then
	 * the name, the street with its number, and the postal code with the city. Without a company,
	 * the result has three lines.
	 */
	private String buildAddressString(Address address){
        StringBuilder addressString = new StringBuilder();

        if(address.company != null){
            addressString.append(address.company + "\n");
        }
        addressString.append(address.firstname + " " + address.lastname + "\n");
        addressString.append(address.street + " " + address.streetnumber + "\n");
        addressString.append(address.postalcode + " " + address.city);

        return addressString.toString();
    }

	@Override
	public void onStart() {
		listViewAdapter.notifyDataSetChanged();
		super.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Clears the click lock and redraws the rows, so returning from DetailActivity shows the
		// rows in their normal state and allows another product click.
		listViewAdapter.deactivateProgressBar();
	}

	@Override
	public void onDestroy() {
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * A product without a code means nothing was found, so the spinner is reset instead of opening
	 * details. Answers arriving while a screen on top is shown (its successor request) are not for
	 * this list.
	 */
	public void onEventMainThread(Events.MemoProductEvent event) {
		if (!isResumed()) return;
		if (event.product.getCode() != null) {
			Intent intent = new Intent(getActivity(), DetailActivity.class);
			intent.putExtra("product", event.product);
			startActivity(intent);
		} else {
			listViewAdapter.deactivateProgressBar();
		}
	}

	/**
	 * The products map is keyed by product code. Only entries that have a matching product and a
	 * non-null version are checked. When the versions differ and the product is saleable, a notice
	 * is shown for that entry, so several changed entries produce several dialogs.
	 */
	public void onEventMainThread(Events.LoadCartItemsEvent event) {
		Map<String, Product> products = event.products;

		for (CartEntry entry: order.orderEntries) {
			Product product = products.get(entry.product.code);
			if (product != null && entry.version != null) {
				if (entry.version != product.getVersion() && product.isSaleable()) {
					// Tell the user that the product has changed since the order
					AppUtils.showNoticeDialog(
							getFragmentManager(),
							getString(R.string.cart_productChangedTopic),
							String.format(getString(R.string.cart_productChanged), product.getProductName())
					);
					// Stores the current version, so the entry goes into the cart with the
					// product's present version.
					entry.version = product.getVersion();
				}
			}
		}

		// Every entry is passed on, including entries with no matching product in the map and
		// entries that are not saleable.
		App.get().getCartManager().addCartEntriesToCart(order.orderEntries);
	}

	public void onEventMainThread(Events.BackendFailureEvent event) {
		// Releases the click lock and restores the rows, so the user can tap a product again after
		// a failed request.
		listViewAdapter.deactivateProgressBar();
	}
}
